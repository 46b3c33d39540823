/*
 * Builds a Swing panel that edits one forex order default set. At construction it reads the set's
 * properties into spinners, combos and checkboxes, then stacks them in three titled sections, and
 * saveTo writes the user's choices back as properties. The order of setup steps matters: the
 * account list and "None" entry exist before an account is selected, and the destination is
 * selected before the time-in-force list is built from it. Destinations offered are server
 * destinations trading at least one forex exchange, plus custom destinations, sorted, with "None"
 * first. The destination combo is disabled and saveTo does not store a destination.
 */
package com.rentazo.fa.view.oe.preferences;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.ExchangeUtil;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.SubAccount;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.laf.LAFFocusLabel;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AccountRenderer;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A FX specific view of order defaults. This should be used only for forex trading.
 */
public class FXOrderDefaultSetView extends OrderDefaultSetView {

	private static final long serialVersionUID = -4819612784688847134L;
	/**
	 * Initial order size used when the set has no "oe.default.initialSize" value.
	 */
	private static final int DEFAULT_SIZE = 1000000;
	/**
	 * Spinner step used when the set has no "oe.default.size" value; this value is read but never
	 * written back by saveTo.
	 */
	private static final int DEFAULT_SIZE_INCREMENT = 100;
	/**
	 * Sentinel for the "None" choice; populateExpires tests it by identity, so it must be this one
	 * instance.
	 */
	private static final OEFieldDestination NONE_DESTINATION = new OEFieldDestination(0, "None");
	private static final String abbreviateAmountsString = "Abbreviate Amounts";
	private static final String customQtyToolbarString = "Custom Qty Toolbar";
	private static final String showSubaccountSelectorString = "SubAccount Selector";
	private static final String showRefIdSelectorString = "Ref. ID Selector";
	private static final String closeRestingViewOnSendString = "Close Resting View on Send";
	private static final String [] DECIMAL_PRECISION_OPTIONS = {"2" , "3" , "4" , "5" , "6" , "7" , "8" , "9"};

	private final JSpinner orderSizeSpinner = new JSpinner();
	private final JComboBox<String> orderTypeCombo = new JComboBox<>();
	private final DestinationComboBox destinationCombo = new DestinationComboBox(null);
	/**
	 * The combo starts with "2" selected, so a stored precision outside "2".."9" leaves "2" shown
	 * and saved.
	 */
	private final JComboBox<String> decimalPrecisionCombo = new JComboBox<>( DECIMAL_PRECISION_OPTIONS );
	private final JComboBox<String> expireCombo = new JComboBox<>();
	private final AccountComboBox accountCombo = new AccountComboBox(true, true);
	private final NJComboBox<SubAccount> subAccountCombo = new NJComboBox<>();
	private final RefIDComboBox refIDComboBox = new RefIDComboBox();
	private final JCheckBox abbreviateAmounts = new JCheckBox(abbreviateAmountsString);
	private final JCheckBox customQtyToolbar = new JCheckBox(customQtyToolbarString);
	private final JCheckBox showSubaccountSelector = new JCheckBox(showSubaccountSelectorString);
	private final JCheckBox showRefIdSelector = new JCheckBox(showRefIdSelectorString);
	private final JCheckBox closeRestingViewOnSendSelector = new JCheckBox(closeRestingViewOnSendString);
	private final OrderEntryDefaults defaults;
	/**
	 * Created in initControls; saveTo reads the spinner value from it rather than from the
	 * spinner.
	 */
	private SpinnerNumberModel orderSizeModel;
	/**
	 * The set loaded at construction and must not be null, because initControls reads it directly;
	 * saveTo writes to whatever set it is given, not to this field.
	 */
	private OrderDefaultSet defaultSet;

	public FXOrderDefaultSetView(final OrderEntryDefaults defaults, final OrderDefaultSet defaultSet){
		this.defaults = defaults;
		this.defaultSet = defaultSet;
		initGUI();
	}

	@Override
	public String getDefaultSetName() {
		// Gives "" rather than null when no set is attached.
		String result = "";

		if (null != defaultSet){
			result = defaultSet.getName();
		}

		return result;
	}

	public String getProperty(final String key) {
		return defaultSet.getProperty(key);
	}

	public String getProperty(final String key, final String defaultValue) {
		return defaultSet.getProperty(key, defaultValue);
	}

	/**
	 * A missing key yields defaultValue; any present value other than "true" in any case yields
	 * false, e.g. "yes" gives false; exceptions are logged and also yield defaultValue.
	 */
	public boolean getBooleanProperty(final String key, final boolean defaultValue) {
		boolean returnValue = defaultValue;

		try {
			String value = getProperty(key);
			if (value != null) {
				returnValue = Boolean.valueOf(value).booleanValue();
			}
		} catch (Exception e) {
			StringOut.printException(e);
		}

		return returnValue;
	}

	/**
	 * Gives the editable controls fixed component names; it runs last in initGUI.
	 */
	private void addComponentNames() {
		orderSizeSpinner.setName("field.size");
		orderTypeCombo.setName("field.order.type");
		destinationCombo.setName("field.combobox.destination");
		accountCombo.setName("field.accounts");
		subAccountCombo.setName("field.sub.account");
		refIDComboBox.setName("field.ref.id");
		expireCombo.setName("field.tif");
		decimalPrecisionCombo.setName( "field.decimal.precision" );
	}

	/**
	 * Saves the user-configured values to the supplied OrderDefaultSet. This explicitly avoids saving values for properties that are not currently
	 * used by this class in FX.
	 */
	@Override
	public OrderDefaultSet saveTo(final OrderDefaultSet defaultSet) {
		// The spinner minimum is 0, so 0 can be saved even though loading raises stored values
		// below 1 to 1.
		defaultSet.setIntProperty("oe.default.initialSize", orderSizeModel.getNumber().intValue());
		defaultSet.setProperty("oe.default.orderType", nullToEmpty((String) orderTypeCombo.getSelectedItem()));
		defaultSet.setProperty("oe.default.tif", nullToEmpty((String) expireCombo.getSelectedItem()));
		defaultSet.setProperty("oe.default.ref.id", nullToEmpty((String) refIDComboBox.getSelectedItem()));
		defaultSet.setBooleanProperty("oe.default.fx.abbreviate.amounts", abbreviateAmounts.isSelected());
		defaultSet.setBooleanProperty("oe.default.fx.custom.qty.toolbar", customQtyToolbar.isSelected());
		defaultSet.setBooleanProperty("oe.default.fx.show.subaccount.selector", showSubaccountSelector.isSelected());
		defaultSet.setBooleanProperty("oe.default.fx.show.refid.selector", showRefIdSelector.isSelected());
		defaultSet.setBooleanProperty("oe.default.fx.close.resting.view.on.send", closeRestingViewOnSendSelector.isSelected());

		// The editable combo holds account objects, the inserted "None" entry or typed text; only
		// account objects use their display name, everything else its string form.
		Object obj = accountCombo.getSelectedItem();
		String scratch;

		if (obj instanceof OEMessageAccount) {
			scratch = ((OEMessageAccount) obj).getDisplayName();
		} else {
			scratch = obj.toString();
		}

		// A literal "None" or a null name is stored as "", so no account is recorded.
		if (null == scratch || scratch.compareTo("None") == 0) {
			scratch = "";
		}

		defaultSet.setProperty("oe.account.name", scratch);
		defaultSet.setProperty("oe.default.decimal.precision", (String) decimalPrecisionCombo.getSelectedItem());

		// When the feature is off the sub-account key is left untouched in the set; a blank or
		// "none" sub-account is saved as "".
		if (subAccountsEnabled()) {
			SubAccount subAccount = (SubAccount) subAccountCombo.getSelectedItem();
			String value = "";

			if(subAccount != null && !subAccount.isNoneSubAccount()) {
				value = subAccount.getSystemKey();
			}

			defaultSet.setProperty("oe.default.subAccount", value);
		}
		
		return defaultSet;
	}

	private String nullToEmpty(final String value) {
        return (value == null) ? "" : value;
    }

    /**
     * Sorting gives LMT then MKT; the selection is cleared and MKT chosen, and initControls later
     * replaces it with the stored order type.
     */
    private void populateOrderTypes() {
		List<String> items = new ArrayList<String>();
		items.add("MKT");
		items.add("LMT");
		Collections.sort(items);
		orderTypeCombo.setModel(new DefaultComboBoxModel<>(items.toArray(new String[items.size()])));
		orderTypeCombo.setSelectedIndex(-1);
		orderTypeCombo.setSelectedItem("MKT");
	}

	/**
	 * Rebuilds the time-in-force list for the selected destination while keeping the previous
	 * choice if the new list still holds it; e.g. with "GTD" chosen and a destination list lacking
	 * GTD, the selection falls back to "FOK".
	 */
	private void populateExpires() {
		String currentExpire = (String)expireCombo.getSelectedItem();
		expireCombo.removeAllItems();
		List<String> expireList = null;
		if(destinationCombo == null){
			expireList = getExpireList(null);
		}else {
			OEFieldDestination destination = null;
			// A null selection, "None" or an unknown name leaves destination null and so gives the
			// fixed FX list; a custom destination uses its parent destination's list.
			Object destObject = getSelectedDestination(destinationCombo);
			// "None" counts as no destination, which gives the fixed FX list.
			if(destObject instanceof OEFieldDestination && destObject != NONE_DESTINATION) {
				destination = (OEFieldDestination) destObject;
			}else if(destObject instanceof CustomDestination){
				destination = ((CustomDestination) destObject).getParentDest();
			}

			expireList = getExpireList(destination);
		}
		if(expireList != null){
			// The fixed list sorts to DAY, FOK, GTC, GTD, IOC.
			Collections.sort(expireList);
			for (String expireString : expireList) {
			expireCombo.addItem(expireString);
			}
		}
		// Clearing first means a previous value absent from the new items leaves index -1, which
		// triggers the FOK fallback below.
		expireCombo.setSelectedIndex(-1);
		expireCombo.setSelectedItem(currentExpire);
		if(expireCombo.getSelectedIndex() == -1){
			expireCombo.setSelectedItem("FOK");
		}
	}

	/**
	 * With no destination it returns the fixed five FX tenors; otherwise it returns the
	 * destination's list from OEView, or an empty list if that call throws.
	 */
	public static final List<String> getExpireList(final OEFieldDestination destination){
		Vector<String> expireCollection = new Vector<String>();

		if(destination == null){
			expireCollection.add("FOK");
			expireCollection.add("IOC");
			expireCollection.add("DAY");
			expireCollection.add("GTC");
			expireCollection.add("GTD");
		}else {
			try {
				expireCollection = OEView.getExpireList(destination);
			} catch (Exception e) {
				// an empty list is returned
			}
		}

		return expireCollection;
}

	/**
	 * Maps the combo selection to a destination object: destination objects pass through, the
	 * string "None" becomes NONE_DESTINATION, and any other item is looked up by its string form
	 * as a custom destination, giving null when none matches.
	 */
	private Object getSelectedDestination(final DestinationComboBox destCB) {
		Object result = null;
		Object selectedItem = destCB.getSelectedItem();

		if ( selectedItem instanceof OEFieldDestination ) {
			result = destCB.getSelectedItem();
		} else if ( null != selectedItem ) {
			if ( "None".equals( selectedItem ) ) {
				result = NONE_DESTINATION;
			} else {
				CustomDestination customDest = CustomDestinationUtils.findCustomDestination(
						selectedItem.toString(), false);
				if ( null != customDest ) {
					result = customDest;
				}
			}
		}

		return result;
	}

	/**
	 * Gives the destination code or custom destination name, or null for "None", no selection or
	 * an unknown item.
	 */
	private String getSelectedDestinationString(final DestinationComboBox destCB) {
		String destString = null;
		Object destField = getSelectedDestination(destCB);
		if ( destField instanceof OEFieldDestination ) {
			destString = ((OEFieldDestination)destField).getDestination();
		} else if ( destField instanceof CustomDestination ) {
			destString = ((CustomDestination)destField).getDestName();
		}

		return destString;
	}

	/**
	 * Rebuilds the time-in-force choices for the newly selected destination.
	 */
	protected void destinationChanged() {
		populateExpires();
	}


	/**
	 * Loads every control from the set; list contents are filled before stored values are
	 * selected, since selecting an item not yet in a combo has no effect.
	 */
	private final void initControls() {
		destinationCombo.setEnabled( false );
		accountCombo.setRenderer(new AccountRenderer());
		accountCombo.setData(OEServerConnection.getAccountCollection().getAccountList());
		accountCombo.insertItemAt(OrderEntryStrings.NONE_STRING, 0);
		accountCombo.setEditable(true);
		// Each account change reloads the ref ID choices for that account.
		accountCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				refIDComboBox.updateDefaultRefIDList(accountCombo.getSelectedAccount(), true);
			}
		});

		initSubAccountCombo();

		// The desktop property can be absent, hence the null check; under the Windows classic look
		// the account editor is made opaque.
		Boolean themeActive = (Boolean) Toolkit.getDefaultToolkit().getDesktopProperty("win.xpstyle.themeActive");

		if (null != themeActive && themeActive.equals(Boolean.FALSE) && OSUtil.isWindows()) {
			JComponent editor = (JComponent) accountCombo.getEditor().getEditorComponent();
			editor.setOpaque(true);
		}

		String accountStr = defaultSet.getProperty("oe.account.name");
		accountCombo.setSelectedAccount(accountStr, OrderEntryStrings.NONE_STRING);
		// Stored sizes below 1 are raised to 1, e.g. a stored 0 starts the spinner at 1 and a
		// stored step of -5 becomes 1.
		int orderSizeValue = Math.max(defaultSet.getIntProperty("oe.default.initialSize", DEFAULT_SIZE), 1);
		int orderSizeIncrementValue = Math.max(defaultSet.getIntProperty("oe.default.size", DEFAULT_SIZE_INCREMENT), 1);
		orderSizeModel = new SpinnerNumberModel(orderSizeValue, 0, Integer.MAX_VALUE, orderSizeIncrementValue);
		orderSizeSpinner.setModel(orderSizeModel);
		orderSizeSpinner.setPreferredSize(new Dimension(100, 20));
		refIDComboBox.setSelectedItem(null);

		refIDComboBox.setSelectedItem(getProperty("oe.default.ref.id"));
		accountCombo.setSelectedAccount(getProperty("oe.account.name"), OrderEntryStrings.NONE_STRING);
		populateOrderTypes();
		setDestinations();
		populateExpires();
		orderTypeCombo.setSelectedItem(getProperty("oe.default.orderType", "MKT"));
		// Applied after populateExpires so the stored tenor replaces the one it kept or defaulted.
		expireCombo.setSelectedItem(getProperty("oe.default.tif", "FOK"));

		abbreviateAmounts.setSelected(getBooleanProperty("oe.default.fx.abbreviate.amounts", true));
		customQtyToolbar.setSelected(getBooleanProperty("oe.default.fx.custom.qty.toolbar", true));
		showSubaccountSelector.setSelected(getBooleanProperty("oe.default.fx.show.subaccount.selector", false));
		showRefIdSelector.setSelected(getBooleanProperty("oe.default.fx.show.refid.selector", false));
		closeRestingViewOnSendSelector.setSelected(getBooleanProperty("oe.default.fx.close.resting.view.on.send", true));
		decimalPrecisionCombo.setSelectedItem(getProperty("oe.default.decimal.precision", "7"));
   	}

	/**
	 * Runs only when sub-accounts are enabled; a stored name that matches no sub-account leaves
	 * nothing selected, which saveTo then stores as "".
	 */
	private void initSubAccountCombo(){
		if(subAccountsEnabled()){
			subAccountCombo.removeAllItems();

	       	List<SubAccount> list = OESubAccountsData.getSubAccountListWithBlank();

	    	if(list != null && list.size() > 0) {
	    		for(SubAccount item :list)
	    			subAccountCombo.addItem(item);
	    	}

	    	String subAccountName = getProperty("oe.default.subAccount");
	    	SubAccount subAccount = OESubAccountsData.getSubAccountByName(subAccountName);

			if(subAccount != null) {
				subAccountCombo.setSelectedItem(subAccount);
			}
			else {
				subAccountCombo.setSelectedIndex(-1);
			}
		}
	}

	/**
	 * This one flag decides whether sub-accounts are loaded, laid out and saved.
	 */
	public static boolean subAccountsEnabled(){
		return OESubAccountsData.isFeatureEnabled();
	}

	/**
	 * The three sections go in a single column placed at NORTH so they keep their preferred
	 * heights.
	 */
	private final void initLayout() {
		CellConstraints cell = new CellConstraints();
		JPanel defaultsPanel = new JPanel(new FormLayout("fill:default:grow", "pref, pref, pref"));

		defaultsPanel.add(createOrderDefaultsPanel(), cell.xy(1, 1));
		defaultsPanel.add(createIncrementDefaultsPanel(), cell.xy(1, 2));
		defaultsPanel.add(createTicketDisplayPanels(), cell.xy(1, 3));

		setLayout(new BorderLayout());
		add(defaultsPanel, BorderLayout.NORTH);
		invalidate();
	}

	/**
	 * Rows 2 to 9 hold up to eight control pairs and row++ moves down one per pair; with
	 * sub-accounts the ref ID ends on row 8, without them on row 7.
	 */
	private JPanel createOrderDefaultsPanel() {
		JPanel result = new JPanel();
		FormLayout layout = new FormLayout(
				"6dlu, left:[140dlu, default]:grow, 6dlu, fill:[120dlu, default, 180dlu], 6dlu",
				"3dlu, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, fill:pref, 3dlu");

		// The row group gives every grouped row the same height, including any left empty.
		layout.setRowGroups(new int[][] { { 2, 3, 4, 5, 6, 7, 8, 9 } });

		result.setLayout(layout);
		result.setBorder(ViewDefaults.getTitleBorder("Order Defaults"));

		int row = 2;
		CellConstraints cell = new CellConstraints();

		result.add(createLabel(OrderEntryStrings.SIZE_STRING, orderSizeSpinner), cell.xy(2, row));
		result.add(orderSizeSpinner, cell.xy(4, row++));
		result.add(createLabel(OrderEntryStrings.ORDER_STRING, orderTypeCombo), cell.xy(2, row));
		result.add(orderTypeCombo, cell.xy(4, row++));
		result.add(createLabel(OrderEntryStrings.DEST_STRING, destinationCombo), cell.xy(2, row));
		result.add(destinationCombo, cell.xy(4, row++));
		result.add(createLabel(OrderEntryStrings.TIF_STRING, expireCombo), cell.xy(2, row));
		result.add(expireCombo, cell.xy(4, row++));
		result.add(createLabel(OrderEntryStrings.ACCOUNT_STRING, accountCombo), cell.xy(2, row));
		result.add(accountCombo, cell.xy(4, row++));

		if (subAccountsEnabled()) {
			result.add(createLabel(OrderEntryStrings.LABEL_SUB_ACCOUNT, subAccountCombo), cell.xy(2, row));
			result.add(subAccountCombo, cell.xy(4, row++));
		}

		result.add(createLabel("Ref. ID", refIDComboBox), cell.xy(2, row));
		result.add(refIDComboBox, cell.xy(4, row++));

		return result;
	}

	private JPanel createIncrementDefaultsPanel(){
		JPanel result = new JPanel();
		result.setLayout(new FormLayout(
				"6dlu, left:default:grow, 6dlu, fill:[60dlu, default], 6dlu",
				"3dlu, fill:pref, 3dlu"
			)
		);
		result.setBorder(ViewDefaults.getTitleBorder("Increment Defaults"));

		int row = 2;
		CellConstraints cell = new CellConstraints();

		result.add(createLabel(OrderEntryStrings.DECIMAL_PRECISION, decimalPrecisionCombo), cell.xy(2, row));
		result.add(decimalPrecisionCombo, cell.xy(4, row++));

		return result;
	}

	/**
	 * Extra width is split 70 to 30 between the three ticket options on the left and the two
	 * selector options on the right.
	 */
	private JPanel createTicketDisplayPanels() {
		CellConstraints cell = new CellConstraints();
		JPanel fxDisplayPanel = new JPanel(new GridLayout(3, 1));

		fxDisplayPanel.add(abbreviateAmounts);
		fxDisplayPanel.add(customQtyToolbar);
		fxDisplayPanel.add(closeRestingViewOnSendSelector);

		JPanel fxDisplayRowsPanel = new JPanel(new GridLayout(2, 1));

		fxDisplayRowsPanel.add(showSubaccountSelector);
		fxDisplayRowsPanel.add(showRefIdSelector);

		FormLayout displayLayout = new FormLayout(
				"fill:default:grow(70), 0dlu, fill:default:grow(30)",
				"top:default:grow");

		JPanel displayPanels = new JPanel(displayLayout);

		displayPanels.setBorder(ViewDefaults.getTitleBorder("FX Ticket Display"));
		displayPanels.add(fxDisplayPanel, cell.xy(1, 1));
		displayPanels.add(fxDisplayRowsPanel, cell.xy(3, 1));

		return displayPanels;
	}

	/**
	 * Controls are filled before layout adds them to panels, and names are assigned last.
	 */
	private final void initGUI() {
		initControls();
		initLayout();
		changeFont(ViewDefaults.dialogFont);
		addComponentNames();
	}

	private void setDestinations() {
		destinationCombo.removeAllItems();

		// Passes the set's ID and the fixed security type 6 through to the shared destination
		// lookup.
		Vector<Object> comboList = getDestinations(defaultSet.getID(), 6, defaults);

		destinationCombo.setModel(new DefaultComboBoxModel<Object>(
				comboList.toArray(new Object[comboList.size()]))  );

		// Selects the stored destination, or the None sentinel when it is not found.
		String destinationString = getProperty("oe.default.destination");

		setDestination(destinationCombo, destinationString);
	}

	/**
	 * Collects server destinations whose exchanges include a forex exchange, adds custom
	 * destinations, sorts, then puts the "None" string first; e.g. A trading forex and B trading
	 * equities only give ["None", A, custom destinations...] in sorted order. If the server lookup
	 * fails, including NoClassDefFoundError, the error is logged and only custom destinations and
	 * "None" remain.
	 */
	public static Vector<Object> getDestinations(String defaultSetID, int securityType, OrderEntryDefaults defaults) {

		OEDestinations destinations = null;
		Enumeration<OEField> enumeration = null;

		try {
			destinations = OEServerConnection.getDestinations();
			if (destinations != null) {
				enumeration = destinations.findDestinations();
			}
		} catch (NoClassDefFoundError ncdfe) {
			StringOut.printException(ncdfe);
		} catch (Exception e) {
			StringOut.printException(e);
		}

		List<OEFieldDestination> destList = new ArrayList<OEFieldDestination>();

		if (enumeration != null) {
			while (enumeration.hasMoreElements()) {
				// Each enumerated element is cast to a destination, so the enumeration must hold
				// only destinations.
				destList.add( (OEFieldDestination)enumeration.nextElement() );
			}
		}

		List<Object> destinationList = new ArrayList<Object>();

		if (destinations != null) {
			for (OEFieldDestination dest : destList) {
				if (dest != null) {
					List<String> exchanges = destinations.findExchanges(dest);
					if (exchanges != null && exchanges.size() > 0) {
						if(isForexSupported(exchanges)) {
							destinationList.add(dest);
						}
					}
				}
			}
		}

		// Sized one larger to leave room for the "None" entry.
		Vector<Object> comboList = new Vector<Object>(destinationList.size() + 1);

		comboList.addAll(destinationList);
		comboList = CustomDestinationUtils.addCustomDests(comboList, defaults,
				securityType, null, CustomDestinationUtils.Context.SETUP);
		Collections.sort(comboList, new OEFieldComparator());

		// Inserted after sorting so "None" stays at index 0 whatever the comparator does.
		comboList.add(0, OrderEntryStrings.NONE_STRING);

		return comboList;
	}

	/**
	 * Gives true at the first forex exchange and false for an empty list.
	 */
	private static boolean isForexSupported(List<String> exchanges) {
		for (String exchange : exchanges) {
			if(ExchangeUtil.isForex(exchange)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts from the None sentinel; a server destination is selected as its object, a custom
	 * destination by its name string, and if the server has no destinations the sentinel is kept.
	 */
	private void setDestination(final DestinationComboBox destinationCombo, final String destinationString) {
		Object itemToSelect = NONE_DESTINATION;

		OEDestinations destinations = OEServerConnection.getDestinations();

		if (null != destinations) {
			OEFieldDestination destination = destinations.findDestination(destinationString);

			if ( destination != null ) {
				itemToSelect = destination;
			} else {
				CustomDestination customDestination = CustomDestinationUtils.findCustomDestination( destinationString, false );

				if ( null != customDestination) {
					itemToSelect = customDestination.getDestName();
				}
			}
		}

		destinationCombo.setSelectedItem( itemToSelect );
	}

	/**
	 * String.matches must match the whole text, so with regex "\\d+" the text "12a" resets the
	 * field to defaultValue.
	 */
	public void numberFieldFocusLost(final JFormattedTextField textField, final String regex, final double defaultValue) {
		String text = textField.getText();

		if (!text.matches(regex)) {
			textField.setValue(defaultValue);
		}
	}

	/**
	 * Returns the set given at construction, not one passed to saveTo.
	 */
	public OrderDefaultSet getOrderDefaultSet() {
		return defaultSet;
	}

	/**
	 * Does nothing: this view reads its set only at construction and writes only through saveTo.
	 */
	@Override
	public void setData(OrderDefaultSet set) {
	}

	@Override
	public void applyToAction() {
	}

	/**
	 * The label is tied to forComp only when one is given, so a null component is allowed.
	 */
	public static JLabel createLabel(final String text, final JComponent forComp ) {
		LAFFocusLabel label = new LAFFocusLabel();

        label.setText( fixLabel( text ));

		if (forComp != null) {
			label.setLabelFor(forComp);
		}

		return label;
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

}
