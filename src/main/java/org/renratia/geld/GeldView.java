/*
 * Builds the main window: three fixed tabs for accounts, posts and the twelve-month overview, and
 * a menu bar whose actions open further tabs. Every open and show method builds a new panel or
 * chart and passes it to addTab, which gives it a closable header and selects it, so opening the
 * same item twice gives two tabs. The account and post lists passed to the constructor are the
 * same lists handed to each panel built here. The year and month overviews take their period from
 * askDate, which gives null when the user cancels or types no valid date.
 */
package org.renratia.geld;

import java.awt.Component;
import java.math.BigDecimal;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.DefaultXYDataset;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.AllAccountsPost;
import org.renratia.geld.domain.BalanceAccount;
import org.renratia.geld.domain.Currency;
import org.renratia.geld.domain.IntraAccountTransactionsPost;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.Transaction;
import org.renratia.geld.util.AccountUtils;
import org.renratia.geld.util.FormatUtils;
import org.renratia.geld.util.PostUtil;

/**
 * The application's main frame: a tabbed pane with the accounts, the posts and the overview of the
 * last twelve months, in which transactions, graphs and overviews open in closeable tabs.
 */
public class GeldView extends FrameView {
    public GeldView(GeldApp app, List<Account> accounts, List<Post> posts) {
        super(app);
        this.app = app;
        this.accounts = accounts;
        this.posts = posts;
        initComponents();
    }

    public JTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public void openAccount(Account account) {
        addTab(AccountUtils.getTitle(accounts, account, false), AccountUtils.getIcon(account, 16), new TransactionsPanel(app, account));
    }

    public void openPost(Post post) {
        addTab(post.getName(), null, new TransactionsPanel(app, post));
    }

    public void openAllAccounts(Currency currency) {
        // A new all-accounts post is built on each call, so it reflects the accounts as they are
        // at that moment.
        final AllAccountsPost post = createAllAccountsPost(currency);
        addTab(post.getName(), null, new TransactionsPanel(app, post));
    }

    public void showGraph(Account account) {
        final String title = AccountUtils.getTitle(accounts, account, false);
        addTab(title, AccountUtils.getIcon(account, 16), createGraph(title, account, account.getTransactions(), account.getCurrency()));
    }

    public void showGraph(Post post) {
        addTab(post.getName(), null, createGraph(post.getName(), post, post.getTransactions(), post.getCurrency()));
    }

    public void showAllAccountsGraph(Currency currency) {
        final AllAccountsPost post = createAllAccountsPost(currency);
        addTab(post.getName(), null, createGraph(post.getName(), post, post.getTransactions(), currency));
    }

    // Actions

    @Action
    public void showLastTwelveMonths() {
        addTab("Afgelopen twaalf maanden", null, new PeriodOverview(app, accounts, posts));
    }

    @Action
    public void showYear() {
        final Date date = askDate("Van welk jaar (jjjj)?", "yyyy");
        if (date != null) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The parsed date lies in the chosen year; only its year is passed on.
            addTab(Integer.toString(cal.get(Calendar.YEAR)), null, new PeriodOverview(app, accounts, posts, cal.get(Calendar.YEAR)));
        }
    }

    @Action
    public void showMonth() {
        final Date date = askDate("Van welke maand (mm-jjjj)?", "M-yyyy");
        if (date != null) {
            final Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar months count from 0, so typing "3-2024" reaches PeriodOverview as year 2024
            // and month 2. The tab title names the month in the default locale.
            addTab(new SimpleDateFormat("MMMM yyyy").format(date), null, new PeriodOverview(app, accounts, posts, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)));
        }
    }

    /**
     * The posts of the last twelve months, up to and including today, as an expandable tree.
     */
    @Action
    public void showPostsTable() {
        // Cleared to midnight so both bounds fall on the start of a day.
        final Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        final SimpleDateFormat dateFormat = new SimpleDateFormat("d-M-yy");
        final String endDateText = dateFormat.format(cal.getTime());
        // Example: today 15-3-2024 gives the label "15-3-24", an end of 16-3-2024 00:00 and a
        // start of 16-3-2023 00:00, twelve months ending at the close of today.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        final Date endDate = cal.getTime();
        // The start label is formatted from this date, so it shows the day after the same date a
        // year ago.
        cal.add(Calendar.MONTH, -12);
        final Date startDate = cal.getTime();
        final IntraAccountTransactionsPost intraAccountPost = app.getPostManager().getIntraAccountTransactionsPost();
        // The transfers between own accounts are totalled over the same range and handed to the
        // table as separate figures.
        final BigDecimal intraAccountReceived = intraAccountPost.getAmountReceivedBetween(startDate, endDate);
        final BigDecimal intraAccountPayed = intraAccountPost.getAmountPayedBetween(startDate, endDate);
        addTab("Posten afgelopen twaalf maanden", null, new JScrollPane(new ExpandablePostsTable(posts, startDate, dateFormat.format(startDate), endDate, endDateText, intraAccountReceived, intraAccountPayed)));
    }

    // Private methods

    private Date askDate(String question, String pattern) {
        // The input box starts with today formatted in the same pattern, so the user sees the form
        // expected.
        final String answer = (String) JOptionPane.showInputDialog(getFrame(), question, "Overzicht", JOptionPane.QUESTION_MESSAGE, null, null, new SimpleDateFormat(pattern).format(new Date()));
        if (answer == null) {
            return null;
        }
        final SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Non-lenient parsing refuses fields out of range, such as month 13 in "13-2024".
        format.setLenient(false);
        // The whole answer must be the date, not only its leading digits.
        final ParsePosition position = new ParsePosition(0);
        final Date date = format.parse(answer.trim(), position);
        // Example: with the pattern yyyy, "2024x" yields a date but the position stops at 4 of 5
        // characters, so it is refused.
        if ((date != null) && (position.getIndex() == answer.trim().length())) {
            return date;
        }
        // Every failure is reported here and answered with null, so callers need only test for
        // null.
        JOptionPane.showMessageDialog(getFrame(), "\"" + answer + "\" is geen geldige invoer.", "Foutmelding", JOptionPane.ERROR_MESSAGE);
        return null;
    }

    private void addTab(String title, Icon icon, Component component) {
        // The tab must exist before indexOfComponent can find the index for its custom header.
        tabbedPane.addTab(title, component);
        // The header carries the icon, the title and a close button; the three fixed tabs added in
        // initComponents get no such header.
        tabbedPane.setTabComponentAt(tabbedPane.indexOfComponent(component), new SuperTabComponent(tabbedPane, icon, title, component, true));
        tabbedPane.setSelectedComponent(component);
    }

    /**
     * All transactions of the accounts of one currency, except those between the user's own
     * accounts.
     */
    private AllAccountsPost createAllAccountsPost(Currency currency) {
        final AllAccountsPost post = new AllAccountsPost();
        post.setCurrency(currency);
        post.setIntraAccountTransactionsPost(app.getPostManager().getIntraAccountTransactionsPost());
        // Given as a one-element list, so this post is the only one filled from the accounts.
        PostUtil.collectStatistics(accounts, Collections.<Post>singletonList(post));
        return post;
    }

    /**
     * A chart of the balance history and of the amounts of the transactions, over time.
     */
    private ChartPanel createGraph(String title, BalanceAccount balanceAccount, List<Transaction> transactions, Currency currency) {
        // Row 0 holds the x values as milliseconds since the epoch and row 1 the amounts as
        // doubles, one column per transaction in list order; the label and tooltip generators
        // receive the same list and so see the same order.
        final double[][] amounts = new double[2][transactions.size()];
        for (int i = 0; i < transactions.size(); i++) {
            amounts[0][i] = transactions.get(i).getDate().getTime();
            amounts[1][i] = transactions.get(i).getAmount().doubleValue();
        }
        final DefaultXYDataset transactionsDataset = new DefaultXYDataset();
        transactionsDataset.addSeries("Mutaties", amounts);
        final JFreeChart chart = ChartFactory.createTimeSeriesChart(title, "Datum", "Bedrag", transactionsDataset, true, true, false);
        final XYPlot plot = chart.getXYPlot();
        // Shapes without lines, so each transaction is a separate point.
        final XYLineAndShapeRenderer transactionsRenderer = new XYLineAndShapeRenderer(false, true);
        transactionsRenderer.setBaseItemLabelGenerator(new TransactionItemLabelGenerator(FormatUtils.getCurrencyFormatter(currency), transactions));
        transactionsRenderer.setBaseToolTipGenerator(new TransactionTooltipGenerator(FormatUtils.getCurrencyFormatter(currency), transactions));
        plot.setRenderer(0, transactionsRenderer);
        final List<BalanceAccount.DatedBalance> balanceHistory = balanceAccount.getBalanceHistory();
        // The balance line is added only when there is a history, as dataset and renderer 1, over
        // the transaction points.
        if (! balanceHistory.isEmpty()) {
            plot.setDataset(1, new BalanceDataSet("Saldo", balanceHistory));
            // Lines without shapes, so the balance reads as one continuous curve.
            final XYLineAndShapeRenderer balanceRenderer = new XYLineAndShapeRenderer(true, false);
            balanceRenderer.setBaseItemLabelGenerator(new BalanceItemLabelGenerator(FormatUtils.getCurrencyFormatter(currency), balanceHistory));
            balanceRenderer.setBaseToolTipGenerator(new BalanceToolTipGenerator(FormatUtils.getCurrencyFormatter(currency), balanceHistory));
            plot.setRenderer(1, balanceRenderer);
        }
        return new ChartPanel(chart);
    }

    private void initComponents() {
        tabbedPane = new JTabbedPane();
        tabbedPane.setName("tabbedPane"); // NOI18N
        final ResourceMap resourceMap = app.getContext().getResourceMap(GeldView.class);
        tabbedPane.addTab(resourceMap.getString("accountsTab.text"), new AccountsPanel(app, accounts)); // NOI18N
        tabbedPane.addTab(resourceMap.getString("postsTab.text"), new PostsPanel(app, accounts, posts)); // NOI18N
        tabbedPane.addTab(resourceMap.getString("overviewTab.text"), new PeriodOverview(app, accounts, posts)); // NOI18N

        final ActionMap actionMap = app.getContext().getActionMap(GeldView.class, this);
        final JMenuBar menuBar = new JMenuBar();
        menuBar.setName("menuBar"); // NOI18N
        final JMenu fileMenu = new JMenu();
        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
        fileMenu.setName("fileMenu"); // NOI18N
        // Index 0 is the accounts panel added above, and the cast depends on that order; its
        // import action is reused as the File menu item.
        final AccountsPanel accountsPanel = (AccountsPanel) tabbedPane.getComponentAt(0);
        fileMenu.add(new JMenuItem(app.getContext().getActionMap(AccountsPanel.class, accountsPanel).get("importTransactions"))); // NOI18N
        fileMenu.addSeparator();
        fileMenu.add(new JMenuItem(actionMap.get("quit"))); // NOI18N
        menuBar.add(fileMenu);
        final JMenu overviewMenu = new JMenu();
        overviewMenu.setText(resourceMap.getString("overviewMenu.text")); // NOI18N
        overviewMenu.setName("overviewMenu"); // NOI18N
        // Each item takes its text and behaviour from the @Action method of this view with the
        // same name.
        overviewMenu.add(new JMenuItem(actionMap.get("showLastTwelveMonths"))); // NOI18N
        overviewMenu.add(new JMenuItem(actionMap.get("showYear"))); // NOI18N
        overviewMenu.add(new JMenuItem(actionMap.get("showMonth"))); // NOI18N
        overviewMenu.add(new JMenuItem(actionMap.get("showPostsTable"))); // NOI18N
        menuBar.add(overviewMenu);

        setComponent(tabbedPane);
        setMenuBar(menuBar);
    }

    private final GeldApp app;
    private final List<Account> accounts;
    private final List<Post> posts;
    private JTabbedPane tabbedPane;
}
