/*
 * Reads type 4 hash files record by record. Groups are numbered from 1 and sit at FirstGroupOffset
 * + (n-1) * FrameSizeBytes. Each group's frames are followed through fLink and joined into one
 * buffer before records are parsed from it. One record is kept read ahead in _NextRecord, so
 * hasMoreRecord is only a null check. Each record read in sequence is indexed by key to a packed
 * group and offset position, which getRecord uses for direct access. getCount and index misses
 * walk the sequence instead, and getCount resets afterwards.
 */
package com.fendenor.tafj.reader.hash.h4;

import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.UnknowFileTypeException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hash type 4 file
 * 
 */
public class Hash4Reader implements IReader {

  private RandomAccessFile _raf = null;

  private Hash4FileDescriptor _fileDescriptor = null;

  /**
   * The read-ahead record; null means the sequence is exhausted.
   */
  private Hash4Record _NextRecord = null;

  private Hash4Group _currGroup = null;

  /**
   * 1-based number of the group last loaded in sequence; 0 before the first load.
   */
  private int _nCurrentGroup = 0;

  /**
   * Guards only getNextRecord and hasMoreRecord; reset and getRecord do not take it.
   */
  private Object _lock = new Object();

  /**
   * Filled only as sequential reading passes records, so a key is found directly only after its
   * record has been read once.
   */
  private HashMap<String, Long> _recList = null;

  private File _file = null;

  
  
  /**
   * Loads groups until one yields a record; a file with no records leaves _NextRecord null.
   */
  public Hash4Reader(File file) throws FileNotFoundException, IOException, UnknowFileTypeException {
    if (file.exists() && file.canRead()) {
      _file = file;
      _raf = new RandomAccessFile(file, "r");
      _fileDescriptor = new Hash4FileDescriptor(_raf);
      _nCurrentGroup = 0;
      while (_NextRecord == null && _nCurrentGroup < _fileDescriptor.GroupQty) {
        _currGroup = loadNextGroup();
        _NextRecord = readRecord(_currGroup);
      }
    } else {
      throw new FileNotFoundException("File '" + file.getAbsolutePath() + "' cannot be accessed");
    }
  }

  public File getFile() {
    return _file;
  }

  /**
   * Hands out the read-ahead record and then refills it from the current group or the following
   * groups. A failure during refill is swallowed. The second block covers a null read-ahead by
   * returning the refilled record and reading ahead once more.
   */
  public Hash4Record getNextRecord() {
    Hash4Record rec = null;
    synchronized (_lock) {
      rec = _NextRecord;
      try {
        _NextRecord = readRecord(_currGroup);
        while (_NextRecord == null && _nCurrentGroup < _fileDescriptor.GroupQty) {
          _currGroup = loadNextGroup();
          _NextRecord = readRecord(_currGroup);
        }
      } catch (Exception e) {
      }
      // no current record: take the next one and read ahead again
      if (rec == null && _NextRecord != null) {
        rec = _NextRecord;
        try {
          _NextRecord = readRecord(_currGroup);
          while (_NextRecord == null && _nCurrentGroup < _fileDescriptor.GroupQty) {
            _currGroup = loadNextGroup();
            _NextRecord = readRecord(_currGroup);
          }
        } catch (Exception e) {
        }
      }
    }
    return rec;
  }

  public Hash4Record getRecord(String key) {
    try {
      Long v;
      // Stays null only when no record was ever parsed, for example in a file with zero groups.
      if (_recList == null) {
        // index not populated yet
        return null;
      } else {
        v = _recList.get(key);
        if (v == null) {
          // sequential/slow/naive try (can be an index error)
          return getSingleRecord(key);
        } else {
          // direct access
          return getRecordByPos(v.longValue());
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }

  }

  public void reset() throws IOException {
    _nCurrentGroup = 0;
    _currGroup = loadNextGroup();
    _NextRecord = readRecord(_currGroup);
    while (_NextRecord == null && _nCurrentGroup < _fileDescriptor.GroupQty) {
      _currGroup = loadNextGroup();
      _NextRecord = readRecord(_currGroup);
    }
  }

  public boolean hasMoreRecord() {
    synchronized (_lock) {
      return _NextRecord != null;
    }
  }

  public void close() {
    if (_raf != null) {
      try {
        _raf.close();
      } catch (Exception e) {
      }
    }
  }

  public int getCount() {
    return getCountFromFile();
  }

  // ========================================
  // Private Content
  // ========================================

  // position: group number in the high 32 bits, offset in the group in the low 32 bits
  private Hash4Record getRecordByPos(long position) throws Exception {
    int g = (int) (position >> 32);
    int p = (int) (position & 0xFFFFFFFFL);
    Hash4Group group = loadGroup(g);
    // Uses a fresh group and leaves _currGroup and _nCurrentGroup unchanged. loadNextGroup seeks
    // absolutely, so sequential reading carries on where it was.
    group.jumpTo(p);
    return readRecord(group, false);
  }

  private Hash4Record getSingleRecord(String key) {
    while (hasMoreRecord()) {
      Hash4Record rec = getNextRecord();
      if (rec.getID().equals(key)) return rec;
    }
    return null;
  }

  /**
   * Counts only records from the current position onward, then restarts the sequence at the first
   * record.
   */
  private int getCountFromFile() {
    int t = 0;
    while (hasMoreRecord()) {
      Hash4Record rec = getNextRecord();
      if (rec != null) t++;
    }
    try {
      reset();
    } catch (Exception e) {

    }
    return t;
  }

  private Hash4Group loadGroup(int nGroup) throws IOException {
    long position = 0;
    if (nGroup == 1) {
      position = _fileDescriptor.FirstGroupOffset;
    } else {
      // For example, FirstGroupOffset 4096 and FrameSizeBytes 2048 put group 3 at 4096 + 2 * 2048
      // = 8192. The long cast keeps large group numbers from overflowing int.
      position = _fileDescriptor.FirstGroupOffset + ((long) (nGroup - 1) * _fileDescriptor.FrameSizeBytes);
    }
    Hash4Group group = getGroupInfo(position);
    readGroup(group);
    return group;
  }

  private Hash4Group loadNextGroup() throws IOException {
    _nCurrentGroup++;
    return loadGroup(_nCurrentGroup);
  }

  /**
   * Reads the 52-byte header (8+4+8+4+8+4+8+4+4) at the given offset and returns null on any read
   * failure.
   */
  private Hash4Group getGroupInfo(long position) {
    try {
      jumpTo(position);
      Hash4Group group = new Hash4Group((int) _raf.getFilePointer());
      group.fLink = readLong();
      group.fQty = readInt();
      group.bLink = readLong();
      group.bQty = readInt();
      group.bFid = readLong();
      group.seqId = readInt();
      group.updateTime = readLong();
      group.flags = readInt();
      group.length = readInt();
      return group;
    } catch (IOException e) {
      return null;
    }
  }

  private void readGroup(Hash4Group group) throws IOException {
    // the group header is 52 bytes long
    if (_raf.getFilePointer() != group.address + 52) throw new IOException("File corrupted. (1)");
    ByteArrayOutputStream ba = new ByteArrayOutputStream();
    ba.write(readBytes(group.length));
    // Each overflow frame's data is appended in chain order; an fLink of 0 or less, or an
    // unreadable header, ends the chain.
    long next = group.fLink;
    while (next > 0) {
      Hash4Group g = getGroupInfo(next);
      if (g != null) {
        ba.write(readBytes(g.length));
        next = g.fLink;
      } else
        next = 0;
    }
    ba.flush();
    group.setBytes(ba.toByteArray());
  }

  private Hash4Record readRecord(Hash4Group group) {
    return readRecord(group, true);
  }

  private Hash4Record readRecord(Hash4Group group, boolean addToIndex) {
    Hash4Record rec = new Hash4Record();
    if (_recList == null) _recList = new HashMap<String, Long>();
    try {
      long v = 0;
      // The stored offset is taken before the key length is read, so getRecordByPos re-reads the
      // whole record header.
      if (addToIndex) v = (((long) _nCurrentGroup) << 32) + group.getCurrentPosition();
      rec.keyLength = group.readInt();
      // Key lengths above 10000 count as corruption. Any read failure returns null, which callers
      // treat as the end of the group.
      if (rec.keyLength > 10000) throw new IOException("Corrupted group.");
      rec.dataLength = group.readInt();
      rec.TimeModified = group.readLong();
      rec.recId = new String(group.readBytes(rec.keyLength));
      if (addToIndex) this._recList.put(rec.getID(), v);
      // A single byte between the key and the data is read and discarded.
      group.readByte();
      return readRecord(group, rec);
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * When the data is larger than SecondaryRecordSize, an 8-byte pointer to another group chain
   * follows. Recursion with IsOutOfBlock set then reads the data from the start of that chain.
   * Only in-block records must end with a 0xFF byte.
   */
  private Hash4Record readRecord(Hash4Group group, Hash4Record rec) throws IOException {
    try {
      if (!rec.IsOutOfBlock && rec.dataLength > _fileDescriptor.SecondaryRecordSize) {
        rec.IsOutOfBlock = true;
        rec.nextBlockPtr = group.readLong();
        Hash4Group nextGroup = getGroupInfo(rec.nextBlockPtr);
        readGroup(nextGroup);
        return readRecord(nextGroup, rec);
      } else {
        if (rec.dataLength > 0) rec.data = group.readBytes(rec.dataLength);
        if (!rec.IsOutOfBlock && group.readByte() != (byte) 0xFF) throw new IOException("Record corrupted.");
        return rec;
      }
    } catch (IOException e) {
      return null;
    }
  }


  private int readInt() throws IOException {
    return _raf.readInt();
  }

  private long readLong() throws IOException {
    return _raf.readLong();
  }

  private byte[] readBytes(int len) throws IOException {
    // The bounds check against the file length stops a corrupted length from allocating or reading
    // past end of file.
    if (len < 0 || len > _raf.length() - _raf.getFilePointer()) throw new IOException("File corrupted. (2)");
    byte[] buf = new byte[len];
    _raf.read(buf);
    return buf;
  }

  private void jumpTo(long pos) throws IOException {
    // RandomAccessFile reads are big-endian, matching the header layout read after each seek.
    _raf.seek(pos);
  }

@Override
public boolean isDistFile() {	
	return false;
}

@Override
public ArrayList<String> ListOfDistFile() {	
	return null;
}
  
}
