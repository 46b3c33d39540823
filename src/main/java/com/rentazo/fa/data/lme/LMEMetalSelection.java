package com.rentazo.fa.data.lme;

import com.rentazo.fa.event.SymbologyInfo;

/**
 * What was picked in the LME calendar: the metal, the contract's symbol (metal, prompt and, for a
 * carry, the second prompt: "CA.CASH-3M") and, once resolved, its symbology.
 */
public class LMEMetalSelection {

    private LMEMetal metal;
    private String symbolString;
    private SymbologyInfo symbologyInfo;

    public LMEMetal getMetal() {
        return metal;
    }

    public void setMetal(LMEMetal metal) {
        this.metal = metal;
    }

    public String getSymbolString() {
        return symbolString;
    }

    public void setSymbolString(String symbolString) {
        this.symbolString = symbolString;
    }

    public SymbologyInfo getSymbologyInfo() {
        return symbologyInfo;
    }

    public void setSymbologyInfo(SymbologyInfo symbologyInfo) {
        this.symbologyInfo = symbologyInfo;
    }

    @Override
    public String toString() {
        return symbolString == null ? String.valueOf(metal) : symbolString;
    }
}
