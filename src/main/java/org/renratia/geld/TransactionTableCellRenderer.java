package org.renratia.geld;

import static javax.swing.SwingConstants.LEFT;
import static javax.swing.SwingConstants.RIGHT;

import java.awt.Color;
import java.awt.Component;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Currency;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.Transaction;
import org.renratia.geld.util.AccountUtils;
import org.renratia.geld.util.FormatUtils;

/**
 * A wrapper renderer that adds a green or yellow background colour, in
 * alternating dark and light shades per group of rows, based on whether the
 * transaction amount is positive or negative.
 *
 */
public class TransactionTableCellRenderer implements TableCellRenderer, RowSorterListener {
    /**
     * 
     * @param renderer The default renderer to wrap.
     * @param accounts The list of accounts in the application.
     * @param account The account for which to display the transactions. 
     * @param table The table for which this renderer is being used.
     */
    public TransactionTableCellRenderer(TableCellRenderer renderer, List<Account> accounts, Account account, JTable table) {
        this.renderer = renderer;
        this.accounts = accounts;
        this.transactions = account.getTransactions();
        this.table = table;
        currencyFormatter = FormatUtils.getCurrencyFormatter(account.getCurrency());
        // The sorter is listened to so row grouping is recomputed after each sort. Only a sorter
        // already present at construction is tracked.
        if (table.getRowSorter() != null) {
            table.getRowSorter().addRowSorterListener(this);
        }
        // Must run after table and transactions are set, because the grouping reads both.
        determineRowGrouping();
    }
    
    /**
     * 
     * @param renderer The default renderer to wrap.
     * @param accounts The list of accounts in the application.
     * @param post The post for which to display the transactions. 
     * @param table The table for which this renderer is being used.
     */
    public TransactionTableCellRenderer(TableCellRenderer renderer, List<Account> accounts, Post post, JTable table) {
        this.renderer = renderer;
        this.accounts = accounts;
        this.transactions = post.getTransactions();
        this.table = table;
        currencyFormatter = FormatUtils.getCurrencyFormatter(post.getCurrency());
        if (table.getRowSorter() != null) {
            table.getRowSorter().addRowSorterListener(this);
        }
        determineRowGrouping();
    }
    
    /**
     * 
     * @param renderer The default renderer to wrap.
     * @param transactions The list of transactions that is linked to the table
     *     model for the table for which this renderer is being used.
     * @param currency The currency used to format the amounts.
     * @param table The table for which this renderer is being used.
     */
    public TransactionTableCellRenderer(TableCellRenderer renderer, List<Transaction> transactions, Currency currency, JTable table) {
        this.renderer = renderer;
        this.accounts = null;
        this.transactions = transactions;
        this.table = table;
        currencyFormatter = FormatUtils.getCurrencyFormatter(currency);
        if (table.getRowSorter() != null) {
            table.getRowSorter().addRowSorterListener(this);
        }
        determineRowGrouping();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // The wrapped renderer does the base rendering. Only JLabel results are recoloured and
        // reformatted.
        Component component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            // Selected rows keep the selection background.
            if (! isSelected) {
                // Sign is decided by the model row's transaction, while shading uses the view row,
                // because dark[] is built in view order.
                int modelRow = (table.getRowSorter() != null) ? table.getRowSorter().convertRowIndexToModel(row) : row;
                Transaction transaction = transactions.get(modelRow);
                // A null amount is coloured as positive.
                boolean positive = (transaction.getAmount() == null) || (transaction.getAmount().compareTo(BigDecimal.ZERO) >= 0);
                if (positive) {
                    // dark[] was sized at the last grouping pass, from the view row count or the
                    // list size.
                    if (dark[row]) {
                        label.setBackground(POSITIVE_DARK);
                    } else {
                        label.setBackground(POSITIVE_LIGHT);
                    }
                } else {
                    if (dark[row]) {
                        label.setBackground(NEGATIVE_DARK);
                    } else {
                        label.setBackground(NEGATIVE_LIGHT);
                    }
                }
            }
            // Amounts use the currency formatter chosen at construction. Dates use the
            // default-locale MEDIUM style.
            if (value instanceof Number) {
                label.setText(currencyFormatter.format(value));
                label.setIcon(null);
                label.setHorizontalAlignment(RIGHT);
            } else if (value instanceof Date) {
                label.setText(dateFormatter.format(value));
                label.setIcon(null);
                label.setHorizontalAlignment(RIGHT);
            } else if (value instanceof Account) {
                label.setText(AccountUtils.getTitle(accounts, (Account) value, true));
                label.setIcon(AccountUtils.getIcon((Account) value, 12));
                label.setHorizontalAlignment(LEFT);
            } else {
                // The icon and alignment are reset on every call because the wrapped renderer may
                // reuse the same label for each cell.
                label.setIcon(null);
                label.setHorizontalAlignment(LEFT);
            }
        }
        return component;
    }

    @Override
    public void sorterChanged(RowSorterEvent e) {
        // Only SORTED events trigger regrouping, because the view order is final at that point.
        if (e.getType() == RowSorterEvent.Type.SORTED) {
            determineRowGrouping();
        }
    }
    
    /**
     * Fills dark[] per view row. Without a sorter or sort keys, the shading alternates per row,
     * starting dark. Otherwise consecutive rows with equal values in the primary sort column share
     * a shade, and the shade flips between groups. For example, A, A, B, C, C gives dark, dark,
     * light, dark, dark. A leading null value starts light, since it equals the initial
     * previousValue.
     */
    private void determineRowGrouping() {
        // The cast assumes the table's sorter is a TableRowSorter.
        TableRowSorter<TransactionsTableModel> rowSorter = (TableRowSorter) table.getRowSorter();
        if (rowSorter == null) {
            dark = new boolean[transactions.size()];
            for (int i = 0; i < dark.length; i++) {
                dark[i] = (i % 2) == 0;
            }
        } else {
            dark = new boolean[rowSorter.getViewRowCount()];
            TableModel tableModel = table.getModel();
            Object previousValue = null;
            if (rowSorter.getSortKeys().isEmpty()) {
                for (int i = 0; i < dark.length; i++) {
                    dark[i] = (i % 2) == 0;
                }
            } else {
                boolean nextDark = false;
                int column = rowSorter.getSortKeys().get(0).getColumn();
                for (int i = 0; i < dark.length; i++) {
                    // Only the first sort key's column is compared, using equals on the model
                    // values.
                    Object value = tableModel.getValueAt(rowSorter.convertRowIndexToModel(i), column);
                    if ((value != null) ? (! value.equals(previousValue)) : (previousValue != null)) {
                        nextDark = ! nextDark;
                        previousValue = value;
                    }
                    dark[i] = nextDark;
                }
            }
        }
    }
    
    /**
     * Halves each channel's distance to white (c becomes c/2 + 128). GREEN (0,255,0) becomes
     * (128,255,128), then (192,255,192) as POSITIVE_DARK, then (224,255,224) as POSITIVE_LIGHT.
     */
    private static Color fade(Color colour) {
        return new Color(colour.getRed() / 2 + 128, colour.getGreen() / 2 + 128, colour.getBlue() / 2 + 128);
    }
    
    private final List<Account> accounts;
    private final TableCellRenderer renderer;
    private final List<Transaction> transactions;
    private final NumberFormat currencyFormatter;
    private final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private final JTable table;
    private boolean[] dark;
    
    private static final Color POSITIVE_DARK = fade(fade(Color.GREEN));
    private static final Color POSITIVE_LIGHT = fade(POSITIVE_DARK);
    private static final Color NEGATIVE_DARK = fade(fade(Color.YELLOW));
    private static final Color NEGATIVE_LIGHT = fade(NEGATIVE_DARK);
}
