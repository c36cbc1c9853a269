/*
 * A J4File fixed as a dict file that builds a table-style name from its own path. getOracleName
 * computes that name once and caches it, setOracleName overwrites the cache, and getDB2Name always
 * returns null.
 */
package com.fendenor.tafj.reader.hash.voc;

import java.io.File;
import java.util.StringTokenizer;

public class J4DictFile extends J4File
{
    
	private static final long serialVersionUID = -182247731942743064L;
	/**
	 * Null means not yet computed; filled by getOracleName or by setOracleName.
	 */
	private String _oracleName = null;

    public J4DictFile(File path, String dictName)
    {
        super(path, dictName, true);
    }

    /**
     * Returns the dictfile name for Oracle.
     * @return
     */
    public String getOracleName()
    {
        if (_oracleName == null)
        {
            String absPath = getAbsolutePath();
            // An empty path returns "" without caching, so the next call computes again.
            if (absPath == null || absPath.length() == 0)
            {
                return "";
            }
            // A trailing ]D is dropped first, so it never reaches the name.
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
            // With more than two path elements only the last is kept; e.g. /a/b/F.X$Y gives
            // DICT_F_X#Y.
            if (path.length > 2)
            {
                String name = "";
                // use the last path element, e.g. F.LATADDL$TELEXLINKS
                // Scheme for Oracle : DICT_F_LATADDL#TELEXLINKS
                name = path[path.length-1]; //F.LATADDL$TELEXLINKS
                name = ("dict_"+name).toUpperCase().replace('.', '_').replace('$', '#').replace("&", "").replace('-', '_');
                _oracleName = name;
                return (name);
            }
            else
            {
                // With two or fewer elements the slash-normalised path itself is the name.
                _oracleName = absPath;
                return (absPath);
            }
        }
        return _oracleName;
    }

    /**
     * Returns the dictfile name for DB2
     * @return
     */
    public String getDB2Name()
    {
        return (null);
    }
    
    public void setOracleName(String name)
    {
        _oracleName = name;
    }
}
