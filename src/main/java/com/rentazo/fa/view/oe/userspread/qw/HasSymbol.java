/*
 * Lets a type expose the string used to subscribe to its symbol.
 */
package com.rentazo.fa.view.oe.userspread.qw;

public interface HasSymbol {
    String getSymbolSubscribeString();
}
