package com.rentazo.fa.view.oe.futures;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.lme.LMEMetalsUtil;
import com.rentazo.fa.data.oe.DataOEMessageFactory;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldAction;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OERefIDsData;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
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
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.RequestCompleteListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.plugin.targetManager.TargetDetailPanel;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.HasExampleImportTemplate;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.RESTExampleImportTemplate;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.BrokerStrategySettingsPanel;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.action.IncrementActionListener;
import com.rentazo.fa.view.action.IncrementEvent;
import com.rentazo.fa.view.action.OKButtonNotifier;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.AutoSendOrderActionHandler;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.OEActionUtil;
import com.rentazo.fa.view.action.defaultactions.orderchangeticket.UpdateAutoSendOrderPanel;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTimeSpinner;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFFocusCheckBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.mm.OEMMParentView;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.CommodityRiskField;
import com.rentazo.fa.view.oe.ComplianceOverrideCheckBox;
import com.rentazo.fa.view.oe.CreateTargetTicket;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEDestinationExtraInfoEntryPanel;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEMenuConstants;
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
import com.rentazo.fa.view.oe.algo.extrainfo.AlgoStrategyViewExtraInfo;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorButton;
import com.rentazo.fa.view.oe.calculator.QuantityCalculatorListener;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.CustomColumnTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomRowTicket;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.NotionalValueField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTargetTicketDefs;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.plugin.ChangeTicketPluginParent;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.OEMessageUtil;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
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
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.PlainDocument;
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
	 * Each style's preferenceKey is what gets written to the "oe.view.futures.viewStyle"
	 * preference, so renaming a key leaves saved preferences unmatched and lookup returns null for
	 * them.
	 */
	public enum ViewStyle {
		// the preference key of the selected style is stored in the preferences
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
		 * Find the ViewStyle associated with a preference key value, ignoring case.
		 * 
		 * @param prefKey may be null
		 * @return ViewStyle instance or null if none exists
		 */
		public static ViewStyle lookupPreferenceKey(String prefKey) {
			// A null key returns null instead of throwing. Matching ignores case, so "STYLEB" and
			// "styleb" both resolve to STYLEB.
			if (prefKey != null) {
				ViewStyle[] all = values();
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

	// these labels are used in multiple views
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
    
    // ////////////////////////////////////
    // -- FIELDS
    // ////////////////////////////////////
    private final JLabel destinationLabel = new LAFFocusLabel("Destination");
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
    /**
     * The trailing number is the spinner's column width.
     */
    protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
    /**
     * Input field for the limit price
     */
    protected final SpinnerSkin.StyledPriceSpinner limitPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);
    protected final SpinnerSkin.StyledPriceSpinner buyLimitPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, PRICE_WIDTH_COLUMNS, false, true);
    protected final SpinnerSkin.StyledPriceSpinner sellLimitPriceField =
            SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, PRICE_WIDTH_COLUMNS, false, true);
    /**
     * Input field for the display size
     */
    protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(SpinnerSkin.Style.NORMAL, 6);
    /**
     * Input field for the stop price
     */
    protected final SpinnerSkin.StyledPriceSpinner stopPriceField = SpinnerSkin.createStyledPriceSpinner(SpinnerSkin.Style.NORMAL, 7, false, true);

    protected final SizeLeavesLabelPanel sizeLeavesLabels = new SizeLeavesLabelPanel();
    /**
     * Size and force size inputs
     */
    protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();
    /**
     * The false flag marks the one-letter B and A buttons. The quote display buttons below pass
     * true and start with a single space as their text.
     */
    protected final PriceButton bidButton = new PriceButton(B_BID_LABEL, false);
    protected final PriceButton askButton = new PriceButton(A_ASK_LABEL, false);
    /**
     * Buttons that indicate Last, Bid, Ask and Mid prices
     */
    private final PriceButton lastPriceButton = new PriceButton(" ", true);
    private final PriceButton bidPriceButton = new PriceButton(SPACE, true);
    private final PriceButton askPriceButton = new PriceButton(SPACE, true);
    private final PriceButton midPriceButton = new PriceButton(SPACE, true);

    /**
     * This starts selected to match DEFAULT_FUTURES_IS_BUY_SELECTED.
     */
    protected final JRadioButton buyRadio = new JRadioButton(BUY_STRING, true);

    // Sell Radio Button
    protected final JRadioButton sellRadio = new JRadioButton(FuturesTicket.SELL_STRING);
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

  // Buttons for switching between trade types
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

  // Button to send the order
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

  // Checkbox for held orders
  protected final HeldCheckBox jcbHeld = new HeldCheckBox();

  // TextField for SpecialHandlingInstructions
  protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

    protected final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);

	// The createTargetField object is used to hold the check box.
	private final CreateTargetTicket createTargetField = new CreateTargetTicket(this);

    // ////////////////////////////////
    // -- Change Order --
    // ////////////////////////////////
    protected final ChangeOrderAdjTarget adjTargetField = new ChangeOrderAdjTarget(this);

  // Compliance Checkbox
  protected final ComplianceOverrideCheckBox complianceOverrideCheckBox = new ComplianceOverrideCheckBox();

  // CommodityRisk
  protected final CommodityRiskField comdtyRiskCombo = new CommodityRiskField();

    protected final JPanel targetDetailsHolderPanel = new JPanel();

    private final JLabel customText1Label = new LAFFocusLabel(CUSTOM_TEXT_1);
    private final JLabel customText2Label = new LAFFocusLabel(CUSTOM_TEXT_2);
    private final JLabel customText3Label = new LAFFocusLabel(CUSTOM_TEXT_3);
    private final JLabel subAccountLabel = new LAFFocusLabel(SUB_ACCOUNT);
    
    // /////////////////////////
    // -- Custom Text Fields --
    // /////////////////////////
    protected final JTextField customText1 = new JTextField();
    protected final JTextField customText2 = new JTextField();
    protected final JTextField customText3 = new JTextField();
    
    // ///////////////
    // -- Sub Account
    // ///////////////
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

	// mainStylePanel contains the Futures Layout
	private final JPanel mainStylePanel = new JPanel();

    private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;

    private NTarget cycledTarget = null;
    private SymbolData targetHasSetDefaultsSymbolData = null;

	// True for a change-order ticket
	private boolean isChangeTicket = false;

    private boolean initializing = true;
    private boolean needsLimitPrice = false;
    private boolean expertMode = false;

	// Labels the strategy field as instructions when set
	private boolean exDestIsInstruction = false;
    private boolean exDestMouseFocused = false;
    private boolean colorRenderedButtons = true;

    protected boolean origShowToolbar = false;
    /**
     * A new ticket starts in the default style until a preference or caller changes it.
     */
    protected ViewStyle viewStyle = DEFAULT_FUTURES_VIEW_STYLE;

    private OEViewMorph viewMorph = OEViewMorph.FUTURES;

	// Custom ticket loaded from the preference key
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
    // /////////////////
    // -- UDS ORDERS --
    // /////////////////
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

	private class ExpertItemListener implements ItemListener
	{

		@Override
		public void itemStateChanged(ItemEvent e)
		{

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

    private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

	// The Do Order On Enter (DOOE) key listener
	private KeyListener enterSendsOrderKeyListener = null;

    private boolean bFuturesSpread = false;

    /**
     * Leg symbols already subscribed for the current spread, in the form the leg attribute gave
     * them. A symbol is listed at most once.
     */
    private List<String> spreadLegSymbols = new ArrayList<String>();
    private HashMap<String, String> legSymbolToSubscribeSymbolMap = new HashMap<String, String>();

    /**
     * Keys are subscription strings, and an entry must exist before its symbol update arrives or
     * the update is ignored.
     */
    private HashMap<String, SymbolData> spreadSymbolDataMap = new HashMap<String, SymbolData>();

    private SpreadSymbolChangeListener spreadSymbolChangeListener = new SpreadSymbolChangeListener();

    public FuturesTicket(MainFrame parentFrame)
    {
        this(parentFrame, DEFAULT_FUTURES_VIEW_STYLE, null, false, true);
    }

    public FuturesTicket(MainFrame parentFrame, boolean isChangeTicket)
    {
        this(parentFrame, DEFAULT_FUTURES_VIEW_STYLE, null, isChangeTicket, true);
    }

    public FuturesTicket(MainFrame parentFrame, ViewStyle viewStyle, OECustomTicket ticket,
            boolean isChangeTicket, boolean showToolbar)
    {
        // Coloured buttons stay off during construction; doInit turns them on only for a plain
        // FuturesTicket that was not launched by click trading.
        setColorRenderedButtons(false);
        this.isChangeTicket = isChangeTicket;
        this.viewStyle = viewStyle;
        this.mainFrame = parentFrame;
        this.origShowToolbar = showToolbar;
        customTicket = ticket;
        if (customTicket != null)
        {
            wizardCustomTicket = true;
        }
        // initLockPanelCallback runs only after the whole ticket, including subclass parts, is
        // built.
        constructorInit();
        initLockPanelCallback();
    }

    public void constructorInit()
    {
        doInit();
    }

    /**
     * Order matters: initPrivate builds the components that initSubclass may change, the font is
     * applied to all of them, and listeners are attached last, so values set during setup are in
     * place before any listener exists.
     */
    public void doInit()
    {
        initPrivate();
        initSubclass();
        initFont(getCurrentFont());
        addListeners();

        // This runs after initPrivate, so origShowToolbar sets the final toolbar visibility, also
        // for change tickets.
        if (futuresToolBar != null)
        {
            futuresToolBar.setVisible(origShowToolbar);
        }
        setInitialFocus();

        initializing = false;
        // Exact class check, so subclasses never get coloured rendered buttons from here.
        if (this.getClass() == FuturesTicket.class && !launchedByClickTrading())
        {
            setColorRenderedButtons(true);
            setRenderedButtonsColor();
        }
        // Runs after setup so the metals bar reflects the click-trading flag and change-ticket
        // state.
        updateLMEMetalBarState();
        log.info("Futures Ticket created");
    }

    @Override
    public void setLaunchedByClickTrading(boolean isLaunchedByClickTrading)
    {
        super.setLaunchedByClickTrading(isLaunchedByClickTrading);
        // The click-trading flag can change after construction, so the metals bar visibility is
        // recomputed.
        updateLMEMetalBarState();
    }

    private void updateLMEMetalBarState()
    {
        // The metals bar and lookup button are hidden on change tickets and on click-trading
        // tickets.
        boolean show = !launchedByClickTrading() && !isChangeTicket;
        metalsToolBar.getMetalsButtonBar().setVisible(show);
        metalsLookupButton.getMetalsLookupButton().setVisible(show);
    }

    protected void setColorRenderedButtons(boolean colorRenderedButtons)
    {
        this.colorRenderedButtons = colorRenderedButtons;
    }

    @Override
    public boolean isChangeTicket()
    {
        return isChangeTicket;
    }

    /**
     * Subclass initialization
     */
    protected void initSubclass()
    {
    }

    /**
     * Initialize private part of sub-class
     */
    private void initPrivate()
    {
        // The view style and custom ticket key are written into the defaults before setDefaults,
        // so updateDefaults later reads this ticket's style.
        OrderEntryDefaults globalDefaults = OESettingsData.getClonedDefaults();
        globalDefaults.setProperty(null, "oe.view.futures.viewStyle", viewStyle.getPreferenceKey());
        // The custom ticket key is stored only for the CUSTOM style with a ticket given; otherwise
        // it is left as it was.
        if (ViewStyle.CUSTOM.equals(viewStyle) && null != customTicket)
        {
            globalDefaults.setProperty(null, "oe.view.futures.customTicketKey", customTicket.getTicketKey());
        }
        globalDefaults.setFont(getCurrentFont());
        setDefaults(globalDefaults);

        // Urgency fields are set up before initComponents configures the rest of the inputs.
        super.initUrgencyFields();
        initComponents();

        // Built after the components, and shared as the common toolBar, so symbolField can be
        // linked to it further down.
        futuresToolBar = new FuturesTicketToolBar(this, 0, true, true, launchedByClickTrading());
        //Initialize common tool bar
        toolBar = futuresToolBar;
        if (isChangeTicket)
        {
            futuresToolBar.setVisible(false);
        }

        // Must be set before setViewStyle, which builds the style panel using compRowSpec.
        if (OSUtil.isMac())
        {
            compRowSpec = "d";
        }
        setViewStyle(viewStyle, true);

        // One grow column. Rows hold the style panel, algo parameters, the DR panel and the UDS
        // target panel.
        setLayout(new FormLayout("fill:default:grow", "pref, pref, pref, default, default"));

        add(new NCollapsiblePanel(mainStylePanel), cell.xy(1, 1));

        add(algoStrategyParametersPanel, cell.xy(1, 2));

        add(getDRInstance().getDRPanel(), cell.xy(1, 3));
        if (isChangeTicket)
        {
            // The base class returns null, so nothing is added unless a subclass supplies a bar.
            changeViewButtonBar = initChangeViewButtonBar();
            if (changeViewButtonBar != null)
            {
                add(new NCollapsiblePanel(changeViewButtonBar), cell.xy(1, 3));
            }
        }
        add(udsTargetPanel, cell.xy(1, 5));

        // Applied after layout so every component exists when defaults are pushed into it.
        updateDefaults(getDefaults(), false);
        updateViewPreferences();
        // Set cycle elements to defaults.
        updateCycleDefaults(true);

        // Needs futuresToolBar, so it has to stay after the toolbar is created.
        symbolField.setToolBar(futuresToolBar);
        symbolField.setLinkButton(futuresToolBar.getLinkButton());

        // Change tickets start with the symbol unlinked
        if (this.isChangeTicket)
        {
            symbolField.getLinkButton().setLinked(0);
        }

        addComponentNames();
    }

    private void addComponentNames()
    {
        // Fixed component names, set once all components exist.
        symbolField.setName("ticket.futures.field.symbol");
        orderTypeCombo.setName("field.combobox.order.type");
        destinationCombo.setName("field.combobox.destination");
        exDestCombo.setName("field.exdest");
        expireCombo.setName("field.combobox.expire");
        memoTextField.setName("field.memo.text");
        displaySizeCheckBox.setName("field.checkbox.display.size");
        sizeField.setName("field.size");
        limitPriceField.setName("field.limit.price");
        buyLimitPriceField.setName("field.buy.limit.price");
        sellLimitPriceField.setName("field.sell.limit.price");
        displaySizeField.setName("field.display.size");
        stopPriceField.setName("field.stop.price");
        buyRadio.setName("button.radio.buy");
        sellRadio.setName("button.radio.sell");
        buySellButton.setName("button.buy.sell");
        buyButton.setName("button.buy");
        sellButton.setName("button.sell");
        buyToggle.setName("button.buy.toggle");
        sellToggle.setName("button.sell.toggle");
        sendButton.setName("button.send");
        bidButton.setName("button.bid");
        askButton.setName("button.ask");
        lastPriceButton.setName("button.last.price");
        bidPriceButton.setName("button.bid.price");
        askPriceButton.setName("button.ask.price");
        midPriceButton.setName("button.mid.price");
        jcbHeld.setName("checkbox.held");
        customText1.setName("field.custom.text1");
        customText2.setName("field.custom.text2");
        customText3.setName("field.custom.text3");
        subAccountCombo.setName("field.combobox.subAccount");
        comdtyRiskCombo.setName("field.combobox.comdtyRisk");
    }

    /**
     * Hook for subclasses; null means no change-view bar.
     */
    protected JPanel initChangeViewButtonBar()
    {
        return null;
    }

    /**
     * Initialize components
     */
    private void initComponents()
    {
        initCancelButtons();

        symbolField.setColumns(11);
        // Small minimum size lets the symbol field shrink in narrow layouts.
        symbolField.setMinimumSize(new Dimension(20, 20));
        // The symbol is applied when focus leaves the field as well, not only on Enter.
        symbolField.setFireOnLostFocus(true);
        symbolField.setSelectAllOnFocusGained(true);

        symbolDescLabel.setText(symbolLabel.getText());

        // Clicks on the size grid update the size field and move focus to it
        sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.FUTURES)
        {
            @Override
            public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode,
                    SizeButtonGrid.IntegerOrStringWrapper quantity, boolean isRightClick)
            {
                // Size changes are resolved against the current symbol data; focus then moves to
                // the size field.
                super.updateSizeSpinnerValue(FuturesTicket.this.sizeField, isClearButton, isReplaceSizeClickMode,
                        quantity, isRightClick, FuturesTicket.this.getSymbolData());
                FuturesTicket.this.sizeField.requestFocusInWindow();
            }
        };
        // Two rows of three, i.e. six quantity buttons filled from the futures defaults.
        sizeButtonGrid.setGridSize(2, 3);
        sizeButtonGrid.setQuantityValues(SizeButtonGrid.defaultQuantitiesFutures);

        initSpinner(sizeField);
        // Order size starts at 1 and display size at 0.
        sizeField.setValue(1);
        sizeLeavesFields.setColumns(6);
        sizeLeavesFields.setIncrement(1.0);

        sizeField.initIncDecClickListener();

        initSpinner(limitPriceField);
        limitPriceField.setColumns(7);
        limitPriceField.setValue(0.0);
        limitPriceField.setIncrement(0.01);
        // Only the plain limit price field stays editable for market orders.
        limitPriceField.setAllowEditOnMarket(true);

        initSpinner(buyLimitPriceField);
        buyLimitPriceField.setColumns(7);
        buyLimitPriceField.setValue(0.0);
        buyLimitPriceField.setIncrement(0.01);
        buyLimitPriceField.setIsBuyLimitPriceField();

        initSpinner(sellLimitPriceField);
        sellLimitPriceField.setColumns(7);
        sellLimitPriceField.setValue(0.0);
        sellLimitPriceField.setIncrement(0.01);
        sellLimitPriceField.setIsSellLimitPriceField();

        // Increment/decrement listeners are attached after each spinner's value and step are set.
        limitPriceField.initIncDecClickListener();
        buyLimitPriceField.initIncDecClickListener();
        sellLimitPriceField.initIncDecClickListener();

        // Strict parsing on all four price fields; the size spinners keep their own parsing.
        limitPriceField.setLenientParse(false);
        buyLimitPriceField.setLenientParse(false);
        sellLimitPriceField.setLenientParse(false);
        stopPriceField.setLenientParse(false);

        // Prototype values fix the combo widths whatever the contents; e.g. eight characters for
        // order type.
        orderTypeCombo.setPrototypeDisplayValue("XXXXXXXX");
        orderTypeCombo.setMaximumRowCount(15);
        ListCellRenderer origRenderer = orderTypeCombo.getRenderer();
        // Wraps the existing renderer rather than replacing it, so its base rendering stays.
        orderTypeCombo.setRenderer(new OrderTypeComboRenderer(origRenderer));

        // Destination starts disabled.
        destinationCombo.setEnabled(false);

        exDestCombo.setPrototypeDisplayValue("XXXXXXXXXX");
        exDestCombo.setMaximumRowCount(15);
        expireCombo.setPrototypeDisplayValue("XXXXXXX");
        // Slightly smaller font than the rest of the ticket, at least 9 points
        expireGTDLabel = new JLabel()
        {
            @Override
            public void setFont(Font font)
            {
                // About 90 % of the ticket font, rounded, at least 9 pt but never larger than the
                // given font. E.g. 12 pt gives 11 pt (10.8 + 0.5 = 11.3); 8 pt would give 9 but is
                // capped back to 8.
                int size = (int) (font.getSize() * 0.9 + 0.5);
                if (size < 9)
                {
                    size = 9;
                }
                if (size > font.getSize())
                {
                    size = font.getSize();
                }

                font = font.deriveFont((float) size);
                super.setFont(font);
            }
        };
        expireGTDLabel.setText("");
        expireGTDLabel.setForeground(LAFSettings.getReadOnlyLabelColor());
        expireGTDLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));

        // Length limits: memo 120 characters, custom text 1 and 2 31 each, custom text 3 127.
        memoTextField.setDocument(new LimitLenDocument(120, memoTextField));
        memoTextField.setColumns(10);
        customText1.setDocument(new LimitLenDocument(31, customText1));
        customText1.setColumns(10);
        customText2.setDocument(new LimitLenDocument(31, customText2));
        customText2.setColumns(10);
        customText3.setDocument(new LimitLenDocument(127, customText3));
        customText3.setColumns(10);

        subAccountCombo.setPrototypeDisplayValue("XXXXXXXXXXX");

        initCheckBox(displaySizeCheckBox);
        // The display size option starts unchecked and disabled.
        displaySizeCheckBox.setSelected(false);
        displaySizeCheckBox.setEnabled(false);

        initSpinner(displaySizeField);
        displaySizeField.setColumns(6);
        displaySizeField.setValue(0);
        displaySizeField.setIncrement(1.0);
        displaySizeField.initIncDecClickListener();

        initSpinner(stopPriceField);
        stopPriceField.setColumns(7);
        stopPriceField.setValue(0.0);
        stopPriceField.setIncrement(0.01);
        stopPriceField.initIncDecClickListener();

        // The group makes buy and sell mutually exclusive; buy starts selected. Both radios are
        // left out of keyboard focus traversal.
        ButtonGroup group = new ButtonGroup();
        group.add(buyRadio);
        group.add(sellRadio);
        buyRadio.setMargin(new Insets(0, 0, 0, 0));
        buyRadio.setBorder(BorderFactory.createEmptyBorder());
        buyRadio.setIconTextGap(2);
        sellRadio.setMargin(new Insets(0, 0, 0, 0));
        sellRadio.setBorder(BorderFactory.createEmptyBorder());
        sellRadio.setIconTextGap(2);
        buyRadio.setFocusable(false);
        sellRadio.setFocusable(false);

        // Shared margin for the trade type and toggle buttons.
        Insets buttonMargin = new Insets(1, 2, 1, 3);

        tradeTypeButtons.add(buyButton);
        tradeTypeButtons.add(sellButton);

        buyButton.setMargin(buttonMargin);
        sellButton.setMargin(buttonMargin);
        setBuyButtonColor(buyButton);
        setSellButtonColor(sellButton);
        buySellButton.setBorderInsets(new Insets(8, 8, 9, 8));
        buySellButton.setPaintDisabledGray(true);

        sidePlusPriceButtons.add(buyAskButton);
        sidePlusPriceButtons.add(buyBidButton);
        sidePlusPriceButtons.add(buyMktButton);
        sidePlusPriceButtons.add(sellAskButton);
        sidePlusPriceButtons.add(sellBidButton);
        sidePlusPriceButtons.add(sellMktButton);

        // Toggle button Group
        tradeTypeToggleButtonGroup.add(buyToggle);
        tradeTypeToggleButtonGroup.add(sellToggle);
        tradeTypeToggleButtons.add(buyToggle);
        tradeTypeToggleButtons.add(sellToggle);

        buyToggle.setMargin(buttonMargin);
        sellToggle.setMargin(buttonMargin);

        // Colors for toggle buttons
        setBuyButtonColor(buyToggle);
        setSellButtonColor(sellToggle);

        // Disabled send button is painted grey.
        sendButton.setPaintDisabledGray(true);

        comdtyRiskCombo.setDefaultValue();

        sizeLeavesFields.init();

        // Minimum sizes keep spinners, labels and combos from collapsing when the panel is narrow.
        initSpinnerMinimumSize(limitPriceField);
        initSpinnerMinimumSize(buyLimitPriceField);
        initSpinnerMinimumSize(sellLimitPriceField);
        initSpinnerMinimumSize(stopPriceField);
        initSpinnerMinimumSize(displaySizeField);

        initLabelMinimumSize(sizeLabel);
        initLabelMinimumSize(limitPriceLabel);
        initLabelMinimumSize(buyLimitPriceLabel);
        initLabelMinimumSize(sellLimitPriceLabel);
        initLabelMinimumSize(orderTypeLabel);
        initLabelMinimumSize(destinationLabel);
        initLabelMinimumSize(exDestLabel);
        initLabelMinimumSize(expireLabel);
        initLabelMinimumSize(displaySizeLabel);
        initLabelMinimumSize(stopPriceLabel);
        initLabelMinimumSize(memoLabel);
        initLabelMinimumSize(customText1Label);
        initLabelMinimumSize(customText2Label);
        initLabelMinimumSize(customText3Label);
        initLabelMinimumSize(subAccountLabel);
        initLabelMinimumSize(comdtyRiskLabel);

        initComboMinimumSize(orderTypeCombo);
        initComboMinimumSize(destinationCombo);
        initComboMinimumSize(exDestCombo);
        initComboMinimumSize(expireCombo);
        initComboMinimumSize(subAccountCombo);
        initComboMinimumSize(comdtyRiskCombo);

        // Labels point at their components, so a label's mnemonic moves focus to its field and
        // accessibility tools can pair them.
        symbolLabel.setLabelFor(symbolField);
        sizeLabel.setLabelFor(sizeField);
        limitPriceLabel.setLabelFor(limitPriceField);
        buyLimitPriceLabel.setLabelFor(buyLimitPriceField);
        sellLimitPriceLabel.setLabelFor(sellLimitPriceField);
        orderTypeLabel.setLabelFor(orderTypeCombo);
        destinationLabel.setLabelFor(destinationCombo);
        exDestLabel.setLabelFor(exDestCombo);
        expireLabel.setLabelFor(expireCombo);
        memoLabel.setLabelFor(memoTextField);
        displaySizeLabel.setLabelFor(displaySizeField);
        stopPriceLabel.setLabelFor(stopPriceField);
        lastPriceLabel.setLabelFor(lastPriceButton);
        bidPriceLabel.setLabelFor(bidPriceButton);
        askPriceLabel.setLabelFor(askPriceButton);
        midPriceLabel.setLabelFor(midPriceButton);
        customText1Label.setLabelFor(customText1);
        customText2Label.setLabelFor(customText2);
        customText3Label.setLabelFor(customText3);
        subAccountLabel.setLabelFor(subAccountCombo);
        displaySizeCheckBox.setLabelFor(displaySizeField);
        comdtyRiskLabel.setLabelFor(comdtyRiskCombo);
        jcbHeld.setHeld(false);
    }

    @Override
    public void addListeners()
    {
        /** calls the super class method. */
        super.addListeners();

        if (urgencyComboBox != null)
        {
            urgencyComboBox.addActionListener(e -> {
                if (!isUrgencySupported())
                {
                    return;
                }
                // The order type is read before and after the urgency handler runs. The user is
                // alerted only when that handler flips the type between displayed-as-market and
                // not.
                final OEFieldOrderType otypeBefore = getOrderType();
                final boolean displayAsMarketBefore = otypeBefore != null && OEFieldOrderType.isDisplayAsMKT(otypeBefore.getInteger());

                handleUrgencySelectedAction();

                final OEFieldOrderType otypeNow = getOrderType();
                final boolean displayAsMarketNow = otypeNow != null && OEFieldOrderType.isDisplayAsMKT(otypeNow.getInteger());

                if (otypeBefore != null && otypeNow != null && displayAsMarketBefore != displayAsMarketNow)
                {
                    final String msg = "Order Type and Price updated due to the Urgency selection";

                    // At most one alert is shown: on the first price field in use, checked in the
                    // order limit, buy limit, sell limit. The message is still printed if no field
                    // is in use.
                    if (isLimitPriceFieldUsed())
                    {
                        limitPriceField.showPriceSetToDefaultAlert(msg);
                    }
                    else if (isBuyLimitPriceFieldUsed())
                    {
                        buyLimitPriceField.showPriceSetToDefaultAlert(msg);
                    }
                    else if (isSellLimitPriceFieldUsed())
                    {
                        sellLimitPriceField.showPriceSetToDefaultAlert(msg);
                    }

                    StringOut.println(msg);
                }
            });
        }

        itemListener = new ViewItemListener();

        // OE message event listener
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);

        // OE service changed event listener
        serviceChangedListener = new OEServiceChangedListener(this, this);
        EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);

        addXmlDestLoadCompleteListener();

        // custom ticket settings event listener
        customTicketSettingsListener = new EREventListener(this) {
            @Override
            public void doEvent(EventObject arg)
            {
                if (!(arg instanceof CustomTicketSettingsEvent))
                {
                    return;
                }
                // The state is checked here and again inside the deferred run, because the view
                // style, the ticket or the wizard flag can change before the queued task runs.
                // Only the deferred check asks whether a newer custom ticket exists, so defaults
                // and preferences are reloaded on the event thread.
                if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null && !wizardCustomTicket)
                {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run()
                        {
                            // check once again
                            if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null && !wizardCustomTicket && OECustomTicketUtil
                                .isNewerCustomTicketAvailable(customTicket))
                            {
                                updateDefaults(getDefaults(), false);
                                updateViewPreferences();
                            }
                        }
                    });
                }
            }
        };
        EventRegistry.addListener("CUSTOM_TICKET_SETTINGS_EVENT", customTicketSettingsListener);

        addToolBarListeners();

        symbolField.addSymbolTextFieldChangedListener(this);
        sizeField.addDocumentListener(new SizeDocListener());
        sizeField.addIncrementActionListener(e -> fireAutoPluginActionEvent(4));

        limitPriceField.addIncrementActionListener(new LimitPriceIncrementActionListener(limitPriceField));
        buyLimitPriceField.addIncrementActionListener(new LimitPriceIncrementActionListener(buyLimitPriceField));
        sellLimitPriceField.addIncrementActionListener(new LimitPriceIncrementActionListener(sellLimitPriceField));

        // The market-order edit listener is attached only if the limit field allows edits on
        // market at the time listeners are added.
        if (limitPriceField.isAllowEditOnMarket())
        {
            limitPriceField.addLimitPriceOrderTypeChanged(new OEView.LimitPriceOrderTypeChangedListener(limitPriceField));
        }

        destinationCombo.addActionListener(destinationListener);

        exDestListener = new ExDestinationListener();
        exDestCombo.addActionListener(exDestListener);
        expireCombo.addActionListener(new TermComboActionListener());

        orderTypeCombo.addActionListener(orderTypeActionListener);

        exDestCombo.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent e)
            {
                // The mouse flag is cleared first, so forward keyboard traversal out of the combo
                // in style A always moves focus on to the next field.
                exDestMouseFocused = false;
                Object obj = e;
                if ((isStyleA()) && obj instanceof FocusEvent
                    && ((FocusEvent) obj).getCause().toString().equals("TRAVERSAL_FORWARD") && !exDestMouseFocused)
                {
                    // Focus is moved after the current focus change has finished, not from inside
                    // it.
                    SwingUtilities.invokeLater(() -> setFocusAfterAlgoSelection());
                }
            }

            public void focusGained(FocusEvent e)
            {
                Object obj = e;
                if (obj instanceof FocusEvent && ((FocusEvent) obj).getCause().toString().equals("TRAVERSAL_FORWARD"))
                {
                    exDestMouseFocused = false;
                }
            }
        });

        // Entering the combo with the mouse marks the next selection as mouse-driven, so the item
        // listener below moves focus after a mouse pick.
        exDestCombo.addMouseListener(new MouseAdapter()
        {
            public void mouseEntered(MouseEvent e)
            {
                exDestMouseFocused = true;
            }
        });

        exDestCombo.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent e)
            {
                // no focus for C Style
                if ((isStyleA()) && (e.getStateChange() == ItemEvent.SELECTED) && exDestMouseFocused)
                {
                    // Deferred so the combo finishes handling the selection before focus moves.
                    // The flag is then cleared, so the next selection needs a fresh mouse entry.
                    SwingUtilities.invokeLater(() -> {
                        setFocusAfterAlgoSelection();
                        exDestMouseFocused = false;
                    });
                }
            }
        });

        displaySizeCheckBox.addActionListener(e -> {
            if (displaySizeCheckBox.isSelected())
            {
                // enable the displaySize field
                updateDisplaySize(getSelectedDestination(), false);
            }
            else
            {
                // disable the displaySize field
                adjustDisplaySizeState(true);
                adjustVisibleFields();
            }
        });

        displaySizeField.getTextField().addFocusListener(new FocusListener()
        {
            @Override
            public void focusGained(FocusEvent ev)
            {
            }

            @Override
            public void focusLost(FocusEvent ev)
            {
                // On leaving the display size field, display size is clamped to the order size,
                // e.g. size 100 and display 250 becomes "100".
                if (displaySizeField.getEditorValue() > sizeField.getInteger())
                {
                    displaySizeField.setText(String.valueOf(sizeField.getInteger()));
                }
            }
        });

        displaySizeField.addChangeListener(new ChangeListener()
        {

            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Only styles B, C and custom tie the checkbox to spinner changes. The document
                // listener below does it for every style.
                if (FuturesTicket.this.isStyleBorCorCustom())
                {
                    // enable only if displaySize > 0
                    int size = displaySizeField.getInteger();
                    displaySizeCheckBox.setSelected(size > 0);
                }
            }
        });

        displaySizeField.getTextField().getDocument().addDocumentListener(new DocumentListener()
        {

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                // Any text edit keeps the checkbox in step with the typed value: selected only
                // when it is above zero.
                double size = displaySizeField.getEditorValue();
                displaySizeCheckBox.setSelected(size > 0);
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {
                double size = displaySizeField.getEditorValue();
                displaySizeCheckBox.setSelected(size > 0);
            }

            // Plain text documents report only attribute changes here, so there is nothing to do.
            @Override
            public void changedUpdate(DocumentEvent e)
            {
            }

        });

        // Market Data Popup
        if (!noMarketData)
        {
            PriceButtonActionListener listener = new PriceButtonActionListener();
            lastPriceButton.addActionListener(listener);
            bidPriceButton.addActionListener(listener);
            askPriceButton.addActionListener(listener);
            midPriceButton.addActionListener(listener);
            bidButton.addActionListener(listener);
            askButton.addActionListener(listener);
        }

        // Both radios refresh the combined buy/sell button so its text and colour follow the side.
        buyRadio.addActionListener(e -> updateBuySellButton(true));
        sellRadio.addActionListener(e -> updateBuySellButton(true));
        buySellButton.addMouseListener(buySellPopupListener);
        buySellButton.addActionListener(e -> doBuySell());
        sendButton.addActionListener(e -> doBuySell());

        sellButton.addActionListener(e -> {
            // Ignore the action unless the button is enabled.
            if (!sellButton.isEnabled())
            {
                return;
            }
            doSell();
        });
        buyButton.addActionListener(e -> {
            if (!buyButton.isEnabled())
            {
                return;
            }
            doBuy();
        });

        // Only a toggle becoming selected changes the side; deselecting it leaves the radios as
        // they are.
        buyToggle.addActionListener(e -> {
            if (buyToggle.isSelected())
            {
                buyRadio.setSelected(true);
                updateBuySellButton(true);
            }
        });

        sellToggle.addActionListener(e -> {
            if (sellToggle.isSelected())
            {
                sellRadio.setSelected(true);
                updateBuySellButton(true);
            }
        });

        // The sub-account listener exists only when the sub-accounts feature is enabled.
        if (OESubAccountsData.isFeatureEnabled())
        {
            subAccountListener = new SubAccountListener();
            subAccountCombo.addActionListener(subAccountListener);
        }

    }


    private class LimitPriceIncrementActionListener implements IncrementActionListener
    {
        private PriceIncrementEditor spinner = null;

        public LimitPriceIncrementActionListener(PriceIncrementEditor spinner)
        {
            this.spinner = spinner;
        }

        public void incrementActionPerformed(IncrementEvent e)
        {

            // Only "valueChanged" increments are handled, and only while the ticket is visible.
            // The custom data must be a Double; any other type fails the cast.
            if (e.getActionCommand().equals("valueChanged") && FuturesTicket.this.isVisible())
            {
                AutoPluginActionEvent event = getPriceChangedPluginEvent(spinner);
                double priceDouble = ((Double) event.getCustomData()).doubleValue();
                // A nonzero price clears the need-limit-price flag. Plugins are notified either
                // way, including for 0.0.
                if (priceDouble != 0.0)
                {
                    setNeedsLimitPrice(false);
                }
                notifyPlugins(FuturesTicket.this, event);
            }
        }
    }

    /**
     * Returns 0 when no single trade type is shown, otherwise the value of that trade type.
     */
    @Override
    public int getSelectedTradeTypeIfOnlyOne()
    {
        // if only Buy or Sell is displayed, then we default to that
        TradeType tradeType = this.getSelectedTradeType(true);
        if (tradeType == null)
        {
            return 0;
        }
        return tradeType.getValue();
    }

    /**
     * Sell is sent only when the sell radio is selected. In every other case, including neither
     * radio selected, buy is sent.
     */
    private void doBuySell()
    {
        if (!buySellButton.isEnabled())
        {
            return;
        }

        if (sellRadio.isSelected())
        {
            doSell();
        }
        else
        {
            doBuy();
        }
    }

    /**
     * Return Futures Order Entry ticket popup menu which contain the following:
     *
     * Change to Buy Change to Sell Hide Buy / Sell Hide Bid / Ask buttons
     * &lt;standard popup menu items&gt;
     */
    protected JPopupMenu getPopupMenu(JPopupMenu defaultOEPopupMenu)
    {
        // The given menu is appended to and returned, not copied. A separator is always added,
        // even when style A adds no items.
        JPopupMenu pop = defaultOEPopupMenu;
        if (pop == null)
        {
            pop = new JPopupMenu();
        }
        pop.addSeparator();

        if (isStyleA())
        {
            // add BuySell Button popup menu items
            appendBuySellButtonPopupMenu(pop);

            // add Bid Ask Button popup menu items
            appendBidAskButtonPopupMenu(pop);
        }

        return pop;
    }

    /**
     * Wraps the combo's original renderer and changes only the displayed text; the list items
     * themselves stay as they are.
     */
    private class OrderTypeComboRenderer implements ListCellRenderer
    {
        ListCellRenderer origRenderer = null;

        OrderTypeComboRenderer(ListCellRenderer fromCellRenderer)
        {
            origRenderer = fromCellRenderer;
        }

        public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected,
            boolean cellHasFocus)
        {
            String str = null;
            if (value != null)
            {
                str = value.toString();
            }
            // In style A, STOP is shown as "STOP MKT" and SLMT as "STOP LMT", in any case. Other
            // values, including null, pass through unchanged.
            if (isStyleA())
            {
                if ("STOP".equalsIgnoreCase(str))
                {
                    str = "STOP MKT";
                }
                else if ("SLMT".equalsIgnoreCase(str))
                {
                    str = "STOP LMT";
                }
            }
            return origRenderer.getListCellRendererComponent(list, str, index, isSelected, cellHasFocus);
        }
    }

    /**
     * Builds the side-switch and show/hide items. A null menu gets a new one, which is then
     * returned.
     */
    private JPopupMenu appendBuySellButtonPopupMenu(JPopupMenu popupMenu)
    {
        if (popupMenu == null)
        {
            popupMenu = new JPopupMenu();
        }

        final JMenuItem hideShowBuySellMI = new JMenuItem();
        final JMenuItem changeBuySellMI;
        // The change item is left out when the opposite side's radio is disabled, or when neither
        // radio is selected.
        if (sellRadio.isSelected())
        {
            if (buyRadio.isEnabled())
            {
                changeBuySellMI = new JMenuItem("Change to Buy");
            }
            else
            {
                changeBuySellMI = null;
            }
        }
        else
        {
            if (buyRadio.isSelected() && sellRadio.isEnabled())
            {
                changeBuySellMI = new JMenuItem("Change to Sell");
            }
            else
            {
                changeBuySellMI = null;
            }
        }

        if (sellRadio.isVisible())
        {
            hideShowBuySellMI.setText("Hide Buy / Sell selections");
        }
        else
        {
            hideShowBuySellMI.setText("Show Buy / Sell selections");
        }

        Font font = popupMenu.getFont();
        if (changeBuySellMI != null)
        {
            changeBuySellMI.setFont(font);
            changeBuySellMI.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Flips the side and stores the choice in the defaults, so it is saved with
                    // the ticket settings.
                    final boolean selectBuy = !buyRadio.isSelected();
                    sellRadio.setSelected(!selectBuy);
                    buyRadio.setSelected(selectBuy);
                    getDefaults().setProperty(null, "oe.view.futures.selectBuy", Boolean.toString(selectBuy));
                    updateBuySellButton(true);
                }
            });
            popupMenu.add(changeBuySellMI);
        }
        hideShowBuySellMI.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Visibility of both radios follows the sell radio, so they are always shown or
                // hidden together.
                final boolean newShow = !sellRadio.isVisible();
                sellRadio.setVisible(newShow);
                buyRadio.setVisible(newShow);
                getDefaults().setProperty(null, "oe.view.futures.showBuySellRadio", Boolean.toString(newShow));
            }
        });
        hideShowBuySellMI.setFont(font);
        popupMenu.add(hideShowBuySellMI);

        return popupMenu;
    }

    private JPopupMenu appendBidAskButtonPopupMenu(JPopupMenu popupMenu)
    {
        if (popupMenu == null)
        {
            popupMenu = new JPopupMenu();
        }

        // Without market data the bid/ask item is left out, since those buttons have no action
        // then.
        if (!noMarketData)
        {
            final JMenuItem hideShowBidAskMI = new JMenuItem();
            if (bidButton.isVisible())
            {
                hideShowBidAskMI.setText("Hide Bid / Ask buttons");
            }
            else
            {
                hideShowBidAskMI.setText("Show Bid / Ask buttons");
            }
            hideShowBidAskMI.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Both buttons follow the bid button's visibility and the choice is stored in
                    // the defaults. The stop price field is then laid out again.
                    final boolean newShow = !bidButton.isVisible();
                    bidButton.setVisible(newShow);
                    askButton.setVisible(newShow);
                    FuturesTicket.this.getDefaults().setProperty(null, "oe.view.futures.showBidAsk", Boolean.toString(newShow));
                    stopPriceField.revalidate();
                }
            });

            Font font = popupMenu.getFont();
            hideShowBidAskMI.setFont(font);
            popupMenu.add(hideShowBidAskMI);
        }

        return popupMenu;
    }

	private boolean layoutComponentMapInitialized = false;

    /**
     * Maps an internal unique field Id to all the field definition attributes. See {@link OECustomTicketLayoutField} class.
     */
    private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();

	@Override
	public void removeListeners()
	{
		// The key listener is taken off the main panel before the superclass removes its own
		// listeners, then dropped so it is not removed twice.
		if (enterSendsOrderKeyListener != null)
		{
			View.removeViewKeyListener(mainStylePanel, enterSendsOrderKeyListener);
			enterSendsOrderKeyListener = null;
		}

		super.removeListeners();

		// Registry removal is keyed by event name with this ticket as owner; the listener fields
		// are nulled so they are not held after removal.
		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		messageListener = null;

		EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
		serviceChangedListener = null;

		EventRegistry.removeListener("CUSTOM_TICKET_SETTINGS_EVENT", this);
		customTicketSettingsListener = null;

		removeToolBarListeners();
	}

	@Override
	public OEToolBar getToolBar()
	{
		return futuresToolBar;
	}

	@Override
	protected void addToolBarListeners()
	{
		super.addToolBarListeners();

		// getToolBar returns futuresToolBar, which may still be null; the expert listener is
		// created only when a toolbar exists.
		OEToolBar oetb = getToolBar();
		if (oetb != null)
		{
			expertItemListener = new ExpertItemListener();
			oetb.addItemListener(OEMenuConstants.MENU_ITEM_EXPERT, expertItemListener);
		}
	}

	@Override
	protected void removeToolBarListeners()
	{
		super.removeToolBarListeners();
		OEToolBar oetb = getToolBar();
		if (oetb != null)
		{
			oetb.removeItemListener(OEMenuConstants.MENU_ITEM_EXPERT, expertItemListener);
		}
	}

	@Override
	public void cleanup()
	{
		cleanup(false);
	}

	/**
	 * Only a true argument disposes the ticket; cleanup() passes false and so leaves everything in
	 * place.
	 */
	public void cleanup(boolean cleanUpModel)
	{
		if (cleanUpModel)
		{
			dispose();
		}
	}

	@Override
	public void dispose()
	{
		removeListeners();

		if (udsTargetManager != null)
		{
			udsTargetManager.dispose();
		}

		if (udsTargetPanel != null)
		{
			udsTargetPanel.dispose();
		}

		// The disposal notice reads the subscribed symbol's display string, so it has to run
		// before the symbol is unsubscribed and the field set to null below. With no subscribed
		// symbol, no notice is sent.
		if (subscribedSymbolData != null)
		{
			// let linked views know that this ticket has gone away
			OEMessage orderMessage = OEMessageFactory.createOEMessage(23);
			orderMessage.addField(new OEFieldString(19, "ticketDisposed"));
			CycleEventManager.cycle(new CycleEventManager.CycleEventMap(mainFrame, subscribedSymbolData.getDisplaySymbolString()).put(CycleEventManager.PARAMS.WINDOWNUM, Integer.valueOf(getLinked())).put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
		}

		unsubscribeSymbol(subscribedSymbolData, true);

		subscribedSymbolData = null;

		// Spread symbols are unsubscribed while their collections still exist. From here on the
		// spread list and maps are null, so nothing after dispose may use them.
		unsubscribeAllFuturesSpreadSymbols();
		spreadLegSymbols = null;
		legSymbolToSubscribeSymbolMap = null;
		spreadSymbolDataMap = null;

		OEToolBar toolbar = getToolBar();
		if (toolbar != null)
		{
			toolbar.dispose();
		}

		if (notionalValueField != null)
		{
			notionalValueField.dispose();
		}

		if (metalsToolBar != null)
		{
			metalsToolBar.dispose();
		}

		if (metalsLookupButton != null)
		{
			metalsLookupButton.dispose();
		}

		if (algoStrategyParametersPanel != null)
		{
			algoStrategyParametersPanel.dispose();
		}

		if (jcbHeld != null)
		{
			jcbHeld.dispose();
		}

		if (specialHandlingInstructions != null)
		{
			specialHandlingInstructions.dispose();
		}

		if (orderMktValueFields != null)
		{
			orderMktValueFields.dispose();
		}

		if (createTargetField != null)
		{
			createTargetField.dispose();
		}
		if (complianceOverrideCheckBox != null)
		{
			complianceOverrideCheckBox.dispose();
		}

		if (quantityCalcButton != null)
		{
			quantityCalcButton.dispose();
		}

		symbolField.dispose();
		// symbolField stays null after this, so nothing later in the ticket's life may touch it,
		// including a repeat of dispose.
		symbolField = null;

		// The flag is reset together with the map so an empty map is never treated as already
		// built.
		layoutComponentMap.clear();
		layoutComponentMapInitialized = false;

		getDRInstance().dispose();

		disposePMSComplianceOrderPlugin();

		debug("disposed");
	}

	protected void setBuyButtonColor(JComponent button)
	{
		setButtonColor(button, OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.FOREGROUND)), OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
	}

	protected void setSellButtonColor(JComponent button)
	{
		setButtonColor(button, OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.FOREGROUND)), OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND)));
	}

	protected void setButtonColor(JComponent button, Color fgColor, Color bgColor)
	{
		button.setForeground(fgColor);

		button.setBackground(bgColor);
	}

	protected void setRenderedButtonsColor()
	{
		if (colorRenderedButtons)
		{
			// Shared controls follow the current side color, while the buy and sell limit fields
			// always keep their own side colors.
			Color bgColor = getBuySellColor();

			sizeLeavesFields.setButtonColor(bgColor);
			limitPriceField.setButtonColor(bgColor);
			buyLimitPriceField.setButtonColor(getBuyColor());
			sellLimitPriceField.setButtonColor(getSellColor());
			displaySizeField.setButtonColor(bgColor);
			stopPriceField.setButtonColor(bgColor);
			super.updateCancelButtonColors();
			if (currentAlgoStrategyView != null)
			{
				currentAlgoStrategyView.setBigButtonSpinnerColor(bgColor);
			}
		}
	}

	private Color getBuySellColor()
	{
		Color buttonColor = null;
		// A custom ticket without the combined "button.buy.sell" field takes its color from the
		// separate buy and sell buttons rather than from the side radios.
		if (viewStyle.equals(ViewStyle.CUSTOM) && customTicket != null && !customTicket.containsFieldKey("button.buy.sell"))
		{
			// custom ticket with separate buy and sell buttons: use the side of the only enabled button
			buttonColor = SpinnerSkin.getDefaultButtonColor();
			// When either key is missing, or both buttons are enabled or both disabled, the
			// default spinner color stays.
			if (customTicket.containsFieldKey("button.buy") && customTicket.containsFieldKey("button.sell"))
			{
				if (sellButton.isEnabledForTarget() && !buyButton.isEnabledForTarget())
				{
					buttonColor = getSellColor();
				}
				else if (!sellButton.isEnabledForTarget() && buyButton.isEnabledForTarget())
				{
					buttonColor = getBuyColor();
				}
			}
		}
		else
		{
			if (sellRadio.isSelected())
			{
				buttonColor = getSellColor();
			}
			else
			{
				buttonColor = getBuyColor();
			}
		}
		return buttonColor;
	}

	private Color getBuyColor()
	{
		return OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY, OEColorDefaults.COLOR_TYPE.BACKGROUND));
	}

	private Color getSellColor()
	{
		return OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.SELL, OEColorDefaults.COLOR_TYPE.BACKGROUND));
	}

	protected void unsubscribeSpreadSymbol(SymbolData symbolData, boolean doFlush)
	{
		if (symbolData != null)
		{
			debug("unsubscribe " + symbolData.getSubscribedSymbolString());
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, spreadSymbolChangeListener);
		}
	}

	protected void updateBuySellButton()
	{
		updateBuySellButton(false);
	}

	protected void updateBuySellButton(boolean isUserAction)
	{
		// If neither radio is selected, only the button text, color and toggles are left alone;
		// the remaining updates still run.
		if (sellRadio.isSelected())
		{
			buySellButton.setText(sellRadio.getText().toUpperCase());
			setSellButtonColor(buySellButton);
			sellToggle.setSelected(true);
			buyToggle.setSelected(false);
		}
		else if (buyRadio.isSelected())
		{
			buySellButton.setText(buyRadio.getText().toUpperCase());
			setBuyButtonColor(buySellButton);
			buyToggle.setSelected(true);
			sellToggle.setSelected(false);
		}
		updateSendButtonState();
		updateSymbolDescription(getOrderSymbolData());
		updateTitle();
		setRenderedButtonsColor();
		updateSidePlusPriceButtons();
		selectedTradeTypeChanged();

		// Only a user-made side change resets the limit price; programmatic calls leave it as is.
		if (isUserAction && isResetLimitPriceOnSideChange())
		{
			if (getOrderSymbolData() != null)
			{ //only show the price-set-to-default alert when symbol data is available
				// The alert goes to the first field in use, checked in the order limit, buy, sell.
				if (isLimitPriceFieldUsed())
				{
					limitPriceField.showPriceSetToDefaultAlert();
				}
				else if (isBuyLimitPriceFieldUsed())
				{
					buyLimitPriceField.showPriceSetToDefaultAlert();
				}
				else if (isSellLimitPriceFieldUsed())
				{
					sellLimitPriceField.showPriceSetToDefaultAlert();
				}
			}

			// The default price is reset even when no symbol data is loaded, in which case no
			// alert is shown.
			updateDefaultLimitPrice(true, true);
		}
	}

	private void updateQtyButtons(OrderEntryDefaults localDefaults)
	{
		// sizeButtonGrid starts as null, so this must only be called after it has been created.
		sizeButtonGrid.setGridSize(2, 3);
		List<SizeButtonGrid.IntegerOrStringWrapper> values = new ArrayList<SizeButtonGrid.IntegerOrStringWrapper>();
		// The last entry of the default table is never read. With seven defaults, keys
		// qtyPadValue0 to qtyPadValue5 are looked up, giving six values for the 2 x 3 grid.
		for (int i = 0; i < SizeButtonGrid.defaultQuantitiesFutures.length - 1; i++)
		{
			// A saved preference overrides the built-in default for each position.
			String stringValue = localDefaults.getProperty(null, "oe.view.futures.qtyPadValue" + Integer.toString(i), String.valueOf(SizeButtonGrid.defaultQuantitiesFutures[i]));
			SizeButtonGrid.IntegerOrStringWrapper value = sizeButtonGrid.new IntegerOrStringWrapper(stringValue);
			values.add(value);
		}
		sizeButtonGrid.setQuantityValues(values);
	}

	/**
	 * The border goes on the editor's text field when there is one. Otherwise it is set only if
	 * the editor is itself a text field, and the insets are 2 top, 1 left, 2 bottom, 1 right.
	 */
	private void initSpinner(JSpinner spinner)
	{
		JComponent comp = spinner.getEditor();
		if (comp instanceof JSpinner.DefaultEditor)
		{
			comp = ((JSpinner.DefaultEditor)comp).getTextField();
		}

		if (comp instanceof JTextField)
		{
			((JTextField)comp).setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
		}
	}

	@Override
	public void initFont(Font newFont)
	{
		super.initFont(newFont);

		if (isStyleA())
		{
			// style A shows these labels in bold
			Font font = getCurrentFont();
			// ORing in the current style keeps italic when bold is added.
			Font boldFont = font.deriveFont(Font.BOLD | font.getStyle());
			sizeLabel.setFont(boldFont);
			jlLeaves.setFont(boldFont);
			jlLeaves2.setFont(boldFont);
			limitPriceLabel.setFont(boldFont);
		}
		// The window is packed after the font change so its size fits the new label metrics.
		pack();

	}

	@Override
	public void changeFont(Font newFont)
	{
		super.changeFont(newFont);

		if (isStyleA())
		{
			// style A shows these labels in bold
			Font font = getCurrentFont();
			Font boldFont = font.deriveFont(Font.BOLD | font.getStyle());
			sizeLabel.setFont(boldFont);
			jlLeaves.setFont(boldFont);
			jlLeaves2.setFont(boldFont);
			limitPriceLabel.setFont(boldFont);
		}
		// The window is packed again so the new font's sizes take effect.
		pack();
	}

	/**
	 * Switches the ticket to the given style and rebuilds labels, spinner styles, visibility and
	 * the Enter-key binding. When init is true, no custom ticket is loaded and the vertical repack
	 * is skipped. sizeButtonGrid must already be assigned because it is used without a null check.
	 */
	private void setViewStyle(ViewStyle style, boolean init) {
		// The previous Enter-sends-order listener is removed first so repeated style switches do
		// not stack listeners on mainStylePanel.
		if (enterSendsOrderKeyListener != null) {
			View.removeViewKeyListener(mainStylePanel, enterSendsOrderKeyListener);
			enterSendsOrderKeyListener = null;
		}

		// Reset the toolbar's custom components if any exist
		OEToolBar toolbar = getToolBar();
		if (toolbar != null) {
			toolbar.resetCustomComponents();
		}

		// This is captured before customTicket may be reloaded below, so resetStyleDefaults knows
		// whether the ticket being left was a custom one.
		boolean wasCustomTicket = customTicket != null;

		if (style == ViewStyle.CUSTOM && !init) {
			final String customTicketKey = getDefaults().getProperty(null, "oe.view.futures.customTicketKey");
			customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
			if (customTicket == null) {
				// If the stored key names no custom ticket, the style falls back to STYLEA. That
				// fallback, not CUSTOM, is what gets saved to the preference below.
				style = DEFAULT_FUTURES_VIEW_STYLE;
			}
		}

		viewStyle = style;

		getDefaults().setProperty(null, "oe.view.futures.viewStyle", viewStyle.getPreferenceKey());

		// Show stuff by default
		buyRadio.setVisible(true);
		// Every style starts from everything visible; the style setup and adjustVisibleFields hide
		// fields afterwards.
		sellRadio.setVisible(true);
		buyToggle.setVisible(true);
		sellToggle.setVisible(true);
		displaySizeLabel.setVisible(true);
		displaySizeField.setVisible(true);
		stopPriceLabel.setVisible(true);
		stopPriceField.setVisible(true);
		sizeButtonGrid.clearCustomSettings();
		updateQtyButtons(getDefaults());

		// Labels are reset before the style-specific setup so that one style's label overrides do
		// not carry over into the next.
		resetStyleDefaults(wasCustomTicket);

		if (style == ViewStyle.STYLEA) {
			sizeLeavesFields.setColumns(7);
			limitPriceField.setColumns(7);
			displaySizeField.setColumns(7);
			stopPriceField.setColumns(7);
			sizeLeavesFields.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			limitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			stopPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			setStyleA();
		} else if (style == ViewStyle.STYLEB) {
			sizeLeavesFields.setColumns(7);
			limitPriceField.setColumns(7);
			displaySizeField.setColumns(7);
			stopPriceField.setColumns(7);
			sizeLeavesFields.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			limitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);
			stopPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			setStyleB();
		} else if (style == ViewStyle.STYLEC) {
			// Style C is the only style that narrows the size and display fields to 6 columns.
			sizeLeavesFields.setColumns(6);
			limitPriceField.setColumns(7);
			displaySizeField.setColumns(6);
			stopPriceField.setColumns(7);
			sizeLeavesFields.setStyle(SpinnerSkin.Style.NORMAL);
			limitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);
			stopPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			setStyleC();
		} else if (style == ViewStyle.CUSTOM) {
			sizeLeavesFields.setColumns(7);
			limitPriceField.setColumns(7);
			buyLimitPriceField.setColumns(7);
			sellLimitPriceField.setColumns(7);
			displaySizeField.setColumns(7);
			stopPriceField.setColumns(7);
			sizeLeavesFields.setStyle(SpinnerSkin.Style.NORMAL);
			limitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			buyLimitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			sellLimitPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);
			stopPriceField.setStyle(SpinnerSkin.Style.NORMAL);
			setStyleCustomTicket();

			// On a change-order custom ticket, all buy, sell and send controls are hidden.
			if (isChangeTicket) {
				buyButton.setVisible(false);
				sellButton.setVisible(false);
				buySellCustomPanel.setVisible(false);
				buyToggle.setVisible(false);
				sellToggle.setVisible(false);
				sendButton.setVisible(false);
			}
		}

		// custom Ticket fields setup
		if (orderMktValueFields != null) {
			// Only market fields that the current layout actually places are initialised. If the
			// layout uses none of them, an empty set is passed.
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

		if (notionalValueField != null) {
			if (isLayoutFieldUsed("field.notionalValue")) {
				// This assumes customTicket is non-null whenever the layout contains the notional
				// field.
				notionalValueField.setNotionalValueSettings(customTicket.getNotionalValueSettings());
				notionalValueField.updateNotionalValueFromSize(true);
			} else {
				notionalValueField.setNotionalValueSettings(null);
			}
		}

		initTargetDetailsPanel();

		// Enter sends the order when the custom ticket has a single trade button
		if (isCustomTicket() && isDoOrderOnEnterSupported(customTicket)) {
			// Enter is bound only when exactly one trade button exists. A null return means no key
			// listener is attached.
			JButton tradeButton = getOneAndOnlyTradeButton(customTicket, getLayoutComponentMap());
			if (tradeButton != null) {
				enterSendsOrderKeyListener = new OEView.DoOrderOnEnterKeyListener(tradeButton);
				View.addViewKeyListener(mainStylePanel, enterSendsOrderKeyListener);
			}
		}

		adjustVisibleFields();
		adjustDisplaySizeState();

		createTargetField.setIsChangeOrder(isChangeTicket);
		adjTargetField.setIsChangeOrder(isChangeTicket);

		updateBrokerStrategySettingsPanel();
		initFont(getCurrentFont());
		updateBuySellButtonLabels(subscribedSymbolData);

		// During init the repack is skipped.
		if (!init) {
			packVertically();
		}
	}

	/**
	 * In Style A, the display quantity row appears only when the Iceberg box is both enabled and
	 * selected, and the stop price row only when the stop field is enabled. Every other style
	 * shows both.
	 */
	protected void adjustVisibleFields() {
		boolean displaySizeWasVisible = displaySizeLabel.isVisible();
		boolean stopPriceWasVisible = stopPriceLabel.isVisible();

		if (isStyleA()) {
			displaySizeLabel.setVisible(displaySizeCheckBox.isEnabled() && displaySizeCheckBox.isSelected());
			displaySizeField.setVisible(displaySizeCheckBox.isEnabled() && displaySizeCheckBox.isSelected());
			stopPriceLabel.setVisible(stopPriceField.isEnabled());
			stopPriceField.setVisible(stopPriceField.isEnabled());

			// With both row-3 fields hidden, the spacer collapses to 0x0 so no empty gap remains.
			// Otherwise it keeps a 5x5 gap.
			if (!displaySizeField.isVisible() && !stopPriceField.isVisible()) {
				row3SpacerLabel.setMinimumSize(new Dimension(0, 0));
				row3SpacerLabel.setPreferredSize(new Dimension(0, 0));
				row3SpacerLabel.invalidate();
			} else {
				row3SpacerLabel.setMinimumSize(new Dimension(5, 5));
				row3SpacerLabel.setPreferredSize(new Dimension(5, 5));
				row3SpacerLabel.invalidate();
			}
		}

		else if (viewStyle == ViewStyle.STYLEB) {
			displaySizeLabel.setVisible(true);
			displaySizeField.setVisible(true);
			stopPriceLabel.setVisible(true);
			stopPriceField.setVisible(true);
		} else {
			displaySizeLabel.setVisible(true);
			displaySizeField.setVisible(true);
			stopPriceLabel.setVisible(true);
			stopPriceField.setVisible(true);
		}

		// Only the labels are compared because each field's visibility is set together with its
		// label. Repacking happens only on an actual change.
		if (displaySizeWasVisible != displaySizeLabel.isVisible() || stopPriceWasVisible != stopPriceLabel.isVisible()) {
			packVertically();
		}
	}

	/** Adjusts the display size state as a non-user action. */
	public void adjustDisplaySizeState() {
		adjustDisplaySizeState(false);
	}

	/**
	 * This only affects Style A. The field is enabled whenever the box is selected, but it is
	 * shown only if the box is also enabled. Unlike adjustVisibleFields, this always repacks.
	 */
	public void adjustDisplaySizeState(boolean isUserAction) {
		if (isStyleA()) {
			displaySizeField.setEnabled(displaySizeCheckBox.isSelected());
			displaySizeLabel.setVisible(displaySizeCheckBox.isEnabled() && displaySizeCheckBox.isSelected());
			displaySizeField.setVisible(displaySizeCheckBox.isEnabled() && displaySizeCheckBox.isSelected());
			packVertically();
		}
	}

	/**
	 * This restores the baseline text for every label and button that a style may override. The
	 * foreground colours are restored only when the ticket being left was a custom ticket.
	 */
	private void resetStyleDefaults(boolean lastWasCustomTicket) {
		resetUrgencyStyleDefaults();

		sizeField.setTabOutOnMultiplierKeys(false);
		adjTargetField.setBorder(null);
		symbolLabel.setText(SYMBOL_LABEL);
		symbolDescLabel.setText("(symbol description)");
		sizeLabel.setText("Size");
		jlLeaves.setText("Leaves");
		jlLeaves2.setText("Leaves");
		limitPriceLabel.setText("Limit Price");
		stopPriceLabel.setText("Stop Price");
		buyLimitPriceLabel.setText("Buy Limit");
		sellLimitPriceLabel.setText("Sell Limit");
		orderTypeLabel.setText(ORDER_TYPE_LABEL);
		destinationLabel.setText("Destination");
		exDestLabel.setText(STRATEGY_LABEL);
		expireLabel.setText("Expire ");
		customText1Label.setText("Custom Text 1");
		customText2Label.setText("Custom Text 2");
		customText3Label.setText("Custom Text 3");
		subAccountLabel.setText(SUB_ACCOUNT);
		memoLabel.setText("Memo");
		comdtyRiskLabel.setText("Commodity Risk");
		lastPriceLabel.setText(" " + LAST_LABEL);
		bidPriceLabel.setText(" " + BID_LABEL);
		askPriceLabel.setText(" " + ASK_LABEL);
		displaySizeLabel.setText("Display Qty");
		displaySizeCheckBox.setText("Display");
		displaySizeCheckBox.setToolTipText("Enable/Disable Display Size");
		buyButton.setText(BUY_STRING);
		sellButton.setText(SELL_STRING);
		buyToggle.setText(OrderEntryStrings.BUY_BUTTON_STRING);
		sellToggle.setText(OrderEntryStrings.SELL_BUTTON_STRING);

		if (orderMktValueFields != null) {
			orderMktValueFields.resetLabels();
		}

		if (createTargetField != null) {
			createTargetField.getCreateTargetCheckBox("Create Target");
			// Create-target is switched off here, including on all four trade buttons.
			createTargetField.setSupported(false);
			buyButton.setCreateTargetMode(false);
			sellButton.setCreateTargetMode(false);
			buyToggle.setCreateTargetMode(false);
			sellToggle.setCreateTargetMode(false);
			specialHandlingInstructions.setAlwaysAllow(false);
		}

		if (metalsLookupButton != null) {
			metalsLookupButton.getMetalsLookupButton().setText("LME Lookup");
		}

		resetSidePlusPriceButtonText();

		// These colours are reset only after leaving a custom ticket; switching between built-in
		// styles leaves them as they are.
		if (lastWasCustomTicket) {
			final Color labelFg = LAFSettings.getLabelFgColor();
			symbolLabel.setForeground(labelFg);
			sizeLabel.setForeground(labelFg);
			jlLeaves.setForeground(labelFg);
			jlLeaves2.setForeground(labelFg);
			limitPriceLabel.setForeground(labelFg);
			buyLimitPriceLabel.setForeground(labelFg);
			sellLimitPriceLabel.setForeground(labelFg);
			orderTypeLabel.setForeground(labelFg);
			destinationLabel.setForeground(labelFg);
			exDestLabel.setForeground(labelFg);
			expireLabel.setForeground(labelFg);
			memoLabel.setForeground(labelFg);
			customText1Label.setForeground(labelFg);
			customText2Label.setForeground(labelFg);
			customText3Label.setForeground(labelFg);
			subAccountLabel.setForeground(labelFg);
			displaySizeLabel.setForeground(labelFg);
			stopPriceLabel.setForeground(labelFg);
			lastPriceLabel.setForeground(labelFg);
			bidPriceLabel.setForeground(labelFg);
			askPriceLabel.setForeground(labelFg);
			midPriceLabel.setForeground(labelFg);
			comdtyRiskLabel.setForeground(labelFg);
			symbolDescLabel.initColors();
			displaySizeCheckBox.setForeground(labelFg);
			buyRadio.setForeground(labelFg);
			sellRadio.setForeground(labelFg);
			jcbHeld.getCheckbox().setForeground(labelFg);
		}
	}

	/**
	 * This applies the wording overrides on top of the baseline set by resetStyleDefaults. A
	 * custom ticket keeps the baseline wording and only re-shows the symbol label.
	 */
	private void setStyleSpecificLabels() {
		if (isStyleA()) {
			symbolLabel.setVisible(false);
			// Styles A and B hide the symbol label and move its text into the description label.
			symbolDescLabel.setText(symbolLabel.getText());
			destinationLabel.setText("Route Type");
			// When exDestIsInstruction is set, the instruction label overrides the style's own
			// strategy wording.
			exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : "Algorithm");
			sizeLabel.setText("Quantity");
			jlLeaves.setText("Remaining Qty");
			jlLeaves2.setText("Remaining Qty");
			limitPriceLabel.setText("Price");
			displaySizeLabel.setText("Display Qty");
			displaySizeCheckBox.setText("Iceberg");
			displaySizeCheckBox.setToolTipText("Enable/Disable Display Quantity");
			stopPriceLabel.setText("Stop Price");
		} else if (viewStyle == ViewStyle.STYLEB) {
			symbolLabel.setVisible(false);
			symbolDescLabel.setText(symbolLabel.getText());
			destinationLabel.setText("Destination");
			exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : "Algorithm");
			sizeLabel.setText("Quantity");
			limitPriceLabel.setText("Price");
			displaySizeLabel.setText("Display Qty");
			displaySizeCheckBox.setText("Iceberg");
			displaySizeCheckBox.setToolTipText("Enable/Disable Display Quantity");
			stopPriceLabel.setText("Stop Price");
		} else if (viewStyle == ViewStyle.STYLEC) {
			symbolLabel.setVisible(true);
			destinationLabel.setText("Destination");
			exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : STRATEGY_LABEL);
			sizeLabel.setText("Size");
			limitPriceLabel.setText("Limit Price");
			displaySizeLabel.setText("Display    ");
			displaySizeCheckBox.setText("Display    ");
			displaySizeCheckBox.setToolTipText("Enable/Disable Display Size");
			stopPriceLabel.setText("Stop Price");
		} else if (viewStyle == ViewStyle.CUSTOM) {
			symbolLabel.setVisible(true);
		}

		// Runs after the label changes above, with the current order symbol data.
		updateSymbolDescription(getOrderSymbolData());
	}

    private class WidthMatcherComponent extends JLabel {
        Component comp = null;

        public WidthMatcherComponent(Component comp) {
            this.comp = comp;
        }

        // special spacer label that forces its column width to be the
        // preferred width of the given comp, or zero while comp is hidden
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = super.getPreferredSize();

            if (comp != null && comp.isVisible()) {
                pref.width = comp.getPreferredSize().width;
                // The height is held at 1 so the spacer row adds almost nothing vertically.
                pref.height = 1;
            } else {
                pref.width = 0;
                pref.height = 1;
            }

            return pref;
        }

        /**
         * Minimum equals preferred, so FormLayout cannot shrink the column below the matched width
         * when the ticket is narrowed.
         */
        @Override
        public Dimension getMinimumSize() {
            return getPreferredSize();
        }
    }

    private void setStyleA() {
        // Each style method starts from an empty panel so it can be called again to switch
        // layouts. The labels and fields are shared instance fields, and adding one to a new panel
        // takes it out of its old parent.
        mainStylePanel.removeAll();

        setStyleSpecificLabels();

        // The description column is capped at 100 px by default and then takes any spare width.
        // The held check box keeps its own width at the right end.
        JPanel symbolPanel = new JPanel(new FormLayout("default, 2dlu, default, 0dlu, fill:[default,100px]:grow, default", "fill:pref"));
        symbolPanel.add(symbolField, cell.xy(1, 1));
        symbolPanel.add(symbolLabel, cell.xy(3, 1));
        symbolPanel.add(symbolDescLabel, cell.xy(5, 1));
        symbolPanel.add(jcbHeld, cell.xy(6, 1));

        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);

        // The 1px column keeps the ask button just clear of the limit price field.
        JPanel priceFieldPanel = new JPanel(new FormLayout("default, center:pref, 1px, default", "default"));
        priceFieldPanel.add(bidButton, cell.xy(1, 1));
        priceFieldPanel.add(limitPriceField, cell.xy(2, 1));
        priceFieldPanel.add(askButton, cell.xy(4, 1));

        JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref")) {
            // Keeps the width of the radios when they are hidden
            @Override
            public Dimension getPreferredSize() {
                Dimension pref = super.getPreferredSize();
                if (!sellRadio.isVisible()) {
                    pref.width += sellRadio.getPreferredSize().width;
                    pref.width += buyRadio.getPreferredSize().width;
                    // When the radios are hidden the panel also drops to 5 px high, so only the
                    // width is reserved, not the row height.
                    pref.height = 5;
                }

                return pref;
            }
        };

        buySellRadioPanel.add(buyRadio, cell.xy(2, 1));
        buySellRadioPanel.add(sellRadio, cell.xy(4, 1));

        JPanel buySellButtonPanel = new JPanel(new FormLayout("fill:default:grow", "4dlu, fill:pref:grow"));
        buySellButtonPanel.add(buySellButton, cell.xy(1, 2));

        JPanel orderTypePanel = new JPanel(new FormLayout("fill:default:grow", "0px:grow, default, 2dlu, default, 2dlu, default, 0px:grow"));
        orderTypePanel.add(orderTypeLabel, cell.xy(1, 2, "C,C"));
        orderTypePanel.add(orderTypeCombo, cell.xy(1, 4));
        orderTypePanel.add(new JLabel(" "), cell.xy(1, 6, "C,C"));

        // The 10dlu:grow column takes the spare width, which pushes the buy/sell controls to the
        // right edge. The order type column is never narrower than 60 px.
        JPanel row1PanelA = new JPanel(new FormLayout("center:pref, d, 5dlu, center:pref, 10dlu, fill:[60px,default], 10dlu:grow, fill:default", "pref, 1dlu, center:pref, 0px:grow"));
        row1PanelA.add(sizeLeavesLabels, cell.xy(1, 1, "F,F"));
        row1PanelA.add(limitPriceLabel, cell.xy(4, 1));
        // Change tickets get neither the buy/sell radios nor the buy/sell button, so the side
        // cannot be switched from them.
        if (!isChangeTicket) {
            row1PanelA.add(buySellRadioPanel, cell.xy(8, 1));
        }

        row1PanelA.add(sizeLeavesFields, cell.xy(1, 3));
        row1PanelA.add(quantityCalcButton, cell.xy(2, 3));
        row1PanelA.add(priceFieldPanel, cell.xy(4, 3));
        row1PanelA.add(orderTypePanel, cell.xy(6, 3, "F,F"));
        if (!isChangeTicket) {
            row1PanelA.add(buySellButtonPanel, cell.xy(8, 3, "F,F"));
        }

        JPanel row1Panel = new JPanel(new FormLayout("default, 5dlu, fill:default:grow", "top:default:grow"));
        row1Panel.add(sizeButtonGrid, cell.xy(1, 1, "F,C"));
        row1Panel.add(row1PanelA, cell.xy(3, 1));

        JPanel row2Panel = new JPanel(new FormLayout("default, 2dlu, default, 2dlu, fill:default:grow, 2dlu, default, 2dlu, default", "pref, 1dlu, fill:pref:grow, pref"));
        row2Panel.add(destinationLabel, cell.xy(1, 1));
        row2Panel.add(expireLabel, cell.xy(3, 1));
        row2Panel.add(memoLabel, cell.xy(5, 1));
        row2Panel.add(exDestLabel, cell.xy(7, 1));

        row2Panel.add(destinationCombo, cell.xy(1, 3));
        row2Panel.add(expireCombo, cell.xy(3, 3));
        row2Panel.add(memoTextField, cell.xy(5, 3));
        row2Panel.add(exDestCombo, cell.xy(7, 3));
        row2Panel.add(displaySizeCheckBox, cell.xy(9, 3));
        // The GTD label gets its own row under the combos and spans from the expire column to the
        // display check box.
        row2Panel.add(expireGTDLabel, cell.xyw(3, 4, 7));


        // Widthmatchers
        WidthMatcherComponent spacerToMatchSizeGrid_row3 = new WidthMatcherComponent(sizeButtonGrid);
        WidthMatcherComponent spacerToMatchSizeField_row3 = new WidthMatcherComponent(sizeLeavesFields);
        WidthMatcherComponent spacerToMatchBidButton_row3 = new WidthMatcherComponent(bidButton);

        // Row3 Panel
        JPanel row3Panel = new JPanel(new FormLayout("default, 5dlu, center:pref, 5dlu, default, center:pref, 0px:grow", "pref, 1dlu, fill:pref:grow, default"));
        row3Panel.add(displaySizeLabel, cell.xy(3, 1));
        row3Panel.add(stopPriceLabel, cell.xy(6, 1));

        // These spacers sit in their own thin row and copy the widths of the size grid, size field
        // and bid button. Display size and stop price then fall under the size field and limit
        // price field of row 1. A hidden source component collapses its spacer to zero, and the
        // fields move left with it.
        row3Panel.add(spacerToMatchSizeGrid_row3, cell.xy(1, 2));
        row3Panel.add(spacerToMatchSizeField_row3, cell.xy(3, 2));
        row3Panel.add(spacerToMatchBidButton_row3, cell.xy(5, 2));

        row3Panel.add(displaySizeField, cell.xy(3, 3));
        row3Panel.add(stopPriceField, cell.xy(6, 3));
        row3Panel.add(row3SpacerLabel, cell.xy(1, 4));

        mainStylePanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, 5dlu, pref, 3dlu, pref, 3dlu, pref, pref"));
        mainStylePanel.add(symbolPanel, cell.xy(2, 2));
        mainStylePanel.add(row1Panel, cell.xy(2, 4));
        mainStylePanel.add(row2Panel, cell.xy(2, 6));
        mainStylePanel.add(row3Panel, cell.xy(2, 8));

        // The bottom padding separates the adjust target field from the ticket edge, since it is
        // the last row.
        adjTargetField.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));

        mainStylePanel.add(adjTargetField, cell.xy(2, 9));
    }

    private void setStyleB() {
        mainStylePanel.removeAll();

        setStyleSpecificLabels();

        JPanel symbolPanel = new JPanel(new FormLayout("default, 2dlu, default, 0dlu, fill:[default,100px]:grow, default", "fill:pref"));
        symbolPanel.add(symbolField, cell.xy(1, 1));
        symbolPanel.add(symbolLabel, cell.xy(3, 1));
        symbolPanel.add(symbolDescLabel, cell.xy(5, 1));
        symbolPanel.add(jcbHeld, cell.xy(6, 1));

        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);

        final JPanel priceButtonPanel = new JPanel(new FormLayout("fill:default, 2px, default", "default, default, default"));
        // With market data disabled the price panel stays empty, and its column in row1PanelA
        // shrinks to nothing.
        if (!noMarketData) {
            priceButtonPanel.add(lastPriceButton, cell.xy(1, 1));
            priceButtonPanel.add(bidPriceButton, cell.xy(1, 2));
            priceButtonPanel.add(askPriceButton, cell.xy(1, 3));
            priceButtonPanel.add(lastPriceLabel, cell.xy(3, 1));
            priceButtonPanel.add(bidPriceLabel, cell.xy(3, 2));
            priceButtonPanel.add(askPriceLabel, cell.xy(3, 3));
        }

        final JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref"));
        buySellRadioPanel.add(buyRadio, cell.xy(2, 1));
        buySellRadioPanel.add(sellRadio, cell.xy(4, 1));

        final JPanel buySellButtonPanel = new JPanel(new FormLayout("fill:default:grow", "4dlu, fill:pref:grow"));
        buySellButtonPanel.add(buySellButton, cell.xy(1, 2));

        final JPanel row1PanelA = new JPanel(new FormLayout("center:pref, d, center:pref, 5dlu, center:pref, 5dlu, 10dlu, default, 10dlu:grow, fill:default", "pref, 1dlu, top:pref, 0px:grow"));
        row1PanelA.add(sizeLeavesLabels, cell.xy(1, 1, "F,F"));
        row1PanelA.add(limitPriceLabel, cell.xy(3, 1));
        // Spanning the 5dlu gaps on both sides centres the label over stopPriceField in column 5.
        row1PanelA.add(stopPriceLabel, cell.xyw(4, 1, 3, "C,C"));
        if (!isChangeTicket) {
            row1PanelA.add(buySellRadioPanel, cell.xy(10, 1));
        }
        row1PanelA.add(sizeLeavesFields, cell.xy(1, 3));
        row1PanelA.add(quantityCalcButton, cell.xy(2, 3, "C,C"));

        row1PanelA.add(limitPriceField, cell.xy(3, 3));
        row1PanelA.add(stopPriceField, cell.xy(5, 3));
        // The price buttons span the field row and the 0px:grow row below it. They can therefore
        // grow taller than the price fields without stretching that row.
        row1PanelA.add(priceButtonPanel, cell.xywh(8, 3, 1, 2));
        if (!isChangeTicket) {
            row1PanelA.add(buySellButtonPanel, cell.xy(10, 3, "F,F"));
        }

        JPanel row1Panel = new JPanel(new FormLayout("default, 5dlu, fill:default:grow", "fill:default:grow"));
        row1Panel.add(sizeButtonGrid, cell.xy(1, 1, "F,C"));
        row1Panel.add(row1PanelA, cell.xy(3, 1));

        JPanel row2Panel = new JPanel(new FormLayout("default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, fill:default:grow", "pref, 1dlu, fill:pref:grow, pref"));
        row2Panel.add(expireLabel, cell.xy(1, 1));
        row2Panel.add(orderTypeLabel, cell.xy(3, 1));
        row2Panel.add(displaySizeCheckBox, cell.xy(5, 1));
        row2Panel.add(destinationLabel, cell.xy(7, 1));
        row2Panel.add(exDestLabel, cell.xy(9, 1));
        row2Panel.add(memoLabel, cell.xy(11, 1));

        row2Panel.add(expireCombo, cell.xy(1, 3));
        // The GTD label spans all eleven columns beneath the combos.
        row2Panel.add(expireGTDLabel, cell.xyw(1, 4, 11));
        row2Panel.add(orderTypeCombo, cell.xy(3, 3));
        row2Panel.add(displaySizeField, cell.xy(5, 3));
        row2Panel.add(destinationCombo, cell.xy(7, 3));
        row2Panel.add(exDestCombo, cell.xy(9, 3));
        row2Panel.add(memoTextField, cell.xy(11, 3));

        mainStylePanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, 5dlu, pref, 5dlu, pref, pref, 5dlu"));
        mainStylePanel.add(symbolPanel, cell.xy(2, 2));
        mainStylePanel.add(row1Panel, cell.xy(2, 4));
        mainStylePanel.add(row2Panel, cell.xy(2, 6));
        mainStylePanel.add(adjTargetField, cell.xy(2, 7));
    }

    private void setStyleC() {
        mainStylePanel.removeAll();

        setStyleSpecificLabels();

        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);

        // compRowSpec sets the component row in both row panels, so their field rows size the same
        // way. Changing it affects both.
        FormLayout layout = new FormLayout("p:grow, d:grow, d, d:grow, d:grow, [40dlu,d]:grow, d:grow, d:grow", "1dlu, p, 1dlu, " + compRowSpec);
        JPanel row1Panel = new JPanel(layout);
        row1Panel.add(symbolLabel, cell.xy(1, 2));
        row1Panel.add(sizeLeavesLabels, cell.xy(2, 2));
        row1Panel.add(destinationLabel, cell.xy(4, 2));
        row1Panel.add(exDestLabel, cell.xy(5, 2));
        row1Panel.add(orderTypeLabel, cell.xy(6, 2));
        row1Panel.add(limitPriceLabel, cell.xy(7, 2));
        row1Panel.add(stopPriceLabel, cell.xy(8, 2));

        row1Panel.add(symbolField, cell.xy(1, 4));
        row1Panel.add(sizeLeavesFields, cell.xy(2, 4));
        row1Panel.add(quantityCalcButton, cell.xy(3, 4));
        row1Panel.add(destinationCombo, cell.xy(4, 4));
        row1Panel.add(exDestCombo, cell.xy(5, 4));
        row1Panel.add(orderTypeCombo, cell.xy(6, 4));
        row1Panel.add(limitPriceField, cell.xy(7, 4));
        row1Panel.add(stopPriceField, cell.xy(8, 4));

        // the last, bid and ask columns share one width
        layout = new FormLayout("p, p, p, p, d, [40dlu,d], d:grow", "3dlu, p, 1dlu, " + compRowSpec + ", 2px, p");
        // The last, bid and ask columns are grouped, so all three take the width of the widest.
        layout.setColumnGroups(new int[][]{{1, 2, 3}});

        JPanel row2Panel = new JPanel(layout);

        if (!noMarketData) {
            row2Panel.add(lastPriceLabel, cell.xy(1, 2));
            row2Panel.add(bidPriceLabel, cell.xy(2, 2));
            row2Panel.add(askPriceLabel, cell.xy(3, 2));
            if (OSUtil.isMac()) {
                row2Panel.add(lastPriceButton, cell.xy(1, 4));
                row2Panel.add(bidPriceButton, cell.xy(2, 4));
                row2Panel.add(askPriceButton, cell.xy(3, 4));
            } else {
                // Off the Mac the price buttons also cover the 2px row below, making them 2px
                // taller than the other fields in that row.
                row2Panel.add(lastPriceButton, cell.xywh(1, 4, 1, 2));
                row2Panel.add(bidPriceButton, cell.xywh(2, 4, 1, 2));
                row2Panel.add(askPriceButton, cell.xywh(3, 4, 1, 2));
            }
        }

        row2Panel.add(displaySizeCheckBox, cell.xy(5, 2));
        row2Panel.add(expireLabel, cell.xy(6, 2));
        row2Panel.add(memoLabel, cell.xy(7, 2));

        row2Panel.add(displaySizeField, cell.xy(5, 4));
        row2Panel.add(expireCombo, cell.xy(6, 4));
        row2Panel.add(memoTextField, cell.xy(7, 4));
        row2Panel.add(expireGTDLabel, cell.xyw(6, 6, 2));

        // This style uses separate buy and sell buttons in place of the radios and the single
        // buy/sell button. Each is at least 60 px wide and centred by the growing outer columns.
        JPanel buttonsPanel = new JPanel(new FormLayout("5px:grow, [60px, default], 15dlu, [60px, default], 5px:grow", "3px, default, 2px"));
        // Transparent so the button bar's own background shows behind the buttons.
        buttonsPanel.setOpaque(false);
        buttonsPanel.add(buyButton, cell.xy(2, 2));
        buttonsPanel.add(sellButton, cell.xy(4, 2));
        ticketButtonBar = buttonsPanel;

        LAFButtonbarPanel buttonsBar = new LAFButtonbarPanel();
        buttonsBar.setLayout(new BoxLayout(buttonsBar, BoxLayout.X_AXIS));
        buttonsBar.add(buttonsPanel);

        mainStylePanel.setLayout(new FormLayout("5px, fill:default:grow, 5px", "3px, pref, 1dlu, pref, pref, 3dlu, pref"));
        mainStylePanel.add(row1Panel, cell.xy(2, 2));
        mainStylePanel.add(row2Panel, cell.xy(2, 4));
        mainStylePanel.add(adjTargetField, cell.xy(2, 5));
        if (!isChangeTicket) {
            // Only new-order tickets get the collapsible buy/sell bar, and it spans the margin
            // columns as well.
            mainStylePanel.add(new NCollapsiblePanel(buttonsBar), cell.xyw(1, 7, 3));
        }
    }

  /**
   * Rebuilds the custom layout into mainStylePanel from scratch. customTicket must be set before
   * this is called, because it is used without a null check.
   */
  private void setStyleCustomTicket()
  {
    mainStylePanel.removeAll();

    setStyleSpecificLabels();

    // create buy sell panel
    buySellCustomPanel.removeAll();
    JPanel buySellRadioPanel = new JPanel(new FormLayout("2px:grow, default, 8dlu:grow, default, 8px:grow", "pref"))
    {
      @Override
      public Dimension getPreferredSize()
      {
        final Dimension pref = super.getPreferredSize();
        // With the sell radio hidden, the panel keeps the width of both radios but collapses to 5
        // pixels high. This keeps the buy/sell button column from narrowing when the radios are
        // not shown.
        if (!sellRadio.isVisible())
        {
          pref.width += sellRadio.getPreferredSize().width;
          pref.width += buyRadio.getPreferredSize().width;
          pref.height = 5;
        }
        return pref;
      }
    };
    buySellRadioPanel.add(buyRadio, cell.xy(2, 1));
    buySellRadioPanel.add(sellRadio, cell.xy(4, 1));
    buySellRadioPanel.setOpaque(false);
    buyRadio.setOpaque(false);
    sellRadio.setOpaque(false);
    JPanel buySellButtonPanel = new JPanel(new FormLayout("fill:default:grow", "2dlu, fill:pref:grow"));
    buySellButtonPanel.add(buySellButton, cell.xy(1, 2));
    buySellButtonPanel.setOpaque(false);
    buySellCustomPanel.setLayout(new FormLayout("fill:default", "pref, 1dlu, fill:default:grow"));
    buySellCustomPanel.add(buySellRadioPanel, cell.xy(1, 1));
    buySellCustomPanel.add(buySellButtonPanel, cell.xy(1, 3));
    buySellCustomPanel.setOpaque(false);

    // apply settings to spinners
    if (customTicket.containsFieldKey("field.size.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.size.bigButton", OECustomTicket.Align.CENTER);
      sizeLeavesFields.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.limit.price.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.limit.price.bigButton", OECustomTicket.Align.CENTER);
      limitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.buy.limit.price.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.buy.limit.price.bigButton", OECustomTicket.Align.CENTER);
      buyLimitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.sell.limit.price.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.sell.limit.price.bigButton", OECustomTicket.Align.CENTER);
      sellLimitPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.display.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.display.bigButton", OECustomTicket.Align.CENTER);
      displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }
    if (customTicket.containsFieldKey("field.stop.price.bigButton"))
    {
      customTicket.setCustomLabelAlignment("field.stop.price.bigButton", OECustomTicket.Align.CENTER);
      stopPriceField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
    }

    // default the account and ref id labels
    final Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
    if (customTicket.containsFieldKey("field.account"))
    {
      final OECustomTicketLayoutField layoutField = comps.get("field.account");
      if (layoutField != null && layoutField.getLabelComponent() != null)
      {
        final Component comp = layoutField.getLabelComponent();
        if (comp instanceof JLabel)
        {
          ((JLabel)comp).setText(OrderEntryStrings.ACCOUNT_STRING);
          ((JLabel)comp).setForeground(LAFSettings.getLabelFgColor());
        }
      }
    }
    if (customTicket.containsFieldKey("field.refid"))
    {
      final OECustomTicketLayoutField layoutField = comps.get("field.refid");
      if (layoutField != null && layoutField.getLabelComponent() != null)
      {
        final Component comp = layoutField.getLabelComponent();
        if (comp instanceof JLabel)
        {
          ((JLabel)comp).setText("Ref. ID");
          ((JLabel)comp).setForeground(LAFSettings.getLabelFgColor());
        }
      }
    }
    // Account and Ref. ID labels get their defaults first, so this call can replace them with the
    // ticket's own labels.
    customTicket.applyCustomLabels(comps);

    // set create target label
    if (isLayoutFieldUsed("checkbox.create.target"))
    {
      final String label = customTicket.getCustomLabel("checkbox.create.target", "Create Target");
      createTargetField.setTextAndMnemonic(label);
    }

    // check if we need plugin setup
    if (customTicket.containsFieldKey("field.pms.pretade.compliance.plugin"))
    {
      initPMSComplianceOrderPluginNow();
    }

    // layout the view
    final JPanel fieldsPanel = customTicket.layoutTicket(comps);
    boolean hasButtonBar = true;
    JPanel buttonsBar = customTicket.layoutButtonBar(comps);
    // Without a configured button bar, an empty horizontal bar fills the bottom row.
    // ticketButtonBar is only replaced when the layout actually supplies a bar.
    if (buttonsBar == null)
    {
      hasButtonBar = false;
      buttonsBar = new LAFButtonbarPanel();
      buttonsBar.setLayout(new BoxLayout(buttonsBar, BoxLayout.X_AXIS));
      buttonsBar.setBorder(null);
    }
    else
    {
      ticketButtonBar = buttonsBar;
    }

    // add target to fields panel and then fields and buttons into one panel
    fieldsPanel.setMinimumSize(new Dimension(200, 20));
    if (buttonsBar != null && hasButtonBar)
    {
      buttonsBar.setMinimumSize(new Dimension(200, 20));
    }
    final JPanel fieldsPanelWithInsets = createTargetField.initCreateTargetIndicatorPanel(new FormLayout("5px, fill:default:grow, 5px", "2px, pref, pref, 5px"));
    fieldsPanelWithInsets.add(fieldsPanel, cell.xy(2, 2));
    fieldsPanelWithInsets.add(adjTargetField, cell.xy(2, 3));

    JLayer<JPanel> sweepOverLayer = null;
    // The sweep-over layer wraps the fields only when the on-send visual effect is enabled.
    // Otherwise sweepOverLayerUI is not set here.
    if (customTicket.getOnSendOptions().isShowVisualEffectOnSend())
    {
      sweepOverLayer = new JLayer<>(fieldsPanelWithInsets);
      sweepOverLayerUI = new OECustomTicketSweepOverWaveLayerUI();
      sweepOverLayer.setUI(sweepOverLayerUI);
    }

    final JPanel ticketPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 0dlu, pref"));
    if (sweepOverLayer != null)
    {
      ticketPanel.add(sweepOverLayer, cell.xy(1, 1));
    }
    else
    {
      ticketPanel.add(fieldsPanelWithInsets, cell.xy(1, 1));
    }
    // A change ticket shows no button bar row.
    if(!isChangeTicket)
    {
      ticketPanel.add(new NCollapsiblePanel(buttonsBar), cell.xy(1, 3));
    }

    // set focus traversal order
    customTicket.setFocusPolicy(ticketPanel, comps);
    customTicket.applyCustomHotKeys(mainFrame, this, comps);
    customTicket.applyFieldPropertySettings(comps);

    // check if we have a buy sell key code
    if (customTicket.containsFieldKey("button.buy.sell"))
    {
      // The buy/sell hot key needs three things: the button in the layout, custom hot keys turned
      // on, and a key sequence configured for it. It is bound on ticketPanel.
      if (customTicket.isUseCustomHotKeys())
      {
        final KeySequence keySequence = customTicket.getCustomHotKey("button.buy.sell");
        if (keySequence != null)
        {
          customTicket.applyCustomHotKey(mainFrame, ticketPanel, "button.buy.sell", buySellButton, keySequence);
        }
      }
    }

    if (customTicket.getLayoutType().equals(OECustomTicket.LayoutType.COLUMN_LAYOUT) && customTicket instanceof CustomColumnTicket)
    {
      final OECustomTicket.Align align = ((CustomColumnTicket)customTicket).getLabelAlignment();
      // Only RIGHT alignment gives right-aligned size labels. Any other alignment, including null,
      // falls back to left.
      boolean alignRight = OECustomTicket.Align.RIGHT.equals(align);
      if (alignRight)
      {
        sizeLeavesFields.setLayoutStyle(LayoutStyle.ColumnLayoutRightAlignLabels);
      }
      else
      {
        sizeLeavesFields.setLayoutStyle(LayoutStyle.ColumnLayoutLeftAlignLabels);
      }
    }

    // The quantity calculator button joins the focus cycle only when it is in the layout and the
    // custom focus order is on.
    if (isLayoutFieldUsed("button.quantity.calculator") && customTicket.isUseCustomFocusOrder())
    {
      quantityCalcButton.setFocusable(true);
    }

    // check if row label placement is top or left and fix up size leave fields
    if (customTicket.getLayoutType().equals(OECustomTicket.LayoutType.ROW_LAYOUT) && customTicket instanceof CustomRowTicket)
    {
      final OECustomTicket.Align placement = ((CustomRowTicket)customTicket).getLabelPlacement();
      // Only LEFT placement puts the size labels at the leading edge. Every other placement puts
      // them on top.
      boolean leadingPlacement = OECustomTicket.Align.LEFT == placement;
      if (leadingPlacement)
      {
        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutLeadingLabels);
      }
      else
      {
        sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);
      }
    }

    // This runs after the target indicator panel was created from createTargetField above.
    initCreateTargetField(createTargetField, customTicket);

    // The size field's multiplier-key tab-out behaviour follows the custom ticket setting.
    if (getSizeField() != null)
    {
      getSizeField().setTabOutOnMultiplierKeys(customTicket.isTabOutOnSizeMultiplierKeys());
    }

    // main layout for ticket
    mainStylePanel.setLayout(new FormLayout("fill:default:grow", "pref"));
    mainStylePanel.add(ticketPanel, cell.xy(1, 1));
  }

  /**
   * Buy and sell limit spinners are committed only when their fields are in use. The other
   * spinners are always committed.
   */
  @Override
  public void commitSpinnerFields()
  {
    // commit editing for spinners
    sizeLeavesFields.commitEditNotEmpty();
    limitPriceField.commitEditNotEmpty();
    if (isBuyLimitPriceFieldUsed())
    {
      buyLimitPriceField.commitEditNotEmpty();
    }
    if (isSellLimitPriceFieldUsed())
    {
      sellLimitPriceField.commitEditNotEmpty();
    }
    stopPriceField.commitEditNotEmpty();
    displaySizeField.commitEditNotEmpty();
  }

  @Override
  public void requestInitialFocus()
  {
    requestInitialFocus(false);
  }

  /**
   * Focus precedence, lowest to highest: the custom ticket's initial focus field, then the size
   * field on a resend or action ticket, then the click-trading component. The symbol field is used
   * when nothing else applies, or when the click-trading component cannot take focus.
   */
  @Override
  public void requestInitialFocus(boolean inWindow)
  {
    Component focusComp = null;
    if (viewStyle == ViewStyle.CUSTOM && customTicket != null)
    {
      final String field = customTicket.getInitialFocusField();
      if (Util.isNotEmpty(field))
      {
        final Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
        final OECustomTicketLayoutField focusField = comps.get(field);
        if (focusField != null)
        {
          focusComp = focusField.getFieldComponent();
        }
      }
    }

    // The size/leaves composite is not focused itself. Its size spinner is.
    if (focusComp == sizeLeavesFields)
    {
      focusComp = sizeField;
    }
    if (wasResend || this.isActionTicket())
    {
      focusComp = sizeField;
    }

    if (clickTradingFocusComponent != null)
    {
      if (clickTradingFocusComponent.isEnabled() && clickTradingFocusComponent.isFocusable())
      {
        focusComp = clickTradingFocusComponent;
      }
      else
      {
        focusComp = symbolField;
      }
    }

    if (focusComp == null)
    {
      focusComp = symbolField; // use symbolField if focusComp=null
    }

    if (focusComp != null)
    {
      if (inWindow)
      {
        focusComp.requestFocusInWindow();
      }
      else
      {
        // Besides the immediate request, the request is repeated through
        // NSwingUtils.setFocusInvokeLater, so focus can still land after pending layout.
        focusComp.requestFocusInWindow();
        NSwingUtils.setFocusInvokeLater(focusComp);
      }
    }
  }

  @Override
  public void setDefaultsDeferred()
  {
    final OEMessage message = deferredDefaults;
    // The deferred message is cleared before it is used, so each deferred message is applied at
    // most once, even when the symbol check below rejects it.
    deferredDefaults = null;
    if (message != null)
    {
      final SymbolData sd = getSymbolData();
      final String deferredSymbol = message.getSymbol();
      // A null current symbol or a message without a symbol still lets the defaults apply. Only a
      // symbol that differs from the ticket's blocks them.
      if (sd == null || deferredSymbol == null || deferredSymbol.equals(sd.getRentazoSymbol())) // make sure we don't apply deferred defaults to a new ticket
      {
        final Object currentDest = destinationCombo.getSelectedItem();
        final Object currentStrategy = exDestCombo.getSelectedStrategyName();

        // Account lookup order: field 64793 by display name, then field 60 by account number, then
        // field 24 by display name. Only the first field present is used, even when its lookup
        // finds no account.
        OEField field = message.findField(64793);
        if (field instanceof OEFieldString)
        {
          setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString)field).getString()));
        }
        else
        {
          field = message.findField(60);
          if (field instanceof OEFieldLong)
          {
            final int accountNumber = ((OEFieldLong)field).getInteger();
            setAccount(OEServerConnection.getAccountCollection().getAccount(accountNumber));
          }
          else
          {
            field = message.findField(24);
            if (field instanceof OEFieldString)
            {
              setAccount(OEServerConnection.getAccountCollection().getAccountByDisplayName(((OEFieldString)field).getString()));
            }
          }
        }

        field = message.findField(42);
        if (field instanceof OEFieldString)
        {
          // The current destination and strategy are put back first. If the deferred destination
          // is not available, the ticket keeps what it already showed.
          destinationCombo.setSelectedItem(currentDest);
          exDestCombo.setSelectedItem(currentStrategy);
          String dest = ((OEFieldString)field).getString();
          // The destination string "ARCX" is replaced by "ARCA" before the availability check and
          // lookup.
          if (dest.equals("ARCX"))
          {
            dest = "ARCA";
          }
          if (destinationAvailable(dest, destinationCombo, sd))
          {
            final OEFieldDestination d = AlgoStrategyUtil.getDestination(dest, sd, true);
            destinationCombo.setSelectedItem(d);
          }
        }

        field = message.findField(27);
        if (field instanceof OEFieldOrderType)
        {
          orderTypeCombo.setSelectedItem(((OEFieldOrderType)field).getDisplayString());
        }

        field = message.findField(61);
        if (field instanceof OEFieldDouble)
        {
          double price = ((OEFieldDouble)field).getDouble();
          // The price goes to all three limit spinners, but only while the limit price field is
          // enabled for the current order type.
          if (limitPriceField.isLimitPriceFieldEnabled())
          {
            limitPriceField.setPrice(price);
            buyLimitPriceField.setPrice(price);
            sellLimitPriceField.setPrice(price);
          }
        }

        field = message.findField(26);
        if (field instanceof OEFieldTradeType)
        {
          int ttype = ((OEFieldTradeType)field).getInteger();
          final OEField contraSideField = message.findField(65172);
          if (contraSideField instanceof OEFieldLong)
          {
            ttype = ((OEFieldLong)contraSideField).getInteger();
            if (isLayoutFieldUsed("button.buy.sell")
                || isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell"))
            {
              // Only 1 and 99 select buy, and only 2 and 3 select sell. Any other value leaves
              // both radios as they were. The button is refreshed either way.
              switch(ttype)
              {
                case 1:
                case 99:
                  buyRadio.setSelected(true);
                  break;

                case 2:
                case 3:
                  sellRadio.setSelected(true);
                  break;
              }
              updateBuySellButton();
            }
            clearDeferredDefaultsSide(false);
          }

          // The trade type read above may be replaced by field 65172, and that replaced value also
          // drives this switch. When market data is enabled, the bid or ask text written here
          // overwrites any limit price taken from field 61 just above.
          switch(ttype)
          {
            case 1:
            case 4:
              setPriceIncrementsPriceBase();
              if (!noMarketData)
              {
                limitPriceField.setText(bidPriceButton.getText());
                buyLimitPriceField.setText(bidPriceButton.getText());
              }
              break;

            case 2:
            case 3:
            case 5:
            case 6:
              setPriceIncrementsPriceBase();
              if (!noMarketData)
              {
                limitPriceField.setText(askPriceButton.getText());
                sellLimitPriceField.setText(askPriceButton.getText());
              }
              break;
          }
        }

        field = message.findField(64789);
        if (field instanceof OEFieldString)
        {
          deferredDefaultsPositionRefId = field.getDataAsString();
          final OEToolBar oeToolBar = this.getToolBar();
          oeToolBar.setRefID(deferredDefaultsPositionRefId);
        }

        final double size = getOrderSize(message);
        // A zero or negative size leaves the size field alone, and plugins are not notified.
        if (size > 0)
        {
          sizeField.setValue(Double.valueOf(size));
          notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, String.valueOf(sizeField.getDouble())));
        }
      }
    }
  }


    public String getSymbolForTitle() {
        return super.getSymbolForTitle();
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

    };

	@Override
	protected void notifyPlugins(OEView comp, AutoPluginActionEvent event) {
		// The superclass is notified before this ticket updates its own fields.
		super.notifyPlugins(comp, event);

		if (event != null) {
			int eventType = event.getEventType();

			// 1: symbol, 2: destination, 4: size, 5: price
			if (eventType == 1) {
				// On a symbol change, the fields that depend on the symbol are refreshed before
				// the destination and account messages are recycled.
				orderMktValueFields.setSymbolData(getSubscribedSymbolString());
				orderMktValueFields.setTradingCurrency(getSymbolData());
				notionalValueField.setSymbolData(getSymbolData());

				cycleDestRecommendMessage(eventType);
				cycleAccountMessage();
				cycleIOISide();
				updatePMSComplianceOrderPlugin();
			} else if (eventType == 2) {
				cycleDestRecommendMessage(eventType);
				cycleAccountMessage();
			} else if (eventType == 5 || eventType == 4) {
				orderMktValueFields.updateSummary();

				try {
					if (eventType == 4) {
						// The cast truncates the spinner value, so 12.7 becomes 12.
						setAlgoStrategyOrderQuantity((int) sizeField.getDouble());
						cycleDestRecommendMessage(eventType);
						updateSymbolDescription(getOrderSymbolData());
						notionalValueField.updateNotionalValueFromSize();
						if (udsTargetPanel != null)
							udsTargetPanel.ticketSizeChanged();
						updatePMSComplianceOrderPlugin();
					}
					if (eventType == 5) {
						String strPrice = limitPriceField.getText();
						double dblPrice = limitPriceField.getDouble();
						Double price = null;
						// "MKT" in the price field means a market price, so the strategy gets a
						// null price instead of the spinner's numeric value.
						if ("MKT".equals(strPrice)) {
							price = null;
						} else {
							// The price is rounded to the display precision of the symbol's price
							// base before it reaches the algo strategy.
							price = NumberFormatUtil.roundToDollarDisplay(dblPrice, getDisplayPriceBase());
						}
						setAlgoStrategyOrderPrice(price);
						updatePMSComplianceOrderPlugin();
						updateSymbolDescription(getOrderSymbolData());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void loadLayout(String name, SettingsData layout) {
		loadLayout(name, layout, false);
	}

	public void loadLayoutResendOrder(String name, SettingsData layout) {
		loadLayout(name, layout, true);
	}

	/**
	 * Loads layout items for input "name".
	 */
	public void loadLayout(String name, SettingsData layout, boolean isResendOrder) {
		String layoutName = name;
		log.debug("Loading layout= " + layoutName);

		super.loadLayout(name, layout);

		String layoutItem = layout.get(name + ACCOUNT_NAME);
		if (layoutItem != null && layoutItem.length() > 0) {
			initialAccount = layoutItem;
			// The account is always kept in initialAccount. It is applied to the combo only when
			// this ticket is the current view.
			if (isCurrentView())
				setAccountIfPresent(layoutItem);
		}

		// A resend does not load the saved symbol, destination, order type, time in force or link
		// state. Instead it unlinks the ticket and clears the symbol.
		if (!isResendOrder) {
			// Symbol, destination, order type and time in force are restored only while connected.
			if (isConnected()) {
				layoutItem = layout.get(layoutName + SYMBOL_ID);
				if (layoutItem != null) {
					// The symbol is set as text only. It is skipped when the ticket was launched
					// by click trading or the layout is not meant to load a symbol.
					if (!launchedByClickTrading() && layout.isLoadSymbol()) {
						getSymbolTextField().setText(layoutItem, SymbolTextField.SetTextParams.getSetTextOnlyInstance());
					}
				}

				layoutItem = layout.get(layoutName + DESTINATION);
				if (layoutItem != null) {
					// The layout destination is remembered even if the combo does not take it.
					layoutDest = layoutItem;
					destinationCombo.setSelectedItem(layoutItem);
				}

				layoutItem = layout.get(layoutName + ORDERTYPE_ID);
				if (layoutItem != null) {
					orderTypeCombo.setSelectedItem(layoutItem);
				}

				layoutItem = layout.get(layoutName + TIME_IN_FORCE);
				if (layoutItem != null) {
					expireCombo.setSelectedItem(layoutItem);
				}
			}
			// The link state is restored whether or not the ticket is connected.
			int linkedValue = getLinkedValue(name, layout);
			if (getToolBar() != null) {
				getToolBar().getLinkButton().setLinked(linkedValue);
			}
		} else {
			setLinked(0);
			getSymbolTextField().setText("", false);
		}

		/* load global defaults refID */
		boolean displayRefID = layout.getBoolean(name +
				"oe.key.refrence.id.display", false);
		// The reference-id flag is read whatever happens, but reaches the defaults and toolbar
		// only when there is a toolbar. The key text must stay identical to the one saveLayout
		// writes.
		OEToolBar oeToolBar = getToolBar();
		if (oeToolBar != null) {
			getDefaults().setProperty(null,
					"oe.key.refrence.id.display", Boolean.toString(displayRefID));
			oeToolBar.setVisibleRefID(displayRefID);
		}

		String linkPrice = layout.get(name + "oe.key.priceLink", "");
		// An empty or missing value leaves the existing default unchanged.
		if (!linkPrice.isEmpty()) {
			getDefaults().setProperty(null, "oe.key.priceLink", linkPrice);
		}

		boolean useGlobalDefaults = layout.getBoolean(name + "use.global.default_prices",
				false);
		getDefaults().setBooleanProperty(null, "use.global.default_prices", useGlobalDefaults);

		String buyPrice = layout.get(name + "buy.cover.price", "");
		if (!Util.isEmpty(buyPrice))
			getDefaults().setProperty(null, "buy.cover.price", buyPrice);

		String sellPrice = layout.get(name + "sell.short.price", "");
		if (!Util.isEmpty(sellPrice))
			getDefaults().setProperty(null, "sell.short.price", sellPrice);

		String noSidePrice = layout.get(name + "no.side.price", "");
		if (!Util.isEmpty(noSidePrice))
			getDefaults().setProperty(null, "no.side.price", noSidePrice);

		// This defaults to "true" when the key is absent, the same fallback saveLayout uses, so
		// the default is written unless the stored value is empty.
		String doLoadPrice = layout.get(name + "oe.view.load.price.market.close",
				"true");
		if (!doLoadPrice.isEmpty()) {
			getDefaults().setProperty(null,
					"oe.view.load.price.market.close", doLoadPrice);
		}

		// The style keeps the current viewStyle unless the layout stores one.
		ViewStyle style = viewStyle;
		String styleStr = layout.get(name + "oe.view.futures.viewStyle");
		if (styleStr != null) {
			style = mapOEStyleToViewStyle(styleStr);
		}

		boolean flag = true;
		flag = layout.getBoolean(layoutName + "oe.view.futures.showBidAsk", true);
		// With market data disabled, the bid/ask buttons stay hidden whatever the layout says, and
		// false is written to the defaults.
		if (noMarketData) {
			flag = false;
		}
		bidButton.setVisible(flag);
		askButton.setVisible(flag);
		getDefaults().setProperty(null, "oe.view.futures.showBidAsk", Boolean.toString(flag));

		flag = layout.getBoolean(layoutName + "oe.view.futures.showBuySellRadio", true);
		buyRadio.setVisible(flag);
		sellRadio.setVisible(flag);
		getDefaults().setProperty(null, "oe.view.futures.showBuySellRadio", Boolean.toString(flag));

		flag = layout.getBoolean(layoutName + "oe.view.futures.selectBuy", true);
		// Buy and sell are always set to opposite states, and buy is selected when the key is
		// absent.
		buyRadio.setSelected(flag);
		sellRadio.setSelected(!flag);
		getDefaults().setProperty(null, "oe.view.futures.selectBuy", Boolean.toString(flag));

		flag = layout.getBoolean(layoutName + "oe.view.futures.mouseIncrements", false);
		getDefaults().setBooleanProperty(null, "oe.view.futures.mouseIncrements", flag);

		// This runs after the radios are set so the button reflects the loaded side.
		updateBuySellButton();

		/* load quantity popup layout here */
		if (sizeButtonGrid != null) {
			sizeButtonGrid.loadLayout(layoutName, layout, getDefaults(), "oe.view.futures.qtyPadValue");
		}

		// Tickets launched by click trading keep their current style, and the loaded style and
		// custom ticket key are not applied.
		if (!launchedByClickTrading()) {
			if (styleStr != null) {
				getDefaults().setProperty(null, "oe.view.futures.viewStyle", styleStr);
			}

			// Custom ticket
			String customTicketKey = layout.get(name + "oe.view.futures.customTicketKey");

			if (customTicketKey != null) {
				getDefaults().setProperty(null, "oe.view.futures.customTicketKey", customTicketKey);
			}
			updateViewStyle(style, getDefaults());
		}

		// Expert mode changes only when the key is present, and the toolbar item is only ever
		// selected here, never cleared.
		layoutItem = layout.get(layoutName + EXPAND_ID);
		if (layoutItem != null) {
			Boolean expand = Boolean.valueOf(layoutItem);
			expertMode = expand.booleanValue();
			if (expertMode && getToolBar() != null) {
				Component comp = getToolBar().getComponent(OEMenuConstants.MENU_ITEM_EXPERT);
				if (comp instanceof AbstractButton) {
					((AbstractButton) comp).setSelected(expertMode);
				}
			}
		}

		Font font = layout.getFont(layoutName, getCurrentFont());
		// The font returned by setCurrentFont is the one stored and applied, which may differ from
		// the layout's font.
		font = setCurrentFont(font);
		getDefaults().setFont(font);
		initFont(font);

		boolean brokerFieldsExpanded = layout.getBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, true);
		setBrokerFieldsExpanded(brokerFieldsExpanded);

		loadLayoutPMSCompliancePlugin(layoutName, layout);

		// This runs last so the size fields lay out after every visibility change above.
		sizeLeavesFields.doRevalidate();

	}

	/**
	 * Saves the current layout items for input "name".
	 */
	@Override
	public void saveLayout(String name, SettingsData layout) {
		String layoutName = name;
		log.debug("Saving layout= " + layoutName);

		super.saveLayout(name, layout);

		if (isConnected()) {
			String symbolString = getSubscribedSymbolString();
			// While the ticket is hidden, a symbol set during that time is saved instead of the
			// subscribed one.
			if (symbolSetWhenNotVisible != null && symbolSetWhenNotVisible.length() > 0) {
				if (!isVisible()) {
					symbolString = symbolSetWhenNotVisible;
				}
			}
			if (symbolString != null) {
				layout.put(layoutName + SYMBOL_ID, symbolString);
			}

			Object obj = orderTypeCombo.getSelectedItem();
			if (obj instanceof OEFieldOrderType) {
				OEFieldOrderType otypeF = (OEFieldOrderType) obj;
				layout.put(layoutName + ORDERTYPE_ID, otypeF.getDisplayString());
			}

			String expires = (String) expireCombo.getSelectedItem();
			if (expires != null) {
				layout.put(layoutName + TIME_IN_FORCE, expires);
			}

			OEFieldDestination destField = getSelectedDestination();
			if (destField != null) {
				layout.put(layoutName + DESTINATION, destField.getDestination());
			}

		}

		layout.putFont(name, getCurrentFont());
		String style = viewStyle.getPreferenceKey();
		layout.put(layoutName + "oe.view.futures.viewStyle", style);
		log.debug("layout style= " + style);

		// Custom ticket
		if (ViewStyle.CUSTOM.equals(viewStyle)) {
			// The custom ticket key is saved only for the CUSTOM style. loadLayout reads it back
			// under the same key.
			layout.put(layoutName + "oe.view.futures.customTicketKey", customTicket.getTicketKey());
		}

		layout.put(layoutName + "oe.view.futures.showBidAsk", Boolean.toString(bidButton.isVisible()));
		layout.put(layoutName + "oe.view.futures.showBuySellRadio", Boolean.toString(buyRadio.isVisible()));
		layout.put(layoutName + "oe.view.futures.selectBuy", Boolean.toString(buyRadio.isSelected()));
		layout.put(layoutName + "oe.view.futures.mouseIncrements", Boolean.toString(isMouseIncrement()));

		/* save qty popup layout here */
		if (sizeButtonGrid != null) {
			sizeButtonGrid.saveLayout(layoutName, layout);
		}

		/* save global defaults refID */
		OEToolBar oeToolBar = getToolBar();
		if (oeToolBar != null) {
			boolean displayRefID = oeToolBar.isVisibleRefID();
			layout.putBoolean(name + "oe.key.refrence.id.display", displayRefID);

			// The account is saved only when there is a toolbar and its selection is an
			// OEMessageAccount with a non-empty display name. loadLayout restores the account by
			// that name.
			Object selectedItem = getToolBar().getAccountComboBox().getSelectedItem();
			if (selectedItem instanceof OEMessageAccount) {
				OEMessageAccount account = (OEMessageAccount) selectedItem;
				String accountName = account.getDisplayName();
				if (accountName != null && accountName.length() > 0) {
					layout.put(layoutName + ACCOUNT_NAME, accountName);
				}
			}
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

		String doLoad = getDefaults().getProperty(null,
				"oe.view.load.price.market.close",
				"true");
		layout.put(name + "oe.view.load.price.market.close", doLoad);

		layout.put(layoutName + EXPAND_ID, String.valueOf(expertMode));

		layout.putBoolean(layoutName + BROKER_FIELDS_EXPANDED_ID, isBrokerFieldsExpanded());

		saveLayoutPMSCompliancePlugin(layoutName, layout);

	}

	/**
	 * Called when the user presses the OK button in the dialog.
	 */
	@Override
	public void notifyOKButton() {
		enableSendButtons(allowAlgoEnableSendButton());
	}

	@Override
	public JComponent getOrderSizeComponent() {
		return sizeField;
	}

	@Override
	public JComponent getOrderPriceComponent() {
		return limitPriceField;
	}

	/**
	 * The ticket counts as current when it is visible and, if there is a master view, is that
	 * view's current view. Without a master view, visibility alone decides.
	 */
	private boolean isCurrentView() {
		boolean isCurrentView = isVisible();
		if (isCurrentView && masterView != null) {
			OEView view = masterView.getCurrentView();
			if (view == this) {
				isCurrentView = true;
			} else {
				isCurrentView = false;
			}
		}
		return isCurrentView;
	}

	/**
	 * Overriding OEView implementation, see comment there
	 */
	@Override
	public void packVertically() {
		// nothing to do while the ticket is hidden
		if (!isVisible())
			return;
		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.invalidate();
		}
		if (displaySizeLabel != null) {
			displaySizeLabel.invalidate();
			displaySizeField.invalidate();
		}
		if (stopPriceLabel != null) {
			stopPriceLabel.invalidate();
			stopPriceField.invalidate();
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The superclass pack is deferred with invokeLater so it runs after the events
				// already queued, once the components invalidated above have been marked for
				// re-layout. Calling it directly here would size the window from the old layout.
				FuturesTicket.super.packVertically();
			}
		});
	}

	/**
	 * Only ever grows the parent window, one axis at a time as the flags allow, and never shrinks
	 * it. For example, a 300x200 window with a preferred size of 350x180 and both flags set
	 * becomes 350x200. Returns the size before any change, or null when the ticket is hidden or no
	 * window is eligible.
	 */
	protected Dimension packIfLarger(boolean checkWidth, boolean checkHeight) {
		if (!isVisible()) {
			return null;
		}
		Dimension orig = null;
		this.validate();

		// A parent dialog takes precedence over the ILFrame. Montage tickets and views that should
		// not resize are never touched.
		if (shouldResizeView() && !isOEMontage()) {
			JDialog dialog = getParentDialog(this);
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
			} else {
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
				}
			}
		}
		repaint();
		return orig;
	}

	/**
	 * Pack the ticket horizontally. Sets the width of the parent window to its
	 * preferred width.
	 * 
	 * @return The original dimension.
	 */
	protected Dimension packWidth() {
		// Sets the width to the preferred width whether that grows or shrinks the window, and
		// keeps the height. For example, 400x250 with a preferred width of 350 becomes 350x250.
		if (!isVisible()) {
			return null;
		}
		Dimension orig = null;
		this.validate();

		if (shouldResizeView() && !isOEMontage()) {
			JDialog dialog = getParentDialog(this);
			if (dialog != null) {
				boolean resize = false;
				orig = dialog.getSize();
				int width = orig.width;
				int height = orig.height;

				Dimension pref = dialog.getPreferredSize();
				if (width != pref.width) {
					resize = true;
					width = pref.width;
				}
				if (resize) {
					dialog.setSize(width, height);
				}
			} else {
				ILFrame frame = getParentILFrame();
				if (frame != null) {
					boolean resize = false;
					orig = frame.getSize();
					int width = orig.width;
					int height = orig.height;

					Dimension pref = frame.getPreferredSize();
					if (width != pref.width) {
						resize = true;
						width = pref.width;
					}
					if (resize) {
						frame.setSize(width, height);
					}
				}
			}
		}
		repaint();
		return orig;
	}

	/**
	 * Overrides the View pack() method; only packs if the view should be
	 * resized and is not part of a montage.
	 */
	@Override
	protected void pack() {
		// This checks the main frame before the dialog, the opposite order to packIfLarger and
		// packWidth.
		if (!isVisible()) {
		  return;
		}
		if (shouldResizeView() && !isOEMontage()) {
			MainFrame frame = getMainFrame();
			if (frame != null) {
				frame.pack();
			} else {
				JDialog dialog = View.getParentDialog(this);
				if (dialog != null) {
					dialog.pack();
				}
			}
		}
	}

	private void initSpinnerMinimumSize(JSpinner spinner) {
		initCompMinimumSize(spinner, 40);
	}

	private void initComboMinimumSize(JComboBox combo) {
		initCompMinimumSize(combo, 60);
	}

	private void initLabelMinimumSize(JLabel label) {
		initCompMinimumSize(label, 40);
	}

	private void initCompMinimumSize(JComponent comp, int minWidth) {
		// All minimum sizes share an 18-pixel height. Spinners and labels get a 40-pixel width and
		// combos get 60.
		comp.setMinimumSize(new Dimension(minWidth, 18));
	}

	private SymbologyInfo createSymbologyInfo(String symbol) {
		// The symbol is converted to the portfolio's subscribe string before the SymbologyInfo is
		// built.
		symbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
		return new SymbologyInfo(symbol);
	}

	@Override
	protected OEFieldDestination getSelectedDestination() {
		return getSelectedDestination(true);
	}

	/**
	 * Resolves the destination combo's selection. A String entry is mapped through the real
	 * destination name for the subscribed symbol's exchange (0 when nothing is subscribed).
	 * Returns null for any other item type.
	 */
	protected OEFieldDestination getSelectedDestination(boolean includeStrings) {
		OEFieldDestination dest = null;
		Object obj = this.destinationCombo.getSelectedItem();
		if (obj instanceof OEFieldDestination) {
			dest = ((OEFieldDestination) obj);
		} else if (obj instanceof String) {
			int exchange = 0;
			if (this.subscribedSymbolData != null) {
				exchange = this.subscribedSymbolData.getExchangeInt();
			}
			// it could be a layout name!
			String realDestName = OEServerConnection.getRealDestinationName((String) obj, exchange);
			OEDestinations oeDestinations = OEServerConnection.getDestinations();
			if (oeDestinations != null) {
				dest = oeDestinations.findDestination(realDestName);
			}
			// Only callers passing includeStrings get an unresolved string back as a destination:
			// the custom parent when a custom destination is active, otherwise a new destination
			// with id 0.
			if (dest == null && includeStrings) {
				if (this.isCustomDest) {
					dest = this.customDestParent;
				} else {
					dest = new OEFieldDestination(0, (String) obj);
				}
			}
		}
		return dest;
	}

	private class DestinationActionListener implements ActionListener {

		@Override
		public void actionPerformed(final ActionEvent e) {

			// Lets code that changes the combo programmatically switch this listener off.
			if (!listenToDestinationChanges) {
				return;
			}

			OEFieldDestination dest = null;

			// Cleared before every selection is handled. A stale value would make
			// getSelectedDestination and updateExDestList treat an ordinary destination as custom.
			isCustomDest = false;

			final Object selectedItem = destinationCombo.getSelectedItem();

			if (selectedItem instanceof OEFieldDestination) {
				dest = ((OEFieldDestination) selectedItem);
			} else if (selectedItem instanceof String) {
				// The none entry leaves dest null, so the price, plugin and sub-account steps
				// below are skipped.
				if (OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
					clearDestinationDependentFields();
				} else {
					initCustomDest((String) selectedItem);
					dest = customDestParent;
				}
			}

			if (dest != null) {

				// preserve prices
				final String priceText1 = limitPriceField.getText();
				final String buyPriceText1 = buyLimitPriceField.getText();
				final String sellPriceText1 = sellLimitPriceField.getText();

				// now update fields
				updateDestinationDependentFields(dest, false);

				final String priceText2 = limitPriceField.getText();
				final String buyPriceText2 = buyLimitPriceField.getText();
				final String sellPriceText2 = sellLimitPriceField.getText();

				// reset increment details
				if (Util.isNotEmpty(priceText1) && Util.isNotEmpty(priceText2)
					&& Character.isDigit(priceText1.charAt(0)) && Character.isDigit(priceText2.charAt(0))) {
					setPriceIncrementsPriceBase();

					// set back the original text
					if (!priceText1.equals(priceText2)) {
						limitPriceField.setText(priceText1);
					}
				}

				if (isBuyLimitPriceFieldUsed()) {
					if (Util.isNotEmpty(buyPriceText1) && Util.isNotEmpty(buyPriceText2)
						&& Character.isDigit(buyPriceText1.charAt(0)) && Character.isDigit(buyPriceText2.charAt(0))) {
						// reset increment details
						setPriceIncrementsPriceBase(buyLimitPriceField);

						// set back the original text
						if (!buyPriceText1.equals(buyPriceText2)) {
							buyLimitPriceField.setText(buyPriceText1);
						}
					}
				}

				if (isSellLimitPriceFieldUsed()) {
					if (Util.isNotEmpty(sellPriceText1) && Util.isNotEmpty(sellPriceText2)
						&& Character.isDigit(sellPriceText1.charAt(0)) && Character.isDigit(sellPriceText2.charAt(0))) {
						// reset increment details
						setPriceIncrementsPriceBase(sellLimitPriceField);

						// set back the original text
						if (!sellPriceText1.equals(sellPriceText2)) {
							sellLimitPriceField.setText(sellPriceText1);
						}
					}
				}

				notifyPlugins(FuturesTicket.this, new AutoPluginActionEvent(this, 6, dest));

				setDestDefaultSubAccount();

				checkIfLimitPriceShouldBeMarket();
			}
		}
	}

	private void updateDestinations(boolean resetDefaults) {

		futuresLog.debug("");

		// track current selection for use later
		Object defaultItem = destinationCombo.getSelectedItem();

		// Rebuilding the list fires selection events. The listener is detached so they do not
		// rerun the destination handling. The finally block re-attaches it even if the rebuild
		// throws.
		destinationCombo.removeActionListener(destinationListener);

		try {
			updateDests(resetDefaults);

			OEFieldDestination destination = null;

			// With reset, whatever updateDests selected is used. Without it, the previous
			// selection is put back.
			if (resetDefaults) {
				// see if we have a selection
				Object selection = destinationCombo.getSelectedItem();
				if (selection instanceof OEFieldDestination) {
					destination = (OEFieldDestination) selection;
				} else if (isCustomDest) {
					destination = customDestParent;
				}
			} else {
				// try and restore last selection
				if (defaultItem instanceof OEFieldDestination) {
					// This destination drives the dependent fields whether or not the rebuilt list
					// still contains it.
					destination = (OEFieldDestination) defaultItem;
					// see if it is in new list
					destinationCombo.setSelectedItem(destination);
				} else {
					// may be an instruction we need to reinstate or custom dest
					destinationCombo.setSelectedItem(defaultItem);
				}
			}

			updateDestinationDependentFields(destination, resetDefaults);
		} finally {
			destinationCombo.addActionListener(destinationListener);
		}
	}

	private void clearDestinationDependentFields() {
		updateDestinationDependentFields(null, false);
	}

	private void updateDestinationDependentFields(final OEFieldDestination destination, boolean resetDefaults) {

		// may need to update clearing brokers
		if (destination != null) {
			if (FeatureData.useClearingBroker()) {
				this.getToolBar().updateClearingBrokers(getAccountInfo(), defaultBrokerRequiredByDestination(destination.getDisplayString()), true);
			}
		}

		// The strategy list is rebuilt before the display size because updateDisplaySize reads the
		// selected strategy.
		updateExDestList(destination, resetDefaults);

		updateExpireList(destination, resetDefaults);

		updateOrderTypes(destination, resetDefaults);

		// pass in so it can update state of display size box
		updateDisplaySize(destination, resetDefaults);
		updateSpecialHandlingInstructions(destination, false);

		// update commodities risk text field - might not be a viable risk on this security any more
		updateCommodityRiskState(destination, resetDefaults);

		populateSubAccountCombo();

	}

	private void updateExpireList(final OEFieldDestination destination, final boolean resetDefaults) {

		futuresLog.debug(" ");

		Object currentSelection = expireCombo.getSelectedItem();
		// A GTD selection is dropped so it is never carried over to the new list.
		if (currentSelection != null && expireCombo.isGTD()) {
			currentSelection = null;
		}
		final String defaultSelection =
			CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.tif");
		// With a null destination the expiry combo stays empty.
		expireCombo.removeAllItems();
		if (destination != null) {
			Vector<String> expireList = getExpireList(destination);
			Collections.sort(expireList);
			expireCombo.setModel(new DefaultComboBoxModel<>(expireList));
			updateComboSelection(expireCombo, defaultSelection, currentSelection, resetDefaults);
		}
	}

	private void updateOrderTypes(final OEFieldDestination destination, boolean resetDefaults) {
		updateOrderTypes(destination, resetDefaults, false);
	}

	private void updateOrderTypes(final OEFieldDestination destination, boolean resetDefaults, boolean isUrgencyChange) {

		futuresLog.debug("");

		Object currentSelection = orderTypeCombo.getSelectedItem();
		final String defaultSelection =
			CustomDefaultsUtil.getStringProperty(getSymbolData(),
				getDefaults(),
				getFuturesSetID(),
				"oe.default.orderType");

		// The listener is detached while the list is refilled. orderTypeChanged is then called
		// once at the end, even when the destination is null and the combo is empty.
		orderTypeCombo.removeActionListener(orderTypeActionListener);
		orderTypeCombo.removeAllItems();
		if (destination != null) {
			Vector<OEFieldOrderType> orderTypeList = getOrderTypeList(destination);

			orderTypeList = checkOrderTypeList(orderTypeList, destination);
			Collections.sort(orderTypeList, new OEFieldComparator());
			orderTypeCombo.setModel(new DefaultComboBoxModel<>(orderTypeList));
			updateComboSelection(orderTypeCombo, defaultSelection, currentSelection, resetDefaults, true, isUrgencyChange);
		}
		orderTypeCombo.addActionListener(orderTypeActionListener);
		orderTypeChanged();
	}

	private void checkUpdateStrategyOrderTypes(OEFieldDestination destination) {

		Vector<OEFieldOrderType> list = getOrderTypeList(destination);

		// None, instruction or absent strategies keep the destination's order types unchanged.
		if (currentAlgoStrategy == null || currentAlgoStrategy.isNoneStrategy() || currentAlgoStrategy.isInstruction()) {
			// keep the destination's order types
		} else {
			List<OEFieldOrderType> strategyList = currentAlgoStrategy.getOrderTypes(list);
			// The list is cleared and refilled in place. The identity check matters: if the
			// strategy returned this same list, clear would empty it before addAll copies from it.
			if (strategyList != null && strategyList != list) {
				list.clear();
				list.addAll(strategyList);
			}
		}

		final Object currentSelection = orderTypeCombo.getSelectedItem();

		final String defaultSelection =
			CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.orderType");

		orderTypeCombo.removeActionListener(orderTypeActionListener);

		orderTypeCombo.removeAllItems();

		list = checkOrderTypeList(list, destination);

		Collections.sort(list, new OEFieldComparator());
		orderTypeCombo.setModel(new DefaultComboBoxModel<>(list));
		// Unlike updateOrderTypes, this does not call orderTypeChanged afterwards.
		updateComboSelection(orderTypeCombo, defaultSelection, currentSelection, false, true);

		orderTypeCombo.addActionListener(orderTypeActionListener);
	}

	/**
	 * Edits the given vector in place and returns it. Stop-price order types are removed when
	 * neither stop price layout field is shown.
	 */
	protected Vector<OEFieldOrderType> checkOrderTypeList(Vector<OEFieldOrderType> orderTypeList, OEFieldDestination destination) {

		boolean fieldUsed = isLayoutFieldUsed("field.stop.price") || isLayoutFieldUsed("field.stop.price.bigButton");
		if (!fieldUsed) {
			// Walks backwards so removing an entry does not shift entries not yet visited.
			for (int x = orderTypeList.size() - 1; x >= 0; x--) {
				OEFieldOrderType orderType = orderTypeList.get(x);
				if (isStopPrice(orderType)) {
					orderTypeList.remove(x);
				}
			}
		}
		// only care about urgency combo box if that layout item is active
		if (isLayoutFieldUsed("field.p72.dr.urgency") && urgencyComboBox != null) {
			super.checkUrgencyFilteredOrderTypes(orderTypeList);
		}
		return orderTypeList;
	}

	private void updateComboSelection(final JComboBox combo, final Object defaultSelection, final Object lastSelection,
		boolean resetDefaults) {
		updateComboSelection(combo, defaultSelection, lastSelection, resetDefaults, false);
	}

	private void updateComboSelection(final JComboBox combo, final Object defaultSelection, final Object lastSelection,
		boolean resetDefaults, boolean isOrderTypes) {
		updateComboSelection(combo, defaultSelection, lastSelection, resetDefaults, isOrderTypes, false);
	}

	/**
	 * Does nothing on an empty combo. With reset, the default is tried first and then the last
	 * selection. Without reset, the order is reversed, with the urgency default in between. An
	 * item not in the list leaves the index at -1, so the next candidate is tried.
	 */
	private void updateComboSelection(final JComboBox combo, final Object defaultSelection, final Object lastSelection,
		boolean resetDefaults, boolean isOrderTypes, boolean isUrgencyChange) {

		if (combo != null && combo.getItemCount() > 0) {

			if (isOrderTypes) {
				// A new model already has its first item selected. Clearing it lets the default
				// and last-selection checks below take effect for order types.
				combo.setSelectedItem(null);
			}

			if (resetDefaults) {
				if (defaultSelection != null) {
					combo.setSelectedItem(defaultSelection);
				}

				// now check if any exists in current list if not try to set last selected
				if (combo.getSelectedIndex() == -1 && lastSelection != null) {
					combo.setSelectedItem(lastSelection);
				}

			} else {
				// try and retain existing values
				// first see if the existing settings are valid
				if (lastSelection != null) {
					combo.setSelectedItem(lastSelection);
				}

				if (isUrgencyChange) {
					setUrgencyDefaultOrderType();
				}

				// now check if any exists in current list if not try to set last selected defaults
				if (combo.getSelectedIndex() == -1 && defaultSelection != null) {
					combo.setSelectedItem(defaultSelection);
				}
			}

			// fall back so there is something selected... in case they are using custom defaults
			if (combo.getSelectedIndex() == -1 && isOrderTypes) {
				// Order types get one more fixed candidate before settling on the first entry.
				OEFieldOrderType otype = new OEFieldOrderType(1);
				combo.setSelectedItem(otype);
			}

			// fall back so there is something selected... in case they are using custom defaults
			if (combo.getSelectedIndex() == -1) {
				combo.setSelectedIndex(0);
			}
		}
	}

	private void updateDisplaySize(final OEFieldDestination destination, final boolean resetDefaults) {

		futuresLog.debug("");

		boolean enable = false;

		if (destination != null) {

			enable = destination.allows(1024);

			// there are specific exceptions that we need to check!
			final String exDest = exDestCombo.getSelectedStrategyDisplayName();
			if (exDest != null) {
				String destString = destination.getDestination();
				// A JPMS-SOR destination with the Stealth strategy never allows display size,
				// whatever the destination itself allows.
				if (destString.toUpperCase().startsWith("JPMS-SOR")) {
					if ("Stealth".equalsIgnoreCase(exDest)) {
						enable = false;
					}
				}
			}

			displaySizeCheckBox.setEnabled(enable);

			// In styles B, C and custom the field follows the destination alone. In other styles
			// it also needs the checkbox ticked.
			if (isStyleBorCorCustom()) {
				displaySizeField.setEnabled(enable);
			} else {
				displaySizeField.setEnabled(enable && displaySizeCheckBox.isSelected());
			}
		} else {
			displaySizeCheckBox.setEnabled(false);
			displaySizeField.setEnabled(false);
		}

		if (resetDefaults) {
			final OrderEntryDefaults localDefaults = getDefaults();
			// A change ticket defaults to 0, so the checkbox starts unticked. Otherwise the
			// per-symbol custom default is used, falling back to 0.
			final int defaultDisplaySize =
				isChangeTicket ? 0 : CustomDefaultsUtil.getIntProperty(getSymbolData(), localDefaults, getFuturesSetID(),
					"oe.default.displaySize", 0);

			displaySizeCheckBox.setSelected(enable && defaultDisplaySize > 0);

			if (destinationIs(destination, 3)) {
				displaySizeField.setIncrementType(2, defaultDisplaySize);
			} else {
				displaySizeField.setIncrementType(1, defaultDisplaySize);
			}
		}

		// update enabled state if we could not enable it
		if (!displaySizeCheckBox.isEnabled()) {
			displaySizeCheckBox.setSelected(false);
		}


		// Display size can never exceed the order size currently entered.
		displaySizeField.setMaximum(sizeField.getInteger());

		this.adjustDisplaySizeState();

		adjustVisibleFields();
	}

	@Override
	protected void triggerUpdateAlgoStrategyList() {
		// simply have to call update with resetDefaults set as false
		final OEFieldDestination destination = getSelectedDestination();
		updateExDestList(destination, false);
	}

	private void updateExDestList(OEFieldDestination destination, boolean resetDefaults) {

		futuresLog.debug("");

		exDestCombo.removeActionListener(exDestListener);
		String lastSelection = exDestCombo.getSelectedStrategyName();
		if (resetDefaults) {
			// On reset the previous strategy is ignored, so the destination default wins.
			lastSelection = null;
		}
		exDestCombo.removeAllItems();
		SymbolData symbolData = getSubscribedSymbolData();
		// A custom destination builds its own list and always includes its own strategy. The
		// instruction flag and the label are left as they were.
		if (isCustomDest) {
			AlgoStrategyList strategyList = new AlgoStrategyList(customDestName, symbolData);
			strategyList.addAlgoStrategyIfMissing(customDestStrategy);
			exDestCombo.setAlgoStrategyList(strategyList);
			isStrategyList = true;
		} else if (destination != null) {
			if (!isChangeTicket) {
				exDestCombo.setEnabled(true);
			}
			AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(destination.getDestination(), symbolData, true, true, true);
			// A list that is not a strategy list is shown as instructions, and the label switches
			// accordingly.
			if (strategyList.isStrategyList()) {
				exDestIsInstruction = false;
				isStrategyList = true;
			} else {
				exDestIsInstruction = true;
				isStrategyList = false;
			}
			exDestCombo.setAlgoStrategyList(strategyList);

			// need to update defaults from before
			String exdest = getDefaultExDestSelection(destination, strategyList, isStrategyList, lastSelection);

			// The selection is cleared first so that a default not in the list falls through to
			// the first entry instead of leaving an old item selected.
			exDestCombo.setSelectedIndex(-1);
			if (Util.isNotEmpty(exdest)) {
				exDestCombo.setSelectedItem(exdest);
			}

			if (exDestCombo.getSelectedIndex() == -1 && exDestCombo.getItemCount() > 0) {
				exDestCombo.setSelectedInitialIndex(0);
			}

			boolean doCustom = viewStyle == ViewStyle.CUSTOM && customTicket != null;
			// A custom label set for the broker strategy field takes precedence, so the label here
			// is not overwritten.
			if (doCustom && customTicket.isUseCustomLabels()) {

				if (customTicket.getCustomLabel("field.broker.strategy", null) != null) {
					doCustom = false;
				}
			}
			if (viewStyle == ViewStyle.STYLEC || doCustom) {
				// there seems to be a few labels on the screen so make sure we update them as required
				exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : STRATEGY_LABEL);
			} else if (viewStyle == ViewStyle.STYLEA || viewStyle == ViewStyle.STYLEB) {
				exDestLabel.setText(exDestIsInstruction ? INSTRUCTION_LABEL : "Algorithm");
			}
		}
		// Re-attached here, but without try/finally: an exception above leaves the listener
		// detached.
		exDestCombo.addActionListener(exDestListener);

		updateBrokerStrategySettingsPanel();
	}

    /**
     * Picks the sub-destination to preselect, taking the first candidate that is still in
     * exDestList: the last selection, then the saved default, then the destination's own default,
     * then NONE_STRING. Because every candidate must be listed, a stale name is never returned;
     * null comes back when nothing fits and the list has no NONE_STRING entry.
     */
    private String getDefaultExDestSelection(OEFieldDestination destination, AlgoStrategyList exDestList, boolean isStrategy, String lastSelection) {
        String selection = null;

        if (Util.isNotEmpty(lastSelection) && exDestList.contains(lastSelection)) {
            selection = lastSelection;
        }

        if (Util.isEmpty(selection)) // try saved defaults
        {
            String prefDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.destination");

            // The saved sub-destination is used only when the saved default destination is this
            // one, matched by either its code or its display string.
            if (Util.equals(destination.getDestination(), prefDest) || Util.equals(destination.getDisplayString(), prefDest)) {
                String prefExDest;
                // Strategy lists and instruction lists are saved under separate keys, so each kind
                // keeps its own preference.
                if (isStrategy) {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.exdest");
                } else {
                    prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), getFuturesSetID(), "oe.default.instruction");
                }
                if (Util.isNotEmpty(prefExDest) && exDestList.contains(prefExDest)) {
                    selection = prefExDest;
                }
            }
        }

        if (Util.isEmpty(selection)) {
            final String defaultExDest = OEDestinations.getDefaultExDestination(destination.getDestination(), exDestList.getNameList());
            if (Util.isNotEmpty(defaultExDest) && exDestList.contains(defaultExDest)) {
                selection = defaultExDest;
            }
        }

        if (Util.isEmpty(selection) && exDestList.contains(OrderEntryStrings.NONE_STRING)) {
            selection = OrderEntryStrings.NONE_STRING;
        }

        return selection;
    }

    /**
     * Reacts to a sub-destination change. It only ever disables the display size controls and
     * never re-enables them. The broker settings panel is refreshed even when no destination is
     * selected.
     */
    private class ExDestinationListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            String exDestName = exDestCombo.getSelectedStrategyDisplayName();
            OEFieldDestination dest = getSelectedDestination();
            if (dest != null) {
                if (destinationIs(dest, 3)) {
                    if (exDestName.equals("Cross")) {
                        expireCombo.setSelectedItem("GTC");
                    }
                } else if (destinationIs(dest, 2)) {
                    if (isListed()) {
                        if (exDestName.equals("DOT")) {
                            displaySizeCheckBox.setEnabled(false);
                            displaySizeField.setEnabled(false);
                        }
                    } else {
                        if (exDestName.equals("Hunter")) {
                            displaySizeCheckBox.setEnabled(false);
                            displaySizeField.setEnabled(false);
                        }
                    }
                }
            }
            updateBrokerStrategySettingsPanel();
        }
    }

    /**
     * Rebuilds the sub-destination list for the current destination. A custom destination replaces
     * whatever the combo holds, so this check must stay after the combo is read.
     */
    private void updateSubDestinationsForIncaPegging() {
        OEFieldDestination destField = null;
        String destName = null;

        Object obj = destinationCombo.getSelectedItem();

        if (obj instanceof OEFieldDestination) {
            destField = (OEFieldDestination) obj;
            destName = destField.getDestination();
        }

        if (isCustomDest) {
            destField = customDestParent;
            destName = customDestName;
        }

        if (destField != null) {
            final AlgoStrategyList list = AlgoStrategyUtil.getStrategyListForIncaPegging(destName, getSubscribedSymbolData());
            exDestCombo.setAlgoStrategyList(list);

            if (destinationIs(2)) {
                exDestCombo.setSelectedItem("Brut-Out");
            }
        } else {
            // No destination field is known here, so the list is built from whatever name is at
            // hand, which may be null.
            final AlgoStrategyList list = new AlgoStrategyList(destName, getSubscribedSymbolData());
            exDestCombo.setAlgoStrategyList(list);
        }
    }

    /**
     * Moves focus into the broker time fields after an algo is chosen, but only for style A with
     * the broker fields expanded.
     */
    private void setFocusAfterAlgoSelection() {
        if (currentAlgoStrategyView != null
                && currentAlgoStrategyView instanceof AlgoStrategyViewExtraInfo) {
            BrokerStrategySettingsPanel brokerStrategySettingsPanel = null;
            JPanel panel = currentAlgoStrategyView.getAlgoPanel();

            if (panel instanceof BrokerStrategySettingsPanel) {
                brokerStrategySettingsPanel = (BrokerStrategySettingsPanel) panel;
            }

            if (isStyleA() && brokerStrategySettingsPanel != null
                    && this.isBrokerFieldsExpanded()) {
                OEDestinationExtraInfoEntryPanel startTime = null;
                OEDestinationExtraInfoEntryPanel endTime = null;
                OEDestinationExtraInfoEntryPanel endTimeNext = null;
                OEDestinationExtraInfoEntryPanel previous = null;

                // A single panel is taken as the start time, with nothing to auto-tab to.
                if (brokerStrategySettingsPanel
                        .getDestinationExtraInfoPanels().size() == 1) {
                    startTime = brokerStrategySettingsPanel
                            .getDestinationExtraInfoPanels().get(0);
                } else {
                    // Walks adjacent pairs (previous, p). The first pair supplies default start
                    // and end fields, a panel flagged as start time overrides them, and the
                    // required panel after an end-time panel becomes endTimeNext. For example, [A
                    // start, B end, C required] gives start=A, end=B, endTimeNext=C.
                    for (OEDestinationExtraInfoEntryPanel p : brokerStrategySettingsPanel
                            .getDestinationExtraInfoPanels()) {
                        if (previous == null) {
                            previous = p; // so we can get the next field
                            continue;
                        }

                        if (startTime == null) {
                            startTime = previous;
                            endTime = p;
                        }

                        if (previous.getEntryInfo().isStartTime()) {
                            startTime = previous;
                            endTime = p;
                        }

                        if (previous.getEntryInfo().isEndTime()
                                && p.isRequired()) // the field after the end time must be required
                        {
                            endTimeNext = p;
                        }

                        previous = p;
                    }
                }

                // Builds the auto-tab chain start, end, required field. A start field that is not
                // a time spinner only gets focus, with no auto-tab set.
                if (startTime != null) {
                    // auto advance
                    if (startTime.getSelectedComponent() instanceof NTimeSpinner) {
                        ((NTimeSpinner) startTime.getSelectedComponent())
                                .setFocus();
                        if (endTime != null) {
                            ((NTimeSpinner) startTime.getSelectedComponent())
                                    .setAutoTabOutComponent(endTime
                                            .getSelectedComponent());
                        }
                    } else {
                        startTime.getSelectedComponent().requestFocus();
                    }

                    // Chaining past the end time needs both the end field and its successor, and
                    // the end field must be a time spinner.
                    if (endTime != null && endTimeNext != null &&
			    endTime.getSelectedComponent() instanceof NTimeSpinner) {
			((NTimeSpinner) endTime.getSelectedComponent())
				.setAutoTabOutComponent(endTimeNext.getSelectedComponent());
		    }
                }
            }
        }
    }

    private OEFieldOrderType getOrderType() {
        // is always an order type field i.e. never symbol type or algo type
        return (OEFieldOrderType) orderTypeCombo.getSelectedItem();
    }

    /**
     * Reports NONE unless both side buttons are valid. Otherwise any state other than sell
     * selected counts as BUY.
     */
    public TradeType getSideForAnalytics() {
        if (sellRadio.isValid() && buyRadio.isValid()) {
            if (sellRadio.isSelected()) {
                return TradeType.SELL;
            } else {
                return TradeType.BUY;
            }
        } else {
            return TradeType.NONE;
        }
    }

    @Override
    public void targetChanged(NTarget target) {
        // Plugins hear about a cycled target only when this check passes.
        if (shouldProcessCycledTarget(target, isChangeTicket)) {
            notifyPlugins(this, new AutoPluginActionEvent(this, 12, target));
        }
    }

    @Override
    public void updateSelectedTarget(NTarget selectedTarget, boolean processOverridePrefs, boolean isTargetSelectionChanged) {
        final boolean doAccountOverride;
        final String targetAccount;
        final boolean accountsMatch;

        if (selectedTarget == null) {
            futuresLog.debug("Clearing target order selection (subTarget==null)");
            setAllSideButtonsEnabled(true);
            doTargetDestinationListFilter(null, isChangeTicket(), destinationCombo);
        } else {
            doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
            targetAccount = selectedTarget.getAccount();
            accountsMatch = doesTargetAccountMatchCurrent(targetAccount);
            // Kept from the last non-null target; a null target does not clear it.
            targetHasSetDefaultsSymbolData = selectedTarget.getSymbolData();

            futuresLog.debug("Target selected: " + selectedTarget.getSide() + ", " + selectedTarget.getOrderLeaves() +
                ", " + selectedTarget.getPreferredSymbol() + ", " + selectedTarget.getAccount());

            updateSideButtonsWithTarget(selectedTarget);

            // No overrides at all unless the account override pref is on or the target's account
            // already matches the ticket's.
            if (doAccountOverride || accountsMatch) {
                doTargetDestinationListFilter(selectedTarget, isChangeTicket(), destinationCombo);

                // only update when specified and only when the account changes
                if (doAccountOverride && !accountsMatch) {
                    // A failed account switch is logged and the remaining overrides still run.
                    try {
                        futuresLog.debug("Setting account to: " + targetAccount);
                        getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);
                    }
                    catch (Exception e) {
                        futuresLog.error("Unable to set account to subTarget's account", e);
                    }
                }

                // Each pref is read fresh on every call. The order-note pref defaults to true,
                // while all the others default to false.
                if (processOverridePrefs) {
                    boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
                    boolean doQuantityMinimum = getDefaults().getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
                    boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
                    boolean doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
                    boolean doExpireOverride = getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
                    boolean doOrderNoteOveride = getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);
                    boolean doCustomTextOveride = getDefaults().getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false);

                    if (doQuantityOverride && !isSizeBeingEdited) // no quantity override when the size is being edited
                    {
                        doTargetSizeOverride(selectedTarget, doQuantityMinimum);
                    }

                    if (doDestOverride) {
                        doTargetDestinationOverride(selectedTarget);
                    }

                    if (doPriceOverride) {
                        doTargetPriceOverride(selectedTarget);
                    } else if (isTargetSelectionChanged) {
                        updateDefaultLimitPrice(true, true);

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

                    if (doOrderNoteOveride) {
                        doTargetMemoOverride(selectedTarget);
                        doTargetSpecialInstructionOverride(selectedTarget);
                    }

                    if (FeatureData.useClearingBroker()) {
                        // do it after all init, on EDT
                        SwingUtilities.invokeLater(() -> {
                            doClearingBrokerOverride(selectedTarget);
                        });
                    }

                    doPMSComplianceTargetOverride(selectedTarget);
                }
            }
        }

        notifyPlugins(this, new AutoPluginActionEvent(this, 13, selectedTarget));
        notifyOKButton();
    }

    /**
     * Re-applies target overrides on a cycled target; a null target and a change ticket are
     * ignored. Unlike updateSelectedTarget, the account is switched whenever the pref is on, even
     * if the accounts differ, and no default limit price is reset.
     */
    private void recheckTargetOverrides(NTarget target) {
        if ((target == null) || isChangeTicket) {
            return;
        }

        if (shouldDoCycledTargetOverrides(target, isChangeTicket)) {
            final boolean doAccountOverride;
            final boolean doPriceOverride;
            final boolean doQuantityOverride;
            final boolean doQuantityMinimum;
            final boolean doDestOverride;
            final boolean doExpireOverride;
            final boolean doOrderNoteOveride;
            final boolean doCustomTextOveride;

            doAccountOverride = getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
            doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
            doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
            doQuantityMinimum = getDefaults().getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
            doDestOverride = getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
            doExpireOverride = getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
            doOrderNoteOveride = getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);
            doCustomTextOveride = getDefaults().getBooleanProperty(null, "tms.overrideCustomTextWithTarget", false);

            if (doAccountOverride) {
                try {
                    String targetAccount = target.getAccount();

                    boolean sameAccounts = doesTargetAccountMatchCurrent(targetAccount);

                    // only update when specified and only when the account changes
                    if (Util.isNotEmpty(targetAccount) && !sameAccounts) {
                        futuresLog.debug("Setting target account: " + targetAccount);
                        getToolBar().getAccountComboBox().setSelectedAccount(targetAccount, targetAccount);
                    }
                }
                catch (Exception e) {
                    futuresLog.error("Unable to set target account", e);
                }
            }

            if (doQuantityOverride && !isSizeBeingEdited) // no quantity override when the size is being edited
            {
                doTargetSizeOverride(target, doQuantityMinimum);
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

            doTargetSubAccountOverride(target);

            if (doCustomTextOveride) {
                doTargetCustomTextOverride(target);
            }

            super.doTargetUrgencyOverride(target);

            if (doOrderNoteOveride) {
                doTargetMemoOverride(target);
                doTargetSpecialInstructionOverride(target);
            }

            if (FeatureData.useClearingBroker()) {
                // do it after all init, on EDT
                SwingUtilities.invokeLater(() -> {
                    doClearingBrokerOverride(target);
                });
            }

            doPMSComplianceTargetOverride(target);
        }
    }

    /**
     * Sets the size to the target's leaves quantity. With useMinimumValue it takes the lower of
     * that and the click-trading size or the saved initial size. For example, leaves 500 with
     * click size 200 gives 200. With no click size and initialSize "250.7", the result is 250,
     * because the parsed double is truncated.
     */
    private void doTargetSizeOverride(NTarget target, boolean useMinimumValue) {
        if (target == null) {
            return;
        }

        final int newSize = target.getLeavesQuantity();
        int minSize = newSize;

        if (useMinimumValue) {
            // A click-trading size of 0 or less is ignored, and the saved default is used instead.
            if (isLaunchedByClickTrading && (clickTradingSize > 0)) {
                minSize = Math.min(minSize, clickTradingSize);
            } else {
                // Check to see if the default size exceeds the target's size. If so use the target's size
                OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getFuturesSetID());

                if (defaultSet != null) {
                    String sizeString = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.initialSize");
                    if (sizeString != null) {
                        int defaultSize = Double.valueOf(sizeString).intValue();
                        minSize = Math.min(minSize, defaultSize);
                    }
                }
            }
        }

        // Negative results, such as from negative leaves, are clamped to 0.
        if (minSize < 0) {
            minSize = 0;
        }

        // Focus is checked before setValue. If the field had it on an action ticket, the text is
        // reselected so typing replaces the new size.
        boolean hadFocus = sizeField.hasFocus() || sizeField.getTextField().hasFocus();

        sizeField.setValue(Integer.valueOf(minSize));

        if (hadFocus && isActionTicket()) {
            sizeField.selectAll();
        }
    }

    /**
     * Copies the target's price and order type onto the ticket; a change ticket is left untouched.
     * A target price of 0 is taken as a market order.
     */
    private void doTargetPriceOverride(NTarget target) {
        if (!isChangeTicket() && (target != null) && (target.getOEMessage() != null)) {
            int targetSide = target.getSide();

            double targetPrice = target.getPrice(); // 0 when no limit price is set
            boolean targetIsLMT = (targetPrice != 0);
            boolean targetIsMKT = !targetIsLMT;

            int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0);

            // mode 1: only a limit price from the target overrides the ticket
            if ((overridePriceMode == 1) && !targetIsLMT) {
                return;
            }

            boolean mktSupported = true;
            boolean lmtSupported = true;

            // With no destination selected, both order types are assumed supported.
            if (isDestinationSelected()) {
                mktSupported = supportsOrderType(0);
                lmtSupported = supportsOrderType(1);
            }

            // Re-enabled first so that a market state left by an earlier target does not stick.
            // The market branch disables the field again. The side-specific fields are enabled
            // only for the target's side.
            limitPriceField.setLimitPriceFieldEnabled(true);
            buyLimitPriceField.setEnabled(isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide));
            sellLimitPriceField.setEnabled(isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide));

            if (targetIsLMT && lmtSupported) {
                // With no destination there is no order type list, so a one-item model is
                // installed for the selection below to find.
                if (!isDestinationSelected()) {
                    OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
                    Vector<OEFieldOrderType> tmpList = new Vector<>();
                    tmpList.add(tmpField);
                    orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(tmpList));
                }
                orderTypeCombo.setSelectedItem("LMT");
                limitPriceField.setPrice(targetPrice);

                if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide)) {
                    buyLimitPriceField.setPrice(targetPrice);
                }

                if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide)) {
                    sellLimitPriceField.setPrice(targetPrice);
                }
            } else if (targetIsMKT && mktSupported) {
                if (!isDestinationSelected()) {
                    OEFieldOrderType tmpField = new OEFieldOrderType("MKT");
                    Vector<OEFieldOrderType> tmpList = new Vector<>();
                    tmpList.add(tmpField);
                    orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(tmpList));
                }
                orderTypeCombo.setSelectedItem("MKT");
                limitPriceField.setText("MKT");
                limitPriceField.setLimitPriceFieldEnabled(false);

                if (isBuyLimitPriceFieldUsed() && OEFieldTradeType.isBuyType(targetSide)) {
                    buyLimitPriceField.setText("MKT");
                    buyLimitPriceField.setEnabled(false);
                }

                if (isSellLimitPriceFieldUsed() && OEFieldTradeType.isSellType(targetSide)) {
                    sellLimitPriceField.setText("MKT");
                    sellLimitPriceField.setEnabled(false);
                }
            }

            // A limit target without limit support changes only the enabled state of the fields. A
            // market target without market support falls back to the default prices.
            if (targetIsMKT && !mktSupported) {
                // market target without market support: restore the default prices
                updateDefaultLimitPrice(true, true);
            }
        }
    }

    private void doTargetDestinationOverride(NTarget target) {
        super.doTargetDestinationOverride(target, isChangeTicket, destinationCombo, exDestCombo);
    }

  /**
   * Expiry is left untouched when no destination is chosen. The target's expiry is selected only
   * if it matches an item in the combo by display string; otherwise the "oe.default.tif" default
   * is selected.
   */
  private void doTargetExpiresOverride(NTarget target) {
    if ((target != null) && (target.getOEMessage() != null)) {
      if (!isDestinationSelected()) {
        return;
      }
      boolean doSelectDefault = true;
      final OEMessage targetMessage = target.getOEMessage();
      String targetExpire = null;
      OEField expireField = targetMessage.findField(31);
      if (expireField != null) {
        targetExpire = expireField.getDisplayString();
      }
      if (targetExpire != null) {
        for (int i = 0; i < expireCombo.getItemCount(); i++) {
          if ((targetExpire.equals(expireCombo.getItemAt(i).toString()))) {
            doSelectDefault = false;
            // The GTD prompt is turned off while the combo is set from the target and turned back
            // on afterwards. This keeps selecting a GTD item from prompting for an end date the
            // target already carries.
            expireCombo.setEnablePromptIfGTD(false);
            expireCombo.setSelectedItem(targetExpire);
            OEFieldDateTime expireTime = null;
            OEField endField = targetMessage.findField(111);
            if (endField != null) {
              expireTime = new OEFieldDateTime(endField);
            }
            // The target's end time is applied only when the selected expiry is GTD.
            if ((expireTime != null) && (expireCombo.isGTD())) {
              expireCombo.setGTDEndDate(expireTime);
            }
            expireCombo.setEnablePromptIfGTD(true);
            break;
          }
        }
      }

      if (doSelectDefault) {
        expireCombo.setSelectedItem(CustomDefaultsUtil.getStringProperty(
            this.getSymbolData(), getDefaults(),
            getFuturesSetID(), "oe.default.tif"));
      }
    }
  }

  /**
   * Default each time, and update if present on cycled target order.
   *
   * @param target NTarget
   */
  private void doTargetSpecialInstructionOverride(NTarget target) {
    if ((target != null) && (target.getOEMessage() != null)) {
      boolean doSelectDefault = true;
      // Get the default instructions for the selected destination before setting from the cycled target.
      updateSpecialHandlingInstructions(getSelectedDestination(), true);
      // and check if cycled target has data to set instructions from...
      boolean fieldUsed = isLayoutFieldUsed("field.special.instructions");
      if (fieldUsed) {
        if (specialHandlingInstructions.isSupported()) {
          OEField field = target.getOEMessage().findField(1321);
          if (field != null) {
            String externalNote = field.getDisplayString();
            specialHandlingInstructions.setInstructions(externalNote);
            doSelectDefault = false;
          }
          // A target with no instructions falls back to the defaults again, replacing anything set
          // above.
          if (doSelectDefault) {
            // if no instructions on the target, fall back to the defaults
            initSpecialHandlingDefaults();
          }
        }
      }
    }
  }

  private void doTargetMemoOverride(NTarget target) {
    if ((target != null) && (target.getOEMessage() != null)) {
      boolean doSelectDefault = true;
      // When the memo field is not in the layout, the memo is always reset to its default even if
      // the target carries one.
      if (isLayoutFieldUsed("field.memo")) {
        OEField field = target.getOEMessage().findField(1320);
        if (field != null) {
          doSelectDefault = false;
          String externalNote = field.getDisplayString();
          memoTextField.setText(externalNote);
          // Should be OK, but just in case...
          memoTextField.setCaretPosition(0);
        }
      }
      if (doSelectDefault) {
        setDefaultMemoField();
      }
    }
  }

  private void doTargetSubAccountOverride(NTarget target) {

    if ((target != null) && (target.getOEMessage() != null)) {
      // Dependent fields are refreshed only after the combo has taken the target's sub-account.
      if (isLayoutFieldUsed("field.subAccount")) {
        subAccountCombo.doTargetSubAccountOverride(target);
        updateSubAccountDependentFields();
      }
    }
  }

  private void doTargetCustomTextOverride(NTarget target) {

    if ((target != null) && (target.getOEMessage() != null)) {
      setCustomTextFromOEField(customText1, target.getOEMessage().findField(280));
      setCustomTextFromOEField(customText2, target.getOEMessage().findField(283));
      setCustomTextFromOEField(customText3, target.getOEMessage().findField(284));
    }
  }

  /**
   * Picks the order size for a cycled target, or returns defaultSize when no override applies. The
   * target's leaves quantity is used only if "tms.overrideQuantity" is on and the user is not
   * editing the size. With "tms.overrideQuantity.minimum" set as well, the size is capped by the
   * click-trading size or by the "oe.default.initialSize" preference. For example, leaves 500 and
   * a preference of 100 give 100. A negative result is clamped to 0.
   */
  private int getCycledTargetOrDefaultSize(int defaultSize) {
    Integer size = null;
    NTarget target = this.cycledTarget;
    if (shouldDoCycledTargetOverrides(target, isChangeTicket)) {
      OrderEntryDefaults defaults = getDefaults();
      boolean doQuantityOverride = defaults.getBooleanProperty(null,
          "tms.overrideQuantity", false);
      boolean doQuantityMinimum = defaults.getBooleanProperty(null,
          "tms.overrideQuantity.minimum", false);
      if (doQuantityOverride && !isSizeBeingEdited) {
        int targetLeavesSize = target.getLeavesQuantity();
        size = targetLeavesSize;
        if (doQuantityMinimum) {
          if (isLaunchedByClickTrading && (clickTradingSize > 0)) {
            size = Math.min(targetLeavesSize, clickTradingSize);
          } else {
            OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(getFuturesSetID());
            if (defaultSet != null) {
              int prefSize = CustomDefaultsUtil.getIntProperty(this.getSymbolData(), defaults,
                  defaultSet, "oe.default.initialSize", -1);
              // A preference of -1 is the fallback from getIntProperty, so only a configured value
              // of zero or more caps the size.
              if (prefSize >= 0) {
                size = Math.min(targetLeavesSize, prefSize);
              }
            }
          }
        }
      }
    }
    if (size == null) {
      size = defaultSize;
    } else if (size < 0) {
      size = 0;
    }
    return size;
  }

  /**
   * The target's account is used only when "tms.overrideDefaultAccount" is on. A null or empty
   * target account falls back to defaultAccount.
   */
  private String getCycledTargetOrDefaultAccount(String defaultAccount) {
    String account = null;
    NTarget target = this.cycledTarget;
    if (shouldDoCycledTargetOverrides(target, isChangeTicket)) {
      OrderEntryDefaults defaults = getDefaults();
      boolean overrideAccount = defaults.getBooleanProperty(null,
          "tms.overrideDefaultAccount", false);
      if (overrideAccount) {
        account = target.getAccount();
      }
    }
    if (Util.isEmpty(account)) {
        account = defaultAccount;
    }
    return account;
  }

  @Override
  public void updateSideButtonsWithTarget(NTarget selectedSubTarget) {
    // A null target re-enables every side. A buy or sell target leaves only its own side enabled.
    // Buy-cover and sell-short targets only select the radio, so all side buttons stay disabled.
    if (selectedSubTarget == null) {
      setAllSideButtonsEnabled(true);
    } else if (shouldUpdateSideButtonsWithTarget(selectedSubTarget, isChangeTicket)) {
      setAllSideButtonsEnabled(false);

      if (selectedSubTarget.getSideString().equalsIgnoreCase(OptionsStrings.BUY_LABEL)) {
        buyRadio.setEnabled(true);
        buyRadio.setSelected(true);
        buySellButton.setEnabled(true);
        sendButton.setEnabled(true);
        buyButton.setEnabled(true);
        buyButton.setEnabledForTarget(true);
        buyToggle.setEnabled(true);
        buyToggle.setSelected(true);
        buyToggle.setEnabledForTarget(true);
      } else if (selectedSubTarget.getSideString().equalsIgnoreCase(OptionsStrings.SELL_LABEL)) {
        sellRadio.setEnabled(true);
        sellRadio.setSelected(true);
        buySellButton.setEnabled(true);
        sendButton.setEnabled(true);
        sellButton.setEnabled(true);
        sellButton.setEnabledForTarget(true);
        sellToggle.setEnabled(true);
        sellToggle.setSelected(true);
        sellToggle.setEnabledForTarget(true);
      } else if (selectedSubTarget.getSideString().equalsIgnoreCase(OptionsStrings.BUY_COVER_LABEL)) {
        buyRadio.setSelected(true);
      } else if (selectedSubTarget.getSideString().equalsIgnoreCase(OptionsStrings.SELL_SHORT_LABEL)) {
        sellRadio.setSelected(true);
      }

    }

    // Runs in every case so the large button and OK state follow the final side selection.
    updateBuySellButton();
    notifyOKButton();
  }

  private void updateSideButtonsForUDSTargetTrade(UDSTargetLaunchSettings settings) {
    if (settings == null) {
      setAllSideButtonsEnabled(true);
    } else {

      setAllSideButtonsEnabled(false);
      if (settings.isBuyMatch()) {
        buyRadio.setEnabled(true);
        buyRadio.setSelected(true);
        buySellButton.setEnabled(true);
        sendButton.setEnabled(true);
        buyButton.setEnabled(true);
        buyButton.setEnabledForTarget(true);
        buyToggle.setEnabled(true);
        buyToggle.setSelected(true);
        buyToggle.setEnabledForTarget(true);
      } else {
        sellRadio.setEnabled(true);
        sellRadio.setSelected(true);
        buySellButton.setEnabled(true);
        sendButton.setEnabled(true);
        sellButton.setEnabled(true);
        sellButton.setEnabledForTarget(true);
        sellToggle.setEnabled(true);
        sellToggle.setSelected(true);
        sellToggle.setEnabledForTarget(true);
      }
    }

    updateBuySellButton();
    notifyOKButton();
  }

  private boolean isDestinationSelected() {
    Object obj = destinationCombo.getSelectedItem();
    // The NONE_STRING placeholder counts as no destination, the same as an empty selection.
    if ((obj == null) || (OrderEntryStrings.NONE_STRING.equals(obj))) {
      return false;
    }
    return true;
  }

  private boolean isStopPrice() {
    OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
    return isStopPrice(orderType);
  }

  /**
   * Codes 2 and 3 count as stop; a null type is never a stop.
   */
  private boolean isStopPrice(OEFieldOrderType orderType) {
    boolean isStop = false;
    if (orderType != null) {
      switch (orderType.getInteger()) {
        case 2:
        case 3:
          isStop = true;
          break;
        default:
      }
    }
    return isStop;
  }

  private boolean isMarketPrice() {
    OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
    return isMarketPrice(orderType);
  }

  /**
   * Codes 0, 4 and 255 count as market; a null type is never market.
   */
  private boolean isMarketPrice(OEFieldOrderType orderType) {
    boolean isMarket = false;
    if (orderType != null) {
      switch (orderType.getInteger()) {
        case 0:
        case 4:
        case 255:
          isMarket = true;
          break;
        default:
      }
    }
    return isMarket;
  }

  private boolean isLimitPrice() {
    OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
    return isLimitPrice(orderType);
  }

  /**
   * Any order type code other than 0, 2 or 4 counts as a limit price, and so does a null type.
   * Code 3 is therefore both stop and limit, and 255 both market and limit.
   */
  private boolean isLimitPrice(OEFieldOrderType orderType) {
    boolean isLimit = true;
    if (orderType != null) {
      switch (orderType.getInteger()) {
        case 0:
        case 2:
        case 4:
          isLimit = false;
          break;
      }
    }
    return isLimit;
  }

  @Override
  protected void setTitle(String title) {
    // When hosted in an OEMMParentFrame the title belongs to that frame, so reads and writes go
    // there.
    if (np instanceof OEMMParentFrame) {
      ((OEMMParentFrame) np).setTitle(title);
    } else {
      super.setTitle(title);
    }
  }

  @Override
  protected String getTitle() {
    if (np instanceof OEMMParentFrame) {
      return ((OEMMParentFrame) np).getTitle();
    }
    return super.getTitle();
  }

  @Override
  public void setAccount(OEMessage message) {
    super.setAccount(message);
  }

  @Override
  public void setAccount(String accountName) {
    super.setAccount(accountName);
  }

  @Override
  public void setAccount(OEMessageAccount account) {
    // A null account is ignored. Sub-accounts are repopulated before the account's default
    // sub-account is selected, so the default can be found in the list.
    if (account != null) {
      super.setAccountInfo(account);
      populateSubAccountCombo();
      setAcctDefaultSubAccount();
    }
  }

  @Override
  public void oeViewLockedChanged(boolean locked, Object source) {
    // Changes raised by this view are ignored so it does not re-handle its own notification.
    if (source == this) {
      return;
    }
    OEToolBar toolBar = getToolBar();
    if (toolBar != null) {
      toolBar.setWindowLayoutLocked(locked);
    }
  }

  @Override
  public void oeViewToolBarVisible(boolean visible, Object source) {
    if (source == this) {
      return;
    }
    // toggleToolBar flips the state, so it is called only when the current visibility differs from
    // the requested one.
    if (super.isToolBarVisible() != visible) {
      super.toggleToolBar();
    }
  }

  private void setPriceMultiplier(int priceMultiplier) {
    this.priceMultiplier = priceMultiplier;
  }

  private int getPriceMultiplier() {
    // A zero or negative multiplier is treated as 1.
    return priceMultiplier > 0 ? priceMultiplier : 1;
  }

  private void initCheckBox(JCheckBox checkbox) {
    checkbox.setBorder(BorderFactory.createEmptyBorder());
    checkbox.setMargin(new Insets(0, 0, 0, 0));
  }

  public void clearUnlockedFields() {
    clearAllFields();
  }

  private void clearAllFields() {
    symbolField.setText("");
    notionalValueField.clear();
    sizeLeavesFields.clearAllFields();
    displaySizeField.setValue(0.0);
    limitPriceField.setPrice(0.0);
    buyLimitPriceField.setPrice(0.0);
    sellLimitPriceField.setPrice(0.0);
    stopPriceField.setPrice(0.0);
    // Resets to the NONE_STRING placeholder, so isDestinationSelected reports false afterwards.
    destinationCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);
    bidButton.setPrice(0.0, " ");
    askButton.setPrice(0.0, " ");
    bidPriceButton.setPrice(0.0, " ");
    askPriceButton.setPrice(0.0, " ");
    lastPriceButton.setPrice(0.0, " ");
    customText1.setText("");
    customText2.setText("");
    customText3.setText("");
    memoTextField.setText("");
    // Index -1 leaves the sub-account combo with no selection.
    subAccountCombo.setSelectedIndex(-1);
    comdtyRiskCombo.setDefaultValue();
    // Side and price buttons are refreshed only after all prices have been zeroed.
    updateSidePlusPriceButtons();
    jcbHeld.setHeld(false);
    createTargetField.clearTicketField();
    complianceOverrideCheckBox.setSelected(false);
    // A null destination resets the special instructions without loading any destination defaults.
    updateSpecialHandlingInstructions(null, true);
    clearRefId();
  }

	private void updateDefaultLimitPrice(boolean updateLimit, boolean updateStop)
	{
		// While click trading is cycling symbols the fields are left as they are, so the cycle
		// does not overwrite prices.
		if (clickTradingSymbolCycled) 
		{
			return;
		}
		futuresLog.debug("");
		final double price = getDefaultPrice(Optional.<TradeType>empty());
		// The buy and sell fields get their own side's default only when they are used; otherwise
		// they share the side-less price.
		final double buyPrice = isBuyLimitPriceFieldUsed() ? getDefaultPrice(Optional.of(TradeType.BUY)) : price;
		final double sellPrice = isSellLimitPriceFieldUsed() ? getDefaultPrice(Optional.of(TradeType.SELL)) : price;
		
		
        // With no usable price and market data on, every field is zeroed and the ticket is marked
        // as still needing a limit price. With market data off, a NaN price goes on to the
        // formatting branch instead.
        if (Double.isNaN(price) && !noMarketData)
        {
            if (limitPriceField.isLimitPriceFieldEnabled())
                limitPriceField.setPrice(0.0);
            if (buyLimitPriceField.isEnabled())
                buyLimitPriceField.setPrice(0.0);
            if (sellLimitPriceField.isEnabled())
                sellLimitPriceField.setPrice(0.0);
            stopPriceField.setPrice(0.0);
            setNeedsLimitPrice(true);
        }
        else
        {
            final String priceStringFormatted;
            final String buyPriceStringFormatted;
            final String sellPriceStringFormatted;
            
            final int priceBase = getSymbolDisplayPriceBase();
            if (NumberFormatUtil.isDecimal(priceBase))
            {
                // The configured decimal places default to "4" when the futures set has no value.
                // A non-numeric value makes parseInt throw.
                final String decimalPlaceString = getDefaults().getProperty(getFuturesSetID(), "oe.default.decimal.places", "4");
                int decimalplace = Integer.parseInt(decimalPlaceString);
                int priceBaseDecimalPlace = NumberFormatUtil.getMaxNumFractionDigits(priceBase);
                // The price base's own digits win when it has more than 4, when the setting is 4
                // or more, or for any futures-related symbol. For example, a setting of 2 on a
                // non-futures symbol whose base has 2 digits keeps 2, while a setting of 4 always
                // switches to the base's digit count.
                if (priceBaseDecimalPlace > 4 || decimalplace >= 4 || SymbolDataUtil.isFuturesRelated(getSubscribedSymbolData()))
                {
                    decimalplace = priceBaseDecimalPlace;
                }
                StrictRoundDecimalFormat format = new StrictRoundDecimalFormat();
                format.setMaximumFractionDigits(decimalplace);
                // The minimum is set after the maximum, so a whole price such as 100 is shown as
                // "100.00".
                format.setMinimumFractionDigits(2);
                priceStringFormatted = format.format(Double.valueOf(price));
                buyPriceStringFormatted = format.format(Double.valueOf(buyPrice));
                sellPriceStringFormatted = format.format(Double.valueOf(sellPrice));
            }
            else {
                priceStringFormatted = getDefaultPriceString(Optional.<TradeType>empty());
                buyPriceStringFormatted = isBuyLimitPriceFieldUsed() ? getDefaultPriceString(Optional.of(TradeType.BUY)) : priceStringFormatted;
                sellPriceStringFormatted = isSellLimitPriceFieldUsed() ? getDefaultPriceString(Optional.of(TradeType.SELL)) : priceStringFormatted;
            }
            
            // The spinners are given the current symbol data before their text is set, so the new
            // text is read with that symbol's increments.
            setPriceIncrementsPriceBase();
            if (updateLimit)
            {
	            limitPriceField.setText(priceStringFormatted);
            }
            // Selecting a focused field's text lets the next keystroke replace the default rather
            // than append to it.
            if (limitPriceField.isLimitPriceFieldEnabled())
            {
	            final boolean hasFocus = limitPriceField.getTextField().hasFocus();
                if (hasFocus)
                    limitPriceField.selectAll();
            }
            if (isBuyLimitPriceFieldUsed())
            {
            	if (updateLimit)
            	{
            		buyLimitPriceField.setText(buyPriceStringFormatted);
            	}
            	if (buyLimitPriceField.isEnabled())
	            {
		            final boolean hasFocus = buyLimitPriceField.getTextField().hasFocus();
	                if (hasFocus)
	                    buyLimitPriceField.selectAll();
	            }
            }
            if (isSellLimitPriceFieldUsed())
            {
            	if (updateLimit)
            	{
		            sellLimitPriceField.setText(sellPriceStringFormatted);
            	}
	            if (sellLimitPriceField.isEnabled())
	            {
		            final boolean hasFocus = sellLimitPriceField.getTextField().hasFocus();
		            if (hasFocus)
		                sellLimitPriceField.selectAll();
	            }
            }
            
            // A disabled stop field is always reset to 0. An enabled one is refilled only when
            // updateStop asks for it.
            if (stopPriceField.isEnabled())
            {
            	if (updateStop)
            	{
            		stopPriceField.setPrice(priceStringFormatted);
            	}
            }
            else {
                stopPriceField.setPrice(0.0);
            }
            setNeedsLimitPrice(false);
            checkIfLimitPriceShouldBeMarket();
        }
    } 
    private void setNeedsLimitPrice(boolean needsPrice)
    {
        this.needsLimitPrice = needsPrice;
    }
    private boolean getNeedsLimitPrice()
    {
        return this.needsLimitPrice;
    }

	public NColoredButton getBuySellButton()
	{
		return buySellButton;
	}

	private void disablePrice()
	{
		final boolean launchedByClickTrade = isLaunchedByClickTrading();
		// Tickets launched by click trading keep their price fields enabled.
		if (!launchedByClickTrade)
		{
			limitPriceField.setLimitPriceFieldEnabled(false);
			buyLimitPriceField.setEnabled(false);
			sellLimitPriceField.setEnabled(false);
		}
	}

	private void enablePrice(boolean updateDefaultPrice)
	{
        boolean fieldEnabled = false;
		if (!limitPriceField.isLimitPriceFieldEnabled())
		{
			limitPriceField.setLimitPriceFieldEnabled(true);
            fieldEnabled = true;
            
		}
		// On a change ticket only the side already chosen can have its limit field turned back on.
		if (isBuyLimitPriceFieldUsed() && !buyLimitPriceField.isEnabled() && buyButton.isEnabled() && (!isChangeTicket || buyRadio.isSelected()))
		{
			buyLimitPriceField.setEnabled(true);
            fieldEnabled = true;
		}
		if (isSellLimitPriceFieldUsed() && !sellLimitPriceField.isEnabled() && sellButton.isEnabled() && (!isChangeTicket || sellRadio.isSelected()))
		{
			sellLimitPriceField.setEnabled(true);
            fieldEnabled = true;
		}
		
		// Defaults are reloaded only when a field was actually switched on, so prices already
		// typed in enabled fields are kept. The stop price is never touched here.
		if (fieldEnabled)
		{
			updateDefaultLimitPrice(updateDefaultPrice, false);
		}
	}

	private void disableStopLimit()
	{
		// Work happens only on a real state change, which avoids needless relayouts and keeps an
		// entered stop price while the field stays enabled.
		if (stopPriceField.isEnabled())
		{
			stopPriceField.setEnabled(false);
            setPriceIncrementsPriceBase();
            stopPriceField.setPrice(0.0);
            adjustVisibleFields();
		}
	}

	private void enableStopLimit(boolean updateDefaultPrice)
	{
		if (!stopPriceField.isEnabled())
		{
			stopPriceField.setEnabled(true);
            setPriceIncrementsPriceBase();
			// Only the stop price may be refilled here; limit text is left alone.
			updateDefaultLimitPrice(false, updateDefaultPrice);
            adjustVisibleFields();
		}
	}

	private void disableDisplaySize()
	{
		if (displaySizeField.isEnabled())
		{
			displaySizeField.setEnabled(false);
			displaySizeCheckBox.setEnabled(false);
			// Unchecking the box as well means a later re-enable starts with no display size.
			displaySizeCheckBox.setSelected(false);
            adjustVisibleFields();
		}
	}

	private void enableDisplaySize(OEFieldDestination dest)
	{
		updateDisplaySize(dest, false);
	}

    private void setPriceIncrementsPriceBase()
    {
            buyLimitPriceField.setSymbolData(getSymbolData());
            sellLimitPriceField.setSymbolData(getSymbolData());
            limitPriceField.setSymbolData(getSymbolData());
            stopPriceField.setSymbolData(getSymbolData());
    }
    
    private void setPriceIncrementsPriceBase(SpinnerSkin.StyledPriceSpinner priceSpinner)
    {
    	priceSpinner.setSymbolData(getSymbolData());
    }

    protected void enableSendButtons(boolean enable)
	{
        // The combined button is enabled when either side is enabled for the target.
        buySellButton.setEnabled(enable && (buyButton.isEnabledForTarget() || sellButton.isEnabledForTarget()));
		buyButton.setEnabled(enable && buyButton.isEnabledForTarget());
		sellButton.setEnabled(enable && sellButton.isEnabledForTarget());

        if(isLayoutFieldUsed("button.send")) {
            updateSendButtonState();
        } else {
            sendButton.setEnabled(buySellButton.isEnabled());
        }
        
        // Each side's limit field follows its side button, so a side that cannot be sent has no
        // editable price.
        if (isBuyLimitPriceFieldUsed())
        {
        	buyLimitPriceField.setEnabled(buyButton.isEnabled());
        }
        if (isSellLimitPriceFieldUsed())
        {
        	sellLimitPriceField.setEnabled(sellButton.isEnabled());
        }
        
		// Cancel buttons are off for change tickets whatever the enable flag says.
		jbCancelLast.setEnabled(enable && !isChangeTicket);
		jbCancelSymbol.setEnabled(enable && !isChangeTicket);
		jbCancelAll.setEnabled(enable && !isChangeTicket);
		
		updateSidePlusPriceButtons();
	}
    
    /**
     * These are null until the first order type change with a destination. A default price is
     * loaded only when coming from a type that was not already limit or stop, so a switch between
     * two limit types keeps the entered price.
     */
    private Boolean lastWasLimit=null;
    private Boolean lastWasStop=null;
    protected void orderTypeChanged()
    {
    	// Both flags are read before the switch below changes any field.
    	final boolean isStop=isStopPrice();
    	final boolean isLimit=isLimitPrice();
        final Object itemObj = orderTypeCombo.getSelectedItem();
        if (itemObj instanceof OEFieldOrderType)
        {
            int orderType = ((OEFieldOrderType)itemObj).getInteger();

            if (!isChangeTicket)
            {
                exDestCombo.setEnabled(true);
            }
            OEFieldDestination dest = getSelectedDestination();
            if (dest != null)
            {
                final boolean isBrut = destinationIs(dest, 2);
                final boolean isInca = destinationIs(dest, 3);
                if (isBrut) {
                    updateExDestList(dest, true);

                }
                if (isInca) {
                    updateExDestList(dest, true);
                }
                switch (orderType)
                {
                    case 0:
                    case 4:
                        disablePrice();
                        disableStopLimit();
                        enableDisplaySize(dest);
                        fireAutoPluginActionEvent(5);
                        break;
                    case 1:
                        enablePrice(lastWasLimit==null || !lastWasLimit.booleanValue());
                        disableStopLimit();
                        enableDisplaySize(dest);
                        break;
                    case 2:
                        // Unlike disablePrice, this disables the limit fields even for
                        // click-trading tickets.
                        limitPriceField.setLimitPriceFieldEnabled(false);
                        buyLimitPriceField.setEnabled(false);
                        sellLimitPriceField.setEnabled(false);
                        enableStopLimit(lastWasStop==null || !lastWasStop.booleanValue());
                        enableDisplaySize(dest);
                        break;
                    case 3:
                        enablePrice(lastWasLimit==null || !lastWasLimit.booleanValue());
                        enableStopLimit(lastWasStop==null || !lastWasStop.booleanValue());
                        enableDisplaySize(dest);
                        break;

                    // After its extra step, this type falls through to the default handling.
                    case 24:
                        if (!isBrut) {
                            if (isInca) {
                                updateSubDestinationsForIncaPegging();
                                }
                        }
                        // falls through to the default handling
                    default:
                        enablePrice(lastWasLimit==null || !lastWasLimit.booleanValue());
                        disableStopLimit();
                        enableDisplaySize(dest);
                        break;
                }
                // The previous-state flags are updated only when a destination is selected.
                lastWasLimit=Boolean.valueOf(isLimit);
                lastWasStop=Boolean.valueOf(isStop);
            }
            setAlgoStrategyOrderType(orderType);
        }
        else
        if (itemObj == null)
        {
            disablePrice();
            // With no order type, a stop field that is on screen keeps its state.
            if (!stopPriceField.isShowing())
            {
                disableStopLimit();
            }
            enableDisplaySize(null);
        }
        checkIfLimitPriceShouldBeMarket();
        updatePMSComplianceOrderPlugin();
    }
	
    private boolean enableInstruction(String valueStr)
    {
        boolean enableIt = true;
        // Instructions are restricted only for destination 2 with a MKT order, where "Brut-Out"
        // alone stays enabled. A null name is always enabled.
        if (valueStr != null && destinationIs(2))
        {
            OEFieldOrderType orderTypeField = (OEFieldOrderType)orderTypeCombo.getSelectedItem();
            if (orderTypeField != null)
            {
                String itemStr = orderTypeField.getDisplayString();
                if (itemStr.equals("MKT") && (!valueStr.equals("Brut-Out")))
                {
                    enableIt = false;
                }
            }
        }
        return enableIt;
    }

	private class SpreadSymbolChangeListener implements NSymbolChangedListener
	{
		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, final NSymbolChangedEvent event)
		{
			String subscribeSymbol = symbologyInfo.getSubscribedString();

			SymbolData symbolData = event.getSymbolData();
			debug("subscription complete leg symbol: " + subscribeSymbol);

			// Only legs already keyed in the map are updated; symbols that were not placed there
			// first are just logged.
			if (spreadSymbolDataMap.containsKey(subscribeSymbol) )
			{
				spreadSymbolDataMap.put(subscribeSymbol, symbolData);
				if (event.isEventType(1))
				{
					// The description is refreshed later on the Swing event thread, from
					// subscribedSymbolData rather than this leg's data.
					SwingUtilities.invokeLater(()-> updateSymbolDescription(subscribedSymbolData));
				}
				if (symbolData.isFutureOptionSpread())
				{
					final FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) symbolData.getAttribute(4140);
					if (spreadLegsAD != null)
					{
						// Null legs are skipped, but their leg numbers still count, so each
						// remaining leg keeps its index.
						for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); legNum++)
						{
							final FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
							if (leg != null )
							{
								final String symbol = leg.getSubscribeSymbol();
								subscribeFuturesSpreadSymbol(symbol, legNum) ;
							}
						}
					}
				}
			}
			else 
			{
				debug("subscribed leg symbol not found in map: " + subscribeSymbol);
			}
		}

		@Override
		public int getChangeTypeMask()
		{
			// The mask asks for event type 1 only, the same type tested above.
			return 1;
		}		
	}

    @Override
	public boolean isViewMore()
	{
		return expertMode;
	}
	@Override
	public void viewMore(boolean showit)
	{
		// Intentionally left empty.
	}

	/**
	 * A button that shows a price as its text or acts as a plain square button, and records which
	 * buy or sell limit field focus came from.
	 */
	protected class PriceButton
	extends NColoredButton
	implements FocusListener
{
	private Component focusGainedOppositeComponent = null;
	String priceString = null;
	boolean isPriceText = false;
	double price = 0;
	
	public PriceButton(String text, boolean isPriceText)
	{
		super(text);
		this.isPriceText = isPriceText;
		// Only buttons that show a price can take focus.
		setFocusable(isPriceText);
		if (isPriceText==false)
		{
			setBorderInsets(new Insets(2,2,2,2));
		}
		addFocusListener(this);
	}
	
	public void setPrice(double price, String priceString)
	{
		// The fields keep the price string exactly as passed, even null or empty. Only the
		// displayed text is swapped for a blank.
		this.price = price;
		this.priceString = priceString;
		if (isPriceText) {
			// show a blank entry instead of an empty text
			if (Util.isEmpty(priceString)) {
				priceString = " ";
			}
			super.setText(priceString);
		}
	}
	
	public double getPrice()
	{
		return price;
	}
	
	public String getPriceString()
	{
		return priceString;
	}
	
	@Override
	public Dimension getPreferredSize()
	{
		Dimension pref = super.getPreferredSize();
		if (isPriceText) {
			FontMetrics fm = getFontMetrics(getFont());
			// Price buttons are at least as wide as "999,999.99" plus 6 pixels, so prices up to
			// that width never get cut off.
			int w = fm.stringWidth("999,999.99");
			if (pref.width < w+6) {
				pref.width = w+6;
			}
		}
		else {
			// Other buttons are made square, at least one pixel taller than the memo field.
			Dimension dim = memoTextField.getPreferredSize();
			if (pref.height < dim.height + 1) {
				pref.height = dim.height + 1;
			}
			if (pref.height > pref.width) {
				pref.width = pref.height;
			} else {
				pref.height = pref.width;
			}
		}
		
		return pref;
	}
	
	@Override
	public Dimension getMinimumSize()
	{
		// Returning the preferred size stops layouts from shrinking the button below it.
		return getPreferredSize();
	}
	
	@Override
	public void focusGained(FocusEvent e)
	{
		// Remember which limit price field the focus came from
		Component comp = e.getOppositeComponent();
		// Focus from anywhere other than a buy or sell limit field leaves the previous value
		// unchanged, so this always names the last of the two used.
		if (comp==buyLimitPriceField || comp==buyLimitPriceField.getTextField()) {
			focusGainedOppositeComponent = buyLimitPriceField;
		}
		if (comp==sellLimitPriceField || comp==sellLimitPriceField.getTextField()) {
			focusGainedOppositeComponent = sellLimitPriceField;
		}
	}
	
	@Override
	public void focusLost(FocusEvent e)
	{
	}
	
	public Component getFocusGainedOppositeComponent()
	{
		return focusGainedOppositeComponent;
	}
	}

    private class PriceButtonActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            Object comp = e.getSource();
            if (!(comp instanceof PriceButton)) {
                return;
            }
            PriceButton priceButton = (PriceButton) comp;
            String priceStr = priceButton.getPriceString();
            if (Util.isEmpty(priceStr)) {
                return;
            }
            // The view's own bid and ask buttons never fill the stop price; they only feed limit
            // prices.
            boolean isViewAButton = (priceButton == bidButton || priceButton == askButton);
            boolean isStop = false;
            boolean isLimit = false;
            OEFieldOrderType orderTypeField = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
            if (orderTypeField != null) {
                setPriceIncrementsPriceBase();
                isStop = isStopPrice(orderTypeField);
                isLimit = isLimitPrice(orderTypeField);
                // A market order is switched to LMT when supportsOrderType(1) holds, so clicking a
                // price turns it into a limit order at that price.
                if (isMarketPrice(orderTypeField) && supportsOrderType(1)) {
                    orderTypeCombo.setSelectedItem("LMT");
                    isLimit = true;
                }
            } else {
                // With no order type selected, the price is treated as a limit price.
                isLimit = true;
            }
            // always set the limit prices; fields not used by the selected order type are not displayed
            if (isLimit) {
                limitPriceField.setValue(priceStr);
                buyLimitPriceField.setValue(priceStr);
                sellLimitPriceField.setValue(priceStr);
            } else if (isStop && !isViewAButton) {
                stopPriceField.setValue(priceStr);
            }
            // Focus goes to the single limit field if the layout uses it. Otherwise it goes to the
            // buy or sell field that had focus before the button was pressed, then to whichever of
            // buy or sell is used and enabled, buy first.
            if (isLimit) {
                if (isLimitPriceFieldUsed()) {
                    if (limitPriceField.isLimitPriceFieldEnabled()) {
                        limitPriceField.requestFocusInWindow();
                        limitPriceField.selectAll();
                    }
                } else {
                    Component field = priceButton.getFocusGainedOppositeComponent();
                    if (field == buyLimitPriceField && buyLimitPriceField.isEnabled()) {
                        buyLimitPriceField.requestFocusInWindow();
                        buyLimitPriceField.selectAll();
                    } else if (field == sellLimitPriceField && sellLimitPriceField.isEnabled()) {
                        sellLimitPriceField.requestFocusInWindow();
                        sellLimitPriceField.selectAll();
                    } else if (isBuyLimitPriceFieldUsed() && buyLimitPriceField.isEnabled()) {
                        buyLimitPriceField.requestFocusInWindow();
                        buyLimitPriceField.selectAll();
                    } else if (isSellLimitPriceFieldUsed() && sellLimitPriceField.isEnabled()) {
                        sellLimitPriceField.requestFocusInWindow();
                        sellLimitPriceField.selectAll();
                    }
                }
            } else if (isStop && !isViewAButton) {
                if (stopPriceField.isEnabled()) {
                    stopPriceField.requestFocusInWindow();
                    stopPriceField.selectAll();
                }
            }
        }
    }

    private class TradeTypeButton extends NColoredButton {
        private boolean enabledForTarget = true;
        private boolean isCreateTargetMode = false;
        private String defaultText = null;

        public TradeTypeButton(String text) {
            super(text);
            setPaintDisabledGray(true);
        }

        /**
         * Records the text that clearOverrideText restores; setOverrideText bypasses this, so an
         * override never replaces the default.
         */
        public void setText(String text) {
            defaultText = text;
            super.setText(text);
        }

        public void setOverrideText(String text) {
            super.setText(text);
        }

        public void clearOverrideText() {
            super.setText(defaultText);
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
         * The enabled state callers see comes only from these two flags, not from the component's
         * normal enabled property.
         */
        public boolean isEnabled() {
            if (isCreateTargetMode()) {
                return true;   // everything is always enabled in create target mode
            }
            return isEnabledForTarget();
        }

        /**
         * All trade type buttons take the widest natural width among them, with a floor of 60. For
         * example, natural widths 45 and 72 both give 72, and 40 and 50 both give 60.
         */
        public Dimension getPreferredSize() {
            Dimension pref = getSuperPreferredSize();
            for (JButton button : tradeTypeButtons) {
                if (button != this) {
                    if (button instanceof TradeTypeButton) {
                        // Calls getSuperPreferredSize on the other buttons, not getPreferredSize;
                        // each button's getPreferredSize visits the others, so that would recurse
                        // without end.
                        Dimension dim = ((TradeTypeButton) button).getSuperPreferredSize();
                        if (dim.width > pref.width) {
                            pref.width = dim.width;
                        }
                    }
                }
            }
            if (pref.width < 60) {
                pref.width = 60;
            }
            return pref;
        }

        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }
    }

    protected void changeSymbol() {

        metalsToolBar.setSelectedMetal(subscribedSymbolData);
        super.changeSymbol();
        symLog.debug("changeSymbol complete: " + subscribedSymbolData);

        // The cycled target is taken from the symbol field and cleared there, so it is applied to
        // this symbol change only.
        cycledTarget = null;
        if (getSymbolTextField() != null) {
            cycledTarget = getSymbolTextField().getCycledTarget();
            getSymbolTextField().clearCycledTarget();
        }

        // Destination filters from the previous symbol are dropped before the destination list is
        // rebuilt.
        destinationCombo.setDestinationFilter(null);
        destinationCombo.setExcludedDestinationFilter(null);

        OrderEntryDefaults localDefaults = getDefaults();

        // Defaults are cycled on a symbol change unless the preference turns it off.
        boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);

        if (symbolField != null) {
            if (getMasterView() == null) {
                futuresLog.error("Master view not set, unable to generate symbol change event");
            } else {
                // Tell the plugins that a symbol change has occurred.
                notifyPlugins(this, new AutoPluginActionEvent(symbolField, 1, subscribedSymbolData));
            }
        }

        // When a target has already set defaults for this same symbol (ignoring center), cycling
        // is suppressed so those values are not overwritten.
        if (targetHasSetDefaultsSymbolData != null) {
            if (targetHasSetDefaultsSymbolData.equalsIgnoreCenter(subscribedSymbolData)) {
                cycleDefaults = false;
            }
        }

        // now update the destination list for this futures contract
        defaultDestinationCombo(localDefaults, subscribedSymbolData, destinationCombo, cycleDefaults);
        // A layout destination is consumed here whether or not it is applied; it is applied only
        // when defaults are not cycled.
        setLayoutDest(cycleDefaults);

        setPriceIncrementsPriceBase();
        updateCycleDefaults(cycleDefaults);

        updatePricesFromSymbolData(subscribedSymbolData);

        // set up the default limit and stop prices
        updateDefaultLimitPrice(true, true);

        // enable all side buttons
        setAllSideButtonsEnabled(true);

        OEToolBar oeToolBar = getToolBar();
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);
        // init the urgency field.

        if (cycleDefaults) {
            // Urgency and special handling are reset only when defaults are cycled; otherwise the
            // previous selections stay.
            resetUrgencyDefaultSelection();
            initSpecialHandlingDefaults();
            handleUrgencySelectedAction();
        }

        //init the custom text fields.
        customText1.setText("");
        customText2.setText("");
        customText3.setText("");
        //set default memo field
        setDefaultMemoField();
        //set default sub account
        setDefaultSubAccount();
        //set the compliance override to false
        complianceOverrideCheckBox.setSelected(false);

        updateSymbolDescription(subscribedSymbolData);
        updateBuySellButtonLabels(subscribedSymbolData);

        // update the clearing broker drop down list.
        oeToolBar.updateClearingBrokers();

        // Local copy and clear, so the target is handled once even if this method runs again.
        NTarget target = cycledTarget;
        cycledTarget = null;

        if (masterView != null) {
            // Notify any plugins that a target has been cycled
            notifyPlugins(this, new AutoPluginActionEvent(this, 11, subscribedSymbolData));
            if (target != null) {
                targetChanged(target);
            }
        }
        // Cleared after every symbol change, so the suppression above applies to one change only.
        targetHasSetDefaultsSymbolData = null;

        // When click trading supplies a message, its deferred defaults take over, and the later
        // target override recheck is skipped.
        boolean targetOverridesAlreadyHandled = false;
        if (isLaunchedByClickTrading) {
            clickTradingSymbolCycled = true;
            if (clickTradingMessage != null) {
                setClickTradingDefaultsDeferred();
                targetOverridesAlreadyHandled = true;
            }
        }

        // Resend order, UDS launch settings and deferred defaults are applied in this order, after
        // the cycled target has been handled.
        if (resendOrderMessage != null) {
            handleLoadResendOrderMessage();
        }
        if (udsTargetSettings != null) {
            handleUDSTargetLaunchSettings();
        }

        if (deferredDefaults != null) {
            setDefaultsDeferred();
        }

        // called after the plugins have been notified
        if (target != null && !targetOverridesAlreadyHandled) {
            recheckTargetOverrides(target);
        }
        checkFirstPack();
    }

    /**
     * A UDS ref id is returned once and then cleared; without one, the inherited value is used.
     */
    protected String getDeferredDefaultsRefId() {
        String refId = udsDeferredDefaultsRefId;
        udsDeferredDefaultsRefId = null;
        if (refId == null) {
            refId = super.getDeferredDefaultsRefId();
        }
        return refId;
    }

    /**
     * Urgency needs the layout field, an urgency combo and target urgency allowed; all three must
     * hold.
     */
    protected boolean isUrgencySupported() {
        return isLayoutFieldUsed("field.p72.dr.urgency") && urgencyComboBox != null && OECustomTargetTicketDefs.isAllowTargetUrgency();
    }

    /**
     * Order types are refreshed only when urgency-specific order types exist; special handling
     * instructions are always refreshed.
     */
    private void handleUrgencySelectedAction() {
        if (isUrgencySupported()) {
            OEFieldDestination dest = getSelectedDestination();
            if (OETargetUrgencyData.hasUrgencyOrderTypes()) {
                updateOrderTypes(dest, false, true);
            }
            updateSpecialHandlingInstructions(dest, false);
        }
    }

    private void reInitUrgencyAndSpecialHandling() {
        if (isUrgencySupported()) {
            urgencyComboBox.resetItems();
            handleUrgencySelectedAction();
        } else if (specialHandlingInstructions != null) {
            specialHandlingInstructions.loadConfiguredNotes();
        }
    }


    /**
     * Cleared first so instructions from the previous symbol never carry over, even when no
     * default applies.
     */
    private void initSpecialHandlingDefaults() {
        specialHandlingInstructions.clear();
        SymbolData sd = getOrderSymbolData();
        if (sd != null && isLayoutFieldUsed("field.special.instructions")) {
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getFuturesSetID());
            String specialHandling = SpecialHandlingInstructions.getDefaultSpecialHandling(getSelectedUrgency(), sd, getDefaults(), defaultSet);
            if (Util.isNotEmpty(specialHandling)) {
                // Instructions for the destination are loaded before the default text is set.
                updateSpecialHandlingInstructions(getSelectedDestination(), false);
                specialHandlingInstructions.setInstructions(specialHandling);
            }
        }
    }

    /**
     * layoutDest is single use; it is read and nulled on every call.
     */
    private void setLayoutDest(boolean cycleDefaults) {
        String dest = layoutDest;
        layoutDest = null;
        if (dest != null && !cycleDefaults) {
            destinationCombo.setSelectedItem(dest);
        }
    }

    // Callback for symbol events of the main symbol; on subscription complete the spread legs are subscribed
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        symbolChangedNow(symbologyInfo, event);
        if (event.isEventType(1)) {
            debug("subscription complete main symbol: " + symbologyInfo);
            // Earlier leg subscriptions are dropped before this spread's legs are subscribed, so
            // legs of a previous spread are not kept.
            unsubscribeAllFuturesSpreadSymbols();
            if (subscribedSymbolData != null && SymbolDataUtil.isSpreadOrMultiLegType(subscribedSymbolData)) {
                SymbolAttributeData legInfoSAD = FuturesSpreadUtil.getFutureSpreadLegsAttribute(subscribedSymbolData);
                if (legInfoSAD instanceof FutureSpreadLegsAD) {
                    FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) legInfoSAD;
                    // Three leg attribute forms are handled. Null legs are skipped for the legs
                    // and ratio forms; the info form passes each entry through as is.
                    for (int legNum = 0; legNum < spreadLegsAD.getLegCount(); ++legNum) {
                        FutureSpreadLegsAD.SpreadLeg leg = spreadLegsAD.getLeg(legNum);
                        if (leg != null) {
                            String symbol = leg.getSubscribeSymbol();
                            subscribeFuturesSpreadSymbol(symbol, legNum);
                        }
                    }
                } else if (legInfoSAD instanceof FutureSpreadInfoAD) {
                    FutureSpreadInfoAD futureSpreadInfoAD = (FutureSpreadInfoAD)legInfoSAD;
                    for (int legNum = 0; legNum < futureSpreadInfoAD.getLegCount(); ++legNum) {
                        String symbol = futureSpreadInfoAD.getLeg(legNum);
                        subscribeFuturesSpreadSymbol(symbol, legNum);
                    }
                } else if (legInfoSAD instanceof FutureSpreadRatioAD) {
                    FutureSpreadRatioAD futureSpreadRatioAD = (FutureSpreadRatioAD) legInfoSAD;
                    for (int legNum = 0; legNum < futureSpreadRatioAD.getLegCount(); ++legNum) {
                        FutureSpreadRatioInfo futureSpreadRatioInfo = futureSpreadRatioAD.getValue(legNum);
                        if (futureSpreadRatioInfo != null) {
                            String symbol = futureSpreadRatioInfo.getSymbol();
                            subscribeFuturesSpreadSymbol(symbol, legNum);
                        }
                    }
                }
            }
        }
    }

    private void subscribeFuturesSpreadSymbol(String legSymbol, int legNum) {
        String subscribeSymbol = legSymbol;
        // the second leg drops a trailing ".R" before subscribing
        if (legNum == 1 && legSymbol != null && legSymbol.endsWith(".R")) {
            subscribeSymbol = legSymbol.substring(0, legSymbol.length() - 2);
        }
        SymbologyInfo symbologyInfo = FuturesSpreadUtil.createLegSymbologyInfo(subscribedSymbolData, subscribeSymbol, legNum);
        // From here the subscribe symbol is the symbology's subscribed string, not the trimmed leg
        // symbol.
        subscribeSymbol = symbologyInfo.getSubscribedString();
        debug("subscribe to futures leg - leg symbol: " + legSymbol + ", subscribe symbol: " + subscribeSymbol);

        // A repeated leg symbol is ignored. Two leg symbols that resolve to the same subscribe
        // symbol share one listener registration.
        if (!spreadLegSymbols.contains(legSymbol)) {
            spreadLegSymbols.add(legSymbol);
            legSymbolToSubscribeSymbolMap.put(legSymbol, subscribeSymbol);
            if (!spreadSymbolDataMap.containsKey(subscribeSymbol)) {
                debug("nulling out leg SD and subscribing now - subscribe symbol: " + subscribeSymbol);
                spreadSymbolDataMap.put(subscribeSymbol, null);
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, spreadSymbolChangeListener);
            } else {
                debug("spreadSymbolDataMap already contains leg - subscribe symbol: " + subscribeSymbol);
            }
        } else {
            debug("spreadLegSymbols already contains - leg symbol: " + legSymbol);
        }
    }

    /**
     * When the symbol label is hidden, its text is shown in the description field instead.
     */
    public void symbolChanged(String symbol) {
        symLog.debug("symbol: " + symbol);

        if (!symbolLabel.isVisible()) {
            symbolDescLabel.setText(symbolLabel.getText());
        } else {
            symbolDescLabel.setText(" ");
        }
        // this is called by the symbol text field when the contents change
        setSymbol(symbol);
    }

    /**
     * When this view is not current, only the latest symbol is remembered and nothing is
     * subscribed. When it is current, the master view is notified before the deferred setSymbolNow
     * runs.
     */
    @Override
    public void setSymbol(final String symbol) {

        symLog.debug("symbol: " + symbol);

        if (isCurrentView()) {
            symbolSetWhenNotVisible = null;
            // apply the symbol later on the event queue
            new InvokeLater(symbol) {
                public void run() {
                    String newSymbol = (String) getObject();
                    setSymbolNow(newSymbol);
                }
            }.invoke();
            if (getMasterView() != null) {
                getMasterView().notifySymbolChanged(symbol, this);
            }
        } else {
            symbolSetWhenNotVisible = symbol;
        }
    }

    /**
     * A symbol that already matches the order's symbol data for exchange and any symbology is
     * ignored, so the market value and notional fields are not cleared.
     */
    protected void setSymbolNow(String symbol) {
        if (SymbolDataUtil.isMatchForExchangeAndAnySymbology(getOrderSymbolData(), symbol)) {
            return;
        }
        orderMktValueFields.clear();
        notionalValueField.clear();
        // An empty symbol still switches, to no symbol.
        if (Util.isNotEmpty(symbol, true)) {
            SymbologyInfo newSymbologyInfo = createSymbologyInfo(symbol);
            switchSymbol(subscribedSymbolData, newSymbologyInfo.getSubscribedString());
        } else {
            switchSymbol(subscribedSymbolData, null);
        }
        symbolField.selectAll();
        setTitle();
    }

    /**
     * On a symbol data update only the prices are refreshed; defaults are not cycled.
     */
    @Override
    protected void updateSymbol(SymbolData symbolData) {
        updatePricesFromSymbolData(symbolData);
    }

    private void updatePricesFromSymbolData(SymbolData symbolData)
    {
        // All price buttons are blanked first so no stale prices remain when the symbol is null or
        // market data is disabled.
        this.bidButton.setPrice(0, " ");
        this.askButton.setPrice(0, " ");
        this.bidPriceButton.setPrice(0, " ");
        this.askPriceButton.setPrice(0, " ");
        this.lastPriceButton.setPrice(0, " ");
        this.midPriceButton.setPrice(0, " ");

        if(symbolData != null)
        {
            if(!noMarketData)
            {
                double bid = 0, ask = 0, last = 0, mid = 0;
                String bidStr = " ", askStr = " ", lastStr = " ", midStr = " ";
                PriceAD bidAttr = (PriceAD) symbolData.getAttribute(35);
                PriceAD askAttr = (PriceAD) symbolData.getAttribute(34);
                PriceAD lastAttr = (PriceAD) symbolData.getAttribute(116);
                MidAD midAttr = (MidAD) symbolData.getAttribute(3851);

                // A missing mid attribute is created and stored back into the shared symbol data.
                if(midAttr == null)
                {
                    midAttr = new MidAD(3851);
                    symbolData.putAttribute(midAttr);
                }

                if(bidAttr != null)
                {
                    bid = bidAttr.getDoubleValue();
                    bidStr = bidAttr.toString();
                }
                if(askAttr != null)
                {
                    ask = askAttr.getDoubleValue();
                    askStr = askAttr.toString();
                }
                if(lastAttr != null)
                {
                    last = lastAttr.getDoubleValue();
                    lastStr = lastAttr.toString();
                }
                if(midAttr != null)
                {
                    mid = midAttr.getDoubleValue();
                    midStr = midAttr.toString();

                }

                this.bidButton.setPrice(bid, bidStr);
                this.askButton.setPrice(ask, askStr);
                this.bidButton.setToolTipText(BID_LABEL + ": " + bidStr);
                this.askButton.setToolTipText(ASK_LABEL + ": " + askStr);

                this.bidPriceButton.setPrice(bid, bidStr);
                this.askPriceButton.setPrice(ask, askStr);
                this.lastPriceButton.setPrice(last, lastStr);
                this.midPriceButton.setPrice(mid, midStr);
            }
            // The default limit price is refreshed even when market data is disabled.
            if(getNeedsLimitPrice())
            {
                updateDefaultLimitPrice(true, true);
            }
        }
        // This runs in every case, including a null symbol.
        updateSidePlusPriceButtons();
    }

    private void doSell()
    {
        resetFocusAndDoOrder(new DoOrderParams(2), false);
    }

    private void doBuy()
    {
        resetFocusAndDoOrder(new DoOrderParams(1), false);
    }

    private long lastDoOrderTimestamp = 0;

    private void resetFocusAndDoOrder(DoOrderParams params, boolean initialFocusAlways)
    {
        // The pending auto-send handler is taken and cleared before any check, so it is notified
        // at most once and a later click never reuses it. If the pre-check fails, it is told the
        // send failed.
        AutoSendOrderActionHandler autoSendAction = autoSendOrderTicketAction;
        autoSendOrderTicketAction = null;
        params.setAutoSendOrderAction(autoSendAction);

        boolean precheckValid = resetFocusAndDoOrderPreCheck(params);
        if(!precheckValid)
        {
            if(autoSendAction != null)
                autoSendAction.notifyAutoSendComplete(false);
            return;
        }

        clickTradingFocusComponent = null;

        if(initialFocusAlways)
        {
            setInitialFocus();
        }
        else
        {
            // Focus on a button goes back to the initial field. Otherwise the current field keeps
            // focus and its text is selected, so the next keystrokes replace it.
            Component currentFocusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if(currentFocusOwner instanceof JButton)
            {
                setInitialFocus();
            }
            else if(currentFocusOwner != null)
            {
                currentFocusOwner.requestFocusInWindow();
                if(currentFocusOwner instanceof JTextComponent)
                    ((JTextComponent) currentFocusOwner).selectAll();
            }
        }

        // invokeLater runs after events already queued, including the focus requests above, so the
        // order is built once focus has settled.
        javax.swing.SwingUtilities.invokeLater(new DoOrderRunnable(params));
    }

    private boolean resetFocusAndDoOrderPreCheck(DoOrderParams params)
    {
        // A change ticket never creates a target, even when the target box is selected. Creating a
        // target is exempt from the send delay below.
        boolean createTarget = !isChangeTicket && createTargetField.isSelected();
        params.setCreateTarget(createTarget);

        // ignore an order sent too soon after the previous one
        if(!createTarget)
        {
            // Orders less than 300 ms apart are dropped unless the system property
            // ignoreOrderTicketLastOrderDelay is "true". A dropped click does not move the
            // timestamp: with an accepted order at 1000, a click at 1250 is ignored and one at
            // 1300 goes through.
            long timestamp = System.currentTimeMillis();
            if(!Boolean.getBoolean("ignoreOrderTicketLastOrderDelay") && (timestamp - lastDoOrderTimestamp) < 300)
            {
                StringOut.println("Send order happened within 400 msec of last order - ignoring");
                return false;
            }
            // The timestamp is stamped before the symbol and spinner checks, so a click that fails
            // them still starts a new 300 ms window.
            lastDoOrderTimestamp = timestamp;
        }

        // The first check rejects an earlier invalid commit. The commit then pushes any typed
        // text, and the second check catches text that just failed to commit.
        if(!isSymbolReadyForSend())
            return false;
        if(!checkSpinnersValid())
            return false;
        commitSpinnerFields();
        if(!checkSpinnersValid())
            return false;

        return true;
    }

    // Checks that the last commit of each used limit and stop price field is valid.
    private boolean checkSpinnersValid()
    {
        // The single limit field and the buy/sell limit pair are checked as alternatives, never
        // both.
        if(isLimitPriceFieldUsed())
        {
            if(!checkSpinnerLastCommitValid(limitPriceField, limitPriceLabel, OrderEntryStrings.PRICE_STRING))
            return false;
        }
        else
        {
            if(isBuyLimitPriceFieldUsed() && !checkSpinnerLastCommitValid(buyLimitPriceField, buyLimitPriceLabel, "Buy Limit Price"))
                return false;
            if(isSellLimitPriceFieldUsed() && !checkSpinnerLastCommitValid(sellLimitPriceField, sellLimitPriceLabel, "Sell Limit Price"))
                return false;
        }

        if(isStopPriceFieldUsed() && !checkSpinnerLastCommitValid(stopPriceField, stopPriceLabel, OrderEntryStrings.STOP_TITLE_STRING))
            return false;

        return true;
    }

    private class DoOrderRunnable implements Runnable
    {
        private DoOrderParams params;

        public DoOrderRunnable(DoOrderParams params)
        {
            this.params = params;
        }

        @Override
        public void run()
        {
            // On a change ticket nothing is sent here and the handler gets -1. A created target
            // reports 0, and a normal order reports whether it was sent.
            if(isChangeTicket)
            {
                notifyAutoSendAction(-1);
            }
            else if(params.isCreateTarget())
            {
                handleCreateTarget(params.getTradeType(), params.getOverrideOrderType(), params.getOverridePrice());
                notifyAutoSendAction(0);
            }
            else
            {
                doOrder(params);
            }
        }

        private void notifyAutoSendAction(int ccode)
        {
            if(params.getAutoSendOrderAction() != null)
            {
                params.getAutoSendOrderAction().notifyAutoSendComplete(ccode);
            }
        }
    }

    @Override
    public void generateOrderMessageOnly(RequestCompleteListener<OEMessage> oeMessageInterceptListener)
    {
        if(oeMessageInterceptListener == null)
            return;
        TradeType tradeType = getSelectedTradeType();
        // With no side selected, the message is generated as a buy.
        if(tradeType == null)
            tradeType = TradeType.BUY;
        doOrder(new DoOrderParams(tradeType.getValue()), oeMessageInterceptListener);
    }

    protected void doOrder(DoOrderParams params)
    {
        boolean orderSent = doOrder(params, null);
        if(params.getAutoSendOrderAction() != null)
        {
            params.getAutoSendOrderAction().notifyAutoSendComplete(orderSent);
        }
    }

    private boolean doOrder(DoOrderParams params, RequestCompleteListener<OEMessage> oeMessageInterceptListener)
    {
        // Custom text 1 is required only when feature 115 is enabled and the field is on screen.
        if(UserData.getMasterUser().isFeatureEnabled(115) && customText1.isShowing()
                && customText1.getText().isEmpty())
        {
            JOptionPane.showMessageDialog(this, CUSTOM_TEXT_1_REQUIRED, "Missing Data", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        boolean orderSent = false;

        // The button time is read before the message is built and the sent time after, so the gap
        // between them covers message creation.
        long buttonTime = OEServerConnection.getOEServerDateTimeBestGuess();
        OEMessage orderMessage = createOrderMessage(params);
        if(orderMessage != null)
        {
            long sentTime = OEServerConnection.getOEServerDateTimeBestGuess();
            orderMessage.addField(new OEFieldDateTime(434, buttonTime));
            orderMessage.addField(new OEFieldDateTime(435, sentTime));

            if(oeMessageInterceptListener != null)
            {
                try
                {
                    oeMessageInterceptListener.handleRequestComplete(orderMessage, 0);
                }
                catch(Exception ex)
                {
                    //print exception details and do nothing more
                    StringOut.printException(ex);
                }
                // An intercepted message is never sent. Returning false also skips the close and
                // after-send actions, and a listener exception is only logged.
                return false;
            }
            else if (bFuturesSpread)
            {
                // A spread is sent directly when launched with UDS settings. Otherwise it is sent
                // only if the target symbol validates, carrying the selected target's ID when one
                // exists.
                if (udsTargetSettings != null)
                {
                    orderSent = sendOrder(orderMessage);
                }
                else if(validateTargetSymbol())
                {
                    NTarget target = getTargetPluginSelectedTarget();
                    if (target != null)
                    {
                        Long id = target.getTargetID();
                        if (id != null)
                            orderMessage.replaceField(new OEFieldLong(36903, target.getTargetID().longValue()));
                    }
                    orderSent = sendOrder(orderMessage);
                }
            }
            else
            {
                orderSent = sendOrder(orderMessage);
            }

            if(orderSent)
            {
                // With close-on-send the frame is disposed. With no push pin, or with it selected,
                // the ticket stays open for the next order. With the pin available but not
                // selected, the frame is disposed.
                if(mainFrame instanceof OEMMParentFrame)
                {
                    OEMMParentFrame oeMMParentFrame = (OEMMParentFrame) mainFrame;
                    OEMMParentView oeMMParentView = oeMMParentFrame.getOEMMView().getMMView();
                    if(oeMMParentFrame.isCloseOnSend())
                    {
                        oeMMParentFrame.dispose();
                    }
                    else if (! oeMMParentView.isPushPinAvailable() || oeMMParentView.isPushPinSelected())
                    {
                        applyAfterSendActions(params.getTradeType());
                    }
                    else
                    {
                        oeMMParentFrame.dispose();
                    }
                }
                else if(!wasResend && !wasUDSTarget && !isActionTicket() && getToolBar().isPushPinSelected())
                {
                    applyAfterSendActions(params.getTradeType());
                }
                else
                {
                    disposeParent();
                }
            }
        }

        return orderSent;
    }

    /**
     * Builds the futures order message from the ticket's fields. Every rejection shows its own
     * error and returns null, and so does a thrown exception once it has been reported. A message
     * is returned only when every check passes.
     */
    protected OEMessage createOrderMessage(OEView.DoOrderParams param) {
        // Reset on every call so a spread flag from an earlier order never carries over; it
        // becomes true only after spread legs have been added below.
        bFuturesSpread = false;

        OEFieldOrderType orderTypeField = null;

        try {

            // This may be null. The account type and fill defaults below then use their fixed
            // fallbacks.
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getFuturesSetID());
            if (OEServerConnection.isConnected()) {
                // An override order type from the caller takes precedence over the ticket's own
                // order type selection.
                if (param.getOverrideOrderType() != null) {
                    orderTypeField = new OEFieldOrderType(param.getOverrideOrderType().intValue());
                } else {
                    orderTypeField = getOrderType();
                }

                SymbolData symbolData = getSymbolData();

                if (symbolData != null) {
                    if (symbolData.isOption()) {
                        OEViewLogUtil.showErrorMessage("message.error.option.wrong.ticket", this);
                        return null;
                    } else if (symbolData.isCashItem()) {
                        OEViewLogUtil.showErrorMessage("message.error.fx.wrong.ticket", this);
                        return null;
                    }

                    OESymbolTextField symbolTextField = getSymbolTextField();
                    // Rejects the order when the text field says the loaded symbol data is not its
                    // current symbol, so the order is not built from another symbol's data.
                    if (symbolTextField != null && !symbolTextField.isThisTheCurrentSymbol(symbolData)) {
                        OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                        return null;
                    }

                    TSymInfo symInfo = symbolData.getTSymInfo();
                    if (symInfo == null) {
                        OEViewLogUtil.showErrorMessage("message.error.invalid.price", this);
                        return null;
                    }

                    //USE new Leg verification here:
                    if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                        // A non-empty error means the leg data is not ready. The retry hint is
                        // added because the cause may only be a delay in the data arriving.
                        String error = verifyLegSymbolDataReady();
                        if (error != null && !error.isEmpty()) {
                            error = error + "\n\nThis may be due to a slow connection or delayed response.\nYou can try resending the order in a few seconds.";
                            OEViewLogUtil.showErrorString(error, this);
                            return null;
                        }

                    }
                    // target size check
                    if (udsTargetSettings != null) {
                        // Target size is validated only when target launch settings are present.
                        boolean isValid = udsTargetPanel.validateOrderSizeTargetSize();

                        if (!isValid) {
                            OEViewLogUtil.showErrorString("Unable to send the order. \nPlease review your Target errors. "
                                                                      + "  \n", this);
                            return null;
                        }
                    }

                    // Checks run in this order: a destination must be selected, then it must be
                    // active, then the base class checks it against the order type and term. Each
                    // failure stops the order.
                    OEFieldDestination dest = getSelectedDestination();

                    if (dest == null) {
                        OEViewLogUtil.showErrorString("Unable to send the order. \nDestination is Required. "
                                                              + "  \n", this);
                        return null;
                    } else if (!OEServerConnectionImpl.isActiveDestination(dest)) {
                        OEViewLogUtil.showErrorMessage("message.error.destination.cant.trade", this);
                        return null;
                    } else {
                        if (!super.checkDestination(orderTypeField, dest, expireCombo)) {
                            return null;
                        }
                    }

                    OEMessage orderMessage = DataOEMessageFactory.createOEMessage(23,
                                                                                  super.getAccountInfo());

                    orderMessage.addField(new OEFieldAction(param.getAction()));

                    OEMessageAccount currentAccount = super.getAccountInfo();
                    // A missing account is tolerated only on a change ticket, and then the account
                    // name and number fields are left out. A new order throws, and the exception
                    // is reported by missingValueError.
                    if (currentAccount == null) {
                        if (!isChangeTicket) {
                            throw new ValueUndefinedException(24, "Account", null);
                        }
                    } else {
                        orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
                        orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
                    }
                    
                    if (FeatureData.useClearingBroker()) {
                        OEToolBar toolbar =   getToolBar();
                        orderMessage.addField(new OEFieldString(826, toolbar.getSelectedClearingBroker()));
                    }

                    orderMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), symbolLabel
                            .getText(), symbolField));

                    orderMessage.addField(new OEFieldLong(350, getSymbolDisplayPriceBase()));

                    // The same destination combo supplies both field 42 and field 885.
                    orderMessage.addField(createField(42, destinationLabel.getText(), destinationCombo,
                                                      true));

                    orderMessage.addField(createField(885, destinationLabel.getText(),
                                                      destinationCombo, true));

                    orderMessage.addField(OESettingsData.getIDNum());

                    orderMessage.addField(new OEFieldOrderID(17, getConnectID(), getSeqNum()));


                    // Only override types 0 and 1 put a price in field 61: type 0 uses the last
                    // trade price and type 1 uses the override price. Any other override type
                    // sends no price.
                    if (param.getOverrideOrderType() != null) {
                        orderMessage.addField(orderTypeField);
                        int overrideOrderType = param.getOverrideOrderType();
                        if (overrideOrderType == 0) {
                            orderMessage.addField(new OEFieldDouble(61, getLastTradePrice()));
                        } else if (overrideOrderType == 1) {
                            orderMessage.addField(new OEFieldDouble(61, param.getOverridePrice().doubleValue()));
                        }
                    } else {
                        //check for buy/sell or normal limit
                        orderMessage.addField(orderTypeField);

                        // The separate buy or sell limit field is used only when it matches the
                        // trade's side and is in use. Every other case falls back to the normal
                        // limit field.
                        if (OEFieldTradeType.isBuyType(param.getTradeType()) && isBuyLimitPriceFieldUsed()) {
                            addPrice(orderMessage, orderTypeField, buyLimitPriceField, stopPriceField);
                        } else if (OEFieldTradeType.isSellType(param.getTradeType()) && isSellLimitPriceFieldUsed()) {
                            addPrice(orderMessage, orderTypeField, sellLimitPriceField, stopPriceField);
                        } else {
                            addPrice(orderMessage, orderTypeField, limitPriceField, stopPriceField); // normal
                            // behavior

                        }

                    }

                    orderMessage.addField(createField(22, sizeLabel.getText(), sizeField));
                    orderMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));
                    // The tick increment is taken at the last trade price.
                    orderMessage.addField(new OEFieldDouble(1202, symbolData
                            .getTickIncrement(getLastTradePrice())));

                    // Reserve size is sent only when the display checkbox is selected, the field
                    // is enabled and the value is above 0.
                    if (displaySizeCheckBox.isSelected()) {
                        int reserve = displaySizeField.getInteger();
                        if (reserve > 0 && displaySizeField.isEnabled()) {
                            orderMessage.addField(new OEFieldLong(105, reserve));
                        }
                    }

                    orderMessage.addField(createFieldExchange());

                    addTerm(orderMessage, expireCombo);

                    // Starts at 1 and stays 1 when there is no account, when the account is
                    // neither margin nor cash, or when it is both and there is no default set.
                    // Margin only gives 2 and cash only gives 1. When it is both, the
                    // "oe.default.accountType" default decides, and an unmatched value keeps 1.
                    int accountType = 1;
                    OEMessageAccount account = getAccountInfo();
                    if (account != null) {
                        boolean marginAccount = account.isTypeMargin();
                        boolean cashAccount = account.isTypeCash();
                        if (marginAccount && !cashAccount) {
                            accountType = 2;
                        } else if (!marginAccount && cashAccount) {
                            accountType = 1;
                        } else if (marginAccount && cashAccount && defaultSet != null) // both
                        {
                            String atype = CustomDefaultsUtil.getStringProperty(symbolData,
                                                                                getDefaults(),
                                                                                defaultSet,
                                                                                "oe.default.accountType");
                            if (Util.equals(atype, OrderEntryFieldStrings.LABEL_ATYPE_MARGIN)) {
                                accountType = 2;
                            } else if (Util.equals(atype, OrderEntryFieldStrings.LABEL_ATYPE_CASH)) {
                                accountType = 1;
                            }
                        }
                    }

                    orderMessage.replaceField(new OEFieldAccountType(accountType));

                    // The fill restriction falls back to "Part" when there is no default set or
                    // the "oe.default.part" default is empty.
                    String fill = null;
                    if (defaultSet != null) {
                        fill = CustomDefaultsUtil.getStringProperty(symbolData, getDefaults(),
                                                                    defaultSet,
                                                                    "oe.default.part");
                    }

                    if (Util.isEmpty(fill)) {
                        fill = "Part"; // hardcoded for futures
                    }
                    orderMessage.addField(new OEFieldRestrictions(fill));
                    orderMessage.addField(new OEFieldTradeType(param.getTradeType()));
                    orderMessage.addField(new OEFieldLong(51, getConnectID()));
                    OEUtil.addCurrentPrice(orderMessage, symbolData);
                    OEUtil.addCurrency(orderMessage, symbolData);
                    OEUtil.addInstrumentType(orderMessage, symbolData);
                    OEUtil.addSecurityType(orderMessage, symbolData);
                    OEUtil.addFuturesMaturityDay(orderMessage, symbolData);

                    // The mandatory reference ID is enforced only for new orders; a change ticket
                    // may go out without it.
                    if (!checkMandatoryRefIDValid()) {
                        if (!isChangeTicket()) {
                            //don't make this a valueUndefinedException
                            OEViewLogUtil.showErrorString(getRefIDMandatoryErrorMessage(), this);
                            return null;
                        }
                    }

                    addUserData(orderMessage);

                    String destName;
                    // A custom destination's name replaces the selected destination's display
                    // string in field 888.
                    if (isCustomDest) {
                        destName = customDestName;
                    } else {
                        destName = dest.getDisplayString();
                    }
                    orderMessage.addField(new OEFieldString(888, destName));

                    // A custom destination replaces the strategy name but not the display name
                    // taken from the combo. The "none" strategy sends nothing. A strategy list
                    // sends fields 106 and 1244; otherwise only field 173 is sent.
                    if (exDestCombo.isEnabled()) {
                        String name = exDestCombo.getSelectedStrategyName();
                        String displayName = exDestCombo.getSelectedStrategyDisplayName();
                        if (isCustomDest) {
                            name = customDestStrategy;
                        }
                        if (name != null && !name.equals(AlgoStrategyNone.NONE_NAME)) {
                            if (isStrategyList) {
                                orderMessage.addField(new OEFieldString(106, name));
                                orderMessage.addField(new OEFieldString(1244, displayName));
                            } else {
                                orderMessage.addField(new OEFieldString(173, name));
                            }

                        }
                    } else if (dest != null && orderTypeField != null
                               && destinationIs(dest, 2)
                               && orderTypeField.getInteger() == 0) {
                        // the disabled strategy combo still supplies the instruction for this destination
                        String instruction = exDestCombo.getSelectedStrategyName();
                        if (Util.isNotEmpty(instruction)) {
                            orderMessage.addField(new OEFieldString(173, instruction));
                        }
                    }

                    OEUtil.appendSymbology(symbolData, orderMessage);

                    // New orders only. These checks run after the message is mostly built because
                    // the algo strategy check reads the message itself.
                    if (!isChangeTicket) {
                        if (!validateTargetSymbol()) {
                            return null;
                        }

                        if (!validateTicketAndTargetAccount(currentAccount, null)) {
                            return null;
                        }

                        if (!validateAlgoStrategyFields(orderMessage, symbolData)) {
                            return null;
                        }
                    }

                    //  add urgency when combo is enabled (is allowed)
                    if (OECustomTargetTicketDefs.isAllowTargetUrgency() &&
                                                                                isLayoutFieldUsed("field.p72.dr.urgency")
                                && urgencyComboBox != null) {
                        // A blank wire value deletes field 277 so no urgency is left on the
                        // message. A non-blank value replaces any existing 277.
                        String urgencyWireValue = urgencyComboBox.getSelectedWireValue();
                        if (!Strings.isNullOrEmpty(urgencyWireValue)) {
                            orderMessage.replaceField(createFieldString(277,
                                                                        urgencyWireValue,
                                                                        urgencyLabel,
                                                                        urgencyComboBox));
                        } else {
                            // remove tag in any such case - when field is invisible etc
                            orderMessage.deleteField(277);
                        }
                    }
                    appendAlgoParameters(orderMessage);
                    // Field 1241 marks an order whose current algo strategy does not support
                    // replace.
                    if (currentAlgoStrategy != null && !currentAlgoStrategy.supportsReplace()) {
                        orderMessage.addField(new OEFieldBoolean(1241, true));
                    }
                    // Spreads carry legs instead of a contract size and tick value. Only future
                    // option spreads also need every rounded leg quantity to be at least 1.
                    if (SymbolDataUtil.isSpreadOrMultiLegType(symbolData)) {
                        bFuturesSpread = true;
                        addLegMessages(orderMessage);
                        if (symbolData.isFutureOptionSpread()) {
                            if (!checkValidSpreadLegQuantities(orderMessage)) {
                                return null;
                            }
                        }
                    } else {
                        OEUtil.addContractSize(orderMessage, symbolData);
                        OEUtil.addTickValue(orderMessage, symbolData);
                    }

                    OEUtil.addCMEMultiplier(orderMessage, symbolData);

                    //Add Held Details:
                    boolean fieldUsed = isLayoutFieldUsed("checkbox.held");
                    // Field 892 is always sent. It is 1 only when the layout uses the held
                    // checkbox, the checkbox is enabled and held, and user feature 74 is enabled.
                    // In every other case it is 0.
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
                        String instructions = specialHandlingInstructions.getInstructions();
                        if (Util.isNotEmpty(instructions)) {
                            orderMessage.addField(new OEFieldString(713, instructions));
                        }
                    }


                    //Add this before the customtext fields!
                    SubAccount subAccount = null;
                    // This must run before the custom text fields, because their always-send
                    // fallback reads the chosen sub-account. A null, unnamed or "none" sub-account
                    // is kept as null so those fallbacks use the text fields instead.
                    boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
                    if (subAccountFieldUsed) {
                        subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                        if (subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount()) {
                            orderMessage.addField(new OEFieldString(1327, subAccount.getName()));
                        } else {
                            subAccount = null;
                        }
                    }

                    fieldUsed = isLayoutFieldUsed("field.memo");
                    if (fieldUsed) {
                        // The memo is trimmed and sent twice, as field 883 and as field 1320.
                        String memo = memoTextField.getText();
                        if (Util.isNotEmpty(memo, true)) {
                            memo = memo.trim();
                            orderMessage.addField(new OEFieldString(883, memo));
                            orderMessage.addField(new OEFieldString(1320, memo)); // memo is also sent in sub-account slot 1
                        }
                    }

                    String customText = null;

                    // Each of the three custom texts follows the same rule. If the layout shows
                    // the field, its text is used. Otherwise, when the always-send flag is set,
                    // the sub-account's text is used, or the hidden field's text if there is no
                    // sub-account. Otherwise null is passed on.
                    fieldUsed = isLayoutFieldUsed("field.custom.text1");
                    if (fieldUsed) {
                        customText = customText1.getText();
                    } else if (OESubAccountsData.isAlwaysSendCustomText1()) {
                        customText = (subAccount == null ? customText1.getText() : subAccount.getCustomText1());
                    }
                    addCustomTextToMessage(customText, orderMessage, 1318);

                    customText = null;
                    fieldUsed = isLayoutFieldUsed("field.custom.text2");
                    if (fieldUsed) {
                        customText = customText2.getText();
                    } else if (OESubAccountsData.isAlwaysSendCustomText2()) {
                        customText = (subAccount == null ? customText2.getText() : subAccount.getCustomText2());
                    }
                    addCustomTextToMessage(customText, orderMessage, 1319);

                    customText = null;
                    fieldUsed = isLayoutFieldUsed("field.custom.text3");
                    if (fieldUsed) {
                        customText = customText3.getText();
                    } else if (OESubAccountsData.isAlwaysSendCustomText3()) {
                        customText = (subAccount == null ? customText3.getText() : subAccount.getCustomText3());
                    }
                    addCustomTextToMessage(customText, orderMessage, 1563);


                    if (isLayoutFieldUsed("checkbox.compliance.override")) {
                        complianceOverrideCheckBox.saveToOrder(orderMessage, symbolData);
                    }

                    fieldUsed = isLayoutFieldUsed("field.commodity.risk");
                    if (fieldUsed && comdtyRiskCombo.isEnabled()) {
                        comdtyRiskCombo.saveToMessage(orderMessage);
                    }

                    // Builds a comma-separated source list, for example
                    // "oe-montage,futures-ticket,click-trade" from the montage with click trading.
                    String sourceString = isOEMontage() ? "oe-montage,futures-ticket" : "futures-ticket";
                    if (launchedByClickTrading())
                        sourceString += ",click-trade";
                    String style = null;
                    if (viewStyle != null)
                        style = viewStyle.getOrderSourceTicketStyle();
                    OEUtil.appendOrderSource(orderMessage, sourceString, style);
                    super.appendPMSComplianceFields(orderMessage,getCurrentSelectedTarget());

                    return orderMessage;

                } else {
                    OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                    return null;
                }
            } else {
                // Not connected: the error is shown and the method falls through to return null.
                OEViewLogUtil.showErrorMessage("message.error.not.connected");
            }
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

        return null;
    }

    /**
     * Returns false after showing an error as soon as any leg has a quantity below 1. For example,
     * an order size of 1 with a leg ratio of 0.25 gives 0.25, which rounds to 0. A missing or
     * empty leg list, or a null leg message, passes.
     */
    private boolean checkValidSpreadLegQuantities(OEMessage orderMessage) {

        List<OEFieldMessage> legMessageFieldList = orderMessage.getNestedMessageList(673);

        if (legMessageFieldList != null && !legMessageFieldList.isEmpty()) {
            for (OEFieldMessage legMessageField : legMessageFieldList) {
                OEMessage legMessage = legMessageField.getMessage();
                if (legMessage != null) {
                    int legQty = legMessage.getNumShares();
                    if (legQty < 1) {
                        String sizeLabelText = sizeLabel.getText();
                        // Falls back to "Size" so the error text still names the field when the
                        // label is empty.
                        if (sizeLabelText == null || sizeLabelText.isEmpty()) {
                            sizeLabelText = "Size";
                        }
                        String error = "Error!\nThe spread " + legMessage.getSymbol() +
                                               " Leg quantity is 0 after rounding \"Order " + sizeLabelText + " * " +
                                               "Leg Ratio\" " +
                                               "\nYou will need a larger Order " + sizeLabelText +
                                               ".\n\nNote:  You can add the Symbol Description field to a custom ticket " +
                                               "\nto see the leg information.";
                        OEViewLogUtil.showErrorString(error, this);
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Fills one example import row: header and order are parallel lists, and each title must be
     * matched by exactly one value at the same index. An exception is printed and stops the row
     * where it is, leaving whatever was already added in both lists.
     */
    @Override
    public void createBasketImportExample(List<String> header, List<String> order, List<String> notesAndHints)
    {
        try {
            // import examples

            addImportTemplateSymbolAndExchange(header, order, notesAndHints);

            String side = getSideForExampleImport();
            header.add(OEBasketFieldBundle.SIDE_TITLE);
            order.add(side);

            // size
            int size = sizeField.getInteger();
            header.add(OEBasketFieldBundle.ORDER_SIZE_TITLE);
            order.add(String.valueOf(size));

            // account
            String account = null;
            OEMessageAccount currentAccount = super.getAccountInfo();
            if (currentAccount != null) {
                account = currentAccount.getAccountName();
            }
            // Placeholder used when no account name is available.
            if (account == null) {
                account = "account";
            }
            header.add(OEBasketFieldBundle.ACCOUNT_TITLE);
            order.add(account);

            // order Type and price offsets
            String orderTypeStr = null;
            OEFieldOrderType orderTypeField = getOrderType();
            if (orderTypeField != null) {
                orderTypeStr = orderTypeField.getDisplayString();
            }
            // With no order type, both the string and the field become MKT, so the price step
            // below also sees MKT.
            if (orderTypeStr == null) {
                orderTypeStr = "MKT";
                orderTypeField = new OEFieldOrderType("MKT");
            }
            header.add(OEBasketFieldBundle.ORDER_TYPE_TITLE);
            order.add(orderTypeStr);

            addImportTemplateOrderPrice(header, order, orderTypeField, limitPriceField, stopPriceField);

            // display size
            if (displaySizeCheckBox.isSelected()) {
                int reserve = displaySizeField.getInteger();
                if (reserve > 0 && displaySizeField.isEnabled()) {
                    header.add(OEBasketFieldBundle.DISPLAY_SIZE_TITLE);
                    order.add(String.valueOf(reserve));
                }
            }

            // term
            OEFieldTerm termField = null;
            String term = (String) expireCombo.getSelectedItem();
            // An empty expiry selection exports the display string of OEFieldTerm(0).
            if (term == null) {
                termField = new OEFieldTerm(0);
                term = termField.getDisplayString();
            }
            header.add(OEBasketFieldBundle.TIF_TITLE);
            order.add(term);

            // destination or single strategy name --
            String dest = null;
            // Destination precedence: the custom destination name, then the selected destination
            // unless it is "None" in any case, then the label text lowercased. With the label text
            // "Destination", that last fallback writes "destination".
            if (isCustomDest) {
                dest = customDestName;
            }
            if (dest == null) {
                OEFieldDestination destField = getSelectedDestination();
                if (destField != null) {
                    dest = destField.getDestination();
                    if ("None".equalsIgnoreCase(dest)) {
                        dest = null;
                    }
                }
            }
            if (dest == null) {
                dest = destinationLabel.getText().toLowerCase().trim();
            }
            header.add(OEBasketFieldBundle.DESTINATION_TITLE);
            order.add(dest);

            // ---- the broker algo strategy parameters ----
            // header sub-parameter - in case the algo parameter Str is blank here
            header.add(OEBasketFieldBundle.BROKER_STRATEGY_TITLE);

            boolean strategyAdded = false;
            // try to add the current parameter strategy ---
            AlgoStrategy strategy = null;
            if (exDestCombo.isEnabled()) {
                strategy = currentAlgoStrategy;
                if (strategy != null) {
                    // save the strategy
                    if (currentAlgoStrategyView != null) {
                        // Writes the on-screen values into the strategy before its name and
                        // parameters are read.
                        currentAlgoStrategyView.saveToStrategy();
                    }

                    String name = strategy.getName();
                    if (isCustomDest) {
                        name = customDestStrategy;
                    }
                    // With no strategy list the name is not written, but strategy stays non-null,
                    // so its piped parameters are still exported below; a null or "None" name
                    // clears it and skips them.
                    if ((name != null) && (!name.equals(AlgoStrategyNone.NONE_NAME))) {
                        if (isStrategyList) {
                            order.add(name);
                            strategyAdded = true;
                        }
                    }
                    else {
                        strategy = null; // skip trying to add the value below
                    }
                }
            }
            if (!strategyAdded) {
                order.add("");
            }

            // algo parameters - pipemode only
            if (!isCustomDest && (strategy != null)) {
                String algoParameterStr = strategy.getExamplePipedImportString();
                if (algoParameterStr != null && algoParameterStr.length() > 0) {
                    header.add(OEBasketFieldBundle.ALGO_PARAMETERS_TITLE);
                    order.add(algoParameterStr);

                    addImportTempleteAlgoStrategyHints(notesAndHints);
                }
            }

            // sub account
            SubAccount subAccount = null;
            // Optional columns appear only when their field is in the layout. A present column
            // always gets a value, "" when empty or for the none sub account.
            boolean subAccountFieldUsed = isLayoutFieldUsed("field.subAccount");
            if (subAccountFieldUsed) {
                header.add("Sub Account");
                subAccount = (SubAccount) subAccountCombo.getSelectedItem();
                if (subAccount != null && subAccount.getName() != null && !subAccount.isNoneSubAccount()) {
                    order.add(subAccount.getName());
                }
                else {
                    order.add("");
                }
            }

            // memo
            boolean fieldUsed = isLayoutFieldUsed("field.memo");
            if (fieldUsed) {
                header.add("Memo");
                String memo = memoTextField.getText();
                if (Util.isNotEmpty(memo, true)) {
                    memo = memo.trim();
                    order.add(memo);
                }
                else {
                    order.add("");
                }
            }

            // Custom text fields
            fieldUsed = isLayoutFieldUsed("field.custom.text1");
            if (fieldUsed) {
                header.add("CustomText1");
                String customText = customText1.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                }
                else {
                    order.add("");
                }
            }
            fieldUsed = isLayoutFieldUsed("field.custom.text2");
            if (fieldUsed) {
                header.add("CustomText2");
                String customText = customText2.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                }
                else {
                    order.add("");
                }
            }
            fieldUsed = isLayoutFieldUsed("field.custom.text3");
            if (fieldUsed) {
                header.add("CustomText3");
                String customText = customText3.getText();
                if (Util.isNotEmpty(customText, true)) {
                    customText = customText.trim();
                    order.add(customText);
                }
                else {
                    order.add("");
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Radios are checked first, then toggles, then plain buttons, where a side is inferred only
     * when exactly one is enabled. Anything undecided exports "BUY or SELL".
     */
    private String getSideForExampleImport()
    {
        String side = null;

        if (isLayoutFieldUsed("button.buy.sell")) {
            if (sellRadio.isSelected()) {
                side = "SELL";
            }
            else if (buyRadio.isSelected()) {
                side = "BUY";
            }
        }
        else if (isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) {
            if (sellToggle.isSelected()) {
                side = "SELL";
            }
            else if (buyToggle.isSelected()) {
                side = "BUY";
            }
        }
        else {
            if (sellButton.isEnabled() && (!buyButton.isEnabled())) {
                side = "SELL";
            }
            else if (buyButton.isEnabled() && (!sellButton.isEnabled())) {
                side = "BUY";
            }
        }

        if (side == null) {
            side = "BUY or SELL";
        }

        return side;
    }
    
    /**
     * Only legs that resolve to both a subscribe symbol and symbol data reach the leg map; a leg
     * without a subscribe symbol is skipped without a log line. When UDS target settings exist,
     * one target per target leg is passed in their order.
     */
    protected void addLegMessages(OEMessage orderMessage)
    {        
        // Iterates a copy, so reassigning or changing spreadLegSymbols while the loop runs does
        // not affect it.
        List<String> legSymbols = new ArrayList<>(spreadLegSymbols);
        HashMap<String, SymbolData> legSymbolDataMap = new HashMap<>();       
                    
        for (String legSymbol : legSymbols) {
        	String subscribeSymbol = legSymbolToSubscribeSymbolMap.get(legSymbol);
            if (subscribeSymbol != null) {
                SymbolData sd = spreadSymbolDataMap.get(subscribeSymbol);
                if (sd != null) {
                    legSymbolDataMap.put(legSymbol, sd);
                }
                else {
                    debug("Error - futures leg symbol data is null for leg symbol: " + legSymbol);
                }
            }
        }
        if (udsTargetSettings != null) {
            List<NTarget> legTargets = new ArrayList<>();
            for (UDSTargetLeg leg : udsTargetSettings.getTargetLegs())
                legTargets.add(leg.getLegTarget());

            FuturesSpreadUtil.addLegMessages(orderMessage, this.subscribedSymbolData, legSymbolDataMap, legTargets);
        }
        else {
            FuturesSpreadUtil.addLegMessages(orderMessage, this.subscribedSymbolData, legSymbolDataMap);
        }
    }

    /**
     * Returns null when every mapped leg has symbol data; otherwise one message per missing leg,
     * joined by newlines. Legs with no subscribe symbol are never checked.
     */
    protected String verifyLegSymbolDataReady()
    {
        String error = null;
        List<String> legSymbols = new ArrayList<>(spreadLegSymbols);
        for (String legSymbol : legSymbols) {
            String subscribeSymbol = legSymbolToSubscribeSymbolMap.get(legSymbol);
            if (subscribeSymbol != null) {
                SymbolData sd = spreadSymbolDataMap.get(subscribeSymbol);
                // Setting the JVM system property named here to "true" reports every mapped leg as
                // missing, even when its data is present.
                if (sd == null || Boolean.getBoolean("Test-NEOBL-496")) {
                    String symbol = legSymbol;
                    // symbology-formatted leg symbols are shown in their readable form
                    if (legSymbol.indexOf('|') != -1) {
                        SymbologyInfo info = new SymbologyInfo(legSymbol);
                        symbol = info.getSymbologySymbolString();
                    }
                    String msg = "Futures leg symbol data is missing for leg: " + symbol;
                    if (error == null)
                        error = msg;
                    else
                        error += "\n" + msg;
                    
                    debug("Error - " + msg);
                }
            }
        }
        return error;
    }

    private String getFuturesSetID()
    {
        // falls back to the default futures set when there is no subscribed symbol root
        String setKey = getSubscribedSymbolRootString();
        // A root of only whitespace counts as missing too.
        if (setKey == null || setKey.trim().length() <= 0) {
            setKey = OrderEntryDefaults.getDefaultFuturesSetID();
        }
        return setKey;
    }

    // ////////////////////////////////////
    // -- LOAD/SAVE DEFAULTS
    // ////////////////////////////////////

    /**
     * Reloads the spinner defaults and destinations; when cycling defaults is enabled or forceUpdate is set, the size
     * defaults and the default account are reset too and the destination is cycled.
     */
    private void updateCycleDefaults(boolean forceUpdate)
    {
        OrderEntryDefaults localDefaults = getDefaults();

        // check preferences
        boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);

        // Both branches refresh spinner defaults. Only the cycling branch resets sizes and the
        // default account and cycles the destination. Cycling is on when the preference is unset.
        if (!cycleDefaults && !forceUpdate) {
            updateSpinnerDefaults(localDefaults);
            updateDestinations(false); // don't reset the destination
        }
        else {
            updateSpinnerDefaults(localDefaults);

            updateSizeDefaults(localDefaults);

            // the default account is always reset here
            updateDefaultAccount(localDefaults);
            updateDestinations(true); // cycle destination
        }
    }

    private void resetDefaults()
    {
        OrderEntryDefaults localDefaults = getDefaults();
        // default the destination
        defaultDestinationCombo(localDefaults, subscribedSymbolData, destinationCombo, true);

        // prices and increments
        setPriceIncrementsPriceBase();
        // forceUpdate is true, so sizes and the account are reset and the destination cycled
        // whatever the cycle preference is.
        updateCycleDefaults(true);
        updatePricesFromSymbolData(subscribedSymbolData);
        updateDefaultLimitPrice(true, true);

        // Symbol Info
        OEToolBar oeToolBar = getToolBar();

        // refID - always reset
        oeToolBar.getRefIDComboBox().updateDefaultRefIDList(subscribedSymbolData);
        oeToolBar.setRefID(OERefIDsData.getDefaultID(subscribedSymbolData));
    }

    private void resetDefaultSize()
    {
        OrderEntryDefaults localDefaults = getDefaults();
        updateSizeDefaults(localDefaults);
    }

    /**
     * The custom ticket key is saved only in CUSTOM style, and customTicket must be non-null then.
     * Bid/ask and radio flags are saved from current visibility, which updateViewPreferences
     * forces off without market data and on for styles other than A.
     */
    @Override
    public void getViewPreferences(OrderEntryDefaults prefs, boolean propagate)
    {
        String style = viewStyle.getPreferenceKey();
        prefs.setProperty(null, "oe.view.futures.viewStyle", style);
        if (ViewStyle.CUSTOM.equals(viewStyle))
            prefs.setProperty(null, "oe.view.futures.customTicketKey", customTicket.getTicketKey());
        prefs.setProperty(null, "oe.view.futures.showBidAsk", Boolean.toString(bidButton.isVisible()));
        prefs.setProperty(null, "oe.view.futures.showBuySellRadio", Boolean.toString(buyRadio.isVisible()));
        prefs.setProperty(null, "oe.view.futures.selectBuy", Boolean.toString(buyRadio.isSelected()));
        prefs.setProperty(null, "oe.view.futures.mouseIncrements", Boolean.toString(isMouseIncrement()));

        super.getViewPreferences(prefs, propagate);
    }

    @Override
    public void updateViewPreferences()
    {
        updateViewPreferences(false);
    }

    /**
     * When onlyIfViewStyleChanged is set and the stored style matches, returns before any visual
     * change and before the action panels update. An exception elsewhere is printed, and the
     * action panels still update.
     */
    private void updateViewPreferences(boolean onlyIfViewStyleChanged)
    {
        OrderEntryDefaults localDefaults = getDefaults();

        try {
            ViewStyle style = viewStyle;
            // A missing stored style keeps the current viewStyle.
            String styleStr = localDefaults.getProperty(null, "oe.view.futures.viewStyle");
            if (styleStr != null)
                style = mapOEStyleToViewStyle(styleStr);
            // only update the visuals if the view style changed, when asked to
            if (onlyIfViewStyleChanged && !isViewStyleChanged(style, localDefaults)) {
                futuresLog.debug("Futures ticket not updating View preferences : view style did not change");
                return;
            }

            futuresLog.debug("Futures ticket updating View preferences");
            // set up bid and ask buttons
            boolean show = localDefaults.getBooleanProperty(null, "oe.view.futures.showBidAsk", true);
            // Disabled market data hides bid/ask whatever the preference says.
            if (noMarketData) {
                show = false;
            }
            askButton.setVisible(show);
            bidButton.setVisible(show);

            show = localDefaults.getBooleanProperty(null, "oe.view.futures.showBuySellRadio", true);
            buyRadio.setVisible(show);
            sellRadio.setVisible(show);
            boolean isBuy = localDefaults.getBooleanProperty(null, "oe.view.futures.selectBuy", true);
            buyRadio.setSelected(isBuy);
            sellRadio.setSelected(!isBuy);

            // set up view style
            updateViewStyle(style, localDefaults);

            // Workaround for preference settings are not resetting the visibiltiy of these radio buttons
            // when we go back to A style after B and C as it always assumes invisible.
            if (!isStyleA()) {
                buyRadio.setVisible(true);
                sellRadio.setVisible(true);
            }

            // setting buy and sell button colors
            setBuyButtonColor(buyButton);
            setSellButtonColor(sellButton);
            setBuyButtonColor(buyToggle);
            setSellButtonColor(sellToggle);

            // refresh the text and highlight any changes
            updateBuySellButton();
            updateRefID(localDefaults);
            // set up the quantity buttons
            updateQtyButtons(localDefaults);
            // update any needed labels for size+leaves
            sizeLeavesFields.updateDefaults(localDefaults);
            // update labels etc for Adjust Target Field
            adjTargetField.updateDefaults(localDefaults);
            setClickTradingDefaultsInit();
            // update buttons to use target text
            updateSideButtonsWithTarget(getSelectedTarget());
            // update buttons for uds target
            if (udsTargetSettings != null)
                updateSideButtonsForUDSTargetTrade(udsTargetSettings);
        }
        catch (Exception e) {
            StringOut.printException(e);
        }
        updateFuturesActionPanels(localDefaults);
    }

    /**
     * Does nothing without a master view; otherwise the window is re-packed after the panel
     * changes.
     */
    protected void updateFuturesActionPanels(OrderEntryDefaults defaults) {
        if(getMasterView() != null) {
            getMasterView().setFuturesActionPanel(defaults);
            pack();
        }
    }

    /**
     * The passed defaults are not used; visuals are refreshed from getDefaults() only when the
     * stored view style changed.
     */
    @Override
    public void updateDefaults(OrderEntryDefaults localDefaults)
    {
        futuresLog.debug("Futures ticket updating defaults ");
        updateViewPreferences(true);
    }

    /**
     * initialAccount changes only when the default account name is non-empty. The account field is
     * set only while this is the current view.
     */
    private void updateDefaultAccount(OrderEntryDefaults localDefaults)
    {
        String defaultValue =
            CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getFuturesSetID(), "oe.account.name");
        if (defaultValue != null && defaultValue.length() > 0) {
            initialAccount = defaultValue;
        }
        defaultValue = getCycledTargetOrDefaultAccount(defaultValue);
        if (isCurrentView()) {
             setAccount(defaultValue);
        }
    }


    /**
     * Returns "0" when market data is disabled, or when loading on close is off and the market is
     * not known to be open. An explicit limitFieldSide takes precedence over the selected side.
     */
    private String getDefaultPriceString(Optional<TradeType> limitFieldSide) {
        String priceString = "0";
        SymbolData sd = getOrderSymbolData();
        //If the preference is to always load the price, load it regardless of whether it is market open or close.
        boolean doLoadPrice = getDefaults().getBooleanProperty(null, "oe.view.load.price.market.close", true);
        if (!noMarketData && (doLoadPrice || (sd != null && sd.isMarketOpen()))) {
            // Side-specific defaults apply only when the key exists at all; otherwise the legacy
            // default price is used.
            if (getDefaults().containsKey(null, "use.global.default_prices")) {
                boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
                TradeType side = limitFieldSide.isPresent() ? limitFieldSide.get() : getSelectedTradeTypeForPriceDefaults();
                String priceDefaultKey = getPriceDefaultsKey(side);
                String sidePriceDefault;
                if (useGlobalDefaults) {
                    sidePriceDefault = OEUtil.getGlobalOrderTicketPriceDefaults().get(priceDefaultKey);
                } else {
                    sidePriceDefault = getDefaults().getProperty(null, priceDefaultKey);
                }
                if (!Util.isEmpty(sidePriceDefault)) {
                    double price = OEActionUtil.getPriceFromOffsetString(sidePriceDefault, sd);
                    // An offset that yields NaN is loaded as a price of 0.
                    if (Double.isNaN(price))
                        price = 0.0;
                    // The price is converted to a long in the server price base, then formatted
                    // for the display base.
                    long priceLong = NumberFormatUtil.getLongValue(price, sd.getServerPriceBase());
                    priceString = NumberFormatUtil.toString(priceLong, sd.getServerPriceBase(), sd.getDisplayPriceBase());
                } else {
                    // no side specific default: fall back to the legacy default price
                    priceString = getLegacyDefaultPriceString();
                }
            } else {
                priceString = getLegacyDefaultPriceString();
            }
        }
        return priceString;
    }

    /**
     * Returns NaN when market data is disabled, or when loading at close is turned off and the
     * market is not open or the symbol data is null. An explicit limit-field side takes precedence
     * over the selected trade type.
     */
    private double getDefaultPrice(Optional<TradeType> limitFieldSide) {
        double price = Double.NaN;
        SymbolData sd = getOrderSymbolData();
        boolean doLoadPrice = getDefaults().getBooleanProperty(null, "oe.view.load.price.market.close", true);
        if (!noMarketData && (doLoadPrice || (sd != null && sd.isMarketOpen()))) {
            if (getDefaults().containsKey(null, "use.global.default_prices")) {
                boolean useGlobalDefaults = getDefaults().getBooleanProperty(null, "use.global.default_prices", false);
                TradeType side = limitFieldSide.isPresent() ? limitFieldSide.get() : getSelectedTradeTypeForPriceDefaults();
                String priceDefaultKey = getPriceDefaultsKey(side);
                String sidePriceDefault = useGlobalDefaults ? OEUtil.getGlobalOrderTicketPriceDefaults().get(priceDefaultKey) : getDefaults().getProperty(null, priceDefaultKey);
                // An empty side-specific default falls back to the price-link button, as it does
                // when the global-defaults key is absent.
                if (!Util.isEmpty(sidePriceDefault)) {
                    price = OEActionUtil.getPriceFromOffsetString(sidePriceDefault, sd);
                    // A side default that parses to NaN yields 0, so this branch never returns
                    // NaN.
                    if (Double.isNaN(price)) {
                        price = 0;
                    }
                } else {
                    price = getLegacyDefaultPrice();
                }
            } else {
                price = getLegacyDefaultPrice();
            }
        }
        return price;
    }

    /**
     * @return the price of the button chosen by the price link preference, falling back to the last price
     */
    private double getLegacyDefaultPrice() {
        double price;
        String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
        if (linkPrice.equals("mid")) {
            price = midPriceButton.getPrice();
        } else if (linkPrice.equals("bid")) {
            price = bidPriceButton.getPrice();
        } else if (linkPrice.equals("ask")) {
            price = askPriceButton.getPrice();
        } else {
            price = lastPriceButton.getPrice();
        }
        // A linked price of 0, for example an empty bid, falls back to the last price. Any
        // unrecognised link value already uses last.
        if (price == 0) {
            price = lastPriceButton.getPrice();
        }
        return price;
    }

    /**
     * @return text of the price button chosen by the price link preference, "0" when blank
     */
    private String getLegacyDefaultPriceString() {
        String priceString;
        String linkPrice = getDefaults().getProperty(null, "oe.key.priceLink");
        if (linkPrice.equals("mid")) {
            priceString = midPriceButton.getText();
        } else if (linkPrice.equals("bid")) {
            priceString = bidPriceButton.getText();
        } else if (linkPrice.equals("ask")) {
            priceString = askPriceButton.getText();
        } else {
            priceString = lastPriceButton.getText();
        }
        if (priceString != null && priceString.trim().isEmpty()) {
            priceString = "0";
        }
        return priceString;
    }

    private void updateSizeDefaults(OrderEntryDefaults defaults) {
        futuresLog.debug("");
        // In a custom layout that focuses size before symbol, the default size is not applied,
        // which leaves a size entered before the symbol untouched.
        if (viewStyle == ViewStyle.CUSTOM && customTicket != null) {
            if (isLayoutFieldUsed("field.symbol")) {
                if (customTicket.isFieldAFocusBeforeFieldB("field.size", "field.symbol")
                        || customTicket.isFieldAFocusBeforeFieldB("field.size.bigButton", "field.symbol")) {
                    return; // size field comes before the symbol field in focus order
                }
            }
        }
        // No default size is applied while a click-trading symbol cycle is in progress.
        if (!clickTradingSymbolCycled) {
            int defaultSize = CustomDefaultsUtil.getIntProperty(getSubscribedSymbolData(), defaults, getFuturesSetID(), "oe.default.initialSize", 1);
            int size = getCycledTargetOrDefaultSize(defaultSize);
            // A size the user is typing is never overwritten, and plugins are notified only when
            // the default is actually applied.
            if (!sizeField.isUserRecentlyTyping()) {
                futuresLog.debug("setting default size to: " + size);
                sizeField.commitEditNotEmpty();
                sizeField.setValue(Integer.valueOf(size));
                notifyPlugins(this, new AutoPluginActionEvent(sizeField, 4, Integer.toString(size)));
            }
        }
    }

    protected void updatePriceSpinnerSymbolData() {
        setPriceIncrementsPriceBase();
        SymbolData symbolData = getSymbolData();
        limitPriceField.setSymbolData(symbolData);
        buyLimitPriceField.setSymbolData(symbolData);
        sellLimitPriceField.setSymbolData(symbolData);
        stopPriceField.setSymbolData(symbolData);
    }

    protected void updateSpinnerDefaults(OrderEntryDefaults defaults) {
        futuresLog.debug("");
        // The multiplier must be set before the decimal branch, which reads it back through
        // getPriceMultiplier. The fractional branch sets no increment multiplier.
        setPriceMultiplier(CustomDefaultsUtil.getIntProperty(getSymbolData(), defaults, getFuturesSetID(), "oe.default.tick.multiplier", 1));
        String incType = defaults.getProperty(null, "oe.key.incrementType");
        // Comparing against the literal means a missing increment type takes the decimal branch,
        // with a 0.01 step by default.
        if ("fractional".equalsIgnoreCase(incType)) {
            limitPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
            buyLimitPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
            sellLimitPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
            stopPriceField.setIncrementFraction(defaults.getProperty(null, "oe.key.fractionalAdjustAmount"));
        } else {
            double priceIncrement = CustomDefaultsUtil.getDoubleProperty(getSymbolData(), defaults, getFuturesSetID(), "oe.default.decimal.adjust", 0.01);
            futuresLog.info("Default price increment value is " + priceIncrement);
            limitPriceField.setIncrement(priceIncrement);
            buyLimitPriceField.setIncrement(priceIncrement);
            sellLimitPriceField.setIncrement(priceIncrement);
            stopPriceField.setIncrement(priceIncrement);

            limitPriceField.setIncrementMultiplier(getPriceMultiplier());
            buyLimitPriceField.setIncrementMultiplier(getPriceMultiplier());
            sellLimitPriceField.setIncrementMultiplier(getPriceMultiplier());
            stopPriceField.setIncrementMultiplier(getPriceMultiplier());
        }

        // Symbol data is pushed to the price spinners after their increments are set.
        updatePriceSpinnerSymbolData();

        sizeLeavesFields.setIncrement(getSymbolData());

        displaySizeField.setLotSizeSpinning(true);
        displaySizeField.setIncrement(getSymbolData());
    }

    @Override
    public void setClickTradingDefaultsDeferred(OEMessage message) {
        // now handle deferred settings
        OEFieldString sField = (OEFieldString) message.findField(212);
        if (sField != null) {
            String focusField = sField.getDataAsString();
            if (focusField.equalsIgnoreCase("buySellSend")) {
                clickTradingFocusComponent = buySellButton;
            } else if (focusField.equalsIgnoreCase("price")) {
                if (isLimitPriceFieldUsed()) {
                    clickTradingFocusComponent = limitPriceField;
                } else {
                    int ttype = message.getTradeType();
                    // A trade type of 0 falls back to whichever side-specific price field is in
                    // use, buy first. When no matching field is used, the focus component is left
                    // as it was.
                    if (ttype != 0) {
                        if (OEFieldTradeType.isBuyType(ttype) && isBuyLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = buyLimitPriceField;
                        } else if (OEFieldTradeType.isSellType(ttype) && isSellLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = sellLimitPriceField;
                        }
                    } else {
                        if (isBuyLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = buyLimitPriceField;
                        } else if (isSellLimitPriceFieldUsed()) {
                            clickTradingFocusComponent = sellLimitPriceField;
                        }
                    }
                }
            } else { // size & default
                clickTradingFocusComponent = sizeField;
            }
        }

        // The message must be stored before the init step runs, because
        // setClickTradingDefaultsInit reads clickTradingMessage rather than taking the message as
        // an argument.
        clickTradingMessage = message;

        setClickTradingDefaultsInit();

        // The deferred defaults run only when the frame was launched by click trading or the
        // symbol was cycled. Frames of other types never run them.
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

    protected void setClickTradingDefaultsDeferred() {
        // A null message skips all defaulting but still starts the focus check at the end.
        OEMessage message = clickTradingMessage; // store in local var. when calling later on.
        if (message != null) {
            OEFieldOrderType orderType = (OEFieldOrderType) orderTypeCombo.getSelectedItem();
            if (orderType != null) {
                // check for price
                String oTypeStr = orderType.getDisplayString();
                // The runnable runs only after this method returns, so for MKT, MOC and MOO it
                // disables the price fields after the price, size and side below have been filled
                // in.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        if (oTypeStr.equalsIgnoreCase("MKT") || oTypeStr.equalsIgnoreCase("MOC") || oTypeStr.equalsIgnoreCase("MOO")) {
                            limitPriceField.setLimitPriceFieldEnabled(false);
                            buyLimitPriceField.setEnabled(false);
                            sellLimitPriceField.setEnabled(false);
                        }
                    }
                });
            }

            //set price field
            OEField field = message.findField(61);
            // Only a double-valued field sets the price. A field of any other type leaves the
            // prices unchanged.
            if (field instanceof OEFieldDouble) {
                OEFieldOrderType otype = getOrderType();
                if (otype != null) {
                    // Order types shown as market get the market price and disabled price fields.
                    // Otherwise all three limit fields receive the same price.
                    if (OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
                        limitPriceField.setToMarketPrice();
                        limitPriceField.setLimitPriceFieldEnabled(false);
                        if (isBuyLimitPriceFieldUsed()) {
                            buyLimitPriceField.setToMarketPrice();
                            buyLimitPriceField.setEnabled(false);
                        }
                        if (isSellLimitPriceFieldUsed()) {
                            sellLimitPriceField.setToMarketPrice();
                            sellLimitPriceField.setEnabled(false);
                        }
                    } else {
                        double price = ((OEFieldDouble) field).getDouble();
                        limitPriceField.setPrice(price);
                        buyLimitPriceField.setPrice(price);
                        sellLimitPriceField.setPrice(price);
                    }
                } else {
                    double price = ((OEFieldDouble) field).getDouble();
                    limitPriceField.setPrice(price);
                    buyLimitPriceField.setPrice(price);
                    sellLimitPriceField.setPrice(price);
                }
            }

            //set size
            if (overrideClickTradingSize(message)) {
                int size = OEMessageGetFieldIntValue(message, 22);
                // A negative size leaves the size field unchanged.
                if (size >= 0 && !sizeField.isUserRecentlyTyping()) { // got a size from message
                    sizeField.setValue(size);
                }
            }

            //set side
            OEFieldLong sideField = (OEFieldLong) message.findField(26);
            if (sideField != null) {
                int iSide = sideField.getInteger();
                // Side values other than 1 and 2 keep the current radio selection, but the button
                // is refreshed either way.
                if (iSide == 2) {
                    sellRadio.setSelected(true);
                } else if (iSide == 1) {
                    buyRadio.setSelected(true);
                }
                updateBuySellButton();
            }

            //get account
            OEFieldString sField = (OEFieldString) message.findField(145);
            if (sField != null) {
                setAccount(sField.getString());
            } else {
                // Without an account in the message, the preferred account is applied later, and
                // only if none is selected or defaults cycling is on.
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        updatePrefAccount(true);
                    }
                });
            }

            //get refId
            OEField refField = message.findField(64789);
            if (refField instanceof OEFieldString) {
                OEToolBar oeToolBar = getToolBar();
                oeToolBar.setRefID(refField.getDataAsString());
            }

            setTitle();

            clearClickTradingFlags(2000);

            NTarget target = getSelectedTarget();
            // Target overrides are rechecked only when the target matches the order symbol.
            if (target != null && doesTargetSymbolDataMatch(target, getOrderSymbolData())) {
                recheckTargetOverrides(target);
            }
        }
        startClickTradingFocusCheck();
    }

    /**
     * @param iSide - to select buy or sell
     */
    public void setSelectedSide(int iSide) {
        if (iSide == 2) {
            sellRadio.setSelected(true);
        } else if (iSide == 1) {
            buyRadio.setSelected(true);
        }
        updateBuySellButton();
    }

    @Override
    public void revalidateLayoutForClickTrading() {
        if (ticketButtonBar != null) {
            ticketButtonBar.invalidate();
            if (mainStylePanel != null) {
                mainStylePanel.validate();
                mainStylePanel.repaint();
            }
        }
    }

    /**
     * With false, the configured account is always applied. With true, it is applied only when no
     * account is selected or defaults cycling is on, which is the default. An empty configured
     * name never changes the account.
     */
    private void updatePrefAccount(boolean onCycleDefaultsOrIfEmptyOnly) {
        // no account set yet so need to update account from order entry property
        boolean doUpdateAccount = true;
        OrderEntryDefaults localDefaults = getDefaults();
        if (onCycleDefaultsOrIfEmptyOnly) {
            doUpdateAccount = false;
            OEMessageAccount selectedAccount = getAccountInfo();
            if (selectedAccount == null) {
                doUpdateAccount = true;
            } else if (localDefaults != null) {
                boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
                if (cycleDefaults) {
                    doUpdateAccount = true;
                }
            }
        }
        if (doUpdateAccount) {
            String value = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getFuturesSetID(), "oe.account.name");
            if (Util.isNotEmpty(value)) {
                setAccount(value);
            }
        }
    }

    private void setClickTradingDefaultsInit() {
        if (mainFrame instanceof OEParentFrame) {
            // Returns early only for the two known frame types. Any other frame continues and
            // relies on the message null check.
            if (!((OEParentFrame) mainFrame).isLaunchedByClickTrading() && clickTradingMessage == null) {
                return;
            }
        } else if (mainFrame instanceof OEMMParentFrame) {
            if (!((OEMMParentFrame) mainFrame).isLaunchedByClickTrading() && clickTradingMessage == null) {
                return;
            }
        }

        OEMessage message = clickTradingMessage; // store in local var. when calling later on.
        if (message != null) {
            // this is a repeat of the side handling in the deferred defaults
            OEFieldLong sideField = (OEFieldLong) message.findField(26);
            if (sideField != null) {
                int iSide = sideField.getInteger();
                if (iSide == 2) {
                    sellRadio.setSelected(true);
                } else if (iSide == 1) {
                    buyRadio.setSelected(true);
                }
                updateBuySellButton();
            }
        }
    }

    /**
     * Inserts first, then cuts everything past maxSize from the end of the inserted part. With a
     * limit of 4, inserting "xy" at offset 2 into "123" gives "12xy3", which is cut to "12x3"
     * with the caret at 3. A maxSize of -1 means no limit.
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
            // Null or empty insertions are dropped without touching the document or the caret.
            if (Util.isEmpty(str)) {
                return;
            }

            int insertLen = str.length();

            super.insertString(insertOffset, str, attr);

            if (maxSize != -1) {
                int fieldLen = this.getLength();
                if (fieldLen > maxSize) {
                    Toolkit.getDefaultToolkit().beep();
                    super.remove(insertOffset + insertLen - (fieldLen - maxSize), fieldLen - maxSize);
                    int cursorOffs = insertOffset + insertLen - (fieldLen - maxSize);
                    // The caret goes just after the kept part of the inserted text, which is at
                    // most the end.
                    if (cursorOffs < maxSize) {
                        if (field != null) {
                            field.setCaretPosition(cursorOffs);
                        }
                    } else {
                        if (field != null) {
                            field.setCaretPosition(maxSize);
                        }
                    }
                }
            }
        }

        @Override
        public void remove(int offs, int len) throws BadLocationException {
            super.remove(offs, len);
        }
    }

    /**
     * Only an OEParentFrame is disposed. Any other frame is left open.
     */
    protected void disposeParent() {
        if (mainFrame instanceof OEParentFrame) {
            ((OEParentFrame) mainFrame).dispose();
        }
    }

    /**
     * Returns whether this ticket is configured to use the mouse incrementers for each of the spinners
     */
    public boolean isMouseIncrement() {
        return getDefaults().getBooleanProperty(null, "oe.view.futures.mouseIncrements", false);
    }

    /**
     * Returns whether this ticket is configured to use StyleA
     */
    public boolean isStyleA() {
        return this.viewStyle == ViewStyle.STYLEA;
    }

    /**
     * Returns whether this ticket is configured to use StyleB
     */
    public boolean isStyleB() {
        return this.viewStyle == ViewStyle.STYLEB;
    }

    /**
     * Returns whether this ticket is configured to use styles B or C or Custom styles
     */
    public boolean isStyleBorCorCustom() {
        // Custom tickets count here even when their style is not B or C.
        return this.viewStyle == ViewStyle.STYLEB || this.viewStyle == ViewStyle.STYLEC || isCustomTicket();
    }

    @Override
    public void clickTradingInitDone() {
        setColorRenderedButtons(true);
        setRenderedButtonsColor();
        super.clickTradingInitDone();

        // The target field is set up only after the base click-trading initialisation has
        // finished.
        super.initCreateTargetField(createTargetField, customTicket);
    }

    /**
     * Initialises the map on first use and returns the live instance, not a copy.
     */
    public Map<String, OECustomTicketLayoutField> getLayoutComponentMap() {
        initLayoutComponentMap();
        return layoutComponentMap;
    }

    /**
     * Returns a new map on every call, so callers can add or remove entries without changing the
     * shared definitions. The field objects themselves are shared.
     */
    public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
        initLayoutFieldDefMap();
        Map<String, OECustomTicketLayoutField> map = new HashMap<>();
        map.putAll(layoutFieldDefMap);
        return map;
    }

    private static boolean layoutFieldDefMapInitialized = false;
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

    /**
     * Fills the shared layout field definitions once. The static flag is set only after every
     * definition has been added. The feature checks below are evaluated on the first call only, so
     * a feature enabled later adds no entries until restart.
     */
    private static void initLayoutFieldDefMap() {
        if (layoutFieldDefMapInitialized) {
            return;
        }
        addLayoutFieldDef("field.symbol", SYMBOL_LABEL, false, SYMBOL_LABEL);
        addLayoutFieldDef("field.symbol.desc", "Symbol Description", false, null);
        addLayoutFieldDef("field.size.keypad", "Size Keypad", false, null);
        addLayoutFieldDef("field.destination", "Destination", false, "Destination");
        addLayoutFieldDef("field.broker.strategy", STRATEGY_LABEL, false, STRATEGY_LABEL);
        addLayoutFieldDef("field.order.type", ORDER_TYPE_LABEL, false, ORDER_TYPE_LABEL);
        addLayoutFieldDef("field.expire", "Expire", false, "Expire");
        // normal and big-button variants of a field exclude each other
        OECustomTicketLayoutField layoutField = addLayoutFieldDef("field.size", "Size", false, "Size");
        layoutField.setExcludeFieldKey("field.size.bigButton");
        layoutField = addLayoutFieldDef("field.stop.price", "Stop Price", false, "Stop Price");
        layoutField.setExcludeFieldKey("field.stop.price.bigButton");
        layoutField = addLayoutFieldDef("field.display", "Display", false, "Display");
        layoutField.setExcludeFieldKey("field.display.bigButton");
        layoutField = addLayoutFieldDef("field.size.bigButton", "Size (big buttons)", false, "Size");
        layoutField.setExcludeFieldKey("field.size");
        layoutField = addLayoutFieldDef("field.stop.price.bigButton", "Stop Price (big buttons)", false, "Stop Price");
        layoutField.setExcludeFieldKey("field.stop.price");
        layoutField = addLayoutFieldDef("field.display.bigButton", "Display (big buttons)", false, "Display");
        layoutField.setExcludeFieldKey("field.display");
        layoutField = addLayoutFieldDef("field.limit.price", "Limit Price", false, "Limit Price");
        layoutField.setExcludeFieldKey("field.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.buy.limit.price", "Buy Limit Price", false, "Buy Limit");
        layoutField.setExcludeFieldKey("field.buy.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.limit.price.bigButton", "Limit Price (big buttons)", false, "Limit Price");
        layoutField.setExcludeFieldKey("field.limit.price");
        layoutField = addLayoutFieldDef("field.sell.limit.price", "Sell Limit Price", false, "Sell Limit");
        layoutField.setExcludeFieldKey("field.sell.limit.price.bigButton");
        layoutField = addLayoutFieldDef("field.buy.limit.price.bigButton", "Buy Limit Price (big buttons)", false,
                "Buy Limit");
        layoutField.setExcludeFieldKey("field.buy.limit.price");
        layoutField = addLayoutFieldDef("field.sell.limit.price.bigButton", "Sell Limit Price (big buttons)", false,
                "Sell Limit");
        layoutField.setExcludeFieldKey("field.sell.limit.price");
        addLayoutFieldDef("price.button.last", LAST_LABEL, true, LAST_LABEL);
        addLayoutFieldDef("price.button.bid", BID_LABEL, true, BID_LABEL);
        addLayoutFieldDef("price.button.ask", ASK_LABEL, true, ASK_LABEL);
        addLayoutFieldDef("button.buy", BUY_STRING, true, BUY_STRING);
        addLayoutFieldDef("button.sell", SELL_STRING, true, SELL_STRING);
        addLayoutFieldDef("button.buy.sell", "Buy / Sell", true, null);
        addLayoutFieldDef("toggle.button.buy", "Buy Toggle - used with Send button", true, BUY_STRING);
        addLayoutFieldDef("toggle.button.sell", "Sell Toggle - used with Send button", true, SELL_STRING);
        addLayoutFieldDef("button.send", OrderEntryStrings.SEND_BUTTON_STRING + " Button", true,
                OrderEntryStrings.SEND_BUTTON_STRING);
        addLayoutFieldDef("button.buy.bid", "Buy @ Bid", true, "Join Bid");
        addLayoutFieldDef("button.buy.ask", "Buy @ Ask", true, "Take");
        addLayoutFieldDef("button.buy.mkt", "Buy @ Mkt", true, "Buy MKT");
        addLayoutFieldDef("button.sell.bid", "Sell @ Bid", true, "Hit");
        addLayoutFieldDef("button.sell.ask", "Sell @ Ask", true, "Join Ask");
        addLayoutFieldDef("button.sell.mkt", "Sell @ Mkt", true, "Sell MKT");
        addLayoutFieldDef("button.cancel.last", "Cxl Last Button", true, OrderEntryStrings.CANCEL_LAST_BUTTON_STRING);
        addLayoutFieldDef("button.cancel.symbol", "Cxl Symbol Button", true,
                OrderEntryStrings.CANCEL_SYMBOL_BUTTON_STRING);
        addLayoutFieldDef("button.cancel.all", "Cxl All Button", true, OrderEntryStrings.CANCEL_ALL_BUTTON_STRING);
        addLayoutFieldDef("market.field.value.preferred.currency", "Mkt Value (preferred currency)", false, "Value");
        addLayoutFieldDef("market.field.value.symbol.currency", "Mkt Value (symbol trading currency)", false, "Value");
        addLayoutFieldDef("market.field.%adv", "Mkt %ADV", false, "%ADV");
        addLayoutFieldDef("market.field.change%", "Mkt Change%", false, "Chg%");
        addLayoutFieldDef("market.field.$1m-shares", "Mkt $1M Shares", false, "Size/$1M");
        addLayoutFieldDef("market.field.volume", "Mkt Volume", false, "Volume");
        addLayoutFieldDef("field.notionalValue", "Notional Value", false, "Notional Value");
        addLayoutFieldDef("checkbox.held", "Pause Checkbox", false, null);
        addLayoutFieldDef("field.special.instructions", "Special Handling Instructions", false,
                OrderEntryStrings.SPECIAL_HANDLING_INSTRUCTIONS_STRING);
        addLayoutFieldDef("button.quantity.calculator", "Quantity Calculator", false, null);
        addLayoutFieldDef("field.account", OrderEntryStrings.ACCOUNT_STRING, false, OrderEntryStrings.ACCOUNT_STRING);
        addLayoutFieldDef("field.refid", "Ref. ID", false, "Ref. ID");
        addLayoutFieldDef("field.memo", "Memo", false, "Memo");
        addLayoutFieldDef("field.custom.text1", "Custom Text 1", false, "Custom Text 1");
        addLayoutFieldDef("field.custom.text2", "Custom Text 2", false, "Custom Text 2");
        addLayoutFieldDef("field.custom.text3", "Custom Text 3", false, "Custom Text 3");
        if (OESubAccountsData.isFeatureEnabled()) {
            addLayoutFieldDef("field.subAccount", SUB_ACCOUNT, false, SUB_ACCOUNT);
        }
        if (CreateTargetTicket.isCreateTargetFeatureSupported()) {
            addLayoutFieldDef("checkbox.create.target", "Create Target Checkbox", false, "Create Target");
        }
        if (ComplianceOverrideCheckBox.isAllowComplianceOverride()) {
            addLayoutFieldDef("checkbox.compliance.override", "Compliance Override Checkbox", false,
                    OrderEntryStrings.COMPLIANCE_OVERRIDE);
        }
        if (LMEMetalsUtil.isFeatureSupported()) {
            addLayoutFieldDef("field.lme.metals.keypad", "LME Metals Lookup Bar", false, null);
            addLayoutFieldDef("field.lme.lookup.button", "LME Metals Lookup Button", true, "LME Lookup");
        }
        if (OECustomTargetTicketDefs.isAllowTargetUrgency()) {
            addLayoutFieldDef("field.p72.dr.urgency", "Urgency Field", false, "Urgency");
        }
        addLayoutFieldDef("field.commodity.risk", "Commodity Risk", false, "Commodity Risk");
        if (TargetDetailPanel.hasTargetPluginDetailsPanel()) {
            addLayoutFieldDef("target.plugin.panel", "Target Plugin Panel", false, null);
        }
        if (supportPMSComplianceOrderPlugin()) {
            addLayoutFieldDef("field.pms.pretade.compliance.plugin", "Pretrade Compliance Panel", false, null);
        }
        layoutFieldDefMapInitialized = true;
    }

    private HashSet<String> styleAKeys = null;
    private HashSet<String> styleBKeys = null;
    private HashSet<String> styleCKeys = null;

    /**
     * Decides whether a layout key is shown in the current style. It returns true when the style
     * is CUSTOM but no custom ticket is loaded. It also returns true when viewStyle matches no
     * branch, including null. The preset key sets are built lazily, per instance, the first time
     * that style is queried.
     */
    public boolean isLayoutFieldUsed(String layoutFieldKey) {
        boolean used = true;
        if (ViewStyle.CUSTOM.equals(viewStyle)) {
            // custom view is built by the user
            if (customTicket != null) {
                used = customTicket.containsFieldKey(layoutFieldKey);
            } //else default
        } else if (ViewStyle.STYLEA.equals(viewStyle)) {
            // Styles A and B use the big-button variants and the combined buy/sell button. Style C
            // (below) uses the normal fields with separate buy and sell buttons.
            if (styleAKeys == null) {
                styleAKeys = new HashSet<String>();
                styleAKeys.add("field.symbol");
                styleAKeys.add("field.symbol.desc");
                styleAKeys.add("field.size.keypad");
                styleAKeys.add("field.size.bigButton");
                styleAKeys.add("field.limit.price.bigButton");
                styleAKeys.add("price.button.bid.b");
                styleAKeys.add("price.button.ask.a");
                styleAKeys.add("field.order.type");
                styleAKeys.add("button.buy.sell");
                styleAKeys.add("field.destination");
                styleAKeys.add("field.expire");
                styleAKeys.add("field.memo");
                styleAKeys.add("field.broker.strategy");
                styleAKeys.add("field.display.bigButton");
                styleAKeys.add("field.stop.price.bigButton");
                styleAKeys.add("checkbox.held");
            }
            used = styleAKeys.contains(layoutFieldKey);
        } else if (ViewStyle.STYLEB.equals(viewStyle)) {
            if (styleBKeys == null) {
                styleBKeys = new HashSet<String>();

                styleBKeys.add("field.symbol");
                styleBKeys.add("field.symbol.desc");
                styleBKeys.add("field.size.keypad");
                styleBKeys.add("field.size.bigButton");
                styleBKeys.add("field.limit.price.bigButton");
                styleBKeys.add("field.stop.price.bigButton");
                styleBKeys.add("price.button.last");
                styleBKeys.add("price.button.bid");
                styleBKeys.add("price.button.ask");

                styleBKeys.add("button.buy.sell");
                styleBKeys.add("field.expire");
                styleBKeys.add("field.order.type");
                styleBKeys.add("field.display");
                styleBKeys.add("field.destination");
                styleBKeys.add("field.broker.strategy");
                styleBKeys.add("field.memo");
                styleBKeys.add("checkbox.held");
            }
            used = styleBKeys.contains(layoutFieldKey);
        } else if (ViewStyle.STYLEC.equals(viewStyle)) {
            if (styleCKeys == null) {
                styleCKeys = new HashSet<String>();
                styleCKeys.add("field.symbol");
                styleCKeys.add("field.size");
                styleCKeys.add("field.destination");
                styleCKeys.add("field.broker.strategy");
                styleCKeys.add("field.order.type");
                styleCKeys.add("field.limit.price");
                styleCKeys.add("field.stop.price");
                styleCKeys.add("price.button.last");
                styleCKeys.add("price.button.bid");
                styleCKeys.add("price.button.ask");
                styleCKeys.add("field.display");
                styleCKeys.add("field.expire");
                styleCKeys.add("field.memo");
                styleCKeys.add("button.buy");
                styleCKeys.add("button.sell");

            }
            used = styleCKeys.contains(layoutFieldKey);
        }
        return used;
    }

    /**
     * A price field counts as used if either its normal or its big-button variant is in the
     * layout.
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
     * Runs after an order is sent. The compliance override and the PMS compliance plugin are reset
     * for every view style; the on-send options below apply only to a custom ticket that has been
     * loaded. The account is then cleared for any style when the master user has feature 109
     * enabled.
     */
    private void applyAfterSendActions(int tradeType) {
        complianceOverrideCheckBox.setSelected(false); //always clear this
        super.clearAfterSendPMSCompliancePlugin();
        if (ViewStyle.CUSTOM.equals(viewStyle) && customTicket != null) {
            OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
            if (onSend.isShowVisualEffectOnSend() && sweepOverLayerUI != null) {
                sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
            }
            if (onSend.isPlaySoundEffectOnSend()) {
                // no sound effect is played
            }
            // Clearing the whole ticket overrides the other resets. When it runs, cycling
            // defaults, resetting the default size and clearing the symbol are all skipped.
            boolean ticketCleared = false;
            if (onSend.isClearTicketOnSend()) {
                clearAllFields();
                ticketCleared = true;
            }
            if (!ticketCleared) {
                // Cycling defaults wins over resetting only the size. If both options are set,
                // only resetDefaults runs.
                if (onSend.isCycleDefaultsOnSend()) {
                    resetDefaults();
                } else if (onSend.isDefaultSizeOnSend()) {
                    resetDefaultSize();
                }
            }
            // Clearing the symbol also clears the notional value, which depends on it.
            if (!ticketCleared && onSend.isClearSymbolOnSend()) {
                symbolField.setText("");
                notionalValueField.clear();
            }
            // The held flag is only cleared when the pause checkbox is actually part of the
            // layout.
            if (isLayoutFieldUsed("checkbox.held") && onSend.isClearHeldOnSend()) {
                jcbHeld.setHeld(false);
            }
            // This runs after any clearing or default reset, so the fixed on-send size is the
            // value left in the field. The plugins get the value read back from the spinner, not
            // the configured int. For example, 500 is sent as "500.0".
            if (onSend.isSetSizeOnSend()) {
                int size = onSend.getSizeOnSendValue();
                sizeField.setValue(Double.valueOf(size));

                //Notify plugins
                if (masterView != null) {
                    masterView.notifyPlugins(this, new AutoPluginActionEvent(sizeField,
                            4,
                            String.valueOf(sizeField.getDouble())));
                }
            }
            // Special handling instructions are refreshed for the current destination after the
            // fields above have been reset.
            updateSpecialHandlingInstructions(getSelectedDestination(), true);

            // Falls back to the symbol field when focus-on-send is off, the key is empty, or the
            // key is not in the layout map. Container components are then swapped for their
            // focusable child, since focusing the panel would not put the caret in an input.
            Component focusComp = null;
            if (onSend.isFocusOnSend()) {
                String field = onSend.getFocusOnSendField();
                if (Util.isNotEmpty(field)) {
                    Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();
                    OECustomTicketLayoutField focusField = comps.get(field);
                    if (focusField != null) {
                        focusComp = focusField.getFieldComponent();
                    }
                }
            }
            if (focusComp == null) {
                focusComp = symbolField;
            }
            if (focusComp == buySellCustomPanel) {
                focusComp = buySellButton;
            }
            if (focusComp == sizeLeavesFields) {
                focusComp = sizeField;
            }
            final Component focus = focusComp;
            // Focus is requested on a later event-queue pass, so it lands after the clearing and
            // resetting done above in this pass.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    focus.requestFocus();
                }
            });
        }
        if (UserData.getMasterUser().isFeatureEnabled(109)) {
            clearAccount();
        }
    }

    /**
     * A button bar exists only for style C, or for a custom ticket whose layout has one. It is
     * false for styles A and B, and for CUSTOM with no ticket loaded.
     */
    private boolean hasButtonBar() {
        boolean hasButtonBar = false;
        if (ViewStyle.CUSTOM.equals(viewStyle)) {
            if (customTicket != null) {
                hasButtonBar = customTicket.hasButtonBar();
            }
        } else if (ViewStyle.STYLEC.equals(viewStyle)) {
            hasButtonBar = true;
        }
        return hasButtonBar;
    }

    /**
     * Trade types 1 and 99 take the buy button's colour; 2, 3 and 6 take the sell button's colour.
     * Any other value gets light gray. Used for the send wave effect.
     */
    private Color getTradeTypeColor(int tradeType) {
        Color color = Color.LIGHT_GRAY;
        if (tradeType == 1 || tradeType == 99) {
            color = buyButton.getBackground();
        } else if (tradeType == 2 || tradeType == 3 || tradeType == 6) {
            color = sellButton.getBackground();
        }
        return color;
    }

    /**
     * Can be called from any thread. The panel update is deferred to the Swing event thread.
     */
    public void updateUDSTargetSummary(UDSTargetLeg legData) {
        if (udsTargetPanel != null) {
            SwingUtilities.invokeLater(() -> udsTargetPanel.updateTargetSummary(legData));
        }
    }

    /**
     * Locks the ticket to a UDS target. It links group 0, hides the link button and removes the
     * symbol and LME lookup buttons, so the user cannot change the symbol.
     */
    public void setUDSTargetLaunchSettings(UDSTargetLaunchSettings settings) {
        udsTargetSettings = settings;

        OEToolBar toolbar = getToolBar();
        if (toolbar != null) {
            setLinked(0, true);
            toolbar.getLinkButton().setVisible(false);
            toolBar.removeItem(toolBar.getNamedButton("SymbolLookup"));
            toolBar.removeItem(toolBar.getNamedButton("LMELookup"));
        }
        // The symbol is blanked before the target's own symbol is set below.
        symbolField.setText("", false);
        udsTargetSettings = settings;
        // Reset so the new target is processed once more. wasUDSTarget stays true for the life of
        // this ticket.
        udsTargetHandled = false;
        wasUDSTarget = true;
        jcbHeld.setHeld(false);
        // The held checkbox is forced off and locked while the ticket is driven by a target.
        jcbHeld.setEnabled(false);

        // settings and its UDS symbol data must be non-null. The symbol is set with the subscribed
        // symbol string and its exchange, not with user-typed text.
        SymbolData sd = settings.getUdsSymbolData(); //else exception
        String subscribedSymbol = sd.getSubscribedSymbolString();
        int exchange = sd.getExchangeInt();
        symbolField.setText(subscribedSymbol, false, false, true, exchange);
    }

	/**
	 * Runs at most once per ticket. The flag is set before the null check, so a call made while no
	 * settings are stored still uses up the one run. The symbol field and toolbar account are
	 * locked because the target fixes them. The account is applied before the order type and size,
	 * and a non-empty common reference id is kept for later use.
	 */
	public void handleUDSTargetLaunchSettings() {
		if (udsTargetHandled) {
			return;
		}

		udsTargetHandled = true;

		StringOut.println("UDS - handleUDSTargetLaunchSettings() called");

		UDSTargetLaunchSettings settings = udsTargetSettings;

		if (settings == null) {
			return;
		}

		udsTargetPanel.updateTargets(settings.getTargetLegs());

		getDefaults().getBooleanProperty(null, "tms.overrideDefaultAccount", false);
		boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
		boolean doQuantityOverride = getDefaults().getBooleanProperty(null, "tms.overrideQuantity", false);
		boolean doQuantityMinimum = getDefaults().getBooleanProperty(null, "tms.overrideQuantity.minimum", false);
		getDefaults().getBooleanProperty(null, "tms.overrideDestWithTarget", false);
		getDefaults().getBooleanProperty(null, "tms.overrideExpireWithTarget", false);
		getDefaults().getBooleanProperty(null, "tms.overrideOrderNoteWithTarget", true);

		symbolField.setEnabled(false);
		doUDSTargetAccountOverride(settings);
		getToolBar().setAccountEnabled(false);

		String refId = settings.getCommonRefId();

		if (refId != null && !refId.isEmpty()) {
			udsDeferredDefaultsRefId = refId;
		}

		if (doPriceOverride) {
			doUDSTargetOrderTypeOverride(settings);
		}

		if (doQuantityOverride) {
			doUDSTargetSizeOverride(settings, doQuantityMinimum);
		}

		updateSideButtonsForUDSTargetTrade(settings);


		// Keeps a manager that already exists instead of replacing it.
		if (udsTargetManager == null) {
			udsTargetManager = new UDSTargetManager(this, settings.getTargetLegs());
		}
	}

	/**
	 * Returns null rather than an empty list when the order has no target legs. When legs are
	 * found, the panel is refreshed, and a manager is created only if none exists yet.
	 */
	public List<UDSTargetLeg> checkUDSLegTargetChangeOrder(SymbolData sd, OEMessage parentOrderMessage) {
		List<UDSTargetLeg> list = UDSTargetManager.getUDSTargetLegs(sd, parentOrderMessage);

		if (list != null && !list.isEmpty()) {
			udsTargetPanel.updateTargets(list);

			if (udsTargetManager == null) {
				udsTargetManager = new UDSTargetManager(this, list);
			}

			return list;
		} else {
			return null;
		}
	}

	/**
	 * The account object is applied first, then by name. An exception from the by-name call is
	 * printed and ignored, so the object-based selection stays in place.
	 */
	private void doUDSTargetAccountOverride(UDSTargetLaunchSettings settings) {
		OEMessageAccount account = settings.getAccount();

		if (account != null) {
			setAccount(account);
			try {
				setAccount(account.getAccountName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null common order type leaves the combo untouched. Type 0 is treated as a market target
	 * and anything else as a limit target.
	 */
	private void doUDSTargetOrderTypeOverride(UDSTargetLaunchSettings settings) {
		Integer otype = settings.getCommonOrderType();

		if (otype != null) {
			boolean targetIsMKT = otype.intValue() == 0;
			boolean targetIsLMT = !targetIsMKT;

			boolean doPriceOverride = getDefaults().getBooleanProperty(null, "tms.overridePriceWithTarget", false);
			int overridePriceMode = getDefaults().getIntProperty(null, "tms.overridePriceMode", 0);

			// price mode 1 only overrides when the target is a limit order
			if (doPriceOverride && (overridePriceMode != 1 || targetIsLMT)) {
				boolean mktSupported = true;
				boolean lmtSupported = true;

				// With no destination chosen, both types count as supported. The combo model is
				// then replaced by a single-entry list so the selection has an item to match.
				if (isDestinationSelected()) {
					mktSupported = supportsOrderType(0);
					lmtSupported = supportsOrderType(1);
				}

				if (targetIsLMT && lmtSupported) {
					if (!isDestinationSelected()) {
						OEFieldOrderType tmpField = new OEFieldOrderType("LMT");
						Vector<OEFieldOrderType> tmpList = new Vector<>();
						tmpList.add(tmpField);
						orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(tmpList));
					}

					orderTypeCombo.setSelectedItem("LMT");
				} else if (targetIsMKT && mktSupported) {
					if (!isDestinationSelected()) {
						OEFieldOrderType tmpField = new OEFieldOrderType("MKT");
						Vector<OEFieldOrderType> tmpList = new Vector<>();
						tmpList.add(tmpField);
						orderTypeCombo.setModel(new DefaultComboBoxModel<OEFieldOrderType>(tmpList));
					}

					orderTypeCombo.setSelectedItem("MKT");
				}
			}
		}
	}

	/**
	 * Each leg allows leaves / ratio whole spread units, and the smallest across legs is kept.
	 * Integer division rounds down. For example, leaves 10 at ratio 3 gives 3 and leaves 7 at
	 * ratio 1 gives 7, so the size is 3.
	 */
	private void doUDSTargetSizeOverride(UDSTargetLaunchSettings settings, boolean useMinimumValue) {
		// when dealing with a spread, scale the available leavesqty by the ratios, for each leg.

		List<UDSTargetLeg> targetLegs = udsTargetSettings.getTargetLegs();
		int maxSizeWithoutOverfill = Integer.MAX_VALUE;

		for (UDSTargetLeg targetLeg : targetLegs) {
			NTarget target = targetLeg.getLegTarget();
			int leaves = target.getLeavesQuantity();
			int ratio = targetLeg.getSpreadLegRatio();
			int size = leaves / ratio;

			if (size < maxSizeWithoutOverfill) {
				maxSizeWithoutOverfill = size;
			}
		}

		int size = maxSizeWithoutOverfill;

		// The default initial size is parsed as a double and truncated, so "5.0" gives 5. It is
		// then capped at the leg limit, so min(3, 5) gives 3. A non-numeric default throws
		// NumberFormatException.
		if (useMinimumValue) {
			OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getFuturesSetID());

			if (defaultSet != null) {
				String sizeString = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet,
						"oe.default.initialSize");

				if (sizeString != null) {
					int defaultSize = Double.valueOf(sizeString).intValue();
					size = Math.min(maxSizeWithoutOverfill, defaultSize);
				}
			}
		}

		// With no legs the sentinel Integer.MAX_VALUE survives the loop. That value, and any
		// negative result, both become 0.
		if (size < 0 || size == Integer.MAX_VALUE) {
			size = 0;
		}

		sizeField.setValue(Integer.valueOf(size));
	}

	@Override
	public void resendOrderMessage(OEMessage message) {
		setLinked(0, true);
		resendOrderMessage = message;
		symbolField.setText("", false);
		resendOrderMessage = message;
		wasResend = true;
	
		String subscribedSymbol = OEUtil.getFullSymbol(message);
		OEFieldLong exchangeField = (OEFieldLong) message.findField(29);
		int exchange = -1;
	
		if (exchangeField != null) {
			exchange = exchangeField.getDataAsInt();
		}
	
		symbolField.setText(subscribedSymbol, false, false, true, exchange);
	}

	/**
	 * Takes the pending message and clears it, so it is applied at most once. A null message does
	 * nothing. The destination is set before updatePriceSpinnerSymbolData and the algo strategy.
	 * The order type is set before orderTypeChanged and before the limit price, because the price
	 * handling reads the selected type.
	 */
	private void handleLoadResendOrderMessage() {
		OEMessage message = resendOrderMessage;
		resendOrderMessage = null;

		if (message == null) {
			return;
		}

		// set account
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

		// set order destination
		OEField destField = message.findField(510);

		// Falls back to the second destination field when the first is absent.
		if (destField == null) {
			destField = message.findField(42);
		}

		if (destField instanceof OEFieldString) {
			if (destField instanceof OEFieldString) {
				OEDestinations destinations = OEServerConnection.getDestinations();

				if (destinations != null) {
					OEFieldDestination destination = destinations.findDestination(((OEFieldString) destField).getString());

					// A destination unknown to the server list is still selected by its raw
					// string.
					if (destination != null) {
						destinationCombo.setSelectedItem(destination, true);
					} else {
						destinationCombo.setSelectedItem(((OEFieldString) destField).getString(), true);
					}
				} else {
					destinationCombo.setSelectedItem(((OEFieldString) destField).getString(), true);
				}
			}
		}

		updatePriceSpinnerSymbolData();

		// set algo strategy
		if (isStrategyList) {
			field = message.findField(106);
		} else {
			field = message.findField(173);
		}

		// Reset to none first, so a message without a strategy field does not keep a previous
		// selection.
		exDestCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);

		if (field instanceof OEFieldString) {
			String name = ((OEFieldString) field).getString();

			if (name.equals("Hunter") && destinationIs(2)) {
				OEViewLogUtil.showErrorMessage("message.user.error.brut.hunter");
				dispose();
			}

			exDestCombo.setSelectedItem(name);
		}

		// set quantity
		field = message.findField(22);

		if (field instanceof OEFieldLong) {
			int currentSize = ((OEFieldLong) field).getInteger();
			sizeField.setValue(Long.valueOf(currentSize));
		}

		// make sure size text field updates summary content when user changes it
		sizeField.addDocumentListener(new SizeDocListener());

		// set order type
		field = message.findField(27);

		if (field instanceof OEFieldOrderType) {
			orderTypeCombo.setSelectedItem(field, true);
		}

		// update user interface based on order type changes
		orderTypeChanged();

		// set order time
		field = message.findField(31);

		if (field instanceof OEFieldTerm) {
			expireCombo.setSelectedItem(((OEFieldTerm) field).getDisplayString(), true);

			if (expireCombo.isGTD()) {
				expireCombo.setGTDEndDate((OEFieldDateTime) message.findField(111));
			}
		}

		// set the limit price
		field = message.findField(61);

		if (field instanceof OEFieldPrice) {
			double price = field.getDataAsDouble();

			limitPriceField.setPrice(price);
			buyLimitPriceField.setPrice(price);
			sellLimitPriceField.setPrice(price);

			Object obj = orderTypeCombo.getSelectedItem();

			if (obj instanceof OEFieldOrderType) {
				int orderType = ((OEFieldOrderType) obj).getInteger();
				boolean isMarketType = orderType == 0 || orderType == 4
						|| orderType == 255;

				// For type 2, or a market-type order while market data is disabled, the loaded
				// price is shown as "MKT" text in all three limit fields.
				if (orderType == 2 || (noMarketData && isMarketType)) {
					limitPriceField.setText("MKT");
					buyLimitPriceField.setText("MKT");
					sellLimitPriceField.setText("MKT");
				}
			}

			// The price has just been loaded from the message, so the ticket is told it no longer
			// needs one.
			setNeedsLimitPrice(false);
		}

		// set stop price
		field = message.findField(63);

		if (field instanceof OEFieldDouble) {
			double stopPrice = field.getDataAsDouble();
			stopPriceField.setPrice(stopPrice);
		}

		// set the display size and checkbox
		setDisplaySize(message);

		updateDisplaySize(getSelectedDestination(), false);
		loadAlgoFieldsFromMessage(message);

		if (OEMessageUtil.isBuy(message)) {
			buyRadio.setSelected(true);
		} else {
			sellRadio.setSelected(true);
		}

		updateBuySellButton();

		// set the held checkbox
		field = message.findField(892);

		if (field instanceof OEFieldLong) {
			// Held is set only when the field value is 1 and feature 74 is enabled. Every other
			// case, including an absent field, clears it.
			if (((OEFieldLong) field).getInteger() == 1 && UserData.getMasterUser().isFeatureEnabled(74)) {
				jcbHeld.setHeld(true);
			} else {
				jcbHeld.setHeld(false);
			}
		} else {
			jcbHeld.setHeld(false);
		}

		// set the special handling instructions
		field = message.findField(713);

		if (field instanceof OEFieldString) {
			String instruction = ((OEFieldString) field).getString();
			specialHandlingInstructions.setInstructions(instruction);
		} else {
			specialHandlingInstructions.setInstructions(null);
		}

		// set the subaccount selector
		subAccountCombo.setSelectedIndex(-1);
		field = message.findField(1327);

		if (field instanceof OEFieldString) {
			subAccountCombo.loadFromMessage(message);
		}

		// set the custom fields
		setCustomTextFromOEField(customText1, message.findField(1318));
		setCustomTextFromOEField(customText2, message.findField(1319));
		setCustomTextFromOEField(customText3, message.findField(1563));

		// Cleared first, so an empty or absent memo leaves the field blank. The caret is moved to
		// 0 so a long memo shows from its start.
		memoTextField.setText(null);
		field = message.findField(883);

		if (field instanceof OEFieldString) {
			String memo = field.getDataAsString();

			if (Util.isNotEmpty(memo)) {
				memoTextField.setText(memo);
				memoTextField.setCaretPosition(0);
			}
		}

		String refId = message.getReferenceID();
		boolean refIDEditable = getDefaults().getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);

		OEToolBar toolbar = getToolBar();

		// The reference id is always enabled and shown. Whether it can be edited follows the user
		// default, which is false when unset.
		toolbar.setRefIDEnabled(true);
		toolbar.setRefID(refId);
		toolbar.setRefIDEditable(refIDEditable);

		comdtyRiskCombo.loadFromMessage(message, false);
		requestInitialFocus();
	}

	/**
	 * A missing or non-long display-size field resets the size to 0 and unchecks the box.
	 */
	protected void setDisplaySize(OEMessage sourceMessage) {
		OEField field = sourceMessage.findField(105);

		if (field instanceof OEFieldLong) {
			displaySizeField.setValue((double) (((OEFieldLong) field).getInteger()));
			displaySizeCheckBox.setSelected(true);
		} else {
			displaySizeField.setValue(0.0);
			displaySizeCheckBox.setSelected(false);
		}
	}

	/**
	 * The panel is repacked only when the instructions' visibility actually changes, so state
	 * updates alone do not resize the window.
	 */
	protected void updateSpecialHandlingInstructions(OEFieldDestination destination, boolean clearFields) {
		if (specialHandlingInstructions != null) {
			if (clearFields) {
				specialHandlingInstructions.clear();
			}

			boolean wasVisible = specialHandlingInstructions.isVisible();

			if (!isLayoutFieldUsed("field.special.instructions")) {
				specialHandlingInstructions.setVisible(false);
			} else {
				specialHandlingInstructions.setVisible(true);
				specialHandlingInstructions.updateState(destination, isChangeTicket, null);

				// Urgency checks run only while the instructions are shown.
				if (isUrgencySupported()) {
					checkUrgencySpecialInstructions(specialHandlingInstructions);
				}
			}

			if (wasVisible != specialHandlingInstructions.isVisible()) {
				packVertically();
			}
		}
	}

	@Override
	public void tradingCurrencyChanged(Currency tradingCurrency) {
		if (orderMktValueFields != null) {
			orderMktValueFields.setTradingCurrency(tradingCurrency);
		}

		if (notionalValueField != null) {
			notionalValueField.setTradingCurrency(tradingCurrency);
		}
	}

	/**
	 * A label whose preferred width comes from a 15-column text field in the same font, so its
	 * width does not depend on the text shown.
	 */
	class SymbolDescField extends JLabel {
		// 15 character wide field
		JTextField dummyField = new JTextField(" ");

		SymbolDescField() {
			dummyField.setColumns(15);

			setHorizontalAlignment(SwingConstants.LEADING);
			setVerticalAlignment(SwingConstants.CENTER);
		}

		@Override
		public void updateUI() {
			super.updateUI();
			initColors();
		}

		/**
		 * The fixed colour applies only when no theme is available.
		 */
		public void initColors() {
			Color fg = new Color(0, 64, 128);
			LAFTheme theme = LookAndFeelUtil.getCurrentTheme();

			if (theme != null) {
				fg = theme.getReadOnlyLabelColor();
			}

			setForeground(fg);
		}

		/**
		 * The tooltip repeats the text so it can still be read when the label is too narrow to
		 * show it.
		 */
		@Override
		public void setText(String text) {
			super.setText(text);

			// set tooltip for when we show just a few characters
			super.setToolTipText(text);
		}

		/**
		 * The dummy field can be null here because the JLabel constructor sets the font before
		 * this subclass's field initialisers run.
		 */
		@Override
		public void setFont(Font font) {
			super.setFont(font);

			if (dummyField != null) {
				dummyField.setFont(font);
			}
		}

		/**
		 * Height comes from the label and width from the text field. When the dummy field is not
		 * yet created, the label's own width is used.
		 */
		@Override
		public Dimension getPreferredSize() {
			// use component's height and text field's width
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

		/**
		 * Allows shrinking down to 40 pixels wide while keeping the preferred height.
		 */
		@Override
		public Dimension getMinimumSize() {
			Dimension pref = getPreferredSize();
			pref.width = 40;

			return pref;
		}
	}

	@Override
	protected void refreshSummaryView() {
		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.refreshSummary();
		}
	}

	@Override
	protected void loadAlgoFieldsFromMessage(OEMessage message) {
		super.loadAlgoFieldsFromMessage(message);

		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.refreshSummary();
		}
	}

	/**
	 * Reports the parameter panel's mode whenever the panel exists.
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



	/**
	 * Rebuilds the broker strategy parameter panel for the current destination and strategy, then
	 * refreshes order types, button colours, height and OK-button state, in that order, after the
	 * panel content is known.
	 */
	protected void updateBrokerStrategySettingsPanel() {
		futuresLog.debug("");

		OEFieldDestination destination = null;
		String strategyName = null;

		if (isCustomDest) {
			destination = customDestParent;
			strategyName = customDestStrategy;
		} else {
			destination = getSelectedDestination(false);
			strategyName = exDestCombo.getSelectedStrategyName();
		}
		// A strategy named "None" in any letter case counts as no strategy.
		if ((strategyName != null) &&
			(strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING))) {
			strategyName = null;
		}

		enableSendButtons(true);

		HashMap<String,Object> customData = new HashMap<String,Object>();
		customData.put("USE_CUSTOM_FUTURES_TIME_FIELD", Boolean.TRUE);
		updateAlgoStrategyFieldsView(this,getSymbolData(), destination, strategyName, isChangeTicket, customData);

		if (algoStrategyParametersPanel != null) {
			boolean show = true;
			// The panel is hidden when no strategy view exists, or when a custom destination has
			// parameters marked not viewable.
			if (currentAlgoStrategyView == null) { // no broker strategy selected
				show = false;
			}

			if (isCustomDest && !isViewableParams) {
				show = false;
			}

			if (show) {
				algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);
				// With a button bar the panel gets 5 pixels of padding above as well as below;
				// without one, only below.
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
		checkUpdateStrategyOrderTypes(destination);
		setRenderedButtonsColor();
		packVertically();
		notifyOKButton();
	}

	@Override
	public SpinnerSkin.StyledPriceSpinner getLimitPriceField() {
		return limitPriceField;
	}

	@Override
	public List<PriceIncrementEditor> getLimitPriceFields() {
		// The main limit field is always first; buy and sell limit fields are added only when in
		// use.
		List<PriceIncrementEditor> list = new ArrayList<PriceIncrementEditor>();
		list.add(limitPriceField);
		if (isBuyLimitPriceFieldUsed()) {
			list.add(buyLimitPriceField);
		}
		if (isSellLimitPriceFieldUsed()) {
			list.add(sellLimitPriceField);
		}
		return list;
	}

	@Override
	public NeoDestinationComboBox getDestinationCB() {
		return destinationCombo;
	}

	@Override
	public AlgoStrategyComboBox getExDestCB() {
		return exDestCombo;
	}

	@Override
	public OrderTypeComboBox getOrderTypeCB() {
		return orderTypeCombo;
	}

	@Override
	public OETermComboBox getExpireCB() {
		return expireCombo;
	}

	@Override
	public SizeIncrementEditor getSizeField() {
		return sizeField;
	}

	@Override
	public PriceIncrementEditor getStopPriceField() {
		return stopPriceField;
	}

	@Override
	public JComboBox getPeggingCB() {
		// This ticket has no pegging control and returns null, as do the other getters here that
		// return null; callers must handle null.
		return null;
	}

	@Override
	public PriceIncrementEditor getPegOffsetField() {
		return null;
	}

	@Override
	public INCAIncrementEditor getReserveField() {
		return displaySizeField;
	}

	@Override
	public INCAIncrementEditor getMinFillField() {
		return null;
	}

	@Override
	public PriceIncrementEditor getDiscrOffsetField() {
		return null;
	}

	/**
	 * No extra fields to expand on this ticket.
	 */
	@Override
	public void viewMore() {}

	@Override
	public SizeIncrementEditor getDiscrQtyField() {
		return null;
	}

	@Override
	public void setOEActionShortLocate(String shortLocate) {
		// not used
	}

	@Override
	public String getOEActionShortLocate() {
		return null;
	}

	@Override
	public void setOEActionApprovalCode(String shortLocate) {
		// not used
	}

	@Override
	public String getOEActionApprovalCode() {
		return null;
	}

	@Override
	public JCheckBox getReserveCheckBox() {
		return displaySizeCheckBox;
	}

	@Override
	public JCheckBox getDiscrOffsetCheckBox() {
		return null;
	}

	@Override
	public JCheckBox getDiscrQtyCheckBox() {
		return null;
	}

	@Override
	public ActiveCurrencyComboBox getSettlementCcyCB() {
		return null;
	}

	@Override
	public EnumComboBox getSettlementTypeCB() {
		return null;
	}

	@Override
	public String setOEActionSubAccountRelatedFields(OrderAttributes attributes) {
		String error = null;
		StringAttribute attr = null;
		// Sub-account values load only when the feature is enabled and the layout contains the
		// sub-account field, and only if the attributes carry that entry.
		if (OESubAccountsData.isFeatureEnabled() && isLayoutFieldUsed("field.subAccount")) {
			attr = (StringAttribute)attributes.get(1327);
			if (attr != null) {
				// Custom texts and memo are cleared before the sub-account loads, so the steps
				// below start from empty fields.
				customText1.setText("");
				customText2.setText("");
				customText3.setText("");
				memoTextField.setText("");
				boolean success = subAccountCombo.loadFromAttributes(attributes);
				// An error is reported only when nothing ends up selected and the load also
				// reported failure.
				if (subAccountCombo.getSelectedIndex()
					!= -1) {
					updateSubAccountDependentFields();
				} else if (!success) {
					error = "The SubAccount configured in the action is not available.";
				}
			}
		}
		// Custom texts are applied after the sub-account step, so values from the attributes are
		// written last.
		if (isLayoutFieldUsed("field.custom.text1")) {
			setCustomTextFromAttr(customText1, attributes.get(1318));
		}
		if (isLayoutFieldUsed("field.custom.text2")) {
			setCustomTextFromAttr(customText2, attributes.get(1319));
		}
		if (isLayoutFieldUsed("field.custom.text3")) {
			setCustomTextFromAttr(customText3, attributes.get(1563));
		}
		if (isLayoutFieldUsed("field.memo")) {
			attr = (StringAttribute)attributes.get(883);
			if (attr != null) {
				String memo = attr.toString();
				// An empty memo leaves the field as it is; the caret goes to 0 so a long memo
				// shows its start.
				if (Util.isNotEmpty(memo)) {
					memoTextField.setText(memo);
					memoTextField.setCaretPosition(0);
				}
			}
		}
		// Null means the attributes were applied without error.
		return error;
	}

	/* ******************
	 * Inner classes
	 * ****************** */

	// Holds the size spinner and, on a change ticket, the leaves spinner laid out per the layout style.
	class SizeLeavesComp extends JPanel {
		/**
		 * Both spinners are editable until updateDefaults applies the preferences.
		 */
		private boolean editSizeInChangeMode = true;
		private boolean editLeavesInChangeMode = true;
		protected final SpinnerSkin.StyledSizeSpinner jtfLeaves = SpinnerSkin.createStyledSizeSpinner(SpinnerSkin.Style.NORMAL, 6);
		private final JPanel leavesLabelPanel;
		// guards against re-entrant value updates
		private AtomicBoolean settingValue = new AtomicBoolean(false);
		private LayoutStyle layoutStyle = LayoutStyle.RowLayoutLeadingLabels;

		public SizeLeavesComp() {
			super(new FormLayout("fill:default:grow", "fill:default:grow"));
			initSpinner(jtfLeaves);
			jtfLeaves.initIncDecClickListener();
			jtfLeaves.setColumns(6);
			jtfLeaves.setName("field.leaves");
			// Leaves stays hidden until a change-ticket layout makes it visible.
			jtfLeaves.setVisible(false);

			leavesLabelPanel = new JPanel(new FormLayout("3dlu, pref, 1dlu", "center:pref:grow"));
			leavesLabelPanel.add(jlLeaves2, cell.xy(2, 1));
			leavesLabelPanel.setVisible(false);

			// Builds the initial layout; with isChangeTicket still false this yields the normal,
			// size-only ticket.
			setLayoutStyle(LayoutStyle.RowLayoutLeadingLabels);
		}

		public void doRevalidate() {
			// Revalidation is deferred to the event thread, so it runs after the current layout
			// change has finished.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					SizeLeavesComp.this.invalidate();
					sizeLeavesLabels.doRevalidate();
				}
			});
		}

		public void setLayoutStyle(LayoutStyle style) {
			// The style is stored first because both layout builders read layoutStyle.
			layoutStyle = style;
			if (isChangeTicket) {
				setLayoutStyleChangeTicket();
			} else {
				setLayoutStyleNormalTicket();
			}
			sizeLeavesLabels.setLayoutStyle(style);
			doRevalidate();
		}

		public void setLayoutStyleNormalTicket() {
			jtfLeaves.setVisible(false);
			jtfLeaves.setEnabled(false);
			leavesLabelPanel.setVisible(false);
			sizeField.setEnabled(true);
			// Children are removed and the layout replaced each time, so calling this repeatedly
			// does not stack duplicate components.
			removeAll();
			// A big-button spinner in either column layout is left-aligned instead of stretched to
			// the column width.
			if (sizeField.isBigButtonSpinner()
				&& (layoutStyle == LayoutStyle.ColumnLayoutLeftAlignLabels || layoutStyle == LayoutStyle.ColumnLayoutRightAlignLabels)) {
				setLayout(new FormLayout("left:default:grow", "fill:default:grow"));
			} else {
				setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			}
			add(sizeField, cell.xy(1, 1));
		}

		private void setLayoutStyleChangeTicket() {
			jtfLeaves.setFont(sizeField.getFont());
			jtfLeaves.setVisible(true);
			jtfLeaves.setEnabled(editLeavesInChangeMode);
			sizeField.setEnabled(editSizeInChangeMode);
			leavesLabelPanel.setVisible(false);
			removeAll();
			// Plain spinners and big-button spinners get separate layouts; only the big-button
			// row-with-top-labels layout puts a 4dlu gap between size and leaves.
			if (!sizeField.isBigButtonSpinner()) {
				if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
					setLayout(new FormLayout("fill:default:grow, fill:default:grow", "fill:default:grow"));
					add(sizeField, cell.xy(1, 1));
					add(jtfLeaves, cell.xy(2, 1));
				} else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
					// Only the leading-labels row layout shows the "Leaves" label between the two
					// spinners.
					leavesLabelPanel.setVisible(true);
					setLayout(new FormLayout("fill:default:grow, default, fill:default:grow ", "fill:default:grow"));
					add(sizeField, cell.xy(1, 1));
					add(leavesLabelPanel, cell.xy(2, 1));
					add(jtfLeaves, cell.xy(3, 1));
				} else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
					setLayout(new FormLayout("fill:default:grow", "fill:default:grow, fill:default:grow"));
					add(sizeField, cell.xy(1, 1));
					add(jtfLeaves, cell.xy(1, 2));
				} else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
					setLayout(new FormLayout("fill:default:grow", "fill:default:grow, fill:default:grow"));
					add(sizeField, cell.xy(1, 1));
					add(jtfLeaves, cell.xy(1, 2));
				}
			} else if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
				setLayout(new FormLayout("fill:default:grow, 4dlu, fill:default:grow", "fill:default:grow"));
				add(sizeField, cell.xy(1, 1));
				add(jtfLeaves, cell.xy(3, 1));
			} else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
				leavesLabelPanel.setVisible(true);
				setLayout(new FormLayout("fill:default:grow, default, fill:default:grow ", "fill:default:grow"));
				add(sizeField, cell.xy(1, 1));
				add(leavesLabelPanel, cell.xy(2, 1));
				add(jtfLeaves, cell.xy(3, 1));
			} else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
				setLayout(new FormLayout("left:default:grow", "fill:default:grow, fill:default:grow"));
				add(sizeField, cell.xy(1, 1));
				add(jtfLeaves, cell.xy(1, 2));
			} else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
				setLayout(new FormLayout("left:default:grow", "fill:default:grow, fill:default:grow"));
				add(sizeField, cell.xy(1, 1));
				add(jtfLeaves, cell.xy(1, 2));
			}
		}

		public void setColumns(int columns) {
			sizeField.setColumns(columns);
			jtfLeaves.setColumns(columns);
		}

		public void setStyle(SpinnerSkin.Style style) {
			sizeField.setStyle(style);
			jtfLeaves.setStyle(style);
		}

		public void setButtonColor(Color bgColor) {
			sizeField.setButtonColor(bgColor);
			jtfLeaves.setButtonColor(bgColor);
		}

		public void commitEditNotEmpty() {
			sizeField.commitEditNotEmpty();
			jtfLeaves.commitEditNotEmpty();
		}

		public void updateDefaults(OrderEntryDefaults defaults) {
			boolean editSize = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSize", true);
			boolean editLeaves = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editLeaves", false);
			boolean editBoth = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSizeLeaves", false);
			// at least the size stays editable
			if (!editSize && !editLeaves && !editBoth) {
				editSize = true;
			}
			// The combined preference turns on both spinners; for example editSize=false,
			// editLeaves=false, editBoth=true enables size and leaves alike.
			editSizeInChangeMode = editSize || editBoth;
			editLeavesInChangeMode = editLeaves || editBoth;
			// On a normal ticket the flags are only stored; they take effect when a change-ticket
			// layout is built.
			if (isChangeTicket) {
				jtfLeaves.setEnabled(editLeavesInChangeMode);
				sizeField.setEnabled(editSizeInChangeMode);
			}
		}

		public void addLeavesDocumentListener(DocumentListener listener) {
			jtfLeaves.addDocumentListener(listener);
		}

		public void removeLeavesDocumentListener(DocumentListener listener) {
			jtfLeaves.removeDocumentListener(listener);
		}

		public void init() {
			initSpinnerMinimumSize(sizeField);
			initSpinnerMinimumSize(jtfLeaves);
		}

		public void setEditLeaves(int leaves) {
			// If another set is already in progress the new value is dropped, not queued; the flag
			// is cleared only after setValue returns, so a listener reacting to this change cannot
			// push a value back in.
			if (settingValue.compareAndSet(false, true)) {
				jtfLeaves.setValue(Double.valueOf(leaves));
				settingValue.set(false);
			}
		}

		public int getEditLeaves() {
			// While the leaves spinner is committing an edit its value is not read; -1 is returned
			// instead, so callers must treat -1 as "no value yet" rather than a leaves count.
			if (!jtfLeaves.isCommitting()) {
				return jtfLeaves.getInteger();
			}
			return -1;
		}

		public void setEditSize(int size) {
			if (settingValue.compareAndSet(false, true)) {
				sizeField.setValue(Double.valueOf(size));
				settingValue.set(false);
			}
		}

		public int getEditSize() {
			return sizeField.getInteger();
		}

		public void clearAllFields() {
			// Resets both spinners to zero whether or not leaves is visible.
			sizeField.setValue(Double.valueOf(0.0));
			jtfLeaves.setValue(Double.valueOf(0.0));
		}

		public void setIncrement(double d) {
			sizeField.setIncrement(d);
			jtfLeaves.setIncrement(d);
		}

		public void setIncrement(SymbolData symbolData) {
			// Only the size spinner steps by lot size; leaves uses the symbol's increment without
			// lot-size spinning.
			sizeField.setLotSizeSpinning(true);
			sizeField.setIncrement(symbolData);
			jtfLeaves.setLotSizeSpinning(false);
			jtfLeaves.setIncrement(symbolData);
		}
	}

    class SizeLeavesLabelPanel extends JPanel {
        private LayoutStyle layoutStyle = LayoutStyle.RowLayoutLeadingLabels;

        /**
         * The field starts as RowLayoutLeadingLabels, but the constructor always changes it to
         * RowLayoutTopLabels.
         */
        public SizeLeavesLabelPanel() {
            super(new FormLayout("default", "center:pref:grow"));
            jlLeaves.setVisible(false);
            setLayoutStyle(LayoutStyle.RowLayoutTopLabels);
        }

        /**
         * The style is stored before the helpers run because they read layoutStyle. Calling this
         * again rebuilds the panel from scratch.
         */
        public void setLayoutStyle(LayoutStyle style) {
            layoutStyle = style;
            sizeLabel.setHorizontalAlignment(SwingConstants.LEFT);
            jlLeaves.setHorizontalAlignment(SwingConstants.LEFT);
            sizeLabel.setVerticalAlignment(SwingConstants.CENTER);
            jlLeaves.setVerticalAlignment(SwingConstants.CENTER);

            // Change tickets add a Leaves label beside or below Size. In the leading-labels style
            // only Size is placed.
            if (isChangeTicket) {
                setLayoutStyleChangeTicket();
            } else {
                setLayoutStyleNormalTicket();
            }

            doRevalidate();
        }

        private void setLayoutStyleNormalTicket() {
            jlLeaves.setVisible(false);
            // removeAll keeps repeated calls from adding the labels twice.
            removeAll();
            if (sizeField.isBigButtonSpinner() == false) {
                if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
                    setLayout(new FormLayout("pref", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("right:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                }
            } else {
                if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
                    // With a big-button spinner the top label is centred over the wider control.
                    sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    setLayout(new FormLayout("fill:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
                    setLayout(new FormLayout("pref", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {

                    setLayout(new FormLayout("right:pref:grow", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                }
            }
        }

        private void setLayoutStyleChangeTicket() {
            jlLeaves.setFont(sizeLabel.getFont());
            jlLeaves.setVisible(true);
            removeAll();
            if (sizeField.isBigButtonSpinner() == false) {
                if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
                    FormLayout layout = new FormLayout("left:pref:grow, left:pref:grow", "fill:[20px,default]:grow");
                    // Grouping both columns gives Size and Leaves equal widths.
                    layout.addGroupedColumn(1);
                    layout.addGroupedColumn(2);
                    setLayout(layout);
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(2, 1));
                } else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
                    setLayout(new FormLayout("pref", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow, fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(1, 2));
                } else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("right:pref:grow", "fill:[20px,default]:grow, fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(1, 2));
                }
            } else {
                if (LayoutStyle.RowLayoutTopLabels == layoutStyle) {
                    sizeLabel.setHorizontalAlignment(SwingConstants.CENTER);
                    jlLeaves.setHorizontalAlignment(SwingConstants.CENTER);
                    FormLayout layout = new FormLayout("fill:pref:grow, fill:pref:grow", "fill:[20px,default]:grow");
                    layout.addGroupedColumn(1);
                    layout.addGroupedColumn(2);
                    setLayout(layout);
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(2, 1));
                } else if (LayoutStyle.RowLayoutLeadingLabels == layoutStyle) {
                    setLayout(new FormLayout("pref", "fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                } else if (LayoutStyle.ColumnLayoutLeftAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("left:pref:grow", "fill:[20px,default]:grow, fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(1, 2));
                } else if (LayoutStyle.ColumnLayoutRightAlignLabels == layoutStyle) {
                    setLayout(new FormLayout("right:pref:grow", "fill:[20px,default]:grow, fill:[20px,default]:grow"));
                    add(sizeLabel, cell.xy(1, 1));
                    add(jlLeaves, cell.xy(1, 2));
                }
            }
        }

        /**
         * The labels and the panel are invalidated before the parent validates, so the new layout
         * takes effect. The parent step is skipped until the panel has a parent.
         */
        public void doRevalidate() {
            sizeLabel.invalidate();
            jlLeaves.invalidate();
            jlLeaves2.invalidate();
            invalidate();
            Container parent = getParent();
            if (parent != null) {
                parent.validate();
                parent.repaint();
            }
        }
    }

    /**
     * Needs both the CUSTOM style and a loaded custom ticket. The trade buttons act only when this
     * is true.
     */
    public boolean isCustomTicket() {
        return viewStyle == ViewStyle.CUSTOM && customTicket != null;
    }

    /**
     * Does nothing on non-custom tickets, so the buttons keep their last state there.
     */
    protected void updateSidePlusPriceButtons() {
        if (isCustomTicket() == false) {
            return;
        }

        updateTradeButtonsForCreateTargetState();
        for (SidePlusPriceButton button : sidePlusPriceButtons) {
            button.updateState();
        }
    }

    private void resetSidePlusPriceButtonText() {
        for (SidePlusPriceButton button : sidePlusPriceButtons) {
            button.resetBaseText();
        }
    }

    private class SidePlusPriceButton extends NColoredButton {
        private int tradeType = -1;
        private int orderType = -1;

        private TradeTypeButton tradeButton = null;
        private PriceButton priceButton = null;
        private final boolean isMkt;
        private final boolean isBid;
        private final boolean isAsk;
        private double price = 0.0;

        private String baseText = null;
        private JLabel dummyLabel = new JLabel(" Join Ask 12345.6789 ");

        @SuppressWarnings("unused")
        public SidePlusPriceButton(int side, TradeTypeButton tradeButton) {
            this(side, tradeButton, null, false);
        }

        /**
         * A null price button makes this a market button (order type 0) with no bid or ask side;
         * otherwise it is a limit button (order type 1) that is bid or ask by isBidPrice. Trade
         * type 1 is buy and 2 is sell, as isBuy and isSell test.
         */
        public SidePlusPriceButton(int tradeType, final TradeTypeButton inTradeButton, PriceButton inPriceButton, boolean isBidPrice) {
            this.tradeType = tradeType;
            tradeButton = inTradeButton;
            priceButton = inPriceButton;
            if (inPriceButton == null) {
                isMkt = true;
                orderType = 0;
                isBid = false;
                isAsk = false;
            } else {
                isMkt = false;
                orderType = 1;
                if (isBidPrice) {
                    isBid = true;
                    isAsk = false;
                } else {
                    isBid = false;
                    isAsk = true;
                }
            }

            setPaintDisabledGray(true);
            updateState();

            addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    doTrade();
                }
            });
        }

        private void doTrade() {
            if (isCustomTicket() == false) {
                return;
            }

            // Market orders send a null price.
            if (isMkt) {
                resetFocusAndDoOrder(new DoOrderParams(tradeType, orderType, null), true);
            } else {
                resetFocusAndDoOrder(new DoOrderParams(tradeType, orderType, price), true);
            }
        }

        public void updateState() {
            String priceString = null;
            if (priceButton != null) {
                // The price is cached here, and doTrade sends this value, so a limit order uses
                // the price from the last update.
                price = priceButton.getPrice();
                priceString = priceButton.getPriceString();
                if (priceString != null) {
                    priceString = priceString.trim();
                }
            }

            boolean enabled = updateEnabledState();
            String text = getBaseText();

            // The price is shown only on enabled bid or ask buttons, with market data on and a
            // non-blank price string.
            if (enabled && (isBid || isAsk) && !noMarketData && Util.isNotEmpty(priceString)) {
                text = text + "  " + priceString;
            }

            // Calls super.setText because the override here calls updateState, which would recurse
            // without end.
            super.setText(text);
            setBackground(tradeButton.getBackground());
            setForeground(tradeButton.getForeground());
        }

        /**
         * Null or blank text keeps the previous base text. Otherwise the text is trimmed and
         * becomes the base label.
         */
        @Override
        public void setText(String defaultText) {
            if (Util.isNotEmpty(defaultText, true)) {
                baseText = defaultText.trim();
            }

            updateDummyLabel();

            updateState();
        }

        /**
         * The null check matters because setText can be called while the superclass is still being
         * built, before dummyLabel is assigned.
         */
        private void updateDummyLabel() {
            if (dummyLabel != null) {
                String text = getBaseText();
                if (noMarketData) {
                    dummyLabel.setText(text + "  ");
                } else {
                    // The sample price reserves room for a price, so the button width stays fixed
                    // as quotes appear and disappear.
                    dummyLabel.setText(text + "  12345.6789  ");
                }
            }
        }

        private Dimension getPrototypePreferredWidth() {
            Dimension dim = null;
            if (dummyLabel != null) {
                dim = dummyLabel.getPreferredSize();
            }
            return dim;
        }

        /**
         * The button text is not refreshed here; the default label shows on the next updateState.
         */
        public void resetBaseText() {
            baseText = null;
            updateDummyLabel();
        }

        /**
         * An empty base text is derived again on each call from the trade type and side. An
         * unknown trade type leaves it as an empty string.
         */
        private String getBaseText() {
            if (baseText == null || baseText.length() == 0) {
                String text = null;

                if (isMkt) {
                    switch (tradeType) {
                    case 1:
                        text = "Buy MKT";
                        break;
                    case 2:
                        text = "Sell MKT";
                        break;
                    default:
                        break;
                    }
                } else {
                    switch (tradeType) {
                    case 1: // buy
                        text = isBid ? "Join Bid" : "Take"; // join bid or take
                        break;
                    case 2: // sell
                        text = isBid ? "Hit" : "Join Ask"; // hit or join ask
                        break;
                    default:
                        break;
                    }
                }

                baseText = text;
            }

            if (baseText == null) {
                baseText = "";
            }

            return baseText;
        }

        /**
         * The returned value ignores the side match, so a hidden button can still report true and
         * show its price text.
         */
        private boolean updateEnabledState() {
            boolean doToggleSideCheck = isToggleTradeButtonsWithSide();

            // starting with the value that will be used if doToggleSideCheck = false
            boolean sideMatches = true;
            // Disabled on change tickets, on non-custom tickets, and for order types the ticket
            // does not support.
            boolean enabled = tradeButton.isEnabled() && isCustomTicket() && isChangeTicket == false;
            if (enabled && !supportsOrderType(orderType)) {
                enabled = false;
            }

            // With toggling on, a button for the side that is not selected is hidden, not just
            // disabled.
            if (doToggleSideCheck) {
                if (isBuy() && sellRadio.isSelected()) {
                    sideMatches = false;
                } else if (isSell() && buyRadio.isSelected()) {
                    sideMatches = false;
                }

                setEnabled(enabled && sideMatches);
                super.setVisible(sideMatches);
            } else {
                setEnabled(enabled);
                super.setVisible(true); // always visible (but may not be enabled)
            }

            return enabled;
        }

        /**
         * Toggling applies only to a custom ticket whose layout uses the "button.buy.sell" field.
         */
        private boolean isToggleTradeButtonsWithSide() {
            boolean toggleTradeButtons = false;
            if (isCustomTicket()) {
                if (customTicket != null && isLayoutFieldUsed("button.buy.sell")) {
                    OECustomTicket.MiscSettings misc = customTicket.getMiscSettings();
                    toggleTradeButtons = misc.isToggleTradeButtonsWithSide();
                }
            }
            return toggleTradeButtons;
        }

        public boolean isBuy() {
            return tradeType == 1;
        }

        public boolean isSell() {
            return tradeType == 2;
        }

        /**
         * This can run from the superclass constructor before dummyLabel is initialised, so
         * dummyLabel may still be null here.
         */
        @Override
        public void setFont(Font font) {
            if (dummyLabel != null) {
                dummyLabel.setFont(font);
            }

            super.setFont(font);
        }

        /**
         * Non-market buttons all take the widest natural or prototype width of any button, so they
         * line up. Every button is at least 60 pixels wide.
         */
        @Override
        public Dimension getPreferredSize() {
            Dimension pref = getSuperPreferredSize();
            if (isMkt == false) { // widths must match for side plus price buttons
                for (SidePlusPriceButton button : sidePlusPriceButtons) {
                    if (button != this) {
                        // Uses the superclass size, not getPreferredSize, because calling the
                        // override on another button would loop back into this one.
                        Dimension dim = button.getSuperPreferredSize();
                        if (dim.width > pref.width) {
                            pref.width = dim.width;
                        }
                        dim = button.getPrototypePreferredWidth();
                        if (dim != null && dim.width > pref.width) {
                            pref.width = dim.width;
                        }
                    }
                }

                if (dummyLabel != null) {
                    Dimension pref2 = dummyLabel.getPreferredSize();
                    if (pref.width < pref2.width) {
                        pref.width = pref2.width;
                    }
                }
            }

            if (pref.width < 60) {
                pref.width = 60;
            }
            return pref;
        }

        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }
    }

    public HeldCheckBox getHeldCheckBox() {
        return jcbHeld;
    }

    /**
     * Runs only when sub-accounts are enabled and the layout shows the sub-account field.
     */
    private void updateSubAccountDependentFields() {
        if (!OESubAccountsData.isFeatureEnabled() || !isLayoutFieldUsed("field.subAccount")) {
            return;
        }
        // During a destination update, the fields are left as they are unless that destination has
        // sub-accounts configured.
        if (inOrderTicketUpdateDestAction) {
            OEFieldDestination destField = getSelectedDestination();
            if (destField == null || !OESubAccountsData.hasSubAccountsByDestConfigured(destField)) {
                return;
            }
        }

        // Clears the fields first, so choosing no sub-account or the none entry leaves them empty
        // and keeps no values from the last choice.
        memoTextField.setText(null);
        customText1.setText(null);
        customText2.setText(null);
        customText3.setText(null);

        SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
        if (subAccount != null && !subAccount.isNoneSubAccount()) {
            memoTextField.setText(subAccount.getMemo());
            customText1.setText(subAccount.getCustomText1());
            customText2.setText(subAccount.getCustomText2());
            customText3.setText(subAccount.getCustomText3());
            // Moves the caret to the start so the beginning of long text stays in view.
            memoTextField.setCaretPosition(0);
            customText1.setCaretPosition(0);
            customText2.setCaretPosition(0);
            customText3.setCaretPosition(0);
        }
    }

    private void populateSubAccountCombo() {
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.populateSubAccountCombo(getOrderSymbolData(), getDefaults(), getSelectedDestination(), getAccountInfo(), false, subAccountListener);
            updateSubAccountDependentFields();
        }
    }

    private void setDefaultSubAccount() {
        // Clears the selection first, so with the feature off the combo is left empty.
        subAccountCombo.setSelectedIndex(-1);
        if (OESubAccountsData.isFeatureEnabled()) {
            subAccountCombo.setDefaultSubAccount(subscribedSymbolData, getDefaults(), getSelectedDestination(), getAccountInfo());
            updateSubAccountDependentFields();
        }
    }

    /**
     * A destination default applies only when no real sub-account is selected. The fields are
     * refreshed only if the combo reports that it changed the selection.
     */
    private void setDestDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            if (current == null || current.isNoneSubAccount()) {
                if (subAccountCombo.setDestDefaultSubAccount(getSelectedDestination())) {
                    updateSubAccountDependentFields();
                }
            }
        }
    }

    /**
     * Same rule as for the destination default, applied to the account default.
     */
    private void setAcctDefaultSubAccount() {
        if (OESubAccountsData.isFeatureEnabled()) {
            SubAccount current = (SubAccount) subAccountCombo.getSelectedItem();
            if (current == null || current.isNoneSubAccount()) {
                if (subAccountCombo.setAcctDefaultSubAccount(getAccountInfo())) {
                    updateSubAccountDependentFields();
                }
            }
        }
    }

    /**
     * With no subscribed symbol or no memo default, the memo is set to an empty string.
     */
    private void setDefaultMemoField() {
        String memo = null;
        if (subscribedSymbolData != null) {
            OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(subscribedSymbolData);
            memo = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet, "oe.default.memo");
        }

        if (memo != null) {
            memoTextField.setText(memo);
        } else {
            memoTextField.setText("");
        }
    }

    /**
     * The superclass closes first, then the futures spread subscriptions are released.
     */
    @Override
    public void closingClickTradingWindow() {
        super.closingClickTradingWindow();

        unsubscribeAllFuturesSpreadSymbols();
    }

    private void unsubscribeAllFuturesSpreadSymbols() {
        // Logs only when there is something to release. Null entries are skipped, and all three
        // spread collections are cleared afterwards, even of entries that were null.
        if (spreadSymbolDataMap.size() > 0) {
            debug("unsubscribeAllFuturesSpreadSymbols()");
        }

        for (SymbolData symbolData : spreadSymbolDataMap.values()) {
            if (symbolData != null) {
                unsubscribeSpreadSymbol(symbolData, true);
            }
        }
        spreadLegSymbols.clear();
        legSymbolToSubscribeSymbolMap.clear();
        spreadSymbolDataMap.clear();
    }

    protected boolean handleCreateTarget(int tradeType, Integer overrideOrderType, Double overridePrice) {

        boolean complete = false;

        boolean fieldUsed = false;
        OEToolBar oetb = getToolBar();
        OEMessageAccount currentAccount = null;
        // Requires customTicket to be set: this call sits outside the try block, so none of the
        // handlers below cover it.
        OECustomTicket.CreateTargetSettings createTargetSettings = customTicket.getCreateTargetSettings();

        try {

            // Captured at entry, before any validation or message building, and later written into
            // the message as field 434.
            long buttonTimeL = OEServerConnection.getOEServerDateTimeBestGuess();

            if (!OEServerConnection.isConnected()) {
                OEViewLogUtil.showErrorMessage("message.error.not.connected");
                return false;
            }

            SymbolData symbolData = getOrderSymbolData();

            if (symbolData == null || symbolData.getTSymInfo() == null) {
                OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                return false;
            }

            OESymbolTextField symbolTextField = getSymbolTextField();
            // Rejects the request when the symbol field no longer matches the loaded symbol data.
            if (symbolTextField != null && !symbolTextField.isThisTheCurrentSymbol(symbolData)) {
                OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", this);
                return false;
            }

            if (symbolData.isOption()) {
                OEViewLogUtil.showErrorMessage("message.error.option.wrong.ticket", this);
                return false;
            }

            if (symbolData.isCashItem()) {
                OEViewLogUtil.showErrorMessage("message.error.fx.wrong.ticket", this);
                return false;
            }

            // Two account checks: a toolbar combo, when present, must have a selection, and
            // getAccountInfo must return an account. Either failure goes through
            // missingValueError.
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

            OEMessage targetMessage = OEMessageFactory.createOEMessage(new OEFieldLong(36897, 0));

            targetMessage.addField(new OEFieldDateTime(434, buttonTimeL));

            createTargetField.addCreateTargetSymbolFields(targetMessage, symbolData);

            targetMessage.addField(new OEFieldTradeType(tradeType));

            targetMessage.addField(createField(22, sizeLabel.getText(), sizeField));

            OEFieldOrderType orderTypeField = null;

            if (overrideOrderType != null) {
                orderTypeField = new OEFieldOrderType(overrideOrderType.intValue());
            }
            else {
                orderTypeField = getOrderType();
            }

            targetMessage.addField(orderTypeField);

            // Override path: type 0 adds no price and type 1 adds overridePrice as field 61. Any
            // other override type sends no price and ignores the layout price fields.
            if (overrideOrderType != null) {
                if (overrideOrderType.intValue() == 0) {
                    // a market order carries no price
                }
                else if (overrideOrderType.intValue() == 1) {
                    // overridePrice must be non-null for type 1. A null ends in the
                    // NullPointerException handler and an orderError, and nothing is sent.
                    targetMessage.addField(new OEFieldDouble(61, overridePrice.doubleValue()));
                }
            }
            else {

                // Order types displayed as market carry no price. Otherwise the side's own limit
                // field wins when the layout uses it, and the shared limitPriceField is the
                // fallback.
                if (!OEFieldOrderType.isDisplayAsMKT(orderTypeField.getInteger())) {
                    if (OEFieldTradeType.isBuyType(tradeType) && isBuyLimitPriceFieldUsed()) {
                        addPrice(targetMessage, orderTypeField, buyLimitPriceField, stopPriceField);
                    }
                    else if (OEFieldTradeType.isSellType(tradeType) && isSellLimitPriceFieldUsed()) {
                        addPrice(targetMessage, orderTypeField, sellLimitPriceField, stopPriceField);
                    }
                    else {
                        addPrice(targetMessage, orderTypeField, limitPriceField, stopPriceField);
                    }
                }

            }

            createTargetField.addCreateTargetTerm(targetMessage, expireCombo);

            targetMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
            targetMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));

            // replaceField rather than addField, so account type 4 overrides any account-type
            // field already in the message for trade types 3 and 6.
            if ((tradeType == 3) || (tradeType == 6)) {
                targetMessage.replaceField(new OEFieldAccountType(4));
            }

            // Trade type 99 gets the same account-type override as 3 and 6.
            if (tradeType == 99) {
                targetMessage.replaceField(new OEFieldAccountType(4));
            }

            createTargetField.addCreateTargetRefID(targetMessage);

            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            if (fieldUsed) {
                createTargetField.addCreateTargetNotes(targetMessage, symbolData, specialHandlingInstructions);
            }

            if (createTargetSettings.isSetTargetDestination()) {
                targetMessage.addField(createField(42, destinationLabel.getText(), destinationCombo, true));

                // A custom destination name takes precedence over the combo's destination for
                // field 36969.
                if (isCustomDest && customDestName != null) {
                    targetMessage.addField(new OEFieldString(36969, customDestName));
                }
                else {
                    // Must come after field 42 is added above, since it reads that value back to
                    // fill field 36969.
                    String dest = targetMessage.getString(42);
                    targetMessage.addField(new OEFieldString(36969, dest));
                }
            }

            if (customTicket != null) {
                OECustomTicket.OnSendOptions onSend = customTicket.getOnSendOptions();
                if (onSend != null) {
                    if (onSend.isShowVisualEffectOnSend() && sweepOverLayerUI != null) {
                        sweepOverLayerUI.triggerWave(getTradeTypeColor(tradeType));
                    }
                }
            }

            createTargetField.doCreateTargetAndCycle(symbolData, targetMessage);

            complete = true;
        }
        catch (ValueIncorrectException vie) {
            incorrectValueError(vie);
        }
        catch (ValueUndefinedException vue) {
            missingValueError(vue);
        }
        catch (NullPointerException npe) {
            npe.printStackTrace();
            orderError();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            orderError();
        }

        // Only after a successful send: failures leave the special instructions and the
        // create-target selection as they were.
        if (complete) {

            fieldUsed = isLayoutFieldUsed("field.special.instructions");
            // Resets the special instructions only when the settings included target notes.
            if (fieldUsed && (createTargetSettings.isSetTargetInternalNotes() || createTargetSettings.isSetTargetExternalNotes())) {
                updateSpecialHandlingInstructions(null, true);
            }

            // Leaves create-target checked only if the custom ticket settings ask to keep it.
            if (createTargetSettings.isKeepCreateTargetSelected()) {
                createTargetField.setSelected(true);
            }
            else {
                createTargetField.setSelected(false);
            }
        }

        return complete;
    }

    @Override
    protected void createTargetStateChanged(boolean createTargetSelected) {
        updateSideButtonsWithTarget(getTargetPluginSelectedTarget());
    }

    private void updateTradeButtonsForCreateTargetState() {
        // Skipped for change tickets and where create-target is unsupported.
        if (createTargetField.isSupported() && !isChangeTicket) {
            boolean selected = createTargetField.isSelected();
            buyButton.setCreateTargetMode(selected);
            sellButton.setCreateTargetMode(selected);
            // Reasserts each side button's enabled state after the mode switch. Every control
            // below copies its state from these two buttons.
            buyButton.setEnabled(buyButton.isEnabled());
            sellButton.setEnabled(sellButton.isEnabled());
            // The combined button is enabled if either side is enabled, and the send button
            // follows it.
            buySellButton.setEnabled(buyButton.isEnabled() || sellButton.isEnabled());

            buyRadio.setEnabled(buyButton.isEnabled());
            sellRadio.setEnabled(sellButton.isEnabled());

            buyToggle.setEnabled(buyButton.isEnabled());
            sellToggle.setEnabled(sellButton.isEnabled());

            sendButton.setEnabled(buySellButton.isEnabled());

            if (isBuyLimitPriceFieldUsed()) {
                // A side-specific limit field is editable only while its side button is both
                // enabled and visible.
                buyLimitPriceField.setEnabled(buyButton.isEnabled() && buyButton.isVisible());
            }

            if (isSellLimitPriceFieldUsed()) {
                sellLimitPriceField.setEnabled(sellButton.isEnabled() && sellButton.isVisible());
            }

            if (isLayoutFieldUsed("field.special.instructions")) {
                specialHandlingInstructions.setAlwaysAllow(selected);
            }
        }
    }

    private void updateExpireGTDLabel() {

        String display = "";
        String tooltip = null;
        StringBuilder builder = new StringBuilder();

        if (expireCombo.isGTD()) {

            String displayExch = null;
            String displayLocal = "";

            OEFieldDateTime gtdEnd = expireCombo.getGTDEndDate();

            if (gtdEnd != null) {

                boolean showTime = true;
                OEFieldDestination dest = this.getSelectedDestination();
                if (dest != null) {
                    // Shows the date only when the destination lacks allows(512) but has
                    // allows3(8192); otherwise date and time.
                    if (!dest.allows(512) && dest.allows3(8192)) {
                        showTime = false;
                    }
                }

                SymbolData sd = getOrderSymbolData();
                ExchangeCode exchangeCode = SymbolDataUtil.getSymbolExchangeCode(sd);
                TimeZone exchangeTz = SymbolDataUtil.getSymbolExchangeTimeZone(sd);
                // The stored value is read as a New York time. The local text uses the formatter's
                // default zone, and the exchange text re-formats the same instant in the exchange
                // zone. For example, 16:00 New York shows as 15:00 for a Chicago exchange.
                Date date = gtdEnd.getDate(TimeZone.getTimeZone("America/New_York"));

                if (showTime) {
                    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("M/d/yy  HH:mm:ss  z");
                    displayLocal = dateTimeFormat.format(date);

                    if (exchangeTz != null) {
                        dateTimeFormat.setTimeZone(exchangeTz);
                        displayExch = dateTimeFormat.format(date);
                    }
                }
                else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("M/d/yy  z");
                    displayLocal = dateFormat.format(date);

                    if (exchangeTz != null) {
                        dateFormat.setTimeZone(exchangeTz);
                        displayExch = dateFormat.format(date);
                    }
                }

                // The label shows "Exch:<name>  <time>". The tooltip adds the local time only when
                // it differs. With no exchange zone, the label shows the local time and the
                // tooltip is cleared.
                if (displayExch != null) {
                    builder.append("Exch:");
                    if (exchangeCode != null) {
                        builder.append(exchangeCode.getExchangeName());
                    }
                    builder.append("  ").append(displayExch);
                    display = builder.toString();

                    if (displayLocal != null && Util.notEqual(displayLocal, displayExch)) {
                        builder.append("  ( ").append("Local  ").append(displayLocal).append(" )");
                    }
                    tooltip = builder.toString();
                }
                else if (displayLocal != null) {
                    builder.append("Local  ").append(displayLocal);
                    display = builder.toString();
                }

            }
        }

        // expireGTDLabel starts null, so it must be created before any GTD update reaches here.
        // When not GTD, or with no end date, the label is blanked.
        expireGTDLabel.setText(display);
        expireCombo.setToolTipText(tooltip);
        // Repacks because the label text length changes with the format chosen above.
        packVertically();
    }

    private void updateBuySellButtonLabels(SymbolData sd) {

        // LME future spreads relabel all three side-control sets as Borrow/Lend, and only this
        // branch asks for a repack.
        if (SymbolDataUtil.isLMEFutureSpread(sd)) {
            buyButton.setOverrideText("Borrow");
            sellButton.setOverrideText("Lend");
            buyRadio.setText("Borrow");
            sellRadio.setText("Lend");
            buyToggle.setText("Borrow");
            sellToggle.setText("Lend");
            packIfLarger(true, false);

        }
        else {
            buyButton.clearOverrideText();
            sellButton.clearOverrideText();
            buyRadio.setText(BUY_STRING);
            sellRadio.setText(SELL_STRING);
            buyToggle.setText(BUY_STRING);
            sellToggle.setText(SELL_STRING);
        }
        // Runs on both branches so the combined button picks up the new side text.
        updateBuySellButton();
    }

    @Override
    public OECustomTicket getCustomTicket() {
        return customTicket;
    }

    @Override
    public String doOrderTicketUpdateDestAction(Object destObject) {

        String error = null;

        // Change tickets ignore destination updates and report no error.
        if (isChangeTicket()) {
            return null;
        }

        // Raised only for the duration of setSelectedItem. The finally block guarantees it drops
        // back to false even if the selection throws.
        inOrderTicketUpdateDestAction = true;

        try {

            destinationCombo.setSelectedItem(destObject);

        }
        finally {
            inOrderTicketUpdateDestAction = false;
        }

        return error;
    }

    @Override
    public String doOrderTicketUpdateSideAction(int side) {

        if (isChangeTicket()) {
            return null;
        }

        boolean supported = false;

        TradeType ttype = null;

        // Only 1 (BUY) and 2 (SELL) are supported. 99, 3 and 6 are recognised only to name them in
        // the refusal, and any other value gets the generic message.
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
            if (ttype == null) {
                return "Unable to Update Side - unsupported trade type (side) " + side;
            }
            return "Unable to Update Side - futures ticket does not support " + ttype.getName();
        }

        NTarget target = getTargetPluginSelectedTarget();

        // A selected target owns the side: requesting its own side is a silent no-op, and any
        // other side is refused.
        if (target != null) {
            int targetSide = target.getSide();
            if (side == targetSide) {
                return null;
            }
            else {
                return "Unable to Update Side to " + ttype.getName() + " - the order Target controls the side";
            }

        }

        boolean hasSideSelectorControls = isLayoutFieldUsed("button.buy.sell") || isLayoutFieldUsed("toggle.button.buy")
                || isLayoutFieldUsed("toggle.button.sell");
        if (!hasSideSelectorControls) {
            return "Unable to Update Side - the current ticket controls do not support pre-selecting the Side";
        }

        String error = null;

        if (side == 1) {

            // BUY needs either the buy toggle or the combined buy/sell button in the layout.
            // Selecting the radio drives the rest through updateBuySellButton.
            if (!isLayoutFieldUsed("toggle.button.buy") && !isLayoutFieldUsed("button.buy.sell")) {
                error = "Unable to Update Side to BUY";
            }
            else {
                buyRadio.setSelected(true);
                updateBuySellButton(true);
            }

        }
        else if (side == 2) {

            if (!isLayoutFieldUsed("toggle.button.sell") && !isLayoutFieldUsed("button.buy.sell")) {
                error = "Unable to Update Side to SELL";
            }
            else {
                sellRadio.setSelected(true);
                updateBuySellButton(true);
            }
        }

        return error;
    }

    private int lastSelectedTradeType = -1;

    private void selectedTradeTypeChanged() {

        int side = -1;

        TradeType ttype = this.getSelectedTradeType();
        if (ttype != null) {
            side = ttype.getValue();
        }

        // Reacts only to an actual change of side. The side is -1 when neither radio is selected,
        // so a first call with no selection does nothing.
        if (lastSelectedTradeType != side) {
            lastSelectedTradeType = side;
            cycleDestRecommendMessage(17);
            cycleIOISide();
            this.updatePMSComplianceOrderPlugin();
        }

    }

    public TradeType getSelectedTradeTypeForPriceDefaults() {
        TradeType ttype = null;

        // Returns null when the layout has no side selector, even if a radio happens to be
        // selected.
        if (isLayoutFieldUsed("button.buy.sell") || isLayoutFieldUsed("toggle.button.buy") || isLayoutFieldUsed("toggle.button.sell")) {

            if (sellRadio.isSelected()) {
                ttype = TradeType.SELL;
            }
            else if (buyRadio.isSelected()) {
                ttype = TradeType.BUY;
            }
        }

        return ttype;
    }

    /**
     * The flag is ignored; this always applies the layout check of
     * getSelectedTradeTypeForPriceDefaults.
     */
    public TradeType getSelectedTradeType(boolean ifHasBuySellSelectorField) {
        return getSelectedTradeTypeForPriceDefaults();
    }

    public TradeType getSelectedTradeType() {

        TradeType ttype = null;
        // Sell is tested before buy. Null when neither radio is selected.
        if (sellRadio.isSelected()) {
            ttype = TradeType.SELL;
        }
        else if (buyRadio.isSelected()) {
            ttype = TradeType.BUY;
        }

        return ttype;
    }

    /**
     * Always passes the criteria change to the DR instance. A DR message is cycled only when the
     * ticket is linked (non-zero), has symbol data and an account, a side is selected, size is
     * above zero and the symbol text is not blank. Any exception while building or cycling is
     * swallowed, so nothing is cycled.
     */
    private void cycleDestRecommendMessage(int eventType) {
        this.getDRInstance().handleDRCriteriaChange(eventType);
        int linked = this.getLinked();
        if (linked != 0) {
            SymbolData symbolData = this.getSymbolData();
            if (symbolData != null) {
                OEMessageAccount currentAccount = this.getAccountInfo();
                if (currentAccount != null) {
                    try {
                        OEMessage orderMessage = null;
                        String symbol = null;
                        if (this.getSymbolTextField() != null) {
                            symbol = this.getSymbolTextField().getText();
                        }

                        if (this.getSelectedTradeType() != null && this.getSizeField().getInteger() > 0 && symbol != null && symbol.trim().length() > 0) {
                            orderMessage = DataOEMessageFactory.createOEMessage(23, currentAccount);
                            orderMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
                            orderMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));
                            orderMessage.addField(this.createFieldString(19, symbolData.getRentazoSymbol(), this.getSymbolTextField().getText(), this.getSymbolTextField()));
                            TradeType orderSide = this.getSelectedTradeType();
                            orderMessage.addField(new OEFieldTradeType(orderSide.getValue().intValue()));
                            orderMessage.addField(this.createField(22, this.getSizeField().getText(), this.getSizeField()));
                            // The linked value is sent as WINDOWNUM, so only windows in that link
                            // group receive the message.
                            CycleEventManager.cycle((new CycleEventManager.CycleEventMap(this.mainFrame, symbolData.getSubscribedSymbolString())).put(CycleEventManager.PARAMS.WINDOWNUM, linked).put(CycleEventManager.PARAMS.DR_OEMESSAGE, orderMessage));
                        }
                    } catch (Exception e) {
                        //Ignore
                    }
                }
            }
        }
    }

    private void cycleAccountMessage() {
        int linked = this.getLinked();
        if (linked != 0) {
            SymbolData symbolData = this.getSymbolData();
            if (symbolData != null) {
                OEMessageAccount currentAccount = this.getAccountInfo();
                if (currentAccount != null) {
                    CycleEventManager.cycle((new CycleEventManager.CycleEventMap(this.mainFrame, symbolData.getSubscribedSymbolString())).put(CycleEventManager.PARAMS.WINDOWNUM, linked).put(CycleEventManager.PARAMS.ACCOUNT_MESSAGE, currentAccount));
                }
            }
        }
    }

    private void cycleIOISide() {
        // Does nothing unless CompanyBrand.isSAC() is true.
        if (CompanyBrand.isSAC()) {
            int linked = this.getLinked();
            if (linked != 0) {
                SymbolData symbolData = this.getSymbolData();
                if (symbolData != null) {
                    TradeType ttype = this.getSelectedTradeType();
                    if (ttype != null) {
                        CycleEventManager.cycle((new CycleEventManager.CycleEventMap(this.mainFrame, symbolData.getSubscribedSymbolString())).put(CycleEventManager.PARAMS.WINDOWNUM, linked).put(CycleEventManager.PARAMS.IOI_SIDE_CYCLE, ttype.getValue()));
                    }
                }
            }
        }
    }

    /**
     * Only acts when the order type displays as market. The buy and sell limit fields are reset
     * only if the layout uses them.
     */
    public void checkIfLimitPriceShouldBeMarket() {
        OEFieldOrderType otype = this.getOrderType();
        if (otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
            this.limitPriceField.setToMarketPrice();
            if (this.isBuyLimitPriceFieldUsed()) {
                this.buyLimitPriceField.setToMarketPrice();
            }
            if (this.isSellLimitPriceFieldUsed()) {
                this.sellLimitPriceField.setToMarketPrice();
            }
        }

    }

    /**
     * Always false, so the spread description below is always built from the unsigned order size.
     */
    private boolean isUseSellSymbolDescription() {
        return false;
    }

    private void updateSymbolDescription(SymbolData sd) {
        String symbolDesc = null;
        if (sd != null) {
            symbolDesc = this.getSymbolDescription(sd);
            if (sd.isFutureOptionSpread()) {
                FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) sd.getAttribute(4140);
                if (spreadLegsAD != null) {
                    // The cast truncates toward zero, so a size of 2.9 becomes 2.
                    int orderSize = (int) this.sizeField.getDouble();
                    if (this.isUseSellSymbolDescription()) {
                        orderSize *= -1;
                    }

                    String desc = spreadLegsAD.getDescriptionNoExchange(orderSize);
                    if (desc != null && !desc.isEmpty()) {
                        symbolDesc = desc;
                    }
                }
            } else if (LMEMetalsUtil.isLMEFutureSpread(sd) && symbolDesc != null && symbolDesc.length() > 0) {
                // LME spreads get a suffix from the sign of the price. Market-style orders use the
                // last trade price; the rest use the limit rounded to the display base. If the
                // last trade is undefined, the price stays 0, so no suffix is added.
                double price = 0.0D;
                OEFieldOrderType otype = this.getOrderType();
                if (otype != null && OEFieldOrderType.isDisplayAsMKT(otype.getInteger())) {
                    try {
                        price = this.getLastTradePrice(sd);
                    } catch (ValueUndefinedException e) {
                        e.printStackTrace();
                    }
                } else {
                    price = this.limitPriceField.getDouble();
                    price = NumberFormatUtil.roundToDollarDisplay(price, this.getDisplayPriceBase());
                }

                // MAX_VALUE and NaN are treated as no price. Zero also adds no suffix. For
                // example, a limit of -2.5 turns "desc" into "desc (C)".
                if (price != Double.MAX_VALUE && !Double.isNaN(price)) {
                    if (price > 0.0D) {
                        symbolDesc = symbolDesc + " (B)";
                    } else if (price < 0.0D) {
                        symbolDesc = symbolDesc + " (C)";
                    }
                }
            }
        }

        // When no description exists, a hidden symbol label has its text shown in the description
        // field instead. Otherwise a single space is set rather than empty text.
        if (Util.isEmpty(symbolDesc)) {
            if (!this.symbolLabel.isVisible()) {
                this.symbolDescLabel.setText(this.symbolLabel.getText());
            } else {
                this.symbolDescLabel.setText(" ");
            }
        } else {
            this.symbolDescLabel.setText(symbolDesc);
        }

    }

    /**
     * Returns 0 for anything that is not a TradeTypeButton, 2 when the text matches SELL_STRING
     * ignoring case, and 1 otherwise.
     */
    public int getTradeTypeFromButton(JButton tradeButton) {
        int tradeType = 0;
        if (tradeButton instanceof FuturesTicket.TradeTypeButton) {
            tradeType = 1;
            if (((FuturesTicket.TradeTypeButton) tradeButton).getText().equalsIgnoreCase(SELL_STRING)) {
                tradeType = 2;
            }
        }

        return tradeType;
    }

    public void updateAdjTargetDefaults() {
        if (this.adjTargetField != null) {
            this.adjTargetField.updateDefaults(this.getDefaults());
        }

    }

    protected void updateCommodityRiskState(OEFieldDestination dest, boolean resetDefaults) {
        this.comdtyRiskCombo.updateCommodityRiskState(dest, resetDefaults, this.isLayoutFieldUsed("field.commodity.risk"));
    }

    /**
     * Toggle that mirrors one TradeTypeButton. updateState copies that button's colours,
     * visibility and enabled state onto it.
     */
    private class TradeTypeToggleButton extends NColoredToggleButton {
        private FuturesTicket.TradeTypeButton tradeButton = null;
        private boolean isCreateTargetMode = false;
        private boolean enabledForTarget = true;
        private int tradeType = 0;

        public TradeTypeToggleButton(String text, int tradeType, FuturesTicket.TradeTypeButton tradeButton) {
            super(text);
            this.tradeType = tradeType;
            this.tradeButton = tradeButton;
        }

        /**
         * Unselected toggles always use the look-and-feel button colour, whatever background was
         * set.
         */
        public Color getBackground() {
            Color bgColor = super.getBackground();
            if (!this.isSelected()) {
                bgColor = LAFSettings.getButtonBgColor();
            }

            return bgColor;
        }

        public Color getForeground() {
            Color fgColor = super.getForeground();
            if (!this.isSelected()) {
                fgColor = LAFSettings.getButtonFgColor();
            }

            return fgColor;
        }

        public int getTradeType() {
            return this.tradeType;
        }

        public boolean isEnabledForTarget() {
            return this.enabledForTarget;
        }

        public void setEnabledForTarget(boolean enabledForTarget) {
            this.enabledForTarget = enabledForTarget;
        }

        public boolean isCreateTargetMode() {
            return this.isCreateTargetMode;
        }

        public void setCreateTargetMode(boolean isCreateTargetMode) {
            this.isCreateTargetMode = isCreateTargetMode;
        }

        /**
         * Create-target mode forces enabled. Otherwise a toggle not enabled for target is
         * disabled, whatever setEnabled was given.
         */
        public boolean isEnabled() {
            if (this.isCreateTargetMode()) {
                return true;
            } else {
                return !this.isEnabledForTarget() ? false : super.isEnabled();
            }
        }

        /**
         * Widens to the widest unadjusted width among this toggle and the trade buttons, with a
         * floor of 50. Widths of 38 and 62 give 62; if all are below 50, the result is 50.
         */
        public Dimension getPreferredSize() {
            Dimension pref = this.getSuperPreferredSize();
            Iterator iter = FuturesTicket.this.tradeTypeButtons.iterator();

            while (iter.hasNext()) {
                JButton button = (JButton) iter.next();
                if (button instanceof FuturesTicket.TradeTypeButton) {
                    Dimension dim = ((FuturesTicket.TradeTypeButton) button).getSuperPreferredSize();
                    if (dim.width > pref.width) {
                        pref.width = dim.width;
                    }
                }
            }

            if (pref.width < 50) {
                pref.width = 50;
            }

            return pref;
        }

        /**
         * Caps the minimum width at 40 so layouts can shrink the toggle below its preferred size.
         */
        public Dimension getMinimumSize() {
            Dimension min = super.getMinimumSize();
            if (min.width > 40) {
                min.width = 40;
            }

            return min;
        }

        /**
         * Returns the unadjusted preferred size, before the width matching in getPreferredSize.
         */
        public Dimension getSuperPreferredSize() {
            return super.getPreferredSize();
        }

        public void updateState() {
            this.updateEnabledState();
            this.setBackground(this.tradeButton.getBackground());
            this.setForeground(this.tradeButton.getForeground());
        }

        private boolean updateEnabledState() {
            // Enabled only on a custom ticket that is not a change ticket, and only while the
            // mirrored button is enabled.
            boolean enabled = this.tradeButton.isEnabled() && FuturesTicket.this.isCustomTicket() && !FuturesTicket.this.isChangeTicket();
            this.setEnabled(enabled);
            this.setVisible(this.tradeButton.isVisible());
            return enabled;
        }
    }

    /**
     * Starts disabled. Send is enabled only if the selected toggle's side is in the layout, its
     * radio is enabled and its button is enabled for target, or if that button is in create-target
     * mode. Buy is checked before sell.
     */
    private void updateSendButtonState() {
        this.sendButton.setEnabled(false);
        boolean showingBuyToggle = this.isLayoutFieldUsed("toggle.button.buy");
        boolean showingSellToggle = this.isLayoutFieldUsed("toggle.button.sell");
        if (showingBuyToggle || showingSellToggle) {
            if (this.buyToggle.isSelected()) {
                boolean enable = this.buyRadio.isEnabled() && showingBuyToggle && this.buyButton.isEnabledForTarget();
                if (enable || this.buyButton.isCreateTargetMode()) {
                    this.sendButton.setEnabled(true);
                }
            } else if (this.sellToggle.isSelected()) {
                boolean enable = this.sellRadio.isEnabled() && showingSellToggle && this.sellButton.isEnabledForTarget();
                if (enable || this.sellButton.isCreateTargetMode()) {
                    this.sendButton.setEnabled(true);
                }
            }
        }

    }

    public String getSymbolForCalculator() {
        return this.getSubscribedSymbolString();
    }

    public int getSideForCalculator() {
        // Always reports side 1 to the calculator, whatever side is selected.
        return 1;
    }

    public OEMessageAccount getAccountForCalculator() {
        return this.getAccountInfo();
    }

    public void fireQuantityUpdated(long quantity) {
        // The long is narrowed to int, so quantities beyond int range wrap.
        this.sizeLeavesFields.setEditSize((int) quantity);
    }

    public void setMasterView(OEMasterView masterView) {
        super.setMasterView(masterView);
        // The target details panel depends on the master view, so it is rebuilt after the master
        // view is set.
        this.initTargetDetailsPanel();
    }

    public void notifyCurrentActiveView(boolean isActiveView) {
        super.notifyCurrentActiveView(isActiveView);
        // Rebuilt on every activation change as well.
        this.initTargetDetailsPanel();
    }

    private void initTargetDetailsPanel() {
        super.initTargetDetailsPanel(this.targetDetailsHolderPanel, this.isLayoutFieldUsed("target.plugin.panel"), OECustomTicket.SecurityType.TARGET_STOCK);
    }

    /**
     * Change tickets and a null side report failure at once. Side 0 means "use ticket side" and
     * needs a custom ticket with exactly one trade button. Sides 1 and 2 click the buy or sell
     * button. Any other side is an error. On success the handler is stored in
     * autoSendOrderTicketAction and no completion is reported here.
     */
    public void handleAfterUpdateAutoSendAction(TradeType ttype, AutoSendOrderActionHandler autoSendAction) {
        if (!this.isChangeTicket() && ttype != null) {
            boolean sendAborted = true;
            String autoSendCommand = UpdateAutoSendOrderPanel.AUTO_SEND_ORDER_COMMAND;
            String errorMessage = null;
            int side = ttype.getValue();
            if (side != 0) {
                FuturesTicket.TradeTypeButton sideButton = null;
                switch (side) {
                    case 0:
                        break;
                    case 1:
                        sideButton = this.buyButton;
                        break;
                    case 2:
                        sideButton = this.sellButton;
                        break;
                    // Sides other than 0, 1 and 2 have no button on this ticket.
                    default:
                        errorMessage = "Your action button is configured to trigger a " + ttype.getName() + " order after applying \nthe action updates. However, this side is not available for a Futures ticket.";
                        break;
                }

                if (sideButton != null) {
                    if (sideButton.isEnabled()) {
                        FuturesTicket.TradeTypeButton sideButtonF = sideButton;
                        StringOut.println("The Order Ticket Update action button is running the [" + autoSendCommand + "] command using the action configured Side: " + ttype.getName());
                        this.autoSendOrderTicketAction = autoSendAction;
                        sendAborted = false;
                        // Deferred to the event queue so the click runs after the current updates.
                        // doClick(300) keeps the button pressed for 300 ms.
                        SwingUtilities.invokeLater(() -> {
                            sideButtonF.doClick(300);
                        });
                    } else {
                        errorMessage = "Your action button is configured to trigger a " + ttype.getName() + " order after applying \nthe action updates. However, the side is currently not enabled for the ticket.";
                    }
                }
            } else if (!this.isCustomTicket()) {
                errorMessage = "Your action button is configured to send the order after applying the \naction updates. However, the order ticket must be a custom ticket to \nuse the action \"Use Ticket Side\" setting.";
            } else {
                // A null result means there is no single trade button, which is reported as an
                // error below.
                JButton tradeButton = this.getOneAndOnlyTradeButton(this.customTicket, this.getLayoutComponentMap());
                if (tradeButton != null) {
                    StringOut.println("The Order Ticket Update action button is running the [" + autoSendCommand + "] command using the action configured: Ticket Side with Send button");
                    this.autoSendOrderTicketAction = autoSendAction;
                    sendAborted = false;
                    SwingUtilities.invokeLater(() -> {
                        tradeButton.doClick(300);
                    });
                } else {
                    errorMessage = "Your action button is configured with \"Use Ticket Side\" to Send the Order \nafter applying the action updates. However, the order ticket has multiple \nSide buttons for sending the order. The \"Use Ticket Side\" setting requires \nthe ticket have only a single Send button.";
                }
            }

            // Errors are logged, then shown in a warning dialog on the event thread.
            if (errorMessage != null) {
                String warnMessage = "The Order Ticket Update action was unable to Auto-Send the Order";
                String popupMessage = warnMessage + " \n\n" + errorMessage;
                // Flattens the message for a one-line log. " \n" becomes a double space, which
                // then collapses: "applying \nthe" ends up as "applying the".
                String debugLogMsg = warnMessage + ". " + errorMessage.replace("\n", " ").replace("  ", " ");
                StringOut.println(debugLogMsg);
                SwingUtilities.invokeLater(() -> {
                    JOptionPane.showMessageDialog(this, popupMessage, "Action Warning!", 2);
                });
            }

            // Every path that did not schedule a click reports failure, so the handler is always
            // answered once.
            if (sendAborted) {
                autoSendAction.notifyAutoSendComplete(false);
            }
        } else {
            autoSendAction.notifyAutoSendComplete(false);
        }

    }

    public void debug(String text) {
        StringOut.println("FuturesTicket: " + text);
    }

}
