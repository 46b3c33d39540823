/*
 * A public-field holder for two untyped values, a subscription id, and two symbolObject
 * references.
 */
package com.rentazo.fa.view;

public class JSONMessageObject {

    public Object x;
    public Object y;

    public Object subscriptionId;

    public symbolObject symbol;

    public symbolObject oldSymbol;




}
