/*
 * Dark magenta banner with a message label and a close button. setMessage and clearMessage only
 * change the text, so showing it is left to whoever calls the animator.
 */
package com.rentazo.fa.view.banner;

import com.rentazo.fa.view.oe.acct.CloseComponent;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;

public class BannerPanelMessage extends BannerPanel {
   private static String BANNER_NAME = "BannerPanelMessage";
   private static final Color BANNER_BG_COLOR = Color.MAGENTA.darker();
   private static final Color BANNER_FG_COLOR = Color.WHITE;

   public BannerPanelMessage(BannerAnimatorBase animator) {
      super(animator, BANNER_BG_COLOR, BANNER_FG_COLOR);
      setName(BANNER_NAME);
      setLabelText("");
      CloseComponent close = new CloseComponent();
      close.setColor(BANNER_FG_COLOR);
      close.setOverrideBackgroundColor(Color.BLACK);
      close.setFont(getLabelFont());
      add(close.getComponent());
      // Dismissing hides the banner without clearing the message, so a later setVisible(true)
      // shows the same text again.
      close.setActionActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent actionEvent) {
            animator.setVisible(false);
            StringOut.println("Monitor Link: User dismissed banner.");
         }
      });
   }

   @Override
   public JPanel getComponent() {
      return this;
   }

   public void setMessage(String message) {
      setLabelText(message);
   }

   /**
    * Clearing does not start a hide; the animator must be called to close the banner.
    */
   public void clearMessage() {
      setLabelText("");
   }
}
