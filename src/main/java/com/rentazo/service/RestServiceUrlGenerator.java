package com.rentazo.service;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the URLs of the REST services from the app server the user logs in through: the primary
 * (system property APPHost) or the backup (SecAPPHost). The data center is the host's first
 * dot-separated label, the whole host name, or the data center whose domain the host lies in, and
 * maps to the domain of that data center's API gateway. An override URL, when set, is used as it is.
 */
public class RestServiceUrlGenerator {

	private static final String GATEWAY_PREFIX = "api-gw.";
	private static final String IDP_PREFIX = "https://sso.";

	private final boolean isOverRideUrl;
	private final String overRideUrl;
	private final String defaultUrl;
	private Map<String, String> dataCenterMapping = new HashMap<String, String>();

	public RestServiceUrlGenerator() {
		this(false, "", RestService.DEFAULT_BASE_URL);
	}

	/**
	 * With isOverRideUrl set, the override URL comes from the system property overrideUrl.
	 */
	public RestServiceUrlGenerator(boolean isOverRideUrl) {
		this(isOverRideUrl, System.getProperty("overrideUrl", ""), RestService.DEFAULT_BASE_URL);
	}

	public RestServiceUrlGenerator(boolean isOverRideUrl, String overRideUrl, String defaultUrl) {
		this.isOverRideUrl = isOverRideUrl;
		this.overRideUrl = overRideUrl;
		this.defaultUrl = defaultUrl;
		dataCenterMapping.put("ut.dev", "ut.dev.rentazo.com");
		dataCenterMapping.put("ut.dev2", "ut.dev2.rentazo.com");
		dataCenterMapping.put("slc3.test", "slc3.test.rentazo.com");
		dataCenterMapping.put("ia.test", "ia.test.rentazo.com");
		dataCenterMapping.put("nj2x.test", "nj2x.test.rentazo.com");
		dataCenterMapping.put("nj2x.sim", "nj2x.sim.rentazo.com");
		dataCenterMapping.put("nj2x.prod", "nj2x.prod.rentazo.com");
		dataCenterMapping.put("ny5.prod", "ny5.prod.rentazo.com");
		dataCenterMapping.put("hk.prod", "hk.prod.rentazo.com");
		dataCenterMapping.put("uk.prod", "uk.prod.rentazo.com");
	}

	/**
	 * Null once destroyed.
	 */
	public Map<String, String> getDataCenterMapping() {
		return dataCenterMapping;
	}

	public boolean isValidDataCenter(String dataCenter) {
		return dataCenter != null && dataCenterMapping != null && dataCenterMapping.containsKey(dataCenter.toLowerCase());
	}

	/**
	 * The API gateway host of the primary (0) or backup (1) app server, or null when that server is
	 * not set or not in a known data center.
	 */
	public String getAppHost(int backupNum) {
		String domain = findDataCenterDomain(backupNum);
		return domain == null ? null : GATEWAY_PREFIX + domain;
	}

	/**
	 * The identity provider of the primary (0) or backup (1) app server's data center, or null.
	 */
	public String getIdpUrl(int backupNum) {
		String domain = findDataCenterDomain(backupNum);
		return domain == null ? null : IDP_PREFIX + domain;
	}

	/**
	 * The service's URL through the primary app server's gateway: the override URL when set,
	 * else the gateway with the abbreviated service name as its path, else the default URL.
	 */
	public String getURLString(String serviceName, String abreviatedServiceName) {
		if (isOverRideUrl && overRideUrl != null && !overRideUrl.trim().isEmpty()) {
			return overRideUrl.trim();
		}
		String appHost = getAppHost(0);
		if (appHost == null) {
			return defaultUrl;
		}
		return getURLString(serviceName, abreviatedServiceName, appHost);
	}

	/**
	 * The service's URL on the given gateway host.
	 */
	public String getURLString(String serviceName, String abreviatedServiceName, String appHost) {
		String path = (abreviatedServiceName == null || abreviatedServiceName.isEmpty()) ? serviceName : abreviatedServiceName;
		return "https://" + appHost + "/" + path;
	}

	public void destroy() {
		if (dataCenterMapping != null) {
			dataCenterMapping.clear();
		}
		dataCenterMapping = null;
	}

	private String findDataCenterDomain(int backupNum) {
		if (dataCenterMapping == null) {
			return null;
		}
		String host = System.getProperty(backupNum == 0 ? "APPHost" : "SecAPPHost", "").trim().toLowerCase();
		if (host.isEmpty()) {
			return null;
		}
		String firstLabel = host.split("\\.")[0];
		if (dataCenterMapping.containsKey(firstLabel)) {
			return dataCenterMapping.get(firstLabel);
		}
		for (String domain : dataCenterMapping.values()) {
			if (host.equals(domain) || host.endsWith("." + domain)) {
				return domain;
			}
		}
		return dataCenterMapping.get(host);
	}
}
