/*
 * Checks what a start of Geld leaves behind and what it keeps. That covers its data folder, log
 * and database folder under the test home, the single intra-account post, saved accounts and posts
 * with their rules and children, and the database patch status. Restarts go through
 * GeldTestSupport.restart, after which the tests read app again. Each check after a restart
 * therefore looks at what the restarted application lists.
 */
package org.renratia.geld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.AmountRule;
import org.renratia.geld.domain.IntraAccountTransactionsPost;
import org.renratia.geld.domain.PatternRule;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.PostRule;

/**
 * Starting Geld: its data folder, log, database and patches, and what it keeps between starts.
 */
public class StartTest {
    @BeforeClass
    public static void startGeld() throws Exception {
        app = GeldTestSupport.start();
    }

    @Test
    public void startCreatesDataFolderLogDatabaseAndIntraAccountPostOnce() throws Exception {
        final File dataFolder = new File(GeldTestSupport.home(), ".Geld");
        assertTrue(new File(dataFolder, "geld.log").length() > 0);
        assertTrue(new File(dataFolder, "javadbsystem/geld").isDirectory());
        assertTrue(app.getMainFrame().isShowing());
        // The intra-account post must be first in the list.
        assertTrue(app.getPosts().get(0) instanceof IntraAccountTransactionsPost);
        assertEquals("Interne overboeking", app.getPosts().get(0).getName());

        // A second start must reuse the existing post rather than add another, so exactly one is
        // counted.
        GeldTestSupport.restart();
        int intraAccountPosts = 0;
        for (Post post: app.getPosts()) {
            if (post instanceof IntraAccountTransactionsPost) {
                intraAccountPosts++;
            }
        }
        assertEquals(1, intraAccountPosts);
        // An identity check, not equals: the first post in the list must be the very object the
        // post manager holds.
        assertTrue(app.getPosts().get(0) == app.getPostManager().getIntraAccountTransactionsPost());
    }

    @Test
    public void accountsAndPostsWithTheirRulesAreThereAfterARestart() throws Exception {
        final Account account = new Account();
        account.setBankName("Postbank");
        account.setNumber("1234567");
        account.setStartBalance(new BigDecimal("100.00"));
        app.getAccountManager().saveAccount(account);
        final Post post = new Post();
        post.setName("Boodschappen");
        // The false value must survive the restart.
        post.setAnyRuleMatches(false);
        final PatternRule patternRule = new PatternRule();
        patternRule.setPattern("Albert Heijn");
        final AmountRule amountRule = new AmountRule();
        amountRule.setAmount(new BigDecimal("20.00"));
        amountRule.setDirection(AmountRule.Direction.OUT);
        // The explicit type argument lets both rule kinds go into one List<PostRule>.
        post.getRules().addAll(Arrays.<PostRule>asList(patternRule, amountRule));
        final Post child = new Post();
        child.setName("Bakker");
        child.setParent(post);
        // The child is linked both ways and saved with its parent through the single savePost
        // call.
        post.getChildren().add(child);
        app.getPostManager().savePost(post);

        GeldTestSupport.restart();
        final Account loadedAccount = find(app.getAccounts(), account);
        assertEquals("1234567", loadedAccount.getNumber());
        // compareTo is used because the scale may differ: 100 and 100.00 compare as zero, while
        // equals would return false.
        assertEquals(0, new BigDecimal("100").compareTo(loadedAccount.getStartBalance()));
        final Post loadedPost = find(app.getPosts(), post);
        assertFalse(loadedPost.isAnyRuleMatches());
        assertEquals(2, loadedPost.getRules().size());
        assertEquals("Bakker", loadedPost.getChildren().get(0).getName());
        assertEquals(loadedPost, loadedPost.getChildren().get(0).getParent());
        // Only the two saved rule kinds exist, so any rule that is not an AmountRule is cast to
        // PatternRule.
        for (PostRule rule: loadedPost.getRules()) {
            if (rule instanceof AmountRule) {
                assertEquals(AmountRule.Direction.OUT, ((AmountRule) rule).getDirection());
            } else {
                assertEquals("Albert Heijn", ((PatternRule) rule).getPattern());
            }
        }
    }

    @Test
    public void pendingPatchesRunOnAnOlderDatabaseAndAreSavedAsDone() throws Exception {
        // Overwrites the stored status with a newly constructed DbPatchStatus under the key
        // "dbPatchStatus". The test then expects the next start to run the patches and store all
        // three flags as set.
        app.getContext().getLocalStorage().save(new GeldApp.DbPatchStatus(), "dbPatchStatus");

        GeldTestSupport.restart();
        final GeldApp.DbPatchStatus status = (GeldApp.DbPatchStatus) app.getContext().getLocalStorage().load("dbPatchStatus");
        assertTrue(status.isPostTablePatched());
        assertTrue(status.isPostRuleTablePatched());
        assertTrue(status.isTransactionImportedPatched());
    }

    /**
     * A linear search by equals. It throws an AssertionError naming the missing item, so the test
     * fails with a message.
     */
    private static <T> T find(Iterable<T> items, T wanted) {
        for (T item: items) {
            if (item.equals(wanted)) {
                return item;
            }
        }
        throw new AssertionError(wanted + " not found");
    }

    private static GeldApp app;
}
