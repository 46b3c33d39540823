/*
 * Panel that wraps the subscriptions table model in a gridless table with a sortable column model
 * inside a status scroll pane, and prints that table on request.
 */
package com.rentazo.fa.view.systemstatus.symbolsubs;

import com.rentazo.fa.printing.NPrintable;
import com.rentazo.fa.printing.PDFPrint;
import com.rentazo.fa.view.NTable;
import com.rentazo.fa.view.SortTableColumnModel;
import com.rentazo.fa.view.StatusScrollPane;
import com.rentazo.fa.view.View;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JPanel;

public class SymbolSubscriptionsView extends View implements NPrintable {
    protected NTable table;
    protected SymbolSubsStatusViewTableModel model;

    public SymbolSubscriptionsView() {
        addComponents();
    }

    protected void addComponents() {
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new BorderLayout());

        model = new SymbolSubsStatusViewTableModel();
        // The model is filled once here; later updates come from calls to setSymbolDatas through
        // getTableModel.
        model.setSymbolDatas();
        table = new NTable(model);

        SortTableColumnModel columnModel = new SortTableColumnModel(table);
        table.setColumnModel(columnModel);

        table.setBackground(Color.white);
        // Columns are still created from the model after the custom column model is installed.
        table.setAutoCreateColumnsFromModel(true);
        table.setColumnSelectionAllowed(false);
        table.setShowGrid(false);
        table.setIntercellSpacing(new Dimension(0, 0));

        StatusScrollPane scrollpane = new StatusScrollPane(table);
        mainPanel.add(scrollpane, BorderLayout.CENTER);

        add(mainPanel, BorderLayout.CENTER);
    }

    public SymbolSubsStatusViewTableModel getTableModel() {
        return model;
    }

    public void print(boolean showPreview) {
        // Prints through PDFPrint in landscape, using the tab's title and passing showPreview
        // through.
        PDFPrint.instance().printTable(table, SymbolSubsStatusTabView.SYM_SUBS_STRING, PDFPrint.ORIENTATION.LANDSCAPE, showPreview);
    }
}
