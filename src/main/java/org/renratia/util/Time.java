package org.renratia.util;

/**
 * A time of day, to go with a {@link Date}.
 */
public abstract class Time {
}
