/*
 * Scales and labels a chart's price axis. The range merges order-bar extremes, study values of
 * this axis's type and automatic field lines. Label steps snap to one of two ascending ladders,
 * chosen on each call by whether the current symbol reports fractional prices, and labels are
 * formatted with the server and display price bases. paintLastValue draws the close of the last
 * filled bar as a highlighted tag at its pixel height. Subclasses can override getType to keep
 * this labelling and painting while taking their range from other study values.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.HighLow;
import com.rentazo.fa.data.chart.StudyCollectionData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Set;

public class PriceYAxisView extends PriceVolumeYAxisView {
	
	static private final long one256    = 1;
	static private final long one128    = 2;
	static private final long one64     = 4;
	static private final long one32     = 8;
	static private final long one16     = 16;
	static private final long one8      = 32;
	static private final long one4      = 64;
	static private final long one2      = 128;
	static private final long point     = 256;
	static private final long point2    = 512;
	static private final long point5    = 1280;
	static private final long point10   = 2560;
	static private final long point15   = 3840;
	static private final long point20   = 5120;
	static private final long point50   = 12800;
	static private final long point100  = 25600;
	static private final long point200  = 51200;
	static private final long point500  = 128000;
	static private final long point1000 = 256000;
	static private final long point2000 = 512000;
	static private final long point5000 = 1280000;
	static private final long point10000 = 2560000;
	static private final long point20000 = 5120000;
	static private final long point50000 = 12800000;
	static private final long point100000 = 25600000;
	static private final long point200000 = 51200000;
	static private final long point500000 = 128000000;
	static private final long point1000000 = 256000000;
	static private final long point2000000 = 512000000;
	static private final long point5000000 = 1280000000;
	static private final long point10000000 = 2560000000L;
	static private final long point20000000 = 5120000000L;
	static private final long point50000000 = 12800000000L;
	
	/**
	 * Fraction-mode ladder, which getClosestLabelIncrement searches in order, so it must stay
	 * sorted ascending. It doubles from 1 up to 128, and from 256 onward each entry is 256 times
	 * 1, 2, 5, 10, 20, 50 and so on, up to 256 times 50000000.
	 */
	static private final long[] label256IncrementArray = {one256,one128,one64,one32,one16,one8,one4,one2,point,point2,point5,point10,point20,point50,
        point100,point200,point500,point1000,point2000,point5000,point10000,point20000,point50000,point100000,point200000,point500000,point1000000,
        point2000000,point5000000,point10000000,point20000000,point50000000};

	static private final long quarterPenny = 64;
	static private final long halfPenny = 128;
	static private final long onePenny = 256;
	static private final long twoPenny = 512;
	static private final long nickle = 1280;
	static private final long dime = 2560;
	static private final long quarter = 6400;
	static private final long halfDollar = 12800;
	static private final long decPoint = 25600;
	static private final long decPoint2 = 51200;
	static private final long decPoint5 = 128000;
	static private final long decPoint10 = 256000;
	static private final long decPoint15 = 384000;
	static private final long decPoint20 = 512000;
	static private final long decPoint50 = 1280000;
	static private final long decPoint100 = 2560000;
	static private final long decPoint200 = 5120000;
	static private final long decPoint500 = 12800000;
	static private final long decPoint1000 = 25600000;
	static private final long decPoint2000 = 51200000;
	static private final long decPoint5000 = 128000000;
	static private final long decPoint10000 = 256000000;
	static private final long decPoint20000 = 512000000;
	static private final long decPoint50000 = 1280000000;
	static private final long decPoint100000 = 2560000000L;
	static private final long decPoint200000 = 5120000000L;
	static private final long decPoint500000 = 12800000000L;
	static private final long decPoint1000000 = 25600000000L;
	static private final long decPoint2000000 = 51200000000L;
	static private final long decPoint5000000 = 128000000000L;
	static private final long decPoint10000000 = 256000000000L;
	static private final long decPoint20000000 = 512000000000L;
	static private final long decPoint50000000 = 1280000000000L;
    
	/**
	 * Decimal-mode ladder, kept ascending for the same search: 64 and 128, then 256 times 1, 2, 5,
	 * 10, 25, 50 and 100, and after that 1-2-5 steps up to 256 times 5000000000.
	 */
	static private final long[] labelDecIncrementArray = {quarterPenny,  halfPenny,   onePenny,   twoPenny,   nickle,   dime,
		quarter,   halfDollar,   decPoint, decPoint2, decPoint5, decPoint10, decPoint20, 
        decPoint50, decPoint100, decPoint200, decPoint500, decPoint1000, decPoint2000, decPoint5000,
        decPoint10000, decPoint20000, decPoint50000, decPoint100000, decPoint200000, decPoint500000,
        decPoint1000000, decPoint2000000, decPoint5000000, decPoint10000000, decPoint20000000, decPoint50000000};
    
    private int displayPriceType = 0;

	public final static int FRACTION = 0;
	public final static int DECIMAL = 1;	
	
	public PriceYAxisView(ChartView chartView, boolean bIsLeftYAxis) {
		super(chartView, bIsLeftYAxis);

	}
	
	/**
	 * Defaults to false, so when there is no current symbol data the decimal ladder is used.
	 */
	private boolean isFraction() {
	    boolean isFraction = false;
	    SymbolData symbolData = chartView.getParentView().getCurrentSymbolData(barCollectionIdex);
	    if(symbolData != null) {
	        isFraction = symbolData.isFraction();
	    }
	    
	    return isFraction;
	}

    /**
     * Starts from 22 when there is no current symbol data, otherwise from the symbol's server
     * base. If the study collection reports exactly one price base, that value replaces it; an
     * empty set or several bases leave the symbol's value in force.
     */
    private int getServerPriceBase() {
        int priceBase = 22;
        
        SymbolData symbolData = chartView.getParentView().getCurrentSymbolData(barCollectionIdex);
        if(symbolData != null) {
            priceBase = symbolData.getServerPriceBase();
        }
        
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        Set<Integer> priceBaseSet = sc.getPriceBaseSet();
        if(priceBaseSet.size() == 1) {
            Object priceBaseObj = priceBaseSet.toArray()[0];
            priceBase  = (Integer) priceBaseObj;
        }
        
        return priceBase;
    }
    
    /**
     * Follows the same steps as getServerPriceBase but starts from the symbol's display base.
     * Because the study override is shared, whenever the study collection holds a single price
     * base both methods return that same value.
     */
    private int getDisplayPriceBase() {
        int priceBase = 22;
        
        SymbolData symbolData = chartView.getParentView().getCurrentSymbolData(barCollectionIdex);
        if(symbolData != null) {
            priceBase = symbolData.getDisplayPriceBase();
        }
        
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        Set<Integer> priceBaseSet = sc.getPriceBaseSet();
        if(priceBaseSet.size() == 1) {
            Object priceBaseObj = priceBaseSet.toArray()[0];
            priceBase  = (Integer) priceBaseObj;
        }
        
        return priceBase;
    }
    
	public Dimension getPreferredSize() {
		return super.getPreferredSize();
	}	
    
    /**
     * Threads the HighLow through three stages, each receiving the previous result. First come the
     * order bars of collection 0, skipped when absent or empty. Then come study values of
     * getType() for this axis's collection, and last the automatic field lines when the parent
     * view has symbol data for this collection.
     */
    public HighLow getHighLow(int startIndex, int endIndex, HighLow highLow) {
        BarCollection orderBarList = chartView.getOrderBarCollection(0);
        if (orderBarList != null && orderBarList.size() > 0) {
            highLow = orderBarList.getHighLow(startIndex, endIndex, highLow);
        }
        
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        highLow = sc.getHighLow(true, startIndex, endIndex, getType(), highLow); 

        SymbolData symbolData = chartView.getParentView().getSymbolData(barCollectionIdex);
        if(symbolData != null ) {
            highLow = AutomaticFieldLineHelper.getHighLowFromAutoFieldLines(symbolData, chartView, highLow);
        }
        
        return highLow;
    }

    public long getHigh(int startIndex, int endIndex) {
        // Seeding with Long.MIN_VALUE makes the max a no-op until order bars contribute, so with
        // no order bars the study high is taken unchanged before field lines may adjust it.
        long highestPrice = Long.MIN_VALUE;
        
        BarCollection orderBarList = chartView.getOrderBarCollection(0);
        if (orderBarList != null && orderBarList.size() > 0) {
            long orderHigh = orderBarList.getHighestHigh(startIndex, endIndex);
            highestPrice = Math.max(highestPrice, orderHigh);
        }
        
        StudyCollectionData sc = chartView.getStudyCollection(barCollectionIdex);
        long highestStudy = sc.getHighestValue(true, startIndex, endIndex, getType());
        long highest = Math.max(highestPrice, highestStudy);
        SymbolData symbolData = chartView.getParentView().getSymbolData(barCollectionIdex);
        if(symbolData != null ) {
            highest = AutomaticFieldLineHelper.getHighestHighFromAutoFieldLines( highest, symbolData, chartView);
        }
        return highest;
    }

    public long getLow(int startIndex, int endIndex) {
        // Mirrors getHigh with a Long.MAX_VALUE seed. Field lines are applied only when bar
        // collection 0 exists and carries symbol data, rather than when the parent view has symbol
        // data.
        long lowestPrice = Long.MAX_VALUE;
        
        BarCollection orderBarList = chartView.getOrderBarCollection(0);
        BarCollection barList = chartView.getBarCollection(0);

        if (orderBarList != null && orderBarList.size() > 0) {
            long orderLow = orderBarList.getLowestLow(startIndex, endIndex);
            lowestPrice = Math.min(lowestPrice, orderLow);
        }
        
        StudyCollectionData studyCollection = chartView.getStudyCollection(barCollectionIdex);
        long lowestStudy = studyCollection.getLowestValue(true, startIndex, endIndex, getType());
        long lowest = Math.min(lowestPrice, lowestStudy);
        if (barList != null && barList.getSymbolData() != null) {
            lowest = AutomaticFieldLineHelper.getLowestLowFromAutoFieldLines( lowest, barList.getSymbolData(), chartView);
        }
        return lowest;
    }
    
	/**
	 * The increment is ignored; the value is formatted from both price bases, which are looked up
	 * again on every call.
	 */
	public String getLabelString(long labelValue, long inLabelIncrement) {
        return NumberFormatUtil.toString(labelValue, getServerPriceBase(), getDisplayPriceBase());
	}
    
    @Override
    public String getLabelStringWithPrecision(long labelValue, long inLabelIncrement, int precision) {
        return NumberFormatUtil.toString(labelValue, precision , getServerPriceBase(), getDisplayPriceBase());
    }
    
    private long[] getLabelIncrementArray() {
        long[] labelIncrementArray = label256IncrementArray;
        
        if(!isFraction()) {
            labelIncrementArray = labelDecIncrementArray;
        }
        
        return labelIncrementArray;
    }
    
    /**
     * Returns the first ladder entry not smaller than the request. Example on the decimal ladder:
     * 300 passes 64, 128 and 256 and stops at 512. Zero or negative requests return the first
     * entry, and requests above the top entry are clamped to the last one.
     */
    public long getClosestLabelIncrement(long inLabelIncrement) {
        int i=0;
        long[] labelIncrementArray = getLabelIncrementArray();
        
        while(i < labelIncrementArray.length && inLabelIncrement > labelIncrementArray[i]) {
            i++;
        }
        
        if(i >= labelIncrementArray.length) {
            i = labelIncrementArray.length - 1;
        }
        
        return labelIncrementArray[i];
    }

    /**
     * A negative bottom keeps dropping by the full buffer, while a non-negative bottom is held at
     * zero. So 100 with buffer 300 gives 0, but -100 gives -400.
     */
    public long getBottomYValue(long inBottomNumber, long bufferNumber) {
        // Subtract the buffer; non-negative values are clamped at zero
        if (inBottomNumber < 0) {
            inBottomNumber -= bufferNumber;
        } else {
            inBottomNumber -=  bufferNumber;
            if (inBottomNumber < 0)
                inBottomNumber = 0;
        }
        return inBottomNumber;
    }

    public float getSlopMultiplier(){
        return 2.0F;
    }

    public void setdisplayPriceType(int displayPriceType) {
        this.displayPriceType = displayPriceType;
    }
    
    public int getdisplayPriceType() {
        return this.displayPriceType;
    }
        
    /**
     * The baseline is the height minus the close's pixel, plus half the font ascent, minus 2,
     * which roughly centres the text on the close. Example: height 200, pixel 50 and ascent 12
     * give 154. A close at pixel 0 would give 204, so the baseline is clamped to the height minus
     * 2, here 198, keeping the tag on the axis.
     */
    public void paintLastValue(Graphics g, Color foregroundColor, Color hiliteColor){
        BarCollection bc = chartView.getBarCollection(barCollectionIdex);
        if (bc != null) {
            BarData barData  = bc.getLastFilledBar();
            if (barData != null) {
                String closeString = barData.getCloseString();
                long closeInt = barData.getClose();
                long closePixel = getYPixelFromBottom(closeInt);

                int theHeight = getHeight();
                int theWidth = getWidth();
                int fontHeight = fontMetrics.getAscent();
                long yStart = theHeight - closePixel + fontHeight/2 - 2;
                if (yStart > theHeight - 2) {
                    yStart = theHeight - 2;
                }
                int xEnd = fontMetrics.stringWidth(closeString);
                g.setColor(hiliteColor);
                
                // A right-hand axis draws the tag left-aligned at x=2, and only when study
                // collection 0 has entries. A left-hand axis right-aligns it against the width and
                // checks study collection 1 instead. In both cases the rounded rectangle reaches
                // one ascent upward from one pixel below the baseline.
                if (!isLeftYAxis) {
                    StudyCollectionData scd;
                    scd = chartView.getStudyCollection(0);
                    
                    if (scd.size() > 0) {
                        g.fillRoundRect(2, (int)yStart - fontHeight + 1, xEnd + 2, fontHeight, 4, 4);
                        g.setColor(foregroundColor);
                        g.drawString(closeString, 3, (int)yStart);
                    }
                }
                else {
                    StudyCollectionData scd;
                    scd = chartView.getStudyCollection(1);
                    
                    if (scd.size() > 0) {
                        g.fillRoundRect(theWidth - xEnd - 3 , (int)yStart - fontHeight + 1, xEnd + 2, fontHeight, 4, 4);
                        g.setColor(foregroundColor);
                        g.drawString(closeString, theWidth - xEnd - 2, (int)yStart);
                    }
                }
            }
        }
    }	
    
    /**
     * Type code 1 is passed to the study-collection range queries to pick which study values count
     * toward this axis.
     */
    @Override
    public int getType() {
        return 1;
    }    
}
