package com.rentazo.fa.view.banner;

import java.awt.Color;

/**
 * Animate a banner for Misc items that currently don't use or fit in an existing banner
 */
public class BannerAnimatorMisc extends BannerAnimatorBase {

   private final BannerPanelMisc bannerPanel;

   public BannerAnimatorMisc() {
      bannerPanel = new BannerPanelMisc(this);
      setBannerPanel(bannerPanel);
   }

   /**
    * Null or blank text hides the banner. Other text is shown.
    */
   public void showBanner(String displayStr) {
      bannerPanel.showBanner(displayStr);
   }

   /**
    * Replaces the default blue fill with the given colour.
    */
   public void setBackground2(Color bg) {
      bannerPanel.setBackground2(bg);
   }
}
