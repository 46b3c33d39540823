/*
 * Checks a multi-leg spread against save rules and appends one failure message for each broken
 * rule to the caller's error list. validateSpread always creates a short-lived instance, and
 * validateEditPanelSpread creates one only when it has a spread. The instance's isHTML flag picks
 * between each rule's plain and HTML message. It runs the common rules first and then a rule set
 * chosen from the spread's getExDest() value. Each rule is a stateless anonymous
 * MLSSaveConditions.Rule that inspects per-leg or spread-level attributes.
 */
package com.rentazo.fa.view.oe.mls.strategy.qb;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.view.oe.mls.MLSEditPanel;
import com.rentazo.fa.view.oe.mls.MLSSaveConditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class QBMLSSaveConditions {

    private final MLSEditPanel panel;
    /**
     * Decides which message each failing rule contributes, and is false for the no-argument
     * constructor.
     */
    private final boolean isHTML;

    private static final List<Integer> OPTION_INSTRUMENT_TYPES = new ArrayList<Integer>();
    private static final List<Integer> SUPPORTED_INSTRUMENT_TYPES;

    static {
        OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(2));
        OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(3));
        OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(7));
        OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(9));
        OPTION_INSTRUMENT_TYPES.add(Integer.valueOf(18));

        // These are the instrument-type codes a leg may carry under SUPPORTED_NO_OPTION_LEG_TYPES,
        // which fails any leg whose code is not in this list.
        SUPPORTED_INSTRUMENT_TYPES = new ArrayList<Integer>();
        SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(0));
        SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(14));
        SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(15));
        SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(17));
        SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(19));
        SUPPORTED_INSTRUMENT_TYPES.add(Integer.valueOf(20));
    }

    /**
     * Fails if any leg reports an InstrumentType outside SUPPORTED_INSTRUMENT_TYPES. Legs with no
     * InstrumentType are ignored, and a spread with zero legs passes. For example, legs typed 0,
     * null and 14 pass, while legs typed 0 and 2 fail.
     */
    private static final MLSSaveConditions.Rule<MultiLegSpread> SUPPORTED_NO_OPTION_LEG_TYPES = new MLSSaveConditions.Rule<MultiLegSpread>() {
        @Override
        public boolean apply(MultiLegSpread MultiLegSpread) {
            boolean hasValidLegTypes = true;

            for (int i = 0; i < MultiLegSpread.getLegCount(); i++) {
                // The cast means a leg that stores this attribute as a non-Integer throws
                // ClassCastException instead of failing the rule.
                Integer instrumentType = (Integer) MultiLegSpread.getAttribute(i, "InstrumentType");

                if (instrumentType != null && !SUPPORTED_INSTRUMENT_TYPES.contains(instrumentType)) {
                    hasValidLegTypes = false;
                }
            }
            return hasValidLegTypes;
        }

        @Override
        public String getFailureMessage() {
            return "Only futures or future spread legs are currently supported";
        }

        @Override
        public String getHTMLFailureMessage() {
            return "Only futures or future spread legs are currently supported";
        }

        @Override
        public String toString() {
            return "Futures or Future Spread legs supported";
        }
    };

    private final static String BASE_LEG_FIELD = "BaseLeg";

    /**
     * Counts legs whose BaseLeg equals "1" and records whether any of them has Side BUY, ignoring
     * case. The rule passes only with exactly one such leg that is a buy. For example, a single
     * base leg with Side "buy" passes, but two base legs or one selling base leg fail.
     */
    private static final MLSSaveConditions.Rule<MultiLegSpread> LEGGER_BASE_LEG = new MLSSaveConditions.Rule<MultiLegSpread>() {
        public boolean apply(MultiLegSpread spread) {
            boolean isValid = true;
            int primaryLegCount = 0;
            boolean isBaseLegBuy = false;

            for (int i = 0; i < spread.getLegCount(); i++) {
                Object isLeading = spread.getAttribute(i, BASE_LEG_FIELD);
                // Because equals is called with a String literal, a non-String flag such as
                // Integer 1 is not counted.
                if (isLeading != null && isLeading.equals("1")) {
                    primaryLegCount++;
                    Object sideAttr = spread.getAttribute(i, "Side");
                    if (sideAttr != null) {
                        String side = sideAttr.toString();
                        if (side != null && "BUY".equalsIgnoreCase(side)) {
                            isBaseLegBuy = true;
                        }
                    }
                }
            }
            isValid = primaryLegCount == 1 && isBaseLegBuy;
            return isValid;
        }

        @Override
        public String getFailureMessage() {
            return "Legger strategy requires one Base Leg that is a Buy";
        }

        @Override
        public String getHTMLFailureMessage() {
            return "Legger strategy requires one Base Leg that is a Buy";
        }

        @Override
        public String toString() {
            return "Legger strategy Base Leg";
        }
    };

    /**
     * Passes when the spread-level Base_Ccy is present and its string form is non-empty, so a
     * value made only of spaces still passes. getFailureMessage returns the HTML text, so both
     * formats give the same message.
     */
    private static final MLSSaveConditions.Rule<MultiLegSpread> BASE_CCY = new MLSSaveConditions.Rule<MultiLegSpread>() {
        public boolean apply(MultiLegSpread spread) {
            boolean isValid = false;
            Object baseCcy = spread.getAttribute("Base_Ccy");
            if (baseCcy != null) {
                if (!baseCcy.toString().isEmpty()) {
                    isValid = true;
                }
            }
            return isValid;
        }

        @Override
        public String getFailureMessage() {
            return getHTMLFailureMessage();
        }

        @Override
        public String getHTMLFailureMessage() {
            return "Base Currency cannot be blank.";
        }

        @Override
        public String toString() {
            return "Spread has base currency";
        }
    };



    /**
     * Guava ImmutableSet iterates in insertion order, so messages are appended in the listed rule
     * order, and the empty sets add nothing.
     */
    private static final ImmutableSet<MLSSaveConditions.Rule<MultiLegSpread>> COMMON_RULES = ImmutableSet.of();
    private static final ImmutableSet<MLSSaveConditions.Rule<MultiLegSpread>> LEGGER_RULES = ImmutableSet.of(LEGGER_BASE_LEG, SUPPORTED_NO_OPTION_LEG_TYPES, BASE_CCY);
    private static final ImmutableSet<MLSSaveConditions.Rule<MultiLegSpread>> ROLL_RULES = ImmutableSet.of(SUPPORTED_NO_OPTION_LEG_TYPES);
    private static final ImmutableSet<MLSSaveConditions.Rule<MultiLegSpread>> STRIKER_RULES = ImmutableSet.of();

    /**
     * Appends plain-text messages to errors without clearing the list first.
     */
    public static void validateSpread(MultiLegSpread spread, boolean isUpdate, List<String> errors, List<String> warnings) {
        QBMLSSaveConditions saver = new QBMLSSaveConditions();
        errors.addAll(saver.getCommonRuleViolations(spread, isUpdate));
        errors.addAll(saver.getStrategySpecificViolations(spread));
    }

    /**
     * Adds nothing when panel or its spread is null. Otherwise it checks the panel's spread as a
     * non-update, in the format isHTML selects.
     */
    public static void validateEditPanelSpread(MLSEditPanel panel, boolean isHTML, List<String> errors, List<String> warnings) {
        MultiLegSpread spread = null;
        if (panel != null) {
            spread = panel.getSpread();
        }
        if (spread != null) {
            QBMLSSaveConditions saver = new QBMLSSaveConditions(panel, isHTML);
            errors.addAll(saver.getCommonRuleViolations(spread, false));
            errors.addAll(saver.getStrategySpecificViolations(spread));
        }
    }

    private QBMLSSaveConditions() {
        panel = null;
        isHTML = false;
    }

    private QBMLSSaveConditions(MLSEditPanel panel, boolean isHTML) {
        this.panel = panel;
        this.isHTML = isHTML;
    }

    /**
     * Collects the chosen message for each failed common rule, and a null spread yields an empty
     * list.
     */
    private final List<String> getCommonRuleViolations(MultiLegSpread spread, boolean isUpdate) {
        final List<String> list = Lists.newArrayList();

        if (spread != null) {
            for (final MLSSaveConditions.Rule<MultiLegSpread> rule : COMMON_RULES) {
                if (!rule.apply(spread)) {
                    list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
                }
            }
        }
        return list;
    }

    /**
     * Compares getExDest() with Legger, Roll and Striker, ignoring case. The names differ, so at
     * most one branch assigns ruleSet. Any other value, including null, leaves ruleSet null and
     * returns an empty list.
     */
    private final List<String> getStrategySpecificViolations(MultiLegSpread spread) {
        Set<MLSSaveConditions.Rule<MultiLegSpread>> ruleSet = null;
        final List<String> list = Lists.newArrayList();

        //determine the rule set to use
        String strategy = spread.getExDest();

        if ("Legger".equalsIgnoreCase(strategy)) {
            ruleSet = LEGGER_RULES;
        }
        if ("Roll".equalsIgnoreCase(strategy)) {
            ruleSet = ROLL_RULES;
        }
        if ("Striker".equalsIgnoreCase(strategy)) {
            ruleSet = STRIKER_RULES;
        }


        if ((ruleSet == null) || ruleSet.isEmpty()) {
            return list;
        }

        //run spread through rule set
        for (final MLSSaveConditions.Rule<MultiLegSpread> rule : ruleSet) {
            if (!rule.apply(spread)) {
                list.add(isHTML ? rule.getHTMLFailureMessage() : rule.getFailureMessage());
            }
        }
        return list;
    }
}
