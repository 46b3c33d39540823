package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.nbasket.NBasketFrame;
import com.rentazo.fa.view.oe.nbasket.prefs.NBasketPrefs;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;

/**
 * The main panel that holds the other panels that allow the user to set
 * the defaults for a group of rows selected in the Basket application
 **/
public class NBasketDefaultMainPanel extends NPanel implements ActionListener {

	/**
	 * This text is both the check box label and the action command matched in actionPerformed. A
	 * JCheckBox with no explicit action command reports its text, so setting a separate command
	 * would stop select all from working.
	 */
	public static final String SELECT_ALL_STRING = NBasketFrame.theStringBundle.getString("BDVD_SelectAll");

	// check box used to select all of the defaults that can be set for the rows
	private final JCheckBox selectAllCheckBox = new JCheckBox(SELECT_ALL_STRING, false);

	// the sub panels that hold the individual values to set
	private final NBasketDefaultSidePanel sidePanel = new NBasketDefaultSidePanel();
	private final NBasketDefaultOrderTypePanel orderTypePanel = new NBasketDefaultOrderTypePanel();
	private final NBasketDefaultSizePanel baseSizePanel = new NBasketDefaultSizePanel();
	private final NBasketDefaultAccountPanel accountPanel = new NBasketDefaultAccountPanel();
	private final NBasketDefaultPricePanel buyPricePanel = new NBasketDefaultPricePanel(true, true);
	private final NBasketDefaultPricePanel sellPricePanel = new NBasketDefaultPricePanel(false, true);
	private final NBasketDefaultDestinationPanel destinationPanel;
	private final JScrollPane agloPanel;

	private final Font defaultFont;
		
	// used for layout
	private CellConstraints cell = new CellConstraints();

	/**
	 * Constructor that uses the dialog font
	 * 
	 * @param basketEntryList - the basket entries
	 **/
	public NBasketDefaultMainPanel(BasketEntryList basketEntryList) {
		defaultFont = LAFSettings.getDialogFont();
		// The destination panel is built before agloPanel because the scroll pane wraps its algo
		// panel. It receives this panel while agloPanel is still unassigned and init() has not yet
		// run.
		destinationPanel = new NBasketDefaultDestinationPanel(basketEntryList, this);
		agloPanel = new JScrollPane(destinationPanel.getAlgoPanel());
		init();
	}

	/**
	 * Constructor that uses the font from the basket preferences
	 * 
	 * @param basketEntryList - the basket entries
	 * @param pref - the basket preferences
	 **/
	public NBasketDefaultMainPanel(BasketEntryList basketEntryList, NBasketPrefs pref) {
		defaultFont = pref.getViewFont();
		destinationPanel = new NBasketDefaultDestinationPanel(basketEntryList, this);
		agloPanel = new JScrollPane(destinationPanel.getAlgoPanel());
		init();
	}

	public void setDefaults(BasketEntry entry) {
		sidePanel.setDefault(entry);
		baseSizePanel.setDefault(entry);
		orderTypePanel.setDefault(entry);
		accountPanel.setDefault(entry);
		buyPricePanel.setDefault(entry);
		sellPricePanel.setDefault(entry);
		destinationPanel.setDefault(entry);
	}

	public void setDefaults(BasketEntryList entryList) {
		sidePanel.setDefault(entryList);
		baseSizePanel.setDefault(entryList);
		orderTypePanel.setDefault(entryList);
		accountPanel.setDefault(entryList);
		buyPricePanel.setDefault(entryList);
		sellPricePanel.setDefault(entryList);
		destinationPanel.setDefault(entryList);
	}

	/**
	 * Pupulates components in the panel
	 **/
	private void init() {

		// Everything starts deselected, so sub-panel check boxes created ticked are cleared and
		// their controls disabled. setSelected fires no action event, so selectAllChanged is
		// called directly.
		selectAllCheckBox.setSelected(false);
		selectAllChanged(); // update the sub panels to the select all state
		selectAllCheckBox.addActionListener(this);

		// Columns 2 and 3 hold the check boxes (select all spans both) and column 5 holds the
		// value panels. Even rows 2 to 16 hold the fields and odd rows are gaps. Row 18 holds the
		// algo pane, at least 100dlu high and taking the spare height.
		FormLayout layout = new FormLayout("10dlu, 10dlu, left:default, 10dlu, left:default:grow, 10dlu",
						   "2dlu, pref, 5dlu, pref, 5dlu, pref, 5dlu, pref, " +
						   "5dlu, pref, 5dlu, pref, 1dlu, pref, 7dlu, pref, 5dlu, fill:[100dlu,pref]:grow, 2dlu");
		setLayout(layout);

		// select all checkbox
		add(selectAllCheckBox, cell.xyw(2, 2, 2));

		//  the checkboxes for the select one at a time fields
		add(accountPanel.getCheckBox(), cell.xy(3, 4));
		add(sidePanel.getCheckBox(), cell.xy(3, 6));
		add(baseSizePanel.getCheckBox(), cell.xy(3, 8));
		add(orderTypePanel.getCheckBox(), cell.xy(3, 10));
		add(buyPricePanel.getCheckBox(), cell.xy(3, 12));
		add(sellPricePanel.getCheckBox(), cell.xy(3, 14));
		add(destinationPanel.getDestinationCheckBox(), cell.xy(3, 16, "l,c"));

		// the select panels for the select one at a time feilds
		add(accountPanel, cell.xy(5, 4));
		add(sidePanel, cell.xy(5, 6));
		add(baseSizePanel, cell.xy(5, 8));
		add(orderTypePanel, cell.xy(5, 10));
		add(buyPricePanel, cell.xy(5, 12));
		add(sellPricePanel, cell.xy(5, 14));
		// Hidden at first because select all is false here; after this only setAlgoPanelVisible
		// changes it.
		agloPanel.setVisible(selectAllCheckBox.isSelected());
		add(destinationPanel.getDestPanel(), cell.xy(5, 16));
		
		// add the algo panel for dest/strategy panel
		add(agloPanel, cell.xyw(3, 18, 3)); 
	}
	
	public void setAlgoPanelVisible(boolean isSelected) {
		agloPanel.setVisible(isSelected);
	}

	public boolean isAccountSelected() {
		return accountPanel.isSelected();
	}

	public OEMessageAccount getAccountSelected() {
		return accountPanel.getSelectedAccount();
	}

	public boolean isBaseSizeSelected() {
		return baseSizePanel.isSelected();
	}

	public int getBaseSizeValue() {
		return baseSizePanel.getBaseSizeValue();
	}

	public boolean isOrderTypeSelected() {
		return orderTypePanel.isSelected();
	}

	public String getOrderTypeSelected() {
		return orderTypePanel.getSelectedOrderType();
	}

	public boolean isSellPriceSelected() {
		return sellPricePanel.isSelected();
	}

	public boolean isBuyPriceSelected() {
		return buyPricePanel.isSelected();
	}

	public boolean isSideSelected() {
		return sidePanel.isSelected();
	}

	/**
	 * Event handler for when the select all check box is pressed
	 * 
	 * @param e - the action event
	 **/
	@Override
	public void actionPerformed(ActionEvent e) {
		String actionCommand = e.getActionCommand();
		if (SELECT_ALL_STRING.equals(actionCommand)) {
			selectAllChanged();
		}

	}

	/**
	 * Event handler for when the select all check box is selected
	 **/
	private void selectAllChanged() {

		// Pushes one state into every sub-panel, so unticking select all also clears boxes the
		// user ticked one by one.
		boolean isSelectAll = selectAllCheckBox.isSelected();

		// select all changed, update all the sub checkboxes
		accountPanel.setSelected(isSelectAll);
		sidePanel.setSelected(isSelectAll);
		baseSizePanel.setSelected(isSelectAll);
		orderTypePanel.setSelected(isSelectAll);
		buyPricePanel.setSelected(isSelectAll);
		sellPricePanel.setSelected(isSelectAll);
		destinationPanel.setSelected(isSelectAll);
		
	}

	public void updateAccount(BasketEntry basketEntry) {
		accountPanel.updateAccount(basketEntry);
	}

	public void updateBaseSize(BasketEntry basketEntry) {
		baseSizePanel.updateBaseSize(basketEntry);
	}

	public void updateSide(BasketEntry basketEntry) {
		sidePanel.updateSide(basketEntry);
	}


	/**
	 * Buy and sell prices are kept in separate panels, and isBuy picks which one writes its
	 * formula to the entry.
	 */
	public void updatePrice(BasketEntry basketEntry, boolean isBuy) {
		if (isBuy) {
			buyPricePanel.updatePrice(basketEntry);
		} else {
			sellPricePanel.updatePrice(basketEntry);
		}
	}

	/**
	 * Returns false when the entry was left unchanged, for example when the chosen order type is
	 * not offered for its destination and symbol.
	 */
	public boolean updateOrderType(BasketEntry basketEntry) {
		return orderTypePanel.updateOrderType(basketEntry);
	}

	public boolean updateDestination(BasketEntry basketEntry) {
		return destinationPanel.setDestination(basketEntry);
	}

	public void updateStrategy(BasketEntry basketEntry) {
		destinationPanel.setStrategy(basketEntry);
	}
	
	
	public boolean isDestinationSelected(){
		return destinationPanel.isDestinationSelected();
	}

	/**
	 * @return Font - the default font, based on which constructor was used
	 **/
	public Font getDefaultFont() {
		return defaultFont;
	}
}
