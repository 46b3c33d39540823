package com.rentazo.fa.view.oe;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEConnected;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoFixXmlLoadCompleteEvent;
import com.rentazo.fa.data.oe.algo.fixatdl.AlgoFixXmlUpdatedEvent;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.mm.MMOrderCycledEvent;
import com.rentazo.fa.event.mm.MMOrderCycledListener;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.NTabbedPanel;
import com.rentazo.fa.view.NeboParent;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.PackVertically;
import com.rentazo.fa.view.depthtrade.DepthTicketFrame;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.futures.FuturesTicket;
import com.rentazo.fa.view.oe.fx.FxTicket;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.oe.options.OptionsTicket;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import net.infonode.tabbedpanel.titledtab.TitledTab;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all OE Views
 */
public abstract class OEView extends View implements OEViewBaseline, OEViewListener, OEToolBarHandler, NSymbolChangedListener,
    OrderTypeFilter, PackVertically {

    protected NeboParent np;

    protected SymbolData subscribedSymbolData;

    /**
     * defaults used by this view.
     */
    private OrderEntryDefaults defaults = null;

    /**
     * ItemListener for combo boxes that implement ItemListener.
     */
    protected ActionItemListener aItemListener = null;

    /**
     * mouse listener for adding popup menus.
     */
    protected OEViewMouseListener mouseListener = null;

    /**
     * action command listener.
     */
    protected ActionCommandListener aCommandListener = null;

    /**
     * event listener.
     */
    protected OEViewUpdateListener updateListener;

    protected EREventListener xmlDestLoadCompleteListener;

    protected EREventListener xmlDestUpdatedListener;

    protected OEMasterView masterView = null;

    public static Logger log = LoggerFactory.getLogger("oe.ticket.create");

    public static Logger evtLog = LoggerFactory.getLogger("oe.ticket.events");

    /**
     * used to store a deferred oe level 2 defaults event message.
     */
    protected OEMessage deferredDefaults = null;

    /**
     * side of the deferred level 2 defaults, 0 if none.
     */
    protected int deferredDefaultsSide = 0;

    /**
     * Popup triggers fire on mouse press on some platforms and on release on others, so both
     * handlers check isPopupTrigger, and disablePopupMenus suppresses both.
     */
    class OEViewMouseListener extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            if (e.isPopupTrigger()) {
                if (!disablePopupMenus) {
                    showPopup(e);
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            if (e.isPopupTrigger()) {
                if (!disablePopupMenus) {
                    showPopup(e);
                }
            }
        }

        /**
         * show the right click popup window
         *
         * @param e
         */
        public void showPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {

                // The base menu is handed to getPopupMenu, which may add to it or replace it. A
                // null or empty result shows nothing.
                JPopupMenu pop = getOEPopupMenu();

                pop = getPopupMenu(pop);

                if (pop != null) {
                    if (pop.getComponentCount() > 0) {

                        View.changeFontStatic(pop, LAFSettings.getMenuFont());

                        pop.show(e.getComponent(), e.getX(), e.getY());

                    }
                }

            }
        }
    }

    /**
     * sets level 2 defaults from level 2 matrix. this only happens if linking matches or is overridden.
     *
     * @param optionalCycleSymbol symbol from level 2 cycle
     * @param message incoming message
     * @param overrideLinking override link setting for an item action
     * @param wasCycleInEvent was cycle in event
     */
    @Override
    public void setLevel2Defaults(final String optionalCycleSymbol, final OEMessage message, final boolean overrideLinking,
                                  final boolean wasCycleInEvent) {
        evtLog.debug("level2 (depth of book/montage) event received, overrideLinkiing: " + overrideLinking);
        // A message without this field is ignored completely: no defaults are stored and the
        // symbol is left alone.
        OEFieldLong linkField = (OEFieldLong) message.findField(65377);
        if (linkField != null) {
            int eventLinkValue = linkField.getInteger();
            // Linking rule: overrideLinking always accepts. Otherwise a linked value of 0 never
            // accepts, 1 accepts any event value, and any other value must match exactly, so
            // linked 3 accepts event 3 but not event 4.
            if (overrideLinking || (getLinked() != 0 && (getLinked() == 1 || getLinked() == eventLinkValue))) {
                StringOut.println("Level2 Defaults received: " + message);
                // The message is stored before the symbol text is set, so it is already in place
                // for any handling that setText starts.
                deferredDefaults = message;
                OEField contraSideField = message.findField(65172);
                // The instanceof test covers both a missing field and a field of another type.
                // Either way the side goes back to 0, meaning none.
                if (contraSideField instanceof OEFieldLong) {
                    deferredDefaultsSide = ((OEFieldLong) contraSideField).getInteger();
                    notifyDeferredDefaultsSide();
                } else {
                    deferredDefaultsSide = 0;
                    clearDeferredDefaultsSide(true);
                }

                // A symbol from the cycle takes priority over the one carried in the message.
                String symbol = optionalCycleSymbol;
                if (symbol == null) {
                    symbol = OEUtil.getFullSymbol(message);
                }
                // Option symbols and empty symbols never go into the symbol field, though the
                // defaults above are still stored.
                if (symbol != null && symbol.length() > 0 && !SymbolDataUtil.isOption(symbol)) {
                    OESymbolTextField symbolTextField = getSymbolTextField();
                    if (symbolTextField != null) {
                        boolean didSymbolChange = false;
                        if (wasCycleInEvent) {
                            didSymbolChange = symbolTextField.setText(symbol, false);
                        } else {
                            didSymbolChange = symbolTextField.setText(symbol);
                        }
                        // If the symbol text did not change and linking was overridden, the stored
                        // defaults are applied explicitly. The call is posted to the event queue,
                        // so it runs after the current event finishes.
                        if (!didSymbolChange && overrideLinking) {
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    setDefaultsDeferred();
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Notification from a source of pending orders that the active order has changed. Update the ticket with new order information.
     *
     * @param orderMessage new active order, from source
     */
    public void pendingOrderCycled(final OEMessage orderMessage, Object eventSource) {
        // Only views that implement MMOrderCycledListener respond, and the view that raised the
        // cycle never gets its own event back.
        if ((this instanceof MMOrderCycledListener) && this != eventSource) {
            MMOrderCycledEvent event = new MMOrderCycledEvent(eventSource, orderMessage, true);
            ((MMOrderCycledListener) this).orderCycledEvent(event);
        }
    }

    /**
     * Called when change order mode closes; does nothing by default.
     *
     * @param resetInitialFocus if true initial focus should be set on close of change mode
     */
    public void closeChangeOrderMode(boolean resetInitialFocus) {
    }

    @Override
    public OEMasterView getMasterView() {
        return masterView;
    }

    @Override
    public void setMasterView(OEMasterView masterView) {
        this.masterView = masterView;
    }

    @Override
    public void startView(NeboParent np) throws Exception {
        this.np = np;
        boolean authenticate = true;
        // && binds tighter than ||, so there are three cases. Frames launched by click trading,
        // and change tickets, skip login when already connected. Every other view always runs the
        // synchronous login.
        if (np instanceof OEParentFrame && ((OEParentFrame)np).isLaunchedByClickTrading()
            || np instanceof OEMMParentFrame && ((OEMMParentFrame)np).isLaunchedByClickTrading()
            || isChangeTicket()) {
            authenticate = !isConnected();
        }
        if (authenticate) {
            OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
        }
    }

    public abstract boolean isViewMore();

    @Override
    public abstract OEToolBar getToolBar();

    /**
     * The global-prefs listener is not kept in a field, so only the registry holds a reference to
     * it.
     */
    public void addListeners() {
        mouseListener = new OEViewMouseListener();
        addMouseListener(mouseListener);
        aCommandListener = new OEView.ActionCommandListener(this);
        aItemListener = new OEView.ActionItemListener();
        updateListener = new OEViewUpdateListener(this, this);
        EventRegistry.addListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, updateListener);
        EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, new GlobalPrefsChangedListener(this));
    }

    public void removeListeners() {
        EventRegistry.removeListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, this);
        EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, this);
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        updateListener = null;
        // The XML listeners are removed only when their fields are set, that is, only after the
        // add methods have run.
        if (xmlDestLoadCompleteListener != null) {
            EventRegistry.removeListener("ALGO_XML_LOAD_COMPLETE_EVENT", this);
            xmlDestLoadCompleteListener = null;
        }
        if (xmlDestUpdatedListener != null) {
            EventRegistry.removeListener("ALGO_XML_UPDATED_EVENT", this);
            xmlDestUpdatedListener = null;
        }
    }

    /**
     * Registering the load-complete listener also registers the destination-updated listener.
     */
    protected void addXmlDestLoadCompleteListener() {
        xmlDestLoadCompleteListener = new EREventListener(this) {
            public void doEvent(EventObject event) {
                // Other event objects on the same key are ignored. The work is moved to the Swing
                // event thread, where the combo boxes are touched.
                if (!(event instanceof AlgoFixXmlLoadCompleteEvent)) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        handleXmlDestinationLoadComplete();
                    }
                });
            }
        };

        EventRegistry.addListener("ALGO_XML_LOAD_COMPLETE_EVENT", xmlDestLoadCompleteListener);
        addXmlDestUpdatedListener();
    }

    protected void addXmlDestUpdatedListener() {
        xmlDestUpdatedListener = new EREventListener(this) {
            public void doEvent(final EventObject event) {
                if (!(event instanceof AlgoFixXmlUpdatedEvent)) {
                    return;
                }
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // The destination name is read from the captured event when the posted
                        // task runs.
                        String destName = ((AlgoFixXmlUpdatedEvent)event).getDestinationName();
                        handleXmlDestinationUpdated(destName);
                    }
                });
            }
        };

        EventRegistry.addListener("ALGO_XML_UPDATED_EVENT", xmlDestUpdatedListener);
    }

    protected void handleXmlDestinationLoadComplete() {
        // Change tickets keep their destination list as it is, and the refresh is skipped.
        if (!isChangeTicket()) {
            NeoDestinationComboBox destCombo = getDestinationCB();
            if (destCombo != null) {
                destCombo.refreshDestinations();
            }
        }
    }

    protected void handleXmlDestinationUpdated(String updatedDestName) {
        // A null or empty name is ignored. The strategy list is refreshed only when the updated
        // destination matches the current selection, ignoring case.
        if (!isChangeTicket() && updatedDestName != null && !updatedDestName.isEmpty()) {
            NeoDestinationComboBox destCombo = getDestinationCB();
            if (destCombo != null) {
                OEFieldDestination currentSelectedDest = getSelectedDestination();
                if (currentSelectedDest != null) {
                    if (updatedDestName.equalsIgnoreCase(currentSelectedDest.getDestination())) {
                        triggerUpdateAlgoStrategyList();
                    }
                }
            }
        }
    }

    protected void triggerUpdateAlgoStrategyList() {
        // Implement on appropriate views
    }

    protected abstract OEFieldDestination getSelectedDestination();

    /**
     * Returns a ref to the view's symbol Text Field.
     *
     * @return a ref to the view's symbol Text Field.
     */
    public abstract OESymbolTextField getSymbolTextField();

    /**
     * Returns a ref to the view's Destination Combo Box.
     *
     * @return a ref to the view's Destination Combo Box.
     */
    public abstract NeoDestinationComboBox getDestinationCB();

    /**
     * Returns a ref to the view's Sub Strategy Combo Box.
     *
     * @return a ref to the view's Sub Strategy Combo Box.
     */
    public abstract AlgoStrategyComboBox getExDestCB();

    /**
     * Returns a ref to the view's order type
     *
     * @return a ref to the view's Order Type combo box
     */
    public abstract OrderTypeComboBox getOrderTypeCB();

    /**
     * Returns a ref to the view's limit price field
     *
     * @return a ref to the view's Limit Price Field
     */
    public abstract PriceIncrementEditor getLimitPriceField();

    /**
     * The default is null, not an empty list.
     */
    public List<PriceIncrementEditor> getLimitPriceFields() {
        return null;
    }

    /**
     * Returns a ref to the view's expires combo box
     *
     * @return a ref to the view's Expires combo box
     */
    public abstract TermComboBox getExpireCB();

    /**
     * Returns a ref to the view's most visible qty field.
     *
     * @return a ref to the view's most visible qty field.
     */
    public abstract SizeIncrementEditor getSizeField();

    /**
     * Returns a ref to the view's stop price field
     *
     * @return a ref to the view's stop price field
     */
    public abstract PriceIncrementEditor getStopPriceField();

    /**
     * Returns a ref to the view's pegging combo box
     *
     * @return a ref to the view's pegging combo box
     */
    public abstract JComboBox getPeggingCB();

    /**
     * Returns a ref to the view's offset field
     *
     * @return a ref to the view's offset field
     */
    public abstract PriceIncrementEditor getPegOffsetField();

    /**
     * Returns a ref to the view's reserve field.
     *
     * @return a ref to the view's reserve field.
     */
    public abstract INCAIncrementEditor getReserveField();

    /**
     * Returns a ref to the view's reserve check box.
     *
     * @return a ref to the view's reserve check box.
     */
    public abstract JCheckBox getReserveCheckBox();

    /**
     * Returns a ref to the view's min fill qty field.
     *
     * @return a ref to the view's min fill qty field.
     */
    public abstract INCAIncrementEditor getMinFillField();

    /**
     * Returns a ref to the view's discretionary offset field.
     *
     * @return a ref to the view's discretionary offset field.
     */
    public abstract PriceIncrementEditor getDiscrOffsetField();

    /**
     * Returns a ref to the view's discretionary offset check box.
     *
     * @return a ref to the view's discretionary offset check box.
     */
    public abstract JCheckBox getDiscrOffsetCheckBox();

    /**
     * Returns a ref to the view's discretionary quantity field.
     *
     * @return a ref to the view's discretionary quantity field.
     */
    public abstract SizeIncrementEditor getDiscrQtyField();

    /**
     * Returns a ref to the view's discretionary check box.
     *
     * @return a ref to the view's discretionary check box.
     */
    public abstract JCheckBox getDiscrQtyCheckBox();

    /**
     * Returns a ref to the view's settlement currency.
     *
     * @return a ref to the view's settlement currency.
     */
    public abstract ActiveCurrencyComboBox getSettlementCcyCB();

    /**
     * Returns a ref to the view's settlement term.
     *
     * @return a ref to the view's settlement term.
     */
    public abstract EnumComboBox getSettlementTypeCB();

    /**
     * Sets the short locate onto the view's ticket. <br>
     * Note: does not update any defaults!
     *
     * @param shortLocate new short locate to send.
     */
    public abstract void setOEActionShortLocate(String shortLocate);

    /**
     * Returns the short locate on the view's ticket. <br>
     * Note: does not update any defaults!
     *
     * @return the short locate on the view's ticket.
     */
    public abstract String getOEActionShortLocate();

    /**
     * Sets the approval ode onto the view's ticket. <br>
     * Note: does not update any defaults!
     *
     * @param approvalCode new approval code to send.
     */
    public abstract void setOEActionApprovalCode(String approvalCode);

    /**
     * Returns the approval code on the view's ticket. <br>
     * Note: does not update any defaults!
     *
     * @return the approval code on the view's ticket.
     */
    public abstract String getOEActionApprovalCode();

    /**
     * Sets the linked drop downs onto the view's ticket, updating the values from the account.
     * Return an error message if there's a problem or null if all ok. Does nothing here.
     * @param orderAttributes account attributes
     * @return error message.
     */
    public String setOEActionSubAccountRelatedFields(OrderAttributes orderAttributes) {
        return null;
    }

    /**
     * Sets the defaults objects for use on all orders for this ticket.
     *
     * @param defaults new defaults object
     */
    public void setDefaults(OrderEntryDefaults defaults) {
        this.defaults = defaults;
        // This is an identity comparison used only for logging. The global object is still stored
        // as given.
        if (this.defaults == OESettingsData.getDefaults()) {
            StringOut.println("OEView.setDefaults() called with global defaults");
        }
    }

    /**
     * get the defaults to use for future orders
     *
     * @return defaults
     */
    public OrderEntryDefaults getDefaults() {

        // Each call writes the current font onto the defaults object. The result is null until
        // defaults have been set.
        if (defaults != null) {
            defaults.setFont(getCurrentFont());
        }

        return defaults;
    }

    /**
     * update the ticket wirh the new OrderEntryDefaults
     *
     * @param defaults new defaults to use
     */
    public abstract void updateDefaults(OrderEntryDefaults defaults);

    /**
     * This is a package-private counter used only to number the log lines below.
     */
    int updateDefaultsCounter = 0;

    /**
     * update the ticket wirh the new OrderEntryDefaults
     *
     * @param defaults new defaults to use
     */
    public void updateDefaults(OrderEntryDefaults defaults, boolean propagate) {

        // defaults must not be null. The logged name may be null when the properties have no
        // "Name".
        String name = defaults.getProperties().getProperty("Name");
        log.debug(getClass().getName() + " updating defaults (" + defaults.hashCode() + " - " + name + ") " + updateDefaultsCounter++);

        // Only the global instance is cloned. Any other object is stored as given and stays shared
        // with the caller.
        if (OESettingsData.getDefaults() == defaults) {
            //Clone defaults object for preference changes so OESettingsData.defaults are not modified
            //on updateViewPreferences
            defaults = (OrderEntryDefaults) defaults.clone();
        }

        // The object is stored first because handleUpdateDefaults reads it back through
        // getDefaults. Propagation comes last and passes the stored object, which is the clone if
        // one was made.
        setDefaults(defaults);
        handleUpdateDefaults();
        if (propagate && getMasterView() != null) {
            getMasterView().updateOtherViewDefaults(this, defaults);
        }
    }

    /**
     * Returns Defaults Key (Default Key) for given TradeSide.
     *
     * @param side Order Trade Side
     * @return Defaults Key
     */
    public String getPriceDefaultsKey(TradeType side) {
        // A null side, or one that is neither buy nor sell, maps to "no.side.price". A buy maps to
        // "buy.cover.price" and a sell to "sell.short.price".
        String priceDefaultsKey = "no.side.price";
        if (side != null) {
            if (TradeType.isBuy(side)) {
                priceDefaultsKey = "buy.cover.price";
            } else if (TradeType.isSell(side)) {
                priceDefaultsKey = "sell.short.price";
            }
        }
        return priceDefaultsKey;
    }

    /**
     * Updates existing order defaults with current pane's font and oe price defaults.
     *
     * @param prefs new view properties
     */
    public void getViewPreferences(OrderEntryDefaults prefs, boolean propagate) {
        // When propagate is false, nothing is copied into prefs. When true, this view's defaults
        // must be set.
        if (propagate) {
            prefs.setFont(getCurrentFont());

            String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
            // String keys are copied only when non-empty, so an empty value here leaves any
            // existing value in prefs in place.
            if (!Util.isEmpty(linkPrice)) {
                prefs.setProperty(null, "oe.key.priceLink", linkPrice);
            }

            boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
            // Unlike the string keys, this flag is always written, with false when it is absent.
            prefs.setBooleanProperty(null, "use.global.default_prices", useGlobalDefaults);

            String buyPrice = getDefaults().getProperty(null, "buy.cover.price");
            if (!Util.isEmpty(buyPrice)) {
                prefs.setProperty(null, "buy.cover.price", buyPrice);
            }

            String sellPrice = getDefaults().getProperty(null, "sell.short.price");
            if (!Util.isEmpty(sellPrice)) {
                prefs.setProperty(null, "sell.short.price", sellPrice);
            }

            String noSidePrice = getDefaults().getProperty(null, "no.side.price");
            if (!Util.isEmpty(noSidePrice)) {
                prefs.setProperty(null, "no.side.price", noSidePrice);
            }

            OEToolBar oeToolBar = getToolBar();
            // The reference-id visibility is copied only when a toolbar exists.
            if (oeToolBar != null) {
                boolean displayRefID = oeToolBar.isVisibleRefID();
                prefs.setBooleanProperty(null, "oe.key.refrence.id.display", displayRefID);
            }

            // The master view adds the other views' preferences after this view's own.
            if (getMasterView() != null) {
                getMasterView().getOtherViewPreferences(this, prefs);
            }
        }
    }

    /**
     * Updates existing order defaults
     *
     * @param defaults new defaults; a clone of them is used by this view
     */
    public final void updateViewPreferences(OrderEntryDefaults defaults, boolean propagate, Map<String, Boolean> buttonMap) {

        // keep font settings.
        Font font = defaults.getFont(getCurrentFont());

        //Clone defaults object for preference changes so OESettingsData.defaults are not modified
        //on updateViewPreferences
        OrderEntryDefaults localDefaults = (OrderEntryDefaults) defaults.clone();

        // This view keeps its own clone, so the caller's object is never modified here.
        setDefaults(localDefaults);

        updateRefID(localDefaults);
        updateCMTA(localDefaults);

        // This re-runs the abstract updateDefaults on the clone just stored.
        updateViewPreferences();

        changeStockViewIfNecessary(localDefaults);
        updateHideClrBroker(localDefaults);
        updateStocksActionPanels(localDefaults);

        // A null buttonMap leaves the buttons unchanged.
        if (buttonMap != null) {
            updateButtonMap(buttonMap);
        }

        if (propagate && getMasterView() != null) {
            // Other views receive the caller's object, not this view's clone.
            getMasterView().updateOtherViewPreferences(this, defaults, buttonMap);
        }

        // put back font settings.
        changeFont(font);
    }

    /**
     * applies the current defaults to the view
     */
    private void handleUpdateDefaults() {
        // Unlike updateViewPreferences, this path neither updates the stocks action panels nor
        // restores the font.
        OrderEntryDefaults localDefaults = getDefaults();

        updateRefID(localDefaults);
        updateCMTA(localDefaults);
        updateDefaults(localDefaults);
        changeStockViewIfNecessary(localDefaults);
        updateHideClrBroker(localDefaults);
    }

    protected void updateStocksActionPanels(OrderEntryDefaults defaults) {

        // Options, futures and FX tickets have no stocks action panel. All other tickets need a
        // non-null master view here.
        if (this instanceof OptionsTicket
            || this instanceof FuturesTicket
            || this instanceof FxTicket) {
            return;
        }

        getMasterView().setStocksActionPanel(defaults);
        // The view is repacked because the action panel may have changed size.
        pack();

    }

    /**
     * re-applies the current defaults to the view
     */
    protected void updateViewPreferences() {
        updateDefaults(getDefaults());
    }

    /**
     * symbol name used in the view titles
     *
     * @return java.lang.String
     */
    public String getSymbolForTitle() {
        // Returns an empty string, never null, when there is no symbol data.
        String symbolName = "";
        SymbolData sd = getSymbolData();
        if (sd != null) {
            symbolName = sd.getDisplaySymbolString();
        }
        return symbolName;
    }

    public boolean isDepthTicket() {
        return false;
    }

    public String computeTitle(boolean isConnected, OEViewMorph viewType) {
        MainFrame frame = getMainFrame();
        String renamedTypeString = null;
        if (frame != null) {
            // The frame type overrides the viewType argument for depth tickets and montage frames.
            if (frame instanceof DepthTicketFrame) {
                viewType = OEViewMorph.DEPTH_TICKET;
            } else if (frame instanceof OEMMParentFrame) {
                viewType = OEViewMorph.MONTAGE;
            }
        }
        String symbolName = getSymbolForTitle();
        String companyName = "";
        if (frame != null) {
            // Computing the title also renames the selected tab as a side effect.
            setTabName(frame, symbolName);
        }
        boolean ssxTest = false;

        SymbolData sd = getSymbolData();
        if (sd != null) {
            SymbolAttributeData companyNameAD = sd.getAttribute(3852);
            if (companyNameAD != null) {
                companyName = companyNameAD.toString();
                // Only one trailing space is removed, so "ABC " becomes "ABC" but "ABC  " becomes
                // "ABC ".
                if ((companyName != null) && companyName.endsWith(" ")) {
                    companyName = companyName.substring(0, companyName.length() -
                        1);
                }
            }
            ssxTest = SymbolDataUtil.isSSXRestrictionTestInEffect(sd);
        }

        String viewTypeString = renamedTypeString != null ? renamedTypeString :
                                getTitleViewTypeString(viewType);
        String connectionString = getConnectionTitleString(isConnected);

        StringBuffer titleBuffer = new StringBuffer();
        titleBuffer.append(viewTypeString);
        if (ssxTest) {
            titleBuffer.append(" ").append(OrderEntryStrings.SSX_TEST_TITLEBAR_STRING);
        }
        // The symbol and company part appears only for a non-blank symbol. For example, with
        // symbol XYZ the title is the view type, then " - XYZ: ", then the company name, then the
        // connection string.
        if ((symbolName != null) && (symbolName.trim().length() > 0)) {
            titleBuffer.append(" - ");
            titleBuffer.append(symbolName);
            titleBuffer.append(": ");
            titleBuffer.append(companyName);
        }
        titleBuffer.append(connectionString);
        return titleBuffer.toString();
    }

    protected void setTabName(MainFrame frame, String symbolName) {
        if (frame instanceof OEParentFrame) {
            OEParentFrame oeParentFrame = (OEParentFrame) frame;
            NTabbedPanel tabbedPanel = oeParentFrame.getTabbedPanel();
            if (tabbedPanel != null) {
                final TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();
                if (tab != null && tab.getContentComponent() instanceof OEMasterView) {
                    tab.setText(symbolName);
                }
            }
        } else if (frame instanceof OEMMParentFrame) {
            OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) frame;
            if (oeMMParentFrame.getOEMMView() != null) {
                NTabbedPanel tabbedPanel = oeMMParentFrame.getOEMMView().getTabbedPanel();
                if (tabbedPanel != null) {
                    final TitledTab tab = (TitledTab) tabbedPanel.getSelectedTab();
                    // Montage tabs are renamed only with a non-empty symbol, while order ticket
                    // tabs above are renamed even with an empty one.
                    if (tab != null && tab.getContentComponent() instanceof OEMasterView && symbolName != null && symbolName.length() > 0) {
                        tab.setText(symbolName);
                    }
                }
            }
        }
    }

    /**
     * build title string for views (e.g. Order Ticket, Depth Of Book Ticket)
     *
     * @param viewType view name
     * @return viewTypeString
     */
    protected String getTitleViewTypeString(OEViewMorph viewType) {
        // Falls back to the empty resource string when there is no account.
        String accountName = OrderEntryStrings.EMPTY_STRING;
        OEMessageAccount currentAccount = getAccountInfo();
        if (currentAccount != null) {
            accountName = currentAccount.getDisplayName();
        }
        String viewTypeString = viewType.getTitle(accountName);
        return viewTypeString;
    }

    /**
     * build connection status title for views
     *
     * @param isConnected is the ticket connected to the order routing server
     * @return status string
     */
    protected String getConnectionTitleString(boolean isConnected) {

        String connectionString = "";
        String connectedStatus = OrderEntryStrings.EMPTY_STRING;

        // build connect string.
        if (isConnected) {
            connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.connected");
        } else {
            connectedStatus = OrderEntryStrings.resourceHandler.getString("label.status.not.connected");
        }

        // go get the server connection name.
        String oeServer = OEServerConnection.getNServerConnectionName();

        // Format arguments: {0} is the server connection name and {1} is either "" or "SIMULATED
        // ", including its trailing space.
        Object[] connParameters = {oeServer, ""};

        // "SIMULATED " is set only when authenticated and the connected message allows clearing
        // the account.
        if (OEServerConnection.isAuthenticated()) {
            OEConnected oeConnect = OEServerConnection.getConnectedMessage();
            if (oeConnect != null && oeConnect.canClearAccount()) {
                connParameters[1] = "SIMULATED ";
            }
        }
        connectionString = MessageFormat.format(connectedStatus, connParameters);

        return connectionString;
    }

    /**
     * Returns an empty string, never null, when no symbol is subscribed.
     */
    public String getSubscribedSymbolDisplayString() {
        if (subscribedSymbolData != null) {
            return subscribedSymbolData.getDisplaySymbolString();
        } else {
            return "";
        }
    }

    /**
     * Returns an empty string, never null, when no symbol is subscribed.
     */
    public String getSubscribedSymbolString() {
        if (subscribedSymbolData != null) {
            return subscribedSymbolData.getSubscribedSymbolString();
        } else {
            return "";
        }
    }

}
