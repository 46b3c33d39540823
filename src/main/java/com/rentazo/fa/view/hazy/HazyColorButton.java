package com.rentazo.fa.view.hazy;

import com.rentazo.fa.view.common.ui.NColorChooserButton;

/**
 * Colour button for the hazy order colours, which are see-through: its chooser lets the user set
 * the colour's transparency too.
 */
public class HazyColorButton extends NColorChooserButton {

    public HazyColorButton() {
        super();
        setAllowTransparency(true);
    }
}
