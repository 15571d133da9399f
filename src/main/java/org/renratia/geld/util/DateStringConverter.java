/*
 * Converts between dates and text in the default locale, for use as a binding converter. It writes
 * dates in the medium style and reads the medium, short or long style.
 */
package org.renratia.geld.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jdesktop.beansbinding.Converter;
import org.renratia.geld.exception.GeldException;

public class DateStringConverter extends Converter<Date, String> {

    public DateStringConverter() {
        dateFormats.add(DateFormat.getDateInstance(DateFormat.MEDIUM));
        dateFormats.add(DateFormat.getDateInstance(DateFormat.SHORT));
        dateFormats.add(DateFormat.getDateInstance(DateFormat.LONG));
        // Output always uses the first list entry, the medium style, so written text matches the
        // first parser tried.
        defaultDateFormat = dateFormats.get(0);
    }

    @Override
    public String convertForward(Date date) {
        return defaultDateFormat.format(date);
    }

    @Override
    public Date convertReverse(String value) {
        if ((value == null) || (value.trim().length() == 0)) {
            return null;
        }

        // Styles are tried in list order and the first that parses wins. If none does, a
        // GeldException is thrown rather than null returned.
        for (DateFormat dateFormat: dateFormats) {
            try {
                return dateFormat.parse(value);
            } catch (ParseException e) {
                // Ignore and try the next one
            }
        }

        throw new GeldException("Invalid date \"" + value + "\"");
    }

    private final DateFormat defaultDateFormat;
    private final List<DateFormat> dateFormats = new ArrayList<>();
}
