package com.rentazo.fa.view.toolbar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener to open shelf properties window. This class has no current use. All currently concievable methods
 * of displaying properties intercept this at a higher level than the action listener.
 * 
 */
public class ShelfPropertiesMenuAction implements ActionListener
{
  /**
   * Intentionally empty, so any event delivered here has no effect; showing shelf properties is
   * handled before this listener.
   */
  @Override
  public void actionPerformed( final ActionEvent e )
  {
  }
}
