package com.rentazo.fa.view;

import java.text.DecimalFormat;
import java.text.ParsePosition;

/**
 * A DecimalFormat that allows empty input. parse returns the result of
 * DecimalFormat's parse, but sets the index of the ParsePosition to one when
 * nothing was parsed (pos.getIndex()==0), so callers such as isEditValid do
 * not treat the text as invalid.
 */
public class NAllowEmptyDecimalFormat extends DecimalFormat {
    public Number parse(String text, ParsePosition pos) {
        Number returnNumber = super.parse(text, pos);
        // Index 0 means nothing was parsed, as with empty text. The caller then sees progress,
        // while the Number returned is whatever super.parse gave.
        if (pos.getIndex() == 0) {
            pos.setIndex(1);
        }
        return returnNumber;
    }
}
