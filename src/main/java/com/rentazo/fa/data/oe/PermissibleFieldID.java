package com.rentazo.fa.data.oe;

/**
 * A field of a custom order display that an order library entry may allow or forbid the user to
 * set (permissible) and to change (mutable).
 */
public interface PermissibleFieldID {

    int getID();

    String getTitle();

    boolean isRequired();

    /** @return the library's bit for the field (see {@link OrderLibraryFlags#mapFieldID(int)}) */
    int getOrderLibraryFlag();

    boolean isMutable();

    void setMutable(boolean mutable);

    boolean isPermissible();

    void setPermissible(boolean permissible);
}
