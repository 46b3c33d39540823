package com.rentazo.fa.view.tm.table.ext;

import ca.odell.glazedlists.gui.AbstractTableComparatorChooser;
import ca.odell.glazedlists.gui.TableFormat;
import ca.odell.glazedlists.impl.SortIconFactory;
import ca.odell.glazedlists.impl.gui.SortingStrategy;
import ca.odell.glazedlists.swing.AdvancedTableModel;
import ca.odell.glazedlists.swing.SortableRenderer;

import com.rentazo.fa.view.tm.table.SortableCollection;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Sorts a table by clicks on its column headers, as GlazedLists' TableComparatorChooser does, but
 * for any SortableCollection: the comparator built from the clicked columns is handed to the
 * collection, which sorts its rows. Sort arrows show in the header. While the view's edit lock is
 * on, header clicks leave the order alone.
 */
public class TableComparatorChooser<E> extends AbstractTableComparatorChooser<E>
{
    private static final Icon[] icons = SortIconFactory.loadIcons();

    private final JTable table;
    private final SortableCollection<E> collection;
    private final SortingStrategy sortingStrategy;
    private final HeaderClickHandler headerClickHandler = new HeaderClickHandler();
    private final TableModelListener tableStructureHandler = new TableStructureHandler();
    private final CopyOnWriteArrayList<ActionListener> sortActionListeners = new CopyOnWriteArrayList<ActionListener>();
    private final SortArrowHeaderRenderer sortArrowHeaderRenderer;
    /** True when the table format comes from the table's model and follows its changes. */
    private final boolean formatFromModel;
    private boolean editLocked = false;

    protected TableComparatorChooser(JTable table, SortableCollection<E> collection, Object strategy,
            TableFormat<? super E> tableFormat, boolean formatFromModel)
    {
        super(null, tableFormat);
        this.table = table;
        this.collection = collection;
        this.sortingStrategy = (SortingStrategy) strategy;
        this.formatFromModel = formatFromModel;

        // Start from the order the collection already has.
        Comparator<? super E> current = collection.getComparator();
        if (current != null)
        {
            redetectComparator(current);
        }

        JTableHeader header = table.getTableHeader();
        sortArrowHeaderRenderer = new SortArrowHeaderRenderer(header.getDefaultRenderer());
        header.setDefaultRenderer(sortArrowHeaderRenderer);
        header.addMouseListener(headerClickHandler);
        table.getModel().addTableModelListener(tableStructureHandler);
    }

    /**
     * Installs a chooser that takes its columns from the table's GlazedLists model.
     */
    public static <E> TableComparatorChooser<E> install(JTable table, SortableCollection<E> collection, Object strategy)
    {
        return new TableComparatorChooser<E>(table, collection, strategy, getModelFormat(table), true);
    }

    public static <E> TableComparatorChooser<E> install(JTable table, SortableCollection<E> collection, Object strategy,
            TableFormat<? super E> tableFormat)
    {
        return new TableComparatorChooser<E>(table, collection, strategy, tableFormat, false);
    }

    @SuppressWarnings("unchecked")
    private static <E> TableFormat<? super E> getModelFormat(JTable table)
    {
        if (table.getModel() instanceof AdvancedTableModel)
        {
            return ((AdvancedTableModel<E>) table.getModel()).getTableFormat();
        }
        throw new IllegalArgumentException("The table's model has no table format to sort by");
    }

    /**
     * Turns header sorting off while the view is edit locked.
     */
    public void setEditLockedChanged(boolean editLocked)
    {
        this.editLocked = editLocked;
    }

    public boolean isEditLocked()
    {
        return editLocked;
    }

    public void addSortActionListener(ActionListener listener)
    {
        sortActionListeners.addIfAbsent(listener);
    }

    public void removeSortActionListener(ActionListener listener)
    {
        sortActionListeners.remove(listener);
    }

    /**
     * The comparator of the clicked columns goes to the collection, which sorts itself.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void rebuildComparator()
    {
        Comparator<E> comparator = sortingState.buildComparator();
        sortedListComparator = comparator;
        collection.setComparator(comparator);
        table.getTableHeader().repaint();
    }

    @Override
    protected int getSortingStyle(int column)
    {
        return super.getSortingStyle(table.convertColumnIndexToModel(column));
    }

    @Override
    public void dispose()
    {
        JTableHeader header = table.getTableHeader();
        header.removeMouseListener(headerClickHandler);
        if (header.getDefaultRenderer() == sortArrowHeaderRenderer)
        {
            header.setDefaultRenderer(sortArrowHeaderRenderer.delegate);
        }
        table.getModel().removeTableModelListener(tableStructureHandler);
        sortActionListeners.clear();
        super.dispose();
    }

    private class HeaderClickHandler extends MouseAdapter
    {
        @Override
        public void mouseClicked(MouseEvent e)
        {
            if (editLocked || e.getButton() != MouseEvent.BUTTON1)
            {
                return;
            }
            JTableHeader header = table.getTableHeader();
            // A click that ends a column resize does not sort.
            if (header.getResizingColumn() != null)
            {
                return;
            }
            int viewColumn = header.columnAtPoint(e.getPoint());
            if (viewColumn == -1)
            {
                return;
            }
            int column = table.convertColumnIndexToModel(viewColumn);
            if (column < 0 || column >= sortingState.getColumns().size())
            {
                return;
            }
            sortingStrategy.columnClicked(sortingState, column, e.getClickCount(), e.isShiftDown(), e.isControlDown());
            ActionEvent event = new ActionEvent(TableComparatorChooser.this, ActionEvent.ACTION_PERFORMED, "sort");
            for (ActionListener listener : sortActionListeners)
            {
                listener.actionPerformed(event);
            }
        }
    }

    /**
     * A new set of columns in the model's table format means new sorting columns.
     */
    private class TableStructureHandler implements TableModelListener
    {
        public void tableChanged(TableModelEvent e)
        {
            if (formatFromModel && e.getFirstRow() == TableModelEvent.HEADER_ROW
                    && table.getModel() instanceof AdvancedTableModel)
            {
                setTableFormat(TableComparatorChooser.<E>getModelFormat(table));
                // The re-sort waits until the table has taken this event: it would rewrite it.
                SwingUtilities.invokeLater(TableComparatorChooser.this::rebuildComparator);
            }
        }
    }

    /**
     * Draws the header as before, with the column's sort arrow.
     */
    private class SortArrowHeaderRenderer implements TableCellRenderer
    {
        private final TableCellRenderer delegate;

        SortArrowHeaderRenderer(TableCellRenderer delegate)
        {
            this.delegate = delegate;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
                int row, int column)
        {
            Component component = delegate.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            Icon icon = icons[getSortingStyle(column)];
            if (component instanceof SortableRenderer)
            {
                ((SortableRenderer) component).setSortIcon(icon);
            }
            else if (component instanceof JLabel)
            {
                JLabel label = (JLabel) component;
                label.setIcon(icon);
                label.setHorizontalTextPosition(SwingConstants.LEADING);
            }
            return component;
        }
    }
}
