package com.rentazo.fa.data.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceManager;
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
     * Code 0 stands for every exchange: a change made with it applies to all entries. Its name is
     * the "all" label (BEC_All) by which the blotter entry changer and the close positions dialog
     * tell it from a single exchange.
     */
    public static final ExchangeCode ALL_EXCHANGES = new ExchangeCode(ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier())
            .getString("BEC_All"), 0, "All Exchanges", "all", false);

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
