/*
 * Installs an update archive from the command line or from calling code. main reads -installpath,
 * -updatefile and -nottocopy into static fields and runs doIt. doIt opens the update as a jar and
 * treats any open failure as a tar file. Both extraction paths drop the first directory of each
 * entry and skip update.xml, entries named by -nottocopy, and entries whose target would resolve
 * outside the destination. doItT24_newT24 runs an installer command through the runtime, then
 * copies jars and the Extensions folder from the unpacked folder into a per-version updates
 * folder. The remaining helpers read and rewrite database records through the inherited OPEN, READ
 * and WRITE calls.
 */
package com.fendenor.tafj.updater;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.api.client.TAFJRuntime;
import com.fendenor.tafj.api.client.impl.TAFJRuntimeFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyRunner;
import com.fendenor.tafj.common.io.IOFile;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.runtime.jAtVariable;
import com.fendenor.tafj.runtime.jRunTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.tools.tar.TarEntry;
import org.apache.tools.tar.TarInputStream;

/**
 * Unpacks an update jar or tar file into the install path.
 */
public class Updater extends jRunTime {
	/**
	 * Set only by main. doIt and doItT24_newT24 take their own parameters for the first two of
	 * these fields.
	 */
	private static String installpath = null;
	private static String updatefile = null;
	/**
	 * The extraction paths read this field, not a parameter, so calling doIt without main leaves
	 * it null and applies no exclusion filter.
	 */
	private static String nottocopy = null;
	
	private final static Logger logger = LoggerFactory.getLogger("UPDATER");

	// SPF: SYSTEM record field numbers
	private static final int SPF_PATCH_NUMBER_ATTR = 72;

	// T24.UPD.RELEASE: field numbers
	private static final int T24_UPD_REL_DATA_RELEASED = 33;
	/**
	 * Multi-valued field whose value count drives the loop in updatePGMDataConrol.
	 */
	private static final int T24_UPD_REL_CD_NUMBER = 3;
	/**
	 * Each value holds sub-values shaped name*create*action, parsed with FIELD on '*'.
	 */
	private static final int T24_UPD_REL_FILE_NAME = 4;
	private static final int T24_UPD_REL_SV_FILE_NAME = 31;
	private static final int T24_UPD_REL_SV_RECORD_NAME = 32;

	/**
	 * Prints a Success: or Fail: line and exits with status 1 on any failure.
	 */
	public static void main(String[] args) {
		TAFJSystem.init(args, "UPDATER");

		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				// Flags match case-insensitively, and a flag given twice keeps its last value.
				if ("-installpath".equalsIgnoreCase(args[i])){
					installpath = args[i + 1];
				}
				if ("-updatefile".equalsIgnoreCase(args[i])) {
					updatefile = args[i + 1];
				}	
				if ("-nottocopy".equalsIgnoreCase(args[i])) {
					nottocopy = args[i + 1];
				}				
			}
		}
		// -nottocopy is optional, but the other two flags are required.
		if (installpath == null || updatefile == null){
			System.out.println("Fail:Incorrect arguments");
			System.exit(1);
		}
		Updater u = new Updater();
		try {
			u.doIt(installpath, updatefile);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Fail:" + e.getMessage());
			System.exit(1);
		}
		System.out.println("Success:Upgrade successful!");
	}

	/**
	 * Existing files at a target path are truncated and overwritten, because FileOutputStream
	 * opens them without append.
	 */
	public void doIt(String installpath, String updatefile) throws Exception {
		JarFile jarFile = null;
		
		logger.debug("calling doIt() ");
		logger.debug("installpath " + installpath);
		logger.debug("updatefile " + updatefile);
		logger.debug("nottocopy " + nottocopy);
		try {
			// Any IOException here, such as a file that is not a zip, sends the update to the tar
			// path with installpath as destination.
			jarFile = new JarFile(updatefile);
		} catch (IOException ioe) {
			// Not a jar file try tar file
			handleTarFile(new File(installpath), updatefile);
			return;

		}
		
		for (Enumeration enume = jarFile.entries(); enume.hasMoreElements();) {
			
			JarEntry je = (JarEntry) enume.nextElement();

			// Copy files only, skip directories
			if (je.isDirectory()) {
				continue;
			}

			// Skip update.xml
			String currentFile = stripFirstDir(je.getName());

			// The jar path skips update.xml only by exact name after stripping. It skips any name
			// containing MANIFEST.MF, for example META-INF/MANIFEST.MF.
			if (currentFile.equals("update.xml") ||
				currentFile.contains("MANIFEST.MF")) {
				continue;
			}
			
			if (nottocopy != null) {
				// The full entry name is passed, so checkNotToCopy strips its path itself.
				if (checkNotToCopy(je.getName()) == null) {
					continue;
				}
			}
			
			// Skip entries that would be written outside the install path
			if (!new File(installpath + File.separator + currentFile).getCanonicalPath()
					.startsWith(new File(installpath).getCanonicalPath() + File.separator)) {
				// The separator appended to the base stops a sibling such as /opt/xy passing as
				// inside /opt/x. For example, with base /opt/x, entry top/../../etc/a strips to
				// ../etc/a, canonicalises to /opt/etc/a, and is skipped.
				continue;
			}
			
			// Copy file
			InputStream is = jarFile.getInputStream(je);
			// Parent directories are created for jar entries, so an entry can sit in a subfolder
			// the install path does not already have.
			String fileName = installpath + File.separator + currentFile;
			File newFile = new File(fileName);
			newFile.getParentFile().mkdirs();
			FileOutputStream os = new FileOutputStream(newFile);
			
			final int BUFFER = 4096;
			byte data[] = new byte[BUFFER];
			int count;
			while ((count = is.read(data)) != -1) {
				os.write(data, 0, count);
			}
			os.close();
			is.close();
			logger.debug("Copied " + fileName);
		}
	}
	
	/**
	 * The outcome depends on the installer output starting with Success, not on execute returning
	 * normally.
	 */
	public void doItT24_newT24(String installpath, String updatefile, boolean unjar) throws Exception {
		// Sets up the inherited session, which getSession() uses at the end of this method.
		super.init(this);
		logger.debug("calling doItT24() ");
		logger.debug("installpath " + installpath);
		logger.debug("updatefile " + updatefile);
		logger.debug("nottocopy " + nottocopy);
		
		logger.info("Calling T24.UPDATE.INSTALLER ");
		jVar jvOut = jVarFactory.get();
		jVar jvErrCode = jVarFactory.get();
		// Call T24.UPDATE.INSTALLER
		try {
			TAFJRuntime infra= TAFJRuntimeFactory.getTAFJRuntime();
			infra.init(false, null);
			
			infra.execute("T24.UPDATE.INSTALLER -installpath "+installpath+" -updatefile "+updatefile + " -unjar ", jvOut, null, null, null, null, jvErrCode);
			
			logger.info("Called T24.UPDATE.INSTALLER and got output: "+jvOut.toString() );
			infra.destruct();
		} catch (Exception e) {
			// Failures are only logged, so they surface later through the output check and the
			// exception it throws.
			logger.error("Failed calling T24.UPDATE.INSTALLER: ", e);
		}
		
		// Get version from updatefile
		String version = null;
		if (updatefile.endsWith("jar")){
			version = new java.io.File(updatefile).getName();
		}else {
			version = new java.io.File(updatefile).getName();
		}
		
		//Get items from version
		String[] versionItems = version.split("_");
		// The update file name needs at least four '_' parts and a '.'. For X_1_2_3_extra.tar, the
		// parts are X, 1, 2, 3 and extra.tar.
		String tcm = versionItems[0];
		String mp = versionItems[1];
		String mr = versionItems[2];
		String fp = versionItems[3];
		
		// provide directory path for current folder
		String  currentFolder = TAFJSystem.getInstance().getProperty("temn.tafj.runtime.directory.current", ConstantsKeyRunner.DEFAULT_CURRENT_DIR); 
		
		// deduct version
		String versionDir = tcm.concat("_");
		versionDir = versionDir.concat(mp).concat("_");
		versionDir = versionDir.concat(mr).concat("_");
		versionDir = versionDir.concat(fp);
		
		// folder name is the update file name without its extension
		int indexOf = version.lastIndexOf(".");
		// For X_1_2_3_extra.tar, this gives X_1_2_3_extra, the folder under the current directory
		// whose content is copied.
		String curDir = version.substring(0, indexOf);
		
		//Provide directory (File) path in current folder by folder name
		File dirFolder = new File(new File(currentFolder), curDir);
		
		new File(dirFolder, versionDir);
		
		// provide directory path for updates folder
		String  textFolder =  TAFJSystem.getInstance().getProperty("temn.tafj.directory.updates", ConstantsKeyDirectories.DEFAULT_UPDATES_DIR);
		File updateFolder = new File(textFolder);
		
		// create folder
		if (!updateFolder.exists()) {
			// mkdir creates only the last level, so the parent of the updates path must already
			// exist.
			updateFolder.mkdir();
		}
		if (jvOut.toString().startsWith("Success")) {
			// Only the first four parts are kept, so X_1_2_3_extra.tar gives the updates subfolder
			// X_1_2_3.
			String text = versionItems[0] + "_" + versionItems[1] + "_" + versionItems[2] + "_" + versionItems[3];
		
			// create a new version folder  under updates folder
			File newFolder = new File(textFolder + File.separator + text);
			if (!newFolder.exists())
				newFolder.mkdir();
		
			// copy jars in version folder
			copyJars(dirFolder, newFolder.getAbsolutePath());
			
			// delete texte folder  with file in currentFolder
			IOFile iofile = new IOFile();
			// The unpacked folder is deleted only after the copy; a failed copy throws and keeps it.
			iofile.deleteDir(dirFolder);

			logger.info("Finished");
			
		    // Important to call this method,otherwise the JVM will not terminate
			super.getSession().shutDown();
	
						
		} else {
			// Covers an installer run that failed and was only logged above. Nothing is copied or
			// deleted in this branch.
			throw new Exception ("Failed: T24.UPDATE.INSTALLER with msg: " + jvOut.toString());			
		}
		
	}
	
	// ----------------------------------------------------------------------
	private jVar getSPFSystemRec() {
		// Get SPF from F.SPF. It can't be passed in as the files have changed
		String filename = "F.SPF";
		jVar file = jVarFactory.get();
		logger.info("Opening " + filename);
		// Only codes 0 and 1 are handled. An open failure is logged and the read below still runs.
		switch (OPEN(null, jVarFactory.get(filename), file, null, 2)) {
		case 0:
			break;
		case 1:
			logger.info("Failed to Open " + filename);
			break;
		}

		jVar SPF = jVarFactory.get();	
		boolean isSpfFound = true;
		// A return code other than 0 or 1 leaves isSpfFound true, so the record variable is still
		// returned.
		switch (READ(SPF, file, jVarFactory.get("SYSTEM"), null, 3)) {
		case 0:
			isSpfFound = true;
			break;
		case 1:
			logger.info("Failed to read SPF SYSTEM record.");
			isSpfFound = false;
			break;
		}

		if (isSpfFound) {
			return SPF;
		} else {
			return null;
		}
	}

	private void openFRelease(jVar release) throws Exception{
		switch (OPEN(null, "F.RELEASE.DATA", release, null,2)){
			case 1:
				// Code 1 aborts the caller with an exception. Code 0 leaves release holding the
				// open file.
				throw new Exception("Cannot open file F.RELEASE ");							
			case 0:								
				break;
		}
	}
	
	private void openSavedLists(jVar savedLists) throws Exception{				
		switch (OPEN(null, "&SAVEDLISTS&", savedLists, null, 2)) {
		case 1:
			logger.info("&SAVEDLISTS& doesn't exist. Creating file.");

			// Create the table and directory
			EXECUTE("CREATE-FILE &SAVEDLISTS& Type=UD", null, null, null,
					null, null, null);			

			logger.info("&SAVEDLISTS& File created.");
			switch (OPEN(null, "&SAVEDLISTS&", savedLists, null, 2)) {
			case 1:
				logger.error("Cannot open &SAVEDLISTS& file. Skipping ");
				throw new Exception("Cannot open file &SAVEDLISTS&. Skipping ");								
			case 0:								
				break;
			}
			break;
		case 0:
			break;
		}

	
	}
	
	/**
	 * Returns the prefix major_minor_fp_ without patchno, or null when the SYSTEM record could not
	 * be read.
	 */
	private String updateSPF(String major, String minor, String fp,
			String patchno) {
		// Get SPF from F.SPF. It can't be passed in as the files have changed
		String filename = "F.SPF";
		jVar file = jVarFactory.get();
		logger.info("Opening " + filename);
		switch (OPEN(null, jVarFactory.get(filename), file, null, 2)) {
		case 0:
			break;
		case 1:
			logger.info("Failed to Open " + filename);
			break;
		}

		jVar SPF = jVarFactory.get();	
		boolean isSpfFound = true;
		switch (READ(SPF, file, jVarFactory.get("SYSTEM"), null, 3)) {
		case 0:
			isSpfFound = true;
			break;
		case 1:
			logger.info("Failed to read SPF SYSTEM record.");
			isSpfFound = false;
			break;
		}

		String newPatchNo = null;
		if (isSpfFound) {

			boolean isAttrFound = false;
			int index = 0;
			// Any existing patch entry with this prefix counts as the same release line and is
			// replaced in place.
			String startNumber = major + "_" + minor + "_" + fp + "_";
			newPatchNo = startNumber;

			// Add a new one for the patch
			jVar patchList = jVarFactory.get(session.jvHelper.get(SPF, SPF_PATCH_NUMBER_ATTR, false));
			int numberOfPatches = patchList.dCount(ConstantsBasic.VM);
			for (int attrMv = 1; attrMv <= numberOfPatches; attrMv++) {
				String patchno2 = jVarFactory.get(session.jvHelper.get(patchList, 1, attrMv, false)).toString();
				if (patchno2.startsWith(startNumber)) {
					logger.info("Changing '" + patchno2 + "' to '"
							+ startNumber + patchno + "'");
					SPF.set(SPF_PATCH_NUMBER_ATTR, attrMv, 1, startNumber
							+ patchno, null);
					isAttrFound = true;
					break;
				} else if (patchno2.compareTo(startNumber) > 0) {
					// Keeps the last position whose value sorts after the prefix. For the values
					// R1_0_0_5 and R2_0_0_1 with the prefix R1_5_0_, only R2_0_0_1 compares
					// greater, so index becomes 2 and the new value goes in at position 2.
					index = attrMv;
				}
			}

			if (!isAttrFound) {
				logger.info("Adding '" + startNumber + patchno + "'");
				if (index > 0) {
					SPF = session.jvHelper.INSERT(SPF, SPF_PATCH_NUMBER_ATTR, index, 0,
							jVarFactory.get(startNumber + patchno));
				} else {
					// No value sorts after the prefix, so the new entry is appended as a new value
					// through position -1.
					SPF.set(SPF_PATCH_NUMBER_ATTR, -1, 0, startNumber
							+ patchno, null);
				}
			}

			// Writes the whole SYSTEM record back, whether a value was replaced, inserted or
			// appended.
			WRITE(SPF, file, jVarFactory.get("SYSTEM"), null, 0);
		}

		return newPatchNo;
	}


	private void updateT24UpdateRelease(String ourPatchNo, jVar release) throws Exception {

		String updateRel = "F.T24.UPDATE.RELEASE";
		String ourPatchNo2 = ourPatchNo;
		jVar file = jVarFactory.get();
		logger.info("Opening " + updateRel);

		// Creates the release file when code 1 reports it missing, then reopens it. A failed
		// reopen throws.
		switch (OPEN(null, jVarFactory.get(updateRel), file, null, 2)) {
		case 1:
			logger.info(updateRel + " doesn't exist. Creating file.");

			// Create the table and directory
			EXECUTE(jVarFactory.get("CREATE-FILE " + updateRel), null, null,
					null, null, null, null);

			logger.info("File created." + updateRel);
			switch (OPEN(null, jVarFactory.get(updateRel), file, null, 2)) {
			case 1:
				logger.error("Cannot open file. Skipping " + updateRel);
				throw new Exception("Cannot open file. Skipping " + updateRel);
			}
			break;
		case 0:
			break;
		}
		String controlRec = "F.PGM.DATA.CONTROL";
		jVar ctrl = jVarFactory.get();
		logger.info("Opening " + controlRec);
		// The control file is never created here, so its absence aborts before any record is
		// written.
		switch (OPEN(null, jVarFactory.get(controlRec), ctrl, null, 2)) {
		case 1:
			logger.error(controlRec + " doesn't exist.");
			throw new Exception("Cannot open file. Skipping " + controlRec);						
		case 0:								
			break;
		}

		// Add a new one for the patch
		if (file != null) {
			logger.info("Writing record '" + ourPatchNo2 + "' into " + updateRel);
			jVar patchno3 = jVarFactory.get(ourPatchNo2);
			// The release record is stored under the patch number key before the control records
			// are touched.
			WRITE(release, file, patchno3, null, 0);
			
			// Field 33 is set to Y only when every referenced control record exists.
			if (updatePGMDataConrol(ctrl, file, patchno3, release)){
				// let's set "data released" to 'Y' if there is no errors
				release.set(T24_UPD_REL_DATA_RELEASED, 1, 1, "Y", null);
			}
		}

	}

	/**
	 * Returns false at the first missing control record. Control records already rewritten by then
	 * keep their changes.
	 */
	private boolean updatePGMDataConrol(jVar ctrl, jVar file, jVar patchno,
			jVar release) {
		boolean canOverride = true;
		jAtVariable atVar = session.atVar;
		jVar cdNoCount = jVarFactory.get();
		long cdNoMv = 0;
		long fileNameSv = 0;
		jVar fileNameStSubv = jVarFactory.get();
		jVar fileName = jVarFactory.get();
		jVar createChange = jVarFactory.get();
		jVar mainAction = jVarFactory.get();
		jVar key = jVarFactory.get();
		jVar ctrlDataRec = jVarFactory.get();

		// Loop through file names and update their F.PGM.DATA.CONTROL records
		set(cdNoCount, DCOUNT(get(release, T24_UPD_REL_CD_NUMBER, 0, 0), atVar.VM));
		for (cdNoMv = 1; _TestFor_(cdNoMv, cdNoCount, 1); cdNoMv = _inc(
				cdNoMv, 1)) {
			if (boolVal(get(release, T24_UPD_REL_FILE_NAME, cdNoMv, 0))) {
				set(fileNameStSubv, DCOUNT(get(release, T24_UPD_REL_FILE_NAME,
						cdNoMv, 0), atVar.SM));
				for (fileNameSv = 1; _TestFor_(fileNameSv, fileNameStSubv, 1); fileNameSv = _inc(
						fileNameSv, 1)) {
					
					set(fileName, get(release, T24_UPD_REL_FILE_NAME, cdNoMv,
							fileNameSv));

					// check to see if it isn't data file
					set(createChange, FIELD(fileName, "*", 2));
					set(mainAction, FIELD(fileName, "*", 3));
					// Only names with both a second and a third '*' part that the runtime treats
					// as true are processed. ABC*Y*Z gives Y and Z. A bare name like ABC is
					// skipped.
					if (boolVal(op_and(createChange, mainAction))) {

						// write into F.PGM.DATA.CONTROL
						set(key, op_cat(op_cat(FIELD(fileName, "*", 1),
								">"), get(release, 5, cdNoMv,
								fileNameSv)));
						switch (READ(ctrlDataRec, ctrl, key, null, 1)) {
						case 1:
							canOverride = false;
							return canOverride;						
							
						case 0:

							set(ctrlDataRec, 1, 0, 0, createChange);
							set(ctrlDataRec, 4, 0, 0, mainAction);
							set(ctrlDataRec, 5, 0, 0, FIELD(patchno, "_", 2,
									2));
							WRITE(ctrlDataRec, ctrl, key, null, 0);							
					
							break;
						}
					}
				}
			}
		}
		
		return canOverride;
	}

	/**
	 * Copies componentFile to installpath2/patchVersion with a 32 KB buffer. IO errors are printed
	 * and not rethrown, so the caller cannot tell a copy failed.
	 */
	private void copyComponent(File componentFile, String patchVersion,
			String installpath2) {

		FileOutputStream fout = null;
		FileInputStream fin = null;
		try {
			File myComponentJar = new File(installpath2 + File.separator
					+ patchVersion);
			if (!myComponentJar.exists()) {
				myComponentJar.createNewFile();
			}
			fout = new FileOutputStream(myComponentJar);
			fin = new FileInputStream(componentFile);
			byte[] b = new byte[32768];
			while (true) {
				int retCount = fin.read(b);
				if (retCount == -1) {
					break;
				}

				fout.write(b, 0, retCount);
			}

			fout.close();
			fin.close();
			// Nulling after a normal close keeps the finally block from closing the streams a
			// second time.
			fout = null;
			fin = null;
			logger.debug("Copied " + componentFile + " to "+ installpath2 + File.separator + patchVersion);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (IOException e) {
				}
				fout = null;
			}
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
				}
				fin = null;
			}
		}
		fout = null;

	}
	
	/**
	 * Untar the file at tarfilePath into destDir.
	 */
	@SuppressWarnings("unchecked")
	private void handleTarFile(File destDir, String tarfilePath) throws IOException {
		TarInputStream tarIn = null;
		try {
			tarIn = new TarInputStream(new FileInputStream(tarfilePath));
			// Reading the first entry makes an unreadable archive fail before anything is written.
			// The stream is then reopened so extraction starts from the first entry again.
			tarIn.getNextEntry();
			
			logger.debug("UNTARDIR " + destDir);
			new ArrayList<>();
			tarIn.close();
			tarIn = new TarInputStream(new FileInputStream(tarfilePath));

			
			TarEntry tarEntry = null;
			while ((tarEntry = tarIn.getNextEntry()) != null) {
				String name = tarEntry.getName();
				String currentFile =  stripFirstDir(name);
				
				// Check here if file needs to be copied !
				if (currentFile.contains("update.xml")) {
					// Unlike the jar path, this skips any name merely containing update.xml.
					continue;
				}
				if (currentFile.length() == 0) {
					// A top-level directory entry such as root/ strips to an empty name and is
					// skipped.
					continue;
				}	
				if (tarEntry.getSize() < 0) {
					continue;
				}
				
				if (nottocopy != null) {
					if (checkNotToCopy(tarEntry.getName()) == null) {
						continue;
					}
				}
				
				// Skip entries that would be written outside the destination directory
				if (!new File(destDir.getCanonicalPath() + File.separator + currentFile).getCanonicalPath()
						.startsWith(destDir.getCanonicalPath() + File.separator)) {
					// Uses the same canonical-prefix check as doIt, with the separator appended to
					// the destination path.
					continue;
				}
				
				File targetFile = new File(destDir.getCanonicalPath() + File.separator + currentFile);
				// need dir path of targerFile to create directory if it is not already created.
				targetFile.getParentFile().mkdirs();
				logger.debug("tarEntry " + name);
				logger.debug("Processing " + targetFile.getAbsoluteFile());
				// Directory entries only create their parent here. Their own folder appears once a
				// file inside it is written.
				if (!tarEntry.isDirectory()) {
					targetFile.createNewFile();
					FileOutputStream fout = new FileOutputStream(targetFile);
					tarIn.copyEntryContents(fout);
					fout.close();
					logger.debug("Copied " + targetFile);
				}
			}

		} catch (IOException ioe) {
			// Wraps the failure with the original IOException as its cause.
			throw new IOException(ioe);

		} finally {
			if (tarIn != null) {
				tarIn.close();
			}
		}
	}

	/**
	 * Strip the first directory from the path given. Returns the path given
	 * without the first directory e.g. path/to/the/file.txt will be
	 * to/the/file.txt
	 * 
	 * @param path
	 *            The path to strip the first directort from.
	 * @return The path without its first directory.
	 */
	private String stripFirstDir(String path) {
		// A forward slash takes precedence, and a backslash is used only when no '/' occurs
		// anywhere. update.xml has no separator and comes back unchanged.
		int index = path.indexOf("/");
		if (index == -1) {
			index = path.indexOf("\\");
		}
		// No directory
		if (index == -1) {
			return path;
		}

		return path.substring(index + 1, path.length());
	}
	
	/**
	 * Returns null when the entry should be skipped. Otherwise it returns the component name, or
	 * the unchanged name when it has no '.' after the first character.
	 */
	private String checkNotToCopy(String fileName){
		int index = 0;
		int indexOfSlash = 0;
		String componentName = fileName;
		
		logger.debug("Updater::checkNotToCopy:fileName " + fileName);
		
		// remove file extension
		if (fileName.indexOf(".") > 0){
			// Cuts at the first '.', so lib/Foo.jar gives lib/Foo, and a dot in a directory name
			// also ends the component there.
			index = fileName.indexOf(".");
			componentName = fileName.substring(0, index);
		
			// strip path
			indexOfSlash = componentName.lastIndexOf("/");
			if (indexOfSlash == -1){
				indexOfSlash = componentName.lastIndexOf("\\");
				if (indexOfSlash != -1){
					componentName = componentName.substring(indexOfSlash + 1, componentName.length());
				}				
			}
			else {				
				componentName = componentName.substring(indexOfSlash + 1, componentName.length());				
			}
			logger.debug("Updater::checkNotToCopy:component " + componentName);
			// The component is matched as a plain substring of the whole -nottocopy value. With
			// -nottocopy Foo,Bar, the entry lib/Foo.jar gives Foo and is skipped.
			if (nottocopy.contains(componentName)) {
				componentName = null;
			}
		}		
		return componentName;
	}
	
	/**
	 * Copies only an Extensions subfolder, with its subfolders, and top-level .jar files. Other
	 * entries are ignored.
	 */
	private void copyJars(File sourceDirFolder, String textFolder) throws Exception {
		File[] sourceFiles = sourceDirFolder.listFiles();
		for (File sourceFile : sourceFiles) {
		    if (sourceFile.isDirectory() && sourceFile.getName().equals("Extensions")) {
		        
		        try {
					IOFile.copyFolderWithSubFolders(sourceFile, new File(textFolder+File.separator+sourceFile.getName()));
				} catch (Exception e) {
					logger.error("Unable to copy Extensions directory"+e.getMessage());
					// Rethrowing ends doItT24_newT24 before the unpacked folder is deleted.
					throw e;
				}
		    }
		    else if (sourceFile.isFile() && sourceFile.getName().endsWith(".jar")) {
		        
		        
		    	InputStream is;
				try {
					is = new FileInputStream(sourceFile);
				
			    	File newFile = new File(textFolder+File.separator+sourceFile.getName());
					FileOutputStream os = new FileOutputStream(newFile);
					
					final int BUFFER = 4096;
					byte data[] = new byte[BUFFER];
					int count;
					while ((count = is.read(data)) != -1) {
						os.write(data, 0, count);
					}
					os.close();
					is.close();
					logger.debug("Copied " + textFolder);
				} catch (FileNotFoundException e) {
					logger.error("Unable to copy Jars"+e.getMessage());
					throw e;
				} catch (IOException e) {
					logger.error("Unable to copy Jars" + e.getMessage());
					throw e;
				}
				
		    }
		}
	}

}
