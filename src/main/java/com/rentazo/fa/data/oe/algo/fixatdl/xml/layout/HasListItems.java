package com.rentazo.fa.data.oe.algo.fixatdl.xml.layout;

import java.util.List;

/**
 * A control offering a list of choices.
 */
public interface HasListItems {
    List<ListItemT> getListItems();

    /**
     * The item of that enum ID, or null.
     */
    ListItemT getListItem(String enumID);
}
