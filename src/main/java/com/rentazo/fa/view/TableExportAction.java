/*
 * Exports a table from the view behind the event that fires this action. It first looks for an
 * ExportableComponent: the view of a toolbar button's toolbar, the view of an NTBMenuItem, or, for
 * a plain JMenuItem, the view given to the constructor. It passes that view's model and table to
 * TableExport, adding the totals pair when the view supplies one. When no such view is found it
 * looks for an ExportableTableView instead, lets it choose a table, starting from the
 * constructor's table when one was given, and exports that table's model. In both paths focus is
 * set back on the view.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.fa.view.tm.ExportableTableView;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JTable;

/**
 * Action that exports tables for views that follow the rules of the new ExportableComponent interface.
 * Alternatively, I can accept any JTable that was passed in on the constructor, and use the parent View
 * to adorn the JFileChooser dialog.
 */

public class TableExportAction extends ViewAction
{

    private static final long serialVersionUID = -3540277140262333188L;

    /**
     * Read only by the JMenuItem branch of actionPerformed and by the fallback in
     * findExportableTableView; null with the no-argument constructor.
     */
    private View parentView = null;

    /**
     * Empty unless the three-argument constructor is used; then passed to the view's table prompt.
     */
    private Optional<JTable> selTable = Optional.<JTable>empty();

    public TableExportAction()
    {
        super();
    }

    public TableExportAction( final View parentView, final String name)
    {
        putValue(Action.NAME, name);
        this.parentView = parentView;
    }

    public TableExportAction( final View parentView, final String name, final JTable selTable) {

        this( parentView, name);
        // Optional.of throws NullPointerException for a null table.
        this.selTable = Optional.of( selTable);
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        ExportableComponent ec = null;

        Object source = e.getSource();
        Container parentContainer = null;

        if (source instanceof ToolBarButton)
        {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null)
            {
                // This local shadows the parentView field: toolbar and NTBMenuItem sources use
                // their own view, not the one given to the constructor.
                View parentView = toolBar.getParentView();
                if (parentView instanceof ExportableComponent)
                {
                    ec = (ExportableComponent) parentView;
                    parentContainer = parentView;
                }
            }
        }
        else if (source instanceof NTBMenuItem)
        {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof ExportableComponent)
            {
                ec = (ExportableComponent) parentView;
                parentContainer = parentView;
            }
        }
        else if (source instanceof JMenuItem)
        {
            // NTBMenuItem is tested first, so a source that is both takes that branch; this branch
            // relies on the constructor's view.
            if (parentView != null && parentView instanceof ExportableComponent)
            {
                ec = (ExportableComponent) parentView;
                parentContainer = parentView;
            }
        }

        if (ec != null)
        {
            // The totals variant passes the main and totals models and tables together to
            // TableExport.
            if (ec instanceof ExportableComponentWithTotals)
            {
                ExportableComponentWithTotals ec2 = (ExportableComponentWithTotals) ec;
                new TableExport(parentContainer, ec2.getExportableTableModel(), ec2.getExportableTableModelTotals(),
                        ec2.getExportableTable(), ec2.getExportableTableTotals());
            }
            else
            {
                new TableExport(parentContainer, ec.getExportableTableModel(), ec.getExportableTable());
            }
            View view = (View) ec;

            if (view != null)
            {
                view.setInitialFocus();
            }
        }
        else
        {
            // Fallback when no ExportableComponent was resolved, including any source of another
            // type.
            handleExportableTableView(e);
        }
    }

    private void handleExportableTableView(ActionEvent e)
    {
        final Object source = e.getSource();
        final Optional<View> exTableViewOptional = findExportableTableView( source);
        if ( !exTableViewOptional.isPresent())
            return;

        final View view = exTableViewOptional.get();
        view.setInitialFocus();

        // handle multiple tables in containing View
        if (view instanceof ExportableTableView) {

            final ExportableTableView exTableView = (ExportableTableView) view;
            Optional<JTable> exportTable = Optional.<JTable>empty();
            
            // With a table from the constructor the view is asked about that table; otherwise it
            // prompts by itself. An empty result exports nothing.
            if ( selTable.isPresent()) {
            
                exportTable = exTableView.getPromptForExportTable( selTable.get());
            }
            else {
                exportTable = exTableView.getPromptForExportTable();
            }

            if (exportTable.isPresent()) {
                JTable dataTable = exportTable.get();
                new TableExport(view, dataTable.getModel(), dataTable);
            }
        }
    }

    private Optional<View> findExportableTableView(Object source)
    {
        if (source instanceof ToolBarButton)
        {
            ToolBar toolBar = ((ToolBarButton) source).getParentToolBar();
            if (toolBar != null)
            {
                View parentView = toolBar.getParentView();
                if (parentView instanceof ExportableTableView)
                {
                    return Optional.ofNullable( parentView);
                }
            }
        }
        else if (source instanceof NTBMenuItem)
        {
            NTBMenuItem menuItem = (NTBMenuItem) source;
            View parentView = menuItem.getParentView();
            if (parentView instanceof ExportableTableView)
            {
                return Optional.ofNullable( parentView);
            }
        }
        else
        {
            // For any other source the constructor's view is preferred; the source itself is used
            // only when that view is not an ExportableTableView.
            if (this.parentView instanceof ExportableTableView)
            {
                return Optional.ofNullable( this.parentView);
            }
            else if (source instanceof ExportableTableView)
            {
                return Optional.of( (View) source);
            }
        }

       return Optional.<View>empty();
    }

} // ends class TableExportAction
