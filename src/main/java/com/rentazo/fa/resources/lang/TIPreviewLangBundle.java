/*
 * Supplies the English messages of the table import preview, chiefly the errors raised while
 * resolving option symbols, as key and value pairs that ListResourceBundle looks up by key.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the table import preview and its
 * option symbol resolution
 * Default locale = en_US
 */
public class TIPreviewLangBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        // Returns the field itself, not a copy.
        return contents;
    }

    /**
     * Some values are pieces with their own spaces, meant to surround a value: "The expire date
     * value " + "2x" + " has an invalid format." reads as one sentence, and "Row " and "Missing
     * fields: " lead the text that follows them. Keys are case-sensitive, so
     * tipreview.err.strikePrice must be requested with its capital P.
     */
    private Object[][] contents = {
            {"tipreview.row", "Row "},
            {"tipreview.progress", "Resolving option symbols"},
            {"tipreview.expmonth.value", "The expire date value "},
            {"tipreview.invalidformat", " has an invalid format."},
            {"tipreview.err.table.parse", "Table Parsing Error"},
            {"tipreview.err.missingfields", "Missing fields: "},
            {"tipreview.err.symbol.missing", "The symbol is missing."},
            {"tipreview.err.symbol.resolve", "The option symbol could not be resolved."},
            {"tipreview.err.root.missing", "The underlier is missing."},
            {"tipreview.err.expmonth.missing", "The expire date is missing."},
            {"tipreview.err.expmonth.invalid", "No option expires on the given date."},
            {"tipreview.err.callput.missing", "Call/Put is missing."},
            {"tipreview.err.callput.parameter", "Call/Put must be Call or Put."},
            {"tipreview.err.strikeprice.missing", "The strike price is missing."},
            {"tipreview.err.strikePrice", "No option has the given strike price"}
    };
}
