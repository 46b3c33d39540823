package com.rentazo.fa.data.oc;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

/**
 * Class encapsulating preferences for OC options type colors. The preferences are stored in the MarketDataPreferences
 * SettingsData in the master user.
 * 
 */
public class OptionTypeFieldColorPrefs implements Cloneable
{
	/**
	 * These keys name entries in the MarketDataPreferences settings. Renaming one makes previously
	 * saved values unreadable, and loadFrom then falls back to its defaults for that flag.
	 */
	private static final String OPTION_TYPE_COLOR_SYMBOL = "field.optionTypeColor.symbol";
	private static final String OPTION_TYPE_COLOR_SYMBOL_DISPLAY = "field.optionTypeColor.symbolDisplay";
	private static final String OPTION_TYPE_COLOR_EXCH_DESC = "field.optionTypeColor.exchDesc";
	private static final String OPTION_TYPE_COLOR_OPTION_TYPE = "field.optionTypeColor.optionType";
	private static final String OPTION_TYPE_COLOR_EXPIRE_DATE = "field.optionTypeColor.expireDate";
	private static final String OPTION_TYPE_COLOR_OPTION_TICKET = "field.optionTypeColor.optionTicketFields";
	
	/**
	 * The initial values, clearAll and the loadFrom defaults all agree: only the option type field
	 * and the ticket fields are on. Keep all three in step when adding a flag.
	 */
	private boolean colorOptionTicketFields = true; 
	private boolean colorSymbolField = false;
	private boolean colorSymbolDisplayField = false;
	private boolean colorExchDescField = false;
	private boolean colorOptionTypeField = true;
	private boolean colorExpireDateField = false;
	
	
	
	/**
	 * @return indicate if any field related to the ticket series should have shade color applied
	 */
	public boolean isColorOptionTicketFields()
	{
		return colorOptionTicketFields;
	}
	/**
	 * @param colorOptionTicketFields indicates if any field related to the ticket series should be colored
	 */
	public void setColorOptionTicketFields(boolean colorOptionTicketFields)
	{
		this.colorOptionTicketFields = colorOptionTicketFields;
	}
	/**
	 * @param fieldId field id for the field in question
	 * 
	 * @return indicates if the field's background should be colored based on the call/put attributes.
	 */
	public boolean isColorField(int fieldId)
	{
		// option type field
		if (fieldId == 3903)
		{
			// Each recognized field id maps to exactly one flag.
			return isColorOptionTypeField();
		}
		// expiration date field
		else if (fieldId == 3885)
		{
			return isColorExpireDateField();
		}
		// display symbol field
		else if (fieldId == 3936)
		{
			return isColorSymbolDisplayField();
		}
		// symbol field
		else if (fieldId == 3841)
		{
			return isColorSymbolField();
		}
		// exchange description field
		else if (fieldId == 3852)
		{
			return isColorExchDescField();
		}

		// Any other id is never colored here. colorOptionTicketFields is not consulted by this
		// method and is only read through isColorOptionTicketFields.
		return false;
	}
	
	/**
	 * @return indicates if the fields in an options symbol should be colored
	 */
	public boolean isColorSymbolField()
	{
		return colorSymbolField;
	}
	
	/**
	 * @param colorSymbolField indicates if the fields in an options symbol should be colored
	 */
	public void setColorSymbolField(boolean colorSymbolField)
	{
		this.colorSymbolField = colorSymbolField;
	}
	
	/**
	 * @return indicates if the display symbol should be colored
	 */
	public boolean isColorSymbolDisplayField()
	{
		return colorSymbolDisplayField;
	}
	
	/**
	 * @param colorSymbolDisplayField indicates if the display symbol should be colored
	 */
	public void setColorSymbolDisplayField(boolean colorSymbolDisplayField)
	{
		this.colorSymbolDisplayField = colorSymbolDisplayField;
	}

	/**
	 * @return indicates if the exchage desc field should be colored
	 */
	public boolean isColorExchDescField()
	{
		return colorExchDescField;
	}
	
	/**
	 * @param colorExchDescField indicates if the exchange desc field should be colored
	 */
	public void setColorExchDescField(boolean colorExchDescField)
	{
		this.colorExchDescField = colorExchDescField;
	}
	
	/**
	 * @return indicates if the option type field should be colored
	 */
	public boolean isColorOptionTypeField()
	{
		return colorOptionTypeField;
	}
	
	/**
	 * @param colorOptionTypeField indicates if the option type field should be colored
	 */
	public void setColorOptionTypeField(boolean colorOptionTypeField)
	{
		this.colorOptionTypeField = colorOptionTypeField;
	}
	
	/**
	 * @return indicates if the expire date field should be colored
	 */
	public boolean isColorExpireDateField()
	{
		return colorExpireDateField;
	}

	/**
	 * @param colorExpireDateField indicates if the expire date field should be colored
	 */
	public void setColorExpireDateField(boolean colorExpireDateField)
	{
		this.colorExpireDateField = colorExpireDateField;
	}
	
	/**
	 * Clears all application of colors - only setting option type field
	 */
	public void clearAll()
	{
		// This restores the defaults rather than switching everything off, so the option type and
		// ticket flags end up true.
		colorSymbolField = false;
		colorSymbolDisplayField = false;
		colorExchDescField = false;
		colorOptionTypeField = true;
		colorExpireDateField = false;
		colorOptionTicketFields = true;  //force the one field selection
	}
	
	/**
	 * Loads this object from settings data
	 * 
	 * @param mdPrefSettings from which to get prefs
	 */
	public void loadFrom(SettingsData mdPrefSettings)
	{
		// A null settings object leaves every flag as it is, rather than resetting to the
		// defaults.
		if (mdPrefSettings != null)
		{
			colorSymbolField = mdPrefSettings.getBoolean(OPTION_TYPE_COLOR_SYMBOL, false);
			colorSymbolDisplayField = mdPrefSettings.getBoolean(OPTION_TYPE_COLOR_SYMBOL_DISPLAY, false);
			colorExchDescField = mdPrefSettings.getBoolean(OPTION_TYPE_COLOR_EXCH_DESC, false);
			// A missing key yields the same default as the field initializer: true only for the
			// option type and ticket flags.
			colorOptionTypeField = mdPrefSettings.getBoolean(OPTION_TYPE_COLOR_OPTION_TYPE, true);
			colorExpireDateField = mdPrefSettings.getBoolean(OPTION_TYPE_COLOR_EXPIRE_DATE, false);
			colorOptionTicketFields = mdPrefSettings.getBoolean(OPTION_TYPE_COLOR_OPTION_TICKET, true);
		}
	}
	
	
	/**
	 * Loads the preferences from another one of these prefs objects.
	 * 
	 * @param inPrefs from which to get the preferences.
	 */
	public void loadFrom(OptionTypeFieldColorPrefs inPrefs)
	{
		// A null source leaves this object unchanged.
		if (inPrefs != null)
		{
			colorSymbolField = inPrefs.isColorSymbolField();
			colorSymbolDisplayField = inPrefs.isColorSymbolDisplayField();
			colorExchDescField = inPrefs.isColorExchDescField();
			colorOptionTypeField = inPrefs.isColorOptionTypeField();
			colorExpireDateField = inPrefs.isColorExpireDateField();
			colorOptionTicketFields = inPrefs.isColorOptionTicketFields();
		}
	}
	


	/**
	 * Saves these preferences to the specified settings data object
	 * 
	 * @param mdPrefSettings to which to save the settings
	 */
	public void saveTo(SettingsData mdPrefSettings)
	{
		// A null target is ignored. Otherwise all six keys are always written, overwriting any
		// values already there.
		if (mdPrefSettings != null)
		{
			mdPrefSettings.putBoolean(OPTION_TYPE_COLOR_SYMBOL, colorSymbolField);
			mdPrefSettings.putBoolean(OPTION_TYPE_COLOR_SYMBOL_DISPLAY, colorSymbolDisplayField);
			mdPrefSettings.putBoolean(OPTION_TYPE_COLOR_EXCH_DESC, colorExchDescField);
			mdPrefSettings.putBoolean(OPTION_TYPE_COLOR_OPTION_TYPE, colorOptionTypeField);
			mdPrefSettings.putBoolean(OPTION_TYPE_COLOR_EXPIRE_DATE, colorExpireDateField);
			mdPrefSettings.putBoolean(OPTION_TYPE_COLOR_OPTION_TICKET, colorOptionTicketFields);
		}
	}
	

	/**
	 * @return a copy of these objects
	 */
	public OptionTypeFieldColorPrefs cloneCopy()
	{
		// A failed clone returns null. That can only happen if Cloneable is dropped from the
		// class.
		return (OptionTypeFieldColorPrefs) clone();
	}
	
	
	/**
	 * @return copy of these preferences as an Object
	 */
	@Override
	public Object clone()
	{
		Object copy = null;
		try
		{
			// Every field is a primitive boolean, so the shallow copy is fully independent. This
			// includes defaultInitialized, which is copied too.
			copy = super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		
		return copy;
	}
	

	/** default preferences object */
	private static final OptionTypeFieldColorPrefs defaultPrefs = new OptionTypeFieldColorPrefs();
	
	/** indicates if the default prefs have been initialized */
	private boolean defaultInitialized = false;
	
	/**
	 * @return a copy of the preferences default.  The default is loaded from the current master user.
	 */
	public static OptionTypeFieldColorPrefs getDefaultPrefs()
	{
		// The first call loads from the master user's settings. A clone is returned so callers can
		// change their copy without altering the shared default.
		defaultPrefs.checkInitDefault();
		return defaultPrefs.cloneCopy();
	}
	
	/**
	 * Sets the default preferences object based on the prefs passed in.
	 * @param inPrefs from which to take the default preferences
	 */
	public static void setDefaultPrefs(OptionTypeFieldColorPrefs inPrefs)
	{
		// This also marks the default as initialized, so a later getDefaultPrefs does not reload
		// from the master user's settings.
		defaultPrefs.setDefaultPrefsInternal(inPrefs);
	}
	
	
	/**
	 * Sets the default preferences object based on the prefs passed in.
	 * @param inPrefs from which to take the default preferences
	 */
	private synchronized void setDefaultPrefsInternal(OptionTypeFieldColorPrefs inPrefs)
	{
		loadFrom(inPrefs);
		defaultInitialized = true;
	}

	/**
	 * Checks the default settings if the default has not been initialized
	 */
	private synchronized void checkInitDefault()
	{
		// defaultInitialized only has meaning on defaultPrefs. This method and
		// setDefaultPrefsInternal both lock defaultPrefs, so a load and a set cannot interleave.
		if (!defaultInitialized)
		{
			SettingsData mdPrefSettings = null;
			SettingsCollection settingsCollection = UserData.getMasterUser().getSettingsCollection(0);
			if (settingsCollection != null)
			{
				mdPrefSettings = settingsCollection.get("MarketDataPreferences");
			}
			// With no collection or no MarketDataPreferences entry, loadFrom(null) keeps the
			// initializer values. The default is still marked initialized and is not looked up
			// again unless setDefaultPrefs replaces it.
			defaultPrefs.loadFrom(mdPrefSettings);
			defaultInitialized = true;
		}
	}
}
