/*
 * Declares what a typed table cell renderer asks of its host to color cells. It covers colors by
 * cell, row, side and key, and status colors for a row object of type T with a caller-supplied
 * fallback. It also covers conditional color rules at cell and row level, and field lookup by view
 * or model column index.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.tm.preferences.ConditionalColor;
import com.rentazo.fa.view.tm.preferences.DViewColor;

import java.awt.Color;
import java.util.List;

public interface TypedCellRenderer<T> {
    Color getTargetStatusColor(T rebalanceQuote, Color defaultColor);

    Color getTargetStatusForeColor(T rebalanceQuote, Color defaultColor);

    T getRowData(int row);

    Color getBGColor(int column, int row);

    Color getAltColor(int column, int row);

    Color getFGColor(int column, int row);

    Color getSideColor(int row);

    Color getSideForeColor(int row);

    Color getOEForeColor(int row);

    Color getColorByKey(DViewColor.ColorKey colorKey);

    List<ConditionalColor> getCellTableConditionalColors();

    List<ConditionalColor> getRowTableConditionalColors();

    boolean isSpecializedColumn(int targetCol);

    int getHighlightColumnIndex();

    TMField getFieldByViewIndex(int col);

    TMField getFieldByModelIndex(int col);
}
