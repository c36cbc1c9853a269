package com.fendenor.tafj.basic.ui;

import javax.swing.table.DefaultTableModel;

/**
 * Read-only model of the analyser frame's problem table: the severity icon, the description, the
 * file and the position in the source.
 */
class ProblemTableModelNew extends DefaultTableModel
{
    public ProblemTableModelNew(int rows)
    {
        // The first heading is blank because column 0 holds only the severity icon.
        super(new Object[] {"", "Description", "File", "Position"}, rows);
    }

    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
}
