/*
 * Represents command status values as an enum-like class with six named shared instances. Their
 * values are the powers of two from 1 to 32, so they can be combined as bit flags through their
 * int values.
 */
package com.rentazo.activex.browser;

public class OLECMDF
{
    public static OLECMDF OLECMDF_SUPPORTED       = new OLECMDF( 1 );
    public static OLECMDF OLECMDF_ENABLED         = new OLECMDF( 2 );
    public static OLECMDF OLECMDF_LATCHED         = new OLECMDF( 4 );
    public static OLECMDF OLECMDF_NINCHED         = new OLECMDF( 8 );
    public static OLECMDF OLECMDF_INVISIBLE       = new OLECMDF( 16 );
    public static OLECMDF OLECMDF_DEFHIDEONCTXTMENU = new OLECMDF( 32 );

    int __Ezj_value;

    protected OLECMDF( int value ) { __Ezj_value = value; }
    public int getEnumeratedIntValue() { return __Ezj_value; }

    public boolean equals ( Object o ) { return ( o instanceof OLECMDF && o != null && ((OLECMDF)o).getEnumeratedIntValue() == __Ezj_value ); }

    /**
     * Only single flags map to a constant. A combined value such as 3 (1 | 2) falls through the
     * switch and yields a new instance, so test a flag with (getEnumeratedIntValue() & 2) != 0
     * rather than by equality with a constant.
     */
    public static OLECMDF intToEnumeratedValue( int argValue )
    {
        switch ( argValue )
        {
            case 1:
                return OLECMDF_SUPPORTED;

            case 2:
                return OLECMDF_ENABLED;

            case 4:
                return OLECMDF_LATCHED;

            case 8:
                return OLECMDF_NINCHED;

            case 16:
                return OLECMDF_INVISIBLE;

            case 32:
                return OLECMDF_DEFHIDEONCTXTMENU;

        }

        return new OLECMDF( argValue );
    }
}
