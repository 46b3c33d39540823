/*
 * Edits a BarGraphStudy's stroke width and its up, down and flat bar colors. init copies the
 * study's current values into a spinner and three color pickers laid out as label and control rows
 * in a grid. commitSettings writes the controls back into the study's properties, so the study
 * sees no edit until it is called.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.view.chartfx.studies.BarGraphStudy;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class BarGraphConfigPanel extends BaseConfigurationPanel
{
    private final static String LINE_WIDTH_LABEL = "Line width";
    private final static String UP_BAR_LABEL = "Bar color on up";
    private final static String DOWN_BAR_LABEL = "Bar color on down";
    private final static String FLAT_BAR_LABEL = "Bar color on flat";


    private ColorPicker upColorPicker = new ColorPicker();
    private ColorPicker downColorPicker = new ColorPicker();
    private ColorPicker flatColorPicker = new ColorPicker();

    /**
     * The range is 0 to 10 with a starting value of 0, which init replaces with the study's
     * current width.
     */
    private Spinner<Integer> strokeWidthField = new Spinner<>(0, 10, 0);

    private BarGraphStudy study;

    public BarGraphConfigPanel(final BarGraphStudy study)
    {
        super(study);
        this.study = study;
        init();
    }

    private void init()
    {
        strokeWidthField.setEditable(true);
        // The spinner is editable, so a typed number is accepted as well as arrow steps.
        strokeWidthField.getValueFactory().setValue(study.strokeWidthProperty().get());

        upColorPicker.setValue(study.upColorProperty().get());
        downColorPicker.setValue(study.downColorProperty().get());
        flatColorPicker.setValue(study.flatColorProperty().get());

        final GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("rentazo-dialog");

        gridPane.add(new Label(LINE_WIDTH_LABEL), 0, 0);
        gridPane.add(strokeWidthField, 1, 0);

        gridPane.add(new Label(UP_BAR_LABEL), 0, 1);
        gridPane.add(upColorPicker, 1, 1);

        gridPane.add(new Label(DOWN_BAR_LABEL), 0, 2);
        gridPane.add(downColorPicker, 1, 2);
        gridPane.add(new Label(FLAT_BAR_LABEL), 0, 3);
        gridPane.add(flatColorPicker, 1, 3);

        setCenter(gridPane);
    }

    /**
     * Copies width, up, down and flat values back in that order; each set reaches only the
     * listeners of that one property.
     */
    @Override
    public void commitSettings()
    {
        final Integer strokeWidth = strokeWidthField.getValue();
        study.strokeWidthProperty().set(strokeWidth);

        final Color upColor = upColorPicker.getValue();
        study.upColorProperty().set(upColor);

        final Color downColor = downColorPicker.getValue();
        study.downColorProperty().set(downColor);

        final Color flatColor = flatColorPicker.getValue();
        study.flatColorProperty().set(flatColor);
    }
}
