package com.rentazo.fa.data;

import com.rentazo.util.StringOut;

/**
 * Finds the classes that settings and resources name (cell renderers, actions).
 */
public final class ClassHandler
{
    private ClassHandler()
    {
    }

    /**
     * The class of the name, or null when there is none.
     */
    public static Class<?> getClassFromName(String inClassName)
    {
        if (inClassName == null || inClassName.isEmpty())
        {
            return null;
        }
        try
        {
            return Class.forName(inClassName.trim());
        }
        catch (ClassNotFoundException | LinkageError e)
        {
            StringOut.println("ClassHandler: class not found " + inClassName + ": " + e);
            return null;
        }
    }
}
