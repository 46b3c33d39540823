/*
 * Decides whether an order's long quantity would exceed the remaining long allowance for an
 * account's aggregation group on a symbol. isOverThreshold subscribes a private listener to the
 * master user's portfolio for three per-symbol fields: starting, traded net and pending long
 * quantity. It then busy-waits up to five seconds until one change event has delivered all three,
 * computes remaining = starting - traded - pending, writes the figures into the AGLongQuantityData
 * bean and compares. The listener is removed in a finally block. Failures map to fixed answers: a
 * missing account or a timeout counts as over, and a missing starting-quantity field as not over.
 */
package com.rentazo.fa.plugin.longQuantity;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.CustomerFieldCompanyID;
import com.rentazo.fa.data.CustomerFieldID;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.IntegerAD;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEAggregationGroups;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.fields.OEColumnFields;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Utility class for long quantity checks<br>
 * <br>
 *
 */
public class AGLongQuantityHelper {

    /**
     * Milliseconds for the wait loop in isOverThreshold: five seconds in all.
     */
    private final static long ONE_SEC = 1000;
    private final static long WAIT_TIME = 5 * ONE_SEC;



    /**
     *
     */
    private AGLongQuantityHelper() {
        // Throwing here keeps the class uninstantiable, even through reflection; every member is
        // static.
        throw new AssertionError();
    }


    /**
     * The check is off whenever CompanyBrand.isSAC() is true; otherwise it follows feature 101 of
     * the master user.
     */
    public static boolean isFeatureEnabled() {
        if ( CompanyBrand.isSAC() ) {
            return false;
        }

        return UserData.getMasterUser().isFeatureEnabled( 101 );
    }


    /**
     * Get the aggregation group ID for the account.<br>
     * <br>
     *
     * @param account
     * @return aggregation group ID, or -1 if the group cannot be found
     */
    public static int getAggregationGroupID( OEMessageAccount account ) {
        // Delegates to getAggregationInfo, so -1 covers a null account, an absent field 610 and
        // any exception during the lookup.
        return getAggregationInfo( account );
    }


    public static AGLongQuantityData agLongQuantityDataOf( OEMessageAccount account,
            SymbolData sym ) {
        // Only the account, symbol and group ID are filled in; the order long quantity stays 0
        // until the caller sets it, and isOverThreshold compares against whatever value is set.
        AGLongQuantityData agData = new AGLongQuantityData( account, sym );
        agData.setAggregationGroupId( getAggregationGroupID( account ) );
        return agData;
    }

    /**
     * In this case, we want SOME sort of notification if we can't obtain the info we need, so we'll generate the
     * notification here.<br>
     * <br>
     *
     * @param agLongQuantityData
     * @return true if the order long quantity exceeds the remaining long quantity
     */
    public static boolean isOverThreshold( AGLongQuantityData agLongQuantityData ) {
        boolean isOver = false;

        // With the feature off nothing is subscribed and the result is false.
        if ( isFeatureEnabled() ) {
            SymbolData symbolData = agLongQuantityData.getSymbolData();
            OEMessageAccount accountMessage = agLongQuantityData.getAccount();
            // A new listener for each call, so values never carry over from an earlier check.
            SymbolChangedListener symbolChangedListener = new SymbolChangedListener();

            try {
                CustomerFieldID startingQtyField = getStartingQtyFieldID();

                // Checked before subscribing, so this case returns false without waiting.
                if ( startingQtyField == null ) {
                    throw new MissingFieldException( "customer-defined field 'MaxLongTrdQuantity' is not available" );
                }

                subscribeTo( accountMessage, symbolData, symbolChangedListener );

                long startingTime = System.currentTimeMillis();

                // Busy-waits with Thread.yield instead of blocking; the flag is an AtomicBoolean,
                // so a write made by whichever thread delivers symbolChanged is seen here. If
                // symbolData is null no listener was added, so the loop can only end by timeout,
                // which gives true.
                while ( !symbolChangedListener.getHasAllValuesReturned() ) {
                    Thread.yield();

                    // check again before testing for the timeout
                    if ( symbolChangedListener.getHasAllValuesReturned() ) {
                        break;
                    }

                    // Elapsed time is measured from just after subscribing; at 5000 ms or more the
                    // wait gives up.
                    if ( WAIT_TIME <= System.currentTimeMillis() - startingTime ) {
                        throw new TimeoutException();
                    }
                }

                long startingQty = symbolChangedListener.getStartingQty();
                long tradedQty = symbolChangedListener.getTradedQty();
                long pendingQty = symbolChangedListener.getPendingQty();
                // Example: a starting quantity of 1000, traded 300 and pending 200 give a
                // remaining quantity of 500.
                long remainingQty = startingQty - tradedQty - pendingQty;

                agLongQuantityData.setStartingLongQuantity( startingQty );
                agLongQuantityData.setTradedNetQuantity( tradedQty );
                agLongQuantityData.setPendingLongQuantity( pendingQty );
                agLongQuantityData.setRemainingLongQuantity( remainingQty );

                long orderLongQty = agLongQuantityData.getOrderLongQuantity();

                // The comparison is strict and a zero starting quantity disables it: with
                // remaining 500, an order of 600 is over and an order of 500 is not. A starting
                // quantity of 0 is never over, even when traded and pending make remaining
                // negative.
                isOver = ( ( startingQty != 0 ) && ( remainingQty < orderLongQty ) ) ? true : false;

                if ( isOver ) {
                    StringBuilder builder = new StringBuilder();

                    if ( symbolData != null ) {
                        builder.append( symbolData.getRentazoSymbol() ).append( " " );
                    }

                    builder.append( "Max long threshold exceeded. " );

                    // The account is non-null here, because subscribeTo throws
                    // MissingAccountException for a null one.
                    builder.append( "Account: " ).append( accountMessage.getDisplayName() );
                    builder.append( ", Agg. Group: " + symbolChangedListener.getGroupID() );
                    builder.append( ", Starting Qty: " + startingQty );
                    builder.append( ", Traded Qty: " + tradedQty );
                    builder.append( ", Pending Qty: " + pendingQty );
                    builder.append( ", Long amount: " + orderLongQty );

                    // The over-threshold details go only to StringOut; the caller receives just
                    // the boolean.
                    StringOut.println( builder.toString() );
                }

                // Reached only on success; the catch blocks fall through to the final return with
                // their fixed result.
                return isOver;
            } catch( MissingAccountException mse ) {
                // see notes above
                isOver = true;

                // A missing account means nothing could be checked, so the order is treated as
                // over.
                StringBuilder msgBuffer = new StringBuilder( AGLongQuantityHelper.class.getSimpleName() );
                msgBuffer.append( ".isOverThreshold() : " ).append( "missing account, returning default result of <" ).append(
                        isOver ).append( "> for symbol " ).append( ( symbolData != null ) ? symbolData.getDisplaySymbolString() : null );

                StringOut.println( msgBuffer.toString() );
            } catch( MissingFieldException mfe ) {
                // Unlike the other two failures, a missing field lets the order through as not
                // over.
                isOver = false;

                StringBuilder msgBuffer = new StringBuilder( AGLongQuantityHelper.class.getSimpleName() );
                msgBuffer.append( ".isOverThreshold() : " ).append( mfe.getLocalizedMessage() ).append(
                        ", returning default result of <" ).append( isOver ).append( "> for symbol " ).append( ( symbolData != null ) ? symbolData.getDisplaySymbolString() : null );

                StringOut.println( msgBuffer.toString() );
            } catch( TimeoutException te ) {
                // see notes above
                isOver = true;

                // A timeout counts as over, the same as a missing account.
                StringBuilder msgBuffer = new StringBuilder( AGLongQuantityHelper.class.getSimpleName() );
                msgBuffer.append( ".isOverThreshold() : " ).append(
                        "timed out waiting for a response, returning default result of <" ).append( isOver ).append(
                        "> for symbol " ).append( ( symbolData != null ) ? symbolData.getDisplaySymbolString() : null );

                StringOut.println( msgBuffer.toString() );
            } finally {
                // Runs on every exit, including exceptions not caught above, which still propagate
                // once the listener is removed.
                removeListener( symbolData, symbolChangedListener );
            }
        }

        return isOver;
    }

    private static void subscribeTo( OEMessageAccount account,
            SymbolData symbolData,
            SymbolChangedListener symbolChangedListener ) throws MissingAccountException {
        // Built from the account before the null check; the listener needs this ID to read
        // customer-field values.
        CustomerFieldCompanyID companyID = new CustomerFieldCompanyID( account );
        int aggregationGroupID = -1;

        if ( account != null ) {
            aggregationGroupID = getAggregationInfo( account );

            // Group and company IDs are set before the listener is registered, because
            // refreshValues uses them on the first event to rebuild the field IDs and read the
            // values.
            symbolChangedListener.setGroupID( aggregationGroupID );
            symbolChangedListener.setCompanyID( companyID );

            OELogViewItem pendingQtyField = getPendingQtyField( aggregationGroupID );
            OELogViewItem tradedQtyField = getTradedQtyField( aggregationGroupID );
            CustomerFieldID startingQtyField = getStartingQtyFieldID();
            ArrayList<FieldID> fields = new ArrayList<FieldID>();

            // The starting field is requested only when it exists; the pending and traded fields
            // are always requested for the account's group, even when the group is -1.
            if ( startingQtyField != null ) {
                fields.add( startingQtyField );
            }

            fields.add( pendingQtyField );
            fields.add( tradedQtyField );

            // Without symbolData no subscription is made and no exception is thrown.
            if ( symbolData != null ) {
                UserData.getMasterUser().getPortfolio().addSymbolChangedListener( symbolData.getSymbologyInfo(),
                        fields,
                        symbolChangedListener );
            }
        } else {
            // can't subscribe properly without an account
            throw new MissingAccountException();
        }
    }

    private static void removeListener( SymbolData symbolData, SymbolChangedListener symbolChangedListener ) {
        if ( symbolData != null ) {
            // Guarded by the same null test as the subscription.
            UserData.getMasterUser().getPortfolio().removeSymbolChangedListener( symbolData, symbolChangedListener );
        }
    }

    private static int getAggregationInfo( OEMessageAccount account ) {
        int aggregationGroupID = -1;

        try {
            if ( account != null ) {
                // The group ID is read from the account's long field 610; when that field is
                // absent the default of -1 stays.
                OEFieldLong field = account.getLong( 610 );

                if ( field != null ) {
                    aggregationGroupID = field.getInteger();
                } else {
                    OEAggregationGroups aggregationGroup = OEServerConnection.getAggregationGroups();
                    aggregationGroup.getAggregationGroup(-1);
                }
            }
        } catch( Exception e ) {
            // no action taken here, the default group ID of -1 is returned
        }

        return aggregationGroupID;
    }

    public static CustomerFieldID getStartingQtyFieldID() {
        // refreshValues reads attribute 30092, the same number used here, for the starting
        // quantity.
        return (CustomerFieldID)FieldIDList.get( 30092, 4 );
    }

    public static OELogViewItem getTradedQtyField( int aggregationGroupID ) {
        // Each call clones the shared column field with the given group ID. refreshValues calls
        // this on every event to get the ID it must read, so subscribing and reading have to use
        // the same group ID.
        return (OELogViewItem)OEColumnFields.netQuantity.cloneWithGroupID( aggregationGroupID );
    }

    public static OELogViewItem getPendingQtyField( int aggregationGroupID ) {
        return (OELogViewItem)OEColumnFields.pendingLongQty.cloneWithGroupID( aggregationGroupID );
    }

    /**
     * Collects the three quantities from portfolio change events. The values are held in atomics
     * because symbolChanged writes them and the waiting thread in isOverThreshold reads them.
     */
    private static class SymbolChangedListener implements NSymbolChangedListener {
        private final AtomicLong startingQty = new AtomicLong( 0 );
        private final AtomicLong tradedQty = new AtomicLong( 0 );
        private final AtomicLong pendingQty = new AtomicLong( 0 );
        private final AtomicBoolean valuesReturned = new AtomicBoolean( false );
        /**
         * Plain fields, written by subscribeTo before the listener is registered and read in
         * refreshValues.
         */
        private int groupID = 0;
        private CustomerFieldCompanyID companyID = null;

        @Override
        public void symbolChanged( SymbologyInfo symbologyInfo, NSymbolChangedEvent e ) {
            // Each event re-reads all three values from the event's SymbolData, replacing the
            // earlier ones.
            refreshValues( e.getSymbolData() );
        }


        @Override
        public int getChangeTypeMask() {
            return 2;
        }


        public boolean getHasAllValuesReturned() {
            return this.valuesReturned.get();
        }

        private void refreshValues( SymbolData symbolData ) {
            // All three reads run on every event with no short-circuit, so each value is refreshed
            // even when another is missing.
            boolean startingValueReturned = getValue( this.startingQty,
                    symbolData,
                    30092 );

            boolean tradedValueReturned = getValue( this.tradedQty,
                    symbolData,
                    AGLongQuantityHelper.getTradedQtyField( getGroupID() ).getID() );

            boolean pendingValueReturned = getValue( this.pendingQty,
                    symbolData,
                    AGLongQuantityHelper.getPendingQtyField( getGroupID() ).getID() );

            // True only when one event carries all three values; a later event missing one resets
            // the flag to false and writes 0 for the missing value.
            this.valuesReturned.set( startingValueReturned && tradedValueReturned && pendingValueReturned );
        }

        /**
         * Writes the value once, 0 unless one is read. It returns true for any returned attribute, even one that
         * is neither IntegerAD nor CustomerFieldAD, in which case the value stays 0.
         */
        private boolean getValue( AtomicLong value, SymbolData symbolData, int attributeID ) {
            boolean valueReturned = false;
            long newValue = 0;

            // A null SymbolData from the event would throw NullPointerException here.
            SymbolAttributeData attribute = symbolData.getAttribute( attributeID );

            if ( ( attribute != null ) && attribute.getHasValueReturned() ) {
                valueReturned = true;

                if ( attribute instanceof IntegerAD ) {
                    newValue = ( (IntegerAD)attribute ).getLongValue();
                } else if ( attribute instanceof CustomerFieldAD ) {
                    CustomerFieldAD customerFieldAD = (CustomerFieldAD)attribute;
                    // Customer-field values are read per company, using the ID that subscribeTo
                    // stored.
                    Object returnObj = customerFieldAD.getValue( getCompanyID() );

                    if( returnObj instanceof Long ) {
                         newValue = (Long)returnObj;
                       } else {
                    	   // take the integer part of the double value
                    	   Double customerFieldDouble = ( (CustomerFieldAD)attribute ).getDoubleValue();
                    	   // longValue truncates toward zero, so 12.9 becomes 12 and -12.9 becomes
                    	   // -12.
                    	   newValue = customerFieldDouble.longValue();
                       }
                }
            }

            value.set( newValue );
            return valueReturned;
        }


        /**
         * @return the startingQty
         */
        public long getStartingQty() {
            return this.startingQty.get();
        }

        /**
         * @return the tradedQty
         */
        public long getTradedQty() {
            return this.tradedQty.get();
        }


        /**
         * @return the pendingQty
         */
        public long getPendingQty() {
            return this.pendingQty.get();
        }


        /**
         * @return the groupID
         */
        public int getGroupID() {
            return this.groupID;
        }


        /**
         * @param groupID the groupID to set
         */
        public void setGroupID( int groupID ) {
            this.groupID = groupID;
        }


        /**
         * @param companyID the companyID to set
         */
        public void setCompanyID( CustomerFieldCompanyID companyID ) {
            this.companyID = companyID;
        }

        public CustomerFieldCompanyID getCompanyID() {
            return this.companyID;
        }

    }

    /**
     * Both exceptions are unchecked IllegalArgumentException subclasses; isOverThreshold catches
     * them to choose its fixed fallback result.
     */
    private static class MissingAccountException extends IllegalArgumentException {
        public MissingAccountException() {
            super( "Account missing" );
        }
    }

    private static class MissingFieldException extends IllegalArgumentException {
        public MissingFieldException( String messageTxt ) {
            super( messageTxt );
        }
    }
}
