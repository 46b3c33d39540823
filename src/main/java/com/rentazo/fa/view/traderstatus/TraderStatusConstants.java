/*
 * Names the trader-status service and its add, history and delete paths, the web application and
 * its add and history paths, an info key, and the entitlement ids and names for add, history and
 * delete. Fields of an interface are implicitly public static final, so every user shares these
 * exact string values.
 */
package com.rentazo.fa.view.traderstatus;

public interface TraderStatusConstants {

    String DEFAULT_SERVICE_NAME = "trader-status-server";
    String DEFAULT_SERVICE_ADD_URL = "/status";
    String DEFAULT_SERVICE_HISTORY_URL = "/status/history";
    String DEFAULT_SERVICE_DELETE_URL = "/status/delete";

    String APPLICATION_NAME = "rentazo-html-misc";
    String APPLICATION_ADD = "/traderstatus/add";
    String APPLICATION_HISTORY = "/traderstatus/history";

    String TRADER_STATUS_INFO = "trader-status-info";

    String ENTITLEMENT_ID_ADD = "rentazo_trader-status-add";
    String ENTITLEMENT_ID_HISTORY = "rentazo_trader-status-history";
    String ENTITLEMENT_ID_DELETE = "rentazo_trader-status-delete";

    String ENTITLEMENT_NAME_ADD = "trader-status-add";
    String ENTITLEMENT_NAME_HISTORY = "trader-status-history";
    String ENTITLEMENT_NAME_DELETE = "trader-status-delete";
}
