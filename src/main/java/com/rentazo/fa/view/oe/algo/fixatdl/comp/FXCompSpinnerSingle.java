package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSpinnerSingleT;

/**
 * Class to create a Single Spinner to control views associated with the FIXatdl
 * ControlSpinnerSingle layout element.
 */
public class FXCompSpinnerSingle extends FXCompSpinnerBase {
    private ControlSpinnerSingleT control = null;

    public FXCompSpinnerSingle(ControlSpinnerSingleT control) {
        super(control, false);
        this.control = control;
    } // end of FXCompSpinnerSingle


    public void dispose() {
        super.dispose();
        this.control = null;
    } // end of dispose


    public String getInitValue() {
        return control.getInitValue();
    } // end of getInitValue


    protected Double getInnerIncrement() {
        // The single increment and its policy are served as the inner ones.
        return control.getIncrement();
    } // end of getInnerIncrement


    protected String getInnerIncrementPolicy() {
        return control.getIncrementPolicy();
    } // end of getInnerIncrementPolicy


    protected Double getOuterIncrement() {
        // No outer increment or policy exists for this spinner, so both getters return null.
        return null;
    } // end of getOuterIncrement


    protected String getOuterIncrementPolicy() {
        return null;
    } // end of getOuterIncrementPolicy
} // end of FXCompSpinnerSingle
