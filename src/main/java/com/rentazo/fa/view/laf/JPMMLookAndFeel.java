/*
 * Paints Swing components for a look and feel built on a Nimbus-style painter base. Buttons,
 * toggle buttons, text, password and formatted text fields, spinner editors, combo boxes and
 * scroll bars get custom backgrounds, borders and focus rings, while scroll bar buttons, spinner
 * buttons, check box icons, menu bars and table headers are painted empty. The constructor
 * registers which painters are overridden, and initUIDefaults adjusts UI defaults before handing
 * over to the base class. Button-like surfaces share paintButtonInternal and
 * paintButtonPressedInternal, which render into an offscreen ARGB image and copy it onto the
 * target Graphics, and text-like surfaces share paintTextFieldBgInternal. Static colour constants
 * and gradient stop arrays are shared by all painters, and the nested JPMMButtonPainter exposes
 * the button routines to other code.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NColoredToggleButton;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class JPMMLookAndFeel extends LAFNimbusPainters {
    /**
     * Three-pixel margin used to place the combo box arrow area and the combo text field
     * background; for example, the arrow fill starts 3 pixels below the top and ends 3 pixels in
     * from the right.
     */
    private static final Insets borderInsets = new Insets(3, 3, 3, 3);
    public static final Color GRAY_DARK_1 = new Color(0x33, 0x33, 0x33);
    public static final Color GRAY_COOL = new Color(0x66, 0x66, 0x66);
    public static final Color GRAY_MEDIUM = new Color(0x99, 0x99, 0x99);
    public static final Color GRAY_STEEL = new Color(0xBB, 0xBB, 0xBB);
    public static final Color GRAY_SILVER = new Color(0xCC, 0xCC, 0xCC);
    public static final Color GRAY_LIGHT = new Color(0xEE, 0xEE, 0xEE);
    public static final Color BLUE_GRAY = new Color(0xE6, 0xEB, 0xF0);
    public static final Color BLUE_DARK_ONE = new Color(0x00, 0x56, 0xA0);
    public static final Color BLUE_BRIGHT = new Color(0x01, 0x6B, 0xC4);
    public static final Color BLUE_LIGHT = new Color(0xA0, 0xCF, 0xFF);
    public static final Color BLUE_MEDIUM = new Color(0x61, 0xA6, 0xED);
    /**
     * Same RGB as BLUE_MEDIUM with alpha 120 of 255, so filling with it tints what is underneath
     * instead of covering it; every rollover overlay that is not luminance-based uses it.
     */
    public static final Color BLUE_MEDIUM_120 = new Color(0x61, 0xA6, 0xED, 120);
    /**
     * Compared with equals in the rollover logic: a coloured button whose colour equals this
     * default gets the blue rollover tint rather than a luminance-based one.
     */
    public static final Color DEFAULT_BUTTON_COLOR = new Color(0xf8, 0xf8, 0xf8);
    public static final Color LABEL_FG = new Color(0x20, 0x20, 0x20);
    /**
     * Not a separate colour: MOUSE_OVER refers to the same Color object as BLUE_LIGHT.
     */
    public static final Color MOUSE_OVER = BLUE_LIGHT;
    public static final Color SELECTED_TEXT_BG = new Color(0, 130, 228);

    /**
     * Each fractions array pairs with the colors array declared after it; LinearGradientPaint
     * needs equal lengths and strictly increasing fractions, so adding a colour also means adding
     * a stop.
     */
    private static final float[] scrollbarThumbShadowFractions = new float[] {0.0f, 1.0f};
    private static final Color[] scrollbarThumbShadowColors = new Color[] {ColoredButtonUtil.black0, ColoredButtonUtil.black40};

    private static final float[] scrollbarTrackShadowFractions = new float[] {0.0f, 0.25f, 1.0f};
    /**
     * With stops at 0, 0.25 and 1, most of the darkening of the scroll bar track happens in its
     * top quarter before fading to transparent.
     */
    private static final Color[] scrollbarTrackShadowColors = new Color[] {ColoredButtonUtil.black80, ColoredButtonUtil.black20, ColoredButtonUtil.black0};

    private static final float[] textFieldShadowFractions = new float[] {0.0f, 1.0f};
    private static final Color[] textFieldShadowColors = new Color[] {ColoredButtonUtil.black10, ColoredButtonUtil.black0};

    private static final float[] textFieldOutlineFractions = new float[] {0.0f, 1.0f};
    private static final Color[] textFieldOutlineColors = new Color[] {ColoredButtonUtil.black100, ColoredButtonUtil.black80};

    private static final float[] outlineFractions = new float[] {0.0f, 1.0f};
    /**
     * Both outline colour sets share outlineFractions; the pressed set starts darker at the top
     * (black150) than the raised one (black80).
     */
    private static final Color[] buttonOutlineColors = new Color[] {ColoredButtonUtil.black80, ColoredButtonUtil.black100};
    private static final Color[] buttonOutlineColorsPressed = new Color[] {ColoredButtonUtil.black150, ColoredButtonUtil.black80};

    private static final float[] buttonHighlightFractions = new float[] {0.0f, 1.0f};
    private static final Color[] buttonHighlightColors = new Color[] {ColoredButtonUtil.white60, ColoredButtonUtil.white0};
    private static final float[] buttonShadowFractions = new float[] {0.0f, 1.0f};
    private static final Color[] buttonShadowColors = new Color[] {ColoredButtonUtil.black0, ColoredButtonUtil.black20};

    private static final float[] pressedEdgeHighlightFractions = new float[] {0.0f, 0.7f, 1.0f};
    /**
     * Stays fully transparent up to 70% of the height and only then brightens, so the pressed edge
     * highlight shows mostly along the lower edge.
     */
    private static final Color[] pressedEdgeHighlightColors = new Color[] {ColoredButtonUtil.white0, ColoredButtonUtil.white0, ColoredButtonUtil.white120};

    // big spinner / button
    private static final float[] bigSpinnerHighlightFractions = new float[] {0.0f, 1.0f};
    private static final Color[] bigSpinnerHighlightColors = new Color[] {ColoredButtonUtil.white100, ColoredButtonUtil.white0};
    private static final float[] bigSpinnerShadowFractions = new float[] {0.0f, 1.0f};
    private static final Color[] bigSpinnerShadowColors = new Color[] {ColoredButtonUtil.black0, ColoredButtonUtil.black40};
    private static final Color[] bigSpinnerLineColors = new Color[] {ColoredButtonUtil.black80, ColoredButtonUtil.black100};

    public JPMMLookAndFeel() {
        // Each true flag marks a painter overridden below; the spinner button, table header and
        // menu bar flags are set false even though empty overrides for those painters exist in
        // this class.
        final PainterOverrides supportedOverrides = new PainterOverrides();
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
        supportedOverrides.paintScrollBarThumb = true;
        supportedOverrides.paintScrollBarTrack = true;
        supportedOverrides.paintSpinnerTextFieldBg = true;

        supportedOverrides.paintSpinnerButtons = false;
        supportedOverrides.paintTableHeader = false;
        supportedOverrides.paintMenuBarBg = false;

        // The flags object is fully filled in before it is handed over, so every flag is in place
        // when it is registered.
        setPainterOverrides(supportedOverrides);
    }

    /**
     * Empty override, so check boxes get no icon from this painter.
     */
    @Override
    public void paintCheckBoxIcon(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // intentionally paints nothing
    }

    public void initUIDefaults(final UIDefaults uiDefaults, final LAFNimbusTheme theme) {
        // The theme's button background is set to the near-white default before any UI defaults
        // are written or the base initialisation runs.
        theme.setButtonBgColor(DEFAULT_BUTTON_COLOR);

        uiDefaults.put("FormattedTextField.background", LAFSettings.getTextBgColor());
        uiDefaults.put("FormattedTextField.foreground", LAFSettings.getTextFgColor());
        uiDefaults.put("ScrollBar:\"ScrollBar.button\".size", 0); // hide arrows in scroll bars
        uiDefaults.put("ScrollBar.decrementButtonGap", 0); // hide button gaps in scroll bar
        uiDefaults.put("ScrollBar.incrementButtonGap", 0); // hide button gaps in scroll bar

        super.initUIDefaults(uiDefaults);
    }

    @Override
    public void paintScrollBarButton(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // don't paint anything (disable buttons)
    }

    /**
     * Silver fill first, then a vertical gradient over it from dark at the top to transparent at
     * the bottom.
     */
    @Override
    public void paintScrollBarTrack(final Graphics2D g, final JComponent comp, final int width, final int height) {
        g.setColor(GRAY_SILVER);
        g.fillRect(0, 0, width, height);

        // add linear gradient (shadow)
        final LinearGradientPaint overPaint = new LinearGradientPaint(0f, 0f, 0f, height, scrollbarTrackShadowFractions, scrollbarTrackShadowColors);
        g.setPaint(overPaint);
        g.fillRect(0, 0, width, height);
    }

    @Override
    public void paintScrollBarThumb(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // White normally, the light blue MOUSE_OVER colour while isMouseOverComponent reports the
        // pointer on this thumb.
        Color bg = Color.WHITE;
        if (isMouseOverComponent(comp)) {
            bg = MOUSE_OVER;
        }
        g.setColor(bg);
        // The fill starts at y=1 and is one pixel shorter, leaving the top row to show the track,
        // while the shadow gradient below covers the full height and darkens toward the bottom.
        g.fillRect(0, 1, width, height - 1);

        // add linear gradient (shadow)
        final LinearGradientPaint overPaint = new LinearGradientPaint(0f, 0f, 0f, height, scrollbarThumbShadowFractions, scrollbarThumbShadowColors);
        g.setPaint(overPaint);
        g.fillRect(0, 0, width, height);
    }

    @Override
    public void paintMenuBarBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // intentionally paints nothing
    }

    @Override
    public void paintTableHeaderRenderer(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // intentionally paints nothing
    }

    /**
     * Toggle buttons reuse the button painter; a selected toggle takes the sunken path inside
     * paintButtonBg.
     */
    @Override
    public void paintToggleButtonBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        paintButtonBg(g, comp, width, height);
    }

    @Override
    public void paintButtonBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // The caller's clip is saved so the finally block can put it back even if painting throws;
        // clipRect only narrows the clip, so without the restore later painting on the same
        // Graphics would stay cut to this button.
        final Shape clip = g.getClip();
        g.clipRect(0, 0, width, height); // keep painting within the component bounds
        try {
            boolean mouseOver = false;
            Color bgColor = comp.getBackground();

            if (comp instanceof AbstractButton) {
                final AbstractButton button = (AbstractButton) comp;
                final ButtonModel model = button.getModel();
                // Disabled buttons ignore their own background and use LIGHT_GRAY.
                if (!model.isEnabled()) {
                    bgColor = Color.LIGHT_GRAY;
                }

                if (button.isRolloverEnabled() && model.isRollover()) {
                    mouseOver = true;
                }

                // Selected state is checked before pressed state: an NColoredButton stays painted
                // raised in its own colour, while every other selected AbstractButton is drawn
                // sunken by the pressed painter.
                if (button.isSelected()) {
                    if (button instanceof NColoredButton) {
                        paintButtonInternal(button, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);
                    } else {
                        paintButtonPressedInternal(button, g, bgColor, width, height, true, mouseOver, null);
                    }
                } else {
                    // While the button is held down it is filled with the focus colour and the
                    // rollover tint is dropped, so the pressed colour is not blended with blue.
                    if (model.isArmed() && model.isPressed()) {
                        bgColor = LAFSettings.getFocusColor();
                        mouseOver = false;
                    }
                    paintButtonInternal(button, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);
                }

                // The focus ring is drawn after the body so it sits on top of the outline.
                if (shouldPaintFocus(button)) {
                    paintCompFocus(g, button, 0, 0, width, height);
                }
            } else // not AbstractButton
            {
                // Any non-button component gets the raised look in its own background colour with
                // no rollover tint.
                paintButtonInternal(comp, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);

            }

        } finally {
            g.setClip(clip); // restore clip
        }
    }

    /**
     * Formatted and password fields reuse the plain text field background and border painters, so
     * a change to paintTextFieldBg or paintTextFieldBorder affects all three.
     */
    @Override
    public void paintFormattedTextFieldBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        paintTextFieldBg(g, comp, width, height);
    }

    @Override
    public void paintFormattedTextFieldBorder(final Graphics2D g, final JComponent comp, final int width, final int height) {
        paintTextFieldBorder(g, comp, width, height);
    }

    @Override
    public void paintPasswordFieldBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        paintTextFieldBg(g, comp, width, height);
    }

    @Override
    public void paintPasswordFieldBorder(final Graphics2D g, final JComponent comp, final int width, final int height) {
        paintTextFieldBorder(g, comp, width, height);
    }

    @Override
    public void paintTextFieldBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // Inset 3 on every side: for a 100 by 24 field the interior is the 94 by 18 rectangle at
        // (3,3), just inside the outline that paintTextFieldBorder draws at inset 2; a null
        // override means the component's own background is used.
        paintTextFieldBgInternal(g, comp, width, height, new Insets(3, 3, 3, 3), null);
    }

    @Override
    public void paintTextFieldBorder(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // regular black inner border for text fields and combo boxes
        final int x1 = 2;
        final int y1 = 2;
        final int y2 = height - 3;

        // Gradient from black100 at y=2 to black80 at height-3; the rectangle at (2,2) sized
        // width-5 by height-5 covers pixels 2 through width-3, so a 100 wide field has its outline
        // on columns 2 and 97.
        final LinearGradientPaint borderPaint = new LinearGradientPaint(0f, y1, 0f, y2, textFieldOutlineFractions, textFieldOutlineColors);
        g.setPaint(borderPaint);
        g.drawRect(x1, y1, width - 5, height - 5);

        if (comp.hasFocus()) {
            final Color focusColor = LAFSettings.getFocusColor();
            // Alpha is rebuilt from the focus colour's RGB: the inner ring at inset 1 is forced
            // opaque and the outer ring at inset 0 uses alpha 100, giving a two-pixel ring that
            // fades outward.
            final Color focusColor1 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 255);
            final Color focusColor2 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 100);

            g.setColor(focusColor1);
            g.drawRect(1, 1, width - 3, height - 3);

            g.setColor(focusColor2);
            g.drawRect(0, 0, width - 1, height - 1);
        } else {
            // add the little semi-transparent white line for unfocused text fields
            g.setColor(ColoredButtonUtil.white50);
            // The white line sits on row height-2, just below the outline's bottom row at
            // height-3.
            g.drawLine(2, height - 2, width - 3, height - 2);
        }
    }

    @Override
    public void paintSpinnerTextFieldBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        boolean isEditor = false;
        boolean isBigButtonSpinner = false;

        isEditor = isSpinnerEditor(comp);
        isBigButtonSpinner = isBigButtonSpinnerEditor(comp);

        // Right inset 0 lets the fill run to the right edge next to the spinner buttons; only the
        // editor of a big-button spinner keeps a 3-pixel right margin like a plain text field.
        Insets insets = new Insets(3, 3, 3, 0);
        if (isEditor && isBigButtonSpinner) {
            insets.right = 3;
        }

        paintTextFieldBgInternal(g, comp, width, height, insets, LAFSettings.getTextBgColor());

        // Big-button spinners get a closed outline like a text field; otherwise the rectangle is
        // given the full width, so its right side at x=width+2 lies outside the component and,
        // under a clip to the component, only the top, left and bottom sides show.
        if (isBigButtonSpinner) {
            final LinearGradientPaint outlinePaint = new LinearGradientPaint(0, 0, 0, height, textFieldOutlineFractions, textFieldOutlineColors);
            g.setPaint(outlinePaint);
            g.drawRect(2, 2, width - 5, height - 5);

        } else {
            final LinearGradientPaint outlinePaint = new LinearGradientPaint(0, 0, 0, height, textFieldOutlineFractions, textFieldOutlineColors);
            g.setPaint(outlinePaint);
            g.drawRect(2, 2, width, height - 5);
        }

        // No focus ring is drawn in this method; focus only removes the white bottom line.
        if (!comp.hasFocus()) {
            // add the little semi-transparent white line for unfocused text fields
            g.setColor(ColoredButtonUtil.white50);
            g.drawLine(2, height - 2, width, height - 2);
        }
    }

    @Override
    public void paintSpinnerNextButton(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // do not paint spinner buttons
    }

    @Override
    public void paintSpinnerPrevButton(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // do not paint spinner buttons
    }

    @Override
    public void paintComboBoxBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // The cast requires comp to be a JComboBox; any other component throws ClassCastException.
        final JComboBox combo = (JComboBox) comp;

        boolean mouseOver = false;
        if (isMouseOverComponent(combo) && combo.isEnabled()) {
            mouseOver = true;
        }

        // Button background by default and the disabled text background when disabled; the whole
        // combo is then painted as one raised button with an outline.
        Color bgColor = LAFSettings.getButtonBgColor();
        if (!comp.isEnabled()) {
            bgColor = LAFSettings.getDisabledTextBgColor();
        }

        paintButtonInternal(comp, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);

        // With the default 19-pixel arrow button and a 120 by 26 combo, fillW = 16, fillX = 120 -
        // 16 - 3 = 101, fillY = 3 and fillH = 20, so the arrow is centred in the area just inside
        // the right, top and bottom margins.
        final int fillW = getComboBoxArrowButtonWidth() - borderInsets.right;
        final int fillX = width - fillW - borderInsets.right;
        final int fillY = 0 + borderInsets.top;
        final int fillH = height - (borderInsets.top + borderInsets.bottom);
        // With arrowOnly true no fill or divider is drawn, so only the triangle lands on the
        // button body painted above.
        paintComboBoxArrowButtonBgFill(g, comp, fillX, fillY, fillW, fillH, true); // paint the arrow of the arrow button

        if (compHasFocus(combo)) {
            paintCompFocus(g, combo, 0, 0, width, height);
        } else {
            // add the little semi-transparent white line for unfocused text fields
            g.setColor(ColoredButtonUtil.white50);
            g.drawLine(2, height - 2, width - 3, height - 2);
        }
    }

    /**
     * Reads the Nimbus arrow button size key from UIManager and falls back to 19 pixels when the
     * key is absent or not a Number; a fractional Number is truncated by intValue.
     */
    private int getComboBoxArrowButtonWidth() {
        int arrowButtonWidth = 19;
        final Object sizeObj = UIManager.get("ComboBox:\"ComboBox.arrowButton\".size");
        if (sizeObj instanceof Number) {
            arrowButtonWidth = ((Number) sizeObj).intValue();
        }
        return arrowButtonWidth;
    }

    @Override
    public void paintComboBoxTextFieldBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // The clip is narrowed to the field for the fill and set back afterwards; right inset 0
        // lets the fill reach the side next to the arrow button.
        final Shape origClip = g.getClip();

        g.clipRect(0, 0, width, height);
        Insets insets = new Insets(borderInsets.top, borderInsets.left, borderInsets.bottom, 0);
        paintTextFieldBgInternal(g, comp, width, height, insets, LAFSettings.getTextBgColor());

        g.setClip(origClip);
    }

    @Override
    public void paintComboBoxArrowButtonFg(final Graphics2D g, final JComponent comp, final int w, final int h) {
        // do not draw anything, since the arrow is drawn by paintComboBoxArrowButtonBgFill
    }

    @Override
    public void paintComboBoxArrowButtonBg(final Graphics2D g, final JComponent comp, final int width, final int height) {
        // Geometry is relative to the arrow button's own bounds: the fill starts at x=0 and keeps
        // the 3-pixel top, bottom and right margins, so a 19 by 26 button gets a 16 by 20 area at
        // (0,3).
        final int fillX = 0;
        final int fillY = 0 + borderInsets.top;
        final int fillW = width - borderInsets.right;
        final int fillH = height - (borderInsets.top + borderInsets.bottom);
        paintComboBoxArrowButtonBgFill(g, comp, fillX, fillY, fillW, fillH, false);
    }

    /**
     * Two modes: with arrowOnly false it paints the big spinner colour fill, a hover tint, the
     * gloss gradient and a one-pixel left divider before the arrow; with arrowOnly true only the
     * black triangle is drawn over whatever is already there.
     */
    private void paintComboBoxArrowButtonBgFill(final Graphics2D g, final JComponent comp, final int fillX, final int fillY, final int fillW, final int fillH, final boolean arrowOnly) {
        Color bgColor;
        if (!arrowOnly) {
            boolean mouseOver = false;
            if (isMouseOverComponent(comp) && comp.isEnabled()) {
                mouseOver = true;
            }

            bgColor = LAFSettings.getBigButtonSpinnerColor();
            if (!comp.isEnabled()) {
                bgColor = LAFSettings.getDisabledTextBgColor();
            }

            g.setColor(bgColor);
            if (LookAndFeelUtil.isMac()) {
                g.drawRect(fillX, fillY, fillW - 1, fillH - 1);
            }
            g.fillRect(fillX, fillY, fillW, fillH);
            if (mouseOver) {
                g.setColor(BLUE_MEDIUM_120);
                g.fillRect(fillX, fillY, fillW, fillH);
            }

            paintButtonGradient(g, fillX, fillY, fillW, fillH);

            LinearGradientPaint borderPaint = new LinearGradientPaint(0f, 0f, 0f, fillH, outlineFractions, buttonOutlineColors);
            g.setPaint(borderPaint);
            // Only the left edge is drawn, separating the arrow area from the text part of the
            // combo.
            g.drawLine(fillX, fillY, fillX, fillY + fillH - 1);
        }

        // fillW / 2 is integer division before the minus one: for fillW = 16 the arrow is 7 wide
        // and 5.6 tall, placed at fillX + 4.5 and centred vertically; an odd fillW such as 17 also
        // gives 7.
        final double arrowW = fillW / 2 - 1;
        final double arrowH = (arrowW * 4.0) / 5.0;
        final double arrowX = fillX + (fillW - arrowW) / 2.0;
        final double arrowY = fillY + (fillH - arrowH) / 2.0;

        // downward pointing triangle
        final double x1 = arrowX;
        final double y1 = arrowY;
        final double x2 = arrowX + arrowW / 2.0;
        final double y2 = arrowY + arrowH;
        final double x3 = arrowX + arrowW;
        final double y3 = arrowY;

        // The path goes top-left, bottom tip, top-right, so the triangle points down; with a
        // single non-crossing path the even-odd rule gives the same fill as non-zero.
        final GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
        path.moveTo(x1, y1);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.closePath();
        g.setPaint(java.awt.Color.BLACK);
        g.fill(path);
    }

    /**
     * Shared interior painter for text fields, spinner editors and combo text fields: it fills the
     * area inside the insets, lays a light shadow gradient over it and draws an inner bevel along
     * the top and sides.
     */
    private void paintTextFieldBgInternal(final Graphics2D g, final JComponent comp, final int width, final int height, final Insets insets, final Color overrideBgColor) {
        // interior area -- gray/dark
        final int x = insets.left;
        final int y = insets.top;
        final int w = width - (insets.left + insets.right);
        final int h = height - (insets.top + insets.bottom);

        final int x2 = x + w - 1;
        final int y2 = y + h - 1;

        // An explicit override colour beats the component background, and the disabled state beats
        // both.
        Color bgColor = overrideBgColor;
        if (bgColor == null) {
            bgColor = comp.getBackground();
        }
        if (!comp.isEnabled()) {
            bgColor = LAFSettings.getDisabledTextBgColor();
        }
        g.setColor(bgColor);
        g.fillRect(x, y, w, h);

        // add linear gradient (shadow)
        final LinearGradientPaint overPaint = new LinearGradientPaint(0f, 0f, 0f, h, textFieldShadowFractions, textFieldShadowColors);
        g.setPaint(overPaint);
        g.fillRect(x, y, w, h);

        // On dark backgrounds, with a luminance from ColoredButtonUtil below 64, the bevel shadows
        // are doubled so they stay visible.
        final int luminence = ColoredButtonUtil.getLuminence(bgColor);
        Color shadow1 = ColoredButtonUtil.black20;
        Color shadow2 = ColoredButtonUtil.black10;
        if (luminence < 64) {
            shadow1 = ColoredButtonUtil.black40;
            shadow2 = ColoredButtonUtil.black20;
        }

        {
            // The top row gets the stronger shadow, the second row and both side columns the
            // lighter one; the bottom edge is left without a shadow.
            g.setColor(shadow1);
            g.drawLine(x, y, x2, y);
            g.setColor(shadow2);
            g.drawLine(x, y + 1, x2, y + 1);
            g.drawLine(x, y, x, y2);
            g.drawLine(x2, y, x2, y2);
        }
    }

    /**
     * Static entry points that let code outside the look and feel paint buttons, pressed buttons,
     * big spinner buttons and focus rings with the same routines the painters use; it holds no
     * state.
     */
    public static class JPMMButtonPainter {
        public static void paintButton(final Component comp, final Graphics g, final Color buttonColor, final int x, final int y, final int width, final int height, final boolean drawOutline, final boolean mouseOver, final boolean isEnabled, final HashMap<String, Object> customSettings) {
            paintButtonInternal(comp, g, buttonColor, x, y, width, height, drawOutline, mouseOver, isEnabled, customSettings, false);
        }

        public static void paintButtonPressed(final Component comp, final Graphics g, final Color buttonColor, final int width, final int height, final boolean drawOutline, final boolean mouseOver, final HashMap<String, Object> customSettings) {
            paintButtonPressedInternal(comp, g, buttonColor, width, height, drawOutline, mouseOver, customSettings);
        }

        /**
         * Renders into an antialiased offscreen image of vWidth by vHeight and copies it to g at
         * (x, y). The outline shape is inset 2 from the left and 1 from the top, and the fill
         * shape one more pixel on each side; on hover colours with luminance below 40 are
         * lightened with white40 and others darkened with black20.
         */
        public static void paintBigSpinnerButton(final Graphics g, final Color buttonColor, final int x, final int y, final int vWidth, final int vHeight, final boolean mouseOver, final boolean isUpButton) {
            final int x1 = 2;
            final int y1 = 1;
            final int w1 = vWidth - 3;
            final int h1 = vHeight - 2;

            final BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
            final Graphics2D g2d = imageBuffer.createGraphics();
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            final Shape outlineShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1, y1, w1, h1, isUpButton, true);
            final Shape fillShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1 + 1, y1 + 1, w1 - 2, h1 - 2, isUpButton, false);

            g2d.setPaint(buttonColor);
            g2d.fill(fillShape);

            if (mouseOver) {
                final int luminence = ColoredButtonUtil.getLuminence(buttonColor);
                if (luminence < 40) {
                    g2d.setColor(ColoredButtonUtil.white40);
                } else {
                    g2d.setColor(ColoredButtonUtil.black20);
                }
                g2d.fill(fillShape);
            }

            final Shape prevClip = g2d.getClip();
            final Composite prevComposite = g2d.getComposite();
            // The highlight and shadow gradients are painted at half opacity and clipped to the
            // fill shape so they stay inside the outline; the previous clip and composite are
            // restored before the outline is drawn.
            g2d.setComposite(AlphaComposite.SrcOver.derive(0.5f));

            g2d.setClip(fillShape); // clip shadows at button edge so they don't show through button on top of bg color
            // Gradients are skipped when either inner dimension is 10 pixels or less, e.g. a 12
            // pixel tall button has h1 = 10 and keeps a flat fill.
            if (w1 > 10 && h1 > 10)
            {
                // paint button interior (inside border)
                LinearGradientPaint overPaint = new LinearGradientPaint(x1, y1, x1, h1, bigSpinnerHighlightFractions, bigSpinnerHighlightColors);
                g2d.setPaint(overPaint);
                g2d.fillRect(x1, y1, w1, h1);

                overPaint = new LinearGradientPaint(x1, y1, x1, h1, bigSpinnerShadowFractions, bigSpinnerShadowColors);
                g2d.setPaint(overPaint);
                g2d.fillRect(x1, y1, w1, h1);
            }
            g2d.setClip(prevClip);
            g2d.setComposite(prevComposite);

            // paint outline
            {
                // The outline darkens from black80 at the top to black100 at the bottom of the
                // shape.
                final LinearGradientPaint borderPaint = new LinearGradientPaint(x1, y1, x1, y1 + h1, outlineFractions, bigSpinnerLineColors);
                g2d.setPaint(borderPaint);
                g2d.draw(outlineShape);
            }

            // The finished image is copied onto the caller's Graphics; the image's own Graphics is
            // disposed only after the copy.
            g.drawImage(imageBuffer, x, y, null);
            imageBuffer.flush();
            g2d.dispose();
        }

        /**
         * Draws the standard two-ring focus outline by passing no component to paintCompFocus, so
         * the ring colour always comes from LAFSettings' focus colour and only x, y, width and
         * height shape it.
         */
        public static void paintFocus(final Graphics g, final Color focusColor, final int x, final int y,
                                      final int width, final int height,
                                      final int biggestStroke)
        {
            paintCompFocus(g, null, x, y, width, height);
        }
    }

    /**
     * Raised-button painter used by buttons, combo bodies and JPMMButtonPainter. By default a
     * 1-pixel outline sits at inset 2 and the fill at inset 3: an 80 by 24 button gets the outline
     * rectangle (2,2) sized 75 by 19 and the fill (3,3) sized 74 by 18. With drawOutline false and
     * not a combo arrow, both cover the full width by height. Drawing goes to an offscreen ARGB
     * image copied to g at (x, y); comp may be null.
     */
    private static void paintButtonInternal(final Component comp, final Graphics g, final Color buttonColor, final int x, final int y, final int width, final int height, final boolean drawOutline, final boolean mouseOver, final boolean isEnabled, final HashMap<String, Object> customSettings, final boolean isComboArrowButton) {
        // comp can be null
        boolean isFocusLabel = false;
        // Only a Boolean under the key IsFocusLabel is honoured; a missing key or a value of
        // another type leaves it false.
        if (customSettings != null) {
            final Object value = customSettings.get("IsFocusLabel");
            if (value instanceof Boolean) {
                isFocusLabel = (Boolean) value;
            }
        }

        int x1 = 2;
        int y1 = 2;
        int w1 = width - 4;
        int h1 = height - 4;
        int fillX = x1 + 1; // button interior (not including outline)
        int fillY = y1 + 1;
        int fillW = w1 - 2;
        int fillH = h1 - 2;

        // overwrite default values for (0,0) for width & height
        if (!drawOutline && !isComboArrowButton) {
            x1 = 0;
            y1 = 0;
            w1 = width;
            h1 = height;
            fillX = 0;
            fillY = 0;
            fillW = width;
            fillH = height;
        }

        // Focus labels lose one column of fill on the right and get their gloss gradient at 40%
        // opacity.
        if (isFocusLabel) {
            fillW--;
        }

        final BufferedImage imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = imageBuffer.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setPaint(buttonColor);
        if (LookAndFeelUtil.isMac()) {
            g2d.drawRect(fillX, fillY, fillW - 1, fillH - 1);
        }
        g2d.fillRect(fillX, fillY, fillW, fillH);

        // Coloured buttons in a non-default colour darken with black40, or lighten with white40
        // when their luminance is below 64; all other components get the translucent blue tint.
        if (mouseOver) {
            Color rolloverColor = ColoredButtonUtil.black40;
            if (!DEFAULT_BUTTON_COLOR.equals(buttonColor) && (comp instanceof NColoredButton || comp instanceof NColoredToggleButton)) {
                final int luminence = ColoredButtonUtil.getLuminence(buttonColor);
                if (luminence < 64) {
                    rolloverColor = ColoredButtonUtil.white40;
                }
            } else {
                rolloverColor = BLUE_MEDIUM_120;
            }

            g2d.setColor(rolloverColor);
            g2d.fillRect(fillX, fillY, fillW, fillH);
        }

        final Composite origComposite = g2d.getComposite();
        if (isFocusLabel) {
            g2d.setComposite(AlphaComposite.SrcOver.derive(0.4f));
        }
        paintButtonGradient(g2d, fillX, fillY, fillW, fillH);
        g2d.setComposite(origComposite);

        // paint outline only if drawOutline is true
        if (drawOutline && y1 != h1) {
            // With the default geometry y1 is 2 and h1 is height-4, so the outline is skipped only
            // for a component exactly 6 pixels tall; its gradient runs from black80 at y1 to
            // black100 at h1.
            final LinearGradientPaint borderPaint = new LinearGradientPaint(0f, y1, 0f, h1, outlineFractions, buttonOutlineColors);
            g2d.setPaint(borderPaint);
            g2d.drawRect(x1, y1, w1 - 1, h1 - 1);
        }

        // x and y offset the whole image, while all the geometry above is measured from the
        // image's own origin.
        g.drawImage(imageBuffer, x, y, null);
        imageBuffer.flush();
        g2d.dispose();
    }

    /**
     * Sunken-button painter with the same inset geometry as paintButtonInternal; it always copies
     * its image to (0, 0) and reads comp only to choose the rollover colour. Drawing order is edge
     * highlight, fill, hover tint, dark pressed overlay, then pressed outline, each layer painted
     * over the previous one.
     */
    private static void paintButtonPressedInternal(final Component comp, final Graphics g, final Color buttonColor, final int width, final int height, final boolean drawOutline, final boolean mouseOver, final HashMap<String, Object> customSettings) {
        int x1 = 2;
        int y1 = 2;
        int w1 = width - 4;
        int h1 = height - 4;
        int fillX = x1 + 1; // button interior (not including outline)
        int fillY = y1 + 1;
        int fillW = w1 - 2;
        int fillH = h1 - 2;

        // overwrite default values for (0,0) for width & height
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

        final BufferedImage imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        final Graphics2D g2d = imageBuffer.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // For an 80 by 24 button the highlight rectangle is at (1,3) sized 77 by 19, reaching
        // column 78 and row 22, one pixel right of and below the outline later drawn from (2,2) to
        // (77,21); its gradient is clear until 70% of the height, so mainly that bottom edge
        // shows.
        if (drawOutline && height != 0) {
            g2d.setPaint(new LinearGradientPaint(0f, 0f, 0f, height, pressedEdgeHighlightFractions, pressedEdgeHighlightColors));
            g2d.drawRect(x1 - 1, y1 + 1, w1 + 1, h1 - 1);
        }

        g2d.setPaint(buttonColor);
        if (LookAndFeelUtil.isMac()) {
            g2d.drawRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2);
        }
        g2d.fillRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2);

        if (mouseOver) {
            if (!DEFAULT_BUTTON_COLOR.equals(buttonColor) && (comp instanceof NColoredButton || comp instanceof NColoredToggleButton)) {
                final int luminence = ColoredButtonUtil.getLuminence(buttonColor);
                if (luminence < 64) {
                    g2d.setColor(ColoredButtonUtil.white40);
                } else {
                    g2d.setColor(ColoredButtonUtil.black40);
                }
            } else {
                g2d.setColor(BLUE_MEDIUM_120);
            }

            // The hover tint covers the outline area as well as the interior; the pressed outline
            // drawn afterwards lies on top of it.
            g2d.fillRect(x1, y1, w1, h1);
        }

        paintButtonPressedGradient(g2d, fillX, fillY, fillW, fillH);

        // paint outline only if drawOutline is true and height is not 1
        if (drawOutline && height != 1) {
            // The pressed outline gradient runs from y=1 to the full height rather than from y1 to
            // h1.
            final Color[] outlineColors = buttonOutlineColorsPressed;
            final LinearGradientPaint borderPaintClick = new LinearGradientPaint(0f, 1f, 0f, height, outlineFractions, outlineColors);
            g2d.setPaint(borderPaintClick);
            g2d.drawRect(x1, y1, w1 - 1, h1 - 1);
        }

        g.drawImage(imageBuffer, 0, 0, null);
        imageBuffer.flush();
        g2d.dispose();
    }

    /**
     * Gloss over a raised fill: a white highlight fading down from the top, then a shadow growing
     * toward the bottom. It is skipped when the fill has zero width or is under 6 pixels tall, so
     * very small buttons stay flat.
     */
    private static void paintButtonGradient(final Graphics2D g2d, final int fillX, final int fillY, final int fillW, final int fillH) {
        if (fillW != 0 && fillH >= 6) {
            LinearGradientPaint overPaint = new LinearGradientPaint(0, fillY, 0, fillY + fillH, buttonHighlightFractions, buttonHighlightColors);

            g2d.setPaint(overPaint);
            g2d.fillRect(fillX, fillY, fillW, fillH);

            overPaint = new LinearGradientPaint(0, fillY, 0, fillY + fillH, buttonShadowFractions, buttonShadowColors);
            g2d.setPaint(overPaint);
            g2d.fillRect(fillX, fillY, fillW, fillH);
        }
    }

    /**
     * Pressed look: a 30% black layer darkens the whole fill, then an inner rectangle and two top
     * lines add shadow; the same zero-width and 6-pixel height limits as the raised gradient
     * apply.
     */
    private static void paintButtonPressedGradient(final Graphics2D g2d, final int fillX, final int fillY, final int fillW, final int fillH) {
        if (fillW != 0 && fillH >= 6) {
            g2d.setColor(ColoredButtonUtil.black30);
            g2d.fillRect(fillX, fillY, fillW, fillH);

            g2d.setColor(ColoredButtonUtil.black20);
            g2d.drawRect(fillX, fillY, fillW - 1, fillH - 1);

            g2d.setColor(ColoredButtonUtil.black20);
            g2d.drawLine(fillX, fillY + 0, fillX + fillW, fillY + 0);

            g2d.setColor(ColoredButtonUtil.black10);
            g2d.drawLine(fillX, fillY + 1, fillX + fillW, fillY + 1);
        }
    }

    /**
     * Draws the two focus rings straight onto g with no offscreen image: an outer ring on the
     * given rectangle at alpha 100 and an opaque inner ring one pixel in. comp is not read, and
     * the antialiasing hint and colour set here stay set on g after return.
     */
    private static void paintCompFocus(final Graphics g, final JComponent comp, final int x, final int y, final int width, final int height) {
        {
            final Graphics2D bg = (Graphics2D) g;
            bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            final Color focusColor = LAFSettings.getFocusColor();
            final Color focusColor1 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 255);
            final Color focusColor2 = new Color(focusColor.getRed(), focusColor.getGreen(), focusColor.getBlue(), 100);

            bg.setColor(focusColor2);
            bg.drawRect(x, y, width - 1, height - 1);

            bg.setColor(focusColor1);
            bg.drawRect(x + 1, y + 1, width - 3, height - 3);
        }
    }
}
