/*
 * Combo box of line dash-style ids from LineStyles; the closed button and every list row are drawn
 * by the same dashed-line cell factory.
 */
package com.rentazo.fa.view.chartfx;

import javafx.scene.control.ComboBox;

public class LineStrokePatternComboBox extends ComboBox<Integer>{
    
    private DashedLineCellFactory cellFactory = new DashedLineCellFactory();
    
    public LineStrokePatternComboBox(){
        
        setButtonCell(cellFactory.call(null));
        
        setCellFactory(cellFactory);
        
        getItems().addAll( LineStyles.ALL_STYLES );        
    }
}
