/*
 * Builds an in-memory map of VOC entries, keyed by id, from a VOC table reached over JDBC, along
 * with a cache of the data and dictionary files those entries name. The constructor picks a
 * non-SQL or SQL reader for the table "VOC". readVoc drives scanVoc over either every record or a
 * comma-separated list of ids, then closes the reader. scanVoc parses each record's attributes
 * into J4VocItem objects that share J4File instances through getJ4File, and prints a progress line
 * per entry. getJ4DataFile and getJ4DictFile answer only from the map, so they find nothing until
 * readVoc has run.
 */
package com.fendenor.tafj.reader.jdbc;

import com.fendenor.logging.facade.Logger;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.reader.IReader;
import com.fendenor.tafj.reader.IRecord;
import com.fendenor.tafj.reader.IVocReader;
import com.fendenor.tafj.reader.hash.voc.J4File;
import com.fendenor.tafj.reader.hash.voc.J4VocItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;

public class JDBCVocReader implements IVocReader {
	
	private IReader _reader = null;
	private Logger logger = null;
	/**
	 * VOC items keyed by record id; a later entry with the same id replaces the earlier one.
	 */
	private HashMap<String, J4VocItem> _vocItems = new HashMap<String, J4VocItem>(10000);
	/**
	 * File cache keyed by base name only, shared by data and dictionary lookups.
	 */
	private HashMap<String, J4File> _j4FileList  = new HashMap<String, J4File>(10000);
	

	
	private final jSession _session;
	private Voc VOC = null;
	
	private final T24JDBCConnection _conn;
	private final JDBCSpecific _specific;

	/**
	 * Running count shown in the progress lines; it is never reset, so a second readVoc continues
	 * numbering from where the first stopped.
	 */
	private int totalRead = 0;

	/**
	 * If building the reader throws SQLException, the stack trace is printed and _reader stays
	 * null.
	 */
	public JDBCVocReader(jSession session,T24JDBCConnection connection, JDBCSpecific specific, Voc voc) {
		this._session = session;
		VOC = voc;
		_conn = connection;
		_specific= specific;
		try {
			if(connection.isNonSQLDB()){
				_reader = new JDBCReaderNonSQL(connection,"VOC", specific,voc);
			}else{
				_reader = new JDBCReader(connection,"VOC", specific,voc);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public Collection<J4VocItem> getVocItems() {
		return this._vocItems.values();
	}

	public Collection<J4File> getFileList() {
		return this._j4FileList.values();
	}

	/**
	 * A missing id makes get return null and the resulting exception is caught, so an unknown name
	 * and an entry without a data file both end in the same IOException; J4File is returned as a
	 * File.
	 */
	public File getJ4DataFile(String fileName) throws IOException {
		try {
			J4File fileDescriptor = this._vocItems.get(fileName).getDataFile();
			if (fileDescriptor == null) {
				throw new IOException("Cannot find '" + fileName + "' in Voc");
			}
			return fileDescriptor;
		} catch (Exception e) {
			throw new IOException("Cannot find '" + fileName + "' in Voc");
		}
	}

	public File getJ4DictFile(String fileName) throws IOException {
		try {
			J4File dictDescriptor = this._vocItems.get(fileName).getDictFile();
			if (dictDescriptor == null) {
				throw new IOException("Cannot find '" + fileName + "' in Voc");
			}
			return dictDescriptor;
		} catch (Exception e) {
			throw new IOException("Cannot find '" + fileName + "' in Voc");
		}
	}
	

	/**
	 * Reads the given VOC entries (or all of them when vocNames is null),
	 * registers the file items and prints the progress to the console.
	 */
	private void scanVoc(IReader vocReader, String[] vocNames) {
		
		if (vocNames == null) {
			System.out.println("Scanning VOC ...");
		}
		// Used only for the "n / total" part of the progress output.
		int totalToRead = vocReader.getCount();
		int vocPos = 0;
		// With a name list, the loop runs while names remain; without one, it runs while the
		// reader reports more records.
		while ( (vocNames != null &&  vocPos <vocNames.length) || vocReader.hasMoreRecord() ) {
			
			IRecord rec = null;
			String id = null;
			if(vocNames==null) {
				rec = vocReader.getNextRecord();
			}else {
				id = vocNames[vocPos++];
				rec = vocReader.getRecord(id);
			}
			// A missing or empty record falls back to the Voc descriptor for the id; a
			// FileNotFoundException leaves vocItemN null, so the entry is skipped.
			if(rec==null || rec.isEmpty()) {
				if(id == null && rec != null) {
					id = rec.getID();
				}
				J4VocItem j4VocItem = null;
				jTableDescriptor vocItemN = null;
				if(id != null){
					j4VocItem = new J4VocItem(id);
					try {
						vocItemN = this.VOC.getVocItem(this._specific, id, this._conn);
					}catch(FileNotFoundException e) {}
				}
				
				// Entries are stored only when they have a table name other than TAFJ_VOC and are
				// not directories; vocItemN being non-null implies id, and so j4VocItem, is
				// non-null.
				if (vocItemN!=null && vocItemN.getTableName()!=null && !vocItemN.getTableName().equals("TAFJ_VOC") && vocItemN.getType() != TableType.DIRECTORY 
						) {
					totalRead++;
					j4VocItem.setAssociate(vocItemN.getAssociation());
					j4VocItem.setType(vocItemN.getType().toString());
					j4VocItem.setIsRightJustified(vocItemN.isRightJustified());
					j4VocItem.setpDateAlias(vocItemN.getPDateAlias());
					j4VocItem.setReadOnly(vocItemN.isReadOnly());
					j4VocItem.setDataFile(getJ4File(vocItemN.getTableName(), false));
					if(vocItemN.getDictName()!=null) {
						j4VocItem.setDictFile(getJ4File(vocItemN.getDictName(), true));
					}
					
					System.out.print(totalRead);
					// Pads the count to five columns, e.g. 42 gets three spaces; counts of five or
					// more digits get none.
					for(int j=0; j<5-(totalRead+"").length(); j++) {
						System.out.print(" ");
					}
					System.out.print(" / " + totalToRead);
					for(int j=0; j<5-(totalToRead+"").length(); j++) {
						System.out.print(" ");
					}
					System.out.print(" - " + id);
					for(int j=0; j<40-id.length(); j++) {
						System.out.print(" ");
					}
					System.out.print("TYPE: "+j4VocItem.getType());
					for(int j=0; j<3; j++) {
						System.out.print(" ");
					}
					System.out.println("[OK]");
					this._vocItems.put(id, j4VocItem);
				}
			} else {

			id = rec.getID();
			System.out.print((++totalRead));
			for(int j=0; j<5-(totalRead+"").length(); j++) {
				System.out.print(" ");
			}
			System.out.print(" / " + totalToRead);
			for(int j=0; j<5-(totalToRead+"").length(); j++) {
				System.out.print(" ");
			}
			System.out.print(" - " + id);
		
			J4VocItem j4VocItem = new J4VocItem(id);
			// The record text is decoded as ISO-8859-1 and rewritten in place by
			// Util.fromSingleByteSep, then set back into data, so the attribute reads below see
			// the rewritten text.
			jVar data = rec.getDataTojVar("ISO-8859-1");
			char[] dataCharArray = data.toString().toCharArray();
			Util.fromSingleByteSep(dataCharArray, 0,dataCharArray.length);
			
			data.set(new CharArray(dataCharArray));

			// For TABLE entries, attribute 4 holds the base name followed by option text after the
			// first space, e.g. "ACC.ITEM ASSOCIATE PDATE=D1" gives associate id+"$RO" and pDate
			// alias "D1".
			if (this._session.jvHelper.get(data,1,false).toString().trim().equals("TABLE")) {
				String baseName = this._session.jvHelper.get(data,4,false).toString().trim();
				int posSpace = baseName.indexOf(' ');
				if (posSpace > 0) {
					String aux = baseName.substring(posSpace+1);
					// Only these two prefixes set type "B"; the other branches leave the type
					// unset, which also decides the dictionary default further down.
					if (aux.startsWith("NOXMLSCHEMA")||aux.startsWith("BLOB NOXMLSCHEMA")) {
						j4VocItem.setType("B");
						if (aux.contains("ASSOCIATE")) {
							j4VocItem.setAssociate(id+"$RO");
							int index = 0;
							if((index=aux.indexOf("="))!= -1) {
								if(aux.contains("PDATE")) {
									j4VocItem.setpDateAlias(aux.substring(index+1,aux.length()));
								}
							}
						}
						if (aux.contains("READONLY")) {
							j4VocItem.setReadOnly(true);
						}
					}
					else if (aux.contains("ASSOCIATE")) {
						j4VocItem.setAssociate(id+"$RO");
						int index = 0;
						if((index=aux.indexOf("="))!= -1) {
							if(aux.contains("PDATE")) {
								j4VocItem.setpDateAlias(aux.substring(index+1,aux.length()));
							}
						}
					}
					else if (aux.equals("READONLY")) {
						j4VocItem.setReadOnly(true);
					}
					else if (aux.startsWith("BINARYXML")) {
						if (aux.contains("ASSOCIATE")) {
							j4VocItem.setAssociate(id+"$RO");
							int index = 0;
							if((index=aux.indexOf("="))!= -1) {
								if(aux.contains("PDATE")) {
									j4VocItem.setpDateAlias(aux.substring(index+1,aux.length()));
								}
							}
						}
						if (aux.contains("READONLY")) {
							j4VocItem.setReadOnly(true);
						}
					}
					else {
						System.out.println(id+" : Unknown type : "+data.toString());
					}
					baseName = baseName.substring(0,posSpace);
					// A dotted name is split into owner, owned and table, e.g. "A.B.C.T" gives
					// owned "C", owner "A.B", other attribute "C"+FM+"A.B" and base name "T";
					// without option text after a space this split never happens and the dotted
					// name is used whole.
					if (baseName.indexOf('.') > 0) {
						String[] spt  = baseName.split("[.]");
						int ownerIndex = spt.length-2;
						String owned   = spt[ownerIndex];
						StringBuffer owner = new StringBuffer();
						for (int k=0; k<spt.length-2; k++) {
							owner.append(spt[k]);
							if (k<ownerIndex-1) {
								owner.append(".");
							}
						}
						j4VocItem.setOtherAttribute(owned+ConstantsBasic.FM+owner);
						baseName = spt[spt.length-1];
					}
				}
				if (baseName.length() > 0) j4VocItem.setDataFile(getJ4File(baseName, false));
				// The dictionary name is attribute 3 up to its first space; when it is empty and a
				// type was set, "D_"+baseName is used, registered with the dict flag false.
				String dict = this._session.jvHelper.get(data,3,false).toString().trim();
				posSpace = dict.indexOf(' ');
				if (posSpace > 0) {
					dict = dict.substring(0, posSpace);
				}
				if (dict.length() > 0) j4VocItem.setDictFile(getJ4File(dict,true));
				else {
					if (j4VocItem.getType() != null) j4VocItem.setDictFile(getJ4File("D_"+baseName,false));
				}

				for(int j=0; j<40-id.length(); j++) {
					System.out.print(" ");
				}
				System.out.print("TYPE: "+j4VocItem.getType());
				for(int j=0; j<3; j++) {
					System.out.print(" ");
				}
				System.out.println("[OK]");
				this._vocItems.put(id, j4VocItem);


			} 
			else if (this._session.jvHelper.get(data,1,false).toString().trim().startsWith("F")) {
				String baseName = this._session.jvHelper.get(data,2,false).toString().trim();
				if (baseName.length() > 0) {
					if (baseName.startsWith("&") && baseName.endsWith("&")) {
						baseName = baseName.substring(1,baseName.length()-1);
						j4VocItem.setType("B");
					}
					j4VocItem.setDataFile(getJ4File(baseName, false));
				}
				String dict = this._session.jvHelper.get(data,3,false).toString().trim();
				if (dict.length() > 0) j4VocItem.setDictFile(getJ4File(dict,true));
				String aux = this._session.jvHelper.get(data,4,false).toString().trim();
				if (aux.contains("ASSOCIATE")) {
					j4VocItem.setAssociate(id+"$RO");
					int index = 0;
					if((index=aux.indexOf("="))!= -1) {
						if(aux.contains("PDATE")) {
							j4VocItem.setpDateAlias(aux.substring(index+1,aux.length()));
						}
					}
				}
				else if (aux.equals("READONLY")) {
					j4VocItem.setReadOnly(true);
				}
				for(int j=0; j<40-id.length(); j++) {
					System.out.print(" ");
				}
				// The printed type comes from the session's database Voc rather than the VOC
				// field; when the id is not found there, the item becomes type "D".
				try {
					jTableDescriptor vocEntry = this._session.getDB().getVoc().getVocItem(_specific,id,_conn);
					System.out.print("TYPE: "+vocEntry.getType().toString());
				}catch(FileNotFoundException e) {
					j4VocItem.setType("D");
					System.out.print("TYPE: D");
				}
				for(int j=0; j<3; j++) {
					System.out.print(" ");
				}
				System.out.println("[OK]");
				this._vocItems.put(id, j4VocItem);

			} 
			else if("DIRECTORY".equals(this._session.jvHelper.get(data,1,false).toString().trim())){
				j4VocItem.setType("D");
				j4VocItem.setDataFile(null);
				j4VocItem.setDictFile(null);
				for(int j=0; j<40-id.length(); j++) {
					System.out.print(" ");
				}
				System.out.print("TYPE: "+j4VocItem.getType());
				for(int j=0; j<3; j++) {
					System.out.print(" ");
				}
				System.out.println("[OK]");
				this._vocItems.put(id, j4VocItem);

			}
			else {
				// Any other type is reported as refused and not stored in the map.
				for(int j=0; j<50-id.length(); j++) {
					System.out.print(" ");
				}
				System.out.println("[REFUSED]");
			}
			}
			// Needed because hasMoreRecord can still be true after the last name, which would
			// otherwise index past the end of vocNames.
			if(vocNames != null  && vocPos >=vocNames.length ) {
				break;
			}
		}
		System.out.println();
		
		
	}

	private J4File getJ4File(String baseName, boolean dict) {
		@SuppressWarnings("unused") int dir = 0;
		if (baseName == null) {
			dir = 1;
		}
		
		// Files are cached so each one is created only once
		
		J4File j4File = this._j4FileList.get(baseName);
		// Only the first request for a name creates the J4File, so its dict flag comes from that
		// first call; later calls with the other flag get the same object.
		if (j4File == null) {
			j4File =  new J4File(null, baseName, dict);
			this._j4FileList.put(baseName, j4File);
		}
		return j4File;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	public IRecord getVOCItem(String vocName) {
		return this._reader.getRecord(vocName);
	}

	public IReader getReader() {
		return this._reader;
	}
	
	public void readVoc(String fileList, boolean includeFPGM) {
		
			if(fileList != null){
				StringTokenizer st = new StringTokenizer(fileList,",");
				// Two extra slots hold the two names appended only when includeFPGM is false.
				String[] fileNames = new String[st.countTokens()+2];
				int i = 0;
				while(st.hasMoreTokens()) {
					fileNames[i++] = st.nextToken();
				}
				if(!includeFPGM) {
					fileNames[i++] = "F.STANDARD.SELECTION";
					fileNames[i++] = "F.PGM.FILE";
				}
				scanVoc(this._reader,fileNames);
				
			}else {
				scanVoc(_reader,null);
			}
		
		// Closes the reader once scanning ends, whichever path was taken.
		if(this._reader!=null) {
			this._reader.close();
		}
	}
	
	/**
	 * Prints the prompt, with the default when one is given, and blocks on standard input; an
	 * empty answer returns the default. A null def becomes "", and at end of input readLine
	 * returns null, so the comparison throws, the exception is caught and "" is returned.
	 */
	public String prompt(String text, String def){
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String retVal = "";
		if(def != null && !def.equals("")) {
			System.out.println(text + "(Default : '" + def + "')");
		}
		else{
			def = "";
			System.out.println(text);
		}
		try {
			retVal = in.readLine();
			if(retVal.equalsIgnoreCase("") && def != null && !def.equalsIgnoreCase("")) {
				retVal =  def;
			}
		} catch (Exception e) {
			retVal = "";
			e.printStackTrace();
		}
		return retVal;
	}

}
