/*
 * Keeps commission records keyed by a string primary key taken from an OEMessage, and lets callers
 * add, look up and remove them by message, by key or by account number. getPrimKey builds every
 * message-based key. If field 285 is present, its text is the key; otherwise the key is an MD5 hex
 * digest of fields 60, 24 and 145 and whether the message ID is 75. All entries live in one
 * synchronized map, and each multi-step operation holds the map's own lock, so callers iterating
 * getValues() or getHashMap() must also synchronize on that map.
 */
package com.rentazo.allocationBunching.data.commission;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ABCommissionMap
{
	/**
	 * Returns the live map itself, so entries put through it skip the key rules that getPrimKey
	 * applies.
	 */
	public Map<String, ABCommissionInfo> getHashMap()
	{
		return mCommissionInfo;
	}
	
	/**
	 * Collections.synchronizedMap locks on the wrapper object, so the methods below synchronize on
	 * mCommissionInfo to make iterate-and-remove and key-then-put steps atomic.
	 */
	private final Map<String, ABCommissionInfo> mCommissionInfo = Collections.synchronizedMap(new HashMap<String, ABCommissionInfo>(200));
	
	public void removeAccount(int accountNum)
	{
		synchronized (mCommissionInfo)
		{
			// every commission info that lists the account is removed, not just one keyed by it
			Iterator<ABCommissionInfo> iter = getValues().iterator();
			while (iter.hasNext())
			{
				ABCommissionInfo abcInfo = iter.next();
				if (abcInfo.hasAccount(accountNum))
				{
					// Removing through the values() iterator deletes the whole entry from the
					// backing map, while calling mCommissionInfo.remove here would make the
					// HashMap iterator fail fast with ConcurrentModificationException.
					iter.remove();
				}
			}
		}
	}
	
	public void removeAccount(OEMessage message)
	{
		// Stays 0, and nothing is removed, when the message is null or lacks field 60.
		int accountNumber = 0;
		if (message != null)
		{
			OEFieldLong acctNum = (OEFieldLong)message.findField(60);
			if (acctNum != null)
			{
				accountNumber = acctNum.getInteger();
				synchronized (mCommissionInfo)
				{
					Collection<ABCommissionInfo> col = getValues();
					Iterator<ABCommissionInfo> iter = col.iterator();
					while (iter.hasNext())
					{
						ABCommissionInfo ABCInfo = iter.next();

						// Unlike removeAccount(int), this keeps entries whose getTradingAccount()
						// is true, even when they list the account.
						if (!ABCInfo.getTradingAccount() && ABCInfo.hasAccount(accountNumber))
						{
							iter.remove();
						}
					}
				}
			}
		}
	}
	
	public void destroyList()
	{
		synchronized (mCommissionInfo)
		{
			mCommissionInfo.clear();
		}
	}
	
	public void addNamePair(OEMessage message, boolean isTradingAccount)
	{
		if (message != null)
		{
			synchronized (mCommissionInfo)
			{
				String pk = getPrimKey(message);
				// Since put overwrites, a second message that yields the same key replaces the
				// earlier record.
				ABCommissionInfo commissionInfo = new ABCommissionInfo(pk, message, isTradingAccount);
			
				mCommissionInfo.put(pk, commissionInfo);
			}
		}
	}
	
	public void delNamePair(OEMessage message)
	{
		if (message != null)
		{
			synchronized (mCommissionInfo)
			{
				String pk = getPrimKey(message);
				mCommissionInfo.remove(pk);
			}
		}
	}
	
	public void delNamePair(String key)
	{
		synchronized (mCommissionInfo)
		{
			mCommissionInfo.remove(key);
		}
	}
	
	public ABCommissionInfo getCommissionInfo(String keyNode)
	{
		ABCommissionInfo abcInfo = null;
		if (keyNode != null)
		{
			synchronized (mCommissionInfo)
			{
				abcInfo = mCommissionInfo.get(keyNode);
			}
		}
		return abcInfo;	
	}
	
	public ABCommissionInfo getCommissionInfo(OEMessage message)
	{
		ABCommissionInfo abcInfo = null;
		if (message != null)
		{
			String pk = getPrimKey(message);
			synchronized (mCommissionInfo)
			{
				abcInfo = mCommissionInfo.get(pk);
			}
		}		
		return abcInfo;
	}
	
	public boolean containsKey(OEMessage message)
	{
		String pk = getPrimKey(message);
		// The message must be non-null, because getPrimKey calls findField on it without a check.
		return mCommissionInfo.containsKey(pk);
	}

	public Collection<ABCommissionInfo> getValues()
	{
		// Live view backed by the map; iterate it only while holding the mCommissionInfo lock.
		return mCommissionInfo.values();
	}
		
	public int getSize()
	{
		return mCommissionInfo.size();
	}

	private String getPrimKey(OEMessage message)
	{
		OEFieldString sFieldNode = (OEFieldString) message.findField(285);
		
		if (sFieldNode != null) 
		{
			return sFieldNode.toString();
		}

		OEFieldLong acctNum = (OEFieldLong) message.findField(60);
		OEFieldString sFieldAcct = (OEFieldString) message.findField(24);
		OEFieldString sFieldName = (OEFieldString) message.findField(145);

        // This flag is part of the hashed text, so the same account fields give one key for
        // message ID 75 and another for any other ID.
        boolean isTradingAccount = (message.getID() == 75);

		StringBuffer szKey = new StringBuffer();

		// Otherwise the primary key is the MD5 hex digest of the account number,
		// the account type, the account name and the trading-account flag.
		
		//CHECKSTYLE.OFF: MagicNumber
		if (acctNum != null)
		{
			// Absent fields add nothing, so a message with ID 75 and only field 60 = 12 hashes the
			// text "12true".
			szKey.append(acctNum.toString());
		}
		
		if (sFieldAcct != null)
		{
			szKey.append(sFieldAcct.toString());
		}
		
		if (sFieldName != null)
		{
			szKey.append(sFieldName.toString());
		}
		
		szKey.append(isTradingAccount);
					
		MessageDigest md5 = null;

		try
		{
			md5 = MessageDigest.getInstance("MD5");
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException("Key generator unable to instantiate MD5 digest", e);
		}

		String valueBeforeMD5 = szKey.toString();
		md5.update(valueBeforeMD5.getBytes());
		byte[] array = md5.digest();
		StringBuffer sb = new StringBuffer();
		for (int j = 0; j < array.length; ++j)
		{
			// Masking with 0xFF maps a negative byte to 0..255, e.g. -1 becomes 255 and prints
			// "ff" rather than "ffffffff". Values below 16 get a leading zero, e.g. 10 becomes
			// "0a", so each byte gives two digits and the key is always 32 characters.
			int b = array[j] & 0xFF;
			if (b < 16)
			{
				sb.append('0');
			}			
			sb.append(Integer.toHexString(b));
		}	
		return sb.toString();
		// CHECKSTYLE.ON: MagicNumber
	}
}
