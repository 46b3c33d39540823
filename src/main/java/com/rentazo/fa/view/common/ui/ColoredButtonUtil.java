/*
 * Paints button backgrounds, pressed states, arrow-shaped spinner buttons and focus rings in
 * whichever look-and-feel is active. It also builds animated round or segmented utility buttons
 * and small divider and spot graphics. Each public paint method picks a painter in a fixed order:
 * isMorganMarketsLAF() first; then, under Nimbus, the flat square painter, the flat rounded
 * painter or the nested Nimbus painter; otherwise the Mac or Windows painter. The nested painters
 * draw into an offscreen ARGB image of vWidth by vHeight and then copy that image onto the
 * caller's Graphics. Utility buttons tie a painter chain to timing-framework animators through
 * mouse listeners, and a property listener repaints the button on each alpha step.
 */
package com.rentazo.fa.view.common.ui;

import com.kitfox.svg.app.beans.SVGIcon;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.FlatLookAndFeel;
import com.rentazo.fa.view.laf.FlatSquareLookAndFeel;
import com.rentazo.fa.view.laf.JPMMLookAndFeel;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.fa.view.oe.consolidator.ui.AnimationFactory;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.swingx.JXButton;
import com.rentazo.fa.view.toolbar.IconInterpolatorPainter;
import com.rentazo.fa.view.toolbar.ImageInterpolatorPainter;
import com.rentazo.fa.view.toolbar.ShelfProperties;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.animation.timing.Animator;
import org.jdesktop.animation.timing.interpolation.KeyFrames;
import org.jdesktop.animation.timing.interpolation.KeyValues;
import org.jdesktop.animation.timing.interpolation.PropertySetter;
import org.jdesktop.swingx.painter.AlphaPainter;
import org.jdesktop.swingx.painter.CompoundPainter;
import org.jdesktop.swingx.painter.ShapePainter;
import org.jdesktop.swingx.painter.effects.ShadowPathEffect;

/**
 * Holds only static members, and the private constructor blocks instances. Implementing
 * ColorConstants lets the black and white alpha shades (black40, white120 and so on) be used
 * unqualified throughout.
 */
public class ColoredButtonUtil implements ColorConstants {

    /**
     * Key in the customSettings map read by the Nimbus and Windows painters. Its value counts only
     * when it is a Boolean. When true, the Nimbus painter narrows the fill by one pixel and both
     * painters draw the gloss at reduced opacity.
     */
    public static final String KEY_IS_FOCUS_LABEL = "IsFocusLabel";


    public static final boolean USE_FLAT_LAF_PAINTERS = true;
    /**
     * Set by the static block below. It ends up true unless the system property
     * useSquareFieldStyle is present with a value other than true (case ignored).
     */
    public static boolean USE_SQUARE_CORNERS_LAF = false;
    private static final int FULL_ROUND = 7;
    private static final int HALF_ROUND = 5;
    /**
     * Fixed once at class load from LookAndFeelUtil.isFlat(): 5 when flat, 7 otherwise. The
     * Windows and Mac painters copy these values into their own fields when they load, so a later
     * write here reaches them only if it happens before that.
     */
    public static int ARCH_WIDTH = (LookAndFeelUtil.isFlat() ? HALF_ROUND : FULL_ROUND);
    public static int ARCH_HEIGHT = (LookAndFeelUtil.isFlat() ? HALF_ROUND : FULL_ROUND);
    public static final Color red64 = new Color(128, 0, 0, 64);
    public static final Color green64 = new Color(0, 128, 0, 64);
    public static final Color dkred64 = new Color(128, 0, 0, 64);
    public static final Color dkgreen64 = new Color(0, 128, 0, 64);
    /**
     * vBlurOp convolves each pixel with its 3x3 neighbourhood using these weights; the centre
     * counts three times as much as each neighbour.
     */
    public static float[] BLUR = {0.1f, 0.1f, 0.1f, 0.1f, 0.3f, 0.1f, 0.1f, 0.1f, 0.1f};
    static final ConvolveOp vBlurOp = new ConvolveOp(new Kernel(3, 3, BLUR));
    /**
     * Two-stop fractions shared by every outline gradient: the first color sits at the gradient's
     * start and the second at its end.
     */
    public static final float[] lineFractions = new float[]{0.0f, 1.0f};
    /**
     * Outline colors that replace the normal pair when a button is disabled.
     */
    public static final Color[] lineColorsFade = new Color[]{black100, black80};
    public static final Color[] mouseOverColors = new Color[]{black40, black70};
    /**
     * Normal and pressed outline pairs for the Windows painter. The Nimbus pairs below serve the
     * Nimbus painter, and the pressed Nimbus pair serves the Mac painter as well.
     */
    private static final Color[] lineColors = new Color[]{black150, black120};
    private static final Color[] pressedLineColors = new Color[]{black170, black120};
    private static final Color[] lineColorsNimbus = new Color[]{black70, black150};
    private static final Color[] pressedLineColorsNimbus = new Color[]{black150, black80};
    /**
     * Spinner arrow outline gradients, top color first. The down arrow ends darker (black150) than
     * the up arrow (black120).
     */
    private static final Color[] spinnerLineColorsUp = new Color[]{black80, black120};
    private static final Color[] spinnerLineColorsDown = new Color[]{black80, black150};
    /**
     * Pressed-state rim: fully transparent over the top 70% of the height, then fading in to
     * white120 at the bottom. This lights only the lower curve of a rim drawn one pixel below the
     * outline.
     */
    private static final float[] pressedEdgeHighlightFractions = new float[]{0.0f, 0.7f, 1.0f};
    private static final Color[] pressedEdgeHighlightColors = new Color[]{white0, white0, white120};
    static boolean initialized = false;
    /**
     * Border color of the ShapePainter in every utility button.
     */
    private final static Color SYSTEM_OUTLINE_COLOR = new Color(90, 135, 165);
    /**
     * Length of each alpha animation built by createAnimator.
     */
    private static final int DURATION = 200;//ms
    /**
     * End value of every forward alpha animation. It is also the alpha used when a button starts
     * on its last frame.
     */
    private static final float ALPHA_MAX = 1.0f;

    static final Color[] spotLinearColors = {black80, black170};
    static final float[] spotLinearFractions = {0.0f, 1.0f};
    static final float[] spotRadialFractions = {0.0f, 0.5f, 1.0f};

    static {
        // Boolean.getBoolean reads the same property and returns true only when its text is true
        // in any case. So a property that is present but has any other value switches square
        // corners off.
        if (System.getProperty("useSquareFieldStyle") != null) {
            USE_SQUARE_CORNERS_LAF = Boolean.getBoolean("useSquareFieldStyle");
        } else {
            // With the property absent, square corners are the default.
            USE_SQUARE_CORNERS_LAF = true;
        }
    }

    private ColoredButtonUtil() {
        // Throws even when the constructor is reached through reflection, so no instance can ever
        // be made.
        throw new AssertionError();
    }

    /**
     * Draws a translucent focus frame around a spinner's text editor. It does so only for Nimbus
     * on Windows, and only when the flat look-and-feel is off. It restores g's composite but
     * leaves g's color and antialiasing hint changed.
     */
    public static void paintSpinnerFocus(JSpinner spinner, Graphics g) {
        // return if not Nimbus on Windows
        if (!LAFSettings.isNimbusLookAndFeel() || !LookAndFeelUtil.isWindows()) {
            // Any other look-and-feel or platform gets no frame from this method.
            return;
        }

        // skip if the Flat LAF paints the focus itself
        boolean isSpinnerFocusPaintedByLookAndFeel = LAFSettings.isNimbusLookAndFeel() && isFlatLAF();

        // Once past the Nimbus check above, this condition is true exactly when isFlatLAF() is
        // false.
        if (!isSpinnerFocusPaintedByLookAndFeel) {

            // NSwingUtils supplies the editor's text component; with none, nothing is drawn. Focus
            // on either the editor or the spinner itself shows the frame.
            JTextComponent tc = NSwingUtils.getSpinnerTextComponent(spinner);
            if (tc != null && (tc.hasFocus() || spinner.hasFocus())) {
                int w = tc.getWidth();
                int h = tc.getHeight();
                int x = tc.getX();
                int y = tc.getY();

                // drawRect covers w + 1 pixels. When the editor spans the spinner's full width,
                // shrinking w by one keeps the right-hand stroke inside the spinner.
                if (w == spinner.getWidth()) {
                    w--;
                }

                // Converts the editor's position into the spinner's coordinate space, which is the
                // space g paints in.
                Point p = SwingUtilities.convertPoint(tc, x, y, spinner);
                x = p.x;
                y = p.y;
                Graphics2D g2d = (Graphics2D) g;
                g.setColor(LAFSettings.getFocusColor());
                g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                Composite old = g2d.getComposite();
                // The three outer rectangles overlap at 30% opacity to form a soft halo about a
                // pixel wide. The fourth rectangle, inside them, is drawn after the composite is
                // restored and so appears at full strength.
                g2d.setComposite(AlphaComposite.SrcOver.derive(0.3f));
                g.drawRect(x, y, w, h - 1);
                g.drawRect(x, y + 1, w, h - 3);
                g.drawRect(x + 1, y, w - 2, h - 1);
                g2d.setComposite(old);
                g.drawRect(x + 1, y + 1, w - 2, h - 3);

            }
        }
    }

    /**
     * Paints at (0, 0) with no component and no custom settings. See the full overload for how the
     * painter is chosen.
     */
    public static void paintBlendedBackground(Graphics g, Color buttonColor, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, boolean isEnabled) {
        paintBlendedBackground(null, g, buttonColor, 0, 0, vWidth, vHeight, drawOutline, mouseOver, isEnabled, null);
    }

    public static void paintBlendedBackground(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, boolean isEnabled) {
        paintBlendedBackground(null, g, buttonColor, x, y, vWidth, vHeight, drawOutline, mouseOver, isEnabled, null);
    }

    public static void paintBlendedBackground(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, boolean isEnabled, HashMap<String, Object> customSettings) {
        paintBlendedBackground(null, g, buttonColor, x, y, vWidth, vHeight, drawOutline, mouseOver, isEnabled, customSettings);
    }

    /**
     * Picks one painter and forwards every argument to it. The order is: isMorganMarketsLAF()
     * first; then, under Nimbus, the flat square painter (flat, not rounded), the flat rounded
     * painter or NimbusButtonPainter; outside Nimbus, the Mac or Windows painter. comp reaches
     * only the first four, and the nested Nimbus painter uses it to decide on a focus glow. The
     * pressed, spinner and focus dispatchers repeat this decision tree, so a new look-and-feel
     * needs a branch in each.
     */
    public static void paintBlendedBackground(Component comp, Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, boolean isEnabled, HashMap<String, Object> customSettings) {
        if (isMorganMarketsLAF()) {
            JPMMLookAndFeel.JPMMButtonPainter.paintButton(comp, g, buttonColor, x, y, vWidth, vHeight, drawOutline, mouseOver, isEnabled, customSettings);
        } else if (LAFSettings.isNimbusLookAndFeel()) {
            if (isFlatLAF()) {
                if (!LAFSettings.isComponentStylingRounded()) {
                    FlatSquareLookAndFeel.FlatButtonPainter.paintButton(comp, g, buttonColor, x, y, vWidth, vHeight, drawOutline, mouseOver, isEnabled, customSettings);
                } else {
                    FlatLookAndFeel.FlatButtonPainter.paintButton(comp, g, buttonColor, x, y, vWidth, vHeight, drawOutline, mouseOver, isEnabled, customSettings);
                }
            } else {
                NimbusButtonPainter.paintButton(comp, g, buttonColor, x, y, vWidth, vHeight, drawOutline, mouseOver, isEnabled, customSettings);
            }
        } else {
            if (LookAndFeelUtil.isMac()) {
                MacButtonPainter.paintButton(g, buttonColor, x, y, vWidth, vHeight, drawOutline, mouseOver, isEnabled, customSettings);
            } else {
                WindowsButtonPainter.paintButton(g, buttonColor, x, y, vWidth, vHeight, drawOutline, mouseOver, isEnabled, customSettings);
            }
        }
    }

    /**
     * The pressed overloads default drawOutline to true and mouseOver to false, and pass no
     * component or settings.
     */
    public static void paintBlendedBackgroundPressed(Graphics g, Color buttonColor, int vWidth, int vHeight) {
        paintBlendedBackgroundPressed(g, buttonColor, vWidth, vHeight, true);
    }

    public static void paintBlendedBackgroundPressed(Graphics g, Color buttonColor, int vWidth, int vHeight, boolean drawOutline) {
        paintBlendedBackgroundPressed(null, g, buttonColor, vWidth, vHeight, drawOutline, false, null);
    }

    public static void paintBlendedBackgroundPressed(Graphics g, Color buttonColor, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver) {
        paintBlendedBackgroundPressed(null, g, buttonColor, vWidth, vHeight, drawOutline, mouseOver, null);
    }

    /**
     * Same dispatch as paintBlendedBackground but with no x/y origin. The pressed painters copy
     * their image to (0, 0), so the image lands at g's origin.
     */
    public static void paintBlendedBackgroundPressed(Component comp, Graphics g, Color buttonColor, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver,
                                                     HashMap<String, Object> customSettings) {
        if (isMorganMarketsLAF()) {
            JPMMLookAndFeel.JPMMButtonPainter.paintButtonPressed(comp, g, buttonColor, vWidth, vHeight, drawOutline, mouseOver, customSettings);
        } else if (LAFSettings.isNimbusLookAndFeel()) {
            if (isFlatLAF()) {
                if (!LAFSettings.isComponentStylingRounded()) {
                    FlatSquareLookAndFeel.FlatButtonPainter.paintButtonPressed(comp, g, buttonColor, vWidth, vHeight, drawOutline, mouseOver, customSettings);
                } else {
                    FlatLookAndFeel.FlatButtonPainter.paintButtonPressed(comp, g, buttonColor, vWidth, vHeight, drawOutline, mouseOver, customSettings);
                }
            } else {
                NimbusButtonPainter.paintButtonPressed(g, buttonColor, vWidth, vHeight, drawOutline, mouseOver, customSettings);
            }
        } else {
            if (LookAndFeelUtil.isMac()) {
                MacButtonPainter.paintButtonPressed(g, buttonColor, vWidth, vHeight, drawOutline, mouseOver, customSettings);
            } else {
                WindowsButtonPainter.paintButtonPressed(g, buttonColor, vWidth, vHeight, drawOutline, mouseOver, customSettings);
            }
        }
    }

    /**
     * Dispatches the arrow-shaped spinner button in the same look-and-feel order. isUpButton
     * selects which way the arrow points.
     */
    public static void paintBigSpinnerButton(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight,
                                             boolean mouseOver, boolean isUpButton) {
        if (isMorganMarketsLAF()) {
            JPMMLookAndFeel.JPMMButtonPainter.paintBigSpinnerButton(g, buttonColor, x, y, vWidth, vHeight, mouseOver, isUpButton);
        } else if (LAFSettings.isNimbusLookAndFeel()) {
            if (isFlatLAF()) {
                if (!LAFSettings.isComponentStylingRounded()) {
                    FlatSquareLookAndFeel.FlatButtonPainter.paintBigSpinnerButton(g, buttonColor, x, y, vWidth, vHeight, mouseOver, isUpButton);
                } else {
                    FlatLookAndFeel.FlatButtonPainter.paintBigSpinnerButton(g, buttonColor, x, y, vWidth, vHeight, mouseOver, isUpButton);
                }
            } else {
                NimbusButtonPainter.paintBigSpinnerButton(g, buttonColor, x, y, vWidth, vHeight, mouseOver, isUpButton);
            }
        } else {
            if (LookAndFeelUtil.isMac()) {
                MacButtonPainter.paintBigSpinnerButton(g, buttonColor, x, y, vWidth, vHeight, mouseOver, isUpButton);
            } else {
                WindowsButtonPainter.paintBigSpinnerButton(g, buttonColor, x, y, vWidth, vHeight, mouseOver, isUpButton);
            }
        }
    }

    /**
     * Focus ring with its image placed at g's origin.
     */
    public static void paintFocus(Graphics g, Color focusColor, int vWidth, int vHeight, int biggestStroke) {
        paintFocus(g, focusColor, 0, 0, vWidth, vHeight, biggestStroke);
    }

    public static void paintFocus(Graphics g, Color focusColor, int x, int y, int vWidth, int vHeight, int biggestStroke) {
        if (isMorganMarketsLAF()) {
            JPMMLookAndFeel.JPMMButtonPainter.paintFocus(g, focusColor, x, y, vWidth, vHeight, biggestStroke);
        } else if (LAFSettings.isNimbusLookAndFeel()) {
            if (isFlatLAF()) {
                if (!LAFSettings.isComponentStylingRounded()) {
                    FlatSquareLookAndFeel.FlatButtonPainter.paintFocus(g, focusColor, x, y, vWidth, vHeight, biggestStroke);
                } else {
                    FlatLookAndFeel.FlatButtonPainter.paintFocus(g, focusColor, x, y, vWidth, vHeight, biggestStroke);
                }
            } else {
                NimbusButtonPainter.paintFocus(g, focusColor, x, y, vWidth, vHeight, biggestStroke);
            }
        } else {
            if (LookAndFeelUtil.isMac()) {
                MacButtonPainter.paintFocus(g, focusColor, x, y, vWidth, vHeight, biggestStroke);
            } else {
                WindowsButtonPainter.paintFocus(g, focusColor, x, y, vWidth, vHeight, biggestStroke);
            }
        }
    }

    /**
     * Painter reached from the dispatchers only under Nimbus with isFlatLAF() false. Each method
     * renders into a fresh ARGB image of vWidth by vHeight and then copies it onto g. As a result,
     * every drawing step works in image coordinates starting at (0, 0).
     */
    private static class NimbusButtonPainter {
        /**
         * Start at 6 and are reset by the static block: 6 under the flat look-and-feel, 9
         * otherwise. The corner shallowing in the methods below compares the height with twice
         * this value.
         */
        private static int ARCH_WIDTH = 6;
        private static int ARCH_HEIGHT = 6;

        static {
            if (LookAndFeelUtil.isFlat()) {
                ARCH_WIDTH = 6;
                ARCH_HEIGHT = 6;
            } else {
                ARCH_WIDTH = 9;
                ARCH_HEIGHT = 9;
            }
        }

        /**
         * Two-pixel margin on every side between the image edge and the outline rectangle. The
         * focus glow and the drop shadow use this space.
         */
        private static Insets outlineInsets = new Insets(2, 2, 2, 2);
        /**
         * Gloss overlay: white120 at the top, fading to clear by mid-height. The pressed variant
         * starts at only white40.
         */
        private static final float[] highlightFractions = new float[]{0.0f, 0.5f, 1.0f};
        private static final Color[] highlightColors = new Color[]{white120, white0, white0};
        private static final Color[] highlightColorsPressed = new Color[]{white40, white0, white0};
        /**
         * Shadow overlay: clear at the top, darkest (black40) three quarters of the way down, and
         * clear again at the bottom edge.
         */
        private static final float[] shadowFractions = new float[]{0.0f, 0.75f, 1.0f};
        private static final Color[] shadowColors = new Color[]{black0, black40, black0};
        private static final Color[] shadowColorsPressed = new Color[]{black0, black20, black10};
        /**
         * paintBigSpinnerButtonGradient overwrites spinnerHighlightColors[0] and
         * spinnerShadowColors[2] on every call. These arrays are therefore shared mutable state
         * whose contents depend on the last arrow painted.
         */
        private static final float[] spinnerHighlightFractions = new float[]{0.0f, 0.5f};
        private static final float[] spinnerShadowFractions = new float[]{0.0f, 0.6f, 1.0f};
        private static final Color[] spinnerHighlightColors = new Color[]{white40, white0};
        private static final Color[] spinnerShadowColors = new Color[]{black0, black30, black0};


        /**
         * Builds the unpressed button in layers: optional focus glow, a black40 outline one pixel
         * low as a drop shadow, the base fill, a rollover tint, the gloss and shadow gradients,
         * and finally the gradient outline. Later layers cover earlier ones, so changing the order
         * changes what shows. For example, the glow stays visible only at the edges the fill
         * leaves uncovered.
         */
        public static void paintButton(Component comp, Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, boolean isEnabled, HashMap<String, Object> customSettings) {

            // allow custom settings
            boolean isFocusLabel = false;
            boolean paintButtonFocus = false;
            if (customSettings != null) {
                Object value = customSettings.get(KEY_IS_FOCUS_LABEL);
                if (value instanceof Boolean) {
                    isFocusLabel = (Boolean) value;
                }
            }

            // The glow is drawn only for an NColoredButton that has focus and paints focus. Any
            // other component, or null, gets none.
            if (comp instanceof NColoredButton) {
                NColoredButton b = (NColoredButton) comp;
                if (b.hasFocus() && b.isFocusPainted()) {
                    paintButtonFocus = true;
                }
            }

            int cornerHeight = ARCH_HEIGHT;
            int cornerWidth = ARCH_WIDTH;
            // Example: with corners of 9 and a 14-pixel-high button, 14 < 18, so both corners
            // become 14 / 2 = 7. The flat look-and-feel keeps its fixed corners at any height.
            if (!LookAndFeelUtil.isFlat()) {
                // shallow out the corners of a component that is not very tall
                if (vHeight < ARCH_HEIGHT * 2) {
                    cornerHeight = vHeight / 2;
                    cornerWidth = vHeight / 2;
                }
            }
            // Near-white and near-black colors are clamped here; see adjustButtonColor.
            buttonColor = adjustButtonColor(buttonColor);

            // Example: an 80 x 24 button gives the outline rectangle (2, 2, 76, 20) and the fill
            // rectangle (3, 3, 74, 18), one pixel inside the outline.
            int x1 = outlineInsets.left;
            int y1 = outlineInsets.right;
            int w1 = vWidth - outlineInsets.left - outlineInsets.right;
            int h1 = vHeight - outlineInsets.top - outlineInsets.bottom;

            // relative coords of fill rectangle inside generated 'vert' rectangle
            int fillX = x1 + 1;
            int fillY = y1 + 1;
            int fillW = w1 - 2;
            int fillH = h1 - 2;

            // Without an outline, the fill covers the whole image and no margin is kept for the
            // glow or the shadow.
            if (!drawOutline) {
                x1 = 0;
                y1 = 0;
                w1 = vWidth;
                h1 = vHeight;
                fillX = 0;
                fillY = 0;
                fillW = vWidth;
                fillH = vHeight;
            }

            // Focus labels end their fill one pixel short on the right.
            if (isFocusLabel) {
                fillW--;
            }

            // Painting into a per-call buffer keeps the composite changes below off the caller's
            // Graphics. The buffer is copied at (x, y) at the end.
            BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imageBuffer.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Two filled rounded rectangles, the outer one at 40% and the one a pixel inside at
            // 80%, make a glow that deepens inward. The outline and fill painted next cover its
            // middle.
            if (paintButtonFocus && drawOutline) {
                g2d.setPaint(LAFSettings.getFocusColor());
                Composite old = g2d.getComposite();
                g2d.setComposite(AlphaComposite.SrcOver.derive(0.4f));
                g2d.fillRoundRect(0, 0, vWidth, vHeight, cornerWidth + 1, cornerHeight + 1);
                g2d.setComposite(AlphaComposite.SrcOver.derive(0.8f));
                g2d.fillRoundRect(1, 1, vWidth - 2, vHeight - 2, cornerWidth + 1, cornerHeight + 1);
                g2d.setComposite(old);
            }

            // Outline
            if (drawOutline) {
                g2d.setColor(ColorConstants.black40);
                // With focus, the shadow rectangle is one pixel narrower and shorter so it stays
                // inside the glow.
                if (!paintButtonFocus) {
                    g2d.drawRoundRect(x1, y1 + 1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
                } else {
                    g2d.drawRoundRect(x1, y1 + 1, w1 - 2, h1 - 2, cornerWidth, cornerHeight);
                }
            }

            // fill base button color
            g2d.setPaint(buttonColor);
            // The fill's arcs are two smaller to match its smaller rectangle. Corners under 2 keep
            // their full value, because subtracting would make the arcs negative.
            if (cornerWidth >= 2 && cornerHeight >= 2) {
                if (LookAndFeelUtil.isMac()) {
                    g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, cornerWidth - 2, cornerHeight - 2);
                }
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth - 2, cornerHeight - 2);
            } else {
                if (LookAndFeelUtil.isMac()) {
                    g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, cornerWidth, cornerHeight);
                }
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            // Mouseover tint
            if (mouseOver) {
                // The rollover tint uses the full corner arcs rather than the reduced ones of the
                // base fill.
                g2d.setColor(getRolloverColor(buttonColor));
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            boolean doFlat = LookAndFeelUtil.isFlat();
            Composite old = g2d.getComposite();
            // Gloss opacity: focus labels get 40%, or 20% when flat. Ordinary buttons get full
            // strength, or 20% when flat.
            if (isFocusLabel) {
                if (doFlat) {
                    // more subtle effect
                    g2d.setComposite(AlphaComposite.SrcOver.derive(0.2f));
                } else {
                    g2d.setComposite(AlphaComposite.SrcOver.derive(0.4f));
                }
                paintGradient(g2d, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight, false);
            } else {
                if (doFlat) {
                    g2d.setComposite(AlphaComposite.SrcOver.derive(0.2f));
                }
                paintGradient(g2d, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight, false);
            }
            // Restores the composite saved before the gloss, so the outline below is painted
            // opaque.
            g2d.setComposite(old);

            // Outline edge
            if (drawOutline) {
                // Disabled buttons switch to the faded outline colors. The gradient runs from y1
                // down to h1.
                Color[] outlineColors = lineColorsNimbus;
                if (!isEnabled) {
                    outlineColors = lineColorsFade;
                }
                LinearGradientPaint borderPaint = new LinearGradientPaint(0, y1, 0, h1, lineFractions, outlineColors);
                g2d.setPaint(borderPaint);
                g2d.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
            }

            // Nothing reaches g until this single copy of the finished image at (x, y).
            g.drawImage(imageBuffer, x, y, null);
        }

        /**
         * Pressed counterpart, in layers: a light lower rim, the base fill, the rollover tint, a
         * darkening overlay (paintGradient with isPushed, or paintPushedFlat when flat), and the
         * pressed outline colors. It takes no x/y and copies its image to (0, 0) of g.
         */
        public static void paintButtonPressed(Graphics g, Color buttonColor, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, HashMap<String, Object> customSettings) {

            int cornerHeight = ARCH_HEIGHT;
            int cornerWidth = ARCH_WIDTH;
            if (!LookAndFeelUtil.isFlat()) {
                // shallow out the corners of a component that is not very tall
                if (vHeight < ARCH_HEIGHT * 2) {
                    cornerHeight = vHeight / 2;
                    cornerWidth = vHeight / 2;
                }
            }

            buttonColor = adjustButtonColor(buttonColor);

            int x1 = outlineInsets.left;
            int y1 = outlineInsets.right;
            int w1 = vWidth - outlineInsets.left - outlineInsets.right;
            int h1 = vHeight - outlineInsets.top - outlineInsets.bottom;

            // relative coords of fill rectangle inside generated 'vert' rectangle
            int fillX = x1 + 1;
            int fillY = y1 + 1;
            int fillW = w1 - 2;
            int fillH = h1 - 2;

            if (!drawOutline) {
                x1 = 0;
                y1 = 0;
                w1 = vWidth;
                h1 = vHeight;
                fillX = 0;
                fillY = 0;
                fillW = vWidth;
                fillH = vHeight;
            }

            BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imageBuffer.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // pressed edge hightlight
            if (drawOutline) {
                // The rim is one pixel lower and two pixels wider than the outline, so its lit
                // lower curve shows below it. The gradient hides the rim's upper part.
                g2d.setPaint(new LinearGradientPaint(0, 0, 0, vHeight, pressedEdgeHighlightFractions, pressedEdgeHighlightColors));
                g2d.drawRoundRect(x1 - 1, y1 + 1, w1 + 1, h1 - 1, cornerWidth, cornerHeight);
            }

            // fill base button color
            g2d.setPaint(buttonColor);
            if (cornerWidth >= 2 && cornerHeight >= 2) {
                if (LookAndFeelUtil.isMac()) {
                    g2d.drawRoundRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2, cornerWidth - 2, cornerHeight - 2);
                }
                g2d.fillRoundRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2, cornerWidth - 2, cornerHeight - 2);
            } else {
                if (LookAndFeelUtil.isMac()) {
                    g2d.drawRoundRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2, cornerWidth, cornerHeight);
                }
                g2d.fillRoundRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2, cornerWidth, cornerHeight);
            }

            // Mouseover tint
            if (mouseOver) {
                g2d.setColor(ColoredButtonUtil.getRolloverColor(buttonColor));
                // The pressed rollover tint covers the whole outline rectangle, which is wider
                // than the fill. The outline drawn last restores the edge.
                g2d.fillRoundRect(x1, y1, w1, h1, cornerWidth, cornerHeight);
            }

            boolean doFlat = LookAndFeelUtil.isFlat();

            // Non-flat pressed buttons get the gradient overlay with isPushed; flat ones get the
            // simpler darkening.
            if (!doFlat) {
                // paint button gradient
                paintGradient(g2d, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight, true);
            } else {
                paintPushedFlat(g2d, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            // Outline edge
            if (drawOutline) {
                Color[] outlineColors = pressedLineColorsNimbus;
                // Unlike the unpressed outline, this gradient spans from y = 1 to the full image
                // height.
                LinearGradientPaint borderPaintClick = new LinearGradientPaint(0, 1, 0, vHeight, lineFractions, outlineColors);
                g2d.setPaint(borderPaintClick);
                g2d.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
            }

            g.drawImage(imageBuffer, 0, 0, null);
        }

        /**
         * Pushed buttons get a black30 darkening, a dimmer gloss, a lighter shadow, two inner rim
         * lines and a three-line shadow fading down from the top edge. Unpushed buttons get only
         * the gloss and shadow bands. Nothing is drawn for a fill with no width or under 6 pixels
         * high.
         */
        protected static void paintGradient(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH, int arcW, int arcH, boolean isPushed) {
            if (fillW == 0 || fillH < 6) {
                return;
            }

            // paint button gradient
            if (isPushed) {
                g2d.setColor(black30);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);

                // gradient effect
                LinearGradientPaint overPaint = new LinearGradientPaint(0, fillY, 0, fillY + fillH, highlightFractions, highlightColorsPressed);
                g2d.setPaint(overPaint);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);

                // gradient effect
                overPaint = new LinearGradientPaint(0, fillY, 0, fillY + fillH, shadowFractions, shadowColorsPressed);
                g2d.setPaint(overPaint);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);

                g2d.setColor(black40);
                g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, arcW - 2, arcH - 2);

                g2d.setColor(black10);
                g2d.drawRoundRect(fillX + 1, fillY + 1, fillW - 3, fillH - 3, arcW - 2, arcH - 2);

                // Clips to the fill's rounded shape, widened one pixel to the left, so the
                // straight shadow lines stop at the rounded corners. The previous clip is restored
                // afterwards so later layers are not cut.
                Shape clip = g2d.getClip();
                RoundRectangle2D.Float roundRectangle2D = new RoundRectangle2D.Float(fillX - 1, fillY, fillW + 1, fillH, arcW, arcH);

                g2d.setClip(roundRectangle2D);

                // pressed button effect shadow
                g2d.setColor(black30);
                g2d.drawLine(fillX, fillY, fillX + fillW, fillY);
                g2d.setColor(black20);
                g2d.drawLine(fillX, fillY + 1, fillX + fillW, fillY + 1);
                g2d.setColor(black10);
                g2d.drawLine(fillX, fillY + 2, fillX + fillW, fillY + 2);

                g2d.setClip(clip);
            } else {
                // gradient effect
                LinearGradientPaint overPaint = new LinearGradientPaint(0, fillY, 0, fillY + fillH, highlightFractions, highlightColors);
                g2d.setPaint(overPaint);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);

                // gradient effect
                overPaint = new LinearGradientPaint(0, fillY, 0, fillY + fillH, shadowFractions, shadowColors);
                g2d.setPaint(overPaint);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);
            }
        }

        /**
         * Flat pressed look with no gloss: a black30 darkening, a black20 inner rim, and a
         * two-line shadow under the top edge clipped to the rounded fill. It returns without
         * drawing under the same size limits as paintGradient.
         */
        protected static void paintPushedFlat(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH, int arcW, int arcH) {

            if (fillW == 0 || fillH < 6) {
                return;
            }

            g2d.setColor(black30);
            g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);

            g2d.setColor(black20);
            g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, arcW - 2, arcH - 2);

            Shape clip = g2d.getClip();
            RoundRectangle2D.Float roundRectangle2D = new RoundRectangle2D.Float(fillX - 1, fillY, fillW + 1, fillH, arcW, arcH);

            g2d.setClip(roundRectangle2D);

            // pressed button effect shadow
            g2d.setColor(black20);
            g2d.drawLine(fillX, fillY, fillX + fillW, fillY);
            g2d.setColor(black10);
            g2d.drawLine(fillX, fillY + 1, fillX + fillW, fillY + 1);

            g2d.setClip(clip);
        }

        /**
         * Draws one arrow-shaped spinner half, in layers: a black40 copy of the outline one pixel
         * lower as a drop shadow, the fill, the rollover tint, a gradient clipped to the fill
         * shape, and the gradient outline. The fill shape sits one pixel inside the outline on
         * each side.
         */
        public static void paintBigSpinnerButton(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean mouseOver, boolean isUpButton) {

            buttonColor = adjustButtonColor(buttonColor);

            // make the button triangle into an arrow and fill it
            int x1 = 2;
            int y1 = 1;
            int w1 = vWidth - 3;
            int h1 = vHeight - 2;

            BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imageBuffer.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Example: a 16 x 12 button has outline (2, 1, 13, 10) and fill (3, 2, 11, 8).
            // getBigSpinnerButtonShape then trims the two outline shapes by one more pixel to
            // leave room for the stroke.
            final Shape outlineShape = getBigSpinnerButtonShape(x1, y1, w1, h1, isUpButton, true);
            final Shape outlineShapeDropShadow = getBigSpinnerButtonShape(x1, y1 + 1, w1, h1, isUpButton, true);
            final Shape fillShape = getBigSpinnerButtonShape(x1 + 1, y1 + 1, w1 - 2, h1 - 2, isUpButton, false);

            Shape clip = g2d.getClip();

            g2d.setColor(black40);
            g2d.draw(outlineShapeDropShadow);

            // fill base button color
            g2d.setPaint(buttonColor);
            g2d.fill(fillShape);

            if (mouseOver) {
                g2d.setColor(getRolloverColor(buttonColor));
                g2d.fill(fillShape);
            }

            boolean doFlat = LookAndFeelUtil.isFlat();
            Composite old = g2d.getComposite();
            // The flat look-and-feel paints the spinner gradient at 75%.
            if (doFlat) {
                g2d.setComposite(AlphaComposite.SrcOver.derive(0.75f));
            }
            // Clipping to fillShape keeps the rectangular gradient fills inside the arrow.
            g2d.setClip(fillShape);
            paintBigSpinnerButtonGradient(g2d, x1, y1, w1, h1, isUpButton);
            // Restores the clip and composite before the outline, so the outline is neither cut by
            // the fill shape nor dimmed.
            g2d.setClip(clip);
            g2d.setComposite(old);

            // Outline edge
            LinearGradientPaint borderPaint = new LinearGradientPaint(x1, y1, x1, y1 + h1, lineFractions, isUpButton ? spinnerLineColorsUp : spinnerLineColorsDown);
            g2d.setPaint(borderPaint);
            g2d.draw(outlineShape);

            // Unlike the pressed painters, the spinner image is copied at (x, y).
            g.drawImage(imageBuffer, x, y, null);
        }

        /**
         * Returns without drawing when either side is under 10 pixels. Before painting, it writes
         * per-direction colors into the shared arrays. Up arrows get a weaker highlight (white30)
         * and no shadow at the bottom; down arrows get white40 and black10 at the bottom.
         */
        protected static void paintBigSpinnerButtonGradient(Graphics2D g2d, int x, int y, int w, int h, boolean isUpButton) {

            if (w < 10 || h < 10) {
                return;
            }

            if (isUpButton) {
                spinnerHighlightColors[0] = white30;
                spinnerShadowColors[2] = black0;
            } else {
                spinnerHighlightColors[0] = white40;
                spinnerShadowColors[2] = black10;
            }

            // gradient effect
            LinearGradientPaint overPaint = new LinearGradientPaint(x, y, x, y + h, spinnerHighlightFractions, spinnerHighlightColors);
            g2d.setPaint(overPaint);
            g2d.fillRect(x, y, w, h);

            // gradient effect
            overPaint = new LinearGradientPaint(x, y, x, y + h, spinnerShadowFractions, spinnerShadowColors);
            g2d.setPaint(overPaint);
            g2d.fillRect(x, y, w, h);
        }

        /**
         * Draws two rings just outside the outline rectangle: an opaque one a pixel out and one at
         * alpha 100 two pixels out. Both use focusColor's RGB with its own alpha replaced.
         */
        public static void paintFocus(Graphics g, Color focusColor, int x, int y, int vWidth, int vHeight, int biggestStroke) {
            int cornerHeight = ARCH_HEIGHT;
            int cornerWidth = ARCH_WIDTH;
            if (!LookAndFeelUtil.isFlat()) {
                // shallow out the corners of a component that is not very tall
                if (vHeight < ARCH_HEIGHT * 2) {
                    cornerHeight = vHeight / 2;
                    cornerWidth = vHeight / 2;
                }
            }

            int x1 = outlineInsets.left;
            int y1 = outlineInsets.right;
            int w1 = vWidth - outlineInsets.left - outlineInsets.right;
            int h1 = vHeight - outlineInsets.top - outlineInsets.bottom;

            BufferedImage vBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D bg = vBuffer.createGraphics();

            bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


            Color focusColor1 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 255);
            Color focusColor2 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 100);

            bg.setStroke(new BasicStroke(1f));
            bg.setColor(focusColor1);
            // drawRoundRect covers w + 1 by h + 1 pixels. So (x1 - 1, y1 - 1, w1 + 1, h1 + 1)
            // traces exactly one pixel outside an outline drawn at (x1, y1, w1 - 1, h1 - 1).
            bg.drawRoundRect(x1 - 1, y1 - 1, w1 + 1, h1 + 1, cornerWidth + 1, cornerHeight + 1);
            bg.setColor(focusColor2);
            bg.drawRoundRect(x1 - 2, y1 - 2, w1 + 3, h1 + 3, cornerWidth + 1, cornerHeight + 1);

            bg.setStroke(new BasicStroke(1f));

            g.drawImage(vBuffer, x, y, null);

            // Once the copy is done, frees the buffer's cached resources and disposes its
            // graphics.
            vBuffer.flush();
            bg.dispose();
        }
    }

    /**
     * Painter used outside Nimbus when the platform is not Mac. Its highlight gradient has a hard
     * split near mid-height: white30 to white10 over the top 48%, then a step to black10 at 49%
     * that deepens to black40 at the bottom.
     */
    private static class WindowsButtonPainter {
        private static int ARCH_WIDTH = ColoredButtonUtil.ARCH_WIDTH;
        private static int ARCH_HEIGHT = ColoredButtonUtil.ARCH_HEIGHT;

        /**
         * One-pixel margin on each side. Example: 60 x 20 gives outline (1, 1, 58, 18) and fill
         * (2, 2, 56, 16).
         */
        private static Insets outlineInsets = new Insets(1, 1, 1, 1);
        private static final float[] highlightFractions = new float[]{0.0f, 0.48f, 0.49f, 1.0f};
        private static final Color[] highlightColors = new Color[]{white30, white10, black10, black40};

        /**
         * Layers: a black40 shadow outline offset one pixel down and right, the base fill, the
         * rollover tint, the split gradient unless flat (at 50% for focus labels), and then the
         * outline, faded when disabled. No keyboard-focus glow is drawn here; that is paintFocus's
         * job.
         */
        public static void paintButton(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, boolean isEnabled, HashMap<String, Object> customSettings) {
            // allow custom settings
            boolean isFocusLabel = false;
            if (customSettings != null) {
                Object value = customSettings.get(KEY_IS_FOCUS_LABEL);
                if (value instanceof Boolean) {
                    isFocusLabel = (Boolean) value;
                }
            }

            int cornerHeight = ARCH_HEIGHT;
            int cornerWidth = ARCH_WIDTH;
            if (!LookAndFeelUtil.isFlat()) {
                // shallow out the corners of a component that is not very tall
                if (vHeight < ARCH_HEIGHT * 2) {
                    cornerHeight = vHeight / 2;
                    cornerWidth = vHeight / 2;
                }
            }
            buttonColor = adjustButtonColor(buttonColor);

            int x1 = outlineInsets.left;
            int y1 = outlineInsets.right;
            int w1 = vWidth - outlineInsets.left - outlineInsets.right;
            int h1 = vHeight - outlineInsets.top - outlineInsets.bottom;

            // relative coords of fill rectangle inside generated 'vert' rectangle
            int fillX = x1 + 1;
            int fillY = y1 + 1;
            int fillW = w1 - 2;
            int fillH = h1 - 2;

            if (!drawOutline) {
                x1 = 0;
                y1 = 0;
                w1 = vWidth;
                h1 = vHeight;
                fillX = 0;
                fillY = 0;
                fillW = vWidth;
                fillH = vHeight;
            }

            BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imageBuffer.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Outline
            if (drawOutline) {
                g2d.setColor(black40);
                g2d.drawRoundRect(x1 + 1, y1 + 1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
            }

            // fill base button color
            g2d.setPaint(buttonColor);
            if (cornerWidth >= 2 && cornerHeight >= 2) {
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth - 2, cornerHeight - 2);
            } else {
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            // Mouseover tint
            if (mouseOver) {
                g2d.setColor(getRolloverColor(buttonColor));
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            boolean doFlat = LookAndFeelUtil.isFlat();
            if (!doFlat) {
                // paint button gradient
                if (isFocusLabel) {
                    // The composite is saved and restored around the half-strength gloss so the
                    // outline stays opaque.
                    Composite old = g2d.getComposite();
                    g2d.setComposite(AlphaComposite.SrcOver.derive(0.5f));
                    paintGradient(g2d, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight, false, drawOutline);
                    g2d.setComposite(old);
                } else {
                    paintGradient(g2d, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight, false, drawOutline);
                }
            }

            // Outline edge
            if (drawOutline) {
                Color[] outlineColors = lineColors;
                if (!isEnabled) {
                    outlineColors = lineColorsFade;
                }
                LinearGradientPaint borderPaint = new LinearGradientPaint(0, y1, 0, h1, lineFractions, outlineColors);
                g2d.setPaint(borderPaint);
                g2d.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
            }
            g.drawImage(imageBuffer, x, y, null);
        }

        /**
         * Passes the outline rectangle, not the fill rectangle, to the overlay painters.
         * drawOutline tells them to inset their first fill by one pixel so it stays inside the
         * outline.
         */
        public static void paintButtonPressed(Graphics g, Color buttonColor, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, HashMap<String, Object> customSettings) {

            int cornerHeight = ARCH_HEIGHT;
            int cornerWidth = ARCH_WIDTH;
            if (!LookAndFeelUtil.isFlat()) {
                // shallow out the corners of a component that is not very tall
                if (vHeight < ARCH_HEIGHT * 2) {
                    cornerHeight = vHeight / 2;
                    cornerWidth = vHeight / 2;
                }
            }

            buttonColor = adjustButtonColor(buttonColor);

            int x1 = outlineInsets.left;
            int y1 = outlineInsets.right;
            int w1 = vWidth - outlineInsets.left - outlineInsets.right;
            int h1 = vHeight - outlineInsets.top - outlineInsets.bottom;

            BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D bg = imageBuffer.createGraphics();
            bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // pressed edge hightlight
            if (drawOutline) {
                bg.setPaint(new LinearGradientPaint(0, 0, 0, vHeight, pressedEdgeHighlightFractions, pressedEdgeHighlightColors));
                bg.drawRoundRect(x1 - 1, y1 + 1, w1 + 1, h1 - 1, cornerWidth, cornerHeight);
            }

            // fill base button color
            bg.setPaint(buttonColor);
            if (cornerWidth >= 2 && cornerHeight >= 2) {
                bg.fillRoundRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2, cornerWidth - 2, cornerHeight - 2);
            } else {
                bg.fillRoundRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2, cornerWidth, cornerHeight);
            }


            // Mouseover tint
            if (mouseOver) {
                bg.setColor(getRolloverColor(buttonColor));
                bg.fillRoundRect(x1, y1, w1, h1, cornerWidth, cornerHeight);
            }

            boolean doFlat = LookAndFeelUtil.isFlat();
            if (!doFlat) {
                // paint button gradient
                paintGradient(bg, x1, y1, w1, h1, cornerWidth, cornerHeight, true, drawOutline);
            } else {
                // Flat pressed Windows buttons skip the gloss entirely.
                paintPushedFlat(bg, x1, y1, w1, h1, cornerWidth, cornerHeight, drawOutline);
            }

            // Outline edge
            if (drawOutline) {
                Color[] outlineColors = pressedLineColors;
                LinearGradientPaint borderPaintClick = new LinearGradientPaint(0, 1, 0, vHeight, lineFractions, outlineColors);
                bg.setPaint(borderPaintClick);
                bg.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
            }

            g.drawImage(imageBuffer, 0, 0, null);
        }

        /**
         * For pushed buttons, the split gradient goes down first and a black30 layer darkens it.
         * Rim lines and a three-line top shadow, clipped to the rounded rectangle, follow.
         * Unpushed buttons get only the split gradient.
         */
        private static void paintGradient(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH, int arcW, int arcH, boolean isPushed, boolean isDrawOutline) {
            if (fillW == 0 || fillH < 6) {
                return;
            }


            // paint button gradient
            if (isPushed) {
                // gradient effect
                LinearGradientPaint overPaint = new LinearGradientPaint(0, fillY, 0, fillY + fillH, highlightFractions, highlightColors);
                g2d.setPaint(overPaint);
                // With an outline, the gradient is inset one pixel on each side to stay inside it.
                if (isDrawOutline) {
                    g2d.fillRoundRect(fillX + 1, fillY + 1, fillW - 2, fillH - 2, arcW - 1, arcH - 1);
                } else
                    g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);

                g2d.setColor(black30);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);

                g2d.setColor(black40);
                g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, arcW - 2, arcH - 2);

                g2d.setColor(black10);
                g2d.drawRoundRect(fillX + 1, fillY + 1, fillW - 3, fillH - 3, arcW - 2, arcH - 2);

                Shape clip = g2d.getClip();
                RoundRectangle2D.Float roundRectangle2D = new RoundRectangle2D.Float(fillX, fillY, fillW, fillH, arcW, arcH);


                g2d.setClip(roundRectangle2D);

                // pressed button effect shadow
                g2d.setColor(black30);
                g2d.drawLine(fillX, fillY, fillX + fillW, fillY);
                g2d.setColor(black20);
                g2d.drawLine(fillX, fillY + 1, fillX + fillW, fillY + 1);
                g2d.setColor(black10);
                g2d.drawLine(fillX, fillY + 2, fillX + fillW, fillY + 2);

                g2d.setClip(clip);
            } else {
                // gradient effect
                LinearGradientPaint overPaint = new LinearGradientPaint(0, fillY, 0, fillY + fillH, highlightFractions, highlightColors);
                g2d.setPaint(overPaint);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);
            }
        }

        /**
         * Flat pressed darkening: a black30 fill (inset one pixel when isDrawOutline), a black20
         * rim, and two shadow lines under the top edge clipped to the rounded rectangle.
         */
        private static void paintPushedFlat(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH, int arcW, int arcH, boolean isDrawOutline) {
            if (fillW == 0 || fillH < 6) {
                return;
            }

            g2d.setPaint((black30));
            if (isDrawOutline) {
                g2d.fillRoundRect(fillX + 1, fillY + 1, fillW - 2, fillH - 2, arcW - 1, arcH - 1);
            } else
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);
            g2d.setColor(black20);
            g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, arcW - 2, arcH - 2);

            Shape clip = g2d.getClip();
            RoundRectangle2D.Float roundRectangle2D = new RoundRectangle2D.Float(fillX, fillY, fillW, fillH, arcW, arcH);


            g2d.setClip(roundRectangle2D);

            // pressed button effect shadow
            g2d.setColor(black20);
            g2d.drawLine(fillX, fillY, fillX + fillW, fillY);
            g2d.setColor(black10);
            g2d.drawLine(fillX, fillY + 1, fillX + fillW, fillY + 1);

            g2d.setClip(clip);
        }

        /**
         * Geometry differs from the Nimbus and Mac versions. The outline starts at x = 1 and is
         * one pixel shorter (vHeight - 3), and the down arrow moves one pixel lower. Example: 16 x
         * 12 gives an up outline of (1, 1, 13, 9) and a down outline of (1, 2, 13, 9).
         */
        public static void paintBigSpinnerButton(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean mouseOver, boolean isUpButton) {

            buttonColor = adjustButtonColor(buttonColor);

            // make the button triangle into an arrow and fill it
            int x1 = 1;
            int y1 = 1;
            int w1 = vWidth - 3;
            int h1 = vHeight - 3;
            if (!isUpButton) {
                y1++;
            }

            BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imageBuffer.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            final Shape outlineShape = getBigSpinnerButtonShape(x1, y1, w1, h1, isUpButton, true);
            final Shape outlineShapeDropShadow = getBigSpinnerButtonShape(x1, y1 + 1, w1, h1, isUpButton, true);
            final Shape fillShape = getBigSpinnerButtonShape(x1 + 1, y1 + 1, w1 - 2, h1 - 2, isUpButton, false);

            Shape clip = g2d.getClip();

            g2d.setColor(black40);
            g2d.draw(outlineShapeDropShadow);

            // fill base button color
            g2d.setPaint(buttonColor);
            g2d.fill(fillShape);

            if (mouseOver) {
                g2d.setColor(getRolloverColor(buttonColor));
                g2d.fill(fillShape);
            }

            g2d.setClip(fillShape);
            paintBigSpinnerGradient(g2d, x1, y1, w1, h1, isUpButton);
            g2d.setClip(clip);

            // Outline edge
            LinearGradientPaint borderPaint = new LinearGradientPaint(x1, y1, x1, y1 + h1, lineFractions, isUpButton ? spinnerLineColorsUp : spinnerLineColorsDown);
            g2d.setPaint(borderPaint);
            g2d.draw(outlineShape);

            g.drawImage(imageBuffer, x, y, null);
        }

        /**
         * Reuses the split highlight colors but moves the split per arrow: 0.38/0.39 for down
         * arrows and 0.58/0.59 for up arrows. The fractions array is new on every call, so unlike
         * the Nimbus version no shared state changes.
         */
        private static void paintBigSpinnerGradient(Graphics2D g2d, int x, int y, int w, int h, boolean isUpButton) {

            if (w < 10 || h < 10) {
                return;
            }

            float[] highlightFractions = new float[]{0.0f, 0.38f, 0.39f, 1.0f};
            if (isUpButton) {
                highlightFractions[1] = 0.58f;
                highlightFractions[2] = 0.59f;
            }

            // gradient effect
            LinearGradientPaint overPaint = new LinearGradientPaint(x, y, x, y + h, highlightFractions, highlightColors);
            g2d.setPaint(overPaint);
            g2d.fillRect(x, y, w, h);
        }

        /**
         * Draws an opaque ring in focusColor one pixel outside the outline. When the outline
         * exceeds 8 pixels each way, it also draws a dotted inner rectangle: a white60 line two
         * pixels inside, overdrawn by a dashed black120 line.
         */
        public static void paintFocus(Graphics g, Color focusColor, int x, int y, int vWidth, int vHeight, int biggestStroke) {
            int cornerHeight = ARCH_HEIGHT;
            int cornerWidth = ARCH_WIDTH;
            if (!LookAndFeelUtil.isFlat()) {
                // shallow out the corners of a component that is not very tall
                if (vHeight < ARCH_HEIGHT * 2) {
                    cornerHeight = vHeight / 2;
                    cornerWidth = vHeight / 2;
                }
            }

            int x1 = outlineInsets.left;
            int y1 = outlineInsets.right;
            int w1 = vWidth - outlineInsets.left - outlineInsets.right;
            int h1 = vHeight - outlineInsets.top - outlineInsets.bottom;

            BufferedImage vBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D bg = vBuffer.createGraphics();
            bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


            Color focusColor1 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 255);
            Color focusColor2 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 128);

            bg.setStroke(new BasicStroke(1f));
            bg.setColor(focusColor1);
            bg.drawRoundRect(x1 - 1, y1 - 1, w1 + 1, h1 + 1, cornerWidth + 1, cornerHeight + 1);
            // The inner rectangle sits 2 pixels in and is 5 pixels smaller, so it is drawn only
            // when there is room.
            if (w1 > 8 && h1 > 8) {
                bg.setStroke(new BasicStroke(1f));
                bg.setColor(white60);
                bg.drawRoundRect(x1 + 2, y1 + 2, w1 - 5, h1 - 5, cornerWidth, cornerHeight);

                // Dashes of 2 pixels with gaps of 2 pixels, a miter limit of 10, and butt caps.
                Stroke s = new BasicStroke(1.0f,
                        BasicStroke.CAP_BUTT,
                        BasicStroke.JOIN_MITER,
                        10.0f, new float[]{2.0F, 2.0F},
                        0f);
                bg.setStroke(s);
                bg.setColor(black120);
                bg.drawRoundRect(x1 + 2, y1 + 2, w1 - 5, h1 - 5, cornerWidth, cornerHeight);
            }

            bg.setStroke(new BasicStroke(1f));


            g.drawImage(vBuffer, x, y, null);

            vBuffer.flush();
            bg.dispose();
        }
    }

    /**
     * Painter used outside Nimbus on Mac. Its outline inset is two pixels at the bottom and one
     * elsewhere. Its gloss runs from bright white150 at the top, through white10 near mid-height,
     * to white90 at the very bottom.
     */
    private static class MacButtonPainter {
        private static int ARCH_WIDTH = ColoredButtonUtil.ARCH_WIDTH;
        private static int ARCH_HEIGHT = ColoredButtonUtil.ARCH_HEIGHT;
        private static Insets outlineInsets = new Insets(1, 1, 2, 1);
        private static final Color[] OUTLINECOLORS = new Color[]{black120, black100};
        private static final float[] highlightFractions = new float[]{0.0f, 0.1f, 0.53f, 0.55f, 0.98f};
        private static final Color[] highlightColors = new Color[]{white150, white70, white10, black0, white90};
        private static final float[] spinnerHighlightFractions = new float[]{0.0f, 0.5f};
        private static final float[] spinnerShadowFractions = new float[]{0.0f, 0.6f, 1.0f};
        private static final Color[] spinnerHighlightColors = new Color[]{white40, white0};
        private static final Color[] spinnerShadowColors = new Color[]{black0, black30, black0};


        /**
         * Same layering as the Windows painter, but with a black10 shadow outline, the Mac gloss,
         * and OUTLINECOLORS for the edge. The gloss is skipped when flat.
         */
        public static void paintButton(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, boolean isEnabled, HashMap<String, Object> customSettings) {

            int cornerHeight = ARCH_HEIGHT;
            int cornerWidth = ARCH_WIDTH;
            if (!LookAndFeelUtil.isFlat()) {
                // shallow out the corners of a component that is not very tall
                if (vHeight < ARCH_HEIGHT * 2) {
                    cornerHeight = vHeight / 2;
                    cornerWidth = vHeight / 2;
                }
            }
            buttonColor = adjustButtonColor(buttonColor);

            int x1 = outlineInsets.left;
            int y1 = outlineInsets.right;
            int w1 = vWidth - outlineInsets.left - outlineInsets.right;
            int h1 = vHeight - outlineInsets.top - outlineInsets.bottom;

            // relative coords of fill rectangle inside generated 'vert' rectangle
            int fillX = x1 + 1;
            int fillY = y1 + 1;
            int fillW = w1 - 2;
            int fillH = h1 - 2;

            if (!drawOutline) {
                x1 = 0;
                y1 = 0;
                w1 = vWidth;
                h1 = vHeight;
                fillX = 0;
                fillY = 0;
                fillW = vWidth;
                // Mac fuzz factor:
                fillH = vHeight - 1;
            }
            BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imageBuffer.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // Outline
            if (drawOutline) {
                g2d.setColor(black10);
                // The Mac shadow outline is only black10, fainter than the black40 used by the
                // other painters.
                g2d.drawRoundRect(x1 + 1, y1 + 1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
            }

            // fill base button color
            g2d.setPaint(buttonColor);
            if (cornerWidth >= 2 && cornerHeight >= 2) {
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth - 2, cornerHeight - 2);
            } else {
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            // Mouseover tint
            if (mouseOver) {
                g2d.setColor(getRolloverColor(buttonColor));
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            boolean doFlat = LookAndFeelUtil.isFlat();
            if (!doFlat) {
                // paint button gradient
                paintGradient(g2d, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight, false);
            }

            // Outline edge
            if (drawOutline) {
                Color[] outlineColors = OUTLINECOLORS;
                if (!isEnabled) {
                    outlineColors = lineColorsFade;
                }
                // The outline gradient starts at y = 1 rather than at y1.
                LinearGradientPaint borderPaint = new LinearGradientPaint(0, 1, 0, h1, lineFractions, outlineColors);
                g2d.setPaint(borderPaint);
                g2d.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
            }

            g.drawImage(imageBuffer, x, y, null);
        }


        /**
         * Pressed Mac buttons take their outline colors from the Nimbus pressed pair. They pass
         * the fill rectangle, not the outline rectangle, to the overlays.
         */
        public static void paintButtonPressed(Graphics g, Color buttonColor, int vWidth, int vHeight, boolean drawOutline, boolean mouseOver, HashMap<String, Object> customSettings) {

            int cornerHeight = ARCH_HEIGHT;
            int cornerWidth = ARCH_WIDTH;
            if (!LookAndFeelUtil.isFlat()) {
                // shallow out the corners of a component that is not very tall
                if (vHeight < ARCH_HEIGHT * 2) {
                    cornerHeight = vHeight / 2;
                    cornerWidth = vHeight / 2;
                }
            }

            buttonColor = adjustButtonColor(buttonColor);

            int x1 = outlineInsets.left;
            int y1 = outlineInsets.right;
            int w1 = vWidth - outlineInsets.left - outlineInsets.right;
            int h1 = vHeight - outlineInsets.top - outlineInsets.bottom;

            // relative coords of fill rectangle inside generated 'vert' rectangle
            int fillX = x1 + 1;
            int fillY = y1 + 1;
            int fillW = w1 - 2;
            int fillH = h1 - 2;

            if (!drawOutline) {
                x1 = 0;
                y1 = 0;
                w1 = vWidth;
                h1 = vHeight;
                fillX = 0;
                fillY = 0;
                fillW = vWidth;
                // Mac fuzz factor:
                fillH = vHeight - 1;
            }

            BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D bg = imageBuffer.createGraphics();
            bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            // pressed edge hightlight
            if (drawOutline) {
                bg.setPaint(new LinearGradientPaint(0, 0, 0, vHeight, pressedEdgeHighlightFractions, pressedEdgeHighlightColors));
                bg.drawRoundRect(x1 - 1, y1 + 1, w1 + 1, h1 - 1, cornerWidth, cornerHeight);
            }

            // fill base button color
            bg.setPaint(buttonColor);
            if (cornerWidth >= 2 && cornerHeight >= 2) {
                bg.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth - 2, cornerHeight - 2);
            } else {
                bg.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            // Mouseover tint
            if (mouseOver) {
                bg.setColor(ColoredButtonUtil.getRolloverColor(buttonColor));
                bg.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            boolean doFlat = LookAndFeelUtil.isFlat();
            if (!doFlat) {
                // paint button gradient
                paintGradient(bg, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight, true);
            } else {
                paintPushedFlat(bg, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);
            }

            // Outline edge
            if (drawOutline) {
                Color[] outlineColors = pressedLineColorsNimbus;
                LinearGradientPaint borderPaintClick = new LinearGradientPaint(0, 1, 0, vHeight, lineFractions, outlineColors);
                bg.setPaint(borderPaintClick);
                bg.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
            }

            g.drawImage(imageBuffer, 0, 0, null);
        }

        /**
         * Same geometry as the Nimbus spinner. Its gradient is never dimmed for flat and uses
         * fixed arrays that are never modified.
         */
        public static void paintBigSpinnerButton(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean mouseOver, boolean isUpButton) {

            buttonColor = adjustButtonColor(buttonColor);

            // make the button triangle into an arrow and fill it
            int x1 = 2;
            int y1 = 1;
            int w1 = vWidth - 3;
            int h1 = vHeight - 2;

            BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = imageBuffer.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            final Shape outlineShape = getBigSpinnerButtonShape(x1, y1, w1, h1, isUpButton, true);
            final Shape outlineShapeDropShadow = getBigSpinnerButtonShape(x1, y1 + 1, w1, h1, isUpButton, true);
            final Shape fillShape = getBigSpinnerButtonShape(x1 + 1, y1 + 1, w1 - 2, h1 - 2, isUpButton, false);

            Shape clip = g2d.getClip();

            g2d.setColor(black40);
            g2d.draw(outlineShapeDropShadow);


            g2d.setPaint(buttonColor);
            g2d.fill(fillShape);

            if (mouseOver) {
                g2d.setColor(getRolloverColor(buttonColor));
                g2d.fill(fillShape);
            }

            g2d.setClip(fillShape);
            paintBigSpinnerButtonGradient(g2d, x1, y1, w1, h1);
            g2d.setClip(clip);


            // Outline edge
            LinearGradientPaint borderPaint = new LinearGradientPaint(x1, y1, x1, y1 + h1, lineFractions, isUpButton ? spinnerLineColorsUp : spinnerLineColorsDown);
            g2d.setPaint(borderPaint);
            g2d.draw(outlineShape);

            g.drawImage(imageBuffer, x, y, null);
        }

        protected static void paintBigSpinnerButtonGradient(Graphics2D g2d, int x, int y, int w, int h) {

            if (w < 10 || h < 10) {
                return;
            }

            // gradient effect
            LinearGradientPaint overPaint = new LinearGradientPaint(x, y, x, y + h, spinnerHighlightFractions, spinnerHighlightColors);
            g2d.setPaint(overPaint);
            g2d.fillRect(x, y, w, h);

            // gradient effect
            overPaint = new LinearGradientPaint(x, y, x, y + h, spinnerShadowFractions, spinnerShadowColors);
            g2d.setPaint(overPaint);
            g2d.fillRect(x, y, w, h);
        }

        /**
         * The gradients run from y = 0 to fillH in image coordinates rather than from fillY. For a
         * fill starting at y 2, the bands therefore sit two pixels higher than the fill.
         */
        private static void paintGradient(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH, int arcW, int arcH, boolean isPushed) {
            if (fillW == 0 || fillH < 6) {
                return;
            }

            // paint button gradient
            if (isPushed) {
                g2d.setColor(black30);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);

                // gradient effect
                LinearGradientPaint overPaint = new LinearGradientPaint(0, 0, 0, fillH, highlightFractions, highlightColors);
                g2d.setPaint(overPaint);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);

                g2d.setColor(black40);
                g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, arcW - 2, arcH - 2);

                g2d.setColor(black10);
                g2d.drawRoundRect(fillX + 1, fillY + 1, fillW - 3, fillH - 3, arcW - 2, arcH - 2);

                Shape clip = g2d.getClip();
                RoundRectangle2D.Float roundRectangle2D = new RoundRectangle2D.Float(fillX, fillY, fillW, fillH, arcW, arcH);

                g2d.setClip(roundRectangle2D);

                // pressed button effect shadow
                g2d.setColor(black30);
                g2d.drawLine(fillX, fillY, fillX + fillW, fillY);
                g2d.setColor(black20);
                g2d.drawLine(fillX, fillY + 1, fillX + fillW, fillY + 1);
                g2d.setColor(black10);
                g2d.drawLine(fillX, fillY + 2, fillX + fillW, fillY + 2);

                g2d.setClip(clip);
            } else {
                // gradient effect
                LinearGradientPaint overPaint = new LinearGradientPaint(0, 0, 0, fillH, highlightFractions, highlightColors);
                g2d.setPaint(overPaint);
                g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);
            }
        }

        private static void paintPushedFlat(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH, int arcW, int arcH) {
            if (fillW == 0 || fillH < 6) {
                return;
            }

            g2d.setColor(black30);
            g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);
            g2d.setColor(black20);
            g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, arcW - 2, arcH - 2);

            Shape clip = g2d.getClip();
            RoundRectangle2D.Float roundRectangle2D = new RoundRectangle2D.Float(fillX, fillY, fillW, fillH, arcW, arcH);

            g2d.setClip(roundRectangle2D);

            // pressed button effect shadow
            g2d.setColor(black20);
            g2d.drawLine(fillX, fillY, fillX + fillW, fillY);
            g2d.setColor(black10);
            g2d.drawLine(fillX, fillY + 1, fillX + fillW, fillY + 1);

            g2d.setClip(clip);
        }

        /**
         * Builds a soft glow from three strokes, all centred on the same outline: width 5 at alpha
         * 50, width 3 at alpha 100, and 1 pixel in focusColor itself. The glow fades over about
         * two and a half pixels on either side of the line.
         */
        public static void paintFocus(Graphics g, Color focusColor, int x, int y, int vWidth, int vHeight, int biggestStroke) {
            int cornerHeight = ARCH_HEIGHT;
            int cornerWidth = ARCH_WIDTH;
            if (!LookAndFeelUtil.isFlat()) {
                // shallow out the corners of a component that is not very tall
                if (vHeight < ARCH_HEIGHT * 2) {
                    cornerHeight = vHeight / 2;
                    cornerWidth = vHeight / 2;
                }
            }

            int x1 = outlineInsets.left;
            int y1 = outlineInsets.right;
            int w1 = vWidth - outlineInsets.left - outlineInsets.right;
            int h1 = vHeight - outlineInsets.top - outlineInsets.bottom;

            BufferedImage vBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            Graphics2D bg = vBuffer.createGraphics();
            bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


            Color focusColor2 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 100);
            Color focusColor3 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 50);

            bg.setStroke(new BasicStroke(5f));
            bg.setColor(focusColor3);
            bg.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);

            bg.setStroke(new BasicStroke(3f));
            bg.setColor(focusColor2);
            bg.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);

            bg.setStroke(new BasicStroke(1f));
            bg.setColor(focusColor);
            bg.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);

            g.drawImage(vBuffer, x, y, null);

            vBuffer.flush();
            bg.dispose();
        }
    }

    /**
     * Arrow shape with a rounded tip.
     */
    public static GeneralPath getBigSpinnerButtonShape(double x, double y, double w, double h, boolean isUpSpinner, boolean isOutline) {
        return getBigSpinnerButtonShape(x, y, w, h, isUpSpinner, isOutline, true);
    }

    /**
     * Builds a triangle pointing up (isUpSpinner) or down, with its base corners and tip softened
     * by quadratic curves. isOutline shrinks w and h by one so a one-pixel stroke stays inside the
     * requested box. isRounded, forced off when isMorganMarketsLAF() is true, starts the tip curve
     * 4 pixels either side of centre and 2 pixels in, instead of 2 and 1.
     */
    public static GeneralPath getBigSpinnerButtonShape(double x, double y, double w, double h, boolean isUpSpinner, boolean isOutline, boolean isRounded) {
        final int arcL = 2;
        final int arcM = 1;
        final int arcS = 0;

        // there is no rounded corner stuff on spinners in MJPM
        if (isMorganMarketsLAF()) {
            isRounded = false;
        }

        // Even-odd winding. The path is a single closed loop, so it fills the same as under
        // non-zero winding.
        GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);

        if (isOutline) {
            h -= 1;
            w -= 1;
        }

        if (isUpSpinner) {
            //        dx,dy  cx,cy
            //  ax,ay          bx,by
            //
            //
            //        ex,ey
            //  fx,fy
            double x1 = x;
            // Example (up, outline, box (0, 0, 20, 10)): w and h become 19 and 9, and the tip is
            // at (9.5, 0). The base runs from (2, 9) to (17, 9) and the right corner curves up to
            // (17, 7). The rounded tip runs from (13.5, 2) around (9.5, 0) to (5.5, 2).
            double y1 = y + h;
            double x2 = x + w;
            double y2 = y + h;
            double x3 = x + w / 2;
            double y3 = y;

            double ax = x1 + arcL;
            double ay = y1;
            double bx = x2 - arcL;
            double by = y2;

            double cx = x2 - arcL;
            double cy = y2 - arcL;
            double dx = x3 + arcL;
            double dy = y3 + arcM;
            double ex = x3 - arcL;
            double ey = y3 + arcM;

            if (isRounded) {
                dx = x3 + 4;
                dy = y3 + 2;
                ex = x3 - 4;
                ey = y3 + 2;
            }

            double fx = x1 + arcL;
            double fy = y1 - arcL;

            path.moveTo(ax, ay);
            path.lineTo(bx, by);
            // Each quadTo uses the true corner, nudged outward by arcM horizontally, as its
            // control point. The curve bends toward the corner without reaching it.
            path.quadTo(x2 + arcM, y2 - arcS, cx, cy);
            path.lineTo(dx, dy);
            path.quadTo(x3, y3, ex, ey);
            path.lineTo(fx, fy);
            path.quadTo(x1 - arcM, y1 - arcS, ax, ay);
            path.closePath();
        } else {
            //  ax,ay          bx,by
            //        dx,dy  cx,cy
            //
            //        ex,ey
            //  fx,fy
            double x1 = x;
            // Mirror image: the base is the top edge at y, the tip sits at y + h, and every
            // vertical offset changes sign.
            double y1 = y;
            double x2 = x + w;
            double y2 = y;
            double x3 = x + w / 2;
            double y3 = y + h;

            double ax = x1 + arcL;
            double ay = y1;
            double bx = x2 - arcL;
            double by = y2;
            double cx = x2 - arcL;
            double cy = y2 + arcL;
            double dx = x3 + arcL;
            double dy = y3 - arcM;
            double ex = x3 - arcL;
            double ey = y3 - arcM;

            if (isRounded) {
                dx = x3 + 4;
                dy = y3 - 2;
                ex = x3 - 4;
                ey = y3 - 2;
            }
            double fx = x1 + arcL;
            double fy = y1 + arcL;

            path.moveTo(ax, ay);
            path.lineTo(bx, by);
            path.quadTo(x2 + arcM, y2 + arcS, cx, cy);
            path.lineTo(dx, dy);
            path.quadTo(x3, y3, ex, ey);
            path.lineTo(fx, fy);
            path.quadTo(x1 - arcM, y1 + arcS, ax, ay);
            path.closePath();
        }
        return path;
    }

    public static Color getFocusColor() {
        return ViewDefaults.getFocusColor();
    }

    /**
     * Integer brightness estimate with weights of 3/8 red, 4/8 green and 1/8 blue, divided by a
     * shift; the result is 0..255. Example: pure red (255, 0, 0) gives 765 >> 3 = 95, and white
     * gives 2040 >> 3 = 255.
     */
    public static int getLuminence(Color color) {
        int red = color.getRed();
        int blue = color.getBlue();
        int green = color.getGreen();
        return (red + red + red + green + green + green + green + blue) >> 3;
    }

    /**
     * Like getLuminence but weighted 2/8 red, 5/8 green, 1/8 blue. Example: pure red gives 510 >>
     * 3 = 63.
     */
    public static int getLuminence2(Color color) {
        int red = color.getRed();
        int blue = color.getBlue();
        int green = color.getGreen();
        return (red + red + green + green + green + green + green + blue) >> 3;
    }

    /**
     * Pulls near-white colors (every channel above 228) down to at most 228 per channel. Pushes
     * near-black colors (every channel below 24) up to at least 24. Example: (240, 250, 235)
     * becomes (228, 228, 228), and (0, 10, 5) becomes (24, 24, 24). A replaced color is built from
     * RGB only and so is opaque; other colors pass through unchanged.
     */
    private static Color adjustButtonColor(Color buttonColor) {
        if (isWhite(buttonColor)) {
            buttonColor = new Color(Math.min(buttonColor.getRed(), 228), Math.min(buttonColor.getGreen(), 228), Math.min(buttonColor.getBlue(), 228));
        }
        if (isBlack(buttonColor)) {
            buttonColor = new Color(Math.max(buttonColor.getRed(), 24), Math.max(buttonColor.getGreen(), 24), Math.max(buttonColor.getBlue(), 24));
        }
        return buttonColor;
    }

    public static boolean isWhite(Color color) {
        // The comparisons are strict: a channel of exactly 228 does not count as white.
        return color.getRed() > 228 && color.getBlue() > 228 && color.getGreen() > 228;
    }

    public static boolean isBlack(Color color) {
        // A channel of exactly 24 does not count as black.
        return color.getRed() < 24 && color.getBlue() < 24 && color.getGreen() < 24;
    }


    // Renders a solo util button into an image by laying it out in a temporary panel.
    public static BufferedImage createUtilButtonStaticImage(SEGMENT buttonStyle, Image image,
                                                            Dimension minSize, Dimension prefSize,
                                                            Color buttonColor, boolean lastFrame) {

        // The button is always built as SOLO with forward animation. It starts on its last frame
        // when lastFrame is true.
        JXButton tempButton = createUtilButton(SEGMENT.SOLO, image, minSize, prefSize, buttonColor, false, lastFrame);
        tempButton.doLayout();

        // Placing the laid-out button at the top-left of an insets-free MigLayout panel sized to
        // prefSize lets the panel paint the button without it being on screen.
        JPanel panel = new JPanel(new MigLayout("insets 0"));
        panel.setOpaque(false);
        panel.setSize(prefSize);
        panel.setMinimumSize(minSize);

        panel.add(tempButton, "north, west");
        panel.doLayout();
        panel.setVisible(true);


        // Premultiplied ARGB keeps the button's transparent surroundings. The graphics context is
        // disposed once the panel has painted into it.
        BufferedImage computedImage = new BufferedImage(prefSize.width, prefSize.height, BufferedImage.TYPE_INT_ARGB_PRE);
        Graphics2D g2 = computedImage.createGraphics();
        panel.paint(g2);
        g2.dispose();

        return computedImage;
    }

    /**
     * Position of a utility button in a row. BEGIN and END get half-ellipse outlines, SEGMENT gets
     * a rectangle whose sides fall outside the button, and SOLO gets a circle with a radial fill.
     */
    public enum SEGMENT {
        BEGIN, SEGMENT, END, SOLO
    }

    public static JXButton createUtilButton(SEGMENT buttonStyle, Image image, Dimension minSize, Dimension prefSize) {
        // Defaults: black40 fill, forward animation, starting on the first frame.
        return createUtilButton(buttonStyle, image, minSize, prefSize, black40, false, false);
    }

    public static JXButton createUtilButton(SEGMENT buttonStyle, Image image, Dimension minSize, Dimension prefSize, Color color, boolean reverseAnimation) {
        return createUtilButton(buttonStyle, image, minSize, prefSize, color, reverseAnimation, false);
    }

    /**
     * Builds a borderless, transparent button whose whole look comes from a painter chain. The
     * chain holds an AlphaPainter wrapping the shaped, shadowed ShapePainter, then an
     * ImageInterpolatorPainter holding a darkened and a brightened copy of image. Hovering drives
     * the image painter's alpha up to 1 over DURATION, and leaving drives it back. With
     * reverseAnimation, the shape's alpha is animated as well.
     */
    public static JXButton createUtilButton(SEGMENT buttonStyle, Image image, Dimension minSize, Dimension prefSize, Color buttonColor, boolean reverseAnimation, boolean initToLastAnimationFrame) {

        JXButton button = new JXButton();

        button.setPreferredSize(prefSize);
        button.setMinimumSize(minSize);
        button.setBorder(BorderFactory.createEmptyBorder());
        button.setOpaque(false);
        button.setFocusPainted(false);
        button.setActionCommand(ShelfProperties.SHELF_PROPERTIES_CLICKED);

        // Non-SOLO shapes fill with the flat button color; SOLO replaces it with a radial
        // gradient.
        Paint paint = buttonColor;
        // Button color alpha scaled to 0..1. It is the target of the shape painter's animation
        // when reverseAnimation is set.
        float buttonAlfa = (buttonColor.getAlpha()) / 255.0f;

        // Opaque copy of the button color, used as the centre stop. The SOLO face is fully opaque
        // at its middle, takes the button's own alpha halfway out, and reaches black10 at radius
        // 1.0.
        Color hiLight = new Color(buttonColor.getRed(), buttonColor.getGreen(), buttonColor.getBlue());

        final Color[] radialColors = {hiLight, buttonColor, black10};
        final float[] radialFractions = {0, 0.5f, 1.0f};


        final Shape shape;

        switch (buttonStyle) {
            case BEGIN:
                shape = constructSegmentedBeginShape(prefSize, 2.1f);
                break;
            case END:
                shape = constructSegmentedEndShape(prefSize, 2.1f);
                break;
            case SEGMENT:
                shape = constructSegmentedShape(prefSize, 2.1f);
                break;
            default:
                shape = constructCircleShape(prefSize, 2.1f);
                Rectangle bounds = shape.getBounds();
                // The centre is at (width/2, width/2) and the radius is the full width. The
                // circle's edge therefore sits near the 0.5 stop (buttonColor), and the black10
                // stop lies outside the circle.
                paint = new RadialGradientPaint(bounds.width / 2f, bounds.width / 2f, bounds.width,
                        radialFractions, radialColors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
        }

        Rectangle arcBounds = shape.getBounds();

        // The icon edge length is two thirds of the shape's smaller bounding side. Example: a 30 x
        // 30 SOLO button has a 26.9 x 27.9 circle with bounds 27 x 28, so the image is scaled to
        // 18 x 18.
        final double imageSize = Math.min(arcBounds.getWidth(), arcBounds.getHeight()) / 1.5;

        // fgStartingAlpha is where the image painter's alpha starts: 0.05 normally, 0.9 with
        // reverseAnimation. bgStartingAlpha is applied only with reverseAnimation, where the shape
        // painter starts at 0.05 and animates to the button's alpha.
        float bgStartingAlpha = 0.05f;
        float fgStartingAlpha = 0.05f;
        if (!reverseAnimation) {
            bgStartingAlpha = buttonAlfa;
        } else {
            fgStartingAlpha = 0.9f;
        }

        ShapePainter borderPainter = new ShapePainter();
        borderPainter.setShape(shape);
        borderPainter.setFillPaint(paint);
        borderPainter.setAntialiasing(true);
        // 2.1 matches the lineWidth passed to the shape builders, which subtract it from the shape
        // size.
        borderPainter.setBorderWidth(2.1f);
        borderPainter.setBorderPaint(SYSTEM_OUTLINE_COLOR);


        // Two inner effects: a black shadow shifted 2 pixels down and a white one shifted half a
        // pixel up, both drawn inside the shape. The second setAreaEffects call, with both
        // effects, replaces the single-effect list set by the first.
        ShadowPathEffect shadow = new ShadowPathEffect();
        borderPainter.setAreaEffects(shadow);
        shadow.setEffectWidth(2);
        shadow.setBrushColor(Color.black);
        shadow.setShouldFillShape(true);
        shadow.setRenderInsideShape(true);
        shadow.setOffset(new Point2D.Float(0.0f, 2.0f));
        shadow.setBrushSteps(4);

        ShadowPathEffect shadow1 = new ShadowPathEffect();
        borderPainter.setAreaEffects(shadow, shadow1);
        shadow1.setEffectWidth(1);
        shadow1.setBrushColor(Color.white);
        shadow1.setShouldFillShape(true);
        shadow1.setRenderInsideShape(true);
        shadow1.setOffset(new Point2D.Float(0.0f, -.5f));
        shadow1.setBrushSteps(4);

        // When isMorganMarketsLAF() is true the alpha painter holds no painters, so only the image
        // is drawn.
        AlphaPainter<JXButton> fgAlphaPainter = new AlphaPainter<>();
        // no visible border in the Morgan Markets LAF
        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            fgAlphaPainter.setPainters(borderPainter);
        }
        if (reverseAnimation) {
            fgAlphaPainter.setAlpha(bgStartingAlpha);
        }

        // The primary is the image darkened by 0.3 and the secondary the image brightened by 0.3,
        // both scaled to imageSize. The animated alpha is set on the painter that holds both.
        BufferedImage bImage = ImageUtil.toBufferedImage(image);
        BufferedImage image1 = ImageUtil.decreaseBrightness(bImage, 0.3f);
        BufferedImage image2 = ImageUtil.increaseBrightness(bImage, 0.3f);
        BufferedImage primaryImage = ImageUtil.getFastestScaledInstance(image1, (int) imageSize, (int) imageSize);
        BufferedImage secondaryImage = ImageUtil.getFastestScaledInstance(image2, (int) imageSize, (int) imageSize);

        ImageInterpolatorPainter imagePainter = new ImageInterpolatorPainter();
        imagePainter.setPrimaryImage(primaryImage);
        imagePainter.setSecondaryImage(secondaryImage);
        // Starting on the last frame sets alpha to 1 now. The animator still runs from
        // fgStartingAlpha on the first hover.
        if (initToLastAnimationFrame) {
            imagePainter.setAlpha(ALPHA_MAX);
        } else {
            imagePainter.setAlpha(fgStartingAlpha);
        }

        CompoundPainter<JXButton> bgPainter = new CompoundPainter<>();
        // The order matters: the shape is painted first and the image over it.
        bgPainter.setPainters(fgAlphaPainter, imagePainter);

        button.setBackgroundPainter(bgPainter);

        // Repaints the button on every alpha change the animator makes, so each step of the fade
        // shows.
        imagePainter.addPropertyChangeListener("alpha", new UtilButtonPropertyChangeListener(button));
        Animator animator = createAnimator(imagePainter, fgStartingAlpha, ALPHA_MAX);
        // doForwardAlphaAnimation and doReverseAlphaAnimation find these animators later by
        // scanning the button's mouse listeners for AnimatingMouseAdapter.
        button.addMouseListener(new AnimatingMouseAdapter(animator));

        if (reverseAnimation) {
            Animator animator2 = createAnimator(fgAlphaPainter, bgStartingAlpha, buttonAlfa);
            button.addMouseListener(new AnimatingMouseAdapter(animator2));
        }

        return button;
    }

    public static JXButton createUtilButton(SEGMENT buttonStyle, Icon image, Dimension minSize, Dimension prefSize) {
        return createUtilButton(buttonStyle, image, minSize, prefSize, black40, false, false);
    }

    /**
     * Icon-based variant: the icon is given to the button and also painted by an
     * IconInterpolatorPainter. Unlike the Image version, it paints focus, enables rollover, and
     * keeps the button's border. While the pointer is over it, the shape's fill switches to the
     * look-and-feel rollover color.
     */
    public static JXButton createUtilButton(SEGMENT buttonStyle, Icon image, Dimension minSize, Dimension prefSize, Color buttonColor, boolean reverseAnimation, boolean initToLastAnimationFrame) {

        JXButton button = new JXButton(image);

        button.setPreferredSize(prefSize);
        button.setMinimumSize(minSize);
        button.setOpaque(false);
        button.setFocusPainted(true);
        button.setActionCommand(ShelfProperties.SHELF_PROPERTIES_CLICKED);

        button.setRolloverEnabled(true);

        // Read once, when the button is created.
        Paint focusPaint = LAFSettings.getRolloverColor();

        Paint paint = buttonColor;
        float buttonAlfa = (buttonColor.getAlpha()) / 255.0f;

        Color hiLight = new Color(buttonColor.getRed(), buttonColor.getGreen(), buttonColor.getBlue());

        Color[] radialColors = {hiLight, buttonColor, black10};
        final float[] radialFractions = {0, 0.5f, 1};


        final Shape shape;

        switch (buttonStyle) {
            case BEGIN:
                shape = constructSegmentedBeginShape(prefSize, 2.1f);
                break;
            case END:
                shape = constructSegmentedEndShape(prefSize, 2.1f);
                break;
            case SEGMENT:
                shape = constructSegmentedShape(prefSize, 2.1f);
                break;
            default:
                shape = constructCircleShape(prefSize, 2.1f);
                Rectangle bounds = shape.getBounds();
                paint = new RadialGradientPaint(bounds.width / 2f, bounds.width / 2f, bounds.width,
                        radialFractions, radialColors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
        }
        final Paint finalPaint = paint;
        Rectangle arcBounds = shape.getBounds();
        // Shrinks the icon area by a further 10% and rounds it to an even size. Example: bounds of
        // 27 x 28 give 18 * 0.9 = 16.2, so 16.
        double imageSize = Math.min(arcBounds.getWidth(), arcBounds.getHeight()) / 1.5;
        imageSize *= 0.9f;

        int size = (int) imageSize;
        // An odd size loses one pixel; for example, 17 becomes 16.
        if ((size & 1) != 0) {
            size--;
        }
        Dimension imageDim = new Dimension(size, size);
        // Only SVGIcon instances are resized; other icons keep their own size.
        if (image instanceof SVGIcon) {
            SVGIcon svgicon = (SVGIcon) image;
            svgicon.setPreferredSize(imageDim);
        }

        float bgStartingAlpha = 0.05f;
        float fgStartingAlpha = 0.05f;
        if (!reverseAnimation) {
            bgStartingAlpha = buttonAlfa;
        } else {
            fgStartingAlpha = 0.9f;
        }

        final ShapePainter borderPainter = new ShapePainter();
        borderPainter.setShape(shape);
        borderPainter.setFillPaint(paint);
        borderPainter.setAntialiasing(true);
        borderPainter.setBorderWidth(2.1f);
        borderPainter.setBorderPaint(SYSTEM_OUTLINE_COLOR);

        ShadowPathEffect shadow = new ShadowPathEffect();
        borderPainter.setAreaEffects(shadow);
        shadow.setEffectWidth(2);
        shadow.setBrushColor(Color.black);
        shadow.setShouldFillShape(true);
        shadow.setRenderInsideShape(true);
        shadow.setOffset(new Point2D.Float(0.0f, 2.0f));
        shadow.setBrushSteps(4);

        ShadowPathEffect shadow1 = new ShadowPathEffect();
        borderPainter.setAreaEffects(shadow, shadow1);
        shadow1.setEffectWidth(1);
        shadow1.setBrushColor(Color.white);
        shadow1.setShouldFillShape(true);
        shadow1.setRenderInsideShape(true);
        shadow1.setOffset(new Point2D.Float(0.0f, -.5f));
        shadow1.setBrushSteps(4);

        AlphaPainter<JXButton> fgAlphaPainter = new AlphaPainter<>();
        // no visible border in the Morgan Markets LAF
        if (!LookAndFeelUtil.isMorganMarketsLAF()) {
            fgAlphaPainter.setPainters(borderPainter);
        }
        if (reverseAnimation) {
            fgAlphaPainter.setAlpha(bgStartingAlpha);
        }

        Icon secondaryIcon = image;
        if (image instanceof NSVGIcon) {
            try {
                NSVGIcon svgIcon = (NSVGIcon) image;
                NSVGIcon secondary = new NSVGIcon(svgIcon.getSvgURI().toURL());
                secondary.setSvgUniverse(svgIcon.getSvgUniverse());
                // The secondary draws the primary's diagram, colors included, sized at imageSize / 0.9,
                // undoing the 0.9 shrink. Example: 12.6 becomes 14, so the hover frame shows a
                // slightly larger icon. If loading throws, the secondary stays the primary icon.
                secondary.setPreferredSize(new Dimension((int) (imageSize / 0.9), (int) (imageSize / 0.9)));
                secondaryIcon = secondary;
            } catch (Exception e) {
            }
        }

        IconInterpolatorPainter imagePainter = new IconInterpolatorPainter();
        imagePainter.setPrimaryImage(image);
        imagePainter.setSecondaryImage(secondaryIcon);
        if (initToLastAnimationFrame) {
            imagePainter.setAlpha(ALPHA_MAX);
        } else {
            imagePainter.setAlpha(fgStartingAlpha);
        }

        CompoundPainter<JXButton> bgPainter = new CompoundPainter<>();
        bgPainter.setPainters(fgAlphaPainter, imagePainter);

        button.setBackgroundPainter(bgPainter);

        imagePainter.addPropertyChangeListener("alpha", new UtilButtonPropertyChangeListener(button));
        Animator animator = createAnimator(imagePainter, fgStartingAlpha, ALPHA_MAX);
        button.addMouseListener(new AnimatingMouseAdapter(animator));

        if (reverseAnimation) {
            Animator animator2 = createAnimator(fgAlphaPainter, bgStartingAlpha, buttonAlfa);
            button.addMouseListener(new AnimatingMouseAdapter(animator2));
        }


        // Switches only the fill paint; the alpha animators run alongside through their own
        // listeners. finalPaint holds the normal fill, which is the radial gradient for SOLO.
        button.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                super.mouseEntered(e);
                borderPainter.setFillPaint(focusPaint);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                borderPainter.setFillPaint(finalPaint);
            }
        });
        return button;
    }


    /**
     * Open 180-degree arc from 270 through 0 to 90 degrees: the right half of an ellipse whose
     * frame starts half a width left of the button and is almost twice its width. Example: a 40 x
     * 24 button gives the frame (-20, 0, 77.9, 21.9).
     */
    private static Shape constructSegmentedEndShape(Dimension bounds, float lineWidth) {
        double startX = -bounds.getWidth() / 2.0;
        double startY = 0;
        double endX = (bounds.getWidth() * 2.0) - lineWidth;
        double endY = bounds.getHeight() - lineWidth;

        Arc2D.Double arc = new Arc2D.Double(startX, 0, endX, endY, 270, 180, Arc2D.OPEN);
        return arc;
    }

    /**
     * Rectangle starting lineWidth left of the button and lineWidth * 4 wider than it. Its left
     * and right edges lie outside the button, so only the top and bottom edges show. Example: 40 x
     * 24 gives (-2.1, 0, 48.4, 21.9).
     */
    private static Shape constructSegmentedShape(Dimension bounds, float lineWidth) {
        double startX = -lineWidth;
        double startY = 0;
        double endX = bounds.getWidth() + lineWidth * 4;
        double endY = bounds.getHeight() - lineWidth;

        Rectangle2D.Double rShape = new Rectangle2D.Double(startX, 0, endX, endY);
        return rShape;
    }

    /**
     * Left half (90 to 270 degrees) of an ellipse framed at (width/2, 0), with a width of 2 *
     * width - lineWidth. Example: 40 x 24 gives the frame (20, 0, 77.9, 21.9).
     */
    private static Shape constructSegmentedBeginShape(Dimension bounds, float lineWidth) {
        double startX = bounds.getWidth() / 2.0;
        double startY = 0;
        double endX = (bounds.getWidth() * 2.0f) - lineWidth;
        double endY = bounds.getHeight() - lineWidth;

        Arc2D.Double arc = new Arc2D.Double(startX, 0, endX, endY, 90, 180, Arc2D.OPEN);
        return arc;
    }

    /**
     * Full 360-degree arc sized from the width alone: width - lineWidth - 1 across and width -
     * lineWidth tall. Example: width 30 gives 26.9 x 27.9.
     */
    private static Shape constructCircleShape(Dimension bounds, float lineWidth) {
        Arc2D.Double arc = new Arc2D.Double(0, 0, bounds.width - lineWidth - 1, bounds.width - lineWidth, 0.0f, 360.0f, Arc2D.OPEN);
        return arc;
    }

    /**
     * Runs every animator attached through an AnimatingMouseAdapter forward, as if the pointer had
     * entered. With reverseAnimation, that includes both the image and the shape animators.
     */
    public static void doForwardAlphaAnimation(JXButton button) {
        MouseListener[] mListeners = button.getMouseListeners();
        for (MouseListener ml : mListeners) {
            if (ml instanceof AnimatingMouseAdapter) {
                doForwardAlphaAnimation(((AnimatingMouseAdapter) ml).animator);
            }
        }

    }

    /**
     * Runs each attached animator backward through AnimationFactory, as if the pointer had left.
     */
    public static void doReverseAlphaAnimation(JXButton button) {
        MouseListener[] mListeners = button.getMouseListeners();
        for (MouseListener ml : mListeners) {
            if (ml instanceof AnimatingMouseAdapter) {
                AnimationFactory.doReverseAnimation(((AnimatingMouseAdapter) ml).animator);
            }
        }
    }

    /**
     * If a run is already under way, its current timing fraction becomes the new start, so a
     * change of direction mid-fade continues from the current point instead of jumping. Otherwise
     * the run starts from 0. Example: a run stopped at fraction 0.4 resumes forward from 0.4.
     */
    private static void doForwardAlphaAnimation(Animator animator) {
        if (animator.isRunning()) {
            float f = animator.getTimingFraction();
            animator.stop();
            animator.setStartFraction(f);
        } else {
            animator.setStartFraction(0.0f);
        }
        animator.setStartDirection(Animator.Direction.FORWARD);
        animator.start();
    }

    /**
     * PropertySetter calls the object's alpha setter between the two key values over DURATION ms,
     * starting forward. The target therefore needs a setAlpha setter that the timing framework can
     * call with these Float values.
     */
    private static Animator createAnimator(Object object, float alphaMin, float alphaMax) {
        Float[] alphaList = new Float[]{alphaMin, alphaMax};
        KeyValues<Float> keyValues = KeyValues.create(alphaList);
        KeyFrames keyFrames = new KeyFrames(keyValues);
        Animator animator = PropertySetter.createAnimator(DURATION, object, "alpha", keyFrames);
        animator.setStartDirection(Animator.Direction.FORWARD);
        return animator;
    }

    /**
     * Ties one animator to hover: entering runs it forward and leaving runs it backward. It reacts
     * only to events from an enabled JButton, so a disabled button keeps whatever alpha it has.
     */
    private static class AnimatingMouseAdapter extends MouseAdapter {
        final Animator animator;

        public AnimatingMouseAdapter(Animator animator) {
            this.animator = animator;
        }

        public void mouseEntered(MouseEvent e) {
            Object sourceObj = e.getSource();
            if (sourceObj instanceof JButton) {
                if (((JButton) sourceObj).isEnabled()) {
                    ColoredButtonUtil.doForwardAlphaAnimation(animator);
                }
            }
        }

        public void mouseExited(MouseEvent e) {
            Object sourceObj = e.getSource();
            if (sourceObj instanceof JButton) {
                if (((JButton) sourceObj).isEnabled()) {
                    AnimationFactory.doReverseAnimation(animator);
                }
            }
        }
    }

    private static class UtilButtonPropertyChangeListener implements PropertyChangeListener {
        final JXButton button;

        public UtilButtonPropertyChangeListener(JXButton button) {
            this.button = button;
        }

        /**
         * Registered on the image painter's alpha property; it repaints its button on each change.
         */
        public void propertyChange(PropertyChangeEvent evt) {
            if (button != null) {
                button.repaint();
            }
        }
    }

    /**
     * Draws a round spot in buttonColor, outlined with a 1.2-pixel stroke in the toolbar
     * foreground color, into a square ARGB image of sizeIn. The circle is shrunk by a scaled 4
     * pixels, forced to an even size, and placed at offset (1, 2).
     */
    public static BufferedImage createSpotImage(int sizeIn, Color buttonColor) {
        int size = sizeIn;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2 = image.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f));
        Paint paint = buttonColor;

        Color hiLight = GraphicUtil.interpolate(buttonColor, white170, 0.25f);

        Color[] radialColors = {hiLight, buttonColor, buttonColor.brighter()};

        int x = 1;
        int y = 2;
        // Example, at a scale where deriveSize(4) is 4: sizeIn 21 gives 17, which is rounded up to
        // the even 18.
        int delta = ScaleUtil.deriveSize(4);
        size -= delta;

        if ((size & 1) != 0) {
            size++;
        }

        if (!LookAndFeelUtil.isFlat()) {
            //highlight
            g2.fillOval(x + 1, y + 1, size - 1, size - 1);
        }
        g2.setPaint(paint);
        //face
        g2.fillOval(x + 1, y + 1, size - 1, size - 1);

        g2.setPaint(LAFSettings.getToolBarFgColor());
        Stroke s = new BasicStroke(1.2f);
        g2.setStroke(s);
        g2.drawOval(x, y, size, size);

        g2.dispose();

        return image;
    }


    /**
     * Draws a lens-shaped groove: a dark half bulging left of dividerX and a light half bulging
     * right, each a quadratic curve whose control point is halfArcWidth away at mid-height.
     * black40 caps extend two pixels beyond each side at the top and bottom. Example: width 4 puts
     * the controls 2 pixels out, so each bulge peaks 1 pixel from the centre line.
     */
    public static void paintVerticalDivider(Graphics g, int dividerX, int dividerY, int dividerW, int dividerH) {

        final Color shadowColor = black120;
        final Color highlightColor = white150;

        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Fallback for boxes under 3 wide or 6 high: a single shadow line from dividerY down
        // dividerH pixels.
        if (dividerW < 3 || dividerH < 6) {
            g2.setColor(shadowColor);
            g2.drawLine(dividerX, dividerY, dividerX, dividerY + dividerH - 1);
            return;
        }

        double halfArcWidth = dividerW / 2d;

        {
            double x = dividerX;
            double y0 = dividerY;
            double bottomY = dividerY + dividerH;
            // dividerH / 2 is integer division, so an odd height puts the bulge's midpoint half a
            // pixel above the true centre.
            double cy = dividerY + dividerH / 2;


            GeneralPath gp = new GeneralPath();
            gp.moveTo(x, y0);
            // closePath adds the straight line back up dividerX, so the filled area lies between
            // the curve and that line.
            gp.quadTo(x - halfArcWidth, cy, x, bottomY);
            gp.closePath();
            g2.setColor(shadowColor);
            g2.fill(gp);

            gp.reset();
            gp.moveTo(x, y0);
            gp.quadTo(x + halfArcWidth, cy, x, bottomY);
            gp.closePath();
            g2.setColor(highlightColor);
            g2.fill(gp);

            g2.setColor(ColorConstants.black40);
            // The caps run from two pixels left of dividerX to two pixels past dividerX +
            // dividerW, one at dividerY - 1 and one at dividerY + dividerH.
            int x1 = dividerX - 2;
            int x2 = dividerX + dividerW + 2;
            int y1 = dividerY - 1;
            int y2 = dividerY + dividerH;
            g2.drawLine(x1, y1, x2, y1);
            g2.drawLine(x1, y2, x2, y2);

        }

    }

    public static JComponent getVerticalSpinnerDivider() {
        // Plain divider, not a table cell.
        return new VerticalDivider(false);
    }

    public static JComponent getVerticalSpinnerDivider(boolean isTableCell) {
        return new VerticalDivider(isTableCell);
    }

    /**
     * Label that paints a three-line vertical groove at its horizontal centre, from y 1 to height
     * - 2: black40 in the middle, black10 to its left and white10 to its right. Its preferred and
     * minimum width is 3 and it can stretch to any height. As a table cell it adds short caps,
     * black100 above and black150 below.
     */
    private static class VerticalDivider extends JLabel {

        private static final int WIDTH = 3;

        private boolean isTableCell = false;

        public VerticalDivider(boolean isTableCell) {
            this.isTableCell = isTableCell;
        }

        public Dimension getPreferredSize() {
            return new Dimension(WIDTH, 10);
        }

        public Dimension getMinimumSize() {
            return new Dimension(WIDTH, 10);
        }

        public Dimension getMaximumSize() {
            return new Dimension(WIDTH, Integer.MAX_VALUE);
        }

        public void paintComponent(Graphics g) {
            super.paintComponent(g);

            int w = getWidth();
            int h = getHeight();
            // Example: width 3 gives x = 1, so the three lines fall on columns 0, 1 and 2.
            int x = w / 2;
            // Nothing is drawn when there is no width or the height is under 3 pixels.
            if (w == 0 || h < 3) {
                return;
            }
            int y1 = 1;
            int y2 = h - 2;

            g.setColor(ColorConstants.black40);
            g.drawLine(x, y1, x, y2);
            g.setColor(ColorConstants.black10);
            g.drawLine(x - 1, y1, x - 1, y2);

            g.setColor(ColorConstants.white10);
            g.drawLine(x + 1, y1, x + 1, y2);

            if (isTableCell) {
                g.setColor(ColorConstants.black100);
                g.drawLine(x - 1, y1 - 1, x + 1, y1 - 1);
                g.setColor(ColorConstants.black150);
                g.drawLine(x - 1, y2 + 1, x + 1, y2 + 1);
            }
        }
    }

    private static Color getRolloverColor(Color buttonColor) {
        // The hover tint for every painter comes from LAFSettings alone.
        return LAFSettings.getRolloverColor();
    }

    private static boolean isMorganMarketsLAF() {
        return LookAndFeelUtil.isMorganMarketsLAF();
    }

    private static boolean isFlatLAF() {
        return LookAndFeelUtil.isFlat();
    }
}
