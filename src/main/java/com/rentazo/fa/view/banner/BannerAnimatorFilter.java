/*
 * Pairs the base slide animation with a BannerPanelFilter, which hides for blank text and
 * otherwise shows it.
 */
package com.rentazo.fa.view.banner;

/**
 * Animate a banner for Filter items
 */
public class BannerAnimatorFilter extends BannerAnimatorBase {
   private final BannerPanelFilter bannerPanel;

   public BannerAnimatorFilter() {
      bannerPanel = new BannerPanelFilter(this);
      setBannerPanel(bannerPanel);
   }

   public void showBanner(String filterStr) {
      bannerPanel.showBanner(filterStr);
   }
}
