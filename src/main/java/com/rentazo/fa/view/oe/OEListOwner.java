package com.rentazo.fa.view.oe;

/**
 * the owner of a particular list of data
 */
public interface OEListOwner
{
    /**
     * return true if it's refreshing the list. A redraw requested while the list is refreshing is skipped.
     *
     * @return boolean
     */
    public boolean isRefreshing();

    /**
     * do the work necessary for updating the list
     *
     * @param cause reason this method was called
     */
    public void doLists(String cause);
}
