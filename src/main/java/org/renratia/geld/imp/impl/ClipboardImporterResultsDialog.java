/*
 * Shows transactions in a modal table so the user can delete or edit rows before importing them,
 * or cancel the import. The dialog works directly on the list it is given, so deletions are
 * visible to whoever holds that list, and TransactionsTableModel.transactionsChanged refreshes the
 * table after each change. Buttons and double-clicks reach the @Action methods through the Swing
 * Application Framework's action map, whose keys must match those method names. isCancelled
 * reports the outcome once the dialog has been disposed, and it stays true unless
 * importTransactions was chosen.
 */
package org.renratia.geld.imp.impl;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.renratia.geld.GeldApp;
import org.renratia.geld.GeldDialog;
import org.renratia.geld.TransactionDialog;
import org.renratia.geld.TransactionTableCellRenderer;
import org.renratia.geld.TransactionsTableModel;
import org.renratia.geld.domain.Currency;
import org.renratia.geld.domain.Transaction;

public class ClipboardImporterResultsDialog extends GeldDialog {
    /** Creates new form ClipboardImporterResultsDialog */
    public ClipboardImporterResultsDialog(Frame parent, boolean modal, List<Transaction> transactions, Currency currency) {
        super(parent, modal);
        // Kept so the edit dialog can be opened over the same frame.
        this.parent = parent;
        this.transactions = transactions;
        // The model must exist before initComponents, which installs it on the table through
        // getTransactionsTableModel.
        tableModel = new TransactionsTableModel(transactions);
        initComponents();
        // The custom renderer wraps the table's default Object renderer. Removing the Date and
        // Number renderers makes JTable fall back along the class hierarchy to the Object entry,
        // so every cell goes through the custom renderer.
        jTable1.setDefaultRenderer(Object.class, new TransactionTableCellRenderer(jTable1.getDefaultRenderer(Object.class), transactions, currency, jTable1));
        jTable1.setDefaultRenderer(Date.class, null);
        jTable1.setDefaultRenderer(Number.class, null);
        final TableColumnModel columnModel = jTable1.getColumnModel();
        // Columns are removed from the view only, highest index first so that earlier indices do
        // not shift. After view columns 6, 3 and 0 are removed, model columns 1, 2, 4 and 5 become
        // view columns 0 to 3, which get the widths below.
        columnModel.removeColumn(columnModel.getColumn(6));
        columnModel.removeColumn(columnModel.getColumn(3));
        columnModel.removeColumn(columnModel.getColumn(0));
        columnModel.getColumn(0).setPreferredWidth(100);
        columnModel.getColumn(1).setPreferredWidth(100);
        columnModel.getColumn(2).setPreferredWidth(400);
        columnModel.getColumn(3).setPreferredWidth(400);
        setLocationRelativeTo(parent);
    }
    
    public TableModel getTransactionsTableModel() {
        return tableModel;
    }
    
    public List<Transaction> getTransactions() {
        return transactions;
    }

    public boolean isCancelled() {
        return cancelled;
    }
    
    // Actions

    @Action
    public void deleteTransaction() {
        // Rows are removed from the shared list itself, so deleted rows drop out of the list
        // ClipboardImporter returns.
        if (jTable1.getSelectedRowCount() > 0) {
            final int[] selectedRows = jTable1.getSelectedRows();
            if (JOptionPane.showConfirmDialog(this, "Wilt u deze " + selectedRows.length + " mutaties wissen?", "Bevestig Wissen", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Indices go from last to first because each removal shifts later elements down.
                // With rows 1 and 3 selected, removing 1 first would move the old row 3 to index
                // 2. View rows equal list positions because the table has no row sorter.
                for (int i = selectedRows.length - 1; i >= 0; i--) {
                    transactions.remove(selectedRows[i]);
                }
                tableModel.transactionsChanged();
            }
        }
    }

    @Action
    public void editTransaction() {
        // Only a single selected row can be edited. The list's own Transaction is passed to
        // TransactionDialog, and the table is refreshed only if that dialog was not cancelled.
        if (jTable1.getSelectedRowCount() == 1) {
            Transaction transaction = transactions.get(jTable1.getSelectedRow());
            TransactionDialog dialog = new TransactionDialog(parent, true, transaction, false, false, null, null, false, false);
            dialog.setVisible(true);
            if (! dialog.isCancelled()) {
                tableModel.transactionsChanged();
            }
        }
    }
    
    @Action
    public void cancel() {
        // Both closing actions only set the flag and dispose; the owner reads isCancelled after
        // setVisible returns.
        cancelled = true;
        dispose();
    }
    
    @Action
    public void importTransactions() {
        cancelled = false;
        dispose();
    }
    
    // Private methods

    private void initComponents() {

        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The title and label text are read from this class's resource map under keys built from
        // the component names set here.
        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(ClipboardImporterResultsDialog.class);
        setTitle(resourceMap.getString("Form.title")); // NOI18N
        setName("Form"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTable1.setModel(getTransactionsTableModel());
        jTable1.setName("jTable1"); // NOI18N
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jTable1.setShowHorizontalLines(false);
        jTable1.setShowVerticalLines(false);
        jTable1.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);

        // Each button's action is looked up by the name of its @Action method, so the strings
        // below must match those method names.
        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(ClipboardImporterResultsDialog.class, this);
        jButton1.setAction(actionMap.get("deleteTransaction")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N

        jButton2.setAction(actionMap.get("editTransaction")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N

        jButton3.setAction(actionMap.get("cancel")); // NOI18N
        jButton3.setName("jButton3"); // NOI18N

        jButton4.setAction(actionMap.get("importTransactions")); // NOI18N
        jButton4.setName("jButton4"); // NOI18N

        // The label sits on top, the table has the delete and edit buttons stacked at its right,
        // and the import and cancel buttons sit at the bottom right. The table takes any extra
        // space as the window grows.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 713, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jButton1)
                            .addComponent(jButton2)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButton4)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton3)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton2))
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton3)
                    .addComponent(jButton4))
                .addContainerGap())
        );

        pack();
    }

    private void jTable1MouseClicked(MouseEvent evt) {
        // A double click opens the same editor as the edit button, still limited to a single
        // selected row.
        if (evt.getClickCount() == 2) {
            editTransaction();
        }
    }

    /**
     * Starts true, so closing the window by its frame, which just disposes it, counts as
     * cancelling; only importTransactions sets it to false.
     */
    private boolean cancelled = true;
    private final Frame parent;
    /**
     * This is the caller's list itself, changed in place by deletions.
     */
    private final List<Transaction> transactions;
    private TransactionsTableModel tableModel;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
}
