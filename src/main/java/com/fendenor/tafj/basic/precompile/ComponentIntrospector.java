/*
 * Finds the definition text of named components and turns it into maps of method, property,
 * constant and table definitions for the compiler. The text comes from one of three places: a
 * built-in provider for native components, the static getServiceDefinition method of a generated
 * class, or a source file on disk. Generated classes are loaded through a throwaway class loader
 * that can scan extra precompiled jars and stands in fake classes for package dependencies. Raw
 * text and parsed maps live in two static, time-expiring caches whose keys start with this
 * instance's id. A cached text entry is reused only while its backing file is not newer than the
 * entry's stamp, and parseDSL reuses a map only while the map is at least as recent as the text it
 * came from.
 */
package com.fendenor.tafj.basic.precompile;

import antlr.RecognitionException;
import antlr.collections.AST;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.security.impl.Base64;
import com.fendenor.tafj.basic.BasicCompiler;
import com.fendenor.tafj.basic.ComponentLexer;
import com.fendenor.tafj.basic.ComponentParser;
import com.fendenor.tafj.basic.ComponentTreeWalker;
import com.fendenor.tafj.basic.JavaTreeWalker;
import com.fendenor.tafj.basic.precompile.fake.IntrospectorFakeClassProvider;
import com.fendenor.tafj.common.BasicFile;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.api.IComponentIntrospector;
import com.fendenor.tafj.common.classloader.jClassLoader;
import com.fendenor.tafj.common.component.ComponentMethodDefinition;
import com.fendenor.tafj.common.component.FileAndString;
import com.fendenor.tafj.common.constants.ConstantsOS;
import com.fendenor.tafj.common.constants.keys.ConstantsKeyDirectories;
import com.fendenor.tafj.common.util.AutoCleanCache;
import com.fendenor.tafj.common.util.BasicConvert;
import com.fendenor.tafj.common.util.StampedData;
import com.fendenor.tafj.component.NativeComponentMethods;
import com.fendenor.tafj.component.parser.Constant;
import com.fendenor.tafj.component.parser.DSLParser;
import com.fendenor.tafj.component.parser.Features;
import com.fendenor.tafj.component.parser.Interface;
import com.fendenor.tafj.component.parser.Method;
import com.fendenor.tafj.component.parser.Property;
import com.fendenor.tafj.component.parser.Table;
import com.fendenor.tafj.component.parser.Variable;
import com.fendenor.tafj.nativecomponents.definitions.DefinitionProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Callers normally get a StampedData holding the text with getDefinition, then pass it to
 * parseDSL. They can also read an already parsed map with getDefinitionFromCache.
 */
public class ComponentIntrospector implements IComponentIntrospector
{
    /**
     * Retention time in milliseconds for both caches. It is read once when the class loads, and
     * the default 5*60*1000 gives 300000 ms, which is five minutes.
     */
    private static final long retentionCache = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.component.definition.cache.time",5*60*1000L);

    /**
     * Holds raw definition text with its source file, keyed "id/name". The field is static and
     * shared by every instance, so only the currentId prefix keeps one instance's entries apart
     * from another's.
     */
    private static final AutoCleanCache<FileAndString> _cache = new AutoCleanCache<FileAndString>(retentionCache);
    /**
     * Holds parsed definition maps, keyed "id/name" when every item type was parsed and
     * "id/name/ITEMTYPE" when parsing was limited to one type.
     */
    private static final AutoCleanCache<HashMap<String,ComponentMethodDefinition>> _cacheDefinitions = new AutoCleanCache<HashMap<String,ComponentMethodDefinition>>(retentionCache);
    /**
     * When true, which is the default, parseDSL uses the DSLParser route in parseDSL_eld.
     * Otherwise it uses the ANTLR lexer, parser and tree walker.
     */
    private boolean useOldDSLParser = TAFJSystem.getInstance().getProperty("temn.tafj.compiler.use.old.component.parser", true);


    final static Logger logger = LoggerFactory.getLogger("COMPILER");
    /**
     * Prefix of every cache key this instance reads or writes, taken once when the instance is
     * built.
     */
    final int currentId = TAFJSystem.getUniqueId();
    /**
     * Fallback folder where getClassLocation looks for a .class file when the class's own resource
     * lookup returns nothing.
     */
    private final File classesDir;


    public ComponentIntrospector()
    {
        // The dots of the configured package become file separators, so a package a.b.c becomes
        // the relative path a/b/c under the classes directory.
        String packagePath = TAFJSystem.getInstance().getProperty("temn.tafj.package", "com.fendenor.t24").replace(".", ConstantsOS.FILE_SEP);
        classesDir = new File(TAFJSystem.getInstance().getProperty("temn.tafj.directory.classes", ConstantsKeyDirectories.DEFAULT_CLASSES_DIR), packagePath);
    }

    /**
     * Drops the raw text and the full parsed map for one name so the next lookup rebuilds both.
     * Parsed maps stored under item-type keys ("id/name/TYPE") are left in place.
     */
    public void removeFromCache(String name)
    {
        _cache.remove(currentId+"/"+name);
        _cacheDefinitions.remove(currentId+"/"+name);
    }

    /**
     * Seeds the raw cache straight from a source file, so later lookups of this name skip class
     * loading completely. The stamp set here is later compared with the file's last-modified time
     * to decide whether the entry is stale.
     */
    public void setDefinition(String name, BasicFile file)
    {
        byte[] fileContents = BasicCompiler.getFileContents(file);
        // Keeping the File in the entry is what lets later lookups detect that the source was
        // edited after it was cached.
        StampedData<FileAndString> s = new StampedData<FileAndString>(new FileAndString(file.getFile(), fileContents, name));
        _cache.put(currentId+"/"+name, s);        
    }

    /**
     * Convenience form that logs failures; it delegates to the three-argument overload with quiet
     * set to false.
     */
    @Override
    public StampedData<FileAndString> getDefinition(ClassLoader loader, String name)
    {
        return getDefinition(loader, name, false);
    }
    
    /**
     * Resolves each name in turn. It first tries the native provider, then the cache, then the
     * generated class, and finally jars from the precompile directories. Each definition it finds
     * is passed to listener.definitionFound once. A name that cannot be resolved gets no callback
     * and is only logged unless quiet is set. The class loader and its URL list are kept across
     * names, so the whole batch shares one faking loader.
     */
    public void getDefinition(ClassLoader loader, List<String> names, boolean quiet, ComponentIntrospectorListener listener)
    {
    	// Logging API is disabled in this working mode
    	if ( StaticContext.getInstance().modeWorking == 3 )
    		System.setProperty("fendenor.log.api", "EMPTY");    	
    	
    	// Makes sure the precompile directories are scanned at most once per call, even if many
    	// names are missing.
    	boolean precompileTried = false;
        URL[] classLoaderURLs = null;
        ClassLoader useClassLoader = null;
        // Makes sure StaticContext.init runs at most once per call, and only when packageJava is
        // still unset.
        boolean contextInitialized = false;

        for (String name: names)
        {
            try
            {
                // First check whether it is a native component or not
                if (JavaTreeWalker.nativeComponents.contains(name))
                {
                    try
                    {
                        // Native definitions are compressed text from DefinitionProvider. If
                        // decoding fails, the error is logged and the name falls through to the
                        // cache and class-loading route below.
                        String result = decompress(DefinitionProvider.getDefinition(name));

                        // Native results are not cached, and their File is an empty path rather
                        // than null, so each call decodes them again.
                        listener.definitionFound(new StampedData<FileAndString>(new FileAndString(new File(""), result, name)));
                        continue;
                    }
                    catch (Exception e)
                    {
                        logger.error("ERROR", e);
                    }
                }
                // just for the class name ...
                if ( ! contextInitialized && StaticContext.getInstance().packageJava == null )
                {
                    // The class name built below needs packageJava, so the context must be
                    // initialised before the first lookup that reaches class loading.
                    StaticContext.getInstance().init(1, false, null);
                    contextInitialized = true;
                }
                // If not, then try to get it in the System
                try
                {
                    long timeStamp = 0;
                    // Cache entries are per instance and per name. A hit skips class loading
                    // completely.
                    StampedData<FileAndString> s = _cache.get(currentId+"/"+name);
                    if (s != null)
                    {
                        timeStamp = s.getTimeStamp();
                        // With no backing file, lastModifiedFile stays 0, so the entry counts as
                        // fresh. File.lastModified also returns 0 for a file that no longer
                        // exists.
                        long lastModifiedFile = 0;
                        if (s.getValue().getFile() != null)
                            lastModifiedFile = s.getValue().getFile().lastModified();
                        // For example, with an entry stamped 1000 and a file modified at 1500,
                        // 1500 <= 1000 is false, so the entry is removed and the definition is
                        // loaded again. A file modified at 900 would reuse the entry.
                        if (lastModifiedFile <= timeStamp) {
                            listener.definitionFound(s);
                            continue;
                        }
                        else {
                            _cache.remove(currentId+"/"+name);
                            _cacheDefinitions.get(currentId+"/"+name);
                        }
                    }
                    Class clazz = null;
                    // Builds the generated class name from the package in StaticContext and the
                    // converted form of "component.<name>.cl".
                    String classJavaName = StaticContext.getInstance().packageJava + "." + BasicConvert.convertName("component." + name + ".cl");
                    
                    // If we already have a class loader, use it
                    if (useClassLoader != null) {
						// For a second or later name, the faking loader built for an earlier name
						// is reused. If it cannot find the class, the caller's own loader is
						// tried.
						try {
							clazz = Class.forName(classJavaName, true, useClassLoader);
						} catch (Exception e) {
							// try to find the class directly
	                        try {
	                            clazz = loader.loadClass(classJavaName);
	                        } catch (Exception e1) {
	                            // ignore exception
	                        }
						}
                    }
                    // Reached when there is no loader yet, or when the shared loader and the
                    // caller's loader both failed to supply the class.
                    if (clazz == null) {
                    	// Only the first name that needs a class builds the loader, and every
                    	// later name in the same call reuses it.
                    	if (useClassLoader == null) {
	                        // A URLClassLoader exposes its class path directly, so its URLs can
	                        // seed a new faking loader.
	                        if (loader != null && loader instanceof URLClassLoader)
	                            classLoaderURLs = ((URLClassLoader)loader).getURLs();
	                        if (classLoaderURLs == null)
	                        {
	                        	// Without URLs, the component class is loaded once through the
	                        	// caller's loader (or the default one) just to reach the loader
	                        	// that defined it. A ClassNotFoundException or ClassCastException
	                        	// here goes to the catch below and only this name is given up.
	                        	Class clazzTemp = loader != null ? loader.loadClass(classJavaName) : Class.forName(classJavaName);
	                            useClassLoader = (URLClassLoader)clazzTemp.getClassLoader();
	                            classLoaderURLs = ((URLClassLoader)useClassLoader).getURLs();
	                        }
	                        else {
	                            useClassLoader = getUniqueClassLoader(classLoaderURLs);
	                        }
	                        try {
	                            // Passing true runs the class's static initialisation inside the
	                            // faking loader before getServiceDefinition is called.
	                            clazz = Class.forName(classJavaName, true, useClassLoader);
	                        } catch (Exception e) {
	                            // try to find the class directly
	                            try {
	                                clazz = loader.loadClass(classJavaName);
	                            } catch (Exception e1) {
	                                // ignore exception
	                            }
	                        }
                    	}
                        // The precompile scan runs only for the first missing class in this call;
                        // later misses skip it and fail at once.
                        if ( clazz == null && ! precompileTried )
                        {
                        	precompileTried = true;
	                		// The property lists paths joined by the platform path separator. A
	                		// directory adds every .jar directly inside it, a path ending in .jar
	                		// adds that jar, and paths that do not exist are ignored. An example
	                		// is "/opt/pre:/opt/x.jar" on Unix.
	                		String pathesPreCompile = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile", "");
	                        if (pathesPreCompile!=null){
	                			String[] path = pathesPreCompile.split(File.pathSeparator);
	                            // currentURLs starts with the loader's existing URLs so jars
	                            // already on its class path are not added twice; urls collects
	                            // only the new ones.
	                            HashSet<URL> currentURLs = new HashSet<URL>();
	                            HashSet<URL> urls = new HashSet<URL>();
	    	                    for (URL u : classLoaderURLs) {
	    	                    	currentURLs.add(u);
	    	                    }    	                        
	    	                    for (String pathEntry : path)
	                			{
	    	                    	File f = new File(pathEntry);
	    	                    	if (f.exists())
	    	                    	{
	    	                    		if (f.isDirectory())
	    	                    		{
	    	                    			// Only the top level of each directory is scanned.
	    	                    			// Jars in subfolders are not picked up.
	    	                    			for (File jar : f.listFiles(new FilenameFilter() 
	    	                    			{
	    	                    				@Override
	    	                    				public boolean accept(File dir, String name) 
	    	                    				{
	    	                    					if (name.endsWith(".jar"))
	    	                    						return true;
	    	                    					return false;
	    	                    				}
	    	                    			}))
	    	                    			{
	    	                    				// Converting through toURI().toURL() gives the same
	    	                    				// URL form the loader reports, so the contains check
	    	                    				// can match an existing entry.
	    	                    				if (! currentURLs.contains(jar.toURI().toURL()))
	    		                    			{
	    	                    					urls.add(jar.toURI().toURL());
	    		                    			}
	    	                    			}
	    	                    		}
	    	                    		else {
	    	                    			if (f.getName().endsWith(".jar"))
	    	                    			{
				                    			if (! currentURLs.contains(f.toURI().toURL()))
				    		                    {
				    	                    		urls.add(f.toURI().toURL());
				    		                    }
	    	                    			}
	    	                    		}
	    	                    	}		                    	
	                			}
	                            // If no new jar was found, clazz stays null and the exception
	                            // below records the failure for this name.
	                            if (urls.size() > 0)
	                            {
	                            	// A jClassLoader can take new jars in place. Any other loader
	                            	// is replaced by a new faking loader over the merged URL list,
	                            	// and that new loader also serves the rest of the names in
	                            	// this call.
	                            	if (useClassLoader instanceof jClassLoader)
	                            	{
	                            		for (URL u : urls) {
		                            		((jClassLoader) useClassLoader).addURL(u);
	                            		}
	                            	} else {
	                            		for (URL u : urls) {
	                            			currentURLs.add(u);
	                            		}
	                            		classLoaderURLs = currentURLs.toArray(new URL[0]);
	                            		useClassLoader = getUniqueClassLoader(classLoaderURLs);
	                            	}
                            		// A ClassNotFoundException here is not caught locally; it
                            		// reaches the outer catch, so the name is logged unless quiet
                            		// and gets no callback.
                            		clazz = Class.forName(classJavaName, true, useClassLoader);
                            		// Once the class resolves, the new jars are also added to the
                            		// caller's loader when it is a jClassLoader, so later loading
                            		// through it can see them.
                            		if (clazz != null && loader instanceof jClassLoader)
                            		{
                                		for (URL u : urls) {
                                    		((jClassLoader) loader).addURL(u);
                                		}
                            		}
	                            }            	
	                        }
                        }                       
                    }
                    if (clazz == null)
                        throw new Exception("Failed to get component Definition : "+name);
                    // getServiceDefinition must be a public static method with no arguments,
                    // because it is invoked with a null target. Its string result is compressed in
                    // the same form as native definitions.
                    java.lang.reflect.Method m = clazz.getMethod("getServiceDefinition", (Class[])null);
                    String result = (String)m.invoke(null, (Object[])null);
                    result = decompress(result);
                    // The class's file, or the jar that holds it, becomes the staleness reference,
                    // so rebuilding that jar or class causes a reload on the next lookup.
                    File classLocation = getClassLocation(clazz);
                    StampedData<FileAndString> stampedData = new StampedData<FileAndString>(new FileAndString(classLocation, result, name));
                    // Only definitions loaded from classes are cached in this method. Native ones
                    // are not.
                    _cache.put(currentId+"/"+name, stampedData);
                    listener.definitionFound(stampedData);
                }
                catch (Exception e)
                {
                    // With quiet set, a missing component fails silently: no log line and no
                    // listener call.
                    if (! quiet)
                        logger.error("Failed to get component Definition : "+name, e);
                }
            } catch (Error e) {
				// Errors such as linkage failures from loading a component are printed, and the
				// loop goes on with the next name instead of stopping the batch.
				e.printStackTrace();
            }
        }
    }
    
    /**
     * Reverses the storage format: Base64 text wrapping a zlib stream. An empty string is returned
     * as it is, without decoding.
     */
    public static String decompress(String s) throws Exception {
        if (s.length() > 0)
        {
            byte[] bytes = Base64.decode(s);
            Inflater decompresser = new Inflater();
            decompresser.setInput(bytes);
            byte[] result = null;
            // The compressed length is only the starting capacity; the stream grows as inflated
            // output exceeds it.
            ByteArrayOutputStream bos = new ByteArrayOutputStream(bytes.length);
            byte[] buf = new byte[512];
            // Reads in 512-byte chunks until the zlib stream reports its end. Input that is
            // truncated is never flagged as finished; it is refused instead of looping.
            while (! decompresser.finished())
            {
                int nbRead = decompresser.inflate(buf);
                // A zero-byte read while the inflater needs more input, or needs a dictionary,
                // means it will never reach the end of the stream, so the loop would otherwise
                // spin forever.
                if (nbRead == 0 && (decompresser.needsInput() || decompresser.needsDictionary()))
                    throw new DataFormatException("Incomplete compressed data");
                bos.write(buf, 0, nbRead);
            }
            bos.close();
            result = bos.toByteArray();
            // The inflated bytes are turned into text with the platform default charset.
            s = new String(result);
            // end() frees the inflater's native memory. It is reached only after a successful
            // decode, because exceptions leave the method before it.
            decompresser.end();
        }
        return s;
    }

    /**
     * Single-name wrapper over the batch lookup. A leading "m$." is removed first, so "m$.ABC" is
     * looked up as "ABC". If nothing is found, it returns an entry with a null file and empty
     * text.
     */
    @Override
    public StampedData<FileAndString> getDefinition(ClassLoader loader, String name, boolean quiet)
    {
    	if (name.startsWith("m$."))
    		name = name.substring(3);
    	final List<StampedData<FileAndString>> toReturn = new ArrayList<StampedData<FileAndString>>();

    	// The listener stores each callback in a final list, because the anonymous class can only
    	// capture effectively final locals. With one name, at most one entry is added.
    	ComponentIntrospectorListener o = new ComponentIntrospectorListener() {

			@Override
			public void definitionFound(StampedData<FileAndString> data) {
				toReturn.add(data);
			}
		};

    	List<String> l = new ArrayList<String>();
    	l.add(name);

    	getDefinition(loader,l,quiet,o);

    	// Callers can tell a failed lookup by the empty string in the returned entry, because the
    	// batch call reports failures only by logging.
    	if (toReturn.size()> 0)
        return toReturn.get(0);
        return new StampedData<FileAndString>(new FileAndString(null, "", name));
    }

    /**
     * Older single-name form of the same lookup. Unlike the batch method, it returns native text
     * with a null File, builds a new loader on every call and scans the precompile directories on
     * every miss.
     */
    @Deprecated
    public StampedData<FileAndString> getDefinition_eld(ClassLoader loader, String name, boolean quiet)
    {

        // First check whether it is a native component or not
        if (JavaTreeWalker.nativeComponents.contains(name))
        {
            try
            {
                String result = decompress(DefinitionProvider.getDefinition(name));

                // Native text is returned without caching, as in the batch path.
                return new StampedData<FileAndString>(new FileAndString(null, result, name));
            }
            catch (Exception e)
            {
                logger.error("ERROR", e);
            }
        }
        // If not, then try to get it in the System
        if (StaticContext.getInstance().packageJava == null)
            StaticContext.getInstance().init(1, false, null); // just for the class name ...
        
        try
        {
            long timeStamp = 0;
            // The staleness rule matches the batch path: a null file counts as last modified at 0,
            // so the entry is reused.
            StampedData<FileAndString> s = _cache.get(currentId+"/"+name);
            if (s != null)
            {
                timeStamp = s.getTimeStamp();
                long lastModifiedFile = 0;
                if (s.getValue().getFile() != null)
                    lastModifiedFile = s.getValue().getFile().lastModified();
                if (lastModifiedFile <= timeStamp) {
                    return s;
                }
                else {
                    _cache.remove(currentId+"/"+name);
                    _cacheDefinitions.get(currentId+"/"+name);
                }
            }
            Class clazz = null;
            URL[] classLoaderURLs = null;
            ClassLoader useClassLoader = null;
            String classJavaName = StaticContext.getInstance().packageJava + "." + BasicConvert.convertName("component." + name + ".cl");
            
            // A loader is always built here, because no loader survives between calls to this
            // method.
            if (loader != null && loader instanceof URLClassLoader)
                classLoaderURLs = ((URLClassLoader)loader).getURLs();
            if (classLoaderURLs == null)
            {
            	Class clazzTemp = loader != null ? loader.loadClass(classJavaName) : Class.forName(classJavaName);
                useClassLoader = (URLClassLoader)clazzTemp.getClassLoader();
                classLoaderURLs = ((URLClassLoader)useClassLoader).getURLs();
            }
            else {
                useClassLoader = getUniqueClassLoader(classLoaderURLs);
            }
            try {
                clazz = Class.forName(classJavaName, true, useClassLoader);
            } catch (Exception e) {
                // try to find the class directly
                try {
                    clazz = loader.loadClass(classJavaName);
                } catch (Exception e1) {
                    // ignore exception
                }
            }
            // Unlike the batch method, nothing limits this scan, so every missing class re-reads
            // the precompile directories.
            if ( clazz == null )
            {
        		String pathesPreCompile = TAFJSystem.getInstance().getProperty("temn.tafj.directory.precompile", "");
                if (pathesPreCompile!=null){
        			String[] path = pathesPreCompile.split(File.pathSeparator);
                    HashSet<URL> currentURLs = new HashSet<URL>();
                    HashSet<URL> urls = new HashSet<URL>();
	                    for (URL u : classLoaderURLs) {
	                    	currentURLs.add(u);
	                    }    	                        
	                    for (String pathEntry : path)
	                    {
	                    	File f = new File(pathEntry);
	                    	if (f.exists())
	                    	{
	                    		if (f.isDirectory())
	                    		{
	                    			for (File jar : f.listFiles(new FilenameFilter() 
	                    			{
	                    				@Override
	                    				public boolean accept(File dir, String name) 
	                    				{
	                    					if (name.endsWith(".jar"))
	                    						return true;
	                    					return false;
	                    				}
	                    			}))
	                    			{
	                    				if (! currentURLs.contains(jar.toURI().toURL()))
	                    				{
	                    					urls.add(jar.toURI().toURL());
	                    				}
	                    			}
	                    		}
	                    		else {
	                    			if (f.getName().endsWith(".jar"))
	                    			{
		                    			if (! currentURLs.contains(f.toURI().toURL()))
		                    			{
		                    				urls.add(f.toURI().toURL());
		                    			}
	                    			}
	                    		}
	                    	}		                    	
	                    }
                    if (urls.size() > 0)
                    {
                    	// Same merge rule as the batch path: extend a jClassLoader in place,
                    	// otherwise rebuild the faking loader over the union of old and new URLs.
                    	if (useClassLoader instanceof jClassLoader)
                    	{
                    		for (URL u : urls) {
                        		((jClassLoader) useClassLoader).addURL(u);
                    		}
                    	} else {
                    		for (URL u : urls) {
                    			currentURLs.add(u);
                    		}
                    		classLoaderURLs = currentURLs.toArray(new URL[0]);
                    		useClassLoader = getUniqueClassLoader(classLoaderURLs);
                    	}
                		// A ClassNotFoundException from this call lands in the catch below.
                		clazz = Class.forName(classJavaName, true, useClassLoader);
                		if (clazz != null && loader instanceof jClassLoader)
                		{
                    		for (URL u : urls) {
                        		((jClassLoader) loader).addURL(u);
                    		}
                		}
                    }            	
                }
            }
            if (clazz == null)
                throw new Exception("Failed to get component Definition : "+name);
            // Same reflective call as the batch path: a static, no-argument method returning
            // compressed text.
            java.lang.reflect.Method m = clazz.getMethod("getServiceDefinition", (Class[])null);
            String result = (String)m.invoke(null, (Object[])null);
            result = decompress(result);
            
            File classLocation = getClassLocation(clazz);
            StampedData<FileAndString> stampedData = new StampedData<FileAndString>(new FileAndString(classLocation, result, name));
            // Stored under the same "id/name" key that getDefinition checks, so both routes share
            // cached results.
            _cache.put(currentId+"/"+name, stampedData);
            return stampedData;
        }
        catch (Exception e)
        {
            if (! quiet)
                logger.error("Failed to get component Definition : "+name, e);
        }
        return new StampedData<FileAndString>(new FileAndString(null, "", name));
    }
    
    /**
     * Reads a component straight from a source file instead of a generated class. This one has no
     * quiet option, so failures are always logged.
     */
    @Override
    public StampedData<FileAndString> getDefinition(File file, String name)
    {
        if (StaticContext.getInstance().packageJava == null)
            StaticContext.getInstance().init(1, false, null);
        
        try
        {
            long timeStamp = 0;
            StampedData<FileAndString> s = _cache.get(currentId+"/"+name);
            if (s != null)
            {
                timeStamp = s.getTimeStamp();
                // Here a missing file reference defaults to Long.MAX_VALUE rather than 0, so an
                // entry with a null file is always treated as stale and is reloaded.
                long lastModifiedFile = Long.MAX_VALUE;
                if (s.getValue().getFile() != null)
                    lastModifiedFile = s.getValue().getFile().lastModified();
                if (lastModifiedFile <= timeStamp) {
                    return s;
                }
                else {
                    _cache.remove(currentId+"/"+name);
                    _cacheDefinitions.get(currentId+"/"+name);
                }
            }
            // For .component files, getFileContents also appends every .table file from the same
            // folder.
            String result = getFileContents(file);
            StampedData<FileAndString> stampedData = new StampedData<FileAndString>(new FileAndString(file, result, name));
            _cache.put(currentId+"/"+name, stampedData);
            return stampedData;
        }
        catch (Exception e)
        {
            logger.error("Failed to get component Definition : "+name, e);
        }
        // After a failure, an empty placeholder with a null file is cached. Because of the
        // Long.MAX_VALUE default above, the next call for this name ignores it and tries the file
        // again.
        _cache.put(currentId+"/"+name, new StampedData<FileAndString>(new FileAndString(null, "", name)));
        return new StampedData<FileAndString>(new FileAndString(null, "", name));
    }
    /**
     * Returns the file's text. For a .component file, every .table file in the same folder is
     * appended after it, each preceded by three separator bytes. For example, a 100-byte component
     * with tables of 20 and 30 bytes gives 100 + 23 + 33 = 156 bytes. Tables are added in
     * listFiles order, which is not sorted, and the bytes are decoded with the platform default
     * charset.
     */
    private String getFileContents(File file) throws Exception
    {
        byte[] mainBytes = Files.readAllBytes(file.toPath());
        int tot = mainBytes.length;
        if (file.getName().endsWith(".component"))
        {
            // then we need to add the .table if any
            File[] tables = file.getParentFile().listFiles(new FilenameFilter() 
            {
                @Override
                public boolean accept(File dir, String name) 
                {
                    if (name.endsWith(".table"))
                        return true;
                    return false;
                }
            });
            // Tables are read in a first pass so the combined array can be sized exactly before
            // any copy.
            byte[][] readBytes = new byte[tables.length][];
            for (int i = 0; i < tables.length; i++)
            {
                readBytes[i] = Files.readAllBytes(tables[i].toPath());
                // The extra 3 bytes per table are for the separator written before each table.
                tot += (readBytes[i].length + 3);
            }
            byte[] allBytes = new byte[tot];
            System.arraycopy(mainBytes, 0, allBytes, 0, mainBytes.length);
            int index = mainBytes.length;
            for (byte[] element : readBytes)
            {
                allBytes[index++] = 0x0A;
                allBytes[index++] = 0x1C;
                allBytes[index++] = 0x0A;
                // The main file always comes first, and each table follows its own separator in
                // turn.
                System.arraycopy(element, 0, allBytes, index, element.length);
                index += element.length;
            }
            return new String(allBytes);
        }
        return new String(mainBytes);
    }       

    /**
     * Returns the file a class was loaded from: the jar for a class inside an archive, the .class
     * file for a class in a folder, or null if neither can be found on disk.
     */
    public File getClassLocation(final Class<?> cls) {

        String clsName = cls.getName();
        // The package part is removed because getResource resolves a simple name against the
        // class's own package. For example, "a.b.C" looks up "C.class" next to the class.
        int dotIndex = clsName.lastIndexOf('.');
        if (dotIndex > 0)
        	clsName = clsName.substring(dotIndex+1);
    	URL u = cls.getResource(clsName+".class");
    	File f = null;
    	if (u == null)
    	{
    		// When the resource lookup fails, the class file is looked for by its simple name
    		// directly under classesDir.
    		f = new File(classesDir, clsName+".class");
    		if (f.exists())
    			return f;
    		return null;
    	}
    	String urlString = u.getFile();
    	// A jar resource path looks like "file:/x/lib.jar!/a/b/C.class". Cutting at "!" and
    	// dropping "file:" leaves "/x/lib.jar".
    	int index = urlString.indexOf("!");
    	if (index > 0)
    	{
    		urlString = urlString.substring(0, index);
    	}
    	if (urlString.startsWith("file:"))
            urlString = urlString.substring(5);
    	f = new File(urlString);
    	// When the computed path does not exist, null is returned after logging, so callers get a
    	// definition whose file is null.
    	if (! f.exists())
    	{
    		f = null;
    		logger.error("Failed to get the file for URL '"+u.getFile());
    	}
    	return f;
    }    
    /**
     * Builds a new loader on every call, with no parent link beyond what jClassLoader sets up.
     * Classes under the first prefix tested below, other than those starting with the component_
     * prefix, get fake bytecode so a component class can be initialised without its real
     * dependencies. All other classes go through normal loading, then through a raw byte lookup;
     * if both fail, the method returns null instead of throwing.
     */
    private jClassLoader getUniqueClassLoader(final URL[] classLoaderURLs)
    {
    	return new jClassLoader(classLoaderURLs) {
            @Override
            public Class<?> loadClass(String name) throws ClassNotFoundException
            {
                try 
                {
                	// For example, a class named with the first prefix plus "FOO" is faked, while
                	// one with the component_ prefix plus "FOO" falls through to normal loading.
                	if (name.startsWith("com.fendenor.t24.") && ! name.startsWith("com.fendenor.t24.component_"))
                	{
                    	if (logger.isDebugEnabled())
                    		logger.debug("Component introspector, Faking "+name);
                    	// we need to load a fake class
                    	byte[] b = IntrospectorFakeClassProvider.INSTANCE.getClassBytes(this, name);
                        return super.defineClass(name, b, 0, b.length);
                	}
                }
                catch (Exception e)
                {
                	// A failed fake is logged, and the class is then tried through normal loading
                	// below.
                	logger.error("Failed to fake component dependency : '"+name+"'", e);
                }
            	try {
            		return super.loadClass(name);
            	} catch (Throwable t) {
            		try {
                        // Last resort: read the bytes through ComponentIntrospector's own class
                        // loader using the name as a resource path. If nothing is found, null is
                        // returned to the caller.
                        byte[] b = ComponentIntrospector.getClassBytes(name);
                        if (b == null)
                        	return null;
                        return super.defineClass(name, b, 0, b.length);            			
            		} catch (Throwable t1) {
                    	// The logged throwable is the first loading failure, not the one from the
                    	// byte lookup.
                    	logger.error("Failed to load '"+name+"'", t);
                    	return null;            			            			
            		}
            	}
            }            		
    	};
    }
    /**
     * Reads the .class bytes of an already loaded class through its own loader, turning "a.b.C"
     * into the resource "a/b/C.class".
     */
    public static byte[] getClassBytes(Class<?> clazz)
    {
        return getClassBytes(clazz, clazz.getName().replace('.', '/')+".class");
    }
    /**
     * Looks the resource up through the loader that loaded ComponentIntrospector.
     */
    public static byte[] getClassBytes(String name)
    {
        return getClassBytes(ComponentIntrospector.class, name);
    }
    /**
     * Returns the full resource content, or null when the resource is missing or reading fails.
     * The stream is closed in every case by the finally block.
     */
    public static byte[] getClassBytes(Class c, String name) 
    {
        InputStream is = c.getClassLoader().getResourceAsStream(name);
        if (is == null)
        	return null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The buffer is sized from available() at open time, and the loop below fills exactly
            // that many bytes.
            byte[] temp = new byte[is.available()];
            int toRead = temp.length;
            int index = 0;
            // read may return fewer bytes than asked for, so the loop moves the offset forward
            // until the buffer is full.
            while (toRead > 0) {
                int nbRead = is.read(temp, index, toRead);
                toRead -= nbRead;
                index += nbRead;
            }
            return temp;
        } catch (IOException e) {
            return null;
        }
        finally {
            try {
                is.close();
            } catch (IOException e1) { }
        }
    }


	/**
	 * Reads a parsed map without parsing or checking staleness. For id 7, name "ABC" and type
	 * METHOD, the key is "7/ABC/METHOD"; with a null type it is "7/ABC". Returns null when nothing
	 * is cached.
	 */
	@Override
	public HashMap<String, ComponentMethodDefinition> getDefinitionFromCache(String name, Features.ItemType itemType) {
		String key = currentId+"/"+name;
		if (itemType != null)
			key += "/"+itemType.name();

		StampedData<HashMap<String,ComponentMethodDefinition>> s = _cacheDefinitions.get(key);
		
		return s != null ? s.getValue() : null;
	}


	/**
	 * Parses every item type, which stores the result under the plain "id/name" key.
	 */
	@Override
	public HashMap<String, ComponentMethodDefinition> parseDSL(String name, StampedData<FileAndString> result) throws Exception {
		return parseDSL(name, result, null);
	}

	/**
	 * Returns the definition map for a component, using the cache when it is recent enough and
	 * otherwise parsing and caching the result. Whatever comes out of parsing is cached, including
	 * an empty or partial map.
	 */
	@Override
	public HashMap<String, ComponentMethodDefinition> parseDSL(String name, StampedData<FileAndString> result, Features.ItemType itemType) throws Exception {
		// check if we have it in the cache or not !
		String key = currentId+"/"+name;
		if (itemType != null)
			key += "/"+itemType.name();
		StampedData<HashMap<String,ComponentMethodDefinition>> s = _cacheDefinitions.get(key);
		HashMap<String, ComponentMethodDefinition> mapDefinitions = new HashMap<String, ComponentMethodDefinition>();
		// A cached map is reused only if the text's stamp is nonzero and the map is at least as
		// new. For example, text stamped 1000 with a map stamped 1200 reuses the map; text
		// reloaded at 1500 forces a new parse. A stamp of 0 always forces a parse.
		if (s != null && result.getTimeStamp() != 0 && s.getTimeStamp() >= result.getTimeStamp()) 
		{
			mapDefinitions = s.getValue();
		}
		else {
			if (useOldDSLParser) {
				mapDefinitions = parseDSL_eld(name, result, itemType);
			} else {
			
				// ANTLR route: lexer into parser, the componentdef rule builds an AST, and the
				// tree walker collects the definitions. This route does not use itemType, so it
				// always produces the whole map.
				StringReader reader = new StringReader(result.getValue().getString());
				ComponentLexer lexer = new ComponentLexer(reader);
				ComponentParser parser = new ComponentParser(lexer);
		
				// Errors from componentdef are not caught here; they leave parseDSL, and nothing
				// is cached for this key.
				parser.componentdef();
				AST ast = parser.getAST();
				
				ComponentTreeWalker walker = new ComponentTreeWalker();
				String className = null;
				String fileName = null;
				try {
					walker.init(null, fileName, null);
					walker.program(ast);
					walker.getComponentName();
	                mapDefinitions = walker.getComponentDefs();
				} catch (RecognitionException e) {
					System.err.println(e.getMessage());
					e.printStackTrace();
				}
			}
			
			// The new stamp records when parsing happened; it is the value compared with the
			// text's stamp on the next call.
			_cacheDefinitions.put(key, new StampedData<HashMap<String,ComponentMethodDefinition>>(mapDefinitions));
		}
		return mapDefinitions;
		
	}
	
	/**
	 * DSLParser route. It parses the raw bytes, limited to itemType when one is given, and turns
	 * each item into one or more ComponentMethodDefinition entries keyed by the name the compiler
	 * looks up. Later puts replace earlier entries with the same key. Any exception is logged and
	 * the entries built so far are returned.
	 */
	@Deprecated
	public HashMap<String, ComponentMethodDefinition> parseDSL_eld(String name,	StampedData<FileAndString> result, Features.ItemType itemType) throws Exception {
		HashMap<String, ComponentMethodDefinition> mapDefinitions = new HashMap<String, ComponentMethodDefinition>();
		DSLParser dslParser = new DSLParser(new ByteArrayInputStream(result.getValue().getBytes()));
        try {
        	dslParser.parse(true, null, itemType);
        	
			String apiClass = dslParser.getAPIClass();
	        // Add the METHODS
			if (itemType == null || itemType == Features.ItemType.METHOD)
			{
		        // Each method becomes one entry keyed by its plain name; overloads are attached to
		        // that first entry.
		        for (Method method : dslParser.<Method>getItems(Features.ItemType.METHOD))
		        {
		            String methodDescription = method.description;
		            String methodName = method.name;
		            // Builds a display signature that counts constants separately. For method FOO
		            // with variables a and b and one constant, the signature is "FOO(a, b)" with
		            // nbArgs 2 and nbConstants 1, and the details list "a : ..." and "b : ...".
		            String methodArgs = methodName + "(";
		            String methodDetails = methodDescription + "\nParameters : ";
		            if (method.variables.size() == 0)
		                methodDetails += "none";
		            int nbArgs = 0;
		            int nbConstants = 0;
		
		            String methodParams = "";
		            for (Variable var : method.variables)
		            {
		                if (var.access != Features.Access.CONSTANT) {
		                	nbArgs++;
		                    String varDescription = var.description;
		                    // An empty description is shown as "no description" so each parameter
		                    // line still has text.
		                    if (varDescription.length() == 0)
		                        varDescription = "no description";
		                    if (methodParams.length() > 0)
		                    	methodParams += ", ";
		                    methodParams += var.nameOrValue;
		                	methodDetails += "\n   "+var.nameOrValue+" : "+varDescription;
		                } else {
		                	nbConstants++;
		                }
		            }
		            methodArgs += methodParams + ")";
		
		            try {
			            ComponentMethodDefinition cd = new ComponentMethodDefinition(name, apiClass, methodArgs, methodDetails, method.scope, method.subroutine, nbArgs, nbConstants, method.returnType, Features.ItemType.METHOD, method.deprecation);
			            cd.setOriginalObject(method);
		
	            	// An overload with a different argument count is added to the first entry's
	            	// overrides. One with the same count as the first entry is dropped.
	            	ComponentMethodDefinition currentCd = mapDefinitions.get(methodName);
	            	if (currentCd != null) {
	            		if (currentCd.getNbArgs() != cd.getNbArgs()) {
	                    	currentCd.getOverrides().add(cd);
	            		}
	            	} else {
	                	mapDefinitions.put(methodName, cd);
	            	}
		            } catch (NullPointerException e) {
		            	// the item is skipped
		            }
		        }
			}
			if (itemType == null || itemType == Features.ItemType.METHOD)
			{
	            // Native methods are added to every component's map whenever methods are
	            // requested. They are keyed by signature without arguments, so they replace any
	            // parsed method stored under the same key.
	            NativeComponentMethods nativeSingleton = NativeComponentMethods.INSTANCE;
	            List<NativeComponentMethods.NativeMethod> nativeMethods = nativeSingleton.getNativeMethods();
	            for (NativeComponentMethods.NativeMethod nativeMethod : nativeMethods)
	            {
	                // Native entries always have public scope, zero constants and a "string"
	                // return type; their argument count comes from the native method itself.
	                ComponentMethodDefinition cd = new ComponentMethodDefinition(name, apiClass, nativeMethod.getSignatureWithArgs(), nativeMethod.getDescription(), Features.Scope.PUBLIC, "nada", nativeMethod.getNbParams(), 0, "string", Features.ItemType.METHOD, null);
	            	mapDefinitions.put(nativeMethod.getSignatureNoArgs(), cd);
	            }
			}
			         
			if (itemType == null || itemType == Features.ItemType.INTERFACE)
			{
	            // Add the INTERFACES
		        for (Interface method : dslParser.<Interface>getItems(Features.ItemType.INTERFACE))
		        {
		            String methodDescription = method.description;
		            String methodName = method.name;
		            String methodArgs = methodName + "(";
		            String methodDetails = methodDescription + "\nParameters : ";
		            if (method.variables.size() == 0)
		                methodDetails += "none";
		
		            String methodParams = "";
		            for (Variable var : method.variables)
		            {
		                if (var.access != Features.Access.CONSTANT) {
		                    String varDescription = var.description;
		                    if (varDescription.length() == 0)
		                        varDescription = "no description";
		                    if (methodParams.length() > 0)
		                    	methodParams += ", ";
		                    methodParams += var.nameOrValue;
		                	methodDetails += "\n   "+var.nameOrValue+" : "+varDescription;
		                }
		            }
		            methodArgs += methodParams + ")";
		
		            try {
			            ComponentMethodDefinition cd = new ComponentMethodDefinition(name, apiClass, methodArgs, methodDetails, method.scope, null, method.variables.size(), 0, method.returnType, Features.ItemType.INTERFACE, method.deprecation);
			            
			            cd.setOriginalObject(method);
		            	mapDefinitions.put(methodName, cd);
		            } catch (NullPointerException e) {
		            	// the item is skipped
		            }
		        }
			}
			
			if (itemType == null || itemType == Features.ItemType.ENUM)
			{
	            // Add the ENUMS
		        for (com.fendenor.tafj.component.parser.Enum enumm : dslParser.<com.fendenor.tafj.component.parser.Enum>getItems(Features.ItemType.ENUM))
		        {
		            String enumDescription = enumm.description;
		            String enumName = enumm.name;
		            String enumArgs = enumName;
		
		            try {
			            ComponentMethodDefinition cd = new ComponentMethodDefinition(name, apiClass, enumArgs, enumDescription, enumm.scope, null, 0, 0, null, Features.ItemType.ENUM, enumm.deprecation);
			            
			            cd.setOriginalObject(enumm);
		            	mapDefinitions.put(enumName, cd);
		            } catch (NullPointerException e) {
		            	// the item is skipped
		            }
		        }
			}
			if (itemType == null || itemType == Features.ItemType.PROPERTY)
			{
	            // generate the PROPERTIES
				for (Property property : dslParser.<Property>getItems(Features.ItemType.PROPERTY))
		        {
		            // Index placeholders follow the dimension count: 0 gives "", 1 gives "idx",
		            // and 3 gives "idx1, idx2, idx3".
		            String indexes = "";
		            if (property.nbDimension > 0)
		            {
		                if (property.nbDimension > 1)
		                {
		                    for (int i = 1; i <= property.nbDimension; i++)
		                    {
		                        if (i > 1)
		                            indexes = indexes+", ";
		                        indexes = indexes+"idx"+i;
		                    }
		                }
		                else {
		                    indexes = "idx";
		                }
		            }
		            Features.Visibility visibility = property.visibility;
		            // READWRITE, READONLY and READ properties get a getter "get<name>(indexes)"
		            // with argument count -1. Dimensioned properties also get
		            // getDynArrayFrom<name>().
		            if (visibility == Features.Visibility.READWRITE || visibility == Features.Visibility.READONLY || visibility == Features.Visibility.READ)
		            {
		                String methodName = "get"+property.name;
		                mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"("+indexes+")", "Property Getter\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, -1, Features.ItemType.PROPERTY, property.deprecation));
		                if (property.nbDimension > 0)
		                {
			                methodName = "getDynArrayFrom"+property.name;
			                mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"()", "Get a DIMmed common Array as a DynArray (same as MATBUILD dynArray FROM "+property.name+")\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, 0, Features.ItemType.PROPERTY, property.deprecation));		                	
			                methodName = "getDynArrayFrom"+property.name;
			                mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"()", "Get a DIMmed common Array as a DynArray (same as MATBUILD dynArray FROM "+property.name+")\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, 0, Features.ItemType.PROPERTY, property.deprecation));		                	
		                }
		            }
		            if (visibility == Features.Visibility.READWRITE || visibility == Features.Visibility.WRITE)
		            {
		                // A setter always ends with Value. For 2 dimensions the signature is
		                // "setX(idx1, idx2, Value)"; for 0 dimensions it is "setX(Value)".
		                String methodName = "set"+property.name;
		                String params = indexes;
		                if (property.nbDimension > 0)
		                	params += ", ";
		                mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"("+params+"Value)", "Property Setter\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, -1, Features.ItemType.PROPERTY, property.deprecation));		                
		                // Scalar properties also get "<name>.set(FM, Value)" with two arguments.
		                // Dimensioned properties instead get clear, setDynArrayTo, reDim,
		                // copy...To and copy...From helpers.
		                if (property.nbDimension == 0)
		                {
		                    mapDefinitions.put(property.name+".set", new ComponentMethodDefinition(name, apiClass, property.name+".set(FM, Value)", "Set a MultiValue to this Property.\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, 2, Features.ItemType.PROPERTY, property.deprecation));		                	
		                }
		                else {
		                    methodName = "clear"+property.name;
		                    mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"()", "Clear array (same as MAT VAR = '')\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, 0, Features.ItemType.PROPERTY, property.deprecation));		                	
		                    methodName = "setDynArrayTo"+property.name;
		                    mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"(dynArray)", "Assign DynArray to DIMmed common Array (same as MATPARSE "+property.name+" FROM dynArray)\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, 1, Features.ItemType.PROPERTY, property.deprecation));		                	
		                    methodName = "reDim"+property.name;
		                    mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"("+indexes+")", "Re-dimention an array (same as DIM "+property.name+" ("+indexes+")\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, -1, Features.ItemType.PROPERTY, property.deprecation));		                	
		                    methodName = "copy"+property.name+"To";
		                    mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"(dimmedArray)", "Copy the DIMmed common Array to a local variable. (Same as MAT dimmedArray = MAT "+property.name+")\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, 1, Features.ItemType.PROPERTY, property.deprecation));		                	
		                    methodName = "copy"+property.name+"From";
		                    mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"(dimmedArray)", "Copy the parameter to the DIMmed common Array. (Same as MAT "+property.name+" = MAT dimmedArray)\n"+property.description, property.scope, property.commonFile+"->"+property.commonVar, 1, Features.ItemType.PROPERTY, property.deprecation));		                	
		                }
		            }
		        }	
			}
			if (itemType == null || itemType == Features.ItemType.CONSTANT)
			{
	            // generate the CONSTANTS
		        for (Constant constant : dslParser.<Constant>getItems(Features.ItemType.CONSTANT))
		        {
		        	// Constants whose names start with the hidden prefix checked below are left
		        	// out of the map completely.
		        	String constantname = constant.name;
					// hidden constants are skipped
		        	if (constantname.startsWith("_h_i_d_d_e_n_")) {
		        		
		        	} else {
			        	try {
			        		// Constants are keyed by bare name, and their jBCName is stored in the
			        		// same argument slot that properties use for "commonFile->commonVar".
			        		mapDefinitions.put(constant.name, new ComponentMethodDefinition(name, apiClass, constant.name, constant.description, constant.scope, constant.jBCName, 0, Features.ItemType.CONSTANT, constant.deprecation));   		
			            } catch (NullPointerException e) {
			            	// the item is skipped
			            }
		        	}
		        }
			}           
			if (itemType == null || itemType == Features.ItemType.TABLE)
			{
		        // Get the table content (and add the Read functions ...
		        for (Table table : dslParser.<Table>getItems(Features.ItemType.TABLE))
		        {
		            // Each table produces several entries. Each column constant becomes
		            // "Table.COL", and there is a deprecated reader "table<name>". Every table
		            // gets Read, Write, Delete, ReadU and Exists. Non-session tables add CacheRead
		            // and the Nau, Arc and His variants; session tables add ReadUnique instead.
		            String methodName = "table"+table.name;
		            String methodDescription = "DEPRECATED : use "+table.name+".Read(RecId, Error) instead";
		            // The table structure text is built once per table and appended to the details
		            // of every table entry created below.
		            String tableStructure = "\n   Table Structure :";
		            if (table.constants.size() == 0)
		                tableStructure += " N/A"; 
		            for (Constant constant: table.constants)
		            {
		                tableStructure += "\n     "+constant.name+"("+constant.getTAFCValue()+")";		            
		                // Column constants keep the table's scope and deprecation, and carry the
		                // TAFC value as additional info.
		                ComponentMethodDefinition cd = new ComponentMethodDefinition(name, apiClass, table.name+"."+constant.name, constant.description, table.scope, constant.jBCName, 0, Features.ItemType.CONSTANT, table.deprecation);
		                cd.setAdditionalInfo(constant.getTAFCValue());
		                cd.setTableName(table.name);
		                mapDefinitions.put(table.name+"."+constant.name, cd);
		            }
		            // DEPRECATED table
		            try {
		                // setAdditionalInfo and setTableName return the definition, so the entry
		                // can be built and put in one statement. An NPE skips only this deprecated
		                // entry.
		                mapDefinitions.put(methodName, new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error)", methodDescription, table.scope, table.tableName, 2, Features.ItemType.TABLE, table.deprecation).setAdditionalInfo(table.name).setTableName(table.name));
		            } catch (NullPointerException e) {
		            	// the entry is skipped
		            }

		            String methodDetails;

		            // table.Read
		            methodName = table.name+".Read";
		            methodDescription = "Return a record from the table "+table.tableName;
		            methodDetails =  methodDescription+"\nParameters : ";
		            methodDetails += "\n   RecId : The ID of the record to read";
		            methodDetails += "\n   Error : Error returned from F.READ";
		            // Read keeps the table's declared scope, as do Exists and the plain variants
		            // below. Write, Delete, ReadU and ReadUnique are always PRIVATE, whatever the
		            // table declares.
		            ComponentMethodDefinition cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error)", methodDetails+tableStructure, table.scope, table.tableName, 2, Features.ItemType.TABLE, table.deprecation);
		            cd.setAdditionalInfo(table.name).setTableName(table.name);
		            mapDefinitions.put(methodName, cd);
		            
		            // Session tables get no CacheRead; they get the ReadUnique entry below
		            // instead.
		            if (! table.isSessionTable()) {
		            	// table.CacheRead
			            methodName = table.name+".CacheRead";
			            methodDescription = "Return a record from the cache or the table "+table.tableName;
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId : The ID of the record to read";
			            methodDetails += "\n   Error : Error returned from F.READ";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error)", methodDetails+tableStructure, table.scope, table.tableName, 2, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name).setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
		            }
		            
		            if (table.isSessionTable()) {
		                methodName = table.name+".ReadUnique";
		                methodDescription = "Return a record from a designated file that is unique to a session.";
		                methodDetails =  methodDescription+"\nParameters : ";
		                methodDetails += "\n   RecId : The ID of the record to read";
		                methodDetails += "\n   Error : Error returned from F.READ.UNIQUE";
		                methodDetails += "\n   Retry : Retry flag";
		                // ReadUnique takes three arguments (RecId, Error, Retry) and is only
		                // created for session tables.
		                cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error, Retry)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName, 3, Features.ItemType.TABLE, table.deprecation);
		                cd.setAdditionalInfo(table.name).setTableName(table.name);
		                mapDefinitions.put(methodName, cd);
		            }
		            
		            methodName = table.name+".Write";
		            methodDescription = "Write a record to the table "+table.tableName;
		            methodDetails =  methodDescription+"\nParameters : ";
		            methodDetails += "\n   RecId  : The ID of the record to write";
		            methodDetails += "\n   Record : The record to write";
		            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Record)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName, 2, Features.ItemType.TABLE, table.deprecation);
		            cd.setAdditionalInfo(table.name).setTableName(table.name);
		            mapDefinitions.put(methodName, cd);
		            
		            methodName = table.name+".Delete";
		            methodDescription = "Delete a record of the table "+table.tableName;
		            methodDetails =  methodDescription+"\nParameters : ";
		            methodDetails += "\n   RecId  : The ID of the record to write";
		            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName, 1, Features.ItemType.TABLE, table.deprecation);
		            cd.setAdditionalInfo(table.name).setTableName(table.name);
		            mapDefinitions.put(methodName, cd);
		            
		            methodName = table.name+".ReadU";
		            methodDescription = "Return a record and get a Lock from the table "+table.tableName;
		            methodDetails =  methodDescription+"\nParameters : ";
		            methodDetails += "\n   RecId : The ID of the record to read";
		            methodDetails += "\n   Error : Error returned from F.READ";
		            methodDetails += "\n   Retry : Retry flag";
		            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error, Retry)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName, 3, Features.ItemType.TABLE, table.deprecation);
		            cd.setAdditionalInfo(table.name).setTableName(table.name);
		            mapDefinitions.put(methodName, cd);
		            
		            methodName = table.name+".Exists";
		            methodDescription = "Return whether the table "+table.tableName+" exists or not";
		            methodDetails =  methodDescription+"If table exists, return the real table name, null ortherwise";
		            cd = new ComponentMethodDefinition(name, apiClass, methodName+"()", methodDetails+tableStructure, table.scope, table.tableName, 0, Features.ItemType.TABLE, table.deprecation);
		            cd.setAdditionalInfo(table.name).setTableName(table.name);
		            mapDefinitions.put(methodName, cd);

		            //
		            // All the "Nau" files
		            //
		            if (! table.isSessionTable()) {
			            // The Nau, Arc and His families repeat the base operations. Each uses
			            // tableName plus "$NAU", "$ARC" or "$HIS" as the file name and
			            // "Table|Nau", "Table|Arc" or "Table|His" as additional info, which lets
			            // entries sharing a table name be told apart.
			            methodName = table.name+".ReadNau";
			            methodDescription = "Return a record from the table "+table.tableName+"$NAU";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId : The ID of the record to read";
			            methodDetails += "\n   Error : Error returned from F.READ";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error)", methodDetails+tableStructure, table.scope, table.tableName+"$NAU", 2, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Nau").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".WriteNau";
			            methodDescription = "Write a record to the table "+table.tableName+"$NAU";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId  : The ID of the record to write";
			            methodDetails += "\n   Record : The record to write";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Record)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName+"$NAU", 2, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Nau").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".DeleteNau";
			            methodDescription = "Delete a record of the table "+table.tableName+"$NAU";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId  : The ID of the record to write";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName+"$NAU", 1, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Nau").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".ReadUNau";
			            methodDescription = "Return a record and get a Lock from the table "+table.tableName+"$NAU";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId : The ID of the record to read";
			            methodDetails += "\n   Error : Error returned from F.READ";
			            methodDetails += "\n   Retry : Retry flag";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error, Retry)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName+"$NAU", 3, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Nau").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".ExistsNau";
			            methodDescription = "Return whether the table "+table.tableName+"$NAU exists or not";
			            methodDetails =  methodDescription+"If table exists, return the real table name, null ortherwise";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"()", methodDetails+tableStructure, table.scope, table.tableName+"$NAU", 0, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Nau").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
		            
			            //
			            // All the "Arc" files
			            //
			            methodName = table.name+".ReadArc";
			            methodDescription = "Return a record from the table "+table.tableName+"$ARC";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId : The ID of the record to read";
			            methodDetails += "\n   Error : Error returned from F.READ";
			            // The Arc entries use the "$ARC" file name and "|Arc" info.
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error)", methodDetails+tableStructure, table.scope, table.tableName+"$ARC", 2, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Arc").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".WriteArc";
			            methodDescription = "Write a record to the table "+table.tableName+"$ARC";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId  : The ID of the record to write";
			            methodDetails += "\n   Record : The record to write";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Record)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName+"$ARC", 2, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Arc").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".DeleteArc";
			            methodDescription = "Delete a record of the table "+table.tableName+"$ARC";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId  : The ID of the record to write";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName+"$ARC", 1, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Arc").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".ReadUArc";
			            methodDescription = "Return a record and get a Lock from the table "+table.tableName+"$ARC";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId : The ID of the record to read";
			            methodDetails += "\n   Error : Error returned from F.READ";
			            methodDetails += "\n   Retry : Retry flag";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error, Retry)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName+"$ARC", 3, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Arc").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".ExistsArc";
			            methodDescription = "Return whether the table "+table.tableName+"$ARC exists or not";
			            methodDetails =  methodDescription+"If table exists, return the real table name, null ortherwise";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"()", methodDetails+tableStructure, table.scope, table.tableName+"$ARC", 0, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|Arc").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            //
			            // All the "His" files
			            //
			            methodName = table.name+".ReadHis";
			            methodDescription = "Return a record from the table "+table.tableName+"$HIS";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId : The ID of the record to read";
			            methodDetails += "\n   Error : Error returned from F.READ";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error)", methodDetails+tableStructure, table.scope, table.tableName+"$HIS", 2, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|His").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".WriteHis";
			            methodDescription = "Write a record to the table "+table.tableName+"$HIS";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId  : The ID of the record to write";
			            methodDetails += "\n   Record : The record to write";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Record)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName+"$HIS", 2, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|His").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".DeleteHis";
			            methodDescription = "Delete a record of the table "+table.tableName+"$HIS";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId  : The ID of the record to write";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName+"$HIS", 1, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|His").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".ReadUHis";
			            methodDescription = "Return a record and get a Lock from the table "+table.tableName+"$HIS";
			            methodDetails =  methodDescription+"\nParameters : ";
			            methodDetails += "\n   RecId : The ID of the record to read";
			            methodDetails += "\n   Error : Error returned from F.READ";
			            methodDetails += "\n   Retry : Retry flag";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"(RecId, Error, Retry)", methodDetails+tableStructure, Features.Scope.PRIVATE, table.tableName+"$HIS", 3, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|His").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
			            
			            methodName = table.name+".ExistsHis";
			            methodDescription = "Return whether the table "+table.tableName+"$HIS exists or not";
			            methodDetails =  methodDescription+"If table exists, return the real table name, null ortherwise";
			            cd = new ComponentMethodDefinition(name, apiClass, methodName+"()", methodDetails+tableStructure, table.scope, table.tableName+"$HIS", 0, Features.ItemType.TABLE, table.deprecation);
			            cd.setAdditionalInfo(table.name+"|His").setTableName(table.name);
			            mapDefinitions.put(methodName, cd);
		            }
		        }
			}		        

		} catch (Exception e) {
			// Any failure is logged, and the map filled so far is returned to parseDSL, which
			// caches it.
			logger.error("Component Introspector error. ", e);
		}
		return mapDefinitions;
	}      

    /**
     * Inner, non-static callback, so each instance is bound to a ComponentIntrospector, as in the
     * anonymous subclass inside getDefinition. The batch lookup calls definitionFound at most once
     * per name and never for a name that failed.
     */
    public abstract class ComponentIntrospectorListener {
    	public abstract void definitionFound(StampedData<FileAndString> data);
    }

}
