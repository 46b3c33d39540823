package com.rentazo.fa.view.oe.helpers;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The Trade Manager's J.P. Morgan Post-Trade Analytics of the selected closed orders.
 */
class JPMSAnalyticsHelperTest
{
    /**
     * A closed order that filled nothing, and so has no average price, makes its request rather
     * than failing on an empty AVG_PX column.
     */
    @Test
    @Timeout(60)
    void aClosedOrderWithoutFillsMakesItsPostTradeRequest()
    {
        LocalSettingsUser.install();
        OEMessage order = OEMessageFactory.createOEMessage(16);
        order.addField(new OEFieldString(17, "X1"));
        order.setSymbol("IBM");
        order.setTradeType(1);
        order.setOrderType(2);
        order.setNumShares(100);
        SymbolData ibm = SymbolDataFactory.newInstance("IBM");
        ibm.setTSymInfo(new TSymInfo("IBM"));
        assertDoesNotThrow(() -> JPMSAnalyticsHelper.createAndSendPostTradeAnalyticsRequest(null, Map.of(ibm, order), "P1"));
    }
}
