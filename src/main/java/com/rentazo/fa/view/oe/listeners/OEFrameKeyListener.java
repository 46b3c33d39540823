package com.rentazo.fa.view.oe.listeners;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Key listener that an order entry frame spreads over all of its views. Each frame checks its own
 * shortcuts, such as Ctrl+F to find an account and Ctrl+R to refresh, in checkKeyEvent; a key
 * press that no one has consumed yet is checked here.
 */
public abstract class OEFrameKeyListener extends KeyAdapter
{

   /**
    * Handles the frame's shortcuts; a handled event is consumed.
    */
   public abstract void checkKeyEvent(KeyEvent e);

   @Override
   public void keyPressed(KeyEvent e)
   {
      if (!e.isConsumed())
      {
         checkKeyEvent(e);
      }
   }
}
