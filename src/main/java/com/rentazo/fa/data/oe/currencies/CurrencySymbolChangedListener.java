package com.rentazo.fa.data.oe.currencies;

import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.util.StringOut;

/**
 * Keeps the currency pair symbols the currency conversions read subscribed, so their quotes stay
 * current; the conversions read the quotes from the symbols when they need them. At debug level 2
 * and above each quote change is logged.
 */
public class CurrencySymbolChangedListener implements NSymbolChangedListener {

    /** symbol complete (1) and price changes (2) */
    private static final int CHANGE_TYPE_MASK = 3;

    @Override
    public void symbolChanged(SymbologyInfo inSymbologyInfo, NSymbolChangedEvent inEvent) {
        if (OEDebug.debug > 1) {
            StringOut.println("Currency pair " + inSymbologyInfo + " changed: " + inEvent);
        }
    }

    @Override
    public int getChangeTypeMask() {
        return CHANGE_TYPE_MASK;
    }
}
