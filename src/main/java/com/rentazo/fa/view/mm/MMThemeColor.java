/*
 * Holds a set of display colors: bid and ask tier colors, derived price-column tier colors,
 * foreground and highlight colors keyed by string IDs, three broker colors, and eight per-field
 * text and background highlights. Each tier color setter, and loadLayout, stores the size color
 * and also caches a price color made by lightening or darkening it by m_priceToSizeGradient. Each
 * setter for the eight field slots rebuilds a snapshot list of HighlightField objects, which
 * getEnabledHighlightFields filters. saveLayout and loadLayout turn all settings into prefixed
 * keys of a SettingsData, loadFrom copies one instance into another through that round trip, and
 * clone makes a deep copy of every array, map and list.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Implements Cloneable so that super.clone in clone() can make the shallow copy that clone then
 * deepens.
 */
public class MMThemeColor implements Cloneable, MMConstants
{
    /**
     * When true, or when the current theme says to always use its colors, loadLayout takes its
     * values from the theme's own MMThemeColor and not from the stored settings.
     */
    private boolean m_useThemeColors = false;
    private boolean m_lastTierColorLinked = false;
    private boolean m_blendBid = true;
    private boolean m_blendAsk = true;
    /**
     * Number of tiers that setTierColorsBlended spreads the gradient over; tiers past it keep the
     * end color.
     */
    private int m_blendEndsAt = 10;

    private Color m_tierForegroundColor = MMColorOptions.getDefaultTierForegroundColor();
    private Color[] m_bidTierColors = MMColorOptions.getDefaultTierColors();
    private Color[] m_askTierColors = MMColorOptions.getDefaultTierColors();

    //cached price column colors, updated whenever the size colors change
    private Color[] m_bidPriceTierColors = MMColorOptions.getDefaultTierColors();
    private Color[] m_askPriceTierColors = MMColorOptions.getDefaultTierColors();
    /**
     * Signed strength of the price-column offset: above 0 lightens, below 0 darkens, 0 leaves the
     * price colors equal to the size colors.
     */
    private int     m_priceToSizeGradient        = 0;
    /**
     * Only tier indexes below this value get an offset price color; tiers at or past it copy the
     * size color unchanged.
     */
    private int     m_priceToSizeGradientEndsAt  = 10;
    /**
     * Each ID is stored twice, under its original and its lowercase form, so lookups match either
     * the exact case or all-lowercase input.
     */
    private Map<String, Color> m_foregroundIDMap = new HashMap<String, Color>();
    private Map<String, Color> m_hilitedIDMap = new HashMap<String, Color>();
    /**
     * Seven slots, parallel by index to m_foregroundColors; a null slot has no ID and is skipped
     * on save.
     */
    private String[] m_foregroundIDs = new String[7];
    private Color[] m_foregroundColors = MMColorOptions.getDefaultForegroundColors();
    private String[] m_hilitedIDs = new String[7];
    private Color[] m_hiliteColors = MMColorOptions.getDefaultHiliteColors();
    private boolean m_colorDestType = false;
    private Color   m_floorBrokerColor = Color.LIGHT_GRAY;
    private Color   m_upstairsBrokerColor = Color.LIGHT_GRAY;
    private Color   m_otherBrokerColor = Color.LIGHT_GRAY;

    //text and background color maps
    private boolean[] m_fieldEnabled = new boolean[8];
    /**
     * These arrays and m_fieldEnabled have eight slots each, indexed by FieldType.mmColorIndex.
     */
    private Color[] m_fieldTextColor = MMColorOptions.getDefaultFieldTextColor(8);
    private Color[] m_fieldBgColor = MMColorOptions.getDefaultFieldHightlightColor(8);
    /**
     * Snapshot rebuilt by updateHighlightFieldList; its entries copy the values, so they go stale
     * if the arrays change without a rebuild.
     */
    private List<HighlightField> m_highlightFields = new ArrayList<HighlightField>();

    /*****Init methods*****/
    public MMThemeColor()
    {
        // Slots 2 and 3 are High and Low in FieldType, so those two highlights start enabled.
        m_fieldEnabled[2] = true;
        m_fieldEnabled[3] = true;

        // Built here so getEnabledHighlightFields returns the eight entries before any setter or
        // load has run.
        this.updateHighlightFieldList();
    }

    //copy settings through a temporary SettingsData
    public void loadFrom(MMThemeColor themeColors)
    {
        // A null source leaves this object unchanged.
        if(themeColors != null)
        {
            // Because the copy goes through loadLayout, the theme override there also applies, so
            // with theme colors in use the result holds the theme's values, not the source's.
            SettingsData sData = new SettingsData(6, "temp", true);
            themeColors.saveLayout("copying", sData);
            this.loadLayout("copying", sData);
        }
    }
    
    public Object clone()
    {
        MMThemeColor newObj = null;
        
        try
        {
            // super.clone shares every array, map and list with this object; the lines below
            // replace each with a private copy. Color objects are immutable, so sharing them is
            // harmless.
            newObj = (MMThemeColor)super.clone();
            // deep copy the arrays and maps
            newObj.m_bidTierColors = Arrays.copyOf(m_bidTierColors, m_bidTierColors.length);
            newObj.m_askTierColors = Arrays.copyOf(m_askTierColors, m_askTierColors.length);
            newObj.m_bidPriceTierColors = Arrays.copyOf(m_bidPriceTierColors, m_bidPriceTierColors.length);
            newObj.m_askPriceTierColors = Arrays.copyOf(m_askPriceTierColors, m_askPriceTierColors.length);
            
            newObj.m_foregroundIDs = Arrays.copyOf(m_foregroundIDs, m_foregroundIDs.length);
            newObj.m_foregroundColors = Arrays.copyOf(m_foregroundColors, m_foregroundColors.length);
            newObj.m_hilitedIDs = Arrays.copyOf(m_hilitedIDs, m_hilitedIDs.length);
            newObj.m_hiliteColors = Arrays.copyOf(m_hiliteColors, m_hiliteColors.length);
            
            newObj.m_foregroundIDMap = new HashMap<String, Color>();
            newObj.m_foregroundIDMap.putAll(m_foregroundIDMap);
            
            newObj.m_hilitedIDMap = new HashMap<String, Color>();
            newObj.m_hilitedIDMap.putAll(m_hilitedIDMap);
            
            newObj.m_fieldEnabled = Arrays.copyOf(m_fieldEnabled, m_fieldEnabled.length);
            newObj.m_fieldTextColor = Arrays.copyOf(m_fieldTextColor, m_fieldTextColor.length);
            newObj.m_fieldBgColor = Arrays.copyOf(m_fieldBgColor, m_fieldBgColor.length);
            
            // A fresh list is required: with the shared one, a rebuild on either object would
            // clear and refill the other's list too.
            newObj.m_highlightFields = new ArrayList<HighlightField>();
            newObj.updateHighlightFieldList();
        }
        catch (Exception ex)
        {
            // On any exception the stack trace is printed and null is returned.
            ex.printStackTrace();
        }
        return newObj;
    }

    public boolean isUseThemeColors()
    {
        return m_useThemeColors;
    }

    public void setUseThemeColors(boolean useThemeColors)
    {
        this.m_useThemeColors = useThemeColors;
    }

    public int getBlendEndsAt()
    {
        return m_blendEndsAt;
    }

    public void setBlendEndsAt(int blendEndsAt)
    {
        this.m_blendEndsAt = blendEndsAt;
    }

    public boolean isLastTierColorLinked()
    {
        return m_lastTierColorLinked;
    }

    public void setLastTierColorLinked(boolean lastTierColorLinked)
    {
        this.m_lastTierColorLinked = lastTierColorLinked;
    }

    public boolean isBlendBid()
    {
        return m_blendBid;
    }

    public void setBlendBid(boolean blendBid)
    {
        this.m_blendBid = blendBid;
    }

    public boolean isBlendAsk()
    {
        return m_blendAsk;
    }

    public void setBlendAsk(boolean blendAsk)
    {
        this.m_blendAsk = blendAsk;
    }

    /**
     * nIndex must lie within the tier arrays; the price array holds the derived color cached when
     * that tier was last set.
     */
    public Color getBidTierColor(int nIndex, boolean forPriceField)
    {
        if(forPriceField)
            return m_bidPriceTierColors[nIndex];
        else
            return m_bidTierColors[nIndex];
    }

    public void setBidTierColor(Color color, int nIndex)
    {
        m_bidTierColors[nIndex] = color;
        // The price color is derived at set time, so it reflects the gradient and end index in
        // force now; changing those later through their setters does not refresh it.
        m_bidPriceTierColors[nIndex] = getPriceToSizeOffsetColor(color, nIndex, m_priceToSizeGradientEndsAt);
    }

    public Color getLastBidTierColor()
    {
        // The last slot doubles as the tier background color, through getBidTierBackgroundColor.
        return m_bidTierColors[m_bidTierColors.length - 1];
    }

    public Color getLastBidTierColor(boolean forPriceField)
    {
        if(forPriceField)
            return m_bidPriceTierColors[m_bidTierColors.length - 1];
        else
            return m_bidTierColors[m_bidTierColors.length - 1];
    }

    public void setAskTierColor(Color color, int nIndex)
    {
        m_askTierColors[nIndex] = color;
        m_askPriceTierColors[nIndex] = getPriceToSizeOffsetColor(color, nIndex, m_priceToSizeGradientEndsAt);
    }

    public Color getAskTierColor(int nIndex, boolean forPriceField)
    {
        if(forPriceField)
            return m_askPriceTierColors[nIndex];
        else
            return m_askTierColors[nIndex];
    }

    public Color getLastAskTierColor()
    {
        return m_askTierColors[m_askTierColors.length - 1];
    }

    public Color getLastAskTierColor(boolean forPriceField)
    {
        if(forPriceField)
            return m_askPriceTierColors[m_askTierColors.length - 1];
        else
            return m_askTierColors[m_askTierColors.length - 1];
    }

    public Color getTierForegroundColor()
    {
        return m_tierForegroundColor;
    }

    public void setTierForegroundColor(Color tierForegroundColor)
    {
        this.m_tierForegroundColor = tierForegroundColor;
    }

    /**
     * The background is the color of the deepest ask tier.
     */
    public Color getAskTierBackgroundColor()
    {
        return getLastAskTierColor();
    }

    public Color getBidTierBackgroundColor()
    {
        return getLastBidTierColor();
    }

    /**
     * Sets bid and ask tiers to the same linear blend and turns both blend flags on. Example:
     * start (0,0,0), end (90,90,90), blendEndsAt 10 gives a step of 10, so tiers 0 to 9 get 0, 10,
     * ..., 90 and every later tier stays at 90.
     */
    public void setTierColorsBlended(Color startC, Color endC, int blendEndsAt)
    {
        m_blendEndsAt = blendEndsAt;
        m_blendAsk = true;
        m_blendBid = true;
        float red = startC.getRed();
        float green = startC.getGreen();
        float blue = startC.getBlue();

        // With blendEndsAt 1 the float division by zero gives a non-finite step, but it is never
        // added because the guard below is then false for every tier, so all tiers get startC.
        float redC = (endC.getRed() - red) / (m_blendEndsAt - 1);
        float greenC = (endC.getGreen() - green) / (m_blendEndsAt - 1);
        float blueC = (endC.getBlue() - blue) / (m_blendEndsAt - 1);

        // Loops over the bid array length and writes the ask arrays at the same indexes, so both
        // must be at least that long.
        int totalCount = m_bidTierColors.length;
        for (int i = 0; i < totalCount; i++)
        {
            Color c = new Color((int) red, (int) green, (int) blue);
            m_bidTierColors[i] = c;
            m_askTierColors[i] = c;
            m_bidPriceTierColors[i] = getPriceToSizeOffsetColor(c, i, m_priceToSizeGradientEndsAt);
            m_askPriceTierColors[i] = getPriceToSizeOffsetColor(c, i, m_priceToSizeGradientEndsAt);
            // Stepping stops once the end color is reached, so later tiers repeat it.
            if (i < m_blendEndsAt - 1)
            {
                red += redC;
                green += greenC;
                blue += blueC;
            }
        }
    }

    /**
     * Appends totalCount colors to tierColors without clearing it. Example: totalCount 3, start
     * (0,0,0), end (100,100,100) gives a step of 50 and appends start, (50,50,50), end.
     */
    public static void blendTierColors(Color startC, Color endC, int totalCount, List<Color> tierColors)
    {
        float red = startC.getRed();
        float green = startC.getGreen();
        float blue = startC.getBlue();

        float redC = (endC.getRed() - red) / (totalCount - 1);
        float greenC = (endC.getGreen() - green) / (totalCount - 1);
        float blueC = (endC.getBlue() - blue) / (totalCount - 1);

        int lastColorIndex = totalCount - 1;
        
        for (int i = 0; i <= lastColorIndex; i++)
        {
            // The first and last entries are the exact start and end objects, so float truncation
            // cannot shift the ends; only the middle entries are built from the running sums.
            if(i == 0)
            {
                tierColors.add(startC);
            }
            else if(i == lastColorIndex)
            {
                tierColors.add(endC);
            }
            else
            {
                Color c = new Color((int) red, (int) green, (int) blue);
                tierColors.add(c);
            }
            red += redC;
            green += greenC;
            blue += blueC;
        }
    }

    /**
     * Offset applied to the tier colors of the price columns.
     * Clamped to between -15 and 15 on load
     * (negative darkens, positive lightens).
     */
    public int getPriceToSizeGradient()
    {
        return m_priceToSizeGradient;
    }

    public void setPriceToSizeGradient(int priceToSizeGradient)
    {
        this.m_priceToSizeGradient = priceToSizeGradient;
    }

    public int getPriceToSizeGradientEndsAt()
    {
        return m_priceToSizeGradientEndsAt;
    }

    public void setPriceToSizeGradientEndsAt(int priceToSizeGradientEndsAt)
    {
        this.m_priceToSizeGradientEndsAt = priceToSizeGradientEndsAt;
    }

    /**
     * Moves each channel by a fixed step per pass until the channel sum reaches a target or the
     * pass limit of ten times the gradient runs out.
     */
    private Color getPriceToSizeOffsetColor(Color inColor, int index, int end)
    {
        // new Color(int) ignores alpha, so the result is always opaque; tiers at or past end, and
        // a gradient of 0, return this unchanged copy.
        Color returnColor = new Color(inColor.getRGB());
        int gradient = m_priceToSizeGradient;
        //only tiers before the end index are offset
        if (index < end)
        {
            if (gradient > 0)
            {
                // raise each channel in steps until the target luminance
                // (sum of the channels) is reached
                int maxLuminanceLevel = 765;
                int negBlack = inColor.getRed();
                int green = inColor.getGreen();
                int blue = inColor.getBlue();
                int luminance = negBlack + green + blue;
                // The target sum is the current sum scaled by (13+gradient)/13, capped at 765
                // (three channels at 255), but at least gradient*16 so near-black colors still
                // brighten. Example: gradient 5, color (100,50,0): sum 150, 150*18/13 = 207,
                // max(207, 80) = 207.
                int realLuminanceGoal =
                        Math.max(
                                Math.min(
                                                luminance * (13 + gradient) / 13,
                                                maxLuminanceLevel
                                        ),
                                (gradient << 4));
                // The floor sits 2*gradient below the smallest channel, so every channel's step is
                // at least 1. Example continued: darkest -10, steps red 22, green 12, blue 2.
                int darkest = Math.min(Math.min(negBlack, green), blue) - (gradient << 1);
                int brightest = Math.max(Math.max(negBlack, green), blue);
                int darknessChart = Math.max((negBlack - darkest) / gradient, 1);
                // The brightest channel steps by only the gradient, so it rises slowest. In the
                // example red becomes 5, giving steps 5, 12, 2.
                if (negBlack == brightest) darknessChart = gradient;
                int greenDarkChart = Math.max((green - darkest) / gradient, 1);
                if (green == brightest) greenDarkChart = gradient;
                int blueDarkChart = Math.max((blue - darkest) / gradient, 1);
                if (blue == brightest) blueDarkChart = gradient;
                // Caps the loop below at ten passes per gradient unit, 50 in the example.
                gradient *= 10;
                //lighten it up
                for (int i = 0; i < gradient && luminance < realLuminanceGoal; i++, luminance = negBlack + green + blue)
                {
                    // Channels are clamped at 255. The example runs sums 150, 169, 188, 207, stops
                    // at the goal, and returns (115,86,6).
                    negBlack = Math.min(negBlack + darknessChart, 255);
                    green = Math.min(green + greenDarkChart, 255);
                    blue = Math.min(blue + blueDarkChart, 255);
                }
                returnColor = new Color(negBlack, green, blue);
            }
            else if (gradient < 0)
            {//darken instead of lighten
                // Darkening aims for the sum scaled by (20-gradient)/20, never below 0. Example:
                // gradient -5 becomes 5, color (100,50,0): sum 150, goal 150*15/20 = 112.
                int maxLuminanceLevel = 20;
                gradient = -gradient;
                int red = inColor.getRed();
                int green = inColor.getGreen();
                int blue = inColor.getBlue();
                int luminance = red + green + blue;
                // Set a target luminance to descend to.
                int realLuminanceGoal =
                        Math.max(luminance * (maxLuminanceLevel - gradient) / maxLuminanceLevel , 0);
                //find brightest color channel
                int brightest = Math.max(Math.max(red, green), blue);
                //push up to highest gradient increment
                brightest += gradient;
                //initialize offset per channel
                int redChart = (brightest - red) / gradient;
                // Raising brightest by the gradient gives the brightest channel a step of 1 and
                // dimmer channels larger steps, so they darken faster. Example: brightest 105,
                // steps red 1, green 11, blue 21.
                int greenChart = (brightest - green) / gradient;
                int blueChart = (brightest - blue) / gradient;

                // At most ten passes per gradient unit, as when lightening.
                gradient *= 10;
                //darken it
                for (int i = 0; i < gradient && luminance > realLuminanceGoal; i++, luminance = red + green + blue)
                {
                    // Channels are clamped at 0. The example runs sums 150, 138, 126, 114, 102 and
                    // returns (96,6,0), the first sum not above the goal.
                    red = Math.max(red - redChart, 0);
                    green = Math.max(green - greenChart, 0);
                    blue = Math.max(blue - blueChart, 0);
                }
                returnColor = new Color(red, green, blue);
            }
        }
        return returnColor;
    }

    /**
     * Returns the live array, not a copy.
     */
    public String[] getForegroundIDs()
    {
        return m_foregroundIDs;
    }

    /**
     * Stores the given array itself; the load and save loops take their slot count from its
     * length, and addForegroundColorID writes into it.
     */
    public void setForegroundIDs(String[] foregroundIDs)
    {
        this.m_foregroundIDs = foregroundIDs;
    }

    public Color[] getForegroundColors()
    {
        return m_foregroundColors;
    }

    public void setForegroundColors(Color[] foregroundColors)
    {
        this.m_foregroundColors = foregroundColors;
    }

    /**
     * index must be within m_foregroundColors; this reads the slot array, not the ID map.
     */
    public Color getForegroundColor(int index)
    {
        return m_foregroundColors[index];
    }

    public void setForegroundColor(Color foregroundColor, int index)
    {
        m_foregroundColors[index] = foregroundColor;
    }

    /**
     * One leading '*' is stripped before lookup. Because the map holds original and lowercase
     * keys, "ABC" and "abc" both match an ID added as "ABC", but "Abc" does not. Unknown IDs
     * return null.
     */
    public Color getForegroundColor(String id)
    {
        if (id != null && id.length() > 0 && id.charAt(0) == '*')
            id = id.substring(1);

        return m_foregroundIDMap.get(id);
    }

    public String[] getHilitedIDs()
    {
        return m_hilitedIDs;
    }

    public void setHilitedIDs(String[] hilitedIDs)
    {
        this.m_hilitedIDs = hilitedIDs;
    }

    public Color[] getHiliteColors()
    {
        return m_hiliteColors;
    }

    public void setHiliteColors(Color[] hiliteColors)
    {
        this.m_hiliteColors = hiliteColors;
    }

    /**
     * Reads the slot array by index; the ID map is used only by the String overload.
     */
    public Color getHilightColor(int index)
    {
        return m_hiliteColors[index];
    }

    public void setHiliteColor(Color color, int index)
    {
        m_hiliteColors[index] = color;
    }

    /**
     * Same lookup rules as getForegroundColor(String): one leading '*' stripped, exact or
     * lowercase match, null when unknown.
     */
    public Color getHilightColor(String id)
    {
        if (id != null && id.length() > 0 && id.charAt(0) == '*')
            id = id.substring(1);

        return m_hilitedIDMap.get(id);
    }

    public boolean isColorDestType()
    {
        return m_colorDestType;
    }

    public void setColorDestType(boolean colorDestType)
    {
        this.m_colorDestType = colorDestType;
    }

    public Color getFloorBrokerColor()
    {
        return m_floorBrokerColor;
    }

    public void setFloorBrokerColor(Color floorBrokerColor)
    {
        this.m_floorBrokerColor = floorBrokerColor;
    }

    public Color getUpstairsBrokerColor()
    {
        return m_upstairsBrokerColor;
    }

    public void setUpstairsBrokerColor(Color upstairsBrokerColor)
    {
        this.m_upstairsBrokerColor = upstairsBrokerColor;
    }

    public Color getOtherBrokerColor()
    {
        return m_otherBrokerColor;
    }

    public void setOtherBrokerColor(Color otherBrokerColor)
    {
        this.m_otherBrokerColor = otherBrokerColor;
    }

    public boolean getFieldEnabled(int index)
    {
        return m_fieldEnabled[index];
    }

    /**
     * Returns the live array; changing it directly does not rebuild the HighlightField list,
     * unlike setFieldEnable.
     */
    public boolean[] getFieldsEnabled()
    {
        return m_fieldEnabled;
    }

    /**
     * Each field setter rebuilds the highlight snapshot right away so getEnabledHighlightFields
     * sees the change.
     */
    public void setFieldEnable(int index, boolean enable)
    {
        m_fieldEnabled[index] = enable;
        this.updateHighlightFieldList();
    }

    public Color getFieldTextColor(int index)
    {
        return m_fieldTextColor[index];
    }

    public void setFieldTextColor(int index, Color textColor)
    {
        m_fieldTextColor[index] = textColor;
        this.updateHighlightFieldList();
    }

    public Color getFieldHighlightColor(int index)
    {
        return m_fieldBgColor[index];
    }

    public void setFieldHighlightColor(int index, Color bgColor)
    {
        m_fieldBgColor[index] = bgColor;
        this.updateHighlightFieldList();
    }

    /**
     * The case values match FieldType.oeMessageFieldId and map to that type's mmColorIndex; for
     * example 45258 (LastPlus) reads slot 1. Any other id falls back to the tier foreground color.
     */
    public Color getFieldTextColorFromField(int field)
    {
        switch (field)
        {
            case 45258: return m_fieldTextColor[1];
            case 65285: return m_fieldTextColor[0];
            case 45160: return m_fieldTextColor[2];
            case 45164: return m_fieldTextColor[3];
            case 45167: return m_fieldTextColor[4];
            case 45177: return m_fieldTextColor[5];
            case 46886: return m_fieldTextColor[6];
            case 46887: return m_fieldTextColor[7];
            default: return getTierForegroundColor();
        }
    }

    /**
     * Uses the same id-to-slot mapping as getFieldTextColorFromField, and the same fallback to the
     * tier foreground color.
     */
    public Color getFieldHighlightColorFromField(int field)
    {
        switch (field)
        {
            case 45258: return m_fieldBgColor[1];
            case 65285: return m_fieldBgColor[0];
            case 45160: return m_fieldBgColor[2];
            case 45164: return m_fieldBgColor[3];
            case 45167: return m_fieldBgColor[4];
            case 45177: return m_fieldBgColor[5];
            case 46886: return m_fieldBgColor[6];
            case 46887: return m_fieldBgColor[7];
            default: return getTierForegroundColor();
        }
    }

    /**
     * field here is a slot index from 0 to 7 (FieldType.mmColorIndex), not a message field id.
     */
    public void setFieldColors(int field, Color textColor, Color bgColor)
    {
        setFieldTextColor(field, textColor);
        setFieldHighlightColor(field, bgColor);
        this.updateHighlightFieldList();
    }

    /**
     * Slot 2 is High in FieldType.
     */
    public void setHighFieldColors(Color textColor, Color bgColor)
    {
        this.setFieldColors(2, textColor, bgColor);
        this.updateHighlightFieldList();

    }

    /**
     * Slot 3 is Low in FieldType.
     */
    public void setLowFieldColors(Color textColor, Color bgColor)
    {
        this.setFieldColors(3, textColor, bgColor);
        this.updateHighlightFieldList();

    }

    /**
     * Rebuilds one HighlightField per FieldType, in declaration order, each holding copies of that
     * slot's enabled flag and colors.
     */
    private void updateHighlightFieldList()
    {
        HighlightField hlField;
        m_highlightFields.clear();

        for(FieldType fieldDef : FieldType.values())
        {
            hlField = new HighlightField(fieldDef, this.getFieldEnabled(fieldDef.mmColorIndex), this.getFieldTextColor(fieldDef.mmColorIndex), this.getFieldHighlightColor(fieldDef.mmColorIndex));
            m_highlightFields.add(hlField);
        }
    }

    /**
     * Returns a new list each call, holding only enabled entries in FieldType order.
     */
    public List<HighlightField> getEnabledHighlightFields()
    {
        ArrayList<HighlightField> enabledFields = new ArrayList<HighlightField>();

        for(HighlightField hlField : m_highlightFields)
        {
            if(hlField.isEnabled)
            {
                enabledFields.add(hlField);
            }
        }

        return enabledFields;
    }

    /**
     * Reads every setting from keys built as pref plus a fixed name, keeping the current value for
     * most missing keys.
     */
    public void loadLayout(String pref, SettingsData data)
    {
        try
        {
            // Read first because it decides whether the theme overrides the stored values.
            m_useThemeColors = data.getBoolean(pref + "UseThemeSettings", false);

            LAFTheme currentTheme = LookAndFeelUtil.getCurrentTheme();

            // The theme's colors are written into data under the same prefix, overwriting any
            // stored values, so every read below then picks up the theme's settings.
            if(currentTheme != null && (m_useThemeColors || currentTheme.isAlwaysUseThemeColors()))
            {
                MMThemeColor mmThemeColor = currentTheme.getMMThemeColors();
                mmThemeColor.saveLayout(pref, data);
            }

            doLoadHilited(pref, data);

            doLoadForeground(pref, data);
            m_blendBid = data.getBoolean(pref + "BlendBid", m_blendBid);
            m_blendAsk = data.getBoolean(pref + "BlendAsk", m_blendAsk);
            m_blendEndsAt = data.getInt(pref + "BlendEndsAt", m_blendEndsAt);
            // Gradient and end index are loaded before the tier loop so the cached price colors
            // below are derived with the loaded values.
            this.m_priceToSizeGradient = data.getInt(pref + "PriceToSizeOffset", m_priceToSizeGradient);
            
            if(m_priceToSizeGradient > 15)
            {
                m_priceToSizeGradient = 15;
            }
            else if(m_priceToSizeGradient < -15)
            {
                m_priceToSizeGradient = -15;
            }
            
            this.m_priceToSizeGradientEndsAt = data.getInt(pref + "PriceToSizeEnds", m_priceToSizeGradientEndsAt);
            int rgbValue;
            // Absent tier keys leave that tier's current colors in place.
            for (int i = 0; i < m_bidTierColors.length; i++)
            {
                String askColorStr = data.get(pref + "AskTierColor" + i);
                if(askColorStr != null)
                {
                    rgbValue = USNumberFormatUtil.parseInt(askColorStr);
                    m_askTierColors[i] = new Color(rgbValue);
                    m_askPriceTierColors[i] = getPriceToSizeOffsetColor(m_askTierColors[i], i, m_priceToSizeGradientEndsAt);
                }

                String bidColorStr = data.get(pref + "TierColor" + i);
                if(bidColorStr != null)
                {
                    rgbValue = USNumberFormatUtil.parseInt(bidColorStr);
                    m_bidTierColors[i] = new Color(rgbValue);
                    m_bidPriceTierColors[i] = getPriceToSizeOffsetColor(m_bidTierColors[i], i, m_priceToSizeGradientEndsAt);
                    // When only the bid key exists, the ask tier copies the bid color so both
                    // sides match.
                    if(askColorStr == null)  //don't do this if there is an ask color set too
                    {
                        m_askTierColors[i] = new Color(rgbValue);
                        m_askPriceTierColors[i] = getPriceToSizeOffsetColor(m_bidTierColors[i], i, m_priceToSizeGradientEndsAt);
                    }
                }
            }
            String fgColorStr = data.get(pref + "TierForegroundColor");
            Color color;

            if(fgColorStr != null)
            {
                rgbValue = USNumberFormatUtil.parseInt(fgColorStr);
                m_tierForegroundColor = new Color(rgbValue);
            }
            // The resolved foreground color is written back, so data always ends up holding this
            // key after a load.
            data.putInt(pref + "TierForegroundColor", m_tierForegroundColor.getRGB());

            this.m_colorDestType = data.getBoolean(pref + "ColorDestType", m_colorDestType);
            this.m_lastTierColorLinked = data.getBoolean(pref + "LastTierColorLinked", m_lastTierColorLinked);
            // Missing broker keys keep the current colors, since those are passed as the defaults.
            color = new Color(data.getInt(pref + "FloorColor", m_floorBrokerColor.getRGB()));
            m_floorBrokerColor = color;
            color = new Color(data.getInt(pref + "UpstairsColor", m_upstairsBrokerColor.getRGB()));
            m_upstairsBrokerColor = color;
            color = new Color(data.getInt(pref + "OtherColor", m_otherBrokerColor.getRGB()));
            m_otherBrokerColor = color;
            
            //load field enable setting and color settings
            for(int i = 0; i < 8; i++)
            {
                // A missing key means disabled, so a load without these keys also turns off the
                // High and Low defaults set in the constructor.
                m_fieldEnabled[i] = data.getBoolean(pref + "FieldEnabled" + i, false);

                String textColorStr = data.get(pref + "FieldTextColor" + i);
                String bgColorStr = data.get(pref + "FieldHighlightColor" + i);

                if(textColorStr != null)
                {
                    rgbValue = USNumberFormatUtil.parseInt(textColorStr);
                    m_fieldTextColor[i] = new Color(rgbValue);
                }

                if(bgColorStr != null)
                {
                    rgbValue = USNumberFormatUtil.parseInt(bgColorStr);
                    m_fieldBgColor[i] = new Color(rgbValue);
                }
            }
            
            // Rebuilt once, after all eight slots are read.
            this.updateHighlightFieldList();
        }
        catch (Exception e)
        {
            // An exception stops the load where it occurs; fields read before it keep their new
            // values.
            e.printStackTrace();
        }
    }

    private void doLoadHilited(String pref, SettingsData data)
    {
        // Clears IDs and the ID map but keeps the colors, which are then replaced only where a
        // stored color key exists.
        this.removeAllHilited();
        int rgbValue;
        for (int i = 0; i < m_hiliteColors.length; i++)
        {
            String colorStr = data.get(pref + "HiliteColor" + i);
            if(colorStr != null)
            {
                rgbValue = USNumberFormatUtil.parseInt(colorStr);
                m_hiliteColors[i] = new Color(rgbValue);
            }
        }
        for (int i = 0; i < m_hilitedIDs.length; i++)
        {
            String idStr = data.get(pref + "HiliteID" + i);
            // Each stored ID gets the color of its own slot, read by the loop above.
            if (idStr != null)
                this.addHilitedID(idStr, m_hiliteColors[i], i);
        }
    }

    /**
     * index must be from 0 to 6 (seven ID slots); the color also overwrites that slot's color.
     */
    public void addHilitedID(String id, Color c, int index)
    {
        m_hilitedIDMap.put(id.toLowerCase(), c);
        m_hilitedIDMap.put(id, c);
        m_hilitedIDs[index] = id;
        m_hiliteColors[index] = c;
    }

    /**
     * The color array is left as is; only IDs and their map are dropped.
     */
    public void removeAllHilited()
    {
        m_hilitedIDs = new String[7];
        m_hilitedIDMap = new Hashtable<String, Color>();
    }

    private void doLoadForeground(String pref, SettingsData data)
    {
        // Same two-pass order as doLoadHilited: clear IDs, load slot colors, then bind each stored
        // ID to its slot's color.
        this.removeAllForegroundColors();
        int rgbValue;
        for (int i = 0; i < m_foregroundColors.length; i++)
        {
            String colorStr = data.get(pref + "ForegroundColor" + i);
            if(colorStr != null)
            {
                rgbValue = USNumberFormatUtil.parseInt(colorStr);
                m_foregroundColors[i] = new Color(rgbValue);
            }
        }
        for (int i = 0; i < m_foregroundIDs.length; i++)
        {
            String idStr = data.get(pref + "ForegroundID" + i);
            if (idStr != null)
                this.addForegroundColorID(idStr, m_foregroundColors[i], i);
        }
    }

    /**
     * Same storage rule as addHilitedID: keyed in original and lowercase form, index from 0 to 6.
     */
    public void addForegroundColorID(String id, Color c, int index)
    {
        m_foregroundIDMap.put(id.toLowerCase(), c);
        m_foregroundIDMap.put(id, c);
        m_foregroundIDs[index] = id;
        m_foregroundColors[index] = c;
    }

    /**
     * Leaves m_foregroundColors untouched.
     */
    public void removeAllForegroundColors()
    {
        m_foregroundIDs = new String[7];
        m_foregroundIDMap = new Hashtable<String, Color>();
    }

    /**
     * The price tier colors are not written, because loadLayout rebuilds them from the size colors
     * and the gradient settings.
     */
    public void saveLayout(String pref, SettingsData data)
    {
        try
        {
            data.putBoolean(pref + "UseThemeSettings", m_useThemeColors);

            doSaveHilite(pref, data);
            doSaveForeground(pref, data);
            data.putBoolean(pref + "BlendBid", m_blendBid);
            data.putBoolean(pref + "BlendAsk", m_blendAsk);
            // These must use the same key names loadLayout reads, or a save and load round trip,
            // as in loadFrom, loses them.
            data.putInt(pref + "BlendEndsAt", m_blendEndsAt);
            data.putInt(pref + "PriceToSizeOffset", m_priceToSizeGradient);
            data.putInt(pref + "PriceToSizeEnds", this.m_priceToSizeGradientEndsAt);
            int rgbValue;
            for (int i = 0; i < m_bidTierColors.length; i++)
            {
                rgbValue = m_bidTierColors[i].getRGB();
                data.putInt(pref + "TierColor" + i, rgbValue);

                rgbValue = m_askTierColors[i].getRGB();
                data.putInt(pref + "AskTierColor" + i, rgbValue);
            }

            data.putInt(pref + "TierForegroundColor", m_tierForegroundColor.getRGB());

            data.putBoolean(pref + "ColorDestType", m_colorDestType);
            data.putBoolean(pref + "LastTierColorLinked", m_lastTierColorLinked);

            data.putInt(pref + "FloorColor", m_floorBrokerColor.getRGB());
            data.putInt(pref + "UpstairsColor", m_upstairsBrokerColor.getRGB());
            data.putInt(pref + "OtherColor", m_otherBrokerColor.getRGB());
            
            //save enabled and color settings
            for(int i = 0; i < 8; i++)
            {
                data.putBoolean(pref + "FieldEnabled" + i, m_fieldEnabled[i]);
                int textColorRGB = m_fieldTextColor[i].getRGB();
                int bgColorRGB = m_fieldBgColor[i].getRGB();

                data.putInt(pref + "FieldTextColor" + i, textColorRGB);
                data.putInt(pref + "FieldHighlightColor" + i, bgColorRGB);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void doSaveHilite(String pref, SettingsData data)
    {
        // Null slots write no key, so on load those slots stay empty.
        for (int i = 0; i < m_hilitedIDs.length; i++)
        {
            if (m_hilitedIDs[i] != null)
                data.put(pref + "HiliteID" + i, m_hilitedIDs[i]);
        }
        int rgbValue;
        for (int i = 0; i < m_hiliteColors.length; i++)
        {
            rgbValue = m_hiliteColors[i].getRGB();
            data.putInt(pref + "HiliteColor" + i, rgbValue);
        }
    }

    private void doSaveForeground(String pref, SettingsData data)
    {
        // As in doSaveHilite, empty ID slots are skipped while every color slot is written.
        for (int i = 0; i < m_foregroundIDs.length; i++)
        {
            if (m_foregroundIDs[i] != null)
                data.put(pref + "ForegroundID" + i, m_foregroundIDs[i]);
        }
        int rgbValue;
        for (int i = 0; i < m_foregroundColors.length; i++)
        {
            rgbValue = m_foregroundColors[i].getRGB();
            data.putInt(pref + "ForegroundColor" + i, rgbValue);
        }
    }

    /**
     * Enables the Last+ field highlight (black on yellow) when theme colors are used.
     */
    public void initDepthTradingDefaultOverrides()
    {
    	// The flag is read at call time, so the override takes effect only if theme colors are
    	// already on; slot 1 is LastPlus in FieldType.
    	if (this.isUseThemeColors())
    	{
	        setFieldEnable(1, true);
	        setFieldColors(1, Color.BLACK, Color.YELLOW);
    	}
    }
    
    /**
     * Immutable snapshot of one field's highlight settings; as an inner class each instance also
     * keeps a reference to the MMThemeColor that made it.
     */
    public class HighlightField
    {
        public final FieldType fieldDefs;
        public final boolean isEnabled;
        
        public final Color fgColor;
        public final Color bgColor;

        public HighlightField(FieldType fieldDefs, boolean isEnabled, Color fgColor, Color bgColor)
        {
            this.fieldDefs = fieldDefs;
            this.isEnabled = isEnabled;
            this.fgColor = fgColor;
            this.bgColor = bgColor;
        }
    }
    
    /**
     * mmColorIndex ties each type to a slot of the eight field arrays; oeMessageFieldId values are
     * the cases in the ...FromField lookups.
     */
    public static enum FieldType
    {
        /**
         * Declaration order sets the order of the HighlightField list and of getList.
         */
        Last(OrderEntryStrings.LAST_STRING, 0, 116, 65285),
        LastPlus(OrderEntryStrings.LAST_PLUS_STRING, 1, 202, 45258),
        High(OrderEntryStrings.HIGH_STRING, 2, 104, 45160),
        Low(OrderEntryStrings.LOW_STRING, 3, 108, 45164),
        Open(OrderEntryStrings.OPEN_STRING, 4, 111, 45167),
        PClose(OrderEntryStrings.PCLOSE_STRING, 5, 121, 45177),
        LimitUp(OrderEntryStrings.LIMIT_UP_STRING, 6, 1830, 46886),
        LimitDown(OrderEntryStrings.LIMIT_DOWN_STRING, 7, 1831, 46887);

        private final String label;
        private final int mmColorIndex;
        private final int symbolAttrConstant;
        private final int oeMessageFieldId;

        private FieldType(String label, int mmColorIndex, int symbolAttrConstant, int oeMessageFieldId)
        {
            this.label = label;
            this.mmColorIndex = mmColorIndex;
            this.symbolAttrConstant = symbolAttrConstant;
            this.oeMessageFieldId = oeMessageFieldId;
        }


        public String getLabel()
        {
            return label;
        }

        public int getMMColorIndex()
        {
            return mmColorIndex;
        }

        public int getSymbolAttrConstant()
        {
            return symbolAttrConstant;
        }

        public int getOeMessageFieldId()
        {
            return oeMessageFieldId;
        }

        /**
         * Returns a new, modifiable list in declaration order, so callers can change it without
         * affecting the enum.
         */
        public static List<FieldType> getList()
        {
            ArrayList<FieldType> fList = new ArrayList<FieldType>();

            for(FieldType t : values())
            {
                fList.add(t);
            }

            return fList;
        }
    }
}
