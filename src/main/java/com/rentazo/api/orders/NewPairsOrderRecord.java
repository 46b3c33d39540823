package com.rentazo.api.orders;

import com.rentazo.api.BaseMessageRecord;

/**
 * A pairs order: its two legs, and whether it sets the pair up or unwinds it. Its message starts
 * empty; the service builds the parent message when none was set.
 */
public class NewPairsOrderRecord extends BaseMessageRecord {
    private final NewPairsLegOrderRecord leg1;
    private final NewPairsLegOrderRecord leg2;
    private boolean setup = true;
    private String trackingId = null;

    public NewPairsOrderRecord(NewPairsLegOrderRecord leg1, NewPairsLegOrderRecord leg2) {
        this.leg1 = leg1;
        this.leg2 = leg2;
    }

    public NewPairsLegOrderRecord getLeg1() {
        return leg1;
    }

    public NewPairsLegOrderRecord getLeg2() {
        return leg2;
    }

    /**
     * Returns true for a pair that is set up, false for one that is unwound.
     */
    public boolean isSetup() {
        return setup;
    }

    public void setSetup(boolean setup) {
        this.setup = setup;
    }

    /**
     * Returns the tracking ID of the order, created on the first call. The parent and both legs
     * are sent with it, so their statuses reach the order's listener.
     */
    public synchronized String getTrackingId() {
        if (trackingId == null) {
            trackingId = SDKOrderEntryUtil.getUniqueId();
        }
        return trackingId;
    }
}
