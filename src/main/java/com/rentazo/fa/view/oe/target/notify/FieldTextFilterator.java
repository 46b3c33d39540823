/*
 * Supplies the text Glazed Lists matches a NotifyFieldsItem against. That text is only its title,
 * one string per item, so a search finds items by title alone.
 */
package com.rentazo.fa.view.oe.target.notify;

import ca.odell.glazedlists.TextFilterator;

import java.util.List;

public class FieldTextFilterator implements TextFilterator<NotifyFieldsItem>
{
    /*
     * CTOR
     */
    public FieldTextFilterator()
    {
        super();
    }

    /*
     * (non-Javadoc)
     * 
     * @see ca.odell.glazedlists.TextFilterator#getFilterStrings(java.util.List, java.lang.Object)
     */
    @Override
    public void getFilterStrings(List<String> baseList, NotifyFieldsItem element)
    {
        final String str = element.getTitle();
        baseList.add(str);
    }
}
