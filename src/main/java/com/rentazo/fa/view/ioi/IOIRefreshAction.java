package com.rentazo.fa.view.ioi;

import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;

import javax.swing.ButtonModel;
import javax.swing.JButton;

public class IOIRefreshAction extends ViewAction {
    /**
     * Cached after the first lookup. Later events reuse it whatever their source.
     */
    protected IOIView ioiView;

    /**
     * Finds the IOI view that owns the toolbar button or menu item the action came from.
     *
     * @param e Action event
     * @return the IOI view, or null if none was found
     */
    protected IOIView findIOIView(ActionEvent e) {
        IOIView foundView = null;

        Object source = e.getSource();

        // Toolbar buttons reach the view through their toolbar, while menu items carry it
        // directly. Any other source, or a parent that is not an IOIView, yields null.
        if (source instanceof ToolBarButton) {
            JButton button = (JButton) source;
            ButtonModel buttonModel = button.getModel();
            buttonModel.setRollover(false);

            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof IOIView)
                    foundView = (IOIView) parentView;
            }
        } else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof IOIView)
                foundView = (IOIView) parentView;
        }

        return foundView;
    }

    /**
     * Handles refresh actions.
     *
     * @param e Event to be acted upon.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (ioiView == null)
            ioiView = findIOIView(e);
        if (ioiView != null) {
            // Only the "refresh" command forces a refresh, but focus is restored for every
            // command.
            String cmd = e.getActionCommand();
            if (cmd.equals("refresh"))
                ioiView.forceRefresh();
            ioiView.setInitialFocus();
        }
    }

    public IOIView getIOIView() {
        return ioiView;
    }

    /**
     * @param ioiView the ioiView to set
     */
    public void setIOIView(IOIView ioiView) {
        this.ioiView = ioiView;
    }
}
