package com.rentazo.fa.view.mm;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolResolveListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.ioi.IOICollection;
import com.rentazo.fa.data.ioi.IOISubCollection;
import com.rentazo.fa.data.ioi.IOISubCollectionChangedEvent;
import com.rentazo.fa.data.ioi.MMIOIFilter;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.ioi.IOIAbstractTable;
import com.rentazo.fa.view.ioi.notify.IOINotifyTable;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Shows the latest broker per side for the current symbol, built from IOIs. One subscriber feeds
 * the buy and sell text areas. A second subscriber feeds the notify dialogs that open on a double
 * click.
 */
class MMIOIPanel extends HiddenAccountPanel implements MouseListener {

	private MMIOINotifyDialog ioiBuyNotify;

	private MMIOINotifyDialog ioiSellNotify;

	private final MMIOISubCollectionSubscriber ioiSubCollectionSubscriber;

	private final NewIOISubCollectionSubscriber popupSubCollectionSubscriber;

	private MMView mmView;

	// Flag to show whether the IOI Panel is displayed or not.
	private boolean ioiPanelShowing = false;

	// IOI Refresh Timer Attributes
	private Timer ioiRefreshTimer;

	private final static int IOI_REFRESH_DELAY = 5000;

	private final static String EMPTY_STR = "";

	private boolean needToSetSelectedBuyMessage = false;

	private boolean needToSetSelectedSellMessage = false;

	// selected broker for buyView and sellView
	private String lastBuyBroker = null;

	private String lastSellBroker = null;

	// Update contents of text areas
	private Timer updateTextAreasTimer = null;

	private AtomicBoolean textAreasDirty = new AtomicBoolean(false);

	// Whether the subscriber feeding the ioi notify
	// dialogs is registered with the IOI collection.
	private boolean popupSubCollectionRegistered;

	private boolean subCollectionRegistered;

	private SymbolResolveListener symbolResolveListener = new SymbolResolveListener();

	// Constructor
	public MMIOIPanel(final MMView mmView) {
		super();

		this.mmView = mmView;

		ioiSubCollectionSubscriber = new MMIOISubCollectionSubscriber(mmView);
		popupSubCollectionSubscriber = new NewIOISubCollectionSubscriber(mmView);
		initComponents();
	}

	/**
	 * Initializes the buy and sell text areas and starts the text area update
	 * timer.
	 */
	public void initComponents() {

		buyView.setEditable(false);
		sellView.setEditable(false);

		buyView.addMouseListener(this);
		sellView.addMouseListener(this);

		// addBuy and addSell only mark the text areas dirty. This timer redraws them at most once
		// per second, so a burst of IOIs costs one redraw.
		updateTextAreasTimer = new Timer(1000, new UpdateTextAreasTask());
		updateTextAreasTimer.start();
	}

	/**
	 * Clean up the IOI Panel.
	 */
	public void cleanup() {

		if (updateTextAreasTimer != null) {
			updateTextAreasTimer.stop();
			updateTextAreasTimer = null;
		}
		// Stop the redraw timer first, then stop the refresh timer and unregister both
		// subscribers.
		closeIOI(true);
	}

	/**
	 * Show/hide IOI panel, must remove registered IOI panel when hiding
	 */
	void showIOIPanel(final boolean show) {

		if (show) {
			// Showing an already shown panel only reapplies the filter, so only one refresh timer
			// is ever started per show.
			if (ioiPanelShowing) {
				updateIOIFilter(false);
			} else {
				ioiRefreshTimer = new Timer(IOI_REFRESH_DELAY, taskPerformer);
				ioiRefreshTimer.start();
				// Must be set before initIOIFilter, which does nothing while the panel is not
				// marked as showing.
				ioiPanelShowing = true;
				initIOIFilter(true);
			}
		} else { // hide
			// Set IOI panel visibility OFF
			setVisible(false);
			// Close IOI if panel is closing
			closeIOI(true);
			// The dialogs are disposed but their references are kept, so a later double click
			// shows the same instances again.
			ioiPanelShowing = false;
			if (ioiBuyNotify != null) {
				ioiBuyNotify.dispose();
			}
			if (ioiSellNotify != null) {
				ioiSellNotify.dispose();
			}
		}
	}

	/**
	 * Periodically rebuilds the positions and filters the IOI notify dialogs.
	 */
	private ActionListener taskPerformer = new ActionListener() {

		public void actionPerformed(ActionEvent e) {

			if (e.getSource().equals(ioiRefreshTimer)) {
				// Every 5000 ms the positions are rebuilt from scratch from the whole
				// subcollection. IOIs that have since expired or been cancelled drop out of the
				// lists.
				reset();

				// If the subcollection is still registered, get new content
				// updates
				try {
					// Until symbol resolution has registered the subscriber, a tick only clears
					// the lists.
					if (subCollectionRegistered) {

						final IOISubCollection subCollection = IOICollection.getInstance().getSubCollection(
								ioiSubCollectionSubscriber);

						if (subCollection != null) {
							final List<IOIMessage> messages = subCollection.getMessages();

							for (final IOIMessage message : messages) {

								if (ioiSubCollectionSubscriber.validIOI(message)) {

									String broker = EMPTY_STR;
									final IOIField field = message.getField(625);
									if (field != null) {
										broker = field.getData().toString();
									}

									final String side = ioiSubCollectionSubscriber.getSide(message);
									final long transTime = ioiSubCollectionSubscriber.getTransTime(message);

									addPosition(broker, side, transTime);
								}
							}
						}
					}
				} catch (ConcurrentModificationException e1) {
				}
				// Filter the contents of the IOI notify dialogs.
				if (ioiBuyNotify != null) {
					// Invalid rows are only collected here. They are removed later on the event
					// thread, so the table's list is not changed while it is being iterated.
					final List<IOIMessage> removeList = new ArrayList<IOIMessage>();
					final IOINotifyTable table = ioiBuyNotify.getTable();

					// Only keep messages that are
					// still valid.
					final List<IOIMessage> messageList = table.getEventList();
					for (final IOIMessage message : messageList) {

						if (!popupSubCollectionSubscriber.validIOI(message)) {
							removeList.add(message);
						}
					}

					SwingUtilities.invokeLater(new RemoveHandler(table, removeList));
				}

				if (ioiSellNotify != null) {
					final List<IOIMessage> removeList = new ArrayList<IOIMessage>();
					final IOINotifyTable table = ioiSellNotify.getTable();

					// Only keep messages that are
					// still valid.
					final List<IOIMessage> messageList = table.getEventList();
					for (final IOIMessage message : messageList) {

						if (!popupSubCollectionSubscriber.validIOI(message)) {
							removeList.add(message);
						}
					}

					SwingUtilities.invokeLater(new RemoveHandler(table, removeList));
				}

				// The panel hides itself when the rebuild leaves no positions.
				setVisible(hasData());
			}
		}
	};

	/**
	 * Close IOI refresh timer, remove action listener, and unregister
	 */
	void closeIOI(final boolean panelClosing) {

		// With false nothing is stopped or unregistered; updateIOIFilter relies on this to keep
		// the refresh timer running.
		if (panelClosing) {
			if (ioiRefreshTimer != null) {
				ioiRefreshTimer.stop();
				ioiRefreshTimer.removeActionListener(taskPerformer);
			}

			if (subCollectionRegistered) {
				IOICollection.getInstance().unregisterSubscriber(ioiSubCollectionSubscriber);
			}

			if (popupSubCollectionRegistered) {
				IOICollection.getInstance().unregisterSubscriber(popupSubCollectionSubscriber);
			}
		}
	}

	/**
	 * Does nothing without a symbol field or while hidden. For a new window, a modal login runs
	 * first and is waited on. Registration then happens in finishIOIFilter once the symbol
	 * resolves. Without symbol data nothing is registered.
	 */
	public void initIOIFilter(final boolean newWindow) {

		if ((mmView.getSymbolTextField() != null) && ioiPanelShowing) {

			if (newWindow) {
				new InvokeLater(this) {

					public void run() {
						// Authenticate user
						OEAuthenticator.synchronousLogin((Container) getObject());
					}

				}.invokeAndWait(true); /* modal */
			}

			final SymbolData symbolData = mmView.getSymbolData();

			if (symbolData != null) {
				UserData.getMasterUser().getPortfolio().resolveSymbol(
						new SymbologyInfo(symbolData.getSubscribedSymbolString()), symbolResolveListener, false);
			}
		}
	}

	private class SymbolResolveListener implements NSymbolResolveListener {

		public SymbolResolveListener() {

		}

		/**
		 * Runs for any resolution result; finishIOIFilter reads the symbol from mmView again
		 * rather than from these arguments.
		 */
		public void symbolResolved(final int error, final SymbologyInfo symbologyInfo, final TSymInfo tSymInfo) {

			finishIOIFilter();
		}
	}

	private void finishIOIFilter() {
		final List<String> brokers = mmView.getViewOptions().getIOIOptions().getSelectedBrokers();
		// The same type mask, symbol and broker list go to both subscribers, each in its own
		// filter instance.
		final int msgTypes = 7;
		IOISubCollection subCollection;
		MMIOIFilter filter = new MMIOIFilter();

		final SymbolData symbolData = mmView.getSymbolData();

		if (symbolData != null) {
			filter.setSymbolFilter(symbolData.getSubscribedSymbolString());
		}

		filter.setMsgTypesFilter(msgTypes);

		if (brokers != null) {
			// A null broker list leaves the broker filter unset.
			filter.setBrokerFilterList(brokers);
		}

		subCollection = IOICollection.getInstance().registerSubscriber(ioiSubCollectionSubscriber, filter);
		subCollection.getFilteredData();

		// Set only after registration, so the refresh timer never asks for a subcollection that
		// does not exist yet.
		subCollectionRegistered = true;

		// Now do the same thing for the
		// popup subscriber
		filter = new MMIOIFilter();
		if (symbolData != null) {
			filter.setSymbolFilter(symbolData.getSubscribedSymbolString());
		}

		filter.setMsgTypesFilter(msgTypes);

		if (brokers != null) {
			filter.setBrokerFilterList(brokers);
		}

		subCollection = IOICollection.getInstance().registerSubscriber(popupSubCollectionSubscriber, filter);
		subCollection.getFilteredData();
		popupSubCollectionRegistered = true;
	}

	void updateIOIFilter(final boolean newWindow) {
		closeIOI(false); // saying 'false' means don't unregister periodic
		// IOI update; this code used when just changing
		// filter, don't want to unregister refresh.
		// Reset ioi view
		reset();

		// Both dialog tables are emptied so the re-registered popup subscriber can refill them.
		if (ioiBuyNotify != null) {
			ioiBuyNotify.clearTable();
		}

		if (ioiSellNotify != null) {
			ioiSellNotify.clearTable();
		}

		// Register again
		initIOIFilter(newWindow);
	}

	/**
	 * Returns the message from this broker (exact, case-sensitive match) with the greatest trans
	 * time, or null. Messages without a trans time read as 0 and are never chosen, because the
	 * test is strictly greater. On a tie the first one wins.
	 */
	private IOIMessage getLatestIOIMessage(final IOINotifyTable table, final String broker) {

		IOIMessage latestMessage = null;
		long transTime = 0;

		final List<IOIMessage> messageList = table.getEventList();
		for (final IOIMessage message : messageList) {
			final String msgBroker = ioiSubCollectionSubscriber.getBroker(message);
			if (broker.equals(msgBroker)) {
				final long msgTransTime = ioiSubCollectionSubscriber.getTransTime(message);
				if (msgTransTime > transTime) {
					transTime = msgTransTime;
					latestMessage = message;
				}
			}
		}
		return latestMessage;
	}

	/**
	 * Creates the buy dialog on first use and shows it. It then tries to select the latest message
	 * of the broker selected in buyView. If no such message is there yet, the broker is remembered
	 * and the flag is set. Popup action 9 then calls this method once more to retry.
	 */
	private MMIOINotifyDialog getBuyNotifyInstance() {

		if (ioiBuyNotify == null) {
			ioiBuyNotify = new MMIOINotifyDialog(this, true);
		}
		ioiBuyNotify.setVisible(true);

		// Determine if a broker is
		// selected. This is used for
		// scrolling to that selected
		// broker when the IOI notify
		// dialog is created.
		String broker = buyView.getSelectedText();
		// An empty selection falls back to the broker remembered from an earlier attempt.
		if ((broker == null) || (broker.length() <= 0)) {
			broker = lastBuyBroker;
		}
		if ((broker != null) && (broker.length() > 0)) {
			lastBuyBroker = broker;
			final IOINotifyTable table = ioiBuyNotify.getTable();
			final IOIMessage latestMessage = getLatestIOIMessage(table, broker);
			if (latestMessage == null) {
				// Then the dialog is being created
				// and we can't get the message. It
				// will either be the last message
				// to be added or none if the list
				// is empty (in which case there is
				// no broker to scroll to.) Set the
				// flag that is checked in the
				// messageChanged method to indicate
				// that a new message has been added
				// to the list and this broker should
				// be set as the selected message.
				needToSetSelectedBuyMessage = true;
			} else {
				needToSetSelectedBuyMessage = false;
				ioiBuyNotify.setSelectedIOIMessage(latestMessage);
				lastBuyBroker = null;
			}
		}
		return ioiBuyNotify;
	}

	/**
	 * Sell-side twin of getBuyNotifyInstance, using sellView, lastSellBroker and
	 * needToSetSelectedSellMessage.
	 */
	private MMIOINotifyDialog getSellNotifyInstance() {

		if (ioiSellNotify == null) {
			ioiSellNotify = new MMIOINotifyDialog(this, false);
		}
		ioiSellNotify.setVisible(true);

		// Determine if a broker is
		// selected. This is used for
		// scrolling to that selected
		// broker when the IOI notify
		// dialog is created.
		String broker = sellView.getSelectedText();
		if ((broker == null) || (broker.length() <= 0)) {
			broker = lastSellBroker;
		}
		if ((broker != null) && (broker.length() > 0)) {
			lastSellBroker = broker;
			final IOINotifyTable table = ioiSellNotify.getTable();
			final IOIMessage latestMessage = getLatestIOIMessage(table, broker);
			if (latestMessage == null) {
				// Then the dialog is being created
				// and we can't get the message. It
				// will either be the last message
				// to be added or none if the list
				// is empty (in which case there is
				// no broker to scroll to.) Set the
				// flag that is checked in the
				// messageChanged method to indicate
				// that a new message has been added
				// to the list and this broker should
				// be set as the selected message.
				needToSetSelectedSellMessage = true;
			} else {
				needToSetSelectedSellMessage = false;
				ioiSellNotify.setSelectedIOIMessage(latestMessage);
				lastSellBroker = null;
			}
		}
		return ioiSellNotify;
	}

	/**
	 * Invoked when the mouse button has been clicked (pressed and released) on
	 * a component.
	 */
	public void mouseClicked(final MouseEvent me) {

		// Triple and longer clicks count as well.
		if (me.getClickCount() > 1) { // is DOUBLE CLICK
			boolean needUpdate = false;
			// Decided before any dialog is created: if either was missing, the filters are
			// re-registered and both tables cleared.
			if ((ioiBuyNotify == null) || (ioiSellNotify == null)) {
				needUpdate = true;
			}
			if (me.getSource().equals(buyView)) {
				getBuyNotifyInstance();
			} else if (me.getSource().equals(sellView)) {
				getSellNotifyInstance();
			}
			if (needUpdate) {
				updateIOIFilter(false);
			}
		}
	}

	public void mousePressed(final MouseEvent e) {

		// Relying on the mouseClicked method.
	}

	public void mouseReleased(final MouseEvent e) {

		// Relying on the mouseClicked method.
	}

	public void mouseEntered(final MouseEvent e) {

		// Relying on the mouseClicked method.
	}

	public void mouseExited(final MouseEvent e) {

		// Relying on the mouseClicked method.
	}

	/**
	 * Add a broker position for the given side. Called when IOIs are added to
	 * the collection.
	 */
	public void addPosition(final String outputStr, final String side, final long transTime) {

		// Any side for which isBuy is false, including an unknown side, goes to the sell list.
		if (isBuy(side)) {
			addBuy(outputStr, transTime);
		} else {
			addSell(outputStr, transTime);
		}
	}

	/**
	 * Add buy position count. Remove previous PositionCount object for
	 * account.
	 */
	private void addBuy(final String outputStr, final long transTime) {

		boolean okToAdd = true;
		synchronized (buyList) {

			for (final PositionCount pc : buyList) {
				// Only one entry per broker, matched case-insensitively. A strictly newer trans
				// time replaces it; an equal or older one is ignored.
				if (pc.getAccount().equalsIgnoreCase(outputStr)) {
					final long pcTransTime = pc.getTransTime();
					if (transTime > pcTransTime) {
						// The removal during iteration is followed at once by break, so the
						// iterator is not used again.
						buyList.remove(pc);
					} else {
						okToAdd = false;
					}
					break;
				}
			}
		}

		if (okToAdd) {
			final PositionCount pc = new PositionCount(outputStr, transTime);

			// Place in the correct location in the list
			// based on transTime
			int i = 0;
			boolean done = false;
			for (final PositionCount pct : buyList) {
				final long pcTransTime = pct.getTransTime();
				if (transTime > pcTransTime) {
					buyList.add(i, pc);
					done = true;
					break;
				}
				i++;
			}

			if (!done) {
				buyList.add(pc);
			}

			// Indicate that the text areas are
			// dirty and need to be updated
			textAreasDirty.set(true);
		}
	}

	/**
	 * Add sell position count. Remove previous PositionCount object for
	 * account.
	 */
	private void addSell(final String outputStr, final long transTime) {

		boolean okToAdd = true;
		synchronized (sellList) {

			for (final PositionCount pc : sellList) {
				if (pc.getAccount().equalsIgnoreCase(outputStr)) {
					final long pcTransTime = pc.getTransTime();
					if (transTime > pcTransTime) {
						sellList.remove(pc);
					} else {
						okToAdd = false;
					}
					break;
				}
			}
		}

		if (okToAdd) {
			final PositionCount pc = new PositionCount(outputStr, transTime);

			// Place in the correct location in the list
			// based on transTime
			int i = 0;
			boolean done = false;
			for (final PositionCount pct : sellList) {
				final long pcTransTime = pct.getTransTime();
				if (transTime > pcTransTime) {
					sellList.add(i, pc);
					done = true;
					break;
				}
				i++;
			}

			if (!done) {
				sellList.add(pc);
			}

			// Indicate that the text areas are
			// dirty and need to be updated
			textAreasDirty.set(true);
		}
	}

	/**
	 * Feeds the notify dialogs instead of the position lists. A message is added only if the
	 * dialog for its side exists.
	 */
	private class NewIOISubCollectionSubscriber extends MMIOISubCollectionSubscriber {

		public NewIOISubCollectionSubscriber(final MMView mmView) {
			super(mmView);
		}

		public void messageChanged(final IOISubCollectionChangedEvent event) {

			final IOIMessage message = event.getMessage();

			switch (event.getAction()) {

			case 1:
			case 5:
				if (validIOI(message)) {

					final String side = getSide(message);
					if (BUY_SIDE_STR.equals(side) && (ioiBuyNotify != null)) {
						ioiBuyNotify.addMessage(message);
					} else if (SELL_SIDE_STR.equals(side) && (ioiSellNotify != null)) {
						ioiSellNotify.addMessage(message);
					}
				}

				break;

			case 4:

				// The text areas pick up the empty lists on the next one-second tick.
				buyList.clear();
				sellList.clear();
				// Indicate that the text areas are dirty and need to be
				// refreshed
				textAreasDirty.set(true);
				break;

			case 9:

				// If a broker is specified and the row has not yet been
				// added, add it and set it as the selected broker
				if (needToSetSelectedBuyMessage) {
					getBuyNotifyInstance();
					// Cleared after the call, so a pending selection is retried only once, even if
					// the call sets the flag again.
					needToSetSelectedBuyMessage = false;
					lastBuyBroker = null;
				}
				if (needToSetSelectedSellMessage) {
					getSellNotifyInstance();
					needToSetSelectedSellMessage = false;
					lastSellBroker = null;
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Holds the table and the list of messages to remove, and removes them together when run.
	 */
	private class RemoveHandler implements Runnable {

		private List<IOIMessage> removeList;

		private IOIAbstractTable table;

		public RemoveHandler(final IOIAbstractTable table, final List<IOIMessage> removeList) {

			this.table = table;
			this.removeList = removeList;
		}

		/**
		 * Removes the collected messages from the table.
		 */
		public void run() {

			table.removeAllMessages(removeList);
		}
	}

	class UpdateTextAreasTask implements ActionListener {

		/**
		 * Invoked when an action occurs.
		 * 
		 * @param e
		 */
		public void actionPerformed(final java.awt.event.ActionEvent e) {

			// Redraws only when something was added or cleared since the last tick.
			if (textAreasDirty.get()) {
				updateTextAreas();
				textAreasDirty.set(false);
			}
		}
	}

}
