/*
 * Supplies list cells for benchmarked orders that label each order with a symbol string taken from
 * its SymbolData.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.data.SymbolData;

import javafx.application.Platform;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.util.Callback;

// This little class creates cells in the list of Benchmarked orders
public class BenchmarkedOrderCellFactory implements Callback<ListView<BenchmarkedOrder>, ListCell<BenchmarkedOrder>>
{

    @Override
    public ListCell<BenchmarkedOrder> call(ListView<BenchmarkedOrder> param)
    {
        // A fresh cell per call; the ListView reuses it across items through updateItem.
        return new ListCell<BenchmarkedOrder>()
        {

            @Override
            public void updateItem(BenchmarkedOrder item, boolean empty)
            {
                // Called first so the cell's item and empty state are current.
                super.updateItem(item, empty);
                // Empty cells and null items have their text cleared.
                if (!empty && item != null)
                {
                    SymbolData symbolData = item.getSymbolData();
                    // Subscribed symbols show the preferred string, others the subscribed-symbol
                    // string.
                    if (symbolData.isSubscribed())
                    {
                        // Text is set in a later runLater task rather than during this update,
                        // while the clear below happens at once.
                        Platform.runLater(() -> setText(symbolData.getPreferredSymbolString()));
                    }
                    else
                    {
                        Platform.runLater(() -> setText(symbolData.getSubscribedSymbolString()));
                    }
                }
                else
                {
                    setText(null);
                }
            }
        };
    }
}
