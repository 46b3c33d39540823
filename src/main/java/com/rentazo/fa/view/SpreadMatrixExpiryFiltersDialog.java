/*
 * Runs a modal dialog in which the user picks which futures expiries the spread matrix shows for
 * one issuer and exchange, either by contract month (with a quarterlies shortcut) or by individual
 * expiry. On construction it reads the filter session state for the selected toolbar tab. Only
 * when filtering is enabled does it subscribe to the issuer's contracts and show itself. The
 * contract list arrives asynchronously and then fills the month and expiry check box cards,
 * disabling months that have no listed contract. OK or Remove Filter writes the choice into the
 * tab's FilterTabsState and, when "Set as Default" is ticked, into the session's settings and
 * FilterObj vectors (addressed by the same index) and the user's saved settings; it then
 * relaunches both table models' workers, and dispose releases the subscriptions.
 */
package com.rentazo.fa.view;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FutureLegExtras;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.future.spreads.FilterObj;
import com.rentazo.fa.view.future.spreads.FilterSessionObj;
import com.rentazo.fa.view.future.spreads.FilterTabsState;
import com.rentazo.fa.view.future.spreads.FutureCalendarSpreadTableModel;
import com.rentazo.fa.view.future.spreads.FutureContract;
import com.rentazo.fa.view.future.spreads.FutureSpread;
import com.rentazo.fa.view.future.spreads.FutureSpreadsFrame;
import com.rentazo.fa.view.future.spreads.FutureSpreadsSymbolPropertyButton;
import com.rentazo.fa.view.future.spreads.FutureSpreadsUtil;
import com.rentazo.fa.view.future.spreads.FutureSpreadsView;
import com.rentazo.fa.view.future.spreads.FutureSubscriptionWorker;
import com.rentazo.fa.view.future.spreads.listeners.FutureContractsSubscribedListener;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.toolbar.selection.AbstractPropertyButton;
import com.rentazo.util.ExchangeCode;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public class SpreadMatrixExpiryFiltersDialog extends NDialog implements SpreadMatrixExpiryFiltersConstants
{
	/**
	 * Background of whichever toggle (Month or Expiry) is active; the inactive toggle uses
	 * NOT_SELECTED_COLOR or, when a look-and-feel theme is present, the theme's button colours.
	 */
	private static final Color SELECTED_COLOR = new Color(138,172,254);
	private static final Color NOT_SELECTED_COLOR = new Color(220, 220, 220);

	private static final String MONTH_STRING = "Month";
	private static final String EXPIRY_STRING = "Expiry";

	private static final String REMOVE_FILTER = "Remove Filter";
	private static final String SELECT_ALL = "Select All";
	private static final String SET_AS_DEFAULT = "Set as Default for this Product.";

	/**
	 * Both radio buttons go into one ButtonGroup in initMonthPanel, so selecting one clears the
	 * other on user clicks; code also clears them explicitly because setSelected(false) on a
	 * grouped button does not select its partner.
	 */
	private final JRadioButton quarterliesRB = new JRadioButton();
	private final JRadioButton selIndividuallyRB = new JRadioButton();

	private final JCheckBox janCB = new JCheckBox();
	private final JCheckBox febCB = new JCheckBox();
	private final JCheckBox marCB = new JCheckBox();
	private final JCheckBox aprCB = new JCheckBox();
	private final JCheckBox mayCB = new JCheckBox();
	private final JCheckBox junCB = new JCheckBox();
	private final JCheckBox julCB = new JCheckBox();
	private final JCheckBox augCB = new JCheckBox();
	private final JCheckBox sepCB = new JCheckBox();
	private final JCheckBox octCB = new JCheckBox();
	private final JCheckBox novCB = new JCheckBox();
	private final JCheckBox decCB = new JCheckBox();
	/**
	 * One check box per received contract, added in the order the subscription delivered them; the
	 * build*Str methods read selection state from this list, so it stays empty until contracts
	 * arrive.
	 */
	private final ArrayList<JCheckBox> arrayListExpiryCBs = new ArrayList<>();
	private final FutureCalendarSpreadTableModel model;
	private final FutureCalendarSpreadTableModel fixedModel;
	/**
	 * Contract id the dialog was opened for; the issuer short code, the subscription and the
	 * relaunched workers are all derived from it.
	 */
	private String contract;
	private final int exchange;
	private final int numContracts;

	/**
	 * Shared session state: it holds the per-tab FilterTabsState list (indexed by toolbar button
	 * position), the saved-settings vector and the FilterObj vector, and this dialog mutates all
	 * three in place.
	 */
	private final transient FilterSessionObj filterSessionObj;
	private final transient FutureSpreadsFrame frame;
	private final ToolBar toolBar;

	private String monthMessage = "";
	private String expiryMessage = "";

	private JLabel messageLabelMonth;
	private JLabel messageLabelExpiry;

	private JPanel messageLabelMonthPanel = new JPanel(new BorderLayout());
	private JPanel messageLabelExpiryPanel = new JPanel(new BorderLayout());

	private JScrollPane scrollPaneMonth = null;
	private JScrollPane scrollPaneExpiry = null;

	private JPanel monthPanel = new JPanel(new BorderLayout());
	private JPanel expiryPanel = new JPanel(new BorderLayout());

	private JPanel cards;
	private CardLayout cardLayout;

	/**
	 * Issuer short code taken from the contract; used in the dialog messages and as the key when
	 * settings rows are matched or created.
	 */
	private String issuerShort = "";
	/**
	 * The next four strings are rebuilt by processOKButtonClick from the check boxes, then copied
	 * into settings rows and the tab state; only the pair for the active mode is refreshed on each
	 * OK.
	 */
	private String monthsStr = "";
	private String expiryCodeNeoSymbolTrueStr = "";
	private String expiryCodeTrueStr = "";
	private String erxpiryCodeFalseStr = "";

	private NColoredButton monthButtonToggle = new NColoredButton(MONTH_STRING);
	private NColoredButton expiryButtonToggle = new NColoredButton(EXPIRY_STRING);
	private JCheckBox addToPreferencesCB;

	/**
	 * Set only by Remove Filter; it makes processOKButtonClick skip building a filter and relaunch
	 * the workers with no filter list.
	 */
	private boolean removeFilterClicked = false;
	/**
	 * Index of the loaded settings row, or 0 when none was loaded; a new row is appended on OK
	 * only while it is still 0, and appending sets it to the new vector size, which blocks a
	 * second append.
	 */
	private int displayedSettingsRowNum = 0;
	private String settingsType = "";
	private String buttonTypeSelected = ""; // months or expiry
	private Vector<SpreadMatrixExpiryFiltersSettings> spreadMatrixExpiryFiltersSettingsVector = new Vector<>();

	/**
	 * Contract descriptors built from the subscription result; containsName looks up an expiry
	 * check box's contract here by display text.
	 */
	private transient List<FutureLegExtras> allFutureContsList = new ArrayList<>();
	private transient SpreadMatrixExpiryFiltersSettings displayedSettingsRow = null;
	/**
	 * Copied from the session in loadFiltersFromFilterSessionObj; when false the constructor shows
	 * nothing after the error message.
	 */
	private boolean enableFilter = false;
	private boolean expiryQueryRan = false;
	/**
	 * Month codes that have at least one listed contract; OK compares the chosen months against
	 * this set to warn that nothing is filtered out.
	 */
	private HashSet<String> validMonthsList = new HashSet<>();
	/**
	 * Month codes with no listed contract; their check boxes are unticked, disabled and struck
	 * through, and Select All keeps them that way.
	 */
	private HashSet<String> invalidMonthsList = new HashSet<>();
	private HashSet<String> validExpiryList = new HashSet<>();
	/**
	 * Contracts returned by the subscription; dispose unsubscribes each of them.
	 */
	private transient List<FutureContract> futureContractList = new ArrayList<>();
	/**
	 * Read on the event thread by handleContractsReceived so that contracts delivered after the
	 * dialog closed are unsubscribed instead of populating it.
	 */
	private boolean disposed = false;

	public SpreadMatrixExpiryFiltersDialog(FutureSpreadsFrame frame, FutureCalendarSpreadTableModel model, FutureCalendarSpreadTableModel fixedModel, String title, String contract, int exchange, int numContracts,
			FilterSessionObj filterSessionObj) {
		// The true flag makes the dialog modal, so the final setVisible(true) blocks until
		// dispose; contract updates queued with invokeLater still run meanwhile because a modal
		// dialog keeps the event queue pumping.
		super(frame.getFrame(), title, true);
		this.frame = frame;
		this.model = model;
		this.fixedModel = fixedModel;
		this.contract = contract;
		this.issuerShort = FutureSpreadsUtil.getIssuerFromContract(contract);
		this.exchange = exchange;
		this.numContracts = numContracts;
		this.filterSessionObj = filterSessionObj;
		this.toolBar = frame.getView().getToolBar();

		JButton selectAllFilterButton = new JButton(SELECT_ALL);
		selectAllFilterButton.addActionListener(ev -> processSelectAllButtonClick());
		selectAllFilterButton.setOpaque(false);
		selectAllFilterButton.setName("button.select.all");

		JButton removeFilterButton = new JButton(REMOVE_FILTER);
		removeFilterButton.addActionListener(ev -> processRemoveFilterButtonClick());
		removeFilterButton.setOpaque(false);
		removeFilterButton.setName("button.remove");

		JButton okButton = new JButton(OK_STRING);
		okButton.addActionListener(ev -> doOK());
		okButton.setOpaque(false);
		okButton.setName("button.ok");

		JButton cancelButton = new JButton(CANCEL_STRING);
		// Cancel only disposes, so neither the tab state nor the saved settings change.
		cancelButton.addActionListener(ev -> dispose());
		cancelButton.setOpaque(false);
		cancelButton.setName("button.cancel");

		List<JButton> buttonListLeft = new ArrayList<>();
		buttonListLeft.add(selectAllFilterButton);

		List<JButton> buttonListRight = new ArrayList<>();
		buttonListRight.add(removeFilterButton);
		buttonListRight.add(okButton);
		buttonListRight.add(cancelButton);

		JPanel buttonPanelLeft = createButtonPanel(buttonListLeft, false, FlowLayout.LEFT);
		JPanel buttonPanelRight = createButtonPanel(buttonListRight, false, FlowLayout.RIGHT);

		JPanel buttonPanel = new JPanel(new BorderLayout());
		buttonPanel.add(buttonPanelLeft, BorderLayout.CENTER);
		buttonPanel.add(buttonPanelRight, BorderLayout.EAST);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// addComponents reads the session and sets enableFilter, so the check below must come
		// after it.
		expiryQueryRan = false;
		addComponents();

		// When filtering is disabled addComponents has already shown an error; the dialog is then
		// neither packed nor made visible, and the constructor returns.
		if (enableFilter) {
			//get expiries history - process query expiry function, subscribe to all contract using contract Short
			getExpiryData();
			pack();
			setDefaultLocation(parent);

			installKeyboardActions(okButton, cancelButton);
			View.changeFontStatic(getContentPane(), ViewDefaults.dialogFont);
			// The owning dialog or internal frame is taken off always-on-top so that this dialog,
			// set always-on-top below, stays above it.
			JDialog parentDialog = View.getParentDialog(parent);
			if (parentDialog != null) {
				parentDialog.setAlwaysOnTop(false);
			} else {
				ILFrame parentFrame = View.getParentILFrame(parent);
				if (parentFrame != null) {
					parentFrame.setAlwaysOnTop(false);
				}
			}

			toFront();
			setAlwaysOnTop(true);
			// Blocks here until OK, Remove Filter or Cancel disposes the dialog.
			setVisible(true);
		}
	}

	/**
	 * Lays out the Month/Expiry toggles, the "Set as Default" check box and the two cards, loading
	 * the saved or temporary filter first so the right card and toggle start active.
	 */
	private void addComponents() {

		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));

		monthButtonToggle.addActionListener(ev -> processMonthButtonClick());
		monthButtonToggle.setOpaque(false);
		monthButtonToggle.setName("button.month");
		monthButtonToggle.setSelected(true);
		monthButtonToggle.setFocusable(false);

		expiryButtonToggle.addActionListener(ev -> processExpiryButtonClick());
		expiryButtonToggle.setOpaque(false);
		expiryButtonToggle.setName("button.expiry");
		expiryButtonToggle.setSelected(false);
		expiryButtonToggle.setFocusable(false);

		JPanel expiryButtonsPanel = new JPanel(new FlowLayout());
		expiryButtonsPanel.add(monthButtonToggle);
		expiryButtonsPanel.add(expiryButtonToggle);

		cards = new JPanel(new java.awt.CardLayout());
		mainPanel.add(expiryButtonsPanel, BorderLayout.NORTH);

		// Builds the label suffix, for example issuer "ABC" on an exchange known as "XYZ" gives
		// "ABC(XYZ)", and "ABC(Unknown)" when getCountryCode returns an empty string.
		StringBuilder issuerAndExchange = new StringBuilder(issuerShort);
		String contryCode = getCountryCode(exchange);
		if (!contryCode.isEmpty()) {
			issuerAndExchange.append("(" + contryCode + ")");
		} else {
			issuerAndExchange.append("(Unknown)");
		}
		monthMessage = "Select Expire Months to Display for Issuer: " + issuerAndExchange;
		expiryMessage = "Select Expiries to Display for Issuer: " + issuerAndExchange;
		messageLabelMonth = new JLabel();
		messageLabelExpiry = new JLabel();
		// Ticked by default, so OK also updates the session settings vectors and the saved
		// settings unless the user clears it.
		addToPreferencesCB = new JCheckBox(SET_AS_DEFAULT, true);
		mainPanel.add(addToPreferencesCB, BorderLayout.SOUTH);

		// Keeps a reference to the session's settings vector; saveSettingsToMDPreferences and the
		// addNewSettingsRow methods work on this field.
		spreadMatrixExpiryFiltersSettingsVector = filterSessionObj.getSpreadMatrixExpiryFiltersSettingsVector();
		// Sets enableFilter, settingsType and displayedSettingsRow, which decide below whether the
		// cards are built and which one is shown.
		loadFiltersFromFilterSessionObj();

		if (enableFilter) {
			initMonthsButtonScrollPanel();
			cards.add("months", scrollPaneMonth);

			initExpiryButtonScrollPanel();
			cards.add("expiry", scrollPaneExpiry);

			// cardLayout must be assigned before showCardLayout, which uses it to flip to the
			// "months" or "expiry" card.
			cardLayout = (CardLayout) cards.getLayout();
			showCardLayout();
			mainPanel.add(cards, BorderLayout.CENTER);
			mainPanel.setPreferredSize(new Dimension(325, 410));

			getContentPane().add(mainPanel, BorderLayout.CENTER);
		} else {
			JOptionPane.showMessageDialog(this, "Please enable 'Spread Matrix Filtering' in data market preference before continuing.", "Spread Matrix Filtering", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Returns the exchange name for the id, or an empty string when no ExchangeCode matches, which
	 * addComponents shows as "(Unknown)".
	 */
	private String getCountryCode(int exchangeID) {
		String countryCode = "";
		ExchangeCode exCode = ExchangeCode.getExchangeCodeFromList(exchangeID);
		if (exCode != null) {
			countryCode = exCode.getExchangeName();
		}
		return countryCode;
	}

	/**
	 * Any settingsType other than "expiry" (including the empty string when no filter was loaded)
	 * selects the months card; buttonTypeSelected is kept in step because OK branches on it.
	 */
	private void showCardLayout() {
		if (settingsType.equalsIgnoreCase("expiry")) {
			buttonTypeSelected = "expiry";
			cardLayout.show(cards, "expiry");
		} else {
			buttonTypeSelected = "months";
			cardLayout.show(cards, "months");
		}
	}

	/**
	 * Wraps the month message and monthPanel in a scroll pane; monthPanel stays empty until
	 * initMonthPanel runs after contracts arrive.
	 */
	private void initMonthsButtonScrollPanel() {
		messageLabelMonth.setText(monthMessage);
		messageLabelMonthPanel.add(messageLabelMonth, BorderLayout.NORTH);

		JPanel checkboxMonthPanel = new JPanel(new BorderLayout());
		checkboxMonthPanel.add(messageLabelMonthPanel, BorderLayout.NORTH);
		checkboxMonthPanel.add(monthPanel, BorderLayout.CENTER);
		scrollPaneMonth = new JScrollPane(checkboxMonthPanel);
	}

	/**
	 * Same structure for expiries; loadExpiryPanel later adds the built check box panel into
	 * expiryPanel.
	 */
	private void initExpiryButtonScrollPanel() {
		messageLabelExpiry.setText(expiryMessage);
		messageLabelExpiryPanel.add(messageLabelExpiry, BorderLayout.NORTH);

		JPanel checkboxExpiryPanel = new JPanel(new BorderLayout());
		checkboxExpiryPanel.add(messageLabelExpiryPanel, BorderLayout.NORTH);
		checkboxExpiryPanel.add(expiryPanel, BorderLayout.CENTER);
		scrollPaneExpiry = new JScrollPane(checkboxExpiryPanel);
	}

	/**
	 * Paints both toggles in the unselected colours first, then repaints the active one with
	 * SELECTED_COLOR and black text and sets the selected flags so exactly one toggle is marked
	 * selected.
	 */
	private void updateStates(boolean enableMonthBtn) {
		Color bg1 = NOT_SELECTED_COLOR;
		Color fg1 = Color.BLACK;
		Color bg2 = SELECTED_COLOR;
		Color fg2 = Color.BLACK;

		// Theme colours replace only the unselected background and foreground; the active toggle
		// always uses SELECTED_COLOR.
		LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
		if (theme != null) {
			bg1 = theme.getButtonBgColor();
			fg1 = theme.getButtonFgColor();
		}

		monthButtonToggle.setBackground(bg1);
		expiryButtonToggle.setBackground(bg1);
		monthButtonToggle.setForeground(fg1);
		expiryButtonToggle.setForeground(fg1);

		if (enableMonthBtn) {
			monthButtonToggle.setSelected(enableMonthBtn);
			monthButtonToggle.setBackground(bg2);
			monthButtonToggle.setForeground(fg2);
			expiryButtonToggle.setSelected(false);
		} else {
			monthButtonToggle.setSelected(false);
			expiryButtonToggle.setSelected(true);
			expiryButtonToggle.setBackground(bg2);
			expiryButtonToggle.setForeground(fg2);
		}
	}

	/**
	 * OKButtonClick() handler
	 */
	private void doOK() {
		// The check depends on the active card: in expiry mode it looks at expiry boxes, in months
		// mode at the month boxes and the quarterlies radio; if it fails the dialog stays open
		// with an error.
		if (atLeastOneValidCBisSelected()) {
			processOKButtonClick();
			dispose();
		} else {
			String msg = "Please select at least one check box before continuing.";
			JOptionPane.showMessageDialog(this, msg, "Spread Matrix Filtering", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Picks the filter to display: the tab's temporary filter when it has true entries, otherwise
	 * the saved FilterObj matching issuer and exchange, otherwise none; it then activates the
	 * matching toggle.
	 */
	private void loadFiltersFromFilterSessionObj() {
		enableFilter = filterSessionObj.isEnableFilter();
		if (!enableFilter) {
			return;
		}

		// The tab index is the selected toolbar button's position, and the FilterTabsState list is
		// indexed the same way; an index past the list end leaves everything unloaded.
		int tabIndex = getIndex();
		List<FilterTabsState> filterList = filterSessionObj.getFilterTabsStateList();
		if (filterList != null && filterList.size() > tabIndex) {
			FilterTabsState filterTabsState = filterList.get(tabIndex);

			// Reset apply to all tab flag after first use
			if (filterTabsState.isApplyToPrefDefault()) {
				// The apply-to-default flag is cleared here, as soon as a dialog opens for the
				// tab, so it applies only once.
				filterTabsState.setApplyToPrefDefault(false);
			}
			List<String> tmpFilterTrue = filterTabsState.getTempFilter_true_list();
			int filterFoundIndex = -1;
			displayedSettingsRowNum = 0;
			displayedSettingsRow = null;
			settingsType = "";

			// A null or empty temporary true list means the tab has no live filter, so the saved
			// per-issuer settings are consulted instead.
			if (tmpFilterTrue == null || tmpFilterTrue.size() == 0) {
				Vector<FilterObj> filterObjVector = filterSessionObj.getFilterObjVector();
				if (filterObjVector == null) {
					return;
				}

				String shortContract = FutureSpreadsUtil.getIssuerFromContract(contract);
				// First match wins; the issuer comparison ignores case and the exchange must be
				// equal, and the found index is also used to read the settings vector, which
				// assumes both vectors share indices.
				for (int i = 0; i < filterObjVector.size(); i++) {
					FilterObj filterObj = filterObjVector.get(i);
					if ((filterObj.getIssuer_short().equalsIgnoreCase(shortContract)) && (filterObj.getExchange() == exchange)) {
						filterFoundIndex = i;
						break;
					}
				}

				if (filterFoundIndex > -1) {
					loadFilterSettings(filterFoundIndex);
				}
			} else {
				loadFilterTemp();
			}

			// No loaded filter (empty type) or a months filter starts on the Month toggle;
			// anything else starts on Expiry.
			if (settingsType.equalsIgnoreCase("") || settingsType.equalsIgnoreCase("months")) {
				updateStates(true); // enable months by default
			} else {
				updateStates(false); // enable expiry by default
			}
		}
	}

	/**
	 * Returns the selected property button's position in the toolbar, which this class uses as the
	 * index into the session's FilterTabsState list.
	 */
	private int getIndex() {
		AbstractPropertyButton selectedButton = toolBar.getSelectedPropertyButton();
		return toolBar.getPropertyButtonLocation(selectedButton);
	}

	/**
	 * Wraps the tab's temporary filter in a fresh settings row so the rest of the dialog treats it
	 * like a saved row; the row is not added to any vector here.
	 */
	private void loadFilterTemp() {
		int index = getIndex();
		FilterTabsState filterTabsState = filterSessionObj.getFilterTabsStateList().get(index);

		SpreadMatrixExpiryFiltersSettings smSettings = new SpreadMatrixExpiryFiltersSettings();
		smSettings.setIssuer(filterTabsState.getCont_short());
		smSettings.setExchange(filterTabsState.getExchange());
		smSettings.setStartContractID(filterTabsState.getStartContractID());

		// Exchange and start contract copied from the tab are replaced by this dialog's own
		// exchange and contract.
		smSettings.setExchange(exchange);
		smSettings.setStartContractID(contract);

		// A type other than "months" is loaded as an expiry filter, taking both the kept and the
		// excluded expiry lists.
		String type = filterTabsState.getFilterType(); // months or expiry
		smSettings.setRowType(type);

		if (type.equalsIgnoreCase("months")) {
			smSettings.setMonthCodes_FILTER_list(filterTabsState.getTempFilter_true_list());
			smSettings.setMonthCodesQuarterllies(filterTabsState.isQuarterllies());
		} else {
			smSettings.setExpiryCodes_true_str_rentazo_FILTER_list(filterTabsState.getTempFilter_true_list());
			smSettings.setExpiryCode_false_list(filterTabsState.getTempFilter_false_list());
		}

		displayedSettingsRow = smSettings;
		// Row number 0 here lets OK append a new settings row when no saved row matches the
		// issuer.
		displayedSettingsRowNum = 0;
		settingsType = displayedSettingsRow.getRowType();
	}

	/**
	 * Loads a saved row by the same index that was found in the FilterObj vector, relying on the
	 * two vectors being aligned.
	 */
	private void loadFilterSettings(int filterfoundIndex) {
		displayedSettingsRow = filterSessionObj.getSpreadMatrixExpiryFiltersSettingsVector().get(filterfoundIndex);
		displayedSettingsRowNum = filterfoundIndex;
		settingsType = displayedSettingsRow.getRowType();
	}

	/**
	 * Removes the default margin so the many check boxes sit tightly in their layouts.
	 */
	private static void initRadioOrCheckBox(AbstractButton radioOrCheck) {
		NSwingUtils.setMargin(radioOrCheck, new Insets(0, 0, 0, 0));
	}

	/**
	 * Labels, groups and lays out the quarterlies radio, the individual-month radio and the twelve
	 * month check boxes; it runs only after contracts arrive, and starts with every month ticked.
	 */
	private void initMonthPanel() {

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

		// Starts from all months ticked; loadMonthCheckBoxes and applyInvalidMonthsToCheckBoxes,
		// called after this in loadMonthsPanel, then narrow the selection.
		selectAllMonthCBs();

		// init ui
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

		// apply action listeners
		quarterliesRB.addActionListener(new ChangedQrtRBActionListener());

		// Any month click switches the radios to "Select Months Individually", since a hand-edited
		// set no longer means quarterlies.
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
		// Column 3 holds the check boxes, indented by the 20px column 2; the radios span columns 2
		// and 3; rows alternate content and 1dlu gaps.
		FormLayout formLayout = new FormLayout(
				"5dlu,20px,left:pref,5dlu:grow",
				"5dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 1dlu, default, 5dlu");

		monthPanel.setLayout(formLayout);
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
		
	}

	/**
	 * The listener receives the issuer's contracts on the subscription's thread; the remaining
	 * arguments are passed as the worker's constructor expects and are not interpreted here.
	 */
	private void getExpiryData() {

		//Subscribe and getExpiries
		new FutureSubscriptionWorker(contract, exchange, new AllFutureContractListener(), null, 300, false, null);
	}

	/**
	 * Shared by every month check box: manual edits deselect quarterlies and select the
	 * individual-month radio.
	 */
	private class ChangedCBActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {

			quarterliesRB.setSelected(false);
			selIndividuallyRB.setSelected(true);
		}
	}

	private class ChangedExpiryCBActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {
		}
	}

	/**
	 * Applies the quarterlies preset: March, June, September and December are ticked only if
	 * enabled (a month with no listed contract stays unticked) and every other month is cleared.
	 */
	private class ChangedQrtRBActionListener implements ActionListener
	{
		public void actionPerformed(ActionEvent e) {

			selIndividuallyRB.setSelected(false);

			janCB.setSelected(false);
			febCB.setSelected(false);
			if (marCB.isEnabled()) {
				marCB.setSelected(true);
			}
			aprCB.setSelected(false);
			mayCB.setSelected(false);
			if (junCB.isEnabled()) {
				junCB.setSelected(true);
			}
			julCB.setSelected(false);
			augCB.setSelected(false);
			if (sepCB.isEnabled()) {
				sepCB.setSelected(true);
			}
			octCB.setSelected(false);
			novCB.setSelected(false);
			if (decCB.isEnabled()) {
				decCB.setSelected(true);
			}
		}
	}

	/**
	 * Receives the subscription result and hands it to the event thread, where all dialog state is
	 * read and changed.
	 */
	public class AllFutureContractListener implements FutureContractsSubscribedListener
	{
		@Override
		public void futuresSubscribed(final List<FutureContract> contracts, final List<FutureSpread> spreads) {
			Util.debug("Received contracts=" + contracts.size());
			// Swing components may only be touched on the event dispatch thread, so the handling
			// is queued there.
			SwingUtilities.invokeLater(() -> handleContractsReceived(contracts));
		}

		@Override
		public void postMessage(final String message) {
		}

		private void handleContractsReceived(List<FutureContract> contracts) {
			// The dialog already closed, so these fresh subscriptions would otherwise never be
			// released.
			if (disposed) {
				for (FutureContract futureContract : contracts) {
					futureContract.unsubscribe();
				}
				return;
			}
			// Stored before any UI work so dispose can unsubscribe them even if building the
			// panels fails.
			futureContractList = contracts;
			allFutureContsList = new ArrayList<>();

			FutureLegExtras fle = null;
			for (FutureContract futureContract : contracts) {
				String dispText;
				SymbolData symbolData = futureContract.getSymbolData();
				String dispSymbolStr = symbolData.getDisplaySymbolString(); //will give month and year
				int jDt = futureContract.getJulianDate();
				// The display text becomes both the expiry check box label and the key
				// containsName matches on, so two contracts with the same text resolve to the
				// first.
				dispText = SpreadMatrixExpiryFiltersSettings.buildDispSymbolText(dispSymbolStr, jDt);

				fle = new FutureLegExtras(futureContract.getContractID(), futureContract.getJulianDate(), futureContract.getExchange(), dispText, symbolData);
				allFutureContsList.add(fle);
			}

			// Months first: loadMonthsPanel builds the month boxes and marks invalid months,
			// loadExpiryPanel adds one box per contract, and the refresh re-shows the active card
			// with the new content.
			expiryQueryRan = true;
			loadMonthsPanel(allFutureContsList, expiryQueryRan);
			loadExpiryPanel(allFutureContsList, expiryQueryRan);
			refereshExpiryPanel();
		}
	}

	/**
	 * Builds the month card once contracts are known: every month whose code appears in some
	 * contract name is valid, the rest of the twelve are invalid and get disabled.
	 */
	private void loadMonthsPanel(List<FutureLegExtras> futureContractsList, boolean expiryQueryRan) {

		// Update monthPanel
		allFutureContsList = futureContractsList;
		this.expiryQueryRan = expiryQueryRan;
		// With no query result yet there is nothing to lay out, so only the stored list and flag
		// change.
		if (!expiryQueryRan) {
			return;
		}
		initMonthPanel();

		// Months without any listed contract are invalid
		validMonthsList = new HashSet<>();
		// A copy is taken so removing the valid codes does not alter the shared twelve-month set;
		// for example contracts only in H and Z leave the other ten codes as invalid.
		HashSet<String> monthsSet = new HashSet<>(SpreadMatrixExpiryFiltersSettings.months_set);
		for (FutureLegExtras futureLeg : futureContractsList) {
			String monthCode = FutureSpreadsUtil.getMonthCodeFromContract(futureLeg.getName());
			validMonthsList.add(monthCode);
		}

		monthsSet.removeAll(validMonthsList);
		invalidMonthsList = monthsSet;

		// Saved or temporary month selections replace the all-ticked default only when the loaded
		// filter is a months filter.
		if (settingsType.equalsIgnoreCase("months")) {
			if (displayedSettingsRow != null) {
				loadMonthCheckBoxes();
			}
		}

		// Runs last so that invalid months end up unticked and disabled even if the loaded filter
		// had selected them.
		applyInvalidMonthsToCheckBoxes(invalidMonthsList);

	}

	/**
	 * Adds one ticked check box per contract, unticking those whose display text is in the tab's
	 * temporary excluded list, and stacks them in a two-column form.
	 */
	private void loadExpiryPanel(List<FutureLegExtras> futureContractsList, boolean expiryQueryRan) {
		allFutureContsList = futureContractsList;
		this.expiryQueryRan = expiryQueryRan;
		if (!expiryQueryRan) {
			return;
		}

		FormLayout layout = new FormLayout("left:max(40dlu;pref), 5dlu:grow", "");
		DefaultFormBuilder builder = new DefaultFormBuilder(layout);
		builder.setDefaultDialogBorder();

		if (futureContractsList != null) {
			validExpiryList = new HashSet<>();
			HashSet<String> invalidExpiryList = new HashSet<>();

			// Every contract's display text is recorded as valid, whatever its selection.
			for (FutureLegExtras c : futureContractsList) {
				JCheckBox expCB = new JCheckBox(c.getDispText());
				validExpiryList.add(c.getDispText());
				initRadioOrCheckBox(expCB);
				expCB.addActionListener(new ChangedExpiryCBActionListener());
				expCB.setSelected(true);
				int tabIndex = getIndex();
				List<FilterTabsState> filterList = filterSessionObj.getFilterTabsStateList();
				FilterTabsState filterTabsState = (filterList != null && filterList.size() > tabIndex) ? filterList.get(tabIndex) : null;
				// Only exclusions come from the temporary false list; a contract not named there,
				// such as one newly listed, stays ticked.
				if (filterTabsState != null && filterTabsState.getTempFilter_false_list() != null && filterTabsState.getTempFilter_false_list().contains(c.getDispText())) {
					expCB.setSelected(false);
					invalidExpiryList.add(c.getDispText());
				}
				arrayListExpiryCBs.add(expCB);
				builder.append(expCB);
				builder.nextLine();
			}

		}
		// The built panel is added to expiryPanel, which sits in the scroll pane made by
		// initExpiryButtonScrollPanel.
		expiryPanel.add(builder.getPanel());
	}

	/**
	 * Re-applies showCardLayout so the card matching the loaded filter type is on top after the
	 * new panels are added.
	 */
	private void refereshExpiryPanel() { //When new expiry's are queried call this to update expiryPanel
		showCardLayout();
		repaint();
		revalidate();
	}

	// Check all month check boxes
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

	private void clearAllMonthCBs() {
		selIndividuallyRB.setSelected(false);
		janCB.setSelected(false);
		febCB.setSelected(false);
		marCB.setSelected(false);
		aprCB.setSelected(false);
		mayCB.setSelected(false);
		junCB.setSelected(false);
		julCB.setSelected(false);
		augCB.setSelected(false);
		sepCB.setSelected(false);
		octCB.setSelected(false);
		novCB.setSelected(false);
		decCB.setSelected(false);
	}

	/**
	 * Returns true when the active card has anything chosen; an expiry card with no contracts yet
	 * gives false.
	 */
	private boolean atLeastOneValidCBisSelected() {
		boolean atLeastOneCBisSelected = false;
		// Any buttonTypeSelected other than "months" is treated as expiry mode.
		if (!buttonTypeSelected.equalsIgnoreCase("months")) {
			for (JCheckBox ckbx : arrayListExpiryCBs) {
				if (ckbx.isSelected()) {
					atLeastOneCBisSelected = true;
					break;
				}
			}
		}
		else {
		if (quarterliesRB.isSelected() || janCB.isSelected() || febCB.isSelected() || marCB.isSelected() || aprCB.isSelected() || mayCB.isSelected() || junCB.isSelected() || julCB.isSelected()
				|| augCB.isSelected() || sepCB.isSelected() || octCB.isSelected() || novCB.isSelected() || decCB.isSelected())
			atLeastOneCBisSelected = true;
		}
		return atLeastOneCBisSelected;
	}

	/**
	 * Restores a saved months selection: quarterlies ticks the four quarter months, otherwise each
	 * code's last character picks a box, e.g. a filter entry "ABCH" ends in "H" and ticks March.
	 */
	private void loadMonthCheckBoxes() {
		clearAllMonthCBs();

		quarterliesRB.setSelected(false);
		// Quarterlies leaves "Select Months Individually" cleared, because clearAllMonthCBs unset
		// it above.
		if (displayedSettingsRow.getMonthCodesQuarterllies()) {
			quarterliesRB.setSelected(true); //Set quarterlies radio button and also "Select individually" should be un selected
			marCB.setSelected(true);
			junCB.setSelected(true);
			sepCB.setSelected(true);
			decCB.setSelected(true);
		}
		else {
			List<String> list = displayedSettingsRow.getMonthCodes_FILTER_list();
			String[] month = displayedSettingsRow.getMonthCodes_FILTER_list().toArray(new String[list.size()]);
			boolean success = false;
			for (String m : month) {
				// Only the final character is read, so entries are expected to be issuer plus
				// month code as built by createFilterMonths; characters outside the twelve codes
				// are ignored.
				switch (m.substring(m.length() - 1, m.length())) {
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

			// The individual-month radio is selected only if at least one entry matched a month;
			// with none, both radios stay cleared.
			if (success == true) {
				selIndividuallyRB.setSelected(true);
			}
		}
	}

	/**
	 * Each invalid code unticks, disables and strikes through its box; the struck font is derived
	 * from the dialog font.
	 */
	private void applyInvalidMonthsToCheckBoxes(Set<String> invalidMonthsList) {
		String[] months = invalidMonthsList.toArray(new String[invalidMonthsList.size()]);
		Font strikeThroughFont = FutureSpreadsUtil.getStrikeThroughFont(getFont());
		for (String month : months) {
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
	 * Replaces the stored filter settings record with a fresh one written from the settings
	 * vector, one numbered key set per row; it always records filtering as enabled.
	 */
	private void saveSettingsToMDPreferences() {
		SettingsCollection filterSettingsCollection = UserData.getMasterUser().getSettingsCollection(0);
		SettingsData filterSettingsData = filterSettingsCollection.get("SPREAD_MATRIX_FILTER_SETTINGS");
		// The old record is deleted before the new one is saved under the same name, so rows
		// removed from the vector disappear from storage too.
		UserData.getMasterUser().deleteSetting(filterSettingsData);

		filterSettingsData = new SettingsData(0, "SPREAD_MATRIX_FILTER_SETTINGS");
		filterSettingsData.putBoolean("FilterEnabled", true);

		int issuerCount = spreadMatrixExpiryFiltersSettingsVector.size();
		// Rows are numbered from 1, so row i of the vector is written under keys ending "Row_" +
		// (i + 1), e.g. the first row uses "Row_1".
		filterSettingsData.putInt("ExpiryFilterCount", issuerCount);
		String rowType = "";

		for (int i = 0; i < issuerCount; i++) {
			filterSettingsData.put("ExpiryFilter.issuer.Row_" + (i + 1), spreadMatrixExpiryFiltersSettingsVector.get(i).getIssuer());
			filterSettingsData.putInt("ExpiryFilter.exchange.Row_" + (i + 1), spreadMatrixExpiryFiltersSettingsVector.get(i).getExchange());
			filterSettingsData.put("ExpiryFilter.startContractID.Row_" + (i + 1), spreadMatrixExpiryFiltersSettingsVector.get(i).getStartContractID());
			filterSettingsData.put("ExpiryFilter.type.Row_" + (i + 1), spreadMatrixExpiryFiltersSettingsVector.get(i).getRowType());

			rowType = spreadMatrixExpiryFiltersSettingsVector.get(i).getRowType();

			// A months row stores its codes and a quarterlies flag recomputed from those codes,
			// and blanks the three expiry keys; an expiry row does the reverse, writing empty
			// strings for null values.
			if (rowType.equalsIgnoreCase("months")) {
				filterSettingsData.put("ExpiryFilter.monthCodes.FILTER.Row_" + (i + 1), spreadMatrixExpiryFiltersSettingsVector.get(i).getMonthCodes_FILTER());
				filterSettingsData.putBoolean("ExpiryFilter.monthCodes.quarterllies.Row_" + (i + 1), SpreadMatrixExpiryFiltersSettings.validateQuarterlliesList(spreadMatrixExpiryFiltersSettingsVector
						.get(i).getMonthCodes_FILTER().split(",")));

				filterSettingsData.put("ExpiryFilter.expiryCodes_true_str_rentazo.FILTER.Row_" + (i + 1), "");
				filterSettingsData.put("ExpiryFilter.expiryCodes_true.Row_" + (i + 1), "");
				filterSettingsData.put("ExpiryFilter.expiryCodes_false.Row_" + (i + 1), "");
			}
			else {
				//Expiry settings string
				if (spreadMatrixExpiryFiltersSettingsVector.get(i).getExpiryCodes_true_str_rentazo_FILTER() == null) {
					filterSettingsData.put("ExpiryFilter.expiryCodes_true_str_rentazo.FILTER.Row_" + (i + 1), ""); //expiryCodes_true_str_rentazo
				}
				else {
					filterSettingsData.put("ExpiryFilter.expiryCodes_true_str_rentazo.FILTER.Row_" + (i + 1),
							spreadMatrixExpiryFiltersSettingsVector.get(i).getExpiryCodes_true_str_rentazo_FILTER()); //expiryCodes_true_str_rentazo
				}

				if (spreadMatrixExpiryFiltersSettingsVector.get(i).getExpiryCodes_true_str() == null) {
					filterSettingsData.put("ExpiryFilter.expiryCodes_true.Row_" + (i + 1), ""); //expiryCodes_true
				}
				else {
					filterSettingsData.put("ExpiryFilter.expiryCodes_true.Row_" + (i + 1), spreadMatrixExpiryFiltersSettingsVector.get(i).getExpiryCodes_true_str()); //expiryCodes_true
				}

				if (spreadMatrixExpiryFiltersSettingsVector.get(i).getExpiryCode_false_list() == null) {
					filterSettingsData.put("ExpiryFilter.expiryCodes_false.Row_" + (i + 1), ""); //expiryCodes_false
				}
				else {
					// The excluded expiries are joined with commas into one string, e.g. a list of
					// two display texts becomes "first,second".
					String  listString = String.join(",", spreadMatrixExpiryFiltersSettingsVector.get(i).getExpiryCode_false_list()); //expiryCodes_false
					filterSettingsData.put("ExpiryFilter.expiryCodes_false.Row_" + (i + 1), listString); //expiryCodes_false
				}
				filterSettingsData.put("ExpiryFilter.monthCodes.FILTER.Row_" + (i + 1), "");
				filterSettingsData.putBoolean("ExpiryFilter.monthCodes.quarterllies.Row_" + (i + 1), false);
			}
		}

		// Saving the new record happens once, after all rows are written.
		UserData.getMasterUser().saveSetting(filterSettingsData);
	}

	// Select all button logic, select/unselect checkboxes
	private void processSelectAllButtonClick() {
		// Re-ticks every valid month and every expiry box; invalid months stay unticked and
		// disabled.
		resetAllCheckBoxes(false);   //repopulate checkbox, by default, all are checked
	}

	// Remove filter button clicked logic, call Permanent filter and temp filter removal, disable checkboxes
	private void processRemoveFilterButtonClick() {
		// The flag makes processOKButtonClick clear filters instead of building one; it is never
		// reset, since the dialog is disposed right after.
		removeFilterClicked = true;
		removePermanentFilter();
		removeTempFilter();
		// The quarterlies radio is cleared first so the reset leaves only "Select Months
		// Individually" selected.
		quarterliesRB.setSelected(false);
		resetAllCheckBoxes(false);

		// The apply and dispose run on a later turn of the event queue, after this click handler
		// returns; doOK's selection check is skipped on this path.
		SwingUtilities.invokeLater(() -> {
			processOKButtonClick();
			dispose();
		});

	}

	// Remove permanent filter association
	private void removePermanentFilter() {
		// The saved filter is removed only when "Set as Default" is ticked; the first matching row
		// is removed from both vectors at the same index, and settings are saved straight away.
		if (addToPreferencesCB.isSelected()) {
			//remove from preference, clear filterObjVector and spreadMatrixExpiryFiltersSettingsVector
			for (int i = 0; i < filterSessionObj.getSpreadMatrixExpiryFiltersSettingsVector().size(); i++) {
				if (filterSessionObj.getSpreadMatrixExpiryFiltersSettingsVector().get(i).getIssuer().equalsIgnoreCase(issuerShort)
						&& filterSessionObj.getSpreadMatrixExpiryFiltersSettingsVector().get(i).getExchange() == exchange) {
					filterSessionObj.getSpreadMatrixExpiryFiltersSettingsVector().remove(i);
					filterSessionObj.getFilterObjVector().remove(i);
					saveSettingsToMDPreferences();
					break;
				}
			}
		}
	}

	// Remove temp filter
	private void removeTempFilter() {
		// Clears the selected tab's temporary filter so the next dialog falls back to saved
		// settings; the list objects are replaced, not cleared.
		int tabIndex = getIndex();
		FilterTabsState item = filterSessionObj.getFilterTabsStateList().get(tabIndex);
		item.setState("");
		item.setApplyToPrefDefault(false);
		item.setFilterType("");
		item.setQuarterllies(false);
		item.setTempFilter_false_list(new ArrayList<>());
		item.setTempFilter_true_list(new ArrayList<>());
	}

	// OK Button logic, Apply button logic
	private void processOKButtonClick() {

		// The warning is only logged; the issuer is still derived from the contract as given.
		if (contract.contains("|")) {
			StringOut.println("WARNING: processOKButtonClick()... Subscribed String Format contract id found: " + contract);
		}
		issuerShort = FutureSpreadsUtil.getIssuerFromContract(contract);
		// A removal relaunches both models with a null filter list and updates matching tabs with
		// a null state, which only refreshes their filter icons.
		if (removeFilterClicked) {
			updateMatchingTabsWithSameFilter(null);
			model.launchWorker(contract, exchange, numContracts, true, null);
			fixedModel.launchWorker(contract, exchange, numContracts, true, null);
		}
		else {
			//build monthstr and updateSettings
			if (buttonTypeSelected.equalsIgnoreCase("months")) {
				// Only the active mode's strings are rebuilt; the other mode keeps what it last
				// held, which is empty on a first OK.
				monthsStr = buildMonthCodeStr();
			}
			else {
				expiryCodeTrueStr = buildExpiryCodeTrueStr();
				expiryCodeNeoSymbolTrueStr = buildExpiryCodeNeoSymbolTrueStr();
				erxpiryCodeFalseStr = buildExpiryCodeFalseStr();
			}

			//if all valid months or expiries are kept, tell the user the filter removes nothing
			Set<String> setMonths = new HashSet<String>(Arrays.asList(monthsStr.split(",")));
			// setMonths is built from the comma-split month string; for example choosing all
			// twelve months when only H and Z are listed still contains every valid month and
			// triggers the notice, which is only informational.
			Set<String> setExpiry = new HashSet<String>(SpreadMatrixExpiryFiltersSettings.buildList(expiryCodeTrueStr));
			if ((buttonTypeSelected.equalsIgnoreCase("months") && setMonths.containsAll(validMonthsList)) || (buttonTypeSelected.equalsIgnoreCase("expiry") && setExpiry.containsAll(validExpiryList))) {
				String message = "This filter is not removing any expiries.\nAll currently valid expiries are being displayed.";
				String title = "Expiry Filter";
				JOptionPane.showConfirmDialog(this, message, title, JOptionPane.DEFAULT_OPTION, JOptionPane.INFORMATION_MESSAGE);
			}

			int findFilterObjIndex = -1;
			// With "Set as Default" ticked, a FilterObj matching issuer and exchange is updated in
			// place; otherwise a new row is appended when none was loaded.
			if (addToPreferencesCB.isSelected()) {
				// The returned index addresses both the FilterObj vector and the settings vector.
				findFilterObjIndex = updateSettings(contract, exchange);
				if (findFilterObjIndex > -1) {
					if (buttonTypeSelected.equalsIgnoreCase("months")) {
						//assign displayedSettingsRow with parameters
						updateExistingSettingRowMonths(findFilterObjIndex);
					}
					else {
						updateExistingSettingRowExpiry(findFilterObjIndex);
					}
					if (addToPreferencesCB.isSelected()) {
						saveSettingsToMDPreferences();
					}
				}
				else {
					// A saved row loaded at an index other than 0 without a current FilterObj
					// match skips the append; see displayedSettingsRowNum.
					if (displayedSettingsRowNum == 0) {
						//add new settings row
						if (buttonTypeSelected.equalsIgnoreCase("months")) {
							addNewSettingsRowMonths();
						}
						else {
							addNewSettingsRowExpiry();
						}

						if (addToPreferencesCB.isSelected()) {
							saveSettingsToMDPreferences();
						}
					}
				}
			}

			// The tab's temporary state is always updated, whether or not the filter is saved as
			// default.
			int tabIndex = getIndex();
			FilterTabsState filterTabsState = filterSessionObj.getFilterTabsStateList().get(tabIndex);
			if (buttonTypeSelected.equalsIgnoreCase("months")) {
				// Months mode stores issuer-prefixed codes as the true list and recomputes the
				// quarterlies flag from the plain codes; the excluded list is left as it was.
				filterTabsState.setTempFilter_true_list(createFilterMonths(monthsStr));
				String[] strArray = monthsStr.split(",");
				filterTabsState.setQuarterllies(SpreadMatrixExpiryFiltersSettings.validateQuarterlliesList(strArray));
			}
			else {
				// Expiry mode stores name:julian-date pairs as the true list and display texts of
				// unticked boxes as the excluded list.
				filterTabsState.setTempFilter_true_list(SpreadMatrixExpiryFiltersSettings.buildList(expiryCodeNeoSymbolTrueStr));
				filterTabsState.setTempFilter_false_list(SpreadMatrixExpiryFiltersSettings.buildList(erxpiryCodeFalseStr));
			}
			// Marking the state "FILTER" with the active type is what later lets loadFilterTemp
			// rebuild the dialog from this tab.
			filterTabsState.setState("FILTER");
			filterTabsState.setFilterType(buttonTypeSelected);

			// update all other future spread property buttons, with matching future symbol to same state and filters
			if (addToPreferencesCB.isSelected()) {
				updateMatchingTabsWithSameFilter(filterTabsState);
			}

			// Both the main and fixed models receive the same true list, so they filter to the
			// same contracts.
			List<String> spreadMatrixFilter = filterTabsState.getTempFilter_true_list();
			model.launchWorker(contract, exchange, numContracts, true, spreadMatrixFilter);
			fixedModel.launchWorker(contract, exchange, numContracts, true, spreadMatrixFilter);
		}

		// Set on both the apply and removal paths.
		frame.setExpiryFilterChanged(true);
	}

	/**
	 * Walks every toolbar button and, for those whose start symbol matches the selected button's
	 * symbol (ignoring case), stores the given state at that button's index and refreshes its
	 * filter icon.
	 */
	private void updateMatchingTabsWithSameFilter(FilterTabsState filterTabState) {
		FutureSpreadsView futureSpreadsView = frame.getView();
		ToolBar toolBar = futureSpreadsView.getToolBar();
		AbstractPropertyButton button = toolBar.getSelectedPropertyButton();
		// Nothing happens unless the selected button is a futures spread symbol button.
		if (button instanceof FutureSpreadsSymbolPropertyButton) {

			FutureSpreadsSymbolPropertyButton propertyButton;
			SymbolData symbolData = ((FutureSpreadsSymbolPropertyButton) button).getStartSymbolData();

			// update all other future spread property buttons, with matching future symbol to same state and filters
			SymbolData propertyButtonSymbolData;
			int buttonCount = toolBar.getPropertyButtonCount();
			for (int index = 0; index < buttonCount; index++) {
				button = toolBar.getPropertyButton(index);
				if (button instanceof FutureSpreadsSymbolPropertyButton) {
					propertyButton = (FutureSpreadsSymbolPropertyButton) button;
					propertyButtonSymbolData = propertyButton.getStartSymbolData();
					if (propertyButtonSymbolData != null) {
						if (propertyButtonSymbolData.getRentazoSymbol().equalsIgnoreCase(symbolData.getRentazoSymbol())) {

							if (filterTabState != null) {
								// The same FilterTabsState object is put at each matching index,
								// so those tabs share one instance and a later change to it shows
								// in all of them.
								filterSessionObj.getFilterTabsStateList().set(index, filterTabState);
							}
							// Update filter icon
							propertyButton.getSpreadMatrixTablePanel().setFlagFilterIcon(propertyButton);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the index of the first FilterObj whose issuer (ignoring case) and exchange match, or
	 * -1 when none does or the vector is null.
	 */
	private int updateSettings(String contract, int exchange) {
		String issuerShort = "";
		if (contract.contains("|")) {
			StringOut.println("WARNING: updateSettings()... Subscribed String Format contract id found: " + contract);
		}
		issuerShort = FutureSpreadsUtil.getIssuerFromContract(contract);

		List<FilterObj> filterObjList = filterSessionObj.getFilterObjVector();

		if (filterObjList != null) {
			for (int i = 0; i < filterObjList.size(); i++) {
				if ((filterObjList.get(i).getIssuer_short().equalsIgnoreCase(issuerShort)) && (filterObjList.get(i).getExchange() == exchange)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Prefixes each comma-separated code with the contract's issuer, e.g. issuer "ABC" and "H,Z"
	 * give ["ABCH", "ABCZ"]; an empty string gives an empty list.
	 */
	private List<String> createFilterMonths(String monthCodes) {
		List<String> filter = new ArrayList<>();

		if (monthCodes.length() > 0) {
			filter = new ArrayList<>();
			String issr = FutureSpreadsUtil.getIssuerFromContract(contract);
			String[] months = monthCodes.split(",");
			for (String m : months) {
				filter.add(issr + m);
			}
		}

		return filter;
	}

	/**
	 * Splits a comma-separated string into a list without other changes; an empty string gives an
	 * empty list.
	 */
	private List<String> createFilterExpiry(String expiryCodes) {
		List<String> filter = new ArrayList<>();

		if (expiryCodes.length() > 0) {
			filter = new ArrayList<>();
			String[] strList = expiryCodes.split(",");
			filter.addAll(Arrays.asList(strList));
		}
		return filter;
	}

	/**
	 * Switching to months re-ticks all valid months and all expiry boxes, so a selection made on
	 * the expiry card is discarded.
	 */
	private void processMonthButtonClick() {
		resetAllCheckBoxes(false);
		CardLayout cardLayout = (CardLayout) cards.getLayout();
		buttonTypeSelected = "months";
		cardLayout.show(cards, "months");
		updateStates(true); // enable month button
	}

	private void processExpiryButtonClick() {
		// Expiry boxes are re-ticked to match the months currently chosen on the month card before
		// the expiry card is shown.
		resetAllCheckBoxes(true); //select only the expiries of the selected months
		updateStates(false); // enable expiry button
		buttonTypeSelected = "expiry";
		cardLayout.show(cards, "expiry");
		repaint();
		revalidate();
	}

	/**
	 * Rewrites the loaded row as a months filter, clears its expiry fields, puts it back at the
	 * given index and mirrors the months data into the FilterObj at the same index.
	 */
	private void updateExistingSettingRowMonths(int findFilterObjIndex) {
		displayedSettingsRow.setRowType(buttonTypeSelected);
		//startContractID

		int tabIndex = getIndex();
		// The start contract is taken from the tab's state, not from the dialog's contract.
		displayedSettingsRow.setStartContractID(filterSessionObj.getFilterTabsStateList().get(tabIndex).getStartContractID());
		displayedSettingsRow.setMonthCodes_FILTER(monthsStr);
		displayedSettingsRow.setMonthCodes_FILTER_list(createFilterMonths(monthsStr));

		String[] strArray = monthsStr.split(",");
		displayedSettingsRow.setMonthCodesQuarterllies(SpreadMatrixExpiryFiltersSettings.validateQuarterlliesList(strArray));
		displayedSettingsRow.setExpiryCodes_true_str_rentazo_FILTER("");
		displayedSettingsRow.setExpiryCodes_true_str_rentazo_FILTER_list(new ArrayList<>());
		displayedSettingsRow.setExpiryCodes_true_str("");
		displayedSettingsRow.setExpiryCode_true_list(new ArrayList<>());
		displayedSettingsRow.setExpiryCode_false_list(new ArrayList<>());

		//assign displayedSettingsRow in settings vector
		filterSessionObj.getSpreadMatrixExpiryFiltersSettingsVector().set(findFilterObjIndex, displayedSettingsRow);

		//assign row in FiltersObjVector
		FilterObj filterObj = filterSessionObj.getFilterObjVector().get(findFilterObjIndex);
		filterObj.setStartContractID(displayedSettingsRow.getStartContractID());
		filterObj.setFilterType(displayedSettingsRow.getRowType());
		filterObj.setFilterList(displayedSettingsRow.getMonthCodes_FILTER_list());
		filterObj.setExpiryFalsefilterList(new ArrayList<>());
		filterObj.setQuarterllies(displayedSettingsRow.getMonthCodesQuarterllies());

		filterSessionObj.getFilterObjVector().set(findFilterObjIndex, filterObj);
	}

	/**
	 * Rewrites the loaded row as an expiry filter, storing kept pairs, kept texts and excluded
	 * texts, blanks the months fields and mirrors the data into the FilterObj at the same index.
	 */
	private void updateExistingSettingRowExpiry(int findFilterObjIndex) {
		displayedSettingsRow.setRowType(buttonTypeSelected);
		//startContractID
		int tabIndex = getIndex();
		displayedSettingsRow.setStartContractID(filterSessionObj.getFilterTabsStateList().get(tabIndex).getStartContractID());
		displayedSettingsRow.setExpiryCodes_true_str_rentazo_FILTER(expiryCodeNeoSymbolTrueStr);
		displayedSettingsRow.setExpiryCodes_true_str_rentazo_FILTER_list(SpreadMatrixExpiryFiltersSettings.buildList(expiryCodeNeoSymbolTrueStr));
		displayedSettingsRow.setExpiryCodes_true_str(expiryCodeTrueStr);
		displayedSettingsRow.setExpiryCode_true_list(SpreadMatrixExpiryFiltersSettings.buildList(expiryCodeTrueStr));
		displayedSettingsRow.setExpiryCode_false_list(SpreadMatrixExpiryFiltersSettings.buildList(erxpiryCodeFalseStr));

		displayedSettingsRow.setMonthCodes_FILTER("");
		displayedSettingsRow.setMonthCodesQuarterllies(false);

		//assign displayedSettingsRow in settings vector
		filterSessionObj.getSpreadMatrixExpiryFiltersSettingsVector().set(findFilterObjIndex, displayedSettingsRow);

		//assign row in FiltersObjVector
		FilterObj filterObj = filterSessionObj.getFilterObjVector().get(findFilterObjIndex);
		filterObj.setStartContractID(displayedSettingsRow.getStartContractID());
		filterObj.setFilterType(displayedSettingsRow.getRowType());
		filterObj.setFilterList(displayedSettingsRow.getExpiryCodes_true_str_rentazo_FILTER_list());
		filterObj.setExpiryFalsefilterList(displayedSettingsRow.getExpiryCode_false_list());
		filterObj.setQuarterllies(false);

		filterSessionObj.getFilterObjVector().set(findFilterObjIndex, filterObj);
	}

	/**
	 * Appends a new months settings row and a matching FilterObj at the end of their vectors,
	 * creating either vector first if the session had none.
	 */
	private void addNewSettingsRowMonths() {
		displayedSettingsRow = new SpreadMatrixExpiryFiltersSettings();
		displayedSettingsRow.setIssuer(issuerShort);
		displayedSettingsRow.setExchange(exchange);

		//startContractID
		int tabIndex = getIndex();
		displayedSettingsRow.setStartContractID(filterSessionObj.getFilterTabsStateList().get(tabIndex).getStartContractID());

		displayedSettingsRow.setRowType(buttonTypeSelected);
		displayedSettingsRow.setMonthCodes_FILTER(monthsStr);
		displayedSettingsRow.setMonthCodes_FILTER_list(createFilterMonths(monthsStr));

		String[] monthsArray = monthsStr.split(",");
		displayedSettingsRow.setMonthCodesQuarterllies(SpreadMatrixExpiryFiltersSettings.validateQuarterlliesList(monthsArray));
		displayedSettingsRow.setExpiryCodes_true_str_rentazo_FILTER("");
		displayedSettingsRow.setExpiryCodes_true_str_rentazo_FILTER_list(new ArrayList<>());
		displayedSettingsRow.setExpiryCodes_true_str("");
		displayedSettingsRow.setExpiryCode_true_list(new ArrayList<>());
		displayedSettingsRow.setExpiryCode_false_list(new ArrayList<>());

		//assign displayedSettingsRow in settings vector
		if (spreadMatrixExpiryFiltersSettingsVector == null) {
			spreadMatrixExpiryFiltersSettingsVector = new Vector<>();
			filterSessionObj.setSpreadMatrixExpiryFiltersSettingsVector(spreadMatrixExpiryFiltersSettingsVector);
		}

		// Adding to this field changes the session's vector, as the field either came from the
		// session or was just set on it.
		spreadMatrixExpiryFiltersSettingsVector.add(displayedSettingsRow);

		int rowsCount = spreadMatrixExpiryFiltersSettingsVector.size();
		// The row number becomes the new vector size, at least 1, which stops a second append from
		// the same dialog.
		displayedSettingsRowNum = rowsCount;

		//assign row in FiltersObjVector
		FilterObj filterObj = new FilterObj();
		filterObj.setIssuer_short(displayedSettingsRow.getIssuer());
		filterObj.setExchange(displayedSettingsRow.getExchange());
		filterObj.setStartContractID(displayedSettingsRow.getStartContractID());
		filterObj.setFilterType(displayedSettingsRow.getRowType());
		filterObj.setFilterList(displayedSettingsRow.getMonthCodes_FILTER_list());
		// A months FilterObj carries no excluded expiry list.
		filterObj.setExpiryFalsefilterList(null);
		filterObj.setQuarterllies(displayedSettingsRow.getMonthCodesQuarterllies());

		//assign row in FiltersObjVector
		if (filterSessionObj.getFilterObjVector() == null) {
			Vector<FilterObj> filterObjVector = new Vector<>();
			filterSessionObj.setFilterObjVector(filterObjVector);
		}
		filterSessionObj.getFilterObjVector().add(filterObj);
	}

	/**
	 * Expiry counterpart of addNewSettingsRowMonths: it appends a row holding the kept pairs, kept
	 * texts and excluded texts, plus a FilterObj with the kept pairs and excluded texts.
	 */
	private void addNewSettingsRowExpiry() {

		displayedSettingsRow = new SpreadMatrixExpiryFiltersSettings();
		displayedSettingsRow.setIssuer(issuerShort);
		displayedSettingsRow.setExchange(exchange);

		//startContractID
		int tabIndex = getIndex();
		displayedSettingsRow.setStartContractID(filterSessionObj.getFilterTabsStateList().get(tabIndex).getStartContractID());

		displayedSettingsRow.setRowType(buttonTypeSelected);
		displayedSettingsRow.setMonthCodes_FILTER("");
		displayedSettingsRow.setMonthCodes_FILTER_list(new ArrayList<>());
		displayedSettingsRow.setMonthCodesQuarterllies(false);
		displayedSettingsRow.setExpiryCodes_true_str_rentazo_FILTER(expiryCodeNeoSymbolTrueStr);
		displayedSettingsRow.setExpiryCodes_true_str_rentazo_FILTER_list(createFilterExpiry(expiryCodeNeoSymbolTrueStr));
		displayedSettingsRow.setExpiryCodes_true_str(expiryCodeTrueStr);
		displayedSettingsRow.setExpiryCode_true_list(SpreadMatrixExpiryFiltersSettings.buildList(expiryCodeTrueStr));
		displayedSettingsRow.setExpiryCode_false_list(SpreadMatrixExpiryFiltersSettings.buildList(erxpiryCodeFalseStr));

		//assign displayedSettingsRow in settings vector
		if (spreadMatrixExpiryFiltersSettingsVector == null) {
			spreadMatrixExpiryFiltersSettingsVector = new Vector<>();
			filterSessionObj.setSpreadMatrixExpiryFiltersSettingsVector(spreadMatrixExpiryFiltersSettingsVector);
		}

		spreadMatrixExpiryFiltersSettingsVector.add(displayedSettingsRow);

		int rowsCount = spreadMatrixExpiryFiltersSettingsVector.size();
		displayedSettingsRowNum = rowsCount;

		//assign row in FiltersObjVector
		FilterObj filterObj = new FilterObj();
		filterObj.setIssuer_short(displayedSettingsRow.getIssuer());
		filterObj.setExchange(displayedSettingsRow.getExchange());
		filterObj.setStartContractID(displayedSettingsRow.getStartContractID());
		filterObj.setFilterType(displayedSettingsRow.getRowType());

		filterObj.setFilterList(displayedSettingsRow.getExpiryCodes_true_str_rentazo_FILTER_list());
		filterObj.setExpiryFalsefilterList(displayedSettingsRow.getExpiryCode_false_list());
		filterObj.setQuarterllies(false);

		//assign row in FiltersObjVector
		if (filterSessionObj.getFilterObjVector() == null) {
			Vector<FilterObj> filterObjVector = new Vector<>();
			filterSessionObj.setFilterObjVector(filterObjVector);
		}
		filterSessionObj.getFilterObjVector().add(filterObj);

	}

	/**
	 * Quarterlies short-circuits to the four quarter codes; otherwise each ticked month adds its
	 * code and a comma, e.g. January, March and December give "F,H,Z," and the trailing comma is
	 * removed.
	 */
	private String buildMonthCodeStr() {
		String monthStr = "";

		if (quarterliesRB.isSelected()) {
			monthStr = "H,M,U,Z";
		}
		else {
			if (janCB.isSelected()) {
				monthStr += "F,";
			}
			if (febCB.isSelected()) {
				monthStr += "G,";
			}
			if (marCB.isSelected()) {
				monthStr += "H,";
			}
			if (aprCB.isSelected()) {
				monthStr += "J,";
			}
			if (mayCB.isSelected()) {
				monthStr += "K,";
			}
			if (junCB.isSelected()) {
				monthStr += "M,";
			}
			if (julCB.isSelected()) {
				monthStr += "N,";
			}
			if (augCB.isSelected()) {
				monthStr += "Q,";
			}
			if (sepCB.isSelected()) {
				monthStr += "U,";
			}
			if (octCB.isSelected()) {
				monthStr += "V,";
			}
			if (novCB.isSelected()) {
				monthStr += "X,";
			}
			if (decCB.isSelected()) {
				monthStr += "Z,";
			}

			if (monthStr != null && monthStr.length() > 0 && monthStr.charAt(monthStr.length() - 1) == ',') {
				monthStr = monthStr.substring(0, monthStr.length() - 1);
			}
		}
		return monthStr;
	}

	/**
	 * Joins the contract name and julian date of each ticked expiry box as "name:date",
	 * comma-separated, looking each contract up by the box's label.
	 */
	private String buildExpiryCodeNeoSymbolTrueStr() {
		String expiryStr = "";
		Optional<FutureLegExtras> foundCont = Optional.empty();
		for (int i = 0; i < arrayListExpiryCBs.size(); i++) {
			if (arrayListExpiryCBs.get(i).isSelected()) {
				foundCont = containsName(allFutureContsList, arrayListExpiryCBs.get(i).getText());
				if (foundCont != null) {
					expiryStr = expiryStr + foundCont.get().getName() + ":" + foundCont.get().getJulianDate() + ",";
				}
			}
		}

		if (expiryStr.length() > 0 && expiryStr.charAt(expiryStr.length() - 1) == ',') {
			expiryStr = expiryStr.substring(0, expiryStr.length() - 1);
		}
		return expiryStr;
	}

	/**
	 * Finds the first contract whose display text equals the label, ignoring case; the result is
	 * empty when none matches.
	 */
	public Optional<FutureLegExtras> containsName(final List<FutureLegExtras> list, final String name) {
		return list.stream().filter(o -> o.getDispText().equalsIgnoreCase(name)).findFirst();
	}

	/**
	 * Comma-joins the labels of the ticked expiry boxes in list order, e.g. two ticked boxes give
	 * "first,second".
	 */
	private String buildExpiryCodeTrueStr() {
		String returnStr = "";
		for (int i = 0; i < arrayListExpiryCBs.size(); i++) {
			if (arrayListExpiryCBs.get(i).isSelected()) {
				returnStr = returnStr + arrayListExpiryCBs.get(i).getText() + ",";
			}
		}
		if (returnStr.length() > 0 && returnStr.charAt(returnStr.length() - 1) == ',') {
			returnStr = returnStr.substring(0, returnStr.length() - 1);
		}
		return returnStr;
	}

	/**
	 * Same as buildExpiryCodeTrueStr but for unticked boxes; it yields an empty string when every
	 * box is ticked.
	 */
	private String buildExpiryCodeFalseStr() {
		String returnStr = "";
		for (int i = 0; i < arrayListExpiryCBs.size(); i++) {
			if (!arrayListExpiryCBs.get(i).isSelected()) {
				returnStr = returnStr + arrayListExpiryCBs.get(i).getText() + ",";
			}
		}
		if (returnStr.length() > 0 && returnStr.charAt(returnStr.length() - 1) == ',') {
			returnStr = returnStr.substring(0, returnStr.length() - 1);
		}
		return returnStr;
	}

	/**
	 * With true, each expiry box is ticked only if its contract's month code is among the months
	 * chosen on the month card; with false, every valid month and every expiry box is re-ticked.
	 */
	private void resetAllCheckBoxes(boolean selectValidMonths) {
		if (selectValidMonths) {
			List<String> selectedMonths = Arrays.asList(buildMonthCodeStr().split(","));
			// For example months "H,M" keep boxes whose contract month code is H or M and untick
			// one whose code is U.
			arrayListExpiryCBs.stream().forEach(cb -> cb.setSelected(selectedMonths.contains(getMonthCode(cb))));
		}
		else {
			//set and unset month check boxes
			selectAllMonthCBs();
			applyInvalidMonthsToCheckBoxes(invalidMonthsList);

			arrayListExpiryCBs.stream().forEach(cb -> cb.setSelected(true));
		}

	}

	//Helper function, return the month code of the contract shown by the check box
	private String getMonthCode(JCheckBox chb) {
		// A label with no matching contract uses an empty contract name.
		Optional<FutureLegExtras> contract = containsName(allFutureContsList, chb.getText());
		String contractName = contract.isPresent() ? contract.get().getName() : "";
		return FutureSpreadsUtil.getMonthCodeFromContract(contractName);
	}

	@Override
	public void dispose() {
		// Releases the subscriptions opened by getExpiryData. If no contracts have arrived yet,
		// the list is empty here and contracts delivered later are released on arrival.
		disposed = true;
		// Unsubscribes whatever contracts have been received, then performs the normal dialog
		// dispose.
		for (FutureContract futureContract : futureContractList) {
			futureContract.unsubscribe();
		}
		super.dispose();
	}
}
