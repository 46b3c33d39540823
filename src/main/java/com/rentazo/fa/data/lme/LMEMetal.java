package com.rentazo.fa.data.lme;

import java.util.Locale;

/**
 * A metal traded on the LME, by its root (the issuer of its contracts, e.g. "CA" for copper) and
 * its description. Two metals are the same when their names match, ignoring case.
 */
public class LMEMetal {

    private final String name;
    private final String description;

    public LMEMetal(String name, String description) {
        this.name = name == null ? "" : name.trim();
        this.description = description == null || description.trim().isEmpty() ? this.name : description.trim();
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LMEMetal && ((LMEMetal) other).name.equalsIgnoreCase(name);
    }

    @Override
    public int hashCode() {
        return name.toUpperCase(Locale.ROOT).hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
