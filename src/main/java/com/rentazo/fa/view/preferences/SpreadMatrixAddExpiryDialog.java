/*
 * Lets the user pick a futures contract, resolve it, and then build an expiry filter for its
 * issuer and exchange, either by calendar month code or by individual listed expiry. A typed or
 * looked-up symbol goes through the portfolio's symbol-change listener into symbolChangedNow. That
 * method fills in issuer and exchange, finds any saved filter for that pair, and starts a futures
 * subscription whose contracts fill the month and expiry cards. On Save, the active card's
 * selection is written into a SpreadMatrixExpiryFiltersSettings that either replaces the matching
 * entry in the shared settings vector or is appended to it. Callbacks from the portfolio and the
 * subscription worker are moved onto the Swing event thread with invokeLater before any component
 * is touched.
 */
package com.rentazo.fa.view.preferences;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FutureLegExtras;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.ntarget.NTarget;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.symbollookup.SymbolLookupCheck;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.ToolBarBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.SpreadMatrixExpiryFiltersConstants;
import com.rentazo.fa.view.SpreadMatrixExpiryFiltersSettings;
import com.rentazo.fa.view.SymbolTextField;
import com.rentazo.fa.view.SymbolTextFieldChangedListener;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.ColoredRoundBorder;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSpreadsUtil;
import com.rentazo.fa.view.future.spreads.FutureSubscriptionWorker;
import com.rentazo.fa.view.future.spreads.SpreadMatrixConstants;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.symbollookup.old.SymbolLookupDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Implements ActionListener for the two mode toggles and the Save and Cancel buttons. It also
 * implements SymbolTextFieldChangedListener, so the symbol field can report new symbols through
 * symbolChanged.
 */
public class SpreadMatrixAddExpiryDialog extends NDialog implements SpreadMatrixExpiryFiltersConstants,
		SymbolTextFieldChangedListener, ActionListener, SpreadMatrixConstants {
	/**
	 * Supplies the images and tooltip text that createIconButton loads for the symbol lookup
	 * button.
	 */
	private static final ResourceHandler resourceBundle = Resource.getResource(ToolBarBundle.class);

	/**
	 * Built per dialog instance from the static bundle; its action listener is attached later, in
	 * getInstrumentDetailsPanel.
	 */
	private final NColoredButton symbolLookupButton = createIconButton(resourceBundle, "SymbolLookup");
	/**
	 * Receives the result of re-resolving the current symbol after the user picks another exchange
	 * in exchangeSelected.
	 */
	private SymbolResolveListener symbolResolveListener = new SymbolResolveListener();
	/**
	 * Registered with the portfolio in symbolChanged and removed again by itself when its change
	 * event arrives.
	 */
	private final transient NSymbolChangedListener symbolChangeListener = new SymbolChangeListener();
	/**
	 * Values for the action argument. Add mode leaves the symbol and exchange editable; edit mode
	 * keeps them disabled and pins symbol resolution to the exchange passed in.
	 */
	public static final int ADD_ACTION = 0;
	public static final int EDIT_ACTION = 1;

	/**
	 * Starts as ADD_ACTION until the constructor stores the caller's value.
	 */
	private int action = 0;

	/**
	 * Background of whichever mode toggle is active. The inactive toggle uses NOT_SELECTED_COLOR
	 * unless the current look-and-feel theme supplies its own button colors.
	 */
	public final Color SELECTED_COLOR = new Color(0x8aacfe);
	public final Color NOT_SELECTED_COLOR = new Color(0xdcdcdc);

	/**
	 * These strings serve as button labels, action commands and card names at once, so
	 * actionPerformed, the CardLayout and the save logic all depend on them staying equal.
	 */
	public final String MONTH_STRING = "Months";
	public final String EXPIRY_STRING = "Expiry";
	public final String SAVE_FILTER = "Save";
	public final String CANCEL = "Cancel";
	private static final String SELECT_ALL = "Select All";

	/**
	 * Sizes the exchange combo by the width of this text instead of by its widest item.
	 */
	private final String DEF_COMBO_PROTOTYPE = "mmmmmmmmmmmm";
	private final int DEF_COLUMNS = 8;

	private final CellConstraints cc = new CellConstraints();
	/**
	 * Set only after a successful save, and exposed through saveButtonPressed.
	 */
	private boolean savePressed = false;

	private SymbolTextField symbolTF;
	private JTextField issuerTF;
	private NJComboBox exchangeCB;

	/**
	 * Exchange sets offered in the combo. The combo model is built from this collection in the
	 * same order, so a position found by getExchangeIndex is also a combo index.
	 */
	private Collection<OrderDefaultSet> exchangeList = null;
	/**
	 * Last exchange set chosen in the combo. Save falls back to its name when no usable exchange
	 * code was passed in.
	 */
	private OrderDefaultSet orderDefaultSet;
	/**
	 * Resolved data for the current symbol; it stays null until the first successful symbol
	 * change.
	 */
	private SymbolData symbolData = null;
	/**
	 * Host for the expiry checkbox panel; loadExpiryPanel empties and refills it each time
	 * contracts arrive.
	 */
	private JPanel expiryPanel = new JPanel(new BorderLayout());
	private JPanel cardPanel = null;
	private CardLayout cardLayout = null;

	/**
	 * Exchange code from the caller. Save treats 0 and -1 as not given.
	 */
	private int exchange = 0;
	private NColoredButton monthButtonToggle = new NColoredButton(MONTH_STRING);
	private NColoredButton expiryButtonToggle = new NColoredButton(EXPIRY_STRING);
	private JRadioButton quarterliesRB;
	private JRadioButton selIndividuallyRB;

	private JCheckBox janCB;
	private JCheckBox febCB;
	private JCheckBox marCB;
	private JCheckBox aprCB;
	private JCheckBox mayCB;
	private JCheckBox junCB;
	private JCheckBox julCB;
	private JCheckBox augCB;
	private JCheckBox sepCB;
	private JCheckBox octCB;
	private JCheckBox novCB;
	private JCheckBox decCB;
	/**
	 * One checkbox per received contract, in received order, each labelled with the contract's
	 * display text.
	 */
	private ArrayList<JCheckBox> expiriesCheckboxList = new ArrayList<JCheckBox>();

	private JButton saveButton;
	private JButton cancelButton;

	/**
	 * Mode to show when the cards are next refreshed; it is replaced by a saved filter's row type
	 * when one is found.
	 */
	private String settingsType = MONTH_STRING;
	/**
	 * Mode actually in use. It decides what save reads and writes and what haveValidSelection
	 * checks.
	 */
	private String buttonTypeSelected = "";

	/**
	 * Shared list of saved filters passed in by the caller; save replaces or appends entries in
	 * place.
	 */
	private Vector<SpreadMatrixExpiryFiltersSettings> spreadMatrixExpiryFiltersSettingsVector = new Vector<SpreadMatrixExpiryFiltersSettings>();
	/**
	 * Filter being edited: either a saved entry that matches the current issuer and exchange, or a
	 * fresh object when none matches.
	 */
	private SpreadMatrixExpiryFiltersSettings expiryFiltersSettings = new SpreadMatrixExpiryFiltersSettings();

	/**
	 * Contracts from the last subscription, as FutureLegExtras; getExpiriesSymbolAndDate uses it
	 * to map checkbox text back to a contract.
	 */
	private List<FutureLegExtras> allFutureContsList = new ArrayList<>();
	/**
	 * Subscribed contracts that are unsubscribed when new ones arrive or when the dialog is
	 * disposed.
	 */
	private List<FutureContract> futureContractList = new ArrayList<FutureContract>();

	/**
	 * Month codes found among the received contracts. Save compares the selection against this set
	 * to decide whether the filter hides anything.
	 */
	private Set<String> validMonthsList = new HashSet<String>();
	/**
	 * Month codes with no received contract; resetAllCheckBoxes greys these out again after every
	 * reset.
	 */
	private Set<String> invalidMonthsList = new HashSet<String>();
	/**
	 * Display texts of all received expiries, used for the expiry-mode check that the filter hides
	 * nothing.
	 */
	private Set<String> validExpiryList = new HashSet<String>();

	/**
	 * Builds the three stacked sections, then shows the dialog. Layout, font change and packing
	 * happen before setVisible, so the dialog opens at its final size. The result is reported by
	 * saveButtonPressed and getSpreadMatrixExpiryFiltersSettingsVector.
	 */
	public SpreadMatrixAddExpiryDialog(Container parent, String title, String contract, int exchange,
			Vector<SpreadMatrixExpiryFiltersSettings> spreadMatrixExpiryFiltersSettingsVector, int action) {
		super(parent, title, true);
		this.exchange = exchange;
		this.spreadMatrixExpiryFiltersSettingsVector = spreadMatrixExpiryFiltersSettingsVector;
		this.action = action;
		setResizable(true);

		Container mainPanel = getContentPane();
		mainPanel.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu",
				"2dlu, default, 2dlu, fill:default, 2dlu, default, default, 5dlu, default"));

		JPanel instrumentDetailsPanel = getInstrumentDetailsPanel();
		mainPanel.add(instrumentDetailsPanel, cc.xy(2, 2));

		JPanel monthExpiryPanel = getMonthExpiryPanel();
		mainPanel.add(monthExpiryPanel, cc.xy(2, 4));

		JPanel removeSaveCancelButtonPanel = getButtonPanel();
		mainPanel.add(removeSaveCancelButtonPanel, cc.xyw(1, 9, 3));

		addWindowListener(new WindowAdapter() {
			public void windowClosing(final WindowEvent e) {
				thisWindowClosing();
			}
		});

		// Add mode only highlights the Months toggle and waits for the user to enter a symbol.
		// Edit mode fills the symbol field from the contract and exchange passed in.
		if (action == ADD_ACTION)
			updateStates(true, false);
		else {
			symbolTF.setText(contract, true, false, true, exchange);
		}

		pack();
		setDefaultLocation(parent);
		// The dialog font is applied to the whole content pane after packing, overriding any
		// per-component fonts set earlier.
		View.changeFontStatic(this.getContentPane(), ViewDefaults.dialogFont);
		toFront();
		setVisible(true);
	}

	public Vector<SpreadMatrixExpiryFiltersSettings> getSpreadMatrixExpiryFiltersSettingsVector() {
		return spreadMatrixExpiryFiltersSettingsVector;
	}

	/**
	 * Closing from the window frame goes through close, which hides the dialog and then calls the
	 * overridden dispose so that subscriptions are released.
	 */
	void thisWindowClosing() {
		close();
	}

	protected void close() {
		setVisible(false);
		dispose();
	}

	private void initInstrumentsDetailsComponents() {
		// The minimum size is clamped to the preferred size in each dimension, so the form layout
		// never asks for more room than the field prefers.
		symbolTF = new SymbolTextField(6) {
			public Dimension getMinimumSize() {
				Dimension pref = super.getPreferredSize();
				Dimension min = super.getMinimumSize();
				if (min.height > pref.height) {
					min.height = pref.height;
				}
				if (min.width > pref.width) {
					min.width = pref.width;
				}
				return min;
			}
		};
		symbolTF.setSelectAllOnFocusGained(true);
		setComponentAttributes(symbolTF);
		// Any key press disables Save until the new text resolves. Enter resolves at once by
		// calling symbolChanged with the field text.
		symbolTF.getTextField().addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				saveButton.setEnabled(false);
				if (e.getKeyChar() == '\n') {
					symbolChanged(symbolTF.getText());
				}
			}
		});
		symbolTF.setName("field.symbol");
		symbolLookupButton.setFocusable(false);
		symbolLookupButton.setName("button.symbol.lookup");

		issuerTF = new JTextField(DEF_COLUMNS);
		setComponentAttributes(issuerTF);
		issuerTF.setEnabled(false);
		issuerTF.setName("field.issuer");

		exchangeCB = new NJComboBox<>();
		exchangeCB.setPrototypeDisplayValue(DEF_COMBO_PROTOTYPE);
		setComponentAttributes(exchangeCB);
		// The combo model is a snapshot of the exchange list; getExchangeIndex relies on both
		// having the same order.
		exchangeList = getExchangeList();
		exchangeCB.setModel(new DefaultComboBoxModel<>(exchangeList.toArray()));
		exchangeCB.setName("combo.exchange");
		// Only SELECTED events are handled, because a selection change also fires a DESELECTED
		// event for the previous item.
		exchangeCB.addItemListener(new ItemListener() {
			public void itemStateChanged(final ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					exchangeSelected();
				}
			}
		});
	}

	/**
	 * Builds the outer panel holding the Months and Expiry toggles. Both send clicks to
	 * actionPerformed, which tells them apart by a command string equal to their labels.
	 */
	private JPanel addMonthAndExpiryComponents() {
		JPanel monthExpiryPanel = new JPanel(new BorderLayout(5, 5));
		monthExpiryPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		monthButtonToggle.addActionListener(this);
		monthButtonToggle.setOpaque(false);
		monthButtonToggle.setName("button.month");
		monthButtonToggle.setSelected(true);
		monthButtonToggle.setFocusable(false);

		expiryButtonToggle.addActionListener(this);
		expiryButtonToggle.setOpaque(false);
		expiryButtonToggle.setName("button.expiry");
		expiryButtonToggle.setSelected(false);
		expiryButtonToggle.setFocusable(false);

		JPanel expiryButtonsPanel = new JPanel(new FlowLayout());
		expiryButtonsPanel.add(monthButtonToggle);
		expiryButtonsPanel.add(expiryButtonToggle);

		monthExpiryPanel.add(expiryButtonsPanel, BorderLayout.NORTH);

		return monthExpiryPanel;
	}

	/**
	 * Wires the lookup button, then lays out the labels above the symbol, issuer and exchange
	 * fields. The issuer field is always read-only, and the exchange combo starts disabled until a
	 * symbol resolves.
	 */
	private JPanel getInstrumentDetailsPanel() {
		initInstrumentsDetailsComponents();
		symbolLookupButton.addActionListener(e -> launchSymbolLookupDialog(this, 1));

		JPanel contractPanel = new JPanel(new FormLayout("default, 1dlu:grow, default, 3dlu", "default"));
		contractPanel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_CONTRACT), cc.xy(1, 1));
		contractPanel.add(symbolLookupButton, cc.xy(3, 1));

		FormLayout formLayout = new FormLayout(
				"5dlu, default, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu, default:grow, 5dlu",
				"2dlu, default, 1dlu, default, 2dlu");

		JPanel panel = new JPanel(formLayout);
		panel.setBorder(getTitleBorder(OrderEntryStrings.CUSTOM_DEFAULT_INSTRUMENT_DETAILS));
		panel.add(contractPanel, cc.xy(4, 2));
		panel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_ISSUER), cc.xy(6, 2));
		panel.add(createJLabel(OrderEntryStrings.CUSTOM_DEFAULT_EXCHANGE), cc.xy(8, 2));
		panel.add(symbolTF, cc.xy(4, 4));
		panel.add(issuerTF, cc.xy(6, 4));
		panel.add(exchangeCB, cc.xy(8, 4));

		symbolTF.addSymbolTextFieldChangedListener(this);
		exchangeCB.setEnabled(false);
		return panel;
	}

	/**
	 * Stacks the month card and the expiry card in a CardLayout keyed by MONTH_STRING and
	 * EXPIRY_STRING, with the month card shown first.
	 */
	private JPanel getMonthExpiryPanel() {
		JPanel monthExpiryPanel = addMonthAndExpiryComponents();

		// Card layout START
		cardPanel = new JPanel(new CardLayout());

		JScrollPane scrollPaneMonth = initMonthsButtonScrollPanel();
		cardPanel.add(MONTH_STRING, scrollPaneMonth);

		JScrollPane scrollPaneExpiry = initExpiryButtonScrollPanel();
		cardPanel.add(EXPIRY_STRING, scrollPaneExpiry);
		cardLayout = (CardLayout) cardPanel.getLayout();

		settingsType = MONTH_STRING;
		showCardLayout();
		// Card layout END

		monthExpiryPanel.add(cardPanel, BorderLayout.CENTER);

		// The fixed preferred size keeps the dialog from resizing each time the expiry list is
		// rebuilt; the scroll panes absorb the overflow.
		monthExpiryPanel.setPreferredSize(new Dimension(310, 400));
		monthExpiryPanel.setBorder(getTitleBorder("Add Expiries"));
		return monthExpiryPanel;
	}

	/**
	 * Select All sits on the left, Save and Cancel on the right. Save starts disabled and is
	 * enabled only after a symbol has resolved.
	 */
	private JPanel getButtonPanel() {
		JButton selectAllFilterButton = new JButton(SELECT_ALL);
		selectAllFilterButton.addActionListener(ev -> {
			processSelectAllButtonClick();
		});
		selectAllFilterButton.setOpaque(false);
		selectAllFilterButton.setName("button.select.all");

		List<JButton> buttonListLeft = new ArrayList<JButton>();
		buttonListLeft.add(selectAllFilterButton);

		List<JButton> buttonListRight = new ArrayList<JButton>();

		saveButton = new JButton(SAVE_FILTER);
		saveButton.addActionListener(this);
		saveButton.setOpaque(false);
		saveButton.setName("button.save");
		saveButton.setEnabled(false);
		buttonListRight.add(saveButton);

		cancelButton = new JButton(CANCEL);
		cancelButton.addActionListener(this);
		cancelButton.setOpaque(false);
		cancelButton.setName("button.cancel");
		buttonListRight.add(cancelButton);

		JPanel buttonPanelLeft = createButtonPanel(buttonListLeft, false, 0);
		JPanel buttonPanelRight = createButtonPanel(buttonListRight, false, 2);

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(buttonPanelLeft, BorderLayout.CENTER);
		buttonPanel.add(buttonPanelRight, BorderLayout.EAST);
		return buttonPanel;
	}

	JLabel createJLabel(String text) {
		JLabel jLabel = new JLabel(text);
		jLabel.setFont(ViewDefaults.dialogFont);
		return jLabel;
	}

	protected Border getTitleBorder(String title) {
		return ViewDefaults.getTitleBorder(title);
	}

	/**
	 * The result depends on the dialog mode: add mode leaves the symbol field and exchange combo
	 * enabled, while any other mode leaves both disabled.
	 */
	private void enableControls(boolean enabled) {
		symbolTF.setEnabled(false);
		exchangeCB.setEnabled(false);
		if (action == ADD_ACTION) {
			symbolTF.setEnabled(true);
			exchangeCB.setEnabled(true);
		}
	}

	private void setComponentAttributes(JComponent component) {
		component.setFont(ViewDefaults.dialogFont);
	}

	/**
	 * Collects the order default sets for the futures exchange IDs from a cloned copy of the
	 * defaults. A null ID array becomes an empty one, so the lookup always receives an array.
	 */
	private Collection<OrderDefaultSet> getExchangeList() {
		OrderEntryDefaults oeDefaults = OESettingsData.getClonedDefaults();
		String[] exchangeIDs = null;
		exchangeIDs = OrderEntryDefaults.getSecuritiesAndExchangesSetIDsForFutures();
		if (exchangeIDs == null)
			exchangeIDs = new String[0];
		return oeDefaults.getOrderDefaultSets(exchangeIDs);
	}

	/**
	 * Runs when the user picks another exchange. If a symbol is loaded and the chosen name maps to
	 * a code other than -1, the symbol's symbology is pointed at that exchange and resolved again.
	 * The answer arrives asynchronously in SymbolResolveListener.
	 */
	private void exchangeSelected() {
		int exchangeID = -1;
		Object selectedItem = exchangeCB.getSelectedItem();
		if (selectedItem instanceof OrderDefaultSet) {
			orderDefaultSet = (OrderDefaultSet) selectedItem;
			String exchange = orderDefaultSet.getName();
			exchangeID = ExchangeCode.getExchangeCodeFromExchangeDescription(exchange);
		}

		if (symbolData != null && exchangeID != -1) {
			SymbologyInfo symbologyInfo = symbolData.getSymbologyInfo();
			symbologyInfo.setExchangeCode(exchangeID);
			symbologyInfo.updateSubscribedString();
			UserData.getMasterUser().getPortfolio().resolveSymbol(symbologyInfo, symbolResolveListener);
		}
	}

	/**
	 * Chooses between the two lookup dialogs, depending on whether the newer query service is
	 * available. A non-empty result is placed in the symbol field; a null or empty result leaves
	 * the field unchanged.
	 */
	private void launchSymbolLookupDialog(Container parent, int securityType) {
		if (!SymbolLookupCheck.instance().isNewQueryAvailable()) {
			// launching SymbolLookupDialog. (old style)
			SymbolLookupDialog dialog = new SymbolLookupDialog(parent, securityType);
			String symbol = dialog.getSymbolStr();
			if (symbol != null && symbol.length() > 0) {
				symbolTF.setText(symbol);
			}
		} else {
			// launching new SymbolLookupDialog
			com.rentazo.fa.view.symbollookup.SymbolLookupDialog dialog;
			dialog = new com.rentazo.fa.view.symbollookup.SymbolLookupDialog(parent, securityType);
			String symbol = dialog.getSymbolStr();
			if (symbol != null && symbol.length() > 0) {
				symbolTF.setText(symbol);
			}
		}
	}

	/**
	 * Any settingsType other than Months, ignoring case, shows the expiry card. buttonTypeSelected
	 * is always kept equal to the card shown.
	 */
	private void showCardLayout() {
		if (settingsType.equalsIgnoreCase(MONTH_STRING)) {
			buttonTypeSelected = MONTH_STRING;
			cardLayout.show(cardPanel, MONTH_STRING);
		} else {
			buttonTypeSelected = EXPIRY_STRING;
			cardLayout.show(cardPanel, EXPIRY_STRING);
		}
	}

	/**
	 * Creates the two radio buttons and twelve month checkboxes, labelled with the month-code
	 * letters that getSelectedMonths and the loaders use. The radios share a ButtonGroup, so at
	 * most one is on. All checkboxes start selected until contracts arrive.
	 */
	private JScrollPane initMonthsButtonScrollPanel() {

		quarterliesRB = new JRadioButton();
		selIndividuallyRB = new JRadioButton();

		janCB = new JCheckBox();
		febCB = new JCheckBox();
		marCB = new JCheckBox();
		aprCB = new JCheckBox();
		mayCB = new JCheckBox();
		junCB = new JCheckBox();

		julCB = new JCheckBox();
		augCB = new JCheckBox();
		sepCB = new JCheckBox();
		octCB = new JCheckBox();
		novCB = new JCheckBox();
		decCB = new JCheckBox();

		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(quarterliesRB);
		buttonGroup.add(selIndividuallyRB);

		quarterliesRB.setText("Quarterlies Only (Mar, Jun, Sep, Dec)");
		selIndividuallyRB.setText("Select Months Individually");

		janCB.setText("January (F)");
		febCB.setText("February (G)");
		marCB.setText("March (H)");
		aprCB.setText("April (J)");
		mayCB.setText("May (K)");
		junCB.setText("June (M)");

		julCB.setText("July (N)");
		augCB.setText("August (Q)");
		sepCB.setText("September (U)");
		octCB.setText("October (V)");
		novCB.setText("November (X)");
		decCB.setText("December (Z)");
		selectAllMonthCBs();

		initRadioOrCheckBox(quarterliesRB);
		initRadioOrCheckBox(selIndividuallyRB);
		initRadioOrCheckBox(janCB);
		initRadioOrCheckBox(febCB);
		initRadioOrCheckBox(marCB);
		initRadioOrCheckBox(aprCB);
		initRadioOrCheckBox(mayCB);
		initRadioOrCheckBox(junCB);
		initRadioOrCheckBox(julCB);
		initRadioOrCheckBox(augCB);
		initRadioOrCheckBox(sepCB);
		initRadioOrCheckBox(octCB);
		initRadioOrCheckBox(novCB);
		initRadioOrCheckBox(decCB);

		// Picking Quarterlies forces the checkboxes to the four quarter months; ticking or
		// unticking any month switches the radios to individual selection.
		quarterliesRB.addActionListener(new ChangedQrtRBActionListener());
		janCB.addActionListener(new ChangedCBActionListener());
		febCB.addActionListener(new ChangedCBActionListener());
		marCB.addActionListener(new ChangedCBActionListener());
		aprCB.addActionListener(new ChangedCBActionListener());
		mayCB.addActionListener(new ChangedCBActionListener());
		junCB.addActionListener(new ChangedCBActionListener());
		julCB.addActionListener(new ChangedCBActionListener());
		augCB.addActionListener(new ChangedCBActionListener());
		sepCB.addActionListener(new ChangedCBActionListener());
		octCB.addActionListener(new ChangedCBActionListener());
		novCB.addActionListener(new ChangedCBActionListener());
		decCB.addActionListener(new ChangedCBActionListener());

		CellConstraints cell = new CellConstraints();
		// Column 2 indents the radios relative to the month checkboxes in column 3. Components sit
		// on even rows, and odd rows are spacing gaps.
		FormLayout formLayout = new FormLayout("5dlu, 20px, left:pref, 5dlu:grow",
				"5dlu, default, 1dlu, default, 1dlu, " + "default, 1dlu, default, 1dlu, " + "default, 1dlu, default, 1dlu, "
						+ "default, 1dlu, default, 1dlu, " + "default, 1dlu, default, 1dlu, " + "default, 1dlu, default, 1dlu, "
						+ "default, 1dlu, default, 1dlu, " + "default, 1dlu, default, 1dlu, " + "default, 1dlu, default, 5dlu");
		JPanel monthPanel = new JPanel(formLayout);
		monthPanel.add(quarterliesRB, cell.xyw(2, 2, 2, "L,C"));
		monthPanel.add(selIndividuallyRB, cell.xyw(2, 4, 2, "L,C"));

		monthPanel.add(janCB, cell.xy(3, 6));
		monthPanel.add(febCB, cell.xy(3, 10));
		monthPanel.add(marCB, cell.xy(3, 12));
		monthPanel.add(aprCB, cell.xy(3, 14));
		monthPanel.add(mayCB, cell.xy(3, 16));
		monthPanel.add(junCB, cell.xy(3, 18));
		monthPanel.add(julCB, cell.xy(3, 20));
		monthPanel.add(augCB, cell.xy(3, 22));
		monthPanel.add(sepCB, cell.xy(3, 24));
		monthPanel.add(octCB, cell.xy(3, 26));
		monthPanel.add(novCB, cell.xy(3, 28));
		monthPanel.add(decCB, cell.xy(3, 30));

		return new JScrollPane(monthPanel);
	}

	private JScrollPane initExpiryButtonScrollPanel() {
		return new JScrollPane(expiryPanel);
	}

	/**
	 * Recolours both toggles. Both first get the unselected colors, taken from the current theme
	 * when there is one, and then the active toggle gets SELECTED_COLOR with black text. The first
	 * flag decides: true activates Months, false activates Expiry. Only the look changes; which
	 * card shows is set elsewhere.
	 */
	private void updateStates(boolean enableMonthBtn, boolean enableExpiryBtn) {

		Color backGround1 = NOT_SELECTED_COLOR;
		Color foreGround1 = Color.BLACK;
		Color backGround2 = SELECTED_COLOR;
		Color foreGround2 = Color.BLACK;

		LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
		if (theme != null) {
			backGround1 = theme.getButtonBgColor();
			foreGround1 = theme.getButtonFgColor();
		}

		monthButtonToggle.setBackground(backGround1);
		expiryButtonToggle.setBackground(backGround1);
		monthButtonToggle.setForeground(foreGround1);
		expiryButtonToggle.setForeground(foreGround1);

		if (enableMonthBtn) {
			monthButtonToggle.setSelected(enableMonthBtn);
			monthButtonToggle.setBackground(backGround2);
			monthButtonToggle.setForeground(foreGround2);
			expiryButtonToggle.setSelected(false);
		} else {
			monthButtonToggle.setSelected(false);
			expiryButtonToggle.setSelected(true);
			expiryButtonToggle.setBackground(backGround2);
			expiryButtonToggle.setForeground(foreGround2);
		}
	}

	/**
	 * Dispatches on the command string. Save requires at least one ticked item, otherwise an error
	 * box appears. With a valid selection it also requires non-empty symbol and issuer text; if
	 * either is empty, nothing happens and the dialog stays open. Cancel disposes without touching
	 * the settings vector.
	 */
	public void actionPerformed(final ActionEvent e) {
		String command = e.getActionCommand();
		if (MONTH_STRING.equals(command)) {
			processMonthButtonClick();
		} else if (EXPIRY_STRING.equals(command)) {
			processExpiryButtonClick();
		} else if (SAVE_FILTER.equals(command)) {
			if (haveValidSelection()) {
				if (symbolTF.getText().length() > 0 && issuerTF.getText().length() > 0) {
					savePressed = true;
					saveButtonActionPerformed();
					dispose();
				}
			} else {
				JOptionPane.showMessageDialog(this, "Please select at least one checkbox before continuing.",
						"Spread Matrix Expiry Filtering", JOptionPane.ERROR_MESSAGE);
			}
		} else if (CANCEL.equals(command)) {
			dispose();
		}
	}

	public boolean saveButtonPressed() {
		return savePressed;
	}

	/**
	 * Works out the exchange code and gathers the active mode's selection as comma-separated
	 * strings. It then warns when the filter would hide nothing, and finally edits the matching
	 * saved filter or appends a new one.
	 */
	private void saveButtonActionPerformed() {
		String selectedMonths = "";
		String selectedExpiresSymbolAndDate = "";
		String selectedExpiries = "";
		String unselectedExpiries = "";
		int exchanageCode = 0;

		// A caller-supplied exchange wins. With 0 or -1, the code comes from the name of the
		// exchange set last chosen in the combo.
		if (exchange != 0 && exchange != -1)
			exchanageCode = exchange;
		else {
			String exchangeName = orderDefaultSet.getName();
			exchanageCode = ExchangeCode.getExchangeCodeFromExchangeDescription(exchangeName);
		}

		if (buttonTypeSelected.equalsIgnoreCase(MONTH_STRING)) {
			selectedMonths = getSelectedMonths();
		} else {
			selectedExpiries = getSelectedExpiries();
			selectedExpiresSymbolAndDate = getExpiriesSymbolAndDate();
			unselectedExpiries = getUnselectedExpiries();
		}

		// An empty month string splits into a single empty entry, so setMonths is {""} in expiry
		// mode; it is only consulted in month mode.
		Set<String> setMonths = new HashSet<String>(Arrays.asList(selectedMonths.split(",")));
		Set<String> setExpiry = new HashSet<String>(SpreadMatrixExpiryFiltersSettings.buildList(selectedExpiries));

		// For example, valid months {H,M,U,Z} and a Quarterlies save give "H,M,U,Z", which
		// contains them all, so the user is told nothing is filtered. The save still goes ahead
		// after the message.
		if ((buttonTypeSelected.equalsIgnoreCase(MONTH_STRING) && setMonths.containsAll(validMonthsList))
				|| (buttonTypeSelected.equalsIgnoreCase(EXPIRY_STRING) && setExpiry.containsAll(validExpiryList))) {
			String message = "This filter is not removing any expiries.\nAll currently valid expiries are being displayed.";
			String title = "Expiry Filter";
			JOptionPane.showConfirmDialog(this, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
		}

		int existingFilterIndex = -1;

		// expiryFiltersSettings is the saved entry found in symbolChangedNow for the resolved
		// issuer and exchange. If both still match, that entry is updated at its index in the
		// vector; otherwise a new entry is built.
		if (expiryFiltersSettings.getIssuer().equalsIgnoreCase(issuerTF.getText())
				&& expiryFiltersSettings.getExchange() == exchanageCode) {
			existingFilterIndex = updateSettings(issuerTF.getText(), exchanageCode);

			if (buttonTypeSelected.equalsIgnoreCase(MONTH_STRING)) {
				updateExistingMonthsFilter(expiryFiltersSettings, existingFilterIndex, selectedMonths);
			} else {
				updateExistingExpiryFilter(expiryFiltersSettings, existingFilterIndex, selectedExpiries, selectedExpiresSymbolAndDate,
						unselectedExpiries);
			}
		} else {
			if (buttonTypeSelected.equalsIgnoreCase(MONTH_STRING)) {
				addNewMonthsFilter(expiryFiltersSettings, selectedMonths);
			} else {
				addNewExpiryFilter(expiryFiltersSettings, selectedExpiries, selectedExpiresSymbolAndDate, unselectedExpiries);
			}
		}
	}

	/**
	 * Zero margins keep the month and expiry rows compact.
	 */
	private static void initRadioOrCheckBox(AbstractButton radioOrCheck) {
		NSwingUtils.setMargin(radioOrCheck, new Insets(0, 0, 0, 0));
	}

	/**
	 * Restores a saved month filter. A Quarterlies filter ticks the four quarter months. Otherwise
	 * each saved entry contributes its last character as a month code, matching
	 * createFilterMonths, which appends the code to the issuer; every entry must therefore be
	 * non-empty. The individual radio is set only if some code was recognised.
	 */
	private void loadMonthCheckBoxes() {
		clearAllMonthCBs();
		quarterliesRB.setSelected(false);

		if (expiryFiltersSettings.getMonthCodesQuarterllies()) {
			quarterliesRB.setSelected(true);
			marCB.setSelected(true);
			junCB.setSelected(true);
			sepCB.setSelected(true);
			decCB.setSelected(true);
		} else {
			List<String> list = expiryFiltersSettings.getMonthCodes_FILTER_list();
			String[] months = expiryFiltersSettings.getMonthCodes_FILTER_list().toArray(new String[list.size()]);
			boolean success = false;
			for (String month : months) {
				switch (month.substring(month.length() - 1, month.length())) {
				case "F":
					janCB.setSelected(true);
					success = true;
					break;
				case "G":
					febCB.setSelected(true);
					success = true;
					break;
				case "H":
					marCB.setSelected(true);
					success = true;
					break;
				case "J":
					aprCB.setSelected(true);
					success = true;
					break;
				case "K":
					mayCB.setSelected(true);
					success = true;
					break;
				case "M":
					junCB.setSelected(true);
					success = true;
					break;
				case "N":
					julCB.setSelected(true);
					success = true;
					break;
				case "Q":
					augCB.setSelected(true);
					success = true;
					break;
				case "U":
					sepCB.setSelected(true);
					success = true;
					break;
				case "V":
					octCB.setSelected(true);
					success = true;
					break;
				case "X":
					novCB.setSelected(true);
					success = true;
					break;
				case "Z":
					decCB.setSelected(true);
					success = true;
					break;
				}
			}
			if (success)
				selIndividuallyRB.setSelected(true);
		}
	}

	/**
	 * Selecting the individual radio deselects Quarterlies through the ButtonGroup. Disabled
	 * months are ticked too, which is why callers follow with applyInvalidMonthsToCheckBoxes.
	 */
	private void selectAllMonthCBs() {
		selIndividuallyRB.setSelected(true);
		janCB.setSelected(true);
		febCB.setSelected(true);
		marCB.setSelected(true);
		aprCB.setSelected(true);
		mayCB.setSelected(true);
		junCB.setSelected(true);
		julCB.setSelected(true);
		augCB.setSelected(true);
		sepCB.setSelected(true);
		octCB.setSelected(true);
		novCB.setSelected(true);
		decCB.setSelected(true);
	}

	/**
	 * Undoes applyInvalidMonthsToCheckBoxes: every month is unticked, re-enabled and given the
	 * dialog font again, and the individual radio is cleared.
	 */
	private void clearAllMonthCBs() {
		Font font = getFont();
		selIndividuallyRB.setSelected(false);
		janCB.setSelected(false);
		janCB.setEnabled(true);
		janCB.setFont(font);
		febCB.setSelected(false);
		febCB.setEnabled(true);
		febCB.setFont(font);
		marCB.setSelected(false);
		marCB.setEnabled(true);
		marCB.setFont(font);
		aprCB.setSelected(false);
		aprCB.setEnabled(true);
		aprCB.setFont(font);
		mayCB.setSelected(false);
		mayCB.setEnabled(true);
		mayCB.setFont(font);
		junCB.setSelected(false);
		junCB.setEnabled(true);
		junCB.setFont(font);
		julCB.setSelected(false);
		julCB.setEnabled(true);
		julCB.setFont(font);
		augCB.setSelected(false);
		augCB.setEnabled(true);
		augCB.setFont(font);
		sepCB.setSelected(false);
		sepCB.setEnabled(true);
		sepCB.setFont(font);
		octCB.setSelected(false);
		octCB.setEnabled(true);
		octCB.setFont(font);
		novCB.setSelected(false);
		novCB.setEnabled(true);
		novCB.setFont(font);
		decCB.setSelected(false);
		decCB.setEnabled(true);
		decCB.setFont(font);
	}

	/**
	 * Any manual month change means the selection is no longer the Quarterlies preset.
	 */
	private class ChangedCBActionListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			quarterliesRB.setSelected(false);
			selIndividuallyRB.setSelected(true);
		}
	}

	/**
	 * Ticks only the quarter months that are enabled, so months with no listed contract stay
	 * unticked; every other month is cleared.
	 */
	private class ChangedQrtRBActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			selIndividuallyRB.setSelected(false);
			janCB.setSelected(false);
			febCB.setSelected(false);
			if (marCB.isEnabled())
				marCB.setSelected(true);
			aprCB.setSelected(false);
			mayCB.setSelected(false);
			if (junCB.isEnabled())
				junCB.setSelected(true);
			julCB.setSelected(false);
			augCB.setSelected(false);
			if (sepCB.isEnabled())
				sepCB.setSelected(true);
			octCB.setSelected(false);
			novCB.setSelected(false);
			if (decCB.isEnabled())
				decCB.setSelected(true);
		}

	}

	/**
	 * Returns the position of the first saved filter whose issuer (ignoring case) and exchange
	 * code both match. It returns -1 when none matches or the vector is null.
	 */
	private int updateSettings(String issuer, int exchange) {
		List<SpreadMatrixExpiryFiltersSettings> FilterObjList = spreadMatrixExpiryFiltersSettingsVector;
		if (FilterObjList != null) {
			for (int count = 0; count < FilterObjList.size(); count++) {
				if (FilterObjList.get(count).getIssuer().equalsIgnoreCase(issuer)
						&& FilterObjList.get(count).getExchange() == exchange) {
					return count;
				}
			}
		}
		return -1;
	}

	/**
	 * Prefixes each comma-separated month code with the issuer taken from the contract, so codes
	 * "H,M" give [issuer+"H", issuer+"M"]. An empty string gives an empty list rather than one
	 * entry holding only the issuer.
	 */
	private List<String> createFilterMonths(String monthStr, String contract) {
		List<String> filter = new ArrayList<String>();

		if (monthStr.length() > 0) {
			String issuer = FutureSpreadsUtil.getIssuerFromContract(contract);
			String[] months = monthStr.split(",");
			for (String month : months) {
				filter.add(issuer + month);
			}
		}
		return filter;
	}

	/**
	 * Splits the name:date pairs into a list; empty input gives an empty list.
	 */
	private List<String> createFilterExpiry(String selectedExpiresSymbolAndDate) {

		List<String> filter = new ArrayList<String>();

		if (selectedExpiresSymbolAndDate.length() > 0) {
			String[] strList = selectedExpiresSymbolAndDate.split(",");
			filter.addAll(Arrays.asList(strList));
		}
		return filter;
	}

	/**
	 * Switching modes discards unsaved ticks. Every box is reset to ticked, except months that
	 * have no contract.
	 */
	private void processMonthButtonClick() {
		resetAllCheckBoxes();
		CardLayout cardLayout = (CardLayout) cardPanel.getLayout();
		buttonTypeSelected = MONTH_STRING;
		cardLayout.show(cardPanel, MONTH_STRING);
		updateStates(true, false);
	}

	private void processExpiryButtonClick() {
		resetAllCheckBoxes();
		updateStates(false, true);
		buttonTypeSelected = EXPIRY_STRING;
		cardLayout.show(cardPanel, EXPIRY_STRING);
		updateStates(false, true);
	}

	/**
	 * Overwrites the found entry as a month filter and blanks the expiry strings and lists.
	 */
	private void updateExistingMonthsFilter(SpreadMatrixExpiryFiltersSettings expiryFiltersSettings, int existingFilterIndex,
			String selectedMonths) {
		expiryFiltersSettings.setRowType(buttonTypeSelected);
		expiryFiltersSettings.setStartContractID(symbolTF.getText());
		expiryFiltersSettings.setMonthCodes_FILTER(selectedMonths);
		expiryFiltersSettings.setMonthCodes_FILTER_list(createFilterMonths(selectedMonths, symbolTF.getText()));

		String[] monthsArray = selectedMonths.split(",");
		// The Quarterlies flag comes from validateQuarterlliesList applied to the chosen codes,
		// not from the radio button.
		expiryFiltersSettings.setMonthCodesQuarterllies(SpreadMatrixExpiryFiltersSettings.validateQuarterlliesList(monthsArray));

		expiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER("");
		expiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER_list(new ArrayList<String>());
		expiryFiltersSettings.setExpiryCodes_true_str("");
		expiryFiltersSettings.setExpiryCode_true_list(new ArrayList<String>());
		expiryFiltersSettings.setExpiryCode_false_list(new ArrayList<String>());
		expiryFiltersSettings.buildMonth_and_monthCodes_forDisplay(selectedMonths);
		expiryFiltersSettings.formatIssuerExchange();

		spreadMatrixExpiryFiltersSettingsVector.set(existingFilterIndex, expiryFiltersSettings);
	}

	/**
	 * Overwrites the found entry as an expiry filter. The name:date pairs, the ticked display
	 * texts and the unticked ones are each stored as a string and as a list. The month string and
	 * the Quarterlies flag are cleared.
	 */
	private void updateExistingExpiryFilter(SpreadMatrixExpiryFiltersSettings expiryFiltersSettings, int existingFilterIndex,
			String selectedExpiries, String selectedExpiresSymbolAndDate, String unselectedExpiries) {

		expiryFiltersSettings.setRowType(buttonTypeSelected);
		expiryFiltersSettings.setStartContractID(symbolTF.getText());
		expiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER(selectedExpiresSymbolAndDate);
		expiryFiltersSettings
				.setExpiryCodes_true_str_rentazo_FILTER_list(SpreadMatrixExpiryFiltersSettings.buildList(selectedExpiresSymbolAndDate));
		expiryFiltersSettings.setExpiryCodes_true_str(selectedExpiries);
		expiryFiltersSettings.setExpiryCode_true_list(SpreadMatrixExpiryFiltersSettings.buildList(selectedExpiries));
		expiryFiltersSettings.setExpiryCode_false_list(SpreadMatrixExpiryFiltersSettings.buildList(unselectedExpiries));

		expiryFiltersSettings.setMonthCodes_FILTER("");
		expiryFiltersSettings.setMonthCodesQuarterllies(false);

		expiryFiltersSettings.buildExpiryCodes_true_forDisplay(selectedExpiries);
		expiryFiltersSettings.formatIssuerExchange();
		spreadMatrixExpiryFiltersSettingsVector.set(existingFilterIndex, expiryFiltersSettings);
	}

	/**
	 * Builds a fresh month filter keyed by the issuer text and the resolved symbol's exchange,
	 * then appends it. A null vector is replaced by a new one, which
	 * getSpreadMatrixExpiryFiltersSettingsVector then returns.
	 */
	private void addNewMonthsFilter(SpreadMatrixExpiryFiltersSettings expiryFiltersSettings, String selectedMonths) {
		expiryFiltersSettings = new SpreadMatrixExpiryFiltersSettings();
		expiryFiltersSettings.setIssuer(issuerTF.getText());
		// Takes the exchange from the resolved symbol rather than from the code computed in
		// saveButtonActionPerformed.
		expiryFiltersSettings.setExchange(symbolData.getExchangeInt());

		expiryFiltersSettings.setStartContractID(symbolTF.getText());
		expiryFiltersSettings.setRowType(buttonTypeSelected);
		expiryFiltersSettings.setMonthCodes_FILTER(selectedMonths);
		expiryFiltersSettings.setMonthCodes_FILTER_list(createFilterMonths(selectedMonths, symbolTF.getText()));

		String[] monthsArray = selectedMonths.split(",");
		expiryFiltersSettings.setMonthCodesQuarterllies(SpreadMatrixExpiryFiltersSettings.validateQuarterlliesList(monthsArray));

		expiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER("");
		expiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER_list(new ArrayList<String>());
		expiryFiltersSettings.setExpiryCodes_true_str("");
		expiryFiltersSettings.setExpiryCode_true_list(new ArrayList<String>());
		expiryFiltersSettings.setExpiryCode_false_list(new ArrayList<String>());

		expiryFiltersSettings.buildMonth_and_monthCodes_forDisplay(selectedMonths);
		expiryFiltersSettings.formatIssuerExchange();

		if (spreadMatrixExpiryFiltersSettingsVector == null)
			spreadMatrixExpiryFiltersSettingsVector = new Vector<SpreadMatrixExpiryFiltersSettings>();
		spreadMatrixExpiryFiltersSettingsVector.add(expiryFiltersSettings);

	}

	/**
	 * Expiry-mode counterpart of addNewMonthsFilter: the month fields are blanked, and the three
	 * expiry selections are stored as strings and lists.
	 */
	private void addNewExpiryFilter(SpreadMatrixExpiryFiltersSettings expiryFiltersSettings, String selectedExpiries,
			String selectedExpiresSymbolAndDate, String unselectedExpiries) {
		expiryFiltersSettings = new SpreadMatrixExpiryFiltersSettings();

		expiryFiltersSettings = new SpreadMatrixExpiryFiltersSettings();
		expiryFiltersSettings.setIssuer(issuerTF.getText());
		expiryFiltersSettings.setExchange(symbolData.getExchangeInt());

		expiryFiltersSettings.setStartContractID(symbolTF.getText());
		expiryFiltersSettings.setRowType(buttonTypeSelected);
		expiryFiltersSettings.setMonthCodes_FILTER("");
		expiryFiltersSettings.setMonthCodes_FILTER_list(new ArrayList<String>());
		expiryFiltersSettings.setMonthCodesQuarterllies(false);

		expiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER(selectedExpiresSymbolAndDate);
		expiryFiltersSettings.setExpiryCodes_true_str_rentazo_FILTER_list(createFilterExpiry(selectedExpiresSymbolAndDate));
		expiryFiltersSettings.setExpiryCodes_true_str(selectedExpiries);
		expiryFiltersSettings.setExpiryCode_true_list(SpreadMatrixExpiryFiltersSettings.buildList(selectedExpiries));
		expiryFiltersSettings.setExpiryCode_false_list(SpreadMatrixExpiryFiltersSettings.buildList(unselectedExpiries));

		expiryFiltersSettings.buildExpiryCodes_true_forDisplay(selectedExpiries);
		expiryFiltersSettings.formatIssuerExchange();

		if (spreadMatrixExpiryFiltersSettingsVector == null)
			spreadMatrixExpiryFiltersSettingsVector = new Vector<SpreadMatrixExpiryFiltersSettings>();
		spreadMatrixExpiryFiltersSettingsVector.add(expiryFiltersSettings);
	}

	/**
	 * Builds the comma list of month codes in calendar order. Quarterlies gives "H,M,U,Z"; January
	 * and July ticked individually give "F,N"; nothing ticked gives "".
	 */
	private String getSelectedMonths() {
		StringBuffer stringBuffer = new StringBuffer();
		if (quarterliesRB.isSelected()) {
			appendMonth(stringBuffer, "H");
			appendMonth(stringBuffer, "M");
			appendMonth(stringBuffer, "U");
			appendMonth(stringBuffer, "Z");
		} else {
			if (janCB.isSelected())
				appendMonth(stringBuffer, "F");
			if (febCB.isSelected())
				appendMonth(stringBuffer, "G");
			if (marCB.isSelected())
				appendMonth(stringBuffer, "H");
			if (aprCB.isSelected())
				appendMonth(stringBuffer, "J");
			if (mayCB.isSelected())
				appendMonth(stringBuffer, "K");
			if (junCB.isSelected())
				appendMonth(stringBuffer, "M");
			if (julCB.isSelected())
				appendMonth(stringBuffer, "N");
			if (augCB.isSelected())
				appendMonth(stringBuffer, "Q");
			if (sepCB.isSelected())
				appendMonth(stringBuffer, "U");
			if (octCB.isSelected())
				appendMonth(stringBuffer, "V");
			if (novCB.isSelected())
				appendMonth(stringBuffer, "X");
			if (decCB.isSelected())
				appendMonth(stringBuffer, "Z");
		}
		return stringBuffer.toString();
	}

	/**
	 * Adds a comma only when the buffer already holds text, so the result has no leading or
	 * trailing separator.
	 */
	private void appendMonth(StringBuffer stringBuffer, String month) {
		if (!stringBuffer.toString().isEmpty())
			stringBuffer.append(",");
		stringBuffer.append(month);
	}

	/**
	 * For each ticked expiry, looks up its contract by display text and appends name:julianDate.
	 * Two ticked contracts A and B with dates 100 and 200 give "A:100,B:200". A checkbox whose
	 * text matches no contract is skipped.
	 */
	private String getExpiriesSymbolAndDate() {
		StringBuffer stringBuffer = new StringBuffer();
		for (int count = 0; count < expiriesCheckboxList.size(); count++) {
			if (expiriesCheckboxList.get(count).isSelected()) {
				Optional<FutureLegExtras> futureLegExtras = containsName(allFutureContsList, expiriesCheckboxList.get(count).getText());
				if (futureLegExtras.isPresent()) {
					if (!stringBuffer.toString().isEmpty())
						stringBuffer.append(",");
					stringBuffer.append(futureLegExtras.get().getName());
					stringBuffer.append(":");
					stringBuffer.append(String.valueOf(futureLegExtras.get().getJulianDate()));
				}
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Case-insensitive match on display text; it returns the first match, or an empty Optional.
	 */
	public Optional<FutureLegExtras> containsName(final List<FutureLegExtras> list, final String name) {
		return list.stream().filter(o -> o.getDispText().equalsIgnoreCase(name)).findFirst();
	}

	/**
	 * Ticked checkbox texts joined by commas, in list order.
	 */
	private String getSelectedExpiries() {
		StringBuffer stringBuffer = new StringBuffer();
		for (int count = 0; count < expiriesCheckboxList.size(); count++) {
			if (expiriesCheckboxList.get(count).isSelected()) {
				if (!stringBuffer.toString().isEmpty())
					stringBuffer.append(",");
				stringBuffer.append(expiriesCheckboxList.get(count).getText());
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Unticked checkbox texts; save stores them as the false list, which loadExpiryPanel reads to
	 * untick those boxes again.
	 */
	private String getUnselectedExpiries() {
		StringBuffer stringBuffer = new StringBuffer();
		for (int count = 0; count < expiriesCheckboxList.size(); count++) {
			if (!expiriesCheckboxList.get(count).isSelected()) {
				if (!stringBuffer.toString().isEmpty())
					stringBuffer.append(",");
				stringBuffer.append(expiriesCheckboxList.get(count).getText());
			}
		}
		return stringBuffer.toString();
	}

	/**
	 * Loads <name>Image as the main icon, plus optional Rollover and Pressed icons and Tooltip
	 * text from the bundle. The custom border paints only when the button is selected and has a
	 * selected icon, or when it is rolled over, or pressed while armed.
	 */
	private static final NColoredButton createIconButton(ResourceHandler resourceHandler, String toolResourceName) {
		URL url = resourceHandler.getResource(toolResourceName + "Image");
		NColoredButton button = new NColoredButton(new ImageIcon(url));
		url = resourceHandler.getResource(toolResourceName + "Rollover");
		if (url != null) {
			button.setRolloverIcon(new ImageIcon(url));
		}
		ColoredRoundBorder border = new ColoredRoundBorder() {
			public void paintBorder(final Component comp, final Graphics graphics, int x, int y, final int width,
					final int height) {
				if (comp instanceof AbstractButton) {
					AbstractButton button = (AbstractButton) comp;
					ButtonModel model = button.getModel();
					if (button.isSelected()) {
						if (button.getSelectedIcon() != null) {
							super.paintBorder(comp, graphics, x, y, width, height);
						}
					} else if (button.isSelected() || button.isRolloverEnabled() && model.isRollover()
							|| model.isArmed() && model.isPressed()) {
						super.paintBorder(comp, graphics, x, y, width, height);
					}
				}
			}
		};
		border.setBorderInsets(new Insets(1, 1, 1, 1));
		button.setMyBorder(border);
		url = resourceHandler.getResource(toolResourceName + "Pressed");
		if (url != null) {
			button.setPressedIcon(new ImageIcon(url));
		}
		final String toolTip = resourceHandler.getResourceString(toolResourceName + "Tooltip");
		if (toolTip != null) {
			button.setToolTipText(toolTip);
		}
		return button;
	}

	/**
	 * Handles the outcome of a symbol change on the event thread. On success it records the
	 * symbol, selects its exchange, fills in the issuer, picks up any saved filter for that issuer
	 * and exchange, and starts loading contracts. On failure it shows an error. In both cases the
	 * controls are then set for the current mode.
	 */
	private void symbolChangedNow(boolean enabled, SymbolData symbolData) {
		SwingUtilities.invokeLater(() -> {
			if (enabled) {
				this.symbolData = symbolData;

				// Clearing the combo first makes the next setSelectedIndex a real change, so the
				// combo fires SELECTED and exchangeSelected re-resolves even when the same
				// exchange was already shown. An index of -1, meaning the exchange is not in the
				// list, leaves nothing selected.
				exchangeCB.setSelectedIndex(-1);
				ExchangeCode exchangeCode = ExchangeCode.getExchangeCode(symbolData.getExchangeInt());
				int index = getExchangeIndex(exchangeList, exchangeCode);
				exchangeCB.setSelectedIndex(index);

				// attribute 1589 holds the issuer
				SymbolAttributeData attribute = symbolData.getAttribute(1589);
				if (attribute != null && attribute.getValue() != null)
					issuerTF.setText(attribute.toString());

				// Starts from a fresh filter, so a previous symbol's saved entry is not reused
				// when nothing matches.
				expiryFiltersSettings = new SpreadMatrixExpiryFiltersSettings();
				Optional<SpreadMatrixExpiryFiltersSettings> fsOptional = Optional.empty();

				// Matches on the issuer just written to the field (ignoring case) and on the
				// symbol's exchange code; the first match wins.
				if (spreadMatrixExpiryFiltersSettingsVector != null)
					fsOptional = spreadMatrixExpiryFiltersSettingsVector.stream()
							.filter(x -> x.getIssuer().equalsIgnoreCase(issuerTF.getText())
									&& x.getExchange() == exchangeCode.getExchangeCodeInt())
							.findFirst();

				if (fsOptional.isPresent()) {
					expiryFiltersSettings = fsOptional.get();
					// The saved row type decides which card refereshExpiryPanel shows once
					// contracts arrive; updateStates below only recolours the toggles.
					settingsType = expiryFiltersSettings.getRowType();
				}

				if (settingsType.equalsIgnoreCase("") || settingsType.equalsIgnoreCase(MONTH_STRING))
					updateStates(true, false);
				else
					updateStates(false, true);
				// Loading runs in the background, and its results come back through
				// AllFutureContractListener.
				getExpiryData(symbolData);
				saveButton.setEnabled(true);
			} else {
				JOptionPane.showMessageDialog(this, OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_SYMBOL,
						OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_SYMBOL, JOptionPane.ERROR_MESSAGE);
			}
			enableControls(enabled);
		});
	}

	/**
	 * Returns the position, in the collection's iteration order, of the exchange set whose name
	 * equals the code's description, or -1 if none does.
	 */
	private int getExchangeIndex(Collection<OrderDefaultSet> orderDefaultSetCollection, ExchangeCode exchangeCode) {
		int index = -1;
		int count = 0;
		for (OrderDefaultSet orderDefaultSet : orderDefaultSetCollection) {
			if (orderDefaultSet.getName().equals(exchangeCode.getExchangeDescription())) {
				index = count;
				break;
			}
			count++;
		}
		return index;
	}

	/**
	 * Starts asynchronous resolution of a non-empty symbol; null or empty text does nothing. In
	 * edit mode the caller's exchange is forced onto the request. The result arrives in
	 * SymbolChangeListener.
	 */
	@Override
	public void symbolChanged(String newSubscribeSymbol) {
		if (newSubscribeSymbol != null && newSubscribeSymbol.length() > 0) {
			SymbologyInfo symbologyInfo = new SymbologyInfo(newSubscribeSymbol);
			if (action == EDIT_ACTION) {
				symbologyInfo.setExchangeCode(exchange);
			}
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, symbolChangeListener);
		}
	}

	@Override
	public void targetChanged(NTarget newTarget) {
	}

	/**
	 * Ticks every valid month after a full clear: {H,U} ticks March and September and sets the
	 * individual radio. Unknown codes are ignored, and if none is recognised no radio is set.
	 */
	private void loadValidMonthsCheckboxes(Set<String> validMonthSet) {
		clearAllMonthCBs();
		boolean success = false;
		for (String month : validMonthSet) {
			switch (month) {
			case "F":
				janCB.setSelected(true);
				success = true;
				break;
			case "G":
				febCB.setSelected(true);
				success = true;
				break;
			case "H":
				marCB.setSelected(true);
				success = true;
				break;
			case "J":
				aprCB.setSelected(true);
				success = true;
				break;
			case "K":
				mayCB.setSelected(true);
				success = true;
				break;
			case "M":
				junCB.setSelected(true);
				success = true;
				break;
			case "N":
				julCB.setSelected(true);
				success = true;
				break;
			case "Q":
				augCB.setSelected(true);
				success = true;
				break;
			case "U":
				sepCB.setSelected(true);
				success = true;
				break;
			case "V":
				octCB.setSelected(true);
				success = true;
				break;
			case "X":
				novCB.setSelected(true);
				success = true;
				break;
			case "Z":
				decCB.setSelected(true);
				success = true;
				break;
			}
		}
		if (success)
			selIndividuallyRB.setSelected(true);
	}

	/**
	 * Marks months that have no contract as unticked and disabled, drawn in a strike-through
	 * version of the dialog font. The Quarterlies listener then leaves these disabled boxes
	 * unticked.
	 */
	private void applyInvalidMonthsToCheckBoxes(Set<String> invalidMonthSet) {
		Font strikeThroughFont = FutureSpreadsUtil.getStrikeThroughFont(this.getFont());

		for (String month : invalidMonthSet) {
			switch (month) {
			case "F":
				janCB.setSelected(false);
				janCB.setEnabled(false);
				janCB.setFont(strikeThroughFont);
				break;
			case "G":
				febCB.setSelected(false);
				febCB.setEnabled(false);
				febCB.setFont(strikeThroughFont);
				break;
			case "H":
				marCB.setSelected(false);
				marCB.setEnabled(false);
				marCB.setFont(strikeThroughFont);
				break;
			case "J":
				aprCB.setSelected(false);
				aprCB.setEnabled(false);
				aprCB.setFont(strikeThroughFont);
				break;
			case "K":
				mayCB.setSelected(false);
				mayCB.setEnabled(false);
				mayCB.setFont(strikeThroughFont);
				break;
			case "M":
				junCB.setSelected(false);
				junCB.setEnabled(false);
				junCB.setFont(strikeThroughFont);
				break;
			case "N":
				julCB.setSelected(false);
				julCB.setEnabled(false);
				julCB.setFont(strikeThroughFont);
				break;
			case "Q":
				augCB.setSelected(false);
				augCB.setEnabled(false);
				augCB.setFont(strikeThroughFont);
				break;
			case "U":
				sepCB.setSelected(false);
				sepCB.setEnabled(false);
				sepCB.setFont(strikeThroughFont);
				break;
			case "V":
				octCB.setSelected(false);
				octCB.setEnabled(false);
				octCB.setFont(strikeThroughFont);
				break;
			case "X":
				novCB.setSelected(false);
				novCB.setEnabled(false);
				novCB.setFont(strikeThroughFont);
				break;
			case "Z":
				decCB.setSelected(false);
				decCB.setEnabled(false);
				decCB.setFont(strikeThroughFont);
				break;
			}
		}
	}

	/**
	 * Derives the valid month codes from the contract names, and the invalid ones as the full
	 * month set minus those. Without a saved month filter, every valid month is ticked, with
	 * Quarterlies as well when the valid set qualifies. With a saved filter, that filter is
	 * restored instead. Invalid months are struck through in both cases.
	 */
	private void loadMonthsPanel(List<FutureLegExtras> futureContractsList) {
		allFutureContsList = futureContractsList;
		validMonthsList = new HashSet<String>();

		selectAllMonthCBs();

		// Copies the month set so that removeAll below does not change the shared set.
		Set<String> monthsSet = new HashSet<String>(SpreadMatrixExpiryFiltersSettings.months_set);

		for (FutureLegExtras contract : futureContractsList) {
			validMonthsList.add(FutureSpreadsUtil.getMonthCodeFromContract(contract.getName()));
		}
		monthsSet.removeAll(validMonthsList);

		invalidMonthsList = monthsSet;

		if (expiryFiltersSettings.getIssuer().isEmpty() || expiryFiltersSettings.getMonthCodes_FILTER_list() == null
				|| expiryFiltersSettings.getMonthCodes_FILTER_list().isEmpty()) {

			loadValidMonthsCheckboxes(validMonthsList);

			if (SpreadMatrixExpiryFiltersSettings.validateQuarterlliesList(validMonthsList.toArray(new String[validMonthsList.size()])))
				quarterliesRB.setSelected(true);

			applyInvalidMonthsToCheckBoxes(monthsSet);

		} else {
			loadMonthCheckBoxes();
			applyInvalidMonthsToCheckBoxes(monthsSet);
		}
	}

	/**
	 * Rebuilds the expiry card with one checkbox per contract. Each box starts ticked and is
	 * unticked only if its display text is in the saved false list, so expiries that did not exist
	 * when the filter was saved appear ticked.
	 */
	private void loadExpiryPanel(List<FutureLegExtras> futureContractsList) {
		allFutureContsList = futureContractsList;

		FormLayout layout = new FormLayout("left:max(40dlu;pref), 5dlu:grow", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		expiriesCheckboxList = new ArrayList<JCheckBox>();

		if (futureContractsList != null) {
			// validExpiryList is replaced only when a list is given; a null list keeps the
			// previous set and produces an empty panel.
			validExpiryList = new HashSet<String>();
			for (FutureLegExtras contract : futureContractsList) {

				JCheckBox expiryCheckBox = new JCheckBox(contract.getDispText());
				validExpiryList.add(contract.getDispText());

				initRadioOrCheckBox(expiryCheckBox);
				expiryCheckBox.setSelected(true);

				if (expiryFiltersSettings.getExpiryCode_false_list() != null
						&& expiryFiltersSettings.getExpiryCode_false_list().contains(contract.getDispText())) {
					expiryCheckBox.setSelected(false);
				}

				expiriesCheckboxList.add(expiryCheckBox);
				builder.append(expiryCheckBox);
				builder.nextLine();

			}
		}
		// The old checkboxes are dropped before the new panel is added; refereshExpiryPanel lays
		// it out afterwards.
		expiryPanel.removeAll();
		expiryPanel.add(builder.getPanel());
	}

	/**
	 * No reference to the worker is kept here; the contracts come back only through the listener
	 * passed to it.
	 */
	private void getExpiryData(SymbolData symbolData) {
		int count = 300;
		new FutureSubscriptionWorker(symbolData, new AllFutureContractListener(), count);
	}

	/**
	 * Receives the subscribed contracts from the worker and hands them to the event thread; status
	 * messages are ignored.
	 */
	public class AllFutureContractListener implements FutureContractsSubscribedListener {

		@Override
		public void futuresSubscribed(List<FutureContract> contracts, List<FutureSpread> leadFutureSpreads) {
			Util.debug("Received contracts = " + contracts.size());
			SwingUtilities.invokeLater(() -> handleContractsReceived(contracts));
		}

		@Override
		public void postMessage(String statusMsg) {
		}

		/**
		 * Unsubscribes the previous contracts before keeping the new ones, so resolving another
		 * symbol does not leave old subscriptions open. Each contract becomes a FutureLegExtras
		 * whose display text combines its display symbol and Julian date. Both cards are then
		 * rebuilt from the same list, and the card for settingsType is shown.
		 */
		private void handleContractsReceived(List<FutureContract> contracts) {
			if (futureContractList != null) {
				for (FutureContract futureContractList : futureContractList) {
					futureContractList.unsubscribe();
				}
			}
			futureContractList = contracts;
			allFutureContsList = new ArrayList<>();
			FutureLegExtras futureLegExtras = null;
			for (FutureContract futureContract : contracts) {
				SymbolData symbolData = futureContract.getSymbolData();
				String dispSymbolStr = symbolData.getDisplaySymbolString();
				int julianDate = futureContract.getJulianDate();
				String dispText = SpreadMatrixExpiryFiltersSettings.buildDispSymbolText(dispSymbolStr, julianDate);
				futureLegExtras = new FutureLegExtras(futureContract.getContractID(), futureContract.getJulianDate(),
						futureContract.getExchange(), dispText, symbolData);
				allFutureContsList.add(futureLegExtras);
			}
			loadMonthsPanel(allFutureContsList);
			loadExpiryPanel(allFutureContsList);
			refereshExpiryPanel();
		}
	}

	/**
	 * Shows the card chosen by settingsType and revalidates, so the replaced expiry panel is laid
	 * out and painted.
	 */
	private void refereshExpiryPanel() {
		showCardLayout();
		this.repaint();
		this.revalidate();
	}

	/**
	 * Handles only change events of type 1, the same value its change-type mask returns. It
	 * removes itself from the portfolio before handing the result to symbolChangedNow on the event
	 * thread.
	 */
	private class SymbolChangeListener implements NSymbolChangedListener {
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			if (event.getType() == 1) {
				final SymbolData symbolData = event.getSymbolData();
				// Despite the name, this flag is true when the event's error code is 0, and it is
				// passed on as the success flag.
				boolean error = event.getError() == 0;
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						symbolChangedNow(error, symbolData);
					}
				});
			}
		}

		public int getChangeTypeMask() {
			return 1;
		}
	}

	/**
	 * On success, stores the re-resolved symbology and symbol info on the current symbol and sets
	 * the controls for the mode. On failure, it also re-enables the exchange combo so another
	 * exchange can be chosen, then shows an error.
	 */
	private class SymbolResolveListener implements NSymbolResolveListener {

		public SymbolResolveListener() {
		}

		public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
			SwingUtilities.invokeLater(() -> {
				if (error == 0) {
					if (symbolData != null) {
						symbolData.setSymbologyInfo(symbologyInfo);
						symbolData.setTSymInfo(tSymInfo);
					}
					enableControls(true);
				} else {
					enableControls(false);
					exchangeCB.setEnabled(true);
					JOptionPane.showMessageDialog(SpreadMatrixAddExpiryDialog.this,
							OrderEntryStrings.CUSTOM_DEFAULT_UNABLE_RESOLVE_EXCHANGE, OrderEntryStrings.CUSTOM_DEFAULT_RESOLVE_EXCHANGE,
							JOptionPane.ERROR_MESSAGE);
				}
			});
		}
	}

	/**
	 * In month mode the selection is valid if Quarterlies or any month is ticked. In expiry mode
	 * it is valid if any expiry box is ticked, so with no contracts loaded the answer is false.
	 */
	private boolean haveValidSelection() {
		boolean selected = false;
		if (buttonTypeSelected.equalsIgnoreCase(MONTH_STRING)) {
			if (quarterliesRB.isSelected() || 
					janCB.isSelected() || febCB.isSelected() || marCB.isSelected()
					|| aprCB.isSelected() || mayCB.isSelected() || junCB.isSelected() || julCB.isSelected()
					|| augCB.isSelected() || sepCB.isSelected() || octCB.isSelected()
					|| novCB.isSelected() || decCB.isSelected()) {
				selected = true;

			}
		} else {
			for (JCheckBox ckbx : expiriesCheckboxList) {
				if (ckbx.isSelected()) {
					selected = true;
					break;
				}
			}
		}
		return selected;
	}

	private void processSelectAllButtonClick() {
		resetAllCheckBoxes();
	}

	/**
	 * Ticks every month, then unticks and greys out the invalid months again, and ticks every
	 * expiry. Select All and both mode toggles use it.
	 */
	private void resetAllCheckBoxes() {
		selectAllMonthCBs();
		applyInvalidMonthsToCheckBoxes(invalidMonthsList);
		for (JCheckBox ckbx : expiriesCheckboxList) {
			ckbx.setSelected(true);
		}
	}

	/**
	 * Releases the symbol field and every current contract subscription before the window itself.
	 * The contract list starts empty, so this also works when no contracts ever arrived.
	 */
	public void dispose() {
		symbolTF.dispose();
		for (FutureContract futureContract : futureContractList)
			futureContract.unsubscribe();
		super.dispose();
	}
}
