/*
 * Models one leg of an option strategy: side, ratio-scaled size, quote prices, edit quantities and
 * a live symbol subscription, while subclasses supply the profit calculation and option-specific
 * fields. setSymbol normalizes the symbol, drops the previous subscription and registers the leg
 * with the master user's portfolio. The portfolio then calls symbolChanged, which accepts only
 * events for the current subscription. For some event types, updateBidAsk reloads bid, ask and mid
 * through InvokeLater. Registered ChangeListeners are told whenever a price moves by more than
 * 1e-6, or when a refresh is forced.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.event.InvokeLater;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.CustomDefaultsUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class OptionStrategyLeg implements NSymbolChangedListener
{

	public static final String BUY = "BUY";
	public static final String SELL = "SELL";
	public static final String CALL = "CALL";
	public static final String PUT = "PUT";
	public static final String BID = "BID";
	public static final String ASK = "ASK";
	public static final String OPEN = "OPEN";
	public static final String CLOSE = "CLOSE";
	public static final String BLANK = "";

	protected int legNum;
	protected String side;
	/**
	 * Total quantity for the leg; setSize stores unit times ratio, while setRawSize stores the
	 * value as given.
	 */
	protected int size;
	protected int ratio;
	protected int contractSize;
	protected int optionType;

	protected SymbolData symbolData;
	/**
	 * The SymbolData returned when the leg subscribed, kept so it can be unsubscribed later;
	 * symbolData stays null until symbolChanged accepts an event, and getSymbolDisplayString falls
	 * back to this field.
	 */
	protected SymbolData tmpSymbolData;
	protected String symbolSubscribeString;
	protected Long targetID;
	protected String refId;

	/**
	 * Edit quantities used when an order is edited; the copy constructor does not copy them, and
	 * setRatio does not rescale them.
	 */
	private int leavesQty;
	private int editRatio;
	private int newQty;

	/**
	 * NaN means no quote yet; updateBidAsk treats a NaN as always changed, so the first quote is
	 * always stored.
	 */
	protected Double bid = Double.NaN;
	protected String bidString;
	protected Double ask = Double.NaN;
	protected String askString;
	protected Double mid = Double.NaN;
	protected String midString;

	private Vector<ChangeListener> changeListeners = new Vector<ChangeListener>();

	/**
	 * Default constructor
	 */
	public OptionStrategyLeg()
	{
	}

	/**
	 * Copy constructor.
	 * 
	 * @param leg
	 */
	public OptionStrategyLeg(final OptionStrategyLeg leg)
	{
		// A null source leaves every field at its default. The copy shares the source's SymbolData
		// objects and subscribe string, but it is not registered with the portfolio and has no
		// change listeners; because the subscribe string matches, a later setSymbol to the same
		// symbol finds no change and does not subscribe.
		if(leg == null)
			return;

		this.legNum = leg.legNum;
		this.side = leg.side;
		this.size = leg.size;
		this.ratio = leg.ratio;
		this.symbolData = leg.symbolData;
		this.symbolSubscribeString = leg.symbolSubscribeString;
		this.contractSize = leg.contractSize;
		this.optionType = leg.optionType;
		this.tmpSymbolData = leg.tmpSymbolData;
		this.targetID = leg.targetID;
		this.refId = leg.refId;
		this.bid = leg.bid;
		this.bidString = leg.bidString;
		this.ask = leg.ask;
		this.askString = leg.askString;
		this.mid = leg.mid;
		this.midString = leg.midString;
	}

	@Override
	public String toString()
	{
		StringBuffer sbuf = new StringBuffer();
		sbuf.append("Leg #: " + legNum);
		sbuf.append(" " + side);
		sbuf.append(" " + ratio);
		sbuf.append(" " + refId);
		sbuf.append(" (" + size + ") ");
		if(symbolData != null)
		{
			sbuf.append(" " + symbolData.getDisplaySymbolString());
		}
		sbuf.append(" " + bid);
		sbuf.append(" " + ask);
		sbuf.append(" " + mid);
		sbuf.append(" (leaves=" + leavesQty + " editRatio=" + editRatio + " new=" + newQty + ") ");
		return sbuf.toString();
	}

	/**
	 * Calculate profit (or loss) amount given a theoretical product price.
	 * 
	 * @param equityPrice
	 * @return the profit (or loss) amount
	 */
	public double calculateProfit(double equityPrice)
	{
		return calculateProfit(equityPrice, 0);
	}

	/**
	 * Calculate profit (or loss) amount given a theoretical product price. Accounts for days to expiration
	 * 
	 * @param equityPrice
	 * @param daysToExpiration
	 * @return the profit (or loss) amount
	 */
	public abstract double calculateProfit(double equityPrice, int daysToExpiration);

	public abstract String getCallPut();

	public abstract void setCallPut(String callPut);

	public abstract void setExpireDate(GregorianCalendar expireDate);

	public abstract void setExpireDate(String expireDate);

	public abstract String getExpireDateDisplay();

	public abstract String getExpireMonthOEString();

	public abstract String getExpireDayOEString();

	public abstract String getPosition();

	public abstract void setPosition(String position);

	public abstract Double getStrikePrice();

	public abstract void setStrikePrice(Double strikePrice);

	public abstract String getStrikePriceString();

	public Double getBid()
	{
		return bid;
	}

	public void setBid(Double bid)
	{
		this.bid = bid;
		// The formatted string is refreshed with each value, so the string getters always match
		// the numbers.
		this.bidString = OptionStrategyUtils.formatPrice(bid);
	}

	public String getBidString()
	{
		return bidString;
	}

	public Double getAsk()
	{
		return ask;
	}

	public void setAsk(Double ask)
	{
		this.ask = ask;
		this.askString = OptionStrategyUtils.formatPrice(ask);
	}

	public String getAskString()
	{
		return askString;
	}

	public Double getMid()
	{
		return mid;
	}

	public void setMid(Double mid)
	{
		this.mid = mid;
		this.midString = OptionStrategyUtils.formatPrice(mid);
	}

	public String getMidString()
	{
		return midString;
	}

	public int getLegNum()
	{
		return legNum;
	}

	public void setLegNum(int legNo)
	{
		this.legNum = legNo;
	}

	public SymbolData getSymbol()
	{
		return symbolData;
	}

	public String getSymbolDisplayString()
	{
		SymbolData sd = symbolData;
		if(sd == null)
			sd = tmpSymbolData;

		if(sd != null)
			return sd.getDisplaySymbolString();
		return null;
	}

	public String getSide()
	{
		return side;
	}

	public void setSide(String side)
	{
		this.side = side;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(final int unit)
	{
		// Example: with ratio 2, setSize(5) stores 10; with ratio 0 the size becomes 0.
		size = unit * ratio;
	}

	public int getRatio()
	{
		return ratio;
	}

	public void setRatio(int ratio)
	{
		// when size and ratio are both set, keep the per-unit size and rescale it by the new ratio
		if(size > 0 && this.ratio > 0)
		{
			// Integer division gives the unit: size 10 and ratio 2 give unit 5, and setRatio(3)
			// then gives size 15. Size 7 and ratio 2 give unit 3, so setRatio(1) gives size 3. If
			// either value is 0, only the ratio changes.
			int unit = size / this.ratio;
			this.ratio = ratio;
			setSize(unit);
			return;
		}
		this.ratio = ratio;
	}

	/**
	 * The raw setters skip the unit and ratio scaling, and are used when the stored values are
	 * already final.
	 */
	public void setRawSize(int size)
	{
		this.size = size;
	}

	public void setRawRatio(int ratio)
	{
		this.ratio = ratio;
	}

	public void addChangeListener(ChangeListener changeListener)
	{
		changeListeners.add(changeListener);
	}

	public void removeChangeListener(ChangeListener changeListener)
	{
		changeListeners.remove(changeListener);
	}

	public void setSymbol(SymbolData newSymbol)
	{
		setSymbolInternal(newSymbol);
	}

	public void setSymbol(String newSymbolString)
	{
		setSymbolInternal(newSymbolString);
	}

	private void setSymbolInternal(Object value)
	{
		boolean symbolChanged = false;
		String currentSymbolString = symbolSubscribeString;
		String newSymbolString = null;
		if(value instanceof String)
		{
			// A String is resolved to a subscribe string through the portfolio; any other argument
			// type leaves the new string null.
			newSymbolString = UserData.getMasterUser().getPortfolio().getSubscribeString((String) value);
		}
		else if(value instanceof SymbolData)
		{
			newSymbolString = ((SymbolData) value).getSubscribedSymbolString();
		}
		SymbologyInfo newSymbolInfo = new SymbologyInfo(newSymbolString);
		// The symbol type is blanked before the comparison, so the comparison and the subscription
		// use the same normalized string.
		newSymbolInfo.setSymbolType("");
		newSymbolString = newSymbolInfo.getSubscribedString();
		symbolChanged = !Util.equals(newSymbolString, currentSymbolString);
		if(symbolChanged)
		{
			// symbolData is cleared and only comes back when symbolChanged accepts an event for
			// the new string; the previous subscription's prices are cleared by unsubscribe only
			// when tmpSymbolData was set.
			symbolSubscribeString = null;
			symbolData = null;
			if(tmpSymbolData != null)
			{
				unsubscribe(tmpSymbolData); // tmpSymbolData is the last returned from addSymbolChangedListener
				tmpSymbolData = null;
			}

			symbolSubscribeString = newSymbolString;
			if(newSymbolString != null && newSymbolString.length() > 0)
			{
				StringOut.println("OptionStrategyLeg - subscribing to: " + newSymbolString);
				// Option legs subscribe through the longer overload, with two null arguments and
				// both flags true; stock and future legs use the two-argument form.
				if(this instanceof OptionStrategyOptionLeg)
				{
					this.tmpSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(newSymbolInfo, null, null, this, true, true);
				}
				else
				{
					this.tmpSymbolData = UserData.getMasterUser().getPortfolio().addSymbolChangedListener(newSymbolInfo, this);
				}
			}
			// Loads the first quote from the returned SymbolData without forcing; when nothing was
			// subscribed, tmpSymbolData is null and this does nothing.
			updateBidAsk(tmpSymbolData);
		}
	}

	private void unsubscribe(SymbolData sd)
	{
		if(sd != null)
		{
			StringOut.println("OptionStrategyLeg - unsubscribe: " + sd);
			UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(sd, this);
		}
		// Prices are cleared even when sd is null.
		clearBidAsk();
	}

	public void clearBidAsk()
	{
		bid = Double.NaN;
		ask = Double.NaN;
		mid = Double.NaN;

		bidString = null;
		askString = null;
		midString = null;
	}

	private void updateBidAsk(SymbolData sd)
	{
		updateBidAsk(sd, false);
	}

	/**
	 * @param sd
	 * @param forceChanged
	 *            will force the change if no change in price
	 */
	private void updateBidAsk(SymbolData sd, final boolean forceChanged)
	{
		if(sd != null)
		{
			// The SymbolData is handed to InvokeLater and read back in run through getObject, so
			// the callback uses the object it was given.
			new InvokeLater(sd) {
				@Override
				public void run()
				{
					SymbolData sd = (SymbolData) getObject();
					Double newBid = OptionStrategyUtils.getPrice(sd, 35);
					Double newAsk = OptionStrategyUtils.getPrice(sd, 34);
					Double newMid = OptionStrategyUtils.getMid(sd);

					boolean changed = false;
					Double epsilon = 1.0e-6;
					// Example: a stored bid of 1.25 and a new bid of 1.2500004 differ by 4e-7,
					// which is not above epsilon, so the bid is left alone and counts as
					// unchanged.
					if(bid.isNaN() || Math.abs(bid.doubleValue() - newBid.doubleValue()) > epsilon)
					{
						changed = true;
						setBid(newBid);
					}
					if(ask.isNaN() || Math.abs(ask.doubleValue() - newAsk.doubleValue()) > epsilon)
					{
						changed = true;
						setAsk(newAsk);
					}
					if(mid.isNaN() || Math.abs(mid.doubleValue() - newMid.doubleValue()) > epsilon)
					{
						changed = true;
						setMid(newMid);
					}
					// Every listener gets its own ChangeEvent with this leg as the source, sent
					// after all three prices have been compared.
					if(changed || forceChanged)
					{
						for(ChangeListener changeListener : changeListeners)
						{
							changeListener.stateChanged(new ChangeEvent(OptionStrategyLeg.this));
						}

					}
				}
			}.invoke();

		}
	}

	@Override
	public int getChangeTypeMask()
	{
		// -1 has every bit set, so the mask excludes no bit.
		return -1;
	}

	@Override
	public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
	{
		String currentString = symbolSubscribeString;
		String infoString = symbologyInfo.getSubscribedString();
		SymbolData eventSymbol = event.getSymbolData();
		String eventString = eventSymbol.getSubscribedSymbolString();
		// An event is accepted when the current subscribe string equals either the event symbol's
		// subscribed string or the SymbologyInfo string. Otherwise it falls back to the symbol's
		// original string, and on a mismatch the leg removes itself as a listener of that symbol
		// and ignores the event.
		if(!Util.equals(currentString, eventString) && !Util.equals(currentString, infoString))
		{
			eventString = eventSymbol.getSymbologyInfo().getOriginalString();
			if(!Util.equals(currentString, eventString))
			{
				StringOut.println("OptionStrategyLeg - event symbol different - current: " + currentString + " event: " + eventString);
				UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(eventSymbol, this);
				return;
			}
		}

		symbolData = eventSymbol;
		// On the fallback path this stores the original string, so later comparisons use the form
		// that matched.
		symbolSubscribeString = eventString;

		// Only event types 8, 16 and 1 reload prices, and type 1 also forces listeners to be
		// notified even when no price moved.
		if(event.isEventType(8) || event.isEventType(16) || event.isEventType(1))
			updateBidAsk(eventSymbol, event.isEventType(1));
	}

	public int getLeavesQty()
	{
		return leavesQty;
	}

	public void setLeavesQty(final int leavesQty)
	{
		this.leavesQty = leavesQty;
	}

	public int getEditRatio()
	{
		return editRatio;
	}

	public void setEditRatio(final int ratio)
	{
		editRatio = ratio;
	}

	public int getNewQty()
	{
		return newQty;
	}

	public void setNewQty(final int unit)
	{
		// editRatio 2 with unit 3 gives 6; an editRatio of 0 or less stores the unit unchanged.
		newQty = editRatio > 0.0 ? editRatio * unit : unit;
	}

	public int getContractSize()
	{
		return contractSize;
	}

	public void setContractSize(int contractSize)
	{
		this.contractSize = contractSize;
	}

	public int getOptionType()
	{
		return optionType;
	}

	public void setOptionType(int optionType)
	{
		this.optionType = optionType;
	}

	public Long getTargetID()
	{
		return targetID;
	}

	public void setTargetID(Long targetID)
	{
		this.targetID = targetID;
	}

	public String getRefId()
	{
		return refId;
	}

	public void setRefId(String refId)
	{
		this.refId = refId;
	}

	/**
	 * The increment is 1 for a null symbol, 1 when this leg is an OptionStrategyOptionLeg, and 100
	 * otherwise; this tests the leg's class, while the quantity increment tests the symbol.
	 */
	public int getRatioSpinnerIncrement(SymbolData sd)
	{
		int increment = 0;

		if(sd != null)
		{
			boolean isOptionLeg = this instanceof OptionStrategyOptionLeg;

			if(isOptionLeg)
			{
				increment = 1;
			}
			else
			{
				// leg should be stock or future
				increment = 100;

			}

		}

		if(increment < 1)
			increment = 1;

		return increment;
	}

	/**
	 * The increment starts from a default of 10 for any option symbol and 100 otherwise. A custom
	 * "oe.default.size" of 1 or more replaces that default. Stock options look the custom value up
	 * through OptionStrategyUtils.getDefaults, and other symbols use the key for their data type.
	 * Example: a stock option with no custom size, or with a missing default set, gets 10, and a
	 * null symbol gets 1.
	 */
	public int getQuantitySpinnerIncrement(SymbolData sd)
	{
		int defaultIncrement = 1;
		int increment = 0;

		if(sd != null)
		{
			boolean isOptionLeg = sd.isAnyOption();

			if(isOptionLeg)
			{
				defaultIncrement = 10;
			}
			else
			{
				// leg should be stock or future
				defaultIncrement = 100;
			}

			// get spinner increment value from custom defaults, if available

			OrderEntryDefaults defaults = OESettingsData.getDefaults();

			if(defaults != null)
			{
				OrderDefaultSet oeSet = null;
				String key = null;

				if(sd != null)
				{
					if(sd.isStockOption())
					{
						oeSet = OptionStrategyUtils.getDefaults(sd);
						if(oeSet != null)
						{
							increment = CustomDefaultsUtil.getIntProperty(sd, defaults, oeSet, "oe.default.size", 0);
						}
					}
					else
					{
						key = OrderEntryDefaults.getKeyBySymbolDataType(sd);
						increment = CustomDefaultsUtil.getIntProperty(sd, defaults, key, "oe.default.size", 0);
					}
				}
			}
		}

		// Zero, a negative value or a missing custom size falls back to the type default; the
		// final check keeps the result at least 1.
		if(increment < 1)
			increment = defaultIncrement;

		if(increment < 1)
			increment = 1;

		return increment;
	}
}
