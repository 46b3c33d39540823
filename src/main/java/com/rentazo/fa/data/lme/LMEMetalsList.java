package com.rentazo.fa.data.lme;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The LME metals of the session, as the server lists them (SUB_GET_LME_METALS). Until that list
 * has arrived the LME base metals stand in for it, so the LME views always have metals to show.
 * Every getter returns a new list the caller may change.
 */
public final class LMEMetalsList {

    /**
     * The LME base metals, by their contract roots, in the order the LME lists them.
     */
    private static final List<LMEMetal> BASE_METALS = Collections.unmodifiableList(Arrays.asList(
            new LMEMetal("AH", "Aluminium"),
            new LMEMetal("CA", "Copper"),
            new LMEMetal("ZS", "Zinc"),
            new LMEMetal("NI", "Nickel"),
            new LMEMetal("PB", "Lead"),
            new LMEMetal("SN", "Tin"),
            new LMEMetal("AA", "Aluminium Alloy"),
            new LMEMetal("NA", "NASAAC")));

    private static volatile List<LMEMetal> serverMetals = Collections.emptyList();

    private LMEMetalsList() {
    }

    /**
     * Replaces the metals with the server's list. An empty or null list leaves the current one.
     */
    public static void setMetalsList(List<LMEMetal> metals) {
        if (metals != null && !metals.isEmpty()) {
            final List<LMEMetal> copy = new ArrayList<>();
            for (LMEMetal metal : metals) {
                if (metal != null && !metal.getName().isEmpty() && !copy.contains(metal)) {
                    copy.add(metal);
                }
            }
            serverMetals = copy;
        }
    }

    /**
     * True once the server's list has arrived.
     */
    public static boolean isMetalsListReceived() {
        return !serverMetals.isEmpty();
    }

    /**
     * Every metal: the server's list, or the base metals until it has arrived.
     */
    public static List<LMEMetal> getMetalsList() {
        final List<LMEMetal> current = serverMetals;
        return current.isEmpty() ? new ArrayList<>(BASE_METALS) : new ArrayList<>(current);
    }

    /**
     * The base metals among the metals, in the order of the metals list. When the server lists
     * none of them, every metal is given.
     */
    public static List<LMEMetal> getBaseMetalsList() {
        final List<LMEMetal> all = getMetalsList();
        final List<LMEMetal> base = new ArrayList<>();
        for (LMEMetal metal : all) {
            if (BASE_METALS.contains(metal)) {
                base.add(metal);
            }
        }
        return base.isEmpty() ? all : base;
    }

    /**
     * The metals an LME QuoteWatch opens with, one active list each: the base metals.
     */
    public static List<LMEMetal> getLMEQWDefaultMetalsList() {
        return getBaseMetalsList();
    }

    /**
     * The metal with that name (ignoring case), or null.
     */
    public static LMEMetal getMetal(String name) {
        if (name == null) {
            return null;
        }
        final String key = name.trim();
        for (LMEMetal metal : getMetalsList()) {
            if (metal.getName().equalsIgnoreCase(key)) {
                return metal;
            }
        }
        return null;
    }

    /**
     * The metal's root of an issuer. A spread's issuer carries its prompts after the root
     * ("CA 250319-250416", "CA.CASH-3M"); they are cut off at the first character that is not a
     * letter. Any other issuer is given back as it is.
     */
    public static String splitIfSpreadIssuer(String issuer) {
        if (issuer == null || issuer.indexOf('-') < 0) {
            return issuer;
        }
        final String trimmed = issuer.trim();
        int end = 0;
        while (end < trimmed.length() && Character.isLetter(trimmed.charAt(end))) {
            end++;
        }
        return end == 0 ? trimmed : trimmed.substring(0, end).toUpperCase(Locale.ROOT);
    }
}
