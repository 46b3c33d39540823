package com.rentazo.fa.data.oe;

/**
 * A broker that located shares for a short sale, with the quantity located; the quantity may be
 * blank when the broker located without a limit.
 */
public class BrokerQuantityPair {

    private final String broker;
    private final String quantity;

    /**
     * @param broker the broker's name
     * @param quantity the quantity located, "" when there is no limit
     */
    public BrokerQuantityPair(String broker, String quantity) {
        this.broker = broker;
        this.quantity = quantity == null ? "" : quantity.trim();
    }

    public String getBroker() {
        return broker;
    }

    /** @return the quantity located as given, "" when there is no limit */
    public String getQuantity() {
        return quantity;
    }

    /** @return the quantity located, -1 when it is blank or not a number */
    public int getQuantityInt() {
        try {
            return quantity.isEmpty() ? -1 : Integer.parseInt(quantity.replace(",", ""));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** @return the broker, followed by the quantity in parentheses when there is one */
    @Override
    public String toString() {
        return quantity.isEmpty() ? broker : broker + " (" + quantity + ")";
    }
}
