package com.rentazo.fa.view.quickquote.html;

/**
 * One field the quick quote page shows, as sent to the page with the preferences: its title, its
 * type and its field id.
 */
public class QuickQuoteHtmlPrefsField {

	String name;
	int type;
	int id;

	public QuickQuoteHtmlPrefsField(String name, int type, int id) {
		this.name = name;
		this.type = type;
		this.id = id;
	}
}
