package com.rentazo.fa.data.tm.support;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.TypedActor;
import akka.actor.UntypedAbstractActor;
import akka.japi.Creator;

import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.Account;
import com.rentazo.fa.data.tm.account.AccountService;
import com.rentazo.fa.data.tm.account.OEAccountCollectionActor;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.query.QueryRequests;
import com.rentazo.fa.data.tm.service.ServiceDomain;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

/**
 * A speaker passes messages to a service listener.
 *
 */
public class PSpeaker extends UntypedAbstractActor {

	private final PServiceListener listener;
	private final ServiceDomain serviceDomain;
	/**
	 * Created in this actor's context, so the reader is a child and stops with this speaker.
	 */
	private final ActorRef preaderRef;
	private Set<Integer> accountNumbers = ImmutableSet.of();
    /**
     * Requested records what the caller asked for; sent records what has been told to the reader.
     * A subscription is sent only when it is requested, account numbers are known, and nothing is
     * outstanding.
     */
    private boolean isSubscribeRequested = false;
    private boolean isSubscribeSent = false;
    private Optional<AbstractQueryRequest> queryRequestOptional = Optional.empty();
    /**
     * Registered on the account collection at the first account request, as a child of this
     * speaker that stops with it, and removed from the collection when this speaker stops.
     */
    private OEAccountCollection.OEAccountCollectionListener collectionListener;

	private PSpeaker( final PServiceListener listener, final ServiceDomain serviceDomain ) {
		this.listener = listener;
		this.serviceDomain = serviceDomain;
		preaderRef = PServiceReader.create( serviceDomain, getContext() );
	}

	@Override
	public void postStop() throws Exception {
		if ( collectionListener != null ) {
			OEServerConnection.getAccountCollection().removeOEAccountCollectionListener( collectionListener );
		}
		super.postStop();
	}

	@Override
	public void onReceive( final Object message ) throws Exception {
		if ( message instanceof ActorMessage ) {
			final ActorMessage actorMessage = ( ActorMessage )message;
			switch ( actorMessage.info ) {
			case ORDER_MESSAGE_ADD:
				listener.addOrderMessage( ( OrderMessage )actorMessage.value );
				break;
			case ORDER_MESSAGE_UPDATE:
				listener.updateOrderMessage( ( OrderMessage )actorMessage.value );
				break;
			case ORDER_MESSAGE_REMOVE:
				listener.removeOrderMessage( ( OrderMessage )actorMessage.value );
				break;
			case ORDER_MESSAGE_BEGIN:
				listener.queryStart();
				break;
			case ORDER_MESSAGE_END:
				listener.queryComplete();
				break;
			default:
				break;
			}
		} else if ( message instanceof AbstractQueryRequest ) {
		    // Only stored here; it is sent in subscribe(), and while present it is used instead of
		    // the default request.
		    queryRequestOptional = Optional.of( ( AbstractQueryRequest )message );
		} else if ( message.equals( ActorInfo.QUERY_SUBSCRIBE ) ) {
			querySubscribe();
		} else if ( message.equals( ActorInfo.QUERY_UNSUBSCRIBE ) ) {
			queryUnsubscribe();
		} else if ( message.equals( ActorInfo.QUERY_REFRESH ) ) {
			queryRefresh();
		} else if ( message.equals( ActorInfo.CHANNEL_UNREGISTER ) ) {
		    unregister();
		} else if ( message instanceof AccountService.CompleteAccounts ) {
			setCompleteAccounts( ( AccountService.CompleteAccounts )message );
		} else if ( message instanceof OEAccountCollectionActor.CompleteOEMessageAccounts ) {
		    // Both account messages end in subscribe(), so accounts arriving after QUERY_SUBSCRIBE
		    // trigger the actual subscription.
		    setCompleteAccounts(((OEAccountCollectionActor.CompleteOEMessageAccounts) message).getAccounts());
		} else {
		    unhandled( message );
		}
	}

	/**
	 * Set the specified accounts from the complete message and then subscribe if requested.
	 */
	private void setCompleteAccounts( final Iterable<Account> accounts ) {
		// Account numbers are deduplicated. An empty list leaves nothing to subscribe to, so
		// subscribe() returns without sending.
		accountNumbers = StreamSupport.stream( accounts.spliterator(), false ).map( a -> a.getAccountNumber() ).collect( Collectors.collectingAndThen( Collectors.toSet(), ImmutableSet::copyOf ) );
		subscribe();
	}

	/**
	 * Request either user specified accounts (from a previously set query request) or default
	 * to complete account set. Once request is received signal to subscribe to a query stream.
	 */
	private void querySubscribe() {
	    // Accounts from a stored query request take precedence. Without any, accounts are
	    // requested, and subscription waits for the account message unless earlier account numbers
	    // remain.
	    final Set<Integer> queryAccountNumbers = queryRequestOptional.map( q -> ImmutableSet.copyOf( q.getAccounts() ) ).orElse( ImmutableSet.of() );
		if ( !queryAccountNumbers.isEmpty() ) {
		    accountNumbers = ImmutableSet.copyOf( queryAccountNumbers );
		} else {
		    requestAccounts();
		}
		isSubscribeRequested = true;
		subscribe();
	}

	/**
	 * Unsubscribe from a stream of messages.
	 * @see {@link PSpeaker#isSubscribeSent}
	 */
	private void queryUnsubscribe() {
	    isSubscribeRequested = false;
	    unsubscribe();
	}

	private void unregister() {
		preaderRef.tell( ActorInfo.CHANNEL_UNREGISTER, getSelf() );
	}

	/**
	 * Refresh downstream channels.
	 * @see {@link PServiceReader#refreshChannels()}
	 */
	private void queryRefresh() {
		preaderRef.tell( ActorInfo.QUERY_REFRESH, getSelf() );
	}

	/**
	 * Subscribe to a service query stream.
	 */
	private void subscribe() {
	    // Any earlier subscription is dropped first, so each call that gets past the checks sends
	    // a fresh request-and-subscribe pair.
	    unsubscribe();
	    if ( accountNumbers.isEmpty() ) return;
	    if ( !isSubscribeRequested ) return;
	    if ( isSubscribeSent ) return;
	    final AbstractQueryRequest request = queryRequestOptional.orElse(
                QueryRequests.defaultRequestFor( serviceDomain, accountNumbers ) );
        // The request must precede QUERY_SUBSCRIBE, because the reader unsubscribes whenever it
        // receives a request.
        preaderRef.tell( request, getSelf() );
        preaderRef.tell( ActorInfo.QUERY_SUBSCRIBE, getSelf() );
        isSubscribeSent = true;//assume we are successful in our subscription.
	}

	/**
	 * Unsubscribe from a service query stream.
	 */
	private void unsubscribe() {
	    // No-op when nothing was sent, so the reader gets no unpaired unsubscribe.
	    if ( !isSubscribeSent ) return;
	    preaderRef.tell( ActorInfo.QUERY_UNSUBSCRIBE, getSelf() );
	    isSubscribeSent = false;//assume we are successful in our unsubscription.
	}

	/**
	 * Request the complete set of accounts.
	 */
	private void requestAccounts() {
		// The collection answers later with a CompleteOEMessageAccounts message, which onReceive
		// passes to setCompleteAccounts. The one listener stays registered and keeps passing on
		// account changes, so a later request adds nothing.
		if ( collectionListener == null ) collectionListener = OEAccountCollectionActor.createOEAccountCollectionListener( TypedActor.get( getContext() ), getSelf() );
		final OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
		accountCollection.addOEAccountCollectionListener( collectionListener );
	}

	//----- constructors -----//

	public static ActorRef create( final PServiceListener listener, final ServiceDomain serviceDomain ) {
		return TMSystem.system().actorOf( Props.create( new PSpeakerCreator( listener, serviceDomain ) ), PathId.fromClass( PSpeaker.class ).toAkkaUniqueId() );
	}

	public static class PSpeakerCreator implements Creator<PSpeaker> {

		final PServiceListener listener;
		final ServiceDomain serviceDomain;

		public PSpeakerCreator( final PServiceListener listener, final ServiceDomain serviceDomain ) {
			this.listener = listener;
			this.serviceDomain = serviceDomain;
		}

		@Override
		public PSpeaker create() throws Exception {
			return new PSpeaker( listener, serviceDomain );
		}
	}
}
