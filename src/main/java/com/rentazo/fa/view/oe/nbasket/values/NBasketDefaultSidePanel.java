package com.rentazo.fa.view.oe.nbasket.values;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.basket.BasketConstants;
import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.data.oe.basket.BasketEntryList;
import com.rentazo.fa.data.oe.basket.OrderSideOEBAD;
import com.rentazo.fa.view.NPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

/**
 * This panel is used to select a default order side
 * for a group of selected rows in the Basket application
 **/
public class NBasketDefaultSidePanel extends NPanel implements ActionListener {

	// the check box used when open the basket set defaults dialog
	private final JCheckBox sideCheckBox = new JCheckBox("Side", true);

	// our own button group
	private final ButtonGroup sideRadioGrp = new ButtonGroup();

	// the radio button for buy
	private final JRadioButton buyRadioBtn = new JRadioButton(OrderSideOEBAD.BUY_STRING);

	// the radio button for buy/cover
	private final JRadioButton buyCoverRadioBtn = new JRadioButton(OrderSideOEBAD.BUYCOVER_STRING);

	// the radio button for sell
	private final JRadioButton sellRadioBtn = new JRadioButton(OrderSideOEBAD.SELL_STRING);

	// the radio button for sell short
	private final JRadioButton sellShortRadioBtn = new JRadioButton(OrderSideOEBAD.SELLSHORT_STRING);

	// the radio button for SSx
	private final JRadioButton ssxRadioBtn = new JRadioButton("SSx");

	// used for prefered layout.  Simplifies layout
	private CellConstraints cell = new CellConstraints();

	/**
	 * Constructor that initializes the panel.
	 **/
	public NBasketDefaultSidePanel() {
		init();
	}

	/**
	 * Sets the buttons enabled or non-enabled
	 **/
	private void setRadioBtnsEnabled(boolean isEnabled) {
		buyRadioBtn.setEnabled(isEnabled);
		buyCoverRadioBtn.setEnabled(isEnabled);
		sellRadioBtn.setEnabled(isEnabled);
		sellShortRadioBtn.setEnabled(isEnabled);
		ssxRadioBtn.setEnabled(isEnabled);
	}

	/**
	 * Initializes the panel by adding the components to it
	 **/
	private void init() {
		// create the button group that keeps them mutually exclusive
		createButtonGroup();

		FormLayout layout = new FormLayout(
						   "left:default, 5dlu, " +
						   "left:default, 5dlu, " +
						   "left:default, 5dlu, " +
						   "left:default, 5dlu, " +
						   "left:default",
						   "pref");
		setLayout(layout);

		// Shown as buy, sell, buy/cover, sell short, SSx in odd columns 1 to 9, with even columns
		// as 5dlu gaps.
		add(buyRadioBtn, cell.xy(1, 1));
		add(sellRadioBtn, cell.xy(3, 1));
		add(buyCoverRadioBtn, cell.xy(5, 1));
		add(sellShortRadioBtn, cell.xy(7, 1));
		add(ssxRadioBtn, cell.xy(9, 1));

		sideCheckBox.addActionListener(this);
	}

	/**
	 * Adds the radio buttons to the button group
	 **/
	private void createButtonGroup() {
		sideRadioGrp.add(buyRadioBtn);
		sideRadioGrp.add(sellRadioBtn);
		sideRadioGrp.add(buyCoverRadioBtn);
		sideRadioGrp.add(sellShortRadioBtn);
		sideRadioGrp.add(ssxRadioBtn);
	}

	/**
	 * @return boolean - true if the panel's checkbox is selected
	 **/
	public boolean isSelected() {
		return sideCheckBox.isSelected();
	}

	/**
	 * Indicates whether the check box is selected or not.  Actually
	 * used when the "select all" checkbox is used
	 *
	 * @param isSelectAll - true if the select all checkbox was selected
	 **/
	public void setSelected(boolean isSelectAll) {
		// setSelected fires no action event, so the buttons' enabled state is set here directly.
		sideCheckBox.setSelected(isSelectAll);
		setRadioBtnsEnabled(isSelectAll);
	}

	/**
	 * Handles events when the side check box is pressed
	 *
	 * @param e - the action event.
	 **/
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == sideCheckBox) {
			setRadioBtnsEnabled(isSelected());
		}
	}

	/**
	 * Used by other classes to add all the side checkboxes to one place
	 * The check box is only used to indicate whether the value is set or not 
	 *  
	 * @return JCheckBox - the panel check box
	 **/
	public JCheckBox getCheckBox() {
		return sideCheckBox;
	}

	/**
	 * Gets the selected side and sets it in the entry
	 *
	 * @param basketEntry - the selected row that will get the value
	 **/
	public void updateSide(BasketEntry basketEntry) {
		SymbolData sd = basketEntry.getSymbolDataNoWait();
		// The stored side is a button's text, so the labels double as the values written to the
		// entry.
		basketEntry.setAttributeValue(BasketConstants.ORDER_SIDE, getSideStr(sd));
	}

	private String getSideStr(SymbolData sd) {
		// Buy is the fallback when no button is selected. The buttons share one group, so at most
		// one of the checks below matches.
		String retval = buyRadioBtn.getText();
		if (buyRadioBtn.isSelected()) {
			retval = buyRadioBtn.getText();
		}
		if (sellRadioBtn.isSelected()) {
			retval = sellRadioBtn.getText();
		}
		// For futures or options, buy/cover is stored as buy, and sell short and SSx as sell.
		// Other symbols keep the button's own text.
		if (buyCoverRadioBtn.isSelected()) {
			if (NBasketEditValuesUtil.isFutureOrOption(sd)) {
				retval = buyRadioBtn.getText();
			} else {
				retval = buyCoverRadioBtn.getText();
			}
		}
		if (sellShortRadioBtn.isSelected()) {
			if (NBasketEditValuesUtil.isFutureOrOption(sd)) {
				retval = sellRadioBtn.getText();
			} else {
				retval = sellShortRadioBtn.getText();
			}
		}
		if (ssxRadioBtn.isSelected()) {
			if (NBasketEditValuesUtil.isFutureOrOption(sd)) {
				retval = sellRadioBtn.getText();
			} else {
				retval = ssxRadioBtn.getText();
			}
		}
		return retval;
	}

	public void dispose() {
	}

	/**
	 * Selects the correct radio button based on the display string
	 *
	 * @param String displayString - the display string that comes from the order side
	 **/
	private void setSelectedItem(String displayString) {

		// Matching ignores case, and a string that matches no button leaves the selection as it
		// is.
		if (displayString.equalsIgnoreCase(buyRadioBtn.getText())) {

			buyRadioBtn.setSelected(true);
			buyCoverRadioBtn.setSelected(false);
			sellRadioBtn.setSelected(false);
			sellShortRadioBtn.setSelected(false);
			ssxRadioBtn.setSelected(false);
		} else if (displayString.equalsIgnoreCase(buyCoverRadioBtn.getText())) {
			buyRadioBtn.setSelected(false);
			buyCoverRadioBtn.setSelected(true);
			sellRadioBtn.setSelected(false);
			sellShortRadioBtn.setSelected(false);
			ssxRadioBtn.setSelected(false);
		} else if (displayString.equalsIgnoreCase(sellRadioBtn.getText())) {
			buyRadioBtn.setSelected(false);
			buyCoverRadioBtn.setSelected(false);
			sellRadioBtn.setSelected(true);
			sellShortRadioBtn.setSelected(false);
			ssxRadioBtn.setSelected(false);
		} else if (displayString.equalsIgnoreCase(sellShortRadioBtn.getText())) {
			buyRadioBtn.setSelected(false);
			buyCoverRadioBtn.setSelected(false);
			sellRadioBtn.setSelected(false);
			sellShortRadioBtn.setSelected(true);
			ssxRadioBtn.setSelected(false);
		} else if (displayString.equalsIgnoreCase(ssxRadioBtn.getText())) {
			buyRadioBtn.setSelected(false);
			buyCoverRadioBtn.setSelected(false);
			sellRadioBtn.setSelected(false);
			sellShortRadioBtn.setSelected(false);
			ssxRadioBtn.setSelected(true);
		}
	}

	/**
	 * Sets the default value of this panel based on the item passed in
	 *
	 * @param entry - the selected row
	 **/
	public void setDefault(BasketEntry entry) {
		setDefaults(NBasketEditValuesUtil.getDefaultStr(entry, BasketConstants.ORDER_SIDE));
	}

	public void setDefault(BasketEntryList entryList) {
		setDefaults(NBasketEditValuesUtil.getDefaultStr(entryList, BasketConstants.ORDER_SIDE));
	}

	private void setDefaults(String value) {
		if (value == null) {
			// With no default value, Buy is selected, the same side getSideStr falls back to.
			buyRadioBtn.setSelected(true);
		} else {
			setSelectedItem(value);
		}

		// The buttons are enabled only while the side check box is ticked.
		setRadioBtnsEnabled(isSelected());
	}
}
