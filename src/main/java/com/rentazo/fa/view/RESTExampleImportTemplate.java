/*
 * Contract for producing only an order message, handed to the given RequestCompleteListener.
 */
package com.rentazo.fa.view;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.event.RequestCompleteListener;

public interface RESTExampleImportTemplate {

    void generateOrderMessageOnly(RequestCompleteListener<OEMessage> listener);
}
