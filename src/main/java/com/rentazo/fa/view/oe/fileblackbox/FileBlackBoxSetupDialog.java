/*
 * Wraps a FileOrderProcessingSetup panel in a dialog with OK and Cancel buttons. The constructor
 * builds, sizes, positions and finally shows the dialog. OK is accepted only after the owner check
 * passes when the panel requires a password, while Cancel clears the flag and closes. Once the
 * dialog is dismissed, callers read getOkButtonClicked and then use getOptions or save, which both
 * delegate to the panel.
 */
package com.rentazo.fa.view.oe.fileblackbox;

import com.rentazo.fa.data.oe.fileblackbox.FBBOptions;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.preferences.FileOrderProcessingSetup;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class FileBlackBoxSetupDialog extends NDialog
{

    /**
     * for serialization
     */
    private static final long serialVersionUID = 1L;

    // *****************************************************************************************************************
    // localized strings
    // *****************************************************************************************************************

    private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Button captions are looked up in the shared resource bundle once, when the class loads.
     */
    private static final String OK_STRING = theStringBundle.getString("OK_Str");
    private static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

    // *****************************************************************************************************************
    // member variables
    // *****************************************************************************************************************

    private boolean okButtonClicked = false;

    /**
     * Holds every option the dialog edits; getOptions and save both pass through to it.
     */
    private final FileOrderProcessingSetup prefPanel;

    // *****************************************************************************************************************
    // constructor
    // *****************************************************************************************************************

    public FileBlackBoxSetupDialog(Container frame)
    {

        super(frame, "File Order Processing Setup", true);
        setResizable(false);

        // OK
        JButton okButton = new JButton(OK_STRING);
        okButton.setName("button.ok");
        okButton.addActionListener(ev -> processOKButtonClicked());

        // cancel
        JButton cancelButton = new JButton(CANCEL_STRING);
        cancelButton.setName("button.cancel");
        // Cancel resets the flag explicitly, so a dialog closed this way always reports false.
        cancelButton.addActionListener(ev ->
        {
            okButtonClicked = false;
            dispose();
        });

        // set the layout for the contentPane
        getContentPane().setLayout(new BorderLayout());

        JPanel viewPanel = new JPanel();
        viewPanel.setLayout(new BorderLayout());
        List<JButton> buttonList = new ArrayList<JButton>();

        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        // The panel is built with the flag set to true; the dialog only passes it through.
        prefPanel = new FileOrderProcessingSetup(true);
        viewPanel.add(prefPanel, BorderLayout.CENTER);

        getContentPane().add(viewPanel, BorderLayout.CENTER);

        View.changeFontStatic(this, LAFSettings.getDialogFont());

        // Packing comes before positioning, so setDefaultLocation works with the final size.
        pack();

        setDefaultLocation(frame);

        // keep the dialog from sitting at the very top of the screen
        Point pt = getLocation();
        // Example: a default location of (200, 0) becomes (200, 50), while any other y is left
        // unchanged.
        if (pt.y == 0)
        {
            pt.y = 50;
            setLocation(pt);
        }

        installKeyboardActions(okButton, cancelButton);

        // Showing the dialog is the last step, after the layout, fonts and keyboard actions are
        // all in place.
        setVisible(true);

    }

    /**
     * The result starts at 1, so when no password is required the OK path runs as if verification
     * had passed. Only a verifyOwner result of 1 accepts; any other value shows the mismatch
     * message and leaves the dialog open for another try.
     */
    public void processOKButtonClicked()
    {
        // verify the owner when a password is required
        int result = 1;
        if (prefPanel.requirePassword())
        {
            result = prefPanel.verifyOwner(this);
        }
        if (result == 1)
        {
            okButtonClicked = true;
            // Marks the password as already confirmed on the panel before the dialog closes.
            prefPanel.setRequiredPasswordAlreadyConfirmed(true);
            dispose();
        }
        else
        {
            prefPanel.passwordNotMatchDialog();
        }
    }

    public boolean getOkButtonClicked()
    {
        return this.okButtonClicked;
    }

    public FBBOptions getOptions()
    {
        return prefPanel.getOptions();
    }

    public void save()
    {
        prefPanel.save();
    }
}
