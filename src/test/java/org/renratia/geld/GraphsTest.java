/*
 * Opens chart tabs for one account, one post and all EUR accounts through the Swing panels, then
 * checks the XY plot that each tab holds. startGeld makes two accounts once, one with a start
 * balance and one without, and both tests read them. Each graph is opened by a Runnable and then
 * read back from whichever tab is selected. The opener must therefore leave the new chart tab
 * selected.
 */
package org.renratia.geld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.plot.XYPlot;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Currency;

/**
 * Graphs of accounts, posts and all accounts, opened from the panels.
 */
public class GraphsTest {
    @BeforeClass
    public static void startGeld() throws Exception {
        app = GeldTestSupport.start();
        // Both accounts get the same two transactions from account(). Only the start balance
        // differs, and that decides whether a balance series is drawn.
        withBalance = account("4567890", new BigDecimal("100.00"));
        withoutBalance = account("4567891", null);
    }

    @Test
    public void anAccountsGraphShowsItsBalanceAndItsTransactionsWithTooltips() throws Exception {
        final AccountsPanel panel = (AccountsPanel) GeldTestSupport.view().getTabbedPane().getComponentAt(0);
        final XYPlot plot = graph(new Runnable() {
            public void run() {
                final JTable table = GeldTestSupport.find(panel, JTable.class, "jTable1");
                final int row = app.getAccounts().indexOf(withBalance);
                table.getSelectionModel().setSelectionInterval(row, row);
                panel.showGraph();
            }
        });
        // Dataset 0 holds one point per transaction, so two here.
        assertEquals(2, plot.getDataset(0).getItemCount(0));
        // Item 1 is the second transaction, which account() gave counter account 123456789. Its
        // tooltip shows the amount, that number and the transaction name.
        assertEquals("€ 12,50 van 123456789 (Naam)", plot.getRenderer(0).getBaseToolTipGenerator().generateToolTip(plot.getDataset(0), 0, 1));
        // Dataset 1 is the running balance. Its second point is 100.00 start + 100.00 + 12.50 =
        // 212.50.
        assertEquals(212.5, plot.getDataset(1).getYValue(0, 1), 0.001);
        assertEquals("€ 212,50", plot.getRenderer(1).getBaseToolTipGenerator().generateToolTip(plot.getDataset(1), 0, 1));

        final XYPlot noBalance = graph(new Runnable() {
            public void run() {
                GeldTestSupport.view().showGraph(withoutBalance);
            }
        });
        assertEquals(2, noBalance.getDataset(0).getItemCount(0));
        // With a null start balance no balance series is made, so the plot has no second dataset.
        assertNull(noBalance.getDataset(1));
    }

    @Test
    public void postAndAllAccountsGraphsOpen() throws Exception {
        final PostsPanel panel = (PostsPanel) GeldTestSupport.view().getTabbedPane().getComponentAt(1);
        final XYPlot post = graph(new Runnable() {
            public void run() {
                final JTree tree = GeldTestSupport.find(panel, JTree.class, "jTree1");
                // The path runs from the tree model's root to the first post in the list. The test
                // expects that post to have no transactions, so its series is empty.
                tree.setSelectionPath(new TreePath(new Object[] {tree.getModel().getRoot(), app.getPosts().get(0)}));
                panel.showGraph();
            }
        });
        assertEquals(0, post.getDataset(0).getItemCount(0));
        final XYPlot all = graph(new Runnable() {
            public void run() {
                GeldTestSupport.view().showAllAccountsGraph(Currency.EUR);
            }
        });
        // Four points: the two transactions of each of the two accounts added in startGeld.
        assertEquals(4, all.getDataset(0).getItemCount(0));
    }

    /**
     * The opener and the lookup go through two separate edt calls, so the chart is read only after
     * the opener has finished. If the selected tab is not a ChartPanel, the cast fails with a
     * ClassCastException.
     */
    private static XYPlot graph(Runnable opener) throws Exception {
        GeldTestSupport.edt(opener);
        return GeldTestSupport.edt(new Callable<XYPlot>() {
            public XYPlot call() {
                return ((ChartPanel) GeldTestSupport.view().getTabbedPane().getSelectedComponent()).getChart().getXYPlot();
            }
        });
    }

    private static Account account(String number, BigDecimal startBalance) throws Exception {
        final Account account = new Account();
        account.setBankName("Triodos");
        account.setNumber(number);
        account.setStartBalance(startBalance);
        // The transactions are only added to the in-memory list here; addAccount below stores the
        // account with them.
        PostsTest.addTransaction(account, "01-05-2026", "100.00", "Gift");
        PostsTest.addTransaction(account, "02-05-2026", "12.50", "Naam");
        // Index 1 is the 12.50 transaction, and its counter account is what the tooltip check
        // expects.
        account.getTransactions().get(1).setAccountNumber("123456789");
        GeldTestSupport.addAccount(account);
        // A nonzero id shows that addAccount stored the account.
        assertTrue(account.getId() != 0);
        return account;
    }

    private static GeldApp app;
    private static Account withBalance, withoutBalance;
}
