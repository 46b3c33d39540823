package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.oe.OEAutoBorrowCompanyList;
import com.rentazo.fa.data.oe.OEAutoBorrowProvider;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.view.autoborrow.AutoBorrowButton;
import com.rentazo.fa.view.autoborrow.AutoBorrowData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Stock loan locate cell of the hard-to-borrow console. The cell holds the row's auto borrow data
 * and shows a locate button with the providers of the row's account. Choosing a provider stores it
 * in the data and reports "ProviderChanged"; pressing the button reports a locate request. The
 * listener is told while the cell is still being edited, so it can read the editing row.
 */
public class TMStockLoanLocateCell extends AbstractCellEditor implements TableCellEditor, TableCellRenderer {
    private final AutoBorrowButton button = new AutoBorrowButton();
    private final AutoBorrowButton rendererButton = new AutoBorrowButton();
    private AutoBorrowData data;
    private ActionListener actionListener;
    /** true while the cell loads a row; the button's events then come from the loading */
    private boolean preparing;

    public TMStockLoanLocateCell() {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (preparing) {
                    return;
                }
                if (AutoBorrowButton.PROVIDER_CHANGED.equals(e.getActionCommand()) && data != null) {
                    data.setAutoBorrowProvider(button.getSelectedAutoBorrowProvider());
                }
                if (actionListener != null) {
                    actionListener.actionPerformed(e);
                }
                stopCellEditing();
            }
        });
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        data = value instanceof AutoBorrowData ? (AutoBorrowData) value : null;
        return prepare(table, value, button);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        return prepare(table, value, rendererButton);
    }

    /**
     * Loads the providers of the data's account and selects the data's provider, without
     * reporting a provider change.
     */
    private Component prepare(JTable table, Object value, AutoBorrowButton target) {
        preparing = true;
        try {
            load(value, target);
        } finally {
            preparing = false;
        }
        target.setFont(table.getFont());
        return target;
    }

    private void load(Object value, AutoBorrowButton target) {
        AutoBorrowData rowData = value instanceof AutoBorrowData ? (AutoBorrowData) value : null;
        Vector<OEAutoBorrowProvider> providers = new Vector<OEAutoBorrowProvider>();
        if (rowData != null) {
            OEMessageAccount account = rowData.getOEAccountMessage();
            Vector<OEAutoBorrowProvider> list = OEAutoBorrowCompanyList.getMasterList().getAutoBorrowListForCompany(account);
            if (list != null) {
                providers.addAll(list);
            }
        }
        target.setAutoBorrowProviders(providers);
        OEAutoBorrowProvider provider = rowData == null ? null : rowData.getAutoBorrowProvider();
        if (provider != null) {
            target.setSelectedAutoBorrowProvider(provider, false, true);
        }
    }

    public Object getCellEditorValue() {
        return data;
    }
}
