package com.rentazo.fa.data.alert;

import java.awt.datatransfer.DataFlavor;

/**
 * An item the alert editors list by group and let the user drag: a field or a function.
 */
public interface AlertGroupableItem
{
    DataFlavor ALERT_ITEM_FLAVOR = new DataFlavor(DataFlavor.javaJVMLocalObjectMimeType + ";class=" + AlertGroupableItem.class.getName(),
            "Alert item");

    String getName();

    String getGroup();
}
