/*
 * Edits a MovingAverageStudy's color, line width, input field ID, smoothing type, cycle count and
 * stroke pattern. init seeds each control from the study's properties, gives the two ID combo
 * boxes cells that show titles instead of raw integers, and lays everything out in a two-column
 * grid split 25 and 75 percent. commitSettings copies every control value back into the study, so
 * no study property changes before it is called.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.view.chartfx.LineStrokePatternComboBox;
import com.rentazo.fa.view.chartfx.studies.MovingAverageStudy;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class MovingAverageConfigPanel extends BaseConfigurationPanel
{
    private static final String COLOR = "Color";
    private static final String WIDTH = "Width";
    private static final String FIELD = "Field";
    private static final String SMOOTHING = "Smoothing";
    private static final String CYCLES = "Cycles";
    private static final String PATTERN = "Line Pattern";

    private ColorPicker colorPicker = new ColorPicker();

    private MovingAverageStudy study;

    /**
     * Cycles run 1 to 200 starting at 10, and width 1 to 10 starting at 1; init then loads the
     * study's own values.
     */
    private Spinner<Integer> cyclesField = new Spinner<>(1, 200, 10);
    private Spinner<Integer> strokeWidthField = new Spinner<>(1, 10, 1);

    /**
     * Both combo boxes take the static lists from MarketDataFields and MovingAverage as their
     * items, so every panel shares the same list objects.
     */
    private ComboBox<Integer> fieldIdComboBox = new ComboBox<>(MarketDataFields.ALL_FIELDS);
    private ComboBox<Integer> smoothingTypeComboBox = new ComboBox<>(MovingAverage.ALL_FIELDS);
    private LineStrokePatternComboBox lineStyleComboBox = new LineStrokePatternComboBox();

    public MovingAverageConfigPanel(final MovingAverageStudy study)
    {
        super(study);
        this.study = study;
        init();
    }

    private void init()
    {
        cyclesField.setEditable(true);
        cyclesField.getValueFactory().setValue(study.cyclesProperty().get());

        strokeWidthField.setEditable(true);
        strokeWidthField.getValueFactory().setValue(study.strokeWidthProperty().get());

        lineStyleComboBox.setValue(study.strokePatternIdProperty().get());

        // The cell factory covers the popup rows and setButtonCell covers the closed box, which
        // would otherwise show the selected ID as a plain integer.
        fieldIdComboBox.setCellFactory(new FieldIdCellFactory());
        // A study value missing from ALL_FIELDS still becomes the combo box value but matches no
        // row in the popup.
        fieldIdComboBox.setValue(study.fieldIdProperty().get());
        fieldIdComboBox.setButtonCell(new FieldIdListCell());

        smoothingTypeComboBox.setCellFactory(new MovingAverageCellFactory());
        smoothingTypeComboBox.setValue(study.smoothingProperty().get());
        smoothingTypeComboBox.setButtonCell(new MovingAverageListCell());

        colorPicker.setValue(study.colorProperty().get());

        strokeWidthField.getValueFactory().setValue(study.strokeWidthProperty().get());

        cyclesField.getValueFactory().setValue(study.cyclesProperty().get());

        // Percent widths give the labels a quarter of the panel width and the controls the rest,
        // whatever the label lengths.
        final ColumnConstraints labelColumn = new ColumnConstraints();
        labelColumn.setPercentWidth(25);
        final ColumnConstraints valueColumn = new ColumnConstraints();
        valueColumn.setPercentWidth(75);

        final GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("rentazo-dialog");
        gridPane.getColumnConstraints().addAll(labelColumn, valueColumn);
        gridPane.add(new Label(COLOR), 0, 0);
        gridPane.add(colorPicker, 1, 0);

        gridPane.add(new Label(WIDTH), 0, 1);
        gridPane.add(strokeWidthField, 1, 1);

        gridPane.add(new Label(FIELD), 0, 2);
        gridPane.add(fieldIdComboBox, 1, 2);
        gridPane.add(new Label(SMOOTHING), 0, 3);
        gridPane.add(smoothingTypeComboBox, 1, 3);
        gridPane.add(new Label(CYCLES), 0, 4);
        gridPane.add(cyclesField, 1, 4);
        gridPane.add(new Label(PATTERN), 0, 5);
        gridPane.add(lineStyleComboBox, 1, 5);

        setCenter(gridPane);
    }

    /**
     * Copies the six values back in the order the grid shows them, ending with the stroke pattern.
     */
    @Override
    public void commitSettings()
    {
        final Color color = colorPicker.getValue();
        study.colorProperty().set(color);

        final Integer strokeWidth = strokeWidthField.getValue();
        study.strokeWidthProperty().set(strokeWidth);

        final Integer fieldId = fieldIdComboBox.getValue();
        study.fieldIdProperty().set(fieldId);

        final Integer smoothingId = smoothingTypeComboBox.getValue();
        study.smoothingProperty().set(smoothingId);

        final Integer cycles = cyclesField.getValue();
        study.cyclesProperty().set(cycles);

        // The pattern combo box yields an Integer ID, which is stored as-is in
        // strokePatternIdProperty.
        final Integer value = lineStyleComboBox.getValue();
        study.strokePatternIdProperty().set(value);
    }
}
