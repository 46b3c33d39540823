package com.rentazo.fa.view.autocomplete;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/** AutoCompleteStringList
 * <p>
 * A JList object that can auto complete itself based on past input.
 * @see AutoCompleteList
 * @see AutoCompleteJList
 * @see AutoCompleteDictionary
*/
public class AutoCompleteStringList extends AutoCompleteJList<String>
{
    /**
     * Constructs an AutoCompleteStringList object with the specified string_list,
     * which is used to initialize the state of internal dictionary.
     * @param strA the string_list used to initialize the dictionary
     */
    public AutoCompleteStringList(String[] strA)
    {
        this(strA, null);
    }


    /**
     * Constructs an AutoCompleteStringList object with the specified string_list,
     * which is used to initialize the state of internal dictionary, specifying
     * a comparator used to sort the list items.
     * @param strA the string_list used to initialize the dictionary
     * @param comp the comparator used to sort list items
     */
    public AutoCompleteStringList(String[] strA, Comparator<String> comp)
    {
        this(new ArrayList<String>(Arrays.asList(strA)), comp);
    }


    /**
     * Constructs an AutoCompleteStringList object with the specified string_list,
     * which is used to initialize the state of internal dictionary, specifying
     * a comparator used to sort the list items.
     * @param list the string_list used to initialize the dictionary
     * @param comp the comparator used to sort list items
     */
    public AutoCompleteStringList(ArrayList<String> list, Comparator<String> comp)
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
        // The lookup uses the lowercased prefix, so a null item throws before anything is
        // selected.
        String lowerItem = item.toLowerCase();
        String newString;
        int index = 0;

        AutoCompleteDictionary dict = getDictionary();
        newString = dict.lookup(lowerItem);

        if (newString != null)
        {
            // Without a comparator, a Vector copy is searched by natural ordering. Its indexes are
            // the same as the list's.
            if (comparator != null)
            {
                index = Collections.binarySearch(getListItems(), newString, comparator);
            }
            else
                index = Collections.binarySearch(new Vector<String>(getListItems()), newString);
        }
        else
        {
            // If nothing matches, the last row is chosen. For an empty model, -1 becomes 0 just
            // below.
            index = getModel().getSize()-1;
        }

        // This converts a binarySearch miss into its insertion point, e.g. -1 to 0.
        if (index < 0)
        {
            index = -(index+1);
        }

        // Failures while selecting or scrolling leave the list as it is, without an error.
        try
        {
            setSelectedIndex(index);
            Rectangle visRect = this.getCellBounds(index, index);
            this.scrollRectToVisible(visRect);
        }
        catch (Exception ex)
        {
            //ignore
        }
    }
}
