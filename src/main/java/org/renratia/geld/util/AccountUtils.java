package org.renratia.geld.util;

import java.util.Collection;

import javax.swing.ImageIcon;

import org.renratia.geld.domain.Account;

/**
 * Utility methods pertaining to accounts. 
 */
public final class AccountUtils {
    private AccountUtils() {
        // Prevent instantiation
    }

    /**
     * Builds the shortest title that tells the account apart from the others in the collection. It
     * tries the bank name first, then adds the account type name, then the account number.
     */
    public static String getTitle(Collection<Account> accounts, Account account, boolean hideBankNameIfIconAvailable) {
        final StringBuilder sb = new StringBuilder();
        // Try using just the bank name
        if ((account.getBankName() != null) && (! hideBankNameIfIconAvailable || (getIcon(account, 32) == null))) {
            sb.append(account.getBankName());
        }
        // If necessary, disambiguate accounts with the same bank name
        for (Account otherAccount: accounts) {
            // Two accounts without a bank name count as the same bank here.
            if (equals(otherAccount.getBankName(), account.getBankName()) && (! otherAccount.equals(account))) {
                // Another account with the same bank name has been found. Try
                // using the account type name; if it is not specified, use
                // the account number and don't disambiguate further
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                if ((account.getAccountTypeName() != null) && (account.getAccountTypeName().trim().length() > 0)) {
                    sb.append(account.getAccountTypeName());
                } else {
                    sb.append(account.getNumber());
                    // Returns early because the number is already in the title; the second loop
                    // would append it again.
                    return sb.toString();
                }
                break;
            }
        }
        // If necessary, disambiguate accounts with the same bank and account
        // type name
        for (Account otherAccount: accounts) {
            if (equals(otherAccount.getBankName(), account.getBankName()) && equals(otherAccount.getAccountTypeName(), account.getAccountTypeName()) && (! otherAccount.equals(account))) {
                // Another account with the same account type name has been
                // found. Last resort, use the account number
                if (sb.length() > 0) {
                    sb.append(" ");
                }
                sb.append(account.getNumber());
                break;
            }
        }
        // This happens when the bank name is missing or hidden and no other account shares it.
        if (sb.length() == 0) {
            // For some reason no title could be made. Fall back to just the
            // account number
            return account.getNumber();
        } else {
            return sb.toString();
        }
    }

    public static ImageIcon getIcon(Account account, int verticalSize) {
        return BankUtils.getIcon(account.getBankName(), verticalSize);
    }

    // Private methods

    private static boolean equals(Object o1, Object o2) {
        // Null-safe: two nulls are equal.
        return (o1 == null) ? o2 == null : o1.equals(o2);
    }
}
