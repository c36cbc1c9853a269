package com.fendenor.tafj.reader.hash.voc;

import java.io.File;
import java.util.StringTokenizer;

/**
 * A dict file that also keeps the path of a separate dict name, resolved against the same parent
 * directory.
 */
public class J4DataDictFile extends J4File
{
	private static final long serialVersionUID = -2124253279736254098L;
	
	private File fDictName = null;

    /**
     * @param file The parent directory
     * @param dataName The name of the source data file
     * @param dictName The path to the source dict file
     */
    public J4DataDictFile(File file, String dataName, String dictName)
    {
        super(file, dataName, true);
        fDictName = new File(file, dictName);
    }

    /**
     * Returns the dictfile name for Oracle.
     * @return
     */
    public String getOracleDictName()
    {
        String absPath = fDictName.getAbsolutePath();
        if (absPath == null || absPath.length() == 0)
        {
            return "";
        }
        if (absPath.endsWith("]D"))
        {
            absPath = absPath.substring(0, absPath.length() - 2);
        }
        // extract the suffix of the path
        absPath = absPath.replace('\\', '/');
        StringTokenizer st = new StringTokenizer(absPath, "/");
        String[] path = new String[st.countTokens()];
        for (int i=0; i<path.length; i++)
        {
            path[i] = st.nextToken();
        }
        // Paths with fewer than three elements are returned whole, after the "]D" marker is
        // removed and separators are changed to '/'.
        if (path.length > 2)
        {
            String name = "";
            // use the last path element, e.g. F.LATADDL$TELEXLINKS
            // Scheme for Oracle : DICT_F_LATADDL#TELEXLINKS
            name = path[path.length-1]; //F.LATADDL$TELEXLINKS
            // E.g. "F.LATADDL$TELEXLINKS" gives "DICT_F_LATADDL#TELEXLINKS".
            name = ("dict_"+name).toUpperCase().replace('.', '_').replace('$', '#');
            return (name);
        }
        else
        {
            return (absPath);
        }
    }

}
