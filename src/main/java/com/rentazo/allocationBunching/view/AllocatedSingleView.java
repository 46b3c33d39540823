/*
 * AllocatedTradesView fixed to the ALLOCATED_SINGLE_VIEW type for a given frame ID.
 */
package com.rentazo.allocationBunching.view;

public class AllocatedSingleView extends AllocatedTradesView {
    public AllocatedSingleView(String frameID) {
        super(ViewType.ALLOCATED_SINGLE_VIEW, frameID);
        
    }
}
