package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.FieldIDList;

/**
 * A field of the alert server used as a column field: the field named by its JEXL id, with the
 * client's own field for it when the field translation table has one.
 */
public class AlertFieldID extends FieldID
{
    private final AlertField alertField;

    public AlertFieldID(AlertField alertField)
    {
        super(alertField.getJEXLId(), idOf(alertField), alertField.getName(), AlertField.class);
        this.alertField = alertField;
    }

    private static int idOf(AlertField alertField)
    {
        Integer id = AlertServerFieldTranslationTable.getID(alertField.getJEXLId());
        return id == null ? 0 : id.intValue();
    }

    public AlertField getAlertField()
    {
        return alertField;
    }

    /**
     * @return the client's field for this alert field, or null when it has none
     */
    public FieldID getClientField()
    {
        Integer id = AlertServerFieldTranslationTable.getID(alertField.getJEXLId());
        return id == null ? null : FieldIDList.get(id.intValue());
    }
}
