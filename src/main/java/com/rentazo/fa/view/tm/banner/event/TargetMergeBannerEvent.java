package com.rentazo.fa.view.tm.banner.event;

import com.rentazo.fa.data.tm.targetmerge.TargetMergeCollection;
import com.rentazo.fa.data.tm.targetmerge.TargetMergeGroup;
import com.rentazo.util.StringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*******************************************************************************
 * Banner event that labels the TargetMerge entry in the banner with the sorted symbols of all target merge groups.
 ******************************************************************************/
public class TargetMergeBannerEvent extends BannerEvent
{
  private String displayString = null;

  public TargetMergeBannerEvent(Object source)
  {
    super(source);

    // The label is built once, here, so later changes to the target merge groups are not reflected
    // in this event.
    initDisplayString();
  }

  public String getDisplayString()
  {
    return displayString;
  }

  private void initDisplayString()
  {
    StringBuilder builder = new StringBuilder();

    displayString = null;

    List<String> symbols = getTargetMergeSymbols();

    for (String symbol : symbols)
    {
      // The separator goes only between entries, so symbols A and B give "A, B". With no groups
      // the result is empty, never null.
      if (builder.length() > 0)
      {
        builder.append(", ");
      }

      builder.append(symbol);
    }

    displayString = builder.toString();
  }

  /***************************************************************************
   * Get the list of target merge symbols from the TargetMergeCollection to construct the list of symbols.
   *
   * @return the List<String> of symbols for all target merge groups.
   **************************************************************************/
  private List<String> getTargetMergeSymbols()
  {
    List<String> symbols = new ArrayList<>();

    List<TargetMergeGroup> allGroups = TargetMergeCollection.getInstance().getTargetMergeGroupList();

    for (TargetMergeGroup group : allGroups)
    {
      String symbol = group.getSymbol();

      // Null, empty and repeated symbols are dropped. The contains check grows with the number of
      // groups.
      if (symbol != null && symbol.length() > 0 && !symbols.contains(symbol))
      {
        symbols.add(symbol);
      }
    }

    // Sorting makes the label independent of the order in which groups are stored.
    Collections.sort(symbols, new StringComparator());

    return symbols;
  }
}
