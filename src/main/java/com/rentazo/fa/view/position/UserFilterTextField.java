package com.rentazo.fa.view.position;

import java.awt.Dimension;

import javax.swing.JTextField;

/**
 * This class creates a JTextField with a small minimum size.
 * 
 */
public class UserFilterTextField extends JTextField {

  /**
   * No-args constructor.
   */
  public UserFilterTextField() {
    super();
  }

  /**
   * Constructor that sets the size of the JTextField to the number of characteres passed.
   * 
   * @param numOfChar - int
   * 
   */
  public UserFilterTextField(int numOfChar) {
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
