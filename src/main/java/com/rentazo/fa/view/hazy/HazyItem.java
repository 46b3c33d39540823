/*
 * Holds one row of the hazy view: a trade's time, side, symbol, source, id and alternate IDs, plus
 * the colors used to paint its cells. The constructor sets the text fields, fixes the hash key
 * from id, source, side and symbol, then applies the color properties, which derive the row color
 * from the side and the hazy flag. Table code reads cell text through getValue and cell colors
 * through getBGColor and getFGColor, both keyed by column number. The time format is static and
 * shared by all items, so applyHourFormat changes every item's time text at once.
 */
package com.rentazo.fa.view.hazy;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;

import java.awt.Color;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class HazyItem implements Comparable <HazyItem>
{
    public final static String EMPTY_STRING="";
    private static final String SPACE=" ";
    /**
     * Short side codes accepted by setSideString, compared without regard to case.
     */
    private static final String HAZY_BUY_STRING="B";
    private static final String HAZY_SELL_STRING="S";
    private static final String HAZY_SHORT_STRING="SS";

    // keys into the alternate ID map
    private static final String TID_LOOKUP="T";
    private static final String SID_LOOKUP="S";
    private static final String GID_LOOKUP="GLA";
    private static final String CID_LOOKUP="P";
    private static final String RID_LOOKUP="R";
    private static final String IID_LOOKUP="I";

    private final static int MONTH_FIELD = 0;
    private final static int DAY_FIELD = 1;
    private final static int YEAR_FIELD = 2;


    private String symbolString;
    private String sideString;
    private String sourceString;
    private String statusString;
    private String idString;
    private String altSymbolString;

    /**
     * Fixed once in the constructor; later setter calls do not recompute it.
     */
    private final int hashKey;

    private Color rowColor = Color.lightGray;
    private Color fgColor= LAFSettings.getOrderColors().getTradeRowFgColor(LAFOrderColors.SideEnum.BUY, LAFOrderColors.OrderStatusEnum.EXECUTED);
    /**
     * Starting colors only; the constructor's setColorProperties call replaces bgColor, fgColor
     * and symSideColor through initColors.
     */
    private Color bgColor = HazyColorProperties.compareBrightness(fgColor,LAFSettings.getTextFgColor() )? LAFSettings.getTextFgColor() : LAFSettings.getTextBgColor();
    private Color symSideColor=fgColor;

    /**
     * When true, every column is painted with the row color and the main text color; otherwise
     * colors vary by column.
     */
    private boolean colorEntireRow=false;
    private Date dateTime;
    private HazyColorProperties colorProperties;

    private boolean isHazy=false;
    /**
     * Starts empty, so value columns 5 to 10 return null until setAltColumnMessage or
     * setAltColumnList supplies a map.
     */
    private HashMap <String, String> altColumnList=new HashMap<String, String>();

    /**
     * Hour, minute, second and zone, then month/day/two-digit year; the 12-hour form adds an AM/PM
     * marker.
     */
    static SimpleDateFormat dateTime24HourFormat = new SimpleDateFormat("HH:mm:ss z M/d/yy");
    static SimpleDateFormat dateTime12HourFormat = new SimpleDateFormat("hh:mm:ss a z M/d/yy");
    /**
     * Static and shared by all instances; getTimeString reads whichever format applyHourFormat
     * last chose.
     */
    static SimpleDateFormat timeDateFormat = dateTime12HourFormat; // default.

    /**
     * HazyItem Constructor
     */
    public HazyItem(HazyColorProperties acolorProperties, boolean turnHazyRed, String asymbolString, String asideString,
                    String asourceString, Date adateTime, String astatusString, String aidString)
    {
        setSymbolString(asymbolString);
        setSideString(asideString);
        setSourceString(asourceString);
        setDateTime(adateTime);
        setStatusString(astatusString);
        setIdString(aidString);
        setIsHazy(turnHazyRed);
        // Must come after the setters, since it reads id, source, side and symbol from the fields.
        hashKey = computeHashKey();
        // Runs last because initColors, via computeItemColor, reads the side and hazy flag set
        // above; a null argument fails inside initColors.
        setColorProperties(acolorProperties);
    }


    private void setDateTime(Date dt)
    {
        dateTime= dt;
    }


    public boolean getColorEntireRow()
    {
        return colorEntireRow;
    }

    public String getSideString()
    {
        return sideString;
    }

    public void setSideString(String s)
    {
        // Maps "B", "S" and "SS" in any case to the full side strings, for example "ss" becomes
        // the short-sell string; any other value is stored unchanged, and a null value throws
        // NullPointerException.
        if (s.equalsIgnoreCase(HAZY_BUY_STRING))
        {
            sideString = OrderEntryStrings.BUY_STRING;
        }
        else if (s.equalsIgnoreCase(HAZY_SELL_STRING))
        {
            sideString = OrderEntryStrings.SELL_STRING;
        }
        else if (s.equalsIgnoreCase(HAZY_SHORT_STRING))
        {
            sideString = OrderEntryStrings.SSHORT_STRING;
        }
        else
        {
            sideString = s;
        }
    }

    public String getAltSymbolString()
    {
        return altSymbolString;
    }

    public void setAltSymbolMessage(OrderMessage asymbolString)
    {
        String symString = getSymbolString();
        // Uses the alternate ID for the master user's default symbology; if the message is not a
        // trade message, or that ID is null or empty, the plain symbol is kept.
        if( asymbolString != null && asymbolString instanceof OETradeMessage )
        {
            String symbologySymbol = UserData.getMasterUser().getPortfolio().getDefaultSymbology();
            String altID =((OETradeMessage)asymbolString).getAlternateID(symbologySymbol);
            if( altID != null && altID.length() > 0 )
            {
                symString = altID;
            }
        }
        altSymbolString = symString;
    } // setAltSymbolMessage

    public void  setAltColumnMessage (OrderMessage content)
    {
      //need to add more to this function if new fields are added
        if ( content instanceof OETradeMessage )
        {
          // Copies the message's ID map so later changes to it do not reach this item; messages
          // that are not trade messages leave the current map in place.
          HashMap<String, String> temp = new HashMap<String, String> (((OETradeMessage)content).getAlternateIDs());
          setAltColumnList(temp);
        }
    } // setAltColumnMessage

    public void setAltSymbolString(String asymbolString)
    {
        altSymbolString = asymbolString;
    }

    public String getSourceString()
    {
        return sourceString;
    }

    public void setSourceString(String asourceString)
    {
        sourceString = asourceString;
    }

    public String getSymbolString()
    {
        return symbolString;
    }

    public void setSymbolString(String asymbolString)
    {
        symbolString = asymbolString;
    }



    public String getTimeString()
    {
        TimeZone tz = TimeZone.getDefault();
        // Sets the zone on the shared format each call so the text follows the current default
        // zone; a null dateTime fails inside format.
        timeDateFormat.setTimeZone( TimeZone.getDefault() );
        return timeDateFormat.format(dateTime);

    }

    public String getStatusString()
    {
        return statusString;
    }

    protected String getIdString()
    {
        return idString;
    }

    public boolean getIsHazy ()
    {
        return isHazy;
    }

    public void setIsHazy(boolean isHazy)
    {
        this.isHazy=isHazy;
    }

    public void setStatusString(String astatusString)
    {
        statusString = astatusString;
    }

    public void setIdString(String aidString)
    {
        idString = aidString;
    }

    /**
     * Time used by compareTo to order items.
     */
    public Date getSort()
    {
        return dateTime;
    }

    public Color getRowColor()
    {
        return rowColor;
    }

    public void setColorProperties(HazyColorProperties acolorProperties)
    {
        colorProperties =  acolorProperties;
        initColors();
    }


    public void  initColors()
    {
        // Each value is read from the current color properties, so calling this again after those
        // properties change refreshes the item.
        rowColor= computeItemColor();
        colorEntireRow=colorProperties.getColorRow();
        bgColor=colorProperties.getBackgroundColor() ;
        fgColor=colorProperties.getTextColor() ;
        symSideColor=colorProperties.getSymSideTextColor() ;
    }

    private Color computeItemColor()
    {
        Color returnColor=Color.LIGHT_GRAY;
        String side=getSideString() ;
        // Past-tense sides are first folded to their base side, so BOUGHT colors like BUY and
        // COVERED like BCOVER.
        if(side.equals(OrderEntryStrings.BOUGHT_STRING))
        {
            side = OrderEntryStrings.BUY_STRING;
        }
        else if( side.equals(OrderEntryStrings.SOLD_STRING))
        {
            side = OrderEntryStrings.SELL_STRING;
        }
        else if( side.equals(OrderEntryStrings.COVERED_STRING))
        {
            side = OrderEntryStrings.BCOVER_STRING;
        }
        else if( side.equals(OrderEntryStrings.SHORTED_STRING))
        {
            side = OrderEntryStrings.SSHORT_STRING;
        }

        // Cell color index is 0 for buy, 1 for sell, 2 for short, 3 for cover, plus 4 when hazy;
        // for example a hazy SOLD row uses index 5, and an unrecognized side keeps light gray.
        if(side.equals(OrderEntryStrings.BUY_STRING))
        {
            returnColor= (getIsHazy()? colorProperties.getCellColor(4): colorProperties.getCellColor(0)) ;
        }
        else if( side.equals(OrderEntryStrings.SELL_STRING))
        {
            returnColor= (getIsHazy()? colorProperties.getCellColor(5):colorProperties.getCellColor(1)) ;
        }
        else if( side.equals(OrderEntryStrings.SSHORT_STRING))
        {
            returnColor=( getIsHazy()? colorProperties.getCellColor(6):colorProperties.getCellColor(2)) ;
        }
        else if( side.equals(OrderEntryStrings.BCOVER_STRING))
        {
            returnColor=(getIsHazy()? colorProperties.getCellColor(7):colorProperties.getCellColor(3)) ;
        }
        return returnColor;
    }


    /**
     * Reads a packed RGB int from the defaults, falling back to black here and to white in the
     * foreground loader.
     */
    protected Color loadBGRowColor(OrderEntryDefaults defaults)
    {
        return new Color(defaults.getIntProperty(null, "account.view.backgroundColor", Color.BLACK.getRGB()));
    }

    protected Color loadFGRowColor(OrderEntryDefaults defaults)
    {
        return new Color(defaults.getIntProperty(null, "account.view.foregroundColor", Color.white.getRGB()));
    }


    public Color getBGColor(int row, int col)
    {
        Color retColor=getRowColor();

        // Without whole-row coloring, columns 0 and 3 (time and source in getValue) use bgColor;
        // columns 1, 2 and 4 and any higher column keep the row color.
        if (getColorEntireRow()==false)
        {
            switch (col)
            {
                case 0:
                case 3:
                    retColor=bgColor;
                    break;
                case 1:
                case 2:
                case 4:
                    retColor = getRowColor();
                    break;
            }
        }
        return retColor;
    }

    public Color getFGColor(int row, int col)
    {
        Color retColor = fgColor;

        // Without whole-row coloring, columns 1, 2 and 4 (side, symbol, alternate symbol) use
        // symSideColor; every other column uses fgColor.
        if (getColorEntireRow() == false)
        {
            switch (col)
            {
                case 0:
                case 3:
                    retColor = fgColor;
                    break;
                case 1:
                case 2:
                case 4:
                    retColor = symSideColor;
                    break;
            }
        }
        else
        {
            retColor = fgColor;
        }
        return retColor;
    }

    /**
     * Column ids 0 to 4 return the display strings; 5 to 10 look up alternate IDs by key; a
     * missing key or any other id returns null.
     */
    public Object getValue(int dataID)
    {
        Object returnData= null;
        switch (dataID)
        {
            case 0:
                returnData= getTimeString();
                break;
            case 1:
                returnData = getSideString();
                break;
            case 2:
                returnData = getSymbolString();
                break;
            case 3:
                returnData = getSourceString();
                break;
            case 4:
                returnData = getAltSymbolString();
                break;
            case 5:
                returnData=altColumnList.get(TID_LOOKUP);
                break;
            case 6:
                returnData=altColumnList.get(SID_LOOKUP);
                break;
            case 7:
                returnData=altColumnList.get(GID_LOOKUP);
                break;
            case 8:
                returnData=altColumnList.get(CID_LOOKUP);
                break;
            case 9:
                returnData=altColumnList.get(RID_LOOKUP);
                break;
            case 10:
                returnData=altColumnList.get(IID_LOOKUP);
                break;
        }
        return returnData;
    }

    /**
     * Concatenates the same four fields that equals compares, so equal items get the same key; a
     * null field is appended as the text "null".
     */
    private int computeHashKey()
    {
        StringBuffer buffer=new StringBuffer();
        buffer.append(getIdString());
        buffer.append(getSourceString());
        buffer.append(getSideString());
        buffer.append(getSymbolString());
        return buffer.toString().hashCode();
    }

    public boolean equals(Object anyObject)
    {
        if (this==anyObject)
        {
            return true;
        }
        if (!(anyObject instanceof HazyItem))
        {
            return false;
        }
        HazyItem other = (HazyItem)anyObject;
        // All four fields on this item must be non-null, or this throws NullPointerException.
        return   idString.equals(other.idString) &&
                 sourceString.equals(other.sourceString) &&
                 sideString.equals(other. sideString)
                &&  symbolString.equals (other.symbolString);
    }

    public int hashCode()
    {
        return hashKey;
    }

    /**
     * Sorts by time only, newest first. Two unequal items with the same time compare as 0, and a
     * null time throws.
     */
    public int compareTo(HazyItem o)
    {
        return o.getSort().compareTo(this.getSort());

    }

    public static void applyHourFormat(boolean bTrueHourFormat)
    {
         // True selects the 24-hour format; the choice is static and applies to all items.
         if( bTrueHourFormat )  // 24 hour format...
         {
             timeDateFormat = dateTime24HourFormat;
         }
         else // 12 hour format
         {
             timeDateFormat = dateTime12HourFormat;
         }
    }

  /**
   * @return Returns the altColumnList.
   */
  public HashMap<String, String> getAltColumnList() {
    // Returns the live map, not a copy, so changes by the caller show up in getValue.
    return altColumnList;
  }

  /**
   * @param altColumnList The altColumnList to set.
   */
  public void setAltColumnList(HashMap<String, String> altColumnList) {
    // Stores the given map by reference.
    this.altColumnList = altColumnList;
  }

}// HazyItem
