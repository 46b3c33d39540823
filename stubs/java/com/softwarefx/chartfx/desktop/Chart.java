/*
 * Stand-in for com.softwarefx.chartfx.desktop.Chart (part of a commercial chart renderer, not
 * rebuilt here), written for this project from its callers. It keeps what the callers set and
 * draws no chart.
 */
package com.softwarefx.chartfx.desktop;

import com.softwarefx.chartfx.desktop.adornments.SimpleBorder;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;

/**
 * A chart component. This stand-in keeps the data, panes, series, axes and settings the program
 * gives it, answers what the program reads back, and draws no chart.
 */
public class Chart extends JComponent
{
    private static final long serialVersionUID = 1L;

    private static String licenseString;

    private final ChartData data = new ChartData(this);
    private final SeriesAttributesCollection series = new SeriesAttributesCollection(this);
    private final PaneCollection panes = new PaneCollection(this);
    private final Axis axisX = new Axis(this, false);
    private final Visibility legendBox = new Visibility();
    private final Visibility toolBar = new Visibility();
    private final DataGrid dataGrid = new DataGrid();
    private final View3D view3D = new View3D();
    private final Map<String, String> messageTexts = new HashMap<String, String>();
    private final List<HitTestListener> mouseDownListeners = new CopyOnWriteArrayList<HitTestListener>();
    private final List<HitTestListener> mouseUpListeners = new CopyOnWriteArrayList<HitTestListener>();
    private final List<HitTestListener> mouseMoveListeners = new CopyOnWriteArrayList<HitTestListener>();
    private SimpleBorder chartBorder;
    private boolean toolTips = true;
    private boolean antialiasing;
    private boolean contextMenus = true;

    /** A chart with no data and one pane. */
    public Chart()
    {
        panes.add(new Pane());
        setOpaque(true);
    }

    /** Kept as given; this stand-in checks no licence and has nothing a licence would unlock. */
    public static void setLicenseString(String license)
    {
        licenseString = license;
    }

    public ChartData getData()
    {
        return data;
    }

    public SeriesAttributesCollection getSeries()
    {
        return series;
    }

    public PaneCollection getPanes()
    {
        return panes;
    }

    public Axis getAxisX()
    {
        return axisX;
    }

    /** The Y axis of the first pane. */
    public Axis getAxisY()
    {
        return panes.get(0).getAxisY();
    }

    public Visibility getLegendBox()
    {
        return legendBox;
    }

    public Visibility getToolBar()
    {
        return toolBar;
    }

    public DataGrid getDataGrid()
    {
        return dataGrid;
    }

    public View3D getView3D()
    {
        return view3D;
    }

    /** The text shown for a condition, such as "NoData" for a chart without data. */
    public void setMessageText(String condition, String text)
    {
        messageTexts.put(condition, text);
    }

    public void setChartBorder(SimpleBorder chartBorder)
    {
        this.chartBorder = chartBorder;
    }

    public void setToolTips(boolean toolTips)
    {
        this.toolTips = toolTips;
    }

    public void setAntialiasing(boolean antialiasing)
    {
        this.antialiasing = antialiasing;
    }

    public void setContextMenus(boolean contextMenus)
    {
        this.contextMenus = contextMenus;
    }

    public void addMouseDownListener(HitTestListener listener)
    {
        mouseDownListeners.add(listener);
    }

    public void removeMouseDownListener(HitTestListener listener)
    {
        mouseDownListeners.remove(listener);
    }

    public void addMouseUpListener(HitTestListener listener)
    {
        mouseUpListeners.add(listener);
    }

    public void removeMouseUpListener(HitTestListener listener)
    {
        mouseUpListeners.remove(listener);
    }

    public void addMouseMoveListener(HitTestListener listener)
    {
        mouseMoveListeners.add(listener);
    }

    public void removeMouseMoveListener(HitTestListener listener)
    {
        mouseMoveListeners.remove(listener);
    }

    /** No chart is drawn: the area is only filled with the background. */
    @Override
    protected void paintComponent(Graphics g)
    {
        if (isOpaque())
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
