/*
 * Shows the defined accounts in a read-only table bound to an observable wrapper around the given
 * list, with buttons and a right-click popup menu that act on the selected row. The buttons and
 * menu items get their actions from the application's action map by method name, so each string
 * key must match an @Action method here exactly. Adding, modifying or deleting an account changes
 * the observable list, which makes the table binding refresh its rows. Afterwards the code
 * recomputes statistics over all posts with PostUtil.collectStatistics. Adding and modifying also
 * hand the list again to every IntraAccountTransactionsPost.
 */
package org.renratia.geld;

import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import org.jdesktop.application.Action;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.observablecollections.ObservableCollections;
import org.jdesktop.swingbinding.JTableBinding;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.IntraAccountTransactionsPost;
import org.renratia.geld.domain.Post;
import org.renratia.geld.logic.AccountManager;
import org.renratia.geld.util.PostUtil;

/**
 * Lists the accounts that have been defined.
 */

public class AccountsPanel extends JPanel {
    /**
     * The list must be wrapped before initComponents runs, because the table binding reads it
     * through the ${accounts} property when it binds there. The binding, editable flag and header
     * overrides can only be touched after initComponents has created them.
     */
    public AccountsPanel(GeldApp app, List<Account> accounts) {
        this.app = app;
        // The observable wrapper is what lets the READ binding notice add, set and remove calls
        // and update the table rows.
        this.accounts = ObservableCollections.observableList(accounts);
        initComponents();
        ((JTableBinding) bindingGroup.getBinding("accounts")).setEditable(false);
        // These header values replace the column names that the column bindings set, so they must
        // be applied after the binding has built the columns.
        final TableColumnModel columnModel = jTable1.getColumnModel();
        columnModel.getColumn(0).setHeaderValue("Bank");
        columnModel.getColumn(1).setHeaderValue("Soort rekening");
        columnModel.getColumn(2).setHeaderValue("Rekeningnummer");
        // Passing null for Date and Number removes those class entries. JTable's renderer lookup
        // then climbs to Object, so every column is drawn by AccountTableCellRenderer.
        jTable1.setDefaultRenderer(Object.class, new AccountTableCellRenderer(new DefaultTableCellRenderer()));
        jTable1.setDefaultRenderer(Date.class, null);
        jTable1.setDefaultRenderer(Number.class, null);
    }
    
    /**
     * Returns the observable wrapper, which is the same object the ${accounts} expression reads,
     * so changes made through it show in the table.
     */
    public List<Account> getAccounts() {
        return accounts;
    }
    
    /**
     * Builds the popup menu, label, buttons, table and layout, binds the table to the accounts
     * property, and finally binds the whole group.
     */
    @SuppressWarnings("unchecked") // Generated code
    private void initComponents() {
        bindingGroup = new BindingGroup();

        jPopupMenu1 = new JPopupMenu();
        showGraphItem = new JMenuItem();
        calculateStartBalanceItem = new JMenuItem();
        openAccountItem = new JMenuItem();
        modifyAccountItem = new JMenuItem();
        deleteAccountItem = new JMenuItem();
        jSeparator1 = new JSeparator();
        importTransactionsItem = new JMenuItem();
        newAccountItem = new JMenuItem();
        jLabel1 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();
        jButton4 = new JButton();

        jPopupMenu1.setName("jPopupMenu1"); // NOI18N

        // The action map is built from the @Action methods of this class and bound to this
        // instance, with each key being a method name. That is why the key below is spelled
        // "calulateStartBalance", matching the method.
        ActionMap actionMap = org.jdesktop.application.Application.getInstance(org.renratia.geld.GeldApp.class).getContext().getActionMap(AccountsPanel.class, this);
        showGraphItem.setAction(actionMap.get("showGraph")); // NOI18N
        showGraphItem.setName("showGraphItem"); // NOI18N
        jPopupMenu1.add(showGraphItem);

        calculateStartBalanceItem.setAction(actionMap.get("calulateStartBalance")); // NOI18N
        calculateStartBalanceItem.setName("calculateStartBalanceItem"); // NOI18N
        jPopupMenu1.add(calculateStartBalanceItem);

        openAccountItem.setAction(actionMap.get("openAccount")); // NOI18N
        openAccountItem.setName("openAccountItem"); // NOI18N
        jPopupMenu1.add(openAccountItem);

        modifyAccountItem.setAction(actionMap.get("modifyAccount")); // NOI18N
        modifyAccountItem.setName("modifyAccountItem"); // NOI18N
        jPopupMenu1.add(modifyAccountItem);

        deleteAccountItem.setAction(actionMap.get("deleteAccount")); // NOI18N
        deleteAccountItem.setName("deleteAccountItem"); // NOI18N
        jPopupMenu1.add(deleteAccountItem);

        jSeparator1.setName("jSeparator1"); // NOI18N
        jPopupMenu1.add(jSeparator1);

        importTransactionsItem.setAction(actionMap.get("importTransactions")); // NOI18N
        importTransactionsItem.setName("importTransactionsItem"); // NOI18N
        jPopupMenu1.add(importTransactionsItem);

        newAccountItem.setAction(actionMap.get("newAccount")); // NOI18N
        newAccountItem.setName("newAccountItem"); // NOI18N
        jPopupMenu1.add(newAccountItem);

        setName("Form"); // NOI18N

        jLabel1.setLabelFor(jTable1);
        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(org.renratia.geld.GeldApp.class).getContext().getResourceMap(AccountsPanel.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        // Each button shares its Action with the popup item for the same operation, so both
        // trigger the same method. The resource text then overrides the action's label on the
        // button.
        jButton1.setAction(actionMap.get("deleteAccount")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N

        jButton2.setAction(actionMap.get("modifyAccount")); // NOI18N
        jButton2.setText(resourceMap.getString("jButton2.text")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N

        jButton3.setAction(actionMap.get("newAccount")); // NOI18N
        jButton3.setText(resourceMap.getString("jButton3.text")); // NOI18N
        jButton3.setName("jButton3"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTable1.setModel(new DefaultTableModel(
            new Object[][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jTable1.setName("jTable1"); // NOI18N
        // The action methods use getSelectedRow directly as an index into accounts. This works
        // because no row sorter is installed here, so view rows and list positions match.
        jTable1.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

        org.jdesktop.beansbinding.ELProperty eLProperty = org.jdesktop.beansbinding.ELProperty.create("${accounts}");
        // The READ strategy makes the table follow the source property and list but never write
        // back. The setEditable(false) call in the constructor also blocks cell editing.
        org.jdesktop.swingbinding.JTableBinding jTableBinding = org.jdesktop.swingbinding.SwingBindings.createJTableBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ, this, eLProperty, jTable1, "accounts");
        org.jdesktop.swingbinding.JTableBinding.ColumnBinding columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${bankName}"));
        columnBinding.setColumnName("Bank Name");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${accountTypeName}"));
        columnBinding.setColumnName("Account Type Name");
        columnBinding.setColumnClass(String.class);
        columnBinding = jTableBinding.addColumnBinding(org.jdesktop.beansbinding.ELProperty.create("${number}"));
        columnBinding.setColumnName("Number");
        columnBinding.setColumnClass(String.class);
        bindingGroup.addBinding(jTableBinding);
        jTableBinding.bind();
        // Press and release are both checked for a popup trigger because platforms differ on which
        // event carries it.
        jTable1.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jTable1MouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                jTable1MousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                jTable1MouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(jTable1);

        jButton4.setAction(actionMap.get("openAccount")); // NOI18N
        jButton4.setName("jButton4"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 634, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jButton3)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButton2)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButton1)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jButton4)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 271, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2)
                    .addComponent(jButton3)
                    .addComponent(jButton4))
                .addContainerGap())
        );

        bindingGroup.bind();
    }//GEN-END:initComponents

    private void jTable1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTable1MouseClicked
        // A double click opens the modify dialog. The first click of the pair has already selected
        // the row that modifyAccount reads.
        if (evt.getClickCount() == 2) {
            modifyAccount();
        }
    }//GEN-LAST:event_jTable1MouseClicked

    private void jTable1MousePressed(MouseEvent evt) {//GEN-FIRST:event_jTable1MousePressed
        if (evt.isPopupTrigger()) {
            showAccountsPopupMenu(evt);
        }
    }//GEN-LAST:event_jTable1MousePressed

    private void jTable1MouseReleased(MouseEvent evt) {//GEN-FIRST:event_jTable1MouseReleased
        if (evt.isPopupTrigger()) {
            showAccountsPopupMenu(evt);
        }
    }//GEN-LAST:event_jTable1MouseReleased

    /**
     * The dialog edits a fresh Account, and isCancelled is read once setVisible returns. Only an
     * accepted account is appended, which adds a table row through the binding.
     */
    @Action
    public void newAccount() {
        final Account account = new Account();
        final AccountDialog dialog = new AccountDialog(app.getMainFrame(), true, app, account);
        dialog.setVisible(true);
        if (! dialog.isCancelled()) {
            accounts.add(account);
            // Every IntraAccountTransactionsPost is given the list again so it includes the new
            // account. Statistics are then recomputed over all accounts and posts.
            for (Post post: app.getPosts()) {
                if (post instanceof IntraAccountTransactionsPost) {
                    ((IntraAccountTransactionsPost) post).setAccounts(accounts);
                }
            }
            PostUtil.collectStatistics(accounts, app.getPosts());
        }
    }

    @Action
    public void modifyAccount() {
        // A selected row of -1 means nothing is selected, and the method then does nothing.
        final int selectedRow = jTable1.getSelectedRow();
        if (selectedRow != -1) {
            final Account account = accounts.get(selectedRow);
            final AccountDialog dialog = new AccountDialog(app.getMainFrame(), true, app, account);
            dialog.setVisible(true);
            if (! dialog.isCancelled()) {
                // Setting the same object at the same index makes the observable list report a
                // replacement, so the table repaints the row with the edited values.
                accounts.set(selectedRow, account);
                for (Post post: app.getPosts()) {
                    if (post instanceof IntraAccountTransactionsPost) {
                        ((IntraAccountTransactionsPost) post).setAccounts(accounts);
                    }
                }
                PostUtil.collectStatistics(accounts, app.getPosts());
            }
        }
    }

    @Action
    public void deleteAccount() {
        // Deletion needs both a selection and a YES answer; any other answer, including closing
        // the dialog, leaves everything untouched.
        final int selectedRow = jTable1.getSelectedRow();
        if (selectedRow != -1) {
            final Account account = accounts.get(selectedRow);
            if (JOptionPane.showConfirmDialog(this, "Weet u zeker dat u rekening " + account.getBankName() + " " + account.getNumber() + " wilt wissen, samen met alle bijbehorende mutaties?\nDit kan niet meer ongedaan gemaakt worden!", "Bevestig Wissen", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                final AccountManager accountManager = app.getAccountManager();
                // The account is deleted through the AccountManager before it leaves the list, so
                // an exception there leaves the table unchanged. Removing it shifts later rows up
                // by one.
                accountManager.deleteAccount(account);
                accounts.remove(selectedRow);
                PostUtil.collectStatistics(accounts, app.getPosts());
            }
        }
    }

    @Action
    public void openAccount() {
        // Opening is passed to the main view, which is cast to GeldView; this needs the
        // application's main view to be a GeldView.
        final int selectedRow = jTable1.getSelectedRow();
        if (selectedRow != -1) {
            final Account account = accounts.get(selectedRow);
            ((GeldView) app.getMainView()).openAccount(account);
        }
    }

    @Action
    public void showGraph() {
        final int selectedRow = jTable1.getSelectedRow();
        if (selectedRow != -1) {
            final Account account = accounts.get(selectedRow);
            ((GeldView) app.getMainView()).showGraph(account);
        }
    }
    
    /**
     * Selects the row under the pointer so that the menu actions, which all read the table
     * selection, act on that row. For example, right-clicking below the last row gives rowAtPoint
     * -1. The selection is then cleared and the row-specific items are disabled, leaving only
     * import and new account usable.
     */
    private void showAccountsPopupMenu(MouseEvent evt) {
        final int row = jTable1.rowAtPoint(evt.getPoint());
        if (row == -1) {
            jTable1.getSelectionModel().clearSelection();
        } else {
            jTable1.getSelectionModel().setSelectionInterval(row, row);
        }
        openAccountItem.setEnabled(row != -1);
        modifyAccountItem.setEnabled(row != -1);
        deleteAccountItem.setEnabled(row != -1);
        showGraphItem.setEnabled(row != -1);
        calculateStartBalanceItem.setEnabled(row != -1);
        jPopupMenu1.show(jTable1, evt.getX(), evt.getY());
    }

    @Action
    public void calulateStartBalance() {
        // The dialog works on the selected Account itself. If it isn't cancelled, the account is
        // saved through the AccountManager, but no statistics are recomputed and the list is not
        // touched.
        final int selectedRow = jTable1.getSelectedRow();
        if (selectedRow != -1) {
            final Account account = accounts.get(selectedRow);
            final CalculateStartBalanceDialog dialog = new CalculateStartBalanceDialog(app.getMainFrame(), account);
            dialog.setVisible(true);
            if (! dialog.isCancelled()) {
                // Save the account
                app.getAccountManager().saveAccount(account);
            }
        }
    }

    @Action
    public void importTransactions() {
        // Importing needs no selection, which is why its menu item is never disabled in
        // showAccountsPopupMenu.
        final ImportTransactionsDialog dialog = new ImportTransactionsDialog(app.getMainFrame(), true, app);
        dialog.setVisible(true);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenuItem calculateStartBalanceItem;
    private JMenuItem deleteAccountItem;
    private JMenuItem importTransactionsItem;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JLabel jLabel1;
    private JPopupMenu jPopupMenu1;
    private JScrollPane jScrollPane1;
    private JSeparator jSeparator1;
    private JTable jTable1;
    private JMenuItem modifyAccountItem;
    private JMenuItem newAccountItem;
    private JMenuItem openAccountItem;
    private JMenuItem showGraphItem;
    private BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
    private GeldApp app;
    /**
     * Holds the observable wrapper; its positions match table rows one to one.
     */
    private List<Account> accounts;
}
