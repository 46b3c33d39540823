package com.rentazo.fa.data.oe;

/**
 * The definitions of all aggregation groups with their accounts, as the last all-groups message
 * (4688) gave them.
 */
public class OEAllAggregationGroups
{
    private volatile AggregationGroupList groups = AggregationGroupList.empty();

    /** replaces the groups held with those of message */
    public void addAggregationGroups(OEMessage message)
    {
        groups = AggregationGroupList.fromOrderMessage(message);
    }

    public AggregationGroupList getGroups()
    {
        return groups;
    }

}
