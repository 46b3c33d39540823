/*
 * Allocated-trades view whose type, the symbol action or plain variant, is chosen by isAction.
 */
package com.rentazo.allocationBunching.view;

public class SymbolAllocatedView extends AllocatedTradesView {

    public SymbolAllocatedView(String frameID, boolean isAction) {
        super(isAction ? ViewType.SYMBOL_ALLOCATED_ACTION_VIEW : ViewType.SYMBOL_ALLOCATED_VIEW, frameID);
    }
}
