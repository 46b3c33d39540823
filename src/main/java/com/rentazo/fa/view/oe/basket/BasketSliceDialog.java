/*
 * A modal prompt that wraps a BasketSliceView with OK and Cancel buttons. The constructor builds,
 * packs and shows the dialog; callers read the outcome after the constructor returns, as main
 * does, which relies on setVisible(true) blocking until dispose. OK closes the dialog only when
 * the view validates its entries; otherwise an error box appears and the dialog stays open. The
 * slice getters forward to the view, so they still return what the user entered after the dialog
 * is disposed.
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class BasketSliceDialog extends NDialog implements ActionListener {

	protected static ResourceHandler theStringBundle =
			ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
					IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

	protected static final String TITLE = theStringBundle.getString("BSD_Title");
	public static final String OK_STRING = theStringBundle.getString("OK_Str");
	public static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");
	protected static final String PERCENTAGE_ERROR_STRING = theStringBundle.getString("BSD_PercentageTooBig_err");

	private boolean okButtonClicked = false;

	private JButton okButton = new JButton(OK_STRING);

	private JButton cancelButton = new JButton(CANCEL_STRING);
	protected BasketSliceView basketSliceView;

	/**
	 * canSliceMoreThanBlotter is used only to configure the embedded view.
	 */
	public BasketSliceDialog(Container parent, boolean canSliceMoreThanBlotter) {
		super(parent, TITLE, true);
		basketSliceView = new BasketSliceView(canSliceMoreThanBlotter);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(basketSliceView, BorderLayout.CENTER);
		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);
		JPanel buttonPanel = this.createButtonPanel(buttonList);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		this.installKeyboardActions(okButton, cancelButton);
		this.setDefaultLocation(parent);
		setResizable(true);
		pack();
		setVisible(true);
	}

	/**
	 * OK is recognised by its label, which a JButton uses as its default action command. Any other
	 * command counts as cancel.
	 */
	public void actionPerformed(ActionEvent e) {
		boolean dispose = false;
		String command = e.getActionCommand();
		if (OK_STRING.equals(command)) {
			okButtonClicked = basketSliceView.validateEntries();
			if (okButtonClicked) {
				dispose = true;
			} else {
				// After a failed validation okButtonClicked stays false and the dialog stays open,
				// so the user can correct the entries.
				JOptionPane.showMessageDialog(this, PERCENTAGE_ERROR_STRING);
			}
		} else {
			okButtonClicked = false;
			dispose = true;
		}
		if (dispose) {
			dispose();
		}
	}

	/**
	 * True only after an OK whose entries validated; false after cancel.
	 */
	public boolean getOkButtonClicked() {
		return okButtonClicked;
	}

	public String getSliceName() {
		return basketSliceView.getSliceName();
	}

	public int getNumberOfSlices() {
		return basketSliceView.getNumberOfSlices();
	}

	public double getMultiplier() {
		return basketSliceView.getMultiplier();
	}

	public double[] getSlicePercentages() {
		return basketSliceView.getSlicePercentages();
	}

	/**
	 * A standalone launcher that tries the Windows look and feel, silently keeping the default
	 * where it is unavailable, then opens the dialog over an empty frame.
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
		BasketSliceDialog dialog = new BasketSliceDialog(frame, false);
		if (dialog.getOkButtonClicked()) {
		}
	}

}
