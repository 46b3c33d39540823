package com.rentazo.fa.data;

import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.util.OEMessageUtil;

/**
 * The company a customer field value belongs to: the company name, optionally narrowed to an
 * aggregation group of the company and to a broker. The server names it as one string, the parts
 * joined by '|' ("COMPANY", "COMPANY|GROUP" or "COMPANY|GROUP|BROKER"). Names compare without
 * regard to case, and a missing part equals an empty one.
 */
public class CustomerFieldCompanyID
{
    private static final String SEPARATOR = "|";

    private final String companyName;
    private final String aggregationGroup;
    private final String broker;
    private final int aggregationGroupID;

    /**
     * @param inCompanyIDString the company as the server names it
     */
    public CustomerFieldCompanyID(String inCompanyIDString)
    {
        String[] parts = (inCompanyIDString == null ? "" : inCompanyIDString).split("\\|", -1);
        companyName = parts[0];
        aggregationGroup = parts.length > 1 ? parts[1] : null;
        broker = parts.length > 2 ? parts[2] : null;
        aggregationGroupID = -1;
    }

    public CustomerFieldCompanyID(String inCompanyName, String inAggregationGroup)
    {
        companyName = inCompanyName;
        aggregationGroup = inAggregationGroup;
        broker = null;
        aggregationGroupID = -1;
    }

    /**
     * The company and aggregation group of an order-entry account; with no account (none chosen
     * yet) both are missing.
     */
    public CustomerFieldCompanyID(OEMessageAccount inAccount)
    {
        companyName = inAccount == null ? null : inAccount.getCompany();
        aggregationGroup = inAccount == null ? null : inAccount.getAggregationGroup();
        broker = null;
        aggregationGroupID = inAccount == null ? -1 : OEMessageUtil.getLongAsInt(610, inAccount);
    }

    public String getCompanyName()
    {
        return companyName;
    }

    public String getAggregationGroup()
    {
        return aggregationGroup;
    }

    /**
     * The ID of the aggregation group; -1 when the company was not taken from an account.
     */
    public int getAggregationGroupID()
    {
        return aggregationGroupID;
    }

    public String getBroker()
    {
        return broker;
    }

    /**
     * The company as the server names it.
     */
    public String getKey()
    {
        StringBuilder key = new StringBuilder(nonNull(companyName));
        if (!isEmpty(aggregationGroup) || !isEmpty(broker))
        {
            key.append(SEPARATOR).append(nonNull(aggregationGroup));
        }
        if (!isEmpty(broker))
        {
            key.append(SEPARATOR).append(broker);
        }
        return key.toString();
    }

    private static String nonNull(String inString)
    {
        return inString == null ? "" : inString;
    }

    private static boolean isEmpty(String inString)
    {
        return inString == null || inString.isEmpty();
    }

    @Override
    public boolean equals(Object inObject)
    {
        if (!(inObject instanceof CustomerFieldCompanyID))
        {
            return false;
        }
        CustomerFieldCompanyID other = (CustomerFieldCompanyID) inObject;
        return nonNull(companyName).equalsIgnoreCase(nonNull(other.companyName))
            && nonNull(aggregationGroup).equalsIgnoreCase(nonNull(other.aggregationGroup))
            && nonNull(broker).equalsIgnoreCase(nonNull(other.broker));
    }

    @Override
    public int hashCode()
    {
        return getKey().toUpperCase().hashCode();
    }

    @Override
    public String toString()
    {
        return getKey();
    }
}
