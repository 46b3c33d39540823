package com.rentazo.fa.view.mm;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/*
   the MMOptionsDialog class, as a settings panel hosted by a SettingsDialog
 * */

public class MMOptionsDialogGlassPane extends SettingsPanel implements ActionListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String OK_STRING = theStringBundle.getString("OK_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected static final String TITLE = theStringBundle.getString("MMOD_Title");

    protected MMOptionsParentPane mmOptionsPane;
    protected boolean okButtonClicked = false; // did they press OK or not ?
    private NTabbedPane       registeredTabbedPane;    // the tabbedpane associated with this dialog

    /**
     * The modal flag is not used here, and the frame is only checked to restore the last tab.
     */
    public  MMOptionsDialogGlassPane(Container frame, boolean modal, MMViewOptions options, boolean isOptionsView, MMView mmView)
    {
        // no surrounding frame in this mode of handling the view.
        setLayout(new BorderLayout());

        // make the info panel on top
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());

        // make the mmOptionsPane tabbed pane and add it to info panel
        mmOptionsPane = new MMOptionsParentPane(options, isOptionsView, mmView);
        infoPanel.add(mmOptionsPane, BorderLayout.CENTER);

        this.add(infoPanel, BorderLayout.CENTER);

        // Both dimensions go through ScaleUtil, so the base 380x640 size follows display scaling.
        setSize(ScaleUtil.deriveSize(380), ScaleUtil.deriveSize(640));

        // set the tabbed pane to the last tab they had selected
        if (frame instanceof View)
        {
            NTabbedPane tabbedPane = mmOptionsPane.getTabbedPane();
            setTabbedPane(tabbedPane);

            tabbedPane.setSelectedIndex(((View) frame).getLastSelectedPreferencesTab());
        }
        this.setTitle(TITLE);
    }

    /**
     * implement the ActionListener interface
     */
    public void actionPerformed(ActionEvent ae)
    {
        String command = ae.getActionCommand();
        boolean dispose = false;

        // Because dispose is a no-op in this class, the OK and Cancel commands only set the flag.
        // Closing is left to the hosting SettingsDialog.
        if (OK_STRING.equals(command))
        {
            okButtonClicked = true;
            dispose = true;
        }
        else if (CANCEL_STRING.equals(command))
        {
            okButtonClicked = false;
            dispose = true;
        }

        if (dispose)
        {
            dispose();
        }
    }

    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    /**
     * check if the at best checkbox (DOM) has been changed
     */
    public boolean getAtBestChanged()
    {
        return mmOptionsPane.getAtBestChanged();
    }

    public void setViewOptionsToSettings(MMViewOptions viewOptions)
    {
        mmOptionsPane.setViewOptionsToSettings(viewOptions);
    }

    public void setTabbedPane(NTabbedPane registeredTabbedPane)
    {
        this.registeredTabbedPane = registeredTabbedPane;
    }

    /**
     * Returns 0 when no tabbed pane was registered (the frame was not a View), so the next opening
     * starts at the first tab.
     */
    public int getSelectedTab()
    {
        return registeredTabbedPane != null ? registeredTabbedPane.getSelectedIndex() : 0;
    }

    // superclass dispose is overridden as a no-op
    @Override
    public void dispose() {
    }

    /**
     * Notification from the enclosing container that the Cancel button has been pressed.
     */
    @Override
    public void doCancelClicked()
    {
        // Reverts the previewed color schemes, which were already applied to the view while
        // editing.
        okButtonClicked = false;
        mmOptionsPane.revert();
    }

    /**
     * Notification from the enclosing container that the OK button has been pressed.
     */
    @Override
    public void doOkClicked()
    {
        // OK copies nothing by itself. The caller must pull the values with
        // setViewOptionsToSettings.
        okButtonClicked = true;
    }
}
