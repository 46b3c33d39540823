/*
 * Holds company and group data sent to the page as set-company.
 */
package com.rentazo.fa.view.cfshtml;

public class SymbolCompanyAgGroup 
{
	public String company;
	public String agGroup;
	public String key;
	public int agGroupID;
	public String broker;
}
