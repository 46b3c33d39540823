/*
 * Shows frozen table columns in a scroll pane inside a panel that paints a dark shadow strip along
 * its right edge, taking the table from a FreezeTableView. Most calls pass through to the
 * FreezeTMTable; the rest keep the panel's preferred width equal to the total column width, plus
 * the vertical scroll bar's width while that bar is visible. Three listeners drive this: the
 * vertical scroll bar's show/hide listener, the table's resize listener, and the panel's own
 * resize callback, which stretches the shadow rectangle to the panel height. dispose detaches what
 * the constructor installed.
 */
package com.rentazo.fa.view.tm.table.freeze;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.BasketType;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.data.tm.template.TemplateBuilder;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.treetable.ColumnFormat;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.keyboard.KeyboardCopySelectedAction;
import com.rentazo.fa.view.tm.menu.action.ActionFactory;
import com.rentazo.fa.view.tm.table.ColumnLayout;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableFormat;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.JXPanel;
import org.jdesktop.swingx.painter.AbstractAreaPainter;
import org.jdesktop.swingx.painter.AbstractLayoutPainter;
import org.jdesktop.swingx.painter.ShapePainter;

/**
 * Acts as the freeze delegate for FreezeLayerUI, a listener for tree-table events, and a listener
 * on its own panel for sizing the shadow.
 */
public class FreezeComponent implements FreezeLayerUI.FreezeTableColumnsDelegate,
                                        TreeTableFormat.TreeTMTableEventListener,
                                        ComponentListener {
    /**
     * Used as the table's component name; the same text is appended literally to template names in
     * saveTemplate and loadTemplate, so "main" is stored as "main.table.freeze.id".
     */
    public static final String FREEZE_TABLE_ID = ".table.freeze.id";
    public static final int BORDER_WIDTH = 7;

    private final JXPanel fPanel = new JXPanel(new BorderLayout());
    private final JScrollPane scrollPane;                       // contains the freeze table
    private final FreezeTMTable freezeTMTable;
    private final ComponentListener vBarCompListener;
    private final AbstractAction selectAllAction;               // not swing ActionMap!
    private final KeyboardCopySelectedAction copySelectedAction;
    private final FreezePaneResizedListener resizeListener;

    /**
     * Shared with the shadow painter; the scroll bar listener changes its width (2 or 4) and
     * componentResized sets its height, both on this same object.
     */
    private Rectangle2D.Double freezeBorder;

    public FreezeComponent(final FreezeTableView freezeTableView) {
        // The 4-pixel right inset matches the starting shadow width, so the table does not cover
        // the strip.
        fPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        fPanel.setOpaque(false);

        // create a shadow (using a shape painter), the shadow is a rectangle painted to the right of the freeze table
        freezeBorder = new Rectangle2D.Double(0, 0, 4.0, fPanel.getHeight());
        // The panel is not laid out yet, so its height is normally 0 here; componentResized
        // supplies the real height later.
        ShapePainter borderPainter = new ShapePainter(freezeBorder);
        borderPainter.setStyle(AbstractAreaPainter.Style.OUTLINE);
        borderPainter.setBorderPaint(Color.DARK_GRAY);
        borderPainter.setBorderWidth(4.0f);
        // Right alignment puts the outline at the panel's right edge, next to the scrollable
        // table.
        borderPainter.setHorizontalAlignment(AbstractLayoutPainter.HorizontalAlignment.RIGHT);
        borderPainter.setVerticalAlignment(AbstractLayoutPainter.VerticalAlignment.CENTER);
        fPanel.setBackgroundPainter(borderPainter);

        // create the freeze table
        freezeTMTable = freezeTableView.getOrCreateFreezeTMTable();

        // get the table component from the freeze table
        final JTable table = freezeTMTable.getTableComponent();
        // The name lets other code find this table by name.
        table.setName(FREEZE_TABLE_ID);

        // The table is centered and the scroll strut is placed on the south.
        final ScrollablePanel scrollPanel = new ScrollablePanel(new BorderLayout());
        // The table fills the center; the scroll strut from the view is added to the south below,
        // once the scroll pane exists.
        scrollPanel.add(table, BorderLayout.CENTER);

        // create the scroll pane with the associated listeners and settings
        scrollPane = new JScrollPane(scrollPanel);

        // adjust the border and the width of the freeze table when the vertical scroll bar is shown or hidden
        vBarCompListener = new ComponentListener() {
            @Override
            public void componentResized(final ComponentEvent e) {
            }

            @Override
            public void componentMoved(final ComponentEvent e) {
            }

            // When the bar appears the shadow narrows to 2. If the panel still has exactly the
            // column total, it is widened by the bar's width: with 300 px of columns and a 15 px
            // bar, 300 becomes 315, because setPreferredWidth now sees the bar as visible.
            @Override
            public void componentShown(final ComponentEvent e) {
                final int prefWidth = getColumnLayouts().totalWidthOf(getFreezeColumnFormat());
                final int panelWidth = fPanel.getPreferredSize().width;
                freezeBorder.width = 2;
                if (panelWidth == prefWidth) {
                    setPreferredWidth(fPanel.getPreferredSize().width);
                    fPanel.revalidate();
                }
            }

            // When the bar hides the shadow returns to 4. A panel wider than the column total
            // (e.g. 315 against 300) shrinks back to 300; the bar is no longer visible, so nothing
            // is added.
            @Override
            public void componentHidden(final ComponentEvent e) {
                final int prefWidth = getColumnLayouts().totalWidthOf(getFreezeColumnFormat());
                final int panelWidth = fPanel.getPreferredSize().width;
                freezeBorder.width = 4;
                if (panelWidth > prefWidth) {
                    setPreferredWidth(prefWidth);
                    fPanel.revalidate();
                }
            }
        };
        // Removed again in dispose.
        scrollPane.getVerticalScrollBar().addComponentListener(vBarCompListener);

        // add the scroll strut component
        scrollPanel.add(freezeTableView.createScrollStrutComponent().getComponent(), BorderLayout.SOUTH);

        // use the table header as the column header view
        scrollPane.setColumnHeaderView(table.getTableHeader());

        // Gets rid of the border around the scroll pane
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);     // freeze table has no horiz scroll bar

        // Fills any viewport area the table does not cover with the panel background colour.
        scrollPane.getViewport().setBackground(LAFSettings.getPanelBgColor());

        fPanel.add(scrollPane, BorderLayout.CENTER);

        // needed for the drawing the shadow
        fPanel.addComponentListener(this);

        // install the keyboard select all action and copy to clipboard.
        selectAllAction = ActionFactory.installKeyboardSelectAllAction(getTableComponent(), fPanel);
        // Copy works from the delegate tree table's data, keyed on this freeze table.
        copySelectedAction = new KeyboardCopySelectedAction(freezeTMTable.getDelegateTreeTMTable(), table);

        // Constructing the listener attaches it to the table component at once, so it runs last,
        // after freezeTMTable and scrollPane are set.
        resizeListener = new FreezePaneResizedListener(this);
    }

    public void setColumns(final List<TMField> columns) {
        // Replaces the whole column format with the given fields in list order.
        freezeTMTable.setColumnFormat(ColumnFormat.of(columns));
    }

    public void setColumnLayouts(final ColumnLayout.ColumnLayouts columnLayouts) {
        freezeTMTable.setColumnLayouts(columnLayouts);
        // Totals only the columns in the freeze format. A total of 10 px or less leaves the panel
        // width unchanged.
        final int prefWidth = columnLayouts.totalWidthOf(getFreezeColumnFormat());
        if (prefWidth > 10) {
            setPreferredWidth(prefWidth);
        }
    }

    /**
     * Adds the vertical bar's preferred width only while the bar is visible and keeps the current
     * height; e.g. 200 with a visible 17 px bar gives 217. Setting both the preferred size and the
     * actual size changes the width before the next layout pass.
     */
    public void setPreferredWidth(final int prefWidth) {
        final Dimension dim = fPanel.getPreferredSize();
        dim.setSize(
                scrollPane.getVerticalScrollBar().isVisible()
                        ? prefWidth + scrollPane.getVerticalScrollBar().getPreferredSize().width : prefWidth,
                dim.height);
        fPanel.setPreferredSize(dim);
        fPanel.setSize(dim);
    }

    public JXPanel getComponent() {
        return fPanel;
    }

    /**
     * Undoes what the constructor installed: keyboard actions, the table resize listener, the
     * table itself, the panel contents and finally the scroll bar listener.
     */
    public void dispose() {
        ActionFactory.unInstallKeyboardSelectAllAction(selectAllAction, fPanel);
        copySelectedAction.uninstall();
        resizeListener.dispose();
        freezeTMTable.cleanup();
        fPanel.removeAll();
        scrollPane.getVerticalScrollBar().removeComponentListener(vBarCompListener);
    }

    /**
     * Returns null when the table component is null, so callers must check the result.
     */
    public FreezeLayerUI.HeaderDragOverlay getHeaderDragOverLay(final Point mousePoint) {
        final JTable table = freezeTMTable.getTableComponent();
        if (table != null) {
            return FreezeLayerUI.createHeaderDragOverlay(table, mousePoint);
        }
        return null;
    }

    @Override
    public Container getTableContainer() {
        return scrollPane;
    }

    @Override
    public void addColumn(final int columnIndex, final ColumnLayout columnLayout, final Collection<FieldPredicate> filterData) {
        freezeTMTable.showColumnField(columnIndex, columnLayout, filterData);
    }

    @Override
    public ColumnLayout moveColumn(final int removeColumnIndex, final int destinationIndex) {
        final TMField cbFieldId = freezeTMTable.getFieldByModelIndex(removeColumnIndex);
        final ColumnLayout columnLayout = getColumnLayouts().get(cbFieldId.getStringID());
        freezeTMTable.moveColumnFieldToDestinationIndex(cbFieldId, destinationIndex);
        return columnLayout;
    }

    @Override
    public void addHeaderSizeListener(final TMTableUtil.HeaderSizeListener listener) {
        freezeTMTable.addHeaderSizeListener(listener);
    }

    @Override
    public void removeHeaderSizeListener(final TMTableUtil.HeaderSizeListener listener) {
        freezeTMTable.removeHeaderSizeListener(listener);
    }

    public boolean isEmpty() {
        final JTable table = freezeTMTable.getTableComponent();
        // True when no columns are shown, including a table with columns in the format but none
        // displayed.
        return table.getColumnCount() < 1;
    }

    public void saveTemplate(final String templateName, final TemplateBuilder layout) {
        // The suffix must match the one in loadTemplate, or a saved freeze layout is not found
        // again.
        freezeTMTable.saveTemplate(templateName + ".table.freeze.id", layout);
    }

    public void loadTemplate(final BasketType basketType, final String templateName, final TemplateLayout layout) {
        // Uses the same suffix as saveTemplate, so both address the same stored entry.
        freezeTMTable.loadTemplate(basketType, templateName + ".table.freeze.id", layout);
    }

    public void setFont(final Font font) {
        final JTable table = freezeTMTable.getTableComponent();
        table.setFont(font);
        final JTableHeader header = table.getTableHeader();
        // The header can be null, so only the table font is set in that case.
        if (header != null) {
            header.setFont(font);
        }
    }

    public int getTableHeaderHeight() {
        return freezeTMTable.getTableHeaderHeight();
    }

    public int recalculateTableHeaderHeight(final boolean force) {
        // The force flag is passed on unchanged and the resulting height is returned.
        return freezeTMTable.recalculateTableHeaderHeight(force);
    }

    public ColumnLayout.ColumnLayouts getColumnLayouts() {
        return freezeTMTable.getColumnLayouts();
    }

    public ColumnFormat getFreezeColumnFormat() {
        return freezeTMTable.getFreezeColumnFormat();
    }

    @Override
    public void addScrollAdjustmentListener(final AdjustmentListener listener) {
        scrollPane.getVerticalScrollBar().addAdjustmentListener(listener);
    }

    @Override
    public void removeScrollAdjustmentListener(final AdjustmentListener listener) {
        scrollPane.getVerticalScrollBar().removeAdjustmentListener(listener);
    }

    public void addTableComponentListener(final ComponentListener componentListener) {
        freezeTMTable.getTableComponent().addComponentListener(componentListener);
    }

    public void removeTableComponentListener(final ComponentListener componentListener) {
        freezeTMTable.getTableComponent().removeComponentListener(componentListener);
    }

    public Iterable<TMFieldHeader> getSelectedFieldHeaders() {
        return freezeTMTable.getSelectedFieldHeaders();
    }

    @Override
    public Collection<FieldPredicate> getColumnFilterData(final int columnIndex) {
        TMField fid = freezeTMTable.getFieldByModelIndex(columnIndex);
        if (fid != null) {
            return freezeTMTable.getColumnFieldPredicates(fid);
        }
        return ImmutableList.of();
    }

    public void setColumnFilterData(final Map<TMField, Iterable<FieldPredicate>> columnFilters) {
        freezeTMTable.setColumnFilterData(columnFilters);
    }

    public TreeTMTable getTreeTMTable() {
        return freezeTMTable.getDelegateTreeTMTable();
    }

    @Override
    public JTable getTableComponent() {
        return freezeTMTable.getTableComponent();
    }

    @Override
    public void fieldRegistrationFinished(final List<TMField> selectedColumns) {
        freezeTMTable.applyColumnFilters();
    }

    @Override
    public void setQueryComplete(final boolean isQueryComplete) {

    }

    public void updatePreferredWidth() {
        // Uses the same width rule as a table resize: column widths plus 4.
        setPreferredWidth(resizeListener.calculateFreezeWidth());
    }

    /**
     * when the user resizes a column we might have to adjust the freeze pane width
     */
    static class FreezePaneResizedListener extends ComponentAdapter {
        /**
         * The owning component; its table is the one this listener watches.
         */
        private final FreezeComponent freezeComponent;

        /**
         * Registers itself on the freeze table in the constructor, so no separate install call is
         * needed.
         */
        FreezePaneResizedListener(final FreezeComponent freezeComponent) {
            this.freezeComponent = freezeComponent;
            this.freezeComponent.addTableComponentListener(this);
        }

        /**
         * Must be called to detach from the table; FreezeComponent.dispose does this.
         */
        void dispose() {
            freezeComponent.removeTableComponentListener(this);
        }

        @Override
        public void componentResized(final ComponentEvent e) {
            freezeComponent.setPreferredWidth(calculateFreezeWidth());
            final Container parent = freezeComponent.getComponent().getParent();
            if (parent != null) {
                parent.revalidate();
            }
        }

        /**
         * Sums the widths of all columns in the column model and adds 4 for the shadow strip;
         * columns of 120 and 80 px give 204.
         */
        private int calculateFreezeWidth() {
            int width = 0;
            final TableColumnModel columnModel = freezeComponent.getTableComponent().getColumnModel();
            for (int index = 0; index < columnModel.getColumnCount(); index++) {
                width += columnModel.getColumn(index).getWidth();
            }
            width += 4;
            return width;
        }
    }

    @Override
    public void componentResized(final ComponentEvent e) {
        freezeBorder.height = fPanel.getHeight();
    }

    @Override
    public void componentMoved(final ComponentEvent e) {

    }

    @Override
    public void componentShown(final ComponentEvent e) {

    }

    @Override
    public void componentHidden(final ComponentEvent e) {

    }
}
