package com.fendenor.tafj.tools.integration;

import com.fendenor.tafj.common.api.IDBToolsUser;

import java.util.List;

/**
 * Defines a user for DB Tools server.
 * 
 */
public class DBToolsUser implements IDBToolsUser {

  /**
   * The Username of this user.
   */
  private final String userName;

  /**
   * The password of this user.
   */
  private final String password;

  /**
   * The password is encrypted or not.
   */
  private final boolean encryptedPassword;

  /**
   * Flag indicating the authentication was successfull or not.
   */
  private boolean authenticated = false;

  /**
   * Flag to check if this user is registered on the TAFJ instance.
   */
  private boolean isRegisteredUser = false;

  /**
   * Constructor for this user with a non encrypted password.
   * 
   * @param userName the name of the user
   * @param password the non encrypted password
   */
  public DBToolsUser(String userName, String password) {
    this.userName = userName;
    this.password = password;
    this.encryptedPassword = false;
    // Authentication runs in the constructor, which also reads and rewrites the attempts file.
    validateAuthentication();
  }

  /**
   * Constructor for this user with a password that may be encrypted.
   * 
   * @param userName the name of the user
   * @param password the password
   * @param encryptedPassword true if the password is encrypted
   */
  public DBToolsUser(String userName, String password, boolean encryptedPassword) {
    this.userName = userName;
    this.password = password;
    this.encryptedPassword = encryptedPassword;
    validateAuthentication();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fendenor.tafj.common.api.IDBToolsUser#isAuthenticated()
   */
  @Override
  public boolean isAuthenticated() {
    return this.authenticated;
  }

  /**
   * Method to get the password.
   * 
   * @return the password of the user
   */
  public String getPassword() {
    return password;
  }

  /**
   * Method to get the name of the user.
   * 
   * @return the name of the user
   */
  @Override
  public String getUserName() {
    return userName;
  }

  /**
   * Validate the authentication with the DB Tools user manager.
   */
  private void validateAuthentication() {

    DBToolsUserManager userManager = new DBToolsUserManager();
    if (!this.encryptedPassword) {
      this.authenticated = userManager.validateUser(this.userName, this.password);
    } else {
      this.authenticated = userManager.validateUserWithEncryption(this.userName, this.password,
        true);
    }

    // Read before getAttempts, which uses it and may clear it for a blocked user.
    this.isRegisteredUser = userManager.IsUserRegistered(this.userName);

    if (this.userName != null) {
      // getAttempts updates the stored counter, so each construction counts once.
      int attempts = getAttempts();

      if (attempts > 0 && attempts < 3) {
        System.out.println("The username or password is incorrect, " + attempts
            + " unsuccessfull attempts");
      } else if (attempts >= 3) {
        // From 3 attempts on the user counts as blocked, even for a correct password.
        System.out
            .println("The username or password is incorrect, 3 unsuccessfull attempts user is blocked.");
      }
    }
  }

  /**
   * Method getting and managing the attempts counter for this user.
   * 
   * @return The number of attempts
   */
  public int getAttempts() {
    DBToolsUserLoginAttempts attempt = null;
    int attempts = 0;
    boolean usernameExists = false;

    DBToolsUserManager userManager = new DBToolsUserManager();
    DBToolsUserLoginAttempts dbToolsUserAttempts = new DBToolsUserLoginAttempts(userManager
        .initSerFile());

    List<DBToolsUserLoginAttempts> attemptList = dbToolsUserAttempts.readFromFile();

    for (DBToolsUserLoginAttempts att : attemptList) {

      // Names are matched ignoring case; a stored entry with a null username throws here.
      if (att != null && att.getUsername().equalsIgnoreCase(this.userName)) {

        attempts = att.getCounter();
        attempt = att;
        usernameExists = true;

        // A failed login adds one to the counter whatever its current value.
        if (!this.authenticated) {
          if (attempts < 2) {
            attempts++;
          } else {
            attempts++;
          }
          att.setCounter(attempts);
        }

        else if (attempts < 3) {
          att.setCounter(0);
        }

      }

    }

    if (usernameExists && this.authenticated) {

      if (attempts < 3) {
        attempts = 0;
        // The entry is removed on success, so the file only holds users with failed attempts or a
        // block.
        attemptList.remove(attempt);
      } else {
        // Blocked user: the successful login is refused
        this.isRegisteredUser = false;
        this.authenticated = false;
      }
    }

    else if (!usernameExists && !this.authenticated && this.isRegisteredUser) {
      // First failure of a registered user creates a new entry with counter 1; unregistered users
      // are never recorded.
      attempts = 1;

      DBToolsUserLoginAttempts dbToolUserAttempt =
          new DBToolsUserLoginAttempts(this.userName, attempts);
      attemptList.add(dbToolUserAttempt);

    } else if (!this.isRegisteredUser) {
      attempts = 0;
    }

    // The whole list is rewritten on every call, replacing the file content.
    dbToolsUserAttempts.writeToFile(attemptList);

    return attempts;
  }

  @Override
  public boolean isRegisteredUser() {
    return isRegisteredUser;
  }
}
