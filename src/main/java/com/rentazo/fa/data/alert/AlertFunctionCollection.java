/*
 * Holds the alert functions in one shared list: callers add them, empty the list with clear, and
 * read it either as a copy or by looking up a name without regard to case.
 */
package com.rentazo.fa.data.alert;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The functions the alert server sent.
 */
public final class AlertFunctionCollection
{
    private static final AlertFunctionCollection INSTANCE = new AlertFunctionCollection();

    /**
     * A copy-on-write list lets get and getAll read a snapshot while another thread adds or
     * clears, without failing mid-iteration.
     */
    private final List<AlertFunction> functions = new CopyOnWriteArrayList<AlertFunction>();

    private AlertFunctionCollection()
    {
    }

    public static AlertFunctionCollection instance()
    {
        return INSTANCE;
    }

    public void add(AlertFunction function)
    {
        functions.add(function);
    }

    public void clear()
    {
        functions.clear();
    }

    public List<AlertFunction> getAll()
    {
        return new ArrayList<AlertFunction>(functions);
    }

    /**
     * @return the function of that name (ignoring case), or null
     */
    public AlertFunction get(String name)
    {
        // add never replaces an entry, so with duplicate names the first one added wins; a null
        // name matches nothing.
        for (AlertFunction function : functions)
        {
            if (function.getName() != null && function.getName().equalsIgnoreCase(name))
            {
                return function;
            }
        }
        return null;
    }
}
