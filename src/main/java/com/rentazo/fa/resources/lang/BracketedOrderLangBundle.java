package com.rentazo.fa.resources.lang;

import java.text.DecimalFormatSymbols;
import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings
 * Default locale = en_US
 */
public class BracketedOrderLangBundle extends ListResourceBundle {


    //Percent character of the default locale.
    private static final char PERCENT_CHAR = DecimalFormatSymbols.getInstance().getPercent();


    @Override
    public Object[][] getContents() {
        return contents;
    }


    /**
     * Keys must be non-null strings and values non-null. ListResourceBundle throws
     * NullPointerException on first lookup if either is null. Symbol_lbl here is Symbol, while
     * ChartLangBundle maps it to Sym:.
     */
    private Object[][] contents = {

            /**
             * Bracket order resources
             */
            {"BO_Frame_Title", "Bracket Order"},
            {"Symbol_lbl", "Symbol"},
            {"QTY_LABEL", "QTY"},
            {"BASE_PRICE_LABEL", "Base Price"},
            {"BID_LABEL", "Bid"},
            {"ASK_LABEL", "Ask"},
            {"LAST_LABEL", "Last"},
            {"ENABLE_STOPS_LABEL", "Enable Trading Stops"}

    };

}
