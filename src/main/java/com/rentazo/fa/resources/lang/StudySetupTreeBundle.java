package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the chart study setup tree
 * Default locale = en_US
 */
public class StudySetupTreeBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        return contents;
    }

    private Object[][] contents = {
            {"SST_Title", "Chart Panes"},
            {"SST_EmptyString", "(empty)"},
            {"SST_PaneString", "Pane "},
            {"SST_TooManyStudies", "A pane can hold at most %d studies."},
            {"SST_Help", "Drag studies between panes to move them, or onto a pane to add them."}
    };
}
