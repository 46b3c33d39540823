/*
 * Text field that parses its input with a DecimalFormat and returns it as an int through getInt,
 * where the default "#" pattern formats without fraction digits.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.util.StringOut;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;

/**
 * TextField to allow input only of integer numbers  
 */
public class IntegerField extends JFormattedTextField
{
	public IntegerField()
	{
		super( new DecimalFormat("#") );
	}

	public IntegerField( DecimalFormat format )
	{
		super( format );
	}


	public int getInt()
	{
		int returnInt = 0;

		try
		{
			// Commits the typed text into the value first, so getInt reflects what is on screen;
			// if parsing fails, the error is logged and 0 is returned.
			commitEdit( );
			Object value = getValue( );
			returnInt = ((Number)value).intValue( );
		}
		catch (ParseException e)
		{
			StringOut.println("IntegerField - Error parsing: ]" + getValue( ) +"[");
		}
		return returnInt;
	}

	/**
	 * Empty override drops the error feedback JFormattedTextField normally gives on an invalid
	 * edit.
	 */
	@Override
	protected void invalidEdit()
	{}
}
