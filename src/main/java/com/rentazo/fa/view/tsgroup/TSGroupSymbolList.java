package com.rentazo.fa.view.tsgroup;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.GroupList;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.symbolList.GroupListSource;
import com.rentazo.fa.data.symbolList.SymbolListFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.globalgroup.GlobalGroup;
import com.rentazo.fa.view.globalgroup.GlobalGroupRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/** The <code>TSGroupSymbolList</code> class wraps a GroupList and provides the symbol strings
 * to subscribe for it, along with static utility methods to look up the available group lists.
 */
public class TSGroupSymbolList
{
    /**
     * Replaced only under this object's lock, by reloadGroupList.
     */
    private GroupList groupList;

    /**
     * Constructor to set the associated GroupList
     * @param group
     */
    public TSGroupSymbolList (GroupList group)
    {
        groupList = group;
    }
        
    /**
     * getter for group list
     */
    public synchronized GroupList getGroupList ()
    {
        return this.groupList;
    }
    
    /**
     * reload the group list by its name from the user settings
     */
    public void reloadGroupList ()
    {
        // The lookup by name runs outside the lock; only the assignment is synchronized. If the
        // name no longer resolves, groupList becomes null and getSubscribeSymbolStrings returns an
        // empty list.
        GroupList currentGroupList = getGroupList ();
        if (currentGroupList != null)
        {
            GroupList updatedGroupList = getGroupList (currentGroupList.getName ());
            synchronized (this)
            {
                groupList = updatedGroupList;
            }
        }
    }
    
    /**
     * Returns the subscription strings of the symbols held in the GroupList. Symbols
     * without an ID type get the default symbol ID type of the group, or the
     * portfolio default symbology ID. If no group list is currently set, an
     * empty list is returned.
     * 
     * @return list of symbol strings to subscribe
     */
    public List<String> getSubscribeSymbolStrings ()
    {
        List<String> returnSymbolList = new ArrayList<String> ();

        GroupList groupList = getGroupList ();

        if (groupList != null)
        {
            String symbolString;
            List<String> symbolList = null;
            // "T" stays the default ID type only for global groups, and for source-supported
            // groups that have no source. All other kinds use the portfolio's default symbology.
            String symbologyIDType = "T";

            // first, get the symbol list from each type of group
            if (groupList.isGlobalGroup ())
            {
                // A global group missing from the repository yields an empty result.
                GlobalGroup globalGroup = GlobalGroupRepository.INSTANCE.getGlobalGroup (groupList.getName ());

                if (globalGroup != null)
                {
                    symbolList = globalGroup.getSymbolList ();
                }
            }
            else
            {
                if (groupList.isCustomerFieldGroup ())
                {
                    symbolList = groupList.getSymbolList ();
                    symbologyIDType = UserData.getMasterUser ().getPortfolio ().getDefaultSymbology ();
                }
                else
                {
                    if (groupList.isSymbolListSourceSupported ())
                    {
                        symbolList = groupList.getSymbolList ();

                        // use the symbol list source default symbology ID if
                        // symbol does not include an ID type
                        GroupListSource symbolListSource = SymbolListFactory.getSymbolListSource (groupList);
                        if (symbolListSource != null)
                        {
                            symbologyIDType = symbolListSource.getDefaultSymbologyType ();
                        }
                    }
                    else
                    {
                        if (groupList.isFileGroup ())
                        {
                            symbolList = groupList.getSymbolList ();
                            symbologyIDType = UserData.getMasterUser ().getPortfolio ().getDefaultSymbology ();
                        }
                        else
                        {
                            symbolList = groupList.getSymbolList ();
                            symbologyIDType = UserData.getMasterUser ().getPortfolio ().getDefaultSymbology ();
                        }
                    }
                }
            }

            if (symbolList == null)
            {
                symbolList = new ArrayList<String> ();
            }

            // now process the symbol list
            ListIterator<String> iter = symbolList.listIterator ();

            while (iter.hasNext ())
            {
                symbolString = iter.next ();

                if (symbolString != null)
                {
                    symbolString = symbolString.trim ();

                    // strip out any surrounding quotes
                    if (symbolString.length () > 2)
                    {
                        // Only strings longer than 2 are stripped, so a bare pair of quotes is
                        // kept. A single quote character is never passed to substring with an end
                        // before its start.
                        int lastIndex = symbolString.length () - 1;

                        if ((symbolString.charAt (0) == '"') && (symbolString.charAt (lastIndex) == '"'))
                        {
                            symbolString = symbolString.substring (1, lastIndex);
                        }
                    }                    
                                        
                    // convert the symbol string to use the OE SymbologyInfo string
                    // representation
                    if (!isSpecialRow (symbolString) && (symbolString != null) && !symbolString.isEmpty ())
                    {
                        // Empty strings and special rows are dropped. A symbol that already
                        // carries an ID type keeps it.
                        SymbologyInfo symbologyInfo = new SymbologyInfo (symbolString);
                        // set the default ID if missing
                        String id = symbologyInfo.getIdType ();
                        if ((id == null) || id.isEmpty ())
                        {
                            symbologyInfo.setIdType (symbologyIDType);
                        }

                        // now pull out the symbol string that would be used for
                        // subscription
                        symbolString = symbologyInfo.getSubscribedString ();
                    }
                    else
                    {
                        // discard special rows
                        symbolString = null;
                    }
                }

                if (symbolString != null)
                {
                    returnSymbolList.add (symbolString);
                }
            }
        }

        return returnSymbolList;
    }

    /**
     * Identifies if the symbol is a special token
     * @param str
     */
    private static boolean isSpecialRow (String str)
    {
        // A special row starts with "::", has at least one character after it, and contains no
        // '|'. For example "::HEADER" is special, while "::" and "::A|B" are not.
        return ((str != null) && (str.indexOf ('|') == -1) && str.startsWith ("::") && (str.length () > "::".length ()));
    }
        
    
        public String getDisplayName()
        {
            return this.groupList != null  ? this.groupList.getName () : "";
        }
        
        public String toString()
        {
            return getDisplayName();
        }
        
        /**
         * hashCode and equals look only at the group list name, so two wrappers holding
         * differently loaded lists with the same name are equal. A wrapper without a group list
         * is treated as having no name.
         */
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            String name = getGroupName();
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            return result;
        }

        private String getGroupName()
        {
            GroupList list = getGroupList();
            return (list == null) ? null : list.getName();
        }

        public boolean equals(Object obj)
        {
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (!(obj instanceof TSGroupSymbolList))
            {
                return false;
            }
            TSGroupSymbolList other = (TSGroupSymbolList) obj;
            String name = getGroupName();
            String otherName = other.getGroupName();
            if (name == null)
            {
                if (otherName != null)
                {
                    return false;
                }
            }
            else if (!name.equals(otherName))
            {
                return false;
            }
            return true;
        }

                
        // statics -----------------------------------------------------------------------------------------------------------
        /**
         * Creates the Symbol Group for the named Grouplist, or null if the Grouplist isn't found
         * @param groupName
         */
        public static TSGroupSymbolList getSymbolGroupList (String groupName)
        {
            TSGroupSymbolList tsGroupList = null;
            GroupList groupList = getGroupList (groupName);
            if (groupList != null)
            {
                tsGroupList = new TSGroupSymbolList(groupList);
            }
            return tsGroupList;
        }
                
        /**
         * Return the Grouplist named by the parameter. Returns null if the Grouplist
         * isn't found.
         * 
         * @param groupName of the Grouplist to get
         * @return Grouplist associated with the passed name
         */
        public static GroupList getGroupList (String groupName)
        {
            GroupList groupList = null;
            
            // A null or empty name returns null without touching the user data.
            if (groupName != null && !groupName.isEmpty ())
            {
                DataSource userData = UserData.getMasterUser ();
                SettingsCollection settingsCollection = userData.getSettingsCollection (2);        
                groupList = (GroupList)settingsCollection.get (groupName);
            }

            return groupList;
        }
        
        /**
         * Returns all available Grouplists from the user data that are applicable to the Symbol list,
         * excluding LME and Monitored Pairs groups
         * 
         * @return Symbol lists of the applicable Grouplists
         */
        public static final Vector <TSGroupSymbolList> getSupportedSymbolLists ()
        {
            // Returns an empty vector when there is no master user or settings collection. Null
            // entries are skipped, as are LME and Monitored Pairs groups.
            Vector <TSGroupSymbolList> lists = new Vector <TSGroupSymbolList> ();

            DataSource userData = UserData.getMasterUser ();

            if (userData != null)
            {                
                SettingsCollection settingsCollection = userData.getSettingsCollection (2);

                if (settingsCollection != null)
                {
                    String[] groupListNames = settingsCollection.getSettingNames ();

                    int length = groupListNames.length;
                    String groupListName;
                    GroupList group;
                    
                    for (int i = 0; i < length; i++)
                    {
                        groupListName = groupListNames[i];
                        group = (GroupList) settingsCollection.get (groupListName);

                        // ignore any LME or Monitored Pairs groups
                        if (group != null && !group.isLMEGroup() && !group.isMonitoredPairsGroup ())
                        {
                            lists.add (new TSGroupSymbolList(group));
                        }
                    }
                }
            }

            return lists;
        }
}
