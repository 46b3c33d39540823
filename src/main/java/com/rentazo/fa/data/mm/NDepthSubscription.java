/*
 * Holds, as an immutable value, what one depth view wants from a symbol's book. Settings are
 * gathered on the mutable Builder, and build() copies them into final fields: the account list
 * becomes an unmodifiable copy, and the row flags array is cloned when it is handed to the
 * builder. matches() turns the contributor and order settings into a yes or no for one entry; the
 * other settings are only carried for the code that reads them. equals() and hashCode() cover all
 * sixteen settings, the flag array by content, so two subscriptions built with the same settings
 * compare and hash alike.
 */
package com.rentazo.fa.data.mm;

import com.rentazo.fa.data.MontageEntry;
import com.rentazo.fa.data.MontageEntryOptions;
import com.rentazo.fa.data.oe.pending.OEMMEntryFilter;
import com.rentazo.fa.data.oe.pending.OEMontageEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * What one depth view wants of a symbol's depth of book: which contributors (the sub type mask,
 * market makers, ECNs), whether the user's orders show and for which accounts, the market data
 * rows, and how the view sorts. Built with {@link Builder}; two subscriptions with the same
 * settings are equal.
 */
public final class NDepthSubscription {

	private final boolean showMM;
	private final boolean showECN;
	private final int subTypeMask;
	private final OEMMEntryFilter oeFilter;
	private final boolean asianMontage;
	private final boolean[] fieldsEnabled;
	private final MontageEntryOptions entryOptions;
	private final boolean showOrders;
	private final boolean showMLSChildOrders;
	private final boolean showAllAccounts;
	private final List<String> accounts;
	/**
	 * Picks the book the view joins: NDepthPortfolio keeps regular and at-best depth apart, and
	 * moves a view to the other book when this flag differs in its new subscription.
	 */
	private final boolean showAtBest;
	private final boolean showImplied;
	private final boolean useSortThread;
	private final int sortInterval;
	/**
	 * Takes part in equals, so two views with otherwise identical settings still give unequal
	 * subscriptions.
	 */
	private final int viewID;

	/**
	 * Reachable only through Builder.build(), so every instance starts from the builder's
	 * defaults.
	 */
	private NDepthSubscription(Builder builder) {
		showMM = builder.showMM;
		showECN = builder.showECN;
		subTypeMask = builder.subTypeMask;
		oeFilter = builder.oeFilter;
		asianMontage = builder.asianMontage;
		fieldsEnabled = builder.fieldsEnabled;
		entryOptions = builder.entryOptions;
		showOrders = builder.showOrders;
		showMLSChildOrders = builder.showMLSChildOrders;
		showAllAccounts = builder.showAllAccounts;
		// The builder's list is copied, so later changes to it don't reach this subscription; a
		// null list becomes the empty list, which lets equals and hashCode use accounts without a
		// null check.
		accounts = builder.accounts == null ? Collections.<String>emptyList()
				: Collections.unmodifiableList(new ArrayList<String>(builder.accounts));
		showAtBest = builder.showAtBest;
		showImplied = builder.showImplied;
		useSortThread = builder.useSortThread;
		sortInterval = builder.sortInterval;
		viewID = builder.viewID;
	}

	/**
	 * @return true when the entry belongs in the views of this subscription: an order passes the
	 *         order filter, a quote must be of a wanted contributor type, and be a wanted market
	 *         maker or ECN
	 */
	public boolean matches(MontageEntry entry) {
		// Order entries skip the contributor checks entirely; with no filter set, every order
		// matches.
		if (entry instanceof OEMontageEntry) {
			return oeFilter == null || oeFilter.matches((OEMontageEntry) entry);
		}
		// Needs one shared bit: an entry mask of 0x4 against a subscription mask of 0x3 gives 0
		// and fails, while the default mask of -1 passes any entry with a nonzero mask.
		if ((entry.getSubTypeMask() & subTypeMask) == 0) {
			return false;
		}
		// The ECN test comes before the market maker test, so an entry that is both follows
		// showECN alone.
		if (entry.getIsECN()) {
			return showECN;
		}
		if (entry instanceof MMEntry && ((MMEntry) entry).getIsMM()) {
			return showMM;
		}
		// A quote that is neither an ECN nor a market maker, including any entry that isn't an
		// MMEntry, matches once its mask overlaps.
		return true;
	}

	public boolean isShowMM() {
		return showMM;
	}

	public boolean isShowECN() {
		return showECN;
	}

	public int getSubTypeMask() {
		return subTypeMask;
	}

	public boolean isAsianMontage() {
		return asianMontage;
	}

	/**
	 * @return which market data rows the view shows, null for none
	 */
	public boolean[] getFieldsEnabled() {
		return fieldsEnabled;
	}

	public MontageEntryOptions getEntryOptions() {
		return entryOptions;
	}

	public boolean isShowOrders() {
		return showOrders;
	}

	public boolean isShowMLSChildOrders() {
		return showMLSChildOrders;
	}

	public boolean isShowAllAccounts() {
		return showAllAccounts;
	}

	/**
	 * @return the display names of the accounts whose orders show
	 */
	public List<String> getAccounts() {
		return accounts;
	}

	public boolean isShowAtBest() {
		return showAtBest;
	}

	public boolean isShowImplied() {
		return showImplied;
	}

	public boolean isUseSortThread() {
		return useSortThread;
	}

	/**
	 * @return milliseconds between sorts, 0 for the user's setting
	 */
	public int getSortInterval() {
		return sortInterval;
	}

	public int getViewID() {
		return viewID;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false here.
		if (!(obj instanceof NDepthSubscription)) {
			return false;
		}
		final NDepthSubscription other = (NDepthSubscription) obj;
		// Arrays.equals compares the row flags by content, and two null arrays are equal.
		return showMM == other.showMM && showECN == other.showECN && subTypeMask == other.subTypeMask
				&& Objects.equals(oeFilter, other.oeFilter) && asianMontage == other.asianMontage
				&& Arrays.equals(fieldsEnabled, other.fieldsEnabled) && Objects.equals(entryOptions, other.entryOptions)
				&& showOrders == other.showOrders && showMLSChildOrders == other.showMLSChildOrders
				&& showAllAccounts == other.showAllAccounts && accounts.equals(other.accounts)
				&& showAtBest == other.showAtBest && showImplied == other.showImplied
				&& useSortThread == other.useSortThread && sortInterval == other.sortInterval && viewID == other.viewID;
	}

	@Override
	public int hashCode() {
		// Arrays.hashCode agrees with the Arrays.equals used in equals, so equal flag contents
		// give equal hashes.
		return Objects.hash(showMM, showECN, subTypeMask, oeFilter, asianMontage, Arrays.hashCode(fieldsEnabled),
				entryOptions, showOrders, showMLSChildOrders, showAllAccounts, accounts, showAtBest, showImplied,
				useSortThread, sortInterval, viewID);
	}

	@Override
	public String toString() {
		// Only some settings are printed, and "all" replaces the account list when every account
		// shows, so two unequal subscriptions can print the same text.
		return "NDepthSubscription[view " + viewID + " mask 0x" + Integer.toHexString(subTypeMask) + " mm " + showMM
				+ " ecn " + showECN + " orders " + showOrders + " atBest " + showAtBest + " implied " + showImplied
				+ " accounts " + (showAllAccounts ? "all" : accounts) + "]";
	}

	/**
	 * Builds a subscription; unless set, market makers and ECNs show, every contributor type is
	 * wanted, orders don't show and the view sorts on the sort thread.
	 */
	public static final class Builder {
		private boolean showMM = true;
		private boolean showECN = true;
		/**
		 * Every bit is set, so by default every contributor type is wanted.
		 */
		private int subTypeMask = -1;
		private OEMMEntryFilter oeFilter;
		private boolean asianMontage;
		private boolean[] fieldsEnabled;
		private MontageEntryOptions entryOptions;
		private boolean showOrders;
		private boolean showMLSChildOrders;
		private boolean showAllAccounts;
		private List<String> accounts;
		private boolean showAtBest;
		private boolean showImplied;
		private boolean useSortThread = true;
		private int sortInterval;
		private int viewID;

		public Builder showMM(boolean showMM) {
			this.showMM = showMM;
			return this;
		}

		public Builder showECN(boolean showECN) {
			this.showECN = showECN;
			return this;
		}

		public Builder subTypeMask(int subTypeMask) {
			this.subTypeMask = subTypeMask;
			return this;
		}

		public Builder oeFilter(OEMMEntryFilter oeFilter) {
			this.oeFilter = oeFilter;
			return this;
		}

		public Builder asianMontage(boolean asianMontage) {
			this.asianMontage = asianMontage;
			return this;
		}

		public Builder fieldsEnabled(boolean[] fieldsEnabled) {
			// Cloned here, so the caller's later writes to its own array don't change the builder.
			this.fieldsEnabled = fieldsEnabled == null ? null : fieldsEnabled.clone();
			return this;
		}

		public Builder entryOptions(MontageEntryOptions entryOptions) {
			this.entryOptions = entryOptions;
			return this;
		}

		public Builder showOrders(boolean showOrders) {
			this.showOrders = showOrders;
			return this;
		}

		public Builder showMLSChildOrders(boolean showMLSChildOrders) {
			this.showMLSChildOrders = showMLSChildOrders;
			return this;
		}

		public Builder showAllAccounts(boolean showAllAccounts) {
			this.showAllAccounts = showAllAccounts;
			return this;
		}

		public Builder accounts(List<String> accounts) {
			this.accounts = accounts;
			return this;
		}

		public Builder showAtBest(boolean showAtBest) {
			this.showAtBest = showAtBest;
			return this;
		}

		public Builder showImplied(boolean showImplied) {
			this.showImplied = showImplied;
			return this;
		}

		public Builder useSortThread(boolean useSortThread) {
			this.useSortThread = useSortThread;
			return this;
		}

		public Builder sortInterval(int sortInterval) {
			this.sortInterval = sortInterval;
			return this;
		}

		public Builder viewID(int viewID) {
			this.viewID = viewID;
			return this;
		}

		public NDepthSubscription build() {
			return new NDepthSubscription(this);
		}
	}
}
