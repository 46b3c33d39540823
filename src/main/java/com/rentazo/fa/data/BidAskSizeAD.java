/*
 * Builds the "bid x ask" size text from two attributes of the parent symbol and keeps the joined
 * text as the stored string value. The static joinSizes takes the attribute IDs as arguments, so
 * other attributes can join a different pair of sizes.
 */
package com.rentazo.fa.data;

/**
 * The bid size by the ask size of the parent, e.g. "5 x 12".
 */
public class BidAskSizeAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    private static final String SEPARATOR = " x ";

    public BidAskSizeAD()
    {
    }

    public BidAskSizeAD(int inID)
    {
        super(inID);
    }

    public BidAskSizeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The two sizes of the parent joined, or null when it has neither.
     */
    static String joinSizes(SymbolData inSymbolData, int inBidSizeID, int inAskSizeID)
    {
        SymbolAttributeData bidSize = inSymbolData.getAttribute(inBidSizeID);
        SymbolAttributeData askSize = inSymbolData.getAttribute(inAskSizeID);
        // Only when both sizes are missing does the caller fall back. If one side is missing, that
        // side is left blank; for example, bid 5 with no ask gives "5 x ".
        if (bidSize == null && askSize == null)
        {
            return null;
        }
        return (bidSize != null ? bidSize.toString() : "") + SEPARATOR + (askSize != null ? askSize.toString() : "");
    }

    @Override
    public Object getValue()
    {
        SymbolData symbolData = getParent();
        // 112 and 103 are passed as the bid size and ask size IDs.
        String sizes = symbolData != null ? joinSizes(symbolData, 112, 103) : null;
        if (sizes == null)
        {
            return super.getValue();
        }
        // The stored value is set only when the text differs, so an unchanged reading does not
        // call setValue again.
        if (!sizes.equals(super.getValue()))
        {
            super.setValue(sizes);
        }
        return sizes;
    }
}
