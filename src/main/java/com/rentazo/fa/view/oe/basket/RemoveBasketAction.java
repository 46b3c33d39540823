/*
 * Removes the current basket from a BasketFrame when the action fires. The frame is either set
 * through setParentFrame or looked up on the first action: first the root ILFrame, then the frame
 * holding the JButton or JMenuItem that fired the event. Once found, the frame is cached in
 * parentFrame; if none is found, nothing is removed and the lookup runs again on the next action.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * Action used to remove the selected basket.
 */
public class RemoveBasketAction extends ViewAction
{
   protected BasketFrame parentFrame;

   public void setParentFrame( BasketFrame parentFrame )
   {
      this.parentFrame = parentFrame;
   }

   /**
    * The casts assume the parent ILFrame of the button or menu item is a BasketFrame; sources of
    * any other type leave the result null.
    */
   protected BasketFrame findParentFrame( ActionEvent e )
   {
      BasketFrame foundParentFrame = null;

      ILFrame container = getRootILFrame();

      if ( container instanceof BasketFrame )
      {
         foundParentFrame = (BasketFrame)container;
      }

      if ( foundParentFrame == null )
      {
         Object source = e.getSource();

         if ( source instanceof JButton )
         {
            JButton button = (JButton)source;
            foundParentFrame = (BasketFrame)View.getParentILFrame( button );
         }
         else if ( source instanceof JMenuItem )
         {
            JMenuItem jmItem = (JMenuItem)source;
            foundParentFrame = (BasketFrame)View.getParentILFrame( jmItem );
         }
      }

      return foundParentFrame;
   }

   public void actionPerformed( ActionEvent e )
   {
      // The lookup runs only while no frame is known, so a frame given to setParentFrame is never
      // replaced.
      if ( parentFrame == null )
      {
         parentFrame = findParentFrame( e );
      }

      if ( parentFrame != null )
      {
         parentFrame.removeCurrentBasket();
      }
   }

}
