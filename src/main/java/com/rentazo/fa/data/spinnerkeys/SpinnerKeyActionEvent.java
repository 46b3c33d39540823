package com.rentazo.fa.data.spinnerkeys;

import java.awt.event.ActionEvent;

/**
 * A turn of a spinner key: which way, by which kind of increment, by how much a click, and how
 * many clicks.
 */
public class SpinnerKeyActionEvent extends ActionEvent {

    private static final long serialVersionUID = 1L;

    private final SpinnerKeyAction action;
    private final IncrementType incrementType;
    private final Number value;
    private final int count;

    public SpinnerKeyActionEvent(Object source, SpinnerKeyAction action, IncrementType incrementType, Number value,
            int count) {
        super(source, ACTION_PERFORMED, action.name());
        this.action = action;
        this.incrementType = incrementType;
        this.value = value;
        this.count = count;
    }

    public SpinnerKeyAction getAction() {
        return action;
    }

    public IncrementType getIncrementType() {
        return incrementType;
    }

    /**
     * @return the increment of one click
     */
    public Number getValue() {
        return value;
    }

    /**
     * @return the number of clicks
     */
    public int getCount() {
        return count;
    }
}
