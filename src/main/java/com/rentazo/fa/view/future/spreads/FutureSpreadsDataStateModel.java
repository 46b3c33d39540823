/*
 * Symbol view property model for a FutureSpreadsView that passes true to its base constructor and
 * keeps the view.
 */
package com.rentazo.fa.view.future.spreads;

import com.rentazo.fa.view.toolbar.selection.DefaultSymbolViewPropertyModel;

public class FutureSpreadsDataStateModel extends DefaultSymbolViewPropertyModel
{
    private final FutureSpreadsView parent;

    public FutureSpreadsDataStateModel(FutureSpreadsView parent)
    {
        super(true);
        this.parent = parent;
    }

}
