/*
 * Maps field keys to cell editor objects read from AuxiliaryEditorsBundle. The map is built once,
 * through a holder class, on the first getCellEditor call, and after that it is only read.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource;

import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.util.concurrent.ConcurrentHashMap;

public class AuxCellEditors<K, V> extends ConcurrentHashMap<K, V> {
    protected static ResourceHandler RESOURCE = Resource.getResource(AuxiliaryEditorsBundle.class);

    /**
     * The JVM initializes this holder once, on first access, so createAndInitializeList runs a
     * single time.
     */
    private static class LazyInitializationHolder {
        final static AuxCellEditors<String, Object> editorList = createAndInitializeList();
    }

    private static AuxCellEditors<String, Object> getCBCellEditorListInstance() {
        return LazyInitializationHolder.editorList;
    }

    private static AuxCellEditors<String, Object> createAndInitializeList() {
        AuxCellEditors<String, Object> result = new AuxCellEditors<String, Object>();

        String fields = RESOURCE.getResourceString("dashTwoEditors");
        // Splits on "~", the same delimiter the bundle uses to join its key list.
        String fieldIDArray[] = ResourceHandler.tokenize(fields, "~");
        for (String fieldID : fieldIDArray) {
            Integer fIDInteger = (Integer) RESOURCE.getObject(fieldID + "FID");
            try {
                Object resource = RESOURCE.getObject(fieldID + "ValueEditor");

                // Keys without an editor are logged and left out, so getCellEditor returns null
                // for them; an exception while reading one editor is printed and the loop moves on
                // to the next key.
                if (resource == null) {
                    StringOut.println("No editor for fieldID=" + fieldID + ", fIDInteger=" + fIDInteger);
                } else {
                    result.put(fieldID, resource);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    public static Object getCellEditor(String id) {
        AuxCellEditors<String, Object> editorList = getCBCellEditorListInstance();
        return editorList.get(id);
    }

    private AuxCellEditors() {
        // defeat instantiation
    }
}
