/*
 * AbstractHibernateDao gives each subclass, made for one entity class, the basic reads and writes:
 * getAll lists every stored row of that class through a Criteria query, and insert, update and
 * delete hand the object to the current session. The SessionFactory arrives through the @Autowired
 * setter and must be set before any of these calls.
 */
package org.renratia.util;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base class of the Data Access Objects. Its methods work on the session of the transaction that
 * the caller has started.
 */
public abstract class AbstractHibernateDao<T> {
    protected AbstractHibernateDao(Class<T> type) {
        this.type = type;
    }

    @SuppressWarnings("unchecked")
    public List<T> getAll() {
        return getSession().createCriteria(type).list();
    }

    public void insert(T object) {
        getSession().save(object);
    }

    public void update(T object) {
        getSession().update(object);
    }

    public void delete(T object) {
        getSession().delete(object);
    }

    protected Session getSession() {
        return sessionFactory.getCurrentSession();
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    @Autowired
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    private final Class<T> type;
    private SessionFactory sessionFactory;
}
