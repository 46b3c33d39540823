package com.rentazo.fa.view.common.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JRootPane;

import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.ShapePainter;
import org.jdesktop.swingx.painter.effects.AreaEffect;
import org.jdesktop.swingx.painter.effects.InnerShadowPathEffect;

/**
 * <p>Description: Overlay style glass panel that highlights a component. Use as:</p><code><pre>
 * FocusGlassPane glassPane = new FocusGlassPane(rootComponent);
 * glassPane.showOverlay();
 * //call when you are finished with overlay.
 * glassPane.hideOverlay();
 * </pre></code>
 */
public class FocusGlassPane extends JComponent {
  private final Container parentContainer;
  private Component originalGlassPane;
  /**
   * Saved by showOverlay so that hideOverlay can put back the previous glass pane and its
   * visibility.
   */
  private boolean glassPaneWasVisible = false;

  private final static int GRADIENT_WIDTH = 100;


  /**
   * The container must be a JComponent placed under a root pane. Otherwise the cast or getRootPane
   * fails when the overlay is shown or hidden.
   */
  public FocusGlassPane(Container parentContainer) {
    this.parentContainer = parentContainer;

    setDoubleBuffered(true);
    // set transparent.
    setOpaque(false);
    // Stays hidden until showOverlay installs it.
    setVisible(false);
    setLayout(null);
  }

  /**
   * Show the overlay, replacing the root pane's current glass pane.
   */
  public void showOverlay() {
    JComponent parentComp = (JComponent) parentContainer;
    final JRootPane rootPane = parentComp.getRootPane();

    originalGlassPane = rootPane.getGlassPane();
    glassPaneWasVisible = originalGlassPane.isVisible();

    rootPane.setGlassPane(this);

    setVisible(true);
  }

  /**
   * Hide the overlay.
   */
  public void hideOverlay() {
    setVisible(false);

    JComponent parentComp = (JComponent) parentContainer;
    final JRootPane rootPane = parentComp.getRootPane();
    rootPane.setGlassPane(originalGlassPane);
    // Restores whatever visibility the replaced glass pane had before the overlay.
    originalGlassPane.setVisible(glassPaneWasVisible);
    // repaint original glasspane if it was visible.
    if (glassPaneWasVisible) {
      originalGlassPane.repaint();
    }
  }

  /**
   * Paint the overlay.
   *
   * @param g Graphics.
   */
  @Override
  protected void paintComponent(Graphics g) {
    final Graphics2D g2d = (Graphics2D) g;

    // The painter is rebuilt on every paint, so it always matches the current bounds.
    ShapePainter painter = new ShapePainter(getBounds());
    painter.setStyle(AbstractAreaPainter.Style.OUTLINE);
    painter.setAntialiasing(true);

    InnerShadowPathEffect shadow = new InnerShadowPathEffect();
    shadow.setBrushColor(Color.GRAY.darker());
    shadow.setBrushSteps(20);
    // The inner shadow reaches 100 px in from each edge, drawn in 20 brush steps.
    shadow.setEffectWidth(GRADIENT_WIDTH);

    painter.setAreaEffects(new AreaEffect[]{shadow});
    painter.paint(g2d, this, getWidth(), getHeight());
  }

}
