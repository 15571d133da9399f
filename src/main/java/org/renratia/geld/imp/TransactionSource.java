package org.renratia.geld.imp;

import java.awt.Frame;
import java.util.List;
import java.util.Map;

import org.renratia.geld.domain.Transaction;

/**
 * A source from which transactions can be imported, for example a bank website,
 * or a file.
 *
 */
public interface TransactionSource {
    /**
     * Gets a human readable description of this importer which is suitable for
     * presenting to end users.
     *
     * @return a human readable description of this importer.
     */
    String getDescription();

    /**
     * Reads the transactions from the source. Returns a map where transaction
     * lists are indexed by the account number they apply to.
     *
     * @return a map where transaction lists are indexed by the account number
     * they apply to.
     */
    Map<String, List<Transaction>> getTransactions(Frame parent);
    
    /**
     * Gets a value indicating whether the transactions are usually stored in
     * reverse chronological order in the file.
     * @return <code>true</code> if the transactions are stored with the latest
     * ones first, <code>false</code> if the latest transaction is usually the
     * last one in the file.
     */
    public boolean isReverseOrder();
}
