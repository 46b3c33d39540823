package com.rentazo.fa.event;

import com.rentazo.fa.data.GroupList;

import java.util.EventObject;

/**
 * A symbol group list was changed, deleted or added; posted as "GroupListEvent".
 */
public class GroupListEvent extends EventObject
{

    private static final int CHANGED = 1;
    private static final int DELETED = 2;
    private static final int ADDED = 3;

    private final GroupList groupList;
    private final String groupName;
    private int eventType;

    public GroupListEvent(Object source, GroupList groupList)
    {
        super(source);
        this.groupList = groupList;
        this.groupName = (groupList != null) ? groupList.getName() : null;
    }

    /**
     * @param groupName the name of a group list of which only the name is known (a deleted one)
     */
    public GroupListEvent(Object source, String groupName)
    {
        super(source);
        this.groupList = null;
        this.groupName = groupName;
    }

    /**
     * @param eventType 1 changed, 2 deleted, 3 added
     */
    public void setEventType(int eventType)
    {
        this.eventType = eventType;
    }

    public GroupList getGroupList()
    {
        return groupList;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public boolean isGroupListChangedEvent()
    {
        return eventType == CHANGED;
    }

    public boolean isGroupListDeletedEvent()
    {
        return eventType == DELETED;
    }

    public boolean isGroupListAddedEvent()
    {
        return eventType == ADDED;
    }
}
