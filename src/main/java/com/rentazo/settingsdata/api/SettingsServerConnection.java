package com.rentazo.settingsdata.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.rentazo.microservice.db.AuthServer;
import com.rentazo.neovestworld.APIPostSettingsData;
import com.rentazo.neovestworld.APISettingsData;
import com.rentazo.neovestworld.IntIdPostData;
import com.rentazo.neovestworld.api.Header;
import com.rentazo.neovestworld.api.PutResponse;
import com.rentazo.neovestworld.api.RestorePoint;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One request to the settings server's REST interface, and the reading of its JSON answer. The
 * request is made as the caller set it up (method, properties, output) when one of the get or put
 * methods runs; a subclass carries it: directly over HTTP, or forwarded through the market data
 * server (the SS bridge).
 */
public abstract class SettingsServerConnection {

    public enum MethodType {
        GET, PUT, POST, DELETE
    }

    protected static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    protected String urlStr;
    protected final String authServer;
    protected MethodType method = MethodType.GET;
    protected boolean doOutput = false;
    protected final Map<String, String> requestProperties = new LinkedHashMap<String, String>();

    protected SettingsServerConnection(String urlStr, String authServer) {
        this.urlStr = urlStr;
        this.authServer = authServer;
    }

    /**
     * Makes the request with the given body (null for none) and answers the response body.
     *
     * @throws IOException when the request fails or the server answers an error status
     */
    protected abstract byte[] execute(byte[] body) throws IOException;

    /** The settings server the requests reach, as shown to people. */
    public abstract String getSettingsServerIP();

    public void setRequestMethod(MethodType method) {
        this.method = method;
    }

    public void setDoOutput(boolean doOutput) {
        this.doOutput = doOutput;
    }

    public void setRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    /** The request as it will be made, for the log. */
    public String getRequestData() {
        return method + " " + urlStr + " authServer=" + authServer + " " + requestProperties;
    }

    public void deleteRemoteSettings(String deleteUrlStr) throws IOException {
        deleteRemoteSettings(deleteUrlStr, false);
    }

    /**
     * Deletes what the URL names; with restore, the server restores the user's older settings, as
     * the URL's restore parameter tells it (set here from restore, or added when restore is true).
     */
    public void deleteRemoteSettings(String deleteUrlStr, boolean restore) throws IOException {
        urlStr = deleteUrlStr.contains("restore=") ? deleteUrlStr.replaceFirst("restore=[^&]*", "restore=" + restore)
                : restore ? deleteUrlStr + (deleteUrlStr.contains("?") ? "&" : "?") + "restore=true" : deleteUrlStr;
        setRequestMethod(MethodType.DELETE);
        execute(null);
    }

    public APISettingsData getAPISettingsData() throws IOException {
        return read(execute(null), new TypeReference<APISettingsData>() {});
    }

    public List<APISettingsData> getAPISettingsDataList() throws IOException {
        return read(execute(null), new TypeReference<List<APISettingsData>>() {});
    }

    public Header[] getHeaderArray() throws IOException {
        return read(execute(null), new TypeReference<Header[]>() {});
    }

    public List<RestorePoint> getRestorePoints() throws IOException {
        return read(execute(null), new TypeReference<List<RestorePoint>>() {});
    }

    public List<String> getStringList() throws IOException {
        return read(execute(null), new TypeReference<List<String>>() {});
    }

    public List<Integer> getIntegerList() throws IOException {
        return read(execute(null), new TypeReference<List<Integer>>() {});
    }

    public Map<String, String> getStringStringMap() throws IOException {
        return read(execute(null), new TypeReference<Map<String, String>>() {});
    }

    /** The settings of a user as the server packs them: zipped bytes by "name:::type". */
    public LinkedHashMap<String, byte[]> getSettingsCollectionMap() throws IOException {
        return read(execute(null), new TypeReference<LinkedHashMap<String, byte[]>>() {});
    }

    public AuthServer getAuthServer() throws IOException {
        return read(execute(null), new TypeReference<AuthServer>() {});
    }

    public List<AuthServer> getAuthServerList() throws IOException {
        return read(execute(null), new TypeReference<List<AuthServer>>() {});
    }

    public PutResponse getPutResponse() throws IOException {
        return read(execute(null), new TypeReference<PutResponse>() {});
    }

    /** The answer as text. */
    public String getString() throws IOException {
        return new String(execute(null), StandardCharsets.UTF_8);
    }

    public boolean getBoolean() throws IOException {
        return Boolean.parseBoolean(getString().trim());
    }

    public long getLong() throws IOException {
        try {
            return Long.parseLong(getString().trim());
        } catch (NumberFormatException e) {
            throw new IOException("Not a number from " + urlStr, e);
        }
    }

    public PutResponse putRemoteSettingsData(APISettingsData settingsData) throws IOException {
        return put(settingsData);
    }

    public PutResponse putRemoteEntireList(List<APIPostSettingsData> postList) throws IOException {
        return put(postList);
    }

    public PutResponse putRemoteIntIdPostDataList(List<IntIdPostData> postList) throws IOException {
        return put(postList);
    }

    public PutResponse putRemoteMap(Map<String, String> map) throws IOException {
        return put(map);
    }

    /**
     * Sends the object as JSON with the method set up (PUT unless the caller chose another) and
     * reads the server's put response; an empty answer gives null.
     */
    private PutResponse put(Object body) throws IOException {
        if (method == MethodType.GET) {
            method = MethodType.PUT;
        }
        doOutput = true;
        requestProperties.putIfAbsent("Content-Type", "application/json");
        byte[] answer = execute(MAPPER.writeValueAsBytes(body));
        return answer.length == 0 ? null : read(answer, new TypeReference<PutResponse>() {});
    }

    /** An empty answer reads as null. */
    private <T> T read(byte[] answer, TypeReference<T> type) throws IOException {
        if (answer == null || answer.length == 0) {
            return null;
        }
        return MAPPER.readValue(answer, type);
    }
}
