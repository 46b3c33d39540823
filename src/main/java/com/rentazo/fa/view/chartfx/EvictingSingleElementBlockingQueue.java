/*
 * Single-slot hand-off queue for symbol lists, in which add discards whatever is waiting and keeps
 * only the newest list.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.StringOut;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.stream.Collectors;

public class EvictingSingleElementBlockingQueue extends ArrayBlockingQueue<List<SymbolData>> {

    private static final Boolean DEBUG = Boolean.getBoolean("fx.chart.dev.mode");

    public EvictingSingleElementBlockingQueue(int capacity) {
        super(capacity);
    }

    /**
     * Unlike ArrayBlockingQueue.add, this never throws when full; it clears the queue and returns
     * the result of offer. In dev mode it logs when it replaces a waiting list.
     */
    @Override
    public boolean add(List<SymbolData> symbols)
    {
        if(size() > 0 && DEBUG)
        {
            StringOut.println("ChartFX adding symbols to queue: " + symbols.stream().map(s -> s.getDisplaySymbolString()).collect(Collectors.joining(", ")));
        }

        clear();
        return offer(symbols);
    }
}
