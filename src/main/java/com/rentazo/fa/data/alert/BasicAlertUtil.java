package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;

/**
 * Builds and reads the basic alerts: alerts on one symbol that fire when its last price rises to
 * a high or falls to a low, or its volume or last trade size reaches a value. The kind of a basic
 * alert is 0 high, 1 low, 2 volume, 3 block.
 */
public final class BasicAlertUtil
{
    public static final int HIGH = 0;
    public static final int LOW = 1;
    public static final int VOLUME = 2;
    public static final int BLOCK = 3;

    private static final int BASIC_CLIENT_TYPE = 1;
    private static final int ALERT_ON_SYMBOL = 1;
    private static final String VOLUME_FIELD = "Symbol.Volume";
    private static final String BLOCK_FIELD = "Symbol.LSize";
    private static final String[] KIND_NAMES = { "High", "Low", "Volume", "Block" };

    /** Fire interval, in seconds, of an alert that keeps firing ("always on"), and of the others. */
    private static final int ALWAYS_ON_INTERVAL = 5;
    private static final int ONCE_INTERVAL = 50;

    private BasicAlertUtil()
    {
    }

    public static Alert createBasicAlert(String symbol, double value, String formattedValue, boolean alwaysOn, int kind,
            AlertActionSettings action)
    {
        return createBasicAlert(symbol, value, formattedValue, alwaysOn, kind, action, null);
    }

    /**
     * @param formattedValue the value as the user wrote it, for the alert's name and message
     * @param alwaysOn true for an alert that keeps firing, false for one that fires once
     * @param kind 0 high, 1 low, 2 volume, 3 block
     * @param note the user's note, or null
     * @return a new, active basic alert
     */
    public static Alert createBasicAlert(String symbol, double value, String formattedValue, boolean alwaysOn, int kind,
            AlertActionSettings action, String note)
    {
        Alert alert = new Alert();
        alert.addField(new OEFieldString(49186, AlertIDManager.getUniqueIdForAlert(BASIC_CLIENT_TYPE)));
        alert.addField(new OEFieldLong(49281, BASIC_CLIENT_TYPE));
        alert.addField(new OEFieldLong(49194, ALERT_ON_SYMBOL));
        alert.setActive(true);
        modifyAlertOEMessage(alert, symbol, value, note, formattedValue, alwaysOn, kind, action);
        return alert;
    }

    /**
     * Sets the symbol, value, note, firing and action of a basic alert.
     */
    public static void modifyAlertOEMessage(Alert alert, String symbol, double value, String note, String formattedValue, boolean alwaysOn,
            int kind, AlertActionSettings action)
    {
        if (symbol != null)
        {
            alert.replaceAllString(19, symbol);
        }
        alert.replaceField(new OEFieldLong(49200, alwaysOn ? 0 : 1));
        alert.replaceField(new OEFieldLong(49201, alwaysOn ? ALWAYS_ON_INTERVAL : ONCE_INTERVAL));
        if (note != null)
        {
            alert.replaceString(49331, note);
        }
        alert.setAction(action);
        modifyAlertOEMessage(alert, value, formattedValue, kind);
    }

    /**
     * Sets the value of a basic alert: its expression, name and message.
     */
    public static void modifyAlertOEMessage(Alert alert, double value, String formattedValue, int kind)
    {
        String shown = formattedValue != null && !formattedValue.trim().isEmpty() ? formattedValue.trim() : Double.toString(value);
        alert.setExpression(field(kind) + " " + condition(kind) + " " + value);
        String name = kindName(kind) + " " + shown;
        alert.replaceString(49187, name);
        alert.replaceString(49197, name);
    }

    /**
     * Points the expression of a basic high or low alert at the last price field the alert options
     * name.
     *
     * @return true if the expression changed
     */
    public static boolean updateAlertLastField(Alert alert, int kind)
    {
        AlertExpressionImpl expression = alert.getExpressionImpl();
        if (expression == null)
        {
            return false;
        }
        String wanted = lastField(kind);
        String current = expression.getCustomFieldLeft();
        if (wanted.equals(current))
        {
            return false;
        }
        alert.setExpression(wanted + " " + condition(kind) + " " + expression.getCustomValueRight());
        return true;
    }

    public static boolean isHighAlert(Alert alert)
    {
        return isKind(alert, HIGH);
    }

    public static boolean isLowAlert(Alert alert)
    {
        return isKind(alert, LOW);
    }

    public static boolean isVolumeAlert(Alert alert)
    {
        return isKind(alert, VOLUME);
    }

    public static boolean isBlockAlert(Alert alert)
    {
        return isKind(alert, BLOCK);
    }

    private static boolean isKind(Alert alert, int kind)
    {
        if (alert == null || alert.getType() != BASIC_CLIENT_TYPE)
        {
            return false;
        }
        AlertExpressionImpl expression = alert.getExpressionImpl();
        if (expression == null)
        {
            return false;
        }
        String left = expression.getCustomFieldLeft();
        String condition = expression.getCondition();
        if (left == null || condition == null)
        {
            return false;
        }
        switch (kind)
        {
            case VOLUME:
                return left.equals(VOLUME_FIELD);
            case BLOCK:
                return left.equals(BLOCK_FIELD);
            case HIGH:
                return isLastField(left) && condition.startsWith(">");
            case LOW:
                return isLastField(left) && condition.startsWith("<");
            default:
                return false;
        }
    }

    private static boolean isLastField(String field)
    {
        return !field.equals(VOLUME_FIELD) && !field.equals(BLOCK_FIELD);
    }

    private static String field(int kind)
    {
        switch (kind)
        {
            case VOLUME:
                return VOLUME_FIELD;
            case BLOCK:
                return BLOCK_FIELD;
            default:
                return lastField(kind);
        }
    }

    private static String lastField(int kind)
    {
        return kind == LOW ? AlertOptions.instance().getLastForBasicLow() : AlertOptions.instance().getLastForBasicHigh();
    }

    private static String condition(int kind)
    {
        return kind == LOW ? "<=" : ">=";
    }

    private static String kindName(int kind)
    {
        return kind >= 0 && kind < KIND_NAMES.length ? KIND_NAMES[kind] : KIND_NAMES[HIGH];
    }
}
