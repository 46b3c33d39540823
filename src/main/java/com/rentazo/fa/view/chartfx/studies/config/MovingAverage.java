/*
 * Maps the smoothing type IDs 1 to 6 to display titles and exposes those IDs as a list for a combo
 * box to choose from; getTitle does the lookup for list cells.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import java.util.HashMap;
import java.util.Map;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class MovingAverage
{
    /**
     * These IDs must match the keys put into titleMap below, or a selectable entry would show as
     * "null".
     */
    public static final ObservableList<Integer> ALL_FIELDS = FXCollections.observableArrayList(
            1,2,3,4,5,6
    );

    public static final String MAV_STR = "Standard Moving Average (MAV)";
    public static final String SMAV_STR = "Smoothed Moving Average (SMAV)";
    public static final String WMAV_STR = "Weighted Moving Average (WMAV)";
    public static final String EMAV_STR = "Exponential Moving Average (EMAV)";
    public static final String AEMAV_STR = "Alpha Exponential Moving Average (EXPO)";
    public static final String VOL_STR = "Volume Weighted Moving Average (VOL)";

    private static final Map<Integer, String> titleMap = new HashMap<>();
    static
    {
        titleMap.put(1, MAV_STR);
        titleMap.put(2, SMAV_STR);
        titleMap.put(3, WMAV_STR);
        titleMap.put(4, EMAV_STR);
        titleMap.put(5, AEMAV_STR);
        titleMap.put(6, VOL_STR);
    }

    /**
     * An unknown or null id gives the literal text "null" rather than a null reference; for
     * example getTitle(7) returns "null" and getTitle(4) returns EMAV_STR.
     */
    public static String getTitle(Integer id)
    {
        String title = titleMap.get(id);
        if (title == null)
        {
            title = "null";
        }
        return title;
    }
}
