package com.rentazo.fa.view.common.ui;

/**
 * Width-only sizing contract; PackVertically is its height counterpart and takes no insets flag.
 */
public interface PackHorizontally
{
    /**
     * sets the preferred horizontal size of the container.
     *
     * @param includeInsets flag to determine whether to include insets of component or not
     */
    void packHorizontally(boolean includeInsets);
}
