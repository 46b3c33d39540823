/*
 * Builds and shows a dialog with three tabs, for general block print settings, font and color
 * scheme, and records whether the user confirmed. The constructor fills the tabs from the given
 * values, then packs, positions and shows the dialog; when modal, construction returns only after
 * the dialog closes. The OK and Cancel buttons share actionPerformed, which sets the OK flag and
 * disposes the dialog. The getters forward to the tab panes, so callers read them after closing
 * and use them only when getOkButtonClicked is true.
 */
package com.rentazo.fa.view.blockPrint;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class BlockPrintOptionsDialog extends NDialog implements ActionListener
{
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static final String OK_STRING = theStringBundle.getString("OK_Str");
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    protected static final String BPO_TITLE = theStringBundle.getString("BPOD_Title");
    protected static final String FONT_STRING = theStringBundle.getString("CFont_Font");
    protected static final String GENERAL_TAB = theStringBundle.getString("BPOD_General_Tab");
    protected BlockPrintOptionsPane bpOptionsPane;
    protected NFontPane fontOptionsPane;
    protected ColorSchemePane colorSchemePane;
    /**
     * Stays false unless the OK command arrives, so closing the window without a button counts as
     * not confirmed.
     */
    protected boolean okButtonClicked = false;

    public BlockPrintOptionsDialog(Container frame, boolean modal, int numTicks, int timePeriod, boolean useTicks, boolean sizeDivideBy100,
            boolean displayVisualWarnings, Font inFont, ColorScheme inColorScheme, ColorSchemePreviewListener inCSPListener)
    {
        super(frame,BPO_TITLE, modal);
        setResizable(false);
        // Panels are added before pack so the dialog is sized to fit the tabs and buttons.
        setupPanels(numTicks, timePeriod, useTicks, sizeDivideBy100, displayVisualWarnings, inFont, inColorScheme, inCSPListener);
        pack();
        setDefaultLocation(frame);
        // Showing the dialog comes last; with modal true this call blocks until actionPerformed
        // disposes it.
        setVisible(true);
    }

    public void setupPanels(int numTicks, int timePeriod, boolean useTicks, boolean sizeDivideBy100, boolean displayVisualWarnings, Font inFont,
            ColorScheme inColorScheme, ColorSchemePreviewListener inCSPListener)
    {
        getContentPane().setLayout(new BorderLayout());

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());

        NTabbedPane tabbedPane = new NTabbedPane();
        JPanel generalPanel = new JPanel();
        generalPanel.setLayout(new BorderLayout());

        bpOptionsPane = new BlockPrintOptionsPane(numTicks, timePeriod, useTicks, sizeDivideBy100, displayVisualWarnings);
        infoPanel.add(bpOptionsPane, BorderLayout.CENTER);
        tabbedPane.add(GENERAL_TAB, infoPanel);

        fontOptionsPane = new NFontPane(inFont);
        tabbedPane.add(FONT_STRING, fontOptionsPane);

        // The preview listener is handed to the color pane, so choosing a scheme can be previewed
        // before the dialog is confirmed.
        colorSchemePane = new ColorSchemePane(inColorScheme, inCSPListener);
        tabbedPane.add(ColorSchemePane.getTitle(), colorSchemePane);

        tabbedPane.setChildrenOpaque(false);
        JPanel insetsPanel = new JPanel(new BorderLayout());
        insetsPanel.add(tabbedPane, BorderLayout.CENTER);
        insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());

        // This dialog listens to both buttons; actionPerformed tells them apart by comparing the
        // action command with the OK label.
        JPanel buttonPanel = createOkCancelButtonPanel(this, this);

        getContentPane().add(insetsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    public void actionPerformed(ActionEvent e)
    {
        String command = e.getActionCommand();

        if (OK_STRING.equals(command))
        {
            okButtonClicked = true;
        } else
        {
            // Any command other than OK reverts the color pane before closing, so a cancelled
            // dialog does not leave a different scheme behind.
            colorSchemePane.revert();
            okButtonClicked = false;
        }

        // The dialog is disposed in both cases, but its pane fields remain, so the getters still
        // work afterwards.
        dispose();
    }

    public int getNumTicks()
    {
        return bpOptionsPane.getNumTicks();
    }

    public int getTimePeriod()
    {
        return bpOptionsPane.getTimePeriod();
    }

    public boolean getUseTickCount()
    {
        return bpOptionsPane.getUseTickCount();
    }

    public boolean getOkButtonClicked()
    {
        return okButtonClicked;
    }

    public Font getSelectedFont()
    {
        return fontOptionsPane.getSelectedFont();
    }

    public ColorScheme getSelectedColorScheme()
    {
        return colorSchemePane.getSelectedColorScheme();
    }

    public boolean isSizeDivideBy100()
    {
        return bpOptionsPane.isSizeDivideBy100();
    }

    public boolean isDisplayVisualWarnings()
    {
        return bpOptionsPane.isDisplayVisualWarnings();
    }
}
