/*
 * Drives the accounts panel the way a user would: buttons are clicked and dialogs filled through
 * GeldTestSupport, and results are checked both in the app's in-memory lists and in accounts read
 * anew from the database. The three tests share one started app, its panel and its table, set once
 * in startGeld, so they work with the last added account or with counts taken before they start,
 * not with fixed positions. Accounts the tests need ready-made are built in code and saved through
 * GeldTestSupport.addAccount.
 */
package org.renratia.geld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.PatternRule;
import org.renratia.geld.domain.Post;
import org.renratia.geld.util.AccountUtils;
import org.renratia.geld.util.PostUtil;

/**
 * Accounts made, changed and deleted through the accounts panel and its dialogs.
 */
public class AccountsTest {
    @BeforeClass
    public static void startGeld() throws Exception {
        app = GeldTestSupport.start();
        panel = (AccountsPanel) GeldTestSupport.view().getTabbedPane().getComponentAt(0);
        table = GeldTestSupport.find(panel, JTable.class, "jTable1");
    }

    @Test
    public void newModifyAndDeleteAnAccount() throws Exception {
        GeldTestSupport.click(panel, "Nieuw");
        JDialog dialog = GeldTestSupport.dialog("Rekening");
        GeldTestSupport.type(dialog, "bankNameField", "ING");
        GeldTestSupport.type(dialog, "accountTypeNameField", "Betaalrekening");
        GeldTestSupport.type(dialog, "numberField", "1234567");
        GeldTestSupport.type(dialog, "startBalanceField", "1.000,50");
        GeldTestSupport.click(dialog, "OK");
        GeldTestSupport.waitClosed(dialog);
        // A new account is expected at the end of the app's list, so the last entry is the one
        // just made.
        final Account account = app.getAccounts().get(app.getAccounts().size() - 1);
        // compareTo is used because BigDecimal.equals also compares scale; the Dutch input
        // "1.000,50" must come back as 1000.50.
        assertEquals(0, new BigDecimal("1000.50").compareTo(GeldTestSupport.stored(GeldTestSupport.storedAccounts(), account).getStartBalance()));
        // Read on the event thread; the table must show one row for each account.
        assertEquals(app.getAccounts().size(), (int) GeldTestSupport.edt(new Callable<Integer>() {
            public Integer call() {
                return table.getRowCount();
            }
        }));

        selectRow(app.getAccounts().indexOf(account));
        GeldTestSupport.click(panel, "Wijzigen");
        dialog = GeldTestSupport.dialog("Rekening");
        GeldTestSupport.type(dialog, "accountTypeNameField", "Spaarrekening");
        GeldTestSupport.click(dialog, "OK");
        GeldTestSupport.waitClosed(dialog);
        assertEquals("Spaarrekening", GeldTestSupport.stored(GeldTestSupport.storedAccounts(), account).getAccountTypeName());

        final Account other = new Account();
        other.setBankName("ING");
        other.setAccountTypeName("Betaalrekening");
        other.setNumber("7654321");
        PostsTest.addTransaction(other, "01-03-2026", "-12.50", "Bakker");
        GeldTestSupport.addAccount(other);
        // other has the same bank and type name as account; their titles must still differ.
        assertNotEquals(AccountUtils.getTitle(app.getAccounts(), account, false), AccountUtils.getTitle(app.getAccounts(), other, false));
        final Post post = new Post();
        post.setName("Bakker");
        final PatternRule rule = new PatternRule();
        rule.setPattern("Bakker");
        post.getRules().add(rule);
        app.getPostManager().savePost(post);
        app.getPosts().add(post);
        // Only this post is collected, and its count of 1 is other's Bakker transaction.
        PostUtil.collectStatistics(app.getAccounts(), post);
        assertEquals(1, post.getTransactions().size());

        selectRow(app.getAccounts().indexOf(other));
        GeldTestSupport.click(panel, "Wissen");
        GeldTestSupport.answer("Bevestig Wissen", JOptionPane.YES_OPTION);
        // The removal happens on the event thread after the confirmation closes, so the test polls
        // for it.
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ! app.getAccounts().contains(other);
            }
        });
        // contains works on a freshly read list because equality of saved domain objects goes by
        // class and id.
        assertFalse(GeldTestSupport.storedAccounts().contains(other));
        // Deleting the account also takes its transaction out of the post's collected
        // transactions.
        assertEquals(0, post.getTransactions().size());
    }

    @Test
    public void anEmptyNumberIsRefused() throws Exception {
        final int accounts = app.getAccounts().size();
        GeldTestSupport.click(panel, "Nieuw");
        final JDialog dialog = GeldTestSupport.dialog("Rekening");
        GeldTestSupport.type(dialog, "bankNameField", "SNS");
        GeldTestSupport.click(dialog, "OK");
        // OK with no number brings up an error message, which the test acknowledges; the account
        // dialog must stay open after it.
        GeldTestSupport.answer("Foutmelding", JOptionPane.OK_OPTION);
        assertTrue(dialog.isShowing());
        GeldTestSupport.click(dialog, "Annuleren");
        GeldTestSupport.waitClosed(dialog);
        assertEquals(accounts, app.getAccounts().size());
    }

    @Test
    public void theStartBalanceIsCalculatedFromTheBalanceNow() throws Exception {
        final Account account = new Account();
        account.setBankName("ASN");
        account.setNumber("5550001");
        PostsTest.addTransaction(account, "01-01-2026", "100.00", "Salaris");
        PostsTest.addTransaction(account, "02-01-2026", "-25.00", "Winkel");
        GeldTestSupport.addAccount(account);

        selectRow(app.getAccounts().indexOf(account));
        // later, not edt: calulateStartBalance opens a modal dialog, and invokeAndWait would not
        // return until that dialog closed.
        GeldTestSupport.later(new Runnable() {
            public void run() {
                panel.calulateStartBalance();
            }
        });
        final JDialog dialog = GeldTestSupport.dialog("Start Saldo Berekenen");
        GeldTestSupport.type(dialog, "balanceField", "1.075,00");
        GeldTestSupport.click(dialog, "OK");
        GeldTestSupport.waitClosed(dialog);
        // The new start balance is saved after the dialog closes, so the test waits until the
        // stored copy has one.
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                final List<Account> stored = GeldTestSupport.storedAccounts();
                return GeldTestSupport.stored(stored, account).getStartBalance() != null;
            }
        });
        // The transactions add up to 100.00 - 25.00 = 75.00, so a balance of 1075.00 now gives a
        // start balance of 1075.00 - 75.00 = 1000.00.
        assertEquals(0, new BigDecimal("1000").compareTo(GeldTestSupport.stored(GeldTestSupport.storedAccounts(), account).getStartBalance()));
        // The in-memory account changed too, as the panel holds the same object: 1000 + 75 = 1075.
        assertEquals(0, new BigDecimal("1075").compareTo(account.getBalance()));
    }

    private static void selectRow(final int row) throws Exception {
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                // Done through invokeAndWait, so the row is selected before the next button click
                // is queued.
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        });
    }

    private static GeldApp app;
    private static AccountsPanel panel;
    private static JTable table;
}
