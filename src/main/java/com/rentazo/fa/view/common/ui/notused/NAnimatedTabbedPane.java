/*
 * Tabbed pane that fades in the newly selected tab's content whenever a tab is selected. On
 * selection it swaps in its own glass pane over the frame, after saving the one already there, and
 * captures the selected component as an image. The timing framework then raises targetOpacity from
 * 0 to 1 over 320 ms, and each step repaints the image with that opacity. When the animation ends,
 * or no image could be captured, the saved glass pane is put back.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.fa.view.NTabbedPane;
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
import javax.swing.SwingUtilities;

import net.infonode.tabbedpanel.TabDragEvent;
import net.infonode.tabbedpanel.TabEvent;
import net.infonode.tabbedpanel.TabListener;
import net.infonode.tabbedpanel.TabRemovedEvent;
import net.infonode.tabbedpanel.TabStateChangedEvent;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTarget;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;

public class NAnimatedTabbedPane extends NTabbedPane implements TabListener {
    private AnimatedGlassPane glassPane;
    private Container frameContainer;
    private Component originalGlassPane;

    public NAnimatedTabbedPane(int tabPlacement) {
        super();
        setTabPlacement(tabPlacement);
        glassPane = new AnimatedGlassPane();        
        // The listener is registered only after pending Swing events run, so selections made
        // before then are not animated.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                addTabListener(NAnimatedTabbedPane.this);
            }
        });
    }
    
    public NAnimatedTabbedPane() {
        this(1);
    }

    /**
     * Stops an animation still running from an earlier selection before the glass panes are
     * swapped again.
     */
    private void installGlassPane() {
        if (glassPane.animator != null && glassPane.animator.isRunning()) {
            glassPane.animator.stop();
        }
        frameContainer = ViewUtil.getFrame(getParent());
        // Saved so returnOriginalGlassPane can put it back once the fade is over.
        originalGlassPane = ViewUtil.getGlassPane(frameContainer);
        ViewUtil.setGlassPane(glassPane, frameContainer);
        Rectangle tabBounds = getTabAt(getSelectedIndex()).getBounds();
        // Synchronously repaints a strip across the frame's width that covers the selected tab's
        // header plus 5 pixels, so that area is current before the glass pane appears.
        paintImmediately(new Rectangle(0, tabBounds.y, frameContainer.getBounds().width, tabBounds.height + 5));
        glassPane.setVisible(true);
    } 
    

    private void returnOriginalGlassPane() {
        glassPane.setVisible(false);
        ViewUtil.setGlassPane(originalGlassPane, frameContainer);
    }
    
    public class AnimatedGlassPane extends JComponent implements TimingTarget {
            private Animator animator;
            private BufferedImage endingImage;
            private float targetOpacity;

            public AnimatedGlassPane() {
                setOpaque(true);
            }

            private void startAnimation(Component targetComponent) {
                endingImage = ViewUtil.captureComponentViewAsBufferedImage(targetComponent);
                if (endingImage != null) {
                    Float[] keyList = {0.0f, 1.0f};
                    KeyValues<Float> keyValue = KeyValues.create(keyList);
                    KeyFrames keyFrames = new KeyFrames(keyValue);
                    // The property is set by name through getTargetOpacity and setTargetOpacity,
                    // so renaming those methods stops the fade from updating.
                    this.animator = PropertySetter.createAnimator(320, this, "targetOpacity", keyFrames);
                    // Zero acceleration and deceleration give a linear fade.
                    animator.setAcceleration(0.0f);
                    animator.setDeceleration(0.0f);
                    // Adding this pane as a target is what makes end() run and restore the
                    // original glass pane when the animation finishes.
                    animator.addTarget(this);
                    setSize(NAnimatedTabbedPane.this.getSize());
                    // Starts fully transparent so the first paint does not flash the finished
                    // image.
                    setTargetOpacity(0.0f);
                    animator.start();
                } else {
                    returnOriginalGlassPane();
                }
            }

            public void begin() {
            }

            public void end() {
                returnOriginalGlassPane();
            }

            public void repeat() {
            }

            public void timingEvent(float fraction) {
            }

            protected void paintComponent(Graphics graphics) {
                // Both locations are on screen, so their difference places the image exactly over
                // the selected component inside the glass pane.
                Point tabbedPaneLocation = getSelectedComponent().getLocationOnScreen();
                Point glassPaneLocation = getLocationOnScreen();
                int xOffset = tabbedPaneLocation.x - glassPaneLocation.x;
                int yOffset = tabbedPaneLocation.y - glassPaneLocation.y;                
                
                Graphics2D graphics2D = (Graphics2D) graphics;    
                Composite oldComposite = graphics2D.getComposite();
                graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, targetOpacity));                
                graphics2D.drawImage(endingImage, xOffset, yOffset, endingImage.getWidth(), endingImage.getHeight(), null);
                graphics2D.setComposite(oldComposite);
            }

            public float getTargetOpacity() {
                return targetOpacity;
            }

            public void setTargetOpacity(float targetOpacity) {
                this.targetOpacity = targetOpacity;
                repaint();
            }
        }

    /**
     * Only selection is animated; the other tab events are ignored.
     */
    public void tabAdded(TabEvent arg0) {
    }

    public void tabDehighlighted(TabStateChangedEvent arg0) {
    }

    public void tabDeselected(TabStateChangedEvent arg0) {
    }

    public void tabDragAborted(TabEvent arg0) {
    }

    public void tabDragged(TabDragEvent arg0) {
    }

    public void tabDropped(TabDragEvent arg0) {
    }

    public void tabHighlighted(TabStateChangedEvent arg0) {
    }

    public void tabMoved(TabEvent arg0) {
    }

    public void tabRemoved(TabRemovedEvent arg0) {
    }
    
    /**
     * Nothing happens when the selected index has no component.
     */
    public void tabSelected(TabStateChangedEvent arg0) {
        Component targetComponent = getComponentAt(getSelectedIndex());
        if (targetComponent != null) {            
            installGlassPane();
            glassPane.startAnimation(targetComponent);
        }
    }


}
