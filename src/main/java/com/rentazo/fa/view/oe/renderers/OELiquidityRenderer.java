/*
 * Draws an analytics cell that holds comma-separated "shares:destination" pairs as side-by-side
 * colored bars, each as wide as that destination's share of the total. On the first paint the
 * renderer finds its JTable through the enclosing CellRendererPane and registers itself there as
 * mouse and mouse-motion listener. From then on, mouseMoved tracks the hovered cell and, when the
 * pointer enters a new cell whose field id is LIQUIDITY_ID, opens a popup with the column title, a
 * pie chart and a legend. Both the bars and the popup take their data from createMap, which merges
 * duplicate destinations, converts shares to percents and sorts them in descending order.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.TransparencyUtil;
import com.rentazo.fa.view.common.ui.CustomTitle;
import com.rentazo.fa.view.common.ui.ShelfTitleAdapter;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.toolbar.HudFrame;

import java.awt.Color;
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

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

public class OELiquidityRenderer extends OETableCellRenderer implements MouseListener, MouseMotionListener {
  private static final long serialVersionUID = 426349207257370349L;

  /**
   * Field id that marks a cell as liquidity data; mouseMoved opens a popup only for cells carrying
   * this id.
   */
  private static final int LIQUIDITY_ID = 8;

  /**
   * Cap on legend entries in the popup; once it is reached an ellipsis label is added and the
   * remaining items are dropped.
   */
  private static final int MAX_SHOWN = 50;

  /**
   * The legend holds percentMap.size() / MAX_ROWS + 1 items per row, e.g. 25 items give 3 items
   * per row and a 360-pixel chart.
   */
  private static final int MAX_ROWS = 10; // anything more than this and we add more columns in the chart

  private final PopupFactory factory;

  /**
   * Hovered cell in view coordinates, with -1 meaning none; mouseMoved rebuilds the popup only
   * when this pair changes.
   */
  private int activeCol = -1;

  private int activeRow = -1;

  private JTable table = null;

  /**
   * Static, so every renderer instance shares it, and hiding the popup in one instance closes a
   * popup that another instance opened.
   */
  private static Popup popup = null;

  /**
   * Title of the hovered column, used by createPopup as the heading; it keeps its previous value
   * when the header item is not an OELogViewItem.
   */
  private String cellTitle = "";

  public OELiquidityRenderer() {
    factory = PopupFactory.getSharedInstance();
  }

  @Override
  public void drawString(Graphics g) {
    // Finding the table here relies on the renderer being parented in a CellRendererPane inside
    // the JTable, which holds while a cell is being painted; the loop below stops the listeners
    // from being added twice.
    if (table == null) {
      CellRendererPane pane = (CellRendererPane) getParent();
      table = (JTable) pane.getParent();
      boolean addListener = true;
      EventListener[] ev = table.getListeners(MouseListener.class);
      for (int i = 0; i < ev.length; i++) {
        if (ev[i] == this) {
          addListener = false;
          break;
        }
      }
      if (addListener) {
        table.addMouseListener(this);
        table.addMouseMotionListener(this);
      }
    }

    if (theCellObject instanceof AnalyticsField) {
      int totalWidth = getWidth();

      AnalyticsField field = (AnalyticsField) theCellObject;
      String value = field.getValue().toString();

      List<LiquidityItem> percentMap = createMap(value);

      int x = 0;
      int cellHeight = getHeight();

      for (LiquidityItem entry : percentMap) {
        Double percent = entry.value;
        int width = percent.intValue();
        percent /= 100;
        // Width is the fraction of the full cell width, e.g. 37.5 percent of a 200-pixel cell
        // gives 75 pixels; truncation can leave a few pixels unpainted at the right end.
        width = (int) (percent * totalWidth);
        g.setColor(LiquidityColorMap.getInstance().getColor(entry.label));
        g.fillRect(x, 0, width, cellHeight);

        x += width;
      }
    }
  }

  public void mouseClicked(MouseEvent event) {
  }

  public void mouseEntered(MouseEvent event) {
    // Resetting here makes the first move after entering the table count as a cell change.
    activeCol = -1;
    activeRow = -1;
  }

  public void mouseExited(MouseEvent event) {
    // Leaving the table closes any open popup.
    if (popup != null) {
      popup.hide();
      popup = null;
    }
  }

  public void mousePressed(MouseEvent event) {
  }

  public void mouseReleased(MouseEvent event) {

  }

  public void mouseDragged(MouseEvent event) {
  }

  public void mouseMoved(MouseEvent event) {
    int col = table.columnAtPoint(event.getPoint());
    int row = table.rowAtPoint(event.getPoint());

    // Moves within the same cell do nothing, so the popup stays where it first appeared.
    if (col != activeCol || row != activeRow) {
      if (popup != null) {
        popup.hide();
        popup = null;
      }
      activeCol = col;
      activeRow = row;

      // pointer is outside any cell
      if (col < 0 || row < 0) {
        return;
      }

      // columnModel and tableModel are inherited fields; the view column is turned into a model
      // index before its header item is fetched.
      TableColumn tc = columnModel.getColumn(col);
      Object headerItem = tableModel.getHeaderItemAt(tc.getModelIndex());

      if (headerItem instanceof OELogViewItem) {
        cellTitle = ((OELogViewItem) headerItem).getTitle();
      }

      Object cellValue = table.getValueAt(row, col);

      if (cellValue instanceof AnalyticsField) {
        AnalyticsField field = (AnalyticsField) cellValue;
        int id = field.getId();

        if (id == LIQUIDITY_ID) {
          if (popup == null) {
            // The cast assumes the field value is a String.
            String value = (String) field.getValue();
            List<LiquidityItem> percentMap = createMap(value);
            popup = createPopup(percentMap, event.getXOnScreen(), event.getYOnScreen());
            popup.show();
          }
        }
      }
    }
  }

  private class LiquidityItem {
    String label;

    Double value;

    public LiquidityItem(String label, Double value) {
      this.label = label;
      this.value = value;
    }

    /**
     * Orders by value descending; if a value is null, compareTo throws and the order falls back to
     * the label ascending, and to equal if that also fails.
     */
    public int compare(LiquidityItem item) {
      try {
        return item.value.compareTo(value); // sort descending on value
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
    public int compare(LiquidityItem l1, LiquidityItem l2) {
      return l1.compare(l2);
    }
  }

  /**
   * For "300:A,100:B,100:A" the map holds A=400 and B=100 with a total of 500, giving A 80.0 and B
   * 20.0. Codes are swapped for display strings before merging, so two codes with the same display
   * string share one entry. Empty pieces such as one after a trailing comma are skipped; any other
   * piece needs a colon with a base-10 long before it, or substring or parseLong throws.
   */
  private List<LiquidityItem> createMap(String value) {
    HashMap<String, Long> shareMap = new HashMap<String, Long>(0);
    List<LiquidityItem> resultList = new ArrayList<LiquidityItem>();

    String[] pairs = value.split(",");

    long total = 0;
    for (String pair : pairs) {
      if (pair != null && !pair.isEmpty()) {
        int colon = pair.indexOf(':');
        String shares = "";
        shares = pair.substring(0, colon);
        String dest = pair.substring(colon + 1);
        OEFieldDestination oeDest = OEServerConnection.getDestinations().findDestination(dest);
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

    for (Map.Entry<String, Long> entry : shareMap.entrySet()) {
      double percent = ((double) entry.getValue()) / total * 100;
      resultList.add(new LiquidityItem(entry.getKey(), percent));
    }

    // Sorted largest share first, which sets the left-to-right bar order, the clockwise pie order
    // and the legend order.
    Collections.sort(resultList, new LiquidityComparator());

    return resultList;
  }

  /**
   * Builds a MigLayout panel with the title, a square pie chart and a legend grid of swatch, label
   * and percent for each item, then hosts it in a popup at the pointer's screen position.
   */
  private Popup createPopup(List<LiquidityItem> percentMap, int x, int y) {
    Font font = LAFSettings.getThemeFont();
    JPanel contentPanel = new JPanel(new MigLayout());
    contentPanel.setName("liquidity.content.panel");
    contentPanel.setBackground(new Color(0, 0, 0, 0));
    Color fg = contentPanel.getForeground();

    CustomTitle customTitle = new CustomTitle(new ShelfTitleAdapter(cellTitle));
    customTitle.setTitleColor(fg);
    customTitle.setAlpha(1f);
    customTitle.setFont(font);

    contentPanel.add(customTitle, "center, w min:100, span, wrap");

    int count = 0;
    // Items per legend row, also used to scale the chart size.
    int size = percentMap.size() / MAX_ROWS + 1;
    final String hwStr = String.valueOf(size * 120);  // chart grows with the number of legend columns

    contentPanel.add(new PieChart(percentMap), "center, w min:" + hwStr + ", h min:" + hwStr + ", span, wrap");

    for (LiquidityItem entry : percentMap) {
      count++;

      Color c = LiquidityColorMap.getInstance().getColor(entry.label);
      int percent = (int) Math.round(entry.value);

      JPanel colorpanel = new JPanel();
      colorpanel.setBackground(c);

      JLabel dest = new JLabel(entry.label);
      dest.setName("label.dest." + count);
      dest.setForeground(fg);
      dest.setFont(font);

      JLabel percent2 = new JLabel(NumberFormatUtil.roundDoubleTo(entry.value, 1) + "%");
      percent2.setName("label.percent." + count);
      percent2.setForeground(fg);
      percent2.setFont(font);

      contentPanel.add(colorpanel);
      contentPanel.add(dest);

      // Every size-th item ends a legend row.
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
    // The location is adjusted using the content pane's size, so the popup is placed against that
    // size rather than at the raw pointer point.
    Point popupLoc = ILFrame.getLocationForPopup(x, y, hudFrame.getContentPane().getSize());
    Popup popup = factory.getPopup(this, hudFrame.getContentPane(), popupLoc.x, popupLoc.y);
    try {
      // Making the hosting window non-opaque lets the transparent panel backgrounds show through.
      JRootPane rp = hudFrame.getContentPane().getRootPane();
      Container rpCont = rp.getParent();
      TransparencyUtil.setWindowOpaque((Window) rpCont, false);
    } catch (java.lang.NullPointerException e) {
      // the root pane or its parent may be missing; the popup is then left opaque
    }

    return popup;
  }

  /**
   * render a pie chart based on the list of 'items'
   */
  public class PieChart extends JPanel {
    /**
     * Expected in descending order with values in percent, as produced by createMap.
     */
    List<LiquidityItem> items;

    public PieChart(List<LiquidityItem> items) {
      setBackground(new Color(0, 0, 0, 0));
      Font font = getFont();
      float sizeF = font.getSize2D() * 0.75f;

      setFont(font.deriveFont(sizeF));

      this.items = items;
    }

    @Override
    protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      Dimension dim = getSize();

      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      // Slices start at 12 o'clock and negative extents run clockwise; flooring the start and
      // ceiling the length makes neighbours overlap by up to a degree instead of leaving gaps,
      // e.g. 25 percent spans 90 degrees.
      double startAngle = 90d;
      int colIndex = -1;
      int total = 0;

      for (LiquidityItem item : items) {
        g2.setColor(LiquidityColorMap.getInstance().getColor(item.label));
        double angleLength = item.value / 100 * 360;
        g2.fillArc(0, 0, dim.width - 1, dim.height - 1, (int) Math.floor(startAngle), -(int) Math.ceil(angleLength));

        startAngle -= angleLength;
      }

      g2 = (Graphics2D) g;
      g2.setColor(SystemColor.controlDkShadow);
      java.awt.geom.Path2D.Float p = new Path2D.Float();
      int cx = dim.width / 2;
      int cy = dim.height / 2;

      int y = dim.width < dim.height ? dim.width / 2 : dim.height / 2;

      y = y - (int) (y * 0.2);

      p.moveTo(cx, cy);
      p.lineTo(cx, cy - y);
    }

    /**
     * Centers the text horizontally on the point and shifts it down by half the font ascent so it
     * sits roughly centered vertically.
     */
    protected void paintText(Graphics g, JComponent c, Point2D point, String text) {
      FontMetrics fm = g.getFontMetrics();
      int x = java.lang.Double.valueOf(point.getX()).intValue();
      int y = java.lang.Double.valueOf(point.getY()).intValue();
      int strWidth = SwingUtilities.computeStringWidth(fm, text);

      x = x - ((strWidth) / 2);
      y = y + (fm.getAscent() / 2);

      g.setColor(c.getForeground());
      g.drawString(text, x, y);
    }
  }

}
