package com.rentazo.fa.data.tm.format;

import com.rentazo.fa.data.oe.target.TargetUtil;

/**
 * The statuses a ready portfolio target (state 36911) shows in the target Status column: its
 * accepted flag (field 36905) decides between them, as TargetUtil.findMatchingState does.
 */
public enum TargetStatus {

    ACCEPTED(true),
    UNACCEPTED(false);

    private final boolean accepted;

    TargetStatus(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * @return the status text the Status column shows
     */
    public String getValue() {
        return accepted ? TargetUtil.ACCEPTED : TargetUtil.UNACCEPTED;
    }

    public static TargetStatus fromAccepted(boolean accepted) {
        return accepted ? ACCEPTED : UNACCEPTED;
    }
}
