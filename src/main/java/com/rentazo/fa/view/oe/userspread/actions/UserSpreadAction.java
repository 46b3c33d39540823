/*
 * Base for the user-spread actions: each event first resolves the spread frame, view and builder,
 * then calls the subclass's doAction, which reads those protected fields. A builder given at
 * construction supplies frame and view afresh on every event. Without one, a frame is searched for
 * and kept, the view is taken from it, and as a last resort a builder is adopted from an
 * NTBMenuItem source. Static helpers load toolbar icons at the look-and-feel height.
 */
package com.rentazo.fa.view.oe.userspread.actions;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.userspread.UserSpreadFrame;
import com.rentazo.fa.view.oe.userspread.UserSpreadView;
import com.rentazo.fa.view.oe.userspread.builder.UserSpreadBuilder;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;

public abstract class UserSpreadAction extends ViewAction
{
    /**
     * With no builder, a non-null frame is kept and the frame search in initSpreadParentAndView is
     * skipped on later events.
     */
    protected UserSpreadFrame spreadFrame;
    protected UserSpreadView spreadView;
    /**
     * When set, frame and view are re-read from it on each event, overwriting earlier values.
     */
    protected UserSpreadBuilder spreadBuilder;

    public UserSpreadAction()
    {
    }

    public UserSpreadAction(UserSpreadBuilder aSpreadBuilder)
    {
        super();
        spreadBuilder = aSpreadBuilder;
    }

    public UserSpreadAction(UserSpreadView aSpreadView)
    {
        super();
        spreadView = aSpreadView;
    }

    public UserSpreadAction(UserSpreadFrame aParentFrame)
    {
        super();
        spreadFrame = aParentFrame;
    }

    public void setParentFrame(UserSpreadFrame aParentFrame)
    {
        spreadFrame = aParentFrame;
    }

    public void actionPerformed(ActionEvent aEvent)
    {
        initSpreadParentAndView(aEvent);
        // Runs after resolution so doAction sees this event's fields; subclasses still check them
        // for null.
        doAction();
    }

    protected abstract void doAction();

    /**
     * Frame search order: the root ILFrame of the known view, then that of the event source, then
     * the parent ILFrame of a JButton or JMenuItem source; each step accepts only a
     * UserSpreadFrame.
     */
    private void initSpreadParentAndView(ActionEvent aEvent)
    {
        UserSpreadFrame foundParentFrame;
        JMenuItem jmItem;
        ILFrame container;
        JButton button;

        Object source = aEvent.getSource();
        if(spreadBuilder != null)
        {
            spreadFrame = spreadBuilder.getParentFrame();
            spreadView = spreadBuilder.getParentView();
        }
        else
        {
            if(spreadFrame == null)
            {
                foundParentFrame = null;
                if(spreadView != null)
                {
                    container = getRootILFrame(spreadView);
                    if(container instanceof UserSpreadFrame)
                    {
                        foundParentFrame = (UserSpreadFrame) container;
                    }
                }

                if(foundParentFrame == null)
                {
                    container = getRootILFrame(source);
                    if(container instanceof UserSpreadFrame)
                    {
                        foundParentFrame = (UserSpreadFrame) container;
                    }
                }
                if(foundParentFrame == null)
                {
                    container = null;
                    if(source instanceof JButton)
                    {
                        button = (JButton) source;
                        container = View.getParentILFrame(button);
                    }
                    else if(source instanceof JMenuItem)
                    {
                        jmItem = (JMenuItem) source;
                        container = View.getParentILFrame(jmItem);
                    }
                    if(container instanceof UserSpreadFrame)
                    {
                        foundParentFrame = (UserSpreadFrame) container;
                    }
                }

                // Stores null when every step fails, so the search runs again on the next event.
                spreadFrame = foundParentFrame;
            }

            if(spreadView == null && spreadFrame != null)
            {
                spreadView = spreadFrame.getExchangeSpreadView();
            }
        }

        // Last resort: an NTBMenuItem whose parent view is a builder; the builder is kept, so
        // later events take the first branch.
        if(spreadBuilder == null && spreadFrame == null && source instanceof NTBMenuItem)
        {
            View view = ((NTBMenuItem) source).getParentView();
            if(view instanceof UserSpreadBuilder)
            {
                spreadBuilder = (UserSpreadBuilder) view;
                spreadFrame = spreadBuilder.getParentFrame();
                spreadView = spreadBuilder.getParentView();
            }
        }

    }

    /**
     * A null icon is ignored, leaving any icon already set; otherwise the same icon fills both the
     * small and large keys.
     */
    public void putIcon(Icon aIcon)
    {
        if(aIcon != null)
        {
            putValue(Action.SMALL_ICON, aIcon);
            putValue(Action.LARGE_ICON_KEY, aIcon);
        }
    }

    public static Icon getButtonIcon(String name)
    {
        return ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + name, LAFSettings.getToolBarIconHeight());
    }

    /**
     * Uses 80% of the toolbar icon height with integer division, e.g. 20 gives 16 and 18 gives 14.
     */
    public static Icon getButtonIconSmaller(String name)
    {
        int h = LAFSettings.getToolBarIconHeight();
        int h2 = (h * 8) / 10;
        return ImageUtil.loadNSVGIcon("/com/rentazo/fa/resources/" + name, h2);
    }

}
