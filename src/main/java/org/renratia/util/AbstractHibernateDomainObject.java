package org.renratia.util;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

import org.hibernate.Hibernate;

/**
 * Base class of the persistent domain objects: a generated id, which is 0 as long as the object
 * has never been saved, and an equality which holds between copies of one row loaded in different
 * sessions.
 */
@MappedSuperclass
public abstract class AbstractHibernateDomainObject implements Cloneable {
    @Id
    @GeneratedValue
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Two saved objects are equal when they are of the same class and have the same id. An object
     * that has not been saved yet is only equal to itself.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if ((id == 0) || (! (o instanceof AbstractHibernateDomainObject))) {
            return false;
        } else {
            return (((AbstractHibernateDomainObject) o).id == id) && (Hibernate.getClass(o) == Hibernate.getClass(this));
        }
    }

    @Override
    public int hashCode() {
        return (id == 0) ? System.identityHashCode(this) : Long.valueOf(id).hashCode();
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    private long id;
}
