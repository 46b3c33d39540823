/*
 * Holds one account's number, short and long name, company number and company name as an immutable
 * value. Values are built through a Builder that ignores null, empty or non-positive input and
 * keeps its defaults. fromOrderMessage fills that builder from tagged message fields. The result
 * supplies a display name with fallbacks, a cached hash, field-wise equality and ordering by
 * account number, and AccountPredicate reuses the display name to filter accounts by text.
 */
package com.rentazo.fa.data.tm.account;

import com.google.common.base.MoreObjects;
import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;

import java.util.function.Predicate;

public class Account implements Comparable<Account>
{
    /**
     * Null when the builder never got a positive number. Every other field is non-null, because
     * the builder starts from empty strings and zero and only overwrites them with non-empty or
     * positive values.
     */
    private final Integer accountNumber;
    private final String shortName;
    private final String longName;
    private final Integer companyNumber;
    private final String companyName;
    /**
     * Computed once in the constructor from all five fields; they are final, so the cached value
     * cannot go stale.
     */
    private final int hashCode;

    private Account(Builder builder)
    {
        this.accountNumber = builder.accountNumber;
        this.shortName = builder.shortName;
        this.longName = builder.longName;
        this.companyNumber = builder.companyNumber;
        this.companyName = builder.companyName;
        this.hashCode = calculateHashCode();
    }

    private int calculateHashCode()
    {
        return Objects.hashCode(accountNumber, shortName, longName, companyNumber, companyName);
    }

    public Integer getAccountNumber()
    {
        return accountNumber;
    }
    
    /**
     * Wraps the number under tag 60, the same id that AccountField.ANUMBER carries.
     */
    public OEFieldLong getAccounNumberField()
    {
        return new OEFieldLong(60, accountNumber.intValue());
    }

    public String getShortName()
    {
        return shortName;
    }

    public String getLongName()
    {
        return longName;
    }

    public Integer getCompanyNumber()
    {
        return companyNumber;
    }

    public String getCompanyName()
    {
        return companyName;
    }

    /**
     * Tries the requested name first, then the other name, then the account number, judging
     * emptiness after trimming. For example, SHORT_NAME with short name "  " and long name "Acme"
     * yields "Acme". ANUMBER uses the number for both tries; an unset number comes back as the
     * text "null" through String.valueOf.
     */
    public String getPreferredDisplayName(AccountField accountName)
    {
        String name1;
        String name2;
        switch(accountName)
        {
            case SHORT_NAME:
                name1 = shortName.trim();
                name2 = longName.trim();
                break;
            case LONG_NAME:
                name1 = longName.trim();
                name2 = shortName.trim();
                break;
            default:
                name1 = String.valueOf(accountNumber);
                name2 = String.valueOf(accountNumber);
        }
        
        String displayName = name1;

        if (displayName.isEmpty())
        {
            displayName = name2;
        }
        
        if (displayName.isEmpty())
        {
            displayName = String.valueOf(accountNumber);
        }
        
        return displayName;
    }

    @Override
    public int hashCode()
    {
        return hashCode;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (!(obj instanceof Account))
            return false;

        Account a = (Account) obj;
        // The account number may be null, hence Objects.equal; the other four fields are never
        // null under the builder defaults, so plain equals works on them.
        return Objects.equal(a.accountNumber, accountNumber) && a.shortName.equals(shortName) && a.longName.equals(longName) && a.companyNumber.equals(companyNumber) && a.companyName.equals(companyName);
    }

    @Override
    public String toString()
    {
        return getPreferredDisplayName(AccountField.SHORT_NAME);
    }

    /**
     * Orders by account number descending: with this=5 and o=3, 3.compareTo(5) is negative, so 5
     * sorts first. Accounts with the same number compare as 0 even when their names differ, so a
     * sorted set keeps only one of them.
     */
    @Override
    public int compareTo(Account o)
    {
        return o.accountNumber.compareTo(accountNumber);
    }

    public String toDebugString()
    {
        return MoreObjects.toStringHelper(getClass())
                .add("accountNumber", accountNumber)
                .add("shortName", shortName)
                .add("longName", longName)
                .add("companyNumber", companyNumber)
                .add("companName", companyName)
                .toString();
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Each setter leaves the previous value in place on null, empty or non-positive input, so raw
     * message values can be chained in without checks.
     */
    public static class Builder
    {
        private Integer accountNumber;
        private String shortName = "";
        private String longName = "";
        private Integer companyNumber = 0;
        private String companyName = "";

        public Builder accountNumber(Integer accountNumber)
        {
            if (accountNumber != null && accountNumber > 0)
            {
                this.accountNumber = accountNumber;
            }
            return this;
        }

        public Builder shortName(String shortName)
        {
            if (!Strings.nullToEmpty(shortName).isEmpty())
            {
                this.shortName = shortName;
            }
            return this;
        }

        public Builder longName(String longName)
        {
            if (!Strings.nullToEmpty(longName).isEmpty())
            {
                this.longName = longName;
            }
            return this;
        }

        public Builder companyNumber(OEFieldLong companyNumberField)
        {
            if (companyNumberField != null)
            {
                companyNumber(Integer.valueOf(companyNumberField.getInteger()));
            }
            return this;
        }

        public Builder companyNumber(Integer companyNumber)
        {
            if (companyNumber != null && companyNumber > 0)
            {
                this.companyNumber = companyNumber;
            }
            return this;
        }

        public Builder companyName(String companyName)
        {
            if (!Strings.nullToEmpty(companyName).isEmpty())
            {
                this.companyName = companyName;
            }
            return this;
        }

        public Account build()
        {
            return new Account(this);
        }
    }

    /**
     * Each value is read with a fallback of 0 or empty, and the builder drops those fallbacks, so
     * a missing number stays null and missing names stay empty. Tags 60, 145 and 24 are the ids
     * used in AccountField.
     */
    public static Account fromOrderMessage(OrderMessage orderMessage)
    {
        return builder()
                .accountNumber(OrderMessages.getInteger(orderMessage, Integer.valueOf(60), 0))
                .shortName(OrderMessages.getString(orderMessage, Integer.valueOf(145), ""))
                .longName(OrderMessages.getString(orderMessage, Integer.valueOf(24), ""))
                .companyNumber(Integer.valueOf(OrderMessages.getInteger(orderMessage, Integer.valueOf(4354), 0)))
                .companyName(OrderMessages.getString(orderMessage, Integer.valueOf(4353), ""))
                .build();
    }

    /**
     * Matches only when the preferred display name for the chosen field equals the text exactly,
     * case and inner whitespace included.
     */
    public static class AccountPredicate implements Predicate<Account>
    {
        public final AccountField accountField;
        public final String match;

        public AccountPredicate(AccountField accountField, String match)
        {
            this.accountField = accountField;
            this.match = match;
        }

        @Override
        public boolean test(Account t)
        {
            return match.equals(t.getPreferredDisplayName(accountField));
        }
    }
}
