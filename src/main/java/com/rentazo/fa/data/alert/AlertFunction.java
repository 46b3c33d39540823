package com.rentazo.fa.data.alert;

import com.rentazo.fa.data.oe.OEField;

import java.util.ArrayList;
import java.util.List;

/**
 * A function the alert server lets alert expressions call: its name, group, description, result
 * type and parameters. Its template is the text a call starts from, such as "avg(period, field)".
 */
public class AlertFunction implements AlertGroupableItem
{
    private final String name;
    private final String group;
    private final String description;
    private final List<String> parameters = new ArrayList<String>();
    private final String template;

    /**
     * @param orderedParams the parameter names in call order, separated by commas (or null)
     * @param paramFields the parameters, when no order is given
     * @param template the text of a call; null to build it from the name and parameters
     */
    public AlertFunction(String name, String group, String description, int type, String orderedParams, List<OEField> paramFields,
            String template)
    {
        this.name = name;
        this.group = group;
        this.description = description;
        if (orderedParams != null && !orderedParams.trim().isEmpty())
        {
            for (String param : orderedParams.split(","))
            {
                parameters.add(param.trim());
            }
        }
        else if (paramFields != null)
        {
            for (OEField field : paramFields)
            {
                parameters.add(field.toString());
            }
        }
        this.template = template != null ? template : name + "(" + String.join(", ", parameters) + ")";
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getGroup()
    {
        return group;
    }

    public String getDescription()
    {
        return description;
    }

    public String getTemplate()
    {
        return template;
    }

    @Override
    public String toString()
    {
        return name;
    }
}
