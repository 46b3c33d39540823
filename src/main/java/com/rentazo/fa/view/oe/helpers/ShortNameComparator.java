/*
 * Orders accounts and strings by display name, ignoring case, and accepts an OEMessageAccount or a
 * String on either side.
 */
package com.rentazo.fa.view.oe.helpers;

import com.rentazo.fa.data.oe.OEMessageAccount;

import java.util.Comparator;

public class ShortNameComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
        String s1 = null;
        String s2 = null;

        // An argument of any other type, or a display-name lookup that throws, returns -1 at once,
        // whichever argument caused it. Mixed pairs compare normally, so an account named "abc"
        // equals the string "ABC".
        if (o1 instanceof OEMessageAccount) {
            try {
                s1 = ((OEMessageAccount) o1).getDisplayName();
            } catch (Exception ex) {
                return -1;
            }
        } else if (o1 instanceof String) {
            s1 = (String) o1;
        } else {
            return -1;
        }

        if (o2 instanceof OEMessageAccount) {
            try {
                s2 = ((OEMessageAccount) o2).getDisplayName();
            } catch (Exception ex) {
                return -1;
            }
        } else if (o2 instanceof String) {
            s2 = (String) o2;
        } else {
            return -1;
        }

        return s1.compareToIgnoreCase(s2);
    }
}
