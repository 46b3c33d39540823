package com.rentazo.fa.data.syntheticSymbol.multileg.mls;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest.BCMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.bluecrest.BCMLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs.GSMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.gs.GSMLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSFuturesDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.jpm.JPMMLSOptionsDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb.QBMLSConstants;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb.QBMLSDestProvider;

/**
 * The multi-leg spread destinations the client knows and their providers. A destination is
 * matched by name, ignoring case.
 */
public final class MLSDestProviders
{
    /** The known destinations, in the order they are offered, and how to make their providers. */
    private static final Map<String, BiFunction<String, OEFieldDestination, MLSDestProvider>> KNOWN = new LinkedHashMap<>();

    static
    {
        KNOWN.put(JPMMLSConstants.JPM_MLS_DEST, (name, field) -> field == null ? new JPMMLSFuturesDestProvider(name) : new JPMMLSFuturesDestProvider(name, field));
        KNOWN.put(JPMMLSConstants.JPM_MLS_OPT_DEST, (name, field) -> field == null ? new JPMMLSOptionsDestProvider(name) : new JPMMLSOptionsDestProvider(name, field));
        KNOWN.put(GSMLSConstants.GS_MLS_DEST, (name, field) -> field == null ? new GSMLSDestProvider(name) : new GSMLSDestProvider(name, field));
        KNOWN.put(QBMLSConstants.MLS_DEST_NAME, (name, field) -> field == null ? new QBMLSDestProvider(name) : new QBMLSDestProvider(name, field));
        KNOWN.put(BCMLSConstants.MLS_DEST_NAME, (name, field) -> field == null ? new BCMLSDestProvider(name) : new BCMLSDestProvider(name, field));
    }

    private MLSDestProviders()
    {
    }

    /**
     * @return the provider of the destination, whether or not the user's order server lists it;
     *         null for a destination that is not a multi-leg spread destination
     */
    public static MLSDestProvider getMLSDestProvider(String dest)
    {
        return getMLSDestProvider(dest, false);
    }

    /**
     * @param requireDestination true to return a provider only when the user's order server lists
     *            the destination
     * @return the provider of the destination, or null
     */
    public static MLSDestProvider getMLSDestProvider(String dest, boolean requireDestination)
    {
        if (dest == null)
        {
            return null;
        }
        for (Map.Entry<String, BiFunction<String, OEFieldDestination, MLSDestProvider>> known : KNOWN.entrySet())
        {
            if (known.getKey().equalsIgnoreCase(dest.trim()))
            {
                OEFieldDestination field = findDestination(known.getKey());
                if (field == null && requireDestination)
                {
                    return null;
                }
                return known.getValue().apply(known.getKey(), field);
            }
        }
        return null;
    }

    /**
     * @param requireDestination true for only the destinations the user's order server lists
     * @return the providers of the known destinations
     */
    public static List<MLSDestProvider> getMLSDestProviders(boolean requireDestination)
    {
        List<MLSDestProvider> list = new ArrayList<MLSDestProvider>();
        for (String dest : KNOWN.keySet())
        {
            MLSDestProvider provider = getMLSDestProvider(dest, requireDestination);
            if (provider != null)
            {
                list.add(provider);
            }
        }
        return list;
    }

    /** @return true for the name of a multi-leg spread destination */
    public static boolean isMLSDestination(String dest)
    {
        return getMLSDestProvider(dest, false) != null;
    }

    private static OEFieldDestination findDestination(String dest)
    {
        OEDestinations destinations = OEServerConnection.getDestinations();
        return destinations == null ? null : destinations.findDestination(dest);
    }
}
