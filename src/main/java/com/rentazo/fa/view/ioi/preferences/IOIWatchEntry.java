/*
 * Adds four group colors (buy and sell foreground and background) to a symbol entry and saves them
 * in layout settings next to the parent's data. The colors live on the ColorType enum constants,
 * so every IOIWatchEntry reads and writes the same four values, and constructing any entry resets
 * them to their defaults. saveLayout writes each color as a decimal RGB string under the layout
 * name plus the constant's key. loadLayout reads the same keys back through Color.decode.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolStringEntry;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderStatus;

import java.awt.Color;

/**
 * extend symbolentry to have some added color bid/ask color info
 */
public class IOIWatchEntry extends SymbolStringEntry {
	public enum ColorType {
		BUYFG(IOIWatchEntry.GROUP_BUY_FGCOLOR_LID), BUYBG(IOIWatchEntry.GROUP_BUY_BGCOLOR_LID), SELLFG(IOIWatchEntry.GROUP_SELL_FGCOLOR_LID), SELLBG(
				IOIWatchEntry.GROUP_SELL_BGCOLOR_LID);

		Color colorValue = Color.BLACK;

		String layoutId;

		ColorType(String layoutId) {
			this.layoutId = layoutId;
		}

		public void setColor(String layoutName, SettingsData layout) {
			// The key is the layout name followed by the id, e.g. "Watch" + "GroupBuyFGColor"
			// gives "WatchGroupBuyFGColor". A missing key keeps the current color, and malformed
			// text makes Color.decode throw NumberFormatException.
			String colorString = layout.get(layoutName + this.layoutId);
			if (null != colorString) {
				this.colorValue = Color.decode(colorString);
			}
		}

		public void setColor(Color colorValue) {
			this.colorValue = colorValue;
		}

		public Color getColor() {
			return this.colorValue;
		}

		public String getLayoutId() {
			return this.layoutId;
		}

		public int getRGB() {
			return this.colorValue.getRGB();
		}
	}

	// color information
	public static final String GROUP_BUY_FGCOLOR_LID = "GroupBuyFGColor";
	public static final String GROUP_BUY_BGCOLOR_LID = "GroupBuyBGColor";
	public static final String GROUP_SELL_FGCOLOR_LID = "GroupSellFGColor";
	public static final String GROUP_SELL_BGCOLOR_LID = "GroupSellBGColor";

	public IOIWatchEntry(String name) {
		super(name, true);
		initDefaults();
	}

	private void initDefaults() {
		// add some defaults here
		java.awt.Color buyColor = OEColorDefaults.getTradeTypeColor(
				OrderStatus.ORDER_STATUS.EXECUTED,
				OEColorDefaults.TRADE_TYPES.BUY);
		java.awt.Color sellColor = OEColorDefaults.getTradeTypeColor(
				OrderStatus.ORDER_STATUS.EXECUTED,
				OEColorDefaults.TRADE_TYPES.SELL);

		ColorType.BUYFG.setColor(Color.BLACK);
		ColorType.BUYBG.setColor(buyColor);
		ColorType.SELLFG.setColor(Color.BLACK);
		ColorType.SELLBG.setColor(sellColor);
	}

	public void saveLayout(String layoutName, SettingsData layout) {
		super.saveLayout(layoutName, layout);

		for (ColorType colorType : ColorType.values()) {
			// getRGB includes the alpha byte, so opaque black is stored as "-16777216";
			// Color.decode accepts that signed decimal form when loading.
			layout.put(layoutName + colorType.getLayoutId(), Integer
					.toString(colorType.getRGB()));
		}
	}

	public void loadLayout(String layoutName, SettingsData layout) {
		super.loadLayout(layoutName, layout);
		for (ColorType colorType : ColorType.values()) {
			colorType.setColor(layoutName, layout);
		}
	}
}
