/*
 * A post rule that matches when its text fragment occurs anywhere in a transaction's name or
 * description. Compiling with LITERAL and CASE_INSENSITIVE makes characters like '.' or '*' match
 * themselves, and "SHOP" finds "shop".
 */
package org.renratia.geld.domain;

import java.util.regex.Pattern;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/**
 * Matches the name or description against a literal text fragment, ignoring
 * case.
 */
@Entity
@DiscriminatorValue("PATTERN")
public class PatternRule extends PostRule {
    @Override
    public boolean matches(Transaction transaction) {
        return ((transaction.getName() != null) && compiledPattern.matcher(transaction.getName()).find())
            || ((transaction.getDescription() != null) && compiledPattern.matcher(transaction.getDescription()).find());
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        // Compiling here, once per assignment, keeps compiledPattern in step with pattern; a null
        // pattern leaves it null.
        compiledPattern = (pattern != null) ? Pattern.compile(pattern, Pattern.CASE_INSENSITIVE | Pattern.LITERAL) : null;
    }
    
    @Override
    public String toString() {
        return "Tekstfragment \"" + pattern + "\"";
    }

    private String pattern;
    private Pattern compiledPattern;
}
