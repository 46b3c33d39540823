package com.rentazo.fa.view;

import java.util.List;

/**
 *  View components that require files to be imported will implement this interface.
 * <p/>
 * It is the responsibility of that view component to create the content 
 * that will be used as example content in the import template.
 * Using the createBasketImportExample () in this interface, explicit 
 * examples for the import template can be inserted into the import template.
 */
public interface HasExampleImportTemplate {

    /**
     * Lets the implementing view supply example symbols, quantities and prices for its import
     * template.
     */
    public void createBasketImportExample(
            List<String> symbolList,
            List<String> quantityList,
            List<String> priceList);

}
