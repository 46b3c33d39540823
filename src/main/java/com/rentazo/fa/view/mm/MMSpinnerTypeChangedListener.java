package com.rentazo.fa.view.mm;

/**
 * typeChanged carries no argument, so a listener must read the new spinner type from its source.
 */
public interface MMSpinnerTypeChangedListener
{
    /**
     * typeChanged.
     * ----
     * Notifies that the spinner type has changed.
     *
     */
    public void typeChanged();
}
