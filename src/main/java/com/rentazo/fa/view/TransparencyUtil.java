/*
 * Applies window opacity and the opaque flag, and reports whether transparency is available. On
 * Mac it works through Swing client properties and background colors. Elsewhere it uses reflection
 * on com.sun.awt.AWTUtilities. The Class and Method objects found this way are kept in static
 * fields, so later calls skip the lookup, and lookup failures are printed instead of thrown.
 */
package com.rentazo.fa.view;

import java.awt.Color;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

public class TransparencyUtil
{
    /**
     * These reflection handles are filled lazily and shared by every method in this class. No
     * synchronization is used.
     */
    private static Class<?> awtUtilitiesClass = null;
    private static Method frameOpacityMethod = null;
    private static Method windowOpacityMethod = null;
    private static Method windowOpaqueMethod = null;
    /**
     * The result of getSupportedTransparency, computed once. An empty list is not null, so it is
     * never recomputed.
     */
    private static List<Object> supportedTypes;

    public static boolean isTransparencySupported()
    {
        boolean isSupported = false;
        String name = System.getProperty("os.name");
        // Mac is always reported as supported, with no reflection at all.
        if (name.startsWith("Mac"))
        {
            isSupported = true;
        }
        else
        {
            try
            {
                if (awtUtilitiesClass == null)
                {
                    awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
                }

                if (frameOpacityMethod == null)
                {
                    frameOpacityMethod =
                            awtUtilitiesClass.getMethod("setWindowOpacity", new Class[]{Window.class, Float.TYPE});
                }

                // Support starts as true once setWindowOpacity is found. A non-empty type list
                // then narrows it to whether TRANSLUCENT is among the types. An empty list, for
                // example when the enum lookup failed, leaves it true.
                if (awtUtilitiesClass != null && frameOpacityMethod != null)
                {
                    isSupported = true;
                    if (supportedTypes == null)
                    {
                        supportedTypes = getSupportedTransparency();
                    }

                    if ((supportedTypes != null) && (supportedTypes.size() > 0))
                    {
                        isSupported = false;

                        for (Object type : supportedTypes)
                        {
                            if (type.toString().equalsIgnoreCase("TRANSLUCENT"))
                            {
                                isSupported = true;
                                break;
                            }
                        }
                    }

                }
            }
            catch (ClassNotFoundException e)
            {
                System.out.println("Could not find class " + e.getMessage());
            }
            catch (NoSuchMethodException e)
            {
                System.out.println("Could not find method " + e.getMessage());
            }
        }

        return isSupported;
    }

    public static void setWindowTransparency(JFrame frame, float value)
    {
        String name = System.getProperty("os.name");
        if (name.startsWith("Mac"))
        {
            // On Mac the alpha goes to the root pane's "Window.alpha" client property instead of
            // through AWTUtilities.
            frame.getRootPane().putClientProperty("Window.alpha", new Float(value));
        }
        else
        {
            if (!isTransparencySupported())
            {
                return;
            }

            try
            {
                if (awtUtilitiesClass != null && frameOpacityMethod != null)
                {
                    // setWindowOpacity is static, so Method.invoke ignores the first argument, and
                    // passing the class object there has no effect.
                    frameOpacityMethod.invoke(awtUtilitiesClass, frame, value);
                }
                else
                {
                    // This branch looks the class and method up again when the cached handles are
                    // missing.
                    awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
                    frameOpacityMethod =
                            awtUtilitiesClass.getMethod("setWindowOpacity", new Class[]{Window.class, Float.TYPE});
                    frameOpacityMethod.invoke(awtUtilitiesClass, frame, value);
                }
            }
            catch (ClassNotFoundException e)
            {
                System.out.println("Could not find class " + e.getMessage());
            }
            catch (NoSuchMethodException e)
            {
                System.out.println("Could not find method " + e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }

        }
    }

    public static void setWindowTransparency(Window window, float value)
    {
        String name = System.getProperty("os.name");
        if (name.startsWith("Mac"))
        {
            // On Mac the background is set to black with alpha equal to value. Because
            // isTransparencySupported is true on Mac, the reflective call below is then attempted
            // as well.
            window.setBackground(new Color(0f, 0f, 0f, value));
        }

        if (!isTransparencySupported())
        {
            return;
        }

        try
        {
            // This overload caches its own method handle, separate from the JFrame overload,
            // although both resolve setWindowOpacity(Window, float).
            if (awtUtilitiesClass != null && windowOpacityMethod != null)
            {
                windowOpacityMethod.invoke(awtUtilitiesClass, window, new Float(value));
            }
            else
            {
                awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
                windowOpacityMethod =
                        awtUtilitiesClass.getMethod("setWindowOpacity", new Class[]{Window.class, Float.TYPE});
                windowOpacityMethod.invoke(awtUtilitiesClass, window, value);
            }
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("Could not find class " + e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            System.out.println("Could not find method " + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    public static void setWindowOpaque(Window window, boolean opaque)
    {
        String name = System.getProperty("os.name");
        if (name.startsWith("Mac"))
        {
            window.setBackground(new Color(0, 0, 0, 0));
        }

        if (!isTransparencySupported())
        {
            return;
        }

        try
        {
            if (awtUtilitiesClass != null && windowOpaqueMethod != null)
            {
                windowOpaqueMethod.invoke(awtUtilitiesClass, window, opaque);
            }
            else
            {
                awtUtilitiesClass = Class.forName("com.sun.awt.AWTUtilities");
                // Resolves setWindowOpaque(Window, boolean) and caches it in its own field.
                windowOpaqueMethod = awtUtilitiesClass.getMethod("setWindowOpaque", new Class[]{Window.class, Boolean.TYPE});
                windowOpaqueMethod.invoke(awtUtilitiesClass, window, opaque);
            }
        }
        catch (ClassNotFoundException e)
        {
            System.out.println("Could not find class " + e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            System.out.println("Could not find method " + e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new list on every call. For each constant of the AWTUtilities.Translucency enum, it
     * keeps the ones for which isTranslucencySupported returns Boolean true. If any reflection
     * step fails, the trace is printed and the list built so far is returned, which may be empty.
     */
    public static List<Object> getSupportedTransparency()
    {
        List<Object> supportedTypes = new ArrayList<Object>();

        try
        {
            Class<?> translucencyEnum = Class.forName("com.sun.awt.AWTUtilities$Translucency");
            Class<?> utilClass = Class.forName("com.sun.awt.AWTUtilities");

            if (translucencyEnum.isEnum())
            {
                Method supportedMethod =
                        utilClass.getMethod("isTranslucencySupported", new Class[]{translucencyEnum});
                Object[] types = translucencyEnum.getEnumConstants();

                for (Object objType : types)
                {
                    Object supported = supportedMethod.invoke(utilClass, objType);
                    if (supported instanceof Boolean && (Boolean)supported)
                    {
                        supportedTypes.add(objType);
                    }
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }

        return supportedTypes;
    }
}
