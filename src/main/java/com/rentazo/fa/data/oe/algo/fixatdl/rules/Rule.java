package com.rentazo.fa.data.oe.algo.fixatdl.rules;

import java.util.Map;

/**
 * A compiled FIXatdl Edit: a condition on strategy values that is true or false. Rules that refer
 * to other Edits by id find them in the rule cache.
 */
public abstract class Rule {

    /**
     * @param ruleCache the compiled Edits by id, for EditRef elements
     * @param valueProvider supplies the values compared
     * @return the result, or null when the rule cannot decide
     */
    public abstract Boolean evaluate(Map<String, Rule> ruleCache, RuleValueProvider valueProvider);

    public abstract void dispose();
}
