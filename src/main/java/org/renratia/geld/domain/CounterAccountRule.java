package org.renratia.geld.domain;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Matches on the beneficiary/debtor's account number. If this is an exact match
 * with the account number specified by the rule, the transaction will match the
 * rule. It does not do any fuzzy or pattern matching. See {@link PatternRule}
 * for that.
 */
@Entity
@DiscriminatorValue("COUNTER_ACCOUNT")
public class CounterAccountRule extends PostRule {
    @Override
    public boolean matches(Transaction transaction) {
        // Exact, case-sensitive comparison with no stripping of spaces or dots. A null rule number
        // never matches.
        return (transaction.getAccountNumber() != null) && transaction.getAccountNumber().equals(counterAccountNumber);
    }

    public String getCounterAccountNumber() {
        return counterAccountNumber;
    }

    public void setCounterAccountNumber(String counterAccountNumber) {
        this.counterAccountNumber = counterAccountNumber;
    }
    
    @Override
    public String toString() {
        return "Tegenrekening " + counterAccountNumber;
    }

    private String counterAccountNumber;
}
