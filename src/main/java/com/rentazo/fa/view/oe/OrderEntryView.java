package com.rentazo.fa.view.oe;
import com.jgoodies.forms.layout.CellConstraints;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SettlementType;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.AutoSendOrderActionHandler;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeInterface;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeAlertListener;
import com.rentazo.util.Util;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class OrderEntryView extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener, OKButtonNotifier,
        PretradeSizeInterface, PretradeAlertListener, QuantityCalculatorListener,
        HasExampleImportTemplate, RESTExampleImportTemplate
{
    /**
     * Only JCheckBoxMenuItem sources change the linked state, taking the item's selected flag;
     * events from any other source are ignored.
     */
    private class ViewItemListener implements ItemListener
    {
        @Override
        public void itemStateChanged(ItemEvent e)
        {
            Object obj = e.getSource();
            if (obj instanceof JCheckBoxMenuItem)
            {
                JCheckBoxMenuItem jc = (JCheckBoxMenuItem) obj;
                OrderEntryView.this.setIsLinked(jc.isSelected());
            }
        }
    }

    /**
     * Button that holds a numeric price next to its display text. The two are set together by
     * setPrice but are separate: the text is never parsed back into the number.
     */
    public static class PriceButton extends NColoredButton
    {
        /**
         * getPrice returns 0 until setPrice has been called.
         */
        double price = 0;

        public PriceButton(String s, String name)
        {
            super(s);
            setName(name);
        }

        /**
         * Stores the price and shows priceString as the button text.
         *
         * @param p            the price as a double
         * @param priceString  the text shown on the button; a single space is shown if it is null or empty
         */
        public void setPrice(double p, String priceString)
        {
            price = p;
            // empty text is replaced by a single space
            if (Util.isEmpty(priceString))
            {
                priceString = " ";
            }
            super.setText(priceString);
        }

        /**
         * @return  double price
         */
        public double getPrice()
        {
            return price;
        }

        /**
         * @return the trimmed button text, or null if the button has no text
         */
        public String getPriceString()
        {
            String defaultStr = super.getText();

            // Text that is null, empty or only whitespace comes back as null, never as "". So
            // setPrice(p, "") followed by getPriceString() returns null.
            if (null != defaultStr)
            {
                defaultStr = defaultStr.trim();
                if (defaultStr.length() == 0)
                {
                    defaultStr = null;
                }
            }
            return defaultStr;
        }

        @Override
        public Dimension getPreferredSize()
        {
            FontMetrics fm = getFontMetrics(getFont());
            // The width is fixed by the sample "99,999.99" in the current font plus 6 pixels,
            // whatever the button says. All price buttons line up, but longer text may be clipped.
            // The height is kept from the superclass.
            int w = fm.stringWidth("99,999.99");

            Dimension pref = super.getPreferredSize();
            pref.width = w + 6;
            return pref;
        }
    }

    /**
     * Sell short exempt button. It keeps the symbol's restriction attribute so that
     * isRestrictionTestInEffect can be asked at any time. The attribute is null until
     * setRestrictionSymbol is called.
     */
    protected class SellShortExemptButton extends TradeTypeButton
    {
        SymbolAttributeData restrictedAttribute;

        /**
         * SSX button.
         *
         * @param text
         * @param name
         * @param orderSide 6
         */
        public SellShortExemptButton(String text, String name, int orderSide)
        {
            super(text, name, orderSide);
        }

        /**
         * True if the restriction attribute is "1" or "2".
         *
         * @return boolean
         */
        public boolean isRestrictionTestInEffect()
        {
            // A null attribute means no restriction test is in effect. Only the exact strings "1"
            // and "2" turn it on; any other value, including " 1", gives false.
            boolean inEffect = false;
            if (restrictedAttribute != null)
            {
                String ssxRestriction = restrictedAttribute.toString();
                inEffect = ssxRestriction.equalsIgnoreCase("1") || ssxRestriction.equalsIgnoreCase("2");
            }
            return inEffect;
        }

        public void setRestrictionSymbol(SymbolAttributeData attribute)
        {
            restrictedAttribute = attribute;
        }

        @Override
        public boolean isEnabled()
        {
            return super.isEnabled();
        }
    }

    /**
     * The logger is named by category rather than by class, so every ticket subclass writes under
     * the same name.
     */
    protected final Logger log = LoggerFactory.getLogger("oe.ticket.create");
    private static final String MKT_VALUE_LABEL = "Value";
    private static final String MKT_ADV_LABEL = "%ADV";
    private static final String MKT_VOLUME_LABEL = "Volume";
    private static final String MKT_CHANGE_LABEL = "Chg%";
    private static final String MKT_SHARES1M_LABEL = "Size/$1M";
    private static final String SYMBOL_DESC = "(symbol description)";
    private static final String SHORT_LOCATE_LABEL = "Short Locate";
    private static final String AUTO_BORROW_LABEL = "Auto Locate";
    private static final String BUY_LIMIT_LABEL = "Buy Limit";
    private static final String SELL_LIMIT_LABEL = "Sell Limit";
    private static final String BUY_LIMIT_PRICE_LABEL = "Buy Limit Price";
    private static final String SELL_LIMIT_PRICE_LABEL = "Sell Limit Price";
    private static final String NOTIONAL_VALUE_LABEL = "Notional Value";

    private static final int SIZE_WIDTH_COLUMNS = 5;
    private static final int FULL_PRICE_WIDTH_COLUMNS = 6;
    private static final int OFFSET_PRICE_WIDTH_COLUMNS = 4;
    private static final int BIG_BUTTON_WIDTH_COLUMNS = 6;
    private static final String SPACE = " ";
    protected static final String BUTTON = ".BTN.";

    private final CellConstraints cell = new CellConstraints();
    /**
     * JGoodies row spec: components fill their row vertically at preferred height. It is not
     * final, so subclasses may replace it before building rows.
     */
    protected String COMP_ROW_SPEC = "fill:p";

    protected final JLabel jlSymbol = new LAFFocusLabel(OrderEntryStrings.SYMBOL_STRING);
    protected final JLabel jlSize = new LAFFocusLabel(OrderEntryStrings.SIZE_STRING);
    protected final JLabel jlLeaves = new LAFFocusLabel(OrderEntryStrings.resourceHandler.getString("account.view.short.label.leaves"));
    protected final JLabel jlOrderType = new LAFFocusLabel(OrderEntryStrings.ORDER_STRING);
    protected final JLabel jlLimitPrice = new LAFFocusLabel(OrderEntryStrings.PRICE_STRING);
    protected final JLabel jlLimitPriceBuy = new LAFFocusLabel(BUY_LIMIT_LABEL);
    protected final JLabel jlLimitPriceSell = new LAFFocusLabel(SELL_LIMIT_LABEL);
    protected final JLabel jlStopPrice = new LAFFocusLabel(OrderEntryStrings.STOP_TITLE_STRING);
    protected final JLabel jlDestination = new LAFFocusLabel(OrderEntryStrings.DEST_STRING);
    protected final JLabel jlSubDestination = new LAFFocusLabel(OrderEntryStrings.BROKER_STRATEGY_STRING);

    protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
    protected SymbolDescField symbolDescLabel = new SymbolDescField();
    protected SizeButtonGrid sizeButtonGrid = null;
    /**
     * These combo boxes receive this view while it is still being constructed. Their constructors
     * run before the rest of this class's fields and before any subclass's fields are initialized,
     * so they must not depend on those fields.
     */
    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();


    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
        FULL_PRICE_WIDTH_COLUMNS, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
        FULL_PRICE_WIDTH_COLUMNS, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
        FULL_PRICE_WIDTH_COLUMNS, false);
    protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
        FULL_PRICE_WIDTH_COLUMNS, false);
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);

    protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();

    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();

    protected final JLabel jlLast = new LAFFocusLabel(OrderEntryStrings.LAST_STRING);
    protected final JLabel jlAsk = new LAFFocusLabel(OrderEntryStrings.ASK_STRING);
    protected final JLabel jlBid = new LAFFocusLabel(OrderEntryStrings.BID_STRING);
    protected final JLabel jlPegging = new LAFFocusLabel(OrderEntryStrings.PEGGING_STRING);
    protected final JLabel jlPegOffset = new LAFFocusLabel(OrderEntryStrings.PEGGING_OFFSET_STRING);
    protected final LAFFocusCheckBox jcbReserve = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_STRING);
    protected final JLabel jlMinFill = new LAFFocusLabel(OrderEntryStrings.MIN_FILL_STRING);
    protected final JLabel jlExpire = new LAFFocusLabel(OrderEntryStrings.TIF_STRING);

    protected final JLabel jlSettleCcy = new LAFFocusLabel(OrderEntryStrings.SETTLEMENT_CURRENCY);
    protected final JLabel jlSettleType = new LAFFocusLabel(OrderEntryStrings.SETTLEMENT_TYPE);

    /**
     * SPACE is the same placeholder setPrice uses for empty text, so getPriceString reports null
     * until a real price is set.
     */
    protected final PriceButton jbLast = new PriceButton(SPACE, "price.button.last");
    protected final PriceButton jbBid = new PriceButton(SPACE, "price.button.bid");
    protected final PriceButton jbAsk = new PriceButton(SPACE, "price.button.ask");
    protected final JComboBox jcbPegging = new JComboBox<String>();
    protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, OFFSET_PRICE_WIDTH_COLUMNS);
    protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();
    protected final OETermComboBox jcbExpire = new OETermComboBox(this);

    protected final ActiveCurrencyComboBox jcbSettleCcy = new ActiveCurrencyComboBox(true);
    protected final EnumComboBox<SettlementType> jcbSettleType = new EnumComboBox<SettlementType>(SettlementType.class, true);

    private final List<JButton> tradeTypeButtons = new ArrayList<JButton>();
    /**
     * Each side button carries a side code: 1 buy, 2 sell, 3 sell short, 6 sell short exempt, 99
     * buy cover. The toggle and side-plus-price buttons below must use the same code as the button
     * they wrap.
     */
    protected TradeTypeButton jbBuy = new TradeTypeButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy", 1);
    protected TradeTypeButton jbSell = new TradeTypeButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2);
    protected TradeTypeButton jbSellShort = new TradeTypeButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3);
    protected SellShortExemptButton jbSSX = new SellShortExemptButton(OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING, "button.ssx", 6);
    protected TradeTypeButton jbBuyCover = new TradeTypeButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover", 99);

    /**
     * Field initializers run in textual order. The toggle and side-plus-price buttons capture
     * jbBuy, jbSell, jbSellShort, jbBuyCover, jbBid and jbAsk when they are created, so those
     * fields must stay declared above them. Otherwise the wrappers would receive null.
     */
    private final List<TradeTypeToggleButton> tradeTypeToggleButtons = new ArrayList<TradeTypeToggleButton>();
    protected ButtonGroup tradeTypeToggleButtonGroup = new ButtonGroup();
    /**
     * The wrapped side button is captured once. The jb* side fields are not final, and reassigning
     * one later does not update the toggle that already holds the old button.
     */
    protected final TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(OrderEntryStrings.BUY_BUTTON_STRING, "button.buy",
            1, jbBuy);
    protected final TradeTypeToggleButton sellToggle  = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell",
            2, jbSell);
    protected final TradeTypeToggleButton shortToggle = new TradeTypeToggleButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort",
            3, jbSellShort);
    protected final TradeTypeToggleButton buyCoverToggle = new TradeTypeToggleButton(OrderEntryStrings.BCOVER_BUTTON_STRING, "button.buycover",
            99, jbBuyCover);

    protected final OEView.SideToggleButton buySidesToggle = new OEView.SideToggleButton(false);
    protected final OEView.SideToggleButton sellSidesToggle = new OEView.SideToggleButton(true);

    private final List<OrderEntryView.SidePlusPriceButton> sidePlusPriceButtons = new ArrayList<SidePlusPriceButton>();
    /**
     * true pairs the side with the bid button and false with the ask button. The two-argument form
     * has no price button and is used for the market variant.
     */
    protected final SidePlusPriceButton buyBidButton = new SidePlusPriceButton(1, jbBuy, jbBid, true);
    protected final SidePlusPriceButton buyAskButton = new SidePlusPriceButton(1, jbBuy, jbAsk, false);
    protected final SidePlusPriceButton buyMktButton = new SidePlusPriceButton(1, jbBuy);

    protected final SidePlusPriceButton bcoverBidButton = new SidePlusPriceButton(99, jbBuyCover, jbBid, true);
    protected final SidePlusPriceButton bcoverAskButton = new SidePlusPriceButton(99, jbBuyCover, jbAsk, false);
    protected final SidePlusPriceButton bcoverMktButton = new SidePlusPriceButton(99, jbBuyCover);

    protected final SidePlusPriceButton sellBidButton = new SidePlusPriceButton(2, jbSell, jbBid, true);
    protected final SidePlusPriceButton sellAskButton = new SidePlusPriceButton(2, jbSell, jbAsk, false);
    protected final SidePlusPriceButton sellMktButton = new SidePlusPriceButton(2, jbSell);

    protected final SidePlusPriceButton shortBidButton = new SidePlusPriceButton(3, jbSellShort, jbBid, true);
    protected final SidePlusPriceButton shortAskButton = new SidePlusPriceButton(3, jbSellShort, jbAsk, false);
    protected final SidePlusPriceButton shortMktButton = new SidePlusPriceButton(3, jbSellShort);


    protected final TradeTypeComboBox jcbTradeType = new TradeTypeComboBox();

    final JButton jbClear = new NColoredTextButton(OrderEntryStrings.CLEAR_ESC_BUTTON_STRING);
    final JButton jbSend = new NColoredTextButton(OrderEntryStrings.SEND_ENTER_BUTTON_STRING);

    private static final String MEMO_LABEL = OrderEntryStrings.LABEL_MEMO;
    private static final String CUSTOM_TEXT_1 = "Custom Text 1";
    private static final String CUSTOM_TEXT_2 = "Custom Text 2";
    private static final String CUSTOM_TEXT_3 = "Custom Text 3";
    private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;

    private final JLabel memoLabel = new LAFFocusLabel(MEMO_LABEL);
    private final JLabel customText1Label = new LAFFocusLabel(CUSTOM_TEXT_1);
    private final JLabel customText2Label = new LAFFocusLabel(CUSTOM_TEXT_2);
    private final JLabel customText3Label = new LAFFocusLabel(CUSTOM_TEXT_3);

    private final JLabel subAccountLabel = new LAFFocusLabel(SUB_ACCOUNT);

    protected final JTextField memoTextField = new JTextField();
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();

    protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();

    protected final LAFFocusCheckBox jcbDiscrQty = new LAFFocusCheckBox(OrderEntryStrings.DISCR_QTY_STRING);
    protected final LAFFocusCheckBox jcbDiscrOffset = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_OFFSET_STRING);
    protected final JLabel jlDisplayRange = new LAFFocusLabel(OrderEntryStrings.DISPLAY_RANGE_STRING);
    protected final JLabel jlPriority = new LAFFocusLabel(OrderEntryStrings.PRIORITY_STRING);

    protected final SizeIncrementEditor jtfDiscrQty = new SizeIncrementEditor(SIZE_WIDTH_COLUMNS);
    /**
     * One column wider than the other offset editors.
     */
    protected final PriceIncrementEditor jtfDiscrOffset = new PriceIncrementEditor(false, OFFSET_PRICE_WIDTH_COLUMNS + 1);
    protected final SizeIncrementEditor jtfDisplayRange = new SizeIncrementEditor(SIZE_WIDTH_COLUMNS);
    /**
     * The item list is taken from priorityList at the time this field is initialized.
     */
    protected final JComboBox jcbNewPriority = new JComboBox<String>(priorityList);

    protected final LAFFocusCheckBox jcbPrefMM = new LAFFocusCheckBox(OrderEntryStrings.PREF_MM_STRING);
    protected final JLabel jlDisplayPrice = new LAFFocusLabel(OrderEntryStrings.DISPLAY_PRICE_STRING);
    protected final JLabel jlSessions = new LAFFocusLabel(OrderEntryStrings.SESSION_STRING);
    protected final JTextField jtfPrefMM = new JTextField();
    protected final PriceIncrementEditor jtfDisplayPrice = new PriceIncrementEditor(false, FULL_PRICE_WIDTH_COLUMNS);
    protected final JTextField jtfSessions = new JTextField();

    protected final JToggleButton jtbAccountType = new NColoredToggleButton();
    protected final JToggleButton jtbPart = new NColoredToggleButton();
    protected final JCheckBox jcbSolicited = new JCheckBox(OrderEntryStrings.SOLICITED_STRING);
    protected final JCheckBox jcbProactive = new JCheckBox(OrderEntryStrings.PROACTIVE_STRING);

    /**
     * The view is passed twice, once in each of the two roles the calculator button needs from it.
     */
    protected QuantityCalculatorButton quantityCalcButton = new QuantityCalculatorButton(this, this);

    protected HeldCheckBox jcbHeld = new HeldCheckBox();
    protected OrderEntryView.SpecialHandlingInstructions specialHandlingInstructions = new OrderEntryView.SpecialHandlingInstructions();
    protected OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);
    protected ShortLocateFields shortLocateFields = new ShortLocateFields();
    protected NotionalValueField notionalValueField = new NotionalValueField(this);

    // Create target check box field and the handler of its state
    protected CreateTargetTicket createTargetField = new CreateTargetTicket(this);

    // Change order - adjust target field
    protected OEView.ChangeOrderAdjTarget adjTargetField = new OEView.ChangeOrderAdjTarget(this);

    // Compliance override check box
    protected ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    protected JPanel targetDetailsHolderPanel = new JPanel();

    private JPanel jpExpandedFields = new JPanel();
    private JPanel ticketButtonPanel = null;
    private JPanel ticketTopPanel = null;
    private JPanel mainCustomTicketPanel = null;
    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;

    // logicals for controlling which fields are visible in tickets

    private boolean needsLimitPrice = false;
    private boolean showSellShort = true;
    private boolean showBuyCover = true;
    private boolean showSSX = true;
    private boolean accountAllowsBuyCover = true;
    private boolean accountAllowsSellShort = true;
    private boolean accountAllowsSSX = true;
    private boolean isChangeOrder = false;

    /**
     * Starts at 1, the neutral factor, until a subclass or setter changes it.
     */
    private int priceMultiplier = 1;

    private NTarget cycledTarget = null;

    private AutoSendOrderActionHandler autoSendOrderTicketAction = null;

    private OEMessage resendOrderMessage = null;
    /**
     * Set together with resendOrderMessage to record that the current ticket came from a resend.
     */
    private boolean wasResend = false;
    /**
     * Guard flag that marks when a destination update is in progress.
     */
    private boolean inOrderTicketUpdateDestAction = false;
    protected String midValue;
    /**
     * Read once from the master user when the view is built. A later change to the user's market
     * data setting does not reach an existing view.
     */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();
    protected final Vector<String> peggingCollection = new Vector<String>();
    protected final OEView.OEViewMorph viewMorph;

    protected boolean expertMode = false;

    /**
     * Final and not initialized here, so every constructor must assign it exactly once.
     */
    private final boolean bSplitButtons;

    protected boolean origShowToolbar = false;
    private Map<String, String> visibleButtonMap = null;
    private OECustomTicket customTicket = null;
    /**
     * Final and not initialized here, so every constructor must assign it.
     */
    private final boolean isCustomTicketWizard;
    /**
     * Holds the previously selected order type so that a change can be compared against it. It is
     * null before the first selection.
     */
    private Object oldOrderType = null;
    protected ViewItemListener itemListener = null;
    protected OEMessageReceivedListener<?> messageListener;
    protected OEServiceChangedListener serviceChangedListener;
    protected ActionExpertActionListener expertActionListener;

    /**
     * Inner, non-static class, so it needs the enclosing view. It works as a field initializer
     * because the outer instance exists once field initialization starts.
     */
    private class StrategyComboBox extends AlgoStrategyComboBox
    {
        @Override
        public boolean enableStrategyDisplayName(String name)
        {
            // A strategy's display name is enabled only if the view's enableInstruction accepts
            // that name. The answer is taken from the view each time it is asked, not cached.
            return OrderEntryView.this.enableInstruction(name);
        }
    }
}
