package com.rentazo.fa.view.common.ui;

/**
 * Height-only counterpart of PackHorizontally, with no option to include insets.
 */
public interface PackVertically
{
    /**
     * sets the preferred vertical size of the container.
     */
    void packVertically();
}
