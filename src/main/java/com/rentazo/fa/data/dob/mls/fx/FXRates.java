/*
 * Builds one FXRate per leg of a multi-leg spread, each converting the leg's Ccy to the spread's
 * Base_Ccy, with list order matching leg order. A fixed rate from getFxRate is used when one is
 * returned. Otherwise the message of the thrown exception chooses a subscribing rate, and the
 * dependent-currency cases add a pricing factor. The hasRateData checks let callers confirm that
 * the needed currency attributes exist first.
 */
package com.rentazo.fa.data.dob.mls.fx;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.data.oe.currencies.Currency;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.msg.FxTrading.Ccy;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

public class FXRates {
	/**
	 * True only when Base_Ccy is a String and every leg passes the per-leg check. A spread with no
	 * legs passes on the base currency alone.
	 */
	public static boolean hasRateData(final MultiLegSpread multiLegSpread) {
		Preconditions.checkNotNull(multiLegSpread);

		if (!(multiLegSpread.getAttribute("Base_Ccy") instanceof String))
			return false;

		for (int i = 0, n = multiLegSpread.getLegCount(); i < n; i++) {
			if (!hasRateData(multiLegSpread, i))
				return false;
		}

		return true;
	}

	/**
	 * Throws IllegalArgumentException for a leg outside 0 to legCount-1. Otherwise true when the
	 * leg's Ccy is a String that Ccy.getCcy recognises.
	 */
	public static boolean hasRateData(final MultiLegSpread multiLegSpread,
			final int legNumber) {
		Preconditions.checkArgument(0 <= legNumber
				&& legNumber < multiLegSpread.getLegCount(),
				"invalid leg number: " + legNumber);
		final Object ccyId = multiLegSpread.getAttribute(legNumber, "Ccy");

		if (!(ccyId instanceof String))
			return false;
		else
			return Ccy.getCcy((String) ccyId) != null;
	}

	@SuppressWarnings("static-access")
	public static List<FXRate> buildRatesFor(
			final MultiLegSpread multiLegSpread) {
		final List<FXRate> fxRates = Lists.newArrayList();
		final String baseCcy = (String) multiLegSpread
				.getAttribute("Base_Ccy");

		// Use the user's choice of rate
		for (int i = 0, n = multiLegSpread.getLegCount(); i < n; i++) {
			// 0 means no choice, so the FXRateSubscribing constructor keeps its default field. The
			// setting is trimmed and matched ignoring case, so " last+ " selects 202.
			int rateFieldId = 0;
			final Object fxSetting = multiLegSpread.getAttribute(i, "FX_Rate");

			if (fxSetting instanceof String) {
				String rateStr = (String) fxSetting;
				rateStr = rateStr.trim();

				if (rateStr.equalsIgnoreCase("PClose"))
					rateFieldId = 121;
				else if (rateStr.equalsIgnoreCase("Last+"))
					rateFieldId = 202;
			}

			final String ccy = (String) multiLegSpread.getAttribute(i, "Ccy");

			try {
				final Optional<BigDecimal> rate = multiLegSpread.getFxRate(i,
						ccy, baseCcy);
				final FXRate fxRate = FXRate.buildStatic(ccy, rate);
				fxRates.add(fxRate);
			} catch (final Throwable t) {
				final String throwableMsg = t.getMessage();

				if (throwableMsg == null)
					StringOut.printException(t);
				else {
					switch (throwableMsg) {
					case "CCY_NOT_SUPPORTED":
						break;
					// No pricing factor, so this rate arrives through FxRateSubscriber rather than
					// the portfolio listener.
					case "LEG_TO_BASE":
						final String subscriptionString = Ccy.buildSubscription(
								ccy, baseCcy);
						final FXRate fxRate = new FXRate.FXRateSubscribing(i,
								ccy, baseCcy, subscriptionString, rateFieldId);
						fxRate.startFXQuery();
						fxRates.add(fxRate);
						break;
					case "LEGS_DEPENDENT_CCY_TO_BASE":
						// For CADPOS to X, query from CAD to X.
						final Currency monetaryUnit = Currencies
								.getCurrencyByID(ccy);
						final String baseDependentSubscriptionString = Ccy
								.buildSubscription(
										monetaryUnit.getDependentCurrency(),
										baseCcy);
						// The pricing factor is the fixed ratio, so the received price is divided
						// by it. Example: ratio 4 and price 2 give 0.50000 before any inversion.
						final BigDecimal baseDependent = MultiLegEntity
								.getBigDecimal(monetaryUnit
										.getDependentFixedRatio()
										.doubleValue());
						final FXRate baseDependentFxRate = new FXRate.FXRateSubscribing(
								i, monetaryUnit.getDependentCurrency(),
								baseCcy, baseDependentSubscriptionString,
								baseDependent, rateFieldId);
						baseDependentFxRate.startFXQuery();
						fxRates.add(baseDependentFxRate);
						break;
					case "LEG_TO_BASES_DEPENDENT_CCY":
						// For CAD to CADPOS base, query from CAD to CAD and
						// divide by the reciprocal of the dependent fixed ratio.
						final Currency baseCurrency = Currencies
								.getCurrencyByID(baseCcy);
						final String dependentSubscriptionString = Ccy
								.buildSubscription(ccy,
										baseCurrency.getDependentCurrency());
						// The pricing factor is 1/ratio, so dividing by it multiplies the price by
						// the ratio. Example: ratio 4 gives factor 0.25, and price 2 becomes
						// 8.00000 before any inversion.
						final BigDecimal dependent = MultiLegEntity
								.getBigDecimal(1.0d
										/ baseCurrency
												.getDependentFixedRatio()
												.doubleValue());
						final FXRate fxRate2 = new FXRate.FXRateSubscribing(i,
								ccy, baseCcy, dependentSubscriptionString,
								dependent, rateFieldId);
						fxRate2.startFXQuery();
						fxRates.add(fxRate2);
						break;
					}
				}
			}

			// Each leg must add exactly one rate. CCY_NOT_SUPPORTED, a null or unmatched exception
			// message, or any other path that adds nothing leaves the list short and aborts the
			// whole build.
			if (fxRates.size() != i + 1)
				throw new IllegalStateException("couldn't find " + ccy
						+ " rate for leg #" + i);
		}
		return fxRates;
	}
}
