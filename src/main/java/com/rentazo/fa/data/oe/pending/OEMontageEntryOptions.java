package com.rentazo.fa.data.oe.pending;

import com.rentazo.fa.data.MontageEntryOptions;

/**
 * The options of a market montage that decide how the user's orders are shown in it.
 */
public interface OEMontageEntryOptions extends MontageEntryOptions {

    /** @return true for an Asian montage layout */
    boolean isAsianMontage();

    /** @return which id an order shows as */
    int getDisplayIDType();

    void setDisplayIDType(int displayIDType);

    /** @return true to show an order's shares left rather than its size */
    boolean isDisplayLeaves();

    void setDisplayLeaves(boolean displayLeaves);
}
