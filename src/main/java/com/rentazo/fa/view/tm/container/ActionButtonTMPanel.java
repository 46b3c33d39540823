package com.rentazo.fa.view.tm.container;

import com.rentazo.fa.data.tm.TMProperties;

/**
 * Shared behavior for tm panels with action buttons
 */
public interface ActionButtonTMPanel {
    /**
     * Builds this panel's action panels from the given TM properties.
     */
    void doActionPanels( TMProperties tmProperties);
    void enableActionButtons();
}
