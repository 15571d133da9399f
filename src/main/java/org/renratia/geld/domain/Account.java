/*
 * Account is a persistent bank account holding a bank name, type name, number, currency and start
 * balance, plus the list of its transactions. Every date, amount and balance query hands that
 * list, and for balances the start balance, to AccountHelper, so those values are worked out
 * afresh on each call. Listeners registered for "transactions" hear of changes only through
 * transactionsChanged, since setTransactions and direct edits to the list fire nothing.
 */
package org.renratia.geld.domain;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.renratia.util.AbstractHibernateDomainObject;

/**
 * One of the user's bank accounts, with its transactions sorted by date.
 */
@Entity
public class Account extends AbstractHibernateDomainObject implements TransactedAccount, BalanceAccount {
    // TransactedAccount

    @Transient
    public Date getFirstTransactionDate() {
        // The derived getters are @Transient so Hibernate maps no column for them; AccountHelper
        // works on the current list each time, with nothing cached.
        return AccountHelper.getFirstTransactionDate(transactions);
    }

    @Transient
    public Date getLastTransactionDate() {
        return AccountHelper.getLastTransactionDate(transactions);
    }

    public BigDecimal getAmountPayedBetween(Date startDate, Date endDate) {
        return AccountHelper.getAmountPayedBetween(transactions, startDate, endDate);
    }

    public BigDecimal getAmountReceivedBetween(Date startDate, Date endDate) {
        return AccountHelper.getAmountReceivedBetween(transactions, startDate, endDate);
    }

    /**
     * The foreign key is owned by Transaction.getAccount (mappedBy), and rows load ordered by
     * their index. CascadeType.ALL carries saving and deleting an account over to its
     * transactions, and DELETE_ORPHAN deletes a transaction's row once it is removed from this
     * list and the session flushes.
     */
    @OneToMany(mappedBy = "account")
    @OrderBy("index")
    @Cascade({CascadeType.ALL, CascadeType.DELETE_ORPHAN})
    public List<Transaction> getTransactions() {
        return transactions;
    }

    public void setTransactions(List<Transaction> transactions) {
        this.transactions = transactions;
    }

    // BalanceAccount

    @Transient
    public BigDecimal getBalance() {
        return AccountHelper.getBalance(transactions, startBalance);
    }

    public BigDecimal getBalanceAt(Date date) {
        return AccountHelper.getBalanceAt(transactions, startBalance, date);
    }

    @Transient
    public List<DatedBalance> getBalanceHistory() {
        return AccountHelper.getBalanceHistory(transactions, startBalance);
    }

    public BigDecimal getStartBalance() {
        return startBalance;
    }

    public void setStartBalance(BigDecimal startBalance) {
        this.startBalance = startBalance;
    }

    // Properties

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }

    public void setAccountTypeName(String accountTypeName) {
        this.accountTypeName = accountTypeName;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * Sorts the transactions by date. The sort is stable, so transactions of one day keep their
     * order.
     */
    public void sortTransactions() {
        // Only the list order changes; each transaction's index, which @OrderBy uses when the list
        // is loaded, keeps its old value. A transaction with a null date makes this compare throw
        // NullPointerException.
        Collections.sort(transactions, new Comparator<Transaction>() {
            @Override
            public int compare(Transaction t1, Transaction t2) {
                return t1.getDate().compareTo(t2.getDate());
            }
        });
    }

    /**
     * Tells the listeners of the property "transactions" that the list of transactions changed.
     */
    public void transactionsChanged() {
        // With null as the old value the event is always delivered, because PropertyChangeSupport
        // only suppresses events whose old and new values are both non-null and equal.
        propertyChangeSupport.firePropertyChange("transactions", null, transactions);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    @Override
    public String toString() {
        // For bank "ING" and number "1234567" this gives "ING 1234567"; a null field prints as
        // "null".
        return bankName + " " + number;
    }

    private String bankName, accountTypeName, number;
    /**
     * New accounts default to euros; startBalance stays null until it is set.
     */
    private Currency currency = Currency.EUR;
    private BigDecimal startBalance;
    private List<Transaction> transactions = new ArrayList<Transaction>();
    private final transient PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);
}
