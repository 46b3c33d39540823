/*
 * A basic combo box UI whose popup is a SteppedComboPopup; because createPopup casts, it may only
 * be installed on a SteppedComboBox.
 */
package com.rentazo.fa.view.common.ui;

import javax.swing.plaf.basic.BasicComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;

class SteppedComboBoxUI extends BasicComboBoxUI
{
    protected ComboPopup createPopup()
    {
        SteppedComboPopup popup = new SteppedComboPopup((SteppedComboBox)comboBox);
        popup.getAccessibleContext().setAccessibleParent(comboBox);

        return popup;
    }
}
