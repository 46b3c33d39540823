package com.rentazo.fa.data.tm.format;

import com.rentazo.fa.data.oe.OEMessageInfo;

/**
 * The held states an order row shows in the Held column (field 892). The column holds the raw
 * server state, so {@link #getValue()} is that state as text, which is how a filter on the column
 * matches it.
 */
public enum HeldState {

    NORMAL(OEMessageInfo.OE_STATE_NORMAL),
    HELD(OEMessageInfo.OE_STATE_HELD);

    private final int state;

    HeldState(int state) {
        this.state = state;
    }

    /**
     * @return the server's code for this state (field 892)
     */
    public int getState() {
        return state;
    }

    /**
     * @return the state as the Held column's text
     */
    public String getValue() {
        return String.valueOf(state);
    }

    /**
     * @return the state of the given code; any code above normal counts as held, as
     *         HeldStateCalculator.isOrderHeld reads it
     */
    public static HeldState fromState(int state) {
        return state > OEMessageInfo.OE_STATE_NORMAL ? HELD : NORMAL;
    }
}
