package com.rentazo.fa.data.future.spreads;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The category of a futures contract is its product type. The category decides which way round a
 * calendar spread between two of its contracts is quoted: near leg minus far leg unless
 * FutureCategories.properties beside this class lists the category as "far".
 */
public final class FutureCategories {

    private static final String FAR_FIRST = "far";
    private static final Properties directions = load();

    private FutureCategories() {
    }

    private static Properties load() {
        Properties properties = new Properties();
        try (InputStream in = FutureCategories.class.getResourceAsStream("FutureCategories.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            StringOut.printException(e);
        }
        return properties;
    }

    /**
     * @return the category of the contract, its product type
     */
    public static int getCategory(SymbolData symbolData) {
        return symbolData.getProductType();
    }

    private static boolean isFarFirst(int category) {
        return FAR_FIRST.equalsIgnoreCase(directions.getProperty(Integer.toString(category), "").trim());
    }

    /**
     * @return the legs a spread's bid is made of: the near bid less the far ask, or for a far
     *         first category the far bid less the near ask
     */
    public static FutureSpreadDirection getBidSpreadDirection(int category) {
        return isFarFirst(category) ? FutureSpreadDirection.FAR_BID_NEAR_ASK : FutureSpreadDirection.NEAR_BID_FAR_ASK;
    }

    /**
     * @return the legs a spread's ask is made of: the near ask less the far bid, or for a far
     *         first category the far ask less the near bid
     */
    public static FutureSpreadDirection getAskSpreadDirection(int category) {
        return isFarFirst(category) ? FutureSpreadDirection.FAR_ASK_NEAR_BID : FutureSpreadDirection.NEAR_ASK_FAR_BID;
    }
}
