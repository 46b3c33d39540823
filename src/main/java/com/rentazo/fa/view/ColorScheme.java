/*
 * Holds a named chart color scheme: a map from short attribute keys such as BG or SB0SD1 to
 * colors, plus five boolean display flags and a type that marks user schemes. A scheme is built in
 * one of three ways: from a resource bundle by scheme name, from a SettingsData record, or as a
 * copy of another scheme. createSettingsData writes it back out as a SettingsData record. When a
 * scheme holds settings, getColor fills missing colors from them on demand, so colors need not be
 * loaded up front. Equality, hashing and ordering use only the title, which setTitle prefixes with
 * CUSTOM_ID for user schemes.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.awt.Color;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ColorScheme implements Comparable<Object> {
    public final static String USE_THEME_ID = "{Theme}";
    public final static String CUSTOM_ID = "User";

    public static final String LAYOUT_ID = "COLOR";

    public static final String TITLE = "Title";
    public static final String BG_COLOR = "BG";
    public static final String BG1_COLOR = "BG1";
    public static final String FG_COLOR = "FG";
    public static final String UP_COLOR = "UP";
    public static final String DOWN_COLOR = "DOWN";
    public static final String SAME_COLOR = "SAME";
    public static final String HILITE_COLOR = "HILITE";
    public static final String MAJOR_GRID_COLOR = "MAJORGRID";
    public static final String MINOR_GRID_COLOR = "MINORGRID";
    public static final String GRADIENT_COLOR = "GRADIENT";
    public final static String USE_GRADIENT = "USEGRADIENT";
    public static final String QW_GRID_COLOR = "QWGRID";
    public static final String BORDER_COLOR = "BORDER";
    public static final String HEADER_BG_COLOR = "HBG";
    public static final String HEADER_FG_COLOR = "HFG";
    public static final String QQ_GRID_COLOR = "QQGRID";
    public static final String SHOW_QQ_GRID = "SHOWQQGRID";
    public static final String SHOW_QW_H_GRID = "SHOWQWHGRID";
    public static final String SHOW_QW_V_GRID = "SHOWQWVGRID";
    public static final String IN_THE_MONEY_COLOR = "INTHEMONEY";
    public static final String BID_COLOR = "BID";
    public static final String ASK_COLOR = "ASK";
    public static final String SHOW_DATE_DIVIDERS = "SHOWDATEDIVIDERS";
    public static final String DATE_DIVIDERS_COLOR = "DATEDIVIDERS";
    public static final String SYMBOL_COLOR = "SB";
    public static final String STUDY_COLOR = "SD";

    public static final String SYMBOL0_COLOR = "SB0";
    public static final String SYMBOL0_STUDY0_COLOR = "SB0SD0";
    public static final String SYMBOL0_STUDY1_COLOR = "SB0SD1";
    public static final String SYMBOL0_STUDY2_COLOR = "SB0SD2";
    public static final String SYMBOL0_STUDY3_COLOR = "SB0SD3";

    public static final String SYMBOL1_COLOR = "SB1";
    public static final String SYMBOL1_STUDY0_COLOR = "SB1SD0";
    public static final String SYMBOL1_STUDY1_COLOR = "SB1SD1";
    public static final String SYMBOL1_STUDY2_COLOR = "SB1SD2";
    public static final String SYMBOL1_STUDY3_COLOR = "SB1SD3";

    public static final String STATICB1 = "STATICB1";
    public static final String STATICB2 = "STATICB2";
    public static final String STATICB3 = "STATICB3";
    public static final String STATICB4 = "STATICB4";

    public static final String STATICF1 = "STATICF1";
    public static final String STATICF2 = "STATICF2";
    public static final String STATICF3 = "STATICF3";
    public static final String STATICF4 = "STATICF4";

    /**
     * Space-separated list of every color key the scheme saves and loads. Tokenized once into
     * defaultSchemeAttributes, it fixes which keys createSettingsData writes and
     * loadColorsFromSettings reads. The flag keys and TITLE are not in it. SYMBOL_COLOR and
     * STUDY_COLOR are only the prefixes that getStudyColor joins into keys such as SB1SD2.
     */
    public final static String DEFAULT_SCHEME_ATTRIBUTES =
            BG_COLOR + " " + BG1_COLOR + " " + FG_COLOR + " " +
                    UP_COLOR + " " + DOWN_COLOR + " " + SAME_COLOR + " " + HILITE_COLOR + " " +
                    MAJOR_GRID_COLOR + " " + MINOR_GRID_COLOR + " " +
                    GRADIENT_COLOR + " " + QW_GRID_COLOR + " " + QQ_GRID_COLOR + " " + BORDER_COLOR + " " +
                    HEADER_BG_COLOR + " " + HEADER_FG_COLOR + " " + BID_COLOR + " " + ASK_COLOR + " " +
                    DATE_DIVIDERS_COLOR + " " + IN_THE_MONEY_COLOR + " " +
                    SYMBOL0_COLOR + " " + SYMBOL1_COLOR + " " +
                    SYMBOL0_STUDY0_COLOR + " " + SYMBOL0_STUDY1_COLOR + " " + SYMBOL0_STUDY2_COLOR + " " + SYMBOL0_STUDY3_COLOR + " " +
                    SYMBOL1_STUDY0_COLOR + " " + SYMBOL1_STUDY1_COLOR + " " + SYMBOL1_STUDY2_COLOR + " " + SYMBOL1_STUDY3_COLOR + " " +
                    STATICB1 + " " + STATICB2 + " " + STATICB3 + " " + STATICB4 + " " +
                    STATICF1 + " " + STATICF2 + " " + STATICF3 + " " + STATICF4;

    /**
     * One handler shared by all instances. Only the scheme-name constructor reads from it.
     */
    protected static ResourceHandler resourceHandler =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.ColorSchemesBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * Computed at class load from DEFAULT_SCHEME_ATTRIBUTES. The loops in createSettingsData and
     * loadColorsFromSettings run over this array, so a key added only to the string above is
     * included automatically.
     */
    protected static String[] defaultSchemeAttributes = ResourceHandler.tokenize(DEFAULT_SCHEME_ATTRIBUTES);

    /**
     * ConcurrentHashMap rejects null values, so setColor with a null color throws. A missing key
     * simply reads back as null.
     */
    protected Map<String, Color> schemeColors = new ConcurrentHashMap<String, Color>();
    protected String title;
    protected String displayTitle;
    protected SettingsData settingsData;

    /**
     * The field defaults to true, but the settings paths default to false when the key is absent.
     * A settings-built scheme therefore has no gradient unless the setting says so.
     */
    private boolean useGradient = true;
    private boolean showQQGrid = false;
    private boolean showDateDividers = true;

    /**
     * 0 marks bundle schemes and USER_TYPE marks user schemes. setTitle reads this field, so it
     * must be set before setTitle is called.
     */
    protected int type;
    private boolean showQWVGrid = false;
    private boolean showQWHGrid = false;

    /**
     * Leaves title null, so equals is false against every scheme and hashCode falls back to the
     * null case.
     */
    public ColorScheme() {
    }

    /**
     * The copy gets its own copy of the source's color map, so setColor on one scheme does not
     * change the other. setTitle needs a non-null source title. Its result is then overwritten by the
     * direct field copies below, so the copy keeps the source's title and displayTitle whatever
     * its type.
     */
    public ColorScheme(ColorScheme inColorScheme) {
        setColors(inColorScheme);
        setTitle(inColorScheme.getTitle());

        this.title = inColorScheme.title;
        this.displayTitle = inColorScheme.displayTitle;
        this.settingsData = inColorScheme.settingsData;
        this.useGradient = inColorScheme.useGradient;
        this.showQQGrid = inColorScheme.showQQGrid;
        this.showDateDividers = inColorScheme.showDateDividers;
        this.type = inColorScheme.type;
        this.showQWHGrid = inColorScheme.showQWHGrid;
        this.showQWVGrid = inColorScheme.showQWVGrid;
    }

    // Builds a color scheme based on the color scheme properties file.
    public ColorScheme(String inSchemeName) {
        // Set before setTitle so that the bundle title is stored without the CUSTOM_ID prefix.
        type = 0;

        // The value under the bare scheme name is the list of attributes to read. If it is absent,
        // the scheme stays empty with a null title.
        String allSchemeAttributes = resourceHandler.getResourceString(inSchemeName);
        if (allSchemeAttributes != null) {
            // For a scheme named X, the title is read from key XTitle. setTitle calls startsWith
            // on it, so it must not be null.
            String schemeTitle = resourceHandler.getResourceString(inSchemeName + TITLE);
            setTitle(schemeTitle);

            String[] schemeAttributes = ResourceHandler.tokenize(allSchemeAttributes);
            String colorIntString;
            for (String schemeAttribute : schemeAttributes) {
                // Only these three flags are read as Boolean objects. A value of any other type
                // leaves the flag at its field default, and every other token is treated as a
                // color key.
                if (schemeAttribute.equals(SHOW_QQ_GRID) || schemeAttribute.equals(SHOW_QW_H_GRID) || schemeAttribute.equals(SHOW_QW_V_GRID)) {
                    Object showObject = resourceHandler.getObject(inSchemeName + schemeAttribute);
                    if (showObject instanceof Boolean) {
                        boolean show = (Boolean) showObject;

                        if (schemeAttribute.equals(SHOW_QQ_GRID)) {
                            setShowQQGrid(show);
                        } else if (schemeAttribute.equals(SHOW_QW_H_GRID)) {
                            setShowQWHGrid(show);
                        } else if (schemeAttribute.equals(SHOW_QW_V_GRID)) {
                            setShowQWVGrid(show);
                        }
                    }
                } else {
                    // The color is stored as a decimal integer string. new Color(int) keeps only
                    // the low 24 bits as RGB with full alpha, so "255" gives red 0, green 0, blue
                    // 255.
                    colorIntString = resourceHandler.getResourceString(inSchemeName + schemeAttribute);
                    // The literal ClassName is skipped and not parsed. A value that fails to parse
                    // is logged and only that key is dropped; the loop goes on.
                    if (colorIntString != null && !colorIntString.equals("ClassName")) {
                        try {
                            Integer colorInteger = Integer.valueOf(colorIntString);
                            Color newColor = new Color(colorInteger);
                            schemeColors.put(schemeAttribute, newColor);
                        }
                        catch (Exception e) {
                            StringOut.printException("Unable to parse scheme color", e);
                        }
                    }
                }
            }
        }
    }

    public ColorScheme(SettingsData settingsData) {
        // Set before setTitle so the stored title gets the CUSTOM_ID prefix. A settings name of
        // Mine gives title UserMine and display title Mine. No colors are loaded here; getColor
        // pulls them from settingsData on first use.
        type = USER_TYPE;

        String settingsTitle = settingsData.getName();
        setTitle(settingsTitle);
        this.settingsData = settingsData;

        boolean doGradient = settingsData.getBoolean(USE_GRADIENT, false);
        setUseGradient(doGradient);

        boolean showQQGrid = settingsData.getBoolean(SHOW_QQ_GRID, false);
        setShowQQGrid(showQQGrid);

        boolean showDateDividers = settingsData.getBoolean(SHOW_DATE_DIVIDERS, true);
        setShowDateDividers(showDateDividers);

        boolean showQWHGrid = settingsData.getBoolean(SHOW_QW_H_GRID, false);
        setShowQWHGrid(showQWHGrid);
        boolean showQWVGrid = settingsData.getBoolean(SHOW_QW_V_GRID, false);
        setShowQWVGrid(showQWVGrid);
    }

    // Builds a color scheme based on the color scheme settings data.
    public void createColorSchemeFromSettings() {
        // Needs settingsData set, as the settings constructor does, since loadColorsFromSettings
        // reads it without a null check. Passing false overwrites every map entry that has a value
        // in settings, not just missing ones.
        type = USER_TYPE;

        loadColorsFromSettings(false);
        
        boolean doGradient = settingsData.getBoolean(USE_GRADIENT, false);
        setUseGradient(doGradient);
        
        boolean showQQGrid = settingsData.getBoolean(SHOW_QQ_GRID, false);
        setShowQQGrid(showQQGrid);

        boolean showDateDividers = settingsData.getBoolean(SHOW_DATE_DIVIDERS, true);
        setShowDateDividers(showDateDividers);
        
        boolean showQWHGrid = settingsData.getBoolean(SHOW_QW_H_GRID, false);
        setShowQWHGrid(showQWHGrid);
        boolean showQWVGrid = settingsData.getBoolean(SHOW_QW_V_GRID, false);
        setShowQWVGrid(showQWVGrid);
    }

    public SettingsData createSettingsData() {
        SettingsData colorSchemeSetting = new SettingsData(6, getTitle(), true);
        colorSchemeSetting.put(TITLE, getTitle());

        // Only keys in the default list are saved, so a color set with setColor under any other
        // key is lost. Each getColor call here may first trigger a lazy load from settings.
        for (String defaultSchemeAttribute : defaultSchemeAttributes) {
            Color color = getColor(defaultSchemeAttribute);
            if (color != null) {
                // getRGB includes the alpha byte, so opaque colors come out negative; opaque white
                // is -1. The readers build colors with new Color(int), which drops that byte, so
                // opaque colors round-trip exactly.
                String intString = Integer.toString(color.getRGB());
                colorSchemeSetting.put(defaultSchemeAttribute, intString);
            }
        }

        // These are read back by the settings constructor and by createColorSchemeFromSettings
        // through getBoolean, with the same keys.
        colorSchemeSetting.putBoolean(USE_GRADIENT, isUseGradient());
        colorSchemeSetting.putBoolean(SHOW_QQ_GRID, isShowQQGrid());
        colorSchemeSetting.putBoolean(SHOW_DATE_DIVIDERS, isShowDateDividers());
        colorSchemeSetting.putBoolean(SHOW_QW_H_GRID, isShowQWHGrid());
        colorSchemeSetting.putBoolean(SHOW_QW_V_GRID, isShowQWVGrid());

        return colorSchemeSetting;
    }

    public SettingsData getSettingsData() {
        return settingsData;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String inTitle) {
        // Strips a leading CUSTOM_ID first, so prefixes do not stack. For a user scheme, UserFoo
        // becomes display title Foo and title UserFoo; for other types the title is Foo. A null
        // argument throws. A later setType does not re-prefix the title.
        if (inTitle.startsWith(CUSTOM_ID)) {
            inTitle = inTitle.substring(CUSTOM_ID.length());
        }
        displayTitle = inTitle;

        if (type == USER_TYPE) {
            title = CUSTOM_ID + inTitle;
        } else {
            title = inTitle;
        }
    }

    /**
     * On a miss with settings attached, colors absent from the map are loaded from the settings
     * before the retry. A key the settings lack still returns null, and each later lookup of it
     * repeats the load.
     */
    public Color getColor(String colorID) {
        Color returnColor = schemeColors.get(colorID);
        if (returnColor == null && settingsData != null) {
            loadColorsFromSettings(true);
        }

        return schemeColors.get(colorID);
    }

    /**
     * With missingOnly true, keys already in the map are kept; with false, every key present in
     * settings is replaced. A value that fails to parse leaves colorInt at 0, so the key is still
     * stored as new Color(0), which is black.
     */
    private void loadColorsFromSettings(boolean missingOnly) {
        for (String defaultSchemeAttribute : defaultSchemeAttributes) {
            String colorIntString = settingsData.get(defaultSchemeAttribute);
            if (colorIntString != null && !colorIntString.equals("ClassName")
                    && !(missingOnly && schemeColors.containsKey(defaultSchemeAttribute))) {
                int colorInt = 0;
                try {
                    colorInt = USNumberFormatUtil.parseInt(colorIntString);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                Color newColor = new Color(colorInt);
                schemeColors.put(defaultSchemeAttribute, newColor);
            }
        }
    }

    /**
     * Returns the live map, so a caller's edits change this scheme. setColors swaps in a new map,
     * after which a reference obtained earlier no longer tracks the scheme.
     */
    public Map<String, Color> getSchemeColors() {
        return schemeColors;
    }

    public void setColor(String colorID, Color inColor) {
        schemeColors.put(colorID, inColor);
    }

    /**
     * Copies the other scheme's colors into a new map, so later changes to either are not shared.
     */
    public void setColors(ColorScheme inColorScheme) {
        // Replaces the map itself instead of copying entries into it. Keys that only this scheme
        // had are therefore dropped.
        schemeColors = new ConcurrentHashMap<String, Color>(inColorScheme.schemeColors);
    }

    public String getLayoutID() {
        return ColorScheme.LAYOUT_ID;
    }

    public Color[] getStudyColor(int barListIndex, int studyIndex) {
        // Study indexes at or above MAX_NUM_STUDY_COLORS wrap, so study 6 on bar 1 reads key
        // SB1SD2. Negative indexes pass through unchanged.
        int modifiedStudyIndex = studyIndex;
        if (studyIndex >= MAX_NUM_STUDY_COLORS) {
            modifiedStudyIndex = studyIndex % MAX_NUM_STUDY_COLORS;
        }

        // Only bar indexes 0 and 1 have keys in the default list. Other bars resolve only if a
        // color was set under the built key. The single array element may be null.
        String key = ColorScheme.SYMBOL_COLOR + barListIndex + ColorScheme.STUDY_COLOR + modifiedStudyIndex;
        Color studyColor = getColor(key);
        Color[] studyColors = new Color[1];
        studyColors[0] = studyColor;
        return studyColors;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int compareTo(Object inObject) {
        // Orders by title alone, matching equals. A non-ColorScheme argument throws
        // ClassCastException, and a null title on either side throws.
        return title.compareTo(((ColorScheme) inObject).title);
    }

    public boolean isDifferentFrom(ColorScheme otherColorScheme) {
        boolean different = false;
        // Unlike equals, this compares every color key in the default list plus all flags and the
        // type. Using |= instead of short-circuiting calls getColor on both schemes for every key,
        // which may trigger lazy loads from settings. A null title on this scheme throws here.
        different = !getTitle().equals(otherColorScheme.getTitle());
        different |= isDifferent(getColor(ColorScheme.BG_COLOR), otherColorScheme.getColor(ColorScheme.BG_COLOR));
        different |= isDifferent(getColor(ColorScheme.FG_COLOR), otherColorScheme.getColor(ColorScheme.FG_COLOR));
        different |= isDifferent(getColor(ColorScheme.UP_COLOR), otherColorScheme.getColor(ColorScheme.UP_COLOR));
        different |= isDifferent(getColor(ColorScheme.DOWN_COLOR), otherColorScheme.getColor(ColorScheme.DOWN_COLOR));
        different |= isDifferent(getColor(ColorScheme.SAME_COLOR), otherColorScheme.getColor(ColorScheme.SAME_COLOR));
        different |= isDifferent(getColor(ColorScheme.HILITE_COLOR), otherColorScheme.getColor(ColorScheme.HILITE_COLOR));
        different |= isDifferent(getColor(ColorScheme.BG1_COLOR), otherColorScheme.getColor(ColorScheme.BG1_COLOR));
        different |= isDifferent(getColor(ColorScheme.QW_GRID_COLOR), otherColorScheme.getColor(ColorScheme.QW_GRID_COLOR));
        different |= isDifferent(getColor(ColorScheme.HEADER_FG_COLOR), otherColorScheme.getColor(ColorScheme.HEADER_FG_COLOR));
        different |= isDifferent(getColor(ColorScheme.HEADER_BG_COLOR), otherColorScheme.getColor(ColorScheme.HEADER_BG_COLOR));
        different |= isDifferent(getColor(ColorScheme.QQ_GRID_COLOR), otherColorScheme.getColor(ColorScheme.QQ_GRID_COLOR));
        different |= isDifferent(getColor(ColorScheme.BID_COLOR), otherColorScheme.getColor(ColorScheme.BID_COLOR));
        different |= isDifferent(getColor(ColorScheme.ASK_COLOR), otherColorScheme.getColor(ColorScheme.ASK_COLOR));
        different |= isDifferent(getColor(ColorScheme.DATE_DIVIDERS_COLOR), otherColorScheme.getColor(ColorScheme.DATE_DIVIDERS_COLOR));
        different |= isDifferent(getColor(ColorScheme.IN_THE_MONEY_COLOR), otherColorScheme.getColor(ColorScheme.IN_THE_MONEY_COLOR));
        different |= isDifferent(getColor(ColorScheme.MAJOR_GRID_COLOR), otherColorScheme.getColor(ColorScheme.MAJOR_GRID_COLOR));
        different |= isDifferent(getColor(ColorScheme.MINOR_GRID_COLOR), otherColorScheme.getColor(ColorScheme.MINOR_GRID_COLOR));
        different |= isDifferent(getColor(ColorScheme.BORDER_COLOR), otherColorScheme.getColor(ColorScheme.BORDER_COLOR));
        different |= isDifferent(getColor(ColorScheme.GRADIENT_COLOR), otherColorScheme.getColor(ColorScheme.GRADIENT_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL0_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL0_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL0_STUDY0_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL0_STUDY0_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL0_STUDY1_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL0_STUDY1_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL0_STUDY2_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL0_STUDY2_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL0_STUDY3_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL0_STUDY3_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL1_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL1_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL1_STUDY0_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL1_STUDY0_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL1_STUDY1_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL1_STUDY1_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL1_STUDY2_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL1_STUDY2_COLOR));
        different |= isDifferent(getColor(ColorScheme.SYMBOL1_STUDY3_COLOR), otherColorScheme.getColor(ColorScheme.SYMBOL1_STUDY3_COLOR));
        different |= isDifferent(getColor(ColorScheme.STATICB1), otherColorScheme.getColor(ColorScheme.STATICB1));
        different |= isDifferent(getColor(ColorScheme.STATICB2), otherColorScheme.getColor(ColorScheme.STATICB2));
        different |= isDifferent(getColor(ColorScheme.STATICB3), otherColorScheme.getColor(ColorScheme.STATICB3));
        different |= isDifferent(getColor(ColorScheme.STATICB4), otherColorScheme.getColor(ColorScheme.STATICB4));
        different |= isDifferent(getColor(ColorScheme.STATICF1), otherColorScheme.getColor(ColorScheme.STATICF1));
        different |= isDifferent(getColor(ColorScheme.STATICF2), otherColorScheme.getColor(ColorScheme.STATICF2));
        different |= isDifferent(getColor(ColorScheme.STATICF3), otherColorScheme.getColor(ColorScheme.STATICF3));
        different |= isDifferent(getColor(ColorScheme.STATICF4), otherColorScheme.getColor(ColorScheme.STATICF4));
        
        different |= isUseGradient() != otherColorScheme.isUseGradient();
        different |= isShowQQGrid() != otherColorScheme.isShowQQGrid();
        different |= isShowQWHGrid() != otherColorScheme.isShowQWHGrid();
        different |= isShowQWVGrid() != otherColorScheme.isShowQWVGrid();
        different |= isShowDateDividers() != otherColorScheme.isShowDateDividers();
        different |= getType() != otherColorScheme.getType();
        
        return different;
    }

    /**
     * The result is simply the negation of Util.equals on the two colors.
     */
    boolean isDifferent(Color c1, Color c2) {
        boolean isSame = Util.equals(c1, c2);
        return !isSame;
    }

    /**
     * Two schemes with the same title are equal even if their colors differ. A null title on
     * either side gives false, even when comparing a scheme with itself.
     */
    public boolean equals(Object inObject) {
        boolean areEqual = false;

        if (inObject != null && title != null) {
            if (inObject instanceof ColorScheme) {
                if (((ColorScheme) inObject).title != null) {
                    areEqual = title.equals(((ColorScheme) inObject).title);
                }
            }
        }

        return areEqual;
    }

    public int hashCode() {
        // Uses only the title, matching equals; a null title gives 17 * 31 = 527. Since setTitle
        // changes the hash, retitle a scheme only while it is outside hash-based collections.
        int titleValue = title != null ? title.hashCode() : 0;
    
        int result = 17;
        result = 31 * result + titleValue;
        return result;
    }

    /**
     * Fallback for the in-the-money color when neither the map nor the settings supply one.
     */
    private final static Color defaultInTheMoneyColor = new Color(0x00B400);

    /**
     * The fallback is written into the color map, so later getColor calls return it.
     */
    public Color getInTheMoneyColor() {
        // getColor may first load this key from settings, so the fallback applies only when the
        // settings lack it too.
        Color c = getColor(ColorScheme.IN_THE_MONEY_COLOR);
        if (c == null) {
            c = defaultInTheMoneyColor;
            setColor(ColorScheme.IN_THE_MONEY_COLOR, c);
        }
        return c;
    }

    public Color getForegroundColor() {
        return getColor(ColorScheme.FG_COLOR);
    }

    public Color getBackgroundColor() {
        return getColor(ColorScheme.BG_COLOR);
    }

    public Color getBackgroundColorOdd() {
        // Odd rows use the main BG color, while even rows use BG1.
        return getBackgroundColor();
    }

    public Color getBackgroundColorEven () {
        return getColor(ColorScheme.BG1_COLOR);
    }


    public Color getHighlightColor() {
        return getColor(ColorScheme.HILITE_COLOR);
    }

    public boolean isUseGradient() {
        return useGradient;
    }

    public void setUseGradient(boolean useGradient) {
        this.useGradient = useGradient;
    }

    public boolean isShowQQGrid() {
        return showQQGrid;
    }

    public void setShowQQGrid(boolean showQQGrid) {
        this.showQQGrid = showQQGrid;
    }

    public void setShowQWVGrid(boolean showQWVGrid) {
        this.showQWVGrid = showQWVGrid;
    }

    public void setShowQWHGrid(boolean showQWHGrid) {
        this.showQWHGrid = showQWHGrid;
    }

    public boolean isShowQWHGrid() {
        return showQWHGrid;
    }

    public boolean isShowQWVGrid() {
        return showQWVGrid;
    }

    public boolean isShowDateDividers() {
        return showDateDividers;
    }

    public void setShowDateDividers(boolean showDateDividers) {
        this.showDateDividers = showDateDividers;
    }

    public String toString() {
        // For user schemes this includes the CUSTOM_ID prefix; getDisplayTitle gives the title
        // without it.
        return getTitle();
    }

    /**
     * Number of study color slots per bar, matching the four SD keys listed for each symbol.
     * getStudyColor wraps larger indexes into this range.
     */
    public static final int MAX_NUM_STUDY_COLORS = 4;
    /**
     * Schemes of this type get the CUSTOM_ID prefix on their title.
     */
    public static final int USER_TYPE = 1;
}
