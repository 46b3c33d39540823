/*
 * Static helpers for settings data: converting between settings type names and integer codes
 * through the inherited SD_TYPES_MAP, comparing data sources, user objects, headers and settings
 * records field by field, building user-info label text, and classifying a server name as
 * production, beta or test tick. A second group maintains a "WhoCopiedSettings" record.
 * getWHO_COPIED_SNAME appends a numbered set of who, when and from-where properties to any earlier
 * properties. The put methods read the previous record from the destination, add the new entry,
 * optionally delete the old record, and save it locally or to the remote settings server. The only
 * shared mutable state is the logged-on user name set through setLoggedOnUser and read when those
 * entries are built.
 */
package com.rentazo.fa.data;

import com.rentazo.microservice.db.AuthServer;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.neovestworld.APISettingsData;
import com.rentazo.neovestworld.APISettingsDataUncompressed;
import com.rentazo.neovestworld.api.Header;
import com.rentazo.neovestworld.common.SettingsDataConstants;
import com.rentazo.settingsdata.api.DataController;
import com.rentazo.settingsdata.api.DataControllerAdminUtils;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataContainer;
import com.rentazo.settingsdata.api.SettingsDataVMOptions;
import com.rentazo.settingsdata.api.StatusComponent;

import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;

import javax.swing.JOptionPane;

public class SettingsDataUtil implements SettingsDataConstants
{
    public static final String NO_USER_TEXT = "No User Selected";
    public static final String EMPTY_USER_TEXT = " ";
    public static final String USES_2017_STR = "2017.x Data";
    /**
     * Written into each copy-audit entry; until setLoggedOnUser is called it stays null, which
     * string concatenation prints as "null".
     */
    private static String loggedOnUser = null;

    /**
     * These values are returned by getMDServerEnv and switched on in
     * getSettingsServerIPFromMDConnection, so changing one changes both.
     */
    public static final String ENV_PROD = "production";
    public static final String ENV_BETA = "beta";
    public static final String ENV_TICK = "test tick";
    
    /**
     * Throws on construction, so this class of static members can never be instantiated, not even
     * through reflection.
     */
    private SettingsDataUtil() {throw new AssertionError();}
    
    public static Optional<String> getTypeString(SettingsData settingsData){
		return getTypeString(settingsData.getType());
	}

	public static Optional<String> getTypeString(Integer integerType){
		// Looks up the reverse direction of the two-way map; a code with no name gives an empty
		// Optional.
		return Optional.ofNullable(SD_TYPES_MAP.inverse().get(integerType));
	}

	public static Optional<Integer>getTypeInteger(String stringType){
		return Optional.ofNullable(SD_TYPES_MAP.get(stringType));
	}
	
    /** This method returns the NORMAL settings type name or, if the values are funky, then the string of ints. */
    public static String getSettingsCollectionNameFromType (int scType)
    {
        Optional<String> ostr = getTypeString(scType);
        // Falls back to the decimal text of the code, so -2 gives "-2" rather than an empty
        // result.
        return (ostr.isPresent() ? ostr.get() : Integer.toString(scType));
    }

    /** This method returns the NORMAL settings type int or, if the values are funky, then -1. */
    public static int getSettingsCollectionTypeFromName (String scName)
    {
        // A name with no mapping gives -1, so callers must treat -1 as "unknown".
        Integer sdType = getTypeInteger(scName).orElse(null);
        return (sdType == null ? -1 : sdType.intValue());
    }

    public static void initializeSettingsCollectionArray (SettingsCollection[] collectionA, String domain, String userID)
    {
        // Fills the first SETTINGS_TYPE_COUNT slots, so the array must have at least that many
        // elements, and any collection already in a slot is replaced.
        for (int i = 0; i < SETTINGS_TYPE_COUNT; i++)
        {
            collectionA[i] = new SettingsCollection(domain, userID);
            collectionA[i].setType(i);
            // Types 31 and 33 get automatic body requests turned off; every other type has them
            // turned on.
            boolean value = (i == 31 || i == 33 ? false : true);
            collectionA[i].setAutoRequestBodies(value);
        }
    }
    
    private static boolean isSameAllowingNull(String str1, String str2)
    {
        // Prefixing an empty string turns null into the text "null", so two nulls compare equal;
        // the comparison ignores case.
        str1 = "" + str1;
        str2 = "" + str2;
        return str1.equalsIgnoreCase(str2);
    }

    public static boolean isSame (SettingsDataSource sd1, SettingsDataSource sd2)
    {
        // Either source null means not the same; user and domain must both be non-null and match
        // ignoring case.
        if (sd1 == null || sd2 == null) return false;
        boolean retval = false;
        String user1 = sd1.getUserID();
        String user2 = sd2.getUserID();
        String dom1 = sd1.getDomain();
        String dom2 = sd2.getDomain();
        if (user1 != null && user2 != null && user1.equalsIgnoreCase(user2) && dom1 != null && dom2 != null && dom1.equalsIgnoreCase(dom2)) retval = true;
        // The user objects are compared only when both sides are containers, which adds the auth
        // server, settings server and port checks; otherwise user and domain alone decide.
        if (retval && sd1 instanceof SettingsDataContainer && sd2 instanceof SettingsDataContainer)
        {
            UserObject userObj1 = ((SettingsDataContainer) sd1).getSettingsUserObject();
            UserObject userObj2 = ((SettingsDataContainer) sd2).getSettingsUserObject();
            retval = isSame (userObj1, userObj2);
        }
        LogFile2.println("isSame=" + retval + " for sd1=" + sd1 + " and sd2=" + sd2);
        return retval;
    }
    
    public static boolean isSame (UserObject userObj1, UserObject userObj2)
    {
        // Same user and domain rule as for data sources, followed by auth server, settings server
        // and port, each checked only while the result is still true.
        if (userObj1 == null || userObj2 == null) return false;
        boolean retval = false;
        String user1 = userObj1.getUser();
        String user2 = userObj2.getUser();
        String dom1 = userObj1.getDomain();
        String dom2 = userObj2.getDomain();
        if (user1 != null && user2 != null && user1.equalsIgnoreCase(user2) && dom1 != null && dom2 != null && dom1.equalsIgnoreCase(dom2)) retval = true;
        if (retval)
        {
            String auth1 = userObj1.getAuthServer();
            String auth2 = userObj2.getAuthServer();
       
            retval = isSameAllowingNull(auth1, auth2);
        }
        if (retval)
        {
            String ss1 = userObj1.getSSServer();
            String ss2 = userObj2.getSSServer();
            retval = isSameAllowingNull (ss1, ss2);
        }
        if (retval)
        {
            int p1 = userObj1.getSSPort();
            // A port of -1 becomes null, so two -1 ports match, but -1 against 8080 compares
            // "null" with "8080" and fails.
            String p1Str = (p1 == -1 ? null : Integer.toString(p1));
                    
            int p2 = userObj2.getSSPort();
            String p2Str = (p2 == -1 ? null : Integer.toString(p2));
            retval = isSameAllowingNull(p1Str, p2Str);
        }
        LogFile2.println("isSame=" + retval + " for userObj1=" + userObj1 + " and userObj2=" + userObj2);
        return retval;
    }
    
    /**
     * Skips both the user-name and the auth-server checks, so headers for the same setting of
     * different users can match.
     */
    public static boolean isSameIgnoringUser (Header hdr1, Header hdr2)
    {
        return isSame (hdr1, hdr2, true, true);
    }
    
    /**
     * Strict form in which the user name and the auth server must also match.
     */
    public static boolean isSame (Header hdr1, Header hdr2)
    {
        return isSame (hdr1, hdr2, false, false);
    }
    
    private static boolean isSame (Header hdr1, Header hdr2, boolean ignoreUser, boolean ignoreAuth)
    {
        if (hdr1 == null || hdr2 == null) return false;
        String user1 = hdr1.getUserName();
        String user2 = hdr2.getUserName();
        // When the user check is not skipped, a null user name on either side makes the headers
        // differ.
        boolean isSameUser = (ignoreUser ? true : user1 != null && user2 != null && user1.equalsIgnoreCase(user2));
        String dom1 = hdr1.getDomainName();
        String dom2 = hdr2.getDomainName();

        String sName1 = hdr1.getPropertyName();
        String sName2 = hdr2.getPropertyName();

        int sType1 = hdr1.getSettingType();
        int sType2 = hdr2.getSettingType();

        String auth1 = hdr1.getAuthServer();
        String auth2 = hdr2.getAuthServer();
        boolean isSameAuth = (ignoreAuth ? true : auth1 != null && auth2 != null && auth1.equalsIgnoreCase(auth2));

        String ss1 = hdr1.getSettingsServer();
        String ss2 = hdr2.getSettingsServer();
        int ssPort1 = hdr1.getSettingsServerPort();
        int ssPort2 = hdr2.getSettingsServerPort();
        boolean isSameSS = false;
        // A missing or empty settings server on either side counts as a match and the ports are
        // then ignored; only when both servers are given must the name and the port agree, so the
        // same name with ports 8080 and 9090 differs.
        if (ss1 == null || ss2 == null || ss1.isEmpty() || ss2.isEmpty()) isSameSS = true;
        else isSameSS = (ss1.equalsIgnoreCase(ss2)) && (ssPort1 == ssPort2);

        // Type must be equal, and domain and property name must be non-null and match ignoring
        // case, on top of the user, server and auth results.
        boolean retval = isSameUser &&
                sType1 == sType2 &&
                dom1 != null && dom2 != null && dom1.equalsIgnoreCase(dom2) &&
                sName1 != null && sName2 != null && sName1.equalsIgnoreCase(sName2) &&
                isSameSS && isSameAuth;
        String msg = "isSame=" + retval + " for hdr1=" + hdr1 + " and hdr2=" + hdr2;
        LogFile2.println(msg);
        return retval;
    }

    public static void showCannotCopyToSelf (Component parentComponent)
    {
        String msg = "Cannot have SRC and DEST the same.";
        LogFile2.println(msg);
        // The dialog is modal, so this call blocks until the user closes it.
        JOptionPane.showMessageDialog(parentComponent, msg,
                "Warning",
                JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Builds up to four label lines: the user id (or the no-user text), then, for containers only,
     * the environment, the kind of data and the last login.
     */
    public static List<String> getUserInfoLabelText (SettingsDataSource userData)
    {
        ArrayList<String> retval = new ArrayList<String>();
        // Non-container sources, including null, yield only this one entry.
        String tmp = (userData == null ? NO_USER_TEXT : userData.getUserID());
        retval.add(tmp);
        if (userData instanceof SettingsDataContainer)
        {
            SettingsDataContainer sdc = (SettingsDataContainer) userData;
            String server = sdc.getAuthServerName();
            // Any exception here is logged and stops the remaining entries, so the list can be cut
            // short after the user line or a later line.
            try
            {
                tmp = (AuthServer.AuthServerFactory.isProdServer(server) ? "PROD" : "BETA");
                retval.add(tmp);
                if (sdc.usesSettingsServerData())
                {
                    tmp = "SS Data";
                }
                else
                {
                    // Settings-server data takes priority; otherwise the table flag picks between
                    // the 2017.x and 7.x labels.
                    tmp = (userData.getUses2017Tables() ? USES_2017_STR : "7.x Data");
                }
                retval.add(tmp);
                String tmp2 = userData.getLastLoginInfo();
                // An empty last-login string is shown as "n/a".
                tmp = (tmp2.isEmpty() ? "n/a" : tmp2);
                retval.add(tmp);
            }
            catch (Exception ex)
            {
                LogFile2.printStackTrace(ex);
            }
        }
        LogFile2.println(retval.toString());
        return retval;
    }

    private static String getCurrentUser ()
    {
        String retval = System.getProperty("user.name");
        // Falls back to a fixed marker when the JVM has no user.name property.
        return (retval == null ? "noCurrentUser" : retval);
    }

    private static String getTimeStamp ()
    {
        // Formats the current time with the date, a 24-hour clock, an AM/PM marker and the time
        // zone.
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss a z").format(new Date());
    }

    public static void setLoggedOnUser (String value)
    {
        loggedOnUser = value;
    }

    private static String getMachineName ()
    {
        Map<String, String> env = System.getenv();
        String retval = null;
        // COMPUTERNAME is checked before HOSTNAME, and UNKNOWN is returned when neither variable
        // is set.
        if (env.containsKey("COMPUTERNAME"))
            retval = env.get("COMPUTERNAME");
        else if (env.containsKey("HOSTNAME"))
            retval = env.get("HOSTNAME");
        else
            retval = "UNKNOWN";
        return retval;
    }

    /**
     * Adds one audit entry to the given properties, which are changed in place when not null, and
     * wraps them in a type-0 record named WhoCopiedSettings for the destination user and domain.
     */
    public static SettingsData getWHO_COPIED_SNAME (Properties prevProps, UserObject srcUserObj, String destUser, String destDomain)
    {
        String sName = "WhoCopiedSettings";
        if (prevProps == null)
        {
            prevProps = new Properties();
        }
        // The Name property is set on every call, so both a fresh property set and an older one
        // carry it.
        prevProps.setProperty("Name", "WhoCopiedSettings");

        // The new entry takes the next free index: earlier keys ending in 0 and 2 give 3, and no
        // earlier keys give 0.
        int index = getWhoDoneItIndex(prevProps);
        String value = "javaUser:" + getCurrentUser() + "/loggedOnUser:" + loggedOnUser + "/machine:" + getMachineName();
        // Three keys share the same index suffix, which ties who copied, when and from whom into
        // one entry, while earlier entries are kept.
        prevProps.setProperty("SettingsCopyUtil_WhoCopiedSettings" + index, value);
        prevProps.setProperty("SettingsCopyUtil_TimeStamp" + index, getTimeStamp());
        value = (srcUserObj == null ? "No Source User" : srcUserObj.getDisplayName());
        prevProps.setProperty("SettingsCopyUtil_WhereSettingsCameFrom" + index, value);

        LogFile2.println("props=" + prevProps);
        SettingsData retval = new SettingsData(0, "WhoCopiedSettings", false);
        retval.setProperties(prevProps);
        retval.setDomain(destDomain);
        retval.setUserID(destUser);
        return retval;
    }

    /** Returns null if all is well, otherwise the error string. */
    public static String putWHO_COPIED_SNAME (SettingsDataContainer srcData, SettingsDataContainer destData, boolean deleteFirst, StatusComponent statusComp)
    {
        // The view flag of the destination chooses between the 2017.x and 7.x tables.
        boolean use2017 = destData.getTempView2017Tables();
        return putWHO_COPIED_SNAME(srcData, destData, deleteFirst, statusComp, use2017);
    }

    /**
     * Returns the delete error when it is non-empty; otherwise it returns whatever the save call
     * returns.
     */
    public static String putWHO_COPIED_SNAME (SettingsDataContainer srcData, SettingsDataContainer destData, boolean deleteFirst, StatusComponent statusComp, boolean use2017)
    {
        String destUser = destData.getUserID();
        String destDomain = destData.getDomain();

        UserObject srcUserObj = (srcData == null ? null : srcData.getSettingsUserObject());

        String displayUser = destUser;
        // Status messages are queued with setStatusLater and prefixed with the display name and
        // the table version.
        if (statusComp != null)
        {
            displayUser = (destData instanceof SettingsDataContainer ? destData.getDisplayName() : destUser);
            displayUser += (use2017 ? " - 2017.x - " : " - 7.x - ");

            statusComp.setStatusLater(displayUser + "Getting data of user.");
        }
        // Reads the existing record from type 0 of the chosen table set, so its earlier entries
        // carry forward into the new record.
        SettingsCollection sc = (use2017 ? destData.getSettingsCollection2017(0) : destData.getSettingsCollection(0));
        SettingsData prevSD = (sc == null ? null : sc.get("WhoCopiedSettings"));
        Properties props = (prevSD == null ? null : prevSD.getProperties());
        SettingsData sd = getWHO_COPIED_SNAME(props, srcUserObj, destUser, destDomain);
        // The delete uses the newly built record, which has the same type and name as the stored
        // one.
        if (deleteFirst)
        {
            if (statusComp != null)
            {
                statusComp.setStatusLater(displayUser + "Deleting '" + "WhoCopiedSettings" + "' use2017=" + use2017);
            }
            String errorMsg = (use2017 ? destData.deleteSetting2017(sd) : destData.deleteSetting(sd));
            if (errorMsg != null && !errorMsg.isEmpty())
            {
                return errorMsg;
            }
        }
        if (statusComp != null)
        {
            statusComp.setStatusLater(displayUser + "Adding '" + "WhoCopiedSettings" + "' use2017=" + use2017);
        }
        return (use2017 ? destData.saveSetting2017(sd) : destData.saveSetting(sd));
    }

    /**
     * Parses the text after the prefix; it returns -1 when the value is null, lacks the prefix,
     * has nothing after it, or the rest is not an integer, so prefix "Key" with "Key12" gives 12
     * and with "Key1x" gives -1.
     */
    private static int getIntAtEndOfString (String valueBase, String value)
    {
        int retval = -1;
        if (value != null && value.startsWith(valueBase))
        {
            int lenBase = valueBase.length();
            int len1 = value.length();
            if (len1 > lenBase)
            {
                String indexStr = value.substring(lenBase, len1);
                try
                {
                    retval = Integer.parseInt(indexStr);
                }
                catch (NumberFormatException e)
                {
                }
            }
        }
        return retval;
    }

    /**
     * Scans every key that has the audit prefix and returns one more than the highest index found,
     * so a null or empty set gives 0 and gaps in the indexes are not reused.
     */
    private static int getWhoDoneItIndex (Properties props)
    {
        int retval = -1;
        Set<Object> keySet = (props == null ? null : props.keySet());
        if (keySet != null)
        {
            String keyBase = "SettingsCopyUtil_WhoCopiedSettings";
            for (Object obj : keySet)
            {
                String key = obj.toString();
                if (key != null && key.startsWith(keyBase))
                {
                    int index = getIntAtEndOfString(keyBase, key);
                    if (index > retval)
                    {
                        retval = index;
                    }
                }
            }
        }
        return retval + 1;
    }

    /**
     * Remote counterpart of the put methods: it builds a header from the destination user object,
     * reads the previous record from the settings server, adds an entry and saves the bytes back,
     * with no delete step, and any failure propagates as an exception.
     */
    public static void putIntoSettingsServerWHO_COPIED_SNAME (UserObject srcUserObj, UserObject destUserObj) throws Exception
    {
        String sName = "WhoCopiedSettings";
        String destUser = destUserObj.getUser();
        String destDomain = destUserObj.getDomain();
        Header hdr = new Header(destUserObj.getAuthServer(), destDomain, destUser, 0, "WhoCopiedSettings");
        hdr.setSettingsServerPort(destUserObj.getSSPort());
        hdr.setSettingsServer(destUserObj.getSSServer());
        APISettingsData prevSD = DataController.getAPISettingsData(destUser, destDomain, hdr);
        // A missing previous record starts a fresh property set, so the first entry gets index 0.
        Properties props = (prevSD == null ? null : prevSD.getSettingsObject());
        SettingsData sd = getWHO_COPIED_SNAME(props, srcUserObj, destUser, destDomain);
        // The record is serialised and logged as a byte dump, then wrapped with the same header,
        // so it is saved under the same key it was read from.
        byte[] unzippedData = sd.createByteArray();
        LogFile2.dumpByteArray(unzippedData, "aaaa unzipped data for SS sName=" + "WhoCopiedSettings");
        APISettingsDataUncompressed asd = new APISettingsDataUncompressed(hdr);
        asd.setUncompressedBlob(unzippedData);
        DataController.saveRemoteSettingsData(asd);
    }

    /**
     * Builds a type-22 record named SSAdminTag that carries only the reset flag set to true,
     * addressed to the given user and domain.
     */
    public static SettingsData getADMIN_TAG_SNAME (String destUser, String destDomain)
    {
        Properties props = new Properties();
        String key = "SSAdminTag_Reset";
        props.setProperty(key, "true");
        LogFile2.println("props=" + props);
        SettingsData retval = new SettingsData(22, "SSAdminTag", false);
        retval.setProperties(props);
        retval.setDomain(destDomain);
        retval.setUserID(destUser);
        return retval;
    }

    /**
     * Logs every setting name of every type; the array must hold a non-null collection for each of
     * the first SETTINGS_TYPE_COUNT types.
     */
    public static void dumpSCA (String preline, SettingsCollection[] scA)
    {
        LogFile2.println("scA=" + scA);
        if (preline != null)
        {
            LogFile2.println(preline);
        }
        for (int type = 0; type < SETTINGS_TYPE_COUNT; type++)
        {
            SettingsCollection sc = scA[type];
            String[] nameA = sc.getSettingNames();
            for (int ii = 0; ii < nameA.length; ii++)
            {
                LogFile2.println("sc " + type + ": name=" + nameA[ii]);
            }
        }
    }
    
    /**
     * With no remote record, builds a record with true as the third constructor argument and no
     * properties; otherwise it copies the remote properties into a record built with false.
     */
    public static SettingsData createSettingsDataFromAPISettingsData (String sName, int sType, APISettingsData asd)
    {
        SettingsData retval = null;
        LogFile2.println("asd=" + asd);
        if (asd == null)
        {
            retval = new SettingsData(sType, sName, true);
        }
        else
        {         
            Properties props = asd.getSettingsObject();
            retval = new SettingsData(sType, sName, false);
            retval.setProperties(props);
        }
        return retval;
    }
    
    /**
     * Classifies a server name, using the controller's auth server when none is given, and returns
     * null only when neither is known. The name is lower-cased and checked first for test tick,
     * then for beta by fixed addresses or name fragments; anything else is production. A name
     * containing both "static" and "beta" is therefore test tick, because that check comes first.
     */
    public static String getMDServerEnv (String mdHost)
    {
        String mdServer = (mdHost == null ? DataController.getAuthServer() : mdHost);
        if (mdServer == null) return null;
        String retval = null;
        mdServer = mdServer.toLowerCase();
        if (mdServer.equals("10.11.30.105") || mdServer.contains("static"))
        {
            retval = ENV_TICK;
        }
        else if (mdServer.equals("10.8.1.110") || mdServer.contains("savbeta") || mdServer.equals("10.11.30.102") || mdServer.contains("radbeta")
                || mdServer.equals("10.11.30.111") || mdServer.contains("qa-blade7") || mdServer.contains("beta")
                || mdServer.equals("dev-authsql"))
        {
            retval = ENV_BETA;
        }
        else
        {
            retval = ENV_PROD;
        }
        return retval;
    }
    
    /**
     * Starts from the default IP and replaces it with the default server of the master user's
     * connection environment; a null environment keeps the default.
     */
    public static String getSettingsServerIPFromMDConnection ()
    {
        String retval = SettingsDataVMOptions.DFLT_SETTINGS_SERVER_IP;
        String mdServerEnv = getMDServerEnv(UserData.getMasterUser().getSeverConnectionInfo());
        if (mdServerEnv != null)
        {
            switch (mdServerEnv)
            {
                case ENV_PROD:
                    retval = DataControllerAdminUtils.getDefaultProdSettingsServer().getServer();
                    break;
                case ENV_BETA:
                    retval = DataControllerAdminUtils.getDefaultBetaSettingsServer().getServer();
                    break;
                case ENV_TICK:
                    retval = DataControllerAdminUtils.getDefaultTestTickSettingsServer().getServer();
                    break;
            }
        }
        return retval;
    }
    
    /**
     * Linear, case-insensitive search after both names are trimmed, where the first match wins; a
     * blank name or a null collection gives null.
     */
    public static SettingsData getSettingsData (SettingsCollection sc, String sdName)
    {
        if (sc == null || sdName == null || sdName.trim().isEmpty()) return null;
        SettingsData retval = null;
        sdName = sdName.trim();
        List<SettingsData> sdList = sc.getSettingsList();
        if  (sdList != null && !sdList.isEmpty())
        {
            for (SettingsData sd : sdList)
            {
                String tmp = sd.getSettingsName();
                tmp = (tmp == null ? "" : tmp.trim());
                if (tmp.equalsIgnoreCase(sdName))
                {
                    retval = sd;
                    break;
                }
            }
        }
        return retval;
    }
    
    /**
     * The factory is asked first, and name classification is used only when it says no; because
     * getMDServerEnv calls every name that matches neither the test-tick nor the beta rules
     * production, any such non-null name is true here.
     */
    public static boolean isProdServer(String server)
    {
        boolean retval = AuthServer.AuthServerFactory.isProdServer(server);
        if (retval == false)
        {
            String mdServerEnv = SettingsDataUtil.getMDServerEnv(server);
            if (mdServerEnv != null && ENV_PROD.equals(mdServerEnv))
                retval = true;
        }
        return retval;
    }
    
    public static boolean isSettingsServer(String serverId)
    {
        return AuthServer.AuthServerFactory.isSettingsServer(serverId);
    }
    
    /**
     * Returns the type-0 collection from whichever table set the source uses, or null for a null
     * source.
     */
    public static SettingsCollection getGeneralPrefTypeSettingsCollection(SettingsDataSource dataSource)
    {
        SettingsCollection retval = null;
        if (dataSource != null)
        {
            if (dataSource.getUses2017Tables())
            {
                retval = dataSource.getSettingsCollection2017(0);
            }
            else
            {
                retval = dataSource.getSettingsCollection(0);
            }
        }
        return retval;
    }
    
    public static SettingsData getDepthOfBookSettingsData(SettingsDataSource dataSource)
    {
        SettingsCollection sc = getGeneralPrefTypeSettingsCollection(dataSource);
        SettingsData retval = (sc == null ? null : sc.get("DepthOfBookPreferences"));
        // A missing record is replaced by a newly created default one, and the source's user id
        // and domain are then set on whichever record is returned.
        if (retval == null)
        {
            retval = SettingsData.createSettings(0, "DepthOfBookPreferences", true);
        }
        retval.setUserID(dataSource.getUserID());
        retval.setDomain(dataSource.getDomain());
        return retval;
    }
    
    public static boolean getDepthOfBookClippingEnabled(SettingsDataSource dataSource)
    {
        SettingsData dobSD = getDepthOfBookSettingsData(dataSource);
        // Clipping defaults to enabled when the key is absent.
        return dobSD.getBoolean("DepthOfBookClippingEnabled", true);
    }
    
    /**
     * Compares the serialised bytes after the header, so records that differ only in header text
     * count as equal.
     */
    public static boolean isSame(SettingsData sd1, SettingsData sd2)
    {
        if (sd1 == null || sd2 == null) return false;
        byte[] bytes1 = getBytesWithoutHeaderInfo (sd1);
        byte[] bytes2 = getBytesWithoutHeaderInfo (sd2);
        return Arrays.equals(bytes1, bytes2);
    }
    
    /** There is kind of fake header info right now and it is version dependant.
     *  I want to know when there are "real" differences that show up.
     */
    public static byte[] getBytesWithoutHeaderInfo (SettingsData sd)
    {
        byte[] allBytes = sd.createByteArray();
        byte[] headbytes = ("This is a property file to be used by IdeaLink.\n#The type of the file tells how it is going to be used\n#This header is long because if the buffer is too short, then the compression does not work correctly\n#Thanks for listening"
                + sd.getType() + DATE_LENGTH).getBytes();
        return Arrays.copyOfRange(allBytes, headbytes.length + 7, allBytes.length);
    }
    
    /**
     * Only the length of this string matters, because it is used just for the byte count in
     * getBytesWithoutHeaderInfo.
     */
    private static final String DATE_LENGTH = "\n#Tue Apr 04 09:45:28 MDT 2017";
    
    /**
     * Manual check of the name and type conversions, including the fallbacks for an unknown type
     * and a null name.
     */
    public static void main (String[] args)
    {
        System.out.println("getSettingsCollectionNameFromType(-2) returns " + SettingsDataUtil.getSettingsCollectionNameFromType(-2));
        System.out.println("getSettingsCollectionTypeFromName(null) returns " + SettingsDataUtil.getSettingsCollectionTypeFromName(null));
        int scType = 0;
        String str = SettingsDataUtil.getSettingsCollectionNameFromType(scType);
        System.out.println("String of " + scType + " is " + str);
        System.out.println("int value of '" + str + "' is " + SettingsDataUtil.getSettingsCollectionTypeFromName(str));
    }
}
