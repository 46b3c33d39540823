/*
 * Specializes the trade type shares renderer for the field key "CONSOLIDATED_FIELD-65036", leaving
 * all colour and text behaviour to the superclass.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource.renderers;

import com.google.common.base.Function;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.view.oe.consolidator.auxiliary.TypedCellRenderer;

/*
 * TMTradeTypeSharesCellRenderer extension for rebalance
 *
 */

public class TMDeltaSharesCellRenderer extends TMTradeTypeSharesCellRenderer {

    public TMDeltaSharesCellRenderer(String fieldIDStr, TypedCellRenderer<SingleOrderAction> displayProvider) {
        super("CONSOLIDATED_FIELD-65036", displayProvider);
    }

    /**
     * This Guava Function is handed to column setup. Each apply call builds a new renderer for the
     * given display provider, so separate tables never share one instance.
     */
    public static Function<TypedCellRenderer<SingleOrderAction>, TMDeltaSharesCellRenderer> deltaSharesRenderer = new Function<TypedCellRenderer<SingleOrderAction>, TMDeltaSharesCellRenderer>() {
        public TMDeltaSharesCellRenderer apply(TypedCellRenderer<SingleOrderAction> displayProvider){
            return 	new TMDeltaSharesCellRenderer("CONSOLIDATED_FIELD-65036", displayProvider);
        }
    };
}
