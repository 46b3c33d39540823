/*
 * Turns the flat fields of an order message into an immutable, ordered list of aggregation groups.
 * fromOrderMessage walks the fields once, holding the open group's id, name and account numbers.
 * Each group id field closes the group before it and opens a new one, and the last open group is
 * closed after the loop. Name and account fields that come before the first group id are dropped.
 */
package com.rentazo.fa.data.oe;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The aggregation group definitions of the all-groups message (4688), in the order received: a
 * group id (610) starts a group, which takes the name (611) and the account numbers (60) that
 * follow it.
 */
public final class AggregationGroupList implements Iterable<AggregationGroupList.AggregationGroup>
{
    private static final AggregationGroupList EMPTY = new AggregationGroupList(ImmutableList.of());

    private final ImmutableList<AggregationGroup> groups;

    private AggregationGroupList(ImmutableList<AggregationGroup> groups)
    {
        this.groups = groups;
    }

    public static AggregationGroupList empty()
    {
        return EMPTY;
    }

    public static AggregationGroupList fromOrderMessage(OrderMessage message)
    {
        ImmutableList.Builder<AggregationGroup> groups = ImmutableList.builder();
        // Null until the first group id is read; it tells whether a group is open, so earlier
        // names and accounts are discarded at the first id.
        Integer id = null;
        String name = "";
        List<Integer> accounts = new ArrayList<>();
        for (OEField field : message.getAllFields())
        {
            switch (field.getID())
            {
            case OEMessageInfo.iOE_AGGR_GROUP_ID:
                if (id != null)
                {
                    // A repeated id closes this group and opens a second group with the same id;
                    // the two are not merged.
                    groups.add(new AggregationGroup(id, name, accounts));
                }
                id = field.getDataAsInt();
                // The name and accounts are reset so they don't carry into the next group; a group
                // with no name field keeps "".
                name = "";
                accounts = new ArrayList<>();
                break;
            case OEMessageInfo.szOE_AGGR_GROUP_NAME:
                // If a group has more than one name field, the last one wins.
                name = field.getDisplayString();
                break;
            case OEMessageInfo.iOE_ANUMBER:
                accounts.add(field.getDataAsInt());
                break;
            default:
                break;
            }
        }
        // The final group has no later id to close it; when the message has no group id at all,
        // the result is an empty list.
        if (id != null)
        {
            groups.add(new AggregationGroup(id, name, accounts));
        }
        return new AggregationGroupList(groups.build());
    }

    @Override
    public Iterator<AggregationGroup> iterator()
    {
        return groups.iterator();
    }

    @Override
    public String toString()
    {
        return groups.toString();
    }

    /** one aggregation group: its id, name and account numbers */
    public static final class AggregationGroup
    {
        private final int id;
        private final String name;
        private final ImmutableList<Integer> accounts;

        AggregationGroup(int id, String name, List<Integer> accounts)
        {
            this.id = id;
            this.name = name;
            // The accounts are copied into an immutable list, so getAccounts can hand it out
            // directly.
            this.accounts = ImmutableList.copyOf(accounts);
        }

        public int getId()
        {
            return id;
        }

        public String getName()
        {
            return name;
        }

        public List<Integer> getAccounts()
        {
            return accounts;
        }

        @Override
        public String toString()
        {
            return id + " " + name + " " + accounts;
        }
    }
}
