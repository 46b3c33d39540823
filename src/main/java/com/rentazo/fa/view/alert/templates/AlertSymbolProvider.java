package com.rentazo.fa.view.alert.templates;

/**
 * Supplies the symbol string that an alert subscribes to.
 */
public interface AlertSymbolProvider {
    /**
     * @return the symbols to subscribe to
     */
    public String getSubscribeString();
}
