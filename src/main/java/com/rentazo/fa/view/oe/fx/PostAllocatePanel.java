/*
 * Shows trades in an upper table and the allocations of the selected trade in a lower panel, split
 * vertically. Choosing a trade row hands that trade's message to the allocation panel. The divider
 * location is stored under the layout name plus ".split", and both child panels save and load
 * under the same name plus ".postAlloc".
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.view.common.ui.xtable.XTableRowMessage;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
public class PostAllocatePanel extends JPanel
{
	private static final String ALLOC_PANEL_TITLE = "Allocations For Selected Trade";

	FxBunchedOrderTablePanel tradePanel;
	FxAllocatePanel allocPanel;
	
	JSplitPane splitPane;
	
	FxTradingFrame frame;
	
	private static final String SPLIT_PANE_DIV_LID = ".split";
	private static final String POST_ALLOC_LID = ".postAlloc";
	
	public PostAllocatePanel(FxTradingFrame frame)
	{
		this.frame = frame;
		
		allocPanel = new FxAllocatePanel(frame, null); 
		allocPanel.setBorder(frame.getDefaultBorder(ALLOC_PANEL_TITLE));
		
		tradePanel = new FxBunchedOrderTablePanel(frame);
		tradePanel.setBorder(frame.getDefaultBorder("Trades"));
	
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.add(tradePanel);
		splitPane.add(allocPanel);
		//setDividerLocation(int) doesn't seem to work before the panels get resized,
		//so set the split proportionally
		splitPane.setResizeWeight(0.65f);
		
		//set the min size of the bookings panel so the user can't shrink it too small
		Dimension dim = tradePanel.getPreferredSize();
		// Keeps the preferred width but limits shrinking to four rows of height, for example 4 ×
		// 16 = 64 pixels when rows are 16 pixels tall.
		dim.height = tradePanel.table.getRowHeight() * 4;
		tradePanel.setMinimumSize(dim);

		setLayout(new BorderLayout(10, 10));
		add(splitPane, BorderLayout.CENTER);

		tradePanel.addSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips intermediate events while the selection is still changing, so only the
				// final selection is handled.
				if (e.getValueIsAdjusting())
					return;
				
				int idx = tradePanel.table.getSelectedRow();
				// With no selection the index is -1 and the allocation panel keeps the trade it
				// already shows.
				if (idx >= 0)
				{
					// The table may show rows in a different order than its model, so the view
					// index is converted before being passed to getRow.
					idx = tradePanel.table.convertRowIndexToModel(idx); 
					XTableRowMessage row = tradePanel.getRow(idx); 
					// A row that cannot be found clears the allocation panel by passing a null
					// trade.
					setTradeToAllocate(row==null ? null: row.getMessage());
				}
			}
		});
	}
	
	public void setTradeToAllocate(OEMessage selectedTrade)
	{
		allocPanel.setTradeToAllocate(selectedTrade);
	}
	
	public void saveLayout(String name, SettingsData layout)
	{
		Log.put(this, 3L, "save layout: " + name);
		
		if (splitPane != null)
		{
			layout.putInt(name + SPLIT_PANE_DIV_LID, splitPane.getDividerLocation());
		}
		
		// Both children get the same prefixed name, so their own keys must not collide.
		allocPanel.saveLayout(name + POST_ALLOC_LID, layout);
		tradePanel.saveLayout(name + POST_ALLOC_LID, layout);
	}
	
	public void loadLayout(String name, SettingsData layout)
	{
		Log.put(this, 3L, "load layout: " + name);
		
		// The -1 default means nothing was saved, leaving the divider where the resize weight puts
		// it.
		int loc = layout.getInt(name + SPLIT_PANE_DIV_LID, -1);
		if (loc > -1)
		{
			splitPane.setDividerLocation(loc);
		}
		
		allocPanel.loadLayout(name + POST_ALLOC_LID, layout);
		tradePanel.loadLayout(name + POST_ALLOC_LID, layout);

	}
	
	public void setOEConnectionStatus(boolean isConnected)
	{
		Log.put(this, 1L, "oe connected: " + isConnected);
		
		tradePanel.setOEConnectionStatus(isConnected);
		allocPanel.setOEConnectionStatus(isConnected);
	}
	
}
