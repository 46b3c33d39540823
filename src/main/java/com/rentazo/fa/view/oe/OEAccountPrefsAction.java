/*
 * Opens the preferences of the account frame this action belongs to, then returns focus to the
 * symbol text of the toolbar that fired it. The frame comes from setMMParentView, or is found from
 * the event source on the first action and kept for later calls.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;

public class OEAccountPrefsAction extends ViewAction {
    private static final long serialVersionUID = -4617118905996496795L;

    protected static ResourceHandler helpBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.HelpBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected OEAccountFrame tabbedFrame = null;

    public void setMMParentView(OEAccountFrame tabbedFrame) {
        this.tabbedFrame = tabbedFrame;
    }

    /**
     * Returns null when the source's root frame is not an OEAccountFrame, and actionPerformed then
     * does nothing.
     */
    protected OEAccountFrame findTabbedFrame(ActionEvent e) {
        OEAccountFrame foundTabbedFrame = null;
        ILFrame container = getRootILFrame(e.getSource());
        if (container instanceof OEAccountFrame) {
            foundTabbedFrame = (OEAccountFrame) container;
        }
        return foundTabbedFrame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (tabbedFrame == null) {
            tabbedFrame = findTabbedFrame(e);
        }

        if (tabbedFrame != null) {
            tabbedFrame.doPreferences();
            // A menu item is mapped to its toolbar button; the button's parent toolbar is cast to
            // OEAccountToolBar before focus is requested.
            Object source = e.getSource();
            ToolBarButton btn = null;
            if (source instanceof NTBMenuItem) {
                btn = (ToolBarButton) ((NTBMenuItem) source).getButton();
            } else if (source instanceof ToolBarButton) {
                btn = (ToolBarButton) source;
            }
            if (btn != null) {
                OEAccountToolBar toolbar = (OEAccountToolBar) btn.getParentToolBar();
                toolbar.requestSymbolTextFocus();
            }
        }
    }
}
