package com.rentazo.fa.resources.oe;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * The security types of orders (field 245), read by SecuritiesTypes: "securityTypes" lists
 * their keys; each key has a Name, the Code of its symbol type and its Index (the value of field
 * 245).
 */
public class SecurityTypeBundle extends ClassResourceBundle {

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        SecurityTypeBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("securityTypes", "future option equity futureOption fx");
        securityType("future", "Future", "F", 1);
        securityType("option", "Option", "O", 2);
        securityType("equity", "Equity", "S", 3);
        securityType("futureOption", "Future Option", "Q", 4);
        securityType("fx", "FX", "C", 6);
    }

    private void securityType(String key, String name, String code, int index) {
        loadObject(key + "Name", name);
        loadObject(key + "Code", code);
        loadObject(key + "Index", Integer.valueOf(index));
    }
}
