/*
 * Opens an algo genetics frame for the first order of the table row under a stored mouse event.
 * The row comes from the point saved at construction, not from where the action is later
 * triggered.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.ContainerLayout;
import com.rentazo.fa.view.DockingLayout;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ILFrame;
import com.rentazo.fa.view.algoGenetics.AGFrame;
import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.EnumSet;

import javax.swing.AbstractAction;

public class AlgoGeneticsStrategyAction extends AbstractAction
{

	private TMTable table;
	private MouseEvent mouseEvent;

	public AlgoGeneticsStrategyAction(TMTable table, MouseEvent mouseEvent, String name)
	{
		this.table = table;
		this.mouseEvent = mouseEvent;
		putValue(NAME, name);
	}

	public void actionPerformed(ActionEvent e)
	{
		TreeTableNode node = table.getTreeTableNode(table.rowAtPoint(mouseEvent.getPoint()));
		OEMessage message = null;

		if (node != null)
		{
			Iterable<OrderCalculatorProvider> entries = node.getOrders();
			// A row without a node or without orders leaves message null, and nothing is opened.
			if (Iterables.size(entries) > 0)
			{
				OrderCalculatorProvider entry = entries.iterator().next();
				message = entry.getOrderMessage().toOEMessage();
			}
		}

		if (message != null)
		{
			try
			{
				// In default docking mode the frame opens floating and its layout is sized after
				// show; otherwise it is simply shown.
				if (ILFrame.isDefaultDocking())
				{
					AGFrame agFrame = new AGFrame(message, EnumSet.of(DockingState.OPEN_AS_FLOATING));
					agFrame.show();
					ContainerLayout containerLayout = agFrame.getContainerLayout();
					((DockingLayout) containerLayout).adjustSize();
				}
				else
				{
					AGFrame agFrame = new AGFrame(message);
					agFrame.show();
				}
			}
			catch (Exception e1)
			{
				// Failures while building or showing the frame are only printed.
				e1.printStackTrace();
			}
		}
	}

}
