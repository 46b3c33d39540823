/*
 * Computes the customer-rules service URL with HtmlUrlGenerator for the master user on port 443
 * and stores it through CustomerRulesService.initBaseURL.
 */
package com.rentazo.fa.view.services;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.view.HtmlUrlGenerator;
import com.rentazo.service.customerrules.CustomerRulesService;

public class ServiceHTMLGenerator {
	public static void initCustomerRulesService() {		
		// Returns without setting a URL when no service instance exists.
		if(CustomerRulesService.getInstance() == null)
			return;
		final String SERVICE = "customer-rules-server";
		String defaultHost = "customer-rules-server.ut.dev.example";
		String serviceUrl = null;
		HtmlUrlGenerator generator = new HtmlUrlGenerator(SERVICE, "443", false, UserData.getMasterUser());
		serviceUrl = generator.getURLString(defaultHost, SERVICE, 0);
		CustomerRulesService.initBaseURL(serviceUrl);
	}

}
