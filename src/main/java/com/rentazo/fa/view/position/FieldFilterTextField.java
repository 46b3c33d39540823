package com.rentazo.fa.view.position;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * This class creates a JTextField with a small minimum size.
 * 
 */
public class FieldFilterTextField extends JTextField {

  /**
   * No-args constructor.
   */
  public FieldFilterTextField() {

  }

  /**
   * constructor that takes the number of characters wide to make the FieldFilterTextField.
   * 
   * @param numOfChar - int
   */
  public FieldFilterTextField(int numOfChar) {
    super(numOfChar);
  }

  /**
   * Override the minimum size.
   * 
   * @return Dimension
   * 
   */
  @Override
  public Dimension getMinimumSize() {
    // A fixed 50 by 1 floor that ignores the column count, so a layout may squeeze the field down
    // to this size.
    return new Dimension(50, 1);
  }
}
