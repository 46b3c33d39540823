package com.rentazo.fa.view.gridtable;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * Text editor that a grid table cell shows in place of its value while the value is typed; the
 * grid component seeds it, selects its text and reads it back.
 */
public class NGridTableStringCellEditor extends JTextField {

    public NGridTableStringCellEditor() {
        super();
        setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    }
}
