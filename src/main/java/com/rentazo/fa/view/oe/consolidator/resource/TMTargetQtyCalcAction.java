/*
 * Opens a TargetQtyCalcDialog for the selected active targets of a TMTable. It does so only when
 * the table has a header for the field key looked up below and that header is editable.
 */
package com.rentazo.fa.view.oe.consolidator.resource;

import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.ViewAction;
import com.rentazo.fa.view.tm.field.TMFieldHeader;
import com.rentazo.fa.view.tm.menu.TargetQtyCalcDialog;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.WindowConstants;

public class TMTargetQtyCalcAction extends ViewAction 
{
	private TMTable table;
	
	public TMTargetQtyCalcAction (TMTable table)
	{
		super();
		this.table = table;
		
		putValue(Action.NAME, "TMTargetQtyCalcAction");
	}
	
	public void actionPerformed (ActionEvent e)
	{
		if (table != null)
		{
			List<TreeTableNode> selectedTreeNodes = TMTableUtil.getSelectedActiveTargets(table);
			
			TMFieldHeader targetQuantityHeader = table.getFieldHeaderByFieldID(TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65491"));
			
			// The dialog opens only if the header exists, is editable and at least one active
			// target is selected; a null table, a null selection or an empty selection does
			// nothing.
			if (targetQuantityHeader != null && targetQuantityHeader.isEditable() &&  selectedTreeNodes != null && !selectedTreeNodes.isEmpty())
			{
				TargetQtyCalcDialog qtyCalcDlg = new TargetQtyCalcDialog(table.getComponent(), selectedTreeNodes);
				// A new dialog is created on every invocation, so it is disposed when closed
				// rather than kept hidden.
				qtyCalcDlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
				qtyCalcDlg.pack();
				qtyCalcDlg.setVisible(true);	
			}
		}
	}
}
