package org.renratia.geld.logic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.renratia.geld.dao.PostDao;
import org.renratia.geld.domain.IntraAccountTransactionsPost;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.Transaction;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PostManager {
    // Public Methods

    @Transactional(readOnly=true)
    public List<Post> getAllPosts() {
        return postDao.getAll();
    }

    @Transactional
    public void savePost(Post post) {
        if (post.getId() == 0) {
            postDao.insert(post);
        } else {
            postDao.update(post);
        }
    }

    @Transactional
    public void deletePosts(Post[] posts) {
        // Collect the set of changed post trees that will need to be
        // normalised at the end
        final Set<Post> changedTopLevelPosts = new HashSet<Post>();
        // Check each post, if it is part of a tree, remove it from it before
        // deletion so that other posts are not affected
        for (int i = 0; i < posts.length; i++) {
            // The root of each affected tree goes into a set, so a tree touched by several
            // deletions is normalised only once.
            if (posts[i].getParent() != null) {
                posts[i].getParent().getChildren().remove(posts[i]);
                Post ultimateParent = posts[i].getParent();
                while (ultimateParent.getParent() != null) {
                    ultimateParent = ultimateParent.getParent();
                }
                changedTopLevelPosts.add(ultimateParent);
            }
            postDao.delete(posts[i]);
            posts[i].postDeleted();
        }
        // Remove any now deleted posts from the set of changed posts; there
        // is no point normalising them
        for (int i = 0; i < posts.length; i++) {
            // A root collected above may itself be in the array, for example when a child and its
            // root are deleted together.
            changedTopLevelPosts.remove(posts[i]);
        }
        for (Post changedPost: changedTopLevelPosts) {
            // Normalise all affected post trees
            changedPost.normalise();
        }
    }

    @Transactional
    public boolean changePost(Post originalPost, Post newPost) {
        // Captured before copy(), which may give the post a different parent; the comparisons
        // below use it to detect a move between parents.
        final Post originalParent = originalPost.getParent();
        originalPost.copy(newPost);
        // Read before savePost so the result says whether the post had no id yet when this call
        // started.
        final boolean isNew = originalPost.getId() == 0;
        savePost(originalPost);
        Post originalUltimateParent = null;
        if ((originalPost.getParent() != originalParent) && (originalParent != null)) {
            // Remove us from our old parent's children list
            originalParent.getChildren().remove(originalPost);
            // Find the original ultimate parent so that it can be normalised
            originalUltimateParent = originalParent;
            while (originalUltimateParent.getParent() != null) {
                originalUltimateParent = originalUltimateParent.getParent();
            }
            originalUltimateParent.normalise();
        }
        final Post newParent = originalPost.getParent();
        if ((newParent != null) && ((newParent != originalParent) || isNew)) {
            // Add us to our new parent's children list; a new post is not in it yet either
            newParent.getChildren().add(originalPost);
        }
        Post newUltimateParent = originalPost;
        while (newUltimateParent.getParent() != null) {
            newUltimateParent = newUltimateParent.getParent();
        }
        // Always normalised: if the post moved within one tree, that root was normalised above
        // before the post joined its new parent.
        newUltimateParent.normalise();
        return isNew;
    }

    public void transactionsAdded(List<Post> posts, List<Transaction> transactions) {
        final Set<Post> changedPosts = new HashSet<Post>();
        for (Transaction transaction: transactions) {
            for (Post post: posts) {
                // The set means a post that accepts several transactions in this batch is still
                // normalised only once.
                if (post.offer(transaction)) {
                    changedPosts.add(post);
                }
            }
        }
        for (Post post: changedPosts) {
            post.normalise();
        }
    }

    public void transactionChanged(List<Post> posts, Transaction transaction) {
        for (Post post: posts) {
            // Unlike the batch methods, each accepting post is normalised as soon as it takes the
            // change.
            if (post.offerChangedTransaction(transaction)) {
                post.normalise();
            }
        }
    }

    public void transactionsDeleted(List<Post> posts, List<Transaction> transactions) {
        final Set<Post> changedPosts = new HashSet<Post>();
        for (Transaction transaction: transactions) {
            for (Post post: posts) {
                if (post.transactionDeleted(transaction)) {
                    changedPosts.add(post);
                }
            }
        }
        for (Post post: changedPosts) {
            post.normalise();
        }
    }

    public PostDao getPostDao() {
        return postDao;
    }

    @Autowired
    public void setPostDao(PostDao postDao) {
        this.postDao = postDao;
    }

    public void setIntraAccountTransactionsPost(IntraAccountTransactionsPost intraAccountTransactionsPost) {
        this.intraAccountTransactionsPost = intraAccountTransactionsPost;
    }

    public IntraAccountTransactionsPost getIntraAccountTransactionsPost() {
        return intraAccountTransactionsPost;
    }

    // Properties

    private PostDao postDao;
    private IntraAccountTransactionsPost intraAccountTransactionsPost;
}
