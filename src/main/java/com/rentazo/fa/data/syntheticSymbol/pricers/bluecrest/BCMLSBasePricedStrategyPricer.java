/*
 * Abstract pricer that combines a multi-leg spread's leg prices into a synthetic bid and ask;
 * subclasses supply the combining operator, its text and the validity test. Each recalculation
 * first starts FX rate collection if it has not run, then rebuilds per-leg terms info (quantity
 * ratio, price ratio and FX multipliers). It then has the spread fill the shared terms object and
 * writes or removes the bid and ask attributes. FX rates reach handleRate either at once from
 * fixed leg settings or later from FxRateSubscriber callbacks. Pricing stops at the first leg
 * whose rate is missing. cleanup disposes the terms objects once, and calculation, subscription
 * and rate handling all return early after that.
 */
package com.rentazo.fa.data.syntheticSymbol.pricers.bluecrest;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.FxRateSubscriber;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest.BCMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest.BCMLSDestProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BCMLSBasePricedStrategyPricer extends
		BCMLSBaseStrategyPricer implements FxRateSubscriber.Listener {
	
	// This subscribes to fx rates for leg, if any, as well as the calculating net price
	public static final int MULTIPLIER_PRICE_RATIO = 0;
	/**
	 * Slot of the FX multiplier within each leg's multiplier list; the price ratio uses slot 0.
	 */
	public static final int MULTIPLIER_FX_RATE = 1;
	/**
	 * Number of multiplier slots given to resetMultiplierValues, so that slots 0 and 1 both exist
	 * before setMultiplier is called on them.
	 */
	public static final int MULTIPLIER_COUNT = 2;

	protected abstract String getOperatorString();

	/**
	 * Combines the buy-side and sell-side totals into one side's price; it is called for the bid
	 * and for the ask with DEFAULT_DECIMALS.
	 */
	protected abstract BigDecimal getBidAskResult(BigDecimal buyPrice,
			BigDecimal sellPrice, int decimals);

	/**
	 * When this returns false, the side is priced at zero instead of calling getBidAskResult.
	 */
	protected abstract Boolean isBidAskValid(BigDecimal buyPrice,
			BigDecimal sellPrice);

	protected final BigDecimal ZERO = new BigDecimal("0.0");

	protected final BigDecimal MINUS_ONE = new BigDecimal("-1.0");

	/**
	 * One slot per leg. A slot stays null until a present rate arrives for that leg; an absent
	 * rate leaves the slot as it was.
	 */
	private Optional<BigDecimal> fxRateValues[];

	/**
	 * Set true when subscription starts, so calculation starts it only once, even while rates are
	 * still arriving.
	 */
	private Boolean isFxInitialized = Boolean.FALSE;

	// clean up pattern
	private AtomicBoolean disposed;

	/**
	 * Counts handleRate calls since the last subscription start, whether or not each rate was
	 * present; it is compared with the leg count.
	 */
	private int fxRateCount = 0;

	private MultiLegSpread.Terms terms;

	private MultiLegSpread.TermsConfig termsConfig;

	private final List<MultiLegSpread.TermsLegInfo> termsLegInfoList;

	public BCMLSBasePricedStrategyPricer() {
		this.terms = new MultiLegSpread.Terms();
		this.termsConfig = new MultiLegSpread.TermsConfig();
		this.termsLegInfoList = new ArrayList<MultiLegSpread.TermsLegInfo>();
		this.disposed = new AtomicBoolean(false);

		setRequiresTopOfBook(true);
		setRequiresDepthOfBook(true);
		quoteBidAskSize = true;
	}

	@Override
	public void cleanup() {
		// compareAndSet lets only the first caller dispose, so repeated or concurrent calls do not
		// dispose twice or dereference the nulled terms.
		if (disposed.compareAndSet(false, true)) {
			super.cleanup();

			terms.dispose();
			terms = null;

			termsConfig.dispose();
			termsConfig = null;

			for (MultiLegSpread.TermsLegInfo termLegInfo : termsLegInfoList) {
				termLegInfo.dispose();
			}
			termsLegInfoList.clear();
		}
	}

	@Override
	public boolean calculateSyntheticSymbolDataAttributes(
			final SyntheticSymbol ssym) {
		if (disposed.get()) {
			return false;
		}

		// Sizes are computed by the superclass first; its change flag is part of the final result.
		boolean sizeChanged = super.calculateSyntheticSymbolDataAttributes(ssym);
		boolean bidChanged = false;
		boolean askChanged = false;

		final MultiLegSpread spread = (MultiLegSpread) ssym;
		// Static FX settings call handleRate synchronously from inside this call. When every leg
		// is static, this can run a nested recalculation before the loop below. isFxInitialized is
		// already true by then, so the nested call does not subscribe again.
		if (!isFxInitialized && !isSuppressFXSubscriptions()) {
			this.subscribeFxRateValues(spread);
		}

		if (spread.trace) {
			spread.debugText += "\r\nPrices: \r\n";
		}
		
		// destination specific rules and initialization
		BCMLSDestProvider.initTermsConfig(spread, termsConfig);

		int legCount = spread.getLegCount();
		// Resizes the reused per-leg list to the current leg count before indexing into it.
		checkTermsLegInfoList(legCount);
		for (int legIndex = 0; legIndex < legCount; legIndex++) {
			MultiLegSpread.TermsLegInfo info = termsLegInfoList.get(legIndex);
			// Multipliers are reset on every pass, so values from the previous calculation never
			// carry over.
			info.resetMultiplierValues(MULTIPLIER_COUNT);

			if (info.qtyRatio == null) {
				info.qtyRatio = new MultiLegSpread.TermsLegMultiplier();
			}

			info.symbol = spread.getSymbol(legIndex);
			info.symbolData = spread.getSubscribedSymbolData(legIndex);

			// Yield pricers read different leg price attribute IDs from price pricers.
			if (isYieldPricer()) {
				info.bidPriceAttrID = 4157;
				info.askPriceAttrID = 4158;
			} else {
				info.bidPriceAttrID = 35;
				info.askPriceAttrID = 34;
			}

			// On a missing FX rate, bid and ask have already been flagged in error, and the method
			// reports a change without pricing.
			if (!this.checkFxRateComplete(spread, legIndex)) {
				return true;
			}

			Object attrValue = spread.getAttribute(legIndex, "Ratio");
			if (attrValue != null) {
				info.qtyRatio.setMultiplier("Qty Ratio",
						MultiLegSpread.getBigDecimal(attrValue.toString()));
			} else {
				info.qtyRatio.setMultiplier("Qty Ratio", BigDecimal.ONE);
			}

			// Every leg must carry "Price Ratio" and "FX_Rate" attributes; a missing one throws
			// NullPointerException at toString.
			BigDecimal priceRatioBD = MultiLegEntity
					.getBigDecimal(spread.getAttribute(legIndex,
							"Price Ratio")
							.toString());
			info.multipliers.get(MULTIPLIER_PRICE_RATIO).setMultiplier(
					"Price Ratio", priceRatioBD);

			BigDecimal fxRateBD = MultiLegEntity.getBigDecimal(spread
					.getAttribute(legIndex,
							"FX_Rate").toString());
			info.multipliers.get(MULTIPLIER_FX_RATE).setMultiplier("FX Rate",
					fxRateBD);
		}

		// Terms are cleared for the current leg count before the spread fills them from the config
		// and leg infos.
		terms.clearValues(spread.getLegCount());
		spread.getTerms(termsConfig, termsLegInfoList, terms);

		Integer numDecimals = BCMLSConstants.DEFAULT_DECIMALS;
		SymbolData sd = spread.getSyntheticSymbolData();
		BigDecimal bid = null;

		// Bids
		if (terms.isComplete) {
			// The bid needs both a buy-side price at bid and a sell-side price at ask.
			if (terms.buysAtBid.isPresent() && terms.sellsAtAsk.isPresent()) {
				if (isBidAskValid(terms.buysAtBid.get(),
						terms.sellsAtAsk.get())) {
					bid = getBidAskResult(terms.buysAtBid.get(),
							terms.sellsAtAsk.get(), numDecimals);
					if (spread.trace) {
						String debugLine = String.format("Raw bid = "
								+ "Buys @ bid " + getOperatorString()
								+ " Sells @ ask = %.12f  "
								+ getOperatorString() + " %.12f = %.12f",
								terms.buysAtBid.get(), terms.sellsAtAsk.get(),
								bid);
						spread.debugText += debugLine + "\r\n";
					}

				} else {
					// bid is always null here, so an invalid pair is always priced at zero.
					if (bid == null) {
						bid = BigDecimal.ZERO;
					}

					if (spread.trace) {
						String debugLine = String.format("Bid invalid "
								+ getOperatorString() + " Sells @ ask = %.12f  "
								+ getOperatorString() + " %.12f = %.12f",
								terms.buysAtBid.get(), terms.sellsAtAsk.get(),
								bid);
						spread.debugText += debugLine + "\r\n";
					}
				}

				bid = spread.round(bid, 35);
				bidChanged = setPriceADValue(sd, 35, bid,
						numDecimals.intValue());

			} else {
				// With insufficient liquidity, the bid and attribute 112 are removed. Only the bid
				// removal result counts as a change.
				bidChanged = spread.getSyntheticSymbolData().removeAttribute(
						35);
				spread.getSyntheticSymbolData().removeAttribute(
						112);

				if (Log.isSet(19L)) {
					Log.put(this, 19L, "insufficient liquidity on Bid: "
							+ spread.getName());
				}

				if (spread.trace) {
					String debugLine = String
							.format("Bid = insufficient liquidity");
					spread.debugText += debugLine + "\r\n";
				}
			}
		} else {
			// Incomplete terms remove only the bid, leaving attribute 112 as it is.
			bidChanged = spread.getSyntheticSymbolData().removeAttribute(
					35);
		}

		// Offers
		BigDecimal ask = null;

		if (terms.isComplete) {
			// The ask mirrors the bid, using buy-side prices at ask and sell-side prices at bid.
			if (terms.buysAtAsk.isPresent() && terms.sellsAtBid.isPresent()) {
				if (isBidAskValid(terms.buysAtAsk.get(),
						terms.sellsAtBid.get())) {
					ask = getBidAskResult(terms.buysAtAsk.get(),
							terms.sellsAtBid.get(), numDecimals);
					if (spread.trace) {
						String debugLine = String.format("Raw ask = "
								+ "Buys @ ask " + getOperatorString()
								+ " Sells @ bid = %.12f  "
								+ getOperatorString() + " %.12f = %.12f",
								terms.buysAtAsk.get(), terms.sellsAtBid.get(),
								ask);
						spread.debugText += debugLine + "\r\n";
					}

				} else {
					if (ask == null) {
						ask = BigDecimal.ZERO;
					}

					if (spread.trace) {
						String debugLine = String.format("Ask invalid "
								+ getOperatorString() + " Sells @ bid = %.12f  "
								+ getOperatorString() + " %.12f = %.12f",
								terms.buysAtAsk.get(), terms.sellsAtBid.get(),
								ask);
						spread.debugText += debugLine + "\r\n";
					}
				}
				ask = spread.round(ask, 34);
				askChanged = setPriceADValue(sd, 34, ask,
						numDecimals.intValue());

			} else {
				// With insufficient liquidity, the ask and attribute 103 are removed. Only the ask
				// removal result counts as a change.
				askChanged = spread.getSyntheticSymbolData().removeAttribute(
						34);
				spread.getSyntheticSymbolData().removeAttribute(
						103);

				if (Log.isSet(19L)) {
					Log.put(this, 19L, "insufficient liquidity on Ask: "
							+ spread.getName());
				}

				if (spread.trace) {
					String debugLine = String
							.format("Ask = insufficient liquidity");
					spread.debugText += debugLine + "\r\n";
				}
			}
		} else {
			askChanged = spread.getSyntheticSymbolData().removeAttribute(
					34);
		}

		if (spread.trace) {
			String debugLine = String
					.format("Rounded (%s, %d, %s) bid: %.8f ask: %.8f  changed? %s || %s ",
							spread.getAttribute("Rounding"),
							spread.getDecimals(), spread.getTickIncrement(),
							bid, ask, bidChanged, askChanged);
			spread.debugText += debugLine + "\r\n";
			// The accumulated debug text is published only when tracing is on.
			spread.publishDebugText();
		}

		return sizeChanged || bidChanged || askChanged;
	}

	/**
	 * Keeps one info per leg. Going from 3 legs to 2, for example, removes and disposes the last
	 * info, while growing adds fresh infos with the multiplier slots already created.
	 */
	private void checkTermsLegInfoList(int legCount) {
		while (this.termsLegInfoList.size() < legCount) {
			MultiLegSpread.TermsLegInfo info = new MultiLegSpread.TermsLegInfo();
			info.resetMultiplierValues(MULTIPLIER_COUNT);
			this.termsLegInfoList.add(info);
		}

		while (this.termsLegInfoList.size() > legCount) {
			int lastIndex = this.termsLegInfoList.size() - 1;
			MultiLegSpread.TermsLegInfo info = this.termsLegInfoList
					.remove(lastIndex);
			info.dispose();
		}
	}

	public void subscribeFxRateValues(final MultiLegSpread multiLeg) {
		if (disposed.get()) {
			return;
		}

		if (multiLeg == null) {
			return;
		}

		if (isSuppressFXSubscriptions()) {
			return;
		}

		// Marked initialized and the count reset before any rate is delivered, because static
		// rates call handleRate during this method.
		this.isFxInitialized = true;
		this.fxRateCount = 0;
		Log.ui(this, "Initializing FX rates for: " + multiLeg.getName());

		// The array is replaced only when the leg count changes; otherwise earlier rates stay in
		// their slots.
		if (this.fxRateValues == null
				|| this.fxRateValues.length != multiLeg.getLegCount()) {
			this.fxRateValues = new Optional[multiLeg.getLegCount()];
		}

		// yield spreads use static fx rates only
		if (isYieldPricer()) {
			// Yield pricers take only fixed Double settings. A leg with any other setting gets no
			// callback in this pass, so the count cannot reach the leg count.
			for (int i = 0; i < multiLeg.getLegCount(); i++) {
				MultiLegSpread spread = (MultiLegSpread) getSyntheticSymbol();
				Object fxSetting = spread.getAttribute(i, "FX_Rate");

				if (fxSetting instanceof Double) {
					com.google.common.base.Optional<BigDecimal> googleOptional = com.google.common.base.Optional
							.of(MultiLegEntity
									.getFxRateBigDecimal(((Double) fxSetting)
											.doubleValue()));
					this.handleRate(i, googleOptional);
				}
			}
		} else {
			String baseCcy = (String) multiLeg.getAttribute("Base_Ccy");

			for (int legIndex = 0; legIndex < multiLeg.getLegCount(); legIndex++) {
				MultiLegSpread spread = (MultiLegSpread) getSyntheticSymbol();
				Object fxSetting = spread.getAttribute(legIndex, "FX_Rate");

				if (fxSetting == null) {
					// A leg with no FX setting is treated as "Last+".
					fxSetting = "Last+";
				}

				if (fxSetting instanceof Double) {
					com.google.common.base.Optional<BigDecimal> googleOptional = com.google.common.base.Optional
							.of(MultiLegEntity
									.getFxRateBigDecimal(((Double) fxSetting)
											.doubleValue()));
					this.handleRate(legIndex, googleOptional);

				} else if (fxSetting instanceof String) {
					String fxValueStr = (String) fxSetting;

					boolean isPCloseOrLastPlus = false;
					isPCloseOrLastPlus |= fxValueStr
							.equalsIgnoreCase("PClose");
					isPCloseOrLastPlus |= fxValueStr
							.equalsIgnoreCase("Last+");

					// Any string other than PClose or Last+ (case-insensitive) is parsed as a
					// fixed rate.
					if (!isPCloseOrLastPlus) {
						com.google.common.base.Optional<BigDecimal> googleOptional = com.google.common.base.Optional
								.of(MultiLegEntity
										.getFxRateBigDecimal(fxValueStr));
						this.handleRate(legIndex, googleOptional);

					} else {
						String ccy = (String) multiLeg.getAttribute(legIndex,
								"Ccy");
						// PClose subscribes with field 121; Last+ subscribes with field 202.
						int fieldId = (fxValueStr
								.equalsIgnoreCase("PClose") ? 121
								: 202);
						// The subscriber reports back through handleRate with this leg index; no
						// reference to it is kept here.
						new FxRateSubscriber(fieldId, legIndex, ccy, baseCcy,
								this);
					}
				}
			}
		}
	}

	/**
	 * Synchronized so that callbacks from several subscribers update the slots and count one at a
	 * time.
	 */
	@Override
	public synchronized void handleRate(final int legIndex,
			com.google.common.base.Optional<BigDecimal> googleOptional) {
		if (disposed.get()) {
			return;
		}

		MultiLegSpread spread = (MultiLegSpread) getSyntheticSymbol();
		if (googleOptional.isPresent()) {
			Optional<BigDecimal> javaOptional = Optional.of(googleOptional
					.get());
			Log.mkt(this, "recv'd ccy rate for leg: %d: %s", legIndex,
					googleOptional.get());
			this.fxRateValues[legIndex] = javaOptional;
		} else {
			Log.mkt(this, "ccy rate for leg: %d: not available", legIndex);
			// A missing rate sets an error on the spread but still counts toward completion.
			spread.setError("Req'd FX Rate not available");
		}

		this.fxRateCount++;
		// The check runs only on the callback whose count exactly reaches the leg count. The error
		// is cleared only if every slot holds a present rate, and recalculation runs only when the
		// spread is then error-free.
		if (this.fxRateCount == spread.getLegCount()) {
			boolean hasErrors = false;
			for (int i = 0; i < fxRateCount; i++) {
				if (this.fxRateValues[i] == null
						|| !this.fxRateValues[i].isPresent()) {
					hasErrors = true;
					break;
				}
			}
			if (!hasErrors) {
				spread.clearError();
			}

			Log.mkt(this, "fx rates for: " + spread.getName()
					+ " are complete. All subscriptions done.");
			if (!spread.isError()) {
				this.calculateSyntheticSymbolDataAttributes(spread);
			}
		}
	}

	/**
	 * Marks bid and ask in error when this leg's rate is missing, creating the attributes if
	 * needed. Returns false so that the caller stops pricing.
	 */
	protected boolean checkFxRateComplete(final MultiLegSpread spread,
			final int legIndex) {
		boolean complete = true;

		if (this.fxRateValues == null || this.fxRateValues[legIndex] == null
				|| !this.fxRateValues[legIndex].isPresent()) {
			PriceAD bid = (PriceAD) spread.getSyntheticSymbolData()
					.getAttribute(35);
			if (bid == null) {
				bid = new PriceAD(35);
				spread.getSyntheticSymbolData().putAttribute(bid);
			}

			PriceAD ask = (PriceAD) spread.getSyntheticSymbolData()
					.getAttribute(34);
			if (ask == null) {
				ask = new PriceAD(34);
				spread.getSyntheticSymbolData().putAttribute(ask);
			}

			bid.setError(true);
			ask.setError(true);

			if (spread.trace) {
				System.out
						.println("Incomplete fx rates, cannot calculate prices");
			}

			complete = false;
		}

		return complete;
	}
}
