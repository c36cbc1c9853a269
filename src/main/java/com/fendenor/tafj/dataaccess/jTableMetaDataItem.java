package com.fendenor.tafj.dataaccess;

import com.fendenor.logging.facade.Logger;
import com.fendenor.logging.facade.LoggerFactory;
import com.fendenor.tafj.common.jSession;
import com.fendenor.tafj.common.jVar;
import com.fendenor.tafj.dataaccess.specific.DB2Specific;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;
import com.fendenor.tafj.dataaccess.specific.OracleSpecific;
import com.fendenor.tafj.dataaccess.specific.SqlServerSpecific;

import java.text.SimpleDateFormat;

/**
 * Represents an item from DICT. For the most part the internal structures are
 * the properties associated with the item. The items in a DICT file are
 * "D-TYPE" or MULTI-COLUMN.
 */
public class jTableMetaDataItem
{
	/**
	 * Describes one DICT item column: its attribute position, its name in both forms, its length,
	 * and the SQL type used when the column is created.
	 */
	final static Logger logger   = LoggerFactory.getLogger("DATABASE");
  private Integer          attributeNumber = null;
  private String           attributeType   = null;
  private String           dictItemNameJ4  = null;
  private String           dictItemNameOrcl = null;
  private String           displayName     = null;
  private String           displayMask     = null;
  private String           driver          = null;
  private String           conversion      = null;
  private jVar            itemDescription = null;
  private boolean          multiValued     = false;
  private boolean          rightJustified  = false;
  private boolean	         getJdbcTypeFromOracle = true;
  private boolean          nullable        = true;
  private int              columnLength = 400;
  private int              jdbcType = 0;
  private SimpleDateFormat dateFormatter = null;
  private JDBCSpecific specific = null;
  private final jSession _session;

  /**
   * Constructor
   */
  public jTableMetaDataItem(jSession session, JDBCSpecific specific,
                            String sDriver,
                            String columnName,
                            int columnNumber, int jdbcType, boolean bNullable,
                            int size, boolean bDriverType)
  {
    this.specific = specific;
    driver = sDriver;
    _session = session;
    attributeNumber = columnNumber;
    this.jdbcType = jdbcType;
    dictItemNameOrcl = columnName;
    nullable = bNullable;
    columnLength = size;
    this.getJdbcTypeFromOracle = bDriverType;
  }

  /**
   * Constructor
   * 
   * @param session
   *          the current session.
   * @param specific
   *          the database specific handler.
   * @param sDriver
   *          The name of the driver used to access the table.
   * @param dictItemName
   *          The name of the Dict Item used to create the object. If the name
   *          has invalid characters they will be translated
   * @param itemDescription
   *          The base item description.
   */
  public jTableMetaDataItem(jSession session, JDBCSpecific specific,
                            String sDriver,
                            String dictItemName, jVar itemDescription,
                            boolean bDriverType)
  {
    this.specific = specific;
    _session = session;
    driver = sDriver;
    this.itemDescription = itemDescription;
    this.getJdbcTypeFromOracle = bDriverType;
    this.dictItemNameJ4 = dictItemName;
    // Dots are not valid in column names, so they become underscores, e.g. "CUS.NAME" gives
    // "CUS_NAME"; a null dictItemName throws NullPointerException.
    this.dictItemNameOrcl = dictItemNameJ4.replace(".", "_");
  }

  /**
   * Returns the TAFJ type of item attribute.
   * 
   * @return the attributeType.
   */
  public String getAttributeType()
  {
    return attributeType;
  }

  /**
   * Compares this object to the object given. Sort is based on
   * attributeNumber. First item is 1.
   * 
   * @param otherItem
   *          the object given for comparison with this object
   * @return 1 if this object is larger, 0 if they are equal, and -1 if this
   *         object is smaller the given object.
   */
  public int compareTo(jTableMetaDataItem otherItem)
  {
    if (this.attributeNumber > otherItem.attributeNumber)
    {
      return 1;
    }
    else if (this.attributeNumber < otherItem.attributeNumber)
    {
      return -1;
    }
    else
    {
      return 0;
    }
  }

  public String getDictItemNameJ4()
  {
    return dictItemNameJ4;
  }

  public void setDictItemNameJ4(String sName)
  {
    dictItemNameJ4 = sName;
  }

  public String getDictItemNameOrcl()
  {
    return dictItemNameOrcl;
  }

  public void setDictItemNameOrcl(String sName)
  {
    dictItemNameOrcl = sName;
  }

  /**
   * Only types starting with "D" are accepted; I, PH, Q, F and anything else are rejected with
   * jTableParseException.
   */
  public void parseDictItem() throws jTableParseException
  {
    String sType = _session.jvHelper.get(itemDescription, 1, false).toString();

    if (sType.startsWith("D"))
    {
      parseDTYPE();
    }
    else if (sType.equals("I"))
    {
      throw new jTableParseException(dictItemNameJ4);
    }
    else if (sType.equals("PH"))
    {
      throw new jTableParseException(dictItemNameJ4);
    }
    else if (sType.equals("Q"))
    {
      throw new jTableParseException(dictItemNameJ4);
    }
    else if (sType.equals("F"))
    {
      throw new jTableParseException(dictItemNameJ4);
    }
    else
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("DICT ITEM: " + sType + " not recognized");
      }
      throw new jTableParseException(dictItemNameJ4);
    }
  }

  public void parseDTYPE() throws jTableParseException
  {
    attributeType = "D";

    try
    {
      // Field 2 must be an integer; any failure in this block, including parsing, is rethrown as
      // jTableParseException with the cause attached.
      attributeNumber = new Integer(_session.jvHelper.get(itemDescription, 2, false).toString());

      if (_session.jvHelper.get(itemDescription, 3, false).length() > 0)
      {
        conversion = _session.jvHelper.get(itemDescription, 3, false).toString();
      }

      if (_session.jvHelper.get(itemDescription, 4, false).length() > 0)
      {
        displayName = _session.jvHelper.get(itemDescription, 4, false).toString();
      }

      // Must run before setJDBCType, because it sets columnLength and rightJustified, which decide
      // the type.
      doDisplayMask();

      // Because && binds tighter than ||, a lowercase "m" sets multiValued even when the length
      // check is skipped.
      if (_session.jvHelper.get(itemDescription, 6, false).length() > 0 &&
          _session.jvHelper.get(itemDescription, 6, false).toString().contains("M") ||
          _session.jvHelper.get(itemDescription, 6, false).toString().contains("m"))
      {
        multiValued = true;
      }
      setJDBCType();
    }
    catch (Exception e)
    {
      throw new jTableParseException(dictItemNameJ4, e);
    }
  }

  public Integer getAttributeNumber()
  {
    return attributeNumber;
  }

  /**
   * @param attributeNumber
   *          the attributeNumber to set
   */
  public void setAttributeNumber(Integer attributeNumber)
  {
    this.attributeNumber = attributeNumber;
  }

  /**
   * @return the displayName
   */
  public String getDisplayName()
  {
    return displayName;
  }

  /**
   * @param displayName
   *          the displayName to set
   */
  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  /**
   * @return the multiValued
   */
  public boolean isMultiValued()
  {
    return multiValued;
  }

  /**
   * @param multiValued
   *          the multiValued to set
   */
  public void setMultiValued(boolean multiValued)
  {
    this.multiValued = multiValued;
  }

  /**
   * @return the rightJustified
   */
  public boolean isRightJustified()
  {
    return rightJustified;
  }

  /**
   * @return the display mask (field data type)
   */
  public String getDisplayMask()
  {
    return displayMask;
  }

  /**
   * Builds a column definition such as "NAME\tNVARCHAR2(400)", followed by ", " when withComma is
   * set.
   */
  public String getColumnWithType(boolean withComma) throws jTableParseException
  {
    String result = dictItemNameOrcl;
    String notAString = null;
    boolean isOracle = specific instanceof OracleSpecific;
    boolean isSqlServer = specific instanceof SqlServerSpecific;
    boolean isDB2 = specific instanceof DB2Specific;

    // notAString is built before the 0-to-400 default below, so a zero length still gives
    // NVARCHAR2(0) in the jdbcType branch for Oracle.
    notAString = "\tNVARCHAR2(" + columnLength + ")";
    String xmlType = "\tXMLTYPE";

    if (columnLength == 0)
      columnLength = 400;

    if (isSqlServer)
    {
      xmlType = "\tXML";
      notAString = "\tNVARCHAR(" + columnLength + ")";
    }

    // DICT rules are used only when the driver type is not trusted and no JDBC type is set;
    // otherwise jdbcType chooses the type.
    if (!getJdbcTypeFromOracle && jdbcType == java.sql.Types.NULL)
    {
      // Figure out the TYPE from the DICT items;
      if (dictItemNameOrcl.contains("DATE"))
      {
        result = result + "\tDATE"; // DATE is DATE for both
      }
      else if (rightJustified)
      {
        // Databases other than Oracle and SQL Server, such as DB2, get no type added in these
        // DICT-derived branches.
        if (isOracle)
          result = result + "\tNUMBER";
        else if (isSqlServer)
          result = result + "\tDECIMAL";
      }
      else
      {
        if (multiValued)
        {
          if (isOracle)
            result = result + xmlType;
          else if (isSqlServer)
            result = result + "\tXML";
        }
        else
        {
          if (columnLength > 0)
          {
            if (isOracle)
              result = result + "\tNVARCHAR2(" + columnLength + ")";
            else if (isSqlServer)
              result = result + notAString;
          }
        }
      }
    }
    else
    {
      switch (jdbcType)
      {
      case java.sql.Types.CLOB:
        result = result + "\tCLOB";
        break;
      case java.sql.Types.VARCHAR:
      case java.sql.Types.NVARCHAR:
      case java.sql.Types.LONGVARCHAR:
        result = result + notAString;
        break;
      case java.sql.Types.JAVA_OBJECT:
      case java.sql.Types.OTHER:
        result = result + xmlType;
        break;
      case java.sql.Types.NUMERIC:
        if (isOracle)
          result = result + "\tNUMBER";
        else if (isSqlServer)
          result = result + "\tDECIMAL";
        break;
      case java.sql.Types.DATE:
        result = result + "\tDATE"; // DATE is DATE for both
        break;
      // Any other JDBC type stops table creation, rather than producing a column with no type.
      default:
        throw new jTableParseException("Unrecognized java.sql.Type: " + jdbcType);
      }
    }

    if (withComma)
    {
      result = result + ", ";
    }
    return result;
  }

  /**
   * The order matters: a name containing DATE wins over right justification, which wins over
   * multi-value; with length 0 or less, jdbcType stays unchanged.
   */
  private void setJDBCType()
  {
    if (dictItemNameOrcl.contains("DATE"))
    {
      jdbcType = java.sql.Types.DATE;
    }
    else if (rightJustified)
    {
      jdbcType = java.sql.Types.NUMERIC;
    }
    else
    {
      if (multiValued)
      {
        jdbcType = java.sql.Types.OTHER;
      }
      else
      {
        if (columnLength > 0)
          jdbcType = java.sql.Types.LONGVARCHAR;
      }
    }
  }

  /**
   * A mask of digits with an optional trailing L or R gives the length, e.g. "10R" gives 10 and
   * right-justified; a mask with decimals such as "10.2R" fails to parse.
   */
  private void doDisplayMask() throws jTableParseException
  {
    if (_session.jvHelper.get(itemDescription, 5, false).length() > 0)
    {
      displayMask = _session.jvHelper.get(itemDescription, 5, false).toString();

      try
      {
        // Note: only works when no decimals are passed
        if (displayMask.endsWith("L") || displayMask.endsWith("R") ||
            displayMask.endsWith("l") || displayMask.endsWith("r"))
        {
          columnLength = new Integer(displayMask.substring(0, displayMask.length() - 1));
        }
        else
        {
          columnLength = new Integer(displayMask);
        }
      }
      catch (Exception e)
      {
        throw new jTableParseException(dictItemNameJ4, e);
      }

      // Any R in the mask sets right justification, not only a trailing one.
      if (displayMask.contains("R") ||
          displayMask.contains("r"))
      {
        rightJustified = true;
      }
    }
  }

  /**
   * The desired length of the attribute item.
   * 
   * @return the columnLength
   */
  public int getColumnLength()
  {
    return columnLength;
  }

  /**
   * The java.sql.TYPES associated with the attribute.
   * 
   * @return the jdbcType
   */
  public int getJdbcType()
  {
    return jdbcType;
  }

  /**
   * Can the column have NULL values.
   * 
   * @return the nullable
   */
  public boolean isNullable()
  {
    return nullable;
  }

  /**
   * @return the dateRenderer
   */
  public SimpleDateFormat getDateFormatter()
  {
    return dateFormatter;
  }

  /**
   * @param dateRenderer
   *          the dateRenderer to set
   */
  public void setDateFormatter(SimpleDateFormat dateRenderer)
  {
    this.dateFormatter = dateRenderer;
  }

  /**
   * @return the conversion
   */
  public String getConversion()
  {
    return conversion;
  }

  protected void setJdbcType(int jdbcType)
  {
    this.jdbcType = jdbcType;
  }

  @Override
  public String toString()
  {
    return attributeNumber + ":" + dictItemNameOrcl + ":" + columnLength + ":" + multiValued;
  }

  protected void setColumnLength(int cl)
  {
    columnLength = cl;
  }
}
