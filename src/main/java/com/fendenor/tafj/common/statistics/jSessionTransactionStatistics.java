/*
 * Records the file operations of one transaction as text statistics in a StatisticsOutputStream,
 * and can also keep the record images in memory. transtart opens the transaction scope and writes
 * the commit header. While the scope is open, write and delete each emit one block per operation.
 * When hold-IO is on, they instead add lowered before and after images to two CharArrayWriters and
 * emit only an image reference line. transend writes the commit trailer and closes the scope. The
 * three simulation methods keep parallel jVar lists of file name, operation, record id and image
 * plus an export list, and reset and resetSimulation rebuild these buffers from the configured
 * image index.
 */
package com.fendenor.tafj.common.statistics;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.ConstantsSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyJIMI;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;

import java.io.CharArrayWriter;
import java.io.IOException;

/**
 * Marker constants such as KEY, IMAGE, COMMIT_BEGIN and WRITE_BEGIN_FILENAME are used unqualified
 * because they come from the two implemented interfaces.
 */
public class jSessionTransactionStatistics implements StatisticsConstants,
		Constants {

	/**
	 * One stream per instance; transtart and transabort reset it, so it holds only the current
	 * transaction's output.
	 */
	StatisticsOutputStream _sos = new StatisticsOutputStream(null);
	/**
	 * Checked first by write, delete and the simulation methods; transtart and transabort set it
	 * and transend clears it.
	 */
	boolean _bInTrans = false;

	final static Logger logger= LoggerFactory.getLogger("RUNTIME");

	/**
	 * Held before images, each preceded by FM; filled only while hold-IO is on.
	 */
	protected CharArrayWriter cawIOBefore= new CharArrayWriter();
	
	/**
	 * Held after images with one FM-prefixed entry per write or delete, so its nth entry pairs
	 * with the nth entry of cawIOBefore; a delete adds FM with no content.
	 */
	protected CharArrayWriter cawIOAfter= new CharArrayWriter();
	
	/**
	 * First of four parallel simulation lists (file name, operation, record id, image) that the
	 * simulation methods keep at matching positions.
	 */
	protected jVar cawIOAfterSimulationFileName = jVarFactory.get();
	
	protected jVar cawIOAfterSimulationOperation = jVarFactory.get();
	
	protected jVar  cawIOAfterSimulationRecord = jVarFactory.get();

	protected jVar  cawIOAfterSimulationImage = jVarFactory.get();
	
	/**
	 * Index shared by the before and after reference lines; fields are initialised in textual
	 * order, so it is read before imageCountBefore and imageCountAfter copy it.
	 */
	int IOIdx=TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.image.index",ConstantsKeyJIMI.DEFAULT_JIMI_IMAGE_INDEX);
	
	protected int imageCountBefore = IOIdx;
	protected int imageCountAfter  = IOIdx;
	/**
	 * Counts simulation calls from the configured start; while the incremented value is at most
	 * IMAGE_COUNT_TWO, the simulation lists are overwritten instead of searched.
	 */
	protected int imageCountAfterSimulation = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.image.index",ConstantsKeyJIMI.DEFAULT_JIMI_IMAGE_INDEX);
	private   final int IMAGE_COUNT_TWO = 2;
	private   final int SIMULATION_SYS_VAR = 1039;
	
	/**
	 * Export list that receives one entry per simulation call: operation, file name and record id
	 * joined by sVM.
	 */
	protected jVar cawIODWExportData = jVarFactory.get();
	
	/**
	 * Scratch value shared by all simulation calls and reset before each rebuild.
	 */
	protected jVar jvDWExport = jVarFactory.get();

	/**
	 * When true, write and delete keep images in memory instead of writing full record blocks.
	 */
	private boolean _bHoldIO = false;

	/**
	 * Copies the string and moves each character from LOWER_LIMIT to IM, both inclusive, down one
	 * position, keeping all others; a null argument throws NullPointerException.
	 */
	final char[] LOWER(String a) {

		char[] temp = new char[a.length()];
		a.getChars(0, a.length(), temp, 0);
		for (int i = 0; i < temp.length; i++) {
			if (temp[i] >= LOWER_LIMIT && temp[i] <= ConstantsBasic.IM)
			   temp[i]--;
		}
		return (temp);
	}
	
	// Lowers every delimiter character of a record for the simulation image
	public static final char[] LOWERtoCOMP_SEP(String a) {

		char[] temp = new char[a.length()];
		a.getChars(0, a.length(), temp, 0);
		for (int i = 0; i < temp.length; i++) {
				temp[i] = lowerFunction(temp[i]);
		}
		return (temp);
	}

	/**
	 * Lowers a character step by step, at most three times, while it is above LOWER_LIMIT and not
	 * above FM. A character at LOWER_LIMIT plus 1 stops at LOWER_LIMIT after one step, and
	 * characters outside the range are unchanged. Unlike LOWER, LOWER_LIMIT itself is never moved.
	 */
	private static char lowerFunction(char ch) {

		for(int i=0;i<3;i++) {
			if (ch > ConstantsSystem.LOWER_LIMIT && ch <= ConstantsBasic.FM)
			   ch--;
		}
		return (ch);
	}

	public boolean isJimiHoldIO() {
		return _bHoldIO;
	}

	public void setJimiHoldIO(boolean holdIO) {
		_bHoldIO = holdIO;
	}

	// clears the held IO buffers and the image counters
	public void reset() {
		// The stream, the transaction flag and the hold-IO flag are left as they are; the start
		// index is read again, so a changed property takes effect here.
		cawIOBefore= new CharArrayWriter();
		cawIOAfter= new CharArrayWriter();
		
		cawIOAfterSimulationFileName = jVarFactory.get();
		cawIOAfterSimulationImage    = jVarFactory.get();
		cawIOAfterSimulationOperation= jVarFactory.get();
		cawIOAfterSimulationRecord   = jVarFactory.get();

		cawIODWExportData = jVarFactory.get();

		IOIdx=TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.image.index",ConstantsKeyJIMI.DEFAULT_JIMI_IMAGE_INDEX);
		imageCountAfterSimulation =  TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.image.index",ConstantsKeyJIMI.DEFAULT_JIMI_IMAGE_INDEX);
		
		imageCountBefore = IOIdx; 
		imageCountAfter  = IOIdx;
	}
	
	/**
	 * Clears only the simulation and export lists and the simulation counter; the held before and
	 * after images and IOIdx are kept.
	 */
	public void resetSimulation() {

		cawIOAfterSimulationFileName = jVarFactory.get();
		cawIOAfterSimulationImage    = jVarFactory.get();
		cawIOAfterSimulationOperation= jVarFactory.get();
		cawIOAfterSimulationRecord   = jVarFactory.get();
		
		cawIODWExportData = jVarFactory.get();
		
		
		imageCountAfterSimulation =  TAFJSystem.getInstance().getProperty("temn.tafj.runtime.jimi.image.index",ConstantsKeyJIMI.DEFAULT_JIMI_IMAGE_INDEX);
	}
	
	public void write(String fileName, String recordId, String beforeRecord,
			String afterRecord, boolean locked, int result) {
		// prevent writing statistics that is out of transaction scope

		if (_bInTrans == false)
			return;

		//for holding the IO in the CharArrayWriter
		if (_bHoldIO) {
		    // Each call uses one index for both reference lines, so a write's before and after
		    // lines carry the same number; beforeRecord and afterRecord must be non-null because
		    // LOWER reads their length.
		    IOIdx++;
			cawIOBefore.append(ConstantsBasic.FM);
			// Writer.write(char[]) declares IOException, so the call needs the catch even though
			// it writes into memory.
			try {				
				cawIOBefore.write(LOWER(beforeRecord));
			} catch (IOException e) {
			}
			imageCountBefore++;
			_sos.write(WRITE_BEFORE_FILEIO_FILENAME);
			_sos.write(fileName.getBytes());
			_sos.write(KEY);
			_sos.write(recordId.getBytes());
			_sos.write(IMAGE);
			_sos.write(String.valueOf(IOIdx).getBytes());
			_sos.newLine();
				
			cawIOAfter.write(ConstantsBasic.FM);
			try {				
				cawIOAfter.write(LOWER(afterRecord));
			} catch (IOException e) {
			}
			imageCountAfter++;
			_sos.write(WRITE_AFTER_FILEIO_FILENAME);
			_sos.write(fileName.getBytes());
			_sos.write(KEY);
			_sos.write(recordId.getBytes());
			_sos.write(IMAGE);
			_sos.write(String.valueOf(IOIdx).getBytes());
			_sos.newLine();
			
			return;
		}			

		// Full block layout: a header with file, key, locked flag (BYTE1 or BYTE0) and result
		// code, then an optional before section, the after section and WRITE_END.
		_sos.write(WRITE_BEGIN_FILENAME);

		_sos.write(fileName.getBytes());
		_sos.write(KEY);
		_sos.write(recordId.getBytes());
		_sos.write(LOCKED);
		_sos.write(locked ? BYTE1 : BYTE0);
		_sos.write(SUCCESS);
		_sos.write(Integer.toString(result).getBytes());

		// write before & after record. If beforeRecord is null, just the afterRecord is written
		if (beforeRecord != null && beforeRecord.length() > 0 ) {
			_sos.newLine();
			_sos.write(WRITE_BEFORE_BEGIN);
			_sos.newLine();
			writeRecord(beforeRecord);
			_sos.newLine();
			_sos.write(WRITE_BEFORE_END);
		}
		_sos.newLine();
		_sos.write(WRITE_AFTER_BEGIN);
		_sos.newLine();
		// writeRecord ends every line itself, so WRITE_AFTER_END follows with no extra newLine;
		// afterRecord must be non-null.
		writeRecord(afterRecord);
		_sos.write(WRITE_AFTER_END);
		_sos.newLine();

		_sos.write(WRITE_END);
		_sos.newLine();

	}

	public void delete(String fileName, String recordId, String beforeRecord,
			boolean locked, int result) {
		// prevent writing statistics that is out of transaction scope

		if (_bInTrans == false)
			return;
		
		//for holding the IO in the CharArrayWriter
		if (_bHoldIO) {
			// Same index pattern as write; the after buffer gets only FM, an empty image, so both
			// buffers keep the same number of entries.
			IOIdx++;
			cawIOBefore.write(ConstantsBasic.FM);
			try {				
				cawIOBefore.write(LOWER(beforeRecord));
			} catch (IOException e) {
			}
			imageCountBefore++;
			_sos.write(DELETE_BEFORE_FILEIO_FILENAME);
			_sos.write(fileName.getBytes());
			_sos.write(KEY);
			_sos.write(recordId.getBytes());
			_sos.write(IMAGE);
			_sos.write(String.valueOf(IOIdx).getBytes());
			_sos.newLine();
			
			cawIOAfter.write(ConstantsBasic.FM);
			imageCountAfter++;
			_sos.write(DELETE_AFTER_FILEIO_FILENAME);
			_sos.write(fileName.getBytes());
			_sos.write(KEY);
			_sos.write(recordId.getBytes());
			_sos.write(IMAGE);
			_sos.write(String.valueOf(IOIdx).getBytes());
			_sos.newLine();
			
			return;
		}			

		_sos.write(DELETE_BEGIN_FILENAME);

		_sos.write(fileName.getBytes());
		_sos.write(KEY);
		_sos.write(recordId.getBytes());
		_sos.write(LOCKED);
		_sos.write(locked ? BYTE1 : BYTE0);
		_sos.write(SUCCESS);
		_sos.write(Integer.toString(result).getBytes());

		// With no before image, a delete writes only the header line and DELETE_END.
		if (beforeRecord != null && beforeRecord.length() > 0) {
			_sos.newLine();
			_sos.write(DELETE_BEFORE_BEGIN);
			_sos.newLine();
			writeRecord(beforeRecord);
			_sos.write(DELETE_BEFORE_END);
		}
		_sos.newLine();

		_sos.write(DELETE_END);
		_sos.newLine();

	}

	
	public void writeSimulation(String fileName, String recordId,
			String beforeRecord, String afterRecord, boolean locked, int result,jSession session) {
		// prevent writing statistics that is out of transaction scope

		if (_bInTrans == false)
			return;	
		// A file name of "0" skips all simulation bookkeeping, including the counter increment.
		if(!(fileName.equals("0"))) {
			try  {
				
				imageCountAfterSimulation++;
				jvDWExport.reset();
				jvDWExport.set("WRITE");
				jvDWExport.append(ConstantsBasic.sVM);
				jvDWExport.append(fileName).append(ConstantsBasic.sVM).append(recordId);
				cawIODWExportData.set(-1, 0, 0,  jvDWExport, null);
				
				// System variable 1039 decides whether the after image is kept: only when it
				// equals 7 is the record lowered with LOWERtoCOMP_SEP and stored, and otherwise an
				// empty value is stored.
				int sysVar = session.getSystemVar(SIMULATION_SYS_VAR).toInt();
					// Early calls overwrite the four lists with this single operation. Example:
					// with a configured start of 0, the first two calls reach 1 and 2 and each
					// replaces the lists, so only the second remains; the third call takes the
					// search branch.
					if(imageCountAfterSimulation <= IMAGE_COUNT_TWO) {
					
					cawIOAfterSimulationFileName.set(fileName);
					cawIOAfterSimulationOperation.set("WRITE");
					cawIOAfterSimulationRecord.set(recordId);
					
					if(sysVar == 7 )
					   cawIOAfterSimulationImage.set(new String(LOWERtoCOMP_SEP(afterRecord)));
					else
					   cawIOAfterSimulationImage.set(new String(""));						  
				} else {
					jVar v0 = session.VarCache.get();
					jVar v1 = session.VarCache.get();
					jVar v2 = session.VarCache.get();
					int s = 1;					
					// LOCATE searches the file-name list for fileName and leaves a position in v0.
					// Result 0 leads to a second search in the record list at v0-1. Result 1
					// writes all four lists at position v0. Any other result stores nothing.
					switch(session.getStatements().LOCATE(cawIOAfterSimulationFileName,1,1,0,
							session.VarCache.get(fileName),1,session.VarCache.get(),v0,s)) {
						case 0 :
					      // Result 0 here writes record, operation and image at (v0, 1). Result 1
					      // triggers a third search whose position v2 is used, or -1 at v0 when
					      // that search does not return 0. Other results store nothing.
					      switch(session.getStatements().LOCATE(cawIOAfterSimulationRecord,v0.toInt()-1,1,0,
					      			session.VarCache.get(recordId),1,session.VarCache.get(),v1,s)) {
					      
					      case 0 :									
								cawIOAfterSimulationRecord.set(1,v0.toInt(),1,session.VarCache.get(recordId),null);						
								cawIOAfterSimulationOperation.set(1,v0.toInt(),1,session.VarCache.get("WRITE"),null);
								if(sysVar == 7 )
								   cawIOAfterSimulationImage.set(1,v0.toInt(),1,session.VarCache.get(LOWERtoCOMP_SEP(afterRecord)),null);
								else
								   cawIOAfterSimulationImage.set(1,v0.toInt(),1,session.VarCache.get(),null);
							   
								break;
				      case 1 :
								switch(session.getStatements().LOCATE(cawIOAfterSimulationRecord, 1,v1.toInt()-1,1,
									      session.VarCache.get(recordId),1,session.VarCache.get(),v2,s)) {
								case 0 :									
									   cawIOAfterSimulationRecord.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get(recordId),null);						
									   cawIOAfterSimulationOperation.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get("WRITE"),null);
									   if(sysVar == 7 )
										   cawIOAfterSimulationImage.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get(LOWERtoCOMP_SEP(afterRecord)),null);
									   else
										   cawIOAfterSimulationImage.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get(),null);
								   break;
								default :
									   cawIOAfterSimulationRecord.set(1,v0.toInt(),-1,session.VarCache.get(recordId),null);						
									   cawIOAfterSimulationOperation.set(1,v0.toInt(),-1,session.VarCache.get("WRITE"),null);
									   if(sysVar == 7 )
										   cawIOAfterSimulationImage.set(1,v0.toInt(),-1,session.VarCache.get(LOWERtoCOMP_SEP(afterRecord)),null);
									   else
										   cawIOAfterSimulationImage.set(1,v0.toInt(),-1,session.VarCache.get(),null);
									break;
								   }
								break;
								
						default :				
				      }
						break;
						
					// On this branch the image list is written only when sysVar is 7; with any
					// other value, the other three lists get an entry at v0 and the image list
					// does not.
					case 1 :						
						cawIOAfterSimulationFileName.set(1,v0.toInt(),0,session.VarCache.get(fileName),null);						
						cawIOAfterSimulationOperation.set(1,v0.toInt(),0,session.VarCache.get("WRITE"),null);
						cawIOAfterSimulationRecord.set(1,v0.toInt(),0,session.VarCache.get(recordId),null);
						if(sysVar == 7 )
						   cawIOAfterSimulationImage.set(1,v0.toInt(),0,session.VarCache.get(LOWERtoCOMP_SEP(afterRecord)),null);
						
						break;
						
					default :
					}
					
				}
			} catch(Exception e) {		
				}
		}
	}

	public void deleteSimulation(String fileName, String recordId, String beforeRecord,
			boolean locked, int result,jSession session) {
		// prevent writing statistics that is out of transaction scope

		if (_bInTrans == false)
			return;
		if(!(fileName.equals("0"))) {
			try  {
				
				// Same bookkeeping as writeSimulation, but the operation is DELETE and the image
				// is always the text UNKNOWN, with no dependence on system variable 1039.
				imageCountAfterSimulation++;
				jvDWExport.reset();
				jvDWExport.set("DELETE");
				jvDWExport.append(ConstantsBasic.sVM);
				jvDWExport.append(fileName).append(ConstantsBasic.sVM).append(recordId);
				cawIODWExportData.set(-1, 0, 0,  jvDWExport, null);
				
				if(imageCountAfterSimulation <= IMAGE_COUNT_TWO) {
					cawIOAfterSimulationFileName.set(fileName);
					cawIOAfterSimulationOperation.set("DELETE");
					cawIOAfterSimulationRecord.set(recordId);
					cawIOAfterSimulationImage.set("UNKNOWN");						
				} else {
					jVar v0 = session.VarCache.get();
					jVar v1 = session.VarCache.get();
					jVar v2 = session.VarCache.get();
					int s = 1;					
					switch(session.getStatements().LOCATE(cawIOAfterSimulationFileName,1,1,0,
							session.VarCache.get(fileName),1,session.VarCache.get(),v0,s)) {
						case 0 :
				      switch(session.getStatements().LOCATE(cawIOAfterSimulationRecord,v0.toInt()-1,1,0,
					      		session.VarCache.get(recordId),1,session.VarCache.get(),v1,s)) {
					      
							      case 0 :
							
											cawIOAfterSimulationRecord.set(1,v0.toInt(),1,session.VarCache.get(recordId),null);						
											cawIOAfterSimulationOperation.set(1,v0.toInt(),1,session.VarCache.get("DELETE"),null);
											cawIOAfterSimulationImage.set(1,v0.toInt(),1,session.VarCache.get("UNKNOWN"),null);						
						   								
						
						break;
						
			                      case 1 :
								switch(session.getStatements().LOCATE(cawIOAfterSimulationRecord,1,v1.toInt()-1,1,
								   		session.VarCache.get(recordId),1,session.VarCache.get(),v2,s)) {
								
								case 0 :
									   cawIOAfterSimulationRecord.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get(recordId),null);						
									   cawIOAfterSimulationOperation.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get("DELETE"),null);
									   cawIOAfterSimulationImage.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get("UNKNOWN"),null);						
								   break;
								default :
									   cawIOAfterSimulationRecord.set(1,v0.toInt(),-1,session.VarCache.get(recordId),null);						
									   cawIOAfterSimulationOperation.set(1,v0.toInt(),-1,session.VarCache.get("DELETE"),null);
									   cawIOAfterSimulationImage.set(1,v0.toInt(),-1,session.VarCache.get("UNKNOWN"),null);						
									break;
							}								
								
								break;
						default :							
				      }						
						break;
						
					case 1 :						
						cawIOAfterSimulationFileName.set(1,v0.toInt(),0,session.VarCache.get(fileName),null);						
						cawIOAfterSimulationOperation.set(1,v0.toInt(),0,session.VarCache.get("DELETE"),null);
						cawIOAfterSimulationRecord.set(1,v0.toInt(),0,session.VarCache.get(recordId),null);
						cawIOAfterSimulationImage.set(1,v0.toInt(),0,session.VarCache.get("UNKNOWN"),null);
							
						break;
						
					default :
					}
					
				}
			} catch(Exception e) {
				
				          //  do nothing
					}
        
		}
		
	}

	public void clearSimulation(String fileName,jSession session) {
		// prevent writing statistics that is out of transaction scope

		if (_bInTrans == false)
			return;
		if(!(fileName.equals("0"))) {
	
			try  {
				
				// Same bookkeeping as deleteSimulation, but the operation is CLEARFILE, the record
				// id is the text UNKNOWN and the image is empty.
				imageCountAfterSimulation++;
				jvDWExport.reset();
				jvDWExport.set("CLEARFILE");
				jvDWExport.append(ConstantsBasic.sVM);
				jvDWExport.append(fileName).append(ConstantsBasic.sVM).append("UNKNOWN");
				cawIODWExportData.set(-1, 0, 0,  jvDWExport, null);
				
				if(imageCountAfterSimulation <= IMAGE_COUNT_TWO) {
					cawIOAfterSimulationFileName.set(fileName);
					cawIOAfterSimulationOperation.set("CLEARFILE");
					cawIOAfterSimulationRecord.set("UNKNOWN");
					cawIOAfterSimulationImage.set("");				
				} else {
					
					jVar v0 = session.VarCache.get();
					jVar v1 = session.VarCache.get();
					jVar v2 = session.VarCache.get();
					int s = 1;
					switch(session.getStatements().LOCATE(cawIOAfterSimulationFileName,1,1,0,
							session.VarCache.get(fileName),1,session.VarCache.get(),v0,s)) {
						case 0 :
				      switch(session.getStatements().LOCATE(cawIOAfterSimulationRecord,v0.toInt()-1,1,0,
					      		session.VarCache.get("UNKNOWN"),1,session.VarCache.get(),v1,s)) {
					      
							      case 0 :
							
											cawIOAfterSimulationRecord.set(1,v0.toInt(),1,session.VarCache.get("UNKNOWN"),null);						
											cawIOAfterSimulationOperation.set(1,v0.toInt(),1,session.VarCache.get("CLEARFILE"),null);
											cawIOAfterSimulationImage.set(1,v0.toInt(),1,session.VarCache.get(""),null);						
								
									 break;
			                        case 1 :
			 					switch(session.getStatements().LOCATE(cawIOAfterSimulationRecord,1,v1.toInt()-1,1,
			 					   		session.VarCache.get("UNKNOWN"),1,session.VarCache.get(),v2,s)) {
			 					
			 					case 0 :
			 						   cawIOAfterSimulationRecord.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get("UNKNOWN"),null);						
			 						   cawIOAfterSimulationOperation.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get("CLEARFILE"),null);
			 						   cawIOAfterSimulationImage.set(1,v1.toInt()-1,v2.toInt(),session.VarCache.get(""),null);						
			 					   break;
			 					default :
			 						   cawIOAfterSimulationRecord.set(1,v0.toInt(),-1,session.VarCache.get("UNKNOWN"),null);						
			 						   cawIOAfterSimulationOperation.set(1,v0.toInt(),-1,session.VarCache.get("CLEARFILE"),null);
			 						   cawIOAfterSimulationImage.set(1,v0.toInt(),-1,session.VarCache.get(""),null);						
			 						break;
			 				      }								
			 						
			 					break;
						default :
				      }
						break;
						
					case 1 :						
						cawIOAfterSimulationFileName.set(1,v0.toInt(),0,session.VarCache.get(fileName),null);						
						cawIOAfterSimulationOperation.set(1,v0.toInt(),0,session.VarCache.get("CLEARFILE"),null);
						cawIOAfterSimulationRecord.set(1,v0.toInt(),0,session.VarCache.get("UNKNOWN"),null);
						cawIOAfterSimulationImage.set(1,v0.toInt(),0,session.VarCache.get(""),null);
							
					break;
					default :
					}
				}
			} catch(Exception e) {
				
	          //  do nothing
		}
}   
}

	/**
	 * Writes each FM-separated field as a numbered line. The number is the last six characters of
	 * "000000" plus lineIdx, so 12 gives 000012.
	 */
	private void writeRecord(String record) {
		String prefix = "000000";
		byte separator[] = ":".getBytes();
		int idx = record.indexOf(ConstantsBasic.FM);
		int from = -1;
		int lineIdx = 0;
		while (idx >= 0) {
			lineIdx++;
			String s = prefix + lineIdx;
			_sos.write(s.substring(s.length() - prefix.length())
					.getBytes());
			_sos.write(separator);
			_sos.write(record.substring(from + 1, idx).getBytes());
			_sos.newLine();
			from = idx;
			idx = record.indexOf(ConstantsBasic.FM, idx + 1);
		}
		if (from < record.length()) {
			lineIdx++;
			String s = prefix + lineIdx;
			_sos.write(s.substring(s.length() - prefix.length())
					.getBytes());
			_sos.write(separator);
			_sos.write(record.substring(from + 1).getBytes());
			_sos.newLine();
		}
	}

	/**
	 * Empties the stream before writing the header, so output of an earlier transaction not yet
	 * taken through getOutputStream is discarded.
	 */
	public void transtart() {
		_bInTrans = true;
		_sos.reset();
		_sos.write(COMMIT_BEGIN);
		_sos.newLine();
	}

	/**
	 * Writes the trailer before clearing the flag, so later write and delete calls are ignored
	 * until the next transtart.
	 */
	public void transend() {

		_sos.write(COMMIT_END);
		_sos.newLine();

		_bInTrans = false;

	}

	/**
	 * Empties the stream without writing COMMIT_BEGIN again and keeps the scope open, so later
	 * operations are still recorded.
	 */
	public void transabort() {

		_sos.reset();
		_bInTrans = true;

	}

	/**
	 * Returns the live stream, so callers see whatever the current transaction has written so far.
	 */
	protected StatisticsOutputStream getOutputStream() {
		return _sos;
	}

}
