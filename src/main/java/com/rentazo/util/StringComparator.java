package com.rentazo.util;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders objects by their text (toString) with a Collator of the default locale; null comes first.
 * By default the collator ignores case (secondary strength); setCollatorStrength changes that.
 */
public class StringComparator implements Comparator<Object> {

    private final Collator collator = Collator.getInstance();

    public StringComparator() {
        collator.setStrength(Collator.SECONDARY);
    }

    /**
     * @param strength Collator.PRIMARY, SECONDARY, TERTIARY or IDENTICAL
     */
    public void setCollatorStrength(int strength) {
        collator.setStrength(strength);
    }

    @Override
    public int compare(Object o1, Object o2) {
        if (o1 == o2) {
            return 0;
        }
        if (o1 == null) {
            return -1;
        }
        if (o2 == null) {
            return 1;
        }
        return collator.compare(o1.toString(), o2.toString());
    }
}
