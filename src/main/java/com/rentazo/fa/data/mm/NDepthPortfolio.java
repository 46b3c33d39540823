package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.Subscriber;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.mm.MMSortInfo;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The depth of book of one user's symbols. Each view subscribes a symbol's depth with its own
 * {@link NDepthSubscription} under an {@link NDepthSubscriptionID}: the first view of a symbol
 * (and side of the book: regular or at best) asks the server for the symbol's whole depth, which
 * {@link MMReader} puts in the symbol's {@link MMCollectionData}; each view gets a sub-collection
 * filtered by its subscription. The last view of a symbol ends the server's depth.
 */
public class NDepthPortfolio implements Subscriber {

	public static final String userDataKey = "DepthPortfolio";

	/** every contributor type; the depth is always asked for whole and filtered per view */
	private static final int DEPTH_OF_BOOK_MAXIMUM_MASK = -1;

	/** depth of book and at-best depth services */
	private static final int[] SERVICE_TYPES = { 24, 106 };

	private transient DataSource userData;

	private final Map<SymbolData, SymbolDepth> depth = new IdentityHashMap<SymbolData, SymbolDepth>();
	private final Map<SymbolData, SymbolDepth> atBestDepth = new IdentityHashMap<SymbolData, SymbolDepth>();
	private final Map<NDepthSubscriptionID, ViewSubscription> subscriptions = new LinkedHashMap<NDepthSubscriptionID, ViewSubscription>();

	public NDepthPortfolio() {
	}

	/**
	 * @return the depth portfolio of the signed-in user, null before sign-in
	 */
	public static NDepthPortfolio getMasterUserPortfolio() {
		final DataSource master = UserData.getMasterUser();
		return master == null ? null : (NDepthPortfolio) master.getSubscriber(userDataKey);
	}

	/**
	 * @return the mask depth is asked for and ended with
	 */
	public int getDepthOfBookMaximumMask() {
		return DEPTH_OF_BOOK_MAXIMUM_MASK;
	}

	/**
	 * @return the depth of the symbol, null when no view subscribes it
	 */
	public synchronized MMCollectionData getCollectionData(SymbolData symbolData, boolean atBest) {
		final SymbolDepth symbolDepth = (atBest ? atBestDepth : depth).get(symbolData);
		return symbolDepth == null ? null : symbolDepth.collection;
	}

	/**
	 * Subscribes a view to the depth of a symbol.
	 *
	 * @param oldID the view's previous subscription, ended first; may be null
	 */
	public synchronized void addDepthChangedListener(SymbologyInfo symbologyInfo, NDepthSubscription subscription,
			NDepthChangedListener listener, NDepthSubscriptionID id, NDepthSubscriptionID oldID) {
		if (oldID != null) {
			removeDepthChangedListener(oldID);
		}
		if (subscriptions.containsKey(id)) {
			removeDepthChangedListener(id);
		}
		if (userData == null) {
			return;
		}
		final ViewSubscription view = new ViewSubscription(id, symbologyInfo, subscription, listener);
		final SymbolData symbolData = userData.getPortfolio().addSymbolChangedListener(symbologyInfo, view);
		if (symbolData == null) {
			return;
		}
		view.symbolData = symbolData;
		subscriptions.put(id, view);
		attach(view);
	}

	private void attach(ViewSubscription view) {
		final boolean atBest = view.subscription.isShowAtBest();
		final Map<SymbolData, SymbolDepth> map = atBest ? atBestDepth : depth;
		SymbolDepth symbolDepth = map.get(view.symbolData);
		if (symbolDepth == null) {
			symbolDepth = new SymbolDepth(view.symbolData, atBest);
			map.put(view.symbolData, symbolDepth);
			symbolDepth.request();
		}
		symbolDepth.views.add(view);
		view.depth = symbolDepth;
		view.subCollection = symbolDepth.collection.createSubCollection(view.subscription, view);
		symbolDepth.collection.setNewSubscriptionInfo(view.subscription);
		// no refresh comes for a view that joins a depth whose refresh already came
		if (symbolDepth.collection.isRefreshCompleted()) {
			view.subCollection.refreshComplete();
		}
	}

	private void detach(ViewSubscription view) {
		final SymbolDepth symbolDepth = view.depth;
		if (symbolDepth == null) {
			return;
		}
		symbolDepth.collection.removeSubCollection(view.subCollection);
		symbolDepth.views.remove(view);
		view.depth = null;
		view.subCollection = null;
		if (symbolDepth.views.isEmpty()) {
			(symbolDepth.atBest ? atBestDepth : depth).remove(symbolDepth.symbolData);
			symbolDepth.end();
		}
	}

	/**
	 * Gives a view's subscription new settings; a change between the regular and the at-best
	 * book moves the view to the other book.
	 */
	public synchronized void changeDepthSubscription(NDepthSubscription subscription, NDepthSubscriptionID id) {
		final ViewSubscription view = id == null ? null : subscriptions.get(id);
		if (view == null) {
			return;
		}
		final boolean bookChanged = view.subscription.isShowAtBest() != subscription.isShowAtBest();
		if (bookChanged || view.subCollection == null) {
			detach(view);
			view.subscription = subscription;
			attach(view);
		} else {
			view.subscription = subscription;
			view.subCollection.setSubscriptionInfo(subscription);
			view.depth.collection.setNewSubscriptionInfo(subscription);
		}
	}

	/**
	 * Ends a view's subscription.
	 */
	public synchronized void removeDepthChangedListener(NDepthSubscriptionID id) {
		final ViewSubscription view = id == null ? null : subscriptions.remove(id);
		if (view == null) {
			return;
		}
		detach(view);
		if (userData != null && view.symbolData != null) {
			userData.getPortfolio().removeSymbolChangedListener(view.symbolData, view);
		}
	}

	/**
	 * Clears the depth of the symbols that came through Bloomberg, so their next depth is taken as
	 * a refresh.
	 */
	public synchronized void resetBBGSubscriptionsComplete() {
		for (SymbolDepth symbolDepth : allDepth()) {
			if (symbolDepth.symbolData.isRequestedThroughBloomberg()) {
				symbolDepth.collection.clearAllEntries();
			}
		}
	}

	/**
	 * @return whether the depth of each subscribed symbol is complete, a line a symbol
	 */
	public synchronized String getRefreshStatus() {
		final StringBuilder status = new StringBuilder("Depth refresh status").append('\n');
		for (SymbolDepth symbolDepth : allDepth()) {
			status.append(symbolDepth.symbolData.getSubscribedSymbolString()).append(symbolDepth.atBest ? " (at best)" : "")
					.append(" refresh complete: ").append(symbolDepth.collection.isRefreshCompleted())
					.append(" views: ").append(symbolDepth.views.size()).append('\n');
		}
		return status.toString();
	}

	/**
	 * @return every view subscription, grouped by symbol
	 */
	public synchronized String getSubscriptions() {
		final StringBuilder text = new StringBuilder("Depth subscriptions").append('\n');
		for (SymbolDepth symbolDepth : allDepth()) {
			text.append(symbolDepth.symbolData.getSubscribedSymbolString()).append(symbolDepth.atBest ? " (at best)" : "")
					.append(" request ").append(symbolDepth.requestID).append(" sub-collections ")
					.append(symbolDepth.collection.getSubcollectionCount()).append('\n');
			for (ViewSubscription view : symbolDepth.views) {
				text.append('\t').append(view.id).append(' ').append(view.subscription).append('\n');
			}
		}
		return text.toString();
	}

	public void printSubscriptions() {
		StringOut.println(getSubscriptions());
	}

	private List<SymbolDepth> allDepth() {
		final List<SymbolDepth> all = new ArrayList<SymbolDepth>(depth.values());
		all.addAll(atBestDepth.values());
		return all;
	}

	/**
	 * Asks again for the depth of every subscribed symbol, after a reconnect.
	 */
	@Override
	public synchronized void renewSubscriptions(int serviceType) {
		for (SymbolDepth symbolDepth : allDepth()) {
			if ((serviceType == 106) == symbolDepth.atBest) {
				symbolDepth.collection.clearAllEntries();
				symbolDepth.request();
			}
		}
	}

	@Override
	public synchronized void cleanup() {
		for (ViewSubscription view : new ArrayList<ViewSubscription>(subscriptions.values())) {
			removeDepthChangedListener(view.id);
		}
	}

	@Override
	public Object getUserDataKey() {
		return userDataKey;
	}

	@Override
	public void setUserData(DataSource userData) {
		this.userData = userData;
	}

	@Override
	public boolean serviceTypeSupported(int serviceType) {
		return serviceType == 24 || serviceType == 106;
	}

	@Override
	public int[] getServiceTypesSupported() {
		return SERVICE_TYPES;
	}

	/** the depth of one symbol's book, and the views that show it */
	private final class SymbolDepth implements NDepthRequestListener {
		final SymbolData symbolData;
		final boolean atBest;
		final MMCollectionData collection;
		final List<ViewSubscription> views = new ArrayList<ViewSubscription>();
		int requestID;

		SymbolDepth(SymbolData symbolData, boolean atBest) {
			this.symbolData = symbolData;
			this.atBest = atBest;
			this.collection = new MMCollectionData(symbolData, userData);
			collection.setIsAtBest(atBest);
		}

		void request() {
			requestID = MMRequester.subscribeDepthOfBook(symbolData, DEPTH_OF_BOOK_MAXIMUM_MASK,
					userData.getCurrentServerConnection(), atBest, this);
		}

		void end() {
			MMRequester.unSubscribeDepthOfBook(symbolData, DEPTH_OF_BOOK_MAXIMUM_MASK,
					userData.getCurrentServerConnection(), atBest);
			collection.clearAllEntries();
			collection.cleanup();
		}

		/**
		 * The views hear of a failed request.
		 */
		@Override
		public void notifyError(int errorCode) {
			if (errorCode != 0) {
				for (ViewSubscription view : new ArrayList<ViewSubscription>(views)) {
					view.listener.receivedError(view.symbologyInfo, errorCode);
				}
			}
		}
	}

	/** one view's subscription: passes its sub-collection's changes to the view's listener */
	private static final class ViewSubscription implements MMEntryChangedListener, NSymbolChangedListener {
		final NDepthSubscriptionID id;
		final SymbologyInfo symbologyInfo;
		final NDepthChangedListener listener;
		NDepthSubscription subscription;
		SymbolData symbolData;
		SymbolDepth depth;
		MMSubCollectionData subCollection;

		ViewSubscription(NDepthSubscriptionID id, SymbologyInfo symbologyInfo, NDepthSubscription subscription,
				NDepthChangedListener listener) {
			this.id = id;
			this.symbologyInfo = symbologyInfo;
			this.subscription = subscription;
			this.listener = listener;
		}

		@Override
		public void refreshComplete(MMSubCollectionData subCollection) {
			listener.refreshComplete(subCollection);
		}

		@Override
		public void entryPut(MontageEntry entry) {
			listener.entryPut(symbologyInfo, entry);
		}

		@Override
		public void entryChanged(MontageEntry entry) {
			listener.entryChanged(symbologyInfo, entry);
		}

		@Override
		public void entryRemoved(MontageEntry entry) {
			listener.entryRemoved(symbologyInfo, entry);
		}

		@Override
		public void clearAllEntries() {
			listener.clearAllEntries(symbologyInfo);
		}

		@Override
		public void collectionSorted(MMSortInfo sortInfo) {
			listener.collectionSorted(sortInfo);
		}

		/**
		 * A symbol that can't be had is told to the view as an error.
		 */
		@Override
		public void symbolChanged(SymbologyInfo inSymbologyInfo, NSymbolChangedEvent inEvent) {
			if (inEvent.getError() != 0) {
				listener.receivedError(symbologyInfo, inEvent.getError());
			}
		}

		@Override
		public int getChangeTypeMask() {
			return 1;
		}
	}
}
