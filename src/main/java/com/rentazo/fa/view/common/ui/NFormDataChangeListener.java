package com.rentazo.fa.view.common.ui;

import java.awt.Component;

/**
 * This interface allows form components to signal to their owner that the form data has
 * changed.
 *
 *
 * This allows us to attach all components of our form to a single listener, which will
 * then tell us if any component changes its state.
 *
 */
public interface NFormDataChangeListener
{

   /**
    * Called when the data of a form component has changed.
    *
    * @param source the component that changed
    */
   void formDataChanged(Component source);
}
