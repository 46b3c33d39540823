package com.rentazo.fa.data.alert.template;

import com.rentazo.fa.data.alert.Alert;
import com.rentazo.fa.data.alert.AlertIDManager;
import com.rentazo.fa.data.alert.AlertOnType;
import com.rentazo.fa.data.alert.AlertOnTypeCollection;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * An alert template sent by the alert server: a named expression, message and firing rule from
 * which the user makes alerts. The template's message carries the alert fields (49186 id, 49187
 * title, 49188 description, 49197 message, 49198 expression, 49194 alert-on type) and its
 * category (49293).
 */
public class AlertTemplate implements Comparable<AlertTemplate>
{
    private static final int CUSTOM_CLIENT_TYPE = 2;

    private final OEMessage message;

    public AlertTemplate(OEMessage message)
    {
        this.message = message;
    }

    /** The template's message itself; callers copy it before they change it. */
    public OEMessage getMessage()
    {
        return message;
    }

    public String getString(int fieldID)
    {
        return message.getString(fieldID);
    }

    public String getId()
    {
        return message.getString(49186);
    }

    public String getTitle()
    {
        return message.getString(49187);
    }

    public String getDescription()
    {
        return message.getString(49188);
    }

    public String getAlertMessage()
    {
        return message.getString(49197);
    }

    public String getExpression()
    {
        return message.getString(49198);
    }

    public String getCategory()
    {
        return message.getString(49293);
    }

    /**
     * @return the alert-on type ID of the template, 0 when it has none
     */
    public int getAlertOnTypeId()
    {
        OEFieldLong field = message.getLong(49194);
        return field == null ? 0 : field.getInteger();
    }

    /**
     * @return the alert-on type of the template, or null when the client does not know it
     */
    public AlertOnType getAlertOnType()
    {
        return AlertOnTypeCollection.instance().getAlertOnTypeById(getAlertOnTypeId());
    }

    /**
     * Makes a new, active custom alert on the symbol from this template: a copy of the template's
     * fields with a new alert ID, the symbol, and the user's note.
     *
     * @param symbol the symbol the alert watches
     * @param note the user's note; null or empty adds none
     */
    public Alert createSymbolAlertFromTemplate(String symbol, String note)
    {
        OEMessage copy = message.deepCopy();
        copy.deleteAllField(49293);
        copy.deleteAllField(49186);
        copy.deleteAllField(49281);
        Alert alert = new Alert(copy);
        alert.addField(new OEFieldString(49186, AlertIDManager.getUniqueIdForAlert(CUSTOM_CLIENT_TYPE)));
        alert.addField(new OEFieldLong(49281, CUSTOM_CLIENT_TYPE));
        if (symbol != null)
        {
            alert.replaceAllString(19, symbol);
        }
        if (note != null && !note.isEmpty())
        {
            alert.replaceString(49331, note);
        }
        alert.setActive(true);
        return alert;
    }

    /** Orders by title, ignoring case. */
    @Override
    public int compareTo(AlertTemplate other)
    {
        String mine = getTitle() == null ? "" : getTitle();
        String theirs = other == null || other.getTitle() == null ? "" : other.getTitle();
        return mine.compareToIgnoreCase(theirs);
    }

    @Override
    public String toString()
    {
        String title = getTitle();
        return title != null ? title : String.valueOf(getId());
    }
}
