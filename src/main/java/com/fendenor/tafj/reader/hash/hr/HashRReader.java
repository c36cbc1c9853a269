package com.fendenor.tafj.reader.hash.hr;

import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;
import com.fendenor.tafj.reader.UnknowFileTypeException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sequential reader over the data frames of a hash file; records within a frame are chained
 * through nextRecord, and the next frame is only loaded when the chain runs out.
 */
public class HashRReader extends  HashMap<String, HashRRecord> implements IHashRConstants, IReader{

	private static final long serialVersionUID = 1064951849679429453L;
	
	/**
	* Read File 
	*/
	private RandomAccessFile _raf =null;
	
	/**
	* Hash File Descriptor to read the file
	*/
	private HashRFileDescriptor _fileDescriptor=null;
	
	/**
	* Current Record to read the file
	*/
	private HashRRecord _currRecord=null;
	
	/**
	* First
	*/
	private HashRRecord _firstRecord=null;
	
	/**
	* Current file
	*/
	private File _file=null;
	
	/**
	 * Cached record count, filled by the first full count so later calls skip the scan.
	 */
	private Integer nCount=null;
	
	private long framePos=0;
	private long firstFramePos=0;
	
	/**
	* Used only ot track if inside a data frame we read more than one record
	*/
	private HashRRecord _parentInFrame=null;

	public HashRReader(File file, boolean loadOOG) throws FileNotFoundException, IOException, UnknowFileTypeException{
		super();
		if(file.exists() && file.canRead()){
			_file = file;
			_raf = new RandomAccessFile(file, "r");
			
			// Load the description of the file
			_fileDescriptor = new HashRFileDescriptor(_raf);
			// framePos is still 0 here, so the first frame read starts at the file header offset
			// and is stepped past by the frame loop.
			_raf.seek(framePos);

			_firstRecord=null;
			
			//Read the first record
			this.getNextEntry(loadOOG);
			_currRecord=_firstRecord;
			return;
		}
		
		throw new FileNotFoundException("File '"+file.getAbsolutePath()+"' cannot be accessed");
	}
	
	/**
	 * Reads frames until one yields records and returns the head of that frame's chain, or null
	 * once the file ends; any IOException, including end of file, ends the scan.
	 */
	private HashRRecord getNextEntry(boolean loadOOG){
		HashRFrame frame = null;
		boolean chargeHashFile = true;
		boolean firstRecInFrame=false;
		_currRecord=null;
		_parentInFrame=null;
		
		while (chargeHashFile){
			try {
				frame=new HashRFrame(_raf);
				HashRRecord rec=null;
				// Only data frames use this; for other types used is 0 and no records are read.
				long stopPos = _raf.getFilePointer() + frame.used;//position of the end of the used bytes in this frame

				if (frame.type == FRAME_DATA) {
					try {
						while(stopPos > _raf.getFilePointer() ){//continue while the stop position is after the current read position
							rec = new HashRRecord(_raf, _fileDescriptor);//instantiate the record
							if(rec!=null){
								if(_currRecord==null){
									if(_firstRecord==null){
										_firstRecord=rec;
										firstRecInFrame=true;
									}
									_currRecord=rec;
								}else{
									// Remembers the first record of a frame that holds several, so
									// the caller gets the chain head rather than the last one
									// read.
									if(_parentInFrame==null){
										_parentInFrame=_currRecord;
									}
									_currRecord.nextRecord=rec;
									_currRecord=rec;
								}
								
							}
						}
					} catch (EndOfFrameException e) {
						//Intented ! means we have reach all the records information
					}
				}
				
				// Seeks to the next frame whatever bytes this frame actually consumed, so padding
				// and trailing data are skipped.
				framePos+=_fileDescriptor.Length;
				_raf.seek(framePos);
				// Records the frame that follows the one holding the very first record; reset
				// relies on this to resume after the first chain.
				if(firstRecInFrame){
					firstFramePos=framePos;
				}
				if(_parentInFrame!=null){
					return _parentInFrame;
				}else if(_currRecord!=null){
					return _currRecord;
				}
			} catch (IOException e) {
				break;
			}
		}
		
		return _currRecord;
	}
	
	public void close()  {
		try{
			if(_raf!=null){
				_raf.close();
				_raf=null;
			}
		}catch(IOException exc){}
	}	

	/**
	 * Closes the file if close was never called; super.finalize only runs when the file was still
	 * open.
	 */
	public void finalize() throws Throwable{
		if(_raf!=null){
			try{
				_raf.close();
				_raf=null;
			}catch(IOException exc){
			}finally{
				super.finalize();
			}
		}
	}

	/**
	 * Returns the current record and advances first within its frame chain, then to the next frame
	 * that has records.
	 */
	public IRecord getNextRecord(){
		if(_currRecord==null){
			return null;
		}else{
			HashRRecord returnRec=_currRecord;
			if(_currRecord.nextRecord!=null){
				_currRecord=_currRecord.nextRecord;
			}else
				_currRecord=getNextEntry(false);
			return returnRec;
		}
	}
	
	/**
	 * Always rewinds and scans linearly, so the cost grows with file size and the reader position
	 * is left after the match.
	 */
	public IRecord getRecord(String id){
		try {
			reset();
		} catch (Exception e)  {}

		IRecord nextR=null;
		while(hasMoreRecord()){
			nextR=getNextRecord();
			if(nextR.getID().equals(id)){
				return nextR;
			}
		}
		return null;
	}
	
	public boolean hasMoreRecord(){
		return _currRecord!=null;
	}

	/**
	 * Goes back to the first record and places the file just after its frame, so the first chain
	 * is walked from memory before reading further frames.
	 */
	public void reset() throws IOException{
		_currRecord=_firstRecord;
		framePos=firstFramePos;
		_raf.seek(firstFramePos);
	}
	
	public File getFile() {
		return _file;
	}
	
	public int getCount(){
		return getCountFromFile();
	}

	/**
	 * Return the count of the record in the file.
	 * We always count all the records !
	 * 
	 * @return the number of record in the file
	 */
	private int getCountFromFile(){

		// Counting consumes the records, so reset is called afterwards and the result is cached.
		if(nCount!=null){
			return(nCount.intValue());
		}
		IRecord nextR=null;
		int count=0;
		while(hasMoreRecord()){
			nextR = getNextRecord();
			if(null!=nextR) count++;
		}
		try {
			reset();
		} catch (Exception e)  {}
		nCount=new Integer(count);
		return count;
	}
	
	public boolean isDistFile() {
		//This should be the default
		return(false);
	}
	public ArrayList<String> ListOfDistFile(){
		return(null);
	}	
}
