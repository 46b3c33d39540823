/*
 * Holds shared string constants: request keys for stream and target ids, environment names such as
 * prod, dev and sim, and https URL prefixes for a gateway and several identity-provider hosts.
 * Most URL values are only a scheme and host prefix. IDP_DEV_STR is the only full host with a
 * port.
 */
package com.rentazo.service;

public final class RestServiceConstants {
	
	/**
	 * Throws so that the class can never be instantiated, even by a reflective call to this
	 * constructor.
	 */
	private RestServiceConstants() { throw new IllegalStateException("Utility class");
	
	}
	
	public static final String STREAM_ID = "streamId";
	public static final String TARGET_ID = "targetId";
	public static final String TARGET_LIST = "targetIds";
    public static final String IA_TEST = "ia.test";
    public static final String UT_DEV = "ut.dev";
    public static final String IA_DEV = "ia.dev";
    public static final String SLC3_TEST = "slc3.test";
    public static final String PROD = "prod";
    public static final String NJ2X_SIM = "nj2x.sim";
    public static final String NJ2X_PROD = "nj2x.prod";
    public static final String NY5_PROD = "ny5.prod";
    public static final String SG_PROD = "sg.prod";
    public static final String HK_PROD = "hk.prod";
    public static final String UK_PROD = "uk.prod";
    public static final String GB_PROD = "gb.prod";
	
	public static final String LITE="lite";
	
	public static final String DEV="dev";
	public static final String SIM="sim";
	
	public static final String EMPTY_STRING ="";

	public static final String API_GATEWAY_STR = "https://api-gw";
	
	/**
	 * Starts with a dot, so it can follow a host prefix such as API_GATEWAY_STR directly.
	 */
	public static final String RENTAZO_COM = ".acme.example";
	
	public static final String IDP_PROD_STR="https://sso.wip";
	
	public static final String IDP_DEV_TEST_STR="https://sso";
	
	public static final String IDP_DEV_STR="https://ping-federate-01-poc.acme.example:9031";
	
	public static final String IDP_SLC3_STR="https://slc3-t-pingfederate";
	
	public static final String IDP_LITE_STR="https://sso-lite.wip";

}
