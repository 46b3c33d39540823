/*
 * Blue banner with white bold text that shows a filter description through the animator it was
 * built with.
 */
package com.rentazo.fa.view.banner;

import java.awt.Color;

import javax.swing.JPanel;

public class BannerPanelFilter extends BannerPanel {
   private static final Color BANNER_BG_COLOR = Color.BLUE;
   private static final Color BANNER_FG_COLOR = Color.WHITE;
   private static final String BANNER_NAME = "BannerPanelFilter";

   private final BannerAnimatorBase animator;

   public BannerPanelFilter(BannerAnimatorBase animator) {
      super(animator, BANNER_BG_COLOR, BANNER_FG_COLOR);
      this.animator = animator;
      setName(BANNER_NAME);
   }

   @Override
   public JPanel getComponent() {
      return this;
   }

   /**
    * Null or whitespace-only text hides the banner and leaves the previous label text. Otherwise
    * the text is set before setVisible(true), so the banner opens already showing it.
    */
   public void showBanner(String filterStr) {
      if(filterStr == null
         || filterStr.trim().isEmpty()) {
         animator.setVisible(false);
      }
      else {
         setLabelText(filterStr);
         animator.setVisible(true);
      }
   }
}
