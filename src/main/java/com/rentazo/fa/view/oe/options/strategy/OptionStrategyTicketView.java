/*
 * Builds and runs a Swing ticket for multi-leg option spread orders: a top row for the underlier
 * and leg-editing buttons, a leg table beside an optional risk graph, and a bottom row of order
 * fields above an algo-parameter panel. In NEW mode the user creates a strategy, fills legs, and
 * sends it through the message handler. In EDIT mode the ticket loads a working order's messages
 * and offers Cancel, Change and Close. The leg table panel owns the strategy model, and this view
 * listens to it, to the underlier subscription and to symbol cycling. Every change to legs,
 * quantity or limit price triggers a model price recalculation and a graph redraw. Layouts are
 * saved and restored through keys built from the layout name plus fixed suffixes.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.FeatureData;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.LockedLayerUI;
import com.rentazo.fa.view.OESymbolTextField;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ClearingBrokerPanel;
import com.rentazo.fa.view.common.ui.CheckmarkButton;
import com.rentazo.fa.view.common.ui.NColoredTextButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.AlgoParameterFieldsPanel;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.options.OptionsTicketModel;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyGenerator;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayer;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.LayerUI;
import javax.swing.text.NumberFormatter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ticket panel whose behaviour is driven by the mode field: most listeners, layout loading and
 * clearing branch on NEW versus EDIT. Callers must call close() once the frame goes away so model,
 * underlier and market-button listeners are detached.
 */
@SuppressWarnings("deprecation") public class OptionStrategyTicketView extends OptionStrategyView implements OptionStrategyGeneratorListener, LinkedComponent, ChangeListener, RiskProfileProvider {

	/**
	 * Mode values passed to the constructor and setStrategy. NEW shows Execute and wires the
	 * editing buttons. EDIT shows Cancel, Change and Close, skips layout loading, and leaves most
	 * editing listeners unwired.
	 */
	public static final int NEW = 0;
	public static final int EDIT = 1;
	public static final int CANCEL = 2;
	public static Logger log = LoggerFactory.getLogger(OptionStrategyTicketView.class);
	/**
	 * Fallback limit-price step used when the order defaults have no "oe.default.decimal.adjust"
	 * entry.
	 */
	public static final double DEFAULT_DECIMAL_ADJUST = .01;
	/**
	 * Quantity spinner step used in ratio-based entry when the tick multiplier default is missing
	 * or below 1.
	 */
	public static final int DEFAULT_SIZE_ADJUST = 100;
	/**
	 * Leg-count bounds: MAX_LEG_COUNT is fixed once in the static block below and caps both the
	 * leg spinner and the row added during symbol cycling.
	 */
	public static final int MAX_MAX_LEG_COUNT = 14;
	public static final int DEFAULT_MAX_LEG_COUNT = 4;
	public static final int MAX_LEG_COUNT;
	public static final int DEFAULT_LEG_COUNT = 2;
	/**
	 * Range and start value of the quantity spinner; every spinner model built in this class
	 * reuses these bounds.
	 */
	public static final int QTY_MIN = 1;
	public static final int QTY_MAX = 1000000;
	public static final int QTY_DEFAULT = 1;
	
	/**
	 * Suffixes appended to the layout name to form the keys written by saveLayout and read by
	 * loadLayout.
	 */
	private static final String ACCOUNT_LID = ".account";
	private static final String UNDERLYER_LID = ".underlyer";
	private static final String FILL_TYPE_LID = ".fillType";
	private static final String TOOLBAR_VISIBLE_LID = ".toolbarVisible";
	private static final String RISK_GRAPH_VISIBLE_LID = ".riskGraphVisible";
	private static final String HIDE_TOOLS_LID = ".hideTools";
	private static final String LEG_COUNT_LID = ".legCount";

	static {
		// Reads the optional system property and clamps it into the range 4 to 14. For example, 20
		// becomes 14, 2 becomes 4, and an unset or unparsable value falls back to 4 through
		// Integer.getInteger.
		int maxLegs = Integer.getInteger("maxOptionSpreadLegs", DEFAULT_MAX_LEG_COUNT);
		if (maxLegs > MAX_MAX_LEG_COUNT) {
			maxLegs = MAX_MAX_LEG_COUNT;
		}
		if (maxLegs < DEFAULT_MAX_LEG_COUNT) {
			maxLegs = DEFAULT_MAX_LEG_COUNT;
		}
		MAX_LEG_COUNT = maxLegs;
	}

	/**
	 * Localized labels and messages looked up once when the class loads.
	 */
	private static final String EXECUTE_TEXT = IdeaLinkBundleFactory.getString("OPSPREAD_Execute");
	public static final String CLEAR_TEXT = IdeaLinkBundleFactory.getString("OPSPREAD_Clear");
	private static final String EDIT_TEXT = IdeaLinkBundleFactory.getString("OPSPREAD_Edit");
	private static final String NEW_TEXT = IdeaLinkBundleFactory.getString("OPSPREAD_NewEdit");
	private static final String INVERT_TEXT = IdeaLinkBundleFactory.getString("OPSPREAD_Invert");
	private static final String STOCK_LEG = IdeaLinkBundleFactory.getString("OPSPREAD_StockLeg");
	private static final String UNDERLIER = IdeaLinkBundleFactory.getString("OPSPREAD_Underlier");
	public static final String NUM_LEGS = IdeaLinkBundleFactory.getString("OPSPREAD_LegCount");
	private static final String DESTINATION = IdeaLinkBundleFactory.getString("OPSPREAD_Dest");
	private static final String EX_DEST = IdeaLinkBundleFactory.getString("OPSPREAD_ExDest");
	private static final String EXPIRE = IdeaLinkBundleFactory.getString("OPSPREAD_Expire");
	private static final String ORDER_TYPE = IdeaLinkBundleFactory.getString("OPSPREAD_OrderType");
	private static final String LIMIT_PRICE = IdeaLinkBundleFactory.getString("OPSPREAD_LimitPrice");
	private static final String FILL = IdeaLinkBundleFactory.getString("OPSPREAD_Fill");
	public static final String UNDERLIER_ERROR = IdeaLinkBundleFactory.getString("OPSPREAD_UnderlierError");

	/**
	 * These three labels are literal text. CREDIT and DEBIT are also restored by clearCreditDebit
	 * after the radio listeners have swapped in the coloured HTML versions.
	 */
	public static final String QUANTITY = "Multiplier";
	public static final String CREDIT = "Credit";
	public static final String DEBIT = "Debit";

	public static final String JSON_SUCCESS = IdeaLinkBundleFactory.getString("JSON_STATUS_SUCCESS");
	public static final String JSON_FAILURE = IdeaLinkBundleFactory.getString("JSON_STATUS_FAILURE");
	public static final String JSON_SPREAD_SUCCESS = IdeaLinkBundleFactory.getString("JSON_SPREAD_SUCCESS");
	public static final String JSON_SPREAD_FAILURE = IdeaLinkBundleFactory.getString("JSON_SPREAD_FAILURE");
	public static final String JSON_SPREAD_LEG_ADDED = IdeaLinkBundleFactory.getString("JSON_SPREAD_ADDED");
	public static final String JSON_SPREAD_NO_DATA = IdeaLinkBundleFactory.getString("JSON_SPREAD_NO_DATA");
	public static final String JSON_SPREAD_NO_OPTION = IdeaLinkBundleFactory.getString("JSON_SPREAD_NO_OPTION");
	/**
	 * A single space: it fills blank header cells in the bottom panel and names the empty model
	 * that setStrategy fills from messages.
	 */
	private static final String EMPTY = " ";

	/**
	 * Order-type strings. MARKET_ORDER is matched case-insensitively against a message's order
	 * type, and "LMT" is selected when a price button is pressed while the field shows a market
	 * value.
	 */
	public final static String LIMIT_ORDER = "LMT";
	public final static String MARKET_ORDER = "MKT";

	private static final String[] OTYPES = new String[]{LIMIT_ORDER, MARKET_ORDER};

	JPanel mainPanel = null;
	private final JButton btnNew = new JButton(NEW_TEXT);
	private final JButton btnInvert = new JButton(INVERT_TEXT);
	private final CheckmarkButton btnStockLeg = new CheckmarkButton(STOCK_LEG);

	private final JButton btnExecute = new JButton(EXECUTE_TEXT);
	private final JButton btnClear = new JButton(CLEAR_TEXT);

	private final NColoredTextButton btnCancel = new NColoredTextButton(OrderEntryStrings.CANCEL_ORDER_STRING);
	private final NColoredTextButton btnChange = new NColoredTextButton(OrderEntryStrings.CHANGE_BUTTON_STRING);
	private final NColoredTextButton btnClose = new NColoredTextButton(OrderEntryStrings.resourceHandler.getString("label.button.close"));



	/**
	 * Leg count spinner, rebuilt with the same 1..MAX_LEG_COUNT bounds whenever a new strategy
	 * model is installed.
	 */
	private final JSpinner spnLegCount = new JSpinner(new SpinnerNumberModel(DEFAULT_LEG_COUNT, 1, MAX_LEG_COUNT, 1));

	/**
	 * Quantity spinner: its value is the common multiplier pushed to every leg through
	 * setLegQuantities.
	 */
	private final JSpinner spnQty = new JSpinner(new SpinnerNumberModel(QTY_DEFAULT, QTY_MIN, QTY_MAX, 1));

	private final JRadioButton rbtnCredit = new JRadioButton(CREDIT);
	private final JRadioButton rbtnDebit = new JRadioButton(DEBIT);
	/**
	 * Tracks the latest Credit/Debit state, whether set by the radio listeners or by
	 * setLimitPrice. clearCreditDebit does not reset it directly.
	 */
	private boolean isCredit = true;

	private int mode = NEW;
	private boolean isExecutable = true;

	/**
	 * True only while setQuantityQuietly runs, so that programmatic spinner change does not push
	 * the quantity to the legs.
	 */
	private boolean blockQtyEvents = false;
	/**
	 * Leg that receives the next cycled option symbol; it is clamped when legs are removed and
	 * advanced after each cycled symbol.
	 */
	private int currentLegIndex = 0;
	/**
	 * Mirrors the leg spinner value and is reset from the model by setOptionStrategyModel.
	 */
	private int currentLegCount = DEFAULT_LEG_COUNT;

	// data values for storing the actual information this screen uses
	private RiskProfileGraph graph;

	private OptionStrategyFrame frame;

	private OptionStrategyTablePanel spreadTablePanel;

	private OptionsTicketModel ticketModel;

	/**
	 * Copy of the strategy taken just before the generator popup opens; revert() restores it, and
	 * clear() drops it.
	 */
	private OptionStrategyModel previousStrategyModel;

	private OptionChain optionChain;

	private ActionListener marketButtonListener;

	private ActionListener exDestListener;

	private OptionStrategyMessageHandler msgHandler;

	private OptionWizardPanel wizardPanel;

	/**
	 * One-shot flag: when set, a generated strategy positions the frame at the mouse, and
	 * showOnStrategySelection then resets it.
	 */
	private boolean showOnStrategySelection = false;

	private String lastKnownStrategyName = null;

	/**
	 * isResend marks a NEW-mode ticket loaded from existing messages. isResendSuppressClear stops
	 * the next setOptionChain from clearing those loaded legs, and is reset there after one use.
	 */
	private boolean isResend = false;

	private boolean isResendSuppressClear = false;

	/**
	 * Records whether Shift was held when New was pressed; it is read back by
	 * isShiftKeyWizardActivation.
	 */
	private boolean isShiftKeyWizardActivation = false;

	/**
	 * Message values held until applyDefaults runs on a change or resend ticket; they are applied
	 * once and then dropped.
	 */
	private OEMessage deferredTicketValues = null;

	/**
	 * Messages from setStrategy sorted by leg number; setClearingBrokerField reads the first one
	 * in EDIT or resend mode.
	 */
	private Collection<OEMessage> origMessageList = null;

	private Container graphContainer;

	/**
	 * Set from the "oe.default.option.ticket.useRatio" default. It enables the quantity spinner
	 * and switches its step to the tick multiplier.
	 */
	private boolean isEntryRatioBased = false;

	private Font defaultFont = LAFSettings.getThemeFont();

	private final ButtonGroup buttonGroup = new ButtonGroup();

	/**
	 * When true, a symbol cycled onto a filled last leg first adds a leg, up to MAX_LEG_COUNT.
	 */
	private boolean addRowOnSymbolCycling = true;

	/**
	 * Time of the last accepted Execute click, used for the 400 ms repeat guard.
	 */
	private long lastDoOrderTimestamp = 0L;

	private JLayer jlayer;

	private final AlgoParameterFieldsPanel algoStrategyParametersPanel;

	/**
	 * Flipped by close() so its teardown runs at most once.
	 */
	private AtomicBoolean disposed = new AtomicBoolean(false);

	public OptionStrategyTicketView(OptionStrategyFrame frame, int mode) {
		super();

		// The algo panel must exist before init(), because getBottomPanel adds it to the layout.
		algoStrategyParametersPanel = new AlgoParameterFieldsPanel(this);

		this.frame = frame;
		// mode must be set before init(), because addComponents, addListeners and getBottomPanel
		// all branch on it.
		this.mode = mode;

		init();
		changeFont(defaultFont);
	}

	/**
	 * compareAndSet lets only the first call proceed, so later calls from any thread do nothing.
	 */
	public void close() {
		if(disposed.compareAndSet(false, true)){
			removeListeners();
			ticketModel.dispose();
			if (algoStrategyParametersPanel != null) {
				algoStrategyParametersPanel.dispose();
			}
		}
	}

	/**
	 * The order matters. The ticket model and toolbar come first, the table panel comes next
	 * because getOptionStrategyModel and setShowRefId delegate to it, and the graph is built
	 * before addComponents because setGraphVisible uses it. Defaults are applied after the login
	 * attempt.
	 */
	private void init() {

		ticketModel = new OptionsTicketModel(this);
		ticketModel.getToolBar().setExpertMode(true);
		toolBar = ticketModel.getToolBar();

		// Removes the other ticket-type buttons and plugins from the shared toolbar by their
		// names.
		Component c = ticketModel.getToolBar().getNamedButton("Stock Ticket");
		ticketModel.getToolBar().removeItem(c);
		c = ticketModel.getToolBar().getNamedButton("Option Ticket");
		ticketModel.getToolBar().removeItem(c);
		c = ticketModel.getToolBar().getNamedButton("Futures Ticket");
		ticketModel.getToolBar().removeItem(c);
		c = ticketModel.getToolBar().getNamedButton("Plugins");
		ticketModel.getToolBar().removeItem(c);

		// Replaces every existing Preferences listener so the button opens this ticket's own
		// preferences action.
		c = toolBar.getNamedButton("Preferences");
		if (c instanceof AbstractButton) {
			AbstractButton btn = (AbstractButton) c;
			ActionListener[] listeners = ((AbstractButton) c).getActionListeners();
			for (ActionListener l : listeners) {
				btn.removeActionListener(l);
			}
			((AbstractButton) c).addActionListener(new OptionStrategyPrefsAction(this));
		}

		spreadTablePanel = new OptionStrategyTablePanel(this);

		// An empty Optional makes setShowRefId fall back to getShowRefIdOnLegs(true).
		setShowRefId(Optional.empty());

		getOptionStrategyModel().addChangeListener(this);
		graph = new RiskProfileGraph(this);
		msgHandler = new OptionStrategyMessageHandler(ticketModel, this);

		btnStockLeg.setChecked(false);
		buttonGroup.add(rbtnCredit);
		buttonGroup.add(rbtnDebit);

		Insets insets = new Insets(0, 0, 0, 0);
		NSwingUtils.setMargin(rbtnCredit, insets);
		NSwingUtils.setMargin(rbtnDebit, insets);

		addComponents();
		addListeners();

		try {
			// Waits up to 15000 ms for an order-entry login. A failure is only logged at debug
			// level, so the ticket is still built and defaults are still applied.
			OEAuthenticator.synchronousLogin(AllApplet.getMainWindowContainer(), 15000L);
		} catch (Exception e) {
			log.debug("Error connecting to OE", e);
		}

		setDefaults();

		setComponentNames();

		if (mode == EDIT) {
			// In EDIT the quantity is the usual field to change, so it gets focus first.
			spnQty.requestFocusInWindow();
		}
	}

	private void setComponentNames() {
		btnNew.setName("button.option.strategy.new");
		btnInvert.setName("button.option.strategy.invert");
		btnStockLeg.setName("button.option.strategy.stock.leg");
		btnExecute.setName("button.option.strategy.execute");
		btnClear.setName("button.option.strategy.clear");
		btnCancel.setName("button.option.strategy.cancel");
		btnChange.setName("button.option.strategy.change");
		btnClose.setName("button.option.strategy.close");

		spnLegCount.setName("spinner.option.strategy.leg.count");
		spnQty.setName("spinner.option.strategy.base.quantity");
		rbtnCredit.setName("radio.button.credit");
		rbtnDebit.setName("radio.button.debit");
	}

	private void addComponents() {
		JLabel underlierLabel = new JLabel(UNDERLIER + ":");
		JLabel numLegsLabel = new JLabel(NUM_LEGS + ":");
		JComponent symbolField = ticketModel.getUnderlierSymbolTextField();
		if (symbolField instanceof OESymbolTextField) {
			JTextField tf = ((OESymbolTextField) symbolField).getTextField();
			if (tf != null) {
				tf.setName("field.option.strategy.symbol");
			}
		}
		CellConstraints cc = new CellConstraints();
		// Fifteen columns: the eight components go in odd columns 1 to 15 with thin gaps between
		// them. Column 6 grows, pushing Clear and the later controls to the right of New.
		JPanel topFieldsPanel = new JPanel(new FormLayout(
				"default, 1px, fill:max(100dlu;default), 1px, " + "fill:max(80dlu;default), 10dlu:grow, fill:max(80dlu;default), 1px, "
						+ "fill:max(80dlu;default), 1px, fill:max(80dlu;default), 1px, " + "default, 1px, fill:max(30dlu;default)", "fill:pref"));
		JComponent[] fieldList = {underlierLabel, symbolField, btnNew, btnClear, btnInvert, btnStockLeg, numLegsLabel, spnLegCount};

		for (int i = 0; i < fieldList.length; i++) {
			topFieldsPanel.add(fieldList[i], cc.xy(i * 2 + 1, 1));
		}

		// The spinner and symbol field are set 2 px shorter than the New button so the top row
		// lines up.
		int btnHeight = btnNew.getPreferredSize().height;
		Dimension dim = spnLegCount.getPreferredSize();
		dim.height = btnHeight - 2;
		spnLegCount.setPreferredSize(dim);

		dim = symbolField.getPreferredSize();
		dim.height = btnHeight - 2;
		symbolField.setPreferredSize(dim);

		JPanel bottomFieldsPanel = getBottomPanel(mode);

		// The bottom order fields are wrapped in a layer whose UI can lock them. setLocked and
		// isLocked act only while that UI is a LockedLayerUI.
		LayerUI<JComponent> layerUI = new LockedLayerUI();
		jlayer = new JLayer<>(bottomFieldsPanel, layerUI);

		// With this lock setting, the toolbar shows a lock button whose action locks the bottom
		// layer.
		if (OESettingsData.isLockedOrderPanel() && OESettingsData.getLockedOrderPanelMode() == 3) {
			ToolBar toolBar = getToolBar();
			if (toolBar != null) {
				toolBar.setLockTicketButtonVisible(true);
				toolBar.setLockMethod(component -> setLocked(true));
			}
		}

		graphContainer = new JPanel();
		setGraphVisible(true);

		// Rows are: top fields, a growing middle for the leg table and graph, and the locked
		// bottom layer. The whole panel scrolls under the toolbar.
		mainPanel = new JPanel(new FormLayout("fill:default:grow", "default, 1px, fill:default:grow, 1px, default"));
		mainPanel.add(topFieldsPanel, cc.xy(1, 1));
		mainPanel.add(graphContainer, cc.xy(1, 3));
		mainPanel.add(jlayer, cc.xy(1, 5));

		mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setLayout(new BorderLayout());
		add(ticketModel.getToolBar(), BorderLayout.NORTH);
		add(new JScrollPane(mainPanel), BorderLayout.CENTER);
	}

	@Override
	public void changeFont(Font font) {
		super.changeFont(font);
	}

	/**
	 * Does nothing when the layer UI is not a LockedLayerUI.
	 */
	@Override
	public void setLocked(boolean locked) {
		LayerUI ui = jlayer.getUI();
		if (ui instanceof LockedLayerUI) {
			((LockedLayerUI) ui).setLocked(locked);
			jlayer.repaint();
		}
	}

	/**
	 * Reports false when the layer UI is not a LockedLayerUI.
	 */
	public boolean isLocked() {
		LayerUI ui = jlayer.getUI();
		if (ui instanceof LockedLayerUI) {
			boolean locked = ((LockedLayerUI) ui).isLocked();
			jlayer.repaint();
			return locked;
		}
		return false;
	}

	/**
	 * Listeners for all modes are wired first. EDIT returns at the early exit below, so the
	 * ex-destination, leg-count, New, Invert, Stock Leg, Execute and Clear listeners exist only in
	 * other modes.
	 */
	private void addListeners() {
		// The expert-mode toggle flips the risk graph's current visibility and rebuilds the middle
		// layout.
		ticketModel.getToolBar().addExpertModeListener(e -> setGraphVisible(!graph.isVisible()));
		ticketModel.addUnderlierChangeListener(this);

		marketButtonListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleMarketButtonAction(e);
			}
		};

		spreadTablePanel.addMarketButtonListener(marketButtonListener);

		spnQty.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				if (!blockQtyEvents) {
					// this is for the case when the OptionWizardPanel sets the
					// quantity of the spinner itself - it should then
					// both change the quantity in the Spinner and propagate
					// those values to the strategy since they are a ratio,
					// that way, user can ultimately choose to deviate from
					// these values in the table if they so choose
					int newGCD = (Integer) spnQty.getValue();
					// Pushes the spinner value to every leg as its size in NEW, or as its new
					// quantity otherwise.
					setLegQuantities(newGCD);
				}
			}
		});

		// Runs on deselection as well as selection. ButtonGroup deselects the old button before
		// selecting the new one, so the newly chosen button's listener runs last and its label and
		// isCredit value stand.
		rbtnCredit.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				rbtnCredit.setText("<html><body><b><font color=\"green\">Credit</b></body></html>");
				rbtnDebit.setText(DEBIT);
				setCredit(true);
			}
		});

		rbtnDebit.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				rbtnCredit.setText(CREDIT);
				rbtnDebit.setText("<html><body><b><font color=\"red\">Debit</b></body></html>");
				setCredit(false);
			}
		});

		if (mode == EDIT) {
			btnCancel.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					// Cancel always closes the ticket after sending, while Change closes it only
					// when doReplace reports success, leaving the ticket open otherwise.
					msgHandler.doCancel();
					close();
					frame.dispose();
				}
			});

			btnChange.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					if (msgHandler.doReplace(getOptionStrategyModel())) {
						close();
						frame.dispose();
					}
				}
			});

			btnClose.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					close();
					frame.dispose();
				}
			});
		}

		if (mode == EDIT) {
			return;
		}

		// A change of ex-destination re-renders the algo strategy fields for the new selection.
		exDestListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				handleStrategyChanged();
			}
		};
		ticketModel.getExDestComboBox().addActionListener(exDestListener);

		spnLegCount.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent evt) {
				currentLegCount = (Integer) spnLegCount.getModel().getValue();
				// Compared against the model before the table is resized. For example, going from
				// 2 to 3 legs selects index 2 and gives the new leg the default reference ID.
				// Going from 4 to 2 with leg 3 selected moves the selection to index 1.
				boolean isAddingRow = (currentLegCount > getOptionStrategyModel().getLegCount());
				log.debug("Leg count changed to: " + currentLegCount);
				// this must happen first
				spreadTablePanel.setLegCount(currentLegCount, (Integer) spnQty.getValue());
				if (isAddingRow || (currentLegIndex > (currentLegCount - 1))) {
					currentLegIndex = currentLegCount - 1;
					spreadTablePanel.setCurrentLegIndex(currentLegIndex);

				}
				if (isAddingRow) {
					String defaultRefID = getDefaultRefID(Optional.empty());
					getLegList().get(currentLegIndex).setRefId(defaultRefID);
				}
				// Any leg-count change discards the limit price and marks it uninitialized so
				// calculatePrices derives a fresh one.
				setLimitPrice(Double.NaN, true);
				getOptionStrategyModel().setLimitPriceInitialized(false);
				getOptionStrategyModel().calculatePrices();

				recalculateGraph();
			}
		});

		btnNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Remembers a Shift-click so the wizard can be shown instead of the plain
				// generator.
				isShiftKeyWizardActivation = (evt.getModifiers() & ActionEvent.SHIFT_MASK) == ActionEvent.SHIFT_MASK;
				commitEditFields();
				// A blank underlier or a missing option chain stops the generator from opening.
				if (ticketModel.getUnderlierSymbolTextField().getText().trim().length() == 0) {
					JOptionPane.showMessageDialog(OptionStrategyTicketView.this, "Please enter an underlier");
					return;
				}
				if (optionChain == null) {
					JOptionPane.showMessageDialog(OptionStrategyTicketView.this,
							"Unable to determine Option Chain for Underlier " + ticketModel.getUnderlierSymbolTextField().getText());
					return;
				}

				// Snapshots the current strategy so revert() can restore it if the generator is
				// dismissed.
				previousStrategyModel = new OptionStrategyModel(spreadTablePanel.getStrategyModel());

				// Anchors the generator popup at two-thirds of the New button's width and height.
				OptionStrategyGenerator.showPopUp(null, btnNew, 2 * btnNew.getSize().width / 3, 2 * btnNew.getSize().height / 3, optionChain, null,
						OptionStrategyTicketView.this, null, false, false);
			}
		});

		btnInvert.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				spreadTablePanel.closeEditor();
				List<OptionStrategyLeg> legList = getLegList();
				// Swaps BUY and SELL on each leg. Legs with no side are skipped, and any other
				// side string is left unchanged.
				for (OptionStrategyLeg leg : legList) {
					if (leg.getSide() == null) {
						continue;
					}
					if (leg.getSide().equals("BUY")) {
						leg.setSide("SELL");
					} else if (leg.getSide().equals("SELL")) {
						leg.setSide("BUY");
					}
					spreadTablePanel.fireLegChanged(leg);
					recalculateGraph();
					getOptionStrategyModel().setLimitPriceInitialized(false);
					getOptionStrategyModel().calculatePrices();
				}
			}
		});

		btnStockLeg.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// Toggles the last leg between option and stock by building a replacement leg and
				// moving the table listener to it. An equity leg takes its ratio from the first
				// leg's contract size, for example 100, or 100 when that size is not positive. An
				// option leg gets ratio 1 and no symbol. Removing and then adding keeps the new
				// leg last.
				OptionStrategyModel model = spreadTablePanel.getStrategyModel();
				OptionStrategyLeg lastLeg = model.getLeg(model.getLegCount() - 1);
				lastLeg.removeChangeListener(spreadTablePanel.getTableModel());
				OptionStrategyLeg newLastLeg = null;
				if (lastLeg instanceof OptionStrategyOptionLeg) {
					newLastLeg = new OptionStrategyEquityLeg();
					newLastLeg.setLegNum(lastLeg.getLegNum());
					newLastLeg.addChangeListener(spreadTablePanel.getTableModel());

					newLastLeg.setSide(lastLeg.getSide());
					if (model.getLeg(0).getContractSize() > 0) {
						newLastLeg.setRatio(model.getLeg(0).getContractSize());
					} else {
						newLastLeg.setRatio(100);
					}
					newLastLeg.setSize((Integer) spnQty.getValue());
					newLastLeg.setSymbol(ticketModel.getUnderlierSymbolTextField().getDisplaySymbolString());

				} else {
					newLastLeg = new OptionStrategyOptionLeg();
					newLastLeg.setLegNum(lastLeg.getLegNum());
					newLastLeg.addChangeListener(spreadTablePanel.getTableModel());

					newLastLeg.setSide(lastLeg.getSide());
					newLastLeg.setRatio(1);
					newLastLeg.setSize((Integer) spnQty.getValue());
				}
				model.removeLeg(model.getLegCount() - 1);
				model.addLeg(newLastLeg);

				// The replacement leg gets the current default reference ID, just as a newly added
				// row does.
				String defaultRefID = getDefaultRefID(Optional.empty());
				newLastLeg.setRefId(defaultRefID);

				spreadTablePanel.fireLegChanged(lastLeg);
				graph.recalc();
				log.debug(model.toString());

			}
		});

		btnExecute.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {

				// Only an OEFieldDestination is checked; it must be active on the server
				// connection before anything else is validated.
				Object selectedItem = ticketModel.getSelectedDestination();
				if (selectedItem instanceof OEFieldDestination) {
					OEFieldDestination destination = (OEFieldDestination) selectedItem;
					if (destination == null || !OEServerConnectionImpl.isActiveDestination(destination)) {
						JOptionPane
								.showMessageDialog(OptionStrategyTicketView.this, "Selected Destination not available, please select another.", DESTINATION,
										JOptionPane.WARNING_MESSAGE);
						return;
					}
				}

				// Drops a click within 400 ms of the last accepted one unless the
				// ignoreOrderTicketLastOrderDelay system property is true. The time is recorded
				// before the credit/debit and limit checks, so a click rejected there still starts
				// a new window.
				long timestamp = System.currentTimeMillis();
				if (!Boolean.getBoolean("ignoreOrderTicketLastOrderDelay")) {
					if (timestamp - lastDoOrderTimestamp < 400) {
						StringOut.println("Send order happened within 400 msec of last Spreads order - ignoring");
						return;
					}
				}
				lastDoOrderTimestamp = timestamp;

				if (!rbtnCredit.isSelected() && !rbtnDebit.isSelected()) {
					JOptionPane.showMessageDialog(OptionStrategyTicketView.this, "Please select Credit or Debit for limit price", "Limit Price",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				// A limit price is required only while the field is enabled; market order types
				// disable it.
				if (ticketModel.getLimitPriceField().isEnabled() && (ticketModel.getLimitPriceField().getValue() == null || Util.isEmpty(
						ticketModel.getLimitPriceField().getText()))) {
					JOptionPane.showMessageDialog(OptionStrategyTicketView.this, "Please enter Limit Price. Order cannot be sent.", "Error",
							JOptionPane.WARNING_MESSAGE);
					return;
				}

				// Table edits are committed before the order is queued, so the model captured by
				// DoOrder includes them.
				commitEditFields();
				setInitialFocus();

				SwingUtilities.invokeLater(new DoOrder(getOptionStrategyModel()));
			}

		});

		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				clear();
			}
		});

	}

	/**
	 * Detaches everything attached in init and addListeners that outlives this panel, and closes
	 * the handler and table panel.
	 */
	private void removeListeners() {
		getOptionStrategyModel().removeChangeListener(this);
		ticketModel.removeUnderlierChangeListener(this);
		spreadTablePanel.removeMarketButtonListener(marketButtonListener);
		msgHandler.close();
		spreadTablePanel.close();
	}

	public void setUnderlier(String underlierString) {
		setUnderlier(underlierString, true);
	}

	/**
	 * Throws if underlierString is null. The option chain is resubscribed only when the string
	 * differs from the subscribed symbol, and a missing subscription always counts as different.
	 */
	public void setUnderlier(String underlierString, boolean doOptionChainSubscription) {

		String oldUnderlier = null;
		if (ticketModel.getSubscribedUnderlier() != null) {
			oldUnderlier = ticketModel.getSubscribedUnderlier().getSubscribedSymbolString();
		}

		if (!underlierString.equals(oldUnderlier)) {
			log.debug("Changing underlier from: " + oldUnderlier + " to: " + underlierString);
			ticketModel.setUnderlierString(underlierString, doOptionChainSubscription);
		}
	}

	/**
	 * Needs both a graph and a subscribed underlier. It reads attribute 116 as a PriceAD and
	 * recalculates the graph at that value.
	 */
	public void recalculateGraph() {
		if ((graph != null) && (ticketModel.getSubscribedUnderlier() != null)) {
			PriceAD lastAD = (PriceAD) ticketModel.getSubscribedUnderlier().getAttribute(116);
			graph.recalc(lastAD.getDoubleValue());
		}
	}

	/**
	 * NaN is accepted and is used to clear the price. Selecting a radio button also fires its item
	 * listener, which rewrites the labels and sets isCredit again.
	 */
	public void setLimitPrice(double limitPrice, boolean isCredit) {

		ticketModel.setLimitPriceValue(limitPrice);

		setCredit(isCredit);
		if (isCredit) {
			if (!rbtnCredit.isSelected()) {
				rbtnCredit.setSelected(true);
			}
		} else {
			if (!rbtnDebit.isSelected()) {
				rbtnDebit.setSelected(true);
			}
		}

	}

	/**
	 * The price is marked uninitialized first, so the following calculatePrices derives a new
	 * starting value.
	 */
	public void clearLimitPrice() {
		getOptionStrategyModel().setLimitPriceInitialized(false);
		setLimitPrice(Double.NaN, true);
		clearCreditDebit();
		getOptionStrategyModel().calculatePrices();
	}

	public void setDefaults() {
		applyDefaults();
	}

	public boolean isResend() {
		return isResend;
	}

	public boolean isChangeOrder() {
		return mode == OptionStrategyTicketView.EDIT;
	}

	public boolean isChangeOrResend() {
		return isChangeOrder() || isResend();
	}

	@Override
	public int getMode() {
		return mode;
	}

	@Override
	public OptionChain getOptionChain() {
		return optionChain;
	}

	@Override
	public SymbolData getUnderlierSymbolData() {
		return ticketModel.getSubscribedUnderlier();
	}

	@Override
	public boolean isCredit() {
		return isCredit;
	}

	public void setCredit(boolean isCredit) {
		this.isCredit = isCredit;
	}

	public void pack() {
		if (frame != null) {
			frame.pack();
		}
	}

	/**
	 * Width stays as it is, and height is recomputed. Starting from a scaled 400, it adds the algo
	 * panel's height when that panel is expanded, plus a scaled 40 when not expanding. For
	 * example, unscaled, a collapsed panel shrinking gives 400 + 40 = 440. A negative total is
	 * floored at 0.
	 */
	@Override
	public void packVertically(boolean isExpanding) {
		this.revalidate();

		Dimension preferredDim = frame.getPreferredSize();
		preferredDim.height = ScaleUtil.deriveSize(400);
		Dimension currentDim = frame.getSize();
		if (currentDim == null) {
			currentDim = preferredDim;
		}
		int algoHeight = 0;
		if (algoStrategyParametersPanel.isExpandedMode()) {
			algoHeight = algoStrategyParametersPanel.getPreferredSize().height;
		}

		if (!isExpanding) {
			algoHeight += ScaleUtil.deriveSize(40);
		}

		if (algoHeight < 0) {
			algoHeight = 0;
		}

		frame.setSize(currentDim.width, preferredDim.height + algoHeight);
		ViewUtil.checkScreenBounds(frame);
	}

	public int getLegCount() {
		return currentLegCount;
	}

	/**
	 * Clears the Stock Leg check when the model no longer has a stock leg.
	 */
	public void strategyPropertyChanged() {
		recalculateGraph();
		if (btnStockLeg.isChecked() && !spreadTablePanel.getStrategyModel().hasStockLeg()) {
			btnStockLeg.setChecked(false);
		}
	}

	/**
	 * Returns null when the table panel has no model.
	 */
	public java.util.List<OptionStrategyLeg> getLegList() {
		java.util.List<OptionStrategyLeg> legList = null;
		OptionStrategyModel model = spreadTablePanel.getStrategyModel();
		if (model != null) {
			legList = model.getLegs();
		}
		return legList;
	}

	@Override
	public OptionStrategyModel getOptionStrategyModel() {
		return spreadTablePanel.getStrategyModel();
	}

	@Override
	public void strategyGenerated(String name, OptionChain optionChain, String optionSymbol, OptionStrategyModel optionStrategyModel) {
		log.debug("strategy generated");
		lastKnownStrategyName = name;
		if ((optionChain != null) && (optionChain.getSymbolData() != null)) {

			setUnderlier(optionChain.getSymbolData().getSubscribedSymbolString(), false);// the false means don't do an option chain
			// subscription, since we already have one
			setOptionChain(optionChain);

			setOptionStrategyModel(optionStrategyModel);

			initColumnWidths();

			if (showOnStrategySelection) {
				showOnStrategySelection(this);
			}

			spreadTablePanel.requestFocusInWindow();
			// re-enable option chain subscription after a short delay
			(new Timer(300, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					ticketModel.setDoOptionChainSubscription(true);
					((Timer) e.getSource()).stop();
				}

			})).start();
		} else {
			JOptionPane.showMessageDialog(this, UNDERLIER_ERROR);
		}
	}

	/**
	 * Variant that reuses the chain already held by this view and re-enables subscription
	 * immediately.
	 */
	public void strategyGenerated(String name, OptionStrategyModel optionStrategyModel) {
		log.debug("strategy generated");
		lastKnownStrategyName = name;
		if ((optionChain != null) && (optionChain.getSymbolData() != null)) {
			setOptionStrategyModel(optionStrategyModel);

			if (showOnStrategySelection) {
				showOnStrategySelection(this);
			}

			spreadTablePanel.requestFocusInWindow();
			ticketModel.setDoOptionChainSubscription(true);
		} else {
			JOptionPane.showMessageDialog(this, UNDERLIER_ERROR);
		}
	}

	/**
	 * Any non-zero error code is ignored, leaving the current chain in place.
	 */
	public void setOptionChain(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData) {
		if (errorCode != 0) {
			return;
		}

		StringOut.println("OptionStrategyTicketView - OptionChain received in ticket for: " + underlierSymbolData.getSubscribedSymbolString());
		setOptionChain(optionChain);
		if (wizardPanel != null) {
			wizardPanel.setOptionChain(optionChain);
		}

	}

	/**
	 * Replaces the chain with no destination, clearing, defaults or pricing side effects.
	 */
	public void setOptionChainOnly(OptionChain oc) {
		StringOut.println("OptionStrategyTicketView - setOptionChainOnly");
		optionChain = oc;
	}

	/**
	 * In NEW mode a new chain clears the ticket, and clear() applies defaults itself, unless a
	 * resend just loaded legs. In that case the one-shot suppress flag is consumed and the OE
	 * defaults are applied instead. EDIT always applies the OE defaults. Prices and deferred
	 * subscriptions follow.
	 */
	public void setOptionChain(OptionChain oc) {
		StringOut.println("OptionStrategyTicketView - setOptionChain");
		optionChain = oc;

		if (oc != null) {
			if (ticketModel != null) {
				ticketModel.updateDestinations(oc);
			}
			updateBrokerStrategySettingsPanel();
		}

		spreadTablePanel.closeEditor();

		boolean doDefaults = true;
		if (mode == NEW) {
			if (!isResendSuppressClear) {
				doDefaults = false;
				clear();
			} else {
				doDefaults = true;
			}
			isResendSuppressClear = false;
		} else {
			doDefaults = true;
		}
		if (doDefaults) {
			doOptionSpreadOEDefaults(optionChain);
		}

		recalculateGraph();
		getOptionStrategyModel().setLimitPriceInitialized(false);
		getOptionStrategyModel().calculatePrices();
		StringOut.println("OptionStrategyTicketView - setOptionChain calling doDeferredSubscriptions()");
		msgHandler.doDeferredSubscriptions();

	}

	/**
	 * Does nothing when the chain yields no defaults. Otherwise it rebuilds the quantity spinner
	 * around the model's current common multiplier and sets the limit-price step.
	 */
	public void doOptionSpreadOEDefaults(OptionChain optionChain) {
		OrderDefaultSet defaults = OptionStrategyUtils.getDefaults(optionChain);
		if (defaults != null) {
			applyDefaults();

			int baseQtyIncrement = getBaseQuantityIncrement(defaults);
			log.debug("default base qty increment= " + baseQtyIncrement);
			spnQty.setModel(new SpinnerNumberModel(getOptionStrategyModel().getGreatestCommonDenominator(), QTY_MIN, QTY_MAX, baseQtyIncrement));

			double priceAdjust = defaults.getDoubleProperty("oe.default.decimal.adjust", DEFAULT_DECIMAL_ADJUST);
			log.debug("limit price increment= " + priceAdjust);
			ticketModel.getLimitPriceField().setPriceIncrement(priceAdjust);
		}
	}

	/**
	 * An absent value falls back to getShowRefIdOnLegs(true). The toolbar's reference ID field is
	 * shown exactly when the per-leg column is hidden.
	 */
	public void setShowRefId(Optional<Boolean> showRefID) {
		showRefIdOnLegs = showRefID.isPresent() ? showRefID.get() : getShowRefIdOnLegs(true);
		ticketModel.getToolBar().setVisibleRefID(!showRefIdOnLegs);
		spreadTablePanel.setShowRefIdColumn(showRefIdOnLegs);

	}

	/**
	 * EDIT only clears the limit price and redraws. NEW wipes each leg's side; equity legs return
	 * to ratio 100, while option legs lose ratio, contract details and quotes. It then returns to
	 * 2 legs, drops the snapshot and strategy name, and reapplies defaults.
	 */
	public void clear() {

		if (mode == EDIT) {
			ticketModel.clearLimitPriceValue();
			recalculateGraph();
			return;
		}

		log.debug("Clearing ticket");
		spreadTablePanel.closeEditor();

		for (OptionStrategyLeg leg : getLegList()) {
			leg.setSide(null);
			if (leg instanceof OptionStrategyEquityLeg) {
				leg.setRatio(100);
			} else {
				leg.setRatio(1);
				leg.setCallPut(null);
				leg.setExpireDate((GregorianCalendar) null);
				leg.setStrikePrice(null);
				leg.setSymbol((String) null);
				leg.clearBidAsk();
			}
			spreadTablePanel.fireLegChanged(leg);
		}

		setLegCount(DEFAULT_LEG_COUNT);
		ticketModel.clearLimitPriceValue();
		clearCreditDebit();

		recalculateGraph();

		previousStrategyModel = null;
		lastKnownStrategyName = null;

		spreadTablePanel.setCurrentLegIndex(0);

		applyDefaults();
	}

	/**
	 * New tickets return early without defaults; otherwise they set position, reference ID, size
	 * and ticket defaults with autoselect on. Change or resend tickets apply ticket defaults with
	 * autoselect off and then consume any deferred message values. Exceptions in the first branch
	 * are logged, not rethrown.
	 */
	@Override
	public void applyDefaults() {
		log.debug(this.hashCode() + " applying defaults ");

		OrderDefaultSet defaults = OptionStrategyUtils.getDefaults(optionChain);
		if (!isChangeOrResend()) {

			if (defaults == null) {
				return;
			}

			try {
				// The flag is true only for the exact upper-case string "TRUE".
				isEntryRatioBased = defaults.getProperty("oe.default.option.ticket.useRatio", "FALSE").equals("TRUE");

				((OEToolBar) getToolBar()).updateAccounts();

				String position = defaults.getProperty("oe.default.option.position");
				log.debug("setting leg position = " + position);

				String defaultRefID = getDefaultRefID(Optional.of(defaults));

				log.debug("setting leg ref. id = " + defaultRefID);

				for (OptionStrategyLeg leg : getLegList()) {
					leg.setPosition(position);
					leg.setRefId(defaultRefID);
					spreadTablePanel.fireLegChanged(leg);
				}

				// A zero or negative default size falls back to 1.
				int size = defaults.getIntProperty("oe.default.initialSize", QTY_DEFAULT);

				if (size <= 0) {
					size = QTY_DEFAULT;
				}

				int baseQuantityIncrement = getBaseQuantityIncrement(defaults);
				log.debug("default size= " + size + ", increment= " + baseQuantityIncrement);
				spnQty.setModel(new SpinnerNumberModel(size, QTY_MIN, QTY_MAX, baseQuantityIncrement));

				setLegQuantities(size);

				// set the ticketmodel defaults, put in autoselect fields
				ticketModel.setDefaults(defaults, false);

				spreadTablePanel.closeEditor();

				// The quantity spinner is editable only in ratio-based entry.
				spnQty.setEnabled(isEntryRatioBased());
			} catch (Exception e) {
				log.error("Unable to apply defaults to option strategy ticket", e);
			}
		} else {
			// apply ticket defaults, turn off autoselect fields
			if (defaults != null) {
				ticketModel.setDefaults(defaults, true);
			}

			if (deferredTicketValues != null) {
				StringOut.println("OptionStrategyTicketView - applyDefaults calling setTicketValues()");
				setTicketValues(deferredTicketValues);
				this.deferredTicketValues = null;
			}
		}
	}

	/**
	 * Uses the given defaults, or the chain's defaults when the Optional is empty. An empty or
	 * missing "oe.default.ref.id" falls back to the global reference-ID default, which may itself
	 * be empty.
	 */
	private String getDefaultRefID(Optional<OrderDefaultSet> defaultSet) {
		final OrderDefaultSet defaults = defaultSet.isPresent() ? defaultSet.get() : OptionStrategyUtils.getDefaults(optionChain);
		String defaultRefID = defaults == null ? "" : defaults.getProperty("oe.default.ref.id", "");
		if (defaultRefID.isEmpty()) {
			defaultRefID = OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id", "");
		}
		return defaultRefID;
	}

	/**
	 * Precondition: messageList must be non-empty, since the first message is read directly.
	 * Loading in NEW mode marks the ticket as a resend and blocks the next chain-driven clear.
	 * EDIT relabels Execute and locks leg editing. Both EDIT and resend unlink the ticket from
	 * symbol cycling.
	 */
	public void setStrategy(Collection<OEMessage> messageList, int mode) {

		ArrayList<OEMessage> orderedMessageList = new ArrayList<>(messageList);
		Collections.sort(orderedMessageList, new LegOrderSorter());
		origMessageList = orderedMessageList; // this is the original, unaltered, message list

		if (mode == NEW) {
			isResend = true;
			isResendSuppressClear = true;
		} else {
			isResend = false;
			isResendSuppressClear = false;
		}
		this.mode = mode;
		if (mode == EDIT) {
			btnExecute.setText(EDIT_TEXT);
			btnNew.setEnabled(false);
			spnLegCount.setEnabled(false);
			setLinked(0);// linking doesn't make sense for
			// a replace - so just remove it
		}

		if (isResend) {
			setLinked(0);
		}

		showOnStrategySelection(this);

		log.debug("Received " + orderedMessageList.size() + " messages");

		OEMessage firstMessage = orderedMessageList.iterator().next();

		msgHandler.getDestination(firstMessage);
		ticketModel.setDefaultDest(msgHandler.getDestination(firstMessage));
		ticketModel.setDefaultExDest(msgHandler.getExDest(firstMessage));

		ticketModel.setUnderlierString(msgHandler.getUnderlierSubscribeString(firstMessage));

		ticketModel.setAccount(msgHandler.getAccount(firstMessage));
		if (!isResend) {
			ticketModel.getToolBar().setAccountEnabled(false);
		}

		// The display string of field 104 of the first message becomes the original reference ID
		// passed to the handler and shown on the toolbar.
		String refID = "";
		OEField refIDField = firstMessage.findField(104);
		if (refIDField != null) {
			refID = refIDField.getDisplayString();
		}

		msgHandler.setOriginalRefID(refID);
		OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
		boolean refIDEditable = oeDefaults.getBooleanProperty(null, "oe.key.refrence.id.allow.edit.cb", false);
		// The field is enabled while the original ID is written, then stays enabled only if the
		// allow-edit default is true.
		ticketModel.getToolBar().setRefIDEnabled(true);
		ticketModel.getToolBar().setRefID(refID);
		ticketModel.getToolBar().setRefIDEnabled(refIDEditable);

		// An empty model that the handler fills with legs built from the sorted messages.
		OptionStrategyModel model = new OptionStrategyModel(EMPTY, 0, 0);
		msgHandler.getOptionModel(this, orderedMessageList, model);
		setOptionStrategyModel(model);

		model.calculatePrices();
		recalculateGraph();

		// Unlike getBaseQuantityIncrement, this always uses the tick multiplier (default 1),
		// whether or not entry is ratio-based.
		int baseQtyIncrement = 1;
		final OrderDefaultSet defaults = OptionStrategyUtils.getDefaults(optionChain);
		if (defaults != null) {
			baseQtyIncrement = defaults.getIntProperty("oe.default.tick.multiplier", 1);
			log.debug("default base qty increment= " + baseQtyIncrement);
		}

		spnQty.setModel(new SpinnerNumberModel(model.getGreatestCommonDenominator(), QTY_MIN, QTY_MAX, baseQtyIncrement));
		spnQty.requestFocusInWindow();

		// Colours Change by the first leg's side: BUY selects the buy colour, and anything else
		// selects the sell colour.
		String sideString = OrderEntryStrings.SELL_STRING;
		if ("BUY".equals(getLegList().get(0).getSide())) {
			sideString = OrderEntryStrings.BUY_STRING;
		}
		btnChange.setBackground(OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + sideString));
	}

	@Override
	public void setTicketValues(OEMessage msg) {
		StringOut.println("OptionStrategyTicketView - setTicketValues from OEMessage");
		ticketModel.getExDestComboBox().removeActionListener(exDestListener);

		ticketModel.setDestination(msgHandler.getDestination(msg));

		String oType = msgHandler.getOrderType(msg);
		ticketModel.setOrderType(oType);
		// For MKT or MOC the price field shows the order type and is disabled.
		boolean isMarket = MARKET_ORDER.equalsIgnoreCase(oType) || "MOC".equalsIgnoreCase(oType);
		if (isMarket) {
			ticketModel.getLimitPriceField().setValue(oType);
			ticketModel.getLimitPriceField().setEnabled(false);
		} else {
			// The sign of the message price picks the side: -1.25 shows 1.25 as Credit, while 0.80
			// or 0 shows as Debit.
			double price = msgHandler.getLimitPrice(msg);
			ticketModel.setLimitPriceValue(Math.abs(price));
			if (price < 0) {
				rbtnCredit.setSelected(true);
			} else {
				rbtnDebit.setSelected(true);
			}
		}

		ticketModel.getToolBar().setCMTA(msgHandler.getCMTA(msg));
		// A working order being changed cannot switch underlier, legs, routing, order type or
		// clearing details; a resend keeps them editable.
		if (!isResend()) {
			ticketModel.getUnderlierSymbolTextField().setEnabled(false);
			spnLegCount.setEnabled(false);
			btnNew.setEnabled(false);
			btnClear.setEnabled(false);
			btnInvert.setEnabled(false);
			btnStockLeg.setEnabled(false);
			ticketModel.getDestComboBox().setEnabled(false);
			ticketModel.getExDestComboBox().setEnabled(false);
			ticketModel.getOrderTypeComboBox().setEnabled(false);
			ticketModel.getToolBar().setCMTAEnabled(false);
		}

		String item = msgHandler.getTerm(msg);
		if (item != null) {
			OETermComboBox termCombo = ticketModel.getExpireComboBox();
			termCombo.setSelectedItem(item);
			// A GTD term also restores the end date when the message carries one.
			if (termCombo.isGTD()) {
				OEFieldDateTime dateTime = msgHandler.getDateTime(msg);
				if (dateTime != null) {
					termCombo.setGTDEndDate(dateTime);
				}
			}
		}

		item = msgHandler.getFillRestrictions(msg);
		if (item != null) {
			ticketModel.getFillTypeRestrictionButton().setText(item);
		}

		item = msgHandler.getExDest(msg);
		ticketModel.getExDestComboBox().setSelectedItem(item);
		ticketModel.getExDestComboBox().addActionListener(exDestListener);
		updateBrokerStrategySettingsPanel(); // the default ex dest may be one
		// that shows algo fields, in which case
		// we need to draw the fields now
		loadAlgoFieldsFromMessage(msg);

		btnCancel.setEnabled(true);
		btnChange.setEnabled(true);
		btnClose.setEnabled(true);
		recalculateGraph();
	}

	void handleStrategyChanged() {
		updateBrokerStrategySettingsPanel();
	}

	/**
	 * Centres the frame on the mouse pointer. For example, a pointer at (500,300) and a 600x400
	 * window give (200,100). MDI frames subtract the main frame's origin, and negative results are
	 * clamped to 0. The one-shot show flag is cleared afterwards.
	 */
	public OptionStrategyTicketView showOnStrategySelection(OptionStrategyTicketView ticket) {
		frame.setVisible(true);

		Dimension winD = frame.getSize();

		Point pt = MouseInfo.getPointerInfo().getLocation();
		log.debug("mouse location on screen: " + pt + ", window size= " + winD);

		int x = pt.x - winD.width / 2;
		int y = pt.y - winD.height / 2;

		if (frame.isMDIFrame()) {
			JFrame mainFrame = ILFrame.getMainFrame();
			log.debug("MDI, mainframe bounds= " + mainFrame.getBounds());
			x -= mainFrame.getBounds().x;
			y -= mainFrame.getBounds().y;
		}

		if (x < 0) {
			x = 0;
		}

		if (y < 0) {
			y = 0;
		}

		log.debug("location of window: " + x + ", " + y);
		frame.setLocation(x, y);

		showOnStrategySelection = false;

		return ticket;
	}

	@Override
	public void loadLayout(String name, SettingsData layout) {

		if (mode == EDIT) {
			return;
		}

		super.loadLayout(name, layout);

		String layoutName = name;

		Font f = layout.getFont(name, defaultFont);
		if (!f.equals(this.getFont())) {
			this.changeFont(f);
		}

		String value = layout.get(layoutName + TOOLBAR_VISIBLE_LID);
		log.debug("Toolbar visible= " + value);
		if ((value != null) && value.equals("false")) {
			ticketModel.getToolBar().setVisible(false);
		}

		String hideToolsStr = layout.get(name + HIDE_TOOLS_LID);
		if (hideToolsStr != null) {
			// Any case of "true", with surrounding spaces trimmed, hides the tools.
			boolean hideTools = hideToolsStr.trim().compareToIgnoreCase("true") == 0;
			toolBar.setToolsHidden(hideTools);
		}

		int acctNo = layout.getInt(layoutName + ACCOUNT_LID, 0);
		log.debug("Account= " + acctNo);

		// Account 0, the fallback, leaves the current account selected.
		if (acctNo > 0) {
			ticketModel.getToolBar().setAccountNumber(acctNo);
		}

		value = layout.get(layoutName + RISK_GRAPH_VISIBLE_LID);
		log.debug("Risk graph visible= " + value);
		if ((value != null) && value.equals("false")) {
			ticketModel.getToolBar().setExpertMode(false);
			graph.setVisible(false);
		}

		// A partial layout load keeps the current underlier. A full load restores it only when the
		// layout allows symbol loading.
		if (!frame.isLoadPartialLayout()) {
			value = layout.get(layoutName + UNDERLYER_LID);

			log.debug("Underlier= " + value);

			if ((value != null) && layout.isLoadSymbol()) {
				ticketModel.setUnderlierString(value);
			}
		}

		value = layout.get(layoutName + FILL_TYPE_LID);
		log.debug("Fill type= " + value);
		if (value != null) {
			// "AON" selects the restriction button; any other stored text shows it as "Part".
			boolean isSelected = value.equals("AON");
			ticketModel.getFillTypeRestrictionButton().setSelected(isSelected);
			if (isSelected) {
				ticketModel.getFillTypeRestrictionButton().setText("AON");
			} else {
				ticketModel.getFillTypeRestrictionButton().setText("Part");
			}
		}

		int linkedValue = getLinkedValue(name, layout);
		log.debug(name + ", linked= " + linkedValue);
		if (ticketModel.getToolBar() != null) {
			ticketModel.getToolBar().getLinkButton().setLinked(linkedValue);

		}

		int legCount = layout.getInt(layoutName + LEG_COUNT_LID, DEFAULT_LEG_COUNT);
		log.debug(name + ", leg count= " + legCount);

		// Setting the spinner runs its leg-count listener only when the stored count differs, and
		// the selection then returns to the first leg.
		if (legCount != currentLegCount) {
			spnLegCount.setValue(legCount);
			spreadTablePanel.setCurrentLegIndex(0);
		}

		spreadTablePanel.loadLayout(layoutName, layout);
	}

	@Override
	public void saveLayout(String name, SettingsData layout) {

		super.saveLayout(name, layout);

		String layoutName = name;

		log.debug("Saving layout= " + name);

		layout.putFont(name, getFont());

		String value = String.valueOf(isToolBarVisible());
		log.debug(name + ", toolbar visible= " + value);

		layout.put(layoutName + TOOLBAR_VISIBLE_LID, value);

		boolean hideTools = toolBar.isToolsHidden();
		layout.put(name + HIDE_TOOLS_LID, hideTools ? "true" : "false");

		int acctNo = ticketModel.getToolBar().getSelectedAccountNumber();
		log.debug(name + ", account= " + acctNo);
		layout.putInt(layoutName + ACCOUNT_LID, acctNo);

		value = String.valueOf(graph.isVisible());
		log.debug(name + ", risk graph visible= " + value);

		layout.put(layoutName + RISK_GRAPH_VISIBLE_LID, value);

		// Starts from the typed text, but a non-blank entry with a live subscription is replaced
		// by the subscribed symbol. The underlier is stored only with a subscription, together
		// with its exchange code.
		value = "";
		value = ticketModel.getUnderlierSymbolTextField().getText();
		if ((value.trim().length() > 0) && (ticketModel.getSubscribedUnderlier() != null)) {
			value = ticketModel.getSubscribedUnderlier().getSubscribedSymbolString();
		}
		log.debug("Underlier= " + value);
		if (value != null) {
			if (ticketModel.getSubscribedUnderlier() != null) {
				SymbologyInfo symbologyValue = new SymbologyInfo(value);
				// store the exchange code so the underlier is restored with it
				symbologyValue.setExchangeCode(ticketModel.getSubscribedUnderlier().getExchangeInt());
				String value1 = symbologyValue.getSubscribedString();
				layout.put(layoutName + UNDERLYER_LID, value1);
			}
		}

		value = ticketModel.getFillTypeRestrictionButton().getText();
		log.debug("FillType= " + value);
		if (value != null) {
			layout.put(layoutName + FILL_TYPE_LID, value);
		}

		log.debug(name + ", linked= " + getLinked());
		layout.put(name + "Linked", Integer.toString(getLinked()));

		log.debug(name + ", leg count= " + spnLegCount.getValue().toString());
		layout.put(name + LEG_COUNT_LID, spnLegCount.getValue().toString());

		spreadTablePanel.saveLayout(layoutName, layout);

	}

	/**
	 * Only basic cycle events count. Linked value 0 ignores all windows, 1 follows any window, and
	 * any other value follows only the window with that number.
	 */
	@Override
	public void changeSymbol(String inSymbol, CycleEventManager.CycleWindowEvent event) {
		if (!event.isBasicCycleType()) {
			return;
		}
		log.debug("symbol cycle received, symbol: " + inSymbol);
		if (getLinked() != 0) {
			if ((getLinked() == 1) || (getLinked() == event.windowNum().intValue())) {
				ticketModel.setUnderlierString(inSymbol);
			}
		}
	}

	@Override
	public int getLinked() {
		return ticketModel.getToolBar().getLinkButton().getLinkedValue();
	}

	@Override
	public void setLinked(int linked) {
		ticketModel.getToolBar().getLinkButton().setLinked(linked);

	}

	@Override
	public void setShowOnStrategySelection(boolean showOnStrategySelection) {
		this.showOnStrategySelection = showOnStrategySelection;
	}

	@Override
	public void showOptionWizard() {
		OptionWizardPanel wizardPanel = new OptionWizardPanel(optionChain, this);
		String title = "Option Strategy";
		wizardPanel.showDialog(title, btnNew, null);
	}

	/**
	 * Handles three sources. Limit-price events, in NEW only, set an initial price and warn the
	 * user. Underlier updates, in NEW only, refresh the graph and table and rebuild a checked
	 * stock leg. Cycled option symbols are written into the selected leg.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {

		if ((e instanceof OptionStrategyLimitPriceChangeEvent) && (mode == NEW)) {

			OptionStrategyLimitPriceChangeEvent evt = (OptionStrategyLimitPriceChangeEvent) e;

			// Only the model's initial price overwrites the field; later recalculations just
			// redraw the graph.
			if (evt.isInitialValue()) {
				setLimitPrice(evt.getLimitPrice(), evt.isCredit());
				ticketModel.warnUserLimitPriceRecalculated();
			}

			recalculateGraph();
		} else if ((e.getSource() instanceof SymbolData) && (mode == NEW)) {

			final SymbolData sd = (SymbolData) e.getSource();

			log.debug("Underlier update received, " + sd.getDisplaySymbolString());
			// Underlier updates may arrive off the event thread, so the UI work is queued onto it.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					graph.setUnderlyer(sd.getDisplaySymbolString(), OptionStrategyUtils.getMid(sd));
					spreadTablePanel.setUnderlyer();
					if (btnStockLeg.isChecked()) {
						OptionStrategyModel model = spreadTablePanel.getStrategyModel();
						// The rebuilt stock leg keeps the old last leg's side, leg number and
						// table listener. Its ratio is fixed at 100, and its size and symbol come
						// from the spinner and the underlier field.
						OptionStrategyLeg lastLeg = model.getLeg(model.getLegCount() - 1);
						lastLeg.removeChangeListener(spreadTablePanel.getTableModel());
						OptionStrategyLeg newLastLeg = null;
						{
							newLastLeg = new OptionStrategyEquityLeg();
							newLastLeg.setLegNum(lastLeg.getLegNum());
							newLastLeg.addChangeListener(spreadTablePanel.getTableModel());
							newLastLeg.setSide(lastLeg.getSide());
							newLastLeg.setRatio(100);
							newLastLeg.setSize((Integer) spnQty.getValue());
							newLastLeg.setSymbol(ticketModel.getUnderlierSymbolTextField().getDisplaySymbolString());
						}
						model.removeLeg(model.getLegCount() - 1);
						model.addLeg(newLastLeg);

						spreadTablePanel.fireLegChanged(lastLeg);

						graph.recalc();
						log.debug(model.toString());
					}
				}
			});

		} else if (e.getSource() instanceof SymbologyInfo) {
			final SymbologyInfo symbologyInfo = (SymbologyInfo) e.getSource();
			log.debug("Cycling option symbol: " + symbologyInfo.getDisplayString());

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					spreadTablePanel.closeEditor();
					int legIndex = spreadTablePanel.getSelectedIndex();
					// When the selected row is the filled last leg and there is room, a leg is
					// added first. For example, with 2 legs, row 1 filled and a maximum of 4, the
					// count becomes 3 and the symbol goes into row 2.
					if (addRowOnSymbolCycling) {
						if ((legIndex == (currentLegCount - 1)) && (legIndex < (MAX_LEG_COUNT - 1)) && getOptionStrategyModel().getLeg(legIndex)
								.getSymbol() != null) {
							spnLegCount.setValue(currentLegCount + 1);
							legIndex = legIndex + 1;
						}
					}
					// column 9 holds the leg symbol
					spreadTablePanel.getTableModel().setValueAt(symbologyInfo.getDisplayString(), legIndex, 9);
					ticketModel.resetUnderlier();

					// Moves the target to the next leg after each cycled symbol, stopping at the
					// last leg.
					if (currentLegIndex < (currentLegCount - 1)) {

						int idx = currentLegIndex + 1;
						if (idx == currentLegCount) {
							idx = 0;
						}
						setCurrentLeg(idx);
						spreadTablePanel.setCurrentLegIndex(idx);

					}

				}
			});
		}
	}

	@Override
	public SymbolData getSymbolData() {
		if (ticketModel != null) {
			return ticketModel.getSubscribedUnderlier();
		} else {
			return null;
		}
	}

	@Override
	public Object getSelectedDest() {
		if (ticketModel != null) {
			return ticketModel.getSelectedDestination();
		} else {
			return null;
		}
	}

	public boolean isExecutable() {
		return isExecutable;
	}

	/**
	 * Keeps the Execute button's enabled state in step with the flag.
	 */
	public void setExecutable(boolean isExecutable) {
		this.isExecutable = isExecutable;
		btnExecute.setEnabled(isExecutable);
	}

	public void commitEditFields() {
		spreadTablePanel.commitEditFields();
	}

	/**
	 * Carries the model captured at click time to the handler on a later event-thread pass.
	 */
	private class DoOrder implements Runnable {

		private final OptionStrategyModel model;

		public DoOrder(OptionStrategyModel model) {
			this.model = model;
		}

		@Override
		public void run() {
			msgHandler.doOrder(model);
		}

	}

	/**
	 * Detaches this view from the old model and attaches it to the new one. A fresh NEW ticket
	 * clears its limit price and pushes the spinner quantity to every leg. A resend instead sets
	 * the spinner to the model's common multiplier; if that changes the value, the spinner
	 * listener pushes it to the legs.
	 */
	public void setOptionStrategyModel(OptionStrategyModel model) {
		StringOut.println("OptionStrategyTicketView - setOptionStrategyModel");

		OptionStrategyModel oldModel = spreadTablePanel.getStrategyModel();
		if (oldModel != null) {
			oldModel.removeChangeListener(this);
		}

		if (mode == NEW && !isResend) {
			clearLimitPrice();
		}

		spreadTablePanel.setStrategyModel(model);
		currentLegCount = model.getLegCount();
		spnLegCount.setModel(new SpinnerNumberModel(currentLegCount, 1, MAX_LEG_COUNT, 1));

		btnStockLeg.setChecked(model.hasStockLeg());
		model.addChangeListener(this);

		if (mode == NEW) {
			if (!isResend) {
				setLegQuantities((Integer) spnQty.getValue());
				getOptionStrategyModel().calculatePrices();
			} else {
				spnQty.setValue(model.getGreatestCommonDenominator());
			}
		}
		recalculateGraph();

	}

	/**
	 * legIndex is zero-based. In NEW the leg's size is reset to the spinner value before its table
	 * row is refreshed.
	 */
	@Override
	public void fireTicketUpdated(int legIndex) {
		if (mode == NEW) {
			int gcd = (Integer) spnQty.getValue();
			OptionStrategyLeg modelLeg = spreadTablePanel.getStrategyModel().getLeg(legIndex);

			modelLeg.setSize(gcd);

		}
		spreadTablePanel.getTableModel().fireTableRowsUpdated(legIndex, legIndex);
		recalculateGraph();
	}

	public String getLastKnownStrategyName() {
		return lastKnownStrategyName;
	}

	public void setLastKnownStrategyName(String lastKnownStrategyName) {
		this.lastKnownStrategyName = lastKnownStrategyName;
	}

	@Override
	public void setInitialFocus() {
		ticketModel.getUnderlierSymbolTextField().requestFocusInWindow();
	}

	/**
	 * If the generator chose a different underlier, the ticket is cleared. Otherwise the snapshot
	 * is reinstalled; a resend keeps its limit price, and other tickets have it recalculated.
	 */
	public void revert() {

		String prevUnderlier = previousStrategyModel == null ? null : previousStrategyModel.getUnderlyerString();
		String newUnderlier = spreadTablePanel.getStrategyModel().getUnderlyerString();

		if ((newUnderlier != null) && !newUnderlier.equals(prevUnderlier)) {
			clear();// new underlier selected in dialog so revert to an
			// empty order ticket
		} else if (previousStrategyModel != null) {
			setOptionStrategyModel(previousStrategyModel);// no new underlier so
			// revert to
			// previous state
			if (isResend) {
				previousStrategyModel.setLimitPriceInitialized(true);
				previousStrategyModel.calculatePrices(false);
			} else {
				previousStrategyModel.setLimitPriceInitialized(false);
				previousStrategyModel.calculatePrices();
			}
		}
		recalculateGraph();

	}

	/**
	 * legNo is one-based. A leaves quantity of 0 disables Change, Cancel, the limit price and the
	 * quantity spinner.
	 */
	@Override
	public void updateLeaves(int msgId, int legNo, int leavesQty) {
		log.debug("updating leaves qty, leg= " + legNo + " leaves= " + leavesQty);
		OptionStrategyLeg leg = spreadTablePanel.getStrategyModel().getLeg(legNo - 1);
		leg.setLeavesQty(leavesQty);
		spreadTablePanel.fireLegChanged(leg);
		if (leavesQty == 0) {
			btnChange.setEnabled(false);
			btnCancel.setEnabled(false);
			ticketModel.getLimitPriceField().setEnabled(false);

			if (spnQty != null) {
				spnQty.setEnabled(false);
			}
		}
	}

	public void setOptionWizard(OptionWizardPanel wizardPanel) {
		this.wizardPanel = wizardPanel;
	}

	public void initColumnWidths() {
		spreadTablePanel.initColumnWidths();
		setShowRefId(Optional.empty());
	}

	public void setLegCount(int legCount) {
		spnLegCount.setValue(legCount);
	}

	public boolean isShiftKeyWizardActivation() {
		return isShiftKeyWizardActivation;
	}

	public void setDeferredTicketValues(OEMessage deferredTicketValues) {
		this.deferredTicketValues = deferredTicketValues;
	}

	/**
	 * Nine header/field pairs sit in the even columns 2 to 18 of a 19-column form, and the algo
	 * panel spans columns 1 to 18 underneath. EDIT swaps in Cancel, Change and Close and disables
	 * them until setTicketValues loads an order.
	 */
	private JPanel getBottomPanel(int mode) {
		NSwingUtils.setSpinnerEditorColumns(spnQty, 6);
		JFormattedTextField txt = ((JSpinner.NumberEditor) spnQty.getEditor()).getTextField();
		((NumberFormatter) txt.getFormatter()).setAllowsInvalid(false);

		CellConstraints cc = new CellConstraints();
		String colSpec = "3dlu, default:grow, 3dlu, default:grow, 3dlu, default:grow, " + "3dlu, default, 3dlu, default:grow, 8dlu, "
				+ "fill:[70px,default], 3dlu, fill:[100px,default]:grow,";
		colSpec += "3dlu, default:grow, 3dlu, default:grow, 3dlu";

		String rowSpec = "3dlu, fill:default, 3dlu, fill:default";

		JPanel bottomFieldsPanel = new JPanel(new FormLayout(colSpec, rowSpec));

		Object[] rowOneNew = {DESTINATION, EX_DEST, EXPIRE, QUANTITY, ORDER_TYPE, rbtnCredit, LIMIT_PRICE, FILL, EMPTY};

		Object[] rowOneEdit = {EMPTY, DESTINATION, EX_DEST, QUANTITY, ORDER_TYPE, rbtnCredit, LIMIT_PRICE, EMPTY, EMPTY};

		JComponent[] rowTwoNew = {ticketModel.getDestComboBox(), ticketModel.getExDestComboBox(), ticketModel.getExpireComboBox(), spnQty,
				ticketModel.getOrderTypeComboBox(), rbtnDebit, ticketModel.getLimitPriceField(), ticketModel.getFillTypeRestrictionButton(), btnExecute
		};

		JComponent[] rowTwoEdit = {btnCancel, ticketModel.getDestComboBox(), ticketModel.getExDestComboBox(), spnQty, ticketModel.getOrderTypeComboBox(),
				rbtnDebit, ticketModel.getLimitPriceField(), btnChange, btnClose};

		Object[] rowOne = rowOneNew;
		JComponent[] rowTwo = rowTwoNew;

		if (mode == EDIT) {
			rowOne = rowOneEdit;
			rowTwo = rowTwoEdit;
			btnCancel.setEnabled(false);
			btnChange.setEnabled(false);
			btnClose.setEnabled(false);

			btnCancel.setBackground(new Color(255, 50, 50));
		}

		for (int i = 0; i < rowOne.length; i++) {

			int col = i * 2 + 2;
			JPanel p = new JPanel(new FormLayout("fill:default:grow", "default, 1px, fill:default:grow"));

			// String headers become labels, while component headers such as the Credit radio are
			// placed directly, so Credit sits above Debit.
			if ((rowOne[i] instanceof String)) {
				p.add(new JLabel(rowOne[i].toString()), cc.xy(1, 1));
			} else {
				p.add((JComponent) rowOne[i], cc.xy(1, 1));
			}

			p.add(rowTwo[i], cc.xy(1, 3));
			bottomFieldsPanel.add(p, cc.xy(col, 2));
		}

		bottomFieldsPanel.add(algoStrategyParametersPanel, cc.xyw(1, 4, rowOne.length * 2));

		return bottomFieldsPanel;

	}

	/**
	 * Records qty as the model's common multiplier. In NEW it sets each leg's size; otherwise it
	 * sets each leg's new quantity. Each leg's one-based number is converted to its row index for
	 * the refresh.
	 */
	public void setLegQuantities(int qty) {
		OptionStrategyModel model = spreadTablePanel.getStrategyModel();
		model.setGreatestCommonDenominator(qty);
		for (OptionStrategyLeg leg : model.getLegs()) {
			if (mode == NEW) {
				leg.setSize(qty);
			} else {
				leg.setNewQty(qty);
			}
			fireTicketUpdated(leg.getLegNum() - 1);
			graph.recalc();
		}
	}

	/**
	 * Changes the spinner without running its listener, so leg quantities stay as they are.
	 */
	public void setQuantityQuietly(int qty) {
		blockQtyEvents = true;
		spnQty.setValue(qty);
		blockQtyEvents = false;
	}

	public void setCurrentLeg(int legIndex) {
		this.currentLegIndex = legIndex;
	}

	public JSpinner getSpnQty() {
		return spnQty;
	}

	/**
	 * The table takes the growing left column, and a visible graph takes a right column weighted
	 * at a quarter. Non-NEW modes get an extra row in the form.
	 */
	private void setGraphVisible(boolean b) {
		graph.setVisible(b);
		String legPanelRowSpec;
		CellConstraints cc = new CellConstraints();
		legPanelRowSpec = mode == NEW ? "fill:default:grow, default" : "fill:default:grow, default, default";
		graphContainer.removeAll();
		if (b) {
			graphContainer.removeAll();
			graphContainer.setLayout(new FormLayout("fill:default:grow, 2px, default:grow(.25)", legPanelRowSpec));
			graphContainer.add(spreadTablePanel, cc.xy(1, 1));
			graphContainer.add(graph, cc.xy(3, 1));
			graph.recalc();
		} else {
			graphContainer.setLayout(new FormLayout("fill:default:grow", legPanelRowSpec));
			graphContainer.add(spreadTablePanel, cc.xy(1, 1));
		}
		revalidate();
	}

	public boolean isEntryRatioBased() {
		return isEntryRatioBased;
	}

	private void clearCreditDebit() {
		buttonGroup.clearSelection();
		rbtnCredit.setText(CREDIT);
		rbtnDebit.setText(DEBIT);
	}

	/**
	 * Ratio-based entry steps by the tick multiplier, with 0 or a missing value becoming 100.
	 * Other entry steps by 1.
	 */
	private int getBaseQuantityIncrement(OrderDefaultSet defaults) {
		int baseQuantityIncrement = 1;
		if (isEntryRatioBased) {
			baseQuantityIncrement = defaults.getIntProperty("oe.default.tick.multiplier", 0);
			if (baseQuantityIncrement < 1) {
				baseQuantityIncrement = DEFAULT_SIZE_ADJUST;
			}
		} else {
			baseQuantityIncrement = 1;
		}
		return baseQuantityIncrement;
	}

	/**
	 * Returns null rather than an empty list when there is no subscribed underlier.
	 */
	public List<String> getActiveSymbolDataList() {
		ArrayList<String> retval = null;
		SymbolData sd = ticketModel == null ? null : ticketModel.getSubscribedUnderlier();
		String sdStr = sd == null ? null : sd.getSubscribedSymbolString();
		if (sdStr != null) {
			retval = new ArrayList<>(1);
			retval.add(sdStr);
		}
		return retval;
	}

	public void setActiveSymbolData(String subscribedSymbolStr) {
		OESymbolTextField symbolField = ticketModel.getUnderlierSymbolTextField();
		if (subscribedSymbolStr != null && symbolField != null) {
			symbolField.setText(subscribedSymbolStr);
		}
	}

	/**
	 * Picks the bid, ask or mid ratio string, in that order. A non-negative or missing value is
	 * treated as Credit, and a negative one as Debit at its absolute value. For example, "-0.45"
	 * sets 0.45 Debit, and an empty string sets NaN Credit.
	 */
	private void updateLimitPriceFromBidAskMid(boolean isBid, boolean isAsk, boolean isMid) {
		String lmtPrice = null;
		if (isBid) {
			lmtPrice = getOptionStrategyModel().getBidRatioString();
		} else if (isAsk) {
			lmtPrice = getOptionStrategyModel().getAskRatioString();
		} else if (isMid) {
			lmtPrice = getOptionStrategyModel().getMidRatioString();
		}

		double price = Util.isEmpty(lmtPrice) ? Double.NaN : Double.valueOf(lmtPrice).doubleValue();
		setLimitPrice(Math.abs(price), Double.isNaN(price) || price >= 0);
	}

	/**
	 * Custom destinations use the inherited parent and strategy fields instead of the combo
	 * selections. The algo panel is shown only when there is a strategy view, and for custom
	 * destinations only when its parameters are viewable. Packing is deferred to a later
	 * event-thread pass.
	 */
	public void updateBrokerStrategySettingsPanel() {
		StringOut.println("OptionStrategyTicketView - updateBrokerStrategySettingsPanel()");

		OEFieldDestination destination = null;
		String strategyName = ticketModel.getExDestComboBox().getSelectedStrategyName();
		if (isCustomDest) {
			destination = customDestParent;
			strategyName = customDestStrategy;
		} else {
			Object selectedItem = ticketModel.getSelectedDestination();
			if (selectedItem instanceof OEFieldDestination) {
				destination = (OEFieldDestination) selectedItem;
			}
		}

		updateAlgoStrategyFieldsView(getUnderlierSymbolData(), destination, strategyName, mode == EDIT, null);

		if (FeatureData.useClearingBroker()) {
			setClearingBrokerField(destination);
		}

		if (algoStrategyParametersPanel != null) {

			boolean show = true;

			if (currentAlgoStrategyView == null) {
				show = false;
			}

			if (isCustomDest && !isViewableParams) {
				show = false;
			}

			if (show) {
				algoStrategyParametersPanel.updateAlgoStrategyView(currentAlgoStrategyView);
				algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
			} else {
				algoStrategyParametersPanel.updateAlgoStrategyView(null);
				algoStrategyParametersPanel.setBorder(BorderFactory.createEmptyBorder());
			}
		}

		SwingUtilities.invokeLater(() -> packVertically(true));

	}

	@Override
	protected void loadAlgoFieldsFromMessage(OEMessage message) {
		StringOut.println("OptionStrategyTicketView - loadAlgoFieldsFromMessage");
		super.loadAlgoFieldsFromMessage(message);
		if (algoStrategyParametersPanel != null) {
			algoStrategyParametersPanel.refreshSummary();
		}
	}

	/**
	 * In NEW, a price button pressed while the field shows MKT or MOC first switches the order
	 * type to LMT. In EDIT such a press changes nothing. The bid, ask and mid buttons use their
	 * ratio strings, and any other source uses the market ratio price with the model's side.
	 */
	private void handleMarketButtonAction(ActionEvent e) {
		String curValue = ticketModel.getLimitPriceField().getCurrentEditValue();
		boolean isMkt = curValue.equals("MKT") || curValue.equals("MOC");
		double mktPrice = getOptionStrategyModel().getMarketRatioPrice();
		boolean isCredit = getOptionStrategyModel().isCredit();

		if (mode == NEW) {
			if (isMkt) {
				ComboBoxModel m = ticketModel.getOrderTypeComboBox().getModel();
				for (int i = 0; i < m.getSize(); i++) {
					Object item = m.getElementAt(i);
					if (item.toString().equals("LMT")) {
						m.setSelectedItem(item);
						break;
					}
				}

			}

			if (e.getSource().equals(spreadTablePanel.getTableModel().bidDCButton)) {
				updateLimitPriceFromBidAskMid(true, false, false);
			} else if (e.getSource().equals(spreadTablePanel.getTableModel().askDCButton)) {
				updateLimitPriceFromBidAskMid(false, true, false);
			} else if (e.getSource().equals(spreadTablePanel.getTableModel().midDCButton)) {
				updateLimitPriceFromBidAskMid(false, false, true);
			} else {
				setLimitPrice(mktPrice, isCredit);
			}
		} else if (mode == EDIT) {
			if (!isMkt) {
				if (e.getSource().equals(spreadTablePanel.getTableModel().bidDCButton)) {
					updateLimitPriceFromBidAskMid(true, false, false);
				} else if (e.getSource().equals(spreadTablePanel.getTableModel().askDCButton)) {
					updateLimitPriceFromBidAskMid(false, true, false);
				} else if (e.getSource().equals(spreadTablePanel.getTableModel().midDCButton)) {
					updateLimitPriceFromBidAskMid(false, false, true);
				} else {
					setLimitPrice(mktPrice, isCredit);
				}
			}
		}
		ticketModel.warnUserLimitPriceRecalculated();
	}

	/**
	 * Sorts by the leg number read from field 642. Ascending order is used, with leg 0 placed
	 * last; null messages or missing fields compare as equal. For example, legs 0, 2, 1 sort to 1,
	 * 2, 0.
	 */
	class LegOrderSorter implements Comparator<OEMessage> {
		@Override
		public int compare(OEMessage o1, OEMessage o2) {
			if ((o1 == null) || (o2 == null)) {
				return 0;
			}
			OEFieldLong field1 = o1.getOEFieldLong(682);
			OEFieldLong field2 = o2.getOEFieldLong(682);

			if ((field1 == null) || (field2 == null)) {
				return 0;
			}

			int leg1Number = field1.getDataAsInt();
			int leg2Number = field2.getDataAsInt();

			// leg number 0 sorts last
			if (leg1Number == leg2Number) {
				return 0;
			} else if (leg1Number < leg2Number) {
				return (leg1Number == 0) ? 1 : -1;
			} else {
				return (leg2Number == 0) ? -1 : 1;
			}
		}
	}

	/**
	 * Needs both a selected account and a destination. In EDIT or resend it restores the broker
	 * from the first original message, which requires setStrategy to have run; in EDIT the broker
	 * can no longer be changed.
	 */
	public void setClearingBrokerField(OEFieldDestination destination) {
		OEMessageAccount acc = ticketModel.getToolBar().getAccountComboBox().getSelectedAccount();
		if ((acc == null) || (destination == null)) {
			return;
		}

		ticketModel.getToolBar().updateClearingBrokers(acc, ClearingBrokerPanel.defaultBrokerRequiredByDestination(destination.getDestination()), false);

		if ((mode == EDIT) || isResend) {
			OEMessage firstMessage = origMessageList.iterator().next();
			ticketModel.setClearingBroker(msgHandler.getClearingBroker(firstMessage));
			if (mode == EDIT) {
				ticketModel.getToolBar().getClearingBrokersPanel().getClearingBrokerComboBox().setEnabled(false);
			}
		}
	}

}
