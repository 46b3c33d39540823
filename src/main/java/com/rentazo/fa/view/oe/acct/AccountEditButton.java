/*
 * Wraps one toolbar button with an edit icon in a transparent panel and forwards naming, enabling
 * and action listeners to it, so callers can treat the panel as the button.
 */
package com.rentazo.fa.view.oe.acct;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.view.ImageUtil;
import com.rentazo.fa.view.ToolBarButton;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

public class AccountEditButton
		extends JPanel {

	private final JButton button;

	public AccountEditButton() {
		setOpaque(false);
		JPanel jPanel = new JPanel();
		jPanel.setOpaque(false);
		BoxLayout boxLayout = new BoxLayout(jPanel, BoxLayout.X_AXIS);
		jPanel.setLayout(boxLayout);
		int buttonHeight = LAFSettings.getToolBarIconHeight();
		Color iconColor = LAFSettings.getLabelFgColor();
		// The icon is tinted with the look-and-feel label color, and black is used when the
		// settings give none.
		if (iconColor == null) {
			iconColor = Color.BLACK;
		}

		button = new ToolBarButton(ImageUtil.loadNSVGIcon(
				"/com/rentazo/fa/resources/images/SVG/gedit.svg",
				buttonHeight,
				iconColor,
				true), null);
		button.setToolTipText(OrderEntryStrings.MENU_ITEM_ORGANIZE_ACCOUNTS);
		button.setFocusPainted(false);

		button.setRequestFocusEnabled(false);
		jPanel.add(button);
		setLayout(new BorderLayout());
		add(jPanel);
	}

	@Override
	public void setName(String s) {
		// The panel and the inner button get distinct names from one base, e.g. "acct" gives
		// "acct.panel" and "acct.button".
		super.setName(s + ".panel");
		button.setName(s + ".button");
	}

	public void setEnabled(boolean enabled) {
		// Swing does not disable a panel's children along with it, so the inner button is enabled
		// or disabled explicitly.
		super.setEnabled(enabled);
		button.setEnabled(enabled);
	}

	public void addActionListener(ActionListener listener) {
		button.addActionListener(listener);
	}

	public void removeActionListener(ActionListener listener) {
		button.removeActionListener(listener);
	}
}
