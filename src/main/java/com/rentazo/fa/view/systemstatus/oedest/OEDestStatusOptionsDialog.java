/*
 * Settings panel for the OE destination status options that wraps an OEDestStatusOptionsPane
 * seeded from the given settings. The hosting dialog drives it: doOkClicked and doCancelClicked
 * record which button closed it, verifyDoClose can refuse to close when the pane's values are
 * invalid, and getSettings reads the pane's current controls back into the settings object.
 */
package com.rentazo.fa.view.systemstatus.oedest;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class OEDestStatusOptionsDialog extends SettingsPanel {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String CONFIGURATION_ERROR = theStringBundle.getString("OEDSOD_Error");
    private static final String NO_DISPLAY_WARNING = theStringBundle.getString("OEDSOD_No_Display_Warning");
    private static final String IMPROPER_FLASH_MINUTES_WARNING = theStringBundle.getString("OEDSOD_Flash_Minutes_Warning");

    private static final String OK_STRING = theStringBundle.getString("OK_Str");
    private static final String DLOG_TITLE = theStringBundle.getString("OEDSOD_Title");

    protected OEDestStatusOptionsPane oedsOptionsPane;
    protected boolean okButtonClicked = false;

    public OEDestStatusOptionsDialog(Container frame, boolean modal, OEDestStatusOptionsSettings settings) {

        setLayout(new BorderLayout());

        JPanel infoPanel = new JPanel();
        JPanel buttonPanel = new JPanel();

        infoPanel.setLayout(new BorderLayout());

        oedsOptionsPane = new OEDestStatusOptionsPane(settings);

        infoPanel.add(oedsOptionsPane, BorderLayout.CENTER);
        add(infoPanel, BorderLayout.CENTER);
        setTitle(DLOG_TITLE);
        setVisible(true);
    }

    public OEDestStatusOptionsSettings getSettings() {
        // The pane writes its controls into the settings object it was given and returns that same
        // instance.
        return oedsOptionsPane.getSettings();
    }

    /**
     * This stays false until doOkClicked runs, so a dialog closed any other way reads as
     * cancelled.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    public void dispose() {

    }

    public void doCancelClicked() {
        okButtonClicked = false;
    }

    public void doOkClicked() {
        okButtonClicked = true;
    }

    /**
     * Reading the settings here already writes the current control values into the shared settings
     * object, even when closing is then refused. The two checks run in order and only the first
     * failure is reported. With both show boxes cleared, the destinations warning appears and
     * false is returned. With a box ticked but 0 minutes, the flash-minutes warning appears
     * instead.
     */
    public boolean verifyDoClose() {
        boolean close = true;
        OEDestStatusOptionsSettings settings = oedsOptionsPane.getSettings();

        if (!settings.isShowAvailableDestinations() && !settings.isShowUnavailableDestinations()) {
            // The dialog's return value is ignored. It only tells the user why the window stays
            // open.
            JOptionPane.showConfirmDialog(oedsOptionsPane, NO_DISPLAY_WARNING, CONFIGURATION_ERROR, JOptionPane.DEFAULT_OPTION);
            close = false;
        }
        else if (settings.getFlashStatusChangesMinutes() <= 0) {
            JOptionPane.showConfirmDialog(oedsOptionsPane, IMPROPER_FLASH_MINUTES_WARNING, CONFIGURATION_ERROR, JOptionPane.DEFAULT_OPTION);
            close = false;
        }
        return close;

    }

}
