/*
 * Converts price values between a message form and a display attribute form by parsing the text
 * and reformatting it through a UniversalNumberFormat set up with a server price base and a
 * display price base. getAttributeValue reads its context as an OEMessage and takes the display
 * base from field 350 of that message. getOEValue reads its context as a PairsLeg and takes both
 * bases from the leg's symbol. Both methods turn an empty string into null, and on a parse error
 * they log it and return the input as given.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.oe.pairs.PairsLeg;
import com.rentazo.fa.view.oe.pairs.PairsValueTransformer;
import com.rentazo.util.OEUtil;

import java.text.ParseException;

/**
 * Converts fractional price values between attribute and OE representations
 */
class FractionalPriceValueTransformer extends PairsValueTransformer {

    /**
     * Set at construction and decides whether getOEValue returns the parsed number as a Double or
     * as its String form.
     */
    boolean useStringOEValue = false;

    FractionalPriceValueTransformer(boolean useStringOEValue) {
        this.useStringOEValue = useStringOEValue;
    }

    public Object getAttributeValue(Object oeValue) {

        if (oeValue != null && oeValue.toString().isEmpty()) {
            // Treat an empty value as no value
            oeValue = null;
        }

        if (oeValue != null) {
            OEMessage csmdMessage = (OEMessage) this.getContext();

            // Field 350 holds the price base
            Long priceBase = csmdMessage.getLongValue(350);

            // Without a price base in the message, the value is returned as received, without
            // reformatting.
            if (priceBase != null) {
                try {
                    UniversalNumberFormat formatter = new UniversalNumberFormat();

                    SymbolData symbol = OEUtil.getSymbolDataFromMessage(csmdMessage);

                    // When the message yields no symbol, -1 is passed as the server base in place
                    // of the symbol's own base.
                    formatter.setPriceBases(symbol != null ? symbol.getServerPriceBase() : -1, priceBase.intValue());

                    Double value = formatter.parse(oeValue.toString().trim()).doubleValue();
                    oeValue = formatter.format(value);

                } catch (ParseException e) {
                    // The assignment below the parse has not run yet, so the raw input is what
                    // gets returned.
                    Log.err(this, "Unable to parse: " + oeValue); //$NON-NLS-1$
                }
            }
        }

        return oeValue;
    }

    public Object getOEValue(Object attributeValue) {

        if (attributeValue != null && attributeValue.toString().isEmpty()) {
            // Treat an empty value as no value
            attributeValue = null;
        }

        if (attributeValue != null) {
            try {
                PairsLeg leg = (PairsLeg) getContext();
                UniversalNumberFormat formatter = new UniversalNumberFormat();
                // The context must be a PairsLeg with symbol data, and both bases come from that
                // one symbol.
                formatter.setPriceBases(leg.getSymbolData().getServerPriceBase(), leg.getSymbolData().getDisplayPriceBase());
                Double value = formatter.parse(attributeValue.toString().trim()).doubleValue();

                // Return the value as a String or as a number, depending on configuration
                if (useStringOEValue) {
                    // For example, a parsed 1.5 becomes the String "1.5".
                    attributeValue = String.valueOf(value);
                } else {
                    attributeValue = value;
                }

            } catch (ParseException e) {
                Log.err(this, "Unable to parse: " + attributeValue);
            }
        }

        return attributeValue;
    }
}
