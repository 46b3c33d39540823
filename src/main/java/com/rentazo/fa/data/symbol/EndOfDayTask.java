package com.rentazo.fa.data.symbol;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.util.StringOut;

import java.util.TimerTask;

/**
 * Runs just after a symbol's market closes: tells the symbol's listeners that its data changed
 * (the market is now closed), and waits for the next close.
 */
class EndOfDayTask extends TimerTask {

    private final SymbolDataImpl symbolData;

    EndOfDayTask(SymbolDataImpl symbolData) {
        this.symbolData = symbolData;
    }

    @Override
    public void run() {
        try {
            symbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, symbolData));
            symbolData.scheduleCloseTime();
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }
}
