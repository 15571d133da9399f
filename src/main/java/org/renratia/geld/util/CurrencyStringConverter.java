/*
 * Converts between BigDecimal amounts and currency-formatted text for a currency given by its
 * name, for use as a binding converter. The formatter comes from FormatUtils and serves both
 * directions.
 */
package org.renratia.geld.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;

import org.jdesktop.beansbinding.Converter;
import org.renratia.geld.domain.Currency;

public class CurrencyStringConverter extends Converter<BigDecimal, String> {

    public CurrencyStringConverter(String currency) {
        // Currency.valueOf throws if the name matches no constant. The formatter returned is the
        // cached one shared with every other caller asking for the same currency.
        numberFormat = FormatUtils.getCurrencyFormatter(Currency.valueOf(currency));
    }

    @Override
    public String convertForward(BigDecimal bigDecimal) {
        return numberFormat.format(bigDecimal);
    }

    @Override
    public BigDecimal convertReverse(String str) {
        try {
            final Number amount = numberFormat.parse(str);
            if (amount instanceof Long) {
                return BigDecimal.valueOf(((Long) amount));
            } else {
                return BigDecimal.valueOf(((Double) amount));
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException(str + " is not a valid monetary value", e);
        }
    }

    final private NumberFormat numberFormat;
}
