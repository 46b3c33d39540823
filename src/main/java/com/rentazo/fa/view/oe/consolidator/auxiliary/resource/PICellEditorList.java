/*
 * Builds, once per JVM, a map from consolidated field key to table cell editor, filled from
 * PortfolioInitialFieldEditorsBundle. The first getCellEditor call loads the holder class, which
 * runs createAndInitializeList. That method splits the "~" list stored under CB_EDITORS and puts
 * each key's "ValueEditor" object into the map. Later calls only read the map, and an unknown key
 * returns null.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource;

import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;

import java.util.concurrent.ConcurrentHashMap;

import javax.swing.table.TableCellEditor;

@SuppressWarnings({"UnusedDeclaration"})
public class PICellEditorList < K,V > extends ConcurrentHashMap< K,V >
{
    protected static ResourceHandler RESOURCE = Resource.getResource(PortfolioInitialFieldEditorsBundle.class);

    private static class LazyInitializationHolder
    {
        /**
         * The holder idiom relies on JVM class initialization, so the list is built exactly once,
         * on first access, and every thread sees the finished map.
         */
        static final PICellEditorList< String, TableCellEditor > editorList = createAndInitializeList();
    }

    private static PICellEditorList< String, TableCellEditor > createAndInitializeList()
    {

        PICellEditorList< String, TableCellEditor > result = new PICellEditorList< String, TableCellEditor >();

        String fields = RESOURCE.getResourceString(PortfolioInitialFieldEditorsBundle.CB_EDITORS);
        String[] fieldIDArray = ResourceHandler.tokenize(fields, "~");

        Integer fIDInteger;
        for (int i = 0; i < fieldIDArray.length; i++)
        {
            // The field ID is used only in the failure message below.
            fIDInteger = (Integer) RESOURCE.getObject(fieldIDArray[i] + "FID");
            try
            {
                // A failed lookup or cast is caught for this key alone, so the loop goes on and
                // the other editors are still registered.
                TableCellEditor cellEditor = (TableCellEditor) RESOURCE.getObject(fieldIDArray[i] + PortfolioInitialFieldEditorsBundle.EDITOR_STRING);

                // ConcurrentHashMap rejects null values, so keys without an editor are left out
                // instead of throwing.
                if (cellEditor != null)
                {
                    result.put(fieldIDArray[i], cellEditor);
                }
            }
            catch (Exception e)
            {
                System.out.println(PortfolioInitialFieldEditorsBundle.class.getSimpleName() + fieldIDArray[i] + ":" +
                        fIDInteger + " unable to load editor");

                e.printStackTrace();
            }
        }
        return result;
    }

    // Private, so createAndInitializeList is the only place that creates an instance.
    private PICellEditorList()
    {
        super();
    }

    private static PICellEditorList< String, TableCellEditor > getCBCellEditorListInstance()
    {
        return LazyInitializationHolder.editorList;
    }

    public static TableCellEditor getCellEditor(String id)
    {
        PICellEditorList< String, TableCellEditor> editorList =  getCBCellEditorListInstance();
        return editorList.get(id);
    }
}
