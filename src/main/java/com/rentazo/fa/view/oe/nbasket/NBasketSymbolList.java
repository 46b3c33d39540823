/*
 * Wraps a user's group list as a selectable basket source. It exposes the group's symbols for
 * subscription and its name for display. A static factory builds one wrapper for each basic group
 * held by the master user's settings.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class NBasketSymbolList
{
    private GroupList group;

    /**
     * group may be null only when getDisplayName is overridden, as the combo's prototype does; the
     * other methods then return an empty list or rely on that override.
     */
    public NBasketSymbolList(GroupList group)
    {
        this.group = group;
    }

    /**
     * Keeps the group's order and drops null and empty entries as well as the header rows; a
     * missing group or symbol list gives an empty list, never null.
     */
    public List<String> getSubscribeSymbolStrings()
    {
        List<String> symbolList = new ArrayList<String>();

        if (group != null)
        {
            Vector<String> stringList = group.getSymbolList();
            if (stringList != null)
            {
                for (String symbolStr : stringList)
                {
                    if ((symbolStr != null) && (symbolStr.length() > 0))
                    {
                        // skip header rows starting with "::" like "::ETF", they are not real symbols
                        if (!symbolStr.startsWith("::"))
                        {
                            symbolList.add(symbolStr);
                        }
                    }
                }
            }
        }
        return symbolList;
    }

    public String getDisplayName()
    {
        return group.getName();
    }

    /**
     * Combo boxes render items through toString, so the group name is what the user sees.
     */
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * Returns an empty vector when there is no master user or no such collection; groups that are
     * not basic are left out.
     */
    public static final Vector<NBasketSymbolList> getBasketSymbolLists()
    {
        Vector<NBasketSymbolList> lists = new Vector<NBasketSymbolList>();

        DataSource userData = UserData.getMasterUser();
        if (userData != null)
        {

            // settings collection type 2 holds the group lists
            SettingsCollection settingsCollection = userData.getSettingsCollection(2);
            if (settingsCollection != null)
            {
                String[] groupListNames = settingsCollection.getSettingNames();

                for (String groupListName : groupListNames)
                {
                    GroupList group = (GroupList) settingsCollection.get(groupListName);
                    if ((group != null) && (group.isBasicGroup()))
                    {

                        lists.add(new NBasketSymbolList(group));
                    }
                }
            }
        }

        return lists;
    }
}
