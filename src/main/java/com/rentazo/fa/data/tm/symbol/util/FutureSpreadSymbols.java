/*
 * Gathers the leg symbol strings of a futures spread from its SymbolData.
 * futureOfSpreadSymbolsFromSymbolData returns nothing unless SymbolDataUtil reports a spread or
 * multi-leg type. Otherwise it reads the leg attribute from FuturesSpreadUtil and picks a reader
 * by the attribute's runtime type. Each of the three get helpers walks leg indexes from 0 up to
 * getLegCount. With no attribute, the legs come from the display symbol split on the dash.
 */
package com.rentazo.fa.data.tm.symbol.util;

import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.FutureSpreadInfoAD;
import com.rentazo.fa.data.FutureSpreadLegsAD;
import com.rentazo.fa.data.FutureSpreadRatioAD;
import com.rentazo.fa.data.FutureSpreadRatioInfo;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.FuturesSpreadUtil;

import java.util.List;
import java.util.stream.Collectors;

public class FutureSpreadSymbols {

    final static String SPREAD_DELIM = "-";
    final static String EMPTY = "";
    final static String PIPE = "|";

    final static Splitter SPREAD_SPLITTER = Splitter.on(SPREAD_DELIM);

    /**
     * Only static members; the class is never instantiated.
     */
    private FutureSpreadSymbols () { }

    /**
     * Despite the name, this test is exactly SymbolDataUtil.isSpreadOrMultiLegType with nothing
     * added.
     */
    public static boolean isFutureNonSyntheticHead( SymbolData symbolData ) {
        return SymbolDataUtil.isSpreadOrMultiLegType(symbolData);
    }

    public static List<String> getFutureSpreadLegSymbols(  FutureSpreadLegsAD futureAD ) {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        // A leg count of zero gives an empty list, and ImmutableList throws NullPointerException
        // if any leg returns a null symbol.
        for ( int legIndex = 0; legIndex < futureAD.getLegCount(); legIndex++ ) {
            builder.add(futureAD.getLeg(legIndex).getSubscribeSymbol());
        }
        return builder.build();
    }

    public static List<FutureSpreadRatioInfo> getFutureSpreadRatioInfo(  FutureSpreadRatioAD futureAD ) {
        final ImmutableList.Builder<FutureSpreadRatioInfo> builder = ImmutableList.builder();
        for ( int legIndex = 0; legIndex < futureAD.getLegCount(); legIndex++ ) {
            builder.add(futureAD.getValue(legIndex));
        }
        return builder.build();
    }

    public static List<String> getFutureSpreadInfo(  FutureSpreadInfoAD futureAD ) {
        final ImmutableList.Builder<String> builder = ImmutableList.builder();
        for ( int legIndex = 0; legIndex < futureAD.getLegCount(); legIndex++ ) {
            builder.add(futureAD.getLeg(legIndex));
        }
        return builder.build();
    }


    public static Iterable<String> futureOfSpreadSymbolsFromSymbolData( SymbolData symbolData ) {
        if ( ! isFutureNonSyntheticHead(symbolData) ) {
            return ImmutableList.of();
        }

        final SymbolAttributeData sadLegInfo =  FuturesSpreadUtil.getFutureSpreadLegsAttribute(symbolData);
        // The splitter keeps empty pieces. "A-B" gives "A" and "B", "A--B" gives "A", "" and "B",
        // and an empty display symbol gives one empty string.
        if ( sadLegInfo == null )
        {
            // No leg attribute: split the display symbol into its legs
            return SPREAD_SPLITTER.split(symbolData.getDisplaySymbolString());
        } else if ( sadLegInfo instanceof FutureSpreadLegsAD ) {
            final FutureSpreadLegsAD futureAD = (FutureSpreadLegsAD)sadLegInfo;
            return FutureSpreadSymbols.getFutureSpreadLegSymbols(futureAD);
        } else if ( sadLegInfo instanceof FutureSpreadRatioAD ) {
            final FutureSpreadRatioAD futureAD = (FutureSpreadRatioAD)sadLegInfo;
            // Keeps only each leg's symbol and drops its ratio. Unlike the other branches, this
            // returns a mutable list.
            return FutureSpreadSymbols.getFutureSpreadRatioInfo(futureAD).stream().map(FutureSpreadRatioInfo::getSymbol).collect(Collectors.toList());
        } else if ( sadLegInfo instanceof FutureSpreadInfoAD ) {
            final FutureSpreadInfoAD futureAD = (FutureSpreadInfoAD)sadLegInfo;
            return FutureSpreadSymbols.getFutureSpreadInfo(futureAD);
        }  else
            return ImmutableList.of();
    }



}
