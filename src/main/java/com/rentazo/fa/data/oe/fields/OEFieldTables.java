package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.oe.OELogViewItem;

/**
 * Lookups in the column tables.
 */
final class OEFieldTables
{
  private OEFieldTables()
  {
  }

  /** @return the first column whose first field id is the one given, or null */
  static OELogViewItem findByType(OELogViewItem[] columns, int fieldID)
  {
    for (OELogViewItem column : columns)
    {
      int[] types = column.getAllTypes();
      if (types.length > 0 ? types[0] == fieldID : column.getMessageInfoID() == fieldID)
      {
        return column;
      }
    }
    return null;
  }

  /** @return the first field of this id, or null */
  static <T extends FieldID> T findByID(T[] fields, int id)
  {
    for (T field : fields)
    {
      if (field.getID() == id)
      {
        return field;
      }
    }
    return null;
  }
}
