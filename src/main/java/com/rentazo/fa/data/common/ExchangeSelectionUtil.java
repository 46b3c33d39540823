package com.rentazo.fa.data.common;

import com.rentazo.util.ExchangeCode;

import java.util.Arrays;

/**
 * The exchanges a view that filters by exchange (IOI, filter tables) selects before the user picks
 * any: every supported exchange and then {@link #OTHER_EXCHANGE}, for the exchanges that are not
 * among them. The list is rebuilt with {@link #buildDefaultList()} once the server has sent the
 * exchanges; views made earlier start with {@link #OTHER_EXCHANGE} alone.
 */
public final class ExchangeSelectionUtil {

    /** Stands for every exchange not in the supported list. */
    public static final ExchangeCode OTHER_EXCHANGE = ExchangeCode.OTHER_EXCHANGE;

    /** The default selection; replaced as a whole, never changed in place. */
    public static volatile ExchangeCode[] DEFAULT_LIST = build();

    private ExchangeSelectionUtil() {
    }

    /** Rebuilds {@link #DEFAULT_LIST} from the current supported exchanges. */
    public static void buildDefaultList() {
        DEFAULT_LIST = build();
    }

    private static ExchangeCode[] build() {
        ExchangeCode[] supported = ExchangeCode.supportedExchanges;
        ExchangeCode[] list = Arrays.copyOf(supported, supported.length + 1);
        list[supported.length] = OTHER_EXCHANGE;
        return list;
    }
}
