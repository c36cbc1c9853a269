package com.fendenor.tafj.tools.integration;

import com.fendenor.tafj.common.api.IJedAttribute;
import com.fendenor.tafj.common.jVar;

/**
 * Class to represent a string to display
 * 
 */
public class ConsoleAttribute implements IJedAttribute {

  /**
   * The field number.
   */
  private int fieldNumber;

  /**
   * The multi value number.
   */
  private int multiValueNumber;

  /**
   * The subvalue number.
   */
  private int subValueNumber;

  /**
   * A key for this ConsoleAttribute.
   */
  private String attributeKey;

  /**
   * The data to display.
   */
  private String displayData;

  /**
   * The name of the field.
   */
  private String fieldName;

  /**
   * Number of line needed to display the data.
   */
  private int nbLineForDisplay;

  /**
   * Page number where the data is located.
   */
  private int pageNumber;

  /**
   * Line number where the data is located.
   */
  private int lineNumber;

  /**
   * Create a ConsoleAttribute from a jVar.
   * 
   * @param fieldNumber The attribute number.
   * @param value The value for this attribute.
   * @param lineLength the length of a line.
   * @param singleLine true if we are in single line mode
   */
  public ConsoleAttribute(int fieldNumber, jVar value, int lineLength, boolean singleLine) {
    this.fieldNumber = fieldNumber;
    // toExternalString may return null; it is replaced by an empty string so displayData is never
    // null and the length computations below cannot fail.
    setDisplayData(value.toExternalString(null));
    if (getDisplayData() == null) {
      setDisplayData("");
    }
    // Must run after displayData is set, since the line count is derived from its length.
    setNbLineForDisplay(computeNbLineForDisplay(lineLength, singleLine));
  }

  /**
   * Create a ConsoleAttribute from a jVar.
   * 
   * @param fieldNumber The attribute number.
   * @param multiValueNumber The multi value number in case of multi valued attribute. Use 0 or
   *        less for non multi valued.
   * @param subValueNumber The subvalue number in case of subvalue. Use 0 or less for non sub
   *        valued.
   * @param value The value for this attribute.
   * @param fieldName The attribute name
   * @param lineLength the length of a line.
   * @param singleLine true if we are in single line mode.
   */
  public ConsoleAttribute(int fieldNumber, int multiValueNumber, int subValueNumber, jVar value,
      String fieldName, int lineLength, boolean singleLine) {
    this.fieldNumber = fieldNumber;
    this.multiValueNumber = multiValueNumber;
    this.subValueNumber = subValueNumber;
    this.fieldName = fieldName;
    setDisplayData(value.toExternalString(null));
    if (getDisplayData() == null) {
      setDisplayData("");
    }
    // Computed last because it depends on displayData set just above.
    setNbLineForDisplay(computeNbLineForDisplay(lineLength, singleLine));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fendenor.tafj.common.api.IJedAttribute#getDisplayData()
   */
  @Override
  public String getDisplayData() {
    return displayData;
  }

  /**
   * Method to get a part of the display data corresponding to one line.
   * 
   * @param lineLength the length of a line.
   * @param numLine The line number to display.
   * @param nbChar number of leading chars of the data repeated at the start of each following
   *        line.
   * @return part of the data
   */
  public String getDisplayData(int lineLength, int numLine, int nbChar) {
    String subStr = null;
    String fieldNo = null;
    String result = null;
    int displayDataLength = displayData.length();

    // A line past the end of the data makes substring throw, which is turned into an empty string
    // instead of being checked explicitly.
    try {
      // Compute the start offset of the data to display on the screen
      int indexBegin = lineLength * (numLine - 1);
      // Compute the last char offset of the data to display
      int indexLast = lineLength * numLine;
      // Check for wrong value
      if (indexLast > displayDataLength) {
        indexLast = displayDataLength;
      }

      if (nbChar > 0 && indexBegin != 0) {
        // Throws if nbChar exceeds the data length; the catch below then returns an empty line.
        fieldNo = displayData.substring(0, nbChar);
        // Every line after the first repeats nbChar leading chars, so each such line holds only
        // lineLength - nbChar new chars; the second line starts at lineLength, the third at 2 *
        // lineLength - nbChar. Example: lineLength 10, nbChar 3, numLine 3 gives indexBegin 20 - 3
        // = 17 and indexLast 24.
        indexBegin = (lineLength * (numLine - 1)) - ((nbChar) * (numLine - 2));
        indexLast = indexBegin + lineLength - nbChar;
        // Check for wrong value
        if (indexLast > displayDataLength) {
          indexLast = displayDataLength;
        }
      }

      subStr = null;
      if (fieldNo != null) {
        subStr = fieldNo.concat(displayData.substring(indexBegin, indexLast));
      } else {
        // Obtain the data to display for the line
        subStr = displayData.substring(indexBegin, indexLast);
      }
      result = subStr;
    } catch (StringIndexOutOfBoundsException e) {
      // nothing more to display
      result = "";
    }
    return result;
  }

  /**
   * Getter for the field number.
   * 
   * @return the number of the field in BD coding (FM)
   */
  public int getFieldNumber() {
    return fieldNumber;
  }

  /**
   * Getter for the multivalue number.
   * 
   * @return the mv number. 0 or less if attribute is not multivalued.
   */
  public int getMultiValueNumber() {
    return multiValueNumber;
  }

  /**
   * Getter for the subvalue number.
   * 
   * @return the sv number. 0 or less if attribute is not subvalued.
   */
  public int getSubValueNumber() {
    return subValueNumber;
  }

  /**
   * Getter for the page number where the data is located.
   * 
   * @return the page number
   */
  public int getPageNumber() {
    return pageNumber;
  }

  /**
   * Getter for the line number where the data is located.
   * 
   * @return the line number
   */
  public int getLineNumber() {
    return lineNumber;
  }

  /**
   * Getter for the number of line needed to display this attribute
   * 
   * @return the number line needed to display this attribute
   */
  public int getNbLineForDisplay() {
    return nbLineForDisplay;
  }

  /**
   * @return the fieldName
   */
  @Override
  public String getFieldName() {
    return fieldName;
  }

  /**
   * Method to set the data to be display.
   * 
   * @param displayData the data to display
   */
  public void setDisplayData(String displayData) {
    this.displayData = displayData;
  }

  /**
   * Method to increment the value of the field Number by 1.
   */
  public void incrementFieldNumber() {
    // We reset the attributeKey
    this.attributeKey = null;
    this.fieldNumber++;
  }

  /**
   * Method to increment the value of the multi value Number by 1.
   */
  public void incrementMultiValueNumber() {
    // We reset the attributeKey
    this.attributeKey = null;
    this.multiValueNumber++;
  }

  /**
   * Method to increment the value of the sub value Number by 1.
   */
  public void incrementSubValueNumber() {
    // We reset the attributeKey
    this.attributeKey = null;
    this.subValueNumber++;
  }

  /**
   * Method to decrement the value of the field Number by 1.
   */
  public void decrementFieldNumber() {
    // We reset the attributeKey
    this.attributeKey = null;
    this.fieldNumber--;
  }

  /**
   * Method to decrement the value of the multi value Number by 1.
   */
  public void decrementMultiValueNumber() {
    // We reset the attributeKey
    this.attributeKey = null;
    this.multiValueNumber--;
  }

  /**
   * Method to decrement the value of the sub value Number by 1.
   */
  public void decrementSubValueNumber() {
    // We reset the attributeKey
    this.attributeKey = null;
    this.subValueNumber--;
  }

  /**
   * Method to set the page number of where the data is located.
   * 
   * @param pageNo the page number to set
   */
  public void setPageNumber(int pageNo) {
    this.pageNumber = pageNo;
  }

  /**
   * Method to set the line number of where the data is located.
   * 
   * @param lineNo the line number to set
   */
  public void setLineNumber(int lineNo) {
    this.lineNumber = lineNo;
  }

  /**
   * Method to set the number of line needed to display this attribute.
   * 
   * @param nbLineForDisplay the number line needed to display this attribute to set
   */
  public void setNbLineForDisplay(int nbLineForDisplay) {
    this.nbLineForDisplay = nbLineForDisplay;
  }

  /**
   * Method to set the name of the field.
   * 
   * @param fieldName the name of the field to set
   */
  public void setFieldName(String fieldName) {
    this.fieldName = fieldName;
  }

  /**
   * Method to compute the number of lines needed to display this attribute.
   * 
   * @param lineLength the length of a line.
   * @param oneLineMode true if we are in single line mode.
   * @return the number of lines needed to display this attribute
   */
  public int computeNbLineForDisplay(int lineLength, boolean oneLineMode) {
    // Empty data and single line mode both still occupy one line.
    int result = 1;
    int dataLength = displayData.length();
    if (dataLength > 0 && !oneLineMode) {
      // Ceiling division: 25 chars with lineLength 10 need 3 lines, 20 chars need 2. lineLength 0
      // with non-empty data throws ArithmeticException.
      result =
          dataLength % lineLength == 0 ? dataLength / lineLength : (dataLength / lineLength) + 1;
    }
    return result;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fendenor.tafj.common.api.IJedAttribute#getAttributeKey()
   */
  @Override
  public String getAttributeKey() {
    // The key is cached; every increment and decrement method clears it so it is rebuilt from the
    // current numbers.
    if (this.attributeKey == null) {
      StringBuilder result = new StringBuilder();
      // Example: field 5, multivalue 2, subvalue 0 gives "5.2"; multi and sub values of 0 or less
      // are left out.
      result.append(this.fieldNumber);

      if (this.multiValueNumber > 0) {
        result.append(".");
        result.append(this.multiValueNumber);
      }
      // A subvalue is appended even when the multivalue is 0 or less, giving "5.1" for field 5,
      // subvalue 1, which matches the key of multivalue 1.
      if (this.subValueNumber > 0) {
        result.append(".");
        result.append(this.subValueNumber);
      }
      this.attributeKey = result.toString();
    }
    return this.attributeKey;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fendenor.tafj.common.api.IJedAttribute#getMode()
   */
  @Override
  public int getMode() {
    // Not supported for console attributes; callers must not rely on the mode.
    throw new UnsupportedOperationException();
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.fendenor.tafj.common.api.IJedAttribute#getType()
   */
  @Override
  public int getType() {
    throw new UnsupportedOperationException();
  }

  /**
   * Method to know if this attribute is multi value
   * 
   * @return true if the multi value number is greater than 0
   */
  public boolean isMultiValue() {
    return this.multiValueNumber > 0;
  }

  /**
   * Method to know if this attribute is sub value
   * 
   * @return true if the sub value number is greater than 0
   */
  public boolean isSubValue() {
    return this.subValueNumber > 0;
  }

  /**
   * Method to put the display data in a BD bracket >'Data'<.
   */
  public void putIntoBracket() {
    StringBuilder displayData = new StringBuilder();
    displayData.append(">");
    displayData.append(this.displayData);
    displayData.append("<");
    // Wraps in place, so calling it twice nests the brackets; the line count is not recomputed and
    // may need updating by the caller.
    this.setDisplayData(displayData.toString());
  }
}
