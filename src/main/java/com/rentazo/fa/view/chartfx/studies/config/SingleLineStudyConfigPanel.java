/*
 * Builds a JavaFX form for a single-line study with three rows: line color, stroke width and
 * market-data field. Each control starts from the study's current property value, and the chosen
 * values are written back to the study's properties only when commitSettings is called. Until
 * then, edits stay in the controls, and the study is left unchanged.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.view.chartfx.studies.SingleLineStudy;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

/**
 * ConfigurationPanel companion for the SingleLineStudy. Provides
 * controls for customizing the way the study is rendered.
 */
public class SingleLineStudyConfigPanel extends BaseConfigurationPanel
{
    private ColorPicker colorPicker = new ColorPicker();
    private SingleLineStudy study;
    /**
     * Spinner bounds are 1 to 10 with a starting value of 1, which init then replaces with the
     * study's current width.
     */
    private Spinner<Integer> strokeWidthField = new Spinner<>(1, 10, 1);
    private ComboBox<Integer> fieldIdComboBox = new ComboBox<>(MarketDataFields.ALL_FIELDS);

    public SingleLineStudyConfigPanel(SingleLineStudy study)
    {
        super(study);
        // Assigned before init because init reads every initial control value from this study.
        this.study = study;
        init();
    }

    @Override
    public void commitSettings()
    {
        Color color = colorPicker.getValue();
        study.colorProperty()
                .set(color);

        Integer strokeWidth = strokeWidthField.getValue();
        study.strokeWidthProperty()
                .set(strokeWidth);

        Integer fieldId = fieldIdComboBox.getValue();
        study.fieldIdProperty()
                .set(fieldId);
    }

    private void init()
    {
        // Lets the user type a width as well as stepping it with the arrows.
        strokeWidthField.setEditable(true);
        strokeWidthField.getValueFactory()
                .setValue(study.strokeWidthProperty()
                        .get());

        // The popup list uses FieldIdCellFactory, and the closed box uses a FieldIdListCell, so
        // both views show field ids through these cells rather than the ComboBox default.
        fieldIdComboBox.setCellFactory(new FieldIdCellFactory());

        fieldIdComboBox.setValue(study.fieldIdProperty()
                .get());
        fieldIdComboBox.setButtonCell(new FieldIdListCell());

        colorPicker.setValue(study.colorProperty()
                .get());

        // Labels take a quarter of the grid width and controls the rest, with labels in column 0
        // and controls in column 1 of each row.
        ColumnConstraints labelColumn = new ColumnConstraints();
        labelColumn.setPercentWidth(25.0);
        ColumnConstraints valueColumn = new ColumnConstraints();
        valueColumn.setPercentWidth(75.0);

        GridPane gridPane = new GridPane();
        gridPane.getStyleClass().add("rentazo-dialog");
        gridPane.getColumnConstraints()
                .addAll(labelColumn, valueColumn);

        gridPane.add(new Label("Color"), 0, 0);
        gridPane.add(colorPicker, 1, 0);
        gridPane.add(new Label("Width"), 0, 1);
        gridPane.add(strokeWidthField, 1, 1);
        gridPane.add(new Label("Field"), 0, 2);
        gridPane.add(fieldIdComboBox, 1, 2);

        setCenter(gridPane);
    }
}
