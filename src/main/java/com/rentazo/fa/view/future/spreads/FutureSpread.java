package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.future.spreads.FutureCategories;
import com.rentazo.fa.data.future.spreads.FutureSpreadDirection;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.future.spreads.listeners.FutureDataChangedListener;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A two-leg spread, either exchange-listed or implied. Exchange spreads get their own symbol data
 * from subscribe(); implied spreads are priced only from their legs. contractHash and contractLegs
 * hold upper-cased contract IDs, so leg lookups must use upper case too.
 */
public class FutureSpread implements NSymbolChangedListener {

	private boolean isImplied = false;
	private FutureContract nearContract = null;
	private FutureContract farContract = null;
	private SymbolData spreadSymbolData = null;
	private FutureDataChangedListener listener;
	private String spreadSymbol;
	private Hashtable<String, FutureContract> contractHash = new Hashtable<String, FutureContract>();
	private List<String> contractLegs = new ArrayList<String>();
	private Boolean isSellNearContract = null;
	private String spreadIDKey = null;

	public FutureSpread(String spreadSymbol, FutureDataChangedListener listener, FutureContract contractOne, FutureContract contractTwo) {
		this.listener = listener;
		this.spreadSymbol = spreadSymbol;
		contractHash.put(contractOne.getContractID().toUpperCase(), contractOne);
		contractHash.put(contractTwo.getContractID().toUpperCase(), contractTwo);
		// Near and far are ordered by compareTo, while contractLegs keeps the caller's order. If
		// both IDs are equal, contractHash holds one entry but contractLegs holds two.
		setContractLegs(contractOne, contractTwo);
		contractLegs.add(contractOne.getContractID().toUpperCase());
		contractLegs.add(contractTwo.getContractID().toUpperCase());
	}

	public FutureSpread(FutureContract contractOne, FutureContract contractTwo) {
		contractHash.put(contractOne.getContractID().toUpperCase(), contractOne);
		contractHash.put(contractTwo.getContractID().toUpperCase(), contractTwo);
		setContractLegs(contractOne, contractTwo);
		contractLegs.add(contractOne.getContractID().toUpperCase());
		contractLegs.add(contractTwo.getContractID().toUpperCase());
		isImplied = true;
	}

	public boolean hasExchangeSpread() {
		return (this.spreadSymbolData != null);
	}

	public boolean areLegsSet() {
		return (this.nearContract != null && this.farContract != null);
	}

	public void setContractLegs(FutureContract contractOne, FutureContract contractTwo) {
		if (isNearContract(contractOne, contractTwo)) {
			this.nearContract = contractOne;
			this.farContract = contractTwo;
		} else {
			this.nearContract = contractTwo;
			this.farContract = contractOne;
		}
		// after we set our legs the cached key is no longer valid
		spreadIDKey = null;
	}

	public FutureContract getNearContract() {
		return nearContract;
	}

	public FutureContract getFarContract() {
		return farContract;
	}

	/**
	 * For implied spreads the category comes from the near contract, or the far
	 * contract if there is no near one; otherwise from the spread's product type.
	 */
	public int getCategory() {
		int category = 0; // default to 0 to indicate not assigned
		if (isImplied) {
			if (this.nearContract != null) {
				category = FutureCategories.getCategory(nearContract.getSymbolData());
			} else if (this.farContract != null) {
				category = FutureCategories.getCategory(farContract.getSymbolData());
			}
		} else {
			// Non-implied spreads need subscribe() to have run first, because spreadSymbolData is
			// only set there.
			category = this.spreadSymbolData.getProductType();
		}
		return category;
	}

	public boolean containsContract(List<String> contractIDs) {
		boolean hasAll = true;
		for (String contract : contractLegs) {
			if (!contractIDs.contains(contract)) {
				hasAll = false;
			}
		}
		return hasAll;
	}

	/*
	 * Returns true if contractOne does not come after contractTwo
	 */
	private boolean isNearContract(FutureContract contractOne, FutureContract contractTwo) {
		// figure out which contract is greater.
		if (contractOne.compareTo(contractTwo) < 1) {
			return true;
		}
		return false;
	}

	public boolean isSubscribed() {
		if (!isImplied) {
			// Needs subscribe() to have run first, as in getCategory.
			return spreadSymbolData.isSubscribed();
		}
		return false;
	}

	public void subscribe() {
		if (!isImplied) {
			// by now our spread symbol should be set;
			int exchange = nearContract.getExchange();
			SymbologyInfo symInfo = new SymbologyInfo(spreadSymbol);
			symInfo.setExchangeCode(exchange);
			this.spreadSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symInfo, this);
		}
	}

	public void unsubscribe() {
		// Legs are unsubscribed only if they exist and have symbol data.
		UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(spreadSymbolData, this);
		// the nearcontract and farcontract may be null at this point
		if ((nearContract != null) && (nearContract.getSymbolData() != null)) {
			nearContract.unsubscribe();
		}
		if ((farContract != null) && (farContract.getSymbolData() != null)) {
			farContract.unsubscribe();
		}
	}

	public String getID() {
		// the id is the combination of each contract, it is used as a hash
		// index, so it must be unique
		if (spreadIDKey == null) {
			// Built near first, then far, so passing the same pair in either order yields the same
			// ID. setContractLegs clears the cache.
			spreadIDKey = nearContract.getRentazoSymbol() + "-" + farContract.getRentazoSymbol();
		}
		return spreadIDKey;
	}

	public String getDisplayID() {
		String id;
		if (spreadSymbolData != null) {
			id = spreadSymbolData.getDisplaySymbolString();
		} else {
			id = nearContract.getSymbolData().getDisplaySymbolString() + "-" + farContract.getSymbolData().getDisplaySymbolString();
		}
		return id;
	}

	public boolean isImplied() {
		return isImplied;
	}

	private Double getPriceNearValue(int fid) {

		PriceAD priceAD1 = (PriceAD) nearContract.getSymbolData().getAttribute(fid);
		// A price whose text form is empty is treated as absent, so a blank field is not read as a
		// number.
		if (priceAD1 != null && priceAD1.toString().isEmpty()) {
			priceAD1 = null;
		}
		return (priceAD1 != null) ? Double.valueOf(priceAD1.getDoubleValue()) : null;
	}

	private Double getPriceFarValue(int fid) {
		PriceAD priceAD2 = (PriceAD) farContract.getSymbolData().getAttribute(fid);
		if (priceAD2 != null && priceAD2.toString().isEmpty()) {
			priceAD2 = null;
		}
		return ((priceAD2 != null) ? Double.valueOf(priceAD2.getDoubleValue()) : null);
	}

	private Integer getIntNearValue(int fid) {
		LongAD longAD1 = (LongAD) nearContract.getSymbolData().getAttribute(fid);
		if (longAD1 != null && longAD1.toString().isEmpty()) {
			longAD1 = null;
		}
		return ((longAD1 != null) ? Integer.valueOf(longAD1.getIntValue()) : null);
	}

	private Integer getIntFarValue(int fid) {
		LongAD longAD2 = (LongAD) farContract.getSymbolData().getAttribute(fid);
		if (longAD2 != null && longAD2.toString().isEmpty()) {
			longAD2 = null;
		}
		return ((longAD2 != null) ? Integer.valueOf(longAD2.getIntValue()) : null);
	}

	/**
	 * Determine which price we pick based on the input arguments
	 * (pricing mode 2 = implied, 0 = exchange, 1 = best of both)
	 */
	private SpreadPrice getPriceSpread(int fid, int pricingMode) {

		SpreadPrice spread = null;
		if (pricingMode == 2) {
			// all implied
			Double price = getImpliedSpread(fid);
			Integer size = getImpliedSize(fid);
			if ((price != null) && (size != null)) {
				// check to make sure its is a valid price size combination
				if (isValid(price, size)) {
					// Both branches build the same result; spreadSymbolData may be null here.
					if (spreadSymbolData != null) {
						spread = new SpreadPrice(spreadSymbolData, price, size, size, 2, fid, false);
					} else {
						spread = new SpreadPrice(spreadSymbolData, price, size, size, 2, fid, false);
					}
				}
			}
		} else if (pricingMode == 0) {
			// all Exchange
			Double price = getExchangeSpread(fid);
			Integer size = getExchangeSize(fid);
			if ((price != null) && (size != null)) {
				// check to make sure its is a valid price size combination
				if (isValid(price, size)) {
					spread = new SpreadPrice(spreadSymbolData, price, size, Integer.valueOf(0), 0, fid, false);
				}
			}
		} else if (pricingMode == 1) {
			Double implied = getImpliedSpread(fid);
			Double exchange = getExchangeSpread(fid);
			if ((exchange == null) && (implied != null)) {
				// no exchange, just imply
				Integer size = getImpliedSize(fid);
				if (isValid(implied, size)) {
					spread = new SpreadPrice(spreadSymbolData, implied, size, size, 2, fid, false);
				}
			} else if ((implied == null) && (exchange != null)) {
				// no implied, just exchange
				Integer size = getExchangeSize(fid);
				if (isValid(exchange, size)) {
					spread = new SpreadPrice(spreadSymbolData, exchange, size, Integer.valueOf(0), 0, fid, false);
				}
			} else if ((implied != null) && (exchange != null)) {
				// check to make sure some place has a valid value
				// bids to the 6th decimal
				double roundedImpliedPrice = Util.strictRound(implied.doubleValue(), 6);
				double roundedExchangePrice = Util.strictRound(exchange.doubleValue(), 6);
				Integer impliedSize = getImpliedSize(fid);
				Integer exchangeSize = getExchangeSize(fid);
				// Zero the sizes if null
				if (impliedSize == null) {
					impliedSize = 0;
				}
				if (exchangeSize == null) {
					exchangeSize = 0;
				}
				// this is what we will display if they are the same
				int summedSize = impliedSize.intValue() + exchangeSize.intValue();

				// check to make sure that the numbers are correct
				if ((isValid(roundedImpliedPrice, impliedSize)) && (isValid(roundedExchangePrice, exchangeSize))) {
					// now we have to figure out which is best
					if (roundedImpliedPrice == roundedExchangePrice) {
						// same price on both, show the combined size
						spread = new SpreadPrice(spreadSymbolData, exchange, Integer.valueOf(summedSize), impliedSize, 1, fid,
								false);
					} else if (fid == 35) {
						// we are a bid price
						if (roundedImpliedPrice < roundedExchangePrice) {
							// the exchange bid is higher, use the exchange spread
							spread = new SpreadPrice(spreadSymbolData, exchange, exchangeSize, Integer.valueOf(0), 0, fid, false);
						} else {
							spread = new SpreadPrice(spreadSymbolData, implied, impliedSize, impliedSize, 2, fid, false);
						}
					} else if (fid == 34) {
						// we are an ask
						if (roundedImpliedPrice < roundedExchangePrice) {
							spread = new SpreadPrice(spreadSymbolData, implied, impliedSize, impliedSize, 2, fid, false);
						} else {
							spread = new SpreadPrice(spreadSymbolData, exchange, exchangeSize, Integer.valueOf(0), 0, fid, false);
						}
					}
				} else if ((!isValid(roundedImpliedPrice, impliedSize)) && (isValid(roundedExchangePrice, exchangeSize))) {
					spread = new SpreadPrice(spreadSymbolData, exchange, exchangeSize, Integer.valueOf(0), 0, fid, false);
				} else if ((isValid(roundedImpliedPrice, impliedSize)) && (!isValid(roundedExchangePrice, exchangeSize))) {
					spread = new SpreadPrice(spreadSymbolData, implied, impliedSize, impliedSize, 2, fid, false);
				}
			}
		}
		return spread;
	}

	/**
	 * Only the size decides validity; any price passes, including zero or negative. Null sizes
	 * must be turned into ints before calling.
	 */
	private boolean isValid(Double price, int size) {
		return (size > 0);
	}

	/**
	 * The sell/near association is computed once and cached. It stays null while the spread data
	 * or its leg attributes are missing, so later calls retry. The legs attribute is preferred
	 * over the spread info attribute.
	 */
	public Boolean isSellTheNearContract() {
		if ((spreadSymbolData != null) && (null == isSellNearContract)) {
			String sellLeg = null;
			String buyLeg = null;
			FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) spreadSymbolData.getAttribute(4140);
			FutureSpreadInfoAD spreadInfoAD = (FutureSpreadInfoAD) spreadSymbolData.getAttribute(1803);

			// go through the spread attributes to determine which leg is the sell and which is the buy
			if (spreadLegsAD != null) {
				// we have the legs, now we can compare
				for (String leg : contractLegs) {
					FutureSpreadLegsAD.SpreadLeg spreadLeg = spreadLegsAD.getLeg(leg);
					if (spreadLeg != null) {
						if (spreadLeg.isSell()) {
							sellLeg = leg;
						} else {
							buyLeg = leg;
						}
					}
				}

				// now figure out which contract is greater
				if ((sellLeg != null) && (buyLeg != null)) {
					FutureContract sellSymData = contractHash.get(sellLeg);
					FutureContract buySymData = contractHash.get(buyLeg);
					if ((sellSymData != null) && (buySymData != null)) {
						// True when the sell leg is the near contract, or equal to the buy leg by
						// compareTo.
						isSellNearContract = isNearContract(sellSymData, buySymData);
					}
				}
				// without the legs attribute use the spread info to figure out which is a sell and which is a buy
			} else if (spreadInfoAD != null) {

				// Every leg not marked as a sell counts as the buy. If both legs are sells, buyLeg
				// stays null and nothing is cached.
				for (String leg : contractLegs) {
					if (spreadInfoAD.isSell(leg)) {
						sellLeg = leg;
					} else {
						buyLeg = leg;
					}
				}

				// now figure out which contract is greater
				if ((sellLeg != null) && (buyLeg != null)) {
					FutureContract sellSymData = contractHash.get(sellLeg);
					FutureContract buySymData = contractHash.get(buyLeg);
					if ((sellSymData != null) && (buySymData != null)) {
						isSellNearContract = isNearContract(sellSymData, buySymData);
					}
				}
			}
		}
		return this.isSellNearContract;
	}

	// Sets the association manually; isSellTheNearContract only computes it
	// while it is still null
	public void setSellIsNearContract(Boolean isSellNearContract) {
		this.isSellNearContract = isSellNearContract;
	}

	/*
	 * fid is the bid (35) or ask (34) price field to compute the implied
	 * spread for
	 */
	private Double getImpliedSpread(int fid) {

		// if we have a spread symbol then it should have a spread AD attached
		// we can use this as our basis for the implied spread in all cases
		if (spreadSymbolData != null) {
			double value = 0;
			FutureSpreadInfoAD spreadInfoAD = (FutureSpreadInfoAD) spreadSymbolData.getAttribute(1803);
			if (spreadInfoAD != null) {
				// sell legs use the opposite side and count negatively,
				// buy legs use the same side
				PriceAD priceAD = null;
				for (String leg : contractLegs) {
					if (spreadInfoAD.isSell(leg)) {
						// we are a sell
						FutureContract symData = contractHash.get(leg);
						// A leg that is missing or unsubscribed adds nothing. With no subscribed
						// legs the result is 0.0.
						if ((symData != null) && (symData.getSymbolData().isSubscribed())) {
							priceAD = (PriceAD) symData.getSymbolData().getAttribute(fid == 34 ? 35 : 34);
							if (priceAD != null) {
								value = value + (-1D) * priceAD.getDoubleValue();
							}
						}
					} else {
						// we are a buy
						FutureContract symData = contractHash.get(leg);
						if ((symData != null) && (symData.getSymbolData().isSubscribed())) {
							priceAD = (PriceAD) symData.getSymbolData().getAttribute(fid == 34 ? 34 : 35);
							if (priceAD != null) {
								value = value + priceAD.getDoubleValue();
							}
						}
					}
				}
			}
			return Double.valueOf(value);
		}
		// you can check to see if it has been set by calling isSellTheNearContract
		else if (isSellNearContract != null) {
			double value = 0;
			PriceAD priceAD = null;
			if (this.isSellNearContract) {
				// Near contract is the sell
				priceAD = (PriceAD) nearContract.getSymbolData().getAttribute(fid == 34 ? 35 : 34);
				if (priceAD != null) {
					value = value + (-1D) * priceAD.getDoubleValue();
				}
				priceAD = (PriceAD) farContract.getSymbolData().getAttribute(fid == 34 ? 34 : 35);
				if (priceAD != null) {
					value = value + priceAD.getDoubleValue();
				}
			} else {
				// Far contract is the sell
				priceAD = (PriceAD) farContract.getSymbolData().getAttribute(fid == 34 ? 35 : 34);
				if (priceAD != null) {
					value = value + (-1D) * priceAD.getDoubleValue();
				}
				priceAD = (PriceAD) nearContract.getSymbolData().getAttribute(fid == 34 ? 34 : 35);
				if (priceAD != null) {
					value = value + priceAD.getDoubleValue();
				}
			}
			return Double.valueOf(value);
		} else {
			// ok we don't have a spread symbol and we can't figure out the buy or sell by the spread, so we need to compute one
			double spread = 0;
			// determine the spread direction for this side
			FutureSpreadDirection mode = null;
			if (fid == 35) {
				// we are calculating the value for the bid
				int category = getCategory();
				mode = FutureCategories.getBidSpreadDirection(category);
			} else if (fid == 34) {
				// we are calculating the value for the ask
				int category = getCategory();
				mode = FutureCategories.getAskSpreadDirection(category);
			}

			if ((nearContract != null) && (farContract != null)) {
				// combine the legs according to the spread direction
				if (mode == FutureSpreadDirection.NEAR_BID_FAR_ASK) {
					// Bid of the near contract and the ask of the far contract
					Double nearBid = getPriceNearValue(35);
					Double farAsk = getPriceFarValue(34);
					if ((nearBid != null) && (farAsk != null)) {
						// Example: near bid 101.25 and far ask 100.75 give 0.50.
						spread = nearBid.doubleValue() - farAsk.doubleValue();
					}
				} else if (mode == FutureSpreadDirection.NEAR_ASK_FAR_BID) {
					// Ask of near contract and the bid of the far contract
					Double nearAsk = getPriceNearValue(34);
					Double farBid = getPriceFarValue(35);
					if ((nearAsk != null) && (farBid != null)) {
						spread = nearAsk.doubleValue() - farBid.doubleValue();
					}
				} else if (mode == FutureSpreadDirection.FAR_BID_NEAR_ASK) {
					// Bid of far contract and the ask of the near contract
					Double nearAsk = getPriceNearValue(34);
					Double farBid = getPriceFarValue(35);
					if ((nearAsk != null) && (farBid != null)) {
						spread = farBid.doubleValue() - nearAsk.doubleValue();
					}
				} else if (mode == FutureSpreadDirection.FAR_ASK_NEAR_BID) {
					// Ask of far contract and the bid of the near contract
					Double nearBid = getPriceNearValue(35);
					Double farAsk = getPriceFarValue(34);
					if ((nearBid != null) && (farAsk != null)) {
						spread = farAsk.doubleValue() - nearBid.doubleValue();
					}
				}
			}
			return Double.valueOf(spread);
		}
	}

	/*
	 * fid is the bid or ask price field read from the exchange spread symbol
	 */
	private Double getExchangeSpread(int fid) {
		Double spread = null;
		if (spreadSymbolData != null) {
			PriceAD bidPriceAD1 = (PriceAD) spreadSymbolData.getAttribute(fid);
			if (bidPriceAD1 != null) {
				spread = Double.valueOf(bidPriceAD1.getDoubleValue());
			}
		}
		return spread;
	}

	private Integer getImpliedSize(int fid) {
		// -1 means no size has been found yet. The first size replaces it and later ones take the
		// minimum, so leg sizes 20 and 7 give 7. If no size is found, -1 is returned and isValid
		// rejects it.
		int value = -1;
		if (spreadSymbolData != null) {
			FutureSpreadInfoAD spreadInfoAD = (FutureSpreadInfoAD) spreadSymbolData.getAttribute(1803);
			if (spreadInfoAD != null) {
				// sell legs use the opposite side, buy legs the same side;
				// the smallest size wins
				LongAD longAD = null;
				for (String leg : contractLegs) {
					if (spreadInfoAD.isSell(leg)) {
						// we are a sell
						FutureContract symData = contractHash.get(leg);
						if ((symData != null) && (symData.getSymbolData().isSubscribed())) {
							// Sell legs take the opposite side's size, matching the price side
							// used in getImpliedSpread. 112 pairs with the bid (35) and 103 with
							// the ask (34), the same mapping getExchangeSize uses.
							longAD = (LongAD) symData.getSymbolData().getAttribute(fid == 34 ? 112 : 103);
							if (longAD != null) {
								value = (value == -1 ? longAD.getIntValue() : Math.min(value, longAD.getIntValue()));
							}
						}
					} else {
						// we are a buy
						FutureContract symData = contractHash.get(leg);
						if ((symData != null) && (symData.getSymbolData().isSubscribed())) {
							longAD = (LongAD) symData.getSymbolData().getAttribute(fid == 34 ? 103 : 112);
							if (longAD != null) {
								value = (value == -1 ? longAD.getIntValue() : Math.min(value, longAD.getIntValue()));
							}
						}
					}
				}
			}
		} else if (isSellNearContract != null) {
			LongAD longAD = null;
			if (this.isSellNearContract) {
				// Near contract is the sell
				longAD = (LongAD) nearContract.getSymbolData().getAttribute(fid == 34 ? 112 : 103);
				if (longAD != null) {
					value = (value == -1 ? longAD.getIntValue() : Math.min(value, longAD.getIntValue()));
				}
				longAD = (LongAD) farContract.getSymbolData().getAttribute(fid == 34 ? 103 : 112);
				if (longAD != null) {
					value = (value == -1 ? longAD.getIntValue() : Math.min(value, longAD.getIntValue()));
				}
			} else {
				// far contract is the sell
				longAD = (LongAD) farContract.getSymbolData().getAttribute(fid == 34 ? 112 : 103);
				if (longAD != null) {
					value = (value == -1 ? longAD.getIntValue() : Math.min(value, longAD.getIntValue()));
				}
				longAD = (LongAD) nearContract.getSymbolData().getAttribute(fid == 34 ? 103 : 112);
				if (longAD != null) {
					value = (value == -1 ? longAD.getIntValue() : Math.min(value, longAD.getIntValue()));
				}
			}
		} else {
			FutureSpreadDirection mode = null;
			if (fid == 35) {
				// we are calculating the value for the bid
				int category = getCategory();
				mode = FutureCategories.getBidSpreadDirection(category);
			} else if (fid == 34) {
				// we are calculating the value for the ask
				int category = getCategory();
				mode = FutureCategories.getAskSpreadDirection(category);
			}

			if ((nearContract != null) && (farContract != null)) {
				// combine the leg sizes according to the spread direction
				if (mode == FutureSpreadDirection.NEAR_BID_FAR_ASK) {
					// Bid of the near contract and the ask of the far contract
					Integer nearBid = getIntNearValue(112);
					Integer farAsk = getIntFarValue(103);
					if ((nearBid != null) && (farAsk != null)) {
						value = Math.min(nearBid, farAsk);
					}
				} else if (mode == FutureSpreadDirection.NEAR_ASK_FAR_BID) {
					// Ask of near contract and the bid of the far contract
					Integer nearAsk = getIntNearValue(103);
					Integer farBid = getIntFarValue(112);
					if ((nearAsk != null) && (farBid != null)) {
						value = Math.min(nearAsk, farBid);
					}
				} else if (mode == FutureSpreadDirection.FAR_BID_NEAR_ASK) {
					// Bid of far contract and the ask of the near contract
					Integer nearAsk = getIntNearValue(103);
					Integer farBid = getIntFarValue(112);
					if ((nearAsk != null) && (farBid != null)) {
						value = Math.min(nearAsk, farBid);
					}
				} else if (mode == FutureSpreadDirection.FAR_ASK_NEAR_BID) {
					// Ask of far contract and the bid of the near contract
					Integer nearBid = getIntNearValue(112);
					Integer farAsk = getIntFarValue(103);
					if ((nearBid != null) && (farAsk != null)) {
						value = Math.min(nearBid, farAsk);
					}
				}
			}
		}
		return Integer.valueOf(value);
	}

	private Integer getExchangeSize(int fid) {
		// Maps the bid or ask price fid to its matching size fid. Any other fid is read unchanged.
		if (fid == 35) {
			fid = 112;
		} else if (fid == 34) {
			fid = 103;
		}
		Integer spread = null;
		if (spreadSymbolData != null) {
			LongAD longAD1 = (LongAD) spreadSymbolData.getAttribute(fid);
			if (longAD1 != null) {
				spread = Integer.valueOf(longAD1.getIntValue());
			}
		}
		return spread;
	}

	public SpreadPrice getBidSpread(int mode) {
		return getPriceSpread(35, mode);
	}

	public SpreadPrice getAskSpread(int mode) {
		return getPriceSpread(34, mode);
	}

	public SymbolData getSymbolData() {
		return spreadSymbolData;
	}

	@Override
	public String toString() {
		return this.getID();
	}

	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
		int error = event.getError();
		if (error == 0) {
			// for FID changes
			if (event.getType() == 1) {
			}
		}
		// if we do not have a listener don't even trying to pass on the event.
		if (listener != null) {
			// The listener is told on every event, whatever its error code or type.
			listener.spreadDataChanged(this);
		}
	}

	@Override
	public int getChangeTypeMask() {
		return -1;
	}

	public boolean isFraction() {
		// Needs spreadSymbolData, so this only applies to subscribed exchange spreads.
		return !NumberFormatUtil.isDecimal(spreadSymbolData.getDisplayPriceBase());
	}

	public boolean is32QTRFraction() {
		return (NumberFormatUtil.is32QRTRFraction(spreadSymbolData.getDisplayPriceBase()));
	}

	public boolean hasValidValue(int pricingMode) {
		SpreadPrice bidSpread = getBidSpread(pricingMode);
		SpreadPrice askSpread = getAskSpread(pricingMode);
		// True if either side has a positive size and a non-zero getExchangePrice().
		return ((bidSpread != null) && (bidSpread.getSize() != null) && (bidSpread.getSize().intValue() > 0) && (bidSpread.getExchangePrice() != null) && (bidSpread.getExchangePrice().doubleValue() != 0.0))
				|| ((askSpread != null) && (askSpread.getSize() != null) && (askSpread.getSize().intValue() > 0) && (askSpread.getExchangePrice() != null) && (askSpread.getExchangePrice().doubleValue() != 0.0));
	}

	public void cleanup() {
	}
}
