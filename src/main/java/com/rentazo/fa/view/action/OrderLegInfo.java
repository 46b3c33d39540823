package com.rentazo.fa.view.action;

import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEDestinationNameMap;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.oe.algo.AlgoStrategyView;
import com.rentazo.util.Util;

import java.util.BitSet;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OrderLegInfo is a data object representing the details of a SingleOrderAction within a list of orderlegs.
 */
public class OrderLegInfo implements MultiConfirmDirtyFields
{
	protected SingleOrderAction action;
	protected String uniqueKey;

	protected int side;
	protected String destination;
	private String displayDestination;
	protected String instruction;
	protected int orderType;
	protected int orderSize;
	protected double price;
	protected double displayPrice;
	protected double pegOffset;
	protected double discrOffset;
	protected String name;
	protected double stopPrice;
	protected int minFill;
	protected int account;
	protected int discQty;
	protected int displayQty;
	protected double percentSize;
	protected String refID;
	/**
	 * One bit per user-changed field: 0 size, 1 price, 2 display price, 3 stop price, 5 min fill,
	 * 6 peg offset, 7 discretionary offset, 8 discretionary qty, 9 side, 11 single change, 12
	 * instruction. Bits stay set until resetDirtyFields.
	 */
	protected BitSet dirtySet;

	protected double marketPrice;

	protected int pegType;

	protected int accountType = 1;

	protected String prefMM; // preferenced market maker

	protected String brokerStrategy;  // a broker strategy value
	protected String brokerStrategyDisplay;

	/**
	 * Built lazily by OrderLegBrokerConfirmPanel and then reused for this leg.
	 */
	protected AlgoStrategyView algoStrategyView = null; // may be null

	/**
	 * ConcurrentHashMap throws NullPointerException on a null account or a null broker.
	 */
	protected ConcurrentHashMap<Integer, String> clearingBrokerMap = new ConcurrentHashMap<Integer, String>();

	public OrderLegInfo(SingleOrderAction action)
	{
		// Defaults: empty destination, name and refID, and percentSize 1.0. The dirty set built by
		// the full constructor is replaced right after.
		this(action, 0, "", 
				0, 0, 0.0, 0.0, 0.0, 0.0, 
				"", 0.0, 0, 0, 0, 0, 1.0, "" );
		dirtySet = new BitSet(32);
	}

	public OrderLegInfo(SingleOrderAction action, int side, String destination, int orderType, int orderSize, double price,
			double displayPrice, double pegOffset, double discrOffset, String name, double stopPrice,
			int minFill, int discQty, int account, int displayQty, double percentSize, String refID)
	{
		super();
		this.action = action;
		// The action must be non-null, or this throws NullPointerException. The unique key orders
		// legs in OrderLegTableModel lookups.
		setUniqueKey(action.getID());
		this.side = side;
		// Goes through the setter so displayDestination is derived from the same name.
		setDestination(destination);
		this.orderType = orderType;
		this.orderSize = orderSize;
		this.price = price;
		this.displayPrice = displayPrice;
		this.pegOffset = pegOffset;
		this.discrOffset = discrOffset;
		this.name = name;
		this.stopPrice = stopPrice;
		this.minFill = minFill;
		this.discQty = discQty;
		this.account = account;
		this.displayQty = displayQty;
		setPercentSize(percentSize);
		setRefID(refID);

		dirtySet = new BitSet(13);
	}


	/**
	 * Returns the action.
	 * @return SingleOrderAction
	 */
	public SingleOrderAction getAction()
	{
		return action;
	}

	/**
	 * Sets the action.
	 * @param action The action to set
	 */
	public void setAction(SingleOrderAction action)
	{
		this.action = action;
	}

	public AlgoStrategyView getAlgoStrategyView()
	{
		return algoStrategyView;
	}

	public void setAlgoStrategyView(AlgoStrategyView algoStrategyView)
	{
		this.algoStrategyView = algoStrategyView;
	}

	public String getBrokerStrategy()
	{
		return brokerStrategy;
	}

	public void setBrokerStrategy(String brokerStrategy, String strategyDisplayName)
	{
		this.brokerStrategy = brokerStrategy;
		brokerStrategyDisplay = strategyDisplayName;
	}

	public String getBrokerStrategyDisplayName()
	{
		// Falls back to the raw strategy value when no display name was given.
		if (Util.isEmpty(brokerStrategyDisplay))
		{
			return brokerStrategy; 
		}
		return brokerStrategyDisplay;
	}


	/**
	 * Returns the pegType.
	 * @return int
	 */
	public int getPegType()
	{
		return pegType;
	}

	/**
	 * Sets the pegType.
	 * @param pegType The pegType to set
	 */
	public void setPegType(int pegType)
	{
		this.pegType = pegType;
	}

	/**
	 * Returns the destination.
	 * @return String
	 */
	public String getDestination()
	{
		return destination;
	}

	/**
	 * Returns the displayDestination.
	 * @return String
	 */
	public String getDisplayDestination()
	{
		return displayDestination;
	}

	/**
	 * Returns the instruction.
	 * @return String
	 */
	public String getInstruction()
	{
		return instruction;
	}

	/**
	 * Returns the discrOffset.
	 * @return double
	 */
	public double getDiscretionaryOffset()
	{
		return discrOffset;
	}

	/**
	 * Returns the displayPrice.
	 * @return double
	 */
	public double getDisplayPrice()
	{
		return displayPrice;
	}

	/**
	 * Returns the name.
	 * @return String
	 */
	public String getName()
	{
		return name;
	}

	public int getOrderSize()
	{
		return orderSize;
	}

	/**
	 * Returns the orderType.
	 * @return int
	 */
	public int getOrderType()
	{
		return orderType;
	}

	/**
	 * Returns the orderType as a string.
	 * @return String
	 */
	public String getOrderTypeString()
	{
		return OEFieldOrderType.mapOrderTypeName(orderType);
	}

	/**
	 * Returns the pegOffset.
	 * @return double
	 */
	public double getPegOffset()
	{
		return pegOffset;
	}

	/**
	 * Returns the price.
	 * @return double
	 */
	public double getPrice()
	{
		return price;
	}

	public int getSide()
	{
		return side;
	}

	/**
	 * Returns the side as a string.
	 * @return String
	 */
	public String getSideString()
	{
		OEFieldTradeType tradeType = new OEFieldTradeType(side);

		return tradeType.getDisplayString();
	}

	/**
	 * Sets the destination.
	 * @param destination The destination to set
	 */
	public void setDestination(String destination)
	{
		// displayDestination is always rewritten from the name map. A separate
		// setDisplayDestination call is lost on the next setDestination.
		setDisplayDestination(OEDestinationNameMap.getDisplayName(destination));

		this.destination = destination;
	}

	/**
	 * Sets the displayDestination.
	 * @param displayDestination The displayDestination to set
	 */
	public void setDisplayDestination(String displayDestination)
	{
		this.displayDestination = displayDestination;
	}

	/**
	 * Sets the instruction.
	 * @param instruction The instruction to set
	 */
	public void setInstruction(String instruction)
	{
		// A change is flagged only when an earlier non-null instruction differs. The first
		// assignment never marks the field dirty.
		if ((dirtySet.get(12) == false) &&
				(this.instruction != null) && (this.instruction.equals(instruction) == false))
		{
			dirtySet.set(12);
		}

		this.instruction = instruction;
	}


	/**
	 * Sets the displayPrice.
	 * @param displayPrice The displayPrice to set
	 */
	public void setDisplayPrice(double displayPrice)
	{
		// As in the other tracked setters, setting the current value again leaves the dirty bit as
		// it was.
		if ((dirtySet.get(2) == false) && 
				(this.displayPrice != displayPrice))
		{
			dirtySet.set(2);
		}

		this.displayPrice = displayPrice;
	}

	/**
	 * Sets the name.
	 * @param name The name to set
	 */
	public void setName(String name)
	{
		this.name = name;
	}


	/**
	 * Sets the orderSize.
	 * @param orderSize The orderSize to set
	 */
	public void setOrderSize(int orderSize)
	{
		if ((dirtySet.get(0) == false) && 
				(this.orderSize != orderSize))
		{
			dirtySet.set(0);
		}

		this.orderSize = orderSize;
	}

	/**
	 * Sets the orderType.
	 * @param orderType The orderType to set
	 */
	public void setOrderType(int orderType)
	{
		this.orderType = orderType;
	}

	/**
	 * Sets the pegOffset.
	 * @param pegOffset The pegOffset to set
	 */
	public void setPegOffset(double pegOffset)
	{
		if ((dirtySet.get(6) == false) && 
				(this.pegOffset != pegOffset))
		{
			dirtySet.set(6);
		}

		this.pegOffset = pegOffset;
	}

	/**
	 * Sets the discrOffset.
	 * @param discrOffset The discrOffset to set
	 */
	public void setDiscretionaryOffset(double discrOffset)
	{
		if ((dirtySet.get(7) == false) && 
				(this.discrOffset != discrOffset))
		{
			dirtySet.set(7);
		}

		this.discrOffset = discrOffset;
	}

	/**
	 * Sets the price.
	 * @param price The price to set
	 */
	public void setPrice(double price)
	{
		if ((dirtySet.get(1) == false) && 
				(this.price != price))
		{
			dirtySet.set(1);
		}

		this.price = price;
	}

	/**
	 * Sets the side.
	 * @param side The side to set
	 */
	public void setSide(int side)
	{
		if ((dirtySet.get(9) == false) &&
				(this.side != side))
		{
			dirtySet.set(9);
		}

		this.side = side;
	}

	/**
	 * Returns the stopPrice.
	 * @return double
	 */
	public double getStopPrice()
	{
		return stopPrice;
	}


	/**
	 * Sets the stopPrice.
	 * @param stopPrice The stopPrice to set
	 */
	public void setStopPrice(double stopPrice)
	{
		if ((dirtySet.get(3) == false) && 
				(this.stopPrice != stopPrice))
		{
			dirtySet.set(3);
		}

		this.stopPrice = stopPrice;
	}

	/**
	 * Returns the minFill.
	 * @return int
	 */
	public int getMinFill()
	{
		return minFill;
	}

	/**
	 * Sets the minFill.
	 * @param minFill The minFill to set
	 */
	public void setMinFill(int minFill)
	{
		if ((dirtySet.get(5) == false) && 
				(this.minFill != minFill))
		{
			dirtySet.set(5);
		}

		this.minFill = minFill;
	}

	/**
	 * Returns the discQty.
	 * @return int
	 */
	public int getDiscretionaryQty()
	{
		return discQty;
	}

	public int getAccount()
	{
		return account;
	}

	public void setAccount(int account)
	{
		this.account = account;
	}

	public void setClearingBroker(Integer account, String broker)
	{
		clearingBrokerMap.put(account, broker);
	}

	public String getClearingBroker(Integer account)
	{
		return clearingBrokerMap.get(account);
	}

	public void setDiscretionaryQty(int discQty)
	{
		if ((dirtySet.get(8) == false) && 
				(this.discQty != discQty))
		{
			dirtySet.set(8);
		}

		this.discQty = discQty;
	}

	public void setSingleChanged()
	{
		// Marks the leg as changed without naming a specific field.
		if (dirtySet.get(11) == false)
		{
			dirtySet.set(11);
		}
	}


	/**
	 * Returns the displayQty.
	 * @return int
	 */
	public int getDisplayQty()
	{
		return displayQty;
	}

	/**
	 * Sets the displayQty.
	 * @param displayQty The displayQty to set
	 */
	public void setDisplayQty(int displayQty)
	{
		this.displayQty = displayQty;
	}

	/**
	 * Returns the uniqueKey.
	 * @return String
	 */
	public String getUniqueKey()
	{
		return uniqueKey;
	}

	/**
	 * Sets the uniqueKey.
	 * @param uniqueKey The uniqueKey to set
	 */
	public void setUniqueKey(String uniqueKey)
	{
		this.uniqueKey = uniqueKey;
	}

	/**
	 * Returns the comparator for order legs that uses the unique key.
	 * @return Comparator
	 */
	public static Comparator<Object> getUniqueKeyComparator()
	{
		return new OrderLegInfoComparator();
	}

	/**
	 * Returns the percentSize.
	 * @return double
	 */
	public double getPercentSize()
	{
		return percentSize;
	}

	/**
	 * Sets the percentSize.
	 * @param percentSize The percentSize to set
	 */
	public void setPercentSize(double percentSize)
	{
		this.percentSize = percentSize;
	}

	/**
	 * Returns the refID.
	 * @return String
	 */
	public String getRefID()
	{
		return refID;
	}

	/**
	 * Sets the refID.
	 * @param refID The refID to set
	 */
	public void setRefID(String refID)
	{
		this.refID = refID;
	}

	public BitSet getDirtyFields()
	{
		return dirtySet;
	}

	public void resetDirtyFields()
	{
		dirtySet.clear();
	}

	public void setMarketPrice(double marketPrice)
	{
		this.marketPrice = marketPrice;
	}

	public double getMarketPrice()
	{
		return marketPrice;
	}

	public void setAccountType(final int accountType)
	{
		this.accountType = accountType;
	}

	public int getAccountType()
	{
		return accountType;
	}

	public String getPrefMM()
	{
		return prefMM;
	}

	public void setPrefMM(String prefMM)
	{
		this.prefMM = prefMM;
	}

	/**
	 * Return the Expires, GTD TIF, if one is set.
	 * 
	 * @return the expires term value if one exists, or null otherwise
	 */
	public Integer getExpiresTermTIF()
	{
		Integer expires = null;
		if (action != null)
		{
			PluginAttributes pluginAttr = action.getAttributes();
			// Throws ClassCastException if the action carries any other PluginAttributes type.
			OrderAttributes myAtts = (OrderAttributes)pluginAttr;
			if(myAtts != null)
			{
				// 31 is the expires term TIF attribute
				IntegerAttribute expATT =  (IntegerAttribute)myAtts.get(31);
				if (expATT != null)
				{
					expires = expATT.getInteger();
				}
			}
		}
		return expires;
	}
}
