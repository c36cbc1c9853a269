package com.fendenor.tafj.status;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.BasicFileFilter;
import com.fendenor.tafj.common.StaticContext;
import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsOS;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.TreeMap;


/**
 * Compilation Victim Search tool
 * 
 */
public class StatusCompiler
{
    static final Logger logger = LoggerFactory.getLogger("DEPENDENCE");

    private TreeMap<String, File> _MapFiles = null;
    private List<File> toCompile = null;
    private StringSearch sc = null;
    private int nbScanned = 0;
    private int nbBasic = 0;

    /**
     * getNbSacnned - Get the number of files scanned.
     * 
     * @return The number of files.
     */
    public int getNbSacnned()
    {
        return nbScanned;
    }

    /**
     * getNbBasic - Get the number of Basic File.
     * 
     * @return The number of Basic File.
     */
    public int getNbBasic()
    {
        return nbBasic;
    }

    /**
     * Default Constructor - Initializes the tool. 
     * 
     */
    public StatusCompiler()
    {
        sc = new StringSearch();
    }

    /**
     * Searches all Basic files that have an $INSERT line naming itemName. 
     * @param itemName The name searched in the $INSERT lines
     * @param mapList The file names to skip
     * @return The list of files that insert itemName
     */
    public List<File> searchDep(String itemName, Hashtable<String, File> mapList)
    {
        // A fresh result list is made per call, but _MapFiles and nbBasic are kept across calls,
        // so a second search also scans the files mapped by the first and adds to the count.
        toCompile = new ArrayList<File>();
        for (String path : StaticContext.getInstance().pathNameBasic)
        {
            listFileBasic(path, mapList, true);
        }
        doItFileList(itemName);
        
        return toCompile;
    }

    /**
     * doItFileList - Checks every mapped file for an $INSERT of itemName
     *				  and puts the matching files in the list to compile.
     *  This method is called by SearchDep Method. 
     * @param itemName The name searched in the $INSERT lines
     */
    public void doItFileList(String itemName)
    {
        // With no search path or nothing resolved, _MapFiles stays null and only "Nothing to do."
        // is logged; nbScanned then keeps its value from the previous call.
        if (_MapFiles != null)
        {
            nbScanned = _MapFiles.size();
            if (_MapFiles.size() > 0)
            {
                // The scan runs over a clone, so entries added to _MapFiles during the scan do not
                // disturb this iteration.
                TreeMap<String, File> arMap = (TreeMap<String, File>) _MapFiles.clone();
                Iterator<Entry<String, File>> it = arMap.entrySet().iterator();
                while (it.hasNext())
                {
                    Entry<String, File> oo = it.next();
                    parseBasicFileOnly(oo.getValue(), itemName);
                }
            }
            else
            {
                logger.info("Nothing to do.");
            }
        }
        else
        {
            logger.info("Nothing to do.");
        }
    }

    /**
     * This method checks if the File has an $INSERT line naming itemName and 
     * puts the file into the list of program to compile. 
     *         
     * @param f The Basic Program File
     * @param itemName The name searched in the $INSERT lines
     */
    private void parseBasicFileOnly(File f, String itemName)
    {
        // A file is listed at most once per call, because searchLineInsert stops at its first
        // matching $INSERT line.
        if (sc.searchLineInsert(f, itemName) == 1)
        {
            toCompile.add(f);
            nbBasic++;
        }
    }

    /**
     * Resolves fileName and adds the Basic files found there to the Map Files.
     * 
     * @param fileName The name of the file or directory to check.
     * @param mapList The file names to skip
     * @param bFileUsed Not used.
     */	
    @SuppressWarnings("static-access")
    private void listFileBasic(String fileName, Hashtable<String, File> mapList, boolean bFileUsed)
    {
        String l_files[] = null;
        File dir = null;
        int i = 0;
        boolean lres = false;
        if (fileName == null)
        {
            fileName = ConstantsOS.USER_DIR;
        }
        dir = new File(fileName);
        if (dir.exists())
        {
            logger.info("Argument used : '" + dir.getAbsolutePath() + "'");
            if (logger.isDebugEnabled())
            {
                logger.debug("The argument is a absolute file path :" + dir.getAbsolutePath());
            }
        }
        else
        {
            // Resolution order is the name as given, then under the user directory, then under
            // each Basic path in turn; the first that exists wins.
            dir = new File(ConstantsOS.USER_DIR, fileName);
            if (!dir.exists())
            {
                for (String path : StaticContext.getInstance().pathNameBasic)
                {
                    dir = new File(path, fileName);
                    if (dir.exists())
                    {
                        logger.info("Argument used : '" + dir.getAbsolutePath() + "'");
                        if (logger.isDebugEnabled())
                        {
                            logger.debug("The argument is a relatif file path :" + dir.getAbsolutePath() + "'");
                        }
                        lres = true;
                        break;

                    }
                }
                if (!lres)
                {
                    logger.error("The directory or the file : '" + fileName + "' is unable to be resolved.");
                    logger.error("The directory or the file : '" + (new File(ConstantsOS.USER_DIR, fileName).getAbsolutePath()) + "' is unable to be resolved.");
                    if (StaticContext.getInstance().modeWorking != 2)
                    {
                        System.out.println("The directory or the file : '" + fileName + "' is unable to be resolved.");
                    }
                }

                // When nothing resolved, dir is the last candidate tried (or the user-directory
                // one if there is no path), and it is still mapped unless its name is in mapList.
                if (!mapList.containsKey(dir.getName()))
                {
                    addMapFile(dir);
                }
                return;
            }
            else
            {
                logger.info("Argument used : '" + dir.getAbsolutePath() + "'");
                if (logger.isDebugEnabled())
                {
                    logger.debug("Argument used: '" + dir.getAbsolutePath() + "'");
                }
            }
        }
        l_files = dir.list();
        // A directory whose list() returns null passes this test and fails on l_files.length
        // below.
        if ((dir.isDirectory()) || (l_files != null))
        {
            for (i = 0; i < l_files.length; i++)
            {
                if (!BasicFileFilter.acceptStaticBasic(l_files[i]))
                {
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("Cancel the file :" + fileName + File.separator + l_files[i]);
                    }
                }
                else
                {
                    if (!mapList.containsKey(l_files[i]))
                    {
                        // The child is built from fileName, not from dir, so a name resolved under
                        // the user directory or a Basic path yields children relative to the
                        // working directory.
                        File fn = new File(fileName, l_files[i]);
                        if (fn.isDirectory())
                        {
                            mapFile(fn);
                        }
                        else
                        {
                            addMapFile(fn);
                        }
                    }
                }
            }
        }
        else
        {
            try
            {
                addMapFile(dir);
                if (logger.isDebugEnabled())
                {
                    logger.debug("File to compile :" + dir.getAbsolutePath());
                }
            }
            catch (Exception e)
            {
                logger.error("ERROR", e);
            }
        }
    }

    /**
     *  Puts the file in the Map Files, keyed by its name,
     *  unless a file with the same name is already there.
     *  
     * @param  itemName The file
     */
    public void addMapFile(File itemName)
    {
        if (_MapFiles == null)
        {
            _MapFiles = new TreeMap<String, File>();
        }
        // Keys are bare file names, so the first file met with a given name wins and later ones in
        // other directories are dropped.
        if (!_MapFiles.containsKey(itemName.getName()))
        {
            _MapFiles.put(itemName.getName(), itemName);
        }
    }

    /**
     * 
     * Adds the checked .b files found under the directory, recursively, to the Map Files.
     * 
     * @param dir The directory.
     */	
    @SuppressWarnings("static-access")
    public void mapFile(File dir)
    {
        // listFiles returns null for a path that is not a readable directory, which makes the loop
        // throw.
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++)
        {
            // Any entry ending in ".b" is taken, directory or not; files whose check throws are
            // skipped silently.
            if (files[i].getName().endsWith(".b"))
            {
                try
                {
                    TAFJSystem.getInstance().checkFile(files[i]);
                    addMapFile(files[i]);
                    if (logger.isDebugEnabled())
                    {
                        logger.debug("File to compile :" + files[i].getAbsolutePath());
                    }
                }
                catch (Exception e)
                {
                }
            }
            else if (files[i].isDirectory())
            {
                mapFile(files[i]);
            }
        }
    }
}
