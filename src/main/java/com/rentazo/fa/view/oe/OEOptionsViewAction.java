/*
 * Opens the order-entry preferences dialog for the OEView that owns the clicked toolbar button or
 * menu item. It finds a frame or dialog to host the panel, then hides some sections depending on
 * the frame type. It fills the panel from the view's defaults and shows a SettingsDialog. After
 * the dialog closes, it saves and applies the settings only if the panel reports button action 1.
 * It then re-lays out the view if its components changed.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.common.ui.SettingsDialog;
import com.rentazo.fa.view.oc.OCFrame;
import com.rentazo.fa.view.oe.preferences.OrderEntryPrefs;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.Container;
import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class OEOptionsViewAction extends ViewAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        // Toolbar buttons reach the view through their toolbar and menu items directly; any other
        // source, or a view that is not an OEView, leaves oeView null and the action does nothing.
        OEView oeView = null;
        Object source = e.getSource();
        if (source instanceof ToolBarButton) {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null) {
                View parentView = toolBar.getParentView();
                if (parentView instanceof OEView) {
                    oeView = (OEView) parentView;
                }
            }
        } else if (source instanceof NTBMenuItem) {
            View parentView = ((NTBMenuItem) source).getParentView();
            if (parentView instanceof OEView) {
                oeView = (OEView) parentView;
            }
        }

        if (oeView != null) {
            Container pa = null;
            Container parentContainer = null;
            ILFrame ilFrame = oeView.getParentILFrame();
            // With no ILFrame, the view's enclosing dialog and its content pane are used;
            // otherwise the frame's JFrame is used. When neither gives a container, nothing is
            // shown.
            if (ilFrame == null) {
                parentContainer = View.getParentDialog(oeView);
                if (parentContainer != null) {
                    pa = ((JDialog) parentContainer).getContentPane();
                }
            } else {
                parentContainer = oeView.getParentILFrame().getJFrame();
                if (parentContainer != null) {
                    pa = oeView.getParentILFrame().getContentPane();
                }
            }
            if (parentContainer != null) {
                OrderEntryPrefs viewPrefsPanel = new OrderEntryPrefs(parentContainer);
                viewPrefsPanel.setILFrame(ilFrame);
                viewPrefsPanel.setOEView(oeView);
                SettingsDialog aDialog = null;
                try {
                    boolean showOptionsPreferences = true;
                    // HIDE OPTIONS PREFERENCES FOR OEMMParentFrame INSTANCE
                    if (ilFrame instanceof OEMMParentFrame) {
                        showOptionsPreferences = false;
                    }

                    viewPrefsPanel.setShowOptionsPreferences(showOptionsPreferences);

                    // HIDE ACTIONS TAB FOR OCFrame INSTANCE
                    if (ilFrame instanceof OCFrame) {
                        viewPrefsPanel.setShowActionsTab(false);
                    }

                    OrderEntryDefaults oeViewDefaults = oeView.getDefaults();

                    // The panel is initialized with the defaults object after getViewPreferences
                    // has filled it from the view.
                    oeView.getViewPreferences(oeViewDefaults, true);
                    viewPrefsPanel.initComponents(oeViewDefaults);
                    viewPrefsPanel.updateButtonMap(oeView.getButtonMap());

                    // The dialog owner must be a JFrame or JDialog; any other container disposes
                    // the panel and returns without showing anything.
                    if (parentContainer instanceof JFrame) {
                        aDialog = new SettingsDialog((JFrame) parentContainer, pa, viewPrefsPanel);
                    } else if (parentContainer instanceof JDialog) {
                        aDialog = new SettingsDialog((JDialog) parentContainer, pa, viewPrefsPanel);
                    } else {
                        viewPrefsPanel.dispose();
                        return;
                    }

                    aDialog.setVisible(true);

                    int buttonPressed = viewPrefsPanel.getButtonAction();
                    // Only button action 1 saves and applies; any other result goes straight to
                    // cleanup.
                    if (buttonPressed == 1) {
                        // Reset before the update so that a true value afterward reflects only
                        // changes made by this update.
                        oeView.didComponentsChange = false;
                        OrderEntryDefaults defaults = oeView.getDefaults();
                        viewPrefsPanel.saveDefaults(defaults);
                        oeView.updateViewPreferences(defaults, true, viewPrefsPanel.getButtonMap());
                        if (oeView.didComponentsChange) {
                            ILFrame parent = oeView.getParentILFrame();
                            // An OEParentFrame is packed to fit the new components; any other host
                            // just revalidates the view.
                            if (parent instanceof OEParentFrame) {
                                parent.pack();
                            } else {
                                oeView.revalidate();
                            }
                        }
                    }

                    // Runs after every normal close, applied or not: focus returns to the view and
                    // the dialog and panel are disposed.
                    oeView.setInitialFocus();
                    aDialog.dispose();
                    viewPrefsPanel.dispose();

                } catch (Exception ex) {
                    ex.printStackTrace();
                    // In the error path, the dialog and panel are disposed only if the dialog was
                    // already created.
                    if (aDialog != null) {
                        aDialog.dispose();
                        viewPrefsPanel.dispose();
                    }
                }
            }
        }
    }
}
