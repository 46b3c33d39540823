/*
 * Holds a snapshot of a multi-chart view's display settings while the options dialog edits them:
 * symbols, per-chart study arrays, history request options, color scheme, grid flags, info-layer
 * look and axis padding. The fields are plain values filled through setters before the dialog is
 * built, and the dialog's tabs read them through the getters to set their starting state. Cloning
 * copies every field shallowly except the history request options, which get their own copy.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.view.ColorScheme;

import java.awt.Color;
import java.awt.Font;
import java.util.List;
import java.util.Vector;

public class ChartOptions  implements Cloneable {
    /**
     * Has no default, so getSymbolDatas returns null until setSymbolDatas is called.
     */
    private SymbolData[] symbols;
    /**
     * Holds one array per chart, in chart order; starts empty and grows through
     * addStudyCollectionDataArray.
     */
    private List<StudyCollectionData[]> studyCollectionData = new Vector<StudyCollectionData[]>();
    /**
     * Starts as a fresh default instance, so getHistoryRequestOptions returns null only if a
     * caller sets null.
     */
    private HistoryRequestOptions historyRequestOptions = new HistoryRequestOptions();
    private ColorScheme colorScheme;
	private boolean majorGridOn;
	private boolean majorTimeGridOn;
	private boolean minorGridOn;
	private boolean horizontalGridOn;
    private boolean intradayTimeLabelsOn;
    private Color lastLineColor;
    private Color infoLayerBackgroundColor;
	private Color infoLayerColor;
	private Color infoLayerFontColor;
	private float infoLayerAlpha;
	private Font infoLayerFont;
    /**
     * The default of 3 applies only when setXAxisPaddingSelection is never called.
     */
    private int xAxisPaddingSelection = 3;
    /**
     * Filled by setXExtraUnits and read back by getXAxisPadding.
     */
    private int xAxisPadding;
    private int xAxisPaddingPercent;
	/**
	 * Written by setYTopSpace; the bottom value below is written by setYBottomSpace.
	 */
	private int yAxisTopPadding;
    private int yAxisBottomPadding;
    private boolean isAnalyzingOrder = false;
    private boolean cycleOptionsUnderlier = false;
	
    /**
     * super.clone copies field references, so the clone shares the symbols array, the study list,
     * colors, font and color scheme with this object. Only historyRequestOptions is replaced by
     * its own clone, so changing the clone's request options leaves this object's untouched.
     * Returns null if cloning is refused, which cannot happen while this class implements
     * Cloneable.
     */
    public Object clone(){
    	try {

			ChartOptions returnOptions = (ChartOptions)super.clone();
			returnOptions.historyRequestOptions = (HistoryRequestOptions) historyRequestOptions.clone();
			return returnOptions;
		} catch (CloneNotSupportedException e) {
			return null;
		}
    }
	public ColorScheme getColorScheme() {
		return colorScheme;
	}
	public SymbolData[] getSymbolDatas() {
		return symbols;
	}
	public void setColorScheme(ColorScheme colorScheme) {
		this.colorScheme = colorScheme;
	}
	public void setSymbolDatas(SymbolData[] symbols) {
		this.symbols = symbols;
	}
    public List<StudyCollectionData[]> getStudyCollectionData() {
        return studyCollectionData;
    }
    /**
     * Replaces the list itself, so later addStudyCollectionDataArray calls append to the list
     * passed in.
     */
    public void setStudyCollectionData(List<StudyCollectionData[]> studyCollectionData) {
        this.studyCollectionData = studyCollectionData;
    }
    /**
     * Appends without checking for null or duplicates.
     */
    public void addStudyCollectionDataArray(StudyCollectionData[] inStudyCollectionData) {
        studyCollectionData.add(inStudyCollectionData);
    }
	public boolean isMajorGridOn() {
		return majorGridOn;
	}
	public boolean isMajorTimeGridOn() {
		return majorTimeGridOn;
	}
	public boolean isMinorGridOn() {
		return minorGridOn;
	}
	public boolean isHorizontalGridOn() {
		return horizontalGridOn;
	}
	public boolean isIntradayTimeLabelsOn() {
		return intradayTimeLabelsOn;
	}
    
    public Color getLastLineColor() {
        return lastLineColor;
    }
	public Color getInfoLayerBackgroundColor(){
		return infoLayerBackgroundColor;
	}
	
    public Color getInfoLayerColor(){
        return infoLayerColor;
    }
    
    public Color getInfoLayerFontColor(){
        return infoLayerFontColor;
    }
    public float getInfoLayerAlpha(){
        return infoLayerAlpha;
    }
    public Font getInfoLayerFont(){
    	return infoLayerFont;
    }
	public void setMajorGridOn(boolean majorGridOn) {
		this.majorGridOn = majorGridOn;
	}
	public void setMajorTimeGridOn(boolean majorTimeGridOn) {
		this.majorTimeGridOn = majorTimeGridOn;
	}
	public void setMinorGridOn(boolean minorGridOn) {
		this.minorGridOn = minorGridOn;
	}
	public void setHorizontalGridOn(boolean horizontalGridOn) {
		this.horizontalGridOn = horizontalGridOn;
	}
	public void setIntradayTimeLabelsOn(boolean intradayTimeLabelsOn) {
		this.intradayTimeLabelsOn = intradayTimeLabelsOn;
	}
    public void setLastLineColor(Color lastLineColor) {
        this.lastLineColor = lastLineColor;
    }
    public void setInfoLayerColor(Color color) {
    	this.infoLayerColor = color;
    }
    
    public void setInfoLayerFontColor(Color color) {
    	infoLayerFontColor= color;
    }
    public void setInfoLayerAlpha(float alpha) {
    	infoLayerAlpha = alpha;
    }    
    public void setInfoLayerBackgroundColor(Color color) {
    	infoLayerBackgroundColor = color;
    }
    public void setInfoLayerFont(Font font) {
    	infoLayerFont = font;
    }
	public HistoryRequestOptions getHistoryRequestOptions() {
		return historyRequestOptions;
	}
	public void setHistoryRequestOptions(HistoryRequestOptions historyRequestOptions) {
		this.historyRequestOptions = historyRequestOptions;
	}
    public int getXAxisPaddingSelection() {
        return xAxisPaddingSelection;
    }
    public void setXAxisPaddingSelection(int padding) {
        this.xAxisPaddingSelection = padding;
    }
	public int getXAxisPadding() {
		return xAxisPadding;
	}
	/**
	 * The int percent is widened to double; for example, 10 is returned as 10.0.
	 */
	public double getXAxisPercentPadding() {
		return xAxisPaddingPercent;
	}
	public int getYAxisBottomPadding() {
		return yAxisBottomPadding;
	}
	public int getYAxisTopPadding() {
		return yAxisTopPadding;
	}
	/**
	 * Stores into xAxisPadding, the value that getXAxisPadding returns.
	 */
	public void setXExtraUnits(int xAxisPadding) {
		this.xAxisPadding = xAxisPadding;
	}
	public void setXAxisPaddingPercent(int percent) {
		this.xAxisPaddingPercent = percent;
	} 
	public void setYBottomSpace(int yAxisBottomPadding) {
		this.yAxisBottomPadding = yAxisBottomPadding;
	}
	public void setYTopSpace(int yAxisTopPadding) {
		this.yAxisTopPadding = yAxisTopPadding;
	}
	public void setIsAnalyzingOrder(boolean isAnalyzingOrder) {
		this.isAnalyzingOrder = isAnalyzingOrder;
		
	}
	public boolean isAnalyzingOrder(){
		return isAnalyzingOrder;
	}
	public void setCycleOptionsUnderlier(boolean cycleOptionsUnderlier) {
		this.cycleOptionsUnderlier = cycleOptionsUnderlier;
	}
	public boolean isCycleOptionsUnderlier() {
		return cycleOptionsUnderlier;
	}	
}
