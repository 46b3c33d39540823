/*
 * Shows a centred message and a list of the given orders, with Exclude and Close buttons at the
 * bottom. Either button hides the panel. Exclude first calls setChecked(true, false) on every
 * order in the list.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.swing.EventListModel;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.view.NDialog;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.tm.TradeManagerView;
import com.rentazo.resources.ResourceHandler;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class FutureSpreadsErrorConsole extends ErrorConsole
{

	private static final ResourceHandler stringBundle = TradeManagerView.NEO_STRINGS;
	private static final ResourceHandler viewBundle = TradeManagerView.TM_STRINGS;
	
	private static final String MESSAGE = stringBundle.getString("message.error.noFuturesSpreadFromActions");
	
	private static final String EXCLUDE = viewBundle.getResourceString("tm.console.exclude");
	private static final String CLOSE = viewBundle.getResourceString("tm.console.close");
	
	private List<OrderConfirmRow> futureSpreadOrders;
	private final JPanel buttonPanel;
	
	public FutureSpreadsErrorConsole(List<OrderConfirmRow> futureSpreadOrders)
	{
		this.futureSpreadOrders = futureSpreadOrders;
		this.setLayout(new BorderLayout());
		
		String messageString = MESSAGE;
		
		JLabel label = new JLabel(messageString);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.add(Box.createHorizontalGlue());
		labelPanel.add(label);
		labelPanel.add(Box.createHorizontalGlue());
		this.add(labelPanel, BorderLayout.NORTH);

		JButton exclude = new JButton(EXCLUDE);
		exclude.addActionListener(this);
		JButton close = new JButton(CLOSE);
		close.addActionListener(this);
		// The same panel is added here and returned by getButtonPanel. A Swing component has only
		// one parent, so adding it elsewhere removes it from this console.
		buttonPanel = NDialog.createButtonPanel(ImmutableList.of(exclude, close));
		
		this.add(buttonPanel, BorderLayout.SOUTH);
		
		JPanel excludePanel = new JPanel(new BorderLayout());
		excludePanel.setBorder(BorderFactory.createEtchedBorder());
		JList excludeList = new JList();
		// The JList renders each row with its toString text.
		excludeList.setModel(new EventListModel<OrderConfirmRow>(GlazedLists.eventList(futureSpreadOrders)));

		excludePanel.add(excludeList, BorderLayout.CENTER);
		
		this.add(excludePanel, BorderLayout.CENTER);
		
		this.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
		this.add(Box.createHorizontalStrut(5), BorderLayout.EAST);
		
		this.setBorder(BorderFactory.createEmptyBorder(3, 0, 5, 0));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();
		// A JButton's action command defaults to its text, so the Exclude label itself identifies
		// the button; Close, or any other command, just hides the panel.
		if (command.equals(EXCLUDE))
		{
			for (OrderConfirmRow order : futureSpreadOrders)
			{
				order.setChecked(true, false);
			}
		}
		this.setVisible(false);
	}

	@Override
	public JPanel getButtonPanel()
	{
		return buttonPanel;
	}

	@Override
	public void dispose()
	{
		// Drops the order list, so Exclude must not be clicked after this, because the loop would
		// then read null.
		futureSpreadOrders = null;
	}
	
}
