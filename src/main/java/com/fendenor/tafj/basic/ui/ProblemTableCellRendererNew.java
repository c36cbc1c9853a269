/*
 * Draws icon cells in the analyser's insert and problem tables, and can also serve a JList. Each
 * call first lets a Swing default renderer style the cell for selection and focus. It then copies
 * only the icon from a JLabel cell value onto that renderer and blanks its text.
 */
package com.fendenor.tafj.basic.ui;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * This renderer looks for JLabel objects being arguments ie. text or icons to be displayed
 * The renderer then configures delegated labels to provide output
 */
class ProblemTableCellRendererNew implements ListCellRenderer, TableCellRenderer
{
    DefaultListCellRenderer listRenderer;
    DefaultTableCellRenderer tableRenderer;

    /**
     * One list delegate and one table delegate are created here and reused for every cell this
     * instance paints.
     */
    public ProblemTableCellRendererNew()
    {
        listRenderer = new DefaultListCellRenderer();
        tableRenderer = new DefaultTableCellRenderer();
    }

    /**
     * For a JLabel value, only its icon is taken and the text is cleared, so the label's toString
     * output set by the delegate is not shown. A null value or any non-JLabel value returns at
     * once and leaves the delegate as the default renderer set it.
     */
    private void configureRenderer(JLabel renderer, Object value)
    {
        if(value == null)
            return;
        if(!(value instanceof JLabel))
            return;
        if(value instanceof JLabel)
        {
            renderer.setIcon(((JLabel)value).getIcon());
            renderer.setText(null);
        }
        else
        {
            renderer.setIcon(null);
            renderer.setText((String)value);
        }
    }

    /**
     * DefaultListCellRenderer returns itself, so the cast always succeeds and the field keeps
     * pointing at the same delegate.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
        listRenderer = (DefaultListCellRenderer)listRenderer.getListCellRendererComponent(list, value, index, isSelected,
                cellHasFocus);
        configureRenderer(listRenderer, value);
        return listRenderer;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
            int column)
    {
        tableRenderer = (DefaultTableCellRenderer)tableRenderer.getTableCellRendererComponent(table, value, isSelected,
                hasFocus, row, column);
        // The icon is cleared first so a non-JLabel value does not show an icon left from a
        // previously painted cell.
        tableRenderer.setIcon(null);
        configureRenderer(tableRenderer, value);
        return tableRenderer;
    }
}
