/*
 * An actor that keeps the latest order message per key, applies the user's fuzzy search, and
 * reports rows, query progress, context state and account changes to a SuperView. While a query is
 * in progress, single inserts and deletes only touch the cache, and the completion sends the whole
 * filtered cache at once. Context tables, tuple queries and the clear message are passed on to a
 * typed-actor listener. Each change to a search input rebuilds the filter and resends the cache
 * only if the filter changed.
 */
package com.rentazo.fa.view.tm.supervisor;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.TypedActor;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.account.AccountField;
import com.rentazo.fa.data.tm.account.OEAccountCollectionActor.CompleteOEMessageAccounts;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.context.AccountContext;
import com.rentazo.fa.data.tm.context.ActSuperMessages.ActContextTupleQuery;
import com.rentazo.fa.data.tm.context.ContextMessageListener;
import com.rentazo.fa.data.tm.context.fields.ContextTable;
import com.rentazo.fa.data.tm.service.portfolio.PortfolioServiceListener;
import com.rentazo.fa.view.tm.supervisor.SuperComponent.FuzzySearch;

import java.util.Map;

/**
 * Actor that caches supervisor data and passes the filtered results to a SuperView.
 */
public class SuperDataProvider extends UntypedAbstractActor {
	private final ActorRef subscriberRef;
	private final SuperView superView;
	private final PortfolioServiceListener contextMessageListener;
	/**
	 * The map is keyed by the string in field 26931. A later insert with the same key replaces the
	 * earlier entry, and the replaced value is handed to the view as the old data.
	 */
	private final Map<String, SuperData> superCache = Maps.newHashMap();
	private AccountContext accountContext = AccountContext.empty();
	private AccountField accountName = AccountField.SHORT_NAME;		// default to short name
	private FuzzySearch fuzzySearch = FuzzySearch.clear();
	private Predicate<SuperData> filter = Predicates.alwaysTrue();
	private Optional<ContextTable> contextTable = Optional.absent();
	/**
	 * While this is true, insertMessage and deleteMessage change only the cache. The view catches
	 * up through sendQueryComplete when the completion message arrives.
	 */
	private boolean isQueryInProgress = false;

	public SuperDataProvider(final SuperView superView) {
		this.superView = superView;
		// The listener is built around this actor's own reference, and its typed-actor ref becomes
		// the target of the forwarded messages.
		contextMessageListener = ContextMessageListener.createContextListener(getSelf());
		this.subscriberRef = TypedActor.get(TMSystem.system()).getActorRefFor(contextMessageListener);
	}

	@Override
	public void postStop() throws Exception {
		// The listener is unsubscribed and stopped before the cached data is dropped.
		TMSystem.portfolioProvider().unsubscribe(contextMessageListener);
		TypedActor.get(TMSystem.system()).stop(contextMessageListener);
		superCache.clear();
		contextTable = Optional.absent();
		super.postStop();
	}

	@Override
	public void preStart() throws Exception {
		super.preStart();
	}

	@Override
	public void onReceive(final Object msg) throws Exception {
		if (msg instanceof OrderMessage) {
			handleOrderMessage((OrderMessage) msg);
		} else if (msg instanceof CompleteOEMessageAccounts) {
			updateAccounts((CompleteOEMessageAccounts) msg);
			// The accounts are stored before the filter is rebuilt, because the fuzzy filter reads
			// the account context; an empty account context yields the pass-all filter.
			updateFuzzySearch();
		} else if (msg instanceof ContextTable) {
			final ContextTable tableQuery = (ContextTable) msg;
			// The table is stored before updateFuzzySearch runs, because a present table is needed
			// to build anything but the pass-all filter.
			contextTable = Optional.of(tableQuery);

			// pass the context table on to the subscriber
			subscriberRef.tell(msg, getSelf());
			updateFuzzySearch();
		} else if (msg instanceof ActContextTupleQuery) {
			// forward the query to the subscriber
			subscriberRef.tell(msg, getSelf());
		} else if (msg.equals("act.super.context.table.clear")) {
			contextTable = Optional.absent();
			// Clearing removes the table, so the rebuilt filter passes everything. The now-empty
			// cache is resent to the view only when the previous filter was a fuzzy one.
			superCache.clear();

			// pass the clear on to the subscriber
			subscriberRef.tell(msg, getSelf());
			updateFuzzySearch();
		} else if (msg instanceof FuzzySearch) {
			fuzzySearch = (FuzzySearch) msg;
			updateFuzzySearch();
		} else if (msg instanceof AccountField) {
			accountName = (AccountField) msg;
			updateFuzzySearch();
		}
	}

	private void handleOrderMessage(final OrderMessage orderMessage) {
		final int id = orderMessage.getID();
		switch (id) {
		case 37649:	// insert
			insertMessage(orderMessage);
			break;
		case 37654:	// delete
			deleteMessage(orderMessage);
			break;
		case 37650:	// query started
			isQueryInProgress = true;
			superView.queryStart();
			break;
		case 37651:	// query complete
			isQueryInProgress = false;
			sendQueryComplete();
			break;
		case 37632:	// context response
			final String contextId = orderMessage.getString(37635);
			final OEFieldBoolean isFail = orderMessage.getBoolean(37657);
			// The context stays enabled unless field 37657 is present and true: an absent or false
			// field gives true, and a true field gives false.
			final boolean isContextEnabled = isFail == null || !isFail.getBoolean();
			superView.setContext(contextId, isContextEnabled);
			break;
		default:
		}
	}

	private void insertMessage(final OrderMessage orderMessage) {
		final String key = orderMessage.getString(26931);
		SuperData newData = SuperData.create(key, orderMessage);
		SuperData oldData = superCache.put(key, newData);
		
		if (isQueryInProgress) {
			return;
		}
		
		// Only the new data is tested. If it passes, the row is added or replaced; if it fails,
		// whatever the old entry showed is taken out.
		if (filter.apply(newData)) {
			superView.addOrUpdateData(oldData, newData);
		} else {
			superView.removeData(oldData);	// note: doing this without check to see if old data existed
		}
	}

	private void deleteMessage(final OrderMessage orderMessage) {
		final String key = orderMessage.getString(26931);
		final SuperData oldData = superCache.remove(key);
		
		if (isQueryInProgress) {
			return;
		}
		
		if (oldData != null) {
			superView.removeData(oldData);
		}
	}

	private void sendQueryComplete() {
		// FluentIterable is a lazy view: the filter runs as the receiver iterates, over the live
		// cache values and not over a copy.
		final FluentIterable<SuperData> fi = FluentIterable.from(superCache.values()).filter(filter);
		superView.queryComplete(fi);
	}

	private void updateAccounts(final CompleteOEMessageAccounts completeAccounts) {
		accountContext = AccountContext.create(completeAccounts.getAccounts());
		superView.updateAccountsEvent(accountContext);
	}

	private void updateFuzzySearch() {
		final Predicate<SuperData> oldFilter = filter;
		filter = createFuzzyFilter(fuzzySearch);
		// Predicates.alwaysTrue returns one shared instance, so two pass-all filters are equal and
		// no resend happens. Fuzzy filters compare by their own equals.
		if (filter.equals(oldFilter)) {
			return;
		}

		sendQueryComplete();
	}

	private Predicate<SuperData> createFuzzyFilter(FuzzySearch fuzzySearch) {
		// Empty search text, a missing context table or an empty account context each yields the
		// pass-all filter.
		if (fuzzySearch.getFilterText().isEmpty()) {
			return Predicates.alwaysTrue();
		}

		if (!contextTable.isPresent()) {
			return Predicates.alwaysTrue();
		}

		if (accountContext.isEmpty()) {
			return Predicates.alwaysTrue();
		}

		return new FuzzyPredicate(fuzzySearch, accountContext, accountName, contextTable.get());
	}

	/**
	 * Predicate for users fuzzy search.
	 */
	private static class FuzzyPredicate implements Predicate<SuperData> {
		private final String fuzzyText;
		private final AccountContext accountContext;
		private final AccountField accountName;
		private final ContextTable contextTable;
		private final int hashCode;	// calculate this once...

		private FuzzyPredicate(final FuzzySearch fuzzySearch, final AccountContext accountContext,
				final AccountField accountName, final ContextTable contextTable) {
			// The text is lower-cased once here so that apply can do a case-insensitive substring
			// test. For example, "AbC" matches a display value "XABCD" because "xabcd" contains
			// "abc".
			this.fuzzyText = fuzzySearch.getFilterText().toLowerCase();
			this.accountContext = accountContext;
			this.accountName = accountName;
			this.contextTable = contextTable;
			this.hashCode = calculateHashCode();
		}

		@Override
		public boolean apply(final SuperData input) {
			final String dataText = input.getKey();
			final String contextValue = accountContext.accountDisplayOrBaseValue(dataText, accountName, contextTable)
					.toString().toLowerCase();
			return contextValue.contains(fuzzyText);
		}

		/**
		 * The account context is left out of both the hash and equals, so predicates with the same
		 * text, field and table count as equal even when their account lists differ.
		 */
		private int calculateHashCode() {
			int result = 17;
			result = 31 * result + fuzzyText.hashCode();
			result = 31 * result + accountName.hashCode();
			result = 31 * result + contextTable.hashCode();
			return result;
		}

		@Override
		public int hashCode() {
			return hashCode;
		}

		@Override
		public boolean equals(final Object obj) {
			if (obj == this) {
				return true;
			}
			if (!(obj instanceof FuzzyPredicate)) {
				return false;
			}
			final FuzzyPredicate p = (FuzzyPredicate) obj;
			return p.fuzzyText.equals(fuzzyText) 
					&& p.accountName.equals(accountName) 
					&& p.contextTable.equals(contextTable);
		}
	}

	/**
	 * Props.create passes the view to the constructor. The actor name is derived from the class
	 * and the view's hash code.
	 */
	public static ActorRef create(final SuperView superView) {
		return TMSystem.system().actorOf(
				Props.create(SuperDataProvider.class, superView),
				PathId.fromClass(SuperDataProvider.class).withHashCode(superView).toAkkaId());
	}
}
