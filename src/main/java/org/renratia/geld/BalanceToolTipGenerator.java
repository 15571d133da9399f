/*
 * Builds tooltips for plotted balance points by formatting the balance with the given
 * NumberFormat. It looks up the history list by item index, so the list must be the same one the
 * dataset plots.
 */
package org.renratia.geld;

import java.text.NumberFormat;
import java.util.List;

import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.data.xy.XYDataset;
import org.renratia.geld.domain.BalanceAccount;

class BalanceToolTipGenerator implements XYToolTipGenerator {
    BalanceToolTipGenerator(NumberFormat numberFormat, List<BalanceAccount.DatedBalance> balanceHistory) {
        this.numberFormat = numberFormat;
        this.balanceHistory = balanceHistory;
    }

    @Override
    public String generateToolTip(XYDataset dataset, int series, int item) {
        // The dataset and series are ignored, so the text matches what BalanceItemLabelGenerator
        // shows.
        return numberFormat.format(balanceHistory.get(item).getBalance());
    }
    
    private final NumberFormat numberFormat;
    private final List<BalanceAccount.DatedBalance> balanceHistory;
}
