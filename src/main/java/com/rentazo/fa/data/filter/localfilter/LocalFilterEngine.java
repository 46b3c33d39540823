package com.rentazo.fa.data.filter.localfilter;

import com.rentazo.fa.data.SymbolData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the local filters switched on for a view: a symbol is kept when it passes every filter.
 * The view is told the names of the filters that run.
 */
public class LocalFilterEngine
{

    private final LocalFilterable localFilterable;
    private final Map<String, FilterRuleSet> rules = new LinkedHashMap<>();

    public LocalFilterEngine(LocalFilterable localFilterable)
    {
        this.localFilterable = localFilterable;
    }

    /**
     * Switches a filter on (or replaces its rules).
     */
    public void addRule(FilterRuleSet ruleSet, String filterID)
    {
        if (ruleSet == null || filterID == null)
        {
            return;
        }
        synchronized (rules)
        {
            rules.put(filterID, ruleSet);
        }
        updateStatus();
    }

    /**
     * Switches a filter off.
     */
    public void removeRule(String filterID)
    {
        final boolean removed;
        synchronized (rules)
        {
            removed = rules.remove(filterID) != null;
        }
        if (removed)
        {
            updateStatus();
        }
    }

    public boolean isFiltering()
    {
        synchronized (rules)
        {
            return !rules.isEmpty();
        }
    }

    /**
     * How often the filters run: the shortest delay of them, in milliseconds; 0 when none runs.
     */
    public long getFilterDelayMillis()
    {
        long delay = 0;
        synchronized (rules)
        {
            for (FilterRuleSet ruleSet : rules.values())
            {
                final long millis = ruleSet.getTimeDelay() * 1000L;
                if (delay == 0 || (millis > 0 && millis < delay))
                {
                    delay = millis;
                }
            }
        }
        return delay;
    }

    /**
     * The symbols that pass every filter, in their order; all of them when no filter runs.
     */
    public List<SymbolData> doFilter(List<SymbolData> symbols)
    {
        final List<SymbolData> passed = new ArrayList<>();
        if (symbols == null)
        {
            return passed;
        }
        final List<FilterRuleSet> current;
        synchronized (rules)
        {
            current = new ArrayList<>(rules.values());
        }
        for (SymbolData symbolData : symbols)
        {
            boolean passes = symbolData != null;
            for (int i = 0; passes && i < current.size(); i++)
            {
                passes = current.get(i).passes(symbolData);
            }
            if (passes)
            {
                passed.add(symbolData);
            }
        }
        return passed;
    }

    public void cleanup()
    {
        synchronized (rules)
        {
            rules.clear();
        }
    }

    private void updateStatus()
    {
        if (localFilterable != null)
        {
            localFilterable.updateFilterStatusName(isFiltering() ? "(" + getRuleCount() + ")" : "");
        }
    }

    private int getRuleCount()
    {
        synchronized (rules)
        {
            return rules.size();
        }
    }
}
