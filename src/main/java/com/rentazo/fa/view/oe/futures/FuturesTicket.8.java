package com.rentazo.fa.view.oe.futures;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.TermComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.plugin.ChangeTicketPluginParent;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FuturesTicket extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate, QuantityCalculatorListener, RESTExampleImportTemplate {

    public enum ViewStyle {
        STYLEA("styleA", "Style A"),
        STYLEB("styleB", "Style B"),
        STYLEC("styleC", "Style C"),
        CUSTOM("styleCustom", "Custom");

        private final String preferenceKey;
        private final String orderSourceTicketStyle;

        ViewStyle(String preferenceKey, String orderSourceTicketStyle) {
            this.preferenceKey = preferenceKey;
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }

        public String getPreferenceKey() {
            return preferenceKey;
        }

        /**
         * Matching ignores case. A null or unknown key returns null, so callers must supply their
         * own default.
         */
        public static ViewStyle lookupPreferenceKey(String prefKey) {
            if (prefKey != null) {
                ViewStyle[] all = ViewStyle.values();
                for (ViewStyle item : all) {
                    if (prefKey.equalsIgnoreCase(item.getPreferenceKey()))
                        return item;
                }
            }
            return null;
        }
    }

    public static final ViewStyle DEFAULT_FUTURES_VIEW_STYLE = ViewStyle.STYLEA;

    protected OESymbolTextField symbolField = new OESymbolTextField();
    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    /**
     * The trailing number is the spinner's column width.
     */
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);
    /**
     * Every font set on this button, including look-and-feel updates, becomes bold at 1.5 times
     * its size. For example, 12 pt becomes 18 pt bold.
     */
    protected final NColoredButton buySellButton = new NColoredButton(BUY_STRING.toUpperCase()) {
        public void setFont(Font f) {
            float newSize = (float) (f.getSize() * 1.5);
            Font newFont = f.deriveFont(f.getStyle() | Font.BOLD, newSize);
            super.setFont(newFont);
        }
    };
    protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);
    protected final TradeTypeButton sellButton = new TradeTypeButton(SELL_STRING);

    protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);
    protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);

    protected NColoredButton sendButton = new NColoredButton(OrderEntryStrings.SEND_BUTTON_STRING);
    protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
    private boolean isChangeTicket = false;
    protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;
    private OECustomTicket customTicket = null;
    private boolean wizardCustomTicket = false;

    private String initialAccount = null;
    private String symbolSetWhenNotVisible = null;


    public String getSymbolForTitle() {
        String symbolName = super.getSymbolForTitle();
        return symbolName;
    }

    @Override
    public String computeTitle() {
        // While hidden, the main frame's current title is returned unchanged.
        if (!isVisible()) return mainFrame.getTitle();

        String newViewName = DockingLayout.getNewDockingWindowTitle(getMainFrame());

        // The title takes the form "<view>[ <SSX test>] - <side> <exchange> <symbol>:
        // <name><connection>". Empty parts are left out, and the connection text is appended with
        // no separator.
        StringBuilder builder = new StringBuilder();

        String viewName = (newViewName != null) ? newViewName : OE_FUTURES_TITLE;
        String side = null;
        String exchangeName = null;
        String symbol = null;
        String symbolName = null;
        String connection = null;
        boolean ssxTest = false;

        // determine the data for the title
        side = buySellButton.getText();
        if (subscribedSymbolData != null) {
            symbol = subscribedSymbolData.getDisplaySymbolString();
            symbolName = getSymbolDescription();
            int exchangeInt = subscribedSymbolData.getExchangeInt();
            ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(exchangeInt);
            if (exchangeCode != null)
                exchangeName = exchangeCode.getExchangeName();
            ssxTest = SymbolDataUtil.isSSXRestrictionTestInEffect(subscribedSymbolData);

        }
        setTabName(mainFrame, symbol);
        connection = getConnectionTitleString(isConnected());

        // build the constructed title
        if (Util.isNotEmpty(viewName)) {
            builder.append(viewName);
            if (ssxTest)
                builder.append(" ").append(OrderEntryStrings.SSX_TEST_TITLEBAR_STRING);
            builder.append(" - ");
        }
        if (Util.isNotEmpty(side)) {
            builder.append(side).append(" ");
        }
        if (Util.isNotEmpty(exchangeName)) {
            builder.append(exchangeName).append(" ");
        }
        if (Util.isNotEmpty(symbol)) {
            builder.append(symbol).append(": ");
        }
        if (Util.isNotEmpty(symbolName)) {
            builder.append(symbolName);
        }
        if (Util.isNotEmpty(connection)) {
            builder.append(connection);
        }

        return builder.toString();
    }

    public void updateTitle() {
        // Change tickets never write the main frame title.
        if (isCurrentView() && !isChangeTicket) {
            MainFrame mainFrame = getMainFrame();

            if (mainFrame != null && isVisible())
                mainFrame.setTitle(computeTitle());
        }
    }

    public void setTitle() {
        // The title update is deferred through InvokeLater rather than applied immediately.
        new InvokeLater() {

            @Override
            public void run() {
                updateTitle();
            }
        }.invoke();
    }

    public OEView getOEView() {
        return this;
    }

    public void handleUpdate(UpdateReceivedEvent event) {
        boolean cameFromSearch = cameFromSearch(event.getSource());
        // Updates are applied only when this ticket is linked or the update came from a search.
        if (getIsLinked() || cameFromSearch) {
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                switch (message.getID()) {
                    case 61704:
                        setLevel2Defaults(message);
                        break;
                    case 61716:
                        if( !UserData.getMasterUser().isFeatureEnabled(109)) {
                            int link = 1;
                            OEFieldLong linkField = (OEFieldLong) message.findField(65377);
                            if (linkField != null)
                                link = linkField.getInteger();
                            int linkVal = getLinked();
                            if (linkVal != 0 ||
                                    cameFromSearch) {
                                setAccount(message);
                            }
                        }
                        break;
                }
            }
        }
    }

    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();

        switch (message.getID()) {
            case 7:
                setTitle();
                if (getToolBar() != null)
                    getToolBar().handleMessage(event);
                break;
            case 65:
                setTitle();
                loadLayout();
                if (getToolBar() != null)
                    getToolBar().handleMessage(event);
                Object source = event.getSource();
                if (source instanceof OEView.AccountListener) {
                    return;
                }
            // Case 65 deliberately falls through into case 52, so a layout reload also refreshes
            // the service list. The fall-through is skipped only when the event came from an
            // OEView.AccountListener.
            case 52:
                // Service refresh is skipped while a fast window load is in progress.
                if (!WindowManager.isFastLoadInProgress())
                    updateService(false);
                break;
            case 1547:

                // The JEXL implementation must be set before the DR instance handles the message.
                drSetJexlImpl(message);
                getDRInstance().handleDRMessage(message);

                break;
            case 61700: {
                OEFieldLong field = (OEFieldLong) message.findField(65310);
                // A non-positive value resets the title to the connecting text. Each later
                // positive message appends one more dot.
                if (field.getInteger() <= 0) {
                    setTitle("Order Entry : Connecting.");
                } else {
                    setTitle(getTitle() + ".");
                }
            }
            break;
            case 61701:
                setTitle();
                break;
        }
    }

    public void handleServiceMessage(OEServiceChangedEvent event) {
        String service = (String) event.getService();

        // Only the global defaults change triggers a settings reload. The check ignores case.
        // Plugins then receive event 3 with the service name.
        if (service.equalsIgnoreCase("global.defaults.changed")) {
            updateService(true);
            notifyPlugins(this, new AutoPluginActionEvent(this
                    , 3
                    , service));
        }
    }

    public void updateViewStyle(ViewStyle newViewStyle, OrderEntryDefaults defaults) {

        // Styles A, B and C are reapplied only when they differ from the current style, which
        // avoids needless repacks.
        if (newViewStyle == ViewStyle.STYLEA && !(viewStyle == ViewStyle.STYLEA)) {
            setViewStyle(ViewStyle.STYLEA, false);
            didComponentsChange = true;
            pack();
        } else if (newViewStyle == ViewStyle.STYLEB && !(viewStyle == ViewStyle.STYLEB)) {
            setViewStyle(ViewStyle.STYLEB, false);
            didComponentsChange = true;
            pack();
        } else if (newViewStyle == ViewStyle.STYLEC && !(viewStyle == ViewStyle.STYLEC)) {
            setViewStyle(ViewStyle.STYLEC, false);
            didComponentsChange = true;
            pack();
        } else if (newViewStyle == ViewStyle.CUSTOM) {
            boolean changed = false;
            // When already CUSTOM, a wizard-built ticket is never replaced from preferences. A
            // preference ticket is reapplied only if its key differs or its timestamp changed.
            if ((viewStyle == ViewStyle.CUSTOM) && customTicket != null) {
                if (!wizardCustomTicket) {
                    String customTicketKey = defaults.getProperty(null, "oe.view.futures.customTicketKey");
                    String thisCustomTicketKey = customTicket.getTicketKey();

                    if (Util.notEqual(customTicketKey, thisCustomTicketKey)){
                        changed = true;
                    } else {
                        OECustomTicket prefCustomTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
                        OECustomTicket thisCustomTicket = customTicket;
                        if (thisCustomTicket != null && prefCustomTicket != null && (thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp())) {
                            changed = true;
                        }
                    }
                }
            } else {
                changed = true;
            }
            if (changed) {
                setViewStyle(ViewStyle.CUSTOM, false);
                didComponentsChange = true;
                pack();
            }
        }
        // Dynamic-rule handling is told about a style change even when no style was applied.
        getDRInstance().viewStyleChanged();
    }

    /**
     * This mirrors the decision logic in updateViewStyle without applying anything. The two
     * methods must change together or they will disagree.
     */
    private boolean isViewStyleChanged(ViewStyle newViewStyle, OrderEntryDefaults defaults) {
        boolean changed = false;
        if (newViewStyle == ViewStyle.STYLEA && !(viewStyle == ViewStyle.STYLEA)) {
            changed = true;
        } else if (newViewStyle == ViewStyle.STYLEB && !(viewStyle == ViewStyle.STYLEB)) {
            changed = true;
        } else if (newViewStyle == ViewStyle.STYLEC && !(viewStyle == ViewStyle.STYLEC)) {
            changed = true;
        } else if (newViewStyle == ViewStyle.CUSTOM) {
            if ((viewStyle == ViewStyle.CUSTOM) && customTicket != null) {
                if (!wizardCustomTicket) {
                    String customTicketKey = defaults.getProperty(null, "oe.view.futures.customTicketKey");
                    String thisCustomTicketKey = customTicket.getTicketKey();
                    if (Util.notEqual(customTicketKey, thisCustomTicketKey)) {
                        changed = true;
                    } else {
                        OECustomTicket prefCustomTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
                        OECustomTicket thisCustomTicket = customTicket;
                        if (thisCustomTicket != null && prefCustomTicket != null && (thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp())) {
                            changed = true;
                        }
                    }
                }
            } else {
                changed = true;
            }
        }
        return changed;
    }

    /*
        map a preference key value to its view style

        styleA  == Style A
        styleB  == Style B
        styleC  == Style C
        other   == Default (which currently is StyleA)

         */
    protected ViewStyle mapOEStyleToViewStyle(String oeStyleStr) {
        ViewStyle style = ViewStyle.lookupPreferenceKey(oeStyleStr);
        if (style == null)
            style = DEFAULT_FUTURES_VIEW_STYLE;
        return style;
    }

    protected void updateService(boolean isSettingsChange) {
        new InvokeLater() {

            @Override
            public void run() {
                doUpdateService(isSettingsChange);
            }
        }.invoke();
    }

    /**
     * This blocks until the update finishes. Interruption or a failure inside the update is logged
     * and swallowed, so the caller continues either way.
     */
    protected void updateServiceNow(boolean isSettingsChange) {
        try {
            new InvokeLater() {
                public void run() {
                    doUpdateService(isSettingsChange);
                }
            }.invokeAndWait();

        } catch (InterruptedException e) {
            StringOut.println("Unable to get default service");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            StringOut.println("Unable to get default service");
            e.printStackTrace();
        }
    }

    boolean listenToDestinationChanges = true;

    private void doUpdateService(boolean isSettingsChange) {
        OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();

        // Get the service list
        String serviceProp;
        serviceProp = globalDefaults.getProperty(null, "oe.key.services");
        // The global service list is copied into this ticket's defaults before the active service
        // is looked up, so local and global settings agree.
        getDefaults().setProperty(null, "oe.key.services", serviceProp);

        OEServerConnection.getActiveService(serviceProp);

        Object oldSelectedDest = destinationCombo.getSelectedItem();
        // Destination listeners are muted while updateDests() rebuilds the combo, so the rebuild
        // and reselection are not treated as user changes. Both exit paths below turn listening
        // back on.
        listenToDestinationChanges = false;
        updateDests();

        // keep the previous destination; unless settings changed, nothing else needs reloading
        if (oldSelectedDest != null) {
            int index = destinationCombo.getItemIndex(oldSelectedDest);
            if (index > -1) {
                destinationCombo.setSelectedIndex(index);
                listenToDestinationChanges = true;
                // If the old destination is still offered and settings did not change, the
                // defaults reload is skipped entirely.
                if (!isSettingsChange) {
                    return;
                }
            }
        }
        listenToDestinationChanges = true;

        copyGlobalDefaultsToLocal(globalDefaults);
        updateDefaults(getDefaults(), false);
        updateCycleDefaults(true);

        if (specialHandlingInstructions != null) {
            specialHandlingInstructions.loadConfiguredNotes();
        }

        reInitUrgencyAndSpecialHandling();

    }

    /**
     * This is a 1-pixel-high spacer whose width follows comp's preferred width while comp is
     * visible, and is 0 otherwise.
     */
    private class WidthMatcherComponent extends JLabel {
        Component comp = null;
        public WidthMatcherComponent(Component comp){
            this.comp = comp;
        }
        public Dimension getPreferredSize(){
            Dimension pref=super.getPreferredSize();
            if (comp!=null && comp.isVisible()) {
                pref.width = comp.getPreferredSize().width;
                pref.height = 1;
            }
            else
            {
                pref.width=0;
                pref.height=1;
            }
            return pref;
        }

        /**
         * The minimum equals the preferred size, so layouts cannot shrink the spacer below comp's
         * width.
         */
        public Dimension getMinimumSize(){
            return getPreferredSize();
        }
    }

    private class TermComboActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object obj = e.getSource();
            if (obj instanceof TermComboBox) {
                TermComboBox termCombo = (TermComboBox) obj;
                if( termCombo.isGTD())
                {
                    boolean showTime=true;
                    OEFieldDestination dest = getSelectedDestination();
                    // The GTD time is hidden when the destination lacks flag 512 but allows flag
                    // 8192 in its third flag set.
                    if ( !dest.allows(512) && dest.allows3(8192) ) {
                        showTime = false;
                    }
                    termCombo.setGTD( getSymbolData(), showTime);
                }
                // The expire label is refreshed for every term change, not only GTD.
                updateExpireGTDLabel();
            }
        }
    }

    @Override
    public void oeViewAccountChanged(OEMessageAccount account, Object source) {
        // An account change this ticket broadcast itself is ignored, because the account is
        // already set here.
        if (source == this) {
            return;
        }
        setAccount(account);
        OEToolBar oetb = getToolBar();
        if (oetb != null) {
            try {
                // A toolbar failure is printed and does not undo the account already set above.
                oetb.setAccountNumber(account.getAccountNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The initial account is applied at most once, on the first show with no account. It is
     * cleared on every call. If no account is set, the preferred account is loaded.
     */
    public void setVisible(boolean visible) {
        boolean wasVisible = isVisible();
        OEMessageAccount account = getAccountInfo();
        if (visible && account == null) {
            //setup the pref account here
            if (Util.isNotEmpty(initialAccount))
                setAccount(initialAccount);
            account = getAccountInfo();
            if (account == null)
                updatePrefAccount(true);
        }
        initialAccount = null;
        if (visible != wasVisible) {
            super.setVisible(visible);
            // Plugin events, title refresh, and pending-symbol handling run only on a
            // hidden-to-visible transition, not on repeated setVisible(true).
            if (visible) {
                publishSizeChange();
                fireAutoPluginActionEvent(3);
                fireAutoPluginActionEvent(6);
                fireAutoPluginActionEvent(7);
                setTitle();
                if (symbolSetWhenNotVisible != null)
                    setSymbol(symbolSetWhenNotVisible);

                updateBuySellButton();
            }
        }
    }

    public OESymbolTextField getSymbolTextField() {
        return symbolField;
    }

    private class SizeDocListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            handleEvent();
        }

        public void changedUpdate(DocumentEvent e) {
            handleEvent();
        }

        public void removeUpdate(DocumentEvent e) {
        }

        private void handleEvent() {
            publishSizeChange();
        }
    }

    /**
     * This runs only for the current view, and not while the spinner is committing its own value.
     * Display size may not exceed size. For example, size 100 with display 150 resets display to
     * 0, while size 100 with display 50 caps display's maximum at 100.
     */
    private void publishSizeChange() {
        if (isCurrentView()) {
            if (!sizeField.isCommitting()) {
                isSizeBeingEdited = true;
                if (sizeField.getInteger() < displaySizeField.getInteger()) {
                    displaySizeField.setValue(0.0);
                } else {
                    displaySizeField.setMaximum(sizeField.getInteger());
                }
                // Plugins are notified on a later event-queue pass, after isSizeBeingEdited is
                // false again. The size goes out as a double string, such as "100.0".
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        notifyPlugins(FuturesTicket.this, new AutoPluginActionEvent(sizeField
                                , 4
                                , String.valueOf(sizeField.getDouble())));
                    }
                });
                isSizeBeingEdited = false;
            }
        }
    }

    private void setAllSideButtonsEnabled(boolean b) {
        buyRadio.setEnabled(b);
        sellRadio.setEnabled(b);
        buySellButton.setEnabled(b);
        sendButton.setEnabled(b);
        buyToggle.setEnabled(b);
        sellToggle.setEnabled(b);
        buyButton.setEnabled(b);
        sellButton.setEnabled(b);
        buyButton.setEnabledForTarget(b);
        sellButton.setEnabledForTarget(b);
        buyToggle.setEnabledForTarget(b);
        sellToggle.setEnabledForTarget(b);
        // Split limit-price fields follow their side button. Each is enabled only if that button
        // is both enabled and visible.
        if (isBuyLimitPriceFieldUsed())
            buyLimitPriceField.setEnabled(buyButton.isEnabled() && buyButton.isVisible());
        if (isSellLimitPriceFieldUsed())
            sellLimitPriceField.setEnabled(sellButton.isEnabled() && sellButton.isVisible());
        // This runs last so the combined side-and-price buttons see the new enabled states.
        updateSidePlusPriceButtons();
    }

    public void fireAutoPluginActionEvent(int actionEventId) {
        OEMasterView masterView = getMasterView();

        // Events are dropped only when there is neither a master view nor a change-ticket plugin
        // parent.
        if (masterView == null) {
            ChangeTicketPluginParent pluginParent = getChangeTicketPluginParent();

            if (pluginParent == null)
                return;
        }

        switch (actionEventId) {
            case 4:
                // Unlike publishSizeChange, this sends the spinner's raw edit text rather than its
                // committed number.
                String size = sizeField.getCurrentEditValue();
                notifyPlugins(this, new AutoPluginActionEvent(sizeField
                        , 4
                        , size));
                break;

            case 5:
                AutoPluginActionEvent event = getPriceChangedPluginEvent(limitPriceField);
                notifyPlugins(this, event);
                break;
            default:
                super.fireAutoPluginActionEvent(actionEventId);
        }

    }


}
