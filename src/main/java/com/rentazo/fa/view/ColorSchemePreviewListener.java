package com.rentazo.fa.view;

/**
 * Allows a container to listen for color scheme changes and preview color scheme passed.
 */
public interface ColorSchemePreviewListener {
	/**
	 * Receives a scheme to preview, or the original to restore.
	 */
	public void colorSchemeChanged(ColorScheme colorScheme);
}
