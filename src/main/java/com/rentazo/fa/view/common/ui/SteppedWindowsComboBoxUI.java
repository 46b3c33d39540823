package com.rentazo.fa.view.common.ui;

import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

/**
 * Windows counterpart of SteppedComboBoxUI. SteppedComboBox loads it by name and creates it
 * through its no-arg constructor. Its base is the basic UI, which every JDK has: the Windows
 * combo box UI ships only in the JDKs built for Windows.
 */
public class SteppedWindowsComboBoxUI extends BasicComboBoxUI
{
    protected ComboPopup createPopup()
    {
        SteppedComboPopup popup = new SteppedComboPopup((SteppedComboBox)comboBox);
        popup.getAccessibleContext().setAccessibleParent(comboBox);

        return popup;
    }
}
