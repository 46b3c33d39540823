/*
 * A Swing panel that lets the user reorder items and show or hide them, each row a checkbox beside
 * a pre-rendered image of the item. The items live in a Glazed Lists event list, with a table
 * model and a single-selection model built on it; registered DragItemStateListeners are told when
 * the selected row settles and when a row is updated in place. Action commands move the selected
 * item up or down, enable or disable it, or reload the defaults. Each appearance change re-renders
 * the item into imageCache, then sets the same item back at its index so an UPDATE event fires,
 * listeners are told and the table repaints.
 */
package com.rentazo.fa.view.tm.toolbar;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;
import ca.odell.glazedlists.swing.DefaultEventTableModel;
import ca.odell.glazedlists.swing.GlazedListsSwing;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.TMView;
import com.rentazo.fa.view.common.ui.checkboxlist.CheckBoxListUI;
import com.rentazo.fa.view.toolbar.DragItem;
import com.rentazo.fa.view.toolbar.ShelfPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractLayoutPainter;
import org.jdesktop.swingx.painter.ImagePainter;

public class DragItemSelectList extends JPanel implements ActionListener {

  /**
   * Command strings compared in actionPerformed; buttons wired to this panel must use exactly
   * these values.
   */
  public static final String TB_MOVE_UP_CMD = "toolbar.move.up";
  public static final String TB_MOVE_DOWN_CMD = "toolbar.move.down";
  public static final String TB_SHOW_CMD = "toolbar.show";
  public static final String TB_HIDE_CMD = "toolbar.hide";
  public static final String TB_USE_DEFAULTS = "toolbar.use.defaults";
  /**
   * Background for a selected row whose item is disabled, replacing the normal selection colour in
   * the renderer.
   */
  private static final Color SELECTION_INACTIVE = new Color(0xc0, 0xc0, 0xc0);
  private final EventList<DragItem> sourceList;
  private final DefaultEventSelectionModel<DragItem> selectionModel;
  /**
   * Rendered image per item, read by TableImageRenderer and filled lazily there if an entry is
   * missing.
   */
  private final Map<DragItem, BufferedImage> imageCache = Maps.newHashMap();
  /**
   * Maps each item's layout id to the item, filled while the default list is built.
   */
  private final Map<String, DragItem> shelfLookup = Maps.newHashMap();
  private final JTable table;
  /**
   * A copy-on-write set lets listeners be added during notification, and adding the same listener
   * twice has no effect.
   */
  private final Set<DragItemStateListener> listeners = new CopyOnWriteArraySet<DragItemSelectList.DragItemStateListener>();
  private GridContainer gridContainer = null;
  private final BasketType basketType;
  private Optional<TMView> viewType = Optional.empty();

  public DragItemSelectList(BasketType basketType, Optional<TMView> viewType) {
    this.basketType = basketType;
    this.viewType = viewType;
    // The proxy list delivers its change events on the Swing event thread, so the listeners below
    // and the table update there.
    sourceList = GlazedListsSwing.swingThreadProxyList(new BasicEventList<DragItem>());

    final DefaultEventTableModel<DragItem> listModel = new DefaultEventTableModel<DragItem>(sourceList, new CheckBoxTableFormat());

    table = new JTable(listModel);

    table.setOpaque(false);
    table.setUI(new CheckBoxListUI());
    table.setIntercellSpacing(new Dimension(0, 0));
    table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    table.setShowHorizontalLines(false);
    table.setShowVerticalLines(false);

    // Hide headers and disable column moving
    table.setTableHeader(new JTableHeader());
    table.getTableHeader().setVisible(false);
    table.getTableHeader().setSize(0, 0);
    table.getTableHeader().setReorderingAllowed(false);

    table.setDefaultRenderer(Image.class, new TableImageRenderer());
    table.setDoubleBuffered(true);

    // Remove spacing for checkbox column
    final int minMaxWidth = new JCheckBox().getMinimumSize().width;
    final TableColumn column = table.getColumnModel().getColumn(0);
    column.setMaxWidth(minMaxWidth);
    column.setMinWidth(minMaxWidth);

    // Built on sourceList, so the selection follows its item when rows are inserted or removed.
    selectionModel = new DefaultEventSelectionModel<DragItem>(sourceList);
    selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    selectionModel.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        // Intermediate events while the selection is still changing are skipped; an index of -1
        // means nothing is selected, so no listener is called.
        if (!e.getValueIsAdjusting()) {
          final int index = selectionModel.getMinSelectionIndex();
          if (index > -1) {
            DragItem dragItem = sourceList.get(index);
            for (DragItemStateListener listener : listeners) {
              listener.dragItemSelected(dragItem);
            }
          }
        }
      }
    });

    table.setSelectionModel(selectionModel);

    sourceList.addListEventListener(new ListEventListener<DragItem>() {
      @Override
      public void listChanged(ListEvent<DragItem> listChanges) {
        while (listChanges.next()) {
          final int changeIndex = listChanges.getIndex();
          final int changeType = listChanges.getType();

          // Only in-place updates reach the listeners; the remove and add used to move a row do
          // not call dragItemUpdated, but the table is still repainted.
          if (changeType == ListEvent.UPDATE) {
            DragItem dragItem = sourceList.get(changeIndex);
            for (DragItemStateListener listener : listeners) {
              listener.dragItemUpdated(dragItem);
            }
          }
        }

        table.repaint();
      }
    });

    setLayout(new BorderLayout());

    final JScrollPane scrollPane = new JScrollPane(table);

    add(scrollPane, BorderLayout.CENTER);

    /*
     * set to the default after calling the top - otherwise the various models
     * are not initialized
     */
    createDefaultShelfList(basketType);
  }

  public interface DragItemStateListener {
    void dragItemSelected(DragItem dragItem);

    void dragItemUpdated(DragItem dragItem);
  }

  public void addSelectionListener(ListSelectionListener listener) {
    table.getSelectionModel().addListSelectionListener(listener);
  }

  public void removeSelectionListener(ListSelectionListener listener) {
    table.getSelectionModel().removeListSelectionListener(listener);
  }

  /**
   * Listeners are dropped before the models are disposed, so no callbacks reach them while the
   * panel is torn down.
   */
  public void dispose() {
    table.clearSelection();
    listeners.clear();
    selectionModel.dispose();
    sourceList.dispose();
    removeAll();
  }

  /**
   * For each item, changes title visibility and re-renders its image, then writes the item back to
   * its own index so the list fires UPDATE and dragItemUpdated runs for every row.
   */
  public void setTitlesVisible(boolean visible) {
    for (int index = 0; index < sourceList.size(); index++) {
      DragItem panel = sourceList.get(index);
      panel.setTitleVisible(visible);

      imageCache.remove(panel);

      final BufferedImage image = ShelfPanel.createImage(panel);
      imageCache.put(panel, image);

      sourceList.set(index, panel);
    }
  }

  /**
   * Same refresh as setTitlesVisible without changing any state, for when an item's look changed
   * elsewhere.
   */
  public void doRedraw() {
    for (int index = 0; index < sourceList.size(); index++) {
      DragItem panel = sourceList.get(index);

      imageCache.remove(panel);

      final BufferedImage image = ShelfPanel.createImage(panel);
      imageCache.put(panel, image);

      sourceList.set(index, panel);
    }
  }

  public void addDragItemStateListener(DragItemStateListener listener) {
    listeners.add(listener);
  }

  /**
   * Two columns: 0 is the editable checkbox bound to isEnabled, 1 holds the item itself and is
   * drawn by TableImageRenderer.
   */
  private class CheckBoxTableFormat implements AdvancedTableFormat<DragItem>, WritableTableFormat<DragItem> {
    @SuppressWarnings({ "rawtypes" })
    @Override
    public Class getColumnClass(int column) {
      // Declaring Image.class for column 1 makes JTable choose the renderer registered for
      // Image.class, even though the value is the DragItem.
      return column == 0 ? Boolean.class : Image.class;
    }

    @Override
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Comparator getColumnComparator(int column) {
      return GlazedLists.comparableComparator();
    }

    @Override
    public int getColumnCount() {
      return 2;
    }

    @Override
    public String getColumnName(int column) {
      return "";
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Object getColumnValue(DragItem baseObject, int column) {
      return (column == 0) ? baseObject.isEnabled() : baseObject;
    }

    @Override
    public boolean isEditable(DragItem baseObject, int column) {
      return column == 0;
    }

    @Override
    public DragItem setColumnValue(DragItem baseObject, Object editedValue, int column) {
      // Only the checkbox column is writable; any other column returns null.
      if (column == 0) {
        // The enabled state follows the edited checkbox value.
        baseObject.setEnabled(Boolean.TRUE.equals(editedValue));
        // The cached image is replaced before returning, so the next paint shows the new enabled
        // state.
        imageCache.remove(baseObject);
        final BufferedImage image = ShelfPanel.createImage(baseObject);
        imageCache.put(baseObject, image);
        return baseObject;
      }
      return null;
    }
  }

  /**
   * GridProperties.synchronizeShelfState is given the caller's list and sourceList; the first row
   * is then selected when the list is non-empty, which reports that item through dragItemSelected.
   */
  public void setShelfOrder(List<DragItem> shelfList) {
    GridProperties.synchronizeShelfState(shelfList, sourceList);

    if (sourceList.size() > 0) {
      selectionModel.setSelectionInterval(0, 0);
    }
  }

  /**
   * Returns a snapshot, so later reordering in the panel does not change the returned list.
   */
  public List<DragItem> getShelfOrder() {
    return ImmutableList.copyOf(sourceList);
  }

  /**
   * Builds a template container for the basket type and view, appends its items, renders each one
   * and raises the row height to fit the tallest image. Example: row height 16 with images 24 and
   * 30 high gives 30; the height is never lowered here.
   */
  private void createDefaultShelfList(final BasketType basketType) {
    gridContainer = GridPanelFactory.createGridContainerTemplate(basketType, viewType);

    List<DragItem> dragItems = gridContainer.getDragItems();
    sourceList.addAll(dragItems);

    int rowHeight = table.getRowHeight();
    int oldRowHeight = rowHeight;

    for (DragItem dragItem : sourceList) {
      BufferedImage image = ShelfPanel.createImage(dragItem);
      imageCache.put(dragItem, image);

      if (image.getHeight() > rowHeight) {
        rowHeight = image.getHeight();
      }
      shelfLookup.put(dragItem.getLayoutId(), dragItem);
    }

    // setRowHeight is called only when some image was taller than the current height.
    if (rowHeight > oldRowHeight) {
      table.setRowHeight(rowHeight);
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public void actionPerformed(ActionEvent e) {
    final String cmd = e.getActionCommand();
    if (cmd.equals(DragItemSelectList.TB_MOVE_UP_CMD)) {
      // Selection is single, so the first selected entry is the only one.
      final List<DragItem> selectedPanels = selectionModel.getSelected();
      if (selectedPanels.size() > 0) {
        final DragItem selectedPanel = selectedPanels.get(0);
        int selectedIndex = sourceList.indexOf(selectedPanel);
        // Index 0 cannot move up. Example: the item at 3 is removed and reinserted at 2, and the
        // selection moves to 2 so the same item stays selected.
        if (selectedIndex > 0) {
          sourceList.remove(selectedIndex);
          sourceList.add(--selectedIndex, selectedPanel);

          selectionModel.setSelectionInterval(selectedIndex, selectedIndex);
        }
      }
    } else if (cmd.equals(DragItemSelectList.TB_MOVE_DOWN_CMD)) {
      final List<DragItem> selectedPanels = selectionModel.getSelected();
      if (selectedPanels.size() > 0) {
        final DragItem selectedPanel = selectedPanels.get(0);
        int selectedIndex = sourceList.indexOf(selectedPanel);
        // The last item cannot move down. Example: the item at 1 in a list of 5 is reinserted at 2
        // and reselected there.
        if (selectedIndex < (sourceList.size() - 1)) {
          sourceList.remove(selectedIndex);
          sourceList.add(++selectedIndex, selectedPanel);

          selectionModel.setSelectionInterval(selectedIndex, selectedIndex);
        }
      }
    } else if (cmd.equals(DragItemSelectList.TB_SHOW_CMD)) {
      final List<DragItem> selectedPanels = selectionModel.getSelected();
      if (selectedPanels.size() > 0) {
        final DragItem selectedPanel = selectedPanels.get(0);
        int selectedIndex = sourceList.indexOf(selectedPanel);
        if (selectedIndex > -1) {
          selectedPanel.setEnabled(true);

          imageCache.remove(selectedPanel);

          // Re-renders from the item's component with its new enabled flag.
          final BufferedImage image = ShelfPanel.createImage(selectedPanel.getComponent(), selectedPanel.isEnabled(), false);
          imageCache.put(selectedPanel, image);

          // Setting the same item back fires UPDATE, which notifies listeners and repaints.
          sourceList.set(selectedIndex, selectedPanel);
        }
      }
    } else if (cmd.equals(DragItemSelectList.TB_HIDE_CMD)) {
      final List<DragItem> selectedPanels = selectionModel.getSelected();
      if (selectedPanels.size() > 0) {
        final DragItem selectedPanel = selectedPanels.get(0);
        int selectedIndex = sourceList.indexOf(selectedPanel);
        if (selectedIndex > -1) {
          selectedPanel.setEnabled(false);
          imageCache.remove(selectedPanel);

          final BufferedImage image = ShelfPanel.createImage(selectedPanel.getComponent(), selectedPanel.isEnabled(), false);
          imageCache.put(selectedPanel, image);

          sourceList.set(selectedIndex, selectedPanel);
        }
      }
    } else if (cmd.equals(DragItemSelectList.TB_USE_DEFAULTS)) {
      // The list is emptied and refilled from a fresh template, so the order and shown state
      // return to the defaults.
      sourceList.clear();
      createDefaultShelfList(basketType);
    }
  }

  /**
   * Disables the given panel, re-renders its image and writes it back like the hide command; the
   * panel must already be in sourceList, since its index is found with indexOf.
   */
  public void doHide(GridPanel gridPanel) {
    gridPanel.setEnabled(false);
    imageCache.remove(gridPanel);

    final BufferedImage image = ShelfPanel.createImage(gridPanel.getComponent(), gridPanel.isEnabled(), false);
    imageCache.put(gridPanel, image);

    sourceList.set(sourceList.indexOf(gridPanel), gridPanel);
  }

  /**
   * One panel and one painter are reused for every cell, so each call resets background and alpha
   * before returning the same component.
   */
  private class TableImageRenderer implements TableCellRenderer {
    private final JXPanel imagePanel = new JXPanel();
    private final ImagePainter imagePainter = new ImagePainter();

    public TableImageRenderer() {
      imagePainter.setCacheable(true);
      imagePainter.setHorizontalAlignment(AbstractLayoutPainter.HorizontalAlignment.LEFT);
      imagePanel.setBackgroundPainter(imagePainter);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
      // Selected rows get the table's selection colour at 80% opacity; others use the table
      // background at full opacity.
      if (isSelected) {
        imagePanel.setBackground(table.getSelectionBackground());
        imagePanel.setAlpha(0.80f);
      } else {
        imagePanel.setBackground(table.getBackground());
        imagePanel.setAlpha(1.0f);
      }

      if (value instanceof DragItem) {
        final DragItem item = (DragItem) value;

        // A disabled item that is selected is shown grey instead of the selection colour.
        if (!item.isEnabled() && isSelected) {
          imagePanel.setBackground(SELECTION_INACTIVE);
        }

        BufferedImage image = imageCache.get(item);
        // Fills a missing cache entry on first paint so later paints reuse the image.
        if (image == null) {
          image = ShelfPanel.createImage(item);
          imageCache.put(item, image);
        }

        imagePainter.setImage(image);

        return imagePanel;
      } else {
        // Fallback for any value that is not a DragItem, shown as its text.
        return new JLabel(value == null ? "" : value.toString());
      }
    }
  }
}
