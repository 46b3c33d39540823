/*
 * Renders text quote cells and picks per-paint override colors for them. initPaintVariables clears
 * tmpBgColor and tmpFgColor, then fills them from three sources in turn: new-high/new-low break
 * coloring, color-pack settings (skipped when break coloring applied), and option-type colors,
 * which win whenever they apply. computeForegroundColor and getBackgroundColor return these
 * overrides when set and otherwise defer to the parent renderer. Color-pack settings come through
 * a static cache shared by every instance and refreshed at most every 500 ms.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.OptionTypeAD;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.colorpacks.ColorPackUtil;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oc.OptionTypeFieldColorPrefs;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOptionTypeColors;
import com.rentazo.fa.view.oc.OCTable;
import com.rentazo.util.ExchangeCode;

import java.awt.Color;
import java.awt.Container;

public class StringQuoteTableCellRenderer extends QuoteTableCellRenderer
{
    public final static int SYMBOL_FIELD=0;
    public final static int EXCHANGE_DESC=1;
    public final static int DESCRIPTION=2;
    public final static int EXPIRE_DATE=3;
    /**
     * Per-paint override colors; null means the parent's color is used. Both are reset at the
     * start of each initPaintVariables call.
     */
    protected Color tmpBgColor = null;
    protected Color tmpFgColor = null;
    /**
     * Selects the color-pack setting key in shouldUseColorPack; Integer.MIN_VALUE and the -1 set
     * by the no-argument constructor both map to no key, so such renderers never use color packs.
     */
    private int typeOfField=Integer.MIN_VALUE;
    public StringQuoteTableCellRenderer() 
    {
    	typeOfField=-1;
    }
    public StringQuoteTableCellRenderer(final int typeOfField){
    	super();
    	this.typeOfField=typeOfField;
        
    }

    /**
     * CustomAD values use their cached text when useCachedValuesForCustomFields is set. A null
     * object or null text becomes an empty string, so an autocycle row still shows "> ".
     */
    public String getCellText()
    {
        String s = null;

        if (theCellObject != null) {
            if ((theCellObject instanceof CustomAD) && useCachedValuesForCustomFields){
                s = ((CustomAD) theCellObject).toStringCached();
            }
            else{
                s = (theCellObject.toString());
            }
        }
        if (s == null) {
            s = "";
        }
        if (isAutocycleRow) {
            return "> " + s;
        }
        else {
            return s;
        }

    }

    protected void initPaintVariables()
    {
        super.initPaintVariables();
        tmpBgColor = null;
        tmpFgColor = null;

        // color pack settings are read through the cached getColorPackSettings
        
        SymbolData sd = getSymbolData();
   		// Break coloring takes precedence: once a new high or low past the offset time colors the
   		// cell, the color-pack lookup is skipped. shouldUseBreakHighLow(1) gates the background
   		// and (2) the foreground, as used below.
   		boolean checkColorPack = true;
        boolean useBg = shouldUseBreakHighLow(1);
        boolean useFg = shouldUseBreakHighLow(2);
        if( (useBg || useFg) && (sd!=null))
        {
            boolean isnewhigh = BreakHighLowUtil.checkForNewHigh(sd);
            boolean isnewlow = BreakHighLowUtil.checkForNewLow(sd);
            boolean postime = BreakHighLowUtil.isPastOffsetTime(sd);
    		if ((isnewhigh || isnewlow) && postime)
			{
				checkColorPack = false;
				if (useBg)
				{
					// If both a new high and a new low are reported, the high's up color wins,
					// here and for the foreground.
					if (isnewhigh)
						tmpBgColor = getUpColor();
					else if (isnewlow)
						tmpBgColor = getDownColor();
				}
				if(useFg)
				{
					if (isnewhigh)
						tmpFgColor = getUpColor();
					else if (isnewlow)
						tmpFgColor = getDownColor();
				}
			}
    	}

        // The color pack sets both colors at once and needs a cell value; whatever it returns,
        // including null, replaces the reset values.
        if(checkColorPack && shouldUseColorPack() &&theCellObject != null)
        {
            tmpBgColor = ColorPackUtil.determineBackgroundColor(sd);
            tmpFgColor = ColorPackUtil.determineForegroundColor(sd);
        }
        // Runs last so option-type colors override break and color-pack colors when all of its
        // conditions hold.
        initOptionTypeFieldColoring(sd);
    }

    protected Color computeForegroundColor()
    {
        if (tmpFgColor != null)
            return tmpFgColor;
        else
            return super.computeForegroundColor();
    }

    protected Color getBackgroundColor()
    {
        if (tmpBgColor != null)
            return tmpBgColor;
        else
            return super.getBackgroundColor();
    }

    
    /**
     * Static cache shared by all instances: settings are re-read when the cache is invalid or
     * older than 500 ms, e.g. after a load at 400 ms a call at 1000 ms reloads and one at 900 ms
     * does not.
     */
    private static volatile long colorPackCacheTime = 0;
    private static volatile SettingsData cachedColorPackSettings = null;
    private static volatile boolean colorPackCacheValid = false;
    private static SettingsData getColorPackSettings()
	{
		long now = System.currentTimeMillis();
		if (!colorPackCacheValid || now - colorPackCacheTime > 500)
		{
			// Time and flag are set before the lookup, so a missing settings collection also
			// caches null until the next 500 ms window.
			colorPackCacheTime = now;
			colorPackCacheValid = true;
			SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(0);
			if (sc != null)
			{
				cachedColorPackSettings = sc.get("COLOR_PACK_SETTINGS");
			}
			else
			{
				cachedColorPackSettings = null;
			}
		}
		return cachedColorPackSettings;
	}
	/**
	 * Returns true only when the field's color flag is on, the symbol exists and is not expired,
	 * and either futures coloring covers it or its attribute-plus-exchange key appears in
	 * UseIssuers.
	 */
	private boolean shouldUseColorPack()
	{
		
		if (typeOfField == Integer.MIN_VALUE){
			return false;
		}
	
		SettingsData theColorPackSettings = getColorPackSettings();
		if (theColorPackSettings == null){
			return false;
		}
		String typeOfFieldString;
		if (typeOfField==SYMBOL_FIELD){
			typeOfFieldString = "ColorSymbol";
		}else if(typeOfField==EXCHANGE_DESC){
			typeOfFieldString ="ColorExchangeDescription";
		}else if(typeOfField==DESCRIPTION){
			typeOfFieldString = "ColorDescription";
		}else if(typeOfField==EXPIRE_DATE){
			typeOfFieldString = "ColorExpireDate";
		}
		else {
			return false;
		}
		if (!theColorPackSettings.getBoolean(typeOfFieldString, false)){
			return false;	
		}
		//now check symbol
		SymbolData sd=getSymbolData();
		if (sd==null){
			return false;
		}
		if (sd.isExpired()){
			return false;
		}
		if (theColorPackSettings.getBoolean("ColorAllFutures", false) && SymbolDataUtil.isFuturesRelated(sd)){
			return true;
		}
		SymbolAttributeData ad = sd.getAttribute(1589);
		ExchangeCode ec = ExchangeCode.findExchangeCode(sd.getExchangeInt());
		if (ad != null && ec!= null){
			String exch=ec.toString();
			// An exchange name containing a parenthesis is cut to its text from '(' on, e.g. "ABC
			// (XYZ)" becomes "(XYZ)", then appended after the attribute text and a space.
			if(exch.contains("(")){
				exch=exch.substring(exch.indexOf('('));
			}
			String lookup= ad.toString()+' '+exch;
			String uis= theColorPackSettings.get("UseIssuers");
			// This is a substring test on the whole UseIssuers string, not a match against
			// separate entries.
			if (uis!= null && uis.contains(lookup)){
				return true;
			}
		}
		return false;
	}
    private Color getUpColor()
    {
        return colorScheme.getColor("UP");
    }

    private Color getDownColor()
    {
        return colorScheme.getColor("DOWN");
    }
    
    /**
     * Sets both override colors from the option-type color preference; either color may be null,
     * and then the getters fall back to the parent's colors.
     */
    private void initOptionTypeFieldColoring(SymbolData sd)
    {
    	// Coloring should only happen if all the following conditions are met:
    	// The component is actually part of an OCTable
    	// The symbol is a option related thing
    	// The field type is one that should be colored
    	// The associated "options type color" preference has been set
    	if (theTable == null || sd == null || !sd.isAnyOption() || theCellObject == null || theCellObject.getID() == null)
    		return;
    	// The search starts at the table's parent and climbs until an OCTable ancestor is found;
    	// without one nothing is colored.
    	Container c = theTable.getParent();
    	for (;c != null; c = c.getParent())
    		if (c instanceof OCTable)
    			break;
    	if (c == null)
    		return;
    	int fieldID = theCellObject.getID().getAttributeID();
    	OptionTypeFieldColorPrefs pref = OptionTypeFieldColorPrefs.getDefaultPrefs();
    	if (!pref.isColorField(fieldID))
    		return;
    	LAFOptionTypeColors colors = LAFSettings.getOptionTypeColors();
    	if (colors == null)
    		return;
    	// The option type comes from attribute 3903 when present, else from the OptionData held by
    	// attribute 3868; -1 means neither supplied one.
    	int optionType = -1;	// default value
    	OptionTypeAD attr = (OptionTypeAD)sd.getAttribute(3903);
    	if (attr != null)
    		optionType = attr.getOptionType();
    	else
    	{
    		OptionDataAD optionDataAD = (OptionDataAD)sd.getAttribute(3868);
    		if (optionDataAD != null)
    		{
    			OptionData optionData = (OptionData)optionDataAD.getValue();
    			if (optionData != null)
    				optionType = optionData.getOptionType();
    		}
    	}
    	if (optionType == -1)
    		return;
    	LAFOptionTypeColors.LAFOptionTypeColor colorPref = colors.getColorPref(optionType);
    	if (colorPref == null || !colorPref.isEnableColor())
    		return;
    	tmpBgColor = colorPref.getBgColor();
    	tmpFgColor = colorPref.getFgColor();
    }
}
