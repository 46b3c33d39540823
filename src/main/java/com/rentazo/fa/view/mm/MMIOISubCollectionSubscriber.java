/*
 * Subscribes to a filtered IOI sub-collection, listens for its changes, and turns each valid added
 * message into a broker position on the view's IOI panel. The helper methods read numbered fields
 * from a message: the broker as text, the side as B, S or X, the trans type as a char, and the
 * expire and trans times in milliseconds. validIOI weighs those fields against the view's
 * valid-until option and the server time. MMIOIPanel reuses these helpers when it rebuilds its
 * lists.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.ioi.IOICollection;
import com.rentazo.fa.data.ioi.IOISubCollection;
import com.rentazo.fa.data.ioi.IOISubCollectionChangedEvent;
import com.rentazo.fa.data.ioi.IOISubCollectionChangedListener;
import com.rentazo.fa.data.ioi.IOISubCollectionSubscriber;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldCalendar;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

class MMIOISubCollectionSubscriber implements IOISubCollectionSubscriber, IOISubCollectionChangedListener {

	protected static ResourceHandler stringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang."
			+ "IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static final String BUY_SIDE_STR = "B";

	protected static final String SELL_SIDE_STR = "S";

	protected static final String NO_SIDE_STR = "X";

	protected static final long MS_PER_MINUTE = 60 * 1000;

	protected IOISubCollection subCollection;

	protected static final String EMPTY_STRING = "";

	protected static final String CANCELLED_STR = stringBundle.getString("IOI_Cancelled");

	// MMView reference
	protected MMView mmView;

	// Constructor
	public MMIOISubCollectionSubscriber(final MMView mmView) {
		super();

		this.mmView = mmView;
	}

	/**
	 * Invoked after collection is subscribed.
	 * 
	 * @param subCollection
	 */
	public void subCollectionSubscribed(final IOISubCollection subCollection) {
		// Keeping the sub-collection and adding this object as its listener is what connects
		// messageChanged to the collection's events.
		this.subCollection = subCollection;
		this.subCollection.addSubCollectionChangedListener(this);
	}

	/**
	 * Invoked to notify this subscriber that the collection content changed.
	 * See the details provided in the IOISubCollectionChangedEvent.
	 * 
	 * @param event
	 */
	public void messageChanged(final IOISubCollectionChangedEvent event) {
		// The event rides inside the InvokeLater object and is read back with getObject when run
		// executes.
		new InvokeLater(event) {

			public void run() {
				final IOISubCollectionChangedEvent ioiEvent = (IOISubCollectionChangedEvent) getObject();
				final IOIMessage ioiMessage = ioiEvent.getMessage();

				switch (ioiEvent.getAction()) {

				// Actions 1 and 5 share one path; the switch has no other case, so every other
				// action is ignored here.
				case 1:
				case 5:

					if (validIOI(ioiMessage)) {
						final String broker = getBroker(ioiMessage);
						final String side = getSide(ioiMessage);

						final long transTime = getTransTime(ioiMessage);

						final MMIOIPanel ioiPanel = mmView.getIOIPanel();
						// With no IOI panel on the view, the message is dropped.
						if (ioiPanel != null) {
							ioiPanel.addPosition(broker, side, transTime);
							ioiPanel.setVisible(true);
						}
					}

					break;
				}
			}
		}.invoke();
	}

	protected String getBroker(final IOIMessage message) {

		String broker = EMPTY_STRING;
		final IOIField field = message.getField(625);
		if (field != null) {
			broker = field.getData().toString();
		}
		return broker;
	}

	protected String getSide(final IOIMessage message) {

		String side = NO_SIDE_STR;
		final IOIField field = message.getField(619);
		if (field != null) {
			// The field data must be an Integer: 1 gives B, 2 gives S, and any other value gives
			// X.
			switch (((Integer) field.getData())) {

			case 1:
				side = BUY_SIDE_STR;
				break;
			case 2:
				side = SELL_SIDE_STR;
				break;
			default:
				side = NO_SIDE_STR;
				break;
			}
		}
		return side;
	}

	protected boolean validIOI(final IOIMessage message) {

		// The result starts true and checks only ever clear it, so a null symbol still runs the
		// remaining checks and still returns false.
		boolean result = true;

		final int validUntilType = mmView.getViewOptions().getIOIOptions().getValidUntilType();

		final SymbolData currentSymbolData = mmView.getSymbolData();

		if (currentSymbolData == null) {
			result = false;
		}

		/*
		 * The ioi is only valid if its transType is not set to cancelled.
		 */
		final char transType = getTransType(message);
		if (transType == 'C') {
			result = false;
		}

		else {
			// Type 0 applies only the symbol and cancelled checks.
			if (validUntilType != 0) { // then
				// must
				// check
				// more
				// than
				// just
				// cancelled
				// transType

				// calculate currentTime
				final long currentTime = IOICollection.getInstance().calculateServerTime();

				// calculate the expire time
				final long expireTime = getExpireTime(message);

				// check Valid Until EOD/Expire
				if ((expireTime != 0) && (validUntilType == 1)) {// EOD/EXPIRE

					// For type 1, a message with no expire time (0) stays valid.
					if (currentTime > expireTime) {
						result = false;
					}
				}

				// Check Valid Until Minutes
				if (validUntilType == 2) {
					if (expireTime != 0) {
						final int minutes = mmView.getViewOptions().getIOIOptions().getMinutes();
						// MS_PER_MINUTE is a long, so the product is computed in long; 15 minutes
						// gives 900000 ms, and the message stays valid until 15 minutes past its
						// expire time.
						final long milliExpireTime = minutes * MS_PER_MINUTE;

						if (currentTime > (expireTime + milliExpireTime)) {
							result = false;
						}
					}
				} else if (validUntilType == 3) {
					final long sentTime = getTransTime(message);
					final int minutes = mmView.getViewOptions().getIOIOptions().getRecentMinutes();
					final long milliRecentTime = minutes * MS_PER_MINUTE;

					// For type 3 with 10 recent minutes, a message sent 11 minutes ago fails
					// because currentTime minus 600000 is later than sentTime. A missing trans
					// time (0) always fails this check unless the server time is 10 minutes or
					// less.
					if ((currentTime > expireTime) && (expireTime != 0)) {
						result = false;
					} else if ((currentTime - milliRecentTime) > sentTime) {
						result = false;
					}
				}
			}
		}
		return result;
	}

	public char getTransType(final IOIMessage message) {

		// A missing field leaves char 0, which never matches 'C'.
		char transType = 0;
		final IOIField field = message.getField(622);
		if (field != null) {
			transType = field.getData().toString().charAt(0);
		}
		return transType;
	}

	protected long getExpireTime(final IOIMessage message) {

		long time = 0;
		// The field is cast to a calendar field; 0 means no expire time, and validIOI treats that
		// as never expired.
		final IOIFieldCalendar field = (IOIFieldCalendar) message.getField(630);
		if (field != null) {
			time = field.getData().getTimeInMillis();
		}
		return time;
	}

	protected long getTransTime(final IOIMessage message) {

		long time = 0;
		final IOIFieldCalendar field = (IOIFieldCalendar) message.getField(629);
		if (field != null) {
			time = field.getData().getTimeInMillis();
		}
		return time;
	}

}
