/*
 * Preferences panel for an IOI view. It copies the view's current sectors, brokers, exchanges,
 * groups, message types and font into tab panels when it is built. It then exposes the user's
 * edits through getters that read those panels directly. The caller shows it inside a
 * SettingsDialog, and that dialog's OK and Cancel handlers set the okButtonClicked flag. The
 * caller reads the getters only when that flag is true. Tab titles are looked up from the IOI
 * resource bundle when the class loads.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ExchangeSelectionPanel;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.fa.view.ioi.IOIView;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.List;

/**
 * IOIPreferencesDialog is used to manage user chosen preferences for
 * the IOI View. <br />
 */

public class IOIPreferencesDialog
        extends SettingsPanel {
    /**
     * Loaded once per class; every title string below is resolved from this bundle.
     */
    private static final ResourceHandler resourceBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.view.ioi.IOIBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String PREFERENCES_TITLE = resourceBundle.getResourceString("IOI_Preferences_Title");
    private static final String GENERAL_STRING = resourceBundle.getResourceString("IOI_General_Title");
    private static final String FONT_STRING = resourceBundle.getResourceString("IOI_Font_Title");
    private static final String COLOR_STRING = resourceBundle.getResourceString("IOI_Color_Title");
    private static final String GROUP_STRING = resourceBundle.getResourceString("IOI_Watch_Title");

    /**
     * Created in initComponents; every getter reads its value from one of these panels.
     */
    private IOIGeneralPanel generalPanel;
    private ExchangeSelectionPanel exchangePanel;
    private IOIFontPanel fontPanel;
    private IOIColorPanel colorPanel;
    private IOIWatchPanel groupPanel;

    /**
     * False until doOkClicked runs, so closing the dialog without OK reads as cancelled.
     */
    private boolean okButtonClicked = false;
    private IOIView ioiView = null;

    /**
     * The view must be assigned before initComponents, which reads all starting values from it.
     */
    public IOIPreferencesDialog(IOIView ioiView) {
        this.ioiView = ioiView;

        initComponents();
        setTitle(PREFERENCES_TITLE);
    }


    /**
     * Builds the components for the IOI preferences dialog. <br />
     */
    private void initComponents() {
        setLayout(new BorderLayout());

        // Tabs added in this order: general, exchange, watch, font.
        NTabbedPane mainPane = new NTabbedPane();
        // general setting panel
        generalPanel = new IOIGeneralPanel(GENERAL_STRING);
        exchangePanel = new ExchangeSelectionPanel();
        // font panel
        fontPanel = new IOIFontPanel(FONT_STRING, ioiView.getFont());
        // The color panel is built but not added as a tab, though getViewColors still reads from
        // it.
        colorPanel = new IOIColorPanel(COLOR_STRING);
        // The title is passed with a leading space.
        groupPanel = new IOIWatchPanel(" " + GROUP_STRING);
        groupPanel.setGroupList(this.ioiView.getGroupList());
        groupPanel.setMsgTypes(this.ioiView.getMsgTypes());

        // The display-all flag, the full sector list and the user's selection are all copied into
        // the general panel.
        generalPanel.setDisplayAllSectors(this.ioiView.getDisplayAllSectors());
        generalPanel.setCompleteSectorList(this.ioiView.getCompleteSectorList());
        generalPanel.setUserSectorList(this.ioiView.getUserSectorList());

        generalPanel.setDisplayAllBrokers(this.ioiView.getDisplayAllBrokers());
        generalPanel.setCompleteBrokerList(this.ioiView.getCompleteBrokerList());
        generalPanel.setUserBrokerList(this.ioiView.getUserBrokerList());

        generalPanel.setShowBrokers(this.ioiView.getShowBrokers());
        generalPanel.setShowSectors(this.ioiView.getShowSectors());
        generalPanel.setUnresolvedTrade(this.ioiView.isUnresolvedTrade());

        generalPanel.setPreferredSymbolSAC(this.ioiView.getPreferredSymbolSAC());


        // Exchange selection is handled by the shared ExchangeSelectionPanel rather than the
        // general panel.
        exchangePanel.setDisplayAllExchanges(this.ioiView.getDisplayAllExchanges());
        exchangePanel.setUserExchangeList(this.ioiView.getUserExchangeList());

        mainPane.add(generalPanel);
        mainPane.add(exchangePanel);
        mainPane.add(groupPanel);
        mainPane.add(fontPanel);
        // The dialog font is applied after all tabs are added, so it reaches every tab.
        View.changeFontStatic(mainPane, LAFSettings.getDialogFont());

        add(mainPane, BorderLayout.NORTH);
    }

    /**
     * Indicates whether user clicked OK button. <br />
     *
     * @return boolean true if OK button is clicked, false otherwise.
     */
    public boolean getOkButtonClicked() {
        return okButtonClicked;
    }

    /**
     * Returns the current message types. <br>
     *
     * @return int The current message types.
     */
    public int getMsgTypes() {
        // Message types are edited on the watch tab, not the general tab.
        return groupPanel.getMsgTypes();
    }

    /**
     * Returns the current font to use. <br>
     *
     * @return Font The current font selected
     */
    public Font getSelectedFont() {
        return fontPanel.getSelectedFont();
    }

    /**
     * Returns group list with entries and group types.
     */
    public IOIGroupList getSelectGroups() {
        // Returns the watch panel's current IOIGroupList.
        return groupPanel.getGroupList();
    }

    /**
     * Returns the current view colors for the different message types.
     */
    public IOIViewColors getViewColors() {
        return colorPanel.getViewColors();
    }

    public String[] getSelectedSectors() {
        // Returns the sectors the user selected in the general panel.
        return generalPanel.getUserSectorList();
    }

    public String[] getSelectedBrokers() {
        // Brokers are read through the general panel's getBrokerSectorList.
        return generalPanel.getBrokerSectorList();
    }

    public boolean getShowSectors() {
        return generalPanel.getShowSectors();
    }

    public boolean getShowBrokers() {
        return generalPanel.getShowBrokers();
    }

    public boolean getDisplayAllSectors() {
        return generalPanel.getDisplayAllSectors();
    }

    public boolean getDisplayAllBrokers() {
        return generalPanel.getDisplayAllBrokers();
    }

    public boolean isUnresolvedTrade() {
        return generalPanel.isUnresolvedTrade();
    }

    public boolean getPreferredSymbolSAC() {
        return generalPanel.getPreferredSymbolSAC();
    }

    public ExchangeCode[] getSelectedExchanges() {
        // Converts the panel's list into a presized array of the same length.
        List<ExchangeCode> exchangeList = exchangePanel.getUserExchangeList();
        return exchangeList.toArray(new ExchangeCode[exchangeList.size()]);
    }

    public boolean getDisplayAllExchanges() {
        return exchangePanel.getDisplayAllExchanges();
    }

    /**
     * Nothing is released here.
     */
    public void dispose() {
    }

    /**
     * Called by the hosting dialog when Cancel is clicked.
     */
    public void doCancelClicked() {
        okButtonClicked = false;
    }

    /**
     * Called by the hosting dialog when OK is clicked; IOIPreferencesAction checks this flag
     * before applying any setting.
     */
    public void doOkClicked() {
        okButtonClicked = true;
    }


}
