/*
 * Paints Swing button, text field, combo box, spinner, scroll bar and check box visuals in a flat,
 * square-cornered style, as a subclass of LAFNimbusPainters. The constructor chooses which
 * component painters to take over. initUIDefaults must run before any focus is painted: it derives
 * the button background from UIManager, stores colors in the theme, and sets the two static focus
 * colors that every focus painter below reads. At paint time, colors come from LAFSettings and the
 * luminance thresholds 64, 90, 128 and 220 pick lighter or darker overlays. The full button
 * painters draw into an offscreen ARGB image and copy it onto the target, while components found
 * inside a table get the simpler table cell painting.
 */
package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.common.ui.ColorConstants;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.NColoredButton;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.launchbar.LaunchTool;
import com.rentazo.util.ScaleUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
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

public class FlatSquareLookAndFeel extends LAFNimbusPainters {

	// insets for the background (fill)
	private static final Insets borderInsets = new Insets(3, 3, 3, 3);
	// insets for the outline
	private static final Insets outlineInsets = new Insets(2, 2, 2, 2);

	// spinner border insets
	private static final Insets spinnerBorderInsets = new Insets(3, 3, 3, 0);
	/**
	 * The right inset is 0 so the spinner editor's fill and outline run to its right edge, where
	 * the spinner buttons join it.
	 */
	private static final Insets spinnerOutlineInsets = new Insets(2, 2, 2, 0);

	// table cell insets
	private static final Insets cellBorderInsets = new Insets(1, 1, 1, 1);
	/**
	 * Zero outline insets put a table cell editor's outline on the component's own edge, since a
	 * cell has no room for a focus ring around it.
	 */
	private static final Insets cellOutlineInsets = new Insets(0, 0, 0, 0);

	/**
	 * Two stops: the thumb overlays run evenly from the first color at the top to the second at
	 * the bottom.
	 */
	private static final float[] scrollbarThumbFractions =
	{ 0.0f, 1.0f };

	/**
	 * Painted over the thumb fill after the rollover tint, so the top is lighter whatever the base
	 * color.
	 */
	private static final Color[] scrollbarThumbHighlightColors =
	{ ColorConstants.white40, ColorConstants.white0 };

	/**
	 * Laid over the highlight gradient, so the thumb darkens toward the bottom.
	 */
	private static final Color[] scrollbarThumbShadowColors =
	{ ColorConstants.black0, ColorConstants.black20 };

	/**
	 * Five stops over the track height: for a 100 px high track the colors change at 0, 30, 50, 80
	 * and 100 px.
	 */
	private static final float[] scrollbarTrackShadowFractions =
	{ 0.0f, 0.3f, 0.5f, 0.8f, 1.0f };

	/**
	 * Painted over the plain track fill in paintScrollBarTrack, so the track is darkest at the top
	 * and lightest between 50% and 80% of its height.
	 */
	private static final Color[] scrollbarTrackShadowColors =
	{ ColorConstants.black80, ColorConstants.black40, ColorConstants.black30, ColorConstants.black30, ColorConstants.black40 };

	// text field shadow (interior fill)
	private static final float[] textFieldShadowFractions =
	{ 0.0f, 1.0f };

	/**
	 * Laid over the field fill in paintTextFieldBgInternal, shading the top of the interior and
	 * fading to nothing at the bottom.
	 */
	private static final Color[] textFieldShadowColors =
	{ ColorConstants.black10, ColorConstants.black0 };

	// text field outline
	private static final float[] textFieldOutlineFractions =
	{ 0.0f, 1.0f };

	/**
	 * Shared by text field outlines, the spinner editor outline and the text side of an editable
	 * combo's outline.
	 */
	private static final Color[] textFieldOutlineColors =
	{ ColorConstants.black80, ColorConstants.black50 };

	// button outline
	private static final float[] outlineFractions =
	{ 0.0f, 1.0f };
	
	/**
	 * Default outline for buttons and spinner buttons; the dark set below replaces it when the
	 * luminance is under 90 or the mouse is over the button.
	 */
	private static final Color[] buttonOutlineColors =
	{ ColorConstants.black40, ColorConstants.black80 };

	// button outline - for dark buttons or when the mouse is over the button
	private static final Color[] buttonOutlineColorsDark =
	{ ColorConstants.black60, ColorConstants.black100 };

	// table cell button outline
	private static final Color[] cellButtonOutlineColors =
	{ ColorConstants.black60, ColorConstants.black100 };
	
	/**
	 * Inner outline of a selected or pressed button in paintButtonPressedInternal.
	 */
	private static final Color[] buttonOutlineColorsPressed =
	{ ColorConstants.black120, ColorConstants.black60 };

	// combo box divider color
	private static final Color[] comboDividerLineColors =
	{ ColorConstants.black20, ColorConstants.black40 };
	
	// button highlight at the top
	private static final float[] buttonHighlightFractions =
	{ 0.0f, 1.0f };
	
	/**
	 * Top highlight for normal buttons; dark buttons use darkButtonHighlightColors, which start
	 * from a weaker white.
	 */
	private static final Color[] buttonHighlightColors =
	{ ColorConstants.white30, ColorConstants.white0 };

	/**
	 * Chosen when the luminance is under 64 (under 128 for the big spinner buttons), so dark
	 * buttons get a softer highlight.
	 */
	private static final Color[] darkButtonHighlightColors =
	{ ColorConstants.white20, ColorConstants.white0 };

	/**
	 * Used only on the table cell path of paintButtonGradient, together with
	 * cellButtonShadowColors.
	 */
	private static final Color[] cellButtonHighlightColors =
	{ ColorConstants.white30, ColorConstants.white0 };
	
	// button shadow at the bottom
	private static final float[] buttonShadowFractions =
	{ 0.0f, 1.0f };
	
	/**
	 * Bottom shadow laid over the highlight, so a button goes from lighter at the top to slightly
	 * darker at the bottom.
	 */
	private static final Color[] buttonShadowColors =
	{ ColorConstants.black0, ColorConstants.black10 };

	/**
	 * Table cell buttons get a stronger bottom shadow than normal buttons.
	 */
	private static final Color[] cellButtonShadowColors =
	{ ColorConstants.black0, ColorConstants.black20 };

	// pressed down highlight on the edge of buttons
	private static final float[] pressedEdgeHighlightFractions =
	{ 0.0f, 0.7f, 1.0f };
	
	/**
	 * Transparent for the top 70% of the height, then fading to white at the bottom, so the
	 * pressed edge shows only along its lower part.
	 */
	private static final Color[] pressedEdgeHighlightColors =
	{ ColorConstants.white0, ColorConstants.white0, ColorConstants.white100 };
	
	/**
	 * Gradient stops for the big spinner button outline.
	 */
	private static final float[] bigSpinnerLineFractions =
	{ 0.0f, 1.0f };
	
	/**
	 * Up and down big spinner buttons differ only in how dark their outline gets at the bottom.
	 */
	private static final Color[] bigSpinnerLineColorsUp =
	{ ColorConstants.black60, ColorConstants.black80 };
	
	private static final Color[] bigSpinnerLineColorsDown =
	{ ColorConstants.black60, ColorConstants.black100 };

	/**
	 * Static and set by initUIDefaults, so all instances share them. Focus painters read both, and
	 * focusColor2 is the same RGB as focusColor1 with alpha 80, giving a softer outer ring.
	 */
	private static Color focusColor1 = null;
	private static Color focusColor2 = null;

	/**
	 * Sets the painter overrides: each flag set to true hands that component part to the matching
	 * paint method in this class, and the two set to false leave table header and menu bar
	 * painting untouched.
	 */
	public FlatSquareLookAndFeel()
		{
		// select the components whose painting this look and feel takes over
		LAFNimbusPainters.PainterOverrides painterOverrides = new LAFNimbusPainters.PainterOverrides();

		painterOverrides.paintComboBoxBg = true;
		painterOverrides.paintComboBoxTextFieldBg = true;
		painterOverrides.paintComboBoxArrowButtonBg = true;
		painterOverrides.paintComboBoxArrowButtonFg = true;
		painterOverrides.paintFormattedTextFieldBg = true;
		painterOverrides.paintFormattedTextFieldBorder = true;
		painterOverrides.paintTextFieldBg = true;
		painterOverrides.paintTextFieldBorder = true;
		painterOverrides.paintPasswordFieldBg = true;
		painterOverrides.paintPasswordFieldBorder = true;
		painterOverrides.paintButtonBg = true;
		painterOverrides.paintToggleButtonBg = true;
		painterOverrides.paintScrollBarButton = true;
		painterOverrides.paintScrollBarThumb = true;
		painterOverrides.paintScrollBarTrack = true;
		painterOverrides.paintSpinnerTextFieldBg = true;
		painterOverrides.paintSpinnerButtons = true;
		painterOverrides.paintCheckBoxIcon = true;
		painterOverrides.paintTableHeader = false;
		painterOverrides.paintMenuBarBg = false;

		setPainterOverrides(painterOverrides);
		}

	/**
	 * The order matters: theme colors are set before super.initUIDefaults(d) runs, and the focus
	 * colors are read from the theme after it. theme.getFocusColor() must not return null, since
	 * its channels are read directly.
	 */
	public void initUIDefaults(UIDefaults d, LAFNimbusTheme theme)
		{
		// Without an existing Button.background in UIManager, the button color and the two button
		// defaults are left as they are.
		Color bgButtonOrig = UIManager.getColor("Button.background");
		if (bgButtonOrig != null)
			{
			// get the luminence of original button background
			int lumButtonOrig = getLuminence(bgButtonOrig);
			// Both branches add 0.1 saturation and blend toward white; a dark original (luminance
			// under 64) gets the 0.8/0.2 weights, a lighter one 0.7/0.3.
			if (lumButtonOrig < 64)
				{
				bgButtonOrig = LookAndFeelUtil.increaseSaturation(bgButtonOrig, 0.1);
				bgButtonOrig = LAFTheme.blendColor(bgButtonOrig, Color.WHITE, 0.8, 0.2);
				}
			else
				{
				bgButtonOrig = LookAndFeelUtil.increaseSaturation(bgButtonOrig, 0.1);
				bgButtonOrig = LAFTheme.blendColor(bgButtonOrig, Color.WHITE, 0.7, 0.3);
				}

			// set button background color
			theme.setButtonBgColor(bgButtonOrig);

			// Toggle buttons share the derived color, so paintToggleButtonBg, which reuses
			// paintButtonBg, matches normal buttons.
			d.put("Button.background", bgButtonOrig);
			d.put("ToggleButton.background", bgButtonOrig);
			}

		// text field background and foreground
		d.put("FormattedTextField.background", theme.getTextBgColor());
		d.put("FormattedTextField.foreground", theme.getTextFgColor());

		// derive the big button spinner color from the accent color
		{
		// The big button spinner color is the accent color blended with near-white (248, 248, 248)
		// at 0.6/0.4. It fills check box icons, scroll bar thumbs, combo arrow areas and spinner
		// buttons.
		Color bg = theme.getTextBgColor();
		Color accent = theme.getBaseAccentColor();

		int lum = getLuminence(bg);
		if (lum < 128)
			theme.setBigButtonSpinnerColor(LAFTheme.blendColor(accent, new Color(248, 248, 248), 0.6, 0.4));
		else
			theme.setBigButtonSpinnerColor(LAFTheme.blendColor(accent, new Color(248, 248, 248), 0.6, 0.4));
		}

		super.initUIDefaults(d);

		focusColor1 = theme.getFocusColor();
		// Example: a focus color of (0, 120, 215) gives focusColor2 = (0, 120, 215, 80), drawn as
		// the outer, fainter ring.
		focusColor2 = new Color(focusColor1.getRed(), focusColor1.getGreen(), focusColor1.getBlue(), 80);

		// scrollbar button size and gaps
		d.put("ScrollBar:\"ScrollBar.button\".size", ScaleUtil.deriveSize(15));
		// Scroll bar buttons get a scaled 15 px size and no gap to the track, so the button and
		// the track meet directly.
		d.put("ScrollBar.incrementButtonGap", 0);
		d.put("ScrollBar.decrementButtonGap", 0);
		}

	/**
	 * Paints the check box box as a small button, then a two-stroke check mark on top when the box
	 * is selected. Drawing is clipped to the icon size, and the old clip is restored in finally
	 * even if painting throws.
	 */
	@Override
	public void paintCheckBoxIcon(Graphics2D g, JComponent comp, int width, int height)
		{
		Shape origClip = g.getClip();

		g.clipRect(0, 0, width, height);

		try
			{
			// turn on antialias
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

			boolean mouseOver = false;
			Color bgColor = LAFSettings.getBigButtonSpinnerColor();

			if (comp instanceof AbstractButton)
				{
				AbstractButton button = (AbstractButton) comp;
				ButtonModel model = button.getModel();

				// A disabled model blends the fill toward light gray at 0.7/0.3; the mark color is
				// dimmed separately below.
				if (!model.isEnabled())
					{
					bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);
					}

				if (button.isRolloverEnabled() && model.isRollover())
					mouseOver = true;

				// While the mouse is held down on the box, the fill switches to the focus color
				// and the rollover tint is dropped.
				if (model.isArmed() && model.isPressed())
					{
					bgColor = LAFSettings.getFocusColor();
					mouseOver = false;
					}

				paintButtonInternal(button, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);

				if (shouldPaintFocus(button))
					paintButtonFocus(g, button, 0, 0, width, height);
				}
			else
				paintButtonInternal(comp, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);

			// Only a JCheckBox gets a check mark; other components get the plain button box.
			if (comp instanceof JCheckBox)
				{
				JCheckBox cb = (JCheckBox) comp;

				if (cb.isSelected())
					{
					// The mark goes from the left point down to the bottom point and up to the
					// right point. For a 16x16 icon: (4,7) to (6,12) to (12,4). The second pass
					// shifts to (5,7), (6,11), (11,4), thickening the stroke to about two pixels.
					int x1 = width / 4;
					int y1 = (height / 2) - 1;
					int x2 = (width * 4) / 10;
					int y2 = height - (height * 3) / 10;

					int x3 = width - (width * 3) / 10;
					int y3 = height / 4;

					Composite origComposite = g.getComposite();
					// The mark is drawn at 85% opacity so some of the fill shows through; the
					// composite is restored afterwards.
					g.setComposite(AlphaComposite.SrcOver.derive(0.85f));

					Color checkColor = Color.black;

					if (!cb.isEnabled())
						{
						// A disabled mark blends black toward light gray by a share that grows
						// with the fill luminance, clamped to 0.40..0.80. Example: luminance 200
						// gives 200/255*0.8 ≈ 0.63, so light gray gets 0.63 and black 0.37;
						// luminance 50 gives 0.16, raised to 0.40.
						double lum = getLuminence(bgColor);
						double percent = (lum / 255) * 0.80;

						if (percent < 0.40d)
							percent = 0.40d;
						else if (percent > 0.80d)
							percent = 0.80d;

						double p1 = 1.0d - percent;
						double p2 = percent;

						checkColor = LAFTheme.blendColor(checkColor, Color.LIGHT_GRAY, p1, p2);
						}

					g.setColor(checkColor);

					g.drawLine(x1, y1, x2, y2);
					g.drawLine(x2, y2, x3, y3);

					x1++;
					y2--;
					x3--;

					g.drawLine(x1, y1, x2, y2);
					g.drawLine(x2, y2, x3, y3);

					g.setComposite(origComposite);
					}
				}
			}
		finally
			{
			g.setClip(origClip);
			}
		}

	/**
	 * Paints a scroll bar arrow button as a flat square: fill, optional rollover tint, highlight
	 * and shadow gradients, a luminance-based outline, then the arrow. When the component is
	 * disabled, a 50% composite applies to everything after the fills and is restored at the end.
	 */
	@Override
	public void paintScrollBarButton(Graphics2D g, JComponent comp, int width, int height)
		{
		int x = 0;
		int y = 0;
		int w = width;
		int h = height;

		int direction = SwingConstants.WEST;

		// The arrow direction comes from the "__arrow_direction__" client property; without a
		// Number there it stays WEST.
		Object obj = comp.getClientProperty("__arrow_direction__");
		if (obj instanceof Number)
			{
			int value = ((Number)obj).intValue();
			direction = value;
			}

		// turn on antialiasing
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Color bg = LAFSettings.getButtonBgColor();

		if (!comp.isEnabled())
			bg = LAFTheme.blendColor(bg, Color.LIGHT_GRAY, 0.7, 0.3);

		g.setColor(bg);
		g.fillRect(x, y, w, h);

		boolean paintRollover = isMouseOverComponent(comp) && comp.isEnabled();

		if (paintRollover)
			{
			// apply mouse over highlight
			Color rolloverColor = getRolloverColor(bg);
			g.setColor(rolloverColor);
			g.fillRect(x, y, w, h);
			}

		Composite origComposite = g.getComposite();

		// The composite is set after the solid fills, so a disabled button keeps a fully opaque
		// base while its gradients, outline and arrow are half transparent.
		if (!comp.isEnabled())
			g.setComposite(AlphaComposite.SrcOver.derive(0.5f));

		Color[] highlightColors = buttonHighlightColors;
		Color[] shadowColors = buttonShadowColors;

		// get the luminence of button background
		int lum = getLuminence(bg);

		// Dark button colors (luminance under 64) get the softer highlight set; the shadow set is
		// the same for all.
		if (lum < 64)
			{
			highlightColors = darkButtonHighlightColors;
			}

		LinearGradientPaint overPaint = new LinearGradientPaint(x, y, x, height, buttonHighlightFractions, highlightColors);

		g.setPaint(overPaint);
		g.fillRect(x, y, w, h);

		overPaint = new LinearGradientPaint(x, y, x, height, buttonShadowFractions, shadowColors);
		g.setPaint(overPaint);
		g.fillRect(x, y, w, h);

		// draw the outline
		int x1 = x;
		int y1 = y;
		int x2 = w;
		int y2 = h;

		// For EAST and SOUTH buttons the outline starts one pixel further right.
		if (direction == SwingConstants.EAST || direction == SwingConstants.SOUTH)
			{
			x1 += 1;
			}

		// Darker buttons get darker outlines: under 64, under 128, or lighter, using the black100,
		// black80 and black60 constants.
		if (lum < 64)
			g.setColor(ColorConstants.black100);
		else if (lum < 128)
			g.setColor(ColorConstants.black80);
		else
			g.setColor(ColorConstants.black60);

		g.drawRect(x1, y1, x2, y2);

		paintScrollbarButtonArrow(g, comp, width, height, direction, bg);

		g.setComposite(origComposite);
		}

	/**
	 * Builds one triangle centered in the button and rotates the graphics about the center before
	 * filling it, so one shape serves every direction. Any direction other than the four compass
	 * values paints no arrow, and the saved transform is restored at the end.
	 */
	private void paintScrollbarButtonArrow(Graphics2D g, JComponent comp, int width, int height, int direction, Color buttonColor)
		{
		AffineTransform prev = g.getTransform();

		double centerX = width / 2.0d;
		double centerY = height / 2.0d;

		if (direction == SwingConstants.WEST || direction == SwingConstants.NORTH)
			g.rotate(-Math.toRadians(-90), centerX, centerY);
		else if (direction == SwingConstants.EAST || direction == SwingConstants.SOUTH)
			g.rotate(Math.toRadians(90), centerX, centerY);
		else
			{
			// nothing to paint
			return;
			}

		// build a single arrow triangle and let the rotation above orient it

		int size = 1 + Math.min(width, height) / 2;
		// Example for 15x15: size = 1 + 7 = 8, halfWidth = 4, arrowH = 6.4, arrowY = 4.3, giving
		// the points (3.5, 4.3), (7.5, 10.7) and (11.5, 4.3) before rotation.
		int halfWidth = size / 2;
		double arrowW = size;
		double arrowH = (arrowW * 4) / 5;
		double arrowY = (height - arrowH) / 2;

		// left, middle, right
		double x1 = centerX - halfWidth;
		double y1 = arrowY;
		double x2 = centerX;
		double y2 = arrowY + arrowH;
		double x3 = centerX + halfWidth;
		double y3 = arrowY;

		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.closePath();

		Color arrowColor = ColorConstants.black150;

		int lum = getLuminence(buttonColor);

		// The arrow color follows the button luminance: under 64, under 128, or lighter.
		if (getLuminence(buttonColor) < 64)
			arrowColor = Color.black;
		else if (lum < 128)
			arrowColor = ColorConstants.black200;
		else
			arrowColor = ColorConstants.black150;

		g.setColor(arrowColor);
		g.fill(path);

		// Restore the transform!
		g.setTransform(prev);
		}

	/**
	 * Paints the scroll bar track: the button background (blended toward light gray when
	 * disabled), the five-stop shadow gradient, and a one-pixel black20 outline that fits the
	 * bounds exactly because drawRect covers width-1+1 pixels.
	 */
	@Override
	public void paintScrollBarTrack(Graphics2D g, JComponent comp, int width, int height)
		{
		Color bg = LAFSettings.getButtonBgColor();

		if (!comp.isEnabled())
			bg = LAFTheme.blendColor(bg, Color.LIGHT_GRAY, 0.7, 0.3);

		g.setColor(bg);
		g.fillRect(0, 0, width, height);

		LinearGradientPaint overPaint = new LinearGradientPaint(0, 0, 0, height, scrollbarTrackShadowFractions, scrollbarTrackShadowColors);
		g.setPaint(overPaint);
		g.fillRect(0, 0, width, height);

		// draw outline around the track
		g.setColor(ColorConstants.black20);
		g.drawRect(0, 0, width - 1, height - 1);
		}

	/**
	 * Paints the scroll bar thumb in the big button spinner color, tinted on rollover, with
	 * highlight and shadow gradients, a luminance-based outline and a one-pixel light line just
	 * inside the top edge.
	 */
	@Override
	public void paintScrollBarThumb(Graphics2D g, JComponent comp, int width, int height)
		{
		int x = 0;
		int y = 0;
		int w = width;
		int h = height;

		Color bg = LAFSettings.getBigButtonSpinnerColor();

		if (!comp.isEnabled())
			bg = LAFTheme.blendColor(bg, Color.LIGHT_GRAY, 0.7, 0.3);

		g.setColor(bg);
		g.fillRect(x, y, w, h);

		boolean mouseOver = false;

		if (isMouseOverComponent(comp))
			mouseOver = true;

		if (mouseOver)
			{
			// apply mouse over highlight
			Color rolloverColor = getRolloverColor(bg);
			g.setColor(rolloverColor);
			g.fillRect(x, y, w, h);
			}

		LinearGradientPaint overPaint = new LinearGradientPaint(0, 0, 0, height, scrollbarThumbFractions, scrollbarThumbHighlightColors);
		g.setPaint(overPaint);
		g.fillRect(x, y, w, h);

		overPaint = new LinearGradientPaint(0, 0, 0, height, scrollbarThumbFractions, scrollbarThumbShadowColors);
		g.setPaint(overPaint);
		g.fillRect(x, y, w, h);

		// draw the outline
		int x1 = x;
		int y1 = y;
		int x2 = w - 1;
		int y2 = h;

		// get the luminence of new bg
		int lum = getLuminence(bg);

		if (lum < 64)
			g.setColor(ColorConstants.black100);
		else if (lum < 128)
			g.setColor(ColorConstants.black80);
		else
			g.setColor(ColorConstants.black60);

		g.drawRect(x1, y1, x2, y2);

		if (lum < 64)
			g.setColor(ColorConstants.white10);
		else if (lum < 128)
			g.setColor(ColorConstants.white20);
		else
			g.setColor(ColorConstants.white30);

		// The top inner line runs from x=1 to w-2 at y=1, inside the outline; its white strength
		// rises with the thumb luminance (white10, white20, white30).
		g.drawLine(x1 + 1, y1 + 1, x2 - 1, y1 + 1);
		}

	@Override
	public void paintMenuBarBg(Graphics2D g, JComponent comp, int width, int height)
		{
		// intentionally paints nothing
		}

	@Override
	public void paintTableHeaderRenderer(Graphics2D g, JComponent comp, int width, int height)
		{
		// intentionally paints nothing
		}

	/**
	 * Toggle buttons are painted exactly like normal buttons, including the selected (pressed-in)
	 * look.
	 */
	@Override
	public void paintToggleButtonBg(Graphics2D g, JComponent comp, int width, int height)
		{
		paintButtonBg(g, comp, width, height);
		}

	/**
	 * Chooses between the pressed-in look (selected and not an NColoredButton) and the normal
	 * raised look. Only the normal look gets the focus color while armed and pressed. Painting is
	 * clipped to the bounds, and the clip is restored in finally.
	 */
	@Override
	public void paintButtonBg(Graphics2D g, JComponent comp, int width, int height)
		{
		Shape origClip = g.getClip();

		g.clipRect(0, 0, width, height);

		try
			{
			boolean mouseOver = false;
			Color bgColor = comp.getBackground();

			if (comp instanceof AbstractButton)
				{
				AbstractButton button = (AbstractButton) comp;
				ButtonModel model = button.getModel();

				if (!model.isEnabled())
					{
					bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);
					}

				if (button.isRolloverEnabled() && model.isRollover())
					mouseOver = true;

				if (button.isSelected())
					{
					// A selected NColoredButton keeps the raised look in its own background color
					// rather than the pressed-in shading.
					if (button instanceof NColoredButton)
						paintButtonInternal(button, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);
					else
						paintButtonPressedInternal(button, g, bgColor, width, height, true, mouseOver, null);       // clicked
					}

				else
					{
					if (model.isArmed() && model.isPressed())
						{
						bgColor = LAFSettings.getFocusColor();
						mouseOver = false;
						}

					paintButtonInternal(button, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);        // not clicked
					}

				// The focus ring is painted after the body in both cases, so it lies on top of the
				// button fill.
				if (shouldPaintFocus(button))
					paintButtonFocus(g, button, 0, 0, width, height);
				}
			else
				paintButtonInternal(comp, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, false);
			}
		finally
			{
			g.setClip(origClip);
			}
		}

	/**
	 * The fill insets depend on context: table cells get 1 px, spinner editors 3 px with no right
	 * inset, and everything else 3 px.
	 */
	@Override
	public void paintTextFieldBg(Graphics2D g, JComponent comp, int width, int height)
		{
		Insets insets = getTextFieldFillInsets(comp);
		paintTextFieldBgInternal(g, comp, width, height, insets, null);
		}

	@Override
	public void paintTextFieldBorder(Graphics2D g, JComponent comp, int width, int height)
		{
		// Table cell editors skip the focus ring and the bottom highlight, since a cell has no
		// margin to draw them in.
		boolean isTableCellEditor = isTableCell(comp);

		Insets insets = getTextFieldOutlineInsets(comp);
		paintTextFieldBorderInternal(g, comp, width, height, insets, isTableCellEditor);
		}

	/**
	 * Formatted and password fields share the plain text field painting in the four methods that
	 * follow.
	 */
	@Override
	public void paintFormattedTextFieldBg(Graphics2D g, JComponent comp, int width, int height)
		{
		paintTextFieldBg(g, comp, width, height);
		}

	@Override
	public void paintFormattedTextFieldBorder(Graphics2D g, JComponent comp, int width, int height)
		{
		paintTextFieldBorder(g, comp, width, height);
		}

	@Override
	public void paintPasswordFieldBg(Graphics2D g, JComponent comp, int width, int height)
		{
		paintTextFieldBg(g, comp, width, height);
		}

	@Override
	public void paintPasswordFieldBorder(Graphics2D g, JComponent comp, int width, int height)
		{
		paintTextFieldBorder(g, comp, width, height);
		}

	/**
	 * Paints the spinner editor's fill and outline, then a two-ring focus if the spinner or its
	 * text component has focus, or otherwise a faint white10 edge along the left and bottom. As a
	 * side effect, the editor's selected text color is set on each paint.
	 */
	@Override
	public void paintSpinnerTextFieldBg(Graphics2D g, JComponent comp, int width, int height)
		{
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		boolean isEditor = isSpinnerEditor(comp);
		boolean isBigButtonSpinner = isBigButtonSpinnerEditor(comp);

		// Outline box for the editor: (2, 2) with height - 5; a big-button spinner uses width - 5
		// so the outline stops short of its separate buttons.
		int x1 = 2;
		int y1 = 2;
		int w1 = width - 2;
		int h1 = height - 5;

		if (isBigButtonSpinner)
			w1 = width - 5;

		// Fresh Insets each call, because the right inset is changed below for big-button
		// spinners.
		Insets fillInsets = new Insets(3, 3, 3, 0);

		if (isEditor)     // true for the editor part of spinner
			{
			if (isBigButtonSpinner)     // true for the editor part of spinner when showing a separate buttons
				{
				// Big button spinner
				fillInsets.right = 3;
				}

			if (comp instanceof JTextComponent)
				((JTextComponent) comp).setSelectedTextColor(LAFSettings.getSelectedTextFgColor());
			}

		paintTextFieldBgInternal(g, comp, width, height, fillInsets, null);

		// draw the outline

		LinearGradientPaint outlinePaint = new LinearGradientPaint(0, 0, 0, height, textFieldOutlineFractions, textFieldOutlineColors);
		g.setPaint(outlinePaint);
		g.drawRect(x1, y1, w1, h1);

		// Paint the focus around the spinner if the editable text has focus
		JSpinner spinner = getSpinnerParent(comp);

		if (spinner != null)
			{
			// For a 60x24 editor in a plain spinner: x1=2, y1=2, w1=58, h1=19, so x2=60 and y2=21,
			// and the bottom highlight runs at y=22.
			int x2 = x1 + w1;
			int y2 = y1 + h1;

			JTextComponent tc = NSwingUtils.getSpinnerTextComponent(spinner);

			if (tc != null && (tc.hasFocus() || spinner.hasFocus()))
				{
				// focus 1
				g.setColor(focusColor1);
				g.drawRect(x1 - 1, y1 - 1, w1 + 2, h1 + 2);

				// focus 2
				g.setColor(focusColor2);
				g.drawRect(x1 - 2, y1 - 2, w1 + 4, h1 + 4);
				}
			else
				{
				g.setColor(ColorConstants.white10);
				g.drawLine(x1 - 1, y1 + 1, x1 - 1, y2 + 1);
				g.drawLine(x1, y2 + 1, x2, y2 + 1);

				// Only a big-button spinner gets a right edge highlight, since in a plain spinner
				// the buttons adjoin the editor on the right.
				if (isBigButtonSpinner)
					g.drawLine(x2 + 1, y1 + 1, x2 + 1, y2 + 1);
				}
			}
		}

	/**
	 * Plain spinners get their buttons painted here in the big button spinner color; for
	 * big-button spinner editors this paints nothing.
	 */
	@Override
	public void paintSpinnerNextButton(Graphics2D g, JComponent comp, int width, int height)
		{
		if (!isBigButtonSpinnerEditor(comp))
			{
			Color bgColor = LAFSettings.getBigButtonSpinnerColor();
			paintSpinnerButtonInternal(comp, g, bgColor, 0, 0, width, height, true);
			}
		}

	@Override
	public void paintSpinnerPrevButton(Graphics2D g, JComponent comp, int width, int height)
		{
		if (!isBigButtonSpinnerEditor(comp))
			{
			Color bgColor = LAFSettings.getBigButtonSpinnerColor();
			paintSpinnerButtonInternal(comp, g, bgColor, 0, 0, width, height, false);
			}
		}

	/**
	 * Paints a combo box as a button body, then an arrow area on its right side. comp must be a
	 * JComboBox, since it is cast directly. Editable combos get split outline colors, and the
	 * focus ring is drawn before the arrow area fill.
	 */
	@Override
	public void paintComboBoxBg(Graphics2D g, JComponent comp, int width, int height)
		{
		JComboBox combo = (JComboBox) comp;

		boolean mouseOver = false;

		if (isMouseOverComponent(combo) && combo.isEnabled())
			mouseOver = true;

		Color bgColor = getComboBgColor(combo);

		paintButtonInternal(comp, g, bgColor, 0, 0, width, height, true, mouseOver, comp.isEnabled(), null, combo.isEditable());

		Insets insets = borderInsets;

		if (isTableCell(comp))
			{
			insets = cellBorderInsets;
			}

		// The arrow area matches the arrow button width less the right inset. Example: width 120,
		// arrow 19, insets 3 gives fillW=16, fillX=101, fillY=3 and fillH=height-6.
		int fillW = getComboBoxArrowButtonWidth() - insets.right;
		int fillX = width - fillW - insets.right;
		int fillY = 0 + insets.top;
		int fillH = height - (insets.top + insets.bottom);

		if (compHasFocus(combo))
			{
			paintButtonFocus(g, combo, 0, 0, width, height);
			}

		paintComboBoxArrowButtonBgFill(g, comp, fillX, fillY, fillW, fillH);
		}

	/**
	 * Reads the arrow button size from the Nimbus style key in UIManager and falls back to 19 when
	 * no Number is stored there.
	 */
	private static int getComboBoxArrowButtonWidth()
		{
		int arrowButtonWidth = 19;
		Object sizeObj = UIManager.get("ComboBox:\"ComboBox.arrowButton\".size");

		if (sizeObj instanceof Number)
			arrowButtonWidth = ((Number) sizeObj).intValue();

		return arrowButtonWidth;
		}

	/**
	 * Fills the combo's text area, with the right inset always 0 so the fill meets the arrow area.
	 * In a table cell, top, left and bottom come from the 1 px cell insets.
	 */
	@Override
	public void paintComboBoxTextFieldBg(Graphics2D g, JComponent comp, int width, int height)
		{
		Insets insets = new Insets(borderInsets.top, borderInsets.left, borderInsets.bottom, 0);

		if (isTableCell(comp))
			{
			insets.top = cellBorderInsets.top;
			insets.left = cellBorderInsets.left;
			insets.bottom = cellBorderInsets.bottom;
			}

		Color bg = LAFSettings.getTextBgColor();
		Color overrideBgColor = bg;

		// A JTextField (the editable combo editor) is filled with its own background; any other
		// component uses the theme text background.
		if (comp instanceof JTextField)
			overrideBgColor = null;

		paintTextFieldBgInternal(g, comp, width, height, insets, overrideBgColor);
		}

	@Override
	public void paintComboBoxArrowButtonFg(Graphics2D g, JComponent comp, int w, int h)
		{
		// Nothing to paint here since the bg method deals with it
		}

	/**
	 * The arrow button fill starts at x=0 and keeps the top, bottom and right insets. For a 19 px
	 * button with 3 px insets it is 16 px wide, the same as the area painted from paintComboBoxBg.
	 */
	@Override
	public void paintComboBoxArrowButtonBg(Graphics2D g, JComponent comp, int width, int height)
		{
		Insets insets = borderInsets;

		if (isTableCell(comp))
			{
			insets = cellBorderInsets;
			}

		int fillX = 0;
		int fillY = 0 + insets.top;
		int fillW = width - insets.right;
		int fillH = height - (insets.top + insets.bottom);

		paintComboBoxArrowButtonBgFill(g, comp, fillX, fillY, fillW, fillH);
		}

	/**
	 * Fills an arrow area in the big button spinner color, adds rollover, the button gradient, a
	 * centered down-pointing triangle and a divider line on its left edge. Table cells with focus
	 * also get a focus frame drawn inside the area.
	 */
	private void paintComboBoxArrowButtonBgFill(Graphics2D g, JComponent comp, int fillX, int fillY, int fillW, int fillH)
		{
		boolean isTableCell = isTableCell(comp);

		boolean mouseOver = false;

		if (isMouseOverComponent(comp) && comp.isEnabled())
			mouseOver = true;

		Color bgColor = LAFSettings.getBigButtonSpinnerColor();

		if (!comp.isEnabled())
			bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);

		g.setColor(bgColor);

		int x = fillX;
		int y = fillY;
		int w1 = fillW;
		int h1 = fillH;

		if (LookAndFeelUtil.isMac())
			g.drawRect(x, y, w1 - 1, h1 - 1);

		g.fillRect(x, y, w1, h1);

		if (mouseOver)
			{
			Color rolloverColor = getRolloverColor(bgColor);
			g.setColor(rolloverColor);
			g.fillRect(x, y, w1, h1);
			}

		paintButtonGradient(g, x, y, w1, h1, bgColor, getLuminence(bgColor), false, true);

		// Example: fillW=16 and fillH=18 at (101, 3) give arrowW=7 and arrowH=5.6, with
		// arrowX=105.5 and arrowY=6.2+1=7.2, so the tip sits at (109, 12.8).
		double arrowW = (fillW / 2) - 1;
		double arrowH = (arrowW * 4) / 5;
		double arrowX = fillX + (fillW - arrowW) / 2.0;
		double arrowY = fillY + (fillH - arrowH) / 2.0;
		arrowY += 1;

		double x1 = arrowX;
		double y1 = arrowY;
		double x2 = arrowX + arrowW / 2.0d;
		double y2 = arrowY + arrowH;
		double x3 = arrowX + arrowW;
		double y3 = arrowY;

		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.closePath();

		g.setPaint(getArrowColor(bgColor));
		g.fill(path);

		// draw the divider line
		LinearGradientPaint borderPaint = new LinearGradientPaint(0, 0, 0, fillH, outlineFractions, comboDividerLineColors);
		g.setPaint(borderPaint);
		// The divider starts one pixel above the fill, so it meets the outline drawn above the
		// arrow area.
		g.drawLine(fillX, fillY - 1, fillX, fillY + fillH);

		// Only table cell combos get their focus drawn here; other combos get the ring from
		// paintButtonFocus in paintComboBoxBg.
		if (compHasFocus(comp) && isTableCell)
			{
			/* Paint the focus line */
			int focusX1 = fillX;
			int focusY1 = fillY;
			int focusX2 = focusX1 + fillW - 1;
			int focusY2 = focusY1 + fillH - 1;

			// focus 1
			g.setColor(focusColor1);
			g.drawLine(focusX1, focusY1, focusX2, focusY1);
			g.drawLine(focusX1, focusY2, focusX2, focusY2);
			g.drawLine(focusX2, focusY1 + 1, focusX2, focusY2 - 1);

			// focus 2
			g.setColor(focusColor2);

			// Paint the first line of focus
			g.drawLine(focusX1, focusY1 + 1, focusX2 - 1, focusY1 + 1);
			g.drawLine(focusX1, focusY2 - 1, focusX2 - 1, focusY2 - 1);
			g.drawLine(focusX2 - 1, focusY1 + 2, focusX2 - 1, focusY2 - 2);

			// Paint the second line of focus - Make it a little faded
			g.setColor(ColorConstants.black20);
			g.drawLine(focusX1, focusY1, focusX1, focusY1 + 1);     // top left
			g.drawLine(focusX1, focusY2, focusX1, focusY2 - 1);     // bottom left
			}
		}

	/**
	 * Fills a text field interior inside the given insets and lays the shadow gradient over it.
	 * Thin darker lines then mark the top and left edges, with a lighter line one pixel inside
	 * each and a one-pixel line on the right. A null override means the component's own
	 * background; a disabled component always uses the disabled text background.
	 */
	private void paintTextFieldBgInternal(Graphics2D g, JComponent comp, int width, int height, Insets insets, Color overrideBgColor)
		{
		int x = insets.left;
		int y = insets.top;
		int w = width - (insets.left + insets.right);
		int h = height - (insets.top + insets.bottom);

		// Example: width 100, height 24, 3 px insets give x=3, y=3, w=94, h=18, so the last column
		// is x2=96 and the last row y2=20.
		int x2 = x + w - 1;
		int y2 = y + h - 1;

		Color bgColor = overrideBgColor;

		if (bgColor == null)
			bgColor = comp.getBackground();

		if (!comp.isEnabled())
			bgColor = LAFSettings.getDisabledTextBgColor();

		g.setColor(bgColor);
		g.fillRect(x, y, w, h);

		// The gradient runs from y=0 to y=h, not from the inset top, so the shading starts a
		// little above the fill.
		LinearGradientPaint overPaint = new LinearGradientPaint(0, 0, 0, h, textFieldShadowFractions, textFieldShadowColors);
		g.setPaint(overPaint);
		g.fillRect(x, y, w, h);

		// draw a border at top and left (left is a two pixel line)
		int luminence = getLuminence(bgColor);

		Color shadow1 = ColorConstants.black20;
		Color shadow2 = ColorConstants.black10;

		// Dark fills (luminance under 64) get stronger edge shadows so the inset still shows.
		if (luminence < 64)
			{
			shadow1 = ColorConstants.black40;
			shadow2 = ColorConstants.black20;
			}

		g.setColor(shadow1);
		g.drawLine(x + 0, y + 0, x2 - 0, y + 0);

		g.setColor(shadow2);
		g.drawLine(x + 1, y + 1, x2 - 1, y + 1);

		g.setColor(shadow1);
		g.drawLine(x + 0, y + 1, x + 0, y2);

		g.setColor(shadow2);
		g.drawLine(x + 1, y + 2, x + 1, y2);
		g.drawLine(x2, y + 1, x2, y2);
		}

	/**
	 * Draws the text field outline and, outside table cells, either two focus rings or a faint
	 * white10 edge on the left, right and bottom. The outline insets set where the box sits.
	 * Spinner editors widen it by one pixel on the right, to reach the buttons.
	 */
	public void paintTextFieldBorderInternal(Graphics2D g, JComponent comp, int width, int height, Insets outlineInsets, boolean isTableCellEditor)
		{
		int x = outlineInsets.left;
		int y = outlineInsets.top;
		// The minus one is needed because drawRect covers w+1 pixels. Example: 100x24 with 2 px
		// insets gives x=2, y=2, w=95, h=19, so the outline spans 2..97 by 2..21 and the outer
		// focus ring spans exactly 0..99 by 0..23.
		int w = width - (outlineInsets.left + outlineInsets.right) - 1;
		int h = height - (outlineInsets.top + outlineInsets.bottom) - 1;

		boolean isSpinnerTextField = isSpinnerEditor(comp);

		LinearGradientPaint borderPaint = new LinearGradientPaint(0, y, 0, h, textFieldOutlineFractions, textFieldOutlineColors);
		g.setPaint(borderPaint);

		if (isSpinnerTextField)
			g.drawRect(x, y, w + 1, h);
		else
			g.drawRect(x, y, w, h);

		if (!isTableCellEditor)
			{
			if (comp.hasFocus())
				{
				// focus 1
				g.setColor(focusColor1);
				g.drawRect(x - 1, y - 1, w + 2, h + 2);

				// focus 2
				g.setColor(focusColor2);
				g.drawRect(x - 2, y - 2, w + 4, h + 4);
				}
			else
				{
				int x1 = x - 1;
				int y1 = y;
				int x2 = x + w + 1;
				int y2 = y + h + 1;

				g.setColor(ColorConstants.white10);
				g.drawLine(x1, y1, x1, y2 - 1);     // left vert edge
				g.drawLine(x2, y1, x2, y2 - 1);     // right vert edge
				g.drawLine(x1, y2, x2, y2);
				}
			}
		}

	/**
	 * Paints with the default 2 px outline insets; this is the overload used by the component
	 * painters and FlatButtonPainter.paintButton.
	 */
	private static void paintButtonInternal(Component comp, Graphics graphicsIn, Color buttonColor, int x, int y, int width, int height, boolean drawOutline, boolean mouseOver, boolean isEnabled, HashMap<String, Object> customSettings,
									  boolean isEditableComboOutline)
		{
		paintButtonInternal(comp, graphicsIn, buttonColor, x, y, width, height, drawOutline, mouseOver, isEnabled, customSettings, isEditableComboOutline, outlineInsets);
		}
	
	/**
	 * Renders a raised button into an offscreen ARGB image and draws it at (x, y). Table cells and
	 * LaunchTool components (other than check boxes) go to the simpler table cell painter instead.
	 * comp must be a JComponent, since it is cast for the table check.
	 */
	private static void paintButtonInternal(Component comp, Graphics graphicsIn, Color buttonColor, int x, int y, int width,
									  int height, boolean drawOutline, boolean mouseOver, boolean isEnabled,
									  HashMap<String, Object> customSettings, boolean isEditableComboOutline,
									  Insets outlineInsets)
		{
		if ((isTableCell((JComponent)comp) || comp instanceof LaunchTool) && !(comp instanceof JCheckBox))
			{
			// use the simpler table cell button painter; check boxes
			// always get the full button painting
			paintButtonTableCell(comp, (Graphics2D) graphicsIn, buttonColor, x, y, width, height, isEnabled,
								 isEditableComboOutline, drawOutline);
			return;
			}

		boolean isFocusLabel = false;

		// customSettings can carry an "IsFocusLabel" Boolean that trims one pixel off the fill
		// width and uses a 0.4 overlay alpha.
		if (customSettings != null)
			{
			Object value = customSettings.get("IsFocusLabel");
			if (value instanceof Boolean)
				isFocusLabel = (Boolean) value;
			}

		// is button the default button?
		if (comp instanceof AbstractButton)
			{
			JRootPane rootpane = ((AbstractButton)comp).getRootPane();

			// Only an unfocused, enabled, unselected default button of the root pane that is not
			// an NColoredButton gets tinted, first toward white at 0.8/0.2 and then half and half
			// with the accent color.
			if (rootpane != null && rootpane.getDefaultButton() == comp)
				{
				boolean hasFocus = comp.hasFocus();

				if (!hasFocus)
					{
					AbstractButton button = (AbstractButton)comp;
					ButtonModel model = button.getModel();
					if (model.isEnabled() && !button.isSelected())
						{
						// blend the button color with highlight accent color if it is the default button on the GUI
						if (!(button instanceof NColoredButton))
							{
							Color accentColor = LAFSettings.getBaseAccentColor();
							buttonColor = LAFTheme.blendColor(buttonColor, Color.white, 0.8, 0.2);
							buttonColor = LAFTheme.blendColor(buttonColor, accentColor, 0.5, 0.5);
							}
						}
					}
				}
			}

		buttonColor = adjustButtonColor(buttonColor);

		// outline insets give the outline and fill area; without an outline
		// the whole area is filled
		int x1 = outlineInsets.left;
		int y1 = outlineInsets.top;
		int w1 = width - outlineInsets.left - outlineInsets.right;
		int h1 = height - outlineInsets.top - outlineInsets.bottom;

		// fill size
		int fillX = x1 + 1;
		int fillY = y1 + 1;
		int fillW = w1 - 2;
		int fillH = h1 - 2;

		if (!drawOutline)
			{
			x1 = 0;
			y1 = 0;
			w1 = width;
			h1 = height;
			fillX = 0;
			fillY = 0;
			fillW = width;
			fillH = height;
			}

		if (isFocusLabel)
			fillW--;

		// The image starts fully transparent, so the corners and gaps left unpainted stay
		// see-through when it is copied onto the target.
		BufferedImage imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = imageBuffer.createGraphics();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (drawOutline)
			{
			if (isEditableComboOutline)
				{
				g2d.setColor(ColorConstants.white10);
				g2d.drawRect(x1 - 1, y1 + 1, w1, h1 - 1);
				}
			else
				{
				// A faint drop shadow, offset one pixel down, sits under the outline; on rollover
				// it widens by a pixel on each side and gets a darker core.
				if (mouseOver)
					{
					g2d.setColor(ColorConstants.black10);
					g2d.fillRect(x1 - 1, y1 + 1, w1 + 2, h1 + 1);
					g2d.setColor(ColorConstants.black20);
					g2d.fillRect(x1 + 1, y1 + 1, w1 - 2, h1 + 0);
					}
				else
					{
					g2d.setColor(ColorConstants.black10);
					g2d.fillRect(x1, y1 + 1, w1, h1 + 0);
					}
				}
			}

		// get the luminence of button background
		int lum = getLuminence(buttonColor);

		g2d.setPaint(buttonColor);

		if (LookAndFeelUtil.isMac())
			g2d.drawRect(fillX, fillY, fillW - 1, fillH - 1);

		g2d.fillRect(fillX, fillY, fillW, fillH);     // fill with background color

		// Paint highlight
		if (mouseOver)
			{
			// apply mouse over highlight
			Color rolloverColor = getRolloverColor(buttonColor);
			g2d.setColor(rolloverColor);
			g2d.fillRect(fillX, fillY, fillW, fillH);
			}

		Composite origComposite = g2d.getComposite();

		// set the opacity of the highlight over the button
		float alpha;

		// Overlay opacity: 0.4 for focus labels, 0.30 for combo boxes, 0.4 for disabled buttons,
		// and 0.80 otherwise.
		if (isFocusLabel)
			alpha = 0.4f;
		else if (comp instanceof JComboBox)
			alpha = 0.30f;
		else if (!isEnabled)
			alpha = 0.4f;
		else
			alpha = 0.80f;

		g2d.setComposite(AlphaComposite.SrcOver.derive(alpha));

		paintButtonGradient(g2d, fillX, fillY, fillW, fillH, buttonColor, lum, false, true);

		g2d.setComposite(origComposite);

		// draw the outline around the button
		if (drawOutline)
			{
			Color[] outlineColors = buttonOutlineColors;

			// The darker outline set is used when the luminance is under 90 or while the mouse is
			// over the button.
			if ((lum < 90) || mouseOver)
				outlineColors = buttonOutlineColorsDark;

			if (isEditableComboOutline)
				{
				int arrowButtonWidth = getComboBoxArrowButtonWidth();
				Shape origClip = g2d.getClip();

				// paint the outline of the arrow button side of the combo
				int clipX = x1 + width - arrowButtonWidth - 2;
				int clipY = y1;
				int clipW = width;
				int clipH = height;

				g2d.setClip(clipX, clipY, clipW, clipH);

				LinearGradientPaint borderPaint = new LinearGradientPaint(0, y1, 0, h1, outlineFractions, outlineColors);
				g2d.setPaint(borderPaint);
				g2d.drawRect(x1, y1, w1 - 1, h1 - 1);

				// paint the text field side of the combo with the text field outline colors
				clipX = x1;
				clipY = y1;
				clipW = width - arrowButtonWidth - 2;
				clipH = height;

				g2d.setClip(clipX, clipY, clipW, clipH);

				LinearGradientPaint borderPaint2 = new LinearGradientPaint(0, y1, 0, h1, outlineFractions, textFieldOutlineColors);
				g2d.setPaint(borderPaint2);
				g2d.drawRect(x1, y1, w1 - 1, h1 - 1);

				g2d.setClip(origClip);
				}
			else
				{
				if (!isEnabled)
					{
					g2d.setComposite(AlphaComposite.SrcOver.derive(0.5f));
					}

				// The outline is skipped when y1 equals h1, for example a 6 px high button with 2
				// px insets, where h1 is also 2.
				if (y1 != h1)
					{
					LinearGradientPaint borderPaint = new LinearGradientPaint(0, y1, 0, h1, outlineFractions, outlineColors);
					g2d.setPaint(borderPaint);
					g2d.drawRect(x1, y1, w1 - 1, h1 - 1);
					}

				g2d.setComposite(origComposite);
				}
			}

		graphicsIn.drawImage(imageBuffer, x, y, null);

		// The image's graphics is disposed after the copy; the image is created anew on every
		// paint.
		imageBuffer.flush();
		g2d.dispose();
		}

	/**
	 * Renders one spinner half offscreen: fill, rollover, arrow, gradient, outline, a divider line
	 * toward the other half, then focus lines or a faint edge. The up button is shifted 2 px down
	 * so both halves meet in the middle, and the down button's fill starts one pixel higher.
	 */
	private static void paintSpinnerButtonInternal(JComponent comp, Graphics graphicsIn, Color buttonColor, int x, int y, int width, int height, boolean isUpButton)
		{
		boolean isEnabled = comp.isEnabled();
		boolean mouseOver = false;

		if (isMouseOverComponent(comp) && comp.isEnabled())
			mouseOver = true;

		buttonColor = adjustButtonColor(buttonColor);

		// just fill/outline
		int x1 = 0;
		// Example for a 16x12 up button: x1=0, y1=2, w1=14, h1=10, x2=13, y2=11, and the fill is
		// (1, 3, 12, 9); for the down button y1=0, y2=9, and the fill starts at y=0.
		int y1 = isUpButton ? 2 : 0;
		int w1 = width - 2;
		int h1 = height - 2;

		// outline
		int x2 = x1 + w1 - 1;
		int y2 = y1 + h1 - 1;

		// fill size
		int fillX = x1 + 1;
		int fillY = y1 + 1;
		int fillW = w1 - 2;
		int fillH = h1 - 1;

		if (!isUpButton)
			--fillY;

		BufferedImage imageBuffer = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = imageBuffer.createGraphics();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// get the luminence of buttons - we paint the button based
		// on the luminence
		int lum = getLuminence(buttonColor);

		g2d.setPaint(buttonColor);
		g2d.fillRect(fillX, fillY, fillW, fillH);     // fill with color

		if (LookAndFeelUtil.isMac())
			g2d.drawRect(fillX, fillY, fillW - 1, fillH - 1);

		if (mouseOver)
			{
			// paint mouseover color
			Color rolloverColor = getRolloverColor(buttonColor);
			g2d.setColor(rolloverColor);
			g2d.fillRect(fillX, fillY, fillW, fillH);     // fill with color
			}

		// draw button arrow
		if (isUpButton)
			paintSpinnerButtonArrow(g2d, comp, -1, 1, width, height, 1, buttonColor);
		else
			paintSpinnerButtonArrow(g2d, comp, -1, -1, width, height, 5, buttonColor);

		// paint the button gradients
		Composite origComposite = g2d.getComposite();

		// Disabled buttons get a 0.4 gradient overlay and enabled ones 0.6.
		if (!isEnabled)
			{
			g2d.setComposite(AlphaComposite.SrcOver.derive(0.4f));
			}
		else
			{
			g2d.setComposite(AlphaComposite.SrcOver.derive(0.6f));
			}

		if (isUpButton)
			paintButtonGradient(g2d, fillX, fillY, fillW, fillH - 1, buttonColor, lum, false, isUpButton);
		else
			paintButtonGradient(g2d, fillX, fillY + 1, fillW, fillH - 1, buttonColor, lum, false, isUpButton);

		g2d.setComposite(origComposite);

		// paint outline
		Color[] outlineColors = buttonOutlineColors;

		if ((lum < 90) || mouseOver)
			outlineColors = buttonOutlineColorsDark;

		if (!isEnabled)
			{
			g2d.setComposite(AlphaComposite.SrcOver.derive(0.5f));
			}

		// The outline gradient reaches twice the button height, so over one button it goes only
		// about halfway through its colors.
		LinearGradientPaint borderPaint = new LinearGradientPaint(0, y1, 0, h1 * 2, outlineFractions, outlineColors);
		g2d.setPaint(borderPaint);

		if (isUpButton)
			{
			g2d.drawRect(x1, y1, w1 - 1, h1);
			g2d.drawRect(x1, y1, w1 - 1, h1);
			}

		else
			{
			g2d.drawRect(x1, y1 - 1, w1 - 1, h1);
			g2d.drawRect(x1, y1 - 1, w1 - 1, h1);
			}

		// draw the divider for the bottom of the up button or the top of the bottom button
		Color textBg = LAFSettings.getTextBgColor();
		int lumTextBg = getLuminence(textBg);

		// The divider between the halves follows the text background luminance: under 90 it uses
		// black40 (up) and black80 (down), otherwise black20 and black50.
		if (lumTextBg < 90)
			{
			if (isUpButton)
				{
				g2d.setColor(ColorConstants.black40);
				g2d.drawLine(x1 + 1, y2, x2 - 1, y2);
				}
			else
				{
				g2d.setColor(ColorConstants.black80);
				g2d.drawLine(x1, y1, x2, y1);
				}
			}

		else
			{
			if (isUpButton)
				{
				g2d.setColor(ColorConstants.black20);
				g2d.drawLine(x1 + 1, y2, x2 - 1, y2);
				}
			else
				{
				g2d.setColor(ColorConstants.black50);
				g2d.drawLine(x1, y1, x2, y1);
				}
			}

		g2d.setComposite(origComposite);

		// A focused up button gets its focus lines on its top and right, and a focused down button
		// on its bottom and right, so together the two halves frame the spinner's button side.
		if (compHasFocus(comp))
			{
			if (isUpButton)
				{
				// focus up button line colors
				g2d.setColor(focusColor1);
				g2d.drawLine(x1, y1 - 1, x2 + 1, y1 - 1);     // top
				g2d.drawLine(x2 + 1, y1, x2 + 1, y2);     // right

				g2d.setColor(focusColor2);
				g2d.drawLine(x1, y1 - 2, x2 + 2, y1 - 2);     // top
				g2d.drawLine(x2 + 2, y1 - 1, x2 + 2, y2);     // right
				}
			else
				{
				// focus down button line colors
				g2d.setColor(focusColor1);
				g2d.drawLine(x1, y2 + 1, x2 + 1, y2 + 1);     // bottom
				g2d.drawLine(x2 + 1, y1, x2 + 1, y2);     // right

				g2d.setColor(focusColor2);
				g2d.drawLine(x1, y2 + 2, x2 + 2, y2 + 2);     // bottom
				g2d.drawLine(x2 + 2, y1, x2 + 2, y2 + 1);     // right
				}
			}
		else
			{
			g2d.setColor(ColorConstants.white10);

			if (isUpButton)
				{
				g2d.drawLine(x2 + 1, y1 + 1, x2 + 1, y2);     // right
				}
			else
				{
				g2d.drawLine(x1, y2 + 1, x2 + 1, y2 + 1);     // bottom
				g2d.drawLine(x2 + 1, y1, x2 + 1, y2);     // right
				}
			}

		graphicsIn.drawImage(imageBuffer, x, y, null);

		imageBuffer.flush();
		g2d.dispose();
		}

	/**
	 * Builds a down-pointing triangle centered in the button. For NORTH it first rotates 180
	 * degrees about the center, and the offset is negated in the rotated frame, so on screen it
	 * applies with the same sign as in the other branch. The saved transform is restored at the
	 * end.
	 */
	private static void paintSpinnerButtonArrow(Graphics2D g, JComponent comp,
										  int xOffset, int yOffset, int width,
										  int height, int direction, Color buttonColor)
		{
		AffineTransform prev = g.getTransform();

		double centerX = width / 2.0d;
		double centerY = height / 2.0d;

		if (direction == SwingConstants.NORTH)
			{
			g.rotate(-Math.toRadians(180), centerX, centerY);
			// Example: the up button passes (-1, 1), so after the half-turn the arrow moves 1 px
			// left and 1 px down on screen; the down button passes (-1, -1), so its arrow moves 1
			// px left and 1 px up.
			g.translate(-xOffset, -yOffset);
			}

		else
			g.translate(xOffset, yOffset);

		// build a single down arrow; the up arrow is the same shape rotated

		int size = 1 + Math.min(width, height) / 2;
		int halfWidth = size / 2;
		double arrowW = size;
		// Example for 16x12: size=7, halfWidth=3, arrowH=4.6 and arrowY=3.7, so the unrotated
		// points are (5, 3.7), (8, 8.3) and (11, 3.7).
		double arrowH = (arrowW * 4) / 5 - 1;
		double arrowY = (height - arrowH) / 2;

		// left, middle, right
		double x1 = centerX - halfWidth;
		double y1 = arrowY;
		double x2 = centerX;
		double y2 = arrowY + arrowH;
		double x3 = centerX + halfWidth;
		double y3 = arrowY;

		GeneralPath path = new GeneralPath(GeneralPath.WIND_EVEN_ODD);
		path.moveTo(x1, y1);
		path.lineTo(x2, y2);
		path.lineTo(x3, y3);
		path.closePath();

		Color arrowColor = getArrowColor(buttonColor);

		g.setColor(arrowColor);
		g.fill(path);

		// Restore the transform!
		g.setTransform(prev);
		}

	/**
	 * Only colors with red, green and blue all above 250 are blended slightly toward black at
	 * 0.98/0.02, so near-white buttons stay distinct from white backgrounds. A null color passes
	 * through unchanged.
	 */
	private static Color adjustButtonColor(Color buttonColor)
		{
		Color retColor = buttonColor;

		if (buttonColor != null && (buttonColor.getRed() > 250 && buttonColor.getGreen() > 250
									&& buttonColor.getBlue() > 250))
			retColor = LookAndFeelUtil.blendColor(buttonColor, Color.BLACK, 0.98, 0.02);

		return retColor;
		}

	/**
	 * Paints a button directly onto the given graphics with no offscreen image: a full fill, the
	 * cell gradients, and either an outline with a darker bottom and right edge or just a top and
	 * bottom line. A disabled button gets a 0.5 composite for the gradient, restored on both
	 * paths.
	 */
	private static void paintButtonTableCell(Component comp, Graphics2D g2d,
									   Color buttonColor, int x, int y, int width, int height,
									   boolean isEnabled, boolean isEditableComboOutline,
									   boolean drawOutline)
		{
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// damage area
		int x1 = x;
		int y1 = y;
		int x2 = x + width - 1;
		int y2 = y + height - 1;

		// fill area
		int fillX = x1;
		int fillY = y1;
		int fillW = width;
		int fillH = height;

		g2d.setColor(buttonColor);
		g2d.fillRect(fillX, fillY, fillW, fillH);

		// paint gradient overlay
		Composite origComposite = g2d.getComposite();

		if (!isEnabled)
			{
			g2d.setComposite(AlphaComposite.SrcOver.derive(0.5f));
			}

		// paint gradient
		int lum = getLuminence(buttonColor);
		paintButtonGradient(g2d, fillX, fillY, fillW, fillH, buttonColor, lum, true, true);

		// With an outline, the rectangle covers exactly width by height; the black50 lines then
		// darken the bottom row and the right column inside it.
		if (drawOutline)
			{
			Color[] colors = cellButtonOutlineColors;

			// draw outline
			LinearGradientPaint borderPaint = new LinearGradientPaint(x1, y1, x1, height, outlineFractions, colors);
			g2d.setPaint(borderPaint);
			g2d.drawRect(x1, y1, width - 1, height - 1);

			g2d.setColor(ColorConstants.black50);

			g2d.drawLine(x1 + 1, y2, x2, y2);     // bottom
			g2d.drawLine(x2, y1 + 1, x2, y2 - 1);     // right

			g2d.setComposite(origComposite);
			}

		else
			{
			g2d.setComposite(origComposite);
			g2d.setColor(ColorConstants.black100);

			g2d.drawLine(x1, y1, x2, y1);     // top
			g2d.setColor(ColorConstants.black150);
			g2d.drawLine(x1, y2, x2, y2);     // bottom
			}

		if (isEditableComboOutline)
			{
			getComboBoxArrowButtonWidth();
			}
		}

	/**
	 * Paints the pressed-in look offscreen and copies it to (0, 0) of g, since there are no
	 * position parameters. Order: edge highlight, fill, rollover, dark pressed gradient, then the
	 * inner outline.
	 */
	private static void paintButtonPressedInternal(Component comp, Graphics g, Color buttonColor, int width, int height, boolean drawOutline, boolean mouseOver, HashMap<String, Object> customSettings)
		{
		buttonColor = adjustButtonColor(buttonColor);

		// Without an outline every box is reset to the full size below, so the choice of
		// borderInsets here does not change the result.
		Insets insets = outlineInsets;

		if (!drawOutline)
			insets = borderInsets;

		int x1 = insets.left;
		int y1 = insets.top;
		int w1 = width - insets.left - insets.right;
		int h1 = height - insets.top - insets.bottom;

		int fillX = x1 + 1;
		int fillY = y1 + 1;
		int fillW = w1 - 2;
		int fillH = h1 - 2;

		if (!drawOutline)
			{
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

		if (drawOutline)
			{
			// outer edge highlight, transparent towards the top
			g2d.setPaint(new LinearGradientPaint(0, 0, 0, height, pressedEdgeHighlightFractions, pressedEdgeHighlightColors));
			g2d.drawRect(x1 - 1, y1 + 1, w1 + 1, h1 - 1);
			}

		g2d.setPaint(buttonColor);

		if (LookAndFeelUtil.isMac())
			g2d.drawRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2);

		g2d.fillRect(x1 + 1, y1 + 1, w1 - 2, h1 - 2);

		if (mouseOver)
			{
			// paint mouse over color
			Color rolloverColor = getRolloverColor(buttonColor);
			g2d.setColor(rolloverColor);
			// The rollover tint covers the whole outline box, one pixel wider than the fill on
			// each side.
			g2d.fillRect(x1, y1, w1, h1);
			}

		paintButtonPressedGradient(g2d, fillX, fillY, fillW, fillH);

		// paint the inner outline
		if (drawOutline)
			{
			LinearGradientPaint borderPaintClick =
				new LinearGradientPaint(0, 1, 0, height, outlineFractions, buttonOutlineColorsPressed);
			g2d.setPaint(borderPaintClick);
			g2d.drawRect(x1, y1, w1 - 1, h1 - 1);
			}

		g.drawImage(imageBuffer, 0, 0, null);

		imageBuffer.flush();
		g2d.dispose();
		}

	/**
	 * Lays the highlight and shadow gradients over a fill area and, when asked, a top edge line.
	 * Areas with zero width or under 6 px high get nothing, since the gradients would not show.
	 */
	private static void paintButtonGradient(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH, Color buttonBg, int lum, boolean isTableCell, boolean doButtonHighlight)
		{
		if (fillW == 0 || fillH < 6)
			return;

		Color[] highlightColors = buttonHighlightColors;
		Color[] shadowColors = buttonShadowColors;

		// Table cells always use the cell sets; otherwise only luminance under 64 switches to the
		// softer dark highlight.
		if (isTableCell)
			{
			highlightColors = cellButtonHighlightColors;
			shadowColors = cellButtonShadowColors;
			}

		else if (lum < 64)
			{
			highlightColors = darkButtonHighlightColors;
			}

		// gradient
		LinearGradientPaint overPaintH = new LinearGradientPaint(0, fillY, 0, fillY + fillH, buttonHighlightFractions, highlightColors);
		LinearGradientPaint overPaintS = new LinearGradientPaint(0, fillY, 0, fillY + fillH, buttonShadowFractions, shadowColors);

		g2d.setPaint(overPaintH);
		g2d.fillRect(fillX, fillY, fillW, fillH);

		g2d.setPaint(overPaintS);
		g2d.fillRect(fillX, fillY, fillW, fillH);

		if (doButtonHighlight)
			{
			// edge highlight
			Color edgeHighlightColor = getButtonEdgeHighlightColor(lum);
			g2d.setColor(edgeHighlightColor);
			g2d.drawLine(fillX, fillY, fillX + fillW - 1, fillY);     // the top
			}
		}

	/**
	 * Higher luminance gives a stronger white edge: above 220 white60, above 160 white40, above 80
	 * white20, else white10. Example: luminance 200 gives white40.
	 */
	private static Color getButtonEdgeHighlightColor(int lum)
		{
		Color color;

		if (lum > 220)
			color = ColorConstants.white60;
		else if (lum > 160)
			color = ColorConstants.white40;
		else if (lum > 80)
			color = ColorConstants.white20;
		else
			{
			color = ColorConstants.white10;
			}

		return color;
		}

	/**
	 * Darkens a pressed button's fill with black40; if it is at least 5 px high, it adds a faint
	 * border and three top lines that fade from black30 to black10.
	 */
	private static void paintButtonPressedGradient(Graphics2D g2d, int fillX, int fillY, int fillW, int fillH)
		{
		if (fillW == 0 || fillH == 0)
			return;

		g2d.setColor(ColorConstants.black40);     // fill with background color first
		g2d.fillRect(fillX, fillY, fillW, fillH);

		if (fillH < 5)
			return;

		// draw border
		g2d.setColor(ColorConstants.black20);
		g2d.drawRect(fillX, fillY, fillW - 1, fillH - 1);

		// clip the top shading lines to the fill area
		Shape origClip = g2d.getClip();

		// With zero arc radii this is a plain rectangle from fillX-1 to fillX+fillW (exclusive),
		// so lines drawn to fillX+fillW stop at the fill's last column.
		RoundRectangle2D.Float roundRectangle2D = new RoundRectangle2D.Float(fillX - 1, fillY, fillW + 1, fillH, 0, 0);
		g2d.setClip(roundRectangle2D);

		g2d.setColor(ColorConstants.black30);
		g2d.drawLine(fillX, fillY, fillX + fillW, fillY);
		g2d.setColor(ColorConstants.black20);
		g2d.drawLine(fillX, fillY + 1, fillX + fillW, fillY + 1);
		g2d.setColor(ColorConstants.black10);
		g2d.drawLine(fillX, fillY + 2, fillX + fillW, fillY + 2);

		// restore the clip
		g2d.setClip(origClip);
		}

	/**
	 * Paints a big spinner button offscreen using shapes from ColoredButtonUtil: fill, rollover,
	 * gradients and edge highlight clipped to the fill shape, then a gradient outline, and copies
	 * the image to (x, y).
	 */
	private static void paintBigSpinnerButtonInternal(Graphics g, Color buttonColor, int x, int y, int vWidth,
												int vHeight, boolean mouseOver, boolean isUpButton)
		{
		// The shape box starts at (2, 1) and is vWidth-3 by vHeight-2. Example: 30x20 gives 27x18,
		// and the fill shape sits 1 px inside it.
		int x1 = 2;
		int y1 = 1;
		int w1 = vWidth - 3;
		int h1 = vHeight - 2;

		BufferedImage imageBuffer = new BufferedImage(vWidth, vHeight, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = imageBuffer.createGraphics();

		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Shape fillShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1 + 1, y1 + 1, w1 - 2, h1 - 2, isUpButton, false, false);
		Shape outlineShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1, y1, w1, h1, isUpButton, true, false);
		Shape highlightShape = null;

		if (isUpButton)
			highlightShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1 - 2, y1 + 2, w1 + 4, h1, isUpButton, true, false);
		else
			highlightShape = ColoredButtonUtil.getBigSpinnerButtonShape(x1, y1 + 1, w1, h1 + 1, isUpButton, true, false);

		g2d.setPaint(buttonColor);
		g2d.fill(fillShape);

		// add mouseover if required
		if (mouseOver)
			{
			// apply mouse over highlight
			Color rolloverColor = getRolloverColor(buttonColor);
			g2d.setColor(rolloverColor);
			g2d.fill(fillShape);
			}

		// set the clip over the inner shape
		Shape prevClip = g2d.getClip();
		g2d.setClip(fillShape);

		// Gradients and the edge highlight are skipped unless the shape box is more than 10 px in
		// both width and height.
		if (w1 > 10 && h1 > 10)
			{
			Color[] highlightColors = buttonHighlightColors;
			Color[] shadowColors = buttonShadowColors;

			int lum = getLuminence(buttonColor);

			// Here the softer dark highlight applies below luminance 128, not 64 as in the other
			// painters.
			if (lum < 128)
				{
				highlightColors =
					darkButtonHighlightColors;
				}

			// gradient
			LinearGradientPaint overPaintHighlight = new LinearGradientPaint(x1, y1, x1, h1, buttonHighlightFractions, highlightColors);
			LinearGradientPaint overPaintShadow = new LinearGradientPaint(x1, y1, x1, h1, buttonShadowFractions, shadowColors);

			g2d.setPaint(overPaintHighlight);
			g2d.fill(fillShape);
			g2d.setPaint(overPaintShadow);
			g2d.fill(fillShape);

			Composite origComposite = g2d.getComposite();

			// The up button's edge highlight is drawn at 75% opacity; the down button's is fully
			// opaque.
			if (isUpButton)
				{
				g2d.setComposite(AlphaComposite.SrcOver.derive(0.75f));
				}

			g2d.setColor(getButtonEdgeHighlightColor(lum));
			g2d.draw(highlightShape);
			g2d.setComposite(origComposite);
			}

		// restore the clip
		g2d.setClip(prevClip);

		// set the outline color based on the direction we paint
		Color[] bigSpinnerLineColors = isUpButton ? bigSpinnerLineColorsUp : bigSpinnerLineColorsDown;

		// outline
		LinearGradientPaint borderPaint = new LinearGradientPaint(x1, y1, x1, y1 + h1, bigSpinnerLineFractions, bigSpinnerLineColors);
		g2d.setPaint(borderPaint);
		g2d.draw(outlineShape);

		g.drawImage(imageBuffer, x, y, null);

		imageBuffer.flush();
		g2d.dispose();
		}

	/**
	 * Draws two focus rings inside the given box, the faint focusColor2 on the edge and
	 * focusColor1 one pixel in, or hands table cells to the inner-ring variant. A null component
	 * counts as not in a table.
	 */
	private static void paintButtonFocus(Graphics g, JComponent comp, int x, int y, int width, int height)
		{
		boolean isTableCell = isTableCell(comp);

		if (isTableCell)
			{
			paintButtonTableCellFocus(g, comp, x, y, width, height);
			return;
			}

		Graphics2D bg = (Graphics2D)g;

		bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// focus 2
		bg.setColor(focusColor2);
		bg.drawRect(x, y, width - 1, height - 1);

		// focus 1
		bg.setColor(focusColor1);
		bg.drawRect(x + 1, y + 1, width - 3, height - 3);
		}

	/**
	 * Table cells get both rings moved one pixel further in (at insets 1 and 2), keeping them
	 * inside the cell.
	 */
	private static void paintButtonTableCellFocus(Graphics g, JComponent comp, int x, int y, int width, int height)
		{
		Graphics2D bg = (Graphics2D)g;

		bg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// focus 1
		bg.setColor(focusColor1);
		bg.drawRect(x + 1, y + 1, width - 3, height - 3);

		// focus 2
		bg.setColor(focusColor2);
		bg.drawRect(x + 2, y + 2, width - 5, height - 5);
		}

	/**
	 * The rollover color comes from LAFSettings whatever base color is passed, so every rollover
	 * tint in this class is the same.
	 */
	private static Color getRolloverColor(Color compColor)
		{
		return LAFSettings.getRolloverColor();
		}


	/**
	 * Mixes the text and button backgrounds. Dark text backgrounds (under 128) first get 10%
	 * white. Very light ones (above 220, measured before that blend) lean toward the button color
	 * at 0.4/0.6, others toward the text color at 0.7/0.3. Disabled combos are then blended toward
	 * light gray.
	 */
	private static Color getComboBgColor(JComboBox combo)
		{
		Color bgButton = LAFSettings.getButtonBgColor();
		Color bgText = LAFSettings.getTextBgColor();
		int luminence = getLuminence(bgText);

		if (luminence < 128)
			{
			// For dark backgrounds, blend a little with white
			bgText = LAFTheme.blendColor(bgText, Color.WHITE, 0.9, 0.1);
			}

		Color bgColor;

		if (luminence > 220)
			bgColor = LAFTheme.blendColor(bgText, bgButton, 0.4, 0.6);
		else
			bgColor = LAFTheme.blendColor(bgText, bgButton, 0.7, 0.3);

		if (!combo.isEnabled())
			bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);

		return bgColor;
		}

	/**
	 * Arrows are BLACK on buttons with luminance under 128 and black200 otherwise.
	 */
	private static Color getArrowColor(Color buttonColor)
		{
		Color arrowColor = ColorConstants.black200;

		int lum = getLuminence(buttonColor);

		if (lum < 128)
			arrowColor = Color.BLACK;

		return arrowColor;
		}

	/**
	 * Checks the component, its parent and its grandparent (three levels) for a JTable,
	 * JTableHeader or CellRendererPane. Example: a text field editing a cell whose parent is the
	 * JTable is a table cell, while one nested deeper is not. A null component is never a table
	 * cell.
	 */
	private static boolean isTableCell(JComponent comp)
		{
		boolean isTableCellEditor = false;

		if (comp != null)
			{
			// only look up to three levels of parents
			int levels = 3;

			for (Container c = comp; c != null && levels > 0; c = c.getParent(), levels--)
				{
				if (c instanceof JTable || c instanceof JTableHeader || c instanceof CellRendererPane)
					{
					isTableCellEditor = true;
					break;
					}
				}
			}

		return isTableCellEditor;
		}

	/**
	 * The table cell check comes first, so a spinner editor inside a table gets the zero cell
	 * insets, not the spinner insets.
	 */
	private Insets getTextFieldOutlineInsets(JComponent comp)
		{
		Insets insets = outlineInsets;

		if (isTableCell(comp))
			{
			insets = cellOutlineInsets;
			}

		else if (isSpinnerEditor(comp))
			{
			insets = spinnerOutlineInsets;
			}

		return insets;
		}

	private Insets getTextFieldFillInsets(JComponent comp)
		{
		Insets insets = borderInsets;

		if (isTableCell(comp))
			{
			insets = cellBorderInsets;
			}

		else if (isSpinnerEditor(comp))
			{
			insets = spinnerBorderInsets;
			}

		return insets;
		}

	/**
	 * All luminance thresholds in this class (64, 80, 90, 128, 160, 220) are compared against this
	 * value; the disabled check mark treats 255 as its maximum.
	 */
	private static int getLuminence(Color color)
		{
		return ColoredButtonUtil.getLuminence2(color);
		}

	/**
	 * Static entry points to the Flat Square look and feel button painting.
	 */
	public static class FlatButtonPainter
		{
		/**
		 * Paints a raised button with the default outline insets and no editable combo outline.
		 * comp must be a JComponent.
		 */
		public static void paintButton(Component comp, Graphics g, Color buttonColor, int x, int y, int width, int height, boolean drawOutline, boolean mouseOver, boolean isEnabled, HashMap<String, Object> customSettings)
			{
			FlatSquareLookAndFeel.paintButtonInternal(comp, g, buttonColor, x, y, width, height, drawOutline, mouseOver, isEnabled, customSettings, false);
			}

		/**
		 * Paints the pressed-in look at (0, 0) of g.
		 */
		public static void paintButtonPressed(Component comp, Graphics g, Color buttonColor, int width, int height, boolean drawOutline, boolean mouseOver, HashMap<String, Object> customSettings)
			{
			FlatSquareLookAndFeel.paintButtonPressedInternal(comp, g, buttonColor, width, height, drawOutline, mouseOver, customSettings);
			}

		public static void paintBigSpinnerButton(Graphics g, Color buttonColor, int x, int y, int vWidth, int vHeight, boolean mouseOver, boolean isUpButton)
			{
			FlatSquareLookAndFeel.paintBigSpinnerButtonInternal(g, buttonColor, x, y, vWidth, vHeight, mouseOver, isUpButton);
			}

		public static void paintFocus(Graphics g, Color focusColor, int x, int y, int width, int height, int biggestStroke)
			{
			// Paints the standard two-ring focus using the static focus colors set by
			// initUIDefaults; with no component, the table cell check is false.
			FlatSquareLookAndFeel.paintButtonFocus(g, null, x, y, width, height);
			}
		}
	}
