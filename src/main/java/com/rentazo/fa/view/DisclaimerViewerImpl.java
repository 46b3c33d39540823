/*
 * Modal dialog through which disclaimer processing shows each disclaimer's HTML and learns whether
 * the user accepted it. display repairs some character sequences, puts the content in a
 * DisclaimerViewerPanel, adds the buttons, centres the dialog and blocks until a button disposes
 * it. The Accept and Close buttons set accepted to true and Reject sets it to false. The static
 * fromHelp mode chooses between a single Close button and an Accept/Reject pair, and isShowAlways
 * returns it.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.applet.AllApplet;
import com.rentazo.fa.data.DisclaimerViewer;
import com.teamdev.jxbrowser.browser.Browser;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class DisclaimerViewerImpl extends JDialog implements DisclaimerViewer {
	private static final long serialVersionUID = 1971757668499484533L;
	private static final int height = 600;
	private static final int width = 800;
	/**
	 * True only when the system property of this name is set to "true", ignoring case.
	 */
	private static final boolean suppressFODisclaimer = Boolean.getBoolean("suppressFODisclaimer");
	/**
	 * Static, so the later viewers that Disclaimers makes with the no-arg constructor keep the mode
	 * last set by the constructor that takes it. The logon path passes false.
	 */
	private static boolean fromHelp = false;
	/**
	 * Starts false, so closing the window without pressing a button makes display return false.
	 */
	private boolean accepted = false;
	private int screen_height = 0;
	private int screen_width = 0;
	private transient Browser browser;
	private transient BrowserView browserView;

	public DisclaimerViewerImpl() {
		Dimension d = getToolkit().getScreenSize();

		screen_height = d.height;
		screen_width = d.width;
	}

	public DisclaimerViewerImpl(boolean fromHelp) {
		this();
		DisclaimerViewerImpl.fromHelp = fromHelp;
	}

	/**
	 * setModal(true) before setVisible(true) makes setVisible block until a listener disposes the
	 * dialog, so the returned flag reflects the button that was pressed.
	 */
	@Override
	public boolean display(String title, String content) {
		content = cleanSpecialCharacters(content);
		JEditorPane html_pane = new JEditorPane();
		html_pane.setEditable(false);

		html_pane.setContentType("text/html");
		html_pane.setText(content);
		html_pane.setCaretPosition(0);

		JPanel testHtmlPanel = getBrowserpage(content);

		JScrollPane scroll_pane = new JScrollPane(testHtmlPanel);

		JPanel button_panel = new JPanel();

		button_panel.setLayout(new FlowLayout(FlowLayout.CENTER));

		JButton accept_button = new JButton();
		accept_button.setText("Close");
		accept_button.addActionListener(new AcceptActionListener(this));
		button_panel.add(accept_button);

		// In help mode the single button stays labelled Close, yet it still records acceptance.
		if (!fromHelp) {
			accept_button.setText("Accept");
			JButton reject_button = new JButton();
			reject_button.setText("Reject");
			reject_button.addActionListener(new RejectActionListener(this));
			button_panel.add(reject_button);
		}

		getContentPane().add(scroll_pane, BorderLayout.CENTER);
		getContentPane().add(button_panel, BorderLayout.SOUTH);

		setIconImages(ImageUtil.getProgramIcons());
		setTitle(title);
		// The dialog is centred on the screen. For a 1920x1080 screen the origin is (1920-800)/2 =
		// 560 and (1080-600)/2 = 240.
		setLocation((screen_width - width) / 2, (screen_height - height) / 2);
		if (suppressFODisclaimer) {
			// Make the accept button the default button and give it the focus
			this.pack();
			this.getRootPane().setDefaultButton(accept_button);
			accept_button.requestFocusInWindow();
		}
		this.setSize(width, height);
		this.setModal(true);
		this.setVisible(true);

		return accepted;
	}

	private DisclaimerViewerPanel getBrowserpage(String page) {
		return new DisclaimerViewerPanel("", page);
	}

	private String cleanSpecialCharacters(String content) {
		if (null != content && !content.isEmpty()) {
			content = content.replace("\u00e2\u0080\u009c", "\u201c");
			content = content.replace("\u00e2\u0080\u009d", "\u201d");
			content = content.replace("\u00e2\u0080\u0098", "\u2018");
			content = content.replace("\u00e2\u0080\u0099", "\u2019");
			content = content.replace("\u00e2\u0080\u0094", "\u2014");
			content = content.replace("\u00e2\u0080\u0093", "\u2013");

			content = content.replace("\u00e2\u0080\u00a6", "\u2026");
			content = content.replace("\u00e2\u0080\u00a2", "\u2022");
			content = content.replace("\u00e2\u0084\u00a2", "\u2122");
			content = content.replace("\u00c2\u00a9", "\u00a9");
			content = content.replace("\u00c2\u00ae", "\u00ae");
			content = content.replace("\u00c2", "");
			content = content.replace("\uFFFD", "\"");

		}
		return content;
	}

	public void setAccepted(boolean b) {
		accepted = b;
	}

	class AcceptActionListener implements ActionListener {
		private DisclaimerViewerImpl parent = null;

		public AcceptActionListener(DisclaimerViewerImpl parent) {
			this.parent = parent;
		}

		/**
		 * Disposing ends the modal wait inside display, which then returns true.
		 */
		public void actionPerformed(ActionEvent ae) {
			parent.setAccepted(true);
			DisclaimerViewerImpl.this.dispose();
		}
	}

	class RejectActionListener implements ActionListener {
		private DisclaimerViewerImpl parent = null;

		public RejectActionListener(DisclaimerViewerImpl parent) {
			this.parent = parent;
		}

		public void actionPerformed(ActionEvent ae) {
			parent.setAccepted(false);
			DisclaimerViewerImpl.this.dispose();
		}
	}

	@Override
	public void quitApplet(boolean prompt) {
		AllApplet.getAllApplet().quitApplet(prompt);
	}

	static String content;

	public static void main(String[] args) {
		try {
			String path = "C:\\Users\\sampleuser\\Downloads\\MORCOM3.html";

			File file = new File(path);

			FileReader fileReader = new FileReader(file);
			StringBuffer fileSB = new StringBuffer();

			BufferedReader bufferedReader = new BufferedReader(fileReader);
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				fileSB.append(line);
				fileSB.append("\n");
			}

			content = fileSB.toString();

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					DisclaimerViewerImpl viewer = new DisclaimerViewerImpl();
					viewer.display("foo", content);
				}
			});

			bufferedReader.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isShowAlways() {
		return fromHelp;
	}
}
