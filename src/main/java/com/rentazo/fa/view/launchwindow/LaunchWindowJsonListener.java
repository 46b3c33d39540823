/*
 * Answers incoming direct messages about windows. Three header types show, raise or minimize all
 * windows, and any other message is offered to LaunchWindowFromDirectMessage. Each handled request
 * gets a SUCCESS response that echoes the request header with an empty payload. That response is
 * built and returned before the Swing work it schedules has run. A message that nothing here
 * handles gets null.
 */
package com.rentazo.fa.view.launchwindow;

import com.rentazo.fa.view.WindowManager;
import com.rentazo.morganmarkets.client.MorganMarketJsonRecievedListener;
import com.rentazo.morganmarkets.json.DirectHeader;
import com.rentazo.morganmarkets.json.DirectMessage;

import javax.swing.SwingUtilities;

public class LaunchWindowJsonListener implements MorganMarketJsonRecievedListener {

	/**
	 * A null message or header skips the type checks, which are case-sensitive, and falls through
	 * to the launcher. For a null message the launcher reports nothing to launch, so null is
	 * returned.
	 */
	public DirectMessage handleDirectMessage(DirectMessage message) {
		if (message != null) {
			DirectHeader directHeader = message.getHeader();
			if (directHeader != null) {
				if ("rentazoShowAllWindowsRequest".equals(directHeader.getType())) {
					DirectMessage response = new DirectMessage();
					response.setHeader(message.getHeader());
					response.setStatus("SUCCESS", null);
					response.addEmptyPayload();
					handleShowAllWindows(message);
					return response;

				} else if ("rentazoBringToFrontAllWindowsRequest".equals(directHeader.getType())) {
					DirectMessage response = new DirectMessage();
					response.setHeader(message.getHeader());
					response.setStatus("SUCCESS", null);
					response.addEmptyPayload();
					handleBringToFront(message);
					return response;
				} else if ("rentazoMinimizeAllWindowsRequest".equals(directHeader.getType())) {
					DirectMessage response = new DirectMessage();
					response.setHeader(message.getHeader());
					response.setStatus("SUCCESS", null);
					response.addEmptyPayload();
					handleMinimizeAllWindows(message);
					return response;
				}
			}
		}

		LaunchWindowFromDirectMessage windowLauncher = new LaunchWindowFromDirectMessage(message);
		if (windowLauncher.willLaunchWindows()) {
			DirectMessage response = new DirectMessage();
			response.setHeader(message.getHeader());
			response.setStatus("SUCCESS", null);
			response.addEmptyPayload();
			windowLauncher.launchWindows();
			return response;
		}

		return null;
	}

	/**
	 * Runs later on the Swing event thread; any exception is printed there, after the SUCCESS
	 * response has already gone back.
	 */
	private void handleShowAllWindows(DirectMessage message) {
		SwingUtilities.invokeLater(() -> {
			try {
				WindowManager.getInstance().morganMarketsShowAllWindows();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Same deferred pattern, raising all windows.
	 */
	private void handleBringToFront(DirectMessage message) {
		SwingUtilities.invokeLater(() -> {
			try {
				WindowManager.getInstance().morganMarketsBringToFront();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/**
	 * Same deferred pattern, minimizing all windows.
	 */
	private void handleMinimizeAllWindows(DirectMessage message) {
		SwingUtilities.invokeLater(() -> {
			try {
				WindowManager.getInstance().morganMarketsMinimizeAllWindows();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}
}
