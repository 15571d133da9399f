/*
 * Steps through table rows in view order and returns the matching transactions, mapping each view
 * row to its model row through the RowSorter. The direction of the first sort key picks the way of
 * travel: with an ascending key next() moves down the view, with a descending one it moves up, so
 * next() always follows the key's values the same way. The cursor starts at the selected view row,
 * and all changing operations are rejected.
 */
package org.renratia.geld;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

import org.renratia.geld.domain.Transaction;

class SortedTransactionsIterator implements ListIterator<Transaction> {
    SortedTransactionsIterator(List<Transaction> transactions, int selectedRow, RowSorter rowSorter) {
        this.transactions = transactions;
        this.selectedRow = selectedRow;
        this.rowSorter = rowSorter;
        reverseOrder = false;
        final List<? extends RowSorter.SortKey> sortKeys = rowSorter.getSortKeys();
        // Only the first sort key counts, and the sorter must have at least one, otherwise get(0)
        // fails.
        if (sortKeys.get(0).getSortOrder() == SortOrder.DESCENDING) {
            reverseOrder = true;
        }
    }

    public boolean hasNext() {
        if (reverseOrder) {
            return selectedRow > 0;
        } else {
            return selectedRow < rowSorter.getViewRowCount() - 1;
        }
    }

    public Transaction next() {
        if (reverseOrder) {
            // E.g. reversed at view row 3, next() moves to view row 2 and returns the transaction
            // at that row's model index; at row 0 it throws.
            if (selectedRow < 1) {
                throw new NoSuchElementException();
            }
            selectedRow--;
            return transactions.get(rowSorter.convertRowIndexToModel(selectedRow));
        } else {
            if (selectedRow > transactions.size() - 2) {
                throw new NoSuchElementException();
            }
            selectedRow++;
            return transactions.get(rowSorter.convertRowIndexToModel(selectedRow));            
        }
    }

    public boolean hasPrevious() {
        if (reverseOrder) {
            return selectedRow < rowSorter.getViewRowCount() - 1;
        } else {
            return selectedRow > 0;
        }
    }

    public Transaction previous() {
        if (reverseOrder) {
            if (selectedRow > transactions.size() - 2) {
                throw new NoSuchElementException();
            }
            selectedRow++;
            return transactions.get(rowSorter.convertRowIndexToModel(selectedRow));            
        } else {
            if (selectedRow < 1) {
                throw new NoSuchElementException();
            }
            selectedRow--;
            return transactions.get(rowSorter.convertRowIndexToModel(selectedRow)); 
            
        }
    }

    /**
     * Returns the view row next() would move to, e.g. 2 from row 3 when reversed, 4 when not.
     */
    public int nextIndex() {
        if (reverseOrder) {
            return selectedRow - 1;
        } else {
            return selectedRow + 1;
        }
    }

    public int previousIndex() {
        if (reverseOrder) {
            return selectedRow + 1;
        } else {
            return selectedRow - 1;
        }
    }

    public void remove() {
        throw new UnsupportedOperationException("Not supported");
    }

    public void set(Transaction e) {
        throw new UnsupportedOperationException("Not supported");
    }

    public void add(Transaction e) {
        throw new UnsupportedOperationException("Not supported");
    }
    
    private List<Transaction> transactions;
    /**
     * Current view row; each next() or previous() moves it by one.
     */
    private int selectedRow;
    private RowSorter rowSorter;
    private boolean reverseOrder;
}
