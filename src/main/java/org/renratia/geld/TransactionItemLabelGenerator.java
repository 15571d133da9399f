/*
 * Labels each XY chart point with the formatted amount of the transaction at the same item index.
 * The dataset and series are ignored, so the list order must match the plotted items.
 */
package org.renratia.geld;

import java.text.NumberFormat;
import java.util.List;

import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.data.xy.XYDataset;
import org.renratia.geld.domain.Transaction;

class TransactionItemLabelGenerator implements XYItemLabelGenerator {
    TransactionItemLabelGenerator(NumberFormat numberFormat, List<Transaction> transactions) {
        this.numberFormat = numberFormat;
        this.transactions = transactions;
    }
    
    @Override
    public String generateLabel(XYDataset dataset, int series, int item) {
        return numberFormat.format(transactions.get(item).getAmount());
    }
    
    private final NumberFormat numberFormat;
    private final List<Transaction> transactions;
}
