/*
 * Supplies the texts of the fills and updates filter's controls through ListResourceBundle, which
 * looks each key up in the pairs getContents returns. Every state has a full label and a short
 * label whose key adds "short" before "label".
 */
package com.rentazo.fa.data.tm.filter.resource;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the FU (fills and updates) filters
 * of the trade manager.
 * Default locale = en_US
 */
public class FUFilterBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        // Returns the instance array itself; ListResourceBundle builds its lookup map from it on
        // first use.
        return contents;
    }

    /**
     * Each row pairs a key with its text; a null key or text makes the lookup fail with
     * NullPointerException, and of two equal keys the later one wins.
     */
    private Object[][] contents = {
            {"fubutton.tooltip.text", "Filter the rows by their target and order state"},
            {"fu.filter.show.only.label", "Show only"},
            {"fu.filter.clear.label", "Clear"},
            {"fu.filter.close.label", "Close"},

            {"fu.filter.assigned.label", "Assigned"},
            {"fu.filter.unassigned.label", "Unassigned"},
            {"fu.filter.pending.label", "Pending"},
            {"fu.filter.active.label", "Active"},
            {"fu.filter.completed.label", "Completed"},
            {"fu.filter.canceled.with.fills.label", "Canceled with fills"},
            {"fu.filter.canceled.no.fills.label", "Canceled without fills"},
            {"fu.filter.rejected.label", "Rejected"},
            {"fu.filter.done.for.day.label", "Done for day"},

            {"fu.filter.assigned.short.label", "Asgn"},
            {"fu.filter.unassigned.short.label", "Unasgn"},
            {"fu.filter.pending.short.label", "Pend"},
            {"fu.filter.active.short.label", "Act"},
            {"fu.filter.completed.short.label", "Comp"},
            {"fu.filter.canceled.with.fills.short.label", "CxlFill"},
            {"fu.filter.canceled.no.fills.short.label", "CxlNoFill"},
            {"fu.filter.rejected.short.label", "Rej"},
            {"fu.filter.done.for.day.short.label", "DFD"}
    };
}
