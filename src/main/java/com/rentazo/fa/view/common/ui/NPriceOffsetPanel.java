package com.rentazo.fa.view.common.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.action.PriceOperationSelectorPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

//==============================================================================
/**
 * This is an encapsulated class for price operation chooser
 * that chooses a price type and a price offset operation
 */
//==============================================================================
public class NPriceOffsetPanel extends JPanel implements ActionListener
{
	/**
	 * Passed to Pattern.compile, so it is read as a regular expression; ";" has no special meaning
	 * there.
	 */
	private static final String PRICE_DELIMETER = ";";

	// lists of strings to be used in different places
	public static final List<String> LAST_BID_ASK = new ArrayList<String>();

	public static final List<String> LMT_PRICE_TYPES;
	public static final List<String> PRICE_TYPES_ACTION;
	/**
	 * PRICE_OPERATORS_1 is PRICE_OPERATORS_2 without ids 2 and 3.
	 */
	public static final List<Integer> PRICE_OPERATORS_1;
    public static final List<Integer> PRICE_OPERATORS_2;

	private List<String> priceTypes = new ArrayList<String>();
	private List<Integer> operators = new ArrayList<Integer>();

	private JComboBox<String> priceTypeCombo;
	private PriceOperationSelectorPanel mathCombo;


	private boolean useCheckBox = false;
	private String labelText = "Price";
	private JCheckBox checkBox;
	private JLabel label;
	private CellConstraints cell = new CellConstraints();
	private boolean isMathEnabled = true;


	static
	{
		// trading 
		LAST_BID_ASK.add(OrderEntryStrings.LAST_STRING);
		LAST_BID_ASK.add(OrderEntryStrings.BID_STRING);
		LAST_BID_ASK.add(OrderEntryStrings.ASK_STRING);


		// Limit
		LMT_PRICE_TYPES = new ArrayList<String>();
		LMT_PRICE_TYPES.add(OrderEntryStrings.LAST_STRING);
		LMT_PRICE_TYPES.add(OrderEntryStrings.BID_STRING);
		LMT_PRICE_TYPES.add(OrderEntryStrings.ASK_STRING);
		LMT_PRICE_TYPES.add(OrderEntryStrings.MID_STRING);
		LMT_PRICE_TYPES.add(OrderEntryStrings.OPEN_STRING);
		LMT_PRICE_TYPES.add(OrderEntryStrings.PCLOSE_STRING);
		
		// initialize the action price combo
		PRICE_TYPES_ACTION = new ArrayList<String>();
		PRICE_TYPES_ACTION.add(OrderEntryStrings.LAST_STRING);
		PRICE_TYPES_ACTION.add(OrderEntryStrings.BID_STRING);
		PRICE_TYPES_ACTION.add(OrderEntryStrings.ASK_STRING);
		PRICE_TYPES_ACTION.add(OrderEntryStrings.MID_STRING);
		PRICE_TYPES_ACTION.add(OrderEntryStrings.MKT_STRING);
		PRICE_TYPES_ACTION.add(OrderEntryStrings.OPEN_STRING);
		PRICE_TYPES_ACTION.add(OrderEntryStrings.PCLOSE_STRING);
		

		// math ops
        PRICE_OPERATORS_1 = new ArrayList<Integer>();
        PRICE_OPERATORS_1.add(Integer.valueOf(0));
        PRICE_OPERATORS_1.add(Integer.valueOf(1));
        PRICE_OPERATORS_1.add(Integer.valueOf(4));
        PRICE_OPERATORS_1.add(Integer.valueOf(5));
        PRICE_OPERATORS_1.add(Integer.valueOf(6));
        PRICE_OPERATORS_1.add(Integer.valueOf(7));
        
        
        PRICE_OPERATORS_2 = new ArrayList<Integer>();
        PRICE_OPERATORS_2.add(Integer.valueOf(0));
        PRICE_OPERATORS_2.add(Integer.valueOf(1));
        PRICE_OPERATORS_2.add(Integer.valueOf(2));
        PRICE_OPERATORS_2.add(Integer.valueOf(3));
        PRICE_OPERATORS_2.add(Integer.valueOf(4));
        PRICE_OPERATORS_2.add(Integer.valueOf(5));
        PRICE_OPERATORS_2.add(Integer.valueOf(6));
        PRICE_OPERATORS_2.add(Integer.valueOf(7));
		
	}

	/**
	 * Both lists are copied, so later changes to the caller's lists do not reach the panel.
	 * priceTypes must not be empty, because resetValues selects index 0.
	 */
	public NPriceOffsetPanel(String labelText, boolean useCheckBox, List<String> priceTypes, List<Integer> operatorIds)
	{
		super();
		this.labelText = labelText;
		this.useCheckBox = useCheckBox;
		this.priceTypes.addAll(priceTypes);
		operators.addAll(operatorIds);

		init();
	}

	private void init()
	{
		// Combo entries follow the order of priceTypes. getPriceType and getPriceTypeIndex depend
		// on these indices matching.
		priceTypeCombo = new NJComboBox<>(new Vector<String>(priceTypes));
		// The prototype values fix the combo widths instead of measuring every entry.
		priceTypeCombo.setPrototypeDisplayValue("WWWWW");

		mathCombo = new PriceOperationSelectorPanel(operators);
		mathCombo.setPrototypeDisplayValue("WWWW");


		checkBox = new JCheckBox(labelText);
		label = new JLabel(labelText);

		// without a checkbox the panel is always selected
		if (!useCheckBox)
			checkBox.setSelected(true);

		//Layout all of the components on the main panel
		FormLayout layout = new FormLayout(
										   "default, 5dlu, left:default, 6dlu, left:default",
										   "pref");
		this.setLayout(layout);


		// add the check box or the label
		if (useCheckBox)
			this.add(checkBox, cell.xy(1, 1));
		else
			this.add(label, cell.xy(1, 1));

		this.add(priceTypeCombo, cell.xy(3, 1));
		this.add(mathCombo, cell.xy(5, 1));


		// add our listeners
		priceTypeCombo.addActionListener(this);
		// Enabled state is not applied during init. The combos start enabled even with an
		// unchecked checkbox or a first price type of MKT or LMT, until an event or
		// updateEnabledState / updateMathState runs.
		checkBox.addActionListener(this);
	}

	//------------------------------------------------------------------------------------------------
	/**
	 * sets default values of this panel.
	 */
	//------------------------------------------------------------------------------------------------
	private void resetValues()
	{
		// JComboBox rejects index 0 on an empty model, so this needs at least one price type.
		setPriceType(0);
		mathCombo.setPriceOperator(0);
		setPriceOffsetValue(0);
	}

	/**
	 * Ignored when there is no checkbox; isSelected then always reports true.
	 */
	public void setSelected(boolean isSelected)
	{
		// sets the check box but only if we are showing it.
		if (useCheckBox)
		{
			checkBox.setSelected(isSelected);
			updateEnabledState();
		}
	}
	public boolean isSelected()
	{
		// returns true if the checkbox is not visible
		if (useCheckBox)
			return checkBox.isSelected();

		return true;
	}
	public void updateEnabledState()
	{
		// follows the checkbox state, but only if we are showing it.
		if (useCheckBox)
		{
			priceTypeCombo.setEnabled(checkBox.isSelected());
			mathCombo.setEnabled(checkBox.isSelected());
		}
	}

	/**
	 * Only -1 is mapped here. Any other index outside the list makes JComboBox throw
	 * IllegalArgumentException.
	 */
	public void setPriceType(int index)
	{
		// an unknown price type (-1) selects the first entry
		if (index == -1)
			priceTypeCombo.setSelectedIndex(0);
		else
			priceTypeCombo.setSelectedIndex(index);
	}

	//--------------------------------------------------------------------------------------------------------
	/**
	 * sets the price type string (i.e. "LAST","MKT","LIMIT") 
	 * @param priceType
	 */
	//--------------------------------------------------------------------------------------------------------
	public void setPriceType(String priceType)
	{
		// The match ignores case and takes the first hit. An unknown string selects the first
		// entry.
		int index = getPriceTypeIndex(priceType);
		setPriceType(index);
	}
	
	//--------------------------------------------------------------------------------------------------------
	/**
	 * returns the priceTypeIndex based on this string, or -1 if not found
	 * 
	 * @param priceType
	 */
	//--------------------------------------------------------------------------------------------------------
	private int getPriceTypeIndex(String priceType)
	{
		int foundIndex = -1;
		for(int i = 0; i < priceTypes.size(); i++)
		{
			String openCloseType = priceTypes.get(i);
			if (openCloseType.equalsIgnoreCase(priceType))
			{
				foundIndex = i;
				break;
			}
		}
		return foundIndex;
	}

	public String getPriceType()
	{
		// -1 means nothing is selected, and the caller then gets null.
		int index = priceTypeCombo.getSelectedIndex();
		if (index == -1)
			return null;

		return priceTypes.get(index);
	}

	public void setPriceOffsetOperator(String operatorStr)
	{
		mathCombo.setPriceOperatorString(operatorStr);
	}
	public String getPriceOffsetOperator()
	{
		return mathCombo.getPriceOperatorStr();
	}

	public void setPriceOffsetValue(double offsetValue)
	{
		mathCombo.setPrice(offsetValue);
	}
	public double getPriceOffsetValue()
	{
		return mathCombo.getDouble();
	}


	public void actionPerformed(ActionEvent ev)
	{
		// if we have changed the source, then update everything

		Object source = ev.getSource();
		if (source == priceTypeCombo)
		{
			// update the math state
			updateMathState();
		}
		// check box changed
		else if (source == checkBox)
		{
			// only manage this if we actually have it
			if (useCheckBox)
				updateEnabledState();
		}
	}

	//------------------------------------------------------------------------------------------------
	/** sets everything enabled, regardless of the checkbox state
	 */
	//------------------------------------------------------------------------------------------------
	@Override
	public void setEnabled(boolean enabled)
	{
		// Does not call super and leaves the checkbox and label alone. It also re-enables the math
		// selector that updateMathState disabled for MKT or LMT.
		priceTypeCombo.setEnabled(enabled);
		mathCombo.setEnabled(enabled);
	}

	public void updateMathState()
	{
		String priceType = (String)priceTypeCombo.getSelectedItem();

		// for MKT and LMT the offset is moot, so it is reset and disabled
		if ("MKT".equals(priceType) || "LMT".equals(priceType))
		{
			// Operator and price are reset before disabling, so the disabled selector does not
			// keep an offset that getPriceOffsetString would still report.
			mathCombo.setPriceOperatorIndex(0);
			mathCombo.setPrice(0);
			mathCombo.setEnabled(false);
		}
		else if (isMathEnabled)
			mathCombo.setEnabled(true);
	}

	public JCheckBox getCheckBox()
	{
		return checkBox;
	}
	public JLabel getLabel()
	{
		return label;
	}

	public void requestFocusType()
	{
		priceTypeCombo.requestFocusInWindow();
	}
	
	/**
	 * sets the price string equivilent of this panel.
	 * this is of the form: "PriceType;PriceTypeOperation;PriceValue"
	 * 
	 * @param defaultsValue
	 */
	public void setPriceOffsetString(String defaultsValue)
	{
		// - assume for the moment that this is a valid string
		//and not a garbage input.

		// reset the values in this so we can make sure that everything is kosher
		resetValues();

		// split the string based on a known delimeter
		Pattern delimiter = Pattern.compile(PRICE_DELIMETER);
		// Pattern.split drops trailing empty tokens. Missing tokens keep the reset defaults, and
		// tokens past the third are ignored. For example, "BID" alone sets only the type. A null
		// string throws NullPointerException.
		final String[] priceParameters = delimiter.split(defaultsValue);

		// the logic here is that if a token is not found
		// then it receives a default value.
		for(int i = 0; i < priceParameters.length; i++)
		{
			switch(i)
			{
				case 0: setPriceType(priceParameters[i]);
					   break;
				case 1: setPriceOffsetOperator(priceParameters[i]);
					   break;
				case 2:
					// A non-numeric offset throws NumberFormatException after the type and
					// operator have already been applied.
					double offset = Double.parseDouble(priceParameters[i]);
					setPriceOffsetValue(offset);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * gets the price string equivilent of this panel.
	 * this is of the form: "PriceType;PriceTypeOperation;PriceValue"
	 */
	public String getPriceOffsetString()
	{
		// Produces the form setPriceOffsetString reads. The offset uses Double's string form, for
		// example 0.0. A missing price type is written as "null", which setPriceOffsetString maps
		// to the first entry unless an entry equals "null" ignoring case.
		StringBuffer buf = new StringBuffer();

		buf.append(getPriceType());
		buf.append(PRICE_DELIMETER);
		buf.append(getPriceOffsetOperator());
		buf.append(PRICE_DELIMETER);
		buf.append(getPriceOffsetValue());

		return buf.toString();
	}
}
