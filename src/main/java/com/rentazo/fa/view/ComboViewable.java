package com.rentazo.fa.view;

/**
 * Lets a View sit inside a ComboView and be saved and restored there.
 */
public interface ComboViewable
{
	// Will return the layout ID for this ComboViewable
	String getLayoutID();

	/**
	 * ComboView passes itself here when the view is added.
	 */
	void setTitleListener(TitleListener listener);

	String getTitle();
}
