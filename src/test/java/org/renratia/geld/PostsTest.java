/*
 * Creates, moves, edits and deletes posts through the posts panel tree and its Post and Tekstregel
 * dialogs. It checks which transactions of one account each post collects, both in memory and in
 * the store. startGeld adds an account with three transactions and keeps the panel and its tree in
 * static fields used by every test and helper. A parent's transactions include those of its
 * sub-posts, so several checks count a parent and its child together. addTransaction is also
 * called from other test classes to fill accounts before they are stored.
 */
package org.renratia.geld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.Transaction;

/**
 * Posts made and changed through the posts panel and its dialogs.
 */
public class PostsTest {
    @BeforeClass
    public static void startGeld() throws Exception {
        app = GeldTestSupport.start();
        account = new Account();
        account.setBankName("ING");
        account.setNumber("7654321");
        // One transaction for each pattern the tests use: "Albert Heijn", "bakker" and
        // "Werkgever".
        addTransaction(account, "01-02-2026", "-25.00", "Albert Heijn 1234");
        addTransaction(account, "02-02-2026", "-3.50", "Bakker Bart");
        addTransaction(account, "03-02-2026", "2500.00", "Werkgever BV");
        GeldTestSupport.addAccount(account);
        // Tab index 1 holds the posts panel.
        panel = (PostsPanel) GeldTestSupport.view().getTabbedPane().getComponentAt(1);
        tree = GeldTestSupport.find(panel, JTree.class, "jTree1");
    }

    @Test
    public void aPostWithATextRuleCollectsItsTransactionsAndASubPostShowsUnderItsParent() throws Exception {
        final Post groceries = newPost(null, "Boodschappen", "Albert Heijn");
        assertTrue(app.getPosts().contains(groceries));
        // Only "Albert Heijn 1234" matches.
        assertEquals(1, groceries.getTransactions().size());

        // Lowercase "bakker" is expected to match "Bakker Bart".
        final Post bakery = newPost(groceries, "Bakker", "bakker");
        assertEquals(groceries, bakery.getParent());
        assertEquals(1, tree.getModel().getChildCount(groceries));
        // The parent now counts its own match plus the child's: 1 + 1 = 2.
        assertEquals(2, groceries.getTransactions().size());
        // The sub-post is reached through its parent; it is not in the list of top-level posts.
        assertFalse(app.getPosts().contains(bakery));

        final Post loaded = GeldTestSupport.stored(GeldTestSupport.storedPosts(), groceries);
        assertEquals("Bakker", loaded.getChildren().get(0).getName());
        assertEquals(1, loaded.getRules().size());
    }

    @Test
    public void movingAPostAndRemovingARuleCountBothTreesAgainAndLast() throws Exception {
        final Post costs = newPost(null, "Kosten", "Werkgever");
        final Post shop = newPost(costs, "Winkel", "Albert Heijn");
        // costs has "Werkgever BV" and, through shop, "Albert Heijn 1234": 2 in all.
        assertEquals(2, costs.getTransactions().size());

        select(shop);
        GeldTestSupport.later(new Runnable() {
            public void run() {
                panel.editPost();
            }
        });
        final JDialog dialog = GeldTestSupport.dialog("Post");
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                // A null parent moves shop to the top level. Index 0 selects its only rule, which
                // Verwijderen then removes.
                GeldTestSupport.find(dialog, JComboBox.class, "parentComboBox").setSelectedItem(null);
                GeldTestSupport.find(dialog, JList.class, "rulesList").setSelectedIndex(0);
            }
        });
        GeldTestSupport.click(dialog, "Verwijderen");
        GeldTestSupport.click(dialog, "OK");
        GeldTestSupport.waitClosed(dialog);

        assertNull(shop.getParent());
        assertTrue(app.getPosts().contains(shop));
        // Both trees are counted again: costs keeps only its own match, 1, and shop, now without
        // rules, matches nothing.
        assertEquals(1, costs.getTransactions().size());
        assertEquals(0, shop.getTransactions().size());
        final List<Post> stored = GeldTestSupport.storedPosts();
        assertEquals(0, GeldTestSupport.stored(stored, shop).getRules().size());
        assertTrue(GeldTestSupport.stored(stored, costs).getChildren().isEmpty());
    }

    @Test
    public void aPostMovedWithinItsTreeCountsUnderItsNewParent() throws Exception {
        // Made directly through GeldTestSupport.addPost, without the dialogs.
        final Post household = GeldTestSupport.addPost("Huishouden", "Werkgever", null);
        final Post food = GeldTestSupport.addPost("Eten", "Albert Heijn", household);
        final Post bread = GeldTestSupport.addPost("Brood", "bakker", household);
        // changePost takes the old post and a changed clone, and the clone carries the new parent.
        final Post moved = (Post) bread.clone();
        moved.setParent(food);
        app.getPostManager().changePost(bread, moved);
        assertEquals(2, food.getTransactions().size());
        // household has its own "Werkgever BV" plus food's two, so 3. bread now counts through
        // food rather than directly.
        assertEquals(3, household.getTransactions().size());
    }

    @Test
    public void deletingAsksFirstAndRefusesTheIntraAccountPost() throws Exception {
        final Post post = newPost(null, "Weg", "Weg");
        // Index 0 is the intra-account post. Its delete goes through edt because no confirmation
        // is expected, and the post must stay first.
        select(app.getPosts().get(0));
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                panel.deletePost();
            }
        });
        assertEquals("Interne overboeking", app.getPosts().get(0).getName());

        select(post);
        // This delete asks for confirmation, so it goes through later and is answered Yes. The
        // removal is awaited before the store is checked.
        GeldTestSupport.later(new Runnable() {
            public void run() {
                panel.deletePost();
            }
        });
        GeldTestSupport.answer("Bevestig Wissen", JOptionPane.YES_OPTION);
        GeldTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ! app.getPosts().contains(post);
            }
        });
        assertFalse(GeldTestSupport.storedPosts().contains(post));
    }

    /**
     * Returns the new post: for a top-level post, the one appended at the old size of
     * app.getPosts(); for a sub-post, the last child of parent. The test relies on a cleared
     * selection giving a top-level post and a selected parent giving a child of it.
     */
    private static Post newPost(Post parent, String name, String pattern) throws Exception {
        final int posts = app.getPosts().size();
        if (parent == null) {
            GeldTestSupport.edt(new Runnable() {
                public void run() {
                    tree.clearSelection();
                }
            });
        } else {
            select(parent);
        }
        GeldTestSupport.later(new Runnable() {
            public void run() {
                panel.newPost();
            }
        });
        final JDialog dialog = GeldTestSupport.dialog("Post");
        GeldTestSupport.type(dialog, "nameField", name);
        // "Tekst..." opens the text rule dialog. Both dialogs must close before the counts are
        // read.
        GeldTestSupport.click(dialog, "Tekst...");
        final JDialog ruleDialog = GeldTestSupport.dialog("Tekstregel");
        GeldTestSupport.type(ruleDialog, "patternField", pattern);
        GeldTestSupport.click(ruleDialog, "OK");
        GeldTestSupport.waitClosed(ruleDialog);
        GeldTestSupport.click(dialog, "OK");
        GeldTestSupport.waitClosed(dialog);
        if (parent == null) {
            assertEquals(posts + 1, app.getPosts().size());
            return app.getPosts().get(posts);
        } else {
            return parent.getChildren().get(parent.getChildren().size() - 1);
        }
    }

    /**
     * The TreePath starts at post and adds each ancestor after it, so it runs child first. It is
     * then reversed and the tree model's root is put in front. For example, bakery under groceries
     * gives [bakery, groceries], then [root, groceries, bakery].
     */
    private static void select(final Post post) throws Exception {
        GeldTestSupport.edt(new Runnable() {
            public void run() {
                Post root = post;
                TreePath path = new TreePath(post);
                while (root.getParent() != null) {
                    root = root.getParent();
                    path = path.pathByAddingChild(root);
                }
                final Object[] reversed = path.getPath();
                final Object[] nodes = new Object[reversed.length + 1];
                nodes[0] = tree.getModel().getRoot();
                for (int i = 0; i < reversed.length; i++) {
                    nodes[i + 1] = reversed[reversed.length - 1 - i];
                }
                tree.setSelectionPath(new TreePath(nodes));
            }
        });
    }

    /**
     * Parses the date as dd-MM-yyyy, so a badly formed date throws ParseException. Links the
     * transaction and the account both ways but stores nothing; the caller must store the account.
     */
    static void addTransaction(Account account, String date, String amount, String name) throws Exception {
        final Transaction transaction = new Transaction();
        transaction.setDate(new SimpleDateFormat("dd-MM-yyyy").parse(date));
        transaction.setAmount(new BigDecimal(amount));
        transaction.setName(name);
        transaction.setAccount(account);
        account.getTransactions().add(transaction);
    }

    private static GeldApp app;
    private static Account account;
    private static PostsPanel panel;
    private static JTree tree;
}
