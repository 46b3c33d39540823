package com.rentazo.fa.data;

import com.rentazo.fa.data.oe.FuturesSpreadUtil;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Class FutureSpreadLegsAD.
 */
public class FutureSpreadLegsAD extends StringAD {
	private HashMap<Integer, SpreadLeg> indexToSpreadLegMap = new HashMap<Integer, SpreadLeg>();
	private String				description1;
	private String				description2;
	private String				ratioString;
	private DecimalFormat		qtyFormat				= new DecimalFormat();
	private String				descRefPriceAppendStr;
	private HashMap<String, SpreadLeg>				symbolSpreadLegMap		= new HashMap<String, SpreadLeg>();
	private HashMap<String, SymbolData>				legSymbolDataMap		= new HashMap<String, SymbolData>();
	private SpreadLegSymbolListener	legSymbolListener		= new SpreadLegSymbolListener();
	private AtomicBoolean				legsSubscribed			= new AtomicBoolean(false);

	/**
	 * Instantiates a new future spread legs ad.
	 */
	public FutureSpreadLegsAD() {
		// 4140 is also the attribute id used to find a nested spread's legs on a leg's SymbolData.
		this(4140);
	}

	/**
	 * Instantiates a new future spread legs ad.
	 * 
	 * @param fieldID
	 *            the field id
	 */
	public FutureSpreadLegsAD(int fieldID) {
		super(fieldID);
		// Quantities print with at most four decimals and no trailing separator: 2.0 prints "2",
		// 0.5 prints "0.5" and 1/3 prints "0.3333".
		qtyFormat.setDecimalSeparatorAlwaysShown(false);
		qtyFormat.setMaximumFractionDigits(4);
		qtyFormat.setMinimumFractionDigits(0);
	}

	/**
	 * Gets the ratio display string.
	 * 
	 * @return the ratio display string
	 */
	public String getRatioDisplayString() {
		StringBuilder builder = new StringBuilder(24);

		for (int legIndex = 0; legIndex < getLegCount(); legIndex++) {
			if (builder.length() > 0) {
				builder.append(" : ");
			}

			SpreadLeg leg = getLeg(legIndex);
			if (leg == null) {
				builder.append("?");
			} else {
				boolean legIsSell = leg.isSell();

				if (legIsSell) {
					builder.append("-");
				}

				builder.append(qtyFormat.format(leg.getQuantityRatio()));

				SymbolData legSD = leg.getSymbolData();
				if (legSD != null) {
					if (legSD.isFutureOptionSpread()) {
						FutureSpreadLegsAD nestedAD = (FutureSpreadLegsAD) legSD.getAttribute(4140);
						if (nestedAD != null) {
							// add string from nested spread
							String nestedRatioString = nestedAD.getRatioDisplayString();
							if (nestedRatioString != null && nestedRatioString.length() > 0) {
								builder.append(" { ").append(nestedRatioString).append(" }");
							}
						}
					}
				}
			}
		}
		ratioString = builder.toString();
		return ratioString;
	}

	/**
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		initDescriptions();
		return description1;
	}

	/**
	 * Gets the description no exchange.
	 * 
	 * @return the description no exchange
	 */
	public String getDescriptionNoExchange() {
		initDescriptions();
		return description2;
	}

	/**
	 * Builds the cached descriptions, with and without exchange, if not built yet.
	 */
	private void initDescriptions() {
		// The cache is rebuilt only when description1 is null or empty, so a spread with no legs
		// rebuilds on every call.
		if (description1 == null || description1.length() == 0) {
			StringBuilder builder1 = new StringBuilder();
			StringBuilder builder2 = new StringBuilder();

			for (int legIndex = 0; legIndex < getLegCount(); legIndex++) {
				if (builder1.length() > 0) {
					builder1.append(", ");
					builder2.append(", ");
				}

				SpreadLeg leg = getLeg(legIndex);
				if (leg == null) {
					builder1.append("?");
					builder2.append("?");
				} else {
					SymbolData legSD = leg.getSymbolData();
					double qtyRatio = leg.getQuantityRatio();
					boolean legIsSell = leg.isSell();
					String symbol = leg.getSymbol();
					int symbolType = leg.getSymbolType();

					if (legIsSell) {
						builder1.append("-");
						builder2.append("-");
					}
					String qtyRatioStr = qtyFormat.format(qtyRatio);
					builder1.append(qtyRatioStr);
					builder1.append(" ");
					builder1.append(symbol);
					builder2.append(qtyRatioStr);
					builder2.append(" ");
					// Only the no-exchange text passes option symbols through
					// getOptionDisplayRemoveExchange; description1 keeps the raw symbol.
					boolean doOptionFixup = (legSD != null && legSD.isAnyOption()) || symbolType == 2 || symbolType == 3
							|| symbolType == 7;
					if (doOptionFixup) {
						symbol = FuturesSpreadUtil.getOptionDisplayRemoveExchange(symbol);
					}
					builder2.append(symbol);

					if (legSD != null) {
						if (legSD.isFutureOptionSpread()) {
							FutureSpreadLegsAD nestedAD = (FutureSpreadLegsAD) legSD.getAttribute(4140);
							if (nestedAD != null) {
								// add string from nested spread
								String nestedSpreadDesc1 = nestedAD.getDescription();
								if (nestedSpreadDesc1 != null && nestedSpreadDesc1.length() > 0) {
									builder1.append(" { ").append(nestedSpreadDesc1).append(" }");
								}
								
								// add string from nested spread
								String nestedSpreadDesc2 = nestedAD.getDescriptionNoExchange();
								if (nestedSpreadDesc2 != null && nestedSpreadDesc2.length() > 0) {
									builder2.append(" { ").append(nestedSpreadDesc2).append(" }");
								}
							}
						}
					}
				}
			}
			description1 = builder1.toString();
			description2 = builder2.toString();
			// If the parent or any leg is not complete yet, descRefPriceAppendStr stays null and
			// the descriptions are cached without a suffix. Because description1 is then
			// non-empty, it is not rebuilt until setSpreadLegSymbolData or resetDescription clears
			// it.
			initDescRefPriceAppendValue();
			if (descRefPriceAppendStr != null && !descRefPriceAppendStr.isEmpty()) {
				description1 += descRefPriceAppendStr;
				description2 += descRefPriceAppendStr;
			}
		}
	}

	/**
	 * Gets the description no exchange.
	 * 
	 * @param inQty
	 *            the in qty
	 * 
	 * @return the description no exchange
	 */
	public String getDescriptionNoExchange(int inQty) {
		if (inQty == 0) {
			return getDescriptionNoExchange();
		}
		String desc = initDescriptions(inQty);
		// This only appends the suffix already cached and never builds it, so before
		// initDescriptions() or getDescRefPriceAppendValue has run, the scaled text has no
		// reference prices.
		if (descRefPriceAppendStr != null && !descRefPriceAppendStr.isEmpty()) {
			desc += descRefPriceAppendStr;
		}
		return desc;
	}
	
	/**
	 * Builds a description with each leg's ratio multiplied by the given quantity.
	 * 
	 * @param inQty
	 *            the in qty
	 * 
	 * @return the description
	 */
	private String initDescriptions(int inQty) {
		StringBuilder builder = new StringBuilder();

		for (int legIndex = 0; legIndex < getLegCount(); legIndex++) {
			if (builder.length() > 0) {
				builder.append(", ");
			}

			SpreadLeg leg = getLeg(legIndex);
			if (leg == null) {
				builder.append("?");
			} else {
				SymbolData legSD = leg.getSymbolData();
				double qtyRatio = leg.getQuantityRatio();
				boolean legIsSell = leg.isSell();
				String symbol = leg.getSymbol();
				int symbolType = leg.getSymbolType();

				double qtyTimesRatioD = qtyRatio * inQty;
				// Ratio times order quantity is rounded to a whole number for the main text. Ratio
				// 1.5 and quantity 3 give 4.5, shown as the rounded integer followed by "(4.5)".
				// Ratio 2 and quantity 3 give "6" with no bracket.
				int qtyTimesRatio = (int) Util.strictRound(qtyTimesRatioD, 0);
				if (legIsSell) {
					// The sign is applied after rounding, so both strings are negated together and
					// a sell leg of 4.5 shows "(-4.5)".
					qtyTimesRatio *= -1;
					qtyTimesRatioD *= -1;
				}
				String qtyRatioStrI = Integer.toString(qtyTimesRatio);
				String qtyRatioStrD = qtyFormat.format(qtyTimesRatioD);
				builder.append(qtyRatioStrI);

				builder.append(" ");
				
				if (!qtyFormat.format(qtyTimesRatio).equals(qtyRatioStrD)) {
					builder.append("(").append(qtyRatioStrD).append(")");
					builder.append(" ");
				}
				
				boolean doOptionFixup = (legSD != null && legSD.isAnyOption()) || symbolType == 2 || symbolType == 3
						|| symbolType == 7;
				if (doOptionFixup) {
					symbol = FuturesSpreadUtil.getOptionDisplayRemoveExchange(symbol);
				}
				builder.append(symbol);

				if (legSD != null) {
					if (legSD.isFutureOptionSpread()) {
						FutureSpreadLegsAD nestedAD = (FutureSpreadLegsAD) legSD.getAttribute(4140);
						if (nestedAD != null) {
							
							// The nested spread is scaled by this leg's signed, rounded quantity,
							// so a sell leg passes a negative quantity down. If it rounds to 0,
							// the nested call falls back to the unscaled no-exchange description.
							int qty2 = qtyTimesRatio;

							// add string from nested spread
							String nestedSpreadDesc = nestedAD.getDescriptionNoExchange(qty2);
							if (nestedSpreadDesc != null && nestedSpreadDesc.length() > 0) {
								builder.append(" { ").append(nestedSpreadDesc).append(" }");
							}
							
						}
					}
				}
			}
		}

		return builder.toString();
	}

	/**
	 * Gets the leg descriptions.
	 * 
	 * @param legStrings
	 *            the leg strings to populate
	 * @param recurse
	 *            the recurse
	 */
	public void getLegDescriptions(List<String> legStrings, boolean recurse) {

		for (int legIndex = 0; legIndex < getLegCount(); legIndex++) {
			StringBuilder legBuilder = new StringBuilder();
			SpreadLeg leg = getLeg(legIndex);
			if (leg == null) {
				legBuilder.append("?");
				legStrings.add(legBuilder.toString());
			} else {
				SymbolData legSD = leg.getSymbolData();
				double qtyRatio = leg.getQuantityRatio();
				boolean legIsSell = leg.isSell();
				String symbol = leg.getSymbol();
				int symbolType = leg.getSymbolType();

				if (legIsSell) {
					legBuilder.append("-");
				}
				else {
					// Buy legs get a space where sell legs get "-", so quantities line up across
					// the list.
					legBuilder.append(" ");
				}
				legBuilder.append(qtyFormat.format(qtyRatio));
				legBuilder.append(" ");
				boolean doOptionFixup = (legSD != null && legSD.isAnyOption()) || symbolType == 2 || symbolType == 3
						|| symbolType == 7;
				if (doOptionFixup) {
					symbol = FuturesSpreadUtil.getOptionDisplayRemoveExchange(symbol);
				}
				legBuilder.append(symbol);

				if (legSD != null) {
					// Nested text is added only when recurse is true, and it uses the nested
					// spread's description with exchange.
					if (legSD.isFutureOptionSpread() && recurse) {
						FutureSpreadLegsAD nestedAD = (FutureSpreadLegsAD) legSD.getAttribute(4140);
						if (nestedAD != null) {
							// add string from nested spread
							String nestedSpreadDesc = nestedAD.getDescription();
							if (nestedSpreadDesc != null && nestedSpreadDesc.length() > 0) {
								legBuilder.append(" { ").append(nestedSpreadDesc).append(" }");
							}
						}
					}
				}
				legStrings.add(legBuilder.toString());
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.data.StringAD#getValue()
	 */
	@Override
	public Object getValue() {

		// The description is copied into value only while value is null or empty, so later leg
		// data does not refresh it once set.
		if (value == null || value.length() == 0) {
			value = getDescription();
		}
		return value;
	}

	/**
	 * Gets the leg count.
	 * 
	 * @return the leg count
	 */
	public int getLegCount() {
		// Legs are read by index from 0 to size minus 1, so indices must be filled contiguously
		// from 0. With only legs 0 and 2, index 1 prints "?" and leg 2 is never visited.
		return indexToSpreadLegMap.size();
	}

	/**
	 * Gets the leg.
	 * 
	 * @param symbol
	 *            the symbol
	 * 
	 * @return the leg
	 */
	public SpreadLeg getLeg(String symbol) {
		SpreadLeg foundLeg = null;
		// The first match wins, checking the raw symbol and then the subscribe string, ignoring
		// case. A null or empty symbol finds nothing. Calling getSubscribeSymbol here caches that
		// string on the leg.
		if (symbol != null && symbol.length() > 0) {

			for (int legIndex = 0; legIndex < getLegCount(); legIndex++) {
				SpreadLeg leg = getLeg(legIndex);
				if (leg != null) {
					if (symbol.equalsIgnoreCase(leg.getSymbol())) {
						foundLeg = leg;
						break;
					}

					if (symbol.equalsIgnoreCase(leg.getSubscribeSymbol())) {
						foundLeg = leg;
						break;
					}
				}
			}
		}

		return foundLeg;
	}

	/**
	 * Gets the leg.
	 * 
	 * @param legIndex
	 *            the leg index
	 * 
	 * @return the leg
	 */
	public SpreadLeg getLeg(int legIndex) {
		return getLeg(legIndex, false);
	}

	/**
	 * Gets the leg.
	 * 
	 * @param legIndex
	 *            the leg index
	 * @param create
	 *            the create
	 * 
	 * @return the leg
	 */
	private SpreadLeg getLeg(int legIndex, boolean create) {
		// Only the setters pass create. Readers get null for an unset index and print "?" for it.
		SpreadLeg leg = indexToSpreadLegMap.get(legIndex);
		if (leg == null && create) {
			leg = new SpreadLeg(legIndex);
			indexToSpreadLegMap.put(legIndex, leg);
		}

		return leg;
	}

	/**
	 * Sets the symbol info.
	 * 
	 * @param legIndex
	 *            the leg index
	 * @param symbol
	 *            the symbol
	 * @param symbolType
	 *            the symbol type
	 */
	public void setSymbolInfo(int legIndex, String symbol, int symbolType) {
		SpreadLeg leg = getLeg(legIndex, true);
		if (leg != null) {
			leg.setSymbol(symbol);
			leg.setSymbolType(symbolType);
		}
	}

	/**
	 * Sets the symbol info.
	 * 
	 * @param legIndex
	 *            the leg index
	 * @param symbol
	 *            the symbol
	 * @param symbolType
	 *            the symbol type
	 * @param exchange
	 *            the exchange
	 */
	public void setSymbolInfo(int legIndex, String symbol, int symbolType, int exchange) {
		SpreadLeg leg = getLeg(legIndex, true);
		if (leg != null) {
			leg.setSymbol(symbol);
			leg.setSymbolType(symbolType);
			leg.setExchange(exchange);
		}
	}

	/**
	 * Sets the quantity ratio.
	 * 
	 * @param legIndex
	 *            the leg index
	 * @param quantityStr
	 *            the quantity str
	 */
	public void setQuantityRatio(int legIndex, String quantityStr) {
		// Null, empty or unparsable text sets the ratio to 0; a parse failure is only logged.
		double quantityRatio = 0;
		if (quantityStr != null && quantityStr.length() > 0) {
			try {
				quantityRatio = Double.parseDouble(quantityStr);
			} catch (Exception e) {
				StringOut.println("FutureOptionSpreadLegsAD leg quantity string is not a double: [" + quantityStr + "]");
			}
		}

		SpreadLeg leg = getLeg(legIndex, true);
		if (leg != null) {
			leg.setRatio(quantityRatio);
		}
	}

	/**
	 * Sets the delta.
	 * 
	 * @param legIndex
	 *            the leg index
	 * @param deltaStr
	 *            the delta str
	 */
	public void setDelta(int legIndex, String deltaStr) {
		// A missing or unparsable delta stores null, which clears any earlier delta so
		// getQuantityRatio falls back to the ratio.
		Double delta = null;
		if (deltaStr != null && deltaStr.length() > 0) {
			try {
				double deltaValue = Double.parseDouble(deltaStr);
				delta = deltaValue;
			} catch (Exception e) {
				StringOut.println("FutureOptionSpreadLegsAD leg delta string is not a double: [" + deltaStr + "]");
			}
		}

		SpreadLeg leg = getLeg(legIndex, true);
		if (leg != null) {
			leg.setDelta(delta);
		}
	}

	/**
	 * Sets the ref price.
	 * 
	 * @param legIndex
	 *            the leg index
	 * @param refPrice
	 *            the ref price
	 */
	public void setRefPrice(int legIndex, Long refPrice) {
		SpreadLeg leg = getLeg(legIndex, true);
		if (leg != null) {
			leg.setRefPrice(refPrice);
		}
	}

	/**
	 * Sets whether the leg is a sell.
	 * 
	 * @param legIndex
	 *            the leg index
	 * @param isSell
	 *            the is sell
	 */
	public void setIsSell(int legIndex, byte isSell) {
		// Any non-zero byte marks a sell (2) and zero marks a buy (1). A leg never passed here
		// keeps trade type 0 and is neither.
		int tradeType = 1;
		if (isSell != 0) {
			tradeType = 2;
		}

		SpreadLeg leg = getLeg(legIndex, true);
		if (leg != null) {
			leg.setTradeType(tradeType);
		}
	}

	/**
	 * The Class SpreadLeg.
	 */
	public static class SpreadLeg {
		private int		legIndex;
		private String	symbol;
		private int		symbolType	= -1;
		private int		exchange;
		private double	ratio;
		private int		tradeType;
		private Double	delta		= null;
		private Long	refPrice	= null;
		private SymbolData symbolData = null;
		private String subscribeSymbol = null;
		
		public SpreadLeg(int index) {
			this.legIndex = index;
		}

		/**
		 * Gets the leg index.
		 * 
		 * @return the leg index
		 */
		public int getLegIndex() {
			return legIndex;
		}

		/**
		 * Gets the symbol type.
		 * 
		 * @return the symbol type
		 */
		public int getSymbolType() {
			return symbolType;
		}

		/**
		 * Gets the symbol.
		 * 
		 * @return the symbol
		 */
		public String getSymbol() {
			return symbol;
		}

		public String getSubscribeSymbol() {
			// Built once and cached, so later changes to symbol, exchange or type do not affect
			// it. The raw symbol is returned only when the symbology string comes back null.
			if (subscribeSymbol == null && symbol != null) {
				SymbologyInfo info = new SymbologyInfo(symbol);
				if (exchange > 0) {
					info.setExchangeCode(exchange);
				}
				// -1 means no symbol type was set, so none is added.
				if (symbolType != -1) {
					String code = SymbolDataUtil.getSymbolTypeCode(symbolType);
					if (code != null && code.length() > 0) {
						info.setSymbolType(code);
					}
				}
				info.updateSubscribedString();
				subscribeSymbol = info.getSubscribedString();
			}
			
			if (subscribeSymbol != null) {
				return subscribeSymbol;
			} 
			
			return symbol;
		}
		
		/**
		 * Gets the exchange.
		 * 
		 * @return the exchange
		 */
		public int getExchange() {
			return exchange;
		}

		/**
		 * Gets the delta.
		 * 
		 * @return the delta
		 */
		public Double getDelta() {
			return delta;
		}

		/**
		 * Gets the ratio.
		 * 
		 * @return the ratio
		 */
		public double getRatio() {
			return ratio;
		}

		/**
		 * A non-null delta replaces the ratio unless it is within 1e-9 of 0 or 1. For example,
		 * ratio 2 with delta 0.35 gives 0.35, while delta 0 or 1.0 leaves 2. All descriptions and
		 * the ratio string use this value, not getRatio.
		 */
		public double getQuantityRatio() {
			double qtyRatio = ratio;
			if (delta != null) {
				if (!doubleIs(delta, 0) && !doubleIs(delta, 1)) {
					qtyRatio = delta;
				}
			}
			return qtyRatio;
		}

		/**
		 * Gets the ref price.
		 * 
		 * @return the ref price
		 */
		public Long getRefPrice() {
			return refPrice;
		}
		
		/**
		 * Compares two doubles within a small tolerance.
		 * 
		 * @param v1
		 *            the first value
		 * @param v2
		 *            the second value
		 * 
		 * @return true, if the values are equal within the tolerance
		 */
		private boolean doubleIs(double v1, double v2) {
			return (Math.abs(v1 - v2) < .000000001);
		}

		/**
		 * Gets the trade type.
		 * 
		 * @return the trade type
		 */
		public int getTradeType() {
			return tradeType;
		}

		/**
		 * Checks if is sell.
		 * 
		 * @return true, if is sell
		 */
		public boolean isSell() {
			return (tradeType == 2);
		}

		/**
		 * Checks if is buy.
		 * 
		 * @return true, if is buy
		 */
		public boolean isBuy() {
			return (tradeType == 1);
		}

		/**
		 * Sets the symbol.
		 * 
		 * @param symbol
		 *            the new symbol
		 */
		void setSymbol(String symbol) {
			this.symbol = symbol;
		}

		/**
		 * Sets the symbol type.
		 * 
		 * @param symbolType
		 *            the new symbol type
		 */
		void setSymbolType(int symbolType) {
			this.symbolType = symbolType;
		}

		/**
		 * Sets the exchange.
		 * 
		 * @param exchange
		 *            the new exchange
		 */
		void setExchange(int exchange) {
			this.exchange = exchange;
		}

		/**
		 * Sets the ratio.
		 * 
		 * @param ratio
		 *            the new ratio
		 */
		void setRatio(double ratio) {
			this.ratio = ratio;
		}

		/**
		 * Sets the trade type.
		 * 
		 * @param tradeType
		 *            the new trade type
		 */
		void setTradeType(int tradeType) {
			this.tradeType = tradeType;
		}

		/**
		 * Sets the delta.
		 * 
		 * @param delta
		 *            the new delta
		 */
		void setDelta(Double delta) {
			this.delta = delta;
		}

		/**
		 * Sets the ref price.
		 * 
		 * @param refPrice
		 *            the new ref price
		 */
		void setRefPrice(Long refPrice) {
			this.refPrice = refPrice;
		}

		/**
		 * @return the symbolData
		 */
		public SymbolData getSymbolData() {
			return symbolData;
		}

		/**
		 * @param symbolData
		 *            the symbolData to set
		 */
		public void setSymbolData(SymbolData symbolData) {
			this.symbolData = symbolData;
			// An exchange set earlier, explicitly or from the parent spread, wins. The SymbolData
			// exchange only fills a leg that has none.
			if (exchange <= 0) {
				if (symbolData != null) {
					int exch = symbolData.getExchangeInt();
					if (exch > 0) {
						exchange = exch;
					}
				}
			}
		}
	}

	/**
	 * parent data is complete.
	 */
	@Override
	public void parentDataIsComplete() {
		super.parentDataIsComplete();
		subscribeLegs();
	}

	/**
	 * Subscribes each leg once.
	 */
	public void subscribeLegs() {
		// compareAndSet lets exactly one caller subscribe, even across threads. A leg added after
		// this point is never subscribed.
		if (legsSubscribed.compareAndSet(false, true)) {
			for (int legIndex = 0; legIndex < getLegCount(); legIndex++) {
				SpreadLeg leg = getLeg(legIndex);
				subscribeLeg(leg);
			}
		}
	}

	/**
	 * Subscribes the leg's symbol, or uses already received SymbolData for it.
	 * 
	 * @param leg
	 *            the leg
	 */
	private void subscribeLeg(SpreadLeg leg) {
		if (leg == null) {
			return;
		}

		// The exchange must be settled before getSubscribeSymbol, because that method caches its
		// string on the first call and ignores later exchange changes.
		checkLegExchange(leg);
		String legSymbol = leg.getSubscribeSymbol();

		String subscribeSymbol = legSymbol;
		
		// Only the second leg has a trailing ".R" removed, so "ABC.R" subscribes as "ABC". Other
		// legs keep the suffix.
		if (leg.getLegIndex() == 1) {
			if (legSymbol != null && legSymbol.endsWith(".R")) {
				subscribeSymbol = legSymbol.substring(0, legSymbol.length() - 2);
			}
		}

		SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
		symbologyInfo.setIdType("T");
		symbologyInfo.updateSubscribedString();
		subscribeSymbol = symbologyInfo.getSubscribedString();
		
		// The key is the normalized subscribed string, which must match
		// symbologyInfo.getSubscribedString() in symbolChanged, or the leg is never found.
		SymbolData sd = legSymbolDataMap.get(subscribeSymbol);
		if (sd != null) {
			setSpreadLegSymbolData(sd, leg);
		} else {
			// Only one leg is kept per subscribe string. A second leg with the same string
			// replaces the first here, and only that last leg receives SymbolData from the
			// listener.
			symbolSpreadLegMap.put(subscribeSymbol, leg);
			
			// Subscribe to be notified when each leg's SymbolData is stored in the portfolio so we can add it to the leg.
			UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, legSymbolListener);
		}
	}

	/**
	 * Assigns an exchange to the leg from the parent spread if the leg has none.
	 * 
	 * @param leg
	 *            the leg
	 */
	private void checkLegExchange(SpreadLeg leg) {
		if (leg == null) {
			return;
		}

		// Return if the leg already had a valid exchange code.
		if (leg.getExchange() > 0) {
			return;
		}

		// If the leg did not have a valid exchange code, retrieve the imbedded exchange code (if
		// any) from the spread symbol.
		SymbolData parentSD = getParent();
		if (parentSD == null) { 
			return;
			}
		int spreadExchange = parentSD.getExchangeInt();
		int legExchange = spreadExchange;

		// Adjust the exchange based on the leg and the compound spread code.
		int legIndex = leg.getLegIndex();
		// Compound spread codes 34 to 37 give leg 0 a different exchange from every other leg. For
		// example, 34 gives 29 for leg 0 and 19 for the rest. Any other code is copied to the leg
		// unchanged.
		switch (spreadExchange) {
		case 34:
			// Remap to the proper exchange code based on the leg.
			if (legIndex == 0) {
				legExchange = 29;
			} else {
				legExchange = 19;
			}
			break;
			
		case 35:
			// Remap to the proper exchange code based on the leg.
			if (legIndex == 0) {
				legExchange = 20;
			} else {
				legExchange = 19;
			}
			break;
			
		case 36:
			// Remap to the proper exchange code based on the leg.
			if (legIndex == 0) {
				legExchange = 20;
			} else {
				legExchange = 29;
			}
			break;
			
		case 37:
			// Remap to the proper exchange code based on the leg.
			if (legIndex == 0) {
				legExchange = 26;
			} else {
				legExchange = 162;
			}
			break;
		}

		// Update the leg exchange code if we identified a valid remapping of the parent's exchange
		// code.
		if (legExchange > 0) {
			leg.setExchange(legExchange);
		}
	}

	/**
	 * Stores the SymbolData on the leg and notifies listeners of the spread.
	 * 
	 * @param symbolData
	 *            the symbol data
	 * @param leg
	 *            the leg
	 */
	private void setSpreadLegSymbolData(SymbolData symbolData, SpreadLeg leg) {
		if (leg != null && symbolData != null) {

			// Force checking for description strings to be recreated now that we have data for the
			// leg.
			description1 = null;
			description2 = null;
			ratioString = null;
			descRefPriceAppendStr = null;
			leg.setSymbolData(symbolData);
			
			// A nested spread subscribes its own legs only once it arrives as a leg here;
			// subscribeLegs ignores repeat calls.
			if (symbolData.isFutureOptionSpread()) {
				FutureSpreadLegsAD spreadLegsAD = (FutureSpreadLegsAD) symbolData.getAttribute(4140);
				if (spreadLegsAD != null) {
					// Request the nested spread's legs (if any).
					spreadLegsAD.subscribeLegs();
				}
			}

			// Notify listeners that a piece of data has changed for the overall spread.
			doNotifySymbolChanged();
		}
	}

	/**
	 * Listens for the receipt of spread legs' SymbolData. Updates the leg's SymbolData when notified and then notifies listeners of the overall spread.
	 */
	private class SpreadLegSymbolListener implements NSymbolChangedListener {

		/**
		 * Update the SymbolData for the leg and then notify listeners of the overall spread.
		 */
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent nSymbolChangedEvent) {
			String subscribeSymbol = symbologyInfo.getSubscribedString();
			SymbolData symbolData = nSymbolChangedEvent.getSymbolData();
			if (symbolData != null) {
				// Kept so that a later subscribeLeg for the same string takes the data directly
				// instead of registering again.
				legSymbolDataMap.put(subscribeSymbol, symbolData);

				// Removing the entry means a leg receives its data once. Later notifications for
				// the same string still refresh legSymbolDataMap, but setSpreadLegSymbolData then
				// gets a null leg and does nothing.
				SpreadLeg leg = symbolSpreadLegMap.remove(subscribeSymbol);
				setSpreadLegSymbolData(symbolData, leg);

				// Remove this SymbolChangedListener from the portfolio as we no longer need to
				// listen to the leg's SymbolData changes.
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, legSymbolListener);
			}
		}

		/**
		 * Returns the change type mask this listener listens for.
		 */
		public int getChangeTypeMask() {
			return 1;
		}
	}

	/**
	 * Notify symbol changed listeners.
	 */
	private void doNotifySymbolChanged() {
		SymbolData parentSD = getParent();
		if (parentSD != null) {
			parentSD.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, parentSD));
		}
	}

	/**
	 * Reset description.
	 */
	public void resetDescription() {
		description1 = null;
		description2 = null;
		descRefPriceAppendStr = null;
	}
	
	/**
	 * Gets the reference price text appended to the descriptions.
	 * 
	 * @return the reference price append value, or null if not ready
	 */
	public String getDescRefPriceAppendValue() {
		if (descRefPriceAppendStr == null) {
			initDescRefPriceAppendValue();
		}
		
		return descRefPriceAppendStr;
	}

	/**
	 * Builds the reference price text once the parent and all legs are complete.
	 */
	private void initDescRefPriceAppendValue() {
		// Returning without setting the field leaves it null, so the next call retries. A parent
		// error instead caches "", which stays until a reset.
		if (parent == null || !parent.isRequestCompleteBasic()) {
			return;
		}
		
		if (parent.getErrorCode() != 0) {
			descRefPriceAppendStr = "";
			return;
		}
		
		// Every leg must exist and have complete basic data; otherwise the suffix stays null.
		boolean ready = true;
		for (int legIndex = 0; legIndex < getLegCount(); legIndex++) {
			SpreadLeg leg = getLeg(legIndex);
			if (leg == null) {
				ready = false;
			} else {
				SymbolData legSD = leg.getSymbolData();
				if (legSD == null || !legSD.isRequestCompleteBasic()) {
					ready = false;
				}
			}
			if (!ready) {
				break;
			}
		}
		
		if (ready) {
			StringBuilder builder = new StringBuilder();

			for (int legIndex = 0; legIndex < getLegCount(); legIndex++) {
				SpreadLeg leg = getLeg(legIndex);
				// leg and legSD are non-null here because ready is true only when every leg passed
				// the check above.
				SymbolData legSD = leg.getSymbolData();
				Long refPrice = leg.getRefPrice();
				// Only futures legs with a reference price contribute. Two such legs give "  (p1,
				// p2)"; none gives "".
				if (refPrice != null && legSD.isFuture()) {
					String refPriceStr = NumberFormatUtil.toString(refPrice, legSD.getServerPriceBase(), legSD.getDisplayPriceBase());
					if (builder.length() > 0) {
						builder.append(", ");
					}
					builder.append(refPriceStr);
				}
			}
			
			String appendValue = null;
			if (builder.length() > 0) {
				builder.insert(0, "  (");
				builder.append(")");
				appendValue = builder.toString();
			} else {
				appendValue = "";
			}
			
			descRefPriceAppendStr = appendValue;
		}
	}

}
