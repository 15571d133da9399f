/*
 * Persists trees of Post entities. getAll returns only root posts, those whose parent is null,
 * through a Criteria query. Before each insert or update, the rules of every post in the tree
 * point back to their post, and every child points to its parent, at any depth.
 */
package org.renratia.geld.dao;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.renratia.geld.domain.Post;
import org.renratia.geld.domain.PostRule;
import org.renratia.util.AbstractHibernateDao;
import org.springframework.stereotype.Repository;

@Repository
public class PostDao extends AbstractHibernateDao<Post> {
    public PostDao() {
        super(Post.class);
    }
    
    @Override
    public List<Post> getAll() {
        final Session session = getSession();
        final Criteria criteria = session.createCriteria(Post.class);
        criteria.add(Restrictions.isNull("parent"));
        return criteria.list();
    }
    
    @Override
    public void insert(Post post) {
        fixRules(post);
        fixChildren(post);
        super.insert(post);
    }
    
    @Override
    public void update(Post post) {
        fixRules(post);
        fixChildren(post);
        super.update(post);
    }

    private void fixRules(Post post) {
        for (PostRule rule: post.getRules()) {
            if (rule.getPost() != post) {
                rule.setPost(post);
            }
        }
    }
    
    private void fixChildren(Post post) {
        for (Post child: post.getChildren()) {
            if (child.getParent() != post) {
                child.setParent(post);
            }
            // Recursing per child means a grandchild two levels down gets its parent and its rules
            // set in the same save as the root.
            fixRules(child);
            fixChildren(child);
        }
    }
}
