/*
 * Arranges components from OutsideAreaEffectProvider objects in a transparent MigLayout panel with
 * a black line border. Each provider's outside width is reserved as left and right gaps and its
 * outside height as top and bottom gaps. The panel is resized to its preferred size after every
 * addition.
 */
package com.rentazo.fa.view.toolbar;

import java.awt.Color;

import javax.swing.BorderFactory;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXPanel;

public class EffectPanel {

	private final JXPanel fPanel = new JXPanel();

	public EffectPanel() {
		fPanel.setOpaque(false);
		fPanel.setLayout(new MigLayout());
		fPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
	}

	public void addEffectProvider(final OutsideAreaEffectProvider p) {
		final int pWidth = p.getOutsideWidth();
		final int pHeight = p.getOutsideHeight();

		final int top = pHeight, bottom = pHeight, left = pWidth, right = pWidth;

		// The MigLayout gap order is left, right, top, bottom; for example, an outside width of 4
		// and height of 3 give "grow 0, gap 4 4 3 3".
		final StringBuilder builder = new StringBuilder("grow 0, gap ");
		builder.append(left);
		builder.append(" ");
		builder.append(right);
		builder.append(" ");
		builder.append(top);
		builder.append(" ");
		builder.append(bottom);

		final String sizeArgs = builder.toString();
		fPanel.add(p.getComponent(), sizeArgs);
		fPanel.setSize(fPanel.getPreferredSize());
	}

	public JXPanel getComponent() {
		return fPanel;
	}

}
