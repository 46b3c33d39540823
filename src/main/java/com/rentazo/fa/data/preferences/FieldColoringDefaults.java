/*
 * Keeps the coloring behavior for each data field's foreground and background, plus three numeric
 * timing settings. It resolves them from a fixed table of defaults overlaid by values read from
 * the master user's settings. Keys are strings built from a field's attribute ID and a foreground
 * or background suffix. A behavior can also be stored under the key plus "STATIC", and lookups
 * prefer that entry. Parsed behaviors are kept in a concurrent cache, and saveToSettings writes
 * the defaults followed by the current entries back to the master user. All state is static and is
 * set up during class initialization, so the textual order of the fields and static blocks
 * matters.
 */
package com.rentazo.fa.data.preferences;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.UserData;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;

public class FieldColoringDefaults
{
    /**
     * Also serves as the settings name used by loadFromSettings and saveToSettings, and as the
     * prefix of DELAY_LID.
     */
    public static final String
            LAYOUT_NAME =
            "dataFieldColoring";

    /**
     * Joined as root, dot, attribute ID, dot, side, so attribute ID 116 gives
     * "dataFieldColoring.116.foreground" or "dataFieldColoring.116.background".
     */
    public static final String LID_COMPONENT_ROOT = "dataFieldColoring";
    public static final String LID_COMPONENT_DOT = ".";
    public static final String LID_COMPONENT_FOREGROUND = "foreground";
    public static final String LID_COMPONENT_BACKGROUND = "background";

    /**
     * These constants are initialized before the static block that creates the key maps. At this
     * point foregroundKeyMap and backgroundKeyMap are still null, so each call takes the uncached
     * branch and builds a fresh string.
     */
    public static final String SYMBOL_FG_LID = getForegroundLID( 3841 );
    public static final String SYMBOL_BG_LID = getBackgroundLID( 3841 );
    public static final String LAST_FG_LID = getForegroundLID( 116 );
    public static final String LAST_BG_LID = getBackgroundLID( 116 );
    public static final String LSIZE_FG_LID = getForegroundLID( 3867 );
    public static final String LSIZE_BG_LID = getBackgroundLID( 3867 );
    public static final String HIGH_FG_LID = getForegroundLID( 104 );
    public static final String HIGH_BG_LID = getBackgroundLID( 104 );
    public static final String LOW_FG_LID = getForegroundLID( 108 );
    public static final String LOW_BG_LID = getBackgroundLID( 108 );
    public static final String NET_FG_LID = getForegroundLID( 3845 );
    public static final String NET_BG_LID = getBackgroundLID( 3845 );
    public static final String NET_PLUS_FG_LID = getForegroundLID( 3865 );
    public static final String NET_PLUS_BG_LID = getBackgroundLID( 3865 );
    public static final String LAST_PLUS_FG_LID = getForegroundLID( 202 );
    public static final String LAST_PLUS_BG_LID = getBackgroundLID( 202 );
    public static final String LSIZE_PLUS_FG_LID = getForegroundLID( 3864 );
    public static final String LSIZE_PLUS_BG_LID = getBackgroundLID( 3864 );
    public static final String ASK_FG_LID = getForegroundLID( 34 );
    public static final String ASK_BG_LID = getBackgroundLID( 34 );
    public static final String ASIZE_FG_LID = getForegroundLID( 103 );
    public static final String ASIZE_BG_LID = getBackgroundLID( 103 );
    public static final String BID_FG_LID = getForegroundLID( 35 );
    public static final String BID_BG_LID = getBackgroundLID( 35 );
    public static final String BSIZE_FG_LID = getForegroundLID( 112 );
    public static final String BSIZE_BG_LID = getBackgroundLID( 112 );
    public static final String RANGE_PCT_FG_LID = getForegroundLID( 3853 );
    public static final String RANGE_PCT_BG_LID = getBackgroundLID( 3853 );
    public static final String NET_OPEN_FG_LID = getForegroundLID( 3850 );
    public static final String NET_OPEN_BG_LID = getBackgroundLID( 3850 );
    public static final String CHANGE_PCT_FG_LID = getForegroundLID( 3847 );
    public static final String CHANGE_PCT_BG_LID = getBackgroundLID( 3847 );
    public static final String CHANGE_OPEN_PCT_FG_LID = getForegroundLID( 3849 );
    public static final String CHANGE_OPEN_PCT_BG_LID = getBackgroundLID( 3849 );
    public static final String DESCRIPTION_FG_LID = getForegroundLID( 3852 );
    public static final String DESCRIPTION_BG_LID = getBackgroundLID( 3852 );
    public static final String VOL_AVG_PCT_FG_LID = getForegroundLID( 3854 );
    public static final String VOL_AVG_PCT_BG_LID = getBackgroundLID( 3854 );
    public static final String VOL_AVG_PCT_W_FG_LID = getForegroundLID( 3856 );
    public static final String VOL_AVG_PCT_W_BG_LID = getBackgroundLID( 3856 );

    public static final String PAIRS_CUR_SETUP_FG_LID = getForegroundLID( 3899 );
    public static final String PAIRS_CUR_SETUP_BG_LID = getBackgroundLID( 3899 );
    public static final String PAIRS_CUR_UNWIND_FG_LID = getForegroundLID( 3900 );
    public static final String PAIRS_CUR_UNWIND_BG_LID = getBackgroundLID( 3900 );

    public static final String PERIOD_DELTA_BID_FG_LID = getForegroundLID( 3914 );
    public static final String PERIOD_DELTA_BID_BG_LID = getBackgroundLID( 3914 );
    public static final String PERIOD_DELTA_ASK_FG_LID = getForegroundLID( 3915 );
    public static final String PERIOD_DELTA_ASK_BG_LID = getBackgroundLID( 3915 );
    public static final String PERIOD_DELTA_LAST_FG_LID = getForegroundLID( 3916 );
    public static final String PERIOD_DELTA_LAST_BG_LID = getBackgroundLID( 3916 );


    /**
     * This key becomes "dataFieldColoring.delay", while the two IDs below are plain keys with no
     * layout prefix.
     */
    public static final String DELAY_LID = LAYOUT_NAME + ".delay";
    /**
     * The default is stored as the string "5000" (1000 * 5), and the high/low default below has
     * the same value.
     */
    private static final long FADE_DELAY_DEFAULT = 1000 * 5;
    private static final String BREAK_HIGH_LOW_DURATION_ID = "high_low";
    private static final long BREAK_HIGH_LOW_DEFAULT = 1000 * 5;

    private static final String OPENING_TIME_OFFSET_ID = "openOffSet";
    private static final long OPENING_TIME_OFFSET_DEFAULT =5L;

    /**
     * Holds the built-in values that coloringBehaviors falls back to: a behavior name per
     * foreground/background key, plus the three numeric settings as decimal strings.
     */
    static private Properties defaultColoringBehaviors = new Properties();

    /**
     * Runs before coloringBehaviors is created further down, so the fallback table is complete
     * before any lookup or load can read through it. Each field gets both a foreground and a
     * background entry, and most entries are NONE.
     */
    static
    {
        defaultColoringBehaviors.setProperty( SYMBOL_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( SYMBOL_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( LAST_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( LAST_BG_LID, FieldColoringBehavior.DIRECTIONAL_TEMPORARY.getName() );
        defaultColoringBehaviors.setProperty( LSIZE_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( LSIZE_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( NET_FG_LID, FieldColoringBehavior.NET_FOR_DAY.getName() );
        defaultColoringBehaviors.setProperty( NET_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( NET_PLUS_FG_LID, FieldColoringBehavior.NET_PLUS_FOR_DAY.getName() );
        defaultColoringBehaviors.setProperty( NET_PLUS_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( LAST_PLUS_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( LAST_PLUS_BG_LID, FieldColoringBehavior.DIRECTIONAL_TEMPORARY.getName() );
        defaultColoringBehaviors.setProperty( LSIZE_PLUS_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( LSIZE_PLUS_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( ASK_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( ASK_BG_LID, FieldColoringBehavior.DIRECTIONAL_TEMPORARY.getName() );
        defaultColoringBehaviors.setProperty( ASIZE_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( ASIZE_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( BID_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( BID_BG_LID, FieldColoringBehavior.DIRECTIONAL_TEMPORARY.getName() );
        defaultColoringBehaviors.setProperty( BSIZE_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( BSIZE_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( RANGE_PCT_FG_LID, FieldColoringBehavior.PERCENTAGE_RANGES.getName() );
        defaultColoringBehaviors.setProperty( RANGE_PCT_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( NET_OPEN_FG_LID, FieldColoringBehavior.NET_FOR_DAY.getName() );
        defaultColoringBehaviors.setProperty( NET_OPEN_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( CHANGE_PCT_FG_LID, FieldColoringBehavior.PERCENTAGE_VALUE.getName() );
        defaultColoringBehaviors.setProperty( CHANGE_PCT_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( CHANGE_OPEN_PCT_FG_LID, FieldColoringBehavior.NET_FOR_DAY.getName() );
        defaultColoringBehaviors.setProperty( CHANGE_OPEN_PCT_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( DESCRIPTION_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( DESCRIPTION_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( VOL_AVG_PCT_FG_LID, FieldColoringBehavior.PERCENTAGE_RANGES.getName() );
        defaultColoringBehaviors.setProperty( VOL_AVG_PCT_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( VOL_AVG_PCT_W_FG_LID, FieldColoringBehavior.PERCENTAGE_RANGES.getName() );
        defaultColoringBehaviors.setProperty( VOL_AVG_PCT_W_BG_LID, FieldColoringBehavior.NONE.getName() );

        defaultColoringBehaviors.setProperty( PAIRS_CUR_SETUP_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( PAIRS_CUR_SETUP_BG_LID, FieldColoringBehavior.DIRECTIONAL_TEMPORARY.getName() );
        defaultColoringBehaviors.setProperty( PAIRS_CUR_UNWIND_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( PAIRS_CUR_UNWIND_BG_LID, FieldColoringBehavior.DIRECTIONAL_TEMPORARY.getName() );

        defaultColoringBehaviors.setProperty( PERIOD_DELTA_BID_FG_LID, FieldColoringBehavior.DIRECTIONAL.getName() );
        defaultColoringBehaviors.setProperty( PERIOD_DELTA_BID_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( PERIOD_DELTA_ASK_FG_LID, FieldColoringBehavior.DIRECTIONAL.getName() );
        defaultColoringBehaviors.setProperty( PERIOD_DELTA_ASK_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( PERIOD_DELTA_LAST_FG_LID, FieldColoringBehavior.DIRECTIONAL.getName() );
        defaultColoringBehaviors.setProperty( PERIOD_DELTA_LAST_BG_LID, FieldColoringBehavior.NONE.getName() );

        // The numeric settings share this table with the behavior names, so saveToSettings writes
        // them along with the behaviors.
        defaultColoringBehaviors.setProperty( DELAY_LID, Long.toString( FADE_DELAY_DEFAULT ) );
        defaultColoringBehaviors.setProperty( BREAK_HIGH_LOW_DURATION_ID, Long.toString( BREAK_HIGH_LOW_DEFAULT ) );
        defaultColoringBehaviors.setProperty( HIGH_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( HIGH_BG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( LOW_FG_LID, FieldColoringBehavior.NONE.getName() );
        defaultColoringBehaviors.setProperty( LOW_BG_LID, FieldColoringBehavior.NONE.getName() );

        defaultColoringBehaviors.setProperty( OPENING_TIME_OFFSET_ID, Long.toString( OPENING_TIME_OFFSET_DEFAULT ) );
    }

    /**
     * Throwing here blocks instantiation even through reflection; the class is used only through
     * its static members.
     */
    private FieldColoringDefaults(){
        throw new AssertionError();
    }

    /**
     * Long.MIN_VALUE marks a value not yet read from the properties. Each getter parses its value
     * on first use and keeps it afterwards. The fields are volatile so a value set or parsed on
     * one thread is seen by others.
     */
    private static volatile long fadeDelay = Long.MIN_VALUE;
    private static volatile long breakHighLowDuration = Long.MIN_VALUE;
    private static volatile long openOffset = Long.MIN_VALUE;
    /**
     * Reads only the built-in table and ignores any user value, so this returns 5000.
     */
    public static long getDefaultFadeDelay()
    {
        return Long.valueOf( defaultColoringBehaviors.getProperty( DELAY_LID ) );
    }
    /**
     * On first use this parses the user value, or the default when the user has none. Long.valueOf
     * throws NumberFormatException if the stored text is not a number. putAll does not reset this
     * cached value.
     */
    public static long getFadeDelay()
    {
        if( fadeDelay == Long.MIN_VALUE )
            fadeDelay = Long.valueOf( coloringBehaviors.getProperty( DELAY_LID ) );
        return fadeDelay;
    }

    /**
     * Updates the cached value first, so getFadeDelay returns it without parsing. It then records
     * the value as text so saveToSettings persists it.
     */
    public static void setFadeDelay( long delay )
    {
        fadeDelay = delay;
        setProperty( FieldColoringDefaults.DELAY_LID, Long.toString(delay) );
    }

    /**
     * Returns the built-in value, 5000, whatever the user has set.
     */
    public static long getBreakHighLowDefault()
    {
        return Long.valueOf( defaultColoringBehaviors.getProperty( BREAK_HIGH_LOW_DURATION_ID ) );
    }

    /**
     * Uses the same lazy parse-once pattern as getFadeDelay, with BREAK_HIGH_LOW_DURATION_ID as
     * the key.
     */
    public static long getBreakHighLowColorDuration()
    {
        if( breakHighLowDuration == Long.MIN_VALUE )
            breakHighLowDuration = Long.valueOf( coloringBehaviors.getProperty( BREAK_HIGH_LOW_DURATION_ID ) );
        return breakHighLowDuration;
    }

    /**
     * Keeps the cached value and the stored property in step, as setFadeDelay does.
     */
    public static void setBreakHighLowColorDuration( long duration )
    {
        breakHighLowDuration = duration;
        setProperty( BREAK_HIGH_LOW_DURATION_ID , Long.toString( duration ) );
    }

    /**
     * Returns the built-in value, 5.
     */
    public static long getOpeningTimeOffsetDefault()
    {
        return Long.valueOf( defaultColoringBehaviors.getProperty( OPENING_TIME_OFFSET_ID ) );
    }

    /**
     * Parses the stored offset once and caches it; the default is 5.
     */
    public static long getOpeningTimeOffset()
    {
        if( openOffset == Long.MIN_VALUE )
            openOffset = Long.valueOf( coloringBehaviors.getProperty( OPENING_TIME_OFFSET_ID ) );
        return openOffset;
    }

    /**
     * Updates both the cached value and the property text.
     */
    public static void setOpeningTimeOffset( long offset )
    {
        openOffset = offset;
        setProperty( OPENING_TIME_OFFSET_ID, Long.toString( offset ) );
    }
    /**
     * Both maps stay null until the second static block, after every LID constant has been built.
     * While null, the LID getters build strings without caching them.
     */
    private static IntObjectHashMap<String> backgroundKeyMap, foregroundKeyMap ;

    /**
     * Builds the foreground key for an attribute ID, for example 3841 gives
     * "dataFieldColoring.3841.foreground". Once the map exists, each ID's string is built once and
     * reused. IntObjectHashMap is not a concurrent collection, so every read and insert happens
     * while holding its monitor.
     */
    public static String getForegroundLID( int fieldId )
    {
        if (foregroundKeyMap != null) {
            synchronized (foregroundKeyMap) {
                String key = foregroundKeyMap.get(fieldId);
                if (key == null) {
                    key = composeString( LID_COMPONENT_ROOT, LID_COMPONENT_DOT, Integer.toString( fieldId ),
                            LID_COMPONENT_DOT, LID_COMPONENT_FOREGROUND );
                    foregroundKeyMap.put(fieldId, key);
                }
                return key;
            }
        } else {
            return composeString( LID_COMPONENT_ROOT, LID_COMPONENT_DOT, Integer.toString( fieldId ), LID_COMPONENT_DOT,
                    LID_COMPONENT_FOREGROUND );
        }
    }

    /**
     * Mirrors getForegroundLID with the "background" suffix, sharing the same lock-per-map caching
     * and the same uncached path during class initialization.
     */
    public static String getBackgroundLID( int fieldId )
    {
        if (backgroundKeyMap != null) {
            synchronized (backgroundKeyMap) {
                String key = backgroundKeyMap.get(fieldId);
                if (key == null) {
                    key = composeString( LID_COMPONENT_ROOT, LID_COMPONENT_DOT, Integer.toString( fieldId ),
                            LID_COMPONENT_DOT, LID_COMPONENT_BACKGROUND );
                    backgroundKeyMap.put(fieldId, key);
                }
                return key;
            }
        } else {
            return composeString( LID_COMPONENT_ROOT, LID_COMPONENT_DOT, Integer.toString( fieldId ), LID_COMPONENT_DOT,
                    LID_COMPONENT_BACKGROUND );
        }
    }

    /**
     * Concatenates the parts in order; with no arguments it returns an empty string.
     */
    private static String composeString( String... strings )
    {
        StringBuilder result = new StringBuilder();
        for( String component : strings )
        {
            result.append( component );
        }

        return result.toString();
    }

    /**
     * Properties.getProperty falls through to defaultColoringBehaviors when the user has no entry,
     * and returns null only when neither table has the key.
     */
    private static String getProperty( String key )
    {
        return coloringBehaviors.getProperty( key );
    }

    /**
     * The initial NONE is always replaced. The result comes from get, keyed by the attribute ID of
     * the symbol attribute's ID, so it follows the same static-key and cache rules.
     */
    public static FieldColoringBehavior getForegroundColoringBehavior( SymbolAttributeData symbolAttributeData )
    {
        FieldColoringBehavior result = FieldColoringBehavior.NONE;

        result = get( getForegroundLID( symbolAttributeData.getID().getAttributeID() ) );
        return result;
    }

    /**
     * Same as the foreground lookup, but uses the background key for the attribute.
     */
    public static FieldColoringBehavior getBackgroundColoringBehavior( SymbolAttributeData symbolAttributeData )
    {
        FieldColoringBehavior result = FieldColoringBehavior.NONE;

        result = get( getBackgroundLID( symbolAttributeData.getID().getAttributeID() ) );
        return result;
    }

    /**
     * Takes a full key such as the LID constants, so callers can ask for any entry without a
     * SymbolAttributeData.
     */
    public static FieldColoringBehavior getColoringBehavior( String key )
    {
        return get( key );
    }

    /**
     * Delegates to put, which decides whether the behavior goes under the key or under the key
     * plus "STATIC".
     */
    public static void setColoringBehavior( String key, FieldColoringBehavior behavior )
    {
        put( key, behavior );
    }

    /**
     * Wraps defaultColoringBehaviors as its fallback, so clearing this object leaves the defaults
     * in place. It must be declared after the first static block and before the second, because
     * loadFromSettings writes into it.
     */
    private static final Properties coloringBehaviors = new Properties( defaultColoringBehaviors );
    /**
     * Makes loadFromSettings act only once; later calls, including the one from the static block,
     * do nothing.
     */
    private static final AtomicBoolean isLoaded = new AtomicBoolean(false);
    /**
     * Caches parsed behaviors by key, and by key plus "STATIC" for static behaviors.
     * ConcurrentHashMap rejects null values, which is one reason get returns NONE instead of
     * caching a failed parse.
     */
    private static final ConcurrentMap<String, FieldColoringBehavior> coloringBehaviorsCache =
            new ConcurrentHashMap<String, FieldColoringBehavior>();

    /**
     * Suffix that marks where a static behavior is stored; "…116.background" becomes
     * "…116.backgroundSTATIC".
     */
    private static String STATIC = "STATIC";
    
    private static HashMap<String, String> staticKeyMap ;

    /**
     * Loads user settings first and then creates the key caches. loadFromSettings and putAll use
     * neither the key caches nor staticKeyMap, so they can run while those are still null.
     */
    static
    {
        loadFromSettings();
        // key caches are created only after the LID constants above have been built
        backgroundKeyMap = new IntObjectHashMap<>( 100 );
        foregroundKeyMap = new IntObjectHashMap<>( 100 );
        staticKeyMap = new HashMap<>();
    }

    /**
     * Returns the key with the STATIC suffix and reuses one string per key once staticKeyMap
     * exists. Access to the HashMap is synchronized on the map itself, and before the map is
     * created the suffixed string is built fresh.
     */
    private static String getCachedStaticKey( String key )
    {        
        String staticKey = null;
        if(staticKeyMap != null) {                        
            synchronized( staticKeyMap ) {
                staticKey = staticKeyMap.get( key );            
                if( staticKey == null ){
                    staticKey = key + STATIC ;                
                    staticKeyMap.put( key, staticKey );
                }
            }
        }else {
            staticKey = key + STATIC;            
        }        
        return staticKey;
    }

    /**
     * Resolves a behavior in this order: cached static entry, cached plain entry, stored static
     * property, stored plain property, then NONE. For example, with no user entries, the LAST
     * background key misses both cache entries and both own properties. It falls back to the
     * default DIRECTIONAL_TEMPORARY name, parses it, caches it under the plain key and returns it.
     */
    private static FieldColoringBehavior get( String key )
    {
        String staticKey = getCachedStaticKey( key );
        FieldColoringBehavior coloringBehavior;
        // A cached static behavior wins even when a plain behavior is also cached for the same
        // key.
        if( coloringBehaviorsCache.containsKey( staticKey ) )
        {
            coloringBehavior = coloringBehaviorsCache.get( staticKey );
        }
        else
        {
            coloringBehavior = coloringBehaviorsCache.get( key );
        }

        if( coloringBehavior == null )
        {
            // A static property found here is still cached under the plain key below. A later
            // static put adds the static cache entry, which then takes precedence.
            String strObj = getProperty( staticKey );
            if( strObj == null )
            {
                strObj = getProperty( key );
            }

            // Null or empty text maps to NONE, and that NONE is cached.
            if( strObj != null && strObj.length() > 0 )
            {
                coloringBehavior = FieldColoringBehavior.fromString( strObj );
            }
            else
            {
                coloringBehavior = FieldColoringBehavior.NONE;
            }

            // Text that fromString cannot map returns NONE without caching, so the text is parsed
            // again on the next call.
            if( coloringBehavior == null )
            {
                return FieldColoringBehavior.NONE;
            }

            coloringBehaviorsCache.put( key, coloringBehavior );
        }

        return coloringBehavior;
    }

    /**
     * Stores the eight static behaviors under the key plus "STATIC" and every other behavior under
     * the key itself. A static put leaves any plain entry in place, but because get checks the
     * static key first, the static behavior shadows it.
     */
    private static void put( String key, FieldColoringBehavior behavior )
    {
        String staticKey = getCachedStaticKey( key );

        switch( behavior )
        {
            case STATICF1:
            case STATICF2:
            case STATICF3:
            case STATICF4:
            case STATICB1:
            case STATICB2:
            case STATICB3:
            case STATICB4:
                coloringBehaviorsCache.put( staticKey, behavior );

                setProperty(staticKey, behavior.getName() );
                break;

            // A non-static behavior replaces a static one. The cached static entry and its
            // property are dropped if the cache holds one, and setProperty below also removes the
            // stored key plus "STATIC".
            default:
                coloringBehaviorsCache.put( key, behavior );

                if( coloringBehaviorsCache.containsKey( staticKey ) )
                {
                    coloringBehaviorsCache.remove( staticKey );
                    coloringBehaviors.remove( staticKey );
                }
                setProperty( key, behavior.getName() );
                break;
        }
    }

    /**
     * Writing a key also removes any key plus "STATIC" override, so a plain value set here is not
     * shadowed by an older static one. The check uses Hashtable.containsKey, which sees only this
     * object's own entries and not the defaults.
     */
    private static void setProperty( String key, String value )
    {
        coloringBehaviors.setProperty( key, value );

        if( coloringBehaviors.containsKey( key + STATIC ) )
        {
            coloringBehaviors.remove( key + STATIC );
        }
    }

    /**
     * Returns the live table rather than a copy. Changes made through it bypass
     * coloringBehaviorsCache and the cached numeric values.
     */
    public static Properties getProperties()
    {
        return coloringBehaviors;
    }

    /**
     * Replaces every user entry with propsIn and empties the behavior cache so the next lookups
     * re-read. A null argument leaves no user entries, and every lookup then falls back to the
     * defaults. The fadeDelay, breakHighLowDuration and openOffset values already read are not
     * reset.
     */
    public static void putAll( Properties propsIn )
    {
        // drop the current entries; the defaults remain as fallback
        coloringBehaviors.clear();

        if( null != propsIn )
        {
            coloringBehaviors.putAll( propsIn );
        }

        coloringBehaviorsCache.clear();
    }

    /**
     * Looks only at the built-in table and uses NONE's name when the key is absent there.
     */
    public static FieldColoringBehavior getDefaultColoringBehavior( String key )
    {
        return FieldColoringBehavior.fromString( defaultColoringBehaviors.getProperty( key, FieldColoringBehavior.NONE
                .getName() ) );
    }

    /**
     * Load the field coloring behaviors from the master user's settings.
     */
    public static void loadFromSettings()
    {
        // The flag is set before the master user is checked, so if no master user exists at that
        // moment, later calls do not retry the load.
        if(isLoaded.compareAndSet( false, true)) {
            DataSource userData = UserData.getMasterUser();

            if( null != userData )
            {
                // Reads settings collection 0 and the entry named LAYOUT_NAME. When that entry is
                // absent, the current values are left unchanged.
                SettingsCollection setColl = userData.getSettingsCollection( 0 );
                SettingsData settings = setColl.get( LAYOUT_NAME );

                if( null != settings )
                {
                    FieldColoringDefaults.putAll( settings.getProperties() );
                }
            }
        }

    }

    /**
     * Write the field coloring behaviors to the master user's settings.
     */
    public static void saveToSettings()
    {
        // Builds a fresh settings object for LAYOUT_NAME in collection 0 rather than editing an
        // existing one.
        SettingsData settingsData = new SettingsData( 0, LAYOUT_NAME, true );

        // make sure that all the defaults are written
        for( Map.Entry<Object, Object> entry : defaultColoringBehaviors.entrySet() )
        {
            // Properties.entrySet lists only a table's own entries, so this loop is what puts the
            // defaults into the saved settings.
            settingsData.put( (String)entry.getKey(), (String)entry.getValue() );
        }

        // The user entries are put after the defaults, so for a key present in both, the user
        // value is written last.
        for( Map.Entry<Object, Object> entry : coloringBehaviors.entrySet() )
        {
            settingsData.put( (String)entry.getKey(), (String)entry.getValue() );
        }

        // With no master user, the settings object is built but neither saved nor added to a
        // collection.
        DataSource userData = UserData.getMasterUser();

        if( null != userData )
        {
            // Saves through the data source and then adds the same object to collection 0, so
            // later reads through that collection see the new values.
            userData.saveSetting( settingsData );
            SettingsCollection settingsCollection = userData.getSettingsCollection( 0 );
            settingsCollection.add( settingsData );
        }
    }

}
