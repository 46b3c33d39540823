/*
 * Callback with no arguments; ProcessDialog calls it when Continue is pressed.
 */
package com.rentazo.updater.process;

public interface ProcessContinueListener
{
    public void continueAction();
}
