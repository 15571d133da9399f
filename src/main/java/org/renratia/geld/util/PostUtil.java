/*
 * Recomputes post statistics from every transaction of the given accounts. Each post is cleared,
 * offered each transaction and then normalised.
 */
package org.renratia.geld.util;

import java.util.Collection;

import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.Transaction;

/**
 * Utility methods for dealing with posts.
 */
public final class PostUtil {

    private PostUtil() {
        // Prevent instantiation
    }

    public static void collectStatistics(Collection<Account> accounts, Collection<Post> posts) {
        for (Post post: posts) {
            post.reset();
        }
        for (Account account: accounts) {
            for (Transaction transaction: account.getTransactions()) {
                for (Post post: posts) {
                    post.offer(transaction);
                }
            }
        }
        // Normalising waits until all transactions have been offered, so each post sees its full
        // set.
        for (Post post: posts) {
            post.normalise();
        }
    }

    public static void collectStatistics(Collection<Account> accounts, Post post) {
        // The post counts as changed if it held transactions before the reset or accepts any now.
        // A post that loses all its transactions therefore still triggers normalisation.
        boolean changed = ! post.getTransactions().isEmpty();
        post.reset();
        for (Account account: accounts) {
            for (Transaction transaction: account.getTransactions()) {
                changed |= post.offer(transaction);
            }
        }
        if (changed) {
            // Normalisation starts at the topmost ancestor, found by following getParent until it
            // returns null, instead of at the post itself.
            Post ultimateParent = post;
            while (ultimateParent.getParent() != null) {
                ultimateParent = ultimateParent.getParent();
            }
            ultimateParent.normalise();
        }
    }
}
