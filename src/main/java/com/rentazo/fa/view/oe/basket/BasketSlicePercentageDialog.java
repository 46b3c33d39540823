/*
 * A modal prompt that wraps a BasketSlicePercentageView with OK and Cancel buttons and is shown
 * from its constructor. Callers read getOkButtonClicked and the getters after construction
 * returns. Unlike BasketSliceDialog, OK closes the dialog without checking the entered percentage.
 * The getters forward to the view.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class BasketSlicePercentageDialog extends NDialog implements ActionListener {

	protected static ResourceHandler theStringBundle =
			ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
					IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static final String TITLE = theStringBundle.getString("BSPD_Title");
	public static final String OK_STRING = theStringBundle.getString("OK_Str");
	public static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

	private boolean okButtonClicked = false;

	private JButton okButton;

	private JButton cancelButton;
	protected BasketSlicePercentageView basketSlicePercentageView = new BasketSlicePercentageView();

	/**
	 * The view exists before this body runs because field initializers execute right after the
	 * super call.
	 */
	public BasketSlicePercentageDialog(Container parent) {
		super(parent, TITLE, true);
		okButton = new JButton(OK_STRING);
		cancelButton = new JButton(CANCEL_STRING);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(basketSlicePercentageView, BorderLayout.CENTER);
		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);
		JPanel buttonPanel = this.createButtonPanel(buttonList);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		this.installKeyboardActions(okButton, cancelButton);
		setResizable(true);
		pack();
		this.setDefaultLocation(parent);
		setVisible(true);
	}

	/**
	 * OK is matched against the button label, which is the default action command. Any other
	 * command is treated as cancel, and both paths dispose the dialog.
	 */
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (OK_STRING.equals(command)) {
			okButtonClicked = true;
		} else {
			okButtonClicked = false;
		}
		dispose();
	}

	/**
	 * Stays false unless OK was pressed, including when the window is closed another way.
	 */
	public boolean getOkButtonClicked() {
		return okButtonClicked;
	}

	public String getSliceName() {
		return basketSlicePercentageView.getSliceName();
	}

	/**
	 * Yields 0 when the typed text cannot be parsed; see the view.
	 */
	public double getSlicePercentage() {
		return basketSlicePercentageView.getSlicePercentage();
	}

	public boolean isOriginalQuantity() {
		return basketSlicePercentageView.isOriginalQuantity();
	}

	/**
	 * A standalone launcher that opens the dialog over an empty frame and ignores look-and-feel
	 * failures.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			// ignore
		}

		JFrame frame = new JFrame();
		frame.setBounds(100, 100, 500, 400);
		frame.setVisible(true);
		BasketSlicePercentageDialog dialog = new BasketSlicePercentageDialog(frame);
		if (dialog.getOkButtonClicked()) {
		}
	}

}
