package com.rentazo.service.response;

/**
 * What Response type the JSON should be interpreted to be
 */
public enum ResponseTypes {

	/**
	 * These lowercase strings are compared against lower-cased receive map values in ResponseUtil.
	 */
	STRING("string"), INT("int"), BOOLEAN("boolean"), LIST("list"), DOUBLE("double");

	private final String responseTypeString;

	private ResponseTypes(String responseTypes) {
		this.responseTypeString = responseTypes;
	}

	public String getResponseTypeString() {
		return this.responseTypeString;
	}
}
