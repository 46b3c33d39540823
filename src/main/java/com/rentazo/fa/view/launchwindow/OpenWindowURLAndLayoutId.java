/*
 * An immutable pair of a URL string and a layout id, both set in the constructor and read through
 * getters.
 */
package com.rentazo.fa.view.launchwindow;

class OpenWindowURLAndLayoutId {
	private final String urlString;
	private final String layoutId;
	
	public OpenWindowURLAndLayoutId(String urlString, String layoutId) {
		super();
		this.urlString = urlString;
		this.layoutId = layoutId;
	}

	public String getUrlString() {
		return urlString;
	}

	public String getLayoutId() {
		return layoutId;
	}

}
