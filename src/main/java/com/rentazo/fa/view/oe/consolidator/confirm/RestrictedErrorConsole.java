/*
 * Error console listing restricted order rows under a centered message, with Exclude and Close
 * buttons. Both buttons report to this panel's actionPerformed. Exclude marks every listed row as
 * checked and then hides the console, while Close only hides it. The SAC brand gets an extra
 * sentence pointing to Compliance.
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

public class RestrictedErrorConsole extends ErrorConsole {
	private static final ResourceHandler stringBundle = TradeManagerView.NEO_STRINGS;
	private static final ResourceHandler viewBundle = TradeManagerView.TM_STRINGS;
	private static final String MESSAGE = stringBundle.getString("BRD_Message");
	private static final String EXCLUDE = viewBundle.getResourceString("tm.console.exclude");
	private static final String CLOSE = viewBundle.getResourceString("tm.console.close");
	/**
	 * The rows shown in the list and the same rows that Exclude marks.
	 */
	private final List<OrderConfirmRow> restricted;
	private final JPanel buttonPanel;

	public RestrictedErrorConsole(List<OrderConfirmRow> restricted) {
		this.restricted = restricted;
		setLayout(new BorderLayout());

		String messageString = MESSAGE;
		// The extra sentence is appended only when CompanyBrand.isSAC() is true; other brands get
		// MESSAGE unchanged.
		if (CompanyBrand.isSAC()) {
			messageString += " If you have questions, please contact Compliance.";
		}

		JLabel label = new JLabel(messageString);
		JPanel labelPanel = new JPanel();
		// The glue on both sides of the label centers it horizontally.
		labelPanel.setLayout(new BoxLayout(labelPanel, BoxLayout.X_AXIS));
		labelPanel.add(Box.createHorizontalGlue());
		labelPanel.add(label);
		labelPanel.add(Box.createHorizontalGlue());
		add(labelPanel, "North");

		final JButton exclude = new JButton(EXCLUDE);
		exclude.addActionListener(this);

		final JButton close = new JButton(CLOSE);
		close.addActionListener(this);
		ImmutableList<JButton> actionButtons = ImmutableList.of(exclude, close);

		buttonPanel = NDialog.createButtonPanel(actionButtons);
		add(buttonPanel, "South");

		final JPanel excludePanel = new JPanel(new BorderLayout());
		excludePanel.setBorder(BorderFactory.createEtchedBorder());
		final JList excludeList = new JList();
		// The list is backed by a GlazedLists event list built from the restricted rows.
		excludeList.setModel(new EventListModel(GlazedLists.eventList(restricted)));
		excludePanel.add(excludeList, "Center");
		add(excludePanel, "Center");

		// Five-pixel struts on the west and east pad the list away from the panel edges.
		add(Box.createHorizontalStrut(5), "West");
		add(Box.createHorizontalStrut(5), "East");
		setBorder(BorderFactory.createEmptyBorder(3, 0, 5, 0));
	}

	@Override
    public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		// A JButton's action command defaults to its text, so the Exclude button is recognised by
		// its label; only the loop depends on this test, and the panel is hidden for either
		// button.
		if (command.equals(EXCLUDE))
			for (final OrderConfirmRow order : restricted) {
				order.setChecked(true, true);
			}

		setVisible(false);
	}

	@Override
    public void dispose() {
	}

	/**
	 * Exposes the panel holding the Exclude and Close buttons.
	 */
	@Override
    public JPanel getButtonPanel() {
		return buttonPanel;
	}

}
