/*
 * Holds mutable display and editing options: a linked-state cycle value, two strike-through flags,
 * and flags that turn individual field and row actions on. Every flag starts false and the cycle
 * value starts at 1. Each field has a plain getter and setter with no validation. The fields are
 * package-private, so classes in this package can also read or write them directly and bypass the
 * accessors.
 */
package com.rentazo.fa.view.oe.userspread.qw;

public class QWBasicConfig {

    /**
     * Starts at 1. The setter stores any int, including zero or a negative value, with no range
     * check.
     */
    int cycleOutLinkedState = 1;

    /**
     * Both strike-through flags only store a choice; nothing in this class acts on them.
     */
    boolean useStrikeThruIfSymbolExpired = false;

    boolean useStrikeThruIfSymbolNotFound = false;

    /**
     * The nine action flags below all start false, so every action stays off until its setter is
     * called with true.
     */
    boolean enableClickTradingActions = false;
    boolean enableFieldSelectAction = false;
    boolean enableFieldDeleteAction = false;
    boolean enableFieldAlignAction = false;
    boolean enableCutRowsAction = false;
    boolean enableCopyRowsAction = false;
    boolean enablePasteRowsAction = false;
    boolean enableInsertRowAction = false;
    boolean enableDeleteRowAction = false;

    /**
     * Takes no arguments and sets no values, so a new instance has exactly the field defaults
     * above.
     */
    public QWBasicConfig() {
        super();
    }

    public int getCycleOutLinkedState() {
        return cycleOutLinkedState;
    }

    public void setCycleOutLinkedState(int state) {
        this.cycleOutLinkedState = state;
    }

    public boolean isUseStrikeThruIfSymbolExpired() {
        return useStrikeThruIfSymbolExpired;
    }

    public void setUseStrikeThruIfSymbolExpired(boolean useStrikeThruIfExpired) {
        this.useStrikeThruIfSymbolExpired = useStrikeThruIfExpired;
    }

    public boolean isUseStrikeThruIfSymbolNotFound() {
        return useStrikeThruIfSymbolNotFound;
    }

    public void setUseStrikeThruIfSymbolNotFound(boolean useStrikeThruIfSymbolNotFound) {
        this.useStrikeThruIfSymbolNotFound = useStrikeThruIfSymbolNotFound;
    }

    public boolean isEnableClickTradingActions() {
        return enableClickTradingActions;
    }

    public void setEnableClickTradingActions(boolean enableClickTradingActions) {
        this.enableClickTradingActions = enableClickTradingActions;
    }

    public boolean isEnableFieldSelectAction() {
        return enableFieldSelectAction;
    }

    public void setEnableFieldSelectAction(boolean enableFieldSelectAction) {
        this.enableFieldSelectAction = enableFieldSelectAction;
    }

    public boolean isEnableFieldDeleteAction() {
        return enableFieldDeleteAction;
    }

    public void setEnableFieldDeleteAction(boolean enableFieldDeleteAction) {
        this.enableFieldDeleteAction = enableFieldDeleteAction;
    }

    public boolean isEnableFieldAlignAction() {
        return enableFieldAlignAction;
    }

    public void setEnableFieldAlignAction(boolean enableFieldAlignAction) {
        this.enableFieldAlignAction = enableFieldAlignAction;
    }

    public boolean isEnableCutRowsAction() {
        return enableCutRowsAction;
    }

    public void setEnableCutRowsAction(boolean enableCutRowsAction) {
        this.enableCutRowsAction = enableCutRowsAction;
    }

    public boolean isEnableCopyRowsAction() {
        return enableCopyRowsAction;
    }

    public void setEnableCopyRowsAction(boolean enableCopyRowsAction) {
        this.enableCopyRowsAction = enableCopyRowsAction;
    }

    public boolean isEnablePasteRowsAction() {
        return enablePasteRowsAction;
    }

    public void setEnablePasteRowsAction(boolean enablePasteRowsAction) {
        this.enablePasteRowsAction = enablePasteRowsAction;
    }

    public boolean isEnableInsertRowAction() {
        return enableInsertRowAction;
    }

    public void setEnableInsertRowAction(boolean enableInsertRowAction) {
        this.enableInsertRowAction = enableInsertRowAction;
    }

    public boolean isEnableDeleteRowAction() {
        return enableDeleteRowAction;
    }

    public void setEnableDeleteRowAction(boolean enableDeleteRowAction) {
        this.enableDeleteRowAction = enableDeleteRowAction;
    }

}
