/*
 * Builds a two-row grid for editing the realized and unrealized line styles of a chart: color,
 * stroke pattern and stroke width. At construction each control is seeded once from the matching
 * controller property. The controls are not bound, so edits reach the controller only when commit
 * is called. Row 1 holds the realized controls and row 2 the unrealized ones, with columns for
 * label, color, pattern and width.
 */
package com.rentazo.fa.view.pvbchart;

import com.rentazo.fa.view.chartfx.LineStrokePatternComboBox;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;

public class StylePanel extends GridPane {

    private Label realizedColorLabel = new Label("Realized Color");
    private Label unRealizedColorLabel = new Label("Unrealized Color");

    private ColorPicker realizedColorPicker = new ColorPicker();
    private ColorPicker unRealizedColorPicker = new ColorPicker();

    /**
     * Both spinners allow whole widths from 1 to 10 and start at 2 until initFX replaces that with
     * the controller's value.
     */
    private Spinner<Integer> realizedStrokeWidthField = new Spinner<>(1, 10, 2);
    private Spinner<Integer> unRealizedStrokeWidthField = new Spinner<>(1, 10, 2);

    private LineStrokePatternComboBox realizedLineStyleComboBox = new LineStrokePatternComboBox();
    private LineStrokePatternComboBox unRealizedLineStyleComboBox = new LineStrokePatternComboBox();

    /**
     * Source of the initial values and target of commit; it must be non-null, because initFX
     * dereferences it during construction.
     */
    private PVBChartController controller;

    public StylePanel( PVBChartController controller)
    {
        this.controller =  controller;
        // Runs after the field assignment because initFX reads every style property from the
        // controller.
        initFX();
    }

    private void initFX()
    {
        getStyleClass().add("rentazo-dialog");

        Font.getDefault().toString();

        // Copies each property's current value once, so later changes to the controller do not
        // reach these controls.
        realizedColorPicker.setValue( controller.realizedColorProperty().get());        
        realizedLineStyleComboBox.setValue(controller.realizedStrokePatternProperty().get());
        realizedStrokeWidthField.getValueFactory().setValue( controller.realizedStrokeWidthProperty().get());

       
        unRealizedColorPicker.setValue( controller.unRealizedColorProperty().get());
        unRealizedLineStyleComboBox.setValue(controller.unRealizedStrokePatternProperty().get());
        unRealizedStrokeWidthField.getValueFactory().setValue( controller.unRealizedStrokeWidthProperty().get());

        // Row 0 is left empty.
        add(realizedColorLabel, 0, 1);
        add(realizedColorPicker, 1, 1);
        add(realizedLineStyleComboBox, 2, 1);
        add(realizedStrokeWidthField, 3, 1);

        add(unRealizedColorLabel, 0, 2);
        add(unRealizedColorPicker, 1, 2);
        add(unRealizedLineStyleComboBox, 2, 2);
        add(unRealizedStrokeWidthField, 3, 2);

    }


   /**
    * Reads all six control values before writing any of them, then sets colors, patterns and
    * widths on the controller in that order. No check ever clears valid, so the result is true on
    * every call.
    */
   public boolean commit()
   {

        boolean valid = true ;

        Color realizedColor = realizedColorPicker.getValue();
        Integer realizedStrokePattern = realizedLineStyleComboBox.getValue();
        Integer realizedStrokeWidth = realizedStrokeWidthField.getValue();

        Color unRealizedColor = unRealizedColorPicker.getValue();
        Integer unRealizedStrokePattern = unRealizedLineStyleComboBox.getValue();
        Integer unRealizedStrokeWidth = unRealizedStrokeWidthField.getValue();

        controller.realizedColorProperty().set( realizedColor);
        controller.unRealizedColorProperty().set( unRealizedColor);

        controller.realizedStrokePatternProperty().set( realizedStrokePattern);
        controller.unRealizedStrokePatternProperty().set( unRealizedStrokePattern);

          
        controller.realizedStrokeWidthProperty().set( realizedStrokeWidth);
        controller.unRealizedStrokeWidthProperty().set( unRealizedStrokeWidth);

        return valid;

    }

}
