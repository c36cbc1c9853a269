/*
 * Fills a KnownInsertCache on a daemon thread that KnownInsertCache.loadInsertAtOnce starts and
 * keeps as its current scan. run clears the cache, splits the search paths on the OS path
 * separator, and folds any folder nested in another listed folder into that folder. It then
 * searches each entry in list order, storing insert names through putIfAbsent. It sets completed
 * only after the last entry, and KnownInsertCache.find polls that flag while it waits.
 */
package com.fendenor.tafj.basic;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.io.FileFinder;
import com.fendenor.tafj.common.io.IFileFinderNotifier;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class KnownInsertCacheSearchThread extends Thread {
	private static final transient Logger logger=LoggerFactory.getLogger("COMPILER");

	private final String searchPaths;

	private final KnownInsertCache cache;

	boolean completed = false;

	final FileFinder finder;

	protected KnownInsertCacheSearchThread(String searchPaths,
			KnownInsertCache cache) {
		this.searchPaths = searchPaths;
		this.cache = cache;
		setDaemon(true);
		setName("Insert visitor thread");
		finder = new FileFinder(true);
	}

	public boolean isCompleted() {
		return completed;
	}

	protected FileFinder getFinder() {
		return finder;
	}

	@Override
	public void run() {
		logger.info("Resolving inserts in " + searchPaths);
		// clear does nothing once this thread is no longer the cache's current scan, so a replaced
		// scan cannot wipe the entries of the new one.
		cache.clear();
		String[] splitted = searchPaths.split(ConstantsOS.PATH_SEP);
		int i, len = splitted.length;
		List<File> listToSearch = new ArrayList<>();
		for (i = 0; i < len; i++) {
			if (splitted[i].length() > 0) {
				File fN = new File(splitted[i]);
				// Keeps only the outermost folders. For /a/inc, /a, /b: the first piece is added,
				// then /a removes /a/inc and is added itself, then /b is added, leaving /a, /b.
				// Paths are compared as written, not in canonical form.
				boolean bInList = inList(fN, listToSearch);
				if (!bInList) {
					listToSearch.add(fN);
				}
			}
		}
		// Search order is list order, and putIfAbsent keeps the first path stored for a name, so
		// an earlier entry wins a duplicate. A folder that displaced a nested one sits at the end
		// of the list.
		for (File topDirectory : listToSearch) {
			findInsertFiles(topDirectory);
		}
		completed = true;
	}

	private boolean inList(File fN, List<File> listToSearch) {
		Iterator<File> iter = listToSearch.iterator();
		while (iter.hasNext()) {
			File object = iter.next();
			if (isParentOf(object, fN)) {
				return true;
			}
			if (isParentOf(fN, object)) {
				iter.remove();
			}
		}
		return false;
	}

	private boolean isParentOf(File fN, File object) {
		if (object.equals(fN)) {
			return true;
		}
		File parentFile = object.getParentFile();
		while (parentFile != null) {
			if (parentFile.equals(fN)) {
				return true;
			}
			parentFile = parentFile.getParentFile();
		}
		return false;

	}

	private void findInsertFiles(File dir) {
		// A search-path entry that is itself a .jar file is read as a jar; anything else is walked
		// as a folder, where any jars found are opened too.
		if (dir.isFile() && dir.getName().endsWith(".jar"))
			introspectJar(dir);
		else
			finder.find(dir, "I_*|*.jar", "*.javadoc.jar", new IFileFinderNotifier() {
					@Override
					public void found(String name, Path path) {
						if (name.endsWith(".jar")) {
							introspectJar(path.toFile());
						} else {
							KnownInsertCacheSearchThread.this.cache.putIfAbsent(name, path);
						}
					}
				});
	}

	private final void introspectJar(File dir) {
		JarFile jarFile = null;
		try {
			final Path path = dir.toPath();
			jarFile = new JarFile(dir);
			Enumeration<JarEntry> jarEntries = jarFile.entries();
			while ( jarEntries.hasMoreElements()){
				JarEntry jarEntry = jarEntries.nextElement();
				if ( jarEntry.isDirectory()){
					continue;
				}
				String entryName = jarEntry.getName();
				String slashy = entryName.replace('\\', '/');
				int lastSlash = slashy.lastIndexOf('/');
				if (lastSlash >= 0) {
					slashy = slashy.substring(lastSlash + 1);
				}
				
				if (slashy.startsWith("I_")) {
					if (slashy.endsWith(".b")) {
						slashy=slashy.substring(0, slashy.length()-2);
					}
					// The stored path is the jar's absolute path, a '!', and the full entry name,
					// while the key is only the last segment without .b; for example, entry
					// inc/I_X.b is stored under I_X.
					String extendedPath = path.toAbsolutePath() + "!" + entryName;
					cache.putIfAbsent(slashy, new File(extendedPath).toPath());
				}
			}
		} catch (IOException e) {
			// A jar that cannot be read is logged and skipped, and the scan goes on.
			logger.error("Failed to instrospect jar '"+dir.getAbsolutePath()+"'", e);
		}finally{
			if ( jarFile!=null){
				try {
					jarFile.close();
				} catch (IOException e) {
					// nothing we can do about an exception on close
				}
			}
		}
	}
}
