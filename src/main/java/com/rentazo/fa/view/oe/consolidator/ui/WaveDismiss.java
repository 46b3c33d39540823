/*
 * Draws a translucent vertical tab with rounded left corners, a rotated text label and a round
 * cross badge, and lets the user dismiss it by clicking. The tab body and its drop shadow are
 * rendered into cached images sized from the component and are rebuilt only after the size
 * changes, while the cross is redrawn on each paint at the current angle. Hovering runs one
 * animator that rotates the cross from 0 to -135 degrees and also slides the tab from its hidden
 * offset to 0; leaving runs it backwards from wherever it stopped. A click runs a short fade of
 * alpha, and when that fade ends each registered DismissListener is told and alpha returns to
 * full.
 */
package com.rentazo.fa.view.oe.consolidator.ui;

import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.resources.ResourceHandler;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.graphics.ShadowRenderer;

/**
 * State shared between painting and animation lives in fields: alpha, angle and slidOffset are
 * written by the animators and read by paintComponent.
 */
public class WaveDismiss extends JComponent
{
   /**
    * The label text is read once, when the class loads, so every instance shows the same string.
    */
   private static final ResourceHandler stringHandler = Resource.getResource(TradeManagerLangBundle.class);

   private static final String CLEAR_WAVES = stringHandler.getResourceString("tm.wave.dismiss");

   private final static float      outlineStrokeWidth = 1.5f;

   /**
    * Round caps and joins keep the outline smooth where the curved left corners meet the straight
    * edges.
    */
   private final static Stroke outlineStroke      = new BasicStroke(outlineStrokeWidth,
         BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

   /**
    * Pixel margin used twice: it lowers the label area below the tab's top edge, and it is
    * subtracted from an oversized starting font size before the fit loop grows it again.
    */
   private final static int        fudge                             = 10;

   /**
    * Alpha range of the fade; the fade animator uses the same 1.0 to 0.1 values as literals, and
    * the end of the fade restores alphaMax.
    */
   private final static float      alphaMin                          = 0.1f;
   private final static float      alphaMax                          = 1.0f;
   private float                   alpha                             = alphaMax;

   /**
    * Rotation range of the cross in degrees, mirrored by the literals in the angle animator; a
    * negative angle turns it counterclockwise on screen.
    */
   private final static double     angleMin                          = 0.0;
   private final static double     angleMax                          = -135.0;
   private double                  angle                             = angleMin;

   /**
    * Copy-on-write set: adding a listener twice keeps one entry, and the fade end iterates a
    * snapshot, so a listener may remove itself inside dismiss().
    */
   private final Set<DismissListener> listeners                      = new
      CopyOnWriteArraySet<DismissListener>();
   private final WaveMouseAdapter  mouseListener                     = new WaveMouseAdapter();

   /**
    * Both animators are built once in the constructor and reused; they write through setAngle and
    * setAlpha by property name, so those setters must keep their names and signatures.
    */
   private Animator                angleAnimator;
   private Animator                fadeAnimator;

   /**
    * Scratch rectangles reused on every paint; componentBounds is refilled by getBounds and then
    * shrunk in place, and drawBounds is rewritten inside createRightImage.
    */
   private final Rectangle         componentBounds                   = new Rectangle();
   private final Rectangle         drawBounds                        = new Rectangle();

   private final String            info                              = CLEAR_WAVES;

   // colors
   private final Color             outlineColor                      = new Color(98, 30, 17);
   private final Color             bgColor1                          = new Color(38, 37, 33);
   private final Color             bgColor2                          = new Color(94, 83, 65);
   private final Color             textColor                         = new Color(149, 154, 124);
   private final Color             hiliteColor                       = new Color(164, 54, 0);

   /**
    * Gradient and text colors start from the fixed colors above and are replaced in the
    * constructor by the look-and-feel button colors when those exist.
    */
   private Color                   background1                       = bgColor1;
   private Color                   background2                       = bgColor2;
   private Color                   foreground                        = textColor;

   /**
    * A null shapeImage means the tab and its shadow must both be rebuilt on the next paint.
    */
   private BufferedImage           shapeImage                        = null;
   private BufferedImage           shadowImage                       = null;

   /**
    * Horizontal position of the tab inside the component: max hides most of the tab to the right
    * and 0 shows it fully. Both bounds are set only when the tab image is rebuilt.
    */
   int                             slideOffsetMin                    = 0;
   int                             slideOffsetMax                    = 0;
   int                             slidOffset                        = slideOffsetMin;

   /**
    * Holds the defaults of the look and feel current when the instance is created; a later
    * look-and-feel switch does not reach this field.
    */
   private final UIDefaults        defaults                          = UIManager
      .getLookAndFeelDefaults();

   // //////////////////////////////////////////////////
   // ctor
   // //////////////////////////////////////////////////
   public WaveDismiss()
   {
      // The component covers only the tab, shadow and cross, and alpha lets the background show
      // through them, so Swing must paint what lies behind.
      setOpaque(false);
      // Fallback font, replaced below when the look and feel supplies Button.font;
      // calculateTextLayout later overwrites it with the fitted size.
      setFont(new Font("Arial", Font.PLAIN, 10));

      angleAnimator = initAngleAnimator();
      fadeAnimator = initFadeAnimator();

      addMouseListener(mouseListener);
      addMouseMotionListener(mouseListener);

      // get stuff from l&f
      final Color bg1 = defaults.getColor("Button.background");
      // The gradient then runs from the button background to a darker shade of it; both keep the
      // built-in colors when the key is absent.
      if (bg1 != null)
      {
         background1 = bg1;
         background2 = bg1.darker();
      }
      final Color fg = defaults.getColor("Button.foreground");
      if (fg != null)
      {
         foreground = fg;
      }
      Font font = defaults.getFont("Button.font");
      if (font != null)
      {
         setFont(font);
      }
   }

   // //////////////////////////////////////////////////
   // addDismissListener()
   // //////////////////////////////////////////////////
   public void addDismissListener(DismissListener dismissListener)
   {
      listeners.add(dismissListener);
   }

   // //////////////////////////////////////////////////
   // removeDismissListener()
   // //////////////////////////////////////////////////
   public void removeDismissListener(DismissListener dissmissListener)
   {
      listeners.remove(dissmissListener);
   }

   // //////////////////////////////////////////////////
   // clearListeners()
   // //////////////////////////////////////////////////
   public void clearListeners()
   {
      listeners.clear();
   }

   // //////////////////////////////////////////////////
   // getSlideOffset()
   // //////////////////////////////////////////////////
   public int getSlideOffset()
   {
      return slidOffset;
   }

   // //////////////////////////////////////////////////
   // setSlideOffset()
   // //////////////////////////////////////////////////
   public void setSlideOffset(int slideOffset)
   {
      // Does not repaint; during the slide the repaint comes from setAngle, which the same
      // animator calls on each tick.
      this.slidOffset = slideOffset;
   }

   // //////////////////////////////////////////////////
   // getAlpha()
   // //////////////////////////////////////////////////
   public float getAlpha()
   {
      return alpha;
   }

   // //////////////////////////////////////////////////
   // setAlpha()
   // //////////////////////////////////////////////////
   public void setAlpha(float alpha)
   {
      // Called by the fade animator on each tick; repaint makes the new composite take effect.
      this.alpha = alpha;
      repaint();
   }

   // //////////////////////////////////////////////////
   // getAngle()
   // //////////////////////////////////////////////////
   public double getAngle()
   {
      return angle;
   }

   // //////////////////////////////////////////////////
   // setAngle()
   // //////////////////////////////////////////////////
   public void setAngle(double angle)
   {
      // Called by the angle animator; the cross image is rebuilt at this angle on the next paint.
      this.angle = angle;
      repaint();
   }

   // store sizes so we can check for changes
   private int lastWidth  = 0;
   private int lastHeight = 0;

   // //////////////////////////////////////////////
   // setSize()
   // //////////////////////////////////////////////
   @Override
   public void setSize(int width, int height)
   {
      super.setSize(width, height);

      // Comparing against the last size avoids rebuilding the tab and shadow when the same size is
      // set again; clearing shapeImage makes paintComponent rebuild both and recompute the slide
      // range.
      if ((lastWidth != width) || (lastHeight != height))
      {
         lastWidth = width;
         lastHeight = height;
         shapeImage = null;
      }
   }

   // //////////////////////////////////////////////////
   // paintComponent()
   // //////////////////////////////////////////////////
   /**
    * Implementation of the paintComponent method
    * 
    * @param g java.awt.Graphics
    */
   @Override
   protected void paintComponent(Graphics g)
   {
      super.paintComponent(g);

      final Graphics2D g2d = (Graphics2D) g;

      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

      final Composite oldComposite = g2d.getComposite();
      // Every image drawn below, tab, shadow and cross, is blended with the current alpha, which
      // is how the fade becomes visible.
      final Composite newComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
         getAlpha());
      g2d.setComposite(newComposite);

      final Stroke oldStroke = g2d.getStroke();
      final Paint oldPaint = g2d.getPaint();

      g2d.setStroke(outlineStroke);

      // Only width and height are used; drawing positions are computed from 0,0 in component
      // space.
      getBounds(componentBounds);

      int locX, locY; // screen location
      locX = locY = 0;

      final int shadowSize = 3; // substitute for max(g2d.stroke.width)

      // A zero or negative size cannot back a BufferedImage, so nothing is drawn until the
      // component has a real size.
      if ((componentBounds.width > 0) && (componentBounds.height > 0))
      {
         int crossDiam;
         int drawLocX, drawLocY;
         int shadowLocX, shadowLocY;
         int shapeLocX, shapeLocY;

         // cross info
         crossDiam = (int) (componentBounds.getWidth() / 4.0);

         // cross location
         drawLocX = locX;
         // The cross sits at the top right corner and is a quarter of the width across; with the
         // demo size 80 by 300 that is a 20 pixel cross at x 60, y 0.
         drawLocX += ((int) (componentBounds.getWidth()) - crossDiam);
         drawLocY = locY;

         // move down a bit from top
         locY += (crossDiam / 2);

         // adjust height
         componentBounds.height -= locY;

         // The tab is built from the bounds with the top crossDiam/2 pixels removed, so at 80 by
         // 300 the image is 80 by 290 and the cross overlaps the tab's top edge.
         if (shapeImage == null)
         {
            shapeImage = createRightImage(componentBounds, shadowSize);

            // might want to render shadow off-screen
            final ShadowRenderer shadow = new ShadowRenderer(shadowSize, 0.5f, Color.BLACK);
            shadowImage = shadow.createShadow(shapeImage);

            // The hidden position leaves crossDiam plus twice the shadow size of the tab visible:
            // 80 - 20 - 6 = 54. Resetting slidOffset here hides the tab again whenever the size
            // changes.
            slideOffsetMax = shapeImage.getWidth() - crossDiam - (shadowSize + shadowSize);
            slideOffsetMin = 0;
            slidOffset = slideOffsetMax;
         }

         // convenience
         locX = getSlideOffset();

         // adjust for shadow size
         shadowLocX = locX - (shadowSize * 2);
         // The shadow lands six pixels left of the tab position and the tab three pixels right of
         // it, both lifted by the shadow size; the shadow is drawn first so the tab covers it.
         shadowLocY = locY - shadowSize;

         shapeLocX = locX + shadowSize;
         shapeLocY = locY - shadowSize;

         g2d.drawImage(shadowImage, shadowLocX, shadowLocY, null);
         g2d.drawImage(shapeImage, shapeLocX, shapeLocY, null);

         // do the cross:

         final BufferedImage crossImage = ImageUtil.getFasterScaledInstance(getCrossImage(),
            crossDiam, crossDiam, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);

         // Drawn last so the cross stays on top of the tab; it comes from a fresh 100 by 100 image
         // at the current angle, requested at crossDiam by crossDiam.
         g2d.drawImage(crossImage, drawLocX, drawLocY, null);
      }

      // cleanup
      g2d.setStroke(oldStroke);
      g2d.setPaint(oldPaint);
      g2d.setComposite(oldComposite);
   }

   // //////////////////////////////////////////////////
   // createRightImage()
   // //////////////////////////////////////////////////
   private BufferedImage createRightImage(Rectangle componentBounds, int shadowSize)
   {
      // The shape is inset by 1 + shadowSize inside this image, leaving transparent room around
      // the outline.
      final BufferedImage image = new BufferedImage(componentBounds.width,
            componentBounds.height, BufferedImage.TYPE_INT_ARGB);
      final Graphics2D g2d = image.createGraphics();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

      g2d.setStroke(outlineStroke);

      // use 20 to control the curvature
      final double arcW = (componentBounds.getHeight() / componentBounds.getWidth());
      // arcRatio is the long side over the short side plus 20, which keeps the corner radius a
      // small fraction of the tab: for 80 by 290, 290/80 = 3.625 gives a ratio of 23.625.
      final double arcH = (componentBounds.getWidth() / componentBounds.getHeight());
      double arcRatio = (arcW > 1.0) ? arcW : arcH;
      arcRatio += 20.0;

      final int offset = 1 + shadowSize;

      // update bounds
      componentBounds.grow(-offset, -offset);
      // Shrinking the passed rectangle changes the caller's componentBounds too; paintComponent
      // refills it with getBounds on each paint. With offset 4, 80 by 290 becomes a 72 by 282
      // drawing area at 4,4.
      drawBounds.x = offset;
      drawBounds.y = offset;
      drawBounds.width = componentBounds.width;
      drawBounds.height = componentBounds.height;

      // set initial corner arcs
      double arcWidth = drawBounds.width / arcRatio;
      // arcWidth is taken from the full width; the shape itself is one pixel narrower.
      drawBounds.width = drawBounds.width - 1;
      double arcHeight = drawBounds.height / arcRatio;

      // which arc is larger?
      final double finalArc = (arcWidth > arcHeight) ? arcWidth : arcHeight;

      // overwrite the originals
      arcWidth = finalArc;
      // Both radii take the larger arc, 282/23.625 ≈ 11.9 in that example, so each corner has
      // equal horizontal and vertical rounding.
      arcHeight = finalArc;

      final Shape shapeOuter = constructShapeRight(drawBounds, arcWidth, arcHeight);

      // create paint, paint and draw outline
      final LinearGradientPaint newPaint = new LinearGradientPaint(0, 0,
            drawBounds.width, 0, new float[] { 0.15f, 0.25f, 1.0f }, new Color[] {
                  hiliteColor, background1, background2 });

      // The gradient runs horizontally across the tab: solid highlight up to 15 percent of the
      // width, blending to background1 by 25 percent and to background2 at the right edge. The
      // outline is drawn after the fill so it stays on top.
      g2d.setPaint(newPaint);
      g2d.fill(shapeOuter);
      g2d.setColor(outlineColor);
      g2d.draw(shapeOuter);

      // adjust location for text
      drawBounds.grow(-1, -1);
      // The text area is the inside of the outline, lowered by fudge; its height then drops by the
      // new absolute y, so 5,5,69,280 after the grow becomes 5,15,69,265.
      drawBounds.y += fudge;
      drawBounds.x = drawBounds.x; // not needed, for clarity
      drawBounds.height -= drawBounds.y;
      drawBounds.width = drawBounds.width;

      // do the text rotation fun
      double anchorX, anchorY;
      // The rotation anchor is the center of the text area, 39.5,147.5 in that example.
      anchorX = drawBounds.x + (drawBounds.getWidth() / 2.0);
      anchorY = drawBounds.y + (drawBounds.getHeight() / 2.0);

      // Width and height are swapped because the text is turned a quarter turn: the label's length
      // must fit the area's height, and its height must fit the area's width.
      final Dimension textSize = new Dimension(drawBounds.height, drawBounds.width);

      final TextLayout textLayout = calculateTextLayout(g2d, info, textSize);
      final BufferedImage textImage = createTextImage(textLayout);

      int textLocX, textLocY;
      // The text image is centered on the anchor before rotation, so rotating about the anchor
      // keeps it centered.
      textLocX = (int) (anchorX - (textImage.getWidth() / 2.0));
      textLocY = (int) (anchorY - (textImage.getHeight() / 2.0));

      // rotate && draw
      final AffineTransform af = AffineTransform.getRotateInstance(Math.toRadians(-90.0),
            anchorX, anchorY);
      // The -90 degree turn makes the label read from bottom to top; it is set only after the fill
      // and outline, which must stay unrotated.
      g2d.setTransform(af);
      g2d.drawImage(textImage, textLocX, textLocY, null);

      // cleanup
      g2d.dispose();

      return image;
   }

   // //////////////////////////////////////////////////
   // constructShapeRight()
   // //////////////////////////////////////////////////
   private Shape constructShapeRight(Rectangle bounds, double arcWidth, double arcHeight)
   {
      final Path2D.Float shape = new Path2D.Float();

      // Only the two left corners are rounded; closePath adds a straight right edge from the top
      // right back to the start. Each corner curve uses its own start point and the sharp corner
      // as control points, which pulls the curve toward the corner.
      shape.moveTo(bounds.x + bounds.width, bounds.y + bounds.getHeight()); // ur->ll
      shape.lineTo(bounds.x + arcWidth, bounds.y + bounds.getHeight()); // bottom edge
      shape
         .curveTo(bounds.x + arcWidth, bounds.y + bounds.getHeight(), bounds.x, bounds.y
               + bounds.getHeight(), bounds.x, bounds.y + bounds.getHeight() - arcHeight); // ll
      shape.lineTo(bounds.x, bounds.y + arcHeight); // left edge
      shape.curveTo(bounds.x, bounds.y + arcHeight, bounds.x, bounds.y, bounds.x
            + arcWidth, bounds.y); // ul
      shape.lineTo(bounds.x + bounds.width, bounds.y); // top edge

      shape.closePath();
      return shape;
   }

   // //////////////////////////////////////////////////
   // getCrossImage()
   // //////////////////////////////////////////////////
   private BufferedImage getCrossImage()
   {
      // The cross is drawn at a fixed 100 by 100 and resized by the caller, so the stroke width
      // and line ends below are in these units.
      final BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
      final Graphics2D g2d = image.createGraphics();
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

      final AffineTransform af;

      int anchorX = image.getWidth() / 2;
      int anchorY = image.getHeight() / 2;

      // Translate, rotate, translate back turns the badge about its center 50,50 so it spins in
      // place; at -135 degrees the plus reads as an X.
      af = AffineTransform.getTranslateInstance(anchorX, anchorY);
      af.rotate(Math.toRadians(getAngle()));
      af.translate(-anchorX, -anchorY);

      g2d.setTransform(af);
      g2d.setColor(hiliteColor);
      g2d.fillOval(0, 0, image.getWidth(), image.getHeight());
      g2d.setColor(Color.WHITE);
      g2d.setStroke(new BasicStroke(7f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
      // The bars stop 10 units inside the circle so the round caps stay within the filled oval.
      g2d.drawLine(10, 50, 90, 50);
      g2d.drawLine(50, 10, 50, 90);

      g2d.dispose();

      return image;
   }

   // //////////////////////////////////////////////////
   // createTextImage()
   // //////////////////////////////////////////////////
   private BufferedImage createTextImage(TextLayout layout)
   {
      // Width is the layout advance and height the ascent plus 2 pixels, both truncated to int;
      // drawing at y = ascent puts the baseline near the bottom edge.
      final BufferedImage image = new BufferedImage((int) layout.getAdvance(),
            (int) layout.getAscent() + 2, BufferedImage.TYPE_INT_ARGB);

      final Graphics2D g2 = image.createGraphics();
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setColor(foreground);
      layout.draw(g2, 0, layout.getAscent());

      // cleanup
      g2.dispose();

      return image;
   }

   // //////////////////////////////////////////////////
   // calculateTextLayout()
   // //////////////////////////////////////////////////
   private TextLayout calculateTextLayout(Graphics2D g2d, String text,
         Dimension desiredSize)
   {
      TextLayout layout;
      FontRenderContext frc;
      Font selectedFont;

      // Measuring with the tab image's render context keeps the sizes consistent with the
      // antialiased drawing.
      frc = g2d.getFontRenderContext();
      selectedFont = getFont();

      layout = new TextLayout(text, selectedFont, frc);

      float fontSize = selectedFont.getSize2D();
      // A starting size taller than the target is cut to target minus fudge, never below zero, so
      // the upward loop starts from a size that may fit. If no step fits, the returned layout is
      // still the one built from the original font.
      if (fontSize > desiredSize.height)
      {
         fontSize = desiredSize.height - fudge;
         if (fontSize < 0)
         {
            fontSize = 0;
         }
      }

      // Grows the size one point at a time and keeps the last layout whose bounds fit both sides;
      // the 1000 point cap ends the loop if the text never overflows. Example: font 10 with a
      // target of 265 by 69 climbs until the label is wider than 265 or taller than 69, and the
      // size just before that wins.
      componentLoop: while (true)
      {
         // if exceeds some large value, bag out of this mess
         if (fontSize >= 1000)
         {
            break;
         }

         // up our size
         fontSize += 1.0f;

         final Font testFont = selectedFont.deriveFont(fontSize);
         final TextLayout testLayout = new TextLayout(text, testFont, frc);

         // bounds of current font metric
         final Rectangle2D bounds = testLayout.getBounds();

         // if too big, break out
         if ((bounds.getWidth() > desiredSize.getWidth())
               || (bounds.getHeight() > desiredSize.getHeight()))
         {
            break;
         }

         layout = testLayout;
         selectedFont = testFont;
      }

      // set the selected to new font
      if (!getFont().equals(selectedFont))
      {
         // The fitted font is stored on the component, so the next rebuild starts its search from
         // this size.
         setFont(selectedFont);
      }

      return layout;
   }

   // //////////////////////////////////////////////////
   // WaveMouseAdapter class
   // //////////////////////////////////////////////////
   private class WaveMouseAdapter extends MouseAdapter
   {
      @Override
      public void mouseClicked(MouseEvent e)
      {
         // Clicks during a running fade are ignored, so listeners are notified once per fade.
         if (!fadeAnimator.isRunning())
         {
            fadeAnimator.start();
         }
      }

      @Override
      public void mouseMoved(MouseEvent e)
      {

      }

      /**
       * Entering and leaving drive the same animator in opposite directions.
       */
      @Override
      public void mouseEntered(MouseEvent e)
      {
         doForwardAngleAnimation();
      }

      @Override
      public void mouseExited(MouseEvent e)
      {
         doReverseAngleAnimation();
      }
   }

   // //////////////////////////////////////////////////
   // initFadeAnimator()
   // //////////////////////////////////////////////////
   private Animator initFadeAnimator()
   {
      final Float alphaList[] = { 1.0F, 0.1F };
      final KeyValues<Float> keyValues = KeyValues.create(alphaList);
      final KeyFrames keyFrames = new KeyFrames(keyValues);

      // A 175 ms run in which PropertySetter calls setAlpha with values interpolated from 1.0 to
      // 0.1; FadeTimingTarget acts when it finishes.
      final Animator animator = PropertySetter.createAnimator(175, this, "alpha", keyFrames);
      animator.setStartDirection(Animator.Direction.FORWARD);
      animator.addTarget(new FadeTimingTarget());

      return animator;
   }

   // //////////////////////////////////////////////////
   // initAngleAnimator()
   // //////////////////////////////////////////////////
   private Animator initAngleAnimator()
   {
      final Double angleList[] = { 0.0D, -135.0D };

      final KeyValues<Double> keyValues = KeyValues.create(angleList);
      final KeyFrames keyFrames = new KeyFrames(keyValues);

      // A 225 ms run calling setAngle from 0 to -135; RotateTimingTarget uses the same ticks to
      // move the tab.
      final Animator animator = PropertySetter.createAnimator(225, this, "angle", keyFrames);
      animator.setStartDirection(Animator.Direction.FORWARD);
      animator.addTarget(new RotateTimingTarget());

      return animator;
   }

   // //////////////////////////////////////////////////
   // doForwardAngleAnimation()
   // //////////////////////////////////////////////////
   private void doForwardAngleAnimation()
   {
      float fraction;

      // If a reverse run is still going, its current fraction becomes the start point, so the
      // cross and tab turn around midway instead of jumping back to the start.
      if (angleAnimator.isRunning())
      {
         fraction = angleAnimator.getTimingFraction();
         angleAnimator.stop();
         angleAnimator.setStartFraction(fraction);
      }
      else
      {
         angleAnimator.setStartFraction(0.0F);
      }

      angleAnimator.setStartDirection(Animator.Direction.FORWARD);
      angleAnimator.start();
   }

   // //////////////////////////////////////////////////
   // doReverseAngleAnimation()
   // //////////////////////////////////////////////////
   private void doReverseAngleAnimation()
   {
      float fraction;

      // Mirror of the forward case: an interrupted forward run reverses from where it is.
      if (angleAnimator.isRunning())
      {
         fraction = angleAnimator.getTimingFraction();
         angleAnimator.stop();
         angleAnimator.setStartFraction(fraction);
      }
      else
      {
         // After a finished forward run, the backward run starts from the fully rotated end.
         angleAnimator.setStartFraction(1.0f);
      }

      angleAnimator.setStartDirection(Animator.Direction.BACKWARD);
      angleAnimator.start();
   }

   // //////////////////////////////////////////////////
   // handler of rotation animation
   // //////////////////////////////////////////////////
   private class RotateTimingTarget extends TimingTargetAdapter
   {
      @Override
      public void timingEvent(float fraction)
      {
         float slideLocX = 0.0F;

         // While slideOffsetMin is 0, both branches reduce to max - max * fraction, so the tab
         // position follows the fraction the animator reports: with max 54, a fraction of 0.5
         // gives 27 and a fraction of 1 gives 0, the fully shown tab.
         if (angleAnimator.getStartDirection() == Animator.Direction.FORWARD)
         {
            slideLocX = slideOffsetMax
                  - (slideOffsetMax - slideOffsetMin) * fraction;
         }
         else
         {
            slideLocX = slideOffsetMin
                  + (slideOffsetMax - (slideOffsetMax - slideOffsetMin) * fraction);
         }

         // Truncating to int snaps the tab to whole pixels; the repaint comes from setAngle on the
         // same tick.
         setSlideOffset((int) slideLocX);
      }
   }

   // //////////////////////////////////////////////////
   // handler of fade animation
   // //////////////////////////////////////////////////
   private class FadeTimingTarget extends TimingTargetAdapter
   {
      @Override
      public void end()
      {
         // fire off listeners
         for (DismissListener listener : listeners)
         {
            listener.dismiss();
         }

         // Alpha is restored only after the listeners have run, so the component is fully opaque
         // again if it stays on screen.
         setAlpha(alphaMax); // reset
      }
   }

   // //////////////////////////////////////////////////
   // main()
   // //////////////////////////////////////////////////
   /**
    * main method / test thang
    * 
    * @param args
    */
   public static void main(String[] args)
   {
      // Nimbus is tried first so the constructor reads its button colors and font; if it cannot be
      // set, the current look and feel is kept.
      try
      {
         // Set Nimbus L&F
         UIManager.setLookAndFeel("com.sun.java.swing.plaf.nimbus.NimbusLookAndFeel");
      }
      catch (final Exception e)
      {
         
      }

      // The frame and component are built on the event dispatch thread.
      SwingUtilities.invokeLater(new Runnable()
      {
         @Override
         public void run()
         {
            final JFrame frame = new JFrame("Wave Clear UI");
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            // A null layout means the location and size below are applied directly; setSize also
            // makes the first paint build the tab at 80 by 300.
            frame.setLayout(null);

            final WaveDismiss component = new WaveDismiss();
            frame.add(component);

            component.setLocation(100, 50);
            component.setSize(80, 300);

            frame.setSize(640, 480);
            frame.setVisible(true);
         }
      });
   }
}
