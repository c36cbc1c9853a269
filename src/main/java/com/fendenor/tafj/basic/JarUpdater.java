/*
 * Collects compiled entries destined for named jar files and writes them into those jars on a
 * background worker thread. Callers queue items with scheduleJarUpdate. Once more than 100 are
 * pending, the items are grouped per jar name into workingList, and the worker is started or
 * woken. The worker drains workingList and rebuilds each jar in memory: first the new entries,
 * then the merged dependency list and cross-reference entries, then the old jar's remaining
 * entries. It then overwrites the file. terminate() has to be called at the end, because it
 * flushes whatever is still queued and waits for the worker to finish.
 */
package com.fendenor.tafj.basic;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.VersionManager;
import com.fendenor.tafj.common.xref.XRef;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class JarUpdater {
    /**
     * Lifecycle of the worker; the processing loop runs until the state becomes TERMINATED.
     */
    public static enum THREAD_STATE {
        NOT_RUNNING,
        RUNNING,
        TERMINATING,
        TERMINATED
    }

    private static final Logger logger = LoggerFactory.getLogger("COMPILER");
    /**
     * Name of the jar entry that holds the dependency names, one per CRLF-terminated line.
     */
    public static String DEPENDENCY_NAME = "META-INF/DEPENDENCIES.LST";

    private final File _jarLocation;

    private final String TAFJVersion;
    private final String javaVersion;
    /**
     * Starts from the compiler compliance property and only ever grows, because updateManifest
     * raises it to the highest value found in any manifest it reads. Every jar this instance
     * writes afterwards therefore carries the maximum seen so far.
     */
    private double complianceVersion;
    private String mainClass = null;

    /**
     * Items queued by callers, guarded by synchronizing on the list itself; they move into
     * workingList in batches.
     */
    private final List<UpdateItem> toUpdate = new ArrayList<>();

    /**
     * Pending items grouped by jar name; the worker removes a whole group at a time, so each jar
     * is rewritten once per group rather than once per item.
     */
    private final ConcurrentHashMap<String, CopyOnWriteArrayList<UpdateItem>> workingList = new ConcurrentHashMap<>();

    /**
     * Set by any schedule call; lets terminate skip starting the worker when nothing was ever
     * queued.
     */
    private boolean hadActivity = false;

    private final JarUpdateThread updaterThread = new JarUpdateThread();

    private class JarUpdateThread extends Thread {
        private volatile Object lock = new Object();
        /**
         * Counts wake-ups not yet consumed; the loop decrements it after each pass and waits only
         * at zero, so a wakeUp arriving mid-pass is not lost. Example: 1 becomes 2 during a pass,
         * the decrement leaves 1, so another pass runs, then 0 and the thread waits.
         */
        private volatile int nbWakeUp = 1;
        private volatile THREAD_STATE state = THREAD_STATE.NOT_RUNNING;

        private JarUpdateThread() {
            super();
            this.setDaemon(false);
            this.setName("Jar Updater");
        }

        public void run() {
            processList();
        }

        private synchronized void processList() {
            while (state != THREAD_STATE.TERMINATED) {
                // Each group is removed from the map before its jar is written, so items
                // dispatched later for the same jar land in a fresh list and are handled on a
                // later pass.
                for (Iterator<CopyOnWriteArrayList<UpdateItem>> iterator = workingList.values().iterator(); iterator.hasNext();) {
                    CopyOnWriteArrayList<UpdateItem> updateList = iterator.next();
                    iterator.remove();
                    try {
                        if (updateList.size() > 0) {
                            String jarName = updateList.get(0).jarName;
                            updateJarFile(jarName, updateList);
                        }
                    } catch (IOException e) {
                        logger.error("ERROR", e);
                    }
                }
                // While TERMINATING the wait is skipped, so the loop keeps passing over
                // workingList instead of sleeping; an interrupt just starts another pass.
                try {
                    synchronized (lock) {
                        nbWakeUp--;
                        if ((nbWakeUp == 0) && (state != THREAD_STATE.TERMINATED) && (state != THREAD_STATE.TERMINATING)) {
                            this.lock.wait();
                        }
                    }
                } catch (InterruptedException e) {
                }

                // Termination is reached only once the map has been fully drained after terminate
                // was requested.
                if ((state == THREAD_STATE.TERMINATING) && (workingList.size() == 0)) {
                    state = THREAD_STATE.TERMINATED;
                }
            }
        }

        public void wakeUp() {
            synchronized (lock) {
                nbWakeUp++;
                this.lock.notify();
            }
        }

        /**
         * Moves to TERMINATING and makes sure the worker runs: it is woken if alive, or started if
         * anything was ever scheduled. It then polls every 200 ms up to 500 times (about 100
         * seconds) and logs an error if the worker still has not reached TERMINATED. It returns
         * without waiting when nothing was ever scheduled.
         */
        public void terminate() {
            if (state == THREAD_STATE.TERMINATED)
                return;

            state = THREAD_STATE.TERMINATING;
            if (state != THREAD_STATE.RUNNING) {
                try {
                    if (updaterThread.isAlive()) {
                        updaterThread.wakeUp();
                    } else if (!hadActivity) {
                        return;
                    } else {
                        updaterThread.start();
                    }
                } catch (Exception e) {
                }
            } else {
                wakeUp();
            }

            int i = 0;
            while ((state != THREAD_STATE.TERMINATED) && (i++ < 500))
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                }
            if (state != THREAD_STATE.TERMINATED) {
                logger.error("Stopped waiting for the jarUpdater to be processed. Please validate jar contents");
            }
        }
    }


    /**
     * Example: an existing Specification-Version ending in "compliant 11.0" parses to 11.0 and
     * raises complianceVersion if that is higher. An unparsable tail counts as 0.0 and leaves it
     * unchanged. "compliant" must not be the very first word (i > 0). The standard attributes are
     * then overwritten with the release number, Java runtime version and compliance.
     */
    private void updateManifest(String title, Manifest mf) {
        Attributes attr = mf.getMainAttributes();

        String existingVersion = (String) attr.get(Attributes.Name.SPECIFICATION_VERSION);
        if (existingVersion != null) {
            int i = existingVersion.indexOf("compliant");
            if (i > 0) {
                double compliance = 0.0;
                try {
                    compliance = Double.parseDouble(existingVersion.substring(i + "compliant".length()).trim());
                } catch (NumberFormatException e) {
                }
                complianceVersion = Math.max(compliance, complianceVersion);
            }
        }

        attr.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        attr.put(Attributes.Name.EXTENSION_NAME, "com/fendenor/t24/");
        attr.put(Attributes.Name.SPECIFICATION_TITLE, "T24 Component Classes");
        attr.put(Attributes.Name.SPECIFICATION_VERSION, TAFJVersion + " java " + javaVersion + " compliant " + complianceVersion);
        attr.put(Attributes.Name.SPECIFICATION_VENDOR, "Fendenor Systems");
        attr.put(Attributes.Name.IMPLEMENTATION_TITLE, title);
        attr.put(Attributes.Name.IMPLEMENTATION_VERSION, TAFJVersion + " java " + javaVersion + " compliant " + complianceVersion);
        attr.put(Attributes.Name.IMPLEMENTATION_VENDOR, "Fendenor Systems");
        if (mainClass != null)
            attr.put(Attributes.Name.MAIN_CLASS, mainClass);
    }

    /**
     * Creates the directory when absent and fails with IOException when the location is not a
     * writable directory. Compliance defaults to "1.8", and a non-numeric property gives 0.
     */
    public JarUpdater(File jarLocation) throws IOException {
        this._jarLocation = jarLocation;
        if (!_jarLocation.exists()) {
            this._jarLocation.mkdirs();
        }
        if (!_jarLocation.isDirectory() || !_jarLocation.canWrite()) {
            throw new IOException("Jar location is not a directory or cannot be accessed for write.");
        }
        TAFJVersion = VersionManager.getReleaseNumber();
        javaVersion = TAFJSystem.getInstance().getProperty("java.runtime.version");
        try {
            String compliance = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.javac.compliance", "1.8");
            complianceVersion = Double.parseDouble(compliance);
        } catch (NumberFormatException e) {
            complianceVersion = 0d;
        }
    }

    /**
     * Items without dependency or xref data leave the jar's existing dependency and xref entries
     * to be copied unchanged.
     */
    public void scheduleJarUpdate(String jarName, byte[] content, String fullName) {
        scheduleJarUpdate(jarName, content, fullName, null, null);
    }

    /**
     * Items stay queued until the batch exceeds 100, i.e. on the 101st call. A smaller remainder
     * is written only when terminate() dispatches it. Marking the worker RUNNING before starting
     * or waking it keeps its loop alive.
     */
    public void scheduleJarUpdate(String jarName, byte[] content, String fullName, HashSet<String> dependencies, HashMap<String, List<String>> xref) {
        hadActivity = true;

        synchronized (toUpdate) {
            toUpdate.add(new UpdateItem(jarName, content, fullName, dependencies, xref));
            if (toUpdate.size() > 100) {
                dispatchItems();
                toUpdate.clear();
                updaterThread.state = THREAD_STATE.RUNNING;
                if (!updaterThread.isAlive()) {
                    try {
                        updaterThread.start();
                    } catch (IllegalThreadStateException e) {
                    }
                } else {
                    updaterThread.wakeUp();
                }
            }
        }
    }

    /**
     * Must run after the last schedule call, otherwise items still below the batch threshold are
     * never written.
     */
    public void terminate() {

        dispatchItems();

        updaterThread.terminate();

    }

    /**
     * Moves every queued item into workingList, removing it from toUpdate as it goes. compute
     * creates the per-jar list on first use and appends to it atomically for that key.
     */
    private void dispatchItems() {
        try {
            for (Iterator<UpdateItem> iterator = toUpdate.iterator(); iterator.hasNext();) {
                UpdateItem item = iterator.next();
                iterator.remove();
                {
                    String jarName = item.jarName;

                    workingList.compute(jarName, (key, list) -> {
                        if (list == null) {
                            list = new CopyOnWriteArrayList<>();
                        }
                        list.add(item);
                        return list;
                    });
                }
            }
        } catch (Exception e) {
            logger.error("ERROR", e);
        }
    }

    /**
     * One entry to write into one jar, plus optional dependency names and cross-reference data to
     * merge.
     */
    private class UpdateItem implements Comparable<UpdateItem> {
        final String jarName;
        final byte[] contents;
        final String fullName;
        final HashSet<String> dependencies;
        final HashMap<String, List<String>> xref;

        private UpdateItem(String jarName, byte[] contents, String fullName, HashSet<String> dependencies, HashMap<String, List<String>> xref) {
            this.contents = contents;
            this.fullName = fullName;
            this.jarName = jarName;
            this.dependencies = dependencies;
            this.xref = xref;
        }

        @Override
        public int compareTo(UpdateItem o) {
            return jarName.compareTo(o.jarName);
        }

    }

    /**
     * Examples: "a_b" is written to file "a_b.jar" with the title "a.b", while "x.war" keeps its
     * file name and gets the title "x". Relative names resolve under _jarLocation. The whole new
     * jar is built in a byte buffer and written over the file only if assembly raised no
     * exception.
     */
    public void updateJarFile(String jarName, List<UpdateItem> updateList) throws IOException {
        String jarFileName = jarName;
        if (!jarFileName.endsWith(".jar") && !jarFileName.endsWith(".war")) {
            jarFileName += ".jar";
        } else
            jarName = jarName.substring(0, jarName.length() - 4);

        String jarTitle = jarName.replace('_', '.');

        File jar = new File(jarFileName);
        File jarLocation;
        if (jar.isAbsolute())
            jarLocation = jar;
        else
            jarLocation = new File(_jarLocation, jarFileName);

        jarLocation.getParentFile().mkdirs();

        JarFile jarInputStream = null;

        Manifest manifest;

        JarOutputStream jarOutputStream;

        // An existing jar that cannot be opened is treated as absent, so none of its old entries
        // are carried over.
        if (jarLocation.exists()) {
            try {
                jarInputStream = new JarFile(jarLocation);
                manifest = jarInputStream.getManifest();
                if (manifest == null)
                    manifest = new Manifest();
            } catch (Exception e) {
                jarInputStream = null;
                manifest = new Manifest();
            }
        } else {
            manifest = new Manifest();
        }

        // The manifest must be final before the JarOutputStream is created, since that constructor
        // writes the manifest as the first entry.
        updateManifest(jarTitle, manifest);
        boolean writeOK = true;
        Dependency dependency = null;
        XRef xref = null;

        ByteArrayOutputStream btOutStream = new ByteArrayOutputStream();

        try {

            jarOutputStream = new JarOutputStream(btOutStream, manifest);

            try {

                try {

                    // Dependency and XRef data are loaded from the old jar lazily, only when some
                    // item carries such data. Removing items during the loop does not disturb it,
                    // because the CopyOnWriteArrayList passed by the worker iterates over a
                    // snapshot.
                    for (UpdateItem item : updateList) {
                        if (item.dependencies != null && item.dependencies.size() > 0) {
                            if (dependency == null) {
                                dependency = getDependency(jarInputStream);
                            }
                            dependency.update(item.dependencies);
                        }
                        if (item.xref != null && item.xref.size() > 0) {
                            if (xref == null) {
                                xref = XRef.getXRef(jarInputStream);
                            }
                            xref.update(item.xref);
                        }
                        updateList.remove(item);
                        String fullName = item.fullName;
                        try {
                            jarOutputStream.putNextEntry(new JarEntry(fullName));
                            jarOutputStream.write(item.contents);
                        } catch (java.util.zip.ZipException e) {
                            logger.error("ERROR", e);
                        }
                    }

                    if (dependency != null) {
                        dependency.save(jarOutputStream);
                    }

                    if (xref != null) {
                        xref.save(jarOutputStream);
                    }

                    // Copy the remaining entries of the existing jar, skipping the regenerated ones
                    if (jarInputStream != null) {
                        for (Enumeration<JarEntry> e = jarInputStream.entries(); e.hasMoreElements();) {
                            JarEntry jarEntry = e.nextElement();

                            // Old dependency and xref entries are skipped only when a replacement
                            // was written above. Old entries that share a name with a new entry
                            // hit the duplicate-name ZipException below and are dropped, so new
                            // content wins.
                            if ((dependency != null && DEPENDENCY_NAME.equals(jarEntry.getName())) || (xref != null && XRef.XREF_NAME.equals(jarEntry.getName())))
                                continue;

                            InputStream tmpStream = jarInputStream.getInputStream(jarEntry);
                            try {
                                // The stored compressed size from the old jar would not match the
                                // recompressed data, so it is reset and recomputed on write.
                                jarEntry.setCompressedSize(-1);
                                jarOutputStream.putNextEntry(jarEntry);
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = tmpStream.read(buf)) != -1) {
                                    jarOutputStream.write(buf, 0, len);
                                }
                            } catch (java.util.zip.ZipException e1) {
                            }
                        }
                    }
                } catch (Exception e1) {
                    // A failure leaves writeOK false, so the file on disk is left untouched.
                    writeOK = false;
                    logger.error("ERROR", e1);
                    jarOutputStream.putNextEntry(new JarEntry("stub"));
                }
            } finally {
                jarOutputStream.close();
            }
        } finally {
            if (jarInputStream != null) {
                jarInputStream.close();
            }
        }

        if (writeOK) {
            FileOutputStream outStream = null;
            try {
                btOutStream.flush();
                outStream = new FileOutputStream(jarLocation);
                outStream.write(btOutStream.toByteArray());
                outStream.flush();
                outStream.close();
                btOutStream.close();
            } catch (Exception e) {
                System.out.println("Failed to update jar '" + jarLocation + "'. Due to : " + e.getMessage());
                logger.error("Failed to update jar '" + jarLocation + "'.", e);
            } finally {
                btOutStream.close();
                if (outStream != null)
                    outStream.close();
            }
        }

    }

    /**
     * Starts from the old jar's dependency list when both the jar and the entry exist, otherwise
     * from an empty list.
     */
    private Dependency getDependency(JarFile jarInputStream) throws IOException {
        Dependency dependency = null;

        if (jarInputStream != null) {
            JarEntry entry = jarInputStream.getJarEntry(DEPENDENCY_NAME);
            if (entry != null) {
                dependency = new Dependency(jarInputStream.getInputStream(entry));
            } else {
                dependency = new Dependency();
            }
        } else {
            dependency = new Dependency();
        }

        return dependency;
    }

    private class Dependency {
        final HashSet<String> depList = new HashSet<>();
        final String NL = "\r\n";
        final byte[] bNL = NL.getBytes();

        private Dependency(InputStream in) {
            try {
                byte[] buf = new byte[in.available()];
                int to_read = buf.length;
                int offset = 0;
                while (to_read > 0) {
                    int read = in.read(buf, offset, to_read);
                    to_read -= read;
                    offset += read;
                }

                // Splitting on the same CRLF separator that save writes lets the list round-trip
                // between builds.
                String[] dependencies = new String(buf).split(NL);
                for (String s : dependencies) {
                    depList.add(s);
                }
            } catch (IOException e) {
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        private Dependency() {
        }

        /**
         * The name "self" is never recorded.
         */
        private void update(HashSet<String> dep) {
            for (String s : dep) {
                if (!"self".equals(s))
                    depList.add(s);
            }
        }

        /**
         * Names are written in HashSet iteration order, each followed by CRLF; IOExceptions are
         * dropped silently.
         */
        private void save(JarOutputStream pJOS) {
            JarEntry depEntry = new JarEntry(DEPENDENCY_NAME);

            try {
                pJOS.putNextEntry(depEntry);
                for (String dep : depList) {
                    pJOS.write(dep.getBytes());
                    pJOS.write(bNL);
                }
                pJOS.flush();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Takes effect for jars written after the call, through updateManifest's Main-Class attribute.
     */
    public final void setMainClass(String className) {
        mainClass = className;
    }

}
