/*
 * Holds the state of one pairs ticket: an ordered list of legs, the per-leg column attributes each
 * leg is built with, and basket and hidden attributes keyed by name. Legs are grouped into a buy
 * block and a sell block, and sellLegsFirst decides which block comes first. createLegs,
 * invertLegs and loadLegsFromMessageGroupBySide rebuild the list in that order. Most methods that
 * change the list then call refreshLegNumbers, so leg numbers run 0, 1, 2... in list order.
 * Attributes added after legs exist are pushed into every current leg, while createNewLeg copies
 * them into later legs, so both paths must stay in step.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsBasketAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.PairsLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortLocateLegAttribute;
import com.rentazo.fa.view.oe.pairs.attributes.ShortSellLegAttribute;

import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PairsModel
{
  private int ticketId;
  private int accountNumber;
  private String dest;
  private String exDest;

  /**
   * Keyed by attribute name, so adding a second attribute with the same name replaces the first;
   * iteration follows HashMap order, not insertion order.
   */
  private Map<String, PairsBasketAttribute> basketAttributes = new HashMap<String, PairsBasketAttribute>();
  private Map<String, PairsAttribute> hiddenAttributes = new HashMap<String, PairsAttribute>();

  //containers
  private List<PairsLeg> legs = new ArrayList<PairsLeg>();
  /**
   * Column attributes in display order; each new leg gets all of them through createNewLeg.
   */
  private List<PairsLegAttribute> columns = new ArrayList<PairsLegAttribute>();
  private List<PairsLegAttribute> internalLegAttributes = new ArrayList<PairsLegAttribute>();

  /**
   * Offset of the first column slot used by addLegAttribute: the first attribute lands at position
   * 2, the third at 4.
   */
  public final static int BEGIN_COL_INSERT = 2;

  /**
   * Number of buy legs and of sell legs that createLegs builds; the default of 2 gives four legs.
   * The min and max counts below are only stored and returned here.
   */
  private int defaultBuySellCount = 2;
  private int minBuySellCount = 1;
  private int maxBuySellCount = 2;
  /**
   * When true, the sell block comes before the buy block in legs; set by invertLegs and
   * loadLegsFromMessageGroupBySide.
   */
  private boolean sellLegsFirst = false;

  /**
   * When true, every leg built by createNewLeg also gets short-sell and short-locate attributes
   * after all the others.
   */
  private final boolean appendSellShortFields;
  private final Container parent;

  public static final String LEG_KEY = "LEG_";

  public PairsModel(int ticketId, boolean appendSellShortFields, Container parent)
  {
    this.ticketId = ticketId;
    this.appendSellShortFields = appendSellShortFields;
    this.parent = parent;
  }

  /**
   * Each leg cleans up before the list is cleared, since clearing first would drop the references
   * held here. The ticket id, account number and leg counts are kept.
   */
  public void cleanup()
  {
    if( legs != null )
    {
      for( PairsLeg leg : legs )
      {
        if( leg != null )
        {
          leg.cleanup();
        }
      }
    }

    if( basketAttributes != null )
    {
      basketAttributes.clear();
    }

    if( hiddenAttributes != null )
    {
      hiddenAttributes.clear();
    }

    if( legs != null )
    {
      legs.clear();
    }

    if( columns != null )
    {
      columns.clear();
    }

    if( internalLegAttributes != null )
    {
      internalLegAttributes.clear();
    }

    dest = null;
    exDest = null;
  }

  /**
   * The idx passed in only seeds each leg, because each addLeg renumbers the whole list. Legs
   * already present are kept, and the new ones are appended after them.
   */
  public void createLegs()
  {
    int idx = 0;

    if( sellLegsFirst )
    {
      for( int i = 0; i < defaultBuySellCount; i++ )
      {
        addLeg(PairsLeg.Side.SELL, idx++);
      }

      for( int i = 0; i < defaultBuySellCount; i++ )
      {
        addLeg(PairsLeg.Side.BUY, idx++);
      }
    }
    else
    {
      for( int i = 0; i < defaultBuySellCount; i++ )
      {
        addLeg(PairsLeg.Side.BUY, idx++);
      }

      for( int i = 0; i < defaultBuySellCount; i++ )
      {
        addLeg(PairsLeg.Side.SELL, idx++);
      }
    }
  }

  public boolean isSellLegsFirst()
  {
    return sellLegsFirst;
  }

  /**
   * Example with legs B0,B1,S2,S3 and buys first: rows only gives S2,S3,B0,B1; sides only gives
   * S2,S3,B0,B1 with their sides now buy,buy,sell,sell; both keeps B0,B1,S2,S3 in place with sides
   * now sell,sell,buy,buy.
   */
  public void invertLegs(boolean invertTableRows, boolean invertLegSides)
  {
    if( invertTableRows )
    {
      sellLegsFirst = !sellLegsFirst;
    }

    // Both lists are taken before any side flips, so each holds legs by their old side.
    List<PairsLeg> buyLegs = getBuyLegs();
    List<PairsLeg> sellLegs = getSellLegs();
    List<PairsLeg> invertedLegs = new ArrayList<PairsLeg>();

    if( invertLegSides )
    {
      for( PairsLeg leg : buyLegs )
      {
        leg.invertSide();
      }
      for( PairsLeg leg : sellLegs )
      {
        leg.invertSide();
      }

      // After the flips the old buy legs are sell legs, so the lists are swapped to keep each
      // named for its legs' current side.
      List<PairsLeg> tmp = buyLegs;
      buyLegs = sellLegs;
      sellLegs = tmp;
    }

    if( sellLegsFirst )
    {
      invertedLegs.addAll(sellLegs);
      invertedLegs.addAll(buyLegs);
    }
    else
    {
      invertedLegs.addAll(buyLegs);
      invertedLegs.addAll(sellLegs);
    }

    legs.clear();
    legs.addAll(invertedLegs);

    // Keep the leg numbers in sequence
    refreshLegNumbers();
  }

  public String getDest()
  {
    return dest;
  }

  public void setDest(String dest)
  {
    this.dest = dest;
  }

  public String getExDest()
  {
    return exDest;
  }

  public void setExDest(String exDest)
  {
    this.exDest = exDest;
  }

  public int getAccountNumber()
  {
    return accountNumber;
  }

  public void setAccountNumber(int accountNumber)
  {
    this.accountNumber = accountNumber;
  }

  public void addBasketAttribute(PairsBasketAttribute attribute)
  {
    basketAttributes.put(attribute.getName(), attribute);
  }

  public Collection<PairsBasketAttribute> getBasketAttributes()
  {
    return basketAttributes.values();
  }

  public PairsBasketAttribute getBasketAttribute(String name)
  {
    return basketAttributes.get(name);
  }

  public void addHiddenAttribute(PairsAttribute attribute)
  {
    hiddenAttributes.put(attribute.getName(), attribute);
  }

  public Collection<PairsAttribute> getHiddenAttributes()
  {
    return hiddenAttributes.values();
  }

  public PairsAttribute getHiddenAttribute(String name)
  {
    return hiddenAttributes.get(name);
  }

  public List<PairsLeg> getLegs()
  {
    return legs;
  }

  /**
   * Out-of-range indexes, including negatives, give null instead of an exception.
   */
  public PairsLeg getLeg(int index)
  {
    if( index >= 0 && index < legs.size() )
    {
      return legs.get(index);
    }
    else
    {
      return null;
    }
  }

  /**
   * Unlike getLeg, an out-of-range index makes List.remove throw IndexOutOfBoundsException. The
   * remaining legs are renumbered, so each leg after the removed one shifts down by one.
   */
  public void removeLeg(int index)
  {
    legs.remove(index);
    refreshLegNumbers();
  }

  /**
   * Matches by identity, not equals; a null leg or one not in the list gives -1.
   */
  public int getLegIndex(PairsLeg findLeg)
  {
    if( findLeg != null )
    {
      int index = 0;
      for( PairsLeg leg : legs )
      {
        if( findLeg == leg )
        {
          return index;
        }
        index++;
      }
    }

    return -1;
  }

  /**
   * The legNum given only seeds the new leg; renumbering then sets it to its list position.
   */
  public void addLeg(PairsLeg.Side side, int legNum)
  {
    PairsLeg leg = createNewLeg(side, legNum);

    legs.add(leg);
    refreshLegNumbers();
  }

  /**
   * The index is both the insert position and the seed leg number; an index above the current size
   * makes List.add throw.
   */
  public void insertLeg(PairsLeg.Side side, int index)
  {
    PairsLeg leg = createNewLeg(side, index);

    legs.add(index, leg);
    refreshLegNumbers();
  }

  /**
   * The leg with the lowest incoming number decides block order. For legs numbered 3 (sell), 5
   * (buy) and 4 (sell), leg 3 is a sell, so sells 3 and 4 come first, then buy 5, renumbered 0, 1,
   * 2. Any leg that is not buy side goes to the sell block. An empty list clears the legs and
   * leaves buys first.
   */
  public void loadLegsFromMessageGroupBySide(List<PairsLeg> msgLegList)
  {
    List<PairsLeg> buyLegs = new ArrayList<PairsLeg>();
    List<PairsLeg> sellLegs = new ArrayList<PairsLeg>();
    List<PairsLeg> orderedLegs = new ArrayList<PairsLeg>();

    sellLegsFirst = false;
    int minMsgLegNo = Integer.MAX_VALUE;

    for( PairsLeg msgLeg : msgLegList )
    {
      // Strict less-than, so among tied lowest numbers the first leg in the message wins.
      if( msgLeg.getLegNum() < minMsgLegNo )
      {
        minMsgLegNo = msgLeg.getLegNum();
        sellLegsFirst = msgLeg.isSellSide();
      }

      if( msgLeg.isBuySide() )
      {
        buyLegs.add(msgLeg);
      }
      else
      {
        sellLegs.add(msgLeg);
      }
    }

    // Orders by leg number with null legs first; Collections.sort is stable, so legs with equal
    // numbers keep their message order.
    class LegNoComparator implements Comparator<PairsLeg>
    {
      public int compare(PairsLeg o1, PairsLeg o2)
      {
        if( o1 == null )
        {
          return o2 == null ? 0 : -1;
        }
        else if( o2 == null )
        {
          return 1;
        }

        int n1 = o1.getLegNum();
        int n2 = o2.getLegNum();

        if( n1 < n2 )
        {
          return -1;
        }
        else if( n1 > n2 )
        {
          return 1;
        }
        else
        {
          return 0;
        }
      }
    }
    Comparator<PairsLeg> legNoComparator = new LegNoComparator();

    Collections.sort(buyLegs, legNoComparator);
    Collections.sort(sellLegs, legNoComparator);

    if( sellLegsFirst )
    {
      orderedLegs.addAll(sellLegs);
      orderedLegs.addAll(buyLegs);
    }
    else
    {
      orderedLegs.addAll(buyLegs);
      orderedLegs.addAll(sellLegs);
    }

    legs.clear();
    legs.addAll(orderedLegs);
    refreshLegNumbers();
  }

  /**
   * Takes the legs and their numbers as given, with no grouping, sorting or renumbering.
   */
  public void loadLegsFromMessage(List<PairsLeg> msgLegList)
  {
    legs.clear();
    legs.addAll(msgLegList);
  }

  /**
   * Leg 1 maps to index 0.
   */
  public int convertOELegNoToModelIndex(int oeLegNum)
  {
    return oeLegNum - 1;
  }

  public void addLegInternalAttribute(PairsLegAttribute attribute)
  {
    internalLegAttributes.add(attribute);
    for( PairsLeg leg : legs )
    {
      leg.addLegInternalAttribute(attribute);
    }
  }

  /**
   * Example: with two columns already present, the third goes into slot 2 + 3 - 1 = 4 of each
   * existing leg.
   */
  public void addLegAttribute(PairsLegAttribute attribute)
  {
    columns.add(attribute);
    for( PairsLeg leg : legs )
    {
      leg.addLegAttribute(attribute, BEGIN_COL_INSERT + columns.size() - 1);
    }
  }

  /**
   * Existing legs receive the attribute at the raw index, the same one used for the columns list.
   */
  public void insertLegAttribute(int index, PairsLegAttribute attribute)
  {
    columns.add(index, attribute);

    for( PairsLeg leg : legs )
    {
      leg.addLegAttribute(attribute, index);
    }
  }

  /**
   * Attributes are added in a fixed order: columns, then internal attributes, then the two
   * short-sale attributes. The leg is returned without being added to the list.
   */
  public PairsLeg createNewLeg(PairsLeg.Side side, int legNum)
  {
    PairsLeg leg = new PairsLeg(getTicketId(), side, legNum, parent);

    if( columns != null )
    {
      for( PairsLegAttribute item : columns )
      {
        leg.addLegAttribute(item);
      }
    }
    if( internalLegAttributes != null )
    {
      for( PairsLegAttribute item : internalLegAttributes )
      {
        leg.addLegInternalAttribute(item);
      }
    }

    if( appendSellShortFields )
    {
      leg.addLegAttribute(new ShortSellLegAttribute(Integer.valueOf(getTicketId()), leg));
      leg.addLegAttribute(new ShortLocateLegAttribute(Integer.valueOf(getTicketId()), leg));
    }

    return leg;
  }

  /**
   * Numbers legs 0, 1, 2... in list order, so numbers match positions after each list change that
   * calls it.
   */
  private void refreshLegNumbers()
  {
    int legNum = 0;
    for( PairsLeg leg : legs )
    {
      leg.setLegNum(legNum++);
    }
  }

  /**
   * Returns the first buy leg in list order, or null if there is none.
   */
  public PairsLeg getBuyLeg()
  {
    if( legs != null )
    {
      for( PairsLeg leg : legs )
      {
        if( leg.isBuySide() )
        {
          return leg;
        }
      }
    }
    return null;
  }

  public PairsLeg getSellLeg()
  {
    if( legs != null )
    {
      for( PairsLeg leg : legs )
      {
        if( leg.isSellSide() )
        {
          return leg;
        }
      }
    }
    return null;
  }

  /**
   * Returns a fresh list in list order; changing it leaves legs untouched, though the leg objects
   * are shared.
   */
  public List<PairsLeg> getBuyLegs()
  {
    List<PairsLeg> list = new ArrayList<PairsLeg>();
    if( legs != null )
    {
      for( PairsLeg leg : legs )
      {
        if( leg.isBuySide() )
        {
          list.add(leg);
        }
      }
    }
    return list;
  }

  public List<PairsLeg> getSellLegs()
  {
    List<PairsLeg> list = new ArrayList<PairsLeg>();
    if( legs != null )
    {
      for( PairsLeg leg : legs )
      {
        if( leg.isSellSide() )
        {
          list.add(leg);
        }
      }
    }

    return list;
  }

  public int getBuyLegCount()
  {
    int count = 0;
    if( legs != null )
    {
      for( PairsLeg leg : legs )
      {
        if( leg.isBuySide() )
        {
          count++;
        }
      }
    }
    return count;
  }

  public int getSellLegCount()
  {
    int count = 0;
    if( legs != null )
    {
      for( PairsLeg leg : legs )
      {
        if( leg.isSellSide() )
        {
          count++;
        }
      }
    }
    return count;
  }

  public int getDefaultBuySellCount()
  {
    return defaultBuySellCount;
  }

  public void setDefaultBuySellCount(int defaultBuySellCount)
  {
    this.defaultBuySellCount = defaultBuySellCount;
  }

  public int getMinBuySellCount()
  {
    return minBuySellCount;
  }

  public void setMinBuySellCount(int minBuySellCount)
  {
    this.minBuySellCount = minBuySellCount;
  }

  public int getMaxBuySellCount()
  {
    return maxBuySellCount;
  }

  public void setMaxBuySellCount(int maxBuySellCount)
  {
    this.maxBuySellCount = maxBuySellCount;
  }

  public int getTicketId()
  {
    return ticketId;
  }

  public void setTicketId(int ticketId)
  {
    this.ticketId = ticketId;
  }

  public String toString()
  {
    StringBuilder sbuf = new StringBuilder();
    sbuf.append("\r\nPairs Model------------\r\n");
    for( PairsAttribute attr : getHiddenAttributes() )
    {
      sbuf.append("Hidden -> " + attr.toString() + " (" + attr.getOeId() + ")\r\n");
    }
    for( PairsBasketAttribute attr : getBasketAttributes() )
    {
      sbuf.append("Basket -> " + attr.toString() + " (" + attr.getOeId() + ")\r\n");
    }
    for( PairsLeg leg : getLegs() )
    {
      sbuf.append(leg.toString() + "\r\n");
    }

    sbuf.append("-----\r\n");

    return sbuf.toString();
  }

  /**
   * Builds a flat map for the clipboard. Leg values go under LEG_<index>_<name>, so attribute Qty
   * on leg 1 gives LEG_1_Qty, and they keep their own type except SymbolData. Basket values go
   * under their bare name as strings. Null values are left out, so a missing key means no value.
   */
  public Map<String, Object> cutClipboard()
  {
    Map<String, Object> map = new HashMap<String, Object>();

    for( int i = 0; i < legs.size(); i++ )
    {
        PairsLeg leg = legs.get(i);
        Collection<PairsLegAttribute> attrs = leg.getLegAttributes();
        for( PairsLegAttribute attr : attrs )
        {
          Object value = attr.getValue();
          // put the symbol string on the clipboard rather than the symbol data
          if( value instanceof SymbolData )
          {
            value = ((SymbolData)value).getSubscribedSymbolString();
          }
          if( value != null )
          {
            map.put(LEG_KEY + i + "_" + attr.getName(), value);
          }
        }
    }

    Collection<PairsBasketAttribute> attributes = getBasketAttributes();
    for( PairsAttribute attr : attributes )
    {
      Object value = attr.getValue();
      if( value != null )
      {
        map.put(attr.getName(), value.toString());
      }
    }

    return map;
  }
}
