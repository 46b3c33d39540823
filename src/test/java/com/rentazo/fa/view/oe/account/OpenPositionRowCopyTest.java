package com.rentazo.fa.view.oe.account;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.util.OEUtil;

import org.junit.jupiter.api.Test;

/**
 * The old Account window's open positions view copies each open row it is handed (61697, built by
 * OEHistoryDataX from the trades) and works its P&L, day P&L and value out of the copy's cost and
 * entry prices.
 */
class OpenPositionRowCopyTest
{
    @Test
    void theCopiedOpenRowStillGivesItsCostAndEntryPrice() throws Exception
    {
        OETradeMessage row = OEMessageFactory.createOETradeMessage();
        row.addField(new OEFieldString(19, "IBM"));
        row.addField(new OEFieldLong(65284, 100));
        row.replaceField(new OEFieldDouble(65297, 14000));
        row.replaceField(new OEFieldPrice(65298, 140, row));
        row.replaceField(new OEFieldPrice(65322, 140, row));
        row.setType(new OEFieldLong(61697, 0));

        OEMessage copy = row.deepCopy();

        assertTrue(copy instanceof OETradeMessage, "the copy is no longer a trade row, so no P&L is worked out");
        assertEquals(14000, OEUtil.getCost((OETradeMessage) copy, null), 1e-9);
        assertEquals(140, OEUtil.getEntryPrice((OETradeMessage) copy, null), 1e-9);
    }
}
