package com.rentazo.fa.view.autocomplete;

/**
 * The default implementation of the ItemStringCallbackInterface, returning
 * the item's toString().
 *
 */
public class ItemStringCallback implements ItemStringCallbackInterface {

  public ItemStringCallback() {
    super();
  }

  /**
   * A null item gives a null name, which lookupItem treats as no match.
   */
  public String getItemName(Object item) {
    if (item != null) {
      return item.toString();
    }
    else {
      return null;
    }
  }

}
