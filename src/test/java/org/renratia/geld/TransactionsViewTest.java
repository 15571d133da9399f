/*
 * Drives the running application's Swing view to check the transaction tabs of one account, of a
 * post and of all accounts: that they list and colour rows, filter them, edit them in a dialog and
 * delete them. startGeld starts the application once and stores an account with four transactions
 * and a post in static fields that every test shares. The tests also add their own posts and
 * accounts to the same application. open runs an opener and returns the table of the tab it
 * selects. assertShowsAsANewTab compares a tab that stayed open through a change with a tab opened
 * afresh by the same opener.
 */
package org.renratia.geld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Currency;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.Transaction;

/**
 * The transactions of an account, a post and all accounts, shown, filtered, edited and deleted.
 */
public class TransactionsViewTest {
    @BeforeClass
    public static void startGeld() throws Exception {
        app = GeldTestSupport.start();
        account = new Account();
        account.setBankName("Rabobank");
        account.setNumber("3333333");
        // The four transactions keep this order in the account's list, 0 Slager to 3 Kiosk, and
        // the tests below pick them by that index.
        PostsTest.addTransaction(account, "01-04-2026", "-12.50", "Slager");
        PostsTest.addTransaction(account, "02-04-2026", "40.00", "Teruggave");
        PostsTest.addTransaction(account, "03-04-2026", "-99.00", "Energie");
        PostsTest.addTransaction(account, "04-04-2026", "-5.00", "Kiosk");
        GeldTestSupport.addAccount(account);
        // Post Vlees has the single pattern slager, so of these four only Slager is its
        // transaction.
        post = GeldTestSupport.addPost("Vlees", "slager", null);
    }

    @Test
    public void eachKindOfTabListsItsTransactionsColouredBySign() throws Exception {
        final JTable table = open(new Runnable() {
            public void run() {
                GeldTestSupport.view().openAccount(account);
            }
        });
        // One row for each transaction added in startGeld.
        assertEquals(4, rowCount(table));
        assertTrue(GeldTestSupport.edt(new Callable<Boolean>() {
            public Boolean call() {
                // Row 1 is the +40.00 refund and row 0 the -12.50 butcher in the unsorted view.
                // The incoming row must have green 255 with blue below 255, and the outgoing row
                // red and green 255 with blue below 255.
                final Color in = table.prepareRenderer(table.getCellRenderer(1, 2), 1, 2).getBackground();
                final Color out = table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2).getBackground();
                return (in.getGreen() == 255) && (in.getBlue() < 255) && (out.getRed() == 255) && (out.getGreen() == 255) && (out.getBlue() < 255);
            }
        }));
        assertTrue(GeldTestSupport.edt(new Callable<Boolean>() {
            public Boolean call() {
                // Rows 0 and 3 are both outgoing, yet at first their shades must differ. After
                // sorting on the account column, which holds the same account in all four rows,
                // they must match, so the shading follows the sort order and not the sign alone.
                final boolean alternating = ! shade(table, 0).equals(shade(table, 3));
                table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(TransactionsTableModel.COLUMN_ACCOUNT, SortOrder.ASCENDING)));
                return alternating && shade(table, 0).equals(shade(table, 3));
            }
        }));
        assertEquals(1, rowCount(open(openPost(post))));
        // The check is "at least" and not "exactly" because another test adds a second account to
        // the same application, and the all-accounts tab lists those transactions too.
        assertTrue(rowCount(open(OPEN_ALL_ACCOUNTS)) >= 4);
    }

    @Test
    public void typingANameAnAmountOrADateFiltersTheRows() throws Exception {
        final JTable table = open(new Runnable() {
            public void run() {
                GeldTestSupport.view().openAccount(account);
            }
        });
        final TransactionsPanel panel = (TransactionsPanel) GeldTestSupport.view().getTabbedPane().getSelectedComponent();
        // Matches only Energie by part of its name, in lower case.
        GeldTestSupport.type(panel, "jTextField1", "energ");
        assertEquals(1, rowCount(table));
        // The amount is typed with a comma as decimal separator and matches only the butcher's
        // -12.50.
        GeldTestSupport.type(panel, "jTextField1", "12,50");
        assertEquals(1, rowCount(table));
        // The date of transaction 1 is formatted in the default locale's medium style. All four
        // dates differ, so one row must remain.
        GeldTestSupport.type(panel, "jTextField1", DateFormat.getDateInstance(DateFormat.MEDIUM).format(account.getTransactions().get(1).getDate()));
        assertEquals(1, rowCount(table));
        // Empty text drops the filter and brings back all four rows.
        GeldTestSupport.type(panel, "jTextField1", "");
        assertEquals(4, rowCount(table));
    }

    @Test
    public void anEditIsSavedMovesBetweenPostsAndNextFollowsTheSortedOrder() throws Exception {
        final Post household = GeldTestSupport.addPost("Huishouden", "kiosk", null);
        // The child post De Vries, under Huishouden, collects names containing vries, which the
        // rename below gives to Energie.
        GeldTestSupport.addPost("De Vries", "vries", household);
        // Both post tabs are opened before the edit, so that afterwards they can be checked
        // against fresh tabs.
        final JTable postTable = open(openPost(post)), householdTable = open(openPost(household));
        final JTable table = open(new Runnable() {
            public void run() {
                GeldTestSupport.view().openAccount(account);
            }
        });
        final TransactionsPanel panel = (TransactionsPanel) GeldTestSupport.view().getTabbedPane().getSelectedComponent();
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                // Sorted by ascending amount the view reads Energie -99.00, Slager -12.50, Kiosk
                // -5.00, Teruggave 40.00, so selecting view row 0 picks Energie, as the check on
                // the dialog's name field confirms.
                table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(TransactionsTableModel.COLUMN_AMOUNT, SortOrder.ASCENDING)));
                table.getSelectionModel().setSelectionInterval(0, 0);
            }
        });
        final Transaction butcher = account.getTransactions().get(0);
        final Transaction energy = account.getTransactions().get(2);
        GeldTestSupport.click(panel, "Wijzigen...");
        final JDialog dialog = GeldTestSupport.dialog("Mutatie");
        assertEquals("Energie", GeldTestSupport.find(dialog, javax.swing.JTextField.class, "nameField").getText());
        GeldTestSupport.type(dialog, "nameField", "Slager de Vries");
        // Volgende steps through the sorted view, so Slager and then Kiosk follow Energie. The
        // account's own order would give Teruggave after Energie.
        GeldTestSupport.click(dialog, "Volgende >");
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Slager".equals(GeldTestSupport.find(dialog, javax.swing.JTextField.class, "nameField").getText());
            }
        });
        GeldTestSupport.click(dialog, "Volgende >");
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Kiosk".equals(GeldTestSupport.find(dialog, javax.swing.JTextField.class, "nameField").getText());
            }
        });
        // The rename was made before moving on, and the stored-account check below shows that it
        // is kept although the dialog is closed with Annuleren.
        GeldTestSupport.click(dialog, "Annuleren");
        GeldTestSupport.waitClosed(dialog);

        // Passed by unchanged, so a new import still finds it the same
        assertEquals(new BigDecimal("-12.50"), butcher.getAmount());
        // The new name Slager de Vries still contains slager, so Energie stays in Vlees.
        assertTrue(post.getTransactions().contains(energy));
        assertShowsAsANewTab(postTable, openPost(post));
        assertShowsAsANewTab(householdTable, openPost(household));
        // Reads the accounts back from storage, finds this account and then the Energie
        // transaction in them, and expects the new name.
        assertEquals("Slager de Vries", GeldTestSupport.stored(GeldTestSupport.stored(GeldTestSupport.storedAccounts(), account).getTransactions(), energy).getName());
    }

    @Test
    public void deletedTransactionsLeaveTheAccountItsPostsAndTheDatabase() throws Exception {
        final Account shop = new Account();
        shop.setBankName("SNS");
        shop.setNumber("4444444");
        PostsTest.addTransaction(shop, "05-04-2026", "-7.00", "Slagerij");
        PostsTest.addTransaction(shop, "06-04-2026", "-8.00", "Slagerij");
        PostsTest.addTransaction(shop, "07-04-2026", "-9.00", "Bloemist");
        GeldTestSupport.addAccount(shop);
        // The first Slagerij transaction; it lands in Vlees because slagerij contains slager.
        final Transaction deleted = shop.getTransactions().get(0);
        assertTrue(post.getTransactions().contains(deleted));
        final Post shops = GeldTestSupport.addPost("Winkels", "bloemist", null);
        GeldTestSupport.addPost("Slagerijen", "slagerij", shops);
        // Three tabs are opened before the delete, so that afterwards each can be compared with a
        // fresh tab of its kind.
        final JTable postTable = open(openPost(post)), shopsTable = open(openPost(shops)), allTable = open(OPEN_ALL_ACCOUNTS);
        final JTable table = open(new Runnable() {
            public void run() {
                GeldTestSupport.view().openAccount(shop);
            }
        });
        final TransactionsPanel panel = (TransactionsPanel) GeldTestSupport.view().getTabbedPane().getSelectedComponent();
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                // View rows 0 and 1 are the two Slagerij transactions in the unsorted tab, so only
                // Bloemist should remain.
                table.getSelectionModel().setSelectionInterval(0, 1);
            }
        });
        GeldTestSupport.click(panel, "Wissen");
        // Confirms the deletion with yes; the wait below lets the table drop to one row before the
        // checks run.
        GeldTestSupport.answer("Bevestig Wissen", JOptionPane.YES_OPTION);
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return rowCount(table) == 1;
            }
        });
        assertFalse(post.getTransactions().contains(deleted));
        assertFalse(shop.getTransactions().contains(deleted));
        // Only Bloemist remains in the stored copy of the account, not only in memory.
        assertEquals(Arrays.asList("Bloemist"), Arrays.asList(GeldTestSupport.stored(GeldTestSupport.storedAccounts(), shop).getTransactions().get(0).getName()));
        assertEquals(1, GeldTestSupport.stored(GeldTestSupport.storedAccounts(), shop).getTransactions().size());
        assertShowsAsANewTab(postTable, openPost(post));
        assertShowsAsANewTab(shopsTable, openPost(shops));
        assertShowsAsANewTab(allTable, OPEN_ALL_ACCOUNTS);
    }

    /**
     * The opener must select the tab it opens, because the table is looked up as jTable1 in
     * whatever tab is selected.
     */
    private static JTable open(Runnable opener) throws Exception {
        GeldTestSupport.edt(opener);
        return GeldTestSupport.edt(new Callable<JTable>() {
            public JTable call() {
                return GeldTestSupport.find((TransactionsPanel) GeldTestSupport.view().getTabbedPane().getSelectedComponent(), JTable.class, "jTable1");
            }
        });
    }

    private static Runnable openPost(final Post post) {
        return new Runnable() {
            public void run() {
                GeldTestSupport.view().openPost(post);
            }
        };
    }

    /**
     * Shows the tab of the table again, and checks that it lists what a newly opened one lists.
     */
    private static void assertShowsAsANewTab(final JTable table, Runnable opener) throws Exception {
        // Selects the old tab first and reads its rows, so the rows checked are those it shows
        // after being brought back. It then runs the opener again and expects the same names,
        // amounts and shades row by row in view order.
        final List<String> shown = GeldTestSupport.edt(new Callable<List<String>>() {
            public List<String> call() {
                GeldTestSupport.view().getTabbedPane().setSelectedComponent(SwingUtilities.getAncestorOfClass(TransactionsPanel.class, table));
                return rows(table);
            }
        });
        final JTable newTable = open(opener);
        assertEquals(GeldTestSupport.edt(new Callable<List<String>>() {
            public List<String> call() {
                return rows(newTable);
            }
        }), shown);
    }

    /**
     * Joins name, amount and column-2 background for each view row, so a difference in shading
     * makes two tabs differ.
     */
    private static List<String> rows(JTable table) {
        final List<String> rows = new ArrayList<String>();
        for (int row = 0; row < table.getRowCount(); row++) {
            rows.add(table.getValueAt(row, TransactionsTableModel.COLUMN_NAME) + " " + table.getValueAt(row, TransactionsTableModel.COLUMN_AMOUNT) + " " + shade(table, row));
        }
        return rows;
    }

    /**
     * Takes the background that prepareRenderer gives column 2 of a view row, which is the colour
     * the table actually paints.
     */
    private static Color shade(JTable table, int row) {
        return table.prepareRenderer(table.getCellRenderer(row, 2), row, 2).getBackground();
    }

    /**
     * JTable.getRowCount gives view rows, so the count is what the filter and sorter leave.
     */
    private static int rowCount(final JTable table) throws Exception {
        return GeldTestSupport.edt(new Callable<Integer>() {
            public Integer call() {
                return table.getRowCount();
            }
        });
    }

    private static final Runnable OPEN_ALL_ACCOUNTS = new Runnable() {
        public void run() {
            GeldTestSupport.view().openAllAccounts(Currency.EUR);
        }
    };
    private static GeldApp app;
    /**
     * The startGeld account, filled once and shared by all tests.
     */
    private static Account account;
    private static Post post;
}
