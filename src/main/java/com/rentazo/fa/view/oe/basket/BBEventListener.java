package com.rentazo.fa.view.oe.basket;

import com.rentazo.event.EREventListener;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.basket.BasketExecutionException;
import com.rentazo.fa.data.oe.basket.BasketHTBEvent;
import com.rentazo.fa.data.oe.basket.BasketInvalidSellOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketRestrictedOrderEvent;
import com.rentazo.fa.data.oe.basket.BasketSettingsData;
import com.rentazo.fa.data.oe.basket.BasketVerificationEvent;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.basket.BlackBoxEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.IdeaLinkBundle;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.util.EventObject;

import javax.swing.SwingUtilities;

/**
 * Listener for Black Box Events. Based on the type of message recieved, either
 * try to open basket with contents of the message or bring up a modal dialog to
 * get information from the user.
 * 
 */

public class BBEventListener extends EREventListener {
	// Used to load internationalized values.
	protected static final ResourceHandler stringBundle = ResourceManager.getResourceHandler(IdeaLinkBundle.class, IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final String ERROR_PROMPT = stringBundle.getString("BEV_ErrorPrompt");
	// Frame to hold error report.
	protected BasketErrorReportFrame basketErrorReportFrame;

	/**
	 * Constructor.
	 * 
	 * @param source
	 *            - object to which this listener is listening
	 */
	public BBEventListener(Object source) {
		super(source);
	}

	/**
	 * Event handling is deferred through InvokeLater, so this returns before the event is
	 * processed. Any exception thrown while handling is printed and never reaches the caller.
	 */
	public void doEvent(EventObject event) {
		// Handle the event later through InvokeLater.
		new InvokeLater(event) {
			public void run() {
				try {
					EventObject event = (EventObject) getObject();
					// The cast to BlackBoxEvent picks the typed overload; without it this call
					// would resolve back to this method. An event of any other type fails here and
					// is only printed.
					BBEventListener.this.doEvent((BlackBoxEvent) event);
				} catch (Exception e) {
					StringOut.printException(e);
				}
			}
		}.invoke();
	}

	public void doEvent(BlackBoxEvent event) {
		// The information from the server.
		Object info = event.getInfo();
		// Feature 143: basket lite mode
		boolean isBasketLiteEnabled = UserData.getMasterUser().isFeatureEnabled(143);
		// With basket lite on, every event type is dropped, including OPEN_BASKET.
		if (isBasketLiteEnabled) {
			// if in basketLite mode,
			// all black box messages can be disregarded.
		} else {
			switch (event.getEventType()) {
				// From server. Open a basket.
				case OPEN_BASKET:
					StringOut.println("File Order Process: doEvent() called with event=" + event);
					// Unlike the other cases, the info is cast with no type check. A null info
					// reaches openBasket, which only logs.
					openBasket((BasketSettingsData) event.getInfo());
					break;
				// From server. Show error log.
				case SHOW_ERROR_LOG:
					// In this and the following cases, info of any other type is ignored and no
					// answer is recorded.
					if (info instanceof BasketExecutionException) {
						showErrorLog((BasketExecutionException) info);
					}
					break;
				// From server. Sell orders that can't be sold returned.
				case INVALID_SELL_ORDERS:
					if (info instanceof BasketInvalidSellOrderEvent) {
						handleInvalidSellOrders((BasketInvalidSellOrderEvent) info);
					}
					break;
				// From server. User exceeds currency limit.
				case CURRENCY_LIMIT:
					if (info instanceof BasketVerificationEvent) {
						handleCurrencyLimitExceeded((BasketVerificationEvent) info);
					}
					break;
				// From server. Restricted orders returned.
				case RESTRICTED_ORDERS:
					if (info instanceof BasketRestrictedOrderEvent) {
						handleRestrictedOrders((BasketRestrictedOrderEvent) info);
					}
					break;
				// From server. HTB / No Short symbols.
				case HTB_SYMBOLS:
					if (info instanceof BasketHTBEvent) {
						handleHTBEvent((BasketHTBEvent) info);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Open the basket with the given information.
	 * 
	 * @param basketLayout
	 *            - data about the basket to be opened.
	 */
	protected void openBasket(BasketSettingsData basketLayout) {
		// The name is worked out before the null check so the BEGIN and END log lines always pair
		// up, even for a null layout.
		String fname = basketLayout != null ? basketLayout.get("BasketName") : null;
		StringOut.println("File Order Process: *** BEGIN File Process of " + fname);
		if (basketLayout != null) {
			BasketFrame basketFrame = WindowManager.getInstance().getAutoBasketFrame();
			if (basketFrame != null) {
				// The floating state is set before the basket is loaded and shown.
				if (basketFrame.isDockingFrame()) {
					// the basket frame is flagged to open as a dockable frame
					((DockingLayout) basketFrame.getContainerLayout()).addDockingState(DockingState.ALWAYS_OPEN_AS_FLOATING, true);
				}
				StringOut.println("File Order Process: calling basketFrame.loadBasket() with basketLayout=" + basketLayout);
				basketFrame.loadBasket(basketLayout, false);
				StringOut.println("File Order Process: calling basketFrame.selectFirstSlice()");
				basketFrame.selectFirstSlice();
				StringOut.println("File Order Process: calling basketFrame.removeInitialView()");
				basketFrame.removeInitialView();
				StringOut.println("File Order Process: calling basketFrame.setVisible()");
				// The size goes back to the defaults on every open, whatever size the frame had
				// before.
				basketFrame.setSize(BasketFrame.defaultFrameWidth, BasketFrame.defaultFrameHeight);
				basketFrame.setVisible(true);
			}
		}
		StringOut.println("File Order Process: *** END File Process of " + fname);
	}

	/**
	 * Show a report of the orders that did not execute successfully.
	 * 
	 * @param basketExecutionException
	 *            - contains the list of orders that did not execute
	 *            successfully.
	 */
	protected void showErrorLog(BasketExecutionException basketExecutionException) {
		// See if a frame already exists, if not make one.
		if (basketErrorReportFrame == null) {
			// One report frame is created and then reused for every later error log.
			basketErrorReportFrame = new BasketErrorReportFrame(ERROR_PROMPT);
		}
		// Old rows are cleared so the report lists only this exception's order errors.
		basketErrorReportFrame.clearData();
		// Add the new data.
		basketErrorReportFrame.addData(basketExecutionException.getOrderErrors());
		// Display it.
		basketErrorReportFrame.setVisible(true);
		// toFront is queued so it runs after the setVisible call has been handled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Bring the frame to the front.
				basketErrorReportFrame.toFront();
			}
		});
	}

	/**
	 * Handle the currency limit exceeded message. Opens up a modal dialog
	 * listing the entries over the limit and asks the user whether to continue.
	 * 
	 * @param event
	 *            - the event with the basket entries that exceed the currency
	 *            limit.
	 */
	public void handleCurrencyLimitExceeded(BasketVerificationEvent event) {
		// Assume they do not want to continue (1).
		int response = 1;
		// Create a dialog with information about the limit.
		BasketCurrencyLimitDialog dialog = new BasketCurrencyLimitDialog(AllApplet.getMainWindowContainer(), event.getInvalidCurrencyBasketEntries());
		// Reading the button state right after construction relies on the dialog being modal. Here
		// 2 means continue, not the 0 used by the restricted, invalid-sell and HTB answers.
		if (dialog.getOkButtonClicked()) {
			// User did want to continue (2).
			response = 2;
		}
		// Respond to server.
		event.getBasketEntryList().setVerificationResponse(response);
	}

	/**
	 * Handle the information about restricted orders. Opens a dialog
	 * describing the restricted orders and passes the user's answer on to the
	 * basket entry list.
	 * 
	 * @param event
	 *            - the event with information about the restricted orders.
	 */
	public void handleRestrictedOrders(BasketRestrictedOrderEvent event) {
		// 1 = cancelled, 0 = continue
		int restrictedResponse = 1;
		BasketRestrictedDialog dialog = new BasketRestrictedDialog(AllApplet.getMainWindowContainer(), event.getList());
		if (dialog.getOkButtonClicked()) {
			restrictedResponse = 0;
		}
		event.getBasketEntryList().setRestrictedResponse(restrictedResponse);
	}

	/**
	 * Respond to information from the server about invalid sell orders.
	 * Opens a dialog so the user can see which orders may not be executed
	 * correctly and passes the user's answer on to the basket entry list.
	 * 
	 * @param event
	 *            - the event with information about the orders
	 */
	public void handleInvalidSellOrders(BasketInvalidSellOrderEvent event) {
		// 1 = cancelled, 0 = continue
		int invalidSellResponse = 1;
		BasketInvalidSellDialog dialog = new BasketInvalidSellDialog(AllApplet.getMainWindowContainer(), event.getList());
		if (dialog.getOkButtonClicked()) {
			invalidSellResponse = 0;
		}
		event.getBasketEntryList().setInvalidSellResponse(invalidSellResponse);
	}

	/**
	 * Respond to information from the server about HTB / No Short symbols.
	 * First check for symbols that the user is not allowed to short and, if
	 * there are any, open that dialog. Then, unless the user cancelled, check
	 * for HTB / ETB symbols and open the SAC or Neo HTB dialog for them.
	 * 
	 * @param event
	 *            - event with info about HTB / No Short symbols.
	 */
	public void handleHTBEvent(BasketHTBEvent event) {
		// 0 = continue, 1 = cancel
		int htbResponse = 0;
		// Check for symbols that user is not allowed to short.
		if (event.getRemoveList() != null) {
			// A cancel here gives a response of 1, which skips the HTB/ETB dialog below and sends
			// setHTBResponse(1, null). OK passes the remove list along with the answer.
			BasketRestrictedShortingDialog dialog = new BasketRestrictedShortingDialog(AllApplet.getMainWindowContainer(), event.getRemoveList());
			if (dialog.getOkButtonClicked()) {
				htbResponse = 0;
				event.getBasketEntryList().setHTBNoShortResponse(htbResponse, event.getRemoveList());
			} else {
				htbResponse = 1;
				event.getBasketEntryList().setHTBNoShortResponse(htbResponse, null);
			}
		} else {
			event.getBasketEntryList().setHTBNoShortResponse(0, null);
		}
		// Check for HTB / ETB data.
		if (htbResponse != 1 && (event.getHTBList() != null || event.getETBList() != null)) {
			BasketHTBDialog dialog = null;
			if (CompanyBrand.isSAC()) {
				// A missing setting gives false, because Boolean.valueOf(null) is false.
				boolean shortLocateAll = Boolean.valueOf(OESettingsData.getDefaults().getProperty(null, "oe.key.shortlocateall")).booleanValue();
				if (event.getHTBList() != null) {
					dialog = new BasketSacHTBDialog(AllApplet.getMainWindowContainer(), event.getHTBList(), null, false);					
				}
				// If the setting is on and the first dialog was not cancelled or not shown, a
				// second dialog with both the HTB and ETB lists replaces it. The final answer
				// comes from whichever dialog was shown last.
				if (shortLocateAll && (dialog == null || dialog.getOkButtonClicked())){
					dialog = new BasketSacHTBDialog(AllApplet.getMainWindowContainer(), event.getHTBList(), event.getETBList(), true);					
				}
			} else {
				dialog = new BasketNeoHTBDialog(AllApplet.getMainWindowContainer(), event.getHTBList());
			}
			if (dialog != null && dialog.getOkButtonClicked()) {
				htbResponse = 0;
			} else {
				htbResponse = 1;
			}
			// The list sent back is the one returned by the dialog, not the event's original list.
			event.getBasketEntryList().setHTBResponse(htbResponse, dialog != null ? dialog.getHTBList() : null);
		} else if (htbResponse != 1) {
			event.getBasketEntryList().setHTBResponse(0, null);
		} else {
			event.getBasketEntryList().setHTBResponse(1, null);
		}
	}
}
