package com.rentazo.fa.view.quickquote.html;

import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.launchbar.MenuFeature;

/**
 * Launch-bar entry that opens QuickQuoteHtmlFrame.
 */
public class QuickQuoteHtmlMenuFeature extends MenuFeature {
	/** Layout id and name of the these feature */
	public static final String LAYOUT_ID = "QuickQuoteHtml";
	
	/** Image prefix for this feature */
	public static final String IMAGE_PREFIX = "qq";
	
	/*
	 * The name in all caps like "APT" this is what is lauched when you type "APT <enter>" from
	 * IL
	 */
	private static final String SHORT_NAME = "QQuoteH";
	
	/*
	 * Usually one short easy to read word, they can be longer, but try and keep it to a long word "Active Portfolio Trader" or "QuickQuote/ Widgets" or "Active Portfolio Trader"
	 */
	public static final String LONG_NAME = "QuickQuote+";
	
	/*
	 * A phrase like "Active Portfolio Trader (APT)". or "QuickQuote/ Widgets". This string is used for the title of the view, and the launch bar button.
	 */
	private static final String TOOLTIP = "QuickQuote/ Widgets";
	
	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.launchbar.MenuFeature#initFeature()
	 */
	@Override
	public void initFeature() {
		// Set what is passed to the constructor for this feature
		setType(FeatureType.MKT);
		// Type and ID are set before init() is called.
		setID(201);
		init();
	}
	
	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.launchbar.MenuFeature#buildFrame()
	 */
	@Override
	public MainFrame buildFrame() {
		// Returns null if building the frame throws; the stack trace is only printed.
		MainFrame retval = null;
		try
		{
			retval = new QuickQuoteHtmlFrame();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.launchbar.MenuFeature#getShortName()
	 */
	@Override
	public String getShortName() {
		return SHORT_NAME;
	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.launchbar.MenuFeature#getLongName()
	 */
	@Override
	public String getLongName() {
		return LONG_NAME;
	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.launchbar.MenuFeature#getTooltip()
	 */
	@Override
	public String getTooltip() {
		return TOOLTIP;
	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.launchbar.MenuFeature#getLayoutID()
	 */
	@Override
	public String getLayoutID() {
		return QuickQuoteHtmlMenuFeature.LAYOUT_ID;
	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.launchbar.MenuFeature#getImagePrefix()
	 */
	@Override
	public String getImagePrefix() {
		return QuickQuoteHtmlMenuFeature.IMAGE_PREFIX;
	}

	@Override
	public String getCompleteDescription() {
		return "Snapshot of a single name for quotes, fundamental, and technical data fields";
	}

	@Override
	public String getTags() {
		// Comma-separated tags.
		return "SNAPSHOT, SYMBOL LOOKUP, QQ ";
	}

	
}
