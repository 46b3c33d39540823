/*
 * Models command execution options as an enum-like class with four named shared instances holding
 * 0 to 3, plus a conversion from a raw int that returns the shared instance wherever one exists.
 */
package com.rentazo.activex.browser;

public class OLECMDEXECOPT
{
    public static OLECMDEXECOPT OLECMDEXECOPT_DODEFAULT       = new OLECMDEXECOPT( 0 );
    public static OLECMDEXECOPT OLECMDEXECOPT_PROMPTUSER      = new OLECMDEXECOPT( 1 );
    public static OLECMDEXECOPT OLECMDEXECOPT_DONTPROMPTUSER  = new OLECMDEXECOPT( 2 );
    public static OLECMDEXECOPT OLECMDEXECOPT_SHOWHELP        = new OLECMDEXECOPT( 3 );

    int __Ezj_value;

    protected OLECMDEXECOPT( int value ) { __Ezj_value = value; }
    public int getEnumeratedIntValue() { return __Ezj_value; }

    /**
     * Compares by int value only, so an unnamed instance made for some number still equals any
     * other instance carrying that same number.
     */
    public boolean equals ( Object o ) { return ( o instanceof OLECMDEXECOPT && o != null && ((OLECMDEXECOPT)o).getEnumeratedIntValue() == __Ezj_value ); }

    public static OLECMDEXECOPT intToEnumeratedValue( int argValue )
    {
        switch ( argValue )
        {
            case 0:
                return OLECMDEXECOPT_DODEFAULT;

            case 1:
                return OLECMDEXECOPT_PROMPTUSER;

            case 2:
                return OLECMDEXECOPT_DONTPROMPTUSER;

            case 3:
                return OLECMDEXECOPT_SHOWHELP;

        }

        // Values outside 0 to 3 are not rejected: intToEnumeratedValue(7) returns a new instance
        // holding 7 that matches no constant.
        return new OLECMDEXECOPT( argValue );
    }
}
