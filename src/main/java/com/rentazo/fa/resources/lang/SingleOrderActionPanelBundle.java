/*
 * Supplies the English texts of the single order action panel, its field labels, summaries and leg
 * caption, as key and value pairs that ListResourceBundle looks up by key.
 */
package com.rentazo.fa.resources.lang;

import java.util.ListResourceBundle;

/**
 * Resource Bundle to contain the language-sensitive strings of the single order action panel
 * Default locale = en_US
 */
public class SingleOrderActionPanelBundle extends ListResourceBundle {

    @Override
    public Object[][] getContents() {
        return contents;
    }

    /**
     * The last three values are fragments that carry their own spaces. Joined in order with a
     * title and two numbers, such as "Order" + " (Leg " + 1 + " of " + 2 + ")", they read "Order
     * (Leg 1 of 2)".
     */
    private Object[][] contents = {
            {"SOAP_SideLabel", "Side"},
            {"SOAP_OrderTypeLabel", "Order Type"},
            {"SOAP_DestinationLabel", "Destination"},
            {"SOAP_BrokerStrategy", "Broker Strategy"},
            {"SOAP_TIFLabel", "Time in Force"},
            {"SOAP_InstructionLabel", "Instruction"},
            {"SOAP_PercentageLabel", "Percentage"},
            {"SOAP_Title", "Order"},
            {"SOAP_UpperSummary", "Choose the order this action sends: its side, order type, destination and time in force."},
            {"SOAP_LowerSummary", "The size is the given percentage of the size the action is run with."},
            {"SOAP_Leg_String", " (Leg "},
            {"SOAP_Of_String", " of "},
            {"SOAP_RightParen_String", ")"}
    };
}
