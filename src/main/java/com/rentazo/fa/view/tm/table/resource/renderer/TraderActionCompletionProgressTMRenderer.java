/*
 * Progress renderer for trader action completion that draws its bar in a fixed light blue, with a
 * factory that builds one renderer per table.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.Color;
import java.util.function.Function;

public class TraderActionCompletionProgressTMRenderer extends ProgressTMRenderer{

    private static final long serialVersionUID = -7593211760197702332L;

    /**
     * Light blue returned by getBarColor; the RGB value is (90,190,225).
     */
    private final Color blueOverlayColor = new Color(90,190,225);

    public TraderActionCompletionProgressTMRenderer(TMTable displayProvider) {
        super(displayProvider);
    }

    @Override
    protected Color getBarColor() {
        return blueOverlayColor;
    }


    public static final Function<TMTable, TraderActionCompletionProgressTMRenderer> traderActionCompletionProgressRenderer = 
        displayProvider -> new TraderActionCompletionProgressTMRenderer(displayProvider);
}
