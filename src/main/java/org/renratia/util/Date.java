/*
 * Abstract date that subclasses must render as a java.util.Date or Calendar in a given time zone.
 */
package org.renratia.util;

import java.util.Calendar;
import java.util.TimeZone;

public abstract class Date {
    public abstract java.util.Date getDate(TimeZone timeZone);
    /**
     * Overloads taking a Time leave to each subclass how that Time combines with this date.
     */
    public abstract java.util.Date getDate(Time time, TimeZone timeZone);
    public abstract Calendar getCalendar(TimeZone timeZone);
    public abstract Calendar getCalendar(Time time, TimeZone timeZone);
}
