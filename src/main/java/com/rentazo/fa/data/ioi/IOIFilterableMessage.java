package com.rentazo.fa.data.ioi;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.ioi.message.IOIField;
import com.rentazo.fa.data.ioi.message.IOIFieldCalendar;
import com.rentazo.fa.data.ioi.message.IOIFieldString;
import com.rentazo.fa.data.ioi.message.IOIMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * An IOI of the master collection, with what filtering and matching need: its key (broker and
 * IOI ID) and the key of the IOI it replaces or cancels (broker and reference ID), its transaction
 * type and time, the symbol it resolved to, and when it was received.
 */
public class IOIFilterableMessage
{
	private static final char KEY_SEPARATOR = '~';

	private final IOIMessage message;
	private volatile TSymInfo tSymInfo;
	private volatile long receivedTimestamp;

	public IOIFilterableMessage(IOIMessage message)
	{
		this.message = message;
	}

	public IOIMessage getIOIMessage()
	{
		return message;
	}

	private String getString(int id)
	{
		IOIField field = message.getField(id);
		return field == null || field.getData() == null ? null : field.getData().toString();
	}

	/** @return the IOI's ID (620) */
	public String getID()
	{
		return getString(620);
	}

	/** @return the ID of the IOI this one replaces or cancels (621) */
	public String getRefID()
	{
		return getString(621);
	}

	/** @return the broker sending the IOI (625) */
	public String getBroker()
	{
		return getString(625);
	}

	/** @return the key of the IOI: its broker and ID */
	public Object getKey()
	{
		return getBroker() + KEY_SEPARATOR + getID();
	}

	/** @return the key of the IOI this one replaces or cancels: its broker and reference ID */
	public Object getRefKey()
	{
		return getBroker() + KEY_SEPARATOR + getRefID();
	}

	/** @return the transaction type (622): 'N' new, 'R' replace, 'C' cancel; 0 when none */
	public char getTransType()
	{
		String type = getString(622);
		return type == null || type.isEmpty() ? 0 : Character.toUpperCase(type.charAt(0));
	}

	/** @return the transaction time (629) in milliseconds, 0 when none */
	public long getLastUpdateLongTransTime()
	{
		IOIField field = message.getField(629);
		return field instanceof IOIFieldCalendar ? ((IOIFieldCalendar) field).getTimeInMillis() : 0L;
	}

	public String getSymbol()
	{
		return message.getSymbol();
	}

	/**
	 * @return the IOI's symbol in another symbology it carries: its preferred symbol (662), else
	 *         its RIC (65444); null when none
	 */
	public String getPreferredSymbol()
	{
		String preferred = getString(662);
		return preferred != null && !preferred.isEmpty() ? preferred : getString(65444);
	}

	/**
	 * @return the symbology to resolve the IOI's symbol with: its symbology field (647), else its
	 *         symbol on the exchange (29) of the order server message it came with
	 */
	public SymbologyInfo getSubscribeSymbologyInfo()
	{
		IOIField symbology = message.getField(647);
		if (symbology != null && symbology.getData() instanceof SymbologyInfo)
		{
			return new SymbologyInfo((SymbologyInfo) symbology.getData());
		}
		String symbol = getSymbol();
		SymbologyInfo info = new SymbologyInfo(symbol == null ? "" : symbol);
		OEMessage oeMessage = message.getOEMessage();
		OEField exchange = oeMessage == null ? null : oeMessage.findField(29);
		if (exchange != null && exchange.getDataAsInt() > 0)
		{
			info.setExchangeCode(exchange.getDataAsInt());
		}
		return info;
	}

	/** @return the symbol the IOI resolved to, or null */
	public TSymInfo getTSymInfo()
	{
		return tSymInfo;
	}

	public void setTSymInfo(TSymInfo tSymInfo)
	{
		this.tSymInfo = tSymInfo;
	}

	/** @return when the client received the IOI, in milliseconds */
	public long getReceivedTimestamp()
	{
		return receivedTimestamp;
	}

	public void setReceivedTimestamp(long receivedTimestamp)
	{
		this.receivedTimestamp = receivedTimestamp;
	}

	/**
	 * Marks this IOI cancelled by the cancel message: its transaction type becomes "C" and its
	 * transaction time that of the cancel, when later.
	 */
	public void cancelMessage(IOIFilterableMessage cancel)
	{
		message.replaceField(new IOIFieldString(622, "C"));
		message.setMessageCancelled(true);
		if (cancel != null && cancel.getLastUpdateLongTransTime() > getLastUpdateLongTransTime())
		{
			IOIField time = cancel.getIOIMessage().getField(629);
			if (time != null)
			{
				message.replaceField(time);
			}
		}
	}

	@Override
	public String toString()
	{
		return getKey() + " " + getTransType() + " " + getSymbol();
	}
}
