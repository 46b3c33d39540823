package com.rentazo.api.symbol;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.PortfolioData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Hands the result of a symbol resolve to an SDK symbol listener as a symbol complete event
 * (type 1). The record holds the portfolio's symbol data of the resolved symbol; on an error it
 * holds none and the event status is the error.
 */
public class SymbolResolveListener implements NSymbolResolveListener {
    private final SymbolRecordListener listener;

    public SymbolResolveListener(SymbolRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void symbolResolved(int error, SymbologyInfo symbologyInfo, TSymInfo tSymInfo) {
        SymbolData symbolData = null;
        if (error == 0 && tSymInfo != null && symbologyInfo != null) {
            PortfolioData portfolio = UserData.getMasterUser().getPortfolio();
            symbolData = portfolio.getOrCreateSymbolData(symbologyInfo);
            if (symbolData != null && symbolData.getTSymInfo() == null) {
                symbolData.setTSymInfo(tSymInfo);
            }
        }
        SymbolRecordEvent event = new SymbolRecordEvent(1, new SymbolRecord(symbolData), error);
        if ((listener.getSupportedEventTypeMask() & event.getEventType()) != 0) {
            listener.handleEvent(symbologyInfo, event);
        }
    }
}
