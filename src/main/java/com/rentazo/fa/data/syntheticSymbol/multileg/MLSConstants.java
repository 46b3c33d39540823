package com.rentazo.fa.data.syntheticSymbol.multileg;

/**
 * Names shared by the multi-leg spread destinations: the kinds of spread templates, and the
 * attribute keys and values of a spread's FX conversion.
 */
public interface MLSConstants extends MultiLegConstants
{
    String MLS_TEMPLATE_FUTURES = "Futures";
    String MLS_TEMPLATE_OPTIONS = "Options";
    String MLS_TEMPLATE_DESTINATION = "Destination";

    /** Leg attribute: the currency the leg is priced in. */
    String MLS_ATTR_CCY = "Ccy";
    /** Leg attribute: a fixed rate, or MLS_FX_PCLOSE or MLS_FX_LAST_PLUS. */
    String MLS_ATTR_FX_RATE = "FX_Rate";
    /** Spread attribute: the currency the spread is priced in. */
    String MLS_ATTR_BASE_CCY = "Base_Ccy";

    String MLS_FX_PCLOSE = "PClose";
    String MLS_FX_LAST_PLUS = "Last+";
    /** The quote fields the PClose and Last+ rates are read from. */
    int MLS_FX_FIELD_PCLOSE = 121;
    int MLS_FX_FIELD_LAST_PLUS = 202;
}
