package org.renratia.geld;

import java.util.regex.Pattern;

import javax.swing.RowFilter;

/**
 * Includes the rows in which the text of any of the given columns contains the pattern, literally
 * and ignoring case.
 */
class PatternRowFilter<M, I> extends RowFilter<M, I> {
    PatternRowFilter(String pattern, int[] columns) {
        this.pattern = Pattern.compile(pattern, Pattern.LITERAL | Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        this.columns = columns;
    }

    @Override
    public boolean include(RowFilter.Entry<? extends M, ? extends I> entry) {
        for (int column: columns) {
            if (matches(entry.getStringValue(column))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tells whether the text contains the pattern.
     */
    protected boolean matches(String text) {
        return (text != null) && pattern.matcher(text).find();
    }

    private final Pattern pattern;
    private final int[] columns;
}
