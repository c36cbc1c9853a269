/*
 * Records one run of a subroutine and its direct callees, then turns that recording into a stored
 * test case and a jBC-style test script. dumpCall runs at each subroutine entry and
 * dumpSubroutineReturn at each exit, and the pair keeps a nesting depth. Only the top subroutine
 * and its direct callees are written into an in-memory object stream; the callees later become
 * stubs. Between calls, the hooks setCommonUsed, setCacheSet, setCacheGet, read and write collect
 * the common variables, cache entries and table I/O that were touched. When the top subroutine
 * returns, the buffer is read back in the order it was written and copied to a .tut record through
 * UnitTestOutputStream, while the test script is built in parallel. The previous recorder is then
 * handed back so the caller can pop to it.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.Common;
import com.fendenor.tafj.common.CommonGroups;
import com.fendenor.tafj.common.Constants;
import com.fendenor.tafj.common.api.IUnitTestParam;
import com.fendenor.tafj.common.api.UnitTestCommon;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Records the call of a subroutine and generates a test case from it.
 */
public class tUnitTestRecorderSubroutine_old implements IUnitTestRecorder
{
	/**
	 * Nesting depth. It is 0 before the top subroutine is entered, 1 while its own body runs, and
	 * higher inside its callees. dumpCall raises it and dumpSubroutineReturn lowers it, so entries
	 * and exits must come in balanced pairs.
	 */
	private int dumpLevel = 0;
	/**
	 * Holds the object stream over tmpStorage while calls are captured. It is then replaced by a
	 * stream over the .tut output while the test is written, and set to null afterwards. Null
	 * means no recording is active, which is what inRecordMode, dumpCall and dumpSituation test.
	 */
	private ObjectOutputStream dumpOS = null;
	/**
	 * Holds the captured call sequence until the top-level return, when it is read back through an
	 * ObjectInputStream.
	 */
	private ByteArrayOutputStream tmpStorage = null;
	private final jSession _session;
	private final File fDumpDirectory;
	/**
	 * READ and WRITE entries in first-seen order. READ entries become setRecord lines and the READ
	 * section of the .tut record; WRITE entries become record assertions.
	 */
	private final ArrayList<IUnitTestParam> _alReadsWrites = new ArrayList<IUnitTestParam>();
	/**
	 * Re-entrancy flag. While it is set, setCommonUsed ignores calls, and inRecordMode and
	 * inTopSubroutine report false. It is raised for the duration of F.READ, F.MATREAD, F.WRITE,
	 * F.MATWRITE and F.DELETE calls, and while getCommonModified scans commons.
	 */
	private boolean isLookingCommon = false;
	/**
	 * The same kind of guard for the cache hooks. It is raised while setCacheSet or setCacheGet
	 * queries the session cache, so nested cache notifications in that window are dropped.
	 */
	private boolean isLookingCache = false;

	// Used common within the test case at any time
	HashSet<tUnitTestCommon> commonUsed = new HashSet<tUnitTestCommon>();
	HashSet<tUnitTestCache> cacheUsed = new HashSet<tUnitTestCache>();
	// On the top subroutine, used common of subroutines ONLY
	HashSet<tUnitTestCommon> subroutineCommonUsed = new HashSet<tUnitTestCommon>();
	/**
	 * Cache entries touched since the last recorded call. dumpCall clears it at depth 0 or 1, and
	 * it is written after a direct callee returns.
	 */
	HashSet<tUnitTestCache> subroutineCacheUsed = new HashSet<tUnitTestCache>();
	/**
	 * Every write seen since the last recorded call, at any depth. It is written after a direct
	 * callee returns, which makes the writes part of that stub's effects.
	 */
	HashSet<IUnitTestParam> subroutineWrites = new HashSet<IUnitTestParam>();
	// On the top subroutine, used common of ALL
	HashSet<tUnitTestCommon> topLevelCommon = new HashSet<tUnitTestCommon>();
	/**
	 * First-seen snapshot of each cache entry, keyed by the hashCode of a tUnitTestCache built
	 * from group and key. Only entries flagged isInTopSubroutine produce CachePut lines or stub
	 * cache changes.
	 */
	HashMap<Integer, tUnitTestCache> topLevelCache = new HashMap<Integer, tUnitTestCache>();

	// Keep a pointer on previous recorder to allow popping
	private final tUnitTestRecorderSubroutine_old _previousDelegate;
	private final String basicRoutine;
	/**
	 * Non-null only when keepPackage was set. A direct callee whose getPackageBasic equals this
	 * value is then neither dumped on entry nor on exit.
	 */
	private final String packageBasic;

	/**
	 * Target chosen through setSaveAs. An absolute path is used as is; otherwise only its name is
	 * placed under fDumpDirectory.
	 */
	private File _recordAs = null;
	private String _lastFileName = null; // Name of the last test generated
	/**
	 * Name given to commons that are not bound to a parameter name. Such commons are copied into
	 * the .tut record only when also found in commonUsed, and they never get a COM declaration in
	 * the script.
	 */
	private final String NONAME = "?";
	/**
	 * Call stack captured at the first dumpCall and written into the .tut record after the routine
	 * name.
	 */
	private String sCallStack = "";
	/**
	 * Stored and returned by getCaptureInnerCallLevel; nothing else in this class reads it.
	 */
	private int _nCaptureInnerCallLevel;
	private final tUnitTestRecorder _recorder;
	public static Logger log = LoggerFactory.getLogger("UNITTEST");

	/**
	 * Captures the BASIC name of the runtime as the recorder's label; the package is kept only
	 * when keepPackage is true.
	 */
	public tUnitTestRecorderSubroutine_old(jSession session, File fDumpDirectory
			, tUnitTestRecorderSubroutine_old previousDelegate, jRunTime time, int captureInnerCallLevel
			, tUnitTestRecorder recorder, boolean keepPackage)
	{
		_session = session;
		this.fDumpDirectory = fDumpDirectory;
		_previousDelegate = previousDelegate;
		basicRoutine = time.getBASICName();
		if (keepPackage)
		{
			packageBasic = time.getPackageBasic();
		}
		else
		{
			packageBasic = null;
		}
		_nCaptureInnerCallLevel = captureInnerCallLevel;
		_recorder = recorder;
	}

	public int getCaptureInnerCallLevel()
	{
		return _nCaptureInnerCallLevel;
	}

	@Override
	public String toString()
	{
		return basicRoutine;
	}

	public String getPackageBasic()
	{
		return packageBasic;
	}

	/**
	 * Allows to save test case as a given file name
	 * @param file
	 */
	@Override
	public void setSaveAs(File file)
	{
		this._recordAs = file;
	}

	/**
	 * If available, return the last generated filename (or null)
	 * @return
	 */
	@Override
	public String getFileName()
	{
		return _lastFileName;
	}

	@Override
	public boolean inTopSubroutine()
	{
		// While commons are being scanned or a READ/WRITE routine runs, recording is reported as
		// off, so hooks that test this do not record their own side effects.
		if (isLookingCommon) return false;
		// Depth 1 means the top subroutine's own code is running, not one of its callees.
		return (dumpOS != null && dumpLevel == 1);
	}

	@Override
	public boolean inRecordMode()
	{
		if (isLookingCommon) return false;
		return (dumpOS != null);
	}
	/**
	 * Perform a dump of entering into or returning from a subroutine
	 * @param time
	 * @param topLevel
	 * @param isReturn
	 * @param retValue
	 * @param args
	 * @throws IOException
	 */
	private void dumpSituation(jRunTime time, boolean topLevel, boolean isReturn, jVar retValue, jVar... args) throws IOException
	{
		// A null varargs array is treated as zero arguments so the count and the loop below still
		// work.
		if (args == null) args = new jVar[0];

		if (dumpOS == null)
		{
			// Exit if saving is not active
			return;
		}

		// These I/O routines are not recorded as calls. On entry the common-tracking guard is
		// raised, and on return it is lowered, because isLookingCommon is set to !isReturn. Their
		// data is instead captured as READ or WRITE entries in dumpSubroutineReturn.
		if (time.getBASICName().startsWith("F.READ") || time.getBASICName().startsWith("F.MATREAD")
				|| time.getBASICName().startsWith("F.WRITE") || time.getBASICName().equals("F.MATWRITE")
				|| time.getBASICName().equals("F.DELETE") )
		{
			// Disable capturing common modification to avoid passing on READ or WRITE
			isLookingCommon = !isReturn;
			return;
		}

		log.debug(" begin dumpSituation " + time.getBASICName() + (isReturn?"   RETURN":"   CALL"));

		// write the subroutine name
		if (isReturn)
		{
			dumpOS.writeUTF("-return-");
		}
		else
		{
			dumpOS.writeUTF(time.getBASICName());
		}

		// write the param list
		String paramList [] = null;
		if (time != null)
		{
			// The static parameter-name list is trimmed or padded to args.length. For example, 3
			// names and 2 args keep the first 2 names, while 2 names and 3 args leave the third
			// name null.
			paramList = jRunTime.getParamListStatic();
			if (paramList != null && paramList.length != args.length)
			{
				String paramCorrectList[] = new String[args.length];
				for (int i = 0; i < Math.min(paramList.length, args.length); i++)
				{
					paramCorrectList[i] = paramList[i];
				}
				paramList = paramCorrectList;
			}
		}
		if (paramList == null)
		{
			paramList = new String[args.length];				
		}
		// The count is written first so the reader knows how many tUnitTestParam objects follow.
		dumpOS.writeInt(args.length);
		int xd=0;
		for (jVar arg : args)
		{
			tUnitTestParam sParam = new tUnitTestParam(paramList[xd++], arg);
			dumpOS.writeUnshared(sParam);
		}

		// Dump return value
		if (isReturn && dumpLevel > 0)
		{
			if (retValue != null)
			{
				dumpOS.writeBoolean(true);
				tUnitTestParam sParam = new tUnitTestParam("Return", retValue);
				dumpOS.writeUnshared(sParam);
			}
			else
			{
				dumpOS.writeBoolean(false);
			}
		}

		// Before each direct callee is entered, the snapshots of the parameter-bound commons are
		// refreshed. A later comparison therefore shows only the changes the callee itself made.
		if (!isReturn && dumpLevel > 0)
		{
			// Update modification of top level common variables used so far
			HashSet<tUnitTestCommon> hssCommonAll = topLevelCommon;
			for (tUnitTestCommon sCommon : hssCommonAll)
			{
				jVar oneVar = _session.getCommon().get(sCommon.getCommonBlock()).getVar(sCommon.getCommonId());
				if (sCommon.getCommon() == null)
				{
					// A snapshot can be null when the common lookup failed on entry; the current
					// value is then taken and marked as modified.
					sCommon.setCommon((jVar)(oneVar.clone()));
					sCommon.setModified(true);
				}
				else
				{
					if (!oneVar.binDump().equals(sCommon.getCommon().binDump()))
					{
						sCommon.getCommon().set((jVar)oneVar.clone()); // as we change the value update the reference
						sCommon.setModified(true);
					}
				}
			}
		}

		// Very top level or return from subroutine, save all common and related information
		// NB : "subroutineCommonUsed" contains common in SUBROUTINE level (not from dumpLevel == 0)
		if (topLevel && (isReturn || dumpLevel > 0))
		{
			HashSet<tUnitTestCommon> hssCommonWrite;
			// At the top-level return (depth 0) this passes true, so commons already flagged as
			// modified are reported even if they are unchanged since their last snapshot. After a
			// callee returns it passes false, which adds changed subroutine-level commons.
			hssCommonWrite = getCommonModified(dumpLevel==0); // get common modifications on TOP level
			for (tUnitTestCommon sCommon : hssCommonWrite)
			{
				dumpOS.writeBoolean(true);
				dumpOS.writeUnshared(sCommon);
			}

			// get other common from subroutines only
			if (dumpLevel > 0)
			{
				for (tUnitTestCommon sCommon : subroutineCommonUsed)
				{
					if (!hssCommonWrite.contains(sCommon) )
					{
						// search the same exact object of the top level using the same identifier
						tUnitTestCommon sCommonWithName = getFromTopLevelCommon(sCommon);
						// A common used only by the callee is written only when it matches a
						// parameter-bound top-level common.
						if (sCommonWithName != null)
						{
							dumpOS.writeBoolean(true);
							// enclose the name with () to tell it has only been used
							// into another subroutine than the top one
							String sName = sCommonWithName.getName();
							// The parentheses are added only for the duration of writeUnshared.
							// ObjectOutputStream serialises the object at call time, so restoring
							// the name afterwards does not alter what was written.
							sCommonWithName.setName("(" + sName + ")");
							dumpOS.writeUnshared(sCommonWithName);
							sCommonWithName.setName(sName);
						}
					}
				}
			}
			// Each group is a run of true-plus-object pairs closed by false; the reader loops on
			// these flags.
			dumpOS.writeBoolean(false); // End of common

			if (dumpLevel > 0)
			{
				// Write cache used by subroutines
				for (tUnitTestCache sCache : subroutineCacheUsed)
				{
					dumpOS.writeBoolean(true);
					dumpOS.writeUnshared(sCache);
				}
			}
			dumpOS.writeBoolean(false); // End of cache

			if (dumpLevel > 0)
			{
				// Write WRITE information
				for (IUnitTestParam sWriteIO : subroutineWrites)
				{
					dumpOS.writeBoolean(true);
					dumpOS.writeUnshared(sWriteIO);
				}
			}
			dumpOS.writeBoolean(false); // End of write
		}
		else
		{
			// Entry of the top subroutine: the initial common state is written as one flagged
			// list.
			if (dumpLevel == 0)
			{
				// Identify if we have common variable used as function parameters using a pre-defined special format
				for (String sParam : time.getVarList())
				{
					// Entries follow the pattern name(Common:BLOCK:ID). For "P(Common:CG:3)", the
					// name is "P", the block is "CG" and the id is 3. The offset 8 is the length
					// of "(Common:", and the last character, ")", is dropped before parsing. An
					// entry that starts at position 0 is skipped because the index must be greater
					// than 0.
					int nCommonSign = sParam.indexOf("(Common:");
					if (nCommonSign > 0)
					{
						String sParamName = sParam.substring(0, nCommonSign);
						int nPoint = sParam.indexOf(":", nCommonSign+8);
						if (nPoint > 0)
						{
							String sCommonName = sParam.substring(nCommonSign+8, nPoint);
							int nCommonId = Integer.parseInt(sParam.substring(nPoint+1, sParam.length()-1));
							jVar originalCommonVar = null;
							// A missing group or index leaves the snapshot null instead of failing
							// the recording.
							try
							{
								Common group = _session.getCommon().get(sCommonName);
								if (group != null)
								{
									try
									{
										originalCommonVar = group.getVars().get(nCommonId);
									}
									catch (Exception e)
									{
									}
								}
							}
							catch (Exception e)
							{
							}
							tUnitTestCommon sParamCommon = new tUnitTestCommon(sParamName, sCommonName, nCommonId, originalCommonVar!=null?(jVar)originalCommonVar.clone():null);
							topLevelCommon.add(sParamCommon);
							dumpOS.writeBoolean(true);
							dumpOS.writeUnshared(sParamCommon);
						}
					}
				}

		        // In case of calling a top level subroutine, dump all used common but the ones used as parameters
		        CommonGroups commonGlob = _session.getCommon();
		        // Dumps every non-null common slot of every group under NONAME. xx counts null
		        // slots too, so the index stays aligned with the position in the group.
		        for (String sCommonGroup : commonGlob.keySet())
		        {
		        	ArrayList<jVar> vars = commonGlob.get(sCommonGroup).getVars();
		        	int xx=0;
		        	for (jVar var : vars)
		        	{
		        		if (var != null)
		        		{
		        			tUnitTestCommon sCommon = new tUnitTestCommon(NONAME, sCommonGroup, xx, (jVar)var.clone());
		        			// Skips slots already written above as parameter-bound commons.
		        			if (!topLevelCommon.contains(sCommon) )
		        			{
		        				dumpOS.writeBoolean(true);
		        				dumpOS.writeUnshared(sCommon);
		        			}
		        		}
		        		xx++;
		        	}
		        }
				dumpOS.writeBoolean(false); // End of common
			}
		}

		log.debug(" end  dumpSituation " + time.getBASICName() + (isReturn?"   RETURN":"   CALL"));
	}

	/**
	 * Get the reference of the top level common variable corresponding to the reference
	 * Basically, the top level only contains Common name and not values but used to identify
	 * unique common by reference and avoid to use the identifier (that can be used as loop counter)
	 * @param commonSample containing reference of an existing common
	 * @return the corresponding common variable from an instance added in the top level HashSet
	 */
	private tUnitTestCommon getFromTopLevelCommon(tUnitTestCommon commonSample)
	{
		// commonSample may originally contains no name and must recompute the
		// hashcode after name set
        commonSample.computeHash();

		for (tUnitTestCommon sCommon : this.topLevelCommon)
		{
			if (sCommon.equals(commonSample))
			{
				return sCommon;
			}
		}
		return null;
	}

	/**
	 * Record the call of the subroutine
	 */
	@Override
	public final void dumpCall(jRunTime time, jVar... args)
	{
		if (dumpOS == null)
		{
			// New test case, search for common and build the file
			try
			{
				// A null dumpOS means this is the first call of a new test case, so a fresh
				// in-memory stream and call-stack snapshot are created.
				sCallStack = time.getSession().getBasicCallStack().toString();
				tmpStorage = new ByteArrayOutputStream();
				dumpOS = new ObjectOutputStream(tmpStorage);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		if (dumpOS != null)
		{
			try
			{
				// Only the top subroutine (depth 0) and its direct callees (depth 1) are written;
				// deeper calls are folded into the direct callee that made them.
				if (dumpLevel <= 1)
				{
					// Subroutine CALL+RETURN are encapsulated into the top one
					boolean bAlreadySaved = dumpLevel == 1 && getPackageBasic() != null && getPackageBasic().equals(time.getPackageBasic());
					if (!bAlreadySaved)
					{
						dumpSituation(time, dumpLevel == 0, false, null, args);
					}
					// These sets collect effects up to the next recorded exit, which attributes
					// them to the call just entered.
					subroutineCommonUsed.clear();
					subroutineCacheUsed.clear();
					subroutineWrites.clear();
				}
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			// The depth is raised even when no dump was written, which keeps it in step with the
			// decrement on return.
			dumpLevel++;
		}
	}

	/**
	 * Record the return from the subroutine; at top level, write the test case
	 * and return the previous recorder
	 */
	public final tUnitTestRecorderSubroutine_old dumpSubroutineReturn(jRunTime time, jVar retValue, jVar... args) throws Exception
	{
		if (dumpOS !=null)
		{
			// The decrement comes first, so a direct callee returns at depth 1 and the top
			// subroutine at depth 0.
			dumpLevel--;
			if (dumpLevel <= 1) // we have a one test case per subroutine call
			{
				try
				{
					boolean bAlreadySaved = dumpLevel == 1 && getPackageBasic() != null && getPackageBasic().equals(time.getPackageBasic());
					// Mirrors the skip in dumpCall: a same-package callee has no entry record, so
					// no exit record is written and nothing else is done for it.
					if (bAlreadySaved)
					{
						return this;
					}
					dumpSituation(time, true, true, retValue, args);
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			
			// Read routines become READ entries. The first two arguments are passed through, and
			// the third gets the error text appended after UnitTestCommon.ArraySeparator when that
			// text is not empty. The error argument is index 4, or index 5 for F.READV.
			if (time.getBASICName().startsWith("F.READ"))
			{
				// position of the error argument
				int FnError = 4;
				if (time.getBASICName().equals("F.READV"))
				{
					FnError = 5;
				}
				String sError = args[FnError].toString();
				String sRecordId = args[2].toString();
				if (sError.length() > 0)
				{
					sRecordId += UnitTestCommon.ArraySeparator + sError;
				}
				read(args[0].toString(), args[1].toString(), sRecordId);
			}
			else if (time.getBASICName().startsWith("F.MATREAD"))
			{
				String sError = args[5].toString();
				jVar jvRecord = jVarFactory.get();
				// MATBUILD joins elements 1 to args[3] of the dimensioned args[2] into one dynamic
				// array.
				time.MATBUILD(jvRecord, args[2], 1, args[3].toInt(), null);
				String sRecordId = jvRecord.toString();
				if (sError.length() > 0)
				{
					sRecordId += UnitTestCommon.ArraySeparator + sError;
				}
				read(args[0].toString(), args[1].toString(), sRecordId);
			}
			else if (time.getBASICName().equals("F.WRITE"))
			{
				write(args[0].toString(), args[1].toString(), args[2].toString());
			}
			else if (time.getBASICName().equals("F.MATWRITE"))
			{
				String sTableName = args[0].toString();
				String sRecordId = args[1].toString();
				jVar jvRecord = jVarFactory.get();
				time.MATBUILD(jvRecord, args[2], 1, args[3].toInt(), null);
				write(sTableName, sRecordId, jvRecord.toString());
			}
			else if (time.getBASICName().equals("F.DELETE"))
			{
				// a deleted record is recorded as a write
				write(args[0].toString(), args[1].toString(), "<deleted>");
			}

			// Buffer for the generated jBC test script
			ByteArrayOutputStream stmJBCTUT = new ByteArrayOutputStream();
			OutputStreamWriter oswJBCTUT = new OutputStreamWriter(stmJBCTUT);

			// Depth 0 means the top subroutine has returned; from here the captured buffer is
			// turned into the test case.
			if (dumpLevel == 0)
			{
				try
				{
					dumpOS.flush();
					// Closing flushes all buffered data into tmpStorage so that toByteArray below
					// sees the complete recording.
					dumpOS.close();
					int i=0;
					String sPadNumber = "";
					jVar jvResult = null;
					java.io.File file;
					String sRoutineName = time.getBASICName();
					if (_recordAs != null)
					{
						if (_recordAs.isAbsolute())
						{
							file = _recordAs;
						}
						else
						{
							file = new File(fDumpDirectory, _recordAs.getName());
						}
					}
					else
					{
						// Finds the first free name. If X.tut and X_0.tut already exist, X_1.tut
						// is chosen.
						file = new File(fDumpDirectory, sRoutineName+".tut");
						while (file.exists())
						{
							sPadNumber = Integer.toString(i++);
							file = new File(fDumpDirectory, sRoutineName+"_"+sPadNumber+".tut");
						}
					}
					String sFilenameTUT = file.getName();
					_lastFileName = file.getAbsolutePath();
					if (log.isInfoEnabled())
					{
						log.debug("UTF : Flushing : " + file.getAbsolutePath());
					}
					System.out.println("Save file : " + _lastFileName);
					UnitTestOutputStream utos = new UnitTestOutputStream(file);
					tUnitTestHeader header = _recorder.getHeader();
					// Reads back the buffer in the same order dumpSituation wrote it: the top
					// entry, then callee entry/exit pairs, then the top exit.
					ObjectInputStream savedStream = new ObjectInputStream(new ByteArrayInputStream(tmpStorage.toByteArray()));
					String savedRoutine = savedStream.readUTF(); // first : subroutine name
					if (header == null)
					{
						// Default header built from the routine name, with the package appended
						// after "[" when one is kept.
						header = new tUnitTestHeader(savedRoutine + (getPackageBasic()!=null?("["+getPackageBasic()):""));
						header.setReference("");
						header.setTags("");
					}
					utos.setHeader(header);
					dumpOS = new ObjectOutputStream(utos);
					// Layout of the .tut record: version, routine, call stack, description, READs,
					// parameters, initial commons, cache, stubs, "-return-", final parameters,
					// final commons and writes.
					dumpOS.writeInt(3); // version for .tut record
					dumpOS.writeUTF(savedRoutine);
					dumpOS.writeUTF(sCallStack);
					dumpOS.writeUTF("Default description for test on \n" + savedRoutine + "\n");

					if (sFilenameTUT.endsWith(".tut"))
					{
						oswJBCTUT.write("TESTCASE " + sFilenameTUT.substring(0, sFilenameTUT.length()-4));
					}
					else
					{
						oswJBCTUT.write("TESTCASE " + sFilenameTUT);
					}
					// Only READ entries go here; WRITE entries are emitted at the end as
					// assertions.
					for (IUnitTestParam param : _alReadsWrites)
					{
						if (param.getType() == tUnitTestIO.READ)
						{
							dumpOS.writeBoolean(true);
							dumpOS.writeUnshared(param);
						}
					}
					dumpOS.writeBoolean(false); // end of READ
					oswJBCTUT.write("\n");
					oswJBCTUT.write("    UTF.setTarget(\"" + sRoutineName + "\")");
					oswJBCTUT.write("\n");
					oswJBCTUT.write("    UTF.setDescription(\"\")");
					oswJBCTUT.write("\n");

					// 1 - Generate the declaration of the parameters
					List<IUnitTestParam> listOfParameters = new ArrayList<IUnitTestParam>();
					int nParams = savedStream.readInt();
					dumpOS.writeInt(nParams);
					for (int i0 = 0; i0 < nParams; i0++)
					{
						// Input parameters are kept so that the final array values can be compared
						// with them in the assertions section.
						IUnitTestParam sParam = (IUnitTestParam)savedStream.readUnshared(); // includes dump value of param at time of the subroutine call
						dumpOS.writeUnshared(sParam);
						listOfParameters.add(sParam);

						// jBCTUT language
						jVar jvParam = ((tUnitTestParam)sParam).getjVar();
						String sDimension = getVarDimensions(jvParam);
						// getVarDimensions returns at least "(0)" for any array and "" otherwise,
						// so a length above 2 means the parameter is dimensioned.
						if (sDimension.length() > 2)
						{
							oswJBCTUT.write("    DIM " + sParam.getName() + sDimension);
							oswJBCTUT.write("\n");

							// "(5,3)" becomes the bounds {5,3}. The walker then visits each index
							// pair, and the callback turns it into the 1-based BASIC subscripts
							// (1,1) up to (5,3).
							String sDimList[] = sDimension.substring(1, sDimension.length()-1).split(",");
							int nMaxDim [] = new int [sDimList.length];
							for (int iDim = 0; iDim < nMaxDim.length; iDim++) nMaxDim[iDim] = Integer.parseInt(sDimList[iDim]);
							int [] index = new int[nMaxDim.length];
							final jVar jvParamThread = jvParam;
							final IUnitTestParam sParamFinal = sParam;
							walkArray(index, nMaxDim, 0, new arrayWalkerNotification()
							{
								@Override
								void walk(int[] index)
								{
									for (int i = 0; i < index.length; i++) index[i]++;
									jVar jvGet = jvParamThread.aGet(index);
									String sVarNew = jvGet.binDump();
									if (jvGet.isAssigned() && sVarNew.length() > 0)
									{
										try
										{
											oswJBCTUT.write("    " + sParamFinal.getName() + arrayToString(index) + " = " + dynArrayBuild(sVarNew));
											oswJBCTUT.write("\n");
										}
										catch (IOException e)
										{
											e.printStackTrace();
										}
									}
								}
							});
						}
						else
						{
							// jBCTUT language
							oswJBCTUT.write("    " + sParam.getName() + " = " + dynArrayBuild(sParam.getStringValue()));
							oswJBCTUT.write("\n");
						}
						oswJBCTUT.write("    UTF.addParam(" + sParam.getName() + ")");
						oswJBCTUT.write("\n");
					}

					oswJBCTUT.write("\n");
					oswJBCTUT.write("**** <region = \"Initial Context\" >");
					oswJBCTUT.write("\n");

					// 2 - Generate the declaration of the common CG,CP.... then get back the value at entering time
					HashMap<String, List<String>> hmCommonNamePerBlock = new HashMap<String, List<String>>();
					HashMap<String, jVar> hmCommonByName = new HashMap<String, jVar>();
					// Reads the initial common list written at top-level entry. Named commons are
					// indexed per block by position, and their values are kept by name for
					// declarations and assertions.
					boolean bKeepCommon = savedStream.readBoolean();
					while (bKeepCommon)
					{
						tUnitTestCommon sCommon = (tUnitTestCommon)savedStream.readUnshared();
						if (!sCommon.getName().equals(NONAME))
						{
							List<String> namePerCommon = hmCommonNamePerBlock.get(sCommon.getCommonBlock());
							if (namePerCommon == null)
							{
								namePerCommon = new ArrayList<String>();
								hmCommonNamePerBlock.put(sCommon.getCommonBlock(), namePerCommon);
							}
							// Pads the block's list with nulls so that index positions line up.
							// For example, index 3 in an empty list yields [null,null,null,name].
							while (sCommon.getIndex() >= namePerCommon.size())
							{
								namePerCommon.add(null);
							}
							namePerCommon.set(sCommon.getIndex(), sCommon.getName());
							hmCommonByName.put(sCommon.getName(), sCommon.getCommon());
						}

						if (sCommon.getName().equals(NONAME))
						{
							// An unnamed common goes into the .tut record only if the code touched
							// it during the run.
							if (commonUsed.contains(sCommon))
							{
								dumpOS.writeBoolean(true);
								dumpOS.writeUnshared(sCommon);
							}
						}
						else
						{
							dumpOS.writeBoolean(true);
							dumpOS.writeUnshared(sCommon);
						}
						bKeepCommon = savedStream.readBoolean();
					}
					dumpOS.writeBoolean(false); // end of common

					// Blocks are visited in HashMap order, which is not defined, so the order of
					// the COM lines can vary. Unnamed slots get the placeholder "C" plus their
					// 1-based position, so [null,"X"] in block B yields "COM/B/C1,X".
					for (String sVarCommonBlock : hmCommonNamePerBlock.keySet())
					{
						List<String> listOfCommon = hmCommonNamePerBlock.get(sVarCommonBlock);
						StringBuilder sCommonDeclaration = new StringBuilder("    COM/" + sVarCommonBlock);
						int nId = 0;
						boolean bFirst = true;
						for (String sCommonVarName : listOfCommon)
						{
							nId++;
							if (sCommonVarName == null) sCommonVarName = "C" + nId;
							if (bFirst)
							{
								sCommonDeclaration.append("/");
							}
							else
							{
								sCommonDeclaration.append(",");
							}
							sCommonDeclaration.append(sCommonVarName);
							jVar jvVar = hmCommonByName.get(sCommonVarName);
							if (jvVar != null && jvVar.aSize() > 0)
							{
								sCommonDeclaration.append(getVarDimensions(jvVar));
							}
							bFirst = false;
						}
						oswJBCTUT.write(sCommonDeclaration.toString());
						oswJBCTUT.write("\n");
					}

					for (String sVarName : hmCommonByName.keySet())
					{
						jVar jvResultCommon = hmCommonByName.get(sVarName);
						if (jvResultCommon == null)
						{
							// A named common with a null snapshot, which happens when its lookup
							// failed on entry, is initialised to 0.
							oswJBCTUT.write("    " + sVarName + "= 0");
							oswJBCTUT.write("\n");
						}
						else if (jvResultCommon.aSize() > 0)
						{
							String sDimension = getVarDimensions(jvResultCommon);
							if (sDimension.length() > 2)
							{
								String sDimList[] = sDimension.substring(1, sDimension.length()-1).split(",");
								int nMaxDim [] = new int [sDimList.length];
								for (int iDim = 0; iDim < nMaxDim.length; iDim++) nMaxDim[iDim] = Integer.parseInt(sDimList[iDim]);
								int [] index = new int[nMaxDim.length];
								final jVar jvResultCommonThread = jvResultCommon;
								final String sVarNameFinal = sVarName;
								walkArray(index, nMaxDim, 0, new arrayWalkerNotification()
								{
									@Override
									void walk(int[] index)
									{
										for (int i = 0; i < index.length; i++) index[i]++;
										jVar jvResultTmp = jvResultCommonThread.aGet(index);
										String sTempResult = jvResultTmp.toString();
										// Elements equal to "0" are not written; only assigned
										// elements with another value get an assignment.
										if (jvResultTmp.isAssigned() && !sTempResult.equals("0"))
										{
											try
											{
												oswJBCTUT.write("    " + sVarNameFinal + arrayToString(index) + " = " + dynArrayBuild(sTempResult));
												oswJBCTUT.write("\n");
											}
											catch (IOException e)
											{
												e.printStackTrace();
											}
										}
									}
								});
							}
						}
						else
						{
							jvResult = jvResultCommon;
							oswJBCTUT.write("    " + sVarName + "= " + dynArrayBuild(jvResult.toString()));
							oswJBCTUT.write("\n");
						}
					}

					for (IUnitTestParam param : _alReadsWrites)
					{
						if (param.getType() == tUnitTestIO.READ)
						{
							// Each READ becomes a preset record for the test harness.
							oswJBCTUT.write("    UTF.setRecord(" + dynArrayBuild(param.getTableName()) + ", " + dynArrayBuild(param.getRecordId()) + ", " + dynArrayBuild(param.getRecord()) + ")");
							oswJBCTUT.write("\n");
						}
					}

					for (tUnitTestCache cache : topLevelCache.values())
					{
						// Only cache entries touched by the top subroutine itself are preset;
						// entries with no snapshot are still copied into the .tut record without a
						// CachePut line.
						if (cache.isInTopSubroutine())
						{
							if (cache.getCommon() != null)
							{
								String sValue = cache.getCommon().toString();
								oswJBCTUT.write("    CachePut(" + dynArrayBuild(cache.getGroup()) + ", " + dynArrayBuild(cache.getName()) + ", " + dynArrayBuild(sValue) + ")");
								oswJBCTUT.write("\n");
							}
							dumpOS.writeBoolean(true);
							dumpOS.writeUnshared(cache);
						}
					}
					dumpOS.writeBoolean(false); // end of cache

					oswJBCTUT.write("**** </region>");
					oswJBCTUT.write("\n");
					oswJBCTUT.write("\n");
					oswJBCTUT.write("**** <region = \"Stubs Definition\" >");
					oswJBCTUT.write("\n");


					// 3 - Generate every subroutine call kept in memory and results
					String funcName = savedStream.readUTF(); // all subroutines called by the top level subroutine
					while (!funcName.equals("-return-"))
					{
						dumpOS.writeUTF(funcName);
						int nFuncParam = savedStream.readInt();
						oswJBCTUT.write("    STUB = UTF.addStub(\"" + funcName + "\")");
						oswJBCTUT.write("\n");
						dumpOS.writeInt(nFuncParam);

						// Column 0 holds the value at entry and column 1 the value at exit, for
						// the same parameter position.
						IUnitTestParam [][] listOfCalledParamValues = new IUnitTestParam[nFuncParam][2];
						for (int iParam = 0; iParam < nFuncParam; iParam++)
						{
							listOfCalledParamValues[iParam][0] = (IUnitTestParam)savedStream.readUnshared();
							dumpOS.writeUnshared(listOfCalledParamValues[iParam][0]);
						}

						// Skips the "-return-" marker that begins the callee's exit record.
						savedStream.readUTF(); // "-return-" marker of the called subroutine

						nFuncParam = savedStream.readInt();
						dumpOS.writeInt(nFuncParam);
						for (int iParam = 0; iParam < nFuncParam; iParam++)
						{
							listOfCalledParamValues[iParam][1] = (IUnitTestParam)savedStream.readUnshared();
							dumpOS.writeUnshared(listOfCalledParamValues[iParam][1]);
						}
						for (int iParam = 0; iParam < nFuncParam; iParam++)
						{
							jVar jvThis = ((tUnitTestParam)listOfCalledParamValues[iParam][0]).getjVar();
							jVar jvOut = ((tUnitTestParam)listOfCalledParamValues[iParam][1]).getjVar();
							// jBCTUT language
							String sDimension = getVarDimensions(jvThis);
							if (sDimension.length() > 2)
							{
								// Each dimensioned stub parameter gets fresh .in and .out arrays
								// named stubParam, stubParam1, and so on, so that several stubs
								// can share one script.
								final String sParamName = getUniqueName("stubParam","");
								oswJBCTUT.write("    DIM " + sParamName + ".in" + sDimension);
								oswJBCTUT.write("\n");

								String sDimList[] = sDimension.substring(1, sDimension.length()-1).split(",");
								int nMaxDim [] = new int [sDimList.length];
								for (int i1 = 0; i1 < nMaxDim.length; i1++) nMaxDim[i1] = Integer.parseInt(sDimList[i1]);
								int [] index = new int[nMaxDim.length];
								final jVar jvOutFinal = jvThis;
								walkArray(index, nMaxDim, 0, new arrayWalkerNotification()
								{
									@Override
									void walk(int[] index)
									{
										for (int i1 = 0; i1 < index.length; i1++) index[i1]++;
										jVar jvGet = jvOutFinal.aGet(index);
										String sVarNew = jvGet.binDump();
										if (jvGet.isAssigned() && sVarNew.length() > 0)
										{
											try
											{
												oswJBCTUT.write("    " + sParamName + ".in" + arrayToString(index) + " = " + dynArrayBuild(sVarNew));
												oswJBCTUT.write("\n");
											}
											catch (IOException e)
											{
												e.printStackTrace();
											}
										}
									}
								});

								oswJBCTUT.write("    DIM " + sParamName + ".out" + sDimension);
								oswJBCTUT.write("\n");

								nMaxDim = new int [sDimList.length];
								for (int i1 = 0; i1 < nMaxDim.length; i1++) nMaxDim[i1] = Integer.parseInt(sDimList[i1]);
								index = new int[nMaxDim.length];
								final jVar jvOutFinal1 = jvOut;
								walkArray(index, nMaxDim, 0, new arrayWalkerNotification()
								{
									@Override
									void walk(int[] index)
									{
										for (int i1 = 0; i1 < index.length; i1++) index[i1]++;
										jVar jvGet = jvOutFinal1.aGet(index);
										String sVarNew = jvGet.binDump();
										if (jvGet.isAssigned() && sVarNew.length() > 0)
										{
											try
											{
												oswJBCTUT.write("    " + sParamName + ".out" + arrayToString(index) + " = " + dynArrayBuild(sVarNew));
												oswJBCTUT.write("\n");
											}
											catch (IOException e)
											{
												e.printStackTrace();
											}
										}
									}
								});
								oswJBCTUT.write("    UTF.addStubParam(STUB, " + sParamName + ".in" + ", " + sParamName + ".out" + ")");
								oswJBCTUT.write("\n");
							}
							else
							{
								// jBCTUT language
								oswJBCTUT.write("    UTF.addStubParam(STUB, " + dynArrayBuild(listOfCalledParamValues[iParam][0].getStringValue()) + ", " + dynArrayBuild(listOfCalledParamValues[iParam][1].getStringValue()) + ")");
								oswJBCTUT.write("\n");
							}
						}


						// The flag written in dumpSituation tells whether the callee's exit record
						// carries a return value.
						bKeepCommon = savedStream.readBoolean();
						dumpOS.writeBoolean(bKeepCommon);
						if (bKeepCommon)
						{
							IUnitTestParam sParam = (IUnitTestParam)savedStream.readUnshared(); // return value of the called subroutine
							dumpOS.writeUnshared(sParam);
							// jBCTUT language
							oswJBCTUT.write("    UTF.addStubReturnValue(STUB, " + dynArrayBuild(sParam.getStringValue()) + ")"); // Just one
							oswJBCTUT.write("\n");
						}

						do
						{
							bKeepCommon = savedStream.readBoolean();
							if (bKeepCommon)
							{
								tUnitTestCommon sCommAfter = (tUnitTestCommon)savedStream.readUnshared();
								List<String> listOfCommon = hmCommonNamePerBlock.get(sCommAfter.getCommonBlock());
								// in jBCTUT world, we only check and modify previously known common
								if (listOfCommon != null && sCommAfter.getIndex() < listOfCommon.size() && listOfCommon.get(sCommAfter.getIndex()) != null)
								{
									// jBCTUT language
									jVar jvChange = sCommAfter.getCommon();
									String sDimension = getVarDimensions(jvChange);
									if (sDimension.length() > 2)
									{
										String sCommonVarNameTeampFinal = getUniqueName("stubCommon","");
										oswJBCTUT.write("    DIM " + sCommonVarNameTeampFinal + sDimension);
										oswJBCTUT.write("\n");

										String sDimList[] = sDimension.substring(1, sDimension.length()-1).split(",");
										int nMaxDim [] = new int [sDimList.length];
										for (int i1 = 0; i1 < nMaxDim.length; i1++) nMaxDim[i1] = Integer.parseInt(sDimList[i1]);
										int [] index = new int[nMaxDim.length];
										final jVar jvResultCommonThread = jvChange;
										final String sVarNameFinal = sCommonVarNameTeampFinal;
										walkArray(index, nMaxDim, 0, new arrayWalkerNotification()
										{
											@Override
											void walk(int[] index)
											{
												for (int i = 0; i < index.length; i++) index[i]++;
												jVar jvResultTmp = jvResultCommonThread.aGet(index);
												String sTempResult = jvResultTmp.binDump();
												if (jvResultTmp.isAssigned() && !sTempResult.equals("0"))
												{
													try
													{
														oswJBCTUT.write("    " + sVarNameFinal + arrayToString(index) + " = " + dynArrayBuild(sTempResult));
														oswJBCTUT.write("\n");
													}
													catch (IOException e)
													{
														e.printStackTrace();
													}
												}
											}
										});
										oswJBCTUT.write("    UTF.addStubCommonChange(STUB, " + getCommonVarName(sCommAfter, hmCommonNamePerBlock) + ", " + sCommonVarNameTeampFinal + ")");
										oswJBCTUT.write("\n");
									}
									else
									{
										oswJBCTUT.write("    UTF.addStubCommonChange(STUB, " + getCommonVarName(sCommAfter, hmCommonNamePerBlock) + ", " + dynArrayBuild(sCommAfter.getStringValue()) + ")");
										oswJBCTUT.write("\n");
									}
								}
								dumpOS.writeBoolean(true);
								dumpOS.writeUnshared(sCommAfter);
							}
						} while (bKeepCommon);
						dumpOS.writeBoolean(false); // end of common

						do
						{
							bKeepCommon = savedStream.readBoolean();
							if (bKeepCommon)
							{
								tUnitTestCache sCacheAfter = (tUnitTestCache)savedStream.readUnshared();
								// The top-level cache map is looked up by hash so that the
								// callee's change can be checked against the entries the top
								// subroutine used.
								tUnitTestCache sCacheTop = topLevelCache.get(sCacheAfter.hashCode());
								// only keep cache entries used by the top subroutine
								if (sCacheTop != null && sCacheTop.isInTopSubroutine())
								{
									// jBCTUT language
									oswJBCTUT.write("    UTF.addStubCacheChange(STUB, " + dynArrayBuild(sCacheAfter.getCommonBlock()) + ", " + dynArrayBuild(sCacheAfter.getName()) + ", " + dynArrayBuild(sCacheAfter.getStringValue()) + ")");
									oswJBCTUT.write("\n");
									dumpOS.writeBoolean(true);
									dumpOS.writeUnshared(sCacheAfter);
								}
							}
						} while (bKeepCommon);
						dumpOS.writeBoolean(false); // end of cache

						do
						{
							bKeepCommon = savedStream.readBoolean();
							if (bKeepCommon)
							{
								// Every write the callee made, at any nested depth, becomes a
								// recorded stub effect.
								tUnitTestIO sWrite = (tUnitTestIO)savedStream.readUnshared();
								// jBCTUT language
								oswJBCTUT.write("    UTF.addStubWriteDone(STUB, " + dynArrayBuild(sWrite.getTableName()) + ", " + dynArrayBuild(sWrite.getRecordId()) + ", " + dynArrayBuild(sWrite.getRecord()) + ")");
								oswJBCTUT.write("\n");
								dumpOS.writeBoolean(true);
								dumpOS.writeUnshared(sWrite);
							}
						} while (bKeepCommon);
						dumpOS.writeBoolean(false); // end of write action

						// after any result from this subroutine, check the next one
						funcName = savedStream.readUTF();
					}
					oswJBCTUT.write("**** </region>");
					oswJBCTUT.write("\n");
					oswJBCTUT.write("\n");
					oswJBCTUT.write("    UTF.runTest()");
					oswJBCTUT.write("\n");
					oswJBCTUT.write("\n");
					oswJBCTUT.write("**** <region =\"Tests\">");
					oswJBCTUT.write("\n");
					
					// 4 - Generate assertions on parameters
					dumpOS.writeUTF(funcName);
					int nFuncParam = savedStream.readInt();
					dumpOS.writeInt(nFuncParam);
					for (int i2 = 0; i2 < nFuncParam; i2++)
					{
						tUnitTestParam sParam = (tUnitTestParam)savedStream.readUnshared();
						final jVar jvAfter = sParam.getjVar();
						String sDimension = getVarDimensions(jvAfter);
						jVar jvBeforeFound = null;
						// The entry value is found by parameter name; if names repeat, the last
						// match is used.
						for (IUnitTestParam paramBef : listOfParameters)
						{
							if (paramBef.getName().equals(sParam.getName()))
							{
								jvBeforeFound = ((tUnitTestParam)paramBef).getjVar();
							}
						}
						final jVar jvBefore = jvBeforeFound;
						// For arrays, only elements that changed are asserted. Scalars are always
						// asserted against their final value.
						if (sDimension.length() > 2)
						{
							String sDimList[] = sDimension.substring(1, sDimension.length()-1).split(",");
							int nMaxDim [] = new int [sDimList.length];
							for (int iDim = 0; iDim < nMaxDim.length; iDim++) nMaxDim[iDim] = Integer.parseInt(sDimList[iDim]);
							int [] index = new int[nMaxDim.length];
							final tUnitTestParam sParamFinal = sParam;
							walkArray(index, nMaxDim, 0, new arrayWalkerNotification()
							{
								@Override
								void walk(int[] index)
								{
									for (int i = 0; i < index.length; i++) index[i]++;
									jVar jvGet = jvAfter.aGet(index);
									String sVarNew = jvGet.toString();
									String sVarOld = jvBefore.aGet(index).toString();
									if (jvGet.isAssigned() && !sVarNew.equals(sVarOld))
									{
										try
										{
											oswJBCTUT.write("    UTF.assertEquals(" + sParamFinal.getName() + arrayToString(index) + ", " + dynArrayBuild(sVarNew) + ")");
											oswJBCTUT.write("\n");
										}
										catch (IOException e)
										{
											e.printStackTrace();
										}
									}
								}
							});
						}
						else
						{
							oswJBCTUT.write("    UTF.assertEquals(" + sParam.getName() + ", " + dynArrayBuild(sParam.getStringValue()) + ")");
							oswJBCTUT.write("\n");
						}
						dumpOS.writeUnshared(sParam);
					}

					bKeepCommon = savedStream.readBoolean();
					while (bKeepCommon)
					{
						tUnitTestCommon sCommAfter = (tUnitTestCommon)savedStream.readUnshared();
						List<String> listOfCommon = hmCommonNamePerBlock.get(sCommAfter.getCommonBlock());
						// As in the stub section, only parameter-named commons produce assertions,
						// while every common is copied into the .tut record.
						if (listOfCommon != null && sCommAfter.getIndex() < listOfCommon.size() && listOfCommon.get(sCommAfter.getIndex()) != null)
						{
							// jBCTUT language
							final String sVarName = getCommonVarName(sCommAfter, hmCommonNamePerBlock);
							final jVar jvBefore = hmCommonByName.get(sVarName);
							final jVar jvAfter = sCommAfter.getCommon();
							String sDimension = getVarDimensions(sCommAfter.getCommon());
							if (sDimension.length() > 2)
							{
								String sDimList[] = sDimension.substring(1, sDimension.length()-1).split(",");
								int nMaxDim [] = new int [sDimList.length];
								for (int iDim = 0; iDim < nMaxDim.length; iDim++) nMaxDim[iDim] = Integer.parseInt(sDimList[iDim]);
								int [] index = new int[nMaxDim.length];
								walkArray(index, nMaxDim, 0, new arrayWalkerNotification()
								{
									@Override
									void walk(int[] index)
									{
										for (int i = 0; i < index.length; i++) index[i]++;
										jVar jvGet = jvAfter.aGet(index);
										String sVarNew = jvGet.toString();
										String sVarOld = jvBefore.aGet(index).toString();
										if (jvGet.isAssigned() && !sVarNew.equals(sVarOld))
										{
											try
											{
												oswJBCTUT.write("    UTF.assertEquals(" + sVarName + arrayToString(index) + ", " + dynArrayBuild(sVarNew) + ")");
												oswJBCTUT.write("\n");
											}
											catch (IOException e)
											{
												e.printStackTrace();
											}
										}
									}
								});
							}
							else
							{
								oswJBCTUT.write("    UTF.assertEquals(" + getCommonVarName(sCommAfter, hmCommonNamePerBlock) + ", " + dynArrayBuild(sCommAfter.getStringValue()) + ")");
								oswJBCTUT.write("\n");
							}
						}
						dumpOS.writeBoolean(true);
						dumpOS.writeUnshared(sCommAfter);
						bKeepCommon = savedStream.readBoolean();
					}
					dumpOS.writeBoolean(false); // End of common in assertions

					for (IUnitTestParam writeIO : this._alReadsWrites)
					{
						// Each WRITE entry becomes a fetch of the record followed by an equality
						// check on its final content.
						if (writeIO.getType() == tUnitTestIO.WRITE)
						{
							// jBCTUT language
							oswJBCTUT.write("    REC = UTF.getRecord(" + dynArrayBuild(writeIO.getTableName()) + ", " + dynArrayBuild(writeIO.getRecordId()) + ")");
							oswJBCTUT.write("\n");
							oswJBCTUT.write("    UTF.assertEquals(REC, " + dynArrayBuild(writeIO.getRecord()) + ")");
							oswJBCTUT.write("\n");
							dumpOS.writeBoolean(true);
							dumpOS.writeUnshared(writeIO);
						}
					}
					dumpOS.writeBoolean(false); // End of write in assertions

					dumpOS.flush();
					dumpOS.close();
					// Clearing the stream ends record mode, so the next dumpCall starts a new test
					// case.
					dumpOS = null;
					oswJBCTUT.write("**** </region>");
					oswJBCTUT.write("\n");
					oswJBCTUT.write("END");
					oswJBCTUT.write("\n");

					// reset sets used for current test case
					commonUsed.clear();
					// These sets are emptied for the next recording; topLevelCache and uniqueNames
					// are not reset here.
					topLevelCommon.clear();
					subroutineWrites.clear();
					_alReadsWrites.clear();
					subroutineCommonUsed.clear();

					// Save the generated jBC test script
					oswJBCTUT.flush();
					// The script is stored in the user's home directory under the same file name
					// as the .tut record.
					FileOutputStream fosTUTBackup = new FileOutputStream(new File(System.getProperty("user.home"), sFilenameTUT));
					fosTUTBackup.write(stmJBCTUT.toByteArray());
					fosTUTBackup.flush();
					fosTUTBackup.close();
					oswJBCTUT.close();
					stmJBCTUT.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}

				// Returned even when an I/O error cut the write short, so the caller can still pop
				// back to the previous recorder.
				return _previousDelegate;			
			}
		}

		return this;
	}

	/**
	 * Names already handed out by getUniqueName for script variables; the list lasts as long as
	 * the recorder.
	 */
	List <String> uniqueNames = new ArrayList<String>();
	/**
	 * Appends the first free counter: the first call gives "stubParam", then "stubParam1",
	 * "stubParam2", and so on.
	 */
	private String getUniqueName(String prefix, String suffix)
	{
		String sPrefix = "";
		int i = 0;
		String sReturnName = prefix + suffix;
		while (uniqueNames.contains(sReturnName))
		{
			i++;
			sPrefix = Integer.toString(i);
			sReturnName = prefix + sPrefix + suffix;
		}
		uniqueNames.add(sReturnName);
		return sReturnName;
	}

	/**
	 * Callers first check that the block is present in the map, so this returns the parameter name
	 * at the common's index, or null when the index is beyond the list.
	 */
	private String getCommonVarName(tUnitTestCommon sCommAfter, HashMap<String, List<String>> hmCommonNamePerBlock)
	{
		String sVarName = null;
		List<String> namePerCommon = hmCommonNamePerBlock.get(sCommAfter.getCommonBlock());
		if (sCommAfter.getIndex() < namePerCommon.size())
		{
			sVarName = namePerCommon.get(sCommAfter.getIndex());
		}

		return sVarName;
	}

	/**
	 * Convert a string TAFJ DynArray into a BasicArray EQU 
	 * @param value
	 * @return
	 */
	private String dynArrayBuild(String value)
	{
		char bRead[] = value.toCharArray();

		// split on field, value and sub-value marks and quote each part
		StringBuilder sFinal = new StringBuilder(bRead.length);
		StringBuilder sBuilder = new StringBuilder(bRead.length);
		char cLastSeparator = ' ';
		for (char cRead : bRead)
		{
			// Tracks the last quote character inside the current segment, so that middle segments
			// can be wrapped in the other kind of quote.
			if (cRead == '\'' || cRead == '"')
			{
				cLastSeparator = cRead;
			}
			if (cRead == Constants.FM || cRead == Constants.VM || cRead == Constants.SM)
			{
				if (sBuilder.length() > 0)
				{
					if (sFinal.length() > 0) sFinal.append(" : "); // For the separator
					if (cLastSeparator == '\'') sFinal.append('"').append(sBuilder).append('"');
					else sFinal.append('\'').append(sBuilder).append('\'');
				}
				// Consecutive marks produce no empty segment: two FMs give "@FM : @FM".
				if (sFinal.length() > 0) sFinal.append(" : "); // For the separator

				if (cRead == Constants.FM) sFinal.append("@FM");
				else if (cRead == Constants.VM) sFinal.append("@VM");
				else if (cRead == Constants.SM) sFinal.append("@SM");
				sBuilder.setLength(0);
				cLastSeparator = ' ';
			}
			else
			{
				sBuilder.append(cRead);
			}
		}
		if (sBuilder.length() > 0)
		{
			if (sFinal.length() > 0) sFinal.append(" : "); // For the separator

			// In the final segment, each embedded quote of the wrapping kind is split out and
			// joined as a separately quoted character; in single quotes, for example, a ' becomes
			// ':"'":'.
			if (cLastSeparator == '\'')
			{
				final String sTrim = sBuilder.toString().replace("'", "':\"'\":'");
				sFinal.append('\'').append(sTrim).append('\'');
			}
			else
			{
				final String sTrim = sBuilder.toString().replace("\"", "\":'\"':\"");
				sFinal.append('"').append(sTrim).append('"');
			}
		}
		if (sFinal.length() == 0) return "''";
		return sFinal.toString();
	}

	/**
	 * Builds the dimension list as "(" plus each size minus 1 plus ")". For example, an outer
	 * aSize of 6 whose element 1 has aSize 4 gives "(5,3)", and a non-array gives "".
	 */
	private String getVarDimensions(jVar jvResult)
	{
		if (jvResult.aSize() > 0)
		{
			StringBuilder sDimList = new StringBuilder("(");
			getVarDimensionsRecurs(jvResult, sDimList);
			sDimList.append(")");
			return sDimList.toString();
		}
		return "";
	}
	
	private void getVarDimensionsRecurs(jVar jvResult, StringBuilder sDimList)
	{
		int aSize = jvResult.aSize();
		if (aSize > 0)
		{
			if (sDimList.length() > 1) sDimList.append(",");
			sDimList.append(aSize-1);
			// Inner sizes are taken from element 1 only, so every row is assumed to have the same
			// size as the first.
			getVarDimensionsRecurs(jvResult.aGet(new int[]{1}), sDimList);
		}
	}

	private String arrayToString(int [] index)
	{
		StringBuilder sbIndex = new StringBuilder("(");
		for (int i=0; i < index.length; i++)
		{
			if (i > 0) sbIndex.append(",");
			sbIndex.append(index[i]);
		}
		sbIndex.append(")");
		return sbIndex.toString();
	}
	
	abstract class arrayWalkerNotification
	{
		abstract void walk(int[] index);
	}
	
	/**
	 * Visits every index combination below nMaxDim, with the last dimension changing fastest.
	 * Deeper indices are reset to 0 on each step, and the callback receives a copy because the
	 * callbacks increment the array in place.
	 */
	private void walkArray(int[] index, int[] nMaxDim, int nLevel, arrayWalkerNotification notification)
	{
		for (int i = index[nLevel]; i < nMaxDim[nLevel]; i++)
		{
			index[nLevel] = i;
			for (int i1 = nLevel+1; i1 < index.length; i1++) index[i1] = 0;
			if (nLevel < nMaxDim.length-1)
			{
				walkArray(index, nMaxDim, nLevel+1, notification);
			}
			else
			{
				notification.walk(index.clone());
			}
		}
	}

	/**
	 * Collect the common variables modified since they were last recorded
	 * @param topLevel true when called for the top level subroutine
	 * @return the modified common variables
	 */
	private HashSet<tUnitTestCommon> getCommonModified(boolean topLevel)
	{
		// The guard keeps setCommonUsed from recording the accesses made during this scan.
		isLookingCommon = true;
		HashSet<tUnitTestCommon> hssModified = new HashSet<tUnitTestCommon>();
		HashSet<tUnitTestCommon> hssCommonAll;
		// In stub mode only parameter-bound top-level commons are compared; otherwise every common
		// touched during the run is.
		if (_recorder.getStubMode())
		{
			hssCommonAll = this.topLevelCommon;
		}
		else
		{
			hssCommonAll = commonUsed;
		}
		for (tUnitTestCommon sCommon : hssCommonAll)
		{
			jVar oneVar = _session.getCommon().get(sCommon.getCommonBlock()).getVar(sCommon.getCommonId());
			// A common is reported when its current value is non-null and either it is flagged as
			// modified at top level, it has no snapshot, or its binDump differs from the snapshot;
			// the snapshot is then updated.
			if (oneVar != null && (sCommon.isModified() && topLevel || sCommon.getCommon() == null
					|| !oneVar.binDump().equals(sCommon.getCommon().binDump())))
			{
				sCommon.setCommon((jVar)oneVar.clone());
				hssModified.add(sCommon);
				sCommon.setModified(true);
			}
		}
		if (!topLevel)
		{
			for (tUnitTestCommon sCommon : subroutineCommonUsed)
			{
				jVar oneVar = _session.getCommon().get(sCommon.getCommonBlock()).getVar(sCommon.getCommonId());
				if (oneVar != null && !oneVar.binDump().equals(sCommon.getCommon().binDump()))
				{
					sCommon.setCommon((jVar)oneVar.clone());
					hssModified.add(sCommon);
					sCommon.setModified(true);
				}
			}
		}
		isLookingCommon = false;
		return hssModified;
	}

	@Override
	public void propertySet(String tableName, String recordId, Object record, String type, int position)
	{
	}

	@Override
	public void propertyGet(String tableName, String recordId, String type, int position)
	{
	}
	
	@Override
	public void propertySet(String prop, String tableName, int[] pos, Object record, String type, int position)
	{
	}

	@Override
	public void propertyGet(String prop, String tableName, int[] pos, String type, int position)
	{
	}

	@Override
	public void dumpReturn(jRunTime time, jVar retValue, jVar... args) throws Exception
	{
	}

	@Override
	public void propertyClear(String tableName, String recordId, String ref, int xd)
	{
	}

	@Override
	public void setCacheSet(String group, String key, jVar data)
	{
		// Do not add the cache involved by the record used itself
		if (isLookingCache) return;
		isLookingCache = true;

		tUnitTestCache sCache = new tUnitTestCache(group, key, null);
		tUnitTestCache sCacheFound = topLevelCache.get(sCache.hashCode());
		jVar jvUsed = null;
		if (sCacheFound == null)
		{
			if (data != null)
			{
				sCache.setCommon((jVar)data.clone());
			}
			topLevelCache.put(sCache.hashCode(), sCache);
		}
		else
		{
			sCache = sCacheFound;
		}
		if (inTopSubroutine())
		{
			// only if getter/setter used for top level subroutine
			sCache.setInTopSubroutine(true);
		}

		String strGroup = group;
		String strName = key;
		jVar jvGroup = jVarFactory.get(strGroup);
		jVar jvName =  jVarFactory.get(strName);
		
 		// The value is read back from the session cache after the set, and that value is what gets
 		// recorded.
 		jVar jvResult = _session.getCache().CacheGet(jvGroup, jvName); // request data from higher level DL
 		jvUsed = (jVar)jvResult.clone();

		// keep track of the set/get of cache
 		tUnitTestCache hmCommoRef = new tUnitTestCache(group, key, jvUsed);
		subroutineCacheUsed.add(hmCommoRef);
		
		isLookingCache = false;
	}

	@Override
	public void setCacheGet(String group, String key)
	{
		// Do not add the cache involved by the record used himself
		if (isLookingCache) return;
		// Reads are tracked only from the top subroutine's own code, and only when the cache
		// returns an assigned value.
		if (inTopSubroutine())
		{
			// only if getter/setter used for top level subroutine
			isLookingCache = true;

	        // Get the result of the method
			jVar jvResult = _session.getCache().CacheGet(jVarFactory.get(group), jVarFactory.get(key)); // request data from higher level DL
			if (jvResult != null && jvResult.isAssigned())
			{
				tUnitTestCache sCache = new tUnitTestCache(group, key, null);
				tUnitTestCache sCacheFound = topLevelCache.get(sCache.hashCode());
				if (sCacheFound == null)
				{
					sCache.setCommon((jVar)jvResult.clone());
					topLevelCache.put(sCache.hashCode(), sCache);
				}
				else
				{
					sCache = sCacheFound;
				}
				sCache.setInTopSubroutine(true);
			}
			isLookingCache = false;
		}
	}

	@Override
	public void setCommonUsed(String sCommSBlock, int nCommonId)
	{
		// Do not add the common involved by the record used itself
		if (isLookingCommon) return;
		isLookingCommon = true;
		jVar jvFound = null;
		Common com = _session.getCommon().get(sCommSBlock);
		if (com != null)
		{
			jvFound = com.getVar(nCommonId);
		}
		isLookingCommon = false;

		// keep track of the set of common
		tUnitTestCommon sCommonUsed = new tUnitTestCommon("", sCommSBlock, nCommonId, null);
		if (!this.subroutineCommonUsed.contains(sCommonUsed))
		{
			jVar jvClone = jvFound == null ? jVarFactory.get() : (jVar)jvFound.clone();
			sCommonUsed.setCommon(jvClone);
			this.subroutineCommonUsed.add(sCommonUsed);
		}
		// Added to commonUsed on every use; this set decides which unnamed commons reach the .tut
		// record.
		this.commonUsed.add(sCommonUsed);
	}

	@Override
	public void read(String sTable, String sRecord, String sRecordId)
	{
		// A read is kept only once and only if no matching write precedes it. A read after a write
		// sees data the test itself produced, so it needs no preset.
		tUnitTestIO oneIO = new tUnitTestIO(tUnitTestIO.READ, sTable, sRecord, sRecordId);
		if (!_alReadsWrites.contains(oneIO))
		{
			// not already used as read
			// only keep read where no record is written before, otherwise, simply consider as a previous write from test case
			oneIO.setType(tUnitTestIO.WRITE);
			boolean bIOUsedByFunc = _alReadsWrites.contains(oneIO);
			oneIO.setType(tUnitTestIO.READ);
			if (!bIOUsedByFunc)
			{
				_alReadsWrites.add(oneIO);
			}
		}
	}

	@Override
	public void write(String sTable, String sRecord, String sRecordId)
	{
		tUnitTestIO oneIO = new tUnitTestIO(tUnitTestIO.WRITE, sTable, sRecord, sRecordId);
		// keep track of first and last write in case of top level only
		if (inTopSubroutine())
		{
			int pos = _alReadsWrites.indexOf(oneIO);
			if (pos >= 0)
			{
				_alReadsWrites.get(pos).setRecord(sRecordId);
			}
			else
			{
				_alReadsWrites.add(oneIO);
			}
		}

		// keep track of all writes
		subroutineWrites.add(oneIO);
	}

}
