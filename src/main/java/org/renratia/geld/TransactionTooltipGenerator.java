/*
 * Builds each chart tooltip from the transaction at the point's item index, ignoring the dataset
 * and series, so the list must line up with the plotted items.
 */
package org.renratia.geld;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;
import org.renratia.geld.domain.Transaction;

/**
 * This class generates the appropriate tooltip for each transaction shown on a
 * transactions history chart.
 *
 */
class TransactionTooltipGenerator implements XYToolTipGenerator {
    TransactionTooltipGenerator(NumberFormat numberFormat, List<Transaction> transactions) {
        this.numberFormat = numberFormat;
        this.transactions = transactions;
    }
    
    @Override
    public String generateToolTip(XYDataset dataset, int series, int item) {
        Transaction transaction = transactions.get(item);
        BigDecimal amount = transaction.getAmount();
        StringBuilder sb = new StringBuilder();
        // The amount is always shown unsigned. Zero or more reads "van" (from) the counter
        // account, and a negative amount reads "naar" (to) it. For example, -25 with counter
        // account 123 yields the formatted 25 followed by " naar 123".
        if (amount.compareTo(BigDecimal.ZERO) >= 0) {
            sb.append(numberFormat.format(amount));
            if (transaction.getAccountNumber() != null) {
                sb.append(" van ");
            }
        } else {
            sb.append(numberFormat.format(amount.negate()));
            if (transaction.getAccountNumber() != null) {
                sb.append(" naar ");
            }
        }
        if (transaction.getAccountNumber() != null) {
            sb.append(transaction.getAccountNumber());
        }
        // The name is appended in parentheses whether or not a counter account number is present.
        if (transaction.getName() != null) {
            sb.append(" (");
            sb.append(transaction.getName());
            sb.append(")");
        }
        return sb.toString(); 
    }

    private final NumberFormat numberFormat;
    private final List<Transaction> transactions;
}
