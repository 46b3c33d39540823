/*
 * Serves subscribe and unsubscribe requests that arrive as JSON messages, keyed by the header's
 * correlation id. A subscribe resolves the symbol through JSONPayloadHelper, registers a listener
 * with the master user's portfolio, stores it in requestMap and schedules it on a one-thread
 * scheduler. Symbol change events store the latest symbol data and set a flag. Each scheduled run
 * sends a last/bid/ask/volume snapshot only if the flag was set, then reschedules itself.
 * requestMap is shared by the message handling and the scheduler thread, and it decides which
 * listeners keep running.
 */
package com.rentazo.morganmarkets.json;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.morganmarkets.client.MorganMarketJsonRecievedListener;
import com.rentazo.morganmarkets.client.MorganMarketsClient;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class JsonSymbolSubscribeListener implements MorganMarketJsonRecievedListener {

	/**
	 * Holds the current listener for each correlation id; an entry's presence is what keeps its
	 * listener rescheduling.
	 */
	private final ConcurrentHashMap<String, SymbolChangedListener> requestMap = new ConcurrentHashMap<String, SymbolChangedListener>();
	/**
	 * A single thread runs every listener's snapshot, so runs for different subscriptions never
	 * overlap.
	 */
	private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);

	@Override
	public DirectMessage handleDirectMessage(DirectMessage directMessage) {
		DirectPayload payload = directMessage.getPayload();
		DirectHeader directHeader = directMessage.getHeader();
		// A missing header leaves the correlation id null.
		String correlationId = directHeader != null ? directHeader.getCorrelationId() : null;
		DirectPayloadSubscribe subscribe = payload != null ? payload.getSubscribe() : null;
		if (subscribe != null) {
			if (subscribe.isSubscribe()) {
				// SUBSCRIBE TO THE SYMBOL
				return subscribe(correlationId, directMessage, subscribe);
			} else {
				return unSubscribe(correlationId, directMessage);
			}
		}
		// Messages without a subscribe part get no reply from this handler.
		return null;
	}

	private DirectMessage unSubscribe(String correlationId, DirectMessage directMessage) {
		// The unsubscribe is identified only by correlation id; its own payload is not read.
		final SymbolChangedListener listener = requestMap.get(correlationId);
		if (listener != null) {
			// Removing the entry stops the listener from rescheduling itself
			requestMap.remove(correlationId);
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(listener.getSymbolData(), listener);
			DirectMessage returnMessage = new DirectMessage();
			// The reply reuses the header stored from the original subscribe request, while the
			// failure branch echoes the incoming header.
			returnMessage.setHeader(listener.getMessage().getHeader());
			returnMessage.setStatus("SUCCESS", "Successfully Unsubscribed");
			returnMessage.addEmptyPayload();
			return returnMessage;
		} else {
			DirectMessage returnMessage = new DirectMessage();

			returnMessage.setHeader(directMessage.getHeader());
			returnMessage.setStatus("FAILED", "CorrelationId Not Found");
			returnMessage.addEmptyPayload();
			return returnMessage;
		}
	}

	/**
	 * A null symbology result gives a FAILED reply and registers nothing. The first run fires one
	 * interval after subscribing, and the initial updateRequired of true makes it send a snapshot
	 * once symbol data has arrived.
	 */
	private DirectMessage subscribe(String correlationId, DirectMessage directMessage, DirectPayloadSubscribe subscribe) {
		SymbologyInfo symbologyInfo = JSONPayloadHelper.getSymbologyInfo(subscribe);
		if (symbologyInfo != null) {
			SymbolChangedListener listener = new SymbolChangedListener(correlationId, directMessage, subscribe);
			// A repeated correlation id replaces the older listener, which is detached from the
			// portfolio here and stops rescheduling once it finds it is no longer mapped.
			SymbolChangedListener previous = requestMap.put(correlationId, listener);
			if (previous != null) {
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(previous.getSymbolData(), previous);
			}
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, listener);
			DirectMessage returnMessage = new DirectMessage();
			returnMessage.setHeader(listener.getMessage().getHeader());
			returnMessage.setStatus("SUCCESS", "Successfully Tried to Subscribe");
			returnMessage.addEmptyPayload();
			// The interval is taken as milliseconds both here and for every reschedule.
			scheduledExecutor.schedule(listener, subscribe.getInterval(), TimeUnit.MILLISECONDS);
			return returnMessage;
		} else {
			DirectMessage returnMessage = new DirectMessage();

			returnMessage.setHeader(directMessage.getHeader());
			returnMessage.setStatus("FAILED", "Symbol Not Provided");
			returnMessage.addEmptyPayload();
			return returnMessage;
		}
	}

	// This class will be run on the schedule to determine if we need to send an update
	private class SymbolChangedListener implements NSymbolChangedListener, Runnable {

		/**
		 * message keeps the subscribe request so each reply carries its header; subscribe supplies
		 * the interval.
		 */
		private final String correlationId;
		private final DirectMessage message;
		private final DirectPayloadSubscribe subscribe;
		/**
		 * Written by change events and read by the scheduler thread, hence volatile.
		 */
		private volatile SymbolData symbolData;
		/**
		 * Several events between two runs collapse into one snapshot because the flag is a single
		 * boolean.
		 */
		private AtomicBoolean updateRequired = new AtomicBoolean(true);

		public SymbolChangedListener(String correlationId, DirectMessage message, DirectPayloadSubscribe subscribe) {
			this.correlationId = correlationId;
			this.message = message;
			this.subscribe = subscribe;
		}

		private DirectMessage getMessage() {
			return message;
		}

		public SymbolData getSymbolData() {
			return symbolData;
		}

		private boolean isUpdateRequired() {
			// Reads and clears the flag in one step, so an event arriving during a run sets it
			// again for the next run.
			return updateRequired.getAndSet(false);
		}

		@Override
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// Stored before the error check, so even an error event replaces the data a later run
			// would send.
			symbolData = event.getSymbolData();
			if (event.getError() == 0) {
				updateRequired.set(true);
			} else {
				// Errors are sent at once rather than on the schedule, and they do not set the
				// update flag.
				sendErrorMessage(event.getError());
			}

		}

		private void sendErrorMessage(int error) {
			DirectMessage directMessage = new DirectMessage();
			directMessage.setHeader(message.getHeader());
			directMessage.setStatus("FAILED", getErrorMessageFor(error));
			directMessage.addEmptyPayload();
			MorganMarketsClient.getInstance().sendResponse(directMessage);
		}

		/**
		 * Only two error codes have texts; all other codes report "Unknown".
		 */
		private String getErrorMessageFor(int error) {
			String message = "Unknown";
			if (error == 4110) {
				message = "No Rights";
			} else if (error == 4352) {
				message = "Symbol Not Found";
			}
			return message;
		}

		@Override
		public int getChangeTypeMask() {
			return 29;
		}

		/**
		 * Sends only when flagged, then reschedules while the correlation id still maps to this listener.
		 * After unsubscribe, at most the already queued run executes.
		 */
		@Override
		public void run() {
			// symbolData is tested first, so while no data has arrived the flag is not consumed
			// and the first snapshot waits for data.
			if (symbolData != null && isUpdateRequired()) {
				//Create JSON Message
				DirectMessage directMessage = new DirectMessage();
				directMessage.setHeader(message.getHeader());
				directMessage.setStatus("SUCCESS", "Symbol Update");
				DirectPayload directPayload = new DirectPayload();
				DirectPayloadSubscribe subscribe = new DirectPayloadSubscribe();
				addData(subscribe);
				directPayload.setSubscribe(subscribe);
				directMessage.setPayload(directPayload);
				MorganMarketsClient.getInstance().sendResponse(directMessage);
			}
			if (requestMap.get(correlationId) == this) { // Make sure we are still part of the Map
				// Add Our Self back to the schedule
				scheduledExecutor.schedule(this, subscribe.getInterval(), TimeUnit.MILLISECONDS);
			}
		}

		private void addData(DirectPayloadSubscribe subscribe) {
			// The reply echoes the requested interval along with the prices.
			subscribe.setInterval(this.subscribe.getInterval());
			PriceAD last = (PriceAD) symbolData.getAttribute(116);
			PriceAD bid = (PriceAD) symbolData.getAttribute(35);
			PriceAD ask = (PriceAD) symbolData.getAttribute(34);
			long volumn = symbolData.getVolume();
			// Each price is rounded to the fraction digits allowed by the symbol's display price
			// base.
			subscribe.setLast(NumberFormatUtil.roundDoubleTo(last.getDoubleValue(), NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase())));
			subscribe.setBid(NumberFormatUtil.roundDoubleTo(bid.getDoubleValue(), NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase())));
			subscribe.setAsk(NumberFormatUtil.roundDoubleTo(ask.getDoubleValue(), NumberFormatUtil.getMaxNumFractionDigits(symbolData.getDisplayPriceBase())));
			// Volume goes out as a plain decimal string with no rounding.
			subscribe.setVolume(Long.toString(volumn));
		}

	}

}
