/*
 * Holds one user-defined close-position action: its label, optional menu group, destination
 * choice, percent of position, order type, reference price, expiry term and sort position. The
 * constructor sets the defaults. loadFrom and saveTo move these fields to and from a SettingsData
 * store under keys built from a prefix plus a fixed suffix, and the nested enums turn stored
 * strings and ids back into values. getCopyForEdit gives a separate instance to edit, and equality
 * rests on the display name alone. getPriceForCalculations resolves a reference price against a
 * symbol's attributes for an order's side, creating the mid attribute when absent and
 * tick-rounding every price other than bid or ask.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.MidAD;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.plugin.action.OrderAction;
import com.rentazo.util.StringOut;

/**
 * encapsulates a custom "close position" action
 *
 */
public class ClosePositionCustomAction
{
  /**
   * Also the only field used by equals and hashCode, so two actions with the same name count as
   * equal whatever their other settings.
   */
  private String displayName; //display and identity
  private String optionalGroupName; //ui seperator divisions of contextMenu
  private boolean useExchCloseDest;
  private String destination;
  private int positionPercent; //0%-100%
  private OrderTypeEnum orderType; //market, limit, MOC or LOC
  private RefPriceEnum referencePrice; //BID, ASK, PCLOSE, OPEN, etc.
  /**
   * Term code shown through OEFieldTerm.getDisplayString; 0 by default and when the key is absent
   * from settings.
   */
  private int expiresTerm;
  /**
   * -1 means no custom order; saveTo omits the key in that case and loadFrom restores -1.
   */
  private int customSortIndex;


  public ClosePositionCustomAction()
  {
    this.initDefaults();
  }

  /**
   * allows for editing and cancelling without changing the original source property
   */
  public ClosePositionCustomAction getCopyForEdit()
  {
    // Built through the constructor so defaults run first, then every field is overwritten; the
    // fields are strings, primitives and enum constants, so later edits to the copy leave this
    // instance unchanged.
    ClosePositionCustomAction cpy = new ClosePositionCustomAction();

    cpy.displayName = this.displayName;
    cpy.optionalGroupName = this.optionalGroupName;
    cpy.useExchCloseDest = this.useExchCloseDest;
    cpy.destination = this.destination;
    cpy.positionPercent = this.positionPercent;
    cpy.orderType = this.orderType;
    cpy.referencePrice = this.referencePrice;
    cpy.expiresTerm = this.expiresTerm;
    cpy.customSortIndex = this.customSortIndex;

    return cpy;
  }


  @Override
  public String toString()
  {
    // Returns null when no display name has been set, since the default is null.
    return this.getDisplayName();
  }


  private void initDefaults()
  {
    this.displayName = null;
    this.optionalGroupName = null;
    // Exchange close destination is on for a new instance, but loadFrom falls back to false when
    // the key is missing.
    this.useExchCloseDest = true;
    this.destination = null;
    // A new action closes the whole position, while loadFrom uses -1 when the percent key is
    // absent.
    this.positionPercent = 100;
    this.orderType = null;
    this.referencePrice = null;
    this.expiresTerm = 0;
    this.customSortIndex = -1;
  }

  /**
   * @return the custom sort index, or -1 if none is set
   */
  public int getCustomSortIndex()
  {
    return this.customSortIndex;
  }

  public void setCustomSortIndex(int customSortIndex)
  {
    this.customSortIndex = customSortIndex;
  }


  public String getDisplayName()
  {
    return this.displayName;
  }

  public void setDisplayName(String displayName)
  {
    this.displayName = displayName;
  }

  public String getOptionalGroupName()
  {
    return this.optionalGroupName;
  }

  public String getOptionalGroupNameOrEmpty()
  {
    // Lets grouping code compare group names without a null check.
    return (this.optionalGroupName == null) ? "" : this.optionalGroupName;
  }

  public void setOptionalGroupName(String inOptionalGroupName)
  {
    // Surrounding whitespace is trimmed and a blank name becomes null, so "  " and "" both clear
    // the group and getOptionalGroupNameOrEmpty then yields "".
    if (inOptionalGroupName != null)
    {
      inOptionalGroupName = inOptionalGroupName.trim();

      if (inOptionalGroupName.isEmpty())
      {
        inOptionalGroupName = null;
      }
    }

    this.optionalGroupName = inOptionalGroupName;
  }

  public boolean isUseExchCloseDest()
  {
    return this.useExchCloseDest;
  }

  public void setUseExchCloseDest(boolean useExchCloseDest)
  {
    this.useExchCloseDest = useExchCloseDest;
  }


  public String getDestination()
  {
    return this.destination;
  }

  public void setDestination(String destination)
  {
    this.destination = destination;
  }


  public void setOrderType(OrderTypeEnum orderType)
  {
    this.orderType = orderType;
  }

  public OrderTypeEnum getOrderType()
  {
    return this.orderType;
  }


  public RefPriceEnum getReferencePrice()
  {
    return this.referencePrice;
  }


  public void setReferencePrice(RefPriceEnum referencePrice)
  {
    this.referencePrice = referencePrice;
  }


  public int getPositionPercent()
  {
    return this.positionPercent;
  }

  public void setPositionPercent(int positionPercent)
  {
    this.positionPercent = positionPercent;
  }

  public int getExpiresTerm()
  {
    return this.expiresTerm;
  }

  public String getExpiresTermDisplay()
  {
    return OEFieldTerm.getDisplayString(this.expiresTerm);
  }

  public void setExpiresTerm(int expiresTerm)
  {
    this.expiresTerm = expiresTerm;
  }


  public void loadFrom(String namePrefix, SettingsData settings)
  {
    // Every field is overwritten even when its key is missing, using the default passed to each
    // read; with prefix "cp1" the label comes from "cp1.displayName".
    String displayName = settings.get(namePrefix + ".displayName", null);
    String groupName = settings.get(namePrefix + ".optionalGroupName", null);
    boolean useExchDest = settings.getBoolean(namePrefix + ".useExchDest", false);
    String destination = settings.get(namePrefix + ".destination", null);
    // The stored text may match a settingsId or a display name, ignoring case; an unknown or
    // missing value leaves referencePrice null.
    String refPrice = settings.get(namePrefix + ".refPrice", null);
    int orderTypeId = settings.getInt(namePrefix + ".orderTypeId", -1);
    int posPercent = settings.getInt(namePrefix + ".percent", -1);
    int expiresTerm = settings.getInt(namePrefix + ".expires", 0);
    int customSortIndex = settings.getInt(namePrefix + ".customSortIndex", -1);

    // Going through the setters gives the stored group name the same trim-and-blank rule as edits.
    this.setDisplayName(displayName);
    this.setOptionalGroupName(groupName);
    this.setUseExchCloseDest(useExchDest);
    this.setDestination(destination);
    this.setReferencePrice(RefPriceEnum.lookup(refPrice));
    // An id that matches no order type leaves orderType null, as does the -1 default.
    this.setOrderType(OrderTypeEnum.lookupOrderTypeId(orderTypeId));
    this.setPositionPercent(posPercent);
    this.setExpiresTerm(expiresTerm);
    this.setCustomSortIndex(customSortIndex);
  }


  public void saveTo(String namePrefix, SettingsData settings)
  {
    // Writes the same suffixes loadFrom reads, except that a null or empty group name or
    // destination and a sort index of -1 are left out, so a reload gets null or -1 for them from
    // loadFrom's defaults.
    String displayName = this.getDisplayName();
    String groupName = this.getOptionalGroupName();
    boolean useExchDest = this.isUseExchCloseDest();
    String destination = this.getDestination();
    RefPriceEnum refPrice = this.getReferencePrice();
    OrderTypeEnum orderType = this.getOrderType();
    int posPercent = this.getPositionPercent();
    int expiresTerm = this.getExpiresTerm();
    int customSortIndex = this.getCustomSortIndex();

    settings.put(namePrefix + ".displayName", displayName);

    if ((groupName != null) && !groupName.isEmpty())
    {
      settings.put(namePrefix + ".optionalGroupName", groupName);
    }

    settings.putBoolean(namePrefix + ".useExchDest", useExchDest);

    if ((destination != null) && !destination.isEmpty())
    {
      settings.put(namePrefix + ".destination", destination);
    }


    // orderType and refPrice are dereferenced here, so both must be set before saving.
    settings.putInt(namePrefix + ".orderTypeId", orderType.getOrderTypeId());
    settings.put(namePrefix + ".refPrice", refPrice.getSettingsId());
    settings.putInt(namePrefix + ".percent", posPercent);
    settings.putInt(namePrefix + ".expires", expiresTerm);

    if (customSortIndex != -1)
    {
      settings.putInt(namePrefix + ".customSortIndex", customSortIndex);
    }
  }

  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    // Hash uses displayName only, matching equals; a null name gives 31 * 1 + 0 = 31.
    result = prime * result + ((this.displayName == null) ? 0 : this.displayName.hashCode());
    return result;
  }


  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }


    // instanceof also rejects null, so no separate null check is needed.
    if (!(obj instanceof ClosePositionCustomAction))
    {
      return false;
    }


    ClosePositionCustomAction other = (ClosePositionCustomAction) obj;

    if (this.displayName == null)
    {
      return (other.displayName == null);
    }
    else
    {
      return this.displayName.equals(other.displayName);
    }
  }

  /**   * <p>internal use: enumerates all the "reference prices" that can be
   * stored in the ui model (for close positions).
   */
  public static enum RefPriceEnum
  {
    /**
     * Each constant carries a label, a persistence id and the SymbolData attribute id read for its
     * price. None is rejected by getPriceForCalculations before any lookup, and that method
     * replaces the four Buy... constants with Bid, Ask or Last, so their own attribute ids are not
     * read there.
     */
    None(" ", "none", 0)

    , PClose("PClose", "pclose", 121)
    , Open("Open", "open", 111)
    , LastPlus("Last+", "lastplus", 202)
    , Last("Last", "last", 116)

    , Bid("Bid", "bid", 35)
    , Ask("Ask", "ask", 34)
    , Mid("Mid", "mid", 3851)

    , BuyBidSellAsk("Buy Bid, Sell Ask", "buyBid-sellAsk", 4163)
    , BuyAskSellBid("Buy Ask, Sell Bid", "buyAsk-sellBid", 4164)
    , BuyBidSellAskLast("Buy Bid, Sell Ask, Pre/Post Last", "buyBid-sellAsk-prepostLast", 4165)
    , BuyAskSellBidLast("Buy Ask, Sell Bid, Pre/Post Last", "buyAsk-sellBid-prepostLast", 4166)
    ;

    private final String displayName;
    private final String settingsId;
    private final int attrId;

    RefPriceEnum(String displayName, String settingsId, int attrId)
    {
      this.displayName = displayName;
      this.settingsId = settingsId;
      this.attrId = attrId;
    }

    /**
     * @return a displayable label
     */
    public String getDisplayName()
    {
      return this.displayName;
    }

    /**
     * @return the id used in settings values
     */
    public String getSettingsId()
    {
      return this.settingsId;
    }

    /**
     * @return the backing attribute id, which can be used to look up a value in SymbolData
     */
    public int getAttrId()
    {
      return this.attrId;
    }

    /**
     * used to parse a {@link String} into a RefPriceEnum value
     *
     * @param text: a settingsId or displayName, to match to an enum value
     * @return null if no mapping found.
     */
    public static RefPriceEnum lookup(String text)
    {
      // Settings ids are tried before display names; "Last+" fails as a settings id and then
      // matches LastPlus by display name, while null returns null without either scan.
      RefPriceEnum refPrice = null;

      if (text != null)
      {
        refPrice = lookupSettingsId(text);

        if (refPrice == null)
        {
          refPrice = lookupDisplayName(text);
        }
      }

      return refPrice;
    }

    /**
     * @param settingsId : the settings persistence ID
     * @return {@link RefPriceEnum}
     */
    public static RefPriceEnum lookupSettingsId(String settingsId)
    {
      if (settingsId != null)
      {
        RefPriceEnum[] all = RefPriceEnum.values();

        for (RefPriceEnum item : all)
        {
          // Matching ignores case, so "BID" and "bid" both give Bid; the first match in
          // declaration order wins.
          if (settingsId.equalsIgnoreCase(item.getSettingsId()))
          {
            return item;
          }
        }
      }

      return null;
    }

    /**
     * @param displayName : display values for a {@link RefPriceEnum}
     * @return {@link RefPriceEnum}
     */
    public static RefPriceEnum lookupDisplayName(String displayName)
    {
      if (displayName != null)
      {
        RefPriceEnum[] all = RefPriceEnum.values();

        for (RefPriceEnum item : all)
        {
          // Text is compared untrimmed, so None matches here only for a single space, its display
          // name.
          if (displayName.equalsIgnoreCase(item.getDisplayName()))
          {
            return item;
          }
        }
      }

      return null;
    }

    @Override
    public String toString()
    {
      return this.getDisplayName();
    }

  }

  /**
   * <p>order types supported by close positions:<li>
   * {@link #MARKET}
   * <li> {@link #LIMIT}
   * <li> {@link #MOC}
   * <li> {@link #LOC}
   */
  public enum OrderTypeEnum
  {
    /**
     * Arguments are the order type id, whether a limit price applies, and whether it prices at
     * market; each constant sets exactly one of the two flags.
     */
    MARKET(0, false, true)

    , LIMIT(1, true, false)

    , MOC(4, false, true)

    , LOC(10, true, false)
    ;

    private int orderTypeId = -1;
    private String displayName = null;
    private boolean isLimitPrice = false;
    private boolean isMarketPrice = false;


    OrderTypeEnum(int id, boolean isLimit, boolean isMarket)
    {
      this.orderTypeId = id;
      // The label comes from OEFieldOrderType when the enum initializes, so display-name lookups
      // depend on that mapping.
      this.displayName = OEFieldOrderType.mapOrderTypeName(id);
      this.isLimitPrice = isLimit;
      this.isMarketPrice = isMarket;
    }

    public int getOrderTypeId()
    {
      return this.orderTypeId;
    }

    public String getDisplayName()
    {
      return this.displayName;
    }

    public boolean isLimitPrice()
    {
      return this.isLimitPrice;
    }

    public boolean isMarketPrice()
    {
      return this.isMarketPrice;
    }

    /**
     * @param obj          : a {@link Number} (order type id) or a {@link String} (display name or enum name)
     * @param defaultValue : if lookup fails, or the mapping is not supported
     * @return {@link OrderTypeEnum}
     */
    public static OrderTypeEnum lookup(Object obj, OrderTypeEnum defaultValue)
    {
      // Numbers are matched by id after truncation to int, so 4, 4L and 4.0 all give MOC. Strings
      // are tried first as display names and then as exact constant names such as "LOC". Anything
      // else, including null or an unmatched value, yields defaultValue.
      OrderTypeEnum orderType = null;

      if (obj != null)
      {
        if (obj instanceof Number)
        {
          orderType = lookupOrderTypeId(((Number) obj).intValue());
        }
        else if (obj instanceof String)
        {
          orderType = lookupDisplayName((String) obj);

          if (orderType == null)
          {
            try
            {
              // valueOf is case-sensitive, unlike the display-name match; its exception for an
              // unknown name is swallowed so the default applies.
              orderType = OrderTypeEnum.valueOf((String) obj);
            }
            catch (Throwable ignore)
            {}
          }
        }
      }


      if (orderType == null)
      {
        orderType = defaultValue;
      }

      return orderType;
    }

    /**
     * @param displayString : display values for a {@link OrderTypeEnum}
     * @return {@link OrderTypeEnum}
     */
    private static OrderTypeEnum lookupDisplayName(String displayString)
    {
      if (displayString != null)
      {
        OrderTypeEnum[] all = OrderTypeEnum.values();

        for (OrderTypeEnum item : all)
        {
          if (displayString.equalsIgnoreCase(item.getDisplayName()))
          {
            return item;
          }
        }
      }

      return null;
    }

    /**
     * @param id : the order type id
     * @return {@link OrderTypeEnum}
     */
    private static OrderTypeEnum lookupOrderTypeId(int id)
    {
      // Linear scan of the four constants; any other id gives null, including the -1 loadFrom uses
      // when the key is absent.
      OrderTypeEnum[] all = OrderTypeEnum.values();
      for (OrderTypeEnum item : all)
      {
        if (id == item.getOrderTypeId())
        {
          return item;
        }
      }

      return null;
    }


    @Override
    public String toString()
    {
      return this.getDisplayName();
    }

  }

  /**
   * <p>given an incoming order message, use the referencePrice to
   * return the pertinent price from the {@link SymbolData} for calculations
   * needing ex: bid, ask, open, last, last+ refprice, etc
   *
   * @param symbolData
   * @param orderMessage
   * @param refPriceEnum : null or {@link RefPriceEnum#None}, returns NaN
   * @return price to be used, NaN for missing input or unknown side, or null if no numeric value is available
   */
  public static Double getPriceForCalculations(SymbolData symbolData, OEMessage orderMessage, RefPriceEnum refPriceEnum)
  {
    // Returns NaN when symbolData or orderMessage is null, when refPriceEnum is null or None, or
    // when the side is neither buy nor sell. Returns null when the resolved attribute is missing
    // or is not a NumberAD. Otherwise it returns the attribute's value.
    if (symbolData != null && orderMessage != null)
    {
      if (refPriceEnum != null && refPriceEnum != RefPriceEnum.None)
      {
        int side = orderMessage.getSide();
        boolean isBuy = OEFieldTradeType.isBuyType(side);
        boolean isSell = OEFieldTradeType.isSellType(side);


        // Direction-specific prices are chosen by side below, so a side that is neither buy nor
        // sell cannot be resolved.
        if (!isBuy && !isSell)
        {
          StringOut.println("Close Position getPriceForCalculations - message had unknown side: " + side);
          return Double.NaN;
        }

        Double price = null;

        //map direction specific refprices to a plain bid, ask or last refprice
        if (refPriceEnum == RefPriceEnum.BuyAskSellBid)
        {
          // A buy with BuyAskSellBid reads Ask and a sell reads Bid; the parameter is reassigned,
          // so the rounding check below sees the resolved constant.
          refPriceEnum = isBuy ? RefPriceEnum.Ask : RefPriceEnum.Bid;
        }
        else if (refPriceEnum == RefPriceEnum.BuyBidSellAsk)
        {
          refPriceEnum = isBuy ? RefPriceEnum.Bid : RefPriceEnum.Ask;
        }
        else if (refPriceEnum == RefPriceEnum.BuyAskSellBidLast)
        {
          refPriceEnum = isBuy ? RefPriceEnum.Ask : RefPriceEnum.Bid;

          // With the market closed, the side choice is discarded and Last is used for either side.
          if (!symbolData.isMarketOpen())
          {
            refPriceEnum = RefPriceEnum.Last;
          }
        }
        else if (refPriceEnum == RefPriceEnum.BuyBidSellAskLast)
        {
          refPriceEnum = isBuy ? RefPriceEnum.Bid : RefPriceEnum.Ask;

          if (!symbolData.isMarketOpen())
          {
            refPriceEnum = RefPriceEnum.Last;
          }
        }


        int attrId = refPriceEnum.getAttrId();

        SymbolAttributeData attr = symbolData.getAttribute(attrId);

        //the mid attribute is created on demand
        if ((attr == null) && (attrId == 3851))
        {
          // 3851 is Mid's attribute id; the new MidAD is stored in symbolData, so later calls find
          // it instead of creating another.
          attr = new MidAD(3851);
          symbolData.putAttribute(attr);
        }

        // instanceof is false for null, so a missing attribute other than mid leaves price null.
        if (attr instanceof NumberAD)
        {
          price = ((NumberAD) attr).getDoubleValue();
        }


        if (price != null)
        {

          boolean doTickRounding = false;

          // Bid and Ask are used as quoted. Every other resolved price, including Mid, PClose,
          // Open, LastPlus and Last from the closed-market fallback, is snapped with
          // OrderAction.getTickIncrementPrice using the symbol's tick increment at that price.
          if (refPriceEnum != RefPriceEnum.Bid && refPriceEnum != RefPriceEnum.Ask)
          {
            doTickRounding = true;
          }

          if (doTickRounding)
          {
            double beforeRound = price;
            double tickIncrement = symbolData.getTickIncrementForUISpinnersOnly(price);
            price = OrderAction.getTickIncrementPrice(price, tickIncrement);


            StringOut.println("Rounding price " + beforeRound + " to rounded " + price + " based on tickIncrement " + tickIncrement);
          }
        }

        // May be null here, unlike the NaN returns above, so callers must handle both null and
        // NaN.
        return price;
      }
      else
      {
        StringOut.println("Close Position getPriceForCalculations - received null or None for refPriceEnum");
        return Double.NaN;
      }
    }
    else
    {
      StringOut.println("Close Position getPriceForCalculations - received null for symbolData or orderMessage");
      return Double.NaN;
    }
  }


}
