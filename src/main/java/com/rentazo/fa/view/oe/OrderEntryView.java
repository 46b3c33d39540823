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
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.chart.OrderEntryViewLayerUI;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.pretrade.PretradeSizeLink;
import com.rentazo.fa.view.oe.pretrade.alert.PretradeMonitor;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import javax.swing.JComponent;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.TradeType;
import java.awt.Color;
import java.awt.Font;
import java.util.EnumSet;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.common.ui.LimitedLengthDocument;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import java.awt.BorderLayout;
import java.awt.Insets;
import javax.swing.SwingUtilities;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.SwingConstants;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import javax.swing.JLayer;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.util.OEUtil;
import java.text.NumberFormat;
import java.util.Optional;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.NeboApplet;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OERefIDsData;
import java.awt.FocusTraversalPolicy;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.JRootPane;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.util.ClickTradingUtil;
import java.util.HashMap;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import java.util.Collections;
import javax.swing.DefaultComboBoxModel;
import com.rentazo.fa.event.RequestCompleteListener;
import java.lang.reflect.InvocationTargetException;
import com.google.common.base.Strings;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessageUserVerifier;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.view.oe.helpers.OEConfirmPane;
import javax.swing.JDialog;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import com.rentazo.fa.view.common.ui.headless.ToggleUtilityButton;
import java.awt.KeyboardFocusManager;
import javax.swing.AbstractButton;
import javax.swing.text.JTextComponent;
import com.rentazo.fa.view.laf.LAFSettings;
import java.awt.BasicStroke;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JSpinner;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.text.Highlighter;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import java.util.HashSet;
import java.util.Enumeration;
import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.view.autoborrow.AutoBorrowButton;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderImpl;
import com.rentazo.fa.view.autoborrow.AutoBorrowSingleOrderModel;
import com.rentazo.fa.view.common.ui.NLabel;
import java.awt.Window;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.UpdateAutoSendOrderPanel;
import javax.swing.JOptionPane;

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
    /**
     * cell.xy(...) changes and returns this one shared instance, so each result must be passed
     * straight to add and never kept for later use.
     */
    private final CellConstraints cell = new CellConstraints();
    /**
     * Row spec for the component row of every ticket row, read each time a row is laid out. A
     * subclass that changes it must do so before the layout methods run.
     */
    protected String COMP_ROW_SPEC = "fill:p";
   /*************************************************
    * Label fields
    *************************************************/
   protected final JLabel jlSymbol = new LAFFocusLabel(OrderEntryStrings.SYMBOL_STRING);

    // datafields and buttons shared by all
    protected final JLabel jlSize = new LAFFocusLabel(OrderEntryStrings.SIZE_STRING);
   protected final JLabel jlLeaves = new LAFFocusLabel(
         OrderEntryStrings.resourceHandler.getString("account.view.short.label.leaves"));
    protected final JLabel jlOrderType = new LAFFocusLabel(OrderEntryStrings.ORDER_STRING);
    protected final JLabel jlLimitPrice = new LAFFocusLabel(OrderEntryStrings.PRICE_STRING);
    // split price fields for custom tickets
    protected final JLabel jlLimitPriceBuy = new LAFFocusLabel("Buy Limit");
   protected final JLabel jlLimitPriceSell = new LAFFocusLabel("Sell Limit");
    protected final JLabel jlStopPrice = new LAFFocusLabel(OrderEntryStrings.STOP_TITLE_STRING);
    // destination and strategy fields

    protected final JLabel jlDestination = new LAFFocusLabel(OrderEntryStrings.DEST_STRING);
    protected final JLabel jlSubDestination = new LAFFocusLabel(OrderEntryStrings.BROKER_STRATEGY_STRING);
   /*************************************************
    * Panel Fields
    *************************************************/
   protected OESymbolTextField jtfSymbol = new OESymbolTextField(4);
    protected SymbolDescField symbolDescLabel = new SymbolDescField();
  /**
   * This stays null until initRowOne creates it.
   */
  protected SizeButtonGrid sizeButtonGrid = null;
    /**
     * These combo boxes receive this view while it is still being constructed. Their constructors
     * run before the rest of this class's fields and before any subclass's fields are initialized,
     * so they must not depend on those fields.
     */
    protected final OrderTypeComboBox jcbOrderType = new OrderTypeComboBox(this);
    protected final NeoDestinationComboBox jcbDestination = new NeoDestinationComboBox(this);
    protected final AlgoStrategyComboBox jcbSubDestination = new StrategyComboBox();

    // price, size and special value settings
    protected final SpinnerSkin.StyledSizeSpinner jtfSize = SpinnerSkin.createStyledSizeSpinner( SpinnerSkin.Style.NORMAL, 5);
  protected final SpinnerSkin.StyledPriceSpinner jtfLimitPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);//Limit price editor
	// split price fields for custom tickets
	protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceBuy = SpinnerSkin
		.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);
  protected final SpinnerSkin.StyledPriceSpinner jtfLimitPriceSell = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);//Limit price editor
  protected final SpinnerSkin.StyledPriceSpinner jtfStopPrice = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 6, false);//Stop price editor
    protected final SpinnerSkin.StyledINCASpinner jtfReserve = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 5);

    protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();
  protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();//Size and Leaves are combined in one component

    protected final JLabel jlLast = new LAFFocusLabel(OrderEntryStrings.LAST_STRING);
    protected final JLabel jlAsk = new LAFFocusLabel(OrderEntryStrings.ASK_STRING);
    protected final JLabel jlBid = new LAFFocusLabel(OrderEntryStrings.BID_STRING);
    protected final JLabel jlPegging = new LAFFocusLabel(OrderEntryStrings.PEGGING_STRING);
    protected final JLabel jlPegOffset = new LAFFocusLabel(OrderEntryStrings.PEGGING_OFFSET_STRING);

    ///////// the "other" segment's controls
    // the display size is the same as the "reserve" size, hence this is a check box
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
  protected final PriceButton jbBid = new PriceButton(" ", "price.button.bid");//Button that sets the limit price to BID
  protected final PriceButton jbAsk = new PriceButton(" ", "price.button.ask");//Button that sets the limit price to ASK

	// pegPrice fields
	protected final JComboBox								jcbPegging				= new JComboBox();
  protected final PriceIncrementEditor jtfPegOffset = new PriceIncrementEditor(false, 4);//Peg offset editor
    // minimum fill
    protected final INCAIncrementMinFillEditor jtfMinFill = new INCAIncrementMinFillEditor();
    protected final OETermComboBox jcbExpire = new OETermComboBox(this);

    protected final ActiveCurrencyComboBox jcbSettleCcy = new ActiveCurrencyComboBox(true);
    protected final EnumComboBox jcbSettleType = new EnumComboBox<>(SettlementType.class, true);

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
    protected final TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(OrderEntryStrings.SELL_BUTTON_STRING, "button.sell", 2, jbSell);
    protected final TradeTypeToggleButton shortToggle = new TradeTypeToggleButton(OrderEntryStrings.SSELL_BUTTON_STRING, "button.sellshort", 3, jbSellShort);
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

	/**
	 * Copied from OrderEntryStrings when the class loads. The memo def below uses this one value
	 * for both its display name and its label.
	 */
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

	/**
	 * fields for numbered widgets
	 */
	protected final JTextField memoTextField = new JTextField();
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();

	// sub account field
	protected final SubAccountComboBox subAccountCombo = new SubAccountComboBox();
   /*************************************************
    * expanded panel fields
    *************************************************/
   protected final LAFFocusCheckBox jcbDiscrQty = new LAFFocusCheckBox(OrderEntryStrings.DISCR_QTY_STRING);
    protected final LAFFocusCheckBox jcbDiscrOffset = new LAFFocusCheckBox(OrderEntryStrings.DISPLAY_OFFSET_STRING);
    protected final JLabel jlDisplayRange = new LAFFocusLabel(OrderEntryStrings.DISPLAY_RANGE_STRING);
    protected final JLabel jlPriority = new LAFFocusLabel(OrderEntryStrings.PRIORITY_STRING);
   protected final SizeIncrementEditor jtfDiscrQty = new SizeIncrementEditor(5);
    /**
     * One column wider than the other offset editors.
     */
    protected final PriceIncrementEditor jtfDiscrOffset = new PriceIncrementEditor(false, OFFSET_PRICE_WIDTH_COLUMNS + 1);
   protected final SizeIncrementEditor jtfDisplayRange = new SizeIncrementEditor(5);
    /**
     * The item list is taken from priorityList at the time this field is initialized.
     */
    protected final JComboBox jcbNewPriority = new JComboBox<String>(priorityList);

    protected final LAFFocusCheckBox jcbPrefMM = new LAFFocusCheckBox(OrderEntryStrings.PREF_MM_STRING);
    protected final JLabel jlDisplayPrice = new LAFFocusLabel(OrderEntryStrings.DISPLAY_PRICE_STRING);
    protected final JLabel jlSessions = new LAFFocusLabel(OrderEntryStrings.SESSION_STRING);
    protected final JTextField jtfPrefMM = new JTextField();
   protected final PriceIncrementEditor jtfDisplayPrice = new PriceIncrementEditor(false, 6);
    protected final JTextField jtfSessions = new JTextField();
   // bottom row components, same as in quick ticket
   protected final JToggleButton jtbAccountType = new NColoredToggleButton();
    protected final JToggleButton jtbPart = new NColoredToggleButton();
    protected final JCheckBox jcbSolicited = new JCheckBox(OrderEntryStrings.SOLICITED_STRING);
    protected final JCheckBox jcbProactive = new JCheckBox(OrderEntryStrings.PROACTIVE_STRING);

    /**
     * The view is passed twice, once in each of the two roles the calculator button needs from it.
     */
    protected QuantityCalculatorButton quantityCalcButton = new QuantityCalculatorButton(this, this);

    // held
    protected HeldCheckBox jcbHeld = new HeldCheckBox();
    protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();
    protected OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);
    protected ShortLocateFields shortLocateFields = new ShortLocateFields();
    protected NotionalValueField notionalValueField = new NotionalValueField(this);

    // Create target check box field and the handler of its state
    protected CreateTargetTicket createTargetField = new CreateTargetTicket(this);

    // Change order - adjust target field
    protected OEView.ChangeOrderAdjTarget adjTargetField = new OEView.ChangeOrderAdjTarget(this);
    /**
     * Holds check box that instructs to use compliance override
     */
    protected ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    protected JPanel targetDetailsHolderPanel = new JPanel();

    private JPanel jpExpandedFields = new JPanel(); // expanded fields, placed east of the ticket fields
    private JPanel ticketButtonPanel = null;
    private JPanel ticketTopPanel = null;
    private JPanel mainCustomTicketPanel = null;

    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null; // animation layer

    // logicals for controlling which fields are visible in tickets

    private boolean needsLimitPrice = false;

    /**
     * These flags, not the buttons' isVisible(), are what saveLayout and getViewPreferences write
     * for sell short, SSX and buy cover. So the stored choice survives while a button is hidden
     * for any other reason.
     */
    private boolean showSellShort = true;
    private boolean showBuyCover = true;
    private boolean showSSX = true;
    private boolean accountAllowsBuyCover = true;
    private boolean accountAllowsSellShort = true;
    private boolean accountAllowsSSX = true;
    /**
     * When true, doOrder skips the target-symbol and ticket/target account checks that apply to
     * new orders.
     */
    private boolean isChangeOrder = false;

    /**
     * Starts at 1, the neutral factor, until a subclass or setter changes it.
     */
    private int priceMultiplier = 1;

    private NTarget cycledTarget = null;

    /**
     * Holds the auto-send handler whose completion is still pending after a scheduled side click.
     */
    private AutoSendOrderActionHandler autoSendOrderTicketAction = null;

    private OEMessage resendOrderMessage = null;
    /**
     * When true, a successful send outside an OEMM parent frame always disposes the parent,
     * whatever the push-pin state.
     */
    private boolean wasResend = false;
    /**
     * Guard flag that marks when a destination update is in progress.
     */
    private boolean inOrderTicketUpdateDestAction = false;
    protected String midValue;

    /**
     * Read once when the ticket is built. The layouts check it to leave out the Last, Bid and Ask
     * controls, so a later change to the user's setting has no effect on an existing ticket.
     */
    protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

	/**
	 * Reused for every refill: both pegging updates clear it and build a new combo box model from
	 * it.
	 */
	protected final Vector<String> peggingCollection = new Vector<String>();
    protected final OEViewMorph viewMorph;

    protected boolean expertMode = false;       // for more <-> less

    /**
     * Final and not initialized here, so every constructor must assign it exactly once.
     */
    private final boolean bSplitButtons;

    protected boolean origShowToolbar = false;
    private Map<String, String> visibleButtonMap = null;

    // property to define the custom ticket object that contain user defined
    // ticket information when this view is associated with a special
    // custom ticket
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

    protected ActionAccountListListener accountItemListener;
    private KeyListener enterSendsOrderKeyListener = null;
    private final KeyListener janeStreetKeyListener = new JaneStreetKeyListener();
    private TradeActionListener tradeAL = new TradeActionListener();

	/**
	 * true if layout component map is initialized
	 */
	private boolean layoutComponentMapInitialized = false;
        
	// custom ticket layout fields of this ticket, by layout key
	private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();
    private SubDestinationListener subDestinationListener = new SubDestinationListener();
    private OrderTypeActionListener orderTypeActionListener = new OrderTypeActionListener();
    private SubAccountListener subAccountListener;
    private OrderEntryViewLayerUI layerUI;

    /**
     * The pretrade alert is shown at most once per view; nothing in this class clears the flag.
     */
    private AtomicBoolean pretradeAlertFired = new AtomicBoolean(false);

   private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);
    PretradeSizeLink pretradeSizeLink;

	private long lastDoOrderTimestamp = 0;

	/**
	 * Static, so one flag covers every order entry view in the JVM. Only the last line of
	 * initLayoutFieldDefMap sets it to true.
	 */
	private static boolean layoutFieldDefMapInitialized = false;
	// layout field definitions shared by all tickets, by layout key
	private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<String, OECustomTicketLayoutField>();

	/**
	 * -1 means no side has been selected yet.
	 */
	private int lastSelectedTradeType = -1;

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

    /**
     * Listener for the order type combo box. Updates the enabled states of the price fields when
     * order type changes.
     */

    class OrderTypeActionListener implements ActionListener {

        public OrderTypeActionListener() {
        }

        public OrderTypeActionListener(boolean changeOrder) {
            // Writes the outer flag directly, bypassing the side effects that setChangeOrder
            // applies on a change.
            isChangeOrder = changeOrder;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            orderTypeChanged();
        }
    }

    /**
     * Checks if urgency is a part of layout key and urgency is allowed on ticket
     */
    boolean isUrgencySupported() {
        // All three conditions are needed. The null check keeps urgencyComboBox from being
        // dereferenced when it was never created.
        return isLayoutFieldUsed("field.p72.dr.urgency") && (urgencyComboBox != null)
            && OECustomTargetTicketDefs.isAllowTargetUrgency();
    }

    /**
     * Adjusts the allowed order types and auto-populates text if any of the urgency is selected.
     */
    protected void handleUrgencySelectedAction() {
        if (isUrgencySupported()) {
            OEFieldDestination dest = getSelectedDestination();

            // Order types are refreshed only when urgency-specific order types are configured;
            // special handling is refreshed either way.
            if (OETargetUrgencyData.hasUrgencyOrderTypes()) // allows pre-defined config to skip this
            {
                updateOrderType(dest, true);
            }

            updateSpecialHandlingInstructions(dest, false);
        }
    }

    /**
     * Reinitializes the urgency data mapping and combo box and sets default values
     */
    private void reInitUrgencyAndSpecialHandling() {
        if (isUrgencySupported()) {
            urgencyComboBox.resetItems();
            handleUrgencySelectedAction();
        } else if (specialHandlingInstructions != null) {
            // Configured notes are reloaded only when urgency is not supported; the urgency path
            // refreshes special handling itself.
            specialHandlingInstructions.loadConfiguredNotes();
        }
    }

    /**
     * Initializes special handling defaults if specified in the defaults.
     */
    private void initSpecialHandlingDefaults() {
        // Cleared first, so a symbol or default set without special handling leaves the field
        // empty.
        specialHandlingInstructions.clear();

        SymbolData sd = getOrderSymbolData();

        if ((sd != null) && isLayoutFieldUsed("field.special.instructions")) {
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(
                    getSubscribedSymbolRootString());

            if (defaultSet != null) {
                String specialHandling = SpecialHandlingInstructions.getDefaultSpecialHandling(
                        getSelectedUrgency(), sd, getDefaults(), defaultSet);

                // The destination-dependent instructions are refreshed before the default text is
                // set, and only when a default exists.
                if (Util.isNotEmpty(specialHandling)) {
                    updateSpecialHandlingInstructions(getSelectedDestination(), false);
                    specialHandlingInstructions.setInstructions(specialHandling);
                }
            }
        }
    }

    /**
     * Sets the state of this OE View, if this is for change order.
     *
     * @param changeOrder true if this is a change order ticket
     */
    protected void setChangeOrder(boolean changeOrder) {
        // The dependent updates run only when the flag actually changes, so repeating the same
        // value does nothing.
        boolean prev = isChangeOrder;

        isChangeOrder = changeOrder;

        // initialize your state per isChangeOrder
        // when it actually changed, the logic is
        // modeled after OrderTypeActionListener
        if (prev != changeOrder) {
            this.orderTypeChanged();
            updateSpecialHandlingInstructions(getSelectedDestination(), false);
            this.shortLocateFields.setChangeOrder(changeOrder);
            this.createTargetField.setIsChangeOrder(changeOrder);
            this.adjTargetField.setIsChangeOrder(changeOrder);
        }
    }

    @Override
    public boolean isChangeTicket() {
        return isChangeOrder;
    }

    protected void orderTypeChanged() {
        JComboBox cb = jcbOrderType;
        Object itemObj = cb.getSelectedItem();

        if (itemObj instanceof OEFieldOrderType) {
            int orderType = ((OEFieldOrderType) itemObj).getInteger();
            // Pegging and peg offset start disabled for every order type; only the type 24 branch
            // turns pegging back on, and only when the destination is not Brut.
            ViewUtil.setEnabledComponent(jcbPegging, false);
            ViewUtil.setEnabledComponent(jtfPegOffset, false);
            ViewUtil.setEnabledComponent(jcbSubDestination, true);

            OEFieldDestination dest = getSelectedDestination();

            if (dest != null) {
                updateDisplay(dest);

                updateDisplayPrice(dest);

                boolean isBrut = destinationIs(dest, 2);
                boolean isInca = destinationIs(dest, 3);

                // Discretionary quantity is disabled here for Brut; the type 1 branch re-enables
                // it only for the Brut-Out strategy when the destination allows it.
                if (isBrut) {
                    updateSubDestinations(false);
                    ViewUtil.setEnabledComponent(jcbDiscrQty, false);
                    ViewUtil.setEnabledComponent(jtfDiscrQty, false);
                }

                if (isInca) {
                    updateSubDestinations(false);
                    updatePegging(dest);
                }

                switch (orderType) {
                    case 0:
                    case 4:
                        disablePrice();
                        disableStopLimit();
                        disableDisplaySize();

                        // special case for INCA
                        if (isInca) {
                            ViewUtil.setEnabledComponent(jlDisplayPrice, true);
                            ViewUtil.setEnabledComponent(jtfDisplayPrice, true);
                        }

                        break;

                    case 1:
                        enablePrice();
                        disableStopLimit();
                        enableDisplaySize(dest);

                        if (isBrut) {
                            String instruction =
                                jcbSubDestination.getSelectedStrategyDisplayName();

                            if ("Brut-Out".equalsIgnoreCase(instruction)) {
                                ViewUtil.setEnabledComponent(jcbDiscrQty, dest.allows(
                                        32768));
                                ViewUtil.setEnabledComponent(jtfDiscrQty, dest.allows(
                                        32768));
                            }
                        } else if (isInca) {
                            ViewUtil.setEnabledComponent(jlDisplayPrice, true);
                            ViewUtil.setEnabledComponent(jtfDisplayPrice, true);
                        }

                        break;

                    case 2:
                        disablePrice();
                        enableStopLimit();
                        enableDisplaySize(dest);

                        break;

                    case 3:
                        enablePrice();
                        enableStopLimit();
                        enableDisplaySize(dest);

                        break;

                    case 10:
                        enablePrice();
                        disableStopLimit();
                        disableDisplaySize();

                        break;

                    case 24:
                        if (!isBrut) {
                            ViewUtil.setEnabledComponent(jcbPegging, true);
                            // Reselecting the current item still makes JComboBox fire an action
                            // event, so pegging listeners re-run now that the box is enabled.
                            jcbPegging.setSelectedItem(jcbPegging.getSelectedItem());

                            if (isInca) {
                                updateSubDestinationsForIncaPegging();
                                ViewUtil.setEnabledComponent(jlDisplayPrice, true);
                                ViewUtil.setEnabledComponent(jtfDisplayPrice, true);
                            }
                        }

                        enablePrice();
                        disableStopLimit();
                        enableDisplaySize(dest);

                        break;

                    default:
                        enablePrice();
                        disableStopLimit();
                        enableDisplaySize(dest);

                        break;
                }
            }

            // Pass the order type on to the algo strategy selection
            setAlgoStrategyOrderType(orderType);
            refreshSummaryView();
            // Add plugin for PMS Compliance on order type change
            updatePMSComplianceOrderPlugin();
        }

        // On a change-order ticket a held order keeps the sub-destination editable. The
        // destination is looked up only to make sure one exists.
        if (isChangeOrder) {
            OEFieldDestination destField = null;

            if (isCustomDest && (customDestParent != null)) {
                destField = customDestParent;
            }

            if (destField == null) {
                destField = getSelectedDestination();
            }

            if (destField != null) {
                boolean bHeld = jcbHeld.isHeld();

                if (bHeld) {
                    jcbSubDestination.setEnabled(true);
                }
            }
        }
    }

    private class TradeActionListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent event) {
            // If the event did not come from a TradeTypeButton, the side stays 0.
            int side = 0;
            Object source = event.getSource();
            if (source instanceof TradeTypeButton) {
                side = ((TradeTypeButton) source).getTradeType();
            }
            resetFocusDoOrder(new DoOrderParams(side), true);
        }
    }

	/**
	 * A null name is always enabled. Only for destinationIs(2) with a MKT order type is every name
	 * but "Brut-Out" disabled.
	 */
	private boolean enableInstruction(String displayName) {
		boolean enableIt = true;
		if (displayName != null && destinationIs(2)) {
			OEFieldOrderType orderTypeField = (OEFieldOrderType) jcbOrderType.getSelectedItem();
			if (orderTypeField != null) {
				String itemStr = orderTypeField.getDisplayString();
				if (itemStr.equals("MKT")) {
					if (!displayName.equals("Brut-Out"))
						enableIt = false;
				}
			}
		}
		return enableIt;
	}

    private class ActionAccountListListener implements ItemListener {
        @Override
        public void itemStateChanged(ItemEvent e) {
            Object obj = e.getSource();
            if (obj instanceof AccountComboBox) {
                Object selected = ((AccountComboBox) obj).getSelectedItem();
                // Selections that are not OEMessageAccount, such as placeholders, are ignored
                // completely.
                if (selected instanceof OEMessageAccount) {

                    JComponent component = shortLocateFields.getShortLocateField();
                    // The auto-borrow choice is re-derived from the new account only when the
                    // locate field is a combo box and no locate has been approved yet. An approved
                    // locate keeps its selection. The field state is refreshed in either case.
                    if (component instanceof JComboBox && !shortLocateFields.isApproved()) {
                        AutoBorrowUtil.setComboBoxToAccount((JComboBox) component,
                                (OEMessageAccount) selected,
                                AutoBorrowUtil.getDestinationFromComboBoxItem(jcbDestination.getSelectedItem()),
                                getSymbolData());
                    }
                    shortLocateFields.updateState();
                }
            }
        }
    }

	private class ActionExpertActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			// Stays empty for an unknown source, so no command matches.
			String command = "";
			if (obj instanceof JCheckBoxMenuItem) {
				command = ((JCheckBoxMenuItem) obj).getActionCommand();
			} else if (obj instanceof AbstractButton) {
				command = ((AbstractButton) obj).getActionCommand();
			} else if (obj instanceof ToggleUtilityButton) {
				command = ((ToggleUtilityButton) obj).getActionCommand();
			}
			if (command.equals(OEMenuConstants.MENU_ITEM_EXPERT)) {
				expertMode = !expertMode;
				viewMoreImmediately(expertMode);
				// The montage is not packed; other tickets resize to the new expert layout. The
				// master view is told later on the event thread.
				if (!isOEMontage()) {
					pack();
				}
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						OEMasterView master = getMasterView();
						if (master != null) {
							master.expertModeViewChanged(expertMode);
						}
					}
				});
			}
		}
	}

	@Override
	public String computeTitle() {
		return super.computeTitle(isConnected(), viewMorph);
	}

	@Override
	public void targetChanged(NTarget target) {
		// Target updates are handled only when shouldProcessCycledTarget agrees; change-order mode
		// is closed after plugins are told.
		if (shouldProcessCycledTarget(target, isChangeOrder)) {
			notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
			closeChangeOrderMode(false);
		}
	}
	
	@Override
	public void updateSelectedTarget(NTarget selectedTarget, boolean processOverridePrefs,
			boolean isTargetSelectionChanged) {
		// With no target, side buttons and Send are re-enabled and the destination filter is
		// removed.
		if (selectedTarget == null) {			
			log.debug("Clearing target order selection (target==null)");
			setAllSideButtonsEnabled(true);
			jbSend.setEnabled(true);
			jcbDestination.setDestinationFilter(null);
		} else {
			boolean doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
			String targetAccount = selectedTarget.getAccount();
			boolean accountsMatch = doesTargetAccountMatchCurrent(targetAccount);
			log.debug(
					"Target selected: " + selectedTarget.getSide() + ", " + selectedTarget.getOrderLeaves() + ", "
							+ selectedTarget.getPreferredSymbol() + ", " + selectedTarget.getAccount());
			updateSideButtonsWithTarget(selectedTarget);
			// Target values are applied only outside change-order mode, and only if the accounts
			// match or the override preference moves the account to the target's.
			if (!isChangeOrder && (doAccountOverride || accountsMatch)) {
				if (doAccountOverride && !accountsMatch) {
					try {
						log.debug("Setting account to: " + targetAccount);
						getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);
					} catch (Exception e) {
						// A failed account switch is logged and the rest of the overrides still
						// run.
						log.error("Unable to set account to subTarget's account", e);
					}
				}
				doTargetDestinationListFilter(selectedTarget);
				if (processOverridePrefs) {
					boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity",
							false);
					boolean doPriceOverride = getDefaults().getBooleanProperty(null,
							"tms.overridePriceWithTarget", false);
					boolean doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget",
							false);
					boolean doExpireOverride = getDefaults().getBooleanProperty(null,
							"tms.overrideExpireWithTarget", false);
					boolean doOrderNoteOveride = getDefaults().getBooleanProperty(null,
							"tms.overrideOrderNoteWithTarget", true);
					boolean doCustomTextOveride = getDefaults().getBooleanProperty(null,
							"tms.overrideCustomTextWithTarget", false);
					// The size override is skipped while the user is editing the size.
					if (doQuantityOverride && !isSizeBeingEdited) {
						doTargetSizeOverride(selectedTarget);
					}
					if (doDestOverride) {
						doTargetDestinationOverride(selectedTarget);
					}
					if (doPriceOverride) {
						doTargetPriceOverride(selectedTarget);
					} else if (isTargetSelectionChanged) {
						defaultPrice();
						if (!clickTradingSymbolCycled) {
							setNeedsLimitPrice(true);
						}
					}
    				if (doExpireOverride) {
							doTargetExpiresOverride(selectedTarget);
					}
					doTargetSubAccountOverride(selectedTarget);
					if (doCustomTextOveride) {
						doTargetCustomTextOverride(selectedTarget);
					}
					super.doTargetUrgencyOverride(selectedTarget);
					// The order-note preference defaults to true and governs both the memo and the
					// special instruction.
					if (doOrderNoteOveride) {
						doTargetMemoOverride(selectedTarget);
					}
						if (doOrderNoteOveride) {
							doTargetSpecialInstructionOverride(selectedTarget);
					}
					if (FeatureData.useClearingBroker()) {
							// Run on a later event-thread pass instead of inline.
							SwingUtilities.invokeLater(() -> doClearingBrokerOverride(selectedTarget));
					}
					if (jcbSettleCcy != null && isLayoutFieldUsed("field.settlement.currency")) {
						doSettleCcyOverride(selectedTarget);
					}
					if (jcbSettleType != null && isLayoutFieldUsed("field.settlementtype.combo")) {
							doSettlementTypeOverride(selectedTarget);
					}
						doPMSComplianceTargetOverride(selectedTarget);
				}
			}
		}
		// Plugins and the OK button are notified for every call, including a null target and a
		// skipped override.
		notifyPlugins(this, new AutoPluginActionEvent(this, 13, selectedTarget));
		notifyOKButton();
	}

    private class SubAccountListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            updateSubAccountDependentFields();
        }
    }

    public OrderEntryView(MainFrame parentFrame, boolean showToolBar, OEViewMorph viewMorph, boolean bSplitButtons,
                             Map<String, String> visibleButtonMap) throws Exception {
        mainFrame = parentFrame;
        this.bSplitButtons = bSplitButtons;
        this.visibleButtonMap = visibleButtonMap;
        customTicket = null;
        isCustomTicketWizard = false;
        // The Mac row spec is set before constructorInit so that it is already in place while the
        // layout is built.
        if (OSUtil.isMac()) {
            COMP_ROW_SPEC = "d";
        }
        // Only this constructor turns STANDARD_CUSTOM into STANDARD, so views built through it
        // never take the STANDARD_CUSTOM branches in addToolBar or requestInitialFocus. The
        // custom-ticket constructor keeps the morph as given.
        if (viewMorph == OEViewMorph.STANDARD_CUSTOM) {
            this.viewMorph = OEViewMorph.STANDARD;
        } else {
            this.viewMorph = viewMorph;
        }
        origShowToolbar = showToolBar;
        constructorInit();
        log.debug("OrderEntryView created");
    }

    public OrderEntryView(MainFrame parentFrame, boolean showToolBar, OEViewMorph viewMorph, boolean bSplitButtons,
                             Map<String, String> visibleButtonMap, OECustomTicket customTicket) throws Exception {
        this(parentFrame, showToolBar, viewMorph, bSplitButtons, visibleButtonMap, customTicket, false);
    }

    public OrderEntryView(MainFrame parentFrame, boolean showToolBar, OEViewMorph viewMorph, boolean bSplitButtons,
                             Map<String, String> visibleButtonMap, OECustomTicket customTicket, boolean isCustomTicketWizard)
            throws Exception {
        mainFrame = parentFrame;
        this.bSplitButtons = bSplitButtons;
        this.visibleButtonMap = visibleButtonMap;
        this.customTicket = customTicket;
        this.isCustomTicketWizard = isCustomTicketWizard;
        if (OSUtil.isMac()) {
            COMP_ROW_SPEC = "d";
        }
        this.viewMorph = viewMorph;
        origShowToolbar = showToolBar;
        constructorInit();
        log.debug("OrderEntryView created");
    }

    public void constructorInit() {
        doInit();
    }

    public void doInit() {
        init();
        // The toolbar can only be hidden after init() has run, and listeners are attached after
        // the components exist.
        if (!origShowToolbar) {
            toolBar.setVisible(false);
        }
        addListeners();
        // The Jane Street traversal policy is installed only when a top panel was built. Otherwise
        // focus order stays at the container default.
        if (viewMorph == OEViewMorph.JANESTREET && ticketTopPanel != null) {
            ticketTopPanel.setFocusTraversalPolicyProvider(true);
            ticketTopPanel.setFocusTraversalPolicy(new JaneStreetFocusTraversalPolicy());
        }
        PretradeMonitor.instance().addListener(this);
        // This is cleared last, so anything that checks isInitializing sees true for the whole of
        // setup.
        isInitializing = false;
    }

    @Override
    public void setVisible(boolean visible) {
        OEMessageAccount account = getAccountInfo();
        // A per-symbol default account is applied only when the view is being shown and has no
        // account yet. It runs before the frame becomes visible, and an empty setting leaves the
        // account unset.
        if (visible && account == null) {
            OrderEntryDefaults localDefaults = getDefaults();
            if (localDefaults != null) {
                OrderDefaultSet defaultSet = localDefaults.getOrderDefaultSet(getSubscribedSymbolRootString());
                if (defaultSet != null) {
                    String value = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, defaultSet, "oe.account.name");
                    if (Util.isNotEmpty(value)) {
                        setAccount(value);
                    }
                }
            }
        }
        super.setVisible(visible);
        // The title is refreshed only after the frame is shown, so it reflects the account chosen
        // above.
        if (visible) {
            setTitle();
        }
    }

    @Override
    public void addListeners() {
        StringOut.println(47, "-->Adding listeners OrderEntryView<--");
        super.addListeners();
        itemListener = new ViewItemListener();
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);

        addXmlDestLoadCompleteListener();

        if (viewMorph == OEViewMorph.JANESTREET) {
            View.addViewKeyListener(this, janeStreetKeyListener);
        }
        // Enter sends the order only when the custom ticket supports it and a single trade button
        // is found. If the lookup returns null, no key listener is added.
        if (isCustomTicket() && isDoOrderOnEnterSupported(customTicket)) {
            JButton tradeButton = getOneAndOnlyTradeButton(customTicket, getLayoutComponentMap());

            if (tradeButton != null) {
                enterSendsOrderKeyListener = new OEView.DoOrderOnEnterKeyListener(tradeButton);
                View.addViewKeyListener(ticketTopPanel, enterSendsOrderKeyListener);
            }
        }
        jtfReserve.getTextField().addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent ev) {
            }

            @Override
            public void focusLost(FocusEvent ev) {
                // The reserve is clamped to the order size when its field loses focus. For
                // example, a size of 500 with a reserve of 800 sets the reserve back to 500. A
                // reserve at or below the size is left alone.
                if (jtfReserve.getEditorValue() > jtfSize.getInteger()) {
                    jtfReserve.setText(String.valueOf(jtfSize.getInteger()));
                }
            }
        });

        // The sub-account listener is attached only when the sub-accounts feature is on, so
        // subAccountListener stays null otherwise.
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountListener = new SubAccountListener();
            subAccountCombo.addActionListener(subAccountListener);
        }

        // Only custom tickets narrow the destination list whenever the settlement type changes.
        if (isCustomTicket()){
            jcbSettleType.addActionListener(e -> updateDestinationsBySettlementType(jcbSettleType, jcbDestination));
        }
    }

    @Override
    public void removeListeners() {
        StringOut.println(47, "-->Removing listeners OrderEntryView<--");
        super.removeListeners();

        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        messageListener = null;
        EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
        serviceChangedListener = null;

        removeToolBarListeners();
        if (viewMorph == OEViewMorph.JANESTREET) {
            View.removeViewKeyListener(this, janeStreetKeyListener);
        }

        // The enter listener is removed from the same panel it was added to, then nulled so a
        // second call does nothing.
        if (enterSendsOrderKeyListener != null) {
            View.removeViewKeyListener(ticketTopPanel, enterSendsOrderKeyListener);
            enterSendsOrderKeyListener = null;
        }
    }

    private void addToolBar() {
        boolean expertButtonSupported = true;
        // STANDARD_CUSTOM views get a toolbar without the expert button.
        if (viewMorph == OEViewMorph.STANDARD_CUSTOM) {
            expertButtonSupported = false;
        }
        toolBar = new OEToolBar(this, 0, true, expertButtonSupported, launchedByClickTrading());
        addToolBarListeners();
    }

    @Override
    public OEToolBar getToolBar() {
        return ((OEToolBar) toolBar);
    }

    @Override
    public void addToolBarListeners() {
        super.addToolBarListeners();
        OEToolBar oetb = getToolBar();
        if (oetb != null) {
            expertActionListener = new ActionExpertActionListener();
            oetb.addActionListener(OEMenuConstants.MENU_ITEM_EXPERT, expertActionListener);
            accountItemListener = new ActionAccountListListener();
            oetb.addItemListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountItemListener);
        }

    }

    @Override
    protected void removeToolBarListeners() {
        super.removeToolBarListeners();
        OEToolBar oetb = getToolBar();
        if (oetb != null) {
            oetb.removeActionListener(OEMenuConstants.MENU_ITEM_EXPERT, expertActionListener);
            oetb.removeItemListener(OEMenuConstants.MENU_ITEM_SET_ACCOUNT, accountItemListener);
        }
    }

    @Override
    public void requestInitialFocus() {
        requestInitialFocus(false);
    }

    @Override
    public void requestInitialFocus(boolean inWindow) {
        // Focus is chosen in priority order. The morph default comes first, then resend or action
        // tickets switch to the size field, then a click-trading component overrides everything,
        // and finally the symbol field is the fallback.
        Component focusComp = jtfSymbol;
        switch (viewMorph) {
            case STANDARD_CUSTOM:
                if (customTicket != null) {
                    String field = customTicket.getInitialFocusField();
                    if (Util.isNotEmpty(field)) {
                        Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
                        OECustomTicketLayoutField focusField = comps.get(field);
                        if (focusField != null) {
                            focusComp = focusField.getFieldComponent();
                        }
                    }
                    // The combined size and leaves component is not focused directly. Its size
                    // spinner takes the focus instead.
                    if (focusComp == sizeLeavesFields) {
                        focusComp = jtfSize;
                    }
                }
                break;
            case JANESTREET:
                // Jane Street always requests focus within the window. MDI frames start on size,
                // and other frames start on the trade type.
                inWindow = true;
                if (ILFrame.isMDI(this)) {
                    focusComp = jtfSize;
                } else {
                    focusComp = jcbTradeType;
                    jcbTradeType.requestFocusInWindow();
                }
                break;
            case STANDARD:
            default:
                focusComp = jtfSymbol;

                break;
        }
        if (wasResend || isActionTicket()) {
            focusComp = jtfSize;
        }

        if (clickTradingFocusComponent != null) {
            focusComp = clickTradingFocusComponent;
        }
        // just make sure the focus is set to something
        if (focusComp == null) {
            focusComp = jtfSymbol;
        }

        if (focusComp != null) {
            // Outside the in-window case, focus is also requested again later on the event thread,
            // in case the immediate request does not take effect.
            if (inWindow) {
                focusComp.requestFocusInWindow();
            } else if (focusComp != null) {
                focusComp.requestFocusInWindow();
                NSwingUtils.setFocusInvokeLater(focusComp);
            }
        }


    }

    @Override
    public void loadLayout(String name, SettingsData layout) {
        loadLayout(name, layout, false);
    }

    public void loadLayoutResendOrder(String name, SettingsData layout) {
        // This is the same as loadLayout except that the third argument is true, which marks the
        // load as a resend.
        loadLayout(name, layout, true);
    }

    /**
     * Applies a saved layout. Account, symbol, destination, order type, time in force, restriction
     * and account type are loaded only for a fresh, non-change ticket, and all but the account
     * only while connected. Button visibility, expert mode, font and broker fields are applied
     * every time.
     */
    public void loadLayout(final String layoutName, final SettingsData layoutData, final boolean resend) {
        log.debug("Loading layout= " + layoutName);

        super.loadLayout(layoutName, layoutData);

        String d = null; // hold value from settings
        int intValue = 0;

        // A resend or a change ticket keeps its own order values, so the layout must not overwrite
        // them.
        if (!resend && !isChangeTicket()) {
            // onetime loading preference
            // first get account name

            d = layoutData.get(layoutName + ACCOUNT_NAME);

            // The account is applied before the symbol and destination, and even when not
            // connected.
            setAccountIfPresent(d);

            if (isConnected()) {
                d = layoutData.get(layoutName + SYMBOL_ID);
                // A stored symbol is skipped when the layout disallows it or the ticket was
                // launched by click trading.
                if (d != null && layoutData.isLoadSymbol() && !launchedByClickTrading()) {
                    // no exchange prompt while the symbol is set from the layout
                    jtfSymbol.enablePromptForExchange(false);
                    getSymbolTextField().setText(d, false);
                    jtfSymbol.enablePromptForExchange(true);
                }

                // The link state is read only while connected, and is applied only when a toolbar
                // exists.
                intValue = getLinkedValue(layoutName, layoutData);
                log.debug(layoutName + ", linked= " + intValue);

                if (getToolBar() != null) {
                    getToolBar().getLinkButton().setLinked(intValue);
                }

                d = layoutData.get(layoutName + DESTINATION);
                if (d != null) {
                    jcbDestination.setSelectedItem(d);
                }

                d = layoutData.get(layoutName + ORDERTYPE_ID);
                if (d != null) {
                    jcbOrderType.setSelectedItem(d);
                }

                d = layoutData.get(layoutName + TIME_IN_FORCE);
                if (d != null) {
                    jcbExpire.setSelectedItem(d);
                }

                d = layoutData.get(layoutName + RESTRICTION);
                if (d != null) {
                    setAON(d);
                }

                d = layoutData.get(layoutName + ACCOUNT_TYPE);
                if (d != null) {
                    setAccountType(d);
                }
            }
        }

        // Defaults to false when absent. The defaults are updated only when a toolbar exists.
        boolean booleanValue = layoutData.getBoolean(layoutName + "oe.key.refrence.id.display", false);
        final OEToolBar oeToolBar = getToolBar();

        if (oeToolBar != null) {
            getDefaults().setProperty(null, "oe.key.refrence.id.display", Boolean.toString(booleanValue));
            oeToolBar.setVisibleRefID(booleanValue);
        }

        // trade types whose buttons are shown
        final EnumSet<TradeType> supportedTradeTypes = EnumSet.noneOf(TradeType.class);
        // Cancel buttons
        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showCancelLast", true);
        // The defaults record the button's actual visibility after the call, not the raw stored
        // value.
        jbCancelLast.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showCancelLast", Boolean.toString(jbCancelLast.isVisible()));

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showCancelSymbol", true);
        jbCancelSymbol.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showCancelSymbol", Boolean.toString(jbCancelSymbol.isVisible()));

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showCancelAll", true);
        jbCancelAll.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showCancelAll", Boolean.toString(jbCancelAll.isVisible()));

        // -- show trade type buttons
        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showBuy", true);
        jbBuy.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showBuy", Boolean.toString(jbBuy.isVisible()));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.BUY);
        }

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showSell", true);
        jbSell.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showSell", Boolean.toString(jbSell.isVisible()));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.SELL);
        }

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showSellShort", true);
        // Keep the flag, the button and the defaults together. saveLayout writes the flag.
        showSellShort = booleanValue;
        jbSellShort.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showSellShort", Boolean.toString(showSellShort));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.SELL_SHORT);
        }

        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.showSSX", true);
        showSSX = booleanValue;
        jbSSX.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.showSSX", Boolean.toString(showSSX));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.SELL_SHORT_EXEMPT);
        }

        // This key has no "show" prefix. saveLayout and getViewPreferences use the same spelling,
        // so all three must change together.
        booleanValue = layoutData.getBoolean(layoutName + ".BTN." + "oe.view.buyCover", true);
        showBuyCover = booleanValue;
        jbBuyCover.setVisible(booleanValue);
        getDefaults().setProperty(null, "oe.view.buyCover", Boolean.toString(showBuyCover));
        if (booleanValue) {
            supportedTradeTypes.add(TradeType.BUY_COVER);
        }

        // The combo offers only the trade types whose buttons are enabled above. If every button
        // is off, it gets an empty set.
        jcbTradeType.showTradeTypes(supportedTradeTypes, false);

        if (sizeButtonGrid != null) {
            sizeButtonGrid.loadLayout(layoutName, layoutData, getDefaults(), "oe.view.stock.qtyPadValue");
        }

        // With no stored value, the current expertMode is kept. Boolean.valueOf gives false for
        // anything other than "true", ignoring case.
        d = layoutData.get(layoutName + EXPAND_ID);
        if (d != null) {
            expertMode = Boolean.valueOf(d).booleanValue();

            viewMore(expertMode);

            // update the expert button here
            if (expertMode && getToolBar() != null) {
                OEToolBar oetb = getToolBar();
                if (oetb.newExpertButton != null) {
                    oetb.newExpertButton.setSelected(expertMode);

                    oetb.getComponent(OEMenuConstants.MENU_ITEM_EXPERT);
                }
            }
        }

        // -- font of the entire ticket
        Font font = layoutData.getFont(layoutName, this.getCurrentFont());
        // setCurrentFont may hand back a different font. The returned one is what the defaults and
        // initFont receive.
        font = setCurrentFont(font);
        getDefaults().setFont(font);
        initFont(font);

        //
        //  View broker-specific fields
        //
        boolean brokerFieldsExpanded = layoutData.getBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, true);
        setBrokerFieldsExpanded(brokerFieldsExpanded);


        // The compliance plugin state is loaded last, after the standard fields are set.
        loadLayoutPMSCompliancePlugin(layoutName, layoutData);

    }

    @Override
    public void saveLayout(final String layoutName, final SettingsData layoutData) {
        super.saveLayout(layoutName, layoutData);

        log.debug("Saving layout= " + layoutName);

        if (isConnected()) {
            String async = getSubscribedSymbolString();
            if (async != null) {
                layoutData.put(layoutName + SYMBOL_ID, async);
            }

            Object obj = jcbOrderType.getSelectedItem();
            // Saved as the display string, which loadLayout passes back to setSelectedItem.
            if (obj instanceof OEFieldOrderType) {
                OEFieldOrderType otypeF = (OEFieldOrderType) obj;
                layoutData.put(layoutName + ORDERTYPE_ID, otypeF.getDisplayString());
            }

            async = (String) jcbExpire.getSelectedItem();
            if (async != null) {
                layoutData.put(layoutName + TIME_IN_FORCE, async);
            }

            obj = jcbDestination.getSelectedItem();
            // A destination object is stored by its destination name. A plain string item is
            // stored as is, and any other item is not saved.
            if (obj instanceof OEFieldDestination) {
                OEFieldDestination destF = (OEFieldDestination) obj;
                layoutData.put(layoutName + DESTINATION, destF.getDestination());
            } else if (obj instanceof String) {
                layoutData.put(layoutName + DESTINATION, (String) jcbDestination.getSelectedItem());
            }

            // Written even when the text is empty. loadLayout then calls setAON with that text.
            layoutData.put(layoutName + RESTRICTION, jtbPart.getText());

            // account type is a toggle button text
            async = jtbAccountType.getText();
            if (async != null) {
                layoutData.put(layoutName + ACCOUNT_TYPE, async);
            }

            OEMessageAccount acct = getAccountInfo();
            if (acct != null) {
                String accountName = acct.getDisplayName();
                // A missing or empty account name leaves any previously stored name in place.
                if (accountName != null && accountName.length() > 0) {
                    layoutData.put(layoutName + ACCOUNT_NAME, accountName);
                }
            }
        }
        boolean booleanValue = jbCancelLast.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showCancelLast", booleanValue);
        booleanValue = jbCancelSymbol.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showCancelSymbol", booleanValue);
        booleanValue = jbCancelAll.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showCancelAll", booleanValue);

        // -- save the trade type buttons
        booleanValue = jbBuy.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showBuy", booleanValue);
        booleanValue = jbSell.isVisible();
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showSell", booleanValue);
        // The flags are written rather than the buttons' visibility, as in loadLayout.
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showSellShort", showSellShort);
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.showSSX", showSSX);
        layoutData.putBoolean(layoutName + ".BTN." + "oe.view.buyCover", showBuyCover);

        if (sizeButtonGrid != null) {
            sizeButtonGrid.saveLayout(layoutName, layoutData);
        }

        // -- save font
        layoutData.putFont(layoutName, this.getCurrentFont());

        // -- Expert Mode
        layoutData.put(layoutName + EXPAND_ID, String.valueOf(expertMode));
        layoutData.putBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, isBrokerFieldsExpanded());

        saveLayoutPMSCompliancePlugin(layoutName, layoutData);
    }

    @Override
    public void getViewPreferences(final OrderEntryDefaults prefs, final boolean changed) {
        final OrderEntryDefaults localDefaults = getDefaults();

        prefs.setProperty(null, "oe.view.viewType", localDefaults.getProperty(null, "oe.view.viewType", OEViewMorph.STANDARD.toString()));
        prefs.setProperty(null, "oe.view.customTicketKey", localDefaults.getProperty(null, "oe.view.customTicketKey", "[none]"));
        prefs.setProperty(null, "oe.view.autotab", localDefaults.getProperty(null, "oe.view.autotab", "false"));
        prefs.setProperty(null, "oe.view.splitbutton", localDefaults.getProperty(null, "oe.view.splitbutton", "false"));
        prefs.setProperty(null, "oe.key.changeOrder.enabled", localDefaults.getProperty(null, "oe.key.changeOrder.enabled", "false"));

        // -- save cancel button status
        boolean b = jbCancelLast.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showCancelLast", b);

        b = jbCancelSymbol.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showCancelSymbol", b);

        b = jbCancelAll.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showCancelAll", b);

        // -- save trade type buttons visible or not
        b = jbBuy.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showBuy", b);
        b = jbSell.isVisible();
        prefs.setBooleanProperty(null, "oe.view.showSell", b);
        prefs.setBooleanProperty(null, "oe.view.showSellShort", showSellShort);
        prefs.setBooleanProperty(null, "oe.view.showSSX", showSSX);
        prefs.setBooleanProperty(null, "oe.view.buyCover", showBuyCover);


        super.getViewPreferences(prefs, changed);
    }

    /**
     * The codes match those passed to the TradeTypeButton constructors: 1 buy, 2 sell, 3 sell
     * short, 6 SSX, 99 buy cover. Any other code returns null.
     */
    private static Color getTradeTypeBGColor(int tradeType) {
        Color bg = null;
        switch (tradeType) {
            case 1:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
            case 2:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
            case 3:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
            case 6:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
            case 99:
                bg = OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND);
                break;
        }
        return bg;
    }

    /**
     * No field is treated as locked here. Everything clearAllFields resets is cleared.
     */
    public void clearUnlockedFields() {
        clearAllFields();
    }

    /**
     * Empties the destination-dependent choice lists. The special handling update is called with
     * false, whereas clearAllFields passes true.
     */
    public void clearDestinationRelatedFields() {

        jcbSubDestination.removeAllItems();
        jcbOrderType.removeAllItems();
        jcbExpire.removeAllItems();
        jcbPegging.removeAllItems();
        updateSpecialHandlingInstructions(null, false);
    }

    /**
     * Resets the ticket to empty. The destination goes to the none entry, numeric fields to 0.0,
     * and the price buttons back to the blank label they were built with.
     */
    protected void clearAllFields() {
        jtfSymbol.setText("");

        jtfSize.setValue(0.0);
        sizeLeavesFields.clearAllFields();

        jtfLimitPrice.setValue(0.0);
        jtfLimitPriceBuy.setValue(0.0);
        jtfLimitPriceSell.setValue(0.0);

        jtfStopPrice.setValue(0.0);

        jcbDestination.setSelectedItem(OrderEntryStrings.NONE_STRING);

        jcbHeld.setHeld(false);

        createTargetField.clearTicketField();

        complianceOverrideCheckBox.setSelected(false);

        customText1.setText("");
        customText2.setText("");
        customText3.setText("");
        memoTextField.setText("");

        // Index -1 leaves the combo with no selection.
        subAccountCombo.setSelectedIndex(-1);

        updateSpecialHandlingInstructions(null, true);

        jbLast.setPrice(0.0d, " ");
        jbBid.setPrice(0.0d, " ");
        jbAsk.setPrice(0.0d, " ");

        // Run after all fields are reset so the side buttons reflect the cleared state.
        updateSideButtons();

        // Only this full clear drops the reference id.
        clearRefId();
    }

    /**
     * Unlike clearAllFields, this keeps the destination and skips the special handling and
     * reference id updates. It also zeroes the peg offset and deselects expire, sub-destination
     * and pegging.
     */
    protected void clearJaneStreetFields() {
        jtfSymbol.setText("");

        jbLast.setPrice(0.0d, " ");
        jbBid.setPrice(0.0d, " ");
        jbAsk.setPrice(0.0d, " ");

        jtfSize.setValue(0.0);
        sizeLeavesFields.clearAllFields();

        jtfLimitPrice.setValue(0.0);
        jtfLimitPriceBuy.setValue(0.0);
        jtfLimitPriceSell.setValue(0.0);

        jtfStopPrice.setValue(0.0);

        jtfPegOffset.setValue(0.0);

        jcbExpire.setSelectedIndex(-1);
        jcbSubDestination.setSelectedIndex(-1);
        jcbPegging.setSelectedIndex(-1);

        jcbHeld.setHeld(false);

        createTargetField.clearTicketField();

        complianceOverrideCheckBox.setSelected(false);

        customText1.setText("");
        customText2.setText("");
        customText3.setText("");
        memoTextField.setText("");

        subAccountCombo.setSelectedIndex(-1);

        updateSideButtons();
    }

  class DestinationActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      Object obj = e.getSource();
      if (obj instanceof DestinationComboBox) {
        // Destination changes are processed only while listenToDestinationChanges is set, so
        // clearing the flag mutes selection changes.
        if (listenToDestinationChanges) {
          doDestinationChanged((DestinationComboBox) obj);
        }
      }
    }
  }

	@Override
	protected void notifyPlugins(OEView source, AutoPluginActionEvent event) {
		// A null event is dropped before the superclass sees it.
		if (event == null) {
			return;
		}
		super.notifyPlugins(source, event);

		int eventType = event.getEventType();
		if (eventType == 1) {
			orderMktValueFields.setSymbolData(getSymbolData());
			notionalValueField.setSymbolData(getSymbolData());
			shortLocateFields.symbolChanged();
			cycleDestRecommendMessage(eventType);
			cycleAccountMessage();
			cycleIOISide();
			updatePMSComplianceOrderPlugin();
		}
		else if (eventType == 2) {
			cycleDestRecommendMessage(eventType);
			cycleAccountMessage();
		}
		else if (eventType == 5) {
			orderMktValueFields.updateSummary();
			// Exceptions are printed instead of thrown, so the compliance update below still runs.
			try {
				notifyAlgoStrategyPrice();
			} catch (Exception e) {
				e.printStackTrace();
			}
			updatePMSComplianceOrderPlugin();
		}
		else if (eventType == 4) {
			orderMktValueFields.updateSummary();
			notionalValueField.updateNotionalValueFromSize();
			try {
				if (eventType == 4) {
					shortLocateFields.sizeChanged();
					notifyAlgoStrategyQuantity();
					cycleDestRecommendMessage(eventType);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			updatePMSComplianceOrderPlugin();
		}
	} // notifyPlugins

	private void notifyAlgoStrategyValues() {
		notifyAlgoStrategyOrderType();
		notifyAlgoStrategyQuantity();
		notifyAlgoStrategyPrice();
	}

	// in order to keep algo strategy plugin updated of current tab
	// notify of order type, qty and price changes
	private void notifyAlgoStrategyOrderType() {
		Object itemObj = jcbOrderType.getSelectedItem();
		if (itemObj instanceof OEFieldOrderType) {
			int orderType = ((OEFieldOrderType)itemObj).getInteger();
			setAlgoStrategyOrderType(orderType);
		}
	}

	private void notifyAlgoStrategyQuantity() {
		// The cast drops the fraction, so 150.9 is sent as 150.
		setAlgoStrategyOrderQuantity((int)jtfSize.getDouble());
	}

	private void notifyAlgoStrategyPrice() {
		try {
			String strPrice = jtfLimitPrice.getText();
			double dblPrice = jtfLimitPrice.getDouble();

			Double price = null;
			// "MKT" sends a null price. Any other text is rounded using the display price base.
			// Failures are printed and no price is sent.
			if ("MKT".equals(strPrice)) {
				price = null;
			} else {
				price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase());
			}

			setAlgoStrategyOrderPrice(price);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	class SizeDocListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			handleEvent();
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			handleEvent();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
		}

		private void handleEvent() {
			if (!jtfSize.isCommitting()) { // skip while the spinner is committing its value
				isSizeBeingEdited = true;

				// A reserve larger than the new size is reset to 0, and its maximum is left
				// unchanged. For example, size 500 with reserve 800 gives reserve 0, while size
				// 1000 with reserve 200 caps the reserve at 1000.
				if (jtfSize.getInteger() < jtfReserve.getInteger()) {
					jtfReserve.setValue(0.0); // reset reserve value
				} else {
					jtfReserve.setMaximum(jtfSize.getInteger());
				}

				// Min fill can never exceed the order size.
				jtfMinFill.setMaximum(jtfSize.getInteger());
				// Plugins are notified later on the event queue, after this document event
				// finishes. The size is read again at that time.
				SwingUtilities.invokeLater(new SizeChangedNotifier());

				if (pretradeSizeLink != null) {
					pretradeSizeLink.setSize(OrderEntryView.this, jtfSize.getInteger());
				}
				isSizeBeingEdited = false;
			}
		}
	}

	/********
	 * PretradeSizeInterface
	 ********/
	@Override
	public void setPretradeSizeLink(PretradeSizeLink link) {
		pretradeSizeLink = link;
	}

	@Override
	public void removePretradeSizeLink() {
		pretradeSizeLink = null;
	}
 
	@Override
	public void setPretradeOrderSize(final int size) {
		// update size spinner on the event thread
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				jtfSize.setValue(Integer.valueOf(size));
			}
		});
	}

  protected void clearTicketAction() {

    // A JANESTREET ticket clears only its own fields. None of the resets below run for it.
    if (viewMorph == OEViewMorph.JANESTREET) {
      clearJaneStreetFields();
    } else {
      jtfSymbol.setText("");
      jtfSize.setValue(0.0);
      sizeLeavesFields.clearAllFields();
      notionalValueField.clear();
      jtfLimitPrice.setValue(0.0);
      jtfLimitPriceBuy.setValue(0.0);
      jtfLimitPriceSell.setValue(0.0);
      jtfStopPrice.setValue(0.0);
      // The destination is reset to the "none" entry, not to an empty selection.
      jcbDestination.setSelectedItem(OrderEntryStrings.NONE_STRING);
      // The price buttons are reset to 0.0 with a blank label, matching how they are constructed.
      jbLast.setPrice(0.0, " ");
      jbBid.setPrice(0.0, " ");
      jbAsk.setPrice(0.0, " ");
      jcbHeld.setHeld(false);
      clearRefId();


      // This applies only to STANDARD_CUSTOM tickets.
      if (OEViewMorph.STANDARD_CUSTOM == viewMorph) {
        // The trade type is cleared only when a custom ticket exists, its layout uses the trade
        // type combo, and its on-send options ask for it. Index -1 leaves the combo with no
        // selection.
        if (customTicket != null && isLayoutFieldUsed("field.tradeType.combo")) {
          final OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
          if (onSend.isClearTradeTypeOnSend()) {
            jcbTradeType.setSelectedIndex(-1);
          }
        }
      }

      customText1.setText("");
      customText2.setText("");
      customText3.setText("");
      memoTextField.setText("");

      // Index -1 leaves the sub-account combo with no selection.
      subAccountCombo.setSelectedIndex(-1);

      updateSpecialHandlingInstructions(null, true);
      updateSideButtons();

      shortLocateFields.reset(true);
    }
  }

  protected void initComponents() {
    /*
     * Create buttons panel
     */
    initButtonsPanel();
    initRowOne();
    initRowTwo();
    initExpandPanel();

    // Memo text is bounded to 120 characters, and custom texts 1 to 3 to 31, 31 and 127.
    // setColumns only sets the preferred width, not the length limit.
    memoTextField.setDocument(new LimitedLengthDocument(120));
    memoTextField.setColumns(10);
    customText1.setDocument(new LimitedLengthDocument(31));
    customText1.setColumns(10);
    customText2.setDocument(new LimitedLengthDocument(31));
    customText2.setColumns(10);
    customText3.setDocument(new LimitedLengthDocument(127));
    customText3.setColumns(10);

    // The prototype value sizes the combo to eleven characters instead of measuring every item.
    subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");

    // setLabelFor ties each label to its field, so the label's mnemonic moves focus to that field.
    memoLabel.setLabelFor(memoTextField);
    customText1Label.setLabelFor(customText1);
    customText2Label.setLabelFor(customText2);
    customText3Label.setLabelFor(customText3);
    subAccountLabel.setLabelFor(subAccountCombo);
  }

  protected void initRowOne() {
    //Add symbol text field change listener (this is to process valid/invalid symbols)
    jtfSymbol.addSymbolTextFieldChangedListener(this);

    symbolDescLabel.setText("(symbol description)");

    // Grid clicks update jtfSize using the current symbol data, then return focus to the size
    // spinner.
    sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.STOCK) {
      @Override
      public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode, IntegerOrStringWrapper quantity, boolean isRightClick) {
        super.updateSizeSpinnerValue(jtfSize, isClearButton, isReplaceSizeClickMode, quantity, isRightClick, getSymbolData());
        jtfSize.requestFocusInWindow();
      }
    };
    sizeButtonGrid.setGridSize(2, 3);
    sizeButtonGrid.setQuantityValues(SizeButtonGrid.defaultQuantitiesStock);

    //Add change listener to the size field
    jtfSize.addDocumentListener(new SizeDocListener());

    jtfLimitPrice.setLenientParse(false);
    jtfLimitPriceBuy.setLenientParse(false);
    jtfLimitPriceSell.setLenientParse(false);
    jtfStopPrice.setLenientParse(false);

    jtfLimitPrice.setAllowEditOnMarket();

    jtfLimitPriceBuy.setIsBuyLimitPriceField();
    jtfLimitPriceSell.setIsSellLimitPriceField();

    // notify plugins when a limit price spinner value is incremented/decremented
    jtfLimitPrice.addIncrementActionListener(new LimitPriceIncrementActionListener(jtfLimitPrice));
    jtfLimitPriceBuy.addIncrementActionListener(new LimitPriceIncrementActionListener(jtfLimitPriceBuy));
    jtfLimitPriceSell.addIncrementActionListener(new LimitPriceIncrementActionListener(jtfLimitPriceSell));

    if (jtfLimitPrice.isAllowEditOnMarket()) {
      jtfLimitPrice.addLimitPriceOrderTypeChanged(new LimitPriceOrderTypeChangedListener(jtfLimitPrice));
    }

    jcbOrderType.addActionListener(orderTypeActionListener);

    jcbDestination.addActionListener(new DestinationActionListener());
    // Boolean.getBoolean reads a system property. It is true only when "useAutoCompleteDestField"
    // is set to "true", ignoring case. It is false when unset or set to anything else.
    if (Boolean.getBoolean("useAutoCompleteDestField")) {
      jcbDestination.setAutoCompleteEnabled(true);
    }
    jcbSubDestination.addActionListener(subDestinationListener);

    // The destination combo starts disabled.
    jcbDestination.setEnabled(false);

    jcbHeld.setHeld(false);
  }

  private class LimitPriceIncrementActionListener implements IncrementActionListener {
    private SpinnerSkin.StyledPriceSpinner spinner = null;

    public LimitPriceIncrementActionListener(SpinnerSkin.StyledPriceSpinner spinner) {
      this.spinner = spinner;
    }

    @Override
    public void incrementActionPerformed(IncrementEvent e) {
      // Only "valueChanged" increments are forwarded, and only while this view is visible.
      if (e.getActionCommand().equals("valueChanged") && isVisible()) {
        AutoPluginActionEvent event = getPriceChangedPluginEvent(this.spinner);
        if (event != null && event.getCustomData() instanceof Double) {
          double priceDouble = ((Double) event.getCustomData()).doubleValue();
          if (priceDouble != 0) {
            setNeedsLimitPrice(false);
          }
        }
        // Plugins are notified even when event is null. The limit-price flag is only cleared for a
        // non-zero Double price, so a price of exactly 0 leaves it set.
        notifyPlugins(OrderEntryView.this, event);
      }
    }
  }

  protected void initRowTwo() {

    //Reserve field
    initCheckBox(jcbReserve);

    //Eliminate the minimum value on the pegged offset field
    jtfPegOffset.setMinimum(-1.7976931348623157E308);

    //Add pegged change listeners to the reserve, pegging, and pegOffset text fields
    jcbReserve.addActionListener(new ReserveActionListener());
    //Add price listener to last, bid and ask buttons
    if (!noMarketData) {
      // The price buttons get listeners only when market data is enabled. Without market data,
      // clicking them does nothing here.
      jbLast.addActionListener(new PriceActionListener());
      jbBid.addActionListener(new PriceActionListener());
      jbAsk.addActionListener(new PriceActionListener());
    }
    jcbPegging.addActionListener(new PeggingActionListener());
    jtfPegOffset.addDocumentListener(new PegOffsetDocListener());

    //Add term change listener
    jcbExpire.addActionListener(new TermComboActionListener());
  }

  protected void initButtonsPanel() {
    //Create cancel buttons
    initCancelButtons();
    Insets buttonMargin = new Insets(1, 2, 1, 3);

    //Add buttons to the Trade Type button list
    tradeTypeButtons.add(jbBuy);
    tradeTypeButtons.add(jbSell);
    tradeTypeButtons.add(jbSellShort);
    tradeTypeButtons.add(jbSSX);
    tradeTypeButtons.add(jbBuyCover);

    jbBuy.setMargin(buttonMargin);
    jbSell.setMargin(buttonMargin);
    jbSellShort.setMargin(buttonMargin);
    jbSSX.setMargin(buttonMargin);
    jbBuyCover.setMargin(buttonMargin);

    tradeTypeToggleButtons.add(buyToggle);
    tradeTypeToggleButtons.add(sellToggle);
    tradeTypeToggleButtons.add(shortToggle);
    tradeTypeToggleButtons.add(buyCoverToggle);
    for (TradeTypeToggleButton button : tradeTypeToggleButtons) {
      tradeTypeToggleButtonGroup.add(button);
    }

    // Buy is the default trade type toggle.
    buyToggle.setSelected(true);
    buyToggle.setMargin(buttonMargin);
    sellToggle.setMargin(buttonMargin);
    shortToggle.setMargin(buttonMargin);
    buyCoverToggle.setMargin(buttonMargin);


    buySidesToggle.setSide(1);
    sellSidesToggle.setSide(2);
    buySidesToggle.setSelected(true);
    sellSidesToggle.setSelected(false);
    buySidesToggle.setMargin(buttonMargin);
    sellSidesToggle.setMargin(buttonMargin);
    // Each side toggle is given the other as its opposite.
    buySidesToggle.setOppositeSidesButton(sellSidesToggle);
    sellSidesToggle.setOppositeSidesButton(buySidesToggle);


    sidePlusPriceButtons.add(buyAskButton);
    sidePlusPriceButtons.add(buyBidButton);
    sidePlusPriceButtons.add(buyMktButton);
    sidePlusPriceButtons.add(sellAskButton);
    sidePlusPriceButtons.add(sellBidButton);
    sidePlusPriceButtons.add(sellMktButton);
    sidePlusPriceButtons.add(bcoverAskButton);
    sidePlusPriceButtons.add(bcoverBidButton);
    sidePlusPriceButtons.add(bcoverMktButton);
    sidePlusPriceButtons.add(shortAskButton);
    sidePlusPriceButtons.add(shortBidButton);
    sidePlusPriceButtons.add(shortMktButton);

    updateOrderButtonColors();

    //Check to see if there a side visibility map
    if (visibleButtonMap != null) {
      // Each visibility key is applied only when present, and an absent key keeps the default. The
      // text is parsed with Boolean.valueOf, so any value other than "true" (ignoring case) hides
      // the button.
      String showButton = visibleButtonMap.get("oe.view.showBuy");
      if (showButton != null) {
        jbBuy.setVisible(Boolean.valueOf(showButton));
      }

      showButton = visibleButtonMap.get("oe.view.showSell");
      jbSell.setVisible(Boolean.valueOf(showButton));

      showButton = visibleButtonMap.get("oe.view.showSellShort");
      if (showButton != null) {
        jbSellShort.setVisible(Boolean.valueOf(showButton));
        // showSellShort keeps its default of true unless the map supplies this key.
        showSellShort = Boolean.valueOf(showButton);
      }

      showButton = visibleButtonMap.get("oe.view.showSSX");
      if (showButton != null) {
        jbSSX.setVisible(Boolean.valueOf(showButton));
        showSSX = Boolean.valueOf(showButton);
      }

      showButton = visibleButtonMap.get("oe.view.buyCover");
      if (showButton != null) {
        jbBuyCover.setVisible(Boolean.valueOf(showButton));
        showBuyCover = Boolean.valueOf(showButton);
      }

      showButton = visibleButtonMap.get("oe.view.showCancelLast");
      if (showButton != null) {
        jbCancelLast.setVisible(Boolean.valueOf(showButton));
      }

      showButton = visibleButtonMap.get("oe.view.showCancelSymbol");
      if (showButton != null) {
        jbCancelSymbol.setVisible(Boolean.valueOf(showButton));
      }

      showButton = visibleButtonMap.get("oe.view.showCancelAll");
      if (showButton != null) {
        jbCancelAll.setVisible(Boolean.valueOf(showButton));
      }
    }

    //Add these after setting the user defs
    jbBuyCover.addActionListener(tradeAL);
    jbSell.addActionListener(tradeAL);
    jbBuy.addActionListener(tradeAL);
    jbSellShort.addActionListener(tradeAL);
    jbSSX.addActionListener(tradeAL);

    jbClear.setMargin(buttonMargin);
    jbSend.setMargin(buttonMargin);

    //Set the trade type combo prototype to show the longest value
    jcbTradeType.setPrototypeDisplayValue();
    // Every TradeType is offered in the combo after its prototype width is set.
    jcbTradeType.showTradeTypes(EnumSet.allOf(TradeType.class), false);


    buySidesToggle.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        // The call is queued with invokeLater, so it runs after this action event has finished
        // dispatching and not inside the toggle's own listener call.
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            selectedTradeTypeChanged(buySidesToggle, true);
          }
        });
      }
    });

    sellSidesToggle.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() {
            // This runs from the sell-side toggle but passes buySidesToggle, the same argument as
            // the buy-side listener.
            selectedTradeTypeChanged(buySidesToggle, true);
          }
        });
      }
    });

    /**
     * Add action listener to clear the ticket
     */
    jbClear.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // The symbol is cleared here because clearTicketAction leaves jtfSymbol untouched in the
        // JANESTREET branch.
        jtfSymbol.setText("");
        clearTicketAction();
        clickTradingFocusComponent = null;
        setInitialFocus();

        notifyPlugins(OrderEntryView.this, new AutoPluginActionEvent(jtfSymbol, 11, null));
      }
    });
    /**
     * Add action listener to send a trade transaction
     */
    jbSend.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        TradeType selectedTradeType = getSelectedTradeType();
        // The send uses whichever trade type is currently selected, converted to its int value.
        resetFocusDoOrder(new DoOrderParams(selectedTradeType.getValue().intValue()), false);
      }
    });
  }

  protected JPanel layoutTicket() {

    //if this is a custom ticket then layout the custom ticket and return
    if (viewMorph == OrderEntryView.OEViewMorph.STANDARD_CUSTOM) {
      return layoutCustomTicket();
    }
    JPanel topRowPanel = layoutRowOne();
    JPanel bottomRowPanel = layoutRowTwo();
    JPanel buttonsPanel = layoutButtonsPanel();
    // jpExpandedFields is assigned here as a field and placed EAST of the fields panel below.
    jpExpandedFields = layoutExpandPanel();

    // The columns are a 5px margin, a growing content column and a 5px margin. The rows are row
    // one, a 1px gap, row two, the adjusted target field, a 5dlu gap and the growing buttons row.
    JPanel jpFieldsPanel = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "pref, 1px, pref, pref, 5dlu, fill:pref:grow")) {
      @Override
      public Dimension getPreferredSize() {
        Dimension dim = super.getPreferredSize();
        if (isViewMore() && isOEMontage() && !isDockingLayout() && dim.width > 200) {
          dim.width = 200;
        }
        return dim;
      }

      @Override
      public Dimension getMinimumSize() {
        Dimension dim = super.getMinimumSize();
        // The minimum width is always capped at 200. The preferred width is capped only in the
        // view-more montage case outside a docking layout. For example, a preferred width of 260
        // becomes 200 there and stays 260 elsewhere.
        if (dim.width > 200) {
          dim.width = 200;
        }
        return dim;
      }
    };

    jpFieldsPanel.add(topRowPanel, cell.xy(2, 1));
    jpFieldsPanel.add(bottomRowPanel, cell.xy(2, 3));
    jpFieldsPanel.add(adjTargetField, cell.xy(2, 4));
    // The buttons row spans all three columns, margins included, so it is wider than the field
    // rows.
    jpFieldsPanel.add(new NCollapsiblePanel(buttonsPanel), cell.xyw(1, 6, 3));

    JPanel topPanel = new JPanel(new BorderLayout(0, 0));
    topPanel.add(jpFieldsPanel, BorderLayout.CENTER);
    topPanel.add(jpExpandedFields, BorderLayout.EAST);
    return topPanel;
  }

  /**
   * Layout the controls on row 1 of the ticket
   */
  protected JPanel layoutRowOne() {
    JPanel panel = null;
    // JANESTREET and any unlisted morph share the Standard1 row layout. STANDARD_CUSTOM does not
    // reach here through layoutTicket.
    if (viewMorph == OEViewMorph.STANDARD) {
      panel = layoutRowOneStandard1();
    } else if (viewMorph == OEViewMorph.STANDARD_2) {
      panel = layoutRowOneStandard2();
    } else if (viewMorph == OEViewMorph.JANESTREET) {
      panel = layoutRowOneStandard1();
    } else if (viewMorph == OEViewMorph.SIMPLE) {
      panel = layoutRowOneSimple();
    } else {
      //default to the standard ticket
      panel = layoutRowOneStandard1();
    }
    return panel;
  }

    /**
     * Row one with order type and prices before destination. Odd rows are 1dlu spacers; labels go
     * in row 2 and controls in row 4. Column 3 has no label because the quantity calculator sits
     * beside the size fields.
     */
    protected JPanel layoutRowOneStandard1() {
        int checkBoxHeight = getCheckBoxHeight();
        FormLayout layout = new FormLayout(
            "p:grow, fill:p:grow, d, d:grow, p:grow, p:grow, [60dlu,d]:grow, [50dlu,d]:grow",
            "1dlu, [" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC);

        JPanel onePanel = new JPanel(layout);

        onePanel.add(jlSymbol, cell.xy(1, 2));
        onePanel.add(sizeLeavesLabels, cell.xy(2, 2));
        onePanel.add(jlOrderType, cell.xy(4, 2));
        onePanel.add(jlLimitPrice, cell.xy(5, 2));
        onePanel.add(jlStopPrice, cell.xy(6, 2));
        onePanel.add(jlDestination, cell.xy(7, 2));
        onePanel.add(jlSubDestination, cell.xy(8, 2));

        onePanel.add(jtfSymbol, cell.xy(1, 4));
        onePanel.add(sizeLeavesFields, cell.xy(2, 4));
        onePanel.add(quantityCalcButton, cell.xy(3, 4));
        onePanel.add(jcbOrderType, cell.xy(4, 4));
        onePanel.add(jtfLimitPrice, cell.xy(5, 4));
        onePanel.add(jtfStopPrice, cell.xy(6, 4));
        onePanel.add(jcbDestination, cell.xy(7, 4));
        onePanel.add(jcbSubDestination, cell.xy(8, 4));

        return onePanel;
    }

    /**
     * Same controls as layoutRowOneStandard1, but with destination and strategy ahead of order
     * type and prices. The 60dlu and 50dlu minimums stay with the destination and strategy
     * columns.
     */
    protected JPanel layoutRowOneStandard2() {
        int checkBoxHeight = getCheckBoxHeight();
        FormLayout layout = new FormLayout(
            "p:grow, fill:p:grow, d, [60dlu,d]:grow, [50dlu,d]:grow, d:grow, p:grow, p:grow",
            "1dlu, [" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC);

        // A fresh local instance that shadows the shared field for this method.
        CellConstraints cell = new CellConstraints();

        JPanel onePanel = new JPanel(layout);

        onePanel.add(jlSymbol, cell.xy(1, 2));
        onePanel.add(sizeLeavesLabels, cell.xy(2, 2));
        onePanel.add(jlDestination, cell.xy(4, 2));
        onePanel.add(jlSubDestination, cell.xy(5, 2));
        onePanel.add(jlOrderType, cell.xy(6, 2));
        onePanel.add(jlLimitPrice, cell.xy(7, 2));
        onePanel.add(jlStopPrice, cell.xy(8, 2));

        onePanel.add(jtfSymbol, cell.xy(1, 4));
        onePanel.add(sizeLeavesFields, cell.xy(2, 4));
        onePanel.add(quantityCalcButton, cell.xy(3, 4));
        onePanel.add(jcbDestination, cell.xy(4, 4));
        onePanel.add(jcbSubDestination, cell.xy(5, 4));
        onePanel.add(jcbOrderType, cell.xy(6, 4));
        onePanel.add(jtfLimitPrice, cell.xy(7, 4));
        onePanel.add(jtfStopPrice, cell.xy(8, 4));

        return onePanel;
    }

    /**
     * The buy-side buttons are on the left and the sell-side buttons on the right. Their columns
     * have no label, and the label row uses plain preferred height rather than the check-box
     * height.
     */
    protected JPanel layoutRowOneSimple() {
        FormLayout layout = new FormLayout("p, p, p:grow, fill:p:grow, p:grow, [60dlu,d]:grow, p, p",
            // columns: buy, buy cover, symbol, leaves, limit price, destination, sell, sell short
            "1dlu, p, 1dlu, " + COMP_ROW_SPEC + ", 2px");

        CellConstraints cell = new CellConstraints();

        JPanel onePanel = new JPanel(layout);

        onePanel.add(jlSymbol, cell.xy(3, 2));
        onePanel.add(sizeLeavesLabels, cell.xy(4, 2));
        onePanel.add(jlLimitPrice, cell.xy(5, 2));
        onePanel.add(jlDestination, cell.xy(6, 2));

        onePanel.add(jbBuy, cell.xy(1, 4));
        onePanel.add(jbBuyCover, cell.xy(2, 4));
        onePanel.add(jtfSymbol, cell.xy(3, 4));
        onePanel.add(sizeLeavesFields, cell.xy(4, 4));
        onePanel.add(jtfLimitPrice, cell.xy(5, 4));
        onePanel.add(jcbDestination, cell.xy(6, 4));
        onePanel.add(jbSell, cell.xy(7, 4));
        onePanel.add(jbSellShort, cell.xy(8, 4));

        return onePanel;
    }

    /**
     * Measures a borderless, marginless check box whose text has both capitals and descenders, and
     * never returns less than 18 px. A preferred height of 16 gives 18 and 21 gives 21. Label rows
     * use it as a minimum height ("[18px,p]"), so a row holding a check box such as jcbReserve
     * lines up with rows holding plain labels.
     */
    protected int getCheckBoxHeight() {
        JCheckBox checkBox = new JCheckBox();
        checkBox.setText("ABCgy");
        checkBox.setBorder(BorderFactory.createEmptyBorder());
        checkBox.setMargin(new Insets(0, 0, 0, 0));
        Dimension pref = checkBox.getPreferredSize();
        int h = pref.height;
        if (h < 18) {
            h = 18;
        }

        return h;
    }

    /**
     * Returns the second row of the ticket, laid out for the current view morph.
     */
    protected JPanel layoutRowTwo() {
        JPanel panel = null;
        if (viewMorph == OEView.OEViewMorph.SIMPLE) {
            panel = layoutRowTwoSimple();
        }
        else {
            panel = layoutRowTwoStandard();
        }
        return panel;
    }

    protected JPanel layoutRowTwoStandard() {
        int checkBoxHeight = getCheckBoxHeight();
        // Unlike the other rows, the label row is "fill", so the reserve check box is stretched to
        // the full row height.
        FormLayout layout = new FormLayout(
            "d:grow, d:grow, d:grow, [40dlu,d]:grow, d:grow, d:grow, d:grow, [40dlu,d]:grow",
            "3dlu, fill:[" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC + ", 2px");
        // Columns 1 to 3 share one width, so the Last, Bid and Ask buttons stay equal. When market
        // data is off those columns stay in the layout but hold nothing.
        layout.setColumnGroups(new int[][] { { 1, 2, 3 } });

        JPanel twoPanel = new JPanel(layout);

        if (!noMarketData) {
            twoPanel.add(jlLast, cell.xy(1, 2));
            twoPanel.add(jlBid, cell.xy(2, 2));
            twoPanel.add(jlAsk, cell.xy(3, 2));
        }

        twoPanel.add(jlPegging, cell.xy(4, 2));
        twoPanel.add(jlPegOffset, cell.xy(5, 2));
        twoPanel.add(jcbReserve, cell.xy(6, 2));
        twoPanel.add(jlMinFill, cell.xy(7, 2));
        twoPanel.add(jlExpire, cell.xy(8, 2));

        if (!noMarketData) {
            if (OSUtil.isMac()) {
                twoPanel.add(jbLast, cell.xy(1, 4));
                twoPanel.add(jbBid, cell.xy(2, 4));
                twoPanel.add(jbAsk, cell.xy(3, 4));
            }
            else {
                twoPanel.add(jbLast, cell.xy(1, 4));
                twoPanel.add(jbBid, cell.xy(2, 4));
                twoPanel.add(jbAsk, cell.xy(3, 4));
            }
        }

        twoPanel.add(jcbPegging, cell.xy(4, 4));
        twoPanel.add(jtfPegOffset, cell.xy(5, 4));
        twoPanel.add(jtfReserve, cell.xy(6, 4));
        twoPanel.add(jtfMinFill, cell.xy(7, 4));
        twoPanel.add(jcbExpire, cell.xy(8, 4));

        return twoPanel;
    }

    protected JPanel layoutRowTwoSimple() {
        int checkBoxHeight = getCheckBoxHeight();

        // Only the middle four columns hold controls. The outer columns get 30 of the 100 grow
        // weight each, so 200 px of spare width gives 60 px to each edge and 20 px to each middle
        // column, keeping the controls centred.
        FormLayout layout = new FormLayout(
            "10dlu:grow(30), d:grow(10), [40dlu,d]:grow(10), d:grow(10), d:grow(10), 10dlu:grow(30)",
            "3dlu, [" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC + ", 2px");
        JPanel twoPanel = new JPanel(layout);

        // row 1
        twoPanel.add(jlOrderType, cell.xy(2, 2));
        twoPanel.add(jlExpire, cell.xy(3, 2));
        twoPanel.add(jcbDiscrOffset, cell.xy(4, 2));
        twoPanel.add(jcbReserve, cell.xy(5, 2));

        // row 2
        twoPanel.add(jcbOrderType, cell.xy(2, 4));
        twoPanel.add(jcbExpire, cell.xy(3, 4));
        twoPanel.add(jtfDiscrOffset, cell.xy(4, 4));
        twoPanel.add(jtfReserve, cell.xy(5, 4));

        return twoPanel;
    }

    protected JPanel layoutButtonsPanel() {
        JPanel buttonsPanel = null;
        if (viewMorph == OEView.OEViewMorph.SIMPLE) {
            buttonsPanel = layoutButtonsPanelSimple();
        }
        else if (viewMorph == OEView.OEViewMorph.STANDARD_CUSTOM) {
            buttonsPanel = layoutButtonsPanelCustom();
        }
        else if (viewMorph == OEView.OEViewMorph.JANESTREET) {
            buttonsPanel = layoutButtonsPanelJaneStreet();
        }
        else {
            buttonsPanel = layoutButtonsPanelStandard();
        }
        // Every morph's button bar is also kept in ticketButtonPanel, so calling this again
        // replaces the stored panel.
        ticketButtonPanel = buttonsPanel;
        return buttonsPanel;
    }

    protected JPanel layoutButtonsPanelStandard() {
        JPanel panelLeft;
        JPanel panelCenter;
        JPanel panelRight;

        if (bSplitButtons) {
            panelLeft = new JPanel(new FormLayout("5px, d, d", "2px, pref, 2px"));
            panelLeft.add(jbBuy, cell.xy(2, 2));
            panelLeft.add(jbBuyCover, cell.xy(3, 2));

            // Holds nothing; it only takes up spare width, pushing the buy side left and the sell
            // side right.
            panelCenter = new JPanel(new FormLayout("10dlu:grow", "2px, pref, 2px"));

            panelRight = new JPanel(new FormLayout("1dlu:grow, 10dlu, d, d, d, 5px", "2px, pref, 2px"));
            panelRight.add(jbSell, cell.xy(3, 2));
            panelRight.add(jbSellShort, cell.xy(5, 2));
            panelRight.add(jbSSX, cell.xy(5, 2));
        }
        else // standard
        {
            panelLeft = new JPanel(new FormLayout("5px, d, d, d, d, d", "2px, pref, 2px"));
            panelLeft.add(jbBuy, cell.xy(2, 2));
            panelLeft.add(jbSell, cell.xy(3, 2));
            panelLeft.add(jbSellShort, cell.xy(4, 2));
            panelLeft.add(jbSSX, cell.xy(5, 2));
            panelLeft.add(jbBuyCover, cell.xy(6, 2));

            panelCenter = new JPanel(new FormLayout("10dlu:grow", "2px, pref, 2px"));

            panelRight = new JPanel(new FormLayout("1dlu:grow, 10dlu, d, d, d, 5px", "2px, pref, 2px"));
            panelRight.add(jbCancelLast, cell.xy(3, 2));
            panelRight.add(jbCancelSymbol, cell.xy(4, 2));
            panelRight.add(jbCancelAll, cell.xy(5, 2));
        }

        // Transparent so the button bar's own background shows through all three sections.
        panelLeft.setOpaque(false);
        panelCenter.setOpaque(false);
        panelRight.setOpaque(false);

        LAFButtonbarPanel buttonsPanel = new LAFButtonbarPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.add(panelLeft);
        buttonsPanel.add(panelCenter);
        buttonsPanel.add(panelRight);

        return buttonsPanel;
    }

    protected JPanel layoutButtonsPanelJaneStreet() {
        FormLayout lLayout = new FormLayout("5px, [80px,d], 1dlu, d, 0dlu, d, 5px", "2px, pref, 2px");
        // The two buttons in columns 4 and 6 always share one width; the trade-type box is at
        // least 80 px wide.
        lLayout.setColumnGroups(new int[][] { { 4, 6 } });
        JPanel panelLeft = new JPanel(lLayout);
        panelLeft.setOpaque(false);

        panelLeft.add(jcbTradeType, cell.xy(2, 2));
        panelLeft.add(jbClear, cell.xy(4, 2));
        panelLeft.add(jbSend, cell.xy(6, 2));

        FormLayout cLayout = new FormLayout("10dlu:grow, d, 10dlu, d, 10dlu:grow",
                "2px, pref, 2px");
        JPanel panelCenter = new JPanel(cLayout);
        panelCenter.setOpaque(false);

        FormLayout rLayout = new FormLayout("1dlu:grow, d, 10dlu, d, d, d, 5px",
                "2px, pref, 2px");
        JPanel panelRight = new JPanel(rLayout);
        panelRight.setOpaque(false);
        panelRight.add(jbCancelLast, cell.xy(4, 2));
        panelRight.add(jbCancelSymbol, cell.xy(5, 2));
        panelRight.add(jbCancelAll, cell.xy(6, 2));

        LAFButtonbarPanel buttonsPanel = new LAFButtonbarPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.add(panelLeft);
        buttonsPanel.add(panelCenter);
        buttonsPanel.add(panelRight);

        return buttonsPanel;
    }

    /**
     * Empty because the simple ticket puts its trade buttons in row one.
     */
    protected JPanel layoutButtonsPanelSimple() {
        LAFButtonbarPanel buttonsPanel = new LAFButtonbarPanel();
        buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
        buttonsPanel.setBorder(null);

        return buttonsPanel;
    }

    /** Initialization of expandopanel **/
    private void initExpandPanel() {
        initCheckBox(jcbPrefMM);
        initCheckBox(jcbDiscrOffset);
        initCheckBox(jcbDiscrQty);

        jcbPrefMM.setHorizontalTextPosition(SwingConstants.TRAILING);
        jlDisplayPrice.setHorizontalAlignment(SwingConstants.CENTER);
        // Negative infinity is not used as the floor; the most negative double lets the offset go
        // below zero with no practical limit.
        jtfDiscrOffset.setMinimum(-Double.MAX_VALUE);
        // The discretion controls start disabled and have to be enabled elsewhere before the user
        // can edit them.
        ViewUtil.setEnabledComponent(jcbDiscrOffset, false);
        ViewUtil.setEnabledComponent(jtfDiscrOffset, false);
        ViewUtil.setEnabledComponent(jcbDiscrQty, false);
        ViewUtil.setEnabledComponent(jtfDiscrQty, false);

        jlDisplayRange.setVisible(false);
        jtfDisplayRange.setVisible(false);

        // The proactive and solicited boxes are drawn without border or background so they sit
        // flush with the panel behind them.
        jcbProactive.setBorder(BorderFactory.createEmptyBorder());
        jcbProactive.setOpaque(false);
        jcbSolicited.setBorder(BorderFactory.createEmptyBorder());
        jcbSolicited.setOpaque(false);

        // A brand setting can lock the solicited flag.
        if (CompanyBrand.booleanValue("disableSolicitedCheckbox")) {
            jcbSolicited.setEnabled(false);
        }

        jlPriority.setHorizontalAlignment(SwingConstants.CENTER);

        // Listeners are added here, so running this more than once would fire each toggle's
        // handler twice.
        jtbAccountType.setText(OrderEntryStrings.LABEL_ATYPE_CASH);
        jtbAccountType.addActionListener(new AccountTypeListener());

        jtbPart.setText(OrderEntryStrings.PART_TITLE_STRING);
        jtbPart.addActionListener(new PartListener());
    }

    /**
     * Unlike the second row, the custom morph has its own expand panel here.
     */
    protected JPanel layoutExpandPanel() {
        if (viewMorph == OEView.OEViewMorph.SIMPLE) {
            return layoutExpandPanelSimple();
        }
        else if (viewMorph == OEView.OEViewMorph.STANDARD_CUSTOM) {
            return layoutExpandPanelCustom();
        }
        return layoutExpandPanelStandard();
    }

   protected JPanel layoutExpandPanelStandard() {
      int checkBoxHeight = getCheckBoxHeight();
      // top row of the expanded panel
      JPanel jpExpandedFieldsTop = new JPanel(new FormLayout("d:grow, d:grow, d:grow",
            "1dlu, fill:[" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC));
      // The display-range label shares cell (1,2) with the discretionary-quantity checkbox, and
      // row 4 repeats this pairing for their editors. FormLayout draws both components in the same
      // cell, so only one of each pair should be visible at a time.
      jpExpandedFieldsTop.add(jcbDiscrQty, cell.xy(1, 2));
      jpExpandedFieldsTop.add(jlDisplayRange, cell.xy(1, 2));
      jpExpandedFieldsTop.add(jcbDiscrOffset, cell.xy(2, 2));
      jpExpandedFieldsTop.add(jlPriority, cell.xy(3, 2));
      jpExpandedFieldsTop.add(jtfDiscrQty, cell.xy(1, 4));
      jpExpandedFieldsTop.add(jtfDisplayRange, cell.xy(1, 4));
      jpExpandedFieldsTop.add(jtfDiscrOffset, cell.xy(2, 4));
      jpExpandedFieldsTop.add(jcbNewPriority, cell.xy(3, 4));

      // add center components
      JPanel jpExpandedFieldsCenter = new JPanel(new FormLayout("d:grow, d:grow, d:grow",
            "3dlu, fill:[" + checkBoxHeight + "px,p], 1dlu, " + COMP_ROW_SPEC + ", 2px"));

      jpExpandedFieldsCenter.add(jcbPrefMM, cell.xy(1, 2));
      jpExpandedFieldsCenter.add(jlDisplayPrice, cell.xy(2, 2));
      jpExpandedFieldsCenter.add(jlSessions, cell.xy(3, 2));
      jpExpandedFieldsCenter.add(jtfPrefMM, cell.xy(1, 4));
      jpExpandedFieldsCenter.add(jtfDisplayPrice, cell.xy(2, 4));
      jpExpandedFieldsCenter.add(jtfSessions, cell.xy(3, 4));


      // Bottom row, same as in quick ticket
      LAFButtonbarPanel jpExpandedFieldsBottom = new LAFButtonbarPanel();
      // The account type and participation buttons get at least 50px and 40px, or their default
      // width if larger, and then share extra space with the checkbox columns.
      jpExpandedFieldsBottom.setLayout(new FormLayout("5px, [50px,d]:grow, [40px,d]:grow, 2dlu, d:grow, 2dlu, d:grow, 5px",
            "2px, pref, 2px"));
      jpExpandedFieldsBottom.add(jtbAccountType, cell.xy(2, 2));
      jpExpandedFieldsBottom.add(jtbPart, cell.xy(3, 2));
      jpExpandedFieldsBottom.add(jcbSolicited, cell.xy(5, 2));
      jpExpandedFieldsBottom.add(jcbProactive, cell.xy(7, 2));

      JPanel vlinePanel = new JPanel();
      vlinePanel.setLayout(null);
      vlinePanel.setBackground(Color.GRAY);
      // Column 1 is a 2px strip spanning all five rows. The empty, null-layout gray vlinePanel
      // fills it and draws a vertical rule down the left edge. The bottom bar spans columns 2-4,
      // so it runs under the 5px gap as well.
      JPanel panel = new JPanel(new FormLayout("2px, 5px, fill:default:grow, 5px", "pref, 1px, fill:pref:grow, 5dlu, pref"));
      panel.add(vlinePanel, cell.xywh(1, 1, 1, 5));
      panel.add(jpExpandedFieldsTop, cell.xy(3, 1));
      panel.add(jpExpandedFieldsCenter, cell.xy(3, 3));
      panel.add(jpExpandedFieldsBottom, cell.xyw(2, 5, 3));
      panel.setVisible(false); // defaults to closed position
      return panel;
   }

   /**
    * The simple variant has no expanded fields. It returns an empty, hidden panel so callers still
    * have a panel to show or hide.
    */
   protected JPanel layoutExpandPanelSimple() {
      JPanel panel0 = new JPanel(new FormLayout("fill:default:grow", "fill:pref:grow"));
      panel0.setVisible(false); // defaults to closed position
      return panel0;
   }

   // pretrade classes

   protected void showPretradeAlert() {
      // layerUI is null until initGUI runs, so calling this earlier throws NullPointerException.
      layerUI.showPretradeAlert();
   }

   private void initGUI() {
      // Components are added and laid out under the AWT tree lock, the same lock Swing holds while
      // validating the component hierarchy.
      synchronized (getTreeLock()) {
         super.initUrgencyFields();
         if (urgencyComboBox != null) {
            urgencyComboBox.addActionListener(e -> {
               if (!isUrgencySupported()) {
                  // Urgency changes have no effect on the order type where urgency isn't supported
                  return;
               }
               // The display-as-market flag is read before and after the urgency handler runs,
               // because the handler may switch the order type. The alert is raised only when that
               // flag flips and an order type exists both before and after.
               OEFieldOrderType otypeBefore = getOrderType();
               boolean displayAsMarketBefore = (otypeBefore != null && OEFieldOrderType.isDisplayAsMKT(otypeBefore.getInteger()));
               handleUrgencySelectedAction();
               OEFieldOrderType otypeNow = getOrderType();
               boolean displayAsMarketNow = (otypeNow != null && OEFieldOrderType.isDisplayAsMKT(otypeNow.getInteger()));
               if (otypeBefore != null && otypeNow != null && displayAsMarketBefore != displayAsMarketNow) {
                  String msg = "Order Type and Price updated due to the Urgency selection";
                  // Only the first limit price field in use gets the alert, checked in this order:
                  // single, then buy, then sell.
                  if (isLimitPriceFieldUsed()) {
                     jtfLimitPrice.showPriceSetToDefaultAlert(msg);
                  } else if (isBuyLimitPriceFieldUsed()) {
                     jtfLimitPriceBuy.showPriceSetToDefaultAlert(msg);
                  } else if (isSellLimitPriceFieldUsed()) {
                     jtfLimitPriceSell.showPriceSetToDefaultAlert(msg);
                  }
                  StringOut.println(msg);
               }
            });
         }

         initComponents();

         // The toolbar must exist before the symbol field is given it and its link button below.
         addToolBar();

         ticketTopPanel = layoutTicket();
         jtfSymbol.setToolBar(toolBar);
         jtfSymbol.setLinkButton(toolBar.getLinkButton());
         setLinkage();

         layerUI = new OrderEntryViewLayerUI(this);
         JLayer<JPanel> layer = new JLayer<>(ticketTopPanel, layerUI);
         // Three stacked rows: the collapsible ticket wrapped in the pretrade layer, the algo
         // parameter panel, and the DR panel.
         setLayout(new FormLayout("fill:default:grow", "pref, pref, pref"));
         add(new NCollapsiblePanel(layer), cell.xy(1, 1));
         add(algoStrategyParametersPanel, cell.xy(1, 2));

         // Note add drinstance to the OEView
         add(getDRInstance().getDRPanel(), cell.xy(1, 3));
         initFont(getCurrentFont());
      }
   }

   /**
    * Hook for subclasses, called from initGUI after the top panel and toolbar are wired. It does
    * nothing by default.
    */
   protected void setLinkage() {
   }

   public void init() {
      // The view type, split-button flag and custom ticket key are recorded on these defaults,
      // which updateDefaults applies at the end of init.
      OrderEntryDefaults defaults = OESettingsData.getClonedDefaults();
      defaults.setFont(getCurrentFont());
      defaults.setProperty(null, "oe.view.viewType", this.viewMorph.toString());
      defaults.setProperty(null, "oe.view.splitbutton", Boolean.toString(this.bSplitButtons));
      // The custom ticket key is stored only for STANDARD_CUSTOM views that have a custom ticket.
      if (OEView.OEViewMorph.STANDARD_CUSTOM.equals(viewMorph) && this.customTicket != null) {
         defaults.setProperty(null, "oe.view.customTicketKey", this.customTicket.getTicketKey());
      }
      initGUI();
      jtfSymbol.setFireOnLostFocus(true);
      jtfSymbol.setSelectAllOnFocusGained(true);
      // Session input is capped at 15 characters.
      jtfSessions.setDocument(new LimitedLengthDocument(15));
      // A prototype value sets each combo's preferred width from the sample string instead of from
      // its items, so long entries do not widen the ticket.
      jcbOrderType.setPrototypeDisplayValue("XXXXXXX");
      jcbSubDestination.setPrototypeDisplayValue("XXXXXXXXX");
      jcbPegging.setPrototypeDisplayValue("XXXXXXX");
      jcbExpire.setPrototypeDisplayValue("XXXXXX");
      jcbSettleCcy.setPrototypeDisplayValue("XXXXXXXXXXX");
      jcbSettleType.setPrototypeDisplayValue("XXXXXX");


      // Label-for links let a label's mnemonic move focus to its field and expose the pairing to
      // accessibility tools.
      jlSymbol.setLabelFor(jtfSymbol);
      jlSize.setLabelFor(jtfSize);
      jlLeaves.setLabelFor(sizeLeavesFields.jtfLeaves);
      jlDestination.setLabelFor(jcbDestination);
      jlSubDestination.setLabelFor(jcbSubDestination);
      jlOrderType.setLabelFor(jcbOrderType);
      jlLimitPrice.setLabelFor(jtfLimitPrice);
      jlLimitPriceBuy.setLabelFor(jtfLimitPriceBuy);
      jlLimitPriceSell.setLabelFor(jtfLimitPriceSell);
      jlStopPrice.setLabelFor(jtfStopPrice);
      jlLast.setLabelFor(jbLast);
      jlBid.setLabelFor(jbBid);
      jlAsk.setLabelFor(jbAsk);
      jlPegging.setLabelFor(jcbPegging);
      jlPegOffset.setLabelFor(jtfPegOffset);
      jcbReserve.setLabelFor(jtfReserve);
      jlMinFill.setLabelFor(jtfMinFill);
      jlExpire.setLabelFor(jcbExpire);
      jcbDiscrQty.setLabelFor(jtfDiscrQty);
      jcbDiscrOffset.setLabelFor(jtfDiscrOffset);
      jlDisplayPrice.setLabelFor(jtfDisplayPrice);
      jlDisplayRange.setLabelFor(jtfDisplayRange);
      jlPriority.setLabelFor(jcbNewPriority);
      jlSessions.setLabelFor(jtfSessions);
      // component names
      jtfSymbol.setName("ticket.oe.field.symbol");
      jtfSize.setName("field.size");
      jcbDestination.setName("field.destination");
      jcbSubDestination.setName("field.sub.destination");
      jcbOrderType.setName("field.order.type");
      jtfLimitPrice.setName("field.limit.price");
      jtfLimitPriceBuy.setName("field.buy.limit.price");
      jtfLimitPriceSell.setName("field.sell.limit.price");
      jtfStopPrice.setName("field.stop.price");
      jcbPegging.setName("field.pegging");
      jtfPegOffset.setName("field.peg.offset");
      jcbReserve.setName("checkbox.reserve");
      jtfReserve.setName("field.reserve");
      jtfMinFill.setName("field.min.fill");
      jcbExpire.setName("field.expire");


      jcbDiscrQty.setName("checkbox.disc.qty");
      jtfDiscrQty.setName("field.disc.qty");
      jtfDisplayRange.setName("field.display.name");
      jcbDiscrOffset.setName("checkbox.disc.offset");
      jtfDiscrOffset.setName("field.display.offset");
      jcbNewPriority.setName("field.priority");
      jcbPrefMM.setName("checkbox.pref.mm");
      jtfPrefMM.setName("field.pref.mm");
      jtfDisplayPrice.setName("field.display.price");
      jtfSessions.setName("field.sessions");
      // bottom row components, same as in quick ticket
      jtbAccountType.setName("button.account.type");
      jtbPart.setName("button.part");
      jcbProactive.setName("checkbox.proactive");
      jcbSolicited.setName("checkbox.solicited");
      jcbHeld.setName("checkbox.held");
      jcbTradeType.setName("combobox.trade.type");
      jbSend.setName("button.send");
      jbClear.setName("button.clear");

      memoTextField.setName("field.memo.text");
      customText1.setName("field.custom.text1");
      customText2.setName("field.custom.text2");
      customText3.setName("field.custom.text3");
      subAccountCombo.setName("field.combobox.subAccount");


      // fix maximum number of rows
      jcbOrderType.setMaximumRowCount(15);
      jcbSubDestination.setMaximumRowCount(15);



      // sync widths
      initLabelMinimumSize(jlOrderType);
      initLabelMinimumSize(jlLimitPrice);
      initLabelMinimumSize(jlLimitPriceBuy);
      initLabelMinimumSize(jlLimitPriceSell);
      initLabelMinimumSize(jlStopPrice);
      initLabelMinimumSize(jlDestination);
      initLabelMinimumSize(jlSubDestination);
      initLabelMinimumSize(jlPegging);
      initLabelMinimumSize(jlPegOffset);
      initLabelMinimumSize(jlMinFill);
      initLabelMinimumSize(jlExpire);
      initCompMinimumSize(jcbReserve, 60);

      initComboMinimumSize(jcbOrderType);
      initComboMinimumSize(jcbDestination);
      initComboMinimumSize(jcbSubDestination);
      initComboMinimumSize(jcbPegging);
      initComboMinimumSize(jcbExpire);
      initSpinnerMinimumSize(jtfSize);
      sizeLeavesFields.init();
      initSpinnerMinimumSize(jtfLimitPrice);
      initSpinnerMinimumSize(jtfLimitPriceBuy);
      initSpinnerMinimumSize(jtfLimitPriceSell);
      initSpinnerMinimumSize(jtfStopPrice);
      initSpinnerMinimumSize(jtfDisplayPrice);
      initSpinnerMinimumSize(jtfPegOffset);
      initSpinnerMinimumSize(jtfDiscrOffset);
      initSpinnerMinimumSize(jtfMinFill);
      initSpinnerMinimumSize(jtfDiscrQty);
      initSpinnerMinimumSize(jtfReserve);

      initSpinnerMinimumSize(jtfDisplayRange);

      jtfMinFill.setColumns(5);


      // Pref MM field is enabled only while its checkbox is selected
      jtfPrefMM.setEnabled(jcbPrefMM.isSelected());
      jcbPrefMM.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            jtfPrefMM.setEnabled(jcbPrefMM.isSelected());
         }
      });
      // Defaults are applied last, after every component is named, sized and wired.
      updateDefaults(defaults, false);

   }

   @Override
   public void setAccount(OEMessageAccount account) {
      // A null account is ignored; the title, account type, short-locate fields and sub-accounts
      // keep their previous values.
      if (account != null) {
         // Change orders take the account through setChangeOrderAccount, and new orders through
         // setAccountInfo.
         if (isChangeOrder) {
            super.setChangeOrderAccount(account);
         } else {
            super.setAccountInfo(account);
         }

         setTitle();
         setAccountType();

         shortLocateFields.setAccount(account);
         // The sub-account combo is repopulated before setAcctDefaultSubAccount runs.
         populateSubAccountCombo();
         setAcctDefaultSubAccount();
      }
   }

	private void setAccountType()
	{
		boolean marginAccount = false;
		boolean cashAccount = false;
		// Reset to a disabled cash label before anything is read. With no account info, or if an
		// exception is thrown, the toggle is left in this reset state.
		jtbAccountType.setText( OrderEntryStrings.LABEL_ATYPE_CASH );
		jtbAccountType.setEnabled( false );

		final OEMessageAccount accountInfo = getAccountInfo();
		if( accountInfo != null )
		{
			try
			{
				marginAccount = accountInfo.isTypeMargin();
				cashAccount = accountInfo.isTypeCash();
				if( marginAccount && cashAccount )
				{
					jtbAccountType.setEnabled( true );
					// This runs only when the account is both margin and cash, so that is the only
					// case where the toggle is enabled and takes the configured default.
					final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet( getSubscribedSymbolRootString() );
					setAccountType(
							CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.accountType" ) );
				}
				if( ( marginAccount == true ) && ( cashAccount == false ) )
				{
					jtbAccountType.setText( OrderEntryStrings.LABEL_ATYPE_MARGIN );
				}
				boolean accountIsShort = accountInfo.isTypeShort();
				// A button shows only when the account allows the trade type and the matching show
				// flag is set. SSX also needs the sell-short flag.
				boolean showButton = accountIsShort && showSellShort;
				jbSellShort.setVisible( showButton );
				showButton = accountIsShort && showSellShort && showSSX;
				jbSSX.setVisible( showButton );
				showButton = accountIsShort && accountInfo.isTypeAllowByCover() && showBuyCover;
				jbBuyCover.setVisible( showButton );

				accountAllowsSellShort = accountIsShort;
				accountAllowsSSX = accountIsShort;
				accountAllowsBuyCover = accountIsShort && accountInfo.isTypeAllowByCover();

				// Allowances must reach the combo before the Send check below, which judges the
				// current selection against them.
				jcbTradeType.setAllows( accountAllowsBuyCover, accountAllowsSellShort, accountAllowsSSX );

				final NTarget currentSelectedTarget = getCurrentSelectedTarget( false );
				jbSend.setEnabled( isTradeTypeComboValid( currentSelectedTarget ) );
				updateSideButtons();
			}
			catch( Exception e )
			{
				// ignored; the account type controls keep their current state
			}
		}
	}

	protected void setAccountType( String key )
	{
		if( key != null )
		{
			// The toggle is selected only for the margin label. A null key leaves the selection
			// unchanged but still clears the text.
			jtbAccountType.setSelected( key.equals( OrderEntryStrings.LABEL_ATYPE_MARGIN ) );
		}
		jtbAccountType.setText( key );
	}

	/**
	 * Steps run in order inside one try. The first failure, such as a non-numeric discretionary
	 * offset, skips every later step, so those fields keep their previous values.
	 */
	@Override
	public void updateDefaults( OrderEntryDefaults nLocalDefaults )
	{
		try
		{
			String symbol = getOrderDefaultsSetKey();
			//Update incrementers from the defaults.
			updateIncrementers( nLocalDefaults, symbol );

			String discOffset = CustomDefaultsUtil.getStringProperty( getSymbolData(), nLocalDefaults, symbol,
					"oe.default.discretionary.offset" );
			if( discOffset != null )
			{
				jtfDiscrOffset.setValue( Double.valueOf( discOffset ) );
			}

			jcbOrderType.setSelectedItem( CustomDefaultsUtil
					.getStringProperty( getSymbolData(), nLocalDefaults, symbol, "oe.default.orderType" ) );
			jcbExpire.setSelectedItem( CustomDefaultsUtil.getStringProperty( getSymbolData(), nLocalDefaults, symbol, "oe.default.tif" ) );
			setAON( CustomDefaultsUtil.getStringProperty( getSymbolData(), nLocalDefaults, symbol, "oe.default.part" ) );

			setAccountType();
			updateQtyButtons( nLocalDefaults );

			sizeLeavesFields.updateDefaults( nLocalDefaults );
			adjTargetField.updateDefaults( nLocalDefaults );
		}
		catch( Exception ex )
		{
			StringOut.printException( ex );
		}
	}

	private void updateQtyButtons( OrderEntryDefaults nLocalDefaults )
	{
		if( sizeButtonGrid != null )
		{
			sizeButtonGrid.setGridSize( 2, 3 );
			List<SizeButtonGrid.IntegerOrStringWrapper> newDefaultValues = new ArrayList<SizeButtonGrid.IntegerOrStringWrapper>();
			// This fills one button fewer than defaultQuantitiesStock holds. Keys run from
			// qtyPadValue0 up to length minus 2, and each missing key falls back to the stock
			// default at the same index.
			for( int i = 0; i < SizeButtonGrid.defaultQuantitiesStock.length - 1; i++ )
			{
				newDefaultValues.add( sizeButtonGrid.new IntegerOrStringWrapper( nLocalDefaults.getProperty( null, "oe.view.stock.qtyPadValue"
						+ Integer.toString( i ), String.valueOf( SizeButtonGrid.defaultQuantitiesStock[i] ) ) ) );
			}
			sizeButtonGrid.setQuantityValues( newDefaultValues );
		}
	}

	//reload the price and size increments from the default set of the subscribed symbol
	private void updateIncrementers()
	{
		final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet( getSubscribedSymbolRootString() );
		if( defaultSet != null )
		{
			updateIncrementers( getDefaults(), defaultSet.getID() );
		}
	}

	//reload the price and size increments from the given default set
	protected void updateIncrementers( OrderEntryDefaults nLocalDefaults, String defSet )
	{
		// The multiplier must be stored before the decimal branch, which reads it back through
		// getPriceMultiplier(). It defaults to 1 when no setting exists.
		int mult = CustomDefaultsUtil.getIntProperty( getSymbolData(), nLocalDefaults, defSet, "oe.default.tick.multiplier", 1 );
		setPriceMultiplier( mult );
		//handle change in tick value.
		String incType = nLocalDefaults.getProperty( null, "oe.key.incrementType" );
		// In the fractional branch only the four price spinners change. The display, peg and
		// discretionary offset editors keep their old increments and receive no symbol data.
		if( incType.equals( "fractional" ) )
		{
			jtfLimitPrice.setIncrementFraction( nLocalDefaults.getProperty( null, "oe.key.fractionalAdjustAmount" ) );
			jtfLimitPriceBuy.setIncrementFraction( nLocalDefaults.getProperty( null, "oe.key.fractionalAdjustAmount" ) );
			jtfLimitPriceSell.setIncrementFraction( nLocalDefaults.getProperty( null, "oe.key.fractionalAdjustAmount" ) );
			jtfStopPrice.setIncrementFraction( nLocalDefaults.getProperty( null, "oe.key.fractionalAdjustAmount" ) );
		}
		else//use decimal value
		{
			double d = CustomDefaultsUtil.getDoubleProperty( getSymbolData(), nLocalDefaults, defSet, "oe.default.decimal.adjust", 1.0 );

			SymbolData sd = getSymbolData();

			jtfLimitPrice.setIncrement( d );
			jtfLimitPrice.setIncrementMultiplier( getPriceMultiplier() );
			jtfLimitPriceBuy.setIncrement( d );
			jtfLimitPriceBuy.setIncrementMultiplier( getPriceMultiplier() );
			jtfLimitPriceSell.setIncrement( d );
			jtfLimitPriceSell.setIncrementMultiplier( getPriceMultiplier() );
			jtfStopPrice.setIncrement( d );
			jtfStopPrice.setIncrementMultiplier( getPriceMultiplier() );

			jtfDisplayPrice.setIncrement( d );
			jtfDisplayPrice.setIncrementMultiplier( getPriceMultiplier() );
			jtfPegOffset.setIncrement( d );
			jtfPegOffset.setIncrementMultiplier( getPriceMultiplier() );
			jtfDiscrOffset.setIncrement( d );
			jtfDiscrOffset.setIncrementMultiplier( getPriceMultiplier() );

			// notify the price incrementers of the symbol data
			updateIncrementersSymbolData( sd );
		}

		// The default size is parsed with the default-locale NumberFormat, so a US locale reads
		// "1,000" as 1000. A null or unparseable value falls back to 100.
		double d;
		try
		{
			String size = CustomDefaultsUtil.getStringProperty( getSymbolData(), nLocalDefaults, defSet, "oe.default.size" );
			Number n = NumberFormat.getInstance().parse( size );
			d = n.doubleValue();
		}
		catch( Exception e )
		{
			d = 100.0; // some default
		}

		// The size-type spinners take their step from the symbol data. The parsed default size
		// only drives the leaves fields and the display range.
		jtfSize.setLotSizeSpinning( true );
		jtfSize.setIncrement( getSymbolData() ); // handle change in quantity increment
		sizeLeavesFields.setIncrement( d );

		jtfMinFill.setLotSizeSpinning( true );
		jtfMinFill.setIncrement( getSymbolData() );//same as jtfSize
		jtfDiscrQty.setLotSizeSpinning( true );
		jtfDiscrQty.setIncrement( getSymbolData() );
		jtfReserve.setLotSizeSpinning( true );
		jtfReserve.setIncrement( getSymbolData() );
		jtfDisplayRange.setIncrement( d );
	}

	/**
	 * publishes the symbol data to all widgets that will want to know about it, allowing them to adjust
	 * accordingly based on price base, etc
	 *
	 * @param sd the symbol data to publish
	 */
	protected void updateIncrementersSymbolData( SymbolData sd )
	{
		jtfLimitPrice.setSymbolData( sd );
		jtfLimitPriceBuy.setSymbolData( sd );
		jtfLimitPriceSell.setSymbolData( sd );
		jtfStopPrice.setSymbolData( sd );

		jtfDisplayPrice.setSymbolData( sd );
		jtfPegOffset.setSymbolData( sd );
		jtfDiscrOffset.setSymbolData( sd );
	}

	protected void setAON( String tag )
	{
		if( tag != null )
		{
			// Selected only for exactly "AON". A null tag keeps the selection and clears the
			// label.
			jtbPart.setSelected( tag.equals( "AON" ) );
		}

		jtbPart.setText( tag );
	}

	protected void setcashMargin( String tag )
	{
		jtbAccountType.setText( tag );
	}

	protected OEFieldRestrictions getAON()
	{
		// The restriction is built from whatever label text is currently shown; with no default
		// part setting the label has none, which is "Part" (0)
		return new OEFieldRestrictions( Strings.nullToEmpty( jtbPart.getText() ) );
	}

	/** set default values for the fields; unless ignoreTargetHasSet, the cycled target supplies the account and size */
	protected void defaultFields( boolean ignoreTargetHasSet )
	{
		// Incrementers are reloaded first, before any default value is placed in the fields.
		final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet( getSubscribedSymbolData() );
		if( defaultSet != null )
		{
			updateIncrementers( getDefaults(), defaultSet.getID() );

			jcbOrderType.setSelectedItem( CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet,
					"oe.default.orderType" ) );

			jcbExpire.setSelectedItem( CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.tif" ) );

			setAON( CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.part" ) );

			setAccountType( CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.accountType" ) );

			String accountString = CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.account.name" );

			if( !ignoreTargetHasSet )
			{
				// Unless the caller asks to ignore it, a cycled target replaces the configured
				// default account.
				accountString = getCycledTargetOrDefaultAccount( cycledTarget, accountString );
			}
			setAccount( accountString );

			// in a custom layout where the size field takes the focus before the symbol field, the size is left alone
			if( this.viewMorph != OEView.OEViewMorph.STANDARD_CUSTOM || customTicket == null || !isLayoutFieldUsed( "field.symbol" )
					|| !customTicket.isFieldAFocusBeforeFieldB( "field.size", "field.symbol" )
					&& !customTicket.isFieldAFocusBeforeFieldB( "field.size.bigButton", "field.symbol" ) )
			{
				//Handle Quantity
				boolean doSize = true;
				// The condition above reads as A || B || C || (D && E), because && binds tighter
				// than ||. The size is set here unless the ticket is a custom layout that uses the
				// symbol field and puts either size field ahead of it in focus order.
				int size = CustomDefaultsUtil.getIntProperty( getSubscribedSymbolData(), getDefaults(), defaultSet, "oe.default.initialSize",
						100 );

				// A cycled target's size wins even while the user is typing. Without a target, a
				// recent keystroke in the size field blocks the default so typed input is not
				// overwritten.
				if( ( cycledTarget != null ) && !ignoreTargetHasSet )
				{
					size = getCycledTargetOrDefaultSize( cycledTarget );
				}
				else if( jtfSize.isUserRecentlyTyping() )
				{
					doSize = false;
				}

				if( doSize )
				{
					jtfSize.commitEditNotEmpty();
					jtfSize.setValue( size );

					// The value goes out as the spinner's double in text, so a size of 100 is sent
					// as "100.0".
					notifyPlugins( this, new AutoPluginActionEvent( jtfSize, 4, String.valueOf( jtfSize.getDouble() ) ) );
				}
			}

			// A non-numeric display size throws NumberFormatException out of this method, because
			// nothing here catches it.
			String reserve = CustomDefaultsUtil.getStringProperty( getSymbolData(), getDefaults(), defaultSet, "oe.default.displaySize" );
			if( reserve != null )
			{
				jtfReserve.setValue( Double.valueOf( reserve ) );
			}
		}
	}

	private String getPriceString( Optional<TradeType> tradeTypeForPriceDefaultLookup )
	{
		String priceString = "0";

		SymbolData sd = getOrderSymbolData();

		boolean doLoadPrice = getDefaults().getBooleanProperty( null, "oe.view.load.price.market.close", true );

		// No price is loaded when market data is disabled. It is also skipped when loading at
		// market close is turned off and the market is not known to be open, and in those cases
		// the result stays "0".
		if( noMarketData == false && ( doLoadPrice == true || ( sd != null && sd.isMarketOpen() ) ) )
		{
			// Per-side price defaults apply only when the use.global.default_prices key exists.
			// When they apply, the global set or the local property is chosen by its value.
			if( getDefaults().containsKey( null, "use.global.default_prices" ) )
			{
				boolean useGlobalDefaults = getDefaults().getBooleanProperty( null, "use.global.default_prices", false );
				TradeType side = tradeTypeForPriceDefaultLookup.isPresent() ? tradeTypeForPriceDefaultLookup.get() : getSelectedTradeType();
				String priceDefaultKey = getPriceDefaultsKey( side );
				String sidePriceDefault = useGlobalDefaults ? OEUtil.getGlobalOrderTicketPriceDefaults().get( priceDefaultKey )
						: getDefaults().getProperty( null, priceDefaultKey );

				if( Util.isEmpty( sidePriceDefault ) )
				{
					priceString = getLegacyPriceString();
				}
				else
				{
					double price = OEActionUtil.getPriceFromOffsetString( sidePriceDefault, sd );
					// NaN, and negatives when the limit spinner disallows them, become 0.
					if( Double.isNaN( price ) || ( price < 0 && jtfLimitPrice.isAllowNegative() == false ) )
					{
						price = 0.0;
					}

					// The price is rounded to the server price base and then rendered in the
					// display price base.
					long priceLong = NumberFormatUtil.getLongValue( price, sd.getServerPriceBase() );
					priceString = NumberFormatUtil.toString( priceLong, sd.getServerPriceBase(), sd.getDisplayPriceBase() );
				}
			}
			else
			{
				priceString = getLegacyPriceString();
			}
		}
		return priceString;
	}

	private double getPriceValue( Optional<TradeType> tradeTypeForPriceDefaultLookup )
	{
		double price = 0.0;

		SymbolData sd = getOrderSymbolData();

		boolean doLoadPrice = getDefaults().getBooleanProperty( null, "oe.view.load.price.market.close", true );

		if( noMarketData == false && ( doLoadPrice == true || ( sd != null && sd.isMarketOpen() ) ) )
		{
			if( getDefaults().containsKey( null, "use.global.default_prices" ) )
			{
				boolean useGlobalDefaults = getDefaults().getBooleanProperty( null, "use.global.default_prices", false );
				TradeType side = tradeTypeForPriceDefaultLookup.isPresent() ? tradeTypeForPriceDefaultLookup.get() : getSelectedTradeType();
				String priceDefaultKey = getPriceDefaultsKey( side );
				String sidePriceDefault = useGlobalDefaults ? OEUtil.getGlobalOrderTicketPriceDefaults().get( priceDefaultKey )
						: getDefaults().getProperty( null, priceDefaultKey );

				if( Util.isEmpty( sidePriceDefault ) )
				{
					price = getLegacyPriceValue();
				}
				else
				{
					price = OEActionUtil.getPriceFromOffsetString( sidePriceDefault, sd );
				}
			}
			else
			{
				price = getLegacyPriceValue();
			}

			// Unlike getPriceString, this clamp also covers the legacy price.
			if( Double.isNaN( price ) || ( price < 0 && jtfLimitPrice.isAllowNegative() == false ) )
			{
				price = 0.0;
			}
		}
		return price;
	}

	private String getLegacyPriceString()
	{
		String linkPrice = getDefaults().getProperty( null, "oe.key.priceLink", "last" );

		String priceString = "0";
		double priceVal = 0.0;

		if( linkPrice.equals( "last" ) )
		{
			priceString = jbLast.getText();
			priceVal = jbLast.getPrice();
		}
		else if( linkPrice.equals( "bid" ) )
		{
			priceString = jbBid.getText();
			priceVal = jbBid.getPrice();
		}
		else if( linkPrice.equals( "ask" ) )
		{
			priceString = jbAsk.getText();
			priceVal = jbAsk.getPrice();
		}
		else
		{
			priceString = getMidString();
			priceVal = getMidPrice();
		}

		if( priceString != null )
		{
			// The quote buttons start with the text " ", so trimming removes that padding.
			priceString = priceString.trim();
		}

		// A rejected price yields "0.0", while a skipped load in getPriceString yields "0".
		if( Double.isNaN( priceVal ) || ( priceVal < 0 && jtfLimitPrice.isAllowNegative() == false ) )
		{
			priceString = "0.0";
		}
		return priceString;
	}

	/**
	 * Same link rules as getLegacyPriceString, but without the NaN or negative clamp.
	 * getPriceValue applies that clamp afterwards.
	 */
	private double getLegacyPriceValue()
	{
		double price = 0.0;
		String linkPrice = getDefaults().getProperty( null, "oe.key.priceLink", "last" );

		if( linkPrice.equals( "last" ) )
		{
			price = jbLast.getPrice();
		}
		else if( linkPrice.equals( "bid" ) )
		{
			price = jbBid.getPrice();
		}
		else if( linkPrice.equals( "ask" ) )
		{
			price = jbAsk.getPrice();
		}
		else
		{
			price = getMidPrice();
		}

		return price;
	}

    protected void defaultPrice() {
        if (clickTradingSymbolCycled) {
            return;
        }

        // When click trading has already cycled the symbol, the prices it set stay as they are and
        // are not reformatted or reset.
        final double priceVal = getPriceValue(Optional.empty());
        // If a side has no limit field of its own, it reuses the single price, so all three values
        // always exist for formatting.
        final double buyPriceVal = isBuyLimitPriceFieldUsed() ? getPriceValue(Optional.of(TradeType.BUY)) : priceVal;
        final double sellPriceVal = isSellLimitPriceFieldUsed() ? getPriceValue(Optional.of(TradeType.SELL)) : priceVal;

        // A zero price with market data on means no quote yet. The fields show ".00", and the flag
        // makes updatePriceData call this method again once a quote arrives. With market data off,
        // zero is formatted like any other price.
        if (priceVal == 0.0 && !noMarketData) {
            if (jtfLimitPrice.isLimitPriceFieldEnabled()) {
                jtfLimitPrice.setPrice(0.0);
                jtfLimitPrice.setText(".00");
                jtfLimitPriceBuy.setPrice(0.0);
                jtfLimitPriceBuy.setText(".00");
                jtfLimitPriceSell.setPrice(0.0);
                jtfLimitPriceSell.setText(".00");
            }

            setNeedsLimitPrice(true);
        } else {
            String priceStringFormatted = null;
            String buyPriceStringFormatted = null;
            String sellPriceStringFormatted = null;
            final int priceBase = getSymbolDisplayPriceBase();
            if (NumberFormatUtil.isDecimal(priceBase)) {
                final String decimalPlaceString = getDefaults().getProperty(getSubscribedSymbolRootString(),
                        "oe.default.decimal.places", "2");

                // The property must be an integer string. Integer.parseInt throws
                // NumberFormatException on anything else.
                final int decimalplace = Integer.parseInt(decimalPlaceString);
                final StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
                // The configured places are a hard cap only below 4 and for non-futures symbols.
                // For example, with 3 places, 12.3456 shows as at most "12.346". Otherwise the
                // symbol's price base decides the digits, and the spinners get the symbol data so
                // they step to match.
                if (decimalplace < 4 && !SymbolDataUtil.isFuturesRelated(getSubscribedSymbolData())) {
                    format.setMaximumFractionDigits(decimalplace);
                } else {
                    jtfLimitPrice.setSymbolData(getSubscribedSymbolData());
                    jtfLimitPriceBuy.setSymbolData(getSubscribedSymbolData());
                    jtfLimitPriceSell.setSymbolData(getSubscribedSymbolData());
                    jtfStopPrice.setSymbolData(getSubscribedSymbolData());
                    format.setMaximumFractionDigits(NumberFormatUtil.getMaxNumFractionDigits(getSymbolDisplayPriceBase()));
                }

                // At least two decimals are always shown, so with 2 places 12.5 becomes "12.50".
                format.setMinimumFractionDigits(2);
                priceStringFormatted = format.format(Double.valueOf(priceVal));
                buyPriceStringFormatted = format.format(Double.valueOf(buyPriceVal));
                sellPriceStringFormatted = format.format(Double.valueOf(sellPriceVal));
            } else {
                priceStringFormatted = getPriceString(Optional.empty());
                buyPriceStringFormatted = isBuyLimitPriceFieldUsed() ? getPriceString(Optional.of(TradeType.BUY))
                        : priceStringFormatted;
                sellPriceStringFormatted = isSellLimitPriceFieldUsed() ? getPriceString(Optional.of(TradeType.SELL))
                        : priceStringFormatted;
            }
            // The increment base is updated before the text is written, so the spinners step in
            // the new symbol's units.
            setPriceIncrementsPriceBase();
            jtfLimitPrice.setText(priceStringFormatted);
            if (isBuyLimitPriceFieldUsed()) {
                jtfLimitPriceBuy.setText(buyPriceStringFormatted);
            }
            if (isSellLimitPriceFieldUsed()) {
                jtfLimitPriceSell.setText(sellPriceStringFormatted);
            }

            // A focused price field gets its new text selected, so the next keystroke replaces it.
            if (jtfLimitPrice.getTextField().hasFocus()) {
                jtfLimitPrice.selectAll();
            } else if (jtfLimitPriceBuy.getTextField().hasFocus()) {
                jtfLimitPriceBuy.selectAll();
            } else if (jtfLimitPriceSell.getTextField().hasFocus()) {
                jtfLimitPriceSell.selectAll();
            }

            setNeedsLimitPrice(false);

            checkIfLimitPriceShouldBeMarket();
        }
    }

    /**
     * This flag is read only by updatePriceData. It decides whether a later quote re-runs
     * defaultPrice.
     */
    private void setNeedsLimitPrice(final boolean needsPrice) {
        needsLimitPrice = needsPrice;
    }

    private boolean getNeedsLimitPrice() {
        return needsLimitPrice;
    }

    protected void disablePrice() {
        // Click-trading tickets keep their limit price, so they are never switched to MKT here.
        if (jtfLimitPrice.isLimitPriceFieldEnabled() && !isLaunchedByClickTrading && !clickTradingSymbolCycled) {
            // In this morph, focus moves to the frame's default component first, so it does not
            // stay on a field that is about to be disabled.
            if (viewMorph == OEViewMorph.JANESTREET && mainFrame != null) {
                final FocusTraversalPolicy currentFocusTraversalPolicy = mainFrame.getFrame()
                        .getFocusTraversalPolicy();
                final Component nextComp = currentFocusTraversalPolicy.getDefaultComponent(mainFrame.getFrame());
                if (nextComp != null) {
                    nextComp.requestFocusInWindow();
                }
            }
            jtfLimitPrice.setText("MKT");
            // The main field uses its own enable flag. The side fields use plain setEnabled, and
            // enablePrice checks each one the same way.
            jtfLimitPrice.setLimitPriceFieldEnabled(false);
            jtfLimitPriceBuy.setText("MKT");
            jtfLimitPriceBuy.setEnabled(false);
            jtfLimitPriceSell.setText("MKT");
            jtfLimitPriceSell.setEnabled(false);
        }
        // This runs even when nothing was disabled, so the market check happens on every call.
        checkIfLimitPriceShouldBeMarket();
    }

    protected void enablePrice() {
        boolean changed = false;
        if (!jtfLimitPrice.isLimitPriceFieldEnabled()) {
            jtfLimitPrice.setLimitPriceFieldEnabled(true);
            changed = true;
        }

        // A side field comes back only if its side button is enabled for the current target.
        if (!jtfLimitPriceBuy.isEnabled() && jbBuy.isEnabledForTarget()) {
            jtfLimitPriceBuy.setEnabled(true);
            changed = true;
        }

        if (!jtfLimitPriceSell.isEnabled() && jbSell.isEnabledForTarget()) {
            jtfLimitPriceSell.setEnabled(true);
            changed = true;
        }

        // Prices are re-defaulted only when a field actually changed, so repeated calls leave
        // typed prices alone.
        if (changed) {
            defaultPrice();
        }
    }

    protected void disableStopLimit() {
        if (jtfStopPrice.isEnabled()) {
            setPriceIncrementsPriceBase();
            jtfStopPrice.setEnabled(false);
        }
    }

    protected void enableStopLimit() {
        if (!jtfStopPrice.isEnabled()) {
            setPriceIncrementsPriceBase();
            // When re-enabled, the stop field is seeded with the current price so it never opens
            // empty.
            jtfStopPrice.setText(getPriceString(Optional.empty()));
            jtfStopPrice.setEnabled(true);
        }
    }

    protected void disableDisplaySize() {
        if (jcbReserve.isEnabled()) {
            jcbReserve.setEnabled(false);
            jtfReserve.setEnabled(false);
            // Unticking the box ensures a disabled display size is not left selected.
            jcbReserve.setSelected(false);
        }
    }

    protected void enableDisplaySize(final OEFieldDestination dest) {
        updateReserve(dest, false);
    }

    @Override
    public void setSymbol(final String symbol) {
        // run on the UI thread, since this touches the components
        new InvokeLater(symbol) {
            @Override
            public void run() {
                // The symbol is passed through the InvokeLater object, so the value read on the UI
                // thread is the one given to setSymbol.
                final String symbol = (String) getObject();
                OrderEntryView.this.setSymbolNow(symbol);
            }
        }.invoke();
    }

    public void setSymbolNow(final String symbol) {
        // Re-entering the current symbol in any symbology does nothing, so fields and alerts are
        // not reset by it.
        if (SymbolDataUtil.isMatchForExchangeAndAnySymbology(getOrderSymbolData(), symbol)) {
            return;
        }
        symbolDescLabel.setText(" ");

        // Clearing the flag lets the pretrade alert fire again for the new symbol.
        pretradeAlertFired.set(false);

        layerUI.hidePretradeAlert();

        log.debug("symbol:" + symbol);

        // Values from the old symbol are cleared before switching, so they never show against the
        // new one.
        orderMktValueFields.clear();
        notionalValueField.clear();

        switchSymbol(subscribedSymbolData, symbol);
        jtfSymbol.selectAll();
    }

    private void setPriceIncrementsPriceBase() {
        updateIncrementersSymbolData(getSymbolData());
    }

    public void updatePriceData(final SymbolData symData) {
        // A null symbol is ignored entirely, including the pending-price check.
        if (symData != null) {
            if (!noMarketData) {
                if (symData.getAttribute(116) != null) {
                    final double lastVal = ((PriceAD) symData.getAttribute(116)).getDoubleValue();
                    final String last = symData.getAttribute(116).toString();
                    // An empty attribute string is shown as a single space, so the button label is
                    // never empty.
                    jbLast.setPrice(lastVal, (last.length() > 0) ? last : " ");
                }
                // A side with no attribute stays 0.0 and enters the midpoint fallback as zero.
                double bidVal = 0.0;
                if (symData.getAttribute(35) != null) {
                    bidVal = ((PriceAD) symData.getAttribute(35)).getDoubleValue();
                    final String bid = symData.getAttribute(35).toString();
                    jbBid.setPrice(bidVal, (bid.length() > 0) ? bid : " ");
                }

                double askVal = 0.0;
                if (symData.getAttribute(34) != null) {
                    askVal = ((PriceAD) symData.getAttribute(34)).getDoubleValue();
                    final String ask = symData.getAttribute(34).toString();
                    jbAsk.setPrice(askVal, (ask.length() > 0) ? ask : " ");
                }

                // If the mid attribute is missing, one is created and stored on symData, so later
                // reads of this SymbolData find it.
                MidAD mad = (MidAD) symData.getAttribute(3851);
                if (mad == null) {
                    mad = new MidAD(3851);
                    symData.putAttribute(mad);
                }
                double midVal = mad.getDoubleValue();
                // no mid from the feed: fall back to the bid/ask midpoint
                if (midVal == 0.0) {
                    // For example, bid 10.00 and ask 10.10 give 10.05.
                    midVal = (bidVal + askVal) / 2.0;
                }

                midValue = Double.toString(midVal);

                jbSSX.setRestrictionSymbol(symData.getAttribute(1800));
            }

            // These steps run even with market data off, so a pending default price is still
            // applied.
            updateSidePlusPriceButtonsPrice();
            if (getNeedsLimitPrice()) {
                defaultPrice();
            }
        }
    }

    @Override
    protected void changeSymbol() {
        super.changeSymbol();

        symLog.debug("symbol changed");

        final SymbolData currentSD = getSubscribedSymbolData();

        // A cycled target is taken from the text field once and then cleared there. It is kept
        // only if it matches the new symbol.
        cycledTarget = null;
        if (getSymbolTextField() != null) {
            final NTarget target = getSymbolTextField().getCycledTarget();
            getSymbolTextField().clearCycledTarget();
            if (doesTargetSymbolDataMatch(target, currentSD)) {
                cycledTarget = target;
            }
        }

        if (jtfSymbol != null) {
            // Plugins are notified either way. A missing master view is only logged.
            if (getMasterView() == null) {
                log.error("Master view not set, unable to generate symbol change event");
                notifyPlugins(this, new AutoPluginActionEvent(jtfSymbol, 1, currentSD));
            } else {
                notifyPlugins(this, new AutoPluginActionEvent(jtfSymbol, 1, currentSD));
            }
        }

        final String symbolDesc = getSymbolDescription();
        if (Util.isEmpty(symbolDesc)) {
            symbolDescLabel.setText(" ");
        } else {
            symbolDescLabel.setText(symbolDesc);
        }
        // Destination filters from the previous symbol or target are dropped before destinations
        // are defaulted again.
        jcbDestination.setDestinationFilter(null);
        jcbDestination.setExcludedDestinationFilter(null);

        final OrderEntryDefaults localDefaults = getDefaults();
        final boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);

        // The order matters: the increment base, then the quote, then the default price, so the
        // price is formatted for the new symbol.
        setPriceIncrementsPriceBase();
        updatePriceData(currentSD);
        defaultPrice();

        final OEToolBar oeToolBar = getToolBar();
        oeToolBar.updateClearingBrokers();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(currentSD);

        if (!isUseAttachedTicketLevelIIClickTrade()) {
            // Destination defaults are reset only when cycling is on and this is not a change
            // ticket.
            final boolean resetDefaults = (cycleDefaults && !isChangeTicket());
            defaultDestinationCombo(getDefaults(), currentSD, jcbDestination, resetDefaults, cycledTarget);
            updateSubDestinations(cycleDefaults, true);
        }

        if (cycleDefaults) {
            if (!clickTradingSymbolCycled) {
                defaultFields(false);
            } else {
                updateIncrementers();
            }

            resetUrgencyDefaultSelection();

            initSpecialHandlingDefaults();
            handleUrgencySelectedAction();

            // The settlement currency is defaulted only when cycling defaults. The settlement type
            // below is defaulted regardless.
            if (isLayoutFieldUsed("field.settlement.currency") && !isChangeTicket()) {
                if (currentSD != null) {
                    final String defaultSettleCcy = CustomDefaultsUtil.getStringProperty(currentSD, getDefaults(),
                            currentSD.getSubscribedSymbolString(), "oe.default.settle.ccy");
                    jcbSettleCcy.setSelectedCurrency(defaultSettleCcy);
                } else {
                    log.error("Could not set default ccy value, symbol data null");
                }
            }
        } else {
            updateIncrementers();
        }

        if (isLayoutFieldUsed("field.settlementtype.combo") && !isChangeTicket()) {
            if (currentSD != null) {
                final String defaultSettleType = CustomDefaultsUtil.getStringProperty(currentSD, getDefaults(),
                        currentSD.getSubscribedSymbolString(), "oe.default.settle.type");
                if (SettlementType.isValid(defaultSettleType)) {
                    jcbSettleType.setSelectedItem(SettlementType.valueOf(defaultSettleType));
                } else {
                    // An invalid or missing default clears the selection instead of keeping the
                    // old symbol's type.
                    jcbSettleType.setSelectedItem(null);
                }
            } else {
                log.error("Could not set default Settlement Type value, symbol data null");
            }
        }

        customText1.setText("");
        customText2.setText("");
        customText3.setText("");
        setDefaultMemoField();

        setDefaultSubAccount();

        complianceOverrideCheckBox.setSelected(false);

        // The target is moved to a local and the field cleared before plugins and targetChanged
        // run, so they see no pending cycled target.
        final NTarget target = cycledTarget;
        cycledTarget = null;

        if (masterView != null) {
            notifyPlugins(this, new AutoPluginActionEvent(this, 11, currentSD));
            // targetChanged runs only when a master view exists.
            if (target != null) {
                targetChanged(target);
            }
        }

        final Object selectedItem = jcbDestination.getSelectedItem();
        if (selectedItem instanceof OEFieldDestination) {
            final OEFieldDestination dest = (OEFieldDestination) selectedItem;
            updateReserve(dest, false);
        }

        if (resendOrderMessage != null) {
            handleLoadResendOrderMessage();
        }

        boolean targetOverridesAlreadyHandled = false;
        if (isLaunchedByClickTrading) {
            // From here on, defaultPrice and disablePrice leave the ticket's prices alone.
            clickTradingSymbolCycled = true;
            if (clickTradingMessage != null) {
                setClickTradingDefaultsDeferred();
                // Click-trading defaults already apply the target overrides, so the recheck below
                // is skipped.
                targetOverridesAlreadyHandled = true;
            }
        }

        if (deferredDefaults != null) {
            setDefaultsDeferred();
        }

        if (target != null && !targetOverridesAlreadyHandled) {
            recheckTargetOverrides(target);
        }

        // Order type handling runs last, after every default and override has been applied.
        orderTypeChanged();

        shortLocateFields.symbolChanged();

        checkFirstPack();

    }

    private void resetDefaults() {
        defaultPrice();

        final OrderEntryDefaults localDefaults = getDefaults();
        // Cycling is always on here, unlike changeSymbol, which reads it from preferences.
        final boolean cycleDefaults = true;
        defaultDestinationCombo(localDefaults, subscribedSymbolData, jcbDestination, cycleDefaults);

        updateSubDestinations(cycleDefaults);

        final OEToolBar oeToolBar = getToolBar();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);
        // Unlike changeSymbol, this also selects the default ref ID explicitly.
        oeToolBar.setRefID(OERefIDsData.getDefaultID(subscribedSymbolData));

        if (cycleDefaults && !clickTradingSymbolCycled) {
            defaultFields(true);
        }

        final Object selectedItem = jcbDestination.getSelectedItem();
        if (selectedItem instanceof OEFieldDestination) {
            final OEFieldDestination dest = (OEFieldDestination) selectedItem;
            updateReserve(dest, false);
        }
        orderTypeChanged();
    }

    private void resetDefaultSize() {
        final OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getSubscribedSymbolRootString());
        // Nothing changes when the root has no default set or the set has no initial size.
        if (defaultSet != null) {
            final String sizeString = CustomDefaultsUtil.getStringProperty(getSubscribedSymbolData(), getDefaults(),
                    defaultSet, "oe.default.initialSize");

            if (sizeString != null) {
                // Double.valueOf throws NumberFormatException on a non-numeric size string.
                jtfSize.setValue(Double.valueOf(sizeString));
                // Plugins receive the value the spinner holds after setValue, as a string.
                notifyPlugins(this,
                        new AutoPluginActionEvent(jtfSize, 4, String.valueOf(jtfSize.getDouble())));
            }
        }
    }

    @Override
    protected void updateSymbol(final SymbolData symbolData) {
        updatePriceData(symbolData);
    }

    protected void setDefaultButton(final JButton inButton) {
        final NeboApplet applet = NeboApplet.getApplet();
        final JRootPane root = applet.getRootPane();
        // The default button is set on the applet's root pane, so Enter there activates it.
        root.setDefaultButton(inButton);
    }

	/**
	 * Removes listeners, notifies the cycle of the disposal, unsubscribes the
	 * symbol and disposes the owned components.
	 */
	@Override
	public void dispose() {
		// Listeners are removed first, so no events reach the view while it is torn down.
		PretradeMonitor.instance().removeListener(this);
		removeListeners();
		if (subscribedSymbolData != null) {
			// The disposal notice needs the subscribed symbol's display string, so it is sent
			// before unsubscribeSymbol. Without a subscribed symbol nothing is cycled.
			OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
			orderMessage.addField(new OEFieldString(19, "ticketDisposed"));
			CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, subscribedSymbolData.getDisplaySymbolString())
					.put(CycleEventManager.PARAMS.WINDOWNUM, Integer.valueOf(getLinked()))
					.put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
		}
		unsubscribeSymbol(subscribedSymbolData, true);

		OEToolBar toolbar = getToolBar();
		if (toolbar != null) {
			toolbar.dispose();
		}
		disposeobjects();
		log.debug("disposed");
	}

	/**
	 * Disposes the components owned by this view.
	 */
	private void disposeobjects() {
		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.dispose();
		}
		if (jcbHeld != null) {
			jcbHeld.dispose();
		}
		if (specialHandlingInstructions != null) {
			specialHandlingInstructions.dispose();
		}
		if (orderMktValueFields != null) {
			orderMktValueFields.dispose();
		}
		if (notionalValueField != null) {
			notionalValueField.dispose();
		}
		if (createTargetField != null) {
			createTargetField.dispose();
		}
		if (complianceOverrideCheckBox != null) {
			complianceOverrideCheckBox.dispose();
		}

		if (shortLocateFields != null) {
			shortLocateFields.dispose();
		}
		if (quantityCalcButton != null) {
			quantityCalcButton.dispose();
		}

		getDRInstance().dispose();
		disposePMSComplianceOrderPlugin();
		if (jtfSymbol != null) {
			jtfSymbol.dispose();
			// The symbol field is nulled after disposal, so it is not disposed twice.
			jtfSymbol = null;
		}
		this.tradeAL = null;
		// Clearing the map and resetting the flag means any later layout use rebuilds the map from
		// scratch.
		layoutComponentMap.clear();
		layoutComponentMapInitialized = false;
	}

	/**
	 * handle incoming messages
	 *
	 * @param e OEMessageReceivedEvent
	 */
	@Override
	public void handleMessage(final OEMessageReceivedEvent e) {
		OEMessage message = e.getMessage();
		OEToolBar oetb = getToolBar();
		int type = message.getID();
		switch (type) {
		case 7: {
			setTitle();
			oetb.handleMessage(e);
			break;
		}
		case 65:
			setTitle();
			// need to redo the layout now
			loadLayout();
			oetb.handleMessage(e);
			// Account changes from an AccountListener stop here. Every other case 65 falls through
			// to case 52 and also refreshes the service.
			if (e.getSource() instanceof AccountListener) {
				return;
			}
			// falls through to refresh the service
		case 52:
			// The service refresh is skipped while a window fast load is in progress.
			if (!WindowManager.isFastLoadInProgress()) {
				updateService(false);
			}
			break;
		case 1210:
			OEField field = message.getType();
			if (field instanceof OEFieldLong) {
				int msgType = (((OEFieldLong) field).getInteger());
				// Only sub-type 2 is acted on. Other sub-types of message 1210 are ignored.
				switch (msgType) {
				case 2:
					// The short-locate update is deferred through InvokeLater rather than run
					// inside message handling.
					new InvokeLater() {
						@Override
						public void run() {
							shortLocateFields.updateState();
						}
					}.invoke();
					break;
				}
			}
			break;
		case 1547:
			// The JEXL implementation is set from the message before the DR instance handles that
			// same message.
			drSetJexlImpl(message);
			getDRInstance().handleDRMessage(message);
			break;
		case 61700:
			OEFieldLong field2 = (OEFieldLong) message.findField(65310);
			// A count of zero or less resets the title. Each later message appends one dot, so
			// three messages after a reset show "Order Entry : Connecting....".
			if (field2.getInteger() <= 0) {
				setTitle("Order Entry : Connecting.");
			} else {
				setTitle(getTitle() + ".");
			}
			break;
		case 61701:
			setTitle();
			break;
		}
	}

	protected void disposeParent() {
		// The parent is disposed only when it is an OEParentFrame.
		if (np instanceof OEParentFrame) {
			((OEParentFrame) np).dispose();
		}
	}

	@Override
	public void setClickTradingDefaultsDeferred(OEMessage message) {
		OEFieldString sField = (OEFieldString) message.findField(212);
		if (sField != null) {
			String focusField = sField.getDataAsString();
			if (focusField.equalsIgnoreCase("buySellSend")) {
				clickTradingFocusComponent = jbSend;
			} else if (focusField.equalsIgnoreCase("price")) {
				// Price focus is chosen in this order: the single limit field if used, then the
				// side-specific field matching the trade type, then any used side field. The last
				// fallback is the single limit field, even if it is unused.
				clickTradingFocusComponent = null;
				if (isLimitPriceFieldUsed()) {
					clickTradingFocusComponent = jtfLimitPrice;
				} else {
					int ttype = message.getTradeType();
					if (OEFieldTradeType.isBuyType(ttype) && isBuyLimitPriceFieldUsed()) {
						clickTradingFocusComponent = jtfLimitPriceBuy;
					} else if (OEFieldTradeType.isSellType(ttype) && isSellLimitPriceFieldUsed()) {
						clickTradingFocusComponent = jtfLimitPriceSell;
					}
					if (clickTradingFocusComponent == null) {
						if (isBuyLimitPriceFieldUsed()) {
							clickTradingFocusComponent = jtfLimitPriceBuy;
						} else if (isSellLimitPriceFieldUsed()) {
							clickTradingFocusComponent = jtfLimitPriceSell;
						}
					}
				}
				if (clickTradingFocusComponent == null) {
					clickTradingFocusComponent = jtfLimitPrice;
				}
			} else {
				// Any focus value other than "buySellSend" or "price" focuses the size field. If
				// field 212 is absent, the focus target is left as it was.
				clickTradingFocusComponent = jtfSize;
			}
		}
		// The message is always stored. It is applied now only for tickets launched by click
		// trading or after a click-trading symbol cycle. Otherwise the no-argument method applies
		// it later.
		clickTradingMessage = message;
		if (mainFrame instanceof OEParentFrame) {
			if (((OEParentFrame) mainFrame).isLaunchedByClickTrading() || clickTradingSymbolCycled) {
				setClickTradingDefaultsDeferred();
			}
		} else if (mainFrame instanceof OEMMParentFrame) {
			if (((OEMMParentFrame) mainFrame).isLaunchedByClickTrading() || clickTradingSymbolCycled) {
				setClickTradingDefaultsDeferred();
			}
		}

	}

	@Override
	public void clickTradingInitDone() {
		super.clickTradingInitDone();
		super.initCreateTargetField(createTargetField, customTicket);
	}

	protected void setClickTradingDefaultsDeferred() {
		OEMessage message = clickTradingMessage;
		if (message != null) {
			if (jcbOrderType != null) {
				OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getSubscribedSymbolRootString());
				String orderTypeString = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.orderType");
				// A missing or empty configured default falls back to "LMT".
				if (orderTypeString != null && !orderTypeString.isEmpty()) {
					jcbOrderType.setSelectedItem(orderTypeString);
				} else {
					jcbOrderType.setSelectedItem("LMT");
				}

			}

			OEField field = message.findField(61);
			if (field instanceof OEFieldDouble) {
				// The order type is read here, so it must already be set by the default-order-type
				// step above.
				OEFieldOrderType otype = getOrderType();
				// Market-style order types show market in all three price fields and disable them.
				// The message price is then ignored.
				if (otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
					jtfLimitPrice.setToMarketPrice();
					jtfLimitPriceBuy.setToMarketPrice();
					jtfLimitPriceSell.setToMarketPrice();
					jtfLimitPrice.setLimitPriceFieldEnabled(false);
					jtfLimitPriceBuy.setEnabled(false);
					jtfLimitPriceSell.setEnabled(false);
				} else {
					double price = (((OEFieldDouble) field).getDouble());

					// The buy and sell fields are re-enabled only when the main limit field was
					// disabled. All three fields then get the same price.
					if (!jtfLimitPrice.isLimitPriceFieldEnabled()) {
						jtfLimitPrice.setLimitPriceFieldEnabled(true);
						jtfLimitPriceBuy.setEnabled(true);
						jtfLimitPriceSell.setEnabled(true);
					}
					jtfLimitPrice.setPrice(price);
					jtfLimitPriceBuy.setPrice(price);
					jtfLimitPriceSell.setPrice(price);
				}
			}

			if (overrideClickTradingSize(message)) {
				double size = getOrderSize(message);
				// A negative size leaves the size field unchanged.
				if (size >= 0) {
					jtfSize.setValue(Double.valueOf(size));
				}
			}
			// Only these two morphs sync the trade type combo from the side. The side buttons
			// below are set for every morph.
			if ((viewMorph == OEView.OEViewMorph.JANESTREET) || (viewMorph == OEView.OEViewMorph.STANDARD_CUSTOM)) {
				OEFieldLong sideField = (OEFieldLong) message.findField(26);
				if (sideField != null) {
					int iSide = sideField.getInteger();
					setTradeTypeComboSide(iSide);
				}
			}
			OEFieldString sField = (OEFieldString) message.findField(145);
			if (sField != null) {
				setAccount(sField.getString());
			}
			// When this flag is set and the defaults yield a non-empty account name, that name
			// replaces any account set from field 145.
			OEFieldBoolean bField = (OEFieldBoolean) message.findField(61776);
			if (bField != null && bField.getBoolean()) {
				String accountName = ClickTradingUtil.getAccountName(getDefaults(), getOrderSymbolData());
				if (accountName != null && !accountName.isEmpty()) {
					setAccount(accountName);
				}
			}

			OEField refField = message.findField(64789);
			if (refField instanceof OEFieldString) {
				OEToolBar oeToolBar = getToolBar();
				oeToolBar.setRefID(refField.getDataAsString());
			}

			OEFieldLong sideField = (OEFieldLong) message.findField(26);
			if (sideField != null) {
				int sideType = sideField.getInteger();

				// The buttons are updated later on the Swing event thread. The runnable keeps the
				// side value as read now.
				SwingUtilities.invokeLater(new SetClickTradingSideButtons(sideType));
			}
			setTitle();
			clearClickTradingFlags(2000);
			NTarget target = getCurrentSelectedTarget();
			if (target != null && doesTargetSymbolDataMatch(target, getOrderSymbolData())) {
				recheckTargetOverrides(target);
			}
		}
		// This runs even when no click-trading message is stored.
		startClickTradingFocusCheck();
	}

	@Override
	public void revalidateLayoutForClickTrading() {
		// The top panel is revalidated only when the button panel exists. The button panel is
		// invalidated first, so validation lays it out again.
		if (ticketButtonPanel != null) {
			ticketButtonPanel.invalidate();
			if (ticketTopPanel != null) {
				ticketTopPanel.validate();
				ticketTopPanel.repaint();
			}
		}
	}

	/**
	 * The side codes match the button codes: 1 buy, 99 buy cover, 2 sell, 3 sell short, 6 sell
	 * short exempt. Any other value changes nothing.
	 */
	protected void setTradeTypeComboSide(int iSide) {
		if (iSide == 1) {
			jcbTradeType.setSelectedItemQuietly(TradeType.BUY);
			buyToggle.setSelected(true);
			buySidesToggle.setSide(iSide);
			buySidesToggle.setSelected(true);
		} else if (iSide == 99) {
			jcbTradeType.setSelectedItemQuietly(TradeType.BUY_COVER);
			buyCoverToggle.setSelected(true);
			buySidesToggle.setSide(iSide);
			buySidesToggle.setSelected(true);
		} else if (iSide == 2) {
			jcbTradeType.setSelectedItemQuietly(TradeType.SELL);
			sellToggle.setSelected(true);
			sellSidesToggle.setSide(iSide);
			sellSidesToggle.setSelected(true);
		} else if (iSide == 3) {
			jcbTradeType.setSelectedItemQuietly(TradeType.SELL_SHORT);
			shortToggle.setSelected(true);
			sellSidesToggle.setSide(iSide);
			sellSidesToggle.setSelected(true);
		} else if (iSide == 6) {
			jcbTradeType.setSelectedItemQuietly(TradeType.SELL_SHORT_EXEMPT);
			// Sell short exempt has no toggle button, so the toggle group and both side toggles
			// are cleared instead.
			tradeTypeToggleButtonGroup.clearSelection();
			buySidesToggle.setSelected(false);
			sellSidesToggle.setSelected(false);
		}
	}

	class SetClickTradingSideButtons implements Runnable {
		private final int tradeType;

		/**
		 * pass the tradetype as it currently is
		 */
		public SetClickTradingSideButtons(int tradeType) {
			this.tradeType = tradeType;
		}

		@Override
		public void run() {
			setClickTradingSideButtons(tradeType);
		}
	}

	/**
	 * All four side buttons are shown and sell short exempt is hidden. Only the button for the
	 * given side is enabled. Side 6 or an unknown side leaves all four disabled.
	 */
	protected void setClickTradingSideButtons(int sideType) {
		jbBuy.setVisible(true);
		jbSell.setVisible(true);
		jbSellShort.setVisible(true);
		jbBuyCover.setVisible(true);
		jbSSX.setVisible(false);

		jbBuy.setEnabled(false);
		jbSell.setEnabled(false);
		jbSellShort.setEnabled(false);
		jbBuyCover.setEnabled(false);
		if (sideType == 1) {
			jbBuy.setEnabled(true);
		} else if (sideType == 99) {
			jbBuyCover.setEnabled(true);
		} else if (sideType == 2) {
			jbSell.setEnabled(true);
		} else if (sideType == 3) {
			jbSellShort.setEnabled(true);
		}

		setTradeTypeComboSide(sideType);
		updateSideButtons();
	}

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

	private void updatePegging(OEFieldDestination destination) {
		peggingCollection.clear();
		jcbPegging.removeAllItems();
		if (destination.allows(2097152)) {
			peggingCollection.add("Best");
		}

		if (destination.allows(4194304)) {
			// Destination 3 offers "Last" only for listed symbols; any other destination offers it
			// whenever the flag allows it.
			if (destinationIs(destination, 3)) {
				if (this.isListed()) {
					peggingCollection.add("Last");
				}
			}
			else {
				peggingCollection.add("Last");
			}
		}

		if (destination.allows(8388608)) {
			peggingCollection.add("Market");
		}

		if (destination.allows(16777216)) {
			peggingCollection.add("Midp");
		}

		if (destination.allows(33554432)) {
			peggingCollection.add("Opening");
		}

		if (destination.allows(67108864)) {
			peggingCollection.add("Primary");
		}

		if (destination.allows(134217728)) {
			peggingCollection.add("WinPeg");
		}

		if (peggingCollection.isEmpty()) {
			peggingCollection.add(OrderEntryStrings.NONE_STRING);
		}

		// Sorted, so the order in which options are added does not decide the order shown.
		Collections.sort(peggingCollection);
		jcbPegging.setModel(new DefaultComboBoxModel(peggingCollection));
	}

	/**
	 * Same refill as updatePegging, but limited to the Midp, Primary and WinPeg options.
	 */
	private void updateIncaPegging(OEFieldDestination destination) {
		peggingCollection.clear();
		jcbPegging.removeAllItems();

		if (destination.allows(16777216)) {
			peggingCollection.add("Midp");
		}

		if (destination.allows(67108864)) {
			peggingCollection.add("Primary");
		}

		if (destination.allows(134217728)) {
			peggingCollection.add("WinPeg");
		}

		if (peggingCollection.isEmpty()) {
			peggingCollection.add(OrderEntryStrings.NONE_STRING);
		}
		Collections.sort(peggingCollection);
		jcbPegging.setModel(new DefaultComboBoxModel(peggingCollection));
	}

	private void updateMM(OEFieldDestination destination) {
		// Both controls start disabled. They are enabled only when the 4194304 flag is set and the
		// destination is not 3, and then only if flag 1 is set.
		ViewUtil.setEnabledComponent(jcbPrefMM, false);
		ViewUtil.setEnabledComponent(jtfPrefMM, false);

		boolean allowit = destination.allows(1);
		if (destination.allows(4194304) && (!destinationIs(destination, 3))) {
			ViewUtil.setEnabledComponent(jcbPrefMM, allowit);
			ViewUtil.setEnabledComponent(jtfPrefMM, allowit);
		}
		// The preferred market maker text and checkbox are cleared on every destination update,
		// whether or not they are enabled.
		jtfPrefMM.setText(null);
		jcbPrefMM.setSelected(false);
	}

	/**
	 * The destination may be null, in which case reserve stays disallowed. When verifyOrderTypeNow
	 * is set, the order type check can only narrow the result, never widen it.
	 */
	private void updateReserve(OEFieldDestination destination, boolean verifyOrderTypeNow) {
		String defaultSetKey = getOrderDefaultsSetKey();
		boolean allowit = false;
		if (destination != null) {
			allowit = destination.allows(1024);

			final String displayName = jcbSubDestination.getSelectedStrategyDisplayName();
			if (displayName != null) {
				final String destString = destination.getDestination();
				if (destString.toUpperCase().startsWith("JPMS-SOR") && "Stealth".equalsIgnoreCase(displayName)) {
					allowit = false;  // the 'Stealth' strategy for JPMS-SOR takes no display size
				}
			}
		}

		// Runs after the destination checks, so a disallowed destination is never re-enabled by
		// the order type.
		if (allowit && verifyOrderTypeNow) {
			allowit = isDisplaySizeSupportedForOrderType();
		}

		final OrderEntryDefaults localDefaults = getDefaults();
		final boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
		final String displaySize = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSetKey, "oe.default.displaySize");
		// The reserve controls are enabled or disabled only when a display size default exists.
		// Otherwise they keep their previous state, and only the maximums below are updated.
		if (displaySize != null) {
			// A default that is not numeric throws NumberFormatException here.
			final Double dispSize = Double.valueOf(displaySize);
			ViewUtil.setEnabledComponent(jcbReserve, allowit);
			ViewUtil.setEnabledComponent(jtfReserve, allowit);
			if (cycleDefaults) {
				// intValue truncates, so a default of "0.9" leaves the box unchecked and "100"
				// checks it.
				jcbReserve.setSelected(allowit && dispSize.intValue() > 0);
			}
			if (destinationIs(destination, 3)) {
				jtfMinFill.setIncrementType(2, 0.0);
				// The reserve value is not overwritten when the symbol was cycled by click
				// trading. The min fill increment type is still set either way.
				if (cycleDefaults && !clickTradingSymbolCycled) {
					jtfReserve.setIncrementType(2, dispSize);
				}
			}
			else {
				jtfMinFill.setIncrementType(1, 0.0);
				if (cycleDefaults && !clickTradingSymbolCycled) {
					jtfReserve.setIncrementType(1, dispSize);
				}
			}
		}
		// Runs even when no display size default exists, so both caps always follow the current
		// order size.
		jtfReserve.setMaximum(jtfSize.getInteger());
		jtfMinFill.setMaximum(jtfSize.getInteger());
	}

	/**
	 * Returns false when nothing is selected or the selection is not an OEFieldOrderType. Types 0,
	 * 4 and 10 never take a display size.
	 */
	private boolean isDisplaySizeSupportedForOrderType() {
		boolean supported = false;
		final Object itemObj = jcbOrderType.getSelectedItem();
		if (itemObj instanceof OEFieldOrderType) {
			supported = true;
			switch(((OEFieldOrderType) itemObj).getInteger()) {
				case 0:
				case 4:
				case 10:
					supported = false;
					break;
				default:
					break;
			}
		}
		return supported;
	}

	private void updateDiscretion(OEFieldDestination destination) {
		boolean allowit = destination.allows(32768);
		// Destination 2 never allows discretion, even when its flag is set.
		if (destinationIs(destination, 2)) {
			allowit = false;
		}
		// The selection and quantity are reset even when the control stays enabled.
		jcbDiscrQty.setSelected(false);
		jtfDiscrQty.setDouble(0);
		ViewUtil.setEnabledComponent(jcbDiscrQty, allowit);
		ViewUtil.setEnabledComponent(jtfDiscrQty, allowit);
	}

	private void updateMinQty(OEFieldDestination destination) {
		boolean allowit = destination.allows(536870912);
		ViewUtil.setEnabledComponent(jtfMinFill, allowit);
	}

	private void updateDisplay(OEFieldDestination destination) {

		OEFieldOrderType orderTypeF = (OEFieldOrderType) jcbOrderType.getSelectedItem();
		boolean allowit = false;
		allowit = destination.allows2(2048);

		if (isListed()) {
			if (destinationIs(destination, 2)) {
				// never enabled for listed symbols on this destination
				allowit = false;
			}
		}

		if (destinationIs(destination, 3)) {
			// this destination allows the offset only for order type 24
			int orderType = orderTypeF.getInteger();
			allowit = allowit && (orderType == 24);
		}

		ViewUtil.setEnabledComponent(jcbDiscrOffset, allowit);
		ViewUtil.setEnabledComponent(jtfDiscrOffset, allowit);

		final OrderEntryDefaults localDefaults = getDefaults();
		final boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
		if (cycleDefaults) {
			// When the offset is disallowed, it is zeroed so a stale value cannot carry over.
			if (!allowit) {
				jtfDiscrOffset.setPrice(0.0);
			}
			else {
				// cycle the discretion offset values
				final String discOffset = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getSubscribedSymbolRootString(), "oe.default.discretionary.offset");
				if (discOffset != null) {
					jtfDiscrOffset.setValue(Double.valueOf(discOffset));
				}
			}
		}
	}

	private void updateProactive(OEFieldDestination destination) {
		boolean allowit = destination.allows2(1048576);
		// The same checkbox is relabelled as passive for destination 1; its selection is cleared
		// in both cases.
		if (destinationIs(destination, 1)) {
			jcbProactive.setText(OrderEntryStrings.PASSIVE_STRING);
		}
		else {
			jcbProactive.setText(OrderEntryStrings.PROACTIVE_STRING);
		}

		ViewUtil.setEnabledComponent(jcbProactive, allowit);
		jcbProactive.setSelected(false);
	}

	private void updateSolicited() {
		jcbSolicited.setSelected(false);
	}

	private void updateDisplayPrice(OEFieldDestination destination) {
		jtfDisplayPrice.setPrice(0.0);
		if (destination != null) {
			OEFieldOrderType orderTypeF = (OEFieldOrderType) jcbOrderType.getSelectedItem();
			boolean allowit = false;
			// With no order type selected, only the destination flag decides.
			if (orderTypeF == null) {
				allowit = destination.allows(1073741824);
			}
			else {
				int orderType = orderTypeF.getInteger();
				// the display price is enabled only for order types 1 and 24
				allowit = destination.allows(1073741824) && ((orderType == 1) || (orderType == 24));
			}
			ViewUtil.setEnabledComponent(jlDisplayPrice, allowit);
			ViewUtil.setEnabledComponent(jtfDisplayPrice, allowit);
		}
	}

	private void updateDisplayRange(OEFieldDestination destination) {
		if (destination != null) {

			boolean allowitD = destination.allows(32768);
			boolean allowitDR = destination.allows2(2097152);

			// The display range and discretionary quantity controls take turns: exactly one pair
			// is visible. The range pair is shown only when the destination allows it but does not
			// allow discretion.
			boolean showit = allowitDR && !allowitD;
			jlDisplayRange.setVisible(showit);
			jtfDisplayRange.setVisible(showit);
			jcbDiscrQty.setVisible(!showit);
			jtfDiscrQty.setVisible(!showit);

			boolean enableIt = allowitDR;
			// this destination also needs reserve to be checked
			if (destinationIs(destination, 1)) {
				// This reads the reserve checkbox as it stands at this point, so it reflects
				// whatever updateReserve last set.
				enableIt = enableIt && jcbReserve.isSelected();
			}
			ViewUtil.setEnabledComponent(jlDisplayRange, enableIt);
			ViewUtil.setEnabledComponent(jtfDisplayRange, enableIt);
			jtfDisplayRange.setDouble(0);
		}
	}

	private void updatePriority(OEFieldDestination destination) {
		boolean allowit = destination.allows2(8388608);
		jcbNewPriority.setSelectedItem(OrderEntryStrings.NONE_STRING);
		ViewUtil.setEnabledComponent(jlPriority, allowit);
		ViewUtil.setEnabledComponent(jcbNewPriority, allowit);
	}

	private void updateSessions(OEFieldDestination destination) {
		boolean allowit = destination.allows2(16777216);
		ViewUtil.setEnabledComponent(jlSessions, allowit);
		ViewUtil.setEnabledComponent(jtfSessions, allowit);
		jtfSessions.setText(null);
	}

	@Override
	protected void updateService(boolean isSettingsChange) {
		updateServiceLater(isSettingsChange);
	}

	protected void updateServiceNow(final boolean isSettingsChange) {
		try {
			final InvokeLater updateServiceAction = new InvokeLater() {
				@Override
				public void run() {
					updateServiceReal(isSettingsChange);
				}
			};
			// Exceptions from the wait are logged only. The view is left as it was when the wait
			// failed.
			updateServiceAction.invokeAndWait();	//runs run() and waits for it to complete
		}
		catch (InterruptedException e) {
			StringOut.println("Unable to get default service");
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			StringOut.println("Unable to get default service");
			e.printStackTrace();
		}
	}

	protected void updateServiceLater(final boolean isSettingsChange) {
		final InvokeLater updateServiceAction = new InvokeLater() {
			@Override
			public void run() {
				updateServiceReal(isSettingsChange);
			}
		};
		// Returns at once, so callers must not expect the widgets to be updated yet.
		updateServiceAction.invoke();		//runs run() sometime in the future and then returns
	}

	private void updateServiceReal(final boolean isSettingsChange) {
		svcLog.debug("updating service");
		// Captured before the destination list is rebuilt; it is copied into the local defaults
		// below.
		final OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
		final Object oldDest = jcbDestination.getSelectedItem();

		// Turned off while updateDests repopulates the combo box, so refilling and reselecting do
		// not trigger destination change handling.
		listenToDestinationChanges = false;
		updateDests();
		if (oldDest != null) {
			int index = jcbDestination.getItemIndex(oldDest);
			if (index > -1) {
				jcbDestination.setSelectedIndex(index);
				// Turned back on before the early return; otherwise later user changes would be
				// ignored.
				listenToDestinationChanges = true;
				// A plain service update that keeps the old destination skips reapplying defaults.
				// A settings change always reapplies them.
				if (!isSettingsChange) {
					// the previous destination is still valid, keep it as it is
					return;
				}
			}
		}

		listenToDestinationChanges = true;
		// Called explicitly because listening was off while the list was rebuilt.
		doDestinationChanged(jcbDestination);
		// The global defaults must be copied in first, so updateDefaults sees the new values.
		copyGlobalDefaultsToLocal(globalDefaults);
		updateDefaults(getDefaults(), false);
		updateOrderButtonColors();

		if (specialHandlingInstructions != null) {
			specialHandlingInstructions.loadConfiguredNotes();
		}
		reInitUrgencyAndSpecialHandling();
	}

	protected void updateOrderButtonColors() {
		jbBuy.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbBuy.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		jbSell.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbSell.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		jbSellShort.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbSellShort.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELLSHORT, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		jbSSX.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbSSX.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SSX, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		jbBuyCover.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.BACKGROUND));
		jbBuyCover.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUYCOVER, OEColorDefaults.COLOR_TYPE.FOREGROUND));
		super.updateCancelButtonColors();
		// Runs after the button backgrounds are set, because the spinner colours are read back
		// from the buttons.
		jtfLimitPriceBuy.setButtonColor(jbBuy.getBackground());
		jtfLimitPriceSell.setButtonColor(jbSell.getBackground());
		updateSideButtons();
		jcbTradeType.selfUpdate();
	}

	protected OEFieldOrderType getOrderType() {
		return (OEFieldOrderType) jcbOrderType.getSelectedItem();
	}

	@Override
	public void generateOrderMessageOnly(RequestCompleteListener<OEMessage> oeMessageInterceptListener) {
		// Without an intercept listener, nothing is built or sent.
		if (oeMessageInterceptListener == null) {
			// intercept listener required for this mode
			return;
		}

		TradeType tradeType = getSelectedTradeType();
		if (tradeType == null) {
			// default to TradeType.BUY if none were selected
			tradeType = TradeType.BUY;
		}

		//  Build the order and hand its message to the intercept listener
		doOrder(new OEView.DoOrderParams(tradeType.getValue().intValue()), oeMessageInterceptListener);
	}

	protected void doOrder(OEView.DoOrderParams params) {
		// Passing a null listener means the order goes through the normal path rather than being
		// intercepted. The auto-send action, if any, is then told whether it was sent.
		final boolean orderSent = doOrder(params, null);
		if (params.getAutoSendOrderAction() != null) {
			params.getAutoSendOrderAction().notifyAutoSendComplete(orderSent);
		}
	}

    /**
     * Validates the ticket, builds an order message from the controls in use and sends it, or
     * hands it to the interceptor. Returns true only when sendOrder reported the message sent.
     * Every validation failure, the intercept path, a lost connection and any exception thrown
     * before the send return false. A user-facing error is shown in every case except
     * interception. If sendOrder succeeds and a later after-send step throws, true is still
     * returned.
     */
    private boolean doOrder(DoOrderParams params, RequestCompleteListener<OEMessage> oeMessageInterceptListener) {
        int action = params.getAction();
        int tradeType = params.getTradeType();
        final int origTradeType = tradeType;
        // Stays -1 when there is no override and the ticket has no order-type field.
        // checkDestination and the later "orderType == 0" test then see -1.
        int orderType = -1;
        OEToolBar oetb = getToolBar();
        boolean fieldUsed = false;
        boolean wasSent = false;
        try {
            // Taken before any validation so field 434 records the button time. Field 435 is taken
            // just before sending, so the two differ by the time spent building the message.
            long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
            if (OEServerConnection.isConnected()) {
                SymbolData sd;
                // An override order type takes precedence over the ticket's order-type field. The
                // same override test later decides how the price is filled in.
                if (params.getOverrideOrderType() != null) {
                    orderType = params.getOverrideOrderType().intValue();
                } else {
                    OEFieldOrderType orderTypeField = getOrderType();
                    if (orderTypeField != null) {
                        orderType = orderTypeField.getInteger();
                    }
                }
                sd = getSymbolData();
                // Order matters: null data is rejected first, then options, cash items and futures
                // spreads, none of which belong on this ticket.
                if (sd == null) {
                    OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);

                    return false;
                } else if (sd.isOption()) {
                    OEViewLogUtil.showErrorMessage("message.error.option.wrong.ticket", this);

                    return false;
                } else if (sd.isCashItem()) {
                    OEViewLogUtil.showErrorMessage("message.error.fx.wrong.ticket", this);

                    return false;
                } else if (SymbolDataUtil.isFuturesRelated(sd) && SymbolDataUtil.isSpreadOrMultiLegType(sd)) {
                    OEViewLogUtil.showErrorMessage("message.error.noFuturesSpreadFromStockTicket", this);

                    return false;
                }

                final OESymbolTextField symbolTextField = getSymbolTextField();
                // The symbol text can change after symbol data was loaded. A mismatch is reported
                // as missing symbol data, so data for another symbol is never sent.
                if ((symbolTextField != null) && !symbolTextField.isThisTheCurrentSymbol(sd)) {
                    OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);

                    return false;
                }

                TSymInfo ts = sd.getTSymInfo();
                if (ts == null) {
                    OEViewLogUtil.showErrorMessage("message.error.invalid.price", this);

                    return false;
                }

                // checkDestination is expected to report its own error, since no message is shown
                // here.
                if (!checkDestination(orderType)) {
                    return false;
                }

                // The user can decline the size confirmation, which aborts the order. The dialog
                // is parented to the window that holds the size spinner.
                if (shortLocateFields.isUsed()) {
                    int size = jtfSize.getInteger();
                    boolean sizeOK = shortLocateFields.confirmSizeChange(SwingUtilities.windowForComponent(jtfSize), size, true);
                    if (!sizeOK) {
                        return false;
                    }
                }

                // Built before the remaining checks. Any later failure just discards it, since
                // nothing is sent until the end.
                OEMessage oeMessage = DataOEMessageFactory.createOEMessage(23, getAccountInfo());
                addTerm(oeMessage, jcbExpire);

                // Change orders skip both target validations (symbol here, account below).
                if (!isChangeOrder && !validateTargetSymbol()) {
                    return false;
                }

                NTarget selectedTarget = getCurrentSelectedTarget();

                // An order term that fails the check against the selected target's own expiry is
                // rejected.
                if (selectedTarget != null && !isOrdersExpireAgainstTargetsExpireValid(jcbExpire, selectedTarget.getOEMessage())) {
                    OEViewLogUtil.showErrorMessage("message.error.target.expire.before.order", this);
                    return false;
                }

                // A toolbar account combo with no selection throws. The catch below reports this
                // through missingValueError instead of a generic order error.
                if (oetb != null) {
                    AccountComboBox cb = oetb.getAccountComboBox();

                    if (cb != null) {
                        OEMessageAccount acct = cb.getSelectedAccount();

                        if (acct == null) {
                            throw new ValueUndefinedException(24, "Account", null);
                        }
                    }
                }
                OEMessageAccount currentAccount = getAccountInfo();
                if (currentAccount == null) {
                    throw new ValueUndefinedException(24, "Account", null);
                }

                oeMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
                oeMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
                oeMessage.addField(createFieldAccountType(jtbAccountType.getText()));

                if (!isChangeOrder && !validateTicketAndTargetAccount(currentAccount, null)) {
                    return false;
                }

                if (FeatureData.useClearingBroker()) {
                    oeMessage.addField(new OEFieldString(826, oetb.getSelectedClearingBroker()));
                }


                // replaceField and deleteField keep at most one urgency value in the message. An
                // empty wire value removes any field 277 present instead of sending a blank one.
                if (OECustomTargetTicketDefs.isAllowTargetUrgency() && isLayoutFieldUsed("field.p72.dr.urgency") && urgencyComboBox != null) {
                    final String urgencyWireValue = urgencyComboBox.getSelectedWireValue();
                    if (!Strings.isNullOrEmpty(urgencyWireValue)) {
                        oeMessage.replaceField(createFieldString(277, urgencyWireValue, urgencyLabel, urgencyComboBox));
                    } else {
                        oeMessage.deleteField(277);
                    }
                }


                oeMessage.addField(createFieldString(19, sd.getRentazoSymbol(), jlSymbol.getText(), jtfSymbol));
                oeMessage.addField(new OEFieldLong(350, getSymbolDisplayPriceBase()));
                // Fields 42 and 885 are both filled from the same destination combo and label.
                oeMessage.addField(createField(42, jlDestination.getText(), jcbDestination, true));
                oeMessage.addField(createField(885, jlDestination.getText(), jcbDestination, true));
                oeMessage.addField(OESettingsData.getIDNum());
                oeMessage.addField(new OEFieldOrderID(17, getConnectID(), getSeqNum()));

                // Override path: order type 0 is priced at the last trade price and type 1 at the
                // override price. Any other override type adds no price field.
                if (params.getOverrideOrderType() != null) {
                    OEFieldOrderType oTypeField = new OEFieldOrderType(orderType);
                    oeMessage.addField(oTypeField);

                    if (orderType == 0) {
                        oeMessage.addField(new OEFieldDouble(61, getLastTradePrice()));
                    } else if (orderType == 1) {
                        oeMessage.addField(new OEFieldDouble(61, params.getOverridePrice().doubleValue()));
                    }
                } else {
                    OEFieldOrderType oTypeField = getOrderType();
                    oeMessage.addField(oTypeField);

                    // The side-specific limit spinners are used only when their layout field is in
                    // use. Otherwise the shared limit spinner applies. The stop price always comes
                    // from the same spinner.
                    if (OEFieldTradeType.isBuyType(tradeType) && isBuyLimitPriceFieldUsed()) {
                        addPrice(oeMessage, oTypeField, jtfLimitPriceBuy, jtfStopPrice);
                    } else if (OEFieldTradeType.isSellType(tradeType) && isSellLimitPriceFieldUsed()) {
                        addPrice(oeMessage, oTypeField, jtfLimitPriceSell, jtfStopPrice);
                    } else {
                        addPrice(oeMessage, oTypeField, jtfLimitPrice, jtfStopPrice);
                    }
                }

                // replaceField overwrites any value already in the message. The tick increment is
                // taken at the last trade price.
                oeMessage.replaceField(new OEFieldLong(1201, sd.getVolAve20())); // AVG VOL if applicable
                oeMessage.replaceField(new OEFieldDouble(1202, sd.getTickIncrement(getLastTradePrice())));
                
                // if the issuer attribute exists then copy its value into field 882
                final SymbolAttributeData issuerAD = sd.getAttribute(1589);
                if (issuerAD != null) {
                    oeMessage.addField(new OEFieldString(882, issuerAD.toString()));
                }
            
                oeMessage.addField(createField(22, jlSize.getText(), jtfSize));

                // reserve qty
                if (jcbReserve.isSelected()) {
                    int reserve = jtfReserve.getEditorValue().intValue();
                    // A reserve of zero is still sent. Only negative values and a disabled
                    // checkbox suppress field 105.
                    if (reserve >= 0 && jcbReserve.isEnabled()) { // double check reserve value and enabling
                        oeMessage.addField(new OEFieldLong(105, reserve));
                    }
                }

                oeMessage.addField(new OEFieldAction(action)); // Buy or Sell        
                oeMessage.addField(createFieldExchange());
                oeMessage.addField(getAON()); // All or None
                
                // Trade types 3 and 6 replace the account type added from the toggle button with
                // 4. Trade type 99 does the same below.
                if ((tradeType == 3) || (tradeType == 6)) {
                    //locate logic
                    oeMessage.replaceField(new OEFieldAccountType(4));

                    // Only when feature 70 is off is the borrow locate code copied from the
                    // selected target. It is never copied over an existing field 384. The code is
                    // trimmed, and a blank result is not sent.
                    if (!UserData.getMasterUser().isFeatureEnabled(70)) {
                    	// see if target was used to generate this order. If it was,
                    	// use the borrow locate code that it has.
                    	NTarget t = this.getCurrentSelectedTarget();
                    	if ((t != null) && (oeMessage.findField(384) == null)) {
                    		String borrowLocateCode = t.getVolatileShortLocate();
                    		if (borrowLocateCode != null) {
                                borrowLocateCode = borrowLocateCode.trim();
                            }
                    		if (Util.isNotEmpty(borrowLocateCode)) {
                    			oeMessage.addField(new OEFieldString(384, borrowLocateCode));
                    		}
                    	}
                    }
                }

                if (tradeType == 99) {
                    oeMessage.replaceField(new OEFieldAccountType(4));
                }

                oeMessage.addField(new OEFieldTradeType(tradeType));
                oeMessage.addField(new OEFieldLong(51, getConnectID()));
                OEUtil.addCurrentPrice(oeMessage, sd);
                OEUtil.addCurrency(oeMessage, sd);

                if (!checkMandatoryRefIDValid()) {
                    OEViewLogUtil.showErrorString(getRefIDMandatoryErrorMessage(), this);
                    return false;
                }

                addUserData(oeMessage);

                // Field 892 is always present. It is 1 only when the held box is in the layout,
                // enabled and checked, and feature 74 is enabled. Every other case sends 0.
                fieldUsed = isLayoutFieldUsed("checkbox.held");
                if (fieldUsed && jcbHeld.isEnabled()) {
                    if (jcbHeld.isHeld() && UserData.getMasterUser().isFeatureEnabled(74)) {
                        oeMessage.addField(new OEFieldLong(892, 1));
                    } else {
                        oeMessage.addField(new OEFieldLong(892, 0));
                    }
                } else {
                    oeMessage.addField(new OEFieldLong(892, 0));
                }

                fieldUsed = isLayoutFieldUsed("field.special.instructions");
                if (fieldUsed && specialHandlingInstructions.isSupported()) {
                    String si = specialHandlingInstructions.getInstructions();

                    if (Util.isNotEmpty(si)) {
                        oeMessage.addField(new OEFieldString(713, si));
                    }
                }

                // MIN FILL
                fieldUsed = isLayoutFieldUsed("field.min.fill");
                if (fieldUsed && jtfMinFill.isEnabled()) {
                    int minFill = jtfMinFill.getInteger();

                    // Zero or negative minimum fill is left out of the message.
                    if (minFill > 0) {
                        oeMessage.addField(new OEFieldLong(172, minFill));
                    }
                }

                // PEGGING + PEGGING OFFSET
                fieldUsed = isLayoutFieldUsed("field.pegging");
                if (fieldUsed && jcbPegging.isEnabled()) {
                	String pegg = (String) jcbPegging.getSelectedItem();
                    oeMessage.addField(getRestrictionPegging((String) jcbPegging.getSelectedItem()));
                    fieldUsed = isLayoutFieldUsed("field.peg.offset");
                    // No peg offset is sent when the selected pegging is "WinPeg".
                    if (fieldUsed && jtfPegOffset.isEnabled() && !pegg.equals("WinPeg")) {
                        oeMessage.addField(new OEFieldDouble(155, jtfPegOffset.getPrice()));
                    }
                }

                // Field 888 is always added. It is empty when no custom destination is set and the
                // selected item is not an OEFieldDestination.
                String userDest = "";
                if (isCustomDest) {
                    userDest = customDestName;
                } else {
                    Object dest  = jcbDestination.getSelectedItem();
                    if (dest instanceof OEFieldDestination) {
                        userDest = ((OEFieldDestination)dest).getDisplayString();
                    }
                }
                oeMessage.addField(new OEFieldString(888, userDest));

                // COMMON DEST STRATEGY
                fieldUsed = isLayoutFieldUsed("field.broker.strategy");
                // Strategy handling depends only on whether the sub-destination combo is enabled.
                // A custom destination replaces the strategy name but keeps the combo's display
                // name.
                if (jcbSubDestination.isEnabled()) {
                    String name = jcbSubDestination.getSelectedStrategyName();
                    final String displayName = jcbSubDestination.getSelectedStrategyDisplayName();
                    if (isCustomDest) {
                        name = customDestStrategy;
                    }
                    // Null, empty and the "none" strategy send nothing. In strategy-list mode the
                    // name goes to 106 with its display name in 1244. Otherwise the name goes to
                    // 173.
                    if ((name != null) && (name.length() > 0) && !name.equals(AlgoStrategyNone.NONE_NAME)) {
                        if (isStrategyList) {
                            oeMessage.addField(new OEFieldString(106, name));
                            oeMessage.addField(new OEFieldString(1244, displayName));
                        } else {
                            oeMessage.addField(new OEFieldString(173, name));
                        }
                    }
                } else {
                	 
                	// With the combo disabled, a strategy name is still sent as 173. This happens
                	// only for destination kind 2 with order type 0.
                	Object dest  = jcbDestination.getSelectedItem();
                    if ((dest instanceof OEFieldDestination) && destinationIs((OEFieldDestination) dest, 2)) {
                        if (orderType == 0) {
                            String instruction = jcbSubDestination.getSelectedStrategyName();

                            if (Util.isNotEmpty(instruction)) {
                                oeMessage.addField(new OEFieldString(173, instruction));
                            }
                        }
                    }
                }

                // DISPLAY RANGE
                fieldUsed = isLayoutFieldUsed("field.display.name");
                if (fieldUsed && jtfDisplayRange.isEnabled()) {
                    int displayRange = jtfDisplayRange.getInteger();

                    if (displayRange > 0) {
                        oeMessage.addField(new OEFieldLong(187, displayRange));
                    }
                }

                // DISCRETIONARY QUANTITY
                fieldUsed = isLayoutFieldUsed("field.disc.qty");
                if (fieldUsed && jcbDiscrQty.isEnabled() && jcbDiscrQty.isSelected()) {
                    int value = jtfDiscrQty.getInteger();

                    if (value > 0) {
                        oeMessage.addField(createField(159, jcbDiscrQty.getText(), jtfDiscrQty));
                    }
                }

                // DISPLAY OFFSET
                fieldUsed = isLayoutFieldUsed("field.display.offset");
                if (fieldUsed && jtfDiscrOffset.isEnabled() && jcbDiscrOffset.isSelected()) {
                    oeMessage.addField(new OEFieldDouble(157, jtfDiscrOffset.getPrice()));
                }

                // PRIORITY
                fieldUsed = isLayoutFieldUsed("field.priority");
                if (fieldUsed && jcbNewPriority.isEnabled()) {
                    String priority = (String) jcbNewPriority.getSelectedItem();

                    // Only the three listed priority strings map to a field 213 value. Anything
                    // else sends no priority.
                    if (priority != null && priority.length() > 0) {
                        if (priority.equals("ECN")) {
                            oeMessage.addField(new OEFieldLong(213, 69));
                        } else if (priority.equals("TIME")) {
                            oeMessage.addField(new OEFieldLong(213, 84));
                        } else if (priority.equals("SIZE")) {
                            oeMessage.addField(new OEFieldLong(213, 90));
                        }
                    }
                }

                // PREFERRED MARKET MAKER
                fieldUsed = isLayoutFieldUsed("field.pref.mm");
                if (fieldUsed && jcbPrefMM.isSelected()) {
                    // Trimmed and upper-cased before sending. Field 106 is also written by the
                    // strategy-list branch above, so both paths can add it.
                    String prefMM = jtfPrefMM.getText().trim().toUpperCase();

                    if (prefMM.length() > 0) {
                        oeMessage.addField(new OEFieldString(106, prefMM));
                    }
                }

                // DISPLAY PRICE
                fieldUsed = isLayoutFieldUsed("field.display.price");
                if (fieldUsed && jtfDisplayPrice.isEnabled()) {
                    oeMessage.addField(new OEFieldDouble(158, jtfDisplayPrice.getPrice()));
                }

                // SESSIONS
                fieldUsed = isLayoutFieldUsed("field.sessions");
                if (fieldUsed && jtfSessions.isEnabled()) {
                    String session = jtfSessions.getText().trim();

                    if (session.length() > 0) {
                        oeMessage.addField(new OEFieldString(214, session));
                    }
                }

                // SOLICITED
                fieldUsed = isLayoutFieldUsed("checkbox.solicited");
                if (fieldUsed && jcbSolicited.isEnabled() && jcbSolicited.isSelected()) {
                    oeMessage.addField(new OEFieldLong(127, 8));
                }

                // PROACTIVE
                fieldUsed = isLayoutFieldUsed("checkbox.proactive");
                if (fieldUsed && jcbProactive.isEnabled() && jcbProactive.isSelected()) {
                    // 0 when the destination selection is an OEFieldDestination, 1 for any other
                    // selection, including none.
                    Object dest  = jcbDestination.getSelectedItem();
                    if (dest instanceof OEFieldDestination) {
                        oeMessage.addField(new OEFieldLong(186, 0));
                    } else {
                        oeMessage.addField(new OEFieldLong(186, 1));
                    }
                }

                // SETTLEMENT CURRENCY
                fieldUsed = isLayoutFieldUsed("field.settlement.currency");
                if (fieldUsed && jcbSettleCcy.isEnabled()) {
                    oeMessage.addField(new OEFieldString(1216, jcbSettleCcy.getSelectedCurrency().getName()));
                }
                fieldUsed = isLayoutFieldUsed("field.settlementtype.combo");
                // The instanceof test skips the field when the combo holds no SettlementType
                // selection.
                if (fieldUsed && jcbSettleType.isEnabled() && jcbSettleType.getSelectedItem() instanceof SettlementType) {
                    oeMessage.addField(new OEFieldLong(1302, ((SettlementType) jcbSettleType.getSelectedItem()).getValue()));
                }

                int securityType = OEUtil.getSecurityType(sd);
                oeMessage.addField(new OEFieldLong(245, securityType));
                OEUtil.addInstrumentType(oeMessage, sd);

                // Options were rejected above, so only futures add contract size and tick value
                // here.
                if (sd.isOption() || sd.isFuture()) {
                    OEUtil.addContractSize(oeMessage, sd);
                    OEUtil.addTickValue(oeMessage, sd);
                }
                OEUtil.addCMEMultiplier(oeMessage, sd);
                OEUtil.appendSymbology(sd, oeMessage);

                // validate the algo strategy fields
                if (!validateAlgoStrategyFields(oeMessage, sd)) {
                    return false; // validation failure, abort
                }
                // populate the algo parameters to the order message
                appendAlgoParameters(oeMessage);
                // if the currently selected algo strategy does not support replace, explicitly set the corresponding field flag
                if (currentAlgoStrategy != null && !currentAlgoStrategy.supportsReplace()) {
                    oeMessage.addField(new OEFieldBoolean(1241, true));
                }

                // Runs after the trade type has been finalised, since the trade type is passed in.
                shortLocateFields.saveToMessage(oeMessage, tradeType);

                SubAccount subAccount = null;
                // subAccount stays null unless the layout shows the field and a named, non-none
                // sub-account is chosen. That null state picks the custom-text source below.
                final boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
                if (subAccountFieldUsed) {
                    subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                    if (subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount()) {
                        oeMessage.addField(new OEFieldString(1327, subAccount.getName()));
                    } else {
                        subAccount = null;
                    }
                }

                fieldUsed = isLayoutFieldUsed("field.memo");
                if (fieldUsed) {
                    String memo = memoTextField.getText();
                    // The trimmed memo is sent twice, as fields 883 and 1320.
                    if (Util.isNotEmpty(memo, true)) {
                        memo = memo.trim();
                        oeMessage.addField(new OEFieldString(883, memo));
                        oeMessage.addField(new OEFieldString(1320, memo));
                    }
                }

                // The on-screen field wins when it is in the layout. Otherwise, with the
                // always-send flag set, a selected sub-account's text is used, falling back to the
                // text field. Texts 2 and 3 follow the same rule with fields 1319 and 1563.
                String customText = null;
                fieldUsed = isLayoutFieldUsed("field.custom.text1");
                if (fieldUsed) {
                    customText = customText1.getText();
                } else if (OESubAccountsData.isAlwaysSendCustomText1()) {
                    customText = subAccount == null
                            ? customText1.getText()
                            : subAccount.getCustomText1();
                }
                addCustomTextToMessage(customText, oeMessage, 1318);

                customText = null;
                fieldUsed = isLayoutFieldUsed("field.custom.text2");
                if (fieldUsed) {
                    customText = customText2.getText();
                } else if (OESubAccountsData.isAlwaysSendCustomText2()) {
                    customText = subAccount == null
                            ? customText2.getText()
                            : subAccount.getCustomText2();
                }
                addCustomTextToMessage(customText, oeMessage, 1319);

                customText = null;
                fieldUsed = isLayoutFieldUsed("field.custom.text3");
                if (fieldUsed) {
                    customText = customText3.getText();
                } else if (OESubAccountsData.isAlwaysSendCustomText3()) {
                    customText = subAccount == null
                            ? customText3.getText()
                            : subAccount.getCustomText3();
                }
                addCustomTextToMessage(customText, oeMessage, 1563);


                // Compliance override checkbox
                fieldUsed = isLayoutFieldUsed("checkbox.compliance.override");
                // The override is applied only when the checkbox is in the layout. saveToOrder
                // decides whether a flag is written.
                if (fieldUsed) {
                    // Check to see if we should set flag that instructs to make
                    // order with a compliance override
                    complianceOverrideCheckBox.saveToOrder(oeMessage, sd);
                }

                long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
                oeMessage.addField(new OEFieldDateTime(434, buttonTimeL));
                oeMessage.addField(new OEFieldDateTime(435, sentTimeL));

                // Example: a montage ticket launched by click trading sends
                // "oe-montage,stock-ticket,click-trade".
                String sourceString = isOEMontage() ? "oe-montage,stock-ticket" : "stock-ticket";

                if (launchedByClickTrading() ) {
                        sourceString += ",click-trade";
                }
                String style = null;
                if (viewMorph != null) {
                    style = viewMorph.getOrderSourceTicketStyle();
                }
                OEUtil.appendOrderSource(oeMessage, sourceString, style);

                //Add PMS fields here for Compliance
                super.appendPMSComplianceFields(oeMessage, selectedTarget);



                // The interceptor receives the finished message with 0 instead of it being sent.
                // The method then returns false whether or not the handler throws. Short locate
                // fields are not reset and the ticket stays open.
                if (oeMessageInterceptListener != null) {
                    try {
                        // Instead of sending the message normally, we are going to pass it out to someone else.
                        oeMessageInterceptListener.handleRequestComplete(oeMessage, 0);
                        return false;
                    } catch (Exception e) {
                        StringOut.printException(e);

                        return false;
                    }
                } else { //No OE Message Interceptor
                    wasSent = sendOrder(oeMessage);

                    // Short locate fields are reset only after a confirmed send.
                    if (wasSent) {
                        shortLocateFields.reset(false);

                        // An OEMM frame is disposed when close-on-send is set. It is hidden when a
                        // push pin exists but is not selected. Otherwise the after-send actions
                        // run with the trade type captured at entry.
                        if (mainFrame instanceof OEMMParentFrame) {
                            OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) mainFrame;
                            OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
                            if (oeMMParentFrame.isCloseOnSend()) {
                                oeMMParentFrame.dispose();
                            } else {
                                if (oeMMParentView.isPushPinAvailable() && !oeMMParentView.isPushPinSelected()) {
                                    oeMMParentFrame.setVisible(false);
                                } else {
                                    applyAfterSendActions(origTradeType);
                                }
                            }
                        } else if (wasResend || isActionTicket() || !oetb.isPushPinSelected()) {
                            disposeParent();
                        } else {
                            applyAfterSendActions(origTradeType);
                        }
                    } // if (wasSent)
                } //if (oeMessageInterceptListener != null)
            } else {
                // Shown without a parent component, and nothing is built or sent.
                OEViewLogUtil.showErrorMessage("message.error.not.connected");
            } //if (OEServerConnection.isConnected())
        } catch (ValueIncorrectException vie) {
            incorrectValueError(vie);
        } catch (ValueUndefinedException vue) {
            missingValueError(vue);
        } catch (Exception e) {
            e.printStackTrace();
            orderError();
        }

        return wasSent;
    }

    /**
     * An order is invalid when both terms are GTx and the target's end is earlier than the order's
     * GTD end, or when the target is DAY and the order is GTC or GTD. A missing term on either
     * side, or a target without an end field, counts as valid.
     */
    protected boolean isOrdersExpireAgainstTargetsExpireValid(OETermComboBox cb, OEMessage message) {
        boolean isValid = true;

        OEField targetsTerm = message.findField(31);

        String ordersTerm = (String) cb.getSelectedItem();

        if (ordersTerm != null && targetsTerm != null) {
            String trgTrm = targetsTerm.getDisplayString();

            if (isGTD(trgTrm)) {
                if (isGTD(ordersTerm)) {
                    OEField endField = message.findField(111);
                    // pick up end date only if specified in ticket

                    OEFieldDateTime orderEnd = cb.getGTDEndDate();

                    if (endField != null) {
                        OEFieldDateTime targetEnd = new OEFieldDateTime(endField);

                        if (targetEnd.isLessThan(orderEnd)) {
                            isValid = false;
                        }
                    }
                }
            } else {
                // Against a DAY target only GTC and GTD orders are rejected; the other GTx terms
                // pass.
                if (trgTrm.equals("DAY")) {
                    if (ordersTerm.equals("GTC") || ordersTerm.equals("GTD")) {
                        isValid = false;
                    }
                }
            }

        }

        return isValid;
    }

    /**
     * Check if the provided term is GTx for any x
     */
    protected boolean isGTD(String term) {
        boolean isGTD;

        switch (term) {
            case "GTD":
            case "GTW":
            case "GTM":
            case "GTY":
            case "GTT":
                isGTD = true;

                break;

            default:
                isGTD = false;
        }

        return isGTD;
    }

    /**
     * Validate the term and order type against the destination
     *
     * @throws ValueUndefinedException
     */
    protected boolean checkDestination(int inOrderType) throws ValueUndefinedException {
        boolean retBool = true;

        // Get the term and destination
        OEFieldTerm termF = (OEFieldTerm) createField(
                31, jlExpire.getText(), jcbExpire, true);
        Object obj = jcbDestination.getSelectedItem();

        // A custom destination entry shows as a String, so its parent destination is validated
        // instead.
        if (obj instanceof String && isCustomDest) {
            obj = customDestParent;
        }

        // Any selection that is not a destination skips validation and returns true.
        if (obj instanceof OEFieldDestination) {
            OEFieldDestination destF = (OEFieldDestination) obj;

            if (OEServerConnectionImpl.isActiveDestination(destF)) {
                int orderType = destF.verifyOrderType(inOrderType);

                if (orderType != 0) {
                    showDestinationError(orderType);
                    retBool = false;
                }

                // Note: check order type first, then term
                int term = destF.verifyTerm(termF.getInteger());

                if (term != 0) {
                    showDestinationError(term);
                    retBool = false;
                }

                // When either check failed, the after-hours check decides the result, so it can
                // turn a failure back into success; error dialogs already shown stay shown.
                if (!retBool) {
                    retBool = checkAfterHours(destF);
                }

            } else {
                OEViewLogUtil.showErrorMessage("message.error.destination.cant.trade", this);
                retBool = false;
            }
        }

        return retBool;
    }

    @Override
    public Map<String, Boolean> getButtonMap() {
        Map<String, Boolean> buttonMap = new HashMap<>(8);

        buttonMap.put("oe.view.showCancelLast", jbCancelLast.isVisible());
        buttonMap.put("oe.view.showCancelSymbol", jbCancelSymbol.isVisible());
        buttonMap.put("oe.view.showCancelAll", jbCancelAll.isVisible());
        buttonMap.put("oe.view.showBuy", jbBuy.isVisible());
        buttonMap.put("oe.view.showSell", jbSell.isVisible());
        // These three entries report the stored flags rather than isVisible(), so the saved value
        // does not depend on the button's current visibility. The keys must match those read in
        // updateButtonMap.
        buttonMap.put("oe.view.showSellShort", showSellShort);
        buttonMap.put("oe.view.showSSX", showSSX);
        buttonMap.put("oe.view.buyCover", showBuyCover);

        return buttonMap;
    }

    @Override
    public void updateButtonMap(Map<String, Boolean> buttonMap) {
        if (buttonMap == null) {
            return;
        }

        // Every key must be present. A missing key unboxes null and throws NullPointerException.
        jbCancelLast.setVisible(buttonMap.get("oe.view.showCancelLast"));
        jbCancelSymbol.setVisible(buttonMap.get("oe.view.showCancelSymbol"));
        jbCancelAll.setVisible(buttonMap.get("oe.view.showCancelAll"));

        // Collects the sides whose buttons are shown, so the trade type combo offers exactly those
        // sides.
        EnumSet<TradeType> supportedTradeTypes = EnumSet.noneOf(TradeType.class);

        boolean showButton = buttonMap.get("oe.view.showBuy");

        jbBuy.setVisible(showButton);

        if (showButton) {
            supportedTradeTypes.add(TradeType.BUY);
        }

        showButton = buttonMap.get("oe.view.showSell");
        jbSell.setVisible(showButton);

        if (showButton) {
            supportedTradeTypes.add(TradeType.SELL);
        }

        showButton = buttonMap.get("oe.view.showSellShort");
        showSellShort = showButton;
        jbSellShort.setVisible(showSellShort);

        if (showSellShort) {
            supportedTradeTypes.add(TradeType.SELL_SHORT);
        }

        showButton = buttonMap.get("oe.view.showSSX");
        showSSX = showButton;
        jbSSX.setVisible(showSSX);

        if (showSSX) {
            supportedTradeTypes.add(TradeType.SELL_SHORT_EXEMPT);
        }

        showButton = buttonMap.get("oe.view.buyCover");
        showBuyCover = showButton;
        jbBuyCover.setVisible(showBuyCover);

        if (showBuyCover) {
            supportedTradeTypes.add(TradeType.BUY_COVER);
        }

        jcbTradeType.showTradeTypes(supportedTradeTypes, true);

        updateSideButtons();
        didComponentsChange = true;

        // Defer the re-layout to the event dispatch thread.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                jbBuy.invalidate();
                jbSell.invalidate();
                packVertically();
            }
        });
    }

    /**
     * Builds a cancel request from the fields of sourceMessage and sends it. A null sourceMessage
     * returns false and sends nothing.
     */
    protected boolean cancelOrder(OEMessage sourceMessage, boolean doCheck, int currentLeaves) {
        boolean cancelTookPlace = false;

        if (sourceMessage != null) {
            OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
            orderMessage.addField(sourceMessage.findField(24));
            orderMessage.addField(sourceMessage.findField(60));
            orderMessage.addField(sourceMessage.findField(19));
            orderMessage.addField(sourceMessage.findField(49));
            orderMessage.addField(sourceMessage.findField(106));
            orderMessage.addField(sourceMessage.findField(1244));

            OEFieldOrderID orderID = new OEFieldOrderID(sourceMessage.findField(17));
            orderMessage.addField(orderID);

            // The replacement ID reuses the original order's connect ID with a fresh sequence
            // number, so each cancel request carries its own ID while the original ID stays in the
            // message.
            orderMessage.addField(new OEFieldOrderID(44, orderID.connectID(),
                OEServerConnection.getSequenceNumber()));

            orderMessage.addField(sourceMessage.findField(27));
            orderMessage.addField(new OEFieldAction(4));
            orderMessage.addField(sourceMessage.findField(31));
            orderMessage.addField(sourceMessage.findField(26));
            orderMessage.addField(sourceMessage.findField(51));
            orderMessage.addField(sourceMessage.findField(245));
            orderMessage.addField(sourceMessage.findField(1344));
            addUserData(orderMessage);
            orderMessage.addField(sourceMessage.findField(29));

            // order client generated order tags
            for (int i = 841; i < 855; i++) {
                OEField f = sourceMessage.findField(i);
                if (f != null) {
                    orderMessage.addField(f);
                }
            }

            // Alternate IDs are copied only from trade messages; other message types send without
            // them.
            if (sourceMessage instanceof OETradeMessage) {
                Vector<OEField> altIDs = sourceMessage.findFieldsVector(571);

                orderMessage.addAll(altIDs);
            }

            // Both prompts run after the message is fully built but before anything is sent, so
            // declining either one returns false and sends nothing.
            if (OESettingsData.requireVerify(4)) {
                if (!OEConfirmPane.confirmCancel(null, sourceMessage, currentLeaves)) {
                    return false;
                }
            }

            if (OESettingsData.requirePass()) {
                // -1 shows an error, 0 returns quietly, and any other result lets the cancel
                // proceed.
                switch (OEViewLogUtil.verifyOwner(getParentILFrame(this).getFrame(),
                        "username.password.order.entry.dialog.title")) {
                    case -1: // not authorized
                        OEViewLogUtil.showErrorMessage("message.error.not.authorized");

                        return false;

                    case 0: // cancelled/failed
                        return false;

                    default: {
                    } // success
                }
            }

            // assume success to avoid delays
            cancelTookPlace = true;

            // Only get ack message if check enabled
            if (doCheck) {
                cancelTookPlace = OEServerConnection.sendMessage(orderMessage,
                        new OEMessageUserVerifier(this, sourceMessage));
            } else {
                OEServerConnection.sendMessage(orderMessage);
            }
        }

        return cancelTookPlace;
    }

    /**
     * Sets the state of the buy, sell, and cancel buttons
     */
    protected void enableSendButtons(boolean enable) {
        // While the click-trading symbol is cycled, every button keeps its current state.
        if (clickTradingSymbolCycled) {
            return;
        }

        // Each side button stays enabled only if it already was, so passing true never re-enables
        // a button that was disabled elsewhere.
        jbBuy.setEnabled(enable && jbBuy.isEnabled());
        jbBuyCover.setEnabled(enable && jbBuyCover.isEnabled());
        jbSell.setEnabled(enable && jbSell.isEnabled());
        jbSellShort.setEnabled(enable && jbSellShort.isEnabled());
        jbSSX.setEnabled(enable && jbSSX.isEnabled());

        // Cancel buttons stay disabled on change-order tickets whatever enable is.
        jbCancelLast.setEnabled(enable && !isChangeOrder);
        jbCancelSymbol.setEnabled(enable && !isChangeOrder);
        jbCancelAll.setEnabled(enable && !isChangeOrder);

        // The send button is managed only for this morph, or for a custom standard layout that
        // places the send button.
        if ((viewMorph == OEViewMorph.JANESTREET)
                || ((viewMorph == OEViewMorph.STANDARD_CUSTOM) && isLayoutFieldUsed(
                            "button.send"))) {
            NTarget target = getCurrentSelectedTarget();
            jbSend.setEnabled(enable && isTradeTypeComboValid(target));
        }

        updateSideButtons();
    }

    @Override
    public boolean isViewMore() {
        // A custom ticket on a custom standard layout never reports the expanded view.
        if (OEViewMorph.STANDARD_CUSTOM == viewMorph) {
            if (customTicket != null) {
                return false;
            }
        }

        return expertMode;
    }

    @Override
    public void viewMore(final boolean showit) {
        // Posted to the event dispatch thread; viewMoreImmediately changes visibility on the
        // calling thread instead.
        SwingUtilities.invokeLater(() -> jpExpandedFields.setVisible(showit));
    }

    private void viewMoreImmediately(boolean showit) {
        jpExpandedFields.setVisible(showit);
    }

    @Override
    public OESymbolTextField getSymbolTextField() {
        return jtfSymbol;
    }

    /**
     * Toggle between the standard and expanded views.
     */
    @Override
    public void viewMore() {
        expertMode = !expertMode;
        viewMore(expertMode);
        pack();
    }

    protected void updateToolBarAccount(int accountNumber) {
        getToolBar().setAccountNumber(accountNumber);
    }

	/**
	 * Codes 2 and 3 count as stop, and a null order type is not a stop.
	 */
	private boolean isStopOrderType(OEFieldOrderType orderType) {	
		boolean isStop = false;
		if (orderType != null) {
			switch (orderType.getInteger()) {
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
	
	/**
	 * Only code 24 counts as peg, and null is not a peg.
	 */
	private boolean isPegOrderType(OEFieldOrderType orderType) {		
		boolean isPeg = false;
		if (orderType != null) {
			switch (orderType.getInteger()) {
			case 24:
				isPeg = true;
				break;
			default:
				break;
			}
		}
		return isPeg;
	}

	@Override
	public void packVertically() {
		super.packVertically();
	}

	/**
	 * Grows the parent dialog or ILFrame to its preferred size but never shrinks it, and only on
	 * the axes whose flag is set. For example, a 400x300 dialog with a preferred size of 450x280
	 * and both flags set becomes 450x300. It returns the size before any resize, or null when the
	 * view is hidden, not resizable, a montage, or has no parent.
	 */
	protected Dimension packIfLarger(boolean checkWidth, boolean checkHeight) {
		// find and resize parent if exists
		// if the parent dialog has not yet been shown, don't try to adjust the size

		if (!isVisible()) {
			return null;
		}

		Dimension orig = null;
		// make sure any other changes are applied before resizing
		validate();

		if (shouldResizeView() && !isOEMontage()) {
			JDialog dialog = View.getParentDialog(this);
			if (dialog != null) {
				boolean resize = false;
				orig = dialog.getSize();
				int width = orig.width;
				int height = orig.height;
				Dimension pref = dialog.getPreferredSize();

				if (width < pref.width && checkWidth) {
					resize = true;
					width = pref.width;
				}
				if (height < pref.height && checkHeight) {
					resize = true;
					height = pref.height;
				}

				if (resize) {
					dialog.setSize(width, height);
				}
			} else { // try ILFrame
				ILFrame frame = getParentILFrame();
				if (frame != null) {
					boolean resize = false;
					orig = frame.getSize();
					int width = orig.width;
					int height = orig.height;
					Dimension pref = frame.getPreferredSize();

					if (width < pref.width && checkWidth) {
						resize = true;
						width = pref.width;
					}
					if (height < pref.height && checkHeight) {
						resize = true;
						height = pref.height;
					}

					if (resize) {
						frame.setSize(width, height);
					}
				} // if frame != null 
			} // else
		}
		repaint();
		return orig;
	}

	/**
	 * Unlike packIfLarger, this tries the ILFrame before the dialog, and pack may shrink the
	 * window as well as grow it.
	 */
	@Override
	protected void pack() {

		if (!isVisible()) {
			return;
		}

		if (shouldResizeView() && !isOEMontage()) {
			// try ILFrame
			ILFrame frame = getParentILFrame(this);
			if (frame != null) {
				frame.pack();
			} else { // if not, try dialog
				JDialog dialog = getParentDialog(this);
				if (dialog != null) {
					dialog.pack();
				} 
			}
		}
	}

	// internal classes


	class PeggingActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			OEFieldDestination dest = getSelectedDestination();
			boolean isInca = false;
			boolean isInet = false;

			if (dest != null) {
				isInca = destinationIs(dest, 3);
				isInet = destinationIs(dest, 8);
			}

			// Display price is turned off for every non-isInca destination on each pegging action.
			// Only WinPeg turns it back on below.
			if (!isInca) { // check for Inca
				ViewUtil.setEnabledComponent(jlDisplayPrice, false);
				ViewUtil.setEnabledComponent(jtfDisplayPrice, false);
			}

			Object obj = e.getSource();

			// When isInet is true, the peg offset keeps whatever state it already had.
			if (obj instanceof JComboBox && !isInet) { // nothing to update for INET
				JComboBox cb = (JComboBox)obj;
				Object itemObj = cb.getSelectedItem();

				if (itemObj instanceof String) {
					String item = (String)itemObj;

					boolean enable = (jcbPegging.isEnabled() && !(item.equals(OrderEntryStrings.NONE_STRING)));
					ViewUtil.setEnabledComponent(jtfPegOffset, enable);

					if (item.equals("WinPeg")) { // WinPeg enables the display price
						ViewUtil.setEnabledComponent(jlDisplayPrice, true);
						ViewUtil.setEnabledComponent(jtfDisplayPrice, true);
					}
					else if (item.equals("Market")) {
						// Market overrides the enable set above and keeps the offset off when the
						// destination is 3.
						ViewUtil.setEnabledComponent(jtfPegOffset, (jcbPegging.isEnabled() && !destinationIs(3)));	
					}
				}
			}
		} // actionPerformed
	} // inner class PeggingActionListener

	// update order fields when sub destination changes
	class SubDestinationListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {

			String strategyName = jcbSubDestination.getSelectedStrategyName();	// InternalName
			String strategyDisplayName = jcbSubDestination.getSelectedStrategyDisplayName();
			OEFieldDestination dest = getSelectedDestination();

			// Branches here compare display names, so changing a strategy's display text changes
			// which fields get enabled. The internal name is used only for the broker settings
			// panel.
			if (destinationIs(dest, 3)) {
				// MM does not apply to INCA regardless of strategy
				ViewUtil.setEnabledComponent(jcbPrefMM, false);
				ViewUtil.setEnabledComponent(jtfPrefMM, false);

				// special case for sub destinations
				if ("Cross".equals(strategyDisplayName)) {
					jcbExpire.setSelectedItem("GTC");
				} else	if ("SelectNet".equals(strategyDisplayName)) {
					if (dest != null) {
						ViewUtil.setEnabledComponent(jcbPrefMM, dest.allows(1));
						ViewUtil.setEnabledComponent(jtfPrefMM, dest.allows(1));
					}
				} else if ("AMI".equals(strategyDisplayName))	{
					updateIncaPegging(dest);
				} else { // update pegging fields
					updatePegging(dest);
				} // if SelectNet or AMI
			} else {
				if (destinationIs(dest, 2)) {
					// 35 is used when no order type is selected, so pegging stays disabled and the
					// order-type-1 check below cannot match.
					int orderType = 35;
					Object itemObj = jcbOrderType.getSelectedItem();
					if (itemObj instanceof OEFieldOrderType) {
						orderType = ((OEFieldOrderType)itemObj).getInteger();
					}

					// pegging only for peg orders
					ViewUtil.setEnabledComponent(jcbPegging, (orderType == 24));

					if (dest != null) {
						ViewUtil.setEnabledComponent(jcbPrefMM, dest.allows(1));
						ViewUtil.setEnabledComponent(jtfPrefMM, dest.allows(1));
						ViewUtil.setEnabledComponent(jcbReserve, dest.allows(1024));
						ViewUtil.setEnabledComponent(jtfReserve, dest.allows(1024));
						// Discretion always starts off for this destination. Only Brut-Out with
						// order type 1 can turn it back on.
						ViewUtil.setEnabledComponent(jcbDiscrQty, false);
						ViewUtil.setEnabledComponent(jtfDiscrQty, false);
					}

					if (isListed()) {
						if ("DOT".equals(strategyDisplayName)) {
							ViewUtil.setEnabledComponent(jcbReserve, false);
							ViewUtil.setEnabledComponent(jtfReserve, false);
						}
					} else {
						if ("Brut-Out".equals(strategyDisplayName)) { // update only discretion qty
							if (orderType == 1 && dest != null) {
								ViewUtil.setEnabledComponent(jcbDiscrQty, dest.allows(32768));
								ViewUtil.setEnabledComponent(jtfDiscrQty, dest.allows(32768));
							}
						} else if ("Through".equals(strategyDisplayName)) {
							// always enable MM
							ViewUtil.setEnabledComponent(jcbPrefMM, true);
							ViewUtil.setEnabledComponent(jtfPrefMM, true);
						} else if ("Hunter".equals(strategyDisplayName)) {
							// no reserve for Hunter
							ViewUtil.setEnabledComponent(jcbReserve, false);
							ViewUtil.setEnabledComponent(jtfReserve, false);
						}
					}
				} else {
					// any other destination, enable MM
					if (dest != null) {
						ViewUtil.setEnabledComponent(jcbPrefMM, dest.allows(1));
						ViewUtil.setEnabledComponent(jtfPrefMM, dest.allows(1));
					}
				}
			}

			// This runs after every branch, so it has the last say on the reserve fields set
			// above.
			updateReserve(dest, true);
			updateBrokerStrategySettingsPanel(dest, strategyName);
		}
	}

	/**
	 * Custom-destination state is reset first. A String item other than NONE names a custom
	 * destination, and its parent is then used as the destination.
	 */
	private void doDestinationChanged(DestinationComboBox destinationComboBox) {
		isCustomDest = false;
		isViewableParams = true;
		OEFieldDestination dest = null;
		setIsUserDestOutOfSyncChecked(false);
		Object selectedItem = destinationComboBox.getSelectedItem();
		if (selectedItem instanceof OEFieldDestination) {
			dest = (OEFieldDestination)selectedItem;
		} else if (selectedItem instanceof String) {
			if (OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
				if (jcbOrderType.getSelectedItem() != null) {
					// The old order type is kept only when one is selected, so an empty combo does
					// not wipe an order type saved by an earlier clear.
					oldOrderType = jcbOrderType.getSelectedItem();
				}
				clearDestinationRelatedFields();
			} else {
				initCustomDest((String)selectedItem);
				dest = customDestParent;
			}
		}

		if (dest != null) {
			// Prices are captured before the update calls so they can be compared with the texts
			// those calls leave behind.
			String origPriceText = jtfLimitPrice.getText();
			String origPriceTextBuy = jtfLimitPriceBuy.getText();
			String origPriceTextSell = jtfLimitPriceSell.getText();

			if (FeatureData.useClearingBroker()) {
				getToolBar().updateClearingBrokers(getAccountInfo(),
						defaultBrokerRequiredByDestination(dest.getDisplayString()), true);
			}

			updateReserve(dest, false);
			updateOrderType(dest);
			updatePegging(dest);
			updateMM(dest);
			updateDiscretion(dest);
			updateMinQty(dest);
			updateDisplay(dest);
			updateProactive(dest);
			updateSolicited();
			updateDisplayRange(dest);
			updatePriority(dest);
			updateSessions(dest);
			updateDisplayPrice(dest);

			OrderEntryDefaults localDefaults = getDefaults();
			// Cycling defaults to true when the property is absent.
			boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
			updateSubDestinations(cycleDefaults);
			updateExpire(dest, jcbExpire);
			updateSpecialHandlingInstructions(dest, false);
			populateSubAccountCombo();
			orderTypeChanged();

			// These are read before the price base is reset. A price is restored only when both
			// texts start with a digit and differ. For example, "10.25" changed to "10" is put
			// back, but a change to or from "MKT" is kept.
			String tempText = jtfLimitPrice.getText();
			String tempTextBuy = jtfLimitPriceBuy.getText();
			String tempTextSell = jtfLimitPriceSell.getText();
			setPriceIncrementsPriceBase();

			// keep the numeric prices entered before the destination change
			if (Util.isNotEmpty(tempText) && Util.isNotEmpty(origPriceText) && Character.isDigit(tempText.charAt(0))
					&& Character.isDigit(origPriceText.charAt(0)) && !tempText.equals(origPriceText)) {
				jtfLimitPrice.setText(origPriceText);
			}
			if (Util.isNotEmpty(tempTextBuy) && Util.isNotEmpty(origPriceTextBuy)
					&& Character.isDigit(tempTextBuy.charAt(0)) && Character.isDigit(origPriceTextBuy.charAt(0))
					&& !tempTextBuy.equals(origPriceTextBuy)) {
				jtfLimitPriceBuy.setText(origPriceTextBuy);
			}
			if (Util.isNotEmpty(tempTextSell) && Util.isNotEmpty(origPriceTextSell)
					&& Character.isDigit(tempTextSell.charAt(0)) && Character.isDigit(origPriceTextSell.charAt(0))
					&& !tempTextSell.equals(origPriceTextSell)) {
				jtfLimitPriceSell.setText(origPriceTextSell);
			}

			// This runs after the restore, so the market check sees the prices the user entered.
			checkIfLimitPriceShouldBeMarket();
			notifyPlugins(this, new AutoPluginActionEvent(this, 6, dest));
			setDestDefaultSubAccount();
			shortLocateFields.setAccount(getAccountInfo());
		}
	}

	@Override
	public void notifyOKButton() {
		// The send buttons follow whatever allowAlgoEnableSendButton returns.
		boolean enable = allowAlgoEnableSendButton();
		enableSendButtons(enable);
	}

	class SizeChangedNotifier implements Runnable {	
		@Override
		public void run() {
			// The source is the size spinner, and the value is the size's double as text, e.g.
			// "100.0".
			AutoPluginActionEvent autoPluginActionEvent = 
					new AutoPluginActionEvent(jtfSize, 4, String.valueOf(jtfSize.getDouble()));
			notifyPlugins(OrderEntryView.this, autoPluginActionEvent);
		}
	} 
	@SuppressWarnings("unused")
	private void setPriceMultiplier(int priceMultiplier) {
		this.priceMultiplier= priceMultiplier;
	}
	
	/**
	 * Zero or negative multipliers count as 1; for example 0 and -3 both give 1.
	 */
	private int getPriceMultiplier() {
		return priceMultiplier > 0 ? priceMultiplier : 1; 
	}
	
	/**
	 * Copies a clicked price button's text into the price fields. On MKT or MOC the prices are set
	 * only if the type combo is enabled and the ticket can switch to LMT; otherwise nothing
	 * changes. With no order type selected, all three limit fields are set.
	 */
	class PriceActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object comp = e.getSource();
			if (comp instanceof JButton) {
				boolean focusStopField = false;
				final JButton label = (JButton) comp;
				OEFieldOrderType orderTypeField = (OEFieldOrderType) jcbOrderType.getSelectedItem();
				if (orderTypeField != null) {
					setPriceIncrementsPriceBase();
					final String itemStr = orderTypeField.getDisplayString();
					if (itemStr.equals("MKT") || itemStr.equals("MOC")) {
						if (jcbOrderType.isEnabled() && supportsOrderType(1)) {
							jcbOrderType.setSelectedItem("LMT");
							jtfLimitPrice.setValue(label.getText());
							jtfLimitPriceBuy.setValue(label.getText());
							jtfLimitPriceSell.setValue(label.getText());
						}
					} else if (itemStr.equals("STOP")) {
						focusStopField = true;
						jtfStopPrice.setValue(label.getText());
					} else {
						jtfLimitPrice.setValue(label.getText());
						jtfLimitPriceBuy.setValue(label.getText());
						jtfLimitPriceSell.setValue(label.getText());
					}
				} else {
					jtfLimitPrice.setValue(label.getText());
					jtfLimitPriceBuy.setValue(label.getText());
					jtfLimitPriceSell.setValue(label.getText());
				}
				// Focus goes to the first used and enabled field, in this order: single limit, buy
				// limit, sell limit.
				if (focusStopField) {
					if (jtfStopPrice.isEnabled()) {
						jtfStopPrice.requestFocusInWindow();
						jtfStopPrice.selectAll();
					}
				} else {
					if (isLimitPriceFieldUsed()) {
						if ((jtfLimitPrice.isLimitPriceFieldEnabled())) {
							jtfLimitPrice.requestFocusInWindow();
							jtfLimitPrice.selectAll();
						}
					} else if (isBuyLimitPriceFieldUsed() && jtfLimitPriceBuy.isEnabled()) {
						jtfLimitPriceBuy.requestFocusInWindow();
						jtfLimitPriceBuy.selectAll();
					} else if (isSellLimitPriceFieldUsed() && jtfLimitPriceSell.isEnabled()) {
						jtfLimitPriceSell.requestFocusInWindow();
						jtfLimitPriceSell.selectAll();
					}
				}
			}
		}
	}

	private static class PegOffsetDocListener implements DocumentListener {
		public void insertUpdate(DocumentEvent e) {
		}

		public void changedUpdate(DocumentEvent e) {
		}

		public void removeUpdate(DocumentEvent e) {
		}
	}

	private class AccountTypeListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (jtbAccountType.isSelected()) {
				jtbAccountType.setText(OrderEntryStrings.LABEL_ATYPE_MARGIN);
			} else {
				jtbAccountType.setText(OrderEntryStrings.LABEL_ATYPE_CASH);
			}
		}
	}

	private class PartListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (jtbPart.isSelected()) {
				jtbPart.setText("AON");
			} else {
				jtbPart.setText("Part");
			}
		}
	}

	class ReserveActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			updateDisplayRange(getSelectedDestination());
		}
	}

	/**
	 * Returns 0 when no trade type is selected.
	 */
	@Override
	public int getSelectedTradeTypeIfOnlyOne() {
		TradeType selectedTradeType = getSelectedTradeType();
		if (selectedTradeType == null) {
			return 0;
		}
		return selectedTradeType.getValue();
	}

	/**
	 * Hands the pending auto-send action to the params and clears the field, so each action is
	 * used by one send only. If the pre-check rejects the send, the action is told it failed and
	 * no order runs. Otherwise the order runs later on the event thread, after the focus changes
	 * made here.
	 */
	private void resetFocusDoOrder(final DoOrderParams params, final boolean initialFocusAlways) {
        // save any pending Auto Send Order action
        AutoSendOrderActionHandler autoSendAction = autoSendOrderTicketAction;
        autoSendOrderTicketAction = null;
        params.setAutoSendOrderAction(autoSendAction);

		boolean precheckValid =resetFocusDoOrderPreCheck(params);
		if (!precheckValid) {
	        if (autoSendAction != null) {
	        	autoSendAction.notifyAutoSendComplete(false);
			}
			return;
		}
		
        clickTradingFocusComponent = null;
		if (initialFocusAlways) {
			setInitialFocus();
		} else {
			// A focused button, such as the one just clicked, sends focus back to the initial
			// field. Any other owner keeps focus and has its text selected for the next entry.
			Component currentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
			if (currentFocusOwner instanceof JButton) {
				setInitialFocus();
			} else if (currentFocusOwner != null) {
				currentFocusOwner.requestFocusInWindow();
				if (currentFocusOwner instanceof JTextComponent) {
					((JTextComponent) currentFocusOwner).selectAll();
				}
			} else {
				StringOut.println("OrderEntryView.resetFocusDoOrder() currentFocusOwner is null");
			}
		}

		SwingUtilities.invokeLater(new DoOrderRunnable(params));
	}

	/**
	 * Returns false to drop the send. Target creation is never throttled and does not move the
	 * last-order timestamp. Every other send closer than 400 ms to the previous accepted one is
	 * dropped, unless the system property ignoreOrderTicketLastOrderDelay is true.
	 */
	private boolean resetFocusDoOrderPreCheck(final DoOrderParams params) {
		final boolean createTarget = !isChangeOrder && createTargetField.isSelected();
		params.setCreateTarget(createTarget);
		if (!createTarget) {
			long timestamp = System.currentTimeMillis();
			if (!Boolean.getBoolean("ignoreOrderTicketLastOrderDelay")) {
				// if less than 400msec between last DoOrder and this one then ignore.
				if (timestamp - lastDoOrderTimestamp < 400) {
					StringOut.println("Send order happened within 400 msec of last order - ignoring");
					return false;
				}
			}
			// Set only when the send gets past the throttle, so dropped sends do not push the
			// window forward. A send that later fails the symbol or spinner checks still counts.
			lastDoOrderTimestamp = timestamp;
		}
		
		if (!isSymbolReadyForSend()) {
			return false;
		}

		// Checked both before and after the commit below, so neither a bad last commit nor bad
		// typed text gets through.
		if (!checkSpinnersValid() ) {
			return false;
		}

		// force an update of the limit price field from the contents, before we
		// read
		// the spinners for the values
		commitSpinnerFields();

		// now recheck the fields
		if (!checkSpinnersValid()) {
			return false;
		}
		return true;
	}
	
	/**
	 * A used single limit field takes the place of the buy and sell pair. The stop field is
	 * checked on its own, whatever the limit fields are.
	 */
	private boolean checkSpinnersValid() {
		// check spinners contain legal values
		if (isLimitPriceFieldUsed()) {
			if (!checkSpinnerLastCommitValid(jtfLimitPrice, jlLimitPrice, OrderEntryStrings.PRICE_STRING)) {
				return false;
			}
		} else {
			if (isBuyLimitPriceFieldUsed()) {
				if (!checkSpinnerLastCommitValid(jtfLimitPriceBuy, jlLimitPriceBuy, "Buy Limit Price")) {
					return false;
				}
			}
			if (isSellLimitPriceFieldUsed()) {
				if (!checkSpinnerLastCommitValid(jtfLimitPriceSell, jlLimitPriceSell, "Sell Limit Price")) {
					return false;
				}
			}
		}
		if (isStopPriceFieldUsed()) {
			if (!checkSpinnerLastCommitValid(jtfStopPrice, jlStopPrice, OrderEntryStrings.STOP_TITLE_STRING)) {
				return false;
			}
		}
		return true;
	}
	
	private class DoOrderRunnable implements Runnable {
		private DoOrderParams params;

		public DoOrderRunnable(DoOrderParams params) {
			this.params = params;
		}

		/**
		 * The target path reports completion code 0 to any auto-send action here. The order path
		 * passes the action along inside params.
		 */
		public void run() {
			if (params.isCreateTarget()) {
				handleCreateTarget(params.getTradeType(), params.getOverrideOrderType(), params.getOverridePrice());
                // notify any pending Auto Send Order action
                notifyAutoSendAction(0);
			} else {
				doOrder(params);
			}
		}

		private void notifyAutoSendAction( final int ccode) {
			if (params.getAutoSendOrderAction() != null) {
				params.getAutoSendOrderAction().notifyAutoSendComplete(ccode);
			}
		}
	}

    /** Applies the values of 'target' to the ticket, as enabled by the 'tms.override*' defaults.
     *    Does nothing for change orders or when cycled target overrides are not to be done.
     *
     *  'target' is the 'NTarget' to be overridden with
     */
    private void recheckTargetOverrides(NTarget target) {
        // Change orders keep their own values, so no target value is ever applied to them.
        if ((target == null) || isChangeOrder) {
            return;
        }

        // A second gate that reads the defaults and ticket state in the base view. When it
        // declines, nothing below runs, not even the steps that no setting controls.
        if (!shouldDoCycledTargetOverrides(target, isChangeOrder)) {
            return;
        }

        boolean doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
        boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
        boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
        boolean doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
        boolean doExpireOverride = getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
        // Unlike the other overrides, this one defaults to true. It gates both the memo and the
        // special instructions steps below.
        boolean doOrderNoteOveride = getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);
        boolean doCustomTextOveride = getDefaults().getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false);

        // Check for account overrides
        if (doAccountOverride) {
            // A failure while setting the account is logged and swallowed, so the remaining
            // overrides still run.
            try {
                String targetAccount = target.getAccount();
                boolean sameAccounts = doesTargetAccountMatchCurrent(targetAccount);
                if (Util.isNotEmpty(targetAccount) && !sameAccounts) {
                    log.debug("Setting target account: " + targetAccount);
                    getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);
                }
            } catch (Exception e) {
                log.error("Unable to set target account", e);
            }
        }

        // Check for quantity overrides
        if (doQuantityOverride && !this.isSizeBeingEdited) {
            doTargetSizeOverride(target);
        }

        // The destination list is filtered before the destination override runs, so the override
        // picks from the filtered list. The filter runs whether or not the destination override is
        // on.
        doTargetDestinationListFilter(target);

        if (doDestOverride) {
            doTargetDestinationOverride(target);
        }

        // Check for price overrides
        if (doPriceOverride) {
            doTargetPriceOverride(target);
        }

        // Expiry also depends on the selected destination and does nothing while none is selected.
        if (doExpireOverride) {
            doTargetExpiresOverride(target);
        }

        // Sub-account, urgency and compliance overrides have no enabling default of their own
        // here.
        doTargetSubAccountOverride(target);

        if (doCustomTextOveride) {
            doTargetCustomTextOverride(target);
        }

        super.doTargetUrgencyOverride(target);

        if (doOrderNoteOveride) {
            doTargetMemoOverride(target);
        }

        if (doOrderNoteOveride) {
            doTargetSpecialInstructionOverride(target);
        }

        // The clearing broker step is queued on the event dispatch thread, so it runs only after
        // this method and the current event have finished.
        if (FeatureData.useClearingBroker()) {
            SwingUtilities.invokeLater(() -> doClearingBrokerOverride(target));
        }

        doPMSComplianceTargetOverride(target);
    }

    private void doTargetSizeOverride(NTarget target) {
        if ((this.isChangeOrder) || (target == null) || (target.getOEMessage() == null)) {
            return;
        }

        // Focus is read before the value changes, so the size text can be reselected afterwards.
        // Typing then replaces the new size.
        boolean hadFocus = this.jtfSize.hasFocus() || this.jtfSize.getTextField().hasFocus();

        int size = getCycledTargetOrDefaultSize(target);
        this.jtfSize.setValue(size);

        if (hadFocus && isActionTicket()) {
            this.jtfSize.selectAll();
        }

        // Plugins receive the applied size as a decimal string.
        notifyPlugins(this, new AutoPluginActionEvent(this, 4, Integer.toString(size)));
    }

    private void doTargetPriceOverride(NTarget target) {
        if (isChangeTicket() || (target == null) || (target.getOEMessage() == null)) {
            return;
        }

        int targetSide = target.getSide();
        double targetPrice = target.getPrice();
        // A target price of exactly 0 means a market target. Any other value, including a negative
        // one, counts as a limit.
        boolean targetIsLMT = (targetPrice != 0);
        boolean targetIsMKT = !targetIsLMT;

        // Apply the OrderType only if overridePriceMode = 0, or if it's LMT when overridePriceMode = 1
        int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0);
        // In mode 1, market targets leave the order type and price untouched. Any other mode
        // applies both market and limit targets.
        if ((overridePriceMode == 1) && !targetIsLMT) {
            return;
        }

        // With no destination selected, both types are assumed supported.
        boolean mktSupported = true;
        boolean lmtSupported = true;
        if (isDestinationSelected()) {
            mktSupported = supportsOrderType(0);
            lmtSupported = supportsOrderType(1);
        }

        // The price fields are enabled before branching. If the target's type is unsupported,
        // neither branch runs and the fields stay enabled with their old values.
        this.jtfLimitPrice.setLimitPriceFieldEnabled(true);
        this.jtfLimitPriceBuy.setEnabled(isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide));
        this.jtfLimitPriceSell.setEnabled(isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide));

        if (targetIsLMT && lmtSupported) {
            // With no destination, the combo has no entries to select from. It is given a one-item
            // model so the selection below can find "LMT".
            if (!isDestinationSelected()) {
                OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
                Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
                tmpList.add(tmpField);
                this.jcbOrderType.setModel(new DefaultComboBoxModel<>(tmpList));
            }
            this.jcbOrderType.setSelectedItem("LMT");

            this.jtfLimitPrice.setPrice(targetPrice);
            if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide)) {
                this.jtfLimitPriceBuy.setPrice(targetPrice);
            }
            if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide)) {
                this.jtfLimitPriceSell.setPrice(targetPrice);
            }
        } else if (targetIsMKT && mktSupported) {
            if (!isDestinationSelected()) {
                OEFieldOrderType tmpField = new OEFieldOrderType("MKT");
                Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
                tmpList.add(tmpField);
                this.jcbOrderType.setModel(new DefaultComboBoxModel<>(tmpList));
            }
            this.jcbOrderType.setSelectedItem("MKT");

            // A market order shows "MKT" in place of a price and locks the field.
            this.jtfLimitPrice.setText("MKT");
            this.jtfLimitPrice.setLimitPriceFieldEnabled(false);
            if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide)) {
                this.jtfLimitPriceBuy.setText("MKT");
                this.jtfLimitPriceBuy.setEnabled(false);
            }
            if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide)) {
                this.jtfLimitPriceSell.setText("MKT");
                this.jtfLimitPriceSell.setEnabled(false);
            }
        }
    }

    private void doTargetDestinationListFilter(NTarget target) {
        super.doTargetDestinationListFilter(target, isChangeOrder, this.jcbDestination);
    }

    private void doTargetDestinationOverride(NTarget target) {
        super.doTargetDestinationOverride(target, isChangeOrder, this.jcbDestination, this.jcbSubDestination);
    }

    private void doTargetExpiresOverride(NTarget target) {
        if (this.isChangeOrder || (target == null) || (target.getOEMessage() == null)) {
            return;
        }
        // With no destination selected, the expiry is left as it is and the default is not applied
        // either.
        if (!isDestinationSelected()) {
            return;
        }

        boolean doSelectDefault = true;

        OEMessage targetMessage = target.getOEMessage();
        String targetExpire = null;
        // The target's expiry is matched by exact display text against the combo items. No match,
        // or no field, falls back to the symbol's "oe.default.tif".
        OEField expireField = targetMessage.findField(31);
        if (expireField != null) {
            targetExpire = expireField.getDisplayString();
        }

        if (targetExpire != null) {
            for (int i = 0; i < jcbExpire.getItemCount(); i++) {
                if (targetExpire.equals(this.jcbExpire.getItemAt(i).toString())) {
                    doSelectDefault = false;

                    // The GTD prompt is suppressed while the target's expiry is selected, then
                    // re-enabled. The end date from field 111 is applied only if the selection is
                    // GTD.
                    this.jcbExpire.setEnablePromptIfGTD(false);
                    this.jcbExpire.setSelectedItem(targetExpire);

                    OEFieldDateTime expireTime = null;
                    OEField endField = targetMessage.findField(111);
                    if (endField != null) {
                        expireTime = new OEFieldDateTime(endField);
                    }
                    if ((expireTime != null) && jcbExpire.isGTD()) {
                        this.jcbExpire.setGTDEndDate(expireTime);
                    }
                    this.jcbExpire.setEnablePromptIfGTD(true);
                    break;
                }
            }
        }

        if (doSelectDefault) {
            String symbol = getOrderDefaultsSetKey();
            this.jcbExpire.setSelectedItem(CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbol, "oe.default.tif"));
        }
    }

    private void doTargetSpecialInstructionOverride(NTarget target) {
        if (this.isChangeOrder || (target == null) || (target.getOEMessage() == null)) {
            return;
        }

        boolean doSelectDefault = true;

        // Instructions are refreshed for the current destination first, so the support check below
        // reflects that destination.
        this.updateSpecialHandlingInstructions(getSelectedDestination(), true);

        boolean fieldUsed = isLayoutFieldUsed("field.special.instructions");

        // If the layout lacks the field or the destination does not support it, nothing is set,
        // not even the defaults.
        if (fieldUsed && this.specialHandlingInstructions.isSupported()) {
            OEField field = target.getOEMessage().findField(1321);
            if (field != null) {
                String externalNote = field.getDisplayString();
                this.specialHandlingInstructions.setInstructions(externalNote);
                doSelectDefault = false;
            }

            if (doSelectDefault) {
                initSpecialHandlingDefaults();
            }
        }
    }

    /**
     * This step has no change-order check of its own. It relies on its caller for that, and it
     * only acts when the layout shows a sub-account.
     */
    private void doTargetSubAccountOverride(NTarget target) {
        if ((target == null) || (target.getOEMessage() == null)) {
            return;
        }

        if (isLayoutFieldUsed("field.subAccount")) {
            this.subAccountCombo.doTargetSubAccountOverride(target);
            updateSubAccountDependentFields();
        }
    }

    private void doTargetMemoOverride(NTarget target) {
        if ((target == null) || (target.getOEMessage() == null)) {
            return;
        }

        boolean doSelectDefault = true;

        // The default memo is used both when the layout has no memo field and when the target has
        // no note.
        if (isLayoutFieldUsed("field.memo")) {
            OEField field = target.getOEMessage().findField(1320);
            if (field != null) {
                doSelectDefault = false;
                String externalNote = field.getDisplayString();
                this.memoTextField.setText(externalNote);
                // Caret at 0 keeps the start of a long note visible.
                this.memoTextField.setCaretPosition(0);
            }
        }

        if (doSelectDefault) {
            setDefaultMemoField();
        }
    }

    private void doTargetCustomTextOverride(NTarget target) {
        if ((target == null) || (target.getOEMessage() == null)) {
            return;
        }

        // Each custom text box is filled from its own target field. One box does not depend on
        // another's field being present.
        setCustomTextFromOEField(this.customText1, target.getOEMessage().findField(280));
        setCustomTextFromOEField(this.customText2, target.getOEMessage().findField(283));
        setCustomTextFromOEField(this.customText3, target.getOEMessage().findField(284));
    }

    /**
     * Returns the size for the ticket: the target's leaves quantity when the quantity override applies
     * (optionally capped by the click trading size or the default initial size), otherwise the default
     * initial size. Never negative.
     *
     * @param target the target to take the size from.
     * @return the size to put on the ticket.
     */
    private int getCycledTargetOrDefaultSize(NTarget target) {
        // The default initial size counts only when positive. Example: with leaves 500 and the
        // minimum option on, click trading with size 100 gives 100. Without click trading, a
        // default of 200 gives 200, and leaves of 50 with a default of 200 give 50.
        boolean doQuantityOverride;
        boolean doQuantityMinimum;
        Integer size = null;
        int defaultSize = -1;
        OrderEntryDefaults localDefaults = getDefaults();
        if (localDefaults != null) {
            OrderDefaultSet defaultSet = localDefaults.getOrderDefaultSet(getSubscribedSymbolRootString());
            if (defaultSet != null) {
                defaultSize = CustomDefaultsUtil.getIntProperty(getSubscribedSymbolData(),
                        localDefaults,
                        defaultSet,
                        "oe.default.initialSize",
                        -1);
                if (defaultSize > 0) {
                    size = defaultSize;
                }
            }
        }

        // Rechecks the same gate and settings as the caller. Called on its own, it still returns
        // the default size when overrides do not apply.
        if (shouldDoCycledTargetOverrides(target, isChangeOrder)) {
            doQuantityOverride = (localDefaults != null) && localDefaults.getBooleanProperty(null, "tms.overrideQuantity", false);
            doQuantityMinimum = (localDefaults != null) && localDefaults.getBooleanProperty(null, "tms.overrideQuantity.minimum", false);

            if (doQuantityOverride && !this.isSizeBeingEdited) {
                int targetLeavesSize = target.getLeavesQuantity();
                // The leaves quantity is taken as is, even when 0.
                size = targetLeavesSize;

                // Cap the target's quantity at the click trading size or the default size.
                if (doQuantityMinimum) {
                    if (this.isLaunchedByClickTrading && (this.clickTradingSize > 0)) {
                        size = Math.min(targetLeavesSize, this.clickTradingSize);
                    } else if (defaultSize > 0) {
                        size = Math.min(targetLeavesSize, defaultSize);
                    }
                }
            }
        }

        // With no positive default and no override, this yields -1, which the clamp below turns
        // into 0.
        if (size == null) {
            size = defaultSize;
        }

        if (size < 0) {
            size = 0;
        }

        return size;
    }

    @Override
    protected void updateSideButtonsWithTarget(NTarget selectedSubTarget) {
        // Without a sub-target, every side and Send are available again.
        if (selectedSubTarget == null) {
            setAllSideButtonsEnabled(true);
            this.jbSend.setEnabled(true);
        } else {
            boolean updateSideButtons = shouldUpdateSideButtonsWithTarget(selectedSubTarget, this.isChangeOrder);

            if (updateSideButtons) {
                // Only these two morphs keep the trade type combo and the toggles in step with the
                // target side.
                if (viewMorph == OEView.OEViewMorph.JANESTREET || viewMorph == OEView.OEViewMorph.STANDARD_CUSTOM) {
                    if (isLayoutFieldUsed("button.send")) {
                        // A deferred default side takes precedence over the target's side.
                        if (this.deferredDefaultsSide == 0) { // no deferred default side, use the target side instead
                            String sideString = selectedSubTarget.getSideString();
                            TradeType tradeType = TradeType.fromString(sideString);
                            this.jcbTradeType.setSelectedItemQuietly(tradeType);
                        }
                        this.jbSend.setEnabled(isTradeTypeComboValid(selectedSubTarget));
                    }
                    if (isLayoutFieldUsed("toggle.button.buy")
                            || isLayoutFieldUsed("toggle.button.sell")
                            || isLayoutFieldUsed("toggle.button.buycover")
                            || isLayoutFieldUsed("toggle.button.sellshort")) {
                        if (this.deferredDefaultsSide == 0) { // no deferred default side, use the target side instead
                            String sideString = selectedSubTarget.getSideString();
                            TradeType tradeType = TradeType.fromString(sideString);
                            if (TradeType.BUY == tradeType) {
                                this.buyToggle.setSelected(true);
                            } else if (TradeType.SELL == tradeType) {
                                this.sellToggle.setSelected(true);
                            } else if (TradeType.BUY_COVER == tradeType) {
                                this.buyCoverToggle.setSelected(true);
                            } else if (TradeType.SELL_SHORT == tradeType) {
                                this.shortToggle.setSelected(true);
                            }
                        }
                        this.jbSend.setEnabled(isTradeTypeComboValid(selectedSubTarget));
                    }
                    // The sides toggles pair buy with buy cover (codes 1 and 99) and sell with
                    // short (2 and 3). These codes match those given to the trade type buttons
                    // above.
                    if (isLayoutFieldUsed("toggle.button.buySides")
                            || isLayoutFieldUsed("toggle.button.sellSides")) {
                        if (this.deferredDefaultsSide == 0) { // no deferred default side, use the target side instead
                            String sideString = selectedSubTarget.getSideString();
                            TradeType tradeType = TradeType.fromString(sideString);
                            if (TradeType.BUY == tradeType) {
                                this.buySidesToggle.setSelected(true);
                                this.buySidesToggle.setSide(1);
                            } else if (TradeType.SELL == tradeType) {
                                this.sellSidesToggle.setSelected(true);
                                this.sellSidesToggle.setSide(2);
                            } else if (TradeType.BUY_COVER == tradeType) {
                                this.buySidesToggle.setSelected(true);
                                this.buySidesToggle.setSide(99);
                            } else if (TradeType.SELL_SHORT == tradeType) {
                                this.sellSidesToggle.setSelected(true);
                                this.sellSidesToggle.setSide(3);
                            }
                        }
                        this.jbSend.setEnabled(isTradeTypeComboValid(selectedSubTarget));
                    }
                }

                // Everything is disabled first, then only sides consistent with the target are
                // re-enabled. A side string matching none of the four literals leaves all sides
                // disabled.
                setAllSideButtonsEnabled(false);

                if (selectedSubTarget.getSideString().equals("Buy")) {
                    this.jbBuy.setEnabled(true);
                    this.jbBuy.setEnabledForTarget(true);
                    // Unless an exact side match is required, a Buy target also allows Buy Cover.
                    // A Sell target also allows Sell Short and SSX.
                    if (!isTargetSideMatchExact()) {
                        this.jbBuyCover.setEnabled(true);
                        this.jbBuyCover.setEnabledForTarget(true);
                    }
                } else if (selectedSubTarget.getSideString().equals("Sell")) {
                    this.jbSell.setEnabled(true);
                    this.jbSell.setEnabledForTarget(true);
                    if (!isTargetSideMatchExact()) {
                        this.jbSellShort.setEnabled(true);
                        this.jbSellShort.setEnabledForTarget(true);
                        this.jbSSX.setEnabled(true); // allow SSX on Sells
                        this.jbSSX.setEnabledForTarget(true);
                    }
                } else if (selectedSubTarget.getSideString().equals("Sell Short")) {
                    this.jbSellShort.setEnabled(true);
                    this.jbSellShort.setEnabledForTarget(true);
                    this.jbSSX.setEnabled(true);
                    this.jbSSX.setEnabledForTarget(true);
                } else if (selectedSubTarget.getSideString().equals("Buy Cover")) {
                    this.jbBuyCover.setEnabled(true);
                    this.jbBuyCover.setEnabledForTarget(true);
                }
            }
        }
        // Runs on every path so the button state and the OK/Send state reflect the changes above.
        updateSideButtons();
        this.notifyOKButton();
    }

    private boolean isDestinationSelected() {
        Object obj = jcbDestination.getSelectedItem();
        // A null selection and the "none" entry both count as no destination.
        return ((obj != null)
             && !OrderEntryStrings.NONE_STRING.equals(obj));
    }

    /**
     * Both the enabled state and the target-enabled state are set on all five side buttons before
     * updateSideButtons runs, so it sees the final state.
     */
    private void setAllSideButtonsEnabled(boolean b) {
        jbBuy.setEnabled(b);
        jbSell.setEnabled(b);
        jbSellShort.setEnabled(b);
        jbSSX.setEnabled(b);
        jbBuyCover.setEnabled(b);

        jbBuy.setEnabledForTarget(b);
        jbSell.setEnabledForTarget(b);
        jbSellShort.setEnabledForTarget(b);
        jbSSX.setEnabledForTarget(b);
        jbBuyCover.setEnabledForTarget(b);

        updateSideButtons();
    }

    protected OEView.OEViewMorph getViewMorph() {
        return viewMorph;
    }

    @Override
    public String getCustomTicketKey() {
        // This is null when the view has no custom ticket.
        if (customTicket != null)
            return customTicket.getTicketKey();
        return null;
    }

    @Override
    public OECustomTicket getCustomTicket() {
        return customTicket;
    }

    protected boolean isCustomTicketWizard() {
        return isCustomTicketWizard;
    }

    protected boolean getSplitButtons() {
        return bSplitButtons;
    }

    class TradeTypeComboBox extends JComboBox implements ActionListener {
        private static final long serialVersionUID = -3103540650149823812L;

        private TradeType maxWidthTradeType;
        private boolean allowSellShort = true;
        private boolean allowBuyCover = true;
        private boolean allowSSX = true;
        private boolean disableAction = false;

        public TradeTypeComboBox() {
            super();
            setRenderer(new TradeTypeComboBoxRenderer());
            setKeySelectionManager(new ProKeySelectionManager());
            addActionListener(this);
        }

        public void setSelectedItemQuietly(TradeType tradeType) {
            disableAction = true;
            try {
                // The finally block always re-enables actions, even if selection throws.
                super.setSelectedItem(tradeType);
            } finally {
                disableAction = false;
            }
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Only user-driven changes reach selectedTradeTypeChanged; programmatic changes set
            // disableAction first.
            if (!disableAction)
                selectedTradeTypeChanged(this, true);
        }

        public void setPrototypeDisplayValue() {
            maxWidthTradeType = getMaxWidthTradeType();
            // The trailing space gives the widest name a character of slack in the prototype
            // width.
            super.setPrototypeDisplayValue(maxWidthTradeType.getName() + " ");
        }

        private TradeType getMaxWidthTradeType() {
            TradeType rValue = TradeType.BUY;
            for (TradeType tradeType : TradeType.values()) {
                // Width is judged by character count, not pixels. Ties keep the earlier constant,
                // starting from BUY.
                if (tradeType.getName().length() > rValue.getName().length()) {
                    rValue = tradeType;
                }
            }
            return rValue;
        }

        /***************************************************************************************************************
         * fires an item state change for the current selection so listeners run again even when
         * the selected value itself has not changed
         **************************************************************************************************************/
        public void selfUpdate() {
            fireItemStateChanged(new ItemEvent(this, 0,
                    getSelectedItem(), ItemEvent.SELECTED));
        }

        public void setAllows(boolean allowBuyCover, boolean allowSellShort, boolean allowSSX) {
            this.allowBuyCover = allowBuyCover;
            this.allowSellShort = allowSellShort;
            this.allowSSX = allowSSX;
            // Repainting makes the renderer re-check isTradeTypeEnabled with the new flags.
            repaint();
        }

        /**
         * Only SELL_SHORT, SELL_SHORT_EXEMPT and BUY_COVER can be disallowed; every other trade
         * type always reports enabled.
         */
        public boolean isTradeTypeEnabled(TradeType tradeType) {
            if (tradeType == TradeType.SELL_SHORT)
                return allowSellShort;
            if (tradeType == TradeType.SELL_SHORT_EXEMPT)
                return allowSSX;

            if (tradeType == TradeType.BUY_COVER)
                return allowBuyCover;
            return true;
        }

        public void showTradeTypes(EnumSet<TradeType> supportedTradeTypes, boolean notifyIfSelectionChanged) {
            // disable firing the itemStateChanged / actionPerformed events so we don't need a
            // separate flag to make sure we don't execute the logic for this during this random
            // event.
            disableAction = true;
            try {
                TradeType prevSelection = (TradeType) getSelectedItem();
                removeAllItems();

                // Items are always added in this fixed order (BUY, BUY_COVER, SELL, SELL_SHORT,
                // SELL_SHORT_EXEMPT), whatever order the set iterates in. Index 0 below relies on
                // it.
                if (supportedTradeTypes.contains(TradeType.BUY)) {
                    addItem(TradeType.BUY);
                }

                if (supportedTradeTypes.contains(TradeType.BUY_COVER)) {
                    addItem(TradeType.BUY_COVER);
                }

                if (supportedTradeTypes.contains(TradeType.SELL)) {
                    addItem(TradeType.SELL);
                }

                if (supportedTradeTypes.contains(TradeType.SELL_SHORT)) {
                    addItem(TradeType.SELL_SHORT);
                }

                if (supportedTradeTypes.contains(TradeType.SELL_SHORT_EXEMPT)) {
                    addItem(TradeType.SELL_SHORT_EXEMPT);
                }

                //
                // try to restore the previous selection; if it is no longer in the list the
                // selection stays empty and is handled below.
                //
                setSelectedItem(null);
                // Clearing first matters because adding to the emptied model auto-selects the
                // first item added. Without this, a previous choice that is no longer offered
                // would silently become the first entry instead of leaving the selection empty.
                setSelectedItem(prevSelection);

                TradeType selectionNow = (TradeType) getSelectedItem();
                // This is true only when the selection ended up empty and there was something to
                // pick. That means either a previous choice vanished or the list is non-empty.
                // Example: previous SELL_SHORT, new set {BUY, SELL} selects BUY at index 0. An
                // empty previous selection with an empty set changes nothing.
                boolean handleChanged = (selectionNow == null) &&
                        ((prevSelection != null) ||
                                ((prevSelection == null) && (getItemCount() > 0)));
                if (handleChanged) {
                    if (getItemCount() > 0)
                        setSelectedIndex(0);

                    // actionPerformed is muted by disableAction here, so this explicit call is the
                    // only notification a caller gets for the forced change.
                    if (notifyIfSelectionChanged)
                        selectedTradeTypeChanged(this, true);
                }
            } finally {
                //
                // enable the firing of the itemStateChanged / actionPerformed events
                //
                disableAction = false;
            }
        }

        private class TradeTypeComboBoxRenderer extends DefaultListCellRenderer {
            private static final long serialVersionUID = -5173744337940587415L;

            Font italicFont = null;

            Border origBorder = null;
            Border emptyBorder = new EmptyBorder(2, 1, 2, 1);
            Border selectedBorder = BorderFactory.createMatteBorder(2, 1, 2, 1, Color.BLACK);
            Color tradeColor = null;

            public TradeTypeComboBoxRenderer() {
                super();
                setBorder(emptyBorder);
            }

            @SuppressWarnings({ "rawtypes", "unchecked" })
            @Override
            public Component getListCellRendererComponent(
                    JList list,
                    Object value,            // value to display
                    int index,               // cell index
                    boolean isSelected,      // is the cell selected
                    boolean cellHasFocus) {  // the list and the cell have the focus
                // A null value renders as empty text and is treated as enabled.
                String viewString = (value == null) ? "" : value.toString();

                boolean isEnabled = true;
                // if this is actually a tradetype then really do validate it
                if (value instanceof TradeType) {
                    TradeType tradeType = (TradeType) value;
                    if (tradeType != null)
                        isEnabled = isTradeTypeEnabled(tradeType);
                }

                // call super first even though we may change the result later
                super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // record the border of combo just once to restore for combo not popup
                if (origBorder == null)
                    origBorder = getBorder();

                // check the selected flag first
                if (index < 0) {
                    setBorder(origBorder);
                } else if (!isSelected) {
                    setBorder(emptyBorder);
                } else {
                    setBorder(selectedBorder);
                }

                Color fg = Color.BLACK;
                if (value instanceof TradeType) {
                    tradeColor = getTradeTypeBGColor(((TradeType) value).getValue());
                } else {
                    tradeColor = list.getBackground();
                }
                // A disallowed trade type stays in the list but is drawn grey on light grey. It is
                // also italic below.
                if (!isEnabled) {
                    tradeColor = Color.LIGHT_GRAY;
                    fg = Color.GRAY;
                }

                setForeground(fg);
                if (index < 0) {
                    setOpaque(true);
                    setBackground(UIManager.getColor("control"));
                } else {
                    setOpaque(true);
                    setBackground(tradeColor);
                }

                Font font = list.getFont();
                if (!isEnabled) {
                    // cache a copy
                    if (italicFont == null)
                        italicFont = font.deriveFont(Font.ITALIC | font.getStyle());
                    font = italicFont;
                }

                setFont(font);

                setText(viewString);

                return this;
            }

            @Override
            public void paint(Graphics g) {
                super.paint(g);
                // if we aren't poping up but we are in focus then show we have focus.
                if (hasFocus() && !isPopupVisible() && LAFSettings.isSystemLookAndFeel()) {
                    Graphics2D g2d = (Graphics2D) g;
                    int w = getWidth() - 1;
                    int h = getHeight() - 1;
                    Rectangle2D rectangle = new Rectangle2D.Double(0, 0, w, h);
                    g2d.setColor(getForeground());
                    g2d.setStroke(
                            new BasicStroke(1,
                                    BasicStroke.CAP_BUTT,
                                    BasicStroke.JOIN_MITER,
                                    1,
                                    new float[] { 1 },
                                    0));
                    g2d.draw(rectangle);
                }
            }

            @Override
            public void paintComponent(Graphics g) {
                Graphics2D g2d = (Graphics2D) g.create();
                int w = getWidth();
                int h = getHeight();
                if (LAFSettings.isNimbusLookAndFeel()) {
                    // Alpha 220 lets a little of what is underneath show through. The rectangle is
                    // 10 pixels wider than the cell and clipped, so only the left corners show
                    // rounded. Cells 10 pixels or smaller get a plain fill.
                    g2d.setColor(new Color(tradeColor.getRed(), tradeColor.getGreen(), tradeColor
                            .getBlue(), 220));
                    Shape clip = new Rectangle2D.Float(0, 0, w, h);
                    g2d.clip(clip);
                    if (w > 10 && h > 10)
                        g2d.fillRoundRect(+2, +1, w + 10, h - 2, 4, 3);
                    else
                        g2d.fillRect(0, 0, w, h);
                } else {
                    g2d.setColor(tradeColor);
                    g2d.fillRect(0, 0, w, h);
                }
                // Painting uses a copy of the Graphics, so the colour and clip set here do not
                // leak into super.paintComponent, which then draws the text on top.
                g2d.dispose();
                super.paintComponent(g);
            }
        }

        /***************************************************************************************************************
         * processes a key stroke and determines if it is one of our hot keys
         **************************************************************************************************************/
        private class ProKeySelectionManager implements KeySelectionManager {
            @Override
            public int selectionForKey(char aKey, ComboBoxModel model) {
                int rValue = -1;
                int modelSize = model.getSize();
                TradeType itemToFind = null;
                switch (aKey) {
                case 'b':
                case 'B':
                    itemToFind = TradeType.BUY;
                    break;
                case 'c':
                case 'C':
                    itemToFind = TradeType.BUY_COVER;
                    break;
                case 'l':
                case 'L':
                case 't':
                case 'T':
                    itemToFind = TradeType.SELL_SHORT;
                    break;
                case 's':
                case 'S':
                    itemToFind = TradeType.SELL;
                    break;
                case 'x':
                case 'X':
                    itemToFind = TradeType.SELL_SHORT_EXEMPT;
                    break;
                default:
                    break;
                }
                if (itemToFind != null) {
                    for (int index = 0; index < modelSize; index++) {
                        // Identity comparison is enough because trade types are enum constants.
                        // Both 'L' and 'T' select SELL_SHORT.
                        if (model.getElementAt(index) == itemToFind) {
                            rValue = index;
                            break;
                        }
                    }
                }
                // -1 means the key is not a hot key, or its trade type is not in the list. The
                // combo then keeps its current selection.
                return rValue;
            }
        }
    }

    // enter and escape key handling for the order entry fields
    private class JaneStreetKeyListener extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent keyEvent) {
            // Events already consumed by the focused component are left alone, so a field can
            // claim Enter or Escape for itself.
            if (!keyEvent.isConsumed()) {
                if (keyEvent.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    handleEscapeKey(keyEvent);
                } else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                    handleEnterKey(keyEvent);
                }
            }
        }

        private void handleEscapeKey(KeyEvent keyEvent) {
            Object source = keyEvent.getSource();
            if (source instanceof JTextField) {
                JTextField textField = (JTextField) source;
                Container parent = textField.getParent();
                if (parent instanceof JComboBox) {
                    JComboBox jComboBox = (JComboBox) parent;
                    // An open popup keeps Escape so the combo can close it; the ticket is not
                    // cleared.
                    if (jComboBox != null && jComboBox.isPopupVisible()) {
                        return;
                    }
                }
            } else if (source instanceof JComboBox) {
                JComboBox jComboBox = (JComboBox) source;
                if (jComboBox != null && jComboBox.isPopupVisible()) {
                    return;
                }
            }
            // ? else we assume if it's just about anything other than a text control
            // with a popped up combo box then button handle like reset kind of thing
            jbClear.doClick();
            keyEvent.consume();
        }

        private void handleEnterKey(KeyEvent keyEvent) {
            Object source = keyEvent.getSource();
            if (source instanceof JTextField) {
                JTextField textField = (JTextField) source;
                Container parent = textField.getParent();
                if (parent instanceof JComboBox) {
                    JComboBox jComboBox = (JComboBox) parent;
                    // An open popup keeps Enter so the combo can accept the choice; nothing is
                    // sent and the event is not consumed.
                    if (jComboBox != null && jComboBox.isPopupVisible()) {
                        return;
                    }
                }
                //
                // with no highlighted text, only move the focus away and back to the field
                // instead of sending.
                //
                Highlighter highlighter = textField.getHighlighter();
                // Enter sends only when the field has highlighted text. Otherwise focus goes to
                // the trade type combo and back to the field, and nothing is sent.
                Highlighter.Highlight[] highlights = highlighter.getHighlights();
                if (highlights == null || highlights.length == 0) {
                    jcbTradeType.requestFocus();
                    textField.requestFocusInWindow();
                    return;
                }
            } else if (source instanceof JComboBox) {
                JComboBox jComboBox = (JComboBox) source;
                if (jComboBox != null && jComboBox.isPopupVisible())
                    return;
            } else if (source instanceof JButton) {
                // if we have a focused button we assume we want to use the
                // enter to go into the button and not blather it up to the
                // main send button
                return;
            }
            // Consuming the event stops further Enter handling once the order has been sent.
            jbSend.doClick();
            keyEvent.consume();
        }
    }

    // fixed focus order for the order entry fields
    @SuppressWarnings("rawtypes")
    private class JaneStreetFocusTraversalPolicy extends FocusTraversalPolicy {
        private final Vector<Component> focusOrderCollection = new Vector<Component>();

        /**
         * This list fixes the Tab order, which is independent of the layout. A component that is
         * not listed is reached only through its listed ancestor.
         */
        JaneStreetFocusTraversalPolicy() {
            focusOrderCollection.add(OrderEntryView.this.jcbTradeType);
            focusOrderCollection.add(OrderEntryView.this.jtfSize);
            focusOrderCollection.add(OrderEntryView.this.jtfSymbol);
            focusOrderCollection.add(OrderEntryView.this.jtfLimitPrice);
            focusOrderCollection.add(OrderEntryView.this.jcbDestination);
            focusOrderCollection.add(OrderEntryView.this.jcbExpire);
            focusOrderCollection.add(OrderEntryView.this.jcbOrderType);
            focusOrderCollection.add(OrderEntryView.this.jcbReserve);
            focusOrderCollection.add(OrderEntryView.this.jtfReserve);
            focusOrderCollection.add(OrderEntryView.this.jcbSubDestination);
            focusOrderCollection.add(OrderEntryView.this.jtfStopPrice);
            focusOrderCollection.add(OrderEntryView.this.jcbPegging);
            focusOrderCollection.add(OrderEntryView.this.jtfPegOffset);
            focusOrderCollection.add(OrderEntryView.this.jtfMinFill);
        }

        @Override
        public Component getComponentAfter(Container aContainer, Component aComponent) {
            // Events often come from a child, such as a spinner's text field, so climb to the
            // listed ancestor. If no ancestor is listed, indexOf returns -1 and traversal restarts
            // at the first entry.
            Component owningParent = aComponent;
            while (owningParent != null && !focusOrderCollection.contains(owningParent)) {
                owningParent = owningParent.getParent();
            }
            int index = (focusOrderCollection.indexOf(owningParent) + 1) % focusOrderCollection.size();
            Component nextFocusOwner = focusOrderCollection.get(index);
            //
            // walk forward until the component is focusable and enabled
            //
            while (!nextFocusOwner.isFocusable() || !nextFocusOwner.isEnabled()) {
                nextFocusOwner = focusOrderCollection.get(++index % focusOrderCollection.size());
            }
            return nextFocusOwner;
        }

        @Override
        public Component getComponentBefore(Container aContainer, Component aComponent) {
            Component owningParent = aComponent;
            while (owningParent != null && !focusOrderCollection.contains(owningParent)) {
                owningParent = owningParent.getParent();
            }
            // An unlisted starting component gives -2 here, which wraps to the last entry.
            int index = focusOrderCollection.indexOf(owningParent) - 1;
            if (index < 0)
                index = focusOrderCollection.size() - 1;
            Component nextFocusOwner = focusOrderCollection.get(index);
            //
            // walk backward until the component is focusable and enabled
            //
            while (!nextFocusOwner.isFocusable() || !nextFocusOwner.isEnabled()) {
                // floorMod keeps the index non-negative when stepping back past 0. With 14
                // entries, -1 becomes 13.
                nextFocusOwner = focusOrderCollection.get(Math.floorMod(--index, focusOrderCollection.size()));
            }
            return nextFocusOwner;
        }

        @Override
        public Component getDefaultComponent(Container aContainer) {
            return getFirstComponent(aContainer);
        }

        @Override
        public Component getFirstComponent(Container aContainer) {
            // This returns the trade type combo even when it is disabled or not focusable; no
            // check is made here.
            return focusOrderCollection.get(0);
        }

        @Override
        public Component getLastComponent(Container aContainer) {
            return focusOrderCollection.lastElement();
        }
    }

    // set checkbox to minimum size
    private void initCheckBox(final JCheckBox checkbox) {
        // Removing the border and margin lets the checkbox shrink to its box and text.
        checkbox.setBorder(BorderFactory.createEmptyBorder());
        checkbox.setMargin(new Insets(0, 0, 0, 0));
    }

    // init spinner minimum size
    private void initSpinnerMinimumSize(final JSpinner spinner) {
        initCompMinimumSize(spinner, 40);
    }

    // init combo minimum size
    private void initComboMinimumSize(final JComboBox combo) {
        initCompMinimumSize(combo, 60);
    }

    // init label minimum size
    private void initLabelMinimumSize(final JLabel label) {
        initCompMinimumSize(label, 40);
    }

    // set minimum size
    private void initCompMinimumSize(final JComponent comp, int minWidth) {
        // Every minimum size uses the same fixed height of 18; only the width varies by component
        // kind.
        comp.setMinimumSize(new Dimension(minWidth, 18));
    }

    protected class TradeTypeButton extends NColoredButton {
        private boolean isCreateTargetMode = false;
        private boolean enabledForTarget = true;
        private int tradeType = 0;

        public TradeTypeButton(String text, String name, int tradeType) {
            super(text);
            setPaintDisabledGray(true);
            setName(name);
            this.tradeType = tradeType;
        }

        public int getTradeType() {
            return tradeType;
        }

        public boolean isEnabledForTarget() {
            return enabledForTarget;
        }

        public void setEnabledForTarget(boolean enabledForTarget) {
            this.enabledForTarget = enabledForTarget;
        }

        public boolean isCreateTargetMode() {
            return isCreateTargetMode;
        }

        public void setCreateTargetMode(boolean isCreateTargetMode) {
            this.isCreateTargetMode = isCreateTargetMode;
        }

        @Override
        public boolean isEnabled() {
            // Create-target mode forces the button enabled, and otherwise only enabledForTarget
            // decides, so setEnabled on this button has no effect on what isEnabled reports.
            if (isCreateTargetMode()) {
                return true;
            } else {
                return isEnabledForTarget();
            }
        }

        // All trade type buttons share the widest preferred width
        @Override
        public Dimension getPreferredSize() {
            final Dimension pref = getSuperPreferredSize();
            for (JButton button : tradeTypeButtons) {
                if (button != this && button instanceof TradeTypeButton) {
                    // Reads the other buttons' super size, not getPreferredSize, because each
                    // button's override asks the others and calling it would recurse between them
                    // without end.
                    Dimension dim = ((TradeTypeButton) button).getSuperPreferredSize();
                    if (dim.width > pref.width) {
                        pref.width = dim.width;
                    }
                }
            }
            return pref;
        }

        @Override
        public Dimension getMinimumSize() {
            Dimension min = super.getMinimumSize();
            // Caps the minimum width at 40px; smaller minimums from the superclass are kept as
            // they are.
            if (min.width > 40) {
                min.width = 40;
            }
            return min;
        }

        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }
    }

    /**
     * Works out the selected trade type from whichever control the layout uses: the combo if
     * present, else the four toggles, else the two side toggles. It returns false when nothing is
     * selected, true when there is no target or the target's side does not map to a trade type,
     * and otherwise defers to isSideValidForTarget.
     */
    private boolean isTradeTypeComboValid(NTarget target) {
        TradeType tradeType = null;
        if (!isLayoutFieldUsed("field.tradeType.combo")) {
            boolean usesToggleButtons = isLayoutFieldUsed("toggle.button.buy")
                    || isLayoutFieldUsed("toggle.button.buycover") || isLayoutFieldUsed("toggle.button.sell")
                    || isLayoutFieldUsed("toggle.button.sellshort");
            if (usesToggleButtons) {
                // The first selected toggle wins in the order buy, buy cover, sell, sell short, so
                // reordering these branches changes the result when more than one is selected.
                if (isLayoutFieldUsed("toggle.button.buy") && buyToggle.isSelected()) {
                    tradeType = TradeType.BUY;
                } else if (isLayoutFieldUsed("toggle.button.buycover") && buyCoverToggle.isSelected()) {
                    tradeType = TradeType.BUY_COVER;
                } else if (isLayoutFieldUsed("toggle.button.sell") && sellToggle.isSelected()) {
                    tradeType = TradeType.SELL;
                } else if (isLayoutFieldUsed("toggle.button.sellshort") && shortToggle.isSelected()) {
                    tradeType = TradeType.SELL_SHORT;
                }
            } else {
                boolean usesToggleSidesButtons = isLayoutFieldUsed("toggle.button.buySides")
                        || isLayoutFieldUsed("toggle.button.sellSides");
                if (usesToggleSidesButtons) {
                    if (isLayoutFieldUsed("toggle.button.buySides") && buySidesToggle.isSelected()) {
                        if (buySidesToggle.isBuy()) {
                            tradeType = TradeType.BUY;
                        } else if (buySidesToggle.isBuyCover()) {
                            tradeType = TradeType.BUY_COVER;
                        }
                    } else if (isLayoutFieldUsed("toggle.button.sellSides") && sellSidesToggle.isSelected()) {
                        if (sellSidesToggle.isSell()) {
                            tradeType = TradeType.SELL;
                        } else if (sellSidesToggle.isSellShort()) {
                            tradeType = TradeType.SELL_SHORT;
                        }
                    }
                }
            }
        } else {
            // In combo layouts an empty selection, or a type the combo has disabled, is never
            // valid.
            tradeType = (TradeType) jcbTradeType.getSelectedItem();
            if (tradeType == null) {
                return false;
            }

            if (!jcbTradeType.isTradeTypeEnabled(tradeType)) {
                return false;
            }
        }

        if (tradeType == null) {
            return false;
        }

        if (target == null) {
            return true;
        }

        final TradeType targetType = TradeType.fromValue(target.getSide());
        if (targetType == null) {
            return true;
        }

        final int side = tradeType.getValue();
        return super.isSideValidForTarget(side, target);
    }

    class SizeLeavesComp extends JPanel {
        private boolean editSizeInChangeMode = true;
        private boolean editLeavesInChangeMode = true;
        protected final SpinnerSkin.StyledSizeSpinner jtfLeaves = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
                5);
        private final JLabel leavesLabel = new LAFFocusLabel(OrderEntryStrings.resourceHandler
                .getString("account.view.short.label.leaves"));
        private final JPanel leavesLabelPanel;
        private AtomicBoolean settingValue = new AtomicBoolean(false);
        private boolean verticalLayout = false;
        private boolean showLeavesLabel = false;
        FormLayout layout = null;

        public SizeLeavesComp() {
            // Column 1 holds size, column 2 the optional leading leaves label and column 3 the
            // leaves field; row 2 is only used once the vertical layout is set.
            super(new FormLayout("fill:default:grow, default, default", "fill:default:grow, default"));

            leavesLabelPanel = new JPanel(new FormLayout("3dlu, default, 1dlu", "center:pref:grow"));
            leavesLabelPanel.add(leavesLabel, cell.xy(2, 1));

            layout = (FormLayout) getLayout();
            add(jtfSize, cell.xy(1, 1));
            add(leavesLabelPanel, cell.xy(2, 1));
            add(jtfLeaves, cell.xy(3, 1));
            leavesLabelPanel.setVisible(false);
            jtfLeaves.setVisible(false);
            jtfLeaves.setName("field.leaves");
        }

        public void setShowLeadingLeavesLabel() {
            showLeavesLabel = true;
            sizeLeavesLabels.setHideLeavesLabel();
            updateShowLeaves();
        }

        /**
         * verticalLayout is set before the check, so the vertical branch always runs. The leading
         * leaves label panel is not added back here, so it has no place in the vertical form.
         */
        public void setVerticalLayout(boolean rightAlign) {
            verticalLayout = true;
            removeAll();
            if (verticalLayout) {
                add(jtfSize, cell.xy(1, 1));
                add(jtfLeaves, cell.xy(1, 2));
            }

            sizeLeavesLabels.setVerticalLayout(rightAlign);
            updateShowLeaves();
        }

        public void commitEditNotEmpty() {
            jtfSize.commitEditNotEmpty();
            jtfLeaves.commitEditNotEmpty();
        }

        /**
         * If all three preferences are false, size editing is turned on so change mode never
         * leaves both fields read-only. Example: editSize=false, editLeaves=true, editBoth=false
         * gives size disabled and leaves enabled; editBoth=true enables both.
         */
        public void updateDefaults(OrderEntryDefaults defaults) {
            boolean editSize = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSize", true);
            boolean editLeaves = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editLeaves", false);
            boolean editBoth = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSizeLeaves",
                    false);
            if (!editSize && !editLeaves && !editBoth) {
                editSize = true;
            }

            editSizeInChangeMode = editSize || editBoth;
            editLeavesInChangeMode = editLeaves || editBoth;
            updateShowLeaves();
        }

        public boolean isEditLeavesInChangeMode() {
            return editLeavesInChangeMode;
        }

        public boolean isEditSizeInChangeMode() {
            return editSizeInChangeMode;
        }

        public void addLeavesDocumentListener(DocumentListener listener) {
            jtfLeaves.addDocumentListener(listener);
        }

        public void removeLeavesDocumentListener(DocumentListener listener) {
            jtfLeaves.removeDocumentListener(listener);
        }

        public void init() {
            initSpinnerMinimumSize(jtfSize);
            initSpinnerMinimumSize(jtfLeaves);
        }

        public void setEditLeaves(int leaves) {
            // settingValue drops a nested set made while another set is still in progress, so
            // listeners reacting to setValue cannot recurse back into it.
            if (settingValue.compareAndSet(false, true)) {
                jtfLeaves.setValue(Double.valueOf(leaves));
                settingValue.set(false);
            }
        }

        /**
         * Returns -1 while the leaves spinner is committing, so callers cannot tell that from a
         * real value unless they check for it.
         */
        public int getEditLeaves() {
            if (!jtfLeaves.isCommitting()) {
                return jtfLeaves.getInteger();
            } else {
                return -1;
            }
        }

        public void setEditSize(int size) {
            if (settingValue.compareAndSet(false, true)) {
                jtfSize.setValue(Double.valueOf(size));
                settingValue.set(false);
            }
        }

        public int getEditSize() {
            return jtfSize.getInteger();
        }

        public void clearAllFields() {
            jtfSize.setValue(Double.valueOf(0));
            jtfLeaves.setValue(Double.valueOf(0));
        }

        /**
         * Only the leaves spinner uses the argument, with lot-size spinning off; the size spinner
         * takes its increment from the current symbol data.
         */
        public void setIncrement(double d) {
            jtfSize.setIncrement(getSymbolData());
            jtfLeaves.setLotSizeSpinning(false);
            jtfLeaves.setIncrement(d);
        }

        /**
         * Counts visible fields before and after the update and repacks only when the count
         * changes. Size is always visible afterwards, so the count moves between 1 and 2 with the
         * leaves field.
         */
        public void updateShowLeaves() {
            int wasVisibleCount = 0;
            if (jtfSize.isVisible()) {
                wasVisibleCount++;
            }
            if (jtfLeaves.isVisible()) {
                wasVisibleCount++;
            }

            // Change mode shows both fields, each enabled by the change-order defaults, and gives
            // leaves the size field's font so they match.
            if (isChangeOrder) {
                jtfLeaves.setFont(jtfSize.getFont());
                jtfSize.setVisible(true);
                jtfLeaves.setVisible(true);
                leavesLabelPanel.setVisible(showLeavesLabel);
                jtfSize.setEnabled(editSizeInChangeMode);
                jtfLeaves.setEnabled(editLeavesInChangeMode);

                // Vertical change mode lets both rows grow; horizontal change mode lets size and
                // leaves columns grow equally.
                if (verticalLayout) {
                    layout.setRowSpec(1, RowSpec.decode("fill:default:grow"));
                    layout.setRowSpec(2, RowSpec.decode("fill:default:grow"));
                    layout.setColumnSpec(3, ColumnSpec.decode("default"));
                } else {
                    layout.setColumnSpec(1, ColumnSpec.decode("fill:default:grow"));
                    layout.setColumnSpec(3, ColumnSpec.decode("fill:default:grow"));
                    layout.setRowSpec(2, RowSpec.decode("default"));
                }
            } else {
                jtfSize.setVisible(true);
                jtfLeaves.setVisible(false);
                leavesLabelPanel.setVisible(false);
                jtfSize.setEnabled(true);
                jtfLeaves.setEnabled(false);
                if (verticalLayout) {
                    layout.setRowSpec(1, RowSpec.decode("fill:default:grow"));
                    layout.setRowSpec(2, RowSpec.decode("default"));
                    layout.setColumnSpec(3, ColumnSpec.decode("default"));
                } else {
                    layout.setColumnSpec(1, ColumnSpec.decode("fill:default:grow"));
                    layout.setColumnSpec(3, ColumnSpec.decode("default"));
                    layout.setRowSpec(2, RowSpec.decode("default"));
                }
            }

            // Labels are updated after the fields so both panels follow the same isChangeOrder
            // state.
            sizeLeavesLabels.updateLabels();

            int nowVisibleCount = 0;
            if (jtfSize.isVisible()) {
                nowVisibleCount++;
            }
            if (jtfLeaves.isVisible()) {
                nowVisibleCount++;
            }

            if (wasVisibleCount != nowVisibleCount) {
                // The repack is deferred so it runs after the row and column spec changes above
                // have been applied.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        sizeLeavesLabels.invalidate();
                        invalidate();
                        packIfLarger(true, true);
                    }
                });
            }
        }
    }

    class SizeLeavesLabelPanel extends JPanel {
        FormLayout layout = null;
        private boolean verticalLayout = false;
        private boolean hideLeavesLabel = false;
        private String columnAlign = "fill";

        public SizeLeavesLabelPanel() {
            super(new FormLayout("fill:default:grow, default", "fill:default:grow, default"));

            layout = (FormLayout) getLayout();
            add(jlSize, cell.xy(1, 1));
            add(jlLeaves, cell.xy(2, 1));
            jlLeaves.setVisible(false);
        }

        public void setHideLeavesLabel() {
            hideLeavesLabel = true;
        }

        /**
         * With rightAlign the single label column becomes "right:default:grow", otherwise
         * "fill:default:grow"; the layout is rebuilt, so earlier spec changes are lost.
         */
        public void setVerticalLayout(boolean rightAlign) {
            verticalLayout = true;
            removeAll();
            columnAlign = "fill";
            if (rightAlign) {
                columnAlign = "right";
            }

            if (verticalLayout) {
                layout = new FormLayout(columnAlign + ":default:grow", "fill:default:grow, default");
                setLayout(layout);
                add(jlSize, cell.xy(1, 1));
                add(jlLeaves, cell.xy(1, 2));
            } else {
                layout = new FormLayout("fill:default:grow, default", "fill:default:grow");
                setLayout(layout);
                add(jlSize, cell.xy(1, 1));
                add(jlLeaves, cell.xy(2, 1));
            }
        }

        public void updateLabels() {
            if (isChangeOrder) {
                jlLeaves.setFont(jlSize.getFont());
                jlSize.setVisible(true);
                jlLeaves.setVisible(!hideLeavesLabel);

                // With both labels shown, each row starts at 20px, or each column at 40px, and
                // both grow, so neither label collapses. With the leaves label hidden, the second
                // row or column falls back to its default size.
                if (!hideLeavesLabel) {
                    if (verticalLayout) {
                        layout.setRowSpec(1, RowSpec.decode("fill:20px:grow"));
                        layout.setRowSpec(2, RowSpec.decode("fill:20px:grow"));
                    } else {
                        layout.setColumnSpec(1, ColumnSpec.decode("fill:40px:grow"));
                        layout.setColumnSpec(2, ColumnSpec.decode("fill:40px:grow"));
                    }
                } else {
                    if (verticalLayout) {
                        layout.setRowSpec(1, RowSpec.decode("fill:default:grow"));
                        layout.setRowSpec(2, RowSpec.decode("default"));
                    } else {
                        layout.setColumnSpec(1, ColumnSpec.decode("fill:default:grow"));
                        layout.setColumnSpec(2, ColumnSpec.decode("default"));
                    }
                }
            } else {
                jlSize.setVisible(true);
                jlLeaves.setVisible(false);
                if (verticalLayout) {
                    layout.setRowSpec(1, RowSpec.decode("fill:default:grow"));
                    layout.setRowSpec(2, RowSpec.decode("default"));
                } else {
                    layout.setColumnSpec(1, ColumnSpec.decode("fill:default:grow"));
                    layout.setColumnSpec(2, ColumnSpec.decode("default"));
                }

            }
        }
    }

    @Override
    public SymbolData getPretradeSymbolData() {
        return getSymbolData();
    }

    @Override
    public JComponent getPretradeOrderSizeComponent() {
        return getOrderSizeComponent();
    }

    @Override
    public void firePretradeAlert() {
        // The flag is set after showPretradeAlert returns, so a call made while the alert is still
        // showing can show it again.
        if (!pretradeAlertFired.get()) {
            showPretradeAlert();
            pretradeAlertFired.set(true);
        }
    }

    @Override
    public JComponent getOrderSizeComponent() {
        return jtfSize;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        return jtfLimitPrice;
    }

    /**
     * initLayoutComponentMap is called before every return, using whatever customTicket holds at
     * that moment.
     */
    public Map<String, OECustomTicketLayoutField> getLayoutComponentMap() {
        initLayoutComponentMap(customTicket);
        return layoutComponentMap;
    }

	/**
	 * Returns a copy of the shared definitions after making sure they are filled. Adding or
	 * removing keys in the returned map leaves the shared map untouched, but the definition
	 * objects in it are the same instances, because putAll copies only references.
	 */
	public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
		// Called on every access, so the result also holds the definitions when no ticket has been
		// laid out yet.
		initLayoutFieldDefMap();
		// defensive copy
		HashMap<String, OECustomTicketLayoutField> map = new HashMap<String, OECustomTicketLayoutField>();
		map.putAll(layoutFieldDefMap);
		return map;
	}

	/**
	 * Registers one component pair of this ticket under a layout key. A later call with the same
	 * key replaces the earlier entry, and the new entry is what is returned.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key, Component fieldComponent, Component labelComponent) {
		String displayName = null; 

		// Shared definitions are read here, so initLayoutFieldDefMap must have run first or every
		// field loses its hot key and default label settings.
		OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(key);
		OECustomTicketLayoutField ticketField 
			= new OECustomTicketLayoutField(key, displayName, fieldComponent, labelComponent);
		// Keys without a shared definition are registered with no hot key or default label
		// settings copied over.
		if (fieldDef != null) {
			displayName = fieldDef.getDisplayName();
			ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
			ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
		}
		if (displayName == null)
			displayName = key;
		
		layoutComponentMap.put(key, ticketField);
		return ticketField;
	}

	/**
	 * Builds a definition that carries only metadata; both components are null, so it must never
	 * be used as a placed ticket field. It replaces any earlier definition with the same key.
	 */
	private static OECustomTicketLayoutField addLayoutFieldDef(String key, String displayName, boolean allowHotKey,
		String defaultLabelText) {
		OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key, displayName, null, null);
		fieldDef.setAllowHotKey(allowHotKey);
		fieldDef.setDefaultLabelText(defaultLabelText);
		layoutFieldDefMap.put(key, fieldDef);
		return fieldDef;
	}

	/**
	 * Fills this ticket's key-to-component map once per view. customTicket is dereferenced for the
	 * side plus price buttons, so it must not be null on the first call. Later calls return at
	 * once, even if customTicket differs.
	 */
	private void initLayoutComponentMap(OECustomTicket customTicket) {
		// ticket layout components map
		if (layoutComponentMapInitialized) {
			// already initialized
			return;
		}

		// Must come before the first addLayoutComponent call, which copies hot key and label
		// settings from the shared definitions.
		initLayoutFieldDefMap();

		// ticket layout components
		JLabel noLabel = null;
		OECustomTicketLayoutField layoutField = null;

		addLayoutComponent("field.symbol", jtfSymbol, jlSymbol);
		layoutField = addLayoutComponent("field.symbol.desc", symbolDescLabel, noLabel);
		// The description column may take extra width, unlike the quantity calculator button
		// below, which keeps its default width.
		layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
		
		// The component is whatever sizeButtonGrid holds at this moment. It stays null unless a
		// subclass assigned it before this runs.
		addLayoutComponent("field.size.keypad", sizeButtonGrid, noLabel);
		layoutField = addLayoutComponent("field.size", sizeLeavesFields, sizeLeavesLabels);
		addLayoutComponent("field.destination", jcbDestination, jlDestination);
		addLayoutComponent("field.broker.strategy", jcbSubDestination, jlSubDestination);
		addLayoutComponent("field.order.type", jcbOrderType, jlOrderType);
		addLayoutComponent("field.limit.price", jtfLimitPrice, jlLimitPrice);
		addLayoutComponent("field.buy.limit.price", jtfLimitPriceBuy, jlLimitPriceBuy);
		addLayoutComponent("field.sell.limit.price", jtfLimitPriceSell, jlLimitPriceSell);
		addLayoutComponent("field.stop.price", jtfStopPrice, jlStopPrice);

		// big button variants reuse the same display components as the
		// plain fields, but may be laid out differently
		layoutField=addLayoutComponent("field.size.bigButton", sizeLeavesFields, sizeLeavesLabels);
		addLayoutComponent("field.limit.price.bigButton", jtfLimitPrice, jlLimitPrice);
		addLayoutComponent("field.buy.limit.price.bigButton", jtfLimitPriceBuy, jlLimitPriceBuy);
		addLayoutComponent("field.sell.limit.price.bigButton", jtfLimitPriceSell, jlLimitPriceSell);
		addLayoutComponent("field.stop.price.bigButton", jtfStopPrice, jlStopPrice);
		addLayoutComponent("field.display.bigButton", jtfReserve, jcbReserve);

		// market data
		if (!noMarketData) {
			// Without market data these keys get no entry, so layouts that name them find nothing
			// to place.
			addLayoutComponent("price.button.last", jbLast, jlLast);
			addLayoutComponent("price.button.bid", jbBid, jlBid);
			addLayoutComponent("price.button.ask", jbAsk, jlAsk);
		}

		// special handling
		addLayoutComponent("field.pegging", jcbPegging, jlPegging);
		addLayoutComponent("field.peg.offset", jtfPegOffset, jlPegOffset);

		addLayoutComponent("field.display", jtfReserve, jcbReserve);
		addLayoutComponent("field.min.fill", jtfMinFill, jlMinFill);

		addLayoutComponent("field.expire", jcbExpire, jlExpire);

		// order action buttons
		addLayoutComponent("button.buy", jbBuy, noLabel);
		addLayoutComponent("button.buycover", jbBuyCover, noLabel);
		addLayoutComponent("button.sell", jbSell, noLabel);
		addLayoutComponent("button.sellshort", jbSellShort, noLabel);
		addLayoutComponent("button.ssx", jbSSX, noLabel);
    
		// toggle buttons
		addLayoutComponent("toggle.button.buy", buyToggle, noLabel);
		addLayoutComponent("toggle.button.buycover", buyCoverToggle, noLabel);
		addLayoutComponent("toggle.button.sell", sellToggle, noLabel);
		addLayoutComponent("toggle.button.sellshort", shortToggle, noLabel);
		addLayoutComponent("toggle.button.buySides", buySidesToggle, noLabel);
		addLayoutComponent("toggle.button.sellSides", sellSidesToggle, noLabel);

		// cancel buttons
		addLayoutComponent("button.cancel.last", jbCancelLast, noLabel);
		addLayoutComponent("button.cancel.symbol", jbCancelSymbol, noLabel);
		addLayoutComponent("button.cancel.all", jbCancelAll, noLabel);

		//
		// side plus price buttons, only registered when the custom ticket uses them
		//
		if (customTicket.containsFieldKey("button.buy.bid")) {
			// Only keys the custom ticket actually lists are registered, so unused side plus price
			// buttons never enter the map.
			addLayoutComponent("button.buy.bid", buyBidButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sell.bid")) {
			addLayoutComponent("button.sell.bid", sellBidButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buycover.bid")) {
			addLayoutComponent("button.buycover.bid", bcoverBidButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sellshort.bid")) {
			addLayoutComponent("button.sellshort.bid", shortBidButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buy.ask")) {
			addLayoutComponent("button.buy.ask", buyAskButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sell.ask")) {
			addLayoutComponent("button.sell.ask", sellAskButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buycover.ask")) {
			addLayoutComponent("button.buycover.ask", bcoverAskButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sellshort.ask")) {
			addLayoutComponent("button.sellshort.ask", shortAskButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buy.mkt")) {
			addLayoutComponent("button.buy.mkt", buyMktButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sell.mkt")) {
			addLayoutComponent("button.sell.mkt", sellMktButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.buycover.mkt")) {
			addLayoutComponent("button.buycover.mkt", bcoverMktButton, noLabel);
		}

		if (customTicket.containsFieldKey("button.sellshort.mkt")) {
			addLayoutComponent("button.sellshort.mkt", shortMktButton, noLabel);
		}

		layoutField = addLayoutComponent("button.quantity.calculator", quantityCalcButton, noLabel);
		layoutField.setCustomProperty("ColumnSpec", "default");

		// settlement currency/type
		addLayoutComponent("field.settlement.currency", jcbSettleCcy, jlSettleCcy);
		addLayoutComponent("field.settlementtype.combo", jcbSettleType, jlSettleType);

		addLayoutComponent("field.disc.qty", jtfDiscrQty, jcbDiscrQty);
		addLayoutComponent("field.display.name", jtfDisplayRange, jlDisplayRange);
		addLayoutComponent("field.display.offset", jtfDiscrOffset, jcbDiscrOffset);

		addLayoutComponent("field.priority", jcbNewPriority, jlPriority);
		addLayoutComponent("field.pref.mm", jtfPrefMM, jcbPrefMM);
		addLayoutComponent("field.display.price", jtfDisplayPrice, jlDisplayPrice);
		addLayoutComponent("field.sessions", jtfSessions, jlSessions);

		// ticket button group
		addLayoutComponent("button.account.type", jtbAccountType, noLabel);
		addLayoutComponent("button.part", jtbPart, noLabel);
		addLayoutComponent("checkbox.solicited", jcbSolicited, noLabel);
		addLayoutComponent("checkbox.proactive", jcbProactive, noLabel);

		addLayoutComponent("field.tradeType.combo", jcbTradeType, noLabel);
            
		addLayoutComponent("button.clear", jbClear, noLabel);
		addLayoutComponent("button.send", jbSend, noLabel);


		addLayoutComponent("field.notionalValue", notionalValueField, notionalValueField.getJLabel());

		// Each key here must match the name used to look the field and label up in
		// orderMktValueFields, because the same string serves both purposes.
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
	
		addLayoutComponent("market.field.$1m-shares",
			orderMktValueFields.getField("market.field.$1m-shares"),
			orderMktValueFields.getFieldLabel("market.field.$1m-shares"));

		addLayoutComponent("market.field.volume", orderMktValueFields.getField("market.field.volume"),
			orderMktValueFields.getFieldLabel("market.field.volume"));

		addLayoutComponent("field.custom.text1", customText1, customText1Label);
		
		addLayoutComponent("field.custom.text2", customText2, customText2Label);

		addLayoutComponent("field.custom.text3", customText3, customText3Label);

		addLayoutComponent("field.memo", memoTextField, memoLabel);

		if (OESubAccountsData.isFeatureEnabled()) {
			// The entry is absent while the sub-account feature is off.
			addLayoutComponent("field.subAccount", subAccountCombo, subAccountLabel);
		}
    
		// show the target details holder panel only if target plugin provides a panel for target details
		if (TargetDetailPanel.hasTargetPluginDetailsPanel() && !isChangeTicket()) {
			// Change tickets never get the target panel or the compliance plugin. The target panel
			// is also left out when no target plugin provides a details panel.
			addLayoutComponent("target.plugin.panel", targetDetailsHolderPanel, noLabel);
		} 

		if (supportPMSComplianceOrderPlugin() && !isChangeTicket()) {
			// Creating the plugin may still leave it null, so the field is registered only after
			// that check.
			createPMSComplianceOrderPlugin("Stock Ticket", isCustomTicketWizard);
			if (pmsComplianceOrderPlugin != null) {
				addLayoutComponent("field.pms.pretade.compliance.plugin", pmsComplianceOrderPlugin, noLabel);
			}
		}

		addLayoutComponent("checkbox.held", jcbHeld, noLabel);

		//add special handling instruction field
		addLayoutComponent("field.special.instructions", specialHandlingInstructions, specialHandlingInstructions.getCheckBox());

		// add short locate field
		addLayoutComponent("field.short.locate", shortLocateFields.getShortLocateField(), shortLocateFields.getShortLocateLabel());
		
		//
		// add the Auto Borrow field
		//
		if (AutoBorrowUtil.isAutoBorrowFeatureSupported()) {
			addLayoutComponent("button.auto.borrow", shortLocateFields.getAutoBorrowField(), noLabel);
		}

		//add Create Target ticket option
		if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
			addLayoutComponent("checkbox.create.target", createTargetField.getCreateTargetCheckBox("Create Target"),
				noLabel);
		}

		//add ComplianceOverrideCheckBox 
		if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
			addLayoutComponent("checkbox.compliance.override", complianceOverrideCheckBox, noLabel);
		}

		//add urgency combo box 
		if (OECustomTargetTicketDefs.isAllowTargetUrgency() && urgencyComboBox != null) {
			// Needs both the feature flag and an existing combo box, since urgencyComboBox may be
			// null even when the feature is allowed.
			addLayoutComponent("field.p72.dr.urgency", urgencyComboBox, urgencyLabel);
		}

		//fetch account and refid combo box from the toolbar
		//add account combo and refid combo to the list
		if (this.getToolBar() != null) {
			// Account and reference ID fields come from the toolbar and are skipped when there is
			// no toolbar or no combo box. The label may still be null.
			Component comp = getToolBar().getAccountComboBox();
			Component label = getToolBar().getAccountLabel();
			if (comp != null) {
				addLayoutComponent("field.account", comp, label);
			}

			comp = getToolBar().getRefIDComboBox();
			label = getToolBar().getRefIDLabel();
			if (comp != null) {
				addLayoutComponent("field.refid", comp, label);
			}
		}


		// Set only after every registration has run, so a call that throws partway leaves the flag
		// false and the next call fills the map again.
		layoutComponentMapInitialized = true;
	}

	/**
	 * Registers each ticket field and button with its key, display name, hot-key flag
	 * and default label. Runs only once.
	 */
	private static void initLayoutFieldDefMap() {

		// After the first full run this returns at once. So the feature checks further down (sub
		// accounts, auto borrow, create target, compliance override, urgency, target plugin panel,
		// pretrade compliance) are read only once. A feature turned on or off later adds or
		// removes no definitions.
		if (layoutFieldDefMapInitialized) {
			return;
		}

		// Field def for symbol
		addLayoutFieldDef("field.symbol", "Symbol", false, OrderEntryStrings.SYMBOL_STRING);

		// Field def for symbol description field
		addLayoutFieldDef("field.symbol.desc", "Symbol Description", false, null);

		// Field def for size keypad
		addLayoutFieldDef("field.size.keypad", "Size Keypad", false, null);

		// Field def for destination field
		addLayoutFieldDef("field.destination", "Destination", false, OrderEntryStrings.DEST_STRING);

		// Field def for broker strategy field
		addLayoutFieldDef("field.broker.strategy", "Broker Strategy", false, OrderEntryStrings.BROKER_STRATEGY_STRING + " / "
				+ OrderEntryStrings.INSTRUCTION_STRING);

		// Field def for order type field
		addLayoutFieldDef("field.order.type", "Order Type", false, OrderEntryStrings.ORDER_STRING);

		// Field def for regular fields (each excludes its big button variant):
		// - Size
		// - Limit Price
		// - Buy Limit Price
		// - Sell Limit Price
		// - Stop Price
		// - Display

		OECustomTicketLayoutField layoutField;

		layoutField = addLayoutFieldDef("field.size", "Size", false, OrderEntryStrings.SIZE_STRING);
		// The regular field and its big button variant name each other as excluded, so at most one
		// of the pair is meant to be on a ticket. Renaming a key means changing it here, in its
		// own registration and in the partner's exclude key.
		layoutField.setExcludeFieldKey("field.size.bigButton");

		layoutField = addLayoutFieldDef("field.limit.price", "Limit Price", false, OrderEntryStrings.PRICE_STRING);
		layoutField.setExcludeFieldKey("field.limit.price.bigButton");

		// Buy and Sell limit labels are literal strings rather than OrderEntryStrings constants.
		// Their big button variants repeat the same literals.
		layoutField = addLayoutFieldDef("field.buy.limit.price", "Buy Limit Price", false, "Buy Limit");
		layoutField.setExcludeFieldKey("field.buy.limit.price.bigButton");

		layoutField = addLayoutFieldDef("field.sell.limit.price", "Sell Limit Price", false, "Sell Limit");
		layoutField.setExcludeFieldKey("field.sell.limit.price.bigButton");

		layoutField = addLayoutFieldDef("field.stop.price", "Stop Price", false, OrderEntryStrings.STOP_TITLE_STRING);
		layoutField.setExcludeFieldKey("field.stop.price.bigButton");

		layoutField = addLayoutFieldDef("field.display", "Display", false, OrderEntryStrings.DISPLAY_STRING);
		layoutField.setExcludeFieldKey("field.display.bigButton");

		// Field def for big buttons (each excludes its regular variant):
		// - Size
		// - Limit Price
		// - Buy Limit Price
		// - Sell Limit Price
		// - Stop Price
		// - Display

		layoutField = addLayoutFieldDef("field.size.bigButton", "Size (big buttons)", false, OrderEntryStrings.SIZE_STRING);
		// Each big button variant points back at its regular key, which keeps the exclusion
		// two-way. The label is the same as the regular field's, so only the display name tells
		// the two apart.
		layoutField.setExcludeFieldKey("field.size");

		layoutField = addLayoutFieldDef("field.limit.price.bigButton", "Limit Price (big buttons)", false, OrderEntryStrings.PRICE_STRING);
		layoutField.setExcludeFieldKey("field.limit.price");

		layoutField = addLayoutFieldDef("field.buy.limit.price.bigButton", "Buy Limit Price (big buttons)", false, "Buy Limit");
		layoutField.setExcludeFieldKey("field.buy.limit.price");

		layoutField = addLayoutFieldDef("field.sell.limit.price.bigButton", "Sell Limit Price (big buttons)", false, "Sell Limit");
		layoutField.setExcludeFieldKey("field.sell.limit.price");

		layoutField = addLayoutFieldDef("field.stop.price.bigButton", "Stop Price (big buttons)", false, OrderEntryStrings.STOP_TITLE_STRING);
		layoutField.setExcludeFieldKey("field.stop.price");

		layoutField = addLayoutFieldDef("field.display.bigButton", "Display (big buttons)", false, OrderEntryStrings.DISPLAY_STRING);
		layoutField.setExcludeFieldKey("field.display");

		// Field def for Bid, Ask and Last price buttons
		addLayoutFieldDef("price.button.last", "Last Button", true, OrderEntryStrings.LAST_STRING);
		// Price and action buttons are registered with the hot-key flag true. Plain input fields,
		// checkboxes and panels pass false.
		addLayoutFieldDef("price.button.bid", "Bid Button", true, OrderEntryStrings.BID_STRING);
		addLayoutFieldDef("price.button.ask", "Ask Button", true, OrderEntryStrings.ASK_STRING);

		// Field def for pegging

		addLayoutFieldDef("field.pegging", "Pegging", false, OrderEntryStrings.PEGGING_STRING);

		// Field def for peg offset

		addLayoutFieldDef("field.peg.offset", "Peg Offset", false, OrderEntryStrings.PEGGING_OFFSET_STRING);

		// Field def for min fill

		addLayoutFieldDef("field.min.fill", "Min Fill", false, OrderEntryStrings.MIN_FILL_STRING);

		// Field def for TIF(Time-in-Force)

		addLayoutFieldDef("field.expire", "Expire", false, OrderEntryStrings.TIF_STRING);

		// Field def for buttons (Buy, Buy to Cover, Sell, Short and Short Exempt)

		addLayoutFieldDef("button.buy", "Buy Button", true, OrderEntryStrings.BUY_BUTTON_STRING);
		addLayoutFieldDef("button.buycover", "BCover Button", true, OrderEntryStrings.BCOVER_BUTTON_STRING);
		addLayoutFieldDef("button.sell", "Sell Button", true, OrderEntryStrings.SELL_BUTTON_STRING);
		addLayoutFieldDef("button.sellshort", "SShort Button", true, OrderEntryStrings.SSELL_BUTTON_STRING);
		addLayoutFieldDef("button.ssx", "SSX Button", true, OrderEntryStrings.SSELL_EXEMPT_BUTTON_STRING);

		// Field def for toggle buttons (Buy, Buy to Cover, Sell and Short and Buy Sides, Sell Sides)

		addLayoutFieldDef("toggle.button.buy", "Buy Toggle Button (used with Send Button)", true, OrderEntryStrings.BUY_BUTTON_STRING);
		addLayoutFieldDef("toggle.button.buycover", "BCover Toggle Button (used with Send Button)", true, OrderEntryStrings.BCOVER_BUTTON_STRING);
		addLayoutFieldDef("toggle.button.sell", "Sell Toggle Button (used with Send Button)", true, OrderEntryStrings.SELL_BUTTON_STRING);
		addLayoutFieldDef("toggle.button.sellshort", "SShort Toggle Button (used with Send Button)", true, OrderEntryStrings.SSELL_BUTTON_STRING);
		// These two toggles have no default label, as do the description, keypad, Cash/Margin,
		// Part/AON, Proactive, Trade Types, Pause, calculator and panel entries.
		addLayoutFieldDef("toggle.button.buySides", "Buy-Sides Toggle Button (used with Send Button)", true, null);
		addLayoutFieldDef("toggle.button.sellSides", "Sell-Sides Toggle Button (used with Send Button)", true, null);

		// Field def for cancel buttons

		addLayoutFieldDef("button.cancel.last", "Cxl Last Button", true, OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.symbol", "Cxl Symbol Button", true, OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
		addLayoutFieldDef("button.cancel.all", "Cxl All Button", true, OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);

		// Bid and Ask buttons

		addLayoutFieldDef("button.buy.bid", "Buy @ Bid", true, "Join Bid");

		addLayoutFieldDef("button.buy.ask", "Buy @ Ask", true, "Take");

		addLayoutFieldDef("button.buycover.bid", "BCover @ Bid", true, "Cover Bid");

		addLayoutFieldDef("button.buycover.ask", "BCover @ Ask", true, "Cover Ask");

		// The display name states the side and the price it uses. The label holds the short
		// wording shown on the button, so the two are kept apart on purpose.
		addLayoutFieldDef("button.sell.bid", "Sell @ Bid", true, "Hit");

		addLayoutFieldDef("button.sell.ask", "Sell @ Ask", true, "Join Ask");

		addLayoutFieldDef("button.sellshort.bid", "SShort @ Bid", true, "Short Bid");

		addLayoutFieldDef("button.sellshort.ask", "SShort @ Ask", true, "Short Ask");

		// Mkt buttons

		addLayoutFieldDef("button.buy.mkt", "Buy @ Mkt", true, "Buy MKT");

		addLayoutFieldDef("button.sell.mkt", "Sell @ Mkt", true, "Sell MKT");

		addLayoutFieldDef("button.buycover.mkt", "BCover @ Mkt", true, "Cover MKT");

		addLayoutFieldDef("button.sellshort.mkt", "SShort @ Mkt", true, "Short MKT");

		// Field def for Discr Qty, Display Range, Discr Offset, Priority, Preferred MM, Display Price

		addLayoutFieldDef("field.disc.qty", "Discr Qty", false, OrderEntryStrings.DISCR_QTY_STRING);

		addLayoutFieldDef("field.display.name", "RndRsrv", false, OrderEntryStrings.DISPLAY_RANGE_STRING);

		addLayoutFieldDef("field.display.offset", "Discr Offset", false, OrderEntryStrings.DISPLAY_OFFSET_STRING);

		addLayoutFieldDef("field.priority", "Priority", false, OrderEntryStrings.PRIORITY_STRING);

		addLayoutFieldDef("field.pref.mm", "Pref MM", false, OrderEntryStrings.PREF_MM_STRING);

		addLayoutFieldDef("field.display.price", "Display Price", false, OrderEntryStrings.DISPLAY_PRICE_STRING);

		// Session field def

		addLayoutFieldDef("field.sessions", "Sessions", false, OrderEntryStrings.SESSION_STRING);

		// Cash/Margin button
		addLayoutFieldDef("button.account.type", "Cash/Margin", false, null);

		// Part/AON button
		addLayoutFieldDef("button.part", "Part/AON", false, null);

		// Solicited checkbox
		addLayoutFieldDef("checkbox.solicited", "Solicited", false, OrderEntryStrings.SOLICITED_STRING);

		// Proactive checkbox
		addLayoutFieldDef("checkbox.proactive", "Passive/Proactive", false, null);

		// Trade Types combo
		addLayoutFieldDef("field.tradeType.combo", "Pro Style - Trade Types (used with Send Button)", false, null);

		// Clear Button
		addLayoutFieldDef("button.clear", "Pro Style - Clear Button", true, OrderEntryStrings.CLEAR_BUTTON_STRING);

		// Send Button
		addLayoutFieldDef("button.send", "Pro Style - Send Button (used with Trade Types)", true, OrderEntryStrings.SEND_BUTTON_STRING);

		// market field def for Value field

		addLayoutFieldDef("market.field.value.preferred.currency", "Mkt Value (preferred currency)", false, "Value");

		// Both market value fields carry the label "Value". Only the key and the display name show
		// whether the preferred or the symbol trading currency is meant.
		addLayoutFieldDef("market.field.value.symbol.currency", "Mkt Value (symbol trading currency)", false, "Value");

		// market field def for %ADV field

		addLayoutFieldDef("market.field.%adv", "Mkt %ADV", false, "%ADV");

		// market field def for Change% field

		addLayoutFieldDef("market.field.change%", "Mkt Change%", false, "Chg%");

		// market field def for Size per $1M Shares field

		addLayoutFieldDef("market.field.$1m-shares", "Mkt $1M Shares", false, "Size/$1M");

		// Market field def for Volume field

		addLayoutFieldDef("market.field.volume", "Mkt Volume", false, "Volume");

		// Field def for Notional Value

		addLayoutFieldDef("field.notionalValue", "Notional Value", false, "Notional Value");

		// Field def for memo field
		addLayoutFieldDef("field.memo", MEMO_LABEL, false, MEMO_LABEL);

		// field def for custom text fields
		addLayoutFieldDef("field.custom.text1", "Custom Text 1", false, "Custom Text 1");
		addLayoutFieldDef("field.custom.text2", "Custom Text 2", false, "Custom Text 2");
		addLayoutFieldDef("field.custom.text3", "Custom Text 3", false, "Custom Text 3");

		// Field def for Sub Account field
		if (OESubAccountsData.isFeatureEnabled()) {
			// Sub Account is registered only when the feature is on at first initialisation. The
			// constant is used as both display name and label.
			addLayoutFieldDef("field.subAccount", SUB_ACCOUNT, false, SUB_ACCOUNT);
		}

		// Field def for "Pause Ticket" checkbox
		addLayoutFieldDef("checkbox.held", "Pause Checkbox", false, null);

		// Field def for special instructions field
		addLayoutFieldDef("field.special.instructions", "Special Handling Instructions", false, OrderEntryStrings.SPECIAL_HANDLING_INSTRUCTIONS_STRING);

		// Quantity calculator button
		addLayoutFieldDef("button.quantity.calculator", "Quantity Calculator", false, null);

		addLayoutFieldDef("field.short.locate", "Short Locate Field", false, "Short Locate");

		// Auto Borrow button
		if (AutoBorrowUtil.isAutoBorrowFeatureSupported()) {
			addLayoutFieldDef("button.auto.borrow", "Short Locate Auto Borrow Button", true, "Auto Locate");
		}

		// Registered only if the feature is supported when the map is first built. Otherwise the
		// checkbox is never offered for a layout.
		if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
			addLayoutFieldDef("checkbox.create.target", "Create Target Checkbox", false, "Create Target");
		}

		if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
			addLayoutFieldDef("checkbox.compliance.override", "Compliance Override Checkbox", false, OrderEntryStrings.COMPLIANCE_OVERRIDE);
		}

		// Field def for Account selector
		addLayoutFieldDef("field.account", OrderEntryStrings.ACCOUNT_STRING, false, OrderEntryStrings.ACCOUNT_STRING);

		// For Account and Ref. ID the display name and default label are the same text.
		addLayoutFieldDef("field.refid", "Ref. ID", false, "Ref. ID");

		if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
			addLayoutFieldDef("field.p72.dr.urgency", "Urgency Field", false, "Urgency");
		}

		if (TargetDetailPanel.hasTargetPluginDetailsPanel()) {
			addLayoutFieldDef("target.plugin.panel", "Target Plugin Panel", false, null);
		}

		// Pretrade Compliance
		if (supportPMSComplianceOrderPlugin()) {
			addLayoutFieldDef("field.pms.pretade.compliance.plugin", "Pretrade Compliance Panel", false, null);
		}

		// Both settlement labels come from OrderEntryConstants, which this class implements. Each
		// one serves as both display name and label.
		addLayoutFieldDef("field.settlement.currency", SETTLEMENT_CURRENCY_LABEL, false, SETTLEMENT_CURRENCY_LABEL);
		addLayoutFieldDef("field.settlementtype.combo", SETTLEMENT_TYPE_LABEL, false, SETTLEMENT_TYPE_LABEL);

		// This must stay the last statement. If a registration above throws, the flag stays false
		// and the next call starts over from the first field.
		layoutFieldDefMapInitialized = true;
	}

    /**
     * Returns the panel which hosts the OEView's input fields.
     */
    private JPanel layoutCustomTicket()
    {
        // customTicket must be non-null here. Big-button keys restyle the shared spinners before
        // layoutTicket runs, so the ticket is laid out with their final style and width.
        Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();

        // The size and leaves spinners are switched together, so both use the big-button style and
        // 6 columns.
        if (customTicket.containsFieldKey("field.size.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.size.bigButton", OECustomTicket.Align.CENTER);
            jtfSize.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfSize.setColumns(6);

            sizeLeavesFields.jtfLeaves.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            sizeLeavesFields.jtfLeaves.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.limit.price.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.limit.price.bigButton", OECustomTicket.Align.CENTER);
            jtfLimitPrice.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfLimitPrice.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.buy.limit.price.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.buy.limit.price.bigButton", OECustomTicket.Align.CENTER);
            jtfLimitPriceBuy.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfLimitPriceBuy.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.sell.limit.price.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.sell.limit.price.bigButton", OECustomTicket.Align.CENTER);
            jtfLimitPriceSell.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfLimitPriceSell.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.stop.price.bigButton") )
        {
            customTicket.setCustomLabelAlignment("field.stop.price.bigButton", OECustomTicket.Align.CENTER);
            jtfStopPrice.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfStopPrice.setColumns(6);
        }

        if (customTicket.containsFieldKey("field.display.bigButton"))
        {
            customTicket.setCustomLabelAlignment("field.display.bigButton", OECustomTicket.Align.CENTER);
            jtfReserve.setStyle( SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
            jtfReserve.setColumns(6);
        }


        // Only the label text and colour are replaced, and only when the label component is a
        // JLabel.
        if (customTicket.containsFieldKey("field.account") )
        {
            // override standard account name if account is included in layout
            OECustomTicketLayoutField layoutField = comps.get("field.account");
            if (layoutField != null && layoutField.getLabelComponent() != null )
            {
                Component comp = layoutField.getLabelComponent();
                if (comp instanceof JLabel)
                {
                    ((JLabel)comp).setText(OrderEntryStrings.ACCOUNT_STRING);
                    ((JLabel)comp).setForeground( LAFSettings.getLabelFgColor() );
                }
            }
        }

        if (customTicket.containsFieldKey("field.refid") )
        {
            OECustomTicketLayoutField layoutField = comps.get("field.refid");
            if (layoutField != null && layoutField.getLabelComponent() != null )
            {
                Component comp = layoutField.getLabelComponent();
                if (comp instanceof JLabel)
                {
                    ((JLabel)comp).setText("Ref. ID");
                    ((JLabel)comp).setForeground( LAFSettings.getLabelFgColor() );
                }
            }
        }

        // This replaces the button texts set when the buttons were constructed.
        jbClear.setText( OrderEntryStrings.CLEAR_BUTTON_STRING );
        jbSend.setText(OrderEntryStrings.SEND_BUTTON_STRING );


        // When both size keys are on the layout, the big-button label wins because it is applied
        // second.
        if ( customTicket.isUseCustomLabels() )
        {
            customTicket.applyCustomLabels(comps);
            if (isLayoutFieldUsed("field.size"))
            {
                String sizeLabel = customTicket.getCustomLabel("field.size", OrderEntryStrings.SIZE_STRING);
                NSwingUtils.setTextAndMnemonic(jlSize, sizeLabel, null);

            }

            if (isLayoutFieldUsed("field.size.bigButton"))
            {
                String sizeLabel = customTicket.getCustomLabel("field.size.bigButton", OrderEntryStrings.SIZE_STRING);
                NSwingUtils.setTextAndMnemonic(jlSize, sizeLabel, null);
            }

            // This ties jlSize's mnemonic to the size spinner whichever size label was applied.
            jlSize.setLabelFor(jtfSize);

            if (isLayoutFieldUsed("checkbox.create.target"))
            {
                String label = customTicket.getCustomLabel("checkbox.create.target","Create Target");
                createTargetField.setTextAndMnemonic(label);
            }
        }

        if (customTicket.containsFieldKey("field.pms.pretade.compliance.plugin"))
            initPMSComplianceOrderPluginNow();

        // layout the ticket, buttons and expand panel
        final JPanel fieldsPanel = customTicket.layoutTicket(comps);
        final JPanel buttonsPanel = layoutButtonsPanel();
        // This replaces the panel created at field initialisation.
        jpExpandedFields = layoutExpandPanel();


        // The minimum size is 200 by 20 px.
        fieldsPanel.setMinimumSize(new Dimension(200,20));
        if ( buttonsPanel != null )
            buttonsPanel.setMinimumSize(new Dimension(200,20));



        // The columns give 5 px side margins. The rows are a 2 px top gap, the fields, the
        // adjust-target field and a 5 px bottom gap.
        JPanel fieldsPanelWithInsets = createTargetField.initCreateTargetIndicatorPanel(new FormLayout("5px, fill:default:grow, 5px", "2px, pref, pref, 5px"));
        fieldsPanelWithInsets.add(fieldsPanel, cell.xy(2,2));
        fieldsPanelWithInsets.add(adjTargetField, cell.xy(2, 3));


        // The layer lets the sweep wave paint over the fields on send.
        JLayer<JPanel> createTargetFieldLayer = new JLayer<>( fieldsPanelWithInsets );
        sweepOverLayerUI = new OECustomTicketSweepOverWaveLayerUI();
        createTargetFieldLayer.setUI(sweepOverLayerUI);

        // The second row is filled only when a buttons panel exists.
        final JPanel fieldsPanel2 = new JPanel(new FormLayout("fill:default:grow","pref, pref"));
        fieldsPanel2.add(createTargetFieldLayer,cell.xy(1,1));


        if ( buttonsPanel != null )
        {
            NCollapsiblePanel collapsiblePanel = new NCollapsiblePanel(buttonsPanel);
            fieldsPanel2.add( collapsiblePanel ,cell.xy(1,2));
        }

        // now finally lay it all out together, put the fields and buttons panels on the left and the jpExpandedFields on right
        mainCustomTicketPanel = new JPanel( new BorderLayout(0,0));
        mainCustomTicketPanel.add(fieldsPanel2,  BorderLayout.CENTER );
        mainCustomTicketPanel.add(jpExpandedFields, BorderLayout.EAST );


        // set the size leaves layout from custom ticket fields property
        if ( customTicket.getLayoutType().equals(OECustomTicket.LayoutType.COLUMN_LAYOUT) &&
                customTicket instanceof CustomColumnTicket)
        {
            OECustomTicket.Align align = ((CustomColumnTicket) customTicket).getLabelAlignment();
            boolean alignRight = OECustomTicket.Align.RIGHT.equals( align);
            sizeLeavesFields.setVerticalLayout(alignRight);
        }
        if ( customTicket.getLayoutType().equals(OECustomTicket.LayoutType.ROW_LAYOUT) &&
                customTicket instanceof CustomRowTicket )
        {
            OECustomTicket.Align placement = ((CustomRowTicket) customTicket).getLabelPlacement();
            // Only LEFT placement shows the leading leaves label. Other placements leave the
            // size/leaves pair unchanged.
            boolean leadingPlacement = OECustomTicket.Align.LEFT == placement;
            if ( leadingPlacement )
                sizeLeavesFields.setShowLeadingLeavesLabel();
        }


        // The calculator button takes focus only when it is on the layout and a custom focus order
        // is in use.
        if ( isLayoutFieldUsed("button.quantity.calculator") && customTicket.isUseCustomFocusOrder())
            quantityCalcButton.setFocusable( true );


        // add custom focus behaviour
        customTicket.setFocusPolicy(mainCustomTicketPanel,comps);

        // add custom hot keys
        customTicket.applyCustomHotKeys(mainFrame,this, comps);

        // apply custom field properties
        customTicket.applyFieldPropertySettings(comps);



        // if there is an orderMktValueField on the ticket, force it to lay out its internal fields
        if (orderMktValueFields !=null) {
            // Only the market fields present on the layout are passed on. With none, an empty set
            // is passed.
            HashSet<String> usedFieldKeys = new HashSet<>();
            if (isLayoutFieldUsed("market.field.value.preferred.currency"))
                usedFieldKeys.add("market.field.value.preferred.currency");
            if (isLayoutFieldUsed("market.field.value.symbol.currency"))
                usedFieldKeys.add("market.field.value.symbol.currency");
            if (isLayoutFieldUsed("market.field.%adv"))
                usedFieldKeys.add("market.field.%adv");
            if (isLayoutFieldUsed("market.field.volume"))
                usedFieldKeys.add("market.field.volume");
            if (isLayoutFieldUsed("market.field.$1m-shares"))
                usedFieldKeys.add("market.field.$1m-shares");
            if (isLayoutFieldUsed("market.field.change%"))
                usedFieldKeys.add("market.field.change%");

            orderMktValueFields.initUsedFields(usedFieldKeys);
        }

        if (isLayoutFieldUsed("target.plugin.panel"))
            initTargetDetailsPanel();

        // The settings are set to null when the notional field is not on the layout.
        if ( notionalValueField != null )
        {
            if (isLayoutFieldUsed("field.notionalValue") )
                notionalValueField.setNotionalValueSettings( customTicket.getNotionalValueSettings() );
            else
                notionalValueField.setNotionalValueSettings( null );
        }


        // tab out of the size field on multiplier keys, if configured
        if ( getSizeField() != null )
            getSizeField().setTabOutOnMultiplierKeys( customTicket.isTabOutOnSizeMultiplierKeys());

        initCreateTargetField(createTargetField, customTicket);

        return mainCustomTicketPanel;
    }

    private void applyAfterSendActions( int tradeType){

        // The compliance override is deselected after every send so it never carries over to the
        // next order.
        complianceOverrideCheckBox.setSelected( false) ;
        super.clearAfterSendPMSCompliancePlugin();


         // Only a custom-layout ticket applies its on-send options. Every other morph just moves
         // focus back to the symbol field.
         if ( OEViewMorph.STANDARD_CUSTOM == viewMorph && customTicket != null )
         {

                OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();

                if ( onSend.isShowVisualEffectOnSend() && sweepOverLayerUI != null)
                {
                    // sweepOverLayerUI is only set once layoutCustomTicket has run, hence the null
                    // check. The wave takes the colour of the sent trade type.
                    sweepOverLayerUI.triggerWave( getTradeTypeColor( tradeType));
                }

                if ( onSend.isPlaySoundEffectOnSend() )
                {
                }

                // Clear Sequence:
                // - Handle Clear Actions
                // - Update Fields
                // - Set Focus

                // handle clear
                //  - if clear ticket, then don't do anything else, as the fields are all nulled
                //  - if clear other fields then just clear the ones we are told to clear (handled individually in each case below)


                boolean ticketCleared = false;

                // first clear the whole ticket, if specified
                if ( onSend.isClearTicketOnSend() && !isOEMontage())
                {
                    // The whole ticket is never cleared in montage mode. Clearing it suppresses
                    // the default and symbol/trade type steps below.
                    clearTicketAction();
                    ticketCleared = true;
                }

                // no need to do the other defaults on send if the whole ticket was cleared

                if (!ticketCleared )
                {
                    // second, apply defaults to other fields
                    if (onSend.isCycleDefaultsOnSend())
                    {
                        // Cycling all defaults takes precedence over resetting only the size. Both
                        // are skipped when the whole ticket was cleared.
                        resetDefaults();
                    }
                    else if ( onSend.isDefaultSizeOnSend() )
                    {
                        resetDefaultSize();
                    }
                }


                // next clear specific fields
                if (!ticketCleared && onSend.isClearSymbolOnSend() && !isOEMontage())
                {
                    // Clearing the symbol also clears the notional value. It is skipped in montage
                    // mode and when the ticket was already cleared.
                    jtfSymbol.setText("");
                    notionalValueField.clear();
                }

                // Index -1 leaves the combo with no selection. This applies only when the combo is
                // on the layout.
                if (isLayoutFieldUsed("field.tradeType.combo"))
                    if (!ticketCleared && onSend.isClearTradeTypeOnSend())
                        jcbTradeType.setSelectedIndex(-1);

                // Unlike the symbol and trade type, held is cleared even when the whole ticket was
                // already cleared.
                if (isLayoutFieldUsed("checkbox.held"))
                    if (onSend.isClearHeldOnSend())
                        jcbHeld.setHeld(false);



                // special case -- if it is a set size on send, make sure those reach down to trade fields just like the defaults did
                if (onSend.isSetSizeOnSend())
                {
                    // This runs even when the ticket was cleared or defaults were cycled, so a
                    // fixed size on send overrides whatever size those steps left. Plugins are
                    // told the value read back from the spinner.
                    int size = onSend.getSizeOnSendValue();
                    jtfSize.setValue(Double.valueOf(size));
                    notifyPlugins(this, new AutoPluginActionEvent(jtfSize, 4, String.valueOf(jtfSize.getDouble())));
                }

                // Special handling instructions are refreshed for the current destination after
                // the fields above may have changed.
                updateSpecialHandlingInstructions(getSelectedDestination(), true);

                // now for the focus -- take a new special hint, if we have it
                // otherwise just use the normal fallback path
                Component focusComp = null;

                if (onSend.isFocusOnSend() )
                {

                    String field = onSend.getFocusOnSendField();
                    if (Util.isNotEmpty(field))
                    {
                        Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
                        OECustomTicketLayoutField focusField = comps.get(field);
                        if (focusField != null)
                            focusComp = focusField.getFieldComponent();
                    }
                }
                // Focus falls back to the symbol field when focus on send is off, no field key is
                // set, or the key is not in the layout map.
                if (focusComp == null)
                    focusComp = jtfSymbol;

                // The size/leaves composite is not itself a focus target, so focus goes to the
                // size spinner inside it.
                if (focusComp == sizeLeavesFields)
                    focusComp = jtfSize;

                final Component focus = focusComp;


                // Focus is requested later on the event queue, so it lands after the field updates
                // made during this send.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        focus.requestFocus();
                    }
                });
            }
            else
            {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jtfSymbol.requestFocusInWindow();
                    }
                });
            }

            // clear the account after the send.
            if (UserData.getMasterUser().isFeatureEnabled( 109 ) )
                clearAccount();


    }

    /**
     * The codes match those given to the trade type buttons above. Any other code yields light
     * gray.
     */
    private Color getTradeTypeColor( int tradeType){

        Color color = Color.LIGHT_GRAY;

        if ( tradeType == 1)
        {
            color = jbBuy.getBackground();
        }
        else if ( tradeType == 99 )
        {
            color = jbBuyCover.getBackground();
        }
        else if ( tradeType == 2 )
        {
            color = jbSell.getBackground();
        }
        else if ( tradeType == 3 )
        {
            color = jbSellShort.getBackground();
        }
        else if ( tradeType == 6 )
        {
            color = jbSSX.getBackground();
        }


        return color;
    }

    /**
     * This never returns null. Without a ticket button bar it returns an empty horizontal box
     * panel.
     */
    protected JPanel layoutButtonsPanelCustom()
    {
        Map<String,OECustomTicketLayoutField> comps = getLayoutComponentMap();

        JPanel panel = customTicket.layoutButtonBar(comps);
        if (panel != null)
            return panel;

        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setLayout( new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));

        return buttonsPanel;
    }

    /**
     * The expand panel starts hidden.
     */
    protected JPanel layoutExpandPanelCustom() {
        JPanel panel =  new JPanel(new FormLayout("fill:default:grow","fill:pref:grow"));
        panel.setVisible( false );
        return panel;
    }

    /**
     * A change order always gets a button bar. A custom morph without a ticket, SIMPLE, or an
     * unlisted morph gets none otherwise.
     */
    protected boolean hasButtonBar()
    {
        boolean hasButtonBar = false;
        if (  OEViewMorph.STANDARD_CUSTOM.equals(viewMorph))
        {
            if ( customTicket != null)
                hasButtonBar = customTicket.hasButtonBar();
        }
        else if ( OEViewMorph.SIMPLE.equals(viewMorph) )
        {
            hasButtonBar = false;
        }
        else if ( OEViewMorph.STANDARD.equals(viewMorph))
        {
            hasButtonBar = true;
        }
        else if (OEViewMorph.STANDARD_2.equals(viewMorph) )
        {
            hasButtonBar = true;
        }
        else if ( OEViewMorph.JANESTREET.equals(viewMorph))
        {
            hasButtonBar = true;
        }

        return hasButtonBar || isChangeOrder;
    }

    /**
     * The default is true, so an unlisted morph, or a custom morph before customTicket is set,
     * reports every key as used.
     */
    public boolean isLayoutFieldUsed( String layoutFieldKey)
    {
        boolean used = true; // default is true

        if (  OEViewMorph.STANDARD_CUSTOM.equals(viewMorph))
        {
            if ( customTicket != null)
                used = customTicket.containsFieldKey(layoutFieldKey);
        }
        else if ( OEViewMorph.SIMPLE.equals(viewMorph) )
        {
            // SIMPLE uses this fixed set of 12 keys. The big-button variants are not among them.
            used = layoutFieldKey.equals("button.buy") ||
                    layoutFieldKey.equals("button.buycover") ||
                    layoutFieldKey.equals("field.symbol") ||
                    layoutFieldKey.equals("field.size") ||
                    layoutFieldKey.equals("field.limit.price") ||
                    layoutFieldKey.equals("field.destination") ||
                    layoutFieldKey.equals("button.sell") ||
                    layoutFieldKey.equals("button.sellshort") ||
                    layoutFieldKey.equals("field.order.type") ||
                    layoutFieldKey.equals("field.expire")
                    || layoutFieldKey.equals("field.display.offset")
                    || layoutFieldKey.equals("field.display");
        }
        else if ( OEViewMorph.STANDARD.equals(viewMorph) ||  OEViewMorph.STANDARD_2.equals(viewMorph)) {

            // STANDARD and STANDARD_2 share one field list. Only JANESTREET passes true.
            List<String> usedList = getStdAltProTicketFields(false);
            used = usedList.contains(layoutFieldKey);
        } else if(OEViewMorph.JANESTREET.equals(viewMorph)){
            List<String> usedList = getStdAltProTicketFields(true);
            used = usedList.contains(layoutFieldKey);
        }

        return used;
    }

    /**
     * Builds the layout field keys for the standard ticket. With isProStyle, the per-side buy and
     * sell buttons are replaced by a trade type combo plus clear and send buttons. Both variants
     * end with the three cancel buttons.
     */
    private List<String> getStdAltProTicketFields(boolean isProStyle) {
        ArrayList<String> list = new ArrayList<>();
        list.add("field.symbol");
        list.add("field.size");
        list.add("button.quantity.calculator");
        list.add("field.order.type");
        list.add("field.limit.price");
        list.add("field.stop.price");
        list.add("field.destination");
        list.add("field.broker.strategy");
        list.add("price.button.last");
        list.add("price.button.bid");
        list.add("price.button.ask");
        list.add("field.pegging");
        list.add("field.peg.offset");
        list.add("field.display");
        list.add("field.min.fill");
        list.add("field.expire");
        list.add("field.disc.qty");
        list.add("field.display.name");
        list.add("field.display.offset");
        list.add("field.priority");
        list.add("field.pref.mm");
        list.add("field.display.price");
        list.add("field.sessions");
        list.add("button.account.type");
        list.add("button.part");
        list.add("checkbox.solicited");
        list.add("checkbox.proactive");
        if (isProStyle) {
            list.add("field.tradeType.combo");
            list.add("button.clear");
            list.add("button.send");
        } else {
            list.add("button.buy");
            list.add("button.buycover");
            list.add("button.sell");
            list.add("button.sellshort");
            list.add("button.ssx");
        }
        list.add("button.cancel.last");
        list.add("button.cancel.symbol");
        list.add("button.cancel.all");
        return list;
    }

    /**
     * A field counts as used if either its normal key or its bigButton key is in the layout. The
     * next three methods follow the same rule.
     */
    protected boolean isLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.limit.price") ||
                isLayoutFieldUsed("field.limit.price.bigButton");
    }

    protected boolean isBuyLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.buy.limit.price") ||
                isLayoutFieldUsed("field.buy.limit.price.bigButton");
    }

    protected boolean isSellLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.sell.limit.price") ||
                isLayoutFieldUsed("field.sell.limit.price.bigButton");
    }

    protected boolean isStopPriceFieldUsed() {
        return isLayoutFieldUsed("field.stop.price") ||
                isLayoutFieldUsed("field.stop.price.bigButton");
    }

    /**
     * Stores the message for handleLoadResendOrderMessage and loads its symbol. When field 29 is
     * absent, the exchange passed with the symbol stays -1.
     */
    @Override
    public void resendOrderMessage(OEMessage message) {
        setLinked(0, true);
        resendOrderMessage = message;

        jtfSymbol.setText("", false);
        resendOrderMessage = message;
        wasResend = true;
        String subscribedSymbol = OEUtil.getFullSymbol(message);
        OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
        int exchange = -1;
        if (exchangeField != null) {
            exchange = exchangeField.getDataAsInt();
        }
        jtfSymbol.setText(subscribedSymbol, false, false, true, exchange);
    }

    /**
     * Takes the pending resend message and nulls it before reading it, so each message loads at
     * most once. If nothing is pending, the view is left unchanged.
     */
    private void handleLoadResendOrderMessage() {
        OEMessage message = resendOrderMessage;
        resendOrderMessage = null;
        if (message == null) {
            return;
        }
        // A resend loads with isChangeOrder false, and updateSpecialHandlingInstructions passes
        // that value on to the instructions.
        isChangeOrder = false;
        OEField field = message.findField(60);
        if (field instanceof OEFieldLong) {
            int accountNum = ((OEFieldLong) field).getInteger();
            OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNum);
            setAccount(account);
            try {
                setAccount(account.getAccountName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        field = message.findField(26);
        if (field instanceof OEFieldTradeType) {
            int side = ((OEFieldTradeType) field).getInteger();
            setTradeTypeComboSide(side);
        }
        // The destination comes from field 510, or from field 42 when 510 is absent. When a
        // destination list is loaded and holds a match, that destination object is selected;
        // otherwise the raw string is.
        OEField destField = message.findField(510);
        if (destField == null) {
            destField = message.findField(42);
        }
        if (destField instanceof OEFieldString) {
            if (destField instanceof OEFieldString) {
                OEDestinations destinations = OEServerConnection.getDestinations();
                if (destinations != null) {
                    OEFieldDestination destination = destinations.findDestination(((OEFieldString) destField).getString());
                    if (destination != null) {
                        jcbDestination.setSelectedItem(destination, true);
                    } else {
                        jcbDestination.setSelectedItem(((OEFieldString) destField).getString(), true);
                    }
                } else {
                    jcbDestination.setSelectedItem(((OEFieldString) destField).getString(), true);
                }
            }
        }

        OEField settleCcyField = message.findField(1216);
        if (settleCcyField != null) {
            jcbSettleCcy.setSelectedCurrency(((OEFieldString) settleCcyField).toString());
        }
        // A settlement type value that SettlementType does not recognise leaves the combo on its
        // current item.
        OEField settleTypeField = message.findField(1302);
        if (settleTypeField != null) {
            int settleTypeVal = settleTypeField.getDataAsInt();
            SettlementType settleType = SettlementType.fromValue(settleTypeVal);
            if (settleType != null) {
                jcbSettleType.setSelectedItem(settleType);
            }
        }
        // The size comes from field 22, falling back to 24638. It is stored as the spinner's
        // default size rather than typed in.
        field = message.findField(22);
        if (field == null) {
            field = message.findField(24638);
        }
        if (field instanceof OEFieldLong) {
            int originalSize = ((OEFieldLong) field).getInteger(); // save original size
            jtfSize.setDefaultSize(originalSize);
        }
        jtfSize.addDocumentListener(new SizeDocListener());

        int orderType = 0;
        field = message.findField(27);
        if (field instanceof OEFieldOrderType) {
            orderType = ((OEFieldOrderType) field).getInteger();
            String fieldValue = ((OEFieldOrderType) field).getDisplayString();
            jcbOrderType.setSelectedItem(fieldValue);
            // These three display strings disable all limit price editors, matching the market
            // branch of the price step below.
            if (fieldValue.equals("MKT") || fieldValue.equals("MOC") || fieldValue.equals("MOO")) {
                jtfLimitPrice.setLimitPriceFieldEnabled(false);
                jtfLimitPriceBuy.setEnabled(false);
                jtfLimitPriceSell.setEnabled(false);
            }
        }

        // The price is read from field 61, or from 62 when 61 is absent. If field 27 is missing,
        // orderType stays 0, so any price found is treated as a market order.
        field = message.findField(61);
        if (field == null) {
            field = message.findField(62);
        }
        if (field instanceof OEFieldDouble) {
            double price = ((OEFieldDouble) field).getDouble();
            // For order types 0, 4 and 255, the message price is ignored and every limit editor is
            // set to the market price.
            if (orderType == 0 || orderType == 4 || orderType == 255) { // Market order
                jtfLimitPrice.setToMarketPrice();
                jtfLimitPriceBuy.setToMarketPrice();
                jtfLimitPriceSell.setToMarketPrice();
            } else { // Limit order
                jtfLimitPrice.setPrice(price);
                jtfLimitPriceBuy.setPrice(price);
                jtfLimitPriceSell.setPrice(price);
            }

        }
        // Without a stop price field, the stop spinner is disabled, not cleared.
        field = message.findField(63);
        if (field instanceof OEFieldDouble) {
            double price = ((OEFieldDouble) field).getDouble();
            jtfStopPrice.setPrice(price);
        } else {
            jtfStopPrice.setEnabled(false);
        }

        // make sure sub destination/broker strategy is the same as in order resend message
        if (isStrategyList) {
            field = message.findField(106);
        } else {
            field = message.findField(173);
        }
        jcbSubDestination.setSelectedItem(OrderEntryStrings.NONE_STRING);
        if (field instanceof OEFieldString) {
            String strategyName = ((OEFieldString) field).getString();
            // Hunter combined with destination 2 shows an error and disposes the view.
            if (strategyName.equals("Hunter") && destinationIs(2)) {
                OEViewLogUtil.showErrorMessage("message.user.error.brut.hunter");
                dispose();
            }
            jcbSubDestination.setSelectedItem(strategyName);
        }

        setMaxFloorSize(message);
        field = message.findField(172);
        if (field instanceof OEFieldLong) {
            jtfMinFill.setValue((double) ((OEFieldLong) field).getInteger());
        }

        // The peg offset is zeroed before the restrictions are read, so it stays 0 unless a peg
        // restriction sets it.
        jtfPegOffset.setPrice(0.0, getSymbolData());
        Object itemObj = jcbOrderType.getSelectedItem();
        // This reads the combo's selected item, which was set from field 27 above. Pegging is
        // loaded only when that item resolves to order type 24.
        if (itemObj instanceof OEFieldOrderType) {
            int type = ((OEFieldOrderType) itemObj).getInteger();
            if (type == 24) {
                // Every field 30 entry is scanned, and only peg restrictions are used. If several
                // are pegs, the last one wins.
                Enumeration<OEField> restrictions = message.findFields(30);
                while (restrictions.hasMoreElements()) {
                    OEField obj = restrictions.nextElement();
                    if (obj instanceof OEFieldRestrictions) {
                        OEFieldRestrictions rest = (OEFieldRestrictions) obj;
                        if (rest.isPeg()) {
                            String pegg = rest.getDisplayString();
                            jcbPegging.setSelectedItem(pegg);
                            // WinPeg takes no offset, so for it field 155 is ignored and the
                            // offset stays 0.
                            if (!pegg.equals("WinPeg")) {
                                field = message.findField(155);
                                if (field instanceof OEFieldDouble) {
                                    jtfPegOffset.setPrice(((OEFieldDouble) field).getDouble(), getSymbolData());
                                }
                            }
                        }
                    }
                }
            }
        }

        field = message.findField(31);
        if (field instanceof OEFieldTerm) {
            jcbExpire.setSelectedItem(((OEFieldTerm) field).getDisplayString(), true);
            if (jcbExpire.isGTD()) {
                jcbExpire.setGTDEndDate((OEFieldDateTime) message.findField(111));
            }
        }

        // This is set when any advanced field is present, and it selects the expert toolbar item
        // further down. Each advanced field below is reset when absent, so values from an earlier
        // order do not carry over.
        boolean displayExpertMode = false;

        field = message.findField(159);
        if (field instanceof OEFieldLong) {
            displayExpertMode = true;
            jtfDiscrQty.setDouble(((OEFieldLong) field).getInteger());
            jcbDiscrQty.setSelected(true);
        } else {
            jtfDiscrQty.setDouble(0);
            jcbDiscrQty.setSelected(false);
        }

        field = message.findField(157);
        if (field instanceof OEFieldDouble) {
            displayExpertMode = true;
            jtfDiscrOffset.setValue(Double.valueOf(((OEFieldDouble) field).getDouble()));
            jcbDiscrOffset.setSelected(true);
        } else {
            jtfDiscrOffset.setPrice(0.0, getSymbolData());
            jcbDiscrOffset.setSelected(false);
        }

        field = message.findField(158);
        if (field instanceof OEFieldDouble) {
            displayExpertMode = true;
            jtfDisplayPrice.setPrice(((OEFieldDouble) field).getDouble(), getSymbolData());
        } else {
            jtfDisplayPrice.setPrice(0.0, getSymbolData());
        }

        field = message.findField(127);
        if (field instanceof OEFieldLong) {
            int flags = ((OEFieldLong) field).getInteger();
            // Only bit 0x08 marks the order solicited. For example, flags 0x0C gives 0x0C & 0x08 =
            // 0x08, so the box is checked; flags 0x04 gives 0, so it is unchecked.
            boolean checkIt = (flags & 0x08) == 0x08;
            jcbSolicited.setSelected(checkIt);
            if (jcbSolicited.isSelected()) {
                displayExpertMode = true;
            }
        } else {
            jcbSolicited.setSelected(false);
        }
        field = message.findField(186);
        if (field instanceof OEFieldLong) {
            int value = ((OEFieldLong) field).getInteger();
            // Proactive is checked when the value is 0, and any other value clears it.
            jcbProactive.setSelected(value == 0);
            if (jcbProactive.isSelected()) {
                displayExpertMode = true;
            }
        } else {
            jcbProactive.setSelected(false);
        }

        field = message.findField(213);
        if (field instanceof OEFieldLong) {
            displayExpertMode = true;
            String priorityStr = OrderEntryStrings.NONE_STRING;
            int priority = ((OEFieldLong) field).getInteger();
            // The priority arrives as a character code: 'T' (84) becomes TIME, 'E' becomes ECN and
            // 'Z' becomes SIZE. Any other code selects NONE but still turns on expert mode.
            switch (priority) {
                case 'T':
                    priorityStr = "TIME";
                    break;
                case 'E':
                    priorityStr = "ECN";
                    break;
                case 'Z':
                    priorityStr = "SIZE";
                    break;
            }
            jcbNewPriority.setSelectedItem(priorityStr);
        } else {
            jcbNewPriority.setSelectedItem(OrderEntryStrings.NONE_STRING);
        }

        field = message.findField(214);
        if (field instanceof OEFieldString) {
            displayExpertMode = true;
            jtfSessions.setText(((OEFieldString) field).getString());
        } else {
            // An absent sessions field empties the text, so no sessions carry over from an earlier
            // order.
            jtfSessions.setText(null);
        }

        field = message.findField(187);
        if (field instanceof OEFieldLong) {
            displayExpertMode = true;
            jtfDisplayRange.setDouble(((OEFieldLong) field).getInteger());
        } else {
            jtfDisplayRange.setDouble(0);
        }

        field = message.findField(30);
        if (field instanceof OEFieldRestrictions) {
            String fieldRest = ((OEFieldRestrictions) field).getDisplayString();
            // The restriction is always passed to setAON, but only AON, compared
            // case-insensitively, turns on expert mode.
            setAON(fieldRest);
            if (fieldRest.equalsIgnoreCase("AON")) {
                displayExpertMode = true;
            }
        }
        field = message.findField(87);
        if (field instanceof OEFieldAccountType) {
            OEFieldAccountType accountType = (OEFieldAccountType) field;
            // Only cash or margin account types are applied, and of these only cash turns on
            // expert mode.
            if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_CASH) || accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_MARGIN)) {
                setcashMargin(accountType.getDisplayString());
            }
            if (accountType.getDisplayString().equals(OrderEntryStrings.LABEL_ATYPE_CASH)) {
                displayExpertMode = true;
            }
        }

        // The expert item is selected or cleared to match the fields found, so its state is set on
        // every load.
        Component comp = getToolBar().getComponent(OEMenuConstants.MENU_ITEM_EXPERT);
        if (comp instanceof AbstractButton) {
            ((AbstractButton) comp).setSelected(displayExpertMode);
        }

        loadAlgoFieldsFromMessage(message);

        field = message.findField(892);
        if (field instanceof OEFieldLong) {
            // Held is set only when the field equals 1 and feature 74 is enabled for the master
            // user. Every other case clears it.
            jcbHeld.setHeld(((OEFieldLong) field).getInteger() == 1 && (UserData.getMasterUser().isFeatureEnabled(74)));
        } else {
            jcbHeld.setHeld(false);
        }

        // The sub account is cleared first, so a message without field 1327 leaves no selection.
        subAccountCombo.setSelectedIndex(-1);
        field = message.findField(1327);
        if (field instanceof OEFieldString) {
            subAccountCombo.loadFromMessage(message);
        }

        setCustomTextFromOEField(customText1, message.findField(1318));
        setCustomTextFromOEField(customText2, message.findField(1319));
        setCustomTextFromOEField(customText3, message.findField(1563));

        // The memo is cleared first so that a missing or empty memo does not keep old text.
        memoTextField.setText(null);
        field = message.findField(883);
        if (field instanceof OEFieldString) {
            String memo = field.getDataAsString();
            if (Util.isNotEmpty(memo)) {
                memoTextField.setText(memo);
                //position memo from the start
                memoTextField.setCaretPosition(0);
            }
        }

        field = message.findField(713);
        if (field instanceof OEFieldString) {
            String instruction = ((OEFieldString) field).getString();
            specialHandlingInstructions.setInstructions(instruction);
        } else {
            specialHandlingInstructions.setInstructions(null);
        }

        // The reference ID is always enabled and filled from the message. It is editable only when
        // the defaults property is true, and it defaults to false.
        String refId = message.getReferenceID();
        boolean refIDEditable = getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
        OEToolBar toolbar = getToolBar();
        toolbar.setRefIDEnabled(true);
        toolbar.setRefID(refId);
        toolbar.setRefIDEditable(refIDEditable);
        // Focus is requested last, after every field has been filled.
        requestInitialFocus();
    }

    /**
     * The reserve checkbox follows whether field 105 is present. When it is absent, the spinner
     * keeps its current value and only the box is unchecked.
     */
    private void setMaxFloorSize(OEMessage sourceMessage) {
        OEField field = sourceMessage.findField(105);
        if (field instanceof OEFieldLong) {
            jtfReserve.setValue((double)((OEFieldLong) field).getInteger());
            jcbReserve.setSelected(true);
        } else {
            jcbReserve.setSelected(false);
        }
    }

    /**
     * Applies the layout and destination to the special handling instructions. With clearFields
     * set, the entered instructions are dropped first.
     */
    protected void updateSpecialHandlingInstructions(OEFieldDestination destination, boolean clearFields) {

        if (specialHandlingInstructions != null) {
            if (clearFields) {
                specialHandlingInstructions.clear();
            }

            boolean wasVisible = specialHandlingInstructions.isVisible();

            // When the layout has no instructions field, the component is hidden and its state is
            // not updated for the destination.
            if (!isLayoutFieldUsed("field.special.instructions")) {
                specialHandlingInstructions.setVisible(false);
            } else {
                specialHandlingInstructions.setVisible(true);
                specialHandlingInstructions.updateState(destination, isChangeOrder, null);
                // The urgency check runs only for a visible instructions component.
                if (isUrgencySupported()) {
                    checkUrgencySpecialInstructions(specialHandlingInstructions);
                }
            }

            // The view repacks only when the instructions' visibility differs from before the
            // update, which avoids a resize on every call.
            if (wasVisible != specialHandlingInstructions.isVisible()) {
                packVertically();
            }
        }
    }

@Override
public void tradingCurrencyChanged (Currency tradingCurrency) {
  // Both fields are non-final and may be null, so each is checked.
  if(orderMktValueFields != null)
    orderMktValueFields.setTradingCurrency(tradingCurrency);
  if(notionalValueField != null)
    notionalValueField.setTradingCurrency(tradingCurrency);
  
  }

  private class OrderSummary extends NLabel {

	  public OrderSummary() {
	    setFontBold();
	    setForeground(new Color(32, 50, 128));
	  }

@Override
public void setText(String text) {
    super.setText(text);
    //we need to recalculate the size when the text changes.  Due to optimizations in java, if a preferred/minimum/maximum
    //size has already been calculated, invalidate does not invalidate the cached sizes.
    //This line causes this client to update its own cached sizes
    invalidate();
    //this invalidates the container whose size depends on this client.  This causes resizes to propagate up the tree
    Component parent = getParent();
    if (parent != null) {
      parent.validate();
      parent.repaint();
    }
  }

  //Resets the text later through InvokeLater
  public void refresh() {
    // Runs later on the event thread, so several quick refresh() calls each rebuild the summary
    // from the state at run time.
    new InvokeLater() {
      @Override
      public void run() {
        refreshNow();
      }
    }.invoke();
  }

  private void refreshNow() {
    String symbolName = null;
    String sideStr = null;
    String sizeStr = null;
    String orderTypeStr = null;
    String priceStr = null;

    symbolName = getSubscribedSymbolDisplayString();

    if (Util.isEmpty(symbolName)) {
      // A single space keeps the label one text line tall instead of collapsing when no symbol is
      // subscribed.
      this.setText(" ");
      return;
    }
    else {
      try {
        // Formatting: side  size  symbol  @ orderType  price

        //************************************* side string *********************************************
        TradeType ttype = getSelectedTradeType();
        if (ttype != null) {
          sideStr = ttype.getName();
        }
        if (Util.isEmpty(sideStr)) {
          sideStr = "Trade";
        }
        
        //********************************** order size string *********************************************
        
        if(Util.isNotEmpty(jtfSize.getText())){
          int size = jtfSize.getInteger();
          sizeStr = Integer.toString(size);    	  
        }
        
        if (sizeStr == null) {
          sizeStr = "";
        }

        //**************************** order type field/string *********************
        OEFieldOrderType orderTypeField = getOrderType();
        
        if (orderTypeField != null) {
          orderTypeStr = orderTypeField.getDisplayString();

          //******************************** price string ******************************************
          boolean makeChange = false;
          // With the limit field disabled priceStr stays null and shows as blank. A "MKT" entry
          // also shows no price.
          if (jtfLimitPrice.isLimitPriceFieldEnabled() == false) {
            makeChange = false;
          }
          else { //try to get the price from the limit price field

            priceStr = jtfLimitPrice.getText();

            if ("MKT".equals(priceStr)) {
              priceStr = "";
            }
            else {
              double priceDouble = jtfLimitPrice.getDouble();
              priceStr = NumberFormatUtil.roundDoubleToDollarDisplay(priceDouble, getServerPriceBase(), getDisplayPriceBase());
            }
          }
        }

        if (!Util.isEmpty(orderTypeStr))

        {
          
        }
        else {
          // With no order type the summary shows "?" and drops the price.
          orderTypeStr = "?";
          priceStr = "";
        }

        if (priceStr == null) {
          priceStr = "";
        }

        // Example: side "Buy", size 100, symbol XYZ, type "Limit" at 12.50 gives "Buy  100  XYZ  @
        // Limit  12.50".
        StringBuilder builder = new StringBuilder();

        builder.append(sideStr);
        builder.append("  ").append(sizeStr);
        builder.append("  ").append(symbolName);
        builder.append("  @ ").append(orderTypeStr).append("  ").append(priceStr);
        this.setText(builder.toString());
      }
      catch (Exception e) {
        // On any failure the label keeps its previous text.
        e.printStackTrace();
      }
    }
  }
}

private class SymbolDescField extends JLabel {

  JTextField dummyField = new JTextField(" "); //borrow this guys preferred size if necessary

	SymbolDescField() {
	  dummyField.setColumns(15);
    setHorizontalAlignment(SwingConstants.LEADING);
    setVerticalAlignment(SwingConstants.CENTER);
  }

@Override
public void updateUI() {
    super.updateUI();

    Color fg = LAFSettings.getReadOnlyLabelColor();
    if (fg == null) {
      fg = new Color(0, 64, 128);
    }
    setForeground(fg);
  }

@Override
public void setText(String text) {
    super.setText(text);
    // The tooltip repeats the text, so a value cut off by the fixed width can still be read.
    super.setToolTipText(text);
  }

@Override
public void setFont(Font font) {
    super.setFont(font);
    // JLabel's constructor sets the font and calls updateUI() before dummyField is initialized, so
    // the field can still be null here.
    if (dummyField != null) {
      dummyField.setFont(font);
    }
  }

@Override
public Dimension getPreferredSize() {
    Dimension pref = super.getPreferredSize();

    //but always be same width as the dummy text field
    Dimension textFieldPref = null;

    if (dummyField != null) {
      textFieldPref = dummyField.getPreferredSize();
    }
    else {
      textFieldPref = pref;
    }

    // Width always matches a 15-column text field in the same font, while height stays the label's
    // own.
    pref.width = textFieldPref.width;

    return pref;
  }

@Override
public Dimension getMinimumSize() {
    //start from the preferred size
    Dimension pref = getPreferredSize();

    //minimum width
    pref.width = 40;
    return pref;
  }
}

@Override
public String getSymbolForCalculator() {
  return getSubscribedSymbolString();
}

@Override
public int getSideForCalculator() {
  return 1;
}

/**
 * @return the selected TradeType, or TradeType.NONE if none is selected
 */
public TradeType getSideForAnalytics() {
  TradeType ttype = getSelectedTradeType();
  // Callers never get null. With no selection the result is TradeType.NONE.
  if (ttype != null) {
    return ttype;
  }

  return TradeType.NONE;
}

@Override
public OEMessageAccount getAccountForCalculator() {
  return getAccountInfo();
}

@Override
public void fireQuantityUpdated(long quantity) {
  //this gets called when a calculator is used
  sizeLeavesFields.setEditSize((int) quantity);
}

protected class ShortLocateFields implements AutoBorrowSingleOrderModel {

  private int side = 0;
	private final String EMPTY = "";

	private JLabel shortLocateLabel = new JLabel("Short Locate");
  private JComboBox shortLocateCB;

  private AutoBorrowSingleOrderImpl autoLocateImpl = null;
  private JComponent autoLocateComp = null;
  private boolean enabled = true;
  private boolean locateSupported = false;
  private boolean autoBorrowSupported = false;
  private boolean initialized = false;
  private int lastApprovedSize = 0;
  private SymbolData lastSubscribedSymbolData = null;

  private String oeActionShortLocate = null;
  private String oeActionApprovalCode = null;

  ShortLocateFields() {
  }

  private void checkInit() {
    if (initialized) {
      return;
    }

    // Marked initialized before any work because setSide(0) below calls isUsed(), which calls
    // checkInit() again; setting the flag later would recurse without end.
    initialized = true;

    locateSupported = true;

    // With feature 70 enabled, no short locate fields are built at all.
    if (UserData.getMasterUser().isFeatureEnabled(70)) {
      locateSupported = false;
    }

    if ((isLayoutFieldUsed("field.short.locate") == false) && (isLayoutFieldUsed("button.auto.borrow") == false)) {
      //user can select layouts that do not support short locate fields
      locateSupported = false;
    }

    // Auto borrow requires locate support, so isUsed() is true exactly when locateSupported is
    // true.
    autoBorrowSupported = locateSupported && AutoBorrowUtil.isAutoBorrowFeatureSupported();

    if (locateSupported) {
      String destinationStr = null;
      Object selectedItem = jcbDestination.getSelectedItem();

      if (selectedItem instanceof OEFieldDestination) {
        destinationStr = ((OEFieldDestination) selectedItem).getDestination();
      }

      shortLocateCB = new JComboBox<>(OEShortLocationsData.getLocationsWithBlank(getAccountInfo(), destinationStr, getSymbolData()));
      shortLocateCB.setEditable(true);
      shortLocateCB.setPrototypeDisplayValue("mmmmmmmmmmmm");
      shortLocateCB.setName("comboBox.short.locate");

      if (autoBorrowSupported) {
        autoLocateImpl = new AutoBorrowSingleOrderImpl(this);
        autoLocateComp = autoLocateImpl.getComponent();
      }

      setSide(0);
    }

    if (shortLocateCB != null) {
      shortLocateCB.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
              String locate = getShortLocate();
              if (autoLocateImpl != null && locate != null) {
                autoLocateImpl.shortLocateChanged(locate);
              }
            }
          });

        }
      });
    }

    if (autoLocateImpl != null) {
      //side may have been set BEFORE checkinit() was called
      autoLocateImpl.updateState();
    }
  }

  public void dispose() {

    if (!isUsed()) {
      return;
    }

    // The ticket closes without sending, so any approved loan is cancelled. Clearing
    // lastSubscribedSymbolData makes the next symbolChanged() count as a change.
    if (autoLocateImpl != null) {
      if (autoLocateImpl.isApproved()) {
        StringOut.println("OE_AUTO_BORROW disposed without sending order - canceling previous approved locate.");
      }
      autoLocateImpl.reset(true); //cancel any approved loan
      autoLocateImpl.cleanup();
    }

    lastSubscribedSymbolData = null;
  }

  public JLabel getShortLocateLabel() {
    checkInit();

    if (!locateSupported) {
      // Unsupported layouts get a fresh empty placeholder label on each call, never the shared
      // label.
      return new JLabel(EMPTY);
    }

    return shortLocateLabel;
  }

  public JComponent getShortLocateField() {
    checkInit();
    if (!locateSupported) {
      return new JLabel(EMPTY);
    }

    return shortLocateCB;
  }

  public JComponent getAutoBorrowField() {
    checkInit();
    if (!autoBorrowSupported) {
      return new JLabel(EMPTY);
    }

    return autoLocateComp;
  }

  public void setChangeOrder(boolean isChangeOrder) {
    if (!isUsed()) {
      return;
    }

    // A new order clears the locate but keeps any approved loan. A change ticket keeps its fields
    // as loaded.
    if (isChangeOrder == false) {
      reset(false);
    }

    setEnabled(enabled); //update UI to block fields if necessary
  }

  private void setEnabled(boolean enable) {
    checkInit();

    // The requested state is kept even when a change ticket forces the widgets off, so
    // setChangeOrder() can reapply it later.
    enabled = enable;

    enable = enable && (isChangeOrder == false); //if we are a change ticket, don't enable the UI

    if (shortLocateCB != null) {
      shortLocateCB.setEnabled(enable);

    }

    if (shortLocateLabel != null) {
      shortLocateLabel.setEnabled(enable);
    }

    if (autoLocateComp != null) {
      autoLocateComp.setEnabled(enable);
    }

  }

  public boolean isUsed() {
    checkInit();

    return locateSupported || autoBorrowSupported;
  }

  public void setSide(int newSide) {
    if (!isUsed()) {
      return;
    }

    // enabled holds the side-based state before any change-order blocking, so this comparison sees
    // only side changes. Moving between an enabled side (0, 3, 6) and any other side cancels an
    // approved loan and restores the default locate.
    boolean wasEnabled = enabled;

    side = newSide;
    //enabled only for sides 3, 6 and 0
    setEnabled((side == 3) || (side == 6) || (side == 0));

    if (wasEnabled != enabled) {
      if (autoLocateImpl != null && autoLocateImpl.isApproved()) {
        StringOut.println("OE_AUTO_BORROW side changed - canceling previous approved locate.");
      }

      reset(true); //cancels loan if approved and deselects short locate
    }

    if (autoLocateImpl != null) {
      autoLocateImpl.updateState();
    }
  }

  public void setAccount(OEMessageAccount accountMessage) {
    if (!isUsed()) {
      return;
    }

    initDefaultShortLocate(accountMessage);
  }

  private void initDefaultShortLocate(OEMessageAccount accountMessage) {

    if (!isUsed()) {
      return;
    }

    String defaultLocate = null;

    if (accountMessage != null) {
      String brokerDestinationStr;

      // A destination object gives its display string, and a plain String item is used as typed.
      if (jcbDestination.getSelectedItem() instanceof OEFieldDestination) {
        brokerDestinationStr = ((OEFieldDestination) jcbDestination.getSelectedItem()).getDisplayString();
      }
      else if (jcbDestination.getSelectedItem() instanceof String) {
        brokerDestinationStr = jcbDestination.getSelectedItem().toString();
      }
      else {
        brokerDestinationStr = null;
      }

      defaultLocate = AutoBorrowUtil.getDefaultShortLocate(brokerDestinationStr, accountMessage);
    }

    // Under feature 70 any default is dropped and an empty locate is used.
    if (UserData.getMasterUser().isFeatureEnabled(70)) {
      //short locates are not supported - make sure nothing is currently selected
      defaultLocate = null;
    }

    if (defaultLocate == null) {
      defaultLocate = "";
    }

    // The default is applied only when the auto borrow component exists and holds no approved
    // loan, so an approved locate is never overwritten here.
    if (autoLocateImpl != null && autoLocateImpl.isApproved() == false) {
      setShortLocate(defaultLocate);
      autoLocateImpl.updateState(); //sets tooltip on auto borrow loan button
    }
  }

  public void saveToMessage(OEMessage message, int orderSide) {
    if (!isUsed()) {
      return;
    }

    if (!locateSupported) {
      return;
    }

    boolean isShort = false;

    // Sides 3, 6 and 2 count as short here. Any other side cancels an approved loan and clears the
    // combo instead of writing a locate.
    if ((orderSide == 3) ||
        (orderSide == 6) ||
        (orderSide == 2)) {
      isShort = true;
    }

    if (!isShort) {
      if (autoLocateImpl != null && (autoLocateImpl.isApproved())) {
        StringOut.println("OE_AUTO_BORROW Send order is not a short - canceling previous approved locate.");
      }
      reset(true); //cancels loan if approved and resets short locate combo
    }
    else {
      String locate = getShortLocate();

      //send field only if there is something in the box
      if ((locate != null) && (locate.length() > 0)) {
        
        if (autoLocateImpl != null) {
          AutoBorrowData autoBorrowData = autoLocateImpl.getAutoBorrowData(locate);
          if (autoBorrowData != null) {
            autoBorrowData.saveTo(message);
          }
        }

        // replaceField keeps a single field 384 in the message. It is written only when the combo
        // is not blank.
        OEFieldString locateField = new OEFieldString(384, locate);
        message.replaceField(locateField);
      }
    }
  }

  public void loadFromMessage(OEMessage message) {
    if (!isUsed()) {
      return;
    }

    // A message with no field 384 clears the combo rather than keeping the current locate.
    OEFieldString locateField = (OEFieldString) message.findField(384);
    if (locateField != null) {
      setShortLocate(locateField.getDisplayString());
    }
    else {
      setShortLocate(EMPTY);
    }

    if (autoLocateImpl != null) {

      AutoBorrowData abd = autoLocateImpl.getAutoBorrowData();

      if (abd != null) {
        abd.loadFrom(message, isChangeOrder);

        //update AutoBorrowButton to use same provider as load message - load dialog to use same provider.
        AutoBorrowButton abb = autoLocateImpl.getComponent();
        if (abb != null) {
          abb.setSelectedProviderID(abd.getRequestedProviderId(), true);
        }
      }
    }
  }

  /**
   * Resets the auto borrow state and the short locate combo, then applies the default short locate.
   */
  public void reset(boolean cancelCurrentAutoBorrowLoan) {

    if (!isUsed()) {
      return;
    }

    if (autoLocateImpl != null) {
      autoLocateImpl.reset(cancelCurrentAutoBorrowLoan);
    }

    if (shortLocateCB != null) {
      // Index 0 is the blank entry from getLocationsWithBlank.
      shortLocateCB.setSelectedIndex(0); // select the blank entry
    }

    initDefaultShortLocate(getAccountInfo());
  }

  /**
   * sizeChanged: the order size has changed and the auto borrow state needs to be updated.
   */
  public void sizeChanged() {
    if (!isUsed()) {
      return;
    }
    updateState(); //refresh auto borrow funds button
  }

  public void symbolChanged() {
    if (!isUsed()) {
      return;
    }

    SymbolData sd1 = getSymbolData();
    SymbolData sd2 = lastSubscribedSymbolData;

    if (sd1 == sd2) {
      return; //don't reset any stuff if symbols didn't change
    }

    // Stored before the match test, so the next call compares against the newest data. If either
    // side is null, or both TSymInfo match ignoring center, nothing is reset.
    lastSubscribedSymbolData = sd1;

    if (sd1 != null && sd2 != null) {
      TSymInfo tSymInfo1 = sd1.getTSymInfo();
      TSymInfo tSymInfo2 = sd2.getTSymInfo();

      if (tSymInfo1 != null && tSymInfo2 != null) {
        boolean symbolsMatch = tSymInfo1.equalsIgnoreCenter(tSymInfo2);

        if (symbolsMatch) {
          return; //symbols are basically the same
        }
      }
    }

    //SymbolData changed, symbols are different.

    if (autoLocateImpl != null && autoLocateImpl.isApproved()) {
      StringOut.println("OE_AUTO_BORROW symbol changed - canceling previous approved locate.");
    }

    reset(true/*cancel current loan, if approved*/);
    updateState();
  }

  public void updateState() {
    if (!isUsed()) {
      return;
    }

    if (autoLocateImpl != null) {
      autoLocateImpl.updateState(); //adjust look of button and tooltip
    }
  }

  /**
   * @return - true if the size change is accepted
   */
  public boolean confirmSizeChange(Window parent, int newSize, boolean ignoreChangeTickets) {
    if (!isUsed()) {
      return true;
    }

    // Change tickets skip this check only when ignoreChangeTickets is true.
    if (autoBorrowSupported && (!isChangeOrder || !ignoreChangeTickets)) {
      if (autoLocateImpl != null && autoLocateImpl.isApproved()) {
        // A size at or under the last approved size needs no new approval. lastApprovedSize starts
        // at 0, so with an approved loan any positive new size is checked the first time.
        if (newSize <= lastApprovedSize) {
          return true;
        }

        // lastApprovedSize already holds newSize while the confirm dialog runs and is put back if
        // the change is refused, so a refused increase leaves the old approved size in force.
        int tmpLastApprovedSize = lastApprovedSize;
        lastApprovedSize = newSize;
        boolean changeOK = autoLocateImpl.confirmSizeChange(parent, newSize);
        if (changeOK) {
          updateState();
        }
        else {
          lastApprovedSize = tmpLastApprovedSize; //restore previous size (not updated)
        }
        return changeOK;
      }
    }

    return true;
  }

  public void setShortLocate(String shortLocate) {

    if (!isUsed()) {
      return;
    }

    if (shortLocateCB != null) {
      shortLocateCB.setSelectedItem(shortLocate);

      if (autoLocateImpl != null) {
        autoLocateImpl.shortLocateChanged(shortLocate);
      }
    }
  }

  @Override
  public String getShortLocate() {
    if (!isUsed()) {
      return null;
    }

    String shortLocate = null;

    if (locateSupported) {
      shortLocate = (String) shortLocateCB.getSelectedItem();

      // On an editable combo the editor text wins, so text typed but not yet committed is still
      // returned. The result is trimmed, and it is null when the fields are not used.
      if (shortLocateCB.isEditable()) {
        shortLocate = (String) shortLocateCB.getEditor().getItem();
      }

      if (shortLocate != null) {
        shortLocate = shortLocate.trim();
      }
    }

    return shortLocate;
  }

  /**
   * Set ShortLocate to use when one does not already exist.
   * Setting via OE action calls this method
   */
  public void setOEActionShortLocate(String shortLocate) {

    // Blank or all-space input is stored as null, which also makes shouldUseOEActionValues()
    // false. A null locate leaves the combo untouched.
    if (shortLocate != null) {
      shortLocate = shortLocate.trim();
      if (shortLocate.length() == 0) {
        shortLocate = null;
      }
    }

    oeActionShortLocate = shortLocate;

    if (shortLocate != null) {
      setShortLocate(shortLocate);
    }
  }

  /**
   * Set ApprovalCode to use when one does not already exist.  Setting via OE action calls this method
   */
  public void setOEActionApprovalCode(String approvalCode) {

    if (approvalCode != null) {
      approvalCode = approvalCode.trim();
      if (approvalCode.length() == 0) {
        approvalCode = null;
      }
    }

    oeActionApprovalCode = approvalCode;
  }

  /**
   * Returns ShortLocate if action (and short locate combo) has not been updated by user.
   */
  public String getOEActionShortLocate() {
    if (shouldUseOEActionValues()) {
      return oeActionShortLocate;
    }
    else {
      return null;
    }
  }

  /**
   * Returns ApprovalCode if action (and short locate combo) has not been updated by user.
   */
  public String getOEActionApprovalCode() {
    if (shouldUseOEActionValues()) {
      return oeActionApprovalCode;
    }
    else {
      return null;
    }
  }

  private boolean shouldUseOEActionValues() {


    // Action values count only when both locate and approval code were set. For example, an action
    // locate "ABC" with the combo still showing "ABC" returns true; once the user types "ABD" it
    // returns false.
    if ((oeActionApprovalCode != null) && (oeActionShortLocate != null)) {

      if (shortLocateCB == null) {
        return true;
      }

      String shortLocateComboValue = getShortLocate();
      boolean userEdited = !oeActionShortLocate.equals(shortLocateComboValue);
      return !userEdited;
    }
    else {
      return false;
    }
  }

  public boolean isApproved() {

    if (isUsed()) {
      if (autoLocateImpl != null) {
        return autoLocateImpl.isApproved();
      }
    }

    return false;
  }
  // ***************************  END Short Locate / auto borrow stuff

  /**
   * AutoBorrowSingleOrderModel interface
   * @return size
   */
  @Override
  public int getOrderQuantity(boolean commitSize) {
    int size = 0;

    if (commitSize) {
      try {
        // A failed commit is ignored, and the size is then read from the text as it stands. Empty
        // text gives 0.
        jtfSize.commitEditNotEmpty();
	  }
	  catch (Exception e) {
	    //do nothing
	  }
    }

    if (!Util.isEmpty(jtfSize.getText())) {
      size = jtfSize.getInteger();
    }

    return size;
  }

  //AutoBorrowSingleOrderModel interface
  @Override
  public SymbolData getSymbolData() {
    return getSubscribedSymbolData();
  }

  @Override
  public OEMessageAccount getAccount() {
    return getAccountForCalculator();
  }

  @Override
  public Vector<OEAutoBorrowProvider> getAutoBorrowProviders() {

    OEMessageAccount account = getAccountInfo();

    if (account != null) {
      return OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForCompany(account);
    }

    // No account means no provider list, and callers get null.
    return null;
  }

		/**
		 * checkInit() runs before the flags are read, so they are never read before that call.
		 */
		public boolean shouldShowAutoLocate() {
			checkInit();
			return locateSupported && autoBorrowSupported;
		}

		/**
		 * The auto-borrow provider can be changed only on a new order, never while changing an
		 * existing one.
		 */
		public boolean allowProviderChange() {
			return !isChangeOrder;
		}

		/**
		 * Clears the short locate when the new provider's locate id differs from it, ignoring
		 * case. "AUTO" and a null provider leave it unchanged. getShortLocate() must not return
		 * null here.
		 */
		public void autoBorrowProviderChanged(OEAutoBorrowProvider provider) {
			String shortLocate = getShortLocate();
			if (!shortLocate.equalsIgnoreCase("AUTO") && provider != null
				 && !shortLocate.equalsIgnoreCase(provider.getLocateId())) {
				setShortLocate("");
			}
		}

		/**
		 * A failed locate leaves every field as it was. A successful one fills in the locate and
		 * approval code and sets the order size to the approved quantity, which is also kept in
		 * lastApprovedSize.
		 */
		public void autoLocateComplete(boolean success, AutoBorrowData data) {
			if (success) {
				setOEActionShortLocate(data.getShortLocate());
				setOEActionApprovalCode(data.getLoanReferenceId());
				lastApprovedSize = data.getApprovedQuantity();
				jtfSize.setValue(data.getApprovedQuantity());
			}
		}

		/**
		 * Any clear empties the short locate, whatever data holds.
		 */
		public void autoLocateCleared(AutoBorrowData data) {
			setShortLocate("");
		}
}

	/**
	 * Order matters here. The strategy view is rebuilt first because the panel reads
	 * currentAlgoStrategyView. Order types and strategy values follow the new destination. The
	 * frame is packed only after the panel has changed size, and the OK button is notified last.
	 */
	protected void updateBrokerStrategySettingsPanel(final OEFieldDestination dest, final String code) {
        enableSendButtons(true);
	    updateAlgoStrategyFieldsView(this, getSymbolData(), dest, code, isChangeTicket(), null);

	    if (algoStrategyParametersPanel != null) {
    	    boolean show = true;
    	    if (currentAlgoStrategyView == null) {
    	        show = false;
    	    } else if (isCustomDest && !isViewableParams) {
    	        show = false;
    	    }

            if (show) {
    	        algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);
    	        // With a button bar, the panel gets 5 pixels of top padding as well as the bottom
    	        // padding.
    	        if (hasButtonBar()) {
    	            algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
    	        } else {
    	            algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    	        }
    	    } else {
    	        algoStrategyParametersPanel.updateAlgoStrategyView(null);
    	        algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
    	    }
	    }

	    checkUpdateStrategyOrderTypes(dest);

        notifyAlgoStrategyValues();

    	// fit frame size
	    packVertically();
	    notifyOKButton();
	}

	@Override
    protected void refreshSummaryView() {
	    // Instance field initializers run after the superclass constructor. This null check, and
	    // the ones below, protect calls made while OEView is still being constructed.
	    if (algoStrategyParametersPanel != null) {
	        algoStrategyParametersPanel.refreshSummary();
	    }
	}

	@Override
    protected void loadAlgoFieldsFromMessage(OEMessage msg) {
	    super.loadAlgoFieldsFromMessage(msg);
        if (algoStrategyParametersPanel != null) {
            algoStrategyParametersPanel.refreshSummary();
        }
	}

    /**
     * Reports expanded until the panel exists. After that the panel's own mode decides.
     */
    @Override
    public boolean isBrokerFieldsExpanded() {
        boolean expanded = true;
        if (algoStrategyParametersPanel != null) {
            return algoStrategyParametersPanel.isExpandedMode();
        }
        return expanded;
    }
    @Override
    public void setBrokerFieldsExpanded(boolean expanded) {
        super.setBrokerFieldsExpanded(expanded);
        if (algoStrategyParametersPanel != null) {
            algoStrategyParametersPanel.setExpandedMode(expanded);
        }
    }

    @Override
	public com.rentazo.fa.view.oe.NeoDestinationComboBox getDestinationCB() {
		return jcbDestination;
	}

    @Override
	public com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox getExDestCB() {
		return jcbSubDestination;
	}

    @Override
	public com.rentazo.fa.view.oe.OrderTypeComboBox getOrderTypeCB() {
		return jcbOrderType;
	}

    @Override
	public JComboBox getPeggingCB() {
		return jcbPegging;
	}

    @Override
	public com.rentazo.fa.view.PriceIncrementEditor getPegOffsetField() {
		return jtfPegOffset;
	}

    @Override
	public PriceIncrementEditor getLimitPriceField() {
        return jtfLimitPrice;
    }

    /**
     * The plain limit price field is always first. The buy and sell fields are added only when the
     * layout uses them, so the list has one to three entries.
     */
    @Override
    public List<PriceIncrementEditor> getLimitPriceFields() {
        List<PriceIncrementEditor> list = new ArrayList();
        list.add(jtfLimitPrice);
        if (isBuyLimitPriceFieldUsed()) {
            list.add(jtfLimitPriceBuy);
        }
        if (isSellLimitPriceFieldUsed()) {
            list.add(jtfLimitPriceSell);
        }
        return list;
    }

	@Override
	public PriceIncrementEditor getStopPriceField() {
		return jtfStopPrice;
	}

    public PriceIncrementEditor getDiscrOffsetField() {
		return jtfDiscrOffset;
	}

    @Override
    public SizeIncrementEditor getDiscrQtyField() {
		return jtfDiscrQty;
	}

    @Override
    public INCAIncrementEditor getReserveField() {
		return jtfReserve;
	}

    @Override
    public com.rentazo.fa.view.oe.OETermComboBox getExpireCB() {
		return jcbExpire;
	}

    @Override
    public INCAIncrementEditor getMinFillField() {
		return jtfMinFill;
	}

    public JComboBox getPriorityCB() {
		return jcbNewPriority;
	}

    @Override
    public SizeIncrementEditor getSizeField() {
		return jtfSize;
	}

	public void setOEActionShortLocate(String shortLocate) {
		shortLocateFields.setOEActionShortLocate(shortLocate);
	}

	public String getOEActionShortLocate() {
		return shortLocateFields.getOEActionShortLocate();
	}

	public void setOEActionApprovalCode(String approvalCode) {
		shortLocateFields.setOEActionApprovalCode(approvalCode);
	}

	public String getOEActionApprovalCode() {
		return shortLocateFields.getOEActionApprovalCode();
	}

	public JCheckBox getReserveCheckBox() {
		return jcbReserve;
	}

	public JCheckBox getDiscrOffsetCheckBox() {
		return jcbDiscrOffset;
	}

	public JCheckBox getDiscrQtyCheckBox() {
		return jcbDiscrQty;
	}

	public com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox getSettlementCcyCB() {
		return jcbSettleCcy;
	}

	public EnumComboBox getSettlementTypeCB() {
		return jcbSettleType;
	}

	/**
	 * Loads sub account, custom text and memo fields from the action's attributes. Returns an
	 * error message, or null when there is nothing to report.
	 */
	public String setOEActionSubAccountRelatedFields(OrderAttributes attrs) {
        String ret = null;
        StringAttribute attr = null;

        if ((OESubAccountsData.isFeatureEnabled()) && isLayoutFieldUsed("field.subAccount")) {
            attr = (StringAttribute) attrs.get(1327);
            if (attr != null) {
                // sub account is set
                customText1.setText("");
                customText2.setText("");
                customText3.setText("");
                memoTextField.setText("");
                boolean loadedSuccess = subAccountCombo.loadFromAttributes(attrs);

                // A failed load with no selection is the only case that yields a message. If
                // something is still selected, the dependent fields are refreshed.
                if (subAccountCombo.getSelectedIndex() != -1) {
                    updateSubAccountDependentFields();
                } else if (loadedSuccess == false) {
                    ret = "The SubAccount configured in the action is not available.";
                }
            }
        }

        // These run after the sub account load, so attribute values here take precedence over the
        // texts the sub account set.
        if (isLayoutFieldUsed("field.custom.text1")) {
            setCustomTextFromAttr(customText1, attrs.get(1318));
        }

        if (isLayoutFieldUsed("field.custom.text2")) {
            setCustomTextFromAttr(customText2, attrs.get(1319));
        }

        if (isLayoutFieldUsed("field.custom.text3")) {
            setCustomTextFromAttr(customText3, attrs.get(1563));
        }

        if (isLayoutFieldUsed("field.memo")) {
            attr = (StringAttribute) attrs.get(883);

            if (attr != null) {
                String memo = attr.toString();

                // An empty memo attribute leaves the memo field as it is. The caret goes to 0 so a
                // long memo shows from its beginning.
                if (Util.isNotEmpty(memo)) {
                    memoTextField.setText(memo);
                    memoTextField.setCaretPosition(0);
                }
            }
        }

        return ret;
    }

    public boolean isCustomTicket() {
      // The constant is compared first, so a null viewMorph gives false rather than an exception.
      return OEViewMorph.STANDARD_CUSTOM.equals(viewMorph) && customTicket != null;
    }

    /**
     * Does nothing outside a custom ticket. Button states are refreshed before each side toggle
     * copies the enabled state of its matching trade toggle. Colors are updated last so they
     * reflect that state.
     */
    protected void updateSideButtons() {
      if (! isCustomTicket()) {
        return;
      }

      updateTradeButtonsForCreateTargetState();

      for (SidePlusPriceButton button : sidePlusPriceButtons) {
        button.updateState();
      }
      for (TradeTypeToggleButton button : tradeTypeToggleButtons) {
        button.updateState();
      }
      // A side toggle that is neither of the two trade types it checks keeps its current enabled
      // state.
      if (buySidesToggle.isBuy()) {
          buySidesToggle.setEnabled(buyToggle.isEnabled());
      } else if (buySidesToggle.isBuyCover()) {
          buySidesToggle.setEnabled(buyCoverToggle.isEnabled());
      }
      if (sellSidesToggle.isSell()) {
          sellSidesToggle.setEnabled(sellToggle.isEnabled());
      } else if (sellSidesToggle.isSellShort()) {
          sellSidesToggle.setEnabled(shortToggle.isEnabled());
      }

      buySidesToggle.updateColors();
      sellSidesToggle.updateColors();
    }

    /**
     * A lighter refresh than updateSideButtons that updates only the side-plus-price buttons, and
     * also only on a custom ticket.
     */
    protected void updateSidePlusPriceButtonsPrice() {
      if (! isCustomTicket()) {
        return;
      }

      for (SidePlusPriceButton button : sidePlusPriceButtons) {
        button.updateState();
      }
    }

    private void resetSidePlusPriceButtonText() {
      for (SidePlusPriceButton button : sidePlusPriceButtons) {
        button.resetBaseText();
      }
    }

    public HeldCheckBox getHeldCheckBox()
    {
        return jcbHeld;
    }

    public JButton getSendButton()
    {
        return jbSend;
    }

    /**
     * Combined side-and-price button. Market buttons (orderType 0) send no price; bid or ask
     * buttons (orderType 1) send the price last copied from their PriceButton. Trade types 1, 2, 3
     * and 99 get the Buy, Sell, Short and Cover labels in getBaseText.
     */
    private class SidePlusPriceButton extends NColoredButton
    {
        private int tradeType = -1;
        private int orderType = -1;
        private TradeTypeButton tradeButton = null;
        private PriceButton priceButton = null;
        private final boolean isMkt;
        private final boolean isBid;
        private final boolean isAsk;
        private double price = 0.0f;
        private String baseText = null;

        public SidePlusPriceButton(int side, TradeTypeButton tradeButton)
        {
            this(side, tradeButton, null, false);
        }

        /**
         * A null price button marks a market button.
         */
        public SidePlusPriceButton(int tradeType, TradeTypeButton inTradeButton, PriceButton jbBid, boolean isBidPrice)
        {
            this.tradeType = tradeType;
            this.tradeButton = inTradeButton;
            this.priceButton = jbBid;

            if (jbBid == null)
            {
                isMkt = true;
                orderType = 0;
                isBid = false;
                isAsk = false;

            }
            else
            {
                isMkt = false;
                orderType = 1;
                if (isBidPrice)
                {
                    isBid = true;
                    isAsk = false;
                }
                else
                {
                    isBid = false;
                    isAsk = true;
                }
            }

            setPaintDisabledGray(true);
            addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    doTrade();
                }
            });
        }

        /**
         * Acts only on a custom ticket. The market path passes a null price so no price is sent.
         */
        private void doTrade()
        {
            if (! isCustomTicket())
            {
                return;
            }

            if (isMkt)
            {
                resetFocusDoOrder(new DoOrderParams(tradeType,orderType,null), true);
            }
            else
            {
                resetFocusDoOrder(new DoOrderParams(tradeType,orderType,price), true);
            }
        }

        /**
         * Blank or whitespace-only text clears the custom label, so the default label for the side
         * is used instead.
         */
        public void setText(String defaultText)
        {
            if (Util.isNotEmpty(defaultText, true))
            {
                this.baseText = defaultText.trim();
            }
            else
            {
                this.baseText = null;
            }

            updateDummyLabel();
            updateState();
        }

        /**
         * Measurement label only. It pads the base text with a sample price so the width stays
         * stable whether or not a quote is showing. Without market data no price is ever shown, so
         * no price room is reserved.
         */
        private void updateDummyLabel()
        {
            if (dummyLabel != null)
            {
                String text = getBaseText();

                if (noMarketData)
                {
                    dummyLabel.setText(text + "  ");
                }
                else
                {
                    dummyLabel.setText(text + "  12345.6789  ");
                }
            }
        }

        private Dimension getPrototypePreferredWidth()
        {
            Dimension dim = null;
            if (dummyLabel != null)
            {
                dim = dummyLabel.getPreferredSize();
            }
            return dim;
        }

        /**
         * Reads super.isEnabled so the check uses the state updateEnabledState just set. The price
         * is appended only for bid or ask buttons that are enabled, with market data on and a
         * non-blank price string. For example, "Hit" becomes "Hit  12.34".
         */
        public void updatePrice()
        {
            String priceString = null;
            if (priceButton != null)
            {
                price = priceButton.getPrice();
                priceString = priceButton.getPriceString();
                if (priceString != null)
                {
                    priceString = priceString.trim();
                }
            }

            boolean enabled = super.isEnabled();

            String text = getBaseText();

            if (enabled && (isBid || isAsk) && !noMarketData && Util.isNotEmpty(priceString))
            {
                text = text + "  " + priceString;
            }

            super.setText(text);
        }

        /**
         * Enabled state must be updated before updatePrice, because updatePrice only appends the
         * price when the button is enabled.
         */
        public void updateState()
        {
            updateEnabledState();
            updatePrice();
            setBackground(tradeButton.getBackground());
            setForeground(tradeButton.getForeground());
        }

        /**
         * Returns whether the button may trade, ignoring the side match. When side toggling is on,
         * only the button whose trade type equals the selected trade type is shown and enabled.
         * All of them are hidden when no trade type is selected.
         */
        private boolean updateEnabledState()
        {
            boolean doToggleSideCheck = isToggleTradeButtonsWithSide();
            boolean sideMatches = true;

            boolean enabled = tradeButton.isEnabled() && isCustomTicket() && ! isChangeOrder;
            if (enabled)
            {
                if (! supportsOrderType(this.orderType))
                {
                    enabled = false;
                }
            }

            // Short (3) and Cover (99) are disabled when the account does not allow them, even if
            // every other check passes.
            if (this.tradeType == 3)
            {
                if (! accountAllowsSellShort)
                {
                    enabled = false;
                }
            }

            if (this.tradeType == 99)
            {
                if (! accountAllowsBuyCover)
                {
                    enabled = false;
                }
            }

            if (doToggleSideCheck)
            {
                TradeType selectedTradeType = getSelectedTradeType();
                if (selectedTradeType != null)
                {
                    int side = selectedTradeType.getValue();
                    if (side != tradeType)
                    {
                        sideMatches = false;
                    }
                }
                else
                {
                    sideMatches = false;
                }
                setEnabled(enabled && sideMatches);
                setVisible(sideMatches);
            }
            else
            {
                setEnabled(enabled);
                setVisible(true);
            }

            return enabled;
        }

        public void resetBaseText()
        {
            this.baseText = null;
            updateDummyLabel();
        }

        /**
         * Builds the default label lazily and caches it in baseText. resetBaseText clears the
         * cache so the default is rebuilt. Trade types outside 1, 2, 3 and 99 leave it null.
         */
        private String getBaseText()
        {
            if (baseText == null || baseText.length() == 0)
            {
                String text = null;
                if (isMkt)
                {
                    switch (tradeType)
                    {
                        case 1:
                            text = "Buy MKT";
                            break;
                        case 2:
                            text = "Sell MKT";
                            break;
                        case 3:
                            text = "Short MKT";
                            break;
                        case 99:
                            text = "Cover MKT";
                            break;
                    }
                }
                else
                {
                    switch (tradeType)
                    {
                        case 1:
                            text = isBid ? "Join Bid" : "Take";
                            break;
                        case 2:
                            text = isBid ? "Hit" : "Join Ask";
                            break;
                        case 3:
                            text = isBid ? "Short Bid" : "Short Ask";
                            break;
                        case 99:
                            text = isBid ? "Cover Bid" : "Cover Ask";
                            break;
                    }
                }
                baseText = text;
            }
            return baseText;
        }

        /**
         * The field initializer runs only after the superclass constructor returns, so setFont can
         * be called while this is still null. That is why setFont, updateDummyLabel and
         * getPrototypePreferredWidth all check it for null.
         */
        private JLabel dummyLabel = new JLabel(" Join Ask 12345.6789 ");

        @Override
        public void setFont(Font font)
        {
            if (dummyLabel != null)
            {
                dummyLabel.setFont(font);
            }
            super.setFont(font);
        }

        /**
         * Sizes every button of the same order type to the widest one, so a row does not shift as
         * prices come and go. Non-market buttons also reserve room for a prototype label with a
         * sample price, and the floor is 60 pixels.
         */
        @Override
        public Dimension getPreferredSize()
        {
            Dimension pref = getSuperPreferredSize();
            for (SidePlusPriceButton button : sidePlusPriceButtons)
            {
                if (button != this && this.orderType == button.orderType)
                {
                    Dimension dim = button.getSuperPreferredSize();
                    if (dim.width > pref.width)
                    {
                        pref.width = dim.width;
                    }

                    if (! isMkt)
                    {
                        dim = button.getPrototypePreferredWidth();
                        if (dim != null)
                        {
                            if (dim.width > pref.width)
                            {
                                pref.width = dim.width;
                            }
                        }
                    }
                }

                // This check sits inside the loop, so the button's own prototype width applies
                // only when the list holds at least one button.
                if (! isMkt && dummyLabel != null)
                {
                    Dimension pref2 = dummyLabel.getPreferredSize();
                    if (pref.width < pref2.width)
                    {
                        pref.width = pref2.width;
                    }
                }
            }

            if (pref.width < 60)
            {
                pref.width = 60;
            }
            return pref;
        }

        public Dimension getSuperPreferredSize()
        {
            return super.getPreferredSize();
        }
    }

    /**
     * Builds a create-target message from the ticket fields and passes it on. Returns true only
     * when every check passes and doCreateTargetAndCycle returns without throwing. Any exception
     * is reported through incorrectValueError, missingValueError or orderError, and the method
     * then returns false.
     */
    protected boolean handleCreateTarget(int tradeType, Integer overrideOrderType, Double overridePrice)
    {
        boolean complete = false;
        boolean fieldUsed = false;

        OEToolBar oetb = getToolBar();
        OEMessageAccount currentAccount = null;
        OECustomTicket.CreateTargetSettings createTargetSettings = customTicket.getCreateTargetSettings();


        try
        {
            // Taken before any validation, so the message carries the time the button was pressed.
            long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();

            if (!OEServerConnection.isConnected())
            {
                OEViewLogUtil.showErrorMessage("message.error.not.connected");
                return false;
            }

            SymbolData symbolData = getOrderSymbolData();
            if (symbolData == null || symbolData.getTSymInfo() == null)
            {
                OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                return false;
            }
            OESymbolTextField symbolTextField = getSymbolTextField();
            // Rejects the order when the symbol data no longer matches the symbol typed in the
            // field.
            if (symbolTextField != null && !symbolTextField.isThisTheCurrentSymbol(symbolData))
            {
                OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                return false;
            }
            if (symbolData.isOption())
            {
                OEViewLogUtil.showErrorMessage("message.error.option.wrong.ticket", this);
                return false;
            }
            else if (symbolData.isCashItem())
            {
                OEViewLogUtil.showErrorMessage("message.error.fx.wrong.ticket", this);
                return false;
            }
            else if (SymbolDataUtil.isFuturesRelated(symbolData) && SymbolDataUtil.isSpreadOrMultiLegType(symbolData))
            {
                OEViewLogUtil.showErrorMessage("message.error.noFuturesSpreadFromStockTicket", this);
                return false;
            }

            // An account combo with nothing selected counts as a missing account, even if
            // getAccountInfo would return one.
            if (oetb != null)
            {
                AccountComboBox combo = oetb.getAccountComboBox();
                if (combo != null)
                {
                    OEMessageAccount acct = combo.getSelectedAccount();
                    if (acct == null)
                    {
                        throw new ValueUndefinedException(24, "Account", null);
                    }
                }
            }

            currentAccount = getAccountInfo();
            if (currentAccount == null)
            {
                throw new ValueUndefinedException(24, "Account", null);
            }

            OEMessage targetMessage = OEMessageFactory.createOEMessage(new OEFieldLong(36897, 0));
            targetMessage.addField(new OEFieldDateTime(434, buttonTimeL));

            createTargetField.addCreateTargetSymbolFields(targetMessage, symbolData);

            targetMessage.addField(new OEFieldTradeType(tradeType));

            targetMessage.addField(createField(22, jlSize.getText(), jtfSize));

            int orderType = -1;

            // An explicit order type from a side button wins over the ticket's order type field.
            // If neither supplies one, -1 is sent.
            if (overrideOrderType != null)
            {
                orderType = overrideOrderType;
            }
            else
            {
                OEFieldOrderType orderTypeField = getOrderType();
                if (orderTypeField != null)
                {
                    orderType = orderTypeField.getInteger();
                }
            }

            OEFieldOrderType oTypeField = new OEFieldOrderType(orderType);
            targetMessage.replaceField(oTypeField);


            // With an override, only order type 1 adds the override price. Type 0 adds no price.
            // Without an override, the buy-only or sell-only limit field is used when the layout
            // uses it, otherwise the shared limit field.
            if (overrideOrderType != null)
            {
                if (orderType != 0)
                {
                    if (orderType == 1)
                    {
                        targetMessage.addField(new OEFieldDouble(61, overridePrice));
                    }
                }
            }
            else if (! OEFieldOrderType.isDisplayAsMKT(orderType))
            {
                if (OEFieldTradeType.isBuyType(tradeType) && isBuyLimitPriceFieldUsed())
                {
                    addPrice(targetMessage, oTypeField, jtfLimitPriceBuy, jtfStopPrice);
                }
                else if (OEFieldTradeType.isSellType(tradeType) && isSellLimitPriceFieldUsed())
                {
                    addPrice(targetMessage, oTypeField, jtfLimitPriceSell, jtfStopPrice);
                }
                else
                {
                    addPrice(targetMessage, oTypeField, jtfLimitPrice, jtfStopPrice);
                }
            }

            createTargetField.addCreateTargetTerm(targetMessage, jcbExpire);

            targetMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
            targetMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));

            // Trade types 3, 6 and 99 replace the account type with 4.
            if (tradeType == 3 || tradeType == 6)
            {
                targetMessage.replaceField(new OEFieldAccountType(4));
            }

            if (tradeType == 99)
            {
                targetMessage.replaceField(new OEFieldAccountType(4));
            }

            createTargetField.addCreateTargetRefID(targetMessage);

            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            if (fieldUsed)
            {
                createTargetField.addCreateTargetNotes(targetMessage, symbolData, specialHandlingInstructions);
            }


            // When the custom destination name is not used, the destination just written is copied
            // into the second destination field.
            if (createTargetSettings.isSetTargetDestination())
            {
                targetMessage.addField(createField(42, jlDestination.getText(), jcbDestination, true));
                if (isCustomDest && customDestName != null)
                {
                    targetMessage.addField(new OEFieldString(36969, customDestName));
                }
                else
                {
                    String dest = targetMessage.getString(42);
                    targetMessage.addField(new OEFieldString(36969, dest));
                }
            }

            // The visual effect fires before the target is created, so it shows even if creation
            // then throws.
            if (customTicket != null)
            {
                OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
                if (onSend != null && onSend.isShowVisualEffectOnSend())
                {
                    if (sweepOverLayerUI != null)
                    {
                        sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
                    }
                }
            }

            createTargetField.doCreateTargetAndCycle(symbolData, targetMessage);

            complete = true;
        }
        catch (ValueIncorrectException vie)
        {
            incorrectValueError(vie);
        }
        catch (ValueUndefinedException vue)
        {
            missingValueError(vue);
        }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
            orderError();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            orderError();
        }

        // Clean-up runs only after success. Special instructions are cleared when target notes are
        // set, and the create-target selection is kept or cleared per the settings.
        if (complete)
        {
            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            if (fieldUsed && (createTargetSettings.isSetTargetInternalNotes() || createTargetSettings.isSetTargetExternalNotes()))
            {
                updateSpecialHandlingInstructions(null, true);
            }
            createTargetField.setSelected(createTargetSettings.isKeepCreateTargetSelected());
        }

        return complete;
    }

    @Override
    protected void createTargetStateChanged(boolean createTargetSelected)
    {
        // Side buttons are refreshed so they reflect the currently selected target.
        updateSideButtonsWithTarget(getTargetPluginSelectedTarget());
    }

	// applies the Create Target state to the trade buttons and toggles
	private void updateTradeButtonsForCreateTargetState()
	{
		// Change orders and tickets without create-target support keep their current button state.
		if (createTargetField.isSupported() && !isChangeOrder)
		{
			final boolean createTarget = createTargetField.isSelected();

			jbBuy.setCreateTargetMode(createTarget);
			jbBuyCover.setCreateTargetMode(createTarget);
			jbSell.setCreateTargetMode(createTarget);
			jbSellShort.setCreateTargetMode(createTarget);
			jbSSX.setCreateTargetMode(createTarget);
			// Each setEnabled(isEnabled()) pushes the state back through the component after the
			// mode change; for the toggles, isEnabled returns true in create-target mode, so this
			// stores them as enabled.
			jbBuy.setEnabled(jbBuy.isEnabled());
			jbBuyCover.setEnabled(jbBuyCover.isEnabled());
			jbSell.setEnabled(jbSell.isEnabled());
			jbSellShort.setEnabled(jbSellShort.isEnabled());
			jbSSX.setEnabled(jbSSX.isEnabled());

			buyToggle.setCreateTargetMode(createTarget);
			buyCoverToggle.setCreateTargetMode(createTarget);
			sellToggle.setCreateTargetMode(createTarget);
			shortToggle.setCreateTargetMode(createTarget);
			buyToggle.setEnabled(buyToggle.isEnabled());
			buyCoverToggle.setEnabled(buyCoverToggle.isEnabled());
			sellToggle.setEnabled(sellToggle.isEnabled());
			shortToggle.setEnabled(shortToggle.isEnabled());

			// A sides toggle follows the enabled state of whichever trade type it currently shows.
			if (buySidesToggle.isBuy())
			{
				buySidesToggle.setEnabled(buyToggle.isEnabled());
			}
			else if (buySidesToggle.isBuyCover())
			{
				buySidesToggle.setEnabled(buyCoverToggle.isEnabled());
			}
			if (sellSidesToggle.isSell())
			{
				sellSidesToggle.setEnabled(sellToggle.isEnabled());
			}
			else if (sellSidesToggle.isSellShort())
			{
				sellSidesToggle.setEnabled(shortToggle.isEnabled());
			}

			// This never disables Send; create-target mode can only turn it on.
			jbSend.setEnabled(jbSend.isEnabled() || createTarget);
			if (isLayoutFieldUsed("field.special.instructions"))
			{
				// Special instructions follow the create-target state only when that field is on
				// the layout.
				specialHandlingInstructions.setAlwaysAllow(createTarget);
			}
		}
	}

	// determines the key string to use when setting or retrieving defaults for
	// this orderticket
	// if the key is null or empty, we use the default set id.
	private String getOrderDefaultsSetKey()
	{
		final String defaultSetKey = getSubscribedSymbolRootString();
		// A null, empty or whitespace-only root falls back to the default set ID.
		if (defaultSetKey == null || defaultSetKey.trim().length() <= 0)
		{
			return OrderEntryDefaults.getDefaultSetID();
		}
		return defaultSetKey;
	}

	@Override
	public void checkIfLimitPriceShouldBeMarket()
	{
		OEFieldOrderType otype = getOrderType();
		// A null order type is treated as not market. Only the main limit field has its market
		// flag cleared; the buy and sell fields are left unchanged.
		boolean displayAsMarket = (otype != null) && (OEFieldOrderType.isDisplayAsMKT(otype.getInteger()));
		if (displayAsMarket)
		{
			jtfLimitPrice.setToMarketPrice();
			jtfLimitPriceBuy.setToMarketPrice();
			jtfLimitPriceSell.setToMarketPrice();
		}
		else
		{
			jtfLimitPrice.setIsMarketPrice(false);
		}
	}

	protected class TradeTypeToggleButton extends NColoredToggleButton implements ActionListener
	{
		private TradeTypeButton tradeButton = null;

		private boolean isCreateTargetMode = false;

		private boolean enabledForTarget = true;

		private int tradeType = 0;

		public TradeTypeToggleButton(String text, String name, int tradeType, TradeTypeButton tradeButton)
		{
			super(text);
			// The "toggle." prefix makes the name match layout keys such as "toggle.button.buy".
			setName("toggle." + name);

			this.tradeType = tradeType;
			this.tradeButton = tradeButton;

			addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			// Only selection events are handled; a toggle being deselected inside its group is
			// ignored.
			if (isSelected())
			{
				OrderEntryView.this.selectedTradeTypeChanged(this, true);
			}
		}

		@Override
		public Color getBackground()
		{
			Color bgColor = super.getBackground();
			if (!isSelected())
			{ // when not selected, use the customizable bg color for buttons.
				bgColor = LAFSettings.getButtonBgColor();
			}
			return bgColor;
		}

		@Override
		public Color getForeground()
		{
			Color fgColor = super.getForeground();
			if (!isSelected())
			{ // when not selected, use the customizable fg color for buttons.
				fgColor = LAFSettings.getButtonFgColor();
			}
			return fgColor;
		}

		public int getTradeType()
		{
			return tradeType;
		}

		public boolean isEnabledForTarget()
		{
			return enabledForTarget;
		}

		public void setEnabledForTarget(boolean enabledForTarget)
		{
			this.enabledForTarget = enabledForTarget;
		}

		public boolean isCreateTargetMode()
		{
			return isCreateTargetMode;
		}

		public void setCreateTargetMode(boolean isCreateTargetMode)
		{
			this.isCreateTargetMode = isCreateTargetMode;
		}

		@Override
		public boolean isEnabled()
		{
			// Create-target mode overrides both enabledForTarget and the component's own enabled
			// flag.
			if (isCreateTargetMode())
			{
				return true; // always enabled when in CreateTarget mode.
			}

			if (!isEnabledForTarget())
			{
				return false;
			}

			return super.isEnabled();
		}

		@Override
		public Dimension getPreferredSize()
		{
			// Every toggle reports the width of the widest toggle in tradeTypeToggleButtons, so
			// they all line up; with an empty list it keeps its own size. The others are measured
			// through getSuperPreferredSize, because calling their getPreferredSize would loop
			// back into this override without end.
			Dimension pref = getSuperPreferredSize();

			for (final TradeTypeToggleButton button : tradeTypeToggleButtons)
			{
				if (button != this)
				{
					final Dimension dim = button.getSuperPreferredSize();
					if (dim.width > pref.width)
					{
						pref.width = dim.width;
					}
				}
			}
			return pref;
		}

		@Override
		public Dimension getMinimumSize()
		{
			Dimension min = super.getMinimumSize();
			// The minimum width is capped at 40 so the layout can shrink toggles with long labels.
			if (min.width > 40)
			{
				min.width = 40;
			}
			return min;
		}

		public Dimension getSuperPreferredSize()
		{
			return super.getPreferredSize();
		}

		public void updateState()
		{
			updateEnabledState();

			setBackground(tradeButton.getBackground());
			setForeground(tradeButton.getForeground());
		}

		private boolean updateEnabledState()
		{
			// Toggles are enabled only on a custom ticket that is not a change order, and only
			// while the linked trade button is enabled. The account flags can further disable sell
			// short (3) and buy cover (99).
			boolean enabled = tradeButton.isEnabled() && OrderEntryView.this.isCustomTicket() && !isChangeOrder;

			if (tradeType == 3 && !accountAllowsSellShort)
			{
				enabled = false;
			}
			if (tradeType == 99 && !accountAllowsBuyCover)
			{
				enabled = false;
			}

			setEnabled(enabled);

			// Visibility always mirrors the linked trade button.
			setVisible(tradeButton.isVisible());

			return enabled;
		}
	}

	private boolean isToggleTradeButtonsWithSide()
	{
		boolean toggleTradeButtons = false;
		// Without a custom ticket, or without any side control on the layout, the setting is
		// treated as false.
		if (customTicket != null && (isLayoutFieldUsed("field.tradeType.combo") || isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")
				|| isLayoutFieldUsed("toggle.button.buycover") || isLayoutFieldUsed("toggle.button.sellshort") || isLayoutFieldUsed("toggle.button.buySides")
				|| isLayoutFieldUsed("toggle.button.sellSides")))
		{
			OECustomTicket.MiscSettings misc = customTicket.getMiscSettings();
			toggleTradeButtons = misc.isToggleTradeButtonsWithSide();
		}
		return toggleTradeButtons;
	}

	private void selectedTradeTypeChanged(JComponent source, boolean isUserAction)
	{
		TradeType selectedTradeType = null;

		if (jcbTradeType == source)
		{
			if (isLayoutFieldUsed("field.tradeType.combo"))
			{
				// An event from a combo that is not on the layout yields a null trade type.
				selectedTradeType = (TradeType) jcbTradeType.getSelectedItem();
			}
		}
		else if (source instanceof TradeTypeToggleButton)
		{
			selectedTradeType = getSelectedTradeTypeToggleButton();
		}
		else if (source instanceof SideToggleButton)
		{
			selectedTradeType = getSelectedSidesToggleButton();
		}
		selectedTradeTypeChanged(source, isUserAction, selectedTradeType);
	}

	// receives a unified trade type
	private void selectedTradeTypeChanged(JComponent source, boolean isUserAction, TradeType selectedTradeType)
	{
		// check if the last side was sell and this new event is buy, or the reverse
		final boolean lastSideSell =
				((lastSelectedTradeType == 2 || lastSelectedTradeType == 3 || lastSelectedTradeType == 6)
						? true
						: false);
		final boolean lastSideBuy =
				((lastSelectedTradeType == 1 || lastSelectedTradeType == 99) ? true : false);

		final boolean updatePriceDefaults =
				(((TradeType.isBuy(selectedTradeType) && lastSideSell) || (TradeType.isSell(selectedTradeType) && lastSideBuy) || lastSelectedTradeType == -1)
						? true
						: false);

		setSelectedTradeType(source, selectedTradeType);

		// update the price after the actual trade type is changed.
		if (isUserAction && updatePriceDefaults && isResetLimitPriceOnSideChange())
		{
			// Only the first limit field in use gets the alert, checked in the order main, buy,
			// sell; defaultPrice runs even without symbol data.
			if (getOrderSymbolData() != null)
			{
				if (isLimitPriceFieldUsed())
				{
					jtfLimitPrice.showPriceSetToDefaultAlert();
				}
				else if (isBuyLimitPriceFieldUsed())
				{
					jtfLimitPriceBuy.showPriceSetToDefaultAlert();
				}
				else if (isSellLimitPriceFieldUsed())
				{
					jtfLimitPriceSell.showPriceSetToDefaultAlert();
				}
			}

			defaultPrice(); // update the limit price with the default values
		}
	}

	public void setSelectedSide(int iSide)
	{
		TradeType tradeType = TradeType.fromValue(iSide);
		setSelectedTradeType(null, tradeType);
	}

	private void setSelectedTradeType(JComponent source, TradeType selectedTradeType)
	{
		// Side stays -1 for a null trade type, and the short locate fields get 0.
		int side = -1;
		if (selectedTradeType != null)
		{
			side = selectedTradeType.getValue();
			shortLocateFields.setSide(side);
		}
		else
		{
			shortLocateFields.setSide(0);
		}

		// update the generic selected trade type.
		if (selectedTradeType != null)
		{
			// The component that fired the change is not written back to. Each group of controls
			// is updated only when the event came from somewhere else, or from null for
			// programmatic calls.
			if (source == null || jcbTradeType != source)
			{
				jcbTradeType.setSelectedItemQuietly(selectedTradeType);
			}
			if (source == null || jcbTradeType == source || source instanceof SideToggleButton)
			{
				if (side == 1)
				{
					buyToggle.setSelected(true);
				}
				else if (side == 99)
				{
					buyCoverToggle.setSelected(true);
				}
				else if (side == 2)
				{
					sellToggle.setSelected(true);
				}
				else if (side == 3)
				{
					shortToggle.setSelected(true);
				}
				else if (side == 6)
				{
					// Side 6 (SSX) has no trade-type toggle, so the group is cleared instead of
					// selecting one.
					tradeTypeToggleButtonGroup.clearSelection();
				}
			}

			if (source == null || jcbTradeType == source || source instanceof TradeTypeToggleButton)
			{
				if (side == 1)
				{
					buySidesToggle.setSelected(true);
					buySidesToggle.setBuy();
				}
				else if (side == 99)
				{
					buySidesToggle.setSelected(true);
					buySidesToggle.setBuyCover();
				}
				else if (side == 2)
				{
					sellSidesToggle.setSelected(true);
					sellSidesToggle.setSell();
				}
				else if (side == 3)
				{
					sellSidesToggle.setSelected(true);
					sellSidesToggle.setSellShort();
				}
				else if (side == 6)
				{
					// SSX is shown by deselecting both sides toggles.
					buySidesToggle.setSelected(false);
					sellSidesToggle.setSelected(false);
				}
			}

			NTarget target = getCurrentSelectedTarget();
			jbSend.setEnabled(isTradeTypeComboValid(target));
			updateSideButtons();
		}

		// A null trade type stores -1 here, so the next selection counts as a first selection and
		// resets prices again. The side-change hooks run only when the stored value actually
		// changes.
		if (lastSelectedTradeType != side)
		{
			lastSelectedTradeType = side;

			cycleDestRecommendMessage(17);
			cycleIOISide();
			updatePMSComplianceOrderPlugin();
		}

	}

	// receives a destination
	@Override
	public String doOrderTicketUpdateDestAction(Object destObject)
	{
		String error = null;

		if (isChangeTicket())
		{
			return null; // changetickets can't do this.
		}

		// The flag is true only while setSelectedItem runs; finally clears it even if that call
		// throws.
		inOrderTicketUpdateDestAction = true;
		try
		{
			jcbDestination.setSelectedItem(destObject);
		}
		finally
		{
			inOrderTicketUpdateDestAction = false;
		}

		return error;
	}

	// receives a raw side value.
	@Override
	public String doOrderTicketUpdateSideAction(int side)
	{
		if (isChangeTicket())
		{
			return null; // changetickets can't do this.
		}

		// Only sides 1, 2, 3, 6 and 99 are accepted; any other value returns an error message
		// instead of changing the ticket.
		TradeType ttype = null;
		if (side == 1)
		{
			ttype = TradeType.BUY;
		}
		else if (side == 2)
		{
			ttype = TradeType.SELL;
		}
		else if (side == 99)
		{
			ttype = TradeType.BUY_COVER;
		}
		else if (side == 3)
		{
			ttype = TradeType.SELL_SHORT;
		}
		else if (side == 6)
		{
			ttype = TradeType.SELL_SHORT_EXEMPT;
		}

		if (ttype == null)
		{
			return "Unable to Update Side - unsupported trade type (side) " + side;
		}

		// if a Target is active, then the Target controls the side
		NTarget target = getTargetPluginSelectedTarget();
		// While a Target is active, a request for the Target's own side returns null without
		// changing the selection; any other side is refused.
		if (target != null)
		{
			final int targetSide = target.getSide();
			if (side == targetSide)
			{
				return null;
			}
			return "Unable to Update Side to " + ttype.getName() + " - the order Target controls the side";
		}

		boolean hasSideSelectorControls = isLayoutFieldUsed("field.tradeType.combo") || isLayoutFieldUsed("toggle.button.buy")
				|| isLayoutFieldUsed("toggle.button.sell") || isLayoutFieldUsed("toggle.button.buycover") || isLayoutFieldUsed("toggle.button.sellshort")
				|| isLayoutFieldUsed("toggle.button.buySides") || isLayoutFieldUsed("toggle.button.sellSides");
		// the ticket must have controls that can select the side
		if (!hasSideSelectorControls)
		{
			return "Unable to Update Side - the current ticket controls do not support pre-selecting the Side";
		}

		String error = null;
		if (side == 1)
		{
			if ((isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype)) || isLayoutFieldUsed("toggle.button.buy")
					|| isLayoutFieldUsed("toggle.button.buySides"))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to BUY";
			}
		}
		else if (side == 2)
		{
			if ((isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype)) || isLayoutFieldUsed("toggle.button.sell")
					|| isLayoutFieldUsed("toggle.button.sellSides"))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to SELL";
			}
		}
		else if (side == 99)
		{
			// The buySides toggle alone is enough, even when showBuyCover is false, because &&
			// binds tighter than ||; the combo and buycover toggle count only when showBuyCover is
			// true. The sell short branch below follows the same grouping.
			if (showBuyCover && ((isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype))
					|| isLayoutFieldUsed("toggle.button.buycover")) || isLayoutFieldUsed("toggle.button.buySides"))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to BUY COVER";
			}
		}
		else if (side == 3)
		{
			if (showSellShort && ((isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype))
					|| isLayoutFieldUsed("toggle.button.sellshort")) || isLayoutFieldUsed("toggle.button.sellSides"))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to SELL SHORT";
			}
		}
		else if (side == 6)
		{
			// SSX has no toggle button, so it can be set only through an enabled combo entry.
			if (showSSX && (isLayoutFieldUsed("field.tradeType.combo") && jcbTradeType.isTradeTypeEnabled(ttype)))
			{
				// is action
			}
			else
			{
				error = "Unable to Update Side to SSX";
			}
		}

		if (error == null)
		{
			// This runs as a user action, so an external side update can reset limit prices just
			// like a click.
			selectedTradeTypeChanged(null, true, ttype);
		}

		return error;
	}

	public TradeType getSelectedTradeType()
	{
		TradeType ttype = null;

		// Controls are checked in priority order: combo, then trade-type toggles, then sides
		// toggles. The result is null when none of them is on the layout or none is selected.
		if (isLayoutFieldUsed("field.tradeType.combo"))
		{
			ttype = (TradeType) jcbTradeType.getSelectedItem();
		}
		else if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell") || isLayoutFieldUsed("toggle.button.buycover")
				|| isLayoutFieldUsed("toggle.button.sellshort"))
		{
			ttype = getSelectedTradeTypeToggleButton();
		}
		else if (isLayoutFieldUsed("toggle.button.buySides") || isLayoutFieldUsed("toggle.button.sellSides"))
		{
			ttype = getSelectedSidesToggleButton();
		}

		return ttype;
	}

	private TradeType getSelectedTradeTypeToggleButton()
	{
		TradeType ttype = null;

		if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell") || isLayoutFieldUsed("toggle.button.buycover")
				|| isLayoutFieldUsed("toggle.button.sellshort"))
		{
			TradeTypeToggleButton button = null;

			// If several toggles report selected, the first in the order buy, sell, buy cover,
			// short wins.
			if (buyToggle.isSelected())
			{
				button = buyToggle;
			}
			else if (sellToggle.isSelected())
			{
				button = sellToggle;
			}
			else if (buyCoverToggle.isSelected())
			{
				button = buyCoverToggle;
			}
			else if (shortToggle.isSelected())
			{
				button = shortToggle;
			}

			if (button != null)
			{
				ttype = TradeType.fromValue(button.getTradeType());
			}
		}

		return ttype;
	}

	private TradeType getSelectedSidesToggleButton()
	{
		TradeType ttype = null;

		if (isLayoutFieldUsed("toggle.button.buySides") || isLayoutFieldUsed("toggle.button.sellSides"))
		{
			if (buySidesToggle.isSelected())
			{
				ttype = TradeType.fromValue(buySidesToggle.getSide());
			}
			else if (sellSidesToggle.isSelected())
			{
				ttype = TradeType.fromValue(sellSidesToggle.getSide());
			}
		}

		return ttype;
	}

    /**
     * DR criteria changes always reach the DR instance first, even when the window is unlinked or
     * the ticket is incomplete. A DR message is only cycled to the linked window when symbol data,
     * account, side, a positive size and a non-blank symbol are all present. Any exception while
     * building the message means nothing is cycled.
     */
    private void cycleDestRecommendMessage(int event) {

        getDRInstance().handleDRCriteriaChange(event);

        int linked = getLinked();
        if (linked == 0)
            return;
        SymbolData symbolData = getSymbolData();
        if (symbolData == null) {
            return;
        }

        OEMessageAccount currentAccount = getAccountInfo();
        if (currentAccount == null) {
            return;
        }

        try {

            String symbol = null;
            if (getSymbolTextField() != null)
                symbol = getSymbolTextField().getText();

            // don't send if it doesn't meet DR minimum criteria
            if (getSelectedTradeType() == null
                    || getSizeField().getInteger() <= 0
                    || symbol == null
                    || symbol.trim().length() <= 0) {
                return;
            }

            OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23, currentAccount);

            orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
            orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));

            // Built from both the symbol data's symbol and the typed text in the symbol field.
            orderMessage.addField(createFieldString(19, symbolData
                    .getRentazoSymbol(), getSymbolTextField().getText(), getSymbolTextField()));

            orderMessage.addField(new OEFieldTradeType(getSelectedTradeType()
                    .getValue().intValue()));

            orderMessage.addField(createField(22, getSizeField()
                    .getText(), getSizeField()));

            com.rentazo.fa.event.CycleEventManager.cycle(
                    new com.rentazo.fa.event.CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
                            .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
                            .put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
        } catch (Exception ex) {
        }
    }

    /**
     * Sends the current account to the linked window. Does nothing when unlinked, or when symbol
     * data or account is missing.
     */
    private void cycleAccountMessage() {
        int linked = getLinked();
        if (linked == 0)
            return;
        SymbolData symbolData = getSymbolData();
        if (symbolData == null) {
            return;
        }

        OEMessageAccount currentAccount = getAccountInfo();
        if (currentAccount == null) {
            return;
        }

        com.rentazo.fa.event.CycleEventManager.cycle(
                new com.rentazo.fa.event.CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString(), true)
                        .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
                        .put(CycleEventManager.PARAMS.ACCOUNT_MESSAGE, currentAccount));
    }

    private void cycleIOISide() {
        // this event is only sent for the SAC brand
        if (!CompanyBrand.isSAC())
            return;

        int linked = getLinked();
        if (linked == 0)
            return;
        SymbolData symbolData = getSymbolData();
        if (symbolData == null) {
            return;
        }
        TradeType ttype = getSelectedTradeType();
        // Nothing is cycled while no side is selected.
        if (ttype != null) {
            com.rentazo.fa.event.CycleEventManager.cycle(
                    new com.rentazo.fa.event.CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
                            .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
                            .put(CycleEventManager.PARAMS.IOI_SIDE_CYCLE, ttype.getValue()));
        }
    }

    // set the defaults for the adjustment target details
    @Override
    public void updateAdjTargetDefaults() {

        if (adjTargetField != null) {
            adjTargetField.updateDefaults(getDefaults());
        }
    }

    /**
     * Header and order are parallel lists, so every header.add is paired with exactly one
     * order.add to keep the columns aligned. Optional columns (display size, algo parameters, sub
     * account, memo, custom texts) add both entries or neither.
     */
    @Override
    public void createBasketImportExample(List<String> header, List<String> order, List<String> notesAndHints) {

        try {
            // symbol and exchange are included as optional fields
            addImportTemplateSymbolAndExchange(header, order, notesAndHints);

            // there is no generic way to get the side because this depends on the view
            String side = getSideForExampleImport();

            // capturing the side
            header.add(OEBasketFieldBundle.SIDE_TITLE);
            order.add(side);

            // add size
            int size = jtfSize.getInteger();
            header.add(OEBasketFieldBundle.ORDER_SIZE_TITLE);
            order.add(Integer.toString(size));

            // add account
            String account = null;
            OEMessageAccount currentAccount = super.getAccountInfo();
            if (currentAccount != null) {
                account = currentAccount.getAccountName();
            }
            // A placeholder keeps the account column filled when no account is selected.
            if (account == null) {
                account = "account";
            }
            header.add(OEBasketFieldBundle.ACCOUNT_TITLE);
            order.add(account);

            // add the order type string
            String orderTypeStr = null;
            OEFieldOrderType orderTypeField = getOrderType();
            if (orderTypeField != null) {
                orderTypeStr = orderTypeField.getDisplayString();
            }
            if (orderTypeStr == null) {
                // default - user has not selected non default order type
                orderTypeStr = "MKT";
                // The field is replaced as well as the string, so the price step below always
                // receives a non-null order type.
                orderTypeField = new OEFieldOrderType("MKT");
            }
            header.add(OEBasketFieldBundle.ORDER_TYPE_TITLE);
            order.add(orderTypeStr);

            // add the prices
            addImportTemplateOrderPrice(header, order, orderTypeField, jtfLimitPrice, jtfStopPrice);

            // add the display size - only if reserve is selected and has a value, and if it's ENABLED
            if (jcbReserve.isSelected()) {
                int reserve = jtfReserve.getInteger();
                // A display size column appears only when reserve is checked, the value is
                // positive and the spinner is enabled.
                if ((reserve > 0) && (jtfReserve.isEnabled())) {
                    header.add(OEBasketFieldBundle.DISPLAY_SIZE_TITLE);
                    order.add(Integer.toString(reserve));
                }
            }

            // add the time in force
            OEFieldTerm termField = null;
            String term = (String) jcbExpire.getSelectedItem();
            if (term == null) {
                // default - user has not selected a time in force
                termField = new OEFieldTerm(0);
                term = termField.getDisplayString();
            }
            header.add(OEBasketFieldBundle.TIF_TITLE);
            order.add(term);

            // destination:
            // display the actual destination.  if it is custom, display the custom name
            String dest = null;
            // Destination precedence is: the custom name, then the destination code unless it is
            // "None" (any case), then the label text. For example, a label of " Smart " is written
            // as "smart".
            if (isCustomDest) {
                dest = customDestName;
            }
            // if none was set, look at the code
            if (dest == null) {
                OEFieldDestination destField = getSelectedDestination();
                if (destField != null) {
                    dest = destField.getDestination();
                    if ("None".equalsIgnoreCase(dest))
                        dest = null;
                }
            }
            if (dest == null) {
                dest = jlDestination.getText().toLowerCase().trim();
            }
            header.add(OEBasketFieldBundle.DESTINATION_TITLE);
            order.add(dest);

            // strategy:
            header.add(OEBasketFieldBundle.BROKER_STRATEGY_TITLE);
            boolean strategyAdded = false;

            AlgoStrategy strategy = null;
            if (jcbSubDestination.isEnabled()) {
                strategy = currentAlgoStrategy;
                if (strategy != null) {
                    // save the current strategy view's values into the strategy
                    if (currentAlgoStrategyView != null) {
                        // Saving first makes the example parameters reflect the values currently
                        // on screen rather than stale ones.
                        currentAlgoStrategyView.saveToStrategy();
                    }

                    String name = strategy.getName();
                    if (isCustomDest) {
                        //if a custom destination, the algo strategy name is not reliable.
                        name = customDestStrategy;
                    }

                    // Clearing the strategy here also suppresses the algo parameter column below.
                    // The name is only written when the destination uses a strategy list.
                    if ((name == null) || (name.equals(AlgoStrategyNone.NONE_NAME))) {
                        // setting none to null - same as "none parameters."
                        strategy = null;
                    } else if (isStrategyList) {
                        order.add(name);
                        strategyAdded = true;
                    }
                }
            }

            if (!strategyAdded) {
                // strategy combo box might be disabled
                // but memory might contain a algo strategy selection that can't be mapped
                order.add("");
            }

            // Custom destinations never get an algo parameter column, even when a strategy is
            // selected.
            if (!isCustomDest && (strategy != null)) {
                String algoParameterStr = strategy.getExamplePipedImportString();
                if ((algoParameterStr != null) && (algoParameterStr.length() > 0)) {
                    header.add(OEBasketFieldBundle.ALGO_PARAMETERS_TITLE);
                    order.add(algoParameterStr);

                    // add hints for the algo parameters
                    addImportTempleteAlgoStrategyHints(notesAndHints);
                }
            }

            // Sub Account
            SubAccount subAccount = null;
            boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
            if (subAccountFieldUsed) {
                header.add("Sub Account");
                subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                // A "none" sub account, or one with no name, is written as an empty value so the
                // column still lines up.
                if ((subAccount != null) && subAccount.getName() != null && !subAccount.isNoneSubAccount()) {
                    order.add(subAccount.getName());
                } else {
                    order.add("");
                }
            }

            //memo
            boolean fieldUsed = isLayoutFieldUsed("field.memo");

            if (fieldUsed) {
                header.add("Memo");
                String memo = memoTextField.getText();
                // Text that is blank after trimming is written as an empty value. Otherwise it is
                // written trimmed.
                if (Util.isNotEmpty(memo, true)) {
                    memo = memo.trim();
                    order.add(memo);
                } else {
                    order.add("");
                }
            }

            //custom text1
            fieldUsed = isLayoutFieldUsed("field.custom.text1");

            if (fieldUsed) {
                header.add("CustomText1");
                String customText = customText1.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                } else {
                    order.add("");
                }
            }

            //custom text2
            fieldUsed = isLayoutFieldUsed("field.custom.text2");

            if (fieldUsed) {
                header.add("CustomText2");
                String customText = customText2.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                } else {
                    order.add("");
                }
            }

            //custom text3
            fieldUsed = isLayoutFieldUsed("field.custom.text3");

            if (fieldUsed) {
                header.add("CustomText3");
                String customText = customText3.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                } else {
                    order.add("");
                }
            }
        } catch (Exception ex) {
            // An exception ends the build part way, so the lists can hold only some of the
            // columns.
            ex.printStackTrace();
        }
    }

    /**
     * Uses the selected trade type's name, or the placeholder "BUY or SELL" when there is none.
     */
    private String getSideForExampleImport() {
        String side = null;
        TradeType tradeType = getSelectedTradeType();
        if (tradeType != null) {
            side = tradeType.getName();
        }
        if (side == null) {
            side = "BUY or SELL";
        }
        return side;
    }

    /**
     * The target details panel is rebuilt once the master view is set.
     */
    @Override
    public void setMasterView(com.rentazo.fa.view.oe.OEMasterView masterView) {
        super.setMasterView(masterView);

        initTargetDetailsPanel();
    }

    @Override
    public void notifyCurrentActiveView(boolean currentActiveView) {
        super.notifyCurrentActiveView(currentActiveView);

        // when an active tab gets switched, refresh the target details panel
        initTargetDetailsPanel();
    }

    /**
     * The target details panel content depends on whether the layout uses "target.plugin.panel".
     */
    private void initTargetDetailsPanel() {
        super.initTargetDetailsPanel(targetDetailsHolderPanel, isLayoutFieldUsed("target.plugin.panel"), OECustomTicket.SecurityType.TARGET_STOCK);

    }

    /**
     * Runs only when the sub account feature is on and the layout has the sub account field.
     * During a destination update action, the fields are left untouched unless the selected
     * destination has sub accounts configured by destination.
     */
    private void updateSubAccountDependentFields() {
        if (OESubAccountsData.isFeatureEnabled() && isLayoutFieldUsed("field.subAccount")) {
            if (inOrderTicketUpdateDestAction) { // to prevent the sub account from being wiped out
                OEFieldDestination destField = getSelectedDestination();
                if (destField == null) {
                    return;
                } else if (!OESubAccountsData.hasSubAccountsByDestConfigured(destField)) {
                    return;
                }
            }
            // All four fields are cleared first, so a null or "none" sub account leaves them empty
            // rather than keeping the previous account's values.
            memoTextField.setText(null);
            customText1.setText(null);
            customText2.setText(null);
            customText3.setText(null);
            SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
            if ((subAccount != null) && !subAccount.isNoneSubAccount()) {
                memoTextField.setText(subAccount.getMemo());
                customText1.setText(subAccount.getCustomText1());
                customText2.setText(subAccount.getCustomText2());
                customText3.setText(subAccount.getCustomText3());
                // Moving the caret to 0 shows the start of text that is longer than the field.
                memoTextField.setCaretPosition(0);
                customText1.setCaretPosition(0);
                customText2.setCaretPosition(0);
                customText3.setCaretPosition(0);
            }
        }
    }

    /**
     * Repopulates for the current symbol, destination and account, then refreshes the memo and
     * custom text fields from the new selection.
     */
    private void populateSubAccountCombo() {
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.populateSubAccountCombo(getOrderSymbolData(),
                    getDefaults(),
                    getSelectedDestination(),
                    getAccountInfo(), false, subAccountListener);
            updateSubAccountDependentFields();
        }
    }

    /**
     * The selection is cleared even when the feature is off. Defaults are applied and the
     * dependent fields refreshed only when it is on.
     */
    private void setDefaultSubAccount() {
        // clear the current selection before applying the default
        subAccountCombo.setSelectedIndex(-1);
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.setDefaultSubAccount(subscribedSymbolData,
                    getDefaults(),
                    getSelectedDestination(),
                    getAccountInfo());
            updateSubAccountDependentFields();
        }
    }

    /**
     * Only fills an empty or "none" selection. Dependent fields are refreshed only when the combo
     * reports that it applied a default.
     */
    private void setDestDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            // set this destination's default if nothing is already selected
            if ((current == null || current.isNoneSubAccount())
                    && subAccountCombo.setDestDefaultSubAccount(getSelectedDestination()))
                updateSubAccountDependentFields();
        }
    }

    /**
     * Same rule as the destination default: an existing real selection is never replaced.
     */
    private void setAcctDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            // set this account's default if nothing is already selected
            if ((current == null || current.isNoneSubAccount())
                    && subAccountCombo.setAcctDefaultSubAccount(getAccountInfo()))
                updateSubAccountDependentFields();
        }
    }

    /**
     * The default memo is looked up in the order default set for the subscribed symbol's security
     * and exchange set. With no subscribed symbol or no configured property, the field is set to
     * "".
     */
    private void setDefaultMemoField() {

        String memo = null;

        // look up the default memo for the symbol's security and exchange set
        if( subscribedSymbolData !=null ){
            String exchangeId = OrderEntryDefaults
                    .getSecurityAndExchangeSetID(subscribedSymbolData
                            .getExchangeInt());

            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(exchangeId);

            memo = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(),
                    defaultSet, "oe.default.memo");
        }

        if (memo != null) {
            memoTextField.setText(memo);
        } else {
            memoTextField.setText("");
        }
    }

    /**
     * Auto-send contract: when no side click is scheduled, this method itself calls
     * notifyAutoSendComplete(false) exactly once. When a click is scheduled, the handler is kept
     * in autoSendOrderTicketAction and completion is left to the send path. Change tickets and a
     * null side always abort.
     */
    @Override
    public void handleAfterUpdateAutoSendAction(
            TradeType ttype,
            AutoSendOrderActionHandler autoSendAction) {
        // The side must be defined
        if (isChangeTicket() || ttype == null) {
            // the action needs to notify when it is complete
            autoSendAction.notifyAutoSendComplete(false);  // Abort

            return;
        }

        // otherwise implement the auto send
        boolean sendAborted = true; // default to send aborted

        // get the command notation
        String autoSendCommand = UpdateAutoSendOrderPanel.AUTO_SEND_ORDER_COMMAND;

        // get the error message to report, if there is no send
        String errorMessage = null;

        int side = ttype.getValue();
        // "Use Ticket Side" requires a custom ticket with exactly one trade button. A null button
        // is reported as the multiple-button case.
        if (side == 0) {  // "Use Ticket Side"
            if (!isCustomTicket()) {
                errorMessage = "Your action button is configured to send the order after applying the \naction updates. However, the order ticket must be a custom ticket to \nuse the action \"Use Ticket Side\" setting.";
            } else {
                // get the only trade button on the order ticket
                JButton tradeButton = getOneAndOnlyTradeButton(customTicket, getLayoutComponentMap());
                if (tradeButton != null) {
                    StringOut.println("The Order Ticket Update action button is running the ["
                            + autoSendCommand + "] command using the action configured Ticket Side with Send button");

                    this.autoSendOrderTicketAction = autoSendAction;

                    sendAborted = false;

                    // press the single Side button later on the EDT to simulate the user action
                    final JButton fButton = tradeButton;  // a final reference to the tradeButton
                    // invokeLater lets the current event finish before the click. doClick holds
                    // the button pressed for 400 ms, as a user press would.
                    SwingUtilities.invokeLater(() -> fButton.doClick(400));

                } else {
                    errorMessage = "Your action button is configured with \"Use Ticket Side\" to Send the Order \nafter applying the action updates. However, the order ticket has multiple \nSide buttons for sending the order. The \"Use Ticket Side\" setting requires \nthe ticket have only a single Send button.";
                }
            }
        } else {
            TradeTypeButton sideButton = null;
            // These cases match the values given to each side button's constructor. Any other
            // value leaves sideButton null with no error message, so the send is aborted silently
            // with no popup.
            switch (side) {
                case 1:
                    sideButton = jbBuy;
                    break;
                case 2:
                    sideButton = jbSell;
                    break;
                case 3:
                    sideButton = jbSellShort;
                    break;
                case 6:
                    sideButton = jbSSX;
                    break;
                case 99:
                    sideButton = jbBuyCover;
                    break;
            }
            if (sideButton != null) {
                // A side that is disabled on this ticket is reported to the user instead of being
                // clicked.
                if (sideButton.isEnabled()) {
                    StringOut.println("The Order Ticket Update action button is running the ["
                            + autoSendCommand + "] command using the action configured Side: " + ttype.getName()
                    );
                    this.autoSendOrderTicketAction = autoSendAction;

                    // From here, the click's send handling is responsible for notifying completion
                    // through the stored handler.
                    sendAborted = false; // the completion is notified by the actual send

                    final TradeTypeButton fsendButton = sideButton;  // final ref to the sendButton
                    // press the side button later on the EDT to simulate the user action
                    SwingUtilities.invokeLater(() -> fsendButton.doClick(300));

                } else {
                    errorMessage = "Your action button is configured to trigger a " + ttype.getName()
                            + " order after applying \n"
                            + "the action updates. However, the side is currently not enabled for the ticket.";
                }
            }
        }
        if (errorMessage != null) {
            // log the error and notify the user to the error
            String warnMessage = "The Order Ticket Update action was unable to Auto-Send the Order";
            String popupMessage = warnMessage + " \n\n" + errorMessage;
            // The log line is flattened to one line. For example, "ticket. \nHowever" becomes
            // "ticket.  However" and then "ticket. However". Only non-overlapping pairs of spaces
            // are collapsed, so three spaces become two.
            String debugLogMsg = warnMessage + ". " + errorMessage.replace("\n", " ").replace("  ", " ");
            StringOut.println(debugLogMsg);
            // show the dialog later on the EDT
            SwingUtilities.invokeLater(() ->  JOptionPane.showMessageDialog(this, popupMessage, "Action Warning!", JOptionPane.WARNING_MESSAGE));
        }

        // finalize the auto send if there was no trade sent through the usual areas
        if (sendAborted) {
            // the action needs to notify when it is complete and that there was no order sent
            autoSendAction.notifyAutoSendComplete(false);
        }
    }
}

/* end OrderEntryView */
