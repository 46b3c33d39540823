/*
 * Supplies the English texts of the field coloring preferences as a key and value table, read
 * through the standard ListResourceBundle. Keys starting with FCB describe each coloring behavior
 * in a pair, a ".name" and a ".description". Keys starting with FCPP label the buttons, column
 * headers and border of the preferences panel. A behavior's texts are found by joining FCB, its
 * code and the suffix: the code NFD gives FCB.NFD.name, "Net for Day", and FCB.NFD.description.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the market data field coloring
 * preferences. The behavior names must differ from each other, case ignored.
 * Default locale = en_US
 */
public class FieldColoringPreferencesLangBundle extends ListResourceBundle {

    /**
     * ListResourceBundle calls this to build its lookup. The array is returned as is, so each row
     * must be a key followed by its value.
     */
    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * An instance field, so each bundle instance holds its own array. In the lookup
     * ListResourceBundle builds, a null key or value throws NullPointerException, and for a
     * repeated key the later row's value wins.
     */
    private Object[][] contents = {

            {"FCB.NONE.name", "None"},
            {"FCB.NONE.description", "The field is not colored."},
            {"FCB.NFD.name", "Net for Day"},
            {"FCB.NFD.description", "Green while the price is above the previous close, red while it is below."},
            {"FCB.NFD_TEMPORARY.name", "Net for Day (Temporary)"},
            {"FCB.NFD_TEMPORARY.description", "Net for Day coloring shown for the highlight duration after each change."},
            {"FCB.NPFD.name", "Net Plus for Day"},
            {"FCB.NPFD.description", "Net for Day coloring that also counts pre- and post-market trades."},
            {"FCB.NPFD_TEMPORARY.name", "Net Plus for Day (Temporary)"},
            {"FCB.NPFD_TEMPORARY.description", "Net Plus for Day coloring shown for the highlight duration after each change."},
            {"FCB.DIRECTIONAL.name", "Directional"},
            {"FCB.DIRECTIONAL.description", "Green when the value ticks up, red when it ticks down."},
            {"FCB.DIRECTIONAL_TEMPORARY.name", "Directional (Temporary)"},
            {"FCB.DIRECTIONAL_TEMPORARY.description", "Directional coloring shown for the highlight duration after each change."},
            {"FCB.PERCENTAGE_RANGES.name", "Percentage Ranges"},
            {"FCB.PERCENTAGE_RANGES.description", "Colored by the range of percentages the value falls in."},
            {"FCB.PERCENTAGE_VALUE.name", "Percentage Value"},
            {"FCB.PERCENTAGE_VALUE.description", "Colored by the sign of the percentage value."},
            {"FCB.BREAK_HIGH.name", "Break High"},
            {"FCB.BREAK_HIGH.description", "Highlighted when the price breaks the day's high."},
            {"FCB.BREAK_LOW.name", "Break Low"},
            {"FCB.BREAK_LOW.description", "Highlighted when the price breaks the day's low."},
            {"FCB.BREAK_HIGH_LOW", "Break High/Low"},
            {"FCB.BREAK_HIGH_LOW.description", "Highlighted when the price breaks the day's high or low."},
            {"FCB.STATICB1.name", "Static Background 1"},
            {"FCB.STATICB1.description", "Always shown with background color 1."},
            {"FCB.STATICB2.name", "Static Background 2"},
            {"FCB.STATICB2.description", "Always shown with background color 2."},
            {"FCB.STATICB3.name", "Static Background 3"},
            {"FCB.STATICB3.description", "Always shown with background color 3."},
            {"FCB.STATICB4.name", "Static Background 4"},
            {"FCB.STATICB4.description", "Always shown with background color 4."},
            {"FCB.STATICF1.name", "Static Foreground 1"},
            {"FCB.STATICF1.description", "Always shown with foreground color 1."},
            {"FCB.STATICF2.name", "Static Foreground 2"},
            {"FCB.STATICF2.description", "Always shown with foreground color 2."},
            {"FCB.STATICF3.name", "Static Foreground 3"},
            {"FCB.STATICF3.description", "Always shown with foreground color 3."},
            {"FCB.STATICF4.name", "Static Foreground 4"},
            {"FCB.STATICF4.description", "Always shown with foreground color 4."},

            {"FCPP.action.button.defaults", "Defaults"},
            {"FCPP.action.button.reset", "Reset"},
            {"FCPP.action.button.apply", "Apply"},
            {"FCPP.column.title.field", "Field"},
            {"FCPP.column.title.foreground", "Foreground"},
            {"FCPP.column.title.background", "Background"},
            {"FCPP.controls.border.title", "Field Coloring"}
    };
}
