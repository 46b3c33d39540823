/*
 * Opens a window from a query-style string of key=value pairs. The constructor parses the pairs
 * once, and launchWindow later maps the short code under "w" to a layout id and opens it on the
 * Swing event thread. The symbol under "s" is then cycled; for order-entry frames, the size,
 * destination and price under "sz", "dt" and "pr" are first set as ticket defaults. Keys other
 * than these five are parsed but never read.
 */
package com.rentazo.fa.view.launchwindow;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.util.ExchangeCode;

import java.util.HashMap;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

public class LaunchWindowFromURL {

	private String urlString;

	private Properties urlProperties;

	private static HashMap<String, String> windowMap;

	/**
	 * Only these five short codes open anything; any other value of "w" is ignored.
	 */
	private static final OpenWindowURLAndLayoutId[] supportedFrames = {
			new OpenWindowURLAndLayoutId("ap", "OEAccountF+"),
			new OpenWindowURLAndLayoutId("qq", "QuickQuoteF"),
			new OpenWindowURLAndLayoutId("tm", "dashtu"),
			new OpenWindowURLAndLayoutId("ch", "ChartF"),
			new OpenWindowURLAndLayoutId("oe", "OrderParentF")
	};

	public LaunchWindowFromURL(String urlString) {
		if (windowMap == null) {
			windowMap = createWindowMap();
		}
		this.urlString = urlString;
		this.urlProperties = parseString();
	}

	private static HashMap<String, String> createWindowMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (OpenWindowURLAndLayoutId id : supportedFrames) {
			map.put(id.getUrlString(), id.getLayoutId());
		}
		return map;
	}

	/**
	 * Splits on & and then at the first = in each piece. Pieces without = are dropped, a later
	 * duplicate key replaces an earlier one, and values are not URL-decoded. For example,
	 * "w=qq&s=JPM@13" yields w=qq and s=JPM@13.
	 */
	private Properties parseString() {
		Properties properties = new Properties();
		StringTokenizer mainTokenizer = new StringTokenizer(urlString, "&");
		while (mainTokenizer.hasMoreTokens()) {
			String attribute = mainTokenizer.nextToken();
			int equalsIndex = attribute.indexOf("=");
			if (equalsIndex != -1) {
				String attributeName = attribute.substring(0, equalsIndex);
				String attributeValue = attribute.substring(equalsIndex + 1);
				properties.put(attributeName, attributeValue);
			}
		}
		return properties;
	}

	public void launchWindow() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				launchWindowLater();
			}
		});
	}

	/**
	 * Public, and runs on the calling thread; launchWindow is the variant that defers it to the
	 * Swing event thread.
	 */
	public void launchWindowLater() {
		String urlString = urlProperties.getProperty("w");
		if (urlString != null) {
			String layoutId = windowMap.get(urlString);
			if (layoutId != null) {
				MainFrame frame = WindowManager.getInstance().launchWindow(layoutId);
				if (frame != null) {
					if (frame instanceof OEParentFrame) {
						doOECycle((OEParentFrame) frame);
					} else {
						SymbologyInfo symbologyInfo = parseSymbol();
						if (symbologyInfo != null) {
							CycleEventManager.cycle(this, symbologyInfo.getSubscribedString(), 1);
						}
					}
				}
			}
		}
	}

	/**
	 * Splits "s" at its first @ into a symbol and exchange text, so "JPM@13" gives symbol JPM and
	 * exchange text 13 for ExchangeCode.getExchangeCode. A missing "s", or one without @, yields
	 * null, and then nothing is cycled.
	 */
	private SymbologyInfo parseSymbol() {
		SymbologyInfo symbologyInfo = null;
		String symbolAndExchange = urlProperties.getProperty("s");
		if (symbolAndExchange != null) {
			int index = symbolAndExchange.indexOf("@");
			if (index != -1) {
				String symbol = symbolAndExchange.substring(0, index);
				String exchange = symbolAndExchange.substring(index + 1);
				int exchangeInt = ExchangeCode.getExchangeCode(exchange);
				symbologyInfo = new SymbologyInfo(symbol);
				symbologyInfo.setExchangeCode(exchangeInt);
			}
		}
		return symbologyInfo;
	}

	/**
	 * Unlike the direct-message path, the defaults always go to the frame's OE view rather than
	 * only to a current view. A non-numeric sz or pr throws NumberFormatException out of the
	 * event-thread task.
	 */
	private void doOECycle(OEParentFrame frame) {
		//
		// Create the cycle message. Do the symbol first.
		//
		SymbologyInfo symbologyInfo = parseSymbol();
		if (symbologyInfo != null) {
			OEMasterView masterView = frame.getMasterView();
			OEMessage defaults = OEMessageFactory.createOETradeMessage();
			OEFieldString oeSymbolField = new OEFieldString(19,
					symbologyInfo.getSymbologySymbolString());
			defaults.addField(oeSymbolField);

			OEFieldLong oeLinkValueField = new OEFieldLong(65377, 1);
			defaults.addField(oeLinkValueField);

			String sizeString = urlProperties.getProperty("sz");
			if (sizeString != null) {
				int size = Integer.parseInt(sizeString);
				defaults.addField(new OEFieldLong(22, size));
			}

			String destination = urlProperties.getProperty("dt");
			if (destination != null) {
				defaults.addField(new OEFieldString(42, destination));
			}

			String priceString = urlProperties.getProperty("pr");
			if (priceString != null) {
				double price = Double.parseDouble(priceString);
				OEFieldOrderType oeOrderTypeField = new OEFieldOrderType(1);
				defaults.addField(oeOrderTypeField);
				defaults.addField(new OEFieldDouble(61, price));
			}
			masterView.getOEView().setLevel2Defaults(defaults);
			CycleEventManager.cycle(this, symbologyInfo.getSubscribedString(), 1);
		}
	}

	/**
	 * Sample entry point that opens the "qq" layout and cycles the parsed symbol.
	 */
	public static void main(String[] args) {
		LaunchWindowFromURL openwindow = new LaunchWindowFromURL("ui=username&do=domain&w=qq&s=JPM@13");
		openwindow.launchWindow();
	}

}
