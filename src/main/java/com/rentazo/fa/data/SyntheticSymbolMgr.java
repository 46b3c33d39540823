package com.rentazo.fa.data;

import com.google.common.base.CharMatcher;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbol;
import com.rentazo.fa.data.syntheticSymbol.multileg.MultiLegEntity;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.MonitoredPairMgr;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.Collection;

/**
 * The synthetic symbols (pairs and multi-leg spreads), named "#NAME": subscribing one adds the
 * listener to the synthetic symbol itself, which prices it from its legs, instead of to the
 * server.
 */
public final class SyntheticSymbolMgr
{
    /**
     * The characters a synthetic symbol name may have.
     */
    public static final CharMatcher legal = CharMatcher.inRange('A', 'Z').or(CharMatcher.inRange('a', 'z'))
        .or(CharMatcher.inRange('0', '9')).or(CharMatcher.anyOf("#-_.")).precomputed();

    private static final String PREFIX = "#";

    private SyntheticSymbolMgr()
    {
    }

    /**
     * The pair or spread of the name, or null.
     */
    public static SyntheticSymbol getSyntheticSymbol(String inName)
    {
        if (inName == null || inName.isEmpty())
        {
            return null;
        }
        SyntheticSymbol syntheticSymbol = MonitoredPairMgr.getPair(inName);
        if (syntheticSymbol == null)
        {
            syntheticSymbol = MultiLegSpreadMgr.getSpread(inName);
        }
        return syntheticSymbol;
    }

    private static MultiLegEntity findEntity(String inName)
    {
        if (inName == null || !inName.startsWith(PREFIX))
        {
            return null;
        }
        SyntheticSymbol syntheticSymbol = getSyntheticSymbol(inName);
        return (syntheticSymbol instanceof MultiLegEntity) ? (MultiLegEntity) syntheticSymbol : null;
    }

    /**
     * Adds the listener to the synthetic symbol the symbology names. Its fields are the ones its
     * handler prices, whatever fields the subscriber asks for.
     *
     * @return the synthetic symbol's data, or null when the symbology names no synthetic symbol
     */
    public static SymbolData addListener(SymbologyInfo inSymbologyInfo, Collection<FieldID> inAdditionalFields,
                                         NSymbolChangedListener inListener)
    {
        MultiLegEntity entity = inSymbologyInfo != null ? findEntity(inSymbologyInfo.getSymbologySymbolString()) : null;
        if (entity == null)
        {
            return null;
        }
        SymbolData symbolData = entity.getSyntheticSymbolData();
        entity.addListener(inListener);
        return symbolData;
    }

    /**
     * Removes the listener from the synthetic symbol of the data.
     *
     * @return false when the data is not of a synthetic symbol
     */
    public static boolean removeListener(SymbolData inSymbolData, NSymbolChangedListener inListener)
    {
        if (inSymbolData == null || !inSymbolData.isSyntheticSymbol())
        {
            return false;
        }
        MultiLegEntity entity = findEntity(inSymbolData.getTSymInfo() != null ? inSymbolData.getTSymInfo().getSymbol() : null);
        if (entity == null)
        {
            return false;
        }
        entity.removeListener(inListener);
        return true;
    }
}
