package com.fendenor.tafj.basic;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.io.FileFinder;
import com.fendenor.tafj.common.io.IFileFinderNotifier;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;

/**
 * Maps insert names to file paths, filled by one background scan and added to by directory
 * searches on demand.
 */
public class KnownInsertCache {
	private static final transient Logger logger=LoggerFactory.getLogger("COMPILER");
	private KnownInsertCacheSearchThread globalLoadingThread = null;
	private final HashMap<String, MutablePath> cache;
	private HashMap<String,Path> additionalInserts=null;
	boolean cacheLoadedOnce=false;
	private String loadedPaths=null;
	/**
	 * Shared instance with no map; every lookup returns null and every store is ignored.
	 */
	public static KnownInsertCache USELESS = new KnownInsertCache(true); 
	
	/**
	 * Holder whose path can be set later; find uses it to carry a result out of the callback.
	 */
	class MutablePath {
		Path path;

		private MutablePath() {
		}

		private MutablePath(Path path) {
			this.path = path;
		}

		private void setPath(Path path) {
			this.path = path;
		}

		private Path getPath() {
			return path;
		}
	}

	private KnownInsertCache(boolean useless) {
		cache = useless ? null : new HashMap<String, MutablePath>();
	}

	public KnownInsertCache() {
		cache = new HashMap<String, MutablePath>();
	}

	/**
	 * Looks only in the scanned cache, skipping additionalInserts.
	 */
	public synchronized Path getPath(String name) {
		if (cache == null) {
			return null;
		}
		MutablePath path = cache.get(name);
		if (path != null) {
			return path.getPath();
		}
		return null;
	}

	/**
	 * additionalInserts are checked first, so they override scanned entries of the same name.
	 */
	public synchronized Path get(String name) {
		Object p=null;
		if (additionalInserts!=null){
			Path obj=additionalInserts.get(name);
			if (obj!=null){
				return obj;
			}
		}
		if (cache == null) {
			return null;
		}
		MutablePath path = cache.get(name);
		if (path != null) {
			return path.getPath();
		}
		return null;
	}

	/**
	 * A trailing ".b" is dropped from the name. The first path stored for a name is kept and
	 * returned; later calls do not replace it. A replaced scan stores nothing.
	 */
	protected synchronized Path putIfAbsent(String name, Path file) {
		if (cache == null || isReplacedScan()) {
			return null;
		}
		Path value = file;
		if (name.endsWith(".b"))
			name = name.substring(0, name.length() - 2);
		MutablePath sNew = new MutablePath(file);
		MutablePath sOld = cache.put(name, sNew);
		if (sOld != null) {
			value = sOld.getPath();
			sNew.setPath(value);
		}
		return value;
	}

	public synchronized void clear() {
		if (cache == null || isReplacedScan()) {
			return;
		}
		cache.clear();
	}

	/**
	 * True on a scan thread that a later loadInsertAtOnce has replaced: what it still finds in the
	 * previous folders must not reach the cache of the new scan.
	 */
	private boolean isReplacedScan() {
		Thread t = Thread.currentThread();
		return t instanceof KnownInsertCacheSearchThread && t != globalLoadingThread;
	}

	public void setAdditionalInserts(HashMap<String, Path> hashMap) {
		additionalInserts=hashMap;
	}

	/**
	 * Starts the scan on the first call and again when the search paths differ from the last
	 * scan's (a component build compiles each component with its own insert folders); a scan still
	 * running from before then no longer fills the cache.
	 */
	public synchronized void loadInsertAtOnce(String searchPaths){
		if (cache==null) return;
		if (!cacheLoadedOnce || !searchPaths.equals(loadedPaths)){
			cacheLoadedOnce=true;
			loadedPaths=searchPaths;
			globalLoadingThread = new KnownInsertCacheSearchThread(searchPaths, this);
			globalLoadingThread.start();
		}else{
			return;
		}
	}

	/**
	 * Returns a cached path, otherwise waits for the background scan, polling every 100 ms and
	 * stopping early once the name appears. If the name is still missing it searches
	 * locationDirectory and caches every match. Returns null when nothing matches or on error.
	 */
	public Path find(final String fileName, File locationDirectory) {
		try{
			Path foundFile=getPath(fileName);
			if (foundFile!=null) return foundFile;
			if (globalLoadingThread!=null){
				while(!globalLoadingThread.isCompleted()){
					foundFile=getPath(fileName);
					if (foundFile!=null) break;
					try{Thread.sleep(100);}catch(InterruptedException e){e.printStackTrace();};
				}
				foundFile=getPath(fileName);
			}
			if (foundFile==null) {
				final MutablePath holder=new MutablePath();
				final FileFinder finder=new FileFinder(true);
				String mask="I_*";
				// By default only names starting with I_ are searched; a global setting widens
				// this to all files.
				if (StaticContext.getInstance().modeInsertNameAny){
					mask="*";
				}
				finder.find(locationDirectory, mask, 
								new IFileFinderNotifier(){
									public void found(String name, Path file) {
										if (name.endsWith(".b")) name=name.substring(0, name.length()-2);
										Path path=putIfAbsent(name, file);
										if (name.equals(fileName)){
											holder.setPath(path);
										}
									}});
				foundFile=holder.getPath();
			}
			return foundFile;
		}catch(Exception e){
			logger.error("err", e);
		}
		return null;
	}

}
