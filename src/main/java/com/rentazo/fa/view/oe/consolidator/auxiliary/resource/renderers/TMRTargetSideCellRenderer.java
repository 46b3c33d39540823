/*
 * Shows the row's side as text in cells for the field key "CONSOLIDATED_FIELD-61738", ignoring the
 * cell's own value except for a null check. The side code comes from the inherited getSide, which
 * reads attribute 26. That code is passed to OEFieldTradeType.getDisplayString with both flags
 * false.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers;

import com.google.common.base.Function;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.view.oe.consolidator.auxiliary.TypedCellRenderer;

/*
 * TMTradeTypeSharesCellRenderer extension for rebalance
 *
 */

public class TMRTargetSideCellRenderer extends TMTradeTypeSharesCellRenderer {

    public TMRTargetSideCellRenderer(String fieldIDStr, TypedCellRenderer<SingleOrderAction> displayProvider) {
        super("CONSOLIDATED_FIELD-61738", displayProvider);
    }

    /**
     * A null entry yields an empty string even when the row has a side, so a cell shows text only
     * when its calculator value exists.
     */
    @Override
	public String getDisplayString(TypedCellRenderer<SingleOrderAction> displayProvider,
                                   CalculatorValue entryValue, int rowIndex, int modelColumnIndex) {
        String dispString = "";
        if(entryValue == null){
            return dispString;
        } else {

            int side = getSide(rowIndex, displayProvider);
            dispString = OEFieldTradeType.getDisplayString(false, false, side);
            return dispString;
        }
    }

    /**
     * Factory used during column setup; each call builds a new renderer for the given display
     * provider.
     */
    public static Function<TypedCellRenderer<SingleOrderAction>, TMRTargetSideCellRenderer> tmr_targetSideRenderer = new Function<TypedCellRenderer<SingleOrderAction>, TMRTargetSideCellRenderer>(){
        public TMRTargetSideCellRenderer apply(TypedCellRenderer<SingleOrderAction> displayProvider){
            return 	new TMRTargetSideCellRenderer("CONSOLIDATED_FIELD-61738", displayProvider);
        }
    };
}
