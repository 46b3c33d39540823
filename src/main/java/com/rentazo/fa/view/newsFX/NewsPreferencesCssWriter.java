/*
 * Writes the news view's stylesheet by filling the news CSS template with properties taken from
 * the view. The constructor points the inherited writer at the file name and template and gives it
 * an empty property set. addAdditionalProperties then adds the view's font name, size and style, a
 * pixel size derived from that font, and the view's current color scheme.
 */
package com.rentazo.fa.view.newsFX;

import com.rentazo.fa.view.fx.CssThemeWriter;

import java.awt.Font;
import java.util.Properties;

/**
 * Used for writing the NewsFX.css file.
 */
public class NewsPreferencesCssWriter extends CssThemeWriter {

	private static final String NEWS_FILE_NAME = "NewsFX.css";
	private static final String NEWS_TEMPLATE_LOCATION = "/com/rentazo/fa/view/newsFX/news_template.css";

	private static final String NEWS_FONT_NAME = "news.preferences.font.FontName";
	private static final String NEWS_FONT_SIZE = "news.preferences.font.FontSize";
	private static final String NEWS_FONT_STYLE = "news.preferences.font.FontStyle";

	private NewsViewFX parent;

	public NewsPreferencesCssWriter(NewsViewFX parent) {

		this.parent = parent;
		cssFileName = NEWS_FILE_NAME;
		cssTemplateLocation = NEWS_TEMPLATE_LOCATION;
		properties = new Properties();
	}

	@Override
	protected void addAdditionalProperties() {

		addNewsFontPreferences();
		calculateTableCellHeight();
		addColorSchemeProperties(parent.getCurrentColorScheme());
	}

	@Override
	protected void calculateTableCellHeight() {

		// Font size plus 5 pixels, so a 12-point font gives "17px", stored under the template's
		// default font size key.
		String cellHeightToInsert = Integer.toString(parent.getFont().getSize() + 5) + "px";
		properties.put("theme.laf.font.defaultFontSizeInPixels", cellHeightToInsert);
	}

	private void addNewsFontPreferences() {

		// Stays empty if the style matches none of the four mapped cases.
		String newsFontStylePreference = "";

		String fontName = parent.getFont().getName();
		int fontSize = parent.getFont().getSize();
		int fontStyle = parent.getFont().getStyle();

		// PLAIN, BOLD, ITALIC and bold-italic (BOLD | ITALIC) are mapped.
		if (fontStyle == Font.PLAIN) {
			newsFontStylePreference = "normal";
		} else if (fontStyle == Font.BOLD) {
			newsFontStylePreference = "bold";
		} else if (fontStyle == Font.ITALIC) {
			newsFontStylePreference = "italic";
		} else if (fontStyle == (Font.BOLD | Font.ITALIC)) {
			newsFontStylePreference = "italic bold";
		}

		// All three font values go in as strings, matching the template's property keys.
		properties.put(NEWS_FONT_NAME, fontName);
		properties.put(NEWS_FONT_SIZE, String.valueOf(fontSize));
		properties.put(NEWS_FONT_STYLE, newsFontStylePreference);
	}

}
