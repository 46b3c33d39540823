package com.rentazo.fa.view.plugin.bundled;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class DecimalTextField extends JTextField implements FocusListener
{
	/**
	 * matches() requires the whole input to fit. For example, "12", "12.", ".5" and "1.25" are
	 * accepted; letters or signs are not.
	 */
	private static final Pattern numberPattern = Pattern.compile("^(\\d+\\.?\\d*)|(\\d*\\.?\\d+)|(\\d+)([[^\\D]\\.])$");
	private static final String VALIDATE_INPUT = "ValidateInput";
	private static final String EMPTY_STRING = "";

	public DecimalTextField()
 	{
	    this.addFocusListener( this );
	    // Binding Enter in the focused input map runs validation in place of the field's default
	    // Enter action.
	    this.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ),
                	            VALIDATE_INPUT  );
	    this.getActionMap().put( VALIDATE_INPUT, new AbstractAction()
                        	    {
								public void actionPerformed(ActionEvent e)
								{
								    validateInput();
								}
								} );
	}

	public void focusGained(FocusEvent e)
 	{
	    // Selecting all on focus lets the user's typing replace the old value.
	    super.selectAll();
	}  // ...end of method focusGained()

	public void focusLost(FocusEvent e)
 	{
		this.validateInput();
	}    // ...end of method focusLost()

	/**
	 * When there is a number, we format it for dollar display.
	 *
	 * The input is tested against a regular expression that accepts
	 * digits with an optional decimal point; anything else clears the field.
	 */
	private void validateInput()
 	{
	    String input = this.getText();

	    if (input != null)
	    {
	        input = input.trim();

	        // Blank or whitespace-only input is left unchanged and fires no action.
	        if (input.length() > 0)
	        {
	            Matcher matcher = DecimalTextField.numberPattern.matcher(input);
	            if (matcher.matches())
	            {
                	try
                    {
                        /**
                         * We now check if there is a decimal in the field.
                         * If there is no decimal, the value is divided by 100.
                         */
                        double number = Util.parseDouble(input);

                        int decimalIndex = input.indexOf('.');

                        // Without a point the input counts as cents: "125" becomes 1.25, while
                        // "125." stays 125.
                        if (decimalIndex == -1)
                        {
	                        number /= 100.0d;
                        }

                        String numberString = NumberFormatUtil.roundDoubleToDollarDisplay(number);
                        this.setText(numberString);

	                    // Listeners added through addUpdateListener are notified after every
	                    // validation, including when invalid input clears the field.
	                    this.fireActionPerformed();
                    }
                    catch (NumberFormatException nfe)
                    {
                        // On a parse failure the text stays as typed and no action is fired.
                        nfe.printStackTrace();
                    }
	            }   // ...end of if we have a good number
	            else
	            {
	                this.setText(EMPTY_STRING);
                    this.fireActionPerformed();
	            }   // ...end of else we don't have a good number
	        }   // ...end of if we have something in the field
	    }
	}   // ...end of method validateInput()

    public void addUpdateListener(ActionListener actionListener)
    {
        this.addActionListener(actionListener);
    }   // ...end of method addUpdateListener()
}   // ...end of class DecimalTextField
