package com.rentazo.fa.view.news;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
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
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This brings up a dialog that allows the user to modify the default news group options.
 */
public class NewsOptionsDialog extends NDialog {
    protected final static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String TITLE = theStringBundle.getString("NOD_Title");

    private static final String GENERAL_TAB = theStringBundle.getString("NOD_Genereal_Tab");
    private static final String FONT_STRING = theStringBundle.getString("CFont_Font");

    // The general option pane
    private NewsOptionsPane newsOptionsPane;

    // The font option pane
    private NFontPane fontOptionsPane;

    // The color schemes option pane
    private ColorSchemePane colorSchemePane;

    // The button panel components
    private boolean okButtonClicked = false;

    private JButton okButton;

    private JButton cancelButton;

    /**
     * Constructor.
     *
     * @param owner The window that owns this dialog
     */
    public NewsOptionsDialog(Container owner, boolean modal, int numHeadlines, GregorianCalendar inCalendar,
                             Font inFont, ColorScheme inColorScheme, ColorSchemePreviewListener inColorSchemePreviewListener) {
        // With modal true, the constructor blocks in setVisible until OK or Cancel disposes the
        // dialog. Callers read the results right after.
        super(owner, TITLE, modal);
        setResizable(false);
        setupPanels(inFont, inColorScheme, inColorSchemePreviewListener, numHeadlines, inCalendar);
        // Panels are built before pack so the fixed, non-resizable size fits their contents.
        pack();
        // Placed after pack because positioning needs the final size.
        setDefaultLocation(owner);
        setVisible(true);
    }

    /**
     * This method creates all panels
     *
     * @param inFont The initial Font to be used
     * @param inColorScheme The initial ColorScheme to be used.
     * @param inColorSchemePreviewListener The listener of changes to the ColorSchemes.
     * @param numHeadlines The default number headlines to download.
     * @param inCalendar The default Calendar to be used.
     */
    protected void setupPanels(Font inFont, ColorScheme inColorScheme,
                               ColorSchemePreviewListener inColorSchemePreviewListener, int numHeadlines, GregorianCalendar inCalendar) {
        getContentPane().setLayout(new BorderLayout());

        JPanel infoPanel = new JPanel();
        infoPanel.setLayout(new BorderLayout());

        NTabbedPane tabbedPane = new NTabbedPane();

        // ---- General Option Panel //
        JPanel generalPanel = new JPanel();
        generalPanel.setLayout(new BorderLayout());
        // Create the okButtonPanel
        JPanel buttonPanel = initButtons();
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);


        newsOptionsPane = new NewsOptionsPane(parent, numHeadlines, inCalendar);
        infoPanel.add(newsOptionsPane, BorderLayout.CENTER);
        generalPanel.add(infoPanel, BorderLayout.CENTER);
        tabbedPane.add(GENERAL_TAB, generalPanel);

        // add font options
        this.fontOptionsPane = new NFontPane(inFont);
        tabbedPane.add(FONT_STRING, this.fontOptionsPane);

        // The preview listener gets scheme changes while the dialog is open. That is why Cancel
        // must revert them.
        this.colorSchemePane = new ColorSchemePane(inColorScheme, inColorSchemePreviewListener);
        tabbedPane.add(ColorSchemePane.getTitle(), this.colorSchemePane);
        tabbedPane.setChildrenOpaque(false);
        JPanel insetsPanel = new JPanel(new BorderLayout());
        insetsPanel.add(tabbedPane, BorderLayout.CENTER);
        insetsPanel.setBorder(ViewDefaults.getTabbedPaneInsetsBorder());
        View.changeFontStatic(getContentPane(), LAFSettings.getDialogFont());
        getContentPane().add(insetsPanel, BorderLayout.CENTER);
    }

    /**
     * initializes the button panel, adding the components.
     */
    protected JPanel initButtons() {
        // initialize the button panel
        okButton = new JButton(OrderEntryStrings.OK_STRING);
        cancelButton = new JButton(OrderEntryStrings.CANCEL_STRING);

        List<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);

        okButton.setName("button.ok");
        cancelButton.setName("button.cancel");

        // OK comes first, then Cancel, in the order of buttonList.
        JPanel buttonPanel = createButtonPanelNew(buttonList, true, 2);

        installKeyboardActions(okButton, cancelButton);

        // Add action listeners
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                okButtonActionPerformed();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancelButtonActionPerformed();
            }
        });

        return buttonPanel;
    }

    /**
     * sets the okButtonClicked flag, and dispose the dialog.
     */
    private void okButtonActionPerformed() {
        // The flag is set before dispose so it is already true when the modal constructor returns
        // to the caller.
        okButtonClicked = true;
        dispose();
    }

    /**
     * This method cancels any changes to the settings.
     */
    private void cancelButtonActionPerformed() {
        // Undoes colour changes already previewed on the view before reporting cancel.
        colorSchemePane.revert();
        okButtonClicked = false;
        dispose();
    }

    /**
     * This method returns whether the okButton was clicked or not.
     */
    public boolean getOkButtonClicked() {
        // False unless OK was pressed, so any other way of closing counts as a cancel for the
        // caller.
        return okButtonClicked;
    }

    /**
     * This returns the currently set number of headlines downloaded.
     *
     * @return The number of headlines downloaded
     */
    public int getMaxNumberHeadlines() {
        // Read after dispose. The panes are still held by this dialog, so their values remain
        // available.
        return newsOptionsPane.getMaxNumberHeadlines();
    }

    /**
     * This returns the starting time of downloaded headlines.
     *
     * @return The setting fo the starting time of headlines to be downloaded.
     */
    public GregorianCalendar getStartDate() {
        return newsOptionsPane.getStartDate();
    }

    /**
     * This returns the currently selected font.
     *
     * @return The currently selected font.
     */
    public Font getSelectedFont() {
        return fontOptionsPane.getSelectedFont();
    }

    /**
     * This returns the currently selected ColorScheme.
     *
     * @return The currently selected ColorScheme.
     */
    public ColorScheme getSelectedColorScheme() {
        return this.colorSchemePane.getSelectedColorScheme();
    }
}
