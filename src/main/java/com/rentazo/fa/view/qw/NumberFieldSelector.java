/*
 * Autocomplete combo box that adds nothing to its base class beyond the constructor.
 */
package com.rentazo.fa.view.qw;

import com.rentazo.fa.view.autocomplete.AutoCompleteComboBox;

public class NumberFieldSelector extends AutoCompleteComboBox {

  public NumberFieldSelector(Object[] items) {
    super(items);
  }
}
