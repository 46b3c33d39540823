/*
 * Opens a Time & Quotes frame on the event thread, bounds its view to a one-minute range, and
 * feeds it empty period data. It then posts one trade stamped at the range's first second and
 * counts the model's rows. A count of one shows that the begin second is included.
 */
package com.rentazo.fa.view.ts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.TradeBidAskInfo;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A Time & Quotes window set to a time range shows the ticks stamped inside it, both end seconds
 * included.
 */
class TSViewBoundsTest {

    @Test
    @Timeout(60)
    void aTickStampedAtTheBeginSecondIsShown() throws Exception {
        LocalSettingsUser.install();
        int[] rows = new int[1];
        SwingUtilities.invokeAndWait(() -> {
            TimeAndSalesFrame frame = new TimeAndSalesFrame();
            TSView view = frame.view.tsView;
            long begin = 1_700_000_000L;   // seconds, as ticks are stamped
            // RsiDate is given milliseconds here, so the seconds are scaled by 1000.
            view.beginTime = new RsiDate(begin * 1000);
            // The end works out to 1,700,000,060,999 ms, the last millisecond of second begin +
            // 60, so a tick stamped in that second also falls inside the range.
            view.endTime = new RsiDate((begin + 60) * 1000 + 999);
            view.mode = TSView.TimeMode.BOUNDED;
            // as when the range's history has come back, before live ticks
            frame.view.setNewPeriodData(new ArrayList<>(), new SymbologyInfo("IBM"));

            SymbolData symbolData = SymbolDataFactory.newInstance("IBM");
            symbolData.setServerPriceBase(22);
            PriceAD price = new PriceAD(symbolData, 116);
            price.setValue(10 * 25600);
            TradeBidAskInfo trade = new TradeBidAskInfo();
            trade.setSymbolData(symbolData);
            trade.setType(1);
            trade.setPrice(price);
            // The stamp is in whole seconds; the int cast keeps the value, since 1,700,000,000 is
            // below Integer.MAX_VALUE (2,147,483,647).
            trade.setTimeStamp((int) begin);
            view.postTradeInfo(trade);
            // The count is read in the same event-thread task, after the post and before the frame
            // is disposed.
            rows[0] = view.model.getRowCount();
            // Disposing the frame inside the task closes the window before the test ends.
            frame.dispose();
        });
        assertEquals(1, rows[0]);
    }
}
