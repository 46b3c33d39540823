/*
 * Shows the HTML terms text in a read-only pane with accept and reject buttons, and records the
 * user's choice for the caller to read through isTermsAccepted. The constructor builds the whole
 * dialog, so the terms page is loaded before the dialog can be shown. Accept and reject only hide
 * the dialog, while closing the window disposes it; the close and reject paths both leave
 * termsAccepted false.
 */
package com.rentazo.fa.view;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class TermsAndConditionsAcceptanceDialog extends NDialog
{
	public static final String TERMS_FILE_NAME = "TermsAndConditionsText.html";
	/**
	 * Starts false, so a dialog that is never answered reads as rejected.
	 */
	private boolean termsAccepted = false;
	
	private JEditorPane termTextArea = new JEditorPane();
	private JButton acceptButton = new JButton("I Accept");
	private JButton rejectButton = new JButton("I do NOT Accept");
	
	/**
	 * Throws IOException when the terms page cannot be loaded, so no dialog is produced without
	 * its text.
	 */
	TermsAndConditionsAcceptanceDialog(Container aParent) throws IOException
	{
		super(aParent, "Terms and Conditions Acceptance", true);
		
		this.setResizable(true);
		buildGUI();
	}
	
	private void buildGUI() throws IOException
	{		
		// Kill dialog when close is clicked.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(final WindowEvent event)
			{
				termsAccepted = false;
				TermsAndConditionsAcceptanceDialog.this.dispose();
			}
		});
		
		acceptButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				termsAccepted = true;
				TermsAndConditionsAcceptanceDialog.this.setVisible(false);
			}
		});

		rejectButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent actionEvent)
			{
				termsAccepted = false;
				TermsAndConditionsAcceptanceDialog.this.setVisible(false);
			}
		});
		
		installKeyboardActions(acceptButton,rejectButton);
		
		termTextArea.setEditable(false);
		
		// The name is resolved against the process working directory, not the classpath; if the
		// page cannot be loaded, setPage throws and the exception leaves buildGUI and the
		// constructor.
		File file = new File(TERMS_FILE_NAME);
		URL url = file.toURI().toURL();
		termTextArea.setPage(url);

		setLayout(new BorderLayout());
		add(new JScrollPane(termTextArea), BorderLayout.CENTER);
		
		JPanel panel = new JPanel();
		panel.setLayout(new FlowLayout());
		panel.add(acceptButton);
		panel.add(rejectButton);
		add(panel, BorderLayout.SOUTH);
		
		rejectButton.requestFocus();
		
		setSize(700,600);
		setLocationRelativeTo(null);
	}

	public boolean isTermsAccepted()
	{
		return termsAccepted;
	}
}
