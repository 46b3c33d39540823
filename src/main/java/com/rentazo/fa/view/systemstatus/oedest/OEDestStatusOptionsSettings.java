/*
 * Plain value holder for the destination status options: two show flags, the flash-minutes count
 * and the group-by mode. The mode is GROUP_BY_EXCHANGE (0) or GROUP_BY_STATUS (1). An instance can
 * be built empty, from explicit values, or as a snapshot of an OEDestStatusView's table model. The
 * setters do no range or consistency checks.
 */
package com.rentazo.fa.view.systemstatus.oedest;

public class OEDestStatusOptionsSettings {

    public static final int GROUP_BY_EXCHANGE = 0;
    public static final int GROUP_BY_STATUS = 1;
    /**
     * This is tied to the highest mode, so adding a higher mode means changing it here.
     */
    public static final int MAX_GROUP_BY_MODE = GROUP_BY_STATUS;

    protected boolean showAvailableDestinations;
    protected boolean showUnavailableDestinations;
    protected int flashStatusChangesMinutes;
    protected int groupByMode;

    /**
     * Leaves both flags false, the minutes at 0 and the mode at 0, which is GROUP_BY_EXCHANGE. As
     * they stand, these values would fail OEDestStatusOptionsDialog.verifyDoClose.
     */
    public OEDestStatusOptionsSettings() {
    }

    public OEDestStatusOptionsSettings(boolean showAvailableDestinations, boolean showUnavailableDestinations,
                                       int flashStatusChangesMinutes, int groupByMode) {
        this.showAvailableDestinations = showAvailableDestinations;
        this.showUnavailableDestinations = showUnavailableDestinations;
        this.flashStatusChangesMinutes = flashStatusChangesMinutes;
        this.groupByMode = groupByMode;

    }

    /**
     * Copies the four values from the view's table model once. Later changes to the model are not
     * seen here, and the view must already have a table model.
     */
    public OEDestStatusOptionsSettings(OEDestStatusView oeDestStatusView) {
        OEDestStatusViewTableModel model = oeDestStatusView.getTableModel();
        this.showAvailableDestinations = model.isShowAvailableDestinations();
        this.showUnavailableDestinations = model.isShowUnavailableDestinations();
        this.flashStatusChangesMinutes = model.getFlashStatusChangesMinutes();
        this.groupByMode = model.getGroupByMode();
    }

    public boolean isShowAvailableDestinations() {
        return showAvailableDestinations;
    }

    public void setShowAvailableDestinations(boolean showAvailableDestinations) {
        this.showAvailableDestinations = showAvailableDestinations;
    }

    public boolean isShowUnavailableDestinations() {
        return showUnavailableDestinations;
    }

    public void setShowUnavailableDestinations(boolean showUnavailableDestinations) {
        this.showUnavailableDestinations = showUnavailableDestinations;
    }

    public int getFlashStatusChangesMinutes() {
        return flashStatusChangesMinutes;
    }

    public void setFlashStatusChangesMinutes(int flashStatusChangesMinutes) {
        this.flashStatusChangesMinutes = flashStatusChangesMinutes;
    }

    public int getGroupByMode() {
        return groupByMode;
    }

    public void setGroupByMode(int groupByMode) {
        this.groupByMode = groupByMode;
    }
}
