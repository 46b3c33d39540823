package com.rentazo.fa.view.oe.options;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.event.OptionDisplaySettingsEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.awt.event.KeyListener;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class OptionsTicket extends OEView implements SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate
{
    /**
     * Each style carries the label reported as the order source ticket style.
     */
    public enum Style
    {
        BUY_SELL_PLAIN_BUTTONS("Style A"),
        CALL_PUT_RADIO_BUTTONS("Style B"),
        BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
        CUSTOM("Custom");

        private final String orderSourceTicketStyle;


        private Style(String orderSourceTicketStyle)
        {
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }


        public String getOrderSourceTicketStyle()
        {
            return orderSourceTicketStyle;
        }
    }

    private final NeoDestinationComboBox destinationCombo;
    private final OETermComboBox expireCombo;
    private final OrderTypeComboBox orderTypeCombo;
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField;

    private final JPanel mainStylePanel;

    private UniversalNumberFormat universalFormat;
    private SymbolData subscribedOptionSymbolData;
    private OCPortfolio ocPortfolio;
    private boolean isCall;
    private Style style;
    private OECustomTicket customTicket;
    private boolean wizardCustomTicket;
    private ComboBoxListener orderTypeListener;
    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    private OEServiceChangedListener serviceChangedListener;
    private EREventListener customTicketSettingsListener;
    private EREventListener optionDisplaySettingsListener;
    private KeyListener enterSendsOrderKeyListener;
    private OCDataStateModel ocDataModel;

    /**
     * Expire selection held across a list rebuild; null when none is pending.
     */
    private Object saveExpire;

    /**
     * Destination combo events are ignored while false.
     */
    boolean listenToDestinationChanges;


    /**
     * Fallback chain: keep the last selection if still offered. Next, if the destination is the
     * preferred or saved one, use its ex-dest. Then try the destination's default, then
     * NONE_STRING if listed. Returns null when nothing in the list matches.
     */
    private String getDefaultExDestSelection(String destination, AlgoStrategyList exDestList, String lastSelection)
    {
        String selection = null;

        if ( Util.isNotEmpty(lastSelection) )
        {
            if ( exDestList.contains(lastSelection) )
            {
                selection = lastSelection;
            }
        }

        if ( Util.isEmpty(selection) )
        {
            String prefDest = CustomDefaultsUtil.getStringProperty(getStrikeSymbolData(), getDefaults(), OrderEntryDefaults.getDefaultOptionsSetID(), "oe.default.destination");
            Object savedDest = ( ocDataModel != null ) ? ocDataModel.getPropertyValue("OTicketDest") : null;
            // Checked before the saved destination, so the preferred branch wins when both name
            // the same destination.
            if ( Util.equals(destination, prefDest) )
            {
                // are we coming back to the preferred destination
                SymbolData strikeSymbolData = getStrikeSymbolData();
                String key = getOEDefaultsKey(strikeSymbolData);
                String prefExDest = CustomDefaultsUtil.getStringProperty(strikeSymbolData, getDefaults(), key, "oe.default.exdest");
                Object savedExDest = ( ocDataModel != null ) ? ocDataModel.getPropertyValue("OTicketExDest") : null;
                // A saved ex-dest replaces the configured one only when it is a String. It is
                // still used only if the current list contains it.
                if ( savedExDest instanceof String )
                {
                    prefExDest = (String) savedExDest;
                }
                if ( Util.isNotEmpty(prefExDest) )
                {
                    if ( exDestList.contains(prefExDest) )
                    {
                        // same destination, same exDest
                        selection = prefExDest;
                    }
                }
            }
            else if ( savedDest != null && Util.equals(destination, savedDest.toString()) )
            {
                // are we coming back to the saved destination
                Object savedExDest = ( ocDataModel != null ) ? ocDataModel.getPropertyValue("OTicketExDest") : null;
                if ( savedExDest != null )
                {
                    String prefExDest = savedExDest.toString();
                    if ( Util.isNotEmpty(prefExDest) )
                    {
                        if ( exDestList.contains(prefExDest) )
                        {
                            // same destination, same exDest
                            selection = prefExDest;
                        }
                    }
                }
            }
        }

        if ( Util.isEmpty(selection) )
        {
            String defaultExDest = OEDestinations.getDefaultExDestination(destination, exDestList.getNameList());
            if ( Util.isNotEmpty(defaultExDest) )
            {
                if ( exDestList.contains(defaultExDest) )
                {
                    selection = defaultExDest;
                }
            }
        }

        if ( Util.isEmpty(selection) )
        {
            if ( exDestList.contains(OrderEntryStrings.NONE_STRING) )
            {
                selection = OrderEntryStrings.NONE_STRING;
            }
        }

        return selection;
    }


    /**
     * updates the expireCombo field.
     *
     * @param useDefault - whether or not to use the default combo choice when updating.
     */
    private void updateExpireList(OEFieldDestination destination, boolean useDefault)
    {
        // Captures the selection only if none is pending. Repeated calls before a rebuild keep the
        // first value. It is cleared only when a destination is given, so a call with a null
        // destination carries it to the next call.
        if ( saveExpire == null )
        {
            saveExpire = expireCombo.getSelectedItem();
        }
        expireCombo.removeAllItems();

        if ( destination != null )
        {
            Vector<String> expireList = getExpireList(destination);
            Collections.sort(expireList);

            expireCombo.setModel(new DefaultComboBoxModel<String>(expireList));

            if ( useDefault )
            {
                SymbolData strikeSymbolData = getStrikeSymbolData();
                String key = getOEDefaultsKey(strikeSymbolData);
                String value = CustomDefaultsUtil.getStringProperty(strikeSymbolData, getDefaults(), key, "oe.default.tif");
                Object savedValue = ( ocDataModel != null ) ? ocDataModel.getPropertyValue("OTicketOrderExpire") : null;
                // A value saved for this symbol wins over the configured default.
                if ( savedValue != null )
                {
                    // override any default setting with last saved setting for this symbol
                    expireCombo.setSelectedItem(savedValue);
                }
                else
                {
                    expireCombo.setSelectedItem(value);
                }
            }
            else
            {
                if ( ( saveExpire != null ) )
                {
                    expireCombo.setSelectedItem(saveExpire);
                }
            }
            saveExpire = null;

            // we've updated still not set? select first index
            if ( ( expireCombo.getSelectedIndex() == -1 ) && ( expireCombo.getItemCount() > 0 ) )
            {
                expireCombo.setSelectedIndex(0);
            }
        }
    }


    /**
     * updates the orderTypeCombo field.
     *
     * @param useDefault - whether or not to use the default combo choice when updating.
     */
    private void updateOrderTypeList(OEFieldDestination destination, boolean useDefault)
    {
        updateOrderTypeList(destination, useDefault, false);
    }


    /**
     * updates the orderTypeCombo field.
     *
     * @param useDefault - whether or not to use the default combo choice when updating.
     */
    private void updateOrderTypeList(OEFieldDestination destination, boolean useDefault, boolean isUrgencyChange)
    {
        // The changing flag and the detached listener keep orderTypeComboStateChanged from firing
        // for each intermediate selection while the list is rebuilt.
        setOrderTypeComboIsChanging(true);

        Object currentSelection = orderTypeCombo.getSelectedItem();

        String defaultSelection = null;
        SymbolData strikeSymbolData = getStrikeSymbolData();
        String key = getOEDefaultsKey(strikeSymbolData);
        defaultSelection = CustomDefaultsUtil.getStringProperty(strikeSymbolData, getDefaults(), key, "oe.default.orderType");
        Object savedValue = ( ocDataModel != null ) ? ocDataModel.getPropertyValue("OTicketOrderType") : null;
        if ( savedValue != null )
        {
            // override any default setting with last saved setting for this symbol
            defaultSelection = savedValue.toString();
        }

        orderTypeCombo.removeActionListener(orderTypeListener);
        orderTypeCombo.removeAllItems();

        if ( destination != null )
        {
            Vector<OEFieldOrderType> orderTypeList = getOrderTypeList(destination);
            orderTypeList = checkOrderTypeList(orderTypeList, destination);

            Collections.sort(orderTypeList, new OEFieldComparator());

            orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(orderTypeList));

            updateOrderTypeComboSelection(orderTypeCombo, defaultSelection, currentSelection, useDefault, isUrgencyChange);
        }

        // we've updated still not set? select first index
        if ( ( orderTypeCombo.getSelectedIndex() == -1 ) && ( orderTypeCombo.getItemCount() > 0 ) )
        {
            if ( useDefault && ( defaultSelection != null ) )
            {
                orderTypeCombo.setSelectedItem(defaultSelection);
            }
            if ( ( orderTypeCombo.getSelectedIndex() == -1 ) && ( orderTypeCombo.getItemCount() > 0 ) && useDefault && ( defaultSelection != null ) )
            {
                orderTypeCombo.setSelectedIndex(0);
            }
        }

        // The flag is cleared before the change check below, or the guard in
        // orderTypeComboStateChanged would skip the update.
        orderTypeCombo.addActionListener(orderTypeListener);
        setOrderTypeComboIsChanging(false);

        // only update the order type combo if it changes
        boolean orderTypeChanged = false;

        // Compares the new selection with where the previous selection sits in the rebuilt list.
        // useDefault forces the notification even when both indexes match.
        int index1 = orderTypeCombo.getSelectedIndex();
        int index2 = orderTypeCombo.getItemIndex(currentSelection);

        if ( ( index1 != index2 ) || useDefault )
        {
            orderTypeChanged = true;
        }

        if ( orderTypeChanged )
        {
            orderTypeComboStateChanged();
        }

        // Runs even when the order type did not change.
        checkIfLimitPriceShouldBeMarket();
    }


    /**
     * Picks the order type in a fixed order. With resetDefaults it tries the default and then the
     * last item; otherwise the last item, then the urgency default, then the default. After that
     * it tries type 1, then index 0. An empty or null combo is left alone.
     */
    private void updateOrderTypeComboSelection(JComboBox combo, Object defaultSelection, Object lastSelection, boolean resetDefaults, boolean isUrgencyChange)
    {
        if ( combo != null && combo.getItemCount() > 0 )
        {
            // Clearing first means getSelectedIndex() == -1 below shows whether a candidate
            // matched. An uneditable JComboBox leaves its selection unchanged when asked to select
            // an item it does not hold.
            combo.setSelectedItem(null);
            if ( resetDefaults )
            {
                // set the default selection, cleanup occurs below
                if ( defaultSelection != null )
                {
                    combo.setSelectedItem(defaultSelection);
                }
                if ( combo.getSelectedIndex() == -1 && lastSelection != null )
                {
                    // try to reselect the last selected item
                    combo.setSelectedItem(lastSelection);
                }
            }
            else
            {
                // reselect the last selected item
                if ( lastSelection != null )
                {
                    combo.setSelectedItem(lastSelection);
                }
                // apply the urgency's default order type
                if ( isUrgencyChange )
                {
                    setUrgencyDefaultOrderType();
                }
                if ( combo.getSelectedIndex() == -1 && defaultSelection != null )
                {
                    // otherwise, select the default selection
                    combo.setSelectedItem(defaultSelection);
                }
            }
            // if we still don't have it, default to order type 1 if it exists
            if ( combo.getSelectedIndex() == -1 )
            {
                // Matches only if the model holds an entry equal to this new instance.
                OEFieldOrderType otype = new OEFieldOrderType(1);
                combo.setSelectedItem(otype);
            }
            // still nothing? then default to the first index
            if ( combo.getSelectedIndex() == -1 && combo.getItemCount() > 0 )
            {
                combo.setSelectedIndex(0);
            }
        }
    }


    /**
     * updates the orderTypeCombo field with the order types allowed by the current strategy.
     */
    private void checkUpdateStrategyOrderTypes(OEFieldDestination destination)
    {
        // Unlike updateOrderTypeList, this ignores the saved "OTicketOrderType" and never forces a
        // default. It notifies only when the selected index moves.
        Vector<OEFieldOrderType> list = getOrderTypeList(destination);
        // check if using a strategy - and if this strategy needs to filter the order types
        if ( ( currentAlgoStrategy != null ) && !currentAlgoStrategy.isNoneStrategy() && !currentAlgoStrategy.isInstruction() )
        {
            List<OEFieldOrderType> strategyList = currentAlgoStrategy.getOrderTypes(list);
            // The identity check matters: if the strategy hands back the same vector, clear()
            // would empty it before addAll() could copy anything.
            if ( ( strategyList != null ) && ( strategyList != list ) )
            {
                list.clear();
                list.addAll(strategyList);
            }
        }

        setOrderTypeComboIsChanging(true);

        Object currentSelection = orderTypeCombo.getSelectedItem();

        String defaultSelection = null;
        SymbolData strikeSymbolData = getStrikeSymbolData();
        String key = getOEDefaultsKey(strikeSymbolData);
        defaultSelection = CustomDefaultsUtil.getStringProperty(strikeSymbolData, getDefaults(), key, "oe.default.orderType");

        orderTypeCombo.removeActionListener(orderTypeListener);
        orderTypeCombo.removeAllItems();

        if ( destination != null )
        {
            list = checkOrderTypeList(list, destination);

            Collections.sort(list, new OEFieldComparator());

            orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(list));

            updateOrderTypeComboSelection(orderTypeCombo, defaultSelection, currentSelection, false, false);
        }

        // we've updated still not set? select first index
        if ( ( orderTypeCombo.getSelectedIndex() == -1 ) && ( orderTypeCombo.getItemCount() > 0 ) )
        {
            // try to set it to order type 1
            OEFieldOrderType otype = new OEFieldOrderType(1);
            orderTypeCombo.setSelectedItem(otype);
            if ( orderTypeCombo.getSelectedIndex() == -1 )
            {
                // default to the first index
                orderTypeCombo.setSelectedIndex(0);
            }
        }

        setOrderTypeComboIsChanging(false);
        orderTypeCombo.addActionListener(orderTypeListener);

        // only update the order type combo if it changes
        boolean orderTypeChanged = false;

        int index1 = orderTypeCombo.getSelectedIndex();
        int index2 = orderTypeCombo.getItemIndex(currentSelection);

        if ( ( index1 != index2 ) )
        {
            orderTypeChanged = true;
        }

        if ( orderTypeChanged )
        {
            orderTypeComboStateChanged();
        }
    }


    /**
     * Mutates and returns the vector it is given. Stop types are removed when the layout has no
     * stop price field. Urgency filtering applies only when the urgency field is in the layout and
     * its combo exists.
     */
    protected Vector<OEFieldOrderType> checkOrderTypeList(Vector<OEFieldOrderType> orderTypeList, OEFieldDestination destination)
    {
        boolean fieldUsed = isLayoutFieldUsed("field.stop.price") || isLayoutFieldUsed("field.stop.price.bigButton");
        if ( !fieldUsed )
        {
            // remove stop order types because the layout has no stop price field
            for ( int x = orderTypeList.size() - 1; x >= 0; x-- )
            {
                OEFieldOrderType orderType = orderTypeList.get(x);
                if ( isStopOrderType(orderType) )
                {
                    orderTypeList.remove(x);
                }
            }
        }

        if ( isLayoutFieldUsed("field.p72.dr.urgency") && ( urgencyComboBox != null ) )
        {
            super.checkUrgencyFilteredOrderTypes(orderTypeList);
        }

        return orderTypeList;
    }


    /**
     * Types 2 and 3 count as stop types here. isStopPrice below accepts only 2.
     */
    private boolean isStopOrderType(OEFieldOrderType orderType)
    {
        boolean isStop = false;
        if ( orderType != null )
        {
            switch (orderType.getInteger())
            {
                case 2:
                case 3:
                    isStop = true;
                    break;
                default:
                    break;
            }
        }
        return isStop;
    }


    @Override
    public void addListeners()
    {
        super.addListeners();

        if ( urgencyComboBox != null )
        {
            urgencyComboBox.addActionListener(e -> handleUrgencySelectedAction());
        }

        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);

        addXmlDestLoadCompleteListener();

        customTicketSettingsListener = new EREventListener(this)
        {
            @Override
            public void doEvent(EventObject event)
            {
                if ( !( event instanceof CustomTicketSettingsEvent ) )
                {
                    return;
                }
                // Checked here to avoid queueing work. It is checked again in run() because the
                // style or ticket may change before the queued task runs.
                if ( Style.CUSTOM.equals(style) && ( customTicket != null ) && !wizardCustomTicket )
                {
                    // for best results, force reload in swing event queue after any outstanding events
                    // pending
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            if ( Style.CUSTOM.equals(style) && ( customTicket != null ) && !wizardCustomTicket )
                            {
                                // Defaults are reloaded only when a newer custom ticket exists, so
                                // repeated settings events do not rebuild an unchanged ticket.
                                if ( OECustomTicketUtil.isNewerCustomTicketAvailable(customTicket) )
                                {
                                    updateDefaults(getDefaults(), false);
                                }
                            }
                        }
                    });
                }
            }
        };
        EventRegistry.addListener("CUSTOM_TICKET_SETTINGS_EVENT", customTicketSettingsListener);

        optionDisplaySettingsListener = new EREventListener(this)
        {
            @Override
            public void doEvent(EventObject event)
            {
                if ( !( event instanceof OptionDisplaySettingsEvent ) )
                {
                    return;
                }
                // for best results, force reload in swing event queue after any outstanding events
                // pending
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // The model may not exist yet when the queued task runs; then nothing is
                        // refreshed.
                        if ( ocDataModel != null )
                        {
                            ocDataModel.globalOptionTypeSettingsChanged();
                            repaint();
                        }
                    }
                });
            }
        };
        EventRegistry.addListener("OPTION_DISPLAY_SETTINGS_EVENT", optionDisplaySettingsListener);

        addToolBarListeners();
    }


    @Override
    public void removeListeners()
    {
        // The Enter key listener is detached before the superclass teardown and dropped so it is
        // not removed twice.
        if ( enterSendsOrderKeyListener != null )
        {
            View.removeViewKeyListener(mainStylePanel, enterSendsOrderKeyListener);
            enterSendsOrderKeyListener = null;
        }

        super.removeListeners();

        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        messageListener = null;

        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        serviceChangedListener = null;

        EventRegistry.removeListener("CUSTOM_TICKET_SETTINGS_EVENT", this);
        customTicketSettingsListener = null;

        EventRegistry.removeListener("OPTION_DISPLAY_SETTINGS_EVENT", this);
        optionDisplaySettingsListener = null;

        removeToolBarListeners();
    }


    /**
     * Resets isCustomDest on every change. A String other than NONE_STRING is taken as a custom
     * destination and resolved to its parent. NONE_STRING or any other value passes null on, which
     * empties the dependent lists. Plugins and the default sub-account are updated only for a real
     * destination.
     */
    private void destinationComboStateChanged()
    {
        // ignore destination changes during update defaults to prevent re-loading of operational
        // defaults
        if ( !listenToDestinationChanges )
        {
            return;
        }

        OEFieldDestination destField = null;

        isCustomDest = false;
        Object dest = destinationCombo.getSelectedItem();
        if ( dest instanceof OEFieldDestination )
        {
            destField = (OEFieldDestination) dest;
        }
        else if ( ( dest instanceof String ) && !OrderEntryStrings.NONE_STRING.equals(dest) )
        {
            initCustomDest((String) dest);
            destField = customDestParent;
        }

        updateDependentFields(destField, false, true);

        if ( destField != null )
        {
            notifyPlugins(this, new AutoPluginActionEvent(this, 6, destField));
            setDestDefaultSubAccount();
        }
    }


    /**
     * Skipped while the list is being rebuilt; the rebuild calls this itself once the flag is
     * cleared.
     */
    protected void orderTypeComboStateChanged()
    {
        if ( !isOrderTypeComboIsChanging() )
        {
            // if it isn't market, enable the limit price else disable it
            setMarketOrLimit();

            adjustStopPrice();

            updateDisplaySize(getSelectedDestination(), getSelectedOrderType(), false);

            OEFieldOrderType orderTypeSelected = getSelectedOrderType();
            if ( orderTypeSelected != null )
            {
                setAlgoStrategyOrderType(orderTypeSelected.getInteger());
            }

            updatePMSComplianceOrderPlugin();
        }
    }


    private boolean isStopPrice()
    {
        boolean isStop = false;

        OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
        if ( orderType != null )
        {
            if ( orderType.getInteger() == 2 )
            {
                isStop = true;
            }
        }

        return isStop;
    }


    /**
     * determines whether to enable the stop price depending on whether or not they are on a stop
     * order
     */
    private void adjustStopPrice()
    {
        boolean enable = false;
        OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();

        if ( orderType != null )
        {
            switch (orderType.getInteger())
            {
                case 2:
                case 3:
                    enable = true;

                    updatePriceData();
                    break;

                default:
                    // Non-stop types reset the stop price to a formatted zero, so universalFormat
                    // must be set before one is selected.
                    stopPriceField.setText(universalFormat.format(Double.valueOf(0.0)));
                    break;
            }
        }

        stopPriceField.setEnabled(enable);
    }


    /**
     * determines whether to enable the limit price depending on whether or not they are on a market
     * order
     */
    private boolean isLimitPrice()
    {
        return isLimitPrice((OEFieldOrderType) orderTypeCombo.getSelectedItem());
    }


    /**
     * True for null and every type except 0, 2 and 4. So type 3 is a stop type that still takes a
     * limit price.
     */
    private boolean isLimitPrice(OEFieldOrderType orderType)
    {
        boolean isLimit = true;

        if ( orderType != null )
        {
            switch (orderType.getInteger())
            {
                case 0:
                case 2:
                case 4:
                    isLimit = false;
                    break;
                default:
                    break;
            }
        }

        return isLimit;
    }


    public boolean isCall()
    {
        return isCall;
    }


    /**
     * Only types 0 and 4. Type 2 is neither market nor limit by these checks.
     */
    protected boolean isMarketPrice()
    {
        boolean returnVal = false;
        OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();

        if ( orderType != null )
        {
            switch (orderType.getInteger())
            {
                case 0:
                case 4:
                    returnVal = true;
                    break;

                default:
                    break;
            }
        }

        return returnVal;
    }


    /**
     * Looked up lazily on first use. If the lookup yields null, it is retried on the next call.
     */
    public OCPortfolio getOCPortfolio()
    {
        if ( ocPortfolio == null )
        {
            ocPortfolio = (OCPortfolio) UserData.getMasterUser().getSubscriber("OCPortfolio");
        }
        return ocPortfolio;
    }


    private SymbolData getUnderlierSymbolData()
    {
        return getSubscribedSymbolData();
    }


    private String getUnderlierSubscribedSymbolString()
    {
        return getSubscribedSymbolString();
    }


    private String getUnderlierSubscribedSymbolInfoString()
    {
        return getSubscribedSymbolRootString();
    }


    public void updatePriceData()
    {
        updatePriceData(subscribedOptionSymbolData);
    }
}
