package com.rentazo.fa.data;

import com.rentazo.fa.event.SymbologyInfo;

import java.util.Collection;

/**
 * One entry of a symbol list: a symbol as the user gave it, or the name of a group list whose
 * symbols it stands for.
 */
public class SymbolStringEntry implements Comparable<SymbolStringEntry>
{
    private static final String NAME_KEY = "Name";
    private static final String IS_GROUP_KEY = "IsGroup";

    private String name;
    private boolean group;

    public SymbolStringEntry(String inName, boolean inIsGroup)
    {
        name = inName;
        group = inIsGroup;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String inName)
    {
        name = inName;
    }

    public boolean isGroup()
    {
        return group;
    }

    public SymbologyInfo getSymInfo()
    {
        return new SymbologyInfo(name);
    }

    /**
     * The symbol as it is subscribed.
     */
    public String getSubscribeName()
    {
        return getSymInfo().getSubscribedString();
    }

    /**
     * The Rentazo symbol of the entry's symbol once it is resolved in the user's portfolio; null
     * before, and for a group.
     */
    public String getRentazoString()
    {
        if (group)
        {
            return null;
        }
        SymbolData symbolData = UserData.getMasterUser().getPortfolio().getSymbol(getSubscribeName());
        return (symbolData != null && symbolData.isSymbolResolved()) ? symbolData.getRentazoSymbol() : null;
    }

    /**
     * The symbols of the group list the entry names, or null when it names none.
     */
    public Collection<String> getGroupList()
    {
        return getGroupList(UserData.getMasterUser());
    }

    /**
     * The symbols of the group list of the user that the entry names, or null when it names none.
     */
    Collection<String> getGroupList(DataSource inUserData)
    {
        if (!group || inUserData == null)
        {
            return null;
        }
        SettingsCollection groupLists = inUserData.getSettingsCollection(2);
        SettingsData groupList = groupLists != null ? groupLists.get(name) : null;
        return (groupList instanceof GroupList) ? ((GroupList) groupList).getSymbolList() : null;
    }

    public void loadLayout(String inLayoutName, SettingsData inLayout)
    {
        name = inLayout.get(inLayoutName + NAME_KEY, "");
        group = inLayout.getBoolean(inLayoutName + IS_GROUP_KEY, false);
    }

    public void saveLayout(String inLayoutName, SettingsData inLayout)
    {
        inLayout.put(inLayoutName + NAME_KEY, name);
        inLayout.putBoolean(inLayoutName + IS_GROUP_KEY, group);
    }

    /**
     * Groups before symbols, each by name without regard to case.
     */
    @Override
    public int compareTo(SymbolStringEntry inOther)
    {
        if (group != inOther.group)
        {
            return group ? -1 : 1;
        }
        return String.CASE_INSENSITIVE_ORDER.compare(String.valueOf(name), String.valueOf(inOther.name));
    }

    @Override
    public String toString()
    {
        return name;
    }
}
