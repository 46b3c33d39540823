/*
 * Handles the lock/unlock toggle for a window, fired by a toolbar toggle button or a menu item. It
 * finds the window the source belongs to, either an ILFrame or, for a menu in a
 * SystemStatusTabView, the system status dialog. It then posts an AddLockedWindow or
 * RemoveLockedWindow event through EventRegistry, depending on whether the button is selected.
 * Menu captions switch between the lock and unlock strings, and for execution or order tracking
 * views the lock item on the enclosing frame's toolbar is kept in step. Focus then goes back to
 * the toolbar's view or to the main frame.
 */
package com.rentazo.fa.view.layout;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.ViewContainer;
import com.rentazo.fa.view.common.ui.NeboToggleButton;
import com.rentazo.fa.view.layout.events.AddLockedWindowEvent;
import com.rentazo.fa.view.layout.events.RemoveLockedWindowEvent;
import com.rentazo.fa.view.layout.events.SystemStatusAddLockedWindowEvent;
import com.rentazo.fa.view.layout.events.SystemStatusRemoveLockedWindowEvent;
import com.rentazo.fa.view.oe.ExecutionTrackingView;
import com.rentazo.fa.view.oe.OEAccountTabbedFrame;
import com.rentazo.fa.view.oe.OrderTrackingView;
import com.rentazo.fa.view.systemstatus.SystemStatusFrame;
import com.rentazo.fa.view.systemstatus.SystemStatusTabView;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;

public class ToggleWindowLockAction extends ViewAction {
    private static final long serialVersionUID = 7710167803288389345L;
    /**
     * Menu captions: a locked window shows UNLOCK_STRING, an unlocked one LOCK_STRING.
     */
    public static final String LOCK_STRING = "Lock Window";
    public static final String UNLOCK_STRING = "Unlock Window";
    
    public ToggleWindowLockAction() {
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        AbstractButton button = null;
        ILFrame parentFrame = null;
        SystemStatusFrame systemStatus = null;
        Object source = e.getSource();
        
        NTBMenuItem menuItem = null;
        NTBMenuItem gpmi = null;
        
        if (source instanceof NeboToggleButton) {
            button = (NeboToggleButton)source;
            parentFrame = View.getParentILFrame(button);
        } else if (source instanceof NTBMenuItem) {
            menuItem = (NTBMenuItem)source;
            button = menuItem.getButton();
            View menuParentView = menuItem.getParentView();
            // The status tab view sits in a dialog rather than an ILFrame, so it is reached
            // through getParentDialog and cast to SystemStatusFrame.
            if (menuParentView instanceof SystemStatusTabView) {
                systemStatus = (SystemStatusFrame)
                    View.getParentDialog(menuParentView);
            } else {
                parentFrame = View.getParentILFrame(menuParentView);
                if (menuParentView instanceof ExecutionTrackingView
                        || menuParentView instanceof OrderTrackingView) {
                    // Tracking views sit inside a larger frame whose own toolbar has a lock item;
                    // that item is found here so it can mirror this one.
                    gpmi = getGrandParentMenuItem(parentFrame);
                }
            }
        }
        // The ILFrame branch is tried first; the system-status branch runs only for a menu item
        // whose view is a SystemStatusTabView, since only that path sets systemStatus.
        if (button != null && parentFrame != null) {
            // The button's selected state gives the direction: selected locks the window,
            // unselected unlocks it.
            if (button.isSelected()) {
                EventRegistry.postEvent(
                        "AddLockedWindow",
                        new AddLockedWindowEvent(this,
                                parentFrame));
                StringOut.println("AddLockedWindowEvent");
                if (menuItem != null) {
                    menuItem.setText(UNLOCK_STRING);
                    if (gpmi != null) {
                        gpmi.setText(UNLOCK_STRING);
                        // Setting the outer item's button too keeps both menus showing the same
                        // lock state for the shared frame.
                        gpmi.getButton().setSelected(true);
                    }
                }
            } else {
                EventRegistry.postEvent(
                        "RemoveLockedWindow",
                        new RemoveLockedWindowEvent(this,
                                parentFrame));
                StringOut.println("RemoveLockedWindowEvent");
                if (menuItem != null) {
                    menuItem.setText(LOCK_STRING);
                    if (gpmi != null) {
                        gpmi.setText(LOCK_STRING);
                        gpmi.getButton().setSelected(false);
                    }
                }
            }
        }  else if (button != null && systemStatus != null) {
            if (button.isSelected()) {
                // Posted under the same event names as the ILFrame branch but carrying the
                // system-status event types with the dialog.
                EventRegistry.postEvent(
                        "AddLockedWindow",
                        new SystemStatusAddLockedWindowEvent(this,
                                systemStatus));
                StringOut.println("SystemStatusAddLockedWindowEvent");
                if (menuItem != null) {
                    menuItem.setText(UNLOCK_STRING);
                }
            } else {
                EventRegistry.postEvent(
                        "RemoveLockedWindow",
                        new SystemStatusRemoveLockedWindowEvent(this, 
                                systemStatus));
                StringOut.println("SystemStatusRemoveLockedWindowEvent");
                if (menuItem != null) {
                    menuItem.setText(LOCK_STRING);
                }
            }
        }
        if(source instanceof NeboToggleButton) {
            //the source is a ToolBar button:
            ToolBar toolBar = ((NeboToggleButton)source).getParentToolBar();
            // A toolbar button returns focus to the view that owns its toolbar and stops here; any
            // other source, or a toolbar without a view, falls through to the main frame.
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView != null) {
                    parentView.setInitialFocus();
                    return;
                }
            }
        }
        //otherwise, the source is not a ToolBar button
        //so set the focus to the Main Frame's default view:
        MainFrame parent = getParentMainFrame(e);
        if (parent != null) {
            parent.setInitialFocus();
        }
    }
    
    /**
     * Looks for a component named "LockWindow" on the toolbar of an OEAccountTabbedFrame, or of a
     * TradeManagerView held in the frame's container, and returns it only if it is an NTBMenuItem,
     * otherwise null.
     */
    private NTBMenuItem getGrandParentMenuItem(ILFrame grandparentFrame) {
        NTBMenuItem retval = null;
        ToolBar tb = null;
        if (grandparentFrame instanceof OEAccountTabbedFrame) {
            tb = ((OEAccountTabbedFrame)grandparentFrame).getToolBar();
        } else {
            ViewContainer vc = grandparentFrame.getViewContainer();
            View view = vc.getView();
            if (view instanceof TradeManagerView) {
                tb = view.getToolBar();
            }
        }
        if (tb != null) {
            Component comp = tb.getComponent("LockWindow");
            if (comp instanceof NTBMenuItem ) {
                retval = (NTBMenuItem)comp;
            }
        }
        return retval;
    }

}
