package com.rentazo.fa.data.tm.format;

import com.rentazo.fa.data.oe.target.TargetUtil;

/**
 * The portfolio server's target states (field 36904). A ready target shows one of the
 * {@link TargetStatus} values, depending on whether it has been accepted; every other state shows
 * its own text, as TargetUtil.findMatchingState gives it.
 */
public enum TargetState {

    STATE_READY(36911),
    STATE_CANCELED(36914),
    STATE_COMPLETED(36915),
    STATE_PEND_MODIFY(36976),
    STATE_PEND_CANCEL(36977);

    private final int state;

    TargetState(int state) {
        this.state = state;
    }

    /**
     * @return the server's code for this state (field 36904)
     */
    public int getState() {
        return state;
    }

    /**
     * @return the Status column's text for this state; for STATE_READY that of an unaccepted
     *         target
     */
    public String getValue() {
        switch (this) {
            case STATE_READY:
                return TargetStatus.UNACCEPTED.getValue();
            case STATE_CANCELED:
                return TargetUtil.CANCELED;
            case STATE_COMPLETED:
                return TargetUtil.COMPLETED;
            case STATE_PEND_MODIFY:
                return TargetUtil.MODIFY_PEND_STATUS;
            case STATE_PEND_CANCEL:
                return TargetUtil.CXL_PEND_STATUS;
            default:
                return TargetUtil.UNKNOWN;
        }
    }

    /**
     * @return the state of the given code, or null for a code the portfolio server does not send
     */
    public static TargetState fromState(int state) {
        for (TargetState targetState : values()) {
            if (targetState.state == state) {
                return targetState;
            }
        }
        return null;
    }
}
