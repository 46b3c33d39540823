/*
 * Keeps the y axes of stacked chart panes the same width. On any change to the watched node list,
 * every ChartStackPane in it is given the largest preferred y-axis width among them.
 */
package com.rentazo.fa.view.chartfx;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;

public class MatchYAxisWidthListener implements ListChangeListener<Node>
{       
    @Override
    public void onChanged(Change<? extends Node> c)
    {              
        // Starting at negative infinity lets the first pane's width win the first comparison. For
        // example, preferred widths 40, 55 and 48 give all three panes a width of 55. Nodes that
        // are not ChartStackPane are skipped in both loops, and an empty list changes nothing.
        Double maxWidth = Double.NEGATIVE_INFINITY; 
        
        ObservableList<? extends Node> nodes = c.getList();
        
        if ( nodes.size() > 0 ){
            
            for ( Node node : nodes ){
                
                if ( node instanceof ChartStackPane ){
                    
                    ChartStackPane stackPane = (ChartStackPane)node;
                    
                    Double prefWidth = stackPane.getYAxisPrefWidth();
                    
                    maxWidth = Math.max(maxWidth,prefWidth);
                    
                }
            }    
            
            for ( Node node : nodes ){
                if ( node instanceof ChartStackPane ){
                    ChartStackPane stackPane = (ChartStackPane)node;
                    stackPane.setYAxisWidth(maxWidth);
                }
            }            
            
        }
    }
}
