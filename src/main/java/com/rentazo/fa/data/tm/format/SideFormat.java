package com.rentazo.fa.data.tm.format;

import com.rentazo.fa.data.oe.TradeType;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Shows an order side code by its name (1 as "Buy", 2 as "Sell", ...) and reads a name back to
 * its code. Text and unknown codes are shown as they are.
 */
public class SideFormat extends Format {

    private static final long serialVersionUID = 1L;

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        if (obj instanceof Number) {
            TradeType tradeType = TradeType.fromValue(((Number) obj).intValue());
            return toAppendTo.append(tradeType != null ? tradeType.getName() : String.valueOf(obj));
        }
        return toAppendTo.append(obj == null ? "" : obj.toString());
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        String text = source.substring(pos.getIndex()).trim();
        TradeType tradeType = TradeType.fromString(text);
        if (tradeType == null) {
            pos.setErrorIndex(pos.getIndex());
            return null;
        }
        pos.setIndex(source.length());
        return tradeType.getValue();
    }
}
