/*
 * Lists the eight filter types, each bound to a field, an alternate field, long and short labels,
 * and a key. toString returns the key, which FuFilter uses to write and parse filter keys. Only
 * COMPLETED has an alternate field that differs from its main one; the others use the short
 * constructor, which repeats the main field as the alternate.
 */
package com.rentazo.fa.view.tm.filter.fu;

import com.rentazo.fa.data.tm.field.TMField;

public enum FuType {
    ASSIGNED(FuFilter.ASSIGNED_FID, FuFilter.ASSIGNED_LABEL, FuFilter.ASSIGNED_SHORT, FuFilter.ASSIGNED_LID),
    UNASSIGNED(FuFilter.UNASSIGNED_FID, FuFilter.UNASSIGNED_LABEL, FuFilter.UNASSIGNED_SHORT, FuFilter.UNASSIGNED_LID),
    PENDING(FuFilter.PENDINGFID, FuFilter.PENDING_LABEL, FuFilter.PENDING_SHORT, FuFilter.PENDING_LID),
    ACTIVE(FuFilter.ACTIVE_FID, FuFilter.ACTIVE_LABEL, FuFilter.ACTIVE_SHORT, FuFilter.ACTIVE_LID),
    COMPLETED(FuFilter.COMPLETED_FID, FuFilter.COMPLETED_ALT_FID, FuFilter.COMPLETED_LABEL, FuFilter.COMPLETED_SHORT, FuFilter.COMPLETED_LID),
    CANCELED_WITH_FILLS(FuFilter.CANCELED_FID, FuFilter.CANCELED_WITH_FILLS_LABEL, FuFilter.CANCELED_WITH_FILLS_SHORT, FuFilter.CANCELED_WITH_FILL_LID),
    CANCELED_NO_FILLS(FuFilter.CANCELED_FID, FuFilter.CANCELED_NO_FILLS_LABEL, FuFilter.CANCELED_NO_FILLS_SHORT, FuFilter.CANCELED_NO_FILLS_LID),
    REJECTED(FuFilter.REJECTED_FID, FuFilter.REJECTED_LABEL, FuFilter.REJECTED_SHORT, FuFilter.REJECTED_LID);

    private final TMField fid;
    private final TMField altFid;
    private final String key;
    private final String shortDescription;
    private final String longDescription;

    /**
     * Passes fid twice, so that getAltFid returns the main field.
     */
    private FuType(final TMField fid, final String longDescription, final String shortDescription, final String key) {
        this(fid, fid, longDescription, shortDescription, key);
    }

    /**
     * The label order is long before short, so the constants list long labels, then short labels,
     * then the key.
     */
    private FuType(final TMField fid, TMField altFid, final String longDescription, final String shortDescription, final String key) {
        this.fid = fid;
        this.altFid = altFid;
        this.longDescription = longDescription;
        this.shortDescription = shortDescription;
        this.key = key;
    }

    public TMField getFid() {
        return fid;
    }

    public TMField getAltFid() {
        return altFid;
    }

    @Override
    public String toString() {
        return key;
    }

    public String getShortDescription() {
        return this.shortDescription;
    }

    public String getLongDescription() {
        return this.longDescription;
    }
}
