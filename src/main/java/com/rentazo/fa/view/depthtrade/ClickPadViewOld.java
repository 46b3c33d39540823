/*
 * Builds and drives a quick order-entry pad inside a depth ticket view. The pad has a symbol
 * field, a size spinner with a quantity keypad, order type buttons, expire and cancel toggle
 * groups, destination and strategy combos, and an algo parameter panel. The constructor runs
 * doInit, which loads cloned global defaults, builds the components, lays them out for one of
 * three fixed styles or a custom ticket, and then registers Swing and EventRegistry listeners;
 * dispose detaches them and drops the symbol subscriptions. A destination choice flows through
 * DestinationActionListener into the expire, order type, strategy and display size controls, while
 * size, expire and account changes reach the parent DepthTicketView as initial order attributes or
 * plugin events. State set while the view is hidden, such as a symbol or an account, is held in
 * fields and applied later by setVisible.
 */
package com.rentazo.fa.view.depthtrade;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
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
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldRestrictions;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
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
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.action.BrokerStrategySettingsPanel;
import com.rentazo.fa.view.action.HeldCheckBox;
import com.rentazo.fa.view.common.ui.EnumComboBox;
import com.rentazo.fa.view.common.ui.NCollapsiblePanel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.common.ui.NTimeSpinner;
import com.rentazo.fa.view.laf.LAFButtonbarPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.DestinationRecommendationsPanel;
import com.rentazo.fa.view.oe.INCAIncrementEditor;
import com.rentazo.fa.view.oe.NeoDestinationComboBox;
import com.rentazo.fa.view.oe.OEDestinationExtraInfoEntryPanel;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.OEViewLogUtil;
import com.rentazo.fa.view.oe.OrderMktValueFields;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.SpecialHandlingInstructions;
import com.rentazo.fa.view.oe.TermComboBox;
import com.rentazo.fa.view.oe.ValueUndefinedException;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.algo.extrainfo.AlgoStrategyViewExtraInfo;
import com.rentazo.fa.view.oe.currencies.ActiveCurrencyComboBox;
import com.rentazo.fa.view.oe.customTicket.cm.CustomTicketSettingsEvent;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicket;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketLayoutField;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketSweepOverWaveLayerUI;
import com.rentazo.fa.view.oe.customTicket.cm.OECustomTicketUtil;
import com.rentazo.fa.view.oe.futures.SizeButtonGrid;
import com.rentazo.fa.view.oe.futures.SpinnerSkin;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.NCalendar;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;


/**
 * The order entry Click Pad view, used for quick entry of orders.
 */
@SuppressWarnings("serial")
public class ClickPadViewOld extends OEView implements OrderEntryConstants, SymbolTextFieldChangedListener {

	private static final boolean HIDE_DISABLED_COMPS = true;

	/**
	 * Arrangement of the size and leaves spinners inside SizeLeavesComp: the row styles place them
	 * side by side, the column styles stack them, and the column styles left-align big-button
	 * spinners.
	 */
	enum LayoutStyle {
		RowLayoutTopLabels, RowLayoutLeadingLabels, ColumnLayoutLeftAlignLabels, ColumnLayoutRightAlignLabels
	};

	/** Logger. */
	private static final Logger clickPadLog = LoggerFactory.getLogger(ClickPadViewOld.class);

	/**
	 * Layout style of the pad; each constant carries the value stored under
	 * oe.view.clickpad.viewStyle in the defaults and in saved layouts.
	 */
	public enum ViewStyle {
		STYLEA("styleA"), STYLEB("styleB"), STYLEC("styleC"), CUSTOM("styleCustom");

		private final String preferenceKey;

		private ViewStyle(String preferenceKey) {
			this.preferenceKey = preferenceKey;
		}

		public String getPreferenceKey() {
			return preferenceKey;
		}

		/**
		 * Matches the preference keys ignoring case, so "STYLEB" finds STYLEB; a null or unknown
		 * key returns null, which mapOEStyleToViewStyle turns into the default STYLEA.
		 */
		public static ViewStyle lookupPreferenceKey(String prefKey) {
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

	// view component names and labels, etc.
	private static final String ORDER_TYPE_LABEL = OrderEntryStrings.ORDER_STRING;
	private static final String SIZE_KEYPAD = "Size Keypad";
	private static final String SYMBOL_DESC = "(symbol description)";
	private static final String SIZE_LABEL = "Size";
	private static final String DEST_LABEL = "Destination";
	private static final String ROUTE_TYPE_LABEL = "Route Type";
	private static final String EXPIRE_LABEL = "Expire";
	private static final String CANCEL_LABEL = "Cancel";
	private static final String ICEBERG_LABEL = "Iceberg";
	private static final String HELD_CHECKBOX = "checkbox.held";

	// order message fields
	private static final String EXPIRE_DAY = "DAY";
	/**
	 * Together with EXPIRE_DAY these strings are the toggle labels, the values searched for in a
	 * destination's expire list, and the terms handed to addExpire, so all of these uses must
	 * agree.
	 */
	private static final String EXPIRE_GTD = "GTD";

	// property strings for user preferences
	public static final ViewStyle DEFAULT_CLICKPAD_VIEW_STYLE = ViewStyle.STYLEA;
	public static final boolean DEFAULT_CLICKPAD_MOUSE_INCREMENTS = false;

	/**
	 * Size starts at 1, display size starts at 0 with a step of 1, and the size spinners are six
	 * columns wide.
	 */
	private static final int DEFAULT_SIZE = 1;
	private static final int DEFAULT_DISPLAY_SIZE = 0;
	private static final int DEFAULT_SIZE_INCREMENT = 1;
	private static final int SIZE_WIDTH_COLUMNS = 6;
	private static final String SPACE = " ";
	private static final String EMPTY = "";
	private static final String NOTES_SEPERATOR = ":";

	private String COMP_ROW_SPEC = "fill:p";
	
	protected final boolean noMarketData = UserData.getMasterUser().isMarketDataDisabled();

	// order types allowed on this ticket
	private static final List<String> validOrderTypes = new ArrayList<String>(Arrays.asList( //
					new String[] { "LOB", "LOC", "LMT", "MLM", "SLMT", "SMKT" }));

	// layout related items
	private final CellConstraints cell = new CellConstraints();
	/**
	 * Key suffix appended to the layout name when the selected cancel button label is saved and
	 * loaded.
	 */
	public static String CANCEL_ORDERS = ".cancel.orders";

	// labels
	private final JLabel sizeLabel = new JLabel(SIZE_LABEL);
	private final JLabel orderTypeLabel = new JLabel(ORDER_TYPE_LABEL);
	private final JLabel destinationLabel = new JLabel(DEST_LABEL);
	private final JLabel expireLabel = new JLabel(EXPIRE_LABEL + SPACE);
	private final JLabel cancelLabel = new JLabel(CANCEL_LABEL + SPACE);

	/**
	 * Created together with this view during field initialization, so getToolBar and its account
	 * combo are available from initComponents onward.
	 */
	private final OEToolBar oeToolBar = new OEToolBar(this);

	protected OESymbolTextField symbolField = new OESymbolTextField();

	protected SymbolDescField symbolDescLabel = new SymbolDescField();

	/**
	 * Assigned in initComponents to an anonymous subclass whose keypad clicks update sizeField; it
	 * is null before that.
	 */
	protected SizeButtonGrid sizeButtonGrid = null;

	protected final NeoDestinationComboBox destinationCombo = new NeoDestinationComboBox(this);

	/**
	 * StrategyComboBox lets this view decide, for each strategy display name, whether the combo
	 * enables that entry.
	 */
	protected final AlgoStrategyComboBox exDestCombo = new StrategyComboBox();

	private JLabel expireGTDLabel = null;

	protected final JTextField memoTextField = new JTextField();

	/**
	 * The expire toggles belong to expireBG and the cancel toggles to cancelBG, so at most one per
	 * group is selected; their labels double as the stored selections.
	 */
	protected final JToggleButton expireDay = new JToggleButton(EXPIRE_DAY);
	protected final JToggleButton expireGTD = new JToggleButton(EXPIRE_GTD);
	protected final JToggleButton cancelAll = new JToggleButton("Del All");
	protected final JToggleButton cancel5 = new JToggleButton("Delete 5");
	protected final JToggleButton cancel20 = new JToggleButton("Delete 20");

	/**
	 * Placed beside the size field in styles B and C; it opens the current order message in a
	 * debug dialog.
	 */
	protected final JButton showMessage = new JButton("Message");

	// listeners
	private ExDestinationListener exDestListener;

	// size
	protected final SpinnerSkin.StyledSizeSpinner sizeField = SpinnerSkin.createStyledSizeSpinner(
			SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);
	/**
	 * Display size spinner, which is also what callers get as the reserve field; publishSizeChange
	 * caps its maximum at the order size.
	 */
	protected final SpinnerSkin.StyledINCASpinner displaySizeField = SpinnerSkin.createStyledINCASpinner(
			SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);
	/**
	 * Must stay declared after sizeField, because its constructor adds sizeField to itself and
	 * field initializers run from top to bottom.
	 */
	protected final SizeLeavesComp sizeLeavesFields = new SizeLeavesComp();

	/**
	 * Every font given to the view is made bold and 1.5 times larger, keeping its other style
	 * bits; for example, a 12 point font becomes 18 point bold.
	 */
	@Override
	public void setFont(Font f) {
		float size = (float) (f.getSize() * 1.5);
		Font F = f.deriveFont(f.getStyle() | Font.BOLD, size);
		super.setFont(F);
	}

	protected final HeldCheckBox jcbHeld = new HeldCheckBox();

	protected final SpecialHandlingInstructions specialHandlingInstructions = new SpecialHandlingInstructions();

	/**
	 * Change tickets show the leaves spinner, keep the symbol link off and leave out the custom
	 * ticket button bar.
	 */
	private boolean isChangeTicket = false;
	private boolean initializing = true;
	private boolean expertMode = false;
	private boolean exDestIsInstruction = false;

	/**
	 * Read from oe.view.clickpad.mouseIncrements; isMouseIncrement honours it only in Style A.
	 */
	private boolean mouseIncrement = true;
	/**
	 * Set when the mouse enters the strategy combo, so that a selection made with the mouse moves
	 * focus into the algo time fields in Style A.
	 */
	private boolean exDestMouseFocused = false;

	/**
	 * Starts true, but the constructor clears it; only doInit or clickTradingInitDone set it
	 * again, and only then does setRenderedButtonsColor colour the spinner buttons.
	 */
	private boolean colorRenderedButtons = true;

	protected boolean origShowToolbar = false;

	// views styles
	protected ViewStyle viewStyle = DEFAULT_CLICKPAD_VIEW_STYLE;

	private OEViewMorph viewMorph = OEViewMorph.DEPTH_TICKET;

	// custom ticket
	private OECustomTicket customTicket = null;
	/**
	 * True when a ticket was passed to the constructor; such a ticket is never swapped by
	 * preference changes in updateViewStyle or by the custom ticket settings listener.
	 */
	private boolean wizardCustomTicket = false;

	/**
	 * Flags passed to ClickPadDefaultsUtil for the account [0], order type [1] and expire [2]
	 * lookups; initPrivate sets all three to true and symbolChanged(String) clears them.
	 */
	private boolean[] layoutDefaults = new boolean[3];

	/**
	 * Account name from a layout or from the defaults; setVisible applies it when the view becomes
	 * visible without an account, and clears it on every call.
	 */
	private String initialAccount = null;
	/**
	 * Symbol requested while this was not the current view; setVisible replays it when the view is
	 * shown.
	 */
	private String symbolSetWhenNotVisible = null;
	/**
	 * Last symbol typed, compared ignoring case so that the same symbol is not set twice.
	 */
	private String currentSymbol = null;
	/**
	 * One-shot destination read and cleared by setLayoutDest; it is applied only when defaults are
	 * not cycled.
	 */
	private String layoutDest = null;

	/**
	 * Up to six order type display strings, rebuilt by updateOrderTypes, one slot for each type
	 * the ticket allows.
	 */
	private String[] orderTypeButtons = new String[6];

	/**
	 * The selected order type code, expire label and cancel label; saveLayout stores them unless
	 * they are null or "None", and loadLayout restores them.
	 */
	private String orderTypeSelected = null;
	private String expireSelected = null;
	private String cancelSelected = null;

	private String layoutName = null;
	private DepthTicketView parentView;

	/**
	 * While non-null, the account, destination, order type and expire listeners rewrite its fields
	 * in place.
	 */
	private OEMessage currentOrderMessage = null;

	/**
	 * Last layout given to loadLayout or saveLayout; ClickPadDefaultsUtil lookups use it with
	 * layoutName as the key prefix.
	 */
	private SettingsData clickPadLayout = null;

	private ButtonGroup expireBG = new ButtonGroup();
	private ButtonGroup cancelBG = new ButtonGroup();

	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	private OEServiceChangedListener serviceChangedListener;
	private EREventListener customTicketSettingsListener;

	// listeners
	private ViewItemListener itemListener = null;
	private OrderTypeListener orderListener = null;
	private ShowMessageActionListener showMessageListener = null;
	private AccountListener accountListener = null;
	private ExpireListener expireListener = null;
	private CancelListener cancelListener = null;
	/**
	 * Created during field initialization, unlike the other listeners, which addListeners creates.
	 */
	private DestinationActionListener destinationListener = new DestinationActionListener();

	// layout panels
	private final JPanel mainStylePanel = new JPanel();

	/**
	 * Set only when the custom ticket asks for a visual effect on send.
	 */
	private OECustomTicketSweepOverWaveLayerUI sweepOverLayerUI = null;

	protected final OrderMktValueFields orderMktValueFields = new OrderMktValueFields(this);

	private ClickPadButtonsPanel orderTypeButtonPanel = null;
	private ClickPadButtonsPanel expireTypeButtonPanel = null;

	/**
	 * Field panel; the style builders each place a local panel of the same name instead.
	 */
	JPanel orderTypePanel = new JPanel(new FormLayout("fill:default:grow", //
			"0px:grow, default, default, default, default, 0px:grow"));

	// futures spread legs
	private boolean bFuturesSpread = false;
	/**
	 * Legs of a futures spread: the leg symbol strings, the symbology used to subscribe them, and
	 * the SymbolData that SpreadSymbolChangeListener fills in once updates arrive.
	 */
	private String firstFutureOfSpread = null;
	private SymbolData firstFutureOfSpreadSymbol = null;
	protected SymbologyInfo firstSubscribedSymbologyInfo;
	private String secondFutureOfSpread = null;
	private SymbolData secondFutureOfSpreadSymbol = null;
	protected SymbologyInfo secondSubscribedSymbologyInfo;
	private SpreadSymbolChangeListener spreadSymbolChangeListener = new SpreadSymbolChangeListener();

	// constructor
	public ClickPadViewOld(final MainFrame parentFrame, final DepthTicketView view, final ViewStyle viewStyle,
			final OECustomTicket ticket, final boolean isChangeTicket, final boolean showToolbar) {

		// Cleared before initialization so that doInit decides whether the coloured buttons are
		// shown.
		setColorRenderedButtons(false);

		// change ticket settings
		this.isChangeTicket = isChangeTicket;

		// These fields must be set before constructorInit, because initPrivate reads viewStyle,
		// customTicket and isChangeTicket.
		this.viewStyle = viewStyle;
		this.mainFrame = parentFrame;
		this.parentView = view;
		this.origShowToolbar = showToolbar;

		this.customTicket = ticket;

		if (this.customTicket != null) {
			this.wizardCustomTicket = true;
		}

		this.constructorInit();
	}

	public void constructorInit() {
		this.doInit();
	}

	/**
	 * The order matters: initPrivate builds and lays out the components, initSubclass lets
	 * subclasses add theirs, and the listeners are attached last, so no setup change reaches them.
	 */
	public void doInit() {
		this.initPrivate();
		this.initSubclass();
		this.addListeners();
		// force ui manager delegate to reset our custom font
		this.initFont(getCurrentFont());

		// move initial focus to symbol
		setInitialFocus();

		// init completed
		this.initializing = false;

		// if this is not subclass of clickpad
		if (getClass() == ClickPadViewOld.class && !launchedByClickTrading()) {
			// mark buttons are showing color background
			setColorRenderedButtons(true);
			// Subclasses and click-trading launches skip this step; for click trading,
			// clickTradingInitDone turns the colours on once its setup ends.
			setRenderedButtonsColor();
		}
		log.info("CLICKPAD Ticket created");
	}

	protected void setColorRenderedButtons(boolean b) {
		colorRenderedButtons = b;
	}

	/**
	 * Hook for subclasses; it runs after the base components are laid out and before the listeners
	 * are attached.
	 */
	protected void initSubclass() {
	}

	/**
	 * Works on a clone of the global defaults, so writing the view style and the custom ticket key
	 * here affects only this view. setDefaults must come before initComponents and setViewStyle,
	 * because both read getDefaults().
	 */
	private void initPrivate() {
		OrderEntryDefaults gd = OESettingsData.getClonedDefaults();
		// put primary local preferences into global defaults
		gd.setProperty(null, "oe.view.clickpad.viewStyle", viewStyle.getPreferenceKey());
		if (ViewStyle.CUSTOM.equals(this.viewStyle) && this.customTicket != null) {
			gd.setProperty(null, "oe.view.clickpad.customTicketKey", this.customTicket.getTicketKey());
		}
		gd.setFont(getCurrentFont());

		setDefaults(gd);

		// All three layout-default flags start true for the first symbol.
		layoutDefaults[0] = true;
		layoutDefaults[1] = true;
		layoutDefaults[2] = true;

		initComponents();

		// adjust the panel row spec based on OSUtil
		if (OSUtil.isMac()) {
			this.COMP_ROW_SPEC = "d";
		}

		// setup the components
		setViewStyle(this.viewStyle, true);

		// Three rows: the collapsible style panel, the algo parameter panel, and a third row left
		// empty. The algo panel field is declared near the end of the class, but like every field
		// initializer it runs before the constructor body.
		setLayout(new FormLayout("fill:default:grow", "pref, pref, pref"));

		add(new NCollapsiblePanel(this.mainStylePanel), cell.xy(1, 1));
		add(this.algoStrategyParametersPanel, cell.xy(1, 2));

		// Defaults and view preferences are applied only once the layout exists, because
		// updateViewPreferences may switch the style and repack.
		updateDefaults(getDefaults(), false);
		updateViewPreferences();

		if (isChangeTicket) {
			symbolField.getLinkButton().setLinked(0);
		}
		// Runs after initComponents, so these names replace the ones set there; for example, the
		// symbol field ends up named ticket.futures.field.symbol.
		addComponentNames();
	}

	private void addComponentNames() {
		symbolField.setName("ticket.futures.field.symbol");
		destinationCombo.setName("field.combobox.destination");
		exDestCombo.setName("field.exdest");
		sizeField.setName("field.size");
		displaySizeField.setName("field.display.size");
		jcbHeld.setName(HELD_CHECKBOX);
		expireDay.setName(EXPIRE_DAY);
		expireGTD.setName(EXPIRE_GTD);
	}

	protected JPanel initChangeViewButtonBar() {
		return null;
	}

	private void initComponents() {
		OrderEntryDefaults defaults = getDefaults();
		// Default set for the subscribed symbol root; setExpireButtonDefaults reads from it below.
		OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(getSubscribedSymbolRootString());

		symbolField.setColumns(6);
		symbolField.setMinimumSize(new Dimension(20, 20));
		symbolField.setFireOnLostFocus(true);
		symbolField.setSelectAllOnFocusGained(true);

		symbolDescLabel.setText("Symbol");

		// A keypad click goes to sizeField through the grid's helper, together with the current
		// symbol data, and focus returns to the size spinner so typing can continue.
		sizeButtonGrid = new SizeButtonGrid(SizeButtonGrid.SizeType.STOCK) {
			@Override
			public void buttonClicked(boolean isClearButton, boolean isReplaceSizeClickMode,
					IntegerOrStringWrapper quantity, boolean isRightClick) {
				super.updateSizeSpinnerValue(sizeField, isClearButton, isReplaceSizeClickMode, quantity, isRightClick,
						getSymbolData());
				sizeField.requestFocusInWindow();
			}
		};
		// A 2 by 3 keypad, filled first with the futures quantities; updateQtyButtons later
		// replaces them with values from the preferences.
		sizeButtonGrid.setGridSize(2, 3);
		sizeButtonGrid.setQuantityValues(SizeButtonGrid.defaultQuantitiesFutures);
		this.orderTypeButtonPanel = new ClickPadButtonsPanel(ClickPadData.getOrderTypeInstance());
		initSpinner(sizeField);
		sizeField.setValue(DEFAULT_SIZE);

		sizeLeavesFields.setColumns(SIZE_WIDTH_COLUMNS);
		sizeLeavesFields.setIncrement(getSymbolData());

		// LimitLenDocument caps the memo at 120 characters.
		this.memoTextField.setDocument(new LimitLenDocument(120, this.memoTextField));
		this.memoTextField.setColumns(10);

		initSpinner(displaySizeField);
		displaySizeField.setColumns(SIZE_WIDTH_COLUMNS);
		displaySizeField.setValue(DEFAULT_DISPLAY_SIZE);
		displaySizeField.setIncrement(DEFAULT_SIZE_INCREMENT);

		destinationCombo.setEnabled(false);
		// The prototype value fixes the combo's width regardless of the strategy names loaded
		// later.
		exDestCombo.setPrototypeDisplayValue("XXXXXXXXXX");
		exDestCombo.setMaximumRowCount(15);

		symbolField.setName("field.symbol");
		sizeField.setName("field.size");
		destinationCombo.setName("field.destination");
		exDestCombo.setName("field.sub.destination");

		sizeLeavesFields.init();

		initSpinnerMinimumSize(displaySizeField);

		initLabelMinimumSize(sizeLabel);
		initLabelMinimumSize(orderTypeLabel);
		initLabelMinimumSize(destinationLabel);
		initLabelMinimumSize(this.expireLabel);

		initComboMinimumSize(destinationCombo);
		initComboMinimumSize(exDestCombo);

		// set the checkbox state for Held/PauseHeld
		jcbHeld.setHeld(false);

		// expire day
		expireDay.setEnabled(true);
		// expire gtd
		expireGTD.setEnabled(false);

		// Grouping makes DAY and GTD mutually exclusive; GTD starts disabled until
		// updateExpireList or setDefaultsDeferred enables it.
		expireBG.add(expireDay);
		expireBG.add(expireGTD);

		// select the default expire button
		setExpireButtonDefaults(defaults, defaultSet);

		cancelAll.setEnabled(true);
		cancel5.setEnabled(true);
		cancel20.setEnabled(true);

		cancelBG.add(cancelAll);
		cancelBG.add(cancel5);
		cancelBG.add(cancel20);

		// At construction clickPadLayout and layoutName are still null, so the account default
		// comes from the defaults; it is added to the toolbar combo as an item.
		String account = ClickPadDefaultsUtil.getStringProperty(getSymbolData(), defaults, defaultSet,
				"oe.account.name", null, ACCOUNT_NAME, this.clickPadLayout, this.layoutName, this.layoutDefaults[0]);
		AccountComboBox accountField = getToolBar().getAccountComboBox();
		accountField.addItem(account);
	}

	/**
	 * Called once from doInit; each call creates fresh listener objects, and removeListeners
	 * detaches them.
	 */
	@Override
	public void addListeners() {
		super.addListeners();

		this.orderListener = new OrderTypeListener();
		this.expireListener = new ExpireListener();
		this.cancelListener = new CancelListener();
		// The message dialog is parented to the frame's active component as it is at this moment.
		this.showMessageListener = new ShowMessageActionListener(this.mainFrame.getActiveComp());

		cancelAll.addItemListener(this.cancelListener);
		cancel5.addItemListener(this.cancelListener);
		cancel20.addItemListener(this.cancelListener);

		expireDay.addItemListener(this.expireListener);
		expireGTD.addItemListener(this.expireListener);

		showMessage.addActionListener(this.showMessageListener);

		this.accountListener = new AccountListener();
		getToolBar().getAccountComboBox().addActionListener(this.accountListener);

		// add a listener for OE messages
		this.messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener("OEMessageReceivedEvent", this.messageListener);

		// add a listener for OE services changed
		this.serviceChangedListener = new OEServiceChangedListener(this, this);
		EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, this.serviceChangedListener);

		// add listener for view updates
		this.updateListener = new OEViewUpdateListener(this, this);
		EventRegistry.addListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, this.updateListener);

		// On a custom ticket settings event, a custom ticket chosen from preferences (not one
		// passed to the constructor) reloads its style when a newer version of that ticket exists.
		this.customTicketSettingsListener = new EREventListener(this) {
			@Override
			public void doEvent(EventObject event) {
				if (!(event instanceof CustomTicketSettingsEvent)) {
					return;
				}
				// receiving a notice that the custom ticket settings may be changed, changes may be applied
				if (ViewStyle.CUSTOM.equals(ClickPadViewOld.this.viewStyle)
						&& ClickPadViewOld.this.customTicket != null //
						&& !ClickPadViewOld.this.wizardCustomTicket) {

					// The same conditions are tested again on the event thread, since the style or
					// the ticket may change before the runnable runs.
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							if (ViewStyle.CUSTOM.equals(ClickPadViewOld.this.viewStyle) //
									&& ClickPadViewOld.this.customTicket != null //
									&& !ClickPadViewOld.this.wizardCustomTicket) {

								if (OECustomTicketUtil
										.isNewerCustomTicketAvailable(ClickPadViewOld.this.customTicket)) {

									// refresh the style and custom ticket
									updateDefaults(getDefaults(), false);
									updateViewPreferences();
								}
							}
						}
					});
				}
			}
		};
		EventRegistry.addListener("CUSTOM_TICKET_SETTINGS_EVENT", this.customTicketSettingsListener);

		symbolField.addSymbolTextFieldChangedListener(this);

		// Listen to see if user changed the number
		sizeField.addDocumentListener(new SizeDocListener());

		destinationCombo.addActionListener(this.destinationListener);

		this.exDestListener = new ExDestinationListener();
		exDestCombo.addActionListener(this.exDestListener);

		// Focus handling for Style A: tabbing forward out of the strategy combo moves focus into
		// the algo time fields, and focus that arrives by forward traversal marks the combo as
		// reached by keyboard.
		exDestCombo.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				exDestMouseFocused = false;
				if (isStyleA() && e instanceof FocusEvent
						&& e.getCause().toString().equals("TRAVERSAL_FORWARD")) {
					if (!exDestMouseFocused) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								setFocusAfterAlgoSelection();
							}
						});
					}
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				if (e instanceof FocusEvent
						&& e.getCause().toString().equals("TRAVERSAL_FORWARD")) {
					exDestMouseFocused = false;
				}
			}

		});

		// Entering the combo with the mouse marks a mouse selection, so the item listener below
		// moves focus once a strategy is picked.
		exDestCombo.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				exDestMouseFocused = true;
			}
		});

		// Only a SELECTED event in Style A after the mouse entered the combo moves focus. The move
		// is deferred so the combo finishes its own selection handling first, and the flag is
		// cleared afterwards.
		exDestCombo.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (isStyleA()) {
					if (e.getStateChange() == ItemEvent.SELECTED && exDestMouseFocused) {
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								setFocusAfterAlgoSelection();
								exDestMouseFocused = false;
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Detaches what addListeners attached and drops the references; the removals for the message,
	 * service and custom ticket events pass this view as the listener.
	 */
	@Override
	public void removeListeners() {
		super.removeListeners();

		cancelAll.removeItemListener(this.cancelListener);
		cancel5.removeItemListener(this.cancelListener);
		cancel20.removeItemListener(this.cancelListener);

		this.cancelListener = null;

		expireDay.removeItemListener(this.expireListener);
		expireGTD.removeItemListener(this.expireListener);

		this.expireListener = null;

		showMessage.removeActionListener(this.showMessageListener);
		this.showMessageListener = null;

		this.orderListener = null;
		getToolBar().getAccountComboBox().removeActionListener(this.accountListener);
		this.accountListener = null;

		EventRegistry.removeListener("OEMessageReceivedEvent", this);
		this.messageListener = null;

		EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, this);
		this.serviceChangedListener = null;

		EventRegistry.removeListener("CUSTOM_TICKET_SETTINGS_EVENT", this);
		this.customTicketSettingsListener = null;

		EventRegistry.removeListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, this.updateListener);
		this.updateListener = null;
	}

	/**
	 * The call without an argument leaves the view intact; only cleanup(true) disposes it.
	 */
	@Override
	public void cleanup() {
		cleanup(false);
	}

	public void cleanup(boolean cleanUpModel) {
		if (cleanUpModel) {
			dispose();
		}
	}

	/**
	 * Final teardown: afterwards symbolField is null, so the view must not be used again. Each
	 * spread leg is unsubscribed only if its data had arrived.
	 */
	@Override
	public void dispose() {
		removeListeners();

		unsubscribeSymbol(subscribedSymbolData, true);
		this.subscribedSymbolData = null;

		if (this.firstFutureOfSpreadSymbol != null) {
			unsubscribeSpreadSymbol(this.firstFutureOfSpreadSymbol, true);
			this.firstFutureOfSpreadSymbol = null;
		}

		if (this.secondFutureOfSpreadSymbol != null) {
			unsubscribeSpreadSymbol(this.secondFutureOfSpreadSymbol, true);
			this.secondFutureOfSpreadSymbol = null;
		}

		OEToolBar toolbar = getToolBar();
		if (toolbar != null) {
			toolbar.dispose();
		}

		if (this.algoStrategyParametersPanel != null) {
			this.algoStrategyParametersPanel.dispose();
		}

		this.symbolField.dispose();

		this.symbolField = null;

		// Clearing the map together with its flag lets getLayoutComponentMap rebuild from scratch
		// if it is called afterwards.
		this.layoutComponentMap.clear();
		this.layoutComponentMapInitialized = false;

		log.debug("disposed");
	}

	/**
	 * Selects the expire toggle whose label matches the default time in force, ignoring case. An
	 * empty default means DAY, and a value matching neither label leaves the current selection.
	 * The value is dereferenced directly, so a non-null result is assumed.
	 */
	private void setExpireButtonDefaults(OrderEntryDefaults defaults, OrderDefaultSet defaultSet) {
		String expire = ClickPadDefaultsUtil.getStringProperty(getSymbolData(), defaults, defaultSet,
				"oe.default.tif", null, TIME_IN_FORCE, this.clickPadLayout, this.layoutName,
				this.layoutDefaults[2]);
		if (expire.length() == 0) {
			expire = EXPIRE_DAY;
		}
		Enumeration e = expireBG.getElements();
		while (e.hasMoreElements()) {
			AbstractButton button = (AbstractButton) e.nextElement();
			if (expire.equalsIgnoreCase(button.getLabel())) {
				if (!button.isSelected()) {
					button.setSelected(true);
				}
			}
		}
	}

	protected void setButtonColor(JButton button, Color fgColor, Color bgColor) {
		button.setForeground(fgColor);
		button.setBackground(bgColor);
	}

	/**
	 * Uses the buy button background colour from OEColorDefaults for the buttons of the size,
	 * leaves and display size spinners.
	 */
	protected void setRenderedButtonsColor() {
		if (colorRenderedButtons) {
			Color bgColor = getBuySellColor();
			sizeLeavesFields.setButtonColor(bgColor);
			displaySizeField.setButtonColor(bgColor);
		}
	}

	private Color getBuySellColor() {
		Color buttonColor = null;
		buttonColor = OEColorDefaults.getColor(OEColorDefaults.makeKey(OEColorDefaults.TRADE_BUTTON.BUY,
				OEColorDefaults.COLOR_TYPE.BACKGROUND));
		return buttonColor;
	}

	/**
	 * Stops the spread leg updates for the given data; null is ignored.
	 */
	protected void unsubscribeSpreadSymbol(SymbolData symbolData, boolean doFlush) {
		if (symbolData != null) {
			symLog.debug(getClass().getName() + " un-subscribing to: " + symbolData.getSubscribedSymbolString());
			UserData.getMasterUser().getPortfolio()
					.removeSymbolChangedListener(symbolData, this.spreadSymbolChangeListener);
		}
	}

	/**
	 * Reads the keypad values oe.view.clickpad.qtyPadValue0, 1 and so on from the given defaults.
	 * There is one value for each index below the stock quantity array length minus one, and each
	 * falls back to the futures quantity at the same index. The values then go to the 2 by 3 grid.
	 */
	private void updateQtyButtons(OrderEntryDefaults localDefaults) {
		sizeButtonGrid.setGridSize(2, 3);
		List<SizeButtonGrid.IntegerOrStringWrapper> values = new ArrayList<SizeButtonGrid.IntegerOrStringWrapper>();
		for (int i = 0; i < SizeButtonGrid.defaultQuantitiesStock.length - 1; i++) {
			values.add(sizeButtonGrid.new IntegerOrStringWrapper(localDefaults.getProperty(null,
					"oe.view.clickpad.qtyPadValue" + Integer.toString(i),
					String.valueOf(SizeButtonGrid.defaultQuantitiesFutures[i]))));
		}
		sizeButtonGrid.setQuantityValues(values);
	}

	/**
	 * Gives the spinner's text field an empty 2/1/2/1 pixel border, reaching that field through a
	 * default editor when there is one.
	 */
	private void initSpinner(JSpinner spinner) {
		JComponent c = spinner.getEditor();
		if (c instanceof JSpinner.DefaultEditor) {
			c = ((JSpinner.DefaultEditor) c).getTextField();
		}
		if (c instanceof JTextField) {
			((JTextField) c).setBorder(BorderFactory.createEmptyBorder(2, 1, 2, 1));
		}
	}

	/**
	 * Style A shows the size label in bold; pack then resizes the view for the new font.
	 */
	@Override
	public void initFont(Font newFont) {
		super.initFont(newFont);
		if (isStyleA()) {
			Font f = getCurrentFont();
			f = f.deriveFont(f.getStyle() | Font.BOLD);
			sizeLabel.setFont(f);
		}
		pack();
	}

	/**
	 * Same adjustment as initFont, applied to later font changes.
	 */
	@Override
	public void changeFont(Font newFont) {
		super.changeFont(newFont);
		if (isStyleA()) {
			Font f = getCurrentFont();
			f = f.deriveFont(f.getStyle() | Font.BOLD);
			sizeLabel.setFont(f);
		}
		pack();
	}

	/**
	 * Switches the whole pad layout. When init is false and CUSTOM is requested, the ticket is
	 * reloaded from oe.view.clickpad.customTicketKey, and the style falls back to STYLEA if the
	 * key finds none. The chosen style is written back to the defaults, and the size spinners get
	 * that style's skin. The style's builder then refills mainStylePanel, and the market value
	 * fields learn which keys the new layout shows.
	 */
	private void setViewStyle(ViewStyle style, boolean init) {

		OEToolBar toolbar = getToolBar();
		if (toolbar != null) {
			toolbar.resetCustomComponents();
		}

		// Captured before the ticket may be reloaded; resetStyleDefaults uses it to restore label
		// colours that a custom ticket changed.
		boolean wasCustomTicket = this.customTicket != null;

		// if the style selected is custom and it is not during the creation of view
		// reset the custom ticket to current 'oe.view.clickpad.customTicketKey'
		if (style == ViewStyle.CUSTOM && !init) {
			String customTicketKey = getDefaults().getProperty(null, "oe.view.clickpad.customTicketKey");
			this.customTicket = OECustomTicketUtil.getCustomTicketFromKey(customTicketKey);
			if (this.customTicket == null) {
				// custom ticket was somehow deleted
				style = DEFAULT_CLICKPAD_VIEW_STYLE;
			}
		}

		this.viewStyle = style;

		// save view style in our defaults
		getDefaults().setProperty(null, "oe.view.clickpad.viewStyle", this.viewStyle.getPreferenceKey());

		displaySizeField.setVisible(true);

		sizeButtonGrid.clearCustomSettings();

		updateQtyButtons(getDefaults());

		resetStyleDefaults(wasCustomTicket);

		// Style A uses big vertical buttons for both size and display size, Style B only for size,
		// and Style C and CUSTOM use the normal skin; a custom ticket may still switch display
		// size to big buttons.
		if (style == ViewStyle.STYLEA) {
			sizeLeavesFields.setColumns(SIZE_WIDTH_COLUMNS);
			displaySizeField.setColumns(SIZE_WIDTH_COLUMNS);

			sizeLeavesFields.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);

			setStyleA();
		} else if (style == ViewStyle.STYLEB) {
			sizeLeavesFields.setColumns(SIZE_WIDTH_COLUMNS);
			displaySizeField.setColumns(SIZE_WIDTH_COLUMNS);

			sizeLeavesFields.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
			displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);

			setStyleB();
		} else if (style == ViewStyle.STYLEC) {
			sizeLeavesFields.setColumns(SIZE_WIDTH_COLUMNS);
			displaySizeField.setColumns(SIZE_WIDTH_COLUMNS);

			sizeLeavesFields.setStyle(SpinnerSkin.Style.NORMAL);
			displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);

			setStyleC();
		} else if (style == ViewStyle.CUSTOM) {
			sizeLeavesFields.setColumns(SIZE_WIDTH_COLUMNS);
			displaySizeField.setColumns(SIZE_WIDTH_COLUMNS);

			sizeLeavesFields.setStyle(SpinnerSkin.Style.NORMAL);
			displaySizeField.setStyle(SpinnerSkin.Style.NORMAL);

			setStyleCustomTicket();
		}

		// Only the keys that the current layout shows are initialized; the fixed style key sets
		// list none of these keys, so styles A, B and C pass an empty set.
		if (this.orderMktValueFields != null) {
			// collect the market value field keys used by the current layout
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

		adjustVisibleFields();

		adjustDisplaySizeState();

		// this sets the visibility state for the UI fields
		updateBrokerStrategySettingsPanel();

		// Reapplies the bold size label of Style A to the rebuilt layout and packs.
		initFont(getCurrentFont());

		// Skipped during construction.
		if (!init) {
			packVertically();
		}
	}

	/**
	 * Repacks only when the display size field's visibility actually changes.
	 */
	protected void adjustVisibleFields() {
		boolean displaySizeWasVisible = this.displaySizeField.isVisible();
		if (isStyleA()) {
			displaySizeField.setVisible(true);
		} else if (this.viewStyle == ViewStyle.STYLEB) {
			displaySizeField.setVisible(true);
		} else {
			displaySizeField.setVisible(true);
		}
		if (displaySizeWasVisible != this.displaySizeField.isVisible()) {
			packVertically();
		}
	}

	/**
	 * Enables the display size field and, in Style A, also forces it visible and repacks.
	 */
	public void adjustDisplaySizeState() {
		this.displaySizeField.setEnabled(true);

		if (this.isStyleA()) {
			this.displaySizeField.setVisible(true);
			packVertically();
		}
	}

	/**
	 * Resets the labels to their default texts, and their colors if the last style was a custom ticket.
	 */
	private void resetStyleDefaults(boolean lastWasCustomTicket) {
		this.symbolDescLabel.setText(SYMBOL_DESC);
		this.sizeLabel.setText(SIZE_LABEL);
		this.orderTypeLabel.setText(ORDER_TYPE_LABEL);
		this.destinationLabel.setText(DEST_LABEL);
		this.expireLabel.setText(EXPIRE_LABEL + SPACE);

		// reset to defaults ...
		if (this.orderMktValueFields != null) {
			this.orderMktValueFields.resetLabels();
		}

		// reset label colors to defaults
		if (lastWasCustomTicket) {
			final Color labelFg = LAFSettings.getLabelFgColor();
			this.sizeLabel.setForeground(labelFg);
			this.orderTypeLabel.setForeground(labelFg);
			this.destinationLabel.setForeground(labelFg);
			this.expireLabel.setForeground(labelFg);
			this.symbolDescLabel.initColors();
			this.jcbHeld.getCheckbox().setForeground(labelFg);
		}
	}

	/**
	 * Style A shows the frame title in the symbol description field, but a non-empty symbol
	 * description always replaces it.
	 */
	private void setStyleSpecificLabels() {
		if (isStyleA()) {
			String str = this.mainFrame.getTitle();
			if (Util.isNotEmpty(str)) {
				this.symbolDescLabel.setText(str);
			}
		} else if (this.viewStyle == ViewStyle.STYLEB) {
			this.destinationLabel.setText("Destination");
		} else if (this.viewStyle == ViewStyle.STYLEC) {
			this.destinationLabel.setText("Destination");
			this.sizeLabel.setText("Size");
		} else if (this.viewStyle == ViewStyle.CUSTOM) {
			// no custom style specific label modifications
		}

		// this will override the symbol description if it is set
		String str = getSymbolDescription();
		if (Util.isNotEmpty(str)) {
			this.symbolDescLabel.setText(str);
		}
	}

	/**
	 * Rebuilds mainStylePanel as four stacked rows with 5dlu side margins. The rows hold the
	 * symbol description with the toolbar's account label and combo; the size label and spinner
	 * above the keypad and the order type buttons; the expire toggles; and the cancel toggles.
	 * Adding the toolbar's account components here moves them, since a Swing component has only
	 * one parent.
	 */
	private void setStyleA() {
		this.mainStylePanel.removeAll();

		setStyleSpecificLabels();

		AccountComboBox accountField = getToolBar().getAccountComboBox();
		JLabel accountLabel = getToolBar().getAccountLabel();

		JPanel symbolPanel = new JPanel(new FormLayout("default", "default, 1dlu, default, default"));
		symbolPanel.add(this.symbolDescLabel, cell.xy(1, 1));
		symbolPanel.add(accountLabel, cell.xy(1, 3));
		symbolPanel.add(accountField, cell.xy(1, 4));

		sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);
		JPanel sizeFieldPanel = new JPanel(new FormLayout("default, 1dlu, default", "default"));
		sizeFieldPanel.add(sizeLeavesFields, cell.xy(1, 1));

		// This local panel shadows the field of the same name; only the local one is placed in the
		// layout.
		JPanel orderTypePanel = new JPanel(new FormLayout("fill:default:grow", //
				"0px:grow, default, default, 6px:grow"));
		orderTypePanel.add(this.orderTypeLabel, cell.xy(1, 2));
		orderTypePanel.add(this.orderTypeButtonPanel, cell.xy(1, 3));

		JPanel row1PanelA = new JPanel(new FormLayout("default", "default, 2dlu, default"));
		row1PanelA.add(sizeButtonGrid, cell.xy(1, 1));
		row1PanelA.add(orderTypePanel, cell.xy(1, 3));

		JPanel row1Panel = new JPanel(new FormLayout("default, 5dlu, fill:default:grow",
				"top:default:grow, top:default:grow, 1dlu, top:default:grow"));
		row1Panel.add(sizeLabel, cell.xy(1, 1));
		row1Panel.add(sizeFieldPanel, cell.xy(1, 2));
		row1Panel.add(row1PanelA, cell.xy(1, 4));

		JPanel row2Panel = new JPanel(new FormLayout("default", "pref, pref, pref"));
		row2Panel.add(this.expireLabel, cell.xy(1, 1));
		row2Panel.add(expireDay, cell.xy(1, 2));
		row2Panel.add(expireGTD, cell.xy(1, 3));

		JPanel row3Panel = new JPanel(new FormLayout("default", "pref, pref, pref, pref"));
		row3Panel.add(cancelLabel, cell.xy(1, 1));
		row3Panel.add(cancelAll, cell.xy(1, 2));
		row3Panel.add(cancel5, cell.xy(1, 3));
		row3Panel.add(cancel20, cell.xy(1, 4));

		this.mainStylePanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, 5dlu, pref, 3dlu, pref, 3dlu, pref"));
		this.mainStylePanel.add(symbolPanel, cell.xy(2, 2));
		this.mainStylePanel.add(row1Panel, cell.xy(2, 4));
		this.mainStylePanel.add(row2Panel, cell.xy(2, 6));
		this.mainStylePanel.add(row3Panel, cell.xy(2, 8));
	}

	/**
	 * Same rows as Style A, except that the Message button sits beside the size spinner and the
	 * keypad gap is 1dlu.
	 */
	private void setStyleB() {
		this.mainStylePanel.removeAll();

		setStyleSpecificLabels();

		AccountComboBox accountField = getToolBar().getAccountComboBox();
		JLabel accountLabel = getToolBar().getAccountLabel();

		JPanel symbolPanel = new JPanel(new FormLayout("default", "default, 1dlu, default, default"));
		symbolPanel.add(this.symbolDescLabel, cell.xy(1, 1));
		symbolPanel.add(accountLabel, cell.xy(1, 3));
		symbolPanel.add(accountField, cell.xy(1, 4));

		sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);
		JPanel sizeFieldPanel = new JPanel(new FormLayout("default, 1dlu, default", "default"));
		sizeFieldPanel.add(sizeLeavesFields, cell.xy(1, 1));
		sizeFieldPanel.add(showMessage, cell.xy(3, 1));

		JPanel orderTypePanel = new JPanel(new FormLayout("fill:default:grow", //
				"0px:grow, default, default, 6px:grow"));
		orderTypePanel.add(this.orderTypeLabel, cell.xy(1, 2));
		orderTypePanel.add(this.orderTypeButtonPanel, cell.xy(1, 3));

		JPanel row1PanelA = new JPanel(new FormLayout("default", "default, 1dlu, default"));
		row1PanelA.add(sizeButtonGrid, cell.xy(1, 1));
		row1PanelA.add(orderTypePanel, cell.xy(1, 3));

		JPanel row1Panel = new JPanel(new FormLayout("default, 5dlu, fill:default:grow",
				"top:default:grow, top:default:grow, 1dlu, top:default:grow"));
		row1Panel.add(sizeLabel, cell.xy(1, 1));
		row1Panel.add(sizeFieldPanel, cell.xy(1, 2));
		row1Panel.add(row1PanelA, cell.xy(1, 4));

		JPanel row2Panel = new JPanel(new FormLayout("default", "pref, pref, pref"));
		row2Panel.add(this.expireLabel, cell.xy(1, 1));
		row2Panel.add(expireDay, cell.xy(1, 2));
		row2Panel.add(expireGTD, cell.xy(1, 3));

		JPanel row3Panel = new JPanel(new FormLayout("default", "pref, pref, pref, pref"));
		row3Panel.add(cancelLabel, cell.xy(1, 1));
		row3Panel.add(cancelAll, cell.xy(1, 2));
		row3Panel.add(cancel5, cell.xy(1, 3));
		row3Panel.add(cancel20, cell.xy(1, 4));

		this.mainStylePanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, 5dlu, pref, 3dlu, pref, 3dlu, pref"));
		this.mainStylePanel.add(symbolPanel, cell.xy(2, 2));
		this.mainStylePanel.add(row1Panel, cell.xy(2, 4));
		this.mainStylePanel.add(row2Panel, cell.xy(2, 6));
		this.mainStylePanel.add(row3Panel, cell.xy(2, 8));
	}

	/**
	 * Same layout as Style B; the two styles differ in labels, spinner skins and which layout keys
	 * count as used.
	 */
	private void setStyleC() {
		this.mainStylePanel.removeAll();

		setStyleSpecificLabels();

		AccountComboBox accountField = getToolBar().getAccountComboBox();
		JLabel accountLabel = getToolBar().getAccountLabel();

		JPanel symbolPanel = new JPanel(new FormLayout("default", "default, 1dlu, default, default"));
		symbolPanel.add(this.symbolDescLabel, cell.xy(1, 1));
		symbolPanel.add(accountLabel, cell.xy(1, 3));
		symbolPanel.add(accountField, cell.xy(1, 4));

		sizeLeavesFields.setLayoutStyle(LayoutStyle.RowLayoutTopLabels);
		JPanel sizeFieldPanel = new JPanel(new FormLayout("default, 1dlu, default", "default"));
		sizeFieldPanel.add(sizeLeavesFields, cell.xy(1, 1));
		sizeFieldPanel.add(showMessage, cell.xy(3, 1));

		JPanel orderTypePanel = new JPanel(new FormLayout("fill:default:grow", //
				"0px:grow, default, default, 6px:grow"));
		orderTypePanel.add(this.orderTypeLabel, cell.xy(1, 2));
		orderTypePanel.add(this.orderTypeButtonPanel, cell.xy(1, 3));

		JPanel row1PanelA = new JPanel(new FormLayout("default", "default, 1dlu, default"));
		row1PanelA.add(sizeButtonGrid, cell.xy(1, 1));
		row1PanelA.add(orderTypePanel, cell.xy(1, 3));

		JPanel row1Panel = new JPanel(new FormLayout("default, 5dlu, fill:default:grow",
				"top:default:grow, top:default:grow, 1dlu, top:default:grow"));
		row1Panel.add(sizeLabel, cell.xy(1, 1));
		row1Panel.add(sizeFieldPanel, cell.xy(1, 2));
		row1Panel.add(row1PanelA, cell.xy(1, 4));

		JPanel row2Panel = new JPanel(new FormLayout("default", "pref, pref, pref"));
		row2Panel.add(this.expireLabel, cell.xy(1, 1));
		row2Panel.add(expireDay, cell.xy(1, 2));
		row2Panel.add(expireGTD, cell.xy(1, 3));

		JPanel row3Panel = new JPanel(new FormLayout("default", "pref, pref, pref, pref"));
		row3Panel.add(cancelLabel, cell.xy(1, 1));
		row3Panel.add(cancelAll, cell.xy(1, 2));
		row3Panel.add(cancel5, cell.xy(1, 3));
		row3Panel.add(cancel20, cell.xy(1, 4));

		this.mainStylePanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "5dlu, pref, 5dlu, pref, 3dlu, pref, 3dlu, pref"));
		this.mainStylePanel.add(symbolPanel, cell.xy(2, 2));
		this.mainStylePanel.add(row1Panel, cell.xy(2, 4));
		this.mainStylePanel.add(row2Panel, cell.xy(2, 6));
		this.mainStylePanel.add(row3Panel, cell.xy(2, 8));
	}

	/**
	 * Lets the custom ticket lay out the registered components. customTicket must be non-null;
	 * setViewStyle checks this only after a reload, so at construction it relies on the ticket
	 * given to the constructor.
	 */
	private void setStyleCustomTicket() {
		this.mainStylePanel.removeAll();

		setStyleSpecificLabels();

		// if the custom ticket has the big button display size field, set the display field to big button
		if (this.customTicket.containsFieldKey("field.display.bigButton")) {
			this.customTicket.setCustomLabelAlignment("field.display.bigButton", OECustomTicket.Align.CENTER);
			this.displaySizeField.setStyle(SpinnerSkin.Style.VERTICAL_BIG_BUTTONS);
		}

		final Map<String, OECustomTicketLayoutField> comps = getLayoutComponentMap();

		// if custom ticket has account field, set the label to use standard oe strings
		if (this.customTicket.containsFieldKey("field.account")) {
			final OECustomTicketLayoutField layoutField = comps.get("field.account");
			if (layoutField != null && layoutField.getLabelComponent() != null) {
				final Component comp = layoutField.getLabelComponent();
				if (comp instanceof JLabel) {
					((JLabel) comp).setText(OrderEntryStrings.ACCOUNT_STRING);
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}
		}

		// if custom ticket has refid field, set the label to use our custom string
		if (this.customTicket.containsFieldKey("field.refid")) {
			final OECustomTicketLayoutField layoutField = comps.get("field.refid");
			if (layoutField != null && layoutField.getLabelComponent() != null) {
				final Component comp = layoutField.getLabelComponent();
				if (comp instanceof JLabel) {
					((JLabel) comp).setText("Ref. ID");
					((JLabel) comp).setForeground(LAFSettings.getLabelFgColor());
				}
			}

		}

		// Runs after the account and ref ID labels receive their standard text, so custom labels
		// set on the ticket still override them.
		this.customTicket.applyCustomLabels(comps);

		JPanel fieldsPanel = this.customTicket.layoutTicket(comps);

		// Without a ticket button bar, an empty horizontal bar takes its place so the ticket panel
		// keeps its structure; that bar gets no minimum size.
		boolean hasButtonBar = true;
		JPanel buttonsBar = this.customTicket.layoutButtonBar(comps);
		if (buttonsBar == null) {
			hasButtonBar = false;
			buttonsBar = new LAFButtonbarPanel();
			buttonsBar.setLayout(new BoxLayout(buttonsBar, BoxLayout.X_AXIS));
			buttonsBar.setBorder(null);
		}

		fieldsPanel.setMinimumSize(new Dimension(200, 20));
		if (buttonsBar != null && hasButtonBar) {
			buttonsBar.setMinimumSize(new Dimension(200, 20));
		}

		JPanel fieldsPanelWithInsets = new JPanel(new FormLayout("5px, fill:default:grow, 5px", "2px, pref, 5px"));
		fieldsPanelWithInsets.add(fieldsPanel, this.cell.xy(2, 2));

		JLayer<JPanel> sweepOverLayer = null;
		// The JLayer wraps the fields so the sweep effect can paint over them on send.
		if (this.customTicket.getOnSendOptions().isShowVisualEffectOnSend()) {
			sweepOverLayer = new JLayer<JPanel>(fieldsPanelWithInsets);
			this.sweepOverLayerUI = new OECustomTicketSweepOverWaveLayerUI();
			sweepOverLayer.setUI(this.sweepOverLayerUI);
		}

		JPanel ticketPanel = new JPanel(new FormLayout("fill:default:grow", "pref, 3dlu, pref"));
		if (sweepOverLayer != null) {
			ticketPanel.add(sweepOverLayer, cell.xy(1, 1));
		} else {
			ticketPanel.add(fieldsPanelWithInsets, cell.xy(1, 1));
		}
		// the button bar is added as a collapsible item
		if (!this.isChangeTicket) {
			ticketPanel.add(new NCollapsiblePanel(buttonsBar), cell.xy(1, 3));
		}

		// Focus order, hot keys and field properties are applied last, once every component sits
		// in ticketPanel.
		this.customTicket.setFocusPolicy(ticketPanel, comps);
		this.customTicket.applyCustomHotKeys(this.mainFrame, ticketPanel, comps);
		this.customTicket.applyFieldPropertySettings(comps);

		this.mainStylePanel.setLayout(new FormLayout("fill:default:grow", "pref"));
		this.mainStylePanel.add(ticketPanel, this.cell.xy(1, 1));
	}

	/**
	 * Commits any typed but uncommitted text in the size, leaves and display size spinners.
	 */
	@Override
	public void commitSpinnerFields() {
		this.sizeLeavesFields.commitEditNotEmpty();
		this.displaySizeField.commitEditNotEmpty();
	}

	@Override
	public void requestInitialFocus() {
		requestInitialFocus(false);
	}

	/**
	 * Focus target, in order of precedence: the click-trading focus component, then the custom
	 * ticket's initial focus field, then the symbol field. The SizeLeavesComp container is
	 * replaced by its size spinner, and with inWindow false the request is deferred.
	 */
	@Override
	public void requestInitialFocus(boolean inWindow) {

		Component focusComp = null;
		if (this.viewStyle == ViewStyle.CUSTOM && this.customTicket != null) {
			// get the custom focus field if set ...
			String field = this.customTicket.getInitialFocusField();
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

		if (focusComp == sizeLeavesFields) {
			focusComp = sizeField;
		}

		if (clickTradingFocusComponent != null) {
			focusComp = clickTradingFocusComponent;
		}

		if (focusComp != null) {
			if (inWindow) {
				focusComp.requestFocusInWindow();
			} else {
				NSwingUtils.setFocusInvokeLater(focusComp);
			}
		}
	}

	/**
	 * Applies the order defaults for the current symbol to the ticket.
	 */
	@Override
	public void setDefaultsDeferred() {
		OrderEntryDefaults defaults = getDefaults();
		OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(getSubscribedSymbolRootString());

		// The value is dereferenced at once, so a non-null destination property is assumed.
		String dest = CustomDefaultsUtil.getStringProperty(getSymbolData(), defaults, defaultSet,
				"oe.default.destination", null);

		if (dest.equals("ARCX")) {
			dest = "ARCA";
		}

		// DestinationActionListener reacts to this combo's action events and refreshes the
		// destination-dependent controls, unless listenToDestinationChanges is off.
		destinationCombo.setSelectedItem(dest);
		updateMemo(defaults, defaultSet);
		updateRestriction(defaults, defaultSet);
		updateAccountType(defaults, defaultSet);
		updateCancelButtons();
		this.sizeButtonGrid.setEnabled(true);
		expireDay.setEnabled(true);
		expireGTD.setEnabled(true);
	}

	@Override
	public String getSymbolForTitle() {
		return super.getSymbolForTitle();
	}

	/**
	 * Builds "Click Pad - " followed by the exchange name, symbol, description and connection
	 * text, each only when non-empty. For example, exchange EXCH, symbol ABC, description Abc Corp
	 * and no connection text give "Click Pad - EXCH ABC: Abc Corp". While the view is hidden, the
	 * frame's current title is returned unchanged.
	 */
	@Override
	public String computeTitle() {

		if (!isVisible()) {
			// title must not be recomputed while the view is not visible
			return this.mainFrame.getTitle();
		}

		StringBuilder builder = new StringBuilder();
		String viewName = "Click Pad";

		String side = null;
		String exchangeName = null;
		String symbol = null;
		String symbolName = null;
		String connection = null;
		boolean ssxTest = false;

		if (this.subscribedSymbolData != null) {
			symbol = this.subscribedSymbolData.getDisplaySymbolString();
			symbolName = getSymbolDescription();

			// get proper order entry exchange code
			int exchangeInt = this.subscribedSymbolData.getExchangeInt();
			ExchangeCode exchangeCode = ExchangeUtil.getExchangeCode(exchangeInt);
			if (exchangeCode != null) {
				exchangeName = exchangeCode.getExchangeName();
			}

			ssxTest = SymbolDataUtil.isSSXRestrictionTestInEffect(this.subscribedSymbolData);
		}

		// Side effect: the tab name is updated even when no symbol is subscribed, in which case
		// the symbol passed is null.
		setTabName(this.mainFrame, symbol);
		connection = getConnectionTitleString(isConnected());

		if (Util.isNotEmpty(viewName)) {
			builder.append(viewName);
			if (ssxTest) {
				builder.append(SPACE).append(OrderEntryStrings.SSX_TEST_TITLEBAR_STRING);
			}
			builder.append(" - ");
		}

		if (Util.isNotEmpty(side)) {
			builder.append(side).append(SPACE);
		}

		if (Util.isNotEmpty(exchangeName)) {
			builder.append(exchangeName).append(SPACE);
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

	/**
	 * Only the visible current view of a normal ticket writes the frame title; change tickets
	 * never do.
	 */
	@Override
	public void updateTitle() {
		if (isCurrentView() && !this.isChangeTicket) {
			MainFrame mainFrame = this.getMainFrame();
			if (mainFrame != null) {
				if (isVisible()) {
					mainFrame.setTitle(computeTitle());
				}
			}
		}
	}

	@Override
	public void setTitle() {
		// Deferred through InvokeLater, so several calls in a row each queue their own update.
		new InvokeLater() {
			@Override
			public void run() {
				updateTitle();
			}
		}.invoke();
	}

	/**
	 * Required for OEViewUpdateListener
	 */
	@Override
	public OEView getOEView() {
		return this;
	}

	@Override
	public void handleUpdate(UpdateReceivedEvent evt) {
	}

	/**
	 * Reacts by message ID. IDs 7 and 61701 refresh the title. ID 65 refreshes the title, layout
	 * and defaults, forwards the event to the toolbar, then falls through into 52 unless the event
	 * came from an AccountListener. ID 52 updates the service unless a fast window load is in
	 * progress, and 61700 shows connection progress.
	 */
	@Override
	public void handleMessage(OEMessageReceivedEvent event) {
		OEMessage message = event.getMessage();
		final int id = message.getID();
		switch (id) {
		case 7:
		case 61701:
			setTitle();
			break;
		case 65: {
			setTitle();
			loadLayout();
			setDefaultsDeferred();
			if (getToolBar() != null) {
				getToolBar().handleMessage(event);
			}
			Object obj = event.getSource();
			if (obj instanceof AccountListener) {
				return;
			}
		}
		case 52:
			if (!WindowManager.isFastLoadInProgress()) {
				updateService(false);
			}
			break;
		case 61700: {
			// update the title
			OEFieldLong connectField = (OEFieldLong) message.findField(65310);
			// A count of 0 or less resets the title to the connecting text; each later message
			// appends one dot, so "Order Entry : Connecting." becomes "Order Entry :
			// Connecting..". The field is cast without a check, so such a message is expected to
			// carry it.
			int conn = connectField.getInteger();
			if (conn <= 0) {
				setTitle("Order Entry : Connecting.");
			} else {
				setTitle(getTitle() + ".");
			}
		}
			break;

		default:
			break;
		}
	}

	/**
	 * Only the global defaults change is handled, as a settings change, so doUpdateService reloads
	 * the defaults even when the old destination survives.
	 */
	@Override
	public void handleServiceMessage(OEServiceChangedEvent event) {
		final String service = (String) event.getService();
		if (service.equalsIgnoreCase("global.defaults.changed")) {
			// the service update is deferred
			updateService(true);
		}
	}

	/**
	 * Applies a fixed style only when it differs from the current one. CUSTOM is reapplied when no
	 * custom ticket is showing yet, or, for a ticket chosen from preferences, when the defaults
	 * name another ticket key or the stored ticket's timestamp differs. A ticket passed to the
	 * constructor stays as it is.
	 */
	public void updateViewStyle(ViewStyle newViewStyle, OrderEntryDefaults defaults) {
		// if there is a change, reset all the style defaults
		if (newViewStyle == ViewStyle.STYLEA && this.viewStyle != ViewStyle.STYLEA) {
			setViewStyle(ViewStyle.STYLEA, false);
			this.didComponentsChange = true;
			pack();
		} else if (newViewStyle == ViewStyle.STYLEB && this.viewStyle != ViewStyle.STYLEB) {
			setViewStyle(ViewStyle.STYLEB, false);
			this.didComponentsChange = true;
			pack();
		} else if (newViewStyle == ViewStyle.STYLEC && this.viewStyle != ViewStyle.STYLEC) {
			setViewStyle(ViewStyle.STYLEC, false);
			this.didComponentsChange = true;
			pack();
		} else if (newViewStyle == ViewStyle.CUSTOM) {
			boolean changed = false;
			if (this.viewStyle == ViewStyle.CUSTOM && this.customTicket != null) {
				// already showing a custom ticket; check if the custom ticket key in the defaults
				// no longer matches, or if the timestamp of the pref custom ticket differs
				if (!this.wizardCustomTicket) // if not a wizard based custom ticket interface
				{
					String customTicketKey = defaults.getProperty(null, "oe.view.clickpad.customTicketKey");
					String thisCustomTicketKey = this.customTicket.getTicketKey();

					if (Util.notEqual(customTicketKey, thisCustomTicketKey)) {
						// the key has changed , must update
						changed = true;
					} else {
						// check the timestamp of our local custom ticket vs the prefCustomTicket
						OECustomTicket prefCustomTicket = OECustomTicketUtil
								.getCustomTicketFromKey(customTicketKey);
						OECustomTicket thisCustomTicket = this.customTicket;

						if (thisCustomTicket != null && prefCustomTicket != null) {
							if (thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp()) {
								changed = true;
							}
						}
					}
				}
			} else {
				// not showing a custom ticket and style is selected as custom, do settings
				changed = true;
			}

			if (changed) {
				// if there is a change, reset all the style defaults
				setViewStyle(ViewStyle.CUSTOM, false);
				this.didComponentsChange = true;
				pack();
			}
		}
	}

	/**
	 * Makes the same decision as updateViewStyle without applying it; the two methods must be kept
	 * in step.
	 */
	private boolean isViewStyleChanged(ViewStyle newViewStyle, OrderEntryDefaults defaults) {
		boolean changed = false;

		if (newViewStyle == ViewStyle.STYLEA && this.viewStyle != ViewStyle.STYLEA) {
			changed = true;
		} else if (newViewStyle == ViewStyle.STYLEB && this.viewStyle != ViewStyle.STYLEB) {
			changed = true;
		} else if (newViewStyle == ViewStyle.STYLEC && this.viewStyle != ViewStyle.STYLEC) {
			changed = true;
		} else if (newViewStyle == ViewStyle.CUSTOM) {

			if (this.viewStyle == ViewStyle.CUSTOM && this.customTicket != null) {
				// already showing a custom ticket; check if the custom ticket key in the defaults
				// no longer matches, or if the timestamp of the pref custom ticket differs
				if (!this.wizardCustomTicket) // if not a wizard based custom ticket interface
				{
					String customTicketKey = defaults.getProperty(null, "oe.view.clickpad.customTicketKey");
					String thisCustomTicketKey = this.customTicket.getTicketKey();

					if (Util.notEqual(customTicketKey, thisCustomTicketKey)) {
						// the key has changed , must update
						changed = true;
					} else {
						// check the timestamp of our local custom ticket vs the prefCustomTicket
						OECustomTicket prefCustomTicket = OECustomTicketUtil
								.getCustomTicketFromKey(customTicketKey);
						OECustomTicket thisCustomTicket = this.customTicket;

						if (thisCustomTicket != null && prefCustomTicket != null) {
							if (thisCustomTicket.getTimestamp() != prefCustomTicket.getTimestamp()) {
								changed = true;
							}
						}
					}
				}
			} else {
				// not showing a custom ticket and style is selected as custom, do settings
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * Unknown or null keys map to STYLEA; for example, "styleX" gives STYLEA.
	 */
	protected ViewStyle mapOEStyleToViewStyle(String oeStyleStr) {
		ViewStyle style = ViewStyle.lookupPreferenceKey(oeStyleStr);
		if (style == null) {
			style = DEFAULT_CLICKPAD_VIEW_STYLE;
		}
		return style;
	}

	/**
	 * Deferred through InvokeLater; updateServiceNow instead waits for the update and also
	 * refreshes the toolbar accounts.
	 */
	@Override
	protected void updateService(final boolean isSettingsChange) {
		new InvokeLater() {
			@Override
			public void run() {
				doUpdateService(isSettingsChange);
			}
		}.invoke();
	}

	public void updateServiceNow(final boolean isSettingsChange) {
		try {
			new InvokeLater() {
				@Override
				public void run() {
					doUpdateService(isSettingsChange);
					getToolBar().updateAccounts();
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

	/**
	 * Turned off while doUpdateService rebuilds the destination list, so DestinationActionListener
	 * ignores the combo events caused by the rebuild.
	 */
	boolean listenToDestinationChanges = true;

	/**
	 * Copies the active services key from the global defaults, rebuilds the destination list and
	 * tries to keep the previous destination. If that destination is still listed and this is not
	 * a settings change, work stops there. Otherwise memo, restriction, account type and local
	 * defaults are reloaded from the global defaults, and the configured special handling notes
	 * are reloaded.
	 */
	private void doUpdateService(final boolean isSettingsChange) {
		OrderEntryDefaults gd = OESettingsData.getDefaults();

		String serviceProp = gd.getProperty(null, "oe.key.services");

		// update our defaults object, from the global defaults
		getDefaults().setProperty(null, "oe.key.services", serviceProp);

		OEServerConnection.getActiveService(serviceProp);
		Object oldSelectedDest = destinationCombo.getSelectedItem();

		listenToDestinationChanges = false;
		updateDests();
		if (oldSelectedDest != null) {

			// Example: if the old destination is still at index 2 and isSettingsChange is false,
			// index 2 is reselected and the method returns; after a settings change, or when the
			// destination is gone, the defaults are reloaded.
			final int index = destinationCombo.getItemIndex(oldSelectedDest);
			if (index > -1) {
				// reselect the previously selected destination
				destinationCombo.setSelectedIndex(index);
				listenToDestinationChanges = true;
				if (!isSettingsChange) {
					return;
				}
			}
		}
		// Reached when the old destination is gone or this is a settings change; the flag must be
		// back on before anything else selects a destination.
		listenToDestinationChanges = true;

		OrderDefaultSet defaultSet = gd.getOrderDefaultSet(getSubscribedSymbolRootString());
		updateMemo(gd, defaultSet);
		updateRestriction(gd, defaultSet);
		updateAccountType(gd, defaultSet);
		copyGlobalDefaultsToLocal(gd);
		updateDefaults(getDefaults(), false);
		if (this.specialHandlingInstructions != null) {
			this.specialHandlingInstructions.loadConfiguredNotes();
		}
	}

	/**
	 * Ignores changes this view announced itself, which avoids an echo between linked views;
	 * errors while setting the toolbar account number are only printed.
	 */
	@Override
	public void oeViewAccountChanged(OEMessageAccount account, Object source) {
		if (source == this) {
			return; // being called from within this view
		}
		setAccount(account);

		OEToolBar oetb = getToolBar();
		if (oetb != null) {
			try {
				oetb.setAccountNumber(account.getAccountNumber());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * When the view is shown without an account, the layout's initialAccount is tried first, then
	 * the preference account, and initialAccount is dropped on every call. Only a real change in
	 * visibility calls super.setVisible. On showing, the size is published, plugin events with
	 * codes 3, 6 and 7 are fired, the title is queued, and a symbol set while hidden is applied.
	 */
	@Override
	public void setVisible(boolean visible) {
		boolean wasVisible = isVisible();
		OEMessageAccount account = getAccountInfo();
		if (visible && account == null) {

			if (Util.isNotEmpty(this.initialAccount)) {
				setAccount(this.initialAccount);
			}

			account = getAccountInfo();

			if (account == null) {
				updatePrefAccount(true);
			}
		}
		this.initialAccount = null;

		if (visible != wasVisible) {
			super.setVisible(visible);

			if (visible) {
				publishSizeChange();

				// notify the plugins of the current state
				fireAutoPluginActionEvent(3);
				fireAutoPluginActionEvent(6);
				fireAutoPluginActionEvent(7);

				setTitle();
				// When this is the current view, setSymbol clears symbolSetWhenNotVisible;
				// otherwise the symbol stays pending.
				if (this.symbolSetWhenNotVisible != null) {
					setSymbol(this.symbolSetWhenNotVisible);
				}
			}
		}
	}

	@Override
	public OESymbolTextField getSymbolTextField() {
		return symbolField;
	}

	/**
	 * Plain document that accepts any insertion, then trims every character past maxSize and
	 * beeps; a maxSize of -1 turns the limit off.
	 */
	class LimitLenDocument extends PlainDocument {

		private int maxSize = -1;
		private JTextField field = null;

		public LimitLenDocument(int maxChars, JTextField field) {
			this.maxSize = maxChars;
			this.field = field;
		}

		@Override
		public void insertString(int insertOffset, String str, AttributeSet attr) throws BadLocationException {
			// Empty or null inserts are dropped before anything is written.
			if (Util.isEmpty(str)) {
				return;
			}

			int insertLen = str.length();

			// insert the chars normally first
			super.insertString(insertOffset, str, attr);

			if (this.maxSize == -1) {
				// if not limiting fields size return.
				return;
			}

			// get the whole field length
			int fieldLen = getLength();

			// if field is still in limit return
			if (fieldLen <= this.maxSize) {
				return;
			}

			// Example with maxSize 120: a 118 character text plus a 5 character paste at offset
			// 118 gives 123 characters, so characters 120 to 122 are removed and the caret goes to
			// 120. Inserting in the middle trims the end of the text rather than the new
			// characters. For instance, 3 characters inserted at offset 10 of a 119 character text
			// cut the last 2 characters and put the caret at 13.
			Toolkit.getDefaultToolkit().beep();

			// remove the chars beyond the limit
			super.remove(this.maxSize, fieldLen - this.maxSize);

			// position cursor accordingly
			int cursorOffs = insertOffset + insertLen;

			// check to see if the cursor is within the limits
			if (cursorOffs < this.maxSize) {
				if (this.field != null) {
					this.field.setCaretPosition(cursorOffs);
				}
			} else {
				// pos the cursor at the max end
				if (this.field != null) {
					this.field.setCaretPosition(this.maxSize);
				}
			}
		}

		@Override
		public void remove(int offs, int len) throws BadLocationException {
			super.remove(offs, len);
		}
	}

	/**
	 * Shows the current order message in a debug dialog, or an error when there is none; the owner
	 * component is fixed when addListeners runs.
	 */
	private class ShowMessageActionListener implements ActionListener {
		Component mainComponent;

		public ShowMessageActionListener(Component c) {
			this.mainComponent = c;

		}

		@Override
		public void actionPerformed(ActionEvent e) {

			if (currentOrderMessage != null) {
				OEUtil.showInDebugDialog(mainComponent, currentOrderMessage);
			} else {
				OEViewLogUtil.showErrorMessage("message.error.missing.symbol.data", mainComponent);
			}
		}

	}

	/**
	 * On each toolbar account selection with a known account, rewrites the account name and number
	 * fields of the current order message. It then sends plugins an event with code 2 and the
	 * account; replacement errors are printed, not rethrown.
	 */
	private class AccountListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			OEMessageAccount currentAccount = getAccountInfo();
			if (currentAccount != null) {
				// update our order message as needed here
				if (currentOrderMessage != null) {
					try {
						currentOrderMessage.replaceField(new OEFieldString(24, currentAccount.getAccountName()));
						currentOrderMessage.replaceField(new OEFieldLong(60, currentAccount.getAccountNumber()));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}

				// tell plugins which account was selected so they can update
				parentView.notifyPlugins(new AutoPluginActionEvent(parentView, 2, currentAccount));

			}
		}
	}

	private class WidthMatcherComponent extends JLabel {
		Component comp = null;

		public WidthMatcherComponent(Component comp) {
			this.comp = comp;
		}

		@Override
		public Dimension getPreferredSize() {
			Dimension pref = super.getPreferredSize();

			// match the width of the given component
			if (this.comp != null && comp.isVisible()) {
				pref.width = this.comp.getPreferredSize().width;
				pref.height = 1;
			} else {
				pref.width = 0;
				pref.height = 1;
			}
			return pref;
		}

		@Override
		public Dimension getMinimumSize() {
			return getPreferredSize();
		}
	}

	/** Action listener for term combo box of expire. */
	private class TermComboActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String displayText = EMPTY;

			Object obj = e.getSource();
			if (obj instanceof TermComboBox) {
				TermComboBox termCombo = (TermComboBox) obj;
				if (termCombo.isGTD()) {
					boolean showTime = true;
					OEFieldDestination dest = getSelectedDestination();
					if (!dest.allows(512)) {
						if (dest.allows3(8192)) {
							// use date field rather than datetime field
							showTime = false;
						}
					}
					termCombo.setGTD(getSymbolData(), showTime);
					OEFieldDateTime gtd = termCombo.getGTDEndDate();
					if (gtd != null) {
						// get display string depending on state of showTime
						if (showTime) {
							displayText = gtd.getDisplayString();
						} else {
							displayText = gtd.getDateDisplayString();
						}
					}
				}
				expireGTDLabel.setText(displayText);
				packVertically();
			}
		}
	}

	/** Change-in-Size document listener. */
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

		/**
		 * Inserts and attribute changes publish the size, but removals publish nothing, so a
		 * deletion alone leaves the published size as it was until the next insert.
		 */
		private void handleEvent() {
			publishSizeChange();
		}
	}

	/**
	 * Runs only for the current view, and not while sizeField is committing its own edit. A size
	 * below the display size resets display size to 0, as with size 100 and display 200. Otherwise
	 * the display maximum becomes the size, and the size is stored as initial order attribute 22
	 * on the parent view. Plugins then receive the size as a double string, such as "100.0", on a
	 * later event cycle.
	 */
	private void publishSizeChange() {
		// only if the current view
		if (isCurrentView() && !this.sizeField.isCommitting()) {

			// The flag covers only the synchronous part; the plugin notification runs after it has
			// been cleared.
			this.isSizeBeingEdited = true;

			if (this.sizeField.getInteger() < this.displaySizeField.getInteger()) {
				this.displaySizeField.setValue(0.0);
			} else {
				this.displaySizeField.setMaximum(this.sizeField.getInteger());

				OrderAttributes actionAttributes = parentView.getInitialOrderActionAttributes();
				actionAttributes.put(22, new IntegerAttribute(22, this.sizeField.getInteger()));
				parentView.setIntitialOrderActionAttributes(actionAttributes);
			}

			// tell plugins about new size ...
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					parentView.notifyPlugins(new AutoPluginActionEvent(sizeField, 4,
							String.valueOf(sizeField.getDouble())));
				}
			});

			this.isSizeBeingEdited = false;
		}
	}

	private void doSizeOverride(final int newSize, final boolean useMinimumValue) {

		int minSize = newSize;
		if (useMinimumValue) {

			if (this.isLaunchedByClickTrading && this.clickTradingSize > 0) {
				minSize = Math.min(minSize, this.clickTradingSize);
			} else {
				OrderDefaultSet defaultSet = getDefaults().getOrderDefaultSet(getFuturesSetID());

				if (defaultSet != null) {
					String sizeString = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(),
							defaultSet, "oe.default.initialSize");
					if (sizeString != null) {
						int defaultSize = Double.valueOf(sizeString).intValue();
						minSize = Math.min(minSize, defaultSize);
					}
				}
			}
		}
		if (minSize < 0) {
			minSize = 0;
		}

		this.sizeField.setValue(minSize);
	}

	/**
	 * Keys are the layout name, plus ".ClickPad", plus a suffix; for a layout named L1, the cancel
	 * key is "L1.ClickPad.cancel.orders". The view style key is appended without a separator, and
	 * saveLayout builds it the same way. Missing keys keep the current values. The account is
	 * applied at once only for the current view; otherwise it waits in initialAccount for
	 * setVisible.
	 */
	@Override
	public void loadLayout(String name, SettingsData layout) {
		super.loadLayout(name, layout);

		// append ClickPad to the name for it to be used as a key
		this.layoutName = name + ".ClickPad";

		this.clickPadLayout = layout;

		log.debug("Loading layout= " + this.layoutName);
		String layoutItem = layout.get(this.layoutName + ACCOUNT_NAME);
		if (layoutItem != null && layoutItem.length() > 0) {
			this.initialAccount = layoutItem;
			if (isCurrentView()) {
				setAccountIfPresent(layoutItem);
			}
		}
		layoutItem = layout.get(this.layoutName + ORDERTYPE_ID);
		if (layoutItem != null) {
			this.orderTypeSelected = layoutItem;
		}
		layoutItem = layout.get(this.layoutName + TIME_IN_FORCE);
		if (layoutItem != null) {
			this.expireSelected = layoutItem;
		}
		layoutItem = layout.get(this.layoutName + CANCEL_ORDERS);
		if (layoutItem != null) {
			this.cancelSelected = layoutItem;
		}

		this.sizeLeavesFields.doRevalidate();

		// A stored style goes through updateViewStyle, which rebuilds the pad only when the style
		// differs.
		ViewStyle style = this.viewStyle;
		String styleStr = layout.get(this.layoutName + "oe.view.clickpad.viewStyle");
		if (styleStr != null) {
			style = mapOEStyleToViewStyle(styleStr);
		}
		updateViewStyle(style, getDefaults());

		// load the custom button grid
		if (this.sizeButtonGrid != null) {
			this.sizeButtonGrid.loadLayout(this.layoutName, layout, getDefaults(), "oe.view.clickpad.qtyPadValue");
		}

		// load the font
		Font font = layout.getFont(name, getCurrentFont());
		font = setCurrentFont(font);
		getDefaults().setFont(font);

		// force ui manager delegate to reset our custom font
		initFont(font);
	}

	/**
	 * Selections are written only while connected, and only when they are neither null nor "None".
	 * The style is always written, the keypad values are saved by the grid, and the account
	 * display name only when an OEMessageAccount is selected.
	 */
	@Override
	public void saveLayout(String name, SettingsData layout) {
		super.saveLayout(name, layout);

		// append ClickPad to the name for it to be used as a key
		this.layoutName = name + ".ClickPad";

		this.clickPadLayout = layout;
		log.debug("Saving layout in Click Pad= " + this.layoutName);

		if (isConnected()) {
			if ((this.orderTypeSelected != null) && !this.orderTypeSelected.equalsIgnoreCase("None")) {
				layout.put(this.layoutName + ORDERTYPE_ID, this.orderTypeSelected);
			}
			if ((this.expireSelected != null) && !this.expireSelected.equalsIgnoreCase("None")) {
				layout.put(this.layoutName + TIME_IN_FORCE, this.expireSelected);
			}
			if ((this.cancelSelected != null) && !this.cancelSelected.equalsIgnoreCase("None")) {
				layout.put(this.layoutName + CANCEL_ORDERS, this.cancelSelected);
			}
		}

		// save the view style
		String style = this.viewStyle.getPreferenceKey();
		layout.put(this.layoutName + "oe.view.clickpad.viewStyle", style);
		log.debug("layout style= " + style);

		// save the custom button grid
		if (this.sizeButtonGrid != null) {
			this.sizeButtonGrid.saveLayout(this.layoutName, layout);
		}

		// update the account stored
		OEToolBar oeToolBar = getToolBar();

		if (oeToolBar != null) {
			Object selectedItem = getToolBar().getAccountComboBox().getSelectedItem();
			if (selectedItem instanceof OEMessageAccount) {
				OEMessageAccount account = (OEMessageAccount) selectedItem;
				String accountName = account.getDisplayName();
				if (accountName != null && accountName.length() > 0) {
					layout.put(this.layoutName + ACCOUNT_NAME, accountName);
				}
			}
		}
	}

	@Override
	public JComponent getOrderSizeComponent() {
		return this.sizeField;
	}

	/**
	 * A hidden view is never current. A visible view with a master view is current only if the
	 * master reports it as its current view; without a master, being visible is enough.
	 */
	private boolean isCurrentView() {
		boolean isCurrentView = isVisible();
		if (isCurrentView && this.masterView != null) {
			OEView view = this.masterView.getCurrentView();
			if (view == this) {
				isCurrentView = true;
			} else {
				isCurrentView = false;
			}
		}
		return isCurrentView;
	}

	/**
	 * Grows the parent dialog, or failing that the parent ILFrame, to its preferred size on the
	 * checked axes, and never shrinks it. For example, a 300x200 frame preferring 350x180 becomes
	 * 350x200 when both axes are checked. Returns the size before resizing, or null when the view
	 * is hidden, resizing is off, it is in a montage, or there is no parent.
	 */
	protected Dimension packIfLarger(boolean checkWidth, boolean checkHeight) {
		if (!isVisible()) {
			return null;
		}

		Dimension orig = null;

		validate();
		if (shouldResizeView() && !isOEMontage()) {
			JDialog dialog = getParentDialog(this);
			if (dialog != null) {
				boolean resize = false;
				orig = dialog.getSize();
				int width = orig.width;
				int height = orig.height;
				Dimension pref = dialog.getPreferredSize();
				if ((width < pref.width) && checkWidth) {
					resize = true;
					width = pref.width;
				}
				if ((height < pref.height) && checkHeight) {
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
					if ((width < pref.width) && checkWidth) {
						resize = true;
						width = pref.width;
					}
					if ((height < pref.height) && checkHeight) {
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
	 * Builds a new order message from the selected account, the subscribed symbol data and the
	 * current controls. Any exception, including a missing account or missing symbol data, is
	 * shown in a dialog and null is returned, so callers must check for null.
	 */
	public OEMessage getNewOrder() {
		OEMessage dataMessage = DataOEMessageFactory.createOEMessage(23, getAccountInfo());
		try {

			OEMessageAccount currentAccount = getAccountInfo();
			if (currentAccount == null) {
				throw new Exception("No Account selected");
			}

			dataMessage.addField(new OEFieldString(24, currentAccount.getAccountName()));
			dataMessage.addField(new OEFieldLong(60, currentAccount.getAccountNumber()));

			SymbolData symbolData = getSymbolData();

			dataMessage.addField(createFieldString(19, symbolData.getRentazoSymbol(), "Symbol", symbolData));

			// set the price base / precision
			dataMessage.addField(new OEFieldLong(350, getSymbolDisplayPriceBase()));

			dataMessage.addField(new OEFieldString(42, "NEO01"));
			dataMessage.addField(new OEFieldString(888, "NEO01"));
			dataMessage.addField(OESettingsData.getIDNum());
			dataMessage.addField(new OEFieldOrderID(17, getConnectID(), getSeqNum()));

			// The order type comes from orderTypeSelected, which OrderTypeListener or loadLayout
			// set.
			OEFieldOrderType oTypeField = getOrderType();
			dataMessage.addField(oTypeField);
			dataMessage.addField(new OEFieldLong(1201, symbolData.getVolAve20()));

			// get the tick size in decimals ...
			dataMessage.addField(new OEFieldDouble(1202, symbolData.getTickIncrement(getLastTradePrice())));
			SymbolAttributeData issuerAD = symbolData.getAttribute(1589);
			if (issuerAD != null) {
				dataMessage.addField(new OEFieldString(882, issuerAD.toString()));
			}

			dataMessage.addField(createField(22, SIZE_LABEL, this.sizeField));
			dataMessage.addField(new OEFieldAction(1));
			dataMessage.addField(createFieldExchange());

			// add the clearing broker field value ...
			if (CompanyBrand.isSAC()) {
				final OEToolBar toolbar = getToolBar();
				dataMessage.addField(new OEFieldString(826, toolbar.getSelectedClearingBroker()));
			}

			// add the DAY expire
			dataMessage.addField(createFieldTerm(EXPIRE_DAY, null));

			dataMessage.addField(new OEFieldLong(51, getConnectID()));

			// add the current price for validation
			OEUtil.addCurrentPrice(dataMessage, symbolData);

			// add the currency identifier
			OEUtil.addCurrency(dataMessage, symbolData);

			// add user defined data
			addUserData(dataMessage);

			// the order is not held
			dataMessage.addField(new OEFieldLong(892, 0));

			// if it's a custom destination
			String userDest = "";
			// A custom destination contributes its custom name; otherwise the selected
			// destination's display string is used, or an empty string when the selection is a
			// plain String.
			if (this.isCustomDest) {
				userDest = this.customDestName;
			} else {
				Object dest = this.destinationCombo.getSelectedItem();
				if (dest instanceof OEFieldDestination) {
					OEFieldDestination destField = (OEFieldDestination) dest;
					userDest = destField.getDisplayString();
				}
			}
			dataMessage.addField(new OEFieldString(888, userDest));

			// Add securityType field. 1 for future or spread, 2 for options and 3 for stock
			int securityType = 3;
			if (symbolData.isFuture() || symbolData.isFutureSpread()) {
				securityType = 1;
			} else if (symbolData.isOption()) {
				securityType = 2;

				// add contract size
				int contractSize = 0;
				// The contract size prefers the 32-bit attribute, falls back to the 64-bit one
				// truncated to int, and is sent only when positive.
				IntegerAD contractSizeAD = (IntegerAD) symbolData.getAttribute(1795);
				LongAD contractSizeAD64 = (LongAD) symbolData.getAttribute(1796);
				if (contractSizeAD != null) {
					contractSize = contractSizeAD.getIntValue();
				} else if (contractSizeAD64 != null) {
					contractSize = (int) contractSizeAD64.getLongValue();
				}

				if (contractSize > 0) {
					dataMessage.addField(new OEFieldLong(1298, contractSize));
				}
			}
			dataMessage.addField(new OEFieldLong(245, securityType));

			// append symbology
			OEUtil.appendSymbology(symbolData, dataMessage);

			// adjust with algo parameters
			appendAlgoParameters(dataMessage);

			// mark the order if the current algo strategy does not support replace
			if (currentAlgoStrategy != null && !currentAlgoStrategy.supportsReplace()) {
				dataMessage.addField(new OEFieldBoolean(1241, true));
			}

			// sent requested time
			long sentTimeL = OEServerConnection.getOEServerDateTimeBestGuess();
			dataMessage.addField(new OEFieldDateTime(435, sentTimeL));

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Exception: " + ex.getMessage());
			return null;
		}
		return dataMessage;
	}

	/**
	 * Minimum widths are 40 for spinners and labels and 60 for combos, all 18 pixels high, so the
	 * pad can shrink without collapsing these controls.
	 */
	private void initSpinnerMinimumSize(JSpinner spin) {
		initCompMinimumSize(spin, 40);
	}

	private void initComboMinimumSize(JComboBox combo) {
		initCompMinimumSize(combo, 60);
	}

	private void initLabelMinimumSize(JLabel label) {
		initCompMinimumSize(label, 40);
	}

	private void initCompMinimumSize(JComponent comp, int minWidth) {
		comp.setMinimumSize(new Dimension(minWidth, 18));
	}

	/**
	 * Builds the symbology from the portfolio's subscribe string for the typed symbol.
	 */
	private SymbologyInfo createSymbologyInfo(final String symbol) {
		final String subscribedSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
		return new SymbologyInfo(subscribedSymbol);
	}

	@Override
	protected OEFieldDestination getSelectedDestination() {
		return getSelectedDestination(true);
	}

	/**
	 * Returns the selected OEFieldDestination. For a String selection, it looks up the real
	 * destination by name and by the subscribed symbol's exchange, which is 0 without a symbol. If
	 * nothing is found, includeStrings decides: true gives the custom destination parent, or a new
	 * destination with id 0 named by the string, and false gives null.
	 */
	protected OEFieldDestination getSelectedDestination(boolean includeStrings) {
		OEFieldDestination dest = null;
		Object obj = destinationCombo.getSelectedItem();
		if (obj instanceof OEFieldDestination) {
			dest = (OEFieldDestination) obj;
		} else if (obj instanceof String) {
			// in case we were passed a string destination, see if we can get a real destination
			int exchange = 0;
			if (subscribedSymbolData != null) {
				exchange = subscribedSymbolData.getExchangeInt();
			}
			String realDestName = OEServerConnection.getRealDestinationName((String) obj, exchange);
			OEDestinations oeDestinations = OEServerConnection.getDestinations();
			if (oeDestinations != null) {
				dest = oeDestinations.findDestination(realDestName);
			}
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

	/**
	 * Reacts to a destination choice. "None" clears the dependent fields, any other String starts
	 * a custom destination, and a real destination refreshes the dependent controls. In that last
	 * case, when a current order message exists, its destination and strategy fields are also
	 * rewritten.
	 */
	private class DestinationActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (!listenToDestinationChanges) {
				return;
			}

			OEFieldDestination dest = null;

			// Reset first, so a previous custom destination does not carry over to a real one.
			ClickPadViewOld.this.isCustomDest = false;
			Object selectedItem = destinationCombo.getSelectedItem();
			if (selectedItem instanceof OEFieldDestination) {
				dest = (OEFieldDestination) selectedItem;
			} else if (selectedItem instanceof String) {
				if (OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
					// just clear the fields
					clearDestinationDependentFields();
				} else {
					// init our custom destination state info
					initCustomDest((String) selectedItem);
					dest = ClickPadViewOld.this.customDestParent;
				}
			}

			// if this was a real destination, not "None"
			if (dest != null) {
				// update the specific fields for this destination

				updateDestinationDependentFields(dest, true);
				if (currentOrderMessage != null) {
					try {
						// remove any existing strategy and instruction fields
						currentOrderMessage.deleteField(106);
						currentOrderMessage.deleteField(1244);
						currentOrderMessage.deleteField(173);

						// replace the destination fields
						currentOrderMessage.replaceField(createField(42, destinationLabel.getText(),
								destinationCombo, true));
						currentOrderMessage.replaceField(createField(885, destinationLabel.getText(),
								destinationCombo, true));

						String destName;
						if (ClickPadViewOld.this.isCustomDest) {
							destName = ClickPadViewOld.this.customDestName;
						} else {
							destName = dest.getDisplayString();
						}
						currentOrderMessage.replaceField(new OEFieldString(888, destName));

						// A strategy list adds both the strategy name and its display name, an
						// instruction list adds only the name, and "None" adds nothing. With the
						// strategy combo disabled, a market order to a destination of kind 2 still
						// carries the selected instruction.
						if (exDestCombo.isEnabled()) {
							// add any exdest info to the order message, which was removed above
							String name = exDestCombo.getSelectedStrategyName();
							String displayName = exDestCombo.getSelectedStrategyDisplayName();

							if (ClickPadViewOld.this.isCustomDest) {
								name = ClickPadViewOld.this.customDestStrategy;
							}

							if (name != null && !name.equals(AlgoStrategyNone.NONE_NAME)) {
								if (isStrategyList) {
									currentOrderMessage.addField(new OEFieldString(106, name));
									currentOrderMessage.addField(new OEFieldString(1244, displayName));
								} else {
									currentOrderMessage.addField(new OEFieldString(173, name));
								}
							}
						} else {
							if (dest != null && orderTypeSelected != null
									&& OEView.destinationIs(dest, 2)
									&& orderTypeSelected.equalsIgnoreCase("MKT")) {
								// add any exdest info to the order message, which was removed above
								String instruction = exDestCombo.getSelectedStrategyName();
								if (Util.isNotEmpty(instruction)) {
									currentOrderMessage.addField(new OEFieldString(173, instruction));
								}
							}
						}

					} catch (ValueUndefinedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	}

	private void updateDestinations(boolean resetDefaults) {
		clickPadLog.debug("");
		updateDests();
	}

	private void clearDestinationDependentFields() {
		updateDestinationDependentFields(null, false);
	}

	/**
	 * Order matters: the strategy list is rebuilt before display size, because updateDisplaySize
	 * reads the selected strategy. The clearing broker refresh runs only for a real destination
	 * when CompanyBrand.isSAC() is true.
	 */
	private void updateDestinationDependentFields(OEFieldDestination destination, boolean resetDefaults) {
		// update the clearing brokers ...
		if (destination != null && CompanyBrand.isSAC()) {
			getToolBar().updateClearingBrokers(getAccountInfo(),
					defaultBrokerRequiredByDestination(destination.getDisplayString()), false);
		}

		updateExDestList(destination, resetDefaults);
		updateExpireList(destination, resetDefaults);
		updateOrderTypes(destination, resetDefaults);
		updateDisplaySize(destination, resetDefaults);

		updateSpecialHandlingInstructions(destination, false);
	}

	/**
	 * Enables DAY and GTD according to the destination's expire list, reselects the default
	 * expire, and falls back to DAY as the stored selection; a null destination changes nothing.
	 */
	private void updateExpireList(OEFieldDestination destination, boolean resetDefaults) {
		if (destination != null) {
			Vector<String> expireList = getExpireList(destination);
			Collections.sort(expireList);
			if (expireList.contains(EXPIRE_DAY)) {
				expireDay.setEnabled(true);
			} else {
				expireDay.setEnabled(false);
			}
			if (expireList.contains(EXPIRE_GTD)) {
				expireGTD.setEnabled(true);
			} else {
				expireGTD.setEnabled(false);
			}
			// reset defaults
			OrderEntryDefaults defaults = getDefaults();
			OrderDefaultSet defaultSet = defaults.getOrderDefaultSet(getSubscribedSymbolRootString());
			setExpireButtonDefaults(defaults, defaultSet);
			if (this.expireSelected == null) {
				this.expireSelected = EXPIRE_DAY;
			}
		}
	}

	/**
	 * Fills up to six slots with the destination's order types that pass checkOrderTypeList, in
	 * OEFieldComparator order, so eight allowed types keep only the first six. Without a
	 * destination, only the default selection fills slot 0. The button panel is then emptied and
	 * asked to select the default.
	 */
	private void updateOrderTypes(OEFieldDestination destination, boolean resetDefaults) {
		clickPadLog.debug("");
		String defaultSelection = ClickPadDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(),
				getFuturesSetID(), "oe.default.orderType", ORDERTYPE_ID, this.clickPadLayout,
				this.layoutName, this.layoutDefaults[1]);

		this.orderTypeButtons[0] = null;
		this.orderTypeButtons[1] = null;
		this.orderTypeButtons[2] = null;
		this.orderTypeButtons[3] = null;
		this.orderTypeButtons[4] = null;
		this.orderTypeButtons[5] = null;

		if (destination != null) {
			Vector<OEFieldOrderType> orderTypeList = getOrderTypeList(destination);
			orderTypeList = checkOrderTypeList(orderTypeList);
			// sort the list
			Collections.sort(orderTypeList, new OEFieldComparator());

			int index = 0;
			for (OEFieldOrderType orderType : orderTypeList) {
				if (index < 6) {
					this.orderTypeButtons[index] = orderType.getDisplayString();
					index++;
				}
			}
		} else {
			// reset to just the default selection
			this.orderTypeButtons[0] = defaultSelection;
		}

		// remove all buttons
		this.orderTypeButtonPanel.removeAll();

		List<String> orderTypesList = new ArrayList<String>();
		Collections.addAll(orderTypesList, this.orderTypeButtons);
		this.orderTypeButtonPanel.select(defaultSelection);
	}

	/**
	 * Narrows the destination's order type list, in place, to the types the current strategy
	 * supports; a none strategy, an instruction, a null result or the same list leave it
	 * untouched.
	 */
	private void checkUpdateStrategyOrderTypes(OEFieldDestination destination) {
		// filter the order types on the current algo strategy
		Vector<OEFieldOrderType> list = getOrderTypeList(destination);
		if (currentAlgoStrategy != null && !currentAlgoStrategy.isNoneStrategy()
				&& !currentAlgoStrategy.isInstruction()) {
			List<OEFieldOrderType> strategyList = currentAlgoStrategy.getOrderTypes(list);
			if (strategyList != null && strategyList != list) {
				list.clear();
				list.addAll(strategyList);
			}
		}
	}

	/**
	 * Writes the default memo only when it differs from the field's text; the field gets the
	 * trimmed text, while the order message gets the text as stored.
	 */
	private void updateMemo(OrderEntryDefaults defaults, OrderDefaultSet defaultSet) {
		String memo = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet,
				"oe.default.memo", null);
		if (memo != null) {
			String prevMemo = this.memoTextField.getText();
			if (!memo.equals(prevMemo)) {
				this.memoTextField.setText(memo.trim());
				if (currentOrderMessage != null) {
					currentOrderMessage.replaceField(new OEFieldString(883, memo));
				}
			}
		}
	}

	/**
	 * The restriction falls back to "Part" when there is no default set or the default is empty.
	 */
	private void updateRestriction(OrderEntryDefaults defaults, OrderDefaultSet defaultSet) {
		String fill = null;
		if (defaultSet != null) {
			fill = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet,
					"oe.default.part");
		}
		if (Util.isEmpty(fill)) {
			fill = "Part";
		}
		if (currentOrderMessage != null) {
			currentOrderMessage.replaceField(new OEFieldRestrictions(fill));
		}
	}

	/**
	 * Account type: margin only gives 2, cash only gives 1, and both use the
	 * oe.default.accountType preference when a default set exists; anything else stays 1. For
	 * example, an account of both types with the margin label gives 2. Errors are only printed.
	 */
	private void updateAccountType(OrderEntryDefaults defaults, OrderDefaultSet defaultSet) {
		try {
			// 1 = cash, 2 = margin
			int accountType = 1;

			OEMessageAccount account = getAccountInfo();

			if (account != null) {
				boolean marginAccount = account.isTypeMargin();
				boolean cashAccount = account.isTypeCash();

				if (marginAccount && !cashAccount) {
					accountType = 2;
				} else if (!marginAccount && cashAccount) {
					accountType = 1;
				} else if (marginAccount && cashAccount && defaultSet != null) {
					String atype = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), defaultSet,
							"oe.default.accountType");
					if (Util.equals(atype, OrderEntryFieldStrings.LABEL_ATYPE_MARGIN)) {
						accountType = 2;
					} else if (Util.equals(atype, OrderEntryFieldStrings.LABEL_ATYPE_CASH)) {
						accountType = 1;
					}
				}
			}

			if (currentOrderMessage != null) {
				currentOrderMessage.replaceField(new OEFieldAccountType(accountType));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects the cancel toggle whose label matches the stored selection, ignoring case, so
	 * "delete 5" selects "Delete 5"; nothing happens when no selection is stored.
	 */
	private void updateCancelButtons() {
		Enumeration e;
		AbstractButton button;
		// now update the cancel buttons according to the stored value
		if (this.cancelSelected == null) {
			return;
		}
		e = cancelBG.getElements();
		while (e.hasMoreElements()) {
			button = (AbstractButton) e.nextElement();
			if (cancelSelected.equalsIgnoreCase(button.getLabel())) {
				if (!button.isSelected()) {
					button.setSelected(true);
				}
			}
		}
	}

	// check that defaults order type is good
	protected Vector<OEFieldOrderType> checkOrderTypeList(Vector<OEFieldOrderType> orderTypeList) {
		// Walks backwards, so removing an entry does not shift the entries still to be checked;
		// for example, LMT, MKT, LOC becomes LMT, LOC. The list is changed in place and also
		// returned.
		for (int x = orderTypeList.size() - 1; x >= 0; x--) {
			String type = orderTypeList.get(x).getDisplayString();
			// remove ones that are not on the list
			if (!validOrderTypes.contains(type)) {
				orderTypeList.remove(x);
			}
		}
		return orderTypeList;
	}

	private void updateComboSelection(JComboBox combo, Object defaultSelection, Object lastSelection,
			boolean resetDefaults) {

		if (combo == null || combo.getItemCount() <= 0) {
			return;
		}
		if (resetDefaults) {
			if (defaultSelection != null) {
				combo.setSelectedItem(defaultSelection);
			}
			// we may not have included the defaultSelection in the choices of the combo
			if (combo.getSelectedIndex() == -1) {
				if (lastSelection != null) {
					combo.setSelectedItem(lastSelection);
				}
			}
		} else {
			if (lastSelection != null) {
				combo.setSelectedItem(lastSelection);
			}
			if (combo.getSelectedIndex() == -1) {
				if (defaultSelection != null) {
					combo.setSelectedItem(defaultSelection);
				}
			}
		}

		// in case all else fails...
		if (combo.getSelectedIndex() == -1) {
			// try market order
			OEFieldOrderType otype = new OEFieldOrderType(1);
			combo.setSelectedItem(otype);
			if (combo.getSelectedIndex() == -1) {
				// fall back to the first element of the list
				combo.setSelectedIndex(0);
			}
		}
	}

	/**
	 * Display size is enabled when the destination allows flag 1024, except for one destination
	 * prefix combined with one named strategy, and is always enabled when there is no destination.
	 * With resetDefaults, the default display size is loaded, using increment type 2 for
	 * destinations of kind 3 and type 1 otherwise. The maximum always follows the size field, so
	 * size 300 caps display size at 300.
	 */
	private void updateDisplaySize(OEFieldDestination destination, boolean resetDefaults) {
		clickPadLog.debug("");
		boolean enable = false;
		if (destination != null) {
			enable = destination.allows(1024);
			String exDest = exDestCombo.getSelectedStrategyDisplayName();
			if (exDest != null) {
				String destString = destination.getDestination();
				// no display size for JPMS-SOR & Stealth
				if (destString.toUpperCase().startsWith("JPMS-SOR") && "Stealth".equalsIgnoreCase(exDest)) {
					enable = false;
				}
			}
			displaySizeField.setEnabled(enable);
		} else {
			// display size is enabled when no dest is selected
			displaySizeField.setEnabled(true);
		}
		if (resetDefaults) {
			OrderEntryDefaults localDefaults = getDefaults();
			int defaultDisplaySize = CustomDefaultsUtil.getIntProperty(getSymbolData(), localDefaults,
					getFuturesSetID(), "oe.default.displaySize", DEFAULT_DISPLAY_SIZE);
			if (destinationIs(destination, 3)) {
				displaySizeField.setIncrementType(2, defaultDisplaySize);
			} else {
				displaySizeField.setIncrementType(1, defaultDisplaySize);
			}
			displaySizeField.setValue(Double.valueOf(defaultDisplaySize));
		}
		displaySizeField.setMaximum(sizeField.getInteger());

		adjustDisplaySizeState();
		adjustVisibleFields();
	}

	/**
	 * Rebuilds the strategy combo for a destination with its action listener detached, so
	 * selections made during the rebuild do not reach ExDestinationListener; the listener is
	 * reattached on every path. A custom destination gets a list built from its name plus its
	 * strategy, and is treated as a strategy list. A real destination sets isStrategyList and
	 * exDestIsInstruction from its list, then selects the choice from getDefaultExDestSelection,
	 * else the first item, else nothing.
	 */
	private void updateExDestList(OEFieldDestination destination, boolean resetDefaults) {
		clickPadLog.debug("");
		// disable the listener while the combo is being changed
		exDestCombo.removeActionListener(this.exDestListener);
		// in any case, we must remove existing, no longer valid members ...
		exDestCombo.removeAllItems();
		SymbolData symbolData = getSubscribedSymbolData();

		if (this.isCustomDest) {
			// use our custom destination item
			AlgoStrategyList strategyList = new AlgoStrategyList(customDestName, symbolData);
			strategyList.addAlgoStrategyIfMissing(customDestStrategy);
			exDestCombo.setAlgoStrategyList(strategyList);
			// assume this is a strategy list
			this.isStrategyList = true;
		} else if (destination != null) {

			exDestCombo.setEnabled(true);
			String lastSelection = exDestCombo.getSelectedStrategyName();
			if (resetDefaults) {
				lastSelection = null;
			}

			String symbolString = getSubscribedSymbolRootString();

			// get the list for the current destination
			AlgoStrategyList strategyList = AlgoStrategyUtil.getStrategyList(destination.getDestination(),
					symbolData, true, true);
			if (strategyList.isStrategyList()) {
				this.exDestIsInstruction = false;
				this.isStrategyList = true;
			} else {
				this.exDestIsInstruction = true;
				this.isStrategyList = false;
			}
			exDestCombo.setAlgoStrategyList(strategyList);
			String exdest = getDefaultExDestSelection(destination, symbolString, strategyList, this.isStrategyList,
					lastSelection);
			if (Util.isNotEmpty(exdest)) {
				exDestCombo.setSelectedItem(exdest);
			} else if (exDestCombo.getItemCount() > 0) {
				exDestCombo.setSelectedIndex(0);
			} else {
				exDestCombo.setSelectedIndex(-1);
			}
			// On a change ticket the strategy stays locked unless it may change on a change order.
			if (this.isChangeTicket && !isStrategyMutableOnChangeOrder()) {
				exDestCombo.setEnabled(false);
			}
			boolean doCustom = this.viewStyle == ViewStyle.CUSTOM && this.customTicket != null;
			if (doCustom) {
				// if a custom label has been assigned, the label will be updated elsewhere
				if (this.customTicket.isUseCustomLabels()) {
					String prefLabel = this.customTicket.getCustomLabel("field.broker.strategy", null);
					if (prefLabel != null) {
						doCustom = false;
					}
				}
			}
		}

		this.exDestCombo.addActionListener(this.exDestListener);

		// this sets the visibility state for the UI fields
		updateBrokerStrategySettingsPanel();
	}

	private String getDefaultExDestSelection(OEFieldDestination destination, String symbolString,
			AlgoStrategyList exDestList, boolean isStrategy, String lastSelection) {
		String selection = null;
		// $1. use the last selection if it exists
		if (Util.isNotEmpty(lastSelection) && exDestList.contains(lastSelection)) {
			selection = lastSelection;
		}
		// Example: a last selection "A" missing from the list, a preferred destination matching
		// this one and a listed preferred strategy "B" give "B"; null is returned when none of the
		// four steps applies.
		if (Util.isEmpty(selection)) {
			// $2. if preference goes in line with destination selected for the security, use the pref exdest
			String prefDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString,
					"oe.default.destination");
			if (Util.equals(destination.getDestination(), prefDest)
					|| Util.equals(destination.getDisplayString(), prefDest)) {
				String prefExDest;

				// lookup the strategy or the instruction default, depending on the list type
				if (isStrategy) {
					prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString,
							"oe.default.exdest");
				} else {
					prefExDest = CustomDefaultsUtil.getStringProperty(getSymbolData(), getDefaults(), symbolString,
							"oe.default.instruction");
				}

				if (Util.isNotEmpty(prefExDest) && exDestList.contains(prefExDest)) {
					selection = prefExDest;
				}
			}
		}
		if (Util.isEmpty(selection)) {
			// $3. if the destination has a default exdest, use that exdest as default ...
			String defaultExDest = OEDestinations.getDefaultExDestination(destination.getDestination(), exDestList
					.getNameList());
			if (Util.isNotEmpty(defaultExDest) && exDestList.contains(defaultExDest)) {
				selection = defaultExDest;
			}
		}
		if (Util.isEmpty(selection) && exDestList.contains(OrderEntryStrings.NONE_STRING)) {
			// $4. use "None"
			selection = OrderEntryStrings.NONE_STRING;
		}

		return selection;
	}

	/**
	 * For destinations of kind 2, disables display size for one named strategy on listed symbols
	 * and another on the rest, then refreshes the algo panel.
	 */
	private class ExDestinationListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			String exDestName = exDestCombo.getSelectedStrategyDisplayName();
			OEFieldDestination dest = getSelectedDestination();
			if ((dest != null) && (OEView.destinationIs(dest, 2))) {
				if (isListed()) {
					if (exDestName.equals("DOT")) {
						displaySizeField.setEnabled(false);
					}
				} else {
					if (exDestName.equals("Hunter")) {
						displaySizeField.setEnabled(false);
					}
				}
			}

			updateBrokerStrategySettingsPanel();
		}
	}

	private void updateSubDestinationsForIncaPegging() {
		OEFieldDestination destField = null;
		String destName = null;
		Object obj = this.destinationCombo.getSelectedItem();
		if (obj instanceof OEFieldDestination) {
			destField = (OEFieldDestination) obj;
			destName = destField.getDestination();
		}
		if (this.isCustomDest) {
			destField = this.customDestParent;
			destName = this.customDestName;
		}

		if (destField != null) {
			AlgoStrategyList list = AlgoStrategyUtil
					.getStrategyListForIncaPegging(destName, getSubscribedSymbolData());
			exDestCombo.setAlgoStrategyList(list);
			// special case
			if (destinationIs(2)) {
				exDestCombo.setSelectedItem("Brut-Out");
			}
		} else {
			AlgoStrategyList list = new AlgoStrategyList(destName, getSubscribedSymbolData());
			exDestCombo.setAlgoStrategyList(list);
		}

	}

	/**
	 * Works only in Style A, with an extra-info strategy view whose panel is a
	 * BrokerStrategySettingsPanel in expanded mode. Adjacent entry panels are scanned in pairs:
	 * the first pair sets start and end, a pair that begins with a start time replaces them, and a
	 * required panel after an end time becomes the next target. For example, Start, End and a
	 * required Volume panel put focus on Start, make Start tab on to End, and make End tab on to
	 * Volume.
	 */
	private void setFocusAfterAlgoSelection() {
		if (currentAlgoStrategyView == null) {
			return;
		}
		if (!(currentAlgoStrategyView instanceof AlgoStrategyViewExtraInfo)) {
			return;
		}

		BrokerStrategySettingsPanel brokerStrategySettingsPanel = null;
		JPanel panel = currentAlgoStrategyView.getAlgoPanel();
		if (panel instanceof BrokerStrategySettingsPanel) {
			brokerStrategySettingsPanel = (BrokerStrategySettingsPanel) panel;
		}
		if (!isStyleA() || brokerStrategySettingsPanel == null || !isBrokerFieldsExpanded()) {
			return;
		}

		OEDestinationExtraInfoEntryPanel startTime = null;
		OEDestinationExtraInfoEntryPanel endTime = null;
		OEDestinationExtraInfoEntryPanel endTimeNext = null;
		OEDestinationExtraInfoEntryPanel previous = null;
		if (brokerStrategySettingsPanel.getDestinationExtraInfoPanels().size() == 1) {
			startTime = brokerStrategySettingsPanel.getDestinationExtraInfoPanels().get(0);
		} else {
			for (OEDestinationExtraInfoEntryPanel p : brokerStrategySettingsPanel.getDestinationExtraInfoPanels()) {
				if (previous == null) {
					previous = p;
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
				if (previous.getEntryInfo().isEndTime() && p.isRequired()) {
					endTimeNext = p;
				}
				previous = p;
			}
		}
		if (startTime != null) {
			if (startTime.getSelectedComponent() instanceof NTimeSpinner) {
				((NTimeSpinner) startTime.getSelectedComponent()).setFocus();
				if (endTime != null) {
					((NTimeSpinner) startTime.getSelectedComponent()).setAutoTabOutComponent(endTime
							.getSelectedComponent());
				}
			} else {
				startTime.getSelectedComponent().requestFocus();
			}
			if (endTime != null && endTimeNext != null) {
				if (endTime.getSelectedComponent() instanceof NTimeSpinner) {
					((NTimeSpinner) endTime.getSelectedComponent()).setAutoTabOutComponent(endTimeNext
							.getSelectedComponent());
				}
			}
		}
	}

	/**
	 * Built from the stored code; OrderTypeListener shows how button labels map to codes.
	 */
	private OEFieldOrderType getOrderType() {
		return new OEFieldOrderType(this.orderTypeSelected);
	}

	protected void orderTypeChanged() {
	}

	private boolean isDestinationSelected() {
		boolean isDestination = false;
		Object obj = destinationCombo.getSelectedItem();
		if (obj == null) {
			return isDestination;
		}
		if (!OrderEntryStrings.NONE_STRING.equals(obj)) {
			isDestination = true;
		}
		return isDestination;
	}

	/**
	 * A market maker parent frame supplies its own title.
	 */
	@Override
	protected String getTitle() {
		if (this.np instanceof OEMMParentFrame) {
			return ((OEMMParentFrame) this.np).getTitle();
		}
		return super.getTitle();
	}

	@Override
	public void setAccount(OEMessage message) {
		super.setAccount(message);
	}

	/**
	 * A null account is ignored and keeps the current one.
	 */
	@Override
	public void setAccount(OEMessageAccount account) {
		if (account != null) {
			super.setAccountInfo(account);
		}
	}

	@Override
	public void setAccount(String accountName) {
		super.setAccount(accountName);
	}

	/**
	 * The source checks on these linked-view callbacks skip notifications this view sent itself.
	 */
	@Override
	public void oeViewLockedChanged(boolean locked, Object source) {
		if (source == this) {
			return; // being called from within this view
		}
		OEToolBar toolBar = getToolBar();
		if (toolBar != null) {
			toolBar.setWindowLayoutLocked(locked);
		}
	}

	@Override
	public void oeViewToolBarVisible(boolean visible, Object source) {
		if (source == this) {
			return; // being called from within this view
		}
		// Toggles only on a real difference, since toggleToolBar flips the current state.
		if (super.isToolBarVisible() != visible) {
			super.toggleToolBar();
		}
	}

	private void initCheckBox(JCheckBox checkbox) {
		checkbox.setBorder(BorderFactory.createEmptyBorder());
		checkbox.setMargin(new Insets(0, 0, 0, 0));
	}

	public void clearUnlockedFields() {
		clearAllFields();
	}

	/**
	 * Clears the symbol text, size, leaves and display size, and sets the destination to "None",
	 * which clears the dependent fields through the destination listener. It also releases the
	 * held state and empties the special handling instructions.
	 */
	private void clearAllFields() {
		this.symbolField.setText("");
		this.sizeLeavesFields.clearAllFields();
		this.displaySizeField.setValue(0.0);
		this.destinationCombo.setSelectedItem(OrderEntryStrings.NONE_STRING);
		this.jcbHeld.setHeld(false);
		updateSpecialHandlingInstructions(null, true);
	}

	private void disableDisplaySize() {
		if (displaySizeField.isEnabled()) {
			displaySizeField.setEnabled(false);
			adjustVisibleFields();
		}
	}

	private void enableDisplaySize(OEFieldDestination dest) {
		updateDisplaySize(dest, false);
	}

	private Boolean lastWasLimit = null;
	private Boolean lastWasStop = null;

	/**
	 * Lets the view decide, for each strategy display name, whether the combo enables it.
	 */
	private class StrategyComboBox extends AlgoStrategyComboBox {

		@Override
		public boolean enableStrategyDisplayName(String name) {
			return enableInstruction(name);
		}

	}

	private boolean enableInstruction(String valueStr) {
		boolean enableIt = true;
		if (valueStr != null) {
			if (destinationIs(2)) {

			}
		}
		return enableIt;
	}

	private class ViewItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JCheckBoxMenuItem) {
				JCheckBoxMenuItem jc = (JCheckBoxMenuItem) obj;
				setIsLinked(jc.isSelected());
			}
		}
	}

	/**
	 * Stores the code of the selected order type button: "Stop LMT" becomes SLMT, "Stop MKT"
	 * becomes SMKT, and any other label is kept as is, matching the codes the ticket allows. The
	 * current order message gets the new type.
	 */
	private class OrderTypeListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JToggleButton) {
				int state = e.getStateChange();
				JToggleButton jtb = (JToggleButton) obj;

				if (state == ItemEvent.SELECTED) {
					orderTypeSelected = jtb.getLabel();

					if (jtb.getLabel().equalsIgnoreCase("Stop LMT")) {
						orderTypeSelected = "SLMT";
					} else if (jtb.getLabel().equalsIgnoreCase("Stop MKT")) {
						orderTypeSelected = "SMKT";
					} else {
						orderTypeSelected = jtb.getLabel();
					}

					if (currentOrderMessage != null) {
						OEFieldOrderType oTypeField = getOrderType();
						currentOrderMessage.replaceField(oTypeField);
					}
				}
			}
		}
	}

	/**
	 * On selection, stores the label. When an order message exists, it also removes the message's
	 * term and GTD time fields before addExpire records the new term on the parent view's initial
	 * attributes.
	 */
	private class ExpireListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JToggleButton) {
				int state = e.getStateChange();
				JToggleButton jtb = (JToggleButton) obj;

				if (state == ItemEvent.SELECTED) {
					expireSelected = jtb.getLabel();
					if (currentOrderMessage != null) {
						OEField field = currentOrderMessage.findField(31);
						if (field instanceof OEFieldTerm) {
							currentOrderMessage.deleteField(31);
						}
						if (currentOrderMessage.findFields(111) != null) {
							currentOrderMessage.deleteField(111);
						}
						addExpire(currentOrderMessage, expireSelected);
					}
				}
			}
		}
	}

	/**
	 * Stores the selected cancel label for saveLayout and updateCancelButtons.
	 */
	private class CancelListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
			Object obj = e.getSource();
			if (obj instanceof JToggleButton) {
				int state = e.getStateChange();
				JToggleButton jtb = (JToggleButton) obj;

				if (state == ItemEvent.SELECTED) {
					cancelSelected = jtb.getLabel();
				}
			}
		}
	}

	/**
	 * Stores each leg's data as updates arrive, matching on the leg symbol strings; it asks for
	 * change mask 1.
	 */
	private class SpreadSymbolChangeListener implements NSymbolChangedListener {
		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent nSymbolChangedEvent) {
			if (symbologyInfo.getSymbologySymbolString().equals(ClickPadViewOld.this.firstFutureOfSpread)) {
				ClickPadViewOld.this.firstFutureOfSpreadSymbol = nSymbolChangedEvent.getSymbolData();
			}
			if (symbologyInfo.getSymbologySymbolString().equals(ClickPadViewOld.this.secondFutureOfSpread)) {
				ClickPadViewOld.this.secondFutureOfSpreadSymbol = nSymbolChangedEvent.getSymbolData();
			}
		}

		@Override
		public int getChangeTypeMask() {
			return 1;
		}
	}

	@Override
	public boolean isViewMore() {
		return this.expertMode;
	}

	@Override
	public void viewMore(boolean showit) {
	}

	private class ExpertItemListener implements ItemListener {
		@Override
		public void itemStateChanged(ItemEvent e) {
		}
	}

	/**
	 * After the base class switches the symbol, applies the one-shot layout destination when
	 * defaults are not cycled. It then reloads the defaults with the cycle setting as the force
	 * flag and refreshes the spinner increments, the description label and the clearing brokers.
	 * Finally it clears any cycled target from the symbol field.
	 */
	@Override
	protected void changeSymbol() {
		super.changeSymbol();
		symLog.debug("changeSymbol complete: " + this.subscribedSymbolData);
		OrderEntryDefaults localDefaults = getDefaults();
		boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
		// the layout destination is only used if not cycling the defaults
		setLayoutDest(cycleDefaults);
		// With cycling on, this is a full update of sizes, account and destinations; with it off,
		// only the spinners and destinations are refreshed.
		updateCycleDefaults(cycleDefaults);
		updateSpinnerDefaults(getDefaults());
		String symbolDesc = getSymbolDescription();
		if (!Util.isEmpty(symbolDesc)) {
			this.symbolDescLabel.setText(symbolDesc);
		}

		final OEToolBar oeToolBar = getToolBar();
		oeToolBar.updateClearingBrokers();
		if (this.masterView != null && getSymbolTextField() != null) {
			NTarget cycledTarget = getSymbolTextField().getCycledTarget();
			if (cycledTarget != null) {
				// clear the cycled target
				getSymbolTextField().clearCycledTarget();
			}
		}
	}

	/**
	 * Reads and clears layoutDest in one step, so it is applied at most once.
	 */
	private void setLayoutDest(boolean cycleDefaults) {
		String dest = this.layoutDest;
		this.layoutDest = null;
		if ((dest != null) && !cycleDefaults) {
			this.destinationCombo.setSelectedItem(dest);
		}
	}

	/**
	 * After the standard handling, tracks the spread legs. A futures or inter-commodity spread
	 * resubscribes each leg whose symbol string changed, using the spread's exchange, while any
	 * other symbol drops both legs. A trailing ".R" on the second leg is removed, so "XYZ.R"
	 * becomes "XYZ". The leg data stays null until SpreadSymbolChangeListener receives it.
	 */
	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
		symbolChangedNow(symbologyInfo, event);
		if ((this.subscribedSymbolData != null) && (subscribedSymbolData.isFutureSpread() || subscribedSymbolData.isInterCommoditySpread())) {
			String newFirst = FuturesSpreadUtil.getFirstFutureFromSpread(this.subscribedSymbolData);
			String newSecond = FuturesSpreadUtil.getSecondFutureFromSpread(this.subscribedSymbolData);
			if ((newSecond != null) && (newSecond.endsWith(".R"))) {
				newSecond = newSecond.substring(0, newSecond.length() - 2);
			}
			if ((this.firstFutureOfSpread == null) || (!this.firstFutureOfSpread.equals(newFirst))) {
				unsubscribeSpreadSymbol(this.firstFutureOfSpreadSymbol, true);
				this.firstFutureOfSpreadSymbol = null;
				this.firstFutureOfSpread = newFirst;
				final String futureSubscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(
						this.firstFutureOfSpread);
				this.firstSubscribedSymbologyInfo = new SymbologyInfo(futureSubscribeString);
				this.firstSubscribedSymbologyInfo.setExchangeCode(subscribedSymbolData.getExchangeInt());
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
						this.firstSubscribedSymbologyInfo, this.spreadSymbolChangeListener);
			}
			if ((this.secondFutureOfSpread == null) || (!this.secondFutureOfSpread.equals(newSecond))) {
				unsubscribeSpreadSymbol(this.secondFutureOfSpreadSymbol, true);
				this.secondFutureOfSpreadSymbol = null;
				this.secondFutureOfSpread = newSecond;
				final String futureSubscribeString = UserData.getMasterUser().getPortfolio().getSubscribeString(
						this.secondFutureOfSpread);
				this.secondSubscribedSymbologyInfo = new SymbologyInfo(futureSubscribeString);
				this.secondSubscribedSymbologyInfo.setExchangeCode(subscribedSymbolData.getExchangeInt());
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(
						this.secondSubscribedSymbologyInfo, this.spreadSymbolChangeListener);
			}
		} else {
			unsubscribeSpreadSymbol(this.firstFutureOfSpreadSymbol, true);
			this.firstFutureOfSpreadSymbol = null;
			unsubscribeSpreadSymbol(this.secondFutureOfSpreadSymbol, true);
			this.secondFutureOfSpreadSymbol = null;
			this.firstFutureOfSpread = null;
			this.firstSubscribedSymbologyInfo = null;
			this.secondFutureOfSpread = null;
			this.secondSubscribedSymbologyInfo = null;
		}
	}

	/**
	 * A symbol equal to the last one, ignoring case, is ignored.
	 */
	@Override
	public void symbolChanged(String symbol) {
		symLog.debug("symbol: " + symbol);
		if (!symbol.equalsIgnoreCase(this.currentSymbol)) {
			this.currentSymbol = symbol;
			setSymbol(symbol);
			// set the initial defaults to false so we force a cycle on the next change
			this.layoutDefaults[0] = false;
			this.layoutDefaults[1] = false;
			this.layoutDefaults[2] = false;
		}
	}

	/**
	 * Only the current view switches: the switch itself is queued, setDefaultsDeferred runs within
	 * this call, and then the master view is told. Otherwise the symbol waits for setVisible.
	 */
	@Override
	public void setSymbol(String symbol) {
		symLog.debug("symbol: " + symbol);
		if (isCurrentView()) {
			this.symbolSetWhenNotVisible = null;
			new InvokeLater(symbol) {
				@Override
				public void run() {
					final String newSymbol = (String) getObject();
					setSymbolNow(newSymbol);
				}
			}.invoke();
			// fetch the default values for the new symbol
			setDefaultsDeferred();
			if (getMasterView() != null) {
				getMasterView().notifySymbolChanged(symbol, this);
			}
		}
		else {
			this.symbolSetWhenNotVisible = symbol;
		}
	}

	/**
	 * A blank symbol unsubscribes by switching to null. In both cases the market value fields are
	 * cleared and the symbol text is selected so it can be typed over.
	 */
	protected void setSymbolNow(String symbol) {

		this.orderMktValueFields.clear();

		if (Util.isNotEmpty(symbol, true)) {
			final SymbologyInfo newSymbologyInfo = createSymbologyInfo(symbol);
			switchSymbol(this.subscribedSymbolData, newSymbologyInfo.getSubscribedString());
		} else {
			switchSymbol(this.subscribedSymbolData, null);
		}
		if (this.symbolField != null) {
			this.symbolField.selectAll();
		}

		setTitle();
	}

	/**
	 * Records the term on the parent view's initial order attributes; the message argument is left
	 * unchanged. GTD also records an end time of the current moment, and the New York zone of the
	 * calendar does not change that millisecond value. A null term does nothing.
	 */
	protected void addExpire(OEMessage message, String term) {
		if (term != null) {
			OrderAttributes actionAttributes = parentView.getInitialOrderActionAttributes();
			OEFieldTerm oeFieldTerm = new OEFieldTerm(term);
			actionAttributes.put(31, new IntegerAttribute(31, oeFieldTerm.getInteger()));

			if (term.equalsIgnoreCase(EXPIRE_GTD)) {
				TimeZone timeZone = TimeZone.getTimeZone("America/New_York");
				GregorianCalendar cal = new NCalendar(timeZone);
				long currentTime = cal.getTimeInMillis();
				OEFieldDateTime endTime = new OEFieldDateTime(111, new Date(currentTime));
				LongAttribute dateTimeAttribute = new LongAttribute(110, endTime.getTime());
				actionAttributes.put(110, dateTimeAttribute);
			}

			parentView.setIntitialOrderActionAttributes(actionAttributes);
		}
	}

	private String getStockSetID() {
		String setKey = getSubscribedSymbolRootString();
		if (setKey == null || setKey.trim().length() <= 0) {
			setKey = OrderEntryDefaults.getDefaultSetID();
		}
		return setKey;
	}

	/**
	 * Same as getStockSetID but falls back to the futures default set; most lookups in this class
	 * use this one.
	 */
	private String getFuturesSetID() {
		String setKey = getSubscribedSymbolRootString();
		if (setKey == null || setKey.trim().length() <= 0) {
			setKey = OrderEntryDefaults.getDefaultFuturesSetID();
		}
		return setKey;
	}

	/**
	 * Either forceUpdate or cycled defaults gives the full refresh; destinations are reset in both
	 * branches.
	 */
	private void updateCycleDefaults(boolean forceUpdate) {
		OrderEntryDefaults localDefaults = getDefaults();
		boolean cycleDefaults = localDefaults.getBooleanProperty(null, "preference.defaults.cycle", true);
		if (!cycleDefaults && !forceUpdate) {
			updateSpinnerDefaults(localDefaults);
			updateDestinations(true);
		} else {
			updateSpinnerDefaults(localDefaults);
			updateSizeDefaults(localDefaults);
			updateDefaultAccount(localDefaults);
			updateDestinations(true);
		}
	}

	private void resetDefaults() {
		OrderEntryDefaults localDefaults = getDefaults();
		defaultDestinationCombo(localDefaults, this.subscribedSymbolData, destinationCombo, true);
		this.updateCycleDefaults(true);
	}

	@Override
	public void updateViewPreferences() {
		updateViewPreferences(false);
	}

	/**
	 * Reads the view style from the local defaults. With onlyIfViewStyleChanged set and no change,
	 * it returns before rereading the mouse increment, ref ID, keypad and change-order size
	 * settings. Exceptions are printed, and the futures action panels are refreshed even after
	 * one.
	 */
	private void updateViewPreferences(boolean onlyIfViewStyleChanged) {
		OrderEntryDefaults localDefaults = getDefaults();
		try {
			ViewStyle style = this.viewStyle;
			String styleStr = localDefaults.getProperty(null, "oe.view.clickpad.viewStyle");
			if (styleStr != null) {
				style = mapOEStyleToViewStyle(styleStr);
			}

			if (onlyIfViewStyleChanged) {
				if (!isViewStyleChanged(style, localDefaults)) {
					clickPadLog.debug("Click Pad not updating View preferences : view style did not change");
					return;
				}
			}
			clickPadLog.debug("Click Pad updating View preferences");
			this.mouseIncrement = localDefaults.getBooleanProperty(null, "oe.view.clickpad.mouseIncrements",
					DEFAULT_CLICKPAD_MOUSE_INCREMENTS);

			updateViewStyle(style, localDefaults);
			updateRefID(localDefaults);
			updateQtyButtons(localDefaults);

			this.sizeLeavesFields.updateDefaults(localDefaults);

		} catch (Exception e) {
			StringOut.printException(e);
		}
		updateFuturesActionPanels(localDefaults);
	}

	protected void updateFuturesActionPanels(OrderEntryDefaults defaults) {
		if (getMasterView() != null) {
			getMasterView().setFuturesActionPanel(defaults);
			pack();
		}
	}

	/**
	 * A defaults update rebuilds the view only when the style or the custom ticket changed.
	 */
	@Override
	public void updateDefaults(OrderEntryDefaults localDefaults) {
		clickPadLog.debug("Futures ticket updating defaults ");

		// now update the view prefs
		updateViewPreferences(true);

	}

	/**
	 * Remembers a non-empty default account for setVisible, and applies the value at once when
	 * this is the current view.
	 */
	private void updateDefaultAccount(OrderEntryDefaults localDefaults) {
		String defaultValue = CustomDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getFuturesSetID(),
				"oe.account.name");
		if (defaultValue != null && defaultValue.length() > 0) {
			this.initialAccount = defaultValue;
		}
		if (isCurrentView()) {
			setAccount(defaultValue);
		}
	}

	private void updateSizeDefaults(OrderEntryDefaults defaults) {
		clickPadLog.debug("");

		// first verify that the size field is not focused before the symbol field ...
		if (this.viewStyle == ViewStyle.CUSTOM && this.customTicket != null) {
			if (this.customTicket.isFieldAFocusBeforeFieldB("field.size", "field.symbol") //
					|| this.customTicket.isFieldAFocusBeforeFieldB("field.size.bigButton", "field.symbol")) {
				return;
			}
		}
	}

	/**
	 * The size, leaves and display size spinners take their step from the symbol data, and display
	 * size is enabled again.
	 */
	protected void updateSpinnerDefaults(OrderEntryDefaults defaults) {
		clickPadLog.debug("");
		getStockSetID();
		// set the size increment used for spinning the sizes ...
		this.sizeLeavesFields.setIncrement(getSymbolData());

		// set the display size spinner increment
		displaySizeField.setIncrement(getSymbolData());

		displaySizeField.setEnabled(true);
	}

	/**
	 * Holds the outer view's size spinner and, on change tickets, a leaves spinner beside or below
	 * it. The constructor runs during field initialization, before the constructor body sets
	 * isChangeTicket, so it takes the normal-ticket layout; the style builders call setLayoutStyle
	 * again later.
	 */
	class SizeLeavesComp extends JPanel {
		/**
		 * Which of size and leaves a change ticket may edit; updateDefaults sets them.
		 */
		private boolean editSizeInChangeMode = true;
		private boolean editLeavesInChangeMode = true;

		protected final SpinnerSkin.StyledSizeSpinner jtfLeaves = SpinnerSkin.createStyledSizeSpinner(
				SpinnerSkin.Style.NORMAL, SIZE_WIDTH_COLUMNS);

		private final JPanel leavesLabelPanel;

		/**
		 * Guards setEditSize and setEditLeaves against re-entry: if setting a value triggers a
		 * listener that sets one again, the nested call is dropped.
		 */
		private AtomicBoolean settingValue = new AtomicBoolean(false);

		private LayoutStyle layoutStyle = LayoutStyle.RowLayoutLeadingLabels;

		public SizeLeavesComp() {
			super(new FormLayout("fill:default:grow", "fill:default:grow"));

			initSpinner(this.jtfLeaves);

			this.jtfLeaves.setColumns(SIZE_WIDTH_COLUMNS);
			this.jtfLeaves.setName("field.leaves");
			this.jtfLeaves.setVisible(false);

			this.leavesLabelPanel = new JPanel(new FormLayout("3dlu, pref, 1dlu", "center:pref:grow"));
			this.leavesLabelPanel.add(this.jtfLeaves, cell.xy(2, 1));
			this.leavesLabelPanel.setVisible(false);

			setLayoutStyle(LayoutStyle.RowLayoutLeadingLabels);
		}

		/**
		 * The invalidation is queued, so it runs after the current event's layout work.
		 */
		public void doRevalidate() {
			// use invokelater so it happens at end of processing it
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					SizeLeavesComp.this.invalidate();
				}
			});
		}

		public void setLayoutStyle(LayoutStyle style) {
			this.layoutStyle = style;
			if (ClickPadViewOld.this.isChangeTicket) {
				setLayoutStyleChangeTicket();
			} else {
				setLayoutStyleNormalTicket();
			}

			// we must revalidate to prevent painting issues
			doRevalidate();
		}

		/**
		 * Normal ticket: only the size spinner is shown, left-aligned in the column styles when it
		 * has big buttons, and otherwise filling its cell.
		 */
		public void setLayoutStyleNormalTicket() {
			this.jtfLeaves.setVisible(false);
			this.jtfLeaves.setEnabled(false);

			this.leavesLabelPanel.setVisible(false);

			ClickPadViewOld.this.sizeField.setEnabled(true);

			removeAll();

			if (ClickPadViewOld.this.sizeField.isBigButtonSpinner()) {
				if (LayoutStyle.ColumnLayoutLeftAlignLabels == this.layoutStyle
						|| LayoutStyle.ColumnLayoutRightAlignLabels == this.layoutStyle) {
					setLayout(new FormLayout("left:default:grow", "fill:default:grow"));
				} else {
					setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
				}
			} else {
				setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
			}

			add(ClickPadViewOld.this.sizeField, cell.xy(1, 1));
		}

		/**
		 * Change ticket: the row styles put size and leaves side by side, with a 4dlu gap for big
		 * buttons and the label panel between them for leading labels; the column styles stack
		 * leaves under size.
		 */
		private void setLayoutStyleChangeTicket() {
			this.jtfLeaves.setFont(ClickPadViewOld.this.sizeField.getFont());
			this.jtfLeaves.setVisible(true);
			this.jtfLeaves.setEnabled(this.editLeavesInChangeMode);

			ClickPadViewOld.this.sizeField.setEnabled(this.editSizeInChangeMode);

			this.leavesLabelPanel.setVisible(false);
			removeAll();
			if (!ClickPadViewOld.this.sizeField.isBigButtonSpinner()) {
				if (LayoutStyle.RowLayoutTopLabels == this.layoutStyle) {
					setLayout(new FormLayout("fill:default:grow, fill:default:grow", "fill:default:grow"));
					add(ClickPadViewOld.this.sizeField, cell.xy(1, 1));
					add(this.jtfLeaves, cell.xy(2, 1));
				} else if (LayoutStyle.RowLayoutLeadingLabels == this.layoutStyle) {
					this.leavesLabelPanel.setVisible(true);
					setLayout(new FormLayout("fill:default:grow, default, fill:default:grow ", "fill:default:grow"));

					add(ClickPadViewOld.this.sizeField, cell.xy(1, 1));
					add(this.leavesLabelPanel, cell.xy(2, 1));
					add(this.jtfLeaves, cell.xy(3, 1));
				} else if (LayoutStyle.ColumnLayoutLeftAlignLabels == this.layoutStyle) {
					setLayout(new FormLayout("fill:default:grow", "fill:default:grow, fill:default:grow"));
					add(ClickPadViewOld.this.sizeField, cell.xy(1, 1));
					add(this.jtfLeaves, cell.xy(1, 2));
				} else if (LayoutStyle.ColumnLayoutRightAlignLabels == this.layoutStyle) {
					setLayout(new FormLayout("fill:default:grow", "fill:default:grow, fill:default:grow"));
					add(ClickPadViewOld.this.sizeField, cell.xy(1, 1));
					add(this.jtfLeaves, cell.xy(1, 2));
				}
			} else {
				if (LayoutStyle.RowLayoutTopLabels == this.layoutStyle) {
					setLayout(new FormLayout("fill:default:grow, 4dlu, fill:default:grow", "fill:default:grow"));
					add(ClickPadViewOld.this.sizeField, cell.xy(1, 1));
					add(this.jtfLeaves, cell.xy(3, 1));
				} else if (LayoutStyle.RowLayoutLeadingLabels == this.layoutStyle) {
					this.leavesLabelPanel.setVisible(true);
					setLayout(new FormLayout("fill:default:grow, default, fill:default:grow ", "fill:default:grow"));
					add(ClickPadViewOld.this.sizeField, cell.xy(1, 1));
					add(this.leavesLabelPanel, cell.xy(2, 1));
					add(this.jtfLeaves, cell.xy(3, 1));
				} else if (LayoutStyle.ColumnLayoutLeftAlignLabels == this.layoutStyle) {
					setLayout(new FormLayout("left:default:grow", "fill:default:grow, fill:default:grow"));
					add(ClickPadViewOld.this.sizeField, cell.xy(1, 1));
					add(this.jtfLeaves, cell.xy(1, 2));
				} else if (LayoutStyle.ColumnLayoutRightAlignLabels == this.layoutStyle) {
					setLayout(new FormLayout("left:default:grow", "fill:default:grow, fill:default:grow"));
					add(ClickPadViewOld.this.sizeField, cell.xy(1, 1));
					add(this.jtfLeaves, cell.xy(1, 2));
				}
			}
		}

		public void setColumns(int columns) {
			ClickPadViewOld.this.sizeField.setColumns(columns);
			this.jtfLeaves.setColumns(columns);
		}

		public void setStyle(SpinnerSkin.Style style) {
			ClickPadViewOld.this.sizeField.setStyle(style);
			this.jtfLeaves.setStyle(style);
		}

		public void setButtonColor(Color bgColor) {
			ClickPadViewOld.this.sizeField.setButtonColor(bgColor);
			this.jtfLeaves.setButtonColor(bgColor);
		}

		public void commitEditNotEmpty() {
			ClickPadViewOld.this.sizeField.commitEditNotEmpty();
			this.jtfLeaves.commitEditNotEmpty();
		}

		/**
		 * Reads which fields a change ticket may edit; if all three preferences are off, size
		 * alone is editable, and editSizeLeaves on enables both.
		 */
		public void updateDefaults(OrderEntryDefaults defaults) {
			boolean editSize = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSize", true);
			boolean editLeaves = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editLeaves",
					false);
			boolean editBoth = defaults.getBooleanProperty(null, "preference.defaults.changeOrder.editSizeLeaves",
					false);
			if (!editSize && !editLeaves && !editBoth) {
				editSize = true;
			}

			this.editSizeInChangeMode = editSize || editBoth;
			this.editLeavesInChangeMode = editLeaves || editBoth;

			if (ClickPadViewOld.this.isChangeTicket) {
				this.jtfLeaves.setEnabled(this.editLeavesInChangeMode);
				ClickPadViewOld.this.sizeField.setEnabled(this.editSizeInChangeMode);
			}
		}

		public void addLeavesDocumentListener(DocumentListener listener) {
			this.jtfLeaves.addDocumentListener(listener);
		}

		public void removeLeavesDocumentListener(DocumentListener listener) {
			this.jtfLeaves.removeDocumentListener(listener);
		}

		public void init() {
			initSpinnerMinimumSize(ClickPadViewOld.this.sizeField);
			initSpinnerMinimumSize(this.jtfLeaves);
		}

		public void setEditLeaves(int leaves) {
			if (this.settingValue.compareAndSet(false, true)) {
				this.jtfLeaves.setValue(Double.valueOf(leaves));
				this.settingValue.set(false);
			}
		}

		/**
		 * Returns -1 while the leaves spinner is committing, so callers can tell an unsettled
		 * value from a real one.
		 */
		public int getEditLeaves() {
			// the value is only read when the leaves field is not committing
			if (!this.jtfLeaves.isCommitting()) {
				return this.jtfLeaves.getInteger();
			}
			return -1;
		}

		public void setEditSize(int size) {
			if (this.settingValue.compareAndSet(false, true)) {
				ClickPadViewOld.this.sizeField.setValue(Double.valueOf(size));
				this.settingValue.set(false);
			}
		}

		public int getEditSize() {
			return ClickPadViewOld.this.sizeField.getInteger();
		}

		public void clearAllFields() {
			ClickPadViewOld.this.sizeField.setValue(Double.valueOf(0));
			this.jtfLeaves.setValue(Double.valueOf(0));
		}

		public void setIncrement(double d) {
			ClickPadViewOld.this.sizeField.setIncrement(d);
			this.jtfLeaves.setIncrement(d);
		}

		public void setIncrement(SymbolData symbolData) {
			ClickPadViewOld.this.sizeField.setLotSizeSpinning(true);
			ClickPadViewOld.this.sizeField.setIncrement(symbolData);

			this.jtfLeaves.setLotSizeSpinning(true);
			this.jtfLeaves.setIncrement(symbolData);
		}
	}

	/**
	 * With the flag set, the preference account is applied only when no account is selected or
	 * defaults are cycled; without the flag it is always applied. A non-empty account is selected,
	 * and plugins get an event with code 2 and the account name.
	 */
	private void updatePrefAccount(boolean onCycleDefaultsOrIfEmptyOnly) {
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
			String value = ClickPadDefaultsUtil.getStringProperty(getSymbolData(), localDefaults, getFuturesSetID(),
					"oe.account.name", ACCOUNT_NAME, this.clickPadLayout, this.layoutName, this.layoutDefaults[0]);

			if (Util.isNotEmpty(value)) {
				setAccount(value);
				// tell plugins which account was selected so they can update
				this.parentView.notifyPlugins(new AutoPluginActionEvent(this.parentView, 2, value));
			}
		}
	}

	protected void disposeParent() {
		if (this.mainFrame instanceof OEParentFrame) {
			((OEParentFrame) this.mainFrame).dispose();
		}
	}

	/**
	 * Mouse increments apply only in Style A, and only when the preference enables them.
	 */
	public boolean isMouseIncrement() {

		return (this.mouseIncrement && isStyleA());
	}

	public boolean isStyleA() {
		return this.viewStyle == ViewStyle.STYLEA;
	}

	/**
	 * Counterpart to the step doInit skips: once click-trading setup finishes, the spinner buttons
	 * get the buy colour.
	 */
	@Override
	public void clickTradingInitDone() {
		setColorRenderedButtons(true);
		setRenderedButtonsColor();
	}

	/**
	 * ticket UI providers
	 */
	private boolean layoutComponentMapInitialized = false;
	/**
	 * Per-view map from layout key to its component and label; initLayoutComponentMap builds it
	 * once and dispose clears it.
	 */
	private Map<String, OECustomTicketLayoutField> layoutComponentMap = new HashMap<String, OECustomTicketLayoutField>();

	/**
	 * Static definitions shared by all views, holding the display name, hot key permission,
	 * default label text and exclusion for each key; they are built once.
	 */
	private static boolean layoutFieldDefMapInitialized = false;
	private static Map<String, OECustomTicketLayoutField> layoutFieldDefMap = new HashMap<String, OECustomTicketLayoutField>();

	/**
	 * Returns the component map for the underlying ticket implementation, with the field components for the custom
	 * fields, buttons, labels, etc.
	 * 
	 * @return a map of components identified by property key
	 */
	public Map<String, OECustomTicketLayoutField> getLayoutComponentMap() {
		initLayoutComponentMap();
		return this.layoutComponentMap;
	}

	/**
	 * Returns a new map on each call, so callers may add or remove entries, while the definition
	 * objects themselves are shared.
	 */
	public static Map<String, OECustomTicketLayoutField> getLayoutFieldDefMap() {
		initLayoutFieldDefMap();
		// deliver a copy of the field definitions
		HashMap<String, OECustomTicketLayoutField> map = new HashMap<String, OECustomTicketLayoutField>();
		map.putAll(layoutFieldDefMap);
		return map;
	}

	/**
	 * Wraps a component and an optional label under a key. It uses the definition's display name,
	 * or the key itself when there is no definition, and copies the hot key permission and default
	 * label text. A second call with the same key replaces the entry.
	 */
	private OECustomTicketLayoutField addLayoutComponent(String key, Component fieldComponent, Component labelComponent) {
		String displayName = null;

		OECustomTicketLayoutField fieldDef = layoutFieldDefMap.get(key);

		if (fieldDef != null) {
			displayName = fieldDef.getDisplayName();
		}
		if (displayName == null) {
			displayName = key;
		}
		OECustomTicketLayoutField ticketField = new OECustomTicketLayoutField(key, displayName, fieldComponent,
				labelComponent);
		if (fieldDef != null) {
			ticketField.setAllowHotKey(fieldDef.isAllowHotKey());
			ticketField.setDefaultLabelText(fieldDef.getDefaultLabelText());
		}
		this.layoutComponentMap.put(key, ticketField);
		return ticketField;
	}

	private static OECustomTicketLayoutField addLayoutFieldDef(String key, String displayName, boolean allowHotKey,
			String defaultLabelText) {
		OECustomTicketLayoutField fieldDef = new OECustomTicketLayoutField(key, displayName, null, null);
		fieldDef.setAllowHotKey(allowHotKey);
		fieldDef.setDefaultLabelText(defaultLabelText);
		layoutFieldDefMap.put(key, fieldDef);
		return fieldDef;
	}

	/**
	 * The definitions are built first, because addLayoutComponent reads them. The account and ref
	 * ID components belong to the toolbar and are registered by reference, only when the toolbar
	 * supplies them.
	 */
	private void initLayoutComponentMap() {
		if (this.layoutComponentMapInitialized) {
			return;
		} else {
			initLayoutFieldDefMap();
		}

		OECustomTicketLayoutField layoutField = addLayoutComponent("field.symbol.desc", this.symbolDescLabel, null);
		layoutField.setCustomProperty("ColumnSpec", "fill:default:grow");

		addLayoutComponent("field.size.keypad", this.sizeButtonGrid, null);
		addLayoutComponent("field.destination", this.destinationCombo, this.destinationLabel);

		addLayoutComponent("market.field.value.preferred.currency",
				this.orderMktValueFields.getField("market.field.value.preferred.currency"),
				this.orderMktValueFields.getFieldLabel("market.field.value.preferred.currency"));

		addLayoutComponent("market.field.value.symbol.currency",
				this.orderMktValueFields.getField("market.field.value.symbol.currency"),
				this.orderMktValueFields.getFieldLabel("market.field.value.symbol.currency"));

		addLayoutComponent("market.field.%adv",
				this.orderMktValueFields.getField("market.field.%adv"),
				this.orderMktValueFields.getFieldLabel("market.field.%adv"));

		addLayoutComponent("market.field.change%",
				this.orderMktValueFields.getField("market.field.change%"),
				this.orderMktValueFields.getFieldLabel("market.field.change%"));

		addLayoutComponent("market.field.$1m-shares",
				this.orderMktValueFields.getField("market.field.$1m-shares"),
				this.orderMktValueFields.getFieldLabel("market.field.$1m-shares"));

		addLayoutComponent("market.field.volume",
				this.orderMktValueFields.getField("market.field.volume"),
				this.orderMktValueFields.getFieldLabel("market.field.volume"));

		addLayoutComponent("checkbox.held", this.jcbHeld, null);
		addLayoutComponent("field.special.instructions", this.specialHandlingInstructions,
				this.specialHandlingInstructions.getCheckBox());

		// add the account and ref id field and label association, by reference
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

		this.layoutComponentMapInitialized = true;
	}

	private static void initLayoutFieldDefMap() {
		if (layoutFieldDefMapInitialized) {
			return;
		}

		addLayoutFieldDef("field.size.keypad", SIZE_KEYPAD, false, null);
		addLayoutFieldDef("field.size", SIZE_LABEL, false, SIZE_LABEL);
		addLayoutFieldDef("field.size.bigButton", SIZE_LABEL + " (big buttons)", false, SIZE_LABEL);
		addLayoutFieldDef("field.destination", DEST_LABEL, false, DEST_LABEL);
		addLayoutFieldDef("field.order.type", ORDER_TYPE_LABEL, false, ORDER_TYPE_LABEL);
		addLayoutFieldDef("field.expire", EXPIRE_LABEL, false, EXPIRE_LABEL);

		// Registering field.size and field.size.bigButton again replaces the earlier entries with
		// definitions that mark each as excluding the other.
		OECustomTicketLayoutField sizeFieldDef = addLayoutFieldDef("field.size", SIZE_LABEL, false, SIZE_LABEL);
		sizeFieldDef.setExcludeFieldKey("field.size.bigButton");

		OECustomTicketLayoutField bigButtonFieldDef = addLayoutFieldDef("field.size.bigButton",
				SIZE_LABEL + " (big buttons)", false, SIZE_LABEL);
		bigButtonFieldDef.setExcludeFieldKey("field.size");

		// The six trade buttons are the only definitions that allow hot keys.
		addLayoutFieldDef("button.buy.bid", "Buy @ Bid", true, "Join Bid");
		addLayoutFieldDef("button.buy.ask", "Buy @ Ask", true, "Take");
		addLayoutFieldDef("button.buy.mkt", "Buy @ Mkt", true, "Buy MKT");
		addLayoutFieldDef("button.sell.bid", "Sell @ Bid", true, "Hit");
		addLayoutFieldDef("button.sell.ask", "Sell @ Ask", true, "Join Ask");
		addLayoutFieldDef("button.sell.mkt", "Sell @ Mkt", true, "Sell MKT");

		addLayoutFieldDef("checkbox.held", "Pause Checkbox", false, null);
		addLayoutFieldDef("field.special.instructions", "Special Handling Instructions", false,
				OrderEntryStrings.SPECIAL_HANDLING_INSTRUCTIONS_STRING);

		addLayoutFieldDef("field.account", OrderEntryStrings.ACCOUNT_STRING, false,
				OrderEntryStrings.ACCOUNT_STRING);
		addLayoutFieldDef("field.refid", "Ref. ID", false, "Ref. ID");

		layoutFieldDefMapInitialized = true;
	}

	/**
	 * def map keys for the various oe styles
	 */
	private HashSet<String> styleAKeys = null;
	private HashSet<String> styleBKeys = null;
	private HashSet<String> styleCKeys = null;

	/**
	 * Style C, and custom tickets that have a bar, report a button bar;
	 * updateBrokerStrategySettingsPanel then gives the algo panel top padding.
	 */
	private boolean hasButtonBar() {
		boolean hasButtonBar = false;
		if (ViewStyle.CUSTOM.equals(this.viewStyle)) {
			if (this.customTicket != null) {
				hasButtonBar = this.customTicket.hasButtonBar();
			}
		} else if (ViewStyle.STYLEC.equals(this.viewStyle)) {
			hasButtonBar = true;
		}
		return hasButtonBar;
	}

	/**
	 * Custom tickets answer from their field keys, and count every key as used while no ticket is
	 * loaded. Styles A, B and C use fixed key sets built on first use, and any other case counts
	 * as used. For example, Style C does not list field.special.instructions, so
	 * updateSpecialHandlingInstructions hides that component.
	 */
	public boolean isLayoutFieldUsed(String layoutFieldKey) {
		boolean used = true;
		if (ViewStyle.CUSTOM.equals(this.viewStyle)) {
			if (this.customTicket != null) {
				used = this.customTicket.containsFieldKey(layoutFieldKey);
			}
		} else if (ViewStyle.STYLEA.equals(this.viewStyle)) {
			if (this.styleAKeys == null) {
				this.styleAKeys = new HashSet<String>();
				this.styleAKeys.add("field.symbol");
				this.styleAKeys.add("field.symbol.desc");
				this.styleAKeys.add("field.size.keypad");
				this.styleAKeys.add("field.size.bigButton");
				this.styleAKeys.add("field.limit.price.bigButton");
				this.styleAKeys.add("price.button.bid.b");
				this.styleAKeys.add("price.button.ask.a");
				this.styleAKeys.add("field.order.type");
				this.styleAKeys.add("button.buy.sell");
				this.styleAKeys.add("field.destination");
				this.styleAKeys.add("field.expire");
				this.styleAKeys.add("field.memo");
				this.styleAKeys.add("field.broker.strategy");
				this.styleAKeys.add("field.display.bigButton");
				this.styleAKeys.add("field.stop.price.bigButton");
				this.styleAKeys.add("checkbox.held");
			}
			used = this.styleAKeys.contains(layoutFieldKey);
		} else if (ViewStyle.STYLEB.equals(this.viewStyle)) {
			if (this.styleBKeys == null) {
				this.styleBKeys = new HashSet<String>();
				this.styleBKeys.add("field.symbol");
				this.styleBKeys.add("field.symbol.desc");
				this.styleBKeys.add("field.size.keypad");
				this.styleBKeys.add("field.size.bigButton");
				this.styleBKeys.add("field.limit.price.bigButton");
				this.styleBKeys.add("field.stop.price.bigButton");
				this.styleBKeys.add("price.button.last");
				this.styleBKeys.add("price.button.bid");
				this.styleBKeys.add("price.button.ask");
				this.styleBKeys.add("button.buy.sell");
				this.styleBKeys.add("field.expire");
				this.styleBKeys.add("field.order.type");
				this.styleBKeys.add("field.display");
				this.styleBKeys.add("field.destination");
				this.styleBKeys.add("field.broker.strategy");
				this.styleBKeys.add("field.memo");
				this.styleBKeys.add("checkbox.held");
			}
			used = this.styleBKeys.contains(layoutFieldKey);
		} else if (ViewStyle.STYLEC.equals(this.viewStyle)) {
			if (this.styleCKeys == null) {
				this.styleCKeys = new HashSet<String>();
				this.styleCKeys.add("field.symbol");
				this.styleCKeys.add("field.size");
				this.styleCKeys.add("field.destination");
				this.styleCKeys.add("field.broker.strategy");
				this.styleCKeys.add("field.order.type");
				this.styleCKeys.add("field.limit.price");
				this.styleCKeys.add("field.stop.price");
				this.styleCKeys.add("price.button.last");
				this.styleCKeys.add("price.button.bid");
				this.styleCKeys.add("price.button.ask");
				this.styleCKeys.add("field.display");
				this.styleCKeys.add("field.expire");
				this.styleCKeys.add("field.memo");
				this.styleCKeys.add("button.buy");
				this.styleCKeys.add("button.sell");
			}
			used = this.styleCKeys.contains(layoutFieldKey);
		}
		return used;
	}

	/**
	 * Copies the display size from a source message when field 105 holds a long.
	 */
	protected void setDisplaySize(OEMessage sourceMessage) {
		OEField field = sourceMessage.findField(105);
		if (field instanceof OEFieldLong) {
			this.displaySizeField.setValue((double) ((OEFieldLong) field).getInteger());
		}
	}

	/**
	 * Hides the instructions component when the layout does not use it; otherwise shows it and
	 * updates it for the destination. The view repacks when the visibility changes.
	 */
	protected void updateSpecialHandlingInstructions(OEFieldDestination destination, boolean clearFields) {
		final SpecialHandlingInstructions comp = this.specialHandlingInstructions;
		if (comp != null) {
			if (clearFields) {
				comp.clear();
			}

			boolean wasVisible = comp.isVisible();
			if (!isLayoutFieldUsed("field.special.instructions")) {
				comp.setVisible(false);
			} else {
				comp.setVisible(true);
				comp.updateState(destination, this.isChangeTicket, null);
			}

			if (wasVisible != comp.isVisible()) {
				packVertically();
			}
		}
	}

	@Override
	public void tradingCurrencyChanged(Currency tradingCurrency) {
		if (this.orderMktValueFields != null) {
			this.orderMktValueFields.setTradingCurrency(tradingCurrency);
		}
	}

	/**
	 * Label whose preferred width is that of a 15-column text field in the same font, so long
	 * descriptions do not widen the pad; the full text is also shown as the tooltip.
	 */
	@SuppressWarnings("serial")
	class SymbolDescField extends JLabel {

		// dummy field use to set width of symbol desc
		JTextField dummyField = new JTextField(" ");

		SymbolDescField() {
			super();
			this.dummyField.setColumns(15);

			setHorizontalAlignment(LEADING);
			setVerticalAlignment(CENTER);
		}

		/**
		 * Look-and-feel changes reapply the theme's read-only label colour, with a fixed fallback
		 * colour when there is no theme.
		 */
		@Override
		public void updateUI() {
			super.updateUI();

			initColors();
		}

		public void initColors() {
			Color fg = new Color(0, 64, 128);
			LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
			if (theme != null) {
				fg = theme.getReadOnlyLabelColor();
			}

			setForeground(fg);
		}

		@Override
		public void setText(String text) {
			super.setText(text);
			super.setToolTipText(text);
		}

		/**
		 * we must override to propagate the font to the dummy field used to size the comp
		 */
		@Override
		public void setFont(Font font) {
			// super() installs the UI and may set the font before dummyField is assigned, which is
			// why it is checked for null here and in getPreferredSize.
			super.setFont(font);
			if (this.dummyField != null) {
				this.dummyField.setFont(font);
			}
		}

		@Override
		public Dimension getPreferredSize() {

			Dimension pref = super.getPreferredSize();

			Dimension textFieldPref = null;

			if (this.dummyField != null) {
				textFieldPref = this.dummyField.getPreferredSize();
			} else {
				textFieldPref = pref;
			}

			pref.width = textFieldPref.width;

			return pref;
		}

		/**
		 * The minimum width is 40 pixels, at the preferred height.
		 */
		@Override
		public Dimension getMinimumSize() {
			Dimension pref = getPreferredSize();
			pref.width = 40;
			return pref;
		}
	}

	/**
	 * Declared here but initialized together with the other fields before the constructor body
	 * runs, so initPrivate can already add it.
	 */
	private final AlgoParameterFieldsPanel algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

	@Override
	protected void refreshSummaryView() {
		if (this.algoStrategyParametersPanel != null) {
			this.algoStrategyParametersPanel.refreshSummary();
		}
	}

	@Override
	protected void loadAlgoFieldsFromMessage(OEMessage message) {
		super.loadAlgoFieldsFromMessage(message);
		if (this.algoStrategyParametersPanel != null) {
			this.algoStrategyParametersPanel.refreshSummary();
		}
	}

	/**
	 * Without the panel, the broker fields count as expanded.
	 */
	@Override
	public boolean isBrokerFieldsExpanded() {
		boolean expanded = true;
		if (this.algoStrategyParametersPanel != null) {
			return this.algoStrategyParametersPanel.isExpandedMode();
		}
		return expanded;
	}

	@Override
	public void setBrokerFieldsExpanded(boolean expanded) {
		super.setBrokerFieldsExpanded(expanded);

		if (this.algoStrategyParametersPanel != null) {
			this.algoStrategyParametersPanel.setExpandedMode(expanded);
		}
	}

	/**
	 * Shows the current strategy's parameter view in the algo panel when one exists, and for a
	 * custom destination only if its parameters are viewable; otherwise the panel is emptied. The
	 * destination is resolved without the String fallback of getSelectedDestination, and the top
	 * padding depends on hasButtonBar. Afterwards the order types are narrowed to the strategy,
	 * the button colours are refreshed and the view repacks.
	 */
	protected void updateBrokerStrategySettingsPanel() {
		clickPadLog.debug("");

		OEFieldDestination destination = null;
		String strategyName = null;

		if (this.isCustomDest) {
			destination = ClickPadViewOld.this.customDestParent;
			strategyName = ClickPadViewOld.this.customDestStrategy;
		} else {
			// for this method we don't want the fall back to the string representation
			destination = getSelectedDestination(false);
			strategyName = this.exDestCombo.getSelectedStrategyName();
		}

		if (strategyName != null && strategyName.equalsIgnoreCase(OrderEntryStrings.NONE_STRING)) {
			strategyName = null;
		}

		HashMap<String, Object> customData = new HashMap<String, Object>();
		customData.put("USE_CUSTOM_FUTURES_TIME_FIELD", Boolean.TRUE);

		if (this.algoStrategyParametersPanel != null) {

			boolean show = true;
			if (this.currentAlgoStrategyView == null) {
				show = false;
			}

			if (this.isCustomDest && !this.isViewableParams) {
				show = false;
			}

			if (show) {
				this.algoStrategyParametersPanel.updateAlgoStrategyView(this.currentAlgoStrategyView);

				if (hasButtonBar()) {
					this.algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
				} else {
					this.algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
				}
			} else {
				this.algoStrategyParametersPanel.updateAlgoStrategyView(null);
				this.algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
			}
		}

		checkUpdateStrategyOrderTypes(destination);

		// we must set the colored button rendering upon changes here
		setRenderedButtonsColor();

		// this will only do the pack when visible
		packVertically();
	}

	/**
	 * Getters here that return null mean the control does not exist on this ticket.
	 */
	@Override
	public DestinationRecommendationsPanel getDRPanel() {
		return null;
	}

	@Override
	public NeoDestinationComboBox getDestinationCB() {
		return this.destinationCombo;
	}

	@Override
	public AlgoStrategyComboBox getExDestCB() {
		return this.exDestCombo;
	}

	@Override
	public JComboBox getPeggingCB() {
		return null;
	}

	@Override
	public OrderTypeComboBox getOrderTypeCB() {
		return null;
	}

	@Override
	public SizeIncrementEditor getSizeField() {
		return this.sizeField;
	}

	@Override
	public PriceIncrementEditor getLimitPriceField() {
		return null;
	}

	@Override
	public PriceIncrementEditor getStopPriceField() {
		return null;
	}

	@Override
	public PriceIncrementEditor getPegOffsetField() {
		return null;
	}

	/**
	 * Callers asking for the reserve field get the display size spinner.
	 */
	@Override
	public INCAIncrementEditor getReserveField() {
		return this.displaySizeField;
	}

	@Override
	public INCAIncrementEditor getMinFillField() {
		return null;
	}

	@Override
	public JCheckBox getReserveCheckBox() {
		return null;
	}

	@Override
	public PriceIncrementEditor getDiscrOffsetField() {
		return null;
	}

	/**
	 * this class has no 'more'
	 */
	@Override
	public void viewMore() {
	}

	@Override
	public SizeIncrementEditor getDiscrQtyField() {
		return null;
	}

	@Override
	public TermComboBox getExpireCB() {
		return null;
	}

	@Override
	public void setOEActionShortLocate(String shortLocate) {
	}

	@Override
	public String getOEActionShortLocate() {
		return null;
	}

	@Override
	public void setOEActionApprovalCode(String shortLocate) {
	}

	@Override
	public String getOEActionApprovalCode() {
		return null;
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
	public void resendOrderMessage(OEMessage orderMessage) {
	}

	@Override
	protected void updateSymbol(SymbolData symbolData) {
	}

	@Override
	protected void updateSideButtonsWithTarget(final NTarget selectedSubTarget) {
	}

	@Override
	public void updateSelectedTarget(NTarget selectedSubTarget, boolean processOverridePrefs,
			boolean isTargetSelectionChanged) {
	}

	@Override
	public void targetChanged(NTarget newTarget) {
	}

	private boolean isCustomTicket() {
		return this.viewStyle == ViewStyle.CUSTOM && this.customTicket != null;
	}

	public HeldCheckBox getHeldCheckBox() {
		return this.jcbHeld;
	}

	@Override
	public OEToolBar getToolBar() {
		return this.oeToolBar;
	}

	@Override
	public JComponent getOrderPriceComponent() {
		return null;
	}

	@Override
	public void setClickTradingDefaultsDeferred(OEMessage sourceMessage) {
	}
}
