package com.rentazo.fa.view.banner;

/**
 * Animate a banner for User items
 */
public class BannerAnimatorUser extends BannerAnimatorBase {
   private final BannerPanelUser bannerPanel;

   /**
    * The panel supplies the content. Only the base show and hide controls are offered.
    */
   public BannerAnimatorUser() {
      bannerPanel = new BannerPanelUser(this);
      setBannerPanel(bannerPanel);
   }
}
