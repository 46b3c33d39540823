/*
 * Maps order time-in-force terms between short text codes, stored integer codes and FIX tag 59
 * characters, for an enumeration field created by default with field ID 31. Text is parsed
 * case-insensitively, and null or unknown text falls back to 6. Display turns a code back into
 * text, or into the number itself when the code is not listed. For sorting, code 5 takes its order
 * from the message's field 111 instead of its own text.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.resources.oe.OrderEntryConstants;
import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;

public class OEFieldTerm
        extends OEFieldEnumeration
        implements OrderEntryConstants {

    protected OEFieldTerm() {
        super();
    }

    public OEFieldTerm( OEField field )
    {
        super( field );
    }

    public OEFieldTerm( int number )
    {
        super( 31, number );
    }

    public OEFieldTerm( String term )
    {
        // The initial 6 is replaced at once by setTerm; for null or unmatched text setTerm writes
        // 6 again, since that is getTerm's fallback.
        super( 31, 6 );
        setTerm( term );
    }

    public OEFieldTerm( int fieldID, byte[] data )
    {
        super( fieldID, data );
    }

    public OEFieldTerm( int fieldID, ByteBuffer data, int dataLen )
    {
        super( fieldID, data, dataLen );
    }

    /**
     * Only the parsed code is stored, not the text, so GTW, GTM and GTY all read back later as
     * GTD.
     */
    public void setTerm( String str ) {
        int term = OEFieldTerm.getTerm( str );
        setInteger( term );
    }


    /**
     * Matches against a fixed list ignoring case, e.g. "gtc" gives 1 and "FAK" gives 46; null,
     * empty or unlisted text gives 6. Four spellings share code 5, so this mapping cannot be
     * reversed exactly.
     */
    public static int getTerm( String str ) {
        int term = 6;

        if ( str != null ) {
            if ( str.equalsIgnoreCase( "DAY" ) ) {
                term = 0;
            } else if ( str.equalsIgnoreCase( "GTC" ) ) {
                term = 1;
            } else if ( str.equalsIgnoreCase( "OPG" ) ) {
                term = 2;
            } else if ( str.equalsIgnoreCase( "FAK" ) ) {
                term = 46;
            } else if ( str.equalsIgnoreCase( "FOK" ) ) {
                term = 3;
            } else if ( str.equalsIgnoreCase( "IOC" ) ) {
                term = 4;
            } else if ( str.equalsIgnoreCase( "DAY+" ) ) {
                term = 8;
            } else if ( str.equalsIgnoreCase( "GTX" ) ) {
                term = 7;
            } else if ( str.equalsIgnoreCase( "GTD" ) ||
                        str.equalsIgnoreCase( "GTW" ) ||
                        str.equalsIgnoreCase( "GTM" ) ||
                        str.equalsIgnoreCase( "GTY" ) ) {
                term = 5;
            } else if ( str.equalsIgnoreCase( "GTT" ) ) {
                term = 9;
            } else if ( str.equalsIgnoreCase( "NOW" ) ) {
                term = 10;
            } else if ( str.equalsIgnoreCase( "EXP" ) ) {
                term = 11;
            } else if ( str.equalsIgnoreCase( "P-Exch" ) ) {
                term = 41;
            } else if ( str.equalsIgnoreCase( "Pre/Reg" ) ) {
                term = 42;
            } else if ( str.equalsIgnoreCase( "Reg" ) ) {
                term = 43;
            } else if ( str.equalsIgnoreCase( "AfterHours" ) ) {
                term = 44;
            } else if ( str.equalsIgnoreCase( "Pre-Open" ) ) {
                term = 45;
            }
        }

        return term;
    }

    @Override
    public String getDisplayString() {
        return OEFieldTerm.getDisplayString( this.getInteger() );
    }

    /**
     * Inverse of getTerm for the listed codes; any other code comes back as its decimal text, so
     * getTerm's fallback 6 displays as "6".
     */
    public static String getDisplayString( int termID ) {
        String retStr = String.valueOf( termID );

        switch ( termID ) {
            case 0:
                retStr = "DAY";
                break;

            case 1:
                retStr = "GTC";
                break;

            case 2:
                retStr = "OPG";
                break;

            case 3:
                retStr = "FOK";
                break;

            case 46:
                retStr = "FAK";
                break;
                
            case 4:
                retStr = "IOC";
                break;

            case 8:
                retStr = "DAY+";
                break;

            case 7:
                retStr = "GTX";
                break;

            // Code 5 always displays as GTD, whichever of GTD, GTW, GTM or GTY produced it.
            case 5:
                retStr = "GTD";
                break;

            case 9:
                retStr = "GTT";
                break;

            case 10:
                retStr = "NOW";
                break;

            case 11:
                retStr = "EXP";
                break;

            case 41: //p exchange
                retStr = "P-Exch";
                break;

            case 42:
                retStr = "Pre/Reg";
                break;

            case 43:
                retStr = "Reg";
                break;

            case 44:
                retStr = "AfterHours";
                break;

            case 45:
                retStr = "Pre-Open";
                break;
        }

        return retStr;
    }

    /**
     * Only the first character is read, so "0X" maps like "0"; null input throws
     * NullPointerException and an empty string throws StringIndexOutOfBoundsException.
     */
    @Deprecated
    public static int getOeTypeForFixType( String fixTimeInForce ) {
        // map FIX TimeInForce (tag 59) values to OE values
        // '0' -> day
        // '1' -> GTC
        // '2' -> at open
        // '3' -> immediate or cancel
        // '4' -> fill or kill
        // '5' -> good till extended
        // '6' -> GTD
        char timeInForce = fixTimeInForce.charAt( 0 );
        // An unlisted character falls through with its own char code as the result, e.g. 'A'
        // yields 65, after a note is printed.
        int oeTimeInForce = timeInForce;

        switch ( timeInForce ) {
            case '0':
                oeTimeInForce = 0;
                break;

            case '1':
                oeTimeInForce = 1;
                break;

            case '2':
                oeTimeInForce = 2;
                break;

            // FIX and the local codes swap these two: FIX '3' becomes code 4, which getTerm calls
            // IOC, and FIX '4' becomes code 3, which getTerm calls FOK.
            case '3':
                oeTimeInForce = 4;
                break;

            case '4':
                oeTimeInForce = 3;
                break;

            case '5':
                oeTimeInForce = 7;
                break;

            case '6':
                oeTimeInForce = 5;
                break;

            default:
                StringOut.println( "Note: Unknown Fix TimeInForce: " + fixTimeInForce );
                break;
        }

        return oeTimeInForce;
    }

    /**
     * Codes with no FIX value come back as "#" plus the number, e.g. 46 gives "#46"; codes 8 to 11
     * print a different note but return the same kind of string.
     */
    @Deprecated
    public static String getFixStringForOeType( int term ) {
        // map OE term values to FIX TimeInForce (tag 59) values
        // day -> '0'
        // GTC -> '1'
        // at open -> '2'
        // immediate or cancel -> '3'
        // fill or kill -> '4'
        // good till extended -> '5'
        // GTD -> '6'
        String fixTimeInForce = "#" + term;

        switch ( term ) {
            case 0:
                fixTimeInForce = "0";
                break;

            case 1:
                fixTimeInForce = "1";
                break;

            case 2:
                fixTimeInForce = "2";
                break;

            case 4:
                fixTimeInForce = "3";
                break;

            case 3:
                fixTimeInForce = "4";
                break;

            case 7:
                fixTimeInForce = "5";
                break;

            case 5:
                fixTimeInForce = "6";
                break;

            case 9:
            case 11:
            case 8:
            case 10:
                StringOut.println( "Note: No FIX mapping for OE term: " + term );
                break;

            default:
                StringOut.println( "Note: Unknown OE term: " + term );
                break;
        }

        return fixTimeInForce;
    }


    @Override
    public Comparable getComparable( int type, OEMessage orderMessage, Object addendum ) {
        // Every term other than code 5 sorts by its display text, so codes compare alphabetically,
        // e.g. DAY before GTC. orderMessage is only dereferenced for code 5.
        Comparable comparable = getDisplayString();

        // GTD orders sort by their expire date
        if ( this.getInteger() == 5 ) {

            // If the message has no field 111, the order keeps sorting as the text "GTD". A
            // date-time field gives its sortable string, and any other field type gives its
            // display text.
            OEField dateF = orderMessage.findField( 111 );
            if ( dateF != null ) {
                if ( dateF instanceof OEFieldDateTime ) {
                    comparable = ( ( OEFieldDateTime ) dateF ).getSortableString();
                } else {
                    comparable = dateF.getDisplayString();
                }
            }
        }

        return comparable;
    }
}
