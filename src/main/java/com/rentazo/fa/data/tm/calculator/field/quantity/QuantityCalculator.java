package com.rentazo.fa.data.tm.calculator.field.quantity;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multilegs;

import java.util.Collection;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;

/**
 * A quantity of an order or target. For the head of a multileg order the quantity is made from
 * its legs: each leg gives, through {@link #getMlsQuantityFunction()}, how much of the head its
 * own quantity stands for, and the head has as much as its shortest leg.
 */
public abstract class QuantityCalculator extends AbstractCalculator implements ToIntFunction<OrderMessage>
{

    /** How many heads a leg's original quantity stands for: its shares over its leg ratio. */
    final ToDoubleFunction<OrderMessage> mlsOriginalQuantity = QuantityCalculator::legHeads;

    /** How many heads the leaves of a leg stand for. */
    final ToDoubleFunction<OrderMessage> mlsLeavesFractionScaled =
            message -> legHeads(message) * fraction(Multilegs.legLeavesQtyMLS(message).orElse(0L), message);

    /** How many heads the fills of a leg complete. */
    final ToDoubleFunction<OrderMessage> mlsFillFractionComp =
            message -> legHeads(message) * fraction(Multilegs.legCumulativeQtyMLS(message).orElse(0L), message);

    /**
     * @return how a quantity of heads is cut to a whole number
     */
    abstract ClipDirection getClipDirection();

    /**
     * @return how many heads the quantity of a leg stands for; by default the leg's heads in the
     * part of its shares this calculator's quantity is
     */
    ToDoubleFunction<OrderMessage> getMlsQuantityFunction()
    {
        return message -> legHeads(message) * fraction(applyAsInt(message), message);
    }

    /**
     * @param field a field whose calculator is a quantity calculator
     * @param legs  the legs of a multileg order
     * @return the field's quantity of the head of the legs; 0 without legs or for another field
     */
    public static long mlsQuantity(TMField field, Collection<OrderMessage> legs)
    {
        Calculator calculator = field == null ? null : field.getCalculator();
        if (!(calculator instanceof QuantityCalculator) || legs.isEmpty())
        {
            return 0L;
        }
        QuantityCalculator quantityCalculator = (QuantityCalculator) calculator;
        double heads = legs.stream()
                .mapToDouble(quantityCalculator.getMlsQuantityFunction())
                .min()
                .orElse(0.0);
        return quantityCalculator.getClipDirection() == ClipDirection.DOWN ? (long) Math.floor(heads) : Math.round(heads);
    }

    /**
     * @return the heads of the leg's original quantity: the original head quantity it carries, or
     * its shares over its ratio
     */
    private static double legHeads(OrderMessage leg)
    {
        java.util.Optional<Long> original = Multilegs.legOriginalQtyMLS(leg);
        if (original.isPresent())
        {
            return original.get();
        }
        double ratio = Multilegs.legRatioMLS(leg).orElse(1.0);
        long shares = Multilegs.legSubmittedQtyMLS(leg).orElse(0L);
        return ratio == 0.0 ? 0.0 : shares / ratio;
    }

    /**
     * @return the part of the leg's submitted shares the quantity is
     */
    private static double fraction(long quantity, OrderMessage leg)
    {
        long shares = Multilegs.legSubmittedQtyMLS(leg).orElse(0L);
        return shares == 0L ? 0.0 : (double) quantity / shares;
    }
}
