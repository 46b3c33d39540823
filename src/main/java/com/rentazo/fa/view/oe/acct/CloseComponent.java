/*
 * Builds a small borderless close button whose cross fades into a highlighted version while the
 * mouse is over it. Two CrossPainter instances are stacked in a CompoundPainter. The plain cross
 * is always drawn, and the highlight cross sits inside an AlphaPainter whose alpha a Timing
 * Framework animator drives from 0 to 1 over DURATION milliseconds. Mouse enter runs the fade
 * forward, and mouse exit hands the same animator to AnimationFactory for the reverse. Each alpha
 * change repaints the button and, once it has been shown, its cached parent.
 */
package com.rentazo.fa.view.oe.acct;

import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.swingx.JXButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.TimingTargetAdapter;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.Painter;

public class CloseComponent {

   /**
    * Here the icon only supplies dimensions for the initial size set in the constructor.
    */
   static final Icon ACCOUNT_UI_CLOSE = ViewDefaults.getRedXSmall();

   public static final int DURATION = 200;
   public static final float DEFAULT_ACCELERATION = 0.0f;
   public static final float DEFAULT_DECELERATION = 0.4f;
   private static final float ALPHA_MIN = 0.0f;
   private static final float ALPHA_MAX = 1.0f;
   private static final Color BG_RED = new Color(186, 50, 50);

   private final JXButton fButton;
   private final AlphaPainter<JXButton> alphaPainter;
   private final CompoundPainter<JXButton> contentPainter;

   /**
    * crossOff is the idle cross with no background; crossOver adds a red background and becomes
    * visible only through alphaPainter.
    */
   private final CrossPainter crossOver;
   private final CrossPainter crossOff;

   final Animator animator;
   /**
    * Holds the alpha last given to setAlpha, so that getAlpha can report it back.
    */
   private float alpha = ALPHA_MIN;
   /**
    * The parent is captured on first show and is null until then, so setAlpha skips repainting it
    * before that.
    */
   private Container p;

   public CloseComponent() {
      fButton = new JXButton();
      fButton.setFocusPainted(false);
      fButton.setOpaque(false);
      fButton.setBorder(BorderFactory.createEmptyBorder());
      fButton.setName("button.close");

      crossOff = new CrossPainter(false);
      // Style NONE makes CrossPainter draw only the cross lines, with no background shape.
      crossOff.setStyle(AbstractAreaPainter.Style.NONE);
      crossOff.setForegroundPaint(LAFSettings.getLabelFgColor());
      crossOff.setLineWidth(1.5f);
      crossOff.setCrossInset(new Insets(2, 2, 2, 2));
      crossOver = new CrossPainter(false);
      crossOver.setBackgroundPaint(BG_RED);
      crossOver.setForegroundPaint(LAFSettings.getLabelFgColor());
      crossOver.setLineWidth(1.5f);
      crossOver.setCrossInset(new Insets(2, 2, 2, 2));

      alphaPainter = new AlphaPainter<>();
      alphaPainter.setPainters(new Painter[]{ crossOver });
      // Alpha starts at ALPHA_MIN, so only crossOff is visible until the first hover.
      alphaPainter.setAlpha(ALPHA_MIN);

      // Order matters: crossOff is painted first and the faded crossOver is painted on top of it.
      contentPainter = new CompoundPainter<>(new Painter[]{ crossOff, alphaPainter });

      fButton.setBackgroundPainter(contentPainter);
      animator = createAlphaAnimator();

      fButton.addMouseListener(new MouseAdapter() {

         @Override
         public void mouseEntered(final MouseEvent e) {
            doForwardAnimation();
         }

         @Override
         public void mouseExited(final MouseEvent e) {
            doReverseAnimation();
         }
      });

      fButton.addComponentListener(new ComponentAdapter() {

         @Override
         public void componentShown(final ComponentEvent e) {
            // The listener removes itself, so the parent is cached only on the first
            // componentShown event. The button is non-opaque, so the parent has to repaint the
            // area behind it as the alpha changes.
            fButton.removeComponentListener(this);
            p = fButton.getParent();
         }

      });

      // Icon size plus 3 pixels on each axis; for example, a 10x10 icon would fix the button at
      // 13x13.
      setSize(new Dimension(ACCOUNT_UI_CLOSE.getIconWidth() + 3, ACCOUNT_UI_CLOSE.getIconHeight() + 3));

   }

   /**
    * Replaces only the hover background; the idle cross has no background.
    */
   public void setOverrideBackgroundColor(final Color backgroundColor) {
      this.crossOver.setBackgroundPaint(backgroundColor);
   }

   private Animator createAlphaAnimator() {

      final Float[] alphaList = new Float[] { ALPHA_MIN, ALPHA_MAX };
      final KeyValues<Float> keyValues = KeyValues.create(alphaList);
      final KeyFrames keyFrames = new KeyFrames(keyValues);

      // PropertySetter calls setAlpha reflectively on this object, interpolating between the two
      // key values, so setAlpha and getAlpha must keep those names and stay public.
      final Animator animator = PropertySetter.createAnimator(DURATION, this, "alpha", keyFrames);
      // The animator spends 70% of each run accelerating.
      animator.setAcceleration(0.7f);

      animator.addTarget(new TimingTargetAdapter() {

         @Override
         public void end() {
            // After a run finishes in either direction, the parent is repainted once more; it is
            // read fresh from the button, not from the cached field.
            final Container container = fButton.getParent();
            if (container != null)
               container.repaint();
         }

      });

      return animator;
   }

   /**
    * Setting the minimum, preferred and maximum sizes to the same value keeps layouts from
    * stretching or shrinking the button.
    */
   public void setSize(final Dimension dimension) {
      fButton.setMaximumSize(dimension);
      fButton.setPreferredSize(dimension);
      fButton.setMinimumSize(dimension);
   }

   public JXButton getComponent() {
      return fButton;
   }

   public void setAlpha(final float alpha) {
      this.alpha = alpha;
      alphaPainter.setAlpha(alpha);
      fButton.repaint();
      if (p != null)
         p.repaint();
   }

   public float getAlpha() {
      return alpha;
   }

   /**
    * If a reverse fade is still running, its current timing fraction, say 0.4, becomes the start
    * of the forward run. The alpha therefore continues from where it is instead of jumping back to
    * 0.
    */
   public void doForwardAnimation() {
      if (animator.isRunning()) {
         final float f = animator.getTimingFraction();
         animator.stop();
         animator.setStartFraction(f);
      }
      else
         animator.setStartFraction(0.0f);
      animator.setStartDirection(Animator.Direction.FORWARD);
      animator.start();
   }

   public void doReverseAnimation() {
      // The reverse is delegated to AnimationFactory using the same animator.
      AnimationFactory.doReverseAnimation(animator);
   }

   public void setActionActionListener(final ActionListener actionListener) {
      fButton.addActionListener(actionListener);
   }

   public void setFont(final Font font) {
      // Makes the button a square as tall as one line of the given font, replacing the icon-based
      // size.
      final FontMetrics metrics = fButton.getFontMetrics(font);
      final int height = metrics.getHeight();
      setSize(new Dimension(height, height));
   }

   public void setColor(final Color color) {
      crossOff.setForegroundPaint(color);
      // The hover cross uses a brighter shade of the same colour.
      crossOver.setForegroundPaint(color.brighter());
   }

   public void setActionCommand(final String actionCommand) {
      fButton.setActionCommand(actionCommand);
   }

   /**
    * Demo entry point that shows one button in a 300x300 frame under the Nimbus look and feel.
    */
   public static void main(final String[] args) {
      LookAndFeelUtil.installLafNimbus();
      SwingUtilities.invokeLater(new Runnable() {

         @Override
         public void run() {
            final JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setLayout(new BorderLayout());
            frame.setSize(new Dimension(300, 300));
            final CloseComponent bx = new CloseComponent();
            frame.add(bx.getComponent(), BorderLayout.CENTER);
            frame.setVisible(true);
         }
      });
   }

}
