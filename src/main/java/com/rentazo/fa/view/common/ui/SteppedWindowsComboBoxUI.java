package com.rentazo.fa.view.common.ui;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import javax.swing.plaf.basic.ComboPopup;

/**
 * Windows counterpart of SteppedComboBoxUI. SteppedComboBox loads it by name and creates it
 * through its no-arg constructor.
 */
public class SteppedWindowsComboBoxUI extends WindowsComboBoxUI
{
    protected ComboPopup createPopup()
    {
        SteppedComboPopup popup = new SteppedComboPopup((SteppedComboBox)comboBox);
        popup.getAccessibleContext().setAccessibleParent(comboBox);

        return popup;
    }
}
