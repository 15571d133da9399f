/*
 * Converts between BigDecimal amounts and text in the default locale's number style with exactly
 * two decimals, for use as a binding converter. Both directions use one shared static format that
 * the static block sets up.
 */
package org.renratia.geld.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

import org.jdesktop.beansbinding.Converter;

public class BigDecimalStringConverter extends Converter<BigDecimal, String> {

    /**
     * {@inheritDoc}
     */
    @Override
    public String convertForward(BigDecimal bigDecimal) {
        return NUMBER_FORMAT.format(bigDecimal);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BigDecimal convertReverse(String string) {
        try {
            final Number number = NUMBER_FORMAT.parse(string);
            // NumberFormat.parse gives a Long for whole values such as 12 and a Double for values
            // such as 12.5, so each type is converted separately.
            if (number instanceof Long) {
                return BigDecimal.valueOf(((Long) number));
            } else {
                return BigDecimal.valueOf(((Double) number));
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(string + " is not a valid number", e);
        }
    }

    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance();

    static {
        NUMBER_FORMAT.setMinimumFractionDigits(2);
        NUMBER_FORMAT.setMaximumFractionDigits(2);
    }
}
