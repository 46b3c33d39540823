/*
 * Holds one named, typed group of string key/value settings in a java.util.Properties object,
 * filled lazily from a compressed server payload, and layers typed accessors for ints, longs,
 * doubles, booleans, colors and fonts over it. Reads go through getProperties, which first
 * inflates any compressed bytes already handed to setUnZippedData, otherwise sends a read request
 * over the user's current server connection and, when asked to, polls for up to twenty seconds
 * until setErrorCode marks the response as arrived. getZippedData and getUnzippedData convert
 * between property-file bytes and a deflated payload prefixed by its original length. Font values
 * are stored as separate name, style, unscaled size and DPI keys and may be wrapped in the shared
 * application theme font.
 */
package com.rentazo.fa.data;

import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.filter.FilterList;
import com.rentazo.fa.data.laf.LAFFont;
import com.rentazo.fa.data.properties.ActionSettingsData;
import com.rentazo.fa.data.properties.AlertSettingsData;
import com.rentazo.fa.data.properties.ClickTradingSettingsData;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.properties.NavSettingsData;
import com.rentazo.fa.data.properties.OrderManagementSettingData;
import com.rentazo.fa.data.properties.TargetSettingsData;
import com.rentazo.neovestworld.common.SSCommonUtils;
import com.rentazo.neovestworld.common.SettingsDataConstants;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.LogFile2;
import com.rentazo.settingsdata.api.SettingsDataVMOptions;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;
import com.rentazo.util.ThreadFactories;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;

import javax.swing.JLabel;
import javax.swing.UIManager;

public class SettingsData extends SettingsDataVMOptions implements SettingsDataConstants,
        Serializable, HasASettingsData {
    private static final long serialVersionUID = 141782918735871135L;
    /**
     * The admin-tag and who-copied constants name the settings type, settings name and keys used
     * to address those special settings records.
     */
    public static final int ADMIN_TAG_STYPE = 22;
    public static final String ADMIN_TAG_SNAME = "SSAdminTag";
    public static final String ADMIN_TAG_KEY_RESET = "SSAdminTag_Reset";

    public static final int WHO_COPIED_STYPE = 0;
    public static final String WHO_COPIED_SNAME = "WhoCopiedSettings";
    public static final String WHO_COPIED_KEY_WHO = "SettingsCopyUtil_WhoCopiedSettings";
    public static final String WHO_COPIED_KEY_TS = "SettingsCopyUtil_TimeStamp";
    public static final String WHO_COPIED_KEY_WHERE = "SettingsCopyUtil_WhereSettingsCameFrom";

    /**
     * Keys and defaults for depth-of-book clipping preferences: whether clipping is on, how often
     * it is checked and the age in seconds used by that check.
     */
    public static final String DOB_PREFS_NAME = "DepthOfBookPreferences";
    public static final String DOB_PREFS_ENABLED = "DepthOfBookClippingEnabled";
    public static final boolean DOB_PREFS_ENABLED_DFLT = true;
    public static final String DOB_PREFS_CHECK_SECONDS = "DepthOfBookClippingCheckSeconds";
    public static final int DOB_PREFS_CHECK_SECONDS_DFLT = 15;
    public static final String DOB_PREFS_AGE_SECONDS = "DepthOfBookClippingAgeSeconds";
    public static final int DOB_PREFS_AGE_SECONDS_DFLT = 15;

    public static final String ERROR_MESSAGE = "Timeout in receiving a setting.  Try reloading your layout or check connections and restart the application. Setting:";


    public static final String TYPE_STRING = "SettingsType";
    public static final String NAME_STRING = "Name";
    /**
     * Milliseconds that getProperties waits for a server reply; waitForResponse turns it into 20
     * one-second polls.
     */
    private static final long WAIT_TIMEOUT = 20000;
    // Constants to be used as for Font Look And Feel identifiers
    private static final String FONT_NAME_LID = "FontName";
    private static final String FONT_SIZE_LID = "FontSize";
    private static final String FONT_SIZE_DPI_LID = "Dpi";
    private static final String FONT_STYLE_LID = "FontStyle";
    private static final String FONT_USE_THEME_FONT_LID = "FontUseThemeFont";
    // Legacy order entry view font keys
    private static final String OLD_OEVIEW_FONT_ID = "font.name";
    private static final String OLD_OEVIEW_FONT_SIZE = "font.size";
    private static final String OLD_OEVIEW_FONT_STYLE = "font.style";

    // Legacy order entry defaults font keys
    private static final String OLD_OEDEFAULTS_FONT_NAME = "oe.font.name";
    private static final String OLD_OEDEFAULTS_FONT_STYLE = "oe.font.style";
    private static final String OLD_OEDEFAULTS_FONT_SIZE = "oe.font.size";
    /**
     * Suffix appended to a caller's key for colors, so putColor("bg", c) writes the key
     * "bg.color".
     */
    private static final String COLOR_LID = ".color";
    private static final String NO_DATA = "No Data.  The properties object is null.";
    /**
     * Ceiling checked by isExceedsRequestCount; defaults to 10 and may be replaced once, at class
     * load, by the settingsMaxRequestCount system property.
     */
    private static int MAX_REQUEST_COUNT = 10;

    static {
	// Integer.getInteger reads a JVM system property, so launching with
	// -DsettingsMaxRequestCount=25 sets the limit to 25; an absent or non-numeric value leaves 10.
	Integer settingsMaxRequestCount = Integer.getInteger("settingsMaxRequestCount");

	if (settingsMaxRequestCount != null) {
	    MAX_REQUEST_COUNT = settingsMaxRequestCount;
	}
    }

    /**
     * Volatile so the unsynchronized null check in getProperties sees properties published by
     * another thread; null means not yet loaded.
     */
    protected volatile Properties vproperties;
    /**
     * Transient source of the server connection; without it getProperties cannot request data and
     * simply returns null.
     */
    protected transient DataSource userData;

    private int type = 0;
    private String settingsName;
    /**
     * Flipped once by requestData so a settings object sends at most one read request per
     * instance.
     */
    private AtomicBoolean requestedData = new AtomicBoolean(false);
    /**
     * Set by setErrorCode whenever a server result is recorded; SettingsReturnTask stops polling
     * as soon as it turns true.
     */
    private AtomicBoolean dataReturned = new AtomicBoolean(false);
    /**
     * Compressed payload waiting to be inflated: four length bytes followed by deflated
     * property-file text; cleared after a successful inflate.
     */
    private byte[] unZippedData;
    private String userID;
    private String domain;
    private long updateMillis = 0;
    /**
     * Copy-on-write so notifyListeners can iterate while listeners are added or removed from other
     * threads.
     */
    private CopyOnWriteArrayList<NSettingsPopulatedListener> listeners = new CopyOnWriteArrayList<NSettingsPopulatedListener>();
    /**
     * Nonzero blocks any further loading attempt in getProperties; unZipData sets 262 when the
     * payload cannot be read.
     */
    private int errorCode;
    private boolean loadSymbol = true;
    private int requestCount = 0;

    // Application-wide theme font and whether it is forced on all fonts
    private static Font applicationThemeFont = null;
    private static boolean globalUseThemeFont = false;

    private SettingsDataSource settingsDataSource;

    public SettingsData(int type, String name) {
        this(type, name, true);
    }

    public SettingsData(int type, String name, boolean createProperties) {
        // The name is trimmed here, but getSettingsName prefers the Name property once properties
        // exist.
        setSettingsName(name == null ? null : name.trim());
        setType(type);

        // Passing false leaves vproperties null, which is what routes the first read through the
        // inflate-or-request path in getProperties.
        if (createProperties) {
            vproperties = new Properties();
        }
    }

    /**
     * Maps a numeric settings type to its subclass, for example 1 to LayoutSettingsData and 34 to
     * ClickTradingSettingsData; every unlisted type, such as 0 or 22, becomes a plain
     * SettingsData.
     */
    public static SettingsData createSettings(int type, String name, boolean createProperties) {
        SettingsData settingsData;
        switch (type) {
            case 1:
                settingsData = new LayoutSettingsData(name, createProperties);
                break;
            case 2:
                settingsData = new GroupList(name, createProperties);
                break;
            case 5:
                settingsData = new FilterList(name, createProperties);
                break;
            case 12:
                settingsData = new ActionSettingsData(name, createProperties);
                break;
            case 13:
                settingsData = new NavSettingsData(name, createProperties);
                break;
            case 16:
                settingsData = new AlertSettingsData(name, createProperties);
                break;
            case 21:
                settingsData = new TargetSettingsData(name, createProperties);
                break;
            case 34:
                settingsData = new ClickTradingSettingsData(name, createProperties);
                break;
            case 35:
                settingsData = new OrderManagementSettingData(name, createProperties);
                break;
            default:
                settingsData = new SettingsData(type, name, createProperties);
        }
        return settingsData;
    }

    public void setUserData(DataSource userData) {
        this.userData = userData;
    }

    public DataSource getUserData() {
        return userData;
    }

    public void setSettingsDataSource(SettingsDataSource sdSource) {
        settingsDataSource = sdSource;
    }

    public SettingsDataSource getSettingsDataSource() {
        return settingsDataSource;
    }

    /**
     * Creates properties from a decompressed byte array.
     *
     * @param decompressedData
     * @return the loaded properties, or null if loading failed
     */
    public static Properties createProperties(byte decompressedData[]) {
        // A null result is the failure signal unZipData relies on; a stream that cannot be parsed
        // prints its stack trace and yields null rather than a partial Properties.
        ByteArrayInputStream bis = new ByteArrayInputStream(decompressedData);
        Properties createdProperties = new Properties();
        try {
            createdProperties.load(bis);
        } catch (Exception e) {
            e.printStackTrace();
            createdProperties = null;
        }
        return createdProperties;
    }

    public long getUpdateMillis() {
        return updateMillis;
    }

    public void setUpdateMillis(long updateMillis) {
        this.updateMillis = updateMillis;
    }

    private void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return getSettingsName();
    }

    /**
     * The vproperties check comes first so that reading the name never triggers a server request
     * or a wait when the properties are not loaded yet.
     */
    public String getSettingsName() {
        String returnName = settingsName;
        if (vproperties != null) {
            String realName = get(NAME_STRING);
            // A stored Name value such as "  Main  " wins over the constructor name and is
            // returned as "Main".
            if (realName != null) {
                returnName = realName.trim();
            }
        }
        return returnName;
    }

    public void setName(String settingsName) {
        setSettingsName(settingsName);
    }

    public void setSettingsName(String settingsName) {
        this.settingsName = settingsName;
    }

    public Properties getProperties() {
        return getProperties(true);
    }

    /**
     * Double-checked loading: the unsynchronized volatile read makes the common loaded case
     * lock-free, and the second check inside the lock stops two threads from both loading. A
     * nonzero error code skips loading and returns whatever is in vproperties, possibly null. With
     * bWait false a request is still sent but the call returns at once, usually with null.
     */
    public Properties getProperties(boolean bWait) {
        if (vproperties == null) {
            synchronized (this) {
                if (vproperties == null && errorCode==0) {
                    // Compressed bytes already delivered are preferred over a new round trip to
                    // the server.
                    if (unZippedData != null) {
                        unZipData();
                    }
                    else if (userData != null && getErrorCode() == 0) {

                        requestData();

                        // dataReturned is checked so a reply that arrived before this point costs
                        // no waiting time.
                        if (bWait && !dataReturned.get()) {
                            waitForResponse(WAIT_TIMEOUT);
                        }

                        //In this scheme, unZipped data can sneak into the object after the unZipData call above
                        if (unZippedData != null) {
                            // A reply delivered while waiting places its bytes in unZippedData
                            // without inflating them, so they must be inflated here or the caller
                            // would see null despite the data having arrived.
                            unZipData();
                        }

                        // Still no data after waiting: report the timeout
                        if (vproperties == null) {
                            // Only blocking callers get the console message, stack trace and
                            // ServerMessage event; non-blocking callers stay silent and get null.
                            if (bWait) {
                                String errorMessage = ERROR_MESSAGE + getName() + " : " + getErrorCode();
                                StringOut.println(errorMessage);
                                (new Throwable()).printStackTrace();


                                ServerMessageEvent event = new ServerMessageEvent(this, 8, 10, 60, errorMessage, 3, null);
                                EventRegistry.postEvent("ServerMessage", event);
                            }
                        }
                    }
                }
            }
        }
        return vproperties;
    }

    /**
     * Nothing is sent while there is no current connection, and requestedData then stays false, so
     * a later getProperties can try again. Once a request has gone out, compareAndSet stops
     * duplicates even when several readers arrive together.
     */
    private void requestData() {
        NServerConnection serverConnection = userData.getCurrentServerConnection();
        if(serverConnection!=null) {
            if(requestedData.compareAndSet(false, true)) {
                // getIs2017LoadFirstTime picks which of the two read-request forms the connection
                // sends for this object.
                if (userData.getIs2017LoadFirstTime()) {
                    serverConnection.sendReadSettingsBody(this);
                } else {
                    serverConnection.send2017ReadSettingsBody(this);
                }
            }
        }

    }

    /**
     * Runs the polling task on a fresh single-thread executor and blocks the caller for at most
     * expire milliseconds; a timeout or interruption leaves the result false, and the executor is
     * shut down in every case so its thread can end.
     */
    private boolean waitForResponse(long expire) {
        boolean retval = false;
        ExecutorService service = Executors.newSingleThreadExecutor(ThreadFactories.newFactory(getClass().getSimpleName() + " Wait"));

        // expire/1000 turns the millisecond timeout into a poll count, so 20000 ms becomes 20
        // one-second polls.
        Future<Boolean> future = service.submit(new SettingsReturnTask(expire/1000), Boolean.valueOf(!dataReturned.get()));

        try {
            retval = future.get(expire,TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // no response in time; fall through with the default result
        } finally {
            service.shutdown();
        }

        return retval;
    }

    /**
     * Polls dataReturned once a second and ends when it turns true or after retryCount sleeps,
     * whichever comes first.
     */
    private class SettingsReturnTask implements Runnable {
        private long numRetry = 0;
        private final long retryCount;
        public SettingsReturnTask(long retryCount) {
            this.retryCount = retryCount;
        }
        @Override
        public void run() {

            while(!dataReturned.get()) {
                numRetry++;
                try {
                    if(dataReturned.get()) return;
                    // An interrupt is printed and the loop keeps polling, so the count limit still
                    // bounds how long the task runs.
                    TimeUnit.MILLISECONDS.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // With retryCount 20, numRetry reaches 20 after the twentieth sleep and the loop
                // breaks, roughly matching the 20000 ms future timeout.
                if(numRetry>=retryCount) break;
            }
        }

    }

    public void setProperties(Properties properties) {
        vproperties = properties;
    }

    /**
     * Stores the properties into a byte array in properties file format.
     *
     * @return the stored bytes, empty if there are no properties
     */
    public byte[] createByteArray() {
        // With no properties loaded, an empty array comes back, not null.
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Properties.store writes the header as a comment line, and the settings type is appended
        // to its last line, so type 5 ends it with "listening5".
        if (vproperties != null) {
            try {
                vproperties.store(bos, "This is a property file to be used by IdeaLink.\n" +
                        "#The type of the file tells how it is going to be used\n" +
                        "#This header is long because if the buffer is too short, then the compression does not work correctly\n" +
                        "#Thanks for listening" +
                        Integer.toString(getType()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bos.toByteArray();
    }

    public boolean containsKey(String key) {
        // Reads vproperties directly, so unlike get it never starts a load and requires the
        // properties to be loaded already.
        return vproperties.containsKey(key);
    }

    public void put(String name, String value) {
        put(name, value, false);
    }

    public void put(String key, String value, boolean printDebugLine) {
        if (printDebugLine) {
            LogFile2.println(2, "key=" + key + ", value=" + value);
        }
        // Writes also use vproperties directly and never trigger a load; a write made before the
        // properties exist, or with a null key or value, is dropped without any error.
        if ((vproperties != null) && (key != null) && (value != null)) { 			// Properties does not accept null keys or values
            vproperties.setProperty(key, value);
        }
    }

    public void putInt(String name, int value) {
        putInt(name, value, false);
    }

    public void putInt(String name, int value, boolean printDebugLine) {
        put(name, Integer.toString(value), printDebugLine);
    }

    public void putLong(String name, long value) {
        put(name, Long.toString(value));
    }

    public void putDouble(String name, double value) {
        put(name, Double.toString(value));
    }

    public void putBoolean(String name, boolean value) {
        put(name, Boolean.valueOf(value).toString());
    }

    public void putColor(String name, Color color) {
        // getRGB packs alpha, red, green and blue into one int, so opaque red 0xFFFF0000 is stored
        // as the text "-65536".
        int rgb = color.getRGB();

        putInt(name + COLOR_LID, rgb);
    }

    public Color getColor(String name, Color defaultColor) {
        // Integer.MIN_VALUE is the sentinel for a missing key; getInt returns it as the default
        // when name + ".color" is absent.
        int rgb = getInt(name + COLOR_LID, Integer.MIN_VALUE);

        if (rgb == Integer.MIN_VALUE)
            return defaultColor;

        else
            return new Color(rgb, true); // Create the color with alpha
    }

    /**
     * Wraps a plain font in LAFFont so getFont can copy it into new theme wrappers. Clearing the
     * theme font with null also turns off the global force flag, so forceUseFont has effect only
     * while a theme font is set.
     */
    public static void setThemeFont(Font font, boolean forceUseFont) {
        if (font != null && !(font instanceof LAFFont)) {
            font = new LAFFont(font);
        }


        applicationThemeFont = font;

        if (applicationThemeFont != null) {
            globalUseThemeFont = forceUseFont;
        }
        else {
            globalUseThemeFont = false;
        }
    }

    public void putFont(String name, Font inFontScaled) {
        boolean useThemeFont = false;
        Font fontScaled = inFontScaled;
        // For a theme-wrapped font, the local font underneath and its own use-theme flag are
        // stored, not the theme font.
        if (fontScaled instanceof LAFFont) {
            LAFFont lafFont = (LAFFont) inFontScaled;
            useThemeFont = lafFont.isUseThemeFont();
            fontScaled = lafFont.getLocalFontScaled();
        }
        // For name "grid" the keys written are gridFontUseThemeFont, gridFontName, gridFontStyle,
        // gridFontSize and gridFontSizeDpi.
        putBoolean(name + FONT_USE_THEME_FONT_LID, useThemeFont);
        put(name + FONT_NAME_LID, fontScaled.getName());
        putInt(name + FONT_STYLE_LID, fontScaled.getStyle());
        // ScaleUtil.revertSize stores the size as unscaled; getFont applies ScaleUtil.deriveSize
        // to bring it back to the current scale.
        putInt(name + FONT_SIZE_LID, ScaleUtil.revertSize(fontScaled.getSize()));

        // Keep track of what DPI the font size was set at saved as a separate property
        int dpi = ScaleUtil.getScreenResolution(Toolkit.getDefaultToolkit());
        putInt(name + FONT_SIZE_LID + FONT_SIZE_DPI_LID, dpi);
    }

    /**
     * Same storage as the single-name variant, but the caller supplies the exact name, style and
     * size keys, and the theme flag and DPI keys are built from fontID and fontSizeID.
     */
    public void putFont(String fontID, String fontStyleID,
                        String fontSizeID, Font inFontScaled) {
        boolean useThemeFont = false;
        Font fontScaled = inFontScaled;
        if (fontScaled instanceof LAFFont) {
            LAFFont lafFont = (LAFFont) inFontScaled;
            useThemeFont = lafFont.isUseThemeFont();
            fontScaled = lafFont.getLocalFontScaled();
        }
        putBoolean(fontID + FONT_USE_THEME_FONT_LID, useThemeFont);
        put(fontID, fontScaled.getName());
        putInt(fontStyleID, fontScaled.getStyle());
        putInt(fontSizeID, ScaleUtil.revertSize(fontScaled.getSize()));

        // Keep track of what DPI the font size was set at saved as a separate property
        int dpi = ScaleUtil.getScreenResolution(Toolkit.getDefaultToolkit());
        putInt(fontSizeID + FONT_SIZE_DPI_LID, dpi);

    }

    public Font getFont(String name, Font defaultFontScaled) {
        return getFont(name, defaultFontScaled, true, true);
    }

    public Font getFont(String name, Font defaultFontScaled, boolean bWait) {
        return getFont(name, defaultFontScaled, true, bWait);
    }

    /**
     * Tries three key layouts in turn: name + FontName, then the legacy name + font.name, then
     * name + oe.font.name. Size and style are then read from the same layout in which the name was
     * found. When neither a stored name nor a default font exists, the plain result is null,
     * though theme wrapping below may still apply.
     */
    public Font getFont(String name, Font defaultFontScaled, boolean checkThemeFont, boolean bWait) {
        Font fontScaled = null;
        boolean foundOldOEViewKeys = false;
        boolean foundOldOEDefaultsViewKeys = false;

        // If we find the new Font Keys then load as they are, otherwise load the old IdeaLink
        // formatted items

        // Find out if we have any of the new Font settings
        String fontName = get(name + FONT_NAME_LID, bWait);

        // New Settings not found so check for the old settings
        if (fontName == null) {
            // Check for OE view settings
            fontName = get(name + OLD_OEVIEW_FONT_ID, bWait);
            if (fontName != null) {
                foundOldOEViewKeys = true;
            }
            else {
                // Check for OE defaults settings
                fontName = get(name + OLD_OEDEFAULTS_FONT_NAME, bWait);
                if (fontName != null) {
                    foundOldOEDefaultsViewKeys = true;
                }
            }
        }
        if (fontName != null || defaultFontScaled != null) {
            // Check if we found anything in the settings object for a Font
            if (fontName == null)
                fontName = defaultFontScaled.getName();

            // Now look for the Font size and Style or use defaults
            int defaultSizeUnscaled = 11;
            int defaultStyle = 0;
            // Default font size and style look to see if we have one passed
            if (defaultFontScaled != null) {
                defaultSizeUnscaled = ScaleUtil.revertSize(defaultFontScaled.getSize());
                defaultStyle = defaultFontScaled.getStyle();
            }
            // Look for the current L&F Label Font
            else {
                // The label font size is taken as it is, unlike the default font size, which is
                // first reverted to its unscaled value.
                Font labelFont = (Font) UIManager.get("Label.font");
                if (labelFont != null)
                    defaultSizeUnscaled = labelFont.getSize();
            }
            // Font size and style
            int fontSize = defaultSizeUnscaled;
            int fontStyle = defaultStyle;
            // Check the OE view settings
            if (foundOldOEViewKeys) {
                fontSize = getInt(name + OLD_OEVIEW_FONT_SIZE, defaultSizeUnscaled, bWait);
                fontStyle = getInt(name + OLD_OEVIEW_FONT_STYLE, defaultStyle, bWait);
            }
            // Check the OE Defaults settings
            else if (foundOldOEDefaultsViewKeys) {
                fontSize = getInt(name + OLD_OEDEFAULTS_FONT_SIZE, defaultSizeUnscaled, bWait);
                fontStyle = getInt(name + OLD_OEDEFAULTS_FONT_STYLE, defaultStyle, bWait);

            }
            // Look for the new format Font Keys for the font size and style
            else {
                fontSize = getInt(name + FONT_SIZE_LID, defaultSizeUnscaled, bWait);
                fontStyle = getInt(name + FONT_STYLE_LID, defaultStyle, bWait);
            }
            // Sanity check for minimum font size of 6
            if (fontSize < 6)
                fontSize = 6;
            // Create the new Font key from the found or Default Settings
            fontScaled = new Font(fontName, fontStyle, ScaleUtil.deriveSize(fontSize));
        }
        // Logic for the Use Theme font setting
        if (checkThemeFont) {
            boolean localUseThemeFont = getBoolean(name + FONT_USE_THEME_FONT_LID, false, bWait);
            // Wrapping happens only when an application theme font exists and either the global
            // force flag or this font's own flag is set; the wrapper keeps the local font and that
            // per-font flag, so putFont can later store them again.
            if (applicationThemeFont != null) {
                if (globalUseThemeFont || localUseThemeFont) {
                    LAFFont themeFont = new LAFFont(applicationThemeFont);
                    themeFont.setLocalFontScaled(fontScaled);
                    themeFont.setUseThemeFont(localUseThemeFont);
                    fontScaled = themeFont;
                }
            }
        }
        return fontScaled;
    }

    public Font getFont(String fontID, String fontStyleID,
                        String fontSizeID, Font defaultFont,
                        boolean checkThemeFont) {
        return getFont(fontID, fontStyleID, fontSizeID, defaultFont, checkThemeFont, true);
    }

    /**
     * Differs from the name-prefixed variant by reading caller-supplied keys and, when fontID is
     * missing, falling back to the bare FontName, FontSize and FontStyle keys with no prefix.
     */
    public Font getFont(String fontID, String fontStyleID,
                        String fontSizeID, Font defaultFont,
                        boolean checkThemeFont, boolean bWait) {
        Font fontScaled = null;
        boolean foundKeys = true;

        // Find out if we have any of the new Font settings
        String fontName = get(fontID, bWait);

        // Not found here so check for the old default settings
        if (fontName == null) {
            foundKeys = false;
            fontName = get(FONT_NAME_LID, null, bWait);
        }
        if (fontName != null || defaultFont != null) {
            // Check if we found anything in the settings object for a Font
            if (fontName == null)
                fontName = defaultFont.getName();

            // Now look for the Font size and Style or use defaults
            int defaultSizeUnscaled = 11;
            int defaultStyle = 0;
            // Default font size and style look to see if we have one passed
            if (defaultFont != null) {
                defaultSizeUnscaled = ScaleUtil.revertSize(defaultFont.getSize());
                defaultStyle = defaultFont.getStyle();
            }
            // Look for the current Label Font
            else {
                // A new JLabel supplies the current look-and-feel label font size as the fallback
                // when no default font is given.
                Font labelFont = (new JLabel()).getFont();
                if (labelFont != null)
                    defaultSizeUnscaled = labelFont.getSize();
            }
            // Font size and style
            int fontSize = defaultSizeUnscaled;
            int fontStyle = defaultStyle;
            if (foundKeys) {
                fontSize = getInt(fontSizeID, defaultSizeUnscaled, bWait);
                fontStyle = getInt(fontStyleID, defaultStyle, bWait);
            }
            else {
                fontSize = getInt(FONT_SIZE_LID, defaultSizeUnscaled, bWait);
                fontStyle = getInt(FONT_STYLE_LID, defaultStyle, bWait);
            }
            // Sanity check for minimum font size of 6
            if (fontSize < 6)
                fontSize = 6;

            // Create the new Font key from the found or Default Settings
            fontScaled = new Font(fontName, fontStyle, ScaleUtil.deriveSize(fontSize));
        }

        if (checkThemeFont) {
            // Boxed Boolean unboxes cleanly here because getBoolean returns a primitive.
            Boolean localUseThemeFont = getBoolean(fontID + FONT_USE_THEME_FONT_LID, false, bWait);
            if (applicationThemeFont != null) {
                if (globalUseThemeFont || localUseThemeFont) {
                    LAFFont themeFont = new LAFFont(applicationThemeFont);
                    themeFont.setLocalFontScaled(fontScaled);
                    themeFont.setUseThemeFont(localUseThemeFont);
                    fontScaled = themeFont;
                }
            }
        }
        return fontScaled;
    }

    /**
     * Returns the value in the properties object or null if there
     * is nothing there.  This returns the value by the key that is
     * passed in
     */
    public String get(String name) {
        return get(name, true);
    }

    /**
     * Every keyed read goes through getProperties(bWait), so a non-blocking read of settings that
     * are not loaded yet returns null while still starting the server request.
     */
    public String get(String name, boolean bWait) {
        String returnValue = null;
        Properties myProps = getProperties(bWait);
        if (myProps != null) {
            returnValue = myProps.getProperty(name);
        }
        return returnValue;
    }

    /**
     * Pass in name and defaultValue and returns value from the properties
     * table accordingly
     */
    public String get(String name, String defaultValue) {
        return get(name, defaultValue, true);
    }

    /**
     * The default is returned both when the properties are unavailable and when the key is absent;
     * a stored empty string is returned as it is.
     */
    public String get(String name, String defaultValue, boolean bWait) {
        String returnValue = defaultValue;
        Properties myProps = getProperties(bWait);
        if (myProps != null) {
            String tmpResult = myProps.getProperty(name);
            if (tmpResult != null) {
                returnValue = tmpResult;
            }
        }
        return returnValue;
    }

    /**
     * Pass in name and defaultValue and get the value from the properties table
     */
    public boolean getBoolean(String name, boolean defaultValue) {
        return getBoolean(name, defaultValue, true);
    }

    /**
     * Boolean.valueOf is true only for "true" in any letter case; any other stored text, such as
     * "yes" or "1", reads as false rather than the default.
     */
    public boolean getBoolean(String name, boolean defaultValue, boolean bWait) {
        boolean returnValue = defaultValue;
        String valueString = get(name, bWait);
        if (valueString != null) {
            returnValue = Boolean.valueOf(valueString).booleanValue();
        }
        return returnValue;
    }

    /**
     * Pass in a name and defaultValue and look up from the properties table.
     */
    public int getInt(String name, int defaultValue) {
        return getInt(name, defaultValue, true);
    }

    /**
     * A value that cannot be parsed prints its stack trace and yields the default, so "abc" with
     * default 7 returns 7.
     */
    public int getInt(String name, int defaultValue, boolean bWait) {
        int returnValue = defaultValue;
        String valueString = get(name, bWait);
        if (valueString != null) {
            try {
                returnValue = USNumberFormatUtil.parseInt(valueString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    /**
     * Unlike getInt there is no bWait overload, so this always blocks while the settings load.
     */
    public long getLong(String name, long defaultValue) {
        long returnValue = defaultValue;
        String valueString = get(name);
        if (valueString != null) {
            try {
                returnValue = USNumberFormatUtil.parseLong(valueString);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    public double getDouble(String name, double defaultValue) {
        double returnValue = defaultValue;
        String valueString = get(name);
        if (valueString != null) {
            try {
                // "NaN" is matched before parsing so a stored Double.NaN, which Double.toString
                // writes as "NaN", reads back as NaN.
                if ("NaN".equals(valueString)) {
                    returnValue = Double.NaN;
                }
                else {
                    returnValue = USNumberFormatUtil.parseDouble(valueString);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return returnValue;
    }

    public boolean isLayout() {
        return (type == 1);
    }

    /**
     * Inflates data whose first four bytes hold the original size.
     *
     * @return the uncompressed data
     */

    public static byte[] getUnzippedData(String settingName, byte []compressedData) throws DataFormatException	{
        // The first four bytes hold the inflated length, decoded by ByteSwap in the same byte
        // order getZippedData writes; the deflated stream begins at offset 4.
        int originalSize = ByteSwap.BA2INT(compressedData, 0);
        return Util.inflate2(compressedData, 4, originalSize);
    }

    /**
     * Produces the payload getUnzippedData reads: a 1000-byte input that deflates to 300 bytes
     * returns 304 bytes, with 1000 in the first four. A null input is returned as null.
     */
    public static byte[] getZippedData(String settingName, byte []uncompressedData) {
        if (uncompressedData != null) {//guard

            int originalSize = uncompressedData.length;
            // The deflater's native memory is freed by end() once the copy is done.
            Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
            byte []deflationBuffer = new byte[uncompressedData.length];
            deflater.setInput(uncompressedData);
            deflater.finish();
            int deflatedSize = deflater.deflate(deflationBuffer);
            byte []compressedData = new byte[deflatedSize + 4];

            ByteSwap.INT2BA(originalSize, compressedData, 0);
            System.arraycopy(deflationBuffer, 0, compressedData, 4, deflatedSize);
            deflater.end();
            return compressedData;
        }
        else return uncompressedData;
    }

    /**
     * Replacing properties with an unzipped version of this data -- means dealing with the Inflate error scenario
     */
    private synchronized void unZipData() {
        String sname = getName();
        if (unZippedData != null && unZippedData.length > 4) {
            boolean dealWithError = false;
            byte[] decompressedData = null;
            try {
                decompressedData = getUnzippedData(sname,unZippedData);
            } catch (DataFormatException ex) {
                ex.printStackTrace();
            }
            if (decompressedData != null)
            {
                Properties props = createProperties(decompressedData);

                if (props == null)
                    dealWithError = true;
                else {
                    setProperties(props);
                    // Clearing the buffer after a successful load stops a later getProperties from
                    // inflating the same bytes again.
                    unZippedData = null;
                }
            }
            else
                dealWithError = true;

            // Either an inflate failure or an unparsable property text ends here.
            if (dealWithError) {
                StringOut.println("error reading setting:" + sname);
                // setErrorCode also marks data as returned, which ends any polling wait, and the
                // nonzero code keeps getProperties from trying again.
                setErrorCode(262);
                setProperties(new Properties()); // leave empty properties after a failed read
            }
        }
    }

    public byte[] getUnZippedData() {
        return unZippedData;
    }

    public void setUnZippedData(byte[] unZippedData) {
        this.unZippedData = unZippedData;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void notifyListeners() {
        // Listeners are called on the caller's thread in the order they were added.
        for (NSettingsPopulatedListener listener : listeners) {
            listener.settingPopulated(this);
        }
    }

    public void addNSettingsPopulatedListener(NSettingsPopulatedListener listener) {
        listeners.add(listener);
    }

    public void removeNSettingsPopulatedListener(NSettingsPopulatedListener listener) {
        listeners.remove(listener);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Every call, success or failure, counts as the server's answer and releases waiting readers;
     * only code 0 also resets the request counter.
     */
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
        if (errorCode == 0)
            clearRequestCount();
        dataReturned.set(true);
    }

    public boolean isLoadSymbol() {
        return loadSymbol;
    }

    public void setLoadSymbol(boolean loadSymbol) {
        this.loadSymbol = loadSymbol;
    }

    public void clearRequestCount() {
        requestCount = 0;
    }

    public void incrementRequestCount() {
        ++requestCount;
    }

    /**
     * Strictly greater, so with the default limit of 10 this turns true only after the eleventh
     * increment with no reset between.
     */
    public boolean isExceedsRequestCount() {
        return (requestCount > MAX_REQUEST_COUNT);
    }

    @Override
    public SettingsData getSettingsData() {
        return this;
    }

    /**
     * Lists all properties, sorted by key, one "key = value" per line.
     *
     * @return the listing, or a no-data message if there are no properties
     */
    public String toExportString() {
        // Keys are sorted by a TreeSet, so export order is stable: properties b=2 and a=1 export
        // as "a = 1\nb = 2\n".
        StringBuffer stringBuffer = new StringBuffer();

        if (vproperties != null) {
            // obtain the key list, sorted by the TreeSet
            Set<Object> propertyNameSet = new TreeSet<Object>(vproperties.keySet());
            for (Object object : propertyNameSet) {
            	// get each property name here
                String key = (String) object;

                // get value corresponding to key
                String val = (String) vproperties.get(key);

                // add this to the total list
                stringBuffer.append(key);
                stringBuffer.append(" = ");
                stringBuffer.append(val);
                stringBuffer.append("\n");
            }
        } else {
            stringBuffer.append(NO_DATA);
        }
        
        return stringBuffer.toString();
    }
    
    /**
     * Get a string describing the settings with the first of its properties.
     */
    @Override
    public String toString() {
        // Shows only whichever key the hashtable yields first, not the first alphabetically, for
        // example "Prefs:0:ONE property of 3:color=red".
        String retval = getSettingsName() + ":"+getType()+":";
        if (vproperties == null) {
            retval += NO_DATA;
        }
        else {
            Set<Object> propertyNameSet = vproperties.keySet();
            int count = propertyNameSet.size();
            if (count == 0) {
                retval += "EMPTY properties";
            }
            else {
                retval += "ONE property of " + count + ":";
                Iterator iterator = propertyNameSet.iterator();
                if (iterator.hasNext()) { // only take first element
                    Object object = iterator.next();
                    String key = (String) object;

                    // get value corresponding to key
                    String val = (String) vproperties.get(key);
                    retval += key + "=" + val;
                }
            }
        }
        return retval;
    }

    /**
     * These static layout helpers all pass bWait false, so they never block and return the
     * default, or null, while the layout is still loading.
     */
    public static Font getLayoutFont(SettingsData layout, String fontID, String fontStyleID,
                                     String fontSizeID, Font defaultFont, boolean checkThemeFont) {
        boolean bWait = false;
        return layout.getFont(fontID, fontStyleID, fontSizeID, defaultFont, checkThemeFont, bWait);
    }

    public static String getLayout(SettingsData layout, String name) {
        boolean bWait = false;
        return layout.get(name, bWait);
    }

    public static String getLayout(SettingsData layout, String name, String defaultValue) {
        boolean bWait = false;
        return layout.get(name, defaultValue, bWait);
    }

    public static int getLayoutInt(SettingsData layout, String name, int defaultValue) {
        boolean bWait = false;
        return layout.getInt(name, defaultValue, bWait);
    }

    public static boolean getLayoutBoolean(SettingsData layout, String name, boolean defaultValue) {
        boolean bWait = false;
        return layout.getBoolean(name, defaultValue, bWait);
    }

    @Override
    public String getSettingSortName() {
        int type = getType();

        String typeStr;

        // Types 0 to 9 are padded to two digits so that text sorting follows numeric order: type 5
        // named "Grid" gives "(05) Grid", which sorts before "(12) Alerts".
        if (type <= 9)
            typeStr = "(0" + type;
        else
            typeStr = "(" + type;

        return typeStr + ") " + getSettingsName().trim();
    }

    public static boolean isForbidden(int settingsType) {
        return SSCommonUtils.isForbidden(settingsType);
    }

}
