/*
 * Derives a start-of-day position as an integer from three long fields of the order message. The
 * first field supplies the base and the other two are each subtracted from it. A component returns
 * that integer directly. A composite sums its orders through getSummaryValue, except a pairs head,
 * which gets a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

/**
 * Calculates the Start of Day Position field.
 */
public class StartOfDayPositionCalculator extends AbstractCalculator
{
    /**
     * Calculates the Start of Day Position field for a single execution report.
     */
	@Override
	public CalculatorValue calculateComponentValue(final TMField id, final CalculatorProvider data)
    {
        return CalculatorValues.integerValue(id, startOfDayPosition(data));
    }

    /**
     * Calculates the Start of Day Position field for a composite; pairs heads have no value.
     */
	@Override
	public CalculatorValue calculateCompositeValue(final TMField fid, final Composite data)
    {
        if (data.isHeadFor(Multileg.PAIRS))
        {
            return CalculatorValues.nullValue(fid);
        }
        return getSummaryValue(fid, data.getOrders());
    }

    /**
     * Static so other calculators can reuse it; startOfDayPlValue in the P&L calculator multiplies
     * by this result. An absent field counts as zero, so a message with none of the three yields
     * 0. Example: 500 in 24853, 120 in 24855 and 30 in 24854 gives 500 - 120 - 30 = 350.
     */
    public static int startOfDayPosition(final CalculatorProvider data)
    {
        int startOfDayPosition = 0;
        final OrderMessage mess = data.getOrderMessage();
        OEFieldLong fld = mess.getLong(24853);
        if (fld != null)
        {
			startOfDayPosition = fld.getInteger();
        }
        fld = mess.getLong(24855);
        if (fld != null)
        {
			startOfDayPosition -= fld.getInteger();
        }
        fld = mess.getLong(24854);
        if (fld != null)
        {
			startOfDayPosition -= fld.getInteger();
        }
        return startOfDayPosition;
    }
}
