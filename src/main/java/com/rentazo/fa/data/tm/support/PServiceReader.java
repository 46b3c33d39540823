/*
 * An actor for one service domain that links query requests to channel actors and passes the order
 * messages it receives on to every actor that sent it an accepted query request. An accepted
 * request makes its sender a listener, drops any subscription and registration, and registers the
 * request with the channel registry. A later Channels message replaces the channel set.
 * Subscribing sends LISTENER_ADD to each channel, and unsubscribing sends LISTENER_REMOVE. Each
 * service message becomes an optional begin, one add, update or remove per order message, and an
 * optional end, all broadcast to the listeners. A test main waits for accounts, then sends a
 * request and a subscribe.
 */
package com.rentazo.fa.data.tm.support;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.ActorRefFactory;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.OEAccountCollectionActor;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.debug.MarketLogin;
import com.rentazo.fa.data.tm.debug.OELogin;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.QueryId;
import com.rentazo.fa.data.tm.query.QueryRequests;
import com.rentazo.fa.data.tm.service.ServiceDomain;
import com.rentazo.fa.data.tm.service.ServiceInstruction;
import com.rentazo.fa.data.tm.service.ServiceMessage;
import com.rentazo.fa.data.tm.service.channel.ChannelRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class PServiceReader extends UntypedAbstractActor {

	public final static String START_CANCEL_TEST = "test.cancel.start";
	public final static String STOP_CANCEL_TEST = "test.cancel.stop";

	private final ServiceDomain serviceDomain;
	/**
	 * Holds every sender of a request that passed the checks in setQueryRequest; senders are only
	 * dropped when the actor stops.
	 */
	private final Set<ActorRef> listeners = new HashSet<>();
	/**
	 * Records whether channels should have this actor as a listener, so that setChannels can add
	 * it to channels that arrive after a subscribe.
	 */
	private boolean isSubscribed = false;
	/**
	 * Replaced as a whole by setChannels and emptied by unregister.
	 */
	private final Set<ActorRef> channels = Sets.newHashSet();

	public PServiceReader( final ServiceDomain serviceDomain ) {
		this.serviceDomain = serviceDomain;
	}

	@Override
	public void postStop() throws Exception {
		super.postStop();

		// Unsubscribe must run before unregister, because unregister empties the channel set and
		// the channels would then never get LISTENER_REMOVE.
		unsubscribe();
		unregister();
		listeners.clear();
		channels.clear();
	}

	private void unregister() {
		TMSystem.channelRegistry().tell( new ChannelRegistry.UnregisterChannelRequest( getSelf() ), getSelf() );
		// With the set empty, a subscribe sends nothing until a new Channels message arrives.
		channels.clear();
	}

	private void register( final AbstractQueryRequest queryRequest ) {
		TMSystem.channelRegistry().tell( new ChannelRegistry.RegisterChannelRequest( getSelf(), ImmutableList.of( queryRequest ) ), getSelf() );
	}

	@Override
	public void onReceive( final Object message ) throws Exception {
		if ( message.equals( ActorInfo.QUERY_SUBSCRIBE ) ) {
			subscribe();
		} else if ( message.equals( ActorInfo.QUERY_UNSUBSCRIBE ) ) {
			unsubscribe();
		} else if ( message.equals( ActorInfo.QUERY_REFRESH ) ) {
			refreshChannels();
		} else if ( message.equals( ActorInfo.CHANNEL_STOP ) ) {
			unsubscribeChannels();
		} else if ( message.equals( ActorInfo.CHANNEL_UNREGISTER ) ) {
			unregister();
		} else if ( message instanceof AbstractQueryRequest ) {
			// The sender of the request becomes a listener for all later broadcasts.
			setQueryRequest( ( AbstractQueryRequest )message, getSender() );
		} else if ( message instanceof ServiceMessage ) {
			handleMessages( ( ServiceMessage )message );
		} else if ( message instanceof ActorMessage ) {
			tellBroadcast( message );
		} else if ( message instanceof QueryId ) {
			System.out.format( "<%s> QUERY_ACK: %s%n", getClass().getSimpleName(), message.toString() );
		} else if ( message instanceof ChannelRegistry.Channels ) {
			setChannels( ( ChannelRegistry.Channels )message );
		} else {
			System.out.format( "<%s> Unknown message: type=%s, value=%s%n", getClass().getSimpleName(), message.getClass().getSimpleName(), message.toString() );
		}
	}

	private void setChannels( final ChannelRegistry.Channels channels ) {
		// If subscribed with channels {A,B} and Channels {B,C} arrives, A and B get
		// LISTENER_REMOVE and then B and C get LISTENER_ADD, so the actor never stays on a dropped
		// channel.
		if ( isSubscribed ) {
			unsubscribeChannels();
		}
		this.channels.clear();
		this.channels.addAll( channels );
		if ( isSubscribed ) {
			subscribeChannels();
		}
	}

	private void subscribeChannels() {
		for ( ActorRef channelRef : channels ) {
			channelRef.tell( ActorInfo.LISTENER_ADD, getSelf() );
		}
	}

	private void unsubscribeChannels() {
		for ( ActorRef channelRef : channels ) {
			channelRef.tell( ActorInfo.LISTENER_REMOVE, getSelf() );
		}
	}

	private void refreshChannels() {
		TMSystem.channelRegistry().tell( new ChannelRegistry.RefreshChannelRequest( getSelf(), serviceDomain ), getSelf() );
	}

	/**
	 * Each message has a single info value, so it adds a begin before its items or an end after
	 * them, never both, and listeners see them in that order.
	 */
	private void handleMessages( final ServiceMessage serviceMessages ) {
		switch ( serviceMessages.info() ) {
		case PORTFOLIO_QUERY_START:
		case PENDING_ORDER_QUERY_START:
		case POS_QUERY_START:
			tellBroadcast( ActorMessage.obtain( ActorInfo.ORDER_MESSAGE_BEGIN, serviceDomain ) );
			break;
		default:
			break;
		}
		ServiceInstruction instruction = serviceMessages.getServiceInstruction();
		// One instruction covers the whole batch; with any other instruction the order messages
		// are dropped.
		for ( OrderMessage orderMessage : serviceMessages ) {
			switch ( instruction ) {
			case ADD:
				addOrderMessage( orderMessage );
				break;
			case UPDATE:
				updateOrderMessage( orderMessage );
				break;
			case DELETE:
				removeOrderMessage( orderMessage );
				break;
			default:
				break;
			}
		}
		switch ( serviceMessages.info() ) {
		case PORTFOLIO_QUERY_COMPLETE:
		case PENDING_ORDER_QUERY_COMPLETE:
		case POS_QUERY_COMPLETE:
			tellBroadcast( ActorMessage.obtain( ActorInfo.ORDER_MESSAGE_END, serviceDomain ) );
			break;
		default:
			break;
		}
	}

	/**
	 * Each rejected request is only printed, so its sender is not added as a listener.
	 */
	private void setQueryRequest( final AbstractQueryRequest queryRequest, final ActorRef listener ) {
		if ( queryRequest == null ) {
			System.out.println( "queryRequest cannot be null." );
			return;
		}
		if ( queryRequest.getServiceDomain() != serviceDomain ) {
			System.out.println( "Query request service domain " + queryRequest.getServiceDomain() + " does not " + "match expected service domain " + serviceDomain );
			return;
		}
		if ( listener == null ) {
			System.out.println( "listener cannot be null." );
			return;
		}
		listeners.add( listener );

		// Any new request cancels the current subscription and channels, so callers must send
		// QUERY_SUBSCRIBE again. This can come before the new Channels message, because
		// setChannels subscribes late channels.
		unsubscribe();
		unregister();
		// A request with no accounts leaves the actor with no channels and no registration.
		if ( !Iterables.isEmpty( queryRequest.getAccounts() ) ) {
			register( queryRequest );
		}
	}

	private void subscribe() {
		// A repeated subscribe sends LISTENER_REMOVE and then LISTENER_ADD to each channel.
		if ( isSubscribed ) {
			unsubscribe();
		}
		isSubscribed = true;
		subscribeChannels();
	}

	private void unsubscribe() {
		isSubscribed = false;
		unsubscribeChannels();
	}

	private void addOrderMessage( final OrderMessage orderMessage ) {
		// Every listener gets the same message instance.
		ActorMessage actorMessage = ActorMessage.obtain( ActorInfo.ORDER_MESSAGE_ADD, orderMessage );
		for ( ActorRef listener : listeners ) {
			listener.tell( actorMessage, getSelf() );
		}
	}

	private void updateOrderMessage( final OrderMessage orderMessage ) {
		ActorMessage actorMessage = ActorMessage.obtain( ActorInfo.ORDER_MESSAGE_UPDATE, orderMessage );
		for ( ActorRef listener : listeners ) {
			listener.tell( actorMessage, getSelf() );
		}
	}

	private void removeOrderMessage( final OrderMessage orderMessage ) {
		ActorMessage actorMessage = ActorMessage.obtain( ActorInfo.ORDER_MESSAGE_REMOVE, orderMessage );
		for ( ActorRef listener : listeners ) {
			listener.tell( actorMessage, getSelf() );
		}
	}

	private void tellBroadcast( final Object actorMessage ) {
		for ( ActorRef listener : listeners ) {
			listener.tell( actorMessage, getSelf() );
		}
	}

	//---------- static constructors ----------//

	public static ActorRef create( final ServiceDomain serviceDomain ) {
		// Unlike createFrom, the actor name is built from the class alone and does not include the
		// service domain.
		return TMSystem.system().actorOf( Props.create( new PReaderCreator( serviceDomain ) ), PathId.fromClass( PServiceReader.class ).toAkkaUniqueId() );
	}

	public static ActorRef create( final ServiceDomain serviceDomain, final AbstractActor.ActorContext supervisorContext ) {
		// Created as a child of the given context, so it stops with that supervisor and postStop
		// cleans up there.
		return supervisorContext.actorOf( Props.create( new PReaderCreator( serviceDomain ) ), PathId.fromClass( PServiceReader.class ).toAkkaUniqueId() );
	}

	public static class PReaderCreator implements Creator<PServiceReader> {

		private final ServiceDomain serviceDomain;

		public PReaderCreator( final ServiceDomain serviceDomain ) {
			this.serviceDomain = serviceDomain;
		}

		@Override
		public PServiceReader create() throws Exception {
			return new PServiceReader( serviceDomain );
		}
	}
	
	//----------- alternate constructors ----------//

	/**
	 * @param actorRefFactory either an actor system or context
	 */
	public static ActorRef createFrom( ActorRefFactory actorRefFactory, ServiceDomain serviceDomain ) {
		// The name adds the service domain, so readers for different domains under one factory get
		// different names.
		return actorRefFactory.actorOf( Props.create( new PReaderCreator( serviceDomain ) ), PathId.fromClass( PServiceReader.class ).with( serviceDomain ).toAkkaUniqueId() );
	}

	/**
	 * Create a service reader for the given service domain from the actor system.
	 */
	public static ActorRef createFromSystem( final ServiceDomain serviceDomain ) {
		// Lives at the top level of the actor system, not under a supervisor.
		return createFrom( TMSystem.system(), serviceDomain );
	}

	//---------- main ----------//
	
	/**
	 * A simple argument-driven main to test service readers.
	 */
	public static void main(String[] args) {
		//init
		MarketLogin.loginOrElse(args, MarketLogin.SAVBETA);
		// Logs in with the arguments or falls back to the given defaults, and the service domain
		// is chosen the same way.
		OELogin.loginOrElse(args, OELogin.SAVOEDEV);
		ServiceDomain serviceDomain = ServiceDomain.fromArgsOrElse(args, ServiceDomain.PORTFOLIO);

		//connect
		TMSystem.system().actorOf(Props.create(TestActor.class, serviceDomain));
	}

	static class TestActor extends UntypedAbstractActor {

		/**
		 * Ensures the reader is created and queried only once, whatever later account messages
		 * arrive.
		 */
		private boolean isAccountsReceived = false;
		private final ServiceDomain serviceDomain;

		public TestActor(ServiceDomain serviceDomain) {
			this.serviceDomain = serviceDomain;

			//get accounts and subscribe to query data
			OEAccountCollection.OEAccountCollectionListener collectionListener = OEAccountCollectionActor.createOEAccountCollectionListener(getSelf());
			// The listener built for this actor is added to the shared collection so that account
			// messages come back to onReceive.
			OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
			//listen for future changes
			accountCollection.addOEAccountCollectionListener(collectionListener);
		}

		@Override
		public void onReceive(Object message) throws Exception {
			if (message instanceof OEAccountCollectionActor.CompleteOEMessageAccounts) {
				// Later account changes are ignored once a reader exists.
				if (isAccountsReceived) {
					return;
				}
				OEAccountCollectionActor.CompleteOEMessageAccounts accountsComplete = (OEAccountCollectionActor.CompleteOEMessageAccounts)message;
				// An empty set arrives before any accounts are known, so the actor keeps waiting.
				if (accountsComplete.isEmpty()) {
					return; //wait for accounts.
				}
				isAccountsReceived = true;
				// Each order message is turned into an Account and reduced to its number for the
				// default request.
				List<Integer> accounts = accountsComplete.stream().map(Account::fromOrderMessage).map(a -> a.getAccountNumber()).collect(Collectors.toList());
				//connect to query stream.
				ActorRef readerRef = PServiceReader.createFromSystem(serviceDomain);
				AbstractQueryRequest request = QueryRequests.defaultRequestFor(serviceDomain, accounts);
				// The request goes first so that this actor becomes a listener and the request is
				// registered. The subscribe then sets the flag, so channels that arrive later are
				// subscribed.
				readerRef.tell(request, getSelf());
				readerRef.tell(ActorInfo.QUERY_SUBSCRIBE, getSelf());
			} else {
				// All other messages, including the broadcasts from the reader, are printed.
				System.out.println(message.toString());
			}
		}
	}
}
