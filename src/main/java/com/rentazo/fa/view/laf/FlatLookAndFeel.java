/*
 * Paints flat, lightly shaded Swing controls on top of the Nimbus-based painter base: buttons,
 * toggle buttons, check box icons, text, formatted and password fields, spinners, combo boxes and
 * scroll bars. The constructor registers which painting hooks this class takes over.
 * initUIDefaults derives button, spinner and focus colors from the theme and stores them in
 * UIDefaults and static fields. Each public paint method picks a color from LAFSettings or the
 * component and adjusts it for disabled, rollover, pressed and focus state. It then hands that
 * color to shared private helpers, several of which draw into an off-screen ARGB image that is
 * copied onto the caller's Graphics.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.common.ui.ColorConstants;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Path2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.CellRendererPane;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.text.JTextComponent;

public class FlatLookAndFeel extends LAFNimbusPainters {

    /**
     * Opacity of the shading gradients on enabled raised buttons; focus labels, combo boxes and
     * disabled buttons get lower values chosen in paintButtonInternal.
     */
    private static final float GRADIENT_ALPHA = 0.9f;
    /**
     * Opacity used for text-field shadows and outlines and for the spinner editor outline, so
     * those edges stay soft over any background.
     */
    private static final float OUTLINE_ALPHA = 0.4f;
    /**
     * Gap between a control's bounds and its filled area outside tables; text fields, combo
     * editors and arrow buttons use it, and spinner and combo editors drop its right side to meet
     * their buttons.
     */
    private static final Insets borderInsets = new Insets(3, 3, 3, 3);
    /**
     * Where button and text-field outlines start, one pixel outside the fill inset so the outline
     * wraps the fill. Example: an 80x24 button has its outline box at (2,2) sized 76x20 and its
     * fill at (3,3) sized 74x18.
     */
    private static final Insets outlineInsets = new Insets(2, 2, 2, 2);
    /**
     * Table-cell fill inset of one pixel; the zero outline inset below puts the cell outline right
     * on the cell edge.
     */
    private static final Insets cellBorderInsets = new Insets(1, 1, 1, 1);
    private static final Insets cellOutlineInsets = new Insets(0, 0, 0, 0);
    /**
     * Default corner arc. adjustArcSize hands back the ARC_SIZE object itself when a control is
     * tall enough, so callers only read its fields.
     */
    private static int ARCH_WIDTH = 7;
    private static int ARCH_HEIGHT = 7;
    private static Dimension ARC_SIZE = new Dimension(ARCH_WIDTH, ARCH_HEIGHT);

    /**
     * Scroll bar thumb stops: the highlight pair fades out and the shadow pair builds up over the
     * full thumb height.
     */
    private static final float[] scrollbarThumbFractions = new float[]{0, 1};
    private static final Color[] scrollbarThumbHighlightColors =
            new Color[]{ColorConstants.white40, ColorConstants.white0};
    private static final Color[] scrollbarThumbShadowColors =
            new Color[]{ColorConstants.black0, ColorConstants.black20};
    /**
     * Track shadow stops: the first color at the top, easing through the middle and rising again
     * at the bottom.
     */
    private static final float[] scrollbarTrackShadowFractions =
            new float[]{0, 0.3f, 0.5f, 0.8f, 1};
    private static final Color[] scrollbarTrackShadowColors = new Color[]{ColorConstants.black80, ColorConstants.black40, ColorConstants.black30, ColorConstants.black30, ColorConstants.black40};
    private static final float[] textFieldShadowFractions =
            new float[]{0, 1};
    private static final Color[] textFieldShadowColors =
            new Color[]{ColorConstants.black10, ColorConstants.black0};
    private static final float[] textFieldOutlineFractions = new float[]{0, 1};
    private static final Color[] textFieldOutlineColors = new Color[]{ColorConstants.black60, ColorConstants.black150};
    private static final Color[] spinnerButtonOutlineColors = new Color[]{ColorConstants.black40, ColorConstants.black60};
    private static final Color[] spinnerButtonOutlineColorsDark = new Color[]{ColorConstants.black40, ColorConstants.black80};
    private static final float[] outlineFractions = new float[]{0, 1};
    private static final Color[] buttonOutlineColors = new Color[]{ColorConstants.black60, ColorConstants.black120};
    private static final Color[] buttonOutlineColorsDark = new Color[]{ColorConstants.black80, ColorConstants.black150};
    private static final Color[] cellButtonOutlineColors = new Color[]{ColorConstants.black100, ColorConstants.black150};
    private static final Color[] buttonOutlineColorsPressed = new Color[]{ColorConstants.black150, ColorConstants.black80};
    private static final Color[] comboDividerLineColors = new Color[]{ColorConstants.black20, ColorConstants.black40};
    private static final float[] buttonHighlightFractions = new float[]{0, 1};
    private static final Color[] buttonHighlightColors = new Color[]{ColorConstants.white30, ColorConstants.white0};
    private static final Color[] darkButtonHighlightColors = new Color[]{ColorConstants.white20, ColorConstants.white0};
    private static final Color[] cellButtonHighlightColors = new Color[]{ColorConstants.white30, ColorConstants.white0};
    private static final float[] buttonShadowFractions = new float[]{0, 1};
    private static final Color[] buttonShadowColors =
            new Color[]{ColorConstants.black0, ColorConstants.black10};
    private static final Color[] cellButtonShadowColors =
            new Color[]{ColorConstants.black0, ColorConstants.black20};
    /**
     * Pressed-edge stops keep the stroke transparent down to 70% of the height and then fade to
     * the last color, so only the lower part of the ring around a pressed button shows.
     */
    private static final float[] pressedEdgeHighlightFractions =
            new float[]{0, 0.7f, 1};
    private static final Color[] pressedEdgeHighlightColors =
            new Color[]{ColorConstants.white0, ColorConstants.white0, ColorConstants.white100};
    private static final float[] bigSpinnerLineFractions = new float[]{0, 1};
    private static final Color[] bigSpinnerLineColorsUp = new Color[]{ColorConstants.black40, ColorConstants.black60};
    private static final Color[] bigSpinnerLineColorsDown = new Color[]{ColorConstants.black40, ColorConstants.black80};
    /**
     * Focus ring colors. They are null until initUIDefaults assigns them, so it must run before
     * any focus ring is painted; focusColor1 is the inner or main ring and focusColor2 the fainter
     * companion.
     */
    private static Color focusColor1 = null;
    private static Color focusColor2 = null;

    /**
     * Sets a flag on a PainterOverrides object for each painting area drawn by this class and
     * passes the set to setPainterOverrides; menu bar and table header flags are left unset here.
     */
    public FlatLookAndFeel() {
        FlatLookAndFeel.PainterOverrides supportedOverrides = new FlatLookAndFeel.PainterOverrides();
        supportedOverrides.paintComboBoxBg = true;
        supportedOverrides.paintComboBoxTextFieldBg = true;
        supportedOverrides.paintComboBoxArrowButtonBg = true;
        supportedOverrides.paintComboBoxArrowButtonFg = true;
        supportedOverrides.paintFormattedTextFieldBg = true;
        supportedOverrides.paintFormattedTextFieldBorder = true;
        supportedOverrides.paintTextFieldBg = true;
        supportedOverrides.paintTextFieldBorder = true;
        supportedOverrides.paintPasswordFieldBg = true;
        supportedOverrides.paintPasswordFieldBorder = true;
        supportedOverrides.paintButtonBg = true;
        supportedOverrides.paintToggleButtonBg = true;
        supportedOverrides.paintScrollBarButton = true;
        supportedOverrides.paintScrollBarThumb = true;
        supportedOverrides.paintScrollBarTrack = true;
        supportedOverrides.paintSpinnerTextFieldBg = true;
        supportedOverrides.paintSpinnerButtons = true;
        supportedOverrides.paintCheckBoxIcon = true;
        setPainterOverrides(supportedOverrides);
    }

    /**
     * Derives colors from the current defaults and the theme, then lets the base fill in its own
     * defaults. When UIManager has no button background the button step is skipped. Otherwise the
     * color is saturated by 0.2 and blended with white, 75/25 when its luminance is under 64 and
     * 60/40 otherwise. The result is stored in the theme and under the Button and ToggleButton
     * background keys.
     */
    public void initUIDefaults(final UIDefaults uiDefaults, LAFNimbusTheme theme) {
        Color buttonBg = UIManager.getColor("Button.background");
        if (buttonBg != null) {
            int luminence = getLuminence(buttonBg);
            if (luminence < 64) {
                buttonBg = LookAndFeelUtil.increaseSaturation(buttonBg, 0.2);
                buttonBg = LAFTheme.blendColor(buttonBg, Color.WHITE, 0.75, 0.25);
            } else {
                buttonBg = LookAndFeelUtil.increaseSaturation(buttonBg, 0.2);
                buttonBg = LAFTheme.blendColor(buttonBg, Color.WHITE, 0.6, 0.4);
            }
            theme.setButtonBgColor(buttonBg);
            uiDefaults.put("Button.background", buttonBg);
            uiDefaults.put("ToggleButton.background", buttonBg);
        }
        Color bgText = theme.getTextBgColor();
        uiDefaults.put("FormattedTextField.background", bgText);
        uiDefaults.put("FormattedTextField.foreground", theme.getTextFgColor());
        // The big-button spinner color, used for spinner buttons, scroll thumbs, check boxes and
        // combo arrow buttons, is the theme's base accent blended 60/40 with a near-white gray.
        Color bgColor = theme.getBaseAccentColor();
        int luminence = getLuminence(bgText);
        if (luminence < 128) {
            theme.setBigButtonSpinnerColor(LAFTheme.blendColor(bgColor, new Color(248, 248, 248), 0.6, 0.4));
        } else {
            theme.setBigButtonSpinnerColor(LAFTheme.blendColor(bgColor, new Color(248, 248, 248), 0.6, 0.4));
        }
        super.initUIDefaults(uiDefaults);
        // focusColor2 keeps focusColor1's red, green and blue with alpha 100 of 255, giving the
        // softer second ring.
        focusColor1 = theme.getFocusColor();
        focusColor2 = new Color(focusColor1.getRed(), focusColor1.getGreen(), focusColor1.getBlue(), 100);
        // Scroll bar buttons are fixed at 15 pixels and the gaps between the buttons and the track
        // are removed.
        uiDefaults.put("ScrollBar:\"ScrollBar.button\".size", 15);
        uiDefaults.put("ScrollBar.incrementButtonGap", 0);
        uiDefaults.put("ScrollBar.decrementButtonGap", 0);
    }


    /**
     * Draws the check box square as a small raised button and adds a check mark when selected.
     * Drawing is clipped to the icon, and the caller's clip is restored in the finally block even
     * if painting throws. A disabled model blends the color 70/30 with light gray, and hover needs
     * rollover to be enabled. An armed and pressed model fills with the focus color and drops
     * hover, so the press look wins over rollover.
     */
    @Override
    public void paintCheckBoxIcon(Graphics2D g, JComponent comp, int width, int height) {
        Shape clip = g.getClip();
        g.clipRect(0, 0, width, height);
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            boolean mouseOver = false;

            Color bgColor = LAFSettings.getBigButtonSpinnerColor();
            if (comp instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) comp;
                ButtonModel model = button.getModel();
                if (!model.isEnabled()) {
                    bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);
                }
                if (button.isRolloverEnabled() && model.isRollover()) {
                    mouseOver = true;
                }
                if (model.isArmed() && model.isPressed()) {
                    bgColor = LAFSettings.getFocusColor();
                    mouseOver = false;
                }
                paintButtonInternal(button, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);
                // The focus ring is drawn after the button so it lies on top of the outline;
                // non-button components never get one.
                if (shouldPaintFocus(button)) {
                    paintButtonFocus(g, button, 0, 0, width, height, false);
                }
            } else {
                paintButtonInternal(comp, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);
            }
            if (comp instanceof JCheckBox) {
                JCheckBox cb = (JCheckBox) comp;
                if (cb.isSelected()) {
                    // Check mark corners are fractions of the icon size; two strokes run from
                    // (x1,y1) down to (x2,y2) and back up to (x3,y3). Example for 16x16: (4,7),
                    // (6,12), (12,4).
                    int x1 = width / 4;
                    int y1 = height / 2 - 1;
                    int x2 = width * 4 / 10;
                    int y2 = height - height * 3 / 10;
                    int x3 = width - width * 3 / 10;
                    int y3 = height / 4;
                    Composite origComposite = g.getComposite();
                    // The mark is drawn at 85% opacity over the fill, and the original composite
                    // is put back after the strokes.
                    g.setComposite(AlphaComposite.SrcOver.derive(0.85f));
                    Color checkColor = Color.BLACK;
                    if (!cb.isEnabled()) {
                        // calculate the color between black -  the luminence indicates how much black vs. gray
                        // a dark color will be mostly gray (a good check for disabled items to show through and be readable)
                        double luminence = getLuminence(bgColor);
                        // Example: luminance 200 gives r2 = 200/255*0.8, about 0.63, and r1 about
                        // 0.37, so the check is mostly light gray; luminance 50 gives 0.16, raised
                        // to the 0.4 floor, for a 60% black check.
                        double r2 = luminence / 255.0 * 0.8;
                        if (r2 < 0.4) r2 = 0.4;
                        else if (r2 > 0.8) r2 = 0.8;
                        double r1 = 1.0 - r2;
                        checkColor = LAFTheme.blendColor(checkColor, Color.LIGHT_GRAY, r1, r2);
                    }
                    g.setColor(checkColor);
                    g.drawLine(x1, y1, x2, y2);
                    g.drawLine(x2, y2, x3, y3);
                    // A second pair of strokes, one pixel inward, thickens the mark; for 16x16 it
                    // runs (5,7), (6,11), (11,4).
                    x1++;
                    y2--;
                    x3--;
                    g.drawLine(x1, y1, x2, y2);
                    g.drawLine(x2, y2, x3, y3);
                    g.setComposite(origComposite);
                }
            }
        } finally {
            g.setClip(clip);
        }

    }

    /**
     * Paints a scroll bar arrow button: background (blended toward light gray when disabled),
     * hover layer, highlight and shadow gradients, a two-sided outline and the arrow. A disabled
     * button gets a 50% composite before the gradients. That composite stays in force through the
     * outline and arrow and is replaced by the original one only at the end.
     */
    @Override
    public void paintScrollBarButton(Graphics2D g, JComponent comp, int width, int height) {
        int x;
        int y;
        int w;
        int h;
        x = 0;
        y = 0;
        w = width;
        h = height;
        // WEST is used when the client property is missing or not a Number; any Number is taken as
        // a SwingConstants direction.
        int direction = SwingConstants.WEST;
        // the clientProperty could be a Number (like an Integer)
        // is there an arrowDirection property?
        Object obj = comp.getClientProperty("__arrow_direction__");
        if (obj instanceof Number) {
            int value = ((Number) obj).intValue();
            direction = value;
        }

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color bg = LAFSettings.getButtonBgColor();
        if (!comp.isEnabled()) {
            bg = LAFTheme.blendColor(bg, Color.LIGHT_GRAY, 0.7, 0.3);
        }
        g.setColor(bg);
        g.fillRect(x, y, w, h);

        // Hover is shown only on enabled buttons.
        boolean paintRollover = isMouseOverComponent(comp) && comp.isEnabled();
        if (paintRollover) {
            Color rolloverColor = getRolloverColor(bg);
            g.setColor(rolloverColor);
            g.fillRect(x, y, w, h);
        }

        Composite origComposite = g.getComposite();
        if (!comp.isEnabled()) {
            g.setComposite(AlphaComposite.SrcOver.derive(0.5f));
        }
        Color[] highlightColors = buttonHighlightColors;
        Color[] shadowColors = buttonShadowColors;

        int lum = getLuminence(bg);

        // A dark button, luminance under 64, gets the weaker highlight pair so the gradient does
        // not wash it out.
        if (lum < 64) {
            highlightColors = darkButtonHighlightColors;
        }
        LinearGradientPaint overPaint = new LinearGradientPaint(0, 0, 0, height, buttonHighlightFractions, highlightColors);
        g.setPaint(overPaint);
        g.fillRect(x, y, w, h);

        overPaint = new LinearGradientPaint(0, 0, 0, height, buttonShadowFractions, shadowColors);
        g.setPaint(overPaint);
        g.fillRect(x, y, w, h);

        int x1 = x;
        int y1 = y;
        int x2 = w;
        int y2 = h;
        // drawRect with the full width and height puts the right and bottom edges at x=width and
        // y=height, past the last pixel, so only the top and left edges show; EAST and SOUTH
        // buttons move the left edge one pixel in.
        if (direction == SwingConstants.EAST || direction == SwingConstants.SOUTH) {
            x1++;
        }
        // The outline color is picked by luminance band: under 64, under 128, or lighter.
        if (lum < 64) {
            g.setColor(ColorConstants.black100);
        } else if (lum < 128) {
            g.setColor(ColorConstants.black80);
        } else {
            g.setColor(ColorConstants.black60);
        }
        g.drawRect(x1, y1, x2, y2);

        paintScrollbarButtonArrow(g, comp, width, height, direction, bg);

        g.setComposite(origComposite);
    }


    /**
     * Draws a filled triangle centered in the button by building a downward-pointing shape and
     * rotating the Graphics about the button center. The previous transform is saved first and
     * restored at the end. Directions other than the four compass values return before anything is
     * drawn, leaving the transform untouched.
     */
    private void paintScrollbarButtonArrow(Graphics2D g, JComponent comp, int width, int height, int direction, Color buttonColor) {
        AffineTransform prev = g.getTransform();
        double centerX = (double) width / 2;
        double centerY = (double) height / 2;

        if ((direction == SwingConstants.WEST) || (direction == SwingConstants.NORTH)) {
            g.rotate(-Math.toRadians(-90), centerX, centerY);
        } else if ((direction == SwingConstants.EAST) || (direction == SwingConstants.SOUTH)) {
            g.rotate(Math.toRadians(90), centerX, centerY);
        } else {
            return;  // do nothing, short circuit
        }
        // The arrow is half the shorter side plus one. Example for a 15x15 button: size 8,
        // halfWidth 4, height 6.4 and top (15-6.4)/2 = 4.3, giving points (3.5,4.3), (7.5,10.7)
        // and (11.5,4.3).
        int size = 1 + Math.min(width, height) / 2;

        int halfWidth = size / 2;
        double arrowW = size;
        double arrowH = arrowW * 4 / 5;

        // center the arrow in the box
        double arrowY = (height - arrowH) / 2;
        // top
        double x1 = centerX - halfWidth;
        double y1 = arrowY;
        // right
        double x2 = centerX;
        double y2 = arrowY + arrowH;
        // left
        double x3 = centerX + halfWidth;
        double y3 = arrowY;
        GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD);
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.closePath();

        // A button under luminance 64 gets a pure black arrow; brighter bands get the named
        // lighter shades.
        Color arrowColor = ColorConstants.black150;
        int lum = getLuminence(buttonColor);
        if (getLuminence(buttonColor) < 64) {
            arrowColor = Color.BLACK;
        } else if (lum < 128) {
            arrowColor = ColorConstants.black200;
        } else {
            arrowColor = ColorConstants.black150;
        }
        g.setColor(arrowColor);
        g.fill(path);

        g.setTransform(prev);
    }


    /**
     * Fills the track with the button color (blended toward light gray when disabled), lays the
     * five-stop shadow over the full height and frames it with a one-pixel border that stays
     * inside the bounds.
     */
    @Override
    public void paintScrollBarTrack(Graphics2D g, JComponent comp, int width, int height) {
        Color bg = LAFSettings.getButtonBgColor();
        if (!comp.isEnabled()) {
            bg = LAFTheme.blendColor(bg, Color.LIGHT_GRAY, 0.7, 0.3);
        }
        g.setColor(bg);
        g.fillRect(0, 0, width, height);

        LinearGradientPaint overPaint = null;
        overPaint = new LinearGradientPaint(0, 0, 0, height, scrollbarTrackShadowFractions, scrollbarTrackShadowColors);
        g.setPaint(overPaint);
        g.fillRect(0, 0, width, height);

        g.setColor(ColorConstants.black20);
        g.drawRect(0, 0, width - 1, height - 1);

    }

    /**
     * Paints the scroll thumb like a flat button in the big-button spinner color: fill, hover
     * layer, highlight and shadow gradients, outline and a one-pixel highlight line just under the
     * top edge. The outline's right edge sits at width-1, inside the bounds, while its bottom edge
     * lands at height. Outline and highlight line each choose one of three shades using luminance
     * thresholds 64 and 128.
     */
    @Override
    public void paintScrollBarThumb(Graphics2D g, JComponent comp, int width, int height) {
        int x;
        int y;
        int w;
        int h;
        x = 0;
        y = 0;
        w = width;
        h = height;

        Color bg = LAFSettings.getBigButtonSpinnerColor();
        if (!comp.isEnabled()) {
            bg = LAFTheme.blendColor(bg, Color.LIGHT_GRAY, 0.7, 0.3);
        }

        g.setColor(bg);
        g.fillRect(x, y, w, h);

        if (isMouseOverComponent(comp)) {
            Color rolloverColor = getRolloverColor(bg);
            g.setColor(rolloverColor);
            g.fillRect(x, y, w, h);
        }

        LinearGradientPaint overPaint = null;
        overPaint = new LinearGradientPaint(0, 0, 0, height, scrollbarThumbFractions, scrollbarThumbHighlightColors);
        g.setPaint(overPaint);
        g.fillRect(x, y, w, h);

        overPaint = new LinearGradientPaint(0, 0, 0, height, scrollbarThumbFractions, scrollbarThumbShadowColors);
        g.setPaint(overPaint);
        g.fillRect(x, y, w, h);

        int x1 = x;
        int y1 = y;
        int x2 = w - 1;
        int y2 = h;

        int lum = getLuminence(bg);
        if (lum < 64) {
            g.setColor(ColorConstants.black100);
        } else if (lum < 128) {
            g.setColor(ColorConstants.black80);
        } else {
            g.setColor(ColorConstants.black60);
        }
        g.drawRect(x1, y1, x2, y2);

        if (lum < 64) {
            g.setColor(ColorConstants.white10);
        } else if (lum < 128) {
            g.setColor(ColorConstants.white20);
        } else {
            g.setColor(ColorConstants.white30);
        }
        g.drawLine(x1 + 1, y1 + 1, x2 - 1, y1 + 1);

    }


    /**
     * Paints nothing, leaving the menu bar background undrawn by this class.
     */
    @Override
    public void paintMenuBarBg(Graphics2D g, JComponent comp, int width, int height) {
    }

    /**
     * Paints nothing for table header renderers.
     */
    @Override
    public void paintTableHeaderRenderer(Graphics2D g, JComponent comp, int width, int height) {
    }

    /**
     * Toggle buttons share the button painter, which handles the selected state.
     */
    @Override
    public void paintToggleButtonBg(Graphics2D g, JComponent comp, int width, int height) {
        paintButtonBg(g, comp, width, height);
    }

    /**
     * Chooses the raised or pressed look for buttons and toggle buttons, starting from the
     * component's own background. Selected buttons are drawn pressed, except NColoredButton, which
     * keeps the raised look. Unselected buttons that are armed and pressed are drawn raised in the
     * focus color with no hover. Components that are not buttons get the raised look. The clip is
     * narrowed to the bounds and restored in the finally block.
     */
    @Override
    public void paintButtonBg(Graphics2D g, JComponent comp, int width, int height) {
        Shape clip = g.getClip();
        g.clipRect(0, 0, width, height);
        try {
            boolean mouseOver = false;
            Color bgColor = comp.getBackground();
            if (comp instanceof AbstractButton) {
                AbstractButton button = (AbstractButton) comp;
                ButtonModel model = button.getModel();
                if (!model.isEnabled()) {
                    bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);
                }
                if (button.isRolloverEnabled() && model.isRollover()) {
                    mouseOver = true;
                }
                if (button.isSelected()) {
                    if (button instanceof NColoredButton) {
                        paintButtonInternal(button, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);
                    } else {
                        paintButtonPressedInternal(button, g, bgColor, width, height, true, mouseOver, null);
                    }
                } else {
                    if (model.isArmed() && model.isPressed()) {
                        bgColor = LAFSettings.getFocusColor();
                        mouseOver = false;
                    }
                    paintButtonInternal(button, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);
                }
                if (shouldPaintFocus(button)) {
                    paintButtonFocus(g, button, 0, 0, width, height, false);
                }
            } else {
                paintButtonInternal(comp, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);
            }
        } finally {
            g.setClip(clip);
        }

    }

    /**
     * Text-field fill uses 3-pixel insets, or 1 pixel inside tables, and the component's own
     * background.
     */
    @Override
    public void paintTextFieldBg(Graphics2D g, JComponent comp, int width, int height) {
        Insets insets = getTextFieldFillInsets(comp);
        paintTextFieldBgInternal(g, comp, width, height, insets, null);
    }

    /**
     * The outline uses 2-pixel insets, or none inside tables; table-cell editors also skip focus
     * rings and the edge highlight.
     */
    @Override
    public void paintTextFieldBorder(Graphics2D g, JComponent comp, int width, int height) {
        boolean isTableCellEditor = isTableCell(comp);
        Insets insets = getTextFieldOutlineInsets(comp);
        paintTextFieldBorderInternal(g, comp, width, height, insets, isTableCellEditor);
    }

    /**
     * Formatted text fields are painted exactly like plain text fields.
     */
    @Override
    public void paintFormattedTextFieldBg(Graphics2D g, JComponent comp, int width, int height) {
        paintTextFieldBg(g, comp, width, height);
    }

    @Override
    public void paintFormattedTextFieldBorder(Graphics2D g, JComponent comp, int width, int height) {
        paintTextFieldBorder(g, comp, width, height);
    }

    /**
     * Password fields are painted exactly like plain text fields.
     */
    @Override
    public void paintPasswordFieldBg(Graphics2D g, JComponent comp, int width, int height) {
        paintTextFieldBg(g, comp, width, height);
    }

    @Override
    public void paintPasswordFieldBorder(Graphics2D g, JComponent comp, int width, int height) {
        paintTextFieldBorder(g, comp, width, height);
    }


    /**
     * Paints the spinner editor area: light edge lines, the text background, a translucent
     * gradient outline and, when the editor or the spinner has focus, two focus rings. The right
     * inset is zero so the fill meets the small arrow buttons. Big-button spinner editors keep the
     * 3-pixel right inset because their outline closes on the right. Painting also sets the
     * LAFSettings selected-text color on editor text components.
     */
    @Override
    public void paintSpinnerTextFieldBg(Graphics2D g, JComponent comp, int width, int height) {
        boolean isEditor = isSpinnerEditor(comp);
        boolean isBigButtonSpinner = isBigButtonSpinnerEditor(comp);
        Insets insets = new Insets(borderInsets.top, borderInsets.left, borderInsets.bottom, 0);
        if (isEditor) {
            if (isBigButtonSpinner) {
                insets.right = borderInsets.right;
            }
            if (comp instanceof JTextComponent) {
                ((JTextComponent) comp).setSelectedTextColor(LAFSettings.getSelectedTextFgColor());
            }
        }
        // bit of extra rendering for the spinner button/editor area:
        // draw a one pixel line on left edge - since a border isn't painted on the textComponent.  these render on top of the background color
        g.setColor(ColorConstants.white20);
        // These lines are drawn before the fill, which only covers the area inside the 3-pixel
        // insets, so they remain visible at x=1 and y=height-2.
        g.drawLine(1, 3, 1, height - 3);
        // draw a line near the bottom, on top of the background color
        g.drawLine(1, height - 2, width, height - 2);

        // paint the bg
        paintTextFieldBgInternal(g, comp, width, height, insets, LAFSettings.getTextBgColor());

        Composite origComposite = g.getComposite();
        // outlines
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setComposite(AlphaComposite.SrcOver.derive(OUTLINE_ALPHA));
        LinearGradientPaint outlinePaint = null;
        outlinePaint = new LinearGradientPaint(0, 0, 0, height, textFieldOutlineFractions, textFieldOutlineColors);
        g.setPaint(outlinePaint);
        // A big-button editor gets a closed rectangle. The small-button outline starts at x=2 and
        // is width wide, so its right edge falls past the component and the editor stays open
        // toward the buttons.
        if (isBigButtonSpinner) {
            g.drawRect(2, 2, width - 5, height - 5);
        } else {
            // draw the outline for just the editor area (small button spinner)
            g.drawRect(2, 2, width, height - 5);
        }
        g.setComposite(origComposite);
        JSpinner spinner = getSpinnerParent(comp);
        if (spinner != null) {
            // check for focus on the spinner or text component
            JTextComponent tc = NSwingUtils.getSpinnerTextComponent(spinner);
            // The rings sit one and two pixels outside the outline box. For small spinners the box
            // is width wide, so the rings also run off the right edge toward the buttons.
            if (tc != null && (tc.hasFocus() || spinner.hasFocus())) {
                int x1 = 2;
                int y1 = 2;
                int w1 = width;
                int h1 = height - 4;
                if (isBigButtonSpinner) {
                    w1 = width - 4;
                    h1 = height - 4;
                }
                g.setColor(focusColor1);
                g.drawRect(x1 - 1, y1 - 1, w1 + 1, h1 + 1);
                g.setColor(focusColor2);
                g.drawRect(x1 - 2, y1 - 2, w1 + 3, h1 + 3);
            }
        }
    }


    // small button spinner - increment button (big button spinners are not painted here)
    @Override
    public void paintSpinnerNextButton(Graphics2D g, JComponent comp, int width, int height) {
        if (!isBigButtonSpinnerEditor(comp)) {
            paintSpinnerButtonInternal(comp, g, 0, 0, width, height, true);
        }
    }

    // small button spinner - decrement button
    @Override
    public void paintSpinnerPrevButton(Graphics2D g, JComponent comp, int width, int height) {
        if (!isBigButtonSpinnerEditor(comp)) {
            paintSpinnerButtonInternal(comp, g, 0, 0, width, height, false);
        }
    }


    /**
     * Paints one small spinner button into an ARGB image of the button's size, copies it to gIn at
     * (xIn, yIn) and releases the image. The up and down buttons together look like one rounded
     * block attached to the editor. Each draws an oversized rounded rectangle pushed past the
     * clip, so only its outer right corner shows round: the top corner for up, the bottom corner
     * for down. The color is the big-button spinner color, blended toward light gray when disabled
     * and nudged away from pure white or black.
     */
    private static void paintSpinnerButtonInternal(JComponent comp, Graphics gIn, int xIn, int yIn, int width, int height, boolean isUpButton) {
        boolean isTableCell = isTableCell(comp);
        boolean isEnabled = comp.isEnabled();

        // get the background bgColor
        boolean mouseOver = false;
        if (isMouseOverComponent(comp) && isEnabled) {
            mouseOver = true;
        }
        Color bgColor = LAFSettings.getBigButtonSpinnerColor();
        if (!comp.isEnabled()) {
            bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);
        }
        bgColor = adjustButtonColor(bgColor);
        int lum = getLuminence(bgColor);

        BufferedImage imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = imageBuffer.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int x1 = 0;
        int y1;
        // The up button's box starts two pixels lower and the down button's fill moves one pixel
        // up, so the shading of the two halves lines up. Example: a 17x12 up button has outline
        // box (0,2,15,10) and fill (1,3,13,9), and the down button has fill (1,0,13,9).
        if (isUpButton) {
            y1 = 0 + 2;
        } else {
            y1 = 0;
        }
        int w1 = width - 2;
        int h1 = height - 2;

        // inset into the outline slightly
        int fillX = x1 + 1;
        int fillY = y1 + 1;
        int fillW = w1 - 2;
        int fillH = h1 - 1;
        // adjust 1 pixel over to align the shadows
        if (!isUpButton) {
            fillY--;
        }

        // adjust for rounded corners of editor (left) corners
        int cornerWidth = 0;
        int cornerHeight = 0;
        if (!isTableCell) {
            // The arc is sized from doubled fill dimensions because each button shows only half of
            // the shared rounded shape; in the 17x12 example, 26x18 keeps the full 7x7 arc. Table
            // cells keep square corners.
            Dimension arcSize = adjustArcSize(ARC_SIZE, fillW * 2, fillH * 2);
            cornerWidth = arcSize.width;
            cornerHeight = arcSize.height;
        }
        int fillArcW = cornerWidth == 0 ? 0 : cornerWidth - 1;
        int fillArcH = cornerHeight == 0 ? 0 : cornerHeight - 1;

        // fill bg
        g2d.setColor(bgColor);
        Shape prevClip = g2d.getClip();
        // The clip starts at the fill's left edge, with five spare pixels above and ten to the
        // right and below, so anything pushed left of fillX is cut off.
        g2d.clipRect(fillX, fillY - 5, fillW + 10, fillH + 10);

        // fill/paint entire visible rectangle with a background color for hidden gradient shadows
        // also paint round corners if the editor does not have corners
        int x = fillX - cornerWidth;
        // x moves left by the corner width and h grows by the corner height. In the 17x12 up
        // example x=-6, w=20, y=3 and h=16: the left corners lie off the image, the bottom runs
        // past it, and only the top-right corner at x=14 shows round.
        int w = fillW + cornerWidth;
        int y = fillY;
        int h = fillH;
        if (isUpButton) {
            y = fillY;
            h = fillH + cornerHeight;
        } else {
            y = fillY - cornerHeight;
            h = fillH + cornerHeight;
        }
        if (LookAndFeelUtil.isMac()) {
            g2d.drawRoundRect(x, y, w - 1, h - 1, fillArcW, fillArcH);
        }
        g2d.fillRoundRect(x, y, w, h, fillArcW, fillArcH);
        // adjust for rolloverColor
        if (mouseOver) {
            Color rolloverColor = getRolloverColor(bgColor);
            g2d.setColor(rolloverColor);
            g2d.fillRoundRect(x, y, w, h, fillArcW, fillArcH);
        }

        paintButtonGradient(g2d, x, y, w, h, fillArcW, fillArcH, bgColor, lum, isTableCell);

        // The outline box is nearly twice the fill height, so, like the fill, one end is cut off.
        // In the example the up outline spans y 2..18 and shows its top; the down outline starts
        // at fillY-fillH+2 = -7, spans -7..9 and shows its rounded bottom.
        x = fillX - cornerWidth;
        w = fillW + cornerWidth;
        h = fillH * 2 - 2;
        if (isUpButton) {
            y = fillY - 1;
        } else {
            y = fillY - fillH + 2;
        }

        // draw the actual outline
        Color[] outlineColors = spinnerButtonOutlineColors;
        // The darker outline pair is used below luminance 90 or under the mouse.
        if (lum < 90 ||
                mouseOver) {
            outlineColors = spinnerButtonOutlineColorsDark;
        }
        LinearGradientPaint borderPaint = new LinearGradientPaint(0, y, 0, y + h, outlineFractions, outlineColors);
        g2d.setPaint(borderPaint);
        g2d.drawRoundRect(x, y, w, h, cornerWidth, cornerHeight);

        // restore clip that includes the shadow zone
        g2d.setClip(prevClip);
        // readjust the clip rectangle to have a bit extra for the shadows
        g2d.clipRect(fillX - 1, fillY - 5, fillW + 10, fillH + 10);

        // draw the focus rectangle
        if (compHasFocus(comp)) {
            g2d.setColor(focusColor1);
            g2d.drawRoundRect(x - 1, y - 1, w + 2, h + 2, cornerWidth + 2, cornerHeight + 2);
            g2d.setColor(focusColor2);
            g2d.drawRoundRect(x - 2, y - 2, w + 4, h + 4, cornerWidth + 3, cornerHeight + 3);
        } else if (! isUpButton) {
            // down button
            // paint a one pixel line on the bottom of the down button
            g2d.setColor(ColorConstants.white20);
            g2d.drawLine(x1, y1 + h1, x1 + w1 - 3, y1 + h1);
        }

        // restore stock clip zone
        g2d.setClip(prevClip);

        // paint a vertical line down the left edge of the spinner button
        g2d.setPaint(borderPaint);
        // The left edge line uses the outline gradient and the stock clip, so it runs the full
        // height of the button box from y1.
        g2d.drawLine(x1, y1, x1, y1 + h1 - 1);

        // paint the separator line between the spinner buttons
        Color lineColor2;
        // get the luminence of the text bg, so we can adjust the lines
        // if the text bg is dark in color, then more of the line has to show
        int lumTextBg = getLuminence(LAFSettings.getTextBgColor());
        lineColor2=ColorConstants.black40;
        if (lumTextBg < 90) {
            // dark colors - darken the separator line
            if (isUpButton) {
                lineColor2=ColorConstants.black40;
            } else {
                lineColor2 = ColorConstants.black80;
            }
        } else {
            // lighter bg colors
            if (isUpButton) {
                lineColor2 = ColorConstants.black20;
            } else {
                lineColor2 = ColorConstants.black50;
            }
        }
        int xA = x1 + 1;
        int xB = x1 + w1 - 2;
        int yA = y1;
        int yB = y1 + h1 - 1;
        // The up button draws its bottom line in lineColor2: black40 when the text background is
        // darker than luminance 90, black20 otherwise. The down button draws its top line in
        // black80, and these two lines form the separator.
        if (isUpButton) {
            g2d.setColor(lineColor2);
            g2d.drawLine(xA, yB, xB, yB);
        } else {
            // down button
            g2d.setColor(ColorConstants.black80);
            int xA2 = x1 + 1;
            int xB2 = x1 + w1 - 2;
            int yA2 = yA;
            g2d.drawLine(xA2, yA2, xB2, yA2);
        }
        if (isUpButton) {
            // Both arrows move one pixel left; the up arrow moves one pixel down and the down
            // arrow one pixel up.
            paintSpinnerButtonArrow(g2d, comp, -1, 1, width, height, SwingConstants.NORTH, bgColor, isEnabled);
        } else {
            paintSpinnerButtonArrow(g2d, comp, -1, -1, width, height, SwingConstants.SOUTH, bgColor, isEnabled);
        }

        gIn.drawImage(imageBuffer, xIn, yIn, null);
        imageBuffer.flush();
        g2d.dispose();

    }


    // currently constrained to work with small buttons
    private static void paintSpinnerButtonArrow(Graphics2D g, JComponent comp, int xOffset, int yOffset, int width, int height, int direction, Color buttonColor, boolean isEnabled) {
        AffineTransform prev = g.getTransform();
        double centerX = (double) width / 2;
        double centerY = (double) height / 2;

        // For NORTH the Graphics is turned 180 degrees about the center and then translated by the
        // negated offsets. The rotation flips that translation back, so xOffset and yOffset move
        // the arrow in screen terms in both directions. Example: the up button passes (-1,1), and
        // its arrow lands one pixel left and one pixel down.
        if (direction == SwingConstants.NORTH) {
            g.rotate(-Math.toRadians(180), centerX, centerY);
            g.translate(-xOffset, -yOffset);
        } else {
            g.translate(xOffset, yOffset);
        }
        // Sized like the scroll bar arrow but one pixel shorter. Example for 17x12: size 7,
        // halfWidth 3, height 4.6 and top (12-4.6)/2 = 3.7.
        int size = 1 + Math.min(width, height) / 2;

        int halfWidth = size / 2;
        double arrowW = size;
        double arrowH = arrowW * 4 / 5 - 1;

        // center the arrow in the box
        double arrowY = (height - arrowH) / 2;
        // top
        double x1 = centerX - halfWidth;
        double y1 = arrowY;
        // right
        double x2 = centerX;
        double y2 = arrowY + arrowH;
        // left
        double x3 = centerX + halfWidth;
        double y3 = arrowY;
        GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD);
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.closePath();

        Color arrowColor;
        arrowColor = getArrowColor(buttonColor, isEnabled);

        g.setColor(arrowColor);
        g.fill(path);

        g.setTransform(prev);
    }


    @Override
    public void paintComboBoxBg(Graphics2D g, JComponent comp, int width, int height) {
        // comp must be a JComboBox because it is cast without a check.
        JComboBox combo = (JComboBox) comp;
        boolean mouseOver = false;
        if (isMouseOverComponent(combo) && combo.isEnabled()) {
            mouseOver = true;
        }
        Color bgColor = getComboBgColor(combo);
        // The whole combo is first painted as one raised button in the blended combo color, with
        // the split editable outline when the combo is editable. The focus ring follows, square on
        // the left for editable combos, and the arrow block is filled last over the right end.
        paintButtonInternal(comp, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, combo.isEditable());
        // adjust vars for painting the background
        Insets insets = borderInsets;
        if (isTableCell(comp)) {
            insets = cellBorderInsets;
        }

        // Example: width 120, the default 19-pixel arrow button and 3-pixel insets give fillW 16,
        // fillX 101, fillY 3 and fillH height-6.
        int fillW = getComboBoxArrowButtonWidth() - insets.right;
        int fillX = width - fillW - insets.right;
        int fillY = 0 + insets.top;
        int fillH = height - (insets.top + insets.bottom);

        if (compHasFocus(combo)) {
            paintButtonFocus(g, combo, 0, 0, width, height, combo.isEditable());
        }

        paintComboBoxArrowButtonBgFill(g, comp, fillX, fillY, fillW, fillH);
    }



    /**
     * Reads the arrow button size from UIManager and falls back to 19 when the key is missing or
     * not a Number.
     */
    private static int getComboBoxArrowButtonWidth() {
        int arrowButtonWidth = 19;
        Object sizeObj = UIManager.get("ComboBox:\"ComboBox.arrowButton\".size");
        if (sizeObj instanceof Number) {
            arrowButtonWidth = ((Number) sizeObj).intValue();
        }
        return arrowButtonWidth;
    }


    /**
     * Fills the combo editor area with no right inset so it meets the arrow button; inside tables
     * the other three insets shrink to one pixel.
     */
    @Override
    public void paintComboBoxTextFieldBg(Graphics2D g, JComponent comp, int width, int height) {
        Insets insets = new Insets(borderInsets.top, borderInsets.left, borderInsets.bottom, 0);
        if (isTableCell(comp)) {
            insets.top = cellBorderInsets.top;
            insets.left = cellBorderInsets.left;
            insets.bottom = cellBorderInsets.bottom;
        }
        Color bg = LAFSettings.getTextBgColor();
        // a text field editor uses its own background color
        if (comp instanceof JTextField) {
            // A JTextField editor passes null so paintTextFieldBgInternal takes its own
            // background; other editors or renderers get the LAFSettings text background.
            bg = null;
        }
        paintTextFieldBgInternal(g, comp, width, height, insets, bg);
    }


    /**
     * The arrow is drawn by paintComboBoxArrowButtonBgFill, so this hook has nothing left to draw.
     */
    @Override
    public void paintComboBoxArrowButtonFg(Graphics2D g, JComponent comp, int w, int h) {
        // no op
    }

    /**
     * Paints the arrow button component from its left edge to the right inset. paintComboBoxBg
     * uses the same fill routine on the right end of the combo's own area.
     */
    @Override
    public void paintComboBoxArrowButtonBg(Graphics2D g, JComponent comp, int width, int height) {
        Insets insets = borderInsets;
        if (isTableCell(comp)) {
            insets = cellBorderInsets;
        }

        int fillX = 0;
        int fillY = 0 + insets.top;
        int fillW = width - insets.right;
        int fillH = height - (insets.top + insets.bottom);

        paintComboBoxArrowButtonBgFill(g, comp, fillX, fillY, fillW, fillH);
    }

    /**
     * Draws the arrow-button block in the given rectangle: a big-button spinner color fill,
     * rounded only on the right, with hover and gradients. It then adds a centered down arrow and
     * a translucent divider on the left edge. Focused table cells also get an inner focus frame.
     * The clip is narrowed while filling and restored before the arrow is drawn.
     */
    private void paintComboBoxArrowButtonBgFill(Graphics2D g, JComponent comp, int fillX, int fillY, int fillW, int fillH) {
        boolean isEnabled = comp.isEnabled();
        boolean isTableCell = isTableCell(comp);
        boolean mouseOver = false;
        if (isMouseOverComponent(comp) && isEnabled) {
            mouseOver = true;
        }
        // set the corner arc size if it isn't a table cell
        int cornerWidth = 0;
        int cornerHeight = 0;
        if (!isTableCell) {
            // Unlike the spinner buttons, the arc is fitted to the block's own size because the
            // block shows both right corners.
            Dimension arcSize = adjustArcSize(ARC_SIZE, fillW, fillH);
            cornerWidth = arcSize.width;
            cornerHeight = arcSize.height;
        }

        // draw the bg
        Color bgColor = LAFSettings.getBigButtonSpinnerColor();
        if (!isEnabled) {
            bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);
        }
        g.setColor(bgColor);
        Shape prevClip = g.getClip();

        // fill/paint entire visible rectangle with a bg bgColor for hidden gradient shadows
        // also paint round corners if the editor does not have corners
        g.clipRect(fillX, fillY - 5, fillW + 10, fillH + 10);
        int fillArcW = cornerWidth == 0 ? 0 : cornerWidth - 1;
        int fillArcH = cornerHeight == 0 ? 0 : cornerHeight - 1;
        // Moving x left by the fill arc and widening by the same amount pushes the left rounded
        // corners behind the clip at fillX, leaving the block square toward the editor and round
        // on the right.
        int x = fillX - fillArcW;
        int y = fillY;
        int w1 = fillW + fillArcW;
        int h1 = fillH;
        if (LookAndFeelUtil.isMac()) {
            g.drawRoundRect(x, y, w1 - 1, h1 - 1, fillArcW, fillArcH);
        }
        g.fillRoundRect(x, y, w1, h1, fillArcW, fillArcH);
        // adjust for rolloverColor
        if (mouseOver) {
            Color rolloverColor = getRolloverColor(bgColor);
            g.setColor(rolloverColor);
            g.fillRoundRect(x, y, w1, h1, fillArcW, fillArcH);
        }
        paintButtonGradient(g, x, y, w1, h1,
                cornerWidth, cornerHeight,
                bgColor, getLuminence(bgColor), false);

        // undo the clip
        g.setClip(prevClip);

        // draw the down arrow
        // the arrow is taller than wide (an isosceles), so use the width in order to expand
        double arrowW = (fillW / 2) - 1;
        double arrowH = arrowW * 4 / 5;
        double arrowX = fillX + (fillW - arrowW) / 2;
        double arrowY = fillY + (fillH - arrowH) / 2 + 1;
        double x1 = arrowX;
        double y1 = arrowY;
        double x2 = arrowX + (arrowW / 2);
        double y2 = arrowY + arrowH;
        double x3 = arrowX + arrowW;
        double y3 = arrowY;
        GeneralPath path = new GeneralPath(Path2D.WIND_EVEN_ODD);
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.closePath();

        g.setPaint(getArrowColor(bgColor, isEnabled));
        g.fill(path);

        // draw the left line between the editor and the button
        Composite origComposite = g.getComposite();
        // The divider is drawn at 40% opacity, from one pixel above the block to its bottom.
        g.setComposite(AlphaComposite.SrcOver.derive(0.4f));
        LinearGradientPaint borderPaint = new LinearGradientPaint(0, 0, 0, fillH, outlineFractions, comboDividerLineColors);
        g.setPaint(borderPaint);
        g.drawLine(fillX, fillY - 1, fillX, fillY + fillH);
        g.setComposite(origComposite);

        // For a focused table cell, two frames are drawn inside the block. They are open on the
        // left so they join the editor, and the black20 pixels at the left ends soften the top and
        // bottom corners.
        if (compHasFocus(comp) && isTableCell) {
            // inside
            int focusX1 = fillX;
            int focusY1 = fillY;
            int focusX2 = focusX1 + fillW - 1;
            int focusY2 = focusY1 + fillH - 1;
            g.setColor(focusColor1);
            g.drawLine(focusX1, focusY1, focusX2, focusY1);
            g.drawLine(focusX1, focusY2, focusX2, focusY2);
            g.drawLine(focusX2, focusY1 + 1, focusX2, focusY2 - 1);
            g.setColor(focusColor2);
            g.drawLine(focusX1, focusY1 + 1, focusX2 - 1, focusY1 + 1);
            g.drawLine(focusX1, focusY2 - 1, focusX2 - 1, focusY2 - 1);
            g.drawLine(focusX2 - 1, focusY1 + 2, focusX2 - 1, focusY2 - 2);
            g.setColor(ColorConstants.black20);
            // round the top left corner
            g.drawLine(focusX1, focusY1, focusX1, focusY1 + 1);
            // round the bottom left corner
            g.drawLine(focusX1, focusY2, focusX1, focusY2 - 1);
        }

    }




    /**
     * Fills the inset area and adds an inset shadow at OUTLINE_ALPHA: a faint vertical gradient,
     * two lines on the top and left, and one on the right. The color is overrideBgColor or, when
     * that is null, the component background. A disabled component always uses the LAFSettings
     * disabled text color, even over an override. Example: 100x24 with 3-pixel insets fills
     * (3,3,94,18), with x2=96 and y2=20.
     */
    private void paintTextFieldBgInternal(Graphics2D g, JComponent comp, int width, int height, Insets insets, Color overrideBgColor) {
        Color bgColor;
        int x = insets.left;
        int y = insets.top;
        int w = width - (insets.left + insets.right);
        int h = height - (insets.top + insets.bottom);
        int x2 = x + w - 1;
        int y2 = y + h - 1;
        bgColor = overrideBgColor;
        if (bgColor == null) {
            bgColor = comp.getBackground();
        }
        if (!comp.isEnabled()) {
            bgColor = LAFSettings.getDisabledTextBgColor();
        }
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);

        Composite origComposite = g.getComposite();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setComposite(AlphaComposite.SrcOver.derive(OUTLINE_ALPHA));
        LinearGradientPaint overPaint = new LinearGradientPaint(0, 0, 0, h, textFieldShadowFractions, textFieldShadowColors);
        g.setPaint(overPaint);
        g.fillRect(x, y, w, h);

        int luminence = getLuminence(bgColor);
        // paint two top horizontal lines
        Color shadow1 = ColorConstants.black30;
        Color shadow2 = ColorConstants.black15;
        // Backgrounds under luminance 64 get darker shadow lines so the inset stays visible.
        if (luminence < 64) {
            shadow1 = ColorConstants.black60;
            shadow2 = ColorConstants.black30;
        }
        g.setColor(shadow1);
        g.drawLine(x + 0, y + 0, x2 - 0, y + 0);
        g.setColor(shadow2);
        g.drawLine(x + 1, y + 1, x2 - 1, y + 1);

        // paint the vertical left lines
        g.setColor(shadow1);
        g.drawLine(x + 0, y + 1, x + 0, y2);
        g.setColor(shadow2);
        g.drawLine(x + 1, y + 2, x + 1, y2);

        // paint the vertical right line
        g.drawLine(x2, y + 1, x2, y2);

        g.setComposite(origComposite);
    }


    /**
     * Draws the outline box at OUTLINE_ALPHA with a vertical gradient. Unless this is a table-cell
     * editor, focus adds two rings one and two pixels outside the box; without focus a faint light
     * line runs along the sides and bottom just outside it. w and h subtract one because drawRect
     * covers one extra pixel: 100x24 with 2-pixel insets gives (2,2,95,19), covering x 2..97 and y
     * 2..21.
     */
    public void paintTextFieldBorderInternal(Graphics2D g, JComponent comp, int width, int height, Insets outlineInsets, boolean isTableCellEditor) {
        int x = outlineInsets.left;
        int y = outlineInsets.top;
        int w = width - (outlineInsets.left + outlineInsets.right) - 1;
        int h = height - (outlineInsets.top + outlineInsets.bottom) - 1;

        Composite origComposite = g.getComposite();

        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g.setComposite(AlphaComposite.SrcOver.derive(OUTLINE_ALPHA));
        LinearGradientPaint borderPaint = new LinearGradientPaint(0, y, 0, h, textFieldOutlineFractions, textFieldOutlineColors);
        g.setPaint(borderPaint);
        g.drawRect(x, y, w, h);

        g.setComposite(origComposite);

        if (!isTableCellEditor) {
            if (comp.hasFocus()) {
                g.setColor(focusColor1);
                g.drawRect(x - 1, y - 1, w + 2, h + 2);
                g.setColor(focusColor2);
                g.drawRect(x - 2, y - 2, w + 4, h + 4);
            } else {
                int x1 = x - 1;
                int y1 = y;
                int x2 = x + w + 1;
                int y2 = y + h + 1;
                // paint the sides just outside the outline
                g.setColor(ColorConstants.white15);
                g.drawLine(x1, y1, x1, y2 - 1);
                g.drawLine(x2, y1, x2, y2 - 1);
                // paint the bottom
                g.drawLine(x1, y2, x2, y2);
            }
        }
    }


    /**
     * Core raised-button painter, shared by buttons, check box icons, combo boxes and
     * FlatButtonPainter. Table cells go to paintButtonTableCell, which draws straight onto the
     * Graphics. Otherwise the button is drawn into an ARGB image the size of width and height
     * using image coordinates, and the finished image is copied to (x, y). comp must be a
     * JComponent because it is cast before any type check. customSettings may be null; the only
     * key read from it is IsFocusLabel.
     */
    private static void paintButtonInternal(Component comp, Graphics graphicsIn, Color buttonColor, int x, int y, int width, int height,
                                            boolean drawOutline, boolean mouseOver, boolean isEnabled, HashMap<String, Object> customSettings, boolean isEditableComboOutline) {

        if (isTableCell((JComponent) comp)) {
            paintButtonTableCell(comp, (Graphics2D) graphicsIn, buttonColor, x, y, width, height, isEnabled, isEditableComboOutline, drawOutline);
            return;
        }
        boolean isFocusLabel = false;
        // check the custom settings for a focus label
        if (customSettings != null) {
            Object value = customSettings.get("IsFocusLabel");
            if (value instanceof Boolean) {
                isFocusLabel = (Boolean) value;
            }
        }

        // Example: an 80x24 button keeps the 7x7 arc, and an 80x10 button gets 5x5.
        Dimension arcSize = adjustArcSize(ARC_SIZE, width, height);
        int cornerWidth = arcSize.width;
        int cornerHeight = arcSize.height;

        // tint an unfocused default button of the root pane with the accent color
        if (comp instanceof AbstractButton) {
            JRootPane rootpane = ((AbstractButton) comp).getRootPane();
            if (rootpane != null && rootpane.getDefaultButton() == comp) {
                if (!comp.hasFocus()) {
                    AbstractButton button = (AbstractButton) comp;
                    ButtonModel model = button.getModel();
                    // The tint applies only to an enabled, unselected default button that is not
                    // an NColoredButton: the color is lightened 80/20 with white, then mixed 50/50
                    // with the accent.
                    if (model.isEnabled() && !button.isSelected()) {
                        if (! (button instanceof NColoredButton)) {
                            Color accentColor = LAFSettings.getBaseAccentColor();
                            buttonColor = LAFTheme.blendColor(buttonColor, Color.white, 0.8, 0.2);
                            buttonColor = LAFTheme.blendColor(buttonColor, accentColor, 0.5, 0.5);
                        }
                    }
                }
            }
        }

        buttonColor = adjustButtonColor(buttonColor);

        // Example: 80x24 gives outline box (2,2,76,20) and fill (3,3,74,18); when drawOutline is
        // false both boxes grow to the full bounds.
        int x1 = outlineInsets.left;
        int y1 = outlineInsets.top;

        // full size of the button box (including drawn border)
        int w1 = width - outlineInsets.left - outlineInsets.right;
        int h1 = height - outlineInsets.top - outlineInsets.bottom;
        // inset from the outline (just a bit)
        int fillX = x1 + 1;
        int fillY = y1 + 1;
        int fillW = w1 - 2;
        int fillH = h1 - 2;

        // if not drawing the outline - paint the bg for the full size
        if (!drawOutline) {
            x1 = 0;
            y1 = 0;
            w1 = width;
            h1 = height;
            fillX = 0;
            fillY = 0;
            fillW = width;
            fillH = height;
        }

        // A focus label's fill stops one pixel short on the right.
        if (isFocusLabel) {
            fillW--;
        }


        BufferedImage imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = imageBuffer.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // draw shadow for outside area
        if (drawOutline) {
            // An editable combo gets only a faint light ring shifted one pixel left and down. A
            // hovered button gets a two-layer dark halo, and any other button gets a very faint
            // shadow one pixel lower.
            if (isEditableComboOutline) {
                g2d.setColor(ColorConstants.white15);
                g2d.drawRoundRect(x1 - 1, y1 + 1, w1, h1 - 1, cornerWidth, cornerHeight);
            } else {
                if (mouseOver) {
                    // faded outside border
                    g2d.setColor(ColorConstants.black20);
                    g2d.fillRoundRect(x1 - 1, y1 + 1, w1 + 2, h1 + 1, cornerWidth + 4, cornerHeight + 4);
                    g2d.setColor(ColorConstants.black40);
                    // paint inside
                    g2d.fillRoundRect(x1 + 1, y1 + 1, w1 - 2, h1 + 0, cornerWidth + 2, cornerHeight + 2);
                } else {
                    g2d.setColor(ColorConstants.black5);
                    g2d.fillRoundRect(x1, y1 + 1, w1, h1 + 0, cornerWidth + 2, cornerHeight + 2);
                }
            }
        }
        int lum = getLuminence(buttonColor);
        g2d.setPaint(buttonColor);
        if (LookAndFeelUtil.isMac()) {
            g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, cornerWidth - 1, cornerHeight - 1);
        }
        g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth - 1, cornerHeight - 1);

        // adjust for rolloverColor
        if (mouseOver) {
            Color rolloverColor = getRolloverColor(buttonColor);
            g2d.setColor(rolloverColor);
            g2d.fillRoundRect(fillX, fillY, fillW, fillH, cornerWidth - 1, cornerHeight - 1);
        }

        Composite origComposite = g2d.getComposite();
        // apply gradients
        g2d.setComposite(AlphaComposite.SrcOver.derive(GRADIENT_ALPHA));

        float alpha;
        // Gradient opacity is chosen in this order: focus label 0.4, any combo box 0.3, disabled
        // 0.4, otherwise GRADIENT_ALPHA.
        if (isFocusLabel) {
            alpha = 0.4f;
        } else if (comp instanceof JComboBox) {
            alpha = 0.3f;
        } else if (!isEnabled) {
            alpha = 0.4f;
        } else {
            alpha = GRADIENT_ALPHA;
        }
        g2d.setComposite(AlphaComposite.SrcOver.derive(alpha));
        paintButtonGradient(g2d, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight, buttonColor, lum, false);
        g2d.setComposite(origComposite);

        // draw the actual outline
        if (drawOutline) {
            Color[] outlineColors = buttonOutlineColors;
            // The darker outline pair is used below luminance 90 or on hover.
            if (lum < 90 || mouseOver) {
                outlineColors = buttonOutlineColorsDark;
            }
            if (mouseOver) {
                g2d.setComposite(AlphaComposite.SrcOver.derive(0.6f));
            } else {
                g2d.setComposite(AlphaComposite.SrcOver.derive(0.4f));
            }
            // For an editable combo the outline is split by clipping. The rounded button outline
            // shows only over the strip from width-arrowButtonWidth-2 to the right edge, and a
            // square text-field outline covers the rest, so the editor side matches a text field.
            if (isEditableComboOutline) {
                int arrowButtonWidth = getComboBoxArrowButtonWidth();
                Shape origClip = g2d.getClip();
                // paint the rounded corner border
                int clipX = x1 + width - arrowButtonWidth - 2;
                int clipY = y1;
                int clipW = width;
                int clipH = height;
                g2d.setClip(clipX, clipY, clipW, clipH);
                LinearGradientPaint borderPaint = new LinearGradientPaint(0, y1, 0, h1, outlineFractions, outlineColors);
                g2d.setPaint(borderPaint);
                g2d.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
                // paint the straight border, except for the arrow button
                clipX = x1 ;
                clipY = y1;
                clipW = width - arrowButtonWidth - 2;
                clipH = height;
                g2d.setClip(clipX, clipY, clipW, clipH);
                LinearGradientPaint borderPaint2 = new LinearGradientPaint(0, y1, 0, h1, outlineFractions, textFieldOutlineColors);
                g2d.setPaint(borderPaint2);
                g2d.drawRect(x1, y1, w1 - 1, h1 - 1);
                // reset clip
                g2d.setClip(origClip);
            } else {
                if (y1 != h1) {
                    // A faint stroke in the button color at 10% opacity goes down first, then the
                    // gradient outline at 80% on hover or 40% otherwise.
                    g2d.setComposite(AlphaComposite.SrcOver.derive(0.1f));
                    // faint outline in the button color
                    g2d.setPaint(buttonColor);
                    g2d.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
                    if (mouseOver) {
                        g2d.setComposite(AlphaComposite.SrcOver.derive(0.8f));
                    } else {
                        g2d.setComposite(AlphaComposite.SrcOver.derive(0.4f));
                    }
                    LinearGradientPaint borderPaint = new LinearGradientPaint(0, y1, 0, h1, outlineFractions, outlineColors);
                    g2d.setPaint(borderPaint);
                    g2d.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);

                }
            }
            g2d.setComposite(origComposite);
        }

        // send over to componentGraphics object
        graphicsIn.drawImage(imageBuffer, x, y, null);

        imageBuffer.flush();
        g2d.dispose();
    }

    /**
     * Nudges near-pure colors so shading stays visible. A color with every channel above 250 is
     * blended 98/2 with black, and one with every channel below 5 is blended 98/2 with white. Any
     * other color, or null, comes back unchanged.
     */
    private static Color adjustButtonColor(Color buttonColor) {
        // adjust the color for extreme white or black
        Color retColor = buttonColor;
        if (buttonColor != null) {
            if (buttonColor.getRed() > 250 && buttonColor.getGreen() > 250 && buttonColor.getBlue() > 250) {
                // for white - blend with a dark color
                retColor = LookAndFeelUtil.blendColor(buttonColor, Color.BLACK, 0.98, 0.02);
            } else if (buttonColor.getRed() < 5 && buttonColor.getGreen() < 5 && buttonColor.getBlue() < 5) {
                // ditto for black
                retColor = LookAndFeelUtil.blendColor(buttonColor, Color.WHITE, 0.98, 0.02);
            }
        }
        return retColor;
    }


    /**
     * Paints a square button filling the whole cell directly onto the Graphics, with no off-screen
     * image. It draws the fill, then the cell gradient at 50% opacity when disabled. With an
     * outline, a gradient frame is added plus darker pixels along the bottom and right. Without
     * one, a top line in black100 and a bottom line in black150 are drawn. The original composite
     * is restored in both branches.
     */
    private static void paintButtonTableCell(Component comp, Graphics2D g2d, Color buttonColor, int x, int y, int width, int height,
                                             boolean isEnabled, boolean isEditableComboOutline, boolean drawOutline) {
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int x1 = x;
        int y1 = y;
        int x2 = x + width - 1;
        int y2 = y + height - 1;

        // fill the full defined area
        int fillX = x1;
        int fillY = y1;
        int fillW = width;
        int fillH = height;

        // fill bgColor
        g2d.setColor(buttonColor);
        g2d.fillRect(fillX, fillY, fillW, fillH);

        // apply gradients
        Composite origComposite = g2d.getComposite();
        if (!isEnabled) {
            g2d.setComposite(AlphaComposite.SrcOver.derive(0.5f));
        }
        paintButtonGradient(g2d, fillX, fillY, fillW, fillH, 0, 0, buttonColor, getLuminence(buttonColor), true);

        if (drawOutline) {
            // draw the actual outline
            LinearGradientPaint borderPaint = new LinearGradientPaint(x1, y1, x1, height, outlineFractions, cellButtonOutlineColors);
            g2d.setPaint(borderPaint);
            g2d.drawRect(x1, y1, width - 1, height - 1);

            // paint darker pixels on the bottom and right
            g2d.setColor(ColorConstants.black50);
            g2d.drawLine(x1 + 1, y2, x2, y2);
            g2d.drawLine(x2, y1 + 1, x2, y2 - 1);
            g2d.setComposite(origComposite);
        } else {
            // paint single color
            g2d.setComposite(origComposite);
            g2d.setColor(ColorConstants.black100);
            g2d.drawLine(x1, y1, x2, y1);
            g2d.setColor(ColorConstants.black150);
            g2d.drawLine(x1, y2, x2, y2);
        }
        if (isEditableComboOutline) {
            getComboBoxArrowButtonWidth();
        }

    }


    /**
     * Paints the pressed or selected look into an ARGB image and copies it to (0,0). Layers: an
     * edge that shows only along the bottom outside the outline, the button fill, an optional
     * hover layer over the full outline box, a dark pressed overlay with inner top shadow, and a
     * pressed outline. The outline is skipped when height is 1. Insets match paintButtonInternal:
     * 2 pixels for the outline box, one more for the fill.
     */
    private static void paintButtonPressedInternal(Component comp, Graphics g, Color buttonColor, int width, int height, boolean drawOutline, boolean mouseOver, HashMap<String, Object> customSettings) {

        Dimension arcSize = adjustArcSize(ARC_SIZE, width, height);
        int cornerWidth = arcSize.width;
        int cornerHeight = arcSize.height;

        // adjust the color for extreme white or black
        buttonColor = adjustButtonColor(buttonColor);

        int x1 = outlineInsets.left;
        int y1 = outlineInsets.top;

        // full size of the button box (including drawn border)
        int w1 = width - outlineInsets.left - outlineInsets.right;
        int h1 = height - outlineInsets.top - outlineInsets.bottom;
        // inset from the outline (just a bit)
        int fillX = x1 + 1;
        int fillY = y1 + 1;
        int fillW = w1 - 2;
        int fillH = h1 - 2;

        // if not drawing the outline - paint the bg for the full size
        if (!drawOutline) {
            x1 = 0;
            y1 = 0;
            w1 = width;
            h1 = height;
            fillX = 0;
            fillY = 0;
            fillW = width;
            fillH = height;
        }

        BufferedImage imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = imageBuffer.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // draw shadow for outside area
        if (drawOutline) {
            // transparent on top, white on bottom
            g2d.setPaint(new LinearGradientPaint(0, 0, 0, height, pressedEdgeHighlightFractions, pressedEdgeHighlightColors));
            g2d.drawRoundRect(x1 - 1, y1 + 1, w1 + 1, h1 - 1, cornerWidth, cornerHeight);
        }
        g2d.setPaint(buttonColor);
        if (LookAndFeelUtil.isMac()) {
            g2d.drawRoundRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2, cornerWidth - 2, cornerHeight - 2);
        }
        g2d.fillRoundRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2, cornerWidth - 2, cornerHeight - 2);

        // adjust for rolloverColor
        if (mouseOver) {
            Color rolloverColor = getRolloverColor(buttonColor);
            g2d.setColor(rolloverColor);
            g2d.fillRoundRect(x1, y1, w1, h1, cornerWidth, cornerHeight);
        }

        paintButtonPressedGradient(g2d, fillX, fillY, fillW, fillH, cornerWidth, cornerHeight);

        // draw the actual outline
        if (drawOutline) {
            if (height != 1) {
                LinearGradientPaint borderPaintClick = new LinearGradientPaint(0, 1, 0, height, outlineFractions, buttonOutlineColorsPressed);
                g2d.setPaint(borderPaintClick);
                g2d.drawRoundRect(x1, y1, w1 - 1, h1 - 1, cornerWidth, cornerHeight);
            }
        }

        // send over to component Graphics object
        g.drawImage(imageBuffer, 0, 0, null);

        imageBuffer.flush();
        g2d.dispose();

    }

    /**
     * Lays the highlight and shadow gradients over a button fill and adds a top highlight line and
     * a bottom shadow line chosen by luminance. Nothing is drawn when fillW is 0 or fillH is under
     * 6. Table cells use the cell color pairs; other fills under luminance 64 get the weaker
     * highlight. Arcs under 3 in either direction give square fills with edge lines across the
     * full width. Larger arcs give rounded fills one arc pixel smaller, with edge lines inset one
     * pixel from each side.
     */
    private static void paintButtonGradient(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH, int arcW, int arcH,
                                            Color buttonBg, int lum, boolean isTableCell) {
        if (fillW == 0) return;
        if (fillH < 6) return;
        Color[] highlightColors = buttonHighlightColors;
        Color[] shadowColors = buttonShadowColors;
        if (isTableCell) {
            highlightColors = cellButtonHighlightColors;
            shadowColors = cellButtonShadowColors;
        } else {
            if (lum < 64) {
                highlightColors = darkButtonHighlightColors;
            }
        }
        LinearGradientPaint overPaintH = new LinearGradientPaint(0, fillY, 0, fillY + fillH, buttonHighlightFractions, highlightColors);
        LinearGradientPaint overPaintS = new LinearGradientPaint(0, fillY, 0, fillY + fillH, buttonShadowFractions, shadowColors);
        // edge highlight and shadow colors
        Color edgeHighlightColor = getButtonEdgeHighlightColor(lum);
        Color edgeShadowColor = getButtonEdgeShadowColor(lum);

        // small arcs - paint a plain rectangle
        if (arcW < 3 || arcH < 3) {
            g2d.setPaint(overPaintH);
            g2d.fillRect(fillX, fillY, fillW, fillH);
            g2d.setPaint(overPaintS);
            g2d.fillRect(fillX, fillY, fillW, fillH);
            // top and bottom straight pixels
            g2d.setColor(edgeHighlightColor);
            g2d.drawLine(fillX, fillY, fillX + fillW - 1, fillY);
            g2d.setColor(edgeShadowColor);
            g2d.drawLine(fillX, fillY + fillH - 1, fillX + fillW - 1, fillY + fillH - 1);
        } else {
            // round cornered rectangle
            g2d.setPaint(overPaintH);
            g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);
            g2d.setPaint(overPaintS);
            g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);
            // top and bottom straight pixels, inset from the corners
            int x1 = fillX;
            int x2 = x1 + fillW - 1;
            int inset = 1;
            x1 = x1 + inset;
            x2 = x2 - inset;
            g2d.setColor(edgeHighlightColor);
            g2d.drawLine(x1, fillY, x2, fillY);
            g2d.setColor(edgeShadowColor);
            g2d.drawLine(x1, fillY + fillH, x2, fillY + fillH);
        }
    }

    /**
     * Brighter backgrounds get a stronger highlight line, with bands above 220, above 160, above
     * 80 and the rest. Example: luminance 170 gets white40.
     */
    private static Color getButtonEdgeHighlightColor(int lum) {
        Color color;
        if (lum > 220) {
            color = ColorConstants.white60;
        } else if (lum > 160) {
            color = ColorConstants.white40;
        } else if (lum > 80) {
            color = ColorConstants.white20;
        } else {
            color = ColorConstants.white10;
        }
        return color;
    }

    /**
     * Darker backgrounds get a stronger shadow line, with bands under 64, under 128, under 192 and
     * the rest. Example: luminance 100 gets black15.
     */
    private static Color getButtonEdgeShadowColor(int lum) {
        Color color;
        if (lum < 64) {
            color = ColorConstants.black20;
        } else if (lum < 128) {
            color = ColorConstants.black15;
        } else if (lum < 192) {
            color = ColorConstants.black10;
        } else {
            color = ColorConstants.black5;
        }
        return color;
    }


    /**
     * Darkens the fill with a black40 rounded layer; an empty fill draws nothing, and a fill under
     * 5 pixels high stops after that layer. Taller fills get a black20 inner outline and three
     * shadow lines at the top. Those lines are clipped to a rounded rectangle one pixel wider on
     * the left so they follow the corners. The caller's clip is restored afterwards.
     */
    private static void paintButtonPressedGradient(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH, int arcW, int arcH) {
        if (fillW == 0 || fillH == 0) return;
        g2d.setColor(ColorConstants.black40);
        g2d.fillRoundRect(fillX, fillY, fillW, fillH, arcW - 1, arcH - 1);
        if (fillH < 5) {
            return;
        }
        g2d.setColor(ColorConstants.black20);
        g2d.drawRoundRect(fillX, fillY, fillW - 1, fillH - 1, arcW - 2, arcH - 2);

        Shape clip = g2d.getClip();

        RoundRectangle2D.Float roundRectangle2D = new RoundRectangle2D.Float(fillX - 1, fillY, fillW + 1, fillH, arcW, arcH);
        g2d.setClip(roundRectangle2D);
        // inner shadow lines at the top
        g2d.setColor(ColorConstants.black30);
        g2d.drawLine(fillX, fillY, fillX + fillW, fillY);
        g2d.setColor(ColorConstants.black20);
        g2d.drawLine(fillX, fillY + 1, fillX + fillW, fillY + 1);
        g2d.setColor(ColorConstants.black10);
        g2d.drawLine(fillX, fillY + 2, fillX + fillW, fillY + 2);

        // restore clip
        g2d.setClip(clip);
    }

    /**
     * Paints one big spinner button, reached through FlatButtonPainter, into an ARGB image of
     * vWidth by vHeight that is copied to (x, y). ColoredButtonUtil builds three shapes: a fill
     * one pixel inside the outline box (2,1,vWidth-3,vHeight-2), the outline itself, and a shifted
     * highlight outline. Gradients and the highlight edge are clipped to the fill shape and drawn
     * only when the box is larger than 10 in both directions. Here the weaker highlight pair
     * starts below luminance 128.
     */
    private static void paintBigSpinnerButtonInternal(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean mouseOver, boolean isUpButton) {

        int x1 = 2;
        int y1 = 1;
        int w1 = vWidth - 3;
        int h1 = vHeight - 2;

        BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = imageBuffer.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Shape fillShape;
        Shape outlineShape;
        Shape highlightShape;

        fillShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1 + 1, y1 + 1, w1 - 2, h1 - 2, isUpButton, false);
        outlineShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1, y1, w1, h1, isUpButton, true);
        if (isUpButton) {
            highlightShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1 - 2, y1 + 2, w1 + 4, h1, isUpButton, true);
        } else {
            highlightShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1, y1 + 1, w1, h1 + 1, isUpButton, true);
        }

        g2d.setPaint(buttonColor);
        g2d.fill(fillShape);


        // adjust for rolloverColor
        if (mouseOver) {
            Color rolloverColor = getRolloverColor(buttonColor);
            g2d.setColor(rolloverColor);
            g2d.fill(fillShape);
        }

        // apply gradients
        Shape prevClip = g2d.getClip();
        // clip to the fill shape
        g2d.setClip(fillShape);

        if (w1 > 10 && h1 > 10) {
            Color[] highlightColors = buttonHighlightColors;
            Color[] shadowColors = buttonShadowColors;

            int lum = getLuminence(buttonColor);

            if (lum < 128) {
                highlightColors = darkButtonHighlightColors;
            }

            // top and bottom gradients
            LinearGradientPaint overPaintHighlight = new LinearGradientPaint(x1, y1, x1, h1, buttonHighlightFractions, highlightColors);
            LinearGradientPaint overPaintShadow = new LinearGradientPaint(x1, y1, x1, h1, buttonShadowFractions, shadowColors);
            g2d.setPaint(overPaintHighlight);
            g2d.fill(fillShape);
            g2d.setPaint(overPaintShadow);
            g2d.fill(fillShape);

            Composite origComposite = g2d.getComposite();
            // The up button's highlight edge is drawn at 75% opacity; the down button's at full
            // opacity.
            if (isUpButton) {
                g2d.setComposite(AlphaComposite.SrcOver.derive(0.75f));
            }
            // draw the highlight edge
            g2d.setColor(getButtonEdgeHighlightColor(lum));
            g2d.draw(highlightShape);
            g2d.setComposite(origComposite);

        }
        // restore previous clip size
        g2d.setClip(prevClip);

        // outline of each spinner button
        Color[] bigSpinnerLineColors = (isUpButton) ? bigSpinnerLineColorsUp : bigSpinnerLineColorsDown;
        LinearGradientPaint linePaint = new LinearGradientPaint(x1, y1, x1, y1 + h1, bigSpinnerLineFractions, bigSpinnerLineColors);

        g2d.setPaint(linePaint);
        g2d.draw(outlineShape);

        g.drawImage(imageBuffer, x, y, null);

        imageBuffer.flush();
        g2d.dispose();
    }


    /**
     * Draws two rounded focus rings inside the given box: focusColor2 on the outer edge and
     * focusColor1 one pixel in. Table cells get square rings from paintButtonTableCellFocus
     * instead, and a null comp counts as not a table cell. With isSquareLeft, the rounded rings
     * are clipped to the area from x+cornerWidth+2 rightward and square rings fill the left strip,
     * giving a square left side. setClip replaces the clip rather than narrowing it; the original
     * clip is restored at the end.
     */
    private static void paintButtonFocus(Graphics g, JComponent comp, int x, int y, int width, int height, boolean isSquareLeft) {
        boolean isTableCell = isTableCell(comp);
        if (isTableCell) {
            paintButtonTableCellFocus(g, comp, x, y, width, height);
            return;
        }
        Graphics2D bg = (Graphics2D) g;
        bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Dimension arcSize = adjustArcSize(ARC_SIZE, width, height);
        int cornerWidth = arcSize.width;
        int cornerHeight = arcSize.height;
        Shape origClip = bg.getClip();
        if (isSquareLeft) {
            int clipX = x + cornerWidth + 2;
            int clipY = y;
            int clipW = width;
            int clipH = height;
            g.setClip(clipX, clipY, clipW, clipH);
        }
        bg.setColor(focusColor2);
        // outside focus
        bg.drawRoundRect(x, y, width - 1, height - 1, cornerWidth + 2, cornerHeight + 2);
        bg.setColor(focusColor1);
        // inside focus
        bg.drawRoundRect(x + 1, y + 1, width - 3, height - 3, cornerWidth + 2, cornerHeight + 2);
        // square left side (without rounding)
        if (isSquareLeft) {
            int clipX = x;
            int clipY = y;
            int clipW = cornerWidth + 2;
            int clipH = height;
            g.setClip(clipX, clipY, clipW, clipH);

            bg.setColor(focusColor2);
            bg.drawRect(x, y, width - 1, height - 1);
            bg.setColor(focusColor1);
            bg.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
        // restore clip
        g.setClip(origClip);
    }

    /**
     * Square rings inset one and two pixels, with focusColor1 outside and focusColor2 inside.
     * Example: a 60x20 cell gets (1,1,57,17) and (2,2,55,15).
     */
    private static void paintButtonTableCellFocus(Graphics g, JComponent comp, int x, int y, int width, int height) {
        Graphics2D bg = (Graphics2D) g;
        bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        bg.setColor(focusColor1);
        bg.drawRect(x + 1, y + 1, width - 2 - 1, height - 2 - 1);
        bg.setColor(focusColor2);
        bg.drawRect(x + 2, y + 2, width - 4 - 1, height - 4 - 1);
    }

    /**
     * Returns the single LAFSettings rollover color, which callers paint as a second layer over
     * the fill.
     */
    private static Color getRolloverColor(Color compColor) {
        return LAFSettings.getRolloverColor();
    }

    /**
     * Blends the text background with the button background. A text background under luminance 128
     * is first lightened 90/10 with white, but the thresholds use the luminance measured before
     * that step. Above 220 the result takes 60% of the button color, otherwise 30%. A disabled
     * combo is then blended 70/30 with light gray.
     */
    private static Color getComboBgColor(JComboBox combo) {
        Color bgButton = LAFSettings.getButtonBgColor();
        Color bgText = LAFSettings.getTextBgColor();
        // lighten a dark text background a bit
        int luminence = getLuminence(bgText);
        if (luminence < 128) {
            bgText = LAFTheme.blendColor(bgText, Color.WHITE, 0.9, 0.1);
        }
        Color bgColor;
        if (luminence > 220) {
            // use more of the button color if the text area is very light
            bgColor = LAFTheme.blendColor(bgText, bgButton, 0.40, 0.60);
        } else {
            bgColor = LAFTheme.blendColor(bgText, bgButton, 0.70, 0.30);
        }
        if (!combo.isEnabled()) {
            bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);
        }
        return bgColor;
    }

    /**
     * Enabled arrows are black200, or BLACK on a button under luminance 128; disabled arrows are
     * black150, or black200 on such a dark button.
     */
    private static Color getArrowColor(Color buttonColor, boolean isEnabled) {
        int lum = getLuminence(buttonColor);
        Color arrowColor = ColorConstants.black200;
        if (isEnabled) {
            arrowColor = ColorConstants.black200;
            if (lum < 128) {
                arrowColor = Color.BLACK;
            }
        } else {
            arrowColor = ColorConstants.black150;
            if (lum < 128) {
                arrowColor = ColorConstants.black200;
            }
        }
        return arrowColor;
    }

    /**
     * Checks at most three containers, the component, its parent and its grandparent, for a
     * JTable, JTableHeader or CellRendererPane. A null component or deeper nesting gives false.
     * Example: an editor field inside a panel placed in a table has the table as grandparent and
     * counts.
     */
    private static boolean isTableCell(JComponent comp) {
        boolean isTableCellEditor = false;
        if (comp != null) {
            int levels = 3;
            Container c = comp;
            while (c != null && levels > 0) {
                if (c instanceof JTable || c instanceof JTableHeader || c instanceof CellRendererPane) {
                    isTableCellEditor = true;
                    break;
                }
                c = c.getParent();
                levels--;
            }
        }
        return isTableCellEditor;
    }

    /**
     * Text-field outline inset: 2 pixels, or none in table cells.
     */
    private Insets getTextFieldOutlineInsets(JComponent comp) {
        Insets insets = outlineInsets;
        boolean isTableCellEditor = isTableCell(comp);
        if (isTableCellEditor) {
            insets = cellOutlineInsets;
        }
        return insets;
    }

    /**
     * Text-field fill inset: 3 pixels, or 1 in table cells, one more than the outline inset in
     * both cases so the outline wraps the fill.
     */
    private Insets getTextFieldFillInsets(JComponent comp) {
        Insets insets = borderInsets;
        boolean isTableCellEditor = isTableCell(comp);
        if (isTableCellEditor) {
            insets = cellBorderInsets;
        }
        return insets;
    }


    /**
     * Every luminance threshold in this class (64, 90, 128, 160, 192, 220) is compared with this
     * result.
     */
    private static int getLuminence(Color color) {
        return ColoredButtonUtil.getLuminence2(color);
    }

    /**
     * Keeps defaultArc when height is at least twice its height. Otherwise both corner sizes
     * become height/2 but never less than 3; width is not consulted. Example with 7x7: height 20
     * keeps 7x7, height 10 gives 5x5 and height 4 gives 3x3. The unchanged case returns the
     * defaultArc object itself.
     */
    private static Dimension adjustArcSize(Dimension defaultArc, int width, int height) {
        Dimension dim = defaultArc;
        int cornerHeight = defaultArc.height;
        int cornerWidth = defaultArc.width;
        // Use a smaller arc size on smaller dimensions
        if (height < defaultArc.height * 2) {
            cornerHeight = height / 2;
            cornerWidth = height / 2;
            // don't shrink all the way
            if (cornerHeight < 3) {
                cornerHeight = 3;
            }
            if (cornerWidth < 3) {
                cornerWidth = 3;
            }
            dim = new Dimension(cornerWidth, cornerHeight);
        }
        return dim;
    }

    /**
     * Painter for nimbus button methods.
     */
    public static class FlatButtonPainter {

        /**
         * paintButton API method.
         *
         * @param g              - g to be used for painting.
         * @param buttonColor    - color to be used for painting the button.
         * @param mouseOver      - true if the mouse is over the button.
         * @param isEnabled      - true if the button is enabled.
         *
         * @param customSettings - a custom hashmap
         */
        public static void paintButton(Component comp, Graphics g, Color buttonColor, int x, int y, int width, int height, boolean drawOutline,
                                       boolean mouseOver, boolean isEnabled, HashMap<String, Object> customSettings) {
            // This entry point always passes false for the editable-combo outline, so callers get
            // the plain rounded outline.
            FlatLookAndFeel.paintButtonInternal(comp, g, buttonColor, x, y, width, height, drawOutline, mouseOver, isEnabled, customSettings, false);
        }

        public static void paintButtonPressed(Component comp, Graphics g, Color buttonColor, int width, int height, boolean drawOutline, boolean mouseOver,
                                              HashMap<String, Object> customSettings) {
            FlatLookAndFeel.paintButtonPressedInternal(comp, g, buttonColor, width, height, drawOutline, mouseOver, customSettings);
        }

        public static void paintBigSpinnerButton(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean mouseOver, boolean isUpButton) {
            FlatLookAndFeel.paintBigSpinnerButtonInternal(g, buttonColor, x, y, vWidth, vHeight, mouseOver, isUpButton);
        }

        public static void paintFocus(Graphics g, Color focusColor, int x, int y, int width, int height, int biggestStroke) {
            // comp is null, so isTableCell returns false and the rounded rings in the static focus
            // colors are drawn, with rounded left corners.
            FlatLookAndFeel.paintButtonFocus(g, null, x, y, width, height, false);
        }


    }
}
