/*
 * Derives one display value for a futures spread symbol from live data on its two leg symbols.
 * setParent subscribes to the parent symbol, and the parent's first successful update starts leg
 * discovery. For an LME spread the parent symbol string is split into two leg names, and the code
 * waits until both legs complete. Otherwise the first leg is resolved, a futures symbol request is
 * sent, and the legs it returns are matched by name. Both paths store the leg SymbolData in
 * symbolDataHash under leg names and install a LegChangedListener. That listener recomputes value
 * whenever either leg changes and passes the change on to the parent's listeners; cleanup
 * unregisters everything.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.future.spreads.FutureLeg;
import com.rentazo.fa.data.future.spreads.FuturesSymbolRequestListener;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;
import com.rentazo.util.UserContext;
import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.time.Instant;
import java.util.Hashtable;
import java.util.List;

public class FutureSpreadAD extends SymbolAttributeData {
	/**
	 * The last computed display string. It starts empty and is replaced only inside
	 * LegChangedListener; toString and compareTo read it.
	 */
	private String value = "";
	private ParentSubscribedListener parentListener = new ParentSubscribedListener();
	private LegChangedListener legChangedListener = null;
	/**
	 * Leg SymbolData keyed by leg name string. cleanup sets it to null, and every listener checks
	 * for null so late callbacks after cleanup do nothing.
	 */
	private Hashtable<String, SymbolData> symbolDataHash = new Hashtable<String, SymbolData>();
	private static final DecimalFormat ROUNDED_FORMATTER = new DecimalFormat("#.####");
	private LMELegChangeListener lmeLegListener = null;


	/**
	 * Compares numerically on the parsed toString text; a non-FutureSpreadAD argument compares as
	 * 0.
	 */
	@Override public int compareTo(Object in) {

		int returnValue = 0;


		if(in instanceof FutureSpreadAD)
		{

			// Emptiness is checked before parsing, so an empty value ranks above any other; when
			// both are empty this returns 1, not 0.
			if(this.toString().length() < 1)
			{


				return 1;
			}

			if(((FutureSpreadAD) in).toString().length() < 1)
			{


				return -1;
			}



			double thisDoubleValue = Util.parseDouble(this.toString());
			double inDoubleValue = Util.parseDouble(((FutureSpreadAD) in).toString());

			// A value that Util.parseDouble turns into NaN ranks below every number, and two NaN
			// values compare equal.
			if(Double.isNaN(thisDoubleValue)) {


				if(Double.isNaN(inDoubleValue)) {

					return 0;

				}


				return -1;

			}



			if(Double.isNaN(inDoubleValue)) {


				return 1;

			}


			if (thisDoubleValue > inDoubleValue) {

				returnValue = 1;
			}
			else if (thisDoubleValue == inDoubleValue) {

				returnValue = 0;
			}
			else if (thisDoubleValue < inDoubleValue) {

				returnValue = -1;
			}

		}

		return returnValue;

	}

	@Override public Object getValue() {
		return value;
	}
	
	/**
	 * Both price bases fall back to 0 while no parent is set; they feed the dollar display
	 * formatting below.
	 */
	private int getServerPriceBase() {
		return (parent == null) ? 0 : parent.getServerPriceBase();
	}
	
	private int getDisplayPriceBase() {
		return (parent == null) ? 0 : parent.getDisplayPriceBase();
	}

	/**
	 * Starts leg discovery once the parent symbol has resolved.
	 */
	class ParentSubscribedListener implements NSymbolChangedListener {
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			// Only an error-free event of type 1 proceeds. The listener removes itself first, so
			// later parent updates do not start discovery again.
			if (event.getError() == 0 && event.getType() == 1) {

				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), parentListener);

				//split the LME spread symbol into its two legs
				//and wait for both legs to resolve before connecting them to the leg listener.
				if(parent.isLMESpread()){

					String symbolStr = parent.getSymbologyInfo().getSymbologySymbolString();

					// Splits on either '.' or '-', so "AB.C-D" gives parts AB, C and D and leg
					// names "AB.C" and "AB.D". At least three parts are read.
					String[] parts = symbolStr.split("[.-]");
					parts[0] = parts[0].trim();
					parts[1] = parts[1].trim();
					parts[2] = parts[2].trim();

					String legOne = parts[0] + "." + parts[1];
					String legTwo = parts[0] + "." + parts[2];

					// Both legs share one listener instance so it can wait until it has seen both
					// of them complete.
					lmeLegListener = new LMELegChangeListener(legOne, legTwo);
					UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(legOne), lmeLegListener);
					UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(legTwo), lmeLegListener);

				}
				else if (parent.isFutureSpread()) {
					//test the first leg of the spread symbol to see if it's the "frontside" leg,
					//then subscribe to that leg to resolve the underlying contract

					FutureSpreadInfoAD spreadInfoAD = (FutureSpreadInfoAD) parent.getAttribute(1803);


					String symbolStr = parent.getSymbologyInfo().getSymbologySymbolString();

					// A string such as "X-Y" gives two legs; any other count subscribes nothing,
					// and so does a missing attribute 1803.
					String[] legs = symbolStr.split("-");
					//only two leg spreads are handled here
					if (legs.length == 2) {
						String frontLeg = null;
						String backLeg = null;

						if (spreadInfoAD != null) {

							if (spreadInfoAD.isFrontSide(legs[0])) {
								frontLeg = legs[0];
								backLeg = legs[1];
							}
							else {
								frontLeg = legs[1];
								backLeg = legs[0];
							}

							// The subscription is always on legs[0]; frontLeg and backLeg are
							// carried forward only as names to match against the futures reply.
							UserData.getMasterUser().getPortfolio().addSymbolChangedListener(new SymbologyInfo(legs[0]),
									new FutureContractResolveListener(frontLeg, backLeg));


						}
					}
				}

			}
			else {
				// On failure the listener is removed only when the event carries symbol data to
				// remove it from.
				StringOut.println("Error subscribing to parent symbol " + event.getError() + " " + symbologyInfo);
				if (event.getSymbolData() != null) {
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), parentListener);
				}
			}
		}

		public int getChangeTypeMask() {
			return 1;
		}

	}

	/**
	 * One-shot resolver: on the first successful type-1 event it unregisters itself. It then sends
	 * a futures symbol request built from the leg's attribute 1589 text and its exchange number.
	 */
	class FutureContractResolveListener implements NSymbolChangedListener {

		String frontLeg = null;
		String backLeg = null;

		public FutureContractResolveListener(String frontLeg, String backLeg) {
			this.frontLeg = frontLeg;
			this.backLeg = backLeg;
		}

		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			int errorCode = event.getError();
			if (errorCode == 0 && event.getType() == 1) {
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(event.getSymbolData(), this);
				SymbolData data = event.getSymbolData();
				SymbolAttributeData attData = data.getAttribute(1589);
				int exchange = data.getExchangeInt();
				// Without attribute 1589 no request is sent, so the legs are never subscribed and
				// value stays empty.
				if (attData != null) {
					UserData.getMasterUser().getPortfolio().getServerConnection().sendFuturesSymbolRequest(attData.toString(), exchange, new QWFuturesListener(frontLeg, backLeg));
				}
				else {
					System.out.println("Issuer not found for " + event.getSymbolData().getDisplaySymbolString());
				}
			}
			else {
				String errMsg = Util.getErrorMessage(errorCode, symbologyInfo);
				StringOut.println(errMsg);

			}
		}

		public int getChangeTypeMask() {
			return 1;
		}

	}


	/**
	 * Receives the futures request reply and subscribes the returned legs whose names match the
	 * front and back leg names.
	 */
	class QWFuturesListener implements FuturesSymbolRequestListener {

		String frontLeg = null;
		String backLeg = null;

		public QWFuturesListener(String frontLeg, String backLeg) {
			this.frontLeg = frontLeg;
			this.backLeg = backLeg;
		}

		public void dataReceived(String root, int exchange, List<FutureLeg> legs, List<String> spreads) {

			// A null symbolDataHash means cleanup already ran, so a late reply is ignored.
			if (frontLeg != null && backLeg != null && symbolDataHash != null) {
				//match the returned legs against the front and back leg names
				if (legs != null && legs.size() > 0) {
					//walk through the legs and subscribe to the ones matching the front/back legs
					legChangedListener = new LegChangedListener(frontLeg, backLeg);
					// A fresh LegChangedListener is created before the loop so both matched legs
					// register the same instance, which is the one cleanup later removes.
					for (FutureLeg leg : legs) {
						if (leg == null) {
							continue;
						}
						String name = leg.getName();
						if (name == null) {
							continue;
						}

						// Matching ignores case and skips names that match neither leg; a second
						// match for the same leg overwrites the first entry.
						if (frontLeg.equalsIgnoreCase(name)) {
							addSymbolDataToHash(frontLeg, leg);
						}
						else if (backLeg.equalsIgnoreCase(name)) {
							addSymbolDataToHash(backLeg, leg);
						}
					}
				}
			}
		}

		private void addSymbolDataToHash(String key, FutureLeg leg) {
			// The entry is keyed by the requested leg name rather than the returned name, so
			// LegChangedListener's lookups by frontLeg and backLeg find it.
			SymbolData sd = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(getSymbologyInfoFromLeg(leg), legChangedListener);
			if (sd != null) {
				symbolDataHash.put(key, sd);
			}
		}

		private SymbologyInfo getSymbologyInfoFromLeg(FutureLeg leg) {
			SymbologyInfo symInfo = new SymbologyInfo(leg.getName());
			int exchCode = leg.getExchange();
			// The exchange code is set only when positive; otherwise the SymbologyInfo keeps
			// whatever it had from the name alone.
			if (exchCode > 0) {
				symInfo.setExchangeCode(exchCode);
			}
			return symInfo;
		}

		/**
		 * Errors are only logged; no leg gets subscribed and value keeps its previous string.
		 */
		public void errorReceived(int errorCode) {
			if (errorCode == 259) {
				StringOut.println("No data found");
			}
			else if (errorCode == 4110) {
				StringOut.println("Insufficient rights to selected exchange");
			}
			else {
				StringOut.println("Error Message: " + errorCode);
			}
		}

	}

	/**
	 * Collects both LME legs across separate events and, once both requests are complete, orders
	 * them by attribute 54 and switches to a LegChangedListener.
	 */
	class LMELegChangeListener implements NSymbolChangedListener {
        String legOne = null;
        String legTwo = null;

        public LMELegChangeListener(String legOne, String legTwo) {
            this.legOne = legOne;
            this.legTwo = legTwo;
        }

        public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {

			SymbolData symbolOne = null;
			SymbolData symbolTwo = null;

			if (symbolDataHash == null) {
				return;
			}
			// The first event seen for each leg caches its SymbolData under the original symbol
			// string, which is the same text as legOne or legTwo when the names match.
			SymbolData symData = symbolDataHash.get(symbologyInfo.getOriginalString());
			if(symData == null && event.getSymbolData() != null){
				symbolDataHash.put(symbologyInfo.getOriginalString(), event.getSymbolData());
			}

			if(legOne != null){
				symbolOne = symbolDataHash.get(legOne);
			}

			if(legTwo != null){
				symbolTwo = symbolDataHash.get(legTwo);
			}

			// Returns until both legs are cached and request-complete; the next event for either
			// leg runs this check again.
			if(symbolOne == null || !symbolOne.isRequestComplete() || symbolTwo == null || !symbolTwo.isRequestComplete()){
				return;
			}

			// at this point we know that both symbol requests are complete...

			PromptDateAD pDateOne = (PromptDateAD) symbolOne.getAttribute(54);
			PromptDateAD pDateTwo = (PromptDateAD) symbolTwo.getAttribute(54);
            if(pDateOne == null || pDateTwo == null){

				StringOut.println("LME Carry: Both symbols have complete subscriptions, but the prompt date is missing in one or both");
				return;
			}

			Instant dateOne = pDateOne.getInstant();
			Instant dateTwo = pDateTwo.getInstant();

			String nearLeg = symbolOne.getSymbologyInfo().getOriginalString();
			String farLeg = symbolTwo.getSymbologyInfo().getOriginalString();
			SymbolData nearSymbol = symbolOne;
			SymbolData farSymbol = symbolTwo;
			// The leg with the later instant becomes the far leg; with equal instants legOne stays
			// near. For example, if legOne's date is after legTwo's, legTwo is near.
			if (dateOne.isAfter(dateTwo)) {

				farLeg = symbolOne.getSymbologyInfo().getOriginalString();
				nearLeg = symbolTwo.getSymbologyInfo().getOriginalString();

				nearSymbol = symbolTwo;
				farSymbol = symbolOne;
			}

			// The near leg becomes the front leg and the far leg the back leg, and the hash
			// entries are re-stored under those names.
			legChangedListener = new LegChangedListener(nearLeg, farLeg);
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolOne.getSymbologyInfo(), legChangedListener);
			symbolDataHash.put(nearLeg, nearSymbol);

			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbolTwo.getSymbologyInfo(), legChangedListener);
			symbolDataHash.put(farLeg, farSymbol);

			// clear up the LME listening
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolOne, lmeLegListener);
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolTwo, lmeLegListener);

		}

        public int getChangeTypeMask() {
            return 1;
        }

    }



	/**
	 * Recomputes value from both legs on each leg change and then notifies the parent's listeners.
	 */
	class LegChangedListener implements NSymbolChangedListener {

		String frontLeg = null;
		String backLeg = null;

		public LegChangedListener(String frontLeg, String backLeg) {
			this.frontLeg = frontLeg;
			this.backLeg = backLeg;
		}

		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {

			// The value is recomputed only with no error and both legs present and subscribed;
			// otherwise it keeps its previous string.
			if (event.getError() == 0 && frontLeg != null && backLeg != null && symbolDataHash != null) {
				//Here we are receiving a symbol changed event for one of the legs
				//of the spread, so the value is recomputed from both legs
				SymbolData frontSymData = symbolDataHash.get(frontLeg);
				SymbolData backSymData = symbolDataHash.get(backLeg);


				if (frontSymData != null && frontSymData.isSubscribed() && backSymData != null && backSymData.isSubscribed()) {
					// This attribute's own ID selects which figure to compute; an ID not listed
					// below leaves value unchanged.
					int fid = getID().getAttributeID();

                    /*
                     * Cache server price base and display price base for reuse in the cases below
                     */
					final int serverPriceBase = getServerPriceBase();
					final int displayPriceBase = getDisplayPriceBase();

					switch (fid) {
						// 3929 and 3930 format the implied price for fid 35 and fid 34 with the
						// parent's server and display price bases.
						case 3929: {
							double price = getImpliedPrice(frontSymData, backSymData, 35);
							value = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
							break;
						}
						case 3930: {
							double price = getImpliedPrice(frontSymData, backSymData, 34);
							value = NumberFormatUtil.roundDoubleToDollarDisplay(price, serverPriceBase, displayPriceBase);
							break;
						}

						// Sizes are plain integers; -1 appears when neither leg has the needed
						// size attribute.
						case 3931:
							value = Integer.toString(getImpliedSize(frontSymData, backSymData, 35));
							break;
						case 3932:
							value = Integer.toString(getImpliedSize(frontSymData, backSymData, 34));
							break;
						case 3925:
							value = getBestPrice(frontSymData, backSymData, 35);
							break;
						case 3926:
							value = getBestPrice(frontSymData, backSymData, 34);
							break;
						case 3927:
							value = getBestSize(frontSymData, backSymData, 35);
							break;
						case 3928:
							value = getBestSize(frontSymData, backSymData, 34);
							break;
						// Difference of attribute 121 between front and back, for example 101.25 -
						// 100.75 = 0.5; empty when either is missing.
						case 4142:
							PriceAD frontPClose = (PriceAD) frontSymData.getAttribute(121);
							PriceAD backPClose = (PriceAD) backSymData.getAttribute(121);
							if(frontPClose != null &&
									backPClose != null) {
								double frontDouble = frontPClose.getDoubleValue();
								double backDouble = backPClose.getDoubleValue();
								double result = frontDouble - backDouble;
								value = NumberFormatUtil.roundDoubleToDollarDisplay(result);
							} else {
								value = "";
							}
							break;
					}


				}
			}
			// The parent is notified on every leg event with error 0 and the leg event's type,
			// even when no recomputation happened.
			SymbolData parentSymbolData = getParent();
            if (parentSymbolData != null) {
                parentSymbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, event.getType(), parentSymbolData));
            }
		}

		public int getChangeTypeMask() {
			return 28;
		}
	}

	/**
	 * Attaching the parent is what starts discovery; parent is dereferenced here, so it must not
	 * be null.
	 */
	@Override public void setParent(SymbolData parent) {
		super.setParent(parent);
		UserData.getMasterUser().getPortfolio().addSymbolChangedListener(parent.getSymbologyInfo(), parentListener);
	}

	/**
	 * No previous value is kept for this attribute.
	 */
	@Override public Object getPreviousValue() {
		return null;
	}

	/**
	 * An empty value is checked as 0 for HideTrailingDecimals, and the string is cut to a whole
	 * number only when that check passes.
	 */
	@Override public String toString() {
		String returnString = (getValue() != null ? getValue().toString() : "");
		int displayPriceBase = this.getDisplayPriceBase();
		double price = Util.parseDouble((returnString.isEmpty()) ? "0" : returnString);
		if (HideTrailingDecimals.isHideTrailingDecimals(price, parent, displayPriceBase)) {
			returnString = HideTrailingDecimals.convertToWholeNum(returnString);
		}

		return returnString;
	}

	/**
	 * Does nothing after the first call because symbolDataHash is then null, and that null also
	 * stops every inner listener from acting.
	 */
	public void cleanup() {
		if (symbolDataHash != null) {
			if (parent != null) {
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(parent, parentListener);
			}
			for (SymbolData symData : symbolDataHash.values()) {
				//unregister the symbol change listeners
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symData, legChangedListener);
				if (lmeLegListener != null) {
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symData, lmeLegListener);
				}
			}
			symbolDataHash.clear();
			symbolDataHash = null;
		}
	}


	/**
	 * Missing attributes count as 0. For fid 35 it takes front attribute 35 minus back attribute
	 * 34, for example 10.50 - 10.25 = 0.25; fid 34 swaps the attributes.
	 */
	private double getImpliedPrice(SymbolData frontLeg, SymbolData backLeg, int fid) {
		//front leg price minus the opposite side price of the back leg
		double value = 0;

		PriceAD priceAD = (PriceAD) frontLeg.getAttribute((fid == 34)? 34 : 35);
		if (priceAD != null) {
			value += priceAD.getDoubleValue();
		}

		priceAD = (PriceAD) backLeg.getAttribute((fid == 34)? 35 : 34);
		if (priceAD != null) {
			value += (-1) * priceAD.getDoubleValue();
		}
		return value;
	}

	/**
	 * Uses -1 as "none seen yet" and keeps the smaller size found. Front takes 103 for fid 34 or
	 * 112 otherwise, back the other; for example, 5 and 3 give 3, and front only gives its own
	 * size.
	 */
	private int getImpliedSize(SymbolData frontLeg, SymbolData backLeg, int fid) {
		//the implied size is the lesser of the front leg size
		//and the opposite side size of the back leg

		int value = -1;

		LongAD longAD = (LongAD) frontLeg.getAttribute((fid == 34)? 103 : 112);
		if (longAD != null) {
			value = (value == -1) ? longAD.getIntValue() : Math.min(value, longAD.getIntValue());
		}

		longAD = (LongAD) backLeg.getAttribute((fid == 34)? 112 : 103);
		if (longAD != null) {
			value = (value == -1) ? longAD.getIntValue() : Math.min(value, longAD.getIntValue());
		}

		return value;
	}

	/**
	 * Compares the parent's own price at fid with the implied price. For fid 34 the lower wins,
	 * for fid 35 the higher, and a tie gives the parent's price; for example, fid 35 with 0.25
	 * against an implied 0.30 gives the implied price.
	 */
	private String getBestPrice(SymbolData frontLeg, SymbolData backLeg, int fid) {
		//given the front leg and the back leg, and a fid.
		String value = "";
		SymbolData symbolData = getParent();
		if (symbolData == null) {
			return value;
		}

		// A parent without a price at this fid gives an empty value.
		if (fid == 34 || fid == 35) {
			PriceAD priceAD = (PriceAD) symbolData.getAttribute(fid);
			if (priceAD == null) {
				return value;
			}
			double exchange = priceAD.getDoubleValue();
            final int serverPriceBase = getServerPriceBase();
            final int displayPriceBase = getDisplayPriceBase();
			double implied = getImpliedPrice(frontLeg, backLeg, fid);

			/*
			 * Round each value to four places so that tiny floating point differences
			 * don't make prices that should be equal compare as unequal.
			 */
			double roundedImplied = Util.strictRound(implied, 4);
			// After rounding, 0.30000001 and 0.3 both become 0.3 and count as a tie.
			double roundedExchange = Util.strictRound(exchange, 4);

			if (fid == 34) {
				if (roundedExchange == roundedImplied) {
					value = NumberFormatUtil.roundDoubleToDollarDisplay(exchange, serverPriceBase, displayPriceBase);
				}
				else if (roundedImplied < roundedExchange) {
					value = NumberFormatUtil.roundDoubleToDollarDisplay(implied, serverPriceBase, displayPriceBase);
				}
				else {
					value = NumberFormatUtil.roundDoubleToDollarDisplay(exchange, serverPriceBase, displayPriceBase);
				}
			}
			else {
				//fid 35
				if (roundedExchange == roundedImplied) { // equals
					value = NumberFormatUtil.roundDoubleToDollarDisplay(exchange, serverPriceBase, displayPriceBase);
				}
				else if (roundedImplied < roundedExchange) { // the implied < exchange
					value = NumberFormatUtil.roundDoubleToDollarDisplay(exchange, serverPriceBase, displayPriceBase);
				}
				else {
					value = NumberFormatUtil.roundDoubleToDollarDisplay(implied, serverPriceBase, displayPriceBase);
				}
			}

		}
		return value;
	}

	/**
	 * Picks the size that goes with the price getBestPrice would choose, adding both sizes on a
	 * tie. For example, fid 34 at 0.25 with size 10 against an implied 0.25 with size 4 gives
	 * "14".
	 */
	private String getBestSize(SymbolData frontLeg, SymbolData backLeg, int fid) {
		String value = "";
		if (fid == 34 || fid == 35) {
			int sizeFid = (fid == 34)? 103 : 112;
			//this just looks up the best size at the best price
			SymbolData symbolData = getParent();
			if (symbolData == null) {
				return value;
			}
			//the legs for this symbol data need to be subscribed
			if (frontLeg != null && frontLeg.isSubscribed() && backLeg != null && backLeg.isSubscribed()) {
				PriceAD priceAD = (PriceAD) symbolData.getAttribute(fid);
				if (priceAD == null) {
					return value;
				}
				double exchange = priceAD.getDoubleValue();
				// A missing parent size counts as 0, so a tie then yields just the implied size.
				int exchangeSize = 0;
				IntegerAD exchangeSizeAD = (IntegerAD) symbolData.getAttribute(sizeFid);
				if (exchangeSizeAD != null) {
					exchangeSize = exchangeSizeAD.getIntValue();
				}
				int impliedSize = getImpliedSize(frontLeg, backLeg, fid);
				double implied = getImpliedPrice(frontLeg, backLeg, fid);

                /*
                 * Round each value to four places so that tiny floating point differences
                 * don't make prices that should be equal compare as unequal.
                 */
				double roundedImplied = Util.strictRound(implied, 4);
				double roundedExchange = Util.strictRound(exchange, 4);

				int totalSize = exchangeSize + impliedSize;
				if (fid == 34) {
					if (roundedExchange == roundedImplied) {
						value = Integer.toString(totalSize);
					}
					else if (roundedImplied < roundedExchange) {
						value = Integer.toString(impliedSize);
					}
					else {
						value = Integer.toString(exchangeSize);
					}
				}
				else {
					//fid 35
					if (roundedExchange == roundedImplied) { // equals
						value = Integer.toString(totalSize);
					}
					else if (roundedImplied < roundedExchange) { // the implied < exchange
						value = Integer.toString(exchangeSize);
					}
					else {
						value = Integer.toString(impliedSize);
					}
				}

			}
		}
		return value;
	}

	public String toString(UserContext userContext) {
		return toString();
	}

}
