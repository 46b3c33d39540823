/*
 * Slides a banner panel open and closed by resizing it inside a MigLayout host panel. The Animator
 * that ShiftLayoutCallback.createShiftAnimator builds for this object updates shiftMultiplier
 * through setShiftMultiplier. Each update revalidates mainPanel, and ResizeLayoutCallback then
 * gives the banner a height of shiftMultiplier times its preferred height. The code treats 0 as
 * hidden and 1 as fully shown. The banner appears in mainPanel only after setBannerPanel is
 * called, as each subclass constructor does.
 */
package com.rentazo.fa.view.banner;

import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.toolbar.ShiftAnimator;
import com.rentazo.fa.view.toolbar.ShiftLayoutCallback;

import javax.swing.JPanel;

import net.miginfocom.layout.BoundSize;
import net.miginfocom.layout.ComponentWrapper;
import net.miginfocom.layout.LayoutCallback;
import net.miginfocom.layout.UnitValue;
import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;

public class BannerAnimatorBase implements ShiftAnimator {
   private final Animator animator;
   private float shiftMultiplier = 0;
   private final ResizeLayoutCallback resizeCallback;
   private BannerPanel bannerPanel;
   private final JPanel mainPanel;

   public BannerAnimatorBase() {
      animator = ShiftLayoutCallback.createShiftAnimator(this);
      resizeCallback = new ResizeLayoutCallback();
      MigLayout mig = new MigLayout();
      mig.addLayoutCallback(resizeCallback);
      mainPanel = new JPanel(mig);
      mainPanel.setName("BannerAnimator.mainPanel");
   }

   /**
    * Until this runs, bannerPanel is null, so the layout callback returns null for every
    * component.
    */
   void setBannerPanel(BannerPanel bannerPanel) throws IllegalArgumentException {
      this.bannerPanel = bannerPanel;
      mainPanel.add(bannerPanel, "dock north");
   }

   @Override
   public float getShiftMultiplier() {
      return shiftMultiplier;
   }

   @Override
   public void setShiftMultiplier(float shiftMultiplier) {
      this.shiftMultiplier = shiftMultiplier;
      getMainPanel().revalidate();
   }

   /**
    * When a hide is running, the show restarts forward from its current timing fraction, so the
    * banner grows from where it is instead of jumping back to zero height.
    */
   private void show() {
      if (animator.isRunning()) {
         float timingFraction = animator.getTimingFraction();
         animator.stop();
         animator.setStartFraction(timingFraction);
      }
      else {
         animator.setStartFraction(0);
      }
      animator.setStartDirection(Animator.Direction.FORWARD);
      animator.start();
   }

   /**
    * Unlike setVisible, this shows whenever the banner is not fully open. At 0.5 during a hide,
    * setVisible(true) does nothing because isVisible2 is true, but this restarts the show.
    */
   private void showCheckReanimate() {
      if (shiftMultiplier != 1f) {
         show();
      }
   }

   /**
    * Hides only a fully open banner, so a banner that is still opening is left to finish.
    */
   private void hideCheckReanimate() {
      if (shiftMultiplier == 1f) {
         hide();
      }
   }

   /**
    * When idle, the backward run begins from full height after a show, and ends at once after a
    * hide.
    */
   private void hide() {
      AnimationFactory.doReverseAnimation(animator);
   }

   private boolean isVisible2() {
      return shiftMultiplier > 0;
   }

   public void setVisibleForTasks(boolean show) {
      if (show) {
         showCheckReanimate();
      }
      else {
         hideCheckReanimate();
      }
   }

   /**
    * sets the visibility state for the banner
    * depending on the current state of the visibility
    * an animation is started
    *
    * @param show control flag for visibility
    */
   public void setVisible(boolean show) {
      if (!isVisible2() && show) {
         show();
      }
      else if (isVisible2() && !show) {
         hide();
      }
   }

   /**
    * starts the show or hide animation for the banner
    * regardless of the current visibility state
    *
    * @param isVisible control flag for visibility
    */
   public void setVisibleNow(boolean isVisible) {
      if (isVisible) {
         show();
      }
      else {
         hide();
      }
   }

   public JPanel getMainPanel() {
      return mainPanel;
   }

   private class ResizeLayoutCallback extends LayoutCallback {
      @Override
      public BoundSize[] getSize(ComponentWrapper comp) {
         JPanel panel = (JPanel) comp.getComponent();
         if (panel.equals(bannerPanel)) {
            int width = mainPanel.getWidth();
            int heightEnd = bannerPanel.getPreferredSize().height;
            // With a preferred height of 24 and a multiplier of 0.5 the banner gets 12 pixels; the
            // int cast truncates, so 0.99 gives 23.
            float dy = shiftMultiplier * heightEnd;
            int newHeight = (int) dy;
            return new BoundSize[]{new BoundSize(new UnitValue(width), ""), new BoundSize(new UnitValue(newHeight), "")};
         }
         return null;
      }
   }
}
