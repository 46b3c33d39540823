package com.rentazo.fa.event.mm;

import java.util.EventObject;

/**
 * Asks the montage to select an order: the top one or the next one, on the bid or the ask side.
 */
public class SelectMMOrderEvent extends EventObject
{

    private final boolean selectNext;
    private final boolean sellSide;

    public SelectMMOrderEvent(Object source, boolean selectNext, boolean sellSide)
    {
        super(source);
        this.selectNext = selectNext;
        this.sellSide = sellSide;
    }

    public boolean isSelectNext()
    {
        return selectNext;
    }

    public boolean isSellSide()
    {
        return sellSide;
    }
}
