package com.rentazo.fa.view.oe.futures;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class FuturesTicket
    extends OEView
    implements OrderEntryConstants, SymbolTextFieldChangedListener,
        OKButtonNotifier, HasExampleImportTemplate,
        QuantityCalculatorListener, RESTExampleImportTemplate {

    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    // labels
    private final JLabel symbolLabel = new LAFFocusLabel(SYMBOL_LABEL);
    private final JLabel limitPriceLabel = new LAFFocusLabel("Limit Price");
    private final JLabel buyLimitPriceLabel = new LAFFocusLabel("Buy Limit");
    private final JLabel sellLimitPriceLabel = new LAFFocusLabel("Sell Limit");
    private final JLabel orderTypeLabel = new LAFFocusLabel(ORDER_TYPE_LABEL);
    private final JLabel destinationLabel = new LAFFocusLabel("Destination");
    private final JLabel exDestLabel = new LAFFocusLabel(STRATEGY_LABEL);
    private final JLabel expireLabel = new LAFFocusLabel("Expire ");
    private final JLabel memoLabel = new LAFFocusLabel("Memo");
    private final JLabel stopPriceLabel = new LAFFocusLabel("Stop Price");
    private final JLabel lastPriceLabel = new LAFFocusLabel(" " + LAST_LABEL);
    private final JLabel bidPriceLabel = new LAFFocusLabel(" " + BID_LABEL);
    private final JLabel askPriceLabel = new LAFFocusLabel(" " + ASK_LABEL);
    private final JLabel comdtyRiskLabel = new LAFFocusLabel("Commodity Risk");
    /** Field components start here */
    protected OESymbolTextField symbolField = new OESymbolTextField();
    protected SymbolDescField symbolDescLabel = new SymbolDescField();
    protected SizeButtonGrid sizeButtonGrid = null;
    protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();
    protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();
    protected final JTextField memoTextField = new JTextField();
    protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox("Display");
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            7, false, true);
    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL,
            6);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            7, false, true);
    protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
    private final PriceButton lastPriceButton = new PriceButton(" ", true);
    private final PriceButton bidPriceButton = new PriceButton(" ", true);
    private final PriceButton askPriceButton = new PriceButton(" ", true);
    private final JPanel buySellCustomPanel = new JPanel();
    protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);
    protected final TradeTypeButton sellButton = new TradeTypeButton(SELL_STRING);
    /**
     * The side codes follow the button pairings here: 1 goes with buyButton and 2 goes with
     * sellButton. The SidePlusPriceButton fields below use the same codes.
     */
    protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);
    protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);
    protected NColoredButton sendButton = new NColoredButton(OrderEntryStrings.SEND_BUTTON_STRING);
    /**
     * The bid and ask price buttons are shared by the side-plus-price buttons, and the last
     * argument is true only when the pairing uses bidPriceButton.
     */
    protected final SidePlusPriceButton buyBidButton = new SidePlusPriceButton(1, buyButton, bidPriceButton, true);
    protected final SidePlusPriceButton buyAskButton = new SidePlusPriceButton(1, buyButton, askPriceButton, false);
    protected final SidePlusPriceButton sellBidButton = new SidePlusPriceButton(2, sellButton, bidPriceButton, true);
    protected final HeldCheckBox jcbHeld = new HeldCheckBox();

    /**
     * Maps an internal unique field Id to all the field definition attributes. See {@link OECustomTicketLayoutField} class.
     */
    private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();
    /**
     * Shared by every ticket in the JVM and keyed by field id. addLayoutFieldDef replaces any
     * earlier definition for the same id, so the last registration is the one used.
     */
    private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<String, OECustomTicketLayoutField>();

    /**
     * Registers one layout entry under fieldId and replaces any entry already stored under that
     * id. The same component may be registered under several ids, such as a plain id and its
     * bigButton id. A null label means the field has no caption. The component is stored as given,
     * even when it is null.
     */
    private OECustomTicketLayoutField addLayoutComponent(String fieldId, Component field, Component label) {
        String displayName = null;
        OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(fieldId);
        OECustomTicketLayoutField ticketField = new OECustomTicketLayoutField(fieldId, displayName, field, label);
        // Without a matching static definition, the entry keeps the defaults of the
        // OECustomTicketLayoutField constructor for hot key and default label text.
        if (fieldDef != null) {
            displayName = fieldDef.getDisplayName();
            ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
            ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
        }
        if (displayName == null)
            displayName = fieldId;
        layoutComponentMap.put(fieldId, ticketField);
        return ticketField;
    }

    /**
     * Add or reconfigure a field definition.
     * Used to pass some configuration parameters to the layout manager.
     * @return a <code>OECustomTicketLayoutField</code> containing the specified parameters.
     */
    private static OECustomTicketLayoutField addLayoutFieldDef(String fieldId, String displayName, boolean allowHotKey,
            String defaultLabelText) {
        // Definitions carry settings only. The component and label stay null, and
        // addLayoutComponent pairs them with the real widgets for each ticket.
        OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(fieldId, displayName, null, null);
        fieldDef.setAllowHotKey(allowHotKey);
        fieldDef.setDefaultLabelText(defaultLabelText);
        layoutFieldDefMap.put(fieldId, fieldDef);
        return fieldDef;
    }

    /**
     * Runs once per ticket instance. The flag is set only after every entry below has been added,
     * so a call that throws partway leaves it unset and a later call rebuilds the map. Entries
     * whose feature checks fail are never added, so a layout naming those ids finds nothing in the
     * map.
     */
    private void initLayoutComponentMap() {
        if (layoutComponentMapInitialized)
            return;
        // The static definitions must be loaded before any addLayoutComponent call, because each
        // call copies the hot-key and default-label settings from the definition at that moment. A
        // definition added later does not reach entries that were already built.
        initLayoutFieldDefMap();

        // first add the tagged components (those known by tag)
        addLayoutComponent("field.symbol", symbolField, symbolLabel); // symbol field, symbol label
        OECustomTicketLayoutField f = addLayoutComponent("field.symbol.desc", symbolDescLabel, null);
        // The column spec lets the symbol description column grow to fill spare width.
        f.setCustomProperty("ColumnSpec", "fill:default:grow");
        // sizeButtonGrid starts as null. The entry holds whatever value the field has when this
        // method runs.
        addLayoutComponent("field.size.keypad", sizeButtonGrid, null); // size keypad
        addLayoutComponent("field.size", sizeLeavesFields, sizeLeavesLabels);
        addLayoutComponent("field.stop.price", stopPriceField, stopPriceLabel);
        addLayoutComponent("field.display", displaySizeField, displaySizeCheckBox);
        // The bigButton ids reuse the same component instances as the plain ids. A layout should
        // place only one of each pair, because a Swing component can have only one parent.
        addLayoutComponent("field.size.bigButton", sizeLeavesFields, sizeLeavesLabels); // size (Big Button)
        addLayoutComponent("field.stop.price.bigButton", stopPriceField, stopPriceLabel);
        addLayoutComponent("field.display.bigButton", displaySizeField, displaySizeCheckBox);
        addLayoutComponent("field.limit.price", limitPriceField, limitPriceLabel);
        addLayoutComponent("field.limit.price.bigButton", limitPriceField, limitPriceLabel);
        addLayoutComponent("field.buy.limit.price", buyLimitPriceField, buyLimitPriceLabel);
        addLayoutComponent("field.buy.limit.price.bigButton", buyLimitPriceField, buyLimitPriceLabel);
        addLayoutComponent("field.sell.limit.price", sellLimitPriceField, sellLimitPriceLabel);
        addLayoutComponent("field.sell.limit.price.bigButton", sellLimitPriceField, sellLimitPriceLabel);
        addLayoutComponent("field.destination", destinationCombo, destinationLabel); // destination combo box
        addLayoutComponent("field.broker.strategy", exDestCombo, exDestLabel); // broker strategy/ex destination combo box
        addLayoutComponent("field.order.type", orderTypeCombo, orderTypeLabel);
        addLayoutComponent("field.expire", expireCombo, expireLabel);
        addLayoutComponent("field.memo", memoTextField, memoLabel);
        // noMarketData is read once, when the ticket is constructed. With market data disabled,
        // the last, bid and ask price buttons and their labels are never registered.
        if (!noMarketData) {
            addLayoutComponent("price.button.last", lastPriceButton, lastPriceLabel);
            addLayoutComponent("price.button.bid", bidPriceButton, bidPriceLabel);
            addLayoutComponent("price.button.ask", askPriceButton, askPriceLabel);
        }
        addLayoutComponent("button.cancel.last", jbCancelLast, null);
        addLayoutComponent("button.cancel.symbol", jbCancelSymbol, null);
        addLayoutComponent("button.cancel.all", jbCancelAll, null);
        addLayoutComponent("button.buy", buyButton, null);
        addLayoutComponent("button.sell", sellButton, null);
        addLayoutComponent("button.buy.sell", buySellCustomPanel, null);
        addLayoutComponent("toggle.button.buy", buyToggle, null);
        addLayoutComponent("toggle.button.sell", sellToggle, null);
        addLayoutComponent("button.send", sendButton, null);
        addLayoutComponent("button.buy.bid", buyBidButton, null);
        addLayoutComponent("button.buy.ask", buyAskButton, null);
        addLayoutComponent("button.buy.mkt", buyMktButton, null);
        addLayoutComponent("button.sell.bid", sellBidButton, null);
        addLayoutComponent("button.sell.ask", sellAskButton, null);
        addLayoutComponent("button.sell.mkt", sellMktButton, null);

        addLayoutComponent("field.notionalValue", notionalValueField, notionalValueField.getJLabel());
        addLayoutComponent("market.field.value.preferred.currency",
                orderMktValueFields.getField("market.field.value.preferred.currency"),
                orderMktValueFields.getFieldLabel("market.field.value.preferred.currency"));
        addLayoutComponent("market.field.value.symbol.currency",
                orderMktValueFields.getField("market.field.value.symbol.currency"),
                orderMktValueFields.getFieldLabel("market.field.value.symbol.currency"));
        addLayoutComponent("market.field.%adv", orderMktValueFields.getField("market.field.%adv"),
                orderMktValueFields.getFieldLabel("market.field.%adv"));
        addLayoutComponent("market.field.change%", orderMktValueFields.getField("market.field.change%"),
                orderMktValueFields.getFieldLabel("market.field.change%"));
        addLayoutComponent("market.field.$1m-shares", orderMktValueFields.getField("market.field.$1m-shares"),
                orderMktValueFields.getFieldLabel("market.field.$1m-shares"));
        addLayoutComponent("market.field.volume", orderMktValueFields.getField("market.field.volume"),
                orderMktValueFields.getFieldLabel("market.field.volume"));
        addLayoutComponent("checkbox.held", jcbHeld, null);
        addLayoutComponent("field.special.instructions", specialHandlingInstructions,
                specialHandlingInstructions.getCheckBox());

        addLayoutComponent("field.custom.text1", customText1, customText1Label);

        addLayoutComponent("field.custom.text2", customText2, customText2Label);

        addLayoutComponent("field.custom.text3", customText3, customText3Label);

        f = addLayoutComponent("button.quantity.calculator", quantityCalcButton, null);
        // The "default" column spec keeps the calculator button at its natural width, unlike the
        // growing symbol description column.
        f.setCustomProperty("ColumnSpec", "default");

        if (OESubAccountsData.isFeatureEnabled()) {
            addLayoutComponent("field.subAccount", subAccountCombo, subAccountLabel);
        }
        if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
            addLayoutComponent("checkbox.create.target",
                    createTargetField.getCreateTargetCheckBox("Create Target"), null);
        }
        // The urgency combo is registered only when the feature is allowed and the combo exists.
        if (OECustomTargetTicketDefs.isAllowTargetUrgency() && urgencyComboBox != null) {
            addLayoutComponent("field.p72.dr.urgency", urgencyComboBox, urgencyLabel);
        }

        if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
            addLayoutComponent("checkbox.compliance.override", complianceOverrideCheckBox, null);
        }
        addLayoutComponent("field.commodity.risk", comdtyRiskCombo, comdtyRiskLabel);

        // Account and ref ID fields come from the tool bar. They are added only when a tool bar
        // exists and it supplies a combo box. The label may still be null.
        if (getToolBar() != null) {
            Component comp = getToolBar().getAccountComboBox();
            JLabel label = getToolBar().getAccountLabel();
            if (comp != null)
                addLayoutComponent("field.account", comp, label);
            comp = getToolBar().getRefIDComboBox();
            label = getToolBar().getRefIDLabel();
            if (comp != null)
                addLayoutComponent("field.refid", comp, label);
        }
        if (LMEMetalsUtil.isFeatureSupported()) {
            addLayoutComponent("field.lme.metals.keypad", metalsToolBar.getMetalsButtonBar(), null);
            addLayoutComponent("field.lme.lookup.button", metalsLookupButton.getMetalsLookupButton(), null);
        }
        // Change tickets never get the target plugin panel or the PMS compliance plugin.
        if (TargetDetailPanel.hasTargetPluginDetailsPanel() && !isChangeTicket()) {
            addLayoutComponent("target.plugin.panel", targetDetailsHolderPanel, null);
        }
        if (supportPMSComplianceOrderPlugin() && !isChangeTicket()) {
            // The plugin is created first, and it is registered only if creation left
            // pmsComplianceOrderPlugin non-null.
            createPMSComplianceOrderPlugin("Futures Ticket", wizardCustomTicket);
            if (pmsComplianceOrderPlugin != null) {
                addLayoutComponent("field.pms.pretade.compliance.plugin", pmsComplianceOrderPlugin, null);
            }
        }
        layoutComponentMapInitialized = true;
    }


}
