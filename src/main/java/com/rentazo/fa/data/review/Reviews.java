package com.rentazo.fa.data.review;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

/**
 * The review state of orders, kept in their reviewed flag (field 1338), and whether the Trade
 * Manager lets the user review them.
 */
public final class Reviews
{
    /** The Trade Manager's "Reviewed" column. */
    public static final TMField REVIEW_FID = TMFields.getFieldByIntegerKey(1338);

    private Reviews()
    {
    }

    /**
     * Reviewing in the Trade Manager is on when the brand bundle sets the isReviewEnabled flag.
     */
    public static boolean isReviewEnabled()
    {
        return CompanyBrand.booleanValue("isReviewEnabled");
    }

    /**
     * @return true when at least one of the orders is flagged reviewed
     */
    public static boolean hasReviewed(Iterable<OrderCalculatorProvider> orders)
    {
        return hasReviewState(orders, true);
    }

    /**
     * @return true when at least one of the orders is flagged not reviewed
     */
    public static boolean hasUnreviewed(Iterable<OrderCalculatorProvider> orders)
    {
        return hasReviewState(orders, false);
    }

    /**
     * Orders without the reviewed flag count as neither reviewed nor unreviewed.
     */
    private static boolean hasReviewState(Iterable<OrderCalculatorProvider> orders, boolean reviewed)
    {
        if (orders == null)
        {
            return false;
        }
        for (OrderCalculatorProvider order : orders)
        {
            OEFieldBoolean field = order.getOEFieldBoolean(1338);
            if (field != null && field.getBoolean() == reviewed)
            {
                return true;
            }
        }
        return false;
    }
}
