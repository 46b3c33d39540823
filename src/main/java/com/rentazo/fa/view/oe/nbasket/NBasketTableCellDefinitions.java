/*
 * Builds static lookup tables that map basket field IDs to the table cell renderers and editors
 * named for them in two resource bundles. A static block fills both maps at class load for every
 * field returned by OEBasketFieldList.elementsPlus(), and the find methods then serve lookups from
 * them. The stored objects act as shared prototypes; NBasketTableColumnModel creates a fresh
 * instance of each class per column.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketTableField;
import com.rentazo.fa.data.oe.basket.OEBasketAttributeDataID;
import com.rentazo.fa.data.oe.basket.OEBasketFieldList;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.HashMap;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class NBasketTableCellDefinitions {

  private static final ResourceHandler rendererResourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.oe.nbasket.NBasketFieldRendererBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  private static final ResourceHandler editorResourceHandler = ResourceManager.getResourceHandler("com.rentazo.fa.resources.oe.nbasket.NBasketFieldEditorBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  private static HashMap<OEBasketAttributeDataID, TableCellRenderer> rendererTable = new HashMap<OEBasketAttributeDataID, TableCellRenderer>();
  private static HashMap<OEBasketAttributeDataID, TableCellEditor> editorTable = new HashMap<OEBasketAttributeDataID, TableCellEditor>();

  static {
    initRenderers();
    initEditors();
  }

  private static void initRenderers() {
    final BasketTableField[] defaultFields = OEBasketFieldList.elementsPlus();
    for (int i = 0; i < defaultFields.length; i++) {
      OEBasketAttributeDataID fieldID = defaultFields[i].getID();

      // The bundle entry is keyed by the ID's toString(). A field whose lookup yields null gets a
      // plain NBasketTableCellRenderer, so every listed field has a renderer.
      TableCellRenderer cellRenderer = (TableCellRenderer) rendererResourceHandler.getObject(fieldID.toString());
      if (cellRenderer != null) {
        rendererTable.put(fieldID, cellRenderer);
      }
      else {
        rendererTable.put(fieldID, new NBasketTableCellRenderer());
      }
    }
  }

  private static void initEditors() {
    final BasketTableField[] defaultFields = OEBasketFieldList.elementsPlus();
    for (int i = 0; i < defaultFields.length; i++) {
      OEBasketAttributeDataID fieldID = defaultFields[i].getID();

      // Unlike renderers, fields without a bundle editor get no map entry.
      TableCellEditor cellEditor = (TableCellEditor) editorResourceHandler.getObject(fieldID.toString());
      if (cellEditor != null) {
        editorTable.put(fieldID, cellEditor);
      }
    }
  }

  public static TableCellRenderer findCellRenderer(BasketTableField fieldID) {
    TableCellRenderer returnRenderer;

    returnRenderer = rendererTable.get(fieldID.getID());
    // IDs missing from the default list get a default renderer stored on first request, so this
    // method never returns null.
    if (returnRenderer == null) {
      returnRenderer = new NBasketTableCellRenderer();
      rendererTable.put(fieldID.getID(), returnRenderer);
    }

    return returnRenderer;
  }

  public static TableCellEditor findCellEditor(BasketTableField fieldID) {
    final TableCellEditor returnEditor;

    // Null here means there is no custom editor, and NBasketTableColumnModel then sets none.
    returnEditor = editorTable.get(fieldID.getID());

    return returnEditor;
  }
}
