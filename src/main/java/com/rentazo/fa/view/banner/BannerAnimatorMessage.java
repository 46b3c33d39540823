/*
 * Pairs the base slide animation with a BannerPanelMessage. setMessage and clearMessage only
 * change the label text and start no show or hide animation.
 */
package com.rentazo.fa.view.banner;

/**
 * Animate a banner for Messages
 */
public class BannerAnimatorMessage extends BannerAnimatorBase {
   private final BannerPanelMessage bannerPanel;

   public BannerAnimatorMessage() {
      bannerPanel = new BannerPanelMessage(this);
      setBannerPanel(bannerPanel);
   }

   /**
    * Display the supplied text
    */
   public void setMessage(String message) {
      bannerPanel.setMessage(message);
   }

   public void clearMessage() {
      bannerPanel.clearMessage();
   }
}
