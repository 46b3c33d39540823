/*
 * Collects quote window settings in a tabbed dialog: table rows and autocycle seconds, font, color
 * scheme, log columns, auto export and, when the user has feature 17, action button placement. The
 * constructor stores the views and options, builds every pane in setupPanels, reopens the last tab
 * and shows the dialog. OK and Cancel share one handler that records the tab. OK then commits the
 * table and auto export panes and hides the dialog; Cancel reverts the color scheme preview and
 * disposes it. Getters read the panes' current state after the dialog closes.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.ActionsOptionsPane;
import com.rentazo.fa.view.AutoExport;
import com.rentazo.fa.view.AutoExportOptionsPane;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ColorSchemePreviewListener;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.log.LogOptionsPane;
import com.rentazo.fa.view.log.LogView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class QWOptionsDialog
        extends NDialog {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String TITLE = theStringBundle.getString("QWOD_Title");
    private static final String TABLE_OPTIONS_STRING = theStringBundle.getString("QWOD_Options");
    private static final String FONT_STRING = theStringBundle.getString("CFont_Font");
    private static final String AUTO_EXPORT_STRING = theStringBundle.getString("AE_Title");
    public static final String OK_STRING = theStringBundle.getString("OK_Str");
    public static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    /**
     * Index of the tab selected when OK or Cancel was last pressed. It is static, so every
     * instance shares it and the next dialog reopens on that tab; closing the window does not
     * update it.
     */
    private static int previousTab = 0;

    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * Set only by the OK branch of ButtonHandler; Cancel and the window close leave it false.
     */
    protected boolean okButtonClicked = false;

    protected QWTableOptionsPane optionsPane;
    protected NFontPane fontOptionsPane;
    protected ColorSchemePane colorSchemePane;
    protected AutoExportOptionsPane autoExportPane;
    protected ActionsOptionsPane actionsOptionsPane;
    protected LogOptionsPane logOptionsPane;
    protected LogView logView;
    private NTabbedPane tabbedPane;
    /**
     * The caller's options object; getViewOptions writes the action pane's choices back into this
     * same instance.
     */
    protected QWViewOptions viewOptions;
    private QWView qwView;

    public QWOptionsDialog(Container parent, QWView qwView, LogView logView, int numRows,
                           int autocycleSeconds, Font inFont, ColorScheme inColorScheme,
                           ColorSchemePreviewListener inColorSchemePreviewListener, QWViewOptions viewOptions, AutoExport autoExport)
    {
        super(parent, TITLE, true);
        setResizable(false);
        this.viewOptions = viewOptions;
        this.qwView = qwView;
        this.logView = logView;
        // viewOptions, qwView and logView must be set before this call, since setupPanels reads
        // all three to build the table, log and action panes.
        setupPanels(numRows, autocycleSeconds, inFont, inColorScheme, inColorSchemePreviewListener, autoExport);
        pack();
        addWindowListener(new QWOptionsDialogWindowEventHandler());

        // Replaces the packed size with a fixed 350 by 450.
        setSize(350, 450);
        setDefaultLocation(parent);
        installKeyboardActions(okButton, cancelButton);

        // Set the selected tab to be the default tab.
        tabbedPane.setSelectedIndex(previousTab);

        // Shown last, so every pane and the restored tab are in place before it appears.
        setVisible(true);
    }

    /**
     * @return true if the dialog was closed with the OK button.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    protected void setupPanels(int numRows, int autocycleSeconds, Font inFont, ColorScheme inColorScheme,
                               ColorSchemePreviewListener listener, AutoExport autoExport)
    {
        getContentPane().setLayout(new BorderLayout());

        // Tabs are added in a fixed order: table options 0, font 1, color scheme 2, log 3, auto
        // export 4, and actions 5 only when feature 17 is enabled. previousTab indexes into this
        // order.
        tabbedPane = new NTabbedPane();


        // Table panel
        //
        optionsPane = new QWTableOptionsPane(qwView, numRows, autocycleSeconds);
        tabbedPane.add(TABLE_OPTIONS_STRING, optionsPane);

        fontOptionsPane = new NFontPane(inFont);
        tabbedPane.add(FONT_STRING, fontOptionsPane);


        // Make a color scheme panel
        colorSchemePane = new ColorSchemePane(inColorScheme, listener);
        // The listener previews scheme changes while the dialog is open, which is why Cancel and
        // the window close call revert.
        tabbedPane.add(ColorSchemePane.getTitle(), colorSchemePane);

        // Log column options
        logOptionsPane = new LogOptionsPane(logView.getTableModel());
        tabbedPane.add(LogOptionsPane.getTitle(), logOptionsPane);

        //Auto export panel

        autoExportPane = new AutoExportOptionsPane(autoExport);
        tabbedPane.add(AUTO_EXPORT_STRING, autoExportPane);

        //action Options PAnel
        actionsOptionsPane = new ActionsOptionsPane(viewOptions.isShowActionLeft(), viewOptions.isShowActionRight(), viewOptions.isShowActionTop(),
                                                    viewOptions.isShowActionBottom(), viewOptions.getActionButtonFont(), viewOptions.getActionButtonListFont(),
                                                    ActionButtonListPanel.SWAPPABLE_TYPES_BASIC, 0, 0, 0, 0);//Action role colors default off for QW.
        // The actions pane is built even when feature 17 is off and its tab is not added, so
        // getViewOptions always has a pane to read.
        if (UserData.getMasterUser().isFeatureEnabled(17)) {
            tabbedPane.add(actionsOptionsPane.getTitle(), actionsOptionsPane);
        }


        JPanel buttonMainPanel = new JPanel(new BorderLayout());
        okButton = new JButton(OK_STRING);
        cancelButton = new JButton(CANCEL_STRING);

        ButtonHandler buttonHandler = new ButtonHandler();
        okButton.addActionListener(buttonHandler);
        cancelButton.addActionListener(buttonHandler);
        // Buttons in display order.
        ArrayList<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        buttonMainPanel.add(buttonPanel, BorderLayout.CENTER);
        tabbedPane.setChildrenOpaque(false);

        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttonMainPanel, BorderLayout.SOUTH);

        installKeyboardActions(okButton, cancelButton);
    }

    public int getNumOfRows() {
        return optionsPane.getNumOfRows();
    }

    public int getAutocycleSeconds() {
        return optionsPane.getAutocycleSeconds();
    }


    public Font getSelectedFont() {
        return fontOptionsPane.getSelectedFont();
    }

    public boolean isUseSmoothFonts() {
        return fontOptionsPane.isEnableFontSmoothing();
    }

    public ColorScheme getSelectedColorScheme() {
        return colorSchemePane.getSelectedColorScheme();
    }

    public QWViewOptions getViewOptions() {
        // Copies the action pane's two fonts and four side flags into the stored options and
        // returns that same object, so the caller's instance changes too. It does this whether or
        // not OK was pressed.
        viewOptions.setActionButtonFont(this.actionsOptionsPane.getActionFont());
        viewOptions.setActionButtonListFont(this.actionsOptionsPane.getActionListFont());
        viewOptions.setShowActionLeft(this.actionsOptionsPane.showLeft());
        viewOptions.setShowActionRight(this.actionsOptionsPane.showRight());
        viewOptions.setShowActionTop(this.actionsOptionsPane.showTop());
        viewOptions.setShowActionBottom(this.actionsOptionsPane.showBottom());

        return viewOptions;
    }

    public boolean isNewColumnNameSet() {
        return logOptionsPane.isNewSet();
    }

    public List<FieldID> getLogColumnNames() {
        return logOptionsPane.getLogColumnNames();
    }

    class ButtonHandler
            implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // When the user exits using the OK or Cancel button, then make note of which tab
            // was last opened.
            previousTab = tabbedPane.getSelectedIndex();
            String s = e.getActionCommand();
            // Compares the action command with the button labels; a JButton with no command set
            // reports its text, so OK_STRING and CANCEL_STRING tell the two buttons apart.
            if (OK_STRING.equals(s)) {
                // OK hides the dialog without disposing it, after committing the table and auto
                // export panes. Font, color scheme, log and action choices are not committed here
                // and are read through the getters instead.
                okButtonClicked = true;

                optionsPane.updateVariables();
                autoExportPane.commitChanges();
                setVisible(false);
            } else if (CANCEL_STRING.equals(s)) {
                // Cancel undoes the live color scheme preview before disposing; no pane is
                // committed.
                colorSchemePane.revert();
                dispose();
            }
        }

        public Dimension getPreferredSize() {
            return new Dimension(250, 250);
        }
    }

    class QWOptionsDialogWindowEventHandler
            extends WindowAdapter {
        /**
         * Closing the window reverts the scheme and disposes the dialog. okButtonClicked
         * stays false.
         */
        public void windowClosing(WindowEvent e) {
            colorSchemePane.revert();
            dispose();
        }
    }
}
