package com.rentazo.fa.view.position;

import java.awt.Dimension;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 * Class to over ride the min size.
 * 
 */
public class FieldFilterSelect extends JComboBox {

  /**
   * constructor that takes the combo box model.
   * 
   * @param data - ComboBoxModel the model for the combo box
   * 
   */
  public FieldFilterSelect(ComboBoxModel data) {
    super(data);
  }

  /**
   * Override the minimum size.
   * 
   * @return Dimension
   */
  @Override
  public Dimension getMinimumSize() {
    // Returns a fixed 50 by 1 floor whatever the model holds, so layouts may shrink the box down
    // to this size.
    return new Dimension(50, 1);
  }
}
