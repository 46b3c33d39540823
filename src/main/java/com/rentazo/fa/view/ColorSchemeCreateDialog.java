/*
 * A dialog lets the user build a custom color scheme starting from an initial one, using OK,
 * Cancel and Apply buttons. The constructor lays out the edit pane and buttons and then shows the
 * dialog; callers then read getOkButtonClicked and getCreatedColorScheme. OK and Apply both call
 * applyChanges. It handles a title that clashes with an existing scheme, copies the edited
 * settings into that scheme and posts a "ColorSchemeChanged" event. It then saves the scheme
 * through the shared ColorSchemeCollection and refreshes a ColorSchemePane parent.
 */
package com.rentazo.fa.view;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.ColorSchemeChanged;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.ColorSchemeLangBundle;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class ColorSchemeCreateDialog extends NDialog implements ActionListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static ResourceBundle colorSchemeBundle = ResourceBundle.getBundle(ColorSchemeLangBundle.class.getName());
    /**
     * A JButton's action command defaults to its label, so these label strings are also the
     * commands that actionPerformed compares against.
     */
    protected static final String OK_STRING = theStringBundle.getString("OK_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected static final String APPLY_STRING = colorSchemeBundle.getString("CSCD_Apply_Str");
    protected static final String TITLE = colorSchemeBundle.getString("CSCD_Title");
    protected static final String ALREADY_EXISTS_TITLE = colorSchemeBundle.getString("CSCD_AlreadyExistsTitle");
    protected static final String ALREADY_EXISTS_PROMPT = colorSchemeBundle.getString("CSCD_AlreadyExists");
    /**
     * True only after an OK that applied successfully; Apply and Cancel both reset it to false.
     */
    protected boolean okButtonClicked = false;
    protected ColorSchemeCreatePane colorSchemeCreatePane;
    /**
     * Null after the user declines to overwrite; when the title matches a stored scheme, it ends
     * up as that stored object.
     */
    protected ColorScheme createdColorScheme;
    protected ColorScheme initialScheme;
    protected Container parentFrame;

    public ColorSchemeCreateDialog(Container frame, ColorScheme initialScheme)
    {
        super(frame, TITLE, true);
        parentFrame = frame;
        this.initialScheme = initialScheme;

        setResizable(true);

        JButton okButton = new JButton(OK_STRING);
        JButton cancelButton = new JButton(CANCEL_STRING);
        JButton applyButton = new JButton(APPLY_STRING);
        okButton.addActionListener(this);
        cancelButton.addActionListener(this);
        applyButton.addActionListener(this);

        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        buttonList.add(applyButton);
        JPanel buttonPanel = createButtonPanelNew(buttonList, true, 2);

        colorSchemeCreatePane = new ColorSchemeCreatePane(initialScheme);
        colorSchemeCreatePane.setOKButton(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(buttonPanel, "South");
        getContentPane().add(colorSchemeCreatePane, "Center");

        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        // pack runs before setDefaultLocation so the size is known when the dialog is placed, and
        // the dialog is shown last.
        pack();
        setDefaultLocation(frame);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent ae)
    {
        // OK closes only if applyChanges succeeds, Apply never closes, and any other command
        // (Cancel) closes without applying.
        boolean done = true;
        String command = ae.getActionCommand();

        if (OK_STRING.equals(command))
        {
            done = applyChanges();
            if (done)
            {
                okButtonClicked = true;
            }
        }
        else if (APPLY_STRING.equals(command))
        {
            applyChanges();
            done = false;
            okButtonClicked = false;
        }
        else
        {
            okButtonClicked = false;
        }
        if (done)
        {
            dispose();
        }
    }

    /**
     * Example: the user starts from "A" and saves as "B", which already exists with different
     * contents. The user is asked; an answer other than OK_OPTION (YES shares its value 0) returns
     * false and clears the result. Keeping the initial title skips the prompt and overwrites.
     */
    protected boolean applyChanges()
    {
        boolean done = true;
        createdColorScheme = colorSchemeCreatePane.getCreatedColorScheme();
        // Theme checking is off, so this finds the stored scheme itself rather than an
        // LAFColorScheme wrapper.
        ColorScheme oldColorScheme = ColorSchemeCollection.getMasterList().getColorScheme(createdColorScheme.getTitle(), false);
        if (createdColorScheme != null && oldColorScheme != null)
        {
            int option = JOptionPane.OK_OPTION;
            // Titles are compared without regard to case; a match with the initial scheme counts
            // as editing it in place, so no question is asked.
            if (!initialScheme.getTitle().equalsIgnoreCase(oldColorScheme.getTitle()))
            {
                // An existing scheme with identical contents is overwritten without asking.
                if (oldColorScheme.isDifferentFrom(createdColorScheme))
                {
                    option = JOptionPane.showConfirmDialog(this, ColorSchemeCreateDialog.ALREADY_EXISTS_PROMPT, ColorSchemeCreateDialog.ALREADY_EXISTS_TITLE, JOptionPane.YES_NO_OPTION);
                }
            }

            if (option != JOptionPane.OK_OPTION)
            {
                done = false;
                createdColorScheme = null;
            }
            else
            {
                // The edits are copied into the existing object so code holding that instance sees
                // the change, and that object is what gets saved below.
                oldColorScheme.setColors(createdColorScheme);
                oldColorScheme.setUseGradient(createdColorScheme.isUseGradient());
                oldColorScheme.setShowQQGrid(createdColorScheme.isShowQQGrid());
                oldColorScheme.setShowDateDividers(createdColorScheme.isShowDateDividers());
                oldColorScheme.setShowQWHGrid(createdColorScheme.isShowQWHGrid());
                oldColorScheme.setShowQWVGrid(createdColorScheme.isShowQWVGrid());
                
                createdColorScheme = oldColorScheme;
                ColorSchemeChanged event = new ColorSchemeChanged(this, createdColorScheme);
                EventRegistry.postEvent("ColorSchemeChanged", event);
            }
        }
        if (done)
        {
            // Saves the scheme to the user settings and replaces any custom entry with the same
            // title.
            ColorSchemeCollection.getMasterList().createCustomColorScheme(createdColorScheme);
            // Only a ColorSchemePane parent is told to reload; other parents are left unchanged.
            if (parentFrame instanceof ColorSchemePane)
            {
                ((ColorSchemePane) parentFrame).reLoadColors(createdColorScheme);
            }
        }
        return (done);
    }

    public boolean getOkButtonClicked()
    {
        return (okButtonClicked);
    }

    public ColorScheme getCreatedColorScheme()
    {
        return (createdColorScheme);
    }
}
