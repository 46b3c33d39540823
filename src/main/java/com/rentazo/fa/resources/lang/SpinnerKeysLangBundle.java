/*
 * Supplies the English texts of the price and size spinner keys, the error and mode messages of
 * their editors, and their preference labels. loadObjects fills them in by key, and they are kept
 * in a static table that this class owns and exposes through the overridden getter and setter.
 */
package com.rentazo.fa.resources.lang;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Texts of the spinner keys (price and size steppers) and their preferences.
 */
public class SpinnerKeysLangBundle extends ClassResourceBundle {

    /**
     * Static, so all instances of this class share one table, separate from the field that each
     * other bundle class declares.
     */
    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        // The parameter shadows the field, so the class-qualified name is needed to store into the
        // static table.
        SpinnerKeysLangBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("CBSCV_PositionViolation", "The change would violate the position limit.");
        loadObject("CBSCV_UnrecognizedChange", "The change was not recognized.");
        // Each invalid-input message lists what its editor accepts: this one a price, a fraction,
        // a tick multiple or basis points, and SSTCE_InvalidInput a size, a lot multiple or a
        // percentage. The examples 5x, 25bps and 10% are shown to the user exactly as written.
        loadObject("PSTCE_InvalidInput", "Enter a price, a fraction, a tick multiple (such as 5x) or basis points (such as 25bps).");
        loadObject("SKV_HitBid", "Hit Bid");
        loadObject("SKV_JoinBid", "Join Bid");
        loadObject("SKV_JoinOffer", "Join Offer");
        loadObject("SKV_TakeOffer", "Take Offer");
        loadObject("SK_DecreasePriceHint", "Decrease the price");
        loadObject("SK_DecreaseSizeHint", "Decrease the size");
        loadObject("SK_EditValueHint", "Edit the value");
        loadObject("SK_IncreasePriceHint", "Increase the price");
        loadObject("SK_IncreaseSizeHint", "Increase the size");
        loadObject("SSTCE_InvalidInput", "Enter a size, a lot multiple (such as 5x) or a percentage (such as 10%).");
        loadObject("STCE_BPSModeText", "The value is in basis points.");
        loadObject("STCE_BPSModeTitle", "Basis Points Mode");
        loadObject("STCE_BPS_Close", "Close");
        loadObject("STCE_ErrorDialogTitle", "Invalid Value");
        loadObject("STCE_OptionEdit", "Edit");
        loadObject("STCE_OptionRevert", "Revert");
        // The skprefs keys use dotted lower-case names, unlike the prefixed keys above; both kinds
        // are found only by the exact spelling used here.
        loadObject("skprefs.enable", "Enable");
        loadObject("skprefs.price.increment.one", "Price increment one");
        loadObject("skprefs.price.increment.three", "Price increment three");
        loadObject("skprefs.price.increment.two", "Price increment two");
        loadObject("skprefs.size.increment", "Size increment");
        loadObject("skprefs.title.buys", "Title buys");
        loadObject("skprefs.title.main", "Title main");
        loadObject("skprefs.title.sells", "Title sells");
    }
}
