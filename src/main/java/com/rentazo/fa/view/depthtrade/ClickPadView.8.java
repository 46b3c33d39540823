package com.rentazo.fa.view.depthtrade;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class ClickPadView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier
{
    public static enum ViewStyle
    {
        STYLEA ("styleA"),
        STYLEAOPTIONS ("styleAOptions"),
        STYLEB ("styleB"),
        CUSTOM ("styleCustom");

        private final String preferenceKey;

        ViewStyle(String preferenceKey)
        {
            this.preferenceKey = preferenceKey;
        }

        public String getPreferenceKey()
        {
            return preferenceKey;
        }

        /**
         * Matches against the preference key, ignoring case, not against the enum name. "STYLEA"
         * finds STYLEA, but "custom" finds nothing because CUSTOM's key is "styleCustom". Null or
         * unknown input returns null, so callers need their own fallback.
         */
        public static ViewStyle lookupPreferenceKey(final String prefKey)
        {
            if (prefKey != null)
            {
                ViewStyle values[] = ViewStyle.values();
                for (ViewStyle item : values)
                {
                    if (prefKey.equalsIgnoreCase(item.getPreferenceKey()))
                    {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    private final OrderTypeComponent orderTypeField = new OrderTypeComponent();
    private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    private final AlgoStrategyComboBox strategyCombo = new StrategyComboBox();
    private final ExpiresComponent expiresField = new ExpiresComponent();
    private final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");

    private ActiveCurrencyComboBox settleCcyCombo = new ActiveCurrencyComboBox(true);
    private EnumComboBox settleTypeCombo = new EnumComboBox<>(SettlementType.class, true);

    private final MySizeSpinner sizeField = new MySizeSpinner(SpinnerSkin.Style.NORMAL, 7);
    private final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 7);

    private final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this, true);

    private ViewStyle viewStyle = DEFAULT_VIEW_STYLE;

    private OECustomTicket customTicket = null;
    private boolean wizardCustomTicket = false;
    private String initialAccount = null;
    private MessageProvider messageProvider = new MessageProvider();

    /**
     * Commits any text still being typed in the spinners before reading them, and checks the
     * spinners both before and after the commit. A null orderData is replaced by a local instance,
     * so validation still runs, but the caller gets only the boolean. Returns false with a message
     * when there is no server connection.
     */
    public boolean getOrderDataAndValidate(DepthOrderData orderData, List<String> errorMessages)
    {
        if (!checkSpinnersValid())
        {
            return false;
        }

        commitSpinnerFields();

        if (!checkSpinnersValid())
        {
            return false;
        }

        boolean valid = true;

        if (!OEServerConnection.isConnected())
        {
            errorMessages.add(getOrderEntryStringResource("message.error.not.connected"));
            return false;
        }

        if (orderData == null)
        {
            orderData = new DepthOrderData();
        }

        DepthOrderDataProvider provider = new DepthOrderDataProvider();

        orderData.setBuySideTradeType(getBuySideTradeType());
        orderData.setSellSideTradeType(getSellSideTradeType());

        // &= does not short-circuit, so every provider step runs even after a failure, and
        // errorMessages collects every problem in one pass.
        valid &= provider.getSymbolData(orderData, errorMessages);
        valid &= provider.getOrderType(orderData, errorMessages);
        valid &= provider.getOrderQuantity(orderData, errorMessages);
        valid &= provider.getAccount(orderData, errorMessages);
        valid &= provider.getDestination(orderData, errorMessages);
        valid &= provider.getOrderExpires(orderData, errorMessages);
        valid &= provider.getDisplaySize(orderData, errorMessages);
        valid &= provider.getRefID(orderData, errorMessages);

        // The order type and expiry are checked against the destination only when every field
        // passed and a destination is set. Without a destination the result stands as is.
        if (valid)
        {
            // validate order type and Dest
            int orderType = orderData.getOrderTypeToSend();
            OEFieldOrderType orderTypeField = new OEFieldOrderType(orderType);
            AlgoDestination algoDest = orderData.getDestination();

            OEFieldDestination destField = null;
            if (algoDest != null)
            {
                destField = algoDest.getDestinationField();

                try
                {
                    if (checkDestination(orderTypeField, destField, expiresField.expireCombo))
                    {
                        return valid; //STILL GOOD
                    }
                    else
                    {
                        return false;
                    }
                }
                catch (Exception e)
                {
                    StringOut.printException(e);
                    return valid;
                }
            }
        }
        return valid;
    }

    /**
     * Returns null when the spinners are invalid. Otherwise pending spinner text is committed
     * before the message is built.
     */
    public OEMessage getNewOrderMessage(DepthOrderData orderData, List<String> errorMessages)
    {
        if (!checkSpinnersValid())
        {
            return null;
        }

        commitSpinnerFields();

        if (!checkSpinnersValid())
        {
            return null;
        }

        OEMessage message = messageProvider.createNewOrderMessage(orderData, errorMessages);
        return message;
    }

    /**
     * Reads the current view fields into fresh data and writes them into the given message in
     * place.
     */
    public void updateReplaceOrderMessage(OEMessage changeOrderMessage)
    {
        // Get data
        DepthOrderData orderData = getDepthOrderData(null);

        // update change message
        messageProvider.updateChangeOrderMessage(orderData, changeOrderMessage);
    }

    public void orderSent(int tradeType)
    {
        applyAfterSendActions(tradeType);
    }

    private boolean checkSpinnersValid()
    {
        return true;
    }

    /**
     * A blank or whitespace-only root key falls back to the default futures set for
     * futures-related symbols, and to the general default set otherwise.
     */
    private String getSetID()
    {
        String setKey = getSubscribedSymbolRootString();
        if (setKey == null || setKey.trim().length() <= 0)
        {
            SymbolData sd = getOrderSymbolData();
            if (SymbolDataUtil.isFuturesRelated(sd))
            {
                setKey = OrderEntryDefaults.getDefaultFuturesSetID();
            }
            else
            {
                setKey = OrderEntryDefaults.getDefaultSetID();
            }
        }
        return setKey;
    }

    /**
     * The cycle preference counts as on when it is unset. When it is off and no update is forced,
     * only the spinner increments and the destination list refresh. Size, account and settlement
     * keep whatever the user left. resetDefaults forces the full refresh.
     */
    private void updateCycleDefaults(boolean forceUpdate)
    {
        OrderEntryDefaults localDefaults = getDefaults();
        boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
        if (!cycleDefaults && !forceUpdate)
        {
            // still update spinners
            updateSpinnerDefaults(localDefaults);

            // still update the destinations
            updateDestinations(false);

            return;
        }

        updateSpinnerDefaults(localDefaults);
        updateSizeDefaults(localDefaults);
        updateDefaultAccount(localDefaults);
        updateSettleCcyDefaults(localDefaults);
        updateSettleTypeDefaults(localDefaults);
        updateDestinations(true);
    }

    /**
     * A full reset that ignores the cycle preference. The destination is defaulted before the
     * cycled defaults run, and prices are reloaded from the subscribed symbol last.
     */
    private void resetDefaults()
    {
        OrderEntryDefaults localDefaults = getDefaults();
        OEToolBar oeToolBar = getToolBar();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);

        defaultDestinationCombo(localDefaults, subscribedSymbolData, destinationCombo, true);
        updateCycleDefaults(true);
        updatePricesFromSymbolData(subscribedSymbolData);
    }

    public void getViewPreferences(OrderEntryDefaults prefs, final boolean propagate)
    {
        // Written under the same key isMouseIncrement reads.
        prefs.setProperty(null, "oe.view.clickpad.mouseIncrements", Boolean.toString(isMouseIncrement()));
        super.getViewPreferences(prefs, propagate);
    }

    public void updateViewPreferences()
    {
        updateViewPreferences(false);
    }

    /**
     * Inside a wizard with a custom ticket, preferences never change the view. When
     * onlyIfViewStyleChanged is set and neither the style nor the custom ticket key differs,
     * nothing is rebuilt. A null style string keeps the current style. Exceptions are logged and
     * swallowed, so a failure partway leaves the steps before it applied.
     */
    private void updateViewPreferences(final boolean onlyIfViewStyleChanged)
    {
        //if the depth ticket is within a wizard - do not change the view based on prefs
        if (wizardCustomTicket && customTicket != null)
        {
            return;
        }

        OrderEntryDefaults localDefaults = getDefaults();

        // update view style
        DepthTradingPrefs prefs = getDepthTicketPrefs();

        try
        {
            if (prefs != null)
            {
                String styleStr = prefs.getTicketStyle();
                String ticketKey = prefs.getCustomTicketKey();

                ViewStyle style = viewStyle;
                if (styleStr != null)
                {
                    style = mapStyleStringToViewStyle(styleStr);
                }

                if (onlyIfViewStyleChanged && !isViewStyleChanged(style, ticketKey))
                {
                    return;
                }

                StringOut.println("Clickpad ticket updating View preferences");
                updateViewStyle(prefs);
            }

            updateRefID(localDefaults);
            updateQtyButtons(localDefaults);

            setClickTradingDefaultsInit();
            updateSideButtonsWithTarget(getSelectedTarget());

            initFont(getCurrentFont());
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
    }

    /**
     * The passed defaults are not used; the view is rebuilt only when its style changed.
     */
    public void updateDefaults(OrderEntryDefaults localDefaults)
    {
        updateViewPreferences(true);
    }

    /**
     * A non-empty stored account is remembered as initialAccount. The account shown is applied
     * only while this is the current view.
     */
    private void updateDefaultAccount(OrderEntryDefaults localDefaults)
    {
        String defaultValue = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getSetID(), "oe.account.name");
        if (defaultValue != null && defaultValue.length() > 0)
        {
            initialAccount = defaultValue;
        }

        defaultValue = getCycledTargetOrDefaultAccount(defaultValue);

        if (isCurrentView())
        {
            setAccount(defaultValue);
        }
    }

    private void resetDefaultSize()
    {
        updateSizeDefaults(getDefaults());
    }

    /**
     * Updates the default size
     */
    private void updateSizeDefaults(OrderEntryDefaults defaults)
    {
        if (viewStyle == ViewStyle.CUSTOM && customTicket != null
                && isLayoutFieldUsed("field.symbol")
                && (customTicket.isFieldAFocusBeforeFieldB("field.size", "field.symbol")
                    || customTicket.isFieldAFocusBeforeFieldB("field.size.bigButton", "field.symbol")))
        {
            //If size is before symbol on the focus order and the user tabs through the field then the default
            // size would take precedence over the symbol size. We want the symbol size to prevail.
            return;
        }

        // When click trading has cycled the symbol, the size is left alone. Without a subscribed
        // symbol the size is reset to 0.
        if (!clickTradingSymbolCycled)
        {
            int defaultSize = 0;
            int size = 0;
            if (getSubscribedSymbolData() != null)
            {
                defaultSize = CustomDefaultsUtil.getIntProperty(getSubscribedSymbolData(), defaults, getSetID(),
                        "oe.default.initialSize", 0);
                size = getCycledTargetOrDefaultSize(defaultSize);
            }

            // The size is not overwritten while the user is typing. Any pending edit is committed
            // before the new value replaces it, and plugins are told the new size as text.
            if (!sizeField.isUserRecentlyTyping())
            {
                sizeField.commitEditNotEmpty();
                sizeField.setValue(Integer.valueOf(size));
                notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, Integer.toString(size)));
            }
        }
    }

    protected void updateSpinnerDefaults(OrderEntryDefaults defaults)
    {
        sizeField.setIncrement(getSymbolData());
        displaySizeField.setIncrement(getSymbolData());
    }

    protected void updateSettleCcyDefaults(OrderEntryDefaults defaults)
    {
        // Unlike size and account, the settlement currency default is looked up by the subscribed
        // symbol string rather than the set ID. It applies only when the field is in the layout
        // and a symbol is present.
        if (isLayoutFieldUsed("field.settlement.currency") && (getSymbolData() != null))
        {
            String defaultSettleCcy = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(),
                    getSymbolData().getSubscribedSymbolString(),
                    "oe.default.settle.ccy");
            settleCcyCombo.setSelectedCurrency(defaultSettleCcy);
        }
    }

    protected void updateSettleTypeDefaults(OrderEntryDefaults defaults)
    {
        if (isLayoutFieldUsed("field.settlementtype.combo") && (getSymbolData() != null))
        {
            String defaultSettleType = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(),
                    getSymbolData().getSubscribedSymbolString(),
                    "oe.default.settle.type");
            // The isValid guard keeps an unknown stored name from reaching valueOf, which would
            // throw. In that case the combo keeps its current selection.
            if (SettlementType.isValid(defaultSettleType))
            {
                settleTypeCombo.setSelectedItem(SettlementType.valueOf(defaultSettleType));
            }
        }
    }

    public void setClickTradingDefaultsDeferred(OEMessage message)
    {

    }

    protected void setClickTradingDefaultsDeferred()
    {
    }

    public void revalidateLayoutForClickTrading()
    {
    }

    public void clickTradingInitDone()
    {
    }

    private void setClickTradingDefaultsInit()
    {

    }

    /**
     * When the flag is set, the account is updated only if none is selected, or if the cycle
     * preference is on (on when unset). With null defaults and an account already selected,
     * nothing changes. An empty stored account never clears the selection.
     */
    private void updatePrefAccount(final boolean onCycleDefaultsOrIfEmptyOnly)
    {
        boolean doUpdateAccount = true;

        OrderEntryDefaults localDefaults = getDefaults();

        if (onCycleDefaultsOrIfEmptyOnly)
        {
            doUpdateAccount = false;

            OEMessageAccount selectedAccount = getAccountInfo();
            if (selectedAccount == null)
            {
                doUpdateAccount = true;
            }
            else
            {
                if (localDefaults != null)
                {
                    boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
                    if (cycleDefaults)
                    {
                        doUpdateAccount = true;
                    }
                }
            }
        }

        if (doUpdateAccount)
        {
            String value = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getSetID(), "oe.account.name");
            if (Util.isNotEmpty(value))
            {
                setAccount(value);
            }
        }

    }

    /**
     * Plain document that caps its text at maxSize characters; -1 means no cap. Text is inserted
     * first and any overflow is then cut from the end, not from the inserted part. With max 5,
     * "abcde" plus "x" at 0 gives "xabcd" and the caret goes to 1. With max 5, "abc" plus "defg"
     * at 3 gives "abcde" and the caret goes to 5.
     */
    private class LimitLenDocument extends PlainDocument
    {
        private int maxSize = -1;
        private JTextField field = null;

        public LimitLenDocument(final int maxChars, final JTextField field)
        {
            maxSize = maxChars;
            this.field = field;
        }

        public void insertString(final int insertOffset, final String str, final AttributeSet attr)
                throws BadLocationException
        {
            if (Util.isEmpty(str))
            {
                return;
            }
            int insertLen = str.length();
            // insert normally, then see if we need to truncate back
            super.insertString(insertOffset, str, attr);

            if (maxSize != -1)
            {
                int fieldLen = getLength();
                if (fieldLen > maxSize)
                {
                    Toolkit.getDefaultToolkit().beep();
                    super.remove(maxSize, fieldLen - maxSize);

                    // The caret goes to the end of the inserted text, but never past maxSize,
                    // because the text after that point may have been cut.
                    int cursorOffs = insertOffset + insertLen;

                    if (cursorOffs < maxSize)
                    {
                        if (field != null)
                        {
                            field.setCaretPosition(cursorOffs);
                        }
                    }
                    else
                    {
                        if (field != null)
                        {
                            field.setCaretPosition(maxSize);
                        }
                    }
                }
            }
        }

        public void remove(final int offs, final int len)
                throws BadLocationException
        {
            super.remove(offs, len);
        }
    }

    /**
     * An unset preference means false.
     */
    public boolean isMouseIncrement()
    {
        return getDefaults().getBooleanProperty(null, "oe.view.clickpad.mouseIncrements", false);
    }

    @Override
    public void resendOrderMessage(OEMessage message)
    {
    }

    /**
     * Only a long-valued field counts as a display size. Otherwise the box is cleared but the
     * spinner keeps its old value.
     */
    protected void setDisplaySize(OEMessage sourceMessage)
    {
        // 105 is the display quantity field
        OEField field = sourceMessage.findField(105);
        if (field instanceof OEFieldLong)
        {
            displaySizeField.setValue((double) ((OEFieldLong) field).getInteger());
            displaySizeCheckBox.setSelected(true);
        }
        else
        {
            displaySizeCheckBox.setSelected(false);
        }
    }

    @Override
    public void tradingCurrencyChanged(Currency tradingCurrency)
    {
        if (orderMktValueFields != null)
        {
            orderMktValueFields.setTradingCurrency(tradingCurrency);
        }
    }

    /**
     * Any order type re-enables the strategy combo. A selected item that is neither an order type
     * nor null leaves the view unchanged.
     */
    protected void orderTypeChanged()
    {
        Object itemObj = orderTypeField.getSelectedItem();
        if (itemObj instanceof OEFieldOrderType)
        {
            int orderType = ((OEFieldOrderType) itemObj).getInteger();

            strategyCombo.setEnabled(true);

            OEFieldDestination dest = getSelectedDestination();
            if (dest != null)
            {
                boolean isBrut = destinationIs(dest, 2);
                boolean isInca = destinationIs(dest, 3);

                if (isBrut)
                {
                    updateExDestList(dest, true);
                }

                if (isInca)
                {
                    updateExDestList(dest, true);
                }

                switch (orderType)
                {
                    case 1:
                        enableDisplaySize(dest);
                        break;

                    case 2:
                        enableDisplaySize(dest);
                        break;

                    case 3:
                        enableDisplaySize(dest);
                        break;

                    case 24:
                        // pegged orders on INCA need their sub-destinations refreshed
                        if (!isBrut && isInca)
                        {
                            updateSubDestinationsForIncaPegging();
                        }
                        enableDisplaySize(dest);
                        break;

                    default:
                        enableDisplaySize(dest);
                        break;
                }
            }
            setAlgoStrategyOrderType(orderType);
        }
        else if (itemObj == null)
        {
            enableDisplaySize(null);
        }
    }

    /**
     * Label that takes its preferred width from a 15-column text field so it lines up with field
     * widths, and can shrink to 40 pixels. The shown text gets a leading space; the tooltip keeps
     * the raw text.
     */
    private class SymbolDescField extends NLabel
    {
        JTextField dummyField = new JTextField(" ");

        SymbolDescField()
        {
            dummyField.setColumns(15);
            setHorizontalAlignment(SwingConstants.LEADING);
            setVerticalAlignment(SwingConstants.CENTER);
            setFontSizeAdjustPct(0.86);
        }

        public void updateUI()
        {
            // Colors are reapplied after the UI delegate reinstalls, so the theme's read-only
            // color survives a look-and-feel change.
            super.updateUI();
            initColors();
        }

        public void initColors()
        {
            Color fg = new Color(0, 64, 128);
            LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
            if (theme != null)
            {
                fg = theme.getReadOnlyLabelColor();
            }
            setForeground(fg);
        }

        public void setText(final String text)
        {
            super.setText(" " + text);
            super.setToolTipText(text);
        }

        public void setFont(final Font font)
        {
            super.setFont(font);
            // Java runs this class's field initializers only after the superclass constructor, so
            // a setFont call made while the label is being built sees dummyField as null. Without
            // this check that call would throw.
            if (dummyField != null)
            {
                dummyField.setFont(font);
            }
        }

        public Dimension getPreferredSize()
        {
            // set height same as Field, but then set width to minimal.
            Dimension pref = super.getPreferredSize();

            Dimension textFieldPref = null;

            if (dummyField != null)
            {
                textFieldPref = dummyField.getPreferredSize();
            }
            else
            {
                textFieldPref = pref;
            }

            // Only the width comes from the dummy field; the height stays the label's own.
            pref.width = textFieldPref.width;
            return pref;
        }

        public Dimension getMinimumSize()
        {
            Dimension pref = getPreferredSize();
            pref.width = 40;
            return pref;
        }
    }

    private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

    protected void refreshSummaryView()
    {
        if (algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.refreshSummary();
        }
    }

    protected void loadAlgoFieldsFromMessage(OEMessage message)
    {
        super.loadAlgoFieldsFromMessage(message);
        if (algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.refreshSummary();
        }
    }

    public boolean isBrokerFieldsExpanded()
    {
        boolean expanded = true;
        if (algoStrategyParametersPanel != null)
        {
            return algoStrategyParametersPanel.isExpandedMode();
        }
        return expanded;
    }

    public void setBrokerFieldsExpanded(boolean expanded)
    {
        super.setBrokerFieldsExpanded(expanded);
        if (algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.setExpandedMode(expanded);
        }
    }

    /**
     * A custom destination uses its own strategy name, and the NONE string in any case counts as
     * no strategy. The panel is hidden when there is no strategy view, or when a custom
     * destination's parameters are not viewable. Packing and notifying the OK button come last so
     * the window size and OK state match the new panel.
     */
    protected void updateBrokerStrategySettingsPanel()
    {
        OEFieldDestination destination = null;
        String strategyName = null;

        AlgoDestination algoDestination = getSelectedDestination(false);
        if (algoDestination != null)
        {
            destination = algoDestination.getDestinationField();
        }
        if (isCustomDest)
        {
            strategyName = customDestStrategy;
        }
        else
        {
            strategyName = strategyCombo.getSelectedStrategyName();
        }

        if (strategyName != null && strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING))
        {
            strategyName = null;
        }

        enableSendButtons(true);
        HashMap<String, Object> customData = new HashMap<String, Object>();

        updateAlgoStrategyFieldsView(this, getSymbolData(), destination, strategyName, false, customData);

        if (algoStrategyParametersPanel != null)
        {
            boolean show = true;

            if (currentAlgoStrategyView == null)
            {
                show = false;
            }

            if (isCustomDest && !isViewableParams)
            {
                show = false;
            }

            if (show)
            {
                algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);

                if (hasButtonBar())
                {
                    // allow a little space row above buttons.
                    algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
                }
                else
                {
                    algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
                }
            }
            else
            {
                algoStrategyParametersPanel.updateAlgoStrategyView(null);
                algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
            }
        }

        updateOrderTypesCheckStrategy(destination);
        packVertically();

        notifyOKButton();
    }

    /**
     * Null or empty results here mean this view has no such field, so callers must handle them.
     */
    public SpinnerSkin.StyledPriceSpinner getLimitPriceField()
    {
        return null;
    }

    public List<PriceIncrementEditor> getLimitPriceFields()
    {
        ArrayList<PriceIncrementEditor> list = new ArrayList<PriceIncrementEditor>();
        return list;
    }

    public NeoDestinationComboBox getDestinationCB()
    {
        return destinationCombo;
    }

    public AlgoStrategyComboBox getExDestCB()
    {
        return strategyCombo;
    }

    public OrderTypeComboBox getOrderTypeCB()
    {
        return orderTypeField.orderTypeCombo;
    }

    public OETermComboBox getExpireCB()
    {
        return expiresField.expireCombo;
    }

    public SizeIncrementEditor getSizeField()
    {
        return sizeField;
    }

    public PriceIncrementEditor getStopPriceField()
    {
        return null;
    }

    public JComboBox getPeggingCB()
    {
        return null;
    }

    public PriceIncrementEditor getPegOffsetField()
    {
        return null;
    }

    /**
     * The display size spinner serves as the reserve field.
     */
    public INCAIncrementEditor getReserveField()
    {
        return displaySizeField;
    }

    public INCAIncrementEditor getMinFillField()
    {
        return null;
    }

    public PriceIncrementEditor getDiscrOffsetField()
    {
        return null;
    }

    public void viewMore()
    {
    }

    public SizeIncrementEditor getDiscrQtyField()
    {
        return null;
    }
}
