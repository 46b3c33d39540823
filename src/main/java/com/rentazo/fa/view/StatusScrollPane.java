/*
 * Wraps a table in a scroll pane that can paint a status message over it. After normal painting,
 * any non-null status is drawn centred horizontally at half height.
 */
package com.rentazo.fa.view;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JScrollPane;
import javax.swing.JTable;

@SuppressWarnings("serial")
public class StatusScrollPane extends JScrollPane {

	protected String status;

	protected static Font newsFont = FontList.getDefaultFont();
	
	public StatusScrollPane(JTable table) {
		super(table);
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		super.paint(g);
		if (status != null) {
			int xwidth = getWidth();
			int xheight = getHeight();
			g.setFont(newsFont);
			FontMetrics fontMetrics = this.getFontMetrics(newsFont);
			int stringWidth = fontMetrics.stringWidth(status);
			// Centring uses the pixel width of the text; null status draws nothing.
			int xPos = (xwidth - stringWidth) / 2;
			g.drawString(status, xPos, xheight / 2);
		}
	}

	/**
	 * Sets the status text drawn centered over the table and repaints.
	 */
	public void setStatus(String status) {
		this.status = status;
		this.repaint();
	}

}
