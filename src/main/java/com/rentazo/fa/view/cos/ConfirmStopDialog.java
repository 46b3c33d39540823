/*
 * Dialog asking how a strategy should be stopped. It offers three buttons whose labels come from a
 * resource bundle. The constructor builds, sizes and shows the dialog. A button click stores that
 * button's index in options as the answer and closes the dialog, and the caller reads it with
 * getAnswer. The index order matches DONT_STOP, STOP_AND_CANCEL and STOP_AND_LEAVE_RUNNING.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NDialog;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfirmStopDialog extends NDialog implements ActionListener {
	// //////////////////////////////////////////////////////////////////////
	// Fields
	// //////////////////////////////////////////////////////////////////////

	protected static ResourceHandler theStringBundle =
	        ResourceManager
	                .getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
	                                    IdeaLinkResourceLocationIdentifier
	                                            .getResourceLocationIdentifier());

	/**
	 * These labels are looked up from the bundle once, when the class loads.
	 */
	protected static final String TITLE =
	        theStringBundle.getString("COSCSD_TitleString");

	protected static final String DONT_STOP_TEXT =
	        theStringBundle.getString("COSCSD_DontStop");

	protected static final String STOP_AND_CANCEL_TEXT =
	        theStringBundle.getString("COSCSD_StopAndCancel");

	protected static final String STOP_AND_LEAVE_TEXT =
	        theStringBundle.getString("COSCSD_StopAndLeave");

	protected static final String MESSAGE_TEXT =
	        theStringBundle.getString("COSCSD_BodyString");

	/**
	 * The order must match the constants below, since actionPerformed stores the index of the
	 * clicked label.
	 */
	String[] options =
	        {DONT_STOP_TEXT, STOP_AND_CANCEL_TEXT, STOP_AND_LEAVE_TEXT};

	public static final int DONT_STOP = 0;
	public static final int STOP_AND_CANCEL = 1;
	public static final int STOP_AND_LEAVE_RUNNING = 2;

	/**
	 * Only a button click changes this, so closing the dialog any other way leaves DONT_STOP.
	 */
	int answer = DONT_STOP;

	Logger eventLog = LoggerFactory.getLogger("ds.contingent.event");

	// //////////////////////////////////////////////////////////////////////
	// Constructor
	// //////////////////////////////////////////////////////////////////////

	public ConfirmStopDialog(Frame frame) {
		super(frame, ConfirmStopDialog.TITLE, true);

		// One grid row per option, stacked vertically.
		JPanel bp = new JPanel(new GridLayout(3, 1, 20, 5));
		JButton button1 = new JButton(options[0]);
		JButton button2 = new JButton(options[1]);
		JButton button3 = new JButton(options[2]);
		bp.add(button1);
		bp.add(button2);
		bp.add(button3);

		JPanel p = new JPanel(new BorderLayout(30, 10));
		p.add(new JLabel(MESSAGE_TEXT), BorderLayout.NORTH);
		p.add(bp, BorderLayout.CENTER);
		p.setBorder(BorderFactory.createEmptyBorder(30, 30, 30, 30));

		getContentPane().add(p);
		button1.addActionListener(this);
		button2.addActionListener(this);
		button3.addActionListener(this);

		pack();

		setDefaultLocation(frame);
		// Shown only after pack, so the dialog opens at its computed size.
		setVisible(true);
	}

	// //////////////////////////////////////////////////////////////////////
	// Implementation of ActionListener
	// //////////////////////////////////////////////////////////////////////

	public void actionPerformed(ActionEvent e) {
		// A JButton's action command defaults to its label, so the labels identify the buttons; if
		// two labels were equal, the first index would win.
		answer = DONT_STOP;
		for (int i = 0; i < options.length; i++) {
			if (e.getActionCommand().equals(options[i])) {
				answer = i;
				break;
			}
		}
		// Hides the dialog and releases its window resources once a choice is stored.
		setVisible(false);
		dispose();
	}

	// //////////////////////////////////////////////////////////////////////
	// Implementation
	// //////////////////////////////////////////////////////////////////////

	public int getAnswer() {
		return answer;
	}
}
