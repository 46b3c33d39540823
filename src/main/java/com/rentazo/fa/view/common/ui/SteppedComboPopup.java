package com.rentazo.fa.view.common.ui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Combo box popup as wide as the SteppedComboBox's popup size, which may be wider than the box,
 * so long entries are shown whole.
 */
class SteppedComboPopup extends BasicComboPopup {

    private final SteppedComboBox steppedComboBox;

    SteppedComboPopup(SteppedComboBox comboBox) {
        super(comboBox);
        this.steppedComboBox = comboBox;
    }

    @Override
    protected Rectangle computePopupBounds(int px, int py, int pw, int ph) {
        Dimension popupSize = steppedComboBox.getPopupSize();
        return super.computePopupBounds(px, py, Math.max(pw, popupSize.width), ph);
    }
}
