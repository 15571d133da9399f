/*
 * Interface for accounts that report a start balance, a current balance, a balance at a date and a
 * dated history. DatedBalance pairs a fixed date with a balance that stays settable, so a history
 * builder can fold later same-day amounts into an existing entry.
 */
package org.renratia.geld.domain;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Common interface for accounts that have a balance.
 */
public interface BalanceAccount {
    public BigDecimal getStartBalance();
    
    public BigDecimal getBalance();
    
    public BigDecimal getBalanceAt(Date date);
    
    public List<DatedBalance> getBalanceHistory();
    
    /**
     * A balance at a specific point in time.
     */
    public static class DatedBalance {
        public DatedBalance(Date date, BigDecimal balance) {
            this.date = date;
            this.balance = balance;
        }

        public void setBalance(BigDecimal balance) {
            this.balance = balance;
        }
        
        public BigDecimal getBalance() {
            return balance;
        }

        public Date getDate() {
            return date;
        }

        private final Date date;
        private BigDecimal balance;
    }
}
