package com.rentazo.fa.view.chart;

import com.rentazo.fa.data.chart.BarGraphPoint;
import com.rentazo.fa.data.chart.TrendLineData;
import com.rentazo.fa.data.chart.BarCollection;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;

/**
 * Draws one trend line on a bar graph and hit-tests it. The two click points are placed by their
 * bar (x) and price (y). An extended line runs on past each end that is not truncated; a
 * Fibonacci line also draws the retracement levels between the two prices. A selected line shows
 * handles on its ends; selectedPoint tells which part is held: 0 the whole line, 1 or 2 an end.
 */
public class TrendLineView {

    /** Retracement levels of a Fibonacci line, as fractions of the way from the first price. */
    private static final double[] FIB_LEVELS = {0.0, 0.236, 0.382, 0.5, 0.618, 1.0};
    /** Half the size of an end handle, and the distance from the line a click still hits it. */
    private static final int HANDLE_SIZE = 4;
    private static final int HIT_DISTANCE = 3;
    private static final Stroke SELECTED_STROKE = new BasicStroke(2f);
    private static final Stroke LEVEL_STROKE =
            new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f, new float[] {3f, 3f}, 0f);

    private final BarGraphView barGraphView;
    private final TrendLineData trendLineData;
    private boolean isSelected = false;
    private int selectedPoint = 0;
    private Point lastClick = new Point();

    public TrendLineView(BarGraphView barGraphView, TrendLineData trendLineData) {
        this.barGraphView = barGraphView;
        this.trendLineData = trendLineData;
    }

    /**
     * A new line of the given type (TrendLineData's EXTENDED, FIB_PRICE or TRUNCATED_PRICE) on the
     * graph's y axis.
     */
    public TrendLineView(BarGraphView barGraphView, BarGraphPoint firstPoint, BarGraphPoint secondPoint, int type,
            BarCollection barCollection) {
        this(barGraphView, new TrendLineData(firstPoint, secondPoint, type, barGraphView.getYAxisType(), barCollection));
    }

    public TrendLineData getTrendLineData() {
        return trendLineData;
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public int getSelectedPoint() {
        return selectedPoint;
    }

    public void setSelectedPoint(int selectedPoint) {
        this.selectedPoint = selectedPoint;
    }

    public Point getLastClick() {
        return lastClick;
    }

    public void setLastClick(Point lastClick) {
        this.lastClick = lastClick;
    }

    /**
     * Moves the held end to the given point; nothing moves while the whole line is held.
     */
    public void setSelectedClickPoint(BarGraphPoint barPoint) {
        if (barPoint == null) {
            return;
        }
        if (selectedPoint == 1) {
            trendLineData.setFirstClickPoint(barPoint);
        } else if (selectedPoint == 2) {
            trendLineData.setSecondClickPoint(barPoint);
        }
    }

    /**
     * Switches the held end between running on past its point and stopping there.
     */
    public void toggleExtention() {
        if (selectedPoint == 1) {
            trendLineData.setPoint1Truncated(!trendLineData.isPoint1Truncated());
        } else if (selectedPoint == 2) {
            trendLineData.setPoint2Truncated(!trendLineData.isPoint2Truncated());
        }
    }

    private int getBarIndex(BarGraphPoint point) {
        BarCollection barList = barGraphView.getBarCollection();
        return (barList == null) ? 0 : barList.getIndex(point.getDate());
    }

    /**
     * The x of the point's bar, where a click snapped to that bar lands.
     */
    private int getX(BarGraphPoint point) {
        float xPixelPerData = barGraphView.getXPixelPerData(barGraphView.getIsVariableWidth());
        return Math.round((getBarIndex(point) + 1) * xPixelPerData) - 1;
    }

    private int getY(long price) {
        return barGraphView.getYPixel(price, barGraphView.getYAxis(0), barGraphView.getHeight(),
                barGraphView.getYAxisType());
    }

    /**
     * The price change per bar from the first point to the second; NaN when both lie on the same
     * bar.
     */
    private void updateSlope() {
        BarGraphPoint first = trendLineData.getFirstClickPoint();
        BarGraphPoint second = trendLineData.getSecondClickPoint();
        int bars = getBarIndex(second) - getBarIndex(first);
        double slope = (bars == 0) ? Double.NaN : (second.getDoublePrice() - first.getDoublePrice()) / bars;
        trendLineData.setSlope(slope);
    }

    /**
     * The ends of the line as drawn: {x1, y1, x2, y2}, each end carried on to the edge of the graph
     * unless it is truncated (a Fibonacci line always stops at its points).
     */
    private int[] getDrawnLine() {
        BarGraphPoint first = trendLineData.getFirstClickPoint();
        BarGraphPoint second = trendLineData.getSecondClickPoint();
        double x1 = getX(first);
        double y1 = getY(first.getPrice());
        double x2 = getX(second);
        double y2 = getY(second.getPrice());
        double dx = x2 - x1;
        double dy = y2 - y1;
        double length = Math.max(Math.abs(dx), Math.abs(dy));
        boolean fib = trendLineData.getType() == TrendLineData.FIB_PRICE_TRENDLINE;
        if (length > 0 && !fib) {
            // Far enough to leave the graph on any side; drawing clips the rest.
            double reach = (barGraphView.getWidth() + barGraphView.getHeight()) / length + 1;
            if (!trendLineData.isPoint1Truncated()) {
                x1 -= dx * reach;
                y1 -= dy * reach;
            }
            if (!trendLineData.isPoint2Truncated()) {
                x2 += dx * reach;
                y2 += dy * reach;
            }
        }
        return new int[] {(int) Math.round(x1), (int) Math.round(y1), (int) Math.round(x2), (int) Math.round(y2)};
    }

    /**
     * Fills the hit areas: a band around the drawn line and a square around each end.
     */
    public void calcPolygon(Polygon trendPolygon, Polygon point1Poly, Polygon point2Poly) {
        int[] line = getDrawnLine();
        double dx = line[2] - line[0];
        double dy = line[3] - line[1];
        double length = Math.hypot(dx, dy);
        // Offset at right angles to the line; a zero-length line gets a square band.
        double ox = (length == 0) ? HIT_DISTANCE : -dy / length * HIT_DISTANCE;
        double oy = (length == 0) ? HIT_DISTANCE : dx / length * HIT_DISTANCE;
        trendPolygon.addPoint((int) Math.round(line[0] + ox), (int) Math.round(line[1] + oy));
        trendPolygon.addPoint((int) Math.round(line[2] + ox), (int) Math.round(line[3] + oy));
        trendPolygon.addPoint((int) Math.round(line[2] - ox), (int) Math.round(line[3] - oy));
        trendPolygon.addPoint((int) Math.round(line[0] - ox), (int) Math.round(line[1] - oy));

        BarGraphPoint first = trendLineData.getFirstClickPoint();
        BarGraphPoint second = trendLineData.getSecondClickPoint();
        addSquare(point1Poly, getX(first), getY(first.getPrice()));
        addSquare(point2Poly, getX(second), getY(second.getPrice()));
    }

    private static void addSquare(Polygon polygon, int x, int y) {
        polygon.addPoint(x - HANDLE_SIZE, y - HANDLE_SIZE);
        polygon.addPoint(x + HANDLE_SIZE, y - HANDLE_SIZE);
        polygon.addPoint(x + HANDLE_SIZE, y + HANDLE_SIZE);
        polygon.addPoint(x - HANDLE_SIZE, y + HANDLE_SIZE);
    }

    public void paintComponent(Graphics g) {
        if (barGraphView.getBarCollection() == null) {
            return;
        }
        updateSlope();
        Graphics2D g2d = (Graphics2D) g.create();
        Color lineColor = barGraphView.getChartView().getCurrentColorScheme().getColor("FG");
        g2d.setColor(lineColor != null ? lineColor : barGraphView.getForeground());
        if (isSelected) {
            g2d.setStroke(SELECTED_STROKE);
        }
        int[] line = getDrawnLine();
        g2d.drawLine(line[0], line[1], line[2], line[3]);

        BarGraphPoint first = trendLineData.getFirstClickPoint();
        BarGraphPoint second = trendLineData.getSecondClickPoint();
        if (trendLineData.getType() == TrendLineData.FIB_PRICE_TRENDLINE) {
            paintFibonacciLevels(g2d, first, second);
        }
        if (isSelected) {
            g2d.setStroke(new BasicStroke(1f));
            paintHandle(g2d, getX(first), getY(first.getPrice()), selectedPoint == 1);
            paintHandle(g2d, getX(second), getY(second.getPrice()), selectedPoint == 2);
        }
        g2d.dispose();
    }

    /**
     * Dashed level lines from the earlier point to the right edge, each labelled with its level.
     */
    private void paintFibonacciLevels(Graphics2D g2d, BarGraphPoint first, BarGraphPoint second) {
        int startX = Math.min(getX(first), getX(second));
        int endX = barGraphView.getWidth();
        long firstPrice = first.getPrice();
        long range = second.getPrice() - firstPrice;
        Stroke oldStroke = g2d.getStroke();
        g2d.setStroke(LEVEL_STROKE);
        for (double level : FIB_LEVELS) {
            int y = getY(firstPrice + Math.round(range * level));
            g2d.drawLine(startX, y, endX, y);
            g2d.drawString(String.format("%.1f%%", level * 100), startX + 2, y - 2);
        }
        g2d.setStroke(oldStroke);
    }

    private void paintHandle(Graphics2D g2d, int x, int y, boolean held) {
        int size = HANDLE_SIZE * 2;
        if (held) {
            g2d.fillRect(x - HANDLE_SIZE, y - HANDLE_SIZE, size, size);
        } else {
            g2d.drawRect(x - HANDLE_SIZE, y - HANDLE_SIZE, size, size);
        }
    }
}
