package com.rentazo.fa.view;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.TabWindow;
import net.infonode.docking.title.DockingWindowTitleProvider;
import net.infonode.docking.title.SimpleDockingWindowTitleProvider;

/**
 * Provides title text for each docking window.<br>
 * This implementation handles custom panels in SplitWindow instances and
 * TabWindow instances truncating to max string length of 15 characters
 **/
class DockingLayoutTitleProvider implements DockingWindowTitleProvider {

    /**
     * The maximum number of chars that can appear in a tab's title
     */
    private static final int MAX_TAB_TEXT_LENGTH = 15;


    /**
     * Returns the tab title for a given docking window.
     *
     * @param window          the docking window
     * @return the title for the docking window
     * @see DockingWindowTitleProvider
     */
    public String getTitle(final DockingWindow window) {
        // A SplitWindow title longer than 15 characters is cut to its first 15 and gets "..."
        // appended, so a 20-character title is shown as 18 characters. Titles of 15 or fewer pass
        // unchanged.
        if (window instanceof SplitWindow) {
            String title = SimpleDockingWindowTitleProvider.INSTANCE.getTitle(window);
            if(title.length() > MAX_TAB_TEXT_LENGTH) {
                title = title.substring(0, MAX_TAB_TEXT_LENGTH);
                title = title.concat("...");
            }
            return title;
        } else if (window instanceof TabWindow) {
            // use the title of the first DockingView child
            final int count = window.getChildWindowCount();
            // The first DockingView child, in child order, supplies the title. A TabWindow without
            // one falls through to the default provider below.
            for (int i = 0; i < count; i++) {
                final DockingWindow childWindow = window.getChildWindow(i);
                if (childWindow instanceof DockingView) {
                    return childWindow.getTitle();
                }
            }
        }
        // apply a name given by the user before returning the title
        renameDockingWindowTab(window);
        return SimpleDockingWindowTitleProvider.INSTANCE.getTitle(window);
    }

    /**
     * Make sure that the window takes into account if they have been renamed
     *
     * @param window the docking window
     */
    private void renameDockingWindowTab(final DockingWindow window) {
        // Only DockingView instances that were renamed are touched. This writes view properties as
        // a side effect of a title lookup.
        if (window instanceof DockingView && ((DockingView)window).wasViewRenamed()) {
            ((DockingView)window).getViewProperties().setTitle(((DockingView)window).getNewViewName());
        }
    }

}
