/*
 * Computes balances, a per-day balance history and paid and received totals from an account's
 * transaction list. The date-based methods assume the list is sorted by date ascending:
 * getBalanceAt stops at the first transaction on or after the date, and the totals binary-search
 * for their bounds. A null start balance makes the balance methods return null or an empty history
 * instead of failing.
 */
package org.renratia.geld.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class AccountHelper {
    static BigDecimal getBalance(List<Transaction> transactions, BigDecimal startBalance) {
        if (startBalance == null) {
            return null;
        }
        BigDecimal balance = startBalance;
        for (Transaction transaction: transactions) {
            balance = balance.add(transaction.getAmount());
        }
        return balance;
    }

    static BigDecimal getBalanceAt(List<Transaction> transactions, BigDecimal startBalance, Date date) {
        if (startBalance == null) {
            return null;
        }
        BigDecimal balance = startBalance;
        for (Transaction transaction: transactions) {
            // Stopping early relies on date order; with dates [1, 2, 3] and date 2, only the first
            // amount is added.
            if (! transaction.getDate().before(date)) {
                break;
            } else {
                balance = balance.add(transaction.getAmount());
            }
        }
        return balance;
    }
    
    static List<BalanceAccount.DatedBalance> getBalanceHistory(List<Transaction> transactions, BigDecimal startBalance) {
        if (startBalance == null) {
            return Collections.emptyList();
        }
        final List<BalanceAccount.DatedBalance> balanceHistory = new ArrayList<>();
        BalanceAccount.DatedBalance previousDatedBalance = null;
        for (Transaction transaction: transactions) {
            if (previousDatedBalance == null) {
                final BalanceAccount.DatedBalance datedBalance = new BalanceAccount.DatedBalance(transaction.getDate(), startBalance.add(transaction.getAmount()));
                balanceHistory.add(datedBalance);
                previousDatedBalance = datedBalance;
            } else if (transaction.getDate().after(previousDatedBalance.getDate())) {
                final BalanceAccount.DatedBalance datedBalance = new BalanceAccount.DatedBalance(transaction.getDate(), previousDatedBalance.getBalance().add(transaction.getAmount()));
                balanceHistory.add(datedBalance);
                previousDatedBalance = datedBalance;
            } else {
                previousDatedBalance.setBalance(previousDatedBalance.getBalance().add(transaction.getAmount()));
            }
        }
        return balanceHistory;
    }
    
    static BigDecimal getAmountPayedBetween(List<Transaction> transactions, Date startDate, Date endDate) {
        BigDecimal amountPayed = BigDecimal.ZERO;
        // The range is every transaction on or after startDate and strictly before endDate; the
        // loop is empty when none fall inside.
        final int firstTransaction = findLastTransactionBefore(transactions, startDate) + 1, lastTransaction = findLastTransactionBefore(transactions, endDate);
        for (int i = firstTransaction; i <= lastTransaction; i++) {
            final BigDecimal amount = transactions.get(i).getAmount();
            if (amount.compareTo(BigDecimal.ZERO) < 0) {
                // Subtracting a negative amount yields a positive total; amounts -10, +5 and -3
                // give 13 paid, while the received sum gives 5.
                amountPayed = amountPayed.subtract(amount);
            }
        }
        return amountPayed;
    }

    static BigDecimal getAmountReceivedBetween(List<Transaction> transactions, Date startDate, Date endDate) {
        BigDecimal amountReceived = BigDecimal.ZERO;
        final int firstTransaction = findLastTransactionBefore(transactions, startDate) + 1, lastTransaction = findLastTransactionBefore(transactions, endDate);
        for (int i = firstTransaction; i <= lastTransaction; i++) {
            final BigDecimal amount = transactions.get(i).getAmount();
            if (amount.compareTo(BigDecimal.ZERO) > 0) {
                amountReceived = amountReceived.add(amount);
            }
        }
        return amountReceived;
    }

    static Date getFirstTransactionDate(List<Transaction> transactions) {
        return transactions.isEmpty() ? null : transactions.get(0).getDate();
    }

    static Date getLastTransactionDate(List<Transaction> transactions) {
        return transactions.isEmpty() ? null : transactions.get(transactions.size() - 1).getDate();
    }
    
    /**
     * Binary search for the index of the last transaction dated before the
     * given date, or -1 if there is none.
     */
    static int findLastTransactionBefore(List<Transaction> transactions, Date date) {
        if (transactions.isEmpty()) {
            return -1;
        }
        // Indices below start are before the date and indices from end onward are not; the min and
        // max shrink the range each pass. Dates [1, 2, 2, 3] with date 2: end goes 4, 2, 1, then
        // start becomes 1, returning 0.
        int start = 0;
        int end = transactions.size();
        do {
            final int middle = (end + start) / 2;
            final Transaction transaction = transactions.get(middle);
            if (! transaction.getDate().before(date)) {
                end = Math.min(middle, end - 1);
            } else {
                start = Math.max(middle, start + 1);
            }
        } while (start < end);
        return start - 1;
    }
}
