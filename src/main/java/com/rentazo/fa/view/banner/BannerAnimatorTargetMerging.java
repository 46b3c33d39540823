/*
 * Pairs the base slide animation with a BannerPanelTargetMerging and passes the showBanner text
 * straight to that panel.
 */
package com.rentazo.fa.view.banner;

/**
 * Animate a banner for Targeted & Merged items
 */
public class BannerAnimatorTargetMerging extends BannerAnimatorBase {
   private final BannerPanelTargetMerging bannerPanel;

   public BannerAnimatorTargetMerging() {
      bannerPanel = new BannerPanelTargetMerging(this);
      setBannerPanel(bannerPanel);
   }

   public void showBanner(String displayStr) {
      bannerPanel.showBanner(displayStr);
   }
}
