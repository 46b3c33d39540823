/*
 * Supplies tooltip lines for trader action description cells. isValidColumn limits the tooltip to
 * the column for field 38162. getFieldList reads that field from the row's tree node or, for track
 * table cells without a node, from the row's message. It turns the field's JSON into description
 * text, falling back to the raw JSON. splitParametersForPopupTooltip then breaks that text at
 * commas into one HTML label per part for the popup.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.tm.calculator.field.TraderActionInfoCalculator;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.tm.track.TrackTableColumnValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.JLabel;

public class TMTraderActionDescriptionTooltipRenderer extends AbstractToolTipTMRenderer {

    /**
     * Holds the table's parent view when it is a TradeManagerView; otherwise it stays null.
     */
    TradeManagerView tmParentView = null;

    public TMTraderActionDescriptionTooltipRenderer(TMTable displayProvider) {
        super(displayProvider);
        // Set because every tooltip line built below is wrapped in html tags.
        usesHTML = true;

        View parentView = tmTable.getParentView();
        if (parentView instanceof TradeManagerView) {
            tmParentView = (TradeManagerView) parentView;
        }
    }

    @Override
    public List<String> getFieldList(Object cellValue) {
        List<String> returnList = new ArrayList<>();

        if (cellValue != null) {
            OEField oeField;

            // The cell value must be a ColumnValue, or this cast throws ClassCastException.
            TreeTableNode node = ((ColumnValue) cellValue).getTreeTableNode();
            oeField = null;
            // 38162: trader action info field
            if (node != null) {
                oeField = node.findOEField(38162);
            } else if (cellValue instanceof TrackTableColumnValue) {
                oeField = ((TrackTableColumnValue) cellValue).getMessage().getOEField(38162);
            }

            // A field that is not an OEFieldString, or a missing field, gives an empty list and so
            // no tooltip.
            if( oeField != null && oeField instanceof OEFieldString ) {
                String jsonText = ((OEFieldString) oeField).getDataAsString();
                String tooltipStr = TraderActionInfoCalculator.getDescriptionFieldTooltip(jsonText);
                // When no description can be built from the JSON, the raw JSON text is shown
                // instead.
                if( tooltipStr != null && !tooltipStr.isEmpty() ) {
                    returnList.add(tooltipStr);
                } else {
                    returnList.add(jsonText);
                }
            }
        }

        return returnList;
    }

    @Override
    public boolean isValidColumn(Object cellValue) {
        if (cellValue instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) cellValue;
            TMField id = columnValue.getField();
            // Cells of any other field, and values that are not ColumnValue, get no tooltip.
            if( id.getID() == 38162 ) {
                return true;
            }
        }

        return false;
    }

    @Override
    public List<Object> splitParametersForPopupTooltip(String parametersText) {
        ArrayList<Object> lines = new ArrayList<>();

        if (parametersText != null && parametersText.length() > 0) {
            // For example, "a, b" yields two labels, "a" and "b"; null or empty text yields no
            // labels.
            for( String param : parametersText.split(",")) {
                JLabel label = new JLabel("<html>" + param.trim() +"</html>");
                lines.add( label );
            }
        }

        return lines;
    }

    @Override
    protected String getCellTitle() {
        // A null title leaves the tooltip without a heading line.
        return null;
    }

    /**
     * Factory that builds one renderer for a given table.
     */
    public static final Function<TMTable, TMTraderActionDescriptionTooltipRenderer> traderActionDescriptionTooltipRenderer = displayProvider -> new TMTraderActionDescriptionTooltipRenderer(displayProvider);
}
