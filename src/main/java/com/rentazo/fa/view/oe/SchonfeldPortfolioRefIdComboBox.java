package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.oe.SchonfeldPortfolioRefIdData;
import com.rentazo.fa.view.common.ui.NJComboBox;

import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

public class SchonfeldPortfolioRefIdComboBox extends NJComboBox<String>
{
  /**
   * Holds the same items as the model and is what lookupItem searches, so it is replaced whenever
   * the model is.
   */
  Vector<String>                currentItemsVector = null;

  public SchonfeldPortfolioRefIdComboBox()
  {
    super();
    setPrototypeDisplayValue("mmmmmmmmmm");

    setEditable(true);
    setAutoCompleteEnabled(true);

    resetItems();

    setName("combo.portfolioRefId");
  }

  /**
   * Lookup and return an item by a string value of the list, ignoring Case
   * 
   * @param str
   *          the string to match
   * @return the item found in the list (or null if not found)
   */
  public String lookupItem(String str)
  {
    String foundItem = null;
    // A null str never matches, so null is returned.
    for (String item : currentItemsVector)
    {
      if (item.equalsIgnoreCase(str))
      {
        foundItem = item;
        break;
      }
    }
    return foundItem;
  }

  /**
   * Reset the items of this combo-box to the current list from the data class.
   * 
   */
  public void resetItems()
  {
    currentItemsVector = SchonfeldPortfolioRefIdData.getItems();

    setModel(new javax.swing.DefaultComboBoxModel<String>(currentItemsVector));
    resetDefaultSelection();
  }

  /***
   * @see javax.swing.JComboBox#setSelectedItem(java.lang.Object)
   */
  @Override
  public void setSelectedItem(Object obj)
  {
    String item = null;
    if (obj instanceof String)
    {
      // Non-String or unlisted values select null, which is why direct selection goes through
      // super.
      item = lookupItem((String) obj);
    }
    super.setSelectedItem(item);
  }

  /***
   * Set the selected item by the (string) value specified, but add it to the list if it isn't in the list already
   * 
   * @see javax.swing.JComboBox#setSelectedItem(java.lang.Object)
   */
  public void setSelectedItemAddIfMissing(String item)
  {
    String found = item;
    // An exact match is kept as is, and a case variant selects the listed spelling. Only text with
    // no match is appended and the model rebuilt.
    if (!currentItemsVector.contains(item))
    {
      String tmp = lookupItem(item);
      if (tmp == null)
      {
        currentItemsVector.add(item);
        setModel(new javax.swing.DefaultComboBoxModel<String>(currentItemsVector));
        found = item;
      }
      else
      {
        found = tmp;
      }
    }
    // set the item directly, bypassing the lookup in setSelectedItem
    setSelectedIndex(0);
    super.setSelectedItem(found);
  }

  public void resetDefaultSelection()
  {
    if (getItemCount() > 0)
    {
      // select the data class default directly, bypassing the lookup in setSelectedItem
      setSelectedIndex(0);
      // The default is set even when it is not listed, since the box is editable.
      super.setSelectedItem(SchonfeldPortfolioRefIdData.getDefaultItem());
    }
    else
    {
      // An empty list clears the selection.
      setSelectedIndex(-1);
    }
  }

  /**
   * Return the current Object's value as a String
   * 
   * @return a String (or null if empty)
   */
  public String getValue()
  {
    String value = null;

    value = (String) getSelectedItem();
    // An empty string is reported as null.
    if (value != null && value.length() == 0) value = null;
    return value;
  }

}
