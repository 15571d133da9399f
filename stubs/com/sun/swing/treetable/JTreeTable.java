/*
 * Stand-in for Sun's old JTreeTable example, which no registry serves under this package. It
 * hands on to de.javagl.treetable.JTreeTable, which is the same component under its own
 * TreeTableModel; the column of class TreeTableModel is the tree column.
 */
package com.sun.swing.treetable;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

public class JTreeTable extends de.javagl.treetable.JTreeTable {
    public JTreeTable(final TreeTableModel model) {
        super(new de.javagl.treetable.TreeTableModel() {
            @Override
            public int getColumnCount() {
                return model.getColumnCount();
            }

            @Override
            public String getColumnName(int column) {
                return model.getColumnName(column);
            }

            @Override
            public Class<?> getColumnClass(int column) {
                final Class<?> columnClass = model.getColumnClass(column);
                // Only the tree column's class is changed, because the two TreeTableModel types
                // are distinct classes; every other column class passes through unchanged, as it
                // does in Sun's example.
                return (columnClass == TreeTableModel.class) ? de.javagl.treetable.TreeTableModel.class : columnClass;
            }

            @Override
            public Object getValueAt(Object node, int column) {
                return model.getValueAt(node, column);
            }

            @Override
            public boolean isCellEditable(Object node, int column) {
                return model.isCellEditable(node, column);
            }

            @Override
            public void setValueAt(Object value, Object node, int column) {
                model.setValueAt(value, node, column);
            }

            @Override
            public Object getRoot() {
                return model.getRoot();
            }

            @Override
            public Object getChild(Object parent, int index) {
                return model.getChild(parent, index);
            }

            @Override
            public int getChildCount(Object parent) {
                return model.getChildCount(parent);
            }

            @Override
            public boolean isLeaf(Object node) {
                return model.isLeaf(node);
            }

            @Override
            public void valueForPathChanged(TreePath path, Object newValue) {
                model.valueForPathChanged(path, newValue);
            }

            @Override
            public int getIndexOfChild(Object parent, Object child) {
                return model.getIndexOfChild(parent, child);
            }

            @Override
            public void addTreeModelListener(TreeModelListener listener) {
                model.addTreeModelListener(listener);
            }

            @Override
            public void removeTreeModelListener(TreeModelListener listener) {
                model.removeTreeModelListener(listener);
            }
        });
    }
}
