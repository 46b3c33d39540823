/*
 * Holds one exchange's quick sweep settings as plain mutable fields with no validation: whether
 * price and quantity are overridden, whether totals or the selection are used, and the chosen bid
 * and ask actions. toString returns the exchange name, so anything rendering this object by
 * toString shows that name.
 */
package com.rentazo.fa.view.mm;

class QuickSweepExchangePrefs {
    /**
     * Initial bid and ask action, a single space string.
     */
    public static final String DEFAULT_ACTION = " ";

    private boolean overridePrice = false;

    private boolean overrideQuantity = false;

    /**
     * Totals start on; the other three flags start off.
     */
    private boolean useTotals = true;

    private boolean useSelection = false;

    private String selectedBidAction = DEFAULT_ACTION;

    private String selectedAskAction = DEFAULT_ACTION;

    // used by toString
    private String name;

    /**
     * ctor
     * @param name
     *            exchange name
     */
    public QuickSweepExchangePrefs(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOverridePrice() {
        return overridePrice;
    }

    public boolean isOverrideQuantity() {
        return overrideQuantity;
    }

    public boolean isUseTotals() {
        return useTotals;
    }

    public boolean isUseSelection() {
        return useSelection;
    }

    public String getSelectedBidAction() {
        return selectedBidAction;
    }

    public String getSelectedAskAction() {
        return selectedAskAction;
    }

    public String toString() {
        return name;
    }

    public void setOverridePrice(boolean overridePrice) {
        this.overridePrice = overridePrice;
    }

    public void setOverrideQuantity(boolean overrideQuantity) {
        this.overrideQuantity = overrideQuantity;
    }

    public void setUseTotals(boolean useTotals) {
        this.useTotals = useTotals;
    }

    public void setUseSelection(boolean useSelection) {
        this.useSelection = useSelection;
    }

    public void setSelectedBidAction(String selectedBidAction) {
        this.selectedBidAction = selectedBidAction;
    }

    public void setSelectedAskAction(String selectedAskAction) {
        this.selectedAskAction = selectedAskAction;
    }

}
