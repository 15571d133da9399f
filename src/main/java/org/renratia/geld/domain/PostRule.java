package org.renratia.geld.domain;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.DiscriminatorType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

import org.renratia.util.AbstractHibernateDomainObject;

/**
 * A rule of a {@link Post}, which decides whether a transaction belongs to that post. All kinds
 * of rule are stored in one table, told apart by their discriminator values.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "type", discriminatorType = DiscriminatorType.STRING)
public abstract class PostRule extends AbstractHibernateDomainObject {
    /**
     * Determines whether the specified transaction matches this rule.
     *
     * @param transaction The transaction to check.
     * @return {@code true} if the transaction matches this rule.
     */
    public abstract boolean matches(Transaction transaction);

    @ManyToOne
    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    private Post post;
}
