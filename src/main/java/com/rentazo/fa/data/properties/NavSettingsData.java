package com.rentazo.fa.data.properties;

import com.rentazo.fa.data.SettingsData;

/**
 * Stored form of NavProperties. Type 13 must match NavProperties.getSettingsDataType.
 */
public class NavSettingsData extends ExtendedSettingsData
{
    private static final String PROPERTY_OPEN_NEW_WINDOW = "OpenNewWindow";
    
    public NavSettingsData( final String inName,
                            final boolean createProperties )
    {
        super( inName, 13, createProperties );
    }


    public NavSettingsData( final SettingsData sd )
    {
        // Passes false, then takes its properties from sd.
        this( sd.getName(), false );

        setProperties( sd.getProperties() );
    }


    /**
     * This creates a new NavSettingsData based on the given
     * NavProperties, copying its key sequence and open-new-window flag.
     * 
     * @param props
     */
    public static NavSettingsData createSettingsData( final NavProperties props )
    {
        final NavSettingsData nsd = new NavSettingsData( props.getPropertyKey(), true );

        nsd.setKeySequence( props.getKeySequence() );
        nsd.setOpenNewWindow( props.getOpenNewWindow() );

        return nsd;
    }


    public void setOpenNewWindow( final boolean value )
    {
        // The key is the settings name followed by "OpenNewWindow", so "Chart" becomes
        // "ChartOpenNewWindow".
        putBoolean( getSettingsName() + PROPERTY_OPEN_NEW_WINDOW, value );
    }


    public boolean getOpenNewWindow()
    {
        // An absent value reads as false.
        return getBoolean( getSettingsName() + PROPERTY_OPEN_NEW_WINDOW, false );
    }


    /**
     * Updates the settings in this object from the values in the passed in properties.
     */
    public void updateProperties( final NavProperties nProps )
    {
        super.updateProperties( nProps );
        // The base fields are updated first, then the flag.
        setOpenNewWindow( nProps.getOpenNewWindow() );
    }

} // class NavSettingsData
