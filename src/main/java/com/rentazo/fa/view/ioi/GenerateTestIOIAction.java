/*
 * Opens the test-IOI generation dialog. When a live message is selected, it is passed in for
 * editing. findIOIView locates the owning IOIView from the event source, which can be a toolbar
 * button or a menu item. actionPerformed takes the view's complete broker list and selected
 * message. A cancelled or expired message is dropped, so the dialog opens without one. The dialog
 * is launched even when no view is found, then with no message and an empty broker list.
 */
package com.rentazo.fa.view.ioi;

import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonModel;
import javax.swing.JButton;

/**
 * Brings up the generate test IOI dialog for the currently selected ioi message
 *
 */
public class GenerateTestIOIAction extends ViewAction {

    public void actionPerformed(ActionEvent e) {
        IOIMessage editIOIMessage = null;
        List<IOIField> brokerList = new ArrayList<IOIField>();
        IOIView view = this.findIOIView(e);
        if (view != null) {
            brokerList.addAll(view.getCompleteBrokerList());
            editIOIMessage = view.getSelectedIOIMessage();
            if (editIOIMessage != null) {
                // Only live messages are edited; a cancelled or expired selection behaves like no
                // selection.
                if (editIOIMessage.isMessageCancelled() || editIOIMessage.isExpired()) {
                    editIOIMessage = null;
                }
            }
        }
        // Called even when view is null, with no message and an empty broker list.
        GenerateTestIOIDialog.launchDialog(null, editIOIMessage, brokerList);
    }

    /**
     * Find the IOIView associated with this action.
     *
     * @param e the action event
     * @return the found IOI view or null
     */
    protected IOIView findIOIView(ActionEvent e) {
        IOIView foundView = null;
        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            // The cast requires ToolBarButton to be a JButton.
            JButton button = (JButton) source;
            ButtonModel buttonModel = button.getModel();
            // The rollover flag is cleared before the dialog opens, so the button does not stay
            // highlighted.
            buttonModel.setRollover(false);
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                // Any source whose parent view is not an IOIView gives null.
                if (parentView instanceof IOIView) {
                    foundView = (IOIView) parentView;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof IOIView) {
                foundView = (IOIView) parentView;
            }
        }
        return foundView;
    }
}
