package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEMessage;

/**
 * A report from the alert server that an alert fired: the alert's id, the message with its values
 * filled in (49197), the symbol (787, or 19), and the alert's note.
 */
public class AlertFireMessage
{
    private final OEMessage message;

    public AlertFireMessage(OEMessage message)
    {
        this.message = message;
    }

    public OEMessage getOEMessage()
    {
        return message;
    }

    /**
     * @return the alert that fired, null when the client does not know it
     */
    public Alert getAlert()
    {
        String id = message.getString(49186);
        return id == null ? null : AlertCollection.instance().getAlertById(id);
    }

    /**
     * @return the message of the fire, or of the alert when the fire has none
     */
    public String getDisplayMessage()
    {
        String text = message.getString(49197);
        if (text == null)
        {
            Alert alert = getAlert();
            text = alert == null ? null : alert.getDisplayMessage();
        }
        return text == null ? "" : text;
    }

    /**
     * @return the note of the alert followed by a separator, "" when it has none
     */
    public String getAlertNote()
    {
        String note = message.getString(49331);
        if (note == null)
        {
            Alert alert = getAlert();
            note = alert == null ? null : alert.getNote();
        }
        return note == null || note.isEmpty() ? "" : note + " - ";
    }

    /**
     * @return the symbol the alert fired for, as the user sees it
     */
    public String getDisplaySymbol()
    {
        String symbol = message.getString(787);
        if (symbol == null || symbol.isEmpty())
        {
            symbol = message.getString(19);
        }
        if (symbol == null)
        {
            return "";
        }
        DataSource masterUser = UserData.getMasterUser();
        SymbolData symbolData = masterUser == null || masterUser.getPortfolio() == null ? null : masterUser.getPortfolio().getSymbol(symbol);
        String display = symbolData == null ? null : symbolData.getDisplaySymbolString();
        return display == null || display.isEmpty() ? symbol : display;
    }
}
