package com.rentazo.fa.view.cos.actions;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.cos.COSView;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Action class for the COS tab
 */
public class COStrategyAction extends ViewAction {
    /**
     * The resource handler that maps resource strings to languages.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    //The GUI Strings used on Actions
    protected static final String ADD_ACTION_NAME = theStringBundle.getString("COSA_AddActionName");
    protected static final String ADD_ACTION_DLG_PREFIX = theStringBundle.getString("COSA_AddActionDlgPrefix");
    protected static final String EDIT_ACTION_NAME = theStringBundle.getString("COSA_EditActionName");
    protected static final String EDIT_ACTION_DLG_PREFIX = theStringBundle.getString("COSA_EditActionDlgPrefix");
    protected static final String DELETE_ACTION_NAME = theStringBundle.getString("COSA_DeleteActionName");
    protected static final String SEND_ACTION_NAME = theStringBundle.getString("COSA_SendActionName");
    protected static final String STATUS_ACTION_START = theStringBundle.getString("COSA_StatusStart");
    protected static final String STATUS_ACTION_STOP = theStringBundle.getString("COSA_StatusStop");

    //The GUI STrings used on Actions
    protected static final String NO_STRATEGY = theStringBundle.getString("COSMP_NoStrategy");

    protected COSView cosView;

    Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

    /**
     * The base constructor calls the overridable putValue(this), so a subclass override runs
     * before that subclass's own fields are initialised. Overrides here therefore use only static
     * constants or literals.
     */
    public COStrategyAction() {
        //lets subclasses set their own name by overriding putValue.
        putValue(this);
    }

    /**
     * A view set here is used as is, and findView is never consulted.
     */
    public void setView(COSView view) {
        cosView = view;
    }

    /**
     * Find the COSView that's "behind" the tool bar button or menu item that's generating this action.
     *
     * @param e The ActionEvent
     * @return The view associated with the ActionEvent's source.
     */
    protected COSView findView(ActionEvent e) {
        // Returns null unless the source is a ToolBarButton whose toolbar's parent view is a
        // COSView, or an NTBMenuItem whose parent view is a COSView.
        Object o = e.getSource();
        COSView view = null;

        if (o instanceof ToolBarButton) {
            ToolBarButton b = (ToolBarButton) o;
            ToolBar tb = b.getParentToolBar();

            if (tb != null) {
                View v = tb.getParentView();

                if (v instanceof COSView) {
                    view = (COSView) v;
                }
            }
        } else if (o instanceof NTBMenuItem) {
            NTBMenuItem mi = (NTBMenuItem) o;
            View v = mi.getParentView();

            if (v instanceof COSView) {
                view = (COSView) v;
            }
        }

        return view;
    }

    public void actionPerformed(ActionEvent e) {
        // The first view found is cached, and every later event reuses it whatever its source.
        if (cosView == null) {
            cosView = findView(e);
        }

        if (cosView != null) {
            doAction(cosView);
        } else {
            // With no view, the action only logs a warning and does nothing else.
            eventLog.warn("Action fired but no view found. (" + this.toString() + ")");
        }
    }

    /**
     * Generic Strategy Action
     * 
     */
    void doAction(COSView theView) {
        JOptionPane.showMessageDialog(null, "Sorry, " + getValue(Action.NAME) + " not implemented yet.");
    }

    /**
     * Set the name shown in the menu
     * @param action
     */
    void putValue(AbstractAction action) {
        // The default name is this.toString(). Subclasses replace it with a label.
        action.putValue(Action.NAME, this.toString());
    }

}
