/*
 * Integer codes for the exchange, best and implied pricing modes.
 */
package com.rentazo.fa.view.future.spreads;

public class SpreadMatrixPricingMode
{
   public final static int EXCHANGE = 0; 
   public final static int BEST = 1;
   public final static int IMPLIED = 2;
}
