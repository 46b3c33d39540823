/*
 * Swing panel that shows either a message label or a table of market impact rows for one parent
 * frame. Both panels sit in the same form cell, and only one is visible at a time. The listener
 * callbacks ignore other frames, then load or clear the table model and call showMessagePanel or
 * showTablePanel. Both show paths revalidate the panel and then ask the optional MarketImpactFrame
 * to grow if the new preferred size is bigger. While the expired text is showing, a click asks the
 * parent frame's current OE view to send a new request.
 */
package com.rentazo.fa.view.oe.marketImpact;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ColorScheme;
import com.rentazo.fa.view.ColorSchemeCollection;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NLabel;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.OEView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

@SuppressWarnings("serial")
public class MarketImpactView extends View implements MarketImpactListener {
  private static final String DATA_NOT_AVAILABLE = " Market Impact data not available ";
  /**
   * The click handler and showMessagePanel compare against this exact string, so it both marks the
   * expired state and selects the red banner styling.
   */
  private static final String EXPIRED = " Market Impact data has expired - Please click to refresh ";
  public static final String TICKET_NOT_SUPPORTED = " Market Impact data not available for selected ticket style ";
  public static final Color EXPIRED_BG_COLOR = new Color(200, 0, 0);
  public static final Color EXPIRED_FG_COLOR = Color.WHITE;

  /**
   * Read once at construction; the row renderer takes its BG, BG1 and FG colors from this scheme.
   */
  private final ColorScheme colorScheme = LAFSettings.getColorScheme();
  private JPanel tablePanel = null;
  private final MarketImpactTableModel tableModel = new MarketImpactTableModel();
  private final JTable table = new JTable(tableModel);
  /**
   * Identifies which callbacks belong to this view; every listener method returns without effect
   * when the frame passed in is a different one.
   */
  private final MarketImpactParentFrame parentFrame;
  /**
   * May be null; both show methods then skip the resize request.
   */
  private final MarketImpactFrame miFrame;
  private JPanel messagePanel = null;
  private NLabel messageLabel = null;

  public MarketImpactView(MarketImpactFrame miFrame, MarketImpactParentFrame parentFrame) {
    this.miFrame = miFrame;
    this.parentFrame = parentFrame;
    // The panels are built before registering as a listener, so any callback that arrives
    // afterwards finds messageLabel, messagePanel and tablePanel already set.
    initComponents();
    addMarketImpactListener(this);
  }

  private void initComponents() {
    messageLabel = new NLabel();
    messageLabel.setFontStyle(1, 1);
    messageLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    JPanel innerMessagePanel = new JPanel(new FormLayout("5px, center:default:grow, 5px", "5px, center:default:grow, 15px"));
    innerMessagePanel.add(messageLabel, "2,2");
    messagePanel = new JPanel(new FormLayout("fill:default:grow", "fill:default:grow"));
    messagePanel.add(new JScrollPane(innerMessagePanel), "1,1");
    // The model does not override getColumnClass, so AbstractTableModel reports Object.class for
    // every column, and that registration is what selects MyCellRenderer.
    table.setDefaultRenderer(Object.class, new MyCellRenderer());
    table.setDefaultRenderer(String.class, new MyCellRenderer());
    // Columns keep their own widths instead of being squeezed into the viewport; the scroll pane
    // supplies horizontal scrolling when they are wider.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    JScrollPane scrollPane = new JScrollPane(table);
    tablePanel = new JPanel(new BorderLayout());
    tablePanel.add(scrollPane);
    View.changeFontStatic(messagePanel, LAFSettings.getThemeFont());
    View.changeFontStatic(table, LAFSettings.getThemeFont());
    setCurrentColorScheme(ColorSchemeCollection.getMasterList().getThemeColorScheme(true));
    setLayout(new FormLayout("fill:default:grow", "fill:default:grow"));
    // Both panels share cell 1,1, and the show methods toggle their visibility.
    add(messagePanel, "1,1");
    add(tablePanel, "1,1");
    // Starts in the not-available state until a data callback arrives.
    showMessagePanel(DATA_NOT_AVAILABLE);
    // TODO: should probably use a button that looks like a link if possible
    MouseAdapter listener = new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Clicks do nothing unless the expired banner is visible, so the same listener has no
        // effect for any other message.
        if (messagePanel.isVisible() && EXPIRED.equals(messageLabel.getText())) {
          OEView currentOEView = parentFrame.getCurrentOEView();
          // With no current OE view there is nothing to refresh, and the click is dropped.
          if (currentOEView != null) {
            currentOEView.triggerDRRequest();
          }
        }
      }
    };
    messagePanel.addMouseListener(listener);
    messageLabel.addMouseListener(listener);
  }

  @Override
  public void tableDataExpired(MarketImpactParentFrame frame) {
    if (parentFrame.equals(frame)) {
      // Clearing the model fires a structure change, which empties the hidden table before the
      // banner is shown.
      tableModel.setTableData(null);
      showMessagePanel(EXPIRED);
    }
  }

  @Override
  public void tableDataMessage(MarketImpactParentFrame frame, String message) {
    if (parentFrame.equals(frame)) {
      tableModel.setTableData(null);
      showMessagePanel(message);
    }
  }

  @Override
  public void tableDataChanged(MarketImpactParentFrame frame, List<List<String>> data) {
    if (parentFrame.equals(frame)) {
      tableModel.setTableData(data);
      // The column count comes from the header row, so null, an empty list or an empty header all
      // fall back to the not-available text. A header-only list such as [[A, B]] has 2 columns and
      // 0 rows, so it still shows an empty table.
      if (tableModel.getColumnCount() == 0) {
        showMessagePanel(DATA_NOT_AVAILABLE);
      } else {
        showTablePanel();
      }
    }
  }

  /**
   * Any text can be shown. Only the exact EXPIRED string gets opaque white-on-red styling; every
   * other message resets to the look-and-feel label and panel colors.
   */
  public void showMessagePanel(String message) {
    messageLabel.setText(message);
    messageLabel.invalidate();
    if (EXPIRED.equals(message)) {
      // The label has to be opaque for its red background to paint.
      NSwingUtils.setOpaque(messageLabel, true);
      messageLabel.setForeground(EXPIRED_FG_COLOR);
      messageLabel.setBackground(EXPIRED_BG_COLOR);
    } else {
      NSwingUtils.setOpaque(messageLabel, false);
      messageLabel.setForeground(LAFSettings.getLabelFgColor());
      messageLabel.setBackground(LAFSettings.getPanelBgColor());
    }
    messagePanel.setVisible(true);
    tablePanel.setVisible(false);
    messagePanel.invalidate();
    revalidate();
    repaint();
    if (miFrame != null) {
      miFrame.adjustSizeIfPreferredIsBigger();
    }
  }

  private void showTablePanel() {
    // Sizing is done before the panel is made visible, so the revalidate below and the frame
    // resize use the new preferred size.
    NSwingUtils.initColumnWidths(table, 100, 200, true);
    NSwingUtils.initPreferredRowHeight(table);
    Dimension pref = table.getPreferredSize();
    table.setPreferredScrollableViewportSize(pref);
    NSwingUtils.setPreferredViewRows(table, 6);
    messagePanel.setVisible(false);
    tablePanel.setVisible(true);
    tablePanel.invalidate();
    revalidate();
    repaint();
    if (miFrame != null) {
      miFrame.adjustSizeIfPreferredIsBigger();
    }
  }

  /**
   * Keeps the list it is given without copying it. Every replacement fires a structure change, so
   * the JTable rebuilds its columns and header names from the new first row.
   */
  private class MarketImpactTableModel extends AbstractTableModel {
    // First row is the header, the remaining rows are data
    private List<List<String>> tableData;

    public void setTableData(List<List<String>> data) {
      tableData = data;
      fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
      if (tableData == null || tableData.size() == 0)
        return 0; // 0 is header and rest of the rows are data
      // Example: a header plus three data rows (size 4) gives 3 table rows.
      return tableData.size() - 1;
    }

    @Override
    public int getColumnCount() {
      if (tableData == null || tableData.size() == 0)
        return 0;
      return tableData.get(0).size(); // Use header to get column count
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Row indexes are shifted by one to skip the header. A row shorter than the header throws
      // inside the try, the trace is printed, and the cell shows null.
      if (tableData.get(rowIndex + 1) != null) {
        try {
          return tableData.get(rowIndex + 1).get(columnIndex);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      return null;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
      return false;
    }

    @Override
    public void setValueAt(Object value, int row, int col) {
      tableData.get(row + 1).set(col, (String) value);
    }

    @Override
    public String getColumnName(int index) {
      return tableData.get(0).get(index); // Header is the first row
    }

  }

  /**
   * Gives the rows alternating colors: even rows use BG and odd rows BG1, both with FG text. This
   * overrides the colors the default renderer set, so selected rows look the same as unselected
   * ones.
   */
  private class MyCellRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      // Reapplied for each cell so cells follow the theme font set on the table.
      c.setFont(table.getFont());
      if (row % 2 == 0) {
        c.setBackground(colorScheme.getColor("BG"));
        c.setForeground(colorScheme.getColor("FG"));
      } else {
        c.setBackground(colorScheme.getColor("BG1"));
        c.setForeground(colorScheme.getColor("FG"));
      }
      return c;
    }
  }

}
