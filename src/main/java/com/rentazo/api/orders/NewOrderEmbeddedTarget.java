/*
 * Holds the optional settings of a target made together with a new order. Each field starts null
 * and is set on its own, so an unset field stays null.
 */
package com.rentazo.api.orders;

/**
 * The target to create on the server together with a new order.
 */
public class NewOrderEmbeddedTarget {
    private String portfolio = null;
    private String hedgeSymbol = null;
    private String internalNotes = null;
    private String externalNotes = null;

    public String getPortfolio() {
        return portfolio;
    }

    public void setPortfolio(String portfolio) {
        this.portfolio = portfolio;
    }

    public String getHedgeSymbol() {
        return hedgeSymbol;
    }

    public void setHedgeSymbol(String hedgeSymbol) {
        this.hedgeSymbol = hedgeSymbol;
    }

    public String getInternalNotes() {
        return internalNotes;
    }

    public void setInternalNotes(String internalNotes) {
        this.internalNotes = internalNotes;
    }

    public String getExternalNotes() {
        return externalNotes;
    }

    public void setExternalNotes(String externalNotes) {
        this.externalNotes = externalNotes;
    }

    /**
     * Returns a new target with the same values.
     */
    public NewOrderEmbeddedTarget getCopy() {
        // The copy is built field by field, so setting a field on it later does not change this
        // target; the strings are shared, but strings cannot change.
        NewOrderEmbeddedTarget copy = new NewOrderEmbeddedTarget();
        copy.setPortfolio(portfolio);
        copy.setHedgeSymbol(hedgeSymbol);
        copy.setInternalNotes(internalNotes);
        copy.setExternalNotes(externalNotes);
        return copy;
    }
}
