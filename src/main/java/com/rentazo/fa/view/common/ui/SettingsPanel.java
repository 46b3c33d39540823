package com.rentazo.fa.view.common.ui;

import javax.swing.JPanel;

/**
 * Content for SettingsDialog. OK calls doOkClicked and then verifyDoClose. Cancel calls
 * doCancelClicked and then closes. dispose runs once when the dialog is disposed.
 */
public abstract class SettingsPanel extends JPanel
{
    private static final String EMPTY = "";

    /**
     * Empty by default, so the dialog shows only OK and Cancel. Overrides must not return null.
     */
    private String[] defaultActions = new String[0];
    /**
     * Read once, as the dialog title, when the dialog is built. Later changes do not retitle an
     * open dialog.
     */
    private String title = EMPTY;


    /**
     * Executes this panel's specification for when the ok button is clicked.
     */
    public abstract void doOkClicked();

    /**
     * Executes this panel's specifications for when cancel is clicked.
     */
    public abstract void doCancelClicked();

    /**
     * disposes of the SettingsPanel's resources.
     */
    public abstract void dispose();

    /**
     *
     * @return title for this SettingsPanel
     */
    public String getTitle()
    {
        return title;
    }

    /**
     *
     * @param title - title for this SettingsPanel
     */
    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * These are the buttons or other controls placed at the bottom of the dialog when the panel is opened.
     * @return custom actions to be placed on this panel
     */
    public String[] getCustomActions()
    {
        return defaultActions;
    }

    /**
     * This method handles the event of the custom actions when clicked on the bottom of the dialog. This method needs
     * to be overridden by the panel creator. The ok and cancel clicked methods are still dealt with by the abstract methods.
     * @param command - name of the custom action that was clicked
     */
    public void doActionClicked(String command)
    {
    }

    /**
     * This method is executed when the "OK" button is clicked. The method should be implemented individually by the panel creator.
     *
     * @return true or false based on whether the panel should close or not
     */
    public boolean verifyDoClose()
    {
        // The default lets OK always close the dialog.
        return true;
    }
}
