/*
 * Builds a transparent, right-aligned panel holding one 20x20 close button whose action command is
 * HEADLESS_CLOSE_CMD. Owners attach listeners through addActionListener and show or hide the whole
 * panel with setVisible. A static block sets the scaling DPI from the screen resolution, and main
 * displays a single box in a plain frame for a visual check.
 */
package com.rentazo.fa.view.common.ui.headless;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.fa.view.laf.LookAndFeelUtil;
import com.rentazo.util.ScaleUtil;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXButton;

public class CloseBox
{
	public static final String HEADLESS_CLOSE_CMD = "headless.close";
	private final JPanel fPanel;
	private final JXButton closeButton;
	private String folder = Util.getImageResourceFolder();
	private final Icon image = ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/x.svg", 20);
	private final Dimension sizeDim = new Dimension(20, 20);

	/**
	 * Runs once when the class loads, so the DPI is set before any instance field, including the
	 * icon, is initialized.
	 */
	static
	{
		ScaleUtil.setSystemDPI(Toolkit.getDefaultToolkit().getScreenResolution());
	}

	public CloseBox()
	{
		// The red tint uses alpha 150 of 255, so the button is partly transparent.
		closeButton = ColoredButtonUtil.createUtilButton(ColoredButtonUtil.SEGMENT.SOLO, image, sizeDim, sizeDim, new Color(255, 0, 0, 150), false, false);
		closeButton.setActionCommand(HEADLESS_CLOSE_CMD);
		closeButton.setToolTipText("Close");
		// A right-aligned FlowLayout with a 6 pixel horizontal gap and no vertical gap keeps the
		// button flush with the top edge. setOpaque(false) lets whatever lies beneath show around
		// it.
		fPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		fPanel.setOpaque(false);
		fPanel.add(closeButton);
	}

	public JComponent getComponent()
	{
		return fPanel;
	}

	public void addActionListener(ActionListener actionListener)
	{
		closeButton.addActionListener(actionListener);
	}

	public void setVisible(boolean closable)
	{
		fPanel.setVisible(closable);
	}

	// Simple visual test case
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				LookAndFeelUtil.installLafNimbus();

				CloseBox testBox = new CloseBox();
				// With a null layout the frame neither sizes nor places children, so size and
				// location must be set by hand or the box would not appear.
				testBox.getComponent().setSize(testBox.getComponent().getPreferredSize());
				testBox.getComponent().setLocation(100, 100);
				JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setLayout(null);
				frame.setSize(400, 300);
				frame.setLocation(500, 500);
				frame.add(testBox.getComponent());
				frame.getContentPane().setBackground(Color.CYAN);
				frame.setVisible(true);
			}
		});
	}
}
