package com.fendenor.tafj.reader.hash.voc;

/**
 * One VOC entry, holding links to the data and dict files that scanVoc found for it.
 */
public class J4VocItem
{
    private final String      _sId;

    private J4File _j4DictFile = null;

    private J4File _j4DataFile = null;

    /**
     * The type defaults to "X" until setType is called.
     */
    private String            _sType     = "X";
    
    private String 			  associate	 = null;
    
    private String 			  pDateAlias = null;
    
    private boolean 		  isReadOnly = false;
    
    private String 			  oTherAttribute = null;

    /**
     * Creates a new J4VocItem for a given Id.
     * @param id
     */
    public J4VocItem(String id)
    {
        _sId = id;
    }

    /**
     * get the pdateAlias.
     * 
     * @return
     */
    public String getpDateAlias()
    {
        return pDateAlias;
    }

    /**
     * set the pdateAlias.
     */
    public void setpDateAlias(String pDateAlias)
    {
        this.pDateAlias = pDateAlias;
    }

    /**
     * get the associate.
     *  
     * @return
     */
    public String getAssociate()
    {
        return associate;
    }

    /**
     * set the associate.
     */
    public void setAssociate(String associate)
    {
        this.associate = associate;
    }

    /**
     * get the readOnly.
     * 
     * @return
     */
    public boolean isReadOnly()
    {
        return isReadOnly;
    }

    /**
     * set the readOnly.
     */
    public void setReadOnly(boolean isReadOnly)
    {
        this.isReadOnly = isReadOnly;
    }
    
    /**
     * get the otherAtribute.
     * @return
     */
    public String getOtherAttribute()
    {
        return oTherAttribute;
    }

    /**
     * set the otherAtribute.
     */
    public void setOtherAttribute(String otherAttribute)
    {
        this.oTherAttribute  = otherAttribute;
    }    
    
    /**
     * @param b
     */
    public void setIsRightJustified(boolean b)
    {
        // The justification state is kept on the dict file, so items sharing a dict share it; with
        // no dict the call does nothing.
        if (_j4DictFile == null)
            return;
        _j4DictFile.setIsRightJustified(b);
    }

    /**
     * @return
     */
    public int isRightJustified()
    {
        // An item with no dict file reports NO, not DONTKNOW.
        if (_j4DictFile == null)
            return J4File.NO;
        return _j4DictFile.isRightJustified();
    }
    
    /**
     * sets the data file
     * @param dataFile
     */
    public void setDataFile(J4File dataFile)
    {
        _j4DataFile = dataFile;
    }
    
    /**
     * Sets the Dict File.
     * @param dictFile
     */
    public void setDictFile(J4File dictFile)
    {
        _j4DictFile = dictFile;
    }
    
    /**
     * Returns the data file
     * @return
     */
    public J4File getDataFile()
    {
        return _j4DataFile;
    }

    /**
     * Returns the dict file
     * @return
     */
    public J4File getDictFile()
    {
        return _j4DictFile;
    }

    /**
     * Identify the entry in term of voc id
     */
    public String getId()
    {
        return _sId;
    }

    public String toString()
    {
        return _sId;
    }

    /**
     * get the type
     * @return
     */
    public String getType()
    {
        return _sType;
    }
    
    /**
     * set the type
     */
    public void setType(String type)
    {
        _sType = type;
    }

}
