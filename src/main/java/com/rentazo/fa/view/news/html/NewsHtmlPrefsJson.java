package com.rentazo.fa.view.news.html;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.data.laf.LAFFont;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Font;

/**
 * Flat copy of NewsHtmlPrefs for JSON. The view style is kept as its int id, and the font is
 * carried as name, style and size.
 */
public class NewsHtmlPrefsJson {
	int maxNumberHeadlines;

	// style id of the view style, kept as an int for JSON
	int viewStyle;

	boolean useLocalFont = false;
	String localFontName;
	int localFontStyle;
	int localFontSize;
	@JsonIgnore
	Font localFont;

	NewsHtmlPrefsJson(NewsHtmlPrefs prefs) {
		maxNumberHeadlines = prefs.getMaxNumberHeadlines();
		viewStyle = prefs.getViewStyle().getStyleId();
		setLocalFont(prefs.getCurrentFont());
	}

	@JsonIgnore
	public void setLocalFont(Font inFont) {
		localFont = inFont;
		useLocalFont = true; // assume true, overwrite locally if we're dealing with a LAFFont which has the relevant boolean
		if (inFont instanceof LAFFont) {
			LAFFont lafFont = (LAFFont) inFont;
			useLocalFont = lafFont.isUseLocalFont();
			localFont = lafFont.getLocalFontScaled();
		}

		// inFont must not be null, since its name is read here. For a LAFFont, the scaled local
		// font supplies these values instead of the font itself.
		localFontName = localFont.getName();
		localFontStyle = localFont.getStyle();
		localFontSize = localFont.getSize();
	}

	@JsonIgnore
	public Font getLocalFont() {
		// When the local font is off, the theme font is returned and the stored font is ignored.
		if (useLocalFont) {
			return localFont;
		}

		return LAFSettings.getThemeFont();
	}
}
