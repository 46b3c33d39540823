/*
 * Builds a transparent panel with a single 20x20 resize button whose action command is
 * HEADLESS_GROW_CMD. Owners reach the panel through getComponent and hide it with setVisible when
 * resizing is not allowed.
 */
package com.rentazo.fa.view.common.ui.headless;

import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;
import com.rentazo.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jdesktop.swingx.JXButton;

public class GrowBox
{
	public static final String HEADLESS_GROW_CMD = "headless.grow";
	private final JPanel fPanel;
	private final JXButton growButton;
	private String folder = Util.getImageResourceFolder();
	private final Icon image =ImageUtil.loadImageIcon("/com/rentazo/fa/resources/images/SVG/growbox.svg", 20);
	private final Dimension sizeDim = new Dimension(20, 20);
	
	public GrowBox()
	{
		// The black tint uses alpha 100 of 255, lighter than the close button's.
		growButton = ColoredButtonUtil.createUtilButton(ColoredButtonUtil.SEGMENT.SOLO, image, sizeDim, sizeDim, new Color(0, 0, 0, 100), true, false);
		growButton.setActionCommand(HEADLESS_GROW_CMD);
		growButton.setToolTipText("Resize");
		// The 6 pixel vertical gap, unlike CloseBox's zero, leaves space below the button.
		fPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 6));
		fPanel.setOpaque(false);
		fPanel.add(growButton);
	}

	public JComponent getComponent()
	{
		return fPanel;
	}

	public void setVisible(boolean resizable)
	{
		fPanel.setVisible(resizable);
	}
}
