/*
 * Maps integer line-style ids to dash arrays. ALL_STYLES lists the ids in display order, and the
 * combo box uses that list as its items. getStyleForId looks an id up in the map and falls back to
 * the solid style for an unknown id. The ids are fixed keys, not positions, so they do not run in
 * sequence.
 */
package com.rentazo.fa.view.chartfx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineStyles
{
    /**
     * Filled only in the static block, keyed by the id constants below.
     */
    private static final Map<Integer, Integer[]> lineStyleMap = new HashMap<Integer, Integer[]>();
    
	/**
	 * An empty dash array. getStyleForId also returns this same instance for any id not in the
	 * map.
	 */
	public static final Integer[] SOLID_STYLE = new Integer[0]; 
	
    /**
     * The digits in each name match the array stored for it in the map. For example, DASH_4_3_3_3
     * has id 402 and maps to {4,3,3,3}.
     */
    public static final Integer SOLID = 1;
    public static final Integer DASH_2_3 = 2;
    public static final Integer DASH_2_4 = 21;
    public static final Integer DASH_2_5 = 22;
    public static final Integer DASH_2_6 = 23;
    public static final Integer DASH_2_8 = 24;
    public static final Integer DASH_4_2 = 4;
    public static final Integer DASH_4_2_2_2 = 401;
    public static final Integer DASH_4_3 = 41;
    public static final Integer DASH_4_3_3_3 = 402;
    public static final Integer DASH_4_3_3_3_3_3 = 403;
    public static final Integer DASH_4_4 = 42;
    public static final Integer DASH_4_5 = 43;   
	
	/**
	 * The order of the add calls below is the order the styles are listed in the combo box.
	 */
	public static final List<Integer> ALL_STYLES = new ArrayList<Integer>();
	
	static
	{
        ALL_STYLES.add(SOLID);
        ALL_STYLES.add(DASH_2_3);
        ALL_STYLES.add(DASH_2_4);
        ALL_STYLES.add(DASH_2_5);
        ALL_STYLES.add(DASH_2_6);
        ALL_STYLES.add(DASH_2_8);
        ALL_STYLES.add(DASH_4_2);
        ALL_STYLES.add(DASH_4_2_2_2);
        ALL_STYLES.add(DASH_4_3);
        ALL_STYLES.add(DASH_4_3_3_3);
        ALL_STYLES.add(DASH_4_3_3_3_3_3);
        ALL_STYLES.add(DASH_4_4);
        ALL_STYLES.add(DASH_4_5);
    
        lineStyleMap.put(SOLID               , SOLID_STYLE );
        lineStyleMap.put(DASH_2_3            , new Integer[]{2,3});
        lineStyleMap.put(DASH_2_4            , new Integer[]{2,4});
        lineStyleMap.put(DASH_2_5            , new Integer[]{2,5});
        lineStyleMap.put(DASH_2_6            , new Integer[]{2,6});
        lineStyleMap.put(DASH_2_8            , new Integer[]{2,8});
        lineStyleMap.put(DASH_4_2            , new Integer[]{4,2});
        lineStyleMap.put(DASH_4_2_2_2        , new Integer[]{4,2,2,2});
        lineStyleMap.put(DASH_4_3            , new Integer[]{4,3});
        lineStyleMap.put(DASH_4_3_3_3        , new Integer[]{4,3,3,3});
        lineStyleMap.put(DASH_4_3_3_3_3_3    , new Integer[]{4,3,3,3,3,3});
        lineStyleMap.put(DASH_4_4            , new Integer[]{4,4});
        lineStyleMap.put(DASH_4_5            , new Integer[]{4,5});     
        
	}
	
    
    /**
     * The int id is boxed for the map lookup. For example, 21 returns {2,4}, while 3 is not a key
     * and returns SOLID_STYLE. The stored array itself is returned, not a copy.
     */
    public static Integer[] getStyleForId( int id ){
        
        Integer[] dashArray = lineStyleMap.get(id);
        
        if ( dashArray == null ){
            dashArray = SOLID_STYLE;
        }
        
        return dashArray;
    }
    
    public static List<Integer> getAllStyles()
    {
        return ALL_STYLES;
    }
}
