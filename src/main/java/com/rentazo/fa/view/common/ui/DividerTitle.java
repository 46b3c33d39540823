package com.rentazo.fa.view.common.ui;

import javax.swing.SwingConstants;

/**
 * This is a simple Divider Title class that paints dividing lines around a
 * title string.
 */
public class DividerTitle extends CustomTitle {

    /**
     * Create the DividerTitle
     *
     * @param title the title to display
     */
    public DividerTitle(String title) {
        // 10.0F replaces the scaled size chosen by CustomTitle, so it is used exactly as given.
        this(title, SwingConstants.CENTER, 10.0F);
    }

    /**
     * Create the DividerTitle
     *
     * @param title the title to display
     * @param alignment how to justify the title (e.g. SwingContants.LEFT)
     */
    public DividerTitle(String title, int alignment) {
        this(title, alignment, 10.0F);
    }

    /**
     * Create the DividerTitle
     *
     * @param title the title to display
     * @param size the font size
     */
    public DividerTitle(String title, float size) {
        this(title, SwingConstants.CENTER, size);
    }

    /**
     * Create the DividerTitle
     *
     * @param title the title to display
     * @param alignment how to justify the title (e.g. SwingContants.LEFT)
     * @param size the font size
     */
    public DividerTitle(String title, int alignment, float size) {
        super(new ShelfTitleAdapter(title), alignment);
        // Runs after the superclass has set its font, so this size wins and is not scaled.
        this.setFont(this.getFont().deriveFont(size));
    }

    public DividerTitle(String title, int alignment, boolean useDefaultFontSize) {
    	// Keeps CustomTitle's choice: the provider's size when true, otherwise a scaled 10 point.
    	super(new ShelfTitleAdapter(title), alignment, useDefaultFontSize);
    }
}
