/*
 * Supplies shared Swing view defaults: button layout spacing, fonts, titled borders and dividers,
 * status and arrow icons, and derived colors. Status icons are loaded once when the class
 * initializes, while search, clear and arrow icons load on the first getter call and are cached in
 * static fields. Each color getter tries its sources in a fixed order (UIManager keys, an opaque
 * copy of a Nimbus color, then a SystemColor) and returns the first non-null one; the highlight
 * background getter first asks the current theme. Of the fonts, only dialogFont is refreshed, and
 * only when themeChanged is called after a theme switch.
 */
package com.rentazo.fa.view.oe.preferences;

import com.rentazo.fa.resources.ImageBundle;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.util.OSUtil;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.common.ui.DividerTitle;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * <p>
 * This class aggregates defaults for the views.
 * </p>
 */
public class ViewDefaults {
	/**
	 * The value 2 equals FlowLayout.RIGHT, so button rows built with these constants are
	 * right-aligned with 5 horizontal and 4 vertical gaps.
	 */
	public static final int BUTTON_FLOW_LAYOUT_ALIGNMENT = 2;
	public static final int BUTTON_HGAP = 5;
	public static final int BUTTON_VGAP = 4;

	private static final ResourceHandler imageHandler = Resource.getResource(ImageBundle.class);

	/**
	 * Lazily loaded icons stay null until their getter first runs; a null result from the loader
	 * leaves the field null, so the load is retried on the next call.
	 */
	private static Icon MOVE_RIGHT_ICON = null;
	private static Icon MOVE_LEFT_ICON = null;
	private static Icon MOVE_UP_ICON = null;
	private static Icon MOVE_DOWN_ICON = null;
	private static Icon MOVE_ALL_RIGHT_ICON = null;
	private static Icon MOVE_ALL_LEFT_ICON = null;
	private static Icon MOVE_ALL_UP_ICON = null;
	private static Icon MOVE_ALL_DOWN_ICON = null;

	/**
	 * These icons are created during class initialization at fixed sizes; only the two asterisk
	 * icons pass their size through ScaleUtil.deriveSize.
	 */
	private static final Icon BLUE_C_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/bluec.svg", 12);

	private static final Icon GREEN_CHECK_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/greencheck.svg", 16);

	private static final Icon GREEN_CHECK_SMALL_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/greencheck.svg", 12);

	private static final Icon RED_X_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/redx.svg", 16);

	private static final Icon RED_X_SMALL_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/redx.svg", 12);
	private static final Icon RED_XX_SMALL_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/redx.svg", 10);
	private static final Icon ORDER_STATUS_ASTRISK = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/redastrisk.svg", ScaleUtil.deriveSize(12));

	private static final Icon RED_CIRCLE_SLASH_SMALL_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/reject.svg", 12);
	private static Icon SEARCH_ICON = null;
	private static Icon TEXT_CLEAR_ICON = null;

	private static final Icon RED_ASTRISK_ICON = ImageUtil.loadSVGIcon("/com/rentazo/fa/resources/images/SVG/redastrisk.svg", ScaleUtil.deriveSize(7));

	private static Icon DOWN_ARROW_ICON = null;

	public static Font buttonFont = FontList.getDefaultFont("Button");
	public static Font dialogFont = LAFSettings.getDialogFont();

	public static Font titledBorderFont = FontList.getDefaultFont("TitledBorder");
	/**
	 * Chosen once at class load: Windows gets black150 and every other platform gets black100.
	 */
	public static Color popupBackground = OSUtil.isWindows() ? ColoredButtonUtil.black150 : ColoredButtonUtil.black100;


	/**
	 * buttonFont, titledBorderFont and popupBackground keep their class-load values; a caller that
	 * needs them refreshed must reassign the public fields itself.
	 */
	public static void themeChanged() {
		dialogFont = LAFSettings.getDialogFont();
	}


	public static DividerTitle getTitleDivider(String title, int alignment) {
		DividerTitle dividerTitle = new DividerTitle(title, alignment, true);
		dividerTitle.setAlpha(1.0f);
		return dividerTitle;
	}

	public static Border getTitleBorder() {
		return getTitleBorder("");
	}

	public static Icon getRedAstrisk() {
		return RED_ASTRISK_ICON;
	}

	public static Icon getOrderStatusAstrick() {
		return ORDER_STATUS_ASTRISK;
	}

	public static Border getTitleBorder(String title) {
		NTitledBorder border = new NTitledBorder(title);
		// The font is read when the border is built, so reassigning titledBorderFont changes
		// borders created later but not ones already handed out.
		border.setTitleFont(titledBorderFont);
		return border;
	}

	public static Border getTitleBorder(String title, int alignment) {
		NTitledBorder border = new NTitledBorder(title, alignment);
		border.setTitleFont(titledBorderFont);
		return border;
	}

	public static Border getTitleBorder(String title, int alignment, int gap) {
		NTitledBorder border = new NTitledBorder(title, alignment);
		border.setTitleFont(titledBorderFont);
		// The empty border sits outside the titled border, so a gap of 4 leaves a 4-pixel margin
		// on every side around the title frame.
		return BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap), border);
	}


	public static Border getTabbedPaneInsetsBorder() {
		return BorderFactory.createEmptyBorder(5, 5, 5, 5);
	}

	public static Icon getSearch() {
		if (SEARCH_ICON == null) {
			// Unlike the eager icons, this uses loadImageIcon at size 14 rather than loadSVGIcon.
			SEARCH_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/glookup.svg", 14);
		}

		return SEARCH_ICON;
	}

	public static Icon getTextClear() {
		if (TEXT_CLEAR_ICON == null) {
			TEXT_CLEAR_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/textclear.svg", 14);
		}

		return TEXT_CLEAR_ICON;
	}

	public static Icon getBlueC() {
		return BLUE_C_ICON;
	}

	public static Icon getGreenCheck() {
		return GREEN_CHECK_ICON;
	}

	public static Icon getGreenCheckSmall() {
		return GREEN_CHECK_SMALL_ICON;
	}

	public static Icon getRedX() {
		return RED_X_ICON;
	}

	public static Icon getRedXSmall() {
		return RED_X_SMALL_ICON;
	}

	public static Icon getRedXXSmall() {
		return RED_XX_SMALL_ICON;
	}

	public static Icon getRedCircleSlashSmall() {
		return RED_CIRCLE_SLASH_SMALL_ICON;
	}

	/**
	 * Each move getter follows the same pattern: load one SVG at size 14 on first use, then return
	 * the cached instance.
	 */
	public static Icon getMoveRightImageIcon() {
		if (MOVE_RIGHT_ICON == null) {
			MOVE_RIGHT_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/right-arrow.svg", 14);
		}
		return MOVE_RIGHT_ICON;
	}

	public static Icon getMoveLeftImageIcon() {
		if (MOVE_LEFT_ICON == null) {
			MOVE_LEFT_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/left-arrow.svg", 14);
		}
		return MOVE_LEFT_ICON;
	}

	public static Icon getMoveAllRightImageIcon() {
		if (MOVE_ALL_RIGHT_ICON == null) {
			MOVE_ALL_RIGHT_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/h-expand.svg", 14);
		}
		return MOVE_ALL_RIGHT_ICON;
	}

	public static Icon getMoveAllLeftImageIcon() {
		if (MOVE_ALL_LEFT_ICON == null) {
			MOVE_ALL_LEFT_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/h-collapse.svg", 14);
		}
		return MOVE_ALL_LEFT_ICON;
	}

	public static Icon getMoveUpImageIcon() {
		if (MOVE_UP_ICON == null) {
			MOVE_UP_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/up-arrow.svg", 14);
		}
		return MOVE_UP_ICON;
	}

	public static Icon getMoveDownImageIcon() {
		if (MOVE_DOWN_ICON == null) {
			MOVE_DOWN_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 14);
		}
		return MOVE_DOWN_ICON;
	}

	public static Icon getMoveAllUpImageIcon() {
		if (MOVE_ALL_UP_ICON == null) {
			MOVE_ALL_UP_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/v-collapse.svg", 14);
		}
		return MOVE_ALL_UP_ICON;
	}

	public static Icon getMoveALLDownImageIcon() {
		if (MOVE_ALL_DOWN_ICON == null) {
			MOVE_ALL_DOWN_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/v-expand.svg", 14);
		}
		return MOVE_ALL_DOWN_ICON;
	}

	public static Icon getDownArrow() {
		if (DOWN_ARROW_ICON == null) {
			// Loads the same resource as getMoveDownImageIcon but caches it in its own field, so
			// the two getters do not share a cache.
			DOWN_ARROW_ICON = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/down-arrow.svg", 14);
		}
		return DOWN_ARROW_ICON;
	}

	public static Color getFocusColor() {
		return LAFSettings.getFocusColor();
	}

	public static Color getHilightBackgroundColor() {
		Color sColor = null;
		// A theme's selected-text background takes priority over every UIManager key.
		LAFTheme theme = LookAndFeelUtil.getCurrentTheme();
		if (theme != null) {
			sColor = theme.getSelectedTextBgColor();
		}
		if (sColor == null) {
			// controlHighlight is kept only on platforms that are neither Windows nor Unix; both
			// of those replace it with textHighlight.
			sColor = UIManager.getColor("controlHighlight");
			if (OSUtil.isWindows()) {
				sColor = UIManager.getColor("textHighlight");
			} else if (OSUtil.isUnix()) {
				sColor = UIManager.getColor("textHighlight");
			}
		}
		if (sColor == null) {
			// Reached only when the theme and UIManager lookups all returned null; the SystemColor
			// step below guarantees a non-null result.
			sColor = deriveNimbusColor(UIManager.getColor("nimbusSelectionBackground"));
		}
		if (sColor == null) {
			sColor = SystemColor.controlHighlight;
		}
		return sColor;
	}

	public static Color getPartiallySelectedGroupBackGroundColor() {
		Color partiallySelectedGroupColor = getHilightBackgroundColor();
		// Safe to dereference because getHilightBackgroundColor ends with a SystemColor fallback;
		// brighter is applied twice for a paler tint.
		return partiallySelectedGroupColor.brighter().brighter();
	}

	public static Color getHilightForegroundColor() {
		Color sColor = UIManager.getColor("textHighlightText");
		if (sColor == null) {
			// If the text-highlight foreground key is missing, an opaque copy of the textHighlight
			// color is used instead.
			sColor = deriveNimbusColor(UIManager.getColor("textHighlight"));
		}
		if (sColor == null) {
			sColor = SystemColor.controlText;
		}
		return sColor;
	}

	public static Color getComponentBackgroundColor() {
		Color sColor = UIManager.getColor("control");
		if (sColor == null) {
			sColor = deriveNimbusColor(UIManager.getColor("nimbusBlueGrey"));
		}
		if (sColor == null) {
			sColor = SystemColor.control;
		}
		return sColor;
	}

	public static Color getComponentForegroundColor() {
		// This chain has no Nimbus step: it falls from controlText to text to SystemColor.text.
		Color sColor = UIManager.getColor("controlText");
		if (sColor == null) {
			sColor = UIManager.getColor("text");
		}
		if (sColor == null) {
			sColor = SystemColor.text;
		}
		return sColor;
	}

	public static Color getSelectedForegroundColor() {
		Color sColor = UIManager.getColor("textHighlightText");
		if (sColor == null) {
			sColor = deriveNimbusColor(UIManager.getColor("nimbusSelectedText"));
		}
		if (sColor == null) {
			sColor = SystemColor.textHighlightText;
		}
		return sColor;
	}

	/**
	 * Null passes through unchanged so callers can keep chaining fallbacks; otherwise the result
	 * is a new plain, fully opaque Color holding only the RGB channels, so any alpha and any
	 * UIManager-specific subclass are dropped.
	 */
	public static Color deriveNimbusColor(Color nColor) {
		if (nColor == null) {
			return nColor;
		} else {
			return new Color(nColor.getRed(), nColor.getGreen(), nColor.getBlue());
		}
	}

	/**
	 * The result is always opaque. i is the smallest channel value that division by the factor can
	 * still raise; for factor 0.7, 1/0.3 is about 3.33, so i is 3, and pure black returns (3, 3,
	 * 3).
	 */
	public static Color deriveBrighter(Color color, double factor) {
		int r = color.getRed();
		int g = color.getGreen();
		int b = color.getBlue();

		int i = (int) (1.0 / (1.0 - factor));
		if (r == 0 && g == 0 && b == 0) {
			return new Color(i, i, i);
		}
		// Non-zero channels below i are raised to i so they can grow; channels at zero stay zero,
		// keeping the hue. For (100, 0, 2) at 0.7, b becomes 3 and the result is (142, 0, 4).
		if (r > 0 && r < i) {
			r = i;
		}
		if (g > 0 && g < i) {
			g = i;
		}
		if (b > 0 && b < i) {
			b = i;
		}

		// Dividing by a factor below 1 brightens, and each channel is capped at 255.
		return new Color(Math.min((int) (r / factor), 255),
			Math.min((int) (g / factor), 255),
			Math.min((int) (b / factor), 255));
	}

	public static Color deriveDarker(Color color, double factor) {
		// Each channel is multiplied by the factor and truncated, so (200, 100, 50) at 0.7 gives
		// (140, 70, 35); only the lower bound is clamped, so a factor above 1 that pushes a
		// channel past 255 makes the Color constructor throw IllegalArgumentException.
		return new Color(Math.max((int) (color.getRed() * factor), 0),
			Math.max((int) (color.getGreen() * factor), 0),
			Math.max((int) (color.getBlue() * factor), 0));
	}


}
