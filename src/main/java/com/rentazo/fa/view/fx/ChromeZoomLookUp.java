/*
 * Maps a zoom position index from 1 to 16 onto zoom percentages from 25% to 500%, onto JxBrowser
 * ZoomLevel constants, and onto raw zoom level doubles, and maps those values back to positions. A
 * lazily created singleton fills two static tables in its constructor: percentage to raw level,
 * and the inverse from raw level to percentage. The index-based methods go through a switch that
 * falls back to index 7 (100%) for anything out of range. The reverse methods look up the double
 * by exact equality, so only values equal to a table entry match.
 */
package com.rentazo.fa.view.fx;

import com.teamdev.jxbrowser.zoom.ZoomLevel;

import java.util.HashMap;
import java.util.Set;

public class ChromeZoomLookUp {
	
	/**
	 * The singleton is created on the first getInstance call and then reused.
	 */
	private static ChromeZoomLookUp	 chromeZoomLookUp						 = null;
	/**
	 * Both tables are static but are filled only by the constructor, so the instance methods
	 * depend on getInstance having run first.
	 */
	private static HashMap<Integer,Double>	 chromeZoomLookUpTable = null;
	private static HashMap<Double,Integer> percentageZoomLookUpTable = null;
	
	
	private ChromeZoomLookUp()
	{
		chromeZoomLookUpTable = new HashMap<Integer,Double>();
		percentageZoomLookUpTable = new HashMap<Double,Integer>();
		
		// Each value is the raw zoom level for its percentage key. For example, 100 maps to 0.0
		// and 200 maps to 3.8017840169239308, which is the 50 entry with its sign flipped.
		chromeZoomLookUpTable.put( 25,  -7.6035680338478615) ;
		chromeZoomLookUpTable.put( 33,  -6.0311726618503405) ;
		chromeZoomLookUpTable.put( 50,  -3.8017840169239308) ;
		chromeZoomLookUpTable.put( 67,  -2.2293886449264093) ;
		chromeZoomLookUpTable.put( 75,  -1.5778829311823859) ;
		chromeZoomLookUpTable.put( 90,  -0.5778829311823857) ;
		chromeZoomLookUpTable.put(100,   0.0) ;
		chromeZoomLookUpTable.put(110,   0.5227586988632231) ;
		chromeZoomLookUpTable.put(125,   1.2239010857415449) ;
		chromeZoomLookUpTable.put(150,   2.223901085741545) ;
		chromeZoomLookUpTable.put(175,   3.069389038663465) ;
		chromeZoomLookUpTable.put(200,   3.8017840169239308) ;
		chromeZoomLookUpTable.put(250,   5.025685102665476) ;
		chromeZoomLookUpTable.put(300,   6.025685102665476) ;
		chromeZoomLookUpTable.put(400,   7.6035680338478615) ;
		chromeZoomLookUpTable.put(500,   8.827469119589406) ;
	
		Set<Integer> keys = chromeZoomLookUpTable.keySet();
		
		// The inversion needs every raw value to be distinct; if two keys shared a value, only the
		// last one iterated would survive in the inverse table.
		for (Integer key : keys) {
			percentageZoomLookUpTable.put(chromeZoomLookUpTable.get(key), key);
		}
	}
	
	public static ChromeZoomLookUp getInstance()
	{
		if( chromeZoomLookUp == null )
		{
			chromeZoomLookUp = new ChromeZoomLookUp();
		}
		
		return chromeZoomLookUp;
	}
	
	/**
	 * An index outside 1 to 16, including 0 or a negative number, falls through to P_100, the same
	 * result as index 7.
	 */
	public ZoomLevel getChromeZoomMappingToLevel( int index )
	{
		ZoomLevel level;
	
		switch(index)
		{
		case 1 :
			level = ZoomLevel.P_25;
			break;
		case 2 :
			level = ZoomLevel.P_33;
			break;
		case 3 :
			level = ZoomLevel.P_50;
			break;
		case 4 :
			level = ZoomLevel.P_67;
			break;
		case 5 :
			level = ZoomLevel.P_75;
			break;
		case 6 :
			level = ZoomLevel.P_90;
			break;
		case 7 :
			level = ZoomLevel.P_100;
			break;
		case 8 :
			level = ZoomLevel.P_110;
			break;
		case 9 :
			level = ZoomLevel.P_125;
			break;
		case 10 :
			level = ZoomLevel.P_150;
			break;
		case 11 :
			level = ZoomLevel.P_175;
			break;
		case 12 :
			level = ZoomLevel.P_200;
			break;
		case 13 :
			level = ZoomLevel.P_250;
			break;
		case 14 : 
			level = ZoomLevel.P_300;
			break;
		case 15 :
			level = ZoomLevel.P_400;
			break;
		case 16 :
			level = ZoomLevel.P_500;
			break;
		default :
			level = ZoomLevel.P_100;
		}
		
		return level;
	}
	
	
	/**
	 * Translates the index to a percentage and reads that key from the raw table. For example,
	 * index 10 becomes 150 and then 2.223901085741545, while an unknown index becomes 100 and then
	 * 0.0.
	 */
	public double getChromeZoomMapping( int index )
	{
		int percentage;
	
		switch(index)
		{
		case 1 :
			percentage = 25;
			break;
		case 2 :
			percentage = 33;
			break;
		case 3 :
			percentage = 50;
			break;
		case 4 :
			percentage = 67;
			break;
		case 5 :
			percentage = 75;
			break;
		case 6 :
			percentage = 90;
			break;
		case 7 :
			percentage = 100;
			break;
		case 8 :
			percentage = 110;
			break;
		case 9 :
			percentage = 125;
			break;
		case 10 :
			percentage = 150;
			break;
		case 11 :
			percentage = 175;
			break;
		case 12 :
			percentage = 200;
			break;
		case 13 :
			percentage = 250;
			break;
		case 14 : 
			percentage = 300;
			break;
		case 15 :
			percentage = 400;
			break;
		case 16 :
			percentage = 500;
			break;
		default :
			percentage = 100;
		}
		
		return chromeZoomLookUpTable.get(percentage);
	}
	
	
	
	/**
	 * The match is exact, so a computed double that differs from a table value even in its last
	 * bit returns 0, which no table percentage uses.
	 */
	public int getPercentageOfZoom( double zoomLevel )
	{
		int percentage = 0;
		
		if( chromeZoomLookUpTable.containsValue(zoomLevel))
		{
			percentage = percentageZoomLookUpTable.get(zoomLevel);
		}
		
		return percentage;
	}
	
	

	
	/**
	 * This table is rebuilt on every call and must keep the same values as the constructor. An
	 * argument that equals no entry gives 7, the 100% index.
	 */
	public int getIndexForZoom( double zoom )
	{
		
		HashMap<Double,Integer> indexMap = new HashMap<Double,Integer>();
		indexMap.put(-7.6035680338478615,1);
		indexMap.put(-6.0311726618503405,2);
		indexMap.put(-3.8017840169239308, 3);
		indexMap.put(-2.2293886449264093,4);
		indexMap.put(-1.5778829311823859,5);
		indexMap.put(-0.5778829311823857,6);
		indexMap.put(0.0,7);
		indexMap.put(0.5227586988632231,8);
		indexMap.put(1.2239010857415449,9);
		indexMap.put(2.223901085741545,10);
		indexMap.put(3.069389038663465,11);
		indexMap.put(3.8017840169239308,12);
		indexMap.put(5.025685102665476,13);
		indexMap.put(6.025685102665476,14);
		indexMap.put(7.6035680338478615,15);
		indexMap.put(8.827469119589406,16);
		
		// For example, 2.223901085741545 returns 10, but 2.2239 matches no key and returns 7.
		return indexMap.getOrDefault(zoom, 7);
	}

	
/**
 * Tries the values reported by the ZoomLevel constants first and then the raw table, so a zoom
 * that matches neither still resolves to 7 through getIndexForZoom.
 */
public int getIndexForZoom7( double zoom )
{
		
		HashMap<Double,Integer> indexMap = new HashMap<Double,Integer>();
	
		indexMap.put(ZoomLevel.P_25.value(),1);
		indexMap.put(ZoomLevel.P_33.value(),2);
		indexMap.put(ZoomLevel.P_50.value(), 3);
		indexMap.put(ZoomLevel.P_67.value(),4);
		indexMap.put(ZoomLevel.P_75.value(),5);
		indexMap.put(ZoomLevel.P_90.value(),6);
		indexMap.put(ZoomLevel.P_100.value(),7);
		indexMap.put(ZoomLevel.P_110.value(),8);
		indexMap.put(ZoomLevel.P_125.value(),9);
		indexMap.put(ZoomLevel.P_150.value(),10);
		indexMap.put(ZoomLevel.P_175.value(),11);
		indexMap.put(ZoomLevel.P_200.value(),12);
		indexMap.put(ZoomLevel.P_250.value(),13);
		indexMap.put(ZoomLevel.P_300.value(),14);
		indexMap.put(ZoomLevel.P_400.value(),15);
		indexMap.put(ZoomLevel.P_500.value(),16);
	
		Integer zoomMatch = indexMap.get(zoom);
		if(null==zoomMatch)
		{
			// fall back to the raw zoom level table
			zoomMatch = getIndexForZoom(zoom);
		}
		return zoomMatch;
	}
}
