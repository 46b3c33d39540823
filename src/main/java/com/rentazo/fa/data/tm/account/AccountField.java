/*
 * Lists the three account values usable as names, each with a message tag id and a label. It
 * converts between them and message data: it builds a field from an Account, reads the matching
 * value from an OEMessageAccount, and looks constants up by tag id or by constant name through two
 * immutable maps built once from values().
 */
package com.rentazo.fa.data.tm.account;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.util.StringOut;

import java.util.Map;

public enum AccountField
{
    SHORT_NAME(145, "Short Name"),
    LONG_NAME(24, "Long Name"),
    ANUMBER(60, "Account Number");

    final int id;
    final String displayName;

    AccountField(int id, String displayName)
    {
        this.id = id;
        this.displayName = displayName;
    }

    public int getId()
    {
        return id;
    }

    public String getDisplayName()
    {
        return displayName;
    }
    
    /**
     * ANUMBER and any other constant fall through to the numeric field; the two names become
     * string fields under their own ids.
     */
    public OEField toOEField(Account account)
    {
        switch(this)
        {
            case LONG_NAME:
                return new OEFieldString(getId(), account.getLongName());
            case SHORT_NAME:
                return new OEFieldString(getId(), account.getShortName());
            case ANUMBER:
            default:
                return new OEFieldLong(getId(), account.getAccountNumber().intValue());
        }
    }

    /**
     * Any failure while reading prints the exception message and returns an empty string instead
     * of throwing.
     */
    public static String longName(OEMessageAccount messageAccount)
    {
        try
        {
            return typeValue(LONG_NAME, messageAccount);
        }
        catch(Exception e)
        {
            StringOut.println(e.getMessage());
            return "";
        }
    }

    public static String shortName(OEMessageAccount messageAccount)
    {
        try
        {
            return typeValue(SHORT_NAME, messageAccount);
        }
        catch(Exception e)
        {
            StringOut.println(e.getMessage());
            return "";
        }
    }

    /**
     * LONG_NAME reads the account name and SHORT_NAME the display name; the default branch only
     * satisfies the compiler, since all three constants have cases.
     */
    public static String typeValue(AccountField accountName, OEMessageAccount messageAccount) throws Exception
    {
        switch(accountName)
        {
            case ANUMBER:
                return String.valueOf(messageAccount.getAccountNumber());
            case LONG_NAME:
                return messageAccount.getAccountName();
            case SHORT_NAME:
                return messageAccount.getDisplayName();
            default:
                return "";
        }
    }

    /**
     * An id not in the map, for example 51, gives an empty string; a known id behaves as typeValue
     * does for the mapped constant.
     */
    public static String idValue(int id, OEMessageAccount messageAccount) throws Exception
    {
        AccountField accountName = ID_MAP.get(id);
        if (accountName == null)
        {
            return "";
        }

        switch(accountName)
        {
            case ANUMBER:
                return String.valueOf(messageAccount.getAccountNumber());
            case LONG_NAME:
                return messageAccount.getAccountName();
            case SHORT_NAME:
                return messageAccount.getDisplayName();
            default:
                return "";
        }
    }

    /**
     * Static fields initialize after the enum constants, so values() already holds all three.
     * ImmutableMap throws on a duplicate key, which the distinct ids 145, 24 and 60 avoid.
     */
    private static final Map<Integer, AccountField> ID_MAP = createMsgIdMap();
    private static final Map<String, AccountField> CMD_MAP = createCmdMap();

    public static AccountField accountNameFromMsgId(int id)
    {
        return ID_MAP.get(id);
    }

    /**
     * Keys are constant names such as LONG_NAME, since toString is not overridden; lookup is
     * case-sensitive and returns null for any other text.
     */
    public static AccountField accountNameFromCmd(String cmd)
    {
        return CMD_MAP.get(cmd);
    }

    private static Map<Integer, AccountField> createMsgIdMap()
    {
        ImmutableMap.Builder<Integer, AccountField> builder = ImmutableMap.builder();
        for(AccountField accountName : values())
        {
            builder.put(accountName.getId(), accountName);
        }
        return builder.build();
    }

    private static Map<String, AccountField> createCmdMap()
    {
        ImmutableMap.Builder<String, AccountField> builder = ImmutableMap.builder();
        for(AccountField accountName : values())
        {
            builder.put(accountName.toString(), accountName);
        }
        return builder.build();
    }
}
