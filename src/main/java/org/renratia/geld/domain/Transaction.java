/*
 * Transaction is a persistent entry of one account, stored in the TRANS table, with its date,
 * amount, counter account, name, description, type code and type text, an imported flag and an int
 * of locked fields. Its account link is the owning side of Account's transactions mapping, and
 * index holds the position that Account uses to order that list on load. The posts set is not
 * stored: it starts empty on each new or loaded object.
 */
package org.renratia.geld.domain;

import java.math.BigDecimal;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.renratia.util.AbstractHibernateDomainObject;

/**
 * A transaction on one of the user's accounts. Its index is its position in the account's list of
 * transactions.
 */
@Entity
@Table(name = "TRANS")
public class Transaction extends AbstractHibernateDomainObject {
    @ManyToOne
    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    @Column(name = "transactionIndex")
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * TemporalType.DATE stores only the calendar day, so any time of day set on the Date is gone
     * after a reload.
     */
    @Temporal(TemporalType.DATE)
    @Column(name = "transactionDate")
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * The number of the counter account.
     */
    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Column(length = 1024)
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    public String getTypeDescription() {
        return typeDescription;
    }

    public void setTypeDescription(String typeDescription) {
        this.typeDescription = typeDescription;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public int getLockedFields() {
        return lockedFields;
    }

    public void setLockedFields(int lockedFields) {
        this.lockedFields = lockedFields;
    }

    /**
     * The posts that this transaction matched, filled while the posts collect their transactions.
     */
    @Transient
    public Set<Post> getPosts() {
        return posts;
    }

    private Account account;
    private int index;
    private Date date;
    private BigDecimal amount;
    private String accountNumber, name, description, typeCode, typeDescription;
    private boolean imported;
    private int lockedFields;
    private transient Set<Post> posts = new LinkedHashSet<Post>();
}
