package com.rentazo.fa.view.oe.options;
import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolTradeBidAskChangedEvent;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataFilter;
import com.rentazo.fa.data.oc.OptionExerciseTypeBitSet;
import com.rentazo.fa.data.oc.OptionRootData;
import com.rentazo.fa.data.oc.OptionTypeBitSet;
import com.rentazo.fa.data.oc.OptionTypeFieldColorPrefs;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEDataUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldExchange;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOptionExerciseType;
import com.rentazo.fa.data.oe.OEFieldOptionOpenClosed;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldSymbolAltId;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.extrainfo.AlgoStrategyNone;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.AutoPluginActionEvent;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.tm.options.TargetOption;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.OptionDisplaySettingsEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.laf.editor.LAFOptionTypeColors;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oc.OCDataStateModel;
import com.rentazo.fa.view.oc.OCView;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.INCAIncrementReserveEditor;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.SubAccountComboBox;
import com.rentazo.fa.view.oe.TermComboBox;
import com.rentazo.fa.view.oe.ValueIncorrectException;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.plugin.ChangeTicketPluginParent;
import com.rentazo.fa.view.toolbar.selection.LinkedPropertyButton;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Options order entry ticket. It picks a layout style from the window type or a custom ticket,
 * then builds and wires all fields in init.
 */
public class OptionsTicket extends OEView implements 
	SymbolTextFieldChangedListener, OKButtonNotifier,
	HasExampleImportTemplate {
    /** Enum to indicate window style */
    public enum WindowStyle
    {
        STANDALONE, COMPONENT
    }

    /**
     * Each constant carries the ticket style label used as the order source. The preference
     * strings "styleA", "styleB", "styleC" and "styleCustom" are mapped separately in
     * getViewPreferences and updateWindowLayout.
     */
    public enum Style {
        BUY_SELL_PLAIN_BUTTONS("Style A"),
        CALL_PUT_RADIO_BUTTONS("Style B"),
        BUY_SELL_PLAIN_BUTTONS_REVERSED("Style C"),
        CUSTOM("Custom");

        private final String orderSourceTicketStyle;

        Style(String orderSourceTicketStyle) {
            this.orderSourceTicketStyle = orderSourceTicketStyle;
        }

        public String getOrderSourceTicketStyle() {
            return orderSourceTicketStyle;
        }
    }
	
	protected static ResourceHandler brandBundle = ResourceManager.getResourceHandler(
			"com.rentazo.fa.resources.Brand", IdeaLinkResourceLocationIdentifier
					.getResourceLocationIdentifier());
	private static final Logger log = LoggerFactory
			.getLogger(OptionsTicket.class);
	/**
	 * A named logger separate from the class logger, so ticket creation output can be routed or
	 * leveled on its own.
	 */
	private static final Logger oeLog = LoggerFactory.getLogger("oe.ticket.create");
	private static final String MKT_VALUE_LABEL = "Value";
	private static final String MKT_ADV_LABEL = "%ADV";
	private static final String MKT_VOLUME_LABEL = "Volume";
	private static final String MKT_CHANGE_LABEL = "Chg%";
	private static final String MKT_SHARES1M_LABEL = "Size/$1M";
	public static final String STOCK_VIEW = "Stock Ticket";
	public static final String OPTION_VIEW = "Option Ticket";
	/**
	 * This reads brandBundle during class initialization, so brandBundle must stay declared above
	 * it; static fields initialize in textual order, and moving line 99 below this would leave
	 * brandBundle null here.
	 */
	private static final String RESTRICTED_ADDITIONAL_INFO = brandBundle
	.getString("RestrictedAdditionalInfo");
	private static final String UNKNOWN = "???";
	private static final String COPY_OPTION_STRING = "Copy Option Symbol";
	private static final String STRIKE_DISPLAY_LABEL = "Strike (style 2)";
	
	private static final String CALL_PUT_RADIO_PANEL = "Call / Put Radio Buttons";
	private static final String CALL_PUT_TOGGLE_BUTTON = "Call / Put Toggle Buttons";
	
	private static final String BUY_LIMIT_PRICE_LABEL = "Buy Limit Price";
	private static final String SELL_LIMIT_PRICE_LABEL = "Sell Limit Price";
	private static final String BUY_SELL_BUTTON_LABEL = "Buy / Sell Button";
	private static final String BUY_SELL_RADIO_LABEL = "Buy / Sell Radio Buttons";
	
	private static final String POSITION_FIELD_NAME = "Position Open/Close";
	private static final String EQUITY_POSITION_FIELD = "Equity Position";
	private static final String FILL_FIELD_LABEL = "Fill Part/AON";

    /**
     * This is the size label followed by " Keypad", used as the display name of the keypad layout
     * field.
     */
    private static final String SIZE_KEYPAD_LABEL = OptionsStrings.SIZE_LABEL + " Keypad";
	private static final String SYMBOL_DESC_LABEL = "Symbol Description";
	private static final String SYMBOL_DESC_TEXT = "(symbol description)";
	private static final String ORDER_SUMMARY_LABEL = "Order Summary";
	
	private static final String COPY_OPTION_ACTION = "copyOptionSymbolAction";

	private static final String LAST_LABEL = OrderEntryStrings.LAST_STRING;
	private static final String BID_LABEL = OrderEntryStrings.BID_STRING;
	private static final String ASK_LABEL = OrderEntryStrings.ASK_STRING;
	private static final String MID_LABEL = "Mid";

	private static final String MEMO_LABEL = "Memo";
	private static final String CUSTOM_TEXT_1 = "Custom Text 1";
	private static final String CUSTOM_TEXT_2 = "Custom Text 2";
	private static final String CUSTOM_TEXT_3 = "Custom Text 3";
	private static final String SUB_ACCOUNT = OrderEntryStrings.LABEL_SUB_ACCOUNT;
	private static final String SPACE = " ";
	
	private static final boolean DEFAULT_SHOW_CONFIRM = true;
	private static final int INT_ADJUST_VALUE = 100;
	private static final double DOUBLE_ADJUST_VALUE = 0.25;
	
	/**
	 * Ctrl+C accelerator used for the copy option symbol action.
	 */
	private static KeyStroke COPY_OPTION_ACCELERATOR = KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK);

    /**
     * One shared constraints object is reused. Each xy call overwrites it just before the
     * component is added.
     */
    private CellConstraints cell = new CellConstraints();

	private OptionTicketToolBar optionsToolBar;

	private final JLabel symbolLabel = new MinJLabel(OptionsStrings.SYMBOL_LABEL);
	private final JLabel monthLabel = new MinJLabel(OptionsStrings.MONTH_LABEL);
	/**
	 * The two trailing spaces widen the strike label beyond its text.
	 */
	private final JLabel strikeLabel = new MinJLabel(OptionsStrings.STRIKE_LABEL + "  ");
	private final JLabel callPutLabel = new MinJLabel(OptionsStrings.CALL_PUT_LABEL);
	private final JLabel equityPosLabel = new MinJLabel(OptionsStrings.EQUITY_POS_LABEL);
	private final JLabel positionLabel = new MinJLabel(OptionsStrings.POSITION_LABEL);

    //Label components
    private final JLabel destLabel = new MinJLabel(OptionsStrings.DEST_LABEL);
	private final JLabel exDestLabel = new MinJLabel(OptionsStrings.EXDEST_LABEL);
	private final JLabel expireLabel = new MinJLabel(OptionsStrings.EXPIRE_LABEL);
	private final JLabel sizeLabel = new MinJLabel(OptionsStrings.SIZE_LABEL);
	private final JLabel orderTypeLabel = new MinJLabel(OptionsStrings.ORDER_TYPE_LABEL);
	private final JLabel limitPriceLabel = new MinJLabel(OptionsStrings.LIMIT_PRICE_LABEL);
	private final JLabel limitPriceLabelBuy = new MinJLabel(OptionsStrings.BUY_LIMIT_LABEL);
	private final JLabel limitPriceLabelSell = new MinJLabel(OptionsStrings.SELL_LIMIT_LABEL);
	private final JLabel stopLimitLabel = new MinJLabel(OptionsStrings.STOP_LIMIT_LABEL);
	private final JLabel fillLabel = new MinJLabel(OptionsStrings.FILL_LABEL);
	
	private final JLabel comdtyRiskLabel = new MinJLabel("Commodity Risk");
	/**
	 * The leading space offsets the text inside the label.
	 */
	private final JLabel lastPriceLabel = new LAFFocusLabel(SPACE + LAST_LABEL);
	private final JLabel bidPriceLabel = new LAFFocusLabel(SPACE + BID_LABEL);
	private final JLabel askPriceLabel = new LAFFocusLabel(SPACE + ASK_LABEL);
	private final JLabel midPriceLabel = new LAFFocusLabel(SPACE + MID_LABEL);

    /**
     * The text is a single space rather than empty, so each button takes a text line's height
     * before any price is shown.
     */
    private final PriceButton lastPriceButton = new PriceButton(" ");
	private final PriceButton bidPriceButton = new PriceButton(SPACE);
	private final PriceButton askPriceButton = new PriceButton(SPACE);
	private final PriceButton midPriceButton = new PriceButton(SPACE);
	
	private final JPanel strikeLabelPanel = new JPanel();
	private final JPanel strikeFieldPanel = new JPanel();
	private final JPanel callPutRadioPanel = new JPanel();
	private final JPanel buySellLabelPanel = new JPanel();
	private final JPanel buySellRadioPanel = new JPanel();

    /**
     * Text field holding the option symbol.
     */
    private final OESymbolTextField symbolField = new OESymbolTextField();
	private final OESymbolTextField optionSymbolField = new OESymbolTextField();
	private final SymbolDescField symbolDescLabel = new SymbolDescField();
	
	private final CallPutToggleButton callPutButton = new CallPutToggleButton();
	/**
	 * Call is selected at start, matching isCall's role as the option type flag.
	 */
	private final JRadioButton callRadio = new JRadioButton(
			OptionsStrings.CALL_LABEL, true);
	private final JRadioButton putRadio = new JRadioButton(
			OptionsStrings.PUT_LABEL);
	
	/**
	 * Buy is selected at start among the radio buttons.
	 */
	private final JRadioButton buyRadio = new JRadioButton(
			OptionsStrings.BUY_LABEL2, true);

    /**
     * Radio button selecting SELL transaction in CALL_PUT_RADIO_BUTTONS style.
     */
    private final JRadioButton sellRadio = new JRadioButton(OptionsStrings.SELL_LABEL2);
	
	private final List<JButton> tradeTypeButtons = new ArrayList<JButton>();
	private final TradeTypeButton buyButton = new TradeTypeButton(
			OptionsStrings.BUY_LABEL);
	private final TradeTypeButton sellButton = new TradeTypeButton(
			OptionsStrings.SELL_LABEL);
	/**
	 * Shares the sell caption with sellButton until its text is changed.
	 */
	private final TradeTypeButton buySellButton = new TradeTypeButton(
			OptionsStrings.SELL_LABEL); // default = sell
	
	// trade type / side: 1 = buy, 2 = sell
	private final List<TradeTypeToggleButton> tradeTypeToggleButtons = new ArrayList<TradeTypeToggleButton>();
	protected ButtonGroup tradeTypeToggleButtonGroup = new ButtonGroup();
	/**
	 * Each toggle carries its side code and is tied to the matching trade button, so buyToggle and
	 * sellToggle must stay paired with buyButton and sellButton.
	 */
	protected TradeTypeToggleButton buyToggle = new TradeTypeToggleButton(
			OrderEntryStrings.BUY_BUTTON_STRING, 1, buyButton);
	protected TradeTypeToggleButton sellToggle = new TradeTypeToggleButton(
			OrderEntryStrings.SELL_BUTTON_STRING, 2, sellButton);

    /** Whether opening a position is enabled */
    private boolean openPosEnabled = true;

    /** Whether closing a position is enabled */
    private boolean closePosEnabled = true;

    /**
     * Buy buttons pass 1 with buyButton and sell buttons pass 2 with sellButton. The third
     * argument is 0 for the Open variants, 1 for the Close variants and null for buttons with
     * neither. buyButton, sellButton, bidPriceButton and askPriceButton are inherited, and field
     * initializers run only after the OEView constructor returns, so these buttons receive
     * whatever that constructor left in those fields.
     */
    protected final QuickTradeButton buyOpenButton = new QuickTradeButton(1, buyButton, Integer.valueOf(0));

	protected final QuickTradeButton buyCloseButton =
			new QuickTradeButton(
					1,
					buyButton,
					Integer.valueOf(1));

	protected final QuickTradeButton sellOpenButton =
			new QuickTradeButton(
					2,
					sellButton,
					Integer.valueOf(0));

	protected final QuickTradeButton sellCloseButton =
			new QuickTradeButton(
					2,
					sellButton,
					Integer.valueOf(1));

	protected final QuickTradeButton buyBidButton =
			new QuickTradeButton(
					1,
					buyButton,
					null,
					Integer.valueOf(1),
					bidPriceButton,
					true);

	protected final QuickTradeButton buyAskButton =
			new QuickTradeButton(
					1,
					buyButton,
					null,
					Integer.valueOf(1),
					askPriceButton,
					false);

	protected final QuickTradeButton sellBidButton =
			new QuickTradeButton(
					2,
					sellButton,
					null,
					Integer.valueOf(1),
					bidPriceButton,
					true);

	protected final QuickTradeButton sellAskButton =
			new QuickTradeButton(
					2,
					sellButton,
					null,
					Integer.valueOf(1),
					askPriceButton,
					false);

	protected final QuickTradeButton buyBidOpenButton = new QuickTradeButton(
			1, buyButton, 0, 1, bidPriceButton, true);
	protected final QuickTradeButton buyAskOpenButton = new QuickTradeButton(
			1, buyButton, 0, 1, askPriceButton, false);
	protected final QuickTradeButton sellBidOpenButton = new QuickTradeButton(
			2, sellButton, 0, 1, bidPriceButton, true);
	protected final QuickTradeButton sellAskOpenButton = new QuickTradeButton(
			2, sellButton, 0, 1, askPriceButton, false);
	protected final QuickTradeButton buyBidCloseButton = new QuickTradeButton(
			1, buyButton, 1, 1, bidPriceButton, true);
	protected final QuickTradeButton buyAskCloseButton = new QuickTradeButton(
			1, buyButton, 1, 1, askPriceButton, false);
	protected final QuickTradeButton sellBidCloseButton = new QuickTradeButton(
			2, sellButton, 1, 1, bidPriceButton, true);
	protected final QuickTradeButton sellAskCloseButton = new QuickTradeButton(
			2, sellButton, 1, 1, askPriceButton, false);
	
	/**
	 * Market buttons pass 0 as the fourth argument where every price-linked button passes 1, and
	 * they take no price button.
	 */
	protected final QuickTradeButton buyMktButton = new QuickTradeButton(
			1, buyButton, null, 0);
	protected final QuickTradeButton sellMktButton = new QuickTradeButton(
			2, sellButton, null, 0);

	private final List<QuickTradeButton> quickTradeButtonList = new ArrayList<QuickTradeButton>();

    final QuickTradeComboBox sidePositionCombo = new QuickTradeComboBox();
    final JButton clearButton = new NColoredButton(" " + OrderEntryStrings.CLEAR_BUTTON_STRING + " ");
    final JButton sendButton = new NColoredButton(" " + OrderEntryStrings.SEND_BUTTON_STRING + " ");

    private final DefaultComboBoxModel expMonthModel = new DefaultComboBoxModel();
    private final JComboBox expMonthCombo = new ExpirationDateComboBox(expMonthModel);
    private final DefaultComboBoxModel strikePriceModel = new DefaultComboBoxModel();
    private final NJComboBox strikePriceCombo = new StrikeComboBox(strikePriceModel);
    private final OptionTypeIndicator optionTypeIndicator = new OptionTypeIndicator();

    private final JComboBox equityPosCombo = new JComboBox();

    private final JComboBox positionCombo = new JComboBox();
    private final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);
    private final AlgoStrategyComboBox exDestCombo = new AlgoStrategyComboBox();
    private final OETermComboBox expireCombo = new OETermComboBox(this);
    private final OrderTypeComboBox orderTypeCombo = new OrderTypeComboBox(this);
    private final JComboBox fillCombo = new JComboBox();

    private SizeButtonGrid sizeButtonGrid = null;
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
            6);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            6, false);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldBuy = SpinnerSkin.createStyledPriceSpinner(
            SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner limitPriceFieldSell = SpinnerSkin.createStyledPriceSpinner(
            SpinnerSkin.Style.NORMAL, 6, false);
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL,
            6, false);
    protected final JCheckBox displaySizeCheckBox = new JCheckBox(OrderEntryStrings.DISPLAY_STRING);
    protected final SpinnerSkin.StyledSizeSpinner displaySizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL,
            6);
    protected SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

    protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

    protected final CommodityRiskField comdtyRiskCombo = new CommodityRiskField();

    protected JPanel targetDetailsHolderPanel = new JPanel();

    // confirmation panel display
    private JPanel confirmPanel;
	private JPanel confirmInnerPanel;
	private JLabel confirmLabel;

    private final JPanel mainStylePanel = new JPanel();

    private JPanel ticketButtonBar = null;

    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;

    private Font fConfirmFont = FontList.getDefaultFont().deriveFont(Font.BOLD, ScaleUtil.deriveSize(11));

    private UniversalNumberFormat universalFormat = new UniversalNumberFormat(new StrictRoundDecimalFormat());
    private HeldCheckBox jcbHeld = new HeldCheckBox();

	private final OrderMktValueFields orderMktValueFields;
	private final CreateTargetTicket createTargetField;
	private final JLabel memoLabel;
	private final JLabel customText1Label;
	private final JLabel customText2Label;
	private final JLabel customText3Label;
	private final JLabel subAccountLabel;
	protected final JTextField memoTextField;
	protected final JTextField customText1;
	protected final JTextField customText2;
	protected final JTextField customText3;
	protected final SubAccountComboBox subAccountCombo;


    /**
     * tmpOptionSymbolData holds what the portfolio returns when subscribing. switchOptionSymbol
     * falls back to it for unsubscribing when subscribedOptionSymbolData is still null, so a
     * pending subscription's listener is still removed.
     */
    private SymbolData subscribedOptionSymbolData;

    /**
     * temporarily set during symbol change listener
     */
    private SymbolData tmpOptionSymbolData;

    /**
     * SymbologyInfo for the actual/requested option symbol.
     */
    private SymbologyInfo optionSymbologyInfo;

    /**
     * Holds a symbol that arrived while this was not the current view. setVisible applies it with
     * a full model reset, and every setSymbolText call clears it.
     */
    private String symbolSetWhenNotVisible;

    private String initialAccount = null;
	private OCPortfolio ocPortfolio;
	private NTarget currentSelectedTarget;

	private int expirationLevels;

	/**
	 * A negative value turns off the in-the-money warning.
	 */
	private int strikeLevels; // Levels in the Money that will not warn when
	private boolean displayAsRoots;
	private boolean initializing;
	private boolean loadingSymbolFromLayout;
	private boolean loadingSymbolFromCycleIn;

    /**
     * Flag to use to differentiate a user action and a 'synthetic' action.
     */
    private boolean orderTypeComboIsChanging;
	private boolean isConfirmShowing;

	private boolean isCall;
	private boolean canCycle;

    /**
     * Flag to use to tell whether action listeners should execute code (should execute only when set true).
     */
    private boolean canExecuteActionListeners;

    /**
     * Ticket style.
     */
    private Style style;

    // isCustomTicket indicates if the 'CUSTOM' ticket style is currently being used on the view
    private boolean isCustomTicket;

    // customTicket holds a reference to the custom ticket currently being used on the view
    private OECustomTicket customTicket;

	private boolean wizardCustomTicket;

    // Whether we came from an OptionsComboView
    private boolean isOptionsComboView;

    /**
     * Flag noting that the underlying option chain has changed; cleared once the new option
     * symbol has been subscribed.
     */
    private boolean isNewOptionChain;

	private final WindowStyle windowStyle;

	private boolean cycledByClickTrading;

    /**
     * Flag for when changeOptionSymbol has been called for the subscribed option
     */
    private AtomicBoolean changeOptionSymbolCalled;

    /**
     * Whether the clearing broker is hidden; saved with the view preferences.
     */
    private boolean hideClrBroker;

	private final boolean noMarketData;

	private ComboBoxListener destinationListener, exDestListener;
    private ComboBoxListener orderTypeListener = null;
	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	private OEServiceChangedListener serviceChangedListener;
	private final OptionSymbolListener optionSymbolListener;

	private EREventListener customTicketSettingsListener;
	private EREventListener optionDisplaySettingsListener;
	private SubAccountListener subAccountListener;

    private KeyListener enterSendsOrderKeyListener = null;

    // ocDataModel reference used for communication of user changes to the
    // OCDataStateModel:
    private OCDataStateModel ocDataModel;
	private OptionDataStateListener ocDataStateListener;

    // inOCDataModelEvent is used to prevent feedback loops when we update the
    // current state of the ticket in response to an OCDataStateModel event
    // (ie, that event notified us of a change, and we're in the process of
    // reflecting this change in our UI, so when we get a GUI notification we
    // do NOT want to send out an OCDataModelEvent).
    private boolean inOCDataModelEvent;
	private OEMessage resendOrderMessage;

	/**
	 * A resend never keeps the ticket open through the push pin.
	 */
	private boolean wasResend;
	private boolean inOrderTicketUpdateDestAction;

    /**
     * Expire selection held across a list rebuild; null when none is pending.
     */
    private Object saveExpire;
	private long lastDoOrderTimestamp;

    /**
     * Cleared while the destination list is rebuilt in updateService, and set true once the
     * selection has been restored.
     */
    boolean listenToDestinationChanges;
	private boolean layoutComponentMapInitialized;
	private Map<String, OECustomTicketLayoutField> layoutComponentMap;
	
	
	/**
	 * The cast pins null to the MainFrame parameter when choosing the constructor; the ticket
	 * starts standalone with no parent frame.
	 */
	public OptionsTicket() {
		this((MainFrame) null, WindowStyle.STANDALONE);
	}

	/**
	 * Defaults to STANDALONE; a COMPONENT window style must go through the two-argument
	 * constructor.
	 */
	public OptionsTicket(final MainFrame parentFrame) {
		this(parentFrame, WindowStyle.STANDALONE);
	}

	/**
	 * One instance can serve all three combos; it dispatches on the event source, and a source
	 * matching none of them is ignored.
	 */
	private class ComboBoxListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			Object obj = e.getSource();
			if (destinationCombo.equals(obj)) {
				destinationComboStateChanged();
			} else if (orderTypeCombo.equals(obj)) {
				// The confirm label is refreshed only after the order type state has changed, so
				// it reflects the new type.
				orderTypeComboStateChanged();
				updateConfirmLabel();
			} else if (exDestCombo.equals(obj)) {
				updateBrokerStrategySettingsPanel();
			}
		}
	}

	/**
	 * Label whose minimum width is fixed at 40 px whatever its text, so layouts may shrink it to
	 * that; the minimum height comes from super.
	 */
	private static class MinJLabel extends LAFFocusLabel {
		public MinJLabel(String label) {
			super(label);
		}

		/**
		 * super.getMinimumSize() returns a Dimension that is changed in place before it is
		 * returned.
		 */
		public Dimension getMinimumSize() {
			Dimension dim = super.getMinimumSize();
			dim.width = 40;
			return dim;
		}
	}

	/**
	 * Button that shows a price. It keeps the numeric value and its formatted string apart from
	 * the label text.
	 */
	protected class PriceButton extends NColoredButton {
		String priceString = null;
		double price = 0;

		public PriceButton(String label) {
			super(label);
			setPaintDisabledGray(true);
			setUseMargins(false);

		}

		/**
		 * The raw string is kept as given, including null or empty, for getPriceString(), while
		 * the displayed text falls back to a single space so the button never shows empty text.
		 */
		public void setPrice(double price, String s) {
			this.price = price;
			priceString = s;
			if (Util.isEmpty(s)) {
				s = SPACE;
			}
			super.setText(s);
		}

		/**
		 * Returns 0 until setPrice has been called.
		 */
		public double getPrice() {
			return price;
		}

		public String getPriceString() {
			return priceString;
		}

		/**
		 * The width is at least that of "99,999.99" plus 6 px, so a button does not resize as
		 * prices change; if that string measures 60 px, the preferred width becomes at least 66.
		 * Height comes from super unchanged.
		 */
		public Dimension getPreferredSize() {
			Dimension pref = super.getPreferredSize();
			final FontMetrics fm = getFontMetrics(getFont());
			int w = fm.stringWidth("99,999.99");
			if (pref.width < w + 6) {
				pref.width = w + 6;
			}
			return pref;
		}

		/**
		 * Minimum equals preferred, so layouts never squeeze a price below the width reserved
		 * above.
		 */
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
	}

	/**
	 * Any sub-account selection event refreshes the fields that depend on it, whatever the event's
	 * source.
	 */
	private class SubAccountListener implements ActionListener {
		public void actionPerformed(final ActionEvent e) {
			updateSubAccountDependentFields();
		}
	}

	// Shows "Put" when selected, "Call" otherwise
	private static class CallPutToggleButton extends NColoredToggleButton {
		public CallPutToggleButton() {
			setBorderInsets(new Insets(3, 4, 5, 4));
			setUseMargins(false);
		}

		/**
		 * The text follows the selection only when this method is called; a change made directly
		 * on the button model does not pass through here.
		 */
		public void setSelected(final boolean b) {
			super.setSelected(b);
			// This reads isSelected() after the super call, so the text matches the state the
			// button actually took, not just the argument.
			if (isSelected()) {
				setText(OptionsStrings.PUT_LABEL);
			} else {
				setText(OptionsStrings.CALL_LABEL);
			}
		}
	}

    // Fill the quick trade list before the components below are built
    {
        // The list holds each of the eighteen quick trade buttons exactly once, in this order.
        // Sell open and close come first, then buy open and close, then the bid and ask groups,
        // then the two market buttons.
        quickTradeButtonList.add(sellOpenButton);
        quickTradeButtonList.add(sellCloseButton);
        quickTradeButtonList.add(buyOpenButton);
        quickTradeButtonList.add(buyCloseButton);
        quickTradeButtonList.add(buyAskButton);
        quickTradeButtonList.add(buyBidButton);
        quickTradeButtonList.add(sellAskButton);
        quickTradeButtonList.add(sellBidButton);
        quickTradeButtonList.add(buyAskOpenButton);
        quickTradeButtonList.add(buyBidOpenButton);
        quickTradeButtonList.add(sellAskOpenButton);
        quickTradeButtonList.add(sellBidOpenButton);
        quickTradeButtonList.add(buyAskCloseButton);
        quickTradeButtonList.add(buyBidCloseButton);
        quickTradeButtonList.add(sellAskCloseButton);
        quickTradeButtonList.add(sellBidCloseButton);
        quickTradeButtonList.add(buyMktButton);
        quickTradeButtonList.add(sellMktButton);
    }

    /**
     * Same as the three-argument form with no option combo data model.
     */
    public OptionsTicket(MainFrame parentFrame, WindowStyle windowStyle)
    {
        this(parentFrame, windowStyle, null);
    }

    /**
     * Same as the full form with no custom ticket.
     */
    public OptionsTicket(MainFrame parentFrame, WindowStyle windowStyle, OCDataStateModel optionComboDataModel)
    {
        this(parentFrame, windowStyle, optionComboDataModel, null);
    }

    /**
     * Every chained constructor ends here. The assignments below run after all field initializers,
     * so they override any value those initializers gave.
     */
    public OptionsTicket(MainFrame parentFrame, WindowStyle windowStyle, OCDataStateModel optionComboDataModel,
            OECustomTicket customTicket)
    {
        orderMktValueFields = new OrderMktValueFields(this);
        createTargetField = new CreateTargetTicket(this);
        memoLabel = new JLabel("Memo");
        customText1Label = new JLabel("Custom Text 1");
        customText2Label = new JLabel("Custom Text 2");
        customText3Label = new JLabel("Custom Text 3");
        subAccountLabel = new JLabel(SUB_ACCOUNT);
        memoTextField = new JTextField();
        customText1 = new JTextField();
        customText2 = new JTextField();
        customText3 = new JTextField();
        subAccountCombo = new SubAccountComboBox();
        subscribedOptionSymbolData = null;
        tmpOptionSymbolData = null;
        optionSymbologyInfo = null;
        symbolSetWhenNotVisible = null;
        expirationLevels = 0;
        strikeLevels = -1;
        displayAsRoots = false;
        loadingSymbolFromLayout = false;
        loadingSymbolFromCycleIn = false;
        isConfirmShowing = true;
        isCall = true;
        canCycle = true;
        canExecuteActionListeners = true;
        style = Style.CALL_PUT_RADIO_BUTTONS;
        isCustomTicket = false;
        // This is reset to null and then set from the parameter further down. wizardCustomTicket
        // therefore ends true exactly when a custom ticket is passed, while isCustomTicket always
        // stays false here.
        this.customTicket = null;
        wizardCustomTicket = false;
        isOptionsComboView = false;
        isNewOptionChain = false;
        cycledByClickTrading = false;
        changeOptionSymbolCalled = new AtomicBoolean(false);
        hideClrBroker = false;
        // Read once from the master user when the ticket is built. A later change to that setting
        // is not picked up by this assignment.
        noMarketData = UserData.getMasterUser().isMarketDataDisabled();
        destinationListener = new ComboBoxListener();
        exDestListener = new ComboBoxListener();
        orderTypeListener = new ComboBoxListener();
        optionSymbolListener = new OptionSymbolListener();
        enterSendsOrderKeyListener = null;
        ocDataModel = null;
        ocDataStateListener = new OptionDataStateListener();
        inOCDataModelEvent = false;
        resendOrderMessage = null;
        wasResend = false;
        inOrderTicketUpdateDestAction = false;
        saveExpire = null;
        lastDoOrderTimestamp = 0L;
        listenToDestinationChanges = true;
        layoutComponentMapInitialized = false;
        layoutComponentMap = new HashMap<>();
        styleACKeys = null;
        styleBKeys = null;
        algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);
        inSetIsCall = new AtomicBoolean(false);
        lastSelectedTradeType = -1;

        // All the defaults above are set before the parameters are applied. A parameter value
        // therefore wins over any default for the same field.
        this.windowStyle = windowStyle;
        mainFrame = parentFrame;
        ocDataModel = optionComboDataModel;
        // This is computed before the null fallback below. It records whether the caller supplied
        // a model, not whether one exists afterwards.
        isOptionsComboView = (optionComboDataModel != null);
        if (ocDataModel == null)
        {
            // Without a supplied model the ticket creates and owns its own. The listener is added
            // in both cases.
            ocDataModel = new OCDataStateModel(OptionsTicket.this);
        }
        ocDataModel.addOCDataStateListener(ocDataStateListener);

        this.customTicket = customTicket;
        if (customTicket != null)
        {
            wizardCustomTicket = true;
        }

        // The display-as-roots preference is applied only to a model this ticket created. A model
        // supplied by an options combo view keeps its own setting.
        if (!isOptionsComboView)
        {
            final OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
            final boolean isDisplayAsRoots = globalDefaults.getBooleanProperty(null,
                    "preference.defaults.displayOptionExpireAsRoots", false);
            // The flag is set on both the ticket and its model before constructorInit(), so init()
            // already sees it.
            setDisplayAsRoots(isDisplayAsRoots);
            ocDataModel.setDisplayAsRoots(isDisplayAsRoots);
        }
        // Because this is called from the constructor, an override in a subclass runs before that
        // subclass's own field initializers. initLockPanelCallback() is called only after init()
        // and setInitialFocus() have finished.
        constructorInit();

        initLockPanelCallback();
    }

    /**
     * This is public and can run again after construction. Each call repeats init() and then
     * setInitialFocus().
     */
    public void constructorInit()
    {
        doInit();
    }

    public void doInit()
    {
        // init() runs before setInitialFocus(), so the initial focus is set only once init() has
        // returned.
        init();
        setInitialFocus();
    }

    private void init() {
        if (oeLog.isDebugEnabled()) {
            oeLog.debug("OptionsTicket created");
        }
        // The flag stays set until the end of init, so the listeners attached by addListeners and
        // the defaults pushed by updateDefaults both run while it is still true.
        initializing = true;

        // the layout style is based on the window style
        if (windowStyle == WindowStyle.STANDALONE) {
            style = Style.BUY_SELL_PLAIN_BUTTONS;
        } else {
            style = Style.CALL_PUT_RADIO_BUTTONS;
        }

        // but override the style if a custom ticket is being used
        if (customTicket != null && this.wizardCustomTicket) {
            style = Style.CUSTOM;
        }

        // change the layout style constant to the String value used by defaults
        String styleStr = "styleA";
        if (style == Style.BUY_SELL_PLAIN_BUTTONS) {
            styleStr = "styleA";
        } else if (style == Style.BUY_SELL_PLAIN_BUTTONS_REVERSED) {
            styleStr = "styleC";
        } else if (style == Style.CALL_PUT_RADIO_BUTTONS) {
            styleStr = "styleB";
        } else if (style == Style.CUSTOM) {
            styleStr = "styleCustom";
        }

        // Load the default property settings into the ticket
        OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();// copy so we can
        // add style

        globalDefaults.setProperty(null, "oe.view.optionsLayoutStyle", styleStr);
        // The ticket key is written only for a custom layout. Because of the check above, that
        // also means wizardCustomTicket was true.
        if (Style.CUSTOM.equals(style) && customTicket != null) {
            // a custom layout so the style is the key of the ticket
            globalDefaults.setProperty(null, "oe.view.options.customTicketKey", customTicket
                    .getTicketKey());
        }
        // The current font goes into the cloned defaults before setDefaults, so the ticket starts
        // with it.
        globalDefaults.setFont(getCurrentFont());
        setDefaults(globalDefaults);
        super.initUrgencyFields();
        // Eight columns set the symbol field's preferred width. The 20x20 minimum lets the layout
        // shrink it well below that.
        this.symbolField.setColumns(8);
        this.symbolField.setMinimumSize(new Dimension(20, 20));
        this.symbolField.setSelectAllOnFocusGained(true);
        this.symbolField.setSuppressAutoClearTarget(true);
        // Up to 15 rows show before the popup scrolls.
        this.expMonthCombo.setMaximumRowCount(15);
        this.strikePriceCombo.setMaximumRowCount(15);

        // The prototype value sets the combo width from this one string instead of measuring every
        // expiration item. Widths stay stable as the item list changes.
        expMonthCombo.setPrototypeDisplayValue("25MAY09 ");
        initComboMinimumSize(expMonthCombo);
        initComboMinimumSize(strikePriceCombo);

        this.symbolField.setName("ticket.options.field.underlier");
        this.expMonthCombo.setName("field.expiration");
        this.strikePriceCombo.setName("field.strike.price");

        callPutButton.setText(OptionsStrings.CALL_LABEL);
        NSwingUtils.setMargin(this.putRadio, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(this.callRadio, new Insets(0, 0, 0, 0));
        this.putRadio.setBorder(BorderFactory.createEmptyBorder());
        this.callRadio.setBorder(BorderFactory.createEmptyBorder());
        callRadio.setName("radio.button.call");
        putRadio.setName("radio.button.put");
        buyRadio.setName("radio.button.buy");
        sellRadio.setName("radio.button.sell");

        // Local groups are enough. Each radio's model keeps its group, making call/put and
        // buy/sell mutually exclusive.
        ButtonGroup CPGroup = new ButtonGroup();
        CPGroup.add(this.callRadio);
        CPGroup.add(this.putRadio);

        setSellButtonColor(this.sellButton);
        setBuyButtonColor(this.buyButton);
        setBuyButtonColor(this.buySellButton);
        tradeTypeButtons.add(sellButton);
        tradeTypeButtons.add(buyButton);
        tradeTypeButtons.add(buySellButton);
        NSwingUtils.setMargin(this.buyRadio, new Insets(0, 0, 0, 0));
        NSwingUtils.setMargin(this.sellRadio, new Insets(0, 0, 0, 0));
        this.buyRadio.setBorder(BorderFactory.createEmptyBorder());
        this.sellRadio.setBorder(BorderFactory.createEmptyBorder());

        ButtonGroup BSGroup = new ButtonGroup();
        BSGroup.add(this.buyRadio);
        BSGroup.add(this.sellRadio);

        tradeTypeToggleButtonGroup.add(buyToggle);
        tradeTypeToggleButtonGroup.add(sellToggle);
        tradeTypeToggleButtons.add(buyToggle);
        tradeTypeToggleButtons.add(sellToggle);
        // Runs after both toggles are in the group and list.
        updateQuickTradeButtonsColor();
        buyButton.setName("button.buy");
        sellButton.setName("button.sell");
        buySellButton.setName("button.buy.sell");
        callPutButton.setName("button.callput");
        sellOpenButton.setName("button.sell.open");
        sellCloseButton.setName("button.sell.close");
        buyOpenButton.setName("button.buy.open");
        buyCloseButton.setName("button.buy.close");
        callRadio.setName("radio.call");
        putRadio.setName("radio.put");
        sidePositionCombo.setName("side.position.combo");
        buyToggle.setName("toggle.button.buy");
        sellToggle.setName("toggle.button.sell");
        sizeField.setName("field.size");
        limitPriceField.setName("field.limit.price");
        limitPriceFieldBuy.setName("field.buy.limit.price");
        limitPriceFieldSell.setName("field.sell.limit.price");
        stopPriceField.setName("field.stop.price");
        fillCombo.setName("field.fill");
        destinationCombo.setName("field.destination");
        exDestCombo.setName("field.exdest");
        orderTypeCombo.setName("field.order.type");
        expireCombo.setName("field.expire");
        equityPosCombo.setName("field.equity.position");
        positionCombo.setName("field.position");
        lastPriceButton.setName("button.last.price");
        bidPriceButton.setName("button.bid.price");
        askPriceButton.setName("button.ask.price");
        midPriceButton.setName("button.mid.price");
        jcbHeld.setName("checkbox.held");

        comdtyRiskCombo.setDefaultValue();
        comdtyRiskCombo.setName("field.combobox.comdtyRisk");

        // limit the length of the memo and custom text fields
        memoTextField.setDocument(new LimitLenDocument(120, memoTextField));
        memoTextField.setColumns(15);
        customText1.setDocument(new LimitLenDocument(31, customText1));
        customText1.setColumns(10);
        customText2.setDocument(new LimitLenDocument(31, customText2));
        customText2.setColumns(10);
        customText3.setDocument(new LimitLenDocument(127, customText3));
        customText3.setColumns(10);

        initComboMinimumSize(subAccountCombo);
        subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");

        memoTextField.setName("field.memo.text");
        customText1.setName("field.custom.text1");
        customText2.setName("field.custom.text2");
        customText3.setName("field.custom.text3");
        subAccountCombo.setName("field.combobox.subAccount");

        // With market data disabled, no listener is added, so clicking a price button does
        // nothing.
        if (!UserData.getMasterUser().isMarketDataDisabled()) {
            // Use the same listener for all of the price buttons.
            PriceButtonActionListener listener = new PriceButtonActionListener();
            lastPriceButton.addActionListener(listener);
            bidPriceButton.addActionListener(listener);
            askPriceButton.addActionListener(listener);
            midPriceButton.addActionListener(listener);
        }

        // getStrikeSymbolData() is read on each click, not when the grid is built. Spinner updates
        // therefore use whichever option is selected at that moment.
        sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.OPTIONS) {
            @Override
            public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode,
                    SizeButtonGrid.IntegerOrStringWrapper quantity, boolean isRightClick) {

                super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity,
                        isRightClick, getStrikeSymbolData());

                // return focus to the size spinner.
                sizeField.requestFocusInWindow();
            }
        };

        // Two rows by three columns gives six quantity buttons.
        sizeButtonGrid.setGridSize(2, 3);
        sizeButtonGrid.setQuantityValues(SizeButtonGrid.defaultQuantitiesOptions);

        this.symbolDescLabel.setText("(symbol description)");

        // Order size defaults to one contract.
        sizeField.setValue(Integer.valueOf(1));
        sizeField.setColumns(6);
        limitPriceField.setColumns(6);
        limitPriceFieldBuy.setColumns(6);

        limitPriceFieldSell.setColumns(6);

        limitPriceField.setAllowEditOnMarket();
        limitPriceFieldBuy.setIsBuyLimitPriceField();
        limitPriceFieldSell.setIsSellLimitPriceField();
        limitPriceField.setLenientParse(false);
        limitPriceFieldBuy.setLenientParse(false);
        limitPriceFieldSell.setLenientParse(false);
        stopPriceField.setLenientParse(false);
        stopPriceField.setColumns(6);
        initCheckBox(displaySizeCheckBox);
        // Display size starts unchecked and disabled. Its field allows an empty value, starts as
        // null, and steps by 100 per spinner click.
        displaySizeCheckBox.setSelected(false);
        displaySizeCheckBox.setEnabled(false);
        displaySizeField.setAllowEmptyValue(true);
        displaySizeField.setValue((Double) null);
        displaySizeField.setIncrement(INT_ADJUST_VALUE);
        displaySizeField.setColumns(6);
        displaySizeCheckBox.setName("checkbox.displaySize");
        displaySizeField.setName("field.displaySize");
        initSpinner(sizeField);
        initSpinner(displaySizeField);
        initSpinner(limitPriceField);
        initSpinner(limitPriceFieldBuy);
        initSpinner(limitPriceFieldSell);
        initSpinner(stopPriceField);

        equityPosCombo.addItem(OptionsStrings.COVER_FULL_LABEL);
        equityPosCombo.addItem(OptionsStrings.UNCOVER_FULL_LABEL);
        // Defaults are the first item of each combo: cover full here, the blank position below,
        // and partial fill for the fill combo.
        equityPosCombo.setSelectedIndex(0);

        positionCombo.addItem(OptionsStrings.POS_BLANK_LABEL);
        positionCombo.addItem(OptionsStrings.OPEN_LABEL);
        positionCombo.addItem(OptionsStrings.CLOSE_LABEL);
        positionCombo.setSelectedIndex(0);

        fillCombo.addItem(OptionsStrings.PART_LABEL);
        fillCombo.addItem(OptionsStrings.AON_LABEL);
        fillCombo.setSelectedIndex(0);

        exDestCombo.setMaximumRowCount(15);

        exDestCombo.setPrototypeDisplayValue("XXXXXXXXXXX");
        orderTypeCombo.setPrototypeDisplayValue("XXXXXXX");
        fillCombo.setPrototypeDisplayValue("XXXXXX");
        expireCombo.setPrototypeDisplayValue("XXXXXX");

        initSpinnerMinimumSize(sizeField);

        initSpinnerMinimumSize(displaySizeField);

        initSpinnerMinimumSize(limitPriceField);

        initSpinnerMinimumSize(limitPriceFieldBuy);

        initSpinnerMinimumSize(limitPriceFieldSell);

        initSpinnerMinimumSize(stopPriceField);
        initComboMinimumSize(equityPosCombo);
        initComboMinimumSize(positionCombo);
        initComboMinimumSize(destinationCombo);
        initComboMinimumSize(exDestCombo);
        initComboMinimumSize(expireCombo);
        initComboMinimumSize(orderTypeCombo);
        initComboMinimumSize(fillCombo);
        initComboMinimumSize(comdtyRiskCombo);

        symbolLabel.setLabelFor(symbolField);
        monthLabel.setLabelFor(expMonthCombo);
        strikeLabel.setLabelFor(strikePriceCombo);
        callPutLabel.setLabelFor(callPutButton);
        positionLabel.setLabelFor(positionCombo);
        destLabel.setLabelFor(destinationCombo);
        exDestLabel.setLabelFor(exDestCombo);
        expireLabel.setLabelFor(expireCombo);
        equityPosLabel.setLabelFor(equityPosCombo);
        sizeLabel.setLabelFor(sizeField);
        orderTypeLabel.setLabelFor(orderTypeCombo);
        limitPriceLabel.setLabelFor(limitPriceField);
        limitPriceLabelBuy.setLabelFor(limitPriceFieldBuy);
        limitPriceLabelSell.setLabelFor(limitPriceFieldSell);
        stopLimitLabel.setLabelFor(stopPriceField);
        fillLabel.setLabelFor(fillCombo);
        comdtyRiskLabel.setLabelFor(comdtyRiskCombo);
        lastPriceLabel.setLabelFor(lastPriceButton);
        bidPriceLabel.setLabelFor(bidPriceButton);
        askPriceLabel.setLabelFor(askPriceButton);
        midPriceLabel.setLabelFor(midPriceButton);

        optionsToolBar = new OptionTicketToolBar(this, 0, true, true,
                launchedByClickTrading());
        // The toolbar is also kept in the inherited toolBar field.
        toolBar = optionsToolBar;
        // For a wizard custom ticket, the toolbar is still created and wired but not shown.
        if (wizardCustomTicket)
            optionsToolBar.setVisible(false);
        optionsToolBar.setMyViewPropertyModel(ocDataModel);

        // the confirm panel is created before the style sets the layout
        initConfirmPanel();
        setStyle(style, true);

            FormLayout layout = new FormLayout("fill:default:grow",
                    "pref, pref, pref, pref, pref");
            JPanel contentPanel = new JPanel(layout);

            // Row 1 holds the main style panel, row 2 the confirm panel, row 3 algo parameters and
            // row 4 the DR panel, all in one growing column.
            contentPanel.add(new NCollapsiblePanel(mainStylePanel), cell.xy(1, 1));

            contentPanel.add(new NCollapsiblePanel(confirmPanel, true), cell.xy(1, 2));

            contentPanel.add(algoStrategyParametersPanel, cell.xy(1, 3));
            contentPanel.add(getDRInstance().getDRPanel(), cell.xy(1, 4));
            // The ticket itself is a single cell that grows in both directions around
            // contentPanel.
            setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
            add(contentPanel, cell.xy(1, 1));
            initComponentListeners();

        // Destinations are loaded before listeners are added, so the initial load does not go
        // through them.
        reloadDestinations(true);
        initFont(getCurrentFont());

        addListeners();
        updateDefaults(getDefaults(), false);
        setConfirmVisible(isConfirmShowing);
        symbolField.setToolBar(optionsToolBar);
        // link button of the side toolbar
        symbolField.setLinkButton(optionsToolBar.getLinkButton());

        // Cleared only after defaults, listeners and confirm visibility are in place. An exception
        // earlier in init leaves the flag set.
        initializing = false;
        // Runs after initializing is cleared, so any handler that checks the flag treats this
        // change as a normal one.
        this.jcbHeld.setHeld(false);
    }

    public OCDataStateModel getOCDataStateModel() {
        return ocDataModel;
    }

    /**
     * Colors are read from OEColorDefaults on every call, so a later call picks up current
     * settings.
     */
    private void setBuyButtonColor(JButton button) {
        button.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.BACKGROUND));
        button.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.FOREGROUND));
    }

    private void setSellButtonColor(JButton button) {
        button.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.BACKGROUND));
        button.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.FOREGROUND));
    }

    private Color getBuyColor() {
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY,
                OEColorDefaults.COLOR_TYPE.BACKGROUND);
    }

    private Color getSellColor() {
        return OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL,
                OEColorDefaults.COLOR_TYPE.BACKGROUND);
    }

    /**
     * Strips the spinner editor's default border and sets padding of 2 pixels top and bottom and 1
     * left and right. Editors that are neither a DefaultEditor nor a JTextField are left
     * unchanged.
     */
    private void initSpinner(JSpinner spinner) {
        JComponent comp = spinner.getEditor();
        if (comp instanceof JSpinner.DefaultEditor)
            comp = ((JSpinner.DefaultEditor) comp).getTextField();
        if (comp instanceof JTextField) {
            ((JTextField) comp).setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
        }
    }

    @Override
    public void initFont(Font newFont) {
        super.initFont(newFont);
        // With a null font, the confirm label keeps its previous font.
        if (newFont != null) {
            // OR-ing BOLD into the current style keeps italic. For example, ITALIC (2) | BOLD (1)
            // gives 3, bold italic.
            fConfirmFont = newFont.deriveFont(newFont.getStyle() | Font.BOLD);
            confirmLabel.setFont(fConfirmFont);
        }
    }

    @Override
    public void changeFont(Font newFont) {
        super.changeFont(newFont);
        if (newFont != null) {
            fConfirmFont = newFont.deriveFont(newFont.getStyle() | Font.BOLD);
            confirmLabel.setFont(fConfirmFont);
        }
    }

    /**
     * Publishes a size change for inserts and attribute changes only. Removals are ignored, so
     * clearing the field to empty never publishes, while a replace still publishes through its
     * insert.
     */
    class SizeDocListener implements DocumentListener {
        public void insertUpdate(DocumentEvent e) {
            handleEvent();
        }

        public void changedUpdate(DocumentEvent e) {
            handleEvent();
        }

        public void removeUpdate(DocumentEvent e) {
            // DO NOT publish this event when the delete key is pressed.
        }

        private void handleEvent() {
            publishSizeChange();
        }
    }

    private class CopyOptionSymbolAction extends AbstractAction {
        CopyOptionSymbolAction() {
            super();
            this.putValue(AbstractAction.NAME, "Copy Option Symbol");
        }

        public void actionPerformed(ActionEvent evt) {
            OptionData option = getSelectedOptionData();
            if (option != null) {
                String optionString = option.getTSymInfo().getSymbol();
                if (!Util.isEmpty(optionString)) {
                    // Appends ",O" unless the symbol already ends in ",O" (in any case) or
                    // contains "|". For example "ABC" becomes "ABC,O", while "abc,o" and "A|B" are
                    // copied unchanged.
                    if (!optionString.toUpperCase().endsWith(",O") && !optionString.contains("|")) {
                        optionString = optionString + ",O";
                    }
                    StringSelection ss = new StringSelection(optionString);
                    // The same StringSelection serves as both the clipboard contents and their
                    // owner.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, ss);
                }
            }
        }
    }

    private void initComponentListeners() {
        symbolField.addSymbolTextFieldChangedListener(this);
        callPutButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A selected button means put, and its text shows the side now in effect.
                if (callPutButton.isSelected()) {
                    callPutButton.setText(OptionsStrings.PUT_LABEL);
                    setIsCall(false);
                } else {
                    callPutButton.setText(OptionsStrings.CALL_LABEL);
                    setIsCall(true);
                }
            }
        });

        callRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setIsCall(true);
            }
        });
        putRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setIsCall(false);
            }
        });

        buyRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateBuySellButton(true);
            }
        });

        sellRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateBuySellButton(true);
            }
        });

        buyToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Acts only when the toggle becomes selected; deselection is ignored.
                if (buyToggle.isSelected()) {
                    buyRadio.setSelected(true);
                    updateBuySellButton(true);
                    updateSendButtonState();
                }
            }
        });
        sellToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (sellToggle.isSelected()) {
                    sellRadio.setSelected(true);
                    updateBuySellButton(true);
                    updateSendButtonState();
                }
            }
        });
        this.sellButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doSell(null);
            }
        });
        this.buyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doBuy(null);
            }
        });
        this.buySellButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doBuySell();
            }
        });
        this.sendButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                doProStyleSend();
            }
        });
        this.clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                clearAllFields();
                // Clearing the remembered click focus lets setInitialFocus pick the default
                // component.
                clickTradingFocusComponent = null;
                setInitialFocus();
            }
        });
        this.positionCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sidePositionCombo.updateSelectedState();
            }
        });

        this.sizeField.addDocumentListener(new SizeDocListener());
        this.sizeField.addIncrementActionListener(new IncrementActionListener() {
            public void incrementActionPerformed(IncrementEvent e) {
                // Deferred to a later event so the label is rebuilt after the increment has been
                // fully handled.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateConfirmLabel();
                    }
                });
            }
        });
        this.displaySizeField.getTextField().addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent ev) {
            }

            public void focusLost(FocusEvent ev) {
                // Null means the text is not a number, so it is left alone. Otherwise the display
                // size is clamped to the order size; with size 500 and display 800, display
                // becomes 500.
                Integer displaySize = displaySizeField.getCurrentEditTextAsInteger();
                if (displaySize != null) {
                    int size = sizeField.getInteger();
                    if (displaySize > size)
                        displaySizeField.setValue(Integer.valueOf(size));
                }
            }
        });
        this.displaySizeCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateDisplaySize(getSelectedDestination(), getSelectedOrderType(), false);
            }
        });

        this.limitPriceField.addIncrementActionListener(new LimitPriceIncrementActionListener(limitPriceField));
        this.limitPriceFieldBuy.addIncrementActionListener(new LimitPriceIncrementActionListener(limitPriceFieldBuy));
        this.limitPriceFieldSell.addIncrementActionListener(new LimitPriceIncrementActionListener(limitPriceFieldSell));

        // The order-type listener is attached only when the limit field may be edited on market
        // orders.
        if (this.limitPriceField.isAllowEditOnMarket()) {
            this.limitPriceField.addLimitPriceOrderTypeChanged(new LimitPriceOrderTypeChangedListener(this.limitPriceField));
        }

        // Add field listeners to adjust the OcDataStateModel accordingly:
        expMonthCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // All three checks are needed. Listeners are muted while disabled, updates made
                // while reflecting a model event must not be echoed back, and the model may not be
                // set yet.
                if (canExecuteActionListeners() && !inOCDataModelEvent && ocDataModel != null) {
                    GregorianCalendar expirationDate = null;
                    OptionRootData optionRoot = null;
                    // A null selection is still passed on, as null expiration and root, so the
                    // model sees the selection cleared.
                    ExpireMonthComboBoxItem expireItem = (ExpireMonthComboBoxItem) expMonthCombo.getSelectedItem();
                    if (expireItem != null) {
                        expirationDate = expireItem.getCalendar();
                        optionRoot = expireItem.getOptionRoot();
                    }
                    ocDataModel.setSelectedExpirationAndRoot(expirationDate, optionRoot);
                }
            }
        });
        strikePriceCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (canExecuteActionListeners() && !inOCDataModelEvent && ocDataModel != null) {
                    OptionData selectedStrike = null;
                    // A null strike item is passed on as a null strike, which clears the selection
                    // in the model.
                    StrikePriceComboBoxItem strikeItem = (StrikePriceComboBoxItem) strikePriceCombo.getSelectedItem();
                    if (strikeItem != null)
                        selectedStrike = strikeItem.getOptionData();
                    ocDataModel.setSelectedStrike(selectedStrike);
                }
            }
        });
        // The action key must match in both maps, or Ctrl+C on the strike combo does nothing.
        ActionMap amap = strikePriceCombo.getActionMap();
        amap.put("copyOptionSymbolAction", new OptionsTicket.CopyOptionSymbolAction());
        InputMap imap = strikePriceCombo.getInputMap();
        imap.put(COPY_OPTION_ACCELERATOR, "copyOptionSymbolAction");

        // Add field listeners to capture any user changes we are interested in
        // assigning to the ticket's OrderTicket:
        destinationCombo.addActionListener(destinationListener);
        exDestCombo.addActionListener(exDestListener);
        orderTypeCombo.addActionListener(orderTypeListener);
        expireCombo.addActionListener(new TermComboActionListener());

        // The sub-account listener exists only when the feature is enabled; otherwise the field
        // stays null.
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountListener = new SubAccountListener();
            this.subAccountCombo.addActionListener(subAccountListener);
        }
    }

    private class LimitPriceIncrementActionListener implements IncrementActionListener {
        private SpinnerSkin.StyledPriceSpinner spinner = null;

        public LimitPriceIncrementActionListener(SpinnerSkin.StyledPriceSpinner spinner) {
            this.spinner = spinner;
        }

        public void incrementActionPerformed(IncrementEvent e) {
            // Reacts only to "valueChanged" commands, and only while this ticket is visible.
            if (e.getActionCommand().equals("valueChanged") && isVisible()) {
                try {
                    // The buy or sell spinner is copied into the main limit field only when the
                    // main field is not in the layout and that spinner is the one that fired.
                    if (!isLimitPriceFieldUsed() && isBuyLimitPriceFieldUsed() && spinner == limitPriceFieldBuy) {
                        limitPriceField.setValue(limitPriceFieldBuy.getValue());
                    }
                    if (!isLimitPriceFieldUsed() && isSellLimitPriceFieldUsed() && spinner == limitPriceFieldSell) {
                        limitPriceField.setValue(limitPriceFieldSell.getValue());
                    }
                } catch (Exception ex) {
                    StringOut.printException(ex);
                }
                updateConfirmLabel();
                fireAutoPluginActionEvent(5);
            }
        }
    }

    private void doBuySell() {
        // The sell radio decides, so any state without sell selected sends a buy.
        if (this.sellRadio.isSelected())
            doSell(null);
        else
            doBuy(null);
    }

    private void doProStyleSend() {
        // The side/position combo takes precedence over the buy/sell toggles. If neither is in the
        // layout, the send button cannot trade and only the error dialog is shown.
        if (sidePositionCombo.isThisFieldInLayout()) {
            sidePositionCombo.doTrade();
        } else if (this.isLayoutFieldUsed("toggle.button.buy") || this.isLayoutFieldUsed("toggle.button.sell")) {
            TradeTypeToggleButton button = getSelectedTradeTypeToggleButton();
            // With no toggle selected, the send does nothing and shows no message.
            if (button != null)
                button.doTrade();
        } else {
            JOptionPane.showMessageDialog(this, "The custom ticket  [ Pro Style - Send ]  button must be used " + "in conjuction " + "\nwith the custom ticket  [ Pro Style - Side and Position ]  field or the " + "\nBuy and Sell Toggle Buttons.\n\n" + "Please modify your custom order ticket accordingly.", "Custom Order Ticket Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    private void initConfirmPanel() {
        // updateUI runs again on every look-and-feel change and resets the colours, so the
        // read-only colour is reapplied there.
        confirmLabel = new JLabel() {
            public void updateUI() {
                super.updateUI();
                setForeground(LAFSettings.getReadOnlyLabelColor());
            }
        };
        confirmLabel.setHorizontalAlignment(SwingConstants.CENTER);
        confirmLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        confirmLabel.setMinimumSize(new Dimension(60, 14));

        // The 3px columns and rows keep the label off the etched border.
        confirmInnerPanel = new JPanel(new FormLayout("3px, fill:default:grow, 3px", "3px, fill:pref, 3px"));
        confirmInnerPanel.add(confirmLabel, cell.xy(2, 2));
        confirmInnerPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(6, 5, 6, 4), BorderFactory.createEtchedBorder()));

        confirmPanel = new JPanel(new FormLayout("fill:default:grow", "fill:pref"));
        confirmPanel.add(confirmInnerPanel, cell.xy(1, 1));
    }

    public void setStyle(Style style, boolean init) {
        // The previous Enter key listener is removed first, so restyling never leaves two
        // listeners sending orders.
        if (this.enterSendsOrderKeyListener != null) {
            View.removeViewKeyListener(this.mainStylePanel, this.enterSendsOrderKeyListener);
            this.enterSendsOrderKeyListener = null;
        }
        // Captured before the reset, because isCustomTicket is overwritten below.
        boolean lastWasCustomTicket = this.isCustomTicket;
        this.resetStyleDefault(lastWasCustomTicket);
        // The custom ticket is looked up only outside init. If the stored key resolves to no
        // ticket, the style falls back to call/put radio buttons.
        if (style == OptionsTicket.Style.CUSTOM && !init) {
            String customTicketKey = this.getDefaults().getProperty((String) null, "oe.view.options.customTicketKey");
            this.customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
            if (this.customTicket == null)
                style = OptionsTicket.Style.CALL_PUT_RADIO_BUTTONS;
        }

        this.style = style;
        // Cleared first and set true only after the custom layout is applied.
        this.isCustomTicket = false;
        if (style == OptionsTicket.Style.CALL_PUT_RADIO_BUTTONS)
            this.setStyleB();
        else if (style == OptionsTicket.Style.CUSTOM) {
            this.setStyleCustom();
            this.isCustomTicket = true;
        } else
            this.setStyleA(style);
        // Confirm visibility is reapplied, since the new layout was rebuilt without it.
        this.setConfirmVisible(this.isConfirmShowing);

        String symbolDesc = this.getSymbolDescription();
        // An empty description leaves the label text as it was.
        if (Util.isNotEmpty(symbolDesc))
            this.symbolDescLabel.setText(symbolDesc);
        if (this.orderMktValueFields != null) {
            // Only the market value keys that the current layout uses are handed to
            // initUsedFields.
            HashSet<String> usedFieldKeys = new HashSet<String>();
            if (isLayoutFieldUsed("market.field.value.preferred.currency")) {
                usedFieldKeys.add("market.field.value.preferred.currency");
            }
            if (isLayoutFieldUsed("market.field.value.symbol.currency")) {
                usedFieldKeys.add("market.field.value.symbol.currency");
            }
            if (isLayoutFieldUsed("market.field.%adv")) {
                usedFieldKeys.add("market.field.%adv");
            }
            if (isLayoutFieldUsed("market.field.volume")) {
                usedFieldKeys.add("market.field.volume");
            }
            if (isLayoutFieldUsed("market.field.$1m-shares")) {
                usedFieldKeys.add("market.field.$1m-shares");
            }
            if (isLayoutFieldUsed("market.field.change%")) {
                usedFieldKeys.add("market.field.change%");
            }
            orderMktValueFields.initUsedFields(usedFieldKeys);
        }
        this.initTargetDetailsPanel();

        StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = this.getStrikeComboDisplayStyle();
        this.strikePriceCombo.setPrototypeDisplayValue(displayStyle.getPrototypeDisplayValue());
        // The prototype sets only the combo's size, so existing items also get the new display
        // style.
        for (int x = 0; x < this.strikePriceCombo.getItemCount(); ++x) {
            StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) this.strikePriceCombo.getItemAt(x);
            item.setDisplayStyle(displayStyle);
        }

        this.initFont(this.getCurrentFont());
        this.updateBuySellButton();
        this.updateSpecialHandlingInstructions(this.getSelectedDestination(), false);
        this.updateDisplaySize(this.getSelectedDestination(), this.getSelectedOrderType(), false);
        // Enter sends an order only on a custom ticket that supports it. A null trade button means
        // no key listener is installed.
        if (this.isCustomTicket && this.customTicket != null && isDoOrderOnEnterSupported(this.customTicket)) {
            JButton tradeButton = getOneAndOnlyTradeButton(this.customTicket, this.getLayoutComponentMap());
            if (tradeButton != null) {
                this.enterSendsOrderKeyListener = new DoOrderOnEnterKeyListener(tradeButton);
                View.addViewKeyListener(this.mainStylePanel, this.enterSendsOrderKeyListener);
            }
        }

        // Listeners are notified last, after the layout, fonts and dependent fields are updated.
        this.getDRInstance().viewStyleChanged();
    }

    // restores the default label texts, spinner styles and target modes of the ticket
    private void resetStyleDefault(boolean lastWasCustomTicket)
    {
        // Urgency styling is reset before the labels and spinners below are restored.
        resetUrgencyStyleDefaults();

        // Multiplier keys no longer move focus out of the size field in the default style.
        sizeField.setTabOutOnMultiplierKeys(false);

        // Clear the panel before re-adding the label, so that whatever a custom style put there is
        // dropped and the label never appears twice.
        confirmInnerPanel.removeAll();
        // The "2,2" constraint string places the label at column 2, row 2 and must match the cells
        // of the panel's own layout.
        confirmInnerPanel.add(confirmLabel, "2,2");

        symbolLabel.setText(OptionsStrings.SYMBOL_LABEL);
        symbolDescLabel.setText("(symbol description)");
        monthLabel.setText(OptionsStrings.MONTH_LABEL);
        // Keep the two trailing spaces the field initializer uses, or the label's width changes
        // after a reset.
        strikeLabel.setText(OptionsStrings.STRIKE_LABEL + "  ");
        callPutLabel.setText(OptionsStrings.CALL_PUT_LABEL);
        equityPosLabel.setText(OptionsStrings.EQUITY_POS_LABEL);
        positionLabel.setText(OptionsStrings.POSITION_LABEL);
        destLabel.setText(OptionsStrings.DEST_LABEL);
        exDestLabel.setText(OptionsStrings.EXDEST_LABEL);
        expireLabel.setText(OptionsStrings.EXPIRE_LABEL);
        sizeLabel.setText(OptionsStrings.SIZE_LABEL);
        displaySizeCheckBox.setText(OrderEntryStrings.DISPLAY_STRING);
        orderTypeLabel.setText(OptionsStrings.ORDER_TYPE_LABEL);
        limitPriceLabel.setText(OptionsStrings.LIMIT_PRICE_LABEL);
        limitPriceLabelBuy.setText(OptionsStrings.BUY_LIMIT_LABEL);
        limitPriceLabelSell.setText(OptionsStrings.SELL_LIMIT_LABEL);
        stopLimitLabel.setText(OptionsStrings.STOP_LIMIT_LABEL);
        fillLabel.setText(OptionsStrings.FILL_LABEL);
        comdtyRiskLabel.setText("Commodity Risk");

        // The leading space matches the initial text of these focus labels.
        lastPriceLabel.setText(" " + LAST_LABEL);
        bidPriceLabel.setText(" " + BID_LABEL);
        askPriceLabel.setText(" " + ASK_LABEL);

        buyButton.setText(OptionsStrings.BUY_LABEL);
        sellButton.setText(OptionsStrings.SELL_LABEL);

        memoLabel.setText("Memo");
        customText1Label.setText("Custom Text 1");
        customText2Label.setText("Custom Text 2");
        customText3Label.setText("Custom Text 3");
        subAccountLabel.setText(SUB_ACCOUNT);

        resetQuickTradeButtonsText();

        // Every spinner goes back to the NORMAL style so no custom styling carries over.
        sizeField.setStyle(SpinnerSkin.Style.NORMAL);
        displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);
        limitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
        limitPriceFieldBuy.setStyle(SpinnerSkin.Style.NORMAL);
        limitPriceFieldSell.setStyle(SpinnerSkin.Style.NORMAL);
        stopPriceField.setStyle(SpinnerSkin.Style.NORMAL);

        // This ticket may be built without market value fields, so check for null first.
        if(orderMktValueFields!= null){
            orderMktValueFields.resetLabels();
        }
        // Create-target mode is switched off on every order control together, so no button, toggle
        // or combo keeps it while the others drop it. This is done only when the ticket has a
        // create-target field.
        if (createTargetField != null) {
            createTargetField.getCreateTargetCheckBox("Create Target");
            createTargetField.setSupported(false);

            buyButton.setCreateTargetMode(false);
            sellButton.setCreateTargetMode(false);
            buyToggle.setCreateTargetMode(false);
            sellToggle.setCreateTargetMode(false);
            sidePositionCombo.setCreateTargetMode(false);
            // Turned off in the same step so special handling follows the create-target state.
            specialHandlingInstructions.setAlwaysAllow(false);
        }

        OEToolBar toolbar = getToolBar();
        // The toolbar can be absent, so check before resetting its custom components.
        if (toolbar != null)
        {
            toolbar.resetCustomComponents();
        }

        // Label colors are restored only when leaving a custom ticket. Otherwise they already hold
        // the look-and-feel default.
        if (lastWasCustomTicket)
        {
            //
            // set the label colors back in case we were using the
            // custom style first and are now changing back
            //
            Color labelFg = LAFSettings.getLabelFgColor();
            symbolLabel.setForeground(labelFg);
            monthLabel.setForeground(labelFg);
            strikeLabel.setForeground(labelFg);
            callPutLabel.setForeground(labelFg);
            equityPosLabel.setForeground(labelFg);
            positionLabel.setForeground(labelFg);
            destLabel.setForeground(labelFg);
            exDestLabel.setForeground(labelFg);
            expireLabel.setForeground(labelFg);
            sizeLabel.setForeground(labelFg);
            orderTypeLabel.setForeground(labelFg);
            limitPriceLabel.setForeground(labelFg);
            limitPriceLabelBuy.setForeground(labelFg);
            limitPriceLabelSell.setForeground(labelFg);
            stopLimitLabel.setForeground(labelFg);
            fillLabel.setForeground(labelFg);
            comdtyRiskLabel.setForeground(labelFg);

            lastPriceLabel.setForeground(labelFg);
            bidPriceLabel.setForeground(labelFg);
            askPriceLabel.setForeground(labelFg);
            midPriceLabel.setForeground(labelFg);
            // The description field resets its own color rather than taking the plain label
            // foreground.
            symbolDescLabel.initColor();
            callRadio.setForeground(labelFg);
            putRadio.setForeground(labelFg);
            buyRadio.setForeground(labelFg);
            sellRadio.setForeground(labelFg);
            memoLabel.setForeground(labelFg);
            customText1Label.setForeground(labelFg);
            customText2Label.setForeground(labelFg);
            customText3Label.setForeground(labelFg);
            subAccountLabel.setForeground(labelFg);
            // The held checkbox is not null-checked, so it must exist whenever this branch runs.
            jcbHeld.getCheckbox().setForeground(labelFg);
        }
    }

    // lays out the three row panels, using first row variant A
    private void setStyleA(Style style)
    {
        // Remove the old rows before swapping the layout, so no component is left with constraints
        // from the previous style.
        mainStylePanel.removeAll();
        // Columns are a 5px margin, one growing fill column and a 5px margin. Rows are a 3px top
        // gap, then three pref rows each followed by a 2dlu gap, so content sits in rows 2, 4 and
        // 6.
        mainStylePanel.setLayout(new FormLayout("5px, fill:default:grow, 5px",
                                                "3px, pref, 2dlu, pref, 2dlu, pref, 2dlu"));
        // Only the first row depends on the style argument; the second and third rows are shared
        // with style B.
        mainStylePanel.add(getFirstRowPanelA(style), cell.xy(2, 2));
        mainStylePanel.add(getSecondRowPanelAB(), cell.xy(2, 4));
        mainStylePanel.add(getThirdRowPanelAB(), cell.xy(2, 6));
    }

    // lays out the three row panels, using first row variant B
    private void setStyleB()
    {
        mainStylePanel.removeAll();
        // This grid must stay identical to the one in setStyleA, since both place their rows at
        // (2,2), (2,4) and (2,6).
        mainStylePanel.setLayout(new FormLayout("5px, fill:default:grow, 5px",
                                                "3px, pref, 2dlu, pref, 2dlu, pref, 2dlu"));
        mainStylePanel.add(getFirstRowPanelB(), cell.xy(2, 2));
        mainStylePanel.add(getSecondRowPanelAB(), cell.xy(2, 4));
        mainStylePanel.add(getThirdRowPanelAB(), cell.xy(2, 6));
    }

	private void setStyleCustom() {
		mainStylePanel.removeAll();

		// Only COLUMN_LAYOUT counts as vertical; any other layout type, including null, gets the
		// horizontal arrangement because equals is called on the constant.
		boolean vertical = OECustomTicket.LayoutType.COLUMN_LAYOUT.equals(customTicket.getLayoutType());  // Ticket orientation: true=vertical, false=horizontal
		strikeLabelPanel.removeAll();
		strikeFieldPanel.removeAll();
		callPutRadioPanel.removeAll();
		strikeLabelPanel.setOpaque(false);
		strikeFieldPanel.setOpaque(false);
		callPutRadioPanel.setOpaque(false);
		callRadio.setOpaque(false);
		putRadio.setOpaque(false);
		// These two keys decide where the call/put radios go: in their own panel, or beside the
		// strike field when neither key is present. With only the button key, the radios are not
		// placed here at all.
		boolean hasCallPutButtonSeparate = customTicket.containsFieldKey("button.call.put");
		boolean hasCallPutRadiosSeparate = customTicket.containsFieldKey("radio.call.put");
		if (vertical) {
            if (hasCallPutRadiosSeparate) {
                callPutRadioPanel.setLayout(new FormLayout("3dlu, default, 6dlu, default, 3dlu", "2px, default, 2px"));
                // The radios are shared between panels and rebuilds; Swing's add() takes a
                // component out of its previous parent, so each call moves them rather than
                // copying them.
                callPutRadioPanel.add(callRadio,    cell.xy(2, 2)); 
                callPutRadioPanel.add(putRadio,     cell.xy(4, 2));
            }
			if (!hasCallPutButtonSeparate && !hasCallPutRadiosSeparate) {
				strikeLabelPanel.setLayout(new FormLayout("default", "default"));
				strikeLabelPanel.add(strikeLabel, cell.xy(1, 1));
				
				JPanel radioPanel = new JPanel(new FormLayout("3dlu, default, 6dlu, default, 3dlu", "default"));
				radioPanel.add(callRadio,    cell.xy(2, 1)); 
				radioPanel.add(putRadio,     cell.xy(4, 1));
				radioPanel.setOpaque(false);

				// The strike combo sits above the call/put radios with a 2dlu gap, and both
				// stretch to the panel width.
				strikeFieldPanel.setLayout(new FormLayout("fill:default:grow", "default, 2dlu, default"));
				strikeFieldPanel.add(strikePriceCombo, cell.xy(1, 1));
				strikeFieldPanel.add(radioPanel, cell.xy(1, 3)); 
			} else {
				strikeLabelPanel.setLayout(new FormLayout("default", "default"));
				strikeLabelPanel.add(strikeLabel, cell.xy(1, 1));

				strikeFieldPanel.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
				strikeFieldPanel.add(strikePriceCombo, cell.xy(1, 1));
			}
		} else { // horizontal layout
            if (hasCallPutRadiosSeparate) {
                // The 0px:grow top row takes all spare height, which pushes the stacked call and
                // put radios to the bottom of their cell.
                callPutRadioPanel.setLayout(new FormLayout("3dlu:grow, left:default, 3dlu:grow", "0px:grow, default, default"));
                callPutRadioPanel.add(callRadio,    cell.xy(2, 2)); 
                callPutRadioPanel.add(putRadio,     cell.xy(2, 3));
            }
            if (!hasCallPutButtonSeparate && !hasCallPutRadiosSeparate) {
				// Spare width goes to the gaps in a 40:20:40 ratio, so the label, call and put
				// keep their preferred widths and spread across the row.
				strikeLabelPanel.setLayout(new FormLayout("pref, 3dlu:grow(40), pref, 3dlu:grow(20), pref, 3dlu:grow(40)", "center:default:grow"));
				strikeLabelPanel.add(strikeLabel, cell.xy(1, 1));
				strikeLabelPanel.add(callRadio, cell.xy(3, 1));
				strikeLabelPanel.add(putRadio, cell.xy(5, 1));
	
				strikeFieldPanel.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
				strikeFieldPanel.add(strikePriceCombo, cell.xy(1, 1));
			} else {
				strikeLabelPanel.setLayout(new FormLayout("default", "center:default:grow"));
				strikeLabelPanel.add(strikeLabel, cell.xy(1, 1));
	
				strikeFieldPanel.setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
				strikeFieldPanel.add(strikePriceCombo, cell.xy(1, 1));
			}
		}

		// buy/sell button or radios:
		boolean hasBuySellRadios = customTicket.containsFieldKey("radio.buy.sell");
		buySellLabelPanel.removeAll();
		buySellRadioPanel.removeAll();
		buySellLabelPanel.setOpaque(false);
		buySellRadioPanel.setOpaque(false);
		buyRadio.setOpaque(false);
		sellRadio.setOpaque(false);
		updateBuySellButton();
		if (vertical) {
            // With a separate radio.buy.sell field the radios move to buySellRadioPanel and
            // buySellLabelPanel is left empty. Otherwise the radios sit in the label panel.
            if (hasBuySellRadios) {
                buySellRadioPanel.setLayout(new FormLayout("3dlu, default, 6dlu, default, 3dlu", "2px, default, 2px"));
                buySellRadioPanel.add(buyRadio, cell.xy(2, 2));
                buySellRadioPanel.add(sellRadio, cell.xy(4, 2));
                buySellLabelPanel.setLayout(new FormLayout("default", "default"));
            } else {
                buySellLabelPanel.setLayout(new FormLayout("default, 3dlu, default", "center:default:grow"));
                buySellLabelPanel.add(buyRadio, cell.xy(1, 1));
                buySellLabelPanel.add(sellRadio, cell.xy(3, 1));
            }
		} else { // horizontal layout
            if (hasBuySellRadios) {
                buySellRadioPanel.setLayout(new FormLayout("3dlu:grow, left:default, 3dlu:grow", "0px:grow, pref, pref"));
                buySellRadioPanel.add(buyRadio, cell.xy(2, 2)); 
                buySellRadioPanel.add(sellRadio, cell.xy(2, 3));
                buySellLabelPanel.setLayout(new FormLayout("default", "default"));
            } else {
				buySellLabelPanel.setLayout(new FormLayout("2dlu:grow, pref, 4dlu:grow, pref, 4dlu:grow", "center:default:grow"));
				buySellLabelPanel.add(buyRadio, cell.xy(2, 1));
				buySellLabelPanel.add(sellRadio, cell.xy(4, 1));
			}
		}

		// Each bigButton key centres that field's label and switches its spinner to vertical big
		// buttons; the keys are checked one by one, so any mix works.
		if (customTicket.containsFieldKey("field.size.bigButton")) {
			customTicket.setCustomLabelAlignment("field.size.bigButton", OECustomTicket.Align.CENTER);
			this.sizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.display.bigButton")) {
			customTicket.setCustomLabelAlignment("field.display.bigButton", OECustomTicket.Align.CENTER);
			this.displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.limit.price.bigButton")) {
			customTicket.setCustomLabelAlignment("field.limit.price.bigButton", OECustomTicket.Align.CENTER);
			this.limitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.buy.limit.price.bigButton")) {
			customTicket.setCustomLabelAlignment("field.buy.limit.price.bigButton", OECustomTicket.Align.CENTER);
			this.limitPriceFieldBuy.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.sell.limit.price.bigButton")) {
			customTicket.setCustomLabelAlignment("field.sell.limit.price.bigButton", OECustomTicket.Align.CENTER);
			this.limitPriceFieldSell.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}
		if (customTicket.containsFieldKey("field.stop.price.bigButton")) {
			customTicket.setCustomLabelAlignment("field.stop.price.bigButton", OECustomTicket.Align.CENTER);
			this.stopPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}

		Map<String, OECustomTicketLayoutField> comps = this.getLayoutComponentMap();
		
		// The default text and colour are set before applyCustomLabels runs over the same map, so
		// anything it sets on these labels comes after them.
		if (customTicket.containsFieldKey("field.account")) {
			OECustomTicketLayoutField layoutField = comps.get("field.account");
			if (layoutField != null && layoutField.getLabelComponent() != null) {
				Component comp = layoutField.getLabelComponent();
				if (comp instanceof JLabel) {
					((JLabel) comp).setText(OrderEntryStrings.ACCOUNT_STRING);
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}
		}

		if (customTicket.containsFieldKey("field.refid")) {
			OECustomTicketLayoutField layoutField = comps.get("field.refid");
			if (layoutField != null && layoutField.getLabelComponent() != null) {
				Component comp = layoutField.getLabelComponent();
				if (comp instanceof JLabel) {
					((JLabel) comp).setText("Ref. ID");
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}
		}

		customTicket.applyCustomLabels(comps);

		if (isLayoutFieldUsed("checkbox.create.target")) {
			// Falls back to "Create Target" when the ticket defines no label for the checkbox.
			String label = customTicket.getCustomLabel("checkbox.create.target", "Create Target");
			createTargetField.setTextAndMnemonic(label);
		}

		if (customTicket.containsFieldKey("field.pms.pretade.compliance.plugin")) {
			initPMSComplianceOrderPluginNow();
		}
		
		JPanel fieldsPanel = customTicket.layoutTicket(comps);
		JPanel buttonsBar = customTicket.layoutButtonBar(comps);
		
		// A 200x20 floor keeps the fields panel and button bar from collapsing when the ticket is
		// narrowed.
		fieldsPanel.setMinimumSize(new Dimension(200, 20));
		if (buttonsBar != null) {
			buttonsBar.setMinimumSize(new Dimension(200, 20));
		}
		
		// wrap the fields panel in a layout that adds insets around it
		FormLayout insetsLayout = new FormLayout("5px, fill:default:grow, 5px", "2px, pref, 3px");
		// The row for the button bar is appended to insetsLayout after the panel is built with it;
		// FormLayout is mutable, so the extra 2dlu bottom row still takes effect, and only when a
		// button bar exists.
		JPanel fieldsPanelWithInsets = createTargetField.initCreateTargetIndicatorPanel(insetsLayout);
		if (buttonsBar != null) {
			insetsLayout.appendRow(RowSpec.decode("2dlu"));
		}
		fieldsPanelWithInsets.add(fieldsPanel, cell.xy(2, 2));
		JLayer<JPanel> sweepOverLayer = new JLayer<JPanel>(fieldsPanelWithInsets); 
		sweepOverLayerUI = new OECustomTicketSweepOverWaveLayerUI();
		sweepOverLayer.setUI(sweepOverLayerUI);
		
		// Holds one row for the swept fields layer and gains a second row only when there is a
		// button bar.
		FormLayout ticketLayout = new FormLayout("fill:default:grow", "pref");
		JPanel ticketPanel = new JPanel(ticketLayout);  // wrapper for 2 rows (layouts)
		ticketPanel.add(sweepOverLayer, cell.xy(1, 1));
		if (buttonsBar != null) {
			ticketLayout.appendRow(RowSpec.decode("pref"));
			ticketPanel.add(new NCollapsiblePanel(buttonsBar), cell.xy(1, 2));
			
			ticketButtonBar = buttonsBar;
		}

		customTicket.setFocusPolicy(ticketPanel, comps);
		customTicket.applyCustomHotKeys(mainFrame, this, comps);
		customTicket.applyFieldPropertySettings(comps);

		// The strike label and combo are placed by this class into strikeLabelPanel and
		// strikeFieldPanel, so their custom label is applied directly to those two components.
		if (customTicket.containsFieldKey("field.option.strike")) {
			customTicket.applyCustomLabel("field.option.strike", strikeLabel, strikePriceCombo);
		}

		initCreateTargetField(createTargetField, customTicket);
		
		// getSizeField() may return null, so the size-multiplier tab-out setting is only applied
		// when a size field exists.
		if (getSizeField() != null) {
			getSizeField().setTabOutOnMultiplierKeys(customTicket.isTabOutOnSizeMultiplierKeys());
		}

		// mainStylePanel was emptied at the top of this method, so it ends up holding only the new
		// ticket panel.
		mainStylePanel.setLayout(new FormLayout("fill:default:grow", "pref"));
		mainStylePanel.add(ticketPanel, cell.xy(1, 1));
	}

	private JPanel getFirstRowPanelA(Style style) {
		FormLayout layout = new FormLayout("[60px,default]:grow(3), 4dlu, default:grow(3), 2dlu, default:grow(10), 2dlu, default:grow(10), 2dlu, [60px,default]:grow(3), 4dlu, [60px,default]:grow(3)", "default, 1px, fill:default, 2px");

		JPanel row1Panel = new JPanel(layout);
        // Grouping columns 1 and 11 gives the two trade buttons the same width. Each has a 60px
        // minimum.
        layout.setColumnGroups(new int[][] {{1, 11}});
		row1Panel.add(symbolLabel,	cell.xy(3, 1));
		row1Panel.add(monthLabel,	cell.xy(5, 1));
		row1Panel.add(strikeLabel,	cell.xy(7, 1));
		// The call/put label is centred over the toggle button and keeps its default vertical
		// alignment.
		row1Panel.add(callPutLabel,	cell.xy(9, 1, "C,D"));
        layout.setColumnGroups(new int[][] {{1, 11}});

		// BUY_SELL_PLAIN_BUTTONS puts sell on the left and buy on the right; every other style
		// passed in puts buy on the left.
		row1Panel.add((style==Style.BUY_SELL_PLAIN_BUTTONS)?sellButton:buyButton, cell.xy(1, 3));
		row1Panel.add(symbolField,			cell.xy(3, 3));
		row1Panel.add(expMonthCombo,		cell.xy(5, 3));
		row1Panel.add(strikePriceCombo,		cell.xy(7, 3));
		row1Panel.add(callPutButton,		cell.xy(9, 3));
		row1Panel.add((style==Style.BUY_SELL_PLAIN_BUTTONS)?buyButton:sellButton, cell.xy(11, 3));

		return row1Panel;
	}

	private JPanel getFirstRowPanelB() {
		// This local panel shadows the callPutRadioPanel field, and the radios are moved into it
		// from wherever they were before.
		JPanel callPutRadioPanel = new JPanel(new FormLayout("left:default", "default, 1px, default"));
		callPutRadioPanel.add(callRadio,    cell.xy(1, 1)); 
		callPutRadioPanel.add(putRadio, 	cell.xy(1, 3));

		JPanel buySellRadioPanel = new JPanel(new FormLayout("left:default", "default, 1px, default"));
		buySellRadioPanel.add(buyRadio,    cell.xy(1, 1)); 
		buySellRadioPanel.add(sellRadio, 	cell.xy(1, 3));

		JPanel row1Panel = new JPanel(new FormLayout("default:grow(5), 2dlu, default:grow(8), 2dlu, default:grow(12), 6dlu, left:default, 8dlu, left:default, 6dlu, [60px,default]:grow(5)", "default, 1px, fill:default, 1px"));

		row1Panel.add(symbolLabel,			cell.xy(1, 1));
		row1Panel.add(monthLabel,			cell.xy(3, 1));
		row1Panel.add(strikeLabel,			cell.xy(5, 1));

		row1Panel.add(symbolField,			cell.xy(1, 3));
		row1Panel.add(expMonthCombo,		cell.xy(3, 3));
		row1Panel.add(strikePriceCombo,		cell.xy(5, 3));
		// Both radio columns span the label row, the gap and the field row, and are bottom-aligned
		// so they line up with the fields.
		row1Panel.add(callPutRadioPanel,	cell.xywh(7, 1, 1, 3, "L,B"));
		row1Panel.add(buySellRadioPanel,	cell.xywh(9, 1, 1, 3, "L,B"));

		// The buy/sell button spans all four rows and fills its cell, so it is as tall as the
		// label and field rows together.
		row1Panel.add(buySellButton,		cell.xywh(11, 1, 1, 4, "F,B"));
		updateBuySellButton();
		return row1Panel;
	}

	private JPanel getSecondRowPanelAB() {
		// Odd columns hold a label in row 1 above its combo in row 3; the even columns and row 2
		// are spacing.
		JPanel row2Panel = new JPanel(new FormLayout("default:grow(5), 2dlu, default:grow(10), 2dlu, default:grow(10), 2dlu, default:grow(5), 2dlu, default:grow(5)", "default, 1px, fill:default"));
		row2Panel.add(positionLabel,		cell.xy(1, 1));
		row2Panel.add(destLabel,			cell.xy(3, 1));
		row2Panel.add(exDestLabel,			cell.xy(5, 1));
		row2Panel.add(expireLabel,			cell.xy(7, 1));
		row2Panel.add(equityPosLabel,		cell.xy(9, 1));
		row2Panel.add(positionCombo,		cell.xy(1, 3));
		row2Panel.add(destinationCombo,		cell.xy(3, 3));
		row2Panel.add(exDestCombo,			cell.xy(5, 3));
		row2Panel.add(expireCombo,			cell.xy(7, 3));
		row2Panel.add(equityPosCombo,		cell.xy(9, 3));
		return row2Panel;
	}

	private JPanel getThirdRowPanelAB() { 
		// All five columns grow equally (weight 5), so the size, type, price, stop and fill fields
		// share spare width evenly.
		JPanel row3Panel = new JPanel(new FormLayout("default:grow(5), 2dlu, default:grow(5), 2dlu, default:grow(5), 2dlu, default:grow(5), 2dlu, default:grow(5)", "default, 1px, fill:default"));
		row3Panel.add(sizeLabel,		cell.xy(1, 1));
		row3Panel.add(orderTypeLabel,	cell.xy(3, 1));
		row3Panel.add(limitPriceLabel,	cell.xy(5, 1));
		row3Panel.add(stopLimitLabel,	cell.xy(7, 1));
		row3Panel.add(fillLabel,		cell.xy(9, 1));
		row3Panel.add(sizeField,		cell.xy(1, 3));
		row3Panel.add(orderTypeCombo,	cell.xy(3, 3));
		row3Panel.add(limitPriceField,	cell.xy(5, 3));
		row3Panel.add(stopPriceField,	cell.xy(7, 3));
		row3Panel.add(fillCombo,		cell.xy(9, 3));
		return row3Panel;
	}

	@Override
	public void commitSpinnerFields() {
		sizeField.commitEditNotEmpty();
		// A parse failure in the display size is ignored, so the remaining fields are still
		// committed.
		try { displaySizeField.commitEdit(); } catch (ParseException pe) { }
		limitPriceField.commitEditNotEmpty();
		if (this.isBuyLimitPriceFieldUsed())
			limitPriceFieldBuy.commitEditNotEmpty();
		if (this.isSellLimitPriceFieldUsed())
			limitPriceFieldSell.commitEditNotEmpty();
		stopPriceField.commitEditNotEmpty();
	}

	/**
	 * A custom ticket never shows the inner panel and toggles only the label. Other styles keep
	 * the label visible and toggle the panel instead. The flag must be set before
	 * updateConfirmLabel, which checks it.
	 */
	private void setConfirmVisible(boolean visible) {
		isConfirmShowing = visible;
		if (isCustomTicket) {
			confirmInnerPanel.setVisible(false);
			confirmLabel.setVisible(visible);
		} else {
			confirmInnerPanel.setVisible(visible);
			confirmLabel.setVisible(true);
		}
		if (visible)
			updateConfirmLabel();
	}

	private boolean isConfirmVisible() {
		return isConfirmShowing;
	}

	/**
	 * The symbol description is always refreshed; the confirm text is rebuilt only while the
	 * confirm area is showing.
	 */
	private void updateConfirmLabel() {
		String symbolDesc = getSymbolDescription();
		if (Util.isEmpty(symbolDesc)) {
			symbolDescLabel.setText("(symbol description)");
		} else {
			symbolDescLabel.setText(symbolDesc);
		}
		if (isConfirmVisible()) {
			confirmLabel.setFont(fConfirmFont);
			boolean knowBuySell = false;
			boolean isBuy = false;
			// With no known side, the text shows both labels, e.g. "<buy>/<sell>".
			String buySell = buyButton.getText() + "/" + sellButton.getText();
			if (style == Style.CALL_PUT_RADIO_BUTTONS) {
				buySell = buySellButton.getText();
				knowBuySell = true;
				isBuy = buyRadio.isSelected();
			} else if (style == Style.CUSTOM) {
				// For a custom layout the side is known only when it has a single-side control
				// (button, radio or toggle) and no separate buy and sell buttons.
				knowBuySell = (customTicket.containsFieldKey("button.buy.sell")
						|| customTicket.containsFieldKey("radio.buy.sell")
						|| customTicket.containsFieldKey("toggle.button.buy")
						|| customTicket.containsFieldKey("toggle.button.sell"))
						&& !customTicket.containsFieldKey("button.buy")
						&& !customTicket.containsFieldKey("button.sell");
		    	if (knowBuySell) {
					buySell = buySellButton.getText();
					isBuy = buyRadio.isSelected();
		    	}
			}
			String quantity = sizeField.getCurrentEditValue();
			String exchDesc = getExchangeDescription(true);
			String orderType = "???";
			Object obj = orderTypeCombo.getSelectedItem();
			if (obj != null) {
				orderType = obj.toString();
			}
			String limitPrice = "";
			if (!isMarketPrice()) {
				if (isLimitPriceFieldUsed()) {
					limitPrice = limitPriceField.getCurrentEditValue() + "  ";
				} else if (isBuyLimitPriceFieldUsed() && isSellLimitPriceFieldUsed()) {
					if (knowBuySell) {
    					if (isBuy) {
                			limitPrice = limitPriceFieldBuy.getCurrentEditValue() + "  ";
    					} else {
                			limitPrice = limitPriceFieldSell.getCurrentEditValue() + "  ";
    					}
					} else {
                		// When the side is unknown, both prices are listed, e.g. "<buy label> 1.25
                		// <sell label> 1.30  ".
                		limitPrice = buyButton.getText() + " " +
								limitPriceFieldBuy.getCurrentEditValue() + "  " +
								sellButton.getText() + " " +
								limitPriceFieldSell.getCurrentEditValue() + "  ";
					}
				}
			}
			String account = "???";
			OEMessageAccount accountMessage = getAccountInfo();
			if (accountMessage != null) {
				try {
					account = accountMessage.getDisplayName();
				} catch (Exception ex) {
					StringOut.printException(ex);
				}
			}
			String optionTypeString = null;
			OptionData optionData = getCurrentOptionData();
			if (optionData != null) {
				optionTypeString = OptionTypeAD.findOptionTypeString(optionData.getOptionType());
				if (Util.isNotEmpty(optionTypeString))
					optionTypeString = "(" + optionTypeString + ") ";
			}
			if (optionTypeString == null)
				optionTypeString = "";
			// The custom ticket text leaves out the account.
			if (!isCustomTicket) {
				String confirmText = buySell + "  " +
									quantity + "  " +
									exchDesc + "  " +
									"@ " + orderType + "  " +
									limitPrice + "  " +
									account;
				confirmLabel.setText(confirmText);
			} else {
				String confirmText = buySell + "  " +
									quantity + "  " +
									exchDesc + "  " +
									"@ " + orderType + "  " +
									limitPrice;
				confirmLabel.setText(confirmText);
			}
			// Invalidating the label and revalidating its parent lets the layout resize to the new
			// text.
			confirmLabel.invalidate();
			Container parent = confirmLabel.getParent();
			if (parent != null) {
				parent.validate();
				parent.repaint();
			}
		}
	}

	private void updateBuySellButton() {
		updateBuySellButton(false);
	}

	/**
	 * Only the sell radio decides the side; any other state is treated as buy. The colors are set
	 * before the dependent states and confirm label are refreshed.
	 */
	private void updateBuySellButton(boolean isUserAction) {
		Color color = null;
		if (sellRadio.isSelected()) {
			buySellButton.setText(OptionsStrings.SELL_LABEL);
			setSellButtonColor(buySellButton);
			color = getSellColor();
			sellToggle.setSelected(true);
		} else {
			buySellButton.setText(OptionsStrings.BUY_LABEL);
			setBuyButtonColor(buySellButton);
			color = getBuyColor();
			buyToggle.setSelected(true);
		}
		limitPriceFieldBuy.setButtonColor(getBuyColor());
		limitPriceFieldSell.setButtonColor(getSellColor());

		// Without any side control in the layout the spinners keep the default color
		if (! this.isLayoutFieldUsed("button.buy.sell") &&
		    ! this.isLayoutFieldUsed("field.side.position.combo") &&
		    ! this.isLayoutFieldUsed("toggle.button.buy") &&
		    ! this.isLayoutFieldUsed("toggle.button.sell")) {
			color = SpinnerSkin.getDefaultButtonColor();
			sizeField.setButtonColor(color);
			displaySizeField.setButtonColor(color);
			limitPriceField.setButtonColor(color);
			stopPriceField.setButtonColor(color);
		} else {
			sizeField.setButtonColor(color);
			displaySizeField.setButtonColor(color);
			limitPriceField.setButtonColor(color);
			stopPriceField.setButtonColor(color);
		}
		if (currentAlgoStrategyView != null)
			currentAlgoStrategyView.setBigButtonSpinnerColor(color);
		updateQuickTradeButtonsState();
		updateBuySellLimitsState();
		updateConfirmLabel();
		updateSendButtonState();
		selectedTradeTypeChanged();
	
		// The price is reset only for side changes made by the user. The alert is shown only when
		// a symbol is loaded, but setDefaultPrice runs even when the symbol data is null.
		if (isUserAction && isResetLimitPriceOnSideChange()) {
			if (getOrderSymbolData() != null) {
				if (isLimitPriceFieldUsed()) {
					limitPriceField.showPriceSetToDefaultAlert();
				} else if (isBuyLimitPriceFieldUsed()) {
						limitPriceFieldBuy.showPriceSetToDefaultAlert();
				} else if (isSellLimitPriceFieldUsed()) {
						limitPriceFieldSell.showPriceSetToDefaultAlert();
				}
			}
			setDefaultPrice(getOrderSymbolData());
		}
		
	}

	/**
	 * Each side's limit spinner is enabled only when that side's button and the limit price field
	 * are both enabled.
	 */
	private void updateBuySellLimitsState() {
		limitPriceFieldBuy.setEnabled(buyButton.isEnabled() && limitPriceField.isLimitPriceFieldEnabled());
		limitPriceFieldSell.setEnabled(sellButton.isEnabled() && limitPriceField.isLimitPriceFieldEnabled());
	}

	/**
	 * initialAccount changes only for a non-empty account, but setAccount receives the value even
	 * when it is null or empty.
	 */
	protected void setNewAccountName(NTarget cycledTarget) {
			String account = getCycledTargetOrDefaultAccount(cycledTarget);
			if (account != null && account.length() > 0)
				initialAccount = account;
		if (isCurrentView())
			setAccount(account);
	}

	/**
	 * Urgency needs the layout field, an existing combo and target urgency allowed.
	 */
	boolean isUrgencySupported() {
		return isLayoutFieldUsed("field.p72.dr.urgency") && urgencyComboBox != null && OECustomTargetTicketDefs.isAllowTargetUrgency();
	}

	private void handleUrgencySelectedAction() {
		if (isUrgencySupported()) {
			OEFieldDestination dest = getSelectedDestination();
			updateOrderTypeList(dest, false, true);
			updateSpecialHandlingInstructions(dest, false);
		}
	}

	/**
	 * Resetting the urgency items reapplies the order types and special handling for the
	 * destination; without urgency, only the configured notes are reloaded.
	 */
	private void reInitUrgencyAndSpecialHandling() {
		if (isUrgencySupported()) {
			urgencyComboBox.resetItems();
			handleUrgencySelectedAction();
		} else if (specialHandlingInstructions != null) {
			specialHandlingInstructions.loadConfiguredNotes();
		}
	}

	/**
	 * Clearing first leaves the field empty when no symbol or default applies. The instruction
	 * list is updated before the text is set.
	 */
	private void initSpecialHandlingDefaults() {
		specialHandlingInstructions.clear();
		SymbolData sd = getOrderSymbolData();
		if (sd != null) {
			if (isLayoutFieldUsed("field.special.instructions")) {
				String specialHandling = SpecialHandlingInstructions.getDefaultSpecialHandling(
														getSelectedUrgency(), sd, getDefaults(), getOEDefaultSet(sd));
				if (Util.isNotEmpty(specialHandling)) {
					updateSpecialHandlingInstructions(getSelectedDestination(), false);
					specialHandlingInstructions.setInstructions(specialHandling);
				}
			}
		}
	}

	/**
	 * The chain model's saved value takes precedence. Otherwise, either "uncover" label maps to
	 * the full uncover label, and anything else, including null, selects covered.
	 */
	protected void setNewDefaultEquityPosition() {
		SymbolData sd = getStrikeSymbolData();
		String key = getOEDefaultsKey(sd);
		String eqPos = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), key, "oe.default.option.position.equity");

		Object equityPosVerbose = null;
		if (ocDataModel != null)
			equityPosVerbose = ocDataModel.getPropertyValue("OTicketEquityPos");

		if (equityPosVerbose != null) {
			equityPosCombo.setSelectedItem(equityPosVerbose);
		} else if (OptionsStrings.UNCOVER_FULL_LABEL.equalsIgnoreCase(eqPos) || OptionsStrings.UNCOVER_LABEL.equalsIgnoreCase(eqPos)) {
			equityPosCombo.setSelectedItem(OptionsStrings.UNCOVER_FULL_LABEL);
		} else {
			equityPosCombo.setSelectedItem(OptionsStrings.COVER_FULL_LABEL);
		}
	}

	/**
	 * The chain model's saved position takes precedence over the configured default.
	 */
	protected void setNewDefaultOptionPosition() {
		SymbolData sd = getStrikeSymbolData();
		String key = getOEDefaultsKey(sd);
		String defPos = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), key, "oe.default.option.position", OptionsStrings.POS_BLANK_LABEL);

		Object equityPosVerbose = null;
		if (ocDataModel != null)
			equityPosVerbose = ocDataModel.getPropertyValue("OTicketPosition");

		if (equityPosVerbose != null) {
			positionCombo.setSelectedItem(equityPosVerbose);
		} else {
			positionCombo.setSelectedItem(defPos);
		}
	}

	/**
	 * The chain model's saved fill takes precedence over the configured default.
	 */
	protected void setNewDefaultRestriction() {
		SymbolData sd = getStrikeSymbolData();
		String key = getOEDefaultsKey(sd);
		String defRestriction = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), key, "oe.default.part");
		Object fillVerbose = null;
		if (ocDataModel != null)
			fillVerbose = ocDataModel.getPropertyValue("OTicketFill");

		if (fillVerbose != null) {
			fillCombo.setSelectedItem(fillVerbose);
		} else if (Util.isEmpty(defRestriction)) {
			// with no fill default for options (a new user) the fill is Part, as on the futures ticket
			fillCombo.setSelectedItem(OptionsStrings.PART_LABEL);
		} else {
			fillCombo.setSelectedItem(defRestriction);
		}
	}

	/**
	 * The listener is detached while the list is rebuilt, so programmatic selection changes do not
	 * trigger destination handling, and it is attached again at the end. A string result other
	 * than NONE is treated as a custom destination.
	 */
	private void reloadDestinations(boolean useDefault) {
		destinationCombo.removeActionListener(destinationListener);
		OEFieldDestination destField = null;
		Object dest = updateDestList();
		if (dest instanceof String) {
			String name = (String) dest;
			if (!OrderEntryStrings.NONE_STRING.equalsIgnoreCase(name)) {
				initCustomDest(name);
			}
		}
		if (dest instanceof OEFieldDestination) {
			destField = (OEFieldDestination) dest;
		} else if (isCustomDest)
			destField = customDestParent;
		updateDependentFields(destField, useDefault, useDefault);
		destinationCombo.addActionListener(destinationListener);
	}

	/**
	 * Returns null when the combo has no items for the subscribed symbol. With both cycle
	 * preferences on (each defaults to true), defaults are applied only for a new option chain.
	 * Otherwise the previous selection is kept, unless the ticket was launched by click trading.
	 * When defaults apply, the chain model's value wins; next comes the configured abbreviation,
	 * resolved to a destination if one is found and otherwise used as a raw string; failing all
	 * these, NONE is selected.
	 */
	private Object updateDestList() {
		Object beginValue = destinationCombo.getSelectedItem();
		destinationCombo.removeAllItems();
		destinationCombo.setSymbol(subscribedOptionSymbolData);
		Object returnDest = null;
		if (destinationCombo.getItemCount() > 0) {
			boolean cycleDefaults = getDefaults().getBooleanProperty(null, "preference.defaults.cycle", true);
			boolean noCycleOptionDefaults = getDefaults().getBooleanProperty(null, "preference.general.defaults.optionNoCycle", true);
			if (cycleDefaults && noCycleOptionDefaults) {
				// only cycle defaults for a new option chain
				cycleDefaults = isNewOptionChain;
			}
			if (!cycleDefaults && !launchedByClickTrading()) {
				if (beginValue != null) {
					destinationCombo.setSelectedItem(beginValue);
				}
			} else {
				Object defaultItem = OrderEntryStrings.NONE_STRING;
				SymbolData sd = getStrikeSymbolData();
				String key = getOEDefaultsKey(sd);
				String defaultDestinationAbbreviation = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), key, "oe.default.destination");
				Object destinationVerbose = null;
				if (ocDataModel != null)
					destinationVerbose = ocDataModel.getPropertyValue("OTicketDest");

				if (destinationVerbose != null) {
					destinationCombo.setSelectedItem(destinationVerbose);
				} else {
					if (null != defaultDestinationAbbreviation
							&& null != OEServerConnection.getDestinations()) {
						OEFieldDestination tmpDestField = OEServerConnection.getDestinations()
								.findDestination(defaultDestinationAbbreviation);
						if (null != tmpDestField) {
							defaultItem = tmpDestField;
						} else {
							defaultItem = defaultDestinationAbbreviation;
						}
					}
					destinationCombo.setSelectedItem(defaultItem);
				}
			}
			// read back what the combo actually selected
			returnDest = destinationCombo.getSelectedItem();
		}
		return returnDest;
	}

	/**
	 * The order matters: display size reads the order type selected by updateOrderTypeList, so
	 * that call must run first.
	 */
	private void updateDependentFields(OEFieldDestination dest, boolean useDefault, boolean resetExDestDefaults) {
		if (dest != null && FeatureData.useClearingBroker()) {
			getToolBar().updateClearingBrokers(getAccountInfo(),
					defaultBrokerRequiredByDestination(dest.getDisplayString()), true);
		}
		updateExDestList(dest, resetExDestDefaults);
		updateExpireList(dest, useDefault);
		updateOrderTypeList(dest, useDefault);
		updateSpecialHandlingInstructions(dest, false);
		checkUpdateStrategyOrderTypes(dest);
		updateDisplaySize(dest, getSelectedOrderType(), useDefault);
		updateCommodityRiskState(dest, useDefault);
		populateSubAccountCombo();
	}

	/**
	 * Refreshes the strategy list while passing on the current selection.
	 */
	@Override
	protected void triggerUpdateAlgoStrategyList() {
		OEFieldDestination destination = getSelectedDestination();
		updateExDestList(destination, false);
	}

	/**
	 * When useDefault is true, the previous strategy is discarded so the default selection takes
	 * over. If it is false, the current strategy name is passed on. Selection falls back from the
	 * default, to the first item, to none (-1). If no destinations are loaded, the combo is left
	 * empty.
	 */
	private void updateExDestList(OEFieldDestination destination, boolean useDefault) {
		String lastExDest = exDestCombo.getSelectedStrategyName();
		if (useDefault)
			lastExDest = null;
		exDestCombo.removeAllItems();
		if (isCustomDest) {
			// A custom destination gets a list built from its name, with its strategy added if it
			// is missing.
			AlgoStrategyList list = new AlgoStrategyList(customDestName, getStrikeSymbolData());
			list.addAlgoStrategyIfMissing(customDestStrategy);
			exDestCombo.setAlgoStrategyList(list);
		} else if (destination != null) {
			OEDestinations destinations = OEServerConnection.getDestinations();
			if (destinations != null) {
				AlgoStrategyList list = AlgoStrategyUtil.getStrategyList(
						destination.getDestination(), getStrikeSymbolData(), true, false, true);
				exDestCombo.setAlgoStrategyList(list);
				String defaultSelection = getDefaultExDestSelection(destination.getDisplayString(), list, lastExDest);
				if (defaultSelection != null) {
					exDestCombo.setSelectedItem(defaultSelection);
				} else if (exDestCombo.getItemCount() > 0) {
					exDestCombo.setSelectedInitialIndex(0);
				} else {
					exDestCombo.setSelectedIndex(-1);
				}
			}
		}
		updateBrokerStrategySettingsPanel();
	}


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

    // **********************************************Order Entry Form Update information methods *************************************************************************
    public void updatePriceData(final SymbolData symbolData)
    {
        // Negative prices are switched off first on every call, so a future option shown earlier
        // does not leave them allowed for the next symbol. Only future options turn them back on
        // below.
        limitPriceField.setAllowNegative(false);
        limitPriceFieldBuy.setAllowNegative(false);
        limitPriceFieldSell.setAllowNegative(false);
        stopPriceField.setAllowNegative(false);
        if (symbolData != null && symbolData.isRequestComplete())
        {
            limitPriceField.setSymbolData(symbolData);
            limitPriceFieldBuy.setSymbolData(symbolData);
            limitPriceFieldSell.setSymbolData(symbolData);
            stopPriceField.setSymbolData(symbolData);

            //update price bases of the number format
            this.universalFormat.setPriceBases(symbolData.getServerPriceBase(), symbolData.getDisplayPriceBase());

            if (symbolData.isFutureOption())
            {
                this.limitPriceField.setAllowNegative(true);
                this.limitPriceFieldBuy.setAllowNegative(true);
                this.limitPriceFieldSell.setAllowNegative(true);
                this.stopPriceField.setAllowNegative(true);
            }

            // This must run after the allow-negative flags are set, because setDefaultPrice clamps
            // disallowed negative defaults to 0 based on those flags.
            setDefaultPrice(symbolData);

            updatePriceButtons(symbolData);
        }
        else
        {
            // Without complete symbol data, the limit fields are zeroed only when the limit field
            // is enabled. The price buttons are always blanked.
            if (limitPriceField.isLimitPriceFieldEnabled())
            {
                limitPriceField.setText(this.universalFormat.format(0.0d));
                limitPriceFieldBuy.setText(this.universalFormat.format(0.0d));
                limitPriceFieldSell.setText(this.universalFormat.format(0.0d));
            }

            //update buttons bid, ask, last, mid prices
            this.bidPriceButton.setPrice(
                    0.0,
                    " ");
            this.askPriceButton.setPrice(
                    0.0,
                    " ");
            this.lastPriceButton.setPrice(
                    0.0,
                    " ");
            this.midPriceButton.setPrice(
                    0.0,
                    " ");

            //reset price bases of the number format to the defaults
            this.universalFormat.setPriceBases(
                    24,
                    24);

            //update buttons prices in "Quick Trade" section
            updateQuickTradeButtonsPrice();
        }
    }

    private void updatePriceButtons(
            SymbolData symbolData)
    {
        double bid = 0.0, ask = 0.0, last = 0.0, mid = 0.0;
        String bidStr = " ", askStr = " ", lastStr = " ", midStr = " ";

        // The buttons are blanked first, so they stay blank when there is no symbol data or market
        // data is disabled.
        this.bidPriceButton.setPrice(0.0, " ");
        this.askPriceButton.setPrice(0.0, " ");
        this.lastPriceButton.setPrice(0.0, " ");
        this.midPriceButton.setPrice(0.0, " ");

        if (symbolData != null && !UserData.getMasterUser().isMarketDataDisabled())
        {
            PriceAD bidAttr = (PriceAD) symbolData.getAttribute(35);
            PriceAD askAttr = (PriceAD) symbolData.getAttribute(34);
            PriceAD lastAttr = (PriceAD) symbolData.getAttribute(116);
            MidAD midAttr = (MidAD) symbolData.getAttribute(3851);
            // A missing mid attribute is created and stored on the symbol data, so later calls
            // find it there.
            if (midAttr == null)
            {
                midAttr = new MidAD(3851);
                symbolData.putAttribute(midAttr);
            }
            if (bidAttr != null)
            {
                bid = bidAttr.getDoubleValue();
                bidStr = bidAttr.toString();
            }
            if (askAttr != null)
            {
                ask = askAttr.getDoubleValue();
                askStr = askAttr.toString();
            }
            if (lastAttr != null)
            {
                last = lastAttr.getDoubleValue();
                lastStr = lastAttr.toString();
            }

            if (midAttr != null)
            {
                mid = midAttr.getDoubleValue();
                midStr = midAttr.toString();
            }

            this.bidPriceButton.setPrice(bid, bidStr);
            this.askPriceButton.setPrice(ask, askStr);
            this.lastPriceButton.setPrice(last, lastStr);
            this.midPriceButton.setPrice(mid, midStr);
        }

        // The quick trade buttons are refreshed even when the price buttons stay blank.
        updateQuickTradeButtonsPrice();
    }

    private void resetDefaults()
    {
        // The price data is refreshed before the other defaults are restored.
        updatePriceData(this.subscribedOptionSymbolData);

        resetDefaultSize();

        // Destinations are reloaded before updateDisplaySize reads the selected destination.
        this.reloadDestinations(true);

        setNewDefaultEquityPosition();
        setNewDefaultOptionPosition();
        setNewDefaultRestriction();
        initSpecialHandlingDefaults();

        this.customText1.setText(null);
        this.customText2.setText(null);
        this.customText3.setText(null);

        setDefaultMemoField();
        setDefaultSubAccount();

        updateDisplaySize(
                getSelectedDestination(),
                getSelectedOrderType(),
                true);

        OEToolBar oeToolBar = getToolBar();
        // The default ref ID list is rebuilt before the default ID is selected from it.
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(
                this.subscribedOptionSymbolData,
                getUnderlierSymbolData());
        oeToolBar.setRefID(OERefIDsData.getDefaultID(this.subscribedOptionSymbolData));
    }

    private void resetDefaultSize()
    {
        OrderEntryDefaults localDefaults = getDefaults();
        if (localDefaults != null)
        {
            SymbolData strikeSymbolData = getStrikeSymbolData();
            String key = getOEDefaultsKey(strikeSymbolData);
            int size = CustomDefaultsUtil.getIntProperty(
                    strikeSymbolData,
                    localDefaults,
                    key,
                    "oe.default.initialSize",
                    100);
            // A size saved in the OC data model overrides the configured initial size, which falls
            // back to 100. An unparseable saved value keeps the configured size, and a fractional
            // one is truncated by intValue, so 150.7 becomes 150.
            Object savedSize = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketSize") : null;
            if (savedSize != null)
            {
                try
                {
                    Number sizeNum = universalFormat.parse(savedSize.toString());
                    if (sizeNum != null)
                    {
                        size = sizeNum.intValue();
                    }
                }
                catch (ParseException ignore)
                {
                }
            }
            sizeField.setValue(size);
            // Listeners are told about the size after it has been set, including when the size is
            // unchanged.
            publishSizeChange();
        }
    }

    private void setDefaultPrice(SymbolData symbolData)
    {
        if (getDefaults() != null)
        {
            double priceVal = 0.0;
            double priceValBuy = 0.0;
            double priceValSell = 0.0;
            boolean doLoadPrice;

            // if "oe.view.load.price.market.close" is true the price is loaded even while the market is closed,
            // otherwise only while the market is open
            doLoadPrice = getDefaults().getBooleanProperty(null, "oe.view.load.price.market.close", true);

            // When market data is disabled, no default price is computed and the values stay 0. A
            // saved ticket price below can still replace them.
            if (!UserData.getMasterUser().isMarketDataDisabled() &&
                    (doLoadPrice ||
                    (symbolData != null && symbolData.isMarketOpen())))
            {
                // Configured default prices are used only when the key exists. Its boolean value
                // picks the global table or this ticket's own defaults.
                if (getDefaults().containsKey(null, "use.global.default_prices")) //use configured default prices
                {
                    boolean useGlobalDefaults = getDefaults().getBooleanProperty(
                            null,
                            "use.global.default_prices",
                            false);

                    TradeType side = getSelectedTradeTypeForPriceDefaults();
                    final String priceDefaultKey = getPriceDefaultsKey(side);

                    String variableSidePriceDefault = useGlobalDefaults
                            ? OEUtil.getGlobalOrderTicketPriceDefaults().get(priceDefaultKey)
                            : getDefaults().getProperty(null, priceDefaultKey);
                    String buyPriceDefault = useGlobalDefaults
                            ? OEUtil.getGlobalOrderTicketPriceDefaults().get("buy.cover.price")
                            : getDefaults().getProperty(null, "buy.cover.price");
                    String sellPriceDefault = useGlobalDefaults
                            ? OEUtil.getGlobalOrderTicketPriceDefaults().get("sell.short.price")
                            : getDefaults().getProperty(null, "sell.short.price");

                    // All three configured defaults must be non-empty, otherwise the legacy price
                    // link is used for every side. A NaN result, or a negative one on a field that
                    // disallows negatives, becomes 0.
                    if (!Util.isEmpty(variableSidePriceDefault) &&
                            !Util.isEmpty(buyPriceDefault) &&
                            !Util.isEmpty(sellPriceDefault))
                    {
                        priceVal = OEActionUtil.getPriceFromOffsetString(variableSidePriceDefault, symbolData);
                        priceValBuy = OEActionUtil.getPriceFromOffsetString(buyPriceDefault, symbolData);
                        priceValSell = OEActionUtil.getPriceFromOffsetString(sellPriceDefault, symbolData);
                        if (Double.isNaN(priceVal) || (priceVal < 0.0 && !limitPriceField.isAllowNegative()))
                        {
                            priceVal = 0.0;
                        }
                        if (Double.isNaN(priceValBuy) || (priceValBuy < 0.0 && !limitPriceFieldBuy.isAllowNegative()))
                        {
                            priceValBuy = 0.0;
                        }
                        if (Double.isNaN(priceValSell) || (priceValSell < 0.0 && !limitPriceFieldSell.isAllowNegative()))
                        {
                            priceValSell = 0.0;
                        }
                    }
                    else //fall back to the legacy price link logic
                    {
                        priceVal = getLegacyDefaultPrice(symbolData);
                        priceValBuy = priceVal;
                        priceValSell = priceVal;
                    }
                }
                else
                {
                    priceVal = getLegacyDefaultPrice(symbolData);
                    priceValBuy = priceVal;
                    priceValSell = priceVal;
                }
            }

            Object buttonPrice = null;

            // The price increments get their price base before the saved ticket prices are parsed
            // and formatted below.
            setPriceIncrementsPriceBase();

            // Prices saved in the OC data model take precedence over the computed defaults.
            // OTicketPrice sets all three values, and then OTicketPriceBuy and OTicketPriceSell
            // override their own side. A value that fails to parse leaves the earlier value in
            // place.
            if (this.ocDataModel != null)
            {
                buttonPrice = this.ocDataModel.getPropertyValue("OTicketPrice");
                if (buttonPrice != null)
                {
                    try
                    {
                        Number newPriceValue = this.universalFormat.parse(buttonPrice.toString());
                        priceVal = newPriceValue.doubleValue();
                        priceValBuy = priceVal;
                        priceValSell = priceVal;
                    }
                    catch (ParseException e)
                    {
                        StringOut.printException(e);
                    }
                }
                buttonPrice = this.ocDataModel.getPropertyValue("OTicketPriceBuy");
                if (buttonPrice != null)
                {
                    try
                    {
                        Number newPriceValue = this.universalFormat.parse(buttonPrice.toString());
                        priceValBuy = newPriceValue.doubleValue();
                    }
                    catch (ParseException e)
                    {
                        StringOut.printException(e);
                    }
                }
                buttonPrice = this.ocDataModel.getPropertyValue("OTicketPriceSell");
                if (buttonPrice != null)
                {
                    try
                    {
                        Number newPriceValue = this.universalFormat.parse(buttonPrice.toString());
                        priceValSell = newPriceValue.doubleValue();
                    }
                    catch (ParseException e)
                    {
                        StringOut.printException(e);
                    }
                }
            }

            String priceStr = this.universalFormat.format(priceVal);
            String priceStrBuy = this.universalFormat.format(priceValBuy);
            String priceStrSell = this.universalFormat.format(priceValSell);

            if (limitPriceField.isLimitPriceFieldEnabled())
            {
                log.debug("Limit price set to: " + priceVal + " (" + (symbolData != null ? symbolData.getSubscribedSymbolString() : null) + ")");
                limitPriceField.setText(priceStr);
                limitPriceFieldBuy.setText(priceStrBuy);
                limitPriceFieldSell.setText(priceStrSell);
                fireAutoPluginActionEvent(5);
            }
            else
            {
                //check for market price default fields
                if (isMarketPrice() || isStopPrice())
                {
                    limitPriceField.setText("MKT");
                    limitPriceFieldBuy.setText("MKT");
                    limitPriceFieldSell.setText("MKT");
                }
                else
                {
                    limitPriceField.setText(priceStr);
                    limitPriceFieldBuy.setText(priceStrBuy);
                    limitPriceFieldSell.setText(priceStrSell);
                }
            }

            buttonPrice = null;
            if (this.ocDataModel != null)
            {
                buttonPrice = this.ocDataModel.getPropertyValue("OTicketStopPrice");
            }

            // A saved stop price is used as its text, unformatted. Otherwise the stop field shows
            // the main limit price.
            if (buttonPrice != null)
            {
                stopPriceField.setText(buttonPrice.toString());
            }
            else
            {
                stopPriceField.setText(this.universalFormat.format(priceVal));
            }
        }
    }

    private double getLegacyDefaultPrice(SymbolData symbolData)
    {
        double priceVal = 0.0;
        String linkPrice = getDefaults().getProperty(
                null,
                "oe.key.priceLink",
                "last");

        // Any priceLink value other than "last", "bid" or "ask" uses the mid price.
        if (linkPrice.equals("last"))
        {
            priceVal = getLastPrice(symbolData);
        }
        else if (linkPrice.equals("bid"))
        {
            priceVal = getBidPrice(symbolData);
        }
        else if (linkPrice.equals("ask"))
        {
            priceVal = getAskPrice(symbolData);
        }
        else
        {
            priceVal = getMidPrice(symbolData);
        }

        return priceVal;
    }
    
    //Switches the limit price fields between market and limit mode according to the selected order type
    protected void setMarketOrLimit()
    {
        boolean isChanged = false;
        // isChanged records whether the limit field's enabled state actually flips. Market and
        // stop order types are handled the same way.
        if (isMarketPrice())
        {
            if (limitPriceField.isLimitPriceFieldEnabled())
            {
                isChanged = true;
            }
            this.limitPriceField.setToMarketPrice();
            this.limitPriceFieldBuy.setToMarketPrice();
            this.limitPriceFieldSell.setToMarketPrice();
            this.limitPriceField.setLimitPriceFieldEnabled(false);
            this.limitPriceFieldBuy.setEnabled(false);
            this.limitPriceFieldSell.setEnabled(false);
        }
        else if (isStopPrice())
        {
            if (limitPriceField.isLimitPriceFieldEnabled())
            {
                isChanged = true;
            }
            this.limitPriceField.setToMarketPrice();
            this.limitPriceFieldBuy.setToMarketPrice();
            this.limitPriceFieldSell.setToMarketPrice();
            this.limitPriceField.setLimitPriceFieldEnabled(false);
            this.limitPriceFieldBuy.setEnabled(false);
            this.limitPriceFieldSell.setEnabled(false);
        }
        else
        {
            if (!limitPriceField.isLimitPriceFieldEnabled())
            {
                isChanged = true;
            }
            this.limitPriceField.setLimitPriceFieldEnabled(true);
            // The buy and sell limit fields are enabled only when their trade type button is
            // enabled.
            this.limitPriceFieldBuy.setEnabled(buyButton.isEnabled());
            this.limitPriceFieldSell.setEnabled(sellButton.isEnabled());

            // When leaving market mode while the field still holds a market price, prices are
            // reloaded here. isChanged is then cleared so the reload below does not run a second
            // time.
            if (limitPriceField.isMarketPrice())
            {
                updatePriceData();
                isChanged = false;
            }
        }

        // Other flips trigger a reload only when the field allows editing on market.
        if (limitPriceField.isAllowEditOnMarket() && isChanged)
        {
            updatePriceData();
        }
    }

    protected void cycleWindows(String cycleSymbol)
    {
    }

    protected void addTerm(OEMessage message) throws ValueUndefinedException
    {
        // A null term is rejected with ValueUndefinedException. The GTD label field is added only
        // when the label is non-empty.
        String term = (String) this.expireCombo.getSelectedItem();
        if (term != null)
        {
            message.addField(createFieldTerm(term, this.expireCombo));

            if (this.expireCombo.isGTD())
            {
                TimeZone tzNY = TimeZone.getTimeZone("America/New_York");
                NCalendar nc = new NCalendar(tzNY);
                // The GTD end time must be strictly later than now plus minExpirationGap minutes,
                // taken in New York time. For example, a gap of 5 adds 5 * 60 * 1000 = 300000 ms,
                // and an end time exactly at that point is rejected.
                long now = nc.getTimeInMillis() + minExpirationGap * 60L * 1000L;

                OEFieldDateTime gtdEndTime = this.expireCombo.getGTDEndDate();
                if (gtdEndTime != null && gtdEndTime.getTime() <= now)
                {
                    String errorStr = OrderEntryStrings.resourceHandler.getString("message.error.incorrect.value") + "\nExpire Time has to be greater than Current Time + " + minExpirationGap + " minutes.";
                    ValueIncorrectException exc = new ValueIncorrectException(
                            31,
                            "OEFieldTerm",
                            this.expireCombo,
                            errorStr);
                    throw exc;
                }

                message.addField(gtdEndTime);

                String label = getExpireGTDLabel(this.expireCombo);
                if (!Strings.isNullOrEmpty(label))
                {
                    message.addField(new OEFieldString(65256, label));
                }
            }
        }
        else
        {
            throw new ValueUndefinedException(
                    31,
                    "OEFieldTerm",
                    this.expireCombo);
        }
    }

    @Override
    public int getSelectedTradeTypeIfOnlyOne()
    {
        // Returns 0 unless exactly one trade type is selected. Otherwise it returns that type's
        // value.
        TradeType selectedTradeType = getSelectedTradeType(true);
        if (selectedTradeType == null)
        {
            return 0;
        }
        else
        {
            return selectedTradeType.getValue();
        }
    }

    /**
     * Sends with trade type 2, always moving the focus to the initial component.
     */
    protected void doSell(Integer optionPosition)
    {
        resetFocusAndSendOrder(
                2,
                optionPosition,
                null,
                null,
                true);
    }

    /**
     * Sends with trade type 1, always moving the focus to the initial component.
     */
    protected void doBuy(Integer optionPosition)
    {
        resetFocusAndSendOrder(
                1,
                optionPosition,
                null,
                null,
                true);
    }

    /**
     * Validates the price fields, resets the focus and sends the order (or creates a target ticket)
     * later on the event dispatch thread.
     *
     * @param tradeType         Integer value for TradeType
     * @param overrideOrderType
     * @param overridePrice
     * @param initialFocusAlways: true to always move the focus to the initial component
     */
    protected void resetFocusAndSendOrder(
            int tradeType,
            Integer optionPosition,
            Integer overrideOrderType,
            Double overridePrice,
            boolean initialFocusAlways)
    {
        boolean createTarget = this.createTargetField.isSelected();

        // Create target tickets skip the throttle and never update lastDoOrderTimestamp.
        if (!createTarget)
        {
            //the check for two sends in quick succession is skipped for create target tickets
            long timestamp = System.currentTimeMillis();
            // Repeat sends are throttled. The timestamp is stored only when a send gets past this
            // check, so ignored presses do not extend the window. For example, after a send at
            // t=1000, a press at 1300 is ignored and a press at 1450 goes through, because 1450 -
            // 1000 = 450 is at least 400. Setting the system property
            // ignoreOrderTicketLastOrderDelay to true turns the throttle off.
            if (!Boolean.getBoolean("ignoreOrderTicketLastOrderDelay") && timestamp - this.lastDoOrderTimestamp < 400)
            {
                StringOut.println("Send order happened within 400 msec of last order - ignoring");
                return;
            }
            this.lastDoOrderTimestamp = timestamp;
        }

        if (!isSymbolReadyForSend())
        {
            return;
        }

        // The spinners are validated both before and after commitSpinnerFields. The first check
        // stops the send on an already failed commit, and the second catches text that was only
        // committed just now.
        if (!checkSpinnersValid())
        {
            return;
        }

        commitSpinnerFields();
        
        if (!checkSpinnersValid())
        {
            return;
        }

        clickTradingFocusComponent = null;

        if (initialFocusAlways)
        {
            setInitialFocus();
        }
        else
        {
            Component currentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            // The focus goes back to the initial component when it was on a button or the
            // side/position combo. Otherwise the current owner keeps the focus, and a text
            // component gets its text selected for overtyping.
            if (currentFocusOwner instanceof JButton || currentFocusOwner == sidePositionCombo)
            {
                setInitialFocus();
            }
            else
            {
                currentFocusOwner.requestFocusInWindow();
                if (currentFocusOwner instanceof JTextComponent)
                {
                    ((JTextComponent) currentFocusOwner).selectAll();
                }
            }
        }

        SymbolData optionSymbolData = getOrderSymbolData();
        SymbolData underlierSymbolData = getUnderlierSymbolData();
        OptionData optionData = getCurrentOptionData();
        // The order runs on the event dispatch thread after the events already queued, including
        // the focus changes above. The symbol and option data are read here, at press time, and
        // passed in, so run() does not read them again.
        SwingUtilities.invokeLater(new DoOrder(
                optionSymbolData,
                underlierSymbolData,
                optionData,
                tradeType,
                optionPosition,
                overrideOrderType,
                overridePrice,
                createTarget));
    }


    private boolean checkSpinnersValid()
    {
        // Only the fields in use are checked: either the single limit field, or the buy and sell
        // fields each when used. The stop field is checked separately.
        if (isLimitPriceFieldUsed())
        {
            if (!checkSpinnerLastCommitValid(
                    this.limitPriceField,
                    this.limitPriceLabel,
                    OrderEntryStrings.PRICE_STRING))
            {
                return false;
            }
        }
        else
        {
            if (isBuyLimitPriceFieldUsed() && !checkSpinnerLastCommitValid(
                    this.limitPriceFieldBuy,
                    this.limitPriceLabelBuy,
                    "Buy Limit Price"))
            {
                return false;
            }
            if (isSellLimitPriceFieldUsed() && !checkSpinnerLastCommitValid(
                    this.limitPriceFieldSell,
                    this.limitPriceLabelSell,
                    "Sell Limit Price"))
            {
                return false;
            }
        }

        if (isStopPriceFieldUsed())
        {
            if (!checkSpinnerLastCommitValid(
                    this.stopPriceField,
                    this.stopLimitLabel,
                    OrderEntryStrings.STOP_TITLE_STRING))
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Carries everything one send needs from the moment of the press. Null overrides mean the
     * ticket's own selections are used.
     */
    private class DoOrder implements Runnable
    {
        final SymbolData optionSymbolData;
        final SymbolData underlierSymbolData;
        final OptionData optionData;
        private final int tradeType;
        final Integer overrideOptionPosition;
        final Integer overrideOrderType;
        final Double overridePrice;
        final boolean createTarget;

        public DoOrder(
                SymbolData optionSymbolData,
                SymbolData underlierSymbolData,
                OptionData optionData,
                int tradeType,
                Integer optionPosition,
                Integer overrideOrderType,
                Double overridePrice,
                boolean createTarget)
        {
            this.optionSymbolData = optionSymbolData;
            this.underlierSymbolData = underlierSymbolData;
            this.optionData = optionData;
            this.tradeType = tradeType;
            overrideOptionPosition = optionPosition;
            this.overrideOrderType = overrideOrderType;
            this.overridePrice = overridePrice;
            this.createTarget = createTarget;
        }

        @Override
        public void run()
        {
            doOrderCheckErrors(this);
        }
    }

    protected void doOrderCheckErrors(DoOrder orderData)
    {
        String errorMessage = null;
        // A create target request goes to handleCreateTarget and produces no error message. For a
        // normal order, a null or empty message from doOrder means nothing is reported.
        if (orderData.createTarget)
        {
            this.handleCreateTarget(orderData);
        }
        else
        {
            errorMessage = doOrder(orderData);
        }

        if (errorMessage != null && errorMessage.length() > 0)
        {
            processErrorMessage(errorMessage);
        }
    }

	// ------------------------------------------------------------------------------------
	// START OF METHODS
	// ------------------------------------------------------------------------------------

	/**
	 * doOrder
	 * 
	 * @param orderData
	 * @return The error String if there was error otherwise null.
	 */
	protected String doOrder(DoOrder orderData) {
		if (!OEServerConnection.isConnected()) {
			return "Not connected to order entry server";
		}

		// Under feature 115 the first custom text is required only while that field is showing.
		if (UserData.getMasterUser().isFeatureEnabled(115)) {
			if (customText1.isShowing()
				&& customText1.getText().isEmpty()) {
				return CUSTOM_TEXT_1_REQUIRED;
			}
		}

		final OptionData optionData = orderData.optionData;
		final SymbolData optionSymbolData = orderData.optionSymbolData;
		final SymbolData underlierSymbolData = orderData.underlierSymbolData;
		final OEMessageAccount currentAccount = getAccountInfo();

		ExpireMonthComboBoxItem expirationItem = null;
		StrikePriceComboBoxItem strikeItem = null;

		if (optionSymbolData == null) {
			return "Missing Option SymbolData";
		} else if (optionData == null) {
			return "Missing OptionData";
		} else if (underlierSymbolData == null) {
			return "Missing Underlier SymbolData";
		}

		// Copies the option attributes onto optionSymbolData when attribute 3868 is missing,
		// before any fields are read from it.
		if (optionSymbolData.getAttribute(3868) == null) {
			optionData.addOptionDataAttribute(optionSymbolData);
		}

		if (currentAccount == null) {
			return OptionsStrings.resourceHandler.getString("errorAccount");
		}

		// A selection that is not an ExpireMonthComboBoxItem skips everything and returns the
		// expiration month error.
		final Object expMonth = expMonthCombo.getSelectedItem();
		if (expMonth instanceof ExpireMonthComboBoxItem) {

			expirationItem = (ExpireMonthComboBoxItem) expMonth;
			strikeItem =
				(StrikePriceComboBoxItem) strikePriceCombo.getSelectedItem();

			if (strikeItem == null || strikeItem.getOptionData() == null) {
				return OptionsStrings.resourceHandler
					.getString("errorStrikePrice");
			}
			String strikeStr = strikeItem.toString();
			// Collapses double spaces for the log line only. The strike value sent comes from
			// strikeItem.
			strikeStr = strikeStr.replace("  ", " ");

			StringOut.println("Options Order Started...");
			StringOut.println("   Underlier Symbol Data: "
				+ underlierSymbolData.toString());
			StringOut.println("   Option Symbol Data:    "
				+ optionSymbolData.toString());
			StringOut.println("   Option Data:           "
				+ optionData.toString());
			StringOut.println("   Expiration Date:       "
				+ expirationItem.toString() + " ["
				+ expirationItem.getOEMonthString() + ", "
				+ expirationItem.getOEDayString() + "]");
			StringOut.println("   Strike Price:          " + strikeStr + " ["
				+ strikeItem.getStrikePrice() + "]");
			StringOut.println("   Call / Put:            "
				+ ((optionData.isCall()) ? "Call" : "Put"));
			StringOut.println("   Account:               "
				+ currentAccount.getDisplayName());

			final String optionSymbol =
				(optionData.getTSymInfo() != null) ? optionData.getTSymInfo()
					.getRentazoTSymInfo().getSymbol() : "";

			// The combo selections must still describe the same contract as optionData before
			// anything is sent: the symbol is compared case-insensitively, the strike with exact
			// double equality and the expiry to the millisecond. When optionData has no TSymInfo
			// its symbol is "", which fails the match and ends in the integrity error below.
			if (optionSymbol.equalsIgnoreCase(optionSymbolData
				.getTSymInfo().getRentazoTSymInfo().getSymbol())
				&& optionData.getStrikePrice() == strikeItem.getStrikePrice()
				&& expirationItem.getCalendar().getTimeInMillis() == optionData
					.getExpireDate().getTimeInMillis()) {

				String destName = null;
				String destDisplayName = null;
				String destUserDefName = null;
				OEFieldDestination dest = null;

				// With a custom destination the user-defined name is the custom name. Otherwise
				// the display name is sent as the user-defined name too.
				if (isCustomDest) {
					destUserDefName = customDestName;
					destName = customDestParent.getDestination();
					destDisplayName = customDestParent.getDisplayString();
					dest = customDestParent;
				} else {
					destName = getDestinationName();
					destDisplayName = getDestinationDisplayName();
					destUserDefName = getDestinationDisplayName();
					dest = getDestinationField();
				}

				if (destName == null) {
					return OptionsStrings.resourceHandler
						.getString("errorDestination");
				}

				// The destination must be active to trade
				if (!OEServerConnectionImpl.isActiveDestination(dest)) {
					OEViewLogUtil.showErrorMessage(
						"message.error.destination.cant.trade", this);
					return null;
				}

				String posStr = positionCombo.getSelectedItem().toString();
				// A blank position is rejected only for OPRA options, and only when no override
				// position was supplied.
				if (optionSymbolData.isOptionOPRA()
					&& posStr.equals(OptionsStrings.POS_BLANK_LABEL)
					&& orderData.overrideOptionPosition == null) {
					return OptionsStrings.resourceHandler
						.getString("errorPosition");
				}

				if (OEDataUtil.isRestricted(orderData.tradeType,
					underlierSymbolData, destName,
					OEUtil.getCompanyName(currentAccount))) {
					StringBuffer errorBuff = new StringBuffer();
					String errorString =
						OrderEntryStrings.resourceHandler
							.getString("message.error.restricted.symbol.data");
					errorBuff.append(MessageFormat.format(errorString,
						underlierSymbolData.getSecurityID()));
					if (OptionsTicket.RESTRICTED_ADDITIONAL_INFO != null) {
						errorBuff
							.append(OptionsTicket.RESTRICTED_ADDITIONAL_INFO);
					}
					return errorBuff.toString();
				}

				if (isOptionsComboView) {
					boolean showWarning = false;

					GregorianCalendar expirationDate = null;
					if (expirationItem != null) {
						expirationDate = expirationItem.getCalendar();
						if (expirationDate != null) {
							final OCView ocView = getOCView();
							if (ocView != null
								&& !ocView.isExpirationDateShowing(expirationDate)) {
								showWarning = true;
							}
						}
					}
					// A negative strikeLevels turns this check off. A level of Integer.MAX_VALUE
					// never triggers the warning.
					if (strikeLevels >= 0
						&& optionData.getLevelInTheMoney() > strikeLevels
						&& optionData.getLevelInTheMoney() != Integer.MAX_VALUE) {
						showWarning = true;
					}

					final OCView ocView = getOCView();
					if (ocView != null
						&& !ocView.isOptionTypeShowing(optionData
							.getOptionType())) {
						showWarning = true;
					}

					if (showWarning) {
						String notShowingWarning =
							"Warning!\n\nYou are trading option contract "
								+ optionData.getDisplaySymbolString()
								+ " which is not being viewed in the Option Montage.  \nDo you want to continue? \n ";
						// Any answer other than Yes, including closing the dialog, aborts without
						// an error string.
						final int userSelection =
							JOptionPane.showConfirmDialog(OptionsTicket.this,
								notShowingWarning, "Option not Showing",
								JOptionPane.YES_NO_OPTION);
						if (userSelection != JOptionPane.YES_OPTION) {
							return null;
						}
					}
				}

				try {
					final OEMessage orderMessage =
						DataOEMessageFactory.createOEMessage(
							23, currentAccount);
					orderMessage.addField(new OEFieldAction(1));
					orderMessage.addField(new OEFieldTradeType(orderData.tradeType));
					orderMessage.addField(new OEFieldLong(
						51, getConnectID()));
					orderMessage.addField(new OEFieldOrderID(
						17, getConnectID(),
						getSeqNum()));
					orderMessage.addField(new OEFieldString(
						24, currentAccount
							.getAccountName()));
					orderMessage.addField(new OEFieldLong(
						60, currentAccount
							.getAccountNumber()));

					orderMessage.addField(OESettingsData.getIDNum());

					String fillStr = fillCombo.getSelectedItem().toString();
					orderMessage.addField(new OEFieldRestrictions(fillStr));

					addTerm(orderMessage);

					// Checked before user data is added, so an invalid reference ID stops the
					// order before anything is sent.
					if (!checkMandatoryRefIDValid()) {
						return getRefIDMandatoryErrorMessage();
					}

					addUserData(orderMessage);

					OEToolBar toolBar = getToolBar();
					if (toolBar != null) {
						String cmtaValue = toolBar.getCMTA();
						if (cmtaValue != null && cmtaValue.length() > 0) {
							orderMessage.addField(new OEFieldString(
								803, cmtaValue));
						}

						if (FeatureData.useClearingBroker()) {
							orderMessage.addField(new OEFieldString(
								826,
								toolBar.getSelectedClearingBroker()));
						}
					}

					// If the underlying symbol is known, send it with its
					// exchange.
					String underlierSymbolStr =
						underlierSymbolData.getRentazoSymbol();
					if (underlierSymbolStr != null) {
						orderMessage.addField(new OEFieldString(
							388, underlierSymbolStr));
						orderMessage
							.addField(new OEFieldExchange(
								694,
								underlierSymbolData.getExchangeInt()));
					}

					// Add current underlier price; always send
					final double underlierPrice =
						((PriceAD) underlierSymbolData
							.getAttribute(116))
							.getDoubleValue();
					orderMessage.addField(new OEFieldDouble(
						687, underlierPrice));

					String optionSymbolStr =
						getOptionSymbolString(optionSymbolData);
					if (optionSymbolStr == null) {
						return OptionsStrings.resourceHandler
							.getString("errorSymbol");
					}

					orderMessage.addField(new OEFieldString(
						19, optionSymbolStr));
					final SymbolAttributeData issuerAD =
						optionSymbolData
							.getAttribute(1589);
					if (issuerAD != null) {
						orderMessage.addField(new OEFieldString(
							882, issuerAD.toString()));
					}

					// Option exchange
					orderMessage.addField(new OEFieldLong(
						29, optionSymbolData
							.getExchangeInt()));

					OEUtil.addSecurityType(orderMessage, optionSymbolData);
					OEUtil.addInstrumentType(orderMessage, optionSymbolData);
					OEUtil.addContractSize(orderMessage, optionSymbolData);
					OEUtil.addTickValue(orderMessage, optionSymbolData);
					OEUtil.addCMEMultiplier(orderMessage, optionSymbolData);

					orderMessage.addField(new OEFieldLong(
						350,
						getSymbolDisplayPriceBase(optionSymbolData)));

					orderMessage.addField(new OEFieldString(
						377, expirationItem
							.getOEMonthString()));

					// Expiration day
					orderMessage.addField(new OEFieldString(
						836, expirationItem
							.getOEDayString()));

					orderMessage.addField(new OEFieldDouble(
						379,
						strikeItem.getStrikePrice()));

					// Put or Call
					int putCall = 0;
					if (optionData.isCall()) {
						putCall = 1;
					}
					orderMessage.addField(new OEFieldLong(
						378, putCall));

					orderMessage.addField(new OEFieldOptionExerciseType(
						1397, optionData
							.getExerciseType()));

					OEUtil.addCurrentPrice(orderMessage, optionSymbolData);

					OEUtil.addCurrency(orderMessage, optionSymbolData,
						underlierSymbolData);

					String securitySourceID =
						optionSymbolData.getSecuritySourceID();
					if (securitySourceID != null && securitySourceID.length() > 0) {
						orderMessage.addField(new OEFieldString(568, securitySourceID));
					}

					// Added even when securitySourceID is null or empty, unlike field 568 above.
					orderMessage.addField(new OEFieldSymbolAltId(securitySourceID, optionSymbolData.getSecurityID()));

					String countryID = optionSymbolData.getCountryCode();
					if (countryID != null && countryID.length() > 0) {
						orderMessage.addField(new OEFieldString(569, countryID));
					}

					// Check for override
					if (orderData.overrideOptionPosition != null) {
						orderMessage
							.addField(new OEFieldLong(
								376,
								orderData.overrideOptionPosition.intValue()));
						if (0 == orderData.overrideOptionPosition.intValue()) {
							positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
						} else if (1 == orderData.overrideOptionPosition
							.intValue()) {
							positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
						}
					} else {
						final String positionStr =
							positionCombo.getSelectedItem().toString();
						// Only the exact Open or Close labels add field 376. The blank label adds
						// nothing, which the OPRA check above permits only for non-OPRA symbols.
						if (OptionsStrings.OPEN_LABEL.compareTo(positionStr) == 0) {
							orderMessage.addField(new OEFieldLong(
								376, 0));
						} else if (OptionsStrings.CLOSE_LABEL
							.compareTo(positionStr) == 0) {
							orderMessage.addField(new OEFieldLong(
								376, 1));
						}
					}

					// 1 only for the UNCOVER_FULL_LABEL selection. Every other selection,
					// including none, sends 0.
					int covered = 0;
					final String currentEquity =
						(String) equityPosCombo.getSelectedItem();
					if (OptionsStrings.UNCOVER_FULL_LABEL
						.equalsIgnoreCase(currentEquity)) {
						covered = 1;
					}

					orderMessage.addField(new OEFieldLong(
						395, covered));

					orderMessage.addField(new OEFieldString(42, destName));
					orderMessage.addField(new OEFieldString(885, destDisplayName));
					orderMessage.addField(new OEFieldString(888, destUserDefName));

					String strategyName =
						exDestCombo.getSelectedStrategyName();
					String strategyDisplayName = exDestCombo.getSelectedStrategyDisplayName();
					// A custom destination replaces the strategy name, but the display name still
					// comes from the strategy combo.
					if (isCustomDest) {
						strategyName = customDestStrategy;
					}
					// Send the strategy unless none is selected
					if (strategyName != null
						&& strategyName.length() > 0
						&& !OrderEntryStrings.NONE_STRING
						.equalsIgnoreCase(strategyName)) {
						orderMessage.addField(new OEFieldString(
							106, strategyName));

						orderMessage.addField(new OEFieldString(
							1244, strategyDisplayName));
					}

					// Get size field
					final Number sizeInt = (Number) sizeField.getValue();
					final int contracts = sizeInt.intValue();
					orderMessage.addField(new OEFieldLong(
						22, contracts));

					// Order type
					if (orderData.overrideOrderType != null) {
						final int orderType = orderData.overrideOrderType;
						final OEFieldOrderType orderTypeField =
							new OEFieldOrderType(
								orderType);
						orderMessage.addField(orderTypeField);
						if (0 == orderType) {
							orderMessage
								.addField(new OEFieldDouble(
									61,
									getLastTradePrice()));
						} else if (1 == orderType) {
							orderMessage.addField(new OEFieldDouble(
								61,
								orderData.overridePrice.doubleValue()));
						}
					} else {
						// else Add the order type and price from the combo
						// boxes/etc
						final OEFieldOrderType orderTypeField =
							(OEFieldOrderType) orderTypeCombo
								.getSelectedItem();
						orderMessage.addField(orderTypeField);
						addPrice(orderMessage, orderData.tradeType, orderTypeField);
					}

					orderMessage.addField(new OEFieldAccountType(2));

					// If they have display quantity with this layout then add it
					// also
					boolean fieldUsed = isDisplaySizeUsed();

					// A display size is sent only when the layout uses it, the box is checked and
					// enabled, and the value is a Number greater than 0.
					if (fieldUsed && displaySizeCheckBox.isSelected()
						&& displaySizeCheckBox.isEnabled()) {
						final Object value = displaySizeField.getValue();
						if (value instanceof Number) {
							final int reserve = ((Number) value).intValue();
							if (reserve > 0) {
								orderMessage.addField(new OEFieldLong(105, reserve));
							}
						}
					}

					// Held
					fieldUsed = isLayoutFieldUsed("checkbox.held");

					// Field 892 is always sent. It is 1 only when the layout shows the held box,
					// the box is enabled and held, and feature 74 is on.
					if (fieldUsed && jcbHeld.isEnabled()) {
						if (jcbHeld.isHeld() && UserData.getMasterUser().isFeatureEnabled(74)) {
							orderMessage.addField(new OEFieldLong(892, 1));
						} else {
							orderMessage.addField(new OEFieldLong(892, 0));
						}
					} else {
						orderMessage.addField(new OEFieldLong(892, 0));
					}

					fieldUsed = isLayoutFieldUsed("field.special.instructions");
					if (fieldUsed && specialHandlingInstructions.isSupported()) {
						final String instructions =
							specialHandlingInstructions.getInstructions();
						if (Util.isNotEmpty(instructions)) {
							orderMessage.addField(new OEFieldString(713, instructions));
						}
					}

					SubAccount subAccount = null;
					final boolean subAccountFieldUsed =
						isLayoutFieldUsed("field.subAccount");
					if (subAccountFieldUsed) {
						subAccount =
							(SubAccount) subAccountCombo.getSelectedItem();
						if (subAccount != null && subAccount.getName() != null
							&& !subAccount.isNoneSubAccount()) {
							orderMessage.addField(new OEFieldString(
								1327, subAccount
									.getName()));
						} else {
							// Clearing the sub account makes the custom text fallbacks below read
							// the ticket's own fields.
							subAccount = null; // now it is the same as never
							// existed
						}
					}

					// Personalized Fields START
					fieldUsed = isLayoutFieldUsed("field.memo");
					if (fieldUsed) {
						String memo = this.memoTextField.getText();
						if (Util.isNotEmpty(memo, true)) {
							memo = memo.trim();
							orderMessage.addField(new OEFieldString(
								883, memo));
						}
					}

					String customText = null;

					fieldUsed =
						isLayoutFieldUsed("field.custom.text1");

					// A custom text field shown in the layout is always used. Otherwise the text
					// is sent only when the matching always-send flag is set, taken from the sub
					// account if one is chosen and from the hidden ticket field if not.
					if (fieldUsed) {
						customText = customText1.getText();
					} else {
						if (OESubAccountsData.isAlwaysSendCustomText1()) {
							customText =
								(subAccount == null) ? customText1
									.getText() : subAccount
									.getCustomText1();
						}
					}
					addCustomTextToMessage(customText, orderMessage,
						1318);
					// Reset between fields so that one field's text is never sent under the next
					// tag.
					customText = null;

					fieldUsed =
						isLayoutFieldUsed("field.custom.text2");

					if (fieldUsed) {
						customText = customText2.getText();
					} else {
						if (OESubAccountsData.isAlwaysSendCustomText2()) {
							customText =
								(subAccount == null) ? customText2
									.getText() : subAccount
									.getCustomText2();
						}
					}
					addCustomTextToMessage(customText, orderMessage,
						1319);
					customText = null;

					fieldUsed =
						isLayoutFieldUsed("field.custom.text3");

					if (fieldUsed) {
						customText = customText3.getText();
					} else {
						if (OESubAccountsData.isAlwaysSendCustomText3()) {
							customText =
								(subAccount == null) ? customText3
									.getText() : subAccount
									.getCustomText3();
						}
					}
					addCustomTextToMessage(customText, orderMessage,
						1563);

					if (isLayoutFieldUsed("checkbox.compliance.override")) {
						complianceOverrideCheckBox.saveToOrder(orderMessage,
							getOrderSymbolData());
					}
					fieldUsed = isLayoutFieldUsed("field.commodity.risk");
					if (fieldUsed && comdtyRiskCombo.isEnabled()) {
						comdtyRiskCombo.saveToMessage(orderMessage);
					}

					// See if we can trade this symbol.
					if (!validateTargetSymbol()) {
						return null; // error has already been displayed to the
										// user
					}

					if (!validateTicketAndTargetAccount(currentAccount, null)) {
						return null; // error has already been displayed to the
										// user
					}

					// Urgency
					if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
						if (isLayoutFieldUsed("field.p72.dr.urgency")
							&& urgencyComboBox != null) {
							final String urgencyWireValue =
								urgencyComboBox.getSelectedWireValue();

							// An empty wire value removes any field 277 already on the message
							// instead of sending it blank.
							if (!Strings.isNullOrEmpty(urgencyWireValue)) {
								orderMessage
									.replaceField(createFieldString(
										277,
										urgencyWireValue, urgencyLabel,
										urgencyComboBox));
							} else {
								orderMessage
									.deleteField(277);
							}
						}
					}

					// Validate and append the algo strategy parameters
					if (!validateAlgoStrategyFields(orderMessage,
						optionSymbolData)) {
						return null;
					}

					// Field 1241 is set when the selected strategy cannot be replaced.
					appendAlgoParameters(orderMessage);
					if (currentAlgoStrategy != null
						&& !currentAlgoStrategy.supportsReplace()) {
						orderMessage.addField(new OEFieldBoolean(
							1241, true));
					}
					OEMessage sendMessage = orderMessage;

					if (currentAlgoStrategy != null
						&& currentAlgoStrategy.getOptionsHedgeSettings() != null) {
						sendMessage =
							appendOptionHedgeEquityOrder(orderMessage,
								underlierSymbolData, orderData.tradeType,
								putCall, contracts);
						if (sendMessage == null) {
							return null;
						}
					}

					// The flags combine, for example "oe-montage,options-ticket,click-trade".
					String sourceString = "options-ticket";
					if (isOptionsComboView()) {
						sourceString = "option-chain";
					} else if (isOEMontage()) {
						sourceString = "oe-montage,options-ticket";
					}
					if (launchedByClickTrading()) {
						sourceString = sourceString + ",click-trade";
					}

					String viewStyle = null;
					if (style != null) {
						viewStyle = style.getOrderSourceTicketStyle();
					}
					OEUtil.appendOrderSource(orderMessage, sourceString,
						viewStyle);

					super.appendPMSComplianceFields(orderMessage,
						getCurrentSelectedTarget());

					boolean orderSent =
						sendOrder(sendMessage, optionSymbolData);

					// An OEMM frame closes when it is set to close on send, or when its push pin
					// is available but not selected. A plain ticket stays open only when the order
					// is not a resend, the ticket is not an action ticket and the push pin is
					// selected.
					if (orderSent) {
						if (mainFrame instanceof OEMMParentFrame) {
							final OEMMParentFrame oeMMParentFrame =
								(OEMMParentFrame) mainFrame;
							final OEMMParentView oeMMParentView =
								oeMMParentFrame.getOEMMView().getMMView();

							if (oeMMParentFrame.isCloseOnSend()) {
								// close on send so don't do anything else
								oeMMParentFrame.dispose();
							} else if (
							oeMMParentView.isPushPinAvailable()
								&& !oeMMParentView.isPushPinSelected()) {
								oeMMParentFrame.dispose();
							} else {
								applyAfterSendActions(orderData.tradeType);
							}
						}

						// handle simple disposition.
						else if (!wasResend && !isActionTicket()
							&& getToolBar().isPushPinSelected()) {
							// keep pushPin behavior
							applyAfterSendActions(orderData.tradeType);
						} else {
							disposeParent();
						}
					}
				} catch (final ValueIncorrectException vie) {
					incorrectValueError(vie);
				} catch (final Exception e) {
					e.printStackTrace();
				}

			} else {
				return "Option Symbol integrity error. Unable to send order. Please contact your Examplesoft technical support representative.";
			}
		} else {
			return OptionsStrings.resourceHandler.getString("errorExpMonth");
		}
		return null;
	}
	private final AlgoParameterFieldsPanel algoStrategyParametersPanel;

	/** Embeds a market equity hedge order on the underlier, sized from the option
	 * quantity, into the option order. Returns null if the hedge can't be built. */
	private OEMessage appendOptionHedgeEquityOrder(OEMessage optionOrderMessage, SymbolData underlierSymbolData, int tradeType, int callPut, int contracts) {
		/* determine if hedge is enabled */
		HashMap<String, Object> hedgeSettings = currentAlgoStrategy.getOptionsHedgeSettings(); 
		// Without hedge settings no hedge is set up, so the option order goes back unchanged; null
		// is returned only when a hedge was wanted but couldn't be built.
		if( hedgeSettings == null )
			return optionOrderMessage;
		
		// The checks below don't return early, and each failure overwrites errorStr, so only the
		// last problem found is shown to the user.
		OEMessage returnMessage = null;
		String errorStr = null;

		if( underlierSymbolData == null )
			errorStr = "Underlier Symbol Data is not available";
		
		OEMessageAccount currentAccount = getAccountInfo();
		if( currentAccount == null )
			errorStr = OptionsStrings.resourceHandler.getString("errorAccount");
		
		OEFieldDestination destField = null;
		if(isCustomDest) {
			destField = customDestParent;
		} else {
			Object obj = destinationCombo.getSelectedItem();
			if( obj instanceof OEFieldDestination )
				destField = (OEFieldDestination)obj;
		}
		if( destField == null )
			errorStr = OptionsStrings.resourceHandler.getString("errorDestination");

		// The held check runs only when every earlier check passed, so it never hides an account
		// or destination error.
		if( errorStr == null ){
			Long heldState = optionOrderMessage.getLongValue( 892 );
			if( heldState != null && heldState.longValue() == 1 )
				errorStr = "Your options order cannot be \"" + jcbHeld.getLabel() + "\" when hedging the option with an equity leg.";
		}

		// The error dialog is shown here, so callers must treat a null return as "don't send" and
		// not report it again.
		if( errorStr != null ){
			JOptionPane.showMessageDialog( this, errorStr, OptionsStrings.TITLE, JOptionPane.ERROR_MESSAGE );
			return null;
		}

		try {
			/* set up tags that are the same as the option leg */
			OEMessage equityMessage = DataOEMessageFactory.createOEMessage( 23, currentAccount );
			equityMessage.addField( new OEFieldAction( 1 ));
			equityMessage.addField( new OEFieldLong( 51, getConnectID() ));
			equityMessage.addField( OESettingsData.getIDNum() );
			equityMessage.addField( new OEFieldOrderID( 17, getConnectID(), getSeqNum() ));
			equityMessage.addField( new OEFieldString( 24, currentAccount.getAccountName() ));
			equityMessage.addField( new OEFieldLong( 60, currentAccount.getAccountNumber() ));
			equityMessage.addField( new OEFieldAccountType( 2 ));
			if(FeatureData.useClearingBroker() )
			{
				OEToolBar toolbar = getToolBar();
				equityMessage.addField(new OEFieldString( 826, toolbar.getSelectedClearingBroker()));
			}
			
			/* copy the reference id if the option order has one */
			String refID = optionOrderMessage.getStringValue( 104 );
			if( Util.isNotEmpty( refID ))
				equityMessage.addField( new OEFieldString( 104, refID ));
			
			/* equity side depends on the option side and call/put type */
			int equityTradeType = tradeType;
			boolean buyCall = (tradeType == 1 && callPut == 1 );
			boolean buyPut =  (tradeType == 1 && callPut == 0 );
			boolean sellCall =  (tradeType == 2 && callPut == 1 );
			boolean sellPut =  (tradeType == 2 && callPut == 0 );
			if( buyCall || sellPut ){
				equityTradeType = 2;
				Boolean isShort = (Boolean)hedgeSettings.get( "OPTION_HEDGE_IS_SHORT" );
				if( isShort != null && isShort )
					equityTradeType = 3;				
			} else if( sellCall || buyPut )
				equityTradeType = 1;
			equityMessage.addField( new OEFieldTradeType( equityTradeType ));
			// Trade type 3 replaces account type 2 with 4, and tag 384 is added only when the
			// locate string is not blank after trimming.
			if( equityTradeType == 3 ){
				equityMessage.replaceField( new OEFieldAccountType( 4 ));
				String shortLocate = (String)hedgeSettings.get( "OPTION_HEDGE_SHORT_LOCATE" );
				if( shortLocate != null )
					shortLocate = shortLocate.trim();
				if( Util.isNotEmpty( shortLocate ))
					equityMessage.addField( new OEFieldString( 384, shortLocate ));
			}
			equityMessage.addField( new OEFieldOrderType( 0 ));
			equityMessage.addField( new OEFieldDouble( 61, getLastTradePrice( underlierSymbolData ) ));
			
			/* hedge quantity depends on the size multiplier (default is 100) */
			Double multiplier = (Double)hedgeSettings.get( "OPTION_HEDGE_SIZE_MULTIPLIER" );
			if( multiplier == null )
				multiplier = 100.0;
			// The cast truncates toward zero, e.g. 5 contracts x 100 = 500 shares, but 3 contracts
			// x 0.5 = 1.5 gives 1.
			int equityOrderSize = (int)(contracts * multiplier);
			equityMessage.addField( new OEFieldLong( 22, equityOrderSize ));
			String destName = null;
			String destDisplayName = null;
			String destUserDefName  = null;
			String strategyName = exDestCombo.getSelectedStrategyName();
			String strategyDisplayName = exDestCombo.getSelectedStrategyDisplayName();
			//now check if we have a custom destination
			if(isCustomDest){
				destUserDefName = customDestName;
				destName = customDestParent.getDestination();
				destDisplayName  = customDestParent.getDisplayString();
				strategyName = customDestStrategy;
			}
			else {
				destName = destField.getDestination();
				destDisplayName = destField.getDisplayString();
				// For a listed destination, tags 885 and 888 both carry the display string.
				destUserDefName = destField.getDisplayString();
			}
			equityMessage.addField( new OEFieldString( 42, destName ));
			equityMessage.addField( new OEFieldString( 885, destDisplayName ));
			equityMessage.addField( new OEFieldString( 888, destUserDefName));
			// Strategy tags are added only for a non-empty name that isn't NONE_STRING, compared
			// ignoring case.
			if( strategyName != null && strategyName.length() > 0 && !strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
				equityMessage.addField( new OEFieldString( 106, strategyName ));
				equityMessage.addField( new OEFieldString( 1244, strategyDisplayName ));
			}
			currentAlgoStrategy.saveToOptionsHedge(equityMessage);
			// A null fill selection throws here and is reported through orderError.
			String fillStr = fillCombo.getSelectedItem().toString();
			equityMessage.addField( new OEFieldRestrictions( fillStr ));
			addTerm( equityMessage );
			equityMessage.addField( new OEFieldLong( 245, 3 ));
			equityMessage.addField( new OEFieldExchange( 29, underlierSymbolData.getExchangeInt() ));
			equityMessage.addField( createFieldString( 19, underlierSymbolData.getRentazoSymbol(), symbolLabel.getText(), symbolField ));
			equityMessage.addField( new OEFieldLong( 350, getSymbolDisplayPriceBase( underlierSymbolData ) ));
			equityMessage.addField( new OEFieldLong( 1201, underlierSymbolData.getVolAve20() ));
			equityMessage.addField( new OEFieldDouble( 1202, underlierSymbolData.getTickIncrement( getLastTradePrice( underlierSymbolData ))) );
			OEUtil.addCurrentPrice( equityMessage, underlierSymbolData );
			OEUtil.addCurrency( equityMessage, underlierSymbolData );
			OEUtil.addInstrumentType( equityMessage, underlierSymbolData );
			OEUtil.addFuturesMaturityDay( equityMessage, underlierSymbolData );

			/* set issuer symbol from the underlier's attribute */
			SymbolAttributeData issuerAD = underlierSymbolData.getAttribute( 1589 );
			if( issuerAD != null )
				equityMessage.addField( new OEFieldString( 882, issuerAD.toString() ));

			OEUtil.appendSymbology( underlierSymbolData, equityMessage );

			// set message type flags on the option order
			OEFieldLong msgTypeField = optionOrderMessage.getLong( 681 );
			if( msgTypeField == null ){
				msgTypeField = new OEFieldLong( 681, 0 );
				optionOrderMessage.addField( msgTypeField );
			}
			int msgType = msgTypeField.getInteger();
			msgType |= 1 | 0x8000;
			msgTypeField.setInteger( msgType );

			/* update hedge order, too */
			msgTypeField = equityMessage.getLong( 681 );
			if( msgTypeField == null ){
				msgTypeField = new OEFieldLong( 681, 0 );
				equityMessage.addField( msgTypeField );
			}
			msgType = msgTypeField.getInteger();
			msgType |= 1 | 0x8000;
			msgTypeField.setInteger( msgType );

			// mark the hedge as linked to the master order
			
			equityMessage.addField(new OEFieldBoolean(1241, true));
			
			/* embed the hedge order into the option order */
			OEFieldMessage equityMessageField = new OEFieldMessage( 1275, equityMessage.getBytes());
			optionOrderMessage.addField( equityMessageField );
			returnMessage = optionOrderMessage;
		}
		catch( ValueIncorrectException vie ){
			incorrectValueError( vie );
		}
		catch( ValueUndefinedException vue ){
			missingValueError( vue );
		}
		catch( Exception ex ){
			orderError();
			ex.printStackTrace();
		}

		return returnMessage;
	}
	
	protected String getCurrentOptionSymbolSubscribeString()
	{
		OptionData opDataItem = getCurrentOptionData();
		if( opDataItem != null )
			return opDataItem.getSubscribedSymbolString();
		return null;
	}
	
	public SymbolData getCurrentOptionSymbolData()
	{
		return subscribedOptionSymbolData;
	}
	
	public String getCurrentRentazoOptionSymbol()
	{
		return getOptionSymbolString( subscribedOptionSymbolData );
	}
	
	/**
	 * Returns null when the symbol data or its Rentazo TSymInfo is missing.
	 */
	public String getOptionSymbolString( SymbolData optionSymbolData )
	{
		if( optionSymbolData != null )
		{
			TSymInfo tsymInfo = optionSymbolData.getTSymInfo().getRentazoTSymInfo();
			if( tsymInfo != null )
				return tsymInfo.getSymbol();			
		}
		return null;
	}
	
	public OptionData getCurrentOptionData()
	{
		return getSelectedOptionData();
	}

	/**
	 * Returns null when no strike is selected; the cast expects the combo to hold only
	 * StrikePriceComboBoxItem entries.
	 */
	private OptionData getSelectedOptionData(){
		OptionData foundOptionData = null;
		StrikePriceComboBoxItem strikeItem = (StrikePriceComboBoxItem)strikePriceCombo.getSelectedItem();
		if( strikeItem != null )
			foundOptionData = strikeItem.getOptionData();
		return foundOptionData;
	}

	/** sets price based on order type */
	protected void addPrice( OEMessage message, int tradeType, OEFieldOrderType orderType ) throws Exception {
		// Types 0 and 4 take the option's last price; 2 puts the stop price in both 61 and 63; 3
		// puts the limit in 61 and the stop in 63; every other type sends only the limit.
		switch( orderType.getInteger() ){
		case 0:
		case 4:
			// market orders carry the option's last price
			message.addField( new OEFieldDouble( 61, getOptionLastPrice() ));
			break;
		case 2:
			message.addField( new OEFieldDouble( 61, stopPriceField.getPrice() ));
			message.addField( new OEFieldDouble( 63, stopPriceField.getPrice() ));
			break;
		case 3:
			message.addField( new OEFieldDouble( 61, getLimitPriceForOrder( tradeType ) ));
			message.addField( new OEFieldDouble( 63, stopPriceField.getPrice() ));
			break;
		default:
			message.addField( new OEFieldDouble( 61, getLimitPriceForOrder( tradeType ) ));
			break;
		}
	}

	/**
	 * A buy uses the buy spinner and a sell the sell spinner, each only when that field is in use;
	 * otherwise, or if that spinner is null, the shared limit field is used.
	 */
	private double getLimitPriceForOrder( int tradeType ){
		PriceIncrementEditor spinner = limitPriceField;
		if( OEFieldTradeType.isBuyType( tradeType ) && isBuyLimitPriceFieldUsed() )
			spinner = limitPriceFieldBuy;
		else if( OEFieldTradeType.isSellType( tradeType ) && isSellLimitPriceFieldUsed() )
			spinner = limitPriceFieldSell;
		if( spinner == null )
			spinner = limitPriceField;
		return spinner.getPrice();
	}

	public String getDestinationName(){
		String destName = null;
		Object obj = destinationCombo.getSelectedItem();
		if( obj instanceof OEFieldDestination ){
			OEFieldDestination dest = (OEFieldDestination)obj;
			destName = dest.getDestination();
		}
		return destName;
	}
	public OEFieldDestination getDestinationField(){
		OEFieldDestination dest = null;
		Object obj = destinationCombo.getSelectedItem();
		if( obj instanceof OEFieldDestination )
			dest = (OEFieldDestination)obj;
		return dest;
	}
	public String getDestinationDisplayName(){
		String destName = null;
		Object obj = destinationCombo.getSelectedItem();
		if( obj instanceof OEFieldDestination ){
			OEFieldDestination dest = (OEFieldDestination)obj;
			destName = dest.getDisplayString();
		}
		return destName;
	}

	/** Does not dispose the ticket; see {@link #cleanup(boolean)}. */
	@Override
	public void cleanup(){
		cleanup( false );
	}
	/** Disposes the ticket when requested.
	 * @param cleanUpModel whether to dispose the ticket and its model. */
	public void cleanup(boolean cleanUpModel){
		if( cleanUpModel )
			dispose();
	}
	@Override
	public void dispose(){
		// The listener is removed before any disposal; in the options combo view the model is only
		// detached, not disposed.
		if( ocDataModel != null && ocDataStateListener != null ){
			ocDataModel.removeOCDataStateListener( ocDataStateListener );
			if( !isOptionsComboView )
				ocDataModel.dispose();
			ocDataModel = null;
			ocDataStateListener = null;
		}
		
		oeLog.debug("disposed"); 		

		symbolField.dispose();
		if( algoStrategyParametersPanel != null )
			algoStrategyParametersPanel.dispose();
		if( jcbHeld != null )
			jcbHeld.dispose();
		if( specialHandlingInstructions != null )
			specialHandlingInstructions.dispose();
		if(orderMktValueFields != null)
			orderMktValueFields.dispose();
		if(createTargetField != null)
			createTargetField.dispose();
		if(complianceOverrideCheckBox != null)
			complianceOverrideCheckBox.dispose();
		getDRInstance().dispose();
		disposePMSComplianceOrderPlugin();
		removeListeners();

		// This notice must go out before the unsubscribe and the reset of subscribedSymbolData
		// below, because it uses that symbol's display string.
		if( subscribedSymbolData != null )
		{
			/* notify linked windows that this ticket was disposed */
			OEMessage orderMessage = OEMessageFactory.createOEMessage( 23 );
			orderMessage.addField( new OEFieldString( 19, "ticketDisposed" ));
			
			CycleEventManager.cycle( new CycleEventManager.CycleEventMap( mainFrame, subscribedSymbolData.getDisplaySymbolString() )
				.put( CycleEventManager.PARAMS.WINDOWNUM, Integer.valueOf( getLinked() ) )
				.put( CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage ));			
		}
		
		unsubscribeSymbol( subscribedSymbolData, true );

		switchOptionSymbol( (String)null );

		strikePriceModel.removeAllElements();
		subscribedSymbolData = null;
		subscribedOptionSymbolData = null;
		layoutComponentMap.clear();
		layoutComponentMapInitialized = false;
		
		OEToolBar toolbar = getToolBar();
		if (toolbar != null) {
			toolbar.dispose();
		}
		
		/*
		 * Explicitly dispose of the registered plugins
		 */
		if (isOptionsComboView && null != masterView) {
			// Plugins are cleaned up only in the options combo view, and before masterView is
			// cleared.
			for (NeoPlugin plugin : masterView.getRegisteredPluginList()) {
				plugin.cleanup();
			}
		}
		
		masterView = null;
	}
	
	@Override
	protected OEFieldDestination getSelectedDestination(){
		OEFieldDestination destination = null;
		Object obj = destinationCombo.getSelectedItem();
		if( obj instanceof OEFieldDestination ){
			destination = (OEFieldDestination)obj;
		}
		else if( obj instanceof String ){
			if(isCustomDest){
				destination = customDestParent;	
			}
			else{
				destination = new OEFieldDestination( 0, (String)obj );
			}
		}
		return destination;
	}
	@Override
	public OEToolBar getToolBar(){
		return optionsToolBar;
	}
	@Override
	public void requestInitialFocus(){
		requestInitialFocus( false );
	}
	@Override
	public void requestInitialFocus( boolean inWindow ){
		// Focus priority, from lowest to highest: the custom ticket's initial field, then the size
		// field on a resend or action ticket, then the click-trading component; the symbol field
		// is the fallback.
		Component focusComp = null;
		if( isCustomTicket && customTicket != null ){
			String field = customTicket.getInitialFocusField();
			if( Util.isNotEmpty( field )){
				Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
				OECustomTicketLayoutField focusField = comps.get( field );
				if( focusField != null )
					focusComp = focusField.getFieldComponent();
			}
		}
		if( wasResend || isActionTicket() )
			focusComp = sizeField;
		if( clickTradingFocusComponent != null )
			focusComp = clickTradingFocusComponent;
		if( focusComp == null )
			focusComp = symbolField;

		if( focusComp != null )
			focusComp.requestFocusInWindow();
	}
	@Override
	public void setDefaultsDeferred(){
		// intentionally empty for options tickets
	}
	/** Applies level2 defaults when the event's linking value matches this window. */
	@Override
	public void setLevel2Defaults( String optionalCycleSymbol, OEMessage message, boolean overrideLinking, boolean wasCycleInEvent ){
		evtLog.debug( "level2 (depth of book/montage) event received, overrideLinkiing: " + overrideLinking );
		// if a window doesn't have any linking value, it shouldn't receive the message.
		// locked (value = 1) is a special linking and operates like all window's have the same value. 
		OEFieldLong linkField = (OEFieldLong)message.findField( 65377 );
		// A message without a link field is ignored; overrideLinking applies the defaults whatever
		// this window's linking is.
		if( linkField != null ){
			int eventLinkValue = linkField.getInteger();
			if( overrideLinking || (getLinked() != 0 && (getLinked() == 1 || getLinked() == eventLinkValue ))){
				deferredDefaults = message;
				OEField contraSideField = message.findField( 65172 );
				// A side that is not a long resets the deferred side to 0 and clears it.
				if( contraSideField instanceof OEFieldLong ){
					deferredDefaultsSide = ((OEFieldLong)contraSideField).getInteger();
					notifyDeferredDefaultsSide();
				} else {
					deferredDefaultsSide = 0;
					clearDeferredDefaultsSide( true );
				}
			}
		}
	}

	private OCView getOCView(){
		OCView ocView = null;
		// Returns null unless the main frame's view is an OCView.
		if( mainFrame != null && mainFrame.getViewContainer() != null ){
			View mainView = mainFrame.getViewContainer().getView();
			if( mainView instanceof OCView )
				ocView = (OCView)mainView;
		}
		return ocView;
	}

	@Override
	public boolean isViewMore(){
		return false;
	}
	@Override
	public void viewMore( boolean showit ){
	}

	/** Title symbol: the exchange description when launched by click trading,
	 * otherwise the underlying symbol followed by the option's display symbol. */
	@Override
	public String getSymbolForTitle(){
		// With click trading the exchange description replaces the base title only when it's
		// non-null; otherwise " - " and the option's display symbol are appended only when one
		// exists.
		String symbolName = super.getSymbolForTitle();

		if (launchedByClickTrading()) {
			String optionStr = getExchangeDescription(false);
			if (optionStr != null)
				symbolName = optionStr;
		} else {
			String displayName = null;
			if (subscribedOptionSymbolData != null)
				displayName = subscribedOptionSymbolData.getDisplaySymbolString();

			if (displayName != null) 
				symbolName += " - "+displayName;
		}

		return symbolName;
	}

    @Override
    protected String getTitleViewTypeString(OEViewMorph viewType) {
        OCView ocView = getOCView();
        // When an OC view is present, the type part of the title is always "Options".
        if (ocView != null) {
            return "Options";
        } else {
            return super.getTitleViewTypeString(viewType);
        }
    }

    /**
     * @return the title
     */
    @Override
    public String computeTitle() {
        return super.computeTitle(OEServerConnection.isConnected(), OEViewMorph.OPTIONS);
    }

    @Override
    public OEView getOEView() {
        // This view always reports no nested OE view.
        return null;
    }

    @Override
    public void handleUpdate(UpdateReceivedEvent event) {
        boolean cameFromSearch = cameFromSearch(event.getSource());
        // Updates are used only when the view is linked or the event came from a search.
        if (getIsLinked() || cameFromSearch) {
            Object obj = event.getUpdate();
            if (obj instanceof OEMessage) {
                OEMessage message = (OEMessage) obj;
                switch (message.getID()) {
                case 61704:
                    setLevel2Defaults(message);
                    break;
                case 61716:
                    // Account updates are ignored entirely while feature 109 is enabled. They are
                    // also ignored when the view reports a link value of 0 and the event did not
                    // come from a search.
                    if (!UserData.getMasterUser().isFeatureEnabled(109)) {
                        int link = 1;
                        OEFieldLong linkField = (OEFieldLong) message.findField(65377);
                        if (linkField != null) {
                            link = linkField.getInteger();
                        }
                        int linkVal = getLinked();
                        if ((linkVal == 0) && (!cameFromSearch)) {
                            break;
                        }
                        setAccount(message);
                    }
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        switch (message.getID()) {
        case 7:
            setTitle();
            if (getToolBar() != null) {
                getToolBar().handleMessage(event);
            }
            break;
        case 65:
            setTitle();
            loadLayout();
            if (getToolBar() != null) {
                getToolBar().handleMessage(event);
            }
            if (event.getSource() instanceof AccountListener) {
                return;
            }
            // falls through to refresh the service
        case 52:
            // Case 65 falls through to here unless its source is an AccountListener, so a type-65
            // message reloads the layout and also refreshes the service. Either path skips the
            // refresh while a fast load is in progress.
            if (!WindowManager.isFastLoadInProgress()) {
                updateService(false);
            }
            break;
        case 1547:
            drSetJexlImpl(message);
            getDRInstance().handleDRMessage(message);
            break;
        case 61700:
            OEFieldLong field = (OEFieldLong) message.findField(65310);
            // A positive value appends one more dot to the current title on every such message.
            // Zero or less resets the title to the connecting text.
            if (field.getInteger() > 0) {
                setTitle(getTitle() + ".");
            } else {
                setTitle("Order Entry : Connecting.");
            }
            break;
        case 61701:
            setTitle();
            break;
        default:
            break;
        }
    }

    @Override
    public void handleServiceMessage(OEServiceChangedEvent event) {
        String service = (String) event.getService();
        // Only the global-defaults-changed service, matched case-insensitively, triggers a full
        // settings refresh and the plugin notification. Other services are ignored.
        if (service.equalsIgnoreCase("global.defaults.changed")) {
            updateService(true);
            notifyPlugins(this, new AutoPluginActionEvent(this, 3, service));
        }
    }

    @Override
    public void updateDefaults(OrderEntryDefaults localDefaults) {
        oeLog.debug("Options ticket, updating defaults ");
        // Any exception from the layout, spinner, ref ID or size steps is printed and swallowed.
        // The later steps in the block are skipped, but the action panels are still updated.
        try {
            String styleStr = localDefaults.getProperty(null, "oe.view.optionsLayoutStyle");
            String showConfirm = localDefaults.getProperty(null, "oe.view.showOptionsConfirm");

            String partAONStr = localDefaults.getProperty(null, "oe.view.restrictionLayoutStyle");
            updateWindowLayout(styleStr, partAONStr, showConfirm);
            setSpinnerAdjustValues();
            updateRefID(localDefaults);
            updateSize(localDefaults, null);
        } catch (Exception e) {
            StringOut.printException(e);
        }
        updateOptionsActionPanels(localDefaults);
    }

    @Override
    protected void updateRefID(OrderEntryDefaults defaults, SymbolData symbolData, boolean cycleDefaults) {
        // don't apply a ref id for a symbol that isn't an option
        if (symbolData != null && !symbolData.isAnyOption()) {
            return;
        }
        super.updateRefID(defaults, symbolData, cycleDefaults);
    }

    @Override
    protected String getDefaultRefID(OrderEntryDefaults defaults, SymbolData symbolData, boolean cycleDefaults) {
        return OERefIDsData.getDefaultRefIDorEmpty(symbolData, cycleDefaults, getUnderlierSymbolData());
    }

    @Override
    public void getViewPreferences(OrderEntryDefaults prefs, boolean propagate) {
        String ticketStyle;
        // A CUSTOM style with no custom ticket is saved as "styleA", so reloading the preferences
        // gives the plain buy/sell layout.
        ticketStyle = "styleA";
        if (style.equals(Style.CALL_PUT_RADIO_BUTTONS)) {
            ticketStyle = "styleB";
        } else if (style.equals(Style.BUY_SELL_PLAIN_BUTTONS_REVERSED)) {
            ticketStyle = "styleC";
        } else if (style.equals(Style.CUSTOM)) {
            if (customTicket != null) {
                ticketStyle = "styleCustom";
            }
        }
        prefs.setProperty(null, "oe.view.optionsLayoutStyle", ticketStyle);

        if (customTicket != null) {
            String customTicketKey = customTicket.getTicketKey();
            if (customTicketKey != null) {
                prefs.setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
            }
        }

        prefs.setBooleanProperty(null, "oe.view.showOptionsConfirm", isConfirmVisible());
        // The clearing broker and CMTA flags are written only when the feature or toolbar exists.
        // Otherwise any earlier value in the preferences stays as it was.
        if (FeatureData.useClearingBroker()) {
            prefs.setBooleanProperty(null, "oe.view.hideClrBroker", hideClrBroker);
        }
        OEToolBar oeToolBar = getToolBar();
        if (oeToolBar != null) {
            boolean hideCMTA = !oeToolBar.isVisibleCMTA();
            prefs.setBooleanProperty(null, "oe.view.hideCMTA", hideCMTA);
        }

        // Superclass preferences are written last, after the options-specific keys.
        super.getViewPreferences(prefs, propagate);
    }

    protected void updateOptionsActionPanels(OrderEntryDefaults defaults) {
        if (getMasterView() != null) {
            getMasterView().setOptionsActionPanel(defaults);
            pack();
        }
    }

    private void updateWindowLayout(String styleStr, String partAONStr, String showConfirm) {
        log.debug("setting window to style: " + styleStr + ", confirm showing? " + showConfirm);
        if ("styleA".equals(styleStr))
            if (style != Style.BUY_SELL_PLAIN_BUTTONS) {
                setStyle(Style.BUY_SELL_PLAIN_BUTTONS, false);
                didComponentsChange = true;
            }
        if ("styleB".equals(styleStr))
            if (style != Style.CALL_PUT_RADIO_BUTTONS) {
                setStyle(Style.CALL_PUT_RADIO_BUTTONS, false);
                didComponentsChange = true;
            }
        if ("styleC".equals(styleStr))
            if (style != Style.BUY_SELL_PLAIN_BUTTONS_REVERSED) {
                setStyle(Style.BUY_SELL_PLAIN_BUTTONS_REVERSED, false);
                didComponentsChange = true;
            }
        if ("styleCustom".equals(styleStr)) {
            boolean changed = false;
            // A custom ticket is reloaded when the view is not already custom, or when it has no
            // ticket yet. It is also reloaded when the saved key differs from the current ticket's
            // key, or the stored ticket's timestamp differs. A wizard ticket is never reloaded
            // here.
            if ((style == Style.CUSTOM) && (customTicket != null)) {
                // check if we're loading a wizard ticket, in which case do not reload
                if (!wizardCustomTicket) {
                    // we already have a custom ticket, check key and timestamp
                    String customTicketKey = getDefaults().getProperty(null, "oe.view.options.customTicketKey");
                    String thisCustomTicketKey = customTicket.getTicketKey();
                    if (Util.notEqual(customTicketKey, thisCustomTicketKey)) {
                        changed = true;
                    } else {
                        OECustomTicket prefCustomTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
                        OECustomTicket thisCustomTicket = customTicket;

                        //check time stamps
                        if ((thisCustomTicket != null) && (prefCustomTicket != null)) {
                            if (thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp()) {
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                changed = true;
            }
            if (changed) {
                setStyle(Style.CUSTOM, false);
                didComponentsChange = true;
            }
        }
        // Anything other than the exact string "true", including null, hides the confirm control.
        // It is only toggled when the state actually changes.
        boolean shouldShowConfirm = "true".equals(showConfirm);
        boolean currentShowConfirm = isConfirmVisible();
        if (shouldShowConfirm != currentShowConfirm) {
            setConfirmVisible(shouldShowConfirm);
            didComponentsChange = true;
        }
        // Only "part" and "aon" change the fill selection. Any other value, including null, leaves
        // it as it is.
        if ("part".equals(partAONStr)) {
            fillCombo.setSelectedItem(OptionsStrings.PART_LABEL);
            didComponentsChange = true;
        } else if ("aon".equals(partAONStr)) {
            fillCombo.setSelectedItem(OptionsStrings.AON_LABEL);
            didComponentsChange = true;
        }
    }

    public void setSpinnerAdjustValues() {
        setSpinnerAdjustValues(null);
    }

    public void setSpinnerAdjustValues(OEMessage message) {
        // Without local defaults no per-symbol lookup is possible, so the spinners keep their
        // current increments.
        if (getDefaults() == null) {
            return;
        }

        SymbolData strikeSymbolData = getStrikeSymbolData();
        String key = getOEDefaultsKey(strikeSymbolData);

        sizeField.setLotSizeSpinning(true);
        sizeField.setIncrement(strikeSymbolData);

        displaySizeField.setLotSizeSpinning(true);
        displaySizeField.setIncrement(strikeSymbolData);

        // Falls back to an increment of 0.25 when no per-symbol or default property is set. The
        // same increment goes to all four price spinners so they step alike.
        double doubleAdjustValue = CustomDefaultsUtil.getDoubleProperty(getStrikeSymbolData(), getDefaults(), key, "oe.default.decimal.adjust", 0.25);
        limitPriceField.setIncrement(doubleAdjustValue);
        limitPriceFieldBuy.setIncrement(doubleAdjustValue);
        limitPriceFieldSell.setIncrement(doubleAdjustValue);
        stopPriceField.setIncrement(doubleAdjustValue);
        int priceMultiplier = CustomDefaultsUtil.getIntProperty(getStrikeSymbolData(), getDefaults(), key, "oe.default.tick.multiplier", 1);
        // Values below 1 are clamped to 1, so a configured 0 or -2 steps by a single increment.
        if (priceMultiplier < 1)
            priceMultiplier = 1;
        limitPriceField.setIncrementMultiplier(priceMultiplier);
        limitPriceFieldBuy.setIncrementMultiplier(priceMultiplier);
        limitPriceFieldSell.setIncrementMultiplier(priceMultiplier);
        stopPriceField.setIncrementMultiplier(priceMultiplier);
    }

    protected double getPositionSize(OEMessage message) {
        int position = 0;
        // Only option or future-option messages give a size; anything else returns 0. Field 65369
        // is used directly when positive. Otherwise 65284 is divided by the contract size, which
        // defaults to 100 when missing or below 1. Integer division truncates, so 250 / 100 gives
        // 2 and 50 / 100 gives 0.
        if (message.isOption() || message.isFutureOption()) {
            position = OEMessageGetFieldIntValue(message, 65369);
            if (position <= 0) {
                position = OEMessageGetFieldIntValue(message, 65284);
                if (position > 0) {
                    // convert the quantity into contracts
                    int contractSize = OEMessageGetFieldIntValue(message, 1298);
                    if (contractSize < 1) {
                        contractSize = 100;
                    }

                    position = position / contractSize;
                }
            }
        }
        return position;
    }

    protected void setDefaultsDeferredOption(OEMessage message) {
        if (message == null) {
            return;
        }

        // Option detection tries the security type first, then the subscribe string, then the
        // plain symbol. A later source is only consulted when the earlier one is absent, not when
        // it says "not an option".
        boolean isOption = false;
        OEFieldLong securityType = message.getLong(245);
        if (securityType != null) {
            isOption = message.isOption() || message.isFutureOption();
        } else {
            String subscribeString = message.getString(787);
            if (subscribeString != null) {
                SymbologyInfo info = new SymbologyInfo(subscribeString);
                if (info.isOption()) {
                    isOption = true;
                }
            } else {
                String symbol = message.getSymbol();
                if (symbol != null) {
                    SymbologyInfo info = new SymbologyInfo(symbol);
                    if (info.isOption()) {
                        isOption = true;
                    }
                }
            }
        }

        if (isOption) {
            double size = getPositionSize(message);
            if (size > 0) {
                log.info("setting size setValuesFromMessage:" + size);
                sizeField.setValue(size);
                publishSizeChange();
            } else {
                // Falls back to field 22 only when no positive position size was found. A zero or
                // negative value there leaves the size spinner unchanged.
                size = OEMessageGetFieldIntValue(message, 22);
                if (size > 0) {
                    sizeField.setValue(size);
                    publishSizeChange();
                }
            }

            double price = message.findEntryPrice();
            if (price > 0) {
                limitPriceField.setPrice(price);
                limitPriceFieldBuy.setPrice(price);
                limitPriceFieldSell.setPrice(price);
            }

            String dest = message.getDestination();
            if (dest != null && dest.length() > 0) {
                int destIndex = destinationCombo.getItemIndex(dest);
                if (destIndex >= 0) {
                    destinationCombo.setSelectedIndex(destIndex);
                }
            }

            OEField contraSideField = message.findField(65172);
            if (contraSideField instanceof OEFieldLong) {
                int ttype = ((OEFieldLong) contraSideField).getInteger();

                if (isLayoutFieldUsed("button.buy.sell") || isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")
                        || isLayoutFieldUsed("field.side.position.combo")) {

                    // Side values 1 and 99 select buy, and 2 and 3 select sell. Any other value
                    // keeps the current radio selection, but the button is still refreshed.
                    // Nothing here runs unless the layout uses a side button or the side/position
                    // combo.
                    if (ttype == 1 || ttype == 99) {
                        buyRadio.setSelected(true);
                    } else if (ttype == 2 || ttype == 3) {
                        sellRadio.setSelected(true);
                    }
                    updateBuySellButton();
                }

                OEField positionField = message.findField(376);
                // An open position selects the close label. Any other open/closed field selects
                // the open label, and a missing field leaves the combo unchanged.
                if (positionField instanceof OEFieldOptionOpenClosed) {
                    if (((OEFieldOptionOpenClosed) positionField).isOpen()) {
                        positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
                    } else {
                        positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
                    }
                }
                // The deferred side is cleared only when the message carried a numeric side field.
                clearDeferredDefaultsSide(false);
            }

            OEField field = message.findField(64789);
            if (field instanceof OEFieldString) {
                deferredDefaultsPositionRefId = field.getDataAsString();
                OEToolBar oeToolBar = getToolBar();
                oeToolBar.setRefID(deferredDefaultsPositionRefId);
            }

            field = message.findField(64793);
            if (field instanceof OEFieldString) {
                //set the account
                setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString) field).getString()));
            }
        }
    }

    @Override
    protected void updateService(boolean isSettingsChange) {
        new InvokeLater() {
            @Override
            public void run() {
                OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();

                // update dests as needed
                Object oldSelectedDest = destinationCombo.getSelectedItem();
                listenToDestinationChanges = false;
                updateDests();
                // The flag is cleared while the destination list is rebuilt. It is set true again
                // on both exits: the early return below and the full refresh.
                if (oldSelectedDest != null) { //i.e. there was dests to begin with
                    int index = destinationCombo.getItemIndex(oldSelectedDest);
                    if (index > -1) {
                        destinationCombo.setSelectedIndex(index);
                        listenToDestinationChanges = true;
                        // If the old destination still exists and this is not a settings change,
                        // only the destination list is refreshed. Display-as-roots, defaults,
                        // account, spinners, colors and special handling are all left untouched.
                        if (!isSettingsChange) { // then this was a destination change only
                            return;
                        }
                    }
                }

                // The combo view leaves display-as-roots alone. Otherwise a change is applied to
                // this view and to the data model with an event.
                if (!isOptionsComboView) {
                    boolean newDisplayAsRoots = globalDefaults.getBooleanProperty(null, "preference.defaults.displayOptionExpireAsRoots", false);
                    if (newDisplayAsRoots != displayAsRoots) {
                        setDisplayAsRoots(newDisplayAsRoots);
                        ocDataModel.setDisplayAsRootsWithEvent(newDisplayAsRoots);
                    }
                }
                listenToDestinationChanges = true; // done updating dests as needed
                copyGlobalDefaultsToLocal(globalDefaults);

                resetDefaults();

                setNewAccountName(null);
                setSpinnerAdjustValues();
                updateOrderButtonColors();
                if (specialHandlingInstructions != null) {
                    specialHandlingInstructions.loadConfiguredNotes();
                }
                initSpecialHandlingDefaults();
                reInitUrgencyAndSpecialHandling();
            }
        }.invoke();
    }

    protected void updateOrderButtonColors() {
        buyButton.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        buyButton.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND));

        sellButton.setBackground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
        sellButton.setForeground(OEColorDefaults.getTradeButtonColor(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND));

        // The button colors are set before the buy/sell button is refreshed, so the refresh sees
        // the new colors.
        updateBuySellButton();

        updateQuickTradeButtonsColor();
    }

    @Override
    protected void copyGlobalDefaultsToLocal(OrderEntryDefaults globalDefaults) {
        // The superclass copy runs first so the options-specific set below is applied on top of
        // it.
        super.copyGlobalDefaultsToLocal(globalDefaults); // call super first
        OrderEntryDefaults localDefaults = getDefaults();

        // copy options specific defaults
        OrderDefaultSet defaultSet = globalDefaults.getOrderDefaultSet(OrderEntryDefaults.getDefaultOptionsSetID());
        // The local defaults receive the clone rather than the global instance.
        localDefaults.putOrderDefaultSet(defaultSet.getID(), (OrderDefaultSet) defaultSet.clone());
        //copy special settings
        copyProp(globalDefaults, localDefaults, "preference.general.defaults.optionNoCycle", "false");
    }

    /**
     * @inheritDoc
     */
    @Override
    public void oeViewLockedChanged(final boolean locked, final Object source) {
        // A null source is ignored. Changes coming from this ticket are not echoed back to its own
        // toolbar.
        if (source == null) {
            return;
        }
        if (this != source) {
            final OEToolBar toolBar = getToolBar();
            if (toolBar != null) {
                toolBar.setWindowLayoutLocked(locked);
            }
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void oeViewToolBarVisible(final boolean visible, final Object source) {
        if (source == this) {
            return;
        }

        // toggleToolBar flips the state, so it is called only when the current state differs from
        // the requested one.
        if (super.isToolBarVisible() != visible) {
            super.toggleToolBar();
        }
    }

    /**
     * @inheritDoc
     */
    @Override
    public void oeViewAccountChanged(final OEMessageAccount account, final Object source) {
        if (source == this) {
            return;
        }
        final OEToolBar oetb = getToolBar();
        if (oetb != null) {
            try {
                // Any failure here, including a null account, is printed and swallowed so the
                // notification does not propagate.
                oetb.setAccountNumber(account.getAccountNumber());
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateTitle() {
        // The main frame title is only written while this is the current view.
        if (isCurrentView()) {
            final MainFrame mainFrame = getMainFrame();
            if (mainFrame != null) {
                mainFrame.setTitle(computeTitle());
            }
        }
    }

    @Override
    public void setTitle() {
        new InvokeLater() {
            @Override
            public void run() {
                OptionsTicket.this.updateTitle();
            }
        }.invoke();
    }

    /**
     * Returns 0 when the data or the attribute is absent, so a missing price reads the same as a
     * zero price. The attribute is cast to PriceAD.
     */
    @Override
    public double getAskPrice(final SymbolData symbolData) {
        double askVal = 0;
        if (symbolData != null) {
            final SymbolAttributeData sad = symbolData.getAttribute(34);
            if (sad != null) {
                askVal = ((PriceAD) sad).getDoubleValue();
            }
        }
        return askVal;
    }

    @Override
    public double getBidPrice(final SymbolData symbolData) {
        double bidVal = 0;
        if (symbolData != null) {
            final SymbolAttributeData sad = symbolData.getAttribute(35);
            if (sad != null) {
                bidVal = ((PriceAD) sad).getDoubleValue();
            }
        }
        return bidVal;
    }

    @Override
    public double getLastPrice(final SymbolData symbolData) {
        double lastVal = 0;
        if (symbolData != null) {
            final SymbolAttributeData sad = symbolData.getAttribute(116);
            if (sad != null) {
                lastVal = ((PriceAD) sad).getDoubleValue();
            }
        }
        return lastVal;
    }

    public double getMidPrice(final SymbolData symbolData) {
        double midVal = 0;
        if (symbolData != null) {
            final SymbolAttributeData sad = symbolData.getAttribute(3851);
            if (sad != null) {
                midVal = ((PriceAD) sad).getDoubleValue();
            }
        }
        return midVal;
    }

    /**
     * These option getters return 0 until an option is subscribed, meaning
     * subscribedOptionSymbolData is set.
     */
    public double getOptionAskPrice() {
        double askVal = 0;
        if (subscribedOptionSymbolData != null) {
            askVal = getAskPrice(subscribedOptionSymbolData);
        }
        return askVal;
    }

    public double getOptionBidPrice() {
        double bidVal = 0;
        if (subscribedOptionSymbolData != null) {
            bidVal = getBidPrice(subscribedOptionSymbolData);
        }
        return bidVal;
    }

    public double getOptionLastPrice() {
        double lastVal = 0;
        if (subscribedOptionSymbolData != null) {
            lastVal = getLastPrice(subscribedOptionSymbolData);
        }
        return lastVal;
    }

    public double getOptionMidPrice() {
        double midVal = 0;
        if (subscribedOptionSymbolData != null) {
            midVal = getMidPrice(subscribedOptionSymbolData);
        }
        return midVal;
    }

    /**
     * A null option only logs, and the current subscription stays as it is.
     */
    protected void switchOptionSymbol(final OptionData optionData) {
        if (optionData != null) {
            switchOptionSymbol(optionData.getSubscribedSymbolString());
        } else {
            log.error("Unable to subscribe to option symbol from dialog");
        }
    }

    /**
     * All three option fields are cleared and the previous symbol unsubscribed before the new one
     * is subscribed. A null or empty symbol therefore leaves nothing subscribed. The result is
     * kept in tmpOptionSymbolData, so the option price getters return 0 until
     * subscribedOptionSymbolData is set.
     */
    protected void switchOptionSymbol(final String newOptionSymbol) {
        SymbolData prevSymbolData = subscribedOptionSymbolData;
        if (prevSymbolData == null) {
            // just in case we were waiting to finish processing an ACK..
            prevSymbolData = tmpOptionSymbolData;
        }

        optionSymbologyInfo = null;
        subscribedOptionSymbolData = null;
        tmpOptionSymbolData = null;
        // unsubscribe current symbol
        if ( prevSymbolData != null) {
            unsubscribeOptionSymbol( prevSymbolData );
        }

        if (!Util.isEmpty(newOptionSymbol)) {
            optionSymbologyInfo = createSymbologyInfo(newOptionSymbol);
            log.debug("#### subscribing: " + optionSymbologyInfo.getSubscribedString());
            tmpOptionSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(optionSymbologyInfo, optionSymbolListener);
        }
    }

    /**
     * A null symbol data is ignored.
     */
    protected void unsubscribeOptionSymbol( final SymbolData symbolData ) {
        if ( symbolData != null ) {
            log.debug("#### unsubscribing: " + symbolData.getSubscribedSymbolString());
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, optionSymbolListener);
        }

    }

    @Override
    protected void updateSymbol( final SymbolData symbolData ) {

    }

    /**
     * Refreshes the selected target, processing its override preferences.
     */
    @Override
    protected void doOptionsUpdateSubTarget() {
        updateSelectedTarget(getSelectedTarget(), true, true);
    }

    /**
     * @inheritDoc
     */
    @Override
    public void setVisible(boolean visible) {
        // Captured before any account work so the visibility change is judged against the state on
        // entry.
        final boolean wasVisible = isVisible();

        OEMessageAccount account = getAccountInfo();
        if (visible) {
            if (account == null) {
                // bring the initial account id in if there is one
                if (Util.isNotEmpty(initialAccount)) {
                    setAccount(initialAccount);
                }
                account = getAccountInfo();
                if (account == null) {
                    // bring the account information in from the preferences instead
                    updatePrefAccount(true);
                }
            }
        }
        initialAccount = null;


        // Repeated setVisible(true) calls do not republish the size or reapply a pending symbol.
        if (visible != wasVisible) {
            super.setVisible(visible);

            if (visible) {
                publishSizeChange();
                setTitle();
                if (symbolSetWhenNotVisible != null) {
                    // The pending symbol is applied with a full update, which clears the model
                    // first.
                    setSymbolText(symbolSetWhenNotVisible, true);
                }
                updateQuickTradeButtonsColor();
            }

        }

    }

    public JComboBox getStrikePriceCombo() {
        return strikePriceCombo;
    }

    public JComboBox getExpMonthCombo() {
        return expMonthCombo;
    }

    public OESymbolTextField getOptionSymbolTextField() {
        return optionSymbolField;
    }

    @Override
    public OESymbolTextField getSymbolTextField() {
        return symbolField;
    }

    class TermComboActionListener implements ActionListener {

        /**
         * Sets up the GTD end date when a GTD term is chosen and refreshes the confirm label.
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            // Events from any other source are ignored entirely, including the confirm label
            // refresh.
            final Object obj = e.getSource();
            if (obj instanceof TermComboBox) {
                final TermComboBox cb = (TermComboBox) obj;
                if (cb.isGTD()) {
                    boolean showTime = true;
                    final OEFieldDestination dest = getSelectedDestination();
                    if (!dest.allows(512) && dest.allows3(8192)) {
                        // the destination doesn't take a time component on a GTD box
                        showTime = false;
                    }

                    // if the change ticket was launched with a specific expire date (we handled 'target' level overrides previously )
                    final Object savedDate = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketOrderExpireDate") : null;

                    // A saved value of any other type, or none, falls through to the default GTD
                    // date.
                    if (savedDate instanceof OEFieldDateTime) {
                        cb.setGTDEndDate((OEFieldDateTime) savedDate);
                        // reset the cached date so it is only used once
                        ocDataModel.setPropertyValue("OTicketOrderExpireDate", null);
                    } else { // normal logic grab expire default value
                        cb.setGTD(getOrderSymbolData(), showTime);
                    }
                }
                // Refreshed for every term choice, not only GTD.
                updateConfirmLabel();
            }
        }
    }

    /**
     * Notifies plugins of the current size when this is the current view and the size field is not committing.
     */
    private void publishSizeChange() {
        // isSizeBeingEdited stays true while plugins are notified. During that time
        // getCycledTargetOrDefaultSize and recheckTargetOverrides skip the target quantity
        // override, so the size just typed is not replaced by the target's leaves quantity.
        if (isCurrentView() && !sizeField.isCommitting()) {
            isSizeBeingEdited = true;
            if (isDisplaySizeUsed()) {
                checkDisplaySize();
            }

            // The size is sent as the string form of a double, for example "100.0".
            notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, String.valueOf(sizeField.getDouble())));
            isSizeBeingEdited = false;
        }
    }

    protected boolean isCanCycle() {
        return canCycle;
    }

    protected void setCanCycle(boolean canCycle) {
        this.canCycle = canCycle;
    }

    /**
     * Outside the current view the symbol is only remembered, and setVisible applies it later.
     */
    @Override
    public void setSymbol(final String symbol) {
        log.debug("#### setting symbol: " + symbol);
        if (isCurrentView()) {
            symbolSetWhenNotVisible = null;
            setSymbolText(symbol);
        } else {
            symbolSetWhenNotVisible = symbol;
        }
    }

    private void setSymbolText(final String newSymbol) {
        symbolSetWhenNotVisible = null;
        // A plain update with no clearing of the model.
        ocDataModel.setSymbolText(newSymbol);
    }

    private void setSymbolText(final String newSymbol, boolean forceFullUpdate) {
        symbolSetWhenNotVisible = null;
        // Notifications are paused across clearAll and setSymbolText so listeners never see the
        // cleared intermediate state. The finally block resumes them even if either call throws.
        // An empty symbol skips the reset and falls through to a plain update.
        if (forceFullUpdate && Util.isNotEmpty(newSymbol)) {
            ocDataModel.pauseNotifications();
            try {
                ocDataModel.clearAll();
                ocDataModel.setSymbolText(newSymbol);
            } finally {
                ocDataModel.resumeNotifications();
            }
        } else {
            ocDataModel.setSymbolText(newSymbol);
        }
    }

    @Override
    public void symbolChanged(final String newSubscribeSymbol) {
        if (isCurrentView()) {
            symbolSetWhenNotVisible = null;
            setSymbolText(newSubscribeSymbol);
        } else {
            symbolSetWhenNotVisible = newSubscribeSymbol;
        }
    }

    /**
     * Computes the ticket size: the target's leaves quantity when quantity overrides apply,
     * otherwise the saved or default size.
     *
     * @param localDefaults whatever preferences we have on our tree
     * @param target        the target we are about to try to cycle
     * @return the size to use if the ticket is "cycling"
     */
    private int getCycledTargetOrDefaultSize(OrderEntryDefaults localDefaults, final NTarget target) {
        // The precedence, lowest to highest, is: symbol-level preference (-1 when none), then a
        // positive saved ticket size, then the target's leaves quantity when the override applies.
        // Example: leaves 500 with the minimum option on and a default of 200 gives 200. A
        // click-trading size of 100 gives 100 instead. With the override off and a saved size of
        // "300", the result is 300.
        Integer size = null;

        int defaultSize = -1;
        if (localDefaults != null) {
            //  Check for symbol level single trade defaults
            final SymbolData optionSD = getOrderSymbolData();
            final String key = getOEDefaultsKey(optionSD);
            defaultSize = CustomDefaultsUtil.getIntProperty(optionSD, localDefaults, key, "oe.default.initialSize", -1);
        }
        // if the change ticket was launched with a specific size (we handled 'target' level overrides previously )
        final Object savedSize = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketSize") : null;
        if (savedSize != null) {
            try {
                final Number sizeNum = universalFormat.parse(savedSize.toString());
                if (sizeNum != null) {
                    // intValue truncates, so a parsed 2.7 becomes 2. Values of zero or below leave
                    // the default in place.
                    final int modelSize = sizeNum.intValue();
                    if (modelSize > 0) {
                        defaultSize = modelSize;
                    }
                }
            } catch (final ParseException e) {
                // an unparseable saved size is ignored
            }
        }
        if (shouldDoCycledTargetOverrides(target, false)) {
            boolean doQuantityOverride = localDefaults.getBooleanProperty(null, "tms.overrideQuantity", false);
            boolean doQuantityMinimum = localDefaults.getBooleanProperty(null, "tms.overrideQuantity.minimum", false);


            if (doQuantityOverride && !isSizeBeingEdited) {
                // first preference is the remaining quantity
                int targetLeavesSize = target.getLeavesQuantity();
                size = targetLeavesSize;
                if (doQuantityMinimum) {
                    if (isLaunchedByClickTrading && clickTradingSize > 0) {
                        size = Math.min(targetLeavesSize, clickTradingSize);
                    } else if (defaultSize > 0) {
                        size = Math.min(targetLeavesSize, defaultSize);
                    }
                }
            }
        }

        // A negative leaves quantity also falls back to the default. A default of -1 is then
        // clamped, so the result is never below 0.
        if (size == null || size < 0) {
            size = defaultSize;
        }
        if (size < 0) {
            size = 0;
        }
        return size;
    }

    /**
     * The precedence, lowest to highest, is: symbol-level preference, then the saved ticket
     * account, then the target's account when the override preference is on and the target account
     * is non-empty. Returns null when none of these yields a value.
     */
    private String getCycledTargetOrDefaultAccount(NTarget target) {
        debugTargetCycling("getCycledTargetOrDefaultAccount target : " + getDisplayString(target));
        String account = null;
        String defaultAccount = null;

        // start with the underlying preference to be active
        final OrderEntryDefaults defaults = getDefaults();

        // Check for symbol level single trade defaults
        final SymbolData optionSD = getOrderSymbolData();
        if (optionSD != null) {
            defaultAccount = CustomDefaultsUtil.getStringProperty(getOrderSymbolData(), defaults, getOEDefaultsKey(optionSD), "oe.account.name");
        }
        // if the change ticket was launched with a specific account (we handled 'target' level overrides previously )
        final Object savedValue = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketAccount") : null;
        if (savedValue != null) {
            defaultAccount = savedValue.toString();
        }

        if (shouldDoCycledTargetOverrides(target, false)) {
            final boolean overrideAccount = defaults.getBooleanProperty(null, "tms.overrideDefaultAccount", false);
            if (overrideAccount) {
                account = target.getAccount();
                debugTargetCycling("- - - using target account = " + account);
            }
        }
        if (Util.isEmpty(account)) {
            account = defaultAccount;
            debugTargetCycling("- - - using default account = " + account);
        }
        return account;
    }


    /**
     * A null target still resets the destination filter. A target that fails
     * shouldDoCycledTargetOverrides leaves everything untouched, destination filter included. The
     * account override and destination filter run regardless of processAllOverridePrefs. The
     * order-note override defaults to on, unlike the other preferences.
     */
    private void recheckTargetOverrides(NTarget target, final boolean processAllOverridePrefs) {
        if (target == null) {
            doTargetDestinationListFilter(null, isChangeTicket(), destinationCombo);
            return;
        }

        if (!shouldDoCycledTargetOverrides(target, false)) {
            return;
        }

        debugTargetCycling("recheckTargetOverrides");
        // if the target's account is different than the current selected account, we change the current account

        final boolean doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
        final boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
        final boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
        final boolean doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
        final boolean doExpireOverride = getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
        final boolean doOrderNoteOveride = getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);
        final boolean doCustomTextOveride = getDefaults().getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false);

        if (doAccountOverride) {
            // set the order ticket account from the target
            try {
                final String targetAccount = target.getAccount();
                final boolean sameAccounts = doesTargetAccountMatchCurrent(targetAccount);
                // The combo box is only changed when the target names a different account. Plugins
                // are notified only if the name resolves to an account message.
                if (Util.isNotEmpty(targetAccount) && !sameAccounts) {
                    StringOut.println("Setting target account: " + targetAccount);
                    getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);

                    final OEMessageAccount accountMessage = lookupAccountMessage(targetAccount);
                    if (accountMessage != null) {
                        notifyPlugins(this, new AutoPluginActionEvent(this, 2, accountMessage));
                    }
                }
            } catch (final Exception e) {
                // A failure to set the account is logged, and the remaining overrides still run.
                StringOut.println("Unable to set target account", e);
            }
        }
        doTargetDestinationListFilter(target, isChangeTicket(), destinationCombo);

        // apply saved target overrides
        if (processAllOverridePrefs) {
            // Skipped while the typed size is being published, for the same reason as in
            // getCycledTargetOrDefaultSize.
            if (doQuantityOverride && !isSizeBeingEdited) {
                doTargetSizeOverride(target);
            }
            if (doDestOverride) {
                doTargetDestinationOverride(target);
            }
            if (doPriceOverride) {
                doTargetPriceOverride(target);
            }
            if (doExpireOverride) {
                doTargetExpiresOverride(target);
            }
            doTargetSubAccountOverride(target); // always
            if (doCustomTextOveride) {
                doTargetCustomTextOverride(target);
            }
            super.doTargetUrgencyOverride(target); // always
            if (doOrderNoteOveride) {
                doTargetSpecialInstructionOverride(target);
                doTargetMemoOverride(target);
            }

            doTargetOptionPositionOverride(target);
            doTargetEquityPositionOverride(target);
            if (FeatureData.useClearingBroker()) {
                // Queued on the Swing event queue, so it runs after every override in this call
                // has been applied.
                SwingUtilities.invokeLater(() -> doClearingBrokerOverride(target));
            }
            doPMSComplianceTargetOverride(target);
        }

    }

    /**
     * Looks up by display name first, then by unique name. A null or empty name returns null
     * without a lookup.
     */
    private OEMessageAccount lookupAccountMessage(final String name) {
        OEMessageAccount accountMessage = null;
        if (name != null && name.length() > 0) {
            accountMessage = OEServerConnection.getAccountCollection().getAccountByDisplayName(name);
            // if the name is not a display label, use the unique name
            if (accountMessage == null) {
                accountMessage = OEServerConnection.getAccountCollection().getAccountByName(name);
            }
        }
        return accountMessage;
    }


    @Override
    public void targetChanged(final NTarget target) {
        // Outside the current view only the target's symbol is remembered. No overrides or plugin
        // notifications happen until it becomes visible.
        if (!isCurrentView()) {
            final SymbolData sd = target.getSymbolData();
            if (sd != null) {
                symbolSetWhenNotVisible = sd.getSubscribedSymbolString();
            }
            return;
        }
        debugTargetCycling("targetChanged : " + getDisplayString(target));

        if (shouldProcessCycledTarget(target, false)) {
            final SymbolData sd = target.getSymbolData();
            if (sd != null) {
                // An option-symbol target goes to the data model as a whole. Non-option targets
                // are first checked for an unusable or expired symbol.
                if (sd.isOption()) {
                    // setting option symbol
                    ocDataModel.setCycledTarget(target);

                    // notify any interested cycling plugins of the cycled target
                    debugTargetCycling("notify plugin target cycled : " + getDisplayString(target));
                    notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
                } else {
                    boolean isOptionTarget = false;
                    final OEMessage targetMessage = target.getOEMessage();
                    if (targetMessage != null) {
                        String underlier = targetMessage.getString(388);  // an underlier field marks an option target
                        if (underlier != null) {
                            isOptionTarget = true;
                        }
                    }
                    // symbol can't be worked with as is
                    if (sd.getErrorCode() == 4352 || sd.getErrorCode() == 259) {
                        // An unusable symbol on an option target is still passed to plugins as
                        // cycled. Any other target clears the ticket with two notifications.
                        if (isOptionTarget) {
                            // let the cycling plugin handle the option target
                            debugTargetCycling("notify plugin target cycled : " + getDisplayString(target));
                            notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
                        } else {
                            // go ahead and clear the entry
                            debugTargetCycling("notify target plugin to clear : " + getDisplayString(target));
                            notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
                            notifyPlugins(this, new AutoPluginActionEvent(this, 11, null));
                        }
                    } else if (sd.isFuture() && sd.isExpired()) {
                        // if the symbol is valid, but an expired future, clear out and go away
                        debugTargetCycling("notify target plugin to clear for expired future underlier : " + getDisplayString(target));
                        notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
                        notifyPlugins(this, new AutoPluginActionEvent(this, 11, null));
                    } else {
                        // Only a usable, unexpired non-option symbol updates the side buttons and
                        // publishes the target's side.
                        updateSideButtonsWithTarget(target);
                        notifyPlugins(this, new AutoPluginActionEvent(this, 18, Integer.valueOf(target.getSide())));
                    }
                }
            }
        }
    }

    @Override
    protected NTarget getCurrentSelectedTarget() {
        return currentSelectedTarget;
    }

  @Override
  public void updateSelectedTarget(NTarget selectedTarget, boolean processOverridePrefs, boolean isSelectionChanged)
  {
    debugTargetCycling("updateSelectedTarget : " + getDisplayString(selectedTarget));

    // The target is stored before the null check, so a null target also clears the stored
    // selection.
    currentSelectedTarget = selectedTarget;

    if (selectedTarget == null)
    {
      log.debug("Clearing target order selection (subTarget==null)");
      updateSideButtonsWithTarget(null);
      doTargetDestinationListFilter(null, isChangeTicket(), destinationCombo);
    }
    else
    {
      String logMessage = Joiner.on("").join("Target order selection: ", selectedTarget.getSide(), ", ",
                                             selectedTarget.getOrderLeaves(), ", ", selectedTarget.getPreferredSymbol(), ", ",
                                             selectedTarget.getAccount()
      );
      log.debug(logMessage);

      updateSideButtonsWithTarget(selectedTarget);
      recheckTargetOverrides(selectedTarget, processOverridePrefs);
    }

    // Plugins are notified for both a cleared and a set target, with the target (possibly null) as
    // payload.
    notifyPlugins(this, new AutoPluginActionEvent(this, 13, selectedTarget));
  }

  @Override
  public void updateSideButtonsWithTarget(NTarget target)
  {
    if (target == null)
    {
      setAllSideButtonsEnabled(true);
    }
    else if (shouldUpdateSideButtonsWithTarget(target, false))
    {
      // Everything is disabled first so that only the target's side is re-enabled. A side string
      // matching none of the four labels (compared ignoring case) leaves every side button and
      // both position flags disabled.
      setAllSideButtonsEnabled(false);
      boolean isBuy = false, isSell = false;
      if (target.getSideString().equalsIgnoreCase(OptionsStrings.BUY_LABEL) ||
          target.getSideString().equalsIgnoreCase(OptionsStrings.BUY_COVER_LABEL))
      {
        isBuy = true;
        isSell = false;
      }
      else if (target.getSideString().equalsIgnoreCase(OptionsStrings.SELL_LABEL) ||
               target.getSideString().equalsIgnoreCase(OptionsStrings.SELL_SHORT_LABEL))
      {
        isBuy = false;
        isSell = true;
      }

      if (isBuy)
      {
        buyRadio.setEnabled(true);
        buyRadio.setSelected(true);
        buyButton.setEnabled(true);
        buyButton.setEnabledForTarget(true);
        buyToggle.setEnabled(true);
        buyToggle.setEnabledForTarget(true);
        buySellButton.setEnabled(true);
      }
      else if (isSell)
      {
        sellRadio.setEnabled(true);
        sellRadio.setSelected(true);
        sellButton.setEnabled(true);
        sellButton.setEnabledForTarget(true);
        sellToggle.setEnabled(true);
        sellToggle.setEnabledForTarget(true);
        buySellButton.setEnabled(true);
      }
    }
    // open/close position is processed whether or not the side buttons were updated
    doTargetOptionPositionOverride(target);
    updateBuySellButton();

  }

  private void setAllSideButtonsEnabled(boolean b)
  {
    buyButton.setEnabled(b);
    sellButton.setEnabled(b);
    buyRadio.setEnabled(b);
    sellRadio.setEnabled(b);
    buySellButton.setEnabled(b);
    buyToggle.setEnabled(b);
    sellToggle.setEnabled(b);
    buyButton.setEnabledForTarget(b);
    sellButton.setEnabledForTarget(b);
    buyToggle.setEnabledForTarget(b);
    sellToggle.setEnabledForTarget(b);
    // The open/close position flags follow the side buttons' enabled state.
    openPosEnabled = b;
    closePosEnabled = b;
    updateQuickTradeButtonsState();
  }

  private TargetOption doTargetOptionPositionOverride(NTarget target)
  {
    if (target == null)
    {
      // A null target re-enables both positions but leaves the position combo's selection as it
      // is.
      openPosEnabled = true;
      closePosEnabled = true;

      return null;
    }

    // When the cycled target is not processed, the open/close flags are left as they were. After
    // the disabling in updateSideButtonsWithTarget, that means both stay false.
    if (!shouldProcessCycledTarget(target,  false))
    {
      return null;
    }

    // Assume we are good, then enable / disable
    openPosEnabled = true;
    closePosEnabled = true;

    TargetOption targetOption = null;
    SymbolData sd = target.getSymbolData();
    if (sd != null && sd.isOption())
    {
      // Field 36944 is read only for option symbols. Any value other than the CLOSE text (ignoring
      // case) is treated as OPEN. If the field is absent, both positions stay enabled and the
      // combo is untouched.
      String targetOptionPos = target.getOEMessage().getString(36944);
      if (targetOptionPos != null)
      {
        targetOption = TargetOption.OPEN; //assume open as default
        if (TargetOption.CLOSE.getText().equalsIgnoreCase(targetOptionPos))
        {
          targetOption = TargetOption.CLOSE;
        }
      }
    }

    // With no parsed position, both flags stay true from the reset above.
    if (targetOption != null)
    {
      switch (targetOption)
      {
        case OPEN:
          positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
          openPosEnabled = true;
          closePosEnabled = false;

          break;
        case CLOSE:
          positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
          openPosEnabled = false;
          closePosEnabled = true;
          break;
      }
    }
    return targetOption;
  }

  private void doTargetEquityPositionOverride(NTarget target)
  {
    if (target == null)
    {
      return;
    }
    if (!shouldProcessCycledTarget(target, false))
    {
      return;
    }

    SymbolData sd = target.getSymbolData();
    if (sd != null && sd.isOption())
    {
      // Field 395 applies only when it is an OEFieldLong. A value of 1 selects uncovered and every
      // other value, including 0, selects covered. A missing or differently typed field leaves the
      // combo unchanged.
      OEField field = target.getOEMessage().findField(395);
      if (field instanceof OEFieldLong)
      {
        int fieldValue = ((OEFieldLong) field).getInteger();
        String fieldStr = OptionsStrings.COVER_FULL_LABEL; // 0 is default
        if (fieldValue == 1)
        {
          fieldStr = OptionsStrings.UNCOVER_FULL_LABEL;
        }
        equityPosCombo.setSelectedItem(fieldStr);
      }
    }
  }

  private void doTargetDestinationOverride(NTarget subTarget)
  {
    super.doTargetDestinationOverride(subTarget, false, destinationCombo, exDestCombo);
  }

  @SuppressWarnings("SimplifiableIfStatement")
  private void doTargetExpiresOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }
    // Without a destination, the expiry is neither matched nor reset to the default.
    if (!isDestinationSelected())
    {
      return;
    }

    String externalNote;
    boolean doSelectDefault = true; // default to true
    OEMessage targetMessage = target.getOEMessage();

    // we have a tif, attempt to match it to one of the ones in the expireCombo
    externalNote = null;
    OEField expireField = targetMessage.findField(31);
    if (expireField != null)
    {
      externalNote = expireField.getDisplayString();
    }
    if (externalNote != null)
    {
      for (int i = 0; i < expireCombo.getItemCount(); i++)
      {
        // The field's display string must equal an item's string exactly, case included.
        if (externalNote.equals(expireCombo.getItemAt(i).toString()))
        {
          doSelectDefault = false;

          // we have a GTD or a DAY and don't want to do dialog
          expireCombo.setEnablePromptIfGTD(false);

          // this will set the expire combo to the proper previous state (DAY vs GTD)
          expireCombo.setSelectedItem(externalNote);

          // apply the end times for GTD/DAY
          OEFieldDateTime expireTime = null;
          OEField endField = targetMessage.findField(111);
          if (endField != null)
          {
            expireTime = new OEFieldDateTime(endField);
          }
          // The end time from field 111 is applied only when the matched item is GTD; for DAY it
          // is ignored.
          if (expireTime != null && expireCombo.isGTD())
          {
            expireCombo.setGTDEndDate(expireTime);
          }

          // return to normal mode
          expireCombo.setEnablePromptIfGTD(true);
          break;
        }
      }
    }
    // Reached when field 31 is absent or matches no item. The default tif is looked up under the
    // strike symbol's defaults key.
    if (doSelectDefault)
    {
      String key = getOEDefaultsKey(getStrikeSymbolData());

      expireCombo.setSelectedItem(
          CustomDefaultsUtil.getStringProperty(getStrikeSymbolData(), getDefaults(), key, "oe.default.tif"));
    }
  }

  private void doTargetSpecialInstructionOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }

    // default to true
    boolean doSelectDefault = true;

    String externalNote;

    // build up the special instructions
    updateSpecialHandlingInstructions(getSelectedDestination(), true);
    boolean fieldUsed = isLayoutFieldUsed("field.special.instructions");
    if (fieldUsed && specialHandlingInstructions.isSupported())
    {
      externalNote = null;
      OEField field = target.getOEMessage().findField(1321);
      if (field != null)
      {
        externalNote = field.getDisplayString();
        specialHandlingInstructions.setInstructions(externalNote);
        doSelectDefault = false;
      }
      // Defaults apply only when field 1321 is absent. A field that is present always replaces the
      // instructions, even with an empty string.
      if (doSelectDefault)
      {
        initSpecialHandlingDefaults();
      }
    }
  }

  private void doTargetMemoOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }
    // default to true
    boolean doSelectDefault = true;

    if (isLayoutFieldUsed("field.memo"))
    {
      String externalNote;
      OEField field = target.getOEMessage().findField(1320);
      if (field != null)
      {
        doSelectDefault = false;
        externalNote = field.getDisplayString();
        memoTextField.setText(externalNote);
        // The caret is moved to the start so a long memo shows its beginning.
        memoTextField.setCaretPosition(0);
      }
    }
    // Unlike special instructions, the default memo is applied even when the memo field is not in
    // the layout.
    if (doSelectDefault)
    {
      setDefaultMemoField();
    }
  }

  private void doTargetSubAccountOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }
    if (isLayoutFieldUsed("field.subAccount"))
    {
      subAccountCombo.doTargetSubAccountOverride(target);
      // Fields that depend on the sub account are refreshed after the combo changes.
      updateSubAccountDependentFields();
    }
  }

  private void doTargetCustomTextOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }

    setCustomTextFromOEField(customText1, target.getOEMessage().findField(280));
    setCustomTextFromOEField(customText2, target.getOEMessage().findField(283));
    setCustomTextFromOEField(customText3, target.getOEMessage().findField(284));
  }


  private void doTargetPriceOverride(NTarget target)
  {
    // A change ticket keeps its own order type and price whatever the target holds.
    if (isChangeTicket())
    {
      return; // no overrides using the change order ticket
    }

    if (target == null || target.getOEMessage() == null)
    {
      return;
    }

    int targetSide = target.getSide();
    double targetPrice = target.getPrice();
    // A target price of exactly zero counts as a market order and any other price counts as a
    // limit order. For example, 0.0 takes the MKT branch and 1.25 takes the LMT branch with 1.25
    // as the price.
    boolean targetIsLMT = (targetPrice != 0);
    boolean targetIsMKT = !targetIsLMT;

    // With tms.overridePriceMode set to 1, a market target leaves the order type and price fields
    // as they are. Only the default 0 lets market targets override them.
    int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0);
    if (overridePriceMode == 1 && !targetIsLMT)
    {
      return;
    }

    // With no destination selected, both order types count as supported. The branch below then
    // installs a one-item model so the combo holds the type being selected.
    boolean mktSupported = true;
    boolean lmtSupported = true;
    if (isDestinationSelected())
    {
      mktSupported = supportsOrderType(0);
      lmtSupported = supportsOrderType(1);
    }

    // The limit field is re-enabled before branching. Only the MKT branch disables it again, so a
    // target whose type is unsupported leaves it enabled with its old value.
    limitPriceField.setLimitPriceFieldEnabled(true);

    // Each side-specific price field ends up enabled only when it is used and matches the target's
    // side. The other one is disabled.
    limitPriceFieldBuy.setEnabled(isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide));
    limitPriceFieldSell.setEnabled(isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide));

    if (targetIsLMT && lmtSupported)
    {
      if (!isDestinationSelected())
      {
        // there is no destination set, set one up
        OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
        Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
        tmpList.add(tmpField);
        orderTypeCombo.setModel(new DefaultComboBoxModel<>(tmpList));
      }

      orderTypeCombo.setSelectedItem("LMT");

      // put the price in the money field
      limitPriceField.setPrice(targetPrice);
      if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide))
      {
        limitPriceFieldBuy.setPrice(targetPrice);
      }
      if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide))
      {
        limitPriceFieldSell.setPrice(targetPrice);
      }
    }
    else if (targetIsMKT && mktSupported)
    {
      if (!isDestinationSelected())
      {
        // there is no destination set, set one up
        OEFieldOrderType tmpField = new OEFieldOrderType("MKT");
        Vector<OEFieldOrderType> tmpList = new Vector<OEFieldOrderType>();
        tmpList.add(tmpField);
        orderTypeCombo.setModel(new DefaultComboBoxModel<>(tmpList));
      }

      orderTypeCombo.setSelectedItem("MKT");
      limitPriceField.setText("MKT");
      limitPriceField.setLimitPriceFieldEnabled(false);
      if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide))
      {
        limitPriceFieldBuy.setText("MKT");
        limitPriceFieldBuy.setEnabled(false);
      }
      if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide))
      {
        limitPriceFieldSell.setText("MKT");
        limitPriceFieldSell.setEnabled(false);
      }
    }
  }

  protected void doTargetSizeOverride(NTarget target)
  {
    if (target == null || target.getOEMessage() == null)
    {
      return;
    }

    // size comes from the cycled target or the defaults, not from the leaves
    int size = getCycledTargetOrDefaultSize(getDefaults(), target);
    sizeField.setValue(size);
    // The size is sent to plugins as a decimal string, so 100 becomes "100".
    notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, Integer.toString(size)));
  }

  private boolean isDestinationSelected()
  {
    Object obj = destinationCombo.getSelectedItem();
    String noneString = OrderEntryStrings.NONE_STRING;
    // The NONE_STRING placeholder counts as no destination, the same as null.
    if (obj == null || noneString.equals(obj))
    {
      return false;
    }
    return true;
  }

  @Override
  @SuppressWarnings("Duplicates")
  public void fireAutoPluginActionEvent(int actionEventId)
  {
    OEMasterView masterView = getMasterView();

    ChangeTicketPluginParent pluginParent = null;
    // A ticket with neither a master view nor a change-ticket plugin parent fires no plugin event
    // at all.
    if (masterView == null)
    {
      pluginParent = getChangeTicketPluginParent();
      if (pluginParent == null)
      {
        return;
      }
    }

    switch (actionEventId)
    {
      case 1:
        notifyPlugins(this, new AutoPluginActionEvent(this, 1, subscribedOptionSymbolData));
        break;

      case 5:
        AutoPluginActionEvent event = getPriceChangedPluginEvent(limitPriceField);
        notifyPlugins(this, event);
        break;

      case 11:
        notifyPlugins(this, new AutoPluginActionEvent(this, 11, subscribedOptionSymbolData));
        break;

      // Ids not handled here fall through to the base view.
      default:
        super.fireAutoPluginActionEvent(actionEventId);
        break;
    }
  }

  @Override
  public void loadLayout(String layoutName, SettingsData layout)
  {
    loadLayout(layoutName, layout, false);
  }

  public void loadLayoutResendOrder(String layoutName, SettingsData layout)
  {
    // Same layout load as loadLayout, but passing true for the resend case.
    loadLayout(layoutName, layout, true);
  }

    /**
     * Restores ticket settings from layout keys prefixed with name. Most per-layout options are
     * also copied into the defaults, so later getDefaults() lookups see them. When isResendOrder
     * is set, the saved symbol and link are ignored and the symbol is cleared.
     */
    public void loadLayout(String name, SettingsData layout, boolean isResendOrder)
    {
        super.loadLayout(name, layout);
        String layoutItem = layout.get(name + ACCOUNT_NAME);
        if ((layoutItem != null) && (layoutItem.length() > 0))
        {
            // The account is kept for later use and is applied now only when this is the current
            // view.
            initialAccount = layoutItem;
            if (isCurrentView())
            {
                setAccountIfPresent(layoutItem);
            }
        }
        if (!isResendOrder)
        {
            // Both option flags are written to the defaults even when the layout lacks them, so
            // such a layout resets them to false.
            boolean saveOption = layout.getBoolean(name + "oe.view.options.saveOptionInLayout", false);
            getDefaults().setBooleanProperty(null, "oe.view.options.saveOptionInLayout", saveOption);
            boolean cycleOption = layout.getBoolean(name + "oe.view.options.cycleOptionOutbound", false);
            getDefaults().setBooleanProperty(null, "oe.view.options.cycleOptionOutbound", cycleOption);
            layoutItem = layout.get(name + SYMBOL_ID);
            // The saved symbol is loaded only when connected, when not launched by click trading,
            // and when the layout allows symbol loading.
            if (isConnected() && (layoutItem != null) && !launchedByClickTrading() && layout.isLoadSymbol())
            {
                // if saved option is there, set that
                if (saveOption)
                {
                    String optionSymbol = layout.get(name + OPTION_SYMBOL_ID);
                    if ((optionSymbol != null) && !optionSymbol.isEmpty())
                    {
                        // A saved option symbol replaces the underlier symbol as the text to load.
                        layoutItem = optionSymbol;
                    }
                }
                symbolField.enablePromptForExchange(false);
                // This marks the coming option symbol response as coming from the layout, so
                // changeOptionSymbol does not cycle it outbound.
                loadingSymbolFromLayout = true;
                // only set text if visible, if not, set new symbol when view becomes visible
                if (!isCurrentView())
                {
                    // The symbol is deferred here; saveLayout writes it back unchanged for as long
                    // as the view stays hidden.
                    symbolSetWhenNotVisible = layoutItem;
                }
                else
                {
                    symbolSetWhenNotVisible = null;
                    setSymbolText(layoutItem);
                }
                // allow prompt for exchange when user uses it, but not for any autoloading of symbol value
                symbolField.enablePromptForExchange(true);
            }
            int linkedValue = getLinkedValue(name, layout);
            oeLog.debug(name + ", linked= " + linkedValue);
            if (getToolBar() != null)
            {
                getToolBar().getLinkButton().setLinked(linkedValue);
            }
        }
        else
        {
            // With link 0, changeOptionSymbol never cycles this ticket's option outbound.
            setLinked(0);
            // if resending order, clear the symbol
            setSymbolText("");
        }


        String styleStr = layout.get(name + "oe.view.optionsLayoutStyle");
        String customTicketKey = layout.get(name + "oe.view.options.customTicketKey");
        if (customTicketKey != null)
        {
            getDefaults().setProperty(null, "oe.view.options.customTicketKey", customTicketKey);
        }
        String showConfirm = layout.get(name + "oe.view.showOptionsConfirm");
        String partAONStr = layout.get(name + "oe.view.restrictionLayoutStyle");
        // Style, confirm and restriction are applied together, and only when all three keys are
        // stored; a layout missing any of them keeps the current window layout.
        if ((styleStr != null) && (showConfirm != null) && (partAONStr != null))
        {

            log.debug("layout style= " + styleStr + ", show confirm? " + showConfirm);
            updateWindowLayout(styleStr, partAONStr, showConfirm);
            getDefaults().setProperty(null, "oe.view.optionsLayoutStyle", styleStr);
            getDefaults().setProperty(null, "oe.view.showOptionsConfirm", showConfirm);
        }

        OEToolBar oeToolBar = getToolBar();
        if (FeatureData.useClearingBroker())
        {
            // The field is set even without a toolbar, but the default and the toolbar are updated
            // only when a toolbar exists.
            hideClrBroker = layout.getBoolean(name + "oe.view.hideClrBroker", false);
            if (oeToolBar != null)
            {
                getDefaults().setProperty(null, "oe.view.hideClrBroker", Boolean.toString(hideClrBroker));
                oeToolBar.setHideClrBroker(hideClrBroker);
            }
        }

        boolean displayRefID = layout.getBoolean(name + "oe.key.refrence.id.display", false);
        boolean hideCMTA = layout.getBoolean(name + "oe.view.hideCMTA", false);
        if (oeToolBar != null)
        {
            getDefaults().setProperty(null, "oe.key.refrence.id.display", Boolean.toString(displayRefID));
            oeToolBar.setVisibleRefID(displayRefID);

            getDefaults().setProperty(null, "oe.view.hideCMTA", Boolean.toString(hideCMTA));
            oeToolBar.setVisibleCMTA(!hideCMTA);
        }

        String linkPrice = layout.get(name + "oe.key.priceLink", "");
        if (!linkPrice.isEmpty())
        {
            getDefaults().setProperty(null, "oe.key.priceLink", linkPrice);
        }

        boolean useGlobalDefaults = layout.getBoolean(name + "use.global.default_prices", false);
        getDefaults().setBooleanProperty(null, "use.global.default_prices", useGlobalDefaults);

        String buyPrice = layout.get(name + "buy.cover.price", "");
        if (!Util.isEmpty(buyPrice))
        {
            getDefaults().setProperty(null, "buy.cover.price", buyPrice);
        }

        String sellPrice = layout.get(name + "sell.short.price", "");
        if (!Util.isEmpty(sellPrice))
        {
            getDefaults().setProperty(null, "sell.short.price", sellPrice);
        }

        String noSidePrice = layout.get(name + "no.side.price", "");
        if (!Util.isEmpty(noSidePrice))
        {
            getDefaults().setProperty(null, "no.side.price", noSidePrice);
        }

        // A missing key yields "true", so the default is overwritten unless the stored value is
        // empty.
        String doLoad = layout.get(name + "oe.view.load.price.market.close", "true");
        if (!doLoad.isEmpty())
        {
            getDefaults().setProperty(null, "oe.view.load.price.market.close", doLoad);
        }

        Font font = layout.getFont(name, getCurrentFont());
        // The font returned by setCurrentFont is the one stored in the defaults and applied, not
        // the one read from the layout.
        font = setCurrentFont(font);
        getDefaults().setFont(font);
        initFont(font);

        // Broker fields start expanded when the layout has no value for them.
        boolean brokerFieldsExpanded = layout.getBoolean(name + BROKER_FIELDS_EXPANDED_ID, true);
        setBrokerFieldsExpanded(brokerFieldsExpanded);

        loadLayoutPMSCompliancePlugin(name, layout);
    }

    @Override
    public void saveLayout(String name, SettingsData layout)
    {
        super.saveLayout(name, layout);
        String layoutName = name;
        log.debug("Saving layout= " + layoutName);
        // symbols are only saved while connected
        if (isConnected())
        {
            // save current visible symbol
            String symbolString = getSubscribedSymbolString();
            boolean optionSymbolReady = true;

            // if symbol was set but not visible, existing symbol will be bogus, just save what's already set
            if ((symbolSetWhenNotVisible != null) && (symbolSetWhenNotVisible.length() > 0) && !isVisible())
            {
                symbolString = symbolSetWhenNotVisible;
                // don't save incomplete option symbol data
                optionSymbolReady = false;
            }

            if (symbolString != null)
            { // don't save a null symbol id
                layout.put(layoutName + SYMBOL_ID, symbolString);
            }
            boolean saveOption = getDefaults().getBooleanProperty(null, "oe.view.options.saveOptionInLayout", false);
            layout.putBoolean(layoutName + "oe.view.options.saveOptionInLayout", saveOption);
            if (saveOption && optionSymbolReady)
            {
                String symbolSaveString;
                SymbolData optionSD = getCurrentOptionSymbolData();
                // The option symbol is saved only from an error-free subscription that has
                // symbology info.
                if ((optionSD != null) && (optionSD.getErrorCode() == 0))
                {
                    SymbologyInfo info = optionSD.getRentazoSymbologyInfo();
                    if (info != null)
                    {
                        symbolSaveString = info.getSubscribedString();
                        layout.put(layoutName + OPTION_SYMBOL_ID, symbolSaveString);
                    }
                }
            }
        }
        layout.putFont(name, getCurrentFont());

        String layoutItem = "styleA";
        // style must be set before saving. A CUSTOM style with no custom ticket is saved as
        // styleA.
        if (style.equals(Style.CALL_PUT_RADIO_BUTTONS))
        {
            layoutItem = "styleB";
        }
        else if (style.equals(Style.BUY_SELL_PLAIN_BUTTONS_REVERSED))
        {
            layoutItem = "styleC";
        }
        else
        {
            if (style.equals(Style.CUSTOM))
            {
                if (customTicket != null)
                {
                    layoutItem = "styleCustom";
                }
            }
        }
        layout.put(layoutName + "oe.view.optionsLayoutStyle", layoutItem);
        log.debug("layout style= " + layoutItem);

        if (customTicket != null)
        {
            String customTicketKey = customTicket.getTicketKey();
            if (customTicketKey != null)
            {
                layout.put(name + "oe.view.options.customTicketKey", customTicketKey);
            }
        }

        // A selection must exist; any selection other than the AON label is saved as "part".
        String partAON = fillCombo.getSelectedItem().toString();
        String partAONItem = "part";
        if (partAON.equals(OptionsStrings.AON_LABEL))
        {
            partAONItem = "aon";
        }
        layout.put(layoutName + "oe.view.restrictionLayoutStyle", partAONItem);

        layout.putBoolean(layoutName + "oe.view.showOptionsConfirm", isConfirmVisible());
        log.debug("show confirm line= " + layoutItem);

        if (FeatureData.useClearingBroker())
        {
            layout.putBoolean(layoutName + "oe.view.hideClrBroker", hideClrBroker);
        }

        OEToolBar oeToolBar = getToolBar();
        if (oeToolBar != null)
        {
            boolean displayRefID = oeToolBar.isVisibleRefID();
            layout.putBoolean(name + "oe.key.refrence.id.display", displayRefID);

            boolean hideCMTA = !oeToolBar.isVisibleCMTA();
            layout.putBoolean(name + "oe.view.hideCMTA", hideCMTA);
        }

        String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
        layout.put(name + "oe.key.priceLink", linkPrice);

        boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
        layout.putBoolean(name + "use.global.default_prices", useGlobalDefaults);

        String buyPrice = getDefaults().getProperty(null, "buy.cover.price");
        layout.put(name + "buy.cover.price", buyPrice);

        String sellPrice = getDefaults().getProperty(null, "sell.short.price");
        layout.put(name + "sell.short.price", sellPrice);

        String noSidePrice = getDefaults().getProperty(null, "no.side.price");
        layout.put(name + "no.side.price", noSidePrice);

        // A missing default is saved as "true", matching the default used when loading.
        String doLoad = getDefaults().getProperty(null, "oe.view.load.price.market.close", "true");
        layout.put(name + "oe.view.load.price.market.close", doLoad);

        Object selectedItem = getAccountInfo();
        if (selectedItem instanceof OEMessageAccount)
        {
            OEMessageAccount account = (OEMessageAccount) selectedItem;
            String accountName = account.getDisplayName();
            if ((accountName != null) && (accountName.length() > 0))
            { // don't save blank account
                layout.put(layoutName + ACCOUNT_NAME, accountName);
            }
        }

        layout.putBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, isBrokerFieldsExpanded());

        saveLayoutPMSCompliancePlugin(layoutName, layout);
    }

    @Override
    protected void updateHideClrBroker(OrderEntryDefaults defaults)
    {
        if (FeatureData.useClearingBroker())
        {
            // The field is updated even without a toolbar; only the toolbar call needs one.
            hideClrBroker = defaults.getBooleanProperty(null, "oe.view.hideClrBroker", false);
            OEToolBar oeToolBar = getToolBar();
            if (oeToolBar != null)
            {
                oeToolBar.setHideClrBroker(hideClrBroker);
            }
        }
    }

    /**
     * Applies the default size, or the cycled target's size, to the size field.
     *
     * @param defaults order entry defaults to read from
     * @param target   last cycled trading target
     */
    protected void updateSize(OrderEntryDefaults defaults, NTarget target)
    {
        // nothing to do once click trading has cycled the symbol
        if (clickTradingSymbolCycled)
        {
            return;
        }

        // if the custom ticket focuses the size field before the symbol field, keep the size already set there
        if (isCustomTicket && (customTicket != null) &&
                (customTicket.isFieldAFocusBeforeFieldB("field.size", "field.symbol")
                        || customTicket.isFieldAFocusBeforeFieldB("field.size.bigButton", "field.symbol")) &&
                isLayoutFieldUsed("field.symbol") && (isLayoutFieldUsed("field.size") || isLayoutFieldUsed("field.size.bigButton"))
                )
        {
            return;
        }

        // if cycle defaults enabled, update using default size
        SymbolData strikeSymbolData = getStrikeSymbolData();
        String key = getOEDefaultsKey(strikeSymbolData);
        boolean cycleDefaults = defaults.getBooleanProperty(null, "preference.defaults.cycle", true);
        // unless option defaults always cycle, only cycle them for a new option chain
        boolean noCycleOptionDefaults = getDefaults().getBooleanProperty(null, "preference.general.defaults.optionNoCycle", true);
        // With both preferences at their default of true, size defaults cycle only for a new
        // option chain. For example, cycle=true, optionNoCycle=true and isNewOptionChain=false
        // gives false, so the size already in the field is kept.
        if (cycleDefaults && noCycleOptionDefaults)
        {
            cycleDefaults = isNewOptionChain;
        }

        if (cycleDefaults)
        {
            // A null defaults key for the strike symbol leaves the size untouched.
            if (key == null)
            {
                return;
            }

            int size = getCycledTargetOrDefaultSize(defaults, target);

            sizeField.commitEditNotEmpty();
            sizeField.setValue(size);
            // notify plugins of the new size, sent as a double
            notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4,
                    String.valueOf(sizeField.getDouble())));
        }
        else
        {
            log.debug("size not updated, cycle defaults turned off");
        }
    }

    @Deprecated
    public int getSizeFailsafe()
    {
        Number sizeInt = (Number) sizeField.getValue();
        return sizeInt.intValue();
    }

    @Override
    public void changeSymbol()
    {
        super.changeSymbol();
        // Destination filters set for the previous symbol are cleared, so they do not restrict the
        // new one.
        destinationCombo.setDestinationFilter(null);
        destinationCombo.setExcludedDestinationFilter(null);
    }

    /**
     * Handle a new symbol data response for the option symbol
     */
    protected void changeOptionSymbol()
    {
        debugTargetCycling("changeOptionSymbol()");
        log.debug("option symbol subscription received");
        SymbolData optionSD = getCurrentOptionSymbolData();
        // pull cycled target from either symbol field or oc data
        NTarget cycledTarget = null;
        if (getSymbolTextField() != null)
        {
            // The symbol field's target is cleared even when it does not match, so a later
            // response cannot pick up a stale target.
            NTarget target = getSymbolTextField().getCycledTarget();
            getSymbolTextField().clearCycledTarget();
            debugTargetCycling("changeOptionSymbol() symbol field target: " + getDisplayString(target));
            // A target is used only if it refers to this option symbol data; otherwise the
            // response is handled as if nothing was cycled.
            if (shouldProcessCycledTarget(target, false) && doesTargetSymbolDataMatch(target, optionSD))
            {
                cycledTarget = target;
            }
        }
        if (cycledTarget == null)
        {

            // The oc data model is read only when the symbol field gave no usable target, and
            // reading it also clears it.
            NTarget target = ocDataModel.getAndClearCycledTarget();
            debugTargetCycling("changeOptionSymbol() ocData target: " + getDisplayString(target));
            if (shouldProcessCycledTarget(target, false) && doesTargetSymbolDataMatch(target, optionSD))
            {
                cycledTarget = target;
            }
        }
        debugTargetCycling("changeOptionSymbol() target: " + getDisplayString(cycledTarget));

        // Comparing with the last recorded option symbol keeps the ticket fields when the same
        // option symbol string arrives again.
        String oldOptionSymbolString = (String) ocDataModel.getPropertyValue("OTicketOptionSymbol");
        String newOptionSymbolString = optionSD.getSubscribedSymbolString();

        // only reset fields if the oc data option symbol has really changed
        if ((oldOptionSymbolString == null) || !oldOptionSymbolString.equals(newOptionSymbolString))
        {
            ocDataModel.setPropertyValue("OTicketPrice", null);
            ocDataModel.setPropertyValue("OTicketPriceBuy", null);
            ocDataModel.setPropertyValue("OTicketPriceSell", null);
            ocDataModel.setPropertyValue("OTicketStopPrice", null);
            ocDataModel.setPropertyValue("OTicketSize", null);
            ocDataModel.setPropertyValue("OTicketOrderType", null);
            ocDataModel.setPropertyValue("OTicketPosition", null);
            ocDataModel.setPropertyValue("OTicketDest", null);
            ocDataModel.setPropertyValue("OTicketExDest", null);
            ocDataModel.setPropertyValue("OTicketIsBuy", null);
            ocDataModel.setPropertyValue("OTicketAccount", null);
            ocDataModel.setPropertyValue("ToolBar.Ticket.CMTA", null);
            ocDataModel.setPropertyValue("OTicketExDestMsg", null);
            ocDataModel.setPropertyValue("OTicketOrderExpire", null);
            ocDataModel.setPropertyValue("OTicketOrderExpireDate", null);
            ocDataModel.setPropertyValue("OTicketEquityPos", null);
            ocDataModel.setPropertyValue("OTicketFill", null);
        }

        // This is recorded after the comparison, so the next response is compared against this
        // one.
        ocDataModel.setPropertyValue("OTicketOptionSymbol", newOptionSymbolString);

        // Notify the plugins that a new option symbol has come in
        if (masterView != null)
        {
            // Plugins are told only when a master view is set. Events 1 and 11 carry the option
            // symbol data and event 12 carries the cycled target.
            notifyPlugins(this, new AutoPluginActionEvent(optionSD, 1, optionSD));
            notifyPlugins(this, new AutoPluginActionEvent(optionSD, 11, optionSD));
            if (cycledTarget != null)
            {
                debugTargetCycling("notify plugin target cycled : " + getDisplayString(cycledTarget));
                notifyPlugins(this, new AutoPluginActionEvent(this, 12, cycledTarget));
            }
        }
        boolean cycleDefaults = getDefaults().getBooleanProperty(null, "preference.defaults.cycle", true);
        boolean noCycleOptionDefaults = getDefaults().getBooleanProperty(null, "preference.general.defaults.optionNoCycle", true);
        // This is the same rule as in updateSize. When option defaults are set not to cycle, they
        // still cycle on a new option chain, so changing the strike within one chain keeps the
        // user's entries.
        if (cycleDefaults && noCycleOptionDefaults)
        {
            cycleDefaults = isNewOptionChain;
        }

        // on a new option chain cycle, or when option defaults always cycle
        if (isNewOptionChain || !noCycleOptionDefaults)
        {
            // Do not check compliance override checkbox
            complianceOverrideCheckBox.setSelected(false);
        }

        getToolBar().getRefIDComboBox().updateDefaultRefIDList(optionSD, getUnderlierSymbolData());

        // apply account and refid first for settings override
        if (cycleDefaults)
        {
            // Account and refID are applied before the size because the size lookup below may
            // depend on them.
            setNewAccountName(cycledTarget);
            updateRefID(getDefaults(), optionSD, cycleDefaults);
        }
        // next update size, include settings override just in case size depends on account/refid/settings
        if (cycleDefaults)
        {
            updateSize(getDefaults(), cycledTarget);
        }

        reloadDestinations(cycleDefaults);

        // update confirm
        updateConfirmLabel();

        // update price
        updatePriceData(optionSD);

        if (cycleDefaults)
        {
            // update Position combo box
            setNewDefaultEquityPosition();
            setNewDefaultOptionPosition();
            // update restriction
            setNewDefaultRestriction();

            resetUrgencyDefaultSelection();

            initSpecialHandlingDefaults();
            handleUrgencySelectedAction();

            // clear custom text fields on symbol cycle
            customText1.setText(null);
            customText2.setText(null);
            customText3.setText(null);

            setDefaultMemoField();

            setDefaultSubAccount();
        }

        // update title
        setTitle();

        // apply click trading defaults
        if (isLaunchedByClickTrading || isCycledByClickTrading())
        {
            clickTradingSymbolCycled = true;
            if (clickTradingMessage != null)
            {
                setClickTradingDefaultsDeferred();
            }
        }


        if (resendOrderMessage != null)
        {
            // The resent order is loaded after the cycled defaults, so its values replace them.
            handleLoadResendOrderMessage();
        }

        // update from deferred defaults if applicable
        if (deferredDefaults != null)
        {
            setDefaultsDeferredOption(deferredDefaults);
        }

        // reapply target overrides for the cycled target
        if (cycledTarget != null)
        {
            // Target overrides are reapplied after the click-trading, resend and deferred
            // defaults, so the cycled target's values are the ones left in the fields.
            recheckTargetOverrides(cycledTarget, true);
        }

        if ((mainFrame instanceof OEMMParentFrame) && (optionSD != null))
        { // manually respond to our own cycles if we have a window group
            String subscribedSymbol = optionSD.getSubscribedSymbolString();
            // Listeners are passed the subscribed string, so nothing is sent when the subscription
            // has none.
            if (subscribedSymbol != null)
            {
                optionSymbolField.notifyListeners(subscribedSymbol);
            }
        }

        // Only symbols the user entered are cycled outbound. Symbols that came from an inbound
        // cycle or from a layout are not sent back out to linked windows.
        if (!loadingSymbolFromCycleIn && !loadingSymbolFromLayout)
        {
            // check preference for option outbound cycling
            boolean cycleOptionOutbound = getDefaults().getBooleanProperty(null, "oe.view.options.cycleOptionOutbound", false);
            int linkedValue = getLinked();

            // Outbound cycling also needs a link number other than 0; a resend load sets the link
            // to 0.
            if (cycleOptionOutbound && (linkedValue != 0))
            {
                String cycleSymbol = CycleEventManager.getCycleSymbolNullToEmpty(optionSD);
                if (cycleSymbol.isEmpty()) {
                    return;
                }

                CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, cycleSymbol)
                                                .windowNum(linkedValue).symbolData(optionSD));
            }
        }

        // The flags are cleared here, so they hold back outbound cycling only for the load that
        // set them.
        loadingSymbolFromCycleIn = false;
        loadingSymbolFromLayout = false;

        checkFirstPack();

    }

    public void updateOptionSymbolTradeBidAsk(SymbolData symbolData)
    {
        updatePriceButtons(symbolData);
    }

    private class OptionSymbolListener implements NSymbolChangedListener {

        public OptionSymbolListener() {
            log.debug("SymbolListener created.");
        }

        @Override
        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // The symbology info and event are packed into a list so the work can be handed to
            // InvokeLater and unpacked in run() in the same order: index 0 is the symbology info
            // and index 1 is the event.
            ArrayList<Object> params = new ArrayList<>();
            params.add(symbologyInfo);
            params.add(event);
            new InvokeLater(params) {
                @Override
                public void run() {
                    List<?> args = (ArrayList<?>) getObject();
                    // Suppress the GTD prompt while applying the change
                    expireCombo.setEnablePromptIfGTD(false);
                    symbolChangedNow((SymbologyInfo) args.get(0), (NSymbolChangedEvent) args.get(1));
                    expireCombo.setEnablePromptIfGTD(true);
                }
            }.invoke();
        }

        protected void symbolChangedNow(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
            // The current symbology info is read once, so the comparison and the listener removal
            // both use the same value.
            SymbologyInfo currentSymbologyInfo = optionSymbologyInfo;
            // A listener whose symbol no longer matches the ticket's current option removes itself
            // from the portfolio, so events for an earlier option never update this ticket.
            if (!Util.equals(currentSymbologyInfo, symbologyInfo)) {
                // A different option was selected after this subscription was made
                log.debug("option changed since subscription to option.");
                log.debug("    current: " + currentSymbologyInfo + " event: " + symbologyInfo);
                UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
                return;
            }
            // Any non-zero error clears the error fields and returns before
            // subscribedOptionSymbolData is set, so the ticket stays unsubscribed.
            if (event.getError() != 0) {
                StringOut.println("option symbol subscribe error " + event.getError() + " for "
                        + event.getSymbolData().getSubscribedSymbolString());
                clearSymbolSubscribeErrorFields(event.getSymbolData());
                return;
            }
            // This setup runs only for a type 1 event that arrives while no option is subscribed
            // yet, so each new subscription is set up once.
            if (subscribedOptionSymbolData == null && event.getType() == 1) {
                subscribedOptionSymbolData = event.getSymbolData();
                tmpOptionSymbolData = null;
                OptionData optionData = getCurrentOptionData();
                // The option data attribute is added only when the symbol data does not already
                // carry attribute 3868, so repeated setups do not add it twice.
                if (optionData != null && subscribedOptionSymbolData.getAttribute(3868) == null) {
                    optionData.addOptionDataAttribute(subscribedOptionSymbolData);
                }
                changeOptionSymbol();
                notifyPlugins(OptionsTicket.this,
                        new AutoPluginActionEvent(OptionsTicket.this, 6, getSelectedDestination()));
                isNewOptionChain = false;
                // Price increments and the price base are set before the spinner adjust values,
                // which depend on them.
                setPriceIncrementsPriceBase();
                // Deferred defaults are used once and then cleared; later setups fall back to the
                // plain spinner adjust values.
                if (deferredDefaults != null) {
                    setSpinnerAdjustValues(deferredDefaults);
                    deferredDefaults = null;
                } else {
                    setSpinnerAdjustValues();
                }
                notifyOKButton();
                // The flag is set last, so callers of isChangeOptionSymbolCalled see true only
                // after the whole setup has run.
                setChangeOptionSymbolCalled(true);
            }
            // Trade and bid/ask updates need a subscribed option, and they also run for the same
            // event that completed the setup above.
            if (subscribedOptionSymbolData != null && event instanceof NSymbolTradeBidAskChangedEvent) {
                updateOptionSymbolTradeBidAsk(subscribedOptionSymbolData);
                updateQuickTradeButtonsState();
            }
        }

        @Override
        public int getChangeTypeMask() {
            // A mask of -1 has every bit set, so this listener receives every kind of symbol
            // change.
            return -1;
        }
    }

    public void setChangeOptionSymbolCalled(boolean changeOptionSymbolCalled) {
        this.changeOptionSymbolCalled.set(changeOptionSymbolCalled);
    }

    public boolean isChangeOptionSymbolCalled() {
        return changeOptionSymbolCalled.get();
    }

    private void setSymbolTextProgrammatically(SymbolData sd) {
        // A null SymbolData leaves the field set to an empty string.
        String symbolText = "";
        if (sd != null) {
            symbolText = sd.getSubscribedSymbolString();
        }

        // The exchange prompt and this ticket's own text listener are both detached while the text
        // is set, so a programmatic change does not loop back as a user edit; both are reattached
        // afterwards.
        symbolField.enablePromptForExchange(false);
        symbolField.removeSymbolTextFieldChangedListener(this);
        log.debug("Symbol text field set to: " + symbolText);
        symbolField.setText(symbolText, false);
        symbolField.addSymbolTextFieldChangedListener(this);
        symbolField.enablePromptForExchange(true);
    }

    /**
     * Determines if the view elements should respond to the actions during various stages of event rollouts.
     *
     * @return a boolean determining if the actions can be executed.
     */
    private boolean canExecuteActionListeners() {
        return canExecuteActionListeners;
    }

    /**
     * Sets whether the view elements should respond to actions.
     */
    private void setCanExecuteActionListeners(boolean canExecuteActionListeners) {
        log.debug("executeActionListeners? " + canExecuteActionListeners);
        this.canExecuteActionListeners = canExecuteActionListeners;
    }

    /**
     * Determines if the order type combo used to specify order type is
     * currently changing. This provides a mechanism to differentiate
     * 'synthetic' vs 'user driven' changes for <code>ActionListeners</code>
     * working with these combo boxes.
     *
     * @return flag 'true' if the 'orderTypeCombo' is changing.
     */
    private boolean isOrderTypeComboIsChanging() {
        return orderTypeComboIsChanging;
    }

    /**
     * Maintains state that determines if the order type combo is currently
     * undergoing a change (between possible values). This provides a mechanism
     * to differentiate 'synthetic' vs 'user driven' changes when
     * <code>ActionListeners</code> working with the combo boxes.
     *
     * @param orderTypeChanging flag 'true' if the 'orderTypeCombo' is changing.
     */
    private void setOrderTypeComboIsChanging(boolean orderTypeChanging) {
        this.orderTypeComboIsChanging = orderTypeChanging;
    }

    /**
     * Returns flag whether it's the current view to
     * get certain data/values from (Primary in OptionsComboView modes)
     */
    private boolean isCurrentView() {
        // A view that is not visible is never current. When visible, the master view decides, and
        // in an options combo view a ticket with no window is never current, whatever the master
        // view says.
        boolean isCurrentView = isVisible();
        if (isCurrentView) {
            // We are at least visible in the hierarchy (but may not be showing)
            // Now need to see if we are really the current view


            if (masterView != null) {
                OEView view = masterView.getCurrentView();
                if (view == this) {
                    isCurrentView = true;
                } else {
                    // Some other view is the CurrentView
                    isCurrentView = false;
                }
            }

            if (isOptionsComboView) {
                if (SwingUtilities.windowForComponent(this) == null) {
                    // Not in the current hierarchy/window
                    log.debug("#### not in current view");
                    isCurrentView = false;
                }
            }
        }
        return isCurrentView;
    }

    /**
     * Notifies the plugins of the event and then, depending on the event type, updates the
     * market value summary, destination recommendation, account, IOI side, compliance plugin
     * and algo strategy values.
     *
     * @param event An <CODE>AutoPluginActionEvent</CODE> describing the reason
     *              for the execution of the plugin.
     */
    @Override
    protected void notifyPlugins(OEView view, AutoPluginActionEvent event) {
        // The superclass is notified first, then the extra work for each event type follows; a
        // null event gets only the superclass call.
        super.notifyPlugins(view, event);
        if (event != null) {
            int eventType = event.getEventType();
            if (eventType == 1) {
                String sdString = null;
                if (subscribedOptionSymbolData != null) {
                    sdString = subscribedOptionSymbolData.getSubscribedSymbolString();
                }
                // With no subscribed option, the market value fields receive a null symbol string
                // and null symbol data.
                orderMktValueFields.setSymbolData(sdString);
                orderMktValueFields.setTradingCurrency(subscribedOptionSymbolData);
                cycleDestRecommendMessage(eventType);
                cycleAccountMessage();
                cycleIOISide();
                updatePMSComplianceOrderPlugin();

            } else if (eventType == 2) {
                cycleDestRecommendMessage(eventType);
                cycleAccountMessage();
            } else if ((eventType == 5) ||
                    (eventType == 4)) {
                // For event types 4 and 5 the summary is updated before the algo and compliance
                // steps, so an exception in those steps, which is printed and swallowed, does not
                // stop the summary update.
                orderMktValueFields.updateSummary();
                try {
                    if (eventType == 4) {
                        notifyAlgoStrategyQuantity();
                        cycleDestRecommendMessage(eventType);
                        updatePMSComplianceOrderPlugin();
                    }
                    if (eventType == 5) {
                        notifyAlgoStrategyPrice();
                        updatePMSComplianceOrderPlugin();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void notifyAlgoStrategyValues() {
        notifyAlgoStrategyOrderType();
        notifyAlgoStrategyQuantity();
        notifyAlgoStrategyPrice();

    }

    private void notifyAlgoStrategyOrderType() {
        OEFieldOrderType orderTypeSelected = getSelectedOrderType();
        if (orderTypeSelected != null) {
            setAlgoStrategyOrderType(orderTypeSelected.getInteger());
        }
    }

    private void notifyAlgoStrategyQuantity() {
        // The cast drops the fraction, for example a size of 10.7 is sent as 10.
        setAlgoStrategyOrderQuantity((int) sizeField.getDouble());
    }

    private void notifyAlgoStrategyPrice() {
        String strPrice = limitPriceField.getText();
        double dblPrice = limitPriceField.getDouble();

        Double price = null;
        // A price field showing "MKT" sends a null price to the algo strategy; any other text
        // sends the value rounded to the display price base.
        if ("MKT".equals(strPrice)) {
            price = null;
        } else {
            price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase());
        }

        setAlgoStrategyOrderPrice(price);
    }


    @Override
    public void packVertically() {
        super.packVertically();
    }

    /**
     * Upon completion of various fields/selections on the ticket, we get called here to determine if we need to
     * enable/disable the OK button.
     */
    @Override
    public void notifyOKButton() {
        // While a click-trading symbol cycle is pending, the button states are left unchanged.
        if (clickTradingSymbolCycled) {
            // leave the buttons unchanged while a click-trading symbol cycle is pending
            return;
        }

        boolean enable = allowAlgoEnableSendButton();
        // The buy and sell buttons also need their radio buttons to be enabled, while the combined
        // buy/sell button depends only on the algo check.
        buyButton.setEnabled(buyRadio.isEnabled() && enable);
        sellButton.setEnabled(sellRadio.isEnabled() && enable);
        buySellButton.setEnabled(enable);

        updateQuickTradeButtonsState();
    }

    /**
     * @return the field used to set the order size.
     */
    @Override
    public JComponent getOrderSizeComponent() {
        return sizeField;
    }

    @Override
    public JComponent getOrderPriceComponent() {
        return limitPriceField;
    }

    private void initSpinnerMinimumSize(JSpinner spinner) {
        initCompMinimumSize(spinner, 40);
    }

    private void initComboMinimumSize(JComboBox combo) {
        initCompMinimumSize(combo, 60);
    }

    private void initCompMinimumSize(JComponent comp, int minWidth) {
        // Minimum height is always 18 pixels; only the width differs, 40 for spinners and 60 for
        // combos.
        comp.setMinimumSize(new Dimension(minWidth, 18));
    }

    @Override
    protected JPopupMenu getPopupMenu(JPopupMenu defaultOEPopupMenu) {
        JPopupMenu pop = defaultOEPopupMenu;
        if (pop == null) {
            pop = new JPopupMenu();
        }

        JMenuItem copy = new JMenuItem(new CopyOptionSymbolAction());
        copy.setFont(pop.getFont());
        // The separator is added even to a newly created, empty menu.
        pop.addSeparator();
        pop.add(copy);
        return pop;
    }

    private SymbologyInfo createSymbologyInfo(String symbol) {
        symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
        SymbologyInfo info = new SymbologyInfo(symbol);
        info.setCenterCode("");
        return info;
    }

    @Override
    public void clickTradingInitDone() {
        super.clickTradingInitDone();
        super.initCreateTargetField(createTargetField, customTicket);
    }

    @Override
    public void setClickTradingDefaultsDeferred(OEMessage message) {
        // Field 212 picks the focus component. "buySellSend" applies only when that button is
        // showing, "price" picks a price field, and any other text picks the size field. With no
        // field 212 the focus component stays as it was.
        OEFieldString sField = (OEFieldString) message.findField(212);
        if (sField != null) {
            // Set our preferred focus field on HERE
            String focusField = sField.getDataAsString();
            if (focusField.equalsIgnoreCase("buySellSend")) {
                if (buySellButton.isShowing()) {
                    clickTradingFocusComponent = buySellButton;
                }
            } else if (focusField.equalsIgnoreCase("price")) {
                if (isLimitPriceFieldUsed()) {
                    clickTradingFocusComponent = limitPriceField;
                } else {
                    // In split style, have to check buy/sell side
                    int ttype = message.getTradeType();
                    // A trade type of 0 means no side was given, so the buy price field is
                    // preferred over the sell one.
                    if (ttype == 0) {
                        // No side set, just use buy if present
                        if (isBuyLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = limitPriceFieldBuy;
                        } else if (isSellLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = limitPriceFieldSell;
                        }
                    } else {
                        if (OEFieldTradeType.isBuyType(ttype) && isBuyLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = limitPriceFieldBuy;
                        } else if (OEFieldTradeType.isSellType(ttype) && isSellLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = limitPriceFieldSell;
                        }
                    }
                }
            } else {
                clickTradingFocusComponent = sizeField;
            }
        }

        clickTradingMessage = message;
        setClickTradingDefaultsDeferred();
    }

    protected void setClickTradingDefaultsDeferred() {
        OEMessage message = clickTradingMessage;
        if (message != null) {
            if (orderTypeCombo != null) {
                // Configure orderType per defaults
                SymbolData sd = getOrderSymbolData();
                // The order type is set only when order symbol data exists; a missing or empty
                // default selects "LMT".
                if (sd != null) {
                    String orderTypeString = CustomDefaultsUtil.getStringProperty(sd, getDefaults(), getOEDefaultSet(sd),
                            "oe.default.orderType");
                    if (orderTypeString != null && !orderTypeString.isEmpty()) {
                        orderTypeCombo.setSelectedItem(orderTypeString);
                    } else {
                        // default not supplied, use limit
                        orderTypeCombo.setSelectedItem("LMT");
                    }
                }
            }

            // If symbol already defined, apply price to fields
            OEField priceField = message.findField(61);
            // A price is applied only when field 61 holds a double. Order types shown as MKT set
            // all three price fields to market and disable them; otherwise the price is applied
            // only while the limit price field is enabled.
            if (priceField instanceof OEFieldDouble) {
                OEFieldOrderType otype = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
                if (otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
                    limitPriceField.setToMarketPrice();
                    limitPriceFieldBuy.setToMarketPrice();
                    limitPriceFieldSell.setToMarketPrice();
                    limitPriceField.setLimitPriceFieldEnabled(false);
                    limitPriceFieldBuy.setEnabled(false);
                    limitPriceFieldSell.setEnabled(false);
                } else if (limitPriceField.isLimitPriceFieldEnabled()) {
                    double price = ((OEFieldDouble) priceField).getDouble();
                    limitPriceField.setPrice(price);
                    limitPriceFieldBuy.setPrice(price);
                    limitPriceFieldSell.setPrice(price);
                }
            }
            if (overrideClickTradingSize(message)) {

                double size = OEMessageGetFieldIntValue(message, 22);
                // Negative sizes are not applied.
                if (size >= 0.0) {
                    sizeField.setValue(Double.valueOf(size));
                }
            }
            OEFieldLong sideField = (OEFieldLong) message.findField(26);
            if (sideField != null) {
                int iSide = sideField.getInteger();
                // The side field affects only the radio and custom styles: 2 selects sell, 1
                // selects buy, and any other value leaves the selection as it is. The button
                // styles ignore the side.
                if (style == Style.CALL_PUT_RADIO_BUTTONS || style == Style.CUSTOM) {
                    // Radio button style
                    if (iSide == 2) {
                        sellRadio.setSelected(true);
                    } else if (iSide == 1) {
                        buyRadio.setSelected(true);
                    }
                    updateBuySellButton();
                }
            } else {
                // No side given, allow both BUY/SELL
                buyButton.setEnabled(true);
                sellButton.setEnabled(true);
                openPosEnabled = true;
                closePosEnabled = true;
                // Reset given buttons
                updateQuickTradeButtonsState();
            }
            OEFieldString sField = (OEFieldString) message.findField(145);
            if (sField != null) {
                setAccount(sField.getString());
            } else {
                // No account passed, set based on symbol/defaults
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updatePrefAccount(true /*onCycleDefaultsOrIfEmptyOnly*/);
                    }
                });
            }
            // Use RefID from the message, if given
            OEField refField = message.findField(64789);
            if (refField instanceof OEFieldString) {
                OEToolBar oeToolBar = getToolBar();
                oeToolBar.setRefID(refField.getDataAsString());
            }
            // The cycled flag is cleared and the title set before the click-trading flags are
            // cleared; the focus check starts last, after the focus component has been chosen
            // above.
            if (isCycledByClickTrading()) {
                setCycledByClickTrading(false);
            }
            // set the ticket title
            setTitle();
            clearClickTradingFlags(1000);

            startClickTradingFocusCheck();
        }
    }

    @Override
    public void revalidateLayoutForClickTrading() {
        // Need to revalidate here so custom sizes will display correctly
        if (ticketButtonBar != null) {
            // The button bar is invalidated before the main panel is validated, so custom sizes
            // are laid out again.
            ticketButtonBar.invalidate();
            if (mainStylePanel != null) {
                mainStylePanel.validate();
                mainStylePanel.repaint();
            }
        }
    }

    private void updatePrefAccount(boolean onCycleDefaultsOrIfEmptyOnly) {

        boolean doUpdateAccount = true;

        OrderEntryDefaults localDefaults = getDefaults();
        // With the flag set, the account is replaced only when none is selected or when
        // "preference.defaults.cycle" is on; that property counts as true when it is not set, and
        // without defaults nothing is replaced.
        if (onCycleDefaultsOrIfEmptyOnly) {
            doUpdateAccount = false;

            OEMessageAccount selectedAccount = getAccountInfo();
            if (selectedAccount == null) {
                // no account selected, set the account
                doUpdateAccount = true;
            } else {
                if (localDefaults != null) {
                    // check if this is from cycling defaults
                    boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
                    if (cycleDefaults) {
                        // this is from cycling defaults
                        doUpdateAccount = true;
                    }
                }
            }
        }
        if (doUpdateAccount) {
            // set the account from the defaults for the strike symbol
            SymbolData strikeSymbolData = getStrikeSymbolData();
            // The account comes from the defaults for the strike symbol; an empty value leaves the
            // current account unchanged.
            String key = getOEDefaultsKey(strikeSymbolData);
            String value = CustomDefaultsUtil.getStringProperty(strikeSymbolData, getDefaults(), key, "oe.account.name");
            if (Util.isNotEmpty(value)) {
                setAccount(value);
            }
        }
    }

    protected void disposeParent() {
        if (mainFrame instanceof OEParentFrame) {
            ((OEParentFrame) mainFrame).dispose();
        }
    }

    public void setCycledByClickTrading(boolean cycledByClickTrading) {
        this.cycledByClickTrading = cycledByClickTrading;
    }

    public boolean isCycledByClickTrading() {

        return cycledByClickTrading;
    }

    /**
     * These static fields are shared by every ticket instance.
     */
    private static boolean layoutFieldDefMapInitialized = false;

	/**
	 * Static, so every options ticket shares one set of definitions. The copy returned by
	 * getLayoutFieldDefMap is shallow: the definition objects themselves are still shared.
	 */
	private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<String, OECustomTicketLayoutField>();

    /*
     * Keys for each Style A "field"
     */
    private HashSet<String> styleACKeys;

    /*
     * Keys for each Style B "field"
     */
    private HashSet<String> styleBKeys;

	private AtomicBoolean inSetIsCall;

	/**
	 * This starts at 0 and never matches a real side. With no selection, the side is -1, so the
	 * first call always cycles once.
	 */
	private int lastSelectedTradeType;

	/**
	 * Initializes on first call and returns the live map rather than a copy, so changes a caller
	 * makes show up on this ticket.
	 */
	public Map<String, OECustomTicketLayoutField> getLayoutComponentMap() {
		initLayoutComponentMap();
		return layoutComponentMap;
	}

	// Returns a copy so callers cannot alter the shared definitions.
	public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
		initLayoutFieldDefMap();
		HashMap<String, OECustomTicketLayoutField> map = new HashMap<String, OECustomTicketLayoutField>();
		map.putAll(layoutFieldDefMap);
		return map;
	}

	/**
	 * Registers a component with no separate focus target.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key,
			Component fieldComponent, Component labelComponent) {
		return addLayoutComponent(key, fieldComponent, labelComponent, null);
	}

	/**
	 * Hot-key permission and default label text come from the static definition for the same key;
	 * a key with no definition keeps the field's own defaults. Any earlier entry under the same
	 * key is replaced, and layoutComponentMap must already exist.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key,
			Component fieldComponent, Component labelComponent,
			Component focusComponent) {
		String displayName = null;

		OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(key);
		OECustomTicketLayoutField ticketField =
				new OECustomTicketLayoutField(key, displayName, fieldComponent, labelComponent);
		ticketField.setFocusComponent(focusComponent);
		if (fieldDef != null) {
			displayName = fieldDef.getDisplayName();
			ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
			ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
		}
		if (displayName == null) {
			displayName = key;
		}
		layoutComponentMap.put(key, ticketField);
		return ticketField;
	}

	/**
	 * A definition carries no components and serves only as a template for per-ticket fields. A
	 * second call with the same key replaces the first.
	 */
	private static OECustomTicketLayoutField addLayoutFieldDef(String key,
			String displayName,
			boolean allowHotKey,
			String defaultLabelText) {
		OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key, displayName, null, null);
		fieldDef.setAllowHotKey(allowHotKey);
		fieldDef.setDefaultLabelText(defaultLabelText);
		layoutFieldDefMap.put(key, fieldDef);
		return fieldDef;
	}

	/**
	 * Runs once per ticket. The flag is set only after every entry is added, so if a step throws,
	 * the next call repeats the whole list; the replacing put keeps that from leaving duplicates.
	 */
	private void initLayoutComponentMap() {
		if (layoutComponentMapInitialized) {
			return;
		}
		// Definitions must be loaded first or addLayoutComponent finds none and every field loses
		// its hot-key and label defaults.
		initLayoutFieldDefMap();
		addLayoutComponent("field.symbol", symbolField, symbolLabel);
		OECustomTicketLayoutField layoutField =
				addLayoutComponent("field.symbol.desc", symbolDescLabel, null);
		// FormLayout column spec that lets the description column take up spare width.
		layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");
		addLayoutComponent("field.option.expiration", expMonthCombo, monthLabel);
		// Both strike styles share one panel pair, and focus lands on the strike combo rather than
		// the panel. A Swing component has only one parent, so a layout placing both keys shows
		// the panel only where it was added last. The same holds for the bigButton variants below.
		addLayoutComponent("field.option.strike", strikeFieldPanel, strikeLabelPanel, strikePriceCombo);
		addLayoutComponent("field.option.strike.style2", strikeFieldPanel, strikeLabelPanel, strikePriceCombo);
		addLayoutComponent("button.call.put", callPutButton, callPutLabel);
		// The radio panel stands in as both field and label, and focus goes to the call radio
		// button.
		addLayoutComponent("radio.call.put", callPutRadioPanel, callPutRadioPanel, callRadio);
		addLayoutComponent("field.size.keypad", sizeButtonGrid, null);
		addLayoutComponent("field.size", sizeField, sizeLabel);
		addLayoutComponent("field.display", displaySizeField, displaySizeCheckBox);
		addLayoutComponent("field.limit.price", limitPriceField, limitPriceLabel);
		addLayoutComponent("field.buy.limit.price", limitPriceFieldBuy, limitPriceLabelBuy);
		addLayoutComponent("field.sell.limit.price", limitPriceFieldSell, limitPriceLabelSell);
		addLayoutComponent("field.stop.price", stopPriceField, stopLimitLabel);
		addLayoutComponent("field.size.bigButton", sizeField, sizeLabel);
		addLayoutComponent("field.display.bigButton", displaySizeField, displaySizeCheckBox);
		addLayoutComponent("field.limit.price.bigButton", limitPriceField, limitPriceLabel);
		addLayoutComponent("field.buy.limit.price.bigButton", limitPriceFieldBuy, limitPriceLabelBuy);
		addLayoutComponent("field.sell.limit.price.bigButton", limitPriceFieldSell, limitPriceLabelSell);
		addLayoutComponent("field.stop.price.bigButton", stopPriceField, stopLimitLabel);
		addLayoutComponent("field.destination", destinationCombo, destLabel);
		addLayoutComponent("field.broker.strategy", exDestCombo, exDestLabel);
		addLayoutComponent("field.order.type", orderTypeCombo, orderTypeLabel);
		addLayoutComponent("field.expire", expireCombo, expireLabel);
		addLayoutComponent("field.open.close.position", positionCombo, positionLabel);
		addLayoutComponent("field.equity.position", equityPosCombo, equityPosLabel);
		addLayoutComponent("field.fill.combo", fillCombo, fillLabel);
		// With market data disabled these price keys are absent, so a layout that names them finds
		// no entry.
		if (!UserData.getMasterUser().isMarketDataDisabled()) {
			addLayoutComponent("price.button.last", lastPriceButton, lastPriceLabel);
			addLayoutComponent("price.button.bid", bidPriceButton, bidPriceLabel);
			addLayoutComponent("price.button.ask", askPriceButton, askPriceLabel);
		}
		addLayoutComponent("button.buy", buyButton, null);
		addLayoutComponent("button.sell", sellButton, null);
		addLayoutComponent("button.buy.sell", buySellButton, buySellLabelPanel);
		addLayoutComponent("radio.buy.sell", buySellRadioPanel, buySellRadioPanel, buySellButton);
		addLayoutComponent("button.buy.open", buyOpenButton, null);
		addLayoutComponent("button.sell.open", sellOpenButton, null);
		addLayoutComponent("button.buy.close", buyCloseButton, null);
		addLayoutComponent("button.sell.close", sellCloseButton, null);
		addLayoutComponent("toggle.button.buy", buyToggle, null);
		addLayoutComponent("toggle.button.sell", sellToggle, null);
		// The bid and ask quick-trade buttons hold the bid and ask price buttons even when those
		// are left unregistered above.
		addLayoutComponent("button.buy.bid", buyBidButton, null);
		addLayoutComponent("button.buy.ask", buyAskButton, null);
		addLayoutComponent("button.buy.mkt", buyMktButton, null);
		addLayoutComponent("button.sell.bid", sellBidButton, null);
		addLayoutComponent("button.sell.ask", sellAskButton, null);
		addLayoutComponent("button.sell.mkt", sellMktButton, null);
		addLayoutComponent("button.buy.bid.open", buyBidOpenButton, null);
		addLayoutComponent("button.buy.ask.open", buyAskOpenButton, null);
		addLayoutComponent("button.sell.bid.open", sellBidOpenButton, null);
		addLayoutComponent("button.sell.ask.open", sellAskOpenButton, null);
		addLayoutComponent("button.buy.bid.close", buyBidCloseButton, null);
		addLayoutComponent("button.buy.ask.close", buyAskCloseButton, null);
		addLayoutComponent("button.sell.bid.close", sellBidCloseButton, null);
		addLayoutComponent("button.sell.ask.close", sellAskCloseButton, null);
		addLayoutComponent("field.side.position.combo", sidePositionCombo, null);
		addLayoutComponent("button.clear", clearButton, null);
		addLayoutComponent("button.send", sendButton, null);
		addLayoutComponent("order.summary", confirmLabel, null);
		// Each market-value key is also the lookup key into orderMktValueFields, so renaming one
		// means renaming it in both places.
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
		addLayoutComponent("field.special.instructions", specialHandlingInstructions, specialHandlingInstructions.getCheckBox());
		addLayoutComponent("field.memo", memoTextField, memoLabel);
		addLayoutComponent("field.custom.text1", customText1, customText1Label);
		addLayoutComponent("field.custom.text2", customText2, customText2Label);
		addLayoutComponent("field.custom.text3", customText3, customText3Label);
		addLayoutComponent("field.optionTypeIndicator", optionTypeIndicator, null);

		// The entries guarded from here on exist only when their feature applies, so layouts must
		// allow for them to be missing.
		if (OESubAccountsData.isFeatureEnabled()) {
			addLayoutComponent("field.subAccount", subAccountCombo, subAccountLabel);
		}

		if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
			addLayoutComponent("checkbox.create.target", createTargetField.getCreateTargetCheckBox("Create Target"), null);
		}

		if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
			addLayoutComponent("checkbox.compliance.override", complianceOverrideCheckBox, null);
		}

		if (OECustomTargetTicketDefs.isAllowTargetUrgency() && urgencyComboBox != null) {
			addLayoutComponent("field.p72.dr.urgency", urgencyComboBox, urgencyLabel);
		}
		addLayoutComponent("field.commodity.risk", comdtyRiskCombo, comdtyRiskLabel);
		// Target-plugin and PMS compliance entries are added only for new orders, never on a
		// change ticket.
		if (TargetDetailPanel.hasTargetPluginDetailsPanel() && !isChangeTicket()) {
			addLayoutComponent("target.plugin.panel", targetDetailsHolderPanel, null);
		}
		if (supportPMSComplianceOrderPlugin() && !isChangeTicket()) {
			// Creating the plugin is a side effect of building this map. It is registered only if
			// creation produced one.
			createPMSComplianceOrderPlugin("Options Ticket", wizardCustomTicket);
			if (pmsComplianceOrderPlugin != null) {
				addLayoutComponent("field.pms.pretade.compliance.plugin", pmsComplianceOrderPlugin, null);
			}
		}

		// Account and reference-ID fields come from the toolbar and are skipped when there is no
		// toolbar or no combo. A null label is passed through as is.
		if (getToolBar() != null) {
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

		layoutComponentMapInitialized = true;
	}

    static {
        layoutFieldDefMapInitialized = false;
    }

    /**
     * Runs only once per class load, because the static flag is checked first and set last. The
     * feature-gated entries below are decided at that first call, so a feature that is switched on
     * later adds no definition. If any step throws before the end, the flag stays false and the
     * next call starts again from the top.
     */
    private static void initLayoutFieldDefMap() {
        if (layoutFieldDefMapInitialized) {
            return;
        }

        addLayoutFieldDef("field.symbol", OptionsStrings.SYMBOL_LABEL, false, OptionsStrings.SYMBOL_LABEL);
        addLayoutFieldDef("field.symbol.desc", "Symbol Description", false, null);
        addLayoutFieldDef("field.option.expiration", OptionsStrings.MONTH_LABEL, false, OptionsStrings.MONTH_LABEL);

        OECustomTicketLayoutField layoutField = addLayoutFieldDef("field.option.strike", OptionsStrings.STRIKE_LABEL,
                false, OptionsStrings.STRIKE_LABEL);
        // The two strike styles exclude each other, so a layout can hold only one of them.
        layoutField.setExcludeFieldKey("field.option.strike.style2");
        layoutField = addLayoutFieldDef("field.option.strike.style2", "Strike (style 2)", false, OptionsStrings
                .STRIKE_LABEL);
        layoutField.setExcludeFieldKey("field.option.strike");
        addLayoutFieldDef("button.call.put", "Call / Put Toggle Buttons", true, null);
        addLayoutFieldDef("radio.call.put", "Call / Put Radio Buttons", false, null);

        // The keypad field sets no exclude key, so it can be placed next to either size variant.
        addLayoutFieldDef("field.size.keypad", SIZE_KEYPAD_LABEL, false, null);

        layoutField = addLayoutFieldDef("field.size", OptionsStrings.SIZE_LABEL, false, OptionsStrings.SIZE_LABEL);
        // Each plain price or size field and its big-button variant name each other as excluded,
        // so only one of each pair can be placed.
        layoutField.setExcludeFieldKey("field.size.bigButton");
        layoutField = addLayoutFieldDef("field.display", OrderEntryStrings.DISPLAY_SIZE_STRING, false,
                OrderEntryStrings.DISPLAY_STRING);
        layoutField.setExcludeFieldKey("field.display.bigButton");
        layoutField = addLayoutFieldDef("field.limit.price", OptionsStrings.LIMIT_PRICE_LABEL, false, OptionsStrings
                .LIMIT_PRICE_LABEL);
        layoutField.setExcludeFieldKey("field.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.buy.limit.price", "Buy Limit Price", false, OptionsStrings
                .BUY_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.buy.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.sell.limit.price", "Sell Limit Price", false, OptionsStrings
                .SELL_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.sell.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.stop.price", OptionsStrings.STOP_LIMIT_LABEL, false, OptionsStrings
                .STOP_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.stop.price.bigButton");

        layoutField = addLayoutFieldDef("field.size.bigButton", OptionsStrings.SIZE_LABEL + " (big buttons)", false,
                OptionsStrings.SIZE_LABEL);
        layoutField.setExcludeFieldKey("field.size");
        layoutField = addLayoutFieldDef("field.display.bigButton", OrderEntryStrings.DISPLAY_SIZE_STRING + " (big " +
                "buttons)", false, OrderEntryStrings.DISPLAY_STRING);
        layoutField.setExcludeFieldKey("field.display");
        layoutField = addLayoutFieldDef("field.limit.price.bigButton", OptionsStrings.LIMIT_PRICE_LABEL + " (big " +
                "buttons)", false, OptionsStrings.LIMIT_PRICE_LABEL);
        layoutField.setExcludeFieldKey("field.limit.price");
        layoutField = addLayoutFieldDef("field.buy.limit.price.bigButton", "Buy Limit Price (big buttons)", false,
                OptionsStrings.BUY_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.buy.limit.price");
        layoutField = addLayoutFieldDef("field.sell.limit.price.bigButton", "Sell Limit Price (big buttons)", false,
                OptionsStrings.SELL_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.sell.limit.price");
        layoutField = addLayoutFieldDef("field.stop.price.bigButton", OptionsStrings.STOP_LIMIT_LABEL + " (big " +
                "buttons)", false, OptionsStrings.STOP_LIMIT_LABEL);
        layoutField.setExcludeFieldKey("field.stop.price");


        addLayoutFieldDef("field.destination", OptionsStrings.DEST_LABEL, false, OptionsStrings.DEST_LABEL);
        addLayoutFieldDef("field.broker.strategy", OptionsStrings.EXDEST_LABEL, false, OptionsStrings.EXDEST_LABEL);
        addLayoutFieldDef("field.order.type", OptionsStrings.ORDER_TYPE_LABEL, false, OptionsStrings
                .ORDER_TYPE_LABEL);
        addLayoutFieldDef("field.expire", OptionsStrings.EXPIRE_LABEL, false, OptionsStrings.EXPIRE_LABEL);
        addLayoutFieldDef("field.open.close.position", "Position Open/Close", false,
                OptionsStrings.POSITION_LABEL);
        addLayoutFieldDef("field.equity.position", "Equity Position", false, OptionsStrings.EQUITY_POS_LABEL);
        addLayoutFieldDef("field.fill.combo", "Fill Part/AON", false, OptionsStrings.FILL_LABEL);
        // The third argument is true for the button entries in this list and false for the fields.
        // A null last argument leaves the entry without a label.
        addLayoutFieldDef("price.button.last", LAST_LABEL, true, LAST_LABEL);
        addLayoutFieldDef("price.button.bid", BID_LABEL, true, BID_LABEL);
        addLayoutFieldDef("price.button.ask", ASK_LABEL, true, ASK_LABEL);
        addLayoutFieldDef("button.buy", OptionsStrings.BUY_LABEL, true, OptionsStrings.BUY_LABEL);
        addLayoutFieldDef("button.sell", OptionsStrings.SELL_LABEL, true, OptionsStrings.SELL_LABEL);
        addLayoutFieldDef("button.buy.sell", "Buy / Sell Button", true, null);
        addLayoutFieldDef("radio.buy.sell", "Buy / Sell Radio Buttons", false, null);
        addLayoutFieldDef("toggle.button.buy", "Buy Toggle Button (used with Send Button)", true, OptionsStrings
                .BUY_LABEL);
        addLayoutFieldDef("toggle.button.sell", "Sell Toggle Button (used with Send Button)", true, OptionsStrings
                .SELL_LABEL);

        addLayoutFieldDef("button.buy.open", OptionsStrings.BUY_OPEN_LABEL, true, OptionsStrings.BUY_OPEN_LABEL);
        addLayoutFieldDef("button.buy.close", OptionsStrings.BUY_CLOSE_LABEL, true, OptionsStrings.BUY_CLOSE_LABEL);
        addLayoutFieldDef("button.sell.open", OptionsStrings.SELL_OPEN_LABEL, true, OptionsStrings.SELL_OPEN_LABEL);
        addLayoutFieldDef("button.sell.close", OptionsStrings.SELL_CLOSE_LABEL, true, OptionsStrings.SELL_CLOSE_LABEL);
        addLayoutFieldDef("button.buy.bid", "Buy @ Bid", true, "Join Bid");
        addLayoutFieldDef("button.buy.ask", "Buy @ Ask", true, "Take");
        addLayoutFieldDef("button.sell.bid", "Sell @ Bid", true, "Hit");
        addLayoutFieldDef("button.sell.ask", "Sell @ Ask", true, "Join Ask");
        addLayoutFieldDef("button.buy.mkt", "Buy @ Mkt", true, "Buy MKT");
        addLayoutFieldDef("button.sell.mkt", "Sell @ Mkt", true, "Sell MKT");
        addLayoutFieldDef("button.buy.bid.open", "Buy to Open @ Bid", true, "Join Bid (Open)");
        addLayoutFieldDef("button.buy.ask.open", "Buy to Open @ Ask", true, "Take (Open)");
        addLayoutFieldDef("button.sell.bid.open", "Sell to Open @ Bid", true, "Hit (Open)");
        addLayoutFieldDef("button.sell.ask.open", "Sell to Open @ Ask", true, "Join Ask (Open)");
        addLayoutFieldDef("button.buy.bid.close", "Buy to Close @ Bid", true, "Join Bid (Close)");
        addLayoutFieldDef("button.buy.ask.close", "Buy to Close @ Ask", true, "Take (Close)");
        addLayoutFieldDef("button.sell.bid.close", "Sell to Close @ Bid", true, "Hit (Close)");
        addLayoutFieldDef("button.sell.ask.close", "Sell to Close @ Ask", true, "Join Ask (Close)");
        addLayoutFieldDef("field.side.position.combo", "Pro Style - Side and Position (used with Send Button)",
                false, null);
        addLayoutFieldDef("button.clear", "Pro Style - Clear Button", true, OrderEntryStrings
                .CLEAR_BUTTON_STRING);
        addLayoutFieldDef("button.send", "Pro Style - Send Button (used with Side and Postion)", true,
                OrderEntryStrings.SEND_BUTTON_STRING);

        addLayoutFieldDef("order.summary", "Order Summary", false, null);

        addLayoutFieldDef("market.field.value.preferred.currency", "Mkt Value (preferred currency)", false,
                "Value");
        addLayoutFieldDef("market.field.value.symbol.currency", "Mkt Value (symbol trading currency)",
                false, "Value");
        addLayoutFieldDef("market.field.%adv", "Mkt %ADV", false, "%ADV");
        addLayoutFieldDef("market.field.change%", "Mkt Change%", false, "Chg%");
        addLayoutFieldDef("market.field.$1m-shares", "Mkt $1M Shares", false, "Size/$1M");
        addLayoutFieldDef("market.field.volume", "Mkt Volume", false, "Volume");

        addLayoutFieldDef("checkbox.held", "Pause Checkbox", false, null);

        addLayoutFieldDef("field.special.instructions", "Special Handling Instructions", false,
                OrderEntryStrings.SPECIAL_HANDLING_INSTRUCTIONS_STRING);
        addLayoutFieldDef("field.account", OrderEntryStrings.ACCOUNT_STRING, false, OrderEntryStrings
                .ACCOUNT_STRING);
        addLayoutFieldDef("field.refid", "Ref. ID", false, "Ref. ID");
        addLayoutFieldDef("field.memo", "Memo", false, "Memo");
        addLayoutFieldDef("field.custom.text1", "Custom Text 1", false, "Custom Text 1");
        addLayoutFieldDef("field.custom.text2", "Custom Text 2", false, "Custom Text 2");
        addLayoutFieldDef("field.custom.text3", "Custom Text 3", false, "Custom Text 3");
        addLayoutFieldDef("field.optionTypeIndicator", "Option Type Indicator", false, null);
        // This entry is defined only when its feature is enabled at the first call of this method.
        // The same holds for the gated entries that follow.
        if (OESubAccountsData.isFeatureEnabled()) {
            addLayoutFieldDef("field.subAccount", SUB_ACCOUNT, false,
                    SUB_ACCOUNT);
        }

        if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
            addLayoutFieldDef("checkbox.create.target", "Create Target Checkbox", false, "Create Target");
        }

        if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
            addLayoutFieldDef("checkbox.compliance.override", "Compliance Override Checkbox", false,
                    OrderEntryStrings.COMPLIANCE_OVERRIDE);
        }

        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
            addLayoutFieldDef("field.p72.dr.urgency", "Urgency Field", false, "Urgency");
        }

        addLayoutFieldDef("field.commodity.risk", "Commodity Risk", false,
                "Commodity Risk");

        if (TargetDetailPanel.hasTargetPluginDetailsPanel()) {
            addLayoutFieldDef("target.plugin.panel", "Target Plugin Panel", false, null);
        }
        if (supportPMSComplianceOrderPlugin()) {
            addLayoutFieldDef("field.pms.pretade.compliance.plugin", "Pretrade Compliance Panel", false,
                    null);
        }
        layoutFieldDefMapInitialized = true;
    }


    private boolean hasButtonBar() {
        boolean hasButtonBar = false;
        // Only a loaded custom ticket can report a button bar. Every other style, and a custom
        // style with no ticket, gives false.
        if (Style.CUSTOM.equals(style)) {
            if (customTicket != null) {
                hasButtonBar = customTicket.hasButtonBar();
            }
        } else {
            hasButtonBar = false;
        }
        return hasButtonBar;
    }

    /**
     * An unknown style, a null style, and both Style A and Style C fall through to the last
     * branch. A custom style with no ticket loaded reports every key as used.
     */
    public boolean isLayoutFieldUsed(String layoutFieldKey) {
        boolean used = true;
        if (Style.CUSTOM.equals(style)) {
            if (customTicket != null) {
                used = customTicket.containsFieldKey(layoutFieldKey);
            }
        } else if (Style.CALL_PUT_RADIO_BUTTONS.equals(style)) {
            used = true;
            // Built lazily, once per instance. The Style B set differs from the A/C set only in
            // using radio call/put and buy/sell controls plus the combined buy/sell button.
            if (styleBKeys == null) {
                styleBKeys = new HashSet<String>();
                // The fixed styles list only the plain variants, so every big-button key reports
                // as unused for them.
                styleBKeys.add("field.symbol");
                styleBKeys.add("field.option.expiration");
                styleBKeys.add("field.option.strike");
                styleBKeys.add("radio.call.put");
                styleBKeys.add("radio.buy.sell");
                styleBKeys.add("button.buy.sell");
                styleBKeys.add("field.open.close.position");
                styleBKeys.add("field.destination");
                styleBKeys.add("field.broker.strategy");
                styleBKeys.add("field.expire");
                styleBKeys.add("field.equity.position");
                styleBKeys.add("field.size");
                styleBKeys.add("field.order.type");
                styleBKeys.add("field.limit.price");
                styleBKeys.add("field.stop.price");
                styleBKeys.add("field.fill.combo");
                styleBKeys.add("order.summary");
            }
            used = styleBKeys.contains(layoutFieldKey);
        } else {
            used = true;
            if (styleACKeys == null) {
                styleACKeys = new HashSet<String>();
                styleACKeys.add("field.symbol");
                styleACKeys.add("field.option.expiration");
                styleACKeys.add("field.option.strike");
                styleACKeys.add("button.call.put");
                styleACKeys.add("button.buy");
                styleACKeys.add("button.sell");
                styleACKeys.add("field.open.close.position");
                styleACKeys.add("field.destination");
                styleACKeys.add("field.broker.strategy");
                styleACKeys.add("field.expire");
                styleACKeys.add("field.equity.position");
                styleACKeys.add("field.size");
                styleACKeys.add("field.order.type");
                styleACKeys.add("field.limit.price");
                styleACKeys.add("field.stop.price");
                styleACKeys.add("field.fill.combo");
                styleACKeys.add("order.summary");
            }
            used = styleACKeys.contains(layoutFieldKey);
        }
        return used;
    }

    /**
     * Either variant counts. The exclude keys keep a custom layout from holding both the plain and
     * the big-button field.
     */
    protected boolean isLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.limit.price") || isLayoutFieldUsed("field.limit.price.bigButton");
    }

    protected boolean isBuyLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.buy.limit.price") || isLayoutFieldUsed("field.buy.limit.price.bigButton");
    }

    protected boolean isSellLimitPriceFieldUsed() {
        return isLayoutFieldUsed("field.sell.limit.price") || isLayoutFieldUsed("field.sell.limit.price.bigButton");
    }


    protected boolean isStopPriceFieldUsed() {
        return isLayoutFieldUsed("field.stop.price") || isLayoutFieldUsed("field.stop.price.bigButton");
    }

    private void applyAfterSendActions(int tradeType) {
        // The compliance override is unchecked after every send, whatever the style.
        complianceOverrideCheckBox.setSelected(false);

        super.clearAfterSendPMSCompliancePlugin();

        // Every step inside this block applies only to a custom ticket with a layout loaded. The
        // compliance reset and PMS clear above it, and the account clear after it, apply to every
        // style.
        if (Style.CUSTOM.equals(style) && (customTicket != null)) {
            OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();

            if (onSend.isShowVisualEffectOnSend() && (sweepOverLayerUI != null)) {
                sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
            }
            if (onSend.isPlaySoundEffectOnSend()) {
            }
            boolean ticketCleared = false;
            // Clearing everything is skipped in the options combo view. When the ticket has been
            // cleared, the default and size resets below are skipped, since the fields are already
            // cleared.
            if (onSend.isClearTicketOnSend() && !isOptionsComboView) {
                clearAllFields();
                ticketCleared = true;
            }
            if (!ticketCleared) {
                // Cycling defaults takes precedence over resetting only the size. The two never
                // both run.
                if (onSend.isCycleDefaultsOnSend()) {
                    resetDefaults();
                } else if (onSend.isDefaultSizeOnSend()) {
                    resetDefaultSize();
                }
            }
            if (!ticketCleared && onSend.isClearSymbolOnSend() && !isOptionsComboView) {
                symbolField.setText("");
            }
            // The held checkbox is only touched when it is part of the layout.
            if (isLayoutFieldUsed("checkbox.held") && onSend.isClearHeldOnSend()) {
                jcbHeld.setHeld(false);
            }

            // This runs after any default or size reset, so the fixed size wins. For example, a
            // configured 500 is set as 500.0 and then reported to plugins.
            if (onSend.isSetSizeOnSend()) {
                int size = onSend.getSizeOnSendValue();
                sizeField.setValue(Double.valueOf(size));
                notifyPlugins(this, new
                        AutoPluginActionEvent(sizeField, 4,
                        String.valueOf(sizeField.getDouble())));
            }

            // This refreshes the special instructions for the current destination after the
            // resets, so they match the destination left on the ticket.
            updateSpecialHandlingInstructions(getSelectedDestination(), true);

            Component focusComp = null;
            if (onSend.isFocusOnSend()) {
                String field = onSend.getFocusOnSendField();
                if (Util.isNotEmpty(field)) {
                    Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
                    OECustomTicketLayoutField focusField = comps.get(field);
                    if (focusField != null) {
                        focusComp = focusField.getFocusComponent();
                    }
                }
            }
            // Focus falls back to the symbol field when no focus field is configured, when its key
            // is empty, or when the key is not in the layout map.
            if (focusComp == null) {
                focusComp = symbolField;
            }
            final Component focus = focusComp;
            // The focus request is queued to run after the current event finishes, so it lands
            // after the clearing and resets above have been processed.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    focus.requestFocus();
                }
            });
        }

        // The account is cleared for every style, not just custom, when this user feature is
        // enabled.
        if (UserData.getMasterUser().isFeatureEnabled(0x6d)) {
            clearAccount();
        }
    }

  /**
   * Resets the ticket to an empty state. notifyOKButton runs last so it sees every field already
   * reset.
   */
  private void clearAllFields() {
    // this call will clear current option chain view
    ocDataModel.clearAll(true);

    symbolField.setText("");

    strikePriceCombo.removeAllItems();

    expMonthCombo.removeAllItems();

    // Display size is cleared to null, while order size is reset to zero.
    displaySizeField.setValue((Double) null);

    sizeField.setValue(Double.valueOf(0.0));

    limitPriceField.setPrice(0.0);

    limitPriceFieldBuy.setPrice(0.0);

    limitPriceFieldSell.setPrice(0.0);

    stopPriceField.setPrice(0.0);

    updatePriceButtons(null);

    destinationCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);

    customText1.setText(null);
    customText2.setText(null);
    customText3.setText(null);
    memoTextField.setText(null);

    // Index -1 leaves no sub-account selected.
    subAccountCombo.setSelectedIndex(-1);

    createTargetField.clearTicketField();

    complianceOverrideCheckBox.setSelected(false);

    comdtyRiskCombo.setDefaultValue();

    sidePositionCombo.updateSelectedState();

    jcbHeld.setHeld(false);

    updateSpecialHandlingInstructions(null, true);

    switchOptionSymbol((String) null);

    // plugin action events 1 and 11
    notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
    notifyPlugins(
        this,
        new AutoPluginActionEvent(this, 11, null));

    notifyOKButton();
  }

  /**
   * Resets only destination and prices after a symbol subscription error, leaving symbol, size and
   * account fields in place. The destination combo is given the symbol before NONE is selected.
   */
  private void clearSymbolSubscribeErrorFields(SymbolData sd) {
    destinationCombo.setSymbol(sd);

    destinationCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);

    limitPriceField.setPrice(0.0);

    limitPriceFieldBuy.setPrice(0.0);

    limitPriceFieldSell.setPrice(0.0);

    stopPriceField.setPrice(0.0);

    updatePriceButtons(null);

    notifyPlugins(this, new AutoPluginActionEvent(this, 1, sd));
    notifyPlugins(
        this, new AutoPluginActionEvent(this, 11, sd));

    notifyOKButton();
  }

  /**
   * Trade types 1 and 99 take the buy button colour and 2, 3 and 6 the sell colour; any other type
   * is light gray.
   */
  private Color getTradeTypeColor(int tradeType) {
    Color color = Color.LIGHT_GRAY;

    switch (tradeType) {
      case 1:
      case 99:
        color = buyButton.getBackground();
        break;
      case 2:
      case 3:
      case 6:
        color = sellButton.getBackground();
        break;
      default:
        break;
    }
    return color;
  }

  /**
   * Every price spinner takes the current option's symbol data, so all price fields follow the
   * same symbol.
   */
  private void setPriceIncrementsPriceBase() {
    SymbolData symbolData = getCurrentOptionSymbolData();
    limitPriceField.setSymbolData(symbolData);
    limitPriceFieldBuy.setSymbolData(symbolData);
    limitPriceFieldSell.setSymbolData(symbolData);
    stopPriceField.setSymbolData(symbolData);
    updateConfirmLabel();
  }

  /**
   * Clicking a price button copies its price into the limit or stop field for the selected order
   * type. With no order type selected, the price goes to the limit fields.
   */
  private class PriceButtonActionListener implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      Object comp = e.getSource();
      if (comp instanceof PriceButton) {
        boolean isStop = false;
        boolean isLimit = false;
        OEFieldOrderType orderTypeField = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
        if (orderTypeField != null) {
          isStop = isStopPrice();
          isLimit = isLimitPrice();
          // A market order is switched to LMT, when that type is supported, so the clicked price
          // becomes a limit.
          if (isMarketPrice() && supportsOrderType(1)) {
            orderTypeCombo.setSelectedItem("LMT");
            isLimit = true;
          }
        } else {
          isLimit = true;
        }

        PriceButton priceButton = (PriceButton) comp;
        String priceStr = priceButton.getPriceString();
        if (Util.isNotEmpty(priceStr)) {

          if (isLimit) {
            // All three limit fields receive the price, so whichever one the layout uses holds it.
            limitPriceField.setValue(priceStr);
            limitPriceFieldBuy.setValue(priceStr);
            limitPriceFieldSell.setValue(priceStr);
          } else if (isStop) {
            stopPriceField.setValue(priceStr);
          }

          /*
           * Move focus to the price field that was set and select its text.
           */
          if (isLimit) {
            if (isLimitPriceFieldUsed()) {
              if (limitPriceField.isLimitPriceFieldEnabled()) {
                limitPriceField.requestFocusInWindow();
                limitPriceField.selectAll();
              }
            } else if (isBuyLimitPriceFieldUsed() && limitPriceFieldBuy.isEnabled()) {
              limitPriceFieldBuy.requestFocusInWindow();
              limitPriceFieldBuy.selectAll();
            } else if (isSellLimitPriceFieldUsed() && limitPriceFieldSell.isEnabled()) {
              limitPriceFieldSell.requestFocusInWindow();
              limitPriceFieldSell.selectAll();
            }
          } else if (isStop && stopPriceField.isEnabled()) {
            stopPriceField.requestFocus();
            stopPriceField.selectAll();
          }
        }
      }
    }
  }

  private class TradeTypeButton extends NColoredButton {
    private boolean isCreateTargetMode = false;
    private boolean enabledForTarget = true;

    public TradeTypeButton(String text) {
      super(text);
      setPaintDisabledGray(true);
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

    /**
     * The normal enabled flag is ignored. In create-target mode the button always reports enabled;
     * otherwise enabledForTarget alone decides.
     */
    @Override
    public boolean isEnabled() {
      if (isCreateTargetMode()) {
        return true;
      } else {
        return isEnabledForTarget();
      }
    }

    /**
     * Each button asks the others for their plain Swing preferred size rather than
     * getPreferredSize, since calling the override on a sibling would make the two buttons call
     * each other without end.
     */
    @Override
    public Dimension getPreferredSize() {
      Dimension pref = getSuperPreferredSize();
      for (JButton button : tradeTypeButtons) {
        if ((button != this) && (button instanceof TradeTypeButton)) {
          Dimension dim = ((TradeTypeButton) button).getSuperPreferredSize();
          if (dim.width > pref.width) {
            pref.width = dim.width;
          }
        }
      }
      // 50 pixels is the minimum width, even when every label is shorter.
      if (pref.width < 50) {
        pref.width = 50;
      }
      return pref;
    }

    public Dimension getSuperPreferredSize() {
      return super.getPreferredSize();
    }
  }

  /**
   * handleLoadResendOrderMessage clears resendOrderMessage when it runs, so the message is stored
   * both before and after the symbol text changes. A null symbol leaves the ticket cleared, with
   * nothing pending and wasResend unchanged.
   */
  @Override
  public void resendOrderMessage(OEMessage message) {
    setLinked(0, true);
    setSymbolText("");
    String symbol = message.getSymbol();
    if (symbol != null) {
      resendOrderMessage = message;
      SymbologyInfo symbologyInfo = new SymbologyInfo(symbol);
      setSymbolText(symbologyInfo.getDisplayString() + ",O");
      resendOrderMessage = message;
      wasResend = true;
    }
  }

  // Loads the pending resend message into the ticket fields.
  private void handleLoadResendOrderMessage() {
    OEMessage message = resendOrderMessage;
    resendOrderMessage = null;
    if (message == null) {
      return;
    }

    OEField field = message.findField(60);
    if (field instanceof OEFieldLong) {
      int accountNum = ((OEFieldLong) field).getInteger();
      OEMessageAccount account = OEServerConnection.getAccountCollection().getAccount(accountNum);
      setAccount(account);
      // An exception here, for example from an account number that the collection does not hold,
      // is printed and loading goes on with the remaining fields.
      try {
        setAccount(account.getAccountName());
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    field = message.findField(376);
    if (field instanceof OEFieldOptionOpenClosed) {
      if (((OEFieldOptionOpenClosed) field).isClose()) {
        positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
      } else {
        positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
      }
    }

    field = message.findField(42);
    if (field instanceof OEFieldString) {
      String fieldValue = ((OEFieldString) field).getString();
      destinationCombo.setSelectedItem(fieldValue);
    }

    // A missing field 106 clears the selection, while a field of another type leaves the current
    // selection unchanged.
    field = message.findField(106);
    if (field instanceof OEFieldString) {
      String fieldValue = ((OEFieldString) field).getString();
      exDestCombo.setSelectedItem(fieldValue);
    } else if (field == null) {
      exDestCombo.setSelectedItem(null);
    }

    field = message.findField(31);
    if (field instanceof OEFieldTerm) {
      String fieldValue = ((OEFieldTerm) field).toString();
      expireCombo.setSelectedItem(fieldValue);
    }

    field = message.findField(395);

    if (field instanceof OEFieldLong) {
      int fieldValue = ((OEFieldLong) field).getInteger();
      String fieldStr = OptionsStrings.COVER_FULL_LABEL;
      // Only the value 1 selects the uncovered label; any other value selects covered.
      if (fieldValue == 1) fieldStr = OptionsStrings.UNCOVER_FULL_LABEL;
      equityPosCombo.setSelectedItem(fieldStr);
    }

    int orderType = 0;
    field = message.findField(27);
    if (field instanceof OEFieldOrderType) {
      orderType = ((OEFieldOrderType) field).getInteger();
      String fieldValue = ((OEFieldOrderType) field).getDisplayString();
      orderTypeCombo.setSelectedItem(fieldValue);

      // MKT, MOC and MOO orders leave the single limit field disabled.
      if (fieldValue.equals("MKT") || fieldValue.equals("MOC") || fieldValue.equals("MOO")) {
        limitPriceField.setLimitPriceFieldEnabled(false);
      }
    }

    field = message.findField(61);
    if (field instanceof OEFieldDouble) {
      double price = ((OEFieldDouble) field).getDouble();
      limitPriceField.setPrice(price);
      limitPriceFieldBuy.setPrice(price);
      limitPriceFieldSell.setPrice(price);
      // orderType stays 0 when the message has no field 27, so a message without an order type
      // counts as a market type here.
      boolean isMarketType =
          (orderType == 0)
              || (orderType == 4)
              || (orderType == 255);
      // The price from field 61 is written first; order type 2, or disabled market data with a
      // market type, then replaces it with the market setting.
      if ((orderType == 2)
          || (UserData.getMasterUser().isMarketDataDisabled() && isMarketType)) {
        limitPriceField.setToMarketPrice();
        limitPriceFieldBuy.setToMarketPrice();
        limitPriceFieldSell.setToMarketPrice();
      }
    }

    field = message.findField(63);
    if (field instanceof OEFieldDouble) {
      double price = ((OEFieldDouble) field).getDouble();
      // The stop price also sets the spinner's default increment.
      stopPriceField.setDefaultIncrement(price);

      if (UserData.getMasterUser().isMarketDataDisabled()
          && ((orderType == 0)
              || (orderType == 4))) {
        stopPriceField.setToMarketPrice();
      } else {
        stopPriceField.setPrice(price);
      }
    }

    // Type 2 leaves only the stop price usable, while type 3 enables the stop price and keeps the
    // limit fields as they are.
    if (orderType == 2) {
      stopPriceField.setEnabled(true);
      limitPriceField.setLimitPriceFieldEnabled(false);
      limitPriceFieldBuy.setEnabled(false);
      limitPriceFieldSell.setEnabled(false);
    }

    if (orderType == 3) {
      stopPriceField.setEnabled(true);
    }

    field = message.findField(30);
    if (field instanceof OEFieldRestrictions) {
      fillCombo.setSelectedItem(((OEFieldRestrictions) field).getDisplayString());
    }

    field = message.findField(22);
    // Field 24638 is read only when field 22 is absent.
    if (field == null) field = message.findField(24638);
    if (field instanceof OEFieldLong) {
      int originalSize = ((OEFieldLong) field).getInteger();
      sizeField.setDefaultSize(originalSize);
    }

    loadAlgoFieldsFromMessage(message);

    if (OEMessageUtil.isBuy(message)) {
      buyRadio.setSelected(true);
    } else {
      sellRadio.setSelected(true);
    }
    updateBuySellButton();

    field = message.findField(892);
    // Held is set only for value 1 with feature 74 enabled; every other case clears it, so no
    // earlier held state carries over.
    if (field instanceof OEFieldLong) {
      if ((((OEFieldLong) field).getInteger() == 1)
          && UserData.getMasterUser().isFeatureEnabled(74)) {
        jcbHeld.setHeld(true);
      } else {
        jcbHeld.setHeld(false);
      }
    } else {
      jcbHeld.setHeld(false);
    }

    field = message.findField(105);
    if (field instanceof OEFieldLong) {
      displaySizeField.setValue(Double.valueOf(((OEFieldLong) field).getInteger()));
      displaySizeCheckBox.setSelected(true);
    } else {
      displaySizeCheckBox.setSelected(false);
      displaySizeField.setValue((Double) null);
    }
    // The display size is recalculated only when the message carried field 105.
    if (displaySizeCheckBox.isSelected()) {
      updateDisplaySize(getSelectedDestination(), getSelectedOrderType(), false);
    }

    field = message.findField(713);
    if (field instanceof OEFieldString) {
      String instruction = ((OEFieldString) field).getString();
      specialHandlingInstructions.setInstructions(instruction);
    } else {
      specialHandlingInstructions.setInstructions(null);
    }

    // The sub-account is reset first, so a message without field 1327 leaves no sub-account
    // selected.
    subAccountCombo.setSelectedIndex(-1);
    field = message.findField(1327);
    if (field instanceof OEFieldString) {
      subAccountCombo.loadFromMessage(message);
    }

    setCustomTextFromOEField(customText1, message.findField(1318));
    setCustomTextFromOEField(customText2, message.findField(1319));
    setCustomTextFromOEField(customText3, message.findField(1563));

    // The memo is cleared first so an empty or absent memo does not leave older text. Caret 0
    // shows the start of a long memo.
    memoTextField.setText(null);
    field = message.findField(883);
    if (field instanceof OEFieldString) {
      String memo = field.getDataAsString();
      if (Util.isNotEmpty(memo)) {
        memoTextField.setText(memo);
        memoTextField.setCaretPosition(0);
      }
    }

    comdtyRiskCombo.loadFromMessage(message, false);

    String refId = message.getReferenceID();
    // Editing the reference ID stays off unless the property is set.
    boolean refIDEditable =
        getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);

    final OEToolBar toolbar = getToolBar();
    toolbar.setRefIDEnabled(true);
    toolbar.setRefID(refId);
    toolbar.setRefIDEditable(refIDEditable);

    requestInitialFocus();
  }

  protected void updateSpecialHandlingInstructions(
      OEFieldDestination destination, boolean clearFields) {
    if (specialHandlingInstructions != null) {
      if (clearFields) {
        specialHandlingInstructions.clear();
      }
      boolean wasVisible = isVisible();
      // The instructions are hidden whenever the layout does not use the field, and are updated
      // for the destination only when shown.
      if (!isLayoutFieldUsed("field.special.instructions")) {
        specialHandlingInstructions.setVisible(false);
      } else {
        specialHandlingInstructions.setVisible(true);
        specialHandlingInstructions.updateState(destination, false, null);
        if (isUrgencySupported()) {
          checkUrgencySpecialInstructions(specialHandlingInstructions);
        }
      }
      if (wasVisible != isVisible()) {
        packVertically();
      }
    }
  }

  @Override
  public void tradingCurrencyChanged(Currency tradingCurrency) {
    if (orderMktValueFields != null) {
      orderMktValueFields.setTradingCurrency(tradingCurrency);
    }
  }

  private class SymbolDescField extends JLabel {
    JTextField dummyField = new JTextField(" ");

    SymbolDescField() {
      dummyField.setColumns(15);
      setHorizontalAlignment(SwingConstants.LEADING);
      setVerticalAlignment(SwingConstants.CENTER);
      initColor();
    }

    @Override
    public void updateUI() {
      // The colour is reapplied after a look-and-feel change, since updateUI can reset the
      // foreground.
      super.updateUI();
      initColor();
    }

    public void initColor() {
      // This colour applies only when no look-and-feel theme is active.
      Color fg = new Color(0, 64, 128);
      LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
      if (theme != null) {
        fg = theme.getReadOnlyLabelColor();
      }
      setForeground(fg);
    }

    @Override
    public void setText(String text) {
      // The tooltip mirrors the text so that a truncated description can still be read in full.
      super.setText(text);
      super.setToolTipText(text);
    }

    /**
     * The JLabel constructor can set the font before field initializers run, so dummyField may
     * still be null here.
     */
    @Override
    public void setFont(Font font) {
      super.setFont(font);
      if (dummyField != null) {
        dummyField.setFont(font);
      }
    }

    /**
     * The width comes from a 15-column text field, so the label lines up with text fields whatever
     * its text. The height stays the label's own.
     */
    @Override
    public Dimension getPreferredSize() {
      Dimension pref = super.getPreferredSize();
      Dimension textFieldPref = null;
      if (dummyField != null) {
        textFieldPref = dummyField.getPreferredSize();
      } else {
        textFieldPref = pref;
      }
      pref.width = textFieldPref.width;
      return pref;
    }

    @Override
    public Dimension getMinimumSize() {
      Dimension pref = getPreferredSize();
      // The minimum width is fixed at 40 pixels, so the layout may squeeze the label well below
      // its preferred width.
      pref.width = 40;
      return pref;
    }
  }

  @Override
  public SymbolData getOrderSymbolData() {
    return subscribedOptionSymbolData;
  }

    @Override
    public SymbolData getSymbolDataForDestList()
    {
        return getOrderSymbolData();
    }

    /**
     * Strike prices use the order symbol's data, so the display price base comes from that symbol
     * too.
     */
    private SymbolData getStrikeSymbolData() {
        return getOrderSymbolData();
    }

    @Override
    public int getSymbolDisplayPriceBase() {
        SymbolData symbolData = getStrikeSymbolData();
        return getSymbolDisplayPriceBase(symbolData);
    }

    @Override
    protected void refreshSummaryView()
    {
        if(algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.refreshSummary();
        }
    }

    @Override
    protected void loadAlgoFieldsFromMessage(OEMessage message)
    {
        super.loadAlgoFieldsFromMessage(message);

        if(algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.refreshSummary();
        }
    }

    /**
     * With no algo parameters panel, broker fields count as expanded.
     */
    @Override
    public boolean isBrokerFieldsExpanded()
    {
        boolean expanded = true;

        if(algoStrategyParametersPanel != null)
        {
            return algoStrategyParametersPanel.isExpandedMode();
        }

        return expanded;
    }

    @Override
    public void setBrokerFieldsExpanded(boolean expanded)
    {
        super.setBrokerFieldsExpanded(expanded);

        if(algoStrategyParametersPanel != null)
        {
            algoStrategyParametersPanel.setExpandedMode(expanded);
        }
    }

    protected void updateBrokerStrategySettingsPanel()
    {
        OEFieldDestination destination = null;
        String strategyName = exDestCombo.getSelectedStrategyName();

        // A custom destination takes its parent destination and strategy from the custom settings,
        // not from the combos.
        if(isCustomDest)
        {
            destination = customDestParent;
            strategyName = customDestStrategy;
        }
        else
        {
            destination = getSelectedDestination();
        }

        updateAlgoStrategyFieldsView(this,
                subscribedOptionSymbolData,
                getSymbolData(),
                destination,
                strategyName,
                false,
                null);

        if(algoStrategyParametersPanel != null)
        {
            // The panel is shown only when a strategy view exists. For a custom destination, its
            // parameters must also be viewable.
            boolean show = true;

            if(currentAlgoStrategyView == null)
            {
                show = false;
            }

            if(isCustomDest)
            {
                // the parameters are not viewable
                if(!isViewableParams)
                {
                    show = false;
                }
            }

            if(show)
            {
                final Object savedAlgoStrategyMessage = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketExDestMsg") : null;
                final Object savedDest = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketDest") : null;
                final Object savedExDest = ocDataModel != null ? ocDataModel.getPropertyValue("OTicketExDest") : null;

                // The saved parameters are restored only when the saved destination is this same
                // object and the saved strategy name matches. Any other selection uses the view's
                // own defaults.
                if(savedDest != null && savedDest == destination && savedExDest != null && Util.equals(savedExDest.toString(), strategyName))
                {
                    // use the saved values to restore
                    if(savedAlgoStrategyMessage instanceof OEMessage)
                    {
                        currentAlgoStrategyView.loadFrom((OEMessage)savedAlgoStrategyMessage);
                    }
                }
                else
                {
                    // A new destination or strategy clears the saved message. Switching back later
                    // then starts from defaults instead of restoring parameters from a different
                    // strategy.
                    if(strategyName != null && ocDataModel != null)
                    {
                        // this is a "virgin" selection
                        ocDataModel.setPropertyValue("OTicketExDestMsg", null);
                    }
                }

                algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);

                // With a button bar, the panel gets a 5 pixel top gap as well as the bottom gap.
                if(hasButtonBar())
                {
                    algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
                }
                else
                {
                    algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(0,0,5,0));
                }
            }
            else
            {
                algoStrategyParametersPanel.updateAlgoStrategyView(null);
                algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
            }
        }

        // These run after the strategy view changes, since order types, the buy/sell button and
        // the layout can all depend on the selected strategy.
        checkUpdateStrategyOrderTypes(destination);

        updateBuySellButton();

        packVerticallyLater();
        notifyOKButton();
    }

    // implementation of OEView abstract methods
    @Override
    public NeoDestinationComboBox getDestinationCB()
    {
        return destinationCombo;
    }

    @Override
    public AlgoStrategyComboBox getExDestCB()
    {
        return exDestCombo;
    }

    @Override
    public OrderTypeComboBox getOrderTypeCB()
    {
        return orderTypeCombo;
    }

    @Override
    public PriceIncrementEditor getLimitPriceField()
    {
        return limitPriceField;
    }

    /**
     * The main limit price field always comes first. The buy and sell fields are added only when
     * the layout uses them.
     */
    @Override
    public List<PriceIncrementEditor> getLimitPriceFields()
    {
        ArrayList<PriceIncrementEditor> list = new ArrayList();
        list.add(limitPriceField);

        if(isBuyLimitPriceFieldUsed())
        {
            list.add(limitPriceFieldBuy);
        }

        if(isSellLimitPriceFieldUsed())
        {
            list.add(limitPriceFieldSell);
        }

        return list;
    }

    @Override
    public TermComboBox getExpireCB()
    {
        return expireCombo;
    }

    @Override
    public SizeIncrementEditor getSizeField()
    {
        return sizeField;
    }

    @Override
    public PriceIncrementEditor getStopPriceField()
    {
        return stopPriceField;
    }

    /**
     * This ticket has no pegging, reserve, discretion, min fill or settlement fields. Callers get
     * null for each of them.
     */
    @Override
    public JComboBox getPeggingCB()
    {
        return null;
    }

    @Override
    public PriceIncrementEditor getPegOffsetField()
    {
        return null;
    }

    @Override
    public INCAIncrementReserveEditor getReserveField()
    {
        return null;
    }

    @Override
    public INCAIncrementEditor getMinFillField()
    {
        return null;
    }

    @Override
    public PriceIncrementEditor getDiscrOffsetField()
    {
        return null;
    }

    @Override
    public void viewMore()
    {
        // none at this time
    }

    @Override
    public SizeIncrementEditor getDiscrQtyField()
    {
        return null;
    }

    @Override
    public void setOEActionShortLocate(String shortLocate)
    {

    }

    @Override
    public String getOEActionShortLocate()
    {
        return null;
    }

    @Override
    public void setOEActionApprovalCode(String shortLocate)
    {

    }

    @Override
    public String getOEActionApprovalCode()
    {
        return null;
    }

    @Override
    public JCheckBox getReserveCheckBox()
    {
        return null;
    }

    @Override
    public JCheckBox getDiscrOffsetCheckBox()
    {
        return null;
    }

    @Override
    public JCheckBox getDiscrQtyCheckBox()
    {
        return null;
    }

    @Override
    public ActiveCurrencyComboBox getSettlementCcyCB()
    {
        return null;
    }

    @Override
    public EnumComboBox getSettlementTypeCB()
    {
        return null;
    }

    @Override
    public JComboBox getPositionCB()
    {
        return positionCombo;
    }

    @Override
    public JComboBox getEquityPosCB()
    {
        return equityPosCombo;
    }

    @Override
    public void setAccount(OEMessage message)
    {
        super.setAccount(message);
    }

    @Override
    public void setAccount(String accountName)
    {
        super.setAccount(accountName);
    }

    @Override
    public void setAccountIfPresent(String accountName)
    {
        super.setAccountIfPresent(accountName);
    }

    @Override
    public void setAccount(OEMessageAccount account)
    {
        super.setAccountInfo(account);
        updateConfirmLabel();
        populateSubAccountCombo();
        setAcctDefaultSubAccount();
    }

    @Override
    public String setOEActionSubAccountRelatedFields( OrderAttributes attributes )
    {
        String error = null;

        StringAttribute attr;

        // Custom text and memo are cleared before the sub-account loads, because loading a
        // sub-account can fill them. Values given in the attributes below then override what the
        // sub-account filled in.
        if(OESubAccountsData.isFeatureEnabled() && isLayoutFieldUsed( "field.subAccount" ))
        {
            attr = (StringAttribute)attributes.get( 1327 );

            if( null != attr )
            {
                customText1.setText( "" );
                customText2.setText( "" );
                customText3.setText( "" );
                memoTextField.setText( "" );

                boolean success = subAccountCombo.loadFromAttributes( attributes );

                // An error is returned only when nothing is selected and the load also failed. A
                // load that fails but still leaves a selection is not reported.
                if( subAccountCombo.getSelectedIndex() != -1 )
                    updateSubAccountDependentFields();
                else if ( !success )
                    error = "The SubAccount configured in the action is not available.";
            }
        }

        if(isLayoutFieldUsed( "field.custom.text1" ))
        {
            setCustomTextFromAttr( customText1, attributes.get( 1318 ));
        }

        if(isLayoutFieldUsed( "field.custom.text2" ))
        {
            setCustomTextFromAttr( customText2, attributes.get( 1319 ));
        }

        if(isLayoutFieldUsed( "field.custom.text3" ))
        {
            setCustomTextFromAttr( customText3, attributes.get( 1563 ));
        }

        if(isLayoutFieldUsed( "field.memo" ))
        {
            attr = (StringAttribute)attributes.get( 883 );

            if( null != attr )
            {
                String memo = attr.toString();

                // An empty memo attribute leaves the field as the sub-account set it. The caret
                // moves to position 0 so a long memo shows from its start.
                if( Util.isNotEmpty( memo ))
                {
                    memoTextField.setText( memo );
                    memoTextField.setCaretPosition( 0 );
                }
            }
        }

        return error;
    }

    public void setStrikeLevels(int strikeLevels)
    {
        this.strikeLevels = strikeLevels;
    }

    public void setExpirationLevels(int expirationLevels)
    {
        this.expirationLevels = expirationLevels;
    }

    /**
     * The prototype value sets the combo's width. Root display uses a wider sample so that longer
     * entries fit.
     */
    public void setDisplayAsRoots(boolean displayAsRoots)
    {
        this.displayAsRoots = displayAsRoots;

        // update the prototype display to reflect this change

        if(displayAsRoots)
        {
            expMonthCombo.setPrototypeDisplayValue("DNBNK23 25MAY09 ");
        }
        else
        {
            expMonthCombo.setPrototypeDisplayValue("25MAY09 ");
        }

        // Existing strike items are restyled in place, so the list does not need to be rebuilt
        // when the display style changes.
        if(strikePriceCombo != null)
        {
            StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = getStrikeComboDisplayStyle();

            for(int x = 0; x < strikePriceCombo.getItemCount(); x++)
            {
                StrikePriceComboBoxItem item = (StrikePriceComboBoxItem)strikePriceCombo.getItemAt(x);
                item.setDisplayStyle(displayStyle);
            }
        }
    }

    /**
     * Reentrancy guard: a nested call made while this one is still updating the radios and the
     * toggle is ignored. The toggle button is selected for a put, so it always holds the inverse
     * of isCall.
     */
    private void setIsCall(boolean isCall)
    {
        if(inSetIsCall.compareAndSet(false, true))
        {
            this.isCall = isCall;

            // While an event from the data state model is being handled, the value is not written
            // back to that model, so an update is never echoed back to its source.
            if(!inOCDataModelEvent)
            {
                if(ocDataModel != null)
                {
                    ocDataModel.setIsCall(this.isCall);
                }
            }

            callRadio.setSelected(isCall);
            putRadio.setSelected(!isCall);
            callPutButton.setSelected(!isCall);
            inSetIsCall.set(false);
        }

    }

    private class OptionDataStateListener implements OCDataStateModel.OCDataStateListener
    {
        @Override
        public void dataStateChanged(OCDataStateModel.OCDataStateEvent event)
        {
            if(isCurrentView())
            {
                // This flag stays true for the whole handleUpdateDataState call, so setIsCall and
                // other handlers can tell that the change came from the model.
                inOCDataModelEvent = true;
                handleUpdateDataState(event);

                inOCDataModelEvent = false;
            }
        }

        @Override
        public void buttonChanged(OCDataStateModel.OCButtonChangeEvent event)
        {
            {
                // The ticket's current values are saved into the button being left before the new
                // button's values are loaded below. Reversing that order would save the new
                // button's values under the old button. The keys used here must match the ones
                // read back in updateBrokerStrategySettingsPanel.
                LinkedPropertyButton saveToButton = event.getOldButton();

                if(saveToButton != null)
                {

                    saveToButton.setValue("OTicketPrice", limitPriceField.getValue());
                    saveToButton.setValue("OTicketPriceBuy", limitPriceFieldBuy.getValue());
                    saveToButton.setValue("OTicketPriceSell", limitPriceFieldSell.getValue());

                    saveToButton.setValue("OTicketStopPrice", stopPriceField.getValue());
                    saveToButton.setValue("OTicketSize", sizeField.getValue());
                    saveToButton.setValue("OTicketOrderType", orderTypeCombo.getSelectedItem());
                    saveToButton.setValue("OTicketPosition", positionCombo.getSelectedItem());
                    saveToButton.setValue("OTicketDest", destinationCombo.getSelectedItem());
                    saveToButton.setValue("OTicketExDest", exDestCombo.getSelectedStrategyName());
                    saveToButton.setValue("OTicketIsBuy", buyRadio.isSelected());
                    OEMessageAccount accountMessage = getAccountInfo();

                    if(accountMessage != null)
                    {
                        saveToButton.setValue("OTicketAccount", accountMessage.getDisplayName());
                    }

                    OEToolBar oeToolbar = getToolBar();

                    if(oeToolbar != null)
                    {
                        String cmta = oeToolbar.getCMTA();
                        saveToButton.setValue("ToolBar.Ticket.CMTA", cmta);
                    }

                    // The algo parameters are saved as a separate trade message so they can be
                    // reloaded into the strategy view when the same destination and strategy are
                    // selected again.
                    if(currentAlgoStrategyView != null)
                    {
                        OEMessage message = OEMessageFactory.createOETradeMessage();

                        currentAlgoStrategyView.saveTo(message);

                        saveToButton.setValue("OTicketExDestMsg", message);
                    }
                    else
                    {
                        saveToButton.setValue("OTicketExDestMsg", null);
                    }

                    saveToButton.setValue("OTicketOrderExpire", expireCombo.getSelectedItem());
                    // The end date is stored only for a GTD term. Otherwise null is stored, so a
                    // date from an earlier GTD choice is not kept.
                    if(expireCombo.isGTD())
                    {
                        saveToButton.setValue("OTicketOrderExpireDate", expireCombo.getGTDEndDate());
                    }
                    else
                    {
                        saveToButton.setValue("OTicketOrderExpireDate", null);
                    }
                    saveToButton.setValue("OTicketEquityPos", equityPosCombo.getSelectedItem());
                    saveToButton.setValue("OTicketFill", fillCombo.getSelectedItem());
                }
            }

            LinkedPropertyButton button = event.getNewButton();

            if(button != null)
            {
                CycleEventManager.CycleWindowEvent cycleEvent = button.getCycleEvent();

                if(cycleEvent != null)
                {
                    changeLinkedComponentFields(cycleEvent);
                }
            }
        }
    }

    @Override
    public void changeLinkedComponentFields(CycleEventManager.CycleWindowEvent cycleEvent)
    {
        // A link value of 1 accepts events from any window. Otherwise the event's window number
        // must equal this ticket's link value.
        if(getLinked() == 1 ||
           getLinked() == cycleEvent.windowNum())
        {
            {
                Object obj = cycleEvent.source();

                // The symbol-loading flag is set only for a basic cycle event that carries a
                // symbol or symbol data and comes from outside this ticket and its own windows. It
                // is set before the superclass handles the event, so it is already true during
                // that handling.
                if( obj != mainFrame &&     // Ignore a symbol change from master window
                        obj != masterView &&  // Ignore a symbol change from a view
                        obj != this &&        // or from this instance
                        obj != symbolField && // or from the symbol field combo
                        cycleEvent.isBasicCycleType() &&
                        (cycleEvent.symbol() != null ||
                         cycleEvent.symbolData() != null) )
                {
                    loadingSymbolFromCycleIn = true;
                }
            }
        }

        super.changeLinkedComponentFields(cycleEvent);
    }
	/**
	 * When firing actions to data model, don't do anything in
	 * ActionListeners.
	 */
	private void handleUpdateDataState(OCDataStateModel.OCDataStateEvent dataState) {
		// The previous flag is saved and restored in the finally block, not forced back to true,
		// so a nested call leaves suppression on for its caller. Exceptions are caught and printed
		// so cycling and listeners are always restored.
		boolean prev = canExecuteActionListeners();
		setCanExecuteActionListeners(false);
		setCanCycle(false);
		try {
			StringOut.println("OptionsTicket.handleUpdateDataState");
			
			boolean prevSectionUpdated = false;

			OptionChain optionChain = dataState.getOptionChain();

			// clear to start
			if (dataState.isUnderlierChanged() || 
							dataState.isOptionChainChanged() || 
							dataState.isSelectedFutureChanged()) {
				// The expiration and strike lists belong to one chain and underlier, so they are
				// emptied before being rebuilt for the new one.
				expMonthModel.removeAllElements();
				strikePriceModel.removeAllElements();
				setAllSideButtonsEnabled(false);
			}

			if (dataState.hasFuturesContracts()) {
				if (dataState.isSelectedFutureChanged() || 
								dataState.isUnderlierChanged()) {
					// also do this on underlier changed
					prevSectionUpdated = true;
					FutureContract futureContract = dataState.getSelectedFutureContract();
					if (futureContract != null) {
						optionChain = futureContract.getOptionChain();
					}
					
					SymbolData sd = (futureContract != null) ? futureContract.getSymbolData() : null;
					
					if (sd != null) {
						setSymbolTextProgrammatically(sd);
						switchSymbol(getUnderlierSymbolData(), sd.getSubscribedSymbolString());
					}
					else {
						symbolDescLabel.setText(" ");
						switchSymbol(getUnderlierSymbolData(), null);
					}

					// The buy/sell side is restored from the model property only when it holds a
					// Boolean. Any other value leaves the radios unchanged.
					Object isBuy = (ocDataModel != null) ? ocDataModel.getPropertyValue("OTicketIsBuy") : null;
					if (isBuy instanceof Boolean) {
						boolean buy = ((Boolean) isBuy).booleanValue();
						buyRadio.setSelected(buy);
						sellRadio.setSelected(!buy);
					}
					symbolField.selectAll();
					setTitle();
				}
			}
			else if (dataState.isUnderlierChanged()) {
				prevSectionUpdated = true;
				SymbolData sd = dataState.getUnderlierSymbolData();

				if (sd != null) {
					setSymbolTextProgrammatically(sd);
					switchSymbol(getUnderlierSymbolData(), sd.getSubscribedSymbolString());
				}
				else {
					symbolDescLabel.setText(" ");
					switchSymbol(getUnderlierSymbolData(), null);
				}

				Object isBuy = (ocDataModel != null) ? ocDataModel.getPropertyValue("OTicketIsBuy") : null;
				if (isBuy instanceof Boolean) {
					boolean buy = ((Boolean) isBuy).booleanValue();
					buyRadio.setSelected(buy);
					sellRadio.setSelected(!buy);
				}

				setPriceIncrementsPriceBase();

				// try deferred defaults first
				if (deferredDefaults != null) {
					setSpinnerAdjustValues(deferredDefaults);
				}
				else {
					setSpinnerAdjustValues();
				}
				symbolField.selectAll();
				setTitle();
			}

			if (dataState.isOptionChainChanged() || 
							dataState.isSelectedFutureChanged()) {
				prevSectionUpdated = true;
				isNewOptionChain = true;
				if (optionChain != null) {
					updateSideButtonsWithTarget(currentSelectedTarget);

					OptionTypeBitSet optionTypeBitSet = OptionTypeBitSet.getDefaultTypes();
					OptionExerciseTypeBitSet exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();

					if (displayAsRoots) {
						OptionRootData[] rootArray = optionChain.getOptionRoots(optionTypeBitSet, exerciseTypeBitSet);
						// The prototype value fixes the combo width. Root mode lists longer
						// root-plus-date text than date mode.
						expMonthCombo.setPrototypeDisplayValue("DNBNK23 25MAY09 ");

						for (int i = 0; i < rootArray.length; i++) {
							OptionRootData optionRoot = rootArray[i];
							expMonthModel.addElement(new ExpireMonthComboBoxItem(optionRoot.getRootExpire(), optionRoot));
						}
					}
					else {
						expMonthCombo.setPrototypeDisplayValue("25MAY09 ");
						GregorianCalendar[] calendarArray = optionChain.getOptionDates(optionTypeBitSet, exerciseTypeBitSet);
						for (int i = 0; i < calendarArray.length; i++)
							expMonthModel.addElement(new ExpireMonthComboBoxItem(calendarArray[i]));
					}
				}
				else if (dataState.getOptionChainErrorCode() != 0) {
					// alert users to problems with options
					notifyPlugins(this, new AutoPluginActionEvent(this, 1, null));
					notifyPlugins(this, new AutoPluginActionEvent(this, 11, null));
				}
				expMonthCombo.setSelectedIndex(-1);
				strikePriceCombo.setSelectedIndex(-1);
			}

			// if underlier is updated then even if the selected expiration
			// doesn't change we need to update the strike list.
			if (prevSectionUpdated || dataState.isSelectedExpirationChanged()) {
				prevSectionUpdated = true;
				expMonthCombo.setSelectedIndex(-1);
				GregorianCalendar expiration = dataState.getSelectedExpiration();
				if (expiration != null) {
					OptionRootData optionRoot = (displayAsRoots) ? dataState.getSelectedRootData() : null;
					// In root display mode with a selected option but no
					// selected root, build the root from the selected option.
					if (displayAsRoots && optionRoot == null && dataState.getSelectedOptionData() != null) {
						optionRoot = new OptionRootData(dataState.getSelectedOptionData());
					}

					ExpireMonthComboBoxItem item = new ExpireMonthComboBoxItem(expiration, optionRoot);
					// A non-editable JComboBox selects only an item already in the model, matched
					// by equals. The index stays -1 when the expiration is not listed, so a
					// temporary item flagged true is appended and selected instead.
					expMonthCombo.setSelectedItem(item);
					// if index was -1, need to add in temporary item
					if (expMonthCombo.getSelectedIndex() == -1) {
						log.debug("Expiration date not found - adding temporary Expiration item.");
						ExpireMonthComboBoxItem missingItem = new ExpireMonthComboBoxItem(expiration, true, optionRoot);
						expMonthModel.addElement(missingItem);
						expMonthCombo.setSelectedItem(missingItem);
					}
				}
			}

			// Reload the strike list if an earlier section changed or call/put changed
 			if (prevSectionUpdated || dataState.isCallPutChanged())
			{
				prevSectionUpdated = true;
				strikePriceCombo.removeAllItems();
				GregorianCalendar expiration = dataState.getSelectedExpiration();
				OptionRootData rootData = (displayAsRoots) ? dataState.getSelectedRootData() : null;
				// This local shadows the isCall field. The field is updated only from the selected
				// option above and through setIsCall below.
				boolean isCall = dataState.isCallList();
				loadStrikeListForExpirationDate(optionChain, expiration, rootData, isCall);
			}

            /*
			 * handle option symbol subscriptions, etc -- only do this once --
			 * if option chain changed then this will get new option even if
			 * option with same symbol (new root at least)
			 */
			boolean optionSymbolSwitched = false;
			if (prevSectionUpdated || dataState.isSelectedOptionChanged()) {
				prevSectionUpdated = true;
				strikePriceCombo.setSelectedIndex(-1);
				OptionData optionData = dataState.getSelectedOptionData();

				// Only update strike field if selected option exists
				if (optionData != null) {
					StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = OptionsTicket.this.getStrikeComboDisplayStyle();
					StrikePriceComboBoxItem item = new StrikePriceComboBoxItem(optionData, displayStyle, false);
					strikePriceCombo.setSelectedItem(item);
					// if index was -1, need to add in temporary item
					if (strikePriceCombo.getSelectedIndex() == -1) {
						log.debug("Strike index not found - adding temporary strike item.");
						StrikePriceComboBoxItem missingItem = new StrikePriceComboBoxItem(optionData, displayStyle, true);
						missingItem.setDisplayStyle(OptionsTicket.this.getStrikeComboDisplayStyle());
						strikePriceModel.addElement(missingItem);
						strikePriceCombo.setSelectedItem(missingItem);
					}

					// make sure that symbol displays right call/put
					this.isCall = optionData.isCall();

					// The toggle's selected state means put, so it is the inverse of isCall.
					callPutButton.setSelected(!this.isCall);

					if (this.isCall) {
						callRadio.setSelected(true);
					}
					else {
						putRadio.setSelected(true);
					}
				}
				// This runs even when optionData is null, so the indicator is cleared along with
				// the market value fields.
				optionTypeIndicator.setOptionData(optionData);

				orderMktValueFields.clear();
				optionSymbolSwitched = true;
				switchOptionSymbol(optionData);
			}

			String currentSymbolText = symbolField.getText();
			String underlierDisplayStr = null;
			SymbolData sd = null;

			// futures
			if (dataState.isFutureUnderlier()) {
				FutureContract futureContract = dataState.getSelectedFutureContract();
				if (futureContract != null) {
					sd = futureContract.getSymbolData();
				}
				else {
					sd = dataState.getUnderlierSymbolData();
				}
			}
			else {
				sd = dataState.getUnderlierSymbolData();
			}

			// both
			if (sd != null) {
				underlierDisplayStr = sd.getDisplaySymbolString();
			}

			// Nulls become empty strings so the symbol text is rewritten only when the displayed
			// underlier actually differs. sd may still be null here.
			if (currentSymbolText == null) {
				currentSymbolText = "";
			}
			if (underlierDisplayStr == null) {
				underlierDisplayStr = "";
			}

			if (!Util.isEqual(currentSymbolText, underlierDisplayStr)) {
				setSymbolTextProgrammatically(sd);
			}

			boolean isCall = dataState.isCallList();
			setIsCall(isCall);
			// Resend messages and deferred defaults wait until a pass where the option did not
			// switch and an option is selected. deferredDefaults is cleared only once applied, so
			// it is retried on later events until an option exists.
			if (!optionSymbolSwitched && resendOrderMessage != null) {
				OptionData optionData = dataState.getSelectedOptionData();
				if (optionData != null) {
					handleLoadResendOrderMessage();
				}
			}
			if (!optionSymbolSwitched && deferredDefaults != null) {
				OptionData optionData = dataState.getSelectedOptionData();
				if (optionData != null) {
					setDefaultsDeferredOption(deferredDefaults);
					deferredDefaults = null;
				}

			}
			updateTitle();
			updateConfirmLabel();
		}
		catch (Exception e) {
			StringOut.printException(e);
		}
		finally {
			setCanCycle(true);
			setCanExecuteActionListeners(prev);
		}
	}
	/**
	 * opChain is dereferenced whenever expirationDate is non-null. When the date is absent or not
	 * found in the chain, the list is left empty.
	 */
	private void loadStrikeListForExpirationDate(OptionChain opChain, GregorianCalendar expirationDate, OptionRootData rootData, boolean isCall) {

		boolean prev = canExecuteActionListeners();
		setCanExecuteActionListeners(false);
		try {
			strikePriceModel.removeAllElements();
			int expirationIndex = -1;
			if (expirationDate != null) {
				expirationIndex = opChain.findOptionChainIndex(expirationDate);
				if (expirationIndex >= 0) {

					OptionData[] opDataList = null;
					OptionTypeBitSet optionTypeBitSet = OptionTypeBitSet.getDefaultTypes();
					OptionExerciseTypeBitSet exerciseTypeBitSet = OptionExerciseTypeBitSet.getDefaultTypes();
					int exchangeFilter = opChain.getFilterOptionExchange();

					// A selected root narrows the option types, exercise types and exchange to
					// those of that root instead of the chain defaults.
					if (rootData != null) {
						optionTypeBitSet = OptionRootData.getOptionTypeBitSet(rootData);
						exerciseTypeBitSet = OptionRootData.getExerciseTypeBitSet(rootData);
						exchangeFilter = rootData.getRootExchange();
					}

					// A single set bit limits the filter to the one expiration found above.
					BitSet datesMask = new BitSet();
					datesMask.set(expirationIndex); // only get this one index
					OptionDataFilter filter = new OptionDataFilter(datesMask,
									Integer.valueOf(Integer.MAX_VALUE), Integer.valueOf(1), optionTypeBitSet, exerciseTypeBitSet,
									exchangeFilter, opChain.getUserSelectedConflictData(), rootData);
					if (isCall) {
						opDataList = opChain.getCallOptions(filter);
					}
					else {
						opDataList = opChain.getPutOptions(filter);
					}

					// The filter is disposed as soon as the option array is fetched. It is not
					// used while the items are built.
					filter.dispose();
					StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = OptionsTicket.this.getStrikeComboDisplayStyle();
					for (int j = 0; j < opDataList.length; j++) {
						boolean addOption = true;
						OptionData optionData = opDataList[j];

						if (addOption) {
							StrikePriceComboBoxItem item = new StrikePriceComboBoxItem(optionData, displayStyle, false);
							strikePriceModel.addElement(item);
						}
					}
				}
			}
			// No strike is preselected, and listeners are suppressed during this call.
			strikePriceCombo.setSelectedIndex(-1); // force update, user must select
		}
		finally {
			setCanExecuteActionListeners(prev);
		}
	}

    /**
     * Option symbols are compared against the current option symbology. Anything else is compared
     * against the underlier. Both sides are uppercased, so the comparison ignores case.
     */
    public boolean isSameSymbol(String s1) {
        String s2 = null;
        if (SymbolDataUtil.isOption(s1)) {
            SymbologyInfo info = optionSymbologyInfo;
            if (info != null) {
                s2 = info.getSubscribedString();
            }
        }
        else {
            s2 = getUnderlierSubscribedSymbolInfoString();
        }

        String subscribeSymbol1 = createSymbologyInfo(s1).getSubscribedString();
        String subscribeSymbol2 = createSymbologyInfo(s2).getSubscribedString();

        if (subscribeSymbol1 != null) subscribeSymbol1 = subscribeSymbol1.toUpperCase();
        if (subscribeSymbol2 != null) subscribeSymbol2 = subscribeSymbol2.toUpperCase();

        log.debug("#### comparing new symbol [" + subscribeSymbol1 + "] with current [" + subscribeSymbol2 + "]");
        return Util.isEqual(subscribeSymbol1, subscribeSymbol2);
    }

	public HeldCheckBox getHeldCheckBox() {
		return jcbHeld;
	}

	private void initCheckBox(JCheckBox checkbox) {
		checkbox.setBorder(BorderFactory.createEmptyBorder());
		NSwingUtils.setMargin(checkbox, new Insets(0, 0, 0, 0));
	}

	private boolean isDisplaySizeUsed() {
		return isLayoutFieldUsed("field.display") || isLayoutFieldUsed("field.display.bigButton");
	}


	/**
	 * Display size is enabled only when the layout shows a display field and a destination is set.
	 * Order type codes 0, 4 and 10 always disable it. Otherwise the destination must allow 1024,
	 * and JPMS-SOR destinations are excluded with the Stealth strategy.
	 */
	private void updateDisplaySize(OEFieldDestination dest, OEFieldOrderType orderType, boolean resetToEmpty) {
		boolean enable = isDisplaySizeUsed() && dest != null;

		if (enable && orderType != null) {
			switch (orderType.getInteger()) {
				// Always disable for:
				case 0:
				case 4:
				case 10:
					enable = false;
					break;

				default:
					// Most destinations allow Display Size
					enable = dest.allows(1024);

					// Disable for JPMS SOR via Stealth
					String exDest = exDestCombo.getSelectedStrategyDisplayName();
					if (exDest != null) {
						String destString = dest.getDestination();
						if (destString.toUpperCase().startsWith("JPMS-SOR") &&
										"Stealth".equalsIgnoreCase(exDest)) {
							enable = false;
						}
					}
					break;
			}
		}

		if (!enable) {
			displaySizeCheckBox.setEnabled(false);
			displaySizeField.setEnabled(false);
		}
		else {
			displaySizeCheckBox.setEnabled(true);
			// The size field stays disabled until the checkbox is ticked.
			displaySizeField.setEnabled(displaySizeCheckBox.isSelected());
		}

		if (resetToEmpty) {
			displaySizeField.setValue((Double) null);
		}

		checkDisplaySize();
	}

	/**
	 * The display size may not exceed the order size. For example, with size 500 and display 800
	 * the display resets to 0, and its maximum becomes 500.
	 */
	private void checkDisplaySize() {
		int size = sizeField.getInteger();
		Integer displaySize = displaySizeField.getCurrentEditTextAsInteger();
		if (displaySize != null && displaySize.intValue() > size) {
			displaySizeField.setValue(Double.valueOf(0.0));
		}
		displaySizeField.setMaximum(size);
	}

	private OEFieldOrderType getSelectedOrderType() {
		Object selection = orderTypeCombo.getSelectedItem();
		if (selection instanceof OEFieldOrderType) {
			return (OEFieldOrderType) selection;
		}
		return null;
	}

	public TradeTypeButton getBuySellButton() {
		return buySellButton;
	}

	/**
	 * When this ticket is the current view, passes the clicked symbol to the
	 * option chain data model.
	 * 
	 * @param message
	 *            OEMessage
	 */
	@Override
	public void setClickTradingSymbol(OEMessage message) {
		// The clicked symbol goes to the chain model only when this ticket is the current view and
		// a model exists. Otherwise the base class handles it.
		if (masterView.getCurrentView() == this && ocDataModel != null) {
			String symbol = null;
			// Field 787 is preferred, and the full symbol from the message is used when it is
			// absent or empty. Empty results are never passed to the model.
			OEField field = message.findField(787);
			if (field != null) {
				symbol = field.getDataAsString();
			}
			if (symbol == null || symbol.length() == 0) {
				symbol = OEUtil.getFullSymbol(message);
			}
			if (symbol != null && symbol.length() > 0) {
				ocDataModel.setSymbolText(symbol);
			}
		}
		else {
			super.setClickTradingSymbol(message);
		}
	}

	/**
	 * used to get key to look up appropriate order default set for
	 * symbol type
	 * 
	 * @param sd
	 *            symbol
	 * @return OrderDefaultSet id
	 */
	private String getOEDefaultsKey(SymbolData sd) {
		String key = OrderEntryDefaults.getDefaultOptionsSetID();

		// Null symbols and OPRA options use the default options set. Other symbol types use their
		// own key.
		if (sd != null && !sd.isOptionOPRA()) {
			key = OrderEntryDefaults.getKeyBySymbolDataType(sd);
		}

		return key;
	}

	private OrderDefaultSet getOEDefaultSet(SymbolData sd) {
		OrderDefaultSet defaultSet = null;

		// The result is null when sd is null.
		if (sd != null) {
			String exchangeId = OrderEntryDefaults.getSecurityAndExchangeSetID(sd.getExchangeInt());

			defaultSet = getDefaults().getOrderDefaultSet(exchangeId);
		}

		return defaultSet;
	}

	/**
	 * maxSize -1 means no limit. Text is inserted first and any overflow past maxSize is then cut
	 * off with a beep.
	 */
	class LimitLenDocument extends PlainDocument {
		private int maxSize = -1;

		private JTextField field = null;

		public LimitLenDocument(int maxChars, JTextField field) {
			maxSize = maxChars;
			this.field = field;
		}

		@Override
		public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException {
			// Empty input inserts nothing and never triggers the length check.
			if (Util.isEmpty(str))
				return;

			int insertLen = str.length();

			super.insertString(insertOffset, str, attr);

			if (maxSize != -1) {
				// there is a max size set...
				int fieldLen = getLength();
				if (fieldLen > maxSize) // over max
				{
					Toolkit.getDefaultToolkit().beep();
					// drop the inserted characters past the max size
					super.remove(insertOffset + insertLen - (fieldLen - maxSize), fieldLen - maxSize);

					// For example, with maxSize 5, "abc" and "defg" inserted at 3, the text
					// becomes "abcde". The caret offset 5 is not below 5, so the caret goes to 5.
					int cursorOffs = insertOffset + insertLen - (fieldLen - maxSize);

					if (cursorOffs < maxSize) {
						// put the cursor where we inserted the text
						if (field != null)
							field.setCaretPosition(cursorOffs);
					}
					else if (field != null)
						// put the cursor at the end of the allowed text
						field.setCaretPosition(maxSize);
				}
			}
		}

		@Override
		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
		}
	}

    private void updateSubAccountDependentFields() {
        if (!OESubAccountsData.isFeatureEnabled() || !isLayoutFieldUsed("field.subAccount")) {
            return;
        }
        // During a destination update the fields are left alone unless the selected destination
        // has sub-accounts configured. A destination without that configuration therefore keeps
        // whatever memo and custom text the user typed.
        if (inOrderTicketUpdateDestAction) {
            OEFieldDestination destField = getSelectedDestination();
            if (destField == null || !OESubAccountsData.hasSubAccountsByDestConfigured(destField)) {
                return;
            }
        }
        if (!OESubAccountsData.isFeatureEnabled() || !isLayoutFieldUsed("field.subAccount")) {
            return;
        }
        // Clearing happens before the null and none checks, so no selection or the none entry
        // leaves all four fields blank rather than keeping the previous sub-account's values.
        memoTextField.setText(null);
        customText1.setText(null);
        customText2.setText(null);
        customText3.setText(null);

        SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
        if (subAccount == null) {
            return;
        }
        if (subAccount.isNoneSubAccount()) {
            return;
        }

        memoTextField.setText(subAccount.getMemo());
        customText1.setText(subAccount.getCustomText1());
        customText2.setText(subAccount.getCustomText2());
        customText3.setText(subAccount.getCustomText3());
        // The caret goes back to the start so long values show from their beginning in narrow
        // fields.
        memoTextField.setCaretPosition(0);
        customText1.setCaretPosition(0);
        customText2.setCaretPosition(0);
        customText3.setCaretPosition(0);
    }

    private void populateSubAccountCombo() {
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.populateSubAccountCombo(
                    getOrderSymbolData(), getDefaults(), getSelectedDestination(), getAccountInfo(), false,
                    subAccountListener);
            updateSubAccountDependentFields();
        }
    }

    /**
     * The selection is cleared even when the feature is off, which leaves the combo empty in that
     * case.
     */
    private void setDefaultSubAccount() {
        subAccountCombo.setSelectedIndex(-1);

        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.setDefaultSubAccount(
                    getOrderSymbolData(), getDefaults(), getSelectedDestination(), getAccountInfo());
            updateSubAccountDependentFields();
        }
    }

    /**
     * The destination default is applied only when nothing or the none entry is selected, so an
     * explicit choice is kept. Dependent fields refresh only when setDestDefaultSubAccount returns
     * true.
     */
    private void setDestDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            if ((current == null || current.isNoneSubAccount())
                    && subAccountCombo.setDestDefaultSubAccount(getSelectedDestination())) {
                updateSubAccountDependentFields();
            }
        }
    }

    /**
     * Same rule as the destination default: an explicit choice is kept, and fields refresh only
     * when the account default was applied.
     */
    private void setAcctDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            if ((current == null || current.isNoneSubAccount())
                    && subAccountCombo.setAcctDefaultSubAccount(getAccountInfo())) {
                updateSubAccountDependentFields();
            }
        }
    }

    /**
     * With no strike symbol or no stored default, the memo is set to an empty string, so a
     * previous memo never carries over.
     */
    private void setDefaultMemoField() {
        String memo = null;
        SymbolData strikeSymbolData = getStrikeSymbolData();
        if (strikeSymbolData != null) {
            String key = getOEDefaultsKey(strikeSymbolData);
            memo = CustomDefaultsUtil.getStringProperty(
                    strikeSymbolData, getDefaults(), key, "oe.default.memo");
        }
        if (memo != null) {
            memoTextField.setText(memo);
        } else {
            memoTextField.setText("");
        }
    }

    /**
     * A single combo that merges side and open/close into four entries, kept in step with the
     * buy/sell radios and the position combo in both directions. ignoreAction is set for the whole
     * of each sync, so a change made from one side is not echoed back through the other.
     */
    private class QuickTradeComboBox extends JComboBox {
        private boolean ignoreAction = false;
        private boolean isCreateTargetMode = false;

        public QuickTradeComboBox() {
            setOpaque(true);
            setRenderer(new QuickTradeComboRenderer());
            // trade type: 1 = buy, 2 = sell; position: 0 = open, 1 = close
            addItem(new QuickTradeComboItem(1, 0, OptionsStrings.BUY_OPEN_LABEL));
            addItem(new QuickTradeComboItem(1, 1, OptionsStrings.BUY_CLOSE_LABEL));
            addItem(new QuickTradeComboItem(2, 0, OptionsStrings.SELL_OPEN_LABEL));
            addItem(new QuickTradeComboItem(2, 1, OptionsStrings.SELL_CLOSE_LABEL));
            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // A combo that is not in the layout never changes radio or position state.
                    if (ignoreAction || !isThisFieldInLayout()) {
                        return;
                    }
                    ignoreAction = true;
                    try {
                        QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                        if (item != null) {
                            // Price defaults are refreshed only when the side actually flips.
                            // Changing only open/close keeps the current prices.
                            boolean updatePriceDefaults = false;
                            if (item.isSell()) {
                                if (buyRadio.isSelected()) {
                                    updatePriceDefaults = true;
                                }
                                sellRadio.setSelected(true);
                            } else {
                                if (sellRadio.isSelected()) {
                                    updatePriceDefaults = true;
                                }
                                buyRadio.setSelected(true);
                            }
                            if (item.isOpen()) {
                                positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
                            } else {
                                positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
                            }
                            updateBuySellButton(updatePriceDefaults);
                            updateSendButtonState();
                        }
                    } finally {
                        ignoreAction = false;
                    }
                }
            });
        }

        /**
         * Nothing is sent when the combo is outside the layout, nothing is selected, or the
         * selected side is disabled.
         */
        public void doTrade() {
            if (isThisFieldInLayout()) {
                QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                if (item != null && item.isEnabled()) {
                    resetFocusAndSendOrder(item.getTradeType(), item.getOptionPosition(), null, null, true);
                }
            }
        }

        /**
         * Returns 1 for buy or 2 for sell, and -1 when the combo is outside the layout, nothing is
         * selected or that side is disabled.
         */
        public int getSelectedTradeType() {
            int ttype = -1;
            if (isThisFieldInLayout()) {
                QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                if (item != null && item.isEnabled()) {
                    ttype = item.getTradeType();
                }
            }
            return ttype;
        }

        private boolean isThisFieldInLayout() {
            return isLayoutFieldUsed("field.side.position.combo");
        }

        public void setCreateTargetMode(boolean isCreateTargetMode) {
            this.isCreateTargetMode = isCreateTargetMode;
        }

        /**
         * Builds the combo item from the position combo and the radios. Each value falls back
         * first to the current combo item, then to open or buy, so one of the four entries is
         * always targeted. Example: position "close" in any case with sell selected gives
         * select(2, 1), the sell/close entry.
         */
        public void updateSelectedState() {
            if (ignoreAction || !isThisFieldInLayout()) {
                return;
            }
            ignoreAction = true;
            try {
                int positionType = -1;
                String position = (String) positionCombo.getSelectedItem();
                if (OptionsStrings.OPEN_LABEL.equalsIgnoreCase(position)) {
                    positionType = 0;
                } else if (OptionsStrings.CLOSE_LABEL.equalsIgnoreCase(position)) {
                    positionType = 1;
                }
                if (positionType == -1) {
                    QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                    if (item != null) {
                        positionType = item.getOptionPosition();
                    }
                }
                if (positionType == -1) {
                    positionType = 0;
                }

                int tradeType = -1;
                if (buyRadio.isSelected()) {
                    tradeType = 1;
                } else if (sellRadio.isSelected()) {
                    tradeType = 2;
                }
                if (tradeType == -1) {
                    QuickTradeComboItem item = (QuickTradeComboItem) getSelectedItem();
                    if (item != null) {
                        tradeType = item.getTradeType();
                    }
                }
                if (tradeType == -1) {
                    tradeType = 1;
                }

                select(tradeType, positionType);
                updateSendButtonState();
            } finally {
                ignoreAction = false;
            }
        }

        /**
         * Selects the first item matching both codes; if none matches, the selection is unchanged.
         * setSelectedIndex goes through setSelectedItem, so a disabled side is refused here too.
         */
        private void select(int side, int openClose) {
            for (int x = 0; x < getItemCount(); x++) {
                QuickTradeComboItem item = (QuickTradeComboItem) getItemAt(x);
                if (item.getTradeType() == side && item.getOptionPosition() == openClose) {
                    setSelectedIndex(x);
                    break;
                }
            }

            // Repaints even when the selection did not change, so enabled or colour changes become
            // visible.
            repaint();
        }

        @Override
        public void setSelectedItem(Object item) { // need to reject disabled selection
            if (item instanceof QuickTradeComboItem && !((QuickTradeComboItem) item).isEnabled()) {
                // reject this
            } else {
                super.setSelectedItem(item);
            }
        }
    }

    /**
     * Each cell is painted with its side's button colours, or with the look-and-feel disabled
     * colours when that side's radio is disabled. Index < 0 is the closed combo's display area.
     */
    private class QuickTradeComboRenderer extends DefaultListCellRenderer {
        private Border origBorder = null;
        private Border emptyBorder = new EmptyBorder(2, 1, 2, 1);
        private Border selectedBorder = BorderFactory.createMatteBorder(2, 1, 2, 1, Color.BLACK);
        private Color tradeColor = null;

        public QuickTradeComboRenderer() {
            setBorder(emptyBorder);
        }

        public Component getListCellRendererComponent(
                JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            String viewString = (value == null) ? "" : value.toString();
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            // The border set by the default renderer on the first call is kept and reused for the
            // closed display area.
            if (origBorder == null) {
                origBorder = this.getBorder();
            }
            if (index < 0) {
                setBorder(origBorder);
            } else if (!isSelected) {
                setBorder(emptyBorder);
            } else {
                setBorder(selectedBorder);
            }

            if (value instanceof QuickTradeComboItem) {
                tradeColor = ((QuickTradeComboItem) value).getBackground();
                setForeground(((QuickTradeComboItem) value).getForeground());
            } else {
                tradeColor = list.getBackground();
                setForeground(list.getForeground());
            }
            if (value instanceof QuickTradeComboItem && !((QuickTradeComboItem) value).isEnabled()) {
                tradeColor = LAFSettings.getDisabledTextBgColor();
                setForeground(LAFSettings.getDisabledTextFgColor());
            }
            if (index < 0) { // show the current selection (as a non-focused cell)
                setOpaque(true);
                setBackground(UIManager.getColor("control"));
            } else {
                setOpaque(true);
                setBackground(tradeColor);
            }
            setFont(list.getFont());
            setText(viewString);

            return this;
        }

        /**
         * Draws a dotted one-pixel focus rectangle only while the combo has focus with its popup
         * closed; the dash array {1f} alternates one pixel on, one off.
         */
        public void paint(Graphics g) {
            super.paint(g);
            if (sidePositionCombo.hasFocus() &&
                    !sidePositionCombo.isPopupVisible() &&
                    // draw the focus rectangle only with the system look and feel
                    LAFSettings.isSystemLookAndFeel()) {
                Graphics2D g2d = (Graphics2D) g; // cast to get 2D drawing methods
                // Width and height minus one keep the right and bottom edges inside the component.
                Rectangle2D rectangle = new Rectangle2D.Double(0, 0, getWidth() - 1, getHeight() - 1);
                g2d.setColor(getForeground());
                g2d.setStroke(new BasicStroke(
                        1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, new float[]{1f}, 0f));
                g2d.draw(rectangle);
            }
        }

        /**
         * The background is filled on a copy of the Graphics so the colour and clip do not carry
         * into super.paintComponent, which draws the text on top.
         */
        public void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g.create();

            int w = getWidth();
            int h = getHeight();
            if (LAFSettings.isNimbusLookAndFeel()) { // need this path only for Nimbus, not Basic LAF
                // reduce alpha and round edges to make JLabel cell look like NColoredButton
                g2d.setColor(new Color(tradeColor.getRed(), tradeColor.getGreen(), tradeColor.getBlue(), 220));

                Shape clip = new Rectangle2D.Float(0, 0, w, h);
                g2d.clip(clip);
                // The rounded fill starts at x=2 and runs w+10 wide, past the right edge, so the
                // clip cuts off the right corners and only the left corners show rounded. Cells of
                // 10 pixels or less in either dimension get a plain fill instead.
                if (w > 10 && h > 10) {
                    g2d.fillRoundRect(2, 1, w + 10, h - 2, 4, 3);
                } else {
                    g2d.fillRect(0, 0, w, h);
                }
            } else { // don't reduce alpha, just fills the cell
                g2d.setColor(tradeColor);
                g2d.fillRect(0, 0, w, h);
            }
            g2d.dispose();

            super.paintComponent(g);
        }
    }

    /**
     * Colours and enabled state follow the buy button and radio when the trade type is 1, and the
     * sell ones for any other value.
     */
    private class QuickTradeComboItem {
        private final int tradeType;
        private final int openCloseType;
        private final String displayString;

        public QuickTradeComboItem(int side, int openClose, String text) {
            tradeType = side;
            openCloseType = openClose;
            displayString = text;
        }

        public int getTradeType() {
            return tradeType;
        }

        public int getOptionPosition() {
            return openCloseType;
        }

        public boolean isBuy() {
            return tradeType == 1;
        }

        public boolean isSell() {
            return tradeType == 2;
        }

        public boolean isOpen() {
            return openCloseType == 0;
        }

        public boolean isClose() {
            return openCloseType == 1;
        }

        public Color getForeground() {
            if (isBuy()) {
                return buyButton.getForeground();
            } else {
                return sellButton.getForeground();
            }
        }

        public Color getBackground() {
            if (isBuy()) {
                return buyButton.getBackground();
            } else {
                return sellButton.getBackground();
            }
        }

        public boolean isEnabled() {
            if (isBuy()) {
                return buyRadio.isEnabled();
            } else {
                return sellRadio.isEnabled();
            }
        }

        @Override
        public String toString() {
            return displayString;
        }
    }

    /**
     * Does nothing on non-custom tickets.
     */
    private void updateQuickTradeButtonsState() {
        if (!isCustomTicket) {
            return;
        }
        updateTradeButtonsForCreateTargetState();
        for (QuickTradeButton button : quickTradeButtonList) {
            button.updateState();
        }
        sidePositionCombo.updateSelectedState();
        for (TradeTypeToggleButton button : tradeTypeToggleButtons) {
            button.updateState();
        }
    }

    private void updateQuickTradeButtonsPrice() {
        if (!isCustomTicket) {
            return;
        }
        for (QuickTradeButton button : quickTradeButtonList) {
            button.updatePrice();
        }
    }

    /**
     * Unlike the state and price updates, colours are refreshed on every ticket, custom or not.
     */
    private void updateQuickTradeButtonsColor() {
        for (QuickTradeButton button : quickTradeButtonList) {
            button.updateColors();
        }
        sidePositionCombo.repaint();
        for (TradeTypeToggleButton button : tradeTypeToggleButtons) {
            button.updateState();
        }
    }

    private void resetQuickTradeButtonsText() {
        for (QuickTradeButton button : quickTradeButtonList) {
            button.resetBaseText();
        }
    }

  private class QuickTradeButton extends NColoredButton
  {
    private Integer tradeType = null;
    private Integer orderType = null;
    private Integer openCloseType = null;
    private TradeTypeButton tradeButton = null;
    private PriceButton priceButton = null;
    private boolean isMkt;
    private boolean isLmt;
    private boolean isBid;
    private boolean isAsk;
    private double price = 0.0;
    private String baseText = null;
    private JLabel dummyLabel = new JLabel(" Join Ask (Close) 123.45 ");

    public QuickTradeButton(int inTradeType, TradeTypeButton inTradeButton, Integer inOpenClose)
    {
      this(inTradeType, inTradeButton, inOpenClose, null, null, false);
    }

    public QuickTradeButton(int inTradeType, TradeTypeButton inTradeButton, Integer inOpenClose, Integer inOrderType)
    {
      this(inTradeType, inTradeButton, inOpenClose, inOrderType, null, false);
    }

    public QuickTradeButton(
      int inTradeType,
      TradeTypeButton inTradeButton,
      Integer inOpenClose,
      Integer inOrderType,
      PriceButton inPriceButton,
      boolean isBidPrice)
    {
      tradeType = inTradeType;
      tradeButton = inTradeButton;
      openCloseType = inOpenClose;
      // A null order type makes a plain Buy or Sell button. Type 0, or any type with no price
      // button, makes a market button. Anything else makes a limit button that reads its price
      // from the price button, on the bid or ask side as isBidPrice says.
      if (inOrderType == null)
      {
        orderType = null;
        priceButton = null;
        isMkt = false;
        isLmt = false;
        isBid = false;
        isAsk = false;
      }
      else if ((inOrderType.intValue() == 0) || (inPriceButton == null))
      {
        // order type 0: market
        orderType = 0;
        priceButton = null;
        isMkt = true;
        isLmt = false;
        isBid = false;
        isAsk = false;
      }
      else
      {
        // order type 1: limit
        orderType = 1;
        priceButton = inPriceButton;
        isMkt = false;
        isLmt = true;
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
      init();
    }

    private void init()
    {
      setPaintDisabledGray(true);
      addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          doTrade();
        }
      });
      updateState();
      updateColors();
    }

    public boolean isLimit()
    {
      return isLmt;
    }

    private void doTrade()
    {
      if (!isCustomTicket)
        return;

      // A limit order sends the price cached by the last updatePrice call, not a fresh read of the
      // price button.
      if (isMkt)
        resetFocusAndSendOrder(tradeType, openCloseType, orderType, null, true);
      else if (isLmt)
        resetFocusAndSendOrder(tradeType, openCloseType, orderType, price, true);
      else
        resetFocusAndSendOrder(tradeType, openCloseType, null, null, true);
    }

    public void updateState()
    {
      updateEnabledState();
      updatePrice();
    }

    public void updatePrice()
    {
      String priceString = null;
      if (priceButton != null)
      {
        price = priceButton.getPrice();
        priceString = priceButton.getPriceString();
        if (priceString != null)
          priceString = priceString.trim();
      }
      boolean enabled = isEnabled();
      String text = getBaseText();
      // The price is appended only when the button is enabled, quotes a bid or ask, and market
      // data is present, for example "Join Bid  1.25".
      if (enabled && (isBid || isAsk))
      {
        if (!noMarketData)
        {
          if (Util.isNotEmpty(priceString))
            text += "  " + priceString;
        }
      }
      super.setText(text);
    }

    public void updateColors()
    {
      setBackground(tradeButton.getBackground());
      setForeground(tradeButton.getForeground());
    }

    private boolean updateEnabledState()
    {
      boolean doToggleSideCheck = isToggleTradeButtonsWithSide();
      boolean sideMatches = true;
      boolean enabled = tradeButton.isEnabled() && isCustomTicket;
      if (enabled && (orderType != null))
      {
        if (!supportsOrderType(orderType))
          enabled = false;
      }

      if (enabled)
      {
        // Open/close values other than 0 and 1 leave the enabled state unchanged.
        if (openCloseType != null)
        {
          // 0: open, 1: close
          switch (openCloseType)
          {
            case 0:
              enabled = enabled && openPosEnabled;
              break;
            case 1:
              enabled = enabled && closePosEnabled;
              break;
          }
        }
      }

      // With side toggling on, a button whose side does not match the selected radio is both
      // disabled and hidden. The return value ignores this side check.
      if (doToggleSideCheck)
      {
        if (isBuy())
        {
          if (sellRadio.isSelected())
            sideMatches = false;
        }
        else if (isSell())
        {
          if (buyRadio.isSelected())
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

    public boolean isBuy()
    {
      // Trade type 1 is buy and 2 is sell. Other values are neither, so the side check never hides
      // them.
      return (tradeType == 1);
    }

    public boolean isSell()
    {
      return (tradeType == 2);
    }

    public void setText(String defaultText)
    {
      // Blank text clears the base text so that getBaseText rebuilds the default label, such as
      // "Take (Open)".
      if (Util.isNotEmpty(defaultText, true))
        baseText = defaultText.trim();
      else
        baseText = null;
      updateDummyLabel();
      updateState();
    }

    private void updateDummyLabel()
    {
      if (dummyLabel != null)
      {
        String text = getBaseText();
        // A sample price is added to the sizing label so that width is reserved for a price even
        // before one is shown.
        if (noMarketData)
          dummyLabel.setText(text + "  ");
        else
          dummyLabel.setText(text + "  12345.6789  ");
      }
    }

    private Dimension getPrototypePreferredWidth()
    {
      Dimension dim = null;
      if (dummyLabel != null)
        dim = dummyLabel.getPreferredSize();
      return dim;
    }

    public void resetBaseText()
    {
      // The visible text is not refreshed here; it changes on the next updateState.
      baseText = null;
      updateDummyLabel();
    }

    private String getBaseText()
    {
      if ((baseText == null) || (baseText.length() == 0))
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
          }
        }
        else if (isLmt)
        {
          switch (tradeType)
          {
            case 1:
              text = isBid ? "Join Bid" : "Take";
              break;
            case 2:
              text = isBid ? "Hit" : "Join Ask";
              break;
          }
          if (openCloseType != null)
          {
            switch (openCloseType)
            {
              case 0:
                text += " (Open)";
                break;
              case 1:
                text += " (Close)";
                break;
            }
          }
        }
        else
        {
          switch (tradeType)
          {
            case 1:
              text = "Buy";
              break;
            case 2:
              text = "Sell";
              break;
          }
          if (openCloseType != null)
          {
            switch (openCloseType)
            {
              case 0:
                text += " to Open";
                break;
              case 1:
                text += " to Close";
                break;
            }
          }
        }
        baseText = text;
      }
      // An unknown trade type leaves no text, so an empty string is stored instead of null.
      if (baseText == null)
        baseText = "";
      return baseText;
    }

    public void setFont(Font font)
    {
      // The null check covers calls made before this class's field initializers have run, such as
      // from the superclass constructor.
      if (dummyLabel != null)
        dummyLabel.setFont(font);
      super.setFont(font);
    }

    public Dimension getPreferredSize()
    {
      Dimension pref = getSuperPreferredSize();
      // Limit buttons take the widest width among the other limit buttons in the same group,
      // meaning all of them either have or lack open/close, so the columns line up.
      if (isLmt)
      {
        for (QuickTradeButton button : quickTradeButtonList)
        {
          if (button != this)
          {
            if (button.isLimit())
            {
              if (((openCloseType == null) && (button.openCloseType == null))
                || ((openCloseType != null) && (button.openCloseType != null)))
              {
                Dimension dim = button.getSuperPreferredSize();
                if (dim.width > pref.width)
                  pref.width = dim.width;
                dim = button.getPrototypePreferredWidth();
                if ((dim != null) && (dim.width > pref.width))
                  pref.width = dim.width;
              }
            }
          }
        }
        if (dummyLabel != null)
        {
          Dimension pref2 = dummyLabel.getPreferredSize();
          if (pref.width < pref2.width)
            pref.width = pref2.width;
        }
      }
      else if (orderType == null)
      {
        // Plain Buy/Sell buttons match the widest of the other plain buttons and add 4 pixels of
        // padding.
        for (QuickTradeButton button : quickTradeButtonList)
        {
          if (button != this)
          {
            if (button.orderType == null)
            {
              Dimension dim = button.getSuperPreferredSize();
              if (dim.width > pref.width)
                pref.width = dim.width;
            }
          }
        }
        pref.width += 4;
      }
      else
        pref.width += 4;
      // Every quick trade button is at least 60 pixels wide.
      if (pref.width < 60)
        pref.width = 60;
      return pref;
    }

    public Dimension getSuperPreferredSize()
    {
      return super.getPreferredSize();
    }
  }

  private void debugTargetCycling(String msg)
  {
  }

  protected String getSymbolDescription()
  {
    String symbolDesc = super.getSymbolDescription(getOrderSymbolData());
    if (Util.isEmpty(symbolDesc))
      symbolDesc = getExchangeDescription(true);
    if (symbolDesc == null)
      symbolDesc = "";
    OptionData optionData = getCurrentOptionData();
    if (optionData != null)
    {
      String root = optionData.getChainConflictRootSymbol();
      String underlier = optionData.getUnderlierDisplayString();
      String underlierSymbolDesc =  super.getSymbolDescription(getUnderlierSymbolData());
      // When the underlier equals the root, only its description is appended, so the symbol is not
      // repeated.
      if (Util.isNotEmpty(underlier))
      {
        if (underlier.equalsIgnoreCase(root))
        {
          if (Util.isNotEmpty(underlierSymbolDesc))
            symbolDesc += " - " + underlierSymbolDesc;
        }
        else
        {
          if (Util.isNotEmpty(underlierSymbolDesc))
            symbolDesc += " - " + underlier + " " + underlierSymbolDesc;
          else
            symbolDesc += " - " + underlier;
        }
      }

    }
    if (Util.isNotEmpty(symbolDesc))
    {
      // Collapse runs of spaces into a single space
      while (symbolDesc.contains("  "))
        symbolDesc = symbolDesc.replace("  ", " ");
    }
    return symbolDesc;
  }

  public String getExchangeDescription(boolean showRootForm)
  {
    OptionData optionData = getCurrentOptionData();
    if (optionData != null)
    {
      String putCallString = OptionsStrings.PUT_LABEL;
      if (optionData.isCall())
        putCallString = OptionsStrings.CALL_LABEL;
      putCallString = putCallString.toUpperCase();
      String optionTypeString = OptionTypeAD.findOptionTypeString(optionData.getOptionType());
      if (Util.isNotEmpty(optionTypeString))
      {
        // The "Standard" type adds no tag. Other types are bracketed, for example "[Weekly]" for
        // an option type string "Weekly".
        if (!optionTypeString.equalsIgnoreCase("Standard"))
          optionTypeString = "[" + optionTypeString + "]";
        else
          optionTypeString = "";
      }
      if (optionTypeString == null)
        optionTypeString = "";
      // The root form starts with the chain-conflict root instead of the underlier. Both forms end
      // with a space when the type tag is empty.
      if (showRootForm)
        return optionData.getChainConflictRootSymbol()
        + " " + optionData.getExpireDateString()
        + " " + putCallString
        + " " + optionData.getStrikePriceString()
        + " " + optionTypeString;
      return optionData.getUnderlierDisplayString()
        + " " + optionData.getExpireDateString()
        + " " + putCallString
        + " " + optionData.getStrikePriceString()
        + " " + optionTypeString;
    }
    return null;
  }

    /**
     * Builds and submits a create-target message from the order data and the ticket's controls. It
     * returns true only when doCreateTargetAndCycle has returned without throwing. Validation
     * failures show an error dialog and return false. Exceptions thrown inside the try are
     * reported through the matching error handler and also yield false.
     */
    protected boolean handleCreateTarget(DoOrder orderData) {
        boolean complete = false;
        boolean fieldUsed = false;

        OEToolBar oetb = getToolBar();
        OEMessageAccount currentAccount = null;
        // Read before the try, so customTicket must be non-null here; a NullPointerException on
        // this line is not caught below.
        OECustomTicket.CreateTargetSettings createTargetSettings = customTicket.getCreateTargetSettings();

        try {
            // Taken first, so the message's time stamp reflects the start of handling rather than
            // the end of validation.
            long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();

            if (!OEServerConnection.isConnected()) {
                return processErrorMessage("Not connected to order entry server");
            }

            final OptionData optionData = orderData.optionData;
            final SymbolData optionSymbolData = orderData.optionSymbolData;
            final SymbolData underlierSymbolData = orderData.underlierSymbolData;

             currentAccount = getAccountInfo();

            ExpireMonthComboBoxItem expirationItem = null;
            StrikePriceComboBoxItem strikeItem = null;

            if (optionSymbolData == null || optionSymbolData.getTSymInfo() == null) {
                return processErrorMessage("Missing Option SymbolData");
            }
            if (optionData == null) {
                return processErrorMessage("Missing OptionData");
            }
            if (underlierSymbolData == null) {
                return processErrorMessage("Missing Underlier SymbolData");
            }
            // When attribute 3868 is absent, the option attributes are filled in from the option
            // data before any field is read.
            if (optionSymbolData.getAttribute(3868) == null) {
                optionData.addOptionDataAttribute(optionSymbolData);
            }

            if (currentAccount == null) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorAccount"));
            }

            Object expMonth = this.expMonthCombo.getSelectedItem();

            if ((expMonth instanceof ExpireMonthComboBoxItem) == false) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorExpMonth"));
            }
            expirationItem = (ExpireMonthComboBoxItem) expMonth;

            strikeItem = (StrikePriceComboBoxItem) this.strikePriceCombo.getSelectedItem();

            if (strikeItem == null || strikeItem.getOptionData() == null) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorStrikePrice"));
            }

            String strikeStr = strikeItem.toString();
            // Only affects the log line below. Each pair of spaces becomes one, e.g. "50  C"
            // becomes "50 C". A run of three spaces still leaves two.
            strikeStr = strikeStr.replace("  ", " ");

            StringOut.println("Options Order Started...");
            StringOut.println("   Underlier Symbol Data: " + underlierSymbolData.toString());
            StringOut.println("   Option Symbol Data:    " + optionSymbolData.toString());
            StringOut.println("   Option Data:           " + optionData.toString());
            StringOut.println("   Expiration Date:       " + expirationItem.toString() + " [" + expirationItem.getOEMonthString() + ", "
                    + expirationItem.getOEDayString() + "]");
            StringOut.println("   Strike Price:          " + strikeStr + " [" + strikeItem.getStrikePrice() + "]");
            StringOut.println("   Call / Put:            " + (optionData.isCall() ? "Call" : "Put"));

            // A toolbar account combo with nothing selected rejects the order even if
            // getAccountInfo returned an account. This path throws, so it ends in
            // missingValueError rather than a dialog from processErrorMessage.
            if (oetb != null) {
                AccountComboBox combo = oetb.getAccountComboBox();
                if (combo != null) {
                    OEMessageAccount acct = combo.getSelectedAccount();
                    if (acct == null) {
                        throw new ValueUndefinedException(24, "Account", null);
                    }
                }
            }

            currentAccount = getAccountInfo();
            if (currentAccount == null) {
                throw new ValueUndefinedException(24, "Account", null);
            }

            // position field is optional for non-OPRA option symbols
            String posStr = this.positionCombo.getSelectedItem().toString();
            // A blank position is rejected only for OPRA symbols, and only when the order data
            // carries no position override.
            if (optionSymbolData.isOptionOPRA() && posStr.equals(OptionsStrings.POS_BLANK_LABEL) && orderData.overrideOptionPosition == null) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorPosition"));
            }

            OEMessage targetMessage = OEMessageFactory.createOEMessage(new OEFieldLong(36897, 0));

            targetMessage.addField(new OEFieldDateTime(434, buttonTimeL));
            createTargetField.addCreateTargetSymbolFields(targetMessage, optionSymbolData);

            String optionSymbolStr = getOptionSymbolString(optionSymbolData);
            if (optionSymbolStr == null) {
                return processErrorMessage(OptionsStrings.resourceHandler.getString("errorSymbol"));
            }

            targetMessage.replaceField(new OEFieldString(19, optionSymbolStr));

            String underlierSymbolStr = underlierSymbolData.getRentazoSymbol();

            if (underlierSymbolStr != null) {
                targetMessage.replaceField(new OEFieldString(388, underlierSymbolStr));
                targetMessage.replaceField(new OEFieldExchange(694, underlierSymbolData.getExchangeInt()));
            }

            // If attribute 116 is missing, the dereference below throws and the order ends in
            // orderError.
            PriceAD underlierPriceAD = ((PriceAD) underlierSymbolData.getAttribute(116));
            double underlierPrice = underlierPriceAD.getDoubleValue();
            targetMessage.addField(new OEFieldDouble(687, underlierPrice));

            String expireDate = optionData.getExpireDayOEString();

            targetMessage.addField(new OEFieldString(377, optionData.getExpireMonthOEString()));

            targetMessage.addField(new OEFieldString(836, expireDate));
            targetMessage.addField(new OEFieldDouble(379, strikeItem.getStrikePrice()));

            // The day number is the expire-day string from index 6 onward; an eight-character
            // string yields its last two characters. Any failure here, whether the string is
            // short, null or not numeric, is logged and field 830 is left out. The order still
            // continues.
            try {
                String expireDD = expireDate.substring(6);
                targetMessage.replaceField(new OEFieldLong(830, Integer.parseInt(expireDD)));
            } catch (Exception e) {
                StringOut.printException(e);
            }

            // 1 for a call, 0 for a put.
            int putCall = 0;
            if (optionData.isCall()) {
                putCall = 1;
            }

            targetMessage.addField(new OEFieldLong(378, putCall));
            targetMessage.addField(new OEFieldOptionExerciseType(1397, optionData.getExerciseType()));

            Integer optionPosition = null;

            //an explicit position in the order data overrides the combo selection
            if (orderData.overrideOptionPosition != null) {
                // Only 0 and 1 move the combo, to OPEN and CLOSE. Any other override value is
                // still sent unchanged in field 376.
                optionPosition = orderData.overrideOptionPosition;
                if (orderData.overrideOptionPosition.intValue() == 0)
                    this.positionCombo.setSelectedItem(OptionsStrings.OPEN_LABEL);
                else if (orderData.overrideOptionPosition.intValue() == 1)
                    this.positionCombo.setSelectedItem(OptionsStrings.CLOSE_LABEL);
            } else {
                // A selection that is neither OPEN nor CLOSE, such as the blank entry, leaves
                // optionPosition null. Both position fields are then omitted.
                String positionStr = this.positionCombo.getSelectedItem().toString();
                if (OptionsStrings.OPEN_LABEL.compareTo(positionStr) == 0) {
                    optionPosition = 0;
                } else if (OptionsStrings.CLOSE_LABEL.compareTo(positionStr) == 0) {
                    optionPosition = 1;
                }
            }

            if (optionPosition != null) {
                targetMessage.addField(new OEFieldLong(376, optionPosition.intValue()));
                // Any value other than 0 is sent as "CLOSE".
                String optionPositionStr = optionPosition.intValue() == 0 ? "OPEN" : "CLOSE";
                targetMessage.setString(36944, optionPositionStr);
            }

            // The spinner value is truncated to a whole number of contracts, e.g. 5.9 becomes 5.
            Number sizeInt = (Number) this.sizeField.getValue();
            int contracts = sizeInt.intValue();

            targetMessage.addField(new OEFieldLong(22, contracts));
            targetMessage.addField(new OEFieldTradeType(orderData.tradeType));

            OEFieldOrderType orderTypeField = null;

            if (orderData.overrideOrderType != null) {
                orderTypeField = new OEFieldOrderType(orderData.overrideOrderType.intValue());
            } else {
                orderTypeField = ((OEFieldOrderType) this.orderTypeCombo.getSelectedItem());
            }

            int orderType = orderTypeField.getInteger();

            // With an override, only order type 1 gets a price, and it comes from overridePrice,
            // which must then be non-null. Without an override, type 1 is priced from the ticket
            // unless the type displays as a market order.
            if (orderData.overrideOrderType != null) {
                if (orderType == 0) {
                    //do nothing
                } else if (orderType == 1) {
                    targetMessage.addField(new OEFieldDouble(61, orderData.overridePrice.doubleValue()));
                }
            } else {
                if (!OEFieldOrderType.isDisplayAsMKT(orderTypeField.getInteger())) {
                    if (orderType == 1) {
                        addPrice(targetMessage, orderData.tradeType, orderTypeField);
                    }
                }
            }
            createTargetField.addCreateTargetTerm(targetMessage, this.expireCombo);
            targetMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
            targetMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
            createTargetField.addCreateTargetRefID(targetMessage);

            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            if (fieldUsed) {
                createTargetField.addCreateTargetNotes(targetMessage, optionSymbolData, this.specialHandlingInstructions);
            }

            // Field 36969 gets the custom destination name when one is active. Otherwise it gets a
            // copy of the field 42 value just added.
            if (createTargetSettings.isSetTargetDestination()) {
                // destination - also store the destination name in field 36969
                targetMessage.addField(createField(42, this.destLabel.getText(), this.destinationCombo, true));
                if (isCustomDest && customDestName != null)
                    targetMessage.addField(new OEFieldString(36969, customDestName));
                else {
                    String dest = targetMessage.getString(42);
                    targetMessage.addField(new OEFieldString(36969, dest));
                }
            }

            if (customTicket != null) {
                final OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
                // The wave runs only when the send option is on and the layer exists.
                if (onSend != null && onSend.isShowVisualEffectOnSend() && sweepOverLayerUI != null)
                    sweepOverLayerUI.triggerWave(getTradeTypeColor(orderData.tradeType));
            }

            // Kept last, so complete is set only after the request has actually been handed off.
            createTargetField.doCreateTargetAndCycle(optionSymbolData, targetMessage);

            complete = true;

        } catch (ValueIncorrectException vie) {
            incorrectValueError(vie);
        } catch (ValueUndefinedException vue) {
            missingValueError(vue);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
            orderError();
        } catch (Exception ex) {
            ex.printStackTrace();
            orderError();
        }

        // After success, the special instructions are cleared only if notes were copied into the
        // target. The create-target check box is then set from the keep-selected setting.
        if (complete) {
            fieldUsed = isLayoutFieldUsed("field.special.instructions");

            if (fieldUsed && (createTargetSettings.isSetTargetInternalNotes() || createTargetSettings.isSetTargetExternalNotes())) {
                this.updateSpecialHandlingInstructions(null, true);
            }

            if (createTargetSettings.isKeepCreateTargetSelected()) {
                this.createTargetField.setSelected(true);
            } else {
                this.createTargetField.setSelected(false);
            }
        }

        return complete;

    }

    @Override
    protected void createTargetStateChanged(boolean createTargetSelected) {
        // The flag is not used. The side buttons are refreshed from the target plugin's current
        // selection.
        updateSideButtonsWithTarget(getTargetPluginSelectedTarget());
    }


    /**
     * Runs only when create target is supported. In create-target mode the buttons and toggles
     * report themselves as enabled, so the mode is set before their enabled state is re-applied.
     */
    private void updateTradeButtonsForCreateTargetState() {
        if (this.createTargetField.isSupported()) {
            final boolean selected = this.createTargetField.isSelected();

            this.buyButton.setCreateTargetMode(selected);
            this.sellButton.setCreateTargetMode(selected);

            //force it to be enabled/disabled in preparation for create target mode change
            this.buyButton.setEnabled(this.buyButton.isEnabled());
            this.sellButton.setEnabled(this.sellButton.isEnabled());

            // The combined button is usable whenever either side is.
            this.buySellButton.setEnabled(this.buyButton.isEnabled() || this.sellButton.isEnabled());

            // Radios mirror the side buttons so they cannot offer a side the buttons refuse.
            this.buyRadio.setEnabled(this.buyButton.isEnabled());
            this.sellRadio.setEnabled(this.sellButton.isEnabled());

            buyToggle.setCreateTargetMode(selected);
            sellToggle.setCreateTargetMode(selected);

            //invoke this just to enable/disable it for current state
            buyToggle.setEnabled(buyToggle.isEnabled());
            sellToggle.setEnabled(sellToggle.isEnabled());

            this.sidePositionCombo.setCreateTargetMode(selected);

            if (isLayoutFieldUsed("field.special.instructions")) {
                this.specialHandlingInstructions.setAlwaysAllow(selected);
            }
        }
    }

    /**
     * Always returns false, so validation steps can return this call directly.
     */
    private boolean processErrorMessage(String errorMessage) {
        JOptionPane.showMessageDialog(this, errorMessage, OptionsStrings.TITLE, JOptionPane.ERROR_MESSAGE);
        return false;
    }

    public boolean isCustomTicket() {
        // All three must hold: the CUSTOM style, a loaded custom ticket and the custom flag.
        return Style.CUSTOM.equals(style) && customTicket != null && isCustomTicket;
    }

    @Override
    public OECustomTicket getCustomTicket() {
        return customTicket;
    }

    /*
    * --------------------------------------------------------------------------
    * Sub Classes
    * --------------------------------------------------------------------------
    */
    // toggle button mirroring the state of a trade type button
    protected class TradeTypeToggleButton extends NColoredToggleButton {

        private TradeTypeButton tradeButton = null;
        private boolean isCreateTargetMode = false;
        private boolean enabledForTarget = true;
        private int tradeType = 0;

        public TradeTypeToggleButton(String text, int tradeType, TradeTypeButton tradeButton) {
            super(text);
            this.tradeType = tradeType;
            this.tradeButton = tradeButton;
        }

        private void doTrade() {
            // Checks only the custom flag, not the full isCustomTicket() test.
            if (!OptionsTicket.this.isCustomTicket)
                return;

            OptionsTicket.this.resetFocusAndSendOrder(this.tradeType, null, null, null, true);
        }

        @Override
        public Color getBackground() {
            // An unselected toggle always uses the look-and-feel colours. Colours copied from the
            // trade button show only while selected.
            Color bgColor = super.getBackground();

            if (!isSelected()) {
                bgColor = LAFSettings.getButtonBgColor();
            }
            return bgColor;
        }

        @Override
        public Color getForeground() {
            Color fgColor = super.getForeground();

            if (!isSelected()) {
                fgColor = LAFSettings.getButtonFgColor();
            }

            return fgColor;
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

        /**
         * Reports true in create-target mode and enabledForTarget otherwise. A value passed to
         * setEnabled does not change what this returns.
         */
        @Override
        public boolean isEnabled() {
            if (isCreateTargetMode()) {
                return true;
            }
            return isEnabledForTarget();
        }

        /**
         * Matches the widest TradeTypeButton in tradeTypeButtons, with a floor of 50 pixels.
         * Entries of other button types are skipped.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = getSuperPreferredSize();

            JButton button;
            Dimension dim;

            for (Iterator<JButton> iter = tradeTypeButtons.iterator(); iter.hasNext(); ) {
                button = iter.next();
                if (!(button instanceof TradeTypeButton)) {
                    continue;
                }

                dim = ((TradeTypeButton) button).getSuperPreferredSize();
                if (dim.width > pref.width) {
                    pref.width = dim.width;
                }
            }

            if (pref.width < 50) {
                pref.width = 50;
            }

            return pref;
        }

        @Override
        public Dimension getMinimumSize() {
            // Capped at 40 pixels so the layout can shrink the toggle below its preferred width. A
            // smaller minimum is kept as is.
            Dimension min = super.getMinimumSize();
            if (min.width > 40) {
                min.width = 40;
            }

            return min;
        }

        /**
         * Size without the widening above, so other buttons can compare against it without
         * recursing.
         */
        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }

        public void updateState() {
            updateEnabledState();
            setBackground(tradeButton.getBackground());
            setForeground(tradeButton.getForeground());
        }

        private boolean updateEnabledState() {
            // Enabled only for a custom ticket that is not a change ticket, and only while the
            // mirrored trade button is enabled.
            boolean enabled = tradeButton.isEnabled() && OptionsTicket.this.isCustomTicket()
                    && !OptionsTicket.this.isChangeTicket();
            setEnabled(enabled);
            setVisible(tradeButton.isVisible());
            return enabled;
        }
    }

    /**
     * True only on a custom ticket whose layout uses a side control, and only when its misc
     * settings ask for it. Otherwise false.
     */
    private boolean isToggleTradeButtonsWithSide() {
        boolean toggleTradeButtons = false;

        if (customTicket != null &&
                (isLayoutFieldUsed("button.buy.sell") || isLayoutFieldUsed("radio.buy.sell") ||
                        isLayoutFieldUsed("field.side.position.combo") || isLayoutFieldUsed("toggle.button.buy") ||
                        isLayoutFieldUsed("toggle.button.sell"))) {
            final OECustomTicket.MiscSettings misc = customTicket.getMiscSettings();
            toggleTradeButtons = misc.isToggleTradeButtonsWithSide();
        }

        return toggleTradeButtons;
    }

    @Override
    public String doOrderTicketUpdateDestAction(Object destObject) {
        String error = null;

        // Change tickets keep their destination.
        if (isChangeTicket()) {
            return null;
        }

        // Set while the destination is changed in code, so listeners can tell it apart from a user
        // selection. The finally block clears it even if the selection throws.
        inOrderTicketUpdateDestAction = true;
        try {
            destinationCombo.setSelectedItem(destObject);
        } finally {
            inOrderTicketUpdateDestAction = false;
        }

        return error;
    }
    
    
	/**
	 * Returns a non-null error string if side can't be changed, null otherwise.
	 *
	 * @param side - one of the TradeType constants
	 * @return the error string
	 */
	@Override
	public String doOrderTicketUpdateSideAction(final int side) {
		// A change ticket keeps its original side, so no error is reported and no control is
		// touched.
		if (isChangeTicket()) { return null; }
		
		boolean supported = false;
		TradeType ttype = null;
		// Only 1 (BUY) and 2 (SELL) can be applied. 99, 3 and 6 get a named refusal, and any other
		// value gets the generic unsupported message.
		if (side == 1) {
			ttype = TradeType.BUY;
			supported = true;
		}
		else if (side == 2) {
			ttype = TradeType.SELL;
			supported = true;
		}
		else if (side == 99) {
			ttype = TradeType.BUY_COVER;
		}
		else if (side == 3) {
			ttype = TradeType.SELL_SHORT;
		}
		else if (side == 6) {
			ttype = TradeType.SELL_SHORT_EXEMPT;
		}
		if (!supported) {
			if (ttype == null) { return "Unable to Update Side - unsupported trade type (side) " + side; }
			return "Unable to Update Side - options ticket does not support " + ttype.getName();
		}
		// With a Target selected, the radios are not changed. The request succeeds only when it
		// already matches the Target's side.
		final NTarget target = getTargetPluginSelectedTarget();
		if (target != null) {
			final int targetSide = target.getSide();
			if (side == targetSide) { return null; }
			return "Unable to Update Side to " + ttype.getName() + " - the order Target controls the side";
		}
		// The side can be pre-selected only if the layout shows at least one buy/sell control.
		final boolean hasSideSelectorControls = isLayoutFieldUsed("button.buy.sell") ||
		                                        isLayoutFieldUsed("toggle.button.buy") ||
		                                        isLayoutFieldUsed("toggle.button.sell");
		if (!hasSideSelectorControls) { return "Unable to Update Side - the current ticket controls do not support pre-selecting the Side"; }
		String error = null;
		if (side == 1) {
			if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("button.buy.sell"))
			{
				// Selecting the radio alone does not refresh the visible side controls, so the
				// buttons are redone right after.
				buyRadio.setSelected(true);
				updateBuySellButton(true);
			}
			else {
				error = "Unable to Update Side to BUY";
			}
		}
		else if (side == 2) {
			if (isLayoutFieldUsed("toggle.button.sell") || isLayoutFieldUsed("button.buy.sell"))
			{
				sellRadio.setSelected(true);
				updateBuySellButton(true);
			}
			else {
				error = "Unable to Update Side to SELL";
			}
		}
		return error;
	}
	
	/**
	 * @return one of {@link TradeType#BUY} or {@link TradeType#SELL} or <code>null</code>.
	 */
    public TradeType getSelectedTradeType() {
		TradeType ttype = null;
		
		// SELL is checked before BUY, so SELL wins if both radios ever report selected.
		if (sellRadio.isSelected()) {
			ttype = TradeType.SELL;
		}
		else if (buyRadio.isSelected()) {
			ttype = TradeType.BUY;
		}
		return ttype;
	}

	public TradeType getSelectedTradeType(final boolean ifHasBuySellSelectorField) {
		return getSelectedTradeTypeForPriceDefaults();
	}
    
	/**
	 * This returns null whenever the layout has no side control, even though a radio is still
	 * selected underneath. Price defaults then do not lean to either side.
	 */
	public TradeType getSelectedTradeTypeForPriceDefaults() {
		TradeType ttype = null;
		if (isLayoutFieldUsed("field.side.position.combo") || isLayoutFieldUsed("button.buy.sell") ||
		    isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) { // has a Side control
			if (sellRadio.isSelected())
			{
				ttype = TradeType.SELL;
			}
			else if (buyRadio.isSelected()) {
				ttype = TradeType.BUY;
			}
		}
		return ttype;
	}

	private TradeTypeToggleButton getSelectedTradeTypeToggleButton() {
		TradeTypeToggleButton button = null;
		if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) {
			if (buyToggle.isSelected()) {
				button = buyToggle;
			}
			else if (sellToggle.isSelected()) {
				button = sellToggle;
			}
		}
		return button;
	}
	
	/**
	 * The button is disabled first, so any path that finds no selection, or no valid side for the
	 * Target, leaves Send disabled with the disabled colours.
	 */
	private void updateSendButtonState() {
		boolean isBuy = false;
		final NTarget target = getCurrentSelectedTarget();
		sendButton.setEnabled(false);
		// The side/position combo takes precedence. The toggle buttons are only looked at when the
		// combo is not in the layout.
		if (isLayoutFieldUsed("field.side.position.combo")) {
			final QuickTradeComboItem item = (QuickTradeComboItem) sidePositionCombo.getSelectedItem();
			if (item != null) {
				isBuy = item.isBuy();
				final boolean enable = (item.isBuy() && buyRadio.isEnabled()) || (item.isSell() && sellRadio.isEnabled());
				sendButton.setEnabled(enable && (isSideValidForTarget(item.getTradeType(), target) || sidePositionCombo.isCreateTargetMode));
			}
		}
		else if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) {
			final TradeTypeToggleButton button = getSelectedTradeTypeToggleButton();
			if (button != null) {
				isBuy = button == buyToggle;
				final boolean enable = (button == buyToggle && buyRadio.isEnabled()) || (button == sellToggle && sellRadio.isEnabled());
				sendButton.setEnabled(enable && (isSideValidForTarget(button.getTradeType(), target) || button.isCreateTargetMode()));
			}
		}
		// An enabled Send button takes the colours of the BUY or SELL button for the chosen side.
		if (sendButton.isEnabled()) {
			if (isBuy) {
				sendButton.setForeground(buyButton.getForeground());
				sendButton.setBackground(buyButton.getBackground());
			}
			else {
				sendButton.setForeground(sellButton.getForeground());
				sendButton.setBackground(sellButton.getBackground());
			}
		}
		else {
			sendButton.setForeground(LAFSettings.getDisabledTextFgColor());
			sendButton.setBackground(LAFSettings.getDisabledTextBgColor());
		}
	}
	
	private void selectedTradeTypeChanged() {
		int side = -1;
		final TradeType ttype = getSelectedTradeType();
		if (ttype != null) {
			side = ttype.getValue().intValue();
		}
		// Linked windows and plugins are told only when the side value actually changes, not on
		// every selection event.
		if (lastSelectedTradeType != side) {
			lastSelectedTradeType = side;
			cycleDestRecommendMessage(17);
			cycleIOISide();
			// order plugins
			updatePMSComplianceOrderPlugin();
		}
	}
	
	/**
	 * Notifies the destination recommendation of a criteria change and cycles
	 * an order message to any other windows linked to this one.
	 */
	private void cycleDestRecommendMessage(final int eventType) {
		// notify destination recommendation of the criteria change
		getDRInstance().handleDRCriteriaChange(eventType);
		
		// get window number
		final int linked = getLinked();
		// The destination recommendation above is always notified. Only the cycle to linked
		// windows needs a link, a symbol and an account.
		if (0 == linked) { return; }
		// get symbol data
		final SymbolData symbolData = getOrderSymbolData();
		if (null == symbolData) { return; }
		// get account information
		final OEMessageAccount currentAccount = getAccountInfo();
		if (null == currentAccount) { return; }
		
		try {
			String symbol = null;
			if (getSymbolTextField() != null) {
				symbol = getSymbolTextField().getText();
			}
			
			// A cycle message is built only when there is a side, a positive size and a non-blank
			// symbol.
			if (getSelectedTradeType() != null && getSizeField().getInteger() > 0 && symbol != null && symbol.trim().length() > 0) {
				// create cycle message
				final OEMessage orderMessage;
				
				orderMessage = DataOEMessageFactory.createOEMessage((short) 23, currentAccount);
				orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
				orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
				orderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), getSymbolTextField().getText(), getSymbolTextField()));
				final TradeType orderSide = getSelectedTradeType();
				orderMessage.addField(new OEFieldTradeType(orderSide.getValue().intValue()));
				orderMessage.addField(createField(22, getSizeField().getText(), getSizeField()));
				
				CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
				                                   .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
				                                   .put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
			}
		}
		catch (final Exception notifyFieldError) {
			// ignored
		}
		
	}
	
	private void cycleAccountMessage() {
		// get window number
		final int linked = getLinked();
		if (0 == linked) { return; }
		// get symbol data
		final SymbolData symbolData = getSymbolData();
		if (null == symbolData) { return; }
		// get account information
		final OEMessageAccount currentAccount = getAccountInfo();
		if (null == currentAccount) { return; }
		
		CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
		                                   .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
		                                   .put(CycleEventManager.PARAMS.ACCOUNT_MESSAGE, currentAccount));
	}
	
	private void cycleIOISide() {
		// This is cycled only when CompanyBrand.isSAC() is true.
		if (!CompanyBrand.isSAC()) {
			return; // cycle this only if SAC
		}
		final int linked = getLinked();
		if (0 == linked) { return; }
		// get symbol data
		final SymbolData symbolData = getSymbolData();
		if (null == symbolData) { return; }
		
		final TradeType ttype = getSelectedTradeType();
		if (ttype != null) {
			CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, symbolData.getSubscribedSymbolString())
			                                   .put(CycleEventManager.PARAMS.WINDOWNUM, linked)
			                                   .put(CycleEventManager.PARAMS.IOI_SIDE_CYCLE, ttype.getValue()));
		}
	}

	public Style getStyle() { return style; }
	
	/**
	 * Returns 0 when nothing is selected in the combo.
	 */
	public int getTradeTypeFromSidePositionCombo() {
		int tradeType = 0;
		final QuickTradeComboItem tradeItem = (QuickTradeComboItem) sidePositionCombo.getSelectedItem();
		if (tradeItem != null) {
			tradeType = tradeItem.getTradeType();
		}
		return tradeType;
	}
	
	/**
	 * Returns 1 for buy, 2 for sell and 0 for any other button class. A TradeTypeButton counts as
	 * sell only when its label equals SELL_LABEL, ignoring case.
	 */
	public int getTradeTypeFromButton(final JButton tradeButton) {
		int tradeType = 0;
		if (tradeButton instanceof TradeTypeButton) {
			tradeType = 1;
			if (((TradeTypeButton) tradeButton).getText().equalsIgnoreCase(OptionsStrings.SELL_LABEL)) {
				tradeType = 2;
			}
		}
		else if (tradeButton instanceof QuickTradeButton) {
			tradeType = 1;
			if (((QuickTradeButton) tradeButton).isSell()) {
				tradeType = 2;
			}
		}
		return tradeType;
	}
	
	public int getTradeTypeFromToggleButton() {
		int tradeType = 0;
		final TradeTypeToggleButton button = getSelectedTradeTypeToggleButton();
		if (button != null) {
			tradeType = button.getTradeType();
		}
		return tradeType;
	}
	
	
	
	private class ExpirationDateComboBox extends OptionTypeColorComboBox {
		public ExpirationDateComboBox(final ComboBoxModel model) { super(model); }
		
		/**
		 * Expiration entries are coloured only when roots are displayed, since that is when each
		 * entry carries a root option type.
		 */
		@Override
		protected boolean isColoringEnabled() { return displayAsRoots && super.isColoringEnabled(); }
		
		@Override
		public int getOptionType(final Object value) {
			int optionType = -1;
			if (value instanceof ExpireMonthComboBoxItem) {
				final ExpireMonthComboBoxItem item = (ExpireMonthComboBoxItem) value;
				final OptionRootData data = item.getOptionRoot();
				if (data != null) {
					optionType = data.getRootOptionType();
				}
			}
			return optionType;
		}
	}
	
	
	
	private class StrikeComboBox extends OptionTypeColorComboBox {
		public StrikeComboBox(final ComboBoxModel model) { super(model); }
		
		@Override
		public int getOptionType(final Object value) {
			int optionType = -1;
			if (value instanceof StrikePriceComboBoxItem) {
				final StrikePriceComboBoxItem item = (StrikePriceComboBoxItem) value;
				final OptionData data = item.getOptionData();
				if (data != null) {
					optionType = data.getOptionType();
				}
			}
			return optionType;
		}
	}
	
	
	private abstract class OptionTypeColorComboBox extends NJComboBox {
		public OptionTypeColorComboBox(final ComboBoxModel model) {
			super(model);
			setOpaque(true);
			setRenderer(new OptionTypeColorRenderer());
		}
		
		/**
		 * A return of -1 means the value has no option type and gets no option colour.
		 */
		public abstract int getOptionType(final Object value);
		
		protected boolean isColoringEnabled() {
			final OptionTypeFieldColorPrefs optionTypeFieldColorPrefs = OptionTypeFieldColorPrefs.getDefaultPrefs();
			return optionTypeFieldColorPrefs.isColorOptionTicketFields();
		}
		
		private class OptionTypeColorRenderer extends DefaultListCellRenderer {
			
			private Color origBgColor = null;
			private Color origFgColor = null;
			private Border origBorder = null;
			private Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
			private Border selectedBorder = new MatteBorder(1, 1, 1, 1, LAFSettings.getTextFgColor());
			
			private Color bgColor = null;
			private boolean coloringEnabled = false;
			
			public OptionTypeColorRenderer() {
				super();
				setBorder(emptyBorder);
			}
			
			@Override
			public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				
				// With colouring off, the cell keeps the superclass look and paintComponent draws
				// no fill of its own.
				if (!isColoringEnabled()) {
					coloringEnabled = false;
					return this;
				}
				
				// The renderer's own border is captured once, on the first coloured cell. Both
				// borders wrap it in a 1-pixel outer edge, so selected and unselected cells keep
				// the same size.
				if (origBorder == null) {
					origBorder = getBorder();
					if (origBorder == null) {
						// fall back to a default padding
						origBorder = new EmptyBorder(2, 5, 2, 5);
					}
					emptyBorder = BorderFactory.createCompoundBorder(new EmptyBorder(1, 1, 1, 1), origBorder);
					selectedBorder =
					    BorderFactory.createCompoundBorder(new MatteBorder(1, 1, 1, 1, LAFSettings.getTextFgColor()), origBorder);
				}
				
				Border border = null;
				// Index -1 is the combo's closed display area, which shows the plain border and
				// never the selection outline.
				if (index < 0) {
					border = origBorder;
				}
				
				LAFOptionTypeColors.LAFOptionTypeColor color = null;
				boolean optionTypeColorEnabled = false;
				
				final int optionType = getOptionType(value);
				// Colouring is enabled only when the value has an option type whose colour
				// preference is switched on.
				if (optionType != -1) {
					
					final LAFOptionTypeColors colors = LAFSettings.getOptionTypeColors();
					color = colors.getColorPref(optionType);
					if (color != null && color.isEnableColor()) {
						optionTypeColorEnabled = true;
					}
				}
				
				coloringEnabled = optionTypeColorEnabled;
				
				if (coloringEnabled) {
					// The base text colours are read once from LAFSettings and reused for every
					// later cell.
					if (origBgColor == null) {
						origBgColor = LAFSettings.getTextBgColor();
						origFgColor = LAFSettings.getTextFgColor();
					}
					Color fgColor = origFgColor;
					bgColor = origBgColor;
					
					if (index >= 0 && isSelected) {
						bgColor = LAFSettings.getSelectedTextBgColor();
						fgColor = LAFSettings.getSelectedTextFgColor();
					}
					
					// Option colours override the selection colours. A selected coloured entry is
					// marked by the outlined border instead.
					if (optionType != -1) {
						fgColor = color.getFgColor();
						bgColor = color.getBgColor();
						if (index >= 0 && isSelected) {
							border = selectedBorder;
						}
					}
					setForeground(fgColor);
					setBackground(bgColor);
				}
				
				setOpaque(true);
				setFont(list.getFont());
				if (border == null) {
					border = emptyBorder;
				}
				setBorder(border);
				
				return this;
			}
			
			@Override
			public void paintComponent(final Graphics g) {
				if (coloringEnabled) {
					// Under Nimbus the fill uses alpha 220 of 255, so it is slightly translucent.
					// The rounded rectangle starts at x=2 and is 10 wider than the cell, so the
					// clip cuts off its right end and only the left corners show. For example,
					// with w=100 the shape runs from 2 to 112 and is clipped at 100.
					if (LAFSettings.isNimbusLookAndFeel()) {
						final Color rcColor = new Color(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), 220);
						final Graphics2D g2d = (Graphics2D) g.create();
						
						final int w = getWidth();
						final int h = getHeight();
						
						// creates translucent background rectangle
						g2d.setColor(rcColor);
						final Shape clip = new Rectangle2D.Float(0, 0, w, h);
						g2d.clip(clip);
						// Cells 10 pixels or smaller in either direction are filled whole, because
						// the rounded inset would leave little visible colour.
						if (w > 10 && h > 10) {
							g2d.fillRoundRect(2, 1, w + 10, h - 2, 4, 3);
						}
						else {
							g2d.fillRect(0, 0, w, h);
						}
						g2d.dispose();
					}
					else {
						final Graphics2D g2d = (Graphics2D) g.create();
						g2d.setColor(bgColor);
						g2d.fillRect(0, 0, getWidth(), getHeight());
						g2d.dispose();
					}
				}
				// The fill is painted before the superclass so the label text is drawn on top of
				// it.
				super.paintComponent(g);
			}
		}
	}
	
	
	private StrikePriceComboBoxItem.StrikeDisplayStyle getStrikeComboDisplayStyle() {
		StrikePriceComboBoxItem.StrikeDisplayStyle displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_SYMBOL; // default
		final boolean isStrikeStyle2 = isLayoutFieldUsed("field.option.strike.style2");
		if (isStrikeStyle2) {
			if (displayAsRoots) {
				// Without an expiration field, the strike entries must carry the root and date
				// themselves, whether or not roots are displayed.
				if (!isLayoutFieldUsed("field.option.expiration")) {
					displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_CALLPUT_ROOT_DATE;
				}
				else {
					displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_CALLPUT_ONLY;
				}
			}
			else {
				if (!isLayoutFieldUsed("field.option.expiration")) {
					displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_CALLPUT_ROOT_DATE;
				}
				else {
					displayStyle = StrikePriceComboBoxItem.StrikeDisplayStyle.PRICE_CALLPUT_ROOT_NO_DATE;
				}
			}
		}
		return displayStyle;
	}
	
	
	protected class OptionTypeIndicator extends NColoredButton {
		public OptionTypeIndicator() {
			super(" ");
			setName("field.optionTypeIndicator");
			setFocusable(false);
		}
		
		@Override
		public Dimension getPreferredSize() {
			final Dimension pref = super.getPreferredSize();
			// The indicator is kept at least square, so its one-character text does not shrink it
			// to a sliver.
			if (pref.width < pref.height) {
				pref.width = pref.height;
			}
			return pref;
		}
		
		public void setOptionData(final OptionData data) {
			Color fgColor = LAFSettings.getLabelFgColor();
			Color bgColor = LAFSettings.getPanelBgColor();
			// The indicator is reset to a blank neutral state first, so every early return below
			// leaves no stale type from the previous option.
			setIcon(null);
			setText(" ");
			setBackground(bgColor);
			setForeground(fgColor);
			
			if (data == null) {
				return;
			}
			
			// Options on a future underlier show no type indicator.
			if (ocDataModel != null && ocDataModel.isFutureUnderlier()) {
				return;
			}
			
			final int optionType = data.getOptionType();
			final LAFOptionTypeColors colors = LAFSettings.getOptionTypeColors();
			final LAFOptionTypeColors.LAFOptionTypeColor color = colors.getColorPref(optionType);
			if (color == null) {
				return;
			}
			
			final String text = color.getIconText();
			final String tooltip = color.getDisplayName();
			// The icon text and tooltip come from the preference even when its colour is off. Only
			// the colours fall back to the panel defaults.
			if (color.isEnableColor()) {
				fgColor = color.getFgColor();
				bgColor = color.getBgColor();
			}
			setText(text);
			setToolTipText(tooltip);
			setBackground(bgColor);
			setForeground(fgColor);
		}
	}

    /**
     * Builds one example row for a basket import file. Each header entry must be matched by
     * exactly one order entry so the columns stay aligned. Columns exist only for layout fields in
     * use, and a column's value is left empty rather than dropped. Any exception is printed and
     * swallowed, leaving both lists with whatever was added before it.
     */
    @Override
    public void createBasketImportExample(List<String> header, List<String> order, List<String> notesAndHints)
    {
        try
        {
            addImportTemplateOptionSymbolFields(header, order, notesAndHints);

            String optionPos = null;
            Object optionPosObj = positionCombo.getSelectedItem();
            if (optionPosObj != null)
            {
                String tmp = optionPosObj.toString();
                if (OptionsStrings.OPEN_LABEL.equalsIgnoreCase(tmp))
                {
                    optionPos = OptionsStrings.OPEN_LABEL;
                }
                else if (OptionsStrings.CLOSE_LABEL.equalsIgnoreCase(tmp))
                {
                    optionPos = OptionsStrings.CLOSE_LABEL;
                }
            }
            // When the selection matches neither label, the value lists both choices as a hint,
            // e.g. "<open> or <close>".
            if (optionPos == null || optionPos.length() == 0)
            {
                optionPos = OptionsStrings.OPEN_LABEL + " or " + OptionsStrings.CLOSE_LABEL;
            }
            header.add(OEBasketFieldBundle.OPTION_POSITION_TITLE);
            order.add(optionPos);
            
            String equityPos = null;
            Object equityPosObj = equityPosCombo.getSelectedItem();
            if (equityPosObj != null)
            {
                String tmp = equityPosObj.toString();
                // The full cover labels shown in the combo are written as their short labels in
                // the import file.
                if (OptionsStrings.UNCOVER_FULL_LABEL.equalsIgnoreCase(tmp))
                {
                    equityPos = OptionsStrings.UNCOVER_LABEL;
                }
                else if (OptionsStrings.COVER_FULL_LABEL.equalsIgnoreCase(tmp))
                {
                    equityPos = OptionsStrings.COVER_LABEL;
                }
            }
            if (equityPos == null || equityPos.length() == 0)
            {
                // Same hint form as the option position, listing both short labels.
                equityPos = OptionsStrings.COVER_LABEL + " or " + OptionsStrings.UNCOVER_LABEL;
            }
            header.add(OEBasketFieldBundle.EQUITY_POSITION_TITLE);
            order.add(equityPos);            

            String side = getSideForExampleImport();
            header.add(OEBasketFieldBundle.SIDE_TITLE);
            order.add(side);

            
            int size = sizeField.getInteger();
            header.add(OEBasketFieldBundle.ORDER_SIZE_TITLE);
            order.add(Integer.toString(size));

            String account = null;
            OEMessageAccount currentAccount = super.getAccountInfo();
            if (currentAccount != null)
            {
                account = currentAccount.getAccountName();
            }
            if (account == null)
            {
                // Placeholder text when no account name is available.
                account = "account";
            }
            header.add(OEBasketFieldBundle.ACCOUNT_TITLE);
            order.add(account);

            String orderTypeStr = null;
            OEFieldOrderType orderTypeField = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
            if (orderTypeField != null)
            {
                orderTypeStr = orderTypeField.getDisplayString();
            }

            // With no order type selected, the example uses MKT. The field object is replaced too,
            // so the price columns are built for a non-null type.
            if (orderTypeStr == null)
            {
                orderTypeStr = "MKT";
                orderTypeField = new OEFieldOrderType("MKT");
            }
            header.add(OEBasketFieldBundle.ORDER_TYPE_TITLE);
            order.add(orderTypeStr);

            addImportTemplateOrderPrice(header, order, orderTypeField, limitPriceField, stopPriceField);

            // The display size column is added only when the box is checked, the field is enabled
            // and the size is above 0.
            if (displaySizeCheckBox.isSelected())
            {
                int reserve = displaySizeField.getInteger();
                if (reserve > 0 && displaySizeField.isEnabled())
                {
                    header.add(OEBasketFieldBundle.DISPLAY_SIZE_TITLE);
                    order.add(Integer.toString(reserve));
                }
            }

            OEFieldTerm termField = null;
            String term = (String) expireCombo.getSelectedItem();
            // With no term selected, the display string of term 0 is used.
            if (term == null)
            {
                termField = new OEFieldTerm(0);
                term = termField.getDisplayString();
            }
            header.add(OEBasketFieldBundle.TIF_TITLE);
            order.add(term);

            String dest = null;
            if (isCustomDest)
            {
                dest = customDestName;
            }
            // Falls back to the selected destination when there is no custom destination or its
            // name is null.
            if (dest == null)
            {
                OEFieldDestination destField = getSelectedDestination();
                if (destField != null)
                {
                    dest = destField.getDestination();
                    // A destination named "None" counts as no destination and falls through to the
                    // label text.
                    if ("None".equalsIgnoreCase(dest))
                    {
                        dest = null;
                    }
                }
            }
            if (dest == null)
            {
                // Last fallback: the destination label text, lowercased and trimmed.
                dest = destLabel.getText().toLowerCase().trim();
            }
            header.add(OEBasketFieldBundle.DESTINATION_TITLE);
            order.add(dest);

            // The strategy header is always added, so every path below must add exactly one order
            // value, either the name or "".
            header.add(OEBasketFieldBundle.BROKER_STRATEGY_TITLE);
            boolean strategyAdded = false;
            AlgoStrategy strategy = null;
            if (exDestCombo.isEnabled())
            {
                strategy = currentAlgoStrategy;
                if (strategy != null)
                {
                    if (currentAlgoStrategyView != null)
                    {
                        // Copies the view's current edits into the strategy before its name and
                        // example parameters are read.
                        currentAlgoStrategyView.saveToStrategy();
                    }
                    String name = strategy.getName();
                    if (isCustomDest)
                    {
                        // For a custom destination, the custom strategy name replaces the
                        // strategy's own name.
                        name = customDestStrategy;
                    }
                    if (name != null && !name.equals(AlgoStrategyNone.NONE_NAME))
                    {
                        order.add(name);
                        strategyAdded = true;
                    }
                    else
                    {
                        // strategy is None, no strategy
                        strategy = null;
                    }
                }
            }
            if (!strategyAdded)
            {
                order.add("");
            }

            // Algo parameters are written only for a non-custom destination whose strategy has a
            // non-empty example string, so this column may be absent.
            if (!isCustomDest && strategy != null)
            {
                String algoParameterStr = strategy.getExamplePipedImportString();
                if (algoParameterStr != null && algoParameterStr.length() > 0)
                {
                    header.add(OEBasketFieldBundle.ALGO_PARAMETERS_TITLE);
                    order.add(algoParameterStr);
                    // Algo template Hint
                    addImportTempleteAlgoStrategyHints(notesAndHints);
                }
            }

            SubAccount subAccount = null;
            // The header is added whenever the sub account field is in the layout. A null or
            // "none" sub account gives an empty value.
            boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
            if (subAccountFieldUsed)
            {
                header.add("Sub Account");
                subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                if (subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount())

                {
                    order.add(subAccount.getName());
                }
                else
                {
                    order.add("");
                }
            }

            boolean fieldUsed = isLayoutFieldUsed("field.memo");
            if (fieldUsed)
            {
                header.add("Memo");
                String memo = memoTextField.getText();
                // Blank text gives an empty value. Other text is trimmed before it is written.
                if (Util.isNotEmpty(memo, true))
                {
                    memo = memo.trim();
                    order.add(memo);
                }
                else
                {
                    order.add("");
                }
            }

            fieldUsed = isLayoutFieldUsed("field.custom.text1");
            if (fieldUsed)
            {
                header.add("CustomText1");
                String customText = customText1.getText();
                if (Util.isNotEmpty(customText, true))
                {
                    customText = customText.trim();
                    order.add(customText);
                }
                else
                {
                    order.add("");
                }
            }

            fieldUsed = isLayoutFieldUsed("field.custom.text2");
            if (fieldUsed)
            {
                header.add("CustomText2");
                String customText = customText2.getText();
                if (Util.isNotEmpty(customText, true))
                {
                    customText = customText.trim();
                    order.add(customText);
                }
                else
                {
                    order.add("");
                }
            }

            fieldUsed = isLayoutFieldUsed("field.custom.text3");
            if (fieldUsed)
            {
                header.add("CustomText3");
                String customText = customText3.getText();
                if (Util.isNotEmpty(customText, true))
                {
                    customText = customText.trim();
                    order.add(customText);
                }
                else
                {
                    order.add("");
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Returns "BUY", "SELL", or "BUY or SELL" when the side cannot be determined. A trade type of
     * 0 means no layout control gave a side.
     */
    private String getSideForExampleImport()
    {
        String side = null;

        int tradeType = 0;
        if (isLayoutFieldUsed("radio.buy.sell") || isLayoutFieldUsed("button.buy.sell"))
        {
            TradeType selectedTradeType = getSelectedTradeType();
            if (selectedTradeType != null)
            {
                tradeType = selectedTradeType.getValue();
            }
        }
        else if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell"))
        {
            tradeType = getTradeTypeFromToggleButton();
        }
        else if (isLayoutFieldUsed("field.side.position.combo"))
        {
            tradeType = getTradeTypeFromSidePositionCombo();
        }
        // When a control gave a side, the text still comes from the radio buttons, whichever
        // control was used.
        if (tradeType != 0)
        {
            if (sellRadio.isSelected())
            {
                side = "SELL";
            }
            else if (buyRadio.isSelected())
            {
                side = "BUY";
            }
        }
        else
        {
            // With no selected side, the side is inferred only when exactly one of the buy and
            // sell buttons is enabled.
            if (sellButton.isEnabled() && !buyButton.isEnabled())
            {
                side = "SELL";
            }
            else if (buyButton.isEnabled() && !sellButton.isEnabled())
            {
                side = "BUY";
            }
        }
        if (side == null)
        {
            side = "BUY or SELL";
        }

        return side;
    }

    protected void updateCommodityRiskState(final OEFieldDestination dest, final boolean resetDefaults)
    {
        // Passes whether the commodity risk field is in the layout along with the destination and
        // reset flag.
        comdtyRiskCombo.updateCommodityRiskState(dest, resetDefaults, isLayoutFieldUsed("field.commodity.risk"));
    }

    @Override
    public void setMasterView(OEMasterView masterView)
    {
        super.setMasterView(masterView);
        // The target details panel depends on the master view, so it is rebuilt once the view is
        // set.
        initTargetDetailsPanel();
    }

    @Override
    public void notifyCurrentActiveView(boolean isActiveView)
    {
        super.notifyCurrentActiveView(isActiveView);
        // Rebuilt on every activation change so the panel follows the current layout's
        // "target.plugin.panel" flag.
        initTargetDetailsPanel();
    }

    private void initTargetDetailsPanel()
    {
        super.initTargetDetailsPanel(targetDetailsHolderPanel, isLayoutFieldUsed("target.plugin.panel"), OECustomTicket.SecurityType.TARGET_OPTIONS);
    }

    /**
     * Sets the limit price fields to market price when the selected order type is displayed as market.
     */
    @Override
    public void checkIfLimitPriceShouldBeMarket()
    {
        // A null order type counts as not market, so the prices are left unchanged.
        final OEFieldOrderType otype = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
        final boolean displayAsMarket = otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger());

        if (displayAsMarket)
        {
            // All three limit price fields are reset together so the buy and sell variants match
            // the main field.
            limitPriceField.setToMarketPrice();
            limitPriceFieldBuy.setToMarketPrice();
            limitPriceFieldSell.setToMarketPrice();
        }
    }

}
