package com.rentazo.fa.view.quickquote.html;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.rentazo.fa.data.laf.LAFFont;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the QuickQuote Html view's font choice and field list for serialisation with Jackson. The
 * font is stored as name, style and size because the Font object itself is ignored.
 */
public class QuickQuoteHtmlPrefs {

	boolean useLocalFont = false;
	
	String localFontName ;
	int localFontStyle ; 
	int localFontSize ; 

	// Not serialized.
	@JsonIgnore
	Font localFont ;
	
	List<QuickQuoteHtmlPrefsField> fields = new ArrayList<QuickQuoteHtmlPrefsField>();

	@JsonIgnore
	public void setLocalFont(Font inFont) {
		localFont = inFont;
		useLocalFont = true ; // an LAFFont decides this itself below
		if ( inFont instanceof LAFFont ) {
			LAFFont lafFont = (LAFFont) inFont ;
			useLocalFont = lafFont.isUseLocalFont() ;
			localFont = lafFont.getLocalFontScaled();
		}
		// The name, style and size are copied from the font that is finally kept, which is the
		// scaled local font when an LAFFont is passed in.
		localFontName = localFont.getName() ; 
		localFontStyle = localFont.getStyle() ; 
		localFontSize = localFont.getSize();
	}
	
	@JsonIgnore
	public Font getLocalFont() {
		if ( useLocalFont ) {
			// localFont is not serialised, so after loading it is rebuilt on first use from the
			// three stored values.
			if ( localFont == null && localFontName != null ) localFont = new Font(localFontName, localFontStyle, localFontSize) ;
			return localFont ;
		}
		else {
			// When the local font is off, the theme font is returned instead and the stored values
			// are ignored.
			return LAFSettings.getThemeFont() ;
		}
	}
}
