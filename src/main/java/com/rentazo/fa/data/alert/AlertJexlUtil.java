package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.CustomFieldExpressionImpl;
import com.rentazo.fa.data.FieldID;

import java.awt.Component;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Helpers for alert expressions: building one from a legacy alert, and replacing field names
 * with the names the alert server knows.
 */
public final class AlertJexlUtil
{
    private AlertJexlUtil()
    {
    }

    /**
     * Builds the expression of a legacy alert: "field1 condition value", where the value is the
     * second field (condition type 1), the value (type 2) or "field2 math value" (other types).
     *
     * @param errors gets a message for each field the alert server does not know
     * @return the expression, or null when the legacy alert has no criteria
     */
    public static String getJEXLExpression(AlertDataModel data, List<String> errors)
    {
        if (data == null || data.getConditionType() < 0)
        {
            if (errors != null)
            {
                errors.add("Legacy alert has no criteria");
            }
            return null;
        }
        String field1 = serverName(data.getFieldID1(), data.getField1(), errors);
        StringBuilder expression = new StringBuilder(field1);
        expression.append(' ').append(data.getCondition()).append(' ');
        switch (data.getConditionType())
        {
            case 1:
                expression.append(serverName(data.getFieldID2(), data.getField2(), errors));
                break;
            case 2:
                expression.append(data.getValue());
                break;
            default:
                expression.append("( ").append(serverName(data.getFieldID2(), data.getField2(), errors)).append(' ').append(data.getMath())
                        .append(' ').append(data.getValue()).append(" )");
                break;
        }
        return expression.toString();
    }

    /**
     * @return the alert server's name of a client field: through the field translation table,
     *         else an alert field of the same name, else the name as it is (told in the errors)
     */
    private static String serverName(FieldID fieldID, String name, List<String> errors)
    {
        if (fieldID != null)
        {
            String serverName = AlertServerFieldTranslationTable.getAlertServerFieldById(fieldID.getID());
            if (serverName != null)
            {
                return serverName;
            }
        }
        if (name != null)
        {
            List<AlertField> fields = AlertFieldCollection.instance().findField(name.trim());
            if (!fields.isEmpty())
            {
                return fields.get(0).getJEXLId();
            }
        }
        if (errors != null)
        {
            errors.add("No alert server field for " + name);
        }
        return name == null ? "" : name.trim();
    }

    /**
     * Offers to replace each field name of an expression that has no group with the alert field of
     * that name: one match asks yes or no, several let the user pick one, none leaves the name.
     *
     * @return the expression with the names the user accepted replaced
     */
    public static String resolveServerFieldNames(Component parent, CustomFieldExpressionImpl exp, String expression)
    {
        String result = expression;
        for (String name : exp.getFieldList())
        {
            if (name.contains("."))
            {
                continue;
            }
            List<AlertField> fields = AlertFieldCollection.instance().findField(name);
            if (fields.size() == 1)
            {
                AlertField field = fields.get(0);
                int reply = JOptionPane.showConfirmDialog(parent, "Should " + name + " be replaced with " + field.getJEXLId() + "?",
                        "Confirm Replace", JOptionPane.YES_NO_OPTION);
                if (reply == JOptionPane.YES_OPTION)
                {
                    result = replaceName(result, name, field.getJEXLId());
                }
            }
            else if (fields.size() > 1)
            {
                Object selection = JOptionPane.showInputDialog(parent, "<html>Multiple fields match to " + name
                        + ".<br>Choose the field you want to use.</html>", "Select A Field", JOptionPane.QUESTION_MESSAGE, null,
                        fields.toArray(), fields.get(0));
                if (selection instanceof AlertField)
                {
                    result = replaceName(result, name, ((AlertField) selection).getJEXLId());
                }
            }
        }
        return result;
    }

    /**
     * @return the text with each whole occurrence of the name, taken literally, replaced
     */
    private static String replaceName(String text, String name, String replacement)
    {
        Pattern pattern = Pattern.compile("(?<![\\w.$@])" + Pattern.quote(name) + "(?![\\w.$@])");
        return pattern.matcher(text).replaceAll(Matcher.quoteReplacement(replacement));
    }
}
