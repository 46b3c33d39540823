/*
 * Builds a four-row form for editing an order average price study's line width, stroke pattern,
 * line colour and text colour. The constructor creates the width spinner and calls init, which
 * loads each control from the study's current property values and lays labels in a 25% column
 * beside controls in a 75% column. The study is not touched while the user edits; commitSettings
 * copies each control's value back into the matching study property.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.view.chartfx.LineStrokePatternComboBox;
import com.rentazo.fa.view.chartfx.studies.OrderAveragePriceStudy;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class OrderAvgPriceConfigPanel extends BaseConfigurationPanel {
	private static final String LINE_STYLE    = "Line style";
	private static final String LINE_WIDTH_LABEL  = "Line width";
	private static final String LINE_COLOR    = "Line color";
	private static final String TEXT_COLOR    = "Text color";
    private ColorPicker              lineColorPicker = new ColorPicker();
    private ColorPicker              textColorPicker = new ColorPicker();
    private Spinner<Integer>         strokeWidthField        ;
    private LineStrokePatternComboBox lineStyleComboBox  = new LineStrokePatternComboBox();
	private OrderAveragePriceStudy      study;

    /**
     * The study is stored before init runs, because init reads every control's starting value from
     * it.
     */
    public OrderAvgPriceConfigPanel(OrderAveragePriceStudy study) {
	    super(study);
	    this.study = study;
	    // The width spinner allows 0 to 10 and shows 0 until init loads the study's width.
	    strokeWidthField        = new Spinner<Integer>(0, 10, 0);
        init();
    }

    private void init() {
	    // Controls start from the study's current values, so opening the panel and committing
	    // without edits writes the same values back.
	    lineStyleComboBox.setValue(study.strokeStyleIdProperty().get());
	    strokeWidthField.getValueFactory().setValue(study.strokeWidthProperty().get());
	    lineColorPicker.setValue(study.lineColorProperty().get());
        textColorPicker.setValue(study.textColorProperty().get());

        ColumnConstraints labelColumn = new ColumnConstraints();
        labelColumn.setPercentWidth(25);
        ColumnConstraints valueColumn = new ColumnConstraints();
        valueColumn.setPercentWidth(75);

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("rentazo-dialog");
        gridPane.getColumnConstraints().addAll(labelColumn, valueColumn);

	    gridPane.add(new Label(LINE_WIDTH_LABEL), 0, 0);
	    gridPane.add(strokeWidthField, 1, 0);
        gridPane.add(new Label(LINE_STYLE), 0, 1);
        gridPane.add(lineStyleComboBox, 1, 1);
        gridPane.add(new Label(LINE_COLOR), 0, 2);
        gridPane.add(lineColorPicker, 1, 2);
        gridPane.add(new Label(TEXT_COLOR), 0, 3);
        gridPane.add(textColorPicker, 1, 3);

        setCenter(gridPane);
    }

    /**
     * Writes the four control values into the study's properties; this is the only place the panel
     * changes the study.
     */
    @Override
    public void commitSettings() {
	    Integer strokeWidth = strokeWidthField.getValue();
	    study.strokeWidthProperty().set(strokeWidth);
	    Integer strokeStyleId = lineStyleComboBox.getValue();
	    study.strokeStyleIdProperty().set(strokeStyleId);
	    Color lineColor =  lineColorPicker.getValue();
	    study.lineColorProperty().set(lineColor);
	    Color textColor = textColorPicker.getValue();
	    study.textColorProperty().set(textColor);
    }
}
