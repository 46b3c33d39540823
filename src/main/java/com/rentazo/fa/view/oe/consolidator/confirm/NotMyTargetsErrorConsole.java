/*
 * Shows a message and a list of the given restricted orders, with Exclude and Close buttons;
 * either button hides the panel. Exclude first calls setChecked(true, true) on every order. The
 * layout matches the future-spreads console; this one differs in its message, the optional
 * instruction text and the second setChecked argument.
 */
package com.rentazo.fa.view.oe.consolidator.confirm;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.swing.EventListModel;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.CompanyBrand;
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
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class NotMyTargetsErrorConsole extends ErrorConsole
{

	private static final ResourceHandler stringBundle = TradeManagerView.NEO_STRINGS;
	private static final ResourceHandler viewBundle = TradeManagerView.TM_STRINGS;
	
	private static final String MESSAGE = stringBundle.getString("NMT_Message");
	private static final String INSTRUCT = stringBundle.getString("NMT_Message_INSTRUCT");
	
	private static final String EXCLUDE = viewBundle.getResourceString("tm.console.exclude");
	private static final String CLOSE = viewBundle.getResourceString("tm.console.close");
	
	private final List<OrderConfirmRow> restricted;
	private final JPanel buttonPanel;
	
	public NotMyTargetsErrorConsole(List<OrderConfirmRow> restricted)
	{
		this.restricted = restricted;
		this.setLayout(new BorderLayout());
		
		String messageString = MESSAGE;
		// The instruction text is appended only when CompanyBrand.isSAC() is true; otherwise only
		// the message is shown.
		if (CompanyBrand.isSAC())
		{
			messageString += INSTRUCT;
		}
		
		// A JTextArea, unlike a plain JLabel, keeps any line breaks in the message text.
		JTextArea label = new JTextArea(messageString);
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
		// This panel is both added below and returned by getButtonPanel; adding it to another
		// container would take it out of this console.
		buttonPanel = NDialog.createButtonPanel(ImmutableList.of(exclude, close));
		
		this.add(buttonPanel, BorderLayout.SOUTH);
		
		JPanel excludePanel = new JPanel(new BorderLayout());
		excludePanel.setBorder(BorderFactory.createEtchedBorder());
		JList excludeList = new JList();
		excludeList.setModel(new EventListModel<OrderConfirmRow>(GlazedLists.eventList(restricted)));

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
		// The button text serves as its action command, so a match on the Exclude label means
		// Exclude was clicked; anything else only hides the panel.
		if (command.equals(EXCLUDE))
		{
			for (OrderConfirmRow order : restricted)
			{
				// The second argument is true here, unlike the false passed by the future-spreads
				// console.
				order.setChecked(true, true);
			}
		}
		this.setVisible(false);
	}

	@Override
	public JPanel getButtonPanel()
	{
		return buttonPanel;
	}

	/**
	 * Nothing to release: the list is final and kept for any later Exclude click.
	 */
	@Override
	public void dispose()
	{
		// noop.
	}
	
}
