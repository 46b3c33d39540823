package com.rentazo.fa.view.oe;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * handles refreshing the lists for a given Order Entry window
 */
public class OEListRedrawActionListener implements ActionListener
{
    protected boolean dirty = false;

    public static final int DEFAULT_SLEEP_TIME = 2000;

    public static final int SHORTER_SLEEP_TIME = 1000;

    /** string which signifies that this update is from the redraw thread rather than from the refresh thread*/
    protected static final String from = "from redraw thread";

    /** object which handles refreshing the data*/
    private OEListOwner listOwner = null;


    public OEListRedrawActionListener()
    {
        // The owner stays null until setListOwner is called. Until then each event only clears the
        // dirty flag.
        this(null);
    }

    private OEListRedrawActionListener(OEListOwner listOwner)
    {
        this.listOwner = listOwner;
        final String name = getClass().toString();
        name.substring(name.lastIndexOf('.') + 1);
    }



    /**
     * implement the actionPerformed method for the actionListener
     * this will refresh the list if it is in the dirty state
     * i.e., the data in the table has changed
     *
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        if (dirty)
        {
            // The flag is cleared before the owner checks. A redraw skipped because there is no
            // owner, or because it is refreshing, is dropped rather than retried. Someone must
            // call setDirty again.
            dirty = false;
            if (listOwner != null && !listOwner.isRefreshing())
                listOwner.doLists(from);
        }
    }


    public boolean isDirty()
    {
        return dirty;
    }


    public void setDirty(boolean dirty)
    {
        this.dirty = dirty;
    }


    public OEListOwner getListOwner()
    {
        return listOwner;
    }


    public void setListOwner(OEListOwner listOwner)
    {
        this.listOwner = listOwner;
    }

}
