package com.rentazo.fa.view.algoGenetics;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Table of the strategy editor's panels: an edit in progress is committed when the table loses
 * the focus (to an OK button, say), and rows are as high as the font needs.
 */
public class AGTable extends JTable {

    public AGTable(TableModel model) {
        super(model);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        setSurrendersFocusOnKeystroke(true);
        setFillsViewportHeight(true);
        setRowHeight(Math.max(getRowHeight(), getFontMetrics(getFont()).getHeight() + 4));
    }
}
