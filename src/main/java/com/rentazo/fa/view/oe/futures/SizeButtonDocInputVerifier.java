/*
 * Checks a size field's text when focus tries to leave it, and resets the text to 1 when it is
 * invalid.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.util.StringOut;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class SizeButtonDocInputVerifier extends InputVerifier
{

	/**
	 * Must match the whole text, ignoring case. Example: 12, -3 and 12x pass; 12x5, x and an empty
	 * field fail.
	 */
	Pattern finalNumberX = Pattern.compile("^-?[0-9]+(x|$)", Pattern.CASE_INSENSITIVE);

	@Override
	public boolean verify(JComponent input)
	{
		if (input instanceof JTextField)
		{
			Matcher matcher = finalNumberX.matcher("");
			String text = ((JTextField) input).getText();
			matcher.reset(text);

			if (!matcher.matches())
			{

				StringOut.println("Typed text " + text + " does not match (-)[0-9]+x");
				((JTextField) input).setText("1");
				return false;
			}
		}

		return true;
	}
}
