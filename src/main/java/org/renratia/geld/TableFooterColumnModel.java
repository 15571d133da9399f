package org.renratia.geld;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model whose header values come from a TableFooterModel.
 */
public class TableFooterColumnModel extends DefaultTableColumnModel {
    public TableFooterColumnModel(TableFooterModel tableFooterModel) {
        this.tableFooterModel = tableFooterModel;
        for (int i = 0; i < getColumnCount(); i++) {
            final TableColumn column = getColumn(i);
            // Looked up by model index rather than view position, so moved columns keep their
            // values.
            column.setHeaderValue(tableFooterModel.getValueAt(column.getModelIndex()));
        }
    }

    /**
     * Columns are added after construction, so each one takes its header value as it is added.
     */
    @Override
    public void addColumn(TableColumn column) {
        column.setHeaderValue(tableFooterModel.getValueAt(column.getModelIndex()));
        super.addColumn(column);
    }

    private final TableFooterModel tableFooterModel;
}
