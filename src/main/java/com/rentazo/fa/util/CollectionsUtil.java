/*
 * Prints any object to standard output as an indented tree for debugging. The public show wraps
 * the output in start and end banners and calls the private recursive show at depth zero. That
 * method picks a branch by runtime type and recurses into children one or two levels deeper. The
 * branches cover collections, Guava multimaps, maps, enumerations, AWT containers when
 * expandContainer is set, byte, object and int arrays, null, and anything else.
 */
package com.rentazo.fa.util;

import com.google.common.collect.Multimap;

import java.awt.Component;
import java.awt.Container;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Lets you print a collection with one call which makes debugging easier.
 */
public class CollectionsUtil {

    /**
     * A global switch shared by all callers; while it is false, AWT containers fall through to the
     * plain toString line.
     */
    private static boolean expandContainer = false;

    public static void show(Object object, String label)
    {
        // A null label drops out of both banners, leaving just "Show Start" and "Show End".
        System.out.println("********** Show " + (label != null ? label + " " : "") + "Start **********");
        show(object, 0);
        System.out.println("*********** Show " + (label != null ? label + " " : "") + "End ***********");
    }

    private static void show(Object object, int indentLevel)
    {
        String indent = getIndent(indentLevel);
        if (object instanceof Collection)
        {
            Collection coll = (Collection) object;
            System.out.println(indent + object.getClass().getName() + "(" + coll.size() + ") " + coll.hashCode());
            Iterator iter = coll.iterator();
            while (iter.hasNext())
            {
                Object val = iter.next();
                show(val, indentLevel + 1);
            }
        }
        else if (object instanceof Multimap) {
            // firstTime starts false and turns true once a key is printed; after that a key prints
            // only when its string differs from the previous entry's key. Entries
            // (a,1),(a,2),(b,3) print a, 1, 2, b, 3. Values group under one key only if entries()
            // returns them next to each other, and distinct keys with equal strings merge.
            boolean firstTime = false;
            String prevKeyString = null;
            String keyString;
            Object key;
            Object val;
            Multimap<?, ?> multimap = (Multimap) object;
            System.out.println(indent + object.getClass().getName() + "(" + multimap.size() + ") " + multimap.hashCode());
            for (Map.Entry<?,?> entry : multimap.entries()) {
                key = entry.getKey();
                keyString = (key!=null)?key.toString():"null";
                val = entry.getValue();

                if (!firstTime || (firstTime && !prevKeyString.equals(keyString))) {
                    show(key, indentLevel + 1);
                    prevKeyString = keyString;
                    firstTime = true;
                }
                show(val, indentLevel + 2);
            }
        }
        else if (object instanceof Map)
        {
            Map map = (Map) object;
            Set keys = map.keySet();
            System.out.println(indent + object.getClass().getName() + "(" + keys.size() + ")");
            // TreeSet natural ordering needs the keys to be mutually comparable and non-null, or
            // this line throws; it gives sorted output.
            TreeSet treeSet = new TreeSet(keys);
            Iterator iter = treeSet.iterator();
            while (iter.hasNext())
            {
                Object key = iter.next();
                Object val = map.get(key);
                show(key, indentLevel + 1);
                show(val, indentLevel + 2);
            }
        }
        else if (object instanceof Enumeration)
        {
            Enumeration enumeration = (Enumeration) object;
            System.out.println(indent + "Enumeration");
            Object val;
            while (enumeration.hasMoreElements())
            {
                val = enumeration.nextElement();
                show(val, indentLevel + 1);
            }
        }
        else if (object instanceof Container && expandContainer)
        {
            Container container = (Container) object;
            System.out.println(indent + object.toString() + " [" + object.getClass().getName() + "]");
            // The Component array is passed back in, so it prints through the Object[] branch one
            // level deeper.
            Component comps[] = container.getComponents();
            if (comps.length > 0)
                CollectionsUtil.show(container.getComponents(), indentLevel + 1);
        }
        else if (object instanceof byte[])
        {
            byte[] vals = (byte[]) object;
            System.out.println(indent + "byte" + "[" + vals.length + "]");
            // Each byte is boxed to Byte and printed by the generic branch, as in "7
            // [java.lang.Byte]".
            for (byte val : vals)
            {
                show(val, indentLevel + 1);
            }
        }
        else if (object instanceof Object[])
        {
            Object[] vals = (Object[]) object;
            String clsName = vals.getClass().getName();
            // Strips the leading "[L" and the trailing ";" from the array class name, so a
            // String[] of three prints as "java.lang.String[3]".
            System.out.println(indent + clsName.substring(2, clsName.length() - 1) + "[" + vals.length + "]");
            for (Object val : vals)
            {
                show(val, indentLevel + 1);
            }
        }
        else if (object instanceof int[])
        {
            // Only byte and int arrays get branches; other primitive arrays such as long[] reach
            // the generic line and print their array toString.
            int[] vals = (int[]) object;
            String clsName = "int" + "[" + vals.length + "]";
            System.out.println(indent + clsName);
            for (int val : vals)
            {
                show(val, indentLevel + 1);
            }
        }
        else if (object == null)
        {
            // Reached only for null, since every instanceof test above is false for it; prints the
            // word null.
            System.out.println(indent + object);
        }
        else
        {
            System.out.println( indent + object.toString() + " [" + object.getClass().getName() + "]");
        }

    }

    private static String getIndent(int indentLevel)
    {
        // Five spaces per level, so depth 2 gives ten.
        int indentSize = 5 * indentLevel;
        StringBuilder sb = new StringBuilder(indentSize);
        for (int i = 0; i < indentSize; i++)
        {
            sb.append(' ');
        }
        return sb.toString();
    }

     public static void setExpandContainer(boolean expandContainerA) {
        expandContainer = expandContainerA;
     }

}
