/*
 * Opens release notes when a menu item fires. actionPerformed delegates to the static
 * launchReleaseNotes, which builds a page address, logs it and hands it to the help launcher.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.util.RentazoHelp;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.util.Util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class ReleaseNotesMenuListener implements ActionListener
{
	private final static String BRAND_URL_BASE = "http://support.vendor.example/rn/releasenotes";
	private final static String TEST_BRAND_URL_BASE = "https://www2.vendor.example/rn/releasenotes";
	private final static String HTML_STRING = ".html";
	/**
	 * Read once, at class load, from the JVM system property useTestPasswordLinks.
	 * Boolean.getBoolean is true only when the property equals "true", ignoring case, so later
	 * changes to the property are not seen.
	 */
	private static boolean useTestPasswordLinks = Boolean.getBoolean("useTestPasswordLinks");

	public ReleaseNotesMenuListener()
	{
		super();
	}

	//Listener function
	@Override
	public void actionPerformed(ActionEvent e)
	{
		launchReleaseNotes();
	}

	//private members
	private static String getUrlString()
	{
		// Example: if the Util call returns " ABC ", ver is "_abc" and the page name ends in
		// "_abc.html".
		String ver = "_" + (Util.getRentazoString().trim()).toLowerCase();

		String BRAND_URL = BRAND_URL_BASE + ver + HTML_STRING;
		String TEST_URL = TEST_BRAND_URL_BASE + ver + HTML_STRING;

		// Both addresses are built, but only the one picked by the load-time flag is returned.
		String retval = useTestPasswordLinks ? TEST_URL : BRAND_URL;
		LogFile2.println("getUrlString returning "+retval);

		return retval;
	}

	public static void launchReleaseNotes()
	{
		String urlStr = getUrlString();
		RentazoHelp.launchURL(urlStr);
	}

}
