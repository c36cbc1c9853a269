/*
 * Reads the header of a distributed hash file and collects the names of its part files. It checks
 * an 8-byte type tag, then reads from offset 512 a count followed by that many entries. Each entry
 * holds a part number, a name length, the name bytes and padding up to an 8-byte boundary. The
 * constructor parses eagerly and closes the file, and the record-access methods return nothing.
 * getCount opens each listed part through HashReaderFactory, relative to this file's directory,
 * adds up their records and caches the total.
 */
package com.fendenor.tafj.reader.hash.dist;

import com.fendenor.tafj.reader.HashReaderFactory;
import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;
import com.fendenor.tafj.reader.UnknowFileTypeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * Reader for a distributed hash file (lists its part files)
 */
public class Hash4DistReader implements IReader {

  private RandomAccessFile _raf = null;

  /**
   * Offset of the part table; the header bytes before it, after the tag, are not read.
   */
  private final int SUB_START_POS = 512;
  private final int LONG_BOUNDARY = 8;


  protected String FileType = ""; // Offset 0
  protected int PartNo = 0;
  protected int PartFileLen = 0;
  protected int numberOfpartFiles = 0;
  
  private File _file = null;
  private Integer nCount;

  private ArrayList<String> PartSubNameList = new ArrayList<String>();

  /**
   * Parsing happens here, so _raf is already closed when the constructor returns.
   */
  public Hash4DistReader(File file) throws FileNotFoundException, IOException, UnknowFileTypeException {
    if (file.exists() && file.canRead()) {
      _file = file;
      _raf = new RandomAccessFile(file, "r");
      doIt(_raf);
    } else {
      throw new FileNotFoundException("File '" + file.getAbsolutePath() + "' cannot be accessed");
    }
  }

  /*
   * reads the part file names and closes the file
   */
  public ArrayList<String> doIt(RandomAccessFile raf) throws UnknowFileTypeException, IOException {

    // The tag is decoded with the platform charset and must match exactly, with no trimming.
    byte[] buffer = new byte[8];
    raf.read(buffer);
    this.FileType = new String(buffer);

    // Determine if we can really parse the file
    if (!this.FileType.equals("JBC__DIS")) {
      if (raf != null) {
        raf.close();
      }
      throw new UnknowFileTypeException(this.FileType);
    } else {
      try {
        // go to offset 512
        raf.seek((long) SUB_START_POS);
        this.numberOfpartFiles = raf.readInt();
        // The int after the part count is read only to advance the pointer.
        raf.readInt();

        for (int part = 0; part < this.numberOfpartFiles; part++) {
          this.PartNo = raf.readInt();
          this.PartFileLen = raf.readInt();
          // filename
          if (this.PartFileLen < 0 || this.PartFileLen > raf.length() - raf.getFilePointer()) {
            throw new IOException("File corrupted.");
          }
          byte[] buf = new byte[this.PartFileLen];
          raf.read(buf);
          this.PartSubNameList.add(new String(buf).trim());

          // 8 byte boundary
          int unUsedBytes = 0;
          if (this.PartFileLen > LONG_BOUNDARY) {
            unUsedBytes = LONG_BOUNDARY - (this.PartFileLen % LONG_BOUNDARY);
          } else if (this.PartFileLen == LONG_BOUNDARY) {
            unUsedBytes = LONG_BOUNDARY;
          } else {
            unUsedBytes = LONG_BOUNDARY - this.PartFileLen;
          }

          for (int i = 0; i < unUsedBytes; i++) {
            raf.readByte();
          }

        }
      } catch (Exception e) {
        throw new IOException("File corrupted.", e);
      } finally {
        if (raf != null) {
          raf.close();
        }
      }

    }

    return this.PartSubNameList;

  }

  public File getFile() {
    return null;
  }

  public IRecord getNextRecord() {
    return null;
  }

  public IRecord getRecord(String key) {
    return null;
  }

  public void reset() throws IOException {    
  }

  public boolean hasMoreRecord() {
    return false;
  }

  /**
   * doIt has already closed _raf; closing a closed RandomAccessFile has no effect.
   */
  public void close() {
    if(_raf != null) {
      try {
        _raf.close();
      } catch (Exception e) {}
    }
  }

  /**
   * The total is cached after the first call. Nested distributed parts add nothing. A part that
   * fails to open is skipped, and one that fails while reading keeps the records counted before
   * the failure.
   */
  public int getCount() {
	  if(nCount != null) return nCount;
    int p = 0;
    for(String fname : PartSubNameList) {
      try {
        // Part names are resolved against the directory holding this file.
        IReader r = HashReaderFactory.getReader(new File(_file.getParentFile(), fname), false, null, true);
        try {
          if(r instanceof Hash4DistReader) {        
          } else {
            while(r.hasMoreRecord()) if(r.getNextRecord() != null) p++;        
          }
        } finally {
          r.close();
        }
      } catch (Exception e) {
      }
    }
    return nCount = p;   
  }
  
  public boolean isDistFile() {
	return true;
  }

  public ArrayList<String> ListOfDistFile() {
	return PartSubNameList;
  }
  
}
