package com.rentazo.fa.view.pos;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.view.LinkedComponent;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.oe.OEAccountFrame;

/**
 * This interface represents a necessary set of callbacks for the PosToolBar
 */
public interface PosToolBarView extends LinkedComponent {

    /**
     *  Returns the View that contains this PosToolBarView.
     *
     * @return The View that currently contains this PosToolBarView.
     */
    View getContainerView();

    /**
     * Retrieves the frame that contains the toolbar view
     *
     * @return A reference to the containing frame
     */
    public OEAccountFrame getParentFrame();

    /**
     * Gets the list of fields offered by the field filter selector.
     *
     * @return the list of fields
     */
    Object[] getFieldList();

    /**
     * Invokes the reset of filters methods.
     * This implies that any previous filtering that is currently applied to any position displays is reset without the applying new filters.
     */
    void resetFilters();

    /**
     * Invokes the clearing of all filters method.
     * This clears all previous filtering and has the same effect as explicitly clearing all criteria out of the search panel.
     */
    void clearAllFilters();

    /**
     * Sets the given symbol, user name, field filter item, and other field value criteria into the implemented position view's table model.
     * The implementation may choose to ignore the incoming parameters if it desires to.
     *
     * @param currentSymbolData SymbolData used as the primary symbol filter criteria
     * @param symbol String used as the primary symbol filter criteria
     * @param userIdStringExpression String for the user id filter criteria
     * @param fieldLogViewItem field filter criteria item
     * @param fieldValueStringExpression String for the field's value filter criteria
     */
    void setSearchCriteria(SymbolData currentSymbolData, String symbol, String userIdStringExpression, OELogViewItem fieldLogViewItem, String fieldValueStringExpression);

}
