package org.renratia.geld.domain;

/**
 * A {@link Post} which collects all transactions not collected by
 * {@link IntraAccountTransactionsPost}.
 */
public class AllAccountsPost extends Post {
    public AllAccountsPost() {
        super(false);
        // The enum name is passed to java.util.Currency.getInstance, so it must be a valid ISO
        // 4217 code. Otherwise an IllegalArgumentException is thrown.
        setName("Alle " + java.util.Currency.getInstance(getCurrency().name()).getSymbol() + " Rekeningen");
    }

    @Override
    public void setCurrency(Currency currency) {
        super.setCurrency(currency);
        // Rebuilds the name so it keeps showing the current currency's symbol.
        setName("Alle " + java.util.Currency.getInstance(getCurrency().name()).getSymbol() + " Rekeningen");
    }

    /**
     * intraAccountTransactionsPost must be set before matching. The check is against it, not on an
     * uninitialised post.
     */
    @Override
    public boolean matches(Transaction transaction) {
        // We only collect transactions with the same currency not claimed by the IntraAccountTransactionsPost
        return (transaction.getAccount().getCurrency() == getCurrency())
            && (!intraAccountTransactionsPost.matchesAll(transaction));
    }
    
    public IntraAccountTransactionsPost getIntraAccountTransactionsPost() {
        return intraAccountTransactionsPost;
    }

    public void setIntraAccountTransactionsPost(IntraAccountTransactionsPost intraAccountTransactionsPost) {
        this.intraAccountTransactionsPost = intraAccountTransactionsPost;
    }
    
    private IntraAccountTransactionsPost intraAccountTransactionsPost;
}
