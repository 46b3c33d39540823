/*
 * Groups commission rules under a schedule id, in a map from exchange key to an ordered list of
 * rules. Rules are added and removed per exchange. getRulesForExchange gathers one exchange's
 * rules together with those filed under All and under the empty key. copyTo builds a schedule
 * whose lists and rule fee data are fresh copies.
 */
package com.rentazo.allocationBunching.data.commission;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CommissionSchedule
{
    public static final String DEFAULT_DESTINATION = "Default";
    public static final String ALL_EXCHANGES = "All";

    private final String id;
    private Map<String, List<CommissionRule>> ruleMap; // exchange --> rule list

    public CommissionSchedule(String id)
    {
        this(id, new HashMap<String, List<CommissionRule>>());
    }

    /**
     * Stores the given map itself, not a copy, so later changes through either reference are seen
     * by both.
     */
    public CommissionSchedule(String id, Map<String, List<CommissionRule>> ruleMap)
    {
        this.id = id;
        this.ruleMap = ruleMap;
    }

    /**
     * Rebuilds every list with copied rules, so adding or removing rules, or changing their fee
     * data, on the copy leaves this schedule unchanged.
     */
    public CommissionSchedule copyTo(String newId)
    {
        Map<String, List<CommissionRule>> copyRuleMap = new HashMap<String, List<CommissionRule>>();
        for (String exchange : this.ruleMap.keySet()) {
            List<CommissionRule> originalRuleList = this.ruleMap.get(exchange);
            List<CommissionRule> copyRuleList = new LinkedList<CommissionRule>();
            for (CommissionRule originalCommissionRule : originalRuleList) {
                CommissionRule copyCommissionRule = originalCommissionRule.copy();
                copyRuleList.add(copyCommissionRule);
            }
            copyRuleMap.put(exchange, copyRuleList);
        }

        return new CommissionSchedule(newId, copyRuleMap);
    }

    public String getId()
    {
        return this.id;
    }

    /**
     * Creates the list on first use for an exchange; the same rule may be added more than once.
     */
    public void addRule(String exchange, CommissionRule rule)
    {
        List<CommissionRule> ruleList = ruleMap.get(exchange);
        if (ruleList == null) {
            ruleList = new LinkedList<CommissionRule>();
            ruleMap.put(exchange, ruleList);
        }
        ruleList.add(rule);
    }

    /**
     * List.remove drops only the first element equal to rule under CommissionRule.equals, so an
     * equal but different instance is removed too. Dropping the emptied key keeps it out of
     * getExchanges.
     */
    public void removeRule(String exchange, CommissionRule rule)
    {
        List<CommissionRule> ruleList = ruleMap.get(exchange);
        if (ruleList != null) {
            ruleList.remove(rule);
            if (ruleList.isEmpty()) {
                ruleMap.remove(exchange);
            }
        }
    }

    /**
     * Returns a new list in fixed order: the exchange's own rules, then those under ALL_EXCHANGES,
     * then those under the empty key, so exchange X with one rule under each key gives X's rule,
     * the All rule, then the empty-key rule. Changing the result leaves the schedule unchanged;
     * asking for All itself returns its rules twice.
     */
    public List<CommissionRule> getRulesForExchange(String exchange)
    {
        ArrayList<CommissionRule> emptyList = new ArrayList();
        List<CommissionRule> rules = new ArrayList();
        rules.addAll(ruleMap.getOrDefault(exchange, emptyList));
        rules.addAll(ruleMap.getOrDefault(CommissionSchedule.ALL_EXCHANGES, emptyList));
        rules.addAll(ruleMap.getOrDefault("", emptyList));
        return rules;
    }

    /**
     * Returns the map's live key set, not a copy, or null when there is no map.
     */
    public Collection<String> getExchanges()
    {
        Collection<String> rValue = null;
        if (ruleMap != null) {
            rValue = ruleMap.keySet();
        }
        return rValue;
    }

    public Map<String, List<CommissionRule>> getRuleMap()
    {
        return ruleMap;
    }

    public void setRuleMap(Map<String, List<CommissionRule>> ruleMap)
    {
        this.ruleMap = ruleMap;
    }

    @Override
    public String toString()
    {
        StringBuffer stringBuffer = new StringBuffer();
        for (String exchange : ruleMap.keySet()) {
            stringBuffer.append("Exchange - ");
            stringBuffer.append(exchange);
            stringBuffer.append('\n');
            for (CommissionRule rule : ruleMap.get(exchange)) {
                stringBuffer.append("    ");
                stringBuffer.append(rule);
                stringBuffer.append('\n');
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Ids compare ignoring case; the maps compare with Map.equals, so each exchange's list must
     * hold equal rules in the same order.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CommissionSchedule)) {
            return false;
        }
        final CommissionSchedule other = (CommissionSchedule) obj;
        if (this.id == null ? other.getId() != null : !this.id.equalsIgnoreCase(other.getId())) {
            return false;
        }
        if (this.ruleMap == null ? other.getRuleMap() != null : !this.ruleMap
            .equals(other.getRuleMap())) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = 17;
        result = (31 * result) + (this.id == null ? 0 : this.id.hashCode());
        result = (31 * result) + (this.ruleMap == null ? 0 : this.ruleMap.hashCode());
        return result;
    }

}
