/*
 * Tracks, per symbol, which handlers want account entries pushed by the OE server. All handlers
 * for a symbol share one subscription object, so the server is asked to subscribe only when the
 * count reaches one, and the unsubscribe message goes out only when it falls back to zero. The
 * subscription object listens for OE message events, parses each entry, keeps those for its
 * symbol, records additions and forwards every match to its handlers. Later handlers get the
 * recorded additions replayed. The first server request waits for a HazySymbolListener to see
 * complete symbol data, and a message with ID 776 makes it resend.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.hazy.HazyParsedData;
import com.rentazo.fa.data.hazy.HazyParser;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HazyAccountSubscriptionManager
{
	protected static final boolean PRINT_SUBSCRIPTION_COUNT = true;

	protected static final boolean PRINT_MESSAGE_NOTIFICATIONS = true;

	/**
	 * One subscription object per symbol, created on first lookup and not removed by any code
	 * here; each object is also the monitor that guards its own listeners, count and recorded
	 * events.
	 */
	private static final Map<String, HazyAccountSubscription> symbolLocks = new Hashtable();

	private static final Logger log = LoggerFactory.getLogger( HazyAccountSubscriptionManager.class );

	/**
	 * Adds the handler under the symbol's lock; a handler already present is not added twice and
	 * the count is left unchanged.
	 */
	public static void subscribeSymbol( final String symbol, final HazyAccountMessageReceivedHandler listener )
	{
		final HazyAccountSubscription hazySubscription = getSubscriptionLock( symbol );
		if( hazySubscription != null )
		{
			synchronized( hazySubscription )
			{
				final int subscriptionCount = hazySubscription.incrementSubscription( listener );

				if( PRINT_SUBSCRIPTION_COUNT )
					log.debug( "Hazy Account subscribed: " + symbol + " count: " + subscriptionCount );

				if( subscriptionCount == 1 ) // only send subscription request to OE server if this is the first request for this symbol
				{
					if( PRINT_SUBSCRIPTION_COUNT )
						log.debug( "Hazy Account subscribing to OE server for symbol: " + symbol + " count: " + subscriptionCount );
					EventRegistry.addListener( "OEMessageReceivedEvent", OEMessageReceivedListener.newListener( hazySubscription, hazySubscription ) );
					// When the server is down the handler is taken out again and the event
					// listener dropped, so the count returns to zero and a later subscribe starts
					// over from the first-handler path.
					if( OEServerConnection.isConnected() )
						doSubscribeSymbol( symbol );
					else
					{
						log.debug( "Error: Hazy Account can't subscribe to symbol: " + symbol + ". OE Server not connected." );
						hazySubscription.decrementSubscription( listener );
						EventRegistry.removeListener( "OEMessageReceivedEvent", hazySubscription );
					}
				}
				else
				{
					// A second or later handler joins after entries may already have arrived, so
					// the recorded additions are replayed to it alone to bring it up to date.
					hazySubscription.playbackEvents( listener );
				}
			}
		}
	}

	protected static String HAZY_ACCOUNT = "HazyAccount";

	/**
	 * Sending is deferred: a fresh HazySymbolListener is attached to the master portfolio for this
	 * symbol and sends the subscription message once the symbol data reports its request complete.
	 */
	private static void doSubscribeSymbol( final String symbol )
	{
		final HazySymbolListener listener = new HazySymbolListener();
		UserData.getMasterUser().getPortfolio().addSymbolChangedListener( new SymbologyInfo( symbol ), listener );
	}

	/**
	 * Removes the handler under the symbol's lock; only when the count reaches zero are the event
	 * listener and the recording dropped.
	 */
	public static void unsubscribeSymbol( final String symbol, final HazyAccountMessageReceivedHandler listener )
	{
		final HazyAccountSubscription hazySubscription = getSubscriptionLock( symbol );
		if( hazySubscription != null )
		{
			synchronized( hazySubscription )
			{
				final int curCount = hazySubscription.decrementSubscription( listener );

				if( PRINT_SUBSCRIPTION_COUNT )
					log.debug( "Hazy Account unsubscribed: " + symbol + " count: " + curCount );

				if( curCount <= 0 ) // only send unsubscription request to OE server when there is no longer any need for this symbol
				{
					if( curCount < 0 )
					{
						log.debug( "Error: Hazy Account undersubscribed for symbol: " + symbol + " count: " + curCount );
					}
					else
					{

						if( PRINT_SUBSCRIPTION_COUNT )
							log.debug( "Hazy Account unsubscribing from OE server for symbol: " + symbol + " count: " + curCount );

						EventRegistry.removeListener( "OEMessageReceivedEvent", hazySubscription );
						// Clearing here means a future first subscriber starts with no stale
						// additions to replay.
						hazySubscription.clearRecordedEvents();
						if( OEServerConnection.isConnected() )
						{
							// A message with ID 372 carrying the ID number, this connection's ID,
							// the symbol and its exchange field; it is sent only while connected.
							final OEMessage hazyMessage = OEMessageFactory.createOEMessage( 372 );
							hazyMessage.addField( OESettingsData.getIDNum() );
							hazyMessage.addField( new OEFieldLong( 51, OEServerConnection.getConnectionID() ) );

							hazyMessage.addField( new OEFieldString( 19, symbol ) );
							hazyMessage.addField( OEUtil.createFieldExchange( symbol ) );

							OEServerConnection.sendMessage( hazyMessage );
						}
					}
				}
			}
		}
	}

	/**
	 * Checks this exact handler with List.contains, so equals decides; looking up an unknown
	 * symbol still creates its map entry.
	 */
	public static boolean isSubscribed( final String symbol, final HazyAccountMessageReceivedHandler hazyAccountMessageHandler )
	{
		boolean isSubscribed = false;
		final HazyAccountSubscription hazySubscription = getSubscriptionLock( symbol );
		if( hazySubscription != null )
		{
			synchronized( hazySubscription )
			{
				isSubscribed = hazySubscription.isSubscribed( hazyAccountMessageHandler );
			}
		}

		return isSubscribed;
	}

	public static void playbackRecordedEvents( final String symbol, final HazyAccountMessageReceivedHandler listener )
	{
		final HazyAccountSubscription hazySubscription = getSubscriptionLock( symbol );
		if( hazySubscription != null )
		{
			synchronized( hazySubscription )
			{
				hazySubscription.playbackEvents( listener );
			}
		}
	}

	/**
	 * Returns null for a null symbol, which makes every public method above a no-op; the map lock
	 * makes check-and-create atomic, so concurrent callers for one symbol get the same object.
	 */
	private static HazyAccountSubscription getSubscriptionLock( final String symbol )
	{
		HazyAccountSubscription subscriptionLock = null;
		if( symbol != null )
		{
			synchronized( symbolLocks )
			{
				subscriptionLock = symbolLocks.get( symbol );
				if( subscriptionLock == null )
				{
					subscriptionLock = new HazyAccountSubscription( symbol );
					symbolLocks.put( symbol, subscriptionLock );
				}
			}
		}
		return subscriptionLock;
	}

	public static void printAll()
	{
		StringOut.println( dumpAll() );
	}

	/**
	 * True once any symbol has been looked up, even if its count is back at zero, because entries
	 * stay in the map.
	 */
	public static boolean hasHazySubscriptions()
	{
		return symbolLocks.size() > 0;
	}

	public static String dumpAll()
	{
		final StringBuffer buf = new StringBuffer();
		buf.append( "\n==================== START Hazy Account Subscriptions ===========================\n" );
		synchronized( symbolLocks )
		{
			for( final HazyAccountSubscription hazySubscription : symbolLocks.values() )
			{
				buf.append( hazySubscription.toString() + "\n" );
			}
		}
		buf.append( "\n===================== END Hazy Account Subscriptions ==============================\n" );
		return buf.toString();
	}

	/**
	 * Per-symbol state plus the OE message handler; count is raised and lowered together with the
	 * listener list, so it tracks that list's size.
	 */
	static class HazyAccountSubscription implements OEMessageReceivedHandler<OEMessageReceivedEvent>
	{
		static final String ADD_ACTION = "Add";

		private final String symbol;

		private int count;

		private final List<HazyAccountMessageReceivedHandler> listeners = new Vector();

		//String is message in format: symbol~side~account~action
		private final Collection<String> recordedEvents = new Vector();

		HazyAccountSubscription( final String symbol )
		{
			this.symbol = symbol;
			this.count = 0;
		}

		/**
		 * Returns the count after the call; for example handlers A then B give 1 and 2, and A
		 * again logs an exception and returns 2.
		 */
		int incrementSubscription( final HazyAccountMessageReceivedHandler listener )
		{
			if( listeners.contains( listener ) )
			{
				StringOut.printException( new Exception( "Error: Hazy Account Subscriptions for symbol: " + symbol + " are oversubscribed. Count: " + count ) );
			}
			else
			{
				listeners.add( listener );
				count++;
			}

			return count;
		}

		/**
		 * A handler that is not in the list is logged and the count is returned unchanged, so a
		 * stray unsubscribe cannot push the count down.
		 */
		int decrementSubscription( final HazyAccountMessageReceivedHandler listener )
		{
			if( !listeners.remove( listener ) )
			{
				StringOut.printException( new Exception( "Error: Hazy Account Subscriptions for symbol: " + symbol + " are undersubscribed. (Listener missing) Count: " + count ) );
			}
			else
			{
				count--;
			}
			return count;
		}

		boolean isSubscribed( final HazyAccountMessageReceivedHandler listener )
		{
			return listeners.contains( listener );
		}

		String getSymbol()
		{
			return this.symbol;
		}

		/**
		 * Only IDs 370 and 776 are acted on; any other message is ignored.
		 */
		public void handleMessage( final OEMessageReceivedEvent event )
		{
			final OEMessage message = event.getMessage();
			if( message != null )
			{
				switch( message.getID() )
				{
				case 370:
					// Each field 371 holds one entry; every entry is parsed and matched on its
					// own.
					final Vector<? extends OEField> hazyVector = message.findFieldsVector( 371 );
					for( int j = 0; j < hazyVector.size(); j++ )
					{
						final OEFieldString hazyField = (OEFieldString) hazyVector.get( j );
						if( hazyField != null )
						{
							final HazyParsedData hazyData = HazyParser.parseHazySymbol( hazyField );
							// The entry's symbol is compared, ignoring case, with the portfolio's
							// display symbol, or the symbology display string when the portfolio
							// lacks this symbol, or the raw symbol when that string is null or
							// empty.
							String mmSymbol = getSymbol();
							final SymbolData mmSymbolData = UserData.getMasterUser().getPortfolio().getSymbol( new SymbologyInfo( mmSymbol ) );
							if( mmSymbolData != null )
							{
								mmSymbol = mmSymbolData.getRentazoSymbol();
							}
							else
							{
								final SymbologyInfo symbologyInfo = new SymbologyInfo( mmSymbol );
								final String symbologyString = symbologyInfo.getDisplayString();
								if( symbologyString != null && symbologyString.length() > 0 )
									mmSymbol = symbologyString;
							}
							String matchString = hazyData.getSymbol();
							if( matchString.equalsIgnoreCase( mmSymbol ) )
							{
								final String addRemove = hazyData.getAction();
								if( addRemove.toUpperCase().charAt( 0 ) == 'A' ) // only additions are recorded for later playback
								{
									final String hazyFieldString = hazyField.getString();
									// handleMessage runs without the caller's lock, so the monitor
									// used by subscribe and playback is taken before the recording
									// is changed.
									synchronized( this )
									{
										// The raw field text is stored; playbackEvents splits it
										// on "~" into four tokens, so the stored form must keep
										// that layout.
										recordedEvents.add( hazyFieldString );
										log.debug( "Hazy Account recorded addition: " + hazyFieldString + "\nrecorded events: " + recordedEvents );
									}
								}

								// Matched entries are forwarded whether they add or remove; the
								// action text is passed through unchanged.
								notifyListeners( hazyData.getSymbol(), hazyData.getSide(), hazyData.getAccount(), addRemove );
							}
						}
					}
					break;
				case 776:
					oeResubscribe();
					break;
				}
			}
		}

		/**
		 * Rebuilds the subscription message from current portfolio data; nothing is sent if the
		 * portfolio no longer holds the symbol.
		 */
		private void oeResubscribe()
		{
			final SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol( new SymbologyInfo( symbol ) );
			if( symbolData != null )
			{
				final OEMessage hazyMessage = generateHazySubscriptionMessage( symbolData );
				OEServerConnection.sendMessage( hazyMessage );
			}
		}

		void notifyListeners( final String symbol, final String side, final String idText, final String action )
		{
			if( PRINT_MESSAGE_NOTIFICATIONS )
				log.debug( "Hazy Account notification for symbol: " + symbol + " # listeners:" + listeners.size() );
			for( int i = 0; i < listeners.size(); i++ )
			{
				final HazyAccountMessageReceivedHandler listener = listeners.get( i );

				if( PRINT_MESSAGE_NOTIFICATIONS )
				{
					log.debug( "Hazy Account notifying symbol:" + symbol + " side:" + side + " text:"
							+ idText + " action:" + action + " listener:" + listener );
				}
				listener.handleMessage( symbol, side, idText, action );
			}
		}

		/**
		 * Replays to one handler only; both shown callers hold this object's lock while it
		 * iterates. For example "AAA~S~X1~Add" becomes handleMessage("AAA", "S", "X1", "Add").
		 */
		void playbackEvents( final HazyAccountMessageReceivedHandler listener )
		{
			if( PRINT_MESSAGE_NOTIFICATIONS )
				log.debug( "Hazy Account playback notification. # recorded events: " + recordedEvents.size() );

			for( final String recordedEvent : recordedEvents )
			{
				final String[] tokens = recordedEvent.split( "~" );
				// Checked only when assertions are enabled; otherwise a short entry fails when its
				// tokens are read.
				assert tokens != null && tokens.length == 4 : "invalid format for recorded event: " + recordedEvent;
				final String symStr = tokens[0];
				final String side = tokens[1];
				final String idText = tokens[2];
				final String action = tokens[3];
				if( PRINT_MESSAGE_NOTIFICATIONS )
				{
					log.debug( "Hazy Account (playback notification) symbol:" + symbol + " side:" + side + " text:"
							+ idText + " action:" + action + " listener:" + listener );
				}
				listener.handleMessage( symStr, side, idText, action );
			}
		}

		void clearRecordedEvents()
		{
			recordedEvents.clear();
		}

		public String toString()
		{
			final StringBuilder buffer = new StringBuilder();
			buffer.append( "Symbol: " ).append( symbol );
			buffer.append( ", count:" ).append( count );
			buffer.append( ", listeners: " ).append( listeners.size() );
			buffer.append( ", recorded events: " ).append( recordedEvents.size() ).append( " -> " ).append( recordedEvents );

			return buffer.toString();
		}

	}


	/**
	 * Builds the ID 370 subscription message, or returns null for null data. The base, country and
	 * type fields are added only when the symbol's TSymInfo is present. Both the display symbol
	 * (field 19) and the subscribed symbology string (field 570) are sent. The initial subscribe
	 * path and the resend on message 776 both use it.
	 */
	static OEMessage generateHazySubscriptionMessage( final SymbolData symbolData )
	{
		OEMessage hazyMessage = null;
		if( symbolData != null )
		{
			final String symbol = symbolData.getSymbologyInfo().getSubscribedString();
			hazyMessage = OEMessageFactory.createOEMessage( 370 );
			final String displaySymbol = symbolData.getRentazoSymbol();
			final int exchange = symbolData.getExchangeInt();

			if( symbolData.getTSymInfo() != null )
			{
				final int countryCode = symbolData.getTSymInfo().getCountry();

				final int type = symbolData.getTSymInfo().getType();
				final int base = symbolData.getTSymInfo().getBase();
				hazyMessage.addField( new OEFieldLong( 350, base ) );
				hazyMessage.addField( new OEFieldLong( 591, countryCode ) );
				hazyMessage.addField( new OEFieldLong( 590, type ) );
			}


			hazyMessage.addField( new OEFieldLong( 29, exchange ) );
			hazyMessage.addField( OESettingsData.getIDNum() );
			hazyMessage.addField( new OEFieldLong( 51, OEServerConnection.getConnectionID() ) );

			hazyMessage.addField( new OEFieldString( 19, displaySymbol ) );
			hazyMessage.addField( new OEFieldString( 570, symbol ) );
		}

		return hazyMessage;
	}

}
