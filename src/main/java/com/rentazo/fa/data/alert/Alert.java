package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An alert of the user, as the alert server keeps it: the fields of its definition message
 * (id 49186, name 49187, description 49188, message 49197, expression 49198, active 49199, max
 * fires 49200, fire interval 49201, scheme 49280, client type 49281 (1 basic, 2 custom), what it
 * watches 49194, its action 49285 to 49291, sound 49295, note 49331, symbol 19 and group 49292 for
 * a basic alert or 49294 for an order alert).
 */
public class Alert
{
    /** Message type of an alert definition. */
    private static final int ALERT_DEFINITION_MESSAGE = 49159;

    /** Fire interval of an alert that fires again and again (a legacy "always on" alert). */
    private static final int ALWAYS_ON_FIRE_INTERVAL = 5;

    private static final int ALERT_ON_ORDERS = 2;

    private final OEMessage message;
    private transient AlertExpressionImpl expressionImpl;
    private transient String expressionImplText;
    private final List<AlertResolveListener> resolveListeners = new CopyOnWriteArrayList<AlertResolveListener>();
    private transient NSymbolChangedListener symbolListener;

    public Alert()
    {
        this(OEMessageFactory.createOEMessage(ALERT_DEFINITION_MESSAGE));
    }

    /**
     * @param message the definition of the alert; the alert keeps and changes this message
     */
    public Alert(OEMessage message)
    {
        this.message = message;
    }

    /**
     * @return the definition message of the alert
     */
    public OEMessage getMessage()
    {
        return message;
    }

    ////////////////////////////// fields //////////////////////////////

    public void addField(OEField field)
    {
        message.addField(field);
    }

    public void replaceField(OEField field)
    {
        message.replaceField(field);
        if (field.getID() == 49198)
        {
            expressionImpl = null;
        }
    }

    public OEField getField(int fieldID)
    {
        return message.findField(fieldID);
    }

    public List<OEField> getFields(int fieldID)
    {
        return message.findFieldsList(fieldID);
    }

    /**
     * @return the number in the field, null when the alert has none
     */
    public Long getLong(int fieldID)
    {
        OEFieldLong field = message.getLong(fieldID);
        return field == null ? null : Long.valueOf(field.getLongInteger());
    }

    public String getString(int fieldID)
    {
        return message.getString(fieldID);
    }

    public void setString(int fieldID, String value)
    {
        message.setString(fieldID, value);
    }

    /**
     * Sets one value of a field, replacing its value (or the first of its values).
     */
    public void replaceString(int fieldID, String value)
    {
        replaceField(new OEFieldString(fieldID, value));
    }

    /**
     * Sets the only value of a field, removing every value it had.
     */
    public void replaceAllString(int fieldID, String value)
    {
        message.deleteAllField(fieldID);
        message.addField(new OEFieldString(fieldID, value));
    }

    public void setBoolean(int fieldID, boolean value)
    {
        message.setBoolean(fieldID, value);
    }

    /**
     * Sets a flag; null removes it.
     */
    public void setBoolean(int fieldID, Boolean value)
    {
        if (value == null)
        {
            message.deleteAllField(fieldID);
        }
        else
        {
            message.setBoolean(fieldID, value.booleanValue());
        }
    }

    ////////////////////////////// definition //////////////////////////////

    public String getId()
    {
        return message.getString(49186);
    }

    public String getName()
    {
        return message.getString(49187);
    }

    public String getDescription()
    {
        return message.getString(49188);
    }

    public String getNote()
    {
        return message.getString(49331);
    }

    /**
     * @return the message the alert shows when it fires
     */
    public String getDisplayMessage()
    {
        return message.getString(49197);
    }

    /**
     * @return the client type of the alert: 1 basic, 2 custom, 0 unknown
     */
    public int getType()
    {
        OEFieldLong type = message.getLong(49281);
        return type == null ? 0 : type.getInteger();
    }

    public AlertOnType getAlertOnType()
    {
        OEFieldLong alertOn = message.getLong(49194);
        return alertOn == null ? null : AlertOnTypeCollection.instance().getAlertOnTypeById(alertOn.getInteger());
    }

    /**
     * @return true for an alert on orders
     */
    public boolean isOrderAlert()
    {
        OEFieldLong alertOn = message.getLong(49194);
        return alertOn != null && alertOn.getInteger() == ALERT_ON_ORDERS;
    }

    public boolean isActive()
    {
        Boolean active = message.getBooleanValue(49199);
        return active != null && active.booleanValue();
    }

    public void setActive(boolean active)
    {
        message.setBoolean(49199, active);
    }

    /**
     * @return true for an alert that fires again and again, at the short interval
     */
    public boolean isAlwaysOn()
    {
        OEFieldLong interval = message.getLong(49201);
        return interval != null && interval.getInteger() == ALWAYS_ON_FIRE_INTERVAL;
    }

    /**
     * Puts an order alert in a group; null takes it out of its group.
     */
    public void setGroup(String groupId)
    {
        message.deleteAllField(49294);
        if (groupId != null && !groupId.isEmpty())
        {
            message.addField(new OEFieldString(49294, groupId));
        }
    }

    /**
     * @return the scheme of the alert, the default scheme when it names none the client knows
     */
    public AlertScheme getAlertScheme()
    {
        AlertScheme scheme = AlertSchemeCollection.instance().get(message.getString(49280));
        return scheme != null ? scheme : AlertSchemeCollection.instance().getDefaultAlertScheme();
    }

    public void setAlertScheme(String schemeKey)
    {
        replaceString(49280, schemeKey);
    }

    public String getSoundFilePath()
    {
        return message.getString(49295);
    }

    /**
     * @return the alert's own sound, null when it has none
     */
    public Path getSoundFile()
    {
        String path = getSoundFilePath();
        return path == null || path.trim().isEmpty() ? null : Paths.get(path);
    }

    /**
     * @return the action the alert runs, null when it has none
     */
    public AlertActionSettings getAction()
    {
        String pluginID = message.getString(49285);
        if (pluginID == null)
        {
            return null;
        }
        AlertActionSettings action = new AlertActionSettings();
        action.setPluginID(pluginID);
        OEFieldLong size = message.getLong(49286);
        action.setSize(size == null ? 0 : size.getInteger());
        Double price = message.getDoubleValue(49287);
        action.setPrice(price == null ? 0.0 : price.doubleValue());
        OEFieldLong priceType = message.getLong(49288);
        action.setPriceType(priceType == null ? 0 : priceType.getInteger());
        Double offset = message.getDoubleValue(49289);
        action.setOffset(offset == null ? 0.0 : offset.doubleValue());
        Boolean doPrice = message.getBooleanValue(49290);
        action.setDoPrice(doPrice != null && doPrice.booleanValue());
        Boolean doSize = message.getBooleanValue(49291);
        action.setDoSize(doSize != null && doSize.booleanValue());
        return action;
    }

    /**
     * Sets the action the alert runs; null removes it.
     */
    public void setAction(AlertActionSettings action)
    {
        for (int fieldID = 49285; fieldID <= 49291; fieldID++)
        {
            message.deleteAllField(fieldID);
        }
        if (action != null && action.getPluginID() != null)
        {
            message.setString(49285, action.getPluginID());
            message.setLong(49286, action.getSize());
            message.setDouble(49287, action.getPrice());
            message.setLong(49288, action.getPriceType());
            message.setDouble(49289, action.getOffset());
            message.setBoolean(49290, action.isDoPrice());
            message.setBoolean(49291, action.isDoSize());
        }
    }

    ////////////////////////////// expression //////////////////////////////

    public String getExpression()
    {
        return message.getString(49198);
    }

    public void setExpression(String expression)
    {
        message.deleteAllField(49198);
        if (expression != null)
        {
            message.addField(new OEFieldString(49198, expression));
        }
        expressionImpl = null;
    }

    /**
     * @return the first line of the expression, "" without one
     */
    public String getFirstLineOfExpression()
    {
        String expression = getExpression();
        if (expression == null)
        {
            return "";
        }
        int end = expression.indexOf('\n');
        return (end < 0 ? expression : expression.substring(0, end)).trim();
    }

    /**
     * @return the parsed expression, null when the alert has none or it does not parse
     */
    public AlertExpressionImpl getExpressionImpl()
    {
        String expression = getExpression();
        if (expression == null)
        {
            return null;
        }
        if (expressionImpl == null || !expression.equals(expressionImplText))
        {
            try
            {
                expressionImpl = (AlertExpressionImpl) AlertFormulaJexlEngine.getInstance().createExpression(expression);
                expressionImplText = expression;
            }
            catch (AlertJexlException e)
            {
                StringOut.println("Alert " + getId() + ": expression does not parse: " + e.getErrorMessage());
                expressionImpl = null;
            }
        }
        return expressionImpl;
    }

    ////////////////////////////// symbol //////////////////////////////

    /**
     * @return the symbol the alert watches, null for an alert without one
     */
    public String getSubscribeString()
    {
        return message.getString(19);
    }

    /**
     * @return the data of the symbol the alert watches, null without a symbol
     */
    public SymbolData getSymbolData()
    {
        String symbol = getSubscribeString();
        DataSource masterUser = UserData.getMasterUser();
        if (symbol == null || masterUser == null || masterUser.getPortfolio() == null)
        {
            return null;
        }
        SymbolData symbolData = masterUser.getPortfolio().getSymbol(symbol);
        return symbolData != null ? symbolData : SymbolDataFactory.newInstance(symbol);
    }

    public String getDisplaySymbolString()
    {
        SymbolData symbolData = getSymbolData();
        String display = symbolData == null ? null : symbolData.getDisplaySymbolString();
        return display == null || display.isEmpty() ? (getSubscribeString() == null ? "" : getSubscribeString()) : display;
    }

    public int getServerPriceBase()
    {
        SymbolData symbolData = getSymbolData();
        return symbolData == null ? 0 : symbolData.getServerPriceBase();
    }

    public int getDisplayPriceBase()
    {
        SymbolData symbolData = getSymbolData();
        return symbolData == null ? 0 : symbolData.getDisplayPriceBase();
    }

    /**
     * Tells the listener once the alert's symbol is resolved (at once if it already is).
     */
    public void addResolveListener(AlertResolveListener listener)
    {
        if (!resolveListeners.contains(listener))
        {
            resolveListeners.add(listener);
        }
        final SymbolData symbolData = getSymbolData();
        if (symbolData == null)
        {
            return;
        }
        if (symbolData.isRequestComplete())
        {
            fireResolved();
        }
        else if (symbolListener == null)
        {
            symbolListener = new NSymbolChangedListener()
            {
                @Override
                public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event)
                {
                    if (event.getType() == 1)
                    {
                        symbolData.removeSymbolChangedListener(this);
                        symbolListener = null;
                        fireResolved();
                    }
                }

                @Override
                public int getChangeTypeMask()
                {
                    return 1;
                }
            };
            symbolData.addSymbolChangedListener(symbolData.getSymbologyInfo(), symbolListener);
        }
    }

    public void removeResolveListener(AlertResolveListener listener)
    {
        resolveListeners.remove(listener);
    }

    private void fireResolved()
    {
        for (AlertResolveListener listener : resolveListeners)
        {
            listener.fireResolved(this);
        }
    }

    @Override
    public String toString()
    {
        return getName() == null ? String.valueOf(getId()) : getName();
    }
}
