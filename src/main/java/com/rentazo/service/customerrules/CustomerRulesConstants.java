package com.rentazo.service.customerrules;

/**
 * The constants the customer rules service shares with the classes that implement this
 * interface. The service's requests and entries carry their properties by name, so no constant
 * is needed beyond those names.
 */
public interface CustomerRulesConstants {
}
