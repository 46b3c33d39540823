/*
 * Holds one SettingsUserObject and derives views from its settings collections. The template map
 * is built lazily from the setting names of the first 7.5 collection and groups template layouts
 * by type. Sorted lists of layouts or raw settings data are built from any given collection.
 * Replacing the user object or its settings array drops the cached map, so the next template read
 * rebuilds it. Saves go through DataController, deletes and cleanup through the user object, and
 * static helpers let callers build the same views from any collection.
 */
package com.rentazo.settingsdata.api;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
* A simple data container of SettingsCollections.
*/
public class SettingsDataUser {
   /**
    * Shared comparator that orders by getSettingSortName ignoring case and puts a null first
    * argument before the other.
    */
   public static final MyComparator comparator = new MyComparator();
   
   private SettingsUserObject userObj;
   /**
    * Built from the first 7.5 collection and kept until the user object or settings array is replaced.
    */
   private HashMap<String, ArrayList<TemplateLayout>> templateHash2 = null;


   public SettingsDataUser(String userObjStr) {
      this(new SettingsUserObject(userObjStr));
   }
   
   
   public SettingsDataUser(String userName, long userId, String domainName, String authServer, String settingsServer, int port) {
      this(new SettingsUserObject(userName, userId, domainName, authServer, settingsServer, port));
   }


   public SettingsDataUser(SettingsUserObject userObj) {
      this.userObj = userObj;
   }
   
   
   /**
    * Builds and caches the map on first use from scA[0]; while the user object has no 7.5 array it
    * returns null without caching, so a later call tries again.
    */
   private HashMap<String, ArrayList<TemplateLayout>> getTemplateHash() {
      if (templateHash2 == null) {
         SettingsCollection [] scA = userObj.getSettingsCollectionA();
         
         if (scA == null) {
            return null;
         }
         
         templateHash2 = createTemplateHash(scA[0], userObj.getUser());
      }
      
      return templateHash2;
   }
   
   
   /**
    * Builds a map from template type name to the template layouts found among the setting names.
    */
   public static HashMap<String, ArrayList<TemplateLayout>> createTemplateHash(SettingsCollection sc, String user) {
      boolean nilValuesEncountered = false;
      HashMap<String, ArrayList<TemplateLayout>> retval = new HashMap<String, ArrayList<TemplateLayout>>();
      // Six type lists are seeded so lookups for these types give an empty list rather than null;
      // TASKS and MLS_CHILD always stay empty, because the switch below fills only the other four.
      retval.put(TemplateType.PORTFOLIO_TARGET.toString(), new ArrayList<TemplateLayout>());
      retval.put(TemplateType.ORDERS.toString(), new ArrayList<TemplateLayout>());
      retval.put(TemplateType.POSITION.toString(), new ArrayList<TemplateLayout>());
      retval.put(TemplateType.OVERVIEW.toString(), new ArrayList<TemplateLayout>());
      retval.put(TemplateType.TASKS.toString(), new ArrayList<TemplateLayout>());
      retval.put(TemplateType.MLS_CHILD.toString(), new ArrayList<TemplateLayout>());

      // A null or empty names array yields just the seeded empty lists.
      String [] nameA = sc.getSettingNames();
      if (nameA != null && nameA.length > 0) {
         for (int ii=0; ii<nameA.length; ii++) {
            String name = nameA[ii];
            
            // Only names containing user_template_id and a :: separator count; they are split on
            // ::, the second part giving the type and the third the template name. For example,
            // "x::ptarget::targets-default1::user_template_id" gives type ptarget and name
            // targets-default1, and any later parts are ignored.
            if (name.contains("user_template_id")) {
               int index = name.lastIndexOf("::");
               if (index > -1) {
                  String [] strA = name.split("::");
                  if (strA == null || strA.length <= 2)
                     continue;
                  
                  String typeStr = strA[1];
                  String tname = strA[2];
                  
                  // An unrecognised type string falls back to PORTFOLIO_TARGET.
                  TemplateType ttype2 = TemplateType.fromString(typeStr).orElse(TemplateType.PORTFOLIO_TARGET);
                  
                  if (tname != null && tname.equalsIgnoreCase("targets-default1")) {
                     LogFile2.println("\ntname=" + tname + ", typeStr=" + typeStr + ", ttype2=" + ttype2);
                  }

                  
                  // The type ptarget is forced to PORTFOLIO_TARGET, whatever fromString returned.
                  if (typeStr.equalsIgnoreCase("ptarget")) ttype2 = TemplateType.PORTFOLIO_TARGET;
                  
                  switch (ttype2) {
                     case ORDERS: 
                     case OVERVIEW: 
                     case POSITION: 
                     case PORTFOLIO_TARGET:{
                        ArrayList<TemplateLayout> list = retval.get(ttype2.toString());
                        
                        //check if the template is already in the list before adding
                        TemplateLayout t2 = TemplateBuilder.newBuilder(tname, ttype2).build();
                        // Each template name is kept once per type, judged by equals or by
                        // identical toString text.
                        if (listContains(list, t2)) {
                           LogFile2.println("NOT ADDING " + t2 + " (since it's already there).");
                        }
                        else { //do the add
                           LogFile2.println("ADDING " + t2);
                           list.add(t2);
                        }
                        break;
                     }
                     
                     // Any other type is not added; it only sets a flag, and a single stack trace
                     // is logged after the loop.
                     default:
                        LogFile2.println("createTemplateHash(): THIS SHOULD NOT HAPPEN ttype2=" + ttype2 + ", typeStr=" + typeStr + ", tname=" + tname);
                        nilValuesEncountered = true;
                        break;
                  }
               }
            }
         } //end for loop on setting names..
      }
      
      if (nilValuesEncountered) {
         LogFile2.printStackTrace(new Throwable(), "NIL values were encountered.");
      }
      
      LogFile2.println("\n************* user="+user + ", templateHash=" + retval);
      printHashInfo(retval);
      
      return retval;
   }


   private static void printHashInfo(HashMap<String, ArrayList<TemplateLayout>> hash) {
      Set<String> keys = hash.keySet();
      for (Iterator<String> keysItr = keys.iterator(); keysItr.hasNext(); ) {
         String key = keysItr.next();
         List<TemplateLayout> list = hash.get(key);
         LogFile2.println("  ****** key=" + key + ", size=" + list.size());
      }
   }
   

   /**
    * Tries equals first, then falls back to comparing toString output; a null or empty list or a
    * null candidate gives false.
    */
   private static boolean listContains(ArrayList<TemplateLayout> list, TemplateLayout t2) {
      if (list != null && !list.isEmpty() && t2 != null) {
         if (list.contains(t2)) return true;
         
         boolean retval = false;
         for (TemplateLayout tsd : list) {
            if (tsd.toString().equals(t2.toString())) {
               retval = true;
               break;
            }
         }
         
         return retval;
      } 

      return false;
   }
   
   
   public List<TemplateLayout> getTemplates(TemplateType ttype) {
      return getTemplates2(ttype, getTemplateHash());
   }
   
   
   public static List<TemplateLayout> getTemplates2(TemplateType ttype, SettingsCollection sc, String user) {
      return getTemplates2(ttype, SettingsDataUser.createTemplateHash(sc, user));
   }

   
   /**
    * Copies the map's list into a new one, so changes to the result leave the cached map
    * untouched; a null map or a missing type yields an empty list.
    */
   private static List<TemplateLayout> getTemplates2(TemplateType ttype, HashMap<String, ArrayList<TemplateLayout>> hash)  {
      ArrayList<TemplateLayout> retval = new ArrayList<TemplateLayout>();
      List<TemplateLayout> list = hash==null ? null : hash.get(ttype.toString());
      if (list == null) {
         LogFile2.println("getTemplates(): Ignore the null list of ttype=" + ttype);
      } else {
         for (TemplateLayout tsd : list) {
            retval.add(tsd);
         }
      }
      
      return retval;
   }


   public List<LayoutSettingsData> getLayouts() {
      // Reads collection index 1 of the user object.
      return getLayouts(userObj.getSettingsCollection(1));
   }


   /**
    * Wraps each setting in a LayoutSettingsData and sorts the result by sort name; a null
    * collection yields an empty list.
    */
   public static List<LayoutSettingsData> getLayouts(SettingsCollection sc) {
      ArrayList<LayoutSettingsData> retval = new ArrayList<LayoutSettingsData>();
      
      if (sc != null) {
         Enumeration<SettingsData> enumeration = sc.elements();
         while (enumeration.hasMoreElements()) {
            SettingsData sd = enumeration.nextElement();
            retval.add(new LayoutSettingsData(sd));
         }
         
         Collections.sort(retval, comparator);
      }
      
      return retval;
   }

   
   /**
    * Same as getLayouts, but returns the SettingsData objects themselves, sorted by sort name.
    */
   public static List<SettingsData> getSettingsDataList(SettingsCollection sc) {
      ArrayList<SettingsData> retval = new ArrayList<SettingsData>();
      
      if (sc != null) {
         Enumeration<SettingsData> enumeration = sc.elements();
         while (enumeration.hasMoreElements()) {
            SettingsData sd = enumeration.nextElement();
            retval.add(sd);
         }
         
         Collections.sort(retval, comparator);
      }
      
      return retval;
   }

   
   public String getUser() {
      return userObj.getUser();
   }


   public String getDomain() {
      return userObj.getDomain();
   }


   public SettingsUserObject getUserObject() {
      return userObj;
   }


   public void cleanup() {
      userObj.cleanup();
   }


   public void deleteSetting(SettingsData sd) {
      userObj.deleteSetting(sd);
   }


   public void saveSetting(SettingsData sd) {
      saveSetting(sd, getUser(), getDomain());
   }

   
   public void saveSetting(SettingsData sd, String userName, String domainName) {
      DataController.saveSetting(sd, userName, domainName);
   }


   @Override
   public String toString() {
      return userObj.toString();
   }


   public void setUserObject(SettingsUserObject value) {
      // Dropping the cached map makes the next template read rebuild it from the new object's
      // collections.
      this.userObj = value;
      templateHash2 = null;
   }


   public void setSettingsCollectionArray(SettingsCollection [] scA) {
      userObj.setSettingsCollectionArray(scA);
      templateHash2 = null;
   }
   
   
   public SettingsCollection [] getSettingsCollectionArray() {
      // Passes null as the user object argument.
      return userObj.getSettingsCollectionArray(null);
   }


   /**
    * Unlike getTemplates, this returns the cached list itself, or null while there is no 7.5
    * array.
    */
   public List<TemplateLayout> getOrderTemplates() {
      HashMap<String, ArrayList<TemplateLayout>> hash = getTemplateHash();
      return hash==null ? null : hash.get(TemplateType.ORDERS.toString());
   }
   
   
   private static class MyComparator implements Comparator<HasASettingsData> {

      @Override
      public int compare(HasASettingsData o1, HasASettingsData o2) {
         if (o1 == null) {
            return -1;
         }
         
         if (o2 == null) {
            return 1;
         }
         
         String str1 = o1.getSettingSortName();
         String str2 = o2.getSettingSortName();
         return str1.compareToIgnoreCase(str2);
      }
      
   }
   
   
   /**
    * server is not used; the auth and settings servers are left null and the port is -1.
    */
   public static SettingsDataUser createSettingsDataUser(String user, long userId, String domain, String server) {
      SettingsUserObject userObj = new SettingsUserObject(user, userId, domain, null, null, -1);
      return new SettingsDataUser(userObj);
   }

}
