/*
 * Shows a dialog that lists basket entries with shorting restrictions and lets the user continue
 * or cancel the basket. Its layout and flow match the restricted-orders dialog: two message lines
 * above a scrolling list, and two buttons below it. It is shown at the end of the constructor.
 * After it closes, getOkButtonClicked reports whether continue was chosen.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketEntry;
import com.rentazo.fa.view.NDialog;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class NBasketRestrictedShortingDialog extends NDialog implements ActionListener {
	private static final String TITLE_STR = NBasketFrame.theStringBundle.getString("BRSD_Title");
	private static final String MESSAGE_STR = NBasketFrame.theStringBundle.getString("BRSD_Message");
	private static final String MESSAGE2_STR = NBasketFrame.theStringBundle.getString("BRSD_Message2");
	/**
	 * This uses the BRD_Continue key, so the continue label is the same text as in the
	 * restricted-orders dialog. The button text and the check in actionPerformed both come from
	 * this one constant, so they always match.
	 */
	private static final String CONTINUE_STR = NBasketFrame.theStringBundle.getString("BRD_Continue");
	private static final String CANCEL_BASKET_STR = NBasketFrame.theStringBundle.getString("BRSD_CancelBasket");				
	private final JLabel messageLabel;
	private final JLabel messageLabel2;
        private final JScrollPane scrollPane;
	private boolean okButtonClicked = false;
        private final JList list;
	public NBasketRestrictedShortingDialog(Container frame, List<BasketEntry> invalidOrders){

		super(frame, TITLE_STR, true);

		setResizable(true);

		getContentPane().setLayout(new BorderLayout());
		JPanel messagePanel = new JPanel(new BorderLayout());
		messageLabel = new JLabel(MESSAGE_STR);
		messageLabel.setPreferredSize(new Dimension(100, 30));
		messageLabel2 = new JLabel(MESSAGE2_STR);
		messageLabel2.setPreferredSize(new Dimension(100, 30));
		messagePanel.add(messageLabel, BorderLayout.NORTH);
		messagePanel.add(messageLabel2, BorderLayout.SOUTH);
		getContentPane().add(messagePanel, BorderLayout.NORTH);

		// The list holds the given entries in order, each shown by its toString text through the
		// default list renderer.
		list = new JList(invalidOrders.toArray());
		scrollPane = new JScrollPane(list);
		getContentPane().add(scrollPane, BorderLayout.CENTER);

		JButton changeButton = new JButton(CONTINUE_STR);
		JButton cancelButton = new JButton(CANCEL_BASKET_STR);
		changeButton.addActionListener(this);
		cancelButton.addActionListener(this);

		java.util.List<Component> buttonList = new ArrayList<Component>();
		buttonList.add(changeButton);
		buttonList.add(cancelButton);

		JPanel buttonPanel = createButtonPanel(buttonList);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		setSize(ScaleUtil.deriveSize(400), ScaleUtil.deriveSize(205));

		setDefaultLocation(frame);

		setVisible(true);

	}


	/**
	 * The continue button's label is its action command, so only that button sets the flag. Any
	 * press disposes the dialog; the cancel button leaves the flag false.
	 */
	public void actionPerformed(ActionEvent ae) {

		String command = ae.getActionCommand();

		if(CONTINUE_STR.equals(command)) {

			okButtonClicked = true;

		}
		dispose();

	}

	public boolean getOkButtonClicked(){
		return okButtonClicked;
	}
}
