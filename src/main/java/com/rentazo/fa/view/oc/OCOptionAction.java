/*
 * Handles a toolbar button or menu item action in the order collector view: on the "preferences"
 * command it opens the options dialog and, if OK was pressed, applies the chosen settings. The
 * target view is found from the event source on first use and cached in ocView, or it can be
 * preset with setOcView. The dialog shows itself from its constructor, and it is built as modal
 * here, so the code after it runs only once the user has closed it.
 */
package com.rentazo.fa.view.oc;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.ActionEvent;

import javax.swing.ButtonModel;
import javax.swing.JButton;

public class OCOptionAction extends ViewAction {
    private static final long serialVersionUID = -3435219719217418653L;
    
	protected static ResourceHandler helpBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.HelpBundle",IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Cached target view; once non-null, findOCView is no longer called, so later events keep
     * acting on this view.
     */
    protected OCView ocView;

    /**
     * Default constructor
     */
    public OCOptionAction() {
    }

    /**
     * Return the OCView from the action event.  The OCView returned could be null if it could not
     * be found meaning the ActionEvent occurred on something other than the View containing the Order Collector.
     *
     * @param e ActionEvent being triggered
     */
    protected OCView findOCView(ActionEvent e) {
        OCView foundView = null;
        Object source = e.getSource();
        // Only ToolBarButton and NTBMenuItem sources are recognised; any other source, or a parent
        // that is not an OCView, yields null.
        if (source instanceof ToolBarButton) {
            JButton button = (JButton) source;
            ButtonModel buttonModel = button.getModel();
            // Clears the rollover state on the pressed button before the parent view is looked up.
            buttonModel.setRollover(false);
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof OCView) {
                    foundView = (OCView) parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem) {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof OCView) {
                foundView = (OCView) parentView;
            }
        }
        return foundView;
    }

    /**
     * Handles ActionEvent(s) which could be a toolbar button pressed or menu item selected
     *
     * @param e ActionEvent that occurred
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // The lookup runs only while nothing is cached, so a view set through setOcView takes
        // precedence over the event source.
        if (ocView == null) {
            ocView = findOCView(e);
        }

        if (ocView != null) {
            String cmd = e.getActionCommand();

            // Only "preferences" opens the dialog; any other command goes straight to restoring
            // focus below.
            if (cmd.equals("preferences")) {

                ocView.resetLastBigSplitLocation();

                // This call blocks until the dialog is disposed; the view itself is passed in as
                // the colour scheme preview listener.
                OCOptionsDialog dialog = new OCOptionsDialog(
                    View.getParentILFrame(ocView).getFrame(), true,
                    ocView.getFont(), ocView.getCurrentColorScheme(), ocView, ocView.getGeneralOptionPreferences(), ocView.getGreekOptions());

                // Settings are applied only on OK, and all four are set before a single
                // notifySettingsChanged call.
                if (dialog.getOkButtonClicked()) {
                    ocView.setCurrentFont(dialog.getSelectedFont());
                    ocView.setCurrentColorScheme(dialog.getColorScheme());
                    ocView.setGeneralOptionPreferences(dialog.getGeneralOptionPreferences());
                    ocView.setGreekOptions(dialog.getGreekOptions());
                    ocView.notifySettingsChanged();
                }
            }
            // Focus goes back to the view after every command, whenever a view was found.
            ocView.setInitialFocus();
        }
    }

    public OCView getOcView() {
        return ocView;
    }

    public void setOcView(OCView ocView) {
        this.ocView = ocView;
    }
}
