package com.fendenor.tafj.basic.ui;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only model of the analyser frame's insert table: the status icon, the insert name and its
 * position in the source.
 */
class InsertTableModelNew extends DefaultTableModel
{
    public InsertTableModelNew(int rows)
    {
        // The blank first header is the status icon column, and rows start empty.
        super(new Object[] {"", "Insert", "Position"}, rows);
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
