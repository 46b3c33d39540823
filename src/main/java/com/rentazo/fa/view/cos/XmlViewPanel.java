/*
 * Shows text in a read-only editor pane inside a scroll pane with a permanent vertical scroll bar,
 * framed by a 10-pixel empty border.
 */
package com.rentazo.fa.view.cos;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Renders the order strategy in its XML format.
 */
class XmlViewPanel extends JPanel {
	public JEditorPane txtView = new JEditorPane();
	JScrollPane scrollPane;

	public XmlViewPanel() {
		super();
		txtView.setEditable(false);
		scrollPane = new JScrollPane(txtView);
		scrollPane
				.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		// A one-cell grid stretches the scroll pane to fill the whole panel.
		this.setLayout(new GridLayout(1, 1));
		this.add(scrollPane);
		this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	}

	/**
	 * Fixed at 400 by 300 pixels, whatever the pane holds.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(400, 300);
	}
}
