package org.renratia.geld.domain;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * A post which collects all transactions between two of a user's own accounts.
 * It is currency specific, and when an account operating in a different
 * currency is added to it it will ignore the account.
 */
@Entity
@DiscriminatorValue("INTRA_ACCOUNT")
public class IntraAccountTransactionsPost extends Post {
    public IntraAccountTransactionsPost() {
        setName("Interne overboeking");
        setDescription("Deze post verzamelt alle interne overboekingen (overboekingen van één van uw rekeningen naar een ander van uw rekeningen). U kunt deze zelf uitbreiden met condities of sub-posten.");
    }
    
    /**
     * Replaces the whole map. Keys are account numbers with spaces and dots removed, e.g. "12.34
     * 56" becomes "123456". Accounts in another currency are skipped, and a later account with the
     * same stripped number overwrites an earlier one.
     */
    public void setAccounts(List<Account> accounts) {
        this.accounts = new HashMap<>();
        for (Account account: accounts) {
            if (account.getCurrency() == getCurrency()) { 
                this.accounts.put(account.getNumber().replace(" ", "").replace(".", ""), account);
            }
        }
    }
        
    @Override
    public boolean matches(Transaction transaction) {
        // User-added rules and sub-posts are checked first.
        if (super.matches(transaction)) {
            return true;
        }
        // The transaction's counter account number or name must equal the stripped number exactly.
        // Until setAccounts is called the map is empty and only the rules above can match.
        for (Map.Entry<String, Account> entry: accounts.entrySet()) {
            if (entry.getKey().equals(transaction.getAccountNumber())
                    || entry.getKey().equals(transaction.getName())) {
                return true;
            }
        }
        return false;
    }
    
    private transient Map<String, Account> accounts = Collections.emptyMap();
}
