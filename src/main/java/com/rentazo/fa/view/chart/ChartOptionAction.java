/*
 * Opens the chart options dialog for a multi-chart view and applies the user's choices back to
 * that view. Each event first resolves the target view, either the one given at construction or
 * the parent view of the toolbar button or menu item that fired. The view's current studies, grid
 * flags, time frame, padding, colors and info-layer settings are copied into a ChartOptions
 * object, which sets the starting state of the dialog's tabs. When the modal dialog closes with
 * OK, the values are read back from the individual tabs, not from the ChartOptions object, and
 * written to the view, which then reloads its data.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.HistoryRequestOptions;
import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.view.ColorSchemePane;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tb.NTBMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;

public class ChartOptionAction extends ViewAction implements ActionListener {

	private static final long serialVersionUID = 595705198282529792L;
	/**
	 * Stays null until a constructor supplies it or getMultiChartView resolves it from an event
	 * source; once set, it is reused for every later event.
	 */
	protected MultiChartView multiChartView = null;
    /**
     * The tab shown first when the dialog opens; the default 0 matches
     * ChartOptionsParentPane.TIME_INDEX.
     */
    protected int selectedIndex = 0;
    
	public ChartOptionAction() {
		super();
	}
	
    public ChartOptionAction(MultiChartView multiChartView) {
        super();
        this.multiChartView = multiChartView;
    }
    
    public ChartOptionAction(MultiChartView multiChartView, int selectedIndex) {
        super();
        this.multiChartView = multiChartView;
        this.selectedIndex = selectedIndex;
    }    
 
    /**
     * Returns the cached view if there is one. Otherwise it walks from a ToolBarButton to its
     * toolbar's parent view, or from an NTBMenuItem to its parent view, and caches the result only
     * when it is a MultiChartView. Any other source, a button with no toolbar, or a parent of
     * another type leaves the result null.
     */
    protected MultiChartView getMultiChartView(ActionEvent e){
    	 if (multiChartView == null) {
             Object source = e.getSource();
             if (source instanceof ToolBarButton) {
                 ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
                 if (toolBar != null) {
                     View parentView = toolBar.getParentView();
                     if (parentView instanceof MultiChartView) {
                         multiChartView = (MultiChartView) parentView;
                     }
                 }
             } else if (source instanceof NTBMenuItem) {
                 NTBMenuItem menuItem = ((NTBMenuItem) source);
                 View menuParentView = menuItem.getParentView();
                 if (menuParentView instanceof MultiChartView) {
                     multiChartView = (MultiChartView) menuParentView;
                 }
             }
         }
		return multiChartView;
    }
    public void actionPerformed(ActionEvent e) {

    	// The return value is not used here; the call matters because it fills the multiChartView
    	// field that the rest of this method reads.
    	getMultiChartView(e);
    	
        // With no resolved view the event does nothing.
        if (null != multiChartView){
    		
            // Taken before the dialog opens. The grid settings chosen in the dialog are applied
            // only to this chart, while the dialog's grid checkboxes start from the multi-chart
            // view's own flags.
            ChartView chartView = multiChartView.getLastChartClickedOn();
            ChartOptions chartOptions = new ChartOptions();
            chartOptions.setSymbolDatas(multiChartView.getSymbolDatas());
            setupStudyInfo(chartOptions, multiChartView);
            setupGridInfo(chartOptions, multiChartView);
            // setupTimeFrame replaces the symbol array set above with a two-entry array holding
            // symbol slots 0 and 1.
            setupTimeFrame(chartOptions, multiChartView);
            chartOptions.setColorScheme(multiChartView.getCurrentColorScheme());
            chartOptions.setXExtraUnits(multiChartView.getXExtraUnits());
            chartOptions.setXAxisPaddingPercent(multiChartView.getXAxisPaddingPercent());
            chartOptions.setYTopSpace(multiChartView.getYTopSpace());
            chartOptions.setYBottomSpace(multiChartView.getYBottomSpace());
            chartOptions.setIsAnalyzingOrder(multiChartView.isAnalyzingOrder());
            chartOptions.setXAxisPaddingSelection(multiChartView.getXAxisPaddingSelection());
            chartOptions.setIntradayTimeLabelsOn(multiChartView.getIntradayTimeLabelsOn());
            chartOptions.setLastLineColor(multiChartView.getLastLineColor());
			chartOptions.setIntradayTimeLabelsOn(multiChartView.getIntradayTimeLabelsOn());
			chartOptions.setLastLineColor(multiChartView.getLastLineColor());
        	chartOptions.setInfoLayerColor(multiChartView.getInfoLayerColor());
        	chartOptions.setInfoLayerFontColor(multiChartView.getInfoLayerFontColor());
        	chartOptions.setInfoLayerAlpha(multiChartView.getInfoLayerAlpha());
			// The info-layer background shown in the dialog comes from the current scheme's "BG"
			// color, not from a stored info-layer setting.
			chartOptions.setInfoLayerBackgroundColor(multiChartView.getCurrentColorScheme().getColor("BG"));
			chartOptions.setInfoLayerFont(multiChartView.getInfoLayerFont());
			chartOptions.setCycleOptionsUnderlier(multiChartView.getCycleOptionsUnderlier());
            // selectedIndex chooses the opening tab; for example, 2 (GRID_INDEX) opens the grid
            // tab.
            ChartOptionsDialog dialog = new ChartOptionsDialog(View.getParentILFrame(multiChartView).getFrame(), true, chartOptions, multiChartView,selectedIndex);
            
            // Read right after construction, so the dialog must already be closed when the
            // constructor returns. When this is false (Cancel or the window closed), nothing is
            // written back.
            if (dialog.getOkButtonClicked()) {
                ChartOptionsParentPane chartOptionsParentPane = dialog.getChartOptionsPane();
                StudiesSetupPanel studiesSetupPanel = chartOptionsParentPane.getStudiesSetupPanel(); 
    
                List<StudyCollectionData[]> studyCollectionDataVector = studiesSetupPanel.getStudyCollectionDataVector();                
                // Done first because it resets the number of charts to the number of study arrays
                // that the studies tab returns.
                saveStudyCollectionToChart(studyCollectionDataVector, multiChartView);
                
                GridOptionsView gov = chartOptionsParentPane.getGridOptionsView();
                ChartTimeFrame chartTimeFrame = chartOptionsParentPane.getTimeFramePanel();
                
                ChartPaddingOptionPane chartPaddingOptionPane = chartOptionsParentPane.getChartPaddingOptionPane();
                multiChartView.setXAxisPaddingSelection(chartPaddingOptionPane.getXAxisPadding());
                multiChartView.setXExtraUnits(chartPaddingOptionPane.getXExtraUnits());
                multiChartView.setXAxisPaddingPercent(chartPaddingOptionPane.getXPaddingPercent());
                multiChartView.setYTopSpace(chartPaddingOptionPane.getYTopSpace());
                multiChartView.setYBottomSpace(chartPaddingOptionPane.getYBottomSpace());
                                
                ColorSchemePane colorSchemPane = chartOptionsParentPane.getColorSchemePane();
                setGridOptions(chartView, gov);
                // Sets the history options and both symbol slots before the reload below, so the
                // reload requests data for the new time frame.
                setTimeFrameOptions(multiChartView, chartTimeFrame);
                multiChartView.setCurrentColorScheme(colorSchemPane.getSelectedColorScheme(), false);
                multiChartView.setCycleOptionsUnderlier(chartOptionsParentPane.getGeneralOptionsPanel().isCycleOptionsUnderlier());
                
                // Runs last so that one reload picks up every setting written above.
                multiChartView.reloadAllData();
            }
    		// Runs whether or not OK was clicked and returns focus to the parent view's symbol
    		// entry field.
    		multiChartView.getParentView().requestFocusSymbolText();
        }
    }

    /**
     * Resizes the view to one chart per array, then gives the i-th chart from getCharts the i-th
     * array; with three arrays, charts 0, 1 and 2 get entries 0, 1 and 2. The list must hold at
     * least as many entries as getCharts yields charts.
     */
    protected void saveStudyCollectionToChart(List<StudyCollectionData[]> studyCollectionData, MultiChartView multiChartView) {
        int numCharts = studyCollectionData.size();
        multiChartView.setNumberOfCharts(numCharts);
        Iterator<ChartView> chartIter = multiChartView.getCharts();
        int i = 0;
        while (chartIter.hasNext()) {
            ChartView chartView = chartIter.next();
            chartView.setStudyCollection(studyCollectionData.get(i));
            i++;
        }
    }

    /**
     * Copies the grid tab's flags, last-line color, and info-layer color, font color, alpha and
     * font onto this one chart.
     */
    protected void setGridOptions(ChartView chartView, GridOptionsView gov) {
        chartView.setMajorGridOn(gov.getMajorGridOn());
        chartView.setMajorTimeGridOn(gov.getMajorTimeGridOn());
        chartView.setMinorGridOn(gov.getMinorGridOn());
        chartView.setHorizontalGridOn(gov.getHorizontalGridOn());
        chartView.setIntradayTimeLabelsOn(gov.getIntradayTimeLabelsOn());
        chartView.setLastLineColor(gov.getLastLineColor());
		chartView.setInfoLayerColor(gov.getInfoLayerColor());
		chartView.setInfoLayerFontColor(gov.getInfoLayerFontColor());
		chartView.setInfoLayerAlpha(gov.getInfoLayerAlpha());
		chartView.setInfoLayerFont(gov.getInfoLayerFont());
		
    }
    /**
     * A tick request may also need the view's study switched, which changeToTickStudyIfNeeded
     * decides. The two setSymbolString calls fill symbol slots 0 and 1 from the time-frame tab's
     * two symbol values.
     */
    protected void setTimeFrameOptions(MultiChartView mChartView, ChartTimeFrame chartTimeFrame) {
        HistoryRequestOptions chartRequestOptions = chartTimeFrame.getChartRequestOptions();
        mChartView.setHistoryRequestOptions(chartRequestOptions);
        if(chartRequestOptions.isTick()) {
            mChartView.changeToTickStudyIfNeeded();
        }
        mChartView.setSymbolString(chartTimeFrame.getSymbolString(), 0, true, false, null);
        mChartView.setSymbolString(chartTimeFrame.getSymbolString2(), 1, true, false, null);
    }

    /**
     * Adds one study array per chart in getCharts order, so list index i describes chart i;
     * saveStudyCollectionToChart depends on that order when it writes back.
     */
    protected void setupStudyInfo(ChartOptions chartOptions, MultiChartView multiChartView) {
        Iterator<ChartView> enumeration = multiChartView.getCharts();
        while (enumeration.hasNext()) {
            ChartView chartView = enumeration.next();
            StudyCollectionData[] studyCollection = chartView.getStudyCollection();
            chartOptions.addStudyCollectionDataArray(studyCollection);
        }
    }

    /**
     * The grid flags come from the multi-chart view as a whole, not from a single chart.
     */
    protected void setupGridInfo(ChartOptions chartOptions, MultiChartView multiChartView) {
        chartOptions.setMajorGridOn(multiChartView.getMajorGridOn());
        chartOptions.setMajorTimeGridOn(multiChartView.getMajorTimeGridOn());
        chartOptions.setMinorGridOn(multiChartView.getMinorGridOn());
        chartOptions.setHorizontalGridOn(multiChartView.getHorizontalGridOn());

    }

    /**
     * Only symbol slots 0 and 1 are carried into the dialog.
     */
    protected void setupTimeFrame(ChartOptions chartOptions, MultiChartView mChartView) {
        SymbolData[] symbolStrings = new SymbolData[2];
        symbolStrings[0] = mChartView.getSymbolData(0);
        symbolStrings[1] = mChartView.getSymbolData(1);
        chartOptions.setSymbolDatas(symbolStrings);
        
        HistoryRequestOptions historyOptioins = mChartView.getHistoryRequestOptions();
        chartOptions.setHistoryRequestOptions(historyOptioins);
    }
}
