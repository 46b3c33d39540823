package com.rentazo.fa.data.oe.helpers;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.ExchangeCode;

/**
 * The exchanges on which sells are checked against positions. Without a configured list the
 * feature is off and callers check positions on every exchange.
 *
 * The list comes from the system property "positionAwareExchanges": exchange codes or exchange
 * names, separated by commas, for example -DpositionAwareExchanges=13,14,NAS. It is read once.
 */
public final class PositionAwareExchanges {
    public static final String PROPERTY = "positionAwareExchanges";

    private static final Set<Integer> exchanges = readExchanges(System.getProperty(PROPERTY));

    private PositionAwareExchanges() {
    }

    static Set<Integer> readExchanges(String value) {
        if (value == null || value.trim().length() == 0)
            return Collections.emptySet();
        Set<Integer> codes = new HashSet<Integer>();
        for (String item : value.split(",")) {
            item = item.trim();
            if (item.length() == 0)
                continue;
            try {
                codes.add(Integer.valueOf(item));
            } catch (NumberFormatException e) {
                int code = ExchangeCode.getExchangeCode(item);
                if (code != 0)
                    codes.add(Integer.valueOf(code));
            }
        }
        return Collections.unmodifiableSet(codes);
    }

    /** True when a list of position aware exchanges is configured. */
    public static boolean isEnabled() {
        return !exchanges.isEmpty();
    }

    /**
     * Whether positions are enforced for the symbol: true when its exchange is one of the
     * configured ones, or when the feature is off. A symbol without data is enforced.
     */
    public static boolean enforcePositionOnExchange(SymbolData symbolData) {
        if (!isEnabled() || symbolData == null)
            return true;
        return exchanges.contains(Integer.valueOf(symbolData.getExchangeInt()));
    }
}
