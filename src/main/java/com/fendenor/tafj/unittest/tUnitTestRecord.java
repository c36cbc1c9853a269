/*
 * Represents a table record held in unit-test data, identified by table and id, with a lock flag
 * and a creation time from System.nanoTime. equals and compareTo both use table and id, and
 * compareTo breaks ties on the timestamp so that the newest record sorts first. matches treats "*"
 * in the other record's table or id as a wildcard. toSourceCode turns the record into a
 * UTF.setRecord statement.
 */
package com.fendenor.tafj.unittest;

import com.fendenor.tafj.common.constants.ConstantsBasic;
import com.fendenor.tafj.common.jVar;

public class tUnitTestRecord implements Comparable<tUnitTestRecord>, Cloneable {
    final String table;
    final String id;
    jVar value;
    boolean locked = false;
    /**
     * Set once from System.nanoTime and used only to order records with the same table and id.
     */
    private final long timestamp;

    public tUnitTestRecord(String table, String id, jVar value) {
        super();
        this.table = table;
        this.id = id;
        this.value = value;
        this.timestamp = System.nanoTime();
    }

    private tUnitTestRecord(String table, String id, jVar value, boolean lock, long timestamp) {
        super();
        this.table = table;
        this.id = id;
        this.value = value;
        this.locked = lock;
        this.timestamp = timestamp;
    }

    @Override
    public tUnitTestRecord clone() {
        // The copy keeps the original timestamp and lock state and refers to the same value jVar.
        return new tUnitTestRecord(table, id, value, locked, timestamp);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean matches(tUnitTestRecord other) {
        // A "*" table in the argument matches any table; a "*" id matches any id. For example, "*"
        // / "X" matches every record with id "X".
        if ("*".equals(other.table)) {
            if ("*".equals(other.id)) return true;
            else return this.id.equals(other.id);
        }
        else
            if (this.table.equals(other.table)) {
                if ("*".equals(other.id)) return true;
                else return this.id.equals(other.id);
            }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof tUnitTestRecord)) return false;
        tUnitTestRecord other = (tUnitTestRecord)o;
        return table.equals(other.table) && id.equals(other.id);
    }

    @Override
    public int compareTo(tUnitTestRecord other) {
        int ret = table.compareTo(other.table);
        if (0 == ret) ret = id.compareTo(other.id);
        if (0 == ret) {
            // Records with the same table and id never compare as 0: an equal timestamp falls into
            // the else branch and gives 1 before the sign flip.
            if (timestamp < other.timestamp) ret = -1;
            else ret = 1;
        }
        return -ret; //reversed sort order: newest record first for equal table and id
    }

    @Override
    public String toString() {
        return table + "/" + id;
    }

    public void toSourceCode(StringBuilder code) {
        String record = value.toString();
        record = record.replace(ConstantsBasic.sFM, "\" : @FM : \"");
        record = record.replace(ConstantsBasic.sVM, "\" : @VM : \"");
        record = record.replace(ConstantsBasic.sSM, "\" : @SM : \"");
        // For adjacent marks, the text " : @FM : "" : @VM : " first loses its empty quote pair,
        // and the next line collapses the double colon, giving " : @FM : @VM : ".
        record = record.replace("\"\"", "");
        record = record.replace(":  :", ":");
        if (record.startsWith("\"\" : ")) record = record.substring(5);
        if (record.endsWith(" : \"\"")) record = record.substring(0, record.length() - 5);
        // Appends a single statement without a terminator or newline; the caller adds the
        // separation.
        code.append("    UTF.setRecord(\"").append(table).append("\", \"").append(id).append("\", \"").append(record).append("\")");
    }
}
