/*
 * Gives one handle for both sequential operating-system files and database tables. File access
 * works through a RandomAccessFile at a moving file pointer: seek, writeseq, readseq, readblk and
 * osbread each return 0 on success and record the last kind of operation in status. Database reads
 * try the session cache first. On a miss they prepare a SELECT, whose text is kept in sReadQuery
 * between default reads, and fall back to an associated read-only table when no row exists. XML
 * records are parsed before they are cached. Writes are queued to a batch, sent to a write-through
 * cache, or issued as a MERGE or as a guessed INSERT/UPDATE that flips on failure, then committed
 * when no transaction is open. Instances are pooled per session under the table name, while the
 * byte buffer, counters, JSON provider and property flags are static and shared by every instance.
 */
package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDatabase;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.exception.BasicErrors;
import com.fendenor.tafj.common.exception.DatabaseRuntimeException;
import com.fendenor.tafj.common.jParser;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.dataaccess.json.IJsonProvider;
import com.fendenor.tafj.dataaccess.locking.DatabaseLockManager;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.H2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.NUODBSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.PostgresqlSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;
import com.fendenor.tafj.runtime.statements.jIOSeqFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.charset.Charset;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLIntegrityConstraintViolationException;
import java.sql.SQLXML;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Optional;

/**
 * Serializable, but the session, file handles, prepared statements and loggers are transient, so a
 * deserialized instance has a null session, no open file and no cached statements.
 */
public class jTable implements Constants, Serializable {

	private static final long serialVersionUID = 7645425293426339395L;

	/**
	 * Separate named loggers let runtime messages, SQL trace, database errors, read-only
	 * redirection and writes outside a transaction be switched on independently.
	 */
	static final transient Logger logger = LoggerFactory.getLogger("RUNTIME");
	static final transient Logger statementLogger = LoggerFactory.getLogger("SQLTRACE");
	static final transient Logger dblogger = LoggerFactory.getLogger("DATABASE");
	static final transient Logger dbROlogger = LoggerFactory.getLogger("DATABASE_RO");
	static final transient Logger writeLogger = LoggerFactory.getLogger("WRITEOUTOFTRANS");
	/**
	 * Chooses the close() behaviour: sequential files close rafile and reset status, other tables
	 * only decrement _nSmartPtr.
	 */
	private boolean _bIsSeqfile = false;
	/**
	 * When set, writeseq never appends EOL, even when the caller asks for a new line.
	 */
	private boolean _NoDelimiter = false;
	/**
	 * A null or empty value makes getFileEncoding read the runtime property on every call, with
	 * UTF-8 as the default.
	 */
	private String fileEncoding = null;
	private java.nio.charset.Charset utfCharset = null;

	protected final transient jSession _session;

	/**
	 * Decides how read results are turned into a record (only TWO_COLUMN_XML is parsed) and how
	 * values are bound on write.
	 */
	private TableType _type = TableType.TWO_COLUMN_XML;
	private boolean _bIsRightJustified = false;
	private boolean _bIsDisk = false;

	/**
	 * close() on a non-sequential table returns at once while this is null.
	 */
	private Object jedi = null;

	private String jbaseFileName;
	/**
	 * Lazily computed by hashCode; a computed value of 0 is indistinguishable from "not yet
	 * computed" and is recomputed on each call.
	 */
	private int _hash;			  // cached hashcode

	protected static final transient String EOL = "\n";
	static final transient String CR = "\r";
	private transient java.io.File file;
	private transient RandomAccessFile rafile = null;
	private boolean bNoBuff = false;
	private boolean bHold = false;

	/**
	 * Last operation marker: 0 after close or kill, 1 after the file constructor, 2 after a
	 * successful read, 3 after writeseq, 4 after seek.
	 */
	private int status = 0;
	private transient jIOSeqFile ptrIOSeqFile = null;

	/**
	 * Raised by incPtr and lowered by close, never below zero.
	 */
	private int _nSmartPtr = 0;

	/**
	 * Descriptor that supplies the table and dictionary names, the JDBC dialect, metadata, schema
	 * and batch settings used by every database method.
	 */
	protected jTableDescriptor tableDescItem = null;
	/**
	 * Descriptor of the associated read-only table, looked up once on the first miss under
	 * redirection and reused afterwards.
	 */
	protected jTableDescriptor roTableDescItem = null;

	private boolean isDict = false;
	/**
	 * Both merge flags are read once when the class loads, so changing the property later has no
	 * effect in a running JVM.
	 */
	private static transient boolean useMerge = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.write.use.merge", false);
	private static transient boolean useMergeNoXML = TAFJSystem.getInstance().getProperty("temn.tafj.jdbc.write.use.merge.no.xml", false);
	/**
	 * A single direct buffer shared by all instances, sized to the dialect's varchar maximum plus
	 * 4 bytes. It is used only to measure the encoded byte length of long values.
	 */
	private static transient ByteBuffer bbuf = null;
	/**
	 * Global counters over all instances, raised by doInsertUpdate when an update guess fails and
	 * on each insert or update attempt.
	 */
	public static transient int WrongGuessesUpdate = 0;
	public static transient int WrongGuessesInsert = 0;
	public static int TotalUpdates = 0;
	public static int TotalInserts = 0;
	/**
	 * Lock that serializes the encoding into the shared bbuf, because its position is read right
	 * after encoding and then rewound.
	 */
	private static final String syncObject = "syncObject";

	/**
	 * SQL text of the last default read, reused by later reads. It is set to null whenever a
	 * custom select clause, comparer mode or redirection is involved, so the next read builds it
	 * again.
	 */
	private String sReadQuery = null;
	/**
	 * Statements are kept in fields only for the duration of one write; the write paths close them
	 * and set them to null before returning.
	 */
	private transient PreparedStatement mergeStmt = null;
	private transient PreparedStatement insertStmt = null;
	private transient PreparedStatement updateStmt = null;
	public static  int mergeStmtCount = 0;
	public static  int readStatementCount = 0;
	/**
	 * doInsertUpdate sets this after a wrong guess, so the next guess-mode write starts with the
	 * operation that last succeeded.
	 */
	private int lastOpOnFile = 2; // 1 = try insert first, 2 = try update first
	/**
	 * LOBs that cannot be freed at once (batch writes, three-column merges); freeClobs releases
	 * them and empties the list.
	 */
	private transient ArrayList<Object> clobs = null;

	public jSession getSession() {
		return _session;
	}

	public jTableDescriptor getTableDescItem() {
		return tableDescItem;
	}

	public void setTableDescItem(jTableDescriptor tableDescItem) {
		this.tableDescItem = tableDescItem;
	}

	/**
	 * Set lazily from the dialect by the first write to a JSON table and then shared by all
	 * instances; the JSON write paths rely on it being set by that point.
	 */
	private static IJsonProvider jsonProvider = null;
	/**
	 * When true, writeWithFlags bypasses the per-table batch queue and writes each record
	 * directly.
	 */
	private static Boolean dbImportWriteBatchMode = Boolean.parseBoolean(TAFJSystem.getInstance().getProperty(ConstantsKeyDatabase.KEY_PROP_BATCH_WRITE_ROWS_DBIMPORT,
			ConstantsKeyDatabase.DEFAULT_BATCH_WRITE_ROWS_DBIMPORT));

	/**
	 * Appends one "name : value" line per field for diagnostics; a failure to read the file
	 * pointer writes an error line instead of throwing.
	 */
	public void dumpVar(StringBuilder strBuff) {
		strBuff.append("_bIsSeqfile : " + _bIsSeqfile).append("\n");
		strBuff.append("_type : " + _type).append("\n");
		strBuff.append("_bIsRightJustified : " + _bIsRightJustified).append("\n");
		strBuff.append("_bIsDisk : " + _bIsDisk).append("\n");
		strBuff.append("jbaseFileName : " + jbaseFileName).append("\n");
		strBuff.append("jedi : " + jedi).append("\n");
		strBuff.append("pathName : " + (file != null ? file.getPath() : "null")).append("\n");
		strBuff.append("fileName : " + (file != null ? file.getName() : "null")).append("\n");
		strBuff.append("bNoBuff : " + bNoBuff).append("\n");

		try {
			strBuff.append("lSeek : " + (rafile != null ? Long.valueOf(rafile.getFilePointer()) : "null")).append("\n");
		} catch (IOException e) {
			strBuff.append("Error random File").append("\n");
		}
		strBuff.append("_nSmartPtr : " + _nSmartPtr).append("\n");

	}


	/**
	 * Get jTable from hashed pool or create new jTable..
	 */
	public static jTable getTable(jSession session, jTableDescriptor td) {
		// The pool is keyed by table name only. With a null session or null descriptor nothing is
		// cached, and every call returns a new instance.
		String name = (td != null ? td.getTableName() : null);
		jTable result = null;

		if (session != null && name != null) {
			result = session.getJTableCache().get(name);
		}

		if (result == null) {
			result = new jTable(session, td);
			if (session != null && name != null) {
				session.getJTableCache().put(name, result);
			}

		}
		return result;
	}

	/**
	 * The pool key is the dictionary name for dictionaries, otherwise the table name, and
	 * tableDescItem must not be null. A pooled entry only has its jedi replaced, so the type,
	 * justification and sequential flags passed here apply only when a new instance is created.
	 */
	public static jTable getTable(jSession session, boolean isDict, Object jedi, jTableDescriptor tableDescItem, TableType tableType, boolean rightJustified, boolean isSeqFile) {
		String name = null;
		if (isDict) {
			name = tableDescItem.getDictName();
		}
		else {
			name = tableDescItem.getTableName();
		}
		jTable result = null;
		if(session != null){
			result = session.getJTableCache().get(name);
		}
	
		if (result == null) {
			result = new jTable(session, jedi, tableDescItem, tableType, rightJustified, isSeqFile);
			if(session != null){
				session.getJTableCache().put(name, result);
			}
		}
		else {
			result.setJedi(jedi);
		}
	
		return result;
	}

	/**
	 * A descriptor that has a dictionary name but no table name marks the table as a dictionary.
	 * The type is taken from the descriptor, or stays TWO_COLUMN_XML when the descriptor is null.
	 */
	public jTable(jSession session, jTableDescriptor tdi) {
		_session = session;
		setTableDescItem(tdi);

		if (tdi != null && tdi.getDictName() != null && tdi.getTableName() == null) {
			isDict = true;
		}

		if (tdi != null)
			_type = tdi.getType();

	}


	/**
	 * No descriptor is set, so getTableName returns null and the database methods cannot be used
	 * with this instance.
	 */
	public jTable(jSession session, Object jedi, TableType type, boolean rightJustified, boolean isSeqFile) {
		this._session = session;
		this._bIsSeqfile = isSeqFile;
		this.jedi = jedi;
		this._type = type;
		this._bIsRightJustified = rightJustified;
	}

	/**
	 * Allocates the shared bbuf on first use, so tableDescItem and its dialect must not be null
	 * here.
	 */
	protected jTable(jSession session, Object jedi, jTableDescriptor tableDescItem, TableType type, boolean rightJustified, boolean isSeqFile) {
		this._session = session;
		this._bIsSeqfile = isSeqFile;
		this.jedi = jedi;
		this._type = type;
		this._bIsRightJustified = rightJustified;
		this.tableDescItem = tableDescItem;
		if (bbuf == null) {
			bbuf = ByteBuffer.allocateDirect((tableDescItem.dbspecific).getVarCharMaxLength() + 4);
		}
	}

	/**
	 * A missing parent directory is created, and rafile is opened read-only or read-write, only
	 * when an ioSeqFile is given. Without one, rafile stays null and the sequential operations
	 * return 1, although status is still set to 1.
	 */
	public jTable(jSession session, File f, boolean readOnly, jIOSeqFile ioSeqFile, boolean isSeqFile) throws FileNotFoundException {
		this._session = session;
		this._bIsSeqfile = isSeqFile;
		this.ptrIOSeqFile = ioSeqFile;
		this.file = f;

		if (ioSeqFile != null) {
			File parent = f.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();

				if (logger.isDebugEnabled()) {
					logger.debug("Creation Folder of File : '" + f.getAbsolutePath() + "'");
				}
			}
			if (readOnly) {
				this.rafile = new RandomAccessFile(f, "r");
			}
			else {
				this.rafile = new RandomAccessFile(f, "rw");
			}
		}
		this.status = 1;
	}

	/**
	 * Opens nothing: rafile stays null and status stays 0 until a file handle is set with
	 * setRandomAccessFile.
	 */
	public jTable(jSession session, File f, boolean isSeqFile) throws FileNotFoundException {
		this._session = session;
		this._bIsSeqfile = isSeqFile;
		this.file = f;
	}

	// Flag the file as disk file
	public boolean IsDiskFile() {
		return _bIsDisk;
	}

	/**
	 * Fixes the encoding from the runtime property at this moment, so a later setFileEncoding call
	 * overrides it.
	 */
	public void setIsDiskFile() {
		this._bIsDisk = true;
		this.fileEncoding = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.encoding", "UTF-8");
	}

	public boolean isSEQFile() {
		return this._bIsSeqfile;
	}

	public TableType getType() {
		return _type;
	}

	public boolean IsRightJustified() {
		return _bIsRightJustified;
	}

	public Object getJedi() {
		return jedi;
	}

	public void setJedi(Object jedi){
		this.jedi = jedi;
	}

	public void incPtr() {
		this._nSmartPtr += 1;
	}

	/**
	 * Always reports that nothing was released.
	 */
	public boolean release() {
		return false;
	}

	/*
	 * Set jbase file and mark if a hold exists...
	 */

	public void setJbaseFileName(String jbasefilename) {
		// A name ending in "&HOLD&" turns bHold on; a later name without the suffix does not turn
		// it off.
		if (jbasefilename != null && jbasefilename.endsWith("&HOLD&")) {
			bHold = true;
		}
		this.jbaseFileName = jbasefilename;
	}

	public String getJbaseFileName() {
		return this.jbaseFileName;
	}

	public RandomAccessFile getRandomAccessFile() {
		return this.rafile;
	}

	public void setRandomAccessFile(RandomAccessFile rafile) {
		this.rafile = rafile;
	}

	public File getFile() {
		return this.file;
	}

	/**
	 * Deletion is delegated to the sequential-file object; without one, nothing happens and status
	 * keeps its value.
	 */
	public void kill() throws IOException {
		if (this.ptrIOSeqFile != null) {
			this.ptrIOSeqFile.kill(this);
			status = 0;
		}

	}

	public void setNoBuff() {
		this.bNoBuff = true;
	}

	/**
	 * flag 0 is relative to the start, 1 to the current pointer and 2 to the end. For example, on
	 * a 100-byte file seek(-10, 2) moves to 90. An unknown flag returns 0 without moving. Without
	 * a file, or on an I/O error, the result is 1.
	 */
	public int seek(int offset, int flag) {

		int iRC = 1;
		if (rafile != null) {
			iRC = 0;
			switch (flag) {
				case 0 :
					// from the start of the file
					try {
						rafile.seek(offset);
					}
					catch (IOException e) {
						iRC = 1;
					}
					break;
				case 1 :
					// from the current position
					try {
						long cur = rafile.getFilePointer();
						cur += offset;
						rafile.seek(cur);
					}
					catch (IOException e) {
						iRC = 1;
					}

					break;
				case 2 :
					// from the end of the file
					try {
						long eof = rafile.length();
						eof += offset;
						rafile.seek(eof);
					}
					catch (IOException e) {
						iRC = 1;
					}
					break;

				default :
					break;
			}
		}
		// status becomes 4 even when no file is open or the seek failed.
		this.status = 4;
		return iRC;
	}

	/**
	 * Returns 0 on success and 1 when no file is open or an I/O error occurs. With seekToEnd the
	 * data is appended; otherwise it overwrites bytes at the current pointer.
	 */
	public int writeseq(String data, boolean seekToEnd, boolean addNewLine) {

		int iRC = 1;
		if (rafile != null) {
			iRC = 0;
			try {
				if (seekToEnd) {
					long eof = rafile.length();
					rafile.seek(eof);
				}
				if (data != null) {
					byte[] bData = null;

					// UTF-8 goes through Util.toEncodePick; every other encoding uses
					// String.getBytes with the charset name.
					if (getFileEncoding().equals("UTF-8")) {
						bData = Util.toEncodePick(data, getFileEncoding());
					}
					else {
						bData = data.getBytes(getFileEncoding());
					}
					rafile.write(bData);
				}
				// nothing written on an empty file: truncate it
				if (data == null && rafile.getFilePointer() == 0) {
					rafile.setLength(0L);
				}
				// The newline is encoded in the file encoding, for example one byte in ISO-8859-1
				// or two in UTF-16LE. It is written even when data is null.
				if (addNewLine && !_NoDelimiter) {
					rafile.write(EOL.getBytes(getFileEncoding()));
				}
			}
			catch (IOException e) {
				iRC = 1;
			}
		}
		this.status = 3;
		return iRC;
	}

	/**
	 * Reads at most size bytes from the current pointer. When fewer remain, the tail of the array
	 * keeps its zero bytes, and those are converted with the rest.
	 */
	public int readblk(jVar data, int size) {
		// Ignore line delimiters....
		int iRC = 1;
		if (rafile != null) {
			iRC = 0;
			try {

				// A negative size throws NegativeArraySizeException, which the IOException handler
				// does not catch.
				byte[] b = new byte[size];
				rafile.read(b);
				data.set(new CharArray(Util.toCharArrayPick(b, null)));
				this.status = 2;
			}
			catch (IOException e) {
				iRC = 1;
			}
		}
		return iRC;
	}

	/*
	 * OSBREAD reads until end of file or offset+length
	 */

	public int osbread(jVar data, int offset, int length) {
		// Returns 3 on an I/O error, unlike the other file methods, so a caller can tell a failed
		// read from a missing file (1).
		int iRC = 1;
		if (rafile != null) {

			iRC = 0;
			try {
				// A zero length, or a range past the end, is clamped to the bytes from offset up
				// to the end of the file.
				if (length + offset > rafile.length() || length == 0) {
					length = (int) Math.max(0, rafile.length() - offset);
				}
				// For example, on a 100-byte file with offset 90 and length 20, 110 > 100 so
				// length becomes 10. An offset of 120 gives length 0 and an empty result.
				byte[] b = new byte[length];
				rafile.seek(offset);
				rafile.read(b);
				data.set(new CharArray(Util.toCharArrayPick(b, null)));
				this.status = 2;
			}
			catch (IOException e) {
				iRC = 3;
			}
		}
		return iRC;
	} 

	/**
	 * Reads one line from the current pointer. The BufferedReader reads ahead and moves the
	 * channel past the line, so the pointer is set again afterwards from a computed byte length.
	 * At end of file, data becomes an empty string, the pointer is restored and 1 is returned.
	 */
	public int readseq(jVar data) {
		int iRC = 1;

		if (rafile != null) {
			iRC = 0;
			// Measured before reading so the pointer can skip a one-byte LF or a two-byte CR LF
			// after the line.
			int eolLength = checkEOLLength();
			try {
				String encode = null;
				String line = "";
				// Start of the line; every reposition below is relative to it.
				long offset = rafile.getFilePointer();
				
				// For UTF-8 the line is read as ISO-8859-1 to keep the raw bytes, which are then decoded
				if (getFileEncoding().equals("UTF-8")) {
					InputStream is = Channels.newInputStream(rafile.getChannel());
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
					encode = reader.readLine();
					if (encode != null) {
						byte bArray[] = new byte[encode.length() * 2];
						byte[] bytes = encode.getBytes("ISO-8859-1");
						// ISO-8859-1 maps each byte to one char, so encode.length() is the raw
						// byte count. UTF-8 EOL is 1 byte, so the copy takes exactly the line's
						// bytes: a 5-byte line copies 5 bytes.
						bArray = new byte[encode.length() + 1 - EOL.getBytes(getFileEncoding()).length];
						System.arraycopy(bytes, 0, bArray, 0, encode.length() + 1 - EOL.getBytes(getFileEncoding()).length);  
						line = Util.toDecodePick(bArray, getFileEncoding());
						// For example, a 5-byte line ending in CR LF read from offset 0 moves the
						// pointer to 0 + 5 + 2 = 7.
						rafile.seek(offset + bArray.length + eolLength);
					}
					else {
						rafile.seek(offset);
						iRC = 1;
					}

				}
				else {
					// The line is decoded directly in the file encoding, so its byte length is
					// estimated from its char count times encodeLength.
					InputStream is = Channels.newInputStream(rafile.getChannel());
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, getFileEncoding()));
					line = reader.readLine();
					int offsetDataOracle = 0;
					int encodeLength = 2;
					// EOL bytes times eolLength. Java's UTF-16 encoder prefixes a 2-byte
					// byte-order mark, which is why 2 bytes are taken off here and a fixed 2 added
					// as offsetDataOracle below.
					int lineLength = EOL.getBytes(getFileEncoding()).length * eolLength; 
					
					if (getFileEncoding().equals("UTF-16")) {
						lineLength -= 2;
						offsetDataOracle = 2;
					}

					if (getFileEncoding().startsWith("UTF-32")) {
						encodeLength = 4;
					}
					// Single-byte charsets use 1 byte per char. Example: a 10-char ISO-8859-1 line
					// ending in LF, read from offset 0, moves the pointer to 0 + 0 + 10*1 + 1 =
					// 11. A 3-char UTF-16BE line ending in LF uses the default 2, giving 3*2 + 2 =
					// 8.
					if(getFileEncoding().equals("ISO-8859-1") || getFileEncoding().equals("windows-1256") || Charset.forName(getFileEncoding()).newEncoder().maxBytesPerChar() == 1.0f){
						encodeLength = 1;
					}
					// At end of file the pointer goes back to the line start, so repeated calls
					// keep returning 1.
					if (line != null) {
						rafile.seek(offset + offsetDataOracle + (line.length() * encodeLength + lineLength));
					}
					else {
						rafile.seek(offset);
						line = "";
						iRC = 1;
					}
	
					String test = "";
					// For the UTF-16 and UTF-32 variants, the first character is dropped when it
					// encodes to that encoding's byte-order mark, so a file header is not returned
					// as data. The pointer advance above was already computed from the length
					// before the mark was dropped.
					if (!line.equals("")) {
						if (getFileEncoding().equals("UTF-8")) {
							test = line.substring(0, 1);
						}
						else if (getFileEncoding().equals("UTF-16BE")) {
							test = line.substring(0, 1);
							if (!test.equals("")) {
								byte[] by = test.getBytes(getFileEncoding());
								if (by[0] == -2 && by[1] == -1) {
									line = line.substring(1, line.length());
								}
							}
						}
						else if (getFileEncoding().equals("UTF-16LE")) {
							test = line.substring(0, 1);
							if (!test.equals("")) {
								byte[] by = test.getBytes(getFileEncoding());
								if (by[0] == -1 && by[1] == -2) {
									line = line.substring(1, line.length());
								}
							}
						}
						else if (getFileEncoding().equals("UTF-32BE")) {
							test = line.substring(0, 1);
							if (!test.equals("")) {
								byte[] by = test.getBytes(getFileEncoding());
								if (by[0] == 0 && by[1] == 0 && by[2] == -2 && by[3] == -1) {
									line = line.substring(1, line.length());
								}
							}
						}
						else if (getFileEncoding().equals("UTF-32LE")) {
							test = line.substring(0, 1);
							if (!test.equals("")) {
								byte[] by = test.getBytes(getFileEncoding());
								if (by[0] == -1 && by[1] == -2 && by[2] == 0 && by[3] == 0) {
									line = line.substring(1, line.length());
								}
							}
							
						}

					}
				}				
				data.set(line);
				this.status = 2;
			}
			catch (IOException e) {
				iRC = 1;
			}

		}
		return iRC;
	}

	/**
	 * Scans ahead from the current pointer to the first LF and then restores the pointer. The
	 * result is 1 for a bare LF and 2 for CR followed by LF, and also 1 when neither is found or
	 * on error. For example, "ab\r\n" gives 2 and "ab\n" gives 1.
	 */
	private int checkEOLLength() {
		int eolLength = -1;
		try {
			long offset = rafile.getFilePointer();
			int status = -1;
			// Without any newline this reads to the end of the file, one byte per call.
			while ((status = rafile.read()) != -1) {
				if (status == 0xa) {
					eolLength = 1;
					break;
				}
				else if (status == 0xd) {

					// Zero bytes after CR are skipped, so wide encodings such as UTF-16LE
					// ("\r\0\n\0") are still recognised as CR LF.
					while ((status = rafile.read()) == 0) {
					}

					if (status == 0xa) {
						eolLength = 2;
						break;
					}
				}
			}
			// The pointer must be restored because readseq computes its offsets from the position
			// before this scan.
			rafile.seek(offset);
		}
		catch (IOException e) {
			logger.error("ERROR", e);
		}
		if (eolLength == -1) {
			eolLength = 1;
		}
		return eolLength;
	}


	public int getStatus() {
		return status;
	}

	/**
	 * Close errors are ignored; each field is set to null so the next write prepares a new
	 * statement.
	 */
	public void closeStatments() {
		if (mergeStmt != null) {
			try {
				mergeStmt.close();
			}
			catch (SQLException e) {
			}
			mergeStmt = null;
		}
		if (insertStmt != null) {
			try {
				insertStmt.close();
			}
			catch (SQLException e) {
			}
			insertStmt = null;
		}
		if (updateStmt != null) {
			try {
				updateStmt.close();
			}
			catch (SQLException e) {
			}
			updateStmt = null;
		}
	}


	/**
	 * Sequential files are closed and status reset to 0, but rafile keeps the closed handle.
	 * Database tables only lower the reference counter.
	 */
	public void close() {

		if (this._bIsSeqfile) {

			if (_nSmartPtr > 0) {
				_nSmartPtr--;
			}

			try {
				if (rafile != null) {
					rafile.close();
				}
			}
			catch (IOException e) {

				e.printStackTrace();
			}
			status = 0;
		}
		else {
			if (jedi == null) {
				return;
			}

			if (_nSmartPtr > 0) {
				_nSmartPtr--;
			}
		}
	}

	/**
	 * Two instances with the same jbase file name and dictionary flag get the same hash, e.g.
	 * "F.X" as a dictionary hashes "F.X]D". A null name hashes as "null". The value is cached, so
	 * renaming or changing the flag later does not change it.
	 */
	public int hashCode() {
		if (_hash == 0) {
			_hash = (getJbaseFileName() + (isDict() ? (isDict() ? "]D" : "") : "")).hashCode();
		}
		return _hash;
	}

	/**
	 * Equality rests only on equal hash codes, so tables with the same name and dictionary flag
	 * are equal regardless of type or session.
	 */
	public boolean equals(Object obj) {

		if (obj instanceof jTable) {
			if (((jTable) obj).hashCode() == this.hashCode()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * lockMode is passed through to readWithFlags; a value of 2 together with a select clause runs
	 * that clause as a complete lock query.
	 */
	public CharArray read(String recKey, String sqlSelect, int lockMode) throws SQLException {

		// A custom select must not reuse the cached default query text, so the cache is dropped
		// first.
		if (sqlSelect != null) {
			sReadQuery = null;
		}

		try {
			CharArray result = readWithFlags(this.tableDescItem, recKey, lockMode, false, sqlSelect);

			if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inTopSubroutine()) {
				_session.getUnitTestRecorder().read(jbaseFileName, recKey, new String(result.getInternal()));
			}

			return result;
		}
		catch (SQLException e) {
			// The cached query is dropped on failure so the next read prepares a fresh text rather
			// than reusing the one that failed.
			sReadQuery = null;
			throw e;
		}


	}

	/**
	 * Same as the three-argument read with lockMode 1, so a select clause is always extended with
	 * a RECID condition. Exceptions are not intercepted here.
	 */
	public CharArray read(String recKey, String selClause) throws SQLException {

		if (selClause != null) {
			sReadQuery = null;
		}

		// The unit-test recorder below records only calls made from its top subroutine.
		CharArray result = readWithFlags(this.tableDescItem, recKey, 1, false, selClause);

		if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inTopSubroutine()) {

			_session.getUnitTestRecorder().read(jbaseFileName, recKey, new String(result.getInternal()));
		}

		return result;
	}


	/**
	 * Returns null when no row exists and the read-only fallback finds nothing. The session cache,
	 * the connection choice, the query text cache and the redirection fallback are applied in that
	 * order.
	 */
	protected CharArray readWithFlags(jTableDescriptor tableDescItem, String recKey, int lockMode, boolean databaseDownRetryMode, String selClause)
			throws SQLException {

		// The cache is consulted only for tables without a read-only association. Errors are
		// logged and treated as a miss, and a hit returns at once with cache statistics updated
		// unless avoidJMX is set.
		if (_session != null && tableDescItem.getAssociation() == null) {
			char[] chars = null;

			long startTime = System.nanoTime();
			try {
				chars = _session.getDbCache().read(this, recKey);
			}
			catch (Exception e) {
				logger.error("Exception reading cache on table: {} record {}", tableDescItem.getRecId(), recKey, e);
			}
			long elaspedTime = System.nanoTime() - startTime;
			if (chars != null) {
				if (!_session.avoidJMX) {
					_session.getStatisticsDatabase().incCacheReadTimeAverage(elaspedTime / 1000);
					_session.getStatisticsDatabase().incCacheRead();
				}
				return new CharArray(chars);
			}
		}


		StringBuffer readQuery = null;
		jTableMetaData metadata = tableDescItem.getMetadata();
		JDBCSpecific dbspecific = tableDescItem.dbspecific;

		// Read-only tables with a schema, other than dictionaries, read through that schema's
		// connection; a failure to get it is wrapped in SQLException.
		T24JDBCConnection conn = _session.getDB().getConductor().getDta().doConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String currentSchema = tableDescItem.getDBSchema();
		CharArray carry = null;
		char[] primeResults = null;

		try {
			if (currentSchema != null && tableDescItem.isReadOnly() && !isDict) {
				conn = _session.getDB().getConductor().getDta().doConnection(currentSchema);
			}
		}
		catch (Exception e) {
			dblogger.error("Error while getting RO connection: ", e);
			throw new SQLException(e);
		}

		// Comparer mode switches both the connection and the dialect, so the cached query (built
		// for the other dialect) is dropped here and again in the finally block.
		if (_session.isComparer()) {
			sReadQuery = null;
			conn = _session.getDB().getComparer().getDta().getConnection();
			dbspecific = _session.getDB().getComparer().getDta().getDBSpecific();
		}

		// Stores without SQL return the record through the dialect, skipping statement preparation
		// and the redirection fallback.
		if (conn.isNonSQLDB()) {
			primeResults = dbspecific.readRecordFromDBNonSQL(conn, tableDescItem, recKey, isDict);
		}
		else {

			int queryTimeOut = 0;
			boolean isNowaitEnabled = false;
			boolean isReadTableQuery = false;

			// start of read prepare SQL statement 
		
			if (sReadQuery == null) {

				// Four query forms. A select clause with lockMode 2 is used verbatim as a lock
				// query. A multi-column table (not a dictionary) uses its metadata's default
				// select. No clause uses the dialect read clause plus "WHERE RECID = ?". Any other
				// clause gets "WHERE RECID = ?" appended.
				if (selClause != null && lockMode == 2) {
	

					isReadTableQuery = true;

					readQuery = new StringBuffer().append(selClause);

					// On H2 and DB2 the lock-wait suffix cannot stay in the SQL text, so it is cut
					// off and applied as a statement timeout below.
					if (_session.getDB().getConductor().getDta().isH2() || _session.getDB().getConductor().getDta().isDB2()) {

						if (selClause.endsWith(DatabaseLockManager.SET_TIMEOUT) || selClause.endsWith(DatabaseLockManager.NO_WAIT)) {

							// The text is cut at the SET_TIMEOUT marker; a NO_WAIT ending
							// additionally selects a one-second wait.
							readQuery = new StringBuffer().append(selClause.substring(0, selClause.indexOf(DatabaseLockManager.SET_TIMEOUT)));
							queryTimeOut = 1;
							if (selClause.endsWith(DatabaseLockManager.NO_WAIT)) {
								isNowaitEnabled = true;
							}

						}

					}

				}
				else if ( metadata != null && !isDict){  
				
					readQuery = new StringBuffer(metadata.getDefaultSelectStatement(true, true, false));
				}
				else if (selClause == null) {
	
					readQuery = new StringBuffer().append(dbspecific.getReadClause(this));
					readQuery.append(" WHERE RECID = ? ");
				}
				else {
				
					readQuery = new StringBuffer().append(selClause).append(" WHERE RECID = ? ");
				}

				// The dialect's special read attribute is added to every built query except lock
				// queries, which already carry their own locking clause.
				if (!isReadTableQuery) {

					readQuery.append(dbspecific.getSpecialReadAttribut(this));
				}

				// Cached for reuse by the next read unless the finally block below clears it.
				sReadQuery = readQuery.toString();

			}

			try {
				stmt = conn.prepareStatement(sReadQuery, getType());
				readStatementCount++;
				// H2 uses the JDBC query timeout (1 second for NO_WAIT, otherwise the H2
				// constant). Other dialects run the dialect's lock-timeout statement on a separate
				// Statement, and a failure there is only logged.
				if (queryTimeOut != 0) {
					if (dbspecific instanceof H2Specific) {
						if (isNowaitEnabled) {
							stmt.setQueryTimeout(1);
						}
						else {
							stmt.setQueryTimeout(DatabaseLockManager.QUERY_TIMEOUT_H2);
						}
					}
					else {
						Optional<String> queryTimeOutQuery = Optional.empty();
						Statement h2stmt = conn.createStatement();
						try {
							if (isNowaitEnabled) {
								queryTimeOutQuery = dbspecific.getLockTimeOutStmt(1);
							}
							else {
								queryTimeOutQuery = dbspecific.getLockTimeOutStmt(DatabaseLockManager.QUERY_TIMEOUT_DB2);
							}
							if (queryTimeOutQuery.isPresent()) {
								h2stmt.executeUpdate(queryTimeOutQuery.get());
							}
						}
						catch (SQLException e) {
							dblogger.error("Failed updating LOCK_TIMEOUT value for DB2 database ", e);
						}
						finally {
							if (h2stmt != null) {
								h2stmt.close();
							}
						}

					}
				}
			}
			catch (SQLException e) {
				dblogger.error("Failed in jTableDescriptor::readWithFlags readQuery: {}  sReadQuery: {}  SQLError: {} ", readQuery, sReadQuery, e);
				// Only H2's table-does-not-exist error is retried, once, after a 500 ms pause. A
				// second failure rethrows the original exception, and every other error closes the
				// statement and rethrows.
				if (dbspecific instanceof H2Specific && e.getErrorCode() == dbspecific.getErrorCodeTableDoesntExist()) {
					if (conn != null) {
						dblogger.error("is Connection closed : {},  connection metadata: {}", conn.isClosed(), conn.getMetaData());
					}
					dblogger.error("Retrying one more time....in a 500 millis...");
					try {
						try {
							Thread.sleep(500);
						}
						catch (InterruptedException e1) {
						}

						if (stmt != null) {
							stmt.close();
							stmt = null;
						}

						stmt = conn.prepareStatement(sReadQuery, getType());
						dblogger.error("Retry reading table successful !...crazy H2 DB");
					}
					catch (SQLException e1) {
						dblogger.error("Retry Failed in jTableDescriptor::readWithFlags readQuery: {}  sReadQuery: {}  SQLError: {}", readQuery, sReadQuery, e);
						if (stmt != null) {
							stmt.close();
							stmt = null;
						}
						throw e;
					}
				}
				else {
					if (stmt != null) {
						stmt.close();
						stmt = null;
					}
					throw e;

				}
			}
			// Every query form ends in a single placeholder, which takes the record key.
			stmt.setString(1, recKey);

			try {
				long startTime = System.nanoTime();
				rs = stmt.executeQuery();                                                    // Execute the query
				long elaspedTime = System.nanoTime() - startTime;
				_session.getStatisticsDatabase().incReadTimeAverage(elaspedTime / 1000);
				// Only the first row is used. The session's lock table is read through
				// readRecordForHashTable, every other table through the dialect's read.
				if (rs != null && rs.next()) { 
					try {

						if (getJbaseFileName() != null && getJbaseFileName().equals(_session.getDBLockingTableName())) {

							primeResults = dbspecific.readRecordForHashTable(rs, this);
						}
						else {
							primeResults = dbspecific.read(rs, this);
						}
					}
					catch (SQLException e) {
						// A row whose columns cannot be read yields an empty record rather than an
						// exception; an empty record is never written to the cache.
						dblogger.error("Failed to read record '{}' from '{}' . Returning null.", recKey, getTableName(), e);
						primeResults = new char[0];
					}
				}
				else {
					// With no row, a table that has a read-only association and a session that has
					// redirection enabled re-reads from the associated table. A
					// FileNotFoundException from the lookup leaves roTableDescItem null, so no
					// redirection happens.
					String roDbName = tableDescItem.getAssociation();
					if (roDbName != null && _session.isReadOnlyRedirection()) {

						jTableDescriptor save = null;

						try {
							if (roTableDescItem == null) {
								roTableDescItem = _session.getDB().getVoc().getVocItem(tableDescItem.dbspecific, roDbName, conn);
							}
						}
						catch (FileNotFoundException e) {

						}

						if (roTableDescItem != null) {
							// save out current table desc item and reset readquery

							try {
								// The descriptor is swapped for the recursive read and the cached
								// query dropped before and after, so the read-only table's query
								// is never reused for this table.
								save = this.tableDescItem;
								this.tableDescItem = roTableDescItem;
								sReadQuery = null;

								carry = readWithFlags(roTableDescItem, recKey, lockMode, databaseDownRetryMode, null);

								if (dbROlogger.isDebugEnabled() && carry != null) {
									dbROlogger.debug("Found rec on RO DB for {}/{}", roTableDescItem.getRecId(), recKey.toString());
								}
								else {
									if (dbROlogger.isDebugEnabled()) {
										dbROlogger.debug("No Record found on RO DB for {}/{}", roTableDescItem.getRecId(), recKey.toString());
									}
								}

								this.tableDescItem = save;
								sReadQuery = null;


							}
							catch (SQLException e) {
								this.tableDescItem = save;

								dblogger.error("Error while executing RO statement : {} {}", selClause, e.getMessage(), e);
								throw e;
							}
						}
					}
				}
			}
			catch (SQLException e) {
				// Lock-wait and update-conflict errors are rethrown without an error log entry;
				// all other errors are logged with the query first.
				if (!dbspecific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_LOCKING_NOWAIT)
						&& !dbspecific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
					dblogger.error("Error while executing statement : {} ConsistentMode : {}'", readQuery, _session.getIsConsistentConnection(), e);
				}
				throw e;
			}
			finally {
				// Statements are closed on every path; the cached query survives only for plain
				// default reads.
				if (rs != null) {
					rs.close();
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
				if (selClause != null) {
					sReadQuery = null;
				}
				if (_session.isComparer()) {
					sReadQuery = null;
				}
			}

		} // end of read prepare SQL statement 

	
		// XML records are parsed with jParser, and a non-empty result is written to the session
		// cache. A record found through redirection is returned as is, skipping this step.
		if (getType() == TableType.TWO_COLUMN_XML && carry == null && primeResults != null) {

			try {
				CharArray ca = new CharArray(primeResults);
				carry = jParser.parse(ca.getInternal(), ca.getOffset(), ca.length());
				try {
					if (carry.length() > 0) { 
						_session.getDbCache().write(this, recKey, carry);
					}
				}
				catch (Exception e) {
					logger.error("Exception in updating cache on table: {} record {}", tableDescItem.getRecId(), recKey, e);
				}

			}
			catch (Exception x) {
					throw x;
			}

		}
		else if (carry == null && primeResults != null) {



			// Other types return the raw column characters, also cached only when non-empty.
			carry = new CharArray(primeResults);


			try {
				if (carry.length() > 0) {
					_session.getDbCache().write(this, recKey, carry);
				}
			}
			catch (Exception e) {
				logger.error("Exception in updating cache on table: {} record {}", tableDescItem.getRecId(), recKey, e);
			}

		}

		// Null means no row was found in this table or its read-only association.
		return carry;
	}


	/**
	 * Removes the keys from the cache, captures delete events, then deletes all keys with one SQL
	 * statement. An update conflict is reported through system variable 5555 and returns 0 instead
	 * of throwing.
	 */
	public int delete(String tableName, String[] recKeys) throws SQLException {
		int rc = 0;
		StringBuffer errRecKeys = new StringBuffer();
		PreparedStatement stmt = null;
		JDBCSpecific dbspecific = tableDescItem.dbspecific;

		try {
			// Cache eviction happens before the database delete, so a failing delete still leaves
			// the keys out of the cache.
			if (_session != null && _session.getDbCache().isCaching()) { 
				int iCache = 0;
				String recKey;
				for (int i = 0; i < recKeys.length; i++) {
					recKey = recKeys[i];
					_session.getDbCache().delete(this, recKey);
					iCache++;
					if (!isDict && this.tableDescItem.dfIsDeleteEventEnabled() && _session.getCommitCapture().dfIsCacheEnabled()) {
						_session.getCommitCapture().dfCacheDelete(this, recKey);
					}
				}
				if (logger.isInfoEnabled()) {
					logger.info("{} records deleted from cache.", iCache);
				}
			}


			T24JDBCConnection conn = _session.getDB().getConductor().getDta().doConnection();

			// With caching on, delete events were already captured in the loop above, so each key
			// is captured a second time here.
			if (!isDict && this.tableDescItem.dfIsDeleteEventEnabled() && _session.getCommitCapture().dfIsCacheEnabled()) {
				for (int i = 0; i < recKeys.length; i++) {
					_session.getCommitCapture().dfCacheDelete(this, recKeys[i]);
				}
			}
			if (conn.isNonSQLDB()) {
				dblogger.debug("Delete records from table = {}, recids = {}", tableName , recKeys);
				dbspecific.deleteRecords(conn, tableName , recKeys);
			}
			else {
				// The dialect builds one statement with one placeholder per key. For keys {"A",
				// "B"}, parameters 1 and 2 get "A" and "B", in array order.
				String tempDelStmt = dbspecific.getDeleteStmt(tableName, recKeys);
				if (dblogger.isDebugEnabled()) {
					dblogger.debug("Preparing Statement: {}", tempDelStmt);
				}
				stmt = conn.prepareStatement(tempDelStmt, getType());																	
				if (dblogger.isDebugEnabled()) {
					dblogger.debug(tempDelStmt);
					statementLogger.debug(tempDelStmt);
				}
				int i = 1;
				for (String recKey : recKeys) {
					errRecKeys.append(recKey).append(" ");
					stmt.setString(i++, recKey);
				}
				rc = stmt.executeUpdate();

				// Outside a transaction, the event cache is flushed before the commit and the
				// events are queued only after it, so events are queued for committed deletes
				// only.
				if (!conn.isTransactionStarted()) {
					traceOutsideTransaction(conn, "DELETE", tableName, recKeys);
					jVar eventCache = null;
					if (_session != null && !isDict && this.tableDescItem.dfIsEventEnabled() && _session.getCommitCapture().dfIsCacheEnabled()) {
						eventCache = _session.getCommitCapture().dfFlushCache();
					}
					conn.commit();
					_session.getCommitCapture().dfWriteEventsToQueue(eventCache);
					_session.getCommitCapture().dfClearCache(true);
				}
				stmt.close();
			}
		}
		catch (SQLException e) {
			// Conflict text is appended to the current value of system variable 5555, followed by
			// the file name.
			if (dbspecific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
				jVar retval = _session.getSystemVar(5555);
				retval.append(e.getMessage()).append(" Delete failure on File= ").append(tableName);
				_session.setSystemVar(5555, retval);
			}
			else {
				dblogger.error("DELETE FAILED WITH FILE/REC(S) {}/{} ConsistentMode : {}", tableName, errRecKeys, _session.getIsConsistentConnection());
				throw e;
			}
		}
		finally {

			if (stmt != null) {
				stmt.close();
			}
			// Transaction recording logs at error level so the entry appears regardless of the
			// debug setting.
			if (_session.isTransactionRecording()) {
				String keyss = new String();
				for (String key : recKeys) {
					keyss += key + ";";
				}
				dblogger.error("TNXREC: transaction id: {} {} DELETE RECS: {}", _session.getCurrentTransactionId(), jbaseFileName, keyss);
			}
		}
		return rc;
	}



	/**
	 * Logs only for connections that are not container-managed, at warn level but only when the
	 * write logger has debug on. It names only the first key and uses the call stack flattened
	 * onto one line.
	 */
	private void traceOutsideTransaction(T24JDBCConnection conn, String operation, String tableName, String[] recKeys) {
		if (!conn.isContainerManagedConnection() && writeLogger.isDebugEnabled()) {
			writeLogger.warn("{} outside transaction for '{}'  rec '{}' at {} ", operation, tableName, recKeys[0], _session.getBasicCallStack().toString().replace("\n", " "));
		}
	}

	/**
	 * Under the unit-test runner the write is faked and nothing reaches the database; 0 is
	 * returned.
	 */
	public int write(jVar data, String recKey, int writeMode, boolean ignoreBinLog) throws SQLException, jTableParseException {

		if (_session.getUnitTestRunner() != null) {
			if (_session.getUnitTestRunner() != null) {
				_session.getUnitTestRunner().fakeWrite(jbaseFileName, recKey, data.toString());
			}

			return 0;
		}
		// The recorder is updated only after a successful write, because an exception skips it.
		int rc = writeWithFlags(data, recKey, writeMode, 10, ignoreBinLog);
		if (_session.getUnitTestRecorder() != null && _session.getUnitTestRecorder().inTopSubroutine()) {
			_session.getUnitTestRecorder().write(jbaseFileName, recKey, data.toString());
		}



		return rc;
	}

	/**
	 * writeMode 0 lets doInsertUpdate guess between insert and update, 1 forces insert and any
	 * other value forces update. The order is: read-only check, event capture, batch queue, cache
	 * eviction, SQL or cache write, then commit when no transaction is open.
	 */
	protected int writeWithFlags(jVar data, String recKey, int writeMode, int numOfRetries, boolean ignoreBinLog) throws SQLException, jTableParseException {

		int rc = 0;
		boolean isReadOnly = this.tableDescItem.isReadOnly();

		T24JDBCConnection conn = _session.getDB().getConductor().getDta().doConnection();

		// Captured before writing; when false, this method commits and publishes events itself at
		// the end.
		boolean convertToUpdt = conn.isTransactionStarted();

		// With ignoreBinLog under the database lock manager, the write is forced to insert only,
		// so an existing key fails rather than turning into an update.
		if (ignoreBinLog && _session.getDB().getConductor().getDta().isDatabaseLockManager()) {
			writeMode = 1; // insert
		}

		// Check to established we are not writing to read-only table
		if (!this.tableDescItem.getRecId().endsWith("$DIM") && !this.tableDescItem.getRecId().endsWith("$RR") && (_session.isReadOnlyRedirection() || isDict)
				&& isReadOnly) {
			// Tables whose id ends in $DIM or $RR are exempt from the check. Other read-only
			// tables reject writes only under read-only redirection or when the table is a
			// dictionary.
			throw new DatabaseRuntimeException(BasicErrors.STOPSTATEMENT, "Write attempted on read-only file: " + getTableName());
		}

		if (_session != null) {
			if (!isReadOnly) {
				// The update event is captured from the data before the write, for tables that are
				// not read-only.
				if (!isDict && this.tableDescItem.dfIsEventEnabled() && _session.getCommitCapture().dfIsCacheEnabled()) {
					_session.getCommitCapture().dfCacheUpdate(this, recKey, data.toCharArray().getInternal());
				}
				int doWriteCache = 0;



				// In batch mode the record is only queued. The batch is flushed when
				// batchWriteCache returns 0. The method returns before the cache eviction, the SQL
				// write and the commit logic below, unless the table is not batch written
				// (BATCH_WRITE_NA), which is written below as any other.
				if (this.tableDescItem.getBatchWrite() != null && !dbImportWriteBatchMode) { 
					doWriteCache = _session.getDbWriteBatch().batchWriteCache(this, recKey, data);
					if (doWriteCache == DbWriteBatch.BATCH_WRITE_FULL) {
						rc = _session.getDbWriteBatch().batchWrite(conn, this);
						// A failed flush turns into an SQLException naming the table.
						if (rc == DbWriteBatch.BATCH_WRITE_FAILURE) {
							throw new SQLException("Batch write failed on table: " + getTableName());
						}
					}
					if (doWriteCache != DbWriteBatch.BATCH_WRITE_NA) {
						return rc;
					}
				}


				// Evicts the read-through entry so the next read cannot return the record as it
				// was before this write.
				if (_session.getDbCache().isCaching()) {
					_session.getDbCache().removeKeyforReadThroughCache(this, recKey);
				}


			}
		}

		if(_session.isTransactionRecording()){
			dblogger.error("TNXREC: transaction id: {} {} WRITE: {}",_session.getCurrentTransactionId(),jbaseFileName,  recKey);
		}
		JDBCSpecific dbspecific = tableDescItem.dbspecific;

		// Read-only tables other than dictionaries write through their schema's connection.
		if (isReadOnly && !isDict) {
			String currentSchema = tableDescItem.getDBSchema();
			conn = _session.getDB().getConductor().getDta().getConnection(currentSchema);
		}

		String tableName = getTableName();

		TableType itemType = getType();

		// if JSON type then use the jsonProvider helper class.
		if (itemType == TableType.TWO_COLUMN_JSON && jsonProvider == null) {
			jsonProvider = dbspecific.getJsonProvider();
		}


		// Perform write at the Cache Layer IFF caching is enabled and the cache manager allows writes
		boolean isCacheWriteSupported = _session.getDbCache().isCaching() && _session.getDbCache().isWriteableCache(this);
		boolean bPerformSqlUpdates = true;

		if (isCacheWriteSupported) {
			boolean rcCache = _session.getDbCache().write(this, recKey, data.getCharArrayRefX());

			rc = rcCache ? 1 : 0;

			// With the cache set to carry data events, the SQL write and the commit are skipped
			// and rc is 1 if the cache accepted the write, 0 otherwise. Events are still flushed
			// below.
			bPerformSqlUpdates = !_session.getDbCache().USE_DES_FOR_F_DATA_EVENTS;

		}

		if (bPerformSqlUpdates) {

			// Routing: stores without SQL upsert JSON and VARCHAR tables. BLOB and CLOB tables use
			// MERGE when useMergeNoXML is set, and all other types when useMerge is set. The
			// database lock manager always forces the insert/update path.
			if (conn.isNonSQLDB() && (itemType == TableType.TWO_COLUMN_JSON || itemType == TableType.TWO_COLUMN_VARCHAR)) {
				rc = doUpsert(conn, dbspecific, tableName, recKey, data, (itemType == TableType.TWO_COLUMN_VARCHAR));

			}
			else if (itemType == TableType.TWO_COLUMN_BLOB || itemType == TableType.TWO_COLUMN_CLOB) {
				if (useMergeNoXML && !_session.getDB().getConductor().getDta().isDatabaseLockManager()) {
					rc = doMerge(conn, tableName, recKey, data);
				}
				else {
					rc = doInsertUpdate(conn, tableName, recKey, null, data, writeMode, 0, ignoreBinLog);
				}
			}
			else {
				if (useMerge && !_session.getDB().getConductor().getDta().isDatabaseLockManager()) {

					rc = doMerge(conn, tableName, recKey, data);
				}
				else {
					rc = doInsertUpdate(conn, tableName, recKey, null, data, writeMode, 0, ignoreBinLog);
				}
			}
		
		}

	
		// Same event order as delete: flush, commit (only for SQL stores with SQL updates
		// performed), then queue and clear.
		if (!convertToUpdt) {
			traceOutsideTransaction(conn, "WRITE", tableName, new String[]{recKey});
			jVar eventCache = null;
			if (_session != null && !isDict && this.tableDescItem.dfIsEventEnabled() && _session.getCommitCapture().dfIsCacheEnabled()) {
				eventCache = _session.getCommitCapture().dfFlushCache();
			}
	
			if (bPerformSqlUpdates && !conn.isNonSQLDB()) {
				conn.commit();
			}
			_session.getCommitCapture().dfWriteEventsToQueue(eventCache);
			_session.getCommitCapture().dfClearCache(true);
		}

		return rc;
	}

	/**
	 * object is null on the first call. A recursive retry passes the already built database object
	 * so it is not created twice. Returns the JDBC update count, or 0 when an error is reported
	 * through system variable 5555.
	 */
	protected int doInsertUpdate(T24JDBCConnection conn, String tableName, String recKey, Object object, jVar data, int writeMode, int recursions, boolean ignoreBinLog)
			throws SQLException, jTableParseException {

		int rc = 0;
		long length = 0L;
		jTableMetaData metadata = tableDescItem.getMetadata();


		JDBCSpecific dbspecific = tableDescItem.dbspecific;
		PreparedStatement stmt = null;
		// Plain and LOB variants of both insert and update texts are fetched; the measured length
		// picks one pair below.
		String clobParamInsertStatement = dbspecific.getInsertString(tableName, this);
		String clobParamUpdateStatement = dbspecific.getUpdateString(tableName, this);
		String insertClobQuery = dbspecific.getInsertClob(tableName, this);
		String insertClobUpdate = dbspecific.getUpdateClob(tableName, this);

		String parmString = null;
		String parmClob = null;

		TableType itemType = getType();
		// Depth of recursive retries; the database object is freed only at depth 1, after any
		// retry has used it.
		recursions++;

		Object saveQueryObj = object;
		try {

			// Multi-column tables bind through metadata with its default insert text; the
			// LOB/plain choice below does not apply to them.
			if ((itemType == TableType.MULTI_COLUMN_ALL) && (metadata != null) && saveQueryObj == null) {
				parmString = metadata.getDefaultInsertStatement(); 
			}
			// On the first call the length comes from getDatabaseRecordAndLengthForData. For
			// example, with a varchar maximum of 4000, a 3000-byte three-column value selects the
			// plain statements.
			if (saveQueryObj == null) {

			
				RecordAndLength temp = getDatabaseRecordAndLengthForData(conn, dbspecific, itemType, recKey, data);
				saveQueryObj = temp.getRecord();
				length = temp.getLength();

			}
			else {
				// A retry has no measurement, so a Clob or an XML value is assumed to exceed the
				// varchar maximum and uses the LOB statements, while anything else is given length
				// 1 and uses the plain ones.
				if (itemType != TableType.TWO_COLUMN_XML) {
					if (saveQueryObj instanceof Clob) {
						length = dbspecific.getVarCharMaxLength() + 1; // set default to clob so that we choose CLOB
						// column
					}
					else {
						length = 1; // Set default length to 1 as we don't
						// have info
					}


				}
				else {
					length = dbspecific.getVarCharMaxLength() + 1;
				}
			}

			// Lengths equal to the varchar maximum still use the plain statements; only longer
			// values switch to LOB statements.
			if ((itemType != TableType.MULTI_COLUMN_ALL)) {
				if (length <= dbspecific.getVarCharMaxLength()) {
					parmString = clobParamInsertStatement; 
					parmClob = clobParamUpdateStatement;
				}
				else {
					parmString = insertClobQuery;
					parmClob = insertClobUpdate;

				}
			}

			int paramIndex = 0;

			// In guess mode the operation that succeeded last on this instance is tried first, and
			// a failure retries the other one recursively.
			if (writeMode == 0) { // guess between insert and update

				// Insert-first branch: it always returns from inside this block, so the update
				// code below runs only when update comes first.
				if (this.lastOpOnFile == 1) {
				
					try {
						if (insertStmt == null) {
							insertStmt = conn.prepareStatement(parmString, getType());
						}
						// Two-column forms bind the value as parameter 1 and the key as parameter
						// 2; multi-column tables delegate all binding to metadata.
						if (itemType == TableType.MULTI_COLUMN_ALL) {
							try {
								metadata.bindRecord(conn, insertStmt, recKey, data, paramIndex++);
							}
							catch (jTableParseException e) {

								closeInsertUpdateStatements();

								throw e;
							}
						}
						else if (itemType == TableType.TWO_COLUMN_JSON) {
							// PostgreSQL JSON values are bound as objects; other dialects get a
							// Blob or a String.
							if (saveQueryObj instanceof Blob) {
								insertStmt.setBlob(1, (Blob) saveQueryObj);
							}
							else if (dbspecific instanceof PostgresqlSpecific) {
								insertStmt.setObject(1, saveQueryObj);
							}
							else {
								insertStmt.setString(1, (String) saveQueryObj);
							}
							insertStmt.setString(2, recKey);
						}
						else if (itemType != TableType.TWO_COLUMN_XML) {
							if (saveQueryObj instanceof Clob) {
								insertStmt.setClob(1, (Clob) saveQueryObj);
								insertStmt.setString(2, recKey);
							}
							else if (saveQueryObj instanceof Blob) {

								// Blob values are not bound as Blob; the record text is re-encoded
								// as UTF-8 bytes and bound with setBytes.
								utfCharset = Charset.forName("UTF-8");
								byte[] astringBytes = data.toString().getBytes(utfCharset);

								insertStmt.setBytes(1, astringBytes);
								insertStmt.setString(2, recKey);
							}
							else if (saveQueryObj instanceof SQLXML) {
								insertStmt.setSQLXML(1, (SQLXML) saveQueryObj);
								insertStmt.setString(2, recKey);
							}
							else if (itemType == TableType.TWO_COLUMN_BLOB) {

								utfCharset = Charset.forName("UTF-8");
								byte[] astringBytes = data.toString().getBytes(utfCharset);

								insertStmt.setBytes(1, astringBytes);
								insertStmt.setString(2, recKey);
							}
							else {
								insertStmt.setString(1, (String) saveQueryObj);
								insertStmt.setString(2, recKey);
							}
						}
						else {
							insertStmt.setObject(1, saveQueryObj);
							insertStmt.setString(2, recKey);
						}
						if (dblogger.isDebugEnabled()) {
							dblogger.debug("Inserting: {} \t {} \t {}", parmString, recKey, data);
						}
						try {

						
							long startTime = System.nanoTime();
							rc = insertStmt.executeUpdate();
							long elaspedTime = System.nanoTime() - startTime;
							_session.getStatisticsDatabase().incWriteTimeAverage(elaspedTime / 1000);

						}
						catch (java.sql.SQLIntegrityConstraintViolationException cvex) {

							// Constraint violations are rethrown with the dialect's first
							// duplicate-key code, so the duplicate test below matches whatever
							// code the driver reported.
							throw new SQLException(cvex.getMessage(), cvex.getSQLState(), dbspecific.getErrorCodeDuplicateKey()[0], cvex);
						}

						TotalInserts++;
					}
					catch (SQLException e) {
						// An update conflict is appended to system variable 5555 and the method
						// returns with rc still 0.
						if (dbspecific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
							jVar retval = jVarFactory.get(e.getMessage());
							_session.setSystemVar(5555, retval).append(" on File= ").append(tableName).append(" RecId= ").append(recKey);
						}
						else if (dbspecific.checkCodeInt(e.getErrorCode(), dbspecific.getErrorCodeDuplicateKey(), e) && ignoreBinLog) {
							jVar retval = jVarFactory.get(e.getMessage());
							_session.setSystemVar(5555, retval).append(" on File= ").append(tableName).append(" RecId= ").append(recKey);
						}
						else if (dbspecific.checkCodeInt(e.getErrorCode(), dbspecific.getErrorCodeDuplicateKey(), e) && !ignoreBinLog) {

							// Wrong Guess - Update
							dblogger.debug("Wrong guess, trying to update instead.");
							closeInsertUpdateStatements();

							// mode 2 forces the update path in the recursive call, so it cannot
							// guess back to insert.
							rc = doInsertUpdate(conn, tableName, recKey, saveQueryObj, data, 2, recursions, ignoreBinLog);
							lastOpOnFile = 2;
						}
						else {
	

							dblogger.error("Error while writing to file {} RecId : {}  Length : {},  Stmt : {} ConsistentMode : {}", tableName, recKey, length, parmString,
									_session.getIsConsistentConnection(), e);
							throw e;
						}

						closeInsertUpdateStatements();

						return rc;
					}
					catch (jTableParseException e) {
						throw e;
					}
					catch (Exception e) {
						// Exceptions other than SQL and parse errors are only logged; rc keeps the
						// value from before the failure.
						dblogger.error("Non SQLException during update or Insert.", e);
					}

					if (dblogger.isDebugEnabled()) {
						dblogger.debug("SQL: {} recKey: {}", parmString, recKey);
						statementLogger.debug("{}  =>RK: {}  REC: {}", parmString, recKey, data);
					}

					closeInsertUpdateStatements();

					return rc;
				}
				// update
				try {
					// Multi-column tables replace the update text with the metadata default
					// update.
					if (itemType == TableType.MULTI_COLUMN_ALL && metadata != null) {
						parmClob = metadata.getDefaultUpdateStatement();
					}

					if (updateStmt == null) {
						updateStmt = conn.prepareStatement(parmClob, getType());
					}
					if (dblogger.isDebugEnabled()) {
						dblogger.debug("{} \t {} \t {} ", parmClob, recKey, data);
					}
					if (itemType == TableType.MULTI_COLUMN_ALL) {
						try {
							metadata.bindRecord(conn, updateStmt, recKey, data, paramIndex++);
							int cNum = metadata.getColumnItems().size();
							// The key follows all column values: with 5 columns it binds as
							// parameter 6.
							updateStmt.setString(cNum + 1, recKey);
						}
						catch (jTableParseException e) {
		
							updateStmt.close();
							updateStmt = null;

							throw e;

						}
					}
					else if (itemType == TableType.TWO_COLUMN_JSON) {
						if (saveQueryObj instanceof Blob) {
							updateStmt.setBlob(1, (Blob) saveQueryObj);
							updateStmt.setString(2, recKey);
						}
						else if (dbspecific instanceof PostgresqlSpecific) {
							updateStmt.setObject(1, saveQueryObj);
							updateStmt.setString(2, recKey);
						}
						else {
							updateStmt.setString(1, (String) saveQueryObj);
							updateStmt.setString(2, recKey);
						}
					}
					else if (itemType != TableType.TWO_COLUMN_XML) {
						if (saveQueryObj instanceof Clob) {
							updateStmt.setClob(1, (Clob) saveQueryObj);
							updateStmt.setString(2, recKey);
						}
						else if (saveQueryObj instanceof Blob) {
	
							utfCharset = Charset.forName("UTF-8");
							byte[] astringBytes = data.toString().getBytes(utfCharset);

							updateStmt.setBytes(1, astringBytes);
							updateStmt.setString(2, recKey);
						}
						else if (itemType == TableType.TWO_COLUMN_BLOB) {
				
							utfCharset = Charset.forName("UTF-8");
							byte[] astringBytes = data.toString().getBytes(utfCharset);

							updateStmt.setBytes(1, astringBytes);
							updateStmt.setString(2, recKey);
						}
						else {
							updateStmt.setString(1, (String) saveQueryObj);
							updateStmt.setString(2, recKey);
						}
					}
					else {
						updateStmt.setObject(1, saveQueryObj);
						updateStmt.setString(2, recKey);
					}

					long startTime = System.nanoTime();
					rc = updateStmt.executeUpdate();
					long elaspedTime = System.nanoTime() - startTime;
					_session.getStatisticsDatabase().incWriteTimeAverage(elaspedTime / 1000);
					TotalUpdates++;
					// Zero updated rows means the key does not exist; raising SQLException sends
					// control to the catch, which retries as an insert.
					if (rc == 0) {
						closeInsertUpdateStatements();

						throw new SQLException("No update.");
					}
				}
				catch (SQLException e) {
					if (dbspecific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
						jVar retval = jVarFactory.get(e.getMessage());
						_session.setSystemVar(5555, retval).append(" on File= ").append(tableName).append(" RecId= ").append(recKey);
					}
					else {
						// Any update failure other than a conflict, not only a missing row, is
						// retried as an insert, and insert becomes the next first guess.
						WrongGuessesUpdate++;
					
						closeInsertUpdateStatements();

						rc = doInsertUpdate(conn, tableName, recKey, saveQueryObj, data, 1, recursions, ignoreBinLog);
						lastOpOnFile = 1;

					}

					return rc;
				}
				dblogger.debug("SQL: {} recKey: {}", parmClob, recKey);
				statementLogger.debug("{}  =>RK: {} REC: {}", parmClob, recKey, data);
				closeInsertUpdateStatements();


				return rc;
			}
			else {
				PreparedStatement use;
				// Explicit mode: 1 inserts and anything else updates, without a fallback; counters
				// rise before execution.
				if (writeMode == 1) {
					dblogger.debug("SQL: {} recKey: {}", parmString, recKey);

					if (insertStmt == null) {
						insertStmt = conn.prepareStatement(parmString, getType());
					}
					use = insertStmt;
					TotalInserts++;
					dblogger.debug(parmString + "\t" + recKey + "\t" + data);
				}
				else {
					if (itemType == TableType.MULTI_COLUMN_ALL) {
						parmClob = metadata.getDefaultUpdateStatement();
					}
					dblogger.debug("SQL: {} recKey: {}", parmClob, recKey);
					if (updateStmt == null) {
						updateStmt = conn.prepareStatement(parmClob, getType());
					}
					use = updateStmt;
					TotalUpdates++;
					dblogger.debug("{} \t {} \t {}", parmClob, recKey, data);
				}

				if (itemType == TableType.MULTI_COLUMN_ALL) {
					try {
						metadata.bindRecord(conn, use, recKey, data, paramIndex++);
						// Only the update text has a trailing key parameter, at column count + 1.
						if (writeMode != 1) {
							int cNum = metadata.getColumnItems().size() + 1;
							use.setString(cNum, recKey);
						}
					}
					catch (jTableParseException e) {
						use.close();
						throw e;

					}

				}
				else if (itemType == TableType.TWO_COLUMN_JSON) {
					if (saveQueryObj instanceof Blob) {

						use.setBlob(1, (Blob) saveQueryObj);
						use.setString(2, recKey);
					}
					else if (dbspecific instanceof PostgresqlSpecific) {
						use.setObject(1, saveQueryObj);
						use.setString(2, recKey);
					}
					else {

						use.setString(1, (String) saveQueryObj);
						use.setString(2, recKey);
					}
				}
				else if (itemType != TableType.TWO_COLUMN_XML) {
					if (saveQueryObj instanceof Clob) {
						use.setClob(1, (Clob) saveQueryObj);

						use.setString(2, recKey);
					}
					else if (saveQueryObj instanceof Blob) {

						utfCharset = Charset.forName("UTF-8");
						byte[] astringBytes = data.toString().getBytes(utfCharset);
						use.setBytes(1, astringBytes);

						use.setString(2, recKey);
					}
					else if (itemType == TableType.TWO_COLUMN_BLOB) {

						utfCharset = Charset.forName("UTF-8");
						byte[] astringBytes = data.toString().getBytes(utfCharset);
						use.setBytes(1, astringBytes);

						use.setString(2, recKey);
					}
					else {
						use.setString(1, (String) saveQueryObj);

						use.setString(2, recKey);
					}
				}
				else {
					use.setObject(1, saveQueryObj);
					use.setString(2, recKey);
				}
				long startTime = System.nanoTime();
				rc = use.executeUpdate();
				long elaspedTime = System.nanoTime() - startTime;
				_session.getStatisticsDatabase().incWriteTimeAverage(elaspedTime / 1000);

				closeInsertUpdateStatements();

			}
		}
		catch (SQLException e) {

			// An update conflict is reported through 5555. A duplicate key without ignoreBinLog is
			// swallowed and returns rc. Every other error, and any error when ignoreBinLog is set,
			// is rethrown.
			closeInsertUpdateStatements();
			if (dbspecific.doesSqlErrorMatch(e, JDBCSpecific.DatabaseErrors.ERROR_CODE_UPDATE_CONFLICT_ON_TABLE)) {
				jVar retval = jVarFactory.get(e.getMessage());
				_session.setSystemVar(5555, retval).append(" on File= ").append(tableName).append(" RecId= ").append(recKey);
			}
			else if (!dbspecific.checkCodeInt(e.getErrorCode(), dbspecific.getErrorCodeDuplicateKey(), e) || ignoreBinLog) {

				// With ignoreBinLog the rethrow is not logged, since the caller asked for
				// insert-only behaviour.
				if (!ignoreBinLog) {
					dblogger.error("Failed to write recid/table : {}/{} Length={}, errorCode = {} ConsistentMode : {}", recKey, tableName, length, e.getErrorCode(),
							_session.getIsConsistentConnection(), e);
				}
				throw e;
			}
		}
		finally {
			// Freed only by the outermost call, so a recursive retry does not release an object
			// its caller still binds.
			if (saveQueryObj != null && recursions == 1) {

				dbspecific.free(saveQueryObj);
			}
		}

		// Normally already null after closeInsertUpdateStatements; this only catches paths that
		// left a statement open.
		if (insertStmt != null) {
			insertStmt.close();
			insertStmt = null;
		}
		if (updateStmt != null) {
			updateStmt.close();
			updateStmt = null;
		}


		return rc;
	}

	/**
	 * Closes and clears both cached write statements so the next write prepares them again with
	 * its own text.
	 */
	private void closeInsertUpdateStatements() throws SQLException {
		if (insertStmt != null) {
			insertStmt.close();
			insertStmt = null;
		}
		if (updateStmt != null) {
			updateStmt.close();
			updateStmt = null;
		}

	}

	/**
	 * The returned length is the encoded byte count for three-column values and 0 for every other
	 * type, which makes doInsertUpdate pick the plain statements for those types on a first call.
	 */
	private RecordAndLength getDatabaseRecordAndLengthForData(T24JDBCConnection conn, JDBCSpecific dbspecific, TableType itemType, String recKey, jVar data)
			throws SQLException {

		int l = 0;
		Object result = null;
		Object result2 = null;

		// Three-column values choose between a String and a Clob by byte length rather than
		// character length.
		if (itemType == TableType.THREE_COLUMN) {
			l = data.length();
			// Measure the encoded byte length only for long values
			if (l > dbspecific.getVarCharMaxLength() / 4) {
				// Only values longer than a quarter of the varchar maximum are measured. The
				// encoder stops when the buffer of maximum + 4 bytes is full, so position is at
				// most maximum + 4. For example, with a maximum of 4000, 1500 chars encoding to
				// 3000 bytes stay a String, while 2500 chars encoding to 5000 bytes fill the
				// buffer and become a Clob.
				synchronized (syncObject) {
					if (bbuf == null) {
						bbuf = ByteBuffer.allocateDirect(dbspecific.getVarCharMaxLength() + 4);
					}
					CharArray ca1 = data.getCharArrayRefX();
					conn.getEncoder().encode(CharBuffer.wrap(ca1.getInternal(), ca1.getOffset(), ca1.length()), bbuf, false);
					l = bbuf.position();
					bbuf.rewind();
				}
			}

			try {
				// A length equal to the varchar maximum is already sent as a Clob.
				if (l < dbspecific.getVarCharMaxLength()) {
					result = data.toString();
				}
				else {
					result = dbspecific.createClob(conn, data);
				}
			}
			catch (IOException e) {
				throw new SQLException("Failed to create Clob: {}" + recKey);
			}
		}

		else if (itemType == TableType.TWO_COLUMN_CLOB) {
			try {
				result = dbspecific.createClob(conn, data);
			}
			catch (IOException e) {
				throw new SQLException("Failed to create Clob:" + recKey);
			}
		}
		else if (itemType == TableType.TWO_COLUMN_BLOB) {
			try {
				result = dbspecific.createBlob(conn, data);
			}
			catch (IOException e) {
				throw new SQLException("Failed to create Blob:" + recKey);
			}
		}
		else if (itemType == TableType.TWO_COLUMN_VARCHAR) {
			result = data.toString();

		}
		else if (itemType == TableType.TWO_COLUMN_JSON) {
			// Oracle JSON is stored as a Blob of the provider's JSON text, encoded with the
			// platform default charset.
			if (dbspecific instanceof OracleSpecific) {

				
				String json = jsonProvider.getJson(tableDescItem.getRecId(), data.toString());
				try {
					Blob temp = conn.createBlob();
					temp.setBytes(1L, json.getBytes());
					result = temp;
				}
				catch (Exception ee) {
					throw new SQLException("Failed to create Blob for JSON: " + recKey);
				}
			}
			else {
				// Other dialects build their own JSON object from the record id, key and data.
				result = dbspecific.createJson(tableDescItem.getRecId(), recKey, data);
			}
		}
		else {
			result = dbspecific.createXml(conn, recKey, data);
		}


		// A null database object cannot be written and stops the statement.
		if (result != null) {
			return new RecordAndLength(result, l);

		}
		else {
			throw new DatabaseRuntimeException(BasicErrors.STOPSTATEMENT, "Attempt to write a null in XMLRECORD column : " + recKey);
		}
	}

	/**
	 * Frees every collected LOB and empties the list, keeping the list object for reuse.
	 */
	protected void freeClobs() {

		if (clobs != null) {
			JDBCSpecific dbspecific = tableDescItem.dbspecific;
			for (Object clob : clobs) {
				dbspecific.free(clob);
			}
			clobs.clear();
		}

		return;

	}

	/**
	 * Binds one MERGE statement per dialect and table type, then executes it, retrying on error
	 * code 1. In batch mode it only adds the statement to the batch. Returns the update count, or
	 * 0 after an unresolved error code 1, a multi-column parse error or a batched add.
	 */
	protected int doMerge(T24JDBCConnection conn, String tableName, String recKey, jVar data) throws SQLException {

		JDBCSpecific dbspecific = tableDescItem.dbspecific;

		int rc = 0;
		Object result = null;
		Object result2 = null;
		long elaspedTime = 0;
		int doAnother = 0;

		jTableMetaData metadata = tableDescItem.getMetadata();
		TableType itemType = getType();

		// All four MERGE texts are fetched from the dialect; each branch below prepares only the
		// one it needs.
		String parmXml = dbspecific.getMergeStmtXMLorClob(tableName, this);
		String parmStr = dbspecific.getMergeStmtString3col(tableName, this);
		String parmClob = dbspecific.getMergeStmtClob3col(tableName, this);
		String parmJsonb = dbspecific.getMergeStmtJsonb(tableName, this);

		String lastStmtTried = null;
		long startTime = 0;
		Object lastRecord = null;
		int l = data.length();

		// Three-column values are prepared and bound entirely by mergePrepareThreeColumn, which
		// fills mergeStmt.
		if (itemType == TableType.THREE_COLUMN) { 
			mergePrepareThreeColumn(conn, data, dbspecific, itemType, recKey, parmClob, parmStr);

		}
		else if (itemType == TableType.TWO_COLUMN_CLOB || itemType == TableType.TWO_COLUMN_BLOB) {
			try {
				if (itemType == TableType.TWO_COLUMN_BLOB) {

					// The BLOB form binds key and UTF-8 bytes twice, in positions 1 to 4.
					if (mergeStmt == null) {
						lastStmtTried = parmXml;
						mergeStmt = conn.prepareStatement(parmXml, itemType);
						mergeStmtCount++;
					}
					mergeStmt.setString(1, recKey);
					utfCharset = Charset.forName("UTF-8");
					byte[] astringBytes = data.toString().getBytes(utfCharset);
					mergeStmt.setBytes(2, astringBytes);
					mergeStmt.setString(3, recKey);
					mergeStmt.setBytes(4, astringBytes);
				}
				else if (itemType == TableType.TWO_COLUMN_CLOB) {


					result = dbspecific.createClob(conn, data);

					if (mergeStmt == null) {
						lastStmtTried = parmXml;
						mergeStmt = conn.prepareStatement(parmXml, itemType);
						mergeStmtCount++;
					}


					// Bind counts differ by dialect. SQL Server binds key and text twice. H2 and
					// NuoDB bind key and text once. PostgreSQL binds the key once and the text
					// twice. Others bind key and Clob twice.
					if (dbspecific instanceof SqlServerSpecific || dbspecific instanceof H2Specific || dbspecific instanceof NUODBSpecific) {
						mergeStmt.setString(1, recKey);
						mergeStmt.setString(2, result.toString());
						if (dbspecific instanceof SqlServerSpecific) {
							mergeStmt.setString(3, recKey);
							mergeStmt.setString(4, result.toString());

						}

					}
					else if (dbspecific instanceof PostgresqlSpecific) {
						String temp = result.toString();
						mergeStmt.setString(1, recKey);
						mergeStmt.setString(2, temp);
						mergeStmt.setString(3, temp);
					}
					else {
						mergeStmt.setString(1, recKey);
						mergeStmt.setClob(2, (Clob) result);
						mergeStmt.setString(3, recKey);
						mergeStmt.setClob(4, (Clob) result);
					}
				}

			}
			catch (IOException e) {
				dblogger.error("ERROR", e);
				throw new SQLException("Failed to create Clob or Blob:" + recKey, e);
			}
		}
		else if ((itemType == TableType.TWO_COLUMN_JSON) && dbspecific instanceof OracleSpecific) {

		
			if (mergeStmt == null) {
				lastStmtTried = parmXml;
				mergeStmt = conn.prepareStatement(parmXml, itemType);
				mergeStmtCount++;
			}
			String json = jsonProvider.getJson(tableDescItem.getRecId(), data.toString());

			Blob temp = conn.createBlob();
			// The same Blob is bound in both value positions and freed or kept in the finally
			// block.
			temp.setBytes(1L, json.getBytes());
			result = temp;
			mergeStmt.setString(1, recKey);
			mergeStmt.setBlob(2, temp);
			mergeStmt.setString(3, recKey);
			mergeStmt.setBlob(4, temp);
		}
		else if (itemType == TableType.TWO_COLUMN_JSON && dbspecific instanceof PostgresqlSpecific) {

			if (mergeStmt == null) {
				lastStmtTried = parmJsonb;
				mergeStmt = conn.prepareStatement(parmJsonb, itemType);
				mergeStmtCount++;
			}
			Object json = dbspecific.createJson(tableDescItem.getRecId(), recKey, data);
			mergeStmt.setString(1, recKey);
			mergeStmt.setObject(2, json);
			mergeStmt.setObject(3, json);
		}
		else if (itemType == TableType.TWO_COLUMN_VARCHAR) {

			result = data.toString();

			l = data.length();
			// Longer values get a warning, and doAnother = 100 puts the retry counter past 50, so
			// no retry runs.
			if (l > 4000) {
				dblogger.warn("MERGE length over 4000 might not work depending on database ");
				// no retries for long values
				doAnother = 100;
			}

			if (mergeStmt == null) {
				lastStmtTried = parmXml;
				mergeStmt = conn.prepareStatement(parmXml, itemType);
				mergeStmtCount++;
			}

			mergeStmt.setString(1, recKey);
			mergeStmt.setString(2, (String) result);

			// PostgreSQL rebinds position 2 and adds position 3. H2 and NuoDB stop after 2. Other
			// dialects bind key and value again as 3 and 4.
			if (dbspecific instanceof PostgresqlSpecific) {
				String atemp = result.toString();
				mergeStmt.setString(2, atemp);
				mergeStmt.setString(3, atemp);
			}
			else if (dbspecific instanceof H2Specific || dbspecific instanceof NUODBSpecific) {
				//don't need any more binds

			}
			else {
				mergeStmt.setString(3, recKey);
				mergeStmt.setString(4, (String) result);
			}
		}
		else {

			// Multi-column tables always prepare the metadata merge text, passing whether the
			// dialect is DB2. A binding parse error closes the statement and writes nothing,
			// returning 0.
			if ((itemType == TableType.MULTI_COLUMN_ALL) && (metadata != null)) {
				// Use Default Merge Statement
				parmXml = metadata.getDefaultMergeStatement((dbspecific instanceof DB2Specific));
				mergeStmt = conn.prepareStatement(parmXml, itemType);
				try {
					metadata.bindMergeRecord(conn, mergeStmt, parmXml, recKey, data);
				}
				catch (jTableParseException e) {

					if (mergeStmt != null) {
						mergeStmt.close();
						mergeStmt = null;

					}
					return 0;
				}
			}
			else {
				// XML records are created by the dialect; a null result stops the statement.
				result = dbspecific.createXml(conn, recKey, data);

				if (result != null) {
					if (mergeStmt == null) {
						lastStmtTried = parmXml;
						mergeStmt = conn.prepareStatement(parmXml, itemType);
						mergeStmtCount++;
					}


					if (dbspecific instanceof PostgresqlSpecific) {
						mergeStmt.setString(1, recKey);
						mergeStmt.setObject(2, result);
						mergeStmt.setObject(3, result);
					}
					else if (dbspecific instanceof H2Specific || dbspecific instanceof NUODBSpecific) {
						mergeStmt.setString(1, recKey);
						mergeStmt.setString(2, (String) result);
					}
					else {
						mergeStmt.setString(1, recKey);
						mergeStmt.setObject(2, result);
						mergeStmt.setString(3, recKey);
						mergeStmt.setObject(4, result);
					}
				}
				else {
					throw new DatabaseRuntimeException(BasicErrors.STOPSTATEMENT, "Attempt to write a null in XMLRECORD column : " + recKey);
				}
			}
		}

		// Counts retries from doAnother: 0 allows up to 50 retries, 100 allows none.
		int retries = doAnother;


		try {
			try {
				// In batch write mode (the connection hands out its batch statement) the merge is
				// only added to the batch. The finally block's close leaves that statement open,
				// and LOBs are kept in clobs to be freed later by freeClobs.
				if (tableDescItem.getBatchWrite() != null && mergeStmt == ((T24JDBCConnectionImpl) conn).getBatchWritePreparedStatement()) {
					mergeStmt.addBatch();
					return 0;
				}
				startTime = System.nanoTime();
				rc = mergeStmt.executeUpdate();
				elaspedTime = System.nanoTime() - startTime;
				_session.getStatisticsDatabase().incWriteTimeAverage(elaspedTime / 1000);

			}
			catch (SQLException ee) {
				// Only error code 1, which the log text names a unique-constraint violation, is
				// retried; any other code is thrown.
				if (ee.getErrorCode() != 1) {
					throw ee;
				}
				dblogger.error("Failed to write because of unique constraint violation Table : {} Id : {} .... retrying ...", tableName, recKey);
			}

			// Retries run while no row was changed. For example, starting at 0, attempts 0 to 49
			// pass the test, so at most 50 re-executions follow the first.
			while (rc == 0 && retries++ < 50) {
				try {
					dblogger.error("Retry # {}", retries);
					startTime = System.nanoTime();
					rc = mergeStmt.executeUpdate();
					elaspedTime = System.nanoTime() - startTime;
					_session.getStatisticsDatabase().incWriteTimeAverage(elaspedTime / 1000);
				}
				catch (SQLException ee) {
					// A code-1 failure on a retry is logged and the loop continues; other codes
					// end the merge with an exception.
					if (ee.getErrorCode() != 1) {
						throw ee;
					}
					else if (retries > 1) {
						dblogger.error("Failed to write because of unique constraint violation Table : {} Id : {}  .... retrying ...", tableName, recKey);
					}
					else {
						dblogger.error("Failed to write recid : {} Table : {} Length {}", recKey, tableName, l, ee);
					}
				}
			}

			if (dblogger.isDebugEnabled()) {
				dblogger.debug(lastStmtTried + "\t" + recKey);
			}

			return rc;
		}
		catch (SQLException ee) {
			dblogger.error("Failed to write recid : {} Table : {} Length {}", recKey, tableName, l, ee);
			// A code-1 error reaching this handler is logged and returns 0 instead of throwing.
			if (ee.getErrorCode() != 1) {
				throw ee;
			}
			return 0;
		}
		catch (Exception e) {
			dblogger.error("Failed to write recid : {} Table : {} Length {}", recKey, tableName, l, e);
			throw e;
		}
		finally {
			// The statement is closed and cleared on every path, so each merge prepares a new one.
			if (mergeStmt != null) {
				try {
					mergeStmt.close();
				}
				catch (SQLException ex) {
				}
				mergeStmt = null;
			}
			// In batch mode the LOB is kept until freeClobs, because the batch has not run yet;
			// otherwise it is freed immediately.
			if (result != null && result instanceof Clob || result instanceof Blob) {
				if (tableDescItem.getBatchWrite() != null) {
					if (clobs == null) {
						clobs = new ArrayList<Object>();
					}
					clobs.add(result);
				}
				else {
					dbspecific.free(result);
				}
			}
			// Three-column LOBs collected by mergePrepareThreeColumn are freed here when not
			// batching.
			if (itemType == TableType.THREE_COLUMN && tableDescItem.getBatchWrite() == null) {
				freeClobs();
			}
		}
	}


	/**
	 * Use 2 or 3 statements for large strings since some JDBC driver have a limit so some we have to convert to clob
	 */
	private void mergePrepareThreeColumn(T24JDBCConnection conn, jVar data, JDBCSpecific dbspecific, TableType itemType, String recKey, String parmClob, String parmStr) throws SQLException {
		// Sets l to the char count, replaced by the encoded byte count for values over 1000 chars,
		// and uses that to choose a string or Clob merge. H2 and NuoDB always bind a string with
		// two parameters.
		int l = data.length();
		Object result = null;
		Object result2 = null;

		// The 1000-char threshold avoids encoding short values; for those the char count stands in
		// for the byte length.
		if (l > 1000) {
			if (itemType == TableType.THREE_COLUMN) {
				synchronized (syncObject) {
					if (bbuf == null) {
						bbuf = ByteBuffer.allocateDirect(dbspecific.getVarCharMaxLength() + 4);
					}
					CharArray ca1 = data.getCharArrayRefX();
					conn.getEncoder().encode(CharBuffer.wrap(ca1.getInternal(), ca1.getOffset(), ca1.length()), bbuf, false);
					l = bbuf.position();
					bbuf.rewind();
				}
			}
		}

		try {
			if (itemType == TableType.THREE_COLUMN) {
				if (dbspecific instanceof H2Specific || dbspecific instanceof NUODBSpecific) {

					String atemp = data.toString();

					if (mergeStmt == null) {
						String lastStmtTried = parmStr;
						mergeStmt = conn.prepareStatement(parmStr, itemType);
						mergeStmtCount++;
					}
					mergeStmt.setString(1, recKey); 
					mergeStmt.setString(2, atemp);

				}
				else if (l < 4000) { // 8000 / 2 -- some words have 2 bytes per character

					// Below 4000 bytes the value is bound as a string in both value positions. For
					// example, 900 chars are never measured and take this branch.
					String ctemp = data.toString();

					if (mergeStmt == null) {
						String lastStmtTried = parmStr;
						mergeStmt = conn.prepareStatement(parmStr, itemType);
						mergeStmtCount++;
					}

					mergeStmt.setString(1, recKey);
					mergeStmt.setString(2, ctemp);
					mergeStmt.setString(3, recKey);
					mergeStmt.setString(4, ctemp);
				}
				else {
					// The Clob is kept in clobs so it outlives the statement; doMerge's finally
					// frees it when not batching.
					result = dbspecific.createClob(conn, data);
					if (clobs == null) {
						clobs = new ArrayList<Object>();
					}
					clobs.add(result);

					if (mergeStmt == null) {
						String lastStmtTried = parmClob;
						mergeStmt = conn.prepareStatement(parmClob, itemType);
						mergeStmtCount++;
					}
					mergeStmt.setString(1, recKey);
					mergeStmt.setClob(2, (Clob) result);
					mergeStmt.setString(3, recKey);
					mergeStmt.setClob(4, (Clob) result);

				}
			}

		}
		catch (IOException e) {
			dblogger.error("ERROR", e);
			throw new SQLException("Failed to create Blob:" + recKey, e);
		}
	}


	/**
	 * Pairs the database object built for a record with the length measured while building it;
	 * doInsertUpdate uses the length to pick plain or LOB statements.
	 */
	private class RecordAndLength {
		Object record = null;
		int length = 0;

		public RecordAndLength(Object result, int l) {
			this.record = result;
			this.length = l;
		}

		public Object getRecord() {
			return record;
		}

		public int getLength() {
			return length;
		}
	}

	public boolean isDict() {
		return this.isDict;
	}

	public boolean isHold() {
		return this.bHold;
	}

	public void setDict(boolean b) {
		this.isDict = b;
	}

	/**
	 * Dictionary tables report the dictionary name, others the table name; null without a
	 * descriptor.
	 */
	public String getTableName() {
		String name = null;
		if (tableDescItem != null) {
			name = (isDict ? tableDescItem.getDictName() : tableDescItem.getTableName());
		}
		return name;
	}

	public void setNodelimiter() {
		_NoDelimiter = true;
	}

	public void setFileEncoding(String encoding) {
		this.fileEncoding = encoding;
	}

	/**
	 * Resolved on each call, so an empty or null setting follows the runtime property and defaults
	 * to UTF-8.
	 */
	public String getFileEncoding() {
		if (this.fileEncoding == null || this.fileEncoding.length() == 0) {
			return TAFJSystem.getInstance().getProperty("temn.tafj.runtime.ud.encoding", "UTF-8");
		}
		return this.fileEncoding;
	}

	public String toString() {
		if (_type == null) {
			return super.toString();
		}
		// Falls back to Object.toString when no type is set; otherwise combines the type
		// description, the jbase name and the descriptor.
		return _type.getDescription() + " J4 " + jbaseFileName + (tableDescItem == null ? "" : tableDescItem.toString());

	}

	/**
	 * Stores without SQL write through the dialect's upsert, which is given the descriptor and
	 * whether the value is VARCHAR; protected so a subclass can replace the upsert.
	 */
	protected int doUpsert(T24JDBCConnection conn, JDBCSpecific dbspecific, String tableName, String recKey, jVar data, boolean isVarchar) throws SQLException {
		return dbspecific.doUpsertInDBNonSQL(conn, tableDescItem, tableName, recKey, data, isVarchar);
	}
}
