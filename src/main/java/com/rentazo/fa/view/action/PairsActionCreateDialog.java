/*
 * Dialog with the modal flag set that wraps a PairsActionPanel above a Finish/Cancel button row.
 * The first constructor builds the content, packs, centers on the parent and calls setVisible
 * last. Either button records whether Finish was used and then disposes the dialog. The caller
 * then checks getOkButtonClicked and calls updateValues to copy the panel's settings into a
 * PairsAction. The Frame constructor builds no content, so the panel-backed methods need the first
 * constructor.
 */
package com.rentazo.fa.view.action;

import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.lang.DefaultActionsLangBundle;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class PairsActionCreateDialog extends NDialog implements ActionListener
{
	/**
	 * These resources are resolved once, when the class loads. The button labels also serve as the
	 * action commands compared in actionPerformed.
	 */
	protected static ResourceHandler mainStringBundle = ResourceManager.getResourceHandler(
	          "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static ResourceBundle theStringBundle = ResourceBundle.getBundle(DefaultActionsLangBundle.class.getName());
	protected static final String FINISH_STRING = mainStringBundle.getString("Finish_Str");
	protected static final String CANCEL_STRING = mainStringBundle.getString("Cancel_Str");
	protected static final String TITLE = theStringBundle.getString("PACD_Title");
	protected PairsActionPanel pairsActionPanel;
	protected boolean okButtonClicked = false;
	protected JButton okButton;

	public PairsActionCreateDialog(Container parent, PairsAction action)
	{
		super(parent, TITLE, true);

		this.okButton = new JButton(FINISH_STRING);
		okButton.setName("button.finish");
		okButton.addActionListener(this);

		final JButton cancelButton = new JButton(CANCEL_STRING);
		cancelButton.setName("button.cancel");
		cancelButton.addActionListener(this);

		getContentPane().setLayout(new BorderLayout());

		final List<JButton> buttonList = new ArrayList<JButton>();

		buttonList.add(okButton);
		buttonList.add(cancelButton);

		final JPanel buttonPanel = createButtonPanel(buttonList);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// The panel receives the Finish button, and adjustButton runs before packing and display.
		pairsActionPanel = new PairsActionPanel(okButton, action);
		pairsActionPanel.adjustButton();

		getContentPane().add(pairsActionPanel, BorderLayout.CENTER);

		installKeyboardActions(okButton, cancelButton);

		// Packing happens after both the panel and the button row are added, so the size covers
		// all the content.
		pack();

		// Set the dialog in a default location - center.
		if (parent != null)
			setDefaultLocation(parent);

		// Shown last so every component and keyboard action exists before the dialog appears.
		setVisible(true);
	}

	/**
	 * No panel or buttons are made here, so pairsActionPanel stays null, and setDirection and
	 * getDirection rely on the other constructor.
	 */
	public PairsActionCreateDialog(Frame parent, String title, boolean modal)
	{
		super(parent, title, modal);
	}

	public void actionPerformed(ActionEvent e)
	{
		final String command = e.getActionCommand();
		// A JButton's default action command is its label, so Finish gives true, and Cancel or any
		// other command gives false. Both paths dispose the dialog.
		if (FINISH_STRING.equals(command))
			okButtonClicked = true;
		else
			okButtonClicked = false;

		dispose();
	}

	public boolean getOkButtonClicked()
	{
		return okButtonClicked;
	}

	protected void setDirection(String direction)
	{
		pairsActionPanel.setDirection(direction);
	}

	protected String getDirection()
	{
		return pairsActionPanel.getDirection();
	}

	/**
	 * Demo launcher that tries the Windows look and feel, ignores a failure to load it, and opens
	 * the dialog with a null action.
	 */
	public static void main(String[] args)
	{
		try
		{
			// default windows look and feel
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		}
		catch (Exception ignore)
		{
		}

		JFrame frame = new JFrame();
		frame.getContentPane().setLayout(new BorderLayout());
		frame.setSize(400, 500);
		frame.setVisible(true);

		final PairsActionCreateDialog pairsActionPanelDialog = new PairsActionCreateDialog(frame, null);
		if (pairsActionPanelDialog.getOkButtonClicked())
		{
		}
	}

	public void updateValues(PairsAction action)
	{
		// Nothing is copied when the panel was never built, as with the Frame constructor.
		if (pairsActionPanel != null)
		{
			pairsActionPanel.updateActionFromPanel(action);
		}
	}
}
