/*
 * Concrete renderer for SingleOrderAction rows. Text comes from the value's toString, the
 * provider's foreground is kept, backgrounds are striped by row parity, and specialized columns
 * get a one-pixel outline.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers;

import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.view.oe.consolidator.auxiliary.TypedCellRenderer;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class AttributeRenderer extends AbstractAuxiliaryRenderer<SingleOrderAction>
{

    public AttributeRenderer(TypedCellRenderer<SingleOrderAction> displayProvider)
    {
        super(displayProvider);
    }

    @Override
    public Color getBackgroundDisplayColor(Color initialColor, Color alternateColor,
            final TypedCellRenderer<SingleOrderAction> displayProvider, CalculatorValue value, int rowIndex, int modelColumnIndex,
            boolean isSelected)
    {
        // Even rows keep the base color and odd rows use 95% of it, so (240, 240, 240) becomes
        // (228, 228, 228). alternateColor and isSelected are not used, since the base class
        // applies selection shading afterwards.
        initialColor = ((rowIndex % 2) == 0) ? initialColor : getLighter(initialColor, COLOR_FACTOR);
        return initialColor;
    }

    @Override
    public Border getCellBorder(Color backgroundColor, final TypedCellRenderer<SingleOrderAction> displayProvider,
            final CalculatorValue value, int row, int modelColumnIndex, boolean isSelected)
    {
        Border border = null;
        Color borderColor = backgroundColor;

        // Specialized columns get a one-pixel matte border, brighter than the background when
        // selected and darker otherwise. A border is always returned, so the base class's no-focus
        // fallback is never reached for these cells.
        if (displayProvider.isSpecializedColumn(modelColumnIndex))
        {
            borderColor = (isSelected) ? borderColor.brighter() : borderColor.darker();
            border = BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor);
        }
        else
        {
            // Empty border of the same width as the matte border
            border = BorderFactory.createEmptyBorder(1, 1, 1, 1);
        }

        return border;
    }

    @Override
    public String getDisplayString(final TypedCellRenderer<SingleOrderAction> displayProvider, final CalculatorValue value, int row,
            int modelColumnIndex)
    {
        // Null or empty values, as judged by CalculatorValues.isNullOrEmpty, show as empty text.
        if (!CalculatorValues.isNullOrEmpty(value))
        {
            return value.toString();
        }
        return EMPTY;
    }

    @Override
    public Color getForegroundDisplayColor(Color initialColor, final TypedCellRenderer<SingleOrderAction> displayProvider,
            final CalculatorValue value, int row, int modelColumnIndex, boolean isSelected)
    {
        // The foreground stays as the provider gave it; the base class applies the disabled and
        // selection adjustments afterwards.
        return initialColor;
    }

}
