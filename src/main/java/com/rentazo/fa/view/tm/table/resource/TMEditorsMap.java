/*
 * Holds a lazily built, process-wide map from field id strings to the editor resources loaded by
 * TMEditorsBundle, and answers lookups from it.
 */
package com.rentazo.fa.view.tm.table.resource;

import com.rentazo.fa.resources.Resource;
import com.rentazo.resources.ResourceHandler;

import java.util.concurrent.ConcurrentHashMap;

public class TMEditorsMap<K, V> extends ConcurrentHashMap<K, V> {
   static final ResourceHandler RESOURCE = Resource.getResource(TMEditorsBundle.class);

   private static class LazyInitializationHolder {
      /**
       * The JVM initializes the holder class on the first call to getCellEditors, so the map is
       * built exactly once, on first use.
       */
      static final TMEditorsMap<String, Object> cellEditors = TMEditorsMap.createAndInitializeList();
   }

   /**
    * Return the cell editors singleton
    * 
    * @return
    */
   private static TMEditorsMap<String, Object> getCellEditors() {
      return LazyInitializationHolder.cellEditors;
   }

   private static TMEditorsMap<String, Object> createAndInitializeList() {
      TMEditorsMap<String, Object> result = new TMEditorsMap<String, Object>();

      String fields = RESOURCE.getResourceString(TMEditorsBundle.TM_EDITORS);
      String[] fieldIDArray = ResourceHandler.tokenize(fields, TMEditorsBundle.DELIMETER);

      Integer fIDInteger;
      Object resource;
      for (int i = 0; i < fieldIDArray.length; i++) {
         // The id is read before the try block, so it is available for the failure message.
         fIDInteger = (Integer) RESOURCE.getObject(fieldIDArray[i] + "FID");
         try {
            resource = RESOURCE.getObject(fieldIDArray[i] + "ValueEditor");
            result.put(fieldIDArray[i], resource);
         }
         catch (Exception e) {
            System.out.println("TMField Editor " + fieldIDArray[i] + ":" + fIDInteger + " unable to load editor");
            e.printStackTrace();
         }

      }
      return result;
   }

   /**
    * Return the cell editor for specified id
    * 
    * @param id
    * @return
    */
   public static Object getCellEditor(String id) {
	   TMEditorsMap<String, Object> editorList = getCellEditors();

      return editorList.get(id);
   }

   /**
    * Private, so instances come only from createAndInitializeList.
    */
   private TMEditorsMap() {
      super();
   }
}
