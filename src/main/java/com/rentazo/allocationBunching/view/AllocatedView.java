/*
 * AllocatedTradesView fixed to the ALLOCATED_VIEW type for a given frame ID.
 */
package com.rentazo.allocationBunching.view;

public class AllocatedView extends AllocatedTradesView {
    public AllocatedView(String frameID) {
        super(ViewType.ALLOCATED_VIEW,  frameID);
    }
}
