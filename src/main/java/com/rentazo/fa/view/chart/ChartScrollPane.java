/*
 * Lays a bar graph over its x axis in a panel that a viewport scrolls horizontally to pan a zoomed
 * chart. The panel's width is the viewport width divided by the chart view's view ratio, while its
 * height follows the viewport. Zoom state lives in the ChartView. expandChart and condenseChart
 * step the normal-view ratio by 0.05, clamped at 1.0, and when zooming in also at a 16-bar
 * minimum. viewNormal, viewAllDataPoints and ensureValidViewRatio switch modes and lay the chart
 * out again, and scroll steps are one bar width or one viewport width.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.view.ColorScheme;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;

import org.slf4j.LoggerFactory;

/**
 * this class contains the chart graph and real x axis to provide panning when zoomed in
 */
public class ChartScrollPane extends JPanel implements Scrollable {
    
    protected ChartView chartView;
    protected BarGraphView graph;
    protected XAxisView realXAxis;
    /**
     * Fewest bars a zoomed-in view shows before calcMinRatio clamps the ratio.
     */
    private static int MIN_NUM_VIEW_POINTS = 16;
    
    private final static float RATIO_INCREMENT = .05F;

    public ChartScrollPane(ChartView chartView, BarGraphView graph, XAxisView realXAxis) {
        super();
        
        this.chartView = chartView;
        this.graph = graph;
        this.realXAxis = realXAxis;
        
        setLayout(new BorderLayout());
        add(graph, BorderLayout.CENTER);
        add(realXAxis, BorderLayout.SOUTH);
    }
    /**
     * returns the PreferredSize
     * @see javax.swing.Scrollable#getPreferredScrollableViewportSize()
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }
    
    public Dimension getMinimumSize() {
        return getPreferredSize();
    }
    
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }

    /**
     * calculates the height as the parents height and the width as the parents width / the percent
     * the system is currently zoomed into the graph.
     */
    public Dimension getPreferredSize() {        
        // Requires a parent. getSize returns a copy, so scaling it leaves the parent unchanged;
        // for example, a parent 800 wide at ratio 0.25 gives 800 / 0.25 = 3200 pixels, while the
        // height stays the parent's.
        Container parent = getParent();
        Dimension parentSize = parent.getSize();
        
        float sizeRatio = getViewRatio();
        
        parentSize.width /= sizeRatio;
        // The panel's own bounds take the new width at once, keeping x, y and height.
        if(parentSize.width != getWidth()){
            Rectangle bounds = getBounds();
            setBounds(bounds.x, bounds.y, parentSize.width, bounds.height);
        }
        
        return parentSize;
    }
    
    /**
     * Scrolls by one full parent width in the given direction.
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        Container parent = getParent();
        Dimension parentSize = parent.getSize();
        
        // Scrolling backwards negates the width, so a viewport 800 wide scrolls by -800.
        if(direction < 0) {
            parentSize.width *= -1;
        }
        
        return parentSize.width;
    }

    /**
     * Height tracks the viewport but width does not, so scrolling happens only horizontally.
     */
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // One bar's pixel width, truncated to int and kept at least 1, so narrow bars still
        // scroll; 0.6 pixels becomes 0 and then 1.
        int barWidth = (int) graph.getXPixelPerData(graph.getIsVariableWidth());
        if(barWidth == 0) {
            barWidth = 1;
        }

        if(direction < 0) {
            barWidth *= -1;
        }
        return barWidth;

    }
    
    protected int calcNumOfViewPoints(float ratio){
        int numDataPoints = chartView.getNumOfDataPoints();
        int numViewPonts = numDataPoints;
        
        // The product is truncated and raised to at least 1. For example, 200 points at 0.25 give
        // 50, and 3 points at 0.1 give 0, raised to 1, so callers' checks for more than zero
        // always pass.
        numViewPonts = (int) (numDataPoints * ratio);
        if(numViewPonts == 0){
            numViewPonts = 1;
        }
        
        return numViewPonts;
    }
    protected float calcMinRatio(){
        int numDataPoints = chartView.getNumOfDataPoints();
        float minRatio = 1.0F;
        if(numDataPoints != 0){
            // For example, 200 points give 16/200 = 0.08. Fewer than 16 points give more than 1,
            // capped at 1.0, and zero points also leave 1.0.
            minRatio = ((float) MIN_NUM_VIEW_POINTS) / ((float) numDataPoints);
            if(minRatio > 1.0F){
                minRatio = 1.0F;
            }
        }
        
        return minRatio;
    }

    public void ensureValidViewRatio() {
        try {
            // Starts from the default ratio, which expandChart and condenseChart also store, so
            // the last chosen zoom comes back.
            float startRatio = getDefaultNormalViewToViewAllRatio();
            float newRatio = startRatio;
            
            
            int newNumOfViewPoints = calcNumOfViewPoints(newRatio);
            if (newNumOfViewPoints > 0) {
                BarCollection barColl = chartView.getBarCollection(0);
                if(barColl == null){
                    barColl = chartView.getBarCollection(1);
                }
                
                // Too few bars at that ratio are replaced by the 16-bar minimum ratio.
                if(newNumOfViewPoints < MIN_NUM_VIEW_POINTS){
                    newRatio = calcMinRatio();
                }
                    
                 // The ratio is stored, then the view leaves view-all mode, is laid out again and
                 // is scrolled to its right end.
                 setNormalViewToViewAllRatio(newRatio);
                 setViewAll(false);
                 viewNormal();
                 scrollToEnd();
            }
        }catch(Exception e){
            LoggerFactory.getLogger(ChartScrollPane.class).error("Caught exception",e);
        }
    }
    
    /**
     * Zooms in by lowering the ratio 0.05, e.g. 0.30 to 0.25 shows 50 of 200 bars. Below 16 bars
     * the ratio is clamped to the minimum when bar collection 0 exists. A ratio of zero or below,
     * or an unchanged one, is never stored.
     */
    public boolean expandChart() {
        boolean chartChanged = false;
        
        try {
            float startRatio = getNormalViewToViewAllRatio();
            float newRatio = startRatio;
            newRatio -= RATIO_INCREMENT;
            
            int newNumOfViewPoints = calcNumOfViewPoints(newRatio);
            if (newNumOfViewPoints > 0) {
                // For example, 200 points at 0.10 step to 0.05, about 10 bars, so the ratio
                // becomes 16/200 = 0.08.
                if (chartView.getBarCollection(0) != null && newNumOfViewPoints < MIN_NUM_VIEW_POINTS){
                    newRatio = calcMinRatio();
                }

                if (newRatio != startRatio && newRatio > 0.0F) {
                    setNormalViewToViewAllRatio(newRatio);
                    // Storing the default as well lets ensureValidViewRatio bring this zoom back
                    // later.
                    setDefaultNormalViewToViewAllRatio(newRatio);
                    setViewAll(false);
                    chartChanged = true;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return chartChanged;
    } 

    protected void scrollToEnd() {
        // Asks the chart view's scroll pane viewport to show a one-pixel-wide, full-height strip
        // at the right edge of its current view rectangle.
        JViewport viewPort = chartView.getScrollpane().getViewport();
        Rectangle end = viewPort.getViewRect();
        int endPoint = end.width + end.x;
        Rectangle end1 = new Rectangle(endPoint - 1, 0, 1, end.height);
        viewPort.scrollRectToVisible(end1);
    }
    protected void redrawChart() {
        // invalidate then validate lays out the graph and axis again.
        invalidate();
        validate();
    }
    
    public boolean condenseChart() {
        boolean chartChanged = false;
        float startRatio = getNormalViewToViewAllRatio();
        
        float newRatio = startRatio;
        newRatio += RATIO_INCREMENT;
        // The ratio is capped at 1.0, so 0.98 + 0.05 becomes 1.0. A ratio already at 1.0 stays
        // unchanged, and false is returned.
        if(newRatio > 1.0F){
            newRatio = 1.0F;
        }
        int newNumOfViewPoints = calcNumOfViewPoints(newRatio);
        if(newNumOfViewPoints == 0){
            newNumOfViewPoints = 1;
        }
        if(newNumOfViewPoints > 0){
            int numDataPoints = chartView.getNumOfDataPoints();
           
            // Only with zero data points, where calcNumOfViewPoints still returns 1, does this
            // branch switch to view-all; it then reports no change.
            if (newNumOfViewPoints > numDataPoints) {
                setViewAll(true);
            } else if (newRatio != startRatio) {
                setNormalViewToViewAllRatio(newRatio);
                setDefaultNormalViewToViewAllRatio(newRatio);
                setViewAll(false);
                chartChanged = true;
            }
        }
        return chartChanged;
    }

    public void viewAllDataPoints() {
        float startRatio = getNormalViewToViewAllRatio();
        // Nothing happens when the normal ratio already equals MultiChartView's maximum view
        // ratio.
        if (startRatio != MultiChartView.getMaxViewRatio()) {
            setViewAll(true);
            redrawChart();
            chartView.resetAxis();
            chartView.repaint();
        }
    }

    public void viewNormal() {
        setViewAll(false);
        chartView.invalidate();
        chartView.validate();
        redrawChart();
        chartView.scrollToEnd();
        chartView.invalidate();
        chartView.validate();
        redrawChart();
        chartView.resetAxis();
        chartView.repaint();
    }

    public Rectangle getViewRect() {
        // The bounds are copied, so callers may change the result. Inside a JViewport, the visible
        // part is returned instead.
        Rectangle returnRect = new Rectangle(getBounds());
        Container parent = getParent();
        if (parent instanceof JViewport) {
            returnRect = ((JViewport) parent).getViewRect();
        }
        return returnRect;
    }

    public int getNumOfDataPoints() {
        return graph.getNumOfDataPoints();
    }

    public float getNormalViewToViewAllRatio() {
        return chartView.getNormalViewToViewAllRatio();
    }
    public float getDefaultNormalViewToViewAllRatio() {
        return chartView.getDefaultNormalViewToViewAllRatio();
    }
    public float getViewRatio(){
    	return chartView.getViewRatio();
    }
    public void setNormalViewToViewAllRatio(float normalViewToViewAllRatio) {
        chartView.setNormalViewToViewAllRatio(normalViewToViewAllRatio);
    }

    public void setDefaultNormalViewToViewAllRatio(float defaultNormalViewToViewAllRatio) {
        chartView.setDefaultNormalViewToViewAllRatio(defaultNormalViewToViewAllRatio);
    }
    public void setViewAll(boolean viewAll) {
        chartView.setViewAll(viewAll);
    }
    
    
    public Color getBackground() {
        Color color = super.getBackground();

        // chartView is still null while the JPanel constructor runs, so any call then gets the
        // inherited color. After that, the scheme's BG color is used.
        if (chartView != null) {
            ColorScheme currentScheme = chartView.getCurrentColorScheme();
            color = currentScheme.getColor("BG");
        }

        return color;
    }
    
    public void paint(Graphics g) {
        // With drawing off, only paintComponent runs: the background is painted, but not the
        // border or the graph and axis children.
        if(graph.getDoDrawing()){
            super.paint(g);
        }else{
            paintComponent(g);
        }
    }
    
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
    }

}
