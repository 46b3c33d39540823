/*
 * Prices a multi-leg spread and writes its bid, ask, optional mid-bid and mid-ask, and, when a
 * working order side is set, per-leg ticks-away values as attributes on the spread's synthetic
 * symbol data. calculateSyntheticSymbolDataAttributes fills one reused TermsLegInfo per leg with
 * quantity ratio, price ratio, coefficient and FX rate multipliers, asks the spread to build
 * Terms, and passes the buy and sell totals through subclass hooks to get bid and ask.
 * calculateMids and the ticks-away section then reuse those same Terms. The terms, config and
 * leg-info list are instance state shared across calls and released once by cleanup, after which
 * calculation returns false.
 */
package com.rentazo.fa.data.syntheticSymbol.pricers;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.InsufficientLiquidityException;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSFuturesDestProvider;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Subclasses supply the arithmetic that joins the buy-side and sell-side totals and the per-leg
 * ticks-away prices; this class handles multipliers, attribute creation and removal, and change
 * tracking.
 */
public abstract class JPMMLSBasePricedStrategyPricer extends JPMMLSBaseStrategyPricer {

    /**
     * Each leg info is reset to this many multiplier slots, and the three index constants below
     * select the price ratio, coefficient and FX rate slots.
     */
    public final static int MULTIPLIER_COUNT = 3;

    public final static int MULTIPLIER_PRICE_MULT1 = 0;

    public final static int MULTIPLIER_PRICE_MULT2 = 1;

    public final static int MULTIPLIER_FX_RATE = 2;

    /**
     * Built from "0.0", so it has scale 1: compareTo against BigDecimal.ZERO gives 0, but equals
     * does not.
     */
    protected final BigDecimal ZERO = new BigDecimal("0.0");

    protected final BigDecimal MINUS_ONE = new BigDecimal("-1.0");

    /**
     * Reused result object refilled by spread.getTerms on every calculation; cleanup sets it to
     * null, so every use sits behind the disposed check.
     */
    private MultiLegSpread.Terms terms = new MultiLegSpread.Terms();

    private MultiLegSpread.TermsConfig termsConfig = new MultiLegSpread.TermsConfig();

    /**
     * Holds one entry per leg, kept the same length as the leg count by checkTermsLegInfoList;
     * entries are reused across calls, not rebuilt.
     */
    private final List<MultiLegSpread.TermsLegInfo> termsLegInfoList = new ArrayList<>();

    private AtomicBoolean disposed = new AtomicBoolean( false );

    /**
     * Used only to build trace text, between the two totals being combined.
     */
    protected abstract String getOperatorString();

    /**
     * Combines the buy total and sell total into the raw bid or ask; the result is rounded by the
     * spread afterwards.
     */
    protected abstract BigDecimal getBidAskResult( BigDecimal buyPrice, BigDecimal sellPrice, int numDecimals );

    /**
     * When this returns false, the price for that side is set to zero instead of the combined
     * value.
     */
    protected abstract Boolean isBidAskValid( BigDecimal buyPrice, BigDecimal sellPrice );

    /**
     * Applied once to the order price before the per-leg loop, after the at-market comparison has
     * already been made.
     */
    protected abstract BigDecimal getTicksAwayStartPrice( BigDecimal price, boolean isBuyingSpread );

    protected abstract BigDecimal getTicksAwayLegStartPrice( BigDecimal price, boolean isBuy );

    /**
     * Returns one other leg's contribution to a leg's price; any exception thrown here is caught
     * in the per-leg block, which clears that leg's ticks-away attributes.
     */
    protected abstract BigDecimal getTicksAwayLegPrice( BigDecimal spreadPrice, Boolean isBuyingSpread, MultiLegSpread.LegTerms legTerms, boolean isBuy, boolean isBuy0, Formatter f )
        throws InsufficientLiquidityException;

    /**
     * Pricing reads both top of book and depth, and bid/ask sizes are quoted along with prices.
     */
    public JPMMLSBasePricedStrategyPricer() {
        setRequiresTopOfBook( true );
        setRequiresDepthOfBook( true );
        quoteBidAskSize = true;
    }

    @Override
    public void cleanup() {
        // compareAndSet makes the body run once, even if cleanup is called again or from two
        // threads.
        if ( this.disposed.compareAndSet( false, true ) ) {
            super.cleanup();

            this.terms.dispose();
            this.terms = null;

            this.termsConfig.dispose();
            this.termsConfig = null;

            // Each leg info is disposed before the list is cleared, so no disposed entry stays in
            // the list.
            for ( final MultiLegSpread.TermsLegInfo termLegInfo : this.termsLegInfoList ) {
                termLegInfo.dispose();
            }

            this.termsLegInfoList.clear();
        }
    }

    @Override
    public boolean calculateSyntheticSymbolDataAttributes( SyntheticSymbol ssym ) {
        // After cleanup terms and termsConfig are null, so this return keeps the code below from
        // touching them.
        if ( this.disposed.get() ) {
            return false;
        }

        // The base result is kept and ORed into every return value below as sizeChanged.
        boolean sizeChanged = super.calculateSyntheticSymbolDataAttributes( ssym );

        MultiLegSpread spread = ( MultiLegSpread ) ssym;

        // FX subscription starts on the first calculation unless suppressed; until rates arrive,
        // the leg loop marks bid and ask as errors.
        if ( !this.isFxInitialized && ! isSuppressFXSubscriptions() ) {
            this.subscribeFxRateValues( spread );
        }

        if ( spread.trace ) {
            spread.debugText = (spread.debugText + "\r\nPrices: \r\n");
        }

        // The config is refreshed each call, and the two flags are then forced off whatever
        // initTermsConfig set.
        JPMMLSFuturesDestProvider.initTermsConfig( spread, this.termsConfig );
        this.termsConfig.useOppositeSide = false;
        this.termsConfig.includeDescriptions = false;

        final int legCount = spread.getLegCount();
        // The list must match the leg count before it is indexed by leg below.
        this.checkTermsLegInfoList( legCount );

        for ( int i = 0; i < legCount; i++ ) {
            final MultiLegSpread.TermsLegInfo info = this.termsLegInfoList.get( i );
            // Multipliers are reset every call so values from an earlier calculation don't carry
            // over.
            info.resetMultiplierValues( MULTIPLIER_COUNT );
            // create the multiplier on demand
            if ( info.qtyRatio == null ) {
                info.qtyRatio = new MultiLegSpread.TermsLegMultiplier();
            }

            info.symbol = spread.getSymbol( i );
            info.symbolData = spread.getSubscribedSymbolData( i );

            if ( this instanceof JPMMLSYIELDDIFFERENCEStrategyPricer ) {
                info.bidPriceAttrID = 4154;
                info.askPriceAttrID = 4155;
            }

            // A missing Ratio defaults to 1; a present one is parsed from its string form.
            final Object attrValue = spread.getAttribute( i, "Ratio" );
            if ( attrValue != null ) {
                info.qtyRatio.setMultiplier( "Qty Ratio", MultiLegSpread.getBigDecimal( attrValue.toString() ) );
            }
            else {
                info.qtyRatio.setMultiplier( "Qty Ratio", BigDecimal.ONE );
            }

            final BigDecimal priceRatioBD, coeffBD;
            // Unlike Ratio, Price Ratio and Coefficient have no default: both must be set on every
            // leg, since toString is called on the value with no null check.
            priceRatioBD = MultiLegEntity.getBigDecimal( spread.getAttribute( i, "Price Ratio" ).toString() );
            coeffBD = MultiLegEntity.getBigDecimal( spread.getAttribute( i, "Coefficient" ).toString() );

            info.multipliers.get( MULTIPLIER_PRICE_MULT1 ).setMultiplier( "Price Mult1", priceRatioBD );
            info.multipliers.get( MULTIPLIER_PRICE_MULT2 ).setMultiplier( "Price Mult2", coeffBD );

            // One leg lacking an FX rate stops the whole calculation: bid and ask attributes are
            // created if absent, flagged in error, and true is returned. With three legs and no
            // rate on leg 1, leg 0 is filled and the method returns at leg 1.
            if ( ( this.fxRateValues == null ) || ( this.fxRateValues[ i ] == null ) || !this.fxRateValues[ i ].isPresent() ) {
                PriceAD bid = ( PriceAD ) spread.getSyntheticSymbolData().getAttribute( 35 );
                if ( bid == null ) {
                    bid = new PriceAD( 35 );
                    spread.getSyntheticSymbolData().putAttribute( bid );
                }
                PriceAD ask = ( PriceAD ) spread.getSyntheticSymbolData().getAttribute( 34 );
                if ( ask == null ) {
                    ask = new PriceAD( 34 );
                    spread.getSyntheticSymbolData().putAttribute( ask );
                }
                bid.setError( true );
                ask.setError( true );

                if ( spread.trace ) {
                    System.out.println( "Incomplete fx rates, cannot calculate prices" );
                }
                return true;
            }
            info.multipliers.get( MULTIPLIER_FX_RATE ).setMultiplier( "FX Rate", this.fxRateValues[ i ].get() );
        }

        // Old values are cleared before getTerms so a failed or partial build cannot leave prices
        // from the previous call.
        this.terms.clearValues( spread.getLegCount() );
        spread.getTerms( this.termsConfig, this.termsLegInfoList, this.terms );

        // Decimals defaults to 4 when the spread has no such attribute.
        Integer numDecimals = ( Integer ) spread.getAttribute( "Decimals" );
        if ( numDecimals == null ) numDecimals = 4;

        SymbolData sd = spread.getSyntheticSymbolData();

        // BID
        BigDecimal bid = null;
        boolean bidChanged = false;
        // The bid joins the buys-at-bid total with the sells-at-ask total; with incomplete terms
        // the bid attribute is removed.
        if ( this.terms.isComplete ) {
            if ( this.terms.buysAtBid.isPresent() && this.terms.sellsAtAsk.isPresent() ) {

                // An invalid pair still publishes a price: zero, rounded and stored like a valid
                // one.
                if ( this.isBidAskValid( this.terms.buysAtBid.get(), this.terms.sellsAtAsk.get() ) ) {
                    bid = this.getBidAskResult( this.terms.buysAtBid.get(), this.terms.sellsAtAsk.get(), numDecimals );

                    if ( spread.trace ) {
                        final String str =
                            String.format( "Raw bid = Buys @ bid " + this.getOperatorString() + " Sells @ ask = %.12f  " + this.getOperatorString() + " %.12f = %.12f", this.terms.buysAtBid.get(),
                                this.terms.sellsAtAsk.get(),
                                bid );
                        spread.debugText = (spread.debugText + str + "\r\n");
                    }
                }
                else {
                    if ( bid == null ) {
                        bid = BigDecimal.ZERO;
                    }

                    if ( spread.trace ) {
                        final String str =
                            String.format( "Bid invalid " + this.getOperatorString() + " Sells @ ask = %.12f  " + this.getOperatorString() + " %.12f = %.12f", this.terms.buysAtBid.get(), this.terms.sellsAtAsk.get(), bid );
                        spread.debugText = (spread.debugText + str + "\r\n");
                    }
                }

                // setPriceADValue reports whether the stored value changed, which feeds the return
                // value.
                bid = spread.round( bid, 35 );
                bidChanged = setPriceADValue( sd, 35, bid, numDecimals );
            }
            else {
                // One-sided liquidity removes the bid and attribute 112; only the removal of 35
                // counts toward bidChanged.
                bidChanged = spread.getSyntheticSymbolData().removeAttribute( 35 );
                spread.getSyntheticSymbolData().removeAttribute( 112 );

                if ( Log.isSet( 19L ) ) Log.put( this, 19L, "insufficient liquidity on Bid: " + spread.getName() );
                if ( spread.trace ) {
                    final String str = String.format( "Bid = insufficient liquidity" );
                    spread.debugText = (spread.debugText + str + "\r\n");
                }
            }
        }
        else {
            bidChanged = spread.getSyntheticSymbolData().removeAttribute( 35 );
        }

        // ASK
        BigDecimal ask = null;
        boolean askChanged = false;
        if ( this.terms.isComplete ) {
            // The ask mirrors the bid, pairing buys at ask with sells at bid.
            if ( this.terms.buysAtAsk.isPresent() && this.terms.sellsAtBid.isPresent() ) {

                if ( this.isBidAskValid( this.terms.buysAtAsk.get(), this.terms.sellsAtBid.get() ) ) {
                    ask = this.getBidAskResult( this.terms.buysAtAsk.get(), this.terms.sellsAtBid.get(), numDecimals );

                    if ( spread.trace ) {
                        final String str =
                            String.format( "Raw ask = Buys @ ask " + this.getOperatorString() + " Sells @ bid = %.12f  " + this.getOperatorString() + " %.12f = %.12f", this.terms.buysAtAsk.get(),
                                this.terms.sellsAtBid.get(),
                                ask );
                        spread.debugText = (spread.debugText + str + "\r\n");
                    }
                }
                else {
                    if ( ask == null ) {
                        ask = BigDecimal.ZERO;
                    }

                    if ( spread.trace ) {
                        final String str =
                            String.format( "Ask invalid " + this.getOperatorString() + " Sells @ bid = %.12f  " + this.getOperatorString() + " %.12f = %.12f", this.terms.buysAtAsk.get(), this.terms.sellsAtBid.get(), ask );
                        spread.debugText = (spread.debugText + str + "\r\n");
                    }
                }
                ask = spread.round( ask, 34 );
                askChanged = setPriceADValue( sd, 34, ask, numDecimals );
            }
            else {
                // Only the removal of 34 counts toward askChanged; attribute 103 is removed
                // alongside it.
                askChanged = spread.getSyntheticSymbolData().removeAttribute( 34 );
                spread.getSyntheticSymbolData().removeAttribute( 103 );

                if ( Log.isSet( 19L ) ) Log.put( this, 19L, "insufficient liquidity on Ask: " + spread.getName() );
                if ( spread.trace ) {
                    final String str = String.format( "Ask = insufficient liquidity" );
                    spread.debugText = (spread.debugText + str + "\r\n");
                }
            }
        }
        else {
            askChanged = spread.getSyntheticSymbolData().removeAttribute( 34 );
        }

        // bid or ask may be null here; calculateMids then removes both mid attributes.
        boolean midChanged = this.calculateMids( spread, this.terms, bid, ask, numDecimals );

        if ( Log.isSet( 19L ) && ( bidChanged || askChanged ) ) {
            Log.put( this, 19L, String.format( "%s(%s): bid: %.8f ask: %.8f  bidChanged || askChanged %s %s ", spread.getName(), spread.hashCode(), bid, ask, bidChanged, askChanged ) );
        }
        // The trace collected through pricing is published once, after the rounded result is
        // appended.
        if ( spread.trace ) {
            final String str = String.format( "Rounded (%s, %d, %s) bid: %.8f ask: %.8f  changed? %s || %s ",
                spread.getAttribute( "Rounding" ),
                spread.getDecimals(),
                spread.getTickIncrement(),
                bid,
                ask,
                bidChanged,
                askChanged );
            spread.debugText = (spread.debugText + str + "\r\n");
            spread.publishDebugText();
        }

        // The ticks-away section runs only for a set order side with complete terms; its
        // attributes don't affect the return value.
        Integer side = ( Integer ) spread.getAttribute( "Order_Side" );
        if ( ( side != null ) && this.terms.isComplete ) {
            if ( spread.trace ) {
                System.out.println( "-- ticks away for working order" );
            }

            Double dSpreadPrice = ( Double ) spread.getAttribute( "Order_Price" );
            // Without an order price the method returns its flags now, leaving earlier ticks-away
            // attributes in place.
            if ( dSpreadPrice == null ) {
                Log.err( this, "Spread price must be present to calculate ticks away" );
                return sizeChanged || bidChanged || askChanged || midChanged;
            }

            BigDecimal spreadPrice = MultiLegEntity.getBigDecimal( dSpreadPrice );
            // Side is compared through its string form: Integer 1 gives "1" and means buying; any
            // other value, such as 2, means selling.
            boolean isBuyingSpread = "1".compareTo( String.valueOf( side ) ) == 0;// 1 is buy
            boolean switchLegSides = isBuyingSpread ? false : true; // leg sides are flipped when selling the spread
            // Buying compares against the ask, selling against the bid: side 2 gives
            // isBuyingSpread false, switchLegSides true, and inTheMoneyPrice = bid.
            BigDecimal inTheMoneyPrice = switchLegSides ? bid : ask;

            if ( spread.trace ) {
                System.out.format( "Spread price: %s, mkt price:  %s\r\n", spreadPrice, inTheMoneyPrice );
            }

            // With no market price on that side, every leg gets zero ticks and zero amount.
            if ( inTheMoneyPrice == null ) {
                for ( int legIdx = 0; legIdx < spread.getLegCount(); legIdx++ ) {
                    this.setTicksAwayAtrributes( spread, legIdx, 0d, 0d );
                }
            }
            else {

                // Compared before getTicksAwayStartPrice changes spreadPrice; compareTo ignores
                // scale, so 1.50 and 1.5 count as at market and all legs get zeros.
                final boolean zeroOutTicksAway = spreadPrice.compareTo( inTheMoneyPrice ) == 0;

                spreadPrice = this.getTicksAwayStartPrice( spreadPrice, isBuyingSpread );
                for ( int legIdx = 0; legIdx < spread.getLegCount(); legIdx++ ) {
                    if ( zeroOutTicksAway ) {
                        this.setTicksAwayAtrributes( spread, legIdx, 0d, 0d );
                        continue;
                    }

                    boolean isBuy;
                    final SymbolData legSymbolData = spread.getSubscribedSymbolData( legIdx );
                    // A leg with no subscribed data gets both its ticks-away attributes removed
                    // rather than set.
                    if ( legSymbolData == null ) {
                        spread.getSyntheticSymbolData().removeAttribute( 3940 + legIdx );
                        spread.getSyntheticSymbolData().removeAttribute( 4040 + legIdx );
                        continue;
                    }
                    try {

                        // Only the exact string "BUY" marks a buy leg; the side is flipped when
                        // the spread itself is being sold.
                        isBuy = spread.getAttribute( legIdx, "Side" ).toString().compareTo( "BUY" ) == 0;
                        if ( switchLegSides ) isBuy = !isBuy;

                        // A buying leg is priced from its ask terms and a selling leg from its bid
                        // terms, matching the side it must cross.
                        final MultiLegSpread.LegTerms t = isBuy ? this.terms.asks.get( legIdx ) : this.terms.bids.get( legIdx );

                        BigDecimal price = this.getTicksAwayLegStartPrice( spreadPrice, isBuy );

                        // start with bid/ ask of the current leg
                        StringBuilder sb = new StringBuilder( "Leg " + legIdx + ": " + ( isBuy ? "Buy " : "Sell " ) + legSymbolData.getDisplaySymbolString() + ": " );
                        Formatter f = new Formatter( sb );
                        f.format( "price: = %.8f ", price );

                        // add/ subtract prices of the OTHER legs
                        for ( int j = 0; j < spread.getLegCount(); j++ ) {
                            // Only the other legs contribute; the leg's own start price came from
                            // getTicksAwayLegStartPrice.
                            if ( legIdx == j ) continue;

                            boolean isBuy0 = spread.getAttribute( j, "Side" ).toString().compareTo( "BUY" ) == 0;
                            if ( switchLegSides ) isBuy0 = !isBuy0;

                            final MultiLegSpread.LegTerms t0 = isBuy0 ? this.terms.asks.get( j ) : this.terms.bids.get( j );

                            BigDecimal y = null;
                            // Missing terms for another leg return true from the whole method, so
                            // later legs keep their previous ticks-away attributes.
                            if ( t0 == null ) return true;

                            // That subclass also receives the current leg's terms, chosen with the
                            // other leg's side.
                            if ( this instanceof JPMMLSOILSHARESStrategyPricer ) {

                                final MultiLegSpread.LegTerms t1 = isBuy0 ? this.terms.asks.get( legIdx ) : this.terms.bids.get( legIdx );

                                if ( t1 == null ) return true;

                                y = ( ( JPMMLSOILSHARESStrategyPricer ) this ).getTicksAwayLegPrice( spreadPrice, isBuyingSpread, t0, t1, isBuy, isBuy0, f );

                            }
                            else {
                                y = this.getTicksAwayLegPrice( spreadPrice, isBuyingSpread, t0, isBuy, isBuy0, f );
                            }

                            price = price.add( y );
                        }

                        // The summed price is divided by the leg's factor to 15 places, HALF_UP:
                        // 10 with factor 4 gives 2.500000000000000; a zero factor throws
                        // ArithmeticException, which the catch below handles.
                        final BigDecimal adjPrice = price.divide( t.factor.get(), 15, RoundingMode.HALF_UP );

                        f.format( " = %s/%s = %s  (mkt= %s)", price, t.factor.get(), adjPrice, t.price.get() );
                        // Closing the Formatter leaves the StringBuilder readable for the trace
                        // print that follows.
                        f.close();
                        price = adjPrice;

                        if ( spread.trace ) {
                            System.out.println( sb.toString() + "\r\n" );
                        }

                        // The leg price is measured against the leg's own market price from its
                        // terms.
                        this.setTicksAway( spread, legIdx, isBuy, legSymbolData, price, t.price.get() );
                    }
                    catch ( Exception e ) {
                        spread.getSyntheticSymbolData().removeAttribute( 3940 + legIdx );
                        spread.getSyntheticSymbolData().removeAttribute( 4040 + legIdx );
                        Log.err( this, "Error calculating ticks aways, likely not enough data yet - " + e.getMessage() + " " + e.getStackTrace()[ 0 ] );
                        continue;
                    }
                }
            }
            Log.calc( this, "-- working order done" );
        }

        return sizeChanged || bidChanged || askChanged
            || midChanged;
    }

    /**
     * Returns whether either mid attribute changed; spreads without mid support return false with
     * their attributes untouched. Ratio strategies divide the two totals, all others subtract.
     */
    protected boolean calculateMids( final MultiLegSpread spread, final MultiLegSpread.Terms terms, final BigDecimal bid, final BigDecimal ask, final int numDecimals ) {
        if ( !MultiLegSpread.supportsMidBidAndMidAsk( spread ) ) {
            return false;
        }

        final String strategy = spread.getExDest();
        final boolean isRatioStrategy = "Ratio".equalsIgnoreCase( strategy );

        final SymbolData sd = spread.getSyntheticSymbolData();

        boolean midAsksChanged = false;
        boolean midBidsChanged = false;
        boolean midAsksValid = false;
        boolean midBidsValid = false;

        // Complete terms plus both bid and ask are needed; otherwise nothing is set and both mids
        // are removed below.
        if ( !terms.isComplete || ( bid == null ) || ( ask == null ) ) {
            // skip the processing below
        }
        else {
            // Mid-bid pairs buys at bid with sells at bid: ratio 10 and 4 gives 2.5, difference
            // gives 6.
            if ( terms.buysAtBid.isPresent() && terms.sellsAtBid.isPresent() ) {
                if ( isRatioStrategy ) {
                    final double value = terms.sellsAtBid.get().doubleValue();
                    // A divisor within 1e-9 of zero is skipped, so the mid stays invalid and is
                    // removed below.
                    if ( Math.abs( value ) < 1e-9 ) {
                        // ignore
                    }
                    else {
                        // DECIMAL64 limits the quotient to 16 significant digits with HALF_EVEN
                        // rounding before the spread's own rounding.
                        BigDecimal midBids = terms.buysAtBid.get().divide( terms.sellsAtBid.get(), MathContext.DECIMAL64 );
                        midBids = spread.round( midBids, 4159 );
                        midBidsChanged = setPriceADValue( sd, 4159, midBids, numDecimals );
                        midBidsValid = true;
                    }
                }
                else {
                    BigDecimal midBids = terms.buysAtBid.get().subtract( terms.sellsAtBid.get() );
                    midBids = spread.round( midBids, 4159 );
                    midBidsChanged = setPriceADValue( sd, 4159, midBids, numDecimals );
                    midBidsValid = true;
                }
            }

            if ( terms.buysAtAsk.isPresent() && terms.sellsAtAsk.isPresent() ) {
                if ( isRatioStrategy ) {
                    final double value = terms.sellsAtAsk.get().doubleValue();
                    if ( Math.abs( value ) < 1e-9 ) {
                        // ignore
                    }
                    else {
                        BigDecimal midAsks = terms.buysAtAsk.get().divide( terms.sellsAtAsk.get(), MathContext.DECIMAL64 );
                        midAsks = spread.round( midAsks, 4160 );
                        midAsksChanged = setPriceADValue( sd, 4160, midAsks, numDecimals );
                        midAsksValid = true;
                    }
                }
                else {
                    BigDecimal midAsks = terms.buysAtAsk.get().subtract( terms.sellsAtAsk.get() );
                    midAsks = spread.round( midAsks, 4160 );
                    midAsksChanged = setPriceADValue( sd, 4160, midAsks, numDecimals );
                    midAsksValid = true;
                }
            }
        }

        // A mid not set on this call is removed, and the removal result becomes that mid's change
        // flag.
        if ( !midBidsValid ) {
            midBidsChanged = sd.removeAttribute( 4159 );
        }
        if ( !midAsksValid ) {
            midAsksChanged = sd.removeAttribute( 4160 );
        }

        return midAsksChanged || midBidsChanged;
    }

    /** This method is not thread safe */
    private void checkTermsLegInfoList( final int legCount ) {
        // Grows with fresh infos already reset to the multiplier count; shrinks from the end,
        // disposing each entry, so 5 entries with legCount 3 drop index 4, then 3.
        while ( this.termsLegInfoList.size() < legCount ) {
            final MultiLegSpread.TermsLegInfo info = new MultiLegSpread.TermsLegInfo();
            info.resetMultiplierValues( MULTIPLIER_COUNT );
            this.termsLegInfoList.add( info );
        }

        while ( this.termsLegInfoList.size() > legCount ) {
            final int lastIndex = this.termsLegInfoList.size() - 1;
            final MultiLegSpread.TermsLegInfo info = this.termsLegInfoList.remove( lastIndex );
            info.dispose();
        }
    }

    /**
     * A buy priced above market or a sell priced below it counts as passive, which roundToNextTick
     * uses to pick the rounding direction.
     */
    protected void setTicksAway( MultiLegSpread s, int legIdx, boolean isBuy, SymbolData symbolData, BigDecimal price, BigDecimal mktPrice ) {

        // The tick increment is looked up at the computed price, so it can differ across price
        // bands.
        BigDecimal increment = MultiLegEntity.getBigDecimal( symbolData.getTickIncrement( price.doubleValue() ) );
        // Buy legs round as 34 and sell legs as 35, the codes also used for ask and bid above.
        final int bidOrAsk = isBuy ? 34 : 35;

        boolean isPassive = false;
        int delta = price.compareTo( mktPrice );
        if ( ( isBuy && delta > 0 ) || ( !isBuy && delta < 0 ) ) {
            isPassive = true;
        }

        try {
            // A rounding failure is logged and the leg's existing attributes are left unchanged.
            price = MultiLegSpread.roundToNextTick( price, bidOrAsk, increment, MultiLegSpread.getDecimalsForTickIncrement( increment ), isPassive, s.trace );
        }
        catch ( final Exception e ) {
            Log.err( this, "exception calculating ticks away", e );
            return;
        }

        BigDecimal amountAway = price.subtract( mktPrice, MathContext.DECIMAL64 );
        // Ticks are rounded to a whole number, HALF_UP: amount 0.30 over increment 0.25 is 1.2, so
        // 1 tick, and the line below resets the amount to 0.25.
        BigDecimal ticksAway = amountAway.divide( increment, 0, RoundingMode.HALF_UP );
        // in case of rounding
        amountAway = increment.multiply( ticksAway, MathContext.DECIMAL64 );
        if ( s.trace ) {
            System.out.format( "mkt price: %s, rounded price: %s, ticks away: %d, amountAway: %s, increment: %s%n", mktPrice, price, ticksAway.intValue(), amountAway, increment );
        }
        setTicksAwayAtrributes( s, legIdx, ticksAway.doubleValue(), amountAway.doubleValue() );
    }

    /**
     * The two attributes are created on first use and then updated in place; ticks sit at 3940
     * plus the leg index and the amount at 4040 plus the leg index.
     */
    protected void setTicksAwayAtrributes( MultiLegSpread s, int legIdx, double ticksAway, double amountAway ) {
        DoubleAD ticksAD = ( DoubleAD ) s.getSyntheticSymbolData().getAttribute( 3940 + legIdx );
        if ( ticksAD == null ) {
            ticksAD = new DoubleAD( s.getSyntheticSymbolData(), 3940 + legIdx );
            s.getSyntheticSymbolData().putAttribute( ticksAD );
        }
        ticksAD.setValue( ticksAway );

        DoubleAD amountAD = ( DoubleAD ) s.getSyntheticSymbolData().getAttribute( 4040 + legIdx );
        if ( amountAD == null ) {
            amountAD = new DoubleAD( s.getSyntheticSymbolData(), 4040 + legIdx );
            s.getSyntheticSymbolData().putAttribute( amountAD );
        }
        amountAD.setValue( amountAway );
    }
}
