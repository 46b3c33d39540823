/*
 * Maps field keys to cell renderer objects read from AuxiliaryRenderersBundle. All renderers are
 * loaded on the first getCellRenderer call, and later calls return the same shared map.
 */
package com.rentazo.fa.view.oe.consolidator.auxiliary.resource;

import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.util.concurrent.ConcurrentHashMap;

public class AuxCellRenderers<K, V> extends ConcurrentHashMap<K, V> {
    private static ResourceHandler RESOURCE = Resource.getResource(AuxiliaryRenderersBundle.class);
    private static AuxCellRenderers<String, Object> rendererList;

    /**
     * Synchronized so that concurrent first calls create and load the map only once.
     */
    private synchronized static AuxCellRenderers<String, Object> getTMCustomRendererListInstance() {
        if (rendererList == null) {
            rendererList = new AuxCellRenderers<String, Object>();
            // rendererList must be assigned before this call, because loadCellRenderers writes
            // into that static field rather than into this instance.
            rendererList.loadCellRenderers();
        }

        return rendererList;
    }

    public static Object getCellRenderer(String id) {
        AuxCellRenderers<String, Object> rendererList = getTMCustomRendererListInstance();
        return rendererList.get(id);
    }

    // Loads the renderer for each field ID listed under CB_RENDERERS in AuxiliaryRenderersBundle
    // into the rendererList object.
    private void loadCellRenderers() {
        String fields = RESOURCE.getResourceString(AuxiliaryRenderersBundle.CB_RENDERERS);
        String fieldIdList[] = ResourceHandler.tokenize(fields, AuxiliaryRenderersBundle.DELIMETER);
        for (String fieldId : fieldIdList) {
            try {
                Object resource = RESOURCE.getObject(fieldId + AuxiliaryRenderersBundle.RENDERER);
                // Missing renderers are logged and skipped, and an exception for one key is
                // printed without stopping the rest, so getCellRenderer returns null for those
                // keys.
                if (resource == null) {
                    StringOut.println("No resource for fieldId=" + fieldId);
                } else {
                    rendererList.put(fieldId, resource);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
