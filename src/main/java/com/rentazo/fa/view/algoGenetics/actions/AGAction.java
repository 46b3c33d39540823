package com.rentazo.fa.view.algoGenetics.actions;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.AlgoGeneticsLangBundle;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.algoGenetics.AGView;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for the strategy editor actions. Subclasses override doAction; actionPerformed finds the
 * target view and logs a warning instead of acting when none is found.
 */
public class AGAction extends ViewAction {
    protected static final ResourceHandler stringBundle = Resource.getResource(AlgoGeneticsLangBundle.class);
    protected static final String NEW_ACTION_NAME = stringBundle.getString("AG_NewActionName");
    protected static final String OPEN_ACTION_NAME = stringBundle.getString("AG_OpenActionName");
    protected static final String SAVE_ACTION_NAME = stringBundle.getString("AG_SaveActionName");
    protected static final String COPY_ACTION_NAME = stringBundle.getString("AG_CopyActionName");
    protected static final String DELETE_ACTION_NAME = stringBundle.getString("AG_DeleteActionName");
    protected static final String PRINT_ACTION_NAME = stringBundle.getString("AG_PrintActionName");
    protected static final String SHARE_ACTION_NAME = stringBundle.getString("AG_ShareActionName");
    protected static final String PREFS_ACTION_NAME = stringBundle.getString("AG_PrefsActionName");

    /**
     * Named after the runtime subclass, so log lines show which action fired.
     */
    protected final Logger eventLog = LoggerFactory.getLogger(this.getClass());

    protected AGView agView;

    /**
     * Constructor.
     */
    public AGAction() {
        super();
        // Runs during construction and dispatches to any override, so overrides must not rely on
        // subclass fields.
        putValue(this);
    }

    /**
     * Sets this action's View object.
     *
     * @param agView This action's View object.
     */
    public void setView(AGView agView) {
        this.agView = agView;
    }

    /**
     * Locates the appropriate <CODE>AGView</CODE> object for this action.
     *
     * @param e The <CODE>ActionEvent</CODE> which has just occurred.
     * @return Returns the <CODE>AGView</CODE> object containing the component of which this action occurred.
     */
    protected AGView findView(ActionEvent e) {
        // Stays null when the source is not a toolbar button or menu item, or its view is not an
        // AGView.
        AGView foundView = null;
        Object source = e.getSource();

        // Source could be a toolbar button or a menu item.
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();

                if (parentView instanceof AGView) {
                    foundView = (AGView) parentView;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();

            if (parentView instanceof AGView) {
                foundView = (AGView) parentView;
            }
        }

        return foundView;
    }

    /**
     * Handles the action.
     *
     * @param e The <CODE>ActionEvent</CODE> which has just occurred.
     */
    public void actionPerformed(ActionEvent e) {

        // The first view found is cached and reused for every later event on this action.
        if (agView == null) {
            agView = findView(e);
        }

        if (agView != null) {
            doAction(agView);
        } else {
            eventLog.warn("Action fired but no view found. (" + this.toString() + ")");
        }
    }

    /**
     * Base action handler, overridden by subclasses.
     *
     * @param agView The view on which the action operates.
     */
    void doAction(AGView agView) {
        // Only the bare base class reaches this. Every subclass shown here overrides doAction.
        JOptionPane.showMessageDialog(null, "Sorry, " + this.getValue(NAME) + " not implemented yet.");
    }

    /**
     * Puts the action's name.
     */
    void putValue(AbstractAction action) {
        // Package-private, so only classes in this package can override it.
        action.putValue(NAME, this.toString());
    }
}
