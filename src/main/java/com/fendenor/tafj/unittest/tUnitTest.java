/*
 * Holds one recorded unit test of a routine: its input parameters, common and cache values,
 * recorded record reads, the calls it made to other routines, its returned values and the expected
 * results to check. The constructor reads all of this from an object stream laid out as version,
 * routine name, call stack, description, reads, parameters, commons, cache, one record per call
 * ending with a "-return-" record, then expected writes and results; saveAs writes the same layout
 * back, so the two must change together. During a replay, findCall hands out recorded calls one at
 * a time and removes each one it uses, while fakeRead and fakeWrite serve and update the records
 * kept in reads. convert turns the same data into a text test script with stubs and assertions,
 * and getNewHeader summarises it into the file header.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.api.IUnitTestCall;
import com.fendenor.tafj.common.api.IUnitTestParam;
import com.fendenor.tafj.common.api.UnitTestCommon;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jAtVariable;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.EOFException;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Implements IUnitTestCall so a whole test can be handled like one call: its inputs are the
 * initial parameters and its outputs the returned ones, while the stub-only members return null or
 * do nothing.
 */
public class tUnitTest implements IUnitTestCall {

	/**
	 * Format version; getDescription(File) rejects files carrying any other number, while the
	 * constructor accepts any.
	 */
	public static final int VERSION = 3;

	private String sRoutineName;
	/**
	 * Read from and written back to the file unchanged; it starts empty so saveAs never writes a
	 * null string for a new test.
	 */
	private String callStack = "";
    /**
     * Positional arguments of the tested routine; the 1-based index of changeInitialParameter and
     * the header slots refer to this order.
     */
    private ArrayList<IUnitTestParam> initialParams;
    private ArrayList<IUnitTestParam> initialCommon;
    private ArrayList<IUnitTestParam> initialCache;
    /**
     * Argument values after the routine returned, taken from the "-return-" record; null until the
     * constructor or setParamsOut fills it.
     */
    private ArrayList<IUnitTestParam> returnParams = null;
    /**
     * Common values from the "-return-" record.
     */
    private ArrayList<IUnitTestParam> commonChanged;
    /**
     * Only set through setCacheChanged; the constructor does not fill it.
     */
    private ArrayList<IUnitTestParam> cacheChanged;

    /**
     * Writes expected from the tested routine, written to the file as flagged entries after the
     * "-return-" record.
     */
    private ArrayList<IUnitTestParam> writesExpected;

	/**
	 * Expected values with optional criteria; convert turns them into assertions and getNewHeader
	 * into hash pairs.
	 */
	private ArrayList<IUnitTestParam> resultParam;
	private ArrayList<IUnitTestParam> resultCommon;
	private ArrayList<IUnitTestParam> resultWrite;


	/**
	 * Version read from the file, 0 for a file without one; saveAs writes this value back, not
	 * VERSION.
	 */
	private int version = VERSION;
	/**
	 * Target of save(); also used to name the test when loading fails.
	 */
	private File _file = null;
    /**
     * Recorded record reads served by fakeRead; fakeWrite also updates entries here or appends new
     * ones, so later reads see written values.
     */
    private ArrayList<IUnitTestParam> reads;
    /**
     * Records written during a replay, updated in place by fakeWrite; exposed by getWrites, not by
     * getWritesDone.
     */
    private ArrayList<IUnitTestParam> writesDone = new ArrayList<IUnitTestParam>();
    /**
     * False unless the description has a fourth field and that field is not "fakecall".
     */
    private boolean _bDoCall = false;
	/**
	 * Name carried by commons without a variable name; convert leaves these out of its COM
	 * declarations.
	 */
	private final String NONAME = "?";
	/**
	 * Header read from the file, replaced by each getNewHeader call.
	 */
	private tUnitTestHeader _header = null;
	public static Logger log = LoggerFactory.getLogger("UNITTEST");

	/**
	 * Recorded calls to other routines in file order; findCall removes each one it returns.
	 */
	private ArrayList<IUnitTestCall> calls = new ArrayList<IUnitTestCall>();
	/**
	 * Cached result of computeHash; 0 means not yet computed.
	 */
	private int hashCode = 0;
	/**
	 * Stream left open by the constructor after reading; nextCall() reads from it.
	 */
	private ObjectInputStream ois;
	/**
	 * Either plain text or fields separated by ConstantsBasic.sFM: reference, tags, text and an
	 * optional fourth call-mode field.
	 */
	private String description = "";

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDoCall(boolean bResult) {
		this._bDoCall = bResult;
	}

	public boolean doCall() {
		return _bDoCall;
	}

	public static void reset() {
	}

	public ArrayList<IUnitTestCall> getCalls() {
		return calls;
	}

	/**
	 * index is 1-based: 1 changes the first returned value; 0 or a value past the list size throws
	 * IndexOutOfBoundsException.
	 */
	public void changeReturnParameter(int index, String param) {
		returnParams.get(index - 1).setStringValue(param);
	}

	/**
	 * Same 1-based rule as changeReturnParameter, applied to the initial parameters.
	 */
	public void changeInitialParameter(int index, String param) {
		initialParams.get(index - 1).setStringValue(param);
	}

	/**
	 * Reads only the description from a test file without loading the rest. Any failure other than
	 * an EOFException in the version check, a version other than VERSION included, makes it return
	 * "N/A".
	 */
	public static String getDescription(File file) throws IOException {
		UnitTestInputStream stream = null;
		ObjectInputStream ois = null;
		try {
			stream = new UnitTestInputStream(file);
			// The header is consumed by UnitTestInputStream before the object stream starts; its
			// value is not needed here.
			tUnitTestHeader header  = stream.getHeader();
			ois = new ObjectInputStream(stream);
			try {
				int iOK = ois.readInt();
				@SuppressWarnings("unused")
				String sRoutine = ois.readUTF();
				// The routine name must be read before the check so the stream is positioned on
				// the call stack either way.
				if (iOK != VERSION) {
					throw new Exception("Version incompatible : File Version : " + iOK + ", Current UTF Version : " + VERSION);
				}
			}
			catch (EOFException e) {
				// old version of file : we reread from start
				int iOK = 0;
				// A file without the leading version int: both streams are reopened and the
				// routine name is read as the first item, after which parsing goes on from the
				// call stack.
				ois.close();
				stream.close();
				stream = new UnitTestInputStream(file);
				ois = new ObjectInputStream(stream);
				String sRoutine = ois.readUTF();
			}
			// The call stack precedes the description and is skipped.
			@SuppressWarnings("unused")
			String sCalls = ois.readUTF();
			String sDescription = ois.readUTF();
			return sDescription;
		}
		catch (Exception e) {
			return "N/A";
		}
		finally {
			// These close the streams reopened in the fallback too, since ois and stream were
			// reassigned there.
			if (ois != null)
				ois.close();
			if (stream != null)
				stream.close();
		}
	}

	/**
	 * Loads a test from file in the order saveAs wrote it. If the file is missing or unreadable,
	 * or any read fails, the object becomes an empty test named after the file, with the error
	 * message as description, so it can still be filled and saved.
	 */
	public tUnitTest(File file) throws IOException {
		_file = file;
		try {
			if (file.exists() && file.canRead()){
				UnitTestInputStream stream = new UnitTestInputStream(file);
				_header  = stream.getHeader();
				ois = new ObjectInputStream(stream);
				try {
					// Any failure here, not only end of stream, is taken as a file without
					// version.
					version = ois.readInt();
					sRoutineName = ois.readUTF();
				}
				catch (Exception e) {
					// old version of file : we reread from start
					version = 0;
					ois.close();
					stream.close();
					stream = new UnitTestInputStream(file);
					ois = new ObjectInputStream(stream);
					sRoutineName = ois.readUTF();
				}
				callStack = ois.readUTF();
				try {
					// A file ending before the description leaves it at its empty default and the
					// later reads then fail into the fallback.
					description = ois.readUTF();
				}
				catch( Exception e) {
					// in some versions of UTF file, description is not present
				}
				if( description == null) {
					System.out.println("Null Description");
				}
				else {
					// Example: a description whose fourth field is "fakecall" turns doCall off;
					// any other fourth field turns it on; fewer than four fields keep the default
					// false.
					String [] parts = description.split(ConstantsBasic.sFM);
					if( parts.length > 3) {
						setDoCall(!parts[3].equals("fakecall"));
					}
				}
				
				// Each read record is preceded by true and the list ends with false, so an empty
				// list is a single false.
				boolean bRead = ois.readBoolean();
				reads = new ArrayList<IUnitTestParam>();
				while( bRead == true){
					reads.add((IUnitTestParam) ois.readUnshared());
					bRead = ois.readBoolean();
				}
				// Parameters are counted rather than flagged, so their number comes first and
				// sizes the loop.
				int iCnt = ois.readInt();
				initialParams = new ArrayList<IUnitTestParam>(iCnt);
				for (int i = 0; i < iCnt; i++) {
					initialParams.add((IUnitTestParam) ois.readUnshared());
				}
				bRead = ois.readBoolean();
				initialCommon = new ArrayList<IUnitTestParam>();
				while( bRead == true){
					// Each common entry must be a tUnitTestCommon; another type throws
					// ClassCastException and sends the whole load to the empty-test fallback.
					IUnitTestParam param = (tUnitTestCommon) ois.readUnshared();
					initialCommon.add(param);
					bRead = ois.readBoolean();
				}
				bRead = ois.readBoolean();
				initialCache = new ArrayList<IUnitTestParam>();
				while( bRead == true){
					// Cache entries must likewise be tUnitTestCache.
					IUnitTestParam param = (tUnitTestCache) ois.readUnshared();
					initialCache.add(param);
					bRead = ois.readBoolean();
				}

				// (re)Build CALL array
				tUnitTestCall call = nextCall();
				while (call != null) {
					if (!call.getRoutine().equals("-return-")) {
						calls.add(call);
						call = nextCall();
					}
					else {
						this.returnParams = call.getParamsOut();
						this.commonChanged = call.getCommonChanged();
						call = null;
					}
				}
				
				// Each of the four trailing lists may be absent: if its first flag cannot be read
				// the list stays empty, and the following lists hit the same end of stream and
				// stay empty as well.
				bRead = false;
				writesExpected = new ArrayList<IUnitTestParam>();
				try {
					bRead = ois.readBoolean();
				}
				catch( Exception e) {
					// some UTF could have no datas : in this case, don't read anymore , reads must be false
				}
				while( bRead == true){
					writesExpected.add((IUnitTestParam) ois.readUnshared());
					bRead = ois.readBoolean();
				}

				bRead = false;
				resultParam = new ArrayList<IUnitTestParam>();
				try {
					bRead = ois.readBoolean();
				}
				catch( Exception e) {
					// some UTF could have no datas : in this case, don't read anymore , reads must be false
				}
				while( bRead == true){
					resultParam.add((IUnitTestParam) ois.readUnshared());
					bRead = ois.readBoolean();
				}

				bRead = false;
				resultCommon = new ArrayList<IUnitTestParam>();
				try {
					bRead = ois.readBoolean();
				}
				catch( Exception e) {
					// some UTF could have no datas : in this case, don't read anymore , reads must be false
				}
				while( bRead == true){
					resultCommon.add((IUnitTestParam) ois.readUnshared());
					bRead = ois.readBoolean();
				}

				bRead = false;
				resultWrite= new ArrayList<IUnitTestParam>();
				try {
					bRead = ois.readBoolean();
				}
				catch( Exception e) {
					// some UTF could have no datas : in this case, don't read anymore , reads must be false
				}

				while( bRead == true){
					resultWrite.add((IUnitTestParam) ois.readUnshared());
					bRead = ois.readBoolean();
				}			
			}
			else {
				// file _file cannot be read. Throw exception
				throw  new IOException("New File. : "+ file.getAbsolutePath());
			}
		}
		catch (Exception e) {
			// IOException here includes the "New File." case raised above for a file that does not
			// exist yet.
			if( e instanceof IOException) {
				e.printStackTrace();
				System.err.print(e.getMessage());
			}
			else {
				System.err.print(e.getMessage());
				e.printStackTrace();
				log.error("Exception : " + e.getMessage(), e);
			}
            description = e.getMessage();
			// Example: "MY.ROUTINE.tut" gives the routine name "MY.ROUTINE"; a name without ".tut"
			// is kept whole.
			String sRoutineNameFromFile = _file.getName();
			if (sRoutineNameFromFile.endsWith(".tut"))
				sRoutineNameFromFile = sRoutineNameFromFile.substring(0, sRoutineNameFromFile.length() - 4);

			this.sRoutineName = sRoutineNameFromFile;
			this.initialParams = new ArrayList<IUnitTestParam>();
			this.initialCommon = new ArrayList<IUnitTestParam>();
			this.initialCache = new ArrayList<IUnitTestParam>();
			this.returnParams = new ArrayList<IUnitTestParam>();
			this.commonChanged = new ArrayList<IUnitTestParam>();
			this.writesExpected = new ArrayList<IUnitTestParam>();
			this.resultParam = new ArrayList<IUnitTestParam>();
			this.resultCommon = new ArrayList<IUnitTestParam>();
			this.resultWrite = new ArrayList<IUnitTestParam>();
			// ois is null here, so nextCall() must not be called on an empty test.
			this.ois = null;
			this.reads = new ArrayList<IUnitTestParam>();
			// An empty test is saved with the current format version.
			version = VERSION;
		}
	}

	protected tUnitTestHeader getHeader() {
		return _header;
	}

	/**
	 * Builds a file header summarising the test: routine name, reference, tags, parameter values,
	 * marked commons and cache entries, and one hash pair per expected result. A name or group
	 * ending in "!!" marks a value for the header.
	 */
	protected tUnitTestHeader getNewHeader() {
		String sRoutineNameForHeader = sRoutineName;
		if( _header != null && _header.getComponentName() != null) {
			// The component name of the header read from the file is appended after "[" so it
			// survives a save.
			sRoutineNameForHeader = sRoutineName + "[" + _header.getComponentName();
		}
		tUnitTestHeader header  = new tUnitTestHeader(sRoutineNameForHeader);

		if (description == null) {
			description="";
		}
		String [] descElems = description.split(ConstantsBasic.sFM);
		// description is either a simple string or a descriptor : ref + tags + description
		if( descElems.length < 3) {
			descElems = new String[] {"","",description};
		}
		
		header.setReference(descElems[0]);
		header.setTags(descElems[1]);

		
		// If any parameter is marked with "!!", only marked ones go into the header; otherwise
		// every named one does. Slots count all parameters, so with names A, B!!, C only slot 1 is
		// set, with B's value.
		boolean bMarkersFound = false;
		int i = 0;
		for (IUnitTestParam param : initialParams) {
			String name = param.getName();
			if (name != null && name.endsWith("!!")) {
				bMarkersFound = true;
				name = name.substring(0, name.length() - 2);
				String value = param.getStringValue();
				header.setParam(i, param.getStringValue());
			}
			i++;
		}
		if (!bMarkersFound) {
			i = 0;
			for (IUnitTestParam param : initialParams) {
				String name = param.getName();
				if (name != null) {
					name = name.endsWith("!!") ? name.substring(0, name.length() - 2) : name;
					String value = param.getStringValue();
					header.setParam(i, param.getStringValue());
				}
				i++;
			}
		}
		// Only commons whose group ends in "!!" are stored, under the group without the marker and
		// the common's index.
		for (IUnitTestParam param : initialCommon) {
			String name = param.getGroup();
			if (name != null && name.endsWith("!!")) {
				name = name.substring(0, name.length() - 2);
				header.setCommon(name, param.getIndex(), param.getStringValue());
			}
		}
		for (IUnitTestParam param : initialCache) {
			String name = param.getGroup();
			if (name != null && name.endsWith("!!")) {
				name = name.substring(0, name.length() - 2);
				header.setCache(name, param.getName(), param.getStringValue());
			}
		}
		// The key uses the parameter position: a numeric name is taken as the position, otherwise
		// the name is matched case-insensitively against the initial parameter names without "!!",
		// and an unknown name falls back to position 0.
		for (IUnitTestParam param : resultParam) {
			String name = param.getName();
			int index = 0;
			try {
				index = Integer.parseInt(name);
			}
			catch (NumberFormatException e) {
				int j = 0;
				for (IUnitTestParam param2 : initialParams) {
					String name2 = param2.getName();
					if (name2 != null && name2.endsWith("!!")) {
						name2 = name2.substring(0, name2.length() - 2);
					}
					if (name2 != null && name2.equalsIgnoreCase(name)) {
						index = j;
						break;
					}
					j++;
				}
				
			}
			// Criteria lose their brackets, so a name matching the third parameter with criteria
			// "<2,1>" gives the key "2(2,1)"; getCriteria() must be non-null here, and an empty
			// one gives a key such as "2()".
			String criteria = param.getCriteria().replace("[", "").replace("]", "").replace(">", "").replace("<", "");
			String val = param.getStringValue();
			header.setHashPair((index + "(" + criteria + ")").hashCode(), val.hashCode());
		}
		for (IUnitTestParam param : resultCommon) {
			String name = param.getGroup();
			int index = param.getIndex(); 
			String criteria = param.getCriteria().replace("[", "").replace("]", "").replace(">", "").replace("<", "");
			String val = param.getStringValue();
			// Example key for a common result: group G, index 4, criteria "<1>" give "G(4)(1)".
			header.setHashPair((name + "(" + index + ")(" + criteria  + ")").hashCode(), val.hashCode());
		}
		for (IUnitTestParam param : resultWrite) {
			String table = param.getTableName();
			String record = param.getRecordId();
			String criteria = param.getCriteria().replace("[", "").replace("]", "").replace(">", "").replace("<", "");
			String val = param.getStringValue();
			// Example key for a write result: table T, record ID and empty criteria give
			// "T(ID)()".
			header.setHashPair((table + "(" + record + ")(" + criteria + ")").hashCode(), val.hashCode());
		}
		// Stored so a later getNewHeader sees this header's component name.
		_header = header;
		return header;
	}

    private String dynArrayBuild(final String rawStr) {
        if (rawStr == null) {
            return "\"\"";
        }
        final char[] chars = rawStr.toCharArray();
        final StringBuilder output = new StringBuilder(chars.length); // Start with initial size equal to chars.length, just in case.
        final StringBuilder multCharSubstr = new StringBuilder(chars.length);
        // Tracks the last quote character seen in the current segment; a middle segment whose last
        // quote was a single quote is wrapped in double quotes, any other in single quotes.
        char quoting = ' '; // For each sub-string, we decide whether to quote it with single quotes or double quotes
        for (char ch : chars) {
            if (ch == '\'' || ch == '"') {
                quoting = ch; // Don't quote with this type of quotation, if possible
            }
            // Example: "A", FM, "B" gives 'A' : @FM : "B"; a leading mark yields just @FM with no
            // empty literal before it, and two marks in a row give @FM : @FM.
            if (ch == Constants.FM || ch == Constants.VM || ch == Constants.SM) {
                if (output.length() > 0) {
                    output.append(" : ");
                }
                if (multCharSubstr.length() > 0) {
                    if (quoting == '\'') {
                        output.append('"').append(multCharSubstr).append('"');
                    } else {
                        output.append('\'').append(multCharSubstr).append('\'');
                    }
                    // Output is never empty after the literal was appended, so each literal is
                    // followed by " : " before its mark.
                    if (output.length() > 0) {
                        output.append(" : ");
                    }
                }
                if (ch == Constants.FM) {
                    output.append("@FM");
                } else if (ch == Constants.VM) {
                    output.append("@VM");
                } else if (ch == Constants.SM) {
                    output.append("@SM");
                }
                quoting = ' ';
                multCharSubstr.setLength(0);
            } else {
                multCharSubstr.append(ch);
            }
        }
        // The last segment uses double quotes by default and single quotes when a single quote was
        // seen last; the enclosing quote character inside it is escaped by closing the literal,
        // concatenating the other kind of quoted quote and reopening.
        if (multCharSubstr.length() > 0) {
            if (output.length() > 0) {
                output.append(" : ");
            }
            if (quoting == '\'') {
                // Need to escape single quotes
                String bang = multCharSubstr.toString().replace("'", "':\"'\":'");
                output.append('\'').append(bang).append('\'');
            } else {
                // Need to escape double quotes
                String qus = multCharSubstr.toString().replace("\"", "\":'\"':\"");
                output.append('"').append(qus).append('"');
            }
        }
        // Only an empty input reaches here; null has already returned a pair of double quotes.
        if (output.length() == 0) {
            return "''"; // For an empty string
        }
        return output.toString();
    }

    /**
     * Callback for walkArray, given one index tuple at a time.
     */
    abstract class arrayWalkerNotification {
		abstract void walk(int[] indices);
	}

	/**
	 * Enumerates every index tuple in row-major order, position i running from structure[i] to
	 * dims[i] - 1, and passes a copy of each to the callback; deeper positions reset to zero
	 * whenever a shallower one advances. Example: dims {2,3} from {0,0} gives
	 * (0,0),(0,1),(0,2),(1,0),(1,1),(1,2). Callers add 1 to each index to address 1-based cells,
	 * and the copy keeps that change from disturbing the walk; a zero dimension yields no tuple.
	 */
	private void walkArray(int[] structure, int[] dims, int iDim, arrayWalkerNotification notification) {
		for (int i = structure[iDim]; i < dims[iDim]; i++) {
			structure[iDim] = i;
			for (int j= iDim+1; j < structure.length; j++)
				structure[j] = 0;
			if (iDim < dims.length - 1)
				walkArray(structure, dims, iDim + 1, notification);
			else
				notification.walk(structure.clone());
		}
	}
	/**
	 * Returns "" for a non-array and otherwise "(" plus aSize() - 1 for each nesting level,
	 * following element 1 at each level. Example: aSize 4 whose element 1 has aSize 3 and no
	 * deeper level gives "(3,2)"; callers test length() > 2 to tell arrays from scalars.
	 */
	private String getVarDimensions(jVar var) {
		String sDimensions = "";
		if (var.aSize() > 0) {
			StringBuilder sb = new StringBuilder("(");
			getVarDimensionsRecurs(var, sb);
			sb.append(")");
			sDimensions = sb.toString();
		}
		return sDimensions;
	}

	private void getVarDimensionsRecurs(jVar var, StringBuilder iDimensions) {
		int iDim = var.aSize();
		if (iDim > 0) {
			// A length of 1 means only "(" is present, so no comma goes before the first number.
			if (iDimensions.length() > 1)
				iDimensions.append(",");
			iDimensions.append(iDim - 1);
			getVarDimensionsRecurs(var.aGet(new int[] { 1 }), iDimensions);
		}
	}

	/**
	 * Example: {1,2} gives "(1,2)".
	 */
	private String arrayToString(int[] indices) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < indices.length; i++) {
			if (i > 0)
				sb.append(",");
			sb.append(indices[i]);
		}
		sb.append(")");
		return sb.toString();
	}
	/**
	 * Names already handed out by getUniqueName; it lives as long as the object, so repeated
	 * convert calls keep counting on.
	 */
	List<String> uniqueNames = new ArrayList<String>();

	/**
	 * Example: the first request for "stubParam" gets "stubParam", later ones "stubParam1",
	 * "stubParam2" and so on.
	 */
	private String getUniqueName(String sRoot, String sExt) {
		int i = 0;
		String sRet = sRoot + sExt;
		while (uniqueNames.contains(sRet)) {
			i++;
			sRet = sRoot + Integer.toString(i) + sExt;
		}
		uniqueNames.add(sRet);
		return sRet;
	}

	/**
	 * Returns the variable name declared at the common's index in its block. A block not declared
	 * at all gives the common's own name; an index past the declared list, or an unnamed slot in
	 * it, gives null.
	 */
	private String getCommonVarName(tUnitTestCommon com, HashMap<String, List<String>> hBlocks) {
		String sRet = null;
		List<String> vars = hBlocks.get(com.getCommonBlock());
		if (vars == null)
			return com.getName();
		if (com.getIndex() < vars.size())
			sRet = vars.get(com.getIndex());
		return sRet;
	}

	/**
	 * Writes the test in the layout the constructor reads. Flagged lists get true before each
	 * entry and false at the end; parameter lists get a count followed by the entries. Entries of
	 * other IUnitTestParam implementations are rebuilt as the concrete types the constructor casts
	 * to.
	 */
	public void saveAs(File outfile) throws IOException {
		UnitTestOutputStream stream = new UnitTestOutputStream(outfile);
		// The header goes to the stream before the object stream writes anything; getNewHeader
		// also replaces _header.
		tUnitTestHeader header = getNewHeader();
		stream.setHeader(header);
		ObjectOutputStream fsOISaved = new ObjectOutputStream(stream);
		fsOISaved.writeInt(version);
		fsOISaved.writeUTF(sRoutineName);
		fsOISaved.writeUTF(callStack);
		fsOISaved.writeUTF(description);

		for (IUnitTestParam read : reads) {
			fsOISaved.writeBoolean(true);
			IUnitTestParam para = read;
			// Read entries that are not tUnitTestParam are rebuilt as READ records, and every
			// entry's hash is refreshed before writing.
			if (!(para instanceof tUnitTestParam)) {
				para = new tUnitTestIO(tUnitTestIO.READ, para.getTableName(), para.getRecordId(), para.getRecord());
			}
			para.computeHash();
			fsOISaved.writeUnshared(para);
		}
		fsOISaved.writeBoolean(false);

		// No flags here: the count is what the constructor uses to size its parameter loop.
		fsOISaved.writeInt(initialParams.size());
		for (IUnitTestParam para : initialParams) {
			if (!(para instanceof tUnitTestParam)) {
				para = new tUnitTestParam(para.getName(), para.getStringValue(), para.needToCheck());
			}
			fsOISaved.writeUnshared(para);
		}
		for (IUnitTestParam param : initialCommon) {
			fsOISaved.writeBoolean(true);
			IUnitTestParam para = param;
			// A common given only as a string is turned back into a value: text split on the
			// separator character becomes a one-dimensional array holding the parts at positions 1
			// to n, and text without it stays a single value. The same conversion is used for
			// every common and cache list below.
			if (!(para instanceof tUnitTestCommon)) {
				String value = para.getStringValue();
				String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
				jVar newVar = null;
				if (parts.length > 1) {
					newVar = jVarFactory.get();
					newVar.aDim(new int[] { parts.length });
					for (int i = 0; i < parts.length; i++) {
						newVar.aGet(new int[] { i + 1 }).set(parts[i]);
					}
				}
				else {
					newVar = jVarFactory.get(value);

				}
				para = new tUnitTestCommon(param.getName(), param.getGroup(), param.getIndex(), newVar);
			}
			fsOISaved.writeUnshared(para);
		}
		fsOISaved.writeBoolean(false);
		for (IUnitTestParam param : initialCache) {
			fsOISaved.writeBoolean(true);
			IUnitTestParam para = param;
			if (!(para instanceof tUnitTestCache)) {
				String value = para.getStringValue();
				String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
				jVar newVar = null;
				if (parts.length > 1) {
					newVar = jVarFactory.get();
					newVar.aDim(new int[] { parts.length });
					for (int i = 0; i < parts.length; i++) {
						newVar.aGet(new int[] { i + 1 }).set(parts[i]);
					}
				}
				else {
					newVar = jVarFactory.get(value);
				}
				para = new tUnitTestCache(param.getGroup(), param.getName(), newVar);
			}
			fsOISaved.writeUnshared(para);
		}
		fsOISaved.writeBoolean(false);

		// Each call is written as routine name, counted inputs, counted outputs, a flag with an
		// optional function return, then flagged lists of commons, cache changes and writes, in
		// the order nextCall reads them.
		for (IUnitTestCall call : calls) {
			fsOISaved.writeUTF(call.getRoutineName());
			fsOISaved.writeInt(call.getParamsIn().size());
			for (IUnitTestParam para : call.getParamsIn()) {
				if (!(para instanceof tUnitTestParam)) {
					para = new tUnitTestParam(para.getName(), para.getStringValue(), para.needToCheck());
				}
				fsOISaved.writeUnshared(para);
			}
			fsOISaved.writeInt(call.getParamsOut().size());
			for (IUnitTestParam para : call.getParamsOut()) {
				if (!(para instanceof tUnitTestParam)) {
					para = new tUnitTestParam(para.getName(), para.getStringValue(), para.needToCheck());
				}
				fsOISaved.writeUnshared(para);
			}

			if (call.getFunctionReturn() != null) {
				fsOISaved.writeBoolean(true);
				IUnitTestParam para = call.getFunctionReturn();
				if (!(para instanceof tUnitTestParam)) {
					// A foreign function return is rebuilt under the name "return" and is not
					// checked.
					para = new tUnitTestParam("return", para.getStringValue(), false);
				}
				fsOISaved.writeUnshared(para);
			}
			else {
				fsOISaved.writeBoolean(false);
			}
			for (IUnitTestParam param : call.getCommons()) {
				fsOISaved.writeBoolean(true);
				IUnitTestParam para = param;
				if (!(para instanceof tUnitTestCommon)) {
					String value = para.getStringValue();
					String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
					jVar newVar = null;
					if (parts.length > 1) {
						newVar = jVarFactory.get();
						newVar.aDim(new int[] { parts.length });
						for (int i = 0; i < parts.length; i++) {
							newVar.aGet(new int[] { i + 1 }).set(parts[i]);
						}
					}
					else {
						newVar = jVarFactory.get(value);
					}
					para = new tUnitTestCommon(param.getName(), param.getGroup(), param.getIndex(), newVar);
				}
				fsOISaved.writeUnshared(para);
			}
			fsOISaved.writeBoolean(false);

			for (IUnitTestParam param : call.getCacheChanged()) {
				fsOISaved.writeBoolean(true);
				IUnitTestParam para = param;
				if (!(para instanceof tUnitTestCache)) {
					String value = para.getStringValue();
					String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
					jVar newVar = null;
					if (parts.length > 1) {
						newVar = jVarFactory.get();
						newVar.aDim(new int[] { parts.length });
						for (int i = 0; i < parts.length; i++) {
							newVar.aGet(new int[] { i + 1 }).set(parts[i]);
						}
					}
					else {
						newVar = jVarFactory.get(value);

					}
					para = new tUnitTestCache(param.getGroup(), param.getName(), newVar);
				}
				fsOISaved.writeUnshared(para);
			}
			fsOISaved.writeBoolean(false);


			for (IUnitTestParam param : call.getWritesDone()) {
				fsOISaved.writeBoolean(true);
				IUnitTestParam para = param;
				if (!(para instanceof tUnitTestIO)) {
					para = new tUnitTestIO(tUnitTestIO.WRITE, para.getTableName(), para.getRecordId(), para.getRecord());
				}
				fsOISaved.writeUnshared(para);
			}
			fsOISaved.writeBoolean(false);
		}


		// write return of call
		fsOISaved.writeUTF("-return-");
		fsOISaved.writeInt(returnParams.size());
		for (IUnitTestParam para : returnParams) {
			if (!(para instanceof tUnitTestParam)) {
				para = new tUnitTestParam(para.getName(), para.getStringValue(), para.needToCheck());
			}
			fsOISaved.writeUnshared(para);
		}
		for (IUnitTestParam param : commonChanged) {
			fsOISaved.writeBoolean(true);
			IUnitTestParam para = param;
			if (!(para instanceof tUnitTestCommon)) {
				String value = para.getStringValue();
				String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
				jVar newVar = null;
				if (parts.length > 1) {
					newVar = jVarFactory.get();
					newVar.aDim(new int[] { parts.length });
					for (int i = 0; i < parts.length; i++) {
						newVar.aGet(new int[] { i + 1 }).set(parts[i]);
					}
				}
				else {
					newVar = jVarFactory.get(value);
				}
				para = new tUnitTestCommon(param.getName(), param.getGroup(), param.getIndex(), newVar);
			}
			fsOISaved.writeUnshared(para);
		}
		fsOISaved.writeBoolean(false);

		// Expected writes that are not tUnitTestParam are rebuilt as WRITE records.
		for (IUnitTestParam para : writesExpected) {
			if (!(para instanceof tUnitTestParam)) {
				para = new tUnitTestIO(tUnitTestIO.WRITE, para.getTableName(), para.getRecordId(), para.getRecord());
			}
			para.computeHash();
			fsOISaved.writeBoolean(true);
			fsOISaved.writeUnshared(para);
		}
		fsOISaved.writeBoolean(false);

		// A null result list writes nothing, not even its closing false; the constructor reads the
		// lists back in this fixed order.
		if (getResultParam() != null){
			for (IUnitTestParam para : getResultParam()) {
				if (!(para instanceof tUnitTestParam)) {
					// Foreign results become checked parameters that keep their criteria.
					IUnitTestParam newPara = new tUnitTestParam(para.getName(), para.getStringValue(), true);
					newPara.setCryteria(para.getCriteria());
					para = newPara;
				}
				para.computeHash();
				fsOISaved.writeBoolean(true);
				fsOISaved.writeUnshared(para);
			}
			fsOISaved.writeBoolean(false);
		}

		if (getResultCommon() != null) {
			for (IUnitTestParam para : getResultCommon()) {
				if (!(para instanceof tUnitTestCommon)) {
					IUnitTestParam newPara = new tUnitTestCommon(para.getName(), para.getGroup(), para.getIndex(), jVarFactory.get(para.getStringValue()));
					newPara.setCryteria(para.getCriteria());
					para = newPara;
				}
				para.computeHash();
				fsOISaved.writeBoolean(true);
				fsOISaved.writeUnshared(para);
			}
			fsOISaved.writeBoolean(false);
		}
		if (getResultWrite() != null) {
			for (IUnitTestParam para : getResultWrite()) {
				if (!(para instanceof tUnitTestIO)) {
					IUnitTestParam newPara = new tUnitTestIO(tUnitTestIO.WRITE, para.getTableName(), para.getRecordId(), para.getRecord());
					newPara.setCryteria(para.getCriteria());
					para = newPara;
				}
				para.computeHash();
				fsOISaved.writeBoolean(true);
				fsOISaved.writeUnshared(para);
			}
			fsOISaved.writeBoolean(false);
		}


		// Closing the object stream also closes the UnitTestOutputStream beneath it.
		fsOISaved.flush();
		fsOISaved.close();
	}

	/**
	 * Writes the test as a text script in this order: test case name, target and description,
	 * input parameters, an initial-context region, a stubs region, the runTest call, and a tests
	 * region of assertions, ending with END.
	 */
	public void convert(File filename) throws IOException {
		String routine = filename.getName();
		// Example: "CUST.TEST_converted.tut" and "CUST.TEST.tut" both give the test case name
		// "CUST.TEST".
		if (routine.endsWith("_converted.tut")) {
			routine = routine.substring(0, routine.length() - "_converted.tut".length());
		}
		final FileWriter oswJBCTUT = new FileWriter(filename);
		if (routine.endsWith(".tut"))
			routine = routine.substring(0, routine.length() - 4);

		oswJBCTUT.write("TESTCASE " + routine);
		oswJBCTUT.write("\n");
		oswJBCTUT.write("    UTF.setTarget(\"" + this.sRoutineName + "\")");
		oswJBCTUT.write("\n");
		// Line breaks are removed so the description literal stays on one script line; the field
		// itself keeps this change.
		description = description.replace("\n", "");
		description = description.replace("\r", "");
		oswJBCTUT.write("    UTF.setDescription(" + dynArrayBuild(description) + ")");
		oswJBCTUT.write("\n");
		// Each initial parameter is assigned by name, arrays through a DIM line and one assignment
		// per assigned, non-empty cell, scalars through a single assignment, and each is then
		// registered with UTF.addParam in list order.
		for (IUnitTestParam param : initialParams) {
			if (!(param instanceof tUnitTestParam)) {
				param = new tUnitTestParam(param.getName(), param.getStringValue(), param.needToCheck());
			}
			// tUnitTestParam is needed here for getjVar.
			tUnitTestParam paramObj = (tUnitTestParam) param;
			final jVar jvParam = paramObj.getjVar();
			String sDimensions = getVarDimensions(jvParam);
			final tUnitTestParam oneParam = paramObj;
			if (sDimensions.length() > 2) {
				oswJBCTUT.write("    DIM " + paramObj.getName() + sDimensions);
				oswJBCTUT.write("\n");
				// Example: "(3,2)" gives bounds {3,2}, so the walk writes cells from (1,1) up to
				// (3,2).
				String[] itDim = sDimensions.substring(1, sDimensions.length() - 1).split(",");
				int[] iItDim = new int[itDim.length];
				for (int i = 0; i < iItDim.length; i++) {
					iItDim[i] = Integer.parseInt(itDim[i]);
				}
				int[] iWalkerIndexes = new int[iItDim.length];
				int iDimForWalking = iItDim.length - 1;
				walkArray(iWalkerIndexes, iItDim, 0, new arrayWalkerNotification() {
					void walk(int[] indexes) {
						for (int i = 0; i < indexes.length; i++) {
							indexes[i] = indexes[i] + 1;
						}
						jVar cell = jvParam.aGet(indexes);
						String sValue = cell.binDump();
						if (cell.isAssigned() && sValue.length() > 0) {
							try {
								oswJBCTUT.write("    " + oneParam.getName() + arrayToString(indexes) + " = " + dynArrayBuild(sValue));
								oswJBCTUT.write("\n");
							}
							catch (IOException e) {
								e.printStackTrace();
							}

						}
					}
				});
			}
			else {
				oswJBCTUT.write("    " + oneParam.getName() + " = " + dynArrayBuild(oneParam.getStringValue()));
				oswJBCTUT.write("\n");
			}
			oswJBCTUT.write("    UTF.addParam(" + oneParam.getName() + ")");
			oswJBCTUT.write("\n");
		}
		oswJBCTUT.write("\n");
		oswJBCTUT.write("**** <region = \"Initial Context\" >");
		oswJBCTUT.write("\n");
		// hBlocks maps each common block to its variable names by index, and hCommons maps each
		// variable name to its value; commons named NONAME go into neither.
		HashMap<String, List<String>> hBlocks = new HashMap<String, List<String>>();
		HashMap<String, jVar> hCommons = new HashMap<String, jVar>();
		for (IUnitTestParam para : initialCommon) {
			if (!(para instanceof tUnitTestCommon)) {
				String value = para.getStringValue();
				String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
				jVar newVar = null;
				if (parts.length > 1) {
					newVar = jVarFactory.get();
					newVar.aDim(new int[] { parts.length });
					for (int i = 0; i < parts.length; i++) {
						newVar.aGet(new int[] { i + 1 }).set(parts[i]);
					}
				}
				else {
					newVar = jVarFactory.get(value);
				}
				para = new tUnitTestCommon(para.getName(), para.getGroup(), para.getIndex(), newVar);
			}
			tUnitTestCommon com = (tUnitTestCommon) para;
			String sCommonVar = com.getName();
			if (!sCommonVar.equals(NONAME)) {
				List<String> hNames = hBlocks.get(com.getCommonBlock());
				if (hNames == null) {
					hNames = new ArrayList<String>();
					hBlocks.put(com.getCommonBlock(), hNames);
				}
				// Pads the block list with nulls so the index can be set; index 3 in an empty
				// block gives [null, null, null, NAME].
				while (com.getIndex() >= hNames.size()) {
					hNames.add(null);
				}
				hNames.set(com.getIndex(), com.getName());
				hCommons.put(sCommonVar, com.getCommon());
			}
		}
		// One COM line per block, such as "COM/BLK/C1,VAR(3)"; unnamed slots get C plus their
		// 1-based position. HashMap iteration decides the order of blocks here and of the
		// assignments below.
		for (String sBlock : hBlocks.keySet()) {
			List<String> vars = hBlocks.get(sBlock);
			StringBuilder sLine = new StringBuilder("    COM/" + sBlock);
			boolean bFirst = true;
			int i = 0;
			for (String sVar : vars) {
				i++;
				if (sVar == null)
					sVar = "C" + i;
				if (bFirst) {
					sLine.append("/");
				}
				else {
					sLine.append(",");
				}
				sLine.append(sVar);
				jVar var = hCommons.get(sVar);
				if (var != null) {
					if (var.aSize() > 0) {
						String s = getVarDimensions(var);
						sLine.append(s);
					}
				}
				bFirst = false;
			}
			oswJBCTUT.write(sLine.toString());
			oswJBCTUT.write("\n");
		}

		// Array commons get assignments only for cells that are assigned and not "0"; a null value
		// is written as "= 0".
		for (final String sCommon : hCommons.keySet()) {
			final jVar jv = hCommons.get(sCommon);
			if (jv == null) {
				oswJBCTUT.write("    " + sCommon + "= 0");
				oswJBCTUT.write("\n");
			}
			else {
				if (jv.aSize() > 0) {
					String sDimensions = getVarDimensions(jv);
					if (sDimensions.length() > 2) {
						String[] itDim = sDimensions.substring(1, sDimensions.length() - 1).split(",");
						int[] iItDim = new int[itDim.length];
						for (int i = 0; i < iItDim.length; i++) {
							iItDim[i] = Integer.parseInt(itDim[i]);
						}
						int[] iWalkerIndexes = new int[iItDim.length];
						int iDimForWalking = iItDim.length - 1;
						walkArray(iWalkerIndexes, iItDim, 0, new arrayWalkerNotification() {
							void walk(int[] indexes) {
								for (int i = 0; i < indexes.length; i++) {
									indexes[i] = indexes[i] + 1;
								}
								jVar cell = jv.aGet(indexes);
								String sValue = cell.toString();
								if (cell.isAssigned() && !(sValue.equals("0"))) {
									try {
										oswJBCTUT.write("    " + sCommon + arrayToString(indexes) + " = " + dynArrayBuild(sValue));
										oswJBCTUT.write("\n");
									}
									catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						});

					}
				}
				else {
					String sValue = jv.toString();
					oswJBCTUT.write("    " + sCommon + "= " + dynArrayBuild(sValue));
					oswJBCTUT.write("\n");
				}
			}
		}
		// A record is set once per table and id, keyed with a tab between them; the not-found
		// marker and entries not of type READ, such as those appended by fakeWrite, are skipped.
		HashSet<String> hValue = new HashSet<String>();
		for (IUnitTestParam param : reads) {
			if (param.getType() == tUnitTestIO.READ) {
				if (!(UnitTestCommon.ArraySeparator + "RECORD NOT FOUND").equals(param.getRecord())) {
					if (!hValue.contains(param.getTableName() + "\t" + param.getRecordId()) ) {
						oswJBCTUT.write("    UTF.setRecord(" + dynArrayBuild(param.getTableName()) + ", " + dynArrayBuild(param.getRecordId()) + ", " + dynArrayBuild(param.getRecord()) + ")");
						oswJBCTUT.write("\n");
						hValue.add(param.getTableName() + "\t" + param.getRecordId());
					}
				}
			}
		}
		for (IUnitTestParam param : initialCache) {
			if (!(param instanceof tUnitTestCache)) {
				String value = param.getStringValue();
				String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
				jVar newVar = null;
				if (parts.length > 1) {
					newVar = jVarFactory.get();
					newVar.aDim(new int[] { parts.length });
					for (int i = 0; i < parts.length; i++) {
						newVar.aGet(new int[] { i + 1 }).set(parts[i]);
					}
				}
				else {
					newVar = jVarFactory.get(value);
				}
				param = new tUnitTestCache(param.getGroup(), param.getName(), newVar);
			}
			tUnitTestCache Cache = (tUnitTestCache) param;
			// Only cache entries of the top subroutine that carry a value are preloaded.
			if (Cache.isInTopSubroutine() && Cache.getCommon() != null) {
				String sValue = Cache.getCommon().toString();
				oswJBCTUT.write("    CachePut(" + dynArrayBuild(Cache.getGroup()) + ", " + dynArrayBuild(Cache.getName()) + ", " + dynArrayBuild(sValue) + ")");
				oswJBCTUT.write("\n");
			}

		}
		oswJBCTUT.write("**** </region>");
		oswJBCTUT.write("\n");
		oswJBCTUT.write("\n");
		oswJBCTUT.write("**** <region = \"Stubs Definition\" >");
		oswJBCTUT.write("\n");
		HashSet<String> hStubsDone = new HashSet<String>();
		for (IUnitTestCall call : calls) {
			String sRoutine = call.getRoutineName();
			// Pairs each input with the output at the same position: column 0 holds inputs, column
			// 1 outputs.
			IUnitTestParam[][] paramSet = new IUnitTestParam[call.getParamsIn().size()][2];
			int i = 0;
			String sParam = "";
			String sIdentifier = "";
			for (IUnitTestParam para : call.getParamsIn()) {
				if (!(para instanceof tUnitTestParam)) {
					para = new tUnitTestParam(para.getName(), para.getStringValue(), para.needToCheck());
				}
				paramSet[i][0] = para;
				if (i > 0) {
					sParam += ", ";
					sIdentifier += ", ";
				}
				sParam += paramSet[i][0].getName();
				// The identifier joins the inputs' binary dumps and, with the routine name, tells
				// identical calls apart.
				sIdentifier += ((tUnitTestParam) paramSet[i][0]).getjVar().binDump();
				i++;
			}
			if (sParam.length() > 0) {
				sParam = "(" + sParam + ")";
				sIdentifier = "(" + sIdentifier + ")";
			}
			// calls without side effects are declared only once and marked repeatable
			boolean bUniqueCall = (call.getFunctionReturn() == null && call.getCommons().size() == 0 && call.getCacheChanged().size() == 0 && call.getWritesDone().size() == 0);
			if (bUniqueCall) {
				// Example: two recorded calls of one routine with the same inputs and no side
				// effects produce one stub; different inputs produce two.
				if (hStubsDone.contains(sRoutine + sIdentifier)) {
					continue;
				}
				hStubsDone.add(sRoutine + sIdentifier);
			}
			oswJBCTUT.write("    STUB = UTF.addStub(\"" + sRoutine + "\")");
			oswJBCTUT.write("\n");
			if (bUniqueCall) {
				oswJBCTUT.write("    UTF.setRepeatable(STUB)");
				oswJBCTUT.write("\n");
			}
			i = 0;
			for (IUnitTestParam para : call.getParamsOut()) {
				if (!(para instanceof tUnitTestParam)) {
					para = new tUnitTestParam(para.getName(), para.getStringValue(), para.needToCheck());
				}
				paramSet[i++][1] = para;
			}
			for (int iParam = 0; iParam < paramSet.length; iParam++) {
				final jVar jvParamIn = ((tUnitTestParam) paramSet[iParam][0]).getjVar();
				final jVar jvParamOut = ((tUnitTestParam) paramSet[iParam][1]).getjVar();
				String sDimensions = getVarDimensions(jvParamIn);
				if (sDimensions.length() > 2) {
					// Array parameters are written into uniquely named .in and .out arrays so
					// several stubs never share a name.
					final String sParamName = getUniqueName("stubParam", "");
					oswJBCTUT.write("    DIM " + sParamName + ".in" + sDimensions);
					oswJBCTUT.write("\n");
					String[] itDim = sDimensions.substring(1, sDimensions.length() - 1).split(",");
					int[] iItDim = new int[itDim.length];
					for (i = 0; i < iItDim.length; i++) {
						iItDim[i] = Integer.parseInt(itDim[i]);
					}
					int[] iWalkerIndexes = new int[iItDim.length];
					int iDimForWalking = iItDim.length - 1;
					walkArray(iWalkerIndexes, iItDim, 0, new arrayWalkerNotification() {
						void walk(int[] indexes) {
							for (int i = 0; i < indexes.length; i++) {
								indexes[i] = indexes[i] + 1;
							}
							jVar cell = jvParamIn.aGet(indexes);
							String sValue = cell.binDump();
							if (cell.isAssigned() && sValue.length() > 0) {
								try {
									oswJBCTUT.write("    " + sParamName + ".in" + arrayToString(indexes) + " = " + dynArrayBuild(sValue));
									oswJBCTUT.write("\n");
								}
								catch (IOException e) {
									e.printStackTrace();
								}

							}
						}
					});
					oswJBCTUT.write("    DIM " + sParamName + ".out" + sDimensions);
					oswJBCTUT.write("\n");
					iWalkerIndexes = new int[iItDim.length];
					iDimForWalking = iItDim.length - 1;
					walkArray(iWalkerIndexes, iItDim, 0, new arrayWalkerNotification() {
						void walk(int[] indexes) {
							for (int i = 0; i < indexes.length; i++) {
								indexes[i] = indexes[i] + 1;
							}
							jVar cell = jvParamOut.aGet(indexes);
							String sValue = cell.binDump();
							if (cell.isAssigned() && sValue.length() > 0) {
								try {
									oswJBCTUT.write("    " + sParamName + ".out" + arrayToString(indexes) + " = " + dynArrayBuild(sValue));
									oswJBCTUT.write("\n");
								}
								catch (IOException e) {
									e.printStackTrace();
								}

							}
						}
					});
					oswJBCTUT.write("    UTF.addStubParam(STUB, " + sParamName + ".in, " + sParamName + ".out)");
					oswJBCTUT.write("\n");
				}
				else {
					// Scalar inputs and outputs are passed as literals directly.
					oswJBCTUT.write("    UTF.addStubParam(STUB, " + dynArrayBuild(paramSet[iParam][0].getStringValue()) + ", " + dynArrayBuild(paramSet[iParam][1].getStringValue()) + ")");
					oswJBCTUT.write("\n");
				}
			}
			if (call.getFunctionReturn() != null) {
				IUnitTestParam param = call.getFunctionReturn();
				if (!(param instanceof tUnitTestParam)) {
					param = new tUnitTestParam("return", param.getStringValue(), false);
				}
				oswJBCTUT.write("    UTF.addStubReturnValue(STUB, " + dynArrayBuild(param.getStringValue()) + ")");
				oswJBCTUT.write("\n");
			}
			for (IUnitTestParam param : call.getCommons()) {
				if (!(param instanceof tUnitTestCommon)) {
					String value = param.getStringValue();
					String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
					jVar newVar = null;
					if (parts.length > 1) {
						newVar = jVarFactory.get();
						newVar.aDim(new int[] { parts.length });
						for (int k = 0; k < parts.length; k++) {
							newVar.aGet(new int[] { k + 1 }).set(parts[k]);
						}
					}
					else {
						newVar = jVarFactory.get(value);

					}
					param = new tUnitTestCommon(param.getName(), param.getGroup(), param.getIndex(), newVar);
				}
				tUnitTestCommon com = (tUnitTestCommon) param;
				List<String> hBlockCommons = hBlocks.get(com.getCommonBlock());
				// A common change is written only if its block was declared in the initial context
				// and has a named slot at that index; other changes produce no line.
				if (hBlockCommons != null) {
					if (com.getIndex() < hBlockCommons.size() && hBlockCommons.get(com.getIndex()) != null) {
						final jVar commonVar = com.getCommon();
						String sDimensions = getVarDimensions(commonVar);
						if (sDimensions.length() > 2) {
							final String uniqueName = getUniqueName("stubCommon", "");
							oswJBCTUT.write("    DIM " + uniqueName + sDimensions);
							oswJBCTUT.write("\n");
							String[] itDim = sDimensions.substring(1, sDimensions.length() - 1).split(",");
							int[] iItDim = new int[itDim.length];
							for (i = 0; i < iItDim.length; i++) {
								iItDim[i] = Integer.parseInt(itDim[i]);
							}
							int[] iWalkerIndexes = new int[iItDim.length];
							int iDimForWalking = iItDim.length - 1;
							walkArray(iWalkerIndexes, iItDim, 0, new arrayWalkerNotification() {
								void walk(int[] indexes) {
									for (int i = 0; i < indexes.length; i++) {
										indexes[i] = indexes[i] + 1;
									}
									jVar cell = commonVar.aGet(indexes);
									String sValue = cell.binDump();
									// Cells that are unassigned or equal to "0" are not written.
									if (cell.isAssigned() && !(sValue.equals("0"))) {
										try {
											oswJBCTUT.write("    " + uniqueName + arrayToString(indexes) + " = " + dynArrayBuild(sValue));
											oswJBCTUT.write("\n");
										}
										catch (IOException e) {
											e.printStackTrace();
										}

									}
								}
							});
							oswJBCTUT.write("    UTF.addStubCommonChange(STUB, " + getCommonVarName(com, hBlocks) + ", " + uniqueName + ")");
							oswJBCTUT.write("\n");
						}
						else {
							oswJBCTUT.write("    UTF.addStubCommonChange(STUB, " + getCommonVarName(com, hBlocks) + ", " + dynArrayBuild(com.getStringValue()) + ")");
							oswJBCTUT.write("\n");
						}
					}
				}
			}
			for (IUnitTestParam param : call.getCacheChanged()) {
				if (!(param instanceof tUnitTestCache)) {
					String value = param.getStringValue();
					String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
					jVar newVar = null;
					if (parts.length > 1) {
						newVar = jVarFactory.get();
						newVar.aDim(new int[] { parts.length });
						for (int k = 0; k < parts.length; k++) {
							newVar.aGet(new int[] { k + 1 }).set(parts[k]);
						}
					}
					else {
						newVar = jVarFactory.get(value);
					}
					param = new tUnitTestCache(param.getGroup(), param.getName(), newVar);
				}
				oswJBCTUT.write("    UTF.addStubCacheChange(STUB, " + dynArrayBuild(param.getGroup()) + ", " + dynArrayBuild(param.getName()) + ", " + dynArrayBuild(param.getStringValue()) + ")");
				oswJBCTUT.write("\n");
			}

			for (IUnitTestParam param : call.getWritesDone()) {
				if (!(param instanceof tUnitTestIO)) {
					param = new tUnitTestIO(tUnitTestIO.WRITE, param.getTableName(), param.getRecordId(), param.getRecord());
				}
				tUnitTestIO io = (tUnitTestIO) param;
				oswJBCTUT.write("    UTF.addStubWriteDone(STUB, " + dynArrayBuild(io.getTableName()) + ", " + dynArrayBuild(io.getRecordId()) + ", " + dynArrayBuild(io.getRecord()) + ")");
				oswJBCTUT.write("\n");
			}
		}

		oswJBCTUT.write("**** </region>");
		oswJBCTUT.write("\n");
		oswJBCTUT.write("\n");
		oswJBCTUT.write("    UTF.runTest()");
		oswJBCTUT.write("\n");
		oswJBCTUT.write("\n");
		oswJBCTUT.write("**** <region =\"Tests\">");
		oswJBCTUT.write("\n");
		for (IUnitTestParam param : returnParams) {
			if (!(param instanceof tUnitTestParam)) {
				tUnitTestParam newParam = null;
				newParam = new tUnitTestParam(param.getName(), param.getStringValue(), param.needToCheck());
			}

		}
		for (IUnitTestParam param : commonChanged) {
			if (!(param instanceof tUnitTestCommon)) {
				String value = param.getStringValue();
				String[] parts = UnitTestCommon.splitIt(value, '\u21b7');
				jVar newVar = null;
				if (parts.length > 1) {
					newVar = jVarFactory.get();
					newVar.aDim(new int[] { parts.length });
					for (int i = 0; i < parts.length; i++) {
						newVar.aGet(new int[] { i + 1 }).set(parts[i]);
					}
				}
				else {
					newVar = jVarFactory.get(value);
				}
				param = new tUnitTestCommon(param.getName(), param.getGroup(), param.getIndex(), newVar);
			}
		}

		for (IUnitTestParam param : writesExpected) {
			if (!(param instanceof tUnitTestParam)) {
				param = new tUnitTestIO(tUnitTestIO.WRITE, param.getTableName(), param.getRecordId(), param.getRecord());
			}
			param.computeHash();
			
		}

		// Assertions follow runTest, so they check values after the tested routine ran.
		if (getResultParam() != null){
			for (IUnitTestParam para : getResultParam()) {
				if (!(para instanceof tUnitTestParam)) {
					tUnitTestParam newPara = new tUnitTestParam(para.getName(), para.getStringValue(), true);
					newPara.setCryteria(para.getCriteria());
					para = newPara;
				}
				writeAssertion(para, oswJBCTUT, null);
			}
		}

		if (getResultCommon() != null) {
			for (IUnitTestParam para : getResultCommon()) {
				if (!(para instanceof tUnitTestCommon)) {
					tUnitTestCommon newPara = new tUnitTestCommon(para.getName(), para.getGroup(), para.getIndex(), jVarFactory.get(para.getStringValue()));
					newPara.setCryteria(para.getCriteria());
					para = newPara;
				}
				para.computeHash();
				// Common results are asserted against their declared name; one without a declared
				// slot is only reported on standard output.
				String commonVarName = getCommonVarName((tUnitTestCommon)para, hBlocks) ;
				if (commonVarName != null) {
					writeAssertion(para, oswJBCTUT, commonVarName);
				}
				else {
					System.out.println("Unknown common : "  + (tUnitTestCommon)para);
				}
			}
		}
		if (getResultWrite() != null) {
			for (IUnitTestParam para : getResultWrite()) {
				if (!(para instanceof tUnitTestIO)) {
					tUnitTestIO newPara = new tUnitTestIO(tUnitTestIO.WRITE, para.getTableName(), para.getRecordId(), para.getRecord());
					newPara.setCryteria(para.getCriteria());
					para = newPara;
				}
				para.computeHash();
				// Expected writes are checked by loading the record into REC and asserting on it.
				oswJBCTUT.write("    REC = UTF.getRecord(" + dynArrayBuild(para.getTableName())  + ", " + dynArrayBuild(para.getRecordId()) + ")");
				oswJBCTUT.write("\n");
				writeAssertion(para, oswJBCTUT, "REC");
			}
		}
		oswJBCTUT.write("**** </region>");
		oswJBCTUT.write("\n");
		oswJBCTUT.write("END");
		oswJBCTUT.write("\n");
		oswJBCTUT.flush();
		oswJBCTUT.close();

	}

	/**
	 * Writes one assertEquals per criterion. Without criteria the whole value is compared;
	 * otherwise the criteria hold ":"-separated items, each an optional "(n)" position into the
	 * value split on ArraySeparator followed by up to three comma-separated coordinates in <> or
	 * [], which pick a part of that element through jRunTime.get.
	 */
	private void writeAssertion(IUnitTestParam para, FileWriter oswJBCTUT, String commonVarName) throws IOException {
		String cryteria = para.getCriteria();
		if (cryteria == null || cryteria.length() == 0) {
			String sParamEC = (commonVarName == null)?para.getName():commonVarName;
			oswJBCTUT.write("    UTF.assertEquals(" + sParamEC + ", " + dynArrayBuild(para.getStringValue()) + ")");

			oswJBCTUT.write("\n");
		}
		else {
			
			String sParamEC = (commonVarName == null)?para.getName():commonVarName;
			String[] cryts = cryteria.split(":");
			// The -1 limit keeps trailing empty elements so positions stay aligned.
			String [] arrayVal = para.getStringValue().split(UnitTestCommon.ArraySeparator, -1);
			for (String crit : cryts) {
				int iPos = 0;
				// Text up to the first ")" is removed whenever ")" is not the first character, but
				// only a leading "(" with a number sets the position, made 0-based.
				int iPos2 = crit.indexOf(")");
				if (iPos2 > 0) {
					if (crit.startsWith("(")) {
						try {
							iPos = Integer.parseInt(crit.substring(1, iPos2));
							iPos--; // positions start at 1
						}
						catch (NumberFormatException e) {	
						}
					}
					crit = crit.substring(iPos2 + 1);
				}
				if( crit.startsWith("<") && crit.endsWith(">")) {
					crit = crit.substring(1, crit.length() - 1);
				}
				if( crit.startsWith("[") && crit.endsWith("]")) {
					crit = crit.substring(1, crit.length() - 1);
				}

				// Parsing stops at the first missing or non-numeric coordinate and leaves it and
				// the later ones at 0; "<3>" gives 3, 0, 0 and "<3,2>" gives 3, 2, 0.
				String[] parts = crit.split(",");
				int i = 0;
				int j = 0;
				int k = 0;
				try {
					i = Integer.parseInt(parts[0]);
					j = parts.length > 0 ? Integer.parseInt(parts[1]) : 0;
					k = parts.length > 1 ? Integer.parseInt(parts[2]) : 0;
				}
				catch (Exception e) {
				}
				String sExpectedValue = "";
				// A first coordinate above 0 extracts a part of the selected element; otherwise
				// the whole element is used, and a position past the end falls back to element 0.
				if( i > 0) {
					CharArray caValue = new CharArray(arrayVal[iPos].toCharArray());
					sExpectedValue = new jRunTime().get(caValue, new Object[]{i,j,k}).toString();
				}
				else {
					if( iPos >= arrayVal.length) {
						iPos = 0;
					}
					sExpectedValue = arrayVal[iPos];
				}
				// The criterion is rebuilt without zero parts: coordinates 3, 2, 0 at position 0
				// give "<3,2>", written as assertEquals(NAME<3,2>, ...).
				String sCryte = "";
				if( iPos > 0) { // 0 is primary value
					sCryte = "("+ iPos +")";
				}
				if( i > 0) { // 0 is primary value
					sCryte += "<"+ i;
				}
				if( j > 0) { // 0 is primary value
					sCryte += ","+ j;
				}
				if( k > 0) { // 0 is primary value
					sCryte += ","+ k;
				}
				if( i > 0) { // 0 is primary value
					sCryte +=  ">";
				}
				
				oswJBCTUT.write("    UTF.assertEquals(" + sParamEC  + sCryte + ", " + dynArrayBuild(sExpectedValue)	+ ")");
				oswJBCTUT.write("\n");
			}
		}
	}


	/**
	 * Answers a call made during a replay. File operations are served from the recorded reads and
	 * fake writes and return a fresh call carrying the results as outputs; any other routine is
	 * looked up among the recorded calls.
	 */
	public tUnitTestCall findCall(String routine, Object params[]) {
		tUnitTestCall sCall = null;
		// startsWith covers the F.READ variants; only F.READ, F.READU and F.READV get extra
		// outputs, other names stop after four.
		if (routine.startsWith("F.READ")) {
			String record = fakeRead(params[0].toString(), params[1].toString());
			ArrayList<IUnitTestParam> paramsAll = new ArrayList<IUnitTestParam>();
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[0].toString())));
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[1].toString())));
			// If the stored value contains the separator, the part before it is the record and the
			// part after it the error message.
			String[] rsplit = record.split(UnitTestCommon.ArraySeparator);
			String errorMsg = "";
			if( rsplit.length > 1) {
				record = rsplit[0];
				errorMsg = rsplit[1];
			}
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(record)));
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[3].toString())));
			if( routine.equals("F.READ")) {
				paramsAll.add(new tUnitTestParam("", jVarFactory.get(errorMsg)));
			}
			else if( routine.equals("F.READU")) {
				paramsAll.add(new tUnitTestParam("", jVarFactory.get(errorMsg)));
				paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[5].toString())));
			}
			else if( routine.equals("F.READV")) {
				paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[4].toString())));
				paramsAll.add(new tUnitTestParam("", jVarFactory.get(errorMsg)));
			}
			sCall = new tUnitTestCall(routine, new ArrayList<IUnitTestParam>(), paramsAll, new ArrayList<IUnitTestParam>(), null, new ArrayList<IUnitTestParam>(),new ArrayList<IUnitTestParam>(), null);

			return sCall;
		}
		else if (routine.startsWith("F.MATREAD")) {
			String record = fakeRead(params[0].toString(), params[1].toString());
			ArrayList<IUnitTestParam> paramsAll = new ArrayList<IUnitTestParam>();
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[0].toString())));
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[1].toString())));
			String[] rsplit = record.split(UnitTestCommon.ArraySeparator);
			String errorMsg = "";
			if( rsplit.length > 1) {
				record = rsplit[0];
				errorMsg = rsplit[1];
			}
			// The record is split on FM into an array sized by dCount; the runtime needs a new
			// session initialised before MATPARSE.
			jVar matAssoc = jVarFactory.get(record);
			int j = matAssoc.dCount(ConstantsBasic.FM);
			jVar jitem = jVarFactory.get();
			jRunTime run = new jRunTime();
			run.DIM(jitem, j);
			jSession session = new jSession();
			run.init(session);
			jAtVariable  atVar = session.atVar;
			run.MATPARSE(jitem, null, null, matAssoc, jAtVariable.FM, null);
			paramsAll.add(new tUnitTestParam("", jitem));
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(errorMsg)));
			if( routine.startsWith("F.MATREADU")) {
				paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[6].toString())));
			}
			sCall = new tUnitTestCall(routine, new ArrayList<IUnitTestParam>(), paramsAll, new ArrayList<IUnitTestParam>(), null, new ArrayList<IUnitTestParam>(),new ArrayList<IUnitTestParam>(), null);
			return sCall;
		}
		else if (routine.startsWith("F.WRITE")) {
			// params[2] becomes the record for table params[0] and id params[1].
			fakeWrite(params[0].toString(), params[1].toString(), params[2].toString());
			ArrayList<IUnitTestParam> paramsAll = new ArrayList<IUnitTestParam>();
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[0].toString())));
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[1].toString())));
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[2].toString())));
			sCall = new tUnitTestCall(routine, new ArrayList<IUnitTestParam>(), paramsAll, new ArrayList<IUnitTestParam>(), null, new ArrayList<IUnitTestParam>(),new ArrayList<IUnitTestParam>(), null);
			return sCall;
		}
		else if (routine.startsWith("F.MATWRITE")) {
			jVar matAssoc = jVarFactory.get();
			jRunTime run = new jRunTime();
			jVar jitem = jVarFactory.get(params[2]);
			jSession session = new jSession();
			run.init(session);
			// MATBUILD flattens the dimensioned array in params[2] into one record before it is
			// stored.
			run.MATBUILD(matAssoc, jitem, null, null, null);
			fakeWrite(params[0].toString(), params[1].toString(), matAssoc.toString());
			ArrayList<IUnitTestParam> paramsAll = new ArrayList<IUnitTestParam>();
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[0].toString())));
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[1].toString())));
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[2].toString())));
			sCall = new tUnitTestCall(routine, new ArrayList<IUnitTestParam>(), paramsAll, new ArrayList<IUnitTestParam>(), null, new ArrayList<IUnitTestParam>(),new ArrayList<IUnitTestParam>(), null);
			return sCall;
		}
		else if (routine.startsWith("F.DELETE")) {
			// A delete is kept as a write of the "<deleted>" record.
			fakeWrite(params[0].toString(), params[1].toString(), "<deleted>");
			ArrayList<IUnitTestParam> paramsAll = new ArrayList<IUnitTestParam>();
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[0].toString())));
			paramsAll.add(new tUnitTestParam("", jVarFactory.get(params[1].toString())));
			sCall = new tUnitTestCall(routine, new ArrayList<IUnitTestParam>(), paramsAll, new ArrayList<IUnitTestParam>(), null, new ArrayList<IUnitTestParam>(),new ArrayList<IUnitTestParam>(), null);
			return sCall;
		}
		// Values that are not jVar are stored as unchecked strings; jVar arguments are kept as the
		// same object.
		ArrayList<IUnitTestParam> paramTarget = new ArrayList<IUnitTestParam>(params.length);
		for (int i = 0; i < params.length; i++) {
			if (!(params[i] instanceof jVar))
				paramTarget.add(new tUnitTestParam(null, params[i].toString(), false));
			else
				// We encountered a passed by reference. We should keep it as
				// such
				paramTarget.add(new tUnitTestParam(null, (jVar) params[i]));
		}
		tUnitTestCall callTarget = new tUnitTestCall(routine, paramTarget, null, null, null, null,null, null);
		tUnitTestCall cComparator = null;
		int iTrouve = -1;
		int i = -1;
		// The first matching recorded call wins and is removed, so repeated identical calls are
		// answered in recorded order and each recorded call is used at most once.
		for (IUnitTestCall candidate : calls) {
			i++;
			if (callTarget.matches((tUnitTestCall) candidate)) {
				cComparator = (tUnitTestCall) candidate;
				sCall = cComparator;
				iTrouve = i;
				break;
			}
		}
		if (sCall != null) {
			calls.remove(iTrouve);
		}
		else {
			// No match prints the call to standard error and returns null.
			System.err.println("CALL " + callTarget.toString() + " CANNOT be found.");
		}
		return sCall;
	}

	public tUnitTestCall nextCall() throws Exception {
		return nextCall(ois);
	}

	/**
	 * Reads one call record in saveAs's layout. For "-return-" only the outputs and commons
	 * follow, so the inputs, function return and writes stay null and the cache changes empty.
	 */
	private tUnitTestCall nextCall(ObjectInputStream ois) throws Exception {
		String sRoutine = ois.readUTF();
		ArrayList<IUnitTestParam> paramIn = null;
		if (!sRoutine.equals("-return-")) {
			int iCnt = ois.readInt();
			paramIn = new ArrayList<IUnitTestParam>(iCnt);
			for (int i = 0; i < iCnt; i++) {
				paramIn.add((IUnitTestParam) ois.readUnshared());
			}
		}
		ArrayList<IUnitTestParam> paramOut = null;
		int iCnt = ois.readInt();
		paramOut = new ArrayList<IUnitTestParam>(iCnt);
		for (int i = 0; i < iCnt; i++) {
			paramOut.add((IUnitTestParam) ois.readUnshared());
		}

		IUnitTestParam functionReturn = null;
		if (!sRoutine.equals("-return-")) {
			boolean bTemp = ois.readBoolean();
			if (bTemp) {
				functionReturn = (IUnitTestParam) ois.readUnshared();
			}
		}

		ArrayList<IUnitTestParam> commons = new ArrayList<IUnitTestParam>();
		boolean bRead = ois.readBoolean();
		while (bRead == true) {
			IUnitTestParam para = (IUnitTestParam) ois.readUnshared();
			commons.add(para);
			bRead = ois.readBoolean();
		}

		ArrayList<IUnitTestParam> cacheChanged = new ArrayList<IUnitTestParam>();
		if (!sRoutine.equals("-return-")) {
			bRead = ois.readBoolean();
			while (bRead == true) {
				IUnitTestParam para = (IUnitTestParam) ois.readUnshared();
				cacheChanged.add(para);
				bRead = ois.readBoolean();
			}
		}
		
		ArrayList<IUnitTestParam> writesDone = null;
		if (!sRoutine.equals("-return-")) {
			bRead = ois.readBoolean();

			writesDone = new ArrayList<IUnitTestParam>();
			while (bRead == true) {
				writesDone.add((IUnitTestParam) ois.readUnshared());
				bRead = ois.readBoolean();
			}
		}
	
		return new tUnitTestCall(sRoutine, paramIn, paramOut, commons, functionReturn, writesDone,cacheChanged, null);
	}



	/**
	 * Looks up a recorded record by exact io match, then by table and id. Returns the record, or
	 * the not-found marker made of ArraySeparator and "RECORD NOT FOUND", which convert recognises
	 * by equality.
	 */
	public String fakeRead(String table, String record) {
		tUnitTestIO io = new tUnitTestIO(tUnitTestIO.READ, table, record, null);
		io.computeHash();
		int iTrouve = reads.indexOf(io);
		if (iTrouve == -1) {
			iTrouve = findIOWithoutHash(table, record);
		}
		String sRet;
		if (iTrouve >= 0) {
			sRet = reads.get(iTrouve).getRecord();
		}
		else {
			sRet = UnitTestCommon.ArraySeparator + "RECORD NOT FOUND";
		}
		return sRet;
	}
	
	/**
	 * Compares table names from their first dot on, keeping the dot, so "ABC.CUSTOMER" and
	 * "XYZ.CUSTOMER" both compare as ".CUSTOMER"; names without a dot, or starting with one, are
	 * compared whole. Every entry in reads must be a tUnitTestIO.
	 */
	private int findIOWithoutHash(String table, String record) {
		int iTrouve;
		// compare table names without their company prefix
		int iPosCompagnie = table.indexOf(".");
		if (iPosCompagnie > 0)
			table = table.substring(iPosCompagnie);
		iTrouve = -1;
		for (int ii = 0; ii < reads.size(); ii++) {
			tUnitTestIO io2 = (tUnitTestIO) reads.get(ii);
			String sCurrTable = io2.getTableName();
			iPosCompagnie = sCurrTable.indexOf(".");
			if (iPosCompagnie > 0)
				sCurrTable = sCurrTable.substring(iPosCompagnie);
			if (table.equals(sCurrTable) && record.equals(io2.getRecordId())) {
				iTrouve = ii;
				break;
			}
		}
		return iTrouve;
	}

	/**
	 * Records a write: the matching read entry gets the new record so later fakeRead calls return
	 * it, or the io is appended to reads if none matches; writesDone is updated the same way but
	 * matched only with indexOf.
	 */
	public void fakeWrite(String table, String record, String value) {
		tUnitTestIO io = new tUnitTestIO(tUnitTestIO.WRITE, table, record, value);

		io.computeHash();
		
		if (reads.indexOf(io) == -1) {
			io.computeHash();
		}

		int idx1 = reads.indexOf(io);
		if (idx1 == -1) {
			idx1 = findIOWithoutHash(table, record);
		}

		if (idx1 >= 0) {
			IUnitTestParam paramRead = reads.get(idx1);
			paramRead.setRecord(value);
		}
		else {
			reads.add(io);
		}

		int idx = writesDone.indexOf(io);
		if (idx >= 0) {
			IUnitTestParam paramWrote = writesDone.get(idx);
			paramWrote.setRecord(value);
		}
		else {
			writesDone.add(io);
		}
	}

	public String getRoutineName() {
		return sRoutineName;
	}

	public ArrayList<IUnitTestParam> getInitialParams() {
		return initialParams;
	}

	public ArrayList<IUnitTestParam> getInitialCommon() {
		// A null list yields a fresh empty list that is not stored.
		return initialCommon == null? new ArrayList<IUnitTestParam>():initialCommon;
	}

	public ArrayList<IUnitTestParam> getReturnParams() {
		return returnParams;
	}

	public ArrayList<IUnitTestParam> getParamsIn() {
		return initialParams;
	}

	public ArrayList<IUnitTestParam> getParamsOut() {
		return returnParams;
	}

	/**
	 * Returns a new list holding the same entries, so adding or removing entries leaves
	 * initialCommon unchanged.
	 */
	public ArrayList<IUnitTestParam> getCommons() {
		ArrayList<IUnitTestParam> list = new ArrayList<IUnitTestParam>();
		for (IUnitTestParam para : initialCommon) {
			list.add(para);
		}
		return list;
	}

	public ArrayList<IUnitTestParam> getInitialCache() {
		ArrayList<IUnitTestParam> list = new ArrayList<IUnitTestParam>();
		for (IUnitTestParam para : initialCache) {
			list.add(para);
		}
		return list;
	}

	public void setParamsIn(ArrayList<IUnitTestParam> initialParams) {
		this.initialParams = initialParams;
	}

	public void setParamsOut(ArrayList<IUnitTestParam> returnParams) {
		this.returnParams = returnParams;
	}

	/**
	 * Merges rather than replaces: incoming entries not yet present are added as copies whose
	 * value is rebuilt from their string, then existing entries missing from the incoming list are
	 * removed. Both checks use contains and so follow the entries' equals; this.initialCommon must
	 * be non-null.
	 */
	public void setCommons(ArrayList<IUnitTestParam> initialCommon) {
		for (IUnitTestParam para : initialCommon) {
			if (!this.initialCommon.contains(para)) {
				IUnitTestParam param = new tUnitTestCommon(para.getName(), para.getGroup(), para.getIndex(), jVarFactory.get(para.getStringValue()));
				this.initialCommon.add(param);
			}
		}
		Iterator<IUnitTestParam> iter = this.initialCommon.iterator();
		while (iter.hasNext()) {
			IUnitTestParam para = iter.next();
			if (!initialCommon.contains(para)) {
				iter.remove();
			}
		}
	}

	/**
	 * Clears the cache and refills it with copies; an incoming entry equal to one already added is
	 * skipped.
	 */
	public void setCache(ArrayList<IUnitTestParam> initialCache) {
		this.initialCache.clear();
		for (IUnitTestParam para : initialCache) {
			if (!this.initialCache.contains(para)) {
				IUnitTestParam param = new tUnitTestCache(para.getGroup(), para.getName(), jVarFactory.get(para.getStringValue()));
				this.initialCache.add(param);
			}
		}

	}

	public void setCalls(ArrayList<IUnitTestCall> calls) {
		this.calls = calls;
	}

	/**
	 * A test with no file does nothing here.
	 */
	public void save() throws IOException {
		if (_file != null) {
			this.saveAs(_file);
		}
	}

	public void setRoutineName(String routineName) {
		this.sRoutineName = routineName;
	}

	/**
	 * Hashes the routine name and input values: routine "R" with inputs 1 and "A" hashes the
	 * string "R [1,A]"; the result is also cached for hashCode.
	 */
	public int computeHash() {
		String testId = sRoutineName + " [";
		if( this.initialParams != null) {
			boolean bFirst = true;
			for (IUnitTestParam para : initialParams) {
				if (!bFirst)
					testId += ",";
				testId += para.getStringValue();
				bFirst = false;
			}
		}
		testId += "]";
		hashCode = testId.hashCode();
		return testId.hashCode();
	}

	public int hashCode() {
		// A hash of exactly 0 cannot be told from "not computed", so such a test recomputes it on
		// each call.
		if (hashCode == 0) {
			hashCode = computeHash();
		}
		return hashCode;
	}

	public ArrayList<IUnitTestParam> getReads() {
		return reads;
	}

	public void setReads(ArrayList<IUnitTestParam> reads) {
		this.reads = reads;
	}

	public ArrayList<IUnitTestParam> getCommonChanged() {
		return commonChanged;
	}

	public void setCommonChanged(ArrayList<IUnitTestParam> commonChanged) {
		this.commonChanged = commonChanged;
	}

	public ArrayList<IUnitTestParam> getWritesExpected() {
		return writesExpected;
	}

	public void setWritesExpected(ArrayList<IUnitTestParam> writesExpected) {
		this.writesExpected = writesExpected;
	}

	/**
	 * The replay writes collected by fakeWrite.
	 */
	protected ArrayList<IUnitTestParam> getWrites() {
		return writesDone;
	}

	public IUnitTestParam getFunctionReturn() {
		// for stub call
		return null;
	}

	public void setFunctionReturn(IUnitTestParam functionReturn) {
		//for stubcall
	}

	/**
	 * Returns null, not the replay writes; getWrites gives those.
	 */
	public ArrayList<IUnitTestParam> getWritesDone() {
		return null;
	}

	public void setWritesDone(ArrayList<IUnitTestParam> writesDone) {
	}

	public ArrayList<IUnitTestParam> getResultParam() {
		return resultParam;
	}

	public ArrayList<IUnitTestParam> getResultCommon() {
		return resultCommon;
	}

	public ArrayList<IUnitTestParam> getResultWrite() {
		return resultWrite;
	}

	public void setResultParam(ArrayList<IUnitTestParam> paramResultEC) {
		this.resultParam = paramResultEC;
	}

	public void setResultCommon(ArrayList<IUnitTestParam> commonResultEC) {
		this.resultCommon = commonResultEC;
	}

	public void setResultWrite(ArrayList<IUnitTestParam> writesResultEC) {
		this.resultWrite = writesResultEC;
	}

	public String getCallStack() {
		return callStack;
	}

	public ArrayList<IUnitTestParam> getCacheChanged() {
		return cacheChanged;
	}

	public void setCacheChanged(ArrayList<IUnitTestParam> cacheChanged) {
		this.cacheChanged = cacheChanged;
	}

	/**
	 * Prints marked values to standard output with the "!!" marker removed: name=value for
	 * parameters, group(index)=value for commons and group(name)=value for cache entries.
	 */
	public void calculateMagigNumbers() {
		StringBuffer sb = new StringBuffer();
		for (IUnitTestParam para : getInitialParams()) {
			String name = para.getName();
			if (name != null && name.endsWith("!!")) {
				name = name.substring(0, name.length() - 2);
				String value = para.getStringValue();
				System.out.println( name + "=" + value);
				sb.append(para.toString());
			}
		}
		for (IUnitTestParam para: getInitialCommon()) {
			String name = para.getGroup();
			if (name != null && name.endsWith("!!")) {
				name = name.substring(0, name.length() - 2);
				String index = Integer.toString(para.getIndex());
				String value = para.getStringValue();
				System.out.println(name + "(" + index + ")=" + value);
				sb.append(para.toString());

			}
		}
		for (IUnitTestParam para : getInitialCache()) {
			String name = para.getGroup();
			if (name != null && name.endsWith("!!")) {
				name = name.substring(0, name.length() - 2);
				String index = para.getName();
				String value = para.getStringValue();
				System.out.println(name + "(" + index + ")=" + value);
				sb.append(para.toString());

			}
		}
		String sChaine = sb.toString();
		int iHash = sChaine.hashCode();
		
	}
	
}
