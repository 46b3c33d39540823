package com.rentazo.fa.data.alert;

/**
 * Told once the alert server has sent its fields.
 */
public interface AlertFieldsLoadedListener
{
    void alertFieldsLoaded();
}
