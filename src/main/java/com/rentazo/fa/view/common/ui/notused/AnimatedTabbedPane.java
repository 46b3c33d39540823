/*
 * Fades in the newly selected tab by painting a snapshot of its content on a temporary glass pane.
 * After the change listener is registered, each selection change installs the inner glass pane on
 * the enclosing frame and captures the selected component as an image. It then starts a 320 ms
 * animator that drives targetOpacity from 0 to 1 through the property setter. Each opacity change
 * repaints the glass pane, which draws the image with that alpha over the selected component. When
 * the animator ends, or no image was captured, the frame's earlier glass pane and its visibility
 * are restored.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.fa.view.ViewUtil;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

/**
 * Title: AnimatedTabbedPane
 * Description: A TabbedPane that uses animation to transition tabs.
 */
public class AnimatedTabbedPane extends JTabbedPane implements ChangeListener {

    private AnimatedGlassPane glassPane;
    private Container frameContainer;
    /**
     * Saved only when the frame's current glass pane is not the animated one, so a tab change
     * during a running fade does not record the animated pane as the one to restore.
     */
    private Component originalGlassPane;
    private boolean glassPaneWasVisible = false;

    public AnimatedTabbedPane(int tabPlacement) {
        super(tabPlacement);
        glassPane = new AnimatedGlassPane();
        // Registration is queued, so selection changes made before the queued task runs, such as
        // the one from adding the first tab, do not start a fade.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addChangeListener(AnimatedTabbedPane.this);
            }
        });
    }

    public AnimatedTabbedPane() {
        this(JTabbedPane.TOP);
    }

    /**
     * Adds the animated glass pane to the frame and sets it to be visible.
     */
    private void installGlassPane() {
        // The frame is looked up from the parent on every install, not cached from construction.
        frameContainer = ViewUtil.getFrame(getParent());
        Component currentGlassPane = ViewUtil.getGlassPane(frameContainer);
        if (currentGlassPane != glassPane) {
            originalGlassPane = currentGlassPane;
            glassPaneWasVisible = originalGlassPane.isVisible();
        }
        ViewUtil.setGlassPane(glassPane, frameContainer);
        // Repaints a strip as wide as the frame, from the selected tab's top down to 5 pixels past
        // the tab's height, before the glass pane is shown. Example: a 24-pixel tab at y=2 in an
        // 800-wide frame repaints (0, 2, 800, 29).
        Rectangle tabBounds = getUI().getTabBounds(this, getSelectedIndex());
        paintImmediately(new Rectangle(
                0,
                tabBounds.y,
                frameContainer.getBounds().width,
                5 + (int) getUI().getTabBounds(this, getSelectedIndex()).getHeight()));
        glassPane.setVisible(true);
    }

    private void returnOriginalGlassPane() {
        glassPane.setVisible(false);
        // Puts the saved pane back and gives it the visibility it had before the first install.
        ViewUtil.setGlassPane(originalGlassPane, frameContainer);
        originalGlassPane.setVisible(glassPaneWasVisible);

    }

    public void stateChanged(ChangeEvent changeEvent) {
        // A fade starts only when a component sits at the selected index.
        Component targetComponent = getComponentAt(getSelectedIndex());
        if (targetComponent != null) {
            installGlassPane();
            glassPane.startAnimation(targetComponent);
        }
    }

    public class AnimatedGlassPane extends JComponent implements TimingTarget {

        private Animator animator;
        private BufferedImage endingImage;
        private float targetOpacity;

        public AnimatedGlassPane() {
            setOpaque(true);
        }

        /**
         * A fresh snapshot and a fresh animator are made for each change; the snapshot is what the
         * glass pane paints until the fade ends.
         */
        private void  startAnimation(Component targetComponent) {
            endingImage = ViewUtil.captureComponentViewAsBufferedImage(targetComponent);

            if (endingImage != null){
                Float[] keyList = {new Float(0.0f), new Float(1.0f)};
                KeyValues values = KeyValues.create(keyList);
                KeyFrames keys = new KeyFrames(values);
                animator = PropertySetter.createAnimator(320, this, "targetOpacity", keys);
                // Zero acceleration and deceleration keep the opacity rising linearly over the 320
                // ms, and adding this pane as a target is what makes end() restore the original
                // glass pane.
                animator.setAcceleration(.0f);
                animator.setDeceleration(.0f);
                animator.addTarget(this);

                // The pane takes the tabbed pane's size, and opacity is set to 0 before starting
                // so the first frame shows no image.
                setSize(AnimatedTabbedPane.this.getSize());

                setTargetOpacity(0.0f);
                animator.start();
            } else {
                // With nothing to draw and no animator to call end(), the original glass pane is
                // restored at once.
                returnOriginalGlassPane();
            }
        }

        public void begin() {
            // Nothing to do.
        }

        public void end() {
            returnOriginalGlassPane();
        }

        public void repeat() {
            // Nothing to do.
        }

        public void timingEvent(float fraction) {
            // Nothing to do.
        }

        /**
         * Translates the selected component's screen position into glass pane coordinates.
         * Example: component at screen (120, 80) and glass pane at (100, 50) gives an offset of
         * (20, 30).
         */
        protected void paintComponent(Graphics graphics) {
            // Paint the buffered Image to the new pane.
            Point tabbedPaneLocation = AnimatedTabbedPane.this.getSelectedComponent().getLocationOnScreen();
            Point glassPaneLocation = getLocationOnScreen();
            int xOffset = tabbedPaneLocation.x - glassPaneLocation.x;
            int yOffset = tabbedPaneLocation.y - glassPaneLocation.y;
            Graphics2D graphics2D = (Graphics2D) graphics;

            Composite oldComposite = graphics2D.getComposite();
            graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, targetOpacity));
            graphics2D.drawImage(endingImage, xOffset, yOffset, endingImage.getWidth(), endingImage.getHeight(), null);
            // Restoring the old composite keeps later painting on this Graphics from being
            // translucent.
            graphics2D.setComposite(oldComposite);
        }

        public float getTargetOpacity() {
            return targetOpacity;
        }

        /**
         * Called by the property setter on each animation step with a value from 0 to 1; the
         * repaint is what makes each step visible.
         */
        public void setTargetOpacity(float targetOpacity) {
            this.targetOpacity = targetOpacity;
            this.repaint();
        }

    }

}
