/*
 * Turns mouse button events on a docking tab window into a banner repaint. It finds the view that
 * holds the tab window and posts a RepaintBannerEvent for it on the shared view event bus, where
 * banner panels of that view repaint. Events from other sources, or from tab windows with no
 * parent view, are ignored.
 */
package com.rentazo.fa.view.tm.banner;

import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.TMViews;
import com.rentazo.fa.view.tm.banner.event.RepaintBannerEvent;

import java.awt.event.MouseEvent;

import net.infonode.docking.TabWindow;
import net.infonode.gui.mouse.MouseButtonListener;

public class TMBannerMouseButtonListener implements MouseButtonListener
{
    @Override
    public void mouseButtonEvent(MouseEvent event)
    {
        Object obj = event.getSource();
        if (obj instanceof TabWindow)
        {
            TabWindow tabWindow = (TabWindow) obj;
            final View view = TMViews.getParentView(tabWindow);
            if (view != null)
            {
                TMViews.TMVIEW_EVENT_BUS.post(new RepaintBannerEvent(view));
            }
        }
    }
}
