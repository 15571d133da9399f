/*
 * Shows the posts as a tree in a Swing panel and offers actions to create, edit, delete, open and
 * graph them through buttons, a right-click menu and double-click. PostsTreeModel presents the
 * top-level posts under a hidden string root and walks each Post's children for the deeper levels.
 * Every action that changes posts ends by recomputing statistics through
 * PostUtil.collectStatistics and then calling treeModel.listChanged, which makes the tree reload
 * its whole structure. The tree's current selection decides which posts an action works on, and
 * the model must exist before initComponents installs it in the tree.
 */
package org.renratia.geld;

import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.observablecollections.ObservableCollections;
import org.renratia.geld.domain.Account;
import org.renratia.geld.domain.IntraAccountTransactionsPost;
import org.renratia.geld.domain.Post;
import org.renratia.geld.util.PostUtil;

public class PostsPanel extends JPanel {
    /** Creates new form PostsPanel */
    public PostsPanel(GeldApp app, List<Account> accounts, List<Post> posts) {
        this.app = app;
        this.accounts = accounts;
        // The wrapped list, not the one passed in, is what the tree model reads, what every
        // PostDialog receives and what deletePost removes top-level posts from.
        this.posts = ObservableCollections.observableList(posts);
        // Created before initComponents because initComponents hands getPostsTreeModel() to the
        // tree; in the other order the tree would be given null.
        treeModel = new PostsTreeModel();
        
        initComponents();
    }
    
    /**
     * Returns the one model instance installed in jTree1, so the listeners the tree registers are
     * the ones listChanged notifies.
     */
    public TreeModel getPostsTreeModel() {
        return treeModel;
    }
    
    @Action
    public void newPost() {
        // The new post becomes a child of the selected post only when exactly one post is
        // selected; with none or several selected it gets no preset parent. The root is hidden, so
        // a selected path ends in a Post.
        final Post newPost = new Post();
        if (jTree1.getSelectionCount() == 1) {
            newPost.setParent((Post) jTree1.getSelectionPath().getLastPathComponent());
        }
        final PostDialog dialog = new PostDialog(app.getMainFrame(), true, app, accounts, posts, newPost, false);
        dialog.setVisible(true);
        // Only a confirmed dialog leads to a statistics pass over the new post and a tree reload;
        // a cancelled one leaves the tree untouched.
        if (! dialog.isCancelled()) {
            PostUtil.collectStatistics(accounts, newPost);
            treeModel.listChanged();
        }
    }

    @Action
    public void editPost() {
        // Editing needs exactly one selected post; with none or several the call does nothing,
        // which also covers a double-click on empty space.
        if (jTree1.getSelectionCount() == 1) {
            final Post selectedPost = (Post) jTree1.getSelectionPath().getLastPathComponent();
            // Captured before the dialog opens because the dialog may move the post under another
            // parent.
            final Post previousParent = selectedPost.getParent();
            PostDialog dialog = new PostDialog(app.getMainFrame(), true, app, accounts, posts, selectedPost, false);
            dialog.setVisible(true);
            if (! dialog.isCancelled()) {
                PostUtil.collectStatistics(accounts, selectedPost);
                // When the post moved, the old parent's statistics are recomputed as well; e.g.
                // moving a post from A to B recomputes the post and then A. A post that was
                // top-level before (previous parent null) needs no second pass.
                if ((previousParent != null) && (! previousParent.equals(selectedPost.getParent()))) {
                    PostUtil.collectStatistics(accounts, previousParent);
                }
                treeModel.listChanged();
            }
        }
    }
    
    @Action
    public void deletePost() {
        if (jTree1.getSelectionCount() > 0) {
            final TreePath[] selectedPaths = jTree1.getSelectionPaths();
            final Post[] selectedPosts = new Post[selectedPaths.length];
            for (int i = 0; i < selectedPaths.length; i++) {
                selectedPosts[i] = (Post) selectedPaths[i].getLastPathComponent();
                // Any intra-account transactions post in the selection aborts the whole deletion
                // with a beep before the user is asked, so none of the selected posts is deleted.
                if (selectedPosts[i] instanceof IntraAccountTransactionsPost) {
                    // Don't allow the special intra-account transactions post to
                    // be deleted
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
            }
            // Asks for confirmation quoting how many posts are selected; any answer other than
            // yes, including closing the dialog, leaves everything as it was.
            if (JOptionPane.showConfirmDialog(this, "Weet u zeker dat u de geselecteerde " + selectedPosts.length + " post(en)\nen alle onderliggende posten wil wissen?\nDit kan niet meer ongedaan gemaakt worden!", "Bevestig Wissen", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                // The manager deletes first; the loops below still read each deleted post's parent
                // link to decide how the tree and statistics are updated.
                app.getPostManager().deletePosts(selectedPosts);
                // A set keeps one entry per top-level ancestor, so two deleted children under the
                // same top-level post cause only one recomputation.
                final Set<Post> changedUltimateParents = new HashSet<Post>();
                for (int i = 0; i < selectedPosts.length; i++) {
                    // A deleted top-level post is dropped from the list shown under the root; a
                    // nested one is instead followed up its parent chain to the top-level
                    // ancestor, which is then recomputed.
                    if (selectedPosts[i].getParent() == null) {
                        posts.remove(selectedPosts[i]);
                    } else {
                        Post ultimateParent = selectedPosts[i].getParent();
                        while (ultimateParent.getParent() != null) {
                            ultimateParent = ultimateParent.getParent();
                        }
                        changedUltimateParents.add(ultimateParent);
                    }
                }
                // If any of the deleted posts were top-level, don't recalculate
                // their statistics, of course
                for (int i = 0; i < selectedPosts.length; i++) {
                    // A top-level ancestor that was itself deleted in the same selection is taken
                    // out again; e.g. deleting top-level T together with its grandchild G first
                    // adds T through G, then removes it here.
                    if (selectedPosts[i].getParent() == null) {
                        changedUltimateParents.remove(selectedPosts[i]);
                    }
                }
                // Statistics are recomputed from each remaining top-level post, then the tree
                // reloads once for the whole batch.
                for (Post changedTopLevelPost: changedUltimateParents) {
                    PostUtil.collectStatistics(accounts, changedTopLevelPost);
                }
                treeModel.listChanged();
            }
        }
    }
    
    @Action
    public void openPost() {
        // Opening also requires exactly one selected post; the main view is cast to GeldView,
        // which handles the display.
        if (jTree1.getSelectionCount() == 1) {
            final Post selectedPost = (Post) jTree1.getSelectionPath().getLastPathComponent();
            ((GeldView) app.getMainView()).openPost(selectedPost);
        }
    }
    
    @Action
    public void showGraph() {
        // Same single-selection rule as openPost; the graph is shown by the main view.
        if (jTree1.getSelectionCount() == 1) {
            final Post selectedPost = (Post) jTree1.getSelectionPath().getLastPathComponent();
            ((GeldView) app.getMainView()).showGraph(selectedPost);
        }
    }
    
    /**
     * Selects the node under the pointer before opening the context menu, so the menu's actions
     * work on that node. Clicking empty space clears the selection and disables the items that
     * need a post; the new-post item stays enabled and then creates a post without a parent.
     */
    private void showPostsPopupMenu(MouseEvent evt) {
        final TreePath path = jTree1.getPathForLocation(evt.getX(), evt.getY());
        if (path == null) {
            jTree1.clearSelection();
        } else {
            jTree1.setSelectionPath(path);
        }
        openPostItem.setEnabled(path != null);
        modifyPostItem.setEnabled(path != null);
        deletePostItem.setEnabled(path != null);
        showGraphItem.setEnabled(path != null);
        jPopupMenu1.show(jTree1, evt.getX(), evt.getY());
    }
    
    /**
     * Adapts the posts to Swing's TreeModel: the root is a string sentinel compared by identity,
     * its children are the top-level list, and every other node is a Post whose children come from
     * getChildren(). Child indexes are positions in those lists, so getChild and getIndexOfChild
     * agree as long as the lists are not changed in between.
     */
    class PostsTreeModel implements TreeModel {
        @Override
        public Object getRoot() {
            return ROOT;
        }

        @Override
        public Object getChild(Object parent, int index) {
            if (parent == ROOT) {
                return posts.get(index);
            } else {
                return ((Post) parent).getChildren().get(index);
            }
        }

        @Override
        public int getChildCount(Object parent) {
            if (parent == ROOT) {
                return posts.size();
            } else {
                return ((Post) parent).getChildren().size();
            }
        }

        @Override
        public boolean isLeaf(Object node) {
            if (node == ROOT) {
                return false;
            } else {
                return ((Post) node).getChildren().isEmpty();
            }
        }

        @Override
        public void valueForPathChanged(TreePath path, Object newValue) {
            // Nodes are not renamed in place through the tree, so path edits are rejected.
            throw new UnsupportedOperationException("Not supported.");
        }

        @Override
        public int getIndexOfChild(Object parent, Object child) {
            if (parent == ROOT) {
                // indexOf gives -1 for a child not in the list, which is what TreeModel expects
                // for an unknown child.
                return posts.indexOf(child);
            } else {
                return ((Post) parent).getChildren().indexOf(child);
            }
        }

        @Override
        public void addTreeModelListener(TreeModelListener l) {
            listeners.add(l);
        }

        @Override
        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(l);
        }
        
        /**
         * Sends a structure-changed event rooted at ROOT to every listener, so the tree rebuilds
         * from scratch instead of tracking single inserts or removals; callers invoke it after any
         * change to posts.
         */
        void listChanged() {
            for (TreeModelListener listener: listeners) {
                listener.treeStructureChanged(new TreeModelEvent(this, new Object[] {ROOT}));
            }
        }
        
        /**
         * Sentinel for the root node; its text is not shown because the tree hides the root.
         */
        private final String ROOT = "Posten";
        /**
         * A set, so a listener added twice is kept once; the order of notification is not defined.
         */
        private Set<TreeModelListener> listeners = new HashSet<TreeModelListener>();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPopupMenu1 = new JPopupMenu();
        showGraphItem = new JMenuItem();
        openPostItem = new JMenuItem();
        newPostItem = new JMenuItem();
        modifyPostItem = new JMenuItem();
        deletePostItem = new JMenuItem();
        jLabel1 = new JLabel();
        jButton1 = new JButton();
        jButton2 = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jScrollPane1 = new JScrollPane();
        jTree1 = new JTree();

        jPopupMenu1.setName("jPopupMenu1"); // NOI18N

        // Actions are looked up by the names of this class's @Action methods, so renaming one of
        // those methods without changing its string here leaves the matching menu item and button
        // without an action.
        ActionMap actionMap = Application.getInstance(GeldApp.class).getContext().getActionMap(PostsPanel.class, this);
        // The popup items and the buttons take the same Action objects from the map, so each item
        // and its button run the same method.
        showGraphItem.setAction(actionMap.get("showGraph")); // NOI18N
        showGraphItem.setName("showGraphItem"); // NOI18N
        jPopupMenu1.add(showGraphItem);

        openPostItem.setAction(actionMap.get("openPost")); // NOI18N
        openPostItem.setName("openPostItem"); // NOI18N
        jPopupMenu1.add(openPostItem);

        newPostItem.setAction(actionMap.get("newPost")); // NOI18N
        newPostItem.setName("newPostItem"); // NOI18N
        jPopupMenu1.add(newPostItem);

        modifyPostItem.setAction(actionMap.get("editPost")); // NOI18N
        modifyPostItem.setName("modifyPostItem"); // NOI18N
        jPopupMenu1.add(modifyPostItem);

        deletePostItem.setAction(actionMap.get("deletePost")); // NOI18N
        deletePostItem.setName("deletePostItem"); // NOI18N
        jPopupMenu1.add(deletePostItem);

        setName("Form"); // NOI18N

        ResourceMap resourceMap = Application.getInstance(GeldApp.class).getContext().getResourceMap(PostsPanel.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jButton1.setAction(actionMap.get("openPost")); // NOI18N
        jButton1.setName("jButton1"); // NOI18N

        jButton2.setAction(actionMap.get("deletePost")); // NOI18N
        jButton2.setName("jButton2"); // NOI18N

        jButton3.setAction(actionMap.get("editPost")); // NOI18N
        jButton3.setName("jButton3"); // NOI18N

        jButton4.setAction(actionMap.get("newPost")); // NOI18N
        jButton4.setName("jButton4"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        jTree1.setModel(getPostsTreeModel());
        jTree1.setName("jTree1"); // NOI18N
        // With the root hidden and handles shown, the top-level posts appear as roots that can be
        // expanded.
        jTree1.setRootVisible(false);
        jTree1.setShowsRootHandles(true);
        // Popup handling runs on both press and release because platforms differ on which of the
        // two events carries the popup trigger.
        jTree1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                jTree1MouseClicked(evt);
            }
            public void mousePressed(MouseEvent evt) {
                jTree1MousePressed(evt);
            }
            public void mouseReleased(MouseEvent evt) {
                jTree1MouseReleased(evt);
            }
        });
        jScrollPane1.setViewportView(jTree1);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 769, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 413, Short.MAX_VALUE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jButton4)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)))
                        .addComponent(jButton3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 384, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1)
                    .addComponent(jButton2)
                    .addComponent(jButton3)
                    .addComponent(jButton4))
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jTree1MouseClicked(MouseEvent evt) {//GEN-FIRST:event_jTree1MouseClicked
        // A double-click opens the edit dialog for the single selected post.
        if (evt.getClickCount() == 2) {
            editPost();
        }
    }//GEN-LAST:event_jTree1MouseClicked

    private void jTree1MousePressed(MouseEvent evt) {//GEN-FIRST:event_jTree1MousePressed
        if (evt.isPopupTrigger()) {
            showPostsPopupMenu(evt);
        }
    }//GEN-LAST:event_jTree1MousePressed

    private void jTree1MouseReleased(MouseEvent evt) {//GEN-FIRST:event_jTree1MouseReleased
        if (evt.isPopupTrigger()) {
            showPostsPopupMenu(evt);
        }
    }//GEN-LAST:event_jTree1MouseReleased


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JMenuItem deletePostItem;
    private JButton jButton1;
    private JButton jButton2;
    private JButton jButton3;
    private JButton jButton4;
    private JLabel jLabel1;
    private JPopupMenu jPopupMenu1;
    private JScrollPane jScrollPane1;
    private JTree jTree1;
    private JMenuItem modifyPostItem;
    private JMenuItem newPostItem;
    private JMenuItem openPostItem;
    private JMenuItem showGraphItem;
    // End of variables declaration//GEN-END:variables

    private final GeldApp app;
    /**
     * Top-level posts shown under the tree root; the same list is passed to every PostDialog.
     */
    private final List<Post> posts;
    /**
     * Accounts handed to PostDialog and to every statistics recomputation.
     */
    private final List<Account> accounts;
    private final PostsTreeModel treeModel;
}
