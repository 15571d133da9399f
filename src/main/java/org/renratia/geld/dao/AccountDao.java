/*
 * Persists Account entities through the generic Hibernate base DAO and, before every insert or
 * update, normalises the account's transaction list. loadTransactions forces the lazily loaded
 * transaction collection to load so it can be read later. fixTransactions runs only on a
 * collection that is already loaded, so saving an account never loads transactions just to
 * renumber them.
 */
package org.renratia.geld.dao;

import java.util.List;

import org.hibernate.Hibernate;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Transaction;
import org.renratia.util.AbstractHibernateDao;
import org.springframework.stereotype.Repository;

/**
 * A Data Access Object for account data structures.
 */
@Repository
public class AccountDao extends AbstractHibernateDao<Account> {
    public AccountDao() {
        super(Account.class);
    }
    
    public void loadTransactions(Account account) {
        Hibernate.initialize(account.getTransactions());
    }
    
    @Override
    public void insert(Account account) {
        fixTransactions(account);
        super.insert(account);
    }

    @Override
    public void update(Account account) {
        fixTransactions(account);
        super.update(account);
    }
    
    private void fixTransactions(Account account) {
        if (Hibernate.isInitialized(account.getTransactions())) {
            final List<Transaction> transactions = account.getTransactions();
            for (int i = 0; i < transactions.size(); i++) {
                final Transaction transaction = transactions.get(i);
                // The back-reference and the position index are set only when they differ; e.g.
                // list [a, b] where b has index 5 and another account ends with a at 0 and b at 1,
                // both pointing here.
                if (transaction.getAccount() != account) {
                    transaction.setAccount(account);
                }
                if (transaction.getIndex() != i) {
                    transaction.setIndex(i);
                }
            }
        }
    }
}
