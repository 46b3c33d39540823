/*
 * Holds the data for one leg of a spread by its index. It holds either a target together with the
 * symbol data taken from it, or an OEMessage, and the other is left null. The symbol data, the
 * target and an error message can be set or replaced later.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.ntarget.NTarget;

public class MLSTargetLegData implements Cloneable {

    private int legIndex;
    private OEMessage legOEMessage;
    private SymbolData legSymbolData;
    private NTarget legTarget;
    private String errorMessage;

    public MLSTargetLegData(NTarget target, int legIndex) {
        legTarget = target;
        // Symbol data is read from the target only here; setLegTarget does not refresh it.
        legSymbolData = target.getSymbolData();
        this.legIndex = legIndex;
        legOEMessage = null;
    }

    public MLSTargetLegData(int legIndex, OEMessage legOEMessage) {
        legTarget = null;
        legSymbolData = null;
        this.legIndex = legIndex;
        this.legOEMessage = legOEMessage;
    }

    public int getLegIndex() {
        return legIndex;
    }

    public OEMessage getLegOEMessage() {
        return legOEMessage;
    }

    public SymbolData getLegSymbolData() {
        return legSymbolData;
    }

    public NTarget getLegTarget() {
        return legTarget;
    }

    public void setLegSymbolData(SymbolData legSymbolData) {
        this.legSymbolData = legSymbolData;
    }

    public void setLegTarget(NTarget legTarget) {
        this.legTarget = legTarget;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
