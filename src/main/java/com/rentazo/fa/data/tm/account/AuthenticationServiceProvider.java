/*
 * Keeps the latest authentication state (connection name, user id, active service and login
 * result) inside one typed actor and passes it on to two kinds of listeners: typed listeners,
 * which are called directly, and ActorRefs, which are sent messages. OE server messages reach
 * handleMessage, which starts lookups as futures on the TMSystem dispatcher and pipes their
 * results back to this actor. onReceive then stores each result and notifies both listener sets. A
 * newly added listener is immediately sent the stored state. Adding the first listener of either
 * kind sends STARTUP to self, and removing the last one sends SHUTDOWN. The shared instance is
 * created lazily by a holder class.
 */
package com.rentazo.fa.data.tm.account;

import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.dispatch.Futures;
import akka.dispatch.Recover;
import akka.pattern.Patterns;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.oe.AggregationGroupList;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.connection.OEAuthenticationHelper;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.service.AbstractOEMessageHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.StringOut;

import java.util.Set;
import java.util.concurrent.Callable;

import scala.concurrent.Future;

/**
 * The {@link AuthenticationProvider} implementation.
 * <p>
 * This receives the {@link OEMessageReceivedEvent} events and makes them available to the {@link AuthenticationProvider} and
 * {@link AuthenticationMessageListener}s of this service.
 */
public class AuthenticationServiceProvider extends AbstractOEMessageHandler implements AuthenticationProvider {
	/**
	 * The typed {@link AuthenticationMessageListener}s currently listening for events from this.
	 */
	private final Set<AuthenticationMessageListener> typedListeners = Sets.newHashSet();
	/**
	 * The {@link ActorRef}s currently listening for events from this.
	 */
	private final Set<ActorRef> untypedListeners = Sets.newHashSet();
	/**
	 * Tells whether a ConnectionName has arrived since the last disconnect or logon failure, so
	 * that only the first one after those reports the connection as newly opened.
	 */
	private boolean isConnected = false;
	/**
	 * Each Optional stays absent until its piped result arrives. Disconnects never reset them, so
	 * later listeners are sent the last known values.
	 */
	private Optional<ConnectionName> connectionName = Optional.absent();
	private Optional<UserId> userId = Optional.absent();
	private Optional<CurrentService> currentService = Optional.absent();
	private Optional<ConnectionAuthenticated> connectionAuthenticated = Optional.absent();

	@Override
	public void preStart() {
	}

	@Override
	public void postStop() {
		super.postStop();

		this.typedListeners.clear();
		this.untypedListeners.clear();
	}

	/**
	 * Handles the messages sent to this actor.
	 */
	@Override
	public void onReceive(Object message, ActorRef sender) {
		boolean isConnectionOpened;

		// Results piped back from the futures started in handleMessage and startConnection arrive
		// here as these wrapper types. Each one is stored before listeners are notified, so
		// listeners that join later can be sent it too.
		if (message instanceof ConnectionName) {
			ConnectionName connectionName = (ConnectionName) message;
			this.connectionName = Optional.fromNullable(connectionName);
			isConnectionOpened = false;
			// Example: after a type 7 disconnect isConnected is false, so the next ConnectionName
			// is reported with opened true. A second ConnectionName without a disconnect in
			// between is reported with false.
			if (!isConnected) {
				isConnectionOpened = true;
				this.isConnected = true;
			}
			notifyConnectionName(connectionName, isConnectionOpened);
		} else if (message instanceof UserId) {
			UserId userId = (UserId) message;
			this.userId = Optional.fromNullable(userId);
			notifyUserId(userId);
		} else if (message instanceof CurrentService) {
			CurrentService currentService = (CurrentService) message;
			this.currentService = Optional.fromNullable(currentService);
			notifyCurrentService(currentService);
		} else if (message instanceof ConnectionAuthenticated) {
			ConnectionAuthenticated connectionAuthenticated = (ConnectionAuthenticated) message;
			this.connectionAuthenticated = Optional.fromNullable(connectionAuthenticated);
			notifyConnectionStart(connectionAuthenticated);
		} else if (message instanceof ActorInfo) {
			// The sender of an ActorInfo is the actor that gets added or removed as an untyped
			// listener.
			routeInfo((ActorInfo) message, sender);
		} else {
			// Messages of any other type are only logged and otherwise dropped.
			StringOut.println(AuthenticationServiceProvider.class.getSimpleName() + " Unknown Message: "
					+ message.getClass().getSimpleName() + " -- " + message.toString());
		}
	}

	@Override
	public void handleMessage(final OEMessageReceivedEvent event) {
		OEMessage message = event.getMessage();

		int type = message.getID();

		switch (type) {
		case 52: // service connect
			// The service lookup runs on the dispatcher, not in the actor. Piping its result to
			// self means the fields are written only in onReceive, one message at a time.
			Future<CurrentService> currentServiceFuture = fireUpdateService();
			Patterns.pipe(currentServiceFuture, TMSystem.dispatcher()).to(getSelf());

			// Only untyped listeners hear of the opening, and they hear of it at once, before the
			// service result has arrived.
			notifyConnectionOpened(ActorInfo.OE_SERVICE_CONNECT);
			break;

		case 5632: // user info
			notifyUserInfoReceived(message);
			break;

		case 65: // logon done
			// Both lookups run concurrently, so ConnectionName and UserId can reach onReceive in
			// either order.
			Future<ConnectionName> connectionNameFuture = fireConnectionName();
			Future<UserId> requestUserInfoFuture = fireRequestUserInfo();
			Patterns.pipe(connectionNameFuture, TMSystem.dispatcher()).to(getSelf());
			Patterns.pipe(requestUserInfoFuture, TMSystem.dispatcher()).to(getSelf());

			notifyConnectionOpened(ActorInfo.OE_LOGON_DONE);
			break;

		case 7: // means disconnection
			// With the flag cleared, the next ConnectionName counts as a fresh opening. The stored
			// values are left in place.
			this.isConnected = false;
			notifyConnectionClosed(ActorInfo.OE_DISCONNECTED);
			break;

		case 61701: // logon failed
			this.isConnected = false;
			notifyConnectionClosed(ActorInfo.OE_LOGON_FAIL);
			break;

		case 4688: // aggregation groups
			notifyAccountGroupsReceived(message);
			break;

		// Message ids not listed above are ignored.
		default:
			break;
		}
	}

	private void routeInfo(ActorInfo actorInfo, ActorRef sender) {
		switch (actorInfo) {
		case LISTENER_ADD:
			addUntypedListener(sender);
			break;
		case LISTENER_REMOVE:
			removeUntypedListener(sender);
			break;

		default:
			// Any other ActorInfo, including the STARTUP and SHUTDOWN this class sends to itself,
			// is passed to the parent handler.
			super.onReceive(actorInfo, sender);
			break;
		}
	}

	private void removeUntypedListener(ActorRef listener) {
		// Removing a listener that is not in the set does nothing. SHUTDOWN is sent only once both
		// sets are empty.
		if (this.untypedListeners.remove(listener)) {
			if (this.untypedListeners.isEmpty() && this.typedListeners.isEmpty()) {
				getSelf().tell(ActorInfo.SHUTDOWN, getSelf());
			}
		}
	}

	private void addUntypedListener(ActorRef listener) {
		// A duplicate add changes nothing and sends nothing again. STARTUP is sent only when this
		// listener is the very first of either kind, meaning this set now has one entry and the
		// typed set is empty.
		if (this.untypedListeners.add(listener)) {
			if (this.untypedListeners.size() == 1 && this.typedListeners.isEmpty()) {
				getSelf().tell(ActorInfo.STARTUP, getSelf());
			}

			updateListenerRef(listener);
		}
	}

	@Override
	public void addListener(AuthenticationMessageListener listener) {
		// Same rule as for untyped listeners: a duplicate is ignored, and STARTUP is sent only for
		// the first listener across both sets.
		if (this.typedListeners.add(listener)) {
			if (this.typedListeners.size() == 1 && this.untypedListeners.isEmpty()) {
				getSelf().tell(ActorInfo.STARTUP, getSelf());
			}
			updateListener(listener);
		}
	}

	@Override
	public void removeListener(AuthenticationMessageListener listener) {
		if (this.typedListeners.remove(listener)) {
			if (this.typedListeners.isEmpty() && this.untypedListeners.isEmpty()) {
				getSelf().tell(ActorInfo.SHUTDOWN, getSelf());
			}
		}
	}

	/**
	 * Sends the stored state to a typed listener that has just been added. Connection opened is
	 * always passed as false, and the user id is not sent.
	 */
	private void updateListener(AuthenticationMessageListener listener) {
		if (this.connectionName.isPresent()) {
			listener.setConnectionName(this.connectionName.get().toString(), false);
		}

		if (this.userId.isPresent()) {
			// the user id is only sent to untyped listeners
		}

		if (this.currentService.isPresent()) {
			listener.setCurrentService(this.currentService.get());
		}

		if (this.connectionAuthenticated.isPresent()) {
			listener.setConnectionAuthenticated(this.connectionAuthenticated.get());
		}
	}
	
	/**
	 * Sends every stored value to a new ActorRef listener as its own message, in the order name,
	 * user id, service, authentication.
	 */
	private void updateListenerRef(ActorRef listener) {
		if (this.connectionName.isPresent()) {
			listener.tell(this.connectionName.get(), getSelf());
		}
		
		if (this.userId.isPresent()) {
			listener.tell(this.userId.get(), getSelf());
		}
		
		if (this.currentService.isPresent()) {
			listener.tell(this.currentService.get(), getSelf());
		}
		
		if (this.connectionAuthenticated.isPresent()) {
			listener.tell(this.connectionAuthenticated.get(), getSelf());
		}
	}

	@Override
	public void startConnection(OELogin oeLogin) {
		// If the connect future fails, the recovery turns the failure into
		// ConnectionAuthenticated(false). Listeners therefore always get a result, which comes
		// back through onReceive like a successful one.
		Future<ConnectionAuthenticated> startConnectionFuture = fireStartConnection(oeLogin).recover(
				new Recover<ConnectionAuthenticated>() {
					@Override
					public ConnectionAuthenticated recover(Throwable problem) {
						StringOut.println(AuthenticationServiceProvider.class.getSimpleName()
								+ " Connection failed: " + problem);
						return new ConnectionAuthenticated(false);
					}
				}, TMSystem.dispatcher());
		Patterns.pipe(startConnectionFuture, TMSystem.dispatcher()).to(getSelf());
	}

	@Override
	public void stopConnection() {
	}

	/**
	 * Typed listeners get the name as a String along with the opened flag. Actor listeners get the
	 * ConnectionName object itself and no flag.
	 */
	private void notifyConnectionName(ConnectionName connectionName, boolean connectionOpened) {
		for (AuthenticationMessageListener listener : this.typedListeners) {
			listener.setConnectionName(connectionName.toString(), connectionOpened);
		}

		for (ActorRef listenerRef : this.untypedListeners) {
			listenerRef.tell(connectionName, getSelf());
		}
	}

	/**
	 * Only actor listeners receive the user id.
	 */
	private void notifyUserId(UserId userId) {
		// this omitted in typed listeners
		for (ActorRef listenerRef : this.untypedListeners) {
			listenerRef.tell(userId, getSelf());
		}
	}

	private void notifyCurrentService(CurrentService currentService) {
		for (AuthenticationMessageListener listener : this.typedListeners) {
			listener.setCurrentService(currentService);
		}

		for (ActorRef listenerRef : this.untypedListeners) {
			listenerRef.tell(currentService, getSelf());
		}
	}

	/**
	 * Typed listeners get a plain close call and no reason. Actor listeners get the ActorInfo,
	 * which tells a disconnect apart from a logon failure.
	 */
	private void notifyConnectionClosed(ActorInfo actorInfo) {
		for (AuthenticationMessageListener listener : this.typedListeners) {
			listener.setConnectionClosed();
		}

		for (ActorRef listenerRef : this.untypedListeners) {
			listenerRef.tell(actorInfo, getSelf());
		}
	}

	private void notifyConnectionOpened(ActorInfo actorInfo) {
		// this omitted in typed listeners
		for (ActorRef listenerRef : this.untypedListeners) {
			listenerRef.tell(actorInfo, getSelf());
		}
	}
	
	/**
	 * Both kinds of listener receive the raw user info OEMessage unchanged.
	 */
	private void notifyUserInfoReceived(OEMessage message) {
		for (AuthenticationMessageListener listener : this.typedListeners) {
			listener.setUserInfo(message);
		}

		for (ActorRef listenerRef : this.untypedListeners) {
			listenerRef.tell(message, getSelf());
		}
	}

	/**
	 * The message is parsed once, and the same AggregationGroupList object is sent to every actor
	 * listener.
	 */
	private void notifyAccountGroupsReceived(OEMessage message) {
		// only untyped listeners are notified
		AggregationGroupList aggregationGroups = AggregationGroupList
				.fromOrderMessage(message);
		for (ActorRef listenerRef : this.untypedListeners) {
			listenerRef.tell(aggregationGroups, getSelf());
		}
	}

	/**
	 * Notify all listeners that a connection has started with the given results.
	 * 
	 * @param connectionAuthenticated
	 *            the connection result.
	 */
	private void notifyConnectionStart(ConnectionAuthenticated connectionAuthenticated) {
		// Typed listeners are called before actor listeners are sent a message, the same order
		// every notify method here uses.
		for (AuthenticationMessageListener listener : this.typedListeners) {
			listener.setConnectionAuthenticated(connectionAuthenticated);
		}

		for (ActorRef listenerRef : this.untypedListeners) {
			listenerRef.tell(connectionAuthenticated, getSelf());
		}
	}

	@Override
	public String getServiceEventKey() {
		// The key is the name of the event type that handleMessage consumes.
		return "OEMessageReceivedEvent";
	}

	/**
	 * Provides the {@code ActorRef} of the given typed actor. Requires {@code TMSystem.system()} to be defined.
	 * 
	 * @param authenticationProvider
	 *            the actor
	 * @return the ActorRef of the {@link AuthenticationDataProvider}
	 */
	static ActorRef getActorRef(AuthenticationDataProvider authenticationProvider) {
		// Looks up the ActorRef behind a typed actor proxy in the TMSystem actor system.
		return TypedActor.get(TMSystem.system()).getActorRefFor(authenticationProvider);
	}

	/**
	 * Fires off a request to determine the connection name for OE via the server, run on {@link TMSystem#dispatcher()}.
	 * 
	 * @return the future result
	 * @see #fireRequestUserInfo()
	 */
	static Future<ConnectionName> fireConnectionName() {
		return Futures.future(new Callable<ConnectionName>() {

			@Override
			public ConnectionName call() throws Exception {
				// The name is read from OEServerConnection when the future runs, not when it is
				// created.
				return new ConnectionName(OEServerConnection.getNServerConnectionName());
			}
		}, TMSystem.dispatcher());
	}

	/**
	 * Fires off a request for the user info of the OE user via the server, run on {@link TMSystem#dispatcher()}.
	 * 
	 * @return the future result holding the user id
	 * @see #fireConnectionName()
	 */
	static Future<UserId> fireRequestUserInfo() {
		return Futures.future(new Callable<UserId>() {

			@Override
			public UserId call() throws Exception {
				// The id is read once and used both as the request field and in the returned
				// UserId, so the two always match.
				String userId = OEServerConnection.getOEUserID();
				OEServerConnection.requestUserInfo(new OEFieldString(5890, userId));
				return new UserId(userId);
			}
		}, TMSystem.dispatcher());
	}

	static Future<CurrentService> fireUpdateService() {
		return Futures.future(new Callable<CurrentService>() {

			@Override
			public CurrentService call() throws Exception {
				OrderEntryDefaults globalDefaults = OESettingsData.getDefaults();
				// The services key taken from the global defaults decides which active service
				// message is fetched.
				String serviceProp = globalDefaults.getProperty(null, "oe.key.services");
				OEMessage currentService = OEServerConnection.getActiveService(serviceProp);
				return new CurrentService(currentService);
			}
		}, TMSystem.dispatcher());
	}

	/**
	 * Connects and logs in to the OE server of the given login, waiting up to 15 seconds for the login to complete.
	 * 
	 * @param oeLogin
	 *            the login details
	 * @return the future result of the authentication
	 */
	static Future<ConnectionAuthenticated> fireStartConnection(OELogin oeLogin) {
		return Futures.future(new Callable<ConnectionAuthenticated>() {

			@Override
			public ConnectionAuthenticated call() throws Exception {
				String server = oeLogin.getAddress();
				int port = oeLogin.getPort();
				String user = oeLogin.getUsername();
				String password = oeLogin.getPassword();

				boolean authenticated = false;

				// A login is sent on the new connection. The code waits for completion only if
				// sendLogin returns true; otherwise the result is false. Any exception fails the
				// future, which startConnection then recovers.
				NServerConnection connection = OEServerConnection.createConnection(server, port);

				// OEFieldPassword takes the password as a char array.
				OEFieldPassword oePassword = new OEFieldPassword(password.toCharArray());
				boolean connected = OEServerConnection.sendLogin(connection, user, oePassword,
						OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR);
				if (connected) {
					final long timeout = 15000;
					authenticated = OEAuthenticationHelper.waitForLogin(timeout);
				}
				return new ConnectionAuthenticated(authenticated);
			}
		}, TMSystem.dispatcher());
	}

	/**
	 * Simply holds a user id.
	 * <p/>
	 * Convenience wrapper to make type system safer.
	 */
	static class UserId {
		/**
		 * This holds the id exactly as OEServerConnection returned it, and toString gives back
		 * that same String.
		 */
		final String userId;

		public UserId(String userId) {
			this.userId = userId;
		}

		@Override
		public String toString() {
			return this.userId;
		}
	}

	/**
	 * Simply holds a name.
	 * <p/>
	 * Convenience wrapper to make type system safer.
	 */
	public static class ConnectionName {
		/**
		 * notifyConnectionName and updateListener pass this String to typed listeners through
		 * toString.
		 */
		final String connectionName;

		public ConnectionName(String connectionName) {
			this.connectionName = connectionName;
		}

		@Override
		public String toString() {
			return this.connectionName;
		}
	}

	public static class CurrentService {
		/**
		 * Holds the active service OEMessage that fireUpdateService fetched.
		 */
		final OEMessage serviceMessage;

		public CurrentService(OEMessage serviceMessage) {
			this.serviceMessage = serviceMessage;
		}

		public OEMessage getServiceMessage() {
			return this.serviceMessage;
		}

		@Override
		public String toString() {
			return this.serviceMessage.toString(2);
		}
	}

	public static class ConnectionAuthenticated {
		/**
		 * True only if sendLogin succeeded and waitForLogin then returned true within the timeout.
		 */
		final boolean authenticated;

		public ConnectionAuthenticated(boolean authenticated) {
			this.authenticated = authenticated;
		}

		/**
		 * @return whether the connection was authenticated.
		 */
		public boolean isAuthenticated() {
			return this.authenticated;
		}

	}

	public static class UserAuthenticationData {
		final String server;
		final int port;
		final String user;
		final String password;

		public UserAuthenticationData(String server, int port, String user, String password) {
			this.server = server;
			this.port = port;
			this.user = user;
			this.password = password;
		}
	}

	public static void main(String[] args) {
		MarketLogin.loginOrElse(args, MarketLogin.MOCK_LOGIN);
		OELogin.loginOrElse(args, OELogin.SAVOEDEV);
	}

	/**
	 * This method and authenticationProvider share one instance, and whichever is called first
	 * creates it. TMSystem.system() must already exist.
	 */
	public static ActorRef authenticationProviderRef() {
		return TypedActor.get(TMSystem.system()).getActorRefFor(LazyAuthenticationInstance.authenticationProvider);
	}

	public static AuthenticationProvider authenticationProvider() {
		return LazyAuthenticationInstance.authenticationProvider;
	}

	private static class LazyAuthenticationInstance {
		/**
		 * The holder class is initialised when this field is first read, and JVM class
		 * initialisation creates it exactly once. The actor is named with the simple class name.
		 */
		static final AuthenticationProvider authenticationProvider = TypedActor.get(TMSystem.system())
				.typedActorOf(
						new TypedProps<>(AuthenticationProvider.class, AuthenticationServiceProvider.class),
						AuthenticationServiceProvider.class.getSimpleName());
	}
}
