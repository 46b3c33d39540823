/*
 * Static helpers that ask a settings server's admin REST endpoints to read, change and copy user
 * features, exchanges and settings, and turn each response into a Java value. Most operations come
 * as a pair: one overload takes a UserObject and unpacks user, domain, auth server, settings
 * server and port, and the other takes those values directly. That second overload builds the URL,
 * logs it and the request data, opens a SettingsServerConnection through DataController, sets the
 * HTTP method for writes, and reads one typed result. Batch feature and exchange calls first turn
 * id lists into IntIdPostData entries and check the shared DataController.isConnected flag before
 * sending JSON. Several lookups catch their exceptions and return fallback values instead of
 * throwing; the class itself holds no state.
 */
package com.rentazo.settingsdata.api;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SettingsDataUtil;
import com.rentazo.microservice.db.AuthServer;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.neovestworld.APISettingsData;
import com.rentazo.neovestworld.APISettingsDataUncompressed;
import com.rentazo.neovestworld.APIVerb;
import com.rentazo.neovestworld.IntIdPostData;
import com.rentazo.neovestworld.api.Header;
import com.rentazo.neovestworld.api.PutResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Only static members; every network call is routed through DataController and the
 * SettingsServerConnection it returns, so changes to URL building or connection setup belong
 * there.
 */
public class DataControllerAdminUtils {
    public static final String INVALID_LOGIN = "Invalid Login Credentials";

    /**
     * Throwing here means even a reflective call to the private constructor fails, so the class
     * can never be instantiated.
     */
    private DataControllerAdminUtils() {
        throw new AssertionError();
    }

    /**
     * Delegating keeps the URL prefix identical to the one DataController uses for its own
     * requests; every path below is appended to this base.
     */
    private static String getURLBaseString(String ssServer, int ssPort) {
        return DataController.getURLBaseString(ssServer, ssPort);
    }

    /**
     * The second argument is the server name the connection is opened for; most callers pass the
     * settings server, but a few pass the auth server instead.
     */
    private static SettingsServerConnection getURLConnection(String urlStr, String ssServer) throws IOException {
        return DataController.getURLConnection(urlStr, ssServer);
    }

    /**
     * Every text path segment (domain, user, auth server, setting names, search strings) passes
     * through this before formatting, while ids, types and flags are formatted directly with %d or
     * %b.
     */
    private static Object encode(String str) throws UnsupportedEncodingException {
        return DataController.encode(str);
    }

    /**
     * Unpacks the five values every admin call needs and forwards them; the same
     * unpack-and-forward shape is repeated by each UserObject overload below.
     */
    public static boolean usesAuth2017(UserObject userObj) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return usesAuth2017(ssServer, ssPort, user, domain, authServer);
    }

    /**
     * The base is concatenated onto the format template before String.format runs, so the
     * template's %s slots receive domain, user and auth server in that order, which differs from
     * the parameter order of user then domain.
     */
    public static boolean usesAuth2017(String ssServer, int ssPort, String user, String domain, String authServer) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/usesAuth2017/%s/%s/%s", encode(domain), encode(user), encode(authServer));
        // Logging the URL before opening the connection leaves it in the log even when the connect
        // or read fails.
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        // Request data is logged after any method or header changes and before the response is
        // read, so the log shows the request as it will be sent.
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // No request method is set, so the connection's default is used for this read; the body is
        // parsed as a boolean.
        return conn.getBoolean();
    }

    public static Map<String, String> getFeatureMapOfUser(UserObject userObj) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return getFeatureMapOfUser(ssServer, ssPort, user, domain, authServer);
    }

    /**
     * Same URL pattern as the other per-user reads, with the featureMapOfUser segment; the reply
     * is parsed into a string-to-string map.
     */
    public static Map<String, String> getFeatureMapOfUser(String ssServer, int ssPort, String user, String domain, String authServer) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/featureMapOfUser/%s/%s/%s", encode(domain), encode(user), encode(authServer));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getStringStringMap();
    }

    /**
     * Unpacks the user's coordinates and forwards to the string overload.
     */
    public static Map<String, String> getExchangeMapOfUser(UserObject userObj) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return getExchangeMapOfUser(ssServer, ssPort, user, domain, authServer);
    }

    /**
     * Reads the user's exchanges as a string-to-string map; the request is identical in shape to
     * the feature-map call apart from the path segment.
     */
    public static Map<String, String> getExchangeMapOfUser(String ssServer, int ssPort, String user, String domain, String authServer) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/exchangeMapOfUser/%s/%s/%s", encode(domain), encode(user), encode(authServer));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getStringStringMap();
    }

    /**
     * Unpacks the user's coordinates and forwards to the string overload.
     */
    public static List<Integer> getFeatureListOfUser(UserObject userObj) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return getFeatureListOfUser(ssServer, ssPort, user, domain, authServer);
    }

    /**
     * Returns the user's feature ids as integers parsed from the response body.
     */
    public static List<Integer> getFeatureListOfUser(String ssServer, int ssPort, String user, String domain, String authServer) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/featureListOfUser/%s/%s/%s", encode(domain), encode(user), encode(authServer));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getIntegerList();
    }

    /**
     * Unpacks the user's coordinates and forwards to the string overload.
     */
    public static List<Integer> getExchangeListOfUser(UserObject userObj) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return getExchangeListOfUser(ssServer, ssPort, user, domain, authServer);
    }

    /**
     * Returns the user's exchange ids as integers; only the path segment differs from the
     * feature-list call.
     */
    public static List<Integer> getExchangeListOfUser(String ssServer, int ssPort, String user, String domain, String authServer) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/exchangeListOfUser/%s/%s/%s", encode(domain), encode(user), encode(authServer));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getIntegerList();
    }

    /**
     * Forwards the use2017 flag unchanged; it becomes the final path segment.
     */
    public static boolean deleteAuthSettings(UserObject userObj, boolean use2017) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return deleteAuthSettings(ssServer, ssPort, user, domain, authServer, use2017);
    }

    public static boolean deleteAuthSettings(String ssServer, int ssPort, String user, String domain, String authServer, boolean use2017) throws IOException {
        // %b formats the flag as the text true or false, so use2017 = true ends the path with
        // /true.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/deleteAuthSettings/%s/%s/%s/%b", encode(domain), encode(user), encode(authServer), use2017);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        // The method must be set before the response is read; without it the request would go out
        // with the connection's default method instead of DELETE.
        conn.setRequestMethod(SettingsServerConnection.MethodType.DELETE);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getBoolean();
    }

    /**
     * A stored id of -1 marks "not yet fetched"; any other value is returned without a network
     * call.
     */
    public static long getUserId(UserObject userObj) throws IOException {
        long retval = userObj.getUserId();
        if (retval == -1) {
            String user = userObj.getUser();
            String domain = userObj.getDomain();
            String authServer = userObj.getAuthServer();
            String ssServer = userObj.getSSServer();
            int ssPort = userObj.getSSPort();
            // The fetched id is written back into userObj, so later calls for the same object skip
            // the server. If the server itself answers -1, that value is stored and the next call
            // asks again.
            retval = getUserId(ssServer, ssPort, user, domain, authServer);
            userObj.setUserId(retval);
        }
        return retval;
    }

    /**
     * Builds the userid URL from domain, user and auth server and parses the body as a long.
     */
    public static long getUserId(String ssServer, int ssPort, String user, String domain, String authServer) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/userid/%s/%s/%s", encode(domain), encode(user), encode(authServer));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getLong();
    }

    /**
     * Unpacks the user's coordinates and forwards, adding the feature id as a numeric path
     * segment.
     */
    public static String deleteFeatureOfUser(UserObject userObj, int featureId) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return deleteFeatureOfUser(ssServer, ssPort, user, domain, authServer, featureId);
    }

    public static String deleteFeatureOfUser(String ssServer, int ssPort, String user, String domain, String authServer, int featureId) throws IOException {
        // The feature id is formatted with %d as the last segment, e.g. featureId 12 ends the path
        // with /12.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/deleteFeatureOfUser/%s/%s/%s/%d", encode(domain), encode(user), encode(authServer), featureId);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.DELETE);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // Returns the server's reply text as is; callers must inspect it to learn whether the
        // delete took effect.
        return conn.getString();
    }

    /**
     * Unpacks the user's coordinates and forwards, adding the exchange id.
     */
    public static String deleteExchangeOfUser(UserObject userObj, int exchangeId) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return deleteExchangeOfUser(ssServer, ssPort, user, domain, authServer, exchangeId);
    }


    /**
     * Same DELETE request shape as deleteFeatureOfUser, with the exchange id as the last segment
     * and the reply returned as text.
     */
    public static String deleteExchangeOfUser(String ssServer, int ssPort, String user, String domain, String authServer, int exchangeId) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/deleteExchangeOfUser/%s/%s/%s/%d", encode(domain), encode(user), encode(authServer), exchangeId);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.DELETE);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getString();
    }

    /**
     * Unpacks the user's coordinates and forwards, adding the feature id.
     */
    public static String addFeatureToUser(UserObject userObj, int featureId) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return addFeatureToUser(ssServer, ssPort, user, domain, authServer, featureId);
    }

    /**
     * Uses PUT to add one feature id and returns the reply text rather than a parsed flag.
     */
    public static String addFeatureToUser(String ssServer, int ssPort, String user, String domain, String authServer, int featureId) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/addFeatureToUser/%s/%s/%s/%d", encode(domain), encode(user), encode(authServer), featureId);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getString();
    }

    /**
     * Unpacks the user's coordinates and forwards, adding the exchange id.
     */
    public static boolean addExchangeToUser(UserObject userObj, int exchangeId) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return addExchangeToUser(ssServer, ssPort, user, domain, authServer, exchangeId);
    }

    /**
     * Unlike addFeatureToUser, this PUT's reply is parsed as a boolean.
     */
    public static boolean addExchangeToUser(String ssServer, int ssPort, String user, String domain, String authServer, int exchangeId) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/addExchangeToUser/%s/%s/%s/%d", encode(domain), encode(user), encode(authServer), exchangeId);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getBoolean();
    }

    //return true if the server processed every id in the list
    public static boolean addFeaturesToUser(UserObject userObj, List<Integer> idList) throws IOException {
        // success stays false when idList is null, when nothing was sent, or when the server
        // answered with no response.
        boolean success = false;
        // Each id becomes one IntIdPostData tagged PUT, in list order; a null idList yields null
        // and skips the post.
        List<IntIdPostData> postList = createIntIdPostList(idList, APIVerb.PUT);
        if (postList != null) {
            PutResponse response = postFeaturesOrExchanges(userObj, postList, "feature");
            // A missing response maps to -1, which can never equal a list size, so it always
            // counts as failure.
            int processCount = response == null ? -1 : response.processCount;
            // Example: three ids sent and processCount 2 gives false. An empty idList also gives
            // false, because postFeaturesOrExchanges returns null for an empty list, and -1 is not
            // 0.
            success = processCount == idList.size();
        }
        return success;
    }

    //return true if the server processed every id in the list
    //a null idList deletes all features of the user
    public static boolean deleteFeaturesOfUser(UserObject userObj, List<Integer> idList) throws IOException {
        // success starts false and only a full count match below turns it true.
        boolean success = false;
        // Entries are tagged DELETE; a null result here means the caller passed no list at all.
        List<IntIdPostData> postList = createIntIdPostList(idList, APIVerb.DELETE);
        if (postList == null) {
            // A null list switches to the bulk delete of all the user's features; the result
            // counts as success when the first returned line contains "Success", and an empty
            // reply list makes get(0) throw IndexOutOfBoundsException.
            List<String> retList = deleteFeaturesOfUser(userObj);
            return retList.get(0).contains("Success");
        }
        // The null case has already returned, so from here postList is a list, possibly empty when
        // not connected.
        if (postList != null) {
            PutResponse response = postFeaturesOrExchanges(userObj, postList, "feature");
            int processCount = response == null ? -1 : response.processCount;
            // True only when the server reports processing exactly as many entries as ids were
            // given.
            success = processCount == idList.size();
        }
        return success;
    }

    /**
     * Removes every feature of the user in one DELETE and returns the server's lines of output.
     */
    public static List<String> deleteFeaturesOfUser(UserObject userObj) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();

        // No feature ids appear in the path; only domain, user and auth server identify what to
        // delete.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/deleteFeaturesOfUser/%s/%s/%s", encode(domain), encode(user), encode(authServer));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.DELETE);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getStringList();
    }

    //return true if the server processed every id in the list
    public static boolean addExchangesToUser(UserObject userObj, List<Integer> idList) throws IOException {
        // Same flow as addFeaturesToUser, sending "exchange" as the list type so the server
        // applies the ids to exchanges.
        boolean success = false;
        // Null idList gives null here and leaves success false.
        List<IntIdPostData> postList = createIntIdPostList(idList, APIVerb.PUT);
        if (postList != null) {
            PutResponse response = postFeaturesOrExchanges(userObj, postList, "exchange");
            // Null response becomes -1 and therefore a failure result.
            int processCount = response == null ? -1 : response.processCount;
            success = processCount == idList.size();
        }
        return success;
    }

    //return true if the server processed every id in the list
    //a null idList deletes all exchanges of the user
    public static boolean deleteExchangesOfUser(UserObject userObj, List<Integer> idList) throws IOException {
        // success starts false and only a full count match below turns it true.
        boolean success = false;
        // Null means no list was given and triggers the delete-all branch.
        List<IntIdPostData> postList = createIntIdPostList(idList, APIVerb.DELETE);
        if (postList == null) {
            // Bulk-deletes all exchanges; success is judged from the first returned line only, and
            // an empty reply throws IndexOutOfBoundsException.
            List<String> retList = deleteExchangesOfUser(userObj);
            return retList.get(0).contains("Success");
        }
        if (postList != null) {
            PutResponse response = postFeaturesOrExchanges(userObj, postList, "exchange");
            int processCount = response == null ? -1 : response.processCount;
            // Example: two ids with processCount 2 gives true; processCount 0 gives false.
            success = processCount == idList.size();
        }
        return success;
    }

    /**
     * Removes every exchange of the user with one DELETE and returns the server's output lines.
     */
    public static List<String> deleteExchangesOfUser(UserObject userObj) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();

        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/deleteExchangesOfUser/%s/%s/%s", encode(domain), encode(user), encode(authServer));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.DELETE);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getStringList();
    }

    /**
     * Null input returns null, which the delete callers read as "delete everything" and the add
     * callers as "do nothing".
     */
    public static List<IntIdPostData> createIntIdPostList(List<Integer> idList, APIVerb verb) {
        if (idList == null) return null;

        // When disconnected an empty list is returned instead of null, so callers still post and
        // get a null response, never the delete-all branch.
        if (!DataController.isConnected) {
            LogFile2.println("Not connected, so cannot createIntIdPostList()");
            return new ArrayList<>();
        }
        // Pre-sized to the id count; order and duplicates from idList are kept, one entry per id.
        List<IntIdPostData> postList = new ArrayList<>(idList.size());
        for (Integer id : idList) {
            IntIdPostData postData = new IntIdPostData(id, verb);
            postList.add(postData);
        }
        return postList;
    }

    /**
     * listType is placed in the path unencoded; callers here pass "feature" or "exchange".
     */
    public static PutResponse postFeaturesOrExchanges(UserObject userObj, List<IntIdPostData> postList, String listType) throws IOException {
        // postList.size() is read before any check, so a null list throws NullPointerException
        // here.
        LogFile2.println(postList.size() + " settings being sent to server.");
        // Disconnected returns null, which callers turn into processCount -1 and a false result.
        if (!DataController.isConnected) {
            LogFile2.println("Not connected, so cannot postRemoteIntIdList2()");
            return null;
        }

        // An empty list is never sent; the null return makes the batch callers report failure.
        if (postList.isEmpty()) return null;

        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();

        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/postFeaturesOrExchanges/%s/%s/%s/%s",
                encode(domain), encode(user), encode(authServer), listType);
        LogFile2.println("urlStr=" + urlStr);
        // Unlike most calls here, the connection is opened with authServer as the server name.
        SettingsServerConnection conn = getURLConnection(urlStr, authServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.POST);
        // Output must be enabled before the JSON body can be written, and the headers must be set
        // before putRemoteIntIdPostDataList writes it.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // Writes the list as the request body and parses the reply into a PutResponse whose
        // processCount the batch callers compare with their id count.
        return conn.putRemoteIntIdPostDataList(postList);
    }


    /**
     * Goes through the caching getUserId, so a UserObject with a stored id is validated without a
     * network call.
     */
    public static boolean isValidUser(UserObject userObj) {
        boolean retval = false;
        try {
            long id = getUserId(userObj);
            // Any id of 0 or above counts as valid; -1 means the server did not find the user.
            retval = id > -1;
        } catch (IOException ex) {
            // An IOException is logged and swallowed, so a network failure reads as "not a valid
            // user".
            LogFile2.printStackTrace(ex);
        }
        return retval;
    }

    /**
     * Unpacks the user's coordinates and forwards with the setting name, type and table flag.
     */
    public static String deleteSettingFromAuth(UserObject userObj, String sName, int sType, boolean use2017) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return deleteSettingFromAuth(ssServer, ssPort, user, domain, authServer, sName, sType, use2017);
    }

    public static String deleteSettingFromAuth(String ssServer, int ssPort, String user, String domain, String authServer, String sName, int sType, boolean use2017) throws IOException {
        // Segment order is domain, user, auth server, encoded setting name, numeric type and the
        // use2017 flag; e.g. type 3 with use2017 false ends with /3/false.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/deleteSettingFromAuth/%s/%s/%s/%s/%d/%b",
                encode(domain), encode(user), encode(authServer), encode(sName), sType, use2017);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.DELETE);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getString();
    }

    /**
     * The settings server and port are taken from the source user only; the destination
     * contributes just user, domain and auth server.
     */
    public static String copyAllFeatures(UserObject srcUserObj, UserObject destUserObj) throws IOException {
        String srcUser = srcUserObj.getUser();
        String srcDomain = srcUserObj.getDomain();
        String srcAuthServer = srcUserObj.getAuthServer();
        String ssServer = srcUserObj.getSSServer();
        int ssPort = srcUserObj.getSSPort();

        String destUser = destUserObj.getUser();
        String destDomain = destUserObj.getDomain();
        String destAuthServer = destUserObj.getAuthServer();
        return copyAllFeatures(ssServer, ssPort, srcUser, srcDomain, srcAuthServer, destUser, destDomain, destAuthServer);
    }

    public static String copyAllFeatures(String ssServer, int ssPort, String srcUser, String srcDomain, String srcAuthServer, String destUser, String destDomain, String destAuthServer) throws IOException {
        // Six encoded segments: the source triple of domain, user, auth server followed by the
        // destination triple in the same order.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/copyAllFeatures/%s/%s/%s/%s/%s/%s",
                encode(srcDomain), encode(srcUser), encode(srcAuthServer), encode(destDomain), encode(destUser), encode(destAuthServer));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getString();
    }

    /**
     * As in copyAllFeatures, the source user's settings server carries the request.
     */
    public static String copyAllExchanges(UserObject srcUserObj, UserObject destUserObj) throws IOException {
        String srcUser = srcUserObj.getUser();
        String srcDomain = srcUserObj.getDomain();
        String srcAuthServer = srcUserObj.getAuthServer();
        String ssServer = srcUserObj.getSSServer();
        int ssPort = srcUserObj.getSSPort();

        String destUser = destUserObj.getUser();
        String destDomain = destUserObj.getDomain();
        String destAuthServer = destUserObj.getAuthServer();
        return copyAllExchanges(ssServer, ssPort, srcUser, srcDomain, srcAuthServer, destUser, destDomain, destAuthServer);
    }

    public static String copyAllExchanges(String ssServer, int ssPort, String srcUser, String srcDomain, String srcAuthServer, String destUser, String destDomain, String destAuthServer) throws IOException {
        // Same six-segment layout as copyAllFeatures, under the copyAllExchanges path.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/copyAllExchanges/%s/%s/%s/%s/%s/%s",
                encode(srcDomain), encode(srcUser), encode(srcAuthServer), encode(destDomain), encode(destUser), encode(destAuthServer));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getString();
    }

    /**
     * Unpacks the user's coordinates and forwards with the setting name, type and flag.
     */
    public static APISettingsData getAPISettingsDataFromAuth(UserObject userObj, String sName, int sType, boolean uses2017) throws IOException {
        String srcUser = userObj.getUser();
        String srcDomain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return getAPISettingsDataFromAuth(ssServer, ssPort, srcUser, srcDomain, authServer, sName, sType, uses2017);
    }

    public static APISettingsData getAPISettingsDataFromAuth(String ssServer, int ssPort, String user, String domain, String authServer, String sName, int sType, boolean uses2017) throws IOException {
        // The flag uses %s here rather than %b; for a boolean both print true or false, so the
        // path looks the same.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/getAPISettingsDataFromAuth/%s/%s/%s/%s/%d/%s",
                encode(domain), encode(user), encode(authServer), encode(sName), sType, uses2017);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // The reply is parsed into a single APISettingsData.
        return conn.getAPISettingsData();
    }

    /**
     * Sets the caller's SettingsData user id and domain in place before converting it, so the
     * passed object is changed by this call.
     */
    public static void addSettingToAuth(UserObject userObj, SettingsData sd, boolean use2017) throws IOException {
        sd.setUserID(userObj.getUser());
        sd.setDomain(userObj.getDomain());
        APISettingsData asd = DataController.getAPISettingsDataFromSettingsData(sd, userObj.getAuthServer());
        addSettingToAuth(userObj, asd, use2017);
    }

    /**
     * Unpacks the user's coordinates and forwards with the already-built APISettingsData.
     */
    public static void addSettingToAuth(UserObject userObj, APISettingsData asd, boolean use2017) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        addSettingToAuth(ssServer, ssPort, user, domain, authServer, asd, use2017);
    }

    private static void addSettingToAuth(String ssServer, int ssPort, String user, String domain, String authServer, APISettingsData asd, boolean use2017) throws IOException {
        // The header is overwritten with this user's coordinates so the URL base, built from the
        // header, points at the user's own settings server.
        Header hdr = asd.getHeader();
        hdr.setUserName(user);
        hdr.setDomainName(domain);
        hdr.setAuthServer(authServer);
        hdr.setSettingsServer(ssServer);
        hdr.setSettingsServerPort(ssPort);
        // The flag is appended by concatenation rather than formatting, so the path ends with
        // /true or /false.
        String urlStr = String.format(DataController.getURLBaseString(hdr)) + "/admin/addSettingToAuth/" + use2017;
        LogFile2.println("urlStr=" + urlStr);
        // This connection is opened with the one-argument DataController overload, without a
        // server name.
        SettingsServerConnection conn = DataController.getURLConnection(urlStr);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        // Enables the request body and sets JSON headers; all of this must happen before
        // putRemoteSettingsData writes.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        LogFile2.println("HttpRequestData=" + conn.getRequestData());

        // Uncompressed data is zipped before sending; the header key is passed to the zip step,
        // and a new APISettingsData built from the same header carries the zipped blob.
        if (asd instanceof APISettingsDataUncompressed) {
            hdr = asd.getHeader();
            APISettingsData compressedSD = new APISettingsData(hdr);
            byte[] zippedData = SettingsData.getZippedData(hdr.toKey(), asd.getBlob());
            LogFile2.dumpByteArray(zippedData, "aaaa zippedData for sName=" + hdr.getPropertyName());
            compressedSD.setBlob(zippedData);
            // Only the local variable is reassigned, so the caller's uncompressed object is not
            // replaced; data that is already compressed is sent unchanged.
            asd = compressedSD;
        }
        // Sends the settings as the request body; the reply is not returned, so only a thrown
        // IOException signals failure to callers.
        conn.putRemoteSettingsData(asd);
    }

    //return true if the account is expired
    public static boolean isExpiredUser(UserObject userObj) throws IOException {
        // Unpacks the user's coordinates and forwards.
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return isExpiredUser(ssServer, ssPort, user, domain, authServer);
    }

    //return true if the account is expired
    public static boolean isExpiredUser(String ssServer, int ssPort, String user, String domain, String authServer) throws IOException {
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/isExpiredUser/%s/%s/%s", encode(domain), encode(user), encode(authServer));
        LogFile2.println("urlStr=" + urlStr);
        // The connection is opened with the auth server name, not the settings server, although
        // the URL still targets the settings server base.
        SettingsServerConnection conn = getURLConnection(urlStr, authServer);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // The body is parsed as a boolean; no request method is set.
        boolean retval = conn.getBoolean();
        return retval;
    }


    /**
     * Unpacks the user's coordinates and forwards with the table flag.
     */
    public static List<APISettingsData> getSettingsFromAuth(UserObject userObj, boolean use2017) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return getSettingsFromAuth(ssServer, ssPort, user, domain, authServer, use2017);
    }

    public static List<APISettingsData> getSettingsFromAuth(String ssServer, int ssPort, String user, String domain, String authServer, boolean use2017) throws IOException {
        // Read-only call; the flag is the last segment and the reply is parsed into a list of
        // APISettingsData.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/getSettingsFromAuth/%s/%s/%s/%b",
                encode(domain), encode(user), encode(authServer), use2017);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getAPISettingsDataList();
    }


    //return true if the server response reports success
    public static boolean searchAndReplaceInAuth(UserObject userObj, Map<String, String> map, boolean use2017) throws IOException {
        // Unpacks the user's coordinates and forwards the search-and-replace map unchanged.
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return searchAndReplaceInAuth(ssServer, ssPort, user, domain, authServer, map, use2017);
    }

    //return true if the server response reports success
    public static boolean searchAndReplaceInAuth(String ssServer, int ssPort, String user, String domain, String authServer, Map<String, String> srchReplMap, boolean use2017) throws IOException {
        // Each map key is a search string and its value the replacement, sent as the JSON body
        // rather than in the path.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/searchAndReplaceInAuth/%s/%s/%s/%b",
                encode(domain), encode(user), encode(authServer), use2017);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // The map is written as the body and the reply parsed into a PutResponse.
        PutResponse response = conn.putRemoteMap(srchReplMap);
        // True only when the response id contains "Success"; any other text yields false.
        return response.id.contains("Success");
    }

    //return true if the server response reports success
    public static boolean searchAndReplaceInSS(UserObject userObj, Map<String, String> map) throws IOException {
        // No auth server is read, since the settings-server variant does not use one.
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return searchAndReplaceInSS(ssServer, ssPort, user, domain, map);
    }

    //return true if the server response reports success
    public static boolean searchAndReplaceInSS(String ssServer, int ssPort, String user, String domain, Map<String, String> srchReplMap) throws IOException {
        // Only domain and user identify the target; unlike searchAndReplaceInAuth there is no auth
        // server or table flag in the path.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/searchAndReplaceInSS/%s/%s", encode(domain), encode(user));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // Sends the search-and-replace map as the body; success is judged from the response id as
        // in the auth variant.
        PutResponse response = conn.putRemoteMap(srchReplMap);
        return response.id.contains("Success");
    }

    //return a list of strings of the map for each entry in the Map is translated in the format "key - value"
    public static List<String> getStringListFromMap(Map<String, String> map) {
        // Always returns a list, never null; a null or empty map gives an empty list.
        ArrayList<String> retval = new ArrayList<>();
        if (map == null || map.isEmpty()) {
            //no op
        } else {
            // Order follows the map's key iteration; e.g. {"k1":"v1"} gives ["k1 - v1"], and a
            // null value is printed as null.
            map.keySet().forEach(key -> retval.add("" + key + " - " + map.get(key)));
        }
        return retval;
    }

    public static String copySettingsServerToSettingsServer(UserObject srcUserObj, UserObject destUserObj, String srchStr, String replStr, boolean doSearchAndReplace) throws IOException {
        // Only user and domain are taken from the source; the settings server and port come from
        // the destination user.
        String srcUser = srcUserObj.getUser();
        String srcDomain = srcUserObj.getDomain();

        String ssServer = destUserObj.getSSServer();
        int ssPort = destUserObj.getSSPort();
        String destUser = destUserObj.getUser();
        String destDomain = destUserObj.getDomain();

        return copySettingsServerToSettingsServer(ssServer, ssPort, srcUser, srcDomain, srchStr, destUser, destDomain, replStr, doSearchAndReplace);
    }

    //an empty search or replace string falls back to the source or destination user
    public static String copySettingsServerToSettingsServer(String ssServer, int ssPort, String srcUser, String srcDomain, String srchStr, String destUser, String destDomain, String replStr, boolean doSearchAndReplace) throws IOException {
        // A null or empty search string falls back to the source user name, e.g. srchStr "" and
        // srcUser "userA" search for "userA".
        String srchStr2 = (srchStr == null || srchStr.isEmpty()) ? srcUser : srchStr;
        // Likewise the replacement falls back to the destination user name, so a copy with no
        // strings rewrites the source name to the destination name.
        String replStr2 = (replStr == null || replStr.isEmpty()) ? destUser : replStr;
        // Path order is source domain, source user, search string, destination domain, destination
        // user, replacement, then the search-and-replace flag.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/copySettingsServerToSettingsServer/%s/%s/%s/%s/%s/%s/%b",
                encode(srcDomain), encode(srcUser), encode(srchStr2), encode(destDomain), encode(destUser), encode(replStr2), doSearchAndReplace);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // The reply is parsed into a PutResponse; no body is written, so the server does the copy
        // from the path values alone.
        PutResponse response = conn.getPutResponse();
        // Example: id containing "Success" and processCount 12 gives "Successful copy of 12
        // settings from userA to userB."; otherwise "ERROR copying from userA to userB.".
        String retval = response.id.contains("Success") ? "Successful copy of " + response.processCount + " settings" : "ERROR copying";
        retval += " from " + srcUser + " to " + destUser + ".";
        LogFile2.println(retval);
        return retval;
    }

    //Copy a users settings from SettingsServer to the 2017 settings data tables on AuthServer
    public static List<String> copySSToAuth2017(UserObject srcUserObj, UserObject destUserObj, String srchStr, String replStr, boolean doSearchAndReplace) throws IOException {
        // The settings server and port come from the source user; both users' auth servers are
        // passed on.
        String srcUser = srcUserObj.getUser();
        String srcDomain = srcUserObj.getDomain();
        String srcAuth = srcUserObj.getAuthServer();
        String ssServer = srcUserObj.getSSServer();
        int ssPort = srcUserObj.getSSPort();
        String destUser = destUserObj.getUser();
        String destDomain = destUserObj.getDomain();
        String destAuth = destUserObj.getAuthServer();
        return copySSToAuth2017(ssServer, ssPort, srcUser, srcDomain, srcAuth, srchStr, destUser, destDomain, destAuth, replStr, doSearchAndReplace);
    }

    //Copy a users settings from SettingsServer to the 2017 settings data tables on AuthServer
    public static List<String> copySSToAuth2017(String ssServer, int ssPort, String srcUser, String srcDomain, String srcAuth, String srchStr,
                                                String destUser, String destDomain, String destAuth, String replStr, boolean doSearchAndReplace) throws IOException {
        // Empty or null search and replace strings fall back to the source and destination user
        // names.
        String srchStr2 = (srchStr == null || srchStr.isEmpty()) ? srcUser : srchStr;
        String replStr2 = (replStr == null || replStr.isEmpty()) ? destUser : replStr;
        // Nine segments: source domain, user, auth, search string, then destination domain, user,
        // auth, replacement, and the flag.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/copySSToAuth2017/%s/%s/%s/%s/%s/%s/%s/%s/%b",
                encode(srcDomain), encode(srcUser), encode(srcAuth), encode(srchStr2), encode(destDomain), encode(destUser), encode(destAuth), encode(replStr2), doSearchAndReplace);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // The server's report lines are logged and returned as is.
        List<String> retval = conn.getStringList();
        LogFile2.println("retval=" + retval);
        return retval;
    }

    /**
     * The source user's settings server carries the request; use2017src selects the source table
     * set and is passed on unchanged.
     */
    public static List<String> copyAuthToAuth(UserObject srcUserObj, UserObject destUserObj, String srchStr, String replStr, boolean doSearchAndReplace, boolean use2017src) throws IOException {
        String srcUser = srcUserObj.getUser();
        String srcDomain = srcUserObj.getDomain();
        String srcAuth = srcUserObj.getAuthServer();
        String ssServer = srcUserObj.getSSServer();
        int ssPort = srcUserObj.getSSPort();
        String destUser = destUserObj.getUser();
        String destDomain = destUserObj.getDomain();
        String destAuth = destUserObj.getAuthServer();
        return copyAuthToAuth(ssServer, ssPort, srcUser, srcDomain, srcAuth, srchStr, destUser, destDomain, destAuth, replStr, doSearchAndReplace, use2017src);
    }

    //Copy a users settings from one AuthServer to another
    public static List<String> copyAuthToAuth(String ssServer, int ssPort, String srcUser, String srcDomain, String srcAuth, String srchStr, String destUser,
                                              String destDomain, String destAuth, String replStr, boolean doSearchAndReplace, boolean use2017src) throws IOException {
        // Same fallbacks as the other copy calls: the source user name as search text, the
        // destination user name as replacement.
        String srchStr2 = (srchStr == null || srchStr.isEmpty()) ? srcUser : srchStr;
        String replStr2 = (replStr == null || replStr.isEmpty()) ? destUser : replStr;
        // Ten segments, ending with two %b flags: doSearchAndReplace then use2017src.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/copyAuthToAuth/%s/%s/%s/%s/%s/%s/%s/%s/%b/%b",
                encode(srcDomain), encode(srcUser), encode(srcAuth), encode(srchStr2), encode(destDomain), encode(destUser), encode(destAuth), encode(replStr2), doSearchAndReplace, use2017src);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // The returned lines are the server's own report and are only logged here.
        List<String> retval = conn.getStringList();
        LogFile2.println("retval=" + retval);
        return retval;
    }

    /**
     * Here the settings server and port come from the destination user, because the copy writes
     * into that user's settings server.
     */
    public static String copyAuthToSS(UserObject srcUserObj, UserObject destUserObj, String srchStr, String replStr, boolean doSearchAndReplace, boolean use2017src) throws IOException {
        String srcUser = srcUserObj.getUser();
        String srcDomain = srcUserObj.getDomain();
        String srcAuth = srcUserObj.getAuthServer();
        String ssServer = destUserObj.getSSServer();
        int ssPort = destUserObj.getSSPort();
        String destUser = destUserObj.getUser();
        String destDomain = destUserObj.getDomain();
        String destAuth = destUserObj.getAuthServer();
        return copyAuthToSS(ssServer, ssPort, srcUser, srcDomain, srcAuth, srchStr, destUser, destDomain, destAuth, replStr, doSearchAndReplace, use2017src);
    }

    public static String copyAuthToSS(String ssServer, int ssPort, String srcUser, String srcDomain, String srcAuth, String srchStr,
                                      String destUser, String destDomain, String destAuth, String replStr,
                                      boolean doSearchAndReplace, boolean use2017src) throws IOException {
        // Null or empty strings fall back to the source and destination user names.
        String srchStr2 = (srchStr == null || srchStr.isEmpty()) ? srcUser : srchStr;
        String replStr2 = (replStr == null || replStr.isEmpty()) ? destUser : replStr;
        // Same ten-segment layout as copyAuthToAuth under the copyAuthToSS path.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/copyAuthToSS/%s/%s/%s/%s/%s/%s/%s/%s/%b/%b",
                encode(srcDomain), encode(srcUser), encode(srcAuth), encode(srchStr2), encode(destDomain), encode(destUser),
                encode(destAuth), encode(replStr2), doSearchAndReplace, use2017src);
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        PutResponse response = conn.getPutResponse();
        // Example: a success reply with processCount 5 gives "Successful copy of 5 settings."; any
        // other id gives the bare text "ERROR".
        return response.id.contains("Success") ? "Successful copy of " + response.processCount + " settings." : "ERROR";
    }

    public static List<AuthServer> getSettingsServerList() throws IOException {
        // Takes no user; the target server and port come from the VM options, so the result
        // depends only on that configuration.
        String ssName = SettingsDataVMOptions.getSettingsServerIP();
        String urlStr = getURLBaseString(ssName, SettingsDataVMOptions.getSettingsServerPort()) + "/admin/getSettingsServerList";
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssName);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // The reply is parsed into AuthServer entries even though these describe settings servers.
        return conn.getAuthServerList();
    }

    /**
     * Same request as getSettingsServerList apart from the getAuthServerList path segment.
     */
    public static List<AuthServer> getAuthServerList() throws IOException {
        String ssName = SettingsDataVMOptions.getSettingsServerIP();
        String urlStr = getURLBaseString(ssName, SettingsDataVMOptions.getSettingsServerPort()) + "/admin/getAuthServerList";
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssName);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getAuthServerList();
    }

    /**
     * Lists production restore servers from the configured settings server.
     */
    public static List<AuthServer> getProdRestoreServerList() throws IOException {
        String ssName = SettingsDataVMOptions.getSettingsServerIP();
        String urlStr = getURLBaseString(ssName, SettingsDataVMOptions.getSettingsServerPort()) + "/admin/getProdRestoreServerList";
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssName);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getAuthServerList();
    }

    /**
     * Lists beta restore servers from the configured settings server.
     */
    public static List<AuthServer> getBetaRestoreServerList() throws IOException {
        String ssName = SettingsDataVMOptions.getSettingsServerIP();
        String urlStr = getURLBaseString(ssName, SettingsDataVMOptions.getSettingsServerPort()) + "/admin/getBetaRestoreServerList";
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssName);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        return conn.getAuthServerList();
    }

    /**
     * Exceptions of any kind are caught, and the input name is returned so callers always get a
     * showable string.
     */
    public static String getBetaSSDisplayName(String ssName) {
        try {
            // The base comes from DataController's no-argument overload, while the connection is
            // opened for ssName itself.
            String urlStr = String.format(DataController.getURLBaseString() + "/admin/getBetaSSDisplayName/%s", encode(ssName));
            LogFile2.println("urlStr=" + urlStr);
            SettingsServerConnection conn = getURLConnection(urlStr, ssName);
            LogFile2.println("HttpRequestData=" + conn.getRequestData());
            String retval = conn.getString();
            LogFile2.println("ssServer=" + ssName + ", retval=" + retval);
            return retval;
        } catch (Exception ex) {
            LogFile2.printStackTrace(ex);
            return ssName;
        }
    }

    /**
     * Same request shape as getBetaSSDisplayName, but on failure it returns "UNKNOWN" rather than
     * echoing the input.
     */
    public static String getProdSSDisplayName(String ssServer) {
        try {

            String urlStr = String.format(DataController.getURLBaseString() + "/admin/getProdSSDisplayName/%s", encode(ssServer));
            LogFile2.println("urlStr=" + urlStr);
            SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
            LogFile2.println("HttpRequestData=" + conn.getRequestData());
            String retval = conn.getString();
            LogFile2.println("ssServer=" + ssServer + ", retval=" + retval);
            return retval;
        } catch (Exception ex) {
            LogFile2.printStackTrace(ex);
            return "UNKNOWN";
        }
    }

    //keys have the form "name:::type"
    private static SettingsCollection[] createSettingsCollectionArray(LinkedHashMap<String, byte[]> map, String user, String domain) {
        // The initialiser fills each slot for this user and domain before any entry is added,
        // since add is later called on slots picked by type.
        SettingsCollection[] retval = new SettingsCollection[49];
        SettingsDataUtil.initializeSettingsCollectionArray(retval, domain, user);
        Set<String> keySet = map.keySet();
        // Each entry has its own try block, so one unreadable or malformed entry is logged and
        // skipped without losing the rest.
        keySet.forEach(key -> {
            try {
                // The full key is passed to the unzip step along with the bytes; a null result
                // skips the entry.
                byte[] decompressedData = SettingsData.getUnzippedData(key, map.get(key));
                if (decompressedData != null) {
                    // Keys lacking the separator are ignored silently.
                    if (key.contains(":::")) {
                        Properties props = SettingsData.createProperties(decompressedData);
                        // Splits at the first separator: e.g. "Chart:::7" gives name "Chart" and
                        // type 7.
                        int index = key.indexOf(":::");
                        String name = key.substring(0, index);
                        String typeStr = key.substring(index + 3, key.length());
                        // A non-numeric type throws NumberFormatException, which the catch logs
                        // and skips.
                        int type = Integer.parseInt(typeStr);
                        SettingsData sd = new SettingsData(type, name, false);
                        sd.setProperties(props);
                        // The parsed type is used directly as the array index, so a type outside
                        // the array's range throws, is caught, and the entry is dropped.
                        retval[type].add(sd);
                    }
                }
            } catch (Exception ex) {
                LogFile2.printStackTrace(ex);
            }
        });
        return retval;
    }

    /**
     * Unlike the list-returning getSettingsFromAuth, this overload takes a settings type and never
     * throws IOException to its caller.
     */
    public static SettingsCollection[] getSettingsFromAuth(UserObject userObj, int settingsType, boolean use2017) {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String authServer = userObj.getAuthServer();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return getSettingsFromAuth(ssServer, ssPort, user, domain, authServer, settingsType, use2017);
    }

    public static SettingsCollection[] getSettingsFromAuth(String ssServer, int ssPort, String user, String domain, String authServer, int settingsType, boolean use2017) {
        // null is only a placeholder; both paths below assign a non-null array.
        SettingsCollection[] retval = null;
        try {
            String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/getSettingsFromAuthInBytes/%s/%s/%s/%d/%b",
                    encode(domain), encode(user), encode(authServer), settingsType, use2017);
            LogFile2.println("urlStr=" + urlStr);
            SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
            LogFile2.println("HttpRequestData=" + conn.getRequestData());
            // LinkedHashMap keeps the server's entry order, so settings are added to each
            // collection in that order.
            LinkedHashMap<String, byte[]> map = conn.getSettingsCollectionMap();
            retval = createSettingsCollectionArray(map, user, domain);
        } catch (IOException ex) {
            LogFile2.printStackTrace(ex);
            // On IOException callers get an empty array of length 0, not null; other runtime
            // exceptions still propagate.
            retval = new SettingsCollection[0];
        }
        return retval;
    }

    /**
     * Fallback server built from the VM options; it carries the label
     * "DEFAULT_SETTINGS_SERVER_IP".
     */
    private static AuthServer makeUpAuthServer() {
        return new AuthServer(SettingsDataVMOptions.getSettingsServerIP(),
                SettingsDataVMOptions.getSettingsServerPort(), false, "DEFAULT_SETTINGS_SERVER_IP");
    }

    /**
     * Any failure, including parsing, is logged with a hint and replaced by the made-up server, so
     * callers always receive a non-null AuthServer.
     */
    public static AuthServer getDefaultProdSettingsServer() {
        try {
            String urlStr = DataController.getURLBaseString() + "/admin/getDefaultProdSettingsServer";
            LogFile2.println("urlStr=" + urlStr);
            // The connection is opened for the configured settings server name, while the URL base
            // comes from DataController's default.
            SettingsServerConnection conn = getURLConnection(urlStr, SettingsDataVMOptions.getSettingsServerIP());
            LogFile2.println("HttpRequestData=" + conn.getRequestData());
            AuthServer retval = conn.getAuthServer();
            LogFile2.println("retval=" + retval);
            return retval;
        } catch (Exception ex) {
            LogFile2.println("Check this file on the server: settingsServerList.values");
            LogFile2.printStackTrace(ex);
            return makeUpAuthServer();
        }
    }

    /**
     * Same request and fallback as getDefaultProdSettingsServer, with the beta path and no extra
     * hint in the log.
     */
    public static AuthServer getDefaultBetaSettingsServer() {
        try {
            String urlStr = DataController.getURLBaseString() + "/admin/getDefaultBetaSettingsServer";
            LogFile2.println("urlStr=" + urlStr);
            SettingsServerConnection conn = getURLConnection(urlStr, SettingsDataVMOptions.getSettingsServerIP());
            LogFile2.println("HttpRequestData=" + conn.getRequestData());
            AuthServer retval = conn.getAuthServer();
            LogFile2.println("retval=" + retval);
            return retval;
        } catch (Exception ex) {
            LogFile2.printStackTrace(ex);
            return makeUpAuthServer();
        }
    }

    /**
     * Same pattern again for the test-tick default; a failed request returns the server built from
     * the VM options.
     */
    public static AuthServer getDefaultTestTickSettingsServer() {
        try {
            String urlStr = DataController.getURLBaseString() + "/admin/getDefaultTestTickSettingsServer";
            LogFile2.println("urlStr=" + urlStr);
            SettingsServerConnection conn = getURLConnection(urlStr, SettingsDataVMOptions.getSettingsServerIP());
            LogFile2.println("HttpRequestData=" + conn.getRequestData());
            AuthServer retval = conn.getAuthServer();
            LogFile2.println("retval=" + retval);
            return retval;
        } catch (Exception ex) {
            LogFile2.printStackTrace(ex);
            return makeUpAuthServer();
        }
    }

    /**
     * Only user, domain and settings server are needed; no auth server is read.
     */
    public static List<String> copy75SettingsTo2017Tables(UserObject userObj) throws IOException {
        String user = userObj.getUser();
        String domain = userObj.getDomain();
        String ssServer = userObj.getSSServer();
        int ssPort = userObj.getSSPort();
        return copy75SettingsTo2017Tables(ssServer, ssPort, user, domain);
    }

    public static List<String> copy75SettingsTo2017Tables(String ssServer, int ssPort, String user, String domain) throws IOException {
        // PUT with just domain and user in the path; the server copies that user's settings into
        // the 2017 tables.
        String urlStr = String.format(getURLBaseString(ssServer, ssPort) + "/admin/copy75SettingsTo2017Tables/%s/%s",
                encode(domain), encode(user));
        LogFile2.println("urlStr=" + urlStr);
        SettingsServerConnection conn = getURLConnection(urlStr, ssServer);
        conn.setRequestMethod(SettingsServerConnection.MethodType.PUT);
        LogFile2.println("HttpRequestData=" + conn.getRequestData());
        // Returns the server's report lines after logging them.
        List<String> retval = conn.getStringList();
        LogFile2.println("retval=" + retval);
        return retval;
    }
}
