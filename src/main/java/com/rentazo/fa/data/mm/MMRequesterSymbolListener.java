package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * One-shot bridge. It waits for the portfolio to add the symbol, then sends the depth subscription
 * with the settings captured at registration.
 */
class MMRequesterSymbolListener implements NSymbolChangedListener {
    private int subTypeMask;
    private boolean doFlush;
    private NServerConnection connection;
    private int requestID;
    private boolean isAtBest;
    private final NDepthRequestListener listener;

    public MMRequesterSymbolListener(int subTypeMask, boolean doFlush, NServerConnection connection,
                                     int requestID, boolean isAtBest, NDepthRequestListener listener) {
        this.subTypeMask = subTypeMask;
        this.doFlush = doFlush;
        this.connection = connection;
        this.requestID = requestID;
        this.isAtBest = isAtBest;
        this.listener = listener;
    }

    /**
     * Indicates the types of changes that the client wants to be notified about.
     *
     * @return bitwise mask of change types; -1 for all.
     */
    @Override
    public int getChangeTypeMask() {
        // Every change type is delivered, but symbolChanged acts only on type 1.
        return -1; // all
    }

    /**
     * A method that is called by the portfolio when it is modified.
     *
     * @param symbologyInfo The symbologyInfo the listener was registered for.
     * @param event         The NSymbolChangedEvent with the type and symbol data.
     */
    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        // Events of any other type leave the listener registered and send nothing.
        if (event.getType() == 1) {
            // A symbol requested through Bloomberg gets no depth request, yet the listener is
            // still removed below.
            if (!event.getSymbolData().isRequestedThroughBloomberg()) // skip symbols requested through Bloomberg
            {
                if (!isAtBest) {
                    MMRequester.doSubscribeDOB(event.getSymbolData().getTSymInfo(), subTypeMask, doFlush,
                            this.connection, requestID, listener,
                            event.getSymbolData());
                } else {
                    MMRequester.doSubscribeDOBAtBest(event.getSymbolData().getTSymInfo(), doFlush,
                            this.connection, requestID, listener,
                            event.getSymbolData());
                }
            }

            // Removal happens on the first type 1 event whether or not a request was sent, so at
            // most one subscription results per registration.
            connection.getUserData().getPortfolio().removeSymbolChangedListener(event.getSymbolData(),
                    this);
        }
    }
}
