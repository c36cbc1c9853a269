/*
 * Parses the fixed header at the start of a hash file. It checks an 8-byte magic word, reads each
 * header field in on-disk order with big-endian RandomAccessFile reads, and derives from them the
 * frame step length and the hash-table span.
 */
package com.fendenor.tafj.reader.hash.hr;

import com.fendenor.tafj.reader.UnknowFileTypeException;

import java.io.IOException;
import java.io.RandomAccessFile;

public class HashRFileDescriptor implements IHashRConstants{

	protected String FileType = "";
	protected int FrameSizeBytes = 0;
	protected int SecondaryRecordSize = 0;
	protected int Primod0 = 0;
	protected int Revision = 0;
	protected int TimeCreated = 0;
	protected int HashType = 0;
	protected int FileFlags = 0;
	protected long  FirstGroupOffset = 0;
	protected long OvfSpace = 0;
	protected int OvfCount = 0;
	protected long Eof = 0;
	protected int Primod1 = 0;
	protected byte[] RestoreSpec = new byte[64];
	protected byte[] ModTable = new byte[64]; 
	protected int Primod2 = 0;
	protected int MonSplit = 0;
	protected int Reserved1 = 0; 
	protected long Reserved2 = 0;
	protected int HashTable = 0; 

	protected long Length = 0; 
	protected int HashTableAvail = 0; 
	protected int HashTableMax = 0;

	/**
	 * Expects the file pointer at the header start; on a magic-word mismatch the file is closed
	 * before throwing, so the caller must not reuse it.
	 */
	protected HashRFileDescriptor(RandomAccessFile  file) throws UnknowFileTypeException, IOException{
		byte []fileTypeBytes=new byte[8];
		file.read(fileTypeBytes);
		FileType = new String(fileTypeBytes);
		
		// Check the magic word !
		if(!FileType.equals("JBC__HSR")){
			if(file!=null)
				file.close();
			throw new UnknowFileTypeException(FileType);
		}
		
		// Reads must follow the on-disk layout exactly, since each one advances the pointer; with
		// the magic word, these reads span 220 bytes.
		FrameSizeBytes = file.readInt();
		SecondaryRecordSize =  file.readInt();
		Primod0 =  file.readInt();
		Revision =  file.readInt();
		TimeCreated =  file.readInt();
		HashType =  file.readInt();
		FileFlags =  file.readInt();
		FirstGroupOffset =  file.readLong();
		OvfSpace =  file.readLong();
		OvfCount  =  file.readInt();
		Eof =  file.readLong();
		Primod1 =  file.readInt();
		file.read(RestoreSpec);
		file.read(ModTable);
		Primod2 =  file.readInt();
		MonSplit =  file.readInt();
		Reserved1 =  file.readInt();
		Reserved2 =  file.readLong();
		HashTable =  file.readInt();
		// Every frame step uses this length, so frames are taken to be FrameSizeBytes bytes apart,
		// as declared in the header.
		Length = (long)FrameSizeBytes;
		// This is the byte count from the hash-table offset to the 0x1000 header end: a HashTable
		// of 0x800 gives 2048 available, and shifting right by 3 gives a HashTableMax of 256.
		HashTableAvail = (int)(HdrSize -  HashTable);
		HashTableMax = HashTableAvail  >> 3;
	}

}
