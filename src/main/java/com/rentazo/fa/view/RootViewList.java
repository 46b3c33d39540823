package com.rentazo.fa.view;

import java.util.Enumeration;
import java.util.Vector;

/**
 * RootViewList is a list of the top level frames in the application.
 */
public class RootViewList
{
    //private members
    private static Vector<ILFrame> rootViewList = new Vector<ILFrame>();

    //constructor
    public RootViewList()
    {
        // Intentionally blank
    }

    //Static functions
    public static void addItem(ILFrame item)
    {
        // Duplicates are allowed. The same frame added twice appears twice.
        rootViewList.addElement(item);
    }

    public static void removeItem(ILFrame item)
    {
        // Removes only the first equal entry. Does nothing if the frame is absent.
        rootViewList.removeElement(item);
    }

    public static Enumeration<ILFrame> getItems()
    {
        // The enumeration reads the live list, not a copy.
        return rootViewList.elements();
    }

    public static int size()
    {
        return rootViewList.size();
    }
}
