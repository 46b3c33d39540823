/*
 * Contract for views whose colors can be edited: the view type, the base view colors, and row and
 * cell conditional color rules, each with a getter and setter.
 */
package com.rentazo.fa.view.tm.preferences;

import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.tm.container.TMPanel;

import java.util.List;

public interface ColorTMPanel {
    /**
     * A panel that is also a TMPanel uses its tab name; any other implementation falls back to the
     * view type's display name.
     */
    default String getColorTabName() {
        if (this instanceof TMPanel) {
            return ((TMPanel) this).getTabName();
        } else {
            return getViewType().getDisplayName();
        }
    }

    TMView getViewType();

    TMViewColors getViewColors();

    List<ConditionalColor> getCellConditionalColors();

    List<ConditionalColor> getRowConditionalColors();

    void setViewColors(TMViewColors viewColors);

    void setRowConditionalColors(List<ConditionalColor> rowConditionalColors);

    void setCellConditionalColors(List<ConditionalColor> cellConditionalColors);
}
