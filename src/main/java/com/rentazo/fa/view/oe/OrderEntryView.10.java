package com.rentazo.fa.view.oe;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.Util;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * This class provides a means by which customers can trade stocks, options, throughout various markets while monitoring the progress of
 * their orders.
 */
public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier,
        PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener, HasExampleImportTemplate, RESTExampleImportTemplate {
    protected final JLabel jlSubDestination = new LAFFocusLabel(OrderEntryStrings.BROKER_STRATEGY_STRING);
    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();
    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 5);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
    protected final PriceButton jbBid = new PriceButton(" ", "price.button.bid");
    protected final PriceButton jbAsk = new PriceButton(" ", "price.button.ask");
    protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();
    protected final LAFFocusCheckBox jcbPrefMM = new LAFFocusCheckBox(OrderEntryStrings.PREF_MM_STRING);
    protected final JTextField jtfPrefMM = new JTextField();
    private boolean isChangeOrder = false;
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    private OECustomTicket customTicket = null;
    private Object oldOrderType = null;
    private SubDestinationListener subDestinationListener = new SubDestinationListener();
    private OrderTypeActionListener orderTypeActionListener = new OrderTypeActionListener();

    @Override
    public void setDefaultsDeferred() {
        OEMessage message = deferredDefaults;
        if (message == null) {
            return;
        }
        SymbolData sd = getSymbolData();
        String deferredSymbol = message.getSymbol();
        // A null symbol on either side still applies the defaults. On a mismatch it returns
        // without clearing deferredDefaults, so they stay pending for a later call.
        if ((sd != null) && (deferredSymbol != null) && !deferredSymbol.equals(sd.getRentazoSymbol())) {
            return;
        }
        // A change order takes only price and size; account, destination, order type, trade type
        // and position ref are left as they are.
        if (!isChangeOrder) {
            Object currentDest = jcbDestination.getSelectedItem();
            Object currentExDest = jcbSubDestination.getSelectedStrategyName();
            boolean selectNet = jcbPrefMM.isEnabled() && jcbPrefMM.isSelected();
            // The account comes from the first of fields 64793, 60 and 24 that is present with the
            // expected type; the others are ignored.
            OEField field = message.findField(64793);
            if (field instanceof OEFieldString) {
                setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
            } else {
                field = message.findField(60);
                if (field instanceof OEFieldLong) {
                    int accountNumber = ((OEFieldLong) field).getInteger();
                    setAccount(OEServerConnection.getAccountCollection().getAccount(accountNumber));
                } else {
                    field = message.findField(24);
                    if (field instanceof OEFieldString) {
                        setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
                    }
                }
            }
            field = message.findField(42);
            if (field instanceof OEFieldString) {
                // Puts back the destination and strategy captured before the account was set.
                // Field 42 then either fills the preferred MM text, leaving both as they were, or
                // replaces the destination.
                jcbDestination.setSelectedItem(currentDest);
                jcbSubDestination.setSelectedItem(currentExDest);
                if (selectNet) {
                    jtfPrefMM.setText(((OEFieldString) field).getString());
                } else {
                    String dest = ((OEFieldString) field).getString();
                    // Mapped to the name used for the availability check and lookup below.
                    if (dest.equals("ARCX")) {
                        dest = "ARCA";
                    }
                    // An unavailable destination leaves the restored selection in place.
                    if (destinationAvailable(dest, jcbDestination, sd)) {
                        OEFieldDestination d = AlgoStrategyUtil.getDestination(dest, sd, true);
                        jcbDestination.setSelectedItem(d);
                    }
                }
            }
            field = message.findField(27);
            if (field instanceof OEFieldOrderType) {
                jcbOrderType.setSelectedItem(((OEFieldOrderType) field).getDisplayString());
            }
            field = message.findField(61);
            if (field instanceof OEFieldDouble) {
                double price = ((OEFieldDouble) field).getDouble();
                // The price reaches all three spinners, but only while the limit price field is
                // enabled; otherwise field 61 is ignored.
                if (jtfLimitPrice.isLimitPriceFieldEnabled()) {
                    jtfLimitPrice.setPrice(price);
                    jtfLimitPriceBuy.setPrice(price);
                    jtfLimitPriceSell.setPrice(price);
                }
            }
            field = message.findField(26);
            if (field instanceof OEFieldTradeType) {
                int ttype = ((OEFieldTradeType) field).getInteger();
                // Field 65172 overrides the trade type from field 26 for the price choice below.
                // The combo is changed only for 1, 99, 2 and 3; other values leave it as is.
                OEField contraSideField = message.findField(65172);
                if (contraSideField instanceof OEFieldLong) {
                    ttype = ((OEFieldLong) contraSideField).getInteger();
                    if (isLayoutFieldUsed("field.tradeType.combo")) {
                        if (ttype == 1) {
                            jcbTradeType.setSelectedItemQuietly(TradeType.BUY);
                        } else if (ttype == 99) {
                            jcbTradeType.setSelectedItemQuietly(TradeType.BUY_COVER);
                        } else if (ttype == 2) {
                            jcbTradeType.setSelectedItemQuietly(TradeType.SELL);
                        } else if (ttype == 3) {
                            jcbTradeType.setSelectedItemQuietly(TradeType.SELL_SHORT);
                        }
                    }
                    clearDeferredDefaultsSide(false);
                }
                // buy sides take the bid, sell sides take the ask
                switch (ttype) {
                case 1:
                case 4:
                    setPriceIncrementsPriceBase();
                    if (!noMarketData) {
                        jtfLimitPrice.setText(jbBid.getText());
                        jtfLimitPriceBuy.setText(jbBid.getText());
                    }
                    break;
                case 2:
                case 3:
                case 5:
                case 6:
                    setPriceIncrementsPriceBase();
                    if (!noMarketData) {
                        jtfLimitPrice.setText(jbAsk.getText());
                        jtfLimitPriceSell.setText(jbAsk.getText());
                    }
                    break;
                }
            }
            field = message.findField(64789);
            if (field instanceof OEFieldString) {
                deferredDefaultsPositionRefId = field.getDataAsString();
                OEToolBar oeToolBar = getToolBar();
                oeToolBar.setRefID(deferredDefaultsPositionRefId);
            }
            double size = getOrderSize(message);
            // A new order accepts a zero size, while a change order below needs a size above zero;
            // negative results never touch the spinner.
            if (size >= 0) {
                // notify the plugins of the new size
                jtfSize.setValue(size);
                notifyPlugins(this, new AutoPluginActionEvent(jtfSize, 4, String.valueOf(jtfSize
                        .getDouble())));
            }
        } else {
            OEField field = message.findField(61);
            if (field instanceof OEFieldDouble) {
                if (jtfLimitPrice.isLimitPriceFieldEnabled()) {
                    double price = ((OEFieldDouble) field).getDouble();
                    jtfLimitPrice.setPrice(price);
                    jtfLimitPriceBuy.setPrice(price);
                    jtfLimitPriceSell.setPrice(price);
                }
            }
            double size = getOrderSize(message);
            if (size > 0) {
                // notify the plugins of the new size
                jtfSize.setValue(size);
                notifyPlugins(this, new AutoPluginActionEvent(jtfSize, 4, String.valueOf(jtfSize
                        .getDouble())));
            }
        }
        // Cleared only once applied; both early returns above leave the message pending.
        deferredDefaults = null;
    }

    /**
     * called when an event occurs out of the algo due to changes in the views that can change the broker text box
     */
    @Override
    protected void triggerUpdateAlgoStrategyList() {
        // Keeps the current strategy preference and order type; only the list and its panel are
        // refreshed.
        updateSubDestinations(false, false);
    }

    private void updateSubDestinations(boolean resetDefaults) {
        updateSubDestinations(resetDefaults, false);
    }

    private void updateSubDestinations(boolean resetDefaults, boolean resetOrderType) {
        String symbolString = getSubscribedSymbolString();
        // get destination
        Object obj = jcbDestination.getSelectedItem();
        OEFieldDestination destField = null;
        if (obj instanceof OEFieldDestination) {
            destField = (OEFieldDestination) obj;
        }
        // A custom destination always overrides the combo selection, using its parent field and
        // customDestName.
        if (isCustomDest) {
            destField = customDestParent;
        }
        // reset menu
        if (destField != null) {
            if (!isChangeOrder) {
                jcbSubDestination.setEnabled(true);
            }
            // store the previous strategy selection
            String lastSelection = jcbSubDestination.getSelectedStrategyName();
            if (resetDefaults) {
                // a new destination is selected, so reset strategy preference list
                lastSelection = null;
            }
            // get the list of strategies
            String destName = destField.getDestination();
            if (isCustomDest) {
                destName = customDestName;
            }
            SymbolData sd = getSubscribedSymbolData();
            AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(destName, sd, true, true, true);
            if (!strategyList.isInstructionList()) {
                // update label
                String text = OrderEntryStrings.BROKER_STRATEGY_STRING;
                jlSubDestination.setText(text);
                if ((customTicket != null) && customTicket.isUseCustomLabels()) {
                    // apply any custom label
                    customTicket.applyCustomLabel("field.broker.strategy", jlSubDestination, jcbSubDestination);
                }
                isStrategyList = true;
            } else {
                // update label
                String text = OrderEntryStrings.INSTRUCTION_STRING;
                jlSubDestination.setText(text);
                if ((customTicket != null) && customTicket.isUseCustomLabels()) {
                    // apply any custom label
                    customTicket.applyCustomLabel("field.broker.strategy", jlSubDestination, jcbSubDestination);
                }
                isStrategyList = false;
            }
            // Without a strategy field on a new order, the list is cut to None only. A custom
            // destination keeps the full list unless it names a strategy, which then becomes the
            // only entry.
            if ((!isLayoutFieldUsed("field.broker.strategy") && !isChangeOrder) || isCustomDest) {
                if (isCustomDest) {
                    if ((customDestStrategy != null) && (customDestStrategy.length() > 0)) {
                        strategyList.clear(); // limit list to what the
                        // destination allows
                        strategyList.addAlgoStrategyIfMissing(customDestStrategy);
                    }
                } else {
                    strategyList.clear(); // limit list to what the destination
                    // allows
                    strategyList.addAlgoStrategyIfMissing(new AlgoStrategyNone());
                }
            }
            checkSubDestinations(strategyList, destField);
            // load list and select saved value
            jcbSubDestination.removeActionListener(subDestinationListener);
            String strategyName = null;
            try {
                jcbSubDestination.setAlgoStrategyList(strategyList);
                if (isCustomDest) {
                    strategyName = customDestStrategy;
                } else {
                    strategyName = getDefaultExDestSelection(destName, symbolString, strategyList, isStrategyList, lastSelection);
                }
                // A custom destination is never selected by name; when its strategy is the single
                // entry, index 0 below selects it.
                if (Util.isNotEmpty(strategyName) && !isCustomDest) {
                    jcbSubDestination.setSelectedItem(strategyName);
                } else {
                    // nothing was saved
                    if (jcbSubDestination.getItemCount() > 0) {
                        jcbSubDestination.setSelectedInitialIndex(0);
                    } else {
                        jcbSubDestination.setSelectedIndex(-1);
                    }
                }
            } finally {
                jcbSubDestination.addActionListener(subDestinationListener);
            }
            // For a custom destination strategyName stays customDestStrategy; otherwise the
            // selection actually made is read back, since setSelectedItem can leave a name not in
            // the list unselected.
            if (!isCustomDest) {
                strategyName = jcbSubDestination.getSelectedStrategyName();
            }
            updateReserve(destField, false);
            // The order type falls back to the configured default only when both flags are set.
            if (resetDefaults && resetOrderType) {
                jcbOrderType.setSelectedItem(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString,
                        "oe.default.orderType"));
            }
            updateBrokerStrategySettingsPanel(destField, strategyName);
            // the user may have changed the algoStrategy from None to something else, so let's validate
            // so the JPanel knows to add the panel for the strategy
            jcbSubDestination.validate();
        } else {
            // With no destination, the configured default instruction is selected directly.
            jcbSubDestination.setSelectedItem(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString,
                    "oe.default.instruction"));
        }
        // Decided by the selected display name and overrides the setEnabled(true) above.
        if (!isChangeOrder) {
            // enable strategy combo if not an instruction
            boolean enableBrkrStrategy = enableInstruction(jcbSubDestination.getSelectedStrategyDisplayName());
            jcbSubDestination.setEnabled(enableBrkrStrategy);
        }
    }

    /**
     * Allows for Order Entry venues to add destination-specific sub-destinations.
     */
    protected void checkSubDestinations(AlgoStrategyList strategyCollection, OEFieldDestination destination) {
    }

    /**
     * Find the default strategy -- order of preference is
     *  - last selection (if still in the list)
     *  - terminal preference (if that destination is selected)
     *  - destination-specific selection (if available)
     *  - the none option
     */
    private String getDefaultExDestSelection(String destination, String symbolString, AlgoStrategyList strategyList, boolean isStrategy,
            String lastSelection) {
        String selection = null;
        // Every candidate, including the last selection, must be in strategyList. The result is
        // null when nothing matches and None is absent.
        if (Util.isNotEmpty(lastSelection) && strategyList.contains(lastSelection)) {
            selection = lastSelection;
        }
        // default
        if (Util.isEmpty(selection)) {
            String prefDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.destination");
            // The terminal preference applies only when this destination is the preferred one; the
            // strategy or instruction key is chosen by isStrategy.
            if (Util.equals(destination, prefDest)) {
                String prefExDest = null;
                if (isStrategy) {
                    prefExDest = CustomDefaultsUtil
                            .getStringProperty(getSymbolData(), getDefaults(), symbolString, "oe.default.exdest");
                } else {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString,
                            "oe.default.instruction");
                }
                if (Util.isNotEmpty(prefExDest)) {
                    if (strategyList.contains(prefExDest)) {
                        selection = prefExDest;
                    }
                }
            }
        }
        if (Util.isEmpty(selection)) {
            String defaultExDest = OEDestinations.getDefaultExDestination(destination, strategyList.getNameList());
            if (Util.isNotEmpty(defaultExDest)) {
                if (strategyList.contains(defaultExDest)) {
                    selection = defaultExDest;
                }
            }
        }
        if (Util.isEmpty(selection) && strategyList.contains(OrderEntryStrings.NONE_STRING)) {
            selection = OrderEntryStrings.NONE_STRING;
        }
        return selection;
    }

    private void updateSubDestinationsForIncaPegging() {
        OEFieldDestination destField = null;
        String destName = null;
        Object obj = jcbDestination.getSelectedItem();
        if (obj instanceof OEFieldDestination) {
            destField = (OEFieldDestination) obj;
            destName = destField.getDestination();
        }
        if (isCustomDest) {
            destField = customDestParent;
            destName = customDestName;
        }
        if (destField != null) {
            AlgoStrategyList list = AlgoStrategyUtil.getStrategyListForIncaPegging(destName, getSubscribedSymbolData());
            jcbSubDestination.setAlgoStrategyList(list);
            // The list is rebuilt without the listeners being detached.
            if (destinationIs(2)) {
                jcbSubDestination.setSelectedItem("Brut-Out");
            }
        } else {
            AlgoStrategyList list = new AlgoStrategyList(destName, getSubscribedSymbolData());
            jcbSubDestination.setAlgoStrategyList(list);
        }
    }

    protected void updateOrderType(OEFieldDestination destination) {
        updateOrderType(destination, false);
    }

    /**
     * With nothing selected the previous oldOrderType is restored instead. A null destination
     * leaves the combo empty.
     */
    protected void updateOrderType(OEFieldDestination destination, boolean isUrgencyChange) {
        Object saveOType;
        if (jcbOrderType.getSelectedItem() == null) {
            saveOType = oldOrderType;
        } else {
            saveOType = jcbOrderType.getSelectedItem();
        }
        jcbOrderType.removeActionListener(orderTypeActionListener);
        jcbOrderType.removeAllItems();
        if (destination != null) {

            Vector<OEFieldOrderType> list = getOrderTypeList(destination);
            list = checkOrderTypeList(list, destination);

            Collections.sort(list, new OEFieldComparator());
            jcbOrderType.setModel(new DefaultComboBoxModel<>(list));
            // The new model selects its first item, so it is cleared first; otherwise a saved type
            // missing from this destination would look kept and the default reset below would be
            // skipped.
            jcbOrderType.setSelectedItem(null);
            jcbOrderType.setSelectedItem(saveOType);
            Object selected = jcbOrderType.getSelectedItem();
            if ((selected == null) || !selected.equals(saveOType)) {
                // the saved order type is not available for this destination,
                // reset to a default order type
                OEFieldOrderType otype = new OEFieldOrderType(1);
                jcbOrderType.setSelectedItem(otype);
            }
            if (isUrgencyChange) {
                // If the Urgency was changed, set the default Order Type based on the Urgency
                setUrgencyDefaultOrderType();
            }
            // we don't want a null selected item
            selected = jcbOrderType.getSelectedItem();
            // Covers a default type not in this destination's list: the first sorted entry is
            // taken.
            if ((selected == null) && (jcbOrderType.getItemCount() > 0)) {
                jcbOrderType.setSelectedIndex(0);
            }
        }
        // Reattached before orderTypeChanged is called directly, so dependent fields update once
        // whether or not the selection moved.
        jcbOrderType.addActionListener(orderTypeActionListener);
        orderTypeChanged();
        checkIfLimitPriceShouldBeMarket();
    }

    /**
     * checks if the order type can be handled by the algo strategy and updates the order types accordingly
     */
    private void checkUpdateStrategyOrderTypes(OEFieldDestination destination) {
        if (destination != null) {
            String strDestination = destination.getDisplayString();
            if (strDestination != null) {
                // Compared case-insensitively against the display string; this destination keeps
                // its current order type list.
                if (strDestination.equalsIgnoreCase("AlgoGenetics")) {
                    return;
                }
            }
        }
        Vector<OEFieldOrderType> list = getOrderTypeList(destination);
        // Only a real algo strategy narrows the order types; None and instructions keep the
        // destination's full list.
        if ((currentAlgoStrategy != null) && !currentAlgoStrategy.isNoneStrategy() && !currentAlgoStrategy.isInstruction()) {
            List<OEFieldOrderType> strategyList = currentAlgoStrategy.getOrderTypes(list);
            // The identity check matters: if the strategy hands back the same vector, clearing it
            // first would empty the list before addAll copies from it.
            if ((strategyList != null) && (strategyList != list)) {
                list.clear();
                list.addAll(strategyList);
            }
        }
        list = checkOrderTypeList(list, destination);
        jcbOrderType.removeActionListener(orderTypeActionListener);
        Object saveOType = null;
        try {
            saveOType = jcbOrderType.getSelectedItem();
            if (saveOType == null) {
                saveOType = oldOrderType;
            }
            jcbOrderType.removeAllItems();

            Collections.sort(list, new OEFieldComparator());
            jcbOrderType.setModel(new DefaultComboBoxModel<>(list));
            // Setting null first clears the first-item selection that DefaultComboBoxModel makes,
            // so an order type missing from the new list leaves the selection null and the check
            // below resets it.
            jcbOrderType.setSelectedItem(null);
            jcbOrderType.setSelectedItem(saveOType);
        } finally {
            jcbOrderType.addActionListener(orderTypeActionListener);
        }
        Object selected = jcbOrderType.getSelectedItem();
        // If the default type built below is not in the list either, the selection stays null.
        if ((selected == null) || !selected.equals(saveOType)) {
            // the saved order type is not available, reset to a default order type
            OEFieldOrderType otype = new OEFieldOrderType(1);
            jcbOrderType.setSelectedItem(otype);
        }
    }

    protected Vector<OEFieldOrderType> checkOrderTypeList(Vector<OEFieldOrderType> orderTypeList, OEFieldDestination destination) {
        // Keep the stop order types only if a stop price field is on the ticket
        boolean stopPriceFieldOnTicket = isLayoutFieldUsed("field.stop.price") || isLayoutFieldUsed("field.stop.price.bigButton");
        if (!stopPriceFieldOnTicket) {
            // Walks backwards so remove(x) only shifts entries already visited. The vector is
            // changed in place and the same instance is returned.
            for (int x = orderTypeList.size() - 1; x >= 0; x--) {
                OEFieldOrderType orderType = orderTypeList.get(x);
                if (isStopOrderType(orderType)) {
                    orderTypeList.remove(x);
                }
            }
        }
        // Urgency filtering runs only when the urgency field is on the layout and its combo
        // exists.
        if (isLayoutFieldUsed("field.p72.dr.urgency") && ((urgencyComboBox) != null)) {
            super.checkUrgencyFilteredOrderTypes(orderTypeList);
        }
        return orderTypeList;
    }

    @Override
    protected OEFieldDestination getSelectedDestination() {
        OEFieldDestination dest = null;
        Object obj = jcbDestination.getSelectedItem();
        if (obj instanceof OEFieldDestination) {
            dest = (OEFieldDestination) obj;
        } else if (obj instanceof String) {
            if (isCustomDest) {
                dest = customDestParent;
            } else {
                dest = new OEFieldDestination(0, (String) obj);
            }
        }
        return dest;
    }

}
