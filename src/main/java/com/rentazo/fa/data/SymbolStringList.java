package com.rentazo.fa.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * A list of symbols and group lists, as the user put it together for a view; the groups stand
 * for their symbols. It is saved in a layout as a count ("NumberSymbols") and the entries under
 * the layout name and their index.
 */
public class SymbolStringList
{
    private static final String NUMBER_SYMBOLS_KEY = "NumberSymbols";

    protected Vector<SymbolStringEntry> symbolList = new Vector<>();

    public void addSymbol(SymbolStringEntry inEntry)
    {
        symbolList.addElement(inEntry);
    }

    public void removeSymbol(SymbolStringEntry inEntry)
    {
        symbolList.removeElement(inEntry);
    }

    public Vector<SymbolStringEntry> getSymbolList()
    {
        return symbolList;
    }

    public Enumeration<SymbolStringEntry> elements()
    {
        return symbolList.elements();
    }

    /**
     * Whether the list holds the group list of the name.
     */
    public boolean containsGroup(String inGroupName)
    {
        for (SymbolStringEntry entry : symbolList)
        {
            if (entry.isGroup() && entry.getName() != null && entry.getName().equalsIgnoreCase(inGroupName))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the symbol is in the list, itself or through one of its groups.
     */
    public boolean contains(String inSymbol)
    {
        for (String symbol : getSymbolStrings())
        {
            if (symbol.equalsIgnoreCase(inSymbol))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The symbols of the list in order, the groups replaced by their symbols of the master user,
     * each once.
     */
    public List<String> getSymbolStrings()
    {
        return getSymbolStrings(UserData.getMasterUser());
    }

    /**
     * The symbols of the list in order, the groups replaced by their symbols of the given user,
     * each once.
     */
    public List<String> getSymbolStrings(DataSource inUserData)
    {
        Set<String> symbols = new LinkedHashSet<>();
        for (SymbolStringEntry entry : new ArrayList<>(symbolList))
        {
            if (entry.isGroup())
            {
                Collection<String> groupSymbols = entry.getGroupList(inUserData);
                if (groupSymbols != null)
                {
                    symbols.addAll(groupSymbols);
                }
            }
            else if (entry.getName() != null && !entry.getName().isEmpty())
            {
                symbols.add(entry.getName());
            }
        }
        return new ArrayList<>(symbols);
    }

    /**
     * The subscribed form of the list's symbol that is the given one; null when the list has no
     * such symbol.
     */
    public String getSymbolSubscribedString(String inSymbol)
    {
        for (SymbolStringEntry entry : symbolList)
        {
            if (!entry.isGroup() && entry.getName() != null
                && (entry.getName().equalsIgnoreCase(inSymbol) || entry.getSubscribeName().equalsIgnoreCase(inSymbol)))
            {
                return entry.getSubscribeName();
            }
        }
        return null;
    }

    public void loadLayout(String inLayoutName, SettingsData inLayout)
    {
        symbolList.clear();
        int numEntries = inLayout.getInt(inLayoutName + NUMBER_SYMBOLS_KEY, 0);
        for (int i = 0; i < numEntries; i++)
        {
            SymbolStringEntry entry = new SymbolStringEntry("", false);
            entry.loadLayout(inLayoutName + i, inLayout);
            symbolList.addElement(entry);
        }
    }

    public void saveLayout(String inLayoutName, SettingsData inLayout)
    {
        inLayout.putInt(inLayoutName + NUMBER_SYMBOLS_KEY, symbolList.size());
        for (int i = 0; i < symbolList.size(); i++)
        {
            symbolList.elementAt(i).saveLayout(inLayoutName + i, inLayout);
        }
    }
}
