/*
 * Keeps a list of items and a separate set of checked items, and shows them as a two-column JTable
 * with a checkbox column and a text column. List calls go to the text-filtered view, which is
 * layered on a checked-state filter over a base event list. The table model and the hover
 * selection model both read that text-filtered view, so table rows and list indexes line up.
 * Checked state is held in a hash set keyed by element equality, so it survives filtering; the
 * table format, the checked matcher and getChecked all read it. A mouse handler moves the single
 * selection to the row under the pointer and toggles the check when the text column is clicked.
 */
package com.rentazo.fa.view.common.ui.checkboxlist;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.gui.AdvancedTableFormat;
import ca.odell.glazedlists.gui.WritableTableFormat;
import ca.odell.glazedlists.impl.matchers.TrueMatcher;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.swing.DefaultEventSelectionModel;
import ca.odell.glazedlists.swing.DefaultEventTableModel;

import com.google.common.base.Strings;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.tm.common.FilterListModel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.plaf.FontUIResource;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * A list of elements shown in a table, where each element can be checked off.
 * Supports text filtering via {@link #setFilterText(String)} and showing only checked items via
 * {@link #setCheckedFilterEnabled(boolean)}.
 */
public class CheckBoxList<E> extends ForwardingList<E> implements FilterListModel<E>
{

  /** Wraps the list of all items; filters by checked state when enabled. */
  private final FilterList<E> checkedFilterList = new FilterList<>(new BasicEventList<>());

  /** Text filter over {@link #checkedFilterList}. */
  private final FilterList<E> textFilterList = new FilterList<>(this.checkedFilterList);

  /**
   * Rows come from the text-filtered view, so a table row index is also an index into
   * textFilterList; cell values and edits go through CheckedTableFormat.
   */
  private final DefaultEventTableModel<E> tableModel = new DefaultEventTableModel<E>(this.textFilterList, new CheckedTableFormat());

  /**
   * Tracks the row under the mouse. It is cleared when the mouse leaves the table.
   */
  private final DefaultEventSelectionModel<E> selectionModel = new DefaultEventSelectionModel<>(this.textFilterList);

  /**
   * Listeners added through the ListModel-style methods below; they are told only about
   * text-filter changes, through fireContentsChanged.
   */
  private final Set<ListDataListener> listeners = Sets.newHashSet();

  /**
   * Checked elements, matched by equals and hashCode. An element stays checked while it is
   * filtered out, and setChecked does not require the element to be in the list at all.
   */
  private final Set<E> isChecked = Sets.newHashSet();

  private final JTable fTable = new JTable(this.tableModel)
  {
    /**
     * Adjust the row height when an explicit font is set.
     */
    @Override
    public void setFont(final Font font)
    {
      super.setFont(font);
      // Fonts of type FontUIResource come from the look and feel; only an explicitly set font
      // causes the row height to be recomputed.
      if (!(font instanceof FontUIResource))
      {
        NSwingUtils.initRowHeight(this, font);
      }
    }
  };

  /**
   * Held so that dispose can remove the same instance from both the mouse and mouse-motion
   * listener lists.
   */
  private final CheckBoxList<E>.MouseHandler mouseHandler;

  public CheckBoxList()
  {
    this.fTable.setOpaque(true);
    this.fTable.setUI(new CheckBoxListUI()); // Custom UI
    this.fTable.setIntercellSpacing(new Dimension(0, 0)); // No space
    this.fTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    this.fTable.setShowHorizontalLines(false);
    this.fTable.setShowVerticalLines(false);
    this.fTable.setTableHeader( new JTableHeader() ); // We are not going to show it.
    this.fTable.getTableHeader().setVisible(false);
    this.fTable.getTableHeader().setSize(0, 0);
    this.fTable.getTableHeader().setReorderingAllowed(false); // No column reordering
    this.fTable.setSelectionModel(this.selectionModel);
    this.fTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // The minimum and maximum width are both set to a plain checkbox's minimum width, which pins
    // column 0. AUTO_RESIZE_LAST_COLUMN then gives all spare width to the text column.
    final int minMaxWidth = new JCheckBox().getMinimumSize().width;
    final TableColumn column = this.fTable.getColumnModel().getColumn(0);
    column.setMaxWidth(minMaxWidth); // The checkboxes have no extra space (so no significant hit box)
    column.setMinWidth(minMaxWidth);

    this.mouseHandler = new MouseHandler();
    this.fTable.addMouseListener(this.mouseHandler);
    this.fTable.addMouseMotionListener(this.mouseHandler); // Needed to change the selection as user goes over the list
  }


  public JTable getComponent()
  {
    return this.fTable;
  }


  /**
   * The selection follows the hovered row, so this returns the item under the mouse, or empty once
   * the pointer has left the table.
   */
  public Optional<E> getSelectedItem()
  {
    return this.selectionModel.getSelected().stream().findFirst();
  }


  /**
   * The mouse listeners are removed first so that no events reach the model while it is being torn
   * down. The table model is disposed before the filter list it listens to.
   */
  public void dispose()
  {
    this.fTable.removeMouseListener(this.mouseHandler);
    this.fTable.removeMouseMotionListener(this.mouseHandler);
    this.textFilterList.clear();
    this.isChecked.clear();
    this.tableModel.dispose();
    this.textFilterList.dispose();
  }


  /**
   * The checked set is outside the event lists, so the table model gets no change event; the
   * repaint is what makes the new checkbox state visible.
   */
  public void setChecked(final E element, final boolean b)
  {
    if (b)
    {
      this.isChecked.add(element);
    } else
    {
      this.isChecked.remove(element);
    }
    this.fTable.repaint();
  }


  public boolean isChecked(final E element)
  {
    return this.isChecked.contains(element);
  }


  /**
   * Only elements in the current text-filtered view are unchecked. For example, with "Blue"
   * checked and the filter "re", Blue stays checked because it is hidden.
   */
  public void clearChecked()
  {
    this.isChecked.removeAll(this.textFilterList);
    this.fTable.repaint();
  }


  /**
   * Like clearChecked, this checks only the elements visible under the current text filter.
   */
  public void allChecked()
  {
    this.isChecked.addAll(this.textFilterList);
    this.fTable.repaint();
  }


  /**
   * All List operations (add, get, size, clear) act on the text-filtered view, so size() and get()
   * count only the visible rows.
   */
  @Override
  protected List<E> delegate()
  {
    return this.textFilterList;
  }


  /**
   * Returns a snapshot copy, so later checks do not change it; its order follows the hash set, not
   * the list.
   */
  public Iterable<E> getChecked()
  {
    return ImmutableSet.copyOf(this.isChecked);
  }


  private class MouseHandler extends MouseAdapter
  {
    /**
     * Holds the row last selected by hovering, or -1 when there is none; comparing against it
     * skips repeated work while the pointer stays within one row.
     */
    private int lastRow = -1; /* Selection helper */


    @Override
    public void mouseClicked(final MouseEvent e)
    {
      // rowAtPoint returns -1 below the last row. The second check keeps the get below within the
      // bounds of the filtered list.
      final int row = CheckBoxList.this.fTable.rowAtPoint(e.getPoint());
      if (row < 0)
      {
        return;
      }
      if (row >= CheckBoxList.this.textFilterList.size())
      {
        return;
      }

      final int col = CheckBoxList.this.fTable.columnAtPoint(e.getPoint());
      if (col == 0) // Col 0 is the checkbox column; it is toggled by the cell editor.
      {
        return; // Nothing to do
      }
      // Reached only for the text column, so clicking anywhere on an item's label toggles it.
      final E element = CheckBoxList.this.textFilterList.get(row);
      setChecked(element, !isChecked(element));
    }


    @Override
    public void mouseExited(final MouseEvent e)
    {
      // Resetting to -1 means that re-entering the same row selects it again instead of being
      // skipped as unchanged.
      this.lastRow = -1;
      CheckBoxList.this.selectionModel.clearSelection();
    }


    @Override
    public void mouseMoved(final MouseEvent e)
    {
      final int row = CheckBoxList.this.fTable.rowAtPoint(e.getPoint());
      // Mouse moves within the same row return early, so the selection model is not updated on
      // every pixel of movement.
      if (row == this.lastRow)
      {
        return;
      }
      this.lastRow = row;
      if (this.lastRow < 0)
      {
        CheckBoxList.this.selectionModel.clearSelection();
      } else
      {
        CheckBoxList.this.selectionModel.setSelectionInterval(this.lastRow, this.lastRow);
      }
    }

  }

  /**
   * Maps each element to two columns: column 0 is its checked state, read from the checked set,
   * and column 1 is its toString text.
   */
  private class CheckedTableFormat implements AdvancedTableFormat<E>, WritableTableFormat<E>
  {
    @Override
    public int getColumnCount()
    {
      return 2;
    }


    @Override
    public String getColumnName(final int column)
    {
      return "";
    }


    @Override
    public Object getColumnValue(final E baseObject, final int column)
    {
      switch (column)
      {
        case 0:
          // Returns a Boolean. Together with the Boolean column class, this makes JTable use its
          // default checkbox renderer and editor.
          return CheckBoxList.this.isChecked.contains(baseObject);

        case 1:
          return baseObject.toString();

        default:
          return baseObject;
      }
    }


    @Override
    public Class<?> getColumnClass(final int column)
    {
      switch (column)
      {
        case 0:
          return Boolean.class;

        case 1:
          return String.class;

        default:
          return Object.class;
      }
    }


    @Override
    public Comparator<?> getColumnComparator(final int column)
    {
      switch (column)
      {
        case 0:
          // Column 0 sorts by Boolean; every other column sorts by natural order.
          return GlazedLists.booleanComparator();

        default:
          return GlazedLists.comparableComparator();
      }
    }


    @Override
    public boolean isEditable(final E baseObject, final int column)
    {
      switch (column)
      {
        case 0:
          // Because column 0 is editable, a click on the checkbox goes through the cell editor and
          // ends in setColumnValue.
          return true; // Checkbox
        case 1:
          return false; // Text

        default:
          return true;
      }
    }


    @Override
    public E setColumnValue(final E baseObject, final Object editedValue, final int column)
    {
      // Only edits to column 0 change state; the element itself is returned unchanged.
      if (column == 0)
      {
        CheckBoxList.this.setChecked(baseObject, (Boolean) editedValue);

        // Repaint is done in the setChecked.
      }
      return baseObject;
    }

  }

  // ==========================================
  //   basic ListModel support methods

  public int getSize()
  {
    // The ListModel size is the number of visible rows, not the total number of items.
    return size();
  }


  public E getElementAt(final int index)
  {
    return get(index);
  }


  public void addListDataListener(final ListDataListener l)
  {
    this.listeners.add(l);
  }


  public void removeListDataListener(final ListDataListener l)
  {
    this.listeners.remove(l);
  }


  /**
   * Filters the list by a case-insensitive match on toString(). The checked state of
   * items is not changed.
   */
  @Override
  public void setFilterText(final String text)
  {
    // A null filter becomes an empty string, and the text is trimmed. For example, " Re " becomes
    // "re", which matches "Red" and "Green" case-insensitively.
    final String filterText = Strings.nullToEmpty(text).trim();
    if (filterText.isEmpty())
    {
      // A blank filter puts every item back into the view.
      this.textFilterList.setMatcher(TrueMatcher.getInstance());
    } else
    {
      this.textFilterList.setMatcher(new TextMatcher<>(filterText));
    }
    // The FilterList already updates the table; this notifies only the ListDataListeners added
    // here.
    fireContentsChanged();
  }


  public void setCheckedFilterEnabled(final boolean isEnabled)
  {
    if (isEnabled)
    {
      // Keeps only elements that are in the checked set; disabling the filter restores all items.
      // No ListDataListener is notified by this method.
      this.checkedFilterList.setMatcher(new SelectedMatcher<E>());
    } else
    {
      this.checkedFilterList.setMatcher(TrueMatcher.getInstance());
    }
  }


  /**
   * Update all listeners that contents have changed.
   */
  private void fireContentsChanged()
  {
    if (this.listeners.isEmpty())
    {
      return;
    }
    // The event covers index 0 up to the new visible size.
    final ListDataEvent listDataEvent = new ListDataEvent(this, 0, 0, size());
    for (final ListDataListener listener : this.listeners)
    {
      listener.contentsChanged(listDataEvent);
    }
  }

  private class SelectedMatcher<F> implements Matcher<F>
  {
    @Override
    public boolean matches(final F item)
    {
      // Reads the same checked set that column 0 of the table shows.
      return CheckBoxList.this.isChecked.contains(item);
    }
  }

  /** Simple matcher that does a simple contains for toString().toLower() */
  static class TextMatcher<E> implements Matcher<E>
  {
    final String textFilter;


    TextMatcher(final String textFilter)
    {
      // The filter is lower-cased once here, so each match only has to lower-case the item's text.
      this.textFilter = Objects.requireNonNull(textFilter).toLowerCase();
    }


    @Override
    public boolean matches(final E input)
    {
      return input.toString().toLowerCase().contains(this.textFilter);
    }
  }


  /**
   *TEST - Main
   */
  public static void main(final String[] args)
  {
    // Demo that builds the table on the event dispatch thread, with five colours and "Red"
    // checked.
    SwingUtilities.invokeLater(() -> {
      final JFrame frame = new JFrame();
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setLayout(new BorderLayout());
      final CheckBoxList<String> checkBoxList = new CheckBoxList<>();
      checkBoxList.add("Blue");
      checkBoxList.add("Red");
      checkBoxList.add("Green");
      checkBoxList.add("Yellow");
      checkBoxList.add("Orange");
      checkBoxList.setChecked("Red", true);

      final JScrollPane scrollPane = new JScrollPane(checkBoxList.getComponent());
      frame.add(scrollPane, BorderLayout.CENTER);
      frame.setSize(400, 600);
      frame.setVisible(true);
    });
  }

}
