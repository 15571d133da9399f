package com.sun.swing.treetable;

import javax.swing.tree.TreeModel;

/**
 *    A TreeTableModel is the model used by a JTreeTable.
 */
public interface TreeTableModel extends TreeModel {
    /**
     *    Returns the number of columns to display for this model.
     */
    int getColumnCount();

    /**
     *    Returns the column name.
     */
    String getColumnName(int column);

    /**
     *    Returns the class for column.
     */
    Class getColumnClass(int column);

    /**
     *    Return the value to display for node <code>node</code>,
     *    in the column <code>column</code>.
     */
    Object getValueAt(Object node, int column);

    /**
     *    Returns true if the value for node <code>node</code>,
     *    in column <code>column</code> is editable.
     */
    boolean isCellEditable(Object node, int column);

    /**
     *    Sets the value to be <code>aValue</code> for node <code>node</code>,
     *    in column <code>column</code>.
     */
    void setValueAt(Object aValue, Object node, int column);
}
