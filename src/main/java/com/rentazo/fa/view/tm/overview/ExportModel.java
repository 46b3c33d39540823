/*
 * Presents portfolio summaries as a read-only, transposed TableModel: one row per
 * PortfolioSummaryField, with column 0 holding field titles and each later column showing one
 * portfolio's values.
 */
package com.rentazo.fa.view.tm.overview;

import com.rentazo.fa.data.tm.overview.PortfolioSummaryData;
import com.rentazo.fa.data.tm.overview.PortfolioSummaryField;

import java.util.List;

import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class ExportModel implements TableModel {
    /**
     * Column order follows this list, so column n shows element n - 1.
     */
    private final List<PortfolioSummaryData> summaryData;
    /**
     * Row order follows this list; a null entry renders as an all-null row.
     */
    private final List<PortfolioSummaryField> fields;

    /**
     * Both lists are kept by reference, so later changes to them show up in the model, but no
     * listener is told.
     */
    public ExportModel(List<PortfolioSummaryData> summaryData, List<PortfolioSummaryField> fields) {
        this.summaryData = summaryData;
        this.fields = fields;
    }

    @Override
    public Class<?> getColumnClass(int columnIndex) {
        return String.class;
    }

    @Override
    public int getColumnCount() {
        // One extra column for the titles, so two portfolios give three columns.
        return summaryData.size() + 1;
    }

    @Override
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) {
            return "Portfolio";
        }
        else {
            int adjustedColumnIndex = columnIndex - 1;
            if (adjustedColumnIndex < summaryData.size()) {
                PortfolioSummaryData data = summaryData.get(adjustedColumnIndex);
                return data.getPortfolioName();
            }
        }
        // An index past the last portfolio yields a null header.
        return null;
    }

    @Override
    public int getRowCount() {
        return fields.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        if (rowIndex >= fields.size()) {
            return null;
        }
        PortfolioSummaryField fi = fields.get(rowIndex);
        if (fi != null) {
            // Column 0, and any negative column, shows the field's title.
            if (columnIndex <= 0) {
                return fi.getTitle();
            }
            else {
                int adjustedColumnIndex = columnIndex - 1;
                if (adjustedColumnIndex >= 0 && adjustedColumnIndex < summaryData.size()) {
                    PortfolioSummaryData psd = summaryData.get(adjustedColumnIndex);
                    // Column 2, for example, reads summaryData.get(1).getData(fi.getMsgId()).
                    return psd.getData(fi.getMsgId());
                }
            }
        }

        return null;
    }

    /**
     * Edits are discarded, matching isCellEditable returning false.
     */
    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {}

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    /**
     * Listeners are not stored, so no TableModelEvent is ever sent.
     */
    @Override
    public void removeTableModelListener(TableModelListener listener) {}

    @Override
    public void addTableModelListener(TableModelListener listener) {}
}
