/*
 * Builds one chart pane that places a scrolling bar graph and its x axis between a right y axis
 * and an optional left y axis, and keeps two study collections whose results drive those axes.
 * Collection 0 feeds the right axis and collection 1 the left. Each collection is rerun against
 * the bar collection of the same index, with order data from index 0, all fetched through the
 * parent view. Most settings, data and colours are read from or written to the parent multi-chart
 * view, so this class mainly owns the widgets and the study state. The constructor must build the
 * collections and widgets before it adds the first study and lays out. Live updates then arrive
 * through redrawLastBar or redrawTickChart, which rerun or refresh studies, rebuild axis hash
 * lines when needed and repaint.
 */
package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.chart.BarCollection;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.chart.ChartOrderWrapper;
import com.rentazo.fa.data.chart.StudyCollectionData;
import com.rentazo.fa.data.chart.StudyInfoData;
import com.rentazo.fa.data.chart.TrendLineData;
import com.rentazo.fa.data.chart.studies.StudyAction;
import com.rentazo.fa.resources.StudyBundle;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.common.ui.NGradientPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * This is the primary container for the entire charting UI.
 * This class houses:
 * XAxisView: real x axis
 * YAxisCardView: y axis depending on type
 * BarGraphView: bar graph
 * BarGraphView is put into a scroll pane so it can scroll
 *
 */
public class ChartView extends JComponent 
{
    /**
     * Returned by getLayoutID as this view's identifier for saved layouts.
     */
    protected static final String CHARTVIEW_LID = "ChartV";
    
    /* lids for storage */
    protected static final String STUDYCOLLECTION_LID = "CVStudyList"; 
    protected static final String NUM_STUDIES_LID     = "CVNumStudies"; 
    protected static final String STUDYNAME_LID       = "CVStudyName"; 

    /** insets for the panel. */
    protected Insets insets = new Insets( 0, 0, 0, 0 );
    
    /** minimum height of the panel. */
    protected static final int MIN_HEIGHT = 50;

    /** prefferred height of the panel. */
    protected static final int PREFFERED_HEIGHT = 100;

    /** minimum width of the panel. */
    protected static final int MIN_WIDTH = 100;

    /** prefferred width of the panel. */
    protected static final int PREFFERED_WIDTH = 100;

    /** how long between refreshes of the study info */
    protected static final int REFRESH_STUDY_TIME = 60000;
    
    /**
     * Length in milliseconds of one label period for tick charts; redrawTickChart divides the
     * clock by it to get the current period number.
     */
    private static final long TICK_LABEL_INTERVAL = 60000;
    
    /**
     * Axis currently in use. showXAxis(false) sets it to null, after which getXAxis falls back to
     * the parent's axis.
     */
    protected XAxisView xAxis;
    /**
     * This chart's own x axis. It is kept even while hidden so showXAxis(true) can restore it and
     * cleanup can release it.
     */
    protected XAxisView realXAxis;
    /**
     * Right-hand y axis, driven by study collection 0 in redoStudies and redrawLastBar.
     */
    protected YAxisCardView yAxis;
    /**
     * Left-hand y axis, built with the extra true flag and driven by study collection 1; its whole
     * column can be hidden.
     */
    protected YAxisCardView leftYAxis;
    
    /**
     * Holds the left axis above the lower left corner so setLeftYAxisVisible can hide both
     * together.
     */
    protected JPanel leftYPanel;
    
    /**
     * Bottom corner cells. addComponents sizes both to the right axis width and the x axis height.
     */
    protected LowerRightView lowerRightCorner;
    protected LowerLeftView lowerLeftCorner;
    protected BarGraphView graph;
    
    /**
     * Source of bars, orders, history options and display settings; most getters and setters here
     * only forward to it.
     */
    protected MultiChartView parentView;
    
    /** study info */
    protected List<String>     displayStudies   = new ArrayList<String>();
    
    /** keeps track of the current studies for the current symbol */
    protected StudyCollectionData[] studyCollectionArray = new StudyCollectionData[2];	
    
    /**
     * Assigned only by addGridBagComponents, so it stays null while the border layout from
     * addComponents is in use.
     */
    protected GridBagLayout gbl;
    
    /**
     * Scrollable content holding the graph and the real x axis. It supplies the unit and block
     * increments used by doKeyEvent, and it performs expand, condense and view-all.
     */
    protected ChartScrollPane scrollPanel;
    
    /**
     * Wraps scrollPanel with both scroll bars hidden. The horizontal bar's model is still used to
     * read and set the scroll position.
     */
    protected JScrollPane scrollpane;
    
    /**
     * Time in milliseconds of the last full study rerun. Its starting value of 0 makes the first
     * redrawLastBar rerun every study.
     */
    protected long lastStudyRefreshMSeconds = 0;
    
    /**
     * Recomputed by redoStudies, which sets it to true only if at least one collection reports a
     * price-based study.
     */
    protected boolean paintLastValue = true;
    
    /**
     * Background panel that holds the scroll pane and both axis columns; setCurrentColorScheme
     * sets its colours.
     */
    private NGradientPanel gradientPanel;
    
    /**
     * Cached by updateVariableWidthSetting from collection 0 only, and read through
     * hasVariableWidth.
     */
    private boolean isVariableWidth = false;
    
    /**
     * standard constructor.
     * @param parent parent multi chart view
     */
    public ChartView( MultiChartView parent )
    {
        // The collections are filled first because addStudy, called below, reads them through
        // getStudyCollection.
        for (int i = 0; i < studyCollectionArray.length; i++)
            studyCollectionArray[i] = new StudyCollectionData(); 
        
        parentView = parent;
        
        setBorder( new EmptyBorder(0, 0, 0, 0 ) );
        
        // The graph and both y axes must exist before addStudy, which runs studies and updates
        // both axes.
        graph       = new BarGraphView( this );
        lowerRightCorner   = new LowerRightView( parentView, true );
        lowerLeftCorner   = new LowerLeftView( parentView, true );
        // Both fields start on the same axis object; only xAxis is cleared when the axis is
        // hidden.
        xAxis       = realXAxis = new XAxisView( this );
        yAxis       = new YAxisCardView( this );
        leftYAxis   = new YAxisCardView( this, true );
        scrollPanel = new ChartScrollPane( this, graph, realXAxis );
        scrollPanel.setOpaque( false );
        
        // Both scroll bars are set to never show, so scrolling comes from doKeyEvent,
        // setScrollValue, scrollToEnd and the scroll panel's own view changes.
        scrollpane    = new JScrollPane( scrollPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
            ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
        scrollpane.setOpaque( false );
        scrollpane.getViewport().setOpaque( false );
        // SIMPLE_SCROLL_MODE repaints the whole viewport on each scroll instead of copying pixels
        // already drawn.
        scrollpane.getViewport().setScrollMode( JViewport.SIMPLE_SCROLL_MODE );
        scrollpane.setBorder( new EmptyBorder(0, 0, 0, 0) );
        // Every new chart starts with the filled-line study, added to both collections.
        addStudy( StudyBundle.FilledLine_TITLE );
        addComponents();

        addKeyListener( new ChartKeyListener() );
        // Takes the parent's current scroll value, so a new chart opens at the parent's horizontal
        // position.
        JScrollBar sb = scrollpane.getHorizontalScrollBar();
        sb.setValue( parent.getScrollValue() );
    }
    
    /**
     * Returns the visible part of the scrolled content, in the content's own coordinates.
     */
    public Rectangle findViewableRect()
    {
        
        JScrollPane scrollPane = getScrollpane();
        JViewport viewPort = scrollPane.getViewport();
        return viewPort.getViewRect();
    }
    
    public int getMaxScrollValue()
    {
        JScrollBar sb = scrollpane.getHorizontalScrollBar();
        return sb.getMaximum();
    }
    public int getScrollValue()
    {
        JScrollBar sb = scrollpane.getHorizontalScrollBar();
        return sb.getValue();
    }
    public JScrollPane getScrollpane()
    {
        return scrollpane;
    }
    /**
     * setScrollValue
     */
    public void setScrollValue( final int scrollValue )
    {
        // When the requested value is beyond the maximum, the maximum is raised to it. The extent
        // is max minus value, so value plus extent equals max. Example: max 500 and value 200 give
        // setValues(200, 300, 0, 500); value 650 gives max 650 and extent 0.
        JScrollBar sb = scrollpane.getHorizontalScrollBar();
        int max = sb.getMaximum();
        if (scrollValue > max) max = scrollValue;
        sb.setValues(scrollValue, max - scrollValue, 0, max);
    }

    /**
     * Position of this chart among the parent's charts, as the parent reports it.
     */
    public int getChartIndex()
    {
        return parentView.getChartIndex( this );
    }
    /**
     * addComponents
     */
    protected void addComponents()
    {
        // The gradient panel fills this component. It holds the scroll pane in the centre, the
        // right axis column to the east and the left axis column to the west.
        gradientPanel = new NGradientPanel();
        gradientPanel.setLayout(new BorderLayout());
        gradientPanel.setBackground(Color.black);
        
        setLayout( new BorderLayout() );
        gradientPanel.add(scrollpane, BorderLayout.CENTER);
        
        JPanel yPanel = new JPanel( new BorderLayout() );
        yPanel.setOpaque(false);
        yPanel.add(yAxis, BorderLayout.CENTER);
        // Placing the corner under the axis fills the space beside the x axis row at the bottom of
        // the scroll pane.
        yPanel.add(lowerRightCorner, BorderLayout.SOUTH);
        
        gradientPanel.add(yPanel, BorderLayout.EAST);
        
        leftYPanel = new JPanel( new BorderLayout() );
        leftYPanel.setOpaque(false);
        leftYPanel.add(leftYAxis, BorderLayout.CENTER);
        leftYPanel.add(lowerLeftCorner, BorderLayout.SOUTH);
        
        gradientPanel.add(leftYPanel, BorderLayout.WEST);
        
        // The left column starts visible or hidden according to the parent's setting at build
        // time.
        boolean leftIsVisible = parentView.getLeftYAxisVisible();
        setLeftYAxisVisible( leftIsVisible );
        
        // set the lowerRightCorner to be the same as the Y Axis
        Dimension yDim = yAxis.getPreferredSize();
        // The corner height comes from the x axis, so the bottom row of each column lines up with
        // the x axis inside the scroll pane.
        Dimension xDim = xAxis.getPreferredSize();
        int yWidth = yDim.width;
        int xHeight = xDim.height;
        lowerRightCorner.setSize( yWidth, xHeight );
        lowerRightCorner.setPreferredSize( new Dimension( yWidth, xHeight ) );
        
        // The left corner takes the same measurements, using the right axis width rather than the
        // left axis width.
        yDim = yAxis.getPreferredSize();
        xDim = xAxis.getPreferredSize();
        yWidth = yDim.width;
        xHeight = xDim.height;
        lowerLeftCorner.setSize( yWidth, xHeight );
        lowerLeftCorner.setPreferredSize( new Dimension( yWidth, xHeight ) );
        
        add(gradientPanel, BorderLayout.CENTER);
    }
    
    /**
     * setLeftYAxisVisible
     */
    protected void setLeftYAxisVisible( boolean bShow )
    {
        // Hides or shows the left axis and its corner as one column. The left axis object is still
        // updated while hidden.
        leftYPanel.setVisible( bShow );
    }
    /**
     * addGridBagComponents
     */
    protected void addGridBagComponents()
    {
        // Alternative grid-bag arrangement. The scroll pane spans a 10 by 10 block with full
        // weights, the right axis sits in column 10 over rows 0 to 8, and the corner sits in row
        // 9.
        gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        setLayout( gbl );
        
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 10;
        gbc.gridheight = 10;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        add( scrollpane, gbc );
        
        gbc.anchor = GridBagConstraints.EAST;
        gbc.gridx = 10;
        gbc.gridy = 0;
        // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the axis is the last cell in
        // its row.
        gbc.gridwidth = 0;
        gbc.gridheight = 9;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.VERTICAL;
        add( yAxis, gbc );
        
        gbc.gridx = 10;
        gbc.gridy = 9;
        gbc.gridwidth = 0;
        gbc.gridheight = 1;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        
        // set the lowerRightCorner to be the same as the Y Axis
        Dimension yDim = yAxis.getPreferredSize();
        Dimension xDim = xAxis.getPreferredSize();
        int yWidth = yDim.width;
        int xHeight = xDim.height;
        lowerRightCorner.setSize( yWidth, xHeight );
        lowerRightCorner.setPreferredSize( new Dimension( yWidth, xHeight ) );
        add( lowerRightCorner, gbc );
        
        // Gives every column the axis width and every row the x axis height as minimum sizes.
        adjustLayout( gbl, 10, 10, yWidth, xHeight );
    }
    
    public GridBagLayout getGbl()
    {
        return gbl;
    }
    /**
     * Scrolls the chart horizontally for arrow and page keys.
     */
    public void doKeyEvent( KeyEvent evt )
    {
        // Right or down moves forward by one unit, and left or up moves back by one unit. Page
        // Down and Page Up move by one block. Any other key leaves the increment at 0, so nothing
        // changes.
        JScrollBar sb = scrollpane.getHorizontalScrollBar();
        int currentValue = sb.getValue();
        int increment = 0;
        int maxValue = sb.getMaximum();
        int minValue = sb.getMinimum();
        int keyCode = evt.getKeyCode();
        
        if ( keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_RIGHT)
            increment = scrollPanel.getScrollableUnitIncrement( null, SwingConstants.HORIZONTAL, 1 );
        else if ( keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_LEFT )
            increment = scrollPanel.getScrollableUnitIncrement( null, SwingConstants.HORIZONTAL, -1 );
        else if ( keyCode == KeyEvent.VK_PAGE_DOWN ) 
            increment = scrollPanel.getScrollableBlockIncrement( null,  SwingConstants.HORIZONTAL, 1 );
        else if ( keyCode == KeyEvent.VK_PAGE_UP ) 
            increment = scrollPanel.getScrollableBlockIncrement( null,  SwingConstants.HORIZONTAL, -1 );
  
        // Clamped to the bar's range. Example: current 480 plus increment 40 with max 500 gives
        // 500; current 10 minus 40 with min 0 gives 0.
        int newValue = currentValue;
        newValue += increment;
        if ( newValue > maxValue )
            newValue = maxValue;
        else if ( newValue < minValue )
            newValue = minValue;
        
        // Both y axes are rebuilt and repainted only when the position actually moved, matching
        // the rebuild done in scrollToEnd.
        if ( newValue != currentValue )
        {
            sb.setValue( newValue );
            yAxis.resetHashLines();
            yAxis.repaint();
            leftYAxis.resetHashLines();
            leftYAxis.repaint();
        } 

    }
    /**
     * adjustLayout
     *@param layout 
     *@param cols int
     *@param rows int
     *@param columnWidth int
     *@param rowHeight int
     */
    protected void adjustLayout( GridBagLayout layout, int cols, int rows, int columnWidth, int rowHeight )
    {


        // Fresh arrays are built on each call, sized to cols and rows. Every weight is 1.0, so
        // spare space is shared equally.
        layout.columnWeights = new double[cols];
        layout.columnWidths = new int[cols];

        for( int i = 0; i < layout.columnWeights.length; i++ )
        {
        	layout.columnWeights[i] = 1.0;
        	layout.columnWidths[i] = columnWidth;
        }

        layout.rowWeights = new double[rows];
        layout.rowHeights = new int[rows];

        for( int i = 0; i < layout.rowWeights.length; i++ )
        {
        	layout.rowWeights[i] = 1.0;
        	layout.rowHeights[i] = rowHeight;
        }
    }
    /**
     * showXAxis
     *@param bShow boolean
     */
    public void showXAxis( boolean bShow )
    {
        // While hidden, getXAxis returns parentView.getXAxis(). realXAxis is kept so the axis can
        // be shown again.
        if( bShow == true )
        {
            xAxis = realXAxis;
        }
        else
        {
            xAxis = null;
        }
        
        realXAxis.setVisible( bShow );
        // The corners share the x axis row height, so they hide and show with the axis.
        lowerRightCorner.setVisible( bShow );
        lowerLeftCorner.setVisible( bShow );
        realXAxis.repaint();
    }

    public boolean xAxisIsVisible()
    {
        return realXAxis.isVisible();
    }
    /**
     * getMinimumSize.
     * @return Dimension
     * @see java.awt.Component#getMinimumSize()
     */
    public Dimension getMinimumSize() 
    {
        // Fixed at 100 wide and 50 high, whatever the content.
        return new Dimension( MIN_WIDTH, MIN_HEIGHT );
    }
    public Dimension getMaximumSize()
    {
    	// Maximum equals preferred, so a layout that honours maximum sizes keeps this view at 100
    	// by 100.
    	return this.getPreferredSize();
    }
    /**
     * getPreferredSize.
     * @return Dimension
     * @see java.awt.Component#getPreferredSize()
     */
    public Dimension getPreferredSize() 
    {
        return new Dimension( PREFFERED_WIDTH, PREFFERED_HEIGHT );
    }

    /**
     * Trend lines are held by the parent per symbol index; this method and the two after it only
     * forward to the parent.
     */
    public ArrayList<TrendLineData> getTrendLines(int symbolIndex) {
    	return parentView.getTrendLines(symbolIndex);
    }
    public boolean removeTrendLine(TrendLineData trendlineData, int symbolIndex)
    {
    	return parentView.removeTrendLine( trendlineData, symbolIndex);
    }
    public void addTrendLine(TrendLineData trendlineData, int symbolIndex)
    {
    	parentView.addTrendLine( trendlineData, symbolIndex);
    }

    public BarCollection getOrderBarCollection(int orderCollectionIndex)
    {
    	return parentView.getOrderBarCollection(orderCollectionIndex);
    }
    
    public BarCollection getBarCollection(int barCollectionIndex)
    {
    	return parentView.getBarCollection(barCollectionIndex);
    }
    
    public XAxisView getRealXAxis()
    {
    	return realXAxis;
    }
    
    public XAxisView getXAxis()
    {
    	// xAxis is null only after showXAxis(false); callers such as newStudy and resetAxis then
    	// act on the parent's axis.
    	if (xAxis == null)
    		return parentView.getXAxis();
		
		return xAxis;
    }
    
    public YAxisCardView getYAxis()
    {
    	return yAxis;
    }
    
    public YAxisCardView getLeftYAxis()
    {
    	return leftYAxis;
    }
    
    public BarGraphView getGraph()
    {
    	return graph;
    }
    /**
     * getLowerRightCorner
     * @return LowerRightView
     */
    public LowerRightView getLowerRightCorner()
    {
    	return lowerRightCorner;
    }
    /**
     * newStudy.
     * @param studyName 
     */
    public void newStudy( String studyName, int symbolIndex )
    {
        // Flags the study change on whichever x axis is in use before the studies are swapped.
        getXAxis().setStudyChanged(true);
        // After this method, the list holds only studyName, added once for each collection that
        // did not already contain it.
        displayStudies.clear();
        // remove the old study collection
        studyCollectionArray[symbolIndex] = new StudyCollectionData();
        addStudy( studyName );
        parentView.repaint();
    }
    
    public void resetStudyCollectionToNewSymbol( int symbolIndex )
    {
    	StudyInfoData sid = null;
        // Reruns every study in the collection for symbolIndex on that index's bars, with orders
        // from index 0. It then stamps the refresh time that redrawLastBar checks.
        Enumeration enumeration = studyCollectionArray[symbolIndex].elements();
        
        while (enumeration.hasMoreElements()) 
        {
        	sid = (StudyInfoData )enumeration.nextElement();
        	sid.doStudy( getBarCollection( symbolIndex ), getOrderBarCollection( 0 ), getOrder( 0 ),
        				 parentView.getHistoryRequestOptions() );
        }
        
        lastStudyRefreshMSeconds = System.currentTimeMillis();
    }
    
    public int getYAxisType()
    {
    	return yAxis.getYAxisType();
    }
    /**
     * addStudy.
     * @param studyName 
     */
    public void addStudy( String studyName )
    {
    	// For each collection, an existing study with this name is reused; otherwise the study is
    	// added and its name recorded. The name is therefore recorded once per collection that
    	// lacked it.
    	StudyInfoData sid = null;
    	for ( int i = 0; i < studyCollectionArray.length; i++ )
        {
	        sid = getStudyCollection( i ).findStudyInfo( studyName );
	        
	        if( sid == null )
	        {
	        	sid = getStudyCollection( i ).addStudy( studyName );
	
	            displayStudies.add( studyName );
	        }
	        
	        if( sid != null )
	        {
	            // Each study runs on the bar collection of the same index, so collection 1 works
	            // on index 1's bars.
	            sid.doStudy( getBarCollection( i ), getOrderBarCollection(0), getOrder(0),
	                         parentView.getHistoryRequestOptions() );
                // Both axes take this study's axis type on every pass, so after the loop they show
                // the type from the last collection.
                yAxis.newCurrentYAxis( sid.getYAxisType() );
                yAxis.resetHashLines();
                leftYAxis.newCurrentYAxis( sid.getYAxisType() );
                leftYAxis.resetHashLines();
                yAxis.studiesChanged();
                leftYAxis.studiesChanged();
                invalidate();
            }
	        else
	        {
	            // Shown when the collection could not add the study. With two collections, the
	            // dialog can appear once for each.
	            JOptionPane.showMessageDialog( this, "Sorry, could not find the study \"" + studyName + "\"." );
	        }
        }
        // The flag depends on collection 0's studies, so it is recomputed after each addition.
        updateVariableWidthSetting();
    }

    /**
     * getOrder
     *@param index int
     *@return ChartOrderWrapper
     */
    private ChartOrderWrapper getOrder(int index) 
    {
        return parentView.getOrder( index );
    }

    /**
     * Depends on collection 0 only; an empty array leaves the flag false.
     */
    public void updateVariableWidthSetting() {
        isVariableWidth = false;
        if (studyCollectionArray.length > 0) {
            isVariableWidth = studyCollectionArray[0].hasVariableWidthStudy(); 
            if (isVariableWidth) return;
        }
    }
    
    /**
     * Returns the flag cached locally from collection 0. getIsVariableWidth below asks the parent
     * instead, and redrawLastBar uses the parent's value.
     */
    public boolean hasVariableWidth() {
    	return isVariableWidth;
    }

    public boolean getIsVariableWidth(){
        return parentView.getIsVariableWidth();
    }
    
    public boolean getLeftYAxisVisible(){
        return parentView.getLeftYAxisVisible();
    }
    /**
	 * redoStudies.
	 */
	public void redoStudies()
	{
		// Reruns every study in both collections. The first study found in each collection sets
		// the axis type on its side: collection 0 for the right axis, collection 1 for the left.
		StudyInfoData[] firstStudy = new StudyInfoData[studyCollectionArray.length];
		
		// Starts false and becomes true if any collection reports a price-based study.
		paintLastValue = false;
		for (int i = 0; i < studyCollectionArray.length; i++)
		{
			if (studyCollectionArray[i].hasPriceBasedStudy())
				paintLastValue = true;
			Enumeration<?> enumeration = studyCollectionArray[i].children();
        
			while (enumeration.hasMoreElements()) 
			{
				StudyInfoData studyInfoData = (StudyInfoData )enumeration.nextElement();
            
				studyInfoData.doStudy( getBarCollection( i ), getOrderBarCollection( 0 ), getOrder( 0 ),
									   parentView.getHistoryRequestOptions() );
				
				// Keeps only the first study enumerated in each collection.
				if (firstStudy[i] == null)
					firstStudy[i] = studyInfoData;
			}
		
			if (firstStudy[i] != null)
			{
				if (i==0)
					yAxis.newCurrentYAxis( firstStudy[i].getYAxisType() );
				else
					leftYAxis.newCurrentYAxis( firstStudy[i].getYAxisType() );
			}
		}
      
		// Both axes are reset once, after all reruns, and then the view repaints.
		yAxis.studiesChanged();
		leftYAxis.studiesChanged();
		yAxis.resetHashLines();
		leftYAxis.resetHashLines();
		repaint();
	}
	
    /**
     * getStudyStrings.
     * @return String
     */
    public String getStudyStrings()
    {
    	// Joins the names with " - ". For example, ["A", "B", "C"] gives "A - B - C", a single
    	// name gets no separator, and an empty list gives "".
    	StringBuilder studyStrings = new StringBuilder( "" );
        
        Iterator<String> studyNameIter = displayStudies.iterator();
        while( studyNameIter.hasNext() )
        {
            String studyName = studyNameIter.next();
            studyStrings = studyStrings.append( studyName );
            if( studyNameIter.hasNext() )
            {
            	studyStrings.append( " - " );
            }
        }

        
        return studyStrings.toString();
    }

    protected void paintYAxisLastValue()
    {
    	yAxis.paintLastValue();
    	leftYAxis.paintLastValue();
    }
    /**
     *@param symbolIndex int
     */
    protected void updateStudiesLastValue( int symbolIndex )
    {
        // Each study's action updates its last value from that index's bars, without rerunning the
        // whole study.
        Enumeration enumeration = studyCollectionArray[symbolIndex].elements();
        
        while (enumeration.hasMoreElements()) 
        {
        	StudyInfoData sid = (StudyInfoData )enumeration.nextElement();
        	StudyAction sa = sid.getStudyAction();
            
        	sa.updateLastValue( getBarCollection( symbolIndex ), sid );
        }
    }
    protected void redrawLastBar()
    {
        // A full rerun happens at most once per REFRESH_STUDY_TIME. With the last refresh at
        // 1,000,000 ms, a call at 1,050,000 skips the rerun, while a call at 1,060,001 reruns
        // because 1,000,001 exceeds 1,000,000.
        long nowMSeconds = System.currentTimeMillis();
        if( ( nowMSeconds - REFRESH_STUDY_TIME ) > lastStudyRefreshMSeconds )
        {
        	for (int i = 0; i < studyCollectionArray.length; i++)
        		resetStudyCollectionToNewSymbol( i );
        }
        
        // For each index, the studies' last values are updated and then the latest close is
        // checked against that index's axis: index 0 uses the right axis and index 1 the left.
        for ( int i = 0; i < studyCollectionArray.length; i++ )
        {
            BarCollection barList = getBarCollection( i );

	        // A null bar collection skips that index entirely.
	        if( barList != null )
	        {
	            updateStudiesLastValue( i );
	        	BarData lastBar = barList.getLastBar();
	        	
	        	if( lastBar != null )
		        {
		        	long value = lastBar.getClose();
		        	
		        	YAxisCardView currentYAxis = yAxis;
		        	if ( i == 1 ) currentYAxis = leftYAxis;
		        	
		        	// A close of 0 is ignored. Any other close outside the bounds of the axis for
		        	// that index forces that axis's hash lines to be rebuilt.
		        	if( (value > currentYAxis.getTopBound() || value < currentYAxis.getBottomBound() ) && value != 0 )
		            {
		        		currentYAxis.resetHashLines();
		            }
		        }
	        }
        }
        
    	// In MDI mode the whole view repaints. Otherwise only the two axes repaint here, and the
    	// graph is handled just below.
    	if( ILFrame.isMDI( this ) )
        {
    		repaint();
        }
    	else
    	{
    		yAxis.repaint();
        	leftYAxis.repaint();
    	}
    	
    	// While the crosshair is drawn, the graph's last-bar redraw is skipped. The variable-width
    	// choice comes from the parent.
    	if (this.getDrawCrossHair() == false)
    		graph.redrawLastBar(this.getIsVariableWidth());

        // The parent is marked dirty after every last-bar update.
        this.getParentView().setChartViewUIToDirty();
    }
    public void repaintGraph()
    {
		graph.repaint();
    }
    /**
     * @return Returns the studyCollection.
     */
    public StudyCollectionData getStudyCollection( int symbolIndex )
    {
    	// symbolIndex must be a valid index into the array: 0 or 1 for the array built in the
    	// constructor.
    	return studyCollectionArray[symbolIndex];
    }
    
    /**
     * getStudyCollection.
     * @return StudyCollectionData[]
     */
    public StudyCollectionData[] getStudyCollection()
    {
        // Returns the field itself, so changes to the array affect this view.
        return studyCollectionArray;
    }
    
    /**
     * @param studyCollectionArray The studyCollection to set.
     */
    public void setStudyCollection( StudyCollectionData[] studyCollectionArray )
    {
    	// Adopts the given array as it is. Display names are rebuilt from collection 0 only, so a
    	// study present only in collection 1 is not listed, and an empty array leaves the list
    	// empty.
    	this.studyCollectionArray = studyCollectionArray;
        displayStudies.clear();
        
        if ( studyCollectionArray.length > 0 )
        {
	        Enumeration<?> enumeration = studyCollectionArray[0].elements();
	        
	        while( enumeration.hasMoreElements() )
	        {
	            StudyInfoData studyInfoData = (StudyInfoData )enumeration.nextElement();
	            
	            String title = studyInfoData.getTitle();
	            
	            displayStudies.add( title );
	        }
        }
        updateVariableWidthSetting();
    }

    public Enumeration<?> getStudyCollectionElements( int symbolIndex )
    {
        // Each call returns a new enumeration over that collection.
        return getStudyCollection( symbolIndex ).elements();
    }

    public boolean showLastPriceLine( int symbolIndex )
    {
        // Tick charts never show the last price line.
        if (isTickChart()) {
            return false;
        }
        
        boolean showLastPriceLine = false;
        StudyInfoData sid = null;
        Enumeration<?> enumeration = getStudyCollectionElements( symbolIndex );

        // The loop stops at the first study whose title matches one of the seven chart-type
        // titles, ignoring case.
        while (enumeration.hasMoreElements() && showLastPriceLine == false) {
            sid = (StudyInfoData )enumeration.nextElement();
            if (sid.getTitle().equalsIgnoreCase(StudyBundle.BarChart_TITLE) || 
                sid.getTitle().equalsIgnoreCase(StudyBundle.CandleStickChart_TITLE) || 
                sid.getTitle().equalsIgnoreCase(StudyBundle.Line1Chart_TITLE) || 
                sid.getTitle().equalsIgnoreCase(StudyBundle.Line2Chart_TITLE) || 
                sid.getTitle().equalsIgnoreCase(StudyBundle.Line3Chart_TITLE) || 
                sid.getTitle().equalsIgnoreCase(StudyBundle.Line4Chart_TITLE)||
                sid.getTitle().equalsIgnoreCase(StudyBundle.FilledLine_TITLE))
                showLastPriceLine = true;
        }
        
        return showLastPriceLine;
    }
    
    public int getTimeInterval()
    {
    	return parentView.getTimeInterval();
    }
    
    /**
     * getBarSize
     *@return int
     */
    public int getBarSize()
    {
    	return parentView.getBarSize();
    }
    /**
     * getFilledBarListSize
     * @param symbolIndex symbol index
     *@return int
     */
    public int getFilledBarListSize( int symbolIndex )
    {
    	return parentView.getFilledBarListSize( symbolIndex );
    }
    public int getBarListSize( int symbolIndex )
    {
    	return parentView.getBarListSize( symbolIndex );
    }
    /**
     * resetAxis
     */
    public void resetAxis()
    {
        // Labels are reset on the axis returned by getXAxis, which is the parent's axis while this
        // one is hidden. Hash lines are reset on both y axes.
        getXAxis().resetLabels();
        yAxis.resetHashLines();
        leftYAxis.resetHashLines();
    }
    /**
     * Scrolls to the end of the chart on the event dispatch thread.
     */
    public void scrollToEnd()
    {
        
        // The scroll runs later on the event dispatch thread, after events already queued. It also
        // turns drawing back on, which expandChart leaves off, and asks the parent to redraw all
        // charts.
        Runnable doScroll = new Runnable() {
        
            public void run()
            {
            	JScrollBar sb = scrollpane.getHorizontalScrollBar();
		        int maxValue = sb.getMaximum();
                sb.setValue( maxValue );
                yAxis.resetHashLines();
                leftYAxis.resetHashLines();
                yAxis.repaint();
                leftYAxis.repaint();
                setDoDrawing( true );
                parentView.redrawAllCharts();
            }
        };
        SwingUtilities.invokeLater( doScroll );
        
    }

    public void setViewAll( boolean viewAll )
    {
        parentView.setViewAll( viewAll );
    }
    /**
     * revalidateScrollPanel
     */
    public void revalidateScrollPanel()
    {
        // Delegates to the scroll panel's redrawChart.
        scrollPanel.redrawChart();
    }
    /**
     * expandChart
     */
    public void expandChart()
    {
        try
        {
            // Drawing stays off after the expand. A later setDoDrawing(true), such as the one in
            // scrollToEnd, turns it back on.
            setDoDrawing( false );
            scrollPanel.expandChart();
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        
    }
    /**
     * condenseChart
     */
    public void condenseChart()
    {
        try
        {
            BarGraphView barView = getGraph();
            // Drawing is paused only for the condense and restored right after it. Exceptions are
            // printed, and the method then returns normally.
            barView.setDoDrawing( false );
            scrollPanel.condenseChart();
            barView.setDoDrawing( true );
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        
    }
    /**
     * viewAllDataPoints
     */
    public void viewAllDataPoints()
    {
        scrollPanel.viewAllDataPoints();
    }
    
    /**
     * viewNormal
     */
    public void viewNormal()
    {
        scrollPanel.viewNormal();
    }
    
    /**
     * getScrollPanel
     *@return ChartScrollPane
     */
    public ChartScrollPane getScrollPanel()
    {
        return scrollPanel;
    }
    /**
     * getCurrentColorScheme.
     * @return ColorScheme
     */
    public ColorScheme getCurrentColorScheme()
    {
        return parentView.getCurrentColorScheme();
    }
    
    /**
     * getStatus.
     * @return int
     */
    public int getStatus()
    {
        return parentView.getStatus();
    }
    /**
     * getParentView
     *@return MultiChartView
     */
    public MultiChartView getParentView()
    {
        return parentView;
    }
    /**
     * getNormalViewToViewAllRatio
     *@return float
     */
    public float getNormalViewToViewAllRatio()
    {
        return parentView.getNormalViewToViewAllRatio();
    }
    /**
     * getDefaultNormalViewToViewAllRatio
     *@return float
     */
    public float getDefaultNormalViewToViewAllRatio()
    {
        return parentView.getDefaultNormalViewToViewAllRatio();
    }
    /**
     * getViewRatio
     *@return float
     */
    public float getViewRatio()
    {
        return parentView.getViewRatio();
    }
    /**
     * setNormalViewToViewAllRatio
     *@param normalViewToViewAllRatio float
     */
    public void setNormalViewToViewAllRatio( float normalViewToViewAllRatio )
    {
        parentView.setNormalViewToViewAllRatio( normalViewToViewAllRatio );
    }
    /**
     * setDefaultNormalViewToViewAllRatio
     *@param defaultNormalViewToViewAllRatio float
     */
    public void setDefaultNormalViewToViewAllRatio( float defaultNormalViewToViewAllRatio )
    {
        parentView.setDefaultNormalViewToViewAllRatio( defaultNormalViewToViewAllRatio );
    }
    /**
     * getNumOfDataPoints
     *@return int
     */
    public int getNumOfDataPoints()
    {
        // Counts the bars for index 0 only.
        return parentView.getBarListSize( 0 );
    }
    
    public boolean getMajorGridOn()
    {
        return parentView.getMajorGridOn();
    }
    public boolean getMajorTimeGridOn()
    {
        return parentView.getMajorTimeGridOn();
    }
    public boolean getMinorGridOn()
    {
        return parentView.getMinorGridOn();
    }
    public boolean getHorizontalGridOn()
    {
        return parentView.getHorizontalGridOn();
    }
    
    public boolean getIntradayTimeLabelsOn()
    {
        return parentView.getIntradayTimeLabelsOn();
    }
    
    public Color getLastLineColor()
    {
        return parentView.getLastLineColor();
    }
    public Color getInfoLayerColor()
    {
        return parentView.getInfoLayerColor();
    }
    
    public Color getInfoLayerFontColor()
    {
        return parentView.getInfoLayerFontColor();
    }
    public float getInfoLayerAlpha()
    {
        return parentView.getInfoLayerAlpha();
    }
    public Font getInfoLayerFont()
    {
        return parentView.getInfoLayerFont();
    }
    
    public void setMajorGridOn( boolean majorGridOn )
    {
        parentView.setMajorGridOn( majorGridOn );
    }
    public void setMajorTimeGridOn( boolean majorTimeGridOn )
    {
        parentView.setMajorTimeGridOn( majorTimeGridOn );
    }
    public void setMinorGridOn( boolean minorGridOn )
    {
        parentView.setMinorGridOn( minorGridOn );
    }
    public void setHorizontalGridOn( boolean horizontalGridOn )
    {
        parentView.setHorizontalGridOn( horizontalGridOn );
    }
    
    public void setIntradayTimeLabelsOn( boolean intradayTimeLabelsOn )
    {
        parentView.setIntradayTimeLabelsOn( intradayTimeLabelsOn );
    }
    
    public void setLastLineColor( Color lastLineColor )
    {
        parentView.setLastLineColor( lastLineColor );
    }
    public void setInfoLayerColor( Color infoLayerColor )
    {
        parentView.setInfoLayerColor( infoLayerColor );
    }
    public void setInfoLayerFontColor( Color infoLayerFontColor )
    {
        parentView.setInfoLayerFontColor( infoLayerFontColor );
    }
    public void setInfoLayerFont( Font infoLayerFont )
    {
        parentView.setInfoLayerFont( infoLayerFont );
    }
    public void setInfoLayerAlpha( float infoLayerAlpha )
    {
        parentView.setInfoLayerAlpha( infoLayerAlpha );
    }
    
    /**
     * load.
     * @param name 
     * @param layout 
     */
    public void loadLayout( String name, SettingsData layout )
    {
        // Each collection loads under name + "CVStudyList" + index; for example, name "c1" gives
        // "c1CVStudyList0" and "c1CVStudyList1".
        for ( int i = 0; i < studyCollectionArray.length; i++ )
        	studyCollectionArray[i].load( name + STUDYCOLLECTION_LID + i, layout );
        
        // Reapplies the parent's colour scheme to the gradient panel.
        setCurrentColorScheme( getCurrentColorScheme() );
        
        // The studies are rerun first so they have results. setStudyCollection then rebuilds the
        // display names and the variable-width flag from the loaded collections.
        redoStudies();
        setStudyCollection( studyCollectionArray );
    }
    /**
     * save.
     * @param name 
     * @param layout 
     */
    public void saveLayout( String name, SettingsData layout )
    {
        // Uses the same keys as loadLayout, so a saved layout loads back into the same slots.
        for ( int i = 0; i < studyCollectionArray.length; i++ )  
        	studyCollectionArray[i].save( name + STUDYCOLLECTION_LID + i, layout );
    }
    
    /**
     * getLayoutID.
     * @return String
     */
    public String getLayoutID()
    {
        return CHARTVIEW_LID;
    }
    /**
     * setPaintLastValue.
     * @param paintLastValue boolean
     */
    public void setPaintLastValue( boolean paintLastValue )
    {
        this.paintLastValue = paintLastValue;
    }
    /**
     * getPaintLastValue.
     * @return boolean
     */
    public boolean getPaintLastValue()
    {
        return paintLastValue;
    }

    /**
     * While true, redrawLastBar skips the graph's last-bar redraw, and redrawTickChart skips its
     * whole update.
     */
    protected boolean drawCrossHair = false;
    protected int crossHairX;
    protected int crossHairY;
    
    protected Point lastCrossHair = new Point( -1, -1 );
    protected String lastCrossHairLabel;
    
    protected boolean isTickChart()
    {
        // Tick mode is read from the parent's history request options; showLastPriceLine returns
        // false when it is on.
        return getParentView().getHistoryRequestOptions().isTick();
    }
    
    protected int calcChartToGraphDiff()
    {        
        // Returns the horizontal distance in screen pixels from this view's left edge to the
        // graph's. Both components must be showing, because getLocationOnScreen throws
        // IllegalComponentStateException otherwise.
        Point chartViewlocation = this.getLocationOnScreen();
        BarGraphView barGraph = getGraph();
        Point bglocation = barGraph.getLocationOnScreen();
        
        return bglocation.x - chartViewlocation.x;
    }
    
    public boolean getDrawCrossHair()
    {
        return drawCrossHair;
    }
    
    public int getCrossHairX()
    {
        return crossHairX;
    }
    
    public int getCrossHairY()
    {
        return crossHairY;
    }
    
    public void setCurrentBarIndex(int barIndex, String yLabelString)
    {
        // A null label leaves the parent's previous crosshair label in place.
        if (yLabelString != null) 
            parentView.setLastCrossHairLabel(yLabelString);
        
        parentView.setCurrentBarIndex(barIndex);
    }

    public boolean isDisplayDayBuffer()
    {
        return parentView.isDisplayDayBuffer();
    }
    
    public int getXAxisPaddingSelection()
    {
        return parentView.getXAxisPaddingSelection();
    }

    public int getXAxisPaddingPercent()
    {
        return parentView.getXAxisPaddingPercent();
    }

    public int getXExtraUnits()
    {
        return parentView.getXExtraUnits();
    }
    
    public int getYTopSpace()
    {
        return parentView.getYTopSpace();        
    }
    
    public int getYBottomSpace()
    {
        return parentView.getYBottomSpace();        
    }
    
    /**
     * Number of the last label period. Its starting value of 0 makes the first redrawTickChart
     * reset the labels.
     */
    private long tickInterval = 0;
    
    protected void redrawTickChart()
    {
        if( this.getDrawCrossHair() == false )
        {
            // Hash lines and last-value markers are refreshed on every tick update, but axis
            // labels only when the period changes.
            yAxis.resetHashLines();
            leftYAxis.resetHashLines();
            yAxis.paintLastValue();
            leftYAxis.paintLastValue();
            graph.redrawTickChart();
            
           // reset the axis labels once per tick label interval
           long currentInterval = System.currentTimeMillis() / ChartView.TICK_LABEL_INTERVAL; 
           // Example: at 179,999 ms the period is 2 and at 180,000 ms it is 3, so the labels reset
           // once each time the clock passes a multiple of 60,000 ms.
           if (currentInterval != tickInterval)
           {
               resetAxis();
               tickInterval = currentInterval;
           }
        }
    }
    
    /**
     * ChartKeyListener 
     */
    private static class ChartKeyListener implements KeyListener
    {
        /**
         * Every callback is empty. Key scrolling is done by doKeyEvent, which this listener does
         * not call.
         */
        public ChartKeyListener(){}
        public void keyPressed(KeyEvent evt) {}
        public void keyReleased(KeyEvent evt) {}
        public void keyTyped(KeyEvent evt) {}
    }
    
    public Font getChartFont()
    {
        return parentView.getChartFont();
    }
    /**
     * setDoDrawing
     *@param doDrawing boolean
     */
    public void setDoDrawing( boolean doDrawing )
    {
        // Sets only the graph's drawing flag; the axes are not affected.
        graph.setDoDrawing( doDrawing );
    }

    public void adjustSelectedTrendLineToClose()
    {
        graph.adjustSelectedTrendLineToClose();
    }
    
    public void adjustSelectedTrendLineToOpen()
    {
    	graph.adjustSelectedTrendLineToOpen();
    }

    public void adjustSelectedTrendLineToLow()
    {
    	graph.adjustSelectedTrendLineToLow();
    }

    public void adjustSelectedTrendLineToHigh()
    {
    	graph.adjustSelectedTrendLineToHigh();
    }
    
    public void removeAllTrendLines()
    {
    	graph.removeAllTrendLines();
    }

    public void removeSelectedTrendLine()
    {
    	graph.removeSelectedTrendLine();
    }
    
    public void adjustMenuItems()
    {
    	parentView.adjustMenuItems();
    }
    
    public boolean isTrendlineSelected()
    {
    	boolean isSelected = false;
    	// True while the graph has a current trend line.
    	if (graph.getCurrentTrendLine() != null) 
    		isSelected = true;
     	
    	return isSelected;
    }
    
    public void cleanup()
    {
    	// Each part is cleaned only if it is non-null; the graph goes first.
    	if (graph != null) graph.cleanup();
    	// realXAxis always holds this chart's own axis, whether it is shown or hidden.
    	if (realXAxis != null) realXAxis.cleanup();
    }
    
    public void setCurrentColorScheme( ColorScheme newCS )
    {
        //following code assumes colors in scheme are keyed with "BG" and "GRADIENT"
        Color backGroundColor = newCS.getColor("BG"); 
        boolean useGradient = newCS.isUseGradient();
    	// With the gradient on, the panel gets the GRADIENT colour first and BG second. Otherwise
    	// it is filled with BG alone.
    	if (useGradient) {
    		Color gradientColor = newCS.getColor("GRADIENT");
    		gradientPanel.setBackground( gradientColor, backGroundColor );
    	} else {
    		gradientPanel.setBackground( backGroundColor );
    	}
        
    }

}
