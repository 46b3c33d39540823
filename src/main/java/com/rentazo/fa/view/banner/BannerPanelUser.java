/*
 * A red alert banner with white text and a fixed message that no accounts are selected; it returns
 * itself as its Swing component.
 */
package com.rentazo.fa.view.banner;

import java.awt.Color;

import javax.swing.JPanel;

public class BannerPanelUser extends BannerPanel {

	/**
	 * Public, so code outside this class can read this color pair.
	 */
	public static final Color RED_BANNER_BG = Color.RED;
	public static final Color RED_BANNER_FG = Color.WHITE;
	private static final String BANNER_NAME = "BannerPanelUser";

	public BannerPanelUser(BannerAnimatorBase animator) {
		super(animator, RED_BANNER_BG, RED_BANNER_FG);
		setName(BANNER_NAME);
		setLabelText("Alert: There are no accounts selected.");
	}

    @Override
	public JPanel getComponent() {
		return this;
	}
}
