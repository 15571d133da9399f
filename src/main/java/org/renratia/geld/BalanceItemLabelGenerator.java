/*
 * Labels each plotted balance point with its balance formatted by the given NumberFormat. It reads
 * the history list by item index, so the list must be the one behind the dataset being drawn.
 */
package org.renratia.geld;

import java.text.NumberFormat;
import java.util.List;

import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.data.xy.XYDataset;
import org.renratia.geld.domain.BalanceAccount;

class BalanceItemLabelGenerator implements XYItemLabelGenerator {
    BalanceItemLabelGenerator(NumberFormat numberFormat, List<BalanceAccount.DatedBalance> balanceHistory) {
        this.numberFormat = numberFormat;
        this.balanceHistory = balanceHistory;
    }

    @Override
    public String generateLabel(XYDataset dataset, int series, int item) {
        // The dataset and series arguments are ignored, and only the item index is used.
        return numberFormat.format(balanceHistory.get(item).getBalance());
    }

    private final NumberFormat numberFormat;
    private final List<BalanceAccount.DatedBalance> balanceHistory;
}
