package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSpinnerDoubleT;

/**
 * Class to create a Double Spinner to control views associated with the FIXatdl
 * ControlSpinnerDouble layout element.
 */
public class FXCompSpinnerDouble extends FXCompSpinnerBase {
    private ControlSpinnerDoubleT control = null;


    public FXCompSpinnerDouble(ControlSpinnerDoubleT control) {
        // Passes true, where FXCompSpinnerSingle passes false; the rest of this class only
        // forwards settings.
        super(control, true);
        this.control = control;
    } // end of FXCompSpinnerDouble


    public void dispose() {
        super.dispose();
        // Getters read control, so calling them after dispose throws NullPointerException.
        this.control = null;
    } // end of dispose


    public String getInitValue() {
        return control.getInitValue();
    } // end of getInitValue


    /**
     * Inner and outer increments and their policies come unchanged from the layout element.
     */
    protected Double getInnerIncrement() {
        return control.getInnerIncrement();
    } // end of getInnerIncrement


    protected String getInnerIncrementPolicy() {
        return control.getInnerIncrementPolicy();
    } // end of getInnerIncrementPolicy


    protected Double getOuterIncrement() {
        return control.getOuterIncrement();
    } // end of getOuterIncrement


    protected String getOuterIncrementPolicy() {
        return control.getOuterIncrementPolicy();
    } // end of getOuterIncrementPolicy
} // end of FXCompSpinnerDouble
