package org.renratia.geld.domain;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Common interface between Account objects which hold transactions.
 * 
 */
public interface TransactedAccount {
    /**
     * Determines and returns the date of the first transaction held by this
     * account.
     * 
     * @return The date of the first transaction on this account.
     */
    Date getFirstTransactionDate();
    
    /**
     * Determines and returns the date of the last transaction held by this
     * account.
     * 
     * @return The date of the last transaction on this account.
     */
    Date getLastTransactionDate();
    
    /**
     * Gets the list of transactions held by this account.
     * 
     * @return The list of transactions held by this account.
     */
    List<Transaction> getTransactions();
    
    /**
     * Determines and returns the total amount paid over the specified period
     * (both dates inclusive). The parameters may be {@code null} to indicate
     * that the range is not bounded on that side.
     * 
     * @param startDate The beginning of the period over which to sum the
     *     payments, or {@code null} if the range is not bounded on this side.
     * @param endDate The end of the period over which to sum the payments, or
     *     {@code null} if the range is not bounded on this side.
     * @return The sum of the amounts on all transactions on the account over
     *     the specified period which are negative. The value will always be
     *     zero or positive.
     */
    BigDecimal getAmountPayedBetween(Date startDate, Date endDate);
    
    /**
     * Determines and returns the total amount received over the specified
     * period (both dates inclusive). The parameters may be {@code null} to
     * indicate that the range is not bounded on that side.
     * 
     * @param startDate The beginning of the period over which to sum the
     *     payments, or {@code null} if the range is not bounded on this side.
     * @param endDate The end of the period over which to sum the payments, or
     *     {@code null} if the range is not bounded on this side.
     * @return The sum of the amounts on all transactions on the account over
     *     the specified period which are positive.
     */
    BigDecimal getAmountReceivedBetween(Date startDate, Date endDate);
}
