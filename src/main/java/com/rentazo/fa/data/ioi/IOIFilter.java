package com.rentazo.fa.data.ioi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.util.ExchangeCode;

/**
 * Which IOIs a sub collection shows: those of the brokers, sectors and exchanges chosen (or of
 * all), and of the kinds chosen. The kinds are bits: broker 1, internal 2, web 4, trade
 * advertisement 8, natural 0x10, actionable 0x20; an IOI shows when any kind it is of is chosen.
 */
public class IOIFilter
{
	public static final int TYPE_BROKER = 1;
	public static final int TYPE_INTERNAL = 2;
	public static final int TYPE_WEB = 4;
	public static final int TYPE_TRADE_AD = 8;
	public static final int TYPE_NATURAL = 0x10;
	public static final int TYPE_ACTIONABLE = 0x20;
	public static final int ALL_TYPES = 0x3F;

	/** The brokers shown, null for all. */
	private volatile Set<String> brokers;
	/** The sectors shown, null for all. */
	private volatile Set<String> sectors;
	/** The exchanges shown, null for all. */
	private volatile List<ExchangeCode> exchanges;
	private volatile int msgTypes = ALL_TYPES;

	/**
	 * @param brokerFields the brokers chosen (their names are the fields' data)
	 * @param displayAll true to show the IOIs of every broker
	 */
	public void setBrokerFilter(List<? extends IOIField> brokerFields, boolean displayAll)
	{
		brokers = displayAll ? null : names(brokerFields);
	}

	/**
	 * @param sectorFields the sectors chosen (their names are the fields' data)
	 * @param displayAll true to show the IOIs of every sector
	 */
	public void setSectorFilter(List<? extends IOIField> sectorFields, boolean displayAll)
	{
		sectors = displayAll ? null : names(sectorFields);
	}

	/**
	 * @param displayAll true to show the IOIs of every exchange
	 */
	public void setExchangeFilter(List<ExchangeCode> exchangeCodes, boolean displayAll)
	{
		exchanges = displayAll || exchangeCodes == null ? null : new ArrayList<ExchangeCode>(exchangeCodes);
	}

	/** @param msgTypes the kinds of IOI shown (the TYPE_ bits) */
	public void setMsgTypesFilter(int msgTypes)
	{
		this.msgTypes = msgTypes;
	}

	public int getMsgTypesFilter()
	{
		return msgTypes;
	}

	protected void setBrokerNames(Set<String> names)
	{
		brokers = names;
	}

	/** @return the brokers shown, null for all */
	protected Set<String> getBrokerNames()
	{
		return brokers;
	}

	/** @return the exchanges shown, null for all */
	public List<ExchangeCode> getExchangeFilter()
	{
		List<ExchangeCode> list = exchanges;
		return list == null ? null : Collections.unmodifiableList(list);
	}

	private static Set<String> names(List<? extends IOIField> fields)
	{
		Set<String> names = new HashSet<String>();
		if (fields != null)
		{
			for (IOIField field : fields)
			{
				if (field != null && field.getData() != null)
				{
					names.add(field.getData().toString());
				}
			}
		}
		return names;
	}

	/** @return true when the IOI passes the filter */
	public boolean accept(IOIFilterableMessage message)
	{
		if (message == null)
		{
			return false;
		}
		IOIMessage ioi = message.getIOIMessage();
		Set<String> brokerSet = brokers;
		if (brokerSet != null)
		{
			String broker = message.getBroker();
			if (broker == null || !brokerSet.contains(broker))
			{
				return false;
			}
		}
		Set<String> sectorSet = sectors;
		if (sectorSet != null)
		{
			IOIField sector = ioi.getField(628);
			if (sector != null && sector.getData() != null && !sectorSet.contains(sector.getData().toString()))
			{
				return false;
			}
		}
		List<ExchangeCode> exchangeList = exchanges;
		TSymInfo tSymInfo = message.getTSymInfo();
		if (exchangeList != null && tSymInfo != null)
		{
			boolean found = false;
			for (ExchangeCode code : exchangeList)
			{
				if (code != null && code.getExchangeCodeInt() == tSymInfo.getExchangeInt())
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				return false;
			}
		}
		return (getTypes(ioi) & msgTypes) != 0;
	}

	/** @return the kinds (TYPE_ bits) the IOI is of */
	public static int getTypes(IOIMessage ioi)
	{
		int types = 0;
		IOIField typeField = ioi.getField(618);
		String type = typeField == null || typeField.getData() == null ? "" : typeField.getData().toString().trim();
		if (type.equalsIgnoreCase(IOIConstants.IOI_INTERNAL_TYPE_STRING))
		{
			types |= TYPE_INTERNAL;
		}
		else if (type.equalsIgnoreCase(IOIConstants.IOI_WEB_TYPE_STRING))
		{
			types |= TYPE_WEB;
		}
		else if (type.equalsIgnoreCase(IOIConstants.IOI_TRADE_AD_TYPE_STRING))
		{
			types |= TYPE_TRADE_AD;
		}
		else if (type.equalsIgnoreCase(IOIConstants.IOI_ACTIONABLE_TYPE_STRING))
		{
			types |= TYPE_ACTIONABLE;
		}
		else
		{
			types |= TYPE_BROKER;
		}
		IOIField natural = ioi.getField(627);
		if (natural != null && natural.getData() != null && natural.getData().toString().trim().toUpperCase().startsWith("Y"))
		{
			types |= TYPE_NATURAL;
		}
		if (ioi.isActionable())
		{
			types |= TYPE_ACTIONABLE;
		}
		return types;
	}
}
