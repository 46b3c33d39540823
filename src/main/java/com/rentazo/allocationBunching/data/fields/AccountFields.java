package com.rentazo.allocationBunching.data.fields;

import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.fields.OEColumnFields;

/**
 * The columns of the allocation accounts list of the edit allocation accounts window: the long,
 * short and secondary names that each of its rows carries (fields 65345, 65346 and 550).
 */
public interface AccountFields extends OEColumnFields
{
  OELogViewItem[] allColumnfieldIDs = {
      longName, shortName, secondaryName };

  OELogViewItem[] columnfieldIDs = {
      longName, shortName, secondaryName };
}
