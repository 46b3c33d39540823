/*
 * Callback interface that receives the color chooser button when a color is selected.
 */
package com.rentazo.fa.view.ioi.preferences;

import com.rentazo.fa.view.common.ui.NColorChooserButton;

public interface ColorSelectListener {

    public void colorSelected(NColorChooserButton button);
}
