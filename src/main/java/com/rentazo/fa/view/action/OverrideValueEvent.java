package com.rentazo.fa.view.action;

import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.text.NumberFormat;
import java.text.ParseException;

/** ActionEvent class to handle value changes in override panels.
 */
public class OverrideValueEvent extends ActionEvent
{
	/** The name of this event. */
	public static final String VALUECHANGED_STRING = "valueChanged";

	/************************************
	 * Action Ids
	 ************************************/

	public static final int OVERRIDE_ACTION_FIRST = 3001;
	/**
	 * Override ids run from OVERRIDE_ACTION_FIRST to OVERRIDE_ACTION_LAST. A new id past 3011
	 * needs OVERRIDE_ACTION_LAST moved with it.
	 */
	public static final int OVERRIDE_ACTION_SIZE = 3001;
	public static final int OVERRIDE_ACTION_PRICE = 3002;
	public static final int OVERRIDE_ACTION_DISPLAY_PRICE = 3003;
	public static final int OVERRIDE_ACTION_ACCOUNT = 3004;
	public static final int OVERRIDE_ACTION_ACCOUNT_ID = 3005;
	public static final int OVERRIDE_ACTION_REFID = 3006;
	public static final int OVERRIDE_ACTION_SIDE = 3007;
	public static final int OVERRIDE_ACTION_SYMBOL = 3008;

	// Special order type override.
	public static final int OVERRIDE_ACTION_OTYPE = 3009;

	// Special instruction override.
	public static final int OVERRIDE_ACTION_INSTRUCTION = 3010;

	// Special destination override
	public static final int OVERRIDE_ACTION_DESTINATION = 3011;

	/**
	 * Only the int constructors set this. Events built from a String or a double always report
	 * false.
	 */
	private boolean redistribute;

	/** The last override action id. */
	public static final int OVERRIDE_ACTION_LAST = 3011;


	/** Action id for a performed override action. */
	public static final int OVERRIDE_ACTION_PERFORMED = 3001;


	/** Storage of change string. */
	protected String value;

	/**
	 *  Constructor for the OverrideValueEvent object
	 *
	 *@param  source  source of the event
	 *@param  id      id of the event
	 *@param  value   new value of the item
	 */
	public OverrideValueEvent(Object source, int id, String command, String value)
	{
		super(source, id, command);
		this.value = value;
	}

	/**
	 *  Constructor for the OverrideValueEvent object
	 *
	 *@param  source  source of the event
	 *@param  id      id of the event
	 *@param  value   new value of the item
	 */
	public OverrideValueEvent(Object source, int id, String command, int value)
	{
		// Int values redistribute unless the caller says otherwise.
		this(source, id, command, value, true);
	}

	public OverrideValueEvent(Object source, int id, String command, int value, boolean redistribute)
	{
		super(source, id, command);
		this.redistribute = redistribute;
		// Every value is kept as text, and the typed getters parse it back.
		this.value = Integer.toString(value);
	}

	/**
	 *  Constructor for the OverrideValueEvent object
	 *
	 *@param  source  source of the event
	 *@param  id      id of the event
	 *@param  value   new value of the item
	 */
	public OverrideValueEvent(Object source, int id, String command, double value)
	{
		super(source, id, command);
		this.value = Double.toString(value);
	}

	/**
	 *  Gets the int value of the event
	 *
	 *@return    Integer representation of the event
	 */
	public int getIntValue()
	{
		int intNum = 0;

		try
		{
			// Uses the default locale and truncates the fraction, so "12.7" gives 12. A parse
			// failure is printed and yields 0, so 0 can mean either result.
			intNum = NumberFormat.getInstance().parse(value).intValue();
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}

		return intNum;
	}

	/**
	 *  Gets the double value of the event
	 *
	 *@return    Double representation of the event
	 */
	public double getDoubleValue()
	{
		return Util.parseDouble(value);
	}

	/**
	 *  Gets the string value of the event
	 *
	 *@return    String representation of the event
	 */
	public String getStringValue()
	{
		return value;
	}

	public boolean isRedistribute()
	{
		return redistribute;
	}
}
