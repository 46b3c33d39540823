/*
 * Stored settings record for an order-management hot key, filed under settings type 35 and built
 * from OrderManagementProperties or from another SettingsData.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.fa.data.SettingsData;

public class OrderManagementSettingData extends ExtendedSettingsData
{

    public OrderManagementSettingData( final String inName,
                                       final boolean createProperties )
    {
        super( inName, 35, createProperties );
    } // OrderManagementSettingData


    public OrderManagementSettingData( final SettingsData sd )
    {
        // Takes the name first without creating properties, then uses the source's properties.
        this( sd.getName(), false );

        setProperties( sd.getProperties() );
    } // OrderManagementSettingData


    /**
     * This creates a new OrderManagementSettingData based on the given
     * OrderManagementProperties, copying its key sequence.
     *
     * @param props
     */
    public static OrderManagementSettingData createSettingsData( final OrderManagementProperties props )
    {
        final OrderManagementSettingData orderManagementSettingData =
                new OrderManagementSettingData( props.getPropertyKey(), true );

        // Only the key sequence is copied from the properties.
        orderManagementSettingData.setKeySequence( props.getKeySequence() );

        return orderManagementSettingData;
    } // createSettingsData

} // OrderManagementSettingData class
