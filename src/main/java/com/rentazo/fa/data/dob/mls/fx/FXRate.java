/*
 * Supplies the rate that converts one spread leg's currency to the base currency. The rate is
 * either fixed when the object is built, or filled in later by a market-data subscription. Callers
 * poll hasRate, hasError and isAwaitingRate and read the value through getRate. A subscribing rate
 * stays NEW until startFXQuery moves it to SUBSCRIBED, and a callback then moves it to COMPLETED
 * with a rate or to FAILED.
 */
package com.rentazo.fa.data.dob.mls.fx;

import com.google.common.base.MoreObjects;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.msg.FxTrading.Ccy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class FXRate {
	/**
	 * NEW lasts until startFXQuery runs. Only SUBSCRIBED counts as awaiting a rate, and COMPLETED
	 * or FAILED end the lifecycle.
	 */
	public static enum SubscriptionState {
		NEW, SUBSCRIBED, COMPLETED, FAILED;
	}

	public abstract boolean hasRate();

	public abstract boolean hasError();

	public abstract boolean isAwaitingRate();

	public abstract Optional<BigDecimal> getRate();

	public abstract void startFXQuery();

	public abstract SubscriptionState getSubscriptionState();

	public static FXRate buildStatic(final String ccy,
			final Optional<BigDecimal> rate) {
		return new FXRateStatic(ccy, rate);
	}

	/**
	 * Fixed rate: it always reports a rate, no error and COMPLETED, so startFXQuery has nothing to
	 * do. The constructor and toString read the value with get(), so the Optional is expected to
	 * hold one.
	 */
	public static final class FXRateStatic extends FXRate {
		private final Optional<BigDecimal> rate;

		public FXRateStatic(final String ccy, final Optional<BigDecimal> _rate) {
			Log.mkt(this, "fx rate for " + ccy + " set to: " + _rate.get());
			rate = _rate;
		}

		@Override
		public boolean hasRate() {
			return true;
		}

		@Override
		public boolean hasError() {
			return false;
		}

		@Override
		public boolean isAwaitingRate() {
			return false;
		}

		@Override
		public Optional<BigDecimal> getRate() {
			return rate;
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(FXRate.class)
					.add("rate", rate.get()).toString();
		}

		@Override
		public SubscriptionState getSubscriptionState() {
			return SubscriptionState.COMPLETED;
		}

		@Override
		public void startFXQuery() {
		}
	}

	/**
	 * Rate that arrives later. With a pricing factor it listens for portfolio symbol changes and
	 * takes the rate in symbolChanged. Without one it uses an FxRateSubscriber and takes the rate
	 * in handleRate. Getters read under the read lock, and handleRate, subscriptionCompleted and
	 * subscriptionFailed write under the write lock.
	 */
	static final class FXRateSubscribing extends FXRate implements
			NSymbolChangedListener, FxRateSubscriber.Listener {
		private final int legIndex;
		private final String ccy, baseCcy;
		private final String subscriptionString;
		private final ReadWriteLock stateLock;

		private Optional<BigDecimal> value;
		private SubscriptionState subscriptionState;
		private final BigDecimal pricingFactor;
		private int rateFieldId = 121;

		FXRateSubscribing(final int legIndex, final String ccy,
				final String baseCcy, final String subscriptionString,
				final int rateFieldId) {
			this(legIndex, ccy, baseCcy, subscriptionString, null, rateFieldId);
		}

		/**
		 * A null pricing factor selects the FxRateSubscriber path in startFXQuery. A non-null one
		 * is the divisor applied to the received price in subscriptionCompleted.
		 */
		FXRateSubscribing(final int _legIndex, final String _ccy,
				final String _baseCcy, final String _subscriptionString,
				final BigDecimal _pricingFactor, final int rateFieldId) {
			this.legIndex = _legIndex;
			this.ccy = _ccy;
			this.baseCcy = _baseCcy;
			subscriptionString = _subscriptionString;
			value = Optional.empty();
			stateLock = new ReentrantReadWriteLock();
			subscriptionState = SubscriptionState.NEW;
			pricingFactor = _pricingFactor;

			// FXRates passes 0 when a leg has no recognised FX_Rate setting, so zero or a negative
			// id keeps the default field 121.
			if (rateFieldId > 0)
				this.rateFieldId = rateFieldId;
		}

		@Override
		public void startFXQuery() {
			Log.mkt(this, "subscribing to: " + subscriptionString);
			// Both branches set SUBSCRIBED before registering, so a callback arriving during
			// registration is not dropped by the SUBSCRIBED checks in symbolChanged and
			// subscriptionFailed.
			if (pricingFactor != null) {

				final SymbologyInfo symInfo = new SymbologyInfo(
						subscriptionString);
				subscriptionState = SubscriptionState.SUBSCRIBED;
				UserData
						.getMasterUser()
						.getPortfolio()
						.addSymbolChangedListener(symInfo, this);

			} else {
				subscriptionState = SubscriptionState.SUBSCRIBED;
				new FxRateSubscriber(rateFieldId, legIndex, ccy, baseCcy, this);
			}
		}

		/**
		 * Stores the rate as given, with no pricing factor or inversion. An absent rate goes to
		 * subscriptionFailed, whose own write-lock acquisition succeeds because the lock is
		 * reentrant.
		 */
		@Override
		public void handleRate(final int _legIndex,
				final com.google.common.base.Optional<BigDecimal> rate) {
			try {
				stateLock.writeLock().lock();
				if (rate.isPresent()) {
					value = Optional.of(rate.get());
					subscriptionState = SubscriptionState.COMPLETED;
				} else
					subscriptionFailed(new IllegalStateException(
							"fxRate subscription failed"));
			} finally {
				stateLock.writeLock().unlock();
			}
		}

		@Override
		public boolean hasRate() {
			try {
				stateLock.readLock().lock();
				return value.isPresent();
			} finally {
				stateLock.readLock().unlock();
			}
		}

		@Override
		public boolean hasError() {
			try {
				stateLock.readLock().lock();
				return subscriptionState == SubscriptionState.FAILED;
			} finally {
				stateLock.readLock().unlock();
			}
		}

		@Override
		public boolean isAwaitingRate() {
			try {
				stateLock.readLock().lock();
				return subscriptionState == SubscriptionState.SUBSCRIBED;
			} finally {
				stateLock.readLock().unlock();
			}
		}

		@Override
		public Optional<BigDecimal> getRate() {
			try {
				stateLock.readLock().lock();
				return value;
			} finally {
				stateLock.readLock().unlock();
			}
		}

		@Override
		public SubscriptionState getSubscriptionState() {
			try {
				stateLock.readLock().lock();
				return subscriptionState;
			} finally {
				stateLock.readLock().unlock();
			}
		}

		/**
		 * Divides the price by the pricing factor to five decimals with HALF_UP, then takes the
		 * reciprocal when Ccy.invertRate returns true for this currency and subscription. Example:
		 * price 2.5 with factor 2 gives 1.25000, and inverted that becomes 0.80000.
		 */
		private void subscriptionCompleted(final BigDecimal rateBD) {
			try {
				stateLock.writeLock().lock();

				Log.mkt(this, subscriptionString
						+ " subscription complete: " + subscriptionString
						+ ", pClose: " + rateBD + ", factor: " + pricingFactor);
				BigDecimal rate = rateBD.divide(pricingFactor, 5,
						RoundingMode.HALF_UP);

				// invert if required
				if (Ccy.invertRate(ccy, subscriptionString)) {
					rate = BigDecimal.ONE.divide(rate, 5, RoundingMode.HALF_UP);
				}

				value = Optional.of(rate);
				Log.mkt(this, "Converting leg# " + legIndex + " from " + ccy
						+ " @ " + value.get());
				subscriptionState = SubscriptionState.COMPLETED;
			} finally {
				stateLock.writeLock().unlock();
			}
		}

		/**
		 * Only a SUBSCRIBED rate can become FAILED. A failure reported after COMPLETED, or before
		 * startFXQuery, leaves the state unchanged and logs nothing.
		 */
		private synchronized void subscriptionFailed(final Exception exception) {
			if (subscriptionState == SubscriptionState.SUBSCRIBED) {
				try {
					stateLock.writeLock().lock();
					subscriptionState = SubscriptionState.FAILED;
					Log.err(this, "FX rate subscription for "
							+ subscriptionString + " has failed", exception);
				} finally {
					stateLock.writeLock().unlock();
				}
			}
		}

		/**
		 * Acts only while SUBSCRIBED. An event with no symbol data, a non-zero error code, or no
		 * attribute at rateFieldId marks FAILED. Otherwise that attribute's value becomes the
		 * rate. The listener is removed in every case except the one with no symbol data.
		 */
		@Override
		public void symbolChanged(final SymbologyInfo symbologyInfo,
				final NSymbolChangedEvent event) {
			if (subscriptionState != SubscriptionState.SUBSCRIBED)
				return;

			final SymbolData symbolData = event.getSymbolData();
			if (symbolData == null)
				subscriptionFailed(new IllegalArgumentException(
						"no available symbol data in event"));
			else if (event.getError() != 0) {
				cleanup(event.getSymbolData());
				subscriptionFailed(new IllegalStateException(
						"subscription failed with error code: "
								+ event.getError()));
			} else {
				final PriceAD price = (PriceAD) event.getSymbolData()
						.getAttribute(rateFieldId);
				if (price == null) {
					cleanup(event.getSymbolData());
					subscriptionFailed(new IllegalStateException(
							"no pclose or last+ rate"));
				} else {
					// COMPLETED is set before cleanup and the rate calculation, so events arriving
					// meanwhile return at the SUBSCRIBED check.
					subscriptionState = SubscriptionState.COMPLETED;
					cleanup(event.getSymbolData());
					subscriptionCompleted(MultiLegEntity.getBigDecimal(
							event.getSymbolData(), rateFieldId));
				}
			}
		}

		@Override
		public int getChangeTypeMask() {
			return 25;
		}

		private void cleanup(final SymbolData symbolData) {
			Log.mkt(this, "Cleaning up FXRate for symbol data: " + symbolData);
			UserData.getMasterUser().getPortfolio()
					.removeSymbolChangedListener(symbolData, this);
		}
	}
}
