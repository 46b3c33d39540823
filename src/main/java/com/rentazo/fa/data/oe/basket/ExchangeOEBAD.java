package com.rentazo.fa.data.oe.basket;

import com.rentazo.util.ExchangeCode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Attribute holding an exchange name. getOptions gives the exchanges to choose from when
 * limiting a change to one exchange.
 */
public class ExchangeOEBAD extends StringOEBAD {
    /**
     * Code 0 stands for every exchange: a change made with it applies to all entries.
     */
    public static final ExchangeCode ALL_EXCHANGES = new ExchangeCode("All", 0, "All Exchanges", "all", false);

    public ExchangeOEBAD() {
    }

    public ExchangeOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }

    /**
     * "All Exchanges" followed by the supported exchanges, as registered when this is called.
     */
    public static ExchangeCode[] getOptions() {
        List<ExchangeCode> options = new ArrayList<ExchangeCode>();
        options.add(ALL_EXCHANGES);
        options.addAll(Arrays.asList(ExchangeCode.supportedExchanges));
        return options.toArray(new ExchangeCode[0]);
    }
}
