/*
 * Reports whether orders have been reviewed, based on boolean order field 1338. A single provider
 * yields a boolean value, while a composite yields the localized YES or NO string. A composite
 * with targets combines the review states of its orders. Otherwise the first order decides, and a
 * composite without orders is reported as NO.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.BooleanCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * Determines if an order has been reviewed.
 * 
 */
public final class ReviewCalculator extends AbstractCalculator {

    /**
     * The localized YES and NO texts are looked up once from the trade manager language bundle
     * when the class loads, and are shared by every instance.
     */
    static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    public static final String YES = STRINGS.getString("tm.confirm.yes");
    public static final String NO = STRINGS.getString("tm.confirm.no");

    public ReviewCalculator() {
        // empty
    }

    @Override
    public final CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        return new BooleanCalculatorValue(fid, isReviewed(message));
    }

    @Override
    public final CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // if there are target messages return composite review state otherwise
        // use the review state of the first order message.
        // If there are no order messages return not reviewed
        if (compositeProvider.hasTargets()) {
            // The combined state is built from the composite's orders even on this targets branch.
            return buildTargetValue(fid, compositeProvider.getOrders());
        }
        else if (!compositeProvider.hasOrders()) {
            return buildEntryValue(fid, false);
        }
        else {
            // Only the first order counts. Copying into a list gives indexed access, and this
            // branch is reached only when hasOrders is true.
            OrderMessage message = ImmutableList.copyOf(compositeProvider.getOrders()).get(0).getOrderMessage();
            return buildEntryValue(fid, isReviewed(message));
        }
    }

    private final CalculatorValue buildTargetValue(TMField fieldID, Iterable<OrderCalculatorProvider> orders) {
        boolean hasReviews = doesContainReviewState(orders, true);
        boolean hasUnreviewed = doesContainReviewState(orders, false);

        // Mixed states count as not reviewed: one reviewed and one unreviewed order give NO, only
        // reviewed give YES, only unreviewed give NO. If no order carries field 1338 the value is
        // empty.
        if (hasReviews && hasUnreviewed) {
            return CalculatorValues.stringValue(fieldID, ReviewCalculator.NO);
        }
        else if (hasReviews && !hasUnreviewed) {
            return CalculatorValues.stringValue(fieldID, ReviewCalculator.YES);
        }
        else if (!hasReviews && hasUnreviewed) {
            return CalculatorValues.stringValue(fieldID, ReviewCalculator.NO);
        }
        else {
            return CalculatorValues.nullValue(fieldID);
        }
    }

    /**
     * Returns true as soon as one entry has field 1338 equal to reviewState. Entries without the
     * field are skipped, so an empty or field-less iterable returns false.
     */
    private final boolean doesContainReviewState(Iterable<OrderCalculatorProvider> entries, boolean reviewState) {
        if (Iterables.isEmpty(entries)) {
            return false;
        }

        for (OrderCalculatorProvider entry : entries) {
            OEFieldBoolean bField = entry.getOEFieldBoolean(1338);
            if (bField == null) {
                continue;
            }

            if (bField.getBoolean() == reviewState) {
                return true;
            }
        }

        return false;
    }

    /**
     * A null message and a missing field 1338 both count as not reviewed, matching the NO shown
     * for a composite without orders.
     */
    private final boolean isReviewed(OrderMessage message) {
        if (message == null) {
            return false;
        }

        OEFieldBoolean bField = message.getBoolean(1338);
        if (bField == null) {
            return false;
        }

        return bField.getBoolean();
    }

    private static final CalculatorValue buildEntryValue(TMField fieldID, boolean reviewed) {
        return CalculatorValues.stringValue(fieldID, reviewed ? YES : NO);
    }
}
