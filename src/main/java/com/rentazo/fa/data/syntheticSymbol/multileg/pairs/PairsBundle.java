package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

import java.util.Hashtable;

import com.rentazo.resources.ClassResourceBundle;

/**
 * The tool bar resources of the pairs and multi-leg spread tickets: the button that suggests a
 * limit price from the market ("refresh"). Image paths are relative to the application's resource
 * folder.
 */
public class PairsBundle extends ClassResourceBundle
{
    public static final String REFRESH = "refresh";

    private static Hashtable<String, Object> objectTable = null;

    @Override
    public Hashtable<String, Object> getObjectTable()
    {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable)
    {
        PairsBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects()
    {
        loadObject(REFRESH + "Image", "images/SVG/grefresh.svg");
        loadObject(REFRESH + "Name", "Suggest");
        loadObject(REFRESH + "Tooltip", "Suggest a limit price from the current market");
    }
}
