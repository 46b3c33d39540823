/*
 * Gives the spread actions their dialog owner, target spread and event view id.
 */
package com.rentazo.fa.view.oe.mls;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MultiLegSpread;

import javax.swing.JComponent;

public interface MLSActionParent
{
    public JComponent getParentComponent();

    public MultiLegSpread getSpread();

    public int getMLSManagerViewId();

}
