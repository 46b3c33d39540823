/*
 * Spinner model holding a numeric order value, its minimum and maximum, a decimal step, an
 * optional list of allowed values, and whether stepping rounds to multiples of the step. Every
 * stored value goes through resetCount, which clamps it to the range, and then setCurrentValue,
 * which notifies listeners on the event dispatch thread only when the value really differs.
 * getNextValue and getPreviousValue compute a candidate without storing it, and the spinner
 * applies it through setValue. The range starts at 0 to 0, so setMaximum must be called before any
 * positive value can stick.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.view.IncrementEditorRoundingAlert;

import java.awt.EventQueue;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class INCASpinnerModel extends AbstractSpinnerModel {

    public static final int INCREMENT_DECIMAL = 1;
    public static final int INCREMENT_ENUMERATION = 2;
    /**
     * Single-entry list used until setIncrement installs one.
     */
    private Object[] defaultEnumList = {0};
    /**
     * Type reported by getIncrementType and switched on when stepping.
     */
    private final int mode = INCREMENT_DECIMAL;
    /**
     * Decimal step, 100 until setIncrement changes it; with lot-size rounding, it is also the
     * multiple that values are rounded to.
     */
    private double stepSize = 100;
    private double currentValue = 0;
    private List<?> valueList;
    /**
     * The range bounds are both 0 at first, and resetCount clamps every stored value into them.
     */
    private double maxValue = 0;
    private double minValue = 0;
    /**
     * Position in valueList for list stepping; resetCount sets it back to 0.
     */
    private int listIndex = 0;
    private boolean incrementSetByLotSize = false;
    private IncrementEditorRoundingAlert alert = null;

    public INCASpinnerModel() {
        this(null);
    }

    /**
     * A null alert leaves the rounding popup disabled.
     */
    public INCASpinnerModel(IncrementEditorRoundingAlert alert) {
        this.valueList = Arrays.asList(defaultEnumList);
        if (alert != null) {
            this.alert = alert;
        }
    }

    public Object getValue() {
        return getCurrentValue();
    }

    /**
     * Non-Number values are ignored, and numbers are clamped to the range before being stored.
     */
    public void setValue(Object value) {
        if (value instanceof Number) {
            Number numValue = (Number) value;
            resetCount(numValue.doubleValue());
        }
    }

    public void setIncrementType(int incType, double newValue) {
        resetCount(newValue);
    }

    public int getIncrementType() {
        return mode;
    }

    /**
     * Computes the next value without storing it, and returns null when it equals the current
     * value, for example when already at the maximum.
     */
    public Object getNextValue() {
        double current = getCurrentValue();
        double nextValue = current;
        switch (mode) {
            case INCREMENT_DECIMAL:
                if (incrementSetByLotSize) {
                    double roundLotIncrement = this.stepSize;
                    // Off-grid values round up to the next multiple instead of adding a full step:
                    // with a step of 100, 250 becomes 300, and the popup is scheduled if 300 is
                    // within the maximum.
                    if ((nextValue % roundLotIncrement) != 0) {
                        double remainderFactor = nextValue % roundLotIncrement;
                        nextValue += (roundLotIncrement - remainderFactor);
                        if (Double.valueOf(getMaximum()).compareTo(nextValue) >= 0) {
                            // Queued on the event thread so the popup appears after the step is
                            // handled.
                            SwingUtilities.invokeLater(() -> showRoundedAlertPopup());
                        }
                    } else {
                        nextValue += this.stepSize;
                    }
                } else {
                    nextValue += this.stepSize;
                }
                // Clamped to the maximum, so with the initial maximum of 0 a step up yields 0.
                if (nextValue > getMaximum()) {
                    nextValue = getMaximum();
                }
                break;
            case INCREMENT_ENUMERATION:
                // Steps to the entry after listIndex, held at the last entry; an entry above the
                // maximum leaves the value unchanged.
                int index = checkBoundsListIndex(listIndex + 1);
                if (index >= 0) {
                    Double myDoub = (Double) this.valueList.get(index);
                    double tmpNextValue = myDoub.doubleValue();
                    if (tmpNextValue <= getMaximum()) {
                        nextValue = tmpNextValue;
                    }
                }
                break;
        }
        if (nextValue == currentValue) {//no change
            return null;
        }
        return Double.valueOf(nextValue);
    }

    public Object getPreviousValue() {
        double current = getCurrentValue();
        double nextValue = current;
        switch (mode) {
            case INCREMENT_DECIMAL:
                if (incrementSetByLotSize) {
                    double roundLotIncrement = this.stepSize;
                    // Off-grid values round down to the multiple below: with a step of 100, 250
                    // becomes 200, and the popup is scheduled if 200 is above the minimum; on-grid
                    // values drop a full step.
                    double remainderFactor = nextValue % roundLotIncrement;

                    if ((nextValue % roundLotIncrement) != 0) {

                        nextValue -= remainderFactor;
                        if (Double.valueOf(getMinimum()).compareTo(nextValue) < 0) {
                            SwingUtilities.invokeLater(() -> showRoundedAlertPopup());
                        }
                    } else {
                        nextValue -= this.stepSize;
                    }

                } else {
                    nextValue -= this.stepSize;
                }
                if (nextValue < getMinimum()) {
                    nextValue = getMinimum();
                }

                break;
            case INCREMENT_ENUMERATION:
                // Steps to the entry before listIndex, held at the first entry; an entry below the
                // minimum leaves the value unchanged.
                int index = checkBoundsListIndex(listIndex - 1);
                if (index >= 0) {
                    Double myDoub = (Double) this.valueList.get(index);
                    double tmpNextValue = myDoub.doubleValue();
                    if (tmpNextValue >= getMinimum()) {
                        nextValue = tmpNextValue;
                    }
                }
                break;
        }
        if (nextValue == currentValue) {//no change
            return null;
        }
        return Double.valueOf(nextValue);
    }

    public void showRoundedAlertPopup() {
        if (alert != null) {
            alert.showRoundedAlertPopup();
        }
    }

    public void setLotSizeSpinning(boolean incrementSetByLotSize) {
        this.incrementSetByLotSize = incrementSetByLotSize;
    }

    /**
     * Ints are stored as Doubles so they compare with the Double keys the editor searches with and
     * match the Double casts in the stepping code.
     */
    public void setIncrement(int[] increment) {
        Object[] valueArray = new Double[increment.length];
        for (int i = 0; i < increment.length; i++) {
            valueArray[i] = (double) increment[i];
        }
        this.valueList = Arrays.asList(valueArray);
    }

    public void setIncrement(double[] increment) {
        Object[] valueArray = new Double[increment.length];
        for (int i = 0; i < increment.length; i++) {
            valueArray[i] = increment[i];
        }
        this.valueList = Arrays.asList(valueArray);
    }

    public void setIncrement(int increment) {
        setIncrement((double) increment);
    }

    public void setIncrement(double increment) {
        this.stepSize = increment;
    }

    /**
     * Wraps the given array directly, so entries keep their own types.
     */
    public void setIncrement(Object[] increment) {
        this.valueList = Arrays.asList(increment);
    }

    public Object[] getIncrement() {
        return valueList.toArray();
    }

    /**
     * A changed minimum re-clamps the current value when it now lies below it, unless that value
     * is 0.
     */
    public void setMinimum(double min) {
        if (minValue != min) {
            this.minValue = min;
            double current = getCurrentValue();
            if ((current < min) && (current != 0)) {
                resetCount(current);
            }
        }
    }

    /**
     * Likewise for the maximum: with a current value of 500, a new maximum of 300 stores 300,
     * while a current value of 0 is left as it is.
     */
    public void setMaximum(double max) {
        if (this.maxValue != max) {
            this.maxValue = max;
            double current = getCurrentValue();
            if ((current > max) && (current != 0)) {
                resetCount(current);
            }
        }
    }

    public double getMaximum() {
        return maxValue;
    }

    public double getMinimum() {
        return minValue;
    }

    /**
     * Clamps into the range, resets the list position, and then stores the value.
     */
    private void resetCount(double newValue) {
        if (newValue > getMaximum()) {
            newValue = (getMaximum());
        } else if (newValue < getMinimum()) {
            newValue = (getMinimum());
        }
        this.listIndex = 0;
        setCurrentValue(newValue);
    }

    private double getCurrentValue() {
        return currentValue;
    }

    /**
     * Only a real change fires, so setting the same value again stays silent.
     */
    private void setCurrentValue(double value) {
        if (currentValue != value) {
            currentValue = value;
            fireStateChangedInMainThread();
        }
    }

    /**
     * One shared Runnable, queued once for each change made off the event thread.
     */
    private FireStateChanged fireStateChangedThread = new FireStateChanged();

    /**
     * Listeners are notified on the event dispatch thread: directly when already on it, and queued
     * otherwise.
     */
    private void fireStateChangedInMainThread() {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(fireStateChangedThread);
        } else {
            fireStateChanged();
        }
    }

    class FireStateChanged implements Runnable {

        public void run() {
            // The new JLabel only supplies the AWT tree lock, which all components share.
            synchronized (new JLabel().getTreeLock()) {
                INCASpinnerModel.this.fireStateChanged();
            }
        }
    }

    /**
     * Clamps an index into the list; for an empty list it returns -1, which callers treat as no
     * entry.
     */
    private int checkBoundsListIndex(int newIndex) {
        if (newIndex < 0) {
            newIndex = 0;
        }
        int lastIndex = valueList.size() - 1;
        if (newIndex > lastIndex) {
            newIndex = lastIndex;
        }
        return newIndex;
    }
}
