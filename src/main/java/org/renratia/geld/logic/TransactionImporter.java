package org.renratia.geld.logic;

import java.awt.Frame;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renratia.geld.dao.AccountDao;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.Transaction;
import org.renratia.geld.imp.TransactionSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TransactionImporter {
    // Public Methods
    
    @Transactional
    public ImportResult doImport() {
        // Keys are account numbers as delivered by the source; getAccount matches them against
        // stored numbers with dots removed.
        final Map<String, List<Transaction>> transactionsByAccountNo = transactionSource.getTransactions(frame);
        final Map<Account, List<Transaction>> transactions = new HashMap<Account, List<Transaction>>();
        final Map<String, Long> unknownAccountTransactionCount = new HashMap<String, Long>();
        // Keys of the transactions each known account already holds, used to skip ones imported
        // before.
        final Map<Account, Set<Key>> existingTransactions = new HashMap<Account, Set<Key>>();
        for (Map.Entry<String, List<Transaction>> entry: transactionsByAccountNo.entrySet()) {
            final Account account = getAccount(entry.getKey());
            if (account != null) {
                // This account is one of the known accounts
                final Set<Key> existingTransactionKeys = new HashSet<Key>();
                final List<Transaction> existingTransactionList = account.getTransactions();
                for (Transaction existingTransaction: existingTransactionList) {
                    existingTransactionKeys.add(new Key(existingTransaction));
                }
                existingTransactions.put(account, existingTransactionKeys);
                transactions.put(account, entry.getValue());
            } else {
                // Only the count is kept for an unrecognised account number; none of its
                // transactions are stored.
                unknownAccountTransactionCount.put(entry.getKey(), (long) entry.getValue().size());
            }
        }
        final Map<Account, Long[]> importedTransactionsCount = new HashMap<Account, Long[]>();
        for (Map.Entry<Account, List<Transaction>> entry: transactions.entrySet()) {
            final Account account = entry.getKey();
            final List<Transaction> importedTransactions = entry.getValue();
            final Set<Key> existingTransactionSet = existingTransactions.get(account);
            final List<Transaction> transactionsToAdd = new ArrayList<Transaction>(importedTransactions.size());
            long transactionsSkipped = 0;
            for (Transaction importedTransaction: entry.getValue()) {
                final Key key = new Key(importedTransaction);
                if (! existingTransactionSet.contains(key)) {
                    // Adding the new key means a second identical row in the same import is
                    // skipped as well.
                    existingTransactionSet.add(key);
                    importedTransaction.setAccount(account);
                    importedTransaction.setImported(true);
                    transactionsToAdd.add(importedTransaction);
                } else {
                    transactionsSkipped++;
                }
            }
            if (! transactionsToAdd.isEmpty()) {
                // Reversal is applied before appending; sortTransactions then reorders the whole
                // list.
                if (transactionSource.isReverseOrder()) {
                    Collections.reverse(transactionsToAdd);
                }
                account.getTransactions().addAll(transactionsToAdd);
                account.sortTransactions();
                accountDao.update(account);
                account.transactionsChanged();
                // With no posts set, the new transactions are saved but offered to no post.
                if (posts != null) {
                    postManager.transactionsAdded(posts, transactionsToAdd);
                }
            }
            // Per account: {added, skipped}. For example, 5 delivered with 2 already present gives
            // {3, 2}.
            importedTransactionsCount.put(account, new Long[] { (long) transactionsToAdd.size(), transactionsSkipped });
        }
        return new ImportResult(importedTransactionsCount, unknownAccountTransactionCount);
    }
    
    // Properties

    public List<Account> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<Account> accounts) {
        this.accounts = accounts;
    }

    public List<Post> getPosts() {
        return posts;
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    public TransactionSource getTransactionSource() {
        return transactionSource;
    }

    public void setTransactionSource(TransactionSource transactionSource) {
        this.transactionSource = transactionSource;
    }
    
    // Properties in need of injection

    public AccountDao getAccountDao() {
        return accountDao;
    }
    
    @Autowired
    public void setAccountDao(AccountDao accountDao) {
        this.accountDao = accountDao;
    }

    public PostManager getPostManager() {
        return postManager;
    }

    @Autowired
    public void setPostManager(PostManager postManager) {
        this.postManager = postManager;
    }

    public Frame getFrame() {
        return frame;
    }

    public void setFrame(Frame frame) {
        this.frame = frame;
    }

    // Private Methods

    private Account getAccount(String no) {
        // accounts must be set before doImport. The first account whose number matches wins.
        for (Account account: accounts) {
            // Only dots are stripped: a stored "12.34.56" matches the key "123456".
            if (account.getNumber().replace(".", "").equals(no)) {
                return account;
            }
        }
        return null;
    }

    // Properties

    private List<Account> accounts;
    private TransactionSource transactionSource;
    private AccountDao accountDao;
    private List<Post> posts;
    private PostManager postManager;
    private Frame frame;

    // Inner Classes

    static class Key {
        /**
         * Strings are interned so equals can compare them with ==. amount must be non-null, or
         * equals and hashCode throw.
         */
        Key(Transaction transaction) {
            this.date = transaction.getDate();
            this.number = (transaction.getAccountNumber() != null) ? transaction.getAccountNumber().intern() : null;
            this.amount = transaction.getAmount();
            this.name = (transaction.getName() != null) ? transaction.getName().intern() : null;
            this.description = (transaction.getDescription() != null) ? transaction.getDescription().intern() : null;
            this.typeCode = (transaction.getTypeCode() != null) ? transaction.getTypeCode().intern() : null;
            this.typeDescription = (transaction.getTypeDescription() != null) ? transaction.getTypeDescription().intern() : null;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Key) {
                final Key otherKey = (Key) o;
                // BigDecimal.equals respects scale, so 1.0 and 1.00 count as different amounts.
                return (this.number == otherKey.number) && ((date != null) ? date.equals(otherKey.date) : otherKey.date == null) && (this.amount.equals(otherKey.amount))
                    && (this.name == otherKey.name) && (this.description == otherKey.description) && (this.typeCode == otherKey.typeCode)
                    && (this.typeDescription == otherKey.typeDescription);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Uses the same fields as equals; equal interned strings have equal hashes, so the two
            // stay consistent.
            int hashCode = (date != null) ? date.hashCode() : 0;
            hashCode = 31 * hashCode + ((number != null) ? number.hashCode() : 0);
            hashCode = 31 * hashCode + amount.hashCode();
            hashCode = 31 * hashCode + ((name != null) ? name.hashCode() : 0);
            hashCode = 31 * hashCode + ((description != null) ? description.hashCode() : 0);
            hashCode = 31 * hashCode + ((typeCode != null) ? typeCode.hashCode() : 0);
            hashCode = 31 * hashCode + ((typeDescription != null) ? typeDescription.hashCode() : 0);
            return hashCode;
        }

        private final Date date;
        private final String number, name, description, typeCode, typeDescription;
        private final BigDecimal amount;
    }

    /**
     * importedTransactions maps each known account to {added, skipped}. notImportedTransactions
     * maps each unknown account number to its transaction count.
     */
    public static class ImportResult {
        ImportResult(Map<Account, Long[]> importedTransactions, Map<String, Long> notImportedTransactions) {
            this.importedTransactions = importedTransactions;
            this.notImportedTransactions = notImportedTransactions;
        }

        public Map<Account, Long[]> getImportedTransactions() {
            return importedTransactions;
        }

        public Map<String, Long> getNotImportedTransactions() {
            return notImportedTransactions;
        }

        private final Map<Account, Long[]> importedTransactions;
        private final Map<String, Long> notImportedTransactions;
    }
}
