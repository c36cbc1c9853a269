package com.fendenor.tafj.tools;

import com.fendenor.tafj.common.TAFJSystem;
import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.dynArray.CharArray;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.common.jVarFactory;
import com.fendenor.tafj.common.util.Util;
import com.fendenor.tafj.tools.integration.command.TableExtractorCommand;
import com.fendenor.tafj.tools.integration.command.TableLoaderCommand;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

/**
 * This class encapsulates the functions to interact with the T24 explorer in order to perform
 * updgrade of the T24 instance.
 */
public class TempReleaseUtil
{
    /**
     * Specific exception raised when the input Temp Release is not supported.
     */
    public class TempReleaseException extends Exception
    {
        private static final long serialVersionUID = 8348567789664292284L;

        public TempReleaseException(String msg)
        {

            super(msg);
        }
    }

    /**
     * The temp.release path, the directory containing the releases to import
     */
    private final String tempReleasePath;

    /**
     * The DB table importer, as the X-Tables is using jEdi's table implementation
     */
    private TableLoaderCommand tableLoaderCommand;

    /**
     * The DB table extractor, as the X-Tables is using jEdi's table implementation
     */
    private TableExtractorCommand tableExtractorCommand;

    /**
     * Enum type for the supported temp releases
     */
    public static enum TempReleaseTypeEnum
    {
        PB_RELEASE_TYPE,
        R_RELEASE_TYPE,
        UNSUPPORTED_RELEASE_TYPE
    }

    /**
     * R10 and successors names pattern (ex. R10)
     */
    public static final Pattern rTypeReleasePattern = Pattern.compile("(R\\d\\d){1}(\\.\\d\\d\\d)?");

    /**
     * Portal Browser contracts names pattern (ex. 2010060)
     */
    public static final Pattern pbTypeReleasePattern = Pattern.compile("(20\\d\\d\\d\\d){1}(\\.\\d\\d\\d)?");

    /**
     * Check if the REL data file matches this pattern, if it's the case this entry will be merged
     */
    public final static Pattern patternDataFile = Pattern.compile("F\\..*>.*");

    /**
     * Check if the REL file control matches this pattern, if it's the case this entry will be
     * prevented from being merged
     */
    public final static Pattern patternFileControl = Pattern.compile("F\\.FILE\\.CONTROL>.*");

    /**
     * The jar file name filter
     */
    private final JarFileNameFilter jarFileNameFilter = new JarFileNameFilter();
    
    /**
     * The module jar file name filter
     */
    private final ModuleJarFileNameFilter moduleFileNameFilter = new ModuleJarFileNameFilter();

    /**
     * The module name 
     */
    public static String sModuleName;


    /**
     * @param tempReleasePath The temp release path
     * @param sModuleName The module name
     */
    public TempReleaseUtil( String tempReleasePath, String sModuleName )
    {

        // The module name is static, so constructing another instance changes the filter used by
        // every existing instance.
        this.tempReleasePath = tempReleasePath;
        TempReleaseUtil.sModuleName = sModuleName;
        tableLoaderCommand = new TableLoaderCommand();
        tableExtractorCommand = new TableExtractorCommand();
    }

    /**
     * Perform the configuration context validation.
     * 
     * @param tafjLibDir the TAFJ Library directory
     * @param bpDir the browser portal directory
     * @param insertDir the native T24 inserts directory
     * @throws TempReleaseException raised, in case of misconfiguration detected
     *             <ul>
     *             <li>When the new temp.release directory doesn't exist</li>
     *             <li>When the tafj lib directory doesn't exist</li>
     *             <li>When any of the skipped optional destination files doesn't exist if it is
     *             provided</li>
     *             </ul>
     */
    public void validate( String tafjLibDir, String bpDir, String insertDir ) throws TempReleaseException
    {
        File tempReleaseFile = new File(tempReleasePath);
        if (!tempReleaseFile.exists() || !tempReleaseFile.isDirectory())
            throw new TempReleaseException("temp.release path must point to valid temp.release directory");

        // The literal "skipT24LibDeployment" disables the lib directory check; any other value
        // must name an existing directory.
        if (!"skipT24LibDeployment".equals(tafjLibDir))
        {
            File tafjLibPath = new File(tafjLibDir);
            if (!tafjLibPath.exists() || !tafjLibPath.isDirectory())
                throw new TempReleaseException("Lib destination folder must point to valid existing directory");
        }
        // Null or empty BP and insert directories are optional and skip their checks.
        if (bpDir != null && bpDir.length() > 0)
        {
            File bpPath = new File(bpDir);
            if (!bpPath.exists() || !bpPath.isDirectory())
                throw new TempReleaseException("BP destination folder must point to valid existing directory");
        }
        if (insertDir != null && insertDir.length() > 0)
        {
            File insertPath = new File(insertDir);
            if (!insertPath.exists() || !insertPath.isDirectory())
                throw new TempReleaseException("Insert destination folder must point to valid existing directory");
        }
    }

    /**
     * Get the major release number, the part before the first dot (ex. R11)
     * 
     * @param released the release version
     * @return the order number of the release
     */
    public String getMajorReleaseNumber( String released )
    {
        assert released != null;

        String temp = released;
        // Only the first dot splits, so "R11.001" gives "R11" and a name without a dot is returned
        // unchanged.
        int idx = released.indexOf(".");
        if (idx != -1)
            temp = released.substring(0, idx);
        return temp;
    }

    /**
     * The release type enum depending on the release name
     * 
     * @param release the release
     * @return The supported TempReleaseUtil.TempReleaseTypeEnum Enum
     */
    public TempReleaseTypeEnum getTempReleaseType( String release )
    {
        TempReleaseTypeEnum ret = TempReleaseTypeEnum.UNSUPPORTED_RELEASE_TYPE;
        // The PB pattern is tested first. The two patterns cannot both match, because one needs a
        // leading "R" and the other a leading "20".
        if (pbTypeReleasePattern.matcher(release).matches())
            ret = TempReleaseTypeEnum.PB_RELEASE_TYPE;
        else if (rTypeReleasePattern.matcher(release).matches())
            ret = TempReleaseTypeEnum.R_RELEASE_TYPE;

        return ret;
    }

    /**
     * @param release to be processed
     * @return true if remains F.FILE.CONTROL section to process
     */
    public boolean matchFileControlRecord( String release )
    {
        return patternFileControl.matcher(release).matches();
    }

    /**
     * Return the current T24 version that should be updated
     * 
     * @param origin The input release name
     * @return The corresponding current release name
     */
    public String getCorrespondingRelease( String origin )
    {
        // Row 0 holds the release names to look up and row 1 holds the values in the same
        // positions. If the map file cannot be opened both rows are null, and the loop below
        // throws a NullPointerException.
        String[][] corresp_map = mapRTypeReleaseList();
        String[] m_data = corresp_map[0];
        String[] d_data = corresp_map[1];
        int idx = -1;
        boolean _exist = false;
        for (String crs : m_data)
        {
            idx++;
            if (crs.equals(origin))
            {
                _exist = true;
                break;
            }
        }

        // Falls back to the input name when it is not in the map.
        return _exist ? d_data[idx] : origin;
    }

    /**
     * @return The result of the RELEASE-TO-BUILD crossmap T24 list
     */
    private String[][] mapRTypeReleaseList()
    {

        File _rel2bld = new File(tempReleasePath + "/&SAVEDLISTS&/RELEASE-TO-BUILD");
        assert (_rel2bld.exists() == true);

        String[][] ret = new String[2][];

        try
        {
            CharArray readFileContent = tableLoaderCommand.readFileContent(new FileInputStream(_rel2bld));

            assert (readFileContent != null);
            String content = readFileContent.toString();
            // Records are split on field marks. The first record is the key list, and the last of
            // the remaining records is the value list, each separated by ";".
            StringTokenizer st = new StringTokenizer(content, String.valueOf(ConstantsBasic.FM));
            int recordNo = 0;
            String[] _map = null;
            String[] _data = null;

            while (st.hasMoreTokens())
            {

                String recordData = st.nextToken();

                if (recordNo == 0)
                    _map = recordData.split(";");
                else
                    _data = recordData.split(";");

                recordNo++;

            }
            assert (_map != null);
            assert (_data != null);
            assert (_map.length == _data.length);
            ret[0] = _map;
            ret[1] = _data;

        }
        catch (FileNotFoundException e)
        {
            // A missing file is only logged, and the method returns an array whose rows are null.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Build the releases list by appending the releases from the &SAVEDLISTS& the releases subfile
     * list
     * 
     * @return the releases list
     */
    public String[] buildReleaseList()
    {

        List<String> ret = new ArrayList<String>();
        File _dir = new File(tempReleasePath + "/&SAVEDLISTS&");
        assert (_dir.exists() == true);
        String[] tistFile = _dir.list(new FilenameFilter() {
            public boolean accept( File dir, String name )
            {
                // Names must start with "REL" and not contain "INFO", for example "REL.R11" or
                // "REL.2010060".
                return name.startsWith("REL") && !name.contains("INFO");
            }
        });

        for (String realcomReleased : tistFile)
        {
            // Drops the four-character prefix such as "REL.", so "REL.R11.001" gives "R11.001". A
            // name shorter than four characters would throw here.
            String released = realcomReleased.substring(4);
            // Entries that do not match either release pattern are silently skipped.
            if (pbTypeReleasePattern.matcher(released).matches() || rTypeReleasePattern.matcher(released).matches())
                ret.add(released);
        }
        // The locale collator gives a text order, not a numeric one. This works here because both
        // patterns use fixed-width digits.
        Collections.sort(ret, Collator.getInstance());
        return ret.toArray(new String[ret.size()]);
    }

    /**
     * @param t_list
     * @return The server release version before updating
     */
    public String getUpgradeRelease( String[] t_list )
    {

        // Takes the last element of the sorted list. An empty array throws
        // ArrayIndexOutOfBoundsException.
        return t_list[(t_list.length - 1)];
    }

    /**
     * Update the source release number, required for R releases
     */
    public String updateCurrentReleaseNumber( String _src_release, String _tuppgrade_list, TempReleaseTypeEnum relType )
    {

        String _crt_t24 = _src_release;
        if (relType.equals(TempReleaseTypeEnum.R_RELEASE_TYPE))
            _crt_t24 = getCorrespondingRelease(_src_release);
        else
        {
            String releasedR = getMajorReleaseNumber(_src_release);
            if (!releasedR.equals(getMajorReleaseNumber(_tuppgrade_list)))
                _crt_t24 = releasedR;
        }

        return _crt_t24;

    }

    /**
     * @param src_release the source release
     * @param dest_release the destination T24 release
     * @return true if the T24 system needs to be upgraded
     */
    public boolean doProcessUpgrade( String src_release, String dest_release )
    {

        return (src_release.equals(dest_release) ? false : true);
    }

    /**
     * List the releases that needs to be installed
     * 
     * @param _crt_t24 currentt24 release
     * @param releaseList the temp release release list
     * @return the upgrade list
     */
    public String[] getUpgradeList( String _crt_t24, String[] releaseList )
    {
        boolean _exist = false;
        int idx = -1;
        for (String realcomReleased : releaseList)
        {
            idx++;
            if (realcomReleased.equals(_crt_t24))
            {
                _exist = true;
                break;
            }
        }
        // Returns null, not an empty array, both when the current release is not listed and when
        // it is already the last one.
        if (!_exist || (idx + 1) == releaseList.length)
            return null;

        // Returns every release after the current one. For example, the current release "R10" in
        // [R09, R10, R11] gives [R11].
        return Arrays.copyOfRange(releaseList, idx + 1, releaseList.length);
    }

    /**
     * Replace the files of the destination directory with the ones of the temp release
     * 
     * @param tafjLibDir the destination directory
     * @param filePath the temp release sub directory holding the files to deploy
     * @param reloadSystem true to reinitialise the TAFJ system afterwards
     * @param isJar true to deploy only the jar files
     * @throws TempReleaseException raised when a file can't be deleted or copied, or the module
     *             name matches no file
     */
    public void deployFiles( String tafjLibDir, String filePath, boolean reloadSystem, boolean isJar)
            throws TempReleaseException
    {
        {
            if (tafjLibDir != null)
            {

                File dir = new File(tafjLibDir);
                assert (dir.exists() == true);
                assert (dir.isDirectory() == true);
                File destd = new File(tempReleasePath + filePath);
                assert (destd.exists() == true);
                assert (destd.isDirectory() == true);
                String[] list = null;
                // Deletion and copying must use the same filter, so that only the files being
                // replaced are removed.
                if (isJar)
                	if ((sModuleName != null))
	                    list = dir.list(moduleFileNameFilter);
                	else
                		list = dir.list(jarFileNameFilter);
                else
                    list = dir.list();

                // Every matching destination file is deleted before anything is copied. A failed
                // copy therefore leaves the directory without those files.
                for (String realcom : list)
                {
                    File filed = new File(dir, realcom);
                    if (!filed.delete())
                        throw new TempReleaseException("File couldn't be deleted: " + filed.getAbsolutePath());

                }

                if (isJar)
                	if ((sModuleName != null))
                		list = destd.list(moduleFileNameFilter);
                	else
                		list = destd.list(jarFileNameFilter);
                else
                    list = destd.list();

                // An empty source list is only an error when a module name was given. Without a
                // module name the method simply leaves the directory emptied.
                if (null != list && list.length > 0)
                    for (String realcom : list)
                    {
                        File source = new File(destd, realcom);
                        File dest = new File(dir, realcom);
                        try
                        {
                            Util.copyFile(source, dest);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            throw new TempReleaseException("Error occured when copying file: " + source.getAbsolutePath());

                        }
                    }
                else if (sModuleName != null)
                {
                	throw new TempReleaseException("Invalid T24 Module Name '" + sModuleName + "'.");
                }
            }
        }
        if (reloadSystem)
        {
            // The config file name is read before the reset, then used to reinitialise the system
            // in DATABASE mode.
            String configFile = TAFJSystem.getInstance().getConfigFileLoc().getName();
            TAFJSystem.getInstance().reset(true);
            TAFJSystem.init(new String[] { "-cf", configFile }, "DATABASE");
        }
    }

    /**
     * Generate a list of files to be imported from the temp release
     * 
     * Ex. F.PGM.FILE, F.DATA.FILE ..etc
     * 
     * @param t24_map the temp release releases list to be processed
     * @return The full file list
     */
    public List<String> generateFileList( String[] t24_map )
    {

        List<String> ret = new ArrayList<String>();
        for (String r24 : t24_map)
        {
            // Each release's content comes from the file "&SAVEDLISTS&/REL.<release>".
            File _rel_content = new File(tempReleasePath + "/&SAVEDLISTS&/REL." + r24);
            assert (_rel_content.exists() == true);

            try
            {
                CharArray readFileContent = tableLoaderCommand.readFileContent(new FileInputStream(_rel_content));
                assert (readFileContent != null);
                String content = readFileContent.toString();
                StringTokenizer st = new StringTokenizer(content, String.valueOf(ConstantsBasic.FM));
                while (st.hasMoreTokens())
                {
                    String recordData = st.nextToken();
                    if (patternDataFile.matcher(recordData).matches())
                        ret.add(recordData);
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Write the given file list, separated by field marks, to the destination file
     * 
     * @param _dest_spf the destination file
     * @param file_list the file list to write
     */
    public void writeReleaseDataList( String _dest_spf, List<String> file_list )
    {
        jVar _rec = jVarFactory.get();
        boolean _frev = true;
        for (String str : file_list)
        {
            // A field mark goes between entries only, never before the first one. An empty list
            // writes empty content.
            if (!_frev)
            {
                _rec.append(ConstantsBasic.FM);
            }
            _rec.append(str);
            _frev = false;
        }
        tableExtractorCommand.writeFileContent(_dest_spf, _rec.toCharArray(), true);

    }

    /*
     * Filters only the jar files.
     */
    private class JarFileNameFilter implements FilenameFilter
    {
        public boolean accept( File dir, String name )
        {
            return name.endsWith(".jar");
        }
    }
    
    /**
     * Filters module jar files
     */
    private class ModuleJarFileNameFilter implements FilenameFilter
    {
        public boolean accept( File dir, String name )
        {
        	
            // Matches names that start with the module name and end in ".jar". The name is read
            // each time from the shared static field.
            return name.startsWith(sModuleName) && name.endsWith(".jar");
        }
    }
    
    /**
     * Returns index of first char following F.RELEASE000
     *  
     * @return index as number
     */    
    public static int getFReleaseRecordIndex( String record )
    {
        // Gives the index just after "F.RELEASE000-". If that marker is absent, indexOf returns -1
        // and the result is 12, the length of "F.RELEASE000".
        return record.indexOf("F.RELEASE000-") + "F.RELEASE000".length() + 1; 
    }

    /**
     * Returns true if index is not length of F.RELEASE000
     *  
     * @return boolean
     */         
    public static boolean isFReleaseRecord( int index )
    {
        // Pairs with getFReleaseRecordIndex: a result of 12 means the marker was not found.
        return index != "F.RELEASE000".length();
    }
    
    /**
     * Current date in SPF date format
     * 
     * @return the formatted date
     */
    public String getSPFUpdatedDate()
    {
        // A ten-digit timestamp, for example 2403151230 for 15 March 2024 at 12:30.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMddHHmm");
        return dateFormat.format( new Date() );
    }
}
