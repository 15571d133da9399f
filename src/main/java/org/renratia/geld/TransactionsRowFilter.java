/*
 * Filters transaction rows by a text pattern. A row passes when the base PatternRowFilter matches
 * its counter account, name or description column. It also passes when the pattern parses as an
 * amount equal to the row's amount or its negation, or when the pattern matches the row's date in
 * medium format.
 */
package org.renratia.geld;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.RowFilter;

/**
 * A pattern matching row filter for transactions.
 *
 */
class TransactionsRowFilter extends PatternRowFilter<TransactionsTableModel, Integer> {
    TransactionsRowFilter(String pattern) {
        super(pattern, new int[] {TransactionsTableModel.COLUMN_COUNTER_ACCOUNT, TransactionsTableModel.COLUMN_NAME, TransactionsTableModel.COLUMN_DESCRIPTION});
        // If the pattern is an amount, normalise it so that we can recognise it
        pattern = pattern.replace(" ", "").replace(".", "").replace(",", ".");
        // Spaces and dots are dropped and a comma becomes the decimal point, so "1.234,50" turns
        // into 1234.50. Text that does not parse leaves amount null, and then only the text and
        // date checks apply.
        BigDecimal tmpAmount = null;
        try {
            tmpAmount = new BigDecimal(pattern);
        } catch (NumberFormatException e) {
            // Ignore
        }
        this.amount = tmpAmount;
    }
    
    @Override
    public boolean include(RowFilter.Entry<? extends TransactionsTableModel, ? extends Integer> entry) {
        if (super.include(entry)) {
            return true;
        } else if (amount != null) {
            BigDecimal transactionAmount = (BigDecimal) entry.getValue(TransactionsTableModel.COLUMN_AMOUNT);
            // compareTo ignores scale, so a pattern of 12.5 matches amounts of 12.50 and of
            // -12.50.
            if ((transactionAmount != null) && ((amount.compareTo(transactionAmount) == 0) || (amount.compareTo(transactionAmount.negate()) == 0))) {
                // The amount matches the pattern
                return true;
            }
        }
        Date date = (Date) entry.getValue(TransactionsTableModel.COLUMN_DATE);
        return (date != null) && matches(DATE_FORMATTER.format(date));
    }
    
    private final BigDecimal amount;
    
    private static final DateFormat DATE_FORMATTER = DateFormat.getDateInstance(DateFormat.MEDIUM);
}
