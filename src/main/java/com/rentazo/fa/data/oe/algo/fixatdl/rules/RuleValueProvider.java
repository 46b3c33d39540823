package com.rentazo.fa.data.oe.algo.fixatdl.rules;

/**
 * Supplies the values a rule compares: parameter or control values by their id, and the standard
 * order fields by their "FIX_" names.
 */
public interface RuleValueProvider {
    boolean supportsStandardFixField(String fixFieldName);

    Object getValue(String fieldRef);
}
