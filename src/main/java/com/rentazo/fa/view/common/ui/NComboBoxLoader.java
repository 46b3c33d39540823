package com.rentazo.fa.view.common.ui;

import javax.swing.JComboBox;

/**
 * This interface provides a callback that a combo box can call before it is
 * popped up, in order to load any data or otherwise change combo contents.
 */
public interface NComboBoxLoader
{
   /**
    * called before combo is shown. You may load any information into the combo,
    * and do any other preperation.
    *
    * @param combo the combo box that is about to pop up
    */
   void prepareForShowing(JComboBox combo);

}
