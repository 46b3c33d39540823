/*
 * Keeps one visible x axis in a stack of chart panes. On any change to the observed node list, it
 * reapplies visibility across the whole list so that only the last entry shows its axis.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.util.StringOut;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public class XAxisHideShowListener implements ListChangeListener<Node> {

    @Override
    public void onChanged(Change<? extends Node> c) {
        StringOut.println("Adjusting the xAxis visibility");
        ObservableList<? extends Node> nodes = c.getList();
        if(nodes.size() > 0) {
            for (int i = 0; i < nodes.size() - 1; i++) {
                Node node = nodes.get(i);
                if(node instanceof ChartStackPane) {
                    ChartStackPane pane = (ChartStackPane)node;
                    pane.setXAxisVisible(false);
                }
            }

            // The last node gets the axis; if it is not a ChartStackPane, no pane shows one.
            Node node = nodes.get(nodes.size() - 1);
            if(node instanceof ChartStackPane) {
                ChartStackPane pane = (ChartStackPane)node;
                pane.setXAxisVisible(true);
            }
        }
    }
}
