/*
 * A map of jTable objects by key that releases tables as they leave. remove closes the removed
 * table, while clear only closes each table's statements before emptying the map.
 */
package com.fendenor.tafj.common;

import com.fendenor.tafj.dataaccess.jTable;

import java.util.HashMap;

public class TableCache extends HashMap<String, jTable>{

    private static final long serialVersionUID = 6965177027037385557L;

    public jTable remove(String key) {
        jTable table = super.remove(key);
        if (table != null) {
            table.close();
        }
        
        return table;
    }

    @Override
    public void clear() {
        for (jTable table : super.values()) {
            table.closeStatments();
        }
        
        super.clear();
    }
}
