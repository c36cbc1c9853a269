/*
 * Parses the fixed header of a type 4 hash file: an 8-byte tag and then big-endian ints and longs
 * in file order. Hash4Reader uses the frame size, secondary record size, group count and first
 * group offset to locate groups and out-of-block data.
 */
package com.fendenor.tafj.reader.hash.h4;

import com.fendenor.tafj.reader.UnknowFileTypeException;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Hash Type 4 File Descriptor
 */
public class Hash4FileDescriptor {

  protected String FileType = ""; // Offset 0

  protected int FrameSizeBytes = 0; // offset 8

  /**
   * Records whose data length is above this value keep their data in a separate group chain.
   */
  protected int SecondaryRecordSize = 0; // offset 12

  protected int GroupQty = 0; // offset 16

  protected int Revision = 0; // offset 20

  protected long TimeCreated = 0; // offset 24

  protected int HashType = 0; // offset 32

  protected int FileFlags = 0; // offset 36

  protected long FirstGroupOffset = 0; // offset 40



  /**
   * Expects the file pointer at offset 0; a successful parse leaves it at offset 48.
   */
  protected Hash4FileDescriptor(RandomAccessFile raf) throws UnknowFileTypeException, IOException {

    byte[] buffer = new byte[8];
    raf.read(buffer);
    this.FileType = new String(buffer);

    //Determine if we can really parse the file
    if (!this.FileType.equals("JBC__HS4")) {
      // On a wrong tag the caller's file is closed before throwing.
      if (raf != null) raf.close();
      throw new UnknowFileTypeException(this.FileType);
      
    } else {
      this.FrameSizeBytes = raf.readInt();
      this.SecondaryRecordSize = raf.readInt();
      this.GroupQty = raf.readInt();
      this.Revision = raf.readInt();
      this.TimeCreated = raf.readLong();
      this.HashType = raf.readInt();
      this.FileFlags = raf.readInt();
      this.FirstGroupOffset = raf.readLong();
    }

  }



}
