/*
 * Shows a table model as a compact, non-resizable "Summary" table inside a titled panel. The
 * constructor builds the table, then initTable sets its font, row height, column widths and a
 * two-row viewport and wraps it in a borderless scroll pane. The scroll pane goes into row 3 of a
 * one-column form, so row 1 stays empty. getTable exposes the table to callers.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.oe.consolidator.confirm.editors.DecimalCellRenderer;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.math.BigDecimal;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class OrderSummaryPanel extends JPanel {
	private JTable table;

	public OrderSummaryPanel(TableModel tableModel) {
		this.setLayout(new BorderLayout(0, 0));

		table = new CustomTraversableTable(tableModel);
		// Applies only to columns whose model class is BigDecimal.
		table.setDefaultRenderer(BigDecimal.class, new DecimalCellRenderer());
		table.setName("table.order.summary");
		
		JScrollPane p = initTable();

		// Rows are p, a 2dlu gap, then p; only row 3 is filled.
		FormLayout layout = new FormLayout("p", "p, 2dlu, p");
		CellConstraints cc = new CellConstraints();
		JPanel panel = new JPanel(layout);
		panel.add(p, cc.xy(1, 3));

		add(panel, BorderLayout.CENTER);
		setBorder(ViewUtil.getTitleBorder("Summary"));
	}
	
	private JScrollPane initTable(){
		JScrollPane p = new JScrollPane();
		table.setFont(LAFSettings.getDialogFont());
		NSwingUtils.initRowHeight(table, table.getFont());
		table.setShowGrid(false);
		// With auto-resize off, columns keep their fixed width and do not stretch to the viewport,
		// so a wide model scrolls horizontally.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setBorder(null);
		
		TableModel m = table.getModel();
		TableColumnModel cm = table.getColumnModel();
		
		for (int i = 0; i < cm.getColumnCount(); i++) {
			TableColumn tc = cm.getColumn(i);
			String name = m.getColumnName(i);
			// Every column gets the same width, scaled from 75 by ScaleUtil.
			tc.setPreferredWidth(ScaleUtil.deriveSize(75));
			tc.setResizable(false);
		}
		
		p.getViewport().setBorder(null);
		p.setViewportView(table);
		p.setBorder(new EmptyBorder(0, 0, 0, 0));
		// The viewport keeps the table's preferred width but only two rows of height; with a row
		// height of 18 it is 36 pixels tall, and further rows need scrolling.
		Dimension pref = table.getPreferredSize();
		int h = table.getRowHeight();
		pref.height = h * 2;
		table.setPreferredScrollableViewportSize(pref);
		
		return p;
	}

	public JTable getTable() {
		return table;
	}

}
