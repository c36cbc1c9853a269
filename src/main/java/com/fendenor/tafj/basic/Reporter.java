/*
 * Builds an HTML report of analysed Basic programs from templates read off the classpath, and
 * keeps serialized data files so the index survives between runs. For each program, doIt
 * serializes the Analyser, records its status in an in-memory index, then fills body.template
 * section by section and writes the page under a basic subdirectory. init, which the constructor
 * calls, sets the directory paths and, unless modeWorking is 2, reloads the persisted index and
 * copies the status images. saveIndex runs after the programs and rewrites the index pages and
 * data files only when saveCurrentReport flagged a change; createDead separately renders the
 * missing routine and function tables. Every HTML file goes through one shared writer field that
 * is opened and closed per file.
 */
package com.fendenor.tafj.basic;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.basic.intern.CallData;
import com.fendenor.tafj.basic.intern.DeadCodeList;
import com.fendenor.tafj.basic.intern.EquateData;
import com.fendenor.tafj.basic.intern.FunctionData;
import com.fendenor.tafj.basic.intern.InsertData;
import com.fendenor.tafj.basic.intern.InsertList;
import com.fendenor.tafj.basic.intern.LabelData;
import com.fendenor.tafj.basic.intern.ProblemData;
import com.fendenor.tafj.basic.intern.ProblemList;
import com.fendenor.tafj.basic.intern.VariableData;
import com.fendenor.tafj.basic.intern.WhereData;
import com.fendenor.tafj.basic.intern.WhereList;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * This class is used to create the report for every basic program.
 */

public class Reporter implements BasicConstants {

	/**
	 * Shared logger under the COMPILER category; saveIndex logs its timings here and echoes them
	 * to the console unless modeWorking is 3.
	 */
	private static final Logger logger = LoggerFactory.getLogger("COMPILER");

	/**
	 * Directory for the serialized .data files, set in init as the report path plus a data
	 * subdirectory; loadFileData and saveFileData resolve every data file against it.
	 */
	private String pathData = "";
	/**
	 * Directory the status images are copied into, set in init as the report path plus an img
	 * subdirectory; the index pages refer to it by the relative path img/.
	 */
	private String pathImg = "";
	/**
	 * Maps each program name passed to saveCurrentReport to its latest status record; it stays
	 * null when init skips loadIndex, and saveCurrentReport then leaves it untouched.
	 */
	private Hashtable<String, ReporterIndexData> index = null;
	/**
	 * Keys of the index in display order; createAllBody walks this list rather than the Hashtable,
	 * so only names added here appear in the index pages.
	 */
	private List<String> indexList = null;
	/**
	 * Scratch field holding the last data file name built by loadFileData or saveFileData; it is
	 * overwritten on every call.
	 */
	private String fileData = "";
	/**
	 * Scratch field for the full path of the last data or image file handled; loadFileData,
	 * saveFileData and createImg each overwrite it.
	 */
	private String filePathData = "";
	/**
	 * Display names filled by createHead for the Basic, Java, Java definition and class files;
	 * each is "n/a" when the file's timestamp comes back as 0.
	 */
	private String pathFileNameBasic_name = "";
	private String pathFileNameJava_name = "";
	private String pathFileNameJavaDef_name = "";
	private String pathFileNameClass_name = "";
	/**
	 * Set by saveCurrentReport when a program is new or its status differs from the stored record;
	 * saveIndex regenerates the index pages only while it is true and clears it afterwards.
	 */
	private boolean indexChange = false;
	/**
	 * Set only when a new name is appended to indexList, so saveIndex sorts the list just when its
	 * order may have changed.
	 */
	private boolean indexChangeShort = false;

	/**
	 * Root of the HTML output, taken from the report path in init; per-program bodies go into its
	 * basic subdirectory.
	 */
	private String pathHtml = "";
	/**
	 * File name of the body page for the program being processed, built in doIt as the program
	 * name plus _body.html.
	 */
	private String fileHtml = "";
	public boolean withEbCompile = false;
	/**
	 * Writer opened by initFile and closed by closeFile; createfile relies on that pairing, so
	 * only one HTML file can be in progress at a time.
	 */
	private BufferedWriter out = null;
	/**
	 * Guards the path setup, index load and image copy in init so that repeated init calls do them
	 * once per instance.
	 */
	private boolean initImageDone = false;
	/**
	 * Dead-code tables read by createDead; init replaces it with a new DeadCodeList each time
	 * either report mode is on, and it stays null otherwise.
	 */
	public DeadCodeList deadCodeCall = null;

	/***************************************************************************
	 * Constructor of Reporter.
	 **************************************************************************/
	public Reporter() {
		// Delegates all setup to init, so a Reporter built while both report modes are off has no
		// paths, no index and no dead-code list.
		init();
	}

	/**
	 * Prepares the reporter only when the analyse or dead-code report mode is on; the DeadCodeList
	 * is recreated on every call, while the path and image setup runs once.
	 */
	public void init() {
		if (StaticContext.getInstance().modeReportAnalyse || StaticContext.getInstance().modeReportDeadcode) {
			deadCodeCall = new DeadCodeList();
			// Paths, index and images are set only on the first call, so a later change of the
			// report path does not move an existing reporter's output.
			if (initImageDone == false) {
				pathData = StaticContext.getInstance().pathNameReport + ConstantsOS.FILE_SEP + "data";
				pathImg = StaticContext.getInstance().pathNameReport + ConstantsOS.FILE_SEP + "img";
				pathHtml = StaticContext.getInstance().pathNameReport;

				// In mode 2 the index is not loaded and the images are not copied, so index stays
				// null and saveCurrentReport writes the data file without recording the program in
				// the index.
				if (StaticContext.getInstance().modeWorking != 2) {
					loadIndex();
					createImg("fatal.gif");
					createImg("error.gif");
					createImg("warning.gif");
				}
				// Marked done even in mode 2, so a later init call will not load the index either.
				initImageDone = true;
			}
		}
	}

	/***************************************************************************
	 * This function is called to create the report.(All inersts/calls/variables/
	 * functions/Equatess/labels/problems/ are in the Analyser class).
	 * 
	 * @param analyser
	 *            Analyser
	 **************************************************************************/
	public Analyser doIt(String fileToCompile, Analyser analyser) {

		// The body file name must match the links built in createAllBody and createCall, which
		// point to the name plus _body.html.
		fileHtml = analyser.progName + "_body.html";
		// The Analyser is serialized and indexed before the body is built, so the data file holds
		// the problem descriptions before createProblem rewrites their line breaks to br tags.
		saveCurrentReport(analyser.progName, analyser, false);

		// Create the Body
		createBody(analyser, fileHtml);

		// Returns the same Analyser it was given; createHead has by then filled its date fields
		// and, if it was empty, its program name.
		return analyser;
	}

	/***************************************************************************
	 * This function is called to load the Index.
	 * 
	 **************************************************************************/
	@SuppressWarnings("unchecked")
	private void loadIndex() {
		// loadFileData returns null when the data file is missing or unreadable, which is the
		// normal case on a first run.
		index = (Hashtable<String, ReporterIndexData>) loadFileData("_INDEX_");
		// Falls back to an empty index so saveCurrentReport can still record programs when nothing
		// was persisted.
		if (index == null) {
			index = new Hashtable<String, ReporterIndexData>();
		}
		// The list is cast to ArrayList, the type SaveIndexBody serializes, and is replaced by an
		// empty list when missing.
		indexList = (ArrayList<String>) loadFileData("_INDEXLIST_");
		if (indexList == null) {
			indexList = new ArrayList<String>();
		}
	}

	/***************************************************************************
	 * This function is called to create the index.
	 **************************************************************************/
	public void saveIndex() {

		// Timing values in milliseconds; each phase below converts its elapsed time into hours,
		// minutes, seconds and milliseconds for the log.
		Long dateStart = 0L;
		Long dateMid = 0L;
		Long dateEnd = 0L;
		long delta = 0;
		long deltaSec = 0;
		long deltaMin = 0;
		long deltaHour = 0;
		long deltaMSec = 0;

		// -------------------------------------
		if (StaticContext.getInstance().modeWorking != 3) {
			// Console output throughout this method is suppressed when modeWorking is 3; the
			// logger still receives the messages.
			System.out.println("-------------------------------------------------------------------------");
		}
		// Nothing is rewritten unless saveCurrentReport recorded a new program or a status change
		// since the last regeneration.
		if (indexChange == true) {
			logger.info("Need to create the index...... Please wait !");
			if (StaticContext.getInstance().modeWorking != 3) {
				// Create the index...
				System.out.println("Need to create the index...... Please wait !");
			}

			// Sorting is needed only after new names were appended, since status changes do not
			// alter the list's order.
			if (indexChangeShort == true) {
				dateStart = System.currentTimeMillis();
				// Sorts the program names in natural String order, so the index pages list
				// programs alphabetically with upper case before lower case.
				Collections.sort(indexList);
				dateMid = System.currentTimeMillis();
				delta = 0;
				deltaSec = 0;
				deltaMin = 0;
				deltaHour = 0;
				deltaMSec = 0;
				// Splits the elapsed milliseconds into parts; for example 3723456 ms gives 3723 s,
				// so hours = 3723 / 60 / 60 = 1, minutes = 62 % 60 = 2, seconds = 3723 % 60 = 3
				// and milliseconds = 456.
				delta = dateMid.longValue() - dateStart.longValue();
				deltaHour = (delta / 1000) / 60 / 60;
				deltaMin = ((delta / 1000) / 60) % 60;
				deltaSec = (delta / 1000) % 60;
				deltaMSec = delta % 1000;

				logger.info("Short list of Basic files... : Time : " + deltaHour + " [h] " + deltaMin + " [min] "
						+ deltaSec + " [sec] " + deltaMSec + " [ms] ");
				if (StaticContext.getInstance().modeWorking != 3) {
					System.out.println("Short list of Basic files... : " + "Time : " + deltaHour + " [h] " + deltaMin
							+ " [min] " + deltaSec + " [sec] " + deltaMSec + " [ms] ");
				}

				// Cleared so a later saveIndex with only status changes skips the sort.
				indexChangeShort = false;
			}

			dateStart = System.currentTimeMillis();
			// Writes index.html first, using the list sorted above; the same conversion as the
			// sort timing follows for this phase.
			SaveIndexReport();
			dateEnd = System.currentTimeMillis();

			delta = 0;
			deltaSec = 0;
			deltaMin = 0;
			deltaHour = 0;
			deltaMSec = 0;
			delta = dateEnd.longValue() - dateStart.longValue();
			deltaHour = (delta / 1000) / 60 / 60;
			deltaMin = ((delta / 1000) / 60) % 60;
			deltaSec = (delta / 1000) % 60;
			deltaMSec = delta % 1000;
			logger.info("Creation of Index...         : " + "Time : " + deltaHour + " [h] " + deltaMin + " [min] "
					+ deltaSec + " [sec] " + deltaMSec + " [ms] ");
			if (StaticContext.getInstance().modeWorking != 3) {
				System.out.println("Creation of Index...         : " + "Time : " + deltaHour + " [h] " + deltaMin
						+ " [min] " + deltaSec + " [sec] " + deltaMSec + " [ms] ");
			}

			// ----------------------------
			dateStart = System.currentTimeMillis();
			// Persists the index and list data files and writes allbody-frame.html; because the
			// data files are saved here, an index change that never reaches saveIndex is not kept
			// for the next run.
			SaveIndexBody();
			dateEnd = System.currentTimeMillis();
			delta = 0;
			deltaSec = 0;
			deltaMin = 0;
			deltaHour = 0;
			deltaMSec = 0;
			delta = dateEnd.longValue() - dateStart.longValue();
			deltaHour = (delta / 1000) / 60 / 60;
			deltaMin = ((delta / 1000) / 60) % 60;
			deltaSec = (delta / 1000) % 60;
			deltaMSec = delta % 1000;

			logger.info("Creation of Body...          : " + "Time : " + deltaHour + " [h] " + deltaMin + " [min] "
					+ deltaSec + " [sec] " + deltaMSec + " [ms] ");
			if (StaticContext.getInstance().modeWorking != 3) {
				System.out.println("Creation of Body...          : " + "Time : " + deltaHour + " [h] " + deltaMin
						+ " [min] " + deltaSec + " [sec] " + deltaMSec + " [ms] ");
			}

			// ----------------------------
			dateStart = System.currentTimeMillis();
			// Writes allbody-summary.html last; it does not read the index.
			SaveIndexBodySummaryReport();
			dateEnd = System.currentTimeMillis();
			delta = 0;
			deltaSec = 0;
			deltaMin = 0;
			deltaHour = 0;
			deltaMSec = 0;
			delta = dateEnd.longValue() - dateStart.longValue();
			deltaHour = (delta / 1000) / 60 / 60;
			deltaMin = ((delta / 1000) / 60) % 60;
			deltaSec = (delta / 1000) % 60;
			deltaMSec = delta % 1000;

			logger.info("Creation of Report...        : " + "Time : " + deltaHour + " [h] " + deltaMin + " [min] "
					+ deltaSec + " [sec] " + deltaMSec + " [ms] ");
			if (StaticContext.getInstance().modeWorking != 3) {
				System.out.println("Creation of Report...        : " + "Time : " + deltaHour + " [h] " + deltaMin
						+ " [min] " + deltaSec + " [sec] " + deltaMSec + " [ms] ");
			}

			// Reset only after all three pages are written, so a second saveIndex with no new
			// analyses skips the work.
			indexChange = false;
		} else {
			logger.info("Don't need to create the index !");
			if (StaticContext.getInstance().modeWorking != 3) {
				System.out.println("Don't need to create the index !");
			}
		}
	}

	/***************************************************************************
	 * This function is called to create the index of all Body.
	 **************************************************************************/
	private void SaveIndexBody() {

		// Saves the index before writing HTML so the next run's loadIndex sees the same records
		// that this frame page lists.
		saveFileData("_INDEX_", index);
		saveFileData("_INDEXLIST_", indexList);

		// Reads the frame template, fills its %ALLBASIC% placeholder with one row per indexed
		// program, and writes it to the report root.
		String fileName = "allbody-frame.template";
		Object object = null;
		StringBuffer buffer = null;
		buffer = readTextFromJar(fileName);
		// createAllBody edits the buffer in place, so the same buffer passed to createfile already
		// carries the rows.
		createAllBody(buffer);
		// The empty-string concatenation leaves the path unchanged; the page goes directly into
		// the report root.
		createfile(pathHtml + "", "allbody-frame.html", buffer);
	}

	/***************************************************************************
	 * This function is called to create the summary of all Body.
	 **************************************************************************/
	private void SaveIndexBodySummaryReport() {

		// Reads the summary template and writes it to the report root after createAllBodySummary
		// has filled its placeholder.
		String fileName = "allbody-summary.template";
		Object object = null;
		StringBuffer buffer = null;

		buffer = readTextFromJar(fileName);
		// Fills %ALLBASIC% with an empty string, so the written summary has no per-program rows.
		createAllBodySummary(buffer);
		createfile(pathHtml + "", "allbody-summary.html", buffer);
	}

	/***************************************************************************
	 * This function is called to create the index of all basic files.
	 **************************************************************************/
	private void SaveIndexReport() {

		// Uses the same row builder as the frame page but a different template, so index.html and
		// allbody-frame.html list the same programs in the same order.
		String fileName = "index.template";
		Object object = null;
		StringBuffer buffer = null;

		buffer = readTextFromJar(fileName);
		// Rows come from indexList in its current order, which saveIndex has sorted just before if
		// new names were added.
		createAllBody(buffer);
		createfile(pathHtml + "", "index.html", buffer);
	}

	/***************************************************************************
	 * Call this function to read the Analyser from its data file.
	 * 
	 * @param file
	 *            name of the data file
	 * @return the Analyser read, or null
	 **************************************************************************/
	public Analyser loadAnalyser(String file) {

		// Returns null when the data file is absent or cannot be deserialized; the cast throws if
		// the file holds another type.
		return (Analyser) loadFileData(file);
	}

	/***************************************************************************
	 * Call this function to save in a file in automatically a backup.
	 * 
	 * @param object
	 *            the DATA object
	 **************************************************************************/
	public void saveCurrentReport(String file, Object object, boolean errParsing) {

		// The object is written first, whatever the parse state, so the data file is refreshed
		// even when the index is not updated.
		saveFileData(file, object);

		// Builds a status record from the Analyser flags; the object must be an Analyser or the
		// casts below throw ClassCastException.
		ReporterIndexData reporterIndexData = new ReporterIndexData();

		reporterIndexData.withWarning = ((Analyser) object).withWarning;
		reporterIndexData.withError = ((Analyser) object).withError;
		reporterIndexData.withFatal = ((Analyser) object).withFatal;
		// Keeps only the last path component, which createAllBody uses in the link
		// basic/name_body.html.
		reporterIndexData.nameBasicFile = new File(file).getName();
		reporterIndexData.noCompilation = ((Analyser) object).noCompilation;
		reporterIndexData.grammarUsed = ((Analyser) object).grammarLevelUsed;

		// ---------------------------------------------------------------------------------------------------
		if (errParsing == false && index != null) {
			ReporterIndexData recordData;
			// Records are keyed by the full file argument; a parse error or a missing index leaves
			// the index and both change flags untouched.
			if (index.containsKey(file)) {
				recordData = index.get(file);
				// Compares every stored field except the name, so re-analysing an unchanged
				// program does not trigger index regeneration.
				if (recordData.withWarning != reporterIndexData.withWarning
						|| recordData.withError != reporterIndexData.withError
						|| recordData.withFatal != reporterIndexData.withFatal
						|| recordData.noCompilation != reporterIndexData.noCompilation
						|| recordData.grammarUsed != reporterIndexData.grammarUsed) {
					// Replaces the record without touching indexList, since the key is already
					// listed.
					index.put(file, reporterIndexData);
					indexChange = true;
				}
			} else {
				// A first sighting adds the record and appends the key, and marks the list for
				// sorting because the new name sits at the end.
				index.put(file, reporterIndexData);
				indexList.add(file);
				indexChange = true;
				indexChangeShort = true;
			}
		}
	}

	/***************************************************************************
	 * This method is called to create a image.
	 * 
	 * @param name
	 *            image file name
	 **************************************************************************/
	private void createImg(String name) {
		// Copies one image from the classpath into the img directory; any failure is printed and
		// swallowed, so a missing image does not stop report setup.
		try {
			// ---------------------
			File dir = null;
			URL url = null;
			InputStream inStream = null;
			OutputStream outStream = null;
			int offset = 0;
			byte[] buff = new byte[1024];

			// -- create the directory if needed
			dir = new File(pathImg);
			// Creates the img directory and any missing parents; failure to create it raises an
			// IOException that the catch below prints.
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					throw new IOException("Cannot create the directory " + dir.getName() + " does not exist.");
				}
			}

			// -- find the file in classpath
			url = Reporter.class.getResource("/resources/" + name);
			// A missing resource returns quietly without creating the target file.
			if (url == null) {
				// image not found in the classpath
				return;
			}

			// -- copies the file from the package in a file
			inStream = url.openStream();
			// Overwrites any existing image of the same name on each copy.
			filePathData = pathImg + ConstantsOS.FILE_SEP + name;
			outStream = new FileOutputStream(filePathData);
			// Copies in 1024-byte chunks until read returns -1 at end of stream; the positive
			// check also stops on a zero-byte read.
			while (true) {
				offset = inStream.read(buff);
				if (offset > 0) {
					outStream.write(buff, 0, offset);
				} else {
					break;
				}
			}
			inStream.close();
			outStream.close();
		} catch (Exception e) {
			// Exceptions from the copy are printed only; the streams are not closed on that path.
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * This method is called to read the content of a file in JAR.
	 * 
	 * @param name
	 *            file template name in JAR
	 * @return StringBuffer content of the JAR file
	 **************************************************************************/
	private StringBuffer readTextFromJar(String name) {
		// Returns the template text with each line ending normalized to CRLF, which matches the
		// CRLF the row builders emit.
		StringBuffer buffer = new StringBuffer();
		InputStream is = null;
		BufferedReader reader = null;
		String line;

		try {
			is = Reporter.class.getResource("/resources/" + name).openStream();
			// If the template is not on the classpath, getResource yields null and the resulting
			// exception is printed, so the caller receives an empty buffer and writes an empty
			// page.
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				// readLine strips the original terminator, so every line, including the last, ends
				// with CRLF in the result.
				buffer.append(line + "\r\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Always non-null; on a read error it holds whatever lines were read before the failure.
		return buffer;
	}

	/***************************************************************************
	 * This method is called to read the content of a data file.
	 * 
	 * @param name
	 *            data file name
	 * @return the data file
	 **************************************************************************/
	public Object loadFileData(String name) {

		Object object = null;

		// The name is used as given, so loading resolves directly under pathData without stripping
		// directories the way saveFileData does.
		fileData = name + ".data";
		filePathData = pathData + ConstantsOS.FILE_SEP + fileData;
		object = null;
		try {
			// -- create the directory if needed
			File dir = new File(pathData);
			// Creates the data directory on first use so a later save into it succeeds.
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					throw new IOException("Cannot create the directory " + dir.getName() + " does not exist.");
				}
			}
			// A missing file throws FileNotFoundException, which the empty catch turns into a null
			// result.
			FileInputStream fis = new FileInputStream(filePathData);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// Reads a single serialized object; the caller casts it to the type it expects.
			object = ois.readObject();
			ois.close();
		} catch (Exception e) {

		}
		// Null on any failure, including missing file, unreadable data or an unknown class.
		return object;
	}

	/***************************************************************************
	 * This method is called to save the content of a data file.
	 * 
	 * @param name
	 *            data file name
	 * @param object
	 *            the object to save
	 **************************************************************************/
	public void saveFileData(String name, Object object) {

		// Strips any directory part from the name, so differently located files with the same base
		// name share one data file.
		fileData = new File(name).getName() + ".data";
		filePathData = pathData + ConstantsOS.FILE_SEP + fileData;

		FileOutputStream fos = null;
		try {
			// Truncates any existing data file; this does not create pathData, which loadFileData
			// or init normally has done first.
			fos = new FileOutputStream(filePathData);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			// Serializes the whole object graph, so the saved object and everything it references
			// must be Serializable or the write fails and is printed.
			oos.writeObject(object);
			oos.flush();
			oos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes the file stream even when serialization fails part way, which may leave a
			// truncated data file behind.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/***************************************************************************
	 * This function is called to create the list of all Dead code.
	 **************************************************************************/
	public void createDead() {

		// Builds the dead.report.html page from body.deadcode, one table section for missing
		// routines and one for missing functions, both read from deadCodeCall.
		String fileName = "body.deadcode";
		String htmlContent = new String();

		String routineName = null;
		Hashtable<String, WhereList> whereRoutine = null;
		String whereKey = null;
		Hashtable<String, WhereData> whereWhere = null;
		WhereData whereData = null;
		String whereWhereKey = null;

		// Tracks whether the first cell with the routine name has already been written for the
		// current routine, so the name appears once per routine.
		boolean writeCaratoire = false;
		int span = 0;

		StringBuffer buffer = null;
		buffer = readTextFromJar(fileName);

		// Outer keys are routine names; each maps to a table keyed by the place it is referenced,
		// whose WhereList holds the individual line and column records.
		Hashtable<String, Hashtable<String, WhereList>> routineTable = deadCodeCall.getMissingRoutineTable();
		Enumeration<String> routineKeys = null;
		Enumeration<String> whereKeys = null;
		Enumeration<String> whereWhereKeys = null;

		// Create MissingRoutines
		routineKeys = routineTable.keys();
		// Hashtable enumeration order is unspecified, so routines and their locations appear in no
		// particular order.
		while (routineKeys.hasMoreElements()) {
			routineName = routineKeys.nextElement();
			whereRoutine = routineTable.get(routineName);
			span = 0;
			writeCaratoire = false;

			whereKeys = whereRoutine.keys();
			while (whereKeys.hasMoreElements()) {

				whereKey = whereKeys.nextElement();
				whereWhere = whereRoutine.get(whereKey).getTable();

				// The rowspan is the number of distinct reference places for this routine,
				// recomputed on each pass with the same value.
				span = whereRoutine.size();

				// Each reference place opens a new table row.
				htmlContent = htmlContent + "<TR>\r\n";
				// Only the first reference place of a routine emits the routine name cell; its
				// rowspan lets that cell cover the rows of the other places.
				if (writeCaratoire == false) {
					htmlContent += "<TD rowspan=" + span + "   align=\"left\" >\r\n";
					htmlContent += "<p><STRONG>" + routineName + "</STRONG></p>\r\n";
					htmlContent += "</TD>\r\n";
				}
				// Set after the first place so later places skip the routine name cell.
				writeCaratoire = true;
				// The reference place cell also uses the routine-wide span.
				htmlContent += "<TD rowspan=" + span + "   align=\"left\" >\r\n";
				htmlContent += "<p>" + whereKey + "</p>\r\n";
				htmlContent += "</TD>\r\n";

				whereWhereKeys = whereWhere.keys();
				// Each recorded position adds a cell with its line and column, and the row is then
				// closed.
				while (whereWhereKeys.hasMoreElements()) {
					whereWhereKey = whereWhereKeys.nextElement();
					whereData = whereWhere.get(whereWhereKey);

					if (writeCaratoire == false) {
						htmlContent = htmlContent + "<TR>\r\n";
						writeCaratoire = false;
					}

					htmlContent += "<TD align=\"left\" >\r\n";
					// Positions are printed as line:column from the WhereData record.
					htmlContent += "<p>" + "At the line " + whereData.line + ":" + whereData.column + "</p>\r\n";
					htmlContent += "</TD>\r\n";

					htmlContent += "</TR>\r\n";
				}
			}
		}

		// Missing Function
		routineTable = deadCodeCall.getMissingFunctionTable();
		// The function section repeats the routine logic on the missing-function table and appends
		// to the same HTML string.
		writeCaratoire = false;

		// As above, each function name is written once and followed by its reference places and
		// positions.
		routineKeys = routineTable.keys();
		while (routineKeys.hasMoreElements()) {
			routineName = routineKeys.nextElement();
			whereRoutine = routineTable.get(routineName);
			span = 0;
			writeCaratoire = false;
			// ----------------------------------
			whereKeys = whereRoutine.keys();
			while (whereKeys.hasMoreElements()) {

				whereKey = whereKeys.nextElement();
				whereWhere = whereRoutine.get(whereKey).getTable();

				span = whereRoutine.size();

				htmlContent = htmlContent + "<TR>\r\n";
				if (writeCaratoire == false) {
					htmlContent += "<TD rowspan=" + span + "   align=\"left\" >\r\n";
					htmlContent += "<p><STRONG>" + routineName + "</STRONG></p>\r\n";
					htmlContent += "</TD>\r\n";
				}
				writeCaratoire = true;
				htmlContent += "<TD rowspan=" + span + "   align=\"left\" >\r\n";
				htmlContent += "<p>" + whereKey + "</p>\r\n";
				htmlContent += "</TD>\r\n";

				whereWhereKeys = whereWhere.keys();
				while (whereWhereKeys.hasMoreElements()) {
					whereWhereKey = whereWhereKeys.nextElement();
					whereData = whereWhere.get(whereWhereKey);

					if (writeCaratoire == false) {
						htmlContent = htmlContent + "<TR>\r\n";
						writeCaratoire = false;
					}

					htmlContent += "<TD align=\"left\" >\r\n";
					htmlContent += "<p>" + "At the line " + whereData.line + ":" + whereData.column + "</p>\r\n";
					htmlContent += "</TD>\r\n";

					htmlContent += "</TR>\r\n";
				}
			}
		}
		// Both sections are placed into the single %DEADCODE% placeholder.
		buffer = replaceString(buffer, "%DEADCODE%", htmlContent);
		// The dead-code page is written to the report root, beside the index pages.
		createfile(pathHtml, "dead.report.html", buffer);

	}

	/***************************************************************************
	 * This function is called to create the content of Body.
	 * 
	 * @param an
	 *            Analyser object
	 * @param fileName
	 *            : the name of the file which contains the BODY
	 **************************************************************************/
	public void createBody(Analyser analyser, String fileName) {

		// Fills body.template for one program: each create step replaces its own placeholders in
		// the same buffer, then the result is written under the basic subdirectory.
		String templateName = "body.template";
		StringBuffer buffer = null;
		// The template is read afresh for every program, so each body starts from clean
		// placeholders.
		buffer = readTextFromJar(templateName);

		// Head, problems, inserts, calls, executes, variables, labels, user functions, jBASE
		// functions and equates each replace distinct placeholders, so their order does not change
		// the output.
		createHead(analyser, buffer);
		createProblem(analyser, buffer);
		createInsert(analyser, buffer);
		createCall(analyser, buffer);
		createExecute(analyser, buffer);
		createVar(analyser, buffer);
		createLabel(analyser, buffer);
		createFunctions(analyser, buffer);
		createFunctionsJBASE(analyser, buffer);
		createEquate(analyser, buffer);

		// Bodies go in a basic subdirectory, matching the basic/ prefix of the links written by
		// createAllBody.
		createfile(pathHtml + ConstantsOS.FILE_SEP + "basic", fileName, buffer);
	}

	/***************************************************************************
	 * This function is called to create the content of the head of Body.
	 * 
	 * @param an
	 *            Analyser object
	 * @param buffer
	 *            the template of the BODY
	 **************************************************************************/
	private void createHead(Analyser analyser, StringBuffer buffer) {

		long date = 0;

		// With no Basic file every head placeholder stays unreplaced in the template.
		if (analyser.basicFile == null) {
			// no basic file: nothing to fill in
			return;
		}

		// File.lastModified returns 0 when the file does not exist or cannot be read, which is how
		// each check below detects a missing artefact.
		date = analyser.basicFile.toFile().lastModified();
		// A missing source gives "n/a" for both the stored date and the display name; otherwise
		// the date's default toString form is used.
		if (date == 0) {
			analyser.basicDate = "n/a";
			pathFileNameBasic_name = "n/a";
		} else {
			analyser.basicDate = new Date(date).toString();
			pathFileNameBasic_name = analyser.basicFile.getName();
		}

		// The generated Java file is looked up by its name under the package-qualified Java path.
		date = new File(StaticContext.getInstance().pathNameJavaWithPackage + ConstantsOS.FILE_SEP + analyser.fileNameJava)
				.lastModified();
		if (date == 0) {
			analyser.translationDate = "n/a";
			pathFileNameJava_name = "n/a";
		} else {
			analyser.translationDate = new Date(date).toString();
			pathFileNameJava_name = analyser.fileNameJava;
		}

		// Only the display name depends on this check; no definition date is stored on the
		// Analyser.
		date = new File(StaticContext.getInstance().pathNameJavaWithPackage + ConstantsOS.FILE_SEP + analyser.fileNameJavaDef)
				.lastModified();
		if (date == 0) {
			pathFileNameJavaDef_name = "n/a";
		} else {
			pathFileNameJavaDef_name = analyser.fileNameJavaDef;
		}

		// The class file timestamp is read first but is ignored when noCompilation is set.
		date = new File(StaticContext.getInstance().pathNameClasses + ConstantsOS.FILE_SEP + analyser.fileNameClasses)
				.lastModified();
		// Skipped compilation takes precedence, giving "n/a" even if an older class file still
		// exists.
		if (analyser.noCompilation == true) {
			analyser.compilationDate = "n/a";
			pathFileNameClass_name = "n/a";
		} else if (date == 0) {
			analyser.compilationDate = "n/a";
			pathFileNameClass_name = "n/a";
		} else {
			analyser.compilationDate = new Date(date).toString();
			pathFileNameClass_name = analyser.fileNameClasses;
		}

		// An empty program name is replaced by the Basic file name, and the change stays on the
		// Analyser that doIt returns.
		if (analyser.progName.equals("")) {
			analyser.progName = analyser.basicFile.getName();
		}

		// replaceString edits the buffer in place, so these reassignments leave it as the same
		// object that createBody writes.
		buffer = replaceString(buffer, "%FILENAMEBASIC%", analyser.progName);
		buffer = replaceString(buffer, "%DATEBASIC%", analyser.basicDate);
		buffer = replaceString(buffer, "%DATETRANS%", analyser.translationDate);
		buffer = replaceString(buffer, "%DATECOMP%", analyser.compilationDate);
		buffer = replaceString(buffer, "%GRAMMARUSED%", Integer.toString(analyser.grammarLevelUsed));

		// Link
		buffer = replaceString(buffer, "%BASICFILE%",
				StaticContext.getInstance().pathNameBasic + File.separator + analyser.basicFile.getName());
		// Unlike the lookup above, the link appends the .java extension to fileNameJava.
		buffer = replaceString(buffer, "%JAVAFILE%", StaticContext.getInstance().pathNameJavaWithPackage + ConstantsOS.FILE_SEP
				+ analyser.fileNameJava + ".java");
		// This link uses pathNameJava rather than the package-qualified path used for the
		// timestamp check.
		buffer = replaceString(buffer, "%JAVAREFFILE%",
				StaticContext.getInstance().pathNameJava + File.separator + analyser.fileNameJavaDef);
		buffer = replaceString(buffer, "%CLASSFILE%",
				StaticContext.getInstance().pathNameClasses + File.separator + analyser.fileNameClasses);

		// Display names go into separate placeholders from the links, so a missing file can still
		// show a link target while its name reads "n/a".
		buffer = replaceString(buffer, "%BASICFILENAME%", pathFileNameBasic_name);
		buffer = replaceString(buffer, "%JAVAFILENAME%", pathFileNameJava_name);
		buffer = replaceString(buffer, "%JAVAREFFILENAME%", pathFileNameJavaDef_name);
		buffer = replaceString(buffer, "%CLASSFILENAME%", pathFileNameClass_name);
	}

	/***************************************************************************
	 * This function is called to create the list of all problems.
	 * 
	 * @param an
	 *            Analyser object
	 **************************************************************************/
	private void createProblem(Analyser analyser, StringBuffer buffer) {

		String fatal = new String();
		String error = new String();
		String warning = new String();
		String other = new String();

		ProblemData problemData = null;
		// Walks the problems in list order and sorts them into separate HTML strings by severity
		// code.
		ProblemList listProblem = analyser.getListProblem();
		for (int i = 0; i < listProblem.size(); i++) {
			problemData = listProblem.get(i);

			// A null description is left as is and is then printed as the text null.
			if (problemData.description != null) {
				// Replaces CRLF with br tags on the ProblemData itself, so the Analyser object
				// keeps the converted text after this call.
				problemData.description = Util.replaceAll(problemData.description, "\r\n", "<br>");
			}

			// Type 2 is a warning, 3 an error, 4 a fatal problem; every other code falls into the
			// default branch.
			switch (problemData.type) {
			case 2: // Warning
				warning = warning + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				warning += "<TD align=\"left\" >\r\n";
				// Warnings are orange and carry the file and line:column; error and fatal rows
				// show only the description.
				warning += "<FONT COLOR=\"#ff9900\"><STRONG>" + problemData.description
						+ "<STRONG></FONT>, In the file " + problemData.nameFile + " at the line " + problemData.line
						+ ":" + problemData.column + "\r\n";
				warning += "</TD>\r\n";
				warning += "</TR>\r\n";
				break;
			case 3: // Error
				error = error + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				error += "<TD align=\"left\" >\r\n";
				error += "<FONT COLOR=\"#FF0000\"><STRONG>" + problemData.description + "<STRONG></FONT>\r\n";
				error += "</TD>\r\n";
				error += "</TR>\r\n";
				break;

			case 4: // Fatal
				fatal = fatal + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				fatal += "<TD align=\"left\" >\r\n";
				fatal += "<FONT COLOR=\"#FF0000\"><STRONG>" + problemData.description + "</STRONG></FONT>\r\n";
				fatal += "</TD>\r\n";
				fatal += "</TR>\r\n";
				break;
			// Rows for other codes are built but no placeholder below receives them, so they do
			// not reach the page.
			default: // other (Ok)
				other = other + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				other += "<TD align=\"left\" >\r\n";
				other += "<STRONG>" + problemData.description + "</STRONG>, In the file " + problemData.nameFile
						+ " at the line " + problemData.line + ":" + problemData.column + "\r\n";
				other += "</TD>\r\n";
				other += "</TR>\r\n";
				break;
			}
		}

		// An empty severity string clears its placeholder, leaving that table with no rows.
		buffer = replaceString(buffer, "%FATAL%", fatal);
		buffer = replaceString(buffer, "%ERROR%", error);
		buffer = replaceString(buffer, "%WARNING%", warning);
	}

	/***************************************************************************
	 * This function is called to create the list of all inserts.
	 * 
	 * @param an
	 *            Analyser object
	 **************************************************************************/
	private void createInsert(Analyser analyser, StringBuffer buffer) {

		String inserts = new String();
		InsertData insertData = null;
		// One row per insert in list order, each with its file name and line:column.
		InsertList listInsert = analyser.getListInsert();
		for (int i = 0; i < listInsert.size(); i++) {
			insertData = listInsert.get(i);

			inserts += "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
			inserts += "<TD align=\"left\" >\r\n";
			// The file name is printed twice, once bold and once as the location.
			inserts += "<STRONG>" + insertData.nameFile + "</STRONG>, In the file " + insertData.nameFile
					+ " at the line " + insertData.line + ":" + insertData.column + "\r\n";
			inserts += "</TD>\r\n";
			inserts += "</TR>\r\n";
		}
		// An empty insert list clears the placeholder.
		buffer = replaceString(buffer, "%INSERT%", inserts);
	}

	/***************************************************************************
	 * This function is called to create the list of all execute.
	 * 
	 * @param an
	 *            Analyser object
	 **************************************************************************/
	private void createExecute(Analyser analyser, StringBuffer buffer) {

		// The %EXECUTE% placeholder is always filled with an empty string, so the execute section
		// has no rows.
		String Execute = new String();
		buffer = replaceString(buffer, "%EXECUTE%", Execute);
	}

	/***************************************************************************
	 * This function is called to create the list of all variables.
	 * 
	 * @param an
	 *            Analyser object
	 **************************************************************************/
	private void createVar(Analyser analyser, StringBuffer buffer) {

		String argsHtml = new String();
		String retHtml = new String();
		String arrayHtml = new String();
		String varHtml = new String();
		String commonVarHtml = new String();
		String commonArrayHtml = new String();
		String commonMutanHtml = new String();
		String typeVariable = "";
		Object objectVariableData = null;
		VariableData variableData = null;

		// Sorts each variable into one of seven HTML strings according to its flags; Hashtable
		// order makes row order unspecified.
		Hashtable<String, VariableData> variableTable = analyser.getListVariable().getVariableTable();
		Enumeration<String> keys = variableTable.keys();
		while (keys.hasMoreElements()) {

			objectVariableData = variableTable.get(keys.nextElement());
			variableData = (VariableData) objectVariableData;
			typeVariable = "";

			// Type codes map 1 to Real, 2 to Integer, 3 to String and anything else to VAR.
			switch (variableData.type) {
			case 1:
				typeVariable = "Real";
				break;
			case 2:
				typeVariable = "Integer";
				break;
			case 3:
				typeVariable = "String";
				break;
			default:
				typeVariable = "VAR";
				break;
			}

			// The branches are checked in order, so an argument is listed only as an argument even
			// if it is also a return value or array.
			if (variableData.isArgs == true) {
				argsHtml = argsHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				argsHtml += "<TD align=\"left\" >\r\n";
				argsHtml += "<STRONG>" + variableData.nameVariable + "</STRONG>, Type : " + "<STRONG>" + typeVariable
						+ "</STRONG>, " + "In the file " + variableData.nameFileArgs + " at the line "
						+ variableData.lineArgs + ":" + variableData.columnArgs + "\r\n";

				argsHtml += "</TD>\r\n";
				argsHtml += "</TR>\r\n";
			} else if (variableData.isRet == true) {
				// Return values list their use sites from whereRet.
				retHtml = retHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				retHtml += "<TD align=\"left\" >\r\n";
				retHtml += "<STRONG>" + variableData.nameVariable + "</STRONG>, Type : " + "<STRONG>" + typeVariable
						+ "</STRONG>" + "\r\n";
				for (int j = 0; j < variableData.whereRet.size(); j++) {
					retHtml = retHtml + "<br>\r\n";
					WhereData whereIsused = variableData.whereRet.elementAt(j);
					retHtml = retHtml + "&nbspUsed in the file " + whereIsused.nameFile + " at the line "
							+ whereIsused.line + ":" + whereIsused.column + "\r\n";
				}
				retHtml += "</TD>\r\n";
				retHtml += "</TR>\r\n";
			} else if (!variableData.isCommon) {
				// Plain non-common variables use the VariableData itself as the list of use sites;
				// arrays use whereArray instead.
				if (variableData.isArray == false) {
					varHtml = varHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					varHtml += "<TD align=\"left\" >\r\n";
					varHtml += "<STRONG>" + variableData.nameVariable + "</STRONG>, Type : " + "<STRONG>" + typeVariable
							+ "</STRONG>" + "\r\n";
					for (int j = 0; j < variableData.size(); j++) {
						varHtml = varHtml + "<br>\r\n";
						WhereData whereIsused = (WhereData) variableData.elementAt(j);
						varHtml = varHtml + "&nbspUsed in the file " + whereIsused.nameFile + " at the line "
								+ whereIsused.line + ":" + whereIsused.column + "\r\n";
					}
					varHtml += "</TD>\r\n";
					varHtml += "</TR>\r\n";
				} else {
					arrayHtml = arrayHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					arrayHtml += "<TD align=\"left\" >\r\n";
					arrayHtml += "<STRONG>" + variableData.nameVariable + "</STRONG>, Type : " + "<STRONG>"
							+ typeVariable + "</STRONG>" + "\r\n";
					for (int j = 0; j < variableData.whereArray.size(); j++) {
						arrayHtml = arrayHtml + "<br>\r\n";
						WhereData whereIsused = variableData.whereArray.elementAt(j);
						arrayHtml = arrayHtml + "&nbspUsed in the file " + whereIsused.nameFile + " at the line "
								+ whereIsused.line + ":" + whereIsused.column + "\r\n";
					}
					arrayHtml += "</TD>\r\n";
					arrayHtml += "</TR>\r\n";
				}
			} else if (variableData.isCommon == true && variableData.isVar == true && variableData.isArray == false) {
				// Common variables are listed only when used; their init sites come from
				// whereCommon and their uses from the VariableData itself.
				if (variableData.isUsed == true) {
					commonVarHtml = commonVarHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					commonVarHtml += "<TD align=\"left\" >\r\n";
					commonVarHtml += "<STRONG>" + variableData.nameVariable + "</STRONG>, Type : " + "<STRONG>"
							+ typeVariable + "</STRONG>, Common Name : " + "<STRONG>" + variableData.nameCommon
							+ "</STRONG>" + "\r\n";
					// Init sites are printed before use sites within the same cell.
					for (int j = 0; j < variableData.whereCommon.size(); j++) {
						commonVarHtml = commonVarHtml + "<br>\r\n";
						WhereData whereCall = variableData.whereCommon.elementAt(j);
						commonVarHtml = commonVarHtml + "&nbsp Init in the file " + whereCall.nameFile + " at the line "
								+ whereCall.line + ":" + whereCall.column + "\r\n";
					}
					for (int j = 0; j < variableData.size(); j++) {
						commonVarHtml = commonVarHtml + "<br>\r\n";
						WhereData whereIsUsed = (WhereData) variableData.elementAt(j);
						commonVarHtml = commonVarHtml + "&nbspUsed in the file " + whereIsUsed.nameFile + " at the line "
								+ whereIsUsed.line + ":" + whereIsUsed.column + "\r\n";
					}
					commonVarHtml += "</TD>\r\n";
					commonVarHtml += "</TR>\r\n";
				}
			} else if (variableData.isCommon == true && variableData.isVar == false
					&& variableData.isArray == true) {
				// Common arrays take their uses from whereArray rather than from the VariableData
				// list.
				if (variableData.isUsed == true) {
					commonArrayHtml = commonArrayHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					commonArrayHtml += "<TD align=\"left\" >\r\n";
					commonArrayHtml += "<STRONG>" + variableData.nameVariable + "</STRONG>, Type : " + "<STRONG>"
							+ typeVariable + "</STRONG>, Common Name : " + "<STRONG>" + variableData.nameCommon
							+ "</STRONG>" + "\r\n";
					for (int j = 0; j < variableData.whereCommon.size(); j++) {
						commonArrayHtml = commonArrayHtml + "<br>\r\n";
						WhereData whereCall = variableData.whereCommon.elementAt(j);
						commonArrayHtml = commonArrayHtml + "&nbsp Init in the file " + whereCall.nameFile + " at the line "
								+ whereCall.line + ":" + whereCall.column + "\r\n";
					}
					for (int j = 0; j < variableData.whereArray.size(); j++) {
						commonArrayHtml = commonArrayHtml + "<br>\r\n";
						WhereData whereIsUsed = variableData.whereArray.elementAt(j);
						commonArrayHtml = commonArrayHtml + "&nbspUsed in the file " + whereIsUsed.nameFile
								+ " at the line " + whereIsUsed.line + ":" + whereIsUsed.column + "\r\n";
					}
					commonArrayHtml += "</TD>\r\n";
					commonArrayHtml += "</TR>\r\n";
				}
			} else if (variableData.isCommon == true && variableData.isVar == true && variableData.isArray == true) {
				// Common entries flagged as both variable and array appear in the %COMMON_MUTAN%
				// section without the common name; a common entry with neither flag matches no
				// branch and is not listed.
				if (variableData.isUsed == true) {
					commonMutanHtml = commonMutanHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					commonMutanHtml += "<TD align=\"left\" >\r\n";
					commonMutanHtml += "<STRONG>" + variableData.nameVariable + "</STRONG>, Type : " + "<STRONG>"
							+ typeVariable + "</STRONG>" + "\r\n";
					for (int j = 0; j < variableData.whereCommon.size(); j++) {
						commonMutanHtml = commonMutanHtml + "<br>\r\n";
						WhereData whereCall = variableData.whereCommon.elementAt(j);
						commonMutanHtml = commonMutanHtml + "&nbsp Init in the file " + whereCall.nameFile + " at the line "
								+ whereCall.line + ":" + whereCall.column + "\r\n";
					}
					for (int j = 0; j < variableData.size(); j++) {
						commonMutanHtml = commonMutanHtml + "<br>\r\n";
						WhereData whereIsUsed = (WhereData) variableData.elementAt(j);
						commonMutanHtml = commonMutanHtml + "&nbspUsed in the file " + whereIsUsed.nameFile
								+ " at the line " + whereIsUsed.line + ":" + whereIsUsed.column + "\r\n";
					}
					commonMutanHtml += "</TD>\r\n";
					commonMutanHtml += "</TR>\r\n";
				}
			}
		}
		// Each placeholder is replaced even when its string is empty, which clears unused
		// sections.
		buffer = replaceString(buffer, "%VAR_ARGS%", argsHtml);
		buffer = replaceString(buffer, "%VAR_RET%", retHtml);
		buffer = replaceString(buffer, "%VAR%", varHtml);
		buffer = replaceString(buffer, "%VAR_ARRAY%", arrayHtml);
		buffer = replaceString(buffer, "%COMMON_VAR%", commonVarHtml);
		buffer = replaceString(buffer, "%COMMON_ARRAY%", commonArrayHtml);
		buffer = replaceString(buffer, "%COMMON_MUTAN%", commonMutanHtml);

	}

	/***************************************************************************
	 * This function is called to create the list of all Calls.
	 * 
	 * @param an
	 *            Analyser object
	 **************************************************************************/
	private void createCall(Analyser analyser, StringBuffer buffer) {

		String callHtml = new String();
		String callATHtml = new String();
		String callerHtml = new String();
		String callDeadHtml = new String();

		// One pass over the call table; the flags are tested independently, so a single entry can
		// appear in several sections.
		Hashtable<String, CallData> callTable = analyser.getListCall().getCallTable();
		CallData callData = null;
		Enumeration<String> keys = callTable.keys();
		String key = null;
		while (keys.hasMoreElements()) {

			key = keys.nextElement();
			callData = callTable.get(key);

			// Called programs link to their body page through the table key plus _body.html, the
			// same naming doIt uses for each program.
			if (callData.isCall == true) {
				callHtml = callHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				callHtml += "<TD align=\"left\" >\r\n";
				// The link has no path prefix, so it resolves to a page in the same basic
				// directory as this body.
				callHtml += "<A " + "HREF=" + key + "_body.html" + " TARGET=\"classFrame\"" + ">";

				callHtml += "<STRONG>" + callData.nameCall + "</STRONG></A>\r\n";
				callHtml += "</TD>\r\n";
				callHtml += "</TR>\r\n";

			}

			// Var
			if (callData.isAt == true) {

				// Entries flagged isAt are listed as variable names without a link.
				callATHtml = callATHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				callATHtml += "<TD align=\"left\" >\r\n";
				callATHtml += "<STRONG>Var Name  = " + callData.nameCall + "</STRONG></A>\r\n";
				callATHtml += "</TD>\r\n";
				callATHtml += "</TR>\r\n";
			}

			// Caller
			if (callData.isCaller == true) {
				// Callers link to their body page in the same way as called programs.
				callerHtml = callerHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				callerHtml += "<TD align=\"left\" >\r\n";
				callerHtml += "<A " + "HREF=" + key + "_body.html" + " TARGET=\"classFrame\"" + ">";

				callerHtml += "<STRONG>" + callData.nameCall + "</STRONG></A>\r\n";
				callerHtml += "</TD>\r\n";
				callerHtml += "</TR>\r\n";
			}

			// CallDead
			if (callData.isDeadCall == true) {

				// Dead calls are shown in red with no link.
				callDeadHtml = callDeadHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				callDeadHtml += "<TD align=\"left\" >\r\n";
				callDeadHtml += "<FONT COLOR=\"#FF0000\"><STRONG>" + callData.nameCall + "</STRONG></FONT>\r\n";
				callDeadHtml += "</TD>\r\n";
				callDeadHtml += "</TR>\r\n";

			}
		}

		// Empty strings clear any section that had no entries.
		buffer = replaceString(buffer, "%CALL%", callHtml);
		buffer = replaceString(buffer, "%CALLAT%", callATHtml);
		buffer = replaceString(buffer, "%CALLER%", callerHtml);
		buffer = replaceString(buffer, "%CALLDEAD%", callDeadHtml);
	}

	/***************************************************************************
	 * This function is called to create the list of all Functions.
	 * 
	 * @param an
	 *            Analyser object
	 **************************************************************************/
	private void createFunctions(Analyser analyser, StringBuffer buffer) {

		String functionsHtml = new String();

		FunctionData functionData = null;
		// User-defined functions: used ones list their definition and every use site, unused ones
		// are struck through in orange.
		Hashtable<String, FunctionData> functionTable = analyser.getListFunctionUser().getFunctionTable();
		Enumeration<String> keys = functionTable.keys();
		String key = null;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			functionData = functionTable.get(key);
			// agrLine is appended directly after the function name.
			if (functionData.isUsed == true) {
				functionsHtml = functionsHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				functionsHtml += "<TD align=\"left\" >\r\n";
				functionsHtml += "<STRONG>" + functionData.nameFunction + functionData.agrLine + "</STRONG>, In the file "
						+ functionData.nameFile + " at the line " + functionData.line + ":" + functionData.column
						+ "\r\n";
				// The FunctionData itself is the list of use sites.
				for (int j = 0; j < functionData.size(); j++) {
					functionsHtml = functionsHtml + "<br>\r\n";
					WhereData whereIsused = functionData.elementAt(j);
					functionsHtml = functionsHtml + "&nbspUsed in the file " + whereIsused.nameFile + " at the line "
							+ whereIsused.line + ":" + whereIsused.column + "\r\n";
				}
				functionsHtml += "</TD>\r\n";
				functionsHtml += "</TR>\r\n";

			}

			else {
				// Unused functions still show where they are defined.
				functionsHtml = functionsHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				functionsHtml += "<TD align=\"left\" >\r\n";
				functionsHtml += "<FONT COLOR=\"#ff9900\"><s>" + functionData.nameFunction + functionData.agrLine
						+ "</s></FONT> is not used ! In the file " + functionData.nameFile + " at the line "
						+ functionData.line + ":" + functionData.column + "\r\n";
				functionsHtml += "</TD>\r\n";
				functionsHtml += "</TR>\r\n";
			}
		}
		buffer = replaceString(buffer, "%FUNCTIONSUSER%", functionsHtml);
	}

	/***************************************************************************
	 * This function is called to create the list of all Functions.
	 * 
	 * @param an
	 *            Analyser object
	 **************************************************************************/
	private void createFunctionsJBASE(Analyser analyser, StringBuffer buffer) {

		String functionsHtml = new String();

		FunctionData functionData = null;
		// Same layout as createFunctions, applied to the jBASE function table and its own
		// placeholder.
		Hashtable<String, FunctionData> functionTable = analyser.getListFunctionJBase().getFunctionTable();
		Enumeration<String> keys = functionTable.keys();
		String key = null;
		while (keys.hasMoreElements()) {
			key = keys.nextElement();
			functionData = functionTable.get(key);
			// Used functions list the definition then every use site from the FunctionData.
			if (functionData.isUsed == true) {
				functionsHtml = functionsHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				functionsHtml += "<TD align=\"left\" >\r\n";
				functionsHtml += "<STRONG>" + functionData.nameFunction + functionData.agrLine + "</STRONG>, In the file "
						+ functionData.nameFile + " at the line " + functionData.line + ":" + functionData.column
						+ "\r\n";

				for (int j = 0; j < functionData.size(); j++) {
					functionsHtml = functionsHtml + "<br>\r\n";
					WhereData whereIsused = functionData.elementAt(j);
					functionsHtml = functionsHtml + "&nbspUsed in the file " + whereIsused.nameFile + " at the line "
							+ whereIsused.line + ":" + whereIsused.column + "\r\n";
				}
				functionsHtml += "</TD>\r\n";
				functionsHtml += "</TR>\r\n";

			} else {
				// Unused jBASE functions are struck through in orange with their definition site.
				functionsHtml = functionsHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
				functionsHtml += "<TD align=\"left\" >\r\n";
				functionsHtml += "<FONT COLOR=\"#ff9900\"><s>" + functionData.nameFunction + functionData.agrLine
						+ "</s></FONT> is not used ! In the file " + functionData.nameFile + " at the line "
						+ functionData.line + ":" + functionData.column + "\r\n";
				functionsHtml += "</TD>\r\n";
				functionsHtml += "</TR>\r\n";
			}
		}
		// An empty table clears the %FUNCTIONSJBASE% placeholder.
		buffer = replaceString(buffer, "%FUNCTIONSJBASE%", functionsHtml);
	}

	/***************************************************************************
	 * This function is called to create the list of all Equate.
	 * 
	 * @param an
	 *            Analyser object
	 **************************************************************************/
	private void createEquate(Analyser analyser, StringBuffer buffer) {

		String equateHtml = new String();
		String LitHtml = new String();
		String typeEquate = "";
		EquateData equateData = null;
		// Splits equates into LIT and TO sections; unused equates are not listed in either.
		Hashtable<String, EquateData> equateTable = analyser.getListEquate().getEquateTable();
		Enumeration<String> keys = equateTable.keys();
		String name = null;
		while (keys.hasMoreElements()) {

			name = keys.nextElement();
			equateData = equateTable.get(name);
			typeEquate = "";

			// Same type code mapping as createVar: 1 Real, 2 Integer, 3 String, otherwise VAR.
			switch (equateData.type) {
			case 1:
				typeEquate = "Real";
				break;
			case 2:
				typeEquate = "Integer";
				break;
			case 3:
				typeEquate = "String";
				break;
			default:
				typeEquate = "VAR";
				break;
			}

			// isLit selects the LIT section and its display keyword; all others go to the TO
			// section.
			if (equateData.isLit == true) {
				// Each listed equate shows its value, type and definition site, followed by every
				// use site from the EquateData.
				if (equateData.isUsed == true) {
					LitHtml = LitHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					LitHtml += "<TD align=\"left\" >\r\n";
					LitHtml += "<STRONG>" + equateData.nameEquate + " LIT " + equateData.valueEquate + "</STRONG>, Type : "
							+ "<STRONG>" + typeEquate + "</STRONG>, In the file " + equateData.nameFile
							+ " at the line " + equateData.line + ":" + equateData.column + "\r\n";
					for (int j = 0; j < equateData.size(); j++) {
						LitHtml = LitHtml + "<br>\r\n";
						WhereData whereIsused = equateData.elementAt(j);
						LitHtml = LitHtml + "&nbspUsed in the file " + whereIsused.nameFile + " at the line "
								+ whereIsused.line + ":" + whereIsused.column + "\r\n";
					}
					LitHtml += "</TD>\r\n";
					LitHtml += "</TR>\r\n";
				}
			} else {
				if (equateData.isUsed == true) {
					equateHtml = equateHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					equateHtml += "<TD align=\"left\" >\r\n";
					// Non-LIT equates are displayed as name TO value.
					equateHtml += "<STRONG>" + equateData.nameEquate + " TO " + equateData.valueEquate + "</STRONG>, Type : "
							+ "<STRONG>" + typeEquate + "</STRONG>, In the file " + equateData.nameFile + " at the line "
							+ equateData.line + ":" + equateData.column + "\r\n";
					for (int j = 0; j < equateData.size(); j++) {
						equateHtml = equateHtml + "<br>\r\n";
						WhereData whereIsused = equateData.elementAt(j);
						equateHtml = equateHtml + "&nbspUsed in the file " + whereIsused.nameFile + " at the line "
								+ whereIsused.line + ":" + whereIsused.column + "\r\n";
					}
					equateHtml += "</TD>\r\n";
					equateHtml += "</TR>\r\n";
				}
			}
		}

		// Both placeholders are always replaced, so an empty section is cleared.
		buffer = replaceString(buffer, "%EQUATETO%", equateHtml);
		buffer = replaceString(buffer, "%EQUATELIT%", LitHtml);
	}

	/***************************************************************************
	 * This function is called to create the list of all Labels.
	 * 
	 * @param an
	 *            Analyser object
	 **************************************************************************/
	private void createLabel(Analyser analyser, StringBuffer buffer) {

		String labelHtml = new String();

		LabelData labelData = null;
		// Labels flagged isBad are shown in red when used; an unused label is struck through in
		// orange whether bad or not.
		Hashtable<String, LabelData> labelTable = analyser.getListLabel().getLabelTable();
		Enumeration<String> keys = labelTable.keys();
		String name = null;
		while (keys.hasMoreElements()) {
			name = keys.nextElement();
			labelData = labelTable.get(name);
			// The two unused branches produce identical rows, so isBad changes the output only for
			// used labels.
			if (labelData.isBad == true) {
				// Used labels list their definition and every use site from the LabelData.
				if (labelData.isUsed == true) {
					labelHtml = labelHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					labelHtml += "<TD align=\"left\" >\r\n";
					labelHtml += "<FONT COLOR=\"#FF0000\"><STRONG>" + labelData.nameLabel + "</STRONG></FONT>"
							+ ", In the file " + labelData.nameFile + " at the line " + labelData.line + ":"
							+ labelData.column + "\r\n";
					for (int j = 0; j < labelData.size(); j++) {
						labelHtml = labelHtml + "<br>\r\n";
						WhereData whereIsused = labelData.elementAt(j);
						labelHtml = labelHtml + "&nbspUsed in the file " + whereIsused.nameFile + " at the line "
								+ whereIsused.line + ":" + whereIsused.column + "\r\n";
					}
					labelHtml += "</TD>\r\n";
					labelHtml += "</TR>\r\n";

				} else {
					// Unused bad label, shown like any unused label.
					labelHtml = labelHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					labelHtml += "<TD align=\"left\" >\r\n";
					labelHtml += "<FONT COLOR=\"#ff9900\"><s>" + labelData.nameLabel + "</s></FONT>"
							+ " is not used ! In the file " + labelData.nameFile + " at the line " + labelData.line + ":"
							+ labelData.column + "\r\n";
					labelHtml += "</TD>\r\n";
					labelHtml += "</TR>\r\n";
				}
			} else {
				// Used labels that are not bad are shown in bold with their uses.
				if (labelData.isUsed == true) {
					labelHtml = labelHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					labelHtml += "<TD align=\"left\" >\r\n";
					labelHtml += "<STRONG>" + labelData.nameLabel + "</STRONG>, In the file " + labelData.nameFile
							+ " at the line " + labelData.line + ":" + labelData.column + "\r\n";
					for (int j = 0; j < labelData.size(); j++) {
						labelHtml = labelHtml + "<br>\r\n";
						WhereData whereIsused = labelData.elementAt(j);
						labelHtml = labelHtml + "&nbspUsed in the file " + whereIsused.nameFile + " at the line "
								+ whereIsused.line + ":" + whereIsused.column + "\r\n";
					}
					labelHtml += "</TD>\r\n";
					labelHtml += "</TR>\r\n";
				} else {
					// Unused labels name only their definition site.
					labelHtml = labelHtml + "<TR class=\"TableRowColor\" bgColor=\"white\">\r\n";
					labelHtml += "<TD align=\"left\" >\r\n";
					labelHtml += "<FONT COLOR=\"#ff9900\"><s>" + labelData.nameLabel + "</s></FONT>"
							+ " is not used ! In the file " + labelData.nameFile + " at the line " + labelData.line + ":"
							+ labelData.column + "\r\n";
					labelHtml += "</TD>\r\n";
					labelHtml += "</TR>\r\n";
				}
			}
		}

		// All labels share the single %LABEL% placeholder, in Hashtable order.
		buffer = replaceString(buffer, "%LABEL%", labelHtml);
	}

	/***************************************************************************
	 * This function is called to create a file.
	 * 
	 * @param pathName
	 *            name of the path of directory where the file will be written
	 * @param fileName
	 *            name of the file to write
	 * @param buffer
	 *            StringBuffer which contain the Body
	 **************************************************************************/
	private void createfile(String pathName, String fileName, StringBuffer buffer) {

		// Opens the shared writer; the write and close that follow depend on initFile having set
		// out.
		initFile(pathName, fileName);

		try {
			// Writes the whole buffer in one call; an IOException is printed and the file is still
			// closed.
			out.write(buffer.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Closing flushes the buffered writer, so without it the page content would not reach
		// disk.
		closeFile();

	}

	/***************************************************************************
	 * This function is called to open a file.
	 * 
	 * @param pathName
	 *            name of the path of directory where the file will be written
	 * @param fileName
	 *            name of the file to write
	 **************************************************************************/
	private void initFile(String pathName, String fileName) {

		// Opens out for writing, creating the directory tree first; failures are printed and out
		// is left unchanged.
		try {
			// -- create the directory if needed
			File dir = new File(pathName);
			// mkdirs also creates any missing parents, such as the basic subdirectory under the
			// report root.
			if (!dir.exists()) {
				if (!dir.mkdirs()) {
					throw new IOException("Cannot create package directory " + dir.getName() + " does not exist.");
				}
			}

			// The file is resolved against the directory, so pathName may be given without a
			// trailing separator.
			File file = new File(pathName, fileName);
			// FileWriter truncates an existing file and writes in the platform default encoding.
			out = new BufferedWriter(new FileWriter(file));

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * This function is called to close a file.
	 * 
	 **************************************************************************/
	private void closeFile() {

		try {
			// Closing the buffered writer also closes the FileWriter beneath it.
			out.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 * This method is called to replace a string in a StringBuffer.
	 * 
	 * @param stringBuffer
	 * @param oldStr
	 *            string to look for
	 * @param newStr
	 *            string to replace
	 **************************************************************************/
	private StringBuffer replaceString(StringBuffer stringBuffer, String oldStr, String newStr) {

		// Replaces every occurrence of a placeholder in place and returns the same buffer; callers
		// may ignore the result because the argument is mutated.
		int newStrLen = newStr.length();
		int oldStrLen = oldStr.length();
		int idx;
		// Each pass searches from the start of the buffer again, so the loop ends only when no
		// occurrence is found.
		do {
			idx = stringBuffer.toString().indexOf(oldStr);
			// An empty replacement simply deletes the placeholder text.
			if (newStr.equals("")) {
				if (idx > 0) {
					stringBuffer.delete(idx, idx + oldStrLen);
				}
			} else {
				if (idx > 0) {
					// When the placeholder is longer, the replacement overwrites its start and the
					// leftover placeholder characters are deleted; for %ERROR% (7 chars) and "ab",
					// positions idx to idx+2 become "ab" and the next 5 are removed.
					if (oldStrLen > newStrLen) {
						stringBuffer.replace(idx, idx + newStrLen, newStr);
						stringBuffer.delete(idx + newStrLen, idx + oldStrLen);
					} else {
						// When the replacement is at least as long, its first oldStrLen characters
						// overwrite the placeholder and the remainder is inserted after them; for
						// %VAR% (5 chars) and "abcdefg", "abcde" replaces the placeholder and "fg"
						// follows.
						stringBuffer.replace(idx, idx + oldStrLen, newStr.substring(0, oldStrLen));
						stringBuffer.insert(idx + oldStrLen, newStr.substring(oldStrLen));
					}
				}
			}

		} while (idx > 0);
		return stringBuffer;
	}

	/***************************************************************************
	 * This function is called to create the list of all Body.
	 * 
	 * @param StringBuffer
	 *            buffer to create
	 **************************************************************************/
	private void createAllBody(StringBuffer buffer) {

		// Builds one table row per program in indexList order and puts them into the %ALLBASIC%
		// placeholder.
		StringBuffer sb = new StringBuffer(1000);
		ReporterIndexData recordData;
		String key;

		// Every key in indexList must have a record in index; loadIndex and saveCurrentReport add
		// to both together.
		for (int i = 0; i < indexList.size(); i++) {
			key = indexList.get(i);
			// A key without a record would make recordData null and the flag checks below would
			// throw.
			recordData = index.get(key);

			// Each status flag produces either an image cell or a dash.
			sb.append("<TR BGCOLOR=\"white\" CLASS=\"TableRowColor\">\r\n");
			if (recordData.withFatal == true) {
				sb.append("<TD WIDTH=\"10%\"><img src=\"img/fatal.gif\" height=15 width=15 ></TD>\r\n");
			} else {
				sb.append("<TD WIDTH=\"10%\">-</TD>\r\n");
			}

			if (recordData.withError == true) {
				sb.append("<TD WIDTH=\"10%\"><img src=\"img/fatal.gif\" height=15 width=15 ></TD>\r\n");
			} else {
				sb.append("<TD WIDTH=\"10%\">-</TD>\r\n");
			}

			if (recordData.withWarning == true) {
				sb.append("<TD WIDTH=\"10%\"><img src=\"img/error.gif\" height=15 width=15 ></TD>\r\n");
			} else {
				sb.append("<TD WIDTH=\"10%\">-</TD>\r\n");
			}

			// The grammar level is shown only for compiled programs; otherwise a dash.
			if (recordData.noCompilation == true) {
				sb.append("<TD WIDTH=\"10%\">-</TD>\r\n");
			} else {
				sb.append("<TD WIDTH=\"10%\">" + recordData.grammarUsed + "</TD>\r\n");
			}

			sb.append("<TD WIDTH=\"60%\"><B>\r\n");
			// Links to basic/name_body.html in the classFrame target, matching where createBody
			// writes each program's page.
			sb.append("<A HREF=basic/" + recordData.nameBasicFile + "_body.html" + " TARGET=\"classFrame\">"
					+ recordData.nameBasicFile + "</A>\r\n");
			sb.append("</B></TD>\r\n");
			sb.append("</TR>\r\n");
		}

		// The rows replace %ALLBASIC% in the caller's buffer in place.
		buffer = replaceString(buffer, "%ALLBASIC%", sb.toString());
	}

	/***************************************************************************
	 * This function is called to create the summary of all Body.
	 * 
	 * @param StringBuffer
	 *            buffer to create
	 **************************************************************************/
	private void createAllBodySummary(StringBuffer buffer) {

		// Replaces the placeholder with the empty string of a new buffer, so the summary gets no
		// rows.
		buffer = replaceString(buffer, "%ALLBASIC%", new StringBuffer(1000).toString());
	}
}
