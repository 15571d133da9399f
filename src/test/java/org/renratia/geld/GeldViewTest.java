/*
 * Checks the main window of a running Geld: its tab and menu titles, the period overviews and
 * their refresh, the links and graph buttons that open closable tabs, the expandable posts table,
 * and the dialog shown for an uncaught error on the event thread. startGeld builds one account
 * with three transactions dated a month back and three posts, one of them a child, and all tests
 * read that shared state through the static fields. Work that opens a modal dialog is started with
 * later and answered with GeldTestSupport.answer; anything else runs through edt, so the window is
 * read only after the event thread has finished.
 */
package org.renratia.geld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.jfree.chart.ChartPanel;
import org.junit.BeforeClass;
import org.junit.Test;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Currency;
import org.renratia.geld.domain.Post;
import org.renratia.geld.util.FormatUtils;

import com.sun.swing.treetable.JTreeTable;

/**
 * The main window: its tabs and menus, the period overviews and the expandable posts table.
 */
public class GeldViewTest {
    @BeforeClass
    public static void startGeld() throws Exception {
        app = GeldTestSupport.start();
        tabs = GeldTestSupport.view().getTabbedPane();
        account = new Account();
        account.setBankName("Postbank");
        account.setNumber("2222222");
        account.setStartBalance(new BigDecimal("10.00"));
        final Calendar cal = Calendar.getInstance();
        // One month back puts the transactions both inside the last twelve months and in the month
        // that showMonth is later asked for.
        cal.add(Calendar.MONTH, -1);
        lastMonth = cal.getTime();
        final String date = new SimpleDateFormat("dd-MM-yyyy").format(lastMonth);
        PostsTest.addTransaction(account, date, "300.00", "Loon");
        PostsTest.addTransaction(account, date, "-40.00", "Kapper Knip");
        // This very large payment is among the amounts whose rendered width the posts table test
        // checks against its column.
        PostsTest.addTransaction(account, date, "-123456789.00", "Aannemer");
        GeldTestSupport.addAccount(account);
        GeldTestSupport.addPost("Verbouwing", "aannemer", null);
        final Post parent = GeldTestSupport.addPost("Verzorging", "kapper", null);
        // Verzorging gets the child Kapper, which the posts table test expands.
        GeldTestSupport.addPost("Kapper", "knip", parent);
    }

    @Test
    public void theWindowHasItsThreeTabsAndItsMenus() throws Exception {
        assertEquals("Rekeningen", tabs.getTitleAt(0));
        assertEquals("Posten", tabs.getTitleAt(1));
        assertEquals("Overzicht", tabs.getTitleAt(2));
        assertEquals("Bestand", app.getMainFrame().getJMenuBar().getMenu(0).getText());
        assertEquals("Overzichten", app.getMainFrame().getJMenuBar().getMenu(1).getText());
    }

    @Test
    public void theOverviewsShowTheirPeriodAndRefresh() throws Exception {
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                // showLastTwelveMonths opens no dialog, so it runs through edt and its tab is
                // selected once edt returns.
                GeldTestSupport.view().showLastTwelveMonths();
            }
        });
        final PeriodOverview twelveMonths = (PeriodOverview) tabs.getSelectedComponent();
        // Labels are compared as whole texts, so the amount must match the euro formatter's output
        // exactly; 300.00 is the income Loon.
        assertTrue(texts(twelveMonths).contains(FormatUtils.getCurrencyFormatter(Currency.EUR).format(new BigDecimal("300.00"))));
        assertTrue(texts(twelveMonths).contains("(Per Maand)"));

        // showMonth asks for the month in an input dialog, so it is started with later and
        // answered below.
        GeldTestSupport.later(new Runnable() {
            public void run() {
                GeldTestSupport.view().showMonth();
            }
        });
        // The answer is the month number, a dash and the four-digit year, with no leading zero on
        // the month.
        GeldTestSupport.answer("Overzicht", new SimpleDateFormat("M-yyyy").format(lastMonth));
        // The new overview is selected after the dialog closes; waiting for the selected tab to
        // change catches that.
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getSelectedComponent() != twelveMonths;
            }
        });
        final PeriodOverview month = (PeriodOverview) tabs.getSelectedComponent();
        assertFalse(texts(month).contains("(Per Maand)"));
        // The -40.00 paid to Kapper Knip shows here as 40.00.
        assertTrue(texts(month).contains(FormatUtils.getCurrencyFormatter(Currency.EUR).format(new BigDecimal("40.00"))));

        final Runnable showYear = new Runnable() {
            public void run() {
                GeldTestSupport.view().showYear();
            }
        };
        GeldTestSupport.later(showYear);
        // The year has the letter O in place of a zero, so it is refused with an error whose
        // message quotes the input; answering 0 closes that message.
        GeldTestSupport.answer("Overzicht", "2O25");
        assertTrue(GeldTestSupport.answer("Foutmelding", 0).contains("\"2O25\" is geen geldige invoer."));
        GeldTestSupport.later(showYear);
        GeldTestSupport.answer("Overzicht", "2025");
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return tabs.getSelectedComponent() != month;
            }
        });
        assertEquals(2025, ((PeriodOverview) tabs.getSelectedComponent()).getYear());

        PostsTest.addTransaction(account, new SimpleDateFormat("dd-MM-yyyy").format(lastMonth), "1234.00", "Bonus");
        // After Vernieuwen the income label must read 300.00 + 1234.00 = 1534.00, although this
        // overview is no longer the selected tab.
        GeldTestSupport.click(twelveMonths, "Vernieuwen");
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return texts(twelveMonths).contains(FormatUtils.getCurrencyFormatter(Currency.EUR).format(new BigDecimal("1534.00")));
            }
        });
    }

    @Test
    public void theOverviewsLinksAndGraphButtonsOpenTabsWhichClose() throws Exception {
        // Tab 2 is the Overzicht tab; it is refreshed on the event thread so its labels include
        // the account added in startGeld.
        final PeriodOverview overview = (PeriodOverview) tabs.getComponentAt(2);
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                overview.refresh();
            }
        });
        // Tabs are counted here, since other tests may already have opened some.
        final int tabCount = tabs.getTabCount();
        clickLink(overview, account.getNumber());
        assertTrue(tabs.getSelectedComponent() instanceof TransactionsPanel);
        // The Totaal link is matched by its full HTML text.
        clickLink(overview, "<html><u><i>Totaal</i></u> *</html>");
        assertTrue(tabs.getSelectedComponent() instanceof TransactionsPanel);
        // The first button in the overview is the graph button of the first account
        final JButton graphButton = GeldTestSupport.find(overview, JButton.class, null);
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                graphButton.doClick();
            }
        });
        assertTrue(tabs.getSelectedComponent() instanceof ChartPanel);
        // Three tabs more: two transaction tabs and the chart.
        assertEquals(tabCount + 3, tabs.getTabCount());

        final Component graph = tabs.getSelectedComponent();
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                // The tab's header component holds the close button, found as its first JButton;
                // clicking it removes the chart tab.
                GeldTestSupport.find((Container) tabs.getTabComponentAt(tabs.indexOfComponent(graph)), JButton.class, null).doClick();
            }
        });
        assertEquals(tabCount + 2, tabs.getTabCount());
        assertEquals(-1, tabs.indexOfComponent(graph));
    }

    @Test
    public void theExpandablePostsTableExpandsAndCollapses() throws Exception {
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                GeldTestSupport.view().showPostsTable();
            }
        });
        // The posts table opens in a newly selected tab, in which the tree table is looked up.
        final JTreeTable treeTable = GeldTestSupport.find((Container) tabs.getSelectedComponent(), JTreeTable.class, null);
        final JTree tree = treeTable.getTree();
        final int rows = tree.getRowCount();
        // Without start balances the balance columns are gone, and each amount must still fit
        assertNull(GeldTestSupport.edt(new Callable<String>() {
            public String call() {
                // Column 0, the tree column, is left out; for every other cell the rendered
                // component's preferred width must not exceed the column's preferred width, and
                // the first cell that does names itself in the returned message.
                for (int column = 1; column < treeTable.getColumnCount(); column++) {
                    for (int row = 0; row < treeTable.getRowCount(); row++) {
                        final Component cell = treeTable.prepareRenderer(treeTable.getCellRenderer(row, column), row, column);
                        if (cell.getPreferredSize().width > treeTable.getColumnModel().getColumn(column).getPreferredWidth()) {
                            return treeTable.getColumnName(column) + " too narrow for " + treeTable.getValueAt(row, column);
                        }
                    }
                }
                return null;
            }
        }));
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                // The last row is expected to be Verzorging, the last top-level post added, whose
                // single child Kapper then appears at row index rows.
                tree.expandRow(rows - 1);
            }
        });
        assertEquals(rows + 1, treeTable.getRowCount());
        assertEquals("Kapper", treeTable.getValueAt(rows, 0));
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                tree.collapseRow(rows - 1);
            }
        });
        assertEquals(rows, treeTable.getRowCount());
    }

    @Test
    public void anErrorOnTheEventThreadIsShownInADialog() throws Exception {
        GeldTestSupport.later(new Runnable() {
            public void run() {
                // Thrown inside an event with nothing to catch it; the test expects a Foutmelding
                // dialog whose message names the exception class and its text.
                throw new IllegalStateException("Kapot");
            }
        });
        final String message = GeldTestSupport.answer("Foutmelding", 0);
        assertTrue(message, message.contains("IllegalStateException") && message.contains("Kapot"));
    }

    private static void clickLink(final Container container, final String text) throws Exception {
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                for (JLabel label: labels(container)) {
                    if ((label instanceof LinkLabel) && text.equals(label.getText())) {
                        // A MOUSE_CLICKED event with one click at (1,1) is sent straight to the
                        // label; the AssertionError below reaches the test wrapped in the
                        // InvocationTargetException of invokeAndWait.
                        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
                        return;
                    }
                }
                throw new AssertionError("No link " + text);
            }
        });
    }

    private static List<String> texts(Container container) {
        final List<String> texts = new ArrayList<String>();
        for (JLabel label: labels(container)) {
            texts.add(label.getText());
        }
        return texts;
    }

    private static List<JLabel> labels(Container container) {
        final List<JLabel> labels = new ArrayList<JLabel>();
        // Descends through containers but not into a JLabel, which is a Container too; labels
        // inside owned windows are not found.
        for (Component component: container.getComponents()) {
            if (component instanceof JLabel) {
                labels.add((JLabel) component);
            } else if (component instanceof Container) {
                labels.addAll(labels((Container) component));
            }
        }
        return labels;
    }

    private static GeldApp app;
    private static JTabbedPane tabs;
    private static Account account;
    private static Date lastMonth;
}
