/*
 * Edits a CandleStickStudy's two widths and six colors. init seeds two spinners and six color
 * pickers from the study's properties and lays them out as label and control rows in a grid, with
 * a percent label beside the high-low width. commitSettings pushes every control value back into
 * the matching study property, so the study only sees edits once it runs.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.view.chartfx.studies.CandleStickStudy;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class CandleStickConfigPanel extends BaseConfigurationPanel
{
    private final static String BAR_BORDER_WIDTH = "Bar border width";
    private final static String HIGH_LOW_BAR_WIDTH = "High-Low bar width";
    /**
     * Placed to the right of the high-low width spinner to mark that value as a percentage of the
     * total bar width.
     */
    private final static String PER_OF_TOTAL_BAR_WIDTH = "% of total bar width";
    private final static String HIGH_LOW_LINE_COLOR = "High-Low line color";
    private final static String BAR_COLOR_ON_UP = "Bar color on up";
    private final static String BAR_COLOR_ON_DOWN = "Bar color on down";
    private final static String BAR_COLOR_ON_FLAT = "Bar color on flat";
    private final static String BAR_BORDER_COLOR_ON_UP = "Bar border color on up";
    private final static String BAR_BORDER_COLOR_ON_DOWN = "Bar border color on down";


    private ColorPicker highLowLineColorPicker = new ColorPicker();
    private ColorPicker upBorderColorPicker = new ColorPicker();
    private ColorPicker upColorPicker = new ColorPicker();
    private ColorPicker downBorderColorPicker = new ColorPicker();
    private ColorPicker downColorPicker = new ColorPicker();
    private ColorPicker flatColorPicker = new ColorPicker();

    /**
     * Border width runs 0 to 10 starting at 0, and high-low width 1 to 100 starting at 15; init
     * overwrites both starting values with the study's.
     */
    private Spinner<Integer> barStrokeWidthField = new Spinner<>(0, 10, 0);
    private Spinner<Integer> highLowBarWidthField = new Spinner<>(1, 100, 15);

    private CandleStickStudy study;

    public CandleStickConfigPanel(final CandleStickStudy study)
    {
        super(study);
        this.study = study;
        init();
    }

    /**
     * Rows 0 to 7 hold the two widths, the high-low line color, the three fill colors and then the
     * two border colors; column 2 is used only by the percent label in row 1.
     */
    private void init()
    {
        barStrokeWidthField.setEditable(true);
        barStrokeWidthField.getValueFactory().setValue(study.barStrokeWidthProperty().get());

        highLowBarWidthField.setEditable(true);
        highLowBarWidthField.getValueFactory().setValue(study.highLowBarWidthProperty().get());

        highLowLineColorPicker.setValue(study.highLowLineColorProperty().get());
        upBorderColorPicker.setValue(study.upBorderColorProperty().get());
        upColorPicker.setValue(study.upColorProperty().get());
        downBorderColorPicker.setValue(study.downBorderColorProperty().get());
        downColorPicker.setValue(study.downColorProperty().get());
        flatColorPicker.setValue(study.flatColorProperty().get());

        final GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("rentazo-dialog");

        gridPane.add(new Label(BAR_BORDER_WIDTH), 0, 0);
        gridPane.add(barStrokeWidthField, 1, 0);

        gridPane.add(new Label(HIGH_LOW_BAR_WIDTH), 0, 1);
        gridPane.add(highLowBarWidthField, 1, 1);
        gridPane.add(new Label(PER_OF_TOTAL_BAR_WIDTH), 2, 1);

        gridPane.add(new Label(HIGH_LOW_LINE_COLOR), 0, 2);
        gridPane.add(highLowLineColorPicker, 1, 2);

        gridPane.add(new Label(BAR_COLOR_ON_UP), 0, 3);
        gridPane.add(upColorPicker, 1, 3);

        gridPane.add(new Label(BAR_COLOR_ON_DOWN), 0, 4);
        gridPane.add(downColorPicker, 1, 4);

        gridPane.add(new Label(BAR_COLOR_ON_FLAT), 0, 5);
        gridPane.add(flatColorPicker, 1, 5);

        gridPane.add(new Label(BAR_BORDER_COLOR_ON_UP), 0, 6);
        gridPane.add(upBorderColorPicker, 1, 6);

        gridPane.add(new Label(BAR_BORDER_COLOR_ON_DOWN), 0, 7);
        gridPane.add(downBorderColorPicker, 1, 7);

        setCenter(gridPane);
    }

    /**
     * Writes all eight control values back whether or not they were changed; the percent spinner's
     * whole number, such as 15, goes straight into highLowBarWidthProperty.
     */
    @Override
    public void commitSettings()
    {
        final Integer barStrokeWidth = barStrokeWidthField.getValue();
        study.barStrokeWidthProperty().set(barStrokeWidth);

        final Integer highLowBarWidthPercent = highLowBarWidthField.getValue();
        study.highLowBarWidthProperty().set(highLowBarWidthPercent);

        final Color highLowLineColor = highLowLineColorPicker.getValue();
        study.highLowLineColorProperty().set(highLowLineColor);

        final Color upColor = upColorPicker.getValue();
        study.upColorProperty().set(upColor);

        // The border colors are set here, between the up and down fill colors, which is not the
        // order the grid shows them in.
        study.upBorderColorProperty().set(upBorderColorPicker.getValue());
        study.downBorderColorProperty().set(downBorderColorPicker.getValue());

        final Color downColor = downColorPicker.getValue();
        study.downColorProperty().set(downColor);

        final Color flatColor = flatColorPicker.getValue();
        study.flatColorProperty().set(flatColor);
    }
}
