/*
 * Maps order sides between stored integer codes, display strings and FIX Side characters, for an
 * enumeration field created by default with field ID 26. The display text depends on two flags,
 * traded and short. getComparable copies both flags from an order message and then returns the
 * field itself as the sort key, so the field's text reflects the last message it was compared for.
 * Static helpers also give the opposite side an order would trade against and sort codes into buy
 * and sell groups.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

import java.nio.ByteBuffer;

public class OEFieldTradeType
        extends OEFieldEnumeration {

    protected OEFieldTradeType() {
        super();
    }

    public OEFieldTradeType( OEField field ) {
        super( field );
    }

    public OEFieldTradeType( int number ) {
        super( 26, number );
    }

    public OEFieldTradeType( int fieldID, byte[] data ) {
        super( fieldID, data );
    }

    public OEFieldTradeType( int fieldID, ByteBuffer data, int dataLen ) {
        super( fieldID, data, dataLen );
    }

    public String getDisplayString( boolean traded, boolean isaShort ) {
        return OEFieldTradeType.getDisplayString( traded, isaShort, this.getInteger() );
    }

    /**
     * Unlisted codes display as their decimal text, e.g. 7 gives "7". For code 1 the short flag
     * wins over traded: any short buy shows BCOVER_STRING, and only a non-short buy uses
     * BOUGHT_STRING or BUY_STRING.
     */
    public static String getDisplayString( boolean traded, boolean isaShort, int tradeTypeID ) {
        String retStr = String.valueOf( tradeTypeID );

        switch ( tradeTypeID ) {
            case 1:

                if ( traded && isaShort ) {
                    retStr = OrderEntryFieldStrings.BCOVER_STRING;
                } else if ( traded && !isaShort ) {
                    retStr = OrderEntryFieldStrings.BOUGHT_STRING;
                } else if ( !traded && isaShort ) {
                    retStr = OrderEntryFieldStrings.BCOVER_STRING;
                } else {
                    retStr = OrderEntryFieldStrings.BUY_STRING;
                }

                break;

            case 2:

                if ( traded ) {
                    retStr = OrderEntryFieldStrings.SOLD_STRING;
                } else {
                    retStr = OrderEntryFieldStrings.SELL_STRING;
                }

                break;

            case 3:

                if ( traded ) {
                    retStr = OrderEntryFieldStrings.SHORTED_STRING;
                } else {
                    retStr = OrderEntryFieldStrings.SSHORT_STRING;
                }

                break;

            case 4:
                retStr = OrderEntryFieldStrings.BUYMINUS_STRING;
                break;

            case 5:
                retStr = OrderEntryFieldStrings.SELLPLUS_STRING;
                break;

            case 6:
                retStr = OrderEntryFieldStrings.SSX_STRING;
                break;

            // Code 99 ignores the short flag; only traded decides between COVERED_STRING and
            // BCOVER_STRING.
            case 99:

                if ( traded ) {
                    retStr = OrderEntryFieldStrings.COVERED_STRING;
                } else {
                    retStr = OrderEntryFieldStrings.BCOVER_STRING;
                }

                break;

            // Codes 9 to 11 have one text whatever the flags are, and neither getTradeTypeID
            // method ever returns them.
            case 9:
                retStr = OrderEntryFieldStrings.BUY_SPREAD_STRING;
                break;

            case 10:
                retStr = OrderEntryFieldStrings.SELL_SPREAD_STRING;
                break;

            case 11:
                retStr = OrderEntryFieldStrings.BUY_WRITE_STRING;
                break;
        }

        return retStr;
    }


    /**
     * Matches a display string back to a code exactly, with case. Anything unmatched, including
     * null and past-tense texts such as SOLD_STRING, yields 1, the buy code. A short buy displayed
     * as BCOVER_STRING maps back to 99, not 1.
     */
    public static int getTradeTypeID( String inTradeType ) {
        int tradeTypeID = 1;

        if ( OrderEntryFieldStrings.BUY_STRING.equals( inTradeType ) ) {
            tradeTypeID = 1;
        } else if ( OrderEntryFieldStrings.SELL_STRING.equals( inTradeType ) ) {
            tradeTypeID = 2;
        } else if ( OrderEntryFieldStrings.SSHORT_STRING.equals( inTradeType ) ) {
            tradeTypeID = 3;
        } else if ( OrderEntryFieldStrings.BUYMINUS_STRING.equals( inTradeType ) ) {
            tradeTypeID = 4;
        } else if ( OrderEntryFieldStrings.SELLPLUS_STRING.equals( inTradeType ) ) {
            tradeTypeID = 5;
        } else if ( OrderEntryFieldStrings.SSX_STRING.equals( inTradeType ) ) {
            tradeTypeID = 6;
        } else if ( OrderEntryFieldStrings.BCOVER_STRING.equals( inTradeType ) ) {
            tradeTypeID = 99;
        }

        return tradeTypeID;
    }

    /**
     * Uses the same list as getTradeTypeID but ignores case; because the constant is the receiver,
     * a null argument matches nothing and gives 1.
     */
    public static int getTradeTypeIDIgnoreCase( String inTradeType ) {
        int tradeTypeID = 1;

        if ( OrderEntryFieldStrings.BUY_STRING.equalsIgnoreCase( inTradeType ) ) {
            tradeTypeID = 1;
        } else if ( OrderEntryFieldStrings.SELL_STRING.equalsIgnoreCase( inTradeType ) ) {
            tradeTypeID = 2;
        } else if ( OrderEntryFieldStrings.SSHORT_STRING.equalsIgnoreCase( inTradeType ) ) {
            tradeTypeID = 3;
        } else if ( OrderEntryFieldStrings.BUYMINUS_STRING.equalsIgnoreCase( inTradeType ) ) {
            tradeTypeID = 4;
        } else if ( OrderEntryFieldStrings.SELLPLUS_STRING.equalsIgnoreCase( inTradeType ) ) {
            tradeTypeID = 5;
        } else if ( OrderEntryFieldStrings.SSX_STRING.equalsIgnoreCase( inTradeType ) ) {
            tradeTypeID = 6;
        } else if ( OrderEntryFieldStrings.BCOVER_STRING.equalsIgnoreCase( inTradeType ) ) {
            tradeTypeID = 99;
        }

        return tradeTypeID;
    }


    @Override
    public String getDisplayString() {
        // Flags that are still null count as false, so before getComparable or the setters run,
        // code 1 shows BUY_STRING.
        boolean traded = false;
        boolean isAshort = false;

        if ( tradedBoolean != null ) {
            traded = tradedBoolean.booleanValue();
        }

        if ( isAShortBoolean != null ) {
            isAshort = isAShortBoolean.booleanValue();
        }

        return getDisplayString( traded, isAshort );
    }

    /**
     * Only the first character is read. For '7', '8', '9' or any unlisted character, the
     * character's own code is returned, e.g. '7' yields 55, after a note is printed. Null or empty
     * input throws.
     */
    public static int getOeTypeForFixType( String tradeType ) {
        // map FIX Side values to OE values
        // '1' -> 1 (buy)
        // '2' -> 2 (sell)
        // '5' -> 3 (short sell)
        // '3' -> 4 (buy minus)
        // '4' -> 5 (sell plus)
        // '6' -> 6 (short sell exempt)
        char tt = tradeType.charAt( 0 );
        int oeTradeType = tt;

        switch ( tt ) {
            case '1':
                oeTradeType = 1;
                break;

            case '2':
                oeTradeType = 2;
                break;

            case '3':
                oeTradeType = 4;
                break;

            case '4':
                oeTradeType = 5;
                break;

            case '5':
                oeTradeType = 3;
                break;

            case '6':
                oeTradeType = 6;
                break;

            case '7':
            case '8':
            case '9':
                StringOut.println( "Note: Unknown OE mapping for Fix Trade type: " + tradeType );
                break;

            default:
                StringOut.println( "Note: Unknown Fix Trade type: " + tradeType );
                break;
        }

        return oeTradeType;
    }

    /**
     * Unmapped codes, including 99, come back as "#" plus the number, e.g. "#99", after a note is
     * printed.
     */
    public static String getFixStringForOeType( int type ) {
        // map OE trade type values to FIX Side values
        // 1 (buy) -> '1'
        // 2 (sell) -> '2'
        // 3 (short sell) -> '5'
        // 4 (buy minus) -> '3'
        // 5 (sell plus) -> '4'
        // 6 (short sell exempt) -> '6'
        String fixTradeType = "#" + type;

        switch ( type ) {
            case 1:
                fixTradeType = "1";
                break;

            case 2:
                fixTradeType = "2";
                break;

            case 4:
                fixTradeType = "3";
                break;

            case 5:
                fixTradeType = "4";
                break;

            case 3:
                fixTradeType = "5";
                break;

            case 6:
                fixTradeType = "6";
                break;

            case 99:
                StringOut.println( "Note: Unknown OE Trade type mapping to fix: " + type );
                break;

            default:
                StringOut.println( "Note: Unknown OE Trade type: " + type );
                break;
        }

        return fixTradeType;
    }

    public void setTradedBoolean( Boolean tradedBoolean ) {
        this.tradedBoolean = tradedBoolean;
    }

    public void setIsAShortBoolean( Boolean isAShortBoolean ) {
        this.isAShortBoolean = isAShortBoolean;
    }

    /**
     * A trade message is asked isATrade, and any other message is asked isTradeFilled. The result
     * and the message's short state are stored on this field, which is then returned as the sort
     * key. Because the flags live on the instance, a field object used for several messages keeps
     * the last message's state.
     */
    @Override
    public Comparable getComparable( int type, OEMessage orderMessage, Object addendum ) {
        boolean isATrade = false;

        if ( orderMessage instanceof OETradeMessage ) {
            isATrade = ( ( OETradeMessage ) orderMessage ).isATrade();
        } else {
            isATrade = orderMessage.isTradeFilled();
        }

        setTradedBoolean( isATrade );
        setIsAShortBoolean( orderMessage.isShort() );
        
        return this;
    }

    /**
     * Both flags stay null until set; getDisplayString reads null as false.
     */
    private Boolean tradedBoolean;
    private Boolean isAShortBoolean;

// returns what trade side a trader would LIKE to trade against.
// i.e. if you're a buy, conversely, you want to trade against a seller.
    public static int getContraSide( int ttype, int atype ) {
        // Codes with no case, such as 9 to 11, return 0. A buy (1) looks for a short sell (3) only
        // when atype is 4 and for a sell (2) otherwise. Short sells (3, 6) look for the cover code
        // 99, and 99 looks for 3.
        int contraSide = 0;

        switch ( ttype ) {
            case 1:
                if ( atype == 4 ) {
                    contraSide = 3;
                } else {
                    contraSide = 2;
                }
                break;
            case 3:
            case 6:
                contraSide = 99;
                break;
            case 4:
                contraSide = 2;
                break;
            case 2:
            case 5:
                contraSide = 1;
                break;
            case 99:
                contraSide = 3;
                break;
            default:
                break;
        }
        return contraSide;
    }


    /**
     * Buy, buy minus and cover count as buys; the codes 9 to 11 belong to neither group.
     */
    public static boolean isBuyType( int ttype ) {
        return ( ttype == 1 ||
                ttype == 99 ||
                ttype == 4 );
    }


    /**
     * Sell, short sell, sell plus and short sell exempt count as sells.
     */
    public static boolean isSellType( int ttype ) {
        return ( ttype == 2 ||
                ttype == 3 ||
                ttype == 5 ||
                ttype == 6 );
    }
}  // OEFieldTradeType
