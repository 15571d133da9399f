package org.renratia.geld.domain;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.renratia.util.AbstractHibernateDomainObject;

/**
 * Een post, welke boekingen kan opvoeren, en waarin die boekingen worden samengevoegd.
 *
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
@DiscriminatorValue("POST")
public class Post extends AbstractHibernateDomainObject implements TransactedAccount, BalanceAccount {
    /**
     * Transactions matched by a post created this way also record the post in their own post set,
     * because addPostToTransactions defaults to true.
     */
    public Post() {
    }

    /**
     * Passing false makes offer, reset, deletion and the other updates leave
     * Transaction.getPosts() untouched for this post.
     */
    protected Post(boolean addPostToTransactions) {
        this.addPostToTransactions = addPostToTransactions;
    }

    // TransactedAccount
    
    /**
     * Determines and returns the date of the first transaction held by this
     * account.
     * 
     * @return The date of the first transaction on this account.
     */
    @Transient
    public Date getFirstTransactionDate() {
        // All derived values read allTransactions, which only normalise() fills with this post's
        // and its children's transactions. Until then they reflect the previous normalise(), or an
        // empty list.
        return AccountHelper.getFirstTransactionDate(allTransactions);
    }
    
    /**
     * Determines and returns the date of the last transaction held by this
     * account.
     * 
     * @return The date of the last transaction on this account.
     */
    @Transient
    public Date getLastTransactionDate() {
        return AccountHelper.getLastTransactionDate(allTransactions);
    }
    
    /**
     * Determines and returns the total amount paid over the specified period
     * (both dates inclusive). The parameters may be {@code null} to indicate
     * that the range is not bounded on that side.
     * 
     * @param startDate The beginning of the period over which to sum the
     *     payments, or {@code null} if the range is not bounded on this side.
     * @param endDate The end of the period over which to sum the payments, or
     *     {@code null} if the range is not bounded on this side.
     * @return The sum of the amounts on all transactions on the account over
     *     the specified period which are negative. The value will always be
     *     zero or positive.
     */
    public BigDecimal getAmountPayedBetween(Date startDate, Date endDate) {
        return AccountHelper.getAmountPayedBetween(allTransactions, startDate, endDate);
    }

    /**
     * Determines and returns the total amount received over the specified
     * period (both dates inclusive). The parameters may be {@code null} to
     * indicate that the range is not bounded on that side.
     * 
     * @param startDate The beginning of the period over which to sum the
     *     payments, or {@code null} if the range is not bounded on this side.
     * @param endDate The end of the period over which to sum the payments, or
     *     {@code null} if the range is not bounded on this side.
     * @return The sum of the amounts on all transactions on the account over
     *     the specified period which are positive.
     */
    public BigDecimal getAmountReceivedBetween(Date startDate, Date endDate) {
        return AccountHelper.getAmountReceivedBetween(allTransactions, startDate, endDate);
    }
    
    // BalanceAccount

    /**
     * Calculates and returns the current balance of this post.
     * 
     * @return The total of the posting's starting balance and the amounts on
     *     all the transactions.
     */
    @Transient
    public BigDecimal getBalance() {
        // startBalance is passed as is and has no default, so it may be null here.
        return AccountHelper.getBalance(allTransactions, startBalance);
    }
    
    /**
     * Calculates and returns the balance of this post at (including transactions
     * on) the specified date.
     * 
     * @param date The date for which to determine the balance of this post.
     * @return The sum of the starting balance and all transaction amounts up to
     *     and including the transactions on the specified date.
     */
    public BigDecimal getBalanceAt(Date date) {
        return AccountHelper.getBalanceAt(allTransactions, startBalance, date);
    }

    /**
     * Generates and returns a chronologically ordered list containing the
     * balance after each day that transactions have occurred.
     * 
     * @return A chronologically ordered list containing the balance after each 
     *     day that transactions have occurred.
     */
    @Transient
    public List<DatedBalance> getBalanceHistory() {
        return AccountHelper.getBalanceHistory(allTransactions, startBalance);
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Rules belong to their post: saving or deleting the post cascades to them, and rules removed
     * from the list are deleted as orphans.
     */
    @OneToMany(mappedBy = "post", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @Cascade({CascadeType.ALL, CascadeType.DELETE, CascadeType.DELETE_ORPHAN})
    public List<PostRule> getRules() {
        return rules;
    }

    public void setRules(List<PostRule> rules) {
        this.rules = rules;
    }
    
    public boolean isAnyRuleMatches() {
        return anyRuleMatches;
    }
    
    public void setAnyRuleMatches(boolean anyRuleMatches) {
        this.anyRuleMatches = anyRuleMatches;
    }

    public String getDescription() {
        return description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }

    public BigDecimal getStartBalance() {
        return startBalance;
    }
    
    public void setStartBalance(BigDecimal startBalance) {
        this.startBalance = startBalance;
    }
    
    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    @ManyToOne
    public Post getParent() {
        return parent;
    }
    
    public void setParent(Post parent) {
        this.parent = parent;
    }

    @OneToMany(mappedBy = "parent", fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @Cascade({CascadeType.ALL, CascadeType.DELETE})
    public List<Post> getChildren() {
        return children;
    }
    
    public void setChildren(List<Post> children) {
        this.children = children;
    }

    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "POST_EXCL_TRANS")
    @Fetch(FetchMode.SELECT)
    public Set<Transaction> getExcludedTransactions() {
        return excludedTransactions;
    }

    public void setExcludedTransactions(Set<Transaction> excludedTransactions) {
        this.excludedTransactions = excludedTransactions;
    }
    
    @ManyToMany(fetch = FetchType.EAGER)
    @JoinTable(name = "POST_INCL_TRANS")
    @Fetch(FetchMode.SELECT)
    public Set<Transaction> getIncludedTransactions() {
        return includedTransactions;
    }

    public void setIncludedTransactions(Set<Transaction> includedTransactions) {
        this.includedTransactions = includedTransactions;
    }

    /**
     * Resets the post (and it's children), needed for rematching. Removes any
     * transactions.
     */
    public void reset() {
        // Back-links are removed before the list is cleared; clearing first would lose which
        // transactions still point at this post.
        if (addPostToTransactions) {
            for (Transaction transaction: myTransactions) {
                transaction.getPosts().remove(this);
            }
        }
        // allTransactions is not rebuilt here. With no children it is the same list and empties
        // too; otherwise it keeps stale entries until normalise() runs again.
        myTransactions.clear();
        for (Post child: children) {
            child.reset();
        }
    }
    
    /**
     * Gets all transactions of this post or one of its children. The list
     * returned is an unmodifiable view of the internal data structure and
     * therefore will be updated as the internal data structure is changed.
     * However, this view is only available after {@link #normalise()} has
     * finished running.
     *
     * @return all transactions of this post or one of its children, sorted by
     * date.
     */
    @Transient
    public List<Transaction> getTransactions() {
        // The view wraps the list current at call time. With no children that is myTransactions
        // itself, so later offers show through it. With children, normalise() builds a new list,
        // and views taken earlier keep the old contents.
        return Collections.unmodifiableList(allTransactions);
    }
    
    /**
     * Determines whether the specified transaction matches this post, based on
     * its currency, the included and excluded transactions and the rules.
     * 
     * @param transaction The transaction to check.
     * @return {@code true} if the transaction matches this post.
     */
    public boolean matches(Transaction transaction) {
        // If the currency of the transaction is different we can't match
        if (transaction.getAccount().getCurrency() != currency) {
            return false;
        }
        // Inclusions and exclusions supersede rules
        if (includedTransactions.contains(transaction)) {
            return true;
        } else if (excludedTransactions.contains(transaction)) {
            return false;
        }
        // Run through the rules and see if any matches
        boolean match = false;
        // Loop through the rules
        for (PostRule rule: rules) {
            // With anyRuleMatches true the rules are ORed and the first match ends the loop. With
            // false they are ANDed and the first non-match returns false.
            if (! rule.matches(transaction)) {
                if (! anyRuleMatches) {
                    return false;
                }
                // Else continue
            } else {
                match = true;
                if (anyRuleMatches) {
                    break;
                }
                // Else continue
            }
        }
        // An empty rule list yields false in both modes, so such a post only holds explicitly
        // included transactions.
        return match;
    }

    /**
     * Determines if the specified transaction matches this post or any of its
     * children.
     * 
     * @param transaction The transaction to check.
     * @return {@code true} if the transaction matches this post or any of its
     *     children.
     */
    public boolean matchesAll(Transaction transaction) {
        // If it matches us, we're done here
        if (matches(transaction)) {
            // Children are consulted only when this post itself does not match.
            return true;
        } else {
            // Otherwise see if it matches any of its children
            for (Post child: children) {
                if (child.matchesAll(transaction)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Offers a transaction to this posting, to be added if the posting has
     * rules which match it. The transaction is also offered to all of this
     * posting's children.
     * 
     * @param transaction The transaction to offer to the posting.
     * @return {@code true} if the transaction matched this or any of it's children and was added.
     */
    public boolean offer(Transaction transaction) {
        // No duplicate check: offering the same transaction twice adds it to myTransactions twice.
        boolean match = matches(transaction);
        if (match) {
            myTransactions.add(transaction);
            if (addPostToTransactions) {
                transaction.getPosts().add(this);
            }
        }
        for (Post child: children) {
            // Uses |= rather than ||, so every child is offered the transaction even after a match
            // higher up.
            match |= child.offer(transaction);
        }
        return match;
    }
    
    /**
     * Offers a transaction for testing to see if it needs to be added to or
     * removed from this posting, or from any of its children. This method
     * should be invoked when a transaction is added, modified or deleted.
     * 
     * @param transaction The transaction to test.
     * @return {@code true} if the transaction has been added to or removed from
     *     any of the postings or their children.
     */
    public boolean offerChangedTransaction(Transaction transaction) {
        boolean changed = false;
        // Adds or removes only on a change of state, so repeated calls for an unchanged
        // transaction are harmless.
        boolean alreadyHaveIt = myTransactions.contains(transaction);
        boolean match = matches(transaction);
        if (alreadyHaveIt && (! match)) {
            myTransactions.remove(transaction);
            if (addPostToTransactions) {
                transaction.getPosts().remove(this);
            }
            changed = true;
        } else if ((! alreadyHaveIt) && match) {
            myTransactions.add(transaction);
            if (addPostToTransactions) {
                transaction.getPosts().add(this);
            }
            changed = true;
        }
        for (Post child: children) {
            // Every child is visited whatever this post's outcome, so the whole tree is brought up
            // to date.
            changed |= child.offerChangedTransaction(transaction);
        }
        return changed;
    }
    
    /**
     * Offers a transaction which has just been deleted, so that it can be
     * removed from any internal structures. This method should only be invoked
     * when a transaction is deleted.
     * 
     * @param transaction The transaction to remove.
     * @return {@code true} if the transaction was removed from any of the
     *     postings or their children.
     */
    public boolean transactionDeleted(Transaction transaction) {
        boolean changed = myTransactions.remove(transaction);
        // Inclusions and exclusions are dropped whether or not this post held the transaction, so
        // neither join table keeps a deleted row. They do not count towards the return value.
        includedTransactions.remove(transaction);
        excludedTransactions.remove(transaction);
        // Only a post that actually held the transaction can be in its post set.
        if (changed && addPostToTransactions) {
            transaction.getPosts().remove(this);
        }
        for (Post child: children) {
            changed |= child.transactionDeleted(transaction);
        }
        return changed;
    }
    
    /**
     * Needs to be called when this post is about to be deleted, to remove it
     * from the list of posts on all transactions. Cascades to all children.
     */
    public void postDeleted() {
        // Only a post that keeps back-links removes itself; its children are always visited.
        if (addPostToTransactions) {
            for (Transaction transaction: myTransactions) {
                transaction.getPosts().remove(this);
            }
        }
        for (Post child: children) {
            child.postDeleted();
        }
    }
    
    /**
     * Call this method after transactions have been offered and accepted,
     * before the view becomes available via the {@link #getTransactions()}
     * method and before any balances are calculated.
     *
     * <p>This method normalises all children, collects the transactions of
     * this posting and its children and sorts them by date.
     *
     * <p>If there are any changes at a later stage to the number of
     * transactions, this method should be called again.
     */
    public void normalise() {
        // Collect our own and our children's transactions and sort them
        if (children.isEmpty()) {
            // Aliasing means the sort below also reorders myTransactions.
            allTransactions = myTransactions;
        } else {
            // A fresh list keeps the sort from reordering the children's own lists.
            allTransactions = new ArrayList<Transaction>();
            allTransactions.addAll(myTransactions);
            for (Post child: children) {
                // Each child is normalised before its view is read, so the child's list is
                // current.
                child.normalise();
                allTransactions.addAll(child.getTransactions());
            }
        }
        // Sorts on date alone. Collections.sort is stable, so same-day transactions keep their
        // order: own ones first, then each child's in child order. A null date throws here.
        Collections.sort(allTransactions, new Comparator<Transaction>() {
            @Override
            public int compare(Transaction t1, Transaction t2) {
                return t1.getDate().compareTo(t2.getDate());
            }
        });
    }
    
    @Override
    public String toString() {
        return name;
    }
    
    // Cloneable
    
    @Override
    public Object clone() {
        // Shallow clone, except that the rules are cloned as well
        final Post clone = (Post) super.clone();
        // Every other field is shared with the original, including the transaction lists, children
        // and inclusion sets. Only the rules get new copies, so editing them leaves the original's
        // rules alone.
        clone.rules = new ArrayList<PostRule>(rules.size());
        for (PostRule rule: rules) {
            clone.rules.add((PostRule) rule.clone());
        }
        return clone;
    }
    
    /**
     * Copies field values only. The children and rules lists are shared with the source post, not
     * duplicated. Transactions and inclusion and exclusion sets are left as they were.
     */
    public void copy(Post post) {
        setName(post.getName());
        setDescription(post.getDescription());
        setAnyRuleMatches(post.isAnyRuleMatches());
        setStartBalance(post.getStartBalance());
        setCurrency(post.getCurrency());
        setParent(post.getParent());
        setChildren(post.getChildren());
        setRules(post.getRules());
    }
    
    // Attributes
    
    private String name, description;
    private List<PostRule> rules = new ArrayList<PostRule>();
    /**
     * Default rule mode is OR: one matching rule is enough.
     */
    private boolean anyRuleMatches = true;
    private BigDecimal startBalance;
    private List<Transaction> myTransactions = new ArrayList<Transaction>(), allTransactions = new ArrayList<Transaction>();
    /**
     * New posts get EUR until a currency is set. Only transactions on an account with the same
     * currency can match.
     */
    private Currency currency = Currency.EUR;
    private Post parent;
    private List<Post> children = new ArrayList<Post>();
    private boolean addPostToTransactions = true;
    private Set<Transaction> includedTransactions = new HashSet<Transaction>(), excludedTransactions = new HashSet<Transaction>();
}
