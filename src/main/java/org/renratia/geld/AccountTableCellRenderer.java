/*
 * Wraps another table cell renderer: the delegate builds each cell, and when it returns a label,
 * the bank logo for the cell's text is added in model column 0 and removed in every other column.
 */
package org.renratia.geld;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import org.renratia.geld.util.BankUtils;

/**
 * A wrapper renderer which shows the bank's logo beside the bank name, in the first column.
 */
public class AccountTableCellRenderer implements TableCellRenderer {
    public AccountTableCellRenderer(TableCellRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        final Component component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (component instanceof JLabel) {
            ((JLabel) component).setIcon((table.convertColumnIndexToModel(column) == 0) ? BankUtils.getIcon((String) value, 16) : null);
        }
        return component;
    }

    private final TableCellRenderer renderer;
}
