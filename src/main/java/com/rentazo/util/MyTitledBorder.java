package com.rentazo.util;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * The titled border PanelBorderDisplayer puts on panels to show the layout, so that it can tell
 * its own borders apart when it takes them off again.
 */
public class MyTitledBorder extends TitledBorder {

    private static final long serialVersionUID = 1L;

    public MyTitledBorder(Border border, String title) {
        super(border, title);
    }
}
