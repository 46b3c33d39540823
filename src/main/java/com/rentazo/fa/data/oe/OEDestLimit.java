package com.rentazo.fa.data.oe;

/**
 * A user's order limits at one destination: the most shares and dollars an equity order, and an
 * option order, may have. The limits of a user are kept in one field (5967) as the limits one
 * after the other, each "destination|equity shares|equity dollars|option shares|option dollars~";
 * a blank limit is no limit.
 */
public class OEDestLimit {

    private static final String SEPARATOR = "|";
    private static final String TERMINATOR = "~";

    private String dest = "";
    private String equityShares = "";
    private String equityDollars = "";
    private String optionsShares = "";
    private String optionsDollars = "";

    public OEDestLimit() {
    }

    /** @param limit one limit as serialize writes it, with or without the closing "~" */
    public OEDestLimit(String limit) {
        String text = limit.endsWith(TERMINATOR) ? limit.substring(0, limit.length() - 1) : limit;
        String[] parts = text.split("\\|", -1);
        dest = part(parts, 0);
        equityShares = part(parts, 1);
        equityDollars = part(parts, 2);
        optionsShares = part(parts, 3);
        optionsDollars = part(parts, 4);
    }

    private static String part(String[] parts, int index) {
        return index < parts.length ? parts[index].trim() : "";
    }

    /** @return the limit as the user's limits field holds it */
    public String serialize() {
        return dest + SEPARATOR + equityShares + SEPARATOR + equityDollars + SEPARATOR + optionsShares + SEPARATOR
                + optionsDollars + TERMINATOR;
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest == null ? "" : dest.trim();
    }

    public String getEquityShares() {
        return equityShares;
    }

    public void setEquityShares(String equityShares) {
        this.equityShares = equityShares == null ? "" : equityShares.trim();
    }

    public String getEquityDollars() {
        return equityDollars;
    }

    public void setEquityDollars(String equityDollars) {
        this.equityDollars = equityDollars == null ? "" : equityDollars.trim();
    }

    public String getOptionsShares() {
        return optionsShares;
    }

    public void setOptionsShares(String optionsShares) {
        this.optionsShares = optionsShares == null ? "" : optionsShares.trim();
    }

    public String getOptionsDollars() {
        return optionsDollars;
    }

    public void setOptionsDollars(String optionsDollars) {
        this.optionsDollars = optionsDollars == null ? "" : optionsDollars.trim();
    }

    @Override
    public String toString() {
        return serialize();
    }
}
