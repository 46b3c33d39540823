/*
 * Paints a component's blended background as its border, picking the fill colour from the button
 * model's state and handing the drawing to ColoredButtonUtil. Insets are chosen lazily and then
 * cached, unless setBorderInsets overrides them. The same map instance is passed to every paint
 * call.
 */
package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.LAFTheme;
import com.rentazo.fa.view.laf.LookAndFeelUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Shape;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.border.Border;

public class ColoredRoundBorder implements Border {
	/**
	 * Null until the first getBorderInsets or setBorderInsets call. After that the look and feel
	 * is not checked again.
	 */
	Insets borderInsets;
	protected boolean paintDisabledGray = false;
	protected boolean paintOutline = true;
	/**
	 * Handed to ColoredButtonUtil on every paint, so whatever it stores there persists across
	 * paints of this border.
	 */
	HashMap<String, Object> map = new HashMap<>();

	public ColoredRoundBorder() {
	}

	public ColoredRoundBorder(final boolean paintOutline) {
		this();
		this.paintOutline = paintOutline;
	}

	public void setPaintDisabledGray(final boolean grayDisabled) {
		paintDisabledGray = grayDisabled;
	}

	@Override
	public Insets getBorderInsets(final Component c) {
		// For example, an outline under Nimbus gives 5 on all sides, an outline elsewhere gives 4,
		// and no outline gives 1 top and bottom and 2 at the sides.
		if (borderInsets == null) {
			if (!paintOutline) {
				borderInsets = new Insets(1, 2, 1, 2);
			} else {
				if (LAFSettings.isNimbusLookAndFeel()) {
					borderInsets = new Insets(5, 5, 5, 5);
				} else {
					borderInsets = new Insets(4, 4, 4, 4);
				}
			}
		}
		return borderInsets;
	}

	public void setBorderInsets(final Insets borderInsets) {
		this.borderInsets = borderInsets;
	}

	@Override
	public boolean isBorderOpaque() {
		return false;
	}

	@Override
	public void paintBorder(final Component comp, final Graphics g, final int x, final int y, final int width,
			final int height) {
		Shape clip = g.getClip();
		// The clip is narrowed to the border rectangle and restored in finally, even if painting
		// throws.
		g.clipRect(x, y, width, height);
		try {
			boolean mouseOver = false;
			Color bgColor = comp.getBackground();

			if (comp instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) comp;
				ButtonModel model = button.getModel();

				// A disabled button gets light gray when paintDisabledGray is set. Otherwise it is
				// blended 70/30 toward light gray, but only under a flat look and feel.
				if (!model.isEnabled()) {
					if (paintDisabledGray) {
						bgColor = Color.LIGHT_GRAY;
					} else {
						if (LookAndFeelUtil.isFlat()) {
							bgColor = LAFTheme.blendColor(bgColor, Color.LIGHT_GRAY, 0.7, 0.3);
						}
					}
				}

				// Comes after the disabled check, so rollover overrides the disabled colour.
				if (button.isRolloverEnabled() && model.isRollover()) {
					mouseOver = true;
					bgColor = LAFSettings.getRolloverColor();
				}
				if (button.isSelected()) {
					if (button instanceof NColoredButton) {
						ColoredButtonUtil.paintBlendedBackground(g, bgColor, 0, 0, width, height, paintOutline,
								mouseOver, comp.isEnabled(), map);
					} else {
						ColoredButtonUtil.paintBlendedBackgroundPressed(button, g, bgColor, width, height, paintOutline,
								mouseOver, map);
					}
				} else {
					// Armed and pressed uses the focus colour and clears mouseOver, so the pressed
					// look is not drawn as a hover.
					if (model.isArmed() && model.isPressed()) {
						bgColor = ColoredButtonUtil.getFocusColor();
						mouseOver = false;
					}

					ColoredButtonUtil.paintBlendedBackground(comp, g, bgColor, 0, 0, width, height, paintOutline,
							mouseOver, comp.isEnabled(), map);
				}
			} else {
				// Components that are not buttons use their own background, with mouseOver always
				// false.
				ColoredButtonUtil.paintBlendedBackground(comp, g, bgColor, 0, 0, width, height, paintOutline, mouseOver,
						comp.isEnabled(), map);
			}

		} finally {
			g.setClip(clip);
		}
	}
}
