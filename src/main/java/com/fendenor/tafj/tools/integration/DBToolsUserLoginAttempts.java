package com.fendenor.tafj.tools.integration;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Failed login attempt counter of a user, stored in a serialized file.
 */
public class DBToolsUserLoginAttempts implements Serializable {

  private int counter;
  private String username;
  private static final long serialVersionUID = 1L;
  /**
   * Only set by the file constructor; used by readFromFile and writeToFile.
   */
  private File file;

  /**
   * @param theUsername the name of the user
   * @param theCounter the number of failed login attempts
   * 
   */
  public DBToolsUserLoginAttempts(String theUsername, int theCounter) {
    this.counter = theCounter;
    this.username = theUsername;

  }

  /**
   * @return the counter
   */
  public int getCounter() {
    return counter;
  }

  public String getUsername() {
    return username;
  }


  /**
   * Constructor with file.
   * 
   * @param theFile the file storing the attempts
   */
  public DBToolsUserLoginAttempts(File theFile) {
    this.file = theFile;

  }

  /**
   * @param theCounter the number of failed login attempts
   */
  public void setCounter(int theCounter) {
    this.counter = theCounter;
  }

  /**
   * Overwrites the file with one serialized object per entry; I/O errors are only printed, so the
   * file may be left partial.
   */
  public void writeToFile(List<DBToolsUserLoginAttempts> listOfObjects) {
    ObjectOutputStream oos = null;
    try {
      oos =
          new ObjectOutputStream(new FileOutputStream(file));

      for (DBToolsUserLoginAttempts userAttempt : listOfObjects) {
        oos.writeObject(userAttempt);
      }
    } catch (IOException e) {
      System.err.println("Error opening file.");
    }

    finally

    {
      try {
        if (oos != null) {
          oos.close();
        }
      } catch (IOException e) {
        System.err.println("Error closing file.");
      }
    }

  }

  public List<DBToolsUserLoginAttempts> readFromFile() {
    List<DBToolsUserLoginAttempts> content = null;
    ObjectInputStream ois = null;
    try {
      // Created before opening the file, so a missing or unreadable file yields an empty list,
      // never null.
      content =
          new ArrayList<DBToolsUserLoginAttempts>();

      ois =
          new ObjectInputStream(new FileInputStream(file));

      // Read until the end of the file is reached
      while (true) {
        DBToolsUserLoginAttempts userAttempt = (DBToolsUserLoginAttempts) ois.readObject();
        content.add(userAttempt);
      }
    } catch (EOFException eof) {
    } catch (ClassNotFoundException e) {
      System.err.println("Error in Object creation");
    } catch (IOException e) {
      System.err.println("Error opening file.");
    }

    finally {
      try {
        if (ois != null) {
          ois.close();
        }
      } catch (IOException e) {
        System.err.println("Error closing file.");
      }
    }
    return content;

  }

}
