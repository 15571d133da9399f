package org.renratia.geld;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.PatternRule;
import org.renratia.geld.domain.Post;
import org.renratia.geld.util.PostUtil;

/**
 * Starts Geld as a user does, on a fresh home folder (once for each test JVM), and drives its
 * windows: components are found by name or text, and modal dialogs are answered from the test
 * thread.
 */
final class GeldTestSupport {
    private GeldTestSupport() {
    }

    static synchronized GeldApp start() throws Exception {
        if (app == null) {
            home = Files.createTempDirectory("geld-home").toFile();
            System.setProperty("user.home", home.getAbsolutePath());
            GeldApp.main(new String[0]);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    for (Frame frame: Frame.getFrames()) {
                        if (frame.isShowing()) {
                            return true;
                        }
                    }
                    return false;
                }
            });
            app = Application.getInstance(GeldApp.class);
        }
        return app;
    }

    static File home() {
        return home;
    }

    static GeldView view() {
        return (GeldView) app.getMainView();
    }

    /**
     * Starts the data side of Geld again, as a new start would: the database is read anew into
     * new lists of accounts and posts, which the windows shown before don't use.
     */
    static void restart() {
        app.initialize(new String[0]);
    }

    /**
     * Saves a new account and adds it to the accounts panel, as a new account made there is.
     */
    static void addAccount(final Account account) throws Exception {
        app.getAccountManager().saveAccount(account);
        edt(new Runnable() {
            public void run() {
                ((AccountsPanel) view().getTabbedPane().getComponentAt(0)).getAccounts().add(account);
            }
        });
        PostUtil.collectStatistics(app.getAccounts(), app.getPosts());
    }

    /**
     * Saves a new post with one text rule, as the post dialog does, and collects the transactions
     * of all posts anew.
     */
    static Post addPost(String name, String pattern, Post parent) {
        final Post post = new Post();
        post.setName(name);
        final PatternRule rule = new PatternRule();
        rule.setPattern(pattern);
        post.getRules().add(rule);
        post.setParent(parent);
        app.getPostManager().changePost(post, (Post) post.clone());
        if (parent == null) {
            app.getPosts().add(post);
        }
        PostUtil.collectStatistics(app.getAccounts(), app.getPosts());
        return post;
    }

    /**
     * The accounts as they are stored, read anew from the database as a new start reads them.
     */
    static List<Account> storedAccounts() {
        return app.getAccountManager().getAllAccounts();
    }

    /**
     * The top-level posts as they are stored, read anew from the database.
     */
    static List<Post> storedPosts() {
        return app.getPostManager().getAllPosts();
    }

    /**
     * The stored copy of the given object, in a list read anew from the database.
     */
    static <T> T stored(List<T> items, T wanted) {
        final int index = items.indexOf(wanted);
        if (index == -1) {
            throw new AssertionError(wanted + " is not stored");
        }
        return items.get(index);
    }

    static void edt(final Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    static <T> T edt(final Callable<T> callable) throws Exception {
        final Object[] result = new Object[1];
        final Exception[] failure = new Exception[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    result[0] = callable.call();
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
        @SuppressWarnings("unchecked")
        final T t = (T) result[0];
        return t;
    }

    /**
     * Runs something that may open a modal dialog, without waiting for it.
     */
    static void later(Runnable runnable) {
        SwingUtilities.invokeLater(runnable);
    }

    /**
     * Waits until the condition holds, and then until the event thread has finished the event in
     * which it came to hold: what the program does there after a dialog closes, such as the rest of
     * the action that opened it, is done before the test reads the program's state.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        final long deadline = System.currentTimeMillis() + 30000;
        while (! condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + condition);
            }
            Thread.sleep(50);
        }
        edt(new Runnable() {
            public void run() {
                // Runs only after the events queued before it
            }
        });
    }

    static JDialog dialog(final String title) throws Exception {
        final JDialog[] found = new JDialog[1];
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                for (Window window: Window.getWindows()) {
                    if ((window instanceof JDialog) && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                        found[0] = (JDialog) window;
                        return true;
                    }
                }
                return false;
            }
            public String toString() {
                return "dialog " + title;
            }
        });
        return found[0];
    }

    /**
     * Answers the option pane with the given title, as if the user chose the given option.
     */
    static String answer(String title, final Object value) throws Exception {
        final JDialog dialog = dialog(title);
        final JOptionPane pane = find(dialog, JOptionPane.class, null);
        final String message = String.valueOf(pane.getMessage());
        edt(new Runnable() {
            public void run() {
                if (pane.getWantsInput()) {
                    pane.setInputValue(value);
                    pane.setValue(JOptionPane.OK_OPTION);
                } else {
                    pane.setValue(value);
                }
            }
        });
        return message;
    }

    static void waitClosed(final Window window) throws Exception {
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ! window.isShowing();
            }
        });
    }

    /**
     * The first component of the given class below the container whose name is the given name, or
     * whose text is the given text for a button; any one of that class if both are null.
     */
    static <T extends Component> T find(Container container, Class<T> type, String name) {
        for (Component component: container.getComponents()) {
            if (type.isInstance(component) && ((name == null) || name.equals(component.getName())
                    || ((component instanceof AbstractButton) && name.equals(((AbstractButton) component).getText())))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                final T found = find((Container) component, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        if (container instanceof Window) {
            for (Window owned: ((Window) container).getOwnedWindows()) {
                final T found = find(owned, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void type(Container container, String name, final String text) throws Exception {
        final JTextComponent field = find(container, JTextComponent.class, name);
        edt(new Runnable() {
            public void run() {
                field.setText(text);
            }
        });
    }

    /**
     * Clicks a button without waiting for what it opens.
     */
    static void click(Container container, String text) {
        final AbstractButton button = find(container, AbstractButton.class, text);
        if (button == null) {
            throw new AssertionError("No button " + text);
        }
        later(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
    }

    private static GeldApp app;
    private static File home;
}
