/*
 * Parses a JSON table definition string and keeps its parts for the getters: the "tableProperties"
 * object and its name, scope, custom name and program type, plus the "idField" object and the list
 * of fields. parseTableDef must run first; until then every getter returns null, except getScope,
 * which returns PUBLIC. When "properties" is already an array it is kept as is. When it is an
 * object, PropertiesToJsonArray rescans the raw text and turns each entry into its own one-key
 * JSONObject, in the order the entries are written. A missing custom table name is built from the
 * table name by camelCase.
 */
package com.fendenor.tafj.component.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TableDefJsonHelper {

  private JSONObject table = null;
  private JSONObject idField = null;
  private JSONArray fields = null;
  private String tableName = null;
  private String customTableName = null;
  private String pgmType = null;

  private JSONObject tableProperties = null;
  /**
   * Scope stays PUBLIC when the definition has no scope, or when Features.Scope.find returns null
   * for the value given.
   */
  private Features.Scope scope = Features.Scope.PUBLIC;

  public JSONObject getTable() {
    return table;
  }

  public JSONObject getIdField() {
    return idField;
  }

  public JSONArray getFields() {
    return fields;
  }

  public String getTableName() {
    return tableName;
  }

  /**
   * Get Table Properties
   * @return the properties
   */
  public JSONObject getTableProperties() {
    return tableProperties;
  }

  /**
   * Get table Scope
   * @return the scope
   */
  public Features.Scope getScope() {
    return scope;
  }

  /**
   * @return the customTableName
   */
  public String getCustomTableName() {
    return customTableName;
  }
  
  /**
   * @return the Program Type
   */
  public String getPgmType() {
    return pgmType;
  }

  public void parseTableDef(String tableDefContent) {
    //table content represented as Json structure
    JSONObject jsonObject = new JSONObject(tableDefContent);

    // The definition must contain a "tableProperties" object, because the lines below read from it
    // without a null check.
    tableProperties = jsonObject.optJSONObject("tableProperties");
    tableName = tableProperties.optString("name");
    Features.Scope s = Features.Scope.find(tableProperties.optString("scope"));
    if (s != null) {
      scope = s;
    }
    customTableName = tableProperties.optString("customTableName");
    pgmType = tableProperties.optString("pgmType");

    if (customTableName == null || customTableName.length() == 0) {
      customTableName = camelCase(tableName, true);
    }
    // get, unlike the opt methods, throws a JSONException when "properties" is absent.
    Object tmp = jsonObject.get("properties");

    if (tmp instanceof JSONArray) {
      fields = (JSONArray) tmp;
    } else {
      // Works on the raw text rather than on tmp.
      fields = PropertiesToJsonArray(tableDefContent);
    }

    // The same "tableProperties" object as tableProperties, exposed again through getTable.
    table = jsonObject.optJSONObject("tableProperties");
    idField = jsonObject.optJSONObject("idField");
  }

  /**
   * Builds a JSONArray from a "properties":{...} object of the table definition,
   * used when "properties" is not already an array.
   * @param tableDefContent
   * @return fields
   */
  private JSONArray PropertiesToJsonArray(String tableDefContent) {
    JSONArray properties = new JSONArray();
    // Matches the first "properties": key followed by an opening brace; when there is none, an
    // empty array is returned.
    final String PROPERTIES_REGEX = "(\\s)*(\"properties\":)(\\s)*(\\{)";
    final Pattern ptPropertiesRegex = Pattern.compile(PROPERTIES_REGEX);
    Matcher m = ptPropertiesRegex.matcher(tableDefContent);
    final int FSM_READING = 0;
    final int FSM_EXPECTED_FIELD = 1;
    // A seek value of 0 means the scan is not inside a nested object or a quoted string; the
    // constant happens to share 0 with FSM_READING.
    final int FSM_IN_SEEK_MODE = 0;
    int state = FSM_EXPECTED_FIELD;
    // nesting depth of open braces and quotes
    int seek = FSM_IN_SEEK_MODE;
    // nesting depth of open square brackets outside braces and strings
    int brackets = 0;
    int sindex = 0;
    int idx_index = 0;
    char cur_seek_close = ' ';
    if (m.find()) {
      // The scan origin only needs to come before the brace, since the state machine then waits
      // for the next '{', which is the opening brace of the properties object.
      sindex = m.start() + 1;
    } else {
      return properties;
    }
    char curChar;
    for (int idx = sindex; idx < tableDefContent.length(); idx++) {
      curChar = tableDefContent.charAt(idx);

      if (state == FSM_EXPECTED_FIELD) {
        if (curChar == '{') {
          state = FSM_READING;
          idx_index = idx + 1;
        }
      } else if (state == FSM_READING) {
        if (curChar == '{') {
          seek++;
          cur_seek_close = '}';
        } else if (seek == FSM_IN_SEEK_MODE) {
          // Only at depth 0 does a quote open a string, so commas, braces and brackets inside
          // names and string values are skipped until the closing quote.
          if (curChar == '\"') {
            seek++;
            cur_seek_close = '\"';
          } else if (curChar == '[') {
            brackets++;
          } else if (curChar == ']') {
            brackets--;
          } else if ((curChar == ',' || curChar == '}') && brackets == 0) {
            String t = tableDefContent.substring(idx_index, idx);
            /* Wrapping it on to a JSONObject */
            JSONObject o = new JSONObject("{" + t.trim() + "}");
            properties.put(o);
            idx_index = idx + 1; // after comma
            // Nested braces were counted by seek, so a '}' reaching this point is the one that
            // closes the properties object.
            if (curChar == '}')// meaning we are at end of "properties" object
              break;
          }

        } else if (curChar == cur_seek_close) {
          // The closing character is the one that matches the last opener seen, either '}' or a
          // quote.
          seek--;
        }
      }
    }
    return properties;
  }

  /**
   * Checks ASCII letters and digits only, so accented or other non-ASCII letters count as
   * separators.
   */
  private static boolean isLetterOrDigit(char ch) {
    return ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9'));
  }

  /**
   * Lower-cases s, drops every character that is not an ASCII letter or digit, and upper-cases the
   * character after each dropped one, and also the first character when upperFirst is set.
   * Example: "CUSTOMER_ACCOUNT" becomes "customer_account" and then "CustomerAccount". Only pos
   * characters of the buffer are used, since dropped characters leave it partly empty.
   */
  private String camelCase(String s, boolean upperFirst) {
    char[] chars = new char[s.length()];
    s = s.toLowerCase();
    boolean upNext = upperFirst;
    int pos = 0;
    for (char ch : s.toCharArray()) {
      if (!isLetterOrDigit(ch)) {
        upNext = true;
        continue;
      }
      if (upNext) {
        ch = Character.toUpperCase(ch);
        upNext = false;
      }
      chars[pos++] = ch;
    }
    return new String(chars, 0, pos);
  }
}
