/*
 * Wraps another cell renderer, or a DefaultTableCellRenderer when given null, and recolors its
 * cells for a DestStrategyTableModel table. A cell looks available when the model is unchecked and
 * its column has a cell editor. An available cell gets a white background with black text in
 * neutral mode, the table's selection colors when selected, or otherwise a background chosen by
 * the model's type. Unavailable cells are light gray with dark gray text, and tables with other
 * models get the wrapped renderer's output untouched.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionFieldColumnModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.DestStrategyTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.resources.ConfirmResource;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class DestStrategyCellRenderer implements TableCellRenderer {
	/**
	 * Indexes into the color pair returned by getNonCheckedColors.
	 */
	private static final int BG_COLOR = 0;
	private static final int FG_COLOR = 1;
    private TableCellRenderer wrapped;
    private boolean isNeutral = false;

    public DestStrategyCellRenderer( TableCellRenderer wrapped, boolean isNeutral){
    	this( wrapped);
    	this.isNeutral = isNeutral;
    }
	public DestStrategyCellRenderer( TableCellRenderer wrapped){
		this.wrapped = wrapped == null ? new DefaultTableCellRenderer() : wrapped;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column){

        Component renderer = wrapped.getTableCellRendererComponent(
            table, value, isSelected, hasFocus, row, column);

        TableModel model = table.getModel();
        if ( model instanceof DestStrategyTableModel){
			Color[] nonCheckedColors = getNonCheckedColors(table, row, isSelected);
        	// The check flag belongs to the whole model, so every row of the table is colored the
        	// same way.
        	Boolean checked = ((DestStrategyTableModel) model).getChecked();
        	TableColumnModel tcm = table.getColumnModel();
			TableColumn tc = tcm.getColumn(column);
			// Converts to the model index that getColumn expects, and the column's own renderer
			// also receives this index.
			column = tc.getModelIndex();
        	TableCellEditor cellEditor = null;
            boolean hasEditor = false;
        	ActionFieldColumnModel columnModel = ((DestStrategyTableModel) model).getColumn(column);
        	if( columnModel != null){
        		cellEditor = columnModel.getCellEditor();
                hasEditor = ( cellEditor != null);
            	// A column renderer replaces the wrapped result but is still recolored below.
            	if( columnModel.getCellRenderer() != null){
            		renderer = (columnModel.getCellRenderer()).getTableCellRendererComponent(
    	                    table, value, isSelected, hasFocus, row, column);
            	}

        	}
        	boolean available = !checked && hasEditor;
        	
        	if (available) {
			if (isNeutral){
				renderer.setBackground(Color.WHITE);
				renderer.setForeground(Color.BLACK);
			}
			else {
				renderer.setBackground(nonCheckedColors[BG_COLOR]);
				renderer.setForeground(nonCheckedColors[FG_COLOR]);
			}
        	}
        	else{
        		renderer.setBackground(Color.LIGHT_GRAY);
    			renderer.setForeground(Color.DARK_GRAY);
        	}
        }
        return renderer;
	}
	
    private Color[] getNonCheckedColors(JTable table, int row, boolean selected) {
    	if( selected)
    		return new Color[]{table.getSelectionBackground(), table.getSelectionForeground()};
    	DestStrategyTableModel model = (DestStrategyTableModel) table.getModel();
    	Integer type = model.getTType();
		// Background is looked up from ConfirmResource by the model's type, while the foreground
		// is the table's own.
		return new Color[]{ConfirmResource.getTableBackground( type), table.getForeground()};
    	
    }
}
