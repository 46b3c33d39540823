/*
 * A Swing panel that edits the selected rows of a basket table in bulk. Whenever the table
 * selection changes, adjustEnabling disables every edit control, then enables the control for each
 * selected column and loads it with the first selected row's value; the size and side columns are
 * enabled only when all selected rows hold the same value. Pressing update goes through the
 * selected rows and writes each enabled control's value into the entry's attributes, subject to
 * the table's per-entry editability and an exchange filter. Writing a destination also resets the
 * broker strategy, currency, ID source and security ID. Once a slice is added, the isSliced flag
 * keeps side and account locked.
 */
package com.rentazo.fa.view.oe.basket;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.IDSource;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.CustomDestination;
import com.rentazo.fa.data.oe.CustomDestinationUtils;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldComparator;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.BrokerStrategyOEBAD;
import com.rentazo.fa.data.oe.basket.CurrencyOEBAD;
import com.rentazo.fa.data.oe.basket.ExchangeOEBAD;
import com.rentazo.fa.data.oe.basket.IDSourceOEBAD;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeData;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.data.oe.basket.OrderTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceOffsetTypeOEBAD;
import com.rentazo.fa.data.oe.basket.PriceTypeOEBAD;
import com.rentazo.fa.data.oe.basket.StringRetainCaseOEBAD;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.SizeIncrementEditor;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NComboBoxLoader;
import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.DestinationComboBox;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.ExchangeCode;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;

/**
 * this is for the blotter basket window which allows editing of entries. All of the editing controls are disabled first and then
 * the controls for the selected columns are enabled. For the order size and the order side columns every selected row must share
 * the same data for the control to be enabled; the control is then activated with that data selected.<p>
 * In order for the update button to update a particular column its control must be enabled.<p>
 */
public class BlotterEntryChanger extends JPanel implements BasketTableSelectionChangedListener, ActionListener, BasketSliceAddedListener
{
	private static final String ZERO_STRING = "0";
	/**
	 * All label text below is looked up once from this handler, when the class loads.
	 */
	private static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String TITLE_STRING = theStringBundle.getString("BEC_Title");
	private static final String SIDE_STRING = theStringBundle.getString("THEC_Side");
	private static final String QUANTITY_STRING = theStringBundle.getString("THEC_Quantity");
	private static final String ACCOUNT_STRING = theStringBundle.getString("THEC_Account");
	private static final String SLICE_STRATEGY_STRING = theStringBundle.getString("THEC_SliceStrategy");
	private static final String UPDATE_STRING = theStringBundle.getString("THEC_Update");
	private static final String PRICE_STRING = theStringBundle.getString("THEC_Price");
	private static final String PRICE_OFFSET_STRING = theStringBundle.getString("THEC_PriceOffset");
	private static final String PRICE_OFFSET_TYPE_STRING = theStringBundle.getString("THEC_PriceOffsetType");
	private static final String INSIDE_STRING = theStringBundle.getString("THEC_Inside");
	private static final String PLUS_STRING = theStringBundle.getString("THEC_Plus");
	private static final String EXCHANGE_STRING = theStringBundle.getString("BEC_Exchange");
	private static final String ALL_STRING = theStringBundle.getString("BEC_All");
	private static final String ORDERTYPE_STRING = theStringBundle.getString("BEC_OrderType");
	private static final String DESTINATION_STRING = OrderEntryStrings.PREF_FILTER_DEST;
	private static final String TIF_STRING = theStringBundle.getString("BEC_TIF");
	private static final String SLICED_CANNOT_EDIT_PROMPT = theStringBundle.getString("BEC_SlicedCannotEdit");

	/**
	 * These option arrays are built once per class and shared by every panel instance; the combo
	 * boxes below are filled from them.
	 */
	private static ExchangeCode[] exchangeOptions = ExchangeOEBAD.getOptions();
	private static String[] orderSideOptions = OrderSideOEBAD.getStringOptions();
	private static String[] orderTypeOptions = OrderTypeOEBAD.getStringOptions();
	private static String[] priceOptions = PriceTypeOEBAD.getStringOptions();
	private static String[] offsetTypeOptions = PriceOffsetTypeOEBAD.getStringOptions();
	/**
	 * TIF choices are fixed to these two literals. When enableForColumn calls setSelectedItem on
	 * this non-editable box with a value that is not in the list, Swing leaves the current
	 * selection unchanged.
	 */
	private static String[] tifOptions = {"DAY", "GTC"};

	/**
	 * The selected exchange decides which destinations are loaded, and it acts as a filter on
	 * update: a non-zero code skips entries whose symbol is on another exchange.
	 */
	private JComboBox exchangeCB = new NJComboBox(exchangeOptions);
	private JComboBox orderTypeCB = new JComboBox(orderTypeOptions);
	private DestinationComboBox destCB = new DestinationComboBox(null);
	private JComboBox tifCB = new JComboBox(tifOptions);
	private JComboBox priceCB = new JComboBox(priceOptions);
	private JLabel plusLabel = new JLabel(PLUS_STRING);
	private OffsetNumberField priceOffsetTF = new OffsetNumberField();
	private JComboBox offsetTypeCB = new JComboBox(offsetTypeOptions);
	private JCheckBox insideCB = new JCheckBox(INSIDE_STRING);
	private JComboBox orderSideCB = new JComboBox(orderSideOptions);
	private SizeIncrementEditor quantitySpinner = new SizeIncrementEditor(7);
	private AccountComboBox accountCB = new AccountComboBox(false);
	private OrderSliceStrategyComboBox sliceStrategyCB = new OrderSliceStrategyComboBox();
	/**
	 * One shared font, applied to the whole control tree by addComponents.
	 */
	private static Font basketFont = FontList.getMasterList().getFont("Basket");
	private JButton updateButton = new JButton(UPDATE_STRING);

	/**
	 * May be null, as in main. When it is null, no listeners are registered and adjustEnabling
	 * leaves every control disabled.
	 */
	private BasketExplorerView basketExplorerView;
	/**
	 * Only setupSelectionListeners and checkForEnabling read this field. adjustEnabling,
	 * updateSelectedEntries and updateOffsetTypeState use the explorer view's current table
	 * through a local variable of the same name.
	 */
	private BasketTable basketTable;

	/**
	 * Selects which column drives the quantity spinner, both when enabling it and when writing
	 * back. Callers can change it through setOrderSizeID.
	 */
	private OEBasketAttributeDataID orderSizeID = BasketConstants.BLOTTER_ORDER_SIZE;
	/**
	 * Boolean.getBoolean reads a JVM system property and is true only when that property is
	 * "true". When set, the default broker strategy becomes the first strategy of the chosen
	 * destination instead of an empty string.
	 */
	private boolean removeNoneStrategy = Boolean.getBoolean("removeNoneStrategy");
	/**
	 * Passed as defaultToNone to the currency lookup. It also makes resetSecurityID fall back to
	 * the display symbol when no alternate ID exists.
	 */
	private boolean blankCurrency = Boolean.getBoolean("blankCurrency");

	/**
	 * The order matters. basketExplorerView must be assigned before setupSelectionListeners, which
	 * checks it; the controls must exist before adjustEnabling sets their states; and the account
	 * selection is cleared last so no account shows until a row supplies one.
	 */
	public BlotterEntryChanger(BasketExplorerView basketExplorerView, BasketTable basketTable)
	{
		super();
		this.basketExplorerView = basketExplorerView;
		if (this.basketExplorerView != null)
			this.basketExplorerView.addSliceAddedListener(this);
		accountCB.setEditable(true);
		this.basketTable = basketTable;
		setupSelectionListeners();
		addComponents();
		adjustEnabling();
		accountCB.setSelectedIndex(-1);
	}

	/**
	 * Deferred with invokeLater, so it runs after the constructor returns. The first list holds
	 * only the active destinations for the selected exchange, in their natural sort order. The
	 * installed loader rebuilds the list, with duplicates removed and custom destinations added,
	 * each time the box is prepared for showing.
	 */
	public void setupOEComponents()
	{
		// load the destinations and accounts later on the event thread
		SwingUtilities.invokeLater(() -> {
			destCB.setLoader(new DestinationComboBoxLoader());

			// Assumes the exchange options are non-empty, so the box always has a selected item to
			// read a code from.
			ExchangeCode exchangeCode = (ExchangeCode) exchangeCB.getSelectedItem();
			Vector<OEFieldDestination> destinationNames = OEServerConnection.getActiveDestinations(false, exchangeCode.getExchangeCodeInt(), false, false);
			Collections.sort(destinationNames);
			destCB.removeAllItems();
			destCB.setModel(new DefaultComboBoxModel(destinationNames));
			// Read-only accounts are excluded, so they cannot be written into entries.
			accountCB.setData(OEServerConnection.getAccountCollection().getAccountListMinusReadOnly());
			accountCB.setRenderer(new AllAccountRenderer());
		});
	}

	/**
	 * lays out the top and bottom panels of controls inside a titled panel. Be very careful of making small changes as they can
	 * disrupt the looks.
	 */
	protected void addComponents()
	{
		// Starts the deferred destination and account loading before any layout, so it runs once
		// the panel has been built.
		setupOEComponents();

		priceOffsetTF.setValue(0.0);
		priceOffsetTF.setName("field.price.offset.blotterentry");
		NSwingUtils.setMargin(insideCB, new Insets(1, 1, 1, 1));
		insideCB.setIconTextGap(3);

		JLabel exchangeLabel = new JLabel(EXCHANGE_STRING);
		JLabel orderTypeLabel = new JLabel(ORDERTYPE_STRING);
		JLabel destLabel = new JLabel(DESTINATION_STRING);
		JLabel tifLabel = new JLabel(TIF_STRING);
		JLabel priceLabel = new JLabel(PRICE_STRING);
		JLabel priceOffsetLabel = new JLabel(PRICE_OFFSET_STRING);
		JLabel offsetTypeLabel = new JLabel(PRICE_OFFSET_TYPE_STRING);

		final CellConstraints cell = new CellConstraints();
		// The layout has nineteen columns: odd columns are spacers, and the controls sit in even
		// columns 2 to 18. Row 1 holds the labels and row 3 the controls, with a 2px gap between
		// them.
		JPanel topPanel = new JPanel(new FormLayout( "5px, fill:[100px, default, 120px], 2px, fill:[60px, default], 2px, fill:100px, 2px, fill:[60px, default], 2px, fill:[60px, default], 2px, default, 2px, fill:[60px, default], 2px, fill:[60px, default], 2px, default, 5px",
		                                             "default, 2px, fill:default"));

		topPanel.add(exchangeLabel, cell.xy(2, 1, "C,C"));
		topPanel.add(orderTypeLabel, cell.xy(4, 1, "C,C"));
		topPanel.add(destLabel, cell.xy(6, 1, "C,C"));
		topPanel.add(tifLabel, cell.xy(8, 1, "C,C"));
		topPanel.add(priceLabel, cell.xy(10, 1, "C,C"));
		// Columns 12 and 18 have no header label, because the plus sign and the inside check box
		// carry their own text.
		topPanel.add(priceOffsetLabel, cell.xy(14, 1, "C,C"));
		topPanel.add(offsetTypeLabel, cell.xy(16, 1, "C,C"));

		topPanel.add(exchangeCB, cell.xy(2, 3));
		topPanel.add(orderTypeCB, cell.xy(4, 3));
		topPanel.add(destCB, cell.xy(6, 3));
		topPanel.add(tifCB, cell.xy(8, 3));
		topPanel.add(priceCB, cell.xy(10, 3));
		topPanel.add(plusLabel, cell.xy(12, 3, "C,C"));
		topPanel.add(priceOffsetTF, cell.xy(14, 3));
		topPanel.add(offsetTypeCB, cell.xy(16, 3));
		topPanel.add(insideCB, cell.xy(18, 3, "C,C"));

		JLabel orderSideLabel = new JLabel(SIDE_STRING);
		JLabel quantityLabel = new JLabel(QUANTITY_STRING);
		JLabel accountLabel = new JLabel(ACCOUNT_STRING);
		final JLabel sliceStrategyLabel = new JLabel(SLICE_STRATEGY_STRING);

		// if it is not enabled then disable the slice strategy combo box
		if (!isSlicingEnabled())
		{
			sliceStrategyCB.setEnabled(false);
		}

		// Side, quantity, account, slice strategy and update go in columns 2, 4, 6, 8 and 10. The
		// growing spacers at 1, 9 and 11 keep the group centered. Column 8 stays empty when
		// slicing is off.
		JPanel bottomPanel = new JPanel(new FormLayout( "5px:grow, default, 2px, default, 2px, fill:[150px, default, 150px], 0px, default, 5px:grow, default, 5px:grow",
		                                                "default, 2px, fill:default"));
		bottomPanel.add(orderSideLabel, cell.xy(2, 1, "C,C"));
		bottomPanel.add(quantityLabel, cell.xy(4, 1, "C,C"));
		bottomPanel.add(accountLabel, cell.xy(6, 1, "C,C"));
		bottomPanel.add(orderSideCB, cell.xy(2, 3));
		bottomPanel.add(quantitySpinner, cell.xy(4, 3));
		bottomPanel.add(accountCB, cell.xy(6, 3));
		bottomPanel.add(updateButton, cell.xy(10, 3));

		// This check runs once, at layout time. setAllEnabled and enableForColumn check again on
		// every enabling pass.
		if (isSlicingEnabled())
		{
			// put it in a small panel so that it's a little shorter
			JPanel sliceCBPanel = new JPanel(new FormLayout( "4px, fill:[120px, default, 120px]",
			                                                 "fill:default:grow"));
			sliceCBPanel.add(sliceStrategyCB, cell.xy(2, 1));

			bottomPanel.add(sliceStrategyLabel, cell.xy(8, 1, "C,C"));
			bottomPanel.add(sliceCBPanel, cell.xy(8, 3));
		}

		// Only SELECTED events are handled, so deselecting the previous item does nothing.
		// Choosing static forces the offset type to dollars. Any other price type clears the
		// offset type, then derives it again from the table.
		priceCB.addItemListener(new ItemListener()
		{
			@Override
            public void itemStateChanged(ItemEvent e)
			{
				if (ItemEvent.SELECTED == e.getStateChange())
				{
					Object selectedItem = e.getItem();

					// a static price always uses the dollars offset type and disables the offset type combo box
					if (selectedItem.equals(PriceTypeOEBAD.STATIC_STRING))
					{
						// With the box editable, setSelectedItem can show the dollars value even
						// if it is not one of the listed options.
						offsetTypeCB.setEditable( true );
						offsetTypeCB.setSelectedItem( PriceOffsetTypeOEBAD.DOLLARS_STRING );
						offsetTypeCB.setEnabled(false);
					}
					else
					{
						offsetTypeCB.setSelectedItem(null);
						offsetTypeCB.setEditable(false);
						// This reads the explorer view's current table, so it needs a non-null
						// basketExplorerView.
						updateOffsetTypeState();
					}
				}
			}
		});
		// A button's action command defaults to its text, which is why actionPerformed compares
		// the command with UPDATE_STRING.
		updateButton.addActionListener(this);

		JPanel panel = new JPanel(new FormLayout( "5px, fill:default:grow, 5px",
		                                          "0px, fill:default, 5px, fill:default, 4px"));

		panel.add(topPanel, cell.xy(2, 2));
		panel.add(bottomPanel, cell.xy(2, 4));

		// Applied after every child has been added, so the font reaches all the nested controls.
		View.changeFontStatic(panel, basketFont);
		panel.setBorder(ViewDefaults.getTitleBorder(TITLE_STRING));

		setLayout(new FormLayout( "5px, center:default:grow, 5px",
		                          "0px, center:default:grow, 5px"));
		add(panel, cell.xy(2, 2));
		// Gives each control a stable component name that can be used to look it up.
		addComponentNames();
	}

	private void addComponentNames()
	{
		exchangeCB.setName("combo.exchange");
		orderTypeCB.setName("combo.order.type");
		destCB.setName("combo.dest");
		tifCB.setName("combo.tif");
		priceCB.setName("combo.price");
		priceOffsetTF.setName("field.price.offset.blotterentry");
		offsetTypeCB.setName("combo.offset.type");
		insideCB.setName("check.box.inside");
		orderSideCB.setName("combo.order.side");
		accountCB.setName("combo.account");
		quantitySpinner.setName("spinner.quantity");
		sliceStrategyCB.setName("combo.slice.strategy");
		updateButton.setName("button.update");
	}

	/**
	 * Listens to the table passed to the constructor, and only when an explorer view was given.
	 */
	protected void setupSelectionListeners()
	{
		if (basketExplorerView != null)
		{
			basketTable.addSelectionChangedListener(this);
		}
	}

	@Override
	public void selectionChanged(ListSelectionEvent e)
	{
		adjustEnabling();
	}

	// determine if the user is allowed to slice the order
	protected boolean isSlicingEnabled()
	{
		boolean enabled = false;

		if (UserData.getMasterUser() != null && UserData.getMasterUser().isFeatureEnabled(28))
		{
			enabled = true;
		}

		return enabled;
	}

	/**
	 * sets all of the editable controls to the enabled state of newEnabledState
	 */
	protected void setAllEnabled(boolean newEnabledState)
	{
		// once the entry is sliced the order side and account stay disabled
		if (!isSliced)
		{
			orderSideCB.setEnabled(newEnabledState);
			accountCB.setEnabled(newEnabledState);
		}
		quantitySpinner.setEnabled( newEnabledState );
		if (isSlicingEnabled())
		{
			sliceStrategyCB.setEnabled(newEnabledState);
		}
		orderTypeCB.setEnabled(newEnabledState);
		destCB.setEnabled(newEnabledState);
		tifCB.setEnabled(newEnabledState);
		priceCB.setEnabled(newEnabledState);
		priceOffsetTF.setEnabled(newEnabledState);
		offsetTypeCB.setEnabled(newEnabledState);
		insideCB.setEnabled(newEnabledState);
	}

	/**
	 * @param inComboBox the combo box to set
	 * @param itemToSelect the item to select
	 */
	protected static void selectStringItem(JComboBox inComboBox, String itemToSelect)
	{
		int numberOfItems = inComboBox.getItemCount();
		String inComboBoxValue;
		int foundIndex = -1;

		for (int i = 0; (i < numberOfItems)
		     && (foundIndex == -1); i++)
		{
			inComboBoxValue = (String) inComboBox.getItemAt(i);
			if (inComboBoxValue.equalsIgnoreCase(itemToSelect))
			{
				foundIndex = i;
			}
		}
		if (foundIndex != -1)
		{
			inComboBox.setSelectedIndex(foundIndex);
		}
	}

	/**
	 * enables the content for the specified column with the value for currentValue
	 * @param columnID the string if of the basket column we need to work with
	 * @param currentValue the value to use for that column
	 */
	protected void enableForColumn(OEBasketAttributeDataID columnID, Object currentValue)
	{
		if (BasketConstants.ORDER_TYPE.equals(columnID))
		{
			// this value should be a string
			orderTypeCB.setEnabled(true);
			orderTypeCB.setSelectedItem(currentValue);
		}
		// verify our destination column
		else if (BasketConstants.DESTINATION.equals(columnID))
		{
			destCB.setEnabled(true);
			destCB.setSelectedItem(currentValue);
		}
		else if (BasketConstants.TIF.equals(columnID))
		{
			tifCB.setEnabled(true);
			tifCB.setSelectedItem(currentValue);
		}
		else if (BasketConstants.TARGET_PRICE_TYPE.equals(columnID))
		{
			priceCB.setEnabled(true);
			// A non-Integer value enables the box without changing its selection. Codes 1, 2, 3, 4
			// and 6 map to last, bid, ask, mid and static; any other code falls back to last, so 5
			// shows last.
			if (currentValue instanceof Integer)
			{
				String selectedItem = PriceTypeOEBAD.LAST_STRING;
				int value = ((Integer) currentValue).intValue();
				switch (value)
				{
					case 0x001:
						selectedItem = PriceTypeOEBAD.LAST_STRING;
						break;
					case 0x002:
						selectedItem = PriceTypeOEBAD.BID_STRING;
						break;
					case 0x003:
						selectedItem = PriceTypeOEBAD.ASK_STRING;
						break;
					case 0x004:
						selectedItem = PriceTypeOEBAD.MID_STRING;
						break;
					case 0x006:
						selectedItem = PriceTypeOEBAD.STATIC_STRING;
						break;
					default:
						break;
				}
				// Changing the selection fires the price listener, which can force the offset
				// type. updateOffsetTypeState then applies the stored offset type again.
				priceCB.setSelectedItem(selectedItem);
				updateOffsetTypeState();
			}
		}
		else if (BasketConstants.TARGET_PRICE_OFFSET.equals(columnID))
		{
			priceOffsetTF.setEnabled(true);
			// A null offset leaves the field at its previous value, which starts at 0.0.
			if (currentValue != null)
			{
				priceOffsetTF.setValue(currentValue);
			}
		}
		else if (BasketConstants.TARGET_PRICE_OFFSET_TYPE.equals(columnID))
		{
			// Code 2 shows basis, 1 shows cents, and 3 shows dollars with the box disabled. Any
			// other Integer keeps the current selection and leaves the box enabled.
			boolean offsetTypeEnabled = true;
			if (currentValue instanceof Integer)
			{
				int type = ((Integer) currentValue).intValue();
				if (type == 0x02)
				{
					// Non-editable before selecting, so only a listed option can become the
					// selection.
					offsetTypeCB.setEditable( false );
					offsetTypeCB.setSelectedItem(PriceOffsetTypeOEBAD.BASIS_STRING);
				}
				else if (type == 0x01)
				{
					offsetTypeCB.setEditable( false );
					offsetTypeCB.setSelectedItem(PriceOffsetTypeOEBAD.CENTS_STRING);
				}
				else if (type == 0x03)
				{
					offsetTypeEnabled = false;
					offsetTypeCB.setEditable( true );
					// Dollars is shown but the box stays disabled, the same as the static-price
					// rule in the price listener.
					offsetTypeCB.setSelectedItem(PriceOffsetTypeOEBAD.DOLLARS_STRING);
				}
			}
			else if (currentValue == null)
			{
				// for static the offset type can't be enabled
				if (PriceTypeOEBAD.STATIC_STRING.equals(priceCB.getSelectedItem()))
				{
					offsetTypeEnabled = false;
				}
				else
				{
					offsetTypeCB.setEditable( true );
					offsetTypeCB.setSelectedItem(null);
				}
			}
			offsetTypeCB.setEnabled(offsetTypeEnabled);

		}
		else if (BasketConstants.INSIDE_MARKET.equals(columnID))
		{
			insideCB.setEnabled(true);
			// A non-Boolean value enables the check box but keeps its current checked state.
			if (currentValue instanceof Boolean)
			{
				boolean inside = ((Boolean) currentValue).booleanValue();
				insideCB.setSelected(inside);
			}
		}
		else if (BasketConstants.ORDER_SIDE.equals(columnID))
		{
			// not allowed to edit if it is sliced
			if (!isSliced)
			{
				orderSideCB.setEnabled(true);
				if (currentValue instanceof Integer)
				{
					// Side codes are single bits from 1 to 64; for example, 4 selects sell. An
					// unmatched code falls back to buy.
					String selectedItem = OrderSideOEBAD.BUY_STRING;
					int value = ((Integer) currentValue).intValue();
					switch (value)
					{
						case 1:
							selectedItem = OrderSideOEBAD.BUY_STRING;
							break;
						case 2:
							selectedItem = OrderSideOEBAD.BUYCOVER_STRING;
							break;
						case 4:
							selectedItem = OrderSideOEBAD.SELL_STRING;
							break;
						case 8:
							selectedItem = OrderSideOEBAD.SELLSHORT_STRING;
							break;
						case 16:
							selectedItem = OrderSideOEBAD.BUYMINUS_STRING;
							break;
						case 32:
							selectedItem = OrderSideOEBAD.SELLPLUS_STRING;
							break;
						case 64:
							selectedItem = OrderSideOEBAD.SSHRTX_STRING;
							break;
						default:
							break;
					}
					orderSideCB.setSelectedItem(selectedItem);
				}
			}
		}
		else if (BasketConstants.ACCOUNT.equals(columnID) || BasketConstants.ACCT_SHORT.equals(columnID))
		{
			// not allowed to edit if it is sliced
			if (!isSliced)
			{
				accountCB.setEnabled(true);
				if (currentValue instanceof OEMessageAccount)
				{
					// If reading or selecting the account number throws, the error is swallowed
					// and the box stays enabled with its previous selection.
					try
					{
						int accountNumber = ((OEMessageAccount) currentValue).getAccountNumber();
						accountCB.setSelectedAccount(accountNumber);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		else if (BasketConstants.SLICING_STRATEGY.equals(columnID) && isSlicingEnabled())
		{
			sliceStrategyCB.setEnabled(true);
			if (currentValue != null)
			{
				sliceStrategyCB.setSelectedItem(currentValue);
			}
		}
		// Compares against the configurable order size ID. The null guard covers a column index
		// that maps to no ID.
		if (columnID != null && columnID.equals(getOrderSizeID()))
		{
			quantitySpinner.setEnabled(true);
			if (currentValue instanceof Integer)
			{
				// The sign is dropped, so a stored -500 shows as 500.
				Integer absValue = Math.abs(((Integer) currentValue).intValue());
				quantitySpinner.setValue(absValue);
			}
		}
	}

	/**
	 * Starts with every control disabled. For each selected column it reads the first selected
	 * row's cell, unwraps the attribute value and checks consistency, then enables the column's
	 * control. With no explorer view or no current table, everything stays disabled.
	 */
	protected void adjustEnabling()
	{
		setAllEnabled(false);
		int[] selectedColumns;
		Object attributeData = null;

		BasketTable basketTable = basketExplorerView == null ? null : basketExplorerView.getBasketCardTable().getCurrentTable();
		if (basketTable != null)
		{
			selectedColumns = basketTable.getSelectedColumns();

			int[] selectedRows = basketTable.getSelectedRows();

			for (int i = 0; i < selectedColumns.length; i++)
			{
				boolean canEnableColumn = true;
				Object currentValue = null;
				OEBasketAttributeDataID selectedColumnID = basketTable.getColumnIDFromAbsoluteIndex(selectedColumns[i]);

				// With no selected rows the consistency check is skipped, and the column is
				// enabled with a null value.
				if (selectedRows.length > 0)
				{
					attributeData = basketTable.getValueAt(selectedRows[0], selectedColumns[i]);

					if (attributeData instanceof OEBasketAttributeData)
					{
						currentValue = ((OEBasketAttributeData) attributeData).getValue();
					}
					canEnableColumn = checkForEnabling(selectedColumnID, selectedColumns[i], selectedRows, currentValue);
				}
				if (canEnableColumn)
				{
					enableForColumn(selectedColumnID, currentValue);
				}
			}
		}
	}

	/**
	 * Check if this row can be enabled for this column, we may not care depending on the column. The order size and the order side are the two things
	 * we care about.
	 */
	private boolean checkForEnabling(OEBasketAttributeDataID selectedColumnID, int selectedColumnIndex, int[] selectedRows, Object currentValue)
	{
		Object attributeData;
		Object rowValue;

		boolean canEnable = true;
		if (BasketConstants.BLOTTER_ORDER_SIZE.equals(selectedColumnID) || BasketConstants.ORDER_SIDE.equals(selectedColumnID))
		{
			// check other row values in this same column to see if they are all the same
			boolean rowValuesDiffer = false;

			// The loop starts at the row that currentValue came from, so the first comparison
			// always matches. It stops at the first difference.
			for (int i = 0; i < selectedRows.length
			            && !rowValuesDiffer; i++)
			{
				attributeData = basketTable.getValueAt(selectedRows[i], selectedColumnIndex);
				if (attributeData instanceof OEBasketAttributeData)
				{
					rowValue = ((OEBasketAttributeData) attributeData).getValue();
					// Null-safe equality: a null value matches only another null.
					if (currentValue == null)
					{
						if (rowValue != null)
						{
							rowValuesDiffer = true;
						}
					}
					else if (!(currentValue.equals(rowValue)))
					{
						rowValuesDiffer = true;
					}
				}
			} // end of checking other rows in this same column
			canEnable = !rowValuesDiffer;
		}
		return canEnable;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		if (UPDATE_STRING.equals(command))
		{
			updateSelectedEntries();
		}
	}

	/**
	 * Needs a non-null basketExplorerView, because it asks for the current table directly.
	 */
	protected void updateSelectedEntries()
	{
		// get the current basket table
		BasketTable basketTable = basketExplorerView.getBasketCardTable().getCurrentTable();

		if (basketTable != null)
		{
			// stop the cellEditor from overwriting this update
			basketTable.stopEditing();

			int[] selectedRows = basketTable.getSelectedRows();
			BasketEntry entry;
			for (int i = 0; i < selectedRows.length; i++)
			{
				entry = basketTable.getEntryAt(selectedRows[i]);
				updateEntryFromEnabledItems(entry, basketTable);
			}
			if (selectedRows.length > 0)
			{
				// Fires a single update for the range from the first to the last selected index.
				// getSelectedRows returns indices in ascending order, so any unselected rows in
				// between are refreshed too.
				basketTable.fireTableRowsUpdated(selectedRows[0], selectedRows[selectedRows.length - 1]);
			}
		}
	}

	/**
	 * The control's enabled state is the gate: a disabled control writes nothing. That is why the
	 * enabling pass decides what update changes. If findOrCreateAttribute returns null, nothing is
	 * written.
	 */
	protected void updateEntryWith(BasketEntry entry, JComponent inComponent, OEBasketAttributeDataID attributeID)
	{
		OEBasketAttributeData attribute;
		Object value;

		if (inComponent.isEnabled())
		{
			attribute = entry.findOrCreateAttribute(attributeID);
			if (attribute != null)
			{
				value = findComponentValue(inComponent);
				attribute.setValue(value);
			}
		}
	}

// This method is used to update destination, a String value is turned into an OEFieldDestination object.
	protected void updateEntryWithDest(BasketEntry entry, JComponent inComponent, OEBasketAttributeDataID attributeID)
	{
		OEBasketAttributeData attribute;
		Object value;

		if (inComponent.isEnabled())
		{
			attribute = entry.findOrCreateAttribute(attributeID);
			if (attribute != null)
			{
				value = findComponentValue(inComponent);
				if (value instanceof String)
				{
					// A String selection, such as a custom destination name added by the loader,
					// is stored as a destination object so the attribute holds the same type as
					// other selections.
					value = new OEFieldDestination(0, value.toString());
				}
				attribute.setValue(value);
			}
		}
	}

	/**
	 * Checks types in order: a combo box gives its selected item, a NumberField or
	 * SizeIncrementEditor gives a Double, and a check box gives a Boolean. Any other component
	 * gives null, which is then stored as the value.
	 */
	protected Object findComponentValue(JComponent inComponent)
	{
		Object value = null;

		if (inComponent instanceof JComboBox)
		{
			value = ((JComboBox) inComponent).getSelectedItem();
		}
		else if (inComponent instanceof NumberField)
		{
			value = ((NumberField) inComponent).getDouble();
		}
		else if (inComponent instanceof JCheckBox)
		{
			value = ((JCheckBox) inComponent).isSelected();
		}
		else if (inComponent instanceof SizeIncrementEditor)
		{
			value = ((SizeIncrementEditor) inComponent).getDouble();
		}
		return value;
	}

	/**
	 * Take each of the enabled items and apply them for the specified entry.
	 */
	protected void updateEntryFromEnabledItems(BasketEntry entry, BasketTable basketTable)
	{
		if (entry == null || basketTable == null)
		{
			return;
		}

		ExchangeCode exchangeCode = (ExchangeCode) exchangeCB.getSelectedItem();

		SymbolData symbolData = entry.getSymbolDataBlocking();
		int exchange = 0;
		if (symbolData != null)
		{
			exchange = symbolData.getExchangeInt();
		}
		if (exchangeCode.getExchangeCodeInt() != 0)
		{
			if (exchangeCode.getExchangeCodeInt() != exchange)
			{
				return;
			}
		}

		if (basketTable.isEditable(entry, BasketConstants.ORDER_TYPE))
		{
			updateEntryWith(entry, orderTypeCB, BasketConstants.ORDER_TYPE);
		}

		// The destination is only considered when the entry has symbol data, because its valid
		// destinations are looked up per symbol.
		if (symbolData != null)
		{
			Vector<OEFieldDestination> destinationNames = OEServerConnection.getActiveDestinations(symbolData, false);
			Vector<Object> comboList = new Vector( destinationNames.size() + 1 );
			comboList.addAll( destinationNames );
			// addCustomDests returns the list to use from here on, which is why the result is
			// assigned back.
			comboList = CustomDestinationUtils.addCustomDests( comboList );
			boolean destFound = false;

			// Only update the destination if the selected one is available for the entry's symbol
			for (Object destObj : comboList)
			{
				Object selectedObj = this.destCB.getSelectedItem();
				String destStr = null;
				if (destObj instanceof OEFieldDestination)
					destStr = ((OEFieldDestination) destObj).getDisplayString();
				else
					destStr = destObj.toString();

				String selectedStr = null;
				if (selectedObj instanceof OEFieldDestination)
					selectedStr = ((OEFieldDestination) selectedObj).getDisplayString();
				else if (selectedObj != null)
					selectedStr = selectedObj.toString();

				if (destStr.equals(selectedStr))
				{
					destFound = true;
					break;
				}
			}

			if (destFound && basketTable.isEditable(entry, BasketConstants.DESTINATION))
			{
				// The destination is written first because the default helpers below read the
				// destination box.
				updateEntryWithDest(entry, destCB, BasketConstants.DESTINATION);
				// Now set the default brokerstrategy, currency and IDSource
				setDefaultBrokerStrategy(entry);
				setDefaultCurrency(entry);
				setDefaultIDSource(entry);
				// Runs after setDefaultIDSource, because it reads the ID source attribute that was
				// just set.
				resetSecurityID(entry);
			}
		}

		if (basketTable.isEditable(entry, BasketConstants.TIF))
		{
			updateEntryWith(entry, tifCB, BasketConstants.TIF);
		}

		if (basketTable.isEditable(entry, BasketConstants.TARGET_PRICE_TYPE))
		{
			updateEntryWith(entry, priceCB, BasketConstants.TARGET_PRICE_TYPE);
		}

		if (basketTable.isEditable(entry, BasketConstants.TARGET_PRICE_OFFSET))
		{
			updateEntryWith(entry, priceOffsetTF, BasketConstants.TARGET_PRICE_OFFSET);
		}

		if (basketTable.isEditable(entry, BasketConstants.TARGET_PRICE_OFFSET_TYPE))
		{
			updateEntryWith(entry, offsetTypeCB, BasketConstants.TARGET_PRICE_OFFSET_TYPE);
		}

		if (basketTable.isEditable(entry, BasketConstants.INSIDE_MARKET))
		{
			updateEntryWith(entry, insideCB, BasketConstants.INSIDE_MARKET);
		}
		if (basketTable.isEditable(entry, BasketConstants.ORDER_SIDE))
		{
			updateEntryWith(entry, orderSideCB, BasketConstants.ORDER_SIDE);
		}

		if (basketTable.isEditable(entry, getOrderSizeID()))
		{
			updateEntryWith(entry, quantitySpinner, getOrderSizeID());
		}

		if (basketTable.isEditable(entry, BasketConstants.ACCOUNT))
		{
			// The single account selection is written into the account, short account and company
			// name attributes.
			updateEntryWith(entry, accountCB, BasketConstants.ACCOUNT);
			updateEntryWith(entry, accountCB, BasketConstants.ACCT_SHORT);
			updateEntryWith(entry, accountCB, BasketConstants.COMPANY_NAME);
		}

		if (basketTable.isEditable(entry, BasketConstants.SLICING_STRATEGY))
		{
			updateEntryWith(entry, sliceStrategyCB, BasketConstants.SLICING_STRATEGY);
		}
	}

	/**
	 * Needs both the security ID and the ID source attributes to exist. The security ID becomes
	 * the symbol's alternate ID for the ID source's type. If there is no match, it becomes the
	 * display symbol when blankCurrency is set and is otherwise left alone. A null ID source
	 * clears it to an empty string.
	 */
	private void resetSecurityID(BasketEntry entry)
	{
		SymbolData symbolData = entry.getSymbolDataBlocking();
		if (symbolData != null)
		{
			StringRetainCaseOEBAD secuirtyOEBAD = (StringRetainCaseOEBAD) entry.getAttribute(BasketConstants.SECURITY_ID);
			IDSourceOEBAD idSourceOEBAD = (IDSourceOEBAD) entry.getAttribute(BasketConstants.ID_SOURCE);
			if (secuirtyOEBAD == null || idSourceOEBAD == null)
				return;
			IDSource idSource = (IDSource) idSourceOEBAD.getValue();
			if (idSource != null)
			{
				String sourceIDType = idSource.getTypeID();
				// There could be no match for this sourceIDType
				String securityID = symbolData.getAlternateID(sourceIDType);
				if (securityID == null)
				{
					if (blankCurrency == true)
					{
						// set security ID to ticker if option set
						securityID = symbolData.getDisplaySymbolString();
						secuirtyOEBAD.setValue(securityID);
					}
				}
				else
					secuirtyOEBAD.setValue(securityID);
			}
			else
				secuirtyOEBAD.setValue("");

		}
	}
	/**
	 * A String selection is resolved through its custom destination's parent; any other selection
	 * is cast directly. The default is the first allowed ID source, or an empty string when none
	 * are allowed. If the destinations or the resolved destination are null, nothing changes.
	 */
	private void setDefaultIDSource(BasketEntry entry)
	{
		OEFieldDestination selectedDest = null;
		if (destCB.getSelectedItem() instanceof String)
		{
			CustomDestination customDest = CustomDestinationUtils.findCustomDestination((destCB.getSelectedItem()).toString());
			if (customDest != null)
				selectedDest = customDest.getParentDest();
		}
		else
			selectedDest = (OEFieldDestination) destCB.getSelectedItem();

		OEDestinations destinations = OEServerConnection.getDestinations();

		if (destinations != null && selectedDest != null)
		{
			List<IDSource> idSources = destinations.getAllowedIDSources(selectedDest);
			IDSource defaultIdSource = null;
			if (idSources.size() > 0)
			{
				defaultIdSource = idSources.get(0);
				// The default is taken before sorting, so it is the first source in the order
				// returned, not in sorted order.
				Collections.sort(idSources);
			}

			IDSourceOEBAD idSourceOEBAD = (IDSourceOEBAD) entry.getAttribute(BasketConstants.ID_SOURCE);
			if (idSourceOEBAD != null)
			{
				if (defaultIdSource != null)
					idSourceOEBAD.setValue(defaultIdSource);
				else
					idSourceOEBAD.setValue("");
			}
		}
	}

	/**
	 * A custom destination supplies its strategy display name. A regular destination supplies its
	 * first strategy's name only when removeNoneStrategy is set. In every other case the value is
	 * an empty string, and null is turned into an empty string before it is stored.
	 */
	private void setDefaultBrokerStrategy(BasketEntry entry)
	{
		if (entry != null)
		{
			String defaultBrokerStrategy = "";
			if (destCB.getSelectedItem() instanceof String)
			{
				CustomDestination customDest = CustomDestinationUtils.findCustomDestination((destCB.getSelectedItem()).toString());
				if (customDest != null)
					defaultBrokerStrategy = customDest.getStrategyDisplayName();
			}
			else
			{
				OEFieldDestination selectedDest = (OEFieldDestination) destCB.getSelectedItem();
				if (selectedDest != null)
				{
					AlgoStrategyList exDestList = AlgoStrategyUtil.getStrategyList(selectedDest.getDestination(), null, false, false);

					if (removeNoneStrategy == true && exDestList != null && exDestList.size() > 0)
					{
						AlgoStrategy strategy = exDestList.get(0);
						defaultBrokerStrategy = strategy.getName();
					}
				}
			}
			if (defaultBrokerStrategy == null)
				defaultBrokerStrategy = "";
			BrokerStrategyOEBAD brokerStrategyOEBAD = (BrokerStrategyOEBAD) entry.getAttribute(BasketConstants.BROKER_STRATEGY);
			if (brokerStrategyOEBAD != null)
			{
				brokerStrategyOEBAD.setValue(defaultBrokerStrategy);
			}
		}
	}

	/**
	 * Gets the currency from the overridable getDefaultCurrencyString, with blankCurrency as
	 * defaultToNone, and stores it together with the symbol data.
	 */
	private void setDefaultCurrency(BasketEntry entry)
	{
		SymbolData symbolData = entry.getSymbolDataBlocking();
		if (symbolData != null)
		{
			String defaultCurrency = getDefaultCurrencyString(symbolData, blankCurrency);

			CurrencyOEBAD currencyOEBAD = (CurrencyOEBAD) entry.getAttribute(BasketConstants.CURRENCY);
			if (currencyOEBAD != null)
			{
				currencyOEBAD.setValue(defaultCurrency, symbolData);
			}
		}
	}

	/**
	 * Finds the first selected column that is the offset-type column. If none is selected, it
	 * returns and the offset type box keeps whatever the caller left. Otherwise it runs the
	 * offset-type branch of enableForColumn with the stored value.
	 */
	private void updateOffsetTypeState()
	{
		OEBasketAttributeDataID offsetTypeColumnID = BasketConstants.TARGET_PRICE_OFFSET_TYPE;
		Object selectedItemValue = null;
		BasketTable basketTable = basketExplorerView.getBasketCardTable().getCurrentTable();
		int[] selectedRows = basketTable.getSelectedRows();
		int[] selectedColumns = basketTable.getSelectedColumns();
		int offsetTypeColumn = -1;
		for (int i = 0; i < selectedColumns.length && offsetTypeColumn == -1; i++)
		{
			if (offsetTypeColumnID.equals(basketTable.getColumnIDFromAbsoluteIndex(selectedColumns[i])))
				offsetTypeColumn = selectedColumns[i];
		}
		if (offsetTypeColumn == -1)
			return;
		// Reads the offset type from the selected offset type column of the first selected row,
		// if any. A stored 3, which enableForColumn shows as the dollars type, is
		// passed on as null so the offset type follows the current price type instead.
		Object attributeData = selectedRows.length > 0 ? basketTable.getValueAt(selectedRows[0], offsetTypeColumn) : null;
		if (attributeData instanceof OEBasketAttributeData)
		{
			selectedItemValue = ((OEBasketAttributeData) attributeData).getValue();
		}
		enableForColumn(offsetTypeColumnID, (selectedItemValue != null && selectedItemValue.equals( Integer.valueOf(3))) ? null : selectedItemValue);
	}

	/**
	 * to override if you wish
	 */
	protected String getDefaultCurrencyString(SymbolData symbolData, boolean defaultToNone)
	{
		if (symbolData != null)
		{
			return Currencies.getCurrencyString(symbolData, defaultToNone);
		}
		return null;
	}

	public OEBasketAttributeDataID getOrderSizeID()
	{
		return orderSizeID;
	}

	/**
	 * Takes effect on the next enabling pass or update; it does not refresh the controls itself.
	 */
	public void setOrderSizeID(OEBasketAttributeDataID orderSizeID)
	{
		this.orderSizeID = orderSizeID;
	}

	/**
	 * Must be the last call on this panel. After it, the slice strategy box and the view are null,
	 * so enabling and update passes cannot run.
	 */
	public void cleanup()
	{
		sliceStrategyCB.cleanup();
		sliceStrategyCB = null;
		basketExplorerView = null;
		// let go of it
		basketTable = null;
	}

	/**
	 * Set only by sliceAdded and never cleared in this class. setAllEnabled and enableForColumn
	 * read it to keep side and account disabled.
	 */
	boolean isSliced = false;

	/**
	 * Disables the two controls at once and explains why in a tooltip. The flag stops later
	 * enabling passes from turning them back on.
	 */
	@Override
	public void sliceAdded(BasketEntryTreeNode sliceNode)
	{
		orderSideCB.setEnabled(false);
		accountCB.setEnabled(false);
		orderSideCB.setToolTipText(SLICED_CANNOT_EDIT_PROMPT);
		accountCB.setToolTipText(SLICED_CANNOT_EDIT_PROMPT);
		isSliced = true;
	}

	/**
	 * Each time the destination box is prepared for showing, rebuilds its model from the active
	 * destinations for the selected exchange. Destinations whose display string is already listed
	 * are dropped, keeping the first; custom destinations are then added and the whole list is
	 * sorted with OEFieldComparator.
	 */
	class DestinationComboBoxLoader implements NComboBoxLoader
	{
		@Override
		public void prepareForShowing( JComboBox comboBox )
		{
			ExchangeCode exchangeCode = (ExchangeCode)exchangeCB.getSelectedItem();
			Vector<OEFieldDestination> destinationNames = OEServerConnection.getActiveDestinations(false, exchangeCode.getExchangeCodeInt(), false, false);
			Vector<Object> comboList = new Vector();

			for (OEFieldDestination dest : destinationNames)
			{
				// Need to filter out any duplicate strings
				if(dest != null)
				{
					String destStr = dest.getDisplayString();
					boolean destFound = false;
					for (Object destObj : comboList)
					{
						// At this point the list holds only OEFieldDestination objects, because
						// custom destinations are added after the deduplication loop.
						if (destObj instanceof OEFieldDestination)
						{
							if(destStr.equals(((OEFieldDestination) destObj).getDisplayString()))
							{
								destFound = true;
								break;
							}
						}
					}
					if(!destFound)
						comboList.add(dest);
				}
			}

			comboList = CustomDestinationUtils.addCustomDests(comboList);
			Collections.sort(comboList, new OEFieldComparator());
			// clear the old items
			destCB.removeAllItems();
			destCB.setModel(new DefaultComboBoxModel(comboList));
		}
	}

	/**
	 * Shows the panel on its own in a frame. If the look and feel cannot be set, the failure is
	 * ignored and the default stays.
	 */
	public static void main(String[] args)
	{
		try
		{
			UIManager.setLookAndFeel( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
		}
		catch (Exception e)
		{
		}

		JFrame frame = new JFrame();
		frame.setBounds(100, 100, 500, 400);
		// With a null view no listeners are registered, so every edit control stays disabled.
		BlotterEntryChanger panel = new BlotterEntryChanger(null, null);
		frame.getContentPane().setLayout(new BorderLayout());
		frame.getContentPane().add(panel, "North");
		frame.setVisible(true);
	}

}
