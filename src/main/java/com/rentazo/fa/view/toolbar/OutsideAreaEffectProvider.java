/*
 * Supplies a component together with an outside width and height.
 */
package com.rentazo.fa.view.toolbar;

import javax.swing.JComponent;

public interface OutsideAreaEffectProvider {
    public int getOutsideWidth();

    public int getOutsideHeight();

    public JComponent getComponent();
}
