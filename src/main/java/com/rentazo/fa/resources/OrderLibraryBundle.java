package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * Texts of the order library's configuration warnings, read by OrderAttributeFactory. A warning
 * is put together as OAF_Misconfigured1_OLA, the library name, OAF_Misconfigured2_OLA, the
 * attribute label, the field id and the explanation. The label opens the bracket around the
 * field id and the explanation closes it, so a field with no label reads "[65331]".
 */
public class OrderLibraryBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    public void setObjectTable(Hashtable<String, Object> objectTable) {
        OrderLibraryBundle.objectTable = objectTable;
    }

    public void loadObjects() {
        loadObject("OAF_Misconfigured1_OLA", "Order library ");
        loadObject("OAF_Misconfigured2_OLA", " is misconfigured: ");

        loadObject("OAF_Should_Be_Permissible", "] should be permissible");
        loadObject("OAF_Supplied_But_Not_Permissible", "] is supplied but not permissible");
        loadObject("OAF_Is_Missing", "] is missing");

        loadObject("OAF_Order_Destination", "Order Destination [");
        loadObject("OAF_Order_Size", "Order Size [");
        loadObject("OAF_Order_Type", "Order Type [");
        loadObject("OAF_Order_Price", "Order Price [");
        loadObject("OAF_Order_Term", "Order Term [");
        loadObject("OAF_Account_Type", "Account Type [");
        loadObject("OAF_Order_Restrictions", "Order Restrictions [");
        loadObject("OAF_Peg_Type", "Peg Type [");
        loadObject("OAF_Stop_Price", "Stop Price [");
        loadObject("OAF_Instruction", "Instruction [");
        loadObject("OAF_Peg_Offset", "Peg Offset [");
        loadObject("OAF_Display_Size", "Display Size [");
        loadObject("OAF_Display_Price", "Display Price [");
        loadObject("OAF_Min_Fill", "Minimum Fill [");
        loadObject("OAF_Discretionary_Quantity", "Discretionary Quantity [");
        loadObject("OAF_Discretionary_Offset", "Discretionary Offset [");
        loadObject("OAF_Priority", "Priority [");
        loadObject("OAF_Trading_Sessions", "Trading Sessions [");
    }
}
