/*
 * Holds shared default increments as static final boxed constants: fractional Double steps for the
 * price modes and whole Integer steps for the size modes, matching the Double and Integer values
 * that SpinnerKeyValueEditor commits for each family of modes.
 */
package com.rentazo.fa.view.spinnerkeys;

public class SpinnerKeysDefaults
{
  
    ////////////////////////////////////////////////////////////////////////////////////////////////////
    //            Default Models Values
    ////////////////////////////////////////////////////////////////////////////////////////////////////

    //Price Defaults
    public static final Double PRICE_INCREMENT_ONE_CENT   = Double.valueOf(0.01);
    public static final Double PRICE_INCREMENT_THREE_CENTS = Double.valueOf(0.03);
    public static final Double PRICE_INCREMENT_FIVE_CENTS  = Double.valueOf(0.05);
    public static final Double PRICE_INCREMENT_SEVEN_CENTS = Double.valueOf(0.07);
        
    
    //Size Defaults
    public static final Integer SIZE_INCREMENT_100 = Integer.valueOf(100);
    public static final Integer SIZE_INCREMENT_1000 = Integer.valueOf(1000);

}
