package com.rentazo.fa.data.alert;

import java.util.List;

/**
 * Told when the user changes the fields the alert log shows.
 */
public interface LogFieldsChangedListener
{
    void logFieldsChange(List<AlertField> fieldList);
}
