/*
 * Holds the montage default colors as static state, read once from a color resource bundle when
 * the class is initialized. Indexed keys are built from a prefix plus a position, for example
 * Hilite0 to Hilite6, Foreground0 to Foreground6 and Tier0 to Tier9. Single keys cover the
 * background, field text and field highlight. Each value is parsed as a decimal integer into an
 * RGB Color. A missing or non-numeric value leaves the field's previous value, which is null for
 * array slots. The array getters return fresh opaque copies, and the field getters fill arrays of
 * a requested length.
 */
package com.rentazo.fa.view.mm;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Color;

/**
 * Contains default colors.
 */
public class MMColorOptions implements Cloneable, MMConstants{

    // ---------------------------------------------------------------
    // class variables
    // ---------------------------------------------------------------

    protected static ResourceHandler colorBundle =
            ResourceManager.getResourceHandler("com.rentazo.fa.resources.MMColorBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier() );

    /**
     * These are bundle key names. The first three are prefixes, and the readers append an array
     * index to them.
     */
    public static final String FOREGROUND_COLOR = "Foreground";
    public static final String HILITE_COLOR = "Hilite";
    public static final String TIER_COLOR = "Tier";
    public static final String BACKGROUND_COLOR = "Background";
    public static final String DEFAULT_FOREGROUND_COLOR = "defaultForeground";
    public static final String DEFAULT_FIELD_TEXT_COLOR = "defaultFieldText";
    public static final String DEFAULT_FIELD_HIGHLIGHT_COLOR = "defaultFieldHighlight";
    /**
     * These array lengths fix how many indexed keys readDefaultColors looks up and how many
     * elements each copying getter walks.
     */
    protected static Color[] hiliteColors = new Color[ 7 ];
    protected static Color[] foregroundColors = new Color[ 7 ];
    protected static Color[] tierColors = new Color[ 10 ];
    /**
     * These are compiled fallbacks, kept whenever the bundle has no key for them or holds a value
     * that is not a number.
     */
    protected static Color tierForegroundColor = Color.black;
    protected static Color defaultBackgroundColor = Color.gray;
    protected static Color defaultFieldTextColor = Color.black;
    protected static Color defaultFieldHighlightColor = Color.blue;
    protected static Color defaultLowFieldHighlightColor = Color.red;

    // ---------------------------------------------------------------
    // class static block
    // ---------------------------------------------------------------
    static{
        // Runs once at class initialization, so every static getter sees the values from the
        // bundle.
        readDefaultColors();
    }

    // ---------------------------------------------------------------
    // get color functions
    // ---------------------------------------------------------------
    public static Color[] getDefaultHiliteColors(){
        // Masking with 0x00FFFFFF clears the alpha byte, and new Color(int) treats the result as
        // fully opaque. For example, 0xFF336699 becomes 0x00336699, which gives an opaque color
        // with the same RGB. The caller gets its own array and new Color objects, so changing them
        // leaves the static defaults untouched.
        Color[] returnArray = new Color[ 7 ];
        for( int i = 0; i < hiliteColors.length; i++ ){
            int value = hiliteColors[i].getRGB();
            value &= 0x00FFFFFF;
            returnArray[i] = new Color( value );
        }
        return returnArray;
    }

    public static Color[] getDefaultForegroundColors(){
        // Works the same way as getDefaultHiliteColors, over the seven foreground slots.
        Color[] returnArray = new Color[ 7 ];
        for( int i = 0; i < foregroundColors.length; i++ ){
            int value = foregroundColors[i].getRGB();
            value &= 0x00FFFFFF;
            returnArray[i] = new Color( value );
        }
        return returnArray;
    }

    public static Color[] getDefaultTierColors(){
        // Works the same way as getDefaultHiliteColors, over the ten tier slots.
        Color[] returnArray = new Color[ 10 ];
        for( int i = 0; i < tierColors.length; i++ ){
            int value = tierColors[i].getRGB();
            value &= 0x00FFFFFF;
            returnArray[i] = new Color( value );
        }
        return returnArray;
    }

    public static Color getDefaultBackgroundColor(){
        // Returns the shared instance. Color is immutable, so callers cannot alter this default
        // through it.
        return defaultBackgroundColor;
    }

    public static Color getDefaultTierForegroundColor(){
        return tierForegroundColor;
    }

    public static Color[] getDefaultFieldTextColor( int length ){
        // Every slot refers to the same Color instance. A length of 0 gives an empty array, and a
        // negative length throws NegativeArraySizeException.
        Color[] colors = new Color[ length ];
        for( int i = 0; i < length; i++ ){
            colors[i] = defaultFieldTextColor;
        }
        return colors;
    }
    public static Color[] getDefaultFieldHightlightColor( int length ){
        // With a length of 5, slots 0, 1, 2 and 4 get the field highlight color and slot 3 gets
        // the low highlight color. A length of 3 or less has no low slot.
        Color[] colors = new Color[ length ];
        for( int i = 0; i < length; i++ ){
            colors[i] = defaultFieldHighlightColor;
            // the field at index 3 uses the low highlight color
            if( i == 3 ){
                colors[i] = defaultLowFieldHighlightColor;
            }
        }
        return colors;
    }

    // ---------------------------------------------------------------
    // methods to read default colors out of the Color Bundle file
    // ---------------------------------------------------------------
    /**
     * Read the default colors out of the color bundle.
     */
    protected static void readDefaultColors(){
        // These variables are reused by every lookup below; each lookup assigns them before using
        // them.
        String colorIntString = null;
        Integer colorInteger = null;

        // hilite defaults
        // read colors from the resource bundles
        for( int i = 0; i < hiliteColors.length; i++ ){
            // With i = 2 the key is "Hilite2". A null result means the bundle has no such key, and
            // the slot stays null.
            colorIntString = colorBundle.getResourceString( HILITE_COLOR + i );
            if( colorIntString != null ){
                try{

                    // Integer.valueOf accepts signed decimal text only, so hex text such as
                    // "#336699" throws NumberFormatException. In that case the stack trace is
                    // printed and the slot keeps its prior value. new Color(int) uses only the low
                    // 24 bits and sets alpha to 255.
                    colorInteger = Integer.valueOf( colorIntString );
                    hiliteColors[i] = new Color( colorInteger.intValue());
                }catch( NumberFormatException e ){
                    e.printStackTrace();
                }
            }
        }

        // read foreground colors from the resource bundles
        for( int i = 0; i < foregroundColors.length; i++ ){
            colorIntString = colorBundle.getResourceString( FOREGROUND_COLOR + i );
            if( colorIntString != null ){
                try{

                    colorInteger = Integer.valueOf( colorIntString );
                    foregroundColors[i] = new Color( colorInteger.intValue());
                }catch( NumberFormatException e ){
                    e.printStackTrace();
                }
            }
        }

        // read tier colors from the resource bundles
        for( int i = 0; i < tierColors.length; i++ ){
            colorIntString = colorBundle.getResourceString( TIER_COLOR + i );
            if( colorIntString != null ){
                try{

                    colorInteger = Integer.valueOf( colorIntString );
                    tierColors[i] = new Color( colorInteger.intValue());
                }catch( NumberFormatException e ){
                    e.printStackTrace();
                }
            }
        }

        // read default background color from the resource bundles
        String foregroundColorIntString = colorBundle.getResourceString( DEFAULT_FOREGROUND_COLOR );
        // The value stored under the defaultForeground key becomes the color returned by
        // getDefaultBackgroundColor. Without that key, the gray default stays.
        if( foregroundColorIntString != null ){
            try{

                colorInteger = Integer.valueOf( foregroundColorIntString );
                defaultBackgroundColor = new Color( colorInteger.intValue());
            }catch( NumberFormatException e ){
                e.printStackTrace();
            }
        }

        // read default field text color from the resource bundles
        String fieldTextColorIntString = colorBundle.getResourceString( DEFAULT_FIELD_TEXT_COLOR );
        // If this key is present, it replaces the black fallback that getDefaultFieldTextColor
        // returns in every slot.
        if( fieldTextColorIntString != null ){
            try{

                colorInteger = Integer.valueOf( fieldTextColorIntString );
                defaultFieldTextColor = new Color( colorInteger.intValue());
            }catch( NumberFormatException e ){
                e.printStackTrace();
            }
        }

        // read default field highlight color from the resource bundles
        String fieldHighlightColorIntString = colorBundle.getResourceString( DEFAULT_FIELD_HIGHLIGHT_COLOR );
        // Only the main highlight is read here. defaultLowFieldHighlightColor and
        // tierForegroundColor have no key in this method, so they keep their initial values.
        if( fieldHighlightColorIntString != null ){
            try{

                colorInteger = Integer.valueOf( fieldHighlightColorIntString );
                defaultFieldHighlightColor = new Color( colorInteger.intValue());
            }catch( NumberFormatException e ){
                e.printStackTrace();
            }
        }

    }

}
