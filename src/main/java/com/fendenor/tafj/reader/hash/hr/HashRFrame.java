package com.fendenor.tafj.reader.hash.hr;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One frame header read from the current file position; which fields get filled depends on the
 * leading type word, and the file pointer is left just after that header.
 */
public class HashRFrame implements IHashRConstants {

	/**
	* frame type
	*/
	protected int type = 0;
	
	/**
	* # of bytes currently in use this frame
	*/
	protected int used = 0;
	
	/**
	* # of active slots in this frame
	*/
	protected int active = 0;
	
	/**
	* # of active slots in this frame
	*/
	protected int slot = 0;
	
	/**
	* frame split level
	*/
	protected int splitLevel = 0;
	
	/**
	* frame splite level. leaf# this link to if splitlevel <= 0
	*/
	protected long parentLink = 0;
	
	/**
	* joining leaf if splitlevel <= 0
	*/
	protected long spare = 0;
	
	/**
	* position of the first data byte in a data frame
	*/
	protected long data = 0;

	/**
	* used as "used" above
	*/
	protected int frameused=0;
	
	/**
	* index of next frame that is part of this OOG block
	*/
	protected int frames_next=0;
	
	/**
	* index of prev frame that is part of this OOG block.
	*/
	protected int frames_prev=0;
	
	/**
	* offset to prev OOG frame to this OOG block
	*/
	protected long backward_link=0;
	
	/**
	* offset to next OOG frame to this OOG block
	*/
	protected long forward_link=0;
	
	/**
	* Read File 
	*/
	private RandomAccessFile _raf =null;
	
	/***********************
	*  Internal information
	***********************/
	protected  long filePtr = 0;
	/**
	 * Only set for pointer frames; holds the positive pointers in read order.
	 */
	protected long[] ptrs = null;

	/**
	 * An unknown type reads nothing past the type word and leaves every other field at zero, so a
	 * caller sees used as 0.
	 */
	protected HashRFrame (RandomAccessFile  file) throws IOException{
		type=file.readShort();
		switch(type){
		case FRAME_DATA:
			used = file.readShort();
			slot = file.readShort();
			splitLevel = file.readShort();
			parentLink = file.readLong();
			spare  = file.readLong();
			//The current frame pointer is the next to read
			data = file.getFilePointer();
			break;
		case FRAME_PTR:
			active = file.readShort();
			slot = file.readShort();
			splitLevel = file.readShort();
			parentLink = file.readLong();
			spare  = file.readLong();
			// A negative count would make the array allocation fail, so it is reported as a read
			// error instead.
			if (active < 0){
				throw new IOException("Invalid pointer count : "+active);
			}
			ptrs= new long[active];
			// One eight-byte word between the header and the pointer list is read and discarded.
			file.readLong();

			// Read Pointer to Frames and remove all pointer values <= 0
			int i=0;
			// The index only moves on a positive value, so non-positive entries are skipped but
			// more than active words may be read until active positive pointers are found.
			while (i<active){
				long value = file.readLong();
				if (value > 0)
					ptrs[i++]=value;
				
			}
			break;
		case FRAME_OVF:
			used = file.readShort();
			// The three spare reads just step over header bytes; only the last value stays in
			// spare.
			spare = file.readShort();
			spare = file.readInt();
			spare  = file.readLong();
			forward_link = file.readLong();
			break;
		case FRAME_OOG:
			frameused = file.readShort();
			frames_next = file.readShort();
			frames_prev = file.readShort();
			backward_link = file.readLong();
			forward_link = file.readLong();
			break;
		default:
			break;
		}
	}
}
