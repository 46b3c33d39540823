/*
 * Plain text document that caps its total length at maxCharacters by cutting down inserted or
 * replacing text, so any text component using it cannot grow past the limit.
 */
package com.rentazo.fa.view.common.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class LimitedLengthDocument extends PlainDocument
{
	private int maxCharacters;

	public LimitedLengthDocument(int maxCharacters)
	{
		super();
		this.maxCharacters = maxCharacters;
	}

	@Override
	public void insertString(int offset, String str, AttributeSet attrSet) throws BadLocationException
	{ 
		// some oject creation here so keep GC in mind
		int additionalAllowedLength = maxCharacters - getLength();
		
		// The room left is the cap minus the current length; at zero or less the insert is
		// dropped, otherwise the text is cut to fit (cap 10, length 8, inserting "abcd" keeps
		// "ab").
		if(additionalAllowedLength > 0)
		{
			if(str != null && str.length() > additionalAllowedLength)
			{
				str = str.substring(0, additionalAllowedLength);
			}
			super.insertString(offset, str, attrSet);
		}
	}
	
	@Override
	public void replace(int offset, int length, String str, AttributeSet attrSet) throws BadLocationException
	{ 
		// some oject creation here so keep GC in mind
		int additionalAllowedLength = maxCharacters + length - getLength();
		
		// Replaced characters free room, so their count is added back (cap 10, length 10,
		// replacing 3 with "wxyz" allows 3 and keeps "wxy"); with no room left the replace,
		// including its removal, is skipped.
		if(additionalAllowedLength > 0)
		{
			if(str != null && str.length() > additionalAllowedLength)
			{
				str = str.substring(0, additionalAllowedLength);
			}
			super.replace(offset, length, str, attrSet);
		}
	}
}
