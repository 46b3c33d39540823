/*
 * Declares the viewMore callbacks, with and without a forced flag.
 */
package com.rentazo.fa.view.oe;

public interface OEToolBarHandler {

    void viewMore(boolean forced);

    void viewMore();
}
