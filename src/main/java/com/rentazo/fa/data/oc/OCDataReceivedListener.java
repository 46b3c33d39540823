package com.rentazo.fa.data.oc;

import com.rentazo.fa.data.SymbolData;

/**
 * Told when an option chain subscribed through the OC portfolio has been received (or failed),
 * and offered the choice of the option roots when the chain's roots conflict.
 */
public interface OCDataReceivedListener {
    /**
     * @param errorCode 0, or the server's error
     * @param underlierSymbolData the chain's underlier
     */
    void ocDataReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData);

    /**
     * The chain's option roots conflict and none was chosen yet.
     *
     * @return true when the listener handles the choice (the others are not asked)
     */
    boolean ocConflictReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData);

    /** @return true for a listener that is offered root conflicts before the others */
    boolean ocPriorityConflict();
}
