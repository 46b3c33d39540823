/*
 * Draws and edits spread symbols in an XTable column in one of two ways. With leg data, each row
 * shows the leg symbol at that row of the spread, or its symbol display for future options, and is
 * struck through across the cell when the row's subscribed symbol is expired. Otherwise the cell
 * text names a whole spread looked up in MultiLegSpreadMgr; it is struck through when expired or
 * in error, with its error text drawn after the line. Each render call sets the shared text,
 * isExpired and errorText fields that paint then reads.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpreadMgr;
import com.rentazo.fa.view.common.ui.NTextField;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.common.ui.xtable.XTableRenditor;
import com.rentazo.fa.view.common.ui.xtable.XTableRow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTable;
import javax.swing.SwingConstants;

// renders and edits multi-leg spread symbols, striking out expired or erroneous ones
public class MLSSymbolRenditor extends XTableRenditor {

    /**
     * Written by each render call and read by paint; one renderer instance serves every cell.
     */
    String text;
    boolean isExpired = true;
    String errorText = null;
    JTable table;
    boolean useLegData = false;
    Color errorForeground = Color.white;
    Color errorBackground = Color.red;
    NTextField textField;

    /**
     * Defaults to centred text using leg data.
     */
    public MLSSymbolRenditor() {
        this(SwingConstants.CENTER, true);
    }

    public MLSSymbolRenditor(int align, boolean useLegData) {
        super(align);
        this.useLegData = useLegData;

        textField = new NTextField();
        configureEditor(textField);
    }

    public Object getCellEditorValue() {
        return textField.getText();
    }

    /**
     * A spread value is reduced to the leg symbol at the edited row. getCellEditorValue returns
     * the edited string, not a spread.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

        if (value instanceof MultiLegSpread) {
            value = ((MultiLegSpread) value).getSymbol(row);
        }

        super.getTableCellEditorComponent(table, value, isSelected, row, column);

        textField.setText(value == null ? "" : value.toString());

        return textField;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        this.table = table;
        // Reset for every cell because the renderer is shared, so the initial true never reaches
        // paint.
        isExpired = false;
        errorText = null;

        if (useLegData) {

            if (value instanceof MultiLegSpread) {

                String symbol = ((MultiLegSpread) value).getSymbol(row);
                String symbolDisplay = (String) ((MultiLegSpread) value).getAttribute(row, "SymbolDisplay");
                value = symbol;

                // for future options, show the leg's symbol display instead of the symbol
                @SuppressWarnings({"unchecked"})
                XTableModel<? extends XTableRow> model = (XTableModel) table.getModel();

                rowObject = model.getRow(row);
                // In leg mode the table's rows must be MLSEditPanel.MLSEditRow, or this cast
                // fails.
                SymbolData sd = ((MLSEditPanel.MLSEditRow) rowObject).subscribedSymbolData;
                if (sd != null) {
                    if (sd.isFutureOption() && symbolDisplay != null && !symbolDisplay.isEmpty()) {
                        value = symbolDisplay;
                    }

                    isExpired = sd.isExpired();
                }
            }

            text = formatForRendering(value);

        } else {

            // flag the spread if it is expired or in error
            text = formatForRendering(value);
            MultiLegSpread spread = MultiLegSpreadMgr.getSpread(text);
            if (spread != null) {

                SymbolData sd = spread.getSyntheticSymbolData();
                if (sd != null) {
                    isExpired = sd.isExpired();
                }
                if (spread.isError()) {
                    errorText = spread.getErrorText();
                }
            }
        }

        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // Error colours are skipped for selected cells so the selection highlight stays visible.
        if (errorText != null && !isSelected) {
            c.setForeground(errorForeground);
            c.setBackground(errorBackground);
        }

        return c;
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);

        if (isExpired || errorText != null) {

            Color c = errorText != null ? getForeground() : Color.red;

            Graphics2D g2 = (Graphics2D) g;
            // The strike line runs from x=4 to the text width plus 5, or to the cell width minus 3
            // in leg mode, at half the height. Example: height 20 and text width 40 give a line
            // from (4,10) to (45,10), with error text at x=50 on baseline 18.
            int w = g2.getFontMetrics().stringWidth(text) + 5;

            if (useLegData) {
                w = getSize().width - 3;
            }

            int h = getSize().height / 2;

            g.setColor(c);
            g.drawLine(4, h, w, h);

            if (!useLegData && errorText != null) {
                g2.drawString(errorText, w + 5, 2 * h - 2);
            }
        }

    }
}
