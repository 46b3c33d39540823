package com.rentazo.fa.event.qw;

import java.awt.event.ActionEvent;

/**
 * One column of a quote watch pane changed, so the view's other panes follow: the ID says how (1
 * deleted, 2 moved, 3 sorted in sections) and the indexes which column.
 */
public class ChangeOneFieldEvent extends ActionEvent
{

    private int fromIndex;
    private int toIndex;

    public ChangeOneFieldEvent(Object source, int id)
    {
        super(source, id, "ChangeOneField");
    }

    public int getFromIndex()
    {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex)
    {
        this.fromIndex = fromIndex;
    }

    public int getToIndex()
    {
        return toIndex;
    }

    public void setToIndex(int toIndex)
    {
        this.toIndex = toIndex;
    }
}
