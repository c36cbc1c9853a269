package com.fendenor.tafj.reader.hash.voc;

import java.io.File;
import java.util.Comparator;
import java.util.Vector;

/**
 * A File under the VOC directory that also records its role (data or dict), the VOC items that
 * name it, and the VOC id and table name derived for it.
 */
public class J4File extends File
{

    private static final long serialVersionUID = 3934132784889543100L;

    private final boolean _isDictFile;

    private String  _sTableName = null;

    private final String  _sName;

    /**
     * The name to be used in DB
     */
    private String  _sVocId = null;

    /**
     * RightJustified status can be YES|NO|DONTKNOW
     */
    public static final int NO = -1;
    public static final int YES = 1;
    public static final int DONTKNOW = 0;
    /**
     * The state stays DONTKNOW until setIsRightJustified is called.
     */
    private int _isRightJustified = DONTKNOW;

    private Vector<J4VocItem>_VOCReferences = new Vector<J4VocItem>();

    public J4File(File name, String sname, boolean dictflag)
    {
        super(name, sname);
        _sName = sname;
        _isDictFile = dictflag;
    }

    /**
     * @param rightJustified
     */
    public void setIsRightJustified(boolean rightJustified)
    {
        if (rightJustified)
            _isRightJustified = YES;
        else
            _isRightJustified = NO;
    }

    /**
     * @return
     */
    public int isRightJustified()
    {
        return _isRightJustified;
    }

    /**
     * When compared, J4Files are compared to their name ...
     */
    public boolean equals(Object arg0)
    {
        // Equality compares the other object's toString with this name, so a plain String with the
        // same text counts as equal; hashCode is still inherited from File.
        if (arg0 == null)
            return false;
        return ((arg0.toString()).equals(_sName));
    }

    /**
     * @param j4vocItem
     */
    public void addVocReference(J4VocItem j4vocItem)
    {
        // the same object is only added once.
        if (!_VOCReferences.contains(j4vocItem))
        {
            _VOCReferences.add(j4vocItem);
        }
        
        // The back-link is set on every call, so the last file added for a role wins on the item.
        if (_isDictFile)
        {
            j4vocItem.setDictFile(this);
        }
        else
        {
            j4vocItem.setDataFile(this);
        }
    }

    /**
     * @return the VOC items referencing this file
     */
    public Vector<J4VocItem> getVocReferences()
    {
        return _VOCReferences;
    }

    /**
     * @return true, if the J4File represent a Dict file.
     */
    public boolean isDictFile()
    {
        return _isDictFile;
    }

    /**
     * Sets the VOC id to be used in DB
     * 
     * @param string
     */
    public void setVocId(String string)
    {
        _sVocId = string;
    }

    /**
     * @return the real voc ID name
     */
    public String getVocId()
    {
        return _sVocId;
    }

    /**
     * Sets the table name.
     *
     * @param string
     */
    public void setTableName(String string)
    {
        _sTableName = string;
    }

    /**
     * @return the table name
     */
    public String getTableName()
    {
        return _sTableName;
    }


    /**
     * @return the filename
     */
    public String toString()
    {
        return _sName;
    }

    public static Comparator J4FileComparator = new Comparator()
    {
        public int compare(Object o1, Object o2)
        {
            J4File j4file1 = (J4File)o1;
            J4File j4file2 = (J4File)o2;
            // Throws if either VOC id is still null.
            return j4file1.getVocId().compareTo(j4file2.getVocId());
        }
    };

    /**
     * Should this be loaded as a directory
     * @param useHeuristic The flag that turns on the use of heuristic assumption
     * based on the file name instead of the voc.
     * @return
     */
    public boolean shouldBeDirectory(boolean useHeuristic)
    {
    	if(useHeuristic)
    	{
    		// With the heuristic, only existing directories qualify, and any name not starting
    		// with "F" is treated as a directory.
    		if (!super.isDirectory())
    			return(false);
    		// .run directories which are neither dict nor data directories
    		if (getAbsolutePath().contains(".run") &&
    			!(getAbsolutePath().contains(".dict") || getAbsolutePath().contains(".data")))
    			return(true);
    		// names enclosed in '&'
    		if (_sName.startsWith("&") && _sName.endsWith("&"))
    			return(true);
    		if (!getName().startsWith("F"))
    			return(true);
    		return(false);
    	}
    	else
    	{
    		return (super.isDirectory());
    	}
    }
}
