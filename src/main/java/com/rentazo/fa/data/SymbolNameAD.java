/*
 * Supplies the name shown for a symbol. When the parent is any kind of option and its attribute
 * 3868 is an OptionDataAD with a non-null value, the name is rebuilt on each read from the
 * option's underlier, expiration, strike and call or put flag. Otherwise the stored string is
 * returned.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;

/**
 * The name of the parent: the company name of the symbol, or for an option its description
 * (underlier, expiration, strike, call or put).
 */
public class SymbolNameAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public SymbolNameAD()
    {
    }

    public SymbolNameAD(int inID)
    {
        super(inID);
    }

    public SymbolNameAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * E.g. "IBM 19 Jan 2024 150.00 Call".
     */
    public static String getOptionDescription(OptionData inOptionData)
    {
        StringBuilder description = new StringBuilder();
        String underlier = inOptionData.getUnderlierDisplayString();
        // A null or empty underlier or expiration is left out together with its trailing space, so
        // an option with neither reads, for example, "150.00 Put".
        if (underlier != null && !underlier.isEmpty())
        {
            description.append(underlier).append(' ');
        }
        String expiration = inOptionData.getExpireDateDisplayString();
        if (expiration != null && !expiration.isEmpty())
        {
            description.append(expiration).append(' ');
        }
        description.append(inOptionData.getStrikePriceString()).append(' ');
        description.append(inOptionData.isCall() ? "Call" : "Put");
        return description.toString();
    }

    @Override
    public Object getValue()
    {
        SymbolData symbolData = getParent();
        if (symbolData != null && symbolData.isAnyOption())
        {
            SymbolAttributeData sad = symbolData.getAttribute(3868);
            // The instanceof check keeps a missing or differently typed attribute away from the
            // cast; those cases fall through to the stored name.
            OptionData optionData = (sad instanceof OptionDataAD) ? (OptionData) sad.getValue() : null;
            if (optionData != null)
            {
                return getOptionDescription(optionData);
            }
        }
        return super.getValue();
    }
}
