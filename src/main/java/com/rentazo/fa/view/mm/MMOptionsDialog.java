package com.rentazo.fa.view.mm;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Standalone dialog form of the MM options. The constructor shows the dialog itself.
 */
public class MMOptionsDialog extends NDialog implements ActionListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
                                                                                         IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String OK_STRING = theStringBundle.getString("OK_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

    protected static final String TITLE = theStringBundle.getString("MMOD_Title");

    protected MMOptionsParentPane mmOptionsPane;

    protected boolean okButtonClicked = false;    // did they press OK or not ?

    public MMOptionsDialog(Container frame, boolean modal, MMViewOptions options, boolean isOptionsView, MMView mmView)
    {
        super(frame, TITLE, modal);

        setResizable(false);

        getContentPane().setLayout(new BorderLayout());

        // make the info panel on top
        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());

        // make the OK and Cancel button panel on bottom and add it to the content pane
        JPanel buttonPanel = createOkCancelButtonPanel(this, this);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // make the mmOptionsPane tabbed pane and add it to info panel
        mmOptionsPane = new MMOptionsParentPane(options, isOptionsView, mmView);
        infoPanel.add(mmOptionsPane, BorderLayout.CENTER);
        getContentPane().add(infoPanel, BorderLayout.CENTER);

        setSize(500, 640);
        setDefaultLocation(frame);

        // set the tabbed pane to the last tab they had selected
        if (frame instanceof View)
        {
            NTabbedPane tabbedPane = mmOptionsPane.getTabbedPane();
            setTabbedPane(tabbedPane);

            tabbedPane.setSelectedIndex(((View) frame).getLastSelectedPreferencesTab());
        }

        // Shown from the constructor. When modal, the constructor does not return until the dialog
        // is closed, so getOkButtonClicked can be read right after construction.
        setVisible(true);
    }

    /**
     * implement the ActionListener interface
     */
    public void actionPerformed(ActionEvent ae)
    {
        String command = ae.getActionCommand();
        boolean dispose = false;

        // Commands are matched against the localized button labels. Any other command leaves the
        // dialog open and the flag unchanged.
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

    /**
     * Stays false unless OK was pressed, including when the dialog is closed by other means.
     */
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
}
