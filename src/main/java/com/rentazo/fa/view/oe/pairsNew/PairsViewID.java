/*
 * Lets an object report the integer ID of a Pairs view.
 */
package com.rentazo.fa.view.oe.pairsNew;

public interface PairsViewID {
  public int getPairsViewID();
}
