package com.rentazo.fa.data.oe;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * The aggregation groups the server sent (608), one message per group, by group id (610); each
 * carries the group's name (611).
 */
public class OEAggregationGroups
{
    private final Map<Integer, OEMessage> groups = new ConcurrentSkipListMap<>();

    /** stores a group message; one without a group id is ignored */
    public void addAggregationGroup(OEMessage message)
    {
        OEField id = message.findField(OEMessageInfo.iOE_AGGR_GROUP_ID);
        if (id instanceof OEFieldLong)
        {
            groups.put(((OEFieldLong) id).getInteger(), message);
        }
    }

    /**
     * @param id a group id, or -1 for none
     * @return the group's message; when it is not held (or id is -1), null, and the groups are
     *         requested from the server again
     */
    public OEMessage getAggregationGroup(int id)
    {
        OEMessage group = id == -1 ? null : groups.get(id);
        if (group == null)
        {
            OEServerConnectionImpl.requestAggregationGroups();
        }
        return group;
    }

    /** @return the group messages, by group id */
    public Collection<OEMessage> values()
    {
        return groups.values();
    }
}
