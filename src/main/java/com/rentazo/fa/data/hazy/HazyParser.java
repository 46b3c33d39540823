package com.rentazo.fa.data.hazy;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldString;

import java.util.Date;
import java.util.HashMap;

/**
 * Reads the hazy entries the order server sends as '~' separated strings.
 * <ul>
 * <li>An account entry (371 in a 370 reply): symbol~side~account~action, where an action starting
 * with 'A' adds the entry and any other removes it, as in "IBM~B~ACC1~Add".</li>
 * <li>A hazy list entry (430 or 371 in a 394 reply): symbol~side~source~time~status~id, the time
 * in milliseconds since 1970, followed by one token per alternate id of the symbol, each its
 * symbology and the symbol joined by '|' (as in "S|2005973").</li>
 * </ul>
 * Missing tokens read as empty strings.
 */
public final class HazyParser {

    private static final String SEPARATOR = "~";
    private static final char ALT_ID_SEPARATOR = '|';

    private HazyParser() {
    }

    /**
     * @param hazyField an account entry, symbol~side~account~action
     */
    public static HazyParsedData parseHazySymbol(OEFieldString hazyField) {
        String[] tokens = split(hazyField);
        return new HazyParsedData(token(tokens, 0), token(tokens, 1), "", null, "", "", token(tokens, 2),
                token(tokens, 3), null, new HashMap<String, String>());
    }

    /**
     * @param hazyField a hazy list entry, symbol~side~source~time~status~id and its alternate ids
     * @return the entry; its preferred symbol is the alternate id in the master user's default
     *         symbology, when it has one
     */
    public static HazyParsedData parseHazyData(OEFieldString hazyField) {
        String[] tokens = split(hazyField);
        HashMap<String, String> altIds = new HashMap<String, String>();
        for (int i = 6; i < tokens.length; i++) {
            int separator = tokens[i].indexOf(ALT_ID_SEPARATOR);
            if (separator > 0) {
                altIds.putIfAbsent(tokens[i].substring(0, separator), tokens[i].substring(separator + 1));
            }
        }
        String preferredSymbol = null;
        DataSource user = UserData.getMasterUser();
        if (user != null && user.getPortfolio() != null) {
            String symbology = user.getPortfolio().getDefaultSymbology();
            String altId = symbology == null ? null : altIds.get(symbology);
            if (altId != null && altId.length() > 0) {
                preferredSymbol = altId;
            }
        }
        return new HazyParsedData(token(tokens, 0), token(tokens, 1), token(tokens, 2), parseTime(token(tokens, 3)),
                token(tokens, 4), token(tokens, 5), "", "", preferredSymbol, altIds);
    }

    private static String[] split(OEFieldString hazyField) {
        String value = hazyField.getString();
        return value == null ? new String[0] : value.split(SEPARATOR, -1);
    }

    private static String token(String[] tokens, int index) {
        return index < tokens.length ? tokens[index].trim() : "";
    }

    /**
     * @return the time the entry gives, or the time it is read when it gives none
     */
    private static Date parseTime(String millis) {
        try {
            return new Date(Long.parseLong(millis));
        } catch (NumberFormatException e) {
            return new Date();
        }
    }
}
