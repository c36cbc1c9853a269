package com.fendenor.tafj.reader.hash.hr;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.UTF8Decoder;
import com.fendenor.tafj.reader.IRecord;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;

/**
 * A record read from a hash file.
 *
 */
public class HashRRecord implements IHashRConstants, IRecord{

//-Header for each record -----------------------------------------------------------------------
	private int recordflags = 0;
	private int recordLen	= 0;
	private long updateTime	= 0L;
//-----------------------------------------------------------------------	
	private int keyLenght	= 0;
	
	/**
	 * Is the record Out Od Group ?
	 */
	private boolean isOutOfGroup	= false;
	private String recId			= null;

	/**
	 * If notOutOfGroup, points to the first data in the file, else its a pointer to the OOG data
	 */
	private long dataPtr			= 0; 
	
	/**
	 * Read File 
	 */
	private final RandomAccessFile _raf;
	
	/**
	 * Hash File Descriptor to read the record
	 */
	private final HashRFileDescriptor _fd;
	
	/**
	* Next record
	*/
	protected HashRRecord nextRecord=null;

	private byte[] data = null;

	private long framePosOriginal=0;

	public HashRRecord(RandomAccessFile file, HashRFileDescriptor hfd) throws IOException, EndOfFrameException{
		_raf = file;
		_fd = hfd;
		recordflags   = file.readInt();
		//
		// deal with the end of frame or pading
		// Possibility when  recordflags is
		//	== 0 then:
		//		 We have reached the end of frame.
		//		 Will be called when there is pad records at the end of frame.
		//		 The Read File pointer is correctly placed for the nex record read, unless we reach the end of OOG Frames 
		//	<0 some error. What to do ?
		if(recordflags < 0){
			System.out.println("Wrong record flag : "+recordflags);
		}
		if(recordflags <= 0){
			throw new EndOfFrameException();
		}
		// Low 16 bits of the flags give the key length and bit 16 marks out-of-group data, as
		// masked below.
		isOutOfGroup = (recordflags & Mask_RecordOutOfGroup)==Mask_RecordOutOfGroup;
		recordLen = file.readInt();
		// Bounds the length by the file size before it is used to size an array.
		if(recordLen < 0 || recordLen > file.length()){
			throw new IOException("Invalid record length : "+recordLen);
		}
		updateTime = file.readInt();
		keyLenght = recordflags & Mask_KeyLength;
		byte []keyBytes=new byte[keyLenght];
		file.read(keyBytes);
		recId = new String(keyBytes);
		// One delimiter byte after the key is skipped.
		file.read(); //Skip the 0 delimeter.
		if(!isOutOfGroup){
			//The current position of the File is where I The data starts, the size is simple
			dataPtr = file.getFilePointer();
			// Skips the data plus one trailing byte, so the pointer lands on the next record
			// header.
			file.skipBytes(recordLen+1); //we skip the data and the eof !
		}else{
			// Out-of-group records store only an eight-byte pointer to the frame chain that holds
			// the data.
			dataPtr = file.readLong();
			
		}
	}
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.reader.IRecord#getID()
	 */
	public String getID(){
		return recId;
	}

	/* (non-Javadoc)
	 * @see com.fendenor.tafj.reader.IRecord#getDataToString(java.lang.String)
	 */
	public String getDataToString(String characterSet){
		return toUTFString(getDataByte(), characterSet);
	}
	
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.reader.IRecord#getDataTojVar(java.lang.String)
	 */
	public jVar getDataTojVar(String characterSet){
		return jVarFactory.get(getDataToString(characterSet));
	}
	
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.reader.IRecord#getDataToXML(com.fendenor.tafj.common.jSession, java.lang.String)
	 */
	public String getDataToXML(jSession connect, String characterSet){
	
		return(connect.jvHelper.getXMLRecord(getDataTojVar(characterSet), recId));

	}
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.reader.IRecord#isEmpty()
	 */
	public boolean isEmpty(){
		byte[] bytes = getDataByte();
		if(bytes == null || bytes.length == 0)
			return(true);
		else
			return(false);
	}
	
	/* (non-Javadoc)
	 * @see com.fendenor.tafj.reader.IRecord#startsWith(char)
	 */
	public boolean startsWith(char c){
		
		if(this.isEmpty())
			return(false);
		
		if((char)getDataByte()[0] == c )
			return(true);
		else 
			return(false);
	}		
	
	
	/**
	 * Returns the record's raw data, or null if it is empty; a read error is raised unchecked
	 */
	private byte[] getDataByte(){
		// The cache keeps an empty array for a record with no data, so later calls return null
		// without reading again.
		if(data!=null){
			return data.length==0?null:data;
		}
		try {
			// The stream is shared with the reader, so the position is saved and restored in
			// finally to keep sequential reading intact.
			framePosOriginal=_raf.getFilePointer();
			_raf.seek(dataPtr); //goto the position of the data
				
			
			if(!isOutOfGroup){
				_raf.seek(dataPtr); //goto the position of the data
				byte []datar=new byte[recordLen];
				_raf.read(datar);	
				data = datar;
				return datar;
			}else{
			//record is OOG
				
				HashRFrame oogframe = new HashRFrame(_raf);
				
				byte []datar=new byte[recordLen];
				int len = recordLen;
				int  framelen;
				int bChar=0;
				while(len>0){
					// Each frame carries at most its size minus the 24-byte header; with 4096-byte
					// frames, 10000 bytes span 4072, 4072 and 1856.
					framelen = Math.min(len, _fd.FrameSizeBytes - FrameHeaderSize);
					// A frame size no larger than its header would never reduce len, so this stops
					// an endless loop.
					if(framelen <= 0){
						throw new IOException("Invalid frame size : "+_fd.FrameSizeBytes);
					}
					_raf.read(datar, bChar, framelen);
					len -= framelen;
					bChar += framelen;
					// Without a forward link the next chunk is read right after the current one.
					if (oogframe.forward_link > 0 ){
						_raf.seek(oogframe.forward_link);
						oogframe = new HashRFrame(_raf);
					}
				}
				data = datar;
				return datar;
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read record data : "+recId, e);
		}finally{
			try {
				_raf.seek(framePosOriginal);
			} catch (IOException e) {
			}
		}
	}
	
	
	/**
	 * Decodes the bytes between separator bytes with the charset and swaps each separator byte for
	 * its system mark.
	 */
	private String toUTFString(byte[] _data, String characterSet){
		if (_data == null || _data.length == 0){
			return "";
		}
		// Larger data yields an empty string rather than being decoded.
		if(_data.length>102400000){
			System.out.println("Record too big ! : "+_data.length);
			return "";			
		}
		char cTrans;
		StringBuffer sb= new StringBuffer(_data.length);//The string would not be bigger than the raw data
		int lastNonPrinted=0;
		for(int bit=0;bit<_data.length;bit++){
			cTrans=getSystemSep(_data[bit]);
			if(cTrans!=0){
				if(bit>lastNonPrinted){
					//Format for not printed char
					String sTmp=null;
					// UTF-8 names use the project decoder; an unknown charset falls back to the
					// platform default.
					if(characterSet.equalsIgnoreCase("UTF-8") || characterSet.equalsIgnoreCase("UTF8")){
						sTmp = new String((new UTF8Decoder()).decode(_data, lastNonPrinted, bit-lastNonPrinted));
					}else{
						try {
							sTmp = new String(_data, lastNonPrinted, bit-lastNonPrinted, characterSet);
						} catch (UnsupportedEncodingException e) {
							sTmp = new String(_data, lastNonPrinted, bit-lastNonPrinted);
						}
					}
					sb.append(sTmp);
				}
				sb.append(cTrans);
				lastNonPrinted = bit+1;
			}
		}
		
		if(_data.length>lastNonPrinted){
			//Format for not printed char
			String sTmp=null;
			if(characterSet.equalsIgnoreCase("UTF-8") || characterSet.equalsIgnoreCase("UTF8")){
				sTmp = new String((new UTF8Decoder()).decode(_data, lastNonPrinted, _data.length-lastNonPrinted));
			}else{
				try {
					sTmp = new String(_data, lastNonPrinted, _data.length-lastNonPrinted, characterSet);
				} catch (UnsupportedEncodingException e) {
					sTmp = new String(_data, lastNonPrinted,  _data.length-lastNonPrinted);
				}
			}
			sb.append(sTmp);
		}
		
		return sb.toString();
	}
	/**
	 * Maps the five top byte values to system marks; zero means the byte is ordinary data.
	 */
	private char getSystemSep(byte b){
		if(b==(byte)-0x1){
			return(ConstantsBasic.IM);
		}
		if(b==(byte)-0x2){
			return(ConstantsBasic.FM);
		}
		if(b==(byte)-0x3){
			return(ConstantsBasic.VM);
		}
		if(b==(byte)-0x4){
			return(ConstantsBasic.SM);
		}
		if(b==(byte)-0x5){
			return(ConstantsBasic.TM);
		}
		return(0);
	}
}
