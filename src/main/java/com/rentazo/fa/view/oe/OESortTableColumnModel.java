/*
 * Column model for an order-entry log table. As each column is added, it attaches a sortable
 * header renderer that can wrap long header text. It also loads the column's cell renderer and
 * editor by class name from the table model's header item for that column. Renderers of the
 * OETableCellRenderer kind receive the table model. When defaults are present, they also receive
 * those defaults plus the trend-color, traded-status and market-on-trade flags fixed in the
 * constructor. The header-wrapping flag is shared by all header renderers; it is reloaded from
 * global settings on each addColumn and from the given defaults in setDefaults.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.ClassHandler;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.event.SortChangedEvent;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.SortTableHeaderRenderer;
import com.rentazo.fa.view.WrappingHeaderCellRenderer;
import com.rentazo.fa.view.oe.renderers.OETableCellRenderer;
import com.rentazo.util.StringOut;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.CellEditorListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class OESortTableColumnModel extends SortTableColumnModel
{

    /**
     * Supplies the header item for each column's model index and is handed to every
     * OETableCellRenderer this class creates.
     */
    private final OELogTableModel tableModel;

    private OrderEntryDefaults myDefaults;





    /**
     * Shared by every header renderer built in addColumn, which reads it each time header text is
     * laid out, so a change takes effect on the next repaint.
     */
    private AtomicBoolean isWrappingHeaders = new AtomicBoolean(false);


    private final boolean useTrendColor;


    /**
     * Attached only to editors created after it is set; columns added earlier keep editors without
     * it.
     */
    private CellEditorListener cellEditorListener = null;

    private final boolean showTradedStatus;

    private final boolean showMktOnTrade;

    public OESortTableColumnModel(JTable table, OELogTableModel tableModel)
    {
        this(table, tableModel, null, false);
    }

    public OESortTableColumnModel(JTable table, OELogTableModel tableModel, OrderEntryDefaults myDefaults)
    {
        this(table, tableModel, myDefaults, false);
    }


    public OESortTableColumnModel(JTable table, OELogTableModel tableModel, OrderEntryDefaults myDefaults, boolean useTrendColor)
    {
        // Shorter constructors end here with traded status shown and market-on-trade off.
        this(table, tableModel, myDefaults, useTrendColor,true, false);
    }

    public OESortTableColumnModel(JTable table, OELogTableModel tableModel, OrderEntryDefaults myDefaults, boolean useTrendColor, boolean showTradedStatus, boolean showMktOnTrade)
    {
        super(table);
        this.tableModel = tableModel;
        this.myDefaults = myDefaults;
        this.useTrendColor = useTrendColor;
        this.showTradedStatus = showTradedStatus;
        this.showMktOnTrade = showMktOnTrade;
        // The market-on-trade flag goes to the table model here and, later, to each OE cell
        // renderer in addColumn.
        if (this.tableModel != null)
        {
            this.tableModel.setShowMktOnTrade(showMktOnTrade);
        }
    }

    public void setCellEditorListener(CellEditorListener listener)
    {
        cellEditorListener = listener;
    }

    public CellEditorListener getCellEditorListener()
    {
        return cellEditorListener;
    }

    /**
     * Loads the class through ClassHandler and calls its no-argument constructor. Returns null for
     * a null or empty name, an unknown class, or a failed instantiation, after printing the stack
     * trace. A class that is not a TableCellRenderer raises a ClassCastException, which is not
     * caught here.
     */
    protected TableCellRenderer getCellRenderer(String cellRendererClassPath)
    {
        TableCellRenderer renderer = null;

        if (cellRendererClassPath != null && cellRendererClassPath.length() > 0)
        {
            Class<?> theClass = ClassHandler.getClassFromName(cellRendererClassPath);
            if (theClass != null)
            {

                try
                {
                    renderer = (TableCellRenderer) theClass.newInstance();

                    // The table model is set at creation; defaults and display flags are applied
                    // later in addColumn.
                    if (renderer instanceof OETableCellRenderer)
                    {
                        ((OETableCellRenderer) renderer).setTableModel(tableModel);
                    }
                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }

        }

        return renderer;
    }

    /**
     * Same lookup as getCellRenderer but for editors, with no table-model wiring; null means the
     * column keeps its existing editor.
     */
    protected TableCellEditor getCellEditor(String cellEditorClassPath)
    {
        TableCellEditor editor = null;

        if (cellEditorClassPath != null && cellEditorClassPath.length() > 0)
        {
            Class<?> theClass = ClassHandler.getClassFromName(cellEditorClassPath);
            if (theClass != null)
            {

                try
                {
                    editor = (TableCellEditor) theClass.newInstance();

                }
                catch (InstantiationException e)
                {
                    e.printStackTrace();
                }
                catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
            }

        }

        return editor;
    }

    @Override
    public void addColumn(TableColumn aColumn)
    {
        DefaultTableCellRenderer defaultHeaderRenderer = null;
        if (table != null)
        {
            // The header's default renderer is wrapped by the sort renderer and must be a
            // DefaultTableCellRenderer for this cast. With no table, the sort renderer receives
            // null.
            defaultHeaderRenderer = (DefaultTableCellRenderer) table.getTableHeader().getDefaultRenderer();
        }

        OrderEntryDefaults defaults = OESettingsData.getDefaults();
        // Read from global settings on every added column, overriding any value set earlier
        // through setDefaults.
        isWrappingHeaders.set(defaults.getBooleanProperty(null, "preference.defaults.wrappingTableHeaders", false));

        DefaultTableCellRenderer sortRenderer = new SortTableHeaderRenderer(defaultHeaderRenderer)
        {
            // Returns the text unchanged when it is empty, wrapping is off, the table is not
            // showing, no Graphics is available, or an exception occurs. Otherwise it wraps to the
            // column width minus left and right insets and the icon width plus gap. For example,
            // width 100, insets 2 and 2, icon 10 and gap 4 leave 82 pixels.
            public String breakupText(String text, int columnWidth, DefaultTableCellRenderer origRenderer)
            {
                if (text != null && text.length() > 0)
                {
                    if (isWrappingHeaders.get())
                    {
                        Insets insets = origRenderer.getInsets();
                        // Top alignment is applied even when the text is then returned unwrapped.
                        origRenderer.setVerticalAlignment(SwingConstants.TOP);
                        try
                        {
                            // A component that is not showing has no usable Graphics, so the text
                            // is left as is.
                            if (!table.isShowing())
                            {
                                return text;
                            }
                            Graphics g = table.getGraphics();

                            if (g != null)
                            {
                                // Metrics come from the table's font, not the header's, and are
                                // taken before the Graphics is disposed.
                                FontMetrics fm = g.getFontMetrics(table.getFont());
                                g.dispose();

                                int iconWidth = 0;
                                Icon icon = origRenderer.getIcon();
                                if (icon != null)
                                {
                                    iconWidth = icon.getIconWidth() + origRenderer.getIconTextGap();
                                }

                                return WrappingHeaderCellRenderer.breakText(text, columnWidth - (insets.left + insets.right + iconWidth), fm);
                            }
                            else
                            {
                                return text;
                            }


                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            return text;
                        }
                    }
                }
                return text;
            }
        };

        aColumn.setHeaderRenderer(sortRenderer);
        // Every column starts at a preferred width of 60 before its renderers are chosen.
        aColumn.setPreferredWidth(60);

        // Looked up by model index, so moving columns in the view does not change which header
        // item a column uses.
        OELogViewItem headerItem = tableModel.getHeaderItemAt(aColumn.getModelIndex());

        if (headerItem != null)
        {
            TableCellRenderer cellRenderer = getCellRenderer(headerItem.getCellRendererClassName());
            if (cellRenderer != null)
            {
                aColumn.setCellRenderer(cellRenderer);


                // Defaults and flags are applied only when defaults exist; otherwise the renderer
                // keeps its own initial settings.
                if (cellRenderer instanceof OETableCellRenderer && myDefaults != null)
                {
                    ((OETableCellRenderer) cellRenderer).setDefaults(myDefaults);
                    ((OETableCellRenderer) cellRenderer).setUseTrendColor(useTrendColor);
                    ((OETableCellRenderer) cellRenderer).setShowMktOnTrade(showMktOnTrade);
                    ((OETableCellRenderer) cellRenderer).setShowTradedStatus(showTradedStatus);
                }
            }


            TableCellEditor cellEditor = getCellEditor(headerItem.getCellEditorClassName());
            if (cellEditor != null)
            {
                aColumn.setCellEditor(cellEditor);



                if (cellEditorListener != null)
                {
                    cellEditor.addCellEditorListener(cellEditorListener);
                }
            }
        }

        superAddColumn(aColumn);
    }

    /**
     * Posts a SortChangedEvent keyed by this model's toString; nothing is posted when there are no
     * columns.
     */
    public void reSortColumn()
    {
        if (tableColumns.size() > 0)
        {
            EventRegistry.postEvent(toString(), new SortChangedEvent(this));



        }
    }

    /**
     * A negative index returns column 0. An index past the end, or any index when the column list
     * is empty, logs a stack trace and returns null. For example, -1 gives column 0, and 5 with
     * three columns gives null.
     */
    public TableColumn getColumn(int columnIndex)
    {
        TableColumn returnColumn = null;

        try
        {
            if (columnIndex >= 0)
            {
                returnColumn = tableColumns.elementAt(columnIndex);
            }
            else
            {
                returnColumn = tableColumns.elementAt(0);
            }
        }
        catch (ArrayIndexOutOfBoundsException aioobe)
        {
            StringOut.stackTrace(2, "getColumn " + columnIndex);
        }
        catch (NullPointerException npe)
        {
            StringOut.stackTrace(2, "getColumn " + columnIndex);
        }

        return returnColumn;
    }

    /**
     * New defaults affect only renderers of columns added afterwards; renderers already on columns
     * keep the old ones. Null defaults leave the wrapping flag unchanged.
     */
    public void setDefaults(OrderEntryDefaults newDefaults)
    {
        myDefaults = newDefaults;

        if(myDefaults != null)
        {
            boolean newIsWrapping = myDefaults.getBooleanProperty(null, "preference.defaults.wrappingTableHeaders", false);
            boolean prevIsWrapping = isWrappingHeaders.getAndSet(newIsWrapping);

            // The header is laid out and repainted only when wrapping actually flips, so the
            // renderers re-run breakupText with the new setting.
            if (prevIsWrapping != newIsWrapping)
            {
                JTableHeader header = table.getTableHeader();
                header.revalidate();
                header.repaint();
            }
        }
    }

}
