/*
 * Plots the profit and loss of an option strategy against the underlying share price as a Swing
 * component. recalc and setUnderlyer read the model from the provider, and calculateDataPoints
 * fills parallel lists of prices and profits together with the price and profit ranges before a
 * repaint is requested. paint derives the plot margins from font metrics, draws each leg's series,
 * the stock series and the total through paintProfitsGraph, then draws axes and labels. getX and
 * getY map values to pixels using the margins paint has just set. Mouse presses and drags store a
 * point that paint turns into a price and profit readout.
 */
package com.rentazo.fa.view.oe.options.strategy;

import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComponent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RiskProfileGraph extends JComponent {
    Logger log = LoggerFactory.getLogger(RiskProfileGraph.class);


    private static final String TITLE = "Risk Profile";
    private static final String X_AXIS_LABEL = "Share Price";
    private static final String Y_AXIS_LABEL = "P&L";

    // default colors for graph components
    private static final Color GRAPH_POINTS_COLOR_STOCKS = new Color(34,62,190);
    private static final Color GRAPH_POINTS_COLOR_TOTAL = new Color(57, 70, 113);
    private static final Color GRAPH_POINT_SELECT_LINES = GRAPH_POINTS_COLOR_TOTAL;

    private static final Color GRAPH_POINTS_COLOR_OPTION0 = new Color(124,45,255);
    private static final Color GRAPH_POINTS_COLOR_OPTION1 = new Color(48,120,255);
    private static final Color GRAPH_POINTS_COLOR_OPTION2 = new Color(0,188,204);
    private static final Color GRAPH_POINTS_COLOR_OPTION3 = new Color(90,216,12);
    private static final Color GRAPH_POINTS_COLOR_OPTION4 = new Color(235,155,0);
    private static final Color GRAPH_POINTS_COLOR_OPTION5 = new Color(235,50,55);
    private static final Color GRAPH_POINTS_COLOR_OPTION6 = new Color(218,21,234);

    /**
     * Palette indexed by leg position modulo its length of seven; positions beyond it reuse these
     * colors in lightened form.
     */
    private static final Color[] optionColors = new Color[]{
            GRAPH_POINTS_COLOR_OPTION0,
            GRAPH_POINTS_COLOR_OPTION1,
            GRAPH_POINTS_COLOR_OPTION2,
            GRAPH_POINTS_COLOR_OPTION3,
            GRAPH_POINTS_COLOR_OPTION4,
            GRAPH_POINTS_COLOR_OPTION5,
            GRAPH_POINTS_COLOR_OPTION6};

    /**
     * Supplies the model on every recalculation and the mode passed to each leg's profit
     * calculation.
     */
    private RiskProfileProvider ticketView;
    private double currentUnderlyerPrice;
    private OptionStrategyModel model = null;

    /**
     * Parallel lists: entry i of every profit list belongs to prices.get(i); stockProfits is
     * filled only when the model has a stock leg.
     */
    ArrayList<Double> prices = new ArrayList<Double>();
    ArrayList<Double> totalProfits = new ArrayList<Double>();
    ArrayList<Double> optionProfits = new ArrayList<Double>();
    /**
     * One inner list per non-equity leg, in the order getOptionProfit meets them.
     */
    ArrayList<ArrayList<Double>> optionLegsProfits = new ArrayList<ArrayList<Double>>();
    ArrayList<Double> stockProfits = new ArrayList<Double>();

    /**
     * After calculateDataPoints, minProfit equals -maxProfit so that zero profit sits at the
     * vertical middle.
     */
    double minPrice, maxPrice, minProfit, maxProfit;
    /**
     * Widens the price range by 20% on each side of the outermost of the underlyer price and the
     * strikes.
     */
    double priceRangeFactor = 0.2;
    /**
     * Pixel bounds of the plot area, set at the start of each paint and read by getX and getY;
     * zero is the y of the zero-profit line.
     */
    int top, bottom, left, right, zero;

    Font fontB = new Font("Arial", Font.BOLD, 11);
    FontMetrics fontBMetrics;
    Font fontA = new Font("Arial", Font.PLAIN, 9);
    FontMetrics  fontAMetrics;

    /**
     * Profits are shown without decimals and prices with two, e.g. 12.5 prints as "12.50".
     */
    DecimalFormat profitFormat = new DecimalFormat("###,###,###");
    DecimalFormat priceFormat = new DecimalFormat("#.00");

    /**
     * Set while the mouse is pressed or dragged and cleared on release; paint clamps it into the
     * plot area in place.
     */
    Point selectedPoint = null;

    /**
     * Indexed by currentSize: 0 gives 150x60 and 1 gives 400x300, returned as minimum, preferred
     * and maximum size.
     */
    private Dimension[] dimensions = new Dimension[] {new Dimension(150, 60), new Dimension(400, 300)};
    final public static int GRAPH_SIZE_SMALL = 0;
    final public static int GRAPH_SIZE_LARGE = 1;
    private int currentSize = GRAPH_SIZE_SMALL;

    /**
     * Font metrics are cached once here; the graph stays empty until a recalculation fills the
     * data lists.
     */
    public RiskProfileGraph(RiskProfileProvider ticketView) {
        this.ticketView = ticketView;
        fontAMetrics = getFontMetrics(fontA);
        fontBMetrics = getFontMetrics(fontB);
        addMouseListener(new RiskProfileMouseListener());
        addMouseMotionListener(new RiskProfileMouseMotionListener());
    }

    /**
     * Negative indexes give gray. Indexes 0 to 6 map directly; higher ones take the base color at
     * index modulo 7, shift hue by -0.06 and saturation by -0.25, then blend with white. For
     * example 9 and 16 both map to base 2 and get the same lightened color.
     */
    public static Color getOptionLegColor(int legIndex) {
        if (legIndex >= 0) {
            // if index is higher than number of remaining colors, cycle through colors again,
            // but lighten colour
            int colorIndex = legIndex % optionColors.length;
            Color legColor = optionColors[colorIndex];
            if (legIndex >= optionColors.length) {

                float[] hsb = new float[3];
                Color.RGBtoHSB(legColor.getRed(), legColor.getGreen(), legColor.getBlue(), hsb);
                float origH = hsb[0];
                float origS = hsb[1];
                float origB = hsb[2];

                // Hue is wrapped back into 0..1, e.g. 0.03 - 0.06 gives -0.03, which becomes 0.97;
                // saturation and brightness are clamped instead.
                float newH = origH - 0.06f;
                float newS = origS - 0.25f;
                float newB = origB;

                if (newH > 1) {
                    newH -= 1;
                }
                if (newH < 0) {
                    newH += 1;
                }
                newS = checkRange(newS);
                newB = checkRange(newB);

                legColor = new Color(Color.HSBtoRGB(newH, newS, newB));
                legColor = LAFTheme.blendColor(legColor, Color.WHITE, 0.75, 0.25);
            }
            return legColor;
        }
        return Color.GRAY;
    }

    /**
     * Returns a part of a color so that it stays in the range approved by java library methods
     */
    private static float checkRange(float part) {
        // For example a saturation of 0.1 lowered by 0.25 gives -0.15, which is returned as 0.
        if (part > 1) {
            part = 1;
        }
        if (part < 0) {
            part = 0;
        }
        return part;
    }


    public static Color getStockLegColor() {
        return GRAPH_POINTS_COLOR_STOCKS;
    }

    /**
     * @see javax.swing.JComponent#getMaximumSize()
     */
    @Override
    public Dimension getMaximumSize(){
        return dimensions[currentSize];
    }

    /**
     * @see java.awt.Component#getMinimumSize()
     */
    @Override
    public Dimension getMinimumSize(){
        return dimensions[currentSize];
    }

    /**
     * @see java.awt.Component#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize(){
        return dimensions[currentSize];
    }

    /**
     * Builds the x samples as the rounded lower bound, every valid strike in ascending order, and
     * the rounded upper bound. With underlyer 100 and strikes 95 and 110 the bounds are 76 and
     * 132, giving samples 76, 95, 110, 132. Strikes that are null or NaN are skipped, and equal
     * strikes give repeated samples.
     */
    private void calculateDataPoints() {

        log.debug("Calcuating graph data, underlier price= " + currentUnderlyerPrice );

        minPrice = currentUnderlyerPrice;
        maxPrice = currentUnderlyerPrice;

        ArrayList<Double> pricePoints = new ArrayList<Double>();

        // The model is cached here and paint uses this cached copy, so paint shows the model as it
        // was at the last recalculation.
        model = ticketView.getOptionStrategyModel();
        for (OptionStrategyLeg leg : model.getLegs()) {
            Double d = leg.getStrikePrice();
            if (d != null && !d.isNaN()) {
                if (d < minPrice) {
                    minPrice = d;
                }
                if (d > maxPrice) {
                    maxPrice = d;
                }
                pricePoints.add(d);
            }
        }

        Collections.sort(pricePoints);
        minPrice *= 1-priceRangeFactor;
        maxPrice *= 1+priceRangeFactor;

        minPrice = Math.round(minPrice);
        maxPrice = Math.round(maxPrice);

        // The bounds go in after sorting because, for positive prices, they lie below and above
        // every strike, so the list stays ordered.
        pricePoints.add(0, minPrice);
        pricePoints.add(maxPrice);

        // Sentinels that the first sample's profits replace.
        minProfit = 999999999.9;
        maxProfit = -999999999.9;

        prices.clear();
        totalProfits.clear();
        optionProfits.clear();
        stockProfits.clear();

        // Inner lists are emptied but kept; lists left over from legs that no longer exist stay
        // empty and are skipped when drawn.
        for (ArrayList<Double> legProfits : optionLegsProfits) {
            legProfits.clear();
        }

        for (Double price : pricePoints) {
            prices.add(price);
            // With fillLegArray true this also appends each leg's profit to its inner list and
            // widens the profit range with the per-leg values.
            double optionProfit = getOptionProfit(model, price, true);
            if (optionProfit < minProfit) {
                minProfit = optionProfit;
            }
            if (optionProfit > maxProfit) {
                maxProfit = optionProfit;
            }
            optionProfits.add(optionProfit);

            double stockProfit = 0;
            if (model.hasStockLeg()) {
                stockProfit = getStockProfit(model, price);
                if (stockProfit < minProfit) {
                    minProfit = stockProfit;
                }
                if (stockProfit > maxProfit) {
                    maxProfit = stockProfit;
                }
                stockProfits.add(stockProfit);
            }

            // stockProfit stays 0 without a stock leg, so the total is then the option profit
            // alone.
            double totalProfit = optionProfit + stockProfit;
            if (totalProfit < minProfit) {
                minProfit = totalProfit;
            }
            if (totalProfit > maxProfit) {
                maxProfit = totalProfit;
            }
            totalProfits.add(totalProfit);
        }

        // make the profit range symmetric around zero
        if (Math.abs(minProfit) > maxProfit) {
            // For example min -800 and max 500 give max 800, while min -300 and max 500 take the
            // else branch and give min -500.
            maxProfit = -1 * minProfit;
        }
        else {
            minProfit = -1 * maxProfit;
        }
    }

    /**
     * @see javax.swing.JComponent#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics g) {
        if (g instanceof Graphics2D) {
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        Dimension dim = getSize();

        String maxPriceString = priceFormat.format(maxPrice);
        String minPriceString = priceFormat.format(minPrice);

        int maxPriceStringWidth = fontAMetrics.stringWidth(maxPriceString);
        int minPriceStringWidth = fontAMetrics.stringWidth(minPriceString);


        // Values above 10000 are shown in thousands, e.g. 25000 gives "25k"; a zero range leaves a
        // single space so width measurements still work.
        String maxProfitString = " ";
        if (maxProfit  > 10000) {
            maxProfitString = profitFormat.format(maxProfit/1000) + "k";
        }
        else if (maxProfit > 0) {
            maxProfitString = profitFormat.format(maxProfit);
        }
        String minProfitString = " ";
        if (minProfit  < -10000) {
            minProfitString = profitFormat.format((minProfit/1000)) + "k";
        }
        else if (minProfit < 0) {
            minProfitString = profitFormat.format(minProfit);
        }

        // top leaves room for one text line, bottom for the price labels below the axis, and left
        // for the widest y-axis text plus 8 pixels.
        top = fontAMetrics.getHeight() + 10;
        bottom = dim.height - fontAMetrics.getHeight() - 8;

        left = fontAMetrics.stringWidth(Y_AXIS_LABEL);
        left = Math.max(fontAMetrics.stringWidth(minProfitString), left);
        left = Math.max(fontAMetrics.stringWidth(maxProfitString), left);
        left += 8;

        // right leaves half the max price label's width so the label centred on the last tick
        // stays inside the component.
        right = dim.width - maxPriceStringWidth / 2 - 8;

        // The midpoint works as the zero line only because the profit range was made symmetric,
        // which is also how getY maps 0 here.
        zero = top + (bottom - top)/2;

        // A quarter of the font height is used as the vertical offset that centres labels on tick
        // lines.
        int fontCenter = fontAMetrics.getHeight() / 4;

        // set background for component
         Graphics2D g2 = (Graphics2D)g;
        // Gradient from the component background at the top to the inactive caption color at the
        // bottom, painted below the title band.
        GradientPaint gp = new GradientPaint(0,0, getBackground(), 0, dim.height, SystemColor.inactiveCaption);

        int titleHeight = getFontMetrics(fontB).getHeight();

        Paint oPaint = g2.getPaint();
        g2.setPaint(gp);
        g2.fillRect(0, titleHeight, dim.width, dim.height);
        g2.setPaint(oPaint);

        g.setColor(SystemColor.activeCaption);
        g.fillRect(1, 1, dim.width - 2, titleHeight);

        g.setColor(Color.darkGray);
        g.drawRect(0, 0, dim.width - 1, dim.height - 1);

        g.setColor(SystemColor.textHighlightText);
        g.setFont(fontB);
        int midx =5;
        g.drawString(TITLE, midx, titleHeight - 2);

        // save original stroke to restore later
        g.setFont(fontA);
        Stroke originalStroke = null;
        if (g instanceof Graphics2D) {
            originalStroke = ((Graphics2D)g).getStroke();
        }

        // Fewer than two prices means no recalculation has produced data yet, so only the frame
        // and title are drawn.
        if (prices != null && prices.size() >= 2) {
            int legCount = model.getLegCount();
            // optionIndex counts only option legs and so picks the matching inner list, while the
            // color comes from the leg's overall position i; each leg that is not an option leg
            // draws the dotted stock series.
            int optionIndex = 0;
            for (int i = 0; i < legCount; i++) {
                OptionStrategyLeg leg = model.getLeg(i);
                if (leg instanceof  OptionStrategyOptionLeg){
                    if (optionIndex < optionLegsProfits.size()) {
                        paintProfitsGraph(g, optionLegsProfits.get(optionIndex), getOptionLegColor(i), 1, false);
                    }
                    optionIndex++;
                }
                else {
                    paintProfitsGraph(g, stockProfits, GRAPH_POINTS_COLOR_STOCKS, 1, true);
                }
            }
            // The total is drawn last and thicker so it stays on top of the leg series.
            paintProfitsGraph(g, totalProfits, GRAPH_POINTS_COLOR_TOTAL, 3, false);

            // paintProfitsGraph leaves its own stroke set, so the original is restored before the
            // axes are drawn.
            if (g instanceof Graphics2D) {
                ((Graphics2D)g).setStroke(originalStroke);
            }

            // draw the y axis, the x axis and the zero line
            g.setColor(Color.black);
            g.drawLine(left, top, left, bottom);
            g.drawLine(left, bottom, right, bottom);
            g.drawLine(left, zero, right, zero);

            // draw the tick marks on y axis and associated labels
            int profitTicks = 8;
            // Eight intervals give nine marks, both axis ends included.
            for (int tick = 0; tick <= profitTicks; tick ++) {
                double pixelRange = bottom - top;
                int y = top + (int)(tick * pixelRange)/profitTicks;
                g.drawLine(left-2, y, left, y);
            }
            // position y label
            g.drawString(maxProfitString, 4, top + fontCenter);

            // label the zero line
            g.drawString("0", left - fontAMetrics.stringWidth("0") - 4, zero + fontCenter);

            g.drawString(minProfitString, 4, bottom + fontCenter);

            g.drawString(Y_AXIS_LABEL, 4, zero - 5 * fontCenter);

            // plot price labels
            int priceRange = (int)maxPrice - (int)minPrice;
            int priceTicks = 8;
            if (priceRange <= 10) {
                priceTicks = priceRange;
            }
            for (int tick = 0; tick <= priceTicks; tick ++) {
                double pixelRange = right - left;
                int x = left + (int)(tick * pixelRange/priceTicks);
                g.drawLine(x, bottom, x, bottom+2);
            }
            g.drawString(maxPriceString, right - maxPriceStringWidth / 2, bottom + fontAMetrics.getHeight() + 2);
            g.drawString(minPriceString, left - minPriceStringWidth / 2, bottom + fontAMetrics.getHeight() + 2);

            // label at center of axis
            midx = left + (right - left)/2 - fontAMetrics.stringWidth(X_AXIS_LABEL)/2;
            g.drawString(X_AXIS_LABEL, midx, bottom + fontAMetrics.getHeight() + 2);

            // The clamped y leaves room for the two readout lines above the point, and the clamp
            // persists into later drags.
            if (selectedPoint != null) {
                if (selectedPoint.x < left) {
                    selectedPoint.x = left;
                }
                if (selectedPoint.x > right) {
                    selectedPoint.x = right;
                }
                if (selectedPoint.y < top + fontAMetrics.getHeight() + 3) {
                    selectedPoint.y = top + fontAMetrics.getHeight() + 3;
                }
                if (selectedPoint.y > bottom) {
                    selectedPoint.y = bottom;
                }
                double pixelRange = (right - left);
                // Inverse of getX, floored to cents; with left 30, right 230, prices 76 to 132, x
                // 130 gives 76 + 0.5 * 56 = 104.0.
                double price = minPrice + ((selectedPoint.x - left) / pixelRange * (maxPrice - minPrice));
                price = Math.floor(price * 100) / 100;
                // Profit is recomputed at the exact price rather than read from the samples, and
                // fillLegArray false leaves the data lists unchanged.
                double profit = getOptionProfit(model, price, false) + getStockProfit(model, price);

                String profitStr = " Profit: " + profitFormat.format(profit) + " ";
                if (profit < 0) {
                    // The number keeps its minus sign, e.g. " Loss: -250 ".
                    profitStr = " Loss: " + profitFormat.format(profit) + " ";
                }
                String priceStr = " Price: " + priceFormat.format(price) + " ";
                int fullLength = Math.max(fontAMetrics.stringWidth(priceStr), fontAMetrics.stringWidth(profitStr));

                int x = selectedPoint.x;
                int y = selectedPoint.y;
                // Text that would cross the right edge is drawn to the left of the point instead.
                if (selectedPoint.x + fullLength > right) {
                    x -= fullLength;
                }

                g.drawString(priceStr, x, y - fontAMetrics.getHeight() - 3);
                g.drawString(profitStr, x, y - 3);

                // draw pointer lines
                g.setColor(GRAPH_POINT_SELECT_LINES);
                // Lines run from the curve point down to the x axis and across to the y axis,
                // shifted one pixel off the axis when the point is on it.
                y = getY(profit);
                x = selectedPoint.x;
                if (selectedPoint.x == left) {
                    x = left + 1;
                }
                g.drawLine(x, y, x, bottom - 1);
                g.drawLine(x, y , left + 1, y);
            }
        }
    }

    /**
     * Method used to draw the line for a specific profit graph.  Eg. for the total profit, or for an option leg.
     *
     * @param g Graphics context
     * @param profits List of profit/Loss values for each price point along the X axis
     * @param color Colour to be used for the graph
     * @param thickness thickness of line
     * @param dotted true for dotted line
     */
    private void paintProfitsGraph(Graphics g, ArrayList<Double> profits, Color color, int thickness, boolean dotted) {

        // Empty lists, such as stockProfits without a stock leg or cleared leg lists, draw
        // nothing.
        if (profits.size() == 0) {
            return;
        }

        try {
            Graphics2D g2 = (Graphics2D)g;

            Shape prevClip = g.getClip();
            // Confines drawing to the plot area just right of the y axis so strokes do not cover
            // the axis or margins.
            g.clipRect(left+1, top, right - left, bottom - top);
            g.setColor(color);

            if (thickness == 1) {
                if (dotted) {
                    float dash1[] = {4.0f, 4.0f};
                    g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f));
                }
                else {
                    g2.setStroke(new BasicStroke(1));
                }
            }
            else {
                g2.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND));
            }

            // Identity check: only the stock series is drawn as a single segment from its first to
            // its last sample.
            if (profits == stockProfits) {
                int x1 = getX(prices.get(0));
                int y1 = getY(profits.get(0));
                int lasti = prices.size() - 1;
                int x2 = getX(prices.get(lasti));
                int y2 = getY(profits.get(lasti));
                g.drawLine(x1, y1, x2, y2);
            }
            else {
                int x1 = getX(prices.get(0));
                int y1 = getY(profits.get(0));
                for (int i = 1; i < prices.size(); i++) {
                    int x2 = getX(prices.get(i));
                    int y2 = getY(profits.get(i));

                    // shift thin horizontal lines off the axes so they stay visible
                    boolean horizontal = (y2 == y1);
                    if (horizontal && (y1 == bottom || y1 == zero) && thickness == 1) {
                        g.drawLine(x1, y1-1, x2, y2-1);
                    }
                    else {
                        g.drawLine(x1, y1, x2, y2);
                    }
                    x1 = x2;
                    y1 = y2;
                }
            }

            g.setClip(prevClip);
        }
        catch (RuntimeException e) {
            log.error("Error drawing risk profile data points", e);
        }
    }

    /**
     * Get pixel location along x axis for a given price
     *
     * @param price price to convert
     */
    private int getX(double price) {
        double pixelRange = (right - left);
        // Linear map of the price range onto left..right; with prices 76 to 132 and pixels 30 to
        // 230, price 104 gives 130.
        return left + (int)(((price - minPrice) / (maxPrice - minPrice)) * pixelRange);
    }

    /**
     * Get pixel location along y axis for a given profit amount
     * @param profit profit value to convert
     */
    private int getY(double profit) {
        double pixelRange = (bottom - top);
        // Divides by the full span, twice maxProfit; with max 500, top 20 and bottom 220 (zero
        // 120), 500 maps to 20 and -500 to 220. When every profit is zero, 0/0 is NaN and the cast
        // gives 0, so points lie on the zero line.
        return zero - (int)((profit / (maxProfit - minProfit)) * pixelRange);
    }

    public void recalc(){
        // Keeps the current underlyer price and rereads the model from the provider.
        calculateDataPoints();
        repaint();
    }

    public void recalc(double underlyerPrice) {
        currentUnderlyerPrice = underlyerPrice;
        calculateDataPoints();
        repaint();
    }

    public void setUnderlyer(String underlyer, double underlyerPrice) {
        // The symbol is only logged; only the price affects the graph.
        log.debug("Underlier set: " + underlyer + ", price: " + underlyerPrice);
        currentUnderlyerPrice = underlyerPrice;
        recalc();
    }

    /**
     * Gets the total profit for all option legs of the strategy
     *
     * @param fillLegArray used to determine if data arrays for graph need to have their min/max/and leg values calculated
     */
    public double getOptionProfit(OptionStrategyModel model, double underlyerPrice, boolean fillLegArray) {
        // Sums the profit of every leg that is not an equity leg, using the provider's mode;
        // legIndex counts only those legs so it matches the inner lists. A null model gives 0.
        // With fillLegArray true each call appends one value per leg, so the lists must be cleared
        // before a new set of samples.
        double optionsProfit = 0;
        if (model != null) {
            int legIndex = 0;
            for (OptionStrategyLeg leg : model.getLegs()) {
                if (leg instanceof OptionStrategyEquityLeg){
                    continue;
                }
                double profit = leg.calculateProfit(underlyerPrice, ticketView.getMode());
                optionsProfit += profit;
                if (fillLegArray) {
                    ArrayList<Double> legProfits = null;
                    if (legIndex >= optionLegsProfits.size()) {
                        legProfits = new ArrayList<Double>();
                        optionLegsProfits.add(legProfits);
                    }
                    else {

                        legProfits = optionLegsProfits.get(legIndex);
                    }
                    legProfits.add(profit);

                    if(profit < minProfit) {
                        minProfit = profit;
                    }
                    if (profit > maxProfit) {
                        maxProfit = profit;
                    }
                }
                legIndex++;
            }
        }
        return optionsProfit;
    }

    /**
     * Calculate profit for stock leg(s).
     */
    public double getStockProfit(OptionStrategyModel model, double underlyerPrice) {
        // Sums every equity leg's profit; a null model or one without a stock leg gives 0.
        double stockProfit = 0;
        if(model != null && model.hasStockLeg()) {
            for (OptionStrategyLeg leg : model.getLegs()) {
                if (leg instanceof OptionStrategyEquityLeg) {
                    stockProfit += leg.calculateProfit(underlyerPrice, ticketView.getMode());
                }
            }
        }
        return stockProfit;
    }


    /**
     * Class to handle when a graph point is clicked
     */
    class RiskProfileMouseListener extends MouseAdapter {

        /**
         * Pressing starts the readout and releasing removes it, so it shows only while the button
         * is held.
         */
        @Override
        public void mousePressed(MouseEvent e) {
            selectedPoint = e.getPoint();
            repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            selectedPoint = null;
            repaint();
        }
    }

    class RiskProfileMouseMotionListener extends MouseMotionAdapter {

        /**
         * Only drags move the readout; plain mouse moves are ignored.
         */
        @Override
        public void mouseDragged(MouseEvent e) {
            selectedPoint = e.getPoint();
            repaint();
        }
    }

}
