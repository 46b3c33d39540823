/*
 * Lets the user build un-booked trades and allocations, with a table and Delete, Import and Quote
 * All buttons on the left and a deal pad on the right. The panel listens to the deal pad: each
 * deal pad event writes its text into row 0 of the table's header model at a column chosen from
 * the event id, and the Enter action adds an allocation. Import reads allocations through
 * FxAllocationUtils, appends them and shows any collected errors in one dialog. The divider
 * location is stored under the layout name plus ".split1", and the table saves under the name plus
 * ".preAlloc".
 */
package com.rentazo.fa.view.oe.fx;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.view.common.ui.NTitledBorder;
import com.rentazo.fa.view.common.ui.xtable.XTableModel;
import com.rentazo.fa.view.oe.OEToolBar;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

@SuppressWarnings("serial")
public class PreAllocatePanel extends JPanel implements ActionListener
{
	private static final String TITLE = "Un-Booked Trades and Allocations";
	private static final String BTN_QUOTE_ALL = "Quote All...";
	private static final String BTN_IMPORT = "Import...";
	private static final String BTN_DELETE = "Delete";
	
	/**
	 * The only action given to the deal pad, matched again in actionPerformed to add an
	 * allocation.
	 */
	private static final String DEALPAD_ENTER = "Enter";
	
	private static final String IMPORT_ERRORS_TITLE = "The following problems were found: ";
	private static final String IMPORT_ERRORS = "Import Errors";
	
	PreAllocTablePanel table;
	FxDealPad dealPad;
	
	JButton btnDelete = new JButton(BTN_DELETE);
	JButton btnImport = new JButton(BTN_IMPORT);
	JButton btnQuoteAll = new JButton(BTN_QUOTE_ALL);
	
	private static final String SPLIT_1_LID = ".split1";
	private static final String PRE_ALLOC_LID = ".preAlloc";
	
	JSplitPane split1; 
	
	FxTradingFrame frame;
	
	public PreAllocatePanel(FxTradingFrame frame, OEToolBar toolBar)
	{
		this.frame = frame;
		
		// Shares the view's toolbar with the trade panel.
		table = new PreAllocTablePanel(frame, toolBar);
		
		String[] actions = {DEALPAD_ENTER};
		// Passes this panel as the deal pad's listener, so its input arrives in actionPerformed.
		dealPad = new FxDealPad(frame, actions, this, true, true);
		
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.add(btnDelete);
		btnPanel.add(btnImport);
		btnPanel.add(btnQuoteAll);
		
		JPanel leftPanel = new JPanel(new BorderLayout());
		leftPanel.add(table, BorderLayout.CENTER);
		leftPanel.add(btnPanel, BorderLayout.SOUTH);
		
		split1 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		split1.add(leftPanel);
		split1.add(dealPad);
		// Starts the divider 500 pixels from the left edge.
		split1.setDividerLocation(500);
		split1.setDividerLocation(500);
		split1.setOneTouchExpandable(true);
		split1.setDividerSize(8);
		
		setLayout(new BorderLayout());
		add(split1, BorderLayout.CENTER);
		
		setBorder(BorderFactory.createCompoundBorder(new NTitledBorder(TITLE), BorderFactory.createEmptyBorder(5,5,5,5)));
		
		btnDelete.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Nothing is deleted when no row is selected, since the index is then -1.
				int idx = table.getSelectedRow();
				if (idx > -1)
				{
					Object rowObject = table.getRow(idx);
					table.removeRow(rowObject);
				}
			}
		});
		
		btnImport.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Filled by importAllocations with one message per problem found.
				List<String> errors = new ArrayList<String>();
				
				List<FxAllocation> allocs = FxAllocationUtils.importAllocations(PreAllocatePanel.this, errors);
				
				// A null or empty result adds no rows, but any errors are still reported below.
				if (allocs != null && allocs.size() > 0)
				{
					for (FxAllocation a: allocs)
					{
						table.addFxAllocation(a);
					}
				}
				
				if (errors.size() > 0)
				{
					// Messages are appended after the title with no separator between them.
					StringBuffer sbuf = new StringBuffer(IMPORT_ERRORS_TITLE);
					for (String s: errors)
					{
						sbuf.append(s);
					}
					
					JOptionPane.showMessageDialog(PreAllocatePanel.this, sbuf.toString(), IMPORT_ERRORS, JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		btnQuoteAll.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				table.quoteAll();
			}
			
		});
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		Log.put(e.getSource(), 4L, "action performed: " + e.getActionCommand());
		// Row 0 of the header model holds the values being entered from the deal pad.
		XTableModel model = table.getHeaderModel();
		
		//DealPad Input: the event id selects the header column to update
		if (e instanceof FxDealPadEvent)
		{
			Object value = e.getActionCommand();
			int col = -1;
			// Ids 1 to 6 map to columns 0 to 5, with id 3 first combined with the current cell
			// value; id 7 writes nothing and may add an allocation.
			switch (e.getID())
			{
			case 1:	col = 0; break;
			case 2: col = 1; break;
			case 3:
				{
					col = 2;
					// For id 3 the keypad text is merged with the value already in column 2; a
					// null result abandons the event without writing.
					String oldValue = (String)model.getValueAt(0, col);
					String newValue = dealPad.processKeypadInput((String)value, oldValue);
					if (newValue == null)
						return;
					value = newValue;
					break;
				}
			case 4:	col = 3; break;
			case 5: col = 4; break;
			case 6: col = 5; break;
			case 7:
				// Adds an allocation only for the Enter action; col stays -1, so nothing is
				// written to the header.
				if (DEALPAD_ENTER.equals(e.getActionCommand()))
				{
					table.addFxAllocation();							
				}
				break;
			default:
				break;
			}
			
			// Ids 7 and unknown ids leave col at -1 and skip the write.
			if (col > -1) 
			{
				// The value is the raw action command text, or the merged keypad result for column
				// 2.
				model.setValueAt(value, 0, col);
			}

		}
	}
		
	public void saveLayout(String name, SettingsData layout)
	{
		Log.put(this, 3L, "save layout: " + name);
		if (split1 != null)
		{
			layout.putInt(name + SPLIT_1_LID, split1.getDividerLocation());
		}
		table.saveLayout(name + PRE_ALLOC_LID, layout);
	}
	
	public void loadLayout(String name, SettingsData layout)
	{
		Log.put(this, 3L, "load layout: " + name);
		// The -1 default means no saved location, keeping the 500-pixel start.
		int loc = layout.getInt(name + SPLIT_1_LID, -1);
		if (loc > -1)
		{
			split1.setDividerLocation(loc);
		}
		
		table.loadLayout(name + PRE_ALLOC_LID, layout);
	}
}
