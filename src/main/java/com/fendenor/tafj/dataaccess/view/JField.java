/*
 * Resolves a linked field definition of the form field>FILE>field, which may continue as
 * >FILE>field, into an extract expression over joined tables. parseDefinition walks the definition
 * a few tokens at a time. For each link it looks up the linked file through the selection handler
 * and adds a join to the shared FromClauseList, with a where clause on that file's primary key. It
 * then resolves the next field inside the joined table through getReplacementField. Each step's
 * result becomes the join value of the next, so links chain left to right. A failure removes every
 * join added during the call, restores the list's alias and marks this field bad.
 */
package com.fendenor.tafj.dataaccess.view;

import com.fendenor.tafj.dataaccess.T24JDBCConnection;
import com.fendenor.tafj.dataaccess.TableType;
import com.fendenor.tafj.dataaccess.Voc;
import com.fendenor.tafj.dataaccess.jTableDescriptor;
import com.fendenor.tafj.dataaccess.specific.JDBCSpecific;

import java.io.FileNotFoundException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class JField
  extends SpecialField
{
  /**
   * Matches only definitions containing at least two '>' characters, such as A>F>B; for anything
   * else parseDefinition returns false.
   */
  private static Pattern pat = Pattern.compile(".*>.*>.*");
  private FromClauseList _listFromClause = null;
  private List<FieldInfo> _vLeftFieldList = null;
  


  public JField(String fieldname, FieldList vLeftFieldList, FromClauseList listFromClause, String name, JDBCSpecific specific)
  {
    super(fieldname, SpecialFieldType.J_Type, listFromClause.getAlias(), specific);
    _listFromClause = listFromClause;
    _vLeftFieldList = vLeftFieldList;
    j4FileName = name;
  }
  

  public boolean parseDefinition(StandardSelectionHandler callback, T24JDBCConnection conn, Voc voc)
  {
    String originalAlias = _listFromClause.getAlias();
    int sizeFrom = _listFromClause.size();
    StringTokenizer st = null;
    
    // This lookup runs before the try block, so a failure here reaches the caller instead of
    // becoming a bad-field message.
    TableType originalType = callback.getTableDescriptor(j4FileName, voc).getType();
    setTableType(originalType);
    
    try
    {
      if (pat.matcher(super.getDefinition()).matches())
      {
        String stCoCode = null;
        
        // The company prefix is the part of j4FileName before its first dot, so XX.CUSTOMER gives
        // XX; a name without a dot, or one starting with a dot, leaves it null.
        int iDotPos = j4FileName.indexOf(".");
        if (iDotPos > 0)
        {
          stCoCode = j4FileName.substring(0, iDotPos);
        }
        
        st = new StringTokenizer(super.getDefinition(), ">");
        String[] tokens = new String[st.countTokens()];
        
        int iIndex = 0;
        
        while (st.hasMoreTokens())
        {
          tokens[(iIndex++)] = st.nextToken();
        }
        
        String stRet = null;
        
        String originalFrom = null;
        String stDiffName = null;
        String leftAlias = originalAlias;
        // With the size taken on entry, the alias recorded here lets resetFromClause roll back
        // every join added below.
        originalFrom = _listFromClause.getAlias();
        
        jTableDescriptor jTabDesc = null;
        

        // Each step resolves a "field>FILE" link and joins the linked table
        for (int i = 0; i < tokens.length - 1; i += 2)
        {
          // Tokens are read in overlapping (field, file, next field) triples. For A>F1>B>F2>C the
          // first step joins F1 on A and resolves B in it, and the second joins F2 on B's
          // expression and resolves C. Three tokens give a single step.
          String stNewField = tokens[i];
          String sFileName = stCoCode + "." + tokens[(i + 1)];
          String sFieldName = tokens[(i + 2)];
          // This key identifies the join, so a second link from the same field into the same file
          // reuses the existing join's alias instead of adding another.
          String compoundKey = tokens[i] + ">" + tokens[(i + 1)];
          
          if (_listFromClause == null)
          {
            resetFromClause(sizeFrom, originalFrom);
            setBadField("Resolution too complex for '" + stNewField + ">" + tokens[(i + 1)] + ">" + sFieldName + "'");
            return false;
          }
          


          String alias = null;
          if (!_listFromClause.contains(compoundKey))
          {
            try
            {
              // A generic exception from getVocItem, such as a table not found in the database, is
              // not caught here; it reaches the outer handler, which rolls back the same way.
              jTabDesc = getVocItem(callback, tokens[(i + 1)], stCoCode, voc);
              if (jTabDesc == null)
              {
                resetFromClause(sizeFrom, originalFrom);
                setBadField("Cannot find VocItem for '" + sFileName + "'");
                return false;
              }
              sFileName = jTabDesc.getRecId();
              
              // Two-column storage types need a table name from the VOC before they can be joined;
              // without one the link is rejected and the message is also printed to standard
              // output.
              if (((jTabDesc.getType() == TableType.TWO_COLUMN_CLOB) || (jTabDesc.getType() == TableType.TWO_COLUMN_BLOB) || (jTabDesc.getType() == TableType.TWO_COLUMN_VARCHAR)) && (jTabDesc.getTableName() == null))
              {

                resetFromClause(sizeFrom, originalFrom);
                setBadField("Cannot have a JField  on '" + sFileName + "' as no table defined in VOC");
                System.out.println(j4FileName + " -> Cannot have a JField  on '" + sFileName + "' as no table defined in VOC");
                return false;
              }
            } catch (UnknownCompanyException uce) {
              resetFromClause(sizeFrom, originalFrom);
              setBadField("Missing comapny : '" + uce.getMessage() + "'");
              return false;
            } catch (FileNotFoundException fnfe) {
              resetFromClause(sizeFrom, originalFrom);
              setBadField("Missing file : '" + sFileName + "'");
              return false;
            }
            
            String stBasicTable = jTabDesc.getTableName();
            
            if (stBasicTable == null)
            {
              resetFromClause(sizeFrom, originalFrom);
              setBadField("Not data table for '" + sFileName + "'");
              return false;
            }
            
            // Adding the join gives it a fresh right-hand alias; the size recorded on entry lets a
            // later failure remove it again.
            FromClause fc = _listFromClause.add(compoundKey, stBasicTable);
            
            fc.setBasicFileName(jTabDesc.getRecId());
            
            alias = fc.getRightTableAlias();
            
            String stJoin;
            // Only the first link joins on a value taken from the starting table; every later link
            // joins on stRet, the expression resolved by the previous step.
            if (i < 2)
            {
              // When the starting alias is not 'a', the join value comes from getReplacementField
              // and its JSON replacement. Any failure there leaves stJoin null, which is reported
              // below as no replacement found.
              if (originalAlias.charAt(0) != 'a')
              {
                try
                {
                  FieldInfo fi = getReplacementField(jTabDesc.getRecId(), sFieldName, originalAlias, callback, voc);
                  


                  stJoin = fi.getJSONReplacement(jTabDesc.getType(), fi.extractStatement);
                  


                  fc.setLeftTableAliasAndName(fi.getAlias(), j4FileName);

                }
                catch (Exception e)
                {

                  stJoin = null;
                }
                
              } else if ((stNewField.startsWith("'")) && (stNewField.endsWith("'"))) {
                // A quoted literal is used as the join value unchanged.
                stJoin = stNewField;
              }
              else {
                stJoin = "fieldName(" + stNewField + ")";
              }
            }
            else
            {
              stJoin = stRet;
            }
            
            if (stJoin == null)
            {
              resetFromClause(sizeFrom, originalFrom);
              setBadField("No replacement found for '" + stNewField + "' in table " + fieldName);
              return false;
            }
            
            fc.setRightTableName(stBasicTable);
            
            // The left side is the previous join's alias, or the starting alias on the first step;
            // leftAlias then moves on so that the next join hangs off this one.
            fc.setLeftTableAliasAndName(leftAlias, j4FileName);
            
            leftAlias = alias;
            
            stDiffName = "." + jTabDesc.getPrimaryKeyName() + " = ";
            
            // For alias b and primary key K this gives a condition like b.K = fieldName(A).
            fc.setWhereClause(alias + stDiffName + stJoin);
            



            fc.setWhereComment(tokens[(i + 1)] + ".ID=" + j4FileName + "->" + sFieldName);

          }
          else
          {

            // On reuse only the alias of the existing join is taken, and no new condition is
            // added.
            FromClause fc = _listFromClause.get(_listFromClause.indexOf(compoundKey));
            alias = fc.getRightTableAlias();
          }
          try
          {
            // Resolves the next field inside the joined table. getReplacementField also switches
            // the list's alias to this join, which is why the alias is restored before returning.
            FieldInfo fi = getReplacementField(sFileName, sFieldName, alias, callback, voc);
            
            stRet = fi.getJSONReplacement(jTabDesc.getType(), fi.extractStatement);
            



            // After the last step this field takes the alias of the final resolved field.
            super.setAlias(fi.getAlias());
          } catch (Exception e) {
            resetFromClause(sizeFrom, originalFrom);
            setBadField(e.getMessage());
            return false;
          }
        }
        


        // The final step's expression becomes the value this field extracts.
        extractStatement = stRet;
        _listFromClause.setAlias(originalAlias);
        return true;
      }
      _listFromClause.setAlias(originalAlias);
      return false;

    }
    catch (Exception e)
    {
      // originalAlias is the same alias recorded as originalFrom, so this rolls back exactly like
      // the explicit failure paths.
      resetFromClause(sizeFrom, originalAlias);
      setBadField(e.getMessage());
    }
    return false;
  }
  


  /**
   * Removes entries from the end down to the size recorded on entry, then restores the alias. For
   * example, entering with 2 joins and adding 2 removes indexes 3 and then 2. Entries present
   * before the call are never touched.
   */
  private void resetFromClause(int before, String originalAlias)
  {
    int curFromSize = _listFromClause.size();
    
    while (curFromSize > before)
    {
      _listFromClause.remove(curFromSize - 1);
      curFromSize--;
    }
    
    _listFromClause.setAlias(originalAlias);
  }
  




  /**
   * Looks the field up among those the handler returns for the file, probing with a name-only
   * dummyField. A listed but bad field records its error here and throws. An unlisted name is
   * parsed instead as a DField whose definition is its own name, and a failed parse also throws.
   */
  private FieldInfo getReplacementField(String stFileName, String stFieldName, String alias, StandardSelectionHandler callback, Voc voc)
    throws Exception
  {
    // The shared list keeps this alias until the caller restores it.
    _listFromClause.setAlias(alias);
    
    FieldList fl = callback.getFields(null, _listFromClause, stFileName, stFieldName, voc);
    
    int iIndex = fl.indexOf(new dummyField(stFieldName));
    
    if (iIndex >= 0)
    {
      FieldInfo fi = fl.get(iIndex);
      if (fi.isBadField())
      {
        setBadField(fi.getLastErrorDesc());
        throw new Exception("Bad field definition for '" + stFileName + ">" + stFieldName + "' : " + fi.extractStatement);
      }
      

      return fi;
    }
    


    FieldInfo fi = new DField(stFieldName, _listFromClause, stFileName, _specific, null);
    fi.setDefinition(stFieldName);
    
    if (fi.parseDefinition(callback, null, voc))
    {
      return fi;
    }
    
    throw new Exception("Failed to parse definition for field '" + stFieldName + "' in table '" + stFileName + "' : " + fi.getDefinition());
  }
  


  /**
   * Maps the file and company to the real file name, then fetches its descriptor. A missing
   * descriptor or a FileNotFoundException gives null, and an unknown company is rethrown. A
   * descriptor that is not found in the database raises a generic exception.
   */
  private jTableDescriptor getVocItem(StandardSelectionHandler callback, String stFileName, String stCo, Voc voc)
    throws Exception
  {
    String sActualFileName = null;
    try
    {
      sActualFileName = callback.getRealFileName(stFileName, stCo, _specific, voc);
      
      jTableDescriptor jTabDesc = callback.getTableDescriptor(sActualFileName, voc);
      
      if (jTabDesc == null)
      {
        return null;
      }
      if (!jTabDesc.isFoundInDB())
      {
        throw new Exception("Cannot get TableName for '" + stCo + "." + stFileName + "'");
      }
      
      return jTabDesc;
    } catch (UnknownCompanyException uce) {
      throw uce;
    }
    catch (FileNotFoundException fnfe) {}
    return null;
  }
}
