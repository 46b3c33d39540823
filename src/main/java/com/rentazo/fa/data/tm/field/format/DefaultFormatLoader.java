/*
 * Makes formats of a class chosen at construction, by reflection through its public constructor
 * without arguments, and turns any reflective failure into an unchecked exception.
 */
package com.rentazo.fa.data.tm.field.format;

import java.text.Format;

/**
 * Loads a format of the given class through its public constructor without arguments.
 */
public class DefaultFormatLoader extends FormatLoader {

    private final Class<? extends Format> formatClass;

    public DefaultFormatLoader(Class<? extends Format> formatClass) {
        this.formatClass = formatClass;
    }

    @Override
    protected Format createFormat() {
        try {
            // The constructor runs on the first getFormat call, and again only after a reset;
            // other calls get clones of that one.
            return formatClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the format " + formatClass.getName(), e);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + formatClass.getSimpleName() + "]";
    }
}
