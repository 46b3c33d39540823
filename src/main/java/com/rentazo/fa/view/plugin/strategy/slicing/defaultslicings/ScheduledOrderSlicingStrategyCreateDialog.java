package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

import com.rentazo.fa.data.plugin.strategy.slicing.OrderSlicingStrategy;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Default Scheduled Order Slicing dialog.
 */
public class ScheduledOrderSlicingStrategyCreateDialog extends NDialog implements ActionListener {

	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier
			.getResourceLocationIdentifier());

	protected static final String FINISH_STRING = theStringBundle.getString("Finish_Str");

	protected static final String CANCEL_STRING = theStringBundle.getString("Cancel_Str");

	protected static final String TITLE = theStringBundle.getString("SOSSCD_Title");

	protected ScheduledOrderSlicingStrategyPanel ScheduledSlicingPanel;

	protected boolean okButtonClicked = false;

	protected JButton okButton;

	/**
	 * Default Constructor for a ScheduledOrderSlicingStrategyCreateDialog.
	 *
	 * @param parent
	 *            the parent frame
	 * @param slicing
	 *            The NeoPlugin on which this
	 *            dialog is associated
	 */
	public ScheduledOrderSlicingStrategyCreateDialog(Frame parent, OrderSlicingStrategy slicing) {
		// The dialog is modal, so the setVisible(true) call at the end blocks until dispose().
		// Callers read getOkButtonClicked() and call updateValues() only after the constructor
		// returns.
		super(parent, TITLE, true);

		this.okButton = new JButton(FINISH_STRING);
		JButton cancelButton = new JButton(CANCEL_STRING);

		this.okButton.addActionListener(this);
		cancelButton.addActionListener(this);

		//// Set up the GUI.
		getContentPane().setLayout(new BorderLayout());

		//// Build buttons at bottom.
		List<JButton> buttonList = new ArrayList<JButton>();
		buttonList.add(okButton);
		buttonList.add(cancelButton);

		JPanel buttonPanel = createButtonPanel(buttonList);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// The panel gets okButton so that adjustButton() below has a non-null button to enable.
		this.ScheduledSlicingPanel = new ScheduledOrderSlicingStrategyPanel(this.okButton, slicing);

		// set the enabled state of the OK button
		this.ScheduledSlicingPanel.adjustButton();

		getContentPane().add(this.ScheduledSlicingPanel, BorderLayout.CENTER);

		// Without a parent, no default location is set.
		if (parent != null) {
			setDefaultLocation(parent);
		}

		installKeyboardActions(okButton, cancelButton);

		pack();

		setVisible(true);
	}

	/**
	 * Constructor for a ScheduledOrderSlicingStrategyCreateDialog.
	 *
	 * @param parent
	 *            the parent frame
	 * @param title
	 *            The Text to show in the title bar
	 *            of the dialog
	 * @param modal
	 *            The modal setting for the dialog
	 */
	public ScheduledOrderSlicingStrategyCreateDialog(Frame parent, String title, boolean modal) {
		// This constructor builds no panel. ScheduledSlicingPanel stays null, and updateValues
		// then does nothing.
		super(parent, title, modal);
	}

	/**
	 * Action Event handler
	 *
	 * @param e
	 *            ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		final String command = e.getActionCommand();
		// A JButton's default action command is its text, so only the Finish button matches. Every
		// other action counts as cancel.
		if (FINISH_STRING.equals(command)) {
			this.okButtonClicked = true;
		} else {
			this.okButtonClicked = false;
		}

		// Disposing ends the modal wait in the constructor.
		dispose();
	}

	/**
	 * @return boolean - if the OK button was clicked
	 */
	public boolean getOkButtonClicked() {
		return this.okButtonClicked;
	}

	/**
	 * Writes the dialog's values into the given slicing.
	 *
	 * @param slicing
	 *          The NeoPlugin whose values are
	 *          being updated
	 */
	public void updateValues(OrderSlicingStrategy slicing) {
		// Guards the case where the title/modal constructor left the panel unset.
		if (this.ScheduledSlicingPanel != null) {
			this.ScheduledSlicingPanel.updateSlicingFromPanel(slicing);
		}
	}


}
