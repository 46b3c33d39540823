package com.rentazo.fa.data.tm.account;

import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedActorFactory;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.debug.DebugId;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Reacts to the {@link com.rentazo.fa.data.oe.OEAccountCollection.OEAccountCollectionListener} interface and converts each method
 * to a {@link CompleteOEMessageAccounts} and sends it to the given {@link #accountsReceiver}.
 */
public class OEAccountCollectionActor implements OEAccountCollection.OEAccountCollectionListener, TypedActor.PreStart,
		TypedActor.PostStop {

	private final ActorRef accountsReceiver;

	private final DebugId debug = DebugId.fromClass(this.getClass()).toDebugId();

	/**
	 * Create actor by calling {@link #createOEAccountCollectionListener(TypedActorFactory, ActorRef)}, do not use this constructor.
	 * 
	 * @param accountsReceiver
	 */
	public OEAccountCollectionActor(ActorRef accountsReceiver) {
		this.accountsReceiver = accountsReceiver;
	}

	@Override
	public void preStart() {
		this.debug.start(getSelf(), () -> this.getClass().getSimpleName());
	}

	@Override
	public void postStop() {
		this.debug.stop(getSelf(), () -> this.getClass().getSimpleName());
	}

	@Override
	public void accountInfoComplete(final List<OEMessageAccount> accounts) {
		// The accounts are copied into an immutable list, so later changes to the caller's list do
		// not reach the receiver.
		this.accountsReceiver.tell(new CompleteOEMessageAccounts(accounts), getSelf());
	}

	@Override
	public void accountInfoClear() {
		// A clear is sent as an empty CompleteOEMessageAccounts, so the receiver handles both
		// cases with one message type.
		this.accountsReceiver.tell(new CompleteOEMessageAccounts(ImmutableList.of()), getSelf());
	}

	/**
	 * TypedActor.self() only works while a call on this typed actor is running, so this may only
	 * be used from listener and lifecycle methods.
	 */
	private ActorRef getSelf() {
		return TypedActor.get(TMSystem.system()).getActorRefFor(TypedActor.self());
	}

	/**
	 * Simple {@link List} implementation to denote a completion.
	 */
	static public class CompleteOEMessageAccounts extends ForwardingList<OEMessageAccount> {
		private final ImmutableList<OEMessageAccount> delegate;

		/**
		 * Private, so only this actor creates completion messages.
		 */
		private CompleteOEMessageAccounts(List<OEMessageAccount> accounts) {
			this.delegate = ImmutableList.copyOf(accounts);
		}

		public Set<Account> getAccounts() {
			return Accounts.toSet(this.delegate);
		}

		/**
		 * Duplicate account numbers collapse into one entry of the returned immutable set.
		 */
		public Set<Integer> getAccountNumbers() {
			return getAccounts()
					.stream()
					.map(a -> a.getAccountNumber())
					.collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
		}

		@Override
		public boolean isEmpty() {
			return this.delegate.isEmpty();
		}

		@Override
		protected List<OEMessageAccount> delegate() {
			return this.delegate;
		}
	}

	/**
	 * Returns a new {@code OEAccountCollectionListener} typed actor created by the given factory, or {@code null} if it could not be
	 * created.
	 * 
	 * @param parentFactory
	 *            the parent
	 * @param accountsReceiver
	 * @return the new {@link OEAccountCollection.OEAccountCollectionListener}.
	 */
	public static OEAccountCollection.OEAccountCollectionListener createOEAccountCollectionListener(
			TypedActorFactory parentFactory, final ActorRef accountsReceiver) {
		// Any creation failure is printed and turned into null, so callers must check the result.
		try {
			return (OEAccountCollection.OEAccountCollectionListener) parentFactory
					.typedActorOf(
							new TypedProps(OEAccountCollection.OEAccountCollectionListener.class, new Creator<OEAccountCollectionActor>() {
								@Override
								public OEAccountCollectionActor create() {
									return new OEAccountCollectionActor(accountsReceiver);
								}
							}), PathId.fromClass(OEAccountCollectionActor.class).toAkkaUniqueId());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns a new {@code OEAccountCollectionListener} that is working and ready.
	 * 
	 * @param accountsReceiver
	 * @return the new {@link OEAccountCollection.OEAccountCollectionListener}.
	 */
	public static OEAccountCollection.OEAccountCollectionListener createOEAccountCollectionListener(final ActorRef accountsReceiver) {
		// Creates the listener directly under the system's typed actor factory.
		OEAccountCollection.OEAccountCollectionListener listener = createOEAccountCollectionListener(
				TypedActor.get(TMSystem.system()), accountsReceiver);
		if (listener == null) {
			throw new IllegalStateException("Could not create OEAccountCollectionListener");
		}
		return listener;
	}

}
