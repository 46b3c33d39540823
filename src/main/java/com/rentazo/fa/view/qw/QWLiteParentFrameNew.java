package com.rentazo.fa.view.qw;

import com.rentazo.fa.view.html.HtmlBaseFrame;
import com.rentazo.fa.view.html.HtmlBaseView;

/**
 * The layout ID and data cache subdirectory share one fixed value.
 */
public class QWLiteParentFrameNew extends HtmlBaseFrame {
	public static final String TITLE = theStringBundle.getString("QW_Frame_Title");
	/**
	 * Temporily hard codes
	 */
	public static final String LAYOUT_ID = "QuoteFL";
	public static final String DATA_CACHE_SUBDIR = "QuoteFL";
	

	/**
	 * Creates and initializes a new QuoteWindow Lite FIXME - refactoring required to remove hardcoded values
	 */
	public QWLiteParentFrameNew() {
		super.initialize();
		
	}

	/**
	 * Delegates to the tool bar visibility of the QWLiteView.
	 */
	public boolean isToolBarVisible() {
		return getQWLiteViewNew().isToolBarVisible();
	}

	/**
	 * @return the String to be used as the title of this frame.
	 */
	public String getTitle() {
		return TITLE;
	}
	/**
	 * @return the String containing the id of the layout.
	 */
	public String getLayoutID() {
		return LAYOUT_ID;
	}	

	public String getDataCacheSubdir() {
		return DATA_CACHE_SUBDIR;
	}

	/**
	 * Return a new HtmlBaseView to be embedded in this class.
	 */
	protected HtmlBaseView initView() {
		// getQWLiteViewNew casts the base view to QWLiteViewNew, so a subclass that returns
		// another view type here gets a ClassCastException there.
		return new QWLiteViewNew(this);
	}

	/**
	 * @return the QWLiteView of this frame.
	 */
	public QWLiteViewNew getQWLiteViewNew() {
		return (QWLiteViewNew) super.getHtmlView();
	}


}
