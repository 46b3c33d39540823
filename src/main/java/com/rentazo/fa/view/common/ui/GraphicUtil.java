package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.tm.resource.TMImageBundle;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLayer;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.util.GraphicsUtilities;
import org.jdesktop.swingx.util.ShapeUtils;

public class GraphicUtil {

  private static final ResourceHandler IMAGES = Resource.getResource(TMImageBundle.class);
  private static final InputStream InputStream = null;

  private GraphicUtil() {
    //static funcs only.
    throw new AssertionError();
  }

  public static void installAntiAliasing(Graphics2D g2) {
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
  }

  /**
   * Returns null if the image cannot be read. The stack trace is printed.
   */
  public static BufferedImage loadImage(String resource) {
    try {
      // Most keys of the bundle name SVG files, which ImageIO cannot read: those are rendered.
      Icon svg = ImageUtil.loadSVGIcon(IMAGES.getResource(resource));
      if (svg != null) {
        return ImageUtil.toBufferedImageFromIcon(svg);
      }
      return GraphicsUtilities.loadCompatibleImage(IMAGES.getResource(resource));
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Lays out an invalid component before painting it. A null size means the preferred size for
   * non-windows. A window is packed only when it is not yet displayable.
   */
  public static BufferedImage convertToImage(final Component c, Dimension size) {
    if (!c.isValid()) {
      if (c instanceof Window) {
        // Pack a window that is not yet displayable
        if (!c.isDisplayable()) {
          ((Window) c).pack();
        }
        if (size != null) {
          c.setSize(size);
          c.validate();
        }
      } else {
        c.setSize(size == null ? c.getPreferredSize() : size);
        c.doLayout();
      }
    }

    // For an invisible JFrame, JDialog, JApplet or JWindow, its root pane is rendered in place of
    // the window itself.
    final Component sc = (!c.isVisible() && c instanceof Window) ?
        (c instanceof JFrame ? ((JFrame) c).getRootPane() :
            (c instanceof JDialog ? ((JDialog) c).getRootPane() :
                (c instanceof JApplet ? ((JApplet) c).getRootPane() :
                    (c instanceof JWindow ? ((JWindow) c).getRootPane() : c)))) : c;

    // Windows and non-opaque components get an alpha channel. Opaque components use plain RGB.
    int type = (sc instanceof Window ? BufferedImage.TYPE_INT_ARGB : (sc.isOpaque() ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB));
    // A zero width or height makes the BufferedImage constructor throw IllegalArgumentException.
    BufferedImage componentView = new BufferedImage(sc.getWidth(), sc.getHeight(), type);
    Graphics g = componentView.getGraphics();
    if (sc instanceof Window) {
      sc.printAll(g);
    } else {
      sc.paint(g);
    }
    g.dispose();
    return componentView;
  }

  /**
   * Keeps the RGB of the color. Alpha must be 0 to 255, or the Color constructor throws.
   */
  public static Color deriveAlpha(Color color, int alpha) {
    int red = color.getRed();
    int green = color.getGreen();
    int blue = color.getBlue();
    return new Color(red, green, blue, alpha);
  }

  public static Color deriveAlpha(Color color, float alpha) {
    int red = color.getRed();
    int green = color.getGreen();
    int blue = color.getBlue();
    // The fraction is scaled and truncated, so 0.5 gives 127. A value outside 0.0 to 1.0, such as
    // 1.1 (280), throws IllegalArgumentException.
    return new Color(red, green, blue, (int) (255 * alpha));
  }

  /**
   * Generates a rendered image of the component in order to mimic a renderered GUI by the look and feel
   *
   * @param component Component to render
   * @return Rendered image of the component
   */
  public static BufferedImage createMockImage(JComponent component) {
    // Packing in a throwaway dialog sizes and lays out the component. The component is then
    // detached and the dialog disposed before rendering.
    JDialog dialog = new JDialog();
    dialog.add(component);
    dialog.pack();
    dialog.remove(component);
    dialog.dispose();
    return convertToImage(component, component.getPreferredSize());
  }

  /**
   * Scales a font to the largest size that fits within a given bounding rectangle
   *
   * @param g2d         Graphic context required for fonts
   * @param font        Font to scale to within the rectangle
   * @param text        Text to calculate the metrics
   * @param desiredSize Bounding rectangle
   * @return Scaled font and text layout
   */
  public static TextLayoutFont calculateTextLayout(Graphics2D g2d, Font font, String text, Dimension desiredSize) {
    FontRenderContext frc = g2d.getFontRenderContext();
    Font selectedFont = font;
    TextLayout layout = new TextLayout(text, selectedFont, frc);

    //Adjust font size to accomodate bounding rectangle
    float fontSize = selectedFont.getSize2D();
    // If the font is taller than the box, the search restarts from height minus 10, with a floor
    // of 0. For example, a 48pt font in a 30 px box starts at 20, and 21 is the first size tried.
    if (fontSize > desiredSize.height) {
      fontSize = desiredSize.height - 10;
      if (fontSize < 0) {
        fontSize = 0;
      }
    }

    // Grows one point at a time until the text overflows, up to 1000. While no size has fitted yet,
    // it steps down a point instead, so text too wide at the starting size gets a smaller font. The
    // original font and layout are returned only if nothing down to 2 points fits.
    while (fontSize < 1000) {
      fontSize += 1;
      Font testFont = selectedFont.deriveFont(fontSize);
      TextLayout testLayout = new TextLayout(text, testFont, frc);
      Rectangle2D bounds = testLayout.getBounds();
      if (bounds.getWidth() > desiredSize.getWidth() || bounds.getHeight() > desiredSize.getHeight()) {
        if (selectedFont == font && fontSize > 2) {
          fontSize -= 2;
          continue;
        }
        break;
      }

      layout = testLayout;
      selectedFont = testFont;
    }

    return new TextLayoutFont(layout, selectedFont);
  }

  public static class TextLayoutFont {
    private final TextLayout textLayout;
    private final Font font;

    public TextLayoutFont(TextLayout textLayout, Font font) {
      this.textLayout = textLayout;
      this.font = font;
    }

    public TextLayout getTextLayout() {
      return textLayout;
    }

    public Font getFont() {
      return font;
    }
  }

  /**
   * Set the visibility of all components contained in component argument, recursing into nested panels.
   *
   * @param component Parent component
   * @param b         <code>true</code> for visible components
   */
  public static void setContentsVisible(JComponent component, boolean b) {
    Component[] comps = component.getComponents();
    for (Component comp : comps) {
      // Only JPanel children are recursed into. Other containers are toggled themselves, but their
      // children are left as they are.
      if (comp instanceof JPanel){
        setContentsVisible((JPanel) comp, b);
      }
      comp.setVisible(b);
    }
  }

  /**
   * Get the parent window for a given JPanel. Method is recursive until the parent container is a window.
   *
   * @param panel Panel whose parent window is looked up
   * @return Parent window or <code>null</code> if one is not found
   */
  public static Window getParentWindow(JPanel panel) {
    // Walks up only through JPanels, a JLayer that sits directly in a JPanel, and the layered pane
    // of a root pane. Any other parent ends the search with null.
    Container container = panel.getParent();
    if (container instanceof Window) {
      return (Window) container;
    } else if (container instanceof JPanel) {
      return getParentWindow((JPanel) container);
    } else if (container instanceof JLayer) {
      Container parent = container.getParent();
      if (parent instanceof JPanel) {
        return getParentWindow((JPanel) parent);
      }
    } else if (container instanceof JLayeredPane) {
      return SwingUtilities.getWindowAncestor(container);
    }

    return null;
  }

  /**
   * Merges the clip (if any) of the specified Graphics with specified clip
   * <p/>
   * Intersection of Graphics shape with given shape is used as final clip shape.
   */
  public static Shape mergeClip(Graphics g, Shape clip) {
    return ShapeUtils.mergeClip(g, clip);
  }

  public static BufferedImage createCompatibleImage(int width, int height) {
    return GraphicsUtilities.createCompatibleImage(width, height);
  }

  public static BufferedImage createCompatibleTranslucentImage(int width, int height) {
    return GraphicsUtilities.createCompatibleTranslucentImage(width, height);
  }


  public static BufferedImage loadCompatibleImage(URL url) throws IOException {
    return GraphicsUtilities.loadCompatibleImage(url);
  }


  /**
   * Returns a new Color with the given alpha value.
   */
  public static Color setAlpha(Color color, int alpha) {
    return ColorUtil.setAlpha(color, alpha);
  }

  /**
   * Blends the two colors by the fraction specified. The alpha values of the
   * returned color is also interpolated.
   */
  public static Color interpolate(Color c1, Color c2, float ff) {
    return ColorUtil.interpolate(c1, c2, ff);
  }
}
