/*
 * Wraps a source view and an immutable snapshot of panels as a read-only list event, and posts it
 * on the shared TM view event bus. The constructor is private, so postPanels is the only way to
 * create and send one.
 */
package com.rentazo.fa.view.tm.eventbus;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;

import java.util.List;

public class DockPanels extends ForwardingList<AbstractTMPanel> {
    final ImmutableList<AbstractTMPanel> dockPanels;
    final View sourceView;

    private DockPanels(View sourceView, Iterable<AbstractTMPanel> dockPanels) {
        this.sourceView = sourceView;
        // copyOf takes a snapshot, so later changes to the passed iterable do not alter the posted
        // event, and list mutators on the event throw.
        this.dockPanels = ImmutableList.copyOf(dockPanels);
    }

    public View getSourceView() {
        return sourceView;
    }

    @Override
    protected List<AbstractTMPanel> delegate() {
        return dockPanels;
    }

    public static void postPanels(View sourceView, Iterable<AbstractTMPanel> panels) {
        TMViews.TMVIEW_EVENT_BUS.post(new DockPanels(sourceView, panels));
    }

}
