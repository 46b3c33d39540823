package com.rentazo.fa.view.oe.futures;

import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.AutoSendOrderActionHandler;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is the order entry ticket for futures. It is its own listener for symbol changes, OK button
 * notification and quantity calculator results.
 */
public class FuturesTicket extends OEView
        implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier, HasExampleImportTemplate,
        QuantityCalculatorListener, RESTExampleImportTemplate {

    private static final boolean HIDE_DISABLED_COMPS = true;

    private enum LayoutStyle {
        RowLayoutTopLabels,
        RowLayoutLeadingLabels,
        ColumnLayoutLeftAlignLabels,
        ColumnLayoutRightAlignLabels
    }

    private static final Logger futuresLog = LoggerFactory.getLogger(FuturesTicket.class);

    private static final String MKT_VALUE_LABEL = "Value";
    private static final String MKT_ADV_LABEL = "%ADV";
    private static final String MKT_VOLUME_LABEL = "Volume";
    private static final String MKT_CHANGE_LABEL = "Chg%";
    private static final String MKT_SHARES1M_LABEL = "Size/$1M";

    /**
     * Each style pairs the key it is stored under in preferences with the text reported as the
     * order source ticket style. Keys must stay unique ignoring case, or lookupPreferenceKey
     * returns the first match in declaration order.
     */
    public enum ViewStyle {
        STYLEA("styleA", "Style A"), STYLEB("styleB", "Style B"), STYLEC("styleC", "Style C"), CUSTOM("styleCustom",
                "Custom");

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
         * Matches ignore case, so "STYLEB" and "styleb" both return STYLEB. A null key or one that
         * matches no style returns null rather than a default, so callers must fall back
         * themselves, e.g. to DEFAULT_FUTURES_VIEW_STYLE.
         */
        public static ViewStyle lookupPreferenceKey(String prefKey) {
            if (prefKey != null) {
                ViewStyle[] all = ViewStyle.values();
                for (ViewStyle item : all) {
                    if (prefKey.equalsIgnoreCase(item.getPreferenceKey())) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    private static final String SYMBOL_LABEL = OrderEntryStrings.SYMBOL_STRING;

    private static final String BUY_STRING = OrderEntryStrings.BUY_BUTTON_STRING;

    private static final String SELL_STRING = OrderEntryStrings.SELL_BUTTON_STRING;

    private static final String BUY_TOGGLE_STRING = "Buy Toggle - used with Send button";

    private static final String SELL_TOGGLE_STRING = "Sell Toggle - used with Send button";

    private static final String ORDER_TYPE_LABEL = OrderEntryStrings.ORDER_STRING;

    private static final String SIZE_KEYPAD = "Size Keypad";

    private static final String SYMBOL_DESC_LABEL = "Symbol Description";
    private static final String SYMBOL_DESC = "(symbol description)";

    private static final String SIZE_LABEL = "Size";
    private static final String LEAVES_LABEL = "Leaves";
    private static final String JPM_LEAVES_LABEL = "Remaining Qty";

    private static final String QUANTITY_LABEL = "Quantity";
    private static final String PRICE_LABEL = "Price";

    private static final String LIMIT_PRICE_LABEL = "Limit Price";
    private static final String BUY_LIMIT_LABEL = "Buy Limit";
    private static final String SELL_LIMIT_LABEL = "Sell Limit";
    private static final String BUY_LIMIT_PRICE_LABEL = "Buy Limit Price";
    private static final String SELL_LIMIT_PRICE_LABEL = "Sell Limit Price";

    private static final String DEST_LABEL = "Destination";
    private static final String ROUTE_TYPE_LABEL = "Route Type";
    private static final String STRATEGY_LABEL = OrderEntryStrings.BROKER_STRATEGY_STRING;
    private static final String INSTRUCTION_LABEL = OrderEntryStrings.INSTRUCTION_STRING;
    private static final String ALGORITHM_LABEL = "Algorithm";

    private static final String EXPIRE_LABEL = "Expire";
    private static final String MEMO_LABEL = "Memo";
    private static final String DISPLAY_LABEL = "Display";
    private static final String DISPLAY_QTY_LABEL = "Display Qty";
    private static final String DISPLAY_SIZE_TOOLTIP = "Enable/Disable Display Size";
    private static final String DISPLAY_QTY_TOOLTIP = "Enable/Disable Display Quantity";
    private static final String STOP_PRICE_LABEL = "Stop Price";
    private static final String ICEBERG_LABEL = "Iceberg";

    private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;
    private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
    private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;
    private static final String MID_LABEL = "Mid";
    private static final String B_BID_LABEL = "B";
    private static final String A_ASK_LABEL = "A";

    private static final String BUY_SELL_LABEL = "Buy / Sell";

    private static final String MENU_HIDE_BUY_SELL = "Hide Buy / Sell selections";
    private static final String MENU_SHOW_BUY_SELL = "Show Buy / Sell selections";
    private static final String MENU_CHANGE_TO_BUY = "Change to Buy";
    private static final String MENU_CHANGE_TO_SELL = "Change to Sell";
    private static final String MENU_HIDE_BID_ASK = "Hide Bid / Ask buttons";
    private static final String MENU_SHOW_BID_ASK = "Show Bid / Ask buttons";

    private static final String HELD_CHECKBOX = "checkbox.held";

    private static final String CUSTOM_TEXT_1 = "Custom Text 1";
    private static final String CUSTOM_TEXT_2 = "Custom Text 2";
    private static final String CUSTOM_TEXT_3 = "Custom Text 3";
    private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;

    private static final String LME_LOOKUP_LABEL = "LME Lookup";

    private static final String NOTIONAL_VALUE_LABEL = "Notional Value";

    /**
     * These are the starting values a ticket uses for its view style, bid/ask buttons, buy/sell
     * radios and initial side.
     */
    public static final ViewStyle DEFAULT_FUTURES_VIEW_STYLE = ViewStyle.STYLEA;
    public static final boolean DEFAULT_FUTURES_SHOW_BID_ASK = true;
    public static final boolean DEFAULT_FUTURES_SHOW_BUY_SELL_RADIO = true;
    public static final boolean DEFAULT_FUTURES_IS_BUY_SELECTED = true;
    public static final boolean DEFAULT_FUTURES_MOUSE_INCREMENTS = false;

    /**
     * A new ticket starts at a size of 1. Display size starts at 0 and size steps by 1.
     */
    private static final int DEFAULT_SIZE = 1; // default size of a ticket
    private static final int DEFAULT_DISPLAY_SIZE = 0;
    private static final int DEFAULT_SIZE_INCREMENT = 1;
    /**
     * The price step falls back to one hundredth when no other increment applies.
     */
    private static final double DEFAULT_PRICE_INCREMENT = .01;

    /**
     * These are text column widths for the spinners, 6 for sizes and 7 for prices.
     */
    private static final int SIZE_WIDTH_COLUMNS = 6;
    private static final int PRICE_WIDTH_COLUMNS = 7;

    private static final String SPACE = " ";
    private static final String EMPTY = "";

    /**
     * This is a JGoodies FormLayout row spec: the row takes its components' preferred height and
     * they fill it vertically.
     */
    private String compRowSpec = "fill:p";

    /**
     * This is read once when the ticket is built. Disabling market data for the user later does
     * not change a ticket that already exists.
     */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

    /**
     * A single CellConstraints instance is shared for all layout calls. JGoodies' xy and xywh
     * methods change and return this same object, so each result must be used before the next
     * call.
     */
    private final CellConstraints cell = new CellConstraints();

    // labels
    private final JLabel symbolLabel = new LAFFocusLabel(SYMBOL_LABEL);
    private final JLabel sizeLabel = new LAFFocusLabel(SIZE_LABEL);
    private final JLabel jlLeaves = new LAFFocusLabel(LEAVES_LABEL);
    private final JLabel jlLeaves2 = new LAFFocusLabel(LEAVES_LABEL);
    private final JLabel limitPriceLabel = new LAFFocusLabel(LIMIT_PRICE_LABEL);
    private final JLabel buyLimitPriceLabel = new LAFFocusLabel(BUY_LIMIT_LABEL);
    private final JLabel sellLimitPriceLabel = new LAFFocusLabel(SELL_LIMIT_LABEL);
    private final JLabel orderTypeLabel = new LAFFocusLabel(ORDER_TYPE_LABEL);

    private final JLabel destinationLabel = new LAFFocusLabel(DEST_LABEL);
    private final JLabel exDestLabel = new LAFFocusLabel(STRATEGY_LABEL);

    /**
     * The spacing is part of the label text: a trailing space here, and a leading space on the
     * quote labels below.
     */
    private final JLabel expireLabel = new LAFFocusLabel(EXPIRE_LABEL + SPACE);
    private final JLabel memoLabel = new LAFFocusLabel(MEMO_LABEL);
    private final JLabel displaySizeLabel = new LAFFocusLabel(DISPLAY_QTY_LABEL);
    private final JLabel stopPriceLabel = new LAFFocusLabel(STOP_PRICE_LABEL);
    private final JLabel lastPriceLabel = new LAFFocusLabel(SPACE + LAST_LABEL);
    private final JLabel bidPriceLabel = new LAFFocusLabel(SPACE + BID_LABEL);
    private final JLabel askPriceLabel = new LAFFocusLabel(SPACE + ASK_LABEL);
    private final JLabel midPriceLabel = new LAFFocusLabel(SPACE + MID_LABEL);

    private final JLabel row3SpacerLabel = new JLabel();

    private final JLabel comdtyRiskLabel = new LAFFocusLabel("Commodity Risk");

    // Components
    protected OESymbolTextField symbolField = new OESymbolTextField();
    protected SymbolDescField symbolDescLabel = new SymbolDescField();
    protected SizeButtonGrid sizeButtonGrid = null;

    /**
     * These components receive the ticket while its fields are still being initialized. Anything
     * they read back from it during their own construction sees fields declared further down as
     * still unset.
     */
    protected final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);

    protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);

    protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();

    protected final FuturesTermComboBox expireCombo = new FuturesTermComboBox();
    private JLabel expireGTDLabel = null;
    protected final JTextField memoTextField = new JTextField();
    protected final LAFFocusCheckBox displaySizeCheckBox = new LAFFocusCheckBox(DISPLAY_LABEL);
    private ExDestinationListener exDestListener;

    protected final SpinnerSkin.StyledSizeSpinner sizeField =
            SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, PRICE_WIDTH_COLUMNS, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, PRICE_WIDTH_COLUMNS, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, PRICE_WIDTH_COLUMNS, false, true);
    protected final SpinnerSkin.StyledINCASpinner displaySizeField =
            SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, PRICE_WIDTH_COLUMNS, false, true);

    protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
    /**
     * The false flag marks the one-letter B and A buttons. The quote display buttons below pass
     * true and start with a single space as their text.
     */
    protected final PriceButton bidButton = new PriceButton(B_BID_LABEL, false);
    protected final PriceButton askButton = new PriceButton(A_ASK_LABEL, false);
    private final PriceButton lastPriceButton = new PriceButton(SPACE, true);
    private final PriceButton bidPriceButton = new PriceButton(SPACE, true);
    private final PriceButton askPriceButton = new PriceButton(SPACE, true);
    private final PriceButton midPriceButton = new PriceButton(SPACE, true);

    /**
     * This starts selected to match DEFAULT_FUTURES_IS_BUY_SELECTED.
     */
    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);
    protected final JRadioButton sellRadio = new JRadioButton(SELL_STRING);
    /**
     * Every font handed to this button, including one from a look-and-feel update, is enlarged and
     * made bold here. Passing the button's own current font back in enlarges it again, e.g. 12 to
     * 18 to 27.
     */
    protected final NColoredButton buySellButton = new NColoredButton(BUY_STRING.toUpperCase()) {
        public void setFont(Font font) {

            // This scales the incoming size by 1.5, e.g. 12pt becomes 18.0f and 13pt becomes
            // 19.5f. The float is what deriveFont needs for a fractional size.
            float newSize = (float) (font.getSize() * 1.5);

            // OR-ing in BOLD keeps any italic style already present instead of replacing it.
            Font newFont = font.deriveFont(font.getStyle() | Font.BOLD, newSize);

            super.setFont(newFont);
        }

    };

    private final JPanel buySellCustomPanel = new JPanel();

    private final List<JButton> tradeTypeButtons = new ArrayList<JButton>();
    protected final TradeTypeButton buyButton = new TradeTypeButton(BUY_STRING);
    protected final TradeTypeButton sellButton = new TradeTypeButton(SELL_STRING);

    private final List<TradeTypeToggleButton> tradeTypeToggleButtons = new ArrayList<TradeTypeToggleButton>();
    /**
     * After the toggles are added to this group, selecting one clears the other, so at most one
     * side is selected.
     */
    private ButtonGroup tradeTypeToggleButtonGroup = new ButtonGroup();
    /**
     * These use the same side codes as the side-plus-price buttons below, and each toggle is
     * paired with the trade type button of its side.
     */
    protected FuturesTicket.TradeTypeToggleButton buyToggle =
            new FuturesTicket.TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);
    protected FuturesTicket.TradeTypeToggleButton sellToggle =
            new FuturesTicket.TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, 2,
                    sellButton);
    protected NColoredButton sendButton = new NColoredButton(OrderEntryStrings.SEND_BUTTON_STRING);

    // side 1 is buy, side 2 is sell
    private final List<SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<SidePlusPriceButton>();
    /**
     * The trailing flag is true exactly when the paired price button is the bid quote. Buy and
     * sell side buttons share the same bidPriceButton and askPriceButton.
     */
    protected final SidePlusPriceButton buyBidButton =
            new SidePlusPriceButton(1, buyButton, bidPriceButton, true);
    protected final SidePlusPriceButton buyAskButton =
            new SidePlusPriceButton(1, buyButton, askPriceButton, false);
    protected final SidePlusPriceButton sellBidButton =
            new SidePlusPriceButton(2, sellButton, bidPriceButton, true);
    protected final SidePlusPriceButton sellAskButton =
            new SidePlusPriceButton(2, sellButton, askPriceButton, false);
    /**
     * These are built with no price button, unlike the bid and ask pairs above.
     */
    protected final SidePlusPriceButton buyMktButton =
            new SidePlusPriceButton(1, buyButton);
    protected final SidePlusPriceButton sellMktButton =
            new SidePlusPriceButton(2, sellButton);

    protected final HeldCheckBox jcbHeld = new HeldCheckBox();

    protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

    protected final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);

    private final CreateTargetTicket createTargetField = new CreateTargetTicket(this);
    protected final ChangeOrderAdjTarget adjTargetField = new ChangeOrderAdjTarget(this);
    protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();
    protected final CommodityRiskField comdtyRiskCombo = new CommodityRiskField();

    protected final JPanel targetDetailsHolderPanel = new JPanel();

    private final JLabel customText1Label = new LAFFocusLabel(CUSTOM_TEXT_1);
    private final JLabel customText2Label = new LAFFocusLabel(CUSTOM_TEXT_2);
    private final JLabel customText3Label = new LAFFocusLabel(CUSTOM_TEXT_3);
    private final JLabel subAccountLabel = new LAFFocusLabel(SUB_ACCOUNT);

    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();
    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    protected FuturesTicketToolBar futuresToolBar;
    protected JPanel changeViewButtonBar = null;
    protected JPanel ticketButtonBar = null;
    protected LMEMetalsTicketBar metalsToolBar = new LMEMetalsTicketBar();
    protected LMEMetalsLookUpButton metalsLookupButton = new LMEMetalsLookUpButton();
    protected NotionalValueField notionalValueField = new NotionalValueField(this);

    /**
     * The ticket is passed twice, once as the owning view and once as the listener for quantity
     * calculator results.
     */
    protected QuantityCalculatorButton quantityCalcButton = new QuantityCalculatorButton(this, this);

    private final JPanel mainStylePanel = new JPanel();

    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;

    private NTarget cycledTarget = null;
    private SymbolData targetHasSetDefaultsSymbolData = null;
    private boolean isChangeTicket = false;

    private boolean initializing = true;
    private boolean needsLimitPrice = false;
    private boolean expertMode = false;
    private boolean exDestIsInstruction = false;
    private boolean exDestMouseFocused = false;
    private boolean colorRenderedButtons = true;

    protected boolean origShowToolbar = false;
    /**
     * A new ticket starts in the default style until a preference or caller changes it.
     */
    protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;

    private OEViewMorph viewMorph = OEViewMorph.FUTURES;
    private OECustomTicket customTicket = null;
    private boolean wizardCustomTicket = false;

    private String initialAccount = null;

    private String symbolSetWhenNotVisible = null;

    private String layoutDest = null;
    private int priceMultiplier = 1;

    private AutoSendOrderActionHandler autoSendOrderTicketAction = null;

    private OEMessage resendOrderMessage = null;

    private boolean wasResend = false;

    private UDSTargetPanel udsTargetPanel = new UDSTargetPanel(this);

    private UDSTargetLaunchSettings udsTargetSettings = null;
    private UDSTargetManager udsTargetManager = null;
    private String udsDeferredDefaultsRefId = null;
    private boolean udsTargetHandled = false;
    private boolean wasUDSTarget = false;

    private boolean inOrderTicketUpdateDestAction = false;

    private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
    private OEServiceChangedListener serviceChangedListener;
    private EREventListener customTicketSettingsListener;


    private FuturesTicket.ViewItemListener itemListener = null;
    private FuturesTicket.ExpertItemListener expertItemListener;

    private FuturesTicket.DestinationActionListener destinationListener = new FuturesTicket.DestinationActionListener();
    private FuturesTicket.BuySellPopupListener buySellPopupListener = new FuturesTicket.BuySellPopupListener();
    private FuturesTicket.OrderTypeActionListener orderTypeActionListener = new FuturesTicket.OrderTypeActionListener();
    private FuturesTicket.SubAccountListener subAccountListener;

    private class BuySellPopupListener extends MouseAdapter {

        /**
         * Swing reports the popup trigger on press on some platforms and on release on others, so
         * all three mouse handlers route here. The menu opens only in style A; other styles ignore
         * the trigger.
         */
        public void checkPopup(MouseEvent e) {
            // Brings up popup on the platform's popup trigger
            if (e.isPopupTrigger() &&
                    (isStyleA())
                    ) {
                JPopupMenu menu = appendBuySellButtonPopupMenu(null);
                // The event coordinates are relative to the component that fired it. The menu only
                // lands under the pointer while this listener is attached to buySellButton itself.
                menu.show(buySellButton, e.getX(), e.getY());
            }
        }

        public void mouseClicked(MouseEvent e) {
            checkPopup(e);
        }

        public void mousePressed(MouseEvent e) {
            checkPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            checkPopup(e);
        }
    }

    private class OrderTypeActionListener implements ActionListener {

        public OrderTypeActionListener() {
            super();
        }

        public void actionPerformed(ActionEvent e) {
            // Qualified this reaches the enclosing ticket from the listener.
            FuturesTicket.this.orderTypeChanged();
        }
    }

    /**
     * Whether a strategy display name is enabled is decided by the ticket's enableInstruction, not
     * by the combo itself.
     */
    private class StrategyComboBox extends AlgoStrategyComboBox {
        @Override
        public boolean enableStrategyDisplayName(String valueStr) {
            return enableInstruction(valueStr);
        }
    }

    private class ViewItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            Object obj = e.getSource();
            // Only checkbox menu items change the link state. Events from any other source are
            // ignored.
            if (obj instanceof JCheckBoxMenuItem) {
                JCheckBoxMenuItem jc = (JCheckBoxMenuItem) obj;
                // The ticket's linked state follows the menu item's selection.
                FuturesTicket.this.setIsLinked(jc.isSelected());
            }
        }
    }

    private class ExpertItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
        }
    }

    private class SubAccountListener implements ActionListener {

        public void actionPerformed(ActionEvent ae) {
            // Any action on the sub-account combo refreshes the fields that depend on the chosen
            // sub-account.
            updateSubAccountDependentFields();
        }
    }

    protected class FuturesTermComboBox extends OETermComboBox {

        public FuturesTermComboBox() {
            super();
        }

        @Override
        protected void notifyGTDEndUpdated() {
            // A change to the good-till-date end refreshes the expire GTD label, so the label
            // tracks the combo without the ticket polling it.
            updateExpireGTDLabel();
        }

    }

}
