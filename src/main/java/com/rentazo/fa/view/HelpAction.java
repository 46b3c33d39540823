/*
 * Handles a help request: if the platform has no desktop support it only warns and stops.
 * Otherwise it finds a help context provider through a chain of fallbacks, opens help for it
 * through RentazoHelp, and then puts focus back on the view that fired the action, or on the main
 * frame.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.util.RentazoHelp;
import com.rentazo.util.StringOut;

import java.awt.Desktop;
import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * This class encapsulates the help function behavior.
 */
public class HelpAction extends ViewAction {

    private static final long serialVersionUID = 6891682148632329147L;

    /**
     * Default constructor.
     */
    public HelpAction() {
    }


    @Override
    public void actionPerformed(ActionEvent actionEvent) {

        // If desktop is not supported then skip launching help but provide a
        // message box that states as much.
        if (!Desktop.isDesktopSupported()) {
            StringOut.println("Help Error: Desktop.isDesktopSupported() is false");
            JOptionPane.showMessageDialog(null, "Help is not compatible with your browser configuration.  Please contact support@helpdesk.example", "", JOptionPane.WARNING_MESSAGE);
            return;
        }

        // Store the source of this action event
        Object source = actionEvent.getSource();
        // Looked up before help is opened, so it is at hand for the focus fallback at the end.
        MainFrame parent = getParentMainFrame(actionEvent);

        if (source instanceof AbstractButton) {

            // Clears the rollover state so the clicked button is not left drawn as hovered while
            // help opens.
            ButtonModel buttonModel = ((AbstractButton) source).getModel();
            buttonModel.setRollover(false);
        }

        // Lookup order is the event itself, then the root ILFrame of the event source, then the
        // root ILFrame with no argument, and last an enclosing popup dialog; the first non-null
        // result wins.
        HelpContextProvider provider = getHelpContextProvider(actionEvent);
        if (provider == null) {
            provider = getHelpContextProvider(getRootILFrame(actionEvent.getSource()));
            if (provider == null) {
                provider = getHelpContextProvider(getRootILFrame());
            }

            if (provider == null) {
                JDialog rootDialog = null;
                // Only menu items are searched for a parent popup dialog, and that dialog is used
                // only if it provides a help context itself.
                if (source instanceof NTBMenuItem) {
                    rootDialog = findParentPopup(actionEvent);
                }
                if (rootDialog instanceof HelpContextProvider) {
                    provider = (HelpContextProvider) rootDialog;
                }
            }
        }

        // The provider can still be null here when no fallback found one; it is passed on as it
        // is.
        RentazoHelp.launchURL(provider);


        //  force focus back onto the object that had it originally:
        View parentView = null;

        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                parentView = toolBar.getParentView();
            }
        } else if (source instanceof NTBMenuItem) {
            parentView = ((NTBMenuItem) source).getParentView();
        }

        // A view found through a toolbar button or menu item takes priority; the main frame gets
        // focus only when no such view was found.
        if (parentView != null) {
            parentView.setInitialFocus();
            return;
        } else {
            if (parent != null) {
                parent.setInitialFocus();
            }
        }
    }

}
