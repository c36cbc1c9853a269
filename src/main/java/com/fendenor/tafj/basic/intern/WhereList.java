package com.fendenor.tafj.basic.intern;

import com.fendenor.tafj.basic.BasicAST;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * List all labels
 */

public class WhereList implements Serializable {

    private static final long serialVersionUID = 7155173661184338448L;

    /* Label's list */
    Hashtable<String, WhereData> whereTable = new Hashtable<String, WhereData>();

    /**
     * Fill the tag list, keyed by "line-column"
     * 
     * @param nameFile
     * @param message
     * @param number1
     * @param number2
     */
    public void putWhere(String nameFile, String message, int number1, int number2) {
        WhereData whereData = new WhereData(nameFile, number1, number2, message);
        // Example: line 12, column 5 gives the key "12-5". A second call with the same position
        // replaces the earlier entry.
        String key = number1 + "-" + number2;
        whereTable.put(key, whereData);

    }

    public void putWhere(BasicAST v) {
        WhereData whereData = new WhereData(v.getFile(), v.getLine(), v.getColumn(), v.getText());
        String key = v.getLine() + "-" + v.getColumn();
        whereTable.put(key, whereData);
    }

    /**
     * Return label table
     * 
     * @return whereTable
     */
    public Hashtable<String, WhereData> getTable() {
        return whereTable;
    }
}
