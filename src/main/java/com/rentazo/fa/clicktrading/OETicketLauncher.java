package com.rentazo.fa.clicktrading;

import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.util.ClickTradingData;
import com.rentazo.fa.view.util.ClickTradingUtil;

/**
 * Opens the ticket in an order entry frame of its own: the cached frame for the click's view when
 * it is not pinned, else a new one. The new frame's ticket is its first tab.
 */
public class OETicketLauncher implements ClickTradingLauncher {

	private final ClickTradingData data;

	/**
	 * do not use this to construct, obtain a launcher through the ClickTradingLauncherUtil class
	 */
	OETicketLauncher(final ClickTradingData data) {
		this.data = data;
	}

	@Override
	public void launch() {
		final OEParentFrame oeFrame = ClickTradingUtil.getOEParentFrame(data);
		// getOEParentFrame has reported the failure when no frame could be built.
		if (oeFrame != null) {
			ClickTradingUtil.setInitialDefaultsForTicket(oeFrame, null, data);
			ClickTradingUtil.setClickTradingDefaultsForTicketAsync(oeFrame, null, data, true);
		}
	}
}
