package com.rentazo.fa.view.autocomplete;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

/** 
 * AutoCompleteList
 * <p>
 * A JList that autocompletes itself based on user input.   Uses an internal
 * AutoCompleteDictionary object to maintain a listing of all acceptable
 * strings and manages the task of finding the closest string that matches
 * the user prefix.
 * <p>
 * @see AutoCompleteJList
 * @see AutoCompleteDictionary
 * @see AutoCompleteStringList
 * 
*/

public class AutoCompleteList extends AutoCompleteJList<Object>
{
    /**
     * Constructs an empty AutoCompleteList object with no dictionary objects.
     */
    public AutoCompleteList()
    {
    }

    /**
     * Constructs an empty AutoCompleteList object with no dictionary objects,
     * specifying a comparator used to sort the list items.
     * @param comp the comparator used to sort list items
     */
    public AutoCompleteList(Comparator<Object> comp)
    {
        super(comp);
    }

    /**
     * Constructs an AutoCompleteList object with the specified object_list,
     * which is used to initialize the state of internal dictionary.
     * @param datum the object_list used to initialize the dictionary
     */
    public AutoCompleteList(Object [] datum)
    {
        this(datum, null);
    }

    /**
     * Constructs an AutoCompleteList object with the specified object_list,
     * which is used to initialize the state of internal dictionary, specifying
     * a comparator used to sort the list items.
     * @param datum the object_list used to initialize the dictionary
     * @param comp the comparator used to sorted the list object
     */
    public AutoCompleteList(Object [] datum, Comparator<Object> comp)
    {
        this(new ArrayList<Object>(Arrays.asList(datum)), comp);
    }

    /**
     * Constructs an AutoCompleteList object with the specified string_list,
     * which is used to initialize the state of internal dictionary, specifying
     * a comparator used to sort the list items.
     * @param list the string_list used to initialize the dictionary
     * @param comp the comparator used to sorted the list object
     */
    public AutoCompleteList(List<Object> list, Comparator<Object> comp)
    {
        super(list, comp);
    }

    /**
     * Locates the user selected string in the list based on the specified
     * user prefix.
     * @param item the user prefix
     */
    @Override
    public void findListItem(String item)
    {
        // The prefix is lowercased before the dictionary lookup, and a null item throws here.
        String lowerItem = item.toLowerCase();
        String newString;
        int index = 0;

        AutoCompleteDictionary dict = getDictionary();
        newString = dict.lookup(lowerItem);

        if (newString != null)
        {
            // With a comparator, the items are searched in that order. Otherwise natural ordering
            // is used on a Vector copy, whose indexes match the list's.
            if (comparator != null)
            {
                index = Collections.binarySearch(getListItems(), newString, comparator);
            }
            else
                index = Collections.binarySearch(new Vector(getListItems()), newString);
        }
        else
        {
            // When the dictionary has no match, the last row is selected. An empty model gives -1
            // here, which the negative-index step turns into 0.
            index = getModel().getSize()-1;
        }

        // A binarySearch miss returns -(insertion point)-1, so -3 becomes row 2, where the string
        // would sit.
        if (index < 0)
        {
            index = -(index+1);
        }

        // Exceptions from selecting or scrolling are swallowed, for example when there is no cell
        // at the index and getCellBounds gives no rectangle.
        try
        {
            setSelectedIndex(index);
            Rectangle visRect = this.getCellBounds(index, index);
            this.scrollRectToVisible(visRect);
        }
        catch (Exception ex)
        {

        }
    }
}
