package com.rentazo.fa.view.common.ui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class NumberDocument extends PlainDocument {

	// accepts digits, a single decimal point and a leading minus sign, up to
	// 20 characters in total; any other typed characters are dropped

	public NumberDocument() {
	}

	@Override
	public void insertString(int i, String s, AttributeSet attributeSet)
			throws BadLocationException {
		if (s == null) {
			return;
		}

		// Characters of s are scanned until "available" valid ones are kept; rejected characters
		// do not count. With 18 characters present, inserting "a123" adds "12".
		int available = 20 - getLength();

		if (available <= 0) {
			return;
		}

		boolean decimalPlaceSet = false;

		int count = 0;
		int numValidChars = 0;

		char[] digits = new char[s.length()];

		int length = getLength();

		String currentContent = getText(0, length);

		if (currentContent.indexOf(".") != -1) {
			decimalPlaceSet = true;
		}

		while ((count < s.length()) && (numValidChars < available)) {
			char ch = s.charAt(count);

			// A minus sign is kept only when it would land at offset 0.
			if ((Character.isDigit(ch)) || ((ch == '.') && (!decimalPlaceSet))
					|| ((ch == '-') && (i + numValidChars == 0))) {
				digits[numValidChars] = ch;

				if (ch == '.') {
					decimalPlaceSet = true;
				}

				numValidChars++;
			}

			count++;
		}

		if (numValidChars != 0) {
			super.insertString(i, new String(digits, 0, numValidChars),
					attributeSet);
		}
	}
}
