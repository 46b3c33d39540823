/*
 * Ties a String value to a LocalTime through EventValue.
 */
package com.rentazo.fa.data.tm.debug.log;

import java.time.LocalTime;

public class StringEventValue extends EventValue<String> {
    StringEventValue(final LocalTime localTime, final String value) {
        super(localTime, value);
    }
}
