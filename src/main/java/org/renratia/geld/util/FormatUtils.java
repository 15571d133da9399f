/*
 * Hands out one cached currency formatter per domain currency, creating it on the first request.
 */
package org.renratia.geld.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.EnumMap;
import java.util.Map;

import org.renratia.geld.domain.Currency;

/**
 * Utility methods for dealing with formatting.
 */
public final class FormatUtils {
    private FormatUtils() {
        // Prevent instantiation
    }
    
    public static NumberFormat getCurrencyFormatter(Currency currency) {
        NumberFormat formatter = CURRENCY_FORMATTERS.get(currency);
        if (formatter == null) {
            // Puts the currency symbol before the amount, with grouping and two decimals, and
            // places a minus sign after the symbol for negatives. The enum constant's name must be
            // an ISO 4217 code.
            formatter = new DecimalFormat("\u00a4 #,##0.00;\u00a4 -#,##0.00");
            formatter.setCurrency(java.util.Currency.getInstance(currency.name()));
            CURRENCY_FORMATTERS.put(currency, formatter);
        }
        return formatter;
    }
    
    private static final Map<Currency, NumberFormat> CURRENCY_FORMATTERS = new EnumMap<>(Currency.class);
}
