/*
 * Text document that caps its content at 20 characters and filters inserted text by the format of
 * the assigned field. Numeric formats accept digits, one decimal point and a leading minus sign;
 * date formats accept nothing; any other format accepts text truncated to the free space.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.field.TMField;

import java.text.DateFormat;
import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

@SuppressWarnings("serial")
public class FIDBasedDocument extends PlainDocument {

  /**
   * Must be set before any insertion, since insertString reads its format.
   */
  private TMField fid;

  public TMField getFID() {
    return fid;
  }

  public void setFID(TMField fid) {
    this.fid = fid;
  }

  @Override
  public void insertString(int offset, String string, AttributeSet attributes)
      throws BadLocationException {

    if (string == null) {
      return;
    } else {
      int available = 20 - getLength();
      if (available <= 0) {
        return;
      }
      if (fid.getFormat() instanceof NumberFormat) {
        boolean decimalPlaceSet = false;
        int count = 0;
        int numValidChars = 0;
        char[] digits = new char[string.length()];
        int length = getLength();
        String currentContent = getText(0, length);
        // With a point already present, typing "3.4" after "12.5" inserts only "34".
        if (currentContent.contains(".")) {
          decimalPlaceSet = true;
        }
        // The limit counts accepted characters, not scanned ones: with 3 free, "a1234" keeps "123".
        for (; count < string.length() && numValidChars < available; count++) {
          char ch = string.charAt(count);
          if (Character.isDigit(ch) ||
              (ch == '.' && !decimalPlaceSet) ||
              (ch == '-' &&
                  (offset + numValidChars) == 0)) {
            digits[numValidChars] = ch;
            if (ch == '.') {
              decimalPlaceSet = true;
            }
            numValidChars++;
          }
        }
        if (numValidChars != 0) {
          super.insertString(offset, new String(digits, 0, numValidChars), attributes);
        }
      } else if (!(fid.getFormat() instanceof DateFormat)) {
        super.insertString(offset, string.substring(0, Math.min(string.length(), available)),
            attributes);
      }
    }
  }
}
