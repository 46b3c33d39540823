/*
 * Draws each liquidity cell as a row of coloured stripes, one stripe per destination, sized by
 * that destination's share of the total. It also shows a hover popup with a title, a pie chart and
 * a legend. The cell text is parsed by createMap into items sorted by percent, and both painting
 * paths use that result. The renderer registers itself as a mouse listener on the table it
 * renders. As the pointer moves between cells, it hides the previous popup and opens a new one for
 * cells whose field ID is 41480. There is one popup slot, and it is static, so every instance of
 * this renderer shares it.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.NullCalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.ShelfTitleAdapter;
import com.rentazo.fa.view.oe.renderers.LiquidityColorMap;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.fa.view.toolbar.HudFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class LiquidityTMRenderer extends TMRenderer implements MouseListener, MouseMotionListener {
    private static final long serialVersionUID = -6712721013467182334L;

    /**
     * Caps the legend: after this many entries the popup adds "..." and stops.
     */
    private static final int MAX_SHOWN = 50;
    /**
     * Sets the number of legend columns: size = items / MAX_ROWS + 1, so 9 items give 1 column and
     * 23 items give 3.
     */
    private static final int MAX_ROWS = 10;

    private final PopupFactory factory = PopupFactory.getSharedInstance();

    /**
     * Holds the cell the pointer was last in; -1 forces the next move to count as a new cell.
     */
    private int activeCol = -1;
    private int activeRow = -1;

    private JTable table = null;
    /**
     * Set by getTableCellRendererComponent and read by paintComponent, so each paint draws the
     * value of the cell rendered just before it.
     */
    private Object cellValue = null;
    /**
     * Static, so all instances share at most one visible popup.
     */
    private static Popup popup = null;


    public LiquidityTMRenderer(TMTable tmTable) {
        super(tmTable);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected,
                    boolean focus, int row, int col) {

        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;
            if (columnValue != null) {
                // Keeps only the calculator value for painting; a value that is not a ColumnValue
                // leaves cellValue as it was.
                cellValue = columnValue.getCalculatorValue();
                setValueBorder(columnValue, row, col, selected);
            }
        }

        this.table = table;

        // Swing calls the renderer for every cell, so the renderer checks the table's listeners
        // first and registers itself only once per table.
        boolean addListener = true;
        EventListener[] ev = this.table.getListeners(MouseListener.class);

        for (int i = 0; i < ev.length; i++) {
            if (ev[i] == this) {
                addListener = false;
                break;
            }
        }

        if (addListener) {
            this.table.addMouseListener(this);
            this.table.addMouseMotionListener(this);
        }
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Only a non-empty StringCalculatorValue is drawn as stripes; everything else falls back
        // to normal label painting.
        if (cellValue instanceof StringCalculatorValue) {
            int totalWidth = getWidth();
            String value = cellValue.toString();

            if (value.length() > 0) {
                int cellHeight = getHeight();
                int i = 0;
                int x = 0;
                int sum = 0;
                List<LiquidityItem> entries = createMap(value);
                for (LiquidityItem entry : entries) {
                    Double percent = entry.value;
                    int width = percent.intValue();
                    percent = percent / 100.0;
                    // Each stripe width is truncated. The last stripe absorbs the remainder so the
                    // stripes fill the cell: at width 101 with 60% and 40%, the stripes are 60 and
                    // then 40 + 1 = 41.
                    width = (int) (percent * totalWidth);
                    sum += width;
                    i++;

                    if (i == entries.size()) {
                        width += totalWidth - sum;
                    }

                    g.setColor(LiquidityColorMap.getInstance().getColor(entry.label));
                    g.fillRect(x, 0, width, cellHeight);
                    x += width;
                }
            } else {
                super.paintComponent(g);
            }
        } else {
            super.paintComponent(g);
        }
    }

    @Override
    public void mouseClicked(MouseEvent event) {
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        // clear out their row/col for each entry.
        // this way, the user always gets a refresh in whatever cell they're in the moment they gain
        // control.
        activeCol = -1;
        activeRow = -1;
    }

    @Override
    public void mouseExited(MouseEvent event) {
        // Leaving the table hides and drops the shared popup.
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    @Override
    public void mousePressed(MouseEvent event) {}

    @Override
    public void mouseReleased(MouseEvent event) {}

    @Override
    public void mouseDragged(MouseEvent event) {}

    @Override
    public void mouseMoved(MouseEvent event) {
        int col = table.columnAtPoint(event.getPoint());
        int row = table.rowAtPoint(event.getPoint());

        // Acts only when the pointer enters a different cell, so the popup is not rebuilt on every
        // pixel of movement.
        if (col != activeCol || row != activeRow) {

            if (popup != null) {
                popup.hide();
                popup = null;
            }

            activeCol = col;
            activeRow = row;
            Object cellValue = table.getValueAt(row, col);

            if (cellValue instanceof ColumnValue) {
                ColumnValue columnValue = (ColumnValue) cellValue;
                TMField id = columnValue.getField();
                // Only cells of field 41480 with a real value open a popup; the method returns
                // even when nothing is shown.
                if (id.getID() == 41480 && popup == null) {
                    CalculatorValue entry = columnValue.getCalculatorValue();
                    if (entry != null && !(entry instanceof NullCalculatorValue)) {
                        String value = entry.toString();
                        List<LiquidityItem> percentMap = createMap(value);
                        popup = createPopup(id, percentMap, event.getXOnScreen(),
                                        event.getYOnScreen());
                        popup.show();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Private: Key - Value Tuple Class used for sorting rows
     *
     */
    private class LiquidityItem {
        String label;
        Double value;

        public LiquidityItem(String label, Double value) {
            this.label = label;
            this.value = value;
        }

        /**
         * Sorts in descending order by value, because the argument's value is compared to this
         * one. If that comparison throws (for example on a null value), it falls back to ascending
         * order by label, and then to equality.
         */
        public int compare(LiquidityItem item) {
            try {
                return item.value.compareTo(value);
            } catch (Exception exD) {
                try {
                    return label.compareTo(item.label);
                } catch (Exception exS) {
                    return 0;
                }
            }
        }
    }

    private class LiquidityComparator implements Comparator<LiquidityItem> {
        @Override
        public int compare(LiquidityItem l1, LiquidityItem l2) {
            return l1.compare(l2);
        }
    };

    /**
     * Parses text of the form shares:destination, separated by commas, into percent items. Each
     * destination is replaced by its display string when one is found, and shares are summed per
     * resulting name. For example, 100:A,300:B,100:A gives A = 200 and B = 300 out of 500, so B is
     * 60 and A is 40, listed B first. Text with no colon yields an empty list. Pieces without a
     * colon are skipped, and a non-numeric share count throws NumberFormatException.
     */
    private List<LiquidityItem> createMap(String value) {
        HashMap<String, Long> shareMap = new HashMap<String, Long>(0);
        List<LiquidityItem> resultList = new ArrayList<LiquidityItem>();
        int splitIndex = value.indexOf(":");
        if (splitIndex != -1) {
            String[] pairs = value.split(",");
            long total = 0;
            for (String pair : pairs) {
                int colon = pair.indexOf(':');
                if (colon >= 0) {
                    String shares = pair.substring(0, colon);
                    String dest = pair.substring(colon + 1);
                    OEFieldDestination oeDest =
                                    OEServerConnection.getDestinations().findDestination(dest);
                    if (oeDest != null) {
                        dest = oeDest.getDisplayString();
                    }
                    total += Long.parseLong(shares, 10);
                    long subtotal = 0;
                    Long n = shareMap.get(dest);
                    if (n == null) {
                        n = 0L;
                    }
                    subtotal = n + Long.parseLong(shares, 10);
                    shareMap.put(dest, subtotal);
                }
            }

            // convert to percent map.
            for (Map.Entry<String, Long> entry : shareMap.entrySet()) {
                double percent = 0;
                // A total of zero leaves every percent at 0 rather than dividing by zero.
                if (total > 0) {
                    percent = (entry.getValue()).doubleValue() / total * 100;
                }
                resultList.add(new LiquidityItem(entry.getKey(), percent));
            }

            // sort by percent
            Collections.sort(resultList, new LiquidityComparator());
        }
        return resultList;
    }

    private Popup createPopup(TMField id, List<LiquidityItem> percentMap, int x, int y) {
        // create visual representation.
        JPanel contentPanel = new JPanel(new MigLayout());

        // A fully transparent background lets the HUD frame behind the panel show through.
        contentPanel.setBackground(new Color(0, 0, 0, 0));

        Color fg = contentPanel.getForeground();

        CustomTitle customTitle = new CustomTitle(new ShelfTitleAdapter(id.getTitle()));
        customTitle.setTitleColor(fg);
        customTitle.setAlpha(1.0f);
        contentPanel.add(customTitle, "center, w min:100, span, wrap");

        int count = 0;
        // The chart's minimum size grows with the column count: 1 column gives 120 px and 3
        // columns give 360 px.
        int size = (percentMap.size() / MAX_ROWS) + 1;
        String hwStr = String.valueOf(size * 120);
        contentPanel.add(new PieChart(percentMap), "center, w min:" + hwStr + ", h min:" + hwStr
                        + ", span, wrap");
        for (LiquidityItem entry : percentMap) {
            count++;
            Color c = LiquidityColorMap.getInstance().getColor(entry.label);
            Math.round(entry.value);
            JPanel colorpanel = new JPanel();
            colorpanel.setBackground(c);
            JLabel dest = new JLabel(entry.label);
            dest.setForeground(fg);
            JLabel percent2 =
                            new JLabel(NumberFormatUtil.roundDoubleTo(
                                            Double.valueOf(entry.value).doubleValue(), 1) + "%");
            percent2.setForeground(fg);

            contentPanel.add(colorpanel);
            contentPanel.add(dest);

            // Each legend entry takes three cells (swatch, name, percent), and a wrap after every
            // size-th entry puts size entries on each line.
            if (count % size == 0) {
                contentPanel.add(percent2, "wrap");
            } else {
                contentPanel.add(percent2, "");
            }

            if (count >= MAX_SHOWN) {
                contentPanel.add(new JLabel("..."), "");
                break;
            }
        }

        HudFrame hudFrame = HudFrame.getVisualRepresentation(contentPanel, x, y);
        // Position the popup from the screen point and the size of the HUD content pane.
        Point popupLoc = ILFrame.getLocationForPopup(x, y, hudFrame.getContentPane().getSize());
        Popup popup =
                        factory.getPopup(this, hudFrame.getContentPane(), (int) popupLoc.getX(),
                                        (int) popupLoc.getY());

        // Tries to make the popup's window translucent. If the root pane has no parent, or the
        // parent is not a Window, the popup stays opaque.
        try {
            JRootPane rp = hudFrame.getContentPane().getRootPane();
            Container rpCont =rp.getParent();
            TransparencyUtil.setWindowOpaque((Window) rpCont, false);
        } catch (NullPointerException | ClassCastException e) {
            // leave the popup window opaque
        }
        return popup;
    }

    /**
     * Swing pie chart.
     */
    public class PieChart extends JPanel {
        List<LiquidityItem> items;

        public PieChart(List<LiquidityItem> items) {
            setBackground(new Color(0, 0, 0, 0));
            Font font = getFont();
            // Uses a font three quarters of the inherited size, for example 12 pt becomes 9 pt.
            float sizeF = ((font.getSize2D() * 3) / 4);
            setFont(font.deriveFont(sizeF));
            this.items = items;
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);

            Dimension dim = this.getSize();
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            // first entry starts at 90 degrees (top), then going clockwise
            // just keep track of where the current item starts, and the angle length
            double startAngle = 90.0;
            int colIndex = -1;
            int total = 0;
            for (LiquidityItem item : items) {
                g2.setColor(LiquidityColorMap.getInstance().getColor(item.label));

                // convert percent to # of degrees on pie. (full circle is 360 degrees)
                final double angleLength = (item.value / 100.0) * 360.0;

                // draw pie slice. a negative arc extent draws clockwise.
                g2.fillArc(0, 0, dim.width - 1, dim.height - 1, (int) Math.floor(startAngle),
                                -(int) Math.ceil(angleLength));

                // move to start on next entry.
                startAngle -= angleLength;
            }

            g2 = (Graphics2D) g;
            g2.setColor(SystemColor.controlDkShadow);
            Path2D.Float p = new Path2D.Float();
            int cx = dim.width / 2;
            int cy = dim.height / 2;
            // The radius is half the smaller dimension, reduced by 20%: a 120 by 120 chart gives
            // 60, then 48.
            int y = dim.width < dim.height ? dim.width / 2 : dim.height / 2;
            y -= (int) (y * 0.2);

            p.moveTo(cx, cy);
            p.lineTo(cx, cy - y); // the path from the center is built but not drawn
        }

        /**
         * Centres the text horizontally on the point, and moves the baseline down by half the
         * ascent so the glyphs sit roughly centred vertically.
         */
        protected void paintText(Graphics g, JComponent c, Point2D point, String text) {
            // "5" or "15%" or whatever
            FontMetrics fm = g.getFontMetrics();
            int x = Double.valueOf(point.getX()).intValue();
            int y = Double.valueOf(point.getY()).intValue();
            int strWidth = SwingUtilities.computeStringWidth(fm, text);
            x -= strWidth / 2;
            y += fm.getAscent() / 2;
            g.setColor(c.getForeground());
            g.drawString(text, x, y);
        }
    }

    /**
     * Factory that builds a renderer for a given table.
     */
    public static Function<TMTable, LiquidityTMRenderer> liquidityRenderer = LiquidityTMRenderer::new;

}
