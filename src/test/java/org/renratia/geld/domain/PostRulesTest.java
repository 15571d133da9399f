/*
 * Unit tests of the domain without the user interface. They cover how amount, counter-account and
 * pattern rules match a transaction, how a post combines its rules, how PostUtil.collectStatistics
 * sends transfers between own accounts to the intra-account post instead of the all-accounts post,
 * and how balances and period sums count dates. The two transaction helpers build loose
 * transactions, each with a fresh Account, and date parses day-month-year text.
 */
package org.renratia.geld.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.renratia.geld.util.PostUtil;

/**
 * The rules by which posts collect transactions, and the sums that accounts and posts make of them.
 */
public class PostRulesTest {
    @Test
    public void amountCounterAccountAndPatternRulesMatchAsTheirClassesSay() throws Exception {
        final AmountRule outAtLeast20 = new AmountRule();
        outAtLeast20.setDirection(AmountRule.Direction.OUT);
        outAtLeast20.setAmount(new BigDecimal("20.00"));
        // No comparison type is set, so the default works as "at least". The direction checks the
        // sign, and the size of -25.00 or -20.00 is compared with 20.00.
        assertTrue(outAtLeast20.matches(transaction("-25.00", null, null)));
        assertTrue(outAtLeast20.matches(transaction("-20.00", null, null)));
        assertFalse(outAtLeast20.matches(transaction("-19.99", null, null)));
        assertFalse(outAtLeast20.matches(transaction("25.00", null, null)));
        final AmountRule inSmallerThan10 = new AmountRule();
        inSmallerThan10.setDirection(AmountRule.Direction.IN);
        inSmallerThan10.setComparisonType(AmountRule.ComparisonType.SMALLER_THAN);
        inSmallerThan10.setAmount(BigDecimal.TEN);
        assertTrue(inSmallerThan10.matches(transaction("9.99", null, null)));
        // 0.00 fails IN smaller than 10, so a zero amount does not count as incoming here.
        assertFalse(inSmallerThan10.matches(transaction("0.00", null, null)));

        final CounterAccountRule counterAccount = new CounterAccountRule();
        counterAccount.setCounterAccountNumber("1234567");
        assertTrue(counterAccount.matches(transaction("1.00", "1234567", null)));
        // The number must match as written: 12.34.567 with dots does not equal 1234567.
        assertFalse(counterAccount.matches(transaction("1.00", "12.34.567", null)));

        final PatternRule pattern = new PatternRule();
        pattern.setPattern("a.b");
        // The dot in a.b is literal and case is ignored, so A.B matches and axb does not.
        assertTrue(pattern.matches(transaction("1.00", null, "Winkel A.B Amsterdam")));
        assertFalse(pattern.matches(transaction("1.00", null, "axb")));
    }

    @Test
    public void allRulesOrAnyRuleMustMatch() throws Exception {
        final PatternRule pattern = new PatternRule();
        pattern.setPattern("kapper");
        final AmountRule amount = new AmountRule();
        amount.setAmount(new BigDecimal("30"));
        final Post post = new Post();
        post.getRules().addAll(Arrays.<PostRule>asList(pattern, amount));
        final Transaction cheapHaircut = transaction("-20.00", null, "Kapper");
        // A new post matches when any rule matches. The pattern holds for Kapper, although -20.00
        // falls short of the amount rule of 30, which has no direction set.
        assertTrue(post.matches(cheapHaircut));
        post.setAnyRuleMatches(false);
        // Once all rules must match, -20.00 fails the amount rule, while -35.00 passes both, so an
        // unset direction accepts outgoing amounts.
        assertFalse(post.matches(cheapHaircut));
        assertTrue(post.matches(transaction("-35.00", null, "Kapper")));
        // A post without rules matches nothing.
        assertFalse(new Post().matches(cheapHaircut));
    }

    @Test
    public void transfersBetweenOwnAccountsGoToTheIntraAccountPostAndNotToAllAccounts() throws Exception {
        final Account savings = new Account();
        savings.setNumber("12.34.56.789");
        final IntraAccountTransactionsPost intraAccountPost = new IntraAccountTransactionsPost();
        intraAccountPost.setAccounts(Collections.singletonList(savings));
        final AllAccountsPost allAccountsPost = new AllAccountsPost();
        allAccountsPost.setIntraAccountTransactionsPost(intraAccountPost);
        final Account account = new Account();
        account.getTransactions().add(transaction("-100.00", "123456789", "Naar spaarrekening"));
        account.getTransactions().add(transaction("-5.00", "5555555", "Winkel"));
        for (Transaction transaction: account.getTransactions()) {
            // Replaces the fresh Account the helper gave each transaction with the account that
            // holds it.
            transaction.setAccount(account);
        }
        PostUtil.collectStatistics(Collections.singletonList(account), Arrays.<Post>asList(intraAccountPost, allAccountsPost));
        assertEquals(1, intraAccountPost.getTransactions().size());
        assertEquals("Winkel", allAccountsPost.getTransactions().get(0).getName());
        assertEquals(1, allAccountsPost.getTransactions().size());
    }

    @Test
    public void balancesAndPeriodSumsCountTheRightDays() throws Exception {
        final Account account = new Account();
        account.setStartBalance(new BigDecimal("100"));
        account.getTransactions().add(transaction("01-01-2026", "-30"));
        account.getTransactions().add(transaction("01-01-2026", "50"));
        account.getTransactions().add(transaction("01-02-2026", "-20"));
        account.getTransactions().add(transaction("01-03-2026", "10"));
        // Start 100, then -30 + 50 - 20 + 10 gives 110.
        assertEquals(0, new BigDecimal("110").compareTo(account.getBalance()));
        // 100 - 30 + 50 = 120: the -20 on 01-02 is not yet counted, so the balance is taken at the
        // start of that day.
        assertEquals(0, new BigDecimal("120").compareTo(account.getBalanceAt(date("01-02-2026"))));
        // Three entries, one per distinct date; the first is 120, the balance after both 01-01
        // transactions.
        assertEquals(3, account.getBalanceHistory().size());
        assertEquals(0, new BigDecimal("120").compareTo(account.getBalanceHistory().get(0).getBalance()));
        // Counts the -20 on the start day as 20 paid; the +10 on the end day is income and does
        // not count.
        assertEquals(0, new BigDecimal("20").compareTo(account.getAmountPayedBetween(date("01-02-2026"), date("01-03-2026"))));
        // 50 + 10 = 60: the 01-01 start day is included, and 01-03 falls before the end date
        // 02-03.
        assertEquals(0, new BigDecimal("60").compareTo(account.getAmountReceivedBetween(date("01-01-2026"), date("02-03-2026"))));
        account.setStartBalance(null);
        // Without a start balance there is no balance history at all.
        assertTrue(account.getBalanceHistory().isEmpty());
    }

    private static Transaction transaction(String amount, String accountNumber, String name) {
        final Transaction transaction = new Transaction();
        transaction.setAmount(new BigDecimal(amount));
        transaction.setAccountNumber(accountNumber);
        transaction.setName(name);
        // Each transaction gets its own new Account, so it is never without one; the counter
        // account number and name may be null.
        transaction.setAccount(new Account());
        return transaction;
    }

    private static Transaction transaction(String date, String amount) throws Exception {
        final Transaction transaction = transaction(amount, null, null);
        transaction.setDate(date(date));
        return transaction;
    }

    private static java.util.Date date(String date) throws Exception {
        // Gives midnight of that day in the default time zone.
        return new SimpleDateFormat("dd-MM-yyyy").parse(date);
    }
}
