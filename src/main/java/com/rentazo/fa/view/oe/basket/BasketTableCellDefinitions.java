/*
 * Fills two static maps at class load, linking each basket field ID to a table cell renderer and,
 * where one is configured, to a cell editor. Both are looked up in resource bundles keyed by the
 * ID's toString. Every listed field gets a renderer, with BasketTableCellRenderer as the fallback,
 * but only fields with a bundle entry get an editor. findCellRenderer also creates and caches a
 * default for IDs it has not seen, while findCellEditor returns null when no editor is defined.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.HashMap;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class BasketTableCellDefinitions
{
    /**
     * The bundles map a field ID string to a ready-made renderer or editor object.
     */
    protected static ResourceHandler rendererResourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.oe.basket.OEBasketFieldRendererBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    protected static ResourceHandler editorResourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.oe.basket.OEBasketFieldEditorBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
    
    
    /**
     * Shared by all callers, so one renderer instance per field is reused by every table that asks
     * for it.
     */
    protected static HashMap<OEBasketAttributeDataID,TableCellRenderer> rendererTable = new HashMap<OEBasketAttributeDataID, TableCellRenderer>();
    protected static HashMap<OEBasketAttributeDataID, TableCellEditor> editorTable = new HashMap<OEBasketAttributeDataID, TableCellEditor>();
	
    static
    {
        // Runs once when the class is loaded, so both maps are filled before any find method is
        // called.
        initRenderers();
        initEditors();
    }
    
    protected static void initRenderers()
	{
		BasketTableField[] defaultFields = OEBasketFieldList.elements();
       
		for (int i= 0; i < defaultFields.length; i++)
		{
			OEBasketAttributeDataID fieldID = defaultFields[i].getID();
            //fields with customized rendering have entries in the renderer bundle file
			TableCellRenderer cellRenderer = (TableCellRenderer)rendererResourceHandler.getObject(fieldID.toString());
			if(cellRenderer != null)
			{
				rendererTable.put(fieldID, cellRenderer);
			}
            //if no specific renderer was found, add an instance of the default renderer to the table
			else
			{
				rendererTable.put(fieldID, new BasketTableCellRenderer());
			}
		}
    }
    
    protected static void initEditors()
	{
		BasketTableField[] defaultFields = OEBasketFieldList.elements();
       
		for (int i= 0; i < defaultFields.length; i++)
		{
			OEBasketAttributeDataID fieldID = defaultFields[i].getID();
            //only edited fields will have an editor defined
            // all others use default editors.
			TableCellEditor cellEditor = (TableCellEditor)editorResourceHandler.getObject(fieldID.toString());
			if(cellEditor != null)
			{
				editorTable.put(fieldID, cellEditor);
			}
		}
    }
    
    /**
     * get the renderer defined for a particular field.
     */
    public static TableCellRenderer findCellRenderer(BasketTableField fieldID)
    {
        // On a miss, such as a field that is not in OEBasketFieldList, a default renderer is
        // created and stored, so later calls return the same instance.
        TableCellRenderer returnRenderer = rendererTable.get(fieldID.getID());
        if (returnRenderer == null)
        {
            returnRenderer = new BasketTableCellRenderer();
            rendererTable.put(fieldID.getID(), returnRenderer);
        }
        return returnRenderer;
    }
    
    /**
     * get the editor defined for a particular field
     */
    public static TableCellEditor findCellEditor(BasketTableField fieldID)
    {
        // A null result means no editor is configured for the field, and the caller has to supply
        // its own fallback.
        return editorTable.get(fieldID.getID());
    }
}
