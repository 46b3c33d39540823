/*
 * Builds a form for editing the default order settings of a BrokerAction, loads it from the
 * action's attributes, and writes it back to them. The constructor gathers destination names from
 * the server connection, builds the widgets, and then calls updatePanelFromAction.
 * updateActionFromPanel later stores every field under a numeric attribute ID. The
 * default-destination combo is rebuilt from the available-destinations list whenever destinations
 * are moved. A destination change reloads the strategy and instruction combos and reapplies the
 * defaults stored from the action. The flags destinationListReloading and brokerStrategiesChanging
 * mute listeners while combos are refilled in code.
 */
package com.rentazo.fa.view.action;

import com.google.common.base.Strings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.algoGenetics.AGModel;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldAccountType;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldDestinationTypeInfo;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEInstruction;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.OrderEntryFieldStrings;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.DNDListener;
import com.rentazo.fa.view.NFValueChangedListener;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.SelectedStringsDNDList;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.autoborrow.AutoBorrowUtil;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.OEShortLocatePrefsPanel;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Acts as its own listener in four roles: for the include, exclude and short-setup buttons, as the
 * key and value-change listener of the size field, and as the drag-and-drop callback target of
 * both destination lists.
 */
public class BrokerActionPanel extends JPanel implements ActionListener, KeyListener, NFValueChangedListener, DNDListener
{
	/**
	 * The bundle and every label below are resolved once, when the class loads, so a missing key
	 * fails class initialisation with MissingResourceException.
	 */
	private static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	private static final String SIDE_LABEL = theStringBundle.getString("BAP_SideLabel");
	private static final String SIZE_LABEL = theStringBundle.getString("BAP_SizeLabel");
	private static final String PRICE_LABEL = theStringBundle.getString("BAP_PriceLabel");
	private static final String DESTINATION_LABEL = theStringBundle.getString("BAP_DestinationLabel");
	private static final String STRATEGY_LABEL = theStringBundle.getString("BAP_StrategyLabel");
	private static final String INSTRUCTION_LABEL = theStringBundle.getString("BAP_InstructionLabel");
	private static final String ACCOUNT_TYPE_LABEL = theStringBundle.getString("BAP_AccountTypeLabel");
	private static final String ACCOUNT_LABEL = theStringBundle.getString("BAP_AccountLabel");
	private static final String AVAIL_DESTINATION_LABEL = theStringBundle.getString("BAP_AvailableDestinationsLabel");
	private static final String EXCLUDE_DESTINATION_LABEL = theStringBundle.getString("BAP_ExcludeDestinationLabel");
	private static final String REMOVE_STRING = theStringBundle.getString("BAP_Remove_String");
	private static final String ADD_STRING = theStringBundle.getString("BAP_Add_String");
	private static final String AUTO_MOVE_FLOOR = theStringBundle.getString("BAP_AutoMoveFloor");
	private static final String AUTO_MOVE_UPSTAIRS = theStringBundle.getString("BAP_AutoMoveUpstairs");
	private static final String AUTO_MOVE_OTHER = theStringBundle.getString("BAP_AutoMoveOther");
	private static final String DEFAULT_DISCR_OFFSET_LABEL = theStringBundle.getString("BAP_DiscrOffset");
	private static final String DISCR_TICKS = theStringBundle.getString("BAP_DiscrTicks");
	private static final String DISCR_BASIS_POINTS = theStringBundle.getString("BAP_DiscrBasisPoints");
	private static final String DISCR_VALUE_LABEL = theStringBundle.getString("BAP_DiscrValue");
	/**
	 * Comes from a different bundle than the other labels; it is the first discretionary-offset
	 * choice and the value a load resets to.
	 */
	private static final String NONE_STRING = OrderEntryFieldStrings.resourceHandler.getString("combo.box.side.value.none");
	private static final String CREATE_SHORT_LOCATIONS = theStringBundle.getString("BAP_CreateShortLocation");

	private static final Icon excludeIcon = ViewDefaults.getMoveRightImageIcon();
	private static final Icon includeIcon = ViewDefaults.getMoveLeftImageIcon();


	/**
	 * Side items are mapped to trade-type IDs by their text through OEFieldTradeType, not by their
	 * position.
	 */
	private static final String[] sideOptions = new String[] {
			OrderEntryStrings.BUY_STRING, OrderEntryStrings.BCOVER_STRING,
			OrderEntryStrings.SELL_STRING, OrderEntryStrings.SSHORT_STRING, OrderEntryStrings.SSX_STRING
	};

	/**
	 * Positions here must match the *_INDEX constants below, because both saving and loading
	 * translate the price type through the combo index; for example MID_STRING at position 3 is
	 * MID_INDEX.
	 */
	private static final String[] priceOptions = new String[] {
			OrderEntryStrings.LAST_STRING, OrderEntryStrings.BID_STRING,
			OrderEntryStrings.ASK_STRING, OrderEntryStrings.MID_STRING, OrderEntryStrings.MKT_STRING,
			OrderEntryStrings.OPEN_STRING, OrderEntryStrings.PCLOSE_STRING
	};

	/**
	 * Choices are compared by text, ignoring case, in updateDiscrOffsetState and
	 * updateActionFromPanel.
	 */
	private final static String[] discrOffsetOptions = new String[] { NONE_STRING, DISCR_BASIS_POINTS, DISCR_TICKS };

	private static final Font defaultFont = ActionUtil.actionCreateDefaultFont;
	/**
	 * Forced as the preferred width of both list scroll panes, while their preferred height is
	 * kept.
	 */
	private static final int LIST_WIDTH = 140;

	/**
	 * Combo indexes into priceOptions, used by the switch statements in updateActionFromPanel and
	 * updatePanelFromAction.
	 */
	private static final int LAST_INDEX = 0;
	private static final int BID_INDEX = 1;
	private static final int ASK_INDEX = 2;
	private static final int MID_INDEX = 3;
	private static final int MKT_INDEX = 4;
	private static final int OPEN_INDEX = 5;
	private static final int PCLOSE_INDEX = 6;

	private final CellConstraints cell = new CellConstraints();

	private final JComboBox<String> sideCB = new JComboBox<>();
	private final JComboBox<String> defaultPriceCB =  new JComboBox<>();
	private final JComboBox<String> defaultDestinationCB = new JComboBox<>();
	private final JComboBox<String> defaultAccountTypeCB = new JComboBox<>();

	/**
	 * Built in initDefaultSettings rather than here, because its first items depend on the account
	 * and destination already selected.
	 */
	private JComboBox<String> shortLocationCB;
	/**
	 * Holds a single blank entry until a destination with known instructions is selected.
	 */
	private final JComboBox<String> instructionCB = new JComboBox<>(new String[] { "" });
	private final JComboBox<String> discrOffsetTypeCB = new JComboBox<>();
	private final NJComboBox subAccountCombo = new NJComboBox();

	/**
	 * Shared with the renderer installed by initDestColorRenderer; initializeDestinations gives it
	 * the destination objects, including custom ones.
	 */
	private DestinationComboBox.DestinationColors defaultDestinationColors = new DestinationComboBox.DestinationColors();
	private AlgoStrategyComboBox defaultStrategyCB;
	private AccountComboBox defaultAccountCB ;

	private final JLabel priceLabel = new JLabel(PRICE_LABEL);
	private JButton excludeButton;
	private JButton includeButton;
	/**
	 * Null when the panel is built without one, so each use checks for null first.
	 */
	private final JButton adjustButton;
	private JButton shortSetupButton;

	private NLabel availDestinationLabel;
	private NLabel excludeDestinationLabel;

	private SelectedStringsDNDList availableDestinationList = null;
	private SelectedStringsDNDList excludedDestinationList = null;

	private JCheckBox autoMoveFloorCB;
	private JCheckBox autoMoveUpstairsCB;
	private JCheckBox autoMoveOtherCB;

	private NumberField defaultSizeTF;

	private PriceOperationSelectorPanel priceOffsetPanel;

	private JLabel discrOffsetLabel = new JLabel(DEFAULT_DISCR_OFFSET_LABEL);
	private JLabel discrOffsetValueLabel = new JLabel(DISCR_VALUE_LABEL);
	private PriceIncrementEditor discrValueBPSSpinner;
	private PriceIncrementEditor discrValueTicksSpinner;

	/**
	 * Decides whether the sub-account or memo row is laid out, saved and loaded.
	 */
	private final boolean supportsSubAccountAndMemo; 
	private final JLabel memoLabel = new JLabel();
	private final JTextField memoTF = new JTextField(15);
	
	private final JLabel subAccountLabel = new JLabel();
	private SubAccountListener subAccountListener = new SubAccountListener();
	/**
	 * Position at which the "[default]" placeholder is inserted into subAccountCombo; selecting it
	 * makes updateActionFromPanel write no sub-account attribute.
	 */
	private int USE_DEFAULTS_INDEX = 0;
	private SubAccount useDefaultsSubAccount = new SubAccount("[default]", "[default]", null, null, null, null);
	private JPanel defaultSettingsPanel;
	/**
	 * Sorted case-insensitively and holding custom destinations in string form; it fills both
	 * destination lists and is used to accept or reject a saved default destination.
	 */
	private Vector<String> destinationNames = new Vector<>();
	/**
	 * Index of the destination whose strategies and instructions are loaded; -1 means none has
	 * been handled yet, which makes reloadDestinationList reload both.
	 */
	private int currentDestinationIndex = -1;
	/**
	 * True while reloadDestinationList refills the combo, so the item listener ignores the events
	 * the refill itself fires.
	 */
	private boolean destinationListReloading = false;
	/**
	 * The strategy and instruction last loaded from an action; they are reapplied each time those
	 * combos are rebuilt for a new destination.
	 */
	private StringAttribute defaultStrategy;
	private StringAttribute defaultInstruction;
	/**
	 * Also switches on the discretionary offset and widens the price offset cell by one column.
	 */
	private final boolean useTickIncrement;
	private boolean supportsDiscrOffset = false;
	/**
	 * True while initStrategies swaps the strategy list, so StrategySelectedAction does not notify
	 * listeners about the combo's own events.
	 */
	private boolean brokerStrategiesChanging = false;
	/**
	 * Notified synchronously with a "BrokerStrategyChanged" event whose source is the strategy
	 * combo.
	 */
	private Vector<ActionListener> strategyListeners = new Vector<>();

	/**
	 * No adjust button and no action: the panel shows built-in defaults such as size 100.
	 */
	public BrokerActionPanel()
	{
		this(null, null, false, false);
	}

	public BrokerActionPanel(JButton adjustButton, BrokerAction action)
	{
		this(adjustButton, action, false, false);
	}

	/**
	 * Steps run in a set order: the renderer is installed before the destinations are read, all
	 * widgets exist before updatePanelFromAction reads into them, and only this constructor can
	 * enable the discretionary offset, by passing useTickIncrement true.
	 */
	public BrokerActionPanel(JButton adjustButton, BrokerAction action, boolean useTickIncrement, boolean showSubAccountAndMemo)
	{
		this.adjustButton = adjustButton;
		this.useTickIncrement = useTickIncrement;
		this.supportsSubAccountAndMemo = showSubAccountAndMemo;
		
		if (useTickIncrement)
			supportsDiscrOffset = true;
		
		initDestColorRenderer();
		initializeDestinations();
		initializeComponents();
		updatePanelFromAction(action);
	}

	private void initializeDestinations()
	{
		// When the server has no destinations, destinationNames stays empty, both lists start
		// empty and the destination combo holds only its blank entry.
		OEDestinations destinations = OEServerConnection.getDestinations();

		if (destinations != null)
		{
			destinationNames = updateFeatureEnabledDestinations(destinations.getDestinationRealNames());
			// addCustomDests may return a different vector, so its result is reassigned; its raw
			// entries go to the colour list, while destinationNames keeps their string forms.
			Vector<Object> comboList = new Vector<>(destinationNames.size() + 1);
			comboList.addAll(destinationNames);
			comboList = CustomDestinationUtils.addCustomDests(comboList);
			destinationNames.clear();
			for (Object destObj : comboList)
			{
				destinationNames.add(destObj.toString());
			}
			defaultDestinationColors.setDestinationList(comboList);

			Comparator<String> comparable = new Comparator<String>() {

				@Override
                public int compare(String o1, String o2)
				{
					return o1.compareToIgnoreCase(o2);
				}
			};

			// Sorting happens after the colour list has been given comboList, so only the names
			// are reordered.
			Collections.sort(destinationNames, comparable);
		}

	}

	/**
	 * Adds the algorithm destinations when the master user has feature 52, and the flex one only
	 * if at least one flex algorithm name exists; it then drops three entries by exact name, and
	 * removing a name that is not present changes nothing.
	 */
	private Vector<String> updateFeatureEnabledDestinations(Vector<String> destinations)
	{
		if (UserData.getMasterUser().isFeatureEnabled(52))
		{
			destinations.add(AGModel.ALGO_GENETICS_DEST_NAME);
			if (AGModel.getFlexAlgoNames().size() > 0)
				destinations.add(AGModel.FLEX_DEST_NAME);
		}

		// remove the JPMS-FLEX, JPMS-SOR and JPMS-SOR-SOFT entries
		destinations.remove("JPMS-FLEX");
		destinations.remove("JPMS-SOR");
		destinations.remove("JPMS-SOR-SOFT");
		
		return destinations;
	}


	/**
	 * Both sub-panels are built from destinationNames before the final layout is set. The single
	 * growing column holds the settings at row 1 and the destination lists at row 3, separated by
	 * an 8dlu gap.
	 */
	private void initializeComponents()
	{
		defaultSettingsPanel = initDefaultSettings(destinationNames);
		JPanel availDestPanel = initAvailDestPanel(destinationNames);

		setLayout(new FormLayout("fill:default:grow", "default, 8dlu, fill:default:grow"));

		add(defaultSettingsPanel, cell.xy(1, 1));
		add(availDestPanel, cell.xy(1, 3));
		setBorder(BorderFactory.createCompoundBorder(ViewUtil.getEtchedGapBorder(7), BorderFactory.createEmptyBorder(0, 3, 0, 3)));
		// The list labels are made bold after the panel-wide font change.
		View.changeFontStatic(this, defaultFont);
		availDestinationLabel.setFontBold();
		excludeDestinationLabel.setFontBold();

		addComponentNames();
	}

	/**
	 * Runs last, because it needs every component created; the discretionary spinners exist only
	 * when the discretionary offset is supported, hence their null checks.
	 */
	private void addComponentNames()
	{
		sideCB.setName("combo.box.side");
		defaultPriceCB.setName("combo.box.default.price");
		priceOffsetPanel.setName("price.offset");
		defaultDestinationCB.setName("combo.box.default.destination");
		defaultStrategyCB.setName("combo.box.strategy");
		defaultAccountTypeCB.setName("combo.box.default.account.type");
		defaultAccountCB.setName("combo.box.default.account");
		shortLocationCB.setName("combo.box.short.locate");
		instructionCB.setName("combo.box.instruction");

		excludeButton.setName("button.exclude");
		includeButton.setName("button.include");
		if (adjustButton != null)
		{
			adjustButton.setName("button.adjust");
		}
		shortSetupButton.setName("button.short.setup");

		availableDestinationList.setName("list.avail.dests");
		excludedDestinationList.setName("list.excluded.dests");

		autoMoveFloorCB.setName("check.box.auto.move.floor");
		autoMoveUpstairsCB.setName("check.box.auto.move.upstairs");
		autoMoveOtherCB.setName("check.box.auto.move.other");

		defaultSizeTF.setName("field.default.size");

		if (discrOffsetTypeCB != null)
			discrOffsetTypeCB.setName("combo.box.discr.offset");

		if (discrValueBPSSpinner != null)
			discrValueBPSSpinner.setName("spinner.bps.discr.value");

		if (discrValueTicksSpinner != null)
			discrValueTicksSpinner.setName("spinner.ticks.discr.value");

		memoTF.setName("field.memo");
		subAccountCombo.setName("combo.box.sub.account");
	}

	/**
	 * The available list starts with every destination name and the excluded list starts empty.
	 * The exclude button carries ADD_STRING, meaning add to the excluded list, and the include
	 * button carries REMOVE_STRING.
	 */
	private JPanel initAvailDestPanel(List<String> destinationNames)
	{
		availDestinationLabel = new NLabel(AVAIL_DESTINATION_LABEL);
		availableDestinationList = new SelectedStringsDNDList(true, this);
		availableDestinationList.addElements(destinationNames);
		availableDestinationList.setVisibleRowCount(10);
		JScrollPane availScroll = new JScrollPane(availableDestinationList);
		availScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		Dimension dim = availScroll.getPreferredSize();
		dim.width = LIST_WIDTH;
		availScroll.setPreferredSize(dim);
		excludeDestinationLabel = new NLabel(EXCLUDE_DESTINATION_LABEL);
		excludedDestinationList = new SelectedStringsDNDList(true, this);
		excludedDestinationList.setVisibleRowCount(10);
		JScrollPane excludeScroll = new JScrollPane(excludedDestinationList);
		excludeScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		dim = excludeScroll.getPreferredSize();
		dim.width = LIST_WIDTH;
		excludeScroll.setPreferredSize(dim);

		// Each list is linked to the button that moves items out of it, so double-clicking in a
		// list is tied to the matching move.
		includeButton = new JButton(includeIcon);
		includeButton.setActionCommand(REMOVE_STRING);
		excludeButton = new JButton(excludeIcon);
		excludeButton.setActionCommand(ADD_STRING);

		autoMoveFloorCB = new JCheckBox(AUTO_MOVE_FLOOR);
		autoMoveFloorCB.setMargin(new Insets(0, 0, 0, 0));
		autoMoveUpstairsCB = new JCheckBox(AUTO_MOVE_UPSTAIRS);
		autoMoveUpstairsCB.setMargin(new Insets(0, 0, 0, 0));
		autoMoveOtherCB = new JCheckBox(AUTO_MOVE_OTHER);
		autoMoveOtherCB.setMargin(new Insets(0, 0, 0, 0));

		// Growing rows above and below the two buttons centre them vertically between the lists.
		JPanel buttonPanel = new JPanel(new FormLayout("fill:default", "default:grow, default, 3dlu, default, default:grow"));
		buttonPanel.add(excludeButton, cell.xy(1, 2));
		buttonPanel.add(includeButton, cell.xy(1, 4));

		// The lists sit in columns 1 and 5, at least 70dlu wide and growing; the button column 3
		// spans rows 1 to 3.
		JPanel listPanel = new JPanel(new FormLayout("fill:[70dlu,default]:grow, 5dlu, default, 5dlu, fill:[70dlu,default]:grow",
				"default, 1dlu, fill:[70dlu,default]:grow"));
		listPanel.add(availDestinationLabel, cell.xy(1, 1));
		listPanel.add(availScroll, cell.xy(1, 3));

		listPanel.add(buttonPanel, cell.xywh(3, 1, 1, 3));
		listPanel.add(excludeDestinationLabel, cell.xy(5, 1));
		listPanel.add(excludeScroll, cell.xy(5, 3));

		JPanel autoMovePanel = new JPanel();
		autoMovePanel.setLayout(new BoxLayout(autoMovePanel, BoxLayout.Y_AXIS));
		autoMovePanel.add(autoMoveFloorCB);
		autoMovePanel.add(autoMoveUpstairsCB);
		autoMovePanel.add(autoMoveOtherCB);

		JPanel bottomPanel = new JPanel(new FormLayout("3dlu, fill:default:grow, 3dlu", "fill:default:grow, 5dlu, default"));
		bottomPanel.add(listPanel, cell.xy(2, 1));
		bottomPanel.add(autoMovePanel, cell.xy(2, 3));

		// Placed under the temporary BorderLayout set by initDefaultSettings; initializeComponents
		// then sets a FormLayout and adds this panel again at row 3.
		add(bottomPanel, BorderLayout.CENTER);

		excludeButton.addActionListener(this);
		includeButton.addActionListener(this);
		// Losing focus on either list rebuilds the destination combo, which also covers moves made
		// by drag and drop instead of the buttons.
		availableDestinationList.addFocusListener(new ListFocusListener());
		excludedDestinationList.addFocusListener(new ListFocusListener());

		excludedDestinationList.setDoubleClickButton(includeButton);
		availableDestinationList.setDoubleClickButton(excludeButton);

		return bottomPanel;
	}

	/**
	 * The account combo is created before shortLocationCB because the short-locate query reads its
	 * selection. Its listener is added after the blank account is selected, so only the later
	 * OE-defaults selection refreshes the account types and short locations.
	 */
	private JPanel initDefaultSettings(Vector<String> destinationNames)
	{
		final JLabel sideLabel = new JLabel(SIDE_LABEL);
		final JLabel sizeLabel = new JLabel(SIZE_LABEL);
		final JLabel destinationLabel = new JLabel(DESTINATION_LABEL);
		final JLabel strategyLabel = new JLabel(STRATEGY_LABEL);
		final JLabel accountLabel = new JLabel(ACCOUNT_LABEL);
		final JLabel accountTypeLabel = new JLabel(ACCOUNT_TYPE_LABEL);

		final JLabel instructionLabel = new JLabel(INSTRUCTION_LABEL);


		initComboBox(sideCB, sideOptions);

		// Typing or a value change re-evaluates the adjust button through adjustButton().
		defaultSizeTF = new NumberField("100");
		defaultSizeTF.addKeyListener(this);
		defaultSizeTF.addChangedListener(this);
		
		priceOffsetPanel = new PriceOperationSelectorPanel(useTickIncrement);

		initComboBox(defaultPriceCB, priceOptions);

		defaultPriceCB.addActionListener(new ActionListener(){

			@Override
            public void actionPerformed(ActionEvent actionEvent)
			{
				defaultPriceCBActionPerformed();	
			}});

		priceOffsetPanel.setColumns(5);

		// The discretionary widgets exist only when supportsDiscrOffset is true; other methods
		// check the same flag before touching them.
		if (supportsDiscrOffset)
		{
			initComboBox(discrOffsetTypeCB, discrOffsetOptions);

			// Both spinners replace their editor with an integer "#,##0" format, so values show
			// with grouping and no decimals; they differ only in the last constructor flag.
			discrValueBPSSpinner = new PriceIncrementEditor(0.0, false, 1.0, false)
			{
				@Override
				protected void initModel()
				{
					super.initModel();
					sizeNumberEditor = new JSpinner.NumberEditor(this, "#,##0");
					setEditor(sizeNumberEditor);
				}

			};

			discrValueTicksSpinner = new PriceIncrementEditor(0.0, false, 1.0, true)
			{
				@Override
				protected void initModel()
				{
					super.initModel();
					sizeNumberEditor = new JSpinner.NumberEditor(this, "#,##0");
					setEditor(sizeNumberEditor);
				}

			};

			discrOffsetTypeCB.addActionListener(new ActionListener(){

				@Override
                public void actionPerformed(ActionEvent actionEvent)
				{
					updateDiscrOffsetState();
				}});

			discrValueBPSSpinner.setColumns(5);
			discrValueTicksSpinner.setColumns(5);
		}

		// Cloned so that the blank entry at index 0 goes into the combo only and not into
		// destinationNames.
		Vector<String> blankLeadingDestinationNames = (Vector<String>) destinationNames.clone();
		blankLeadingDestinationNames.add(0, "");

		initComboBox(defaultDestinationCB, blankLeadingDestinationNames.toArray(new String[] {}));

		// Item events fire for both the deselected and the selected item; comparing with
		// currentDestinationIndex makes each real change reload strategies and instructions once.
		defaultDestinationCB.addItemListener(new ItemListener(){
			@Override
            public void itemStateChanged(ItemEvent event)
			{
				final int destinationIndex = defaultDestinationCB.getSelectedIndex();

				if (!destinationListReloading && destinationIndex != currentDestinationIndex)
				{
					currentDestinationIndex = destinationIndex;
					updateStrategyList(destinationIndex);
					updateInstructionList(destinationIndex);
				}
			}

		});

		defaultStrategyCB = new AlgoStrategyComboBox();
		defaultStrategyCB.setMaximumRowCount(20);
		defaultStrategyCB.addActionListener(new StrategySelectedAction());

		// Starts with cash only; AccountActionListener rebuilds this combo for each selected
		// account.
		defaultAccountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_CASH);

		defaultAccountCB = new AccountComboBox(false, true, true);
		defaultAccountCB.setEditable(true);
		JTextField comboEditField = null;
		// The cast relies on the editable combo's editor being a JTextField.
		comboEditField = (JTextField)defaultAccountCB.getEditor().getEditorComponent();
		comboEditField.setBorder(null);
		defaultAccountCB.setEditable(true);
		// Read-only accounts are left out, and a blank entry is inserted and selected first.
		defaultAccountCB.setData(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
		defaultAccountCB.insertBlankAccount();
		defaultAccountCB.selectBlankAccount();
		defaultAccountCB.setRenderer(new AllAccountRenderer());


		// At this point the destination combo holds its first added item, the blank entry, which
		// JComboBox selects automatically.
		shortLocationCB = new JComboBox<>(OEShortLocationsData.getLocationsWithBlank(defaultAccountCB.getSelectedAccount(), (String)defaultDestinationCB.getSelectedItem(), null));

		shortLocationCB.setEditable(true);
		AutoCompleteDecorator.decorate(shortLocationCB);

		defaultAccountCB.addActionListener(new AccountActionListener());
		// Falls back to the blank account when the OE defaults name no account or an unknown one.
		if (!setOEDefaultsAccount())
			defaultAccountCB.selectBlankAccount();


		shortSetupButton = new JButton(CREATE_SHORT_LOCATIONS);
		shortSetupButton.addActionListener(this);
		memoLabel.setText(OrderEntryStrings.LABEL_MEMO);
		subAccountLabel.setText(OrderEntryStrings.LABEL_SUB_ACCOUNT);
		
		subAccountCombo.setPrototypeDisplayValue("mmmmmmmmmmmm");
		populateSubAccountCombo();

		memoTF.setEnabled(true);
		memoTF.setCaretPosition(0);

		// With sub-accounts on, the memo field only displays the selected sub-account's memo;
		// clearing the selection and calling updateSubAccountState empties it.
		if (OESubAccountsData.isFeatureEnabled())
		{
			memoLabel.setText(OrderEntryStrings.LABEL_SUB_ACCOUNT_MEMO);

			memoTF.setEnabled(false);
			subAccountCombo.setSelectedIndex(-1);
			subAccountCombo.addActionListener(subAccountListener);

			updateSubAccountState();

		}

		// With tick increment, an extra 50dlu column 9 lets the price offset panel span columns 5
		// to 9; without it, the panel spans 5 to 8. Content rows are the odd rows from 1 to 21,
		// with 2dlu gaps between them.
		String columnSpecs = "right:default, 1dlu, fill:120dlu, 2dlu, 40dlu, 2dlu, 55dlu, 1dlu, 50dlu, 0px:grow";
		
		if (!useTickIncrement)
			columnSpecs = "right:default, 1dlu, fill:120dlu, 2dlu, 40dlu, 2dlu, 50dlu, 0px:grow";
		
		JPanel topPanel = new JPanel(new FormLayout(columnSpecs, "default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, default, 2dlu, "
				+ "default, 2dlu, default, 2dlu, default, "
				+ "2dlu, default, 2dlu, default, 2dlu, default"));

		topPanel.add(sideLabel, cell.xy(1, 1));
		topPanel.add(sideCB, cell.xy(3, 1));

		topPanel.add(sizeLabel, cell.xy(1, 3));
		topPanel.add(defaultSizeTF, cell.xy(3, 3));

		topPanel.add(priceLabel, cell.xy(1, 5));
		topPanel.add(defaultPriceCB, cell.xy(3, 5));
		topPanel.add(priceOffsetPanel, cell.xyw(5, 5, useTickIncrement? 5 : 4));

		if (supportsDiscrOffset)
		{
			topPanel.add(discrOffsetLabel, cell.xy(1, 7));
			topPanel.add(discrOffsetTypeCB, cell.xy(3, 7));
			topPanel.add(discrOffsetValueLabel, cell.xy(5, 7));
			// Both spinners share cell (7, 7); updateDiscrOffsetState keeps at most one of them
			// visible.
			topPanel.add(discrValueBPSSpinner, cell.xy(7, 7));
	
			topPanel.add(discrValueTicksSpinner, cell.xy(7, 7));
		}

		topPanel.add(destinationLabel, cell.xy(1, 9));
		topPanel.add(defaultDestinationCB, cell.xy(3, 9));

		topPanel.add(strategyLabel, cell.xy(1, 11));
		topPanel.add(defaultStrategyCB, cell.xy(3, 11));

		topPanel.add(instructionLabel, cell.xy(1, 13));
		topPanel.add(instructionCB, cell.xy(3, 13));

		topPanel.add(accountTypeLabel, cell.xy(1, 15));
		topPanel.add(defaultAccountTypeCB, cell.xy(3, 15));

		topPanel.add(accountLabel, cell.xy(1, 17));
		topPanel.add(defaultAccountCB, cell.xy(3, 17));


		// Row 19 holds either the sub-account combo, when that feature is on, or the memo field,
		// never both.
		if (supportsSubAccountAndMemo)
		{

		int row = 19;

		if (OESubAccountsData.isFeatureEnabled())
		{
			topPanel.add(subAccountLabel, cell.xy(1, row));
			topPanel.add(subAccountCombo, cell.xy(3, row));
			row += 2;
		}
		else
		{
			topPanel.add(memoLabel, cell.xy(1, row));
			topPanel.add(memoTF, cell.xy(3, row));
			row += 2;
		}
		
		}


		// A temporary layout; initializeComponents replaces it with the final FormLayout.
		setLayout(new BorderLayout());
		add(topPanel, BorderLayout.NORTH);

		return topPanel;
	}

	/**
	 * The selected text is compared with "MKT", ignoring case; for that choice the offset panel
	 * and the price label are disabled, and any other choice enables them.
	 */
	private void defaultPriceCBActionPerformed()
	{
		String priceChoice = (String) defaultPriceCB.getSelectedItem();
		if (priceChoice.equalsIgnoreCase("MKT"))
		{
			priceOffsetPanel.setEnabled(false);
			priceLabel.setEnabled(false);
		}
		else
		{
			priceOffsetPanel.setEnabled(true);
			priceLabel.setEnabled(true);
		}

	}

	/**
	 * Basis points shows the value label and the BPS spinner, ticks shows the label and the ticks
	 * spinner, and NONE or any other text hides all three. It runs on every offset-type change and
	 * at the end of a load.
	 */
	private void updateDiscrOffsetState()
	{
		if (supportsDiscrOffset)
		{
			final String choice = (String) discrOffsetTypeCB.getSelectedItem();

			if (DISCR_BASIS_POINTS.equalsIgnoreCase(choice))
			{
				discrOffsetValueLabel.setVisible(true);
				discrValueBPSSpinner.setVisible(true);
				discrValueTicksSpinner.setVisible(false);
			}
			else if (DISCR_TICKS.equalsIgnoreCase(choice))
			{
				discrOffsetValueLabel.setVisible(true);
				discrValueBPSSpinner.setVisible(false);
				discrValueTicksSpinner.setVisible(true);
			}
			else
			{
				discrOffsetValueLabel.setVisible(false);
				discrValueBPSSpinner.setVisible(false);
				discrValueTicksSpinner.setVisible(false);
			}
		}
	}

	private void initComboBox(JComboBox<String> cb, String[] items)
	{
		cb.setMaximumRowCount(20);
		cb.setSize(20,20);
		for (String item : items)
		{
			cb.addItem(item);
		}
	}

	/**
	 * The short-setup command opens the dialog and returns before any list work. ADD_STRING moves
	 * the selected items from available to excluded, REMOVE_STRING moves them back, and any other
	 * command is ignored.
	 */
	@Override
    public void actionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();	
		SelectedStringsDNDList addList;
		SelectedStringsDNDList removeList;
		List<String> destinations;

		if (CREATE_SHORT_LOCATIONS.equals(actionCommand))
		{
			OEShortLocatePrefsPanel.showCreateShortLocationsDialog(shortLocationCB); 
			return;
		}
		if (ADD_STRING.equals(actionCommand))
		{
			addList = excludedDestinationList;
			removeList = availableDestinationList;			
			destinations = availableDestinationList.getSelectedValuesList();
		}
		else if (REMOVE_STRING.equals(actionCommand))
		{
			addList = availableDestinationList;
			removeList = excludedDestinationList;
			destinations = excludedDestinationList.getSelectedValuesList();
		}
		else
		{
			return;
		}

		// Null or empty entries are skipped; each other entry is added to the target list before
		// it is removed from the source.
		for (String destination : destinations)
		{
			if (Strings.isNullOrEmpty(destination))
				continue;

			addList.addElement(destination);
			removeList.removeElement(destination);
		}

		// For example, excluding "X" while "X" is the default destination leaves the rebuilt combo
		// on its blank entry, and the strategy and instruction combos reload for blank.
		reloadDestinationList();
	}

	/**
	 * Rebuilds the default-destination combo from the available list so an excluded destination
	 * cannot stay the default. Index 0 is always the blank "no destination" entry. The destination
	 * listener is held off while refilling, and the strategy and instruction lists reload only
	 * when the selected destination changes or have not been loaded yet.
	 */
	private void reloadDestinationList()
	{
		// Both values are captured before the refill, because removeAllItems clears the selection.
		final String currentDest = (String)defaultDestinationCB.getSelectedItem();
		final int previousIndex = currentDestinationIndex;
		destinationListReloading = true;
		try
		{
		defaultDestinationCB.removeAllItems();
		defaultDestinationCB.addItem("");

		final List<String> stringList = availableDestinationList.getStrings();
		for (String string : stringList)
		{
			defaultDestinationCB.addItem(string);
		}
		// If currentDest has been excluded, the combo is not editable, so the call changes nothing
		// and the blank entry auto-selected by the first addItem stays selected.
		defaultDestinationCB.setSelectedItem(currentDest);
		}
		finally
		{
			destinationListReloading = false;
		}

		// Kept in sync here because the item listener was muted during the refill.
		currentDestinationIndex = defaultDestinationCB.getSelectedIndex();
		// The lists reload on first use (previousIndex -1), when nothing was selected before, or
		// when the selected text changed; excluding some other destination keeps the same default
		// and reloads nothing.
		if (previousIndex == -1 || currentDest == null || !currentDest.equals(defaultDestinationCB.getSelectedItem()))
		{
			updateStrategyList(currentDestinationIndex);
			updateInstructionList(currentDestinationIndex);
		}
	}

	/**
	 * getItemAt returns null for -1 or an out-of-range index, so the instanceof check then skips
	 * the reload. Otherwise the destination's strategies are loaded, the stored default is
	 * reapplied and listeners are notified.
	 */
	private void updateStrategyList(int destinationIndex)
	{
		final Object obj = defaultDestinationCB.getItemAt(destinationIndex);

		if (obj instanceof String)
		{
			initStrategies((String)obj);
			resetDefaultStrategy();
		}
	}

	private void updateInstructionList(int destinationIndex)
	{
		final Object obj = defaultDestinationCB.getItemAt(destinationIndex);

		if (obj instanceof String)
		{
			final OEDestinations destinations = OEServerConnection.getDestinations();
			final OEFieldDestination dest = (destinations == null) ? null : destinations.findDestination((String)obj);
			// Null when the server has no destinations or the name is unknown, such as the blank
			// entry; the instruction combo then keeps its previous entries.
			final List<OEInstruction> instructionList = (dest == null) ? null : destinations.getInstructions(dest);

			// The rebuilt combo keeps a blank entry at index 0, which updateActionFromPanel relies
			// on when it saves only indexes above 0.
			if (instructionList != null)
			{
				instructionCB.removeAllItems();
				instructionCB.addItem("");

				for (int x = 0; x < instructionList.size(); x++)
				{
					final Object objectItem = instructionList.get(x);

					if (objectItem instanceof OEInstruction)
					{
						final OEInstruction listItem = (OEInstruction)objectItem;
						instructionCB.addItem(listItem.toString());
					}
					else
						instructionCB.addItem(objectItem.toString());
				}

				resetDefaultInstruction();
			}
		}
	}

	/**
	 * Listeners are notified even when no stored strategy exists.
	 */
	private void resetDefaultStrategy()
	{
		final StringAttribute strategy = getDefaultStrategyAttribute();

		if (strategy != null)
			defaultStrategyCB.setSelectedItem(strategy.toString());
		fireBrokerStrategyChangedAction();
	}

	/**
	 * A stored instruction that the new destination does not offer is ignored by the non-editable
	 * combo, which keeps the blank entry selected.
	 */
	private void resetDefaultInstruction()
	{
		final StringAttribute instruction = getDefaultInstructionAttribute();

		if (instruction != null)
			instructionCB.setSelectedItem(instruction.toString());
	}

	/**
	 * Enabled exactly when the size parses to a value of 0 or more: "", "abc" and "-5" give -1 or
	 * less and disable the button, while "0" enables it.
	 */
	private void adjustButton()
	{
		boolean enabled = false;
		int defaultSize = getDefaultSize();

		if (defaultSize >= 0)
			enabled = true;

		if (adjustButton != null)
		{
			adjustButton.setEnabled(enabled);
		}
	}

	@Override
    public void valueChanged()
	{
		adjustButton();
	}

	@Override
    public void keyTyped(KeyEvent e)
	{
	}

	@Override
    public void keyPressed(KeyEvent e)
	{
	}

	@Override
    public void keyReleased(KeyEvent e)
	{
		if (adjustButton != null)
		{
			adjustButton();
		}
	}

	/**
	 * Returns -1 for empty text or text that Util.parseInt rejects with NumberFormatException.
	 */
	private int getDefaultSize()
	{
		int defaultSize = -1;

		final String defaultSizeString = defaultSizeTF.getText();

		if (defaultSizeString != null && defaultSizeString.length() > 0)
		{
			try
			{
				defaultSize = Util.parseInt(defaultSizeString);
			}
			catch (NumberFormatException e)
			{

			}
		}

		return defaultSize;
	}

	protected String getDefaultDestination()
	{
		return (String)defaultDestinationCB.getSelectedItem();
	}

	protected String getDefaultStrategy()
	{
		return defaultStrategyCB.getSelectedStrategyName();
	}

	private void setDefaultStrategyAttribute(StringAttribute strategy)
	{
		defaultStrategy = strategy;
	}

	private StringAttribute getDefaultStrategyAttribute()
	{
		return defaultStrategy;
	}

	private void setDefaultInstructionAttribute(StringAttribute instruction)
	{
		defaultInstruction = instruction;
	}

	private StringAttribute getDefaultInstructionAttribute()
	{
		return defaultInstruction;
	}

	public void updateActionFromPanel(BrokerAction action)
	{
		updateActionFromPanel(action, true);
	}

	/**
	 * With clearAttributes false, only the keys written here are replaced. Size, discretionary
	 * offset, strategy, instruction, account, memo, sub-account, destination lists and short
	 * location are written only conditionally, so older values under those keys survive when their
	 * field is blank.
	 */
	public void updateActionFromPanel(BrokerAction action, boolean clearAttributes)
	{
		if (action != null)
		{
			OrderAttributes attributes = (OrderAttributes) action.getAttributes();

			if (clearAttributes)
				attributes.clear();

			// The side is stored as a trade-type ID looked up from the selected text.
			int tradeType = OEFieldTradeType.getTradeTypeID((String)sideCB.getSelectedItem());
			IntegerAttribute sideTypeAttribute = new IntegerAttribute(26, tradeType);
			attributes.put(Integer.valueOf(sideTypeAttribute.getID()), sideTypeAttribute);

			String sizeText = defaultSizeTF.getText();

			if (!Util.isEmpty(sizeText))
			{
				int defaultSize = -1;

				try
				{
					// Parsed with the default locale's NumberFormat, so "1,000" in an English
					// locale gives 1000, and "100.7" is truncated to 100 by intValue(); unparsable
					// text leaves -1 and nothing is written.
					defaultSize = NumberFormat.getNumberInstance().parse(sizeText).intValue();
				}
				catch (ParseException e)
				{
					//ignore: can't parse size
				}

				if (defaultSize > -1)
				{
					IntegerAttribute sizeAttribute = new IntegerAttribute(22, defaultSize);
					attributes.put(Integer.valueOf(sizeAttribute.getID()), sizeAttribute);
				}
			}

			// The index-to-code mapping must stay the inverse of the switch in
			// updatePanelFromAction; with no selection (index -1) the code stays 0.
			int selectedPriceType = 0;

			switch (defaultPriceCB.getSelectedIndex())
			{
			case LAST_INDEX:
				selectedPriceType = 65285;
				break;
			case BID_INDEX:
				selectedPriceType = 65286;
				break;
			case ASK_INDEX:
				selectedPriceType = 65287;
				break;
			case MID_INDEX:
				selectedPriceType = 65327;
				break;
			case MKT_INDEX:
				selectedPriceType = 65350;
				break;
			case OPEN_INDEX:
				selectedPriceType = 45167;
				break;
			case PCLOSE_INDEX:
				selectedPriceType = 45177;
				break;


			}

			IntegerAttribute priceTypeAttribute = new IntegerAttribute(65328, selectedPriceType);
			attributes.put(Integer.valueOf(priceTypeAttribute.getID()), priceTypeAttribute);

			// The operator goes under 65281 and the offset magnitude under 61; loading reads them
			// back as a pair.
			int mathOperator = priceOffsetPanel.getPriceOperator();
			attributes.put(Integer.valueOf(65281), new IntegerAttribute(65281, mathOperator));

			double priceOffset = priceOffsetPanel.getDouble();

			DoubleAttribute priceOffsetAttribute = new DoubleAttribute(61, priceOffset);
			attributes.put(Integer.valueOf(priceOffsetAttribute.getID()), priceOffsetAttribute);

			// The BPS choice writes 65123 true, the ticks choice writes 65123 false, and either
			// writes its spinner value under 65124; NONE writes neither.
			if (supportsDiscrOffset)
			{
				String choice = (String)discrOffsetTypeCB.getSelectedItem();
				if (DISCR_BASIS_POINTS.equalsIgnoreCase(choice))
				{
					double value = discrValueBPSSpinner.getDouble();
					attributes.put(Integer.valueOf(65124), new DoubleAttribute(65124,value));
					attributes.put(Integer.valueOf(65123), new BooleanAttribute(65123,true));
				}
				else if (DISCR_TICKS.equalsIgnoreCase(choice))
				{
					double value = discrValueTicksSpinner.getDouble();
					attributes.put(Integer.valueOf(65124), new DoubleAttribute(65124,value));
					attributes.put(Integer.valueOf(65123), new BooleanAttribute(65123,false));
				}
			}



			// Written whenever anything is selected, so the blank entry at index 0 is saved as an
			// empty string.
			if (defaultDestinationCB.getSelectedIndex() >= 0)
			{
				StringAttribute defaultDestAttribute = new StringAttribute(42, defaultDestinationCB.getSelectedItem().toString());
				attributes.put(Integer.valueOf(defaultDestAttribute.getID()), defaultDestAttribute);
			}

			// Index 0 of the strategy combo is not saved; otherwise both the strategy name (106)
			// and its display name (1244) are stored.
			if (defaultStrategyCB.getSelectedIndex() > 0)
			{
				String name = defaultStrategyCB.getSelectedStrategyName();
				String displayName = defaultStrategyCB.getSelectedStrategyDisplayName();
				attributes.put(new StringAttribute(106, name));
				attributes.put(new StringAttribute(1244, displayName));
			}

			if (instructionCB.getSelectedIndex() > 0)
			{

				StringAttribute defaultInstructionAttribute = new StringAttribute(173, instructionCB.getSelectedItem().toString());
				attributes.put(Integer.valueOf(defaultInstructionAttribute.getID()), defaultInstructionAttribute);
			}

			// Any exception from reading the selected account, including a null selection, leaves
			// accountName null.
			OEMessageAccount selectedAccount = defaultAccountCB.getSelectedAccount();

			String accountName = null;

			try
			{
				accountName = selectedAccount.getAccountName();
			}
			catch (Exception e)
			{
				// ignore
			}

			// Without a real account, attribute 145 with the NONE text is stored only if the
			// trader may save with no account and the combo shows exactly that text; otherwise no
			// account attribute is written.
			if (accountName == null)
			{
				if (ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount())
				{
					Object obj = defaultAccountCB.getSelectedItem();

					if (obj != null)
						if (obj.toString().equalsIgnoreCase(AccountComboBox.NONE))
						{
							StringAttribute noneAttr = new StringAttribute(145, AccountComboBox.NONE);
							attributes.put(noneAttr);
						}
				}
			}
			else
			{
				StringAttribute accountAttribute = new StringAttribute(24, accountName);
				attributes.put(accountAttribute);
			}

			// The memo is saved only while the field is editable, which is the case when
			// sub-accounts are off; it is trimmed, and a blank memo is skipped.
			if (supportsSubAccountAndMemo)
			{
			    if(memoTF.isEnabled())
			    {
	                String memo = memoTF.getText();
	            if (memo != null)
	            {
	                memo = memo.trim();
	                if (!memo.isEmpty())
	                {
	                    attributes.put(new StringAttribute(883, memo));
	                }
	            }
			    }

        		// No selection and the "[default]" placeholder write nothing. The "none"
        		// sub-account writes an empty key, which loading maps back to index 1, and any
        		// other sub-account writes its system key.
        		if (OESubAccountsData.isFeatureEnabled())
        		{
        			int index = subAccountCombo.getSelectedIndex();

        			if(index != -1 && index != USE_DEFAULTS_INDEX)
        			{
        				SubAccount subAccount = (SubAccount)subAccountCombo.getSelectedItem();

        				if (subAccount != null)
        				{
        					if (!subAccount.isNoneSubAccount())
        						attributes.put(new StringAttribute(1327, subAccount.getSystemKey()));
        					else
        						attributes.put(new StringAttribute(1327, ""));
                    }
                }
            }
            }

			// List attributes carry the first name as their value and the whole list as their
			// value set.
			if (excludedDestinationList.elementCount() > 0)
			{
				List<String> exDestList = excludedDestinationList.getStrings();

				StringAttribute exDestAttr = new StringAttribute(241, exDestList.get(0), true,
						exDestList.toArray());
				attributes.put(Integer.valueOf(exDestAttr.getID()), exDestAttr);
			}

			// The three auto-move flags are written on every save, whether true or false.
			boolean autoMoveFloor = autoMoveFloorCB.isSelected();
			boolean autoMoveUpstairs = autoMoveUpstairsCB.isSelected();
			boolean autoMoveOther = autoMoveOtherCB.isSelected();
			BooleanAttribute autoMoveFloorAttribute = new BooleanAttribute(65366, autoMoveFloor);
			BooleanAttribute autoMoveUpstairsAttribute = new BooleanAttribute(65365, autoMoveUpstairs);
			BooleanAttribute autoMoveOtherAttribute = new BooleanAttribute(65351, autoMoveOther);
			attributes.put(Integer.valueOf(autoMoveFloorAttribute.getID()), autoMoveFloorAttribute);
			attributes.put(Integer.valueOf(autoMoveUpstairsAttribute.getID()), autoMoveUpstairsAttribute);
			attributes.put(Integer.valueOf(autoMoveOtherAttribute.getID()), autoMoveOtherAttribute);

			// Saving the available list lets a later load tell which destinations are new since
			// this save.
			if (availableDestinationList.elementCount() > 0)
			{
				List<String> inDestList = availableDestinationList.getStrings();

				StringAttribute inDestAttr = new StringAttribute(318, inDestList.get(0), true, inDestList.toArray());
				attributes.put(Integer.valueOf(inDestAttr.getID()), inDestAttr);
			}

			String shortLocation = (String)shortLocationCB.getSelectedItem();

			if (!Util.isEmpty(shortLocation))
			{
				attributes.put(new StringAttribute(384, shortLocation));
			}

			// Falls back to 1, with a console message, when the account-type combo has no text.
			int atype = 1;
			final String accountType = (String)defaultAccountTypeCB.getSelectedItem();

			if (accountType != null && accountType.trim().length() > 0)
			{
				atype = OEFieldAccountType.getAccountType(accountType);
			}
			else
			{
				StringOut.println("account type not found using default of cash!");
			}

			IntegerAttribute accountTypeAttribute = new IntegerAttribute(87, atype);
			attributes.put(Integer.valueOf(accountTypeAttribute.getID()), accountTypeAttribute);
		}
	}

	private void initDestColorRenderer()
	{
		final DestinationComboBox.DestColorRenderer defaultDestRenderer = new DestinationComboBox.DestColorRenderer();
		defaultDestRenderer.setDestinationColors(defaultDestinationColors);
		defaultDestRenderer.setComboBox(defaultDestinationCB);
		defaultDestinationCB.setRenderer(defaultDestRenderer);
	}

	/**
	 * A null action or null attributes leave the panel unchanged, and each missing attribute
	 * leaves its widget's current value, for example the initial size of 100.
	 */
	public void updatePanelFromAction(BrokerAction action)
	{
		if (action != null)
		{
			OrderAttributes attributes = (OrderAttributes) action.getAttributes();

			if (attributes != null)
			{
				IntegerAttribute sideType = (IntegerAttribute) attributes.get(26);

				if (sideType != null && sideCB != null)
				{
					final String tradeType = OEFieldTradeType.getDisplayString(false, false, sideType.getInteger());
					sideCB.setSelectedItem(tradeType);
				}

				IntegerAttribute size = (IntegerAttribute) attributes.get(22);

				if (size != null && defaultSizeTF != null)
				{
					defaultSizeTF.setText(size.toString());
				}

				IntegerAttribute priceType = (IntegerAttribute) attributes.get(65328);

				if (priceType != null && defaultPriceCB != null)
				{
					int selectedPriceType = LAST_INDEX;

					// An unknown price code falls back to LAST_INDEX.
					switch (priceType.getInteger())
					{
					case 65285:
						selectedPriceType = LAST_INDEX;
						break;
					case 65286:
						selectedPriceType = BID_INDEX;
						break;
					case 65287:
						selectedPriceType = ASK_INDEX;
						break;
					case 65327:
						selectedPriceType = MID_INDEX;
						break;
					case 65350:
						selectedPriceType = MKT_INDEX;
						break;
					case 45167:
						selectedPriceType = OPEN_INDEX;
						break;
					case 45177:
						selectedPriceType = PCLOSE_INDEX;
						break;
					}


					defaultPriceCB.setSelectedIndex(selectedPriceType);
				}

				DoubleAttribute priceOffset = (DoubleAttribute) attributes.get(61);
				IntegerAttribute mathOperator = (IntegerAttribute) attributes.get(65281);

				// With an operator present, the operator and the magnitude are applied (0.0 if the
				// offset is missing). Without it, the sign decides: -0.05 sets operator 1 and
				// price 0.05, while 0.05 sets operator 0 and price 0.05.
				if (mathOperator != null)
				{
					priceOffsetPanel.setPriceOperator(mathOperator.getInteger());
					priceOffsetPanel.setPrice(priceOffset != null ? priceOffset.getDouble() : 0.0);
				}
				else if (priceOffset != null && priceOffsetPanel != null)
				{
					if (priceOffset.getDouble() < 0)
					{
						priceOffsetPanel.setPriceOperator(1);
						priceOffsetPanel.setPrice(priceOffset.getDouble() * -1);
					}
					else
					{
						priceOffsetPanel.setPriceOperator(0);
						priceOffsetPanel.setPrice(priceOffset.getDouble());
					}
				}

				// Resets to NONE with both spinners at 0.0 first, so an action without
				// discretionary attributes shows no offset.
				if (supportsDiscrOffset)
				{
					discrValueBPSSpinner.setValue(0.0);
					discrValueTicksSpinner.setValue(0.0);
					discrOffsetTypeCB.setSelectedItem(NONE_STRING);
					BooleanAttribute discrTypeAttr = (BooleanAttribute)attributes.get(65123);
					if (discrTypeAttr!=null)
					{
						boolean isBPS = discrTypeAttr.getBoolean();
						if (isBPS)
						{
							discrOffsetTypeCB.setSelectedItem(DISCR_BASIS_POINTS);
							DoubleAttribute valueAttr =  (DoubleAttribute)attributes.get(65124);
							if (valueAttr!=null)
								discrValueBPSSpinner.setValue(valueAttr.getDouble());
						}
						else
						{
							discrOffsetTypeCB.setSelectedItem(DISCR_TICKS);
							DoubleAttribute valueAttr =  (DoubleAttribute)attributes.get(65124);
							if (valueAttr!=null)
							discrValueTicksSpinner.setValue(valueAttr.getDouble());
						}
					}
					updateDiscrOffsetState();
				}


				// check for supported destinations
				final StringAttribute defaultDestination = (StringAttribute)attributes.get(42);

				// Only names in destinationNames are selected, so the blank default and removed
				// destinations leave the selection as it is. The selection fires the item
				// listener, which reloads the lists with the previously stored strategy before the
				// block below stores and applies the new one.
				if (defaultDestination != null && defaultDestinationCB != null && destinationNames != null
						&& destinationNames.contains(defaultDestination.toString()))
				{
					defaultDestinationCB.setSelectedItem(defaultDestination.toString());
				}

				final StringAttribute strategy = (StringAttribute)attributes.get(106);

				if (strategy != null)
				{
					setDefaultStrategyAttribute(strategy);
					resetDefaultStrategy();
				}

				final StringAttribute instruction = (StringAttribute)attributes.get(173);

				if (instruction != null)
				{
					setDefaultInstructionAttribute(instruction);
					resetDefaultInstruction();
				}

				// Tried in order: the saved account (24), the NONE marker (145) if it is allowed,
				// the OE defaults account, and finally the blank account.
				if (defaultAccountCB != null && defaultAccountCB.getItemCount() > 0)
				{
					boolean accountComboNeedsSetting = true;

					// Clearing the selection gives AccountActionListener a non-account item, so it
					// makes no change.
					defaultAccountCB.setSelectedIndex(-1);
					StringAttribute accountAttr = (StringAttribute)attributes.get(24);

					if (accountAttr != null)
					{
						OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByName(accountAttr.toString());

						if (account != null)
						{
							defaultAccountCB.setSelectedItem(account);

							// The combo is editable and accepts any object, so index above 0
							// confirms the account is a real list entry and not the blank one.
							if (defaultAccountCB.getSelectedIndex() > 0)
							{
								accountComboNeedsSetting = false;
							}
						}
					}

					if (accountComboNeedsSetting)
					{
						if (ConfirmOrderPanel.allowTraderToSaveActionWithNoneAccount())
						{
							final StringAttribute shortNameAttr = (StringAttribute)attributes.get(145);

							if (shortNameAttr != null)
							{
								if (shortNameAttr.toString().equalsIgnoreCase(AccountComboBox.NONE))
								{
									defaultAccountCB.selectBlankAccount();
									accountComboNeedsSetting = false;
								}
							}
						}
					}

					if (accountComboNeedsSetting)
					{
						accountComboNeedsSetting = !setOEDefaultsAccount();
					}

					if (accountComboNeedsSetting)
					{
						defaultAccountCB.selectBlankAccount();
					}
				}

				// The memo text is set first; when sub-accounts are on, selecting a sub-account
				// below replaces it through updateSubAccountState.
				if(supportsSubAccountAndMemo)
				{
				    StringAttribute defaultMemo = (StringAttribute)attributes.get(883);
			StringAttribute defaultSubAccount = (StringAttribute)attributes.get(1327);

				
				if (defaultMemo != null)
				{
					memoTF.setText(defaultMemo.getString());
					memoTF.setCaretPosition(0);
				}

				if (OESubAccountsData.isFeatureEnabled())
				{
					memoLabel.setText(OrderEntryStrings.LABEL_SUB_ACCOUNT_MEMO);
					memoTF.setEnabled(false);
					subAccountCombo.setSelectedIndex(-1);
					// Removing before adding keeps exactly one registration; removing a listener
					// that is not registered does nothing.
					subAccountCombo.removeActionListener(subAccountListener);
					subAccountCombo.addActionListener(subAccountListener);

					if (defaultSubAccount != null)
					{
						String subAccountKey = defaultSubAccount.toString();

						// An empty key selects index 1, the entry after the "[default]"
						// placeholder. An unknown key leaves no selection, and a missing attribute
						// selects the placeholder at index 0.
						if (subAccountKey.length() == 0)
						{
							subAccountCombo.setSelectedIndex(1);
						}
						else
						{

							SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountKey);

							if (subAccount != null)
							{
								subAccountCombo.setSelectedItem(subAccount);
								updateSubAccountState();
							}
						}
					}
					else
					{
						subAccountCombo.setSelectedIndex(0);
					}
				}
				}

				StringAttribute excludedDestinations = (StringAttribute)attributes.get(241);

				if (excludedDestinations != null && excludedDestinationList != null)
				{
					Collection<Object> collection = excludedDestinations.getValueSet();

					if (collection != null)
					{
						Iterator<Object> iter = collection.iterator();

						while (iter.hasNext())
						{
							String destStr = (String)iter.next();
							// A saved name moves to the excluded list only if it is currently
							// available, so names unknown to the server are dropped.
							boolean removed = availableDestinationList.removeElement(destStr);

							if (removed)
							{
								excludedDestinationList.addElement(destStr);
							}
						}
						reloadDestinationList();
					}
				}

				// Read before the included-destinations check, which uses these flags to exclude
				// new destinations.
				boolean autoMoveFloor = false;
				boolean autoMoveUpstairs = false;
				boolean autoMoveOther = false;
				BooleanAttribute autoMoveFloorAttribute = (BooleanAttribute) attributes.get(65366);
				BooleanAttribute autoMoveUpstairsAttribute = (BooleanAttribute) attributes.get(65365);
				BooleanAttribute autoMoveOtherAttribute = (BooleanAttribute) attributes.get(65351);

				if (autoMoveFloorAttribute != null)
				{
					autoMoveFloor = autoMoveFloorAttribute.getBoolean();
					autoMoveFloorCB.setSelected(autoMoveFloor);
				}

				if (autoMoveUpstairsAttribute != null)
				{
					autoMoveUpstairs = autoMoveUpstairsAttribute.getBoolean();
					autoMoveUpstairsCB.setSelected(autoMoveUpstairs);
				}

				if (autoMoveOtherAttribute != null)
				{
					autoMoveOther = autoMoveOtherAttribute.getBoolean();
					autoMoveOtherCB.setSelected(autoMoveOther);
				}

				// Each currently available destination that is missing from the saved available
				// list counts as new. For example, if the saved list is [A, B] and C now appears
				// with broker type 2 while auto-move floor is on, C is moved to the excluded list.
				StringAttribute includedDestinations = (StringAttribute)attributes.get(318);

				if (includedDestinations != null && availableDestinationList != null)
				{
					Collection<Object> includedCollection = includedDestinations.getValueSet();

					if (includedCollection != null)
					{
						List<String> inDestList = availableDestinationList.getStrings();

						Iterator<String> iter = inDestList.iterator();

						while (iter.hasNext())
						{
							String destStr = iter.next();

							// A new destination with no broker type info stays available.
							if (!includedCollection.contains(destStr))
							{
								OEFieldDestinationTypeInfo destTypeInfo = OEServerConnection.getDestinations().findBrokerTypeInfo(destStr);

								if (destTypeInfo != null)
								{
									final int destType = destTypeInfo.getType();

									// 1 = upstairs, 2 = floor
									switch (destType)
									{
									case 1:
										if (autoMoveUpstairs)
										{
											excludedDestinationList.addElement(destStr);
											availableDestinationList.removeElement(destStr);
										}
										break;
									case 2:
										if (autoMoveFloor)
										{
											excludedDestinationList.addElement(destStr);
											availableDestinationList.removeElement(destStr);
										}
										break;
									default:
									{
										if (autoMoveOther)
										{
											excludedDestinationList.addElement(destStr);
											availableDestinationList.removeElement(destStr);
										}
									}
									}
								}
							}
						}
						reloadDestinationList();
					}
				}

				// The short-locate combo is editable, so any saved text is shown even if it is not
				// one of the listed locations.
				StringAttribute shortLocationAttribute = (StringAttribute)attributes.get(384);

				if (shortLocationAttribute != null)
				{
					String shortLocation = shortLocationAttribute.getString();

					if (shortLocation != null)
					{
						shortLocationCB.setSelectedItem(shortLocation);
					}
				}

				// A type the current account does not offer, such as margin on a cash-only
				// account, is absent from the non-editable combo, so the selection stays
				// unchanged.
				IntegerAttribute accountTypeAttribute = (IntegerAttribute) attributes.get(87);

				if (accountTypeAttribute != null)
				{
					defaultAccountTypeCB.setSelectedItem(OEFieldAccountType.getDisplayString(accountTypeAttribute.getInteger()));
				}
			}
		}
	}

	/**
	 * Clears the selection first. Because the combo is editable, setSelectedItem accepts anything,
	 * so the index check reports whether the defaults account is actually in the list.
	 */
	private boolean setOEDefaultsAccount()
	{
		defaultAccountCB.setSelectedIndex(-1);

		OEMessageAccount account = getOEDefaultsAccount();
		if (account != null)
			defaultAccountCB.setSelectedItem(account);

		return (defaultAccountCB.getSelectedIndex() != -1);
	}

	/**
	 * Reads the account display name for the current default set from the OE defaults and resolves
	 * it by display name; a blank name gives null, and any exception is printed and gives null.
	 */
	private OEMessageAccount getOEDefaultsAccount()
	{
		OEMessageAccount account = null;

		try
		{
			final OrderEntryDefaults props = OESettingsData.getDefaults();
			final String accountName = props.getProperty(OrderEntryDefaults.getDefaultSetID(), "oe.account.name");

			if (accountName != null && (accountName.trim().length() > 0))
			{
				OEAccountCollection collection = OEServerConnection.getAccountCollection();

				if (collection != null)
					account = collection.getAccountByDisplayName(accountName);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return account;
	}

	private void initStrategies(String destinationName)
	{
		brokerStrategiesChanging = true;
		defaultStrategyCB.setEditable(false);
		AlgoStrategyList list = null;
		CustomDestination customDest = AlgoStrategyUtil.getCustomDestination(destinationName);

        // Custom destinations are not queried and end up with an empty strategy list.
        if (customDest == null)
        {
            list = AlgoStrategyUtil.getStrategyList(destinationName, null, true, false);
        }

        if (list == null)
		{
			// no strategies for this destination: use an empty list
			list = new AlgoStrategyList();
		}
		// brokerStrategiesChanging stays true through this call so the combo's own events do not
		// notify listeners; resetDefaultStrategy notifies them once afterwards.
		defaultStrategyCB.setAlgoStrategyList(list);
		brokerStrategiesChanging = false;
	}

	public void addStrategyListener(ActionListener listener)
	{
		strategyListeners.add(listener);
	}

	public void removeStrategyListener(ActionListener listener)
	{
		strategyListeners.remove(listener);
	}

	private void fireBrokerStrategyChangedAction()
	{
		final ActionEvent event = new ActionEvent(defaultStrategyCB, ActionEvent.ACTION_PERFORMED, "BrokerStrategyChanged");

		for (ActionListener listener : strategyListeners)
		{
			listener.actionPerformed(event);
		}
	}

	/**
	 * Both drag-and-drop callbacks do nothing here; ListFocusListener resyncs the destination
	 * combo when a list loses focus.
	 */
	@Override
    public void addItemsToDestination(JComponent sourceAttributeList)
	{
	}

	@Override
    public void removeItemsFromSource()
	{
	}

	/**
	 * Runs for account selections only; other items are ignored. Margin accounts get margin listed
	 * first, so it becomes the selected type, and cash is listed for every account; the short
	 * locations are then refreshed for the account and the selected destination.
	 */
	private class AccountActionListener implements ActionListener
	{
		@Override
        public void actionPerformed(ActionEvent e)
		{
			Object obj = defaultAccountCB.getSelectedItem();

			if (obj instanceof OEMessageAccount)
			{
				OEMessageAccount account = (OEMessageAccount) obj;

				try
				{
					defaultAccountTypeCB.removeAllItems();

					if (account.isTypeMargin())
						defaultAccountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_MARGIN);

					defaultAccountTypeCB.addItem(OrderEntryStrings.LABEL_ATYPE_CASH);
				}
				catch (Exception e1)
				{
					StringOut.printException(e1);
				}

				final String dest = AutoBorrowUtil.getDestinationFromComboBoxItem(defaultDestinationCB.getSelectedItem());

				AutoBorrowUtil.setComboBoxToAccount(shortLocationCB, account, dest, null);
			}
		}
	}

	private class ListFocusListener implements FocusListener
	{
		@Override
        public void focusGained(FocusEvent e)
		{

		}

		@Override
        public void focusLost(FocusEvent e)
		{
			reloadDestinationList();
		}
	}

	/**
	 * Forwards user strategy picks to the strategy listeners unless initStrategies is swapping the
	 * list.
	 */
	private class StrategySelectedAction implements ActionListener
	{
		@Override
        public void actionPerformed(ActionEvent e)
		{
			if (brokerStrategiesChanging)
				return;
			fireBrokerStrategyChangedAction();
		}
	}

	private class SubAccountListener implements ActionListener
	{
		@Override
        public void actionPerformed(ActionEvent e)
		{
			updateSubAccountState();
		}
	}

	/**
	 * Clears the memo, then shows the selected sub-account's memo as both text and tooltip; with
	 * no selection the memo stays empty.
	 */
	private void updateSubAccountState()
	{

	    if (OESubAccountsData.isFeatureEnabled())
		{
			memoTF.setText(null);
			SubAccount subAccount = (SubAccount)subAccountCombo.getSelectedItem();

			if (subAccount != null)
			{
				memoTF.setText(subAccount.getMemo());
				memoTF.setCaretPosition(0);
				memoTF.setToolTipText(subAccount.getMemo());
			}
		}
	}

	/**
	 * Rebuilds the sub-account combo with its listener detached, so the refill does not rewrite
	 * the memo. The previous selection, if any, is restored after index 0 is selected.
	 */
	private void populateSubAccountCombo()
	{
		if (OESubAccountsData.isFeatureEnabled())
		{
			SubAccount prev = (SubAccount)subAccountCombo.getSelectedItem();

			subAccountCombo.removeActionListener(subAccountListener);

			subAccountCombo.removeAllItems();

			List<SubAccount> list = OESubAccountsData.getSubAccountListWithBlank();
			// Inserting the placeholder at USE_DEFAULTS_INDEX shifts the list's own first entry to
			// index 1, which is the index the load code selects for an empty sub-account key.
			list.add(USE_DEFAULTS_INDEX, useDefaultsSubAccount);

			if (list != null && list.size() > 0)
			{
				for (SubAccount item : list)
				{
					subAccountCombo.addItem(item);
				}
			}

			subAccountCombo.setSelectedIndex(0);

			if (prev != null)
			{
				subAccountCombo.setSelectedItem(prev);
			}

			subAccountCombo.addActionListener(subAccountListener);
		}
	}


}
