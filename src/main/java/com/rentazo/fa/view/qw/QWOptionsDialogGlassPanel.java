/*
 * Holds the same tabbed quote window settings as the dialog version, but as a SettingsPanel that a
 * caller places inside a separate settings dialog, as QWOptionAction does. The constructor stores
 * the views and options, builds the panes, picks the LME or plain title from the quote window and
 * reopens the last tab. No buttons are made here. doOkClicked commits the table and auto export
 * panes and sets the OK flag, doCancelClicked reverts the color scheme preview, and dispose
 * records the selected tab. Getters read the panes' state afterwards.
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
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.ActionButtonListPanel;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.log.LogOptionsPane;
import com.rentazo.fa.view.log.LogView;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

public class QWOptionsDialogGlassPanel
        extends SettingsPanel {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String TITLE = theStringBundle.getString("QWOD_Title");
    protected static final String LME_TITLE = theStringBundle.getString("QWOD_LME_Title");
    private static final String TABLE_OPTIONS_STRING = theStringBundle.getString("QWOD_Options");
    private static final String FONT_STRING = theStringBundle.getString("CFont_Font");
    private static final String AUTO_EXPORT_STRING = theStringBundle.getString("AE_Title");
    public static final String OK_STRING = theStringBundle.getString("OK_Str");
    public static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
    /**
     * Shared by every instance of this panel and separate from the dialog class's own copy; only
     * dispose updates it.
     */
    private static int previousTab = 0;

    protected JButton okButton;
    protected JButton cancelButton;
    /**
     * Set only by doOkClicked; it stays false after a cancel or a plain close.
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
    protected QWViewOptions viewOptions;
    private QWView qwView;

    public QWOptionsDialogGlassPanel(Container parent, QWView qwView, LogView logView, int numRows,
                                     int autocycleSeconds, Font inFont, ColorScheme inColorScheme,
                                     ColorSchemePreviewListener inColorSchemePreviewListener, QWViewOptions viewOptions, AutoExport autoExport)
    {
        super();
        this.qwView = qwView;
        this.viewOptions = viewOptions;
        this.logView = logView;
        // qwView, viewOptions and logView are set first because setupPanels reads them.
        setupPanels(numRows, autocycleSeconds, inFont, inColorScheme, inColorSchemePreviewListener, autoExport);

        // The title depends on whether the quote window sits in an LME parent frame.
        setTitle(qwView.isLMEParentFrame() ? LME_TITLE : TITLE);
        setSize(350, 450);

        // Set the selected tab to be the default tab.
        tabbedPane.setSelectedIndex(previousTab);

        setVisible(true);
    }

    /**
     * @return true if the panel was closed with the OK button.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    protected void setupPanels(int numRows, int autocycleSeconds, Font inFont, ColorScheme inColorScheme,
                               ColorSchemePreviewListener listener, AutoExport autoExport)
    {
        setLayout(new BorderLayout());

        // Tabs come in a fixed order: table options, font, color scheme, log, auto export, then
        // actions only with feature 17. previousTab is an index into this order.
        tabbedPane = new NTabbedPane();


        // Table panel
        //
        optionsPane = new QWTableOptionsPane(qwView, numRows, autocycleSeconds);
        tabbedPane.add(TABLE_OPTIONS_STRING, optionsPane);

        fontOptionsPane = new NFontPane(inFont);
        tabbedPane.add(FONT_STRING, fontOptionsPane);


        // Make a color scheme panel
        colorSchemePane = new ColorSchemePane(inColorScheme, listener);
        // The listener previews scheme changes while the panel is open, which is why
        // doCancelClicked reverts them.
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
                                                    ActionButtonListPanel.SWAPPABLE_TYPES_BASIC, 0, 0, 0,
                                                    0);//Action role colors default off for QW.
        // The actions pane exists even when its tab is not added, so getViewOptions always has a
        // pane to read.
        if (UserData.getMasterUser().isFeatureEnabled(17)) {
            tabbedPane.add(actionsOptionsPane.getTitle(), actionsOptionsPane);
        }

        ArrayList<JButton> buttonList = new ArrayList<JButton>();
        buttonList.add(okButton);
        buttonList.add(cancelButton);
        tabbedPane.setChildrenOpaque(false);

        add(tabbedPane, BorderLayout.CENTER);

        // Runs after every tab is added, so the tabs are already in the panel when the dialog font
        // is applied.
        View.changeFontStatic(this, LAFSettings.getDialogFont());
    }

    /**
     * After doOkClicked has called updateVariables, this returns the committed row count;
     * QWOptionAction resets symbols when it is larger than the old count.
     */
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
        // Writes the action pane's fonts and four side flags into the options object passed to the
        // constructor and returns that same object, whether or not OK was clicked.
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

    // Remembers the selected tab for the next time the panel is opened.
    public void dispose() {
        // Only stores the tab index; it does not revert the color scheme or commit any pane.
        previousTab = this.tabbedPane.getSelectedIndex();
    }

    public void doCancelClicked() {
        // Undoes the live color scheme preview; no pane is committed.
        colorSchemePane.revert();

    }

    public void doOkClicked() {
        // Only the table options and auto export panes are committed here. Font, color scheme, log
        // and action choices stay in their panes for the caller to read through the getters, as
        // QWOptionAction does.
        okButtonClicked = true;

        optionsPane.updateVariables();
        autoExportPane.commitChanges();

    }

}
