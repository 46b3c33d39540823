package com.rentazo.fa.resources.oe;

/**
 * The order types an order may be given by name, as OEFieldOrderType reads and writes them.
 */
public interface OrderTypeConstants
{
    /**
     * Every order type name, in the order of the OE server's order type numbers. Callers copy the
     * array before sorting it.
     */
    String[] allOrderTypes = {
            "MKT", "LMT", "STOP", "SLMT", "MOC", "WOW", "LOB", "LWW", "ONB", "ONC", "LOC", "FOX", "PVQ", "PVI",
            "FRL", "FRS", "FPQ", "Funari", "PEG", "LimSwp", "Direct+", "LimRX", "LimEX", "MLM", "MOO"
    };
}
