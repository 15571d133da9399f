/*
 * Read-only TableModel that shows a list of transactions in seven fixed columns, with rows
 * indexing that list directly. The Account constructor registers for the account's "transactions"
 * property, so a change there notifies every table listener with a whole-table event. The list
 * constructor registers nothing, so its caller must call transactionsChanged after changing the
 * list. The COLUMN_* indexes are shared with the filter and renderers.
 */
package org.renratia.geld;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.Transaction;

public class TransactionsTableModel implements TableModel, PropertyChangeListener {
    /**
     * Holds the account's list as returned at construction and listens only to its "transactions"
     * property.
     */
    public TransactionsTableModel(Account account) {
        this.transactions = account.getTransactions();
        account.addPropertyChangeListener("transactions", this);
    }
    
    /**
     * No change notification is wired up here; the owner must call transactionsChanged itself.
     */
    public TransactionsTableModel(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    @Override
    public int getRowCount() {
        return transactions.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMN_NAMES.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // Valid indexes are 0 to 6, matching the COLUMN_* constants.
        return COLUMN_NAMES[columnIndex];
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        // JTable and TableRowSorter use these classes to pick default renderers and comparators,
        // so dates and amounts sort by value rather than as text.
        switch (columnIndex) {
            case COLUMN_ACCOUNT:
                return Account.class;
            case COLUMN_DATE:
                return Date.class;
            case COLUMN_AMOUNT:
                return BigDecimal.class;
            case COLUMN_COUNTER_ACCOUNT:
            case COLUMN_NAME:
            case COLUMN_DESCRIPTION:
            case COLUMN_POSTS:
                return String.class;
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        Transaction transaction = transactions.get(rowIndex);
        switch (columnIndex) {
            case COLUMN_ACCOUNT:
                return transaction.getAccount();
            case COLUMN_DATE:
                return transaction.getDate();
            case COLUMN_AMOUNT:
                return transaction.getAmount();
            case COLUMN_COUNTER_ACCOUNT:
                return transaction.getAccountNumber();
            case COLUMN_NAME:
                return transaction.getName();
            case COLUMN_DESCRIPTION:
                // Newlines become spaces so that multi-line descriptions fit a single-line cell.
                return (transaction.getDescription() != null) ? transaction.getDescription().replace('\n', ' ') : null;
            case COLUMN_POSTS:
                // Post names are joined with ", ", for example "Food, Rent". A transaction without
                // posts gives an empty string.
                StringBuilder sb =new StringBuilder();
                for (Post post: transaction.getPosts()) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(post.getName());
                }
                return sb.toString();
            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        // Never reached through a JTable, because isCellEditable always returns false.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public void addTableModelListener(TableModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeTableModelListener(TableModelListener l) {
        listeners.remove(l);
    }
    
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("transactions")) {
            transactionsChanged();
        }
    }
    
    /**
     * A TableModelEvent built from just the source means all rows may have changed, so views and
     * sorters rebuild completely.
     */
    public void transactionsChanged() {
        for (TableModelListener listener: listeners) {
            listener.tableChanged(new TableModelEvent(this));
        }
    }
    
    private final List<Transaction> transactions;
    /**
     * A set, so registering the same listener twice notifies it only once; the notification order
     * is unspecified.
     */
    private Set<TableModelListener> listeners = new HashSet<TableModelListener>();
    
    /**
     * The order must match the COLUMN_* constants below.
     */
    private static final String[] COLUMN_NAMES = {"Rekening", "Datum", "Bedrag", "Tegenrekening", "Naam / Omschrijving", "Mededelingen", "Post(en)"};
    public static final int COLUMN_ACCOUNT = 0;
    public static final int COLUMN_DATE = 1;
    public static final int COLUMN_AMOUNT = 2;
    public static final int COLUMN_COUNTER_ACCOUNT = 3;
    public static final int COLUMN_NAME = 4;
    public static final int COLUMN_DESCRIPTION = 5;
    public static final int COLUMN_POSTS = 6;
}
