/*
 * Colours and labels cells for the field key "CONSOLIDATED_FIELD-65035" from the sign of the
 * cell's integer and a side code taken from the row's attributes. The static
 * getBackgroundDisplayColor and getSide are also called by TMTradeTypeSharesCellRenderer, so
 * changing them changes that renderer's colours too. The instance override fetches the row's
 * SingleOrderAction through the display provider and shades odd rows. In specialized columns it
 * then replaces the colour and sets a border.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers;

import com.google.common.base.Function;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.BaseRebalanceDialog;
import com.rentazo.fa.view.oe.consolidator.auxiliary.TypedCellRenderer;
import com.rentazo.fa.view.oe.consolidator.auxiliary.position.RebalanceTable;
import com.rentazo.util.Util;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 *
 * TMTradeTypeSharesCellRenderer extension to set different color based on
 * the shares value and the side.
 *
 */

public class TMEndingSharesCellRenderer extends TMTradeTypeSharesCellRenderer {

	public TMEndingSharesCellRenderer(String fieldIDStr, TypedCellRenderer<SingleOrderAction> displayProvider) {
		super("CONSOLIDATED_FIELD-65035", displayProvider);
	}

	/**
	 * Positive values are green and zero is white. A negative value is coloured by its side code:
	 * 1 or 99 gives green, 2 gives red, and 3 or any other code gives yellow. For example, -100
	 * with side 2 is red.
	 */
	public static Color getBackgroundDisplayColor(PluginAttributes attributes, int intVal, boolean isTMRebalanceTable) {

		Color retval = Color.WHITE;

			if(intVal > 0){
					retval = Color.GREEN;
			} else if(intVal == 0){
					retval = Color.WHITE;
			} else {
				retval = Color.YELLOW;
				int side = getSide(attributes, isTMRebalanceTable);
				switch (side) {
					case 1:
							retval = Color.GREEN;
							break;
					case 2:
							retval = Color.RED;
							break;
					case 3:
							retval = Color.YELLOW;
							break;
					case 99:
						retval = Color.GREEN;
						break;


				}
			}
        return retval;
	}

	/**
	 * If attribute 61738 holds a negative integer, the result is 3 when ending shares are negative
	 * and that stored value otherwise. Failing that, negative ending shares give 3, or on a
	 * RebalanceTable the value of attribute 26 when it is 2 or 3. Every other case returns 0,
	 * positive ending shares included.
	 */
	public static int getSide(PluginAttributes attributes, boolean isTMRebalanceTable){
		int retval = 0;

        int endingShares = BaseRebalanceDialog.getEndingShares(attributes);
        Object obj = attributes.get(61738);  // see if we've already saved it
        if ((obj instanceof  IntegerAttribute) && ((IntegerAttribute) obj).getInteger() < 0) {
            if (endingShares < 0) {
                retval = 3;
            } else {
                retval = ((IntegerAttribute) obj).getInteger();
            }
        } else if (endingShares < 0) {
            retval = 3;
            if (isTMRebalanceTable) {
                // On a RebalanceTable with negative ending shares, attribute 26 must be present
                // and be an IntegerAttribute. Otherwise this cast or getInteger throws.
                IntegerAttribute iattr = (IntegerAttribute)attributes.get(26);
                int ttype = iattr.getInteger();
                if (ttype == 3 || ttype== 2)
                    retval = ttype;
            }
        } else if (endingShares ==0) {
            retval = 0;
        }
		return retval;
	}


	/**
	 * The display provider must return a non-null row for rowIndex. Unlike the superclass, this
	 * override recolours every specialized column without checking which field the column shows.
	 */
	@Override
	public Color getBackgroundDisplayColor(Color initialColor, Color alternateColor,
                                           TypedCellRenderer<SingleOrderAction> displayProvider, CalculatorValue value, int rowIndex, int modelColumnIndex, boolean isSelected) {
		SingleOrderAction action = displayProvider.getRowData(rowIndex);
		PluginAttributes attributes = action.getAttributes();
        // alternate rows are shaded
		initialColor = rowIndex % 2 == 0 ? initialColor : getLighter(initialColor, COLOR_FACTOR);

		if (value != null &&
		    displayProvider.isSpecializedColumn(modelColumnIndex)) {
			boolean isTMRebalanceTable = displayProvider instanceof RebalanceTable;
			// In specialized columns the cell value's integer must be non-null.
			initialColor = getBackgroundDisplayColor(attributes, value.getInteger().intValue(), isTMRebalanceTable);

			// Hilight the row a little better when making good selection.
			Color borderColor = isSelected ? initialColor : initialColor.darker();
			setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, borderColor));
		}
		return initialColor;
	}

	/**
	 * A null entry shows as an empty string; any other entry shows its toString text unchanged.
	 */
	@Override
	public String getDisplayString(TypedCellRenderer<SingleOrderAction> displayProvider,
                                   CalculatorValue entryValue, int rowIndex, int modelColumnIndex) {
		if(entryValue == null){
			return "";
		} else {

			String retval =  entryValue.toString();
			if (retval.contains("("))
				;
			if (rowIndex == 0 || rowIndex == 1) {
				if (modelColumnIndex == 18 || modelColumnIndex == 19)
					Util.debug("returning: " +retval);
			}
			return retval;
		}
	}

	/**
	 * Replaces the superclass lookup of attribute 26 with the static rule above, which takes
	 * ending shares and attribute 61738 into account.
	 */
	@Override
	protected int getSide(int rowIndex, TypedCellRenderer<SingleOrderAction> displayProvider) {
		SingleOrderAction action = displayProvider.getRowData(rowIndex);
		PluginAttributes attributes = action.getAttributes();
		boolean isTMRebalanceTable = displayProvider instanceof RebalanceTable;
		return getSide(attributes, isTMRebalanceTable);
	}

	/**
	 * Factory used during column setup; each call builds a new renderer bound to the given display
	 * provider.
	 */
	public static Function<TypedCellRenderer<SingleOrderAction>, TMEndingSharesCellRenderer> tTypeSharesRenderer = new Function<TypedCellRenderer<SingleOrderAction>, TMEndingSharesCellRenderer>(){
		public TMEndingSharesCellRenderer apply(TypedCellRenderer<SingleOrderAction> displayProvider){
			return 	new TMEndingSharesCellRenderer("CONSOLIDATED_FIELD-65035",
										   displayProvider);
		}
	};

}
