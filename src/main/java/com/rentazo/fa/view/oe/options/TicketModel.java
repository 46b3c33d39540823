/*
 * Backs an option strategy order ticket view with its order-entry controls: account, destination,
 * algo strategy, expiry term, order type, fill-type toggle and limit price editor. The constructor
 * builds the toolbar first, then the controls, then registers for order-entry message,
 * service-change, view-update and authentication events until dispose removes them. Choosing a
 * destination cascades: the strategy list, expiry terms and order types are rebuilt from the
 * destination's flag tests, and the chosen order type either enables the limit price editor or
 * shows MKT in it. The limit price is held in its own field apart from the editor text and rounded
 * to a configurable number of decimal places. User edits are tracked so the strategy model and
 * later warnings know the price came from the user, and service or login changes reload the
 * destination list and ask the view to reapply its defaults.
 */
package com.rentazo.fa.view.oe.options;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.AuthenticationChangedListener;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.listeners.OEServiceChangedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;
import com.rentazo.fa.view.IncrementEditorRoundingAlert;
import com.rentazo.fa.view.PriceIncrementEditor;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.OETermComboBox;
import com.rentazo.fa.view.oe.OETermFilter;
import com.rentazo.fa.view.oe.OEToolBar;
import com.rentazo.fa.view.oe.OrderTypeComboBox;
import com.rentazo.fa.view.oe.OrderTypeFilter;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.helpers.OEViewUpdateHandler;
import com.rentazo.fa.view.oe.listeners.OEViewUpdateListener;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyTicketView;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyView;
import com.rentazo.fa.view.oe.options.strategy.TargetOptionStrategyTicket;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.fa.view.oe.options.strategy.generator.TargetOptionStrategyModel;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own term and order-type filter and as the handler for the listeners it registers, so
 * one instance serves as both the event target and the filter passed to its combo boxes.
 */
public class TicketModel implements OEMessageReceivedHandler<OEMessageReceivedEvent>, OEServiceChangedHandler, OEViewUpdateHandler,
		OETermFilter, OrderTypeFilter, AuthenticationChangedListener {
	private Logger log = LoggerFactory.getLogger(TicketModel.class);

	private OptionStrategyView ticketView;
	private OEToolBar toolBar;
	private AccountComboBox accountComboBox;
	private PriceIncrementEditor limitPriceField;
	private DestinationComboBox destComboBox;
	private AlgoStrategyComboBox algoStrategyComboBox;

	private OETermComboBox expireTermComboBox;
	private OrderTypeComboBox orderTypeComboBox;
	private JToggleButton fillTypeToggleButton;
	private OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;
	private OEServiceChangedListener serviceChangedListener;
	private OEViewUpdateListener updateListener;
	/**
	 * Replaced by updateDests on each destination reload, so a reference taken earlier can go
	 * stale.
	 */
	protected DefaultComboBoxModel destModel = new DefaultComboBoxModel();
	/**
	 * Reused across reloads: cleared and refilled each time, with the none entry always appended
	 * last.
	 */
	private Vector<Object> destinationCollection;
	/**
	 * Raw destination string from the last non-edit setDefaults call, stored before any algo or
	 * custom mapping is applied.
	 */
	private String defaultDest;
	private String defaultExDest;
	/**
	 * NaN means no limit price; kept apart from the editor text so it can be reapplied when a
	 * non-market order type re-enables the editor.
	 */
	private Double limitPrice = Double.NaN;
	/**
	 * Set only for the duration of clearLimitPriceValue's blanking of the text, so the action and
	 * change listeners skip that programmatic edit.
	 */
	private boolean isBLockLimitPriceListener = false;
	/**
	 * Never below 2; setDefaults refreshes it from the order defaults through
	 * initLimitPriceRoundingDecimalPlaces.
	 */
	private int limitPriceRoundingDecimalPlaces = 2;

	/**
	 * initToolBar must run before initComponents, because setComponentNames reads the account
	 * combo box that initToolBar caches.
	 */
	public TicketModel(OptionStrategyView view) {
		this.ticketView = view;
		initToolBar();
		initComponents();

		addEventListeners();
	}

	@SuppressWarnings("serial")
	private void initComponents() {

		// An empty editor stands for no limit price, so empty values are allowed and the text
		// starts blank.
		limitPriceField = new PriceIncrementEditor(false, true);
		limitPriceField.setAllowEmptyValue(true);
		limitPriceField.setText("");

		limitPriceField.setColumns(8);

		limitPriceField.setAllowNegative(false);
		SpinnerNumberModel model = (SpinnerNumberModel) limitPriceField.getModel();
		model.setMinimum(-1000000.0);

		destComboBox = new DestinationComboBox(null);

		algoStrategyComboBox = new AlgoStrategyComboBox();
		algoStrategyComboBox.setPrototypeDisplayValue("XXXXXXXXX");

		expireTermComboBox = new OETermComboBox(this);
		orderTypeComboBox = new OrderTypeComboBox(this);
		fillTypeToggleButton = new JToggleButton("Part");
		fillTypeToggleButton.setMargin(new Insets(1, 1, 1, 1));

		// Each selection change in these controls reruns its dependency logic; the fill toggle
		// only swaps its label between AON and Part.
		destComboBox.addActionListener(e -> {
			handleDestinationSelectedAction();
		});
		expireTermComboBox.addActionListener(e -> {
			handleExpiresChangedAction();
		});
		orderTypeComboBox.addActionListener(e -> {
			handleOrderTypeChanged();
		});
		fillTypeToggleButton.addActionListener(e -> {
			if (fillTypeToggleButton.isSelected()) {
				fillTypeToggleButton.setText("AON");
			} else {
				fillTypeToggleButton.setText("Part");
			}
		});

		// Records the value when focus arrives and compares on focus loss; a different value marks
		// the price as user-edited. The value read at focus loss is stored even when unchanged,
		// and the flag is never cleared here.
		limitPriceField.getFormattedTextField().addFocusListener(new FocusListener() {
			double previousLimitPrice = 0.0;

			@Override
			public void focusLost(FocusEvent e) {
				// This value is what warnUserLimitPriceRecalculated later quotes as the previous
				// limit price.
				userEditedLimitPriceValue = limitPriceField.getDouble();
				if (previousLimitPrice != userEditedLimitPriceValue) {
					userEditedLimitPrice = true;
					notifyUserEditedLimitPrice();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				previousLimitPrice = limitPriceField.getDouble();
			}
		});

		// Enter in the text field and spinner steps both copy the editor value into limitPrice,
		// unless clearLimitPriceValue is blanking the text.
		limitPriceField.getFormattedTextField().addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				if (!isBLockLimitPriceListener) {
					limitPrice = limitPriceField.getDouble();
					notifyUserEditedLimitPrice();
				}

			}
		});

		limitPriceField.getSpinnerModel().addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				if (!isBLockLimitPriceListener) {
					limitPrice = limitPriceField.getDouble();
					notifyUserEditedLimitPrice();
				}
			}

		});
		setComponentNames();
	}

	/**
	 * Does nothing when the view or its strategy model is absent.
	 */
	private void notifyUserEditedLimitPrice() {
		if (ticketView == null) {
			return;
		}
		OptionStrategyModel model = ticketView.getOptionStrategyModel();
		if (model == null) {
			return;
		}
		// Target strategy models are left untouched, so only ordinary strategy models learn that
		// their limit price was set by the user.
		if (!(model instanceof TargetOptionStrategyModel)) {
			model.setLimitPriceInitialized(true);
		}
	}

	private void setComponentNames() {
		accountComboBox.setName("combobox.account");
		fillTypeToggleButton.setName("button.fill.type");
		destComboBox.setName("combobox.destination");
		algoStrategyComboBox.setName("combobox.ex.dest");

		expireTermComboBox.setName("combobox.expire");
		orderTypeComboBox.setName("combobox.order.type");
		limitPriceField.setName("text.editor.limit.price");
	}

	/**
	 * Disposes the toolbar and then unregisters every listener added in the constructor; the
	 * instance should not receive events afterwards.
	 */
	public void dispose() {
		StringOut.println("TicketMode dispose");
		toolBar.dispose();
		removeEventListeners();
	}

	/**
	 * The update listener is registered under two event names, and removeEventListeners removes it
	 * under both.
	 */
	private void addEventListeners() {
		messageListener = OEMessageReceivedListener.newListener(this, this);
		EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
		serviceChangedListener = new OEServiceChangedListener(this, this);
		EventRegistry.addListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener);
		updateListener = new OEViewUpdateListener(this, this);
		EventRegistry.addListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, updateListener);
		EventRegistry.addListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener);
		OEServerConnectionImpl.addAuthenticationChangedListener(this);
	}

	/**
	 * Each listener is removed through its target, then nulled so a second call skips it; the
	 * authentication listener is removed unconditionally.
	 */
	private void removeEventListeners() {
		if (messageListener != null) {
			EventRegistry.removeListener("OEMessageReceivedEvent", messageListener.getTarget());
			messageListener = null;
		}
		if (serviceChangedListener != null) {
			EventRegistry.removeListener(OEServiceChangedEvent.EVENT_STRING, serviceChangedListener.getTarget());
			serviceChangedListener = null;
		}
		if (updateListener != null) {
			EventRegistry.removeListener(OEViewUpdateListener.ORDER_ENTRY_UPDATE, updateListener.getTarget());
			EventRegistry.removeListener(OEViewUpdateListener.SELECT_ACCOUNT, updateListener.getTarget());
			updateListener = null;
		}
		OEServerConnectionImpl.removeAuthenticationChangedListener(this);
	}

	public OptionStrategyView getTicketView() {
		return ticketView;
	}

	public OEToolBar getToolBar() {
		return toolBar;
	}

	public PriceIncrementEditor getLimitPriceField() {
		return limitPriceField;
	}

	public DestinationComboBox getDestComboBox() {
		return destComboBox;
	}

	public AlgoStrategyComboBox getExDestComboBox() {
		return algoStrategyComboBox;
	}

	public OETermComboBox getExpireComboBox() {
		return expireTermComboBox;
	}

	public OrderTypeComboBox getOrderTypeComboBox() {
		return orderTypeComboBox;
	}

	public JToggleButton getFillTypeRestrictionButton() {
		return fillTypeToggleButton;
	}

	/**
	 * In edit mode only the rounding precision is refreshed, so an order being edited keeps its
	 * own account, destination, term, type and price increment.
	 */
	public void setDefaults(OrderDefaultSet defaults, boolean isEditMode) {
		initLimitPriceRoundingDecimalPlaces(defaults);
		if (!isEditMode) {
			String value;
			Object item;
			log.debug("setting defaults");
			// The account is matched by exact display name against each combo item; an exception
			// from an item is ignored and the search moves on.
			value = defaults.getProperty("oe.account.name");
			log.debug("setting acct= " + value);
			if (value != null && value.trim().length() > 0) {
				for (int i = 0; i < getToolBar().getAccountComboBox().getItemCount(); i++) {
					item = getToolBar().getAccountComboBox().getItemAt(i);
					if (item != null && item instanceof OEMessageAccount) {
						OEMessageAccount acct = (OEMessageAccount) item;
						try {
							if (acct.getDisplayName().compareTo(value) == 0) {
								getToolBar().getAccountComboBox().setSelectedItem(item);
								break;
							}
						} catch (Exception e) {
						}
					}
				}
			}

			value = defaults.getProperty("oe.default.destination");
			log.debug("setting dest= " + value);
			// A value that resolves to an algo destination selects either the custom destination's
			// name or its destination field; any other value is selected as given.
			AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(value, null, false);
			if (algoDest != null) {
				// algo or custom dest
				if (algoDest.isCustomDestination()) {
					getDestComboBox().setSelectedItem(algoDest.getCustomDestination().getDestName());
				} else {
					// algo
					getDestComboBox().setSelectedItem(algoDest.getDestinationField());
				}
			} else {
				getDestComboBox().setSelectedItem(value);
			}
			// The raw property value is stored as the default destination, not the item that was
			// selected.
			setDefaultDest(value);

			value = defaults.getProperty("oe.default.exdest");
			log.debug("setting ex dest= " + value);
			getExDestComboBox().setSelectedItem(value);
			setDefaultExDest(value);

			value = defaults.getProperty("oe.default.tif");
			log.debug("setting expires = " + value);
			getExpireComboBox().setSelectedItem(value);

			value = defaults.getProperty("oe.default.orderType");
			log.debug("setting order type= " + value);
			getOrderTypeComboBox().setSelectedItem(value);

			value = defaults.getProperty("oe.default.part");
			log.debug("setting fill type= " + value);
			// Only the label is set from the property; the toggle's selected state is left as it
			// was.
			getFillTypeRestrictionButton().setText(value);

			// The decimal adjust property becomes the price editor's spinner increment.
			value = defaults.getProperty("oe.default.decimal.adjust");
			double priceAdjust = Double.parseDouble(value);
			OptionStrategyTicketView.log.debug("limit price increment= " + priceAdjust);
			limitPriceField.setPriceIncrement(priceAdjust);

			// Runs last, after the other controls, so the reference ID reflects the same default
			// set.
			updateRefID(defaults);

		}
	}

	/**
	 * The toolbar is shared with the view; three named buttons are taken off it, and only the last
	 * is checked for absence before removal.
	 */
	private void initToolBar() {
		toolBar = new OEToolBar(ticketView);
		accountComboBox = toolBar.getAccountComboBox();
		toolBar.updateAccounts();

		Component c = toolBar.getNamedButton("Pretrade");
		toolBar.removeItem(c);
		c = toolBar.getNamedButton("J.P. Morgan Analytics Login");
		toolBar.removeItem(c);
		c = toolBar.getNamedButton("CustomDefaults");
		if (c != null) {
			toolBar.removeItem(c);
		}
	}

	/**
	 * Looks the account up by display name first, then by name. An empty name or an unknown
	 * account re-applies the current combo selection instead.
	 */
	public void setAccount(String accountName) {
		if (accountName != null && accountName.length() > 0) {
			OEMessageAccount account = OEServerConnection.getAccountCollection().getAccountByDisplayName(accountName);
			if (account == null) {
				account = OEServerConnection.getAccountCollection().getAccountByName(accountName);
			}
			OEToolBar oetb = getToolBar();
			if (account != null && oetb != null) {
				try {
					oetb.setAccountNumber(account.getAccountNumber());
				} catch (Exception e) {
				}
			} else {
				reselectAccount();
			}
		} else {
			reselectAccount();
		}
	}

	/**
	 * Re-applies the current selection, or selects the first entry when nothing is selected; for
	 * example index -1 becomes 0. An empty combo is left alone.
	 */
	private void reselectAccount() {
		OEToolBar oetb = getToolBar();
		if (oetb != null) {
			AccountComboBox comboBox = oetb.getAccountComboBox();
			if (comboBox != null && comboBox.getModel().getSize() > 0) {
				int selectedIndex = comboBox.getSelectedIndex();
				if (selectedIndex < 0) {
					selectedIndex = 0;
				}
				comboBox.setSelectedIndex(selectedIndex);
			}
		}
	}

	/**
	 * The order default set's reference ID wins; when it is empty the global setting is used, and
	 * the toolbar gets an empty string if both are empty.
	 */
	private void updateRefID(OrderDefaultSet orderDefaultSet) {
		String defaultRefID = orderDefaultSet.getProperty("oe.default.ref.id", "");
		if (defaultRefID.isEmpty()) {
			defaultRefID = OESettingsData.getDefaults().getProperty(null, "oe.key.refrence.id", "");
		}
		toolBar.setRefID(defaultRefID);
	}

	public String getDefaultDest() {
		return defaultDest;
	}

	public void setDefaultDest(String defaultDest) {
		this.defaultDest = defaultDest;
	}

	public Object getSelectedDestination() {
		return destComboBox.getSelectedItem();
	}

	/**
	 * Returns the algo destination for the selected destination item, or null if there is none.
	 */
	public AlgoDestination getSelectedAlgoDestination() {
		// A string item other than an empty string or None (any case) is looked up as an algo
		// destination, a field destination is wrapped directly, and anything else yields null.
		Object item = destComboBox.getSelectedItem();
		if (item == null) {
			return null;
		}
		AlgoDestination retAlgoDest = null;
		if (item instanceof String) {
			String destString = (String) item;
			if (!destString.isEmpty() && !destString.equalsIgnoreCase("None")) {
				AlgoDestination algoDest = AlgoStrategyUtil.getAlgoDestination(destString, null, false);
				if (algoDest != null) {
					retAlgoDest = algoDest;
				}
			}
		} else if (item instanceof OEFieldDestination) {
			retAlgoDest = new AlgoDestination((OEFieldDestination) item);
		}
		return retAlgoDest;
	}

	/**
	 * Reruns on every destination selection change.
	 */
	public void handleDestinationSelectedAction() {
		Object selectedItem = getSelectedDestination();
		// Custom destination state is reset first, so a previous custom choice never carries over
		// to the new selection.
		ticketView.resetCustomDestValues();
		// A string other than the none entry is treated as a custom destination name, and
		// processing continues with its parent destination.
		if (selectedItem instanceof String) {
			if (!OrderEntryStrings.NONE_STRING.equals(selectedItem)) {
				ticketView.initCustomDest((String) selectedItem);
				selectedItem = ticketView.getCustomDestParent();
			}
		}
		// The algo strategy is chosen only after the dependencies are rebuilt, because
		// updateExDestList resets that combo's list and selection.
		updateDestinationDependencies(selectedItem);
		if (ticketView.isCustomDestination()) {
			algoStrategyComboBox.setSelectedItem(ticketView.getCustomDestStrategy());
		}
		// The broker strategy panel is refreshed only for the two concrete ticket view types.
		if (ticketView instanceof OptionStrategyTicketView) {
			((OptionStrategyTicketView) ticketView).updateBrokerStrategySettingsPanel();
		} else if (ticketView instanceof TargetOptionStrategyTicket) {
			((TargetOptionStrategyTicket) ticketView).updateBrokerStrategySettingsPanel();
		}
	}

	/**
	 * A field destination rebuilds the strategy, term and order-type lists; null or the none entry
	 * empties all three; any other value leaves them as they are.
	 */
	void updateDestinationDependencies(Object destination) {
		if (destination instanceof OEFieldDestination) {
			OEFieldDestination dest = (OEFieldDestination) destination;
			updateExDestList(dest, true);
			updateExpire(dest, expireTermComboBox);
			updateOrderTypeList(dest, true);
		} else if (destination == null || OrderEntryStrings.NONE_STRING.equals(destination)) {
			expireTermComboBox.removeAllItems();
			algoStrategyComboBox.removeAllItems();
			orderTypeComboBox.removeAllItems();
		}

	}

	/**
	 * Matches on each item's toString; when nothing matches, the current selection is kept.
	 */
	public void setDestination(String destName) {
		DefaultComboBoxModel currentDestModel = (DefaultComboBoxModel) destComboBox.getModel();

		Object dest;
		for (int i = 0; i < currentDestModel.getSize(); i++) {
			dest = currentDestModel.getElementAt(i);
			if (dest.toString().equals(destName)) {
				destComboBox.setSelectedItem(dest);
				return;
			}
		}
	}

	/**
	 * Rebuilds the destination list from the enumeration in order and appends the none entry last,
	 * so for example three destinations produce four items. The defaults argument is not read.
	 */
	protected void updateDests(Enumeration<OEField> dests, DestinationComboBox destinationCombo, OrderEntryDefaults defaults) {
		if (destinationCollection == null) {
			destinationCollection = new Vector<>();
		}
		destinationCollection.clear();
		destinationCombo.removeAllItems();

		Object obj;
		while (dests.hasMoreElements()) {
			obj = dests.nextElement();
			destinationCollection.add(obj);
		}
		destinationCollection.add(OrderEntryStrings.NONE_STRING);
		destModel = new DefaultComboBoxModel(destinationCollection);
		destinationCombo.setDestinationColorList(destinationCollection);
		destinationCombo.setModel(destModel);
		destinationCombo.setEnabled(true);
		log.debug("dests updated with " + destinationCollection.size() + " items");

	}

	public String getDefaultExDest() {
		return defaultExDest;
	}

	public void setDefaultExDest(String defaultExDest) {
		this.defaultExDest = defaultExDest;
	}

	/**
	 * The strategy list comes from the destination's code while the default lookup uses its
	 * display string; useDefault is not read.
	 */
	private void updateExDestList(OEFieldDestination destination, boolean useDefault) {

		String lastExDest = null;

		AlgoStrategyList algoStrategyList = AlgoStrategyUtil.getStrategyList(destination.getDestination(), null, true, false);
		algoStrategyComboBox.setAlgoStrategyList(algoStrategyList);

		// Passing null as the last selection skips the first step of getDefaultExDestSelection.
		// Without a default, the first strategy is selected, or none when the list is empty.
		String defaultSelection = getDefaultExDestSelection(destination.getDisplayString(), algoStrategyList.getDisplayNameList(), lastExDest);
		if (defaultSelection != null) {
			algoStrategyComboBox.setSelectedItem(defaultSelection);
		} else if (algoStrategyComboBox.getItemCount() > 0) {
			algoStrategyComboBox.setSelectedIndex(0);
		} else {
			algoStrategyComboBox.setSelectedIndex(-1);
		}
	}

	/**
	 * Tries in order: the last selection, the preferred ex-destination from the options default
	 * set when the preferred destination equals this one, the destination's own default
	 * ex-destination, and finally the none entry. Each candidate counts only if it appears in
	 * exDestList, and the result is null when none applies.
	 */
	private String getDefaultExDestSelection(String destination, List<String> exDestList, String lastSelection) {
		String selection = null;

		// try to choose an item similar to what was selected previously
		if (Util.isNotEmpty(lastSelection)) {
			if (exDestList.contains(lastSelection)) {
				selection = lastSelection;
			}
		}

		// still no selection, try what came down in the settings
		if (Util.isEmpty(selection)) {
			// Both the destination and the ex-destination preferences are read from the options
			// default set, not from the set passed to setDefaults.
			OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
			String prefDest = oeDefaults.getProperty(OrderEntryDefaults.getDefaultOptionsSetID(), "oe.default.destination");
			if (Util.equals(destination, prefDest)) {
				String prefExDest = oeDefaults.getProperty(OrderEntryDefaults.getDefaultOptionsSetID(), "oe.default.exdest");
				if (Util.isNotEmpty(prefExDest) && exDestList.contains(prefExDest)) {
					selection = prefExDest;
				}
			}
		}

		// still no selection, try the default ex. destination setting
		if (Util.isEmpty(selection)) {
			String defaultExDest = OEDestinations.getDefaultExDestination(destination, exDestList);
			if (Util.isNotEmpty(defaultExDest) && exDestList.contains(defaultExDest)) {
				selection = defaultExDest;
			}
		}

		// next selection choice: choose the none entry if it's there
		if (Util.isEmpty(selection) && exDestList.contains(OrderEntryStrings.NONE_STRING)) {
			selection = OrderEntryStrings.NONE_STRING;
		}

		return selection;
	}

	/**
	 * Acts only when GTD is selected.
	 */
	void handleExpiresChangedAction() {
		if (expireTermComboBox.isGTD()) {
			boolean showTime = true;
			Object selectedItem = destComboBox.getSelectedItem();
			if (selectedItem instanceof OEFieldDestination) {
				OEFieldDestination dest = (OEFieldDestination) selectedItem;
				// GTD is offered when either of the two flag tests used in getExpireList passes;
				// the time part is hidden only when GTD is available through the second test
				// alone.
				if (!dest.allows(0x200) && dest.allows3(0x2000)) {
					showTime = false;
				}
			}
			expireTermComboBox.setGTD(null, showTime);
		}
	}

	/**
	 * Keeps the previous term where the new list still has it; otherwise the first entry is
	 * selected.
	 */
	private void updateExpire(OEFieldDestination destination, OETermComboBox cboExpire) {
		Object saveExpire = cboExpire.getSelectedItem();
		cboExpire.setSelectedIndex(-1);
		cboExpire.removeAllItems();
		Vector<String> expireList = getExpireList(destination);
		// DAY is always present and sorts before every other term code added here, so the fallback
		// at index 0 is always DAY.
		Collections.sort(expireList);
		cboExpire.setModel(new DefaultComboBoxModel(expireList));
		// Always have a valid selection by default
		cboExpire.setSelectedIndex(-1);
		// If the saved item is not in the new list it may not end up selected, and the index check
		// below then chooses the fallback.
		if (saveExpire != null) {
			cboExpire.setSelectedItem(saveExpire);
		}
		if (cboExpire.getSelectedIndex() == -1 && cboExpire.getItemCount() > 0) {
			cboExpire.setSelectedIndex(0);
		}
	}

	/**
	 * DAY is always offered; each further term is added only when its flag test on the destination
	 * passes, and the list is sorted later by updateExpire.
	 */
	private Vector<String> getExpireList(OEFieldDestination destination) {
		Vector<String> expireCollection = new Vector<String>();
		expireCollection.add("DAY");
		if (destination.allows(0x80)) {
			expireCollection.add("GTC");
		}
		if (destination.allows(0x20000)) {
			expireCollection.add("OPG");
		}
		if (destination.allows3(0x200)) {
			expireCollection.add("FAK");
		}
		if (destination.allows(0x100)) {
			expireCollection.add("FOK");
		}
		if (destination.allows(0x40000)) {
			expireCollection.add("IOC");
		}
		if (destination.allows(0x200) || destination.allows3(0x2000)) {
			expireCollection.add("GTD");
		}
		if (destination.allows(0x4000)) {
			expireCollection.add("DAY+");
		}
		if (destination.allows(0x800)) {
			expireCollection.add("GTT");
		}
		if (destination.allows2(0x2000000)) {
			expireCollection.add("GTX");
		}
		if (destination.allows2(0x000100)) {
			expireCollection.add("NOW");
		}
		if (destination.allows2(0x80000)) {
			expireCollection.add("EXP");
		}
		return expireCollection;
	}

	/**
	 * Accepts every term, so the term combo box never disables an item.
	 */
	@Override
	public boolean enableTermItem(String valueStr) {
		return true;
	}

	/**
	 * The limit price editor changes only when a field order type and a field destination are both
	 * selected; otherwise it keeps its current state.
	 */
	void handleOrderTypeChanged() {
		Object itemObj = orderTypeComboBox.getSelectedItem();
		if (itemObj instanceof OEFieldOrderType) {
			OEFieldOrderType field = (OEFieldOrderType) itemObj;

			Object destObject = destComboBox.getSelectedItem();
			if (destObject != null && destObject instanceof OEFieldDestination) {
				boolean isMkt = OEFieldOrderType.isDisplayAsMKT(field.getInteger());
				setPriceEnabled(isMkt);
			}
		}
	}

	/**
	 * A non-market type re-enables the editor and redisplays the stored price through
	 * setLimitPriceValue. A market type shows MKT and disables the editor, while limitPrice stays
	 * stored for later.
	 */
	private void setPriceEnabled(boolean isMkt) {
		if (!isMkt) {
			limitPriceField.setEnabled(true);
			// Reapply the saved value; it is cleared first so the setter starts from an empty state.
			double lPrice = limitPrice;
			limitPrice = Double.NaN;
			setLimitPriceValue(lPrice);
		} else {
			limitPriceField.setText("MKT");
			limitPriceField.setEnabled(false);
		}
	}

	/**
	 * Order types come from the destination's flag tests and are sorted with OEFieldComparator;
	 * the first entry is selected when nothing is selected. useDefault is not read.
	 */
	private void updateOrderTypeList(OEFieldDestination destination, boolean useDefault) {
		orderTypeComboBox.removeAllItems();

		Vector<OEFieldOrderType> orderTypeList = getOrderTypeList(destination);
		Collections.sort(orderTypeList, new OEFieldComparator());
		orderTypeComboBox.setModel(new DefaultComboBoxModel(orderTypeList));

		if (orderTypeComboBox.getSelectedIndex() == -1 && orderTypeComboBox.getItemCount() > 0) {
			orderTypeComboBox.setSelectedIndex(0);
		}

		// Called directly so the editor state matches the new list whether or not the combo fired
		// an action event.
		handleOrderTypeChanged();
	}

	/**
	 * Each flag test that passes adds one order type code, so the list holds zero to four entries.
	 */
	private Vector<OEFieldOrderType> getOrderTypeList(OEFieldDestination destination) {
		Vector<OEFieldOrderType> orderTypeCollection = new Vector<OEFieldOrderType>();
		if (destination.allows(0x8)) {
			orderTypeCollection.add(new OEFieldOrderType(0));
		}
		if (destination.allows(0x10)) {
			orderTypeCollection.add(new OEFieldOrderType(1));
		}
		if (destination.allows(0x40)) {
			orderTypeCollection.add(new OEFieldOrderType(2));
		}
		if (destination.allows(0x80000)) {
			orderTypeCollection.add(new OEFieldOrderType(3));
		}

		return orderTypeCollection;
	}

	/**
	 * Matches on each item's toString; the first match is selected, and no match leaves the
	 * selection unchanged.
	 */
	public void setOrderType(String orderType) {
		Object object;
		for (int i = 0; i < orderTypeComboBox.getModel().getSize(); i++) {
			object = orderTypeComboBox.getModel().getElementAt(i);
			if (object.toString().equals(orderType)) {
				orderTypeComboBox.setSelectedItem(object);
				break;
			}
		}
	}

	/**
	 * Accepts every order type.
	 */
	@Override
	public boolean enableOrderTypeItem(OEFieldOrderType orderType) {
		return true;
	}

	@Override
	public void handleMessage(OEMessageReceivedEvent event) {
		OEMessage message = event.getMessage();
		int type = message.getID();
		switch (type) {
		default:
			return;
		}
	}

	/**
	 * Defers the reload through InvokeLater; service changes and authentication changes both use
	 * this path.
	 */
	public void updateServiceLater() {
		new InvokeLater() {
			@Override
			public void run() {
				updateService();
			}
		}.invoke();
	}

	/**
	 * Reloads the destination list from the active service named in the global services setting,
	 * then asks the view to reapply its defaults against the new list.
	 */
	public void updateService() {
		log.debug(hashCode() + " Updating service");

		OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
		String serviceProp = globalDefaults.getProperty(null, "oe.key.services");
		OEMessage currentService = OEServerConnection.getActiveService(serviceProp);
		// 142 is the destination field id
		updateDests(currentService.findFields(142), destComboBox, globalDefaults);
		ticketView.applyDefaults();
	}

	@Override
	public void handleServiceMessage(OEServiceChangedEvent event) {
		final String service = (String) event.getService();
		// Only the global defaults change reloads the service; every other service name is
		// ignored.
		if (service.equalsIgnoreCase("global.defaults.changed")) {
			updateServiceLater();
		}
	}

	@Override
	public void handleUpdate(UpdateReceivedEvent event) {
	}

	@Override
	public void authenticationChanged() {
		updateServiceLater();
	}

	/**
	 * Returns true if the given value is zero within a small tolerance.
	 */
	private boolean isDoubleZero(double value) {
		// Tolerance is 5e-9; for example 1e-10 counts as zero, while 1e-8 does not.
		return Math.abs(value) < 5e-9;
	}

	/**
	 * Sets the current limit price value.
	 *
	 */
	public void setLimitPriceValue(double inLimitPrice) {
		// The stored value is updated even when the editor is disabled, so a later non-market
		// order type can redisplay it.
		log.debug("limit price set to: " + inLimitPrice);
		this.limitPrice = inLimitPrice;
		if (limitPriceField.isEnabled()) {
			// limitPrice was just set to the input, so a NaN input leaves the text blank, and so
			// does disabled market data.
			if (!UserData.getMasterUser().isMarketDataDisabled() && !limitPrice.isNaN()) {
				if (!Double.isNaN(inLimitPrice)) {
					if (!isDoubleZero(inLimitPrice)) {
						// Nonzero prices are rounded to limitPriceRoundingDecimalPlaces. For
						// example, with 2 places a price of 1.2 rounds to itself and no popup
						// appears, while a price with a third nonzero decimal differs from its
						// rounded value by more than the tolerance, so the rounded value is stored
						// and a deferred popup shows both values.
						double roundedPrice = Util.round(inLimitPrice, limitPriceRoundingDecimalPlaces);
						if (!isDoubleZero(inLimitPrice - roundedPrice)) {
							final double unroundedPrice = inLimitPrice;
							this.limitPrice = roundedPrice;
							// Alert the user that their limit price was rounded
							final String p1 = limitPriceField.getCurrentNumberFormat().format(unroundedPrice);
							final String p2 = limitPriceField.getCurrentNumberFormat().format(roundedPrice);
							final IncrementEditorRoundingAlert alert = new IncrementEditorRoundingAlert(limitPriceField, ("Limit Price " + p1 + " was rounded to " + p2));
							SwingUtilities.invokeLater(() -> {
								alert.showRoundedAlertPopup();
							});
						}
					}
				}
				StringOut.println("Ticket Model - setting limit price to: " + this.limitPrice);
				// The text always shows the stored value, so after rounding it shows the rounded
				// price.
				limitPriceField.setText(limitPriceField.getCurrentNumberFormat().format(this.limitPrice));
			} else {
				limitPriceField.setText("");
			}
		}
	}

	/**
	 * Unlike setLimitPriceValue, this blanks the text with the listeners blocked, so the cleared
	 * text is not read back into limitPrice.
	 */
	public void clearLimitPriceValue() {
		log.debug("limit price cleared ");
		this.limitPrice = Double.NaN;
		if (limitPriceField.isEnabled()) {
			isBLockLimitPriceListener = true;
			this.limitPriceField.setText("");
			isBLockLimitPriceListener = false;
		}
	}

	/**
	 * Set when a focus loss finds a changed value, and cleared once the recalculation warning has
	 * been shown.
	 */
	private boolean userEditedLimitPrice = false;
	private double userEditedLimitPriceValue = 0.0;

	public boolean isUserEditedLimitPrice() {
		return userEditedLimitPrice;
	}

	public void setUserEditedLimitPrice(boolean b) {
		userEditedLimitPrice = b;
	}

	public double getUserEditedLimitPriceValue() {
		return userEditedLimitPriceValue;
	}

	/**
	 * Resets to 2, then parses the decimal places property; unparsable text keeps 2 and values
	 * below 2 are raised to 2. For example, "1" gives 2 and "4" gives 4.
	 */
	private void initLimitPriceRoundingDecimalPlaces(OrderDefaultSet defaults) {
		limitPriceRoundingDecimalPlaces = 2;
		if (defaults != null) {
			String value = defaults.getProperty("oe.default.decimal.places", "2");
			try {
				limitPriceRoundingDecimalPlaces = Integer.parseInt(value);
			} catch (Exception e) {
			}
		}
		if (limitPriceRoundingDecimalPlaces < 2) {
			limitPriceRoundingDecimalPlaces = 2;
		}

		OptionStrategyTicketView.log.debug("limit price rounding decimal places= " + limitPriceRoundingDecimalPlaces);
	}

	/**
	 * Warns only after a user edit: it quotes the value captured at the last focus loss, shows the
	 * popup later on the event thread at a fixed offset, and clears the flag so each edit is
	 * reported once.
	 */
	public void warnUserLimitPriceRecalculated() {
		if (isUserEditedLimitPrice()) {
			final String previousLimitPrice = getLimitPriceField().getCurrentNumberFormat().format(getUserEditedLimitPriceValue());
			final String warning = "Order attributes updated. Limit Price recalculated from " + previousLimitPrice + ".";
			StringOut.println(warning);
			SwingUtilities.invokeLater(() -> {
				new IncrementEditorRoundingAlert(getLimitPriceField(), warning, -160, -20).showRoundedAlertPopup();
			});
			setUserEditedLimitPrice(false);
		}
	}
}
