/*
 * Turns a direct message into opened windows. The listener asks willLaunchWindows whether the
 * payload names anything openable, then launchWindows schedules the work on the Swing event
 * thread. There, a trade or spread ticket is opened first, then any named window, by mapping its
 * name through a shared table to a layout id. Existing LME and quote watch frames are reused
 * instead of opened again. Frames opened by layout id get the payload's symbol through a cycle
 * event; order-entry frames first receive size, destination and price as ticket defaults.
 */
package com.rentazo.fa.view.launchwindow;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.alert.AlertParentFrame;
import com.rentazo.fa.view.oe.OEMMParentFrame;
import com.rentazo.fa.view.oe.OEMasterView;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.qw.LMEParentFrame;
import com.rentazo.fa.view.qw.QuoteWatchParentFrame;
import com.rentazo.morganmarkets.json.DirectMessage;
import com.rentazo.morganmarkets.json.DirectPayload;
import com.rentazo.morganmarkets.json.DirectPayloadSpreadTicket;
import com.rentazo.morganmarkets.json.DirectPayloadTicket;
import com.rentazo.morganmarkets.json.DirectPayloadWindow;
import com.rentazo.morganmarkets.json.DirectSymbolPayload;
import com.rentazo.morganmarkets.json.JSONPayloadHelper;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * Opens the windows and tickets requested by a direct message payload.
 */
public class LaunchWindowFromDirectMessage {

	private final DirectMessage message;

	/**
	 * Name-to-layout-id table built from supportedFrames by the first constructor call and shared
	 * by every instance afterwards. Lookups are case-sensitive, so a window name must match a key
	 * exactly.
	 */
	private static HashMap<String, String> windowMap;

	/**
	 * Each of these names is paired with a layout id in supportedFrames.
	 */
	private static final String TRADE_TICKET = "TradeTicket";
	private static final String SPREAD_TICKET = "Spreads";
	private static final String OE_MONTAGE_TICKET = "OEMontage";
	private static final String MONTAGE = "Montage";
	private static final String QUICK_QUOTE = "QuickQuote";
	private static final String QUOTE_WATCH = "QuoteWatch";
	private static final String LME_QUOTE_WATCH = "LME";
	private static final String TRADEMANAGER = "TradeManager";
	private static final String TIME_n_QUOTES = "TimeAndQuotes";
	private static final String A_n_B = "Allocations";
	private static final String SPREAD_MATRIX = "SpreadMatrix";
	private static final String MLS = "MLS";
	private static final String OPTIONS = "Options";
	private static final String ACCOUNT_PLUS = "Account+";
	private static final String CHARTS = "Charts";
	private static final String ALERTS = "Alerts";

	/**
	 * Montage ticket frames built directly in launchOEMontageAsClickTradeTicket open floating.
	 */
	private static final Set<DockingState> dockingState = EnumSet.of(DockingState.OPEN_AS_FLOATING);

	/**
	 * Source of windowMap: a name listed here is what willLaunchWindows accepts and
	 * launchWindowByName opens. Alerts is listed so that it passes willLaunchWindows, although
	 * launchWindow opens it through launchAlert instead.
	 */
	private static final OpenWindowNameAndLayoutId[] supportedFrames = {
			new OpenWindowNameAndLayoutId(ACCOUNT_PLUS, "OEAccountF+"),
			new OpenWindowNameAndLayoutId(CHARTS, "ChartF"),
			new OpenWindowNameAndLayoutId(TIME_n_QUOTES, "TSF"),
			new OpenWindowNameAndLayoutId(SPREAD_TICKET, "OPTIONSTRATEGYF"),
			new OpenWindowNameAndLayoutId(TRADE_TICKET, "OrderParentF"),
			new OpenWindowNameAndLayoutId(OE_MONTAGE_TICKET, "OEMMF"),
			new OpenWindowNameAndLayoutId(MONTAGE, "MMF"),
			new OpenWindowNameAndLayoutId(TRADEMANAGER, "dashtu"),
			new OpenWindowNameAndLayoutId(QUOTE_WATCH, "QuoteF"),
			new OpenWindowNameAndLayoutId(LME_QUOTE_WATCH, "LMEF"),
			new OpenWindowNameAndLayoutId(A_n_B, "AllocationBunching"),
			new OpenWindowNameAndLayoutId(QUICK_QUOTE, "QuickQuoteF"),
			new OpenWindowNameAndLayoutId(SPREAD_MATRIX, "FutureSpreadF"),
			new OpenWindowNameAndLayoutId(MLS, "MultiLegSpreadF"),
			new OpenWindowNameAndLayoutId(OPTIONS, "OCF"),
			new OpenWindowNameAndLayoutId(ALERTS, "AlertF")

	};

	/**
	 * A null message is allowed; willLaunchWindows then reports false and launchWindows does
	 * nothing.
	 */
	public LaunchWindowFromDirectMessage(DirectMessage message) {
		if (windowMap == null) {
			windowMap = createWindowMap();
		}
		this.message = message;
	}

	private static HashMap<String, String> createWindowMap() {
		HashMap<String, String> map = new HashMap<String, String>();
		for (OpenWindowNameAndLayoutId id : supportedFrames) {
			map.put(id.getNameString(), id.getLayoutId());
		}
		return map;
	}

	/**
	 * && binds tighter than ||, so the name check applies only to the window. For example, a
	 * payload holding just a window named "Foo" gives false, while any ticket or spread gives true
	 * regardless of its type.
	 */
	public boolean willLaunchWindows() {
		DirectPayload payload = message != null ? message.getPayload() : null;
		DirectPayloadWindow window = payload != null ? payload.getWindow() : null;
		DirectPayloadTicket ticket = payload != null ? payload.getTicket() : null;
		DirectPayloadSpreadTicket spread = payload != null ? payload.getSpread() : null;
		return ticket != null || spread != null || window != null && windowMap.containsKey(window.getName());
	}

	/**
	 * The check runs on the calling thread but the frames are built later on the event thread, so
	 * this returns before any window exists.
	 */
	public void launchWindows() {
		if (willLaunchWindows()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					launchWindowNow();
				}
			});
		}
	}

	private void launchWindowNow() {
		// A ticket wins over a spread when both are present; a window in the same payload is still
		// opened afterwards.
		DirectPayload payload = message.getPayload();
		if (payload.getTicket() != null) {
			launchTicket(payload.getTicket());
		} else if (payload.getSpread() != null) {
			launchTicket(payload.getSpread());
		}
		if (payload.getWindow() != null) {
			launchWindow(payload.getWindow());
		}
	}

	/**
	 * Type "spreads" (any case) opens the Spreads layout, a montage ticket gets its own montage
	 * frame, and anything else opens the trade ticket layout. A spread payload also arrives here,
	 * since it is accepted as a DirectPayloadTicket.
	 */
	private void launchTicket(DirectPayloadTicket ticket) {
		if ("spreads".equalsIgnoreCase(ticket.getType())) {
			launchWindowByName(SPREAD_TICKET, ticket, ticket.getType());
		} else if (ticket.isMontage()) {
			launchOEMontageAsClickTradeTicket(ticket, ticket.getType());
		} else {
			launchWindowByName(TRADE_TICKET, ticket, ticket.getType());
		}
	}

	/**
	 * Builds the montage frame itself rather than through WindowManager.launchWindow, so it can
	 * pass the floating docking state and the view type. The frame is registered and handed its
	 * ticket defaults before it is made visible. Any exception is printed and the ticket is
	 * dropped.
	 */
	private void launchOEMontageAsClickTradeTicket(DirectPayloadTicket ticket, String type) {
		String oeViewType = getOEViewTypeFromMessage(ticket.getType());
		try {
			String layoutId = windowMap.get(OE_MONTAGE_TICKET);
			OpenWindowEvent openWindowEvent = new OpenWindowEvent(this, layoutId);
			openWindowEvent.setLoadSymbol(false);
			openWindowEvent.setDirectMessage(message);
			WindowManager windowManager = WindowManager.getInstance();
			OEMMParentFrame oeMMFrame = new OEMMParentFrame(true, false, dockingState, oeViewType);
			oeMMFrame.loadDefaultLayout(openWindowEvent);
			windowManager.addWindow(oeMMFrame);
			doOECycle(oeMMFrame.getMasterView(), ticket);
			oeMMFrame.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Matching ignores case: "future" gives the futures view, "option" gives the option view, and
	 * anything else, including null, gives the stock view.
	 */
	private static String getOEViewTypeFromMessage(String ticketType) {
		String oeView = OEMasterView.STOCK_VIEW;
		if ("future".equalsIgnoreCase(ticketType)) {
			oeView = OEMasterView.FUTURES_VIEW;
		} else if ("option".equalsIgnoreCase(ticketType)) {
			oeView = OEMasterView.OPTION_VIEW;
		}
		return oeView;
	}

	/**
	 * Alerts returns after launchAlert even when no frame comes back. For LME, the first open LME
	 * frame takes the new message. For quote watch, only a frame opened from a direct message with
	 * the same correlation id is reused, and it reloads its list. Otherwise the name goes to
	 * launchWindowByName, whose lookup is case-sensitive, unlike the checks here.
	 */
	private void launchWindow(DirectPayloadWindow window) {
		boolean found = false;
		if (ALERTS.equalsIgnoreCase(window.getName())) {
			AlertParentFrame frame = WindowManager.getInstance().launchAlert(true);
			if (frame != null) {
				frame.setVisible(true);
				bringToFront(frame);
			}
			return;
		}
		if (LME_QUOTE_WATCH.equalsIgnoreCase(window.getName())) {
			MainFrame[] frames = WindowManager.getInstance().getCurrentFrames();
			if (frames != null) {
				for (MainFrame frame : frames) {
					if (frame instanceof LMEParentFrame) {
						((LMEParentFrame) frame).setDirectMessage(message);
						bringToFront(frame);
						found = true;
						break;
					}
				}
			}
		}
		if (QUOTE_WATCH.equalsIgnoreCase(window.getName())) {
			MainFrame[] frames = WindowManager.getInstance().getCurrentFrames();
			if (frames != null) {
				String correlationID = message.getHeader().getCorrelationId();
				for (MainFrame frame : frames) {
					// LME frames are excluded so a quote watch request never takes over an LME
					// window.
					if (frame instanceof QuoteWatchParentFrame
							&& !(frame instanceof LMEParentFrame)
							&& frame.isFrameLaunchedFromDirectMessage()
							&& matchCorrelationID(correlationID, frame.getDirectMessage())
							) {
						((QuoteWatchParentFrame) frame).setDirectMessage(message);
						((QuoteWatchParentFrame) frame).loadListFromDirectMessage();
						bringToFront(frame);
						found = true;
						break;
					}
				}
			}
		}
		if (!found) {
			launchWindowByName(window.getName(), window, null);
		}
	}

	/**
	 * Raises the frame now, and again after the events already queued on the Swing event thread
	 * have run, so it stays in front even if those events raise another window.
	 */
	private void bringToFront(final MainFrame frame) {
		frame.toFront();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.toFront();
			}
		});
	}

	/**
	 * Returns false when either side is missing, so messages without correlation ids never match.
	 * The stored message's header is read without a null check.
	 */
	private boolean matchCorrelationID(String correlationID, DirectMessage directMessage) {
		return correlationID != null && directMessage != null
				&& correlationID.equals(directMessage.getHeader().getCorrelationId());
	}

	/**
	 * A null or unknown name does nothing. The event carries the whole message and tells the frame
	 * not to load a symbol itself, since the symbol is cycled here. Order-entry frames switch view
	 * only when a ticket type is given (plain windows pass null), then get ticket defaults. Other
	 * frames only get the cycle, and only if the payload resolves to symbology.
	 */
	private void launchWindowByName(String name, DirectSymbolPayload symbol, String ticketType) {
		if (name != null) {
			String layoutId = windowMap.get(name);
			if (layoutId != null) {
				OpenWindowEvent openWindowEvent = new OpenWindowEvent(this, layoutId);
				openWindowEvent.setLoadSymbol(false);
				openWindowEvent.setDirectMessage(message);
				MainFrame frame = WindowManager.getInstance().launchWindow(layoutId, openWindowEvent);
				if (frame != null) {
					bringToFront(frame);
					if (frame instanceof OEParentFrame) {
						if (ticketType != null) {
							String oeView = getOEViewTypeFromMessage(ticketType);
							((OEParentFrame) frame).getMasterView().setCurrentView(oeView, false);
						}
						doOECycle(((OEParentFrame) frame).getMasterView(), symbol);
					} else {
						SymbologyInfo symbologyInfo = JSONPayloadHelper.getSymbologyInfo(symbol);
						if (symbologyInfo != null) {
							CycleEventManager.cycle(this, symbologyInfo.getSubscribedString(), 1);
						}
					}
				}
			}
		}
	}

	private void doOECycle(OEMasterView masterView, DirectSymbolPayload symbolPayload) {
		//
		// Create the cycle message. Do the symbol first.
		//
		SymbologyInfo symbologyInfo = JSONPayloadHelper.getSymbologyInfo(symbolPayload);
		if (symbologyInfo != null) {
			masterView.getOEView();
			// Defaults always carry the symbol and field 65377 set to 1. Size, destination and
			// price are added only for tickets, and only when present.
			OEMessage defaults = OEMessageFactory.createOETradeMessage();
			OEFieldString oeSymbolField = new OEFieldString(19,
					symbologyInfo.getSymbologySymbolString());
			defaults.addField(oeSymbolField);

			OEFieldLong oeLinkValueField = new OEFieldLong(65377, 1);
			defaults.addField(oeLinkValueField);

			if (symbolPayload instanceof DirectPayloadTicket) {
				DirectPayloadTicket ticketPayload = (DirectPayloadTicket) symbolPayload;
				if (ticketPayload.getSize() != null) {
					// A non-numeric size or price throws NumberFormatException. The montage path
					// catches and prints it; from launchWindowByName it escapes the event-thread
					// task. For size "100" and price "12.5", the message gains field 22 with 100,
					// order type 1 and field 61 with 12.5.
					int size = Integer.parseInt(ticketPayload.getSize());
					defaults.addField(new OEFieldLong(22, size));
				}
				if (ticketPayload.getDestination() != null) {
					defaults.addField(new OEFieldString(42, ticketPayload.getDestination()));
				}
				if (ticketPayload.getPrice() != null) {
					double price = Double.parseDouble(ticketPayload.getPrice());
					OEFieldOrderType oeOrderTypeField = new OEFieldOrderType(1);
					defaults.addField(oeOrderTypeField);
					defaults.addField(new OEFieldDouble(61, price));
				}
			}
			// The defaults go to the ticket being shown, if there is one.
			if (masterView.getCurrentView() != null) {
				masterView.getCurrentView().setLevel2Defaults(defaults);
			}
			// The cycle is sent even when there is no current view to take the defaults.
			CycleEventManager.cycle(this, symbologyInfo.getSubscribedString(), 1);
		}
	}

	/**
	 * Immutable pairing of a payload window name with the layout id that WindowManager opens for
	 * it.
	 */
	private static class OpenWindowNameAndLayoutId {

		private final String nameString;
		private final String layoutId;

		public OpenWindowNameAndLayoutId(String urlString, String layoutId) {
			this.nameString = urlString;
			this.layoutId = layoutId;
		}

		public String getNameString() {
			return nameString;
		}

		public String getLayoutId() {
			return layoutId;
		}
	}
}
