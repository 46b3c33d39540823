package com.rentazo.fa.printing;

/**
 * Interface class to tag Components which can be printed.  Printing actions can be invoked on an NPrintable component to send
 * the component to the system printer.
 */

public interface NPrintable {

    /**
     * Calling print() on an NPrintable component will cause this component to be sent to the system printer.
     * @param printLandscape: Causes the print orientation to be horizontal if set to true
     */
    public void print(boolean printLandscape);
}
