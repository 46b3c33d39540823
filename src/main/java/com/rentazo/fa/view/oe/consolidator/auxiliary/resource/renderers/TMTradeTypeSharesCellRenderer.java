/*
 * Renders shares columns on top of AttributeRenderer, using a display provider and a TMField
 * resolved from a string key when the renderer is built. Odd rows are shaded by COLOR_FACTOR. In
 * specialized columns, the column whose field is this renderer's field takes its colour from
 * TMEndingSharesCellRenderer.getBackgroundDisplayColor, and every specialized column gets a
 * one-pixel matte border. Subclasses change the key and override the display string, colour or
 * side lookup.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers;

import com.google.common.base.Function;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.oe.consolidator.auxiliary.TypedCellRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalanceTable;
import com.rentazo.util.Util;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 *
 * A cell-renderer used for Trade Type Shares columns
 *
 */

public class TMTradeTypeSharesCellRenderer extends AttributeRenderer {

	/**
	 * Per-channel scale for odd rows: 0.95 turns a channel of 200 into 190.
	 */
	protected static final float COLOR_FACTOR = 0.95f;
	/**
	 * This field is compared with == against the field the provider reports for a model column, so
	 * it must be the same instance that lookup returns.
	 */
	private TMField fieldID;

	public TMTradeTypeSharesCellRenderer(String fieldIDStr, TypedCellRenderer<SingleOrderAction> displayProvider) {
		super(displayProvider);
		fieldID = TMFields.getFieldByStringKey(fieldIDStr);
	}

	@Override
	public Color getBackgroundDisplayColor(Color initialColor, Color alternateColor,
                                           TypedCellRenderer<SingleOrderAction> displayProvider, CalculatorValue value, int rowIndex, int modelColumnIndex, boolean isSelected) {

        // alternate rows are shaded
        initialColor = rowIndex % 2 == 0 ? initialColor : getLighter(initialColor, COLOR_FACTOR);
        // A null value gets only the odd-row shading, with no recolouring and no border.
        if (value == null) {
            return initialColor;
        }
		if (displayProvider.isSpecializedColumn(modelColumnIndex)) {
            if (displayProvider.getFieldByModelIndex(modelColumnIndex) == fieldID){
    			SingleOrderAction action = displayProvider.getRowData(rowIndex);
    			PluginAttributes attributes = action.getAttributes();
    			boolean isTMRebalanceTable = displayProvider instanceof RebalanceTable;
    			// The value's integer must be non-null here. A positive count is green, zero
    			// white, and a negative count is coloured by its side code.
    			initialColor = TMEndingSharesCellRenderer.getBackgroundDisplayColor(attributes, value.getInteger().intValue(), isTMRebalanceTable);
            }
			// Hilight the row a little better when making a good selection.
			Color borderColor = isSelected ? initialColor : initialColor.darker();
			setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor));
		}
		return initialColor;
	}

	@Override
	public String getDisplayString(TypedCellRenderer<SingleOrderAction> displayProvider, CalculatorValue value, int rowIndex, int modelColumnIndex) {
		// A null value shows as an empty string; anything else shows its toString text.
		String dispString = value == null ? "" : value.toString();
		if (rowIndex == 0 || rowIndex == 1)
			if (modelColumnIndex == 18 || modelColumnIndex == 19)
				Util.debug("displayString = : "  + dispString);
		return dispString;
	}

	/**
	 * Returns the integer in attribute 26. When the row has no attributes, or that attribute is
	 * missing or not an IntegerAttribute, it returns 0. The row itself must be non-null.
	 */
	protected int getSide(int rowIndex, TypedCellRenderer<SingleOrderAction> displayProvider) {
		SingleOrderAction action = displayProvider.getRowData(rowIndex);
		PluginAttributes attributes = action.getAttributes();
		int retval = 0;
		if (attributes != null) {
			Object obj = attributes.get(26);
			if (obj instanceof  IntegerAttribute)
				retval = ((IntegerAttribute)obj).getInteger();
		}
		return retval;
	}

	/**
	 * The default factory binds the key "CONSOLIDATED_FIELD-22" and builds a fresh renderer for
	 * each display provider passed in.
	 */
	public static Function<TypedCellRenderer<SingleOrderAction>, TMTradeTypeSharesCellRenderer> tTypeSharesRenderer = new Function<TypedCellRenderer<SingleOrderAction>, TMTradeTypeSharesCellRenderer>() {
    	public TMTradeTypeSharesCellRenderer apply(TypedCellRenderer<SingleOrderAction> displayProvider){
        	return 	new TMTradeTypeSharesCellRenderer("CONSOLIDATED_FIELD-22", displayProvider);
    	}
	};

}
