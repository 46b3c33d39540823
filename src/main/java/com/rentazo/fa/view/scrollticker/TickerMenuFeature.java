/*
 * Registers the ticker tape as a market-type launch feature, supplying its names, tooltip, layout
 * id, image prefix, description and search tags, and building a TickerParentFrame when the feature
 * is opened.
 */
package com.rentazo.fa.view.scrollticker;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

public class TickerMenuFeature extends MenuFeature {

	private static final String SHORT_NAME = "Ticker";
	private static final String LONG_NAME = "TickerTape";
	public static final String LAYOUT_ID = "TickerTapeFrame";
	public static final String IMAGE_PREFIX = "ticker";

	@Override
	public void initFeature() {
		// Type and ID are set before init() is called.
		setType(FeatureType.MKT);
		setID(15);
		init();
	}

	@Override
	public MainFrame buildFrame() {
		TickerParentFrame frame = new TickerParentFrame();
		// Set after the frame is built; the standalone main in TickerParentFrame sets the same
		// property to "Y" instead.
		System.setProperty("tickerTapeJava2DLoggingEnabled", "N");
		return frame;
	}

	@Override
	public String getLongName() {
		return LONG_NAME;
	}

	@Override
	public String getShortName() {
		return LONG_NAME;
	}

	@Override
	public String getTooltip() {
		return LONG_NAME;
	}

	@Override
	public String getLayoutID() {
		return LAYOUT_ID;
	}

	@Override
	public String getImagePrefix() {
		return IMAGE_PREFIX;
	}

	@Override
	public String getCompleteDescription() {
		return "Scrolling real-time trade, block, and quote ticker display";
	}

	@Override
	public String getTags() {
		return "SCROLLING PRINTS, QUOTES, BLOCKS";
	}
	
}
