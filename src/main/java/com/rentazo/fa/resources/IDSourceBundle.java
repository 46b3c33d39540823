package com.rentazo.fa.resources;

import com.rentazo.resources.ClassResourceBundle;

import java.util.Hashtable;

/**
 * The security identifier sources an order symbol may be given in (FIX SecurityIDSource codes): "idSourceKeys" lists them, and each has a Name, a FullName, a Tooltip and a TypeID, the SymbologyInfo symbology under which symbol data keys that identifier.
 */
public class IDSourceBundle extends ClassResourceBundle {

    /** The key that lists the identifier sources. */
    public static final String ID_SOURCE_KEYS = "idSourceKeys";
    /** Appended to a source key: the order entry type of the identifier, where it has one. */
    public static final String TYPEID = "TypeID";

    protected static Hashtable<String, Object> objectTable;

    @Override
    public Hashtable<String, Object> getObjectTable() {
        return objectTable;
    }

    @Override
    public void setObjectTable(Hashtable<String, Object> objectTable) {
        IDSourceBundle.objectTable = objectTable;
    }

    @Override
    protected void loadObjects() {
        loadObject("idSourceKeys", "1 2 4 5 8 A");
        loadObject("1Name", "CUSIP");
        loadObject("1FullName", "CUSIP");
        loadObject("1Tooltip", "Committee on Uniform Securities Identification Procedures number");
        loadObject("1TypeID", "P");
        loadObject("2Name", "SEDOL");
        loadObject("2FullName", "SEDOL");
        loadObject("2Tooltip", "Stock Exchange Daily Official List number");
        loadObject("2TypeID", "S");
        loadObject("4Name", "ISIN");
        loadObject("4FullName", "ISIN");
        loadObject("4Tooltip", "International Securities Identification Number");
        loadObject("4TypeID", "I");
        loadObject("5Name", "RIC");
        loadObject("5FullName", "RIC code");
        loadObject("5Tooltip", "Reuters Instrument Code");
        loadObject("5TypeID", "R");
        loadObject("8Name", "Symbol");
        loadObject("8FullName", "Exchange Symbol");
        loadObject("8Tooltip", "The symbol on its exchange");
        loadObject("8TypeID", "T");
        loadObject("AName", "Bloomberg");
        loadObject("AFullName", "Bloomberg Symbol");
        loadObject("ATooltip", "Bloomberg ticker");
        loadObject("ATypeID", "BLT");
    }
}
