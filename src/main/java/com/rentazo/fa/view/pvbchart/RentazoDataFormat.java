/*
 * Holds one shared JavaFX DataFormat for orders, whose identifier is the order transfer flavour's
 * primary type and subtype joined by a slash.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.view.oe.TransferableOrder;

import javafx.scene.input.DataFormat;

public class RentazoDataFormat extends DataFormat {

    public static final DataFormat ORDERS = new DataFormat(TransferableOrder.OEMESSAGE_FLAVOR.getPrimaryType() + "/" + TransferableOrder.OEMESSAGE_FLAVOR.getSubType());

}
