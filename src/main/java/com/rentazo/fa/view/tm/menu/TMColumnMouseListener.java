/*
 * Listens for mouse events on a TMTable's column headers and turns them into column actions. A
 * press or release that is a popup trigger builds a popup menu: the header's own items first, if
 * it has any, then the standard items, which are field selection, remove, formatting, freeze or
 * unfreeze, a per-column filter and clear all filters. A single right click selects the column, a
 * double click on a column edge auto-sizes it, and Alt+Ctrl+click prints field details to the
 * console. The column filter opens inside the parent TableTMPanel when it fits there and in a
 * modal dialog when it doesn't, and its predicates are kept by the shared filterDataProvider. The
 * isEditingLocked flag, set through setEditLockedChanged, swaps every popup for the edit-locked
 * menu and turns off click actions.
 */
package com.rentazo.fa.view.tm.menu;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.tm.calculator.field.Calculator;
import com.rentazo.fa.data.tm.calculator.field.PercentADVCalculator;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyCalculator;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.CustomTMField;
import com.rentazo.fa.data.tm.field.FormatColumnFieldProvider;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.filter.FieldPredicate;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.NPopupMenu;
import com.rentazo.fa.view.ToolBar;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.customfields.CustomFieldCreateExpressionView;
import com.rentazo.fa.view.fields.formatting.FieldFormatMenu;
import com.rentazo.fa.view.qw.CustomFieldCreateDialog;
import com.rentazo.fa.view.qw.CustomFieldIDListView;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.fa.view.tm.action.TMFieldsAction;
import com.rentazo.fa.view.tm.container.AbstractTMPanel;
import com.rentazo.fa.view.tm.container.TableTMPanel;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.filter.ColumnFilterDataProvider;
import com.rentazo.fa.view.tm.filter.ColumnFilterSelect;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;
import com.rentazo.fa.view.tm.table.freeze.FreezeableParent;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.StringOut;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

//
// this is a MouseListener for the table's column headers
// it is responsible for showing the popup menu for interactive field changing
// and for displaying filter selection dialogs for a specific column
//
public class TMColumnMouseListener extends MouseAdapter
{
    /**
     * Both Alt and Ctrl must be held; the check masks the modifiers and compares the result to the
     * whole mask, so extra modifiers such as Shift don't stop it.
     */
    protected static final int ALT_CTRL_DEBUG_MASK = MouseEvent.ALT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK;

    /**
     * The menu strings below are looked up once, when the class loads, so they don't follow a
     * later language change.
     */
    private static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);

    private static final String REMOVE_COLUMN         = STRINGS.getResourceString("tm.table.remove");
    private static final String FREEZE_COLUMNS        = STRINGS.getResourceString("tm.table.freeze.pane");
    private static final String UNFREEZE_COLUMNS      = STRINGS.getResourceString("tm.table.unfreeze.pane");
    /**
     * The trailing space separates the word from the column title appended in
     * appendStandardPopupMenu.
     */
    private static final String FILTER                = STRINGS.getResourceString("tm.toolbar.button.filter.name") + " "; // Filter ...
    private static final String CLEAR_FILTERS         = STRINGS.getResourceString("tm.table.clear.all.filters");
    /**
     * Used as a String.format pattern, with the filtered field titles joined by "<br>" as its only
     * argument.
     */
    private static final String CLEAR_FILTERS_PROMPT  = STRINGS.getResourceString("tm.table.clear.all.filters.prompt");

    private final ColumnFilterDataProvider filterDataProvider;
    private final TMTable                  table;
    /**
     * When true, press and release show the edit-locked popup instead of the column menu, and
     * clicks skip resizing and selection; the Alt+Ctrl debug print still runs.
     */
    private       boolean                  isEditingLocked = false;

    public TMColumnMouseListener (final TMTable table, final ColumnFilterDataProvider filterDataProvider)
    {
        this.filterDataProvider = filterDataProvider;
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent me)
    {
        // Focus moves to the table on every press, release and click, even while editing is
        // locked.
        table.requestFocus ();
        if (isEditingLocked)
        {
            JPopupMenu popup = ToolBar.getEditLockedPopupMenu();
            popup.show(me.getComponent(), me.getX(), me.getY());
        }
        else if (me.isPopupTrigger())
            showPopup (me);
    }

    @Override
    public void mouseReleased(MouseEvent me)
    {
        table.requestFocus ();

        if (isEditingLocked)
        {
            JPopupMenu popup = ToolBar.getEditLockedPopupMenu();
            popup.show(me.getComponent(), me.getX(), me.getY());
        }
        else if (me.isPopupTrigger())
            showPopup (me);
    }

    @Override
    public void mouseClicked(MouseEvent me)
    {
        table.requestFocus ();

        // Checked before the lock so the debug print works even while editing is locked.
        if ((me.getModifiersEx() & ALT_CTRL_DEBUG_MASK) == ALT_CTRL_DEBUG_MASK)
        {
            debugPrintColumn(me);
        }
        else if (!isEditingLocked)
        {
            // A double click goes to autoResizeHeader; a single click goes to doColumnSelection,
            // which acts only on the right button.
            if (me.getClickCount() > 1)
                autoResizeHeader(me);
            else
                doColumnSelection(me);
        }
    }

    private void debugPrintColumn(MouseEvent me)
    {
        // A negative index means no column is under the pointer, so nothing is printed.
        int colInd = table.columnAtPoint(me.getPoint());
        if (colInd < 0) return;

        TMField fid = table.getFieldByViewIndex(colInd);
        if (fid == null) return;

        Calculator calculator = fid.getCalculator();
        // A currency calculator is unwrapped one level so the printed class name is that of its
        // delegate.
        if (calculator instanceof CurrencyCalculator)
        {
            CurrencyCalculator currencyCalculator = (CurrencyCalculator) calculator;
            calculator = currencyCalculator.getDelegateCalculator();
        }
        // Prints the title, the string ID, and the numeric ID in decimal and hex, followed by the
        // calculator's class name.
        System.out.println(fid.toString() + "(" + fid.getStringID() + ") " + fid.getID() + "(" + Integer.toHexString(fid.getID()) + ") [" + calculator.getClass().getSimpleName() + "]");

        // This test uses the field's own calculator, not the unwrapped one from above, so only a
        // direct PercentADVCalculator dumps operands for every node.
        if (fid.getCalculator() instanceof PercentADVCalculator)
        {
            for (Composite composite : table.getAllNodes())
            {
                PercentADVCalculator.debugPrintOperands(composite);
                System.out.println();
            }
        }
    }

    private void autoResizeHeader(final MouseEvent me)
    {
        // Resizing needs both a JTable component and a TreeTMTable; if either is missing, a
        // message is logged and nothing changes.
        JComponent component = table.getComponent();
        if (!(component instanceof JTable))
        {
            StringOut.println("autoResizeHeader expected type: " + JTable.class.getSimpleName());
            return;
        }

        if (!(table instanceof TreeTMTable))
        {
            StringOut.println("autoResizeHeader expected type: " + TreeTMTable.class.getSimpleName());
            return;
        }

        TreeTMTable treeTable = (TreeTMTable) table;
        JTableHeader tableHeader = ((JTable) component).getTableHeader();
        // Swing's table header shows the east-resize cursor only while the pointer is over a
        // column edge, so a double click elsewhere on the header doesn't resize.
        if (tableHeader.getCursor().equals(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR)))
        {
            // getColumnIndexAtX returns -1 when x lies past the last column, which the next test
            // skips.
            int targetCol = tableHeader.getColumnModel().getColumnIndexAtX(me.getPoint().x);
            if (targetCol > -1)
                treeTable.adjustTableColumnWidth(targetCol);
        }
    }

    //
    // this shows the popup. Any additional menu items are added to the popup after it is retrieved from the TMFieldHeader,
    // then the standard menu items are appended
    //
    private void showPopup (MouseEvent mouseEvent)
    {
        // The header is looked up by view index; when no header comes back, the method ends
        // without a menu and without selecting a column.
        int column = table.columnAtPoint(mouseEvent.getPoint());
        TMFieldHeader header = table.getFieldHeaderByViewIndex(column);
        if (header == null) return;

        table.clearRowSelection();

        boolean extendedMenu = false;
        // A header may supply its own menu. The standard items are then appended below a
        // separator, and extendedMenu is passed on to show.
        NPopupMenu popup = header.getPopupMenu ();

        if (popup == null)
        {
            popup = new NPopupMenu ();
        }
        else
            extendedMenu = true;

        if (extendedMenu)
        {
            popup.preShowInit(table.getComponent(), 0, 0);
            popup.add (new JSeparator ());
        }

        appendStandardPopupMenu (popup, column);

        Rectangle rect = table.getComponent().getVisibleRect();
        int x = mouseEvent.getPoint ().x;
        int y = mouseEvent.getPoint ().y ;

        // Header coordinates are used against the table component. When the point falls outside
        // the table's visible area, y is shifted by the scroll offset: for example, a click at
        // y=10 with the visible area starting at y=400 shows the menu at y=410, at the top of what
        // is on screen.
        if (rect.contains(x,y))
            popup.show (table.getComponent (), x, y, extendedMenu);
        else
        {
            y = y + rect.y;
            popup.show (table.getComponent (), x, y, extendedMenu);
        }

        // Runs after the menu is shown, so a right-button trigger also selects the column under
        // the pointer.
        doColumnSelection(mouseEvent);
    }

    private void doColumnSelection(MouseEvent me)
    {
        // Left and middle clicks never change the column selection.
        if (!SwingUtilities.isRightMouseButton(me))
            return;

        int column = table.columnAtPoint(me.getPoint());
        if (column >= 0)
            table.setSelectedColumn(column);
    }

    private NPopupMenu appendStandardPopupMenu(final NPopupMenu popup, final int columnIndex)
    {
        // The remove item is bound to the field at menu-build time, so it removes that field even
        // if the columns move before it is chosen.
        JMenuItem delMenu = new JMenuItem(new RemoveFieldAction(table.getFieldByViewIndex(columnIndex)));

        // add column select menu.
        final View view = table.getParentView();
        final TMFieldsAction action = new TMFieldsAction(table);

        // set the name to what the menu should display.
        action.putValue(Action.NAME, "Select Fields...");

        // instantiate the new menu.
        final NTBMenuItem menu = new NTBMenuItem();
        // set the action for the new menu.
        menu.setAction(action);
        // set the parent view of the menu.
        menu.setParentView(view);

        // add the menu.
        popup.add(menu);

        // the remove menu is not available on a Freeze Table.
        if (!(table instanceof FreezeTMTable))
            popup.add(delMenu);

        // The formatting submenu appears only for tables that implement FormattingHintable.
        if (table instanceof FormattingHintable)
            popup.add(new FieldFormatMenu(table, true));

        // The frozen copy of a table is recognised by its component name; on it the menu offers
        // only unfreeze, never freeze.
        if (table.getComponent ().getName ().equals (".table.freeze.id")) // context menu is on the frozen table
        {
            AbstractTMPanel panel = TMTableUtil.getParentContainer(table);
            if (panel instanceof FreezeableParent)
            {
                popup.add(new JSeparator());
                popup.add(new UnfreezeAction((FreezeableParent) panel));
            }
        }
        else
        {
            AbstractTMPanel panel = TMTableUtil.getParentContainer ( table );
            if (panel instanceof FreezeableParent)
            {
                FreezeableParent freezeablePanel = (FreezeableParent) panel;
                // isFreeze is true when no freeze pane is showing, so the menu offers either
                // freeze or unfreeze, never both.
                boolean isFreeze = !freezeablePanel.isFreezePaneVisible();
                if (isFreeze)
                {
                    int  tableWidth      = table.getComponent ().getSize ().width;
                    int  panelWidth      = panel.getSize ().width;
                    // Freeze is offered only when the table is wider than its panel and the chosen
                    // columns fit inside the panel. For example, with a table 1500 wide, a panel
                    // 900 wide and columns totalling 300, the item is added; with columns
                    // totalling 950, it is not.
                    if (tableWidth > panelWidth)
                    {
                        List<TMField> colFids = freezeablePanel.getFreezeColumnsFromIndex(columnIndex);
                        int frozenWidth = freezeablePanel.getTotalColumnWidth(colFids);
                        if(frozenWidth < panelWidth)
                        {
                            popup.add(new JSeparator());
                            popup.add(new FreezeAction(freezeablePanel, colFids));
                        }
                    }
                }
                else
                {
                    popup.add(new JSeparator());
                    popup.add(new UnfreezeAction(freezeablePanel));
                }
            }
        }

        popup.add (new JSeparator ());
        // The same field is looked up again. Its FormatColumnFieldProvider supplies the title, for
        // example "Filter " + "Price", and is handed to the filter selector.
        final TMField fid = table.getFieldByViewIndex(columnIndex);
        final FormatColumnFieldProvider fieldProvider = new FormatColumnFieldProvider(fid);
        final String title = TMColumnMouseListener.FILTER + fieldProvider.getTitle();

        popup.add (new AbstractAction (title)
        {
            public void actionPerformed (ActionEvent e)
            {
                // The column's saved predicates preload the selector, so the user edits the
                // current filter instead of starting empty.
                List<FieldPredicate> savedPredicates = filterDataProvider.getColumnFieldPredicates(fid);

                final ColumnFilterSelect select = new ColumnFilterSelect(fieldProvider, table, savedPredicates);

                AbstractTMPanel container = TMTableUtil.getParentContainer(table);
                // Only a TableTMPanel can host the inline filter; with any other container, the
                // action logs and returns.
                if (!(container instanceof TableTMPanel))
                {
                    StringOut.println ("ERROR: Popup " + title + " was not displayed.  Table does not have a parent container.");
                    return;
                }

                // The column bounds are converted from table to container coordinates because
                // setColumnBounds positions the selector inside the container and reports whether
                // it fits.
                Rectangle colBounds = table.getColumnBounds(columnIndex);
                Rectangle cBounds = SwingUtilities.convertRectangle(table.getComponent(), colBounds, container);

                TableTMPanel tableTMPanel = (TableTMPanel) container;
                // The select is registered with the panel before the fit test; showFilterDialog
                // clears it again when the dialog is used instead.
                tableTMPanel.setColumnFilterSelect(select);

                boolean willFit = tableTMPanel.setColumnBounds(cBounds);
                if (!willFit)
                {
                    showFilterDialog(title, tableTMPanel, select);
                }
                else
                {
                    // The table's parent view is cast to TradeManagerView, which receives the
                    // inline filter panel.
                    final TradeManagerView parentTradeManagerView = (TradeManagerView) table.getParentView();
                    parentTradeManagerView.addColumnFilterPanel(tableTMPanel);

                    select.setInitialFocus();
                    // The listener removes itself and the inline panel on "cfs.do.close", so each
                    // opening registers one listener that is detached when it closes.
                    select.addPropertyChangeListener
                    (
                        new PropertyChangeListener()
                        {
                            public void propertyChange(PropertyChangeEvent evt)
                            {
                                if (evt.getPropertyName ().equals("cfs.do.close"))
                                {
                                    select.removePropertyChangeListener(this);
                                    parentTradeManagerView.removeColumnFilterPanel(tableTMPanel);
                                }
                            }
                        }
                    );
                }
            }
        });

        popup.add(new ClearAllFiltersAction());
        return popup;
    } // appendStandardPopupMenu()

    class ClearAllFiltersAction extends AbstractAction
    {
        ClearAllFiltersAction()
        {
            super(CLEAR_FILTERS);
        }

        @Override
        public void actionPerformed(ActionEvent e)
        {
            // The prompt appears only when at least one column is filtered. Two fields titled
            // Price and Qty become "Price<br>Qty" in the message.
            Set<TMField> fields = filterDataProvider.getColumnFilterFields();
            if (fields != null && fields.size() > 0)
            {
                String fieldList = fields.stream().map(f -> f.getCurrencyFormattedTitle()).collect(Collectors.joining("<br>"));
                String message = String.format(CLEAR_FILTERS_PROMPT, fieldList);
                int option = JOptionPane.showConfirmDialog(table.getParentView(), message, "Clear filter(s)", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                // Cancel or closing the dialog leaves every filter in place.
                if (option == JOptionPane.OK_OPTION)
                    filterDataProvider.clearAllColumnFieldPredicates();
            }
        }
    }

    class FreezeAction extends AbstractAction
    {
        /**
         * The columns are fixed when the menu is built, not when the item is chosen.
         */
        final List<TMField> freezeColumns;
        final FreezeableParent parent;

        FreezeAction(final FreezeableParent parent, final List<TMField> freezeColumns)
        {
            super(FREEZE_COLUMNS);
            this.freezeColumns = freezeColumns;
            this.parent = parent;
        }

        public void actionPerformed(ActionEvent e)
        {
            parent.createFreezePane(freezeColumns, false);
        }
    }

    class UnfreezeAction extends AbstractAction
    {
        final FreezeableParent parent;

        UnfreezeAction(final FreezeableParent parent)
        {
            super ( UNFREEZE_COLUMNS );
            this.parent = parent;

        }

        public void actionPerformed(ActionEvent e)
        {
            parent.destroyFreezePane();
        }
    }

    /**
     * Opens the custom-field editor on the stored ID. After OK, it saves the edited definition,
     * points the field at the returned ID and registers that ID in FieldIDList.
     */
    class EditCustomFieldAction extends AbstractAction
    {
        private CustomTMField customField;
        private CustomFieldID customFieldId;

        EditCustomFieldAction(final CustomTMField customField)
        {
            super("Edit " + customField.getTitle());
            this.customField = customField;
            customFieldId = customField.getCustomFieldId();
        }

        public void actionPerformed(ActionEvent e)
        {
            CustomFieldCreateDialog dialog = new CustomFieldCreateDialog (SwingUtilities.getWindowAncestor(table.getParentView()), customFieldId);
            // The OK result is read right after the dialog is constructed; when OK was not
            // clicked, the field keeps its old ID.
            if (dialog.getOkButtonClicked())
            {
                CustomFieldCreateExpressionView customCreateView = dialog.getCustomCreateView();
                CustomFieldID savedCustomFieldId = CustomFieldIDListView.saveField(customFieldId, customCreateView, table.getParentView());

                customField.setCustomFieldId(savedCustomFieldId);

                // re-register field
                FieldIDList.put(savedCustomFieldId, 2);
            }
        }
    }

    private class RemoveFieldAction extends AbstractAction
    {
        private final TMField selectedField;

        public RemoveFieldAction (TMField selectedField)
        {
            super(REMOVE_COLUMN);
            this.selectedField = selectedField;
        }

        public void actionPerformed (ActionEvent event)
        {
            table.removeColumnField (selectedField);
        }
    }

    private void showFilterDialog(final String title, final TableTMPanel panel, final ColumnFilterSelect select)
    {
        // A modal dialog owned by the panel's frame, with the column filter title as its caption.
        NDialog dialog = new NDialog(TradeManagerView.getParentILFrame(panel).getJFrame(), title, true);

        // The "ok.action" command appends the selector's predicates to those of the field it
        // edits; any command, including cancel, disposes the selector and closes the dialog.
        select.setActionListener
        (
            e ->
            {
                if (e.getActionCommand ().equals("ok.action"))
                {
                    ImmutableList<FieldPredicate> fdList = select.getFilterList();
                    filterDataProvider.appendColumnFieldPredicates( select.getColumnFieldProvider().getField(), fdList);
                }
                select.dispose();
                dialog.setVisible(false);
                dialog.dispose();
            }
        );

        // On "cfs.do.close", this listener detaches itself and disposes the selector that fired
        // the event.
        select.addPropertyChangeListener
        (
            new PropertyChangeListener()
            {
                public void propertyChange(PropertyChangeEvent evt)
                {
                    if (evt.getPropertyName().equals("cfs.do.close"))
                    {
                        select.removePropertyChangeListener(this);
                        ((ColumnFilterSelect) evt.getSource()).dispose();
                    }
                }
            }
        );

        // The panel stops referring to the selector, which now lives in the dialog instead of
        // inline.
        panel.setColumnFilterSelect(null);
        dialog.setLayout(new BorderLayout());
        dialog.add(select.getComponent(), BorderLayout.CENTER);
        // A base size of 200 by 200, scaled by ScaleUtil for the display.
        dialog.setSize(ScaleUtil.deriveSize(200), ScaleUtil.deriveSize(200));
        dialog.setLocationRelativeTo(dialog.getOwner());
        // Initial focus is requested before the dialog becomes visible.
        select.setInitialFocus();
        dialog.setVisible(true);
    }

    /**
     * Stores the lock state that the mouse handlers read on their next event.
     */
    public void setEditLockedChanged(boolean isEditingLocked)
    {
        this.isEditingLocked = isEditingLocked;
    }
}
