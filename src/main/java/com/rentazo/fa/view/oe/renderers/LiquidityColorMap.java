/*
 * Gives each string key a stable color from one shared instance. That instance's map is first
 * filled with the display names of the server connection's destinations. Colors come in order from
 * a fixed 48-entry palette and wrap to the start after the last one, so the 49th key reuses the
 * first color. getColor returns a stored color or assigns and stores the next one.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEServerConnection;

import java.awt.Color;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class LiquidityColorMap {
    static final Color RED     = new Color(0xff, 0x50, 0x50);
    static final Color ORANGE  = new Color(0xef, 0x76, 0x00);
    static final Color YELLOW  = new Color(0xff, 0xf9, 0x0f);
    static final Color GREEN   = new Color(0x00, 0xff, 0x7f);
    static final Color CYAN    = new Color(0x1f, 0xff, 0xff);
    static final Color BLUE    = new Color(0x00, 0x7f, 0xff);
    static final Color MAGENTA = new Color(0xff, 0x7f, 0xbf);
    static final Color GREY    = new Color(0xa6, 0x9d, 0xa6);

    static final Color RED2     = new Color(0xd7, 0x00, 0x00);
    static final Color ORANGE2  = new Color(0xff, 0x83, 0x00);
    static final Color YELLOW2  = new Color(0xef, 0xe9, 0x00);
    static final Color GREEN2   = new Color(0x00, 0xff, 0x3f);
    static final Color CYAN2    = new Color(0x00, 0xe5, 0xe5);
    static final Color BLUE2    = new Color(0x00, 0x5e, 0xff);
    static final Color GREY_P   = new Color(0x7f, 0x7f, 0xa7);
    static final Color PURPLE2  = new Color(0xdb, 0x00, 0xdb);

    /**
     * Sixteen base colors, first brightened, then as-is, then darkened, giving 48 entries;
     * assignment order follows this array.
     */
    private static final Color[] colors = new Color[] {
            RED.brighter(), ORANGE.brighter(), YELLOW.brighter(), GREEN.brighter(),
            CYAN.brighter(), BLUE.brighter(),                   MAGENTA.brighter(), GREY.brighter(),
            RED2.brighter(), ORANGE2.brighter(), YELLOW2.brighter(), GREEN2.brighter(),
            CYAN2.brighter(),   BLUE2.brighter(),                   GREY_P.brighter(), PURPLE2.brighter(),        
            RED, ORANGE, YELLOW, GREEN,
            CYAN, BLUE, MAGENTA, GREY, 
            RED2, ORANGE2, YELLOW2, GREEN2,
            CYAN2,   BLUE2,     GREY_P, PURPLE2,
            RED.darker(), ORANGE.darker(), YELLOW.darker(), GREEN.darker(),
            CYAN.darker(), BLUE.darker(),  MAGENTA.darker(), GREY.darker(),
            RED2.darker(), ORANGE2.darker(), YELLOW2.darker(), GREEN2.darker(),
            CYAN2.darker(), BLUE2.darker(),  GREY_P.darker(), PURPLE2.darker()
    };

    /**
     * Keys are destination display names plus any key later passed to getColor; entries are never
     * removed.
     */
    private final HashMap<String, Color> colorMap;
    /**
     * Index of the next palette entry to hand out, kept within 0 to 47.
     */
    private AtomicInteger lastUsedColorIndex = new AtomicInteger(0);

    private static LiquidityColorMap instance;

    /**
     * Synchronized so concurrent first calls build only one instance, and the destinations lookup
     * runs once.
     */
    public static synchronized LiquidityColorMap getInstance() {
        if (instance == null) {
            instance =  new LiquidityColorMap();
        }
        return instance;
    }

    //
    // Initialize with keys spec'd by destinations
    //

    private LiquidityColorMap() {
        final OEDestinations destinations = OEServerConnection.getDestinations();
        final Vector<String> names = destinations.getDestinationDisplayNames();
        colorMap = new HashMap<>(0);
        // A repeated display name overwrites its first entry, using up an extra color, and the
        // later color wins.
        for (final String name : names) {
            colorMap.put(name, getNextColor());
        }
    }

    //
    // Cycles through list of colors
    //

    private Color getNextColor() {
        // Trace: at index 47 this returns colors[47], the index becomes 48, and it is reset to 0
        // for the next call.
        final Color returnColor = colors[lastUsedColorIndex.getAndIncrement()];
        if (lastUsedColorIndex.get() >= colors.length) {
            lastUsedColorIndex.set(0);
        }
        return returnColor;
    }

    //
    // Return a color mapped to the given key. If the given key has no
    // color assigned, assign it the next color and return that.
    //

    public Color getColor(final String key) {
        // Unknown keys are assigned a color on first request, so the same key gets the same color
        // from then on.
        Color newColor = colorMap.get(key);
        if (newColor == null) {
            newColor = getNextColor();
            colorMap.put(key, newColor);
        }
        return newColor;
    }
}
