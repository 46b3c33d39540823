/*
 * Converts between the sixteen zoom indexes 1 to 16, percentages and browser zoom values for the
 * JxBrowser zoom API. One shared instance fills two static tables in its private constructor: one
 * maps percentage to zoom value and the other is its reverse. Those tables are therefore null
 * until getInstance has been called. Index lookups use switch statements or maps built on each
 * call. Unmatched indexes and zoom values fall back to 100 percent or index 7, except
 * getPercentageOfZoom, which returns 0.
 */
package com.rentazo.fa.view.basemetals;

import com.teamdev.jxbrowser.zoom.ZoomLevel;

import java.util.HashMap;
import java.util.Set;

/**
 * A Singleton helper class that provides the mapping between zoom levels listed
 * on the preference toolbar menu and Chrome zoom levels.
 */
public class BMChromeZoomLookUp {
    /**
     * Created lazily by getInstance and reused for every later call.
     */
    private static BMChromeZoomLookUp chromeZoomLookUp = null;

    /**
     * Static but filled only in the constructor, so it stays null until the first getInstance
     * call.
     */
    private static HashMap<Integer, Double> chromeZoomLookUpTable;

    /**
     * Reverse of the table above, built from it; lookups in it use exact double equality.
     */
    private static HashMap<Double, Integer> percentageZoomLookUpTable;

    private BMChromeZoomLookUp() {
        chromeZoomLookUpTable = new HashMap<>();
        percentageZoomLookUpTable = new HashMap<>();

        chromeZoomLookUpTable.put(25, -7.6035680338478615);
        chromeZoomLookUpTable.put(33, -6.0311726618503405);
        chromeZoomLookUpTable.put(50, -3.8017840169239308);
        chromeZoomLookUpTable.put(67, -2.2293886449264093);
        chromeZoomLookUpTable.put(75, -1.5778829311823859);
        chromeZoomLookUpTable.put(90, -0.5778829311823857);
        chromeZoomLookUpTable.put(100, 0.0);
        chromeZoomLookUpTable.put(110, 0.5227586988632231);
        chromeZoomLookUpTable.put(125, 1.2239010857415449);
        chromeZoomLookUpTable.put(150, 2.223901085741545);
        chromeZoomLookUpTable.put(175, 3.069389038663465);
        chromeZoomLookUpTable.put(200, 3.8017840169239308);
        // A leading zero does not make a floating-point literal octal, so 05.025685102665476 is
        // simply 5.025685102665476.
        chromeZoomLookUpTable.put(250, 05.025685102665476);
        chromeZoomLookUpTable.put(300, 06.025685102665476);
        chromeZoomLookUpTable.put(400, 07.6035680338478615);
        chromeZoomLookUpTable.put(500, 08.827469119589406);

        Set<Integer> keys = chromeZoomLookUpTable.keySet();

        // Every stored value is distinct, so inverting the table loses no entry and each zoom
        // value maps back to exactly one percentage.
        for( Integer key : keys) {
            percentageZoomLookUpTable.put(chromeZoomLookUpTable.get(key), key);
        }
    }

    public static BMChromeZoomLookUp getInstance() {
        if( chromeZoomLookUp == null ) {
            chromeZoomLookUp = new BMChromeZoomLookUp();
        }
        return chromeZoomLookUp;
    }

    public ZoomLevel getChromeZoomMappingToLevel(int IAMTZoomLevel) {
        ZoomLevel zoomLevel;
        // Index 7 and any index outside 1 to 16 give P_100; for example, 10 gives P_150.
        switch (IAMTZoomLevel) {
        case 1:
            zoomLevel = ZoomLevel.P_25;
            break;
        case 2:
            zoomLevel = ZoomLevel.P_33;
            break;
        case 3:
            zoomLevel = ZoomLevel.P_50;
            break;
        case 4:
            zoomLevel = ZoomLevel.P_67;
            break;
        case 5:
            zoomLevel = ZoomLevel.P_75;
            break;
        case 6:
            zoomLevel = ZoomLevel.P_90;
            break;
        case 7:
            zoomLevel = ZoomLevel.P_100;
            break;
        case 8:
            zoomLevel = ZoomLevel.P_110;
            break;
        case 9:
            zoomLevel = ZoomLevel.P_125;
            break;
        case 10:
            zoomLevel = ZoomLevel.P_150;
            break;
        case 11:
            zoomLevel = ZoomLevel.P_175;
            break;
        case 12:
            zoomLevel = ZoomLevel.P_200;
            break;
        case 13:
            zoomLevel = ZoomLevel.P_250;
            break;
        case 14:
            zoomLevel = ZoomLevel.P_300;
            break;
        case 15:
            zoomLevel = ZoomLevel.P_400;
            break;
        case 16:
            zoomLevel = ZoomLevel.P_500;
            break;
        default:
            zoomLevel = ZoomLevel.P_100;
            break;
        }
        return zoomLevel;

    }

    public double getChromeZoomMapping(int IAMTZoomLevel) {
        int percentage = 7;
        switch (IAMTZoomLevel) {
        case 1:
            percentage = 25;
            break;
        case 2:
            percentage = 33;
            break;
        case 3:
            percentage = 50;
            break;
        case 4:
            percentage = 67;
            break;
        case 5:
            percentage = 75;
            break;
        case 6:
            percentage = 90;
            break;
        case 7:
            percentage = 100;
            break;
        case 8:
            percentage = 110;
            break;
        case 9:
            percentage = 125;
            break;
        case 10:
            percentage = 150;
            break;
        case 11:
            percentage = 175;
            break;
        case 12:
            percentage = 200;
            break;
        case 13:
            percentage = 250;
            break;
        case 14:
            percentage = 300;
            break;
        case 15:
            percentage = 400;
            break;
        case 16:
            percentage = 500;
            break;
        default:
            percentage = 100;
            break;
        }
        // For example, index 10 gives 150 and then 2.223901085741545, and an unknown index gives
        // 100 and then 0.0.
        return chromeZoomLookUpTable.get(percentage);

    }

    public int getPercentageOfZoom(double zoomLevel) {
        int percentage = 0;
        // Only exact stored values match: 2.223901085741545 gives 150, while 2.2239 gives 0.
        if( chromeZoomLookUpTable.containsValue(zoomLevel) ) {
            percentage = percentageZoomLookUpTable.get(zoomLevel);
        }
        return percentage;
    }

    // This method returns the index for a given zoom value
    public int getIndexForZoom(double zoom) {
        // The map is rebuilt on every call and holds the same values as the static table, keyed by
        // index; matches are exact, so any other value, even a nearby one, gives 7.
        HashMap<Double, Integer> indexMap = new HashMap<>();
        indexMap.put(-7.6035680338478615, 1);
        indexMap.put(-6.0311726618503405, 2);
        indexMap.put(-3.8017840169239308, 3);
        indexMap.put(-2.2293886449264093, 4);
        indexMap.put(-1.5778829311823859, 5);
        indexMap.put(-0.5778829311823857, 6);
        indexMap.put(0.0, 7);
        indexMap.put(0.5227586988632231, 8);
        indexMap.put(1.2239010857415449, 9);
        indexMap.put(2.223901085741545, 10);
        indexMap.put(3.069389038663465, 11);
        indexMap.put(3.8017840169239308, 12);
        indexMap.put(05.025685102665476, 13);
        indexMap.put(06.025685102665476, 14);
        indexMap.put(07.6035680338478615, 15);
        indexMap.put(08.827469119589406, 16);

        return indexMap.getOrDefault(zoom, 7);
    }

    public int getIndexForZoom7(double zoom) {
        HashMap<Double, Integer> indexMap = new HashMap<>();
        // Keys come from the library's ZoomLevel constants rather than the literals, so a value is
        // matched against those first.
        indexMap.put(ZoomLevel.P_25.value(), 1);
        indexMap.put(ZoomLevel.P_33.value(), 2);
        indexMap.put(ZoomLevel.P_50.value(), 3);
        indexMap.put(ZoomLevel.P_67.value(), 4);
        indexMap.put(ZoomLevel.P_75.value(), 5);
        indexMap.put(ZoomLevel.P_90.value(), 6);
        indexMap.put(ZoomLevel.P_100.value(), 7);
        indexMap.put(ZoomLevel.P_110.value(), 8);
        indexMap.put(ZoomLevel.P_125.value(), 9);
        indexMap.put(ZoomLevel.P_150.value(), 10);
        indexMap.put(ZoomLevel.P_175.value(), 11);
        indexMap.put(ZoomLevel.P_200.value(), 12);
        indexMap.put(ZoomLevel.P_250.value(), 13);
        indexMap.put(ZoomLevel.P_300.value(), 14);
        indexMap.put(ZoomLevel.P_400.value(), 15);
        indexMap.put(ZoomLevel.P_500.value(), 16);
        Integer zoomMatch = indexMap.get(zoom);
        if (zoomMatch == null) {
            // A value with no exact match among the constants falls back to the literal table, and
            // from there to 7.
            return getIndexForZoom(zoom);
        }
        return zoomMatch.intValue();
    }

}
