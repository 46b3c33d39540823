package com.rentazo.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The exchange list the market-data server sends at logon, and again after a switch of server: the
 * order-entry exchange boxes put their separator after the fixed-priority US exchanges.
 */
class ExchangeCodeTest
{
    @Test
    void priorityCountStaysWhenTheExchangeListArrivesAgain()
    {
        ExchangeCode.newAddExchange(ExchangeCode.RSI_NYSE, "NYSE", "New York Stock Exchange");
        ExchangeCode.newAddExchange(ExchangeCode.RSI_AMEX, "AMEX", "American Stock Exchange");
        ExchangeCode.newAddExchange(77, "LSE", "London Stock Exchange");
        ExchangeCode.newBuildArrays();
        assertEquals(2, ExchangeCode.getPriorityCount());

        ExchangeCode.newBuildArrays();
        assertEquals(2, ExchangeCode.getPriorityCount());
    }
}
