package com.rentazo.fa.view.pvbchart;

import javafx.scene.control.Spinner;
import javafx.scene.control.SpinnerValueFactory;

/**
 * Spinner of doubles between a minimum and a maximum, stepping by a fixed amount.
 */
public class DoubleSpinner extends Spinner<Double>
{
    public DoubleSpinner(double min, double max, double initialValue, double amountToStepBy)
    {
        super(new SpinnerValueFactory.DoubleSpinnerValueFactory(min, max, initialValue, amountToStepBy));
    }
}
