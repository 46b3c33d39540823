package com.rentazo.fa.view.ts;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

/**
 * Options dialog with general, font and color scheme tabs.
 */

public class TSOptionsDialog extends NDialog implements ActionListener {
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Statics
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * This dialog's string resource bundle.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
                    .getResourceLocationIdentifier());
    /**
     * String message: OK.
     */
    protected static final String OK_STRING = theStringBundle.getString("OK_Str");
    /**
     * String message: CANCEL.
     */
    protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    /**
     * String message: the title of this dialog.
     */
    protected static final String TSO_TITLE = theStringBundle.getString("TSOD_Title");
    /**
     * String message: Font Tab Title
     */
    protected static final String FONT_STRING = theStringBundle.getString("CFont_Font");
    /**
     * String message: General tab
     */
    protected static final String GENERAL_TAB = theStringBundle.getString("TSOD_General_Tab");

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Instance
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    protected TSOptionsPane tsOptionsPane;
    protected NFontPane fontOptionsPane;
    protected ColorSchemePane colorSchemePane;
    /**
     * Stays false unless actionPerformed sees the OK command. Any other way of closing reads as
     * cancelled.
     */
    protected boolean okButtonClicked = false;

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Constructors / Destructor
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Construct a TSOptionsDialog
     * 
     * @param frame
     *            parent container
     * @param modal
     *            boolean flag, dialog is modal or not
     * @param tradeOrAsk
     *            indicates whether to trade or ask
     * @param numTicks
     *            A number with maximum number of inserted rows counts
     * @param timePeriod
     *            A number with time period in minutes of inserted row count
     * @param useTicks
     *            indicates whether the max rows or the max time period flag is used as the maximum number limiter
     * @param sizeDivideBy100
     *            indicates whether the size is divided by 100 before its returned.
     * @param blockPercent
     *            at what percentage of the max daily volume does the size become treated as a block trade.
     * @param inFont
     *            The Font to set the table with.
     * @param inColorScheme
     *            ColorScheme to set the table with.
     * @param inCSPListener
     *            listener for color scheme previews
     */
    public TSOptionsDialog(Container frame, boolean modal, int tradeOrAsk, int numTicks, int timePeriod,
            boolean useTicks, boolean sizeDivideBy100, double blockPercent, Font inFont, ColorScheme inColorScheme,
            ColorSchemePreviewListener inCSPListener) {
        // The title and modality go to NDialog. All panels are built before pack() so the packed
        // size fits them.
        super(frame, TSO_TITLE, modal);
        setResizable(false);
        setupPanels(tradeOrAsk, numTicks, timePeriod, useTicks, sizeDivideBy100, blockPercent, inFont, inColorScheme,
                inCSPListener);
        pack();
        // Positioning happens after pack() so it uses the final size.
        setDefaultLocation(frame);
        // Made visible last, inside the constructor. Callers read the results through the getters
        // after construction.
        setVisible(true);

    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // // Methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Create the panels shown in this dialog
     * 
     * @param tradeOrAsk
     *            indicates whether to trade or ask
     * @param numTicks
     *            A number with inserted rows counts
     * @param timePeriod
     *            A number with time period in minutes
     * @param useTicks
     *            indicates whether the max rows or the max time period flag is used as the maximum number limiter
     * @param sizeDivideBy100
     *            indicates whether the size is divided by 100 before its returned.
     * @param blockPercent
     *            at what percentage of the max daily volume does the size become treated as a block trade.
     * @param inFont
     *            The Font to set the table with.
     * @param inColorScheme
     *            ColorScheme to set the table with.
     * @param inCSPListener
     *            listener for color scheme previews
     */
    public void setupPanels(int tradeOrAsk, int numTicks, int timePeriod, boolean useTicks, boolean sizeDivideBy100,
            double blockPercent, Font inFont, ColorScheme inColorScheme, ColorSchemePreviewListener inCSPListener) {
        getContentPane().setLayout(new BorderLayout());

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());

        NTabbedPane tabbedPane = new NTabbedPane();

        JPanel generalPanel = new JPanel();
        generalPanel.setLayout(new BorderLayout());

        // The initial values are handed to the options pane. The getters below read them back from
        // it.
        tsOptionsPane = new TSOptionsPane(tradeOrAsk, numTicks, timePeriod, useTicks, sizeDivideBy100, blockPercent);
        infoPanel.add(tsOptionsPane, BorderLayout.CENTER);

        // The General tab holds infoPanel, which wraps tsOptionsPane. generalPanel is not added to
        // any tab.
        tabbedPane.add(GENERAL_TAB, infoPanel);

        // create font panel
        fontOptionsPane = new NFontPane(inFont);
        tabbedPane.add(FONT_STRING, fontOptionsPane);

        // Color Scheme Tab
        colorSchemePane = new ColorSchemePane(inColorScheme, inCSPListener);
        // The color scheme pane receives inCSPListener, which is notified of previews. Cancel
        // undoes them through revert().
        tabbedPane.add(ColorSchemePane.getTitle(), colorSchemePane);

        // Add padding to outer component, set children opaque
        tabbedPane.setChildrenOpaque(false);
        JPanel insetsPanel = new JPanel(new BorderLayout());
        insetsPanel.add(tabbedPane, BorderLayout.CENTER);
        insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
        // The dialog font is applied to the tabbed pane only, not to the button panel created
        // below.
        View.changeFontStatic(tabbedPane, LAFSettings.getDialogFont());

        // This dialog listens to both buttons. actionPerformed tells them apart only by the action
        // command.
        JPanel buttonPanel = createOkCancelButtonPanel(this, this);

        getContentPane().add(insetsPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
	public void actionPerformed(ActionEvent ae) {
        String command = ae.getActionCommand();
        // Compares with the localized OK text, so the OK button's action command must equal
        // OK_STRING. Any other command is treated as cancel.
        if (OK_STRING.equals(command)) {
            okButtonClicked = true;
        } else {
            // Reverts any color-scheme preview before disposing, so a cancelled preview does not
            // stay applied.
            colorSchemePane.revert();
            okButtonClicked = false;
        }
        
        // The dialog is disposed on either button. The panes are kept, so the getters still work
        // afterwards.
        dispose();
    }

    // methods for getting inserted values
    public int getTradeBidAskFlag() {
        return tsOptionsPane.getTradeBidAskFlag();
    }

    public int getNumTicks() {
        return tsOptionsPane.getNumTicks();
    }

    public int getTimePeriod() {
        return tsOptionsPane.getTimePeriod();
    }

    public boolean getUseTickCount() {
        return tsOptionsPane.getUseTickCount();
    }

    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    public Font getSelectedFont() {
        return fontOptionsPane.getSelectedFont();
    }

    /**
     * Returns the selected color scheme based on what the user has done, either the one passed in or the one the user
     * chose
     * 
     * @return the selected color scheme
     */
    public ColorScheme getSelectedColorScheme() {
        // Returns either the scheme passed in or the one chosen in the pane, without checking
        // okButtonClicked.
        return colorSchemePane.getSelectedColorScheme();
    }
    
    public boolean isSizeDivideBy100() {
        return tsOptionsPane.isSizeDivideBy100();
    }
    
    public double getBlockPercent() {
        return tsOptionsPane.getBlockPercent();
    }
}
