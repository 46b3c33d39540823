/*
 * Fixed field IDs offered by the moving average field combo box; FieldIdListCell turns each into
 * its title.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class MarketDataFields
{
    public static final ObservableList<Integer> ALL_FIELDS = FXCollections.observableArrayList(
            116,
            111,
            104,
            108,
            3857
    );
}
