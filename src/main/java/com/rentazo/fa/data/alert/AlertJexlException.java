package com.rentazo.fa.data.alert;

import org.apache.commons.jexl2.JexlException;
import org.apache.commons.jexl2.parser.JexlNode;

import java.lang.reflect.Field;

/**
 * A failure to parse or run an alert expression, with the node of the expression it happened at
 * (when known), so the editor can mark the text at fault.
 */
public class AlertJexlException extends JexlException
{
    private static final long serialVersionUID = 1L;

    /**
     * @param cause the failure the expression engine reported
     */
    public AlertJexlException(JexlException cause)
    {
        super(markOf(cause), cause.getMessage(), cause);
    }

    /**
     * @return the node of the expression the failure happened at, or null
     */
    public JexlNode getErroringNode()
    {
        return mark;
    }

    public String getErrorMessage()
    {
        return getMessage();
    }

    /**
     * The engine keeps the failing node in a field of its exception that has no getter.
     */
    private static JexlNode markOf(JexlException exception)
    {
        try
        {
            Field markField = JexlException.class.getDeclaredField("mark");
            markField.setAccessible(true);
            return (JexlNode) markField.get(exception);
        }
        catch (ReflectiveOperationException | RuntimeException e)
        {
            return null;
        }
    }
}
