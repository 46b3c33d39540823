/*
 * Builds a preferences panel with a single font tab and stores the chosen font as a user setting.
 * The constructor seeds the font pane from the view's current font when the view is an
 * FXPricingView. OK copies the pane's font into selectedFont and writes it under ".font" in the
 * FX_PRICING_PREFERENCES record of the master user's settings collection 0. Cancel only clears the
 * flag, so callers check getOkButtonClicked before using getSelectedFont.
 */
package com.rentazo.fa.view.oe.fx.pricing;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.NTabbedPane;
import com.rentazo.fa.view.View;
import com.rentazo.fa.view.common.ui.NFontPane;
import com.rentazo.fa.view.common.ui.SettingsPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Font;

public class FXPricingPrefsPanel extends SettingsPanel {
	private static final String FX_PRICING_PREFERENCES = "FX_PRICING_PREFERENCES";
	private static ResourceHandler resources = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	private static final String TITLE = "Fx Admin Preferences";
	private final static String FONT = resources.getString("CFont_Font");

	private boolean		okButtonClicked;
	private NFontPane	fontOptionsPane;
	private Font		selectedFont	= null;

	public FXPricingPrefsPanel(View inView) {
		super();
		okButtonClicked = false;
		Font prefsFont = null;

		// For any other view type prefsFont stays null, and that null is what NFontPane receives.
		if (inView instanceof FXPricingView) {
			prefsFont = ((FXPricingView) inView).getFont();
		}

		setTitle(TITLE);
		setupPanels(prefsFont);

		// Starting from the view's font means getSelectedFont returns the unchanged font when the
		// dialog is cancelled.
		selectedFont = prefsFont;
	}

	private void setupPanels(Font inFont) {
		NTabbedPane tabbedPane = new NTabbedPane();

		fontOptionsPane = new NFontPane(inFont);
		tabbedPane.add(FONT, fontOptionsPane);

		tabbedPane.setChildrenOpaque(false);
		setLayout(new BorderLayout());
		add(tabbedPane);
	}

	public boolean verifyDoClose() {
		return true;
	}

	public void dispose() {}

	public void doCancelClicked() {
		okButtonClicked = false;
	}

	public void doOkClicked() {
		okButtonClicked = true;
		// This must run before savePreferences, which persists the selectedFont field rather than
		// reading the pane.
		selectedFont = fontOptionsPane.getSelectedFont();
		savePreferences();
	}

	public boolean getOkButtonClicked() {
		return okButtonClicked;
	}

	/**
	 * Returns the existing record from settings collection 0, or a new unsaved record with the
	 * same name when none exists. Because of that fallback the result is never null.
	 */
	private static synchronized SettingsData getPreferences() {
		SettingsData retVal = null;
		SettingsCollection sc = UserData.getMasterUser().getSettingsCollection(0);
		retVal = sc.get(FX_PRICING_PREFERENCES);
		if (retVal == null) {
			retVal = new SettingsData(0, FX_PRICING_PREFERENCES);
		}
		return retVal;
	}

	private void savePreferences() {
		SettingsData preferences = getPreferences();
		if (preferences == null) {
			preferences = new SettingsData(0, FX_PRICING_PREFERENCES);
		}
		preferences.putFont(".font", selectedFont);
		UserData.getMasterUser().saveSetting(preferences);
	}
	
	public Font getSelectedFont() {
		return selectedFont;
	}

}
