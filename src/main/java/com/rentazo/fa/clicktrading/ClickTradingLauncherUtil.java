/*
 * Builds the launcher that opens an order-entry ticket for click-trading data. It picks the tabbed
 * launcher when the data asks to open as tabs and the standalone ticket launcher otherwise.
 * Validation throws NullPointerException for null data and returns true for anything else, so both
 * builders succeed for any non-null data. A separate helper derives a settings name from an
 * order-entry frame.
 */
package com.rentazo.fa.clicktrading;

import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.util.ClickTradingData;

import static com.google.common.base.Preconditions.checkNotNull;

public class ClickTradingLauncherUtil {

	public static ClickTradingLauncher buildTabbedLauncher(final ClickTradingData clickTradingData) {
		if (isValidClickTradingData(clickTradingData)) {
			return new OETabbedLauncher(clickTradingData);
		}
		throw new IllegalArgumentException("Invalid ClickTradingData object, cannot create launcher");
	}

	public static ClickTradingLauncher buildNonTabbedLauncher(final ClickTradingData clickTradingData) {
		if (isValidClickTradingData(clickTradingData)) {
			return new OETicketLauncher(clickTradingData);
		}
		throw new IllegalArgumentException("Invalid ClickTradingData object, cannot create launcher");
	}

	public static ClickTradingLauncher getOETicketLauncher(final ClickTradingData clickTradingData) {
		// Null data throws from the validity check inside this condition, before isOpenAsTabs is
		// reached.
		if (isValidClickTradingData(clickTradingData) && clickTradingData.isOpenAsTabs()) {
			return ClickTradingLauncherUtil.buildTabbedLauncher(clickTradingData);
		}

		return ClickTradingLauncherUtil.buildNonTabbedLauncher(clickTradingData);
	}

	public static String getSettingsDataName(final OEParentFrame ticketFrame) {
		checkNotNull(ticketFrame, "frame");

		// Concatenates the layout ID and default lid with no separator.
		return ticketFrame.getLayoutID() + ticketFrame.getDefaultLid();
	}

	private static boolean isValidClickTradingData(final ClickTradingData data) {
		checkNotNull(data, "data");

		return true;
	}

}
