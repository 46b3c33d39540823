/*
 * Shows a single localized button inside an etched, titled border and, when it is clicked, asks
 * the owning BasketExplorerView to build the blotter from its initial and target baskets. The
 * constructor stores the view before building the components, so the listener has a view to call
 * by the time the button can fire. The title, label and tooltip come from the shared IdeaLink
 * resource bundle, and the button and border use the "Basket" font.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class BlotterGeneratePanel extends JPanel implements ActionListener {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
	    "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
	        .getResourceLocationIdentifier());
	protected static final String TITLE = theStringBundle.getString("BGP_GenerateTitle");
	protected static final String GENERATE_LIST_STRING = theStringBundle.getString("BGP_Generate");
	protected static final String GENERATE_LIST_TT_STRING = theStringBundle
	    .getString("BGP_GenerateTT");
	protected BasketExplorerView basketExplorerView;

	protected static Font basketFont = FontList.getMasterList().getFont("Basket");
	protected JButton generateListButton = new JButton(GENERATE_LIST_STRING);

	public BlotterGeneratePanel(BasketExplorerView basketExplorerView) {
		this.basketExplorerView = basketExplorerView;
		addComponents();
	}

	protected void addComponents() {
		generateListButton.setFont(basketFont);
		generateListButton.setToolTipText(GENERATE_LIST_TT_STRING);
		generateListButton.addActionListener(this);
		JPanel mainPanel = new JPanel(new BorderLayout());
		TitledBorder border = new TitledBorder(new EtchedBorder(), TITLE, TitledBorder.DEFAULT_JUSTIFICATION,
		    TitledBorder.TOP, basketFont);
		mainPanel.setBorder(border);
		mainPanel.add(generateListButton, BorderLayout.CENTER);
		NPanel.addCentered(mainPanel, this);
	}

	/**
	 * The button never sets an explicit action command, so Swing reports the button text as the
	 * command. Comparing with GENERATE_LIST_STRING therefore matches clicks on this button, and
	 * changing the button label without changing this test would stop the action.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (GENERATE_LIST_STRING.equals(command)) {
			basketExplorerView.generateBlotterFromInitialAndTarget();
		}
	}
	
}
