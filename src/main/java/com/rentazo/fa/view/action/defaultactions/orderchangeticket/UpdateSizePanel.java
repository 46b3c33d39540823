package com.rentazo.fa.view.action.defaultactions.orderchangeticket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.plugin.targetManager.TargetPlugin;
import com.rentazo.fa.resources.FieldIDBundle;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.action.ActionUtil;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NVIntegerField;
import com.rentazo.fa.view.oe.currencies.CurrencyCodeComboBox;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Update order size screen.
 */
class UpdateSizePanel extends JPanel {
	// static fields
	protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());

	private final String SIZE_LABEL = theStringBundle.getString("USP_Size");
	private final String NOTIONAL_AMOUNT_LABEL = theStringBundle.getString("USP_Notional_Amount");
	private final String SIZE_INC_DEC_LABEL = theStringBundle.getString("USP_Size_Inc_Dec");
	private final String LOTS_INC_DEC_LABEL = theStringBundle.getString("USP_Lots_Inc_Dec");
	private final String UPDATE_SIZE_LABEL = theStringBundle.getString("USP_Update_Size");
	private final String STATIC_SIZE_ITEM = theStringBundle.getString("USP_Static_Size_Item");
	private final String STATIC_NOTIONAL_AMOUNT_ITEM = theStringBundle.getString("USP_Static_Notional_Amount_Item");
	private final String NOTIONAL_INC_DEC_ITEM = theStringBundle.getString("USP_Notional_Inc_Dec_Item");
	private final String STATIC_INC_DEC_SIZE_ITEM = theStringBundle.getString("USP_Static_Inc_Dec_Size_Item");
	private final String LOT_INC_DEC_SIZE_ITEM = theStringBundle.getString("USP_Lot_Inc_Dec_Size_Item");
	private final String INC_LABEL = theStringBundle.getString("Generic_Inc");
	private final String DEC_LABEL = theStringBundle.getString("Generic_Dec");
	/**
	 * This text is not taken from the resource bundle. The combo listener matches the selected
	 * item against this exact string, double space included, and it is also the target sub-panel's
	 * border title.
	 */
	private final String TARGET_QTY_ITEM = "Target  Quantity / Leaves";

	private static final String BID_STR = FieldIDBundle.BID_STRING;
	private static final String ASK_STR = FieldIDBundle.ASK_STRING;
	private static final String MID_STR = FieldIDBundle.MID_STRING;
	private static final String LAST_STR = FieldIDBundle.LAST_STRING;
	private static final String PCLOSE_STR = FieldIDBundle.PCLOSE_STRING;
	private static final String LAST_PLUS_STR = FieldIDBundle.LAST_PLUS_STRING;

	/**
	 * This order is the combo order. Field initializers run in textual order, so the label fields
	 * above are already set when this array is built. The listener tells items apart by string
	 * equality only.
	 */
	private final String[] sizeSelections = { STATIC_SIZE_ITEM, STATIC_NOTIONAL_AMOUNT_ITEM, NOTIONAL_INC_DEC_ITEM,
		STATIC_INC_DEC_SIZE_ITEM, LOT_INC_DEC_SIZE_ITEM };
	private final String[] priceSelections = { ASK_STR, BID_STR, LAST_STR, LAST_PLUS_STR, MID_STR, PCLOSE_STR };
	/**
	 * These are the rounding choices for the target sub-panel. loadFrom restores a stored rounding
	 * only when its decimal string is one of these. Any other value, such as 20, leaves "1"
	 * selected.
	 */
	private final String[] roundingSelections = { "1", "5", "10", "25", "50", "100", "1000" };

	// members
	private CellConstraints cell = new CellConstraints();
	private JComboBox sizeTypesCB = null;
	private StaticSizePanel staticSizePanel = null;
	private StaticNotionalAmountPanel staticNotionalAmountPanel = null;
	private NotionalIncDecPanel notionalIncDecPanel = null;
	private StaticIncDecSizePanel staticIncDecSizePanel = null;
	private LotIncDecSizePanel lotIncDecSizePanel = null;
	private TargetQuantityPercentPanel targetQuantityPercentPanel = null;

	private JPanel controlsPanel = null;
	private JPanel currentActivePanel = null;
	private boolean changeTicket = false; // we use this just to tell if this section is for the order change ticket,
	// which diffs in layout
	private boolean isUpdateTargetAction = false;
	private int sharesAttributeId;
	private int operatorAttributeId;
	private int useTargetAttributeId;
	private int numLotsAttributeId;
	private int notionalFlagAttributeId;
	private int notionalIncDecFlagAttributeId;
	private int notionalAmountAttributeId;
	private int notionalCurrencyAttributeId;
	private int notionalCalculationAttributeId;
	private int notionalRoundingAttributeId;

	/**
	 * constructor
	 */
	public UpdateSizePanel(NeoPlugin neoPlugin, boolean changeTicket) {
		this(neoPlugin, changeTicket, false);
	}

	/**
	 * Instantiates a new update size panel.
	 * 
	 * @param neoPlugin
	 *            the neo plugin
	 * @param changeTicket
	 *            the change ticket
	 * @param isTargetAction
	 *            the is target action
	 */
	public UpdateSizePanel(NeoPlugin neoPlugin, boolean changeTicket, boolean isTargetAction) {
		this.changeTicket = changeTicket;
		this.isUpdateTargetAction = isTargetAction;
		// init must run first. updatePanelFromAction fills the sub-panels and selects a combo
		// item, which needs the combo, its listener and the attribute ids set up in init.
		init();
		updatePanelFromAction(neoPlugin);
	}

	/**
	 * Inits the.
	 */
	private void init() {
		// The two modes store the same roles under different attribute ids. The rest of this class
		// reads them through these fields. The one exception is the type attribute 64775, which
		// only the update target action writes.
		if (isUpdateTargetAction) {
			// attribute ids of the update target action
			sharesAttributeId = 64776;
			operatorAttributeId = 64777;
			// The update target action has no use-target attribute, so updateActionFromPanel
			// removes 64775 in its place.
			useTargetAttributeId = -1;
			numLotsAttributeId = 64779;
			notionalFlagAttributeId = 64780;
			notionalIncDecFlagAttributeId = 64785;
			notionalAmountAttributeId = 64781;
			notionalCurrencyAttributeId = 64782;
			notionalCalculationAttributeId = 64783;
			notionalRoundingAttributeId = 64784;
		} else {
			// attribute ids of the order actions
			sharesAttributeId = 22;
			operatorAttributeId = 61742;
			useTargetAttributeId = 65237;
			numLotsAttributeId = 65173;
			notionalFlagAttributeId = 61743;
			notionalIncDecFlagAttributeId = 64786;
			notionalAmountAttributeId = 61747;
			notionalCurrencyAttributeId = 61748;
			notionalCalculationAttributeId = 61749;
			notionalRoundingAttributeId = 61750;
		}

		// initialize controls
		initControls();

		// setup control layout
		initLayout();

		// initialize listeners
		initListeners();

		// set the names for all swing records
		setComponentNames();

		// set special fonts
		View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
	}

	/**
	 * Inits the controls.
	 */
	private void initControls() {
		this.staticSizePanel = new StaticSizePanel();
		this.staticNotionalAmountPanel = new StaticNotionalAmountPanel();
		this.notionalIncDecPanel = new NotionalIncDecPanel();
		this.staticIncDecSizePanel = new StaticIncDecSizePanel();
		this.lotIncDecSizePanel = new LotIncDecSizePanel();

		// share types: create CB
		List<String> items = new ArrayList<String>(Arrays.asList(sizeSelections));
		// The change ticket does not offer the two notional modes.
		if (changeTicket) {
			// remove the ones that will not ever change
			items.remove(STATIC_NOTIONAL_AMOUNT_ITEM);
			items.remove(NOTIONAL_INC_DEC_ITEM);
		}

		// Are the Open Order Target Quantity features to be enabled?
		if ((TargetPlugin.isFeatureEnabled()) && (!isUpdateTargetAction)) {
			// Yes, add the item

			targetQuantityPercentPanel = new TargetQuantityPercentPanel(changeTicket);
			// The target sub-panel is created only here, when the target feature is enabled and
			// this is not the update target action. Its item is appended after the fixed modes.
			items.add(TARGET_QTY_ITEM);
		}
		// create CB
		this.sizeTypesCB = new JComboBox();
		this.sizeTypesCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));
	}

	/**
	 * Inits the layout.
	 */
	private void initLayout() {
		// init panel to hold controls
		this.controlsPanel = new JPanel(new BorderLayout());

		// initialize our main layout
		NLabel headerLabel = new NLabel(this.UPDATE_SIZE_LABEL);
		headerLabel.setFontBold();
		// The header sits in row 2, the mode combo in row 4 and the sub-panel holder in row 6,
		// which is the only row that grows.
		this.setLayout(new FormLayout("5dlu, fill:default:grow, 5dlu", "1dlu, default, 5dlu, default, 10dlu, fill:default:grow, 5dlu"));
		this.add(headerLabel, this.cell.xy(2, 2));
		this.add(this.sizeTypesCB, this.cell.xy(2, 4, "C,C"));
		this.add(this.controlsPanel, this.cell.xy(2, 6));

	}

	/**
	 * Inits the listeners.
	 */
	private void initListeners() {
		// This listener is the only place that swaps sub-panels. It is added after the combo model
		// is set, so building the model installs nothing. The first sub-panel appears when
		// updatePanelFromAction selects an item. With a null action or null attributes, no
		// sub-panel is installed and currentActivePanel stays null.
		this.sizeTypesCB.addActionListener(new ActionListener() {

			/*
			 * (non-Javadoc)
			 * @see
			 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			public void actionPerformed(ActionEvent e) {
				Object obj = e.getSource();
				if (obj instanceof JComboBox) {
					String selectedItem = (String) sizeTypesCB.getSelectedItem();
					if (selectedItem.equals(STATIC_SIZE_ITEM)) {
						setCurrentActivePanel(staticSizePanel);
					} else if (selectedItem.equals(STATIC_NOTIONAL_AMOUNT_ITEM)) {
						setCurrentActivePanel(staticNotionalAmountPanel);
					} else if (selectedItem.equals(NOTIONAL_INC_DEC_ITEM)) {
						setCurrentActivePanel(notionalIncDecPanel);
					} else if (selectedItem.equals(STATIC_INC_DEC_SIZE_ITEM)) {
						setCurrentActivePanel(staticIncDecSizePanel);
					} else if (selectedItem.equals(LOT_INC_DEC_SIZE_ITEM)) {
						setCurrentActivePanel(lotIncDecSizePanel);
					} else if (selectedItem.equals(TARGET_QTY_ITEM)) {
						setCurrentActivePanel(targetQuantityPercentPanel);
					}
				}
			}
		});
	}

	/**
	 * Sets the current active panel.
	 * 
	 * @param panel
	 *            the new current active panel
	 */
	private void setCurrentActivePanel(JPanel panel) {
		// Only one sub-panel is attached at a time, in the centre of the BorderLayout. The
		// container changes after it may already be visible, so it is invalidated and the whole
		// panel is revalidated and repainted.
		if (this.currentActivePanel != null) {
			this.controlsPanel.remove(this.currentActivePanel);
		}
		this.controlsPanel.add(panel);
		currentActivePanel = panel;

		this.controlsPanel.invalidate();
		this.validate();
		this.repaint();
	}

	/**
	 * Sets the component names.
	 */
	private void setComponentNames() {
		this.sizeTypesCB.setName("cb.size.types");
	}

	/**
	 * Sets the notional amount panel.
	 * 
	 * @param attributes
	 *            the attributes
	 * @param notionalAmountAttribute
	 *            the notional amount attribute
	 */
	private void setNotionalAmountPanel(OrderAttributes attributes, DoubleAttribute notionalAmountAttribute) {
		// notional amount
		Double notinalAmount = notionalAmountAttribute.getDouble();
		// Double.toString shows the amount in Java's format, for example 1500.0, or 1.5E7 for
		// 15000000.
		staticNotionalAmountPanel.setNotionalAmount(notinalAmount.toString());
		staticNotionalAmountPanel.setDefaultNotionalAmount(notinalAmount);

		{
			// notional currency
			StringAttribute currencyAttribute = (StringAttribute) attributes.get(this.notionalCurrencyAttributeId);
			if (currencyAttribute != null) {
				String currencyString = currencyAttribute.getString();
				// updateActionFromPanel stores the currency by its ID, which is looked up here.
				Currency currency = Currencies.getCurrencyByID(currencyString);
				staticNotionalAmountPanel.setCurrency(currency);
			}
		}

		{
			// calculation
			StringAttribute calculationAttribute = (StringAttribute) attributes.get(this.notionalCalculationAttributeId);
			if (calculationAttribute != null) {
				// The stored string is one of the priceSelections items. On this non-editable
				// combo, a string not in the list leaves the current selection unchanged.
				staticNotionalAmountPanel.setCalculation(calculationAttribute.getString());
			}

		}

		// Selecting the item fires the combo's action listener, which installs this sub-panel.
		// JComboBox fires the event even when the item is already selected.
		sizeTypesCB.setSelectedItem(STATIC_NOTIONAL_AMOUNT_ITEM);
	}

	/**
	 * Sets the notional inc dec amount panel.
	 * 
	 * @param attributes
	 *            the attributes
	 * @param notionalAmountAttribute
	 *            the notional amount attribute
	 * @param operatorAttribute
	 *            the operator attribute
	 */
	private void setNotionalIncDecAmountPanel(OrderAttributes attributes, DoubleAttribute notionalAmountAttribute,
			IntegerAttribute operatorAttribute) {
		// notional amount
		Double notinalAmount = notionalAmountAttribute.getDouble();
		notionalIncDecPanel.setNotionalAmount(notinalAmount.toString());
		notionalIncDecPanel.setDefaultNotionalAmount(notinalAmount);

		{
			// notional currency
			StringAttribute currencyAttribute = (StringAttribute) attributes.get(this.notionalCurrencyAttributeId);
			if (currencyAttribute != null) {
				String currencyString = currencyAttribute.getString();
				Currency currency = Currencies.getCurrencyByID(currencyString);
				notionalIncDecPanel.setCurrency(currency);
			}
		}

		{
			// calculation
			StringAttribute calculationAttribute = (StringAttribute) attributes.get(this.notionalCalculationAttributeId);
			if (calculationAttribute != null) {
				notionalIncDecPanel.setCalculation(calculationAttribute.getString());
			}

		}

		{
			// operator
			if (operatorAttribute != null) {
				// The operator is an index into { INC_LABEL, DEC_LABEL }, where 0 selects
				// INC_LABEL and 1 selects DEC_LABEL. It is stored as that index, so reordering the
				// operator choices changes the meaning of saved actions.
				int index = operatorAttribute.getInteger();
				notionalIncDecPanel.setSharesOperatorIndex(index);
			}
		}

		sizeTypesCB.setSelectedItem(NOTIONAL_INC_DEC_ITEM);
	}

	/**
	 * Update panel from action.
	 * 
	 * @param action
	 *            the action
	 */
	private void updatePanelFromAction(NeoPlugin action) {
		if (action != null) {
			// retrieve attributes
			OrderAttributes attributes = (OrderAttributes) action.getAttributes();

			if (attributes != null) {

				// check all pertinent attributes
				DoubleAttribute notionalAmountAttribute = (DoubleAttribute) attributes.get(this.notionalAmountAttributeId);
				IntegerAttribute sharesAttribute = (IntegerAttribute) attributes.get(this.sharesAttributeId);
				IntegerAttribute operatorAttribute = (IntegerAttribute) attributes.get(this.operatorAttributeId);
				BooleanAttribute isNotionalAttribute = (BooleanAttribute) attributes.get(this.notionalFlagAttributeId);
				BooleanAttribute isNotionalIncDecAttribute = (BooleanAttribute) attributes.get(this.notionalIncDecFlagAttributeId);
				BooleanAttribute useTargetAttribute = (BooleanAttribute) attributes.get(this.useTargetAttributeId);
				IntegerAttribute numLotsAttribute = (IntegerAttribute) attributes.get(this.numLotsAttributeId);

				// The order of these tests decides the mode when several attributes are present:
				// target, then notional inc/dec, then plain notional, then shares with operator,
				// then lots with operator. An action holding shares, lots and an operator loads as
				// static inc/dec. One holding both notional flags, an amount and an operator loads
				// as notional inc/dec. Only presence is tested, so a use-target attribute that is
				// false still selects the target mode.
				if (useTargetAttribute != null && targetQuantityPercentPanel != null) {
					// Yes, this is a target size order
					sizeTypesCB.setSelectedItem(TARGET_QTY_ITEM);
					targetQuantityPercentPanel.loadFrom(attributes);
				} else if (isNotionalIncDecAttribute != null && notionalAmountAttribute != null && operatorAttribute != null) {
					setNotionalIncDecAmountPanel(attributes, notionalAmountAttribute, operatorAttribute);
				} else if (isNotionalAttribute != null && notionalAmountAttribute != null) {
					setNotionalAmountPanel(attributes, notionalAmountAttribute);
				} else if (sharesAttribute != null && operatorAttribute != null) {
					// shares
					Integer shares = sharesAttribute.getInteger();
					staticIncDecSizePanel.setShares(shares.toString());
					staticIncDecSizePanel.setDefaultShares(shares);

					// shares operator
					int index = operatorAttribute.getInteger();
					staticIncDecSizePanel.setSharesOperatorIndex(index);

					// static share incremental/decremental
					sizeTypesCB.setSelectedItem(STATIC_INC_DEC_SIZE_ITEM);

				} else if (numLotsAttribute != null && operatorAttribute != null) {
					// num lots
					Integer lots = numLotsAttribute.getInteger();
					lotIncDecSizePanel.setNumLots(lots.toString());
					lotIncDecSizePanel.setDefaultLots(lots);

					// num lots shares operator
					int index = operatorAttribute.getInteger();
					lotIncDecSizePanel.setOperatorIndex(index);

					// lot incremental/decremental
					sizeTypesCB.setSelectedItem(LOT_INC_DEC_SIZE_ITEM);
				} else {
					// This is the fallback mode. Without a shares attribute, the field keeps its
					// initial 0.
					if (sharesAttribute != null) {
						// shares
						Integer shares = sharesAttribute.getInteger();
						staticSizePanel.setShares(shares.toString());
						staticSizePanel.setDefaultShares(shares);
					}

					// static share size
					sizeTypesCB.setSelectedItem(STATIC_SIZE_ITEM);
				}
			}
		}
	}

	/**
	 * note: we have to remove any pre-existing attribute values that may exist in order to edit because in most cases,
	 * the attribute list will differ.
	 * 
	 * @param action
	 *            the action
	 */
	public void updateActionFromPanel(NeoPlugin action) {
		// Every size attribute of every mode is removed before the active sub-panel writes its own
		// set. updatePanelFromAction picks the mode by which attributes are present, so a notional
		// flag left from an earlier edit would reload a static size action as notional.
		if (action != null) {
			OrderAttributes attributes = (OrderAttributes) action.getAttributes();

			// first remove all possible static size attributes: may or may not be present
			if (isUpdateTargetAction) {
				// update target type
				attributes.remove(64775);
			} else {
				attributes.remove(useTargetAttributeId);
			}
			attributes.remove(this.sharesAttributeId);
			attributes.remove(this.operatorAttributeId);
			attributes.remove(this.numLotsAttributeId);
			attributes.remove(this.notionalFlagAttributeId);
			attributes.remove(this.notionalIncDecFlagAttributeId);
			attributes.remove(this.notionalAmountAttributeId);
			attributes.remove(this.notionalCurrencyAttributeId);
			attributes.remove(this.notionalCalculationAttributeId);
			attributes.remove(this.notionalRoundingAttributeId);

			// In update target mode, attribute 64775 records which sub-panel was used: 1 static
			// size, 2 static notional, 3 static inc/dec, 4 lots inc/dec, 5 notional inc/dec.
			if (currentActivePanel instanceof StaticSizePanel) {
				StaticSizePanel staticSizePanel = (StaticSizePanel) currentActivePanel;
				if (isUpdateTargetAction) {
					attributes.put(new IntegerAttribute(64775, 1));
				}
				// Integer.valueOf throws NumberFormatException when the field text is not a plain
				// integer, for example an empty field or "1,000".
				Integer shares = Integer.valueOf(staticSizePanel.getShares());
				IntegerAttribute sharesAttribute = new IntegerAttribute(this.sharesAttributeId, shares.intValue());
				attributes.put(Integer.valueOf(sharesAttribute.getID()), sharesAttribute);
			} else if (currentActivePanel instanceof StaticNotionalAmountPanel) {
				StaticNotionalAmountPanel staticNotionalAmountPanel = (StaticNotionalAmountPanel) currentActivePanel;

				if (isUpdateTargetAction) {
					attributes.put(new IntegerAttribute(64775, 2));
				}

				// notional amount
				Double notionalAmount = Double.valueOf(staticNotionalAmountPanel.getNotinalAmount());
				// Double.valueOf accepts forms such as "1500", "1500.0" or "1.5E7", and throws
				// NumberFormatException on empty text.
				DoubleAttribute sharesAttribute = new DoubleAttribute(this.notionalAmountAttributeId, notionalAmount.doubleValue());
				attributes.put(Integer.valueOf(sharesAttribute.getID()), sharesAttribute);

				// flag that indicates that we've got notional
				BooleanAttribute booleanFlagAttribute = new BooleanAttribute(this.notionalFlagAttributeId, true);
				attributes.put(Integer.valueOf(booleanFlagAttribute.getID()), booleanFlagAttribute);

				// notional currency

				Currency currency = staticNotionalAmountPanel.getCurrency();
				// The currency is stored by ID, and updatePanelFromAction reads it back through
				// Currencies.getCurrencyByID.
				StringAttribute currencyAttribute = new StringAttribute(this.notionalCurrencyAttributeId, currency.getID());
				attributes.put(Integer.valueOf(currencyAttribute.getID()), currencyAttribute);

				// notional calculation

				StringAttribute calculationAttribute = new StringAttribute(this.notionalCalculationAttributeId,
						staticNotionalAmountPanel.getCalculation());
				attributes.put(Integer.valueOf(calculationAttribute.getID()), calculationAttribute);

			} else if (currentActivePanel instanceof NotionalIncDecPanel) {
				NotionalIncDecPanel notionalIncDecAmountPanel = (NotionalIncDecPanel) currentActivePanel;

				if (isUpdateTargetAction) {
					attributes.put(new IntegerAttribute(64775, 5));
				}

				// notional amount
				Double notionalAmount = Double.valueOf(notionalIncDecAmountPanel.getNotinalAmount());
				DoubleAttribute sharesAttribute = new DoubleAttribute(this.notionalAmountAttributeId, notionalAmount.doubleValue());
				attributes.put(Integer.valueOf(sharesAttribute.getID()), sharesAttribute);

				// flag that indicates that we've got notional
				BooleanAttribute booleanFlagAttribute = new BooleanAttribute(this.notionalIncDecFlagAttributeId, true);
				// Only the inc/dec flag is written here, never notionalFlagAttributeId.
				// updatePanelFromAction tests this flag before the plain notional flag to tell the
				// two notional modes apart.
				attributes.put(Integer.valueOf(booleanFlagAttribute.getID()), booleanFlagAttribute);

				// notional operator
				int index = notionalIncDecAmountPanel.getSharesOperatorIndex();
				IntegerAttribute sharesOperatorAttribute = new IntegerAttribute(this.operatorAttributeId, index);
				attributes.put(Integer.valueOf(sharesOperatorAttribute.getID()), sharesOperatorAttribute);

				// notional currency

				Currency currency = notionalIncDecAmountPanel.getCurrency();
				StringAttribute currencyAttribute = new StringAttribute(this.notionalCurrencyAttributeId, currency.getID());
				attributes.put(Integer.valueOf(currencyAttribute.getID()), currencyAttribute);

				// notional calculation

				StringAttribute calculationAttribute = new StringAttribute(this.notionalCalculationAttributeId,
						notionalIncDecAmountPanel.getCalculation());
				attributes.put(Integer.valueOf(calculationAttribute.getID()), calculationAttribute);
			} else if (currentActivePanel instanceof StaticIncDecSizePanel) {
				StaticIncDecSizePanel staticIncSizePanel = (StaticIncDecSizePanel) currentActivePanel;

				if (isUpdateTargetAction) {
					attributes.put(new IntegerAttribute(64775, 3));
				}

				// shares
				Integer shares = Integer.valueOf(staticIncSizePanel.getShares());
				IntegerAttribute sharesAttribute = new IntegerAttribute(this.sharesAttributeId, shares.intValue());
				attributes.put(Integer.valueOf(sharesAttribute.getID()), sharesAttribute);

				// shares operator
				int index = staticIncSizePanel.getSharesOperatorIndex();
				IntegerAttribute sharesOperatorAttribute = new IntegerAttribute(this.operatorAttributeId, index);
				attributes.put(Integer.valueOf(sharesOperatorAttribute.getID()), sharesOperatorAttribute);
			} else if (currentActivePanel instanceof LotIncDecSizePanel) {
				LotIncDecSizePanel lotIncSizePanel = (LotIncDecSizePanel) currentActivePanel;

				if (isUpdateTargetAction) {
					attributes.put(new IntegerAttribute(64775, 4));
				}

				// num lots
				Integer lots = Integer.valueOf(lotIncSizePanel.getNumLots());
				// This stores the number of lots, not a share count. The size is lots times lot
				// size, so 2 lots of 400 give 800.
				IntegerAttribute lotsAttribute = new IntegerAttribute(this.numLotsAttributeId, lots.intValue());
				attributes.put(Integer.valueOf(lotsAttribute.getID()), lotsAttribute);

				// num lots shares operator
				int index = lotIncSizePanel.getOperatorIndex();
				IntegerAttribute lotsOperatorAttribute = new IntegerAttribute(this.operatorAttributeId, index);
				attributes.put(Integer.valueOf(lotsOperatorAttribute.getID()), lotsOperatorAttribute);
			} else if (currentActivePanel instanceof TargetQuantityPercentPanel) {
				TargetQuantityPercentPanel panel = (TargetQuantityPercentPanel) currentActivePanel;
				// This writes the target attributes and the use-target flag 65237. The flag was
				// removed above, so it is present only while this sub-panel is active.
				panel.saveTo(attributes);
			}
		}
	}

	/**
	 * Gets the default currency.
	 * 
	 * @return the default currency
	 */
	private Currency getDefaultCurrency() {
		OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
		String oeCurrency = Currencies.getGlobalCurrencyKey(oeDefaults);
		// The notional sub-panels start with this currency, and setCurrency replaces it when the
		// loaded action carries one.
		return Currencies.getCurrencyByID(oeCurrency);
	}

	/**
	 * The Class StaticSizePanel.
	 */
	class StaticSizePanel extends JPanel {

		// members
		private Integer defaultShares = Integer.valueOf("0");
		JFormattedTextField sizeFTF = null;

		/**
		 * Instantiates a new static size panel.
		 */
		public StaticSizePanel() {
			init();
		}

		/**
		 * Inits the.
		 */
		private void init() {
			// initialize controls
			initControls();

			// setup control layout
			initLayout();

			// initialize listeners
			initListeners();

			// set the names for all swing records
			setComponentNames();

			// set special fonts
			View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
		}

		/**
		 * Inits the controls.
		 */
		private void initControls() {
			sizeFTF = new JFormattedTextField();
			// Field initializers run before the constructor calls init, so defaultShares is
			// already 0 here.
			sizeFTF.setText(defaultShares.toString());
		}

		/**
		 * Inits the layout.
		 */
		private void initLayout() {
			setBorder(ViewUtil.getTitleBorder(STATIC_SIZE_ITEM));

			JPanel gridPane = new JPanel(new FormLayout("right:default, 3dlu, fill:[150px, default, 200px]", "default"));
			gridPane.add(new JLabel(SIZE_LABEL), UpdateSizePanel.this.cell.xy(1, 1));
			gridPane.add(sizeFTF, UpdateSizePanel.this.cell.xy(3, 1));

			// The grid sits in the middle row. The spacer rows grow 25 to 75, which places it
			// about a quarter of the way down the spare height.
			this.setLayout(new FormLayout("5px, center:default:grow, 5px", "5px:grow(25), default, 5px:grow(75)"));
			add(gridPane, UpdateSizePanel.this.cell.xy(2, 2));
		}

		/**
		 * Inits the listeners.
		 */
		private void initListeners() {
			// defaultShares is read when focus is lost, not captured here, so after
			// setDefaultShares the loaded value is the one passed on. Selecting all on focus makes
			// typed input replace the whole value.
			sizeFTF.addFocusListener(new FocusListener() {
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					OEActionUtil.validateIntValue((JFormattedTextField) e.getSource(), defaultShares.toString());
				}

				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
				 */
				public void focusGained(FocusEvent e) {
					((JFormattedTextField) e.getSource()).selectAll();
				}
			});
		}

		/**
		 * Sets the component names.
		 */
		private void setComponentNames() {
			// StaticIncDecSizePanel's field also carries the name "ftf.size". Only one of the two
			// is attached at a time.
			this.sizeFTF.setName("ftf.size");
		}

		/**
		 * Gets the shares.
		 * 
		 * @return the shares
		 */
		public String getShares() {
			return this.sizeFTF.getText();
		}

		/**
		 * Sets the shares.
		 * 
		 * @param shares
		 *            the new shares
		 */
		public void setShares(String shares) {
			this.sizeFTF.setText(shares);
		}

		/**
		 * Sets the default shares.
		 * 
		 * @param defaultShares
		 *            the new default shares
		 */
		public void setDefaultShares(Integer defaultShares) {
			this.defaultShares = defaultShares;
		}
	}

	/**
	 * The Class StaticNotionalAmountPanel.
	 */
	class StaticNotionalAmountPanel extends JPanel {
		// members
		private Double defaultNotionalAmount = Double.valueOf(".00");
		private JFormattedTextField notionalAmountFTF = null;
		private CurrencyCodeComboBox currencyCB = null;
		private JComboBox priceForCalculationCB = null;
		private JLabel roundingLbl = null;

		/**
		 * Instantiates a new static notional amount panel.
		 */
		public StaticNotionalAmountPanel() {
			init();
		}

		/**
		 * Inits the.
		 */
		private void init() {
			// initialize controls
			initControls();

			// setup control layout
			initLayout();

			// initialize listeners
			initListeners();

			// set the names for all swing records
			setComponentNames();

			// set special fonts
			View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
		}

		/**
		 * Inits the controls.
		 */
		private void initControls() {
			notionalAmountFTF = new JFormattedTextField();
			// ".00" parses to 0.0, so the field starts as "0.0".
			notionalAmountFTF.setText(defaultNotionalAmount.toString());

			currencyCB = new CurrencyCodeComboBox(true, true);
			currencyCB.setSelectedCurrency(getDefaultCurrency());

			List<String> items = new ArrayList<String>(Arrays.asList(priceSelections));
			priceForCalculationCB = new JComboBox(items.toArray(new String[items.size()]));

			items = new ArrayList<String>(Arrays.asList(roundingSelections));
			// Rounding for the notional modes is not set here. The label only points the user
			// elsewhere, and nothing from it is saved.
			roundingLbl = new JLabel("<html>[see Global Preferences > Order Defaults]</html>");
		}

		/**
		 * Inits the layout.
		 */
		private void initLayout() {
			setBorder(ViewUtil.getTitleBorder(STATIC_NOTIONAL_AMOUNT_ITEM));

			JPanel gridPane = new JPanel(new FormLayout("right:default, 3dlu, fill:[150px, default, 200px]",
					"default, 3dlu, default, 3dlu, default, 3dlu, default"));
			gridPane.add(new JLabel(NOTIONAL_AMOUNT_LABEL), UpdateSizePanel.this.cell.xy(1, 1));
			gridPane.add(notionalAmountFTF, UpdateSizePanel.this.cell.xy(3, 1));
			gridPane.add(new JLabel("Currency of Trade:"), UpdateSizePanel.this.cell.xy(1, 3));
			gridPane.add(currencyCB, UpdateSizePanel.this.cell.xy(3, 3));
			gridPane.add(new JLabel("Price For Calculation:"), UpdateSizePanel.this.cell.xy(1, 5));
			gridPane.add(priceForCalculationCB, UpdateSizePanel.this.cell.xy(3, 5));
			gridPane.add(new JLabel("Rounding:"), UpdateSizePanel.this.cell.xy(1, 7));
			gridPane.add(roundingLbl, UpdateSizePanel.this.cell.xy(3, 7));

			this.setLayout(new FormLayout("5px, center:default:grow, 5px", "5px:grow(25), default, 5px:grow(75)"));
			add(gridPane, UpdateSizePanel.this.cell.xy(2, 2));
		}

		/**
		 * Inits the listeners.
		 */
		private void initListeners() {
			notionalAmountFTF.addFocusListener(new FocusListener() {
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					OEActionUtil.validateDoubleValue((JFormattedTextField) e.getSource(), defaultNotionalAmount.toString());
				}

				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
				 */
				public void focusGained(FocusEvent e) {
					((JFormattedTextField) e.getSource()).selectAll();
				}
			});
		}

		/**
		 * Sets the component names.
		 */
		private void setComponentNames() {
			this.notionalAmountFTF.setName("ftf.notional.amount");
		}

		/**
		 * Gets the notinal amount.
		 * 
		 * @return the notinal amount
		 */
		public String getNotinalAmount() {
			return this.notionalAmountFTF.getText();
		}

		/**
		 * Sets the notional amount.
		 * 
		 * @param shares
		 *            the new notional amount
		 */
		public void setNotionalAmount(String shares) {
			this.notionalAmountFTF.setText(shares);
		}

		/**
		 * Sets the default notional amount.
		 * 
		 * @param defaultNotionalAmount
		 *            the new default notional amount
		 */
		public void setDefaultNotionalAmount(Double defaultNotionalAmount) {
			this.defaultNotionalAmount = defaultNotionalAmount;
		}

		/**
		 * Gets the currency.
		 * 
		 * @return the currency
		 */
		public Currency getCurrency() {
			return this.currencyCB.getSelectedCurrency();
		}

		/**
		 * Sets the currency.
		 * 
		 * @param currency
		 *            the new currency
		 */
		public void setCurrency(Currency currency) {
			this.currencyCB.setSelectedCurrency(currency);
		}

		/**
		 * Gets the calculation.
		 * 
		 * @return the calculation
		 */
		public String getCalculation() {
			// Returns the price string that is saved as the calculation attribute.
			return (String) this.priceForCalculationCB.getSelectedItem();
		}

		/**
		 * Sets the calculation.
		 * 
		 * @param calculation
		 *            the new calculation
		 */
		public void setCalculation(String calculation) {
			this.priceForCalculationCB.setSelectedItem(calculation);
		}
	}

	/**
	 * The Class NotionalIncDecPanel.
	 */
	class NotionalIncDecPanel extends JPanel {

		// members
		private Double defaultNotionalAmount = Double.valueOf(".00");
		private JFormattedTextField notionalAmountFTF = null;
		private JComboBox operatorCB = null;
		private JPanel notionalAmountIncDecPanel = null;
		private CurrencyCodeComboBox currencyCB = null;
		private JComboBox priceForCalculationCB = null;
		private JLabel roundingLbl = null;
		/**
		 * The selected index of this array is what gets saved as the operator, so its order
		 * matters.
		 */
		private final String[] operatorSelections = { INC_LABEL, DEC_LABEL };

		/**
		 * Instantiates a new notional inc dec panel.
		 */
		public NotionalIncDecPanel() {
			init();
		}

		/**
		 * Inits the.
		 */
		private void init() {
			// initialize controls
			initControls();

			// setup control layout
			initLayout();

			// initialize listeners
			initListeners();

			// set the names for all swing records
			setComponentNames();

			View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
		}

		/**
		 * Inits the controls.
		 */
		private void initControls() {
			notionalAmountFTF = new JFormattedTextField();
			notionalAmountFTF.setText(defaultNotionalAmount.toString());

			operatorCB = new JComboBox();
			List<String> operatorItems = new ArrayList<String>(Arrays.asList(operatorSelections));
			operatorCB.setModel(new DefaultComboBoxModel(operatorItems.toArray(new String[operatorItems.size()])));

			currencyCB = new CurrencyCodeComboBox(true, true);
			currencyCB.setSelectedCurrency(getDefaultCurrency());

			List<String> priceItems = new ArrayList<String>(Arrays.asList(priceSelections));
			priceForCalculationCB = new JComboBox(priceItems.toArray(new String[priceItems.size()]));

			roundingLbl = new JLabel("<html>[see Global Preferences > Order Defaults]</html>");

			initNotionalAmountPanel();
		}

		/**
		 * Inits the layout.
		 */
		private void initLayout() {
			setBorder(ViewUtil.getTitleBorder(NOTIONAL_INC_DEC_ITEM));

			JPanel gridPane = new JPanel(new FormLayout("right:default, 3dlu, fill:[150px, default, 200px]",
					"default, 3dlu, default, 3dlu, default, 3dlu, default"));
			gridPane.add(new JLabel(NOTIONAL_AMOUNT_LABEL), UpdateSizePanel.this.cell.xy(1, 1));
			gridPane.add(notionalAmountIncDecPanel, UpdateSizePanel.this.cell.xy(3, 1));
			gridPane.add(new JLabel("Currency of Trade:"), UpdateSizePanel.this.cell.xy(1, 3));
			gridPane.add(currencyCB, UpdateSizePanel.this.cell.xy(3, 3));
			gridPane.add(new JLabel("Price For Calculation:"), UpdateSizePanel.this.cell.xy(1, 5));
			gridPane.add(priceForCalculationCB, UpdateSizePanel.this.cell.xy(3, 5));
			gridPane.add(new JLabel("Rounding:"), UpdateSizePanel.this.cell.xy(1, 7));
			gridPane.add(roundingLbl, UpdateSizePanel.this.cell.xy(3, 7));

			this.setLayout(new FormLayout("5px, center:default:grow, 5px", "5px:grow(25), default, 5px:grow(75)"));
			add(gridPane, UpdateSizePanel.this.cell.xy(2, 2));
		}

		/**
		 * Inits the notional amount panel.
		 */
		private void initNotionalAmountPanel() {
			// The amount field and the operator combo share one row, placed as a single cell of
			// the outer grid.
			notionalAmountIncDecPanel = new JPanel(new FormLayout("default:grow, 3dlu, default", "default"));
			notionalAmountIncDecPanel.add(notionalAmountFTF, UpdateSizePanel.this.cell.xy(1, 1));
			notionalAmountIncDecPanel.add(operatorCB, UpdateSizePanel.this.cell.xy(3, 1));
		}

		/**
		 * Inits the listeners.
		 */
		private void initListeners() {
			notionalAmountFTF.addFocusListener(new FocusListener() {
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					OEActionUtil.validateDoubleValue((JFormattedTextField) e.getSource(), defaultNotionalAmount.toString());
				}

				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
				 */
				public void focusGained(FocusEvent e) {
					((JFormattedTextField) e.getSource()).selectAll();
				}
			});
		}

		/**
		 * Sets the component names.
		 */
		private void setComponentNames() {
			this.notionalAmountFTF.setName("ftf.notional.amount");
		}

		/**
		 * Gets the notinal amount.
		 * 
		 * @return the notinal amount
		 */
		public String getNotinalAmount() {
			return this.notionalAmountFTF.getText();
		}

		/**
		 * Sets the notional amount.
		 * 
		 * @param shares
		 *            the new notional amount
		 */
		public void setNotionalAmount(String shares) {
			this.notionalAmountFTF.setText(shares);
		}

		/**
		 * Gets the shares operator index.
		 * 
		 * @return the shares operator index
		 */
		public int getSharesOperatorIndex() {
			return this.operatorCB.getSelectedIndex();
		}

		/**
		 * Sets the shares operator index.
		 * 
		 * @param index
		 *            the new shares operator index
		 */
		public void setSharesOperatorIndex(int index) {
			this.operatorCB.setSelectedIndex(index);
		}

		/**
		 * Sets the default notional amount.
		 * 
		 * @param defaultNotionalAmount
		 *            the new default notional amount
		 */
		public void setDefaultNotionalAmount(Double defaultNotionalAmount) {
			this.defaultNotionalAmount = defaultNotionalAmount;
		}

		/**
		 * Gets the currency.
		 * 
		 * @return the currency
		 */
		public Currency getCurrency() {
			return this.currencyCB.getSelectedCurrency();
		}

		/**
		 * Sets the currency.
		 * 
		 * @param currency
		 *            the new currency
		 */
		public void setCurrency(Currency currency) {
			this.currencyCB.setSelectedCurrency(currency);
		}

		/**
		 * Gets the calculation.
		 * 
		 * @return the calculation
		 */
		public String getCalculation() {
			return (String) this.priceForCalculationCB.getSelectedItem();
		}

		/**
		 * Sets the calculation.
		 * 
		 * @param calculation
		 *            the new calculation
		 */
		public void setCalculation(String calculation) {
			this.priceForCalculationCB.setSelectedItem(calculation);
		}
	}

	/**
	 * The Class StaticIncDecSizePanel.
	 */
	class StaticIncDecSizePanel extends JPanel {

		// members
		private Integer defaultShares = Integer.valueOf("0");
		/**
		 * The selected index of this array is saved as the operator, so its order matters.
		 */
		private final String[] operatorSelections = { INC_LABEL, DEC_LABEL };
		JFormattedTextField sizeFTF = null;
		JComboBox operatorCB = null;

		/**
		 * Instantiates a new static inc dec size panel.
		 */
		public StaticIncDecSizePanel() {
			init();
		}

		/**
		 * Inits the.
		 */
		private void init() {
			// initialize controls
			initControls();

			// setup control layout
			initLayout();

			// initialize listeners
			initListeners();

			// set the names for all swing records
			setComponentNames();

			// set special fonts
			View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
		}

		/**
		 * Inits the controls.
		 */
		private void initControls() {
			sizeFTF = new JFormattedTextField();
			sizeFTF.setText(defaultShares.toString());

			operatorCB = new JComboBox();
			List<String> items = new ArrayList<String>(Arrays.asList(operatorSelections));
			operatorCB.setModel(new DefaultComboBoxModel(items.toArray(new String[items.size()])));
		}

		/**
		 * Inits the layout.
		 */
		private void initLayout() {
			setBorder(ViewUtil.getTitleBorder(STATIC_INC_DEC_SIZE_ITEM));

			JPanel gridPane = new JPanel(new FormLayout("right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default",
					"default"));
			gridPane.add(new JLabel(SIZE_INC_DEC_LABEL), UpdateSizePanel.this.cell.xy(1, 1));
			gridPane.add(sizeFTF, UpdateSizePanel.this.cell.xy(3, 1));
			gridPane.add(operatorCB, UpdateSizePanel.this.cell.xy(5, 1));

			this.setLayout(new FormLayout("5px, center:default:grow, 5px", "5px:grow(25), default, 5px:grow(75)"));
			add(gridPane, UpdateSizePanel.this.cell.xy(2, 2));
		}

		/**
		 * Inits the listeners.
		 */
		private void initListeners() {
			sizeFTF.addFocusListener(new FocusListener() {
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					OEActionUtil.validateIntValue((JFormattedTextField) e.getSource(), defaultShares.toString());
				}

				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
				 */
				public void focusGained(FocusEvent e) {
					((JFormattedTextField) e.getSource()).selectAll();
				}
			});
		}

		/**
		 * Sets the component names.
		 */
		private void setComponentNames() {
			this.sizeFTF.setName("ftf.size");
			this.operatorCB.setName("cb.operator");
		}

		/**
		 * Gets the shares.
		 * 
		 * @return the shares
		 */
		public String getShares() {
			return this.sizeFTF.getText();
		}

		/**
		 * Sets the shares.
		 * 
		 * @param shares
		 *            the new shares
		 */
		public void setShares(String shares) {
			this.sizeFTF.setText(shares);
		}

		/**
		 * Gets the shares operator index.
		 * 
		 * @return the shares operator index
		 */
		public int getSharesOperatorIndex() {
			return this.operatorCB.getSelectedIndex();
		}

		/**
		 * Sets the shares operator index.
		 * 
		 * @param index
		 *            the new shares operator index
		 */
		public void setSharesOperatorIndex(int index) {
			this.operatorCB.setSelectedIndex(index);
		}

		/**
		 * Sets the default shares.
		 * 
		 * @param defaultShares
		 *            the new default shares
		 */
		public void setDefaultShares(Integer defaultShares) {
			this.defaultShares = defaultShares;
		}
	}

	/**
	 * The Class LotIncDecSizePanel.
	 */
	class LotIncDecSizePanel extends JPanel {

		// members
		private Integer defaultLots = Integer.valueOf("1");
		private final String[] operatorSelections = { INC_LABEL, DEC_LABEL };
		JFormattedTextField sizeFTF = null;
		JComboBox<String> operatorCB = null;
		JLabel lotsNote = null;

		/**
		 * Instantiates a new lot inc dec size panel.
		 */
		public LotIncDecSizePanel() {
			init();
		}

		/**
		 * Inits the.
		 */
		private void init() {
			// initialize controls
			initControls();

			// setup control layout
			initLayout();

			// initialize listeners
			initListeners();

			// set the names for all swing records
			setComponentNames();

			// set special fonts
			View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
		}

		/**
		 * Inits the controls.
		 */
		private void initControls() {
			sizeFTF = new JFormattedTextField();
			// Lots start at 1, whereas shares start at 0.
			sizeFTF.setText(defaultLots.toString());

			operatorCB = new JComboBox<String>();
			List<String> items = new ArrayList<String>(Arrays.asList(operatorSelections));
			operatorCB.setModel(new DefaultComboBoxModel<String>(items.toArray(new String[items.size()])));

			lotsNote = new JLabel("<html>Note: Number of Lots*Lot Size = Inc/Dec Size <br> For Example: 2 * 400 = 800<html>");
		}

		/**
		 * Inits the layout.
		 */
		private void initLayout() {
			setBorder(ViewUtil.getTitleBorder(LOT_INC_DEC_SIZE_ITEM));

			JPanel gridPane = new JPanel(new FormLayout("right:default, 3dlu, fill:[150px, default, 200px], 3dlu, default",
					"default, default"));
			gridPane.add(new JLabel(LOTS_INC_DEC_LABEL), UpdateSizePanel.this.cell.xy(1, 1));
			gridPane.add(sizeFTF, UpdateSizePanel.this.cell.xy(3, 1));
			gridPane.add(operatorCB, UpdateSizePanel.this.cell.xy(5, 1));
			// The note spans all five columns of the second row.
			gridPane.add(lotsNote, UpdateSizePanel.this.cell.xywh(1, 2, 5, 1));

			this.setLayout(new FormLayout("5px, center:default:grow, 5px", "5px:grow(25), default, 5px:grow(75)"));
			add(gridPane, UpdateSizePanel.this.cell.xy(2, 2));
		}

		/**
		 * Inits the listeners.
		 */
		private void initListeners() {
			sizeFTF.addFocusListener(new FocusListener() {
				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
				 */
				public void focusLost(FocusEvent e) {
					OEActionUtil.validateIntValue((JFormattedTextField) e.getSource(), defaultLots.toString());
				}

				/*
				 * (non-Javadoc)
				 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
				 */
				public void focusGained(FocusEvent e) {
					((JFormattedTextField) e.getSource()).selectAll();
				}
			});
		}

		/**
		 * Sets the component names.
		 */
		private void setComponentNames() {
			this.sizeFTF.setName("ftf.lots.size");
			this.operatorCB.setName("cb.operator");
		}

		/**
		 * Gets the num lots.
		 * 
		 * @return the num lots
		 */
		public String getNumLots() {
			return this.sizeFTF.getText();
		}

		/**
		 * Sets the num lots.
		 * 
		 * @param shares
		 *            the new num lots
		 */
		public void setNumLots(String shares) {
			this.sizeFTF.setText(shares);
		}

		/**
		 * Gets the operator index.
		 * 
		 * @return the operator index
		 */
		public int getOperatorIndex() {
			return this.operatorCB.getSelectedIndex();
		}

		/**
		 * Sets the operator index.
		 * 
		 * @param index
		 *            the new operator index
		 */
		public void setOperatorIndex(int index) {
			this.operatorCB.setSelectedIndex(index);
		}

		/**
		 * Sets the default lots.
		 * 
		 * @param defaultLots
		 *            the new default lots
		 */
		public void setDefaultLots(Integer defaultLots) {
			this.defaultLots = defaultLots;
		}
	}

	/*
	 * Quantity Types
	 */
	private enum TargetQtyType {
		/**
		 * These codes are stored in attribute 65238, so they must not change.
		 */
		ORIG(0), LEAVES(1), TRUE_UP(2);

		private final int qtyType;

		private TargetQtyType(int qtyType) {
			this.qtyType = qtyType;
		}

		public int getQtyType() {
			return this.qtyType;
		}

		/**
		 * Lookup.
		 * 
		 * @param findQtyType
		 *            the find qty type
		 * @return the target qty type
		 */
		public static TargetQtyType lookup(int findQtyType) {
			// Returns null for an unknown code, and loadFrom maps that to LEAVES.
			TargetQtyType[] all = values();
			for (TargetQtyType tp : all) {
				if (findQtyType == tp.getQtyType()) {
					return tp;
				}
			}
			return null;
		}

	}

	/**
	 * The Class TargetQuantityPercentPanel.
	 */
	private class TargetQuantityPercentPanel extends JPanel implements ActionListener {

		private boolean isChangeTicketAction = false;
		JLabel infoLabel = null;
		JComboBox<String> roundingCombo = null;
		JRadioButton origQuantityRadio = new JRadioButton("% Original");
		JRadioButton leavesQuantityRadio = new JRadioButton("% Leaves");
		JRadioButton trueUpQuantityRadio = new JRadioButton("% True-Up");
		NVIntegerField origQuantityField = new NVIntegerField(100, 1, 100);
		NVIntegerField leavesQuantityField = new NVIntegerField(100, 1, 100);
		NVIntegerField trueUpQuantityField = new NVIntegerField(100, 1, 100);

		/**
		 * Instantiates a new target quantity percent panel.
		 * 
		 * @param isChangeTicketAction
		 *            the is change ticket action
		 */
		public TargetQuantityPercentPanel(boolean isChangeTicketAction) {
			this.isChangeTicketAction = isChangeTicketAction;
			init();
		}

		/**
		 * Inits the.
		 */
		private void init() {
			initControls();
			initLayout();
			View.changeFontStatic(this, ActionUtil.actionCreateDefaultFont);
			updateState();
		}

		/**
		 * Update state.
		 */
		private void updateState() {
			// Only the field beside the selected radio is editable. On the change ticket the
			// original and leaves fields stay disabled whatever is selected, so true-up is the
			// only editable percentage.
			this.origQuantityField.setEnabled(this.origQuantityRadio.isSelected() && !this.isChangeTicketAction);
			this.leavesQuantityField.setEnabled(this.leavesQuantityRadio.isSelected() && !this.isChangeTicketAction);
			this.trueUpQuantityField.setEnabled(this.trueUpQuantityRadio.isSelected());
		}

		/**
		 * Inits the controls.
		 */
		private void initControls() {

			this.infoLabel = new JLabel("Set the Order Size based on the Target Quantity");

			ButtonGroup group = new ButtonGroup();
			group.add(this.origQuantityRadio);
			group.add(this.leavesQuantityRadio);
			group.add(this.trueUpQuantityRadio);
			// A ButtonGroup lets the selection move but never lets the user clear it. With one
			// radio selected here, saveTo always finds a quantity type.
			if (this.isChangeTicketAction) {
				this.trueUpQuantityRadio.setSelected(true);
			} else {
				this.leavesQuantityRadio.setSelected(true);
			}

			this.origQuantityRadio.addActionListener(this);
			this.leavesQuantityRadio.addActionListener(this);
			this.trueUpQuantityRadio.addActionListener(this);

			this.roundingCombo = new JComboBox<String>(roundingSelections);

			addComponentNames();
		}

		/**
		 * Adds the component names.
		 */
		private void addComponentNames() {
			this.origQuantityRadio.setName("orig.quantity.radio");
			this.origQuantityField.setName("orig.quantity.field");
			this.leavesQuantityRadio.setName("leaves.quantity.radio");
			this.leavesQuantityField.setName("leaves.quantity.field");
			this.trueUpQuantityRadio.setName("true.up.quantity.radio");
			this.trueUpQuantityField.setName("true.up.quantity.field");

			this.roundingCombo.setName("rounding.combobox");
		}

		/**
		 * Inits the layout.
		 */
		private void initLayout() {

			JLabel roundingLabel = new JLabel("Rounding  ");

			JPanel percentPanel = null;

			// The change ticket shows only the true-up row. The other two radios and fields are
			// built but not added.
			if (!this.isChangeTicketAction) {
				percentPanel = new JPanel(new FormLayout("left:default, 3dlu, fill:default", "default, 1dlu, default, 1dlu, default, 5dlu, default"));

				percentPanel.add(this.origQuantityRadio, UpdateSizePanel.this.cell.xy(1, 1));
				percentPanel.add(this.origQuantityField, UpdateSizePanel.this.cell.xy(3, 1));

				percentPanel.add(this.leavesQuantityRadio, UpdateSizePanel.this.cell.xy(1, 3));
				percentPanel.add(this.leavesQuantityField, UpdateSizePanel.this.cell.xy(3, 3));

				percentPanel.add(this.trueUpQuantityRadio, UpdateSizePanel.this.cell.xy(1, 5));
				percentPanel.add(this.trueUpQuantityField, UpdateSizePanel.this.cell.xy(3, 5));

				percentPanel.add(roundingLabel, UpdateSizePanel.this.cell.xy(1, 7, "R,C"));
				percentPanel.add(this.roundingCombo, UpdateSizePanel.this.cell.xy(3, 7));

			} else {
				this.trueUpQuantityRadio.setText("% Target (True-Up)");

				percentPanel = new JPanel(new FormLayout("left:default, 3dlu, fill:default", "default, 1dlu, default, 5dlu, default"));

				percentPanel.add(this.trueUpQuantityRadio, UpdateSizePanel.this.cell.xy(1, 1));
				percentPanel.add(this.trueUpQuantityField, UpdateSizePanel.this.cell.xy(3, 1));

				percentPanel.add(roundingLabel, UpdateSizePanel.this.cell.xy(1, 3, "R,C"));
				percentPanel.add(this.roundingCombo, UpdateSizePanel.this.cell.xy(3, 3));

			}

			JPanel gridPane = new JPanel(new FormLayout("center:default:grow", "default, 15dlu, default"));

			gridPane.add(this.infoLabel, UpdateSizePanel.this.cell.xy(1, 1));
			gridPane.add(percentPanel, UpdateSizePanel.this.cell.xy(1, 3));

			setBorder(ViewUtil.getTitleBorder(TARGET_QTY_ITEM));

			this.setLayout(new FormLayout("5px, center:default:grow, 5px", "5px:grow(25), default, 5px:grow(75)"));
			add(gridPane, UpdateSizePanel.this.cell.xy(2, 2));

		}

		/**
		 * Load From neo target Attributes
		 * 
		 * @param attributes
		 *            the attributes
		 */
		public void loadFrom(OrderAttributes attributes) {

			// Every radio and field is reset to its default first, so nothing from an earlier load
			// remains. Fields of the types not loaded stay at 100.
			if (this.isChangeTicketAction) {
				this.origQuantityRadio.setSelected(false);
				this.leavesQuantityRadio.setSelected(false);
				this.trueUpQuantityRadio.setSelected(true);
			} else {
				this.origQuantityRadio.setSelected(false);
				this.leavesQuantityRadio.setSelected(true);
				this.trueUpQuantityRadio.setSelected(false);
			}
			this.origQuantityField.setValue(100);
			this.leavesQuantityField.setValue(100);
			this.trueUpQuantityField.setValue(100);

			// Default values of our target quantity percentage and Quantity Type( leaves or original)
			int percent = 100;
			// An absent type attribute loads as ORIG (code 0), except on the change ticket, which
			// always uses TRUE_UP.
			int qtyType = 0;
			int rounding = 1;

			// Retrieve attributes: quantity type, percent and rounding
			IntegerAttribute qtyTypeAttribute = (IntegerAttribute) attributes.get(65238);
			IntegerAttribute percentAttribute = (IntegerAttribute) attributes.get(65239);
			IntegerAttribute roundingAttribute = (IntegerAttribute) attributes.get(65240);

			// Copy managable values
			if (percentAttribute != null) {
				percent = percentAttribute.getInteger();
			}
			if (qtyTypeAttribute != null) {
				qtyType = qtyTypeAttribute.getInteger();
			}
			if (roundingAttribute != null) {
				rounding = roundingAttribute.getInteger();
			}
			TargetQtyType qt = TargetQtyType.lookup(qtyType);

			// Unknown quantity type: use LEAVES
			if (qt == null) {
				qt = TargetQtyType.LEAVES;
			}

			// The change ticket ignores the stored type but still loads the stored percent into
			// the true-up field.
			if (this.isChangeTicketAction) {
				qt = TargetQtyType.TRUE_UP;
			}

			// Update the field and button as required
			if (qt == TargetQtyType.ORIG) {
				this.origQuantityRadio.setSelected(true);
				this.origQuantityField.setValue(percent);
			} else if (qt == TargetQtyType.LEAVES) {
				this.leavesQuantityRadio.setSelected(true);
				this.leavesQuantityField.setValue(percent);
			} else if (qt == TargetQtyType.TRUE_UP) {
				this.trueUpQuantityRadio.setSelected(true);
				this.trueUpQuantityField.setValue(percent);
			}

			// Finally update our rounding field and update the which fields are enabled
			this.roundingCombo.setSelectedIndex(0);
			// Index 0 ("1") is selected first because setSelectedItem on this non-editable combo
			// ignores a string that is not in the list. A stored rounding of 20 therefore shows as
			// 1, and 100 shows as 100.
			this.roundingCombo.setSelectedItem(Integer.toString(rounding));
			updateState();

		}

		/**
		 * Save to.
		 * 
		 * @param attributes
		 *            the attributes
		 */
		public void saveTo(OrderAttributes attributes) {
			int percent = 100;
			Object percentValue = null;
			TargetQtyType qt = null;

			// Save to the quantity type and percentage value fields
			if (this.origQuantityRadio.isSelected()) {
				qt = TargetQtyType.ORIG;
				percentValue = this.origQuantityField.getValue();
			} else if (this.leavesQuantityRadio.isSelected()) {
				qt = TargetQtyType.LEAVES;
				percentValue = this.leavesQuantityField.getValue();
			} else if (this.trueUpQuantityRadio.isSelected()) {
				qt = TargetQtyType.TRUE_UP;
				percentValue = this.trueUpQuantityField.getValue();
			}

			// A field value that is not a Number, such as null, is saved as 100.
			if (percentValue instanceof Number) {
				percent = ((Number) percentValue).intValue();
			}

			// Save to the rounding field
			int rounding = 1;
			// The combo holds only roundingSelections strings, so parsing normally succeeds. A
			// null selection or a parse failure saves 1.
			String roundingStr = (String) this.roundingCombo.getSelectedItem();
			if (roundingStr != null) {
				try {
					rounding = Integer.parseInt(roundingStr);
				} catch (Exception e) {
					rounding = 1;
					StringOut.printException(e);
				}
			}

			// Convert values to neo-friendly integer attributes
			IntegerAttribute percentAttribute = new IntegerAttribute(65239, percent);
			IntegerAttribute qtyTypeAttribute = new IntegerAttribute(65238, qt.getQtyType());
			IntegerAttribute roundingAttribute = new IntegerAttribute(65240, rounding);

			// Put the attributes into the order attribute list
			attributes.put(percentAttribute);
			attributes.put(qtyTypeAttribute);
			attributes.put(roundingAttribute);

			// mark the size as based on the target quantity
			attributes.put(new BooleanAttribute(65237, true));
		}

		/*
		 * (non-Javadoc)
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			updateState();

		}

	}
}
