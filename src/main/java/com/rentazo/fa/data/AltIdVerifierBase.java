package com.rentazo.fa.data;

import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Checks that a symbol carries the alternate identifiers (CUSIP, SEDOL, ISIN...) a site requires
 * before orders for it are sent. The required identifiers are the keys listed, comma separated,
 * in the VM option RequiredAltIDs; the VM option DontAllowSendOnMissingAltIDs=true makes a
 * missing identifier block the order instead of only warning.
 */
public class AltIdVerifierBase
{
    private static final String REQUIRED_ALT_IDS_VM_OPTION = "RequiredAltIDs";
    private static final String DONT_ALLOW_SEND_VM_OPTION = "DontAllowSendOnMissingAltIDs";
    private static final String MISSING_CODES_FORMAT = "The identifying codes are missing for %s: %s";

    /**
     * The required identifier keys as given, e.g. "C,S".
     */
    protected static final String PARAMS = System.getProperty(REQUIRED_ALT_IDS_VM_OPTION, "").trim();

    /**
     * Display names of the required identifiers the symbol lacks; empty when none is missing.
     */
    protected final List<String> errorList;
    protected final String displaySymbol;

    protected AltIdVerifierBase(SymbolData inSymbolData)
    {
        displaySymbol = inSymbolData != null ? inSymbolData.getDisplaySymbolString() : "";
        errorList = findMissingAltIds(inSymbolData);
    }

    public static boolean usingAltIdVmParams()
    {
        return !PARAMS.isEmpty();
    }

    public static boolean dontAllowSendOnMissingAltIds()
    {
        return Boolean.getBoolean(DONT_ALLOW_SEND_VM_OPTION);
    }

    /**
     * The full name of the identifier source, e.g. "C" gives the CUSIP name; the key itself when
     * the source is unknown.
     */
    protected static String getDisplayNameOfParam(String inParam)
    {
        String key = inParam.trim();
        IDSource idSource = IDSources.getIDSourceByID(key);
        return (idSource != null && idSource.getFullName() != null) ? idSource.getFullName() : key;
    }

    private static List<String> findMissingAltIds(SymbolData inSymbolData)
    {
        if (!usingAltIdVmParams() || inSymbolData == null)
        {
            return Collections.emptyList();
        }
        List<String> missing = new ArrayList<>();
        for (String param : PARAMS.split(","))
        {
            String key = param.trim();
            if (!key.isEmpty() && Util.isEmpty(inSymbolData.getAlternateID(key)))
            {
                missing.add(getDisplayNameOfParam(key));
            }
        }
        return missing;
    }

    /**
     * @return the message naming the missing identifiers, or null when none is missing
     */
    protected String getValidationMessage()
    {
        if (errorList.isEmpty())
        {
            return null;
        }
        return String.format(MISSING_CODES_FORMAT, displaySymbol, String.join(", ", errorList));
    }

    /**
     * @return the message naming the identifiers the symbol lacks, or null when none is missing
     */
    public static String getSimpleErrorMsg(SymbolData inSymbolData)
    {
        return new AltIdVerifierBase(inSymbolData).getValidationMessage();
    }
}
