/*
 * Shows a table of transactions for either one account or one post, sorted by date ascending and
 * narrowed by a text filter that is reapplied on each change of the text field. A double click or
 * the edit button opens a TransactionDialog that walks the rows in their sorted and filtered
 * order; the delete button removes the selected transactions from their accounts and saves them.
 * After either action, and for a post each time the panel becomes visible, transactionsChanged
 * refreshes the model and, for a post, replaces the cell renderer.
 */
package org.renratia.geld;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.AllAccountsPost;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.Transaction;
import org.renratia.geld.util.PostUtil;

/**
 * The transactions of an account or a post, sorted by date, coloured by the sign of their amounts
 * and filtered by the text typed above them.
 */
public class TransactionsPanel extends JPanel {
    public TransactionsPanel(GeldApp app, Account account) {
        this.app = app;
        this.post = null;
        // An account panel uses the account's own list directly, so model indexes point straight
        // into it.
        this.transactions = account.getTransactions();
        tableModel = new TransactionsTableModel(account);
        initComponents();
        // The renderer is built once around the table's stock Object renderer; clearRenderers then
        // sends date and number cells through it as well.
        jTable1.setDefaultRenderer(Object.class, new TransactionTableCellRenderer(jTable1.getDefaultRenderer(Object.class), app.getAccounts(), account, jTable1));
        clearRenderers();
    }

    /**
     * The post's transactions are read anew on each use, since normalising the post may replace
     * its list, and they are shown anew each time the tab is shown, since edits and deletes in
     * other tabs change them unseen.
     */
    public TransactionsPanel(GeldApp app, final Post post) {
        this.app = app;
        this.post = post;
        // A live view: every get and size goes through post.getTransactions(), so a replaced list
        // is picked up without rebuilding the panel.
        this.transactions = new AbstractList<Transaction>() {
            @Override
            public Transaction get(int index) {
                return post.getTransactions().get(index);
            }

            @Override
            public int size() {
                return post.getTransactions().size();
            }
        };
        tableModel = new TransactionsTableModel(transactions);
        initComponents();
        // Kept so that each new post renderer in transactionsChanged wraps the stock renderer, not
        // the renderer it replaces.
        baseRenderer = jTable1.getDefaultRenderer(Object.class);
        transactionsChanged();
        clearRenderers();
        addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent evt) {
                // The flag says the showing state changed and isShowing says it turned on, so
                // hiding the tab does no work.
                if (((evt.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) && isShowing()) {
                    transactionsChanged();
                }
            }
        });
    }

    public JTable getTable() {
        return jTable1;
    }

    public TransactionsTableModel getTransactionsTableModel() {
        return tableModel;
    }

    // Actions

    /**
     * Opens the selected transaction, from where the user can walk through the table in its
     * sorted order.
     */
    @Action
    public void editTransaction() {
        // Acts only on exactly one selected row; with none or several nothing happens.
        if (jTable1.getSelectedRowCount() == 1) {
            final int selectedRow = jTable1.getSelectedRow();
            // The selected row is a view index, after sorting and filtering, so it is converted
            // before indexing the list.
            final Transaction transaction = transactions.get(jTable1.convertRowIndexToModel(selectedRow));
            // The iterator gets the view index and the sorter rather than the model index, so
            // Previous and Next follow the order the user sees.
            final SortedTransactionsIterator iterator = new SortedTransactionsIterator(transactions, selectedRow, jTable1.getRowSorter());
            // Navigable, editable, saving the account and updating posts; being modal, it returns
            // only when closed, so the refresh below runs whether or not anything was accepted.
            final TransactionDialog dialog = new TransactionDialog(app.getMainFrame(), true, transaction, true, false, iterator, app, true, true);
            dialog.setVisible(true);
            transactionsChanged();
        }
    }

    /**
     * Deletes the selected transactions from their accounts and from the posts.
     */
    @Action
    public void deleteTransactions() {
        if (jTable1.getSelectedRowCount() > 0) {
            // Every row is resolved to its transaction before anything is removed, since a removal
            // would shift the model indexes.
            final int[] selectedRows = jTable1.getSelectedRows();
            if (JOptionPane.showConfirmDialog(this, "Weet u zeker dat u deze " + selectedRows.length + " mutatie(s) wilt wissen?\nDit kan niet meer ongedaan gemaakt worden!", "Bevestig Wissen", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // Groups by account in first-seen order so each account is saved and refreshed
                // once; example: selected rows from accounts X, Y, X give X with two transactions
                // and Y with one, two saves in all.
                final Map<Account, List<Transaction>> transactionsByAccount = new LinkedHashMap<Account, List<Transaction>>();
                for (int selectedRow: selectedRows) {
                    final Transaction transaction = transactions.get(jTable1.convertRowIndexToModel(selectedRow));
                    if (! transactionsByAccount.containsKey(transaction.getAccount())) {
                        transactionsByAccount.put(transaction.getAccount(), new ArrayList<Transaction>());
                    }
                    transactionsByAccount.get(transaction.getAccount()).add(transaction);
                }
                for (Map.Entry<Account, List<Transaction>> entry: transactionsByAccount.entrySet()) {
                    final Account account = entry.getKey();
                    // Each account is cut, saved and told of the change, and then the posts drop
                    // the same transactions.
                    account.getTransactions().removeAll(entry.getValue());
                    app.getAccountManager().saveAccount(account);
                    account.transactionsChanged();
                    app.getPostManager().transactionsDeleted(app.getPosts(), entry.getValue());
                }
                // The table is refreshed once, after all accounts are done.
                transactionsChanged();
            }
        }
    }

    // Private methods

    /**
     * An all-accounts post is not among the application's posts, so it collects its transactions
     * again itself. The renderer of a post holds the post's list as it was when the renderer was
     * made, so it is made anew.
     */
    private void transactionsChanged() {
        if (post instanceof AllAccountsPost) {
            // Recollects the post from all accounts, which refills its transactions.
            PostUtil.collectStatistics(app.getAccounts(), Collections.singletonList(post));
        }
        // Runs before the renderer swap, so the new renderer is built on the new list.
        tableModel.transactionsChanged();
        if (post != null) {
            // The old renderer leaves the row sorter's listeners before it is dropped; on the
            // first call it is still null.
            jTable1.getRowSorter().removeRowSorterListener(postRenderer);
            postRenderer = new TransactionTableCellRenderer(baseRenderer, app.getAccounts(), post, jTable1);
            jTable1.setDefaultRenderer(Object.class, postRenderer);
        }
    }

    /**
     * Makes the Date and Number columns fall back on the Object renderer, so that every column is
     * coloured the same way.
     */
    private void clearRenderers() {
        jTable1.setDefaultRenderer(Date.class, null);
        jTable1.setDefaultRenderer(Number.class, null);
    }

    private void filterChanged() {
        final String pattern = jTextField1.getText().trim();
        // Spaces around the text are ignored, and an empty text removes the filter so all rows
        // show.
        rowSorter.setRowFilter(pattern.isEmpty() ? null : new TransactionsRowFilter(pattern));
    }

    private void initComponents() {
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jButton1 = new JButton();
        jButton2 = new JButton();

        setName("Form"); // NOI18N

        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(TransactionsPanel.class);
        jLabel1.setLabelFor(jTextField1);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jTextField1.setName("jTextField1"); // NOI18N
        // Every insert, removal or attribute change refilters at once.
        jTextField1.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent evt) {
                filterChanged();
            }
            public void removeUpdate(DocumentEvent evt) {
                filterChanged();
            }
            public void changedUpdate(DocumentEvent evt) {
                filterChanged();
            }
        });

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTable1.setModel(tableModel);
        jTable1.setName("jTable1"); // NOI18N
        rowSorter = new TableRowSorter<TransactionsTableModel>(tableModel);
        // Date ascending is only the starting order; header clicks can change it, and the edit
        // iterator follows the sorter either way.
        rowSorter.setSortKeys(Collections.singletonList(new RowSorter.SortKey(TransactionsTableModel.COLUMN_DATE, SortOrder.ASCENDING)));
        jTable1.setRowSorter(rowSorter);
        jTable1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                // Only a double click opens the editor, and editTransaction still needs exactly
                // one selected row.
                if (evt.getClickCount() == 2) {
                    editTransaction();
                }
            }
        });
        jScrollPane1.setViewportView(jTable1);

        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(TransactionsPanel.class, this);
        jButton1.setAction(actionMap.get("editTransaction")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N

        jButton2.setAction(actionMap.get("deleteTransactions")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The table and the filter field stretch with the panel, while the two buttons stay at the
        // right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jTextField1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButton1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton2)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(jTextField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2))
                .addContainerGap())
        );
    }

    private final GeldApp app;
    /**
     * Null for an account panel; it decides whether transactionsChanged recollects and swaps
     * renderers.
     */
    private final Post post;
    private final List<Transaction> transactions;
    private final TransactionsTableModel tableModel;
    private TableRowSorter<TransactionsTableModel> rowSorter;
    /**
     * Set only by the post constructor; the account constructor leaves it null.
     */
    private TableCellRenderer baseRenderer;
    private TransactionTableCellRenderer postRenderer;
    private JButton jButton1;
    private JButton jButton2;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTable jTable1;
    private JTextField jTextField1;
}
