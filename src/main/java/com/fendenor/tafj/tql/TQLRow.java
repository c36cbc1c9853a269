package com.fendenor.tafj.tql;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This row class will hold all the columns returned by the TQL query
 * Every row returned from TQL is set as another instance of this row class.
 */
public class TQLRow implements Cloneable {

    private ArrayList<String> columns = new ArrayList<String>();

    /**
     * TQL row holder
     */
    public TQLRow() {
    }

    /**
     * @param row - column of the row
     */
    public TQLRow(String row) {
        // The single value becomes the first and only column.
        addColumn(row);
    }

    /**
     *
     * @return a list of returned columns as stings
     */
    public ArrayList<String> getColumns() {
        // The live list is returned; changes made through it alter this row.
        return columns;
    }

    /**
     *
     * @param column - add column to the column array list
     */
    public void addColumn(String column) {
        columns.add(column);
    }

    /**
     * Clone the columns
     * @return a cloned TQL row
     */
    public Object clone() {
        TQLRow row = new TQLRow();
        Iterator<String> i = columns.iterator();
        while (i.hasNext()) {
            String value = i.next();
            // Each value is copied into a new String, so the clone holds no shared column list
            // with this row.
            row.addColumn(new String(value));
        }
        return row;
    }
}
