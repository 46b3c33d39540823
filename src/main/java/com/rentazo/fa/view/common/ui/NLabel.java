/*
 * A Swing label that rewrites its text on every setText: it strips one trailing colon, applies the
 * forced case, then adds a colon back depending on the colon mode and on whether a labelled
 * component is set. The text as passed in is kept, so changing the labelled component, colon mode
 * or case re-runs the rewrite on it. Font modifiers are stored and re-applied over a base font
 * whenever setFont is called, so a replacement base font keeps them. Named styles live in one
 * static map shared by all instances.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A JLabel with custom functions for common label handling: automatic colons, forced case,
 * sticky font styles and named custom styles.
 */
public class NLabel extends JLabel {
	private static final java.awt.Color ERROR_COLOR = new java.awt.Color(220, 0, 0);
	/**
	 * Taken from a fresh JLabel when the class loads, so it reflects the label foreground of the
	 * look and feel active at that moment.
	 */
	private static final java.awt.Color NORMAL_COLOR = new JLabel().getForeground();

	public enum AutoColonEnum { OFF, NO_COLON, COLON, APP_DEFAULT; }
	public enum ForceCaseEnum { OFF, UPPERCASE, LOWERCASE; }

	private static final boolean APP_DEFAULT_COLONS_ON_LABELS = true;

	/**
	 * Source for every re-run of setText; keeps any trailing colon the caller typed, with null
	 * stored as an empty string.
	 */
	private String origText = null;
	/**
	 * Base font that all style and size modifiers derive from; filled lazily from getFont or
	 * replaced by setFont.
	 */
	private java.awt.Font defaultFont = null;

	private AutoColonEnum autoAddColon = AutoColonEnum.APP_DEFAULT;
	private ForceCaseEnum forceCase = ForceCaseEnum.OFF;

	/**
	 * Shared by every NLabel; each style name stores two entries, keyed by the name plus "Font"
	 * and plus "Color".
	 */
	private static HashMap<String, Object> customStyles = new HashMap<String, Object>();
	private Integer fontStyle = null;
	private Integer fontSizeAdjust = null;
	private Double fontSizeAdjustPct = null;

	//constructors
	public NLabel() { this(null, null); }
	public NLabel(String text) { this(text, null); }
	public NLabel(Icon icon) { this(null, icon); }
	public NLabel(String text, Icon icon) {
		// Text is passed as null and set afterwards so it goes through the override once this
		// class's fields hold their initial modes.
		super(null, icon, LEADING);
		setText(text);
	}

	private void checkInitDefaultFont() {
		if (defaultFont == null) {
			defaultFont = getFont();
		}
	}

	public void setTextAndMnemonic(String text, String mnemonicStr) {
		NSwingUtils.setTextAndMnemonic(this, text, mnemonicStr);
	}

	@Override
	public void setText(String text) {
		boolean origHadColon = false;
		boolean autoColon = false;

		if (null == text) {
			text = "";
		}

		origText = text;

		// Example under APP_DEFAULT with no labelled component: "Name:" keeps its colon here and
		// gets it back below, while "Name" stays without one.
		if (text.endsWith(":")) {
			text = text.substring(0, text.length() - 1);
			origHadColon = true;
		}

		// A lone ":" becomes empty, skips the mode checks, and still gets its colon back through
		// origHadColon.
		if (text.length() > 0) {
			if (forceCase == ForceCaseEnum.UPPERCASE) {
				text = text.toUpperCase();
			}
			else if (forceCase == ForceCaseEnum.LOWERCASE) {
				text = text.toLowerCase();
			}

			if (autoAddColon == null  ||  autoAddColon == AutoColonEnum.OFF) {
				//don't do anything
			}
			else {
				if (autoAddColon == AutoColonEnum.COLON) {
					autoColon = true;
				}
				else if (autoAddColon == AutoColonEnum.NO_COLON) {
					autoColon = false;
					// Clearing origHadColon drops even a colon the caller typed.
					origHadColon = false;
				}
				else if (autoAddColon == AutoColonEnum.APP_DEFAULT) {
					// The result depends on the labelled component, which is why setLabelFor
					// re-runs setText.
					Component field = getLabelFor();
					if (APP_DEFAULT_COLONS_ON_LABELS  && (field != null)) {
						autoColon = true;
					}
				}
			}
		}

		if (origHadColon || autoColon) {
			text = text + ":";
		}

		super.setText(text);
	}

	public String getOriginalText() {
		return origText;
	}

	@Override
	public void setLabelFor(Component forComp) {
		super.setLabelFor(forComp);
		setText(getOriginalText());
	}

	public void setAutoAddColon(AutoColonEnum mode) {
		// A null argument means NO_COLON here, whereas a null field is treated like OFF in
		// setText.
		if (mode == null) {
			mode = AutoColonEnum.NO_COLON;
		}
		autoAddColon = mode;
		setText(getOriginalText());
	}
	public void setAutoAddColonOff() { setAutoAddColon(AutoColonEnum.OFF); }
	public void setAutoAddColonAlways() { setAutoAddColon(AutoColonEnum.COLON); }
	public void setAutoAddColonNever() { setAutoAddColon(AutoColonEnum.NO_COLON); }
	public void setAutoAddColonDefault() { setAutoAddColon(AutoColonEnum.APP_DEFAULT); }

	public void setForceCase(ForceCaseEnum mode) {
		if (mode == null) {
			mode = ForceCaseEnum.OFF;
		}
		forceCase = mode;
		setText(getOriginalText());
	}

	/**
	 * Set font-style and font-size modifiers, which become sticky to this NLabel
	 * - these become sticky because they need to be re-applied (merged) when Swing
	 * makes internal calls to setFont() to adjust the font it thinks this is being used.
	 */
	public void setFontStyle(Integer fontStyle, Integer fontSizeAdjust) { setFontStyle(fontStyle, fontSizeAdjust, null); }
	public void setFontStylePct(Integer fontStyle, double fontSizeAdjustPct) { setFontStyle(fontStyle, null, fontSizeAdjustPct); }

	private void setFontStyle(Integer fontStyle, Integer fontSizeAdjust, Double fontSizeAdjustPct) {
		this.fontStyle = fontStyle;
		this.fontSizeAdjust = fontSizeAdjust;
		this.fontSizeAdjustPct = fontSizeAdjustPct;
		setFontStyleInternal(fontStyle, fontSizeAdjust, fontSizeAdjustPct);
	}

	private void setFontStyleInternal(Integer fontStyle, Integer fontSizeAdjust, Double fontSizeAdjustPct) {
		checkInitDefaultFont();
		java.awt.Font font = null;
		if (fontStyle != null) {
			// Non-plain styles are ORed with the base style, so bold on an italic base gives bold
			// italic; PLAIN replaces the base style outright.
			if ( ! fontStyle.equals(java.awt.Font.PLAIN)) {
				fontStyle |= defaultFont.getStyle();
			}

			if (fontSizeAdjust != null) {
				font = defaultFont.deriveFont(fontStyle, defaultFont.getSize2D() + fontSizeAdjust);
			}
			else if (fontSizeAdjustPct != null) {
				// The percentage is a multiplier rounded to a whole size: 12 * 1.5 gives 18, and
				// 13 * 1.1 = 14.3 gives 14.
				float adjSize = Math.round(defaultFont.getSize2D() * fontSizeAdjustPct);
				font = defaultFont.deriveFont(fontStyle, adjSize);
			}
			else {
				font = defaultFont.deriveFont(fontStyle);
			}
		}
		else if (fontSizeAdjust != null) {
			// With no style given, only the size changes and the base style stays.
			font = defaultFont.deriveFont(defaultFont.getSize2D() + fontSizeAdjust);
		}
		else if (fontSizeAdjustPct != null) {
			float adjSize = Math.round(defaultFont.getSize2D() * fontSizeAdjustPct);
			font = defaultFont.deriveFont(adjSize);
		}

		if (font != null) {
			// super.setFont is used so the derived font does not overwrite defaultFont, which
			// would compound the modifiers.
			super.setFont(font);
		}
		else {
			// With no modifiers stored, the label falls back to the plain base font.
			super.setFont(defaultFont);
		}
	}

	public void setFontStyleError() {
		setFontStyle(java.awt.Font.BOLD, null, null);
		setForeground(ERROR_COLOR);
	}

	public void setFontStyleNormal() {
		setFontStyle(null, null, null);
		setForeground(NORMAL_COLOR);
	}

	public void setFontSizeAdjust(int fontSizeAdjust) { setFontStyle(null, fontSizeAdjust); }
	public void setFontSizeAdjustPct(double fontSizeAdjustPct) { setFontStyle(null, null, fontSizeAdjustPct); }
	public void setFontBold() { setFontStyle(java.awt.Font.BOLD, null, null); }
	public void setFontItalic() { setFontStyle(java.awt.Font.ITALIC, null, null); }
	public void setFontBoldItalic() { setFontStyle(java.awt.Font.BOLD | java.awt.Font.ITALIC, null, null); }

	/*override*/ public void setFont(java.awt.Font font) {
		// Any incoming font becomes the new base, and the stored modifiers are merged over it.
		defaultFont = font;
		setFontStyleInternal(this.fontStyle, this.fontSizeAdjust, this.fontSizeAdjustPct);
	}


	//custom styles
	public void setCustomStyle(String styleName) {
		// A missing style name leaves the label unchanged; the font goes through super.setFont, so
		// it is not the base and a later setFont replaces it.
		java.awt.Color fg = (java.awt.Color)customStyles.get(styleName + "Color");
		java.awt.Font font = (java.awt.Font)customStyles.get(styleName + "Font");
		if (fg != null) { setForeground(fg); }
		if (font != null) { super.setFont(font); }
	}

	public static void addCustomStyle(String styleName, java.awt.Font font, java.awt.Color fgColor) {
		customStyles.put(styleName + "Font", font);
		customStyles.put(styleName + "Color", fgColor);
	}


	/**
	 * method to underline the existing text using the base font
	 * applies UNDERLINE_ON attribute.
	 */
	public void underlineText() {
		checkInitDefaultFont();
		java.awt.Font font = defaultFont;
		Map attributes = font.getAttributes();
		attributes.put(java.awt.font.TextAttribute.UNDERLINE, java.awt.font.TextAttribute.UNDERLINE_ON);
		// Going through setFont makes the underlined font the new base, so stored modifiers are
		// re-derived from it.
		setFont(font.deriveFont(attributes));
	}
}
