package com.rentazo.fa.view.jni;

import java.awt.Rectangle;

/** used to build thumbnail previews */
public class Thumbnail {

	/** The 'hwnd' for the window */
	private final int hwnd;
    /** The text (or 'tooltip) currently associated with the thumbnail
     *
     * <p>Note. Since there is no "getter" to retrieve the "hover text"
     * associated with a thumbnail, one must do it "themselves".</p> */
    private String text;
    /** The clip bounds for the window */
    private Rectangle bounds;

    /* The native call to for a clip to within the client area of a
     * window.
     *
     * <p>The actual 'rect' extrapolated via:
     * {@code setThumbnailClip(hwnd, rect.x, rect.y, rect.x + rect.width, rect.y + rect.height)}
     *
     * @param left The x value for the top left cornder of the clip
     * @param top The y value for the top left cornder of the clip
     * @param right The x value for the bottom right cornder of the clip
     * @param bottom The y value for the bottom right cornder of the clip
     * @return an integer return value from the C-code. If successful, S_OK, else an error
     * code. Use "FormatMessage" to translate the error code into text.
     */
	private static native int setThumbnailClip(int hwnd, int left, int top, int right, int bottom);

	/* The native call to for a tooltip for the Thumbnail.
     *
     * @param hwnd The 'hwnd' of the window
     * @paran tooltip the string to use as the tootip
     * @return an integer return value from the C-code. If successful, S_OK, else an error
     * code. Use "FormatMessage" to translate the error code into text.
     */
	private static native int setThumbnailTooltip(int hwnd, String tooltip);

   /** Retrieve the current clip bounds (if any) associated with the thumbnail
     *
     * @return returns The bounds for the Rectangle (if any)
     */

    public Rectangle getBounds() {
        // This is null until setBounds succeeds, and null again after restoreToDefaultThumbnail.
        return bounds;
    }

    /**
     * Construct a reference to the Thumbnail
     */
    public Thumbnail(int hwnd) {
        // The text starts out empty, because the native side offers no way to read the tooltip
        // back.
        this.hwnd = hwnd;
        text = "";
    }
    /** Set the bounds for the Thumbnail clip
	 *
	 * @param bounds The 'rect' for clip
	 */
	public void setBounds(final Rectangle bounds) {
		setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	/** Set the bounds for the Thumbnail clip
	 *
	 * @param left The x value for the left cornder of the clip
	 * @param top The y value for the top cornder of the clip
	 * @param width The width for the clip
	 * @param height The height for the clip
	 */
	public void setBounds(int left, int top, int width, int height) {
        // The native call takes right and bottom edges. Example: (10, 20, 100, 50) is sent as left
        // 10, top 20, right 110, bottom 70.
        int result = setThumbnailClip(hwnd, left, top, left + width, top + height);
		if (result != 0)
			throw new IllegalStateException("Return code: " + result);
        // Recorded only after the native call succeeds, so getBounds reflects the last accepted
        // clip.
        bounds = new Rectangle(left, top, width, height);
    }

    /** Retrieve the tool tip currently associated with the thumbnail
     *
     * <p><b>NOTE:</b> since there is no way to retrive the toolip text for
     * a thubmnail one much retrive and store the string from the orginial
     * {@link Thumbnail#setText(java.lang.String)} call/</p>
     *
     * @return the tool tip associated with the thumbnail, if none, then an empty string is returned.
     */

    public String getText() {
        return text;
    }

	/**
	 * Set the default Thumbnail for the client area of the window to the entire
     * client area.
     */
    public void restoreToDefaultThumbnail() {
        // Passing -1 for all four edges restores the whole client area as the thumbnail.
        int result = setThumbnailClip(hwnd, -1, -1, -1, -1);
        if (result != 0)
            throw new IllegalStateException("Return code: " + result);
        bounds = null;
    }

	/**
	 * Set the tool tip for the Thumbnail
	 *
	 * @param text The string for the tooltip
	 */
	public void setText(String text) {
        int result = setThumbnailTooltip(hwnd, text);
		if (result != 0)
			throw new IllegalStateException("Return code: " + result);
        // Stored only after the native call succeeds, so getText matches what was last accepted.
        this.text = text;
    }

}
