/*
 * Builds a scrollable financial summary for one period: a rolling twelve months, a calendar year,
 * or a single month, chosen by the constructor. Each constructor fixes the period bounds, the
 * texts shown in column headings and the title, and then calls init to build the fixed frame and
 * fill the statistics panel. The statistics panel holds an accounts table and a posts table, each
 * with one totals row per currency. The rows are built by shared helpers that append cells to a
 * GridBagLayout in order and add each amount into a per-currency array of TotalAndReliability
 * slots. The refresh action clears and rebuilds the statistics panel from the same account and
 * post lists.
 */
package org.renratia.geld;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.IntraAccountTransactionsPost;
import org.renratia.geld.domain.Post;
import org.renratia.geld.util.AccountUtils;
import org.renratia.geld.util.FormatUtils;

/**
 * The period fields are final and set once by a constructor, so a different period needs a new
 * instance; refresh only recomputes amounts for the same period.
 */
public class PeriodOverview extends JPanel {
    /**
     * Rolling period: the twelve months up to and including today, with month averages shown and
     * year left at 0 as the marker for this view.
     */
    public PeriodOverview(GeldApp app, List<Account> accounts, List<Post> posts) {
        this.app = app;
        this.accounts = accounts;
        this.posts = posts;
        year = 0;
        month = -1;
        showMonthAverages = true;
        
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Built before the calendar is moved, so the end heading names today itself; substring(2)
        // keeps the last two digits of a four-digit year.
        endDateText = cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + Integer.toString(cal.get(Calendar.YEAR)).substring(2);
        // endDate is midnight at the start of tomorrow, the first instant after the period, so
        // every moment of today falls inside it.
        cal.add(Calendar.DAY_OF_MONTH, 1);
        endDate = cal.getTime();
        // Going back twelve months from tomorrow makes startDate the day after today one year
        // earlier, which is also the day that startDateText names.
        cal.add(Calendar.MONTH, -12);
        startDate = cal.getTime();
        startDateText = cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + Integer.toString(cal.get(Calendar.YEAR)).substring(2);
        title = "de afgelopen twaalf maanden";
        init();
    }
    
    /**
     * Calendar-year period from January 1 of year up to January 1 of the next year; the headings
     * carry no year because the title already shows it.
     */
    public PeriodOverview(GeldApp app, List<Account> accounts, List<Post> posts, int year) {
        this.app = app;
        this.accounts = accounts;
        this.posts = posts;
        this.year = year;
        month = -1;
        showMonthAverages = true;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, Calendar.JANUARY);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        startDate = cal.getTime();
        // Adding one year to January 1 gives the first instant after December 31, which is the
        // value of endDate.
        cal.add(Calendar.YEAR, 1);
        endDate = cal.getTime();
        startDateText = "1-1";
        endDateText = "31-12";
        title = Integer.toString(year);
        init();
    }
    
    /**
     * Single-month period; month is zero-based as Calendar.MONTH expects, which is why the heading
     * texts add 1 to it.
     */
    public PeriodOverview(GeldApp app, List<Account> accounts, List<Post> posts, int year, int month) {
        this.app = app;
        this.accounts = accounts;
        this.posts = posts;
        this.year = year;
        this.month = month;
        // Averages are turned off because the amounts already cover only one month, so dividing by
        // 12 would mean nothing here.
        showMonthAverages = false;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        startDate = cal.getTime();
        // endDate becomes midnight on the first day of the following month, the first instant
        // after the period.
        cal.add(Calendar.MONTH, 1);
        endDate = cal.getTime();
        startDateText = "1-" + (month + 1);
        // Stepping back one day from the next month's first day gives the month's last day number;
        // for month 1 (February) in a leap year endDateText becomes "29-2".
        cal.add(Calendar.DATE, -1);
        endDateText = cal.get(Calendar.DAY_OF_MONTH) + "-" + (month + 1);
        // The month name in the title comes from the default locale, since no locale is passed to
        // SimpleDateFormat.
        DateFormat dateFormat = new SimpleDateFormat("MMMM yyyy");
        title = dateFormat.format(startDate);
        init();
    }
    
    /**
     * initComponents must run first because initStatisticsPanel fills jPanel1, which
     * initComponents creates.
     */
    private void init() {
        initComponents();
        initStatisticsPanel();
        // Sets scrolling by 10 pixels per arrow step, since the default scrolls the large
        // statistics table very slowly.
        jScrollPane1.getVerticalScrollBar().setUnitIncrement(10);
        jScrollPane1.getHorizontalScrollBar().setUnitIncrement(10);
    }
    
    /**
     * Bound to the button through the action map in initComponents; it rebuilds only the
     * statistics panel, so changes made to the shown accounts and posts appear without a new
     * instance.
     */
    @Action
    public void refresh() {
        initStatisticsPanel();
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public List<Post> getPosts() {
        return posts;
    }

    /**
     * endDate is the first instant after the period, not its last day, and it is the moment at
     * which the closing balances are read.
     */
    public Date getEndDate() {
        return endDate;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Returns 0 for the rolling twelve-month view, which has no single year.
     */
    public int getYear() {
        return year;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanel1 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();

        setName("Form"); // NOI18N

        // The heading text comes from the resource map of this class, not from a literal.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(GeldApp.class).getContext().getResourceMap(PeriodOverview.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jPanel1.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 10, 10));
        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.GridBagLayout());
        // jPanel1 is the only child of the scroll pane, and initStatisticsPanel replaces all its
        // contents on each build.
        jScrollPane1.setViewportView(jPanel1);

        // The "refresh" key resolves to the @Action method refresh of this instance, so the button
        // calls it when clicked.
        javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(GeldApp.class).getContext().getActionMap(PeriodOverview.class, this);
        jButton1.setAction(actionMap.get("refresh")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N

        // Stacks the heading label, the scroll pane and the refresh button top to bottom; only the
        // scroll pane stretches with the panel.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 753, Short.MAX_VALUE)
                    .addComponent(jLabel1)
                    .addComponent(jButton1))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 550, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButton1)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Rebuilds jPanel1 from scratch: title, accounts table, posts table, footnote and a vertical
     * filler. The first IntraAccountTransactionsPost in posts gives the internal transfer amounts
     * that both tables subtract from their EUR totals, so posts must contain one such post.
     */
    private void initStatisticsPanel() {
        IntraAccountTransactionsPost intraAccountPost = null;
        for (Post post: posts) {
            if (post instanceof IntraAccountTransactionsPost) {
                intraAccountPost = (IntraAccountTransactionsPost) post;
                break;
            }
        }
        // Both amounts are computed once here and passed to both tables, so the accounts and posts
        // totals exclude the same internal transfers.
        final BigDecimal intraAccountReceived = intraAccountPost.getAmountReceivedBetween(startDate, endDate);
        final BigDecimal intraAccountPayed = intraAccountPost.getAmountPayedBetween(startDate, endDate);
        // Clearing first keeps a refresh from appending a second copy of every table below the
        // first.
        jPanel1.removeAll();
        final GridBagConstraints constraints = new GridBagConstraints();
        // REMAINDER puts each block added below on its own row; weightx 1.0 with NORTHWEST anchors
        // the blocks to the left edge as the panel widens.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.weightx = 1.0;
        jPanel1.add(new JLabel("<html><b><i>Financieel overzicht van " + title + "</i></b><br/><br/></html>"), constraints);
        // An empty list adds no table at all, not even its header row.
        if (! accounts.isEmpty()) {
            jPanel1.add(getAccountsPanel(accounts, intraAccountReceived, intraAccountPayed), constraints);
            jPanel1.add(new JLabel(" "), constraints);
        }
        // When there are no posts, the posts table is left out and the footnote follows the
        // accounts table directly.
        if (! posts.isEmpty()) {
            jPanel1.add(getPostsPanel(posts, intraAccountReceived, intraAccountPayed), constraints);
        }
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        jPanel1.add(new JLabel("<html><br/>* <i>Exclusief eventuele interne overboekingen.</i></html>"), constraints);
        // The last, empty panel takes all extra vertical space, which keeps the tables at the top
        // of the viewport.
        constraints.weighty = 1.0;
        jPanel1.add(new JPanel(), constraints);
        // The children changed after the panel may already be showing, so the layout has to be
        // redone and the panel painted again.
        jPanel1.validate();
        jPanel1.repaint();
    }
    
    /**
     * Builds the accounts table: a header, one row per account, then one totals row per currency.
     * Totals slots are 0 received, 1 paid, 2 start balance, 3 end balance, summed in the details
     * rows before the totals are drawn.
     */
    private JPanel getAccountsPanel(final List<Account> accounts, final BigDecimal intraAccountReceived, final BigDecimal intraAccountPayed) {
        final JPanel accountsPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.BASELINE_LEADING;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(0, 0, 0, 10);
        constraints.fill = GridBagConstraints.BOTH;
        addAccountHeaderRow(accountsPanel, constraints);
        // Keyed by currency, so amounts in different currencies are never added together; a
        // HashMap gives no fixed order to the totals rows.
        final Map<org.renratia.geld.domain.Currency, TotalAndReliability[]> totals = new HashMap<org.renratia.geld.domain.Currency, TotalAndReliability[]>();
        for (Account account: accounts) {
            addAccountDetailsRow(accountsPanel, account, constraints, totals);
        }
        // Internal transfers are subtracted only from the EUR received and paid sums; balances are
        // not changed, and other currencies are left alone.
        for (Entry<org.renratia.geld.domain.Currency, TotalAndReliability[]> entry: totals.entrySet()) {
            if (entry.getKey() == org.renratia.geld.domain.Currency.EUR) {
                final TotalAndReliability[] myTotals = entry.getValue();
                // A null total means no account in this currency gave an amount, so there is
                // nothing to subtract from and it stays empty.
                if (myTotals[0].total != null) {
                    myTotals[0].total = myTotals[0].total.subtract(intraAccountReceived);
                }
                if (myTotals[1].total != null) {
                    myTotals[1].total = myTotals[1].total.subtract(intraAccountPayed);
                }
            }
        }
        // Must run after the adjustment above, since the totals rows read the adjusted values.
        addAccountTotalsRows(accountsPanel, constraints, totals);
        return accountsPanel;
    }
    
    /**
     * Columns are bank, type, number, received, an optional average, paid, an optional average,
     * start balance and end balance: nine with averages, seven without. An empty label then closes
     * the row in the graph-button column.
     */
    private void addAccountHeaderRow(Container container, GridBagConstraints constraints) {
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        JLabel label = new JLabel("<html><i><b>Rekeningen</b></i><br/><br/></html>");
        container.add(label, constraints);
        constraints.gridwidth = 1;
        label = new JLabel("Bank");
        container.add(label, constraints);
        label = new JLabel("Soort Rekening");
        container.add(label, constraints);
        label = new JLabel("Rekeningnummer");
        container.add(label, constraints);
        label = new JLabel("Totaal Bijgeschreven");
        container.add(label, constraints);
        if (showMonthAverages) {
            label = new JLabel("(Per Maand)");
            container.add(label, constraints);
        }
        label = new JLabel("Totaal Afgeschreven");
        container.add(label, constraints);
        if (showMonthAverages) {
            label = new JLabel("(Per Maand)");
            container.add(label, constraints);
        }
        // The balance headings use the period texts, so the rolling view shows dates with a year
        // and the other views show dates without one.
        label = new JLabel("Saldo op " + startDateText);
        container.add(label, constraints);
        label = new JLabel("Saldo na " + endDateText);
        container.add(label, constraints);
        // GridBagLayout stores a copy of the constraints on each add, which is why this shared
        // object can be changed between adds without affecting cells already placed.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        container.add(new JLabel(), constraints);
        container.add(new JSeparator(JSeparator.HORIZONTAL), constraints);
    }

    /**
     * Appends one account row and adds its amounts into the slots for its currency, creating four
     * empty slots when the currency is first seen.
     */
    private void addAccountDetailsRow(Container container, final Account account, GridBagConstraints constraints, Map<org.renratia.geld.domain.Currency, TotalAndReliability[]> totals) {
        TotalAndReliability[] myTotals = totals.get(account.getCurrency());
        if (myTotals == null) {
            myTotals = new TotalAndReliability[4];
            for (int i = 0; i < myTotals.length; i++) {
                myTotals[i] = new TotalAndReliability();
            }
            totals.put(account.getCurrency(), myTotals);
        }
        boolean skipAccount = false, skipGraph = false, startReliable = true, endReliable = true;
        String reliabilityText = null;
        // An account with no transactions at all gets blank amount cells and no graph button.
        if (account.getTransactions().isEmpty()) {
            skipAccount = true;
            skipGraph = true;
        } else if (! startDate.after(account.getLastTransactionDate())) {
            // All transactions fall after the period, so the amounts are left blank while the
            // graph button is still shown.
            if (endDate.before(account.getFirstTransactionDate())) {
                skipAccount = true;
            } else if (account.getFirstTransactionDate().after(startDate)) {
                startReliable = false;
                reliabilityText = "Eerste mutatie valt na " + startDateText;
            } else if (account.getLastTransactionDate().before(endDate)) {
            }
        }
        // The bank, type and number cells each take one column.
        constraints.gridwidth = 1;
        JLabel label = new JLabel(account.getBankName());
        label.setIcon(AccountUtils.getIcon(account, 16));
        container.add(label, constraints);
        label = new JLabel(account.getAccountTypeName());
        container.add(label, constraints);
        // Clicking the account number asks the main view to open this account's transactions.
        label = new LinkLabel(account.getNumber(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((GeldView) app.getMainView()).openAccount(account);
            }
        });
        label.setToolTipText("Toon mutaties voor deze rekening");
        label.setFocusable(true);
        container.add(label, constraints);
        final org.jdesktop.application.ResourceMap resourceMap = app.getContext().getResourceMap(PeriodOverview.class);
        if (skipAccount) {
            // Spans the amount columns, so a kept graph button stays in its own column on this
            // row; without a graph button it ends the row.
            constraints.gridwidth = skipGraph ? GridBagConstraints.REMAINDER : (showMonthAverages ? 6 : 4);
            container.add(new JLabel(), constraints);
        } else {
            // The formatter follows the account's own currency, so each row shows its own currency
            // format.
            final NumberFormat currencyFormatter = FormatUtils.getCurrencyFormatter(account.getCurrency());
            // A null amount leaves an empty cell and adds nothing; the first non-null amount
            // becomes the total instead of being added to null.
            BigDecimal amount = account.getAmountReceivedBetween(startDate, endDate);
            if (amount != null) {
                myTotals[0].total = (myTotals[0].total == null) ? amount : myTotals[0].total.add(amount);
            }
            label = new JLabel((amount != null) ? currencyFormatter.format(amount) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            // One unreliable account marks the whole currency total as unreliable, which grays
            // that total as well.
            if ((! startReliable) || (! endReliable)) {
                myTotals[0].reliable = false;
                label.setForeground(Color.GRAY);
                label.setToolTipText(reliabilityText);
            }
            container.add(label, constraints);
            if (showMonthAverages) {
                // The average keeps the scale of the amount and rounds half up, so 0.06 divided by
                // 12 (exactly 0.005) is shown as 0.01.
                label = new JLabel((amount != null) ? currencyFormatter.format(amount.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP)) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if ((! startReliable) || (! endReliable)) {
                    label.setForeground(Color.GRAY);
                    label.setToolTipText(reliabilityText);
                }
                container.add(label, constraints);
            }
            amount = account.getAmountPayedBetween(startDate, endDate);
            if (amount != null) {
                myTotals[1].total = (myTotals[1].total == null) ? amount : myTotals[1].total.add(amount);
            }
            label = new JLabel((amount != null) ? currencyFormatter.format(amount) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if ((! startReliable) || (! endReliable)) {
                myTotals[1].reliable = false;
                label.setForeground(Color.GRAY);
                label.setToolTipText(reliabilityText);
            }
            container.add(label, constraints);
            if (showMonthAverages) {
                label = new JLabel((amount != null) ? currencyFormatter.format(amount.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP)) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if ((! startReliable) || (! endReliable)) {
                    label.setForeground(Color.GRAY);
                    label.setToolTipText(reliabilityText);
                }
                container.add(label, constraints);
            }
            // The start balance is read at startDate and takes only the start flag, because only a
            // late first transaction is flagged here.
            amount = account.getBalanceAt(startDate);
            if (amount != null) {
                myTotals[2].total = (myTotals[2].total == null) ? amount : myTotals[2].total.add(amount);
            }
            label = new JLabel((amount != null) ? currencyFormatter.format(amount) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if (! startReliable) {
                myTotals[2].reliable = false;
                label.setForeground(Color.GRAY);
                label.setToolTipText(reliabilityText);
            }
            container.add(label, constraints);
            // The end balance is read at endDate, the first instant after the period, which
            // matches the "na" heading.
            amount = account.getBalanceAt(endDate);
            if (amount != null) {
                myTotals[3].total = (myTotals[3].total == null) ? amount : myTotals[3].total.add(amount);
            }
            label = new JLabel((amount != null) ? currencyFormatter.format(amount) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if (! endReliable) {
                myTotals[3].reliable = false;
                label.setForeground(Color.GRAY);
                label.setToolTipText(reliabilityText);
            }
            container.add(label, constraints);
        }
        // REMAINDER makes the graph button, or the filler of a skipped row, the last cell of the
        // row.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        // When skipGraph is set, the skipped amount cell already ended the row with REMAINDER, so
        // no extra cell is needed.
        if (! skipGraph) {
            final JButton button = new JButton(resourceMap.getIcon("openGraph.icon"));
            button.setBorder(null);
            button.setContentAreaFilled(false);
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            button.setToolTipText("Toon grafiek voor deze rekening");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((GeldView) app.getMainView()).showGraph(account);
                }
            });
            container.add(button, constraints);
        }
    }

    /**
     * Writes a separator and then one totals row per currency, with amounts in the same columns as
     * the detail rows.
     */
    private void addAccountTotalsRows(Container container, GridBagConstraints constraints, Map<org.renratia.geld.domain.Currency, TotalAndReliability[]> totals) {
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        container.add(new JSeparator(JSeparator.HORIZONTAL), constraints);
        JLabel label;
        for (Entry<org.renratia.geld.domain.Currency, TotalAndReliability[]> entry: totals.entrySet()) {
            final org.renratia.geld.domain.Currency currency = entry.getKey();
            final TotalAndReliability[] myTotals = entry.getValue();
            // Spans the bank and type columns so that the Totaal link lands in the account-number
            // column.
            constraints.gridwidth = 2;
            container.add(new JLabel(), constraints);
            constraints.gridwidth = 1;
            label = new LinkLabel("<html><u><i>Totaal</i></u> *</html>", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((GeldView) app.getMainView()).openAllAccounts(currency);
                }
            });
            // java.util.Currency.getInstance throws IllegalArgumentException for names that are
            // not ISO 4217 codes, so every domain Currency name used here must be such a code.
            label.setToolTipText("Toon mutaties voor alle " + java.util.Currency.getInstance(currency.name()).getSymbol() + " rekeningen (exclusief evt. interne overboekingen)");
            label.setFocusable(true);
            container.add(label, constraints);
            // Gray marks any total to which at least one unreliable account contributed; the
            // totals rows carry no tooltip.
            final NumberFormat currencyFormatter = FormatUtils.getCurrencyFormatter(entry.getKey());
            label = new JLabel((myTotals[0].total != null) ? currencyFormatter.format(myTotals[0].total) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if (! myTotals[0].reliable) {
                label.setForeground(Color.GRAY);
            }
            container.add(label, constraints);
            if (showMonthAverages) {
                label = new JLabel((myTotals[0].total != null) ? currencyFormatter.format(myTotals[0].total.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP)) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if (! myTotals[0].reliable) {
                    label.setForeground(Color.GRAY);
                }
                container.add(label, constraints);
            }
            label = new JLabel((myTotals[1].total != null) ? currencyFormatter.format(myTotals[1].total) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if (! myTotals[1].reliable) {
                label.setForeground(Color.GRAY);
            }
            container.add(label, constraints);
            if (showMonthAverages) {
                label = new JLabel((myTotals[1].total != null) ? currencyFormatter.format(myTotals[1].total.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP)) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if (! myTotals[1].reliable) {
                    label.setForeground(Color.GRAY);
                }
                container.add(label, constraints);
            }
            label = new JLabel((myTotals[2].total != null) ? currencyFormatter.format(myTotals[2].total) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if (! myTotals[2].reliable) {
                label.setForeground(Color.GRAY);
            }
            container.add(label, constraints);
            label = new JLabel((myTotals[3].total != null) ? currencyFormatter.format(myTotals[3].total) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if (! myTotals[3].reliable) {
                label.setForeground(Color.GRAY);
            }
            container.add(label, constraints);
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            // The graph button on a totals row shows the combined graph of all accounts in this
            // currency.
            final org.jdesktop.application.ResourceMap resourceMap = app.getContext().getResourceMap(PeriodOverview.class);
            final JButton button = new JButton(resourceMap.getIcon("openGraph.icon"));
            button.setBorder(null);
            button.setContentAreaFilled(false);
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            button.setToolTipText("Toon grafiek voor alle " + java.util.Currency.getInstance(currency.name()).getSymbol() + " rekeningen (exclusief evt. interne overboekingen)");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((GeldView) app.getMainView()).showAllAccountsGraph(currency);
                }
            });
            container.add(button, constraints);
        }
    }

    /**
     * Builds the posts table with the same pattern as the accounts table, but with a recursive row
     * tree and different totals slots. Balance columns are added only when at least one post has a
     * start balance, so one such post adds them to every row.
     */
    private JPanel getPostsPanel(final List<Post> posts, final BigDecimal intraAccountReceived, final BigDecimal intraAccountPayed) {
        // Only top-level posts are checked; a start balance on a child post alone does not turn
        // the balance columns on.
        boolean includeBalance = false;
        for (Post post: posts) {
            if (post.getStartBalance() != null) {
                includeBalance = true;
                break;
            }
        }
        final JPanel postsPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.BASELINE_LEADING;
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        constraints.insets = new Insets(0, 0, 0, 10);
        constraints.fill = GridBagConstraints.BOTH;
        addPostHeaderRow(postsPanel, constraints, includeBalance);
        // Slot order here differs from accounts: 0 start balance, 1 end balance, 2 received, 3
        // paid, following the column order of this table.
        final Map<org.renratia.geld.domain.Currency, TotalAndReliability[]> totals = new HashMap<org.renratia.geld.domain.Currency, TotalAndReliability[]>();
        for (Post post: posts) {
            addPostDetailsRow(postsPanel, post, constraints, 0, totals, includeBalance);
        }
        // The internal transfer amounts are taken off slots 2 and 3, the EUR received and paid
        // totals, which matches the footnote marker on the totals label.
        for (Entry<org.renratia.geld.domain.Currency, TotalAndReliability[]> entry: totals.entrySet()) {
            if (entry.getKey() == org.renratia.geld.domain.Currency.EUR) {
                final TotalAndReliability[] myTotals = entry.getValue();
                if (myTotals[2].total != null) {
                    myTotals[2].total = myTotals[2].total.subtract(intraAccountReceived);
                }
                if (myTotals[3].total != null) {
                    myTotals[3].total = myTotals[3].total.subtract(intraAccountPayed);
                }
            }
        }
        addPostTotalsRows(postsPanel, constraints, totals, includeBalance);
        return postsPanel;
    }

    /**
     * Column count is 1 name column plus 2 optional balances plus received and paid with optional
     * averages: 7, 5, 5 or 3 columns before the graph column.
     */
    private void addPostHeaderRow(Container container, GridBagConstraints constraints, boolean includeBalance) {
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        JLabel label = new JLabel("<html><i><b>Posten</b></i><br/><br/></html>");
        container.add(label, constraints);
        constraints.gridwidth = 1;
        label = new JLabel("Naam");
        container.add(label, constraints);
        if (includeBalance) {
            label = new JLabel("Saldo op " + startDateText);
            container.add(label, constraints);
            label = new JLabel("Saldo na " + endDateText);
            container.add(label, constraints);
        }
        label = new JLabel("Totaal Binnen Gekomen");
        container.add(label, constraints);
        if (showMonthAverages) {
            label = new JLabel("(Per Maand)");
            container.add(label, constraints);
        }
        label = new JLabel("Totaal Uitgegeven");
        container.add(label, constraints);
        if (showMonthAverages) {
            label = new JLabel("(Per Maand)");
            container.add(label, constraints);
        }
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        container.add(new JLabel(), constraints);
        container.add(new JSeparator(JSeparator.HORIZONTAL), constraints);
    }

    /**
     * Appends the row for post and then, recursively, one row per child with indent one deeper.
     * Only calls with a non-null totals map add into totals; the recursive calls pass null, so
     * children are shown but not counted a second time within their parent.
     */
    private void addPostDetailsRow(Container container, final Post post, GridBagConstraints constraints, int indent, Map<org.renratia.geld.domain.Currency, TotalAndReliability[]> totals, boolean includeBalance) {
        TotalAndReliability[] myTotals = null;
        // Slots are created lazily per currency, as in the accounts table, but only for top-level
        // calls.
        if (totals != null) {
            myTotals = totals.get(post.getCurrency());
            if (myTotals == null) {
                myTotals = new TotalAndReliability[4];
                for (int i = 0; i < myTotals.length; i++) {
                    myTotals[i] = new TotalAndReliability();
                }
                totals.put(post.getCurrency(), myTotals);
            }
        }
        boolean skipPost = false, skipGraph = false, startReliable = true, endReliable = true;
        String reliabilityText = null;
        if (post.getTransactions().isEmpty()) {
            skipPost = true;
            skipGraph = true;
        } else if (! startDate.after(post.getLastTransactionDate())) {
            if (endDate.before(post.getFirstTransactionDate())) {
                skipPost = true;
            } else if (post.getFirstTransactionDate().after(startDate)) {
                startReliable = false;
                reliabilityText = "Eerste mutatie valt na " + startDateText;
            } else if (post.getLastTransactionDate().before(endDate)) {
            }
        }
        constraints.gridwidth = 1;
        // Only the name cell is shifted right by 10 pixels per indent level; the left inset is
        // reset right after so the amount columns stay aligned.
        constraints.insets.left = indent * 10;
        JLabel label = new LinkLabel(post.getName(), new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ((GeldView) app.getMainView()).openPost(post);
            }
        });
        label.setToolTipText("Toon mutaties voor deze post");
        label.setFocusable(true);
        container.add(label, constraints);
        constraints.insets.left = 0;
        final NumberFormat currencyFormatter = FormatUtils.getCurrencyFormatter(post.getCurrency());
        if (skipPost) {
            // Spans all amount columns of this layout: 6 with balances and averages, 4 with only
            // one of them, 2 with neither.
            constraints.gridwidth = (includeBalance ? (showMonthAverages ? 6 : 4) : (showMonthAverages ? 4 : 2));
            container.add(new JLabel(), constraints);
        } else {
            // The right margin grows by 15 pixels per level, so the amounts of nested posts step
            // inward; indent 2 gives 2 * 15 + 10 = 40 pixels.
            constraints.insets.right = indent * 15 + 10;
            if (includeBalance) {
                BigDecimal amount = post.getBalanceAt(startDate);
                if ((amount != null) && (myTotals != null)) {
                    myTotals[0].total = (myTotals[0].total == null) ? amount : myTotals[0].total.add(amount);
                }
                label = new JLabel((amount != null) ? currencyFormatter.format(amount) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if (! startReliable) {
                    if (myTotals != null) {
                        myTotals[0].reliable = false;
                    }
                    label.setForeground(Color.GRAY);
                    label.setToolTipText(reliabilityText);
                }
                container.add(label, constraints);
                amount = post.getBalanceAt(endDate);
                if ((amount != null) && (myTotals != null)) {
                    myTotals[1].total = (myTotals[1].total == null) ? amount : myTotals[1].total.add(amount);
                }
                label = new JLabel((amount != null) ? currencyFormatter.format(amount) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if (! endReliable) {
                    if (myTotals != null) {
                        myTotals[1].reliable = false;
                    }
                    label.setForeground(Color.GRAY);
                    label.setToolTipText(reliabilityText);
                }
                container.add(label, constraints);
            }
            // Received and paid are always shown, and both are grayed when either reliability flag
            // is cleared.
            BigDecimal amount = post.getAmountReceivedBetween(startDate, endDate);
            if ((amount != null) && (myTotals != null)) {
                myTotals[2].total = (myTotals[2].total == null) ? amount : myTotals[2].total.add(amount);
            }
            label = new JLabel((amount != null) ? currencyFormatter.format(amount) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if ((! startReliable) || (! endReliable)) {
                if (myTotals != null) {
                    myTotals[2].reliable = false;
                }
                label.setForeground(Color.GRAY);
                label.setToolTipText(reliabilityText);
            }
            container.add(label, constraints);
            if (showMonthAverages) {
                label = new JLabel((amount != null) ? currencyFormatter.format(amount.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP)) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if ((! startReliable) || (! endReliable)) {
                    label.setForeground(Color.GRAY);
                    label.setToolTipText(reliabilityText);
                }
                container.add(label, constraints);
            }
            amount = post.getAmountPayedBetween(startDate, endDate);
            if ((amount != null) && (myTotals != null)) {
                myTotals[3].total = (myTotals[3].total == null) ? amount : myTotals[3].total.add(amount);
            }
            label = new JLabel((amount != null) ? currencyFormatter.format(amount) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if ((! startReliable) || (! endReliable)) {
                if (myTotals != null) {
                    myTotals[3].reliable = false;
                }
                label.setForeground(Color.GRAY);
                label.setToolTipText(reliabilityText);
            }
            container.add(label, constraints);
            if (showMonthAverages) {
                label = new JLabel((amount != null) ? currencyFormatter.format(amount.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP)) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if ((! startReliable) || (! endReliable)) {
                    label.setForeground(Color.GRAY);
                    label.setToolTipText(reliabilityText);
                }
                container.add(label, constraints);
            }
        }
        // The graph button or filler ends each post row, which keeps the child rows added below
        // starting on a new line.
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        if (! skipGraph) {
            constraints.insets.right = 10;
            final org.jdesktop.application.ResourceMap resourceMap = app.getContext().getResourceMap(PeriodOverview.class);
            final JButton button = new JButton(resourceMap.getIcon("openGraph.icon"));
            button.setBorder(null);
            button.setContentAreaFilled(false);
            button.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            button.setToolTipText("Toon grafiek voor deze post");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ((GeldView) app.getMainView()).showGraph(post);
                }
            });
            container.add(button, constraints);
        } else {
            // Unlike the accounts table, a post row without a graph button gets an empty cell
            // here, because its skipped cell does not use REMAINDER.
            container.add(new JLabel(), constraints);
        }
        // Children are appended right below their parent, depth first, so a nested tree reads top
        // to bottom as an indented list.
        if (! post.getChildren().isEmpty()) {
            for (Post child: post.getChildren()) {
                // The right inset is not reset before recursing, so each child sets its own value
                // again before its amounts are added.
                addPostDetailsRow(container, child, constraints, indent + 1, null, includeBalance);
            }
        }
    }
    
    /**
     * Writes a separator and one totals row per currency in the column order of the posts header.
     */
    private void addPostTotalsRows(Container container, GridBagConstraints constraints, Map<org.renratia.geld.domain.Currency, TotalAndReliability[]> totals, boolean includeBalance) {
        constraints.gridwidth = GridBagConstraints.REMAINDER;
        container.add(new JSeparator(JSeparator.HORIZONTAL), constraints);
        JLabel label;
        for (Entry<org.renratia.geld.domain.Currency, TotalAndReliability[]> entry: totals.entrySet()) {
            final TotalAndReliability[] myTotals = entry.getValue();
            constraints.gridwidth = 1;
            // Unlike the accounts totals, this label is not a link and the row has no graph
            // button, only a filler to close the row.
            label = new JLabel("<html><i>Totaal</i> *</html>");
            container.add(label, constraints);
            final NumberFormat currencyFormatter = FormatUtils.getCurrencyFormatter(entry.getKey());
            if (includeBalance) {
                label = new JLabel((myTotals[0].total != null) ? currencyFormatter.format(myTotals[0].total) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if (! myTotals[0].reliable) {
                    label.setForeground(Color.GRAY);
                }
                container.add(label, constraints);
                label = new JLabel((myTotals[1].total != null) ? currencyFormatter.format(myTotals[1].total) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if (! myTotals[1].reliable) {
                    label.setForeground(Color.GRAY);
                }
                container.add(label, constraints);
            }
            label = new JLabel((myTotals[2].total != null) ? currencyFormatter.format(myTotals[2].total) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if (! myTotals[2].reliable) {
                label.setForeground(Color.GRAY);
            }
            container.add(label, constraints);
            if (showMonthAverages) {
                label = new JLabel((myTotals[2].total != null) ? currencyFormatter.format(myTotals[2].total.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP)) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if (! myTotals[2].reliable) {
                    label.setForeground(Color.GRAY);
                }
                container.add(label, constraints);
            }
            label = new JLabel((myTotals[3].total != null) ? currencyFormatter.format(myTotals[3].total) : null);
            label.setHorizontalAlignment(SwingConstants.TRAILING);
            if (! myTotals[3].reliable) {
                label.setForeground(Color.GRAY);
            }
            container.add(label, constraints);
            if (showMonthAverages) {
                label = new JLabel((myTotals[3].total != null) ? currencyFormatter.format(myTotals[3].total.divide(BigDecimal.valueOf(12), RoundingMode.HALF_UP)) : null);
                label.setHorizontalAlignment(SwingConstants.TRAILING);
                if (! myTotals[3].reliable) {
                    label.setForeground(Color.GRAY);
                }
                container.add(label, constraints);
            }
            // The empty REMAINDER label closes the row, so the next currency's totals start on a
            // new line.
            constraints.gridwidth = GridBagConstraints.REMAINDER;
            container.add(new JLabel(), constraints);
        }
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    /**
     * Holds the generated statistics content; initStatisticsPanel is the only code that fills it.
     */
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables

    private final GeldApp app;
    /**
     * The accounts and posts lists are read again on every refresh.
     */
    private final List<Account> accounts;
    private final List<Post> posts;
    /**
     * month is zero-based and -1 when the view is not a single month; year is 0 for the rolling
     * view.
     */
    private final int year, month;
    /**
     * The period runs from startDate inclusive up to endDate, which is the first instant after it;
     * both are local midnights.
     */
    private final Date endDate, startDate;
    /**
     * Texts used in the balance headings and the reliability tooltip, and the title placed in the
     * panel heading.
     */
    private final String startDateText, endDateText, title;
    /**
     * When true, every table gets a column after received and after paid holding the amount
     * divided by 12.
     */
    private final boolean showMonthAverages;

    /**
     * One per-currency totals cell: a running sum plus a flag telling whether every contributing
     * row was reliable.
     */
    static class TotalAndReliability {
        /**
         * Stays null until a row in this currency gives a non-null amount, so an empty total is
         * shown as an empty cell rather than zero.
         */
        BigDecimal total;
        /**
         * Starts true and is only ever cleared, so a single unreliable row grays the total for
         * good until the next rebuild.
         */
        boolean reliable = true;
    }
}
