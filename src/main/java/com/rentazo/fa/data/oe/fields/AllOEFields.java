package com.rentazo.fa.data.oe.fields;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.oe.OELogViewItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every order entry column any order view offers, each once (by title), for the custom fields
 * that may be built on them.
 */
public final class AllOEFields
{
  private static final OELogViewItem[][] TABLES = {
      LogFields.allColumnfieldIDs, PendingFields.allColumnfieldIDs, HistoryFields.allColumnfieldIDs,
      OpenFields.allColumnfieldIDs, CloseFields.allColumnfieldIDs, AverageFields.allColumnfieldIDs,
      PositionFields.allColumnfieldIDs, TradeSummary.allColumnfieldIDs, OEMMFields.allColumnfieldIDs };

  private AllOEFields()
  {
  }

  private static Map<String, OELogViewItem> byTitle()
  {
    Map<String, OELogViewItem> items = new LinkedHashMap<String, OELogViewItem>();
    for (OELogViewItem[] table : TABLES)
    {
      for (OELogViewItem item : table)
      {
        String title = item.getTitle();
        if (title != null && !items.containsKey(title.toLowerCase()))
        {
          items.put(title.toLowerCase(), item);
        }
      }
    }
    return items;
  }

  /** @return every column, each once */
  public static FieldID[] getAllOEFields()
  {
    List<FieldID> fields = new ArrayList<FieldID>(byTitle().values());
    return fields.toArray(new FieldID[0]);
  }

  /** @return the column of this title, ignoring case, or null */
  public static OELogViewItem getLogViewItem(String title)
  {
    return title == null ? null : byTitle().get(title.toLowerCase());
  }
}
