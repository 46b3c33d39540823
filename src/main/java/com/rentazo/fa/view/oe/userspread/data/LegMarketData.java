/*
 * Mutable holder for the market data found for a spread leg: an error code and message, plus
 * references to base and option symbol data, option data, a future contract chain and contract,
 * and an option chain. Every field is set and read through plain accessors with no checks, copying
 * or locking, so callers must coordinate any access across threads.
 */
package com.rentazo.fa.view.oe.userspread.data;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.futureContract.FutureContractChain;
import com.rentazo.fa.data.futureContract.FutureContractData;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;

/**
 * This class holds the live market data entities that have been 
 * subscribed and looked up for each leg.
 */
public class LegMarketData {

    /**
     * Starts at 0, and disposeInternal sets it back to 0, so 0 is what both a fresh and a cleared
     * instance report.
     */
    private int errorCode = 0;
    private String errorMessage = null;
    private SymbolData baseSymbolData;
    private SymbolData optionSymbolData;
    private OptionData optionData;
    private FutureContractChain futureContractChain;
    private FutureContractData futureContractData;
    private OptionChain optionChain;

    /**
     * Puts every field back to its starting value (0 for the error code, null for the rest) and so
     * drops all references. Nothing marks the object as disposed, so the setters can fill it again
     * afterwards.
     */
    public void disposeInternal() {
        this.optionChain = null;
        this.errorCode = 0;
        this.errorMessage = null;
        this.baseSymbolData = null;
        this.optionSymbolData = null;
        this.optionData = null;
        this.futureContractChain = null;
        this.futureContractData = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public SymbolData getBaseSymbolData() {
        return baseSymbolData;
    }

    /**
     * Stores the given reference as it is; passing null clears it.
     */
    public void setBaseSymbolData(SymbolData symbolData) {
        baseSymbolData = symbolData;
    }

    public SymbolData getOptionSymbolData() {
        return optionSymbolData;
    }

    public void setOptionSymbolData(SymbolData optionSymbolData) {
        this.optionSymbolData = optionSymbolData;
    }

    public OptionData getOptionData() {
        return optionData;
    }

    public void setOptionData(OptionData optionData) {
        this.optionData = optionData;
    }

    public FutureContractChain getFutureContractChain() {
        return futureContractChain;
    }

    public void setFutureContractChain(FutureContractChain futureContractChain) {
        this.futureContractChain = futureContractChain;
    }

    public FutureContractData getFutureContractData() {
        return futureContractData;
    }

    public void setFutureContractData(FutureContractData futureContractData) {
        this.futureContractData = futureContractData;
    }

    public void setOptionChain(OptionChain chain) {
        this.optionChain = chain;
    }

    public OptionChain getOptionChain() {
        return optionChain;
    }
}
