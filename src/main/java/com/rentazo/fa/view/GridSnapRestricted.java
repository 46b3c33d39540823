package com.rentazo.fa.view;

/**
 *
 * Interface for components that restrict what grid snap may change on them
 *
 */
public interface GridSnapRestricted
{
    /**
     * Returns true if GridSnap is allowed to resize this component
     */
    public boolean isGridSnapResizeAllowed();

    /**
     * Returns true if GridSnap is allowed to change the location of this component
     */
    public boolean isGridSnapLocationAllowed();
}
