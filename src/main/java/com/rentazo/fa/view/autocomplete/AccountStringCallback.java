package com.rentazo.fa.view.autocomplete;

import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;

/**
 * Supplies the display string of each account item held in an AutoCompleteDictionary.
 */
public class AccountStringCallback implements ItemStringCallbackInterface {

  @Override
  public String getItemName(Object item) {
    // OEFieldString items use their string value, accounts use their display name, and anything
    // else falls back to toString().
    if (item instanceof OEFieldString) {
      return ((OEFieldString) item).getString();
    } else if (item instanceof OEMessageAccount) {
      // fall back to toString() if the display name can't be read
      try {
        return ((OEMessageAccount) item).getDisplayName();
      } catch (Exception ignore) {
      }
    }
    // A null item gives null rather than throwing.
    return item == null ? null : item.toString();
  }
}
