/*
 * Builds an update jar from a patch source tar. main reads -patchNo, -patchSource and the optional
 * -dest, then doIt extracts the tar into tmp/<patch>.SOURCE and sorts each extracted file. Each
 * file is either compiled, copied into the <patch>_JAVA_x folder, rewritten there with PLATFORM
 * replaced, or held back as an insert. When anything is to be compiled, launchCompiler,
 * createJarFromClasses and copyJarToDestAndTarup run in that order, because each relies on the
 * fields the one before set. readAndCopyInserts then adds the listed inserts, the target folder is
 * jarred, the temporary folders are deleted and the jar is optionally copied to -dest.
 */
package com.fendenor.tafj;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.basic.jSystem;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.compiler.tcompile;
import com.fendenor.tafj.util.JarUtilities;
import com.fendenor.tafj.util.TarUtilities;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.jar.JarOutputStream;

import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Manifest;

public class PrepareUpdates {
	
    private static Logger logger = LoggerFactory.getLogger("UPDATER");
    /**
     * Tag used in the jar name, the target folder and the PLATFORM replacement: the Java
     * specification version, so Java 8 gives "JAVA_1.8" and Java 11 gives "JAVA_11".
     */
    private static String sJava_version = "JAVA_"	+ TAFJSystem.getInstance().getProperty("java.specification.version");
    private static String sSourcePath = null;
	private static String sPatchNo = null;	
	
	/**
	 * Maps each .class File found by packager to its component name; CreateJar picks entries by
	 * that value.
	 */
	private static HashMap classFile = new HashMap();
	/**
	 * Component names collected by packager; because packager only ever adds sComponentName, this
	 * holds one name per run.
	 */
	private static HashSet component = new HashSet();
	/**
	 * Absolute paths of extracted files that doIt did not recognise as records, images, xml/xsl or
	 * inserts; passed to tcompile.
	 */
	private Vector<String> compileList = new Vector<String>();
	private static String[] sFilesToCompile;
	/**
	 * Classes directory read in createJarFromClasses and reused by CreateJar and
	 * copyJarToDestAndTarup, so createJarFromClasses must run first.
	 */
	private static String directory;
	private File fTargetDir; // When creating _JAVA_x directory
	private File fDest; // TarExtract location folder (Source.tar->extract to
						// tmp folder)
	private String sTargetDir;

	private static String sUserDir = TAFJSystem.getInstance().getProperty("user.dir");

	private static String sDestination = null;
	/**
	 * getComponentName compares these without their last six characters (".JBASE"), so
	 * "MINIMUM.JBASE" matches a converted name of "MINIMUM".
	 */
	private static String[] SPECIAL_JBASE_FILES = { "MINIMUM.JBASE", "EB.TRANS.JBASE", "HUSHIT.JBASE","JOURNAL.UPDATE.JBASE", "OS.CHECKSUM.JBASE","TSDK.CALLJ.PROG.JBASE"} ;
	
	private String nameBasic = "";
	public String sDestPath = null;

	/**
	 * Insert names taken from the fifth line of the patch record by readAndCopyInserts.
	 */
	private Vector<String> CommonVector = new Vector<String>();
	/**
	 * Delimiter character 253, used by readAndCopyInserts to split the insert line into names.
	 */
	final static char VM = 253;
	final static String sVM = Character.toString(VM);
	private static final int LINE_NUMBER = 5;
	private static final int NUMBER_SIX = 6;
	private static final int NUMBER_NINE = 9;
	private static final int NUMBER_ZERO = 0;
	private static final int NUMBER_ONE = 1;
	private static final String CONSTANT_DOLLAR = "$";
	/**
	 * Replaced in createJarFromClasses by the text between the first and last underscore of the
	 * patch number, e.g. "R20_FIX_01" gives "FIX".
	 */
	private static String sComponentName = "GENERAL";

	public static void main(String[] args) throws Exception {
		
		TAFJSystem.init(args, "UPDATER");
		// check for Args
		PrepareUpdates av = new PrepareUpdates();
		IOFile io = new IOFile();

		// A flag given as the last argument reads args[i + 1] past the end and throws
		// ArrayIndexOutOfBoundsException.
		if (args.length > 0) {
			for (int i = 0; i < args.length; i++) {
				if ("-patchNo".equalsIgnoreCase(args[i])) {
					sPatchNo = args[i + NUMBER_ONE];
				} 
				if ("-patchSource".equalsIgnoreCase(args[i])) {
					sSourcePath = args[i + NUMBER_ONE];
				}
				if ("-dest".equalsIgnoreCase(args[i])) {
					sDestination = args[i + NUMBER_ONE];
				}
			}
			// Usage calls System.exit, so nothing below runs unless both -patchNo and -patchSource
			// were given.
			if (sSourcePath == null || sPatchNo == null) {
				av.Usage();
			} else {
				System.out.println(	"****************************************************************************************");
				System.out.println(	"                            TAFJ UPDATES GENERATION V-2.0                               ");
				System.out.println(	"****************************************************************************************");
				System.out.println("\n Source Path  \t= " + sSourcePath);
				System.out.println("\n Patch Number \t= " + sPatchNo);
				System.out.println("\n sUserDir         = " + sUserDir);
			
			av.doIt(sSourcePath, sPatchNo);
			// The compile and class-jar steps run only when doIt queued files to compile;
			// otherwise the target folder holds only copied and rewritten files.
			if (!(av.compileList.isEmpty())) {
				av.launchCompiler();
				av.createJarFromClasses();
				av.copyJarToDestAndTarup();
			}
			
			av.sTargetDir.substring(0,av.sTargetDir.lastIndexOf( File.separatorChar));
			System.out.println("");
			// The patch record is read from the target folder, where doIt copied it because a file
			// named like the patch number counts as a record.
			av.readAndCopyInserts(av.sTargetDir, sPatchNo);
			// For patch "R20_FIX_01" on Java 11, the folder R20_FIX_01_JAVA_11 is packed into
			// R20_FIX_01_JAVA_11.jar in the working directory.
			JarOutputStream out = new JarOutputStream(new FileOutputStream(sPatchNo + "_" + sJava_version + ".jar"));
			JarUtilities ju = new JarUtilities();
			ju.jarIt(new File(sPatchNo + "_" + sJava_version), out);
			out.close();
			System.out.println("\n Deleting contents of '"+ av.fDest.getAbsolutePath() + "'...");
			// The extraction and target folders are removed only after the jar stream is closed,
			// so the jar is complete before its source disappears.
			io.deleteDir(av.fDest);
			System.out.println("\n Deleting contents of '"	+ av.fTargetDir.getAbsolutePath() + "'...");
			io.deleteDir(av.fTargetDir);
			if (sDestination != null) {
				System.out.println("\n Moving the file from '" + sUserDir+ "' to '" + sDestination + "'...");
				List list = new ArrayList();
				list.add(sPatchNo + "_" + sJava_version + ".jar");
				io.copyFolderList(new File(sUserDir), new File(sDestination), list);
			}
			
			
			
		}
			
		} else {
			av.Usage();

		}

	}

	/**
	 * Copies the classes directory, including the component jars CreateJar wrote there, into the
	 * target folder, then deletes the classes directory recursively. Exceptions are only printed,
	 * so main carries on to the insert and jar steps.
	 */
	public void copyJarToDestAndTarup() {
		try {
			IOFile io = new IOFile();
			io.copyFolder(new File(directory), this.fTargetDir);
			deleteClassFiles(new File(directory));
		} catch (IOException e) {

			e.printStackTrace();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	public void createJarFromClasses() throws Exception {

		directory = TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes",ConstantsKeyDirectories.DEFAULT_CLASSES_DIR);
		Packager.path = directory;

		logger.debug("Invoking ComponentReader to retrieve the component names ...");
		// The patch number needs two distinct underscores; with one, e.g. "R20_FIX", the start
		// index passes the end index and substring throws.
		sComponentName = sPatchNo.substring(sPatchNo.indexOf('_') + NUMBER_ONE, sPatchNo.lastIndexOf('_'));
		// packager must fill classFile and component before CreateJar reads them.
		packager(new File(directory));
		CreateJar();


		String basePkg = TAFJSystem.getInstance().getProperty("temn.tafj.package", "com.fendenor.t24");
		// Only the first package segment is kept, so "com.fendenor.t24" gives "com", and the whole
		// tree under it is removed. The property must contain a dot.
		String pkgPrefix = basePkg.substring(0, basePkg.indexOf("."));
		deleteClassFiles(new File(directory + File.separatorChar + pkgPrefix));

	}
	
	
	/**
	 * Builds a manifest and runs the Ant jar task on targetJar. Both version attributes take the
	 * text before the first underscore, so "R20_FIX_01" gives "R20"; a patch number with no
	 * underscore makes substring(0, -1) throw.
	 */
	void UpdateManifest(File targetJar) throws Exception
	{

		Jar jar = new Jar();
		Manifest m = new Manifest();

		Manifest.Attribute mainAttributes = new Manifest.Attribute();
		Manifest.Attribute mainAttributes1 = new Manifest.Attribute();
		Manifest.Attribute mainAttributes2 = new Manifest.Attribute();

		Manifest.Attribute implAttributes = new Manifest.Attribute();
		Manifest.Attribute implAttributes1 = new Manifest.Attribute();
		Manifest.Attribute implAttributes2 = new Manifest.Attribute();

		//Create manifest attributes for specification attributes

		mainAttributes.setName("Specification-Title");
		mainAttributes.setValue(sPatchNo);

		m.addConfiguredAttribute(mainAttributes);

		mainAttributes1.setName("Specification-Version");
		mainAttributes1.setValue(sPatchNo.substring(0,sPatchNo.indexOf('_')));

		m.addConfiguredAttribute(mainAttributes1);

		mainAttributes2.setName("Specification-Vendor");
		mainAttributes2.setValue("FENDENOR");

		m.addConfiguredAttribute(mainAttributes2);

		implAttributes.setName("Implementation-Title");
		implAttributes.setValue(sPatchNo);

		m.addConfiguredAttribute(implAttributes);


		implAttributes1.setName("Implementation-Version");
		implAttributes1.setValue(sPatchNo.substring(0,sPatchNo.indexOf('_')));

		m.addConfiguredAttribute(implAttributes1);

		implAttributes2.setName("Implementation-Vendor");
		implAttributes2.setValue("FENDENOR");

		m.addConfiguredAttribute(implAttributes2);

		jar.addConfiguredManifest(m);
		jar.setJarfile(targetJar);
		jar.execute();
}

	/**
	 * Writes one jar per component name into the classes directory, taking every classFile entry
	 * whose value equals that name. A new jar is written directly. When the jar already exists,
	 * the classes go into temp.jar in the working directory, jarUpdate is called with the existing
	 * jar, and temp.jar then replaces it.
	 */
	void CreateJar() throws Exception {

		Iterator itrComp = component.iterator();
		File targetJar = null;
		File tempJar = null;
		Packager pack = null;
		logger.debug("Creating a jar file out of classes being compiled...");
		for (; itrComp.hasNext();) {
			String strComp = (String) itrComp.next();
			Iterator itrFile = classFile.entrySet().iterator();
			targetJar = new File(directory, strComp + ".jar");
			UpdateManifest(targetJar);			

			if (targetJar.exists() != true) {
				pack = new Packager(targetJar);

				while (itrFile.hasNext()) {
					Map.Entry pairs = (Map.Entry) itrFile.next();
					if (pairs.getValue().equals(strComp)) {
						pack.createJarArchive(targetJar, new File(pairs.getKey().toString()));

					}
				}
				// Both streams are closed before moving on, so the jar is fully written.
				pack.out.close();
				pack.stream.close();

			} else {
				tempJar = new File("temp.jar");
				pack = new Packager(tempJar);

				while (itrFile.hasNext()) {
					Map.Entry pairs = (Map.Entry) itrFile.next();
					if (pairs.getValue().equals(strComp)) {

						pack.createJarArchive(tempJar, new File(pairs.getKey().toString()));

					}
				}

				pack.jarUpdate(targetJar);

				pack.out.close();
				pack.stream.close();
				// Closing the streams first leaves temp.jar complete before REPLACE_EXISTING
				// overwrites the target with it.
				Files.move(tempJar.toPath(), targetJar.toPath(), StandardCopyOption.REPLACE_EXISTING);

			}
		}

	}

	

	/**
	 * Drops the last nine characters of the name and turns underscores into dots. It reverses the
	 * result with jSystem.convertNameReverse into nameBasic, mapping the special names and
	 * "SLEEP.d" to their .JBASE forms. The returned name comes only from
	 * temn.tafj.default.jar.name, or "GENERAL" when it is unset or an exception occurs.
	 */
	String getComponentName(String strFileName) {
		Object componentObj = null;
		TAFJSystem.getInstance().getProperty("temn.tafj.package", "com.fendenor.t24");
		// This runs outside the try, so a name shorter than nine characters throws
		// StringIndexOutOfBoundsException to the caller instead of returning "GENERAL".
		String strBasicName = strFileName.substring(0, strFileName.length() - NUMBER_NINE).replace('_', '.');

		try {
			if (strFileName.endsWith(".class")) {
				strFileName = strFileName.substring(0, strFileName.length()- NUMBER_NINE);
			}
			
			nameBasic = jSystem.convertNameReverse(strBasicName);			
			
			for ( int iCtr = 0 ; iCtr < SPECIAL_JBASE_FILES .length ; iCtr++ )
			{
				if(SPECIAL_JBASE_FILES[iCtr].substring(NUMBER_ZERO,SPECIAL_JBASE_FILES[iCtr].length()-NUMBER_SIX).equals(nameBasic))
				{
					nameBasic = SPECIAL_JBASE_FILES[iCtr];
				}
				if(nameBasic.equals("SLEEP.d"))//Special file handling for sleep
				{
					nameBasic = "SLEEP.JBASE";
				}
			}
			String sComponentName = TAFJSystem.getInstance().getProperty("temn.tafj.default.jar.name", "GENERAL");
			if (sComponentName == null) {
				sComponentName = "GENERAL";
			}
			componentObj = sComponentName;
		} catch (Exception ce) {
			String componentName="GENERAL";
			logger.error("Error while getting componentName for : " + strFileName, ce);
			return componentName;
		}
		return componentObj.toString();
	}

	/**
	 * Walks the tree depth-first and records every .class file at any level under the current
	 * sComponentName. listFiles returns null for a path that is not a readable directory, so the
	 * classes directory must exist.
	 */
	void packager(File o) throws Exception {
		Object obj = null;
		int intfileCounter = NUMBER_ZERO;
		int componentCount = NUMBER_ZERO;
		// To read up the current contents of the source directory
		File[] file = o.listFiles();

		// Elements of the source directory is scanned

		for (int i = NUMBER_ZERO; i < file.length; i++) {
			// looking for sub directory

			if (file[i].isDirectory()) {
				packager(file[i]);
			}
			intfileCounter = file.length;


			if (file[i].getName().endsWith(".class")) {
				componentCount++;
				
				component.add(sComponentName);
				classFile.put(file[i], sComponentName);			
				
			}
		}
	}

	
	/**
	 * Deletes children before their parent, because File.delete only removes empty directories; a
	 * failed delete is ignored.
	 */
	private static void deleteClassFiles(File f) {
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (File file : files) {
				deleteClassFiles(file);
			}
		}
		logger.debug("Deleting the Classes..");
		f.delete();

	}

	
	/**
	 * The array is sized to the list, so toArray fills it in place. Compiler exceptions are
	 * printed and rethrown, which stops main before any jar is built.
	 */
	public void launchCompiler() throws Exception {

		sFilesToCompile = new String[compileList.size()];

		logger.debug("Initiating Compiler with arguments ...");

		tcompile t = new tcompile();
		try {
			t.init(compileList.toArray(sFilesToCompile));
			t.doIt();
		} catch (Exception e) {

			e.printStackTrace();
			throw e;
		}

	}

	
	/**
	 * Extraction goes into a relative "tmp" folder, and fDest expects the tar to hold a top-level
	 * "<patch>.SOURCE" folder. The target folder is created first, so the copy steps below have a
	 * destination.
	 */
	public void doIt(String fTar, String patchNo) throws Exception {
		
		fDest = new File(sUserDir, "tmp"+ File.separatorChar+ sPatchNo+ ".SOURCE");
		sDestPath = fDest.getAbsolutePath();
		fDest.setReadable(true);

		fTargetDir = new File(sUserDir, sPatchNo + "_" + sJava_version);
		sTargetDir = fTargetDir.getAbsolutePath();
		fTargetDir.mkdir();
		fTargetDir.setWritable(true);
		fTargetDir.setExecutable(true);

		// open Tar file and Extract to directory
		try 
		{
			System.out.println("\n Extracting Tar file from '" + fTar + "'");
			logger.debug("Extracting Tar from '" + fTar + "'...");			
			TarUtilities.Extract(new File(fTar), new File("tmp"));

		
		if (fDest != null) {
			if (fDest.isDirectory() && fDest.canRead()) {
				File[] fList = fDest.listFiles();
				System.out.println("\n Coping Records to destination ...");
				IOFile io = new IOFile();

				List fileToCopy = new ArrayList();

				//loop thru files in folder DEST
				for (int i = NUMBER_ZERO; i < fList.length; i++) {
					boolean RecFound = false;
					boolean fileFound = false;
					String fileName = fList[i].getName().trim();

					// Names starting with "$" are ignored: they are neither compiled nor copied.
					if (!fileName.startsWith(CONSTANT_DOLLAR)) {
						// check if it starts with REC else copy to patchNo_JAVA_X and execute tcompiler on it.
						if (fileName.startsWith("REC")) {
							// Any digit anywhere in the name marks a record, so "REC123" is copied
							// while "RECORDS", having no digit, is compiled.
							char[] ch = fileName.toCharArray();
							for (int j = NUMBER_ZERO; j < ch.length; j++) {
								if (Character.isDigit(ch[j])) {
									RecFound = true;
								}
							}
						}
						// incase of files with names similar to Patch Number
						if (fileName.equals(sPatchNo.trim())) {
							RecFound = true;

						}
						//incase of files with names ending with .png
						if (fileName.endsWith(".png")) {
							RecFound = true;
						}
						//incase of files with names ending with .jpg
						if (fileName.endsWith(".jpg")) {
							RecFound = true;
						}
						//incase of files with names ending with .xsl
						if (fileName.endsWith(".xsl")) {
							RecFound = true;
							fileFound = true;
							// xml and xsl files are written straight into the target folder with
							// PLATFORM replaced, which is why fileFound keeps them out of the copy
							// list below.
							replaceContentsInFile(sDestPath
									+ File.separatorChar
									+ fList[i].getName(), sTargetDir
									+ File.separatorChar
									+ fList[i].getName());
						}
						//incase of files with names ending with .xml
						if (fileName.endsWith(".xml")) {
							RecFound = true;
							fileFound = true;
							replaceContentsInFile(sDestPath
									+ File.separatorChar
									+ fList[i].getName(), sTargetDir
									+ File.separatorChar
									+ fList[i].getName());
						}
						
						// Insert files are neither compiled nor copied here; readAndCopyInserts
						// copies only those the patch record lists.
						if (fileName.startsWith("I_")) {
							RecFound = true;
						}
						// files are checked
						if (RecFound == false) {
							compileList.add(fList[i].getAbsolutePath().trim());
						}

						// files qualify to copy to patchNo_JAVA_ needs to put in list fileToCopy
						if (((!fileName.startsWith("I_")) && (RecFound != false) && (fileFound == false))) {
							fileToCopy.add(fList[i].getName());
						}
					}
					logger.debug("Skipping file '" + fileName);
				
				}
				io.copyFolderList(new File(sDestPath), fTargetDir,fileToCopy);
				 
			} else {
				logger.debug("Failed reading folder " + fDest.getAbsolutePath());
			}
		}
	} catch (IOException e) {

		e.printStackTrace();
		throw e;
	}

}

	/**
	 * Copies the file line by line, replacing every "PLATFORM" with the Java tag, e.g.
	 * "lib_PLATFORM" becomes "lib_JAVA_11". Each line ends with "\r" alone, whatever ending the
	 * source used. Errors are printed, not thrown, so the target may be left partly written.
	 */
	public void replaceContentsInFile(String sourceAbsoluteFilePath, String targetAbsoluteFilePath) {
		BufferedReader buffreader = null;
		BufferedWriter buffWriter = null;
		try {
			Object out = null;
			File inputFile = null;
			File outputFile = null;
			String lineData = null;

			inputFile = new File(sourceAbsoluteFilePath);
			outputFile = new File(targetAbsoluteFilePath);
			buffWriter = new BufferedWriter(new FileWriter(outputFile));
			buffreader = new BufferedReader(new FileReader(inputFile));

			while ((lineData = buffreader.readLine()) != null) {
				String str = lineData.replaceAll("PLATFORM", sJava_version);
				buffWriter.write(str + "\r");
				buffWriter.flush();

			}
			buffWriter.close();
			logger.debug("Finshed Replacing PLATFORM with " + sJava_version+ " in file '"+ inputFile.getAbsolutePath());

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (buffreader != null) {
				try { buffreader.close();} catch (IOException io) {}
			}
			if (buffWriter != null) {
				try {buffWriter.close();} catch (IOException io) {	}
			}

		}

	}

	public void Usage() {
		System.out.println( "Usage : tPrepareUpdates -patchNo <updates_patchNo> -patchSource <path_to_Source.tar> -dest <Destination path>");
		// Exits with status 0, even when required arguments are missing.
		System.exit(NUMBER_ZERO);
	}

	/**
	 * Reads the patch record named after the patch number in sDirName and splits only its fifth
	 * line into insert names. It then copies each extracted "I_" file whose name exactly equals
	 * one of those names. A missing record is printed as FileNotFoundException, and no inserts are
	 * copied.
	 */
	public void readAndCopyInserts(String sDirName, String sPatchNo) {

		int iLineNumber = NUMBER_ZERO;
		BufferedReader bufferedReader = null;
		String sLine = "";
		StringTokenizer strTokens = null;

		try {
			bufferedReader = new BufferedReader(new FileReader(sDirName	+ File.separatorChar + sPatchNo));

			while ((sLine = bufferedReader.readLine()) != null) {
				iLineNumber++;

				// the fifth line lists the inserts, separated by value marks
				if (iLineNumber == LINE_NUMBER) {
					strTokens = new StringTokenizer(sLine, sVM);
					while (strTokens.hasMoreTokens()) {
						CommonVector.add(strTokens.nextToken());
					}
				}
			}

			// copy Inserts from Destination to patchNo_JAVA_x
			List fileToCopy = new ArrayList();
			// fDest is set by doIt; without it there is no extraction folder to copy inserts from.
			if (fDest != null) {
				if (fDest.isDirectory() && fDest.canRead()) {
					File[] fList = fDest.listFiles();

					for (int i = NUMBER_ZERO; i < fList.length; i++) {
						String fileName = fList[i].getName().trim();
						if (fileName.startsWith("I_")) {
							for (int l = NUMBER_ZERO; l < CommonVector.size(); l++) {
								if (CommonVector.elementAt(l).equals(fileName)) {

									fileToCopy.add(fileName);
								}
							}
						}

					}
				}
				try {
					IOFile io = new IOFile();
					io.copyFolderList(fDest, fTargetDir, fileToCopy);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (FileNotFoundException fne) {
			fne.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
				}
			}
		}

	}


}
