/*
 * Filters typed or pasted text for a size field and drops each character that does not fit its
 * position.
 */
package com.rentazo.fa.view.oe.futures;

import com.rentazo.util.StringOut;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class SizeButtonDocument extends PlainDocument
{

	@Override
	public void insertString(int offset, String string, AttributeSet attributeSet) throws BadLocationException
	{
		// Position 0 takes a digit, minus or c; after that, digits and x fit anywhere. Positions 1
		// to 4 also accept l or r, then e, a and r, so C, L, E, A, R typed one by one all pass.
		// Positions come from the offset, not from the existing text.
		StringBuilder stringBuilder = new StringBuilder();
		for (int i = 0; i < string.length(); i++)
		{
			char chr = string.charAt(i);
			if (i == 0 && offset == 0)
			{
				// A rejected first character is dropped without the log message.
				if (Character.isDigit(chr) || chr == '-' || chr == 'c' || chr == 'C')
				{
					stringBuilder.append(chr);
				}

			}
			else if (Character.isDigit(chr) || chr == 'x' || chr == 'X')
			{
				stringBuilder.append(chr);
			}
			else if (offset + i == 1 && (chr == 'l' || chr == 'L' || chr == 'r' || chr == 'R'))
			{
				stringBuilder.append(chr);
			}
			else if (offset + i == 2 && (chr == 'e' || chr == 'E'))
			{
				stringBuilder.append(chr);
			}
			else if (offset + i == 3 && (chr == 'a' || chr == 'A'))
			{
				stringBuilder.append(chr);
			}
			else if (offset + i == 4 && (chr == 'r' || chr == 'R'))
			{
				stringBuilder.append(chr);
			}
			else
			{
				StringOut.println("Cannot append character " + chr + " to SizeButtonDocFilter Button.");
			}
		}

		super.insertString(offset, stringBuilder.toString(), attributeSet);
	}

}
