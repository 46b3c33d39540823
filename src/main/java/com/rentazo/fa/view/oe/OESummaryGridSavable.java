/*
 * Exposes a summary grid's value labels by key and their display order.
 */
package com.rentazo.fa.view.oe;

import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

public interface OESummaryGridSavable {
    public Map<String, JLabel> getNameValuePairs();

    public List<Object> getNameValuePairsOrder();
}
