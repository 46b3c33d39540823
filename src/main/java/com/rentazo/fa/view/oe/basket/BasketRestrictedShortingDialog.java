/*
 * Shows the basket entries passed in as a scrolling list beneath two message lines and lets the
 * user continue or cancel the basket. All layout happens in the constructor. It ends by sizing the
 * dialog to 400 by 205, placing it relative to frame and making it visible. Afterwards
 * getOkButtonClicked reports whether continue was pressed.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.view.NDialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class BasketRestrictedShortingDialog extends NDialog implements ActionListener {
	
	protected final static String TITLE_STR = theStringBundle.getString("BRSD_Title");
	protected final static String MESSAGE_STR = theStringBundle.getString("BRSD_Message");
	protected final static String MESSAGE2_STR = theStringBundle.getString("BRSD_Message2");
	/**
	 * Uses the same BRD_Continue key as the restricted dialog, so the continue button text, which
	 * is also the command matched in actionPerformed, is the shared one.
	 */
	protected final static String CONTINUE_STR = theStringBundle.getString("BRD_Continue");
	protected final static String CANCEL_BASKET_STR = theStringBundle.getString("BRSD_CancelBasket");
	protected boolean okButtonClicked = false;
	protected final javax.swing.JList list;
	protected final JLabel messageLabel;
	protected final JLabel messageLabel2;
	protected final JScrollPane scrollPane;

	
	public BasketRestrictedShortingDialog(Container frame, List<BasketEntry>  invalidOrders) {
		super(frame, TITLE_STR, true);
		setResizable(true);

		getContentPane().setLayout(new BorderLayout());
		
		JPanel messagePanel = new JPanel(new BorderLayout());
		messageLabel = new JLabel(MESSAGE_STR);
		messageLabel.setPreferredSize(new java.awt.Dimension(100, 30));
		messageLabel2 = new JLabel(MESSAGE2_STR);
		messageLabel2.setPreferredSize(new java.awt.Dimension(100, 30));
		messagePanel.add(messageLabel, BorderLayout.NORTH); 
		messagePanel.add(messageLabel2, BorderLayout.SOUTH); 
		getContentPane().add(messagePanel, BorderLayout.NORTH);
		// Entries are copied into an array here, so adding to or removing from invalidOrders later
		// leaves the displayed list unchanged.
		list = new JList(invalidOrders.toArray());
        scrollPane = new JScrollPane(list);
		getContentPane().add(scrollPane, BorderLayout.CENTER);
		
		JButton changeButton = new JButton(CONTINUE_STR);
        JButton cancelButton = new JButton(CANCEL_BASKET_STR);
        changeButton.addActionListener(this);
        cancelButton.addActionListener(this);

        List<Component> buttonList = new ArrayList<Component>();
        buttonList.add(changeButton);
        buttonList.add(cancelButton);
        JPanel buttonPanel = createButtonPanel(buttonList);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        
        // setup size etc.
        setSize(400, 205);
        setDefaultLocation(frame);
        setVisible(true);
		
	}
	
	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		// The continue button's action command is its text, CONTINUE_STR. Every other command,
		// including the cancel button's, keeps okButtonClicked false before the dialog is
		// disposed.
		if (CONTINUE_STR.equals(command)){
			okButtonClicked = true;
		}
		dispose();
	}
	
	public boolean getOkButtonClicked() {
		return okButtonClicked;
	}

}
