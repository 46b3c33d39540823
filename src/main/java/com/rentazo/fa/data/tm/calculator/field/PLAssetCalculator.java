/*
 * Computes an account profit-and-loss figure for the period chosen by a PLEpoch, for one order or
 * summed across a composite's orders. Under AUM the figure is account P&L alone, while every other
 * epoch also adds each order's day P&L from DayPLCalculator. Orders are resolved to
 * OEMessageAccount objects through AccountCalculator, and the P&L itself comes from getPandL on
 * that account. When summing, each account's P&L is counted once per call by caching it in a local
 * map, while day P&L is added per order.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.PLEpoch;
import com.rentazo.fa.data.tm.calculator.field.position.DayPLCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;
import java.util.Map;

public class PLAssetCalculator extends AbstractCalculator {
    /**
     * Fixed at construction; it selects which P&L getPandL returns and whether day P&L is added.
     */
    final PLEpoch plEpoch;
    static Double NO_VALUE = 0.0;

    public PLAssetCalculator(PLEpoch plEpoch) {
        this.plEpoch = plEpoch;
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid,
            CalculatorProvider calculatorProvider) {

        double assetValue;
        // AUM takes account P&L only; any other epoch adds this order's day P&L to its account
        // P&L.
        switch ( this.plEpoch ) {
            case AUM:
                assetValue =
                        plAssetValue( this.plEpoch,
                                calculatorProvider.getOrderMessage() );
                break;
            default:
                assetValue =
                        plAssetPlusDayPl( this.plEpoch,
                                calculatorProvider );
                break;
        }

        return CalculatorValues.doubleValue( fid, assetValue );
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid,
            Composite compositeProvider) {
        Collection<? extends CalculatorProvider> orders =
                compositeProvider.getOrders();
        double assetValue;
        // Same split as the single-order case, but taken over every order in the composite.
        switch ( this.plEpoch ) {
            case AUM:
                assetValue = plAssetSum( this.plEpoch, orders );
                break;
            default:
                assetValue = plAssetPlusDayPlSum( this.plEpoch, orders );
                break;
        }
        return CalculatorValues.doubleValue( fid, assetValue );
    }

    /**
     * Under AUM with field 61746 present, the sum over every subscribed account on the message is
     * returned. Otherwise a single account is resolved by name or number and its P&L used; if none
     * resolves, AUM falls back to the subscribed-account sum and other epochs return 0.0.
     */
    public static double plAssetValue( PLEpoch plEpoch,
            OrderMessage message ) {
        if ( plEpoch == PLEpoch.AUM && message
                .containsOEField( 61746 ) ) {
            return plAccountsValue( plEpoch, message );
        } else {
            OEMessageAccount msgAccount =
                    AccountCalculator.accountMessageByNameOrNumber( message );
            double plValue = 0.0;
            if ( msgAccount != null ) {
                plValue = plAccountValue( plEpoch, msgAccount );
            } else if ( plEpoch == PLEpoch.AUM ) {
                plValue = plAccountsValue( plEpoch, message );
            }
            return plValue;
        }
    }

    public static double plAssetPlusDayPlSum( PLEpoch plEpoch,
            Collection<? extends CalculatorProvider> calculatorProviders ) {
        // An empty collection gives 0.0 before any account lookup.
        if ( calculatorProviders.isEmpty() ) {
            return 0.0;
        }

        // in AUM mode the first order with subscribed accounts supplies the value
        if ( plEpoch == PLEpoch.AUM ) {
            for ( CalculatorProvider calculatorProvider : calculatorProviders ) {
                Iterable<OEField> accountFields =
                        AccountCalculator.findAllSubscribedAccounts( calculatorProvider
                                .getOrderMessage() );
                if ( !Iterables.isEmpty( accountFields ) ) {
                    // Returning here means only this order's day P&L is included; every other
                    // order in the collection is ignored.
                    return plAssetPlusDayPl( plEpoch, calculatorProvider );
                }
            }
        }

        // Keyed by resolved account, so orders sharing an account add its P&L once, relying on
        // OEMessageAccount equality. Example: orders on accounts A, A, B where A has P&L 100 and B
        // 40, with day P&L 5, 7 and 2, give 100 + 40 + 14 = 154.
        Map<OEMessageAccount, Double> plCache = Maps.newHashMap();
        double sum = 0.0;
        for ( CalculatorProvider calcProvider : calculatorProviders ) {
            // Resolves by number before name.
            OEMessageAccount msgAccount =
                    AccountCalculator.accountMessageByNumberOrName( calcProvider
                            .getOrderMessage() );
            // An order with no matching account contributes only its day P&L.
            if ( msgAccount != null ) {
                Double plValue = plCache.get( msgAccount );
                if ( plValue == null ) {
                    plValue = plAccountValue( plEpoch, msgAccount );
                    plCache.put( msgAccount, plValue );
                    sum += plValue;
                }
            }
            // Added for every order, whether or not its account was already counted.
            sum += DayPLCalculator.dayPLValue( calcProvider );
        }

        plCache.clear();
        return sum;
    }

    /**
     * Like plAssetPlusDayPlSum but without day P&L; an empty collection gives 0.0.
     */
    public static double plAssetSum( PLEpoch plEpoch,
            Collection<? extends CalculatorProvider> calculatorProviders ) {
        if ( calculatorProviders.isEmpty() ) {
            return 0.0;
        }

        // in AUM mode the first order with subscribed accounts supplies the value
        if ( plEpoch == PLEpoch.AUM ) {
            for ( CalculatorProvider calculatorProvider : calculatorProviders ) {
                OrderMessage orderMessage = calculatorProvider.getOrderMessage();
                Iterable<OEField> accountFields =
                        AccountCalculator.findAllSubscribedAccounts( orderMessage );

                if ( !Iterables.isEmpty( accountFields ) ) {
                    // Under AUM the first order with any subscribed account supplies the whole
                    // result; no other order is added.
                    return plAccountsValue( plEpoch, orderMessage );
                }
            }
        }

        // Orders resolving to an equal account add its P&L once, so two orders on an account with
        // P&L 100 contribute 100, not 200.
        Map<OEMessageAccount, Double> plCache = Maps.newHashMap();
        double sum = 0.0;
        for ( CalculatorProvider calcProvider : calculatorProviders ) {
            OEMessageAccount msgAccount =
                    AccountCalculator.accountMessageByNameOrNumber( calcProvider
                            .getOrderMessage() );
            if ( msgAccount != null ) {
                Double plValue = plCache.get( msgAccount );
                if ( plValue == null ) {
                    plValue = plAccountValue( plEpoch, msgAccount );
                    plCache.put( msgAccount, plValue );
                    sum += plValue;
                }
            }
        }
        plCache.clear();
        return sum;
    }

    /**
     * One order's day P&L plus plAssetValue for its message; used for non-AUM epochs and for the
     * AUM shortcut in plAssetPlusDayPlSum.
     */
    private static double plAssetPlusDayPl( PLEpoch plEpoch,
            CalculatorProvider calcProvider ) {
        double dayPlValue = DayPLCalculator.dayPLValue( calcProvider );
        double msgPlValue =
                plAssetValue( plEpoch, calcProvider.getOrderMessage() );
        return msgPlValue + dayPlValue;
    }

    private static double plAccountValue( PLEpoch plEpoch,
            OEMessageAccount messageAccount ) {
        return messageAccount.getPandL( plEpoch );
    }

    /**
     * OEFieldLong fields are looked up by number and other fields by their string form; accounts
     * that do not resolve add nothing, so a message with no subscribed accounts gives 0.0.
     */
    private static double plAccountsValue( PLEpoch plEpoch,
            OrderMessage message ) {
        double sum = 0.0;
        Iterable<OEField> messageAccounts =
                AccountCalculator.findAllSubscribedAccounts( message );
        for ( OEField field : messageAccounts ) {
            if ( field instanceof OEFieldLong ) {
                OEFieldLong oeFieldLong = (OEFieldLong) field;
                OEMessageAccount msgAccount =
                        AccountCalculator
                                .accountMessageByNumber( oeFieldLong
                                        .getInteger() );
                if ( msgAccount != null ) {
                    sum += plAccountValue( plEpoch, msgAccount );
                }
            } else {
                OEMessageAccount msgAccount =
                        AccountCalculator.accountMessageByName( field
                                .toString() );
                if ( msgAccount != null ) {
                    sum += plAccountValue( plEpoch, msgAccount );
                }
            }
        }
        return sum;
    }
}
