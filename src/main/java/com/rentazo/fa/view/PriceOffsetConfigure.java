/*
 * Edits a price offset as a row of a price type list, an operator combo box and an offset field.
 * Its value is "type;operator;offset" for ordinary types, the bare offset text for type -2, and
 * null for type 0. setValue parses such strings, splitting on ';' and then on ','. updateState
 * runs on each type change and after each set, fitting the controls to the type and using the
 * previous type to decide when to reset the offset to "0".
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.action.PriceTypes;
import com.rentazo.resources.ResourceHandler;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Editor for a price offset: a price type, an operator and an offset value.
 */
public class PriceOffsetConfigure extends JComponent {
	// -----------------------------------------
	// Data Fields
	public static String DELIMETER = ";";
	protected static ResourceHandler defaultActionsBundle = Resource
			.getResource(DefaultActionsLangBundle.class);
	protected JComboBox math;
	protected PriceTypes pricePT;
	protected PriceIncrementEditor priceOffset = new PriceIncrementEditor(0.0,
			false, 0.01, true);
	/**
	 * Loaded once from the bundle key "SASP_Math"; the first entry is the operator getValue uses
	 * when none is selected.
	 */
	protected static final String[] MATH_STRINGS = (String[]) defaultActionsBundle
			.getObject("SASP_Math");

	// -----------------------------------------

	/**
	 * Construct a price offset editor using price type mask 1.
	 */
	public PriceOffsetConfigure() {
		super();
		initControls(1);
	}

	/**
	 * Construct a price offset editor.
	 * @param includeMM true to use price type mask 1, false for mask 0
	 */
	public PriceOffsetConfigure(boolean includeMM) {
		super();
		if(includeMM) {
			initControls(1);
		}else {
			initControls(0);
		}
	}	
	/**
	 *
	 * Construct a price offset editor
	 * @param otherMask price type mask passed to the price type list
	 */

	public PriceOffsetConfigure(int otherMask) {
		super();
		initControls(otherMask);
	}

	/**
	 * @param includeFlag price type mask passed to the price type list
	 */
	protected void initControls(int includeFlag) {
		// Keeps the list at least 80 pixels wide, and making the minimum equal to the preferred
		// size stops BoxLayout from shrinking it.
		pricePT = new PriceTypes(includeFlag) {
			/**
			 * Sets a minimum width of 80
			 */
			public Dimension getPreferredSize() {
				Dimension pref = super.getPreferredSize();
				if (pref.width < 80) {
					pref.width = 80;
				}
				return pref;
			}

			public Dimension getMinimumSize() {
				return getPreferredSize();
			}
		};

		math = new JComboBox(MATH_STRINGS);
		math.setPrototypeDisplayValue("+ ");
		priceOffset = new PriceIncrementEditor(0.0, false, 0.01, true);

		BoxLayout boxLayout = new BoxLayout(this, BoxLayout.X_AXIS);

		setLayout(boxLayout);

		add(pricePT);
		add(Box.createHorizontalStrut(2));
		add(math);
		add(Box.createHorizontalStrut(2));
		add(priceOffset);
		add(Box.createHorizontalGlue());

		pricePT.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateState();
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateState();
			}
		});
	}

	/**
	 * -1 means no type seen yet; it matches neither -2 nor 0, so the first update never forces the
	 * offset to "0" for an ordinary type.
	 */
	int lastSelectedPriceType = -1;
	private void updateState() {
		math.setEnabled(true);
		priceOffset.setEnabled(true);
		math.setVisible(true);
		priceOffset.setColumns(4);
		int priceType = pricePT.getPriceType();
		// Type -2 edits a bare price: the operator is hidden, the field widened to 7 columns, and
		// "0" committed only when arriving from another type, so repeat calls keep the existing
		// price.
		if(priceType == -2) {
			math.setVisible(false);
			priceOffset.setColumns(7);
			if(lastSelectedPriceType != -2){
				try {
					priceOffset.setText("0"); //set default value
					priceOffset.commitEdit();
				} catch (ParseException e) {
					e.printStackTrace();
				} 
			}
		}
		else if(priceType == 0) {
			// Type 0 carries no offset, so both controls are disabled and the text cleared.
			math.setEnabled(false);
			priceOffset.setEnabled(false);
			priceOffset.setText("");
		}
		else {
			// Coming from -2 or 0 the field holds a price or nothing, so it restarts at "0";
			// switching between ordinary types keeps the typed offset.
			if(lastSelectedPriceType == -2 ||
					lastSelectedPriceType == 0){
				try {
					priceOffset.setText("0"); //set default value
					priceOffset.commitEdit();
				} catch (ParseException e) {
					e.printStackTrace();
				} 
			}
		}
		lastSelectedPriceType = priceType;
	}

	/**
	 * Set control values as a price (selected or last) price offset value.
	 * @param priceParameters
	 */
	protected void setValueAsPriceOffset(String[] priceParameters) {
		Double value;
		
		// A single token that parses as a number selects type -2 when the list has it, e.g. "12.5"
		// gives type -2 with value 12.5; otherwise the tokens are read as type, operator and
		// offset.
		if(priceParameters.length == 1 && pricePT.hasPriceType(-2)) {
			value = toDoubleValue(priceParameters[0]);
			if(value != null) {
				pricePT.setPriceType(-2);
				priceOffset.setValue(value);
				updateState();
				return;
			}
		}
		// An empty or missing type falls back to type 0 when offered, else to the BID string.
		if (priceParameters.length >= 1 && priceParameters[0].length() > 0) {
			pricePT.setSelectedItemIgnoreCase(priceParameters[0]);
		} else if(pricePT.hasPriceType(0)) {
			pricePT.setPriceType(0); // default;
		} else {
			pricePT.setSelectedItemIgnoreCase(OrderEntryStrings.BID_STRING); // default;
		}

		if (priceParameters.length >= 2) {
			math.setSelectedItem(priceParameters[1]);
		} else {
			math.setSelectedItem("+"); // default;
		}

		if (priceParameters.length >= 3) {
			priceOffset.setText(priceParameters[2]);
		} else {
			priceOffset.setText(""); // default;
		}

		updateState();
	}

	public void setValue(Object value) {
		if (value instanceof String) {
			Pattern delimiter = Pattern.compile(DELIMETER);
			String[] tokens = delimiter.split((String) value);

			// The comma split runs when the ';' split yields at most one token, so a
			// comma-delimited string is split into its parts.
			if (tokens.length > 1) {
				setValueAsPriceOffset(tokens);
			} else {
				// Comma fallback: "Bid,+,0.05" splits into three tokens, while "12.5" stays one
				// token. An empty string yields one empty token, which sets the default type.
				delimiter = Pattern.compile(",");
				tokens = delimiter.split((String) value);
				if (tokens.length > 0) {
					setValueAsPriceOffset(tokens);
				}
			}
		} else if(value instanceof Number && pricePT.hasPriceType(-2)) {
			pricePT.setPriceType(-2);
			priceOffset.setValue(value);
			updateState();
		}

	}

	public String getValue() {
		StringBuffer buf = new StringBuffer();
		int priceType = pricePT.getPriceType();
		// Type -2 returns the raw field text, with empty text mapped to null.
		if(priceType == -2) {
			String price = priceOffset.getText();
			if(price == null || price.length() <= 0) {
				price = null;
			}
			
			return price;
		}
		if (priceType == 0) { // price type 0 has no value
			return null;
		}
		
		Object item;
			
		item = pricePT.getSelectedItem();
		// Missing parts get defaults: no type gives LAST_STRING, no operator the first
		// MATH_STRINGS entry, an empty offset "0"; e.g. "Bid" with "+" and an empty field gives
		// "Bid;+;0".
		if (item == null) {
			item = OrderEntryStrings.LAST_STRING;
		}
		buf.append(item);

		item = math.getSelectedItem();
		if (item == null) {
			item = MATH_STRINGS[0];
		}

		buf.append(DELIMETER);
		buf.append(item.toString());
		
		String offset = priceOffset.getText();
		if(offset == null || offset.length() <= 0) {
			offset = "0";
		}

		buf.append(DELIMETER);
		buf.append(offset);
		return buf.toString();
	}

	/**
	 * Keeps a Double as it is, converts other Numbers by doubleValue and Booleans to 1 or 0, and
	 * parses anything else as a trimmed string; a blank string gives null.
	 */
	private Double toDoubleValue(Object value) {
		Double number = null;
		if(value != null) {
			double d = 0;

			if (value instanceof Double) {
				number = (Double)value;
			}
			else if(value instanceof Number) {
				d = ((Number)value).doubleValue();
				number = d;
			}
			else if(value instanceof Boolean) {
				Boolean boolValue = (Boolean)value;
				if(boolValue.booleanValue()) {
					d = 1;
				}
				else {
					d = 0;
				}
				number = d;
			}
			else {
				String str = value.toString();
				if(str != null) {
					str = str.trim();
				}
				if(str == null || str.length() <= 0) {
					number = null; //not a number
				}
				else {
					// try to parse
					try {
						d = Double.parseDouble(str);
						number = d;
					} catch (NumberFormatException ex) {
						try {
							// The fallback uses the default locale's NumberFormat, which parses a
							// leading number, e.g. "12abc" gives 12; if both parses fail the
							// result is null.
							d = NumberFormat.getInstance().parse(str).doubleValue();
							number = d;
						} catch (Exception ex2) {
							ex.printStackTrace();
							number = null; //not a number
						}
					}
				}
			}
		}
		return number;
	}

	public String toString() {
		return getValue();
	}

	public PriceIncrementEditor getPriceOffset() {
		return priceOffset;
	}

	/**
	 * Applies only to the three controls; a later updateState call re-enables the operator and
	 * offset.
	 */
	public void setEnabled(boolean b) {
		pricePT.setEnabled(b);
		math.setEnabled(b);
		priceOffset.setEnabled(b);
	}

	public boolean isAGInputEnabled() {
		return priceOffset.isAGInputEnabled();
	}

	public void setAGInputEnabled(boolean isAGInputEnabled) {
		priceOffset.setAGInputEnabled(isAGInputEnabled);
	}

	public PriceTypes getPriceTypes() {
		return pricePT;
	}

	public JComboBox getMath() {
		return math;
	}
}
