package org.renratia.geld.logic;

import java.util.List;

import org.renratia.geld.dao.AccountDao;
import org.renratia.geld.domain.Account;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class AccountManager {
    // Public Methods

    @Transactional(readOnly=true)
    public List<Account> getAllAccounts() {
        // Each account's transactions are loaded inside the same read-only transaction before the
        // list is returned, so the returned accounts already carry them.
        final List<Account> allAccounts = accountDao.getAll();
        for (Account account: allAccounts) {
            accountDao.loadTransactions(account);
        }
        return allAccounts;
    }

    @Transactional
    public void saveAccount(Account account) {
        // An id of 0 marks an account that has not been stored yet; any other id is updated in
        // place.
        if (account.getId() == 0) {
            accountDao.insert(account);
        } else {
            accountDao.update(account);
        }
    }

    @Transactional
    public void deleteAccount(Account account) {
        accountDao.delete(account);
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }
    
    @Autowired
    public void setAccountDao(AccountDao accountDao) {
        this.accountDao = accountDao;
    }
    
    // Properties
    
    private AccountDao accountDao;
}
