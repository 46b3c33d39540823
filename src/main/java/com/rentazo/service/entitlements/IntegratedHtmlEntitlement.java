/*
 * Holds the configuration of an HTML-based entitlement on top of the base entitlement fields:
 * titles, an SVG icon, allowed and tokened URL lists, per-direction message bus permissions, cycle
 * channels, internal API grants and which auth token type applies. The icon is built lazily:
 * getSvgFile calls createSVGFile, which resolves a directory under the startup directory, falls
 * back to a bundled or built-in icon when none was given, and writes the file when it is missing
 * or its content differs. Message bus permissions need two steps, setMessageBusAccessList then
 * setMessageBusAccess, which turns the raw list into the map the isMessageBusAllowed methods
 * query. A second constructor derives a child entitlement that shares the parent's collections.
 * All logging goes through StringOut, and debug lines are gated by TPP_DEBUG_LEVEL.
 */
package com.rentazo.service.entitlements;

import com.google.common.base.Strings;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * Contains the data for third party entitlements.
 */
public class IntegratedHtmlEntitlement extends Entitlement implements RestEntitlementConstants, Serializable {
    private static final long serialVersionUID = -1L;

    /**
     * The child constructor fills this with the child id rather than copying the parent's title.
     */
    private String title;

    private String shortTitle;

    /**
     * createSVGFile replaces a null or empty value with a bundled resource or a built-in default
     * before writing it to svgFile.
     */
    private String iconSVG;  // SVG icon markup

    /**
     * Set lazily by getSvgFile on first use; it stays null while the icon directory cannot be
     * created, so each later call tries again.
     */
    private File svgFile; //  where the icon is saved locally.

    private boolean isOAuthTokenNotRequired = false;

    /**
     * Legacy JWT flag, set via setLegacyJwtAuthToken; it has no effect by itself, since
     * isJwtAuthToken and isPingAuthToken also require the rentazoService flag.
     */
    protected boolean isJwtAuthToken = false;
    /**
     * Mongo JWT flag, set via setMongoJwtAuthToken and ORed with the legacy flag by
     * isJwtAuthToken.
     */
    protected boolean jwtAuthToken = false;

    private boolean allowChildWindow = true;

    /**
     * Maps a bus name to its per-direction permissions; setMessageBusAccess builds it from
     * messageBusAccess, and the isMessageBusAllowed methods query it.
     */
    private Map<String, MessagingBusAllows> allowedMessageBus = new HashMap<>();
    
    /**
     * getCyleChannels lists this channel ahead of cycleChannels, and isCycleChannelAllowed matches
     * it first.
     */
    private String privateCycleChannel;
    private List<String> cycleChannels;
    
    private String featureType;

    private List<String> allowedUrlContent; //list of allowed urls

    /**
     * getTokenedUrlsStringList returns a trimmed copy of this list without blank entries.
     */
    private List<String> tokenedUrls;

    /**
     * Raw per-bus entries, read only when setMessageBusAccess converts them into
     * allowedMessageBus.
     */
    private List<MessageBusAccess> messageBusAccess;

    /**
     * getAllowedMDRead and its siblings match these entries exactly and case-sensitively.
     */
    private List<String> internalApiAccess; // granted internal API access, e.g. "MD Read", "OE Read", "OE Write"

    public IntegratedHtmlEntitlement() {
    }

    /**
     * Derives a child: id, entitlementId, entitlementName and description get a "child_" prefix (a
     * null parent id gives "child_null"), title and url come from the arguments, and type becomes
     * "child". The lists and the message-bus map are assigned by reference, so a change made
     * through either object shows in both; shortTitle, featureType and messageBusAccess keep their
     * defaults.
     */
    public IntegratedHtmlEntitlement(IntegratedHtmlEntitlement entitlement, String childId, String childUrl) {
        id = "child_" + entitlement.getId();
        entitlementId = "child_" + entitlement.getEntitlementId();
        entitlementName = "child_" + entitlement.getEntitlementName();
        title = childId;
        description = "child_" + entitlement.getDescription();
        url = childUrl;
        type = "child";
        oAuthId = entitlement.getOAuthId();
        isOAuthTokenNotRequired = entitlement.isOAuthTokenNotRequired();
        rentazoService = entitlement.isRentazoService();
        isJwtAuthToken = entitlement.isJwtAuthToken();
        // Both flags take the parent's combined isJwtAuthToken(), which is already false whenever
        // the parent is not a Rentazo service.
        jwtAuthToken = entitlement.isJwtAuthToken();
        allowedUrlContent = entitlement.getAllowedUrlList();
        tokenedUrls = entitlement.getTokenedUrlsList();
        allowedMessageBus = entitlement.getAllowedMessageBus();
        allowChildWindow = entitlement.isAllowChild();
        whereAllowed = entitlement.whereAllowed;
        privateCycleChannel = entitlement.privateCycleChannel;
        cycleChannels = entitlement.cycleChannels;
        iconSVG = entitlement.getSvgIconStr();
        // Calling getSvgFile on the parent may create the parent's icon file here, so the child
        // points to the same file, which is named after the parent's entitlementId.
        svgFile = entitlement.getSvgFile();
        internalApiAccess = entitlement.getApiAccessList();
    }

    @Override
    public String toString() {
        return "IntegratedHtmlEntitlement [entitlementId=" + entitlementId + ", title=" + title + ", isRentazoService=" + rentazoService + ", isJwtAuthToken=" + isJwtAuthToken + "]";
    }

    /**
     * Call after setMessageBusAccessList; without a list this returns with no change. Entries are
     * added to those already in the map, and a later entry with the same bus name replaces an
     * earlier one.
     */
    public void setMessageBusAccess(){
        if (messageBusAccess==null || messageBusAccess.isEmpty()) 
            return;
        for (MessageBusAccess busAccessNode : messageBusAccess) {
            String busName = busAccessNode.getBusName();
            boolean htmlToJava = busAccessNode.getHtmlToJava();
            boolean javaToHtml = busAccessNode.getJavaToHtml();
            // Recreates the map if it was set to null, so the put below cannot fail.
            if (allowedMessageBus==null)
                allowedMessageBus = new HashMap<String, MessagingBusAllows>();
            allowedMessageBus.put(busName, new MessagingBusAllows(htmlToJava, javaToHtml));
        }
    }
    
    protected void setMessageBusAccessList(List<MessageBusAccess> messageBusAccessList){
        messageBusAccess = messageBusAccessList;
    }

    /* create a directory: <startup directory>/integrated/htmlIcon */
    private File getDirectory() {
        // The child path starts with a slash, but File(parent, child) still resolves it under the
        // startup directory.
        File htmlIcon = new File(HomeDirectoryUtil.findStartupDirectory(), "/integrated/htmlIcon");
        boolean directoryExists = htmlIcon.exists();
        if (!directoryExists) {
            try {
                // mkdirs also creates missing parents and returns false on failure; a thrown
                // exception leaves directoryExists false as well, so the method returns null.
                directoryExists = htmlIcon.mkdirs();
            } catch (Exception e) {
                printException(e);
            }
            if (directoryExists) {
                printLogMsg("Created directory: " + htmlIcon.getAbsolutePath());
            } else {
                printLogMsg("Failed to create directory: " + htmlIcon.getAbsolutePath());
                // createSVGFile treats null as "no directory" and gives up.
                htmlIcon = null;
            }
        } else {
            // Logged each time createSVGFile runs, because the directory is looked up again on
            // every call.
            printLogMsg("Directory already exists: " + htmlIcon.getAbsolutePath());
        }
        return htmlIcon;
    }

    /**
     * Creates the svg file using the entitlementId as the file name.
     */
    public void setSVGFile() {
        this.svgFile = createSVGFile();
    }
    /**
     * The file is named entitlementId plus ".svg", so a null entitlementId gives "null.svg".
     * Returns null only when the directory is unavailable; otherwise the file is returned even if
     * a write or read failed, with the failure logged.
     */
    protected File createSVGFile() {
        File htmlIcon = getDirectory();
        if (htmlIcon == null) {
            printLogMsg("Cannot create SVG file without the directory.");
            return null;
        }

        File destFile = new File(htmlIcon, entitlementId + ".svg");

        // create the svg string if our tpp didn't provide any.
        if (iconSVG == null || iconSVG.isEmpty()) {
            // saveDefaultHTMLIcon fails only when the bundled resource is missing or unreadable;
            // the built-in string then keeps iconSVG non-empty before it is written.
            if (!saveDefaultHTMLIcon()) {
                // should never get here.
                setSvgIconStr();
            }
        }

        //------- check if data changed (svg icon string) and if so then update the file -------
        if (!destFile.exists()) {
            //  file doesn't exists create the file.
            writeToFile(destFile);
        } else {
            // file does exists... now check the data within the file. maybe we already have this data.
            try {
                // A read failure is logged and the existing file is returned unchanged.
                String fileData = FileUtils.readFileToString(destFile, StandardCharsets.UTF_8);
                // The comparison ignores case, so markup that differs from the file only in letter
                // case, such as "<SVG" against "<svg", does not trigger a rewrite.
                if (!fileData.equalsIgnoreCase(iconSVG)) {
                    // we have changes update the file.
                    writeToFile(destFile);
                }
            } catch (IOException e) {
                printException(e);
            }
        }
        //----------------------------------------------------------------------------------------
        return destFile;
    }
    /**
     * get default file for tpp html icon
     */
    private boolean saveDefaultHTMLIcon() {
        // Absolute resource path, resolved from the classpath root rather than this class's
        // package.
        String path = "/com/rentazo/fa/resources/images/SVG/windowicons/thirdParty/tppdefault.svg";
        URL colorURL = IntegratedHtmlEntitlement.class.getResource(path);
        if (colorURL != null) {
            try (InputStream in = colorURL.openStream()) {
                // Lines are rejoined with "\n", so CRLF endings become LF and a trailing line
                // break is dropped; the file written later holds this normalized text.
                iconSVG = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .lines().collect(Collectors.joining("\n"));
                // true only after a full read; an IOException falls through to the false result
                // below.
                return true;
            } catch (IOException e) {
                //this should never trigger
            }
        }
        return false;
    }
                        
    private void writeToFile(File destFile) {
        // FileOutputStream truncates an existing file, so the new markup replaces the old content
        // instead of being appended.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(destFile), StandardCharsets.UTF_8))) {
            bw.write(iconSVG);
        } catch (IOException ex) {
            printException(ex);
        }
    }

    public URI getSvgUri() {
        // Goes through getSvgFile so the file is created on first use; the result is null when no
        // directory could be made.
        return (getSvgFile() == null) ? null : this.svgFile.toURI();
    }

    public URL getSvgUrl() {
        URL retURL = null;

        try {
            // The result is null when no file exists or when the URL conversion fails, and that
            // failure is logged.
            retURL = (getSvgFile() == null) ? null : this.svgFile.toURI().toURL();
        } catch (MalformedURLException e) {
            printException(e);
        }
        return retURL;
    }

    public File getSvgFile() {
        // The file is built on the first call; a null result is not stored as a value, so later
        // calls retry creation.
        if (this.svgFile == null) {
            this.svgFile = createSVGFile();
        }
        return svgFile;
    }

    public String getTitle() {
        return title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getDescription() {
        return this.description;
    }

    public String getHtmlType() {
        // Unlike getType, this treats an empty string as missing and stores "unknown" back into
        // type. Example: with type "", getType returns "" until this runs, and "unknown" after it.
        if (Strings.isNullOrEmpty(this.type)) {
            this.type = "unknown";
        }
        return this.type.toLowerCase();
    }

    public List<String> getAllowedUrlList() {
        return allowedUrlContent;
    }

    public List<String> getTokenedUrlsList() {
        return tokenedUrls;
    }

    public String[] getAllowedUrlStringList() {
        // Logs and returns an empty array for a null or empty list, never null.
        if (allowedUrlContent == null || allowedUrlContent.isEmpty()) {
            printLogMsg("Allowed URLs are null or empty for entitlement: " + entitlementId);
            return new String[0];
        }
        // Trims each URL and drops blank entries, e.g. [" a ", "", "  "] gives ["a"]; the stored
        // list is left unchanged.
        return allowedUrlContent.stream().map(strimUrl -> strimUrl.trim()).filter(strimUrl -> !strimUrl.isEmpty()).collect(Collectors.toList()).toArray(new String[0]);

    }

    public String[] getTokenedUrlsStringList() {
        if (tokenedUrls == null || tokenedUrls.isEmpty()) {
            printLogMsg("Allowed URLs are null or empty for entitlement: " + entitlementId);
            return new String[0];
        }
        // Same trimming and filtering as getAllowedUrlStringList.
        return tokenedUrls.stream().map(strimUrl -> strimUrl.trim()).filter(strimUrl -> !strimUrl.isEmpty()).collect(Collectors.toList()).toArray(new String[0]);

    }

    public boolean isOAuthTokenNotRequired() {
        return isOAuthTokenNotRequired;
    }

    public boolean isAllowChild() {
        return allowChildWindow;
    }

    public String getPrivateCyleChannel() {
        return privateCycleChannel;
    }

    public List<String> getCyleChannels() {
        // A private channel always produces a new list with that channel first; with no shared
        // channels, it is the only entry.
        if (privateCycleChannel!=null && (cycleChannels==null || cycleChannels.isEmpty())){
            List<String> allChannels = new ArrayList<String>();
            allChannels.add(privateCycleChannel);
            return allChannels;
        }
        else if (privateCycleChannel!=null && (cycleChannels!=null || !cycleChannels.isEmpty())){
            List<String> allChannels = new ArrayList<String>();
            allChannels.add(privateCycleChannel);
            allChannels.addAll(cycleChannels);
            return allChannels;
        }
        // With no private channel, the field itself is returned; it may be null, and changes to it
        // alter this entitlement.
        return cycleChannels;
    }
    
    public boolean hasCycleChannels(){
        // True with a private channel even when cycleChannels is null or empty.
        return (privateCycleChannel!=null || (cycleChannels!=null && !cycleChannels.isEmpty()));
    }
    
    /**
     * Case-insensitive match, first against the private channel and then each shared one; a null
     * channel matches nothing, since equalsIgnoreCase(null) is false.
     */
    public boolean isCycleChannelAllowed(String channel) {
        if (privateCycleChannel!=null && privateCycleChannel.equalsIgnoreCase(channel))
            return true;
        if (cycleChannels==null)
            return false;
        for (String cycleChannel : cycleChannels) {
            if (cycleChannel.equalsIgnoreCase(channel))
                return true;
        }
        return false;
    }

    public boolean isJwtAuthToken() {
        // JWT applies only to Rentazo services, and either the legacy flag or the Mongo flag is
        // enough. Every non-Rentazo entitlement returns false here and from isPingAuthToken().
        return (this.rentazoService && (this.isJwtAuthToken || this.jwtAuthToken));
    }

    /**
     * Example: rentazoService true with both flags false gives Ping, and setting either flag
     * switches to JWT.
     */
    public boolean isPingAuthToken() {
        // Ping is the opposite of JWT, but only within Rentazo services.
        return (this.rentazoService && !this.isJwtAuthToken && !this.jwtAuthToken);
    }

    /**
     * Gets the SVG icon string.
     *
     * @return SVG stream as an String
     */
    public String getSvgIconStr() {
        return this.iconSVG;
    }

    /*sets the hardcoded default entitlement icon.*/
    private void setSvgIconStr() {
        // Built-in fallback icon, used by setSvgIconStr(String) on null or empty input and by
        // createSVGFile when the bundled resource cannot be read.
        this.iconSVG = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<!-- Generator: Adobe Illustrator 16.0.4, SVG Export Plug-In . SVG Version: 6.00 Build 0)  -->\r\n<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\r\n<svg version=\"1.1\" id=\"Layer_1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" x=\"0px\" y=\"0px\"\r\n\t width=\"720px\" height=\"720px\" viewBox=\"0 0 720 720\" enable-background=\"new 0 0 720 720\" xml:space=\"preserve\">\r\n<g>\r\n\t<path d=\"M468.018,358.68l192.295-196.019L549.078,53.536l-192.297,196.02L160.764,57.257L51.637,168.495l196.019,192.298\r\n\t\tL61.729,550.314l111.238,109.124l185.923-189.52l200.346,196.544l109.125-111.239L468.018,358.68z M559.041,646.099\r\n\t\tL358.695,449.555L172.772,639.075l-90.679-88.956L268.02,360.598L72.001,168.3l88.958-90.679L356.977,269.92L549.273,73.9\r\n\t\tl90.676,88.956L447.654,358.875l200.344,196.544L559.041,646.099z\"/>\r\n\t<polygon fill=\"#FF0000\" points=\"447.654,358.875 639.949,162.856 549.273,73.9 356.977,269.92 160.959,77.621 72.001,168.3 \r\n\t\t268.02,360.598 82.093,550.119 172.772,639.075 358.695,449.555 559.041,646.099 647.998,555.419 \t\"/>\r\n</g>\r\n</svg>";
    }

    /**
     * Returns the live map, not a copy; the child constructor shares it the same way.
     */
    public Map<String,MessagingBusAllows> getAllowedMessageBus(){
        return allowedMessageBus;
    }

    public Set<String> getAllowedMessageBusKeySet(){
        return allowedMessageBus.keySet();
    }

    public boolean isMessageBusAllowedHtmlToJava(String messageBusName) {
        // A bus missing from the map is denied and logged; a bus present in the map still needs
        // its direction flag set to true.
        MessagingBusAllows value = allowedMessageBus.get(messageBusName);
        if (value == null) {
            printLogMsg("Message bus " + messageBusName + " is not allowed.");
            return false;
        }
        return value.isHtmlToJava();
    }

    public boolean isMessageBusAllowedJavaToHtml(String messageBusName) {
        MessagingBusAllows value = allowedMessageBus.get(messageBusName);
        if (value == null) {
            printLogMsg("Message bus " + messageBusName + " is not allowed.");
            return false;
        }
        return value.isJavaToHtml();
    }

    public boolean isRentazoThemeAllowed() {
        return true;
    }

    public boolean overrideLocalServicePort() {
        return true;
    }

    /**
     * Every line uses debug level 2, so nothing appears unless TPP_DEBUG_LEVEL is at least 2. It
     * reads the svgFile field directly, so it never creates the icon file.
     */
    public void printEntitlement() {
        printDebug("EntitlementName: " + entitlementName, 2);
        printDebug("entitlementId: " + entitlementId, 2);
        printDebug("Id: " + id, 2);
        if (description != null) {
            printDebug("description: " + description, 2);
        }
        printDebug("shortTitle: " + shortTitle, 2);
        printDebug("title: " + title, 2);
        printDebug("url: " + url, 2);
        printDebug("oauthConfigId: " + oAuthId, 2);
        printDebug("htmlType: " + type, 2);
        if (svgFile != null) {
            printDebug("svgFile: " + svgFile.getAbsolutePath(), 2);
        }
        if (allowedUrlContent != null) {
            printDebug("allowedUrlList: ", 2);
            for (String allowed : allowedUrlContent) {
                printDebug("         " + allowed, 2);
            }
        }
        if (tokenedUrls != null) {
            printDebug("tokenedUrlsList: ", 2);
            for (String tokenedUrl : tokenedUrls) {
                printDebug("         " + tokenedUrl, 2);
            }
        }
        if (allowedMessageBus != null && !allowedMessageBus.isEmpty()) {
            printDebug("allowedMessageBus: ", 2);
            printDebug("------------------", 2);
            for (Map.Entry<String, MessagingBusAllows> entry : allowedMessageBus.entrySet()) {
                String key = entry.getKey();
                MessagingBusAllows value = entry.getValue();
                printDebug("     busName: " + key, 2);
                printDebug("     htmlToJava: " + value.isHtmlToJava(), 2);
                printDebug("     javaToHtml: " + value.isJavaToHtml(), 2);
                printDebug("------------------", 2);
            }
        }
        if (privateCycleChannel != null) {
            printDebug("privateCycleChannel: " + privateCycleChannel, 2);
        }
        if (cycleChannels != null && !cycleChannels.isEmpty()) {
            printDebug("cycleChannels: ", 2);
            printDebug("------------------", 2);
            for (String cycleChannel  : cycleChannels) {
                printDebug("     channel: " + cycleChannel, 2);
            }
        }
        if (internalApiAccess != null && !internalApiAccess.isEmpty()) {
            printDebug("internalApiAccess: ", 2);
            printDebug("------------------", 2);
            for (String access : internalApiAccess) {
                printDebug("     " + access, 2);
            }
        } else {
            printDebug("internalApiAccess: no api access", 2);
        }
    }

    private void printLogMsg(String msg) {
        StringOut.println(IntegratedHtmlEntitlement.class.getSimpleName() + " - ", msg);
    }

    private void printException(Exception e) {
        StringOut.printException(IntegratedHtmlEntitlement.class.getSimpleName(), e);
    }

    private void printDebug(String debug, int debugLevel) {
        // A message passes when its level is at most TPP_DEBUG_LEVEL, so a larger setting lets
        // more detail through.
        if (debugLevel <= TPP_DEBUG_LEVEL) {
            printLogMsg(debug);
        }
    }

    /**
     * Only id and entitlementId are saved, under ".id" and ".entitlementId"; loadLayout reads the
     * same keys, so the two methods must stay in step.
     */
    public void saveLayout(String fileName, SettingsData properties) {
        properties.put(".id", getId());
        properties.put(".entitlementId", getEntitlementId());
    }

    public void loadLayout(String fileName, SettingsData properties) {
        // Overwrites both fields with whatever the properties hold for those keys.
        id = properties.get(".id");
        entitlementId = properties.get(".entitlementId");
    }
    
    /**
     * One configured bus entry with a flag per direction; setMessageBusAccess reads busName,
     * htmlToJava and javaToHtml from each entry.
     */
    protected static class MessageBusAccess implements Serializable {

        private String busName;
        private boolean htmlToJava;
        private boolean javaToHtml;

        public MessageBusAccess() {
        }

        public void setBusName(String busName){
            this.busName = busName;
        }

        public void setJavaToHtml(boolean javaToHtml){
            this.javaToHtml = javaToHtml;
        }

        public void setHtmlToJava(boolean htmlToJava){
            this.htmlToJava = htmlToJava;
        }

        public String getBusName(){
            return this.busName;
        }

        public boolean getJavaToHtml(){
            return this.javaToHtml;
        }

        public boolean getHtmlToJava(){
            return this.htmlToJava;
        }
    }

    /**
     * A non-static inner class, so each instance needs an enclosing IntegratedHtmlEntitlement;
     * setMessageBusAccess creates them through this.
     */
    public class MessagingBusAllows implements Serializable{
        private boolean isHtmlToJava = false;
        private boolean isJavaToHtml = false;

        public MessagingBusAllows(boolean isHtmlToJava, boolean isJavaToHtml) {
            this.isHtmlToJava = isHtmlToJava;
            this.isJavaToHtml = isJavaToHtml;
        }

        public boolean isHtmlToJava(){
            return isHtmlToJava;
        }

        public boolean isJavaToHtml(){
            return isJavaToHtml;
        }
    }

    public IntegratedHtmlEntitlement(String idString) {
        this.id = idString;
    }

    /**
     * Sets only ids and icon markup; a null or empty icon here is later replaced by createSVGFile
     * with a default.
     */
    public IntegratedHtmlEntitlement(String idString, String entitlementIdString, String svgIconStr) {
        this.id = idString;
        this.entitlementId = entitlementIdString;
        this.iconSVG = svgIconStr;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String idString) {
        this.id = idString;
    }

    public void setSvgIconStr(String svgIcon) {
        // Null or empty input falls back to the built-in icon, so iconSVG is non-empty after this
        // call.
        if (Strings.isNullOrEmpty(svgIcon)) {
            setSvgIconStr();
        } else {
            this.iconSVG=svgIcon;
        }
    }

    public void setHtmlType(String htmlTypeMenu) {
        // Null or empty becomes "unknown", matching what getHtmlType stores.
        if (Strings.isNullOrEmpty(htmlTypeMenu)) {
            this.type = "unknown";
        } else {
            this.type=htmlTypeMenu;
        }
    }

    public void setTitle(String winTitle) {
        this.title = winTitle;
    }

    public void setShortTitle(String shortTitleStr) {
        this.shortTitle = shortTitleStr;
    }

    public void setAllowedUrlList(List<String> allowedUrlList) {
        this.allowedUrlContent = allowedUrlList;
    }

    public void setTokenedUrlsList(List<String> firstUrlList) {
        this.tokenedUrls = firstUrlList;
    }

    public void setAllowChild(boolean allowTabOrWin) {
        this.allowChildWindow = allowTabOrWin;
    }
     
    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }
    
    public void setInternalApiAccess(List<String> internalApiAccess) {
        this.internalApiAccess = internalApiAccess;
    }

    public List<String> getApiAccessList()
    {
        return internalApiAccess;
    }

    public boolean getAllowedMDRead()
    {
        // Exact, case-sensitive entry match; for example, "md read" grants nothing. A null or
        // empty list also grants nothing.
        if(internalApiAccess != null && !internalApiAccess.isEmpty())
        {
            return internalApiAccess.contains("MD Read");
        }

        return false;
    }

    public boolean getAllowedOERead()
    {
        // Same exact match as getAllowedMDRead, for "OE Read".
        if(internalApiAccess != null && !internalApiAccess.isEmpty())
        {
            return internalApiAccess.contains("OE Read");
        }

    return false;
    }

    public boolean getAllowedOEWrite()
    {
        // Same exact match as getAllowedMDRead, for "OE Write".
        if(internalApiAccess != null && !internalApiAccess.isEmpty())
        {
            return internalApiAccess.contains("OE Write");
        }

        return false;
    }

    public void setPrivateCycleChannel(String privateCycleChannel) {
        this.privateCycleChannel = privateCycleChannel;
    }
    
    public void setCycleChannels(List<String> cycleChannels) {
        // A null argument becomes an empty list, so after this call getCyleChannels never returns
        // null.
        if (cycleChannels==null)
            cycleChannels = new ArrayList<>();
        this.cycleChannels = cycleChannels;
    }
    
    public void addCycleChannelToList(String cycleChannel){
        // Creates the list on first use; duplicates are not filtered, so a channel added twice
        // appears twice in getCyleChannels.
        if (this.cycleChannels==null)
            this.cycleChannels = new ArrayList<>();
        this.cycleChannels.add(cycleChannel);
    }

    /**
     * Gates both token checks: while it is false, neither JWT flag has any effect.
     */
    protected void setRentazoService(boolean isRentazoService){
        this.rentazoService = isRentazoService;
    }

    /**
     * Legacy flag. Either this flag or the Mongo flag turns on JWT for a Rentazo service.
     */
    protected void setLegacyJwtAuthToken(boolean isJwtAuthToken) {
        this.isJwtAuthToken = isJwtAuthToken;
    }

    /**
     * Returns the raw flag and ignores rentazoService, unlike isJwtAuthToken.
     */
    protected boolean getLegacyJwtAuthToken() {
        return this.isJwtAuthToken;
    }

    protected void setMongoJwtAuthToken(boolean isJwtAuthToken) {
        this.jwtAuthToken = isJwtAuthToken;
    }

    /**
     * Returns the raw flag and ignores rentazoService, unlike isJwtAuthToken.
     */
    protected boolean getMongoJwtAuthToken() {
        return this.jwtAuthToken;
    }
}
