package com.rentazo.fa.view.laf.editor;

import com.google.common.collect.ImmutableMap;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderRowDefaultColors;
import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.laf.LAFConstants;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;

import java.awt.Color;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * encapsulates colors for order entry including side, order status info including
 * cancel, reject etc.
 */
public class LAFOrderColors
  implements LAFConstants, Cloneable
{

  public enum SideEnum
  {
    BUY(1, OrderEntryStrings.BUY_STRING),
    SELL(2, OrderEntryStrings.SELL_STRING),
    SELLSHORT(3, OrderEntryStrings.SSHORT_STRING),
    BUYCOVER(99, OrderEntryStrings.BCOVER_STRING);


    private int id;
    private String name;


    private SideEnum(int id, String name)
    {
      this.id = id;
      this.name = name;
    }


    public String getName()
    {
      return name;
    }


    public int getID()
    {
      return id;
    }


    /**
     * lookup side by its numeric side id. Ids matching no side directly are mapped as
     * 4 to BUY and 6 (ssx) to SELLSHORT.
     *
     * @param oeTradeType OE side id
     * @return the enum for the side, or null if not matching any id
     */
    public static SideEnum lookup(int oeTradeType)
    {
      // A direct id match always wins. Only then are 4 and 6 mapped to BUY and SELLSHORT. Any
      // other id returns null.
      for (SideEnum side : SideEnum.values())
      {
        if (side.getID() == oeTradeType)
          return side;
      }
      // ids without a direct side
      if (oeTradeType == 4)
        return BUY;
      else // ssx
        if (oeTradeType == 6)
          return SELLSHORT;
        else
          return null;
    }


    public String toString()
    {
      return getName();
    }
  }

  public enum OrderStatusEnum
  {
    SENT(OrderStatus.ORDER_STATUS.SENT, true),

    ACKNOWLEDGED(OrderStatus.ORDER_STATUS.ACKNOWLEDGED, true),
    PENDING(OrderStatus.ORDER_STATUS.PENDING, true),
    PARTIAL(OrderStatus.ORDER_STATUS.PARTIAL, true),
    COMPLETE(OrderStatus.ORDER_STATUS.COMPLETE, true),
    // executed gets the same colors as complete
    EXECUTED(OrderStatus.ORDER_STATUS.EXECUTED, true),

    REPLACE_SENT(OrderStatus.ORDER_STATUS.REPLACE_SENT, false),
    REPLACE_ACKNOWLEDGED(OrderStatus.ORDER_STATUS.REPLACE_ACKNOWLEDGED, false),
    REPLACED(OrderStatus.ORDER_STATUS.REPLACED, false),
    CANCEL(OrderStatus.ORDER_STATUS.CANCEL, false),
    CANCEL_PENDING(OrderStatus.ORDER_STATUS.CANCEL_PENDING, false),
    CANCELED(OrderStatus.ORDER_STATUS.CANCELED, false),
    CANCELED_PARTIAL(OrderStatus.ORDER_STATUS.CANCELED_PARTIAL, false),
    REJECTED(OrderStatus.ORDER_STATUS.REJECTED, false),
    REJECTED_CANCEL(OrderStatus.ORDER_STATUS.REJECTED_CANCEL, false),
    REJECTED_REPLACE(OrderStatus.ORDER_STATUS.REJECTED_REPLACE, false),
    PENDING_TRIGGER(OrderStatus.ORDER_STATUS.PENDING_TRIGGER, false),
    HELD(OrderStatus.ORDER_STATUS.HELD, false),
    RESTATED(OrderStatus.ORDER_STATUS.RESTATED, true),;

    private OrderStatus.ORDER_STATUS status;
    // flag to allow blending of conditional color if true; if false, then use actual color
    // defined in here
    private boolean blendable;


    private OrderStatusEnum(OrderStatus.ORDER_STATUS status,
                            boolean blendable)
    {
      this.status = status;
      this.blendable = blendable;
    }


    public String getStatusKeyName()
    {
      return status.getKeyName();
    }


    public boolean isBlendable()
    {
      return blendable;
    }
  }

  // map of all the keyed colors for Order Entry
  private ConcurrentMap<String, Color> map = new ConcurrentHashMap<String, Color>();


  public LAFOrderColors()
  {
    resetDefaults();
  }


  public void resetDefaults()
  {
    // Clearing first drops keys left by an earlier load or theme. loadFrom and
    // loadFromSettingsData then treat the rebuilt key set as the full list of colors they may
    // read.
    map.clear();
    
    // Every button first gets its OEColorDefaults colors. The explicit calls that follow overwrite
    // the side and cancel buttons, so they must stay after this loop.
    for (OEColorDefaults.TRADE_BUTTON tradeButton : OEColorDefaults.TRADE_BUTTON.values())
    {
      setTradeButtonFgColor( tradeButton, tradeButton.getColor(OEColorDefaults.COLOR_TYPE.FOREGROUND) );
      setTradeButtonBgColor( tradeButton, tradeButton.getColor(OEColorDefaults.COLOR_TYPE.BACKGROUND) );
    }
    // overrides for setting defaults for the side buttons
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.BUY, new Color( 40, 200, 30), Color.BLACK) ; // green
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.BUYCOVER, new Color(32, 176, 100), Color.BLACK) ; // green
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.SELL, new Color(230,42, 22), Color.BLACK) ; // red
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.SELLSHORT, new Color(230, 210, 0), Color.BLACK ) ;
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.SSX, new Color(230, 210, 0), Color.BLACK ) ;

    // explicit setting of other trade-related button colors
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELLAST, new Color( 40, 70,150), Color.WHITE ) ;
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELSYMBOL, new Color(120, 80, 30), Color.WHITE ) ;
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELALL, new Color(115, 25, 40), Color.WHITE ) ;
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELORDER, new Color(50, 35, 128), Color.WHITE ) ;
    setTradeButtonColors(OEColorDefaults.TRADE_BUTTON.CANCELSIDE, new Color(90, 20, 90), Color.WHITE ) ;


    for (OrderRowDefaultColors defaultColor : OrderRowDefaultColors.values() )
    {
      setColor(defaultColor.getKeyName(), defaultColor.getColor());
      // This matches the ".foreground" suffix used by getTradeRowFgKey, so these entries share the
      // key format of the side/status rows.
      setColor(defaultColor.getKeyName() + "." + "foreground", Color.BLACK);
    }
    Color csBG = Color.WHITE;
    Color csFG = Color.BLACK;

    // init the row defaults having sides and status with foreground colors and conditional
    // background colors which may be blended with the crosshair background
    initRowDefaultColors(csBG, csFG);

  }


  /**
   * allow retrieval of colors for the tradebuttons. These are fixed colors with
   * extended keys
   *
   * @param side the order side
   * @return the color defined for the trade button
   */
  public Color getTradeButtonBgColor(int side)
  {
    // A side with no trade button takes the general button colors from LAFSettings, not a default
    // from this map.
    OEColorDefaults.TRADE_BUTTON tb = getTradeButton(side);
    if (tb != null)
      return getColor(getTradeButtonKey(tb, false));
    else
      return LAFSettings.getButtonBgColor();
  }


  /**
   * get the fg color for button on tradebar or ticket
   *
   * @param side side to get the button for
   * @return the fg color for the button
   */
  public Color getTradeButtonFgColor(int side)
  {
    OEColorDefaults.TRADE_BUTTON tb = getTradeButton(side);
    if (tb != null)
      return getColor(getTradeButtonKey(tb, true));
    else
      return LAFSettings.getButtonFgColor();
  }


  /**
   * map from an Order Entry side to a trade button.
   *
   * @param side 1=buy, 2=sell, 99=buyback, 3=short 6=ssx
   * @return TRADE_BUTTON, or null if the side has no button
   */
  private OEColorDefaults.TRADE_BUTTON getTradeButton(int side)
  {
    OEColorDefaults.TRADE_BUTTON key = null;
    // Side 6 maps to the SSX button, not SELLSHORT, and side 4 has no button, although
    // SideEnum.lookup maps 4 to BUY.
    if (side == 1)
      key = OEColorDefaults.TRADE_BUTTON.BUY;
    else if (side == 2)
      key = OEColorDefaults.TRADE_BUTTON.SELL;
    else if (side == 99)
      key = OEColorDefaults.TRADE_BUTTON.BUYCOVER;
    else if (side == 3)
      key = OEColorDefaults.TRADE_BUTTON.SELLSHORT;
    else if (side == 6)
      key = OEColorDefaults.TRADE_BUTTON.SSX;
    return key;
  }


  /**
   * get bg color for trade button
   *
   * @param tradeButton the button
   * @return the color of button in OE
   */
  public Color getTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON tradeButton)
  {
    return getColor(getTradeButtonKey(tradeButton, false));
  }


  /**
   * get fg color for trade button
   *
   * @param tradeButton the button
   * @return the color of button in OE
   */
  public Color getTradeButtonFgColor(OEColorDefaults.TRADE_BUTTON tradeButton)
  {
    return getColor(getTradeButtonKey(tradeButton, true));
  }


  /**
   * set bg color for button in order entry only
   *
   * @param tradeButton button to set for
   * @param color       color to set
   */
  public void setTradeButtonBgColor(OEColorDefaults.TRADE_BUTTON tradeButton, Color color)
  {
    setColor(getTradeButtonKey(tradeButton, false), color);
  }


  /**
   *  set tradebutton fg color
   */
  public void setTradeButtonFgColor( OEColorDefaults.TRADE_BUTTON tradeButton, Color color)
   {
     setColor(getTradeButtonKey(tradeButton, true), color);
   }


  /**
   * set both fg and bg colors for trade button
   */
  public void setTradeButtonColors(OEColorDefaults.TRADE_BUTTON tradeButton, Color bgColor, Color fgColor)
  {
    setColor(getTradeButtonKey(tradeButton, false), bgColor);
    setColor(getTradeButtonKey(tradeButton, true), fgColor);
  }

  /**
   * get tradeButton key
   *
   * @return key for trade button
   */
  private String getTradeButtonKey(OEColorDefaults.TRADE_BUTTON tradeButton, boolean isFG)
  {
    return OEColorDefaults.makeKey(tradeButton,
                                   isFG ? OEColorDefaults.COLOR_TYPE.FOREGROUND : OEColorDefaults.COLOR_TYPE.BACKGROUND);
  }



  // - start regular color for row in table of order entry section -----------------------------------

  /**
   * lookup a background color for a row status condition. This may vary depending on the theme, however
   * the color for the condition will be the same.
   *
   * @param side        the side
   * @param orderStatus enum for key name
   * @return cached color for the specified table row being displayed for order entry
   */
  public Color getTradeRowBgColor(SideEnum side, OrderStatusEnum orderStatus)
  {
    return getColor(getTradeRowBgKey(side, orderStatus));
  }

  /**
   * lookup a foreground for a row status condition.
   *
   * @param side        the side
   * @param orderStatus enum for key name
   * @return cached color for the specified table row being displayed for order entry
   */

  public Color getTradeRowFgColor(SideEnum side, OrderStatusEnum orderStatus)
  {
    return getColor(getTradeRowFgKey(side, orderStatus));
  }


  /**
   * @param tradeType   side
   * @param orderStatus the fix-response related status
   * @return try lookup background color for order response using orderStatus that is defined
   *         via OrderStatus.ORDER_STATUS. Returns null if not found or could not map from tradetype
   *         or orderstatus
   */
  public Color getTradeRowBgColor(TradeType tradeType, OrderStatus.ORDER_STATUS orderStatus)
  {
    // Unlike getColor, this can return null when the trade type or status has no enum mapping, so
    // callers must handle null.
    SideEnum sideEnum = getSideEnum(tradeType);
    if (sideEnum == null)
      return null;
    OrderStatusEnum orderStatusEnum = getOrderStatusEnum(orderStatus);
    if (orderStatusEnum == null)
      return null;
    return getTradeRowBgColor(sideEnum, orderStatusEnum);
  }

  /**
   * @param tradeType   side
   * @param orderStatus the fix-response related status
   * @return try lookup foreground color for order response using orderStatus that is defined
   *         via OrderStatus.ORDER_STATUS. Returns null if not found or could not map from tradetype
   *         or orderstatus
   */
  public Color getTradeRowFgColor(TradeType tradeType, OrderStatus.ORDER_STATUS orderStatus)
  {
    SideEnum sideEnum = getSideEnum(tradeType);
    if (sideEnum == null)
      return null;
    OrderStatusEnum orderStatusEnum = getOrderStatusEnum(orderStatus);
    if (orderStatusEnum == null)
      return null;
    return getTradeRowFgColor(sideEnum, orderStatusEnum);

  }

  /**
   * set a value for a side and status row
   *
   * @param side        the side
   * @param orderStatus the status
   * @param color       the color to set
   */
  public void setTradeRowBgColor(SideEnum side, OrderStatusEnum orderStatus, Color color)
  {
    setColor(getTradeRowBgKey(side, orderStatus), color);
  }


  /**
   * set a value for a foreground for row
   *
   * @param side        side
   * @param orderStatus status enum
   * @param color       color to set
   */
  public void setTradeRowFgColor(SideEnum side, OrderStatusEnum orderStatus, Color color)
  {
    setColor(getTradeRowFgKey(side, orderStatus), color);
  }


  /**
   * create a key for a side and row
   *
   * @return String key for this row
   */
  private String getTradeRowBgKey(SideEnum side, OrderStatusEnum orderStatusEnum)
  {

    // The background key is the status key name, a dot, then the side name. The foreground key
    // below adds ".foreground". Changing either name changes the keys used by saveTo and loadFrom,
    // so previously saved colors no longer match.
    return orderStatusEnum.getStatusKeyName() + "." + side.getName();
  }

  /**
   * create a foreground key for a side and row
   *
   * @return String key for this row
   */
  private String getTradeRowFgKey(SideEnum side, OrderStatusEnum orderStatusEnum)
  {
    return orderStatusEnum.getStatusKeyName() + "." + side.getName() + "." + "foreground";
  }


  // --- finished with order entry  specific colors --------------------------------------------------


  public Color getColor(String key)
  {
    // This never yields null for a missing key. An unknown key falls back to
    // OEColorDefaults.getDefaultColor(), so a misspelled key shows the default color instead of
    // failing.
    Color color = map.get(key);
    if (color == null)
      color = OEColorDefaults.getDefaultColor();

    return color;
  }


  public void setColor(String key, Color color)
  {
    // ConcurrentHashMap rejects null keys and values, so a null key or color here throws
    // NullPointerException rather than clearing the entry.
    map.put(key, color);
  }


  /**
   * load values from user into this proxy
   *
   * @param prefix  the user's prefix for the user
   * @param setData container for values
   * @return true for success
   */
  public boolean loadFrom(String prefix, SettingsData setData)
  {
    // Resetting before reading means any key absent from setData ends with its default color, not
    // the value it held before this call.
    resetDefaults();
    Color color;
    // Only keys already created by resetDefaults are looked up. A stored color whose key has no
    // default is ignored. Keys whose stored value is missing keep their default.
    for (String key : map.keySet())
    {
      color = setData.getColor(prefix + key, null);
      if (color != null)
        setColor(key, color);

    }
    return true;
  }


  /**
   * save values to user
   *
   * @param prefix  the user's prefix for the user
   * @param setData container for values
   */
  public void saveTo(String prefix, SettingsData setData)
  {
    for (String key : map.keySet())
    {
      Color color = map.get(key);

      // The map holds no null values, so this check only matters if another thread removes the key
      // between keySet and get.
      if (color != null)
      {
        setData.putColor(prefix + key, color);
      }
    }
  }

  /**
   * save values as key/value pairs to OEColorDefaults
   */
  public void saveToOEColorDefaults()
  {

    for (String key : map.keySet())
    {
      Color color = map.get(key);
      if (color != null)
        OEColorDefaults.setColor(key, color);
    }

  }


  /**
   * convenience method to load color properties by key-values from the
   * master user's account color settings, on top of the defaults.
   * Always returns true.
   */
  public boolean loadFromSettingsData()
  {
    // As in loadFrom, defaults are rebuilt first and only existing keys are overridden. Here keys
    // are read without a prefix.
    resetDefaults();

    Properties props = null;
    DataSource userData = UserData.getMasterUser();
    if (userData != null)
    {
      SettingsData sd = userData.getSettingsCollection(3).get("views.defaults.account.colors");
      if (sd != null)
        props = sd.getProperties(true);
    }
    if (props != null)
    {
      for (String key : map.keySet())
      {
        try
        {
          String value = props.getProperty(key);
          if (value != null && value.length() > 0)
          {
            // Color.decode accepts decimal, octal and "0x" or "#" hex strings. A malformed value
            // throws, is caught for that key alone, and leaves its default in place while the
            // other keys still load.
            Color color = Color.decode(value);

            if (color != null)
              setColor(key, color);
          }
        }
        catch (Exception e)
        {
        }
      }
    }
    return true;
  }


  // ---- following methods allow default values of colors to be selected at runtime -------------------------------


  public void initRowDefaultColorsDark(Color csBG, Color csFG)
  {
    // Unlike the default and muted sets, this set and the L1 set pass Color.BLACK, not csFG, as
    // the reject foreground.
    initRowDefaultColors(SideEnum.BUY, TRADE_ROW_BUY_COLOR_DK, csBG, csFG);
    initRowDefaultColors(SideEnum.BUYCOVER, TRADE_ROW_BCOVER_COLOR_DK, csBG, csFG);
    initRowDefaultColors(SideEnum.SELL, TRADE_ROW_SELL_COLOR_DK, csBG, csFG);
    initRowDefaultColors(SideEnum.SELLSHORT, TRADE_ROW_SSHORT_COLOR_DK, csBG, csFG);

    // replace colors from buy, sell etc
    initRowDefaultReplaceColors();
    // cancel has neutral color with no ties to buy or sell
    initRowDefaultCancelColors(TRADE_ROW_CANCEL_COLOR_DK, csBG, csFG);
    // reject is a sort of a strobe so uniform color
    initRowDefaultRejectColors(TRADE_ROW_REJECTS_COLOR_DK, csBG, Color.BLACK);
    // misc for pending, held, restated etc
    initRowDefaultMiscColors(TRADE_ROW_MISC_COLOR_DK, csBG, csFG);
  }


  /**
   * init colors for all order status for solid color per row by side and condition
   *
   * @param csBG crosshair background
   * @param csFG crosshair foreground
   */
  public void initRowDefaultColors(Color csBG, Color csFG)
  {

    // These theme initializers overwrite only the side/status row keys. Button colors and
    // OrderRowDefaultColors entries keep their current values.
    initRowDefaultColors(SideEnum.BUY, TRADE_ROW_BUY_COLOR, csBG, csFG);
    initRowDefaultColors(SideEnum.BUYCOVER, TRADE_ROW_BCOVER_COLOR, csBG, csFG);
    initRowDefaultColors(SideEnum.SELL, TRADE_ROW_SELL_COLOR, csBG, csFG);
    initRowDefaultColors(SideEnum.SELLSHORT, TRADE_ROW_SSHORT_COLOR, csBG, csFG);
    // replace colors from buy, sell etc
    initRowDefaultReplaceColors();
    // cancel has neutral color with no ties to buy or sell
    initRowDefaultCancelColors(TRADE_ROW_CANCEL_COLOR, csBG, csFG);
    // reject is a sort of a strobe so uniform color
    initRowDefaultRejectColors(TRADE_ROW_REJECTS_COLOR, csBG, csFG);
    // misc for pending, held, restated etc
    initRowDefaultMiscColors(TRADE_ROW_MISC_COLOR, csBG, csFG);

  }


  public void initRowDefaultColorsMuted(Color csBG, Color csFG)
  {
    initRowDefaultColors(SideEnum.BUY, TRADE_ROW_BUY_COLOR_MUTED, csBG, csFG);
    initRowDefaultColors(SideEnum.BUYCOVER, TRADE_ROW_BCOVER_COLOR_MUTED, csBG, csFG);
    initRowDefaultColors(SideEnum.SELL, TRADE_ROW_SELL_COLOR_MUTED, csBG, csFG);
    initRowDefaultColors(SideEnum.SELLSHORT, TRADE_ROW_SSHORT_COLOR_MUTED, csBG, csFG);
    // replace colors from buy, sell etc
    initRowDefaultReplaceColors();
    // cancel has neutral color with no ties to buy or sell
    initRowDefaultCancelColors(TRADE_ROW_CANCEL_COLOR_MUTED, csBG, csFG);
    // reject is a sort of a strobe so uniform color
    initRowDefaultRejectColors(TRADE_ROW_REJECTS_COLOR_MUTED, csBG, csFG);
    // misc for pending, held, restated etc
    initRowDefaultMiscColors(TRADE_ROW_MISC_COLOR_MUTED, csBG, csFG);
  }


  /**
   * set up mild pastel defaults for order statii
   */
  public void initRowDefaultColorsL1(Color csBG, Color csFG)
  {
    initRowDefaultColors(SideEnum.BUY, TRADE_ROW_BUY_COLOR_L1, csBG, csFG);
    initRowDefaultColors(SideEnum.BUYCOVER, TRADE_ROW_BCOVER_COLOR_L1, csBG, csFG);
    initRowDefaultColors(SideEnum.SELL,TRADE_ROW_SELL_COLOR_L1, csBG, csFG);
    initRowDefaultColors(SideEnum.SELLSHORT, TRADE_ROW_SSHORT_COLOR_L1, csBG, csFG);
    // replace colors from buy, sell etc
    initRowDefaultReplaceColors();
    // cancel has neutral color with no ties to buy or sell
    initRowDefaultCancelColors(TRADE_ROW_CANCEL_COLOR_L1, csBG, csFG);
    // reject is a sort of a strobe so uniform color
    initRowDefaultRejectColors(TRADE_ROW_REJECTS_COLOR_L1, csBG, Color.BLACK);
    // misc for pending, held, restated etc
    initRowDefaultMiscColors(TRADE_ROW_MISC_COLOR_L1, csBG, csFG);

  }


  /**
   * set blend of color for row by side and status for sent, acknowledged, pending,
   * partial, complete and executed orders
   *
   * @param side      the side
   * @param sideColor base color of the side
   * @param csBG      crosshair background of table
   * @param csFG      crosshair foreground of table
   */
  public void initRowDefaultColors(SideEnum side, Color sideColor, Color csBG, Color csFG)
  {

    // Below a luminosity of 60 the side color is blended straight with the background. Otherwise
    // it is first desaturated per status. In both branches later statuses carry more of the side
    // color, up to the full color for COMPLETE and EXECUTED.
    int lum = ImageUtil.getLuminosity(csBG);
    if (lum < 60)
    {

      // Each pair gives the weights for sideColor and csBG and sums to 1. For example SENT uses .4
      // of the side and .6 of the background.
      setTradeRowBgColor(side, OrderStatusEnum.SENT, LAFTheme.blendColor(sideColor, csBG, .4d, .6d));
      setTradeRowBgColor(side, OrderStatusEnum.ACKNOWLEDGED, LAFTheme.blendColor(sideColor, csBG, .4d, .6d));
      setTradeRowBgColor(side, OrderStatusEnum.PENDING, LAFTheme.blendColor(sideColor, csBG, .6, .4));
      setTradeRowBgColor(side, OrderStatusEnum.PARTIAL, LAFTheme.blendColor(sideColor, csBG, .8d, .2d));
      setTradeRowBgColor(side, OrderStatusEnum.COMPLETE, sideColor);
      setTradeRowBgColor(side, OrderStatusEnum.EXECUTED, sideColor);
    }
    else
    {
      // RGBtoHSB fills hsb with hue, saturation and brightness, each in 0..1. Only saturation or
      // brightness is scaled below, so the hue of the side never shifts.
      float[] hsb = new float[3];
      Color.RGBtoHSB(sideColor.getRed(), sideColor.getGreen(), sideColor.getBlue(), hsb);
      float origH = hsb[0];
      float origS = hsb[1];
      float origB = hsb[2];

      // For example, a side color with saturation .5 gives saturation .4 for SENT and ACKNOWLEDGED
      // before the .4/.6 blend. PENDING uses .45 and PARTIAL .475.
      Color color = new Color(Color.HSBtoRGB(origH, origS * .8f, origB));
      setTradeRowBgColor(side, OrderStatusEnum.SENT, LAFTheme.blendColor(color, csBG, .4d, .6d));
      setTradeRowBgColor(side, OrderStatusEnum.ACKNOWLEDGED, LAFTheme.blendColor(color, csBG, .4d, .6d));
      color = new Color(Color.HSBtoRGB(origH, origS * .9f, origB));
      setTradeRowBgColor(side, OrderStatusEnum.PENDING, LAFTheme.blendColor(color, csBG, .7d, .3d));
      color = new Color(Color.HSBtoRGB(origH, origS * .95f, origB));
      setTradeRowBgColor(side, OrderStatusEnum.PARTIAL, LAFTheme.blendColor(color, csBG, .9d, .1d));
      // COMPLETE keeps full saturation but scales brightness by .95, so brightness 1.0 becomes
      // .95, and no background is blended in.
      color = new Color(Color.HSBtoRGB(origH, origS, origB * .95f));
      setTradeRowBgColor(side, OrderStatusEnum.COMPLETE, color);
      setTradeRowBgColor(side, OrderStatusEnum.EXECUTED, color);
    }

    // foreground is always the table foreground

    setTradeRowFgColor(side, OrderStatusEnum.SENT, csFG);
    // Foregrounds ignore the side and the luminosity branch. Every status here uses csFG.
    setTradeRowFgColor(side, OrderStatusEnum.ACKNOWLEDGED, csFG);
    setTradeRowFgColor(side, OrderStatusEnum.PENDING, csFG);
    setTradeRowFgColor(side, OrderStatusEnum.PARTIAL, csFG);
    setTradeRowFgColor(side, OrderStatusEnum.COMPLETE, csFG);
    setTradeRowFgColor(side, OrderStatusEnum.EXECUTED, csFG);
  }

  /**
   * init colors for all replace conditions using side-based blends
   */
  private void initRowDefaultReplaceColors()
  {
    for (SideEnum side : SideEnum.values())
    {
      // Replace statuses copy whatever SENT, ACKNOWLEDGED and PENDING hold at this moment, so this
      // must run after all four sides are initialized. Changing SENT later does not update
      // REPLACE_SENT.
      setTradeRowBgColor(side, OrderStatusEnum.REPLACE_SENT, getTradeRowBgColor(side, OrderStatusEnum.SENT));
      setTradeRowBgColor(side, OrderStatusEnum.REPLACE_ACKNOWLEDGED,
                         getTradeRowBgColor(side, OrderStatusEnum.ACKNOWLEDGED));
      setTradeRowBgColor(side, OrderStatusEnum.REPLACED, getTradeRowBgColor(side, OrderStatusEnum.PENDING));

      // foreground always same as regular order
      setTradeRowFgColor(side, OrderStatusEnum.REPLACE_SENT, getTradeRowFgColor(side, OrderStatusEnum.SENT));
      setTradeRowFgColor(side, OrderStatusEnum.REPLACE_ACKNOWLEDGED,
                         getTradeRowFgColor(side, OrderStatusEnum.ACKNOWLEDGED));
      setTradeRowFgColor(side, OrderStatusEnum.REPLACED, getTradeRowFgColor(side, OrderStatusEnum.PENDING));
    }
  }


  /**
   * init solid color for cancel conditions, blends for pending cancel
   *
   * @param cancelColor for blending and solid colors
   * @param csBG        for blending neutral color with table
   * @param csFG        for foreground
   */
  private void initRowDefaultCancelColors(Color cancelColor, Color csBG, Color csFG)
  {

    for (SideEnum side : SideEnum.values())
    {
      // Cancel colors are the same for every side. CANCEL carries .3 of cancelColor and
      // CANCEL_PENDING .6, while CANCELED and CANCELED_PARTIAL use the full color.
      setTradeRowBgColor(side, OrderStatusEnum.CANCEL, LAFTheme.blendColor(cancelColor, csBG, .3, .7));
      setTradeRowBgColor(side, OrderStatusEnum.CANCEL_PENDING, LAFTheme.blendColor(cancelColor, csBG, .6, .4));
      setTradeRowBgColor(side, OrderStatusEnum.CANCELED, cancelColor);
      setTradeRowBgColor(side, OrderStatusEnum.CANCELED_PARTIAL, cancelColor);

      // foreground always same
      setTradeRowFgColor(side, OrderStatusEnum.CANCEL, csFG);
      setTradeRowFgColor(side, OrderStatusEnum.CANCEL_PENDING, csFG);
      setTradeRowFgColor(side, OrderStatusEnum.CANCELED, csFG);
      setTradeRowFgColor(side, OrderStatusEnum.CANCELED_PARTIAL, csFG);
    }
  }


  // set up solid color fill for reject conditions
  private void initRowDefaultRejectColors(Color color, Color csBG, Color csFG)
  {

    for (SideEnum side : SideEnum.values())
    {
      // All reject statuses of every side share one solid color, with no blend.
      setTradeRowBgColor(side, OrderStatusEnum.REJECTED, color);
      setTradeRowBgColor(side, OrderStatusEnum.REJECTED_CANCEL, color);
      setTradeRowBgColor(side, OrderStatusEnum.REJECTED_REPLACE, color);

      // foreground always same
      setTradeRowFgColor(side, OrderStatusEnum.REJECTED, csFG);
      setTradeRowFgColor(side, OrderStatusEnum.REJECTED_CANCEL, csFG);
      setTradeRowFgColor(side, OrderStatusEnum.REJECTED_REPLACE, csFG);
    }
  }


  private void initRowDefaultMiscColors(Color color, Color csBG, Color csFG)
  {

    for (SideEnum side : SideEnum.values())
    {
      // PENDING_TRIGGER, HELD and RESTATED share one solid color for every side.
      setTradeRowBgColor(side, OrderStatusEnum.PENDING_TRIGGER, color);
      setTradeRowBgColor(side, OrderStatusEnum.HELD, color);
      setTradeRowBgColor(side, OrderStatusEnum.RESTATED, color);

      // foreground always same
      setTradeRowFgColor(side, OrderStatusEnum.PENDING_TRIGGER, csFG);
      setTradeRowFgColor(side, OrderStatusEnum.HELD, csFG);
      setTradeRowFgColor(side, OrderStatusEnum.RESTATED, csFG);
    }
  }


  public Object clone()
  {
    LAFOrderColors copy = null;
    try
    {
      // The constructor fills its own defaults, which are then discarded. The copy gets a separate
      // map holding the same Color instances. Color is immutable, so sharing them is harmless, and
      // later setColor calls on either object do not affect the other.
      copy = new LAFOrderColors();
      copy.map = new ConcurrentHashMap<String, Color>();
      copy.map.putAll(map);
    }
    catch (Exception e)
    {
    }
    return copy;
  }


  /**
   * @param orderStatus
   * @return a LAFOrderStatus color enum from Order Status enum or null if not found
   */
  public static OrderStatusEnum getOrderStatusEnum(OrderStatus.ORDER_STATUS orderStatus)
  {
    return LazyOrderStatusLafColors.ORDER_STATUS_LAF_COLORS.get(orderStatus);
  }


  /**
   * @param tradeType side
   * @return enum for side or null if not found
   */
  public static SideEnum getSideEnum(TradeType tradeType)
  {
    return LazyTradeTypeLafColors.TRADE_TYPE_LAF_COLORS.get(tradeType);
  }


  private static final class LazyOrderStatusLafColors
  {
    /**
     * The holder class builds this map on first use. Class initialization makes the build happen
     * once and publishes it to all threads.
     */
    private static final Map<OrderStatus.ORDER_STATUS, OrderStatusEnum> ORDER_STATUS_LAF_COLORS =
            createOrderStatusColors();


    private static Map<OrderStatus.ORDER_STATUS, OrderStatusEnum> createOrderStatusColors()
    {
      ImmutableMap.Builder<OrderStatus.ORDER_STATUS, OrderStatusEnum> builder = ImmutableMap.builder();
      for (OrderStatusEnum ose : OrderStatusEnum.values())
      {
        // ImmutableMap.Builder.build throws IllegalArgumentException on a duplicate key. Two
        // OrderStatusEnum constants sharing one ORDER_STATUS would make this class fail to
        // initialize.
        builder.put(ose.status, ose);
      }
      return builder.build();
    }
  }

  private static final class LazyTradeTypeLafColors
  {
    private static final Map<TradeType, SideEnum> TRADE_TYPE_LAF_COLORS = createTradeTypeColors();


    private static final Map<TradeType, SideEnum> createTradeTypeColors()
    {
      ImmutableMap.Builder<TradeType, SideEnum> builder = ImmutableMap.builder();
      // Trade types not listed in the switch get no entry, so getSideEnum returns null for them
      // and the row color lookups by TradeType return null.
      for (TradeType tradeType : TradeType.values())
      {
        switch (tradeType)
        {
          case BUY:
          case BUY_SPREAD:
            builder.put(tradeType, SideEnum.BUY);
            break;
          case BUY_COVER:
          case BUY_MINUS:
            builder.put(tradeType, SideEnum.BUYCOVER);
            break;
          case SELL:
          case SELL_SPREAD:
            builder.put(tradeType, SideEnum.SELL);
            break;
          case SELL_SHORT:
          case SELL_SHORT_EXEMPT:
          case SELL_PLUS:
            builder.put(tradeType, SideEnum.SELLSHORT);
            break;
          default:
            break;
        }
      }
      return builder.build();
    }
  }
}
