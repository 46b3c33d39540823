package com.rentazo.fa.data.oe.account.filter;

import java.util.ArrayList;
import java.util.Vector;

import com.rentazo.fa.data.SymbolStringEntry;
import com.rentazo.fa.data.SymbolStringList;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.ToggleActionTag;

/**
 * An account view filter button: when selected it limits the orders and positions shown to some
 * symbols, users, destinations or accounts, or to a range of days.
 *
 * Its criteria are plugin attributes, as the account filter dialog saves them: "QueryType" (1
 * symbol, 2 user, 3 time, 4 destination, 5 account), then for each kind a count and numbered
 * entries: NumSymbols with SymbolSymbolName&lt;i&gt;, SymbolIsGroup&lt;i&gt; and (for resolved
 * symbols) SymbolRentazoSymbolName&lt;i&gt;; NumUsers with User&lt;i&gt;; NumDests with
 * Dest&lt;i&gt;; NumAccounts with Account&lt;i&gt;; and FromToday / ToToday, the days back from
 * today the time range starts and ends.
 *
 * The account filter abilities do the work: the initialize and edit abilities open the filter
 * dialog, the handle trigger ability finds the view the pressed button is on, and the finish
 * ability applies the filter to it.
 */
public class AccountQueryAction extends AccountAction implements ToggleActionTag
{
    public static final int SYMBOL_QUERY = 1;
    public static final int USER_QUERY = 2;
    public static final int TIME_QUERY = 3;
    public static final int DESTINATION_QUERY = 4;
    public static final int ACCOUNT_QUERY = 5;

    private static final String ABILITY_PACKAGE = "com.rentazo.fa.view.action.defaultactions.account.";

    public AccountQueryAction()
    {
        super(NeoAction.class);
        initAction();
    }

    public AccountQueryAction(String name)
    {
        this();
        setName(name);
    }

    @Override
    public void initAction()
    {
        PluginAbilityCollection abilities = new PluginAbilityCollection(NeoAction.class);
        try
        {
            abilities.setInitializeAbility(ABILITY_PACKAGE + "AccountFilterInitializeAbility");
            abilities.setEditAbility(ABILITY_PACKAGE + "AccountFilterEditAbility");
            abilities.setFinishAbility(ABILITY_PACKAGE + "AccountFilterFinishAbility");
            abilities.setHandleTriggerAbility(ABILITY_PACKAGE + "AccountFilterHandleTriggerAbility");
        } catch (InstantiationException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        setAbilityCollection(abilities);
    }

    @Override
    public void cleanup()
    {
        getUiComponents().clear();
    }

    @Override
    public String getPluginVarietyDescription()
    {
        return COMPONENT_NAME;
    }

    @Override
    public Class<?> getPluginVarietyClass()
    {
        return AccountQueryAction.class;
    }

    /** The query type attribute, 1 (symbol) when none is set. */
    public int getQueryType()
    {
        return getInt("QueryType", SYMBOL_QUERY);
    }

    /**
     * The symbols of a symbol query.
     *
     * @param useRentazoSymbols give resolved symbols by their Rentazo symbol (as orders carry
     *            them) instead of the name the user typed
     */
    public SymbolStringList getSymbolList(boolean useRentazoSymbols)
    {
        SymbolStringList list = new SymbolStringList();
        int count = getInt("NumSymbols", 0);
        for (int i = 0; i < count; i++)
        {
            String name = getString("SymbolSymbolName" + i);
            if (name == null)
                continue;
            boolean isGroup = getBoolean("SymbolIsGroup" + i);
            if (useRentazoSymbols && !isGroup)
            {
                String rentazo = getString("SymbolRentazoSymbolName" + i);
                if (rentazo != null && rentazo.length() > 0)
                    name = rentazo;
            }
            list.addSymbol(new SymbolStringEntry(name, isGroup));
        }
        return list;
    }

    /** The users of a user query. */
    public Vector<String> getUserList()
    {
        return new Vector<String>(getStrings("NumUsers", "User"));
    }

    /** The destinations of a destination query. */
    public Vector<String> getDestList()
    {
        return new Vector<String>(getStrings("NumDests", "Dest"));
    }

    /** The account display names of an account query. */
    public ArrayList<String> getAccountList()
    {
        return getStrings("NumAccounts", "Account");
    }

    /** The days back from today the time range starts (0 is today). */
    public int getFromOffset()
    {
        return getInt("FromToday", 0);
    }

    /** The days back from today the time range ends (0 is today). */
    public int getToOffset()
    {
        return getInt("ToToday", 0);
    }

    private ArrayList<String> getStrings(String countKey, String elementKey)
    {
        ArrayList<String> values = new ArrayList<String>();
        int count = getInt(countKey, 0);
        for (int i = 0; i < count; i++)
        {
            String value = getString(elementKey + i);
            if (value != null)
                values.add(value);
        }
        return values;
    }

    private int getInt(String key, int defaultValue)
    {
        PluginAttributes attributes = getAttributes();
        Object value = attributes == null ? null : attributes.get(key);
        return value instanceof IntegerAttribute ? ((IntegerAttribute) value).getInteger() : defaultValue;
    }

    private String getString(String key)
    {
        PluginAttributes attributes = getAttributes();
        Object value = attributes == null ? null : attributes.get(key);
        return value instanceof StringAttribute ? ((StringAttribute) value).getString() : null;
    }

    private boolean getBoolean(String key)
    {
        PluginAttributes attributes = getAttributes();
        Object value = attributes == null ? null : attributes.get(key);
        return value instanceof BooleanAttribute && ((BooleanAttribute) value).getBoolean();
    }
}
