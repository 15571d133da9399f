/*
 * Presents one account's balance history to JFreeChart as a single XY series keyed by the given
 * title. Each item's x value is its date in milliseconds since the epoch, and its y value is the
 * balance. The series argument is ignored everywhere and the item index goes straight into the
 * list. Change listeners are not stored, so the dataset never fires change events.
 */
package org.renratia.geld;

import java.util.List;

import org.jfree.data.DomainOrder;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.XYDataset;
import org.renratia.geld.domain.BalanceAccount;

class BalanceDataSet implements XYDataset {
    BalanceDataSet(String title, List<BalanceAccount.DatedBalance> balanceHistory) {
        this.title = title;
        this.balanceHistory = balanceHistory;
    }

    // XYDataset
    
    @Override
    public DomainOrder getDomainOrder() {
        // Ascending order is reported, not checked, so the history list must already be sorted by
        // date.
        return DomainOrder.ASCENDING;
    }

    @Override
    public int getItemCount(int series) {
        return balanceHistory.size();
    }

    @Override
    public Number getX(int series, int item) {
        // Date.getTime gives epoch milliseconds, which are autoboxed to a Long here.
        return balanceHistory.get(item).getDate().getTime();
    }

    @Override
    public double getXValue(int series, int item) {
        return balanceHistory.get(item).getDate().getTime();
    }

    @Override
    public Number getY(int series, int item) {
        return balanceHistory.get(item).getBalance();
    }

    @Override
    public double getYValue(int series, int item) {
        return balanceHistory.get(item).getBalance().doubleValue();
    }

    // Dataset
    
    @Override
    public int getSeriesCount() {
        return 1;
    }

    @Override
    public Comparable getSeriesKey(int series) {
        return title;
    }

    /**
     * Returns 0 for any key, since series 0 is the only one.
     */
    @Override
    public int indexOf(Comparable seriesKey) {
        return 0;
    }

    @Override
    public void addChangeListener(DatasetChangeListener listener) {
        // Do nothing
    }

    @Override
    public void removeChangeListener(DatasetChangeListener listener) {
        // Do nothing
    }

    @Override
    public DatasetGroup getGroup() {
        return group;
    }

    @Override
    public void setGroup(DatasetGroup group) {
        this.group = group;
    }

    // Fields
    private final String title;
    private final List<BalanceAccount.DatedBalance> balanceHistory;
    private DatasetGroup group;
}
