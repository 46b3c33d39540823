/*
 * Single-selection JList of basket names from the main BasketStore's settings, sorted with
 * StringComparator. The visible row count is set once in the constructor from the number of
 * baskets; populateList can be called again to refresh the names.
 */
package com.rentazo.fa.view.oe.nbasket.wizard;

import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.oe.basket.BasketStore;
import com.rentazo.util.StringComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * Class for displaying the baskets in the NTWS OE Basket on a JList
 */
@SuppressWarnings("serial")
public class NBasketJList extends JList {

    public NBasketJList() {
        super();

        populateList();

        // The row count is kept between 15 and 20: 3 baskets give 15 rows, 17 give 17, and 30 give
        // 20.
        int rows = getModel().getSize();
        if (rows < 15) {
            rows = 15;
        } else if (rows > 20) {
            rows = 20;
        }

        setVisibleRowCount(rows);

        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    }

    /**
     * Replaces the list's data with the current names, so it can also be used to refresh.
     */
    public void populateList() {
        List<String> basketList = getBasketNamesList();

        String[] baskets = new String[basketList.size()];
        for (int ii = 0; ii < basketList.size(); ii++) {
            baskets[ii] = basketList.get(ii);
        }

        if (baskets != null) {
            setListData(baskets);
        }

    }

    /**
     * Returns an empty list when the store has no settings collection. Names are gathered in
     * enumeration order, duplicates included, and then sorted.
     */
    public static List<String> getBasketNamesList() {
        List<String> basketList = new ArrayList<String>();
        String name = null;
        SettingsData settings = null;

        SettingsCollection sc = BasketStore.getMainStore().getSettingsList();
        if (sc != null) {
            for (Enumeration<SettingsData> enumr = sc.elements(); enumr.hasMoreElements(); ) {
                settings = enumr.nextElement();
                name = settings.getName();
                basketList.add(name);
            }
            Collections.sort(basketList, new StringComparator());
        }

        return basketList;
    }
}
