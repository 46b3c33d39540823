package com.rentazo.fa.data.oe;

public class OEExecutionSubscriber implements OEMessageNotifier
{
	private OEExecutionNotifier notifier;
	private OEMessageAccount account;

	public OEExecutionSubscriber(OEExecutionNotifier notifier, OEMessageAccount account)
	{
		this.notifier = notifier;
		this.account = account;
	}

	/**
	 * registeredActions must be sorted ascending, as binarySearch requires; on an unsorted array a
	 * registered action can be missed.
	 */
	protected boolean isIncludedAction(int[] registeredActions, int action)
	{
		int index = java.util.Arrays.binarySearch(registeredActions, action);
		return (index >= 0);
	}

	public void subscribe()
	{
		OEMessageSubscriber.getOEMessageSubscriberInstance().subscribe(this);
	}

	public void unsubscribe()
	{
		OEMessageSubscriber.getOEMessageSubscriberInstance().unsubscribe(this);
	}

	/**
	 * Only trade messages with ID 16 that pass the request-ID and account checks get through.
	 */
	public boolean allowMessage(OEMessage message)
	{
		if (message instanceof OETradeMessage)
		{
			if (isValidRequestID(message))
			{
				return (message.getID() == 16);
			}
		}
		return false;
	}

	/**
	 * Any exception is logged and swallowed so one bad message doesn't break delivery. A null
	 * message fails instanceof and throws on getID(); the null check below keeps the handler from
	 * throwing again.
	 */
	public void notify(OEMessage message)
	{
		try
		{
			if (message instanceof OETradeMessage)
			{
				OETradeMessage tradeMessage = (OETradeMessage) message;
				OEFieldAction action = tradeMessage.getAction();
				if ((action != null) && isIncludedAction(notifier.getRegisteredActions(), action.getInteger()))
				{
					notifier.notify(tradeMessage);
				}
			}
			else if (message.getID() == 55)
			{
				notifier.clearData();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			if (message != null)
			{
				System.out.println(message.toString(2));
			}
		}
	}

	public void disconnected(OEMessage m)
	{
		notifier.disconnected();
	}

	private boolean isValidRequestID(OEMessage message)
	{
		// Request IDs -2 and 1 are rejected before any account matching.
		if (message.isRequestID(-2))
		{
			return false;
		}
		if (message.isRequestID(1))
		{
			return false;
		}

		// now check manually if the message is intended for this account
		// first get the RefId for the account that we are interested in and then the
		// message subID
		int refID = account.getRefID();
		int messageSubID = message.getRequestID();
		if (messageSubID == refID)
		{
			return true;
		}
		// if the above is false, then it is possible that we are dealing with an account
		// group
		if (messageSubID == 0)
		{
			// the message carries no sub, so hash the account number (if we can)
			// to see if the sub is within the account group
			messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
		}
		return isForAccount(refID, messageSubID, message);
	}

	/**
	 * Returns -1 when the message has no usable account number, including when the accessor
	 * throws.
	 */
	protected int getAccountNumber(OEMessage m)
	{
		int number = -1;
		if (m instanceof OEMessageAccount)
		{
			// m is an instance of OEAccount or OEMessageAccountGroup, get its account
			// number
			try
			{
				OEMessageAccount accountMessage = (OEMessageAccount) m;
				number = accountMessage.getAccountNumber();
			}
			catch (Exception ex)
			{
			}
		}
		else
		{
			// m is a plain OEMessage, take the account number field if present
			OEField field = m.findField(60);
			// A field 60 of any other type is ignored and leaves -1.
			if (field instanceof OEFieldLong)
			{
				// valid account number
				number = ((OEFieldLong) field).getInteger();
			}
		}
		return number;
	}

	// see if the message is intended for the account
	protected boolean isForAccount(int refID, int messageSubID, OEMessage message)
	{
		boolean isForAccount = false;
		int accountNumber = -1;
		// let's look at a few cases for a match between refID & messageSubID
		if ((refID == messageSubID) && (!OEMessageAccountGroup.isGroupAccountNumber(messageSubID)))
		{
			isForAccount = true;
		}
		else if ((refID == 0) && (messageSubID == 0))
		{
			isForAccount = true;
		}
		else if (OEMessageAccountGroup.isGroupAccountNumber(refID))
		{
			if (refID == messageSubID)
			{
				isForAccount = true;
			}
			else if (messageSubID == 0)
			{
				// perform a check to see if the account number that the message is origin of is
				// part of the
				// accounts that are included within the account group
				accountNumber = getAccountNumber(message);
				if (accountGroupContains(accountNumber))
				{
					isForAccount = true;
				}
				else if ((message.getID() == 55) ||
						(message.getID() == 47))
				{
					isForAccount = true;
				}
			}
		}
		else if (messageSubID == 0)
		{
			if ((message.getID() == 55) ||
					(message.getID() == 47))
			{
				isForAccount = true;
			}
			else
			{
				messageSubID = OEMessageAccount.hashRefID(getAccountNumber(message));
				if (refID == messageSubID)
				{
					isForAccount = true;
				}
			}
		}
		return isForAccount;
	}

	/**
	 * Checks every field 60 of this subscriber's own account, not of the message; non-long entries
	 * are skipped.
	 */
	protected boolean accountGroupContains(int accountNumber)
	{
		Object obj = null;
		java.util.Enumeration<?> enumeration = account.findFields(60);
		while (enumeration.hasMoreElements())
		{
			obj = enumeration.nextElement();
			if (obj instanceof OEFieldLong)
			{
				if (accountNumber == ((OEFieldLong) obj).getInteger())
				{
					return true;
				}
			}
		}
		return false;
	}
}
