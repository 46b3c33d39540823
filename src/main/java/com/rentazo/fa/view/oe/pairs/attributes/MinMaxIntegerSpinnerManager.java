/*
 * Ties two JSpinners together as a minimum and maximum pair, giving both the same absolute range
 * and step but separate starting values. A change listener on each spinner stops the two values
 * from crossing by setting the other spinner equal to it. setAbsoluteMax clamps both current
 * values to the new ceiling and then rebuilds both models through the same checks the constructor
 * uses.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MinMaxIntegerSpinnerManager {

    JSpinner minSpinner;
    JSpinner maxSpinner;

    Integer absoluteMin;
    Integer absoluteMax;
    Integer defaultMin;
    Integer defaultMax;
    Integer step;

    public MinMaxIntegerSpinnerManager(JSpinner minSpinner, JSpinner maxSpinner, Integer absoluteMin, Integer absoluteMax, Integer defaultMin, Integer defaultMax, Integer step) {
        this.minSpinner = minSpinner;
        this.maxSpinner = maxSpinner;
        setModels(absoluteMin, absoluteMax, defaultMin, defaultMax, step);

        minSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The casts rely on the Integer values of the SpinnerNumberModel set in setModels.
                int min = (Integer) MinMaxIntegerSpinnerManager.this.minSpinner.getValue();
                int max = (Integer) MinMaxIntegerSpinnerManager.this.maxSpinner.getValue();
                // For example, with min 6 and max 5, max becomes 6. The max listener then sets min
                // to 6, and since SpinnerNumberModel fires only when the value actually changes,
                // the exchange stops there.
                if (min >= max) {
                    MinMaxIntegerSpinnerManager.this.maxSpinner.setValue(min);
                }
            }
        });

        maxSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                int min = (Integer) MinMaxIntegerSpinnerManager.this.minSpinner.getValue();
                int max = (Integer) MinMaxIntegerSpinnerManager.this.maxSpinner.getValue();
                if (max <= min) {
                    MinMaxIntegerSpinnerManager.this.minSpinner.setValue(max);
                }
            }
        });
    }


    private void setModels(Integer absoluteMin, Integer absoluteMax, Integer defaultMin, Integer defaultMax, Integer step) {

        // All checks run before any field or model is touched, so a rejected call leaves both
        // unchanged.
        if (absoluteMin > absoluteMax) {
            throw new IllegalArgumentException("Absolute minimum must be less than or equal to absolute maximum");
        }
        if (defaultMin < absoluteMin) {
            throw new IllegalArgumentException("Default minimum must be greater than or equal to absolute minimum");
        }
        if (defaultMax > absoluteMax) {
            throw new IllegalArgumentException("Default maximum must be less than or equal to absolute maximum");
        }
        if (defaultMin > defaultMax) {
            throw new IllegalArgumentException("Default minimum must be less than or equal to default maximum");
        }

        this.absoluteMin = absoluteMin;
        this.defaultMin = defaultMin;
        this.absoluteMax = absoluteMax;
        this.defaultMax = defaultMax;
        this.step = step;

        // Both spinners get the same bounds and step, and only their starting values differ;
        // listeners stay on the spinners across model swaps.
        minSpinner.setModel(new SpinnerNumberModel(defaultMin, absoluteMin, absoluteMax, step));
        maxSpinner.setModel(new SpinnerNumberModel(defaultMax, absoluteMin, absoluteMax, step));

    }

    public void setAbsoluteMax(Integer absoluteMax) {
        Integer min = (Integer) minSpinner.getValue();
        Integer max = (Integer) maxSpinner.getValue();

        // For example, with min 3 and max 10, a new ceiling of 8 gives defaults of 3 and 8. A
        // ceiling below absoluteMin still throws in setModels.
        min = Math.min(absoluteMax, min);
        max = Math.min(absoluteMax, max);
        setModels(absoluteMin, absoluteMax, min, max, step);
    }
}
