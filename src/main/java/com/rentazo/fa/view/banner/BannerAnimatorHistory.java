/*
 * Pairs the base slide animation with a BannerPanelHistory, whose showBanner hides for a blank
 * date or today's date.
 */
package com.rentazo.fa.view.banner;

/**
 * Animate a banner for old information items
 */
public class BannerAnimatorHistory extends BannerAnimatorBase {
   private final BannerPanelHistory bannerPanel;

   public BannerAnimatorHistory() {
      bannerPanel = new BannerPanelHistory(this);
      setBannerPanel(bannerPanel);
   }

   public void showBanner(String historyDate) {
      bannerPanel.showBanner(historyDate);
   }
}
