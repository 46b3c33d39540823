/*
 * Runs a loop, meant for its own thread, that takes symbol lists from a queue and loads their
 * chart data. Each pass first resolves every symbol through the master user's portfolio and waits
 * on a latch. Only after that succeeds does it clear the bar collection, hand the resolved names
 * to the order collection and request history for each symbol. The request's bar unit and size
 * come from the settings. A one-permit semaphore brackets each pass.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.chart.HistoryCollection;
import com.rentazo.fa.data.chart.historycollection.HistoryCollectionFactory;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.util.StringOut;

import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SymbolConsumer implements Runnable{
    /**
     * True only when the system property fx.chart.dev.mode is set to "true". It gates the progress
     * log lines.
     */
    private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

    private FXChartSettings settings;
    private FXChartDataSource dataSource;
    private DateTimeAxisManager dateAxisManager;
    private AtomicBoolean run = new AtomicBoolean(true);
    private EvictingSingleElementBlockingQueue queue;
    /**
     * Has a single permit. run takes it at the top of each pass and gives it back at the end.
     */
    private Semaphore isOpenForBuisness = new Semaphore(1);

    /**
     * Only stores its collaborators. Nothing is fetched until run executes.
     */
    public SymbolConsumer(FXChartSettings settings, FXChartDataSource dataSource, DateTimeAxisManager dateAxisManager, EvictingSingleElementBlockingQueue queue){
        this.dateAxisManager = dateAxisManager;
        this.settings = settings;
        this.dataSource = dataSource;
        this.queue = queue;
        StringOut.println("Symbol consumer thread started");
    }

    public void destroy(){
    }

    @Override
    public void run(){
        try{
            while (run.get()){
                // Blocks until the permit is free. If the thread's interrupt flag is set, this
                // throws, which ends the loop through the outer catch.
                isOpenForBuisness.acquire();
                List<SymbolData> symbols = queue.take();
                if (symbols != null && !symbols.isEmpty()){
                    List<String> rentazoSymbolList = new ArrayList<>();
                    // One count per symbol. Each listener counts down and adds its resolved name
                    // to rentazoSymbolList.
                    CountDownLatch areSymbolsResolvedLatch = new CountDownLatch(symbols.size());
                    for (SymbolData symbolData : symbols) {
                        UserData.getMasterUser().getPortfolio().resolveSymbol(symbolData.getSymbologyInfo(), new ChartFXResolveSymbolListener(areSymbolsResolvedLatch, rentazoSymbolList));
                    }
                    try{
                        // Waits at most 30 seconds. If any symbol fails to resolve in that time,
                        // the old bars and order symbols stay as they were.
                        boolean resolveSuccessful = areSymbolsResolvedLatch.await(30, TimeUnit.SECONDS);
                        if (resolveSuccessful){
                            // Old bars are cleared only once all new symbols have resolved, so a
                            // failed resolve does not blank the chart.
                            dataSource.getBarCollection().clearSymbols();
                            dataSource.getOrderCollection().setSymbols(rentazoSymbolList);

                            // The time-interval setting is a pair: its key is the bar unit and its
                            // value is the bar size.
                            ChronoUnit chronoUnit = settings.timeIntervalProperty().get().getKey();
                            Integer barSize = settings.timeIntervalProperty().get().getValue();
                            Integer numberOfDays = 1;

                            // ChronoUnit constants are ordered from shortest to longest. So DAYS,
                            // WEEKS, MONTHS and longer units ask for 100 days of history, while
                            // MINUTES or HOURS ask for one day.
                            if (chronoUnit.compareTo(ChronoUnit.DAYS) >= 0){
                                numberOfDays = 100;
                            }

                            CountDownLatch isHistoryReceivedLatch = new CountDownLatch(symbols.size());
                            NHistoryRequest.Builder builder =new NHistoryRequest.Builder(chronoUnit, barSize);
                            NHistoryRequest request = builder.numOfDays(numberOfDays).tradeBidAskTickType(1).addTodaysData(true).listenForTrades(true).build();
                            // One listener, holding a latch sized to the symbol count, serves
                            // every history request in this pass.
                            FXChartSymbolHistoryListener listener = new FXChartSymbolHistoryListener(dataSource.getBarCollection(), dateAxisManager, isHistoryReceivedLatch);

                            for (SymbolData symbol : symbols){
                                HistoryCollection factory = HistoryCollectionFactory.getInstance();
                                // The master user is set on the collection before each request is
                                // made.
                                factory.setUserData(UserData.getMasterUser());
                                factory.requestHistory(symbol.getSymbologyInfo(), request, listener);
                            }

                            // A history timeout only skips the debug message. The loop then goes
                            // on to the next list anyway.
                            boolean historySuccessFull = isHistoryReceivedLatch.await(30, TimeUnit.SECONDS);
                            if (historySuccessFull && DEBUG){
                                StringOut.println("ChartFX received history for " + symbols.size() + " symbols");
                            }
                        }else{
                            StringOut.println("ChartFX symbol consumer timed out attempting to resolve symbols");
                        }
                    }catch (InterruptedException ie){
                        StringOut.printException(ie);
                        // Restores the interrupt flag after logging. Once the permit is released,
                        // the next acquire throws and the thread leaves the loop.
                        Thread.currentThread().interrupt();
                    }

                }else{
                    if (DEBUG){
                        StringOut.println("ChartFX pulled a null or empty symbol list off the symbol queue");
                    }
                }
                // released on every path so a failed or empty request does not block the next one
                isOpenForBuisness.release();
            }
        }catch (InterruptedException e){
            // An interrupt while acquiring the permit or taking from the queue ends run.
            StringOut.println("ChartFX symbol consumer thread was interrupted");
        }


    }


}
