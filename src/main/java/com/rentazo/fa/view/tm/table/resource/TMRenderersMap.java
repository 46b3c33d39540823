/*
 * Lazily builds one process-wide map from field key to renderer object. It reads
 * TMRenderersBundle's delimited list and renderer entries through a resource handler, and
 * getCustomCellRenderer returns null for any key the map lacks.
 */
package com.rentazo.fa.view.tm.table.resource;

import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;

import java.util.concurrent.ConcurrentHashMap;

public class TMRenderersMap<K, V>
		extends ConcurrentHashMap<K, V>
{
	private static ResourceHandler RESOURCE = Resource.getResource(TMRenderersBundle.class);
	private static TMRenderersMap<String, Object> rendererList;

	private static synchronized TMRenderersMap<String, Object> getTradeManagerRenderersInstance()
	{
		if (rendererList == null)
		{
			rendererList = new TMRenderersMap<String, Object>();
			// This call must follow the assignment above, because loading writes through the
			// static rendererList field, which would otherwise still be null.
			rendererList.loadCustomCellRenderers();
		}
		return rendererList;
	}

	public static Object getCustomCellRenderer(String id)
	{
		TMRenderersMap<String, Object> rendererList = getTradeManagerRenderersInstance();
		return rendererList.get(id);
	}

	/**
	 * Loads all the custom cell renderers as defined by the resources.
	 */
	private void loadCustomCellRenderers()
	{
		String fields = RESOURCE.getResourceString(TMRenderersBundle.CB_RENDERERS);
		String[] fieldIdList = ResourceHandler.tokenize(fields, TMRenderersBundle.DELIMETER);
		Object resource;

		for (String fieldId : fieldIdList)
		{
			try
			{
				resource = RESOURCE.getObject(fieldId + TMRenderersBundle.RENDERER);
				rendererList.put(fieldId, resource);
			}
			catch (Exception e)
			{
				// A field whose lookup throws, or whose renderer is null (ConcurrentHashMap.put
				// rejects null), is printed and skipped, and the remaining fields still load.
				e.printStackTrace();
			}
		}
	}
}
