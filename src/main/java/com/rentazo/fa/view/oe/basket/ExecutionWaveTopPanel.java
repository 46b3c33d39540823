/*
 * Extends the basket top panel with an execution totals component on its west side, built only
 * when an explorer view exists. The totals are recalculated each time the panel is shown and
 * released on cleanup.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.BorderLayout;

/**
 * Top panel for "Execution Wave Phase".
 */
public class ExecutionWaveTopPanel extends BasketTopPanel {

    // totals panel
    protected ExecutionTotals executionTotals;

    public ExecutionWaveTopPanel(BasketExplorerView basketExplorerView) {
        super(basketExplorerView);
        addComponents();
    }

    protected void addComponents() {
        super.addComponents();

        if (basketExplorerView != null) {
            executionTotals = new ExecutionTotals(basketExplorerView, basketExplorerView.getBasketCardTable().getExecutionTable());
            add(executionTotals, BorderLayout.WEST);
        }
    }

    /**
     * Calculate totals when the component becomes visible.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        if (visible && executionTotals != null) {
            executionTotals.calculateValues();
        }
    }

    public void cleanup() {
        if (executionTotals != null) {
            executionTotals.cleanup();
            // Clearing the field before the superclass cleanup means a later setVisible(true)
            // skips the recalculation.
            executionTotals = null;
        }
        super.cleanup();
    }
}
