/*
 * Receives the result of a chart history request, merges the returned bars into a shared bar
 * collection, refits the date axis to all data, and then counts down a latch so a thread waiting
 * on that request can continue.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.chart.NHistoryListener;
import com.rentazo.fa.data.chart.NHistoryReturnedEvent;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.concurrent.CountDownLatch;

public class FXChartSymbolHistoryListener implements NHistoryListener {

    FXBarCollection barCollection;
    DateTimeAxisManager dateAxisManager;
    CountDownLatch latch;
    
    public FXChartSymbolHistoryListener(FXBarCollection barCollection,
                                        DateTimeAxisManager dateAxisManager,
                                        CountDownLatch latch) {
        super();
        this.barCollection = barCollection;
        this.dateAxisManager = dateAxisManager;
        this.latch = latch;
    }

    @Override
    public void historyReturned(SymbologyInfo SymbologyInfo, NHistoryRequest historyRequestOptions, NHistoryReturnedEvent event) {
        // An error code of 0 means success; any other code is only logged by its server-side name
        // and leaves the bar collection and the axis untouched.
        if (event.getError() == 0) {
            this.barCollection.addNewBarCollection(event.getBarCollection());
            // Runs after the bars are added so the refitted axis range includes them.
            this.dateAxisManager.viewAllData();
        } else {
            StringOut.println("FX Chart History Return Error: "+ServerConstants.getNameOfError(event.getError()));
        }
        // Release the waiting thread whether or not the request succeeded
        this.latch.countDown();
    }

}
