package org.renratia.geld.domain;

/**
 * The currency of an account
 */
public enum Currency {
    /**
     * Each constant name is passed to java.util.Currency.getInstance, so it must be an ISO 4217
     * code.
     */
    EUR
}
