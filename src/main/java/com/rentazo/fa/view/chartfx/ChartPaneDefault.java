/*
 * Maps a pane position to its default study ids: position 0 gets 101 then 100, position 1 gets 6,
 * and any other position gets an empty list.
 */
package com.rentazo.fa.view.chartfx;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChartPaneDefault {

    private static final List<List<Integer>> DEFAULTS = new ArrayList<>();

    static {
        final List<Integer> defaultListPaneNum0 = new ArrayList<>();
        defaultListPaneNum0.add(Integer.valueOf(101));
        defaultListPaneNum0.add(Integer.valueOf(100));
        DEFAULTS.add(0, defaultListPaneNum0);

        final List<Integer> defaultListPaneNum1 = new ArrayList<>();
        defaultListPaneNum1.add(Integer.valueOf(6));
        DEFAULTS.add(1, defaultListPaneNum1);
    }

    public static List<Integer> getDefaultsForPanePosition(int pos) {
        if (pos >= 0 && pos < DEFAULTS.size()) {
            // Returns the shared static list itself, so a caller that changes it changes the
            // defaults for later calls.
            return DEFAULTS.get(pos);
        }
        // A negative or too-large position gets the immutable empty list.
        return Collections.EMPTY_LIST;
    }
}
