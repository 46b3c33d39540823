/*
 * Registers the news window as a launch-bar feature of type MKT with ID 205, setting both before
 * init. buildFrame creates a new NewsHtmlFrame on each call, and the long name, short name and
 * tooltip all return the same text.
 */
package com.rentazo.fa.view.news.html;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class NewsHtmlMenuFeature extends MenuFeature {

	public final static String LAYOUT_ID = "NewsHtml";
	public final static String IMAGE_PREFIX = "news";
	public final static String LONG_NAME = "NewsHtml";

	@Override
	public void initFeature() {
		setType( MenuFeature.FeatureType.MKT );
		setID( 205 );

		init();
	}

	public MainFrame buildFrame() {
		return ( new NewsHtmlFrame() );
	}

	public String getLongName() {
		return LONG_NAME;
	}

	public String getShortName() {
		return LONG_NAME;
	}

	public String getTooltip() {
        return LONG_NAME;
	}

	public String getLayoutID() {
		return LAYOUT_ID;
	}

	public String getImagePrefix() {
		return IMAGE_PREFIX;
	}

	public String getCompleteDescription() {
        return "Real-time news feed with stock symbol-linked headlines and stories";
	}

	public String getTags() {
		return "HEADLINES, STORIES, SYMBOL NEWS";
	}

}
