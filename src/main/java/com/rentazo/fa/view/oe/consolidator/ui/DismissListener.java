package com.rentazo.fa.view.oe.consolidator.ui;

/**
 * Implemented by code that must react when a component is dismissed.
 */
public interface DismissListener 
{
    /*
     * consider the component this listener was installed into dismissed
     */
    public void dismiss();
}
