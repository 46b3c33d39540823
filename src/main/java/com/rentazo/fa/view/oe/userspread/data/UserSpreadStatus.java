/*
 * Lists the lifecycle states of a user spread request. Each constant carries a layout value, a
 * status name, a coarser display name and a pending flag. lookup turns a string into a constant,
 * trying the layout value, then the status name (both ignoring case), then the exact constant
 * name.
 */
package com.rentazo.fa.view.oe.userspread.data;

public enum UserSpreadStatus {

    NONE("none", "None", "Unknown", true),

    NEW("new", "New", "Pending", true),

    ERRORS("errors", "Invalid", "Error", true),

    CLIENT_SENT("client_sent", "Sent", "Pending", true),

    /**
     * Shares the status name "Sent" with CLIENT_SENT, so a lookup by that name returns
     * CLIENT_SENT, which is declared first.
     */
    OE_PENDING("oe_pending", "Sent", "Pending", true),

    OE_REJECTED("oe_rejected", "Rejected", "Rejected", false),

    OE_APPROVED("oe_approved", "Approved", "Pending", true),

    MD_PENDING("md_pending", "Symbol Requested", "Pending", true),

    MD_COMPLETE("md_complete", "Complete", "Ready", false),

    MD_EXPIRED("md_expired", "Expired", "Expired", false),

    MD_ERROR("md_error", "Symbol Error", "Error", false);

    final String layoutValue;
    final String statusName;
    final String displayName;
    /**
     * False only for OE_REJECTED, MD_COMPLETE, MD_EXPIRED and MD_ERROR. Every other state, ERRORS
     * included, counts as pending.
     */
    final boolean pending;

    /**
     * The arguments come in a different order than the assignments: layout value, status name,
     * display name, then pending.
     */
    UserSpreadStatus(String lv, String sn, String dn, boolean isPendingState) {
        this.layoutValue = lv;
        this.displayName = dn;
        this.statusName = sn;
        this.pending = isPendingState;
    }

    /**
     * true if status is related to the OE state
     */
    public boolean isInOEState() {
        // NONE, NEW and ERRORS belong to neither the OE group nor the MD group.
        return (this == CLIENT_SENT) || (this == OE_PENDING) || (this == OE_REJECTED) || (this == OE_APPROVED);
    }

    /**
     * true if status is related to the MD state
     */
    public boolean isInMDState() {
        return (this == MD_PENDING) || (this == MD_COMPLETE) || (this == MD_ERROR) || (this == MD_EXPIRED);
    }

    public String getStatusName() {
        return statusName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getLayoutValue() {
        return layoutValue;
    }

    public boolean isPending() {
        return pending;
    }

    /**
     * A null input returns null. For example, "Sent" matches no layout value but matches
     * CLIENT_SENT by status name. Any exception from valueOf is swallowed, so a string that
     * matches nothing returns null instead of throwing.
     */
    public static UserSpreadStatus lookup(String status) {
        UserSpreadStatus sts = null;
        if (status != null) {
            sts = lookupLayoutValue(status);

            if (sts == null) {
                sts = lookupStatusName(status);
            }

            if (sts == null) {
                try {
                    sts = valueOf(status);
                } catch (Throwable e) {
                }
            }

        }
        return sts;
    }

    private static UserSpreadStatus lookupStatusName(String status) {
        if (status != null) {
            UserSpreadStatus[] values = UserSpreadStatus.values();
            // Returns the first constant in declaration order whose value matches, ignoring case.
            for (UserSpreadStatus v : values) {
                if (status.equalsIgnoreCase(v.getStatusName())) {
                    return v;
                }
            }
        }

        return null;
    }

    private static UserSpreadStatus lookupLayoutValue(String status) {
        if (status != null) {
            UserSpreadStatus[] values = UserSpreadStatus.values();
            for (UserSpreadStatus v : values) {
                if (status.equalsIgnoreCase(v.getLayoutValue())) {
                    return v;
                }
            }
        }

        return null;
    }
}
