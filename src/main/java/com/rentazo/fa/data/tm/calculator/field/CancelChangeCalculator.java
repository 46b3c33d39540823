/*
 * Decides, for each order row or group, whether a pending order may be canceled or changed right
 * now, and returns a boolean value for the field. The field ID picks the action.
 * isPendingAndActionable first requires the pending state, then hands off to canCancel or canEdit,
 * and both of those also require that the pending request was not rejected. A group with one entry
 * goes through the single-order path. A larger group reports true as soon as any entry qualifies.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

/**
 * Calculator to determine if orders can be canceled or edited.
 */
public class CancelChangeCalculator
        extends AbstractCalculator {
    /**
     * Which permission is being asked about, chosen from the field ID in both calculate methods.
     */
    public enum PendingAction {
        CANCEL, // cancel
        CHANGE  // edit/change
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        // field 65528 asks for the cancel action, any other field for the change action
        PendingAction pendingAction = (fid.getID() == 65528)
                ? PendingAction.CANCEL
                : PendingAction.CHANGE;
        boolean isPendingAndActionable = isPendingAndActionable(calculatorProvider, pendingAction);
        // Legs of an MLS multileg order report false, even when the order itself is pending and
        // actionable.
        boolean isMLSLeg = Multileg.isMLS(calculatorProvider.getOrderMessage());
        return CalculatorValues.valueOf(fid, isPendingAndActionable && !isMLSLeg);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // Targets are used instead of orders whenever the group has any.
        Iterable<? extends AbstractCalculatorProvider> entries = compositeProvider.hasTargets()
                                ? compositeProvider.getTargets()
                                : compositeProvider.getOrders();
        // A single entry goes through the component path, so it also gets the MLS leg check, which
        // the loop below does not apply.
        if (Iterables.size(entries) == 1) {
            return calculateComponentValue(fid, entries.iterator().next());
        }
        PendingAction pendingAction = (fid.getID() == 65528)
                                ? PendingAction.CANCEL
                                : PendingAction.CHANGE;
        boolean isPendingAndActionable = false;
        // Stops at the first entry that qualifies; an empty group leaves the result false.
        for (AbstractCalculatorProvider entry : entries) {
            isPendingAndActionable = isPendingAndActionable(entry, pendingAction);
            if (isPendingAndActionable) {
                break;
            }
        }
        return CalculatorValues.valueOf(fid, isPendingAndActionable);
    }

    /**
     * An order that is not pending is never actionable; for a pending order the answer comes from
     * canCancel or canEdit, depending on the action.
     */
    public static boolean isPendingAndActionable(CalculatorProvider calculatorProvider, PendingAction pendingAction) {
        OrderMessage message = calculatorProvider.getOrderMessage();
        boolean isPending = PendingCalculators.isPending(message);
        if (!isPending) {
            return false;
        }
        switch (pendingAction) {
        case CANCEL:
            return canCancel(message);
        case CHANGE:
            return canEdit(message);
        default:
            break;
        }
        return false;
    }

    /**
     * A cancel needs three things: the message's own cancel flag, no dark pool observer field, and
     * a request that is not pending-rejected. If any one fails, the result is false.
     */
    static boolean canCancel(final OrderMessage message) {
        final boolean canCancel = message.canCancel();
        // check for DARK POOL //
        final boolean hasNoDarkPoolObserver = !hasDarkPoolObserver(message);
        final boolean isNotRejected = isNotRejected(message);
        return hasNoDarkPoolObserver && isNotRejected && canCancel;
    }

    static boolean canEdit(final OrderMessage message) {
        final boolean canEdit = message.canEdit();
        final boolean isNotRejected = isNotRejected(message);
        return canEdit && isNotRejected;
    }

    static boolean isNotRejected(OrderMessage message){
    	return !PendingCalculators.isPendingRejected(message);
    }

    /**
     * Only the presence of field 790 counts; its value is never read.
     */
    public static boolean hasDarkPoolObserver(final OrderMessage transport) {
		if (transport.findField(790) != null) {
			return true;
		}
        return false;
    }
}
