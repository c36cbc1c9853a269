/*
 * Patches a T24 installation whose root holds lib, patch and bkup folders, doing every file
 * operation through Ant tasks. patchT24 first tars the lib jars into bkup. patchT24Lib then moves
 * lib's contents to a sibling tmp folder and asks findMerge which tmp jar holds each entry of each
 * patch jar, recording the answers in newJarlist through addClassToJar. It then copies untouched
 * files back and rebuilds the affected jars through mergeJars and mergeJar. newJarlist and
 * classLoader are instance state created lazily and never reset, so one instance keeps
 * accumulating results across calls.
 */
package com.fendenor.tafj.util;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.classloader.jClassLoader;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.taskdefs.Copy;
import org.apache.tools.ant.taskdefs.Delete;
import org.apache.tools.ant.taskdefs.Expand;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Manifest;
import org.apache.tools.ant.taskdefs.Move;
import org.apache.tools.ant.taskdefs.Tar;
import org.apache.tools.ant.taskdefs.Zip;
import org.apache.tools.ant.types.Path;
import org.apache.tools.ant.types.ZipFileSet;

// Mandatory structure                        
//                                                 
//       |---T24                             
//             |-----lib (JARs)                    
//             |-----patch (JARs)                  
//             |-----bkup (tar files)              

public class T24Patch {
    static final Logger logger = LoggerFactory.getLogger("UPDATER");

    private boolean useLog4j = true;

    /**
     * Folder names expected under the installation root; backups are named BKUPNAME_PREFIX plus
     * the version plus ".tar".
     */
    public static final String BKUP_FOLDERNAME = "bkup";
    public static final String LIB_FOLDERNAME = "lib";
    public static final String TMP_FOLDERNAME = "tmp";
    public static final String PATCH_FOLDERNAME = "patch";
    public static final String BKUPNAME_PREFIX = "T24BKUP";
    /**
     * Manifest attribute written by jarDir ("Updated by ...") and by mergeJar ("Patched from ...
     * to ...").
     */
    private static final String PATCHINFO_ATTRIBUTE_NAME = "T24_PATCH_INFO";

    /**
     * Of these values, this class only ever produces OK, ERROR, ALREADYEXIST and UNKNOWN.
     */
    public enum Status {
        OK, ERROR, CMDERR, SYSERR, ABNORMAL, WSGEN, UNKNOWN, ALREADYEXIST
    }

    /**
     * Maps a patch jar's absolute path to a map from the jar that already holds each entry to the
     * entry names taken from the patch, e.g. {"/T24/patch/p.jar": {"/T24/tmp/a.jar":
     * ["com/x/A.class"]}}. It stays null until the first entry is recorded, and patchT24Lib uses
     * that to decide whether any merge is needed.
     */
    private HashMap<String, HashMap<String, Vector<String>>> newJarlist = null;

    /**
     * Created by the first findMerge call and reused afterwards; each findMerge call adds the URLs
     * of every file in the searched folder to it.
     */
    private jClassLoader classLoader = null;

    /**
     * Return a valid ANT project for the given name
     * 
     * @param projectName
     * @return A valid ANT projet for the given name.
     */
    private Project createProject(String projectName) {
	// Each task gets a fresh project whose base dir is the working directory, so relative paths in
	// the tasks resolve from there.
	Project project = new Project();
	Path cp = new Path(project);
	cp.setPath(TAFJSystem.getInstance().getHome() + File.separator + "lib");
	project.setBaseDir(new File("."));
	return project;

    }

    /**
     * @param jarFile
     * @param dirTmp
     * @param pSource
     * @param pTarget
     * @throws Exception
     */
    public void jarDir(File jarFile, File dirTmp, String pSource, String pTarget) throws Exception {
	// Unlike mergeJar, a failure here is logged and rethrown rather than turned into a status.
	Status status = Status.UNKNOWN;
	try {
	    logger.debug("Starting jarDir");

	    Project project = createProject("jarDir");

	    Jar jar = new Jar();
	    jar.setProject(project);
	    jar.init();
	    jar.setDestFile(jarFile);
	    jar.setUpdate(true);
	    jar.setBasedir(dirTmp);
	    jar.setIncludes(pTarget);
	    Manifest mft = new Manifest();
	    Manifest.Attribute att = new Manifest.Attribute();
	    att.setName(PATCHINFO_ATTRIBUTE_NAME);
	    att.setValue("Updated by " + pSource);
	    mft.addConfiguredAttribute(att);
	    jar.addConfiguredManifest(mft);

	    jar.execute();
	    status = Status.OK;

	    logger.debug("Merge jars done.");
	} catch (Exception e) {
	    logger.error("Error merging jar ", e);
	    throw e;
	}
	return;
    }

    /**
     * @param zipName
     * @param sourceDir
     * @param destDir
     * @param patchDir
     * @return Status.OK if unzip is OK, else an another status is return
     * @throws Exception
     */

    public Status antUnzip(String zipName, String sourceDir, String destDir, String patchDir) throws Exception {
	// Returns OK only when extraction finishes; any other outcome leaves as an exception.
	Project project = createProject("unzip");

	logger.info("Unzipping file : " + zipName + " in " + destDir);

	Expand expand = new Expand();
	expand.setProject(project);

	File fDestDir = new File(destDir);
	// The destination is always extracted into an empty folder: a missing one is created, an
	// existing folder is deleted (with patchDir too, when it is a folder) and recreated, and an
	// existing plain file aborts with an exception.
	if (!fDestDir.exists()) {
	    if (logger.isDebugEnabled()) {
		logger.debug("Create directory for source in : " + destDir);
	    }
	    fDestDir.mkdirs();
	} else if (fDestDir.isDirectory()) {

	    try {
		Delete delete = new Delete();
		delete.setProject(project);
		delete.setDir(fDestDir);
		delete.execute();
		if (patchDir != null) {
		    File fPatchDir = new File(patchDir);
		    if (fPatchDir.isDirectory()) {
			delete.setDir(fPatchDir);
			delete.execute();
		    }
		}
		fDestDir.mkdirs();

	    } catch (Exception e) {
		// Delete failures are only logged, so extraction still runs over whatever was left behind.
		logger.error("Can not supress all file under " + fDestDir.getAbsolutePath() + " Error : "
			+ e.getMessage());
	    }
	} else {
	    throw new Exception(destDir + " is not a directory.");
	}

	expand.setDest(fDestDir);

	File fSource;
	// The zip path is joined with "/", e.g. sourceDir "/in" and zipName "p.zip" give "/in/p.zip",
	// which must be an existing file.
	fSource = new File(sourceDir + "/" + zipName);
	if (fSource.isFile()) {
	    expand.setSrc(fSource);
	} else {
	    throw new Exception(fSource + " is not a file.");
	}

	if (logger.isDebugEnabled()) {
	    logger.debug("unziping " + sourceDir + "/" + zipName + " in folder " + destDir);
	}
	expand.execute();
	if (logger.isDebugEnabled()) {
	    logger.debug("unzipped in " + destDir);
	}
	logger.info("Unzipping done");
	return Status.OK;
    }

    /**
     * @param source
     *            is T24 EAR path
     * @param oldVersion
     *            T24 old version
     * @param newVersion
     *            T24 newversion
     * @return Status.OK if patch is OK, else an another status is return
     */
    public Status patchT24(String source, String oldVersion, String newVersion) {
	Status status = Status.UNKNOWN;
	logger.info("Patching T24 from " + source + "old version name : " + oldVersion + " new version name "
		+ newVersion);

	// The backup has to run before the merge, because the merge moves lib's contents away; the
	// status returned is the merge's.
	backupT24(source, oldVersion);
	status = mergeT24Lib(source, oldVersion, newVersion);
	logger.info("T24 patched.");
	return status;
    }

    /**
     * 
     * @param source
     *            T24 Source path
     * @param oldVersion
     *            T24 old version
     * @param newVersion
     *            T24 new version
     * @return Status of the merge
     */
    protected Status mergeT24Lib(String source, String oldVersion, String newVersion) {
	Status status = Status.UNKNOWN;

	// For source "/T24" the merge works on "/T24/lib" with patches from "/T24/patch".
	File target = new File(source + File.separator + LIB_FOLDERNAME);
	File patchDir = new File(source + File.separator + PATCH_FOLDERNAME);
	status = patchT24Lib(target, patchDir, oldVersion, newVersion);

	return status;
    }

    /**
     * 
     * @param target
     *            lib dir
     * @param patchDir
     *            patch dir
     * @param oldVersion
     * @param newVersion
     * @return the main status of the T24 patch
     */
    public Status patchT24Lib(File target, File patchDir, String oldVersion, String newVersion) {
	logger.info("Patching T24 : " + target + " patch : " + patchDir + " old version : " + oldVersion
		+ " new version : " + newVersion);
	Status status = Status.UNKNOWN;
	Status statusTmp = null;
	String tmpPath = null;
	// Puts tmp beside lib. A folder ending in "lib" uses its parent, so /T24/lib gives /T24/tmp.
	// Another folder goes up from inside itself, so /T24/jars gives /T24/jars/../tmp. A file goes
	// up from its folder, so /T24/lib/a.jar gives /T24/lib/../tmp.
	if (target.isDirectory()) {
	    if (!target.getAbsolutePath().endsWith(LIB_FOLDERNAME)) {
		tmpPath = target.getAbsolutePath() + File.separator + "..";
	    } else {
		tmpPath = target.getParent() + File.separator;
	    }
	} else {
	    tmpPath = target.getParent() + File.separator + "..";
	}
	File tmpDir = new File(tmpPath + File.separator + TMP_FOLDERNAME);
	if (logger.isDebugEnabled()) {
	    logger.debug("Merge processing started:");
	    logger.debug("lib Dir " + target);
	    logger.debug("tmp Dir " + tmpDir);
	    logger.debug("patchDir " + patchDir);
	}
	// Check folder
	if (patchDir.exists()) {
	    // Both the patch folder and the target must exist; otherwise ERROR is returned and nothing
	    // is moved.
	    if (target.exists()) {
		boolean mkDirStatus = true;

		if (!tmpDir.exists()) {
		    mkDirStatus = tmpDir.mkdirs();
		}

		// If tmp cannot be created, nothing is touched and the status stays UNKNOWN.
		if (mkDirStatus) {

		    // moveLibToTmp
		    statusTmp = moveFolder(target, tmpDir);
		    if (Status.OK == statusTmp) {
			// Once lib's contents are in tmp, lib is recreated if the move removed it, so copies
			// and rebuilt jars have somewhere to go.
			target = new File(target.getAbsolutePath());
			if (!target.exists()) {
			    target.mkdirs();
			} else {
			    logger.debug(target.getParent() + " is already created.");
			}
		    }
		    // findMerge records the entries of each jar patch file; a non-jar file makes it return
		    // false and is copied into lib unchanged. A patch path that is a single file is
		    // handled the same way.
		    if (patchDir.isDirectory()) {
			for (int i = 0; i < patchDir.listFiles().length; i++) {
			    File fPatchFile = patchDir.listFiles()[i];
			    if (!findMerge(patchDir, tmpDir, fPatchFile)) {
				status = copyFile(target, fPatchFile);
			    }
			}
		    } else if (!findMerge(patchDir, tmpDir, patchDir)) {
			status = copyFile(target, patchDir);
		    }
		    // Copy of the other files.
		    if (newJarlist != null) {

			// Copies back every tmp file that is not a merge destination. The destinations are
			// skipped because mergeJars rebuilds them in lib from the patch entries and the tmp
			// original. For example, if tmp holds a.jar and b.jar and the patch replaces an entry
			// of a.jar, then b.jar is copied and a.jar is rebuilt.
			for (String tmpFileName : tmpDir.list()) {
			    File tmpFile = new File(tmpDir, tmpFileName);

			    boolean flag = true;
			    for (String newJarName : newJarlist.keySet()) {
				HashMap<String, Vector<String>> clastoJar = newJarlist.get(newJarName);
				for (String fileinFolder : clastoJar.keySet()) {
				    logger.info("new : " + tmpFile + " old : " + fileinFolder);
				    if (tmpFile.getAbsolutePath().equals(fileinFolder)) {
					flag = false;
					break;
				    }

				}
			    }
			    if (flag) {
				status = copyFile(target, new File(tmpDir, tmpFileName));
			    }
			}
			// Runs only when at least one patch entry was recorded.
			status = mergeJars(target, oldVersion, newVersion);
		    } else {
			// With no patch jar entries recorded, every tmp file is copied back, so lib ends up as
			// before plus any non-jar patch files.
			for (String tmpFileName : tmpDir.list()) {
			    status = copyFile(target, new File(tmpDir, tmpFileName));
			}
		    }
		}
	    } else {
		logger.error("T24 structure is not respected." + target.getAbsolutePath() + " doesn't contain T24 lib");
		status = Status.ERROR;
	    }
	} else {
	    logger.error("T24 structure is not respected." + patchDir.getAbsolutePath()
		    + " doesn't contain T24 patch folder");
	    status = Status.ERROR;
	}

	logger.info("T24 Patched");
	// The status reflects the last copy or merge performed, not a combination of all of them.
	return status;
    }

    /**
     * 
     * @param target
     *            is a file/folder with all jar to merge
     * @param patchDir
     *            patch dir
     * @param oldVersion
     * @param newVersion
     * @return Status of the merge
     */
    public Status mergeJars(File target, File patchDir, String oldVersion, String newVersion) {
	logger.info("Merging jar source : " + patchDir + " destination : " + target);
	if (target.isDirectory()) {
	    // A folder is no jar to merge into: as tPatch does, each patch class goes to the folder's jar that held it.
	    return patchT24Lib(target, patchDir, oldVersion, newVersion);
	}
	// Only a single jar target reaches this point. The jar is moved to tmp and rebuilt at its
	// original path from patchDir followed by the moved copy, e.g. /T24/lib/a.jar is moved to
	// /T24/tmp/a.jar and rebuilt as /T24/lib/a.jar.
	Status status = Status.UNKNOWN;
	Status statusTmp = null;

	String tmpPath = null;
	if (target.isDirectory()) {
	    if (!target.getAbsolutePath().endsWith(LIB_FOLDERNAME)) {
		tmpPath = target.getAbsolutePath() + File.separator + "..";
	    } else {
		tmpPath = target.getParent() + File.separator + "..";
	    }
	} else {
	    tmpPath = target.getParent() + File.separator + "..";
	}

	File tmpDir = new File(tmpPath + File.separator + TMP_FOLDERNAME);

	if (logger.isDebugEnabled()) {
	    logger.debug("Merge processing started:");
	    logger.debug("lib Dir " + target);
	    logger.debug("tmp Dir " + tmpDir);
	    logger.debug("patchDir " + patchDir);
	}
	// Check folder
	if (patchDir.exists()) {
	    if (target.exists()) {
		boolean mkDirStatus = true;

		if (!tmpDir.exists()) {
		    mkDirStatus = tmpDir.mkdirs();
		}

		if (mkDirStatus) {

		    // moveLibToTmp
		    boolean isFile = target.isFile();
		    statusTmp = moveFolder(target, tmpDir);

		    target = new File(target.getAbsolutePath());
		    if (Status.OK == statusTmp) {
			target = new File(target.getAbsolutePath());

			if (!target.exists()) {
			    if (!isFile) {
				target.mkdirs();
			    } else {
				// For a jar only its parent folder is ensured, since the Jar task creates the file
				// itself.
				new File(target.getParent()).mkdirs();

			    }
			} else {
			    logger.debug(target.getParent() + " is already created.");
			}
		    }
		    // patchDir is read as an archive here and must be a jar or zip. It goes first so that,
		    // with duplicates preserved, its entries override those of the moved original.
		    Vector<ZipFileSet> filesets = new Vector<ZipFileSet>();
		    ZipFileSet fsPatch = new ZipFileSet();
		    fsPatch.setSrc(patchDir);
		    filesets.add(fsPatch);
		    ZipFileSet fsTmp = new ZipFileSet();
		    fsTmp.setSrc(new File(tmpDir, target.getName()));
		    filesets.add(fsTmp);

		    status = mergeJar(target, filesets, oldVersion, newVersion);

		}
	    } else {
		logger.error("T24 structure is not respected." + target.getAbsolutePath() + " doesn't contain T24 lib");
		status = Status.ERROR;
	    }
	} else {
	    logger.error("T24 structure is not respected." + patchDir.getAbsolutePath()
		    + " doesn't contain T24 patch folder");
	    status = Status.ERROR;
	}

	logger.info("Merge done");
	return status;
    }

    /**
     * 
     * @param target
     *            is a file/folder with all jar to merge
     * @param oldVersion
     *            T24 old version
     * @param newVersion
     *            T24 newVersion
     * @return Status of merge
     */

    private Status mergeJars(File target, String oldVersion, String newVersion) {
	// Inverts newJarlist into destination jar → filesets and builds one jar per destination; it
	// returns UNKNOWN when nothing was recorded.
	Status status = Status.UNKNOWN;

	if (newJarlist != null) {
	    HashMap<String, Vector<ZipFileSet>> jarListFileSet = new HashMap<String, Vector<ZipFileSet>>();
	    for (String currentjarname : newJarlist.keySet()) {
		HashMap<String, Vector<String>> classOrder = newJarlist.get(currentjarname);
		for (String classOrderKey : classOrder.keySet()) {
		    Vector<ZipFileSet> classFileSet = null;

		    Vector<String> listClass = null;
		    if (jarListFileSet.containsKey(classOrderKey)) {
			classFileSet = jarListFileSet.get(classOrderKey);
		    } else {
			classFileSet = new Vector<ZipFileSet>();
		    }
		    listClass = classOrder.get(classOrderKey);

		    // The patch jar's fileset is limited to the entry names recorded for this destination,
		    // so only those entries leave the patch jar.
		    ZipFileSet zFileSetPatchJar = new ZipFileSet();
		    File currentjarfile = new File(currentjarname).getAbsoluteFile();
		    zFileSetPatchJar.setSrc(currentjarfile);

		    if (listClass != null) {
			int size = listClass.size();
			String listClassOne[] = listClass.toArray(new String[size]);
			zFileSetPatchJar.appendIncludes(listClassOne);
		    }
		    // The original jar is added once and kept last, so every patch fileset for the same
		    // destination precedes it and wins duplicate entries under preserve.
		    if (jarListFileSet.containsKey(classOrderKey)
			    && !classOrderKey.contains(File.separator + PATCH_FOLDERNAME + File.separator)) {
			classFileSet.add(classFileSet.size() - 1, zFileSetPatchJar);
		    } else {
			classFileSet.add(zFileSetPatchJar);
		    }
		    if (!jarListFileSet.containsKey(classOrderKey)) {

			// A key under the patch folder is the patch jar itself, holding entries found in no
			// original jar. No original is appended for it, so its result contains only those
			// entries.
			if (!classOrderKey.contains(File.separator + PATCH_FOLDERNAME + File.separator)) {
			    ZipFileSet zFileSetJar = new ZipFileSet();
			    File fileJar = new File(classOrderKey).getAbsoluteFile();
			    zFileSetJar.setSrc(fileJar);
			    classFileSet.add(zFileSetJar);
			}
		    }

		    jarListFileSet.put(classOrderKey, classFileSet);

		}
	    }

	    // The destination keeps the key's file name inside the target folder, e.g. /T24/tmp/a.jar
	    // gives /T24/lib/a.jar and /T24/patch/p.jar gives /T24/lib/p.jar. For a file target, a
	    // differing name becomes a sibling of the target.
	    for (String currentDestJar : jarListFileSet.keySet()) {
		Vector<ZipFileSet> filesets = jarListFileSet.get(currentDestJar);
		File destinationJar = new File(currentDestJar);
		File destFile = null;
		if (target.isDirectory()) {
		    destFile = new File(target, destinationJar.getName());
		} else {
		    if (target.getName().equals(destinationJar.getName())) {
			destFile = target;
		    } else {
			destFile = new File(target.getParent(), destinationJar.getName());
		    }
		}
		// Each merge overwrites status, so the result is that of the last destination in the map's
		// iteration order.
		status = mergeJar(destFile, filesets, oldVersion, newVersion);

	    }
	}
	return status;
    }

    /**
     * 
     * @param target
     * @param patchDir
     * @param patchoriginal
     * @return false if the patch file is not a jar file
     */

    private boolean findMerge(File target, final File patchDir, File patchoriginal) {
	// Returns false only for a non-jar patch file; exceptions are printed and still leave the
	// result true.
	boolean status = true;

	try {
	    // Register every file of the patch directory with the class loader
	    if (this.classLoader == null) {
		URL[] patchURL = { patchDir.toURI().toURL() };
		this.classLoader = new jClassLoader(patchURL, null);
	    }
	    File[] patchArray = patchDir.listFiles();
	    // Each call adds the URLs of every file in the searched folder, the moved lib jars
	    // included, so lookups can find which of them holds an entry.
	    for (File fPatchFile : patchArray) {
		try {
		    this.classLoader.addURL(fPatchFile.toURI().toURL());
		} catch (MalformedURLException e1) {
		    e1.printStackTrace();
		} catch (IOException e1) {
		    e1.printStackTrace();
		}
	    }

	    if (patchoriginal.getName().endsWith(".jar")) {
		JarFile file = new JarFile(patchoriginal.getAbsoluteFile());
		Enumeration<? extends ZipEntry> enumNewJarFile = file.entries();
		while (enumNewJarFile.hasMoreElements()) {
		    ZipEntry newClass = enumNewJarFile.nextElement();
		    String newClassName = newClass.getName();
		    if (newClassName != null) {
			String finalName = null;
			// A hit inside a jar comes back like "jar:file:/T24/tmp/a.jar!/com/x/A.class", whose
			// getFile is "file:/T24/tmp/a.jar!/com/x/A.class". The text before '!' is the jar and
			// the text after "!/" is the entry name.
			URL classPath = classLoader.getResource(newClassName);
			String strPath = null;
			if (classPath != null) {
			    strPath = classPath.getFile();
			}
			if (strPath != null) {
			    int indexOfCapture = strPath.indexOf('!');
			    String balise = null;
			    if (indexOfCapture > 0) {
				String baliseupdate = null;
				if (strPath.startsWith("file:/")) {
				    // The jar's path on this system, e.g. /T24/tmp/a.jar.
				    baliseupdate = new File(URI.create(strPath.substring(0, indexOfCapture))).getPath();
				} else {
				    baliseupdate = strPath.substring(0, indexOfCapture);
				}
				// The key uses platform separators so it can match File paths, such as the tmp
				// file comparison and the patch folder check in mergeJars.
				balise = baliseupdate.replace("/", File.separator);
				finalName = strPath.substring(indexOfCapture + 2);
				addClassToJar(patchoriginal.getAbsolutePath(), balise, finalName);
				logger.debug(finalName + " added for " + balise + " in " + patchoriginal.getAbsolutePath());

			    } else {
				// The resource was found as a loose file rather than inside a jar, so nothing is
				// recorded and this entry takes no part in any merge.
				logger.debug(strPath + " is not a class");
			    }

			} else {
			    // An entry found in no searched jar is recorded against the patch jar itself,
			    // which makes mergeJars emit a jar of that name containing the new entries.
			    finalName = newClassName;
			    String balise = patchoriginal.getAbsolutePath();

			    addClassToJar(patchoriginal.getAbsolutePath(), balise, finalName);
			    logger.debug(finalName + " added for " + balise + " in " + patchoriginal.getAbsolutePath());

			}
		    } else {
			logger.debug(newClassName + " is not a class");
		    }
		}
	    } else {
		logger.debug(patchoriginal.getAbsolutePath() + " is not a jar file.");
		status = false;
	    }
	} catch (MalformedURLException e) {
	    e.printStackTrace();
	} catch (IOException e) {
	    e.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}

	return status;
    }

    /**
     * Appends finalName under jarName → balise, creating both map levels on demand; repeated names
     * are appended again, since Vector keeps duplicates.
     */
    private void addClassToJar(String jarName, String balise, String finalName) {

	if (newJarlist == null) {
	    newJarlist = new HashMap<String, HashMap<String, Vector<String>>>();
	}

	HashMap<String, Vector<String>> newclassList = newJarlist.get(jarName);
	if (newclassList == null) {
	    newclassList = new HashMap<String, Vector<String>>();
	}
	if (newclassList.containsKey(balise)) {
	    newclassList.get(balise).add(finalName);

	} else {
	    Vector<String> classList = new Vector<String>();
	    classList.add(finalName);
	    newclassList.put(balise, classList);
	}

	newJarlist.put(jarName, newclassList);

    }

    /**
     * Writes fOrder from the filesets in the given order; any failure is logged and returned as
     * ERROR instead of being thrown.
     */
    private Status mergeJar(File fOrder, Vector<ZipFileSet> filesets, String oldVersion, String newVersion) {
	Status status = Status.UNKNOWN;
	try {
	    logger.debug("Starting merge jars");

	    Project project = createProject("mergeFile");

	    Jar jar = new Jar();
	    jar.setProject(project);
	    jar.init();
	    jar.setDestFile(fOrder);
	    jar.setUpdate(true);
	    Zip.Duplicate duplicate = new Zip.Duplicate();
	    // With "preserve", the first fileset that supplies an entry wins and later duplicates are
	    // skipped, which is why the ordering built in mergeJars matters.
	    duplicate.setValue("preserve");
	    jar.setDuplicate(duplicate);
	    Jar.FilesetManifestConfig filesetmanifest = new Jar.FilesetManifestConfig();
	    // The filesets' manifests are merged except for their main sections, and the attributes
	    // added below record the version change.
	    filesetmanifest.setValue("mergewithoutmain");
	    jar.setFilesetmanifest(filesetmanifest);
	    if (filesets != null) {
		for (ZipFileSet fileset : filesets) {
		    jar.addFileset(fileset);
		}

	    }
	    Manifest mft = new Manifest();
	    Manifest.Attribute att = new Manifest.Attribute();
	    att.setName(PATCHINFO_ATTRIBUTE_NAME);
	    att.setValue("Patched from " + oldVersion + " to " + newVersion);
	    mft.addConfiguredAttribute(att);

	    Manifest.Attribute newImplemAtt = new Manifest.Attribute();
	    newImplemAtt.setName("Implementation-Version");
	    newImplemAtt.setValue(newVersion);
	    mft.addConfiguredAttribute(newImplemAtt);

	    jar.addConfiguredManifest(mft);

	    jar.execute();
	    status = Status.OK;
	    logger.debug("Merge jars done.");
	} catch (Exception e) {
	    logger.error("Error merging jar ", e);
	    status = Status.ERROR;
	}
	return status;

    }

    /**
     * The first argument is the destination, a folder or a target file, and the second is the file
     * copied. Ant's Copy by default skips a destination that is newer than the source.
     */
    protected Status copyFile(File tmpDir, File patchDir) {
	Status status = Status.UNKNOWN;

	Project project = createProject("copyFile");

	Copy copy = new Copy();
	copy.setProject(project);
	copy.init();
	if (tmpDir.isDirectory()) {

	    copy.setTodir(tmpDir);

	} else {
	    copy.setTofile(tmpDir);
	}
	copy.setFile(patchDir);
	copy.execute();
	status = Status.OK;
	return status;
    }

    /**
     * Moves a folder's contents, or a single file, into tmpDir; exceptions from the move
     * propagate, and otherwise OK is returned.
     */
    protected Status moveFolder(File source, File tmpDir) {
	Status status = Status.UNKNOWN;

	Project project = createProject("moveLibToTmp");

	Move move = new Move();
	move.setProject(project);
	move.init();
	move.setTodir(tmpDir);
	ZipFileSet fileset = new ZipFileSet();
	if (source.isDirectory()) {
	    fileset.setDir(source);
	} else {
	    fileset.setFile(source);
	}
	move.addFileset(fileset);
	move.execute();
	status = Status.OK;
	return status;
    }

    /**
     * @param fileOrDir
     * @return Status of the delete
     */
    public Status delete(File fileOrDir) {
	// A failed delete is printed and leaves the status UNKNOWN.
	logger.info("Deleting : " + fileOrDir);
	Status status = Status.UNKNOWN;
	try {
	    Project project = createProject("delete");

	    Delete delete = new Delete();
	    delete.setProject(project);
	    delete.init();
	    if (fileOrDir.isDirectory()) {
		delete.setDir(fileOrDir);
	    } else {
		delete.setFile(fileOrDir);
	    }
	    delete.execute();
	    status = Status.OK;
	} catch (Exception e) {
	    e.printStackTrace();
	}

	logger.info("Delete done");
	return status;
    }

    /**
     * 
     * @param source
     *            is T24 EAR path
     * @param version
     * @return Status of the backup
     */
    public Status backupT24(String source, String version) {
	logger.info("Backuping " + source);
	Status status = Status.UNKNOWN;
	File target = new File(source + File.separator + LIB_FOLDERNAME);
	File bkupFile = new File(source + File.separator + BKUP_FOLDERNAME);
	// For version "R20" the backup is bkup/T24BKUPR20.tar.
	File bkupTar = new File(bkupFile, BKUPNAME_PREFIX + version + ".tar");
	// A missing or empty lib gives ERROR, and an existing backup of the same name gives
	// ALREADYEXIST without being overwritten.
	if (target.isDirectory() && target.listFiles().length > 0) {
	    if (logger.isInfoEnabled()) {
		logger.info(target.getAbsolutePath() + " will be backuped with name " + BKUPNAME_PREFIX + version
			+ ".tar");
	    }
	    if (logger.isDebugEnabled()) {
		logger.debug(" bkup T24 starting: ");
	    }
	    if (!bkupFile.exists()) {
		bkupFile.mkdirs();
	    }

	    if (bkupTar.exists()) {
		logger.error(bkupTar.getAbsolutePath() + " is already created.");
		status = Status.ALREADYEXIST;
	    } else {
		Project project = createProject("tarBakup");
		Tar tar = new Tar();
		tar.setProject(project);
		tar.init();
		tar.setDestFile(bkupTar);
		tar.setBasedir(target);
		// The "*.jar" pattern matches only jars directly inside lib, not in subfolders.
		tar.setIncludes("*.jar");
		tar.execute();
		status = Status.OK;
		logger.info("Backup done.");
	    }
	} else {
	    logger.error("T24 structure is not respected." + target.getAbsolutePath() + " doesn't contain T24 lib");
	    status = Status.ERROR;
	}

	return status;

    }

}
