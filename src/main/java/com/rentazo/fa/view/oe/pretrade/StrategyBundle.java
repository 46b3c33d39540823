/*
 * Holds configuration for five strategies as resource entries, with each key built from a strategy
 * prefix plus a property suffix. For example, "pov.aggressive" + ".pov" maps to 0.33.
 * STRATEGY_LIST gives the prefixes in order, and their ids run from 0 to 4 in that same order.
 */
package com.rentazo.fa.view.oe.pretrade;

import java.util.ListResourceBundle;

public class StrategyBundle extends ListResourceBundle {
    public static final String NAME = ".name";
    public static final String IS_POV = ".is.pov";
    public static final String POV_DEFAULT = ".pov";
    public static final String POV_EDITABLE = ".pov.editable";
    /**
     * This suffix has no leading dot, so the id key for the specified strategy is
     * "pov.specifiedpov.id".
     */
    public static final String ID = "pov.id";


    public static final String POV_SPECIFIED = "pov.specified";
    public static final String POV_AGGRESSIVE = "pov.aggressive";
    public static final String POV_NORMAL = "pov.normal";
    public static final String POV_PASSIVE = "pov.passive";
    public static final String POV_EOD = "pov.eod";


    public static final int POV_SPECIFIED_ID = 0;


    /**
     * Order of this array matches the ids assigned in contents.
     */
    public static final String[] STRATEGY_LIST = {POV_SPECIFIED, POV_AGGRESSIVE, POV_NORMAL, POV_PASSIVE, POV_EOD};


    protected Object[][] getContents() {
        return contents;
    }

    /**
     * The EOD entry has no default-POV or editable key, so ResourceBundle lookups of those keys
     * for it throw MissingResourceException.
     */
    private Object[][] contents = {
            {POV_SPECIFIED + NAME, "POV - Specified"},
            {POV_SPECIFIED + IS_POV, Boolean.TRUE},
            {POV_SPECIFIED + POV_DEFAULT, new Double(0.2d)},
            {POV_SPECIFIED + POV_EDITABLE, Boolean.TRUE},
            {POV_SPECIFIED + ID, POV_SPECIFIED_ID},
            {POV_AGGRESSIVE + NAME, "POV - Aggressive"},
            {POV_AGGRESSIVE + IS_POV, Boolean.TRUE},
            {POV_AGGRESSIVE + POV_DEFAULT, new Double(0.33d)},
            {POV_AGGRESSIVE + POV_EDITABLE, Boolean.TRUE},
            {POV_AGGRESSIVE + ID, POV_SPECIFIED_ID + 1},
            {POV_NORMAL + NAME, "POV - Normal"},
            {POV_NORMAL + IS_POV, Boolean.TRUE},
            {POV_NORMAL + POV_DEFAULT, new Double(0.1d)},
            {POV_NORMAL + POV_EDITABLE, Boolean.TRUE},
            {POV_NORMAL + ID, POV_SPECIFIED_ID + 2},
            {POV_PASSIVE + NAME, "POV - Passive"},
            {POV_PASSIVE + IS_POV, Boolean.TRUE},
            {POV_PASSIVE + POV_DEFAULT, new Double(0.05d)},
            {POV_PASSIVE + POV_EDITABLE, Boolean.TRUE},
            {POV_PASSIVE + ID, POV_SPECIFIED_ID + 3},
            {POV_EOD + NAME, "POV - EOD"},
            {POV_EOD + IS_POV, Boolean.FALSE},
            {POV_EOD + ID, POV_SPECIFIED_ID + 4}};
}
