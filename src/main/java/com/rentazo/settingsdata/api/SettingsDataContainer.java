/*
 * Wraps one settings user's data behind the SettingsDataSource interface. The constructor records
 * the status component, the AuthServerData backend and the SettingsDataUser holder, and can run
 * init() right away. init() resolves the user's UserObject, loads the 7.5 and 2017 collection
 * arrays from authServerData into a new SettingsUserObject, and installs that object in sdUser.
 * Collection reads come from that cached object; outside client mode, a missing array triggers
 * init() again, and clearing or restoring settings also re-runs it. Most other operations pass
 * straight through to authServerData, while user, domain, templates and layouts come from sdUser.
 */
package com.rentazo.settingsdata.api;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataController;
import com.rentazo.fa.data.SettingsDataSource;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.microservice.db.UserObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsDataContainer implements SettingsDataSource {
   private final StatusComponent statusComp;
   private final AuthServerData authServerData;
   
   /**
    * Holds the current SettingsUserObject, which init() replaces; init() itself reads the user and
    * domain from it, so sdUser must already name them when the container is built.
    */
   private final SettingsDataUser sdUser;
   /**
    * In client mode, collection reads return sdUser's array directly and never call init();
    * outside client mode, the direct sdUser array accessors call
    * SettingsDataController.blowUpToFixThis() before proceeding.
    */
   private final boolean inClientMode;
   /**
    * Seeded from the backend's getUses2017Tables() at construction and afterwards changed only
    * through setTempView2017Tables; it is not re-read from authServerData.
    */
   private boolean tempView2017Tables;
   
   
   public SettingsDataContainer(StatusComponent statusComp, AuthServerData authServerData, SettingsDataUser settingsDataUser, boolean createSCA, boolean inClientMode) {
      this.statusComp = statusComp;
      
      this.authServerData = authServerData;
      this.sdUser = settingsDataUser;
      this.inClientMode = inClientMode;
      // authServerData must already be assigned here, because getUses2017Tables() reads it.
      this.tempView2017Tables = getUses2017Tables();
      
      // With createSCA false, nothing is loaded now; outside client mode, the first collection
      // read that finds a null array calls init() instead.
      if (createSCA) {
         init();
      }
   }
   
   
   /**
    * Rebuilds the user's SettingsUserObject from the server and swaps it into sdUser, which also
    * discards sdUser's cached template map.
    */
   private void init() {
      String user = getUser();
      String domain = getDomain();

      String serverName = getAuthServerName();
      // When no auth server name is set, the metadata server for the domain is asked instead.
      if (serverName == null) {
         serverName = DataController.getMDServer(domain);
      }
      
      UserObject matchedUserObj = null;
      // If the lookup throws, matchedUserObj stays null and the default user object below is used.
      try {
         // Each returned string is parsed into a UserObject, and the first one matching both user
         // and domain wins; a null list leaves matchedUserObj null.
         List<String> userList = DataController.getDomainsThatHaveUser(user, serverName);
         if (userList != null) {
            for (String userObjStr : userList) {
               UserObject userObj = new UserObject(userObjStr);
               if (userObj.matches(user, domain)) {
                  matchedUserObj = userObj;
                  break;
               }
            }
         }
      }
      catch (Exception ex) {
         LogFile2.printStackTrace(ex);
      }
      
      // Without a match, a placeholder with user id -1 and the default settings server IP and port
      // is used, so loading can still be attempted.
      UserObject foundUserObj = matchedUserObj != null ? matchedUserObj : new UserObject(user, -1L, domain, serverName, SettingsData.DFLT_SETTINGS_SERVER_IP, SettingsData.DFLT_SETTINGS_SERVER_PORT);
      
      //don't use the entered domain name here - use the official capitalization from the above UserObject.
      String tmpUser  = foundUserObj.getUser();
      String tmpDomain = foundUserObj.getDomain();
      
      // The user id comes from foundUserObj, but the auth server, settings server and port come
      // from authServerData.
      SettingsUserObject foundSettingsUser = new SettingsUserObject(tmpUser, foundUserObj.getUserId(), tmpDomain, authServerData.getAuthServerName(), authServerData.getSSServerName(), authServerData.getSSPort());
      try {
         long millis = System.currentTimeMillis();
         setStatusLater(statusComp, "Getting 7.5 data of " + tmpUser + ":" + tmpDomain);
         SettingsCollection [] scA = authServerData.getSettingsCollectionArray(foundUserObj);
         foundSettingsUser.setSettingsCollectionArray(scA);
         
         
         setStatusLater(statusComp, "Getting 2017.1 data of " + tmpUser + ":" + tmpDomain);
         SettingsCollection [] scA2017 = authServerData.getSettingsCollectionArray2017(foundUserObj);
         foundSettingsUser.setSettingsCollectionArray2017(scA2017);
         
         // Once both arrays have been copied into foundSettingsUser, the backend's own copies are
         // reset to null.
         authServerData.setSettingsCollectionArray(null);
         authServerData.setSettingsCollectionArray2017(null);
         
         setStatusLater(statusComp, "Millis to get data=" + (System.currentTimeMillis() - millis));
      } catch (Exception ex) {
         // A failed load is only logged; foundSettingsUser is still installed, possibly without
         // one or both arrays, so later reads outside client mode will see null and call init()
         // again.
         LogFile2.printStackTrace(ex);
      }
      
      sdUser.setUserObject(foundSettingsUser);
      // Replaces the last progress message with a single space.
      setStatusLater(statusComp, " ");
   }
   
   
   /**
    * Status updates are skipped when no StatusComponent was supplied.
    */
   private static void setStatusLater(StatusComponent statusComp, String msg) {
      if (statusComp != null) {
         statusComp.setStatusLater(msg);
      }
   }
   
   
   /**
    * Needs sdUser to hold a user object; within this class it is called only from toString().
    */
   private long getId() {
      return getSettingsUserObject().getUserId();
   }
   
   
   @Override
   public String getDomain() {
      return sdUser.getDomain();
   }


   public String getUser() {
      return sdUser.getUser();
   }


   public SettingsUserObject getSettingsUserObject() {
      return sdUser.getUserObject();
   }
   
   
   /**
    * In client mode this array is what every collection getter returns.
    */
   public SettingsCollection [] getSDUserSettingsCollectionArray() {
      if (!inClientMode) {
         SettingsDataController.blowUpToFixThis();
      }
      return sdUser.getSettingsCollectionArray();
   }
   
   
   public void setSDUserSettingsCollectionArray(SettingsCollection [] scA) {
      if (!inClientMode) {
         SettingsDataController.blowUpToFixThis();
      }
      sdUser.setSettingsCollectionArray(scA);
   }
   
   
   @Override
   public String getAuthServerName() {
      return authServerData.getAuthServerName();
   }
   
   
   @Override
   public String getSSServerName() {
      return authServerData.getSSServerName();
   }


   @Override
   public int getSSPort() {
      return authServerData.getSSPort();
   }


   @Override
   public String getUserID() {
      return getUser();
   }


   @Override
   public CryptStore getUserIDStore() {
      // A new CryptStore is built from the user name on each call.
      return new CryptStore(getUser());
   }
   
   
   /**
    * Reads one collection straight from the backend, bypassing the cached arrays; any exception is
    * logged and null is returned.
    */
   public SettingsCollection getSettingsCollectionDirectDBCall(int sType) {
      String user = getUser();
      String domain = getDomain();
      String authServer = getAuthServerName();
      SettingsCollection retval = null;
      
      try {
         retval = authServerData.getSettingsCollectionDirectDBCall(authServer, user, domain, sType);
      } catch (Exception ex) {
         LogFile2.printStackTrace(ex);
      }
      
      return retval;
   }
   

   /**
    * Same as the 7.5 direct call above, but against the 2017 tables.
    */
   public SettingsCollection getSettingsCollection2017DirectDBCall(int sType) {
      String user = getUser();
      String domain = getDomain();
      String authServer = getAuthServerName();
      SettingsCollection retval = null;
      
      try {
         retval = authServerData.getSettingsCollection2017DirectDBCall(authServer, user, domain, sType);
      } catch (Exception ex) {
         LogFile2.printStackTrace(ex);
      }
      
      return retval;
   }
   
   
   @Override
   public SettingsCollection getSettingsCollection(int sType) {
      SettingsCollection [] scAtmp = null;
      
      // In client mode, both this method and getSettingsCollection2017 read the same sdUser array.
      if (inClientMode) {
         scAtmp = getSDUserSettingsCollectionArray();
      } else {
         scAtmp = getSettingsUserObject().getSettingsCollectionA();
         
         // A null array triggers one init() and a single re-read.
         if (scAtmp == null) {
            init(); //call init() to update data, which is not yet initialized...
            scAtmp = getSettingsUserObject().getSettingsCollectionA();
         }
      }
      
      // sType is used as the array index, so it must be below the array length; for example, sType
      // 0 yields the first collection.
      return scAtmp[sType];
   }
   
   
   @Override
   public SettingsCollection getSettingsCollection2017(int sType) {
      SettingsCollection [] scAtmp = null;
      
      if (inClientMode) {
         scAtmp = getSDUserSettingsCollectionArray();
      } else {
         scAtmp = getSettingsUserObject().getSettingsCollectionA2017();
         
         if (scAtmp == null) {
            init(); //call init() to update data, which is not yet initialized...
            scAtmp = getSettingsUserObject().getSettingsCollectionA2017();
         }
      }
      
      return scAtmp[sType];
   }
   
   
   @Override
   public void clearAllSettings() {
      clearAllSettings(getSettingsUserObject());
   }


   @Override
   public void clearAllSettings(UserObject userObj) {
      // After the backend clears, init() reloads the current user's arrays, whichever userObj was
      // passed in.
      authServerData.clearAllSettings(userObj);
      init();
   }


   @Override
   public void clearAllSettings2017() {
      clearAllSettings2017(getSettingsUserObject());
   }


   @Override
   public void clearAllSettings2017(UserObject userObj) {
      authServerData.clearAllSettings2017(userObj);
      init();
   }


   @Override
   public void moveSettingsAndRequestNew(UserObject userObj) {
      authServerData.moveSettingsAndRequestNew(userObj);
   }


   @Override
   public void restoreMySettings() {
      // Both backend arrays are reset before init() reloads them into a fresh user object.
      authServerData.setSettingsCollectionArray(null);
      authServerData.setSettingsCollectionArray2017(null);
   
      init();
   }


   @Override
   public String getCurrentSettingsUserID() {
      return authServerData.getCurrentSettingsUserID();
   }


   @Override
   public String getCurrentSettingsDomainID() {
      return authServerData.getCurrentSettingsDomainID();
   }


   @Override
   public String deleteSetting(SettingsData settingsData) {
      LogFile2.println("Deleting SettingsData=" + settingsData);
      // Stamps the setting with this container's user and domain before deleting; the 2017 variant
      // below sends it unchanged.
      settingsData.setUserID(getUser());
      settingsData.setDomain(getDomain());
      
      return authServerData.deleteSetting(settingsData);
   }


   @Override
   public String deleteSetting2017(SettingsData settingsData) {
      LogFile2.println("Deleting SettingsData=" + settingsData);
      return authServerData.deleteSetting2017(settingsData);
   }


   @Override
   public boolean isOtherUsersSetting() {
      return authServerData.isOtherUsersSetting();
   }


   @Override
   public String saveSetting(SettingsData settingsData) {
      return authServerData.saveSetting(settingsData);
   }


   @Override
   public String saveSetting2017(SettingsData settingsData) {
      return authServerData.saveSetting2017(settingsData);
   }
   
   
   @Override
   public List<TemplateLayout> getTemplates(TemplateType templateType) {
      return sdUser.getTemplates(templateType);
   }


   @Override
   public List<LayoutSettingsData> getLayouts() {
      return sdUser.getLayouts();
   }
   
   
   @Override
   public SettingsCollection[] getSettingsCollectionArray(UserObject userObj) {
      if (inClientMode) {
         return getSDUserSettingsCollectionArray();
      }
      
      SettingsCollection [] retval = getSettingsUserObject().getSettingsCollectionArray(userObj);
      // A null result triggers init(); the array is then read again in every case, so a non-null
      // first read is simply fetched twice.
      if (retval == null) {
         init();
      }
      retval = getSettingsUserObject().getSettingsCollectionArray(userObj);

      return retval;
   }


   @Override
   public SettingsCollection[] getSettingsCollectionArray2017(UserObject userObj) {
      if (inClientMode) {
         return getSDUserSettingsCollectionArray();
      }
      
      SettingsCollection [] retval = getSettingsUserObject().getSettingsCollectionArray2017(userObj);
      if (retval == null) {
         init();
      }
      retval = getSettingsUserObject().getSettingsCollectionArray2017(userObj);

      return retval;
   }


   @Override
   public void saveCurrentSettings(boolean forceLoop) {
      // forceLoop is ignored.
      saveCurrentSettings();
   }


   @Override
   public void saveCurrentSettings() {
      SettingsDataController.blowUpToFixThis();
   }


   @Override
   public String toString() {
      return "id="+ getId()+
             ", domain="+ getDomain() +
             ", user=" + getUser()  +
             ", " +
             authServerData;
   }


   @Override
   public void triggerByMessage(String msg) {
   }


   @Override
   public boolean getUses2017Tables() {
      return authServerData.getUses2017Tables();
   }


   @Override
   public String getLastLoginInfo() {
      return authServerData.getLastLoginInfo();
   }


   @Override
   public List<String> batchSave(List<HasASettingsData> hsdList, UserObject userObj, boolean save2017Tables, StatusComponent sc) {
      return authServerData.batchSave(hsdList, userObj, save2017Tables, sc);
   }
   

   @Override
   public List<String> batchDelete(List<HasASettingsData> hsdList, UserObject userObj, boolean use2017Tables, StatusComponent sc) {
      List<String> retval = authServerData.batchDelete(hsdList, userObj, use2017Tables, sc);
      
      // After deleting, the backend array for the chosen table set is replaced with userObj's
      // current array; userObj must be a SettingsUserObject, or the cast throws
      // ClassCastException.
      if (use2017Tables) {
         SettingsCollection[] tmpSca = ((SettingsUserObject)userObj).getSettingsCollectionA2017();
         authServerData.setSettingsCollectionArray2017(tmpSca);
      } else {
         SettingsCollection[] tmpSca = ((SettingsUserObject)userObj).getSettingsCollectionA();
         authServerData.setSettingsCollectionArray(tmpSca);
      }
      
      return retval;
   }
   
   
   @Override
   public long getUserIDLong() {
      return authServerData.getUserIDLong();
   }
   
   
   public String getDisplayName() {
      return sdUser.getUserObject().getDisplayName();
   }


   /**
    * Deletes the settings-server data first and returns that single error if it fails. With
    * revertBackTo75, the 2017 tables are then deleted. Otherwise, for a user not yet on auth 2017,
    * the 7.5 settings are copied into the 2017 tables. An empty list means every step succeeded.
    */
   public List<String> resetSettings(boolean revertBackTo75) {
      ArrayList<String> errMsgList = new ArrayList<String>();
      String errMsg = authServerData.deleteSettingsServerData(getSettingsUserObject());
      if (errMsg != null) {
       errMsgList.add(errMsg);
       return errMsgList;
      } 
      
      if (revertBackTo75) {
         errMsg = authServerData.delete2017Tables();
         if (errMsg != null) {
           errMsgList.add(errMsg);
           return errMsgList;
         }
      } else {
         try {
            UserObject userObj = getSettingsUserObject();
            String ssServer = getSSServerName();
            int ssPort = getSSPort();
            String user = getUser();
            String domain = getDomain();
            
            if (!DataControllerAdminUtils.usesAuth2017(userObj)) {
               List<String> retList = DataControllerAdminUtils.copy75SettingsTo2017Tables(ssServer, ssPort, user, domain);
               // The whole returned list is kept as errors unless its first entry contains
               // "Success".
               if (!retList.get(0).contains("Success")) {
                  errMsgList.addAll(retList);
               }
            }
         } catch (Exception ex) {
            // Exceptions from the copy are reported as their toString() text instead of being
            // thrown.
            errMsgList.add(ex.toString());
            LogFile2.printStackTrace(ex);
         }
      }
      
      return errMsgList;
   }


   public void insertResetDataTag() throws Exception {
      authServerData.insertResetDataTag(getSettingsUserObject());
   }


   /**
    * Resets data through DataController, using a new SettingsDataUser parsed from the current user
    * object's string form; an IOException is logged and its text returned, otherwise the result is
    * null.
    */
   public String deleteSettingsServerData() {
      String retval = null;
      
      try {
         SettingsUserObject userObj = sdUser.getUserObject();
         SettingsDataUser settingsDataUser = new SettingsDataUser(userObj.toString());
         DataController.resetData(settingsDataUser);
      } catch (IOException ex) {
         LogFile2.printStackTrace(ex);
         retval = ex.toString();
      }
      
      return retval;
   }


   /**
    * Two containers count as the same when user, domain and auth server name match ignoring case,
    * and their settings-server names match too; two nulls are the same, exactly one null is not.
    */
   public static boolean isTheSame(SettingsDataContainer sdc1, SettingsDataContainer sdc2) {
      if (sdc1 == null) {
         return sdc2 == null ? true : false;
      }
      
      if (sdc2 == null) {
         return sdc1 == null ? true : false;
      }
      
      boolean retval = sdc1.getUser().equalsIgnoreCase(sdc2.getUser()) 
                        && sdc1.getDomain().equalsIgnoreCase(sdc2.getDomain()) 
                        && sdc1.getAuthServerName().equalsIgnoreCase(sdc2.getAuthServerName());
      
      if (retval) {
         String ss1 = sdc1.getSSServerName();
         String ss2 = sdc2.getSSServerName();

         // A null name is turned into text so that equalsIgnoreCase does not fail when both names
         // are null.
         ss1 = ss1 == null ? "null" : ss1;
         ss2 = ss2 == null ? "null" : ss2;            
         
         retval = ss1.equalsIgnoreCase(ss2);
      }
      
      return retval;
   }


   public List<String> getFeatureListOfUser() {
      return authServerData.getFeatureListOfUser();
   }


   public List<String> deleteFeaturesOfUser(List<Integer> idList) {
      return authServerData.deleteFeaturesOfUser(idList);
   }


   public List<String> addFeaturesToUser(List<Integer> idList) {
      return authServerData.addFeaturesToUser(idList);
   }


   public List<String> getExchangeListOfUser() {
      return authServerData.getExchangeListOfUser();
   }


   public List<String> deleteExchangesOfUser(List<Integer> idList) {
      return authServerData.deleteExchangesOfUser(idList);
   }


   public List<String> addExchangesToUser(List<Integer> idList) {
      return authServerData.addExchangesToUser(idList);
   }


   @Override
   public void setTempView2017Tables(boolean value) {
      // Changes only this container's flag; authServerData is left untouched.
      this.tempView2017Tables = value;
   }


   @Override
   public boolean getTempView2017Tables() {
      return this.tempView2017Tables;
   }


   public boolean usesSettingsServerData() {
      return authServerData.usesSettingsServerData();
   }


}
