/*
 * Wraps a trimmed symbol string, as normalized by SymbologyInfo, to decide whether it names an
 * option. It also rebuilds the subscription string, or the symbol with or without the ",O" suffix.
 * A symbol counts as an option when SymbologyInfo flags it or when the text matches one of the
 * patterns below. For non-option symbols, buildSubscription and getSymbol return empty strings.
 */
package com.rentazo.fa.data.oe;

import com.google.common.base.MoreObjects;
import com.google.common.base.Strings;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.regex.Pattern;

public class Options {
    private static final String OPTION_SUFFIX = ",O";
    private static final String OOF_PATTERN = ".*?;.*?;.*?";
    /**
     * Six digits, a dot, then three to six digits at the end, as in "ABC240621.150". The EXCH
     * forms add a space and one capital letter, and the TAGGED forms end in ",O".
     */
    private static final String OPTION_PATTERN_UNTAGGED = ".*?\\d{6}\\.\\d{3,6}$";
    private static final String OPTION_PATTERN_TAGGED = ".*?\\d{6}\\.\\d{3,6},O$";
    private static final String OPTION_PATTERN_EXCH_UNTAGGED = ".*?\\d{6}\\.\\d{3,6} [A-Z]$";
    private static final String OPTION_PATTERN_EXCH_TAGGED = ".*?\\d{6}\\.\\d{3,6} [A-Z],O$";
    private final SymbologyInfo info;
    private final String symbol;

    private Options(String symbolString) {
        this.info = new SymbologyInfo(symbolString);
        // A null from SymbologyInfo becomes empty, so every pattern test runs on a non-null
        // string, and an empty symbol matches none of the option patterns.
        this.symbol = Strings.nullToEmpty(this.info.getSymbologySymbolString());
    }

    public boolean isAnyOptionFormat() {
        return this.info.isOption() || isOptionFormat() || isOptionFutureFormat();
    }

    public boolean isOptionFormat() {
        return Pattern.matches(OPTION_PATTERN_UNTAGGED, this.symbol)
                || Pattern.matches(OPTION_PATTERN_EXCH_UNTAGGED, this.symbol)
                || Pattern.matches(OPTION_PATTERN_TAGGED, this.symbol)
                || Pattern.matches(OPTION_PATTERN_EXCH_TAGGED, this.symbol);
    }

    public boolean isOptionFutureFormat() {
        return Pattern.matches(".*?;.*?;.*?", this.symbol);
    }

    public String buildSubscription() {
        if (!isAnyOptionFormat()) return "";

        SymbologyInfo info = new SymbologyInfo(this.symbol);
        info.setSymbolType("O");
        return info.getSubscribedString();
    }

    public String buildNonOptionSubscription() {
        SymbologyInfo info = new SymbologyInfo(this.symbol);
        info.setSymbolType("");
        return info.getSubscribedString();
    }

    public boolean hasOptionSuffix() {
        return this.symbol.endsWith(",O");
    }

    /**
     * For "ABC240621.150,O", true returns it unchanged, and false drops the last two characters,
     * giving "ABC240621.150". Without the suffix, true appends it and false returns the symbol as
     * is.
     */
    public String getSymbol(boolean withSuffix) {
        if (!isAnyOptionFormat()) return "";
        if (withSuffix && !hasOptionSuffix()) return this.symbol.concat(",O");
        if (withSuffix && hasOptionSuffix()) return this.symbol;
        if (!hasOptionSuffix()) return this.symbol;
        return this.symbol.substring(0, this.symbol.length() - 2);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(Options.class)
                .add("symbol", this.symbol)
                .add("isOptionFormat", isAnyOptionFormat())
                .toString();
    }

    public static Options of(String text) {
        return new Options(Strings.nullToEmpty(text).trim());
    }

    public static Options of(SymbologyInfo info) {
        return of(info.getSymbologySymbolString());
    }
}
