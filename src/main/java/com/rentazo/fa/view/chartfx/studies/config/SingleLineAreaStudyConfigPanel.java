/*
 * Builds a form for a single-line area study with stroke colour, fill colour, stroke width and the
 * market data field to plot. The constructor creates the width spinner and the field combo box,
 * whose items come from MarketDataFields.ALL_FIELDS, then init loads each control from the study's
 * properties and lays them out in a 25/75 label and value grid. The study changes only when
 * commitSettings copies the four control values back.
 */
package com.rentazo.fa.view.chartfx.studies.config;

import com.rentazo.fa.view.chartfx.studies.SingleLineAreaStudy;

import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

public class SingleLineAreaStudyConfigPanel extends BaseConfigurationPanel {
	private ColorPicker					   strokeColorPicker = new ColorPicker();
	private ColorPicker					   fillColorPicker = new ColorPicker();
	private Spinner<Integer>               strokeWidthField        ;
	private ComboBox<Integer>              fieldIdComboBox;

	private SingleLineAreaStudy            study;


	public SingleLineAreaStudyConfigPanel(SingleLineAreaStudy study) {
		super(study);
		this.study = study;
		// Width is limited to 1 through 10 and shows 1 until init loads the study's width.
		strokeWidthField        = new Spinner<Integer>(1, 10, 1);
		fieldIdComboBox         = new ComboBox<Integer>(MarketDataFields.ALL_FIELDS);
		init();
	}

	@Override
	public void commitSettings() {
		// One local holds the stroke colour and then the fill colour; each is written to the study
		// before the variable is reused.
		Color color = strokeColorPicker.getValue();
		study.strokeColorProperty().set(color);
		color = fillColorPicker.getValue();
		study.fillColorProperty().set(color);
		Integer strokeWidth = strokeWidthField.getValue();
		study.strokeWidthProperty().set(strokeWidth);
		Integer fieldId = fieldIdComboBox.getValue();
		study.fieldIdProperty().set(fieldId);
	}

	private void init() {
		// Editable lets the user type a width as well as step it with the arrows.
		strokeWidthField.setEditable(true);
		strokeWidthField.getValueFactory().setValue(study.strokeWidthProperty().get());
		// The cell factory supplies the cells of the drop-down list, while setButtonCell supplies
		// the cell shown when the box is closed; without both, one of the two views would fall
		// back to the default cell.
		fieldIdComboBox.setCellFactory(new FieldIdCellFactory());
		fieldIdComboBox.setValue(study.fieldIdProperty().get());
		fieldIdComboBox.setButtonCell(new FieldIdListCell());
		strokeColorPicker.setValue(study.strokeColorProperty().get());
		fillColorPicker.setValue(study.fillColorProperty().get());

		ColumnConstraints labelColumn = new ColumnConstraints();
		labelColumn.setPercentWidth(25);
		ColumnConstraints valueColumn = new ColumnConstraints();
		valueColumn.setPercentWidth(75);

		// Labels take 25% and controls 75% of the grid's width; rows 0 to 3 hold line colour, fill
		// colour, width and field.
		GridPane gridPane = new GridPane();
		gridPane.getStyleClass().add("rentazo-dialog");
		gridPane.getColumnConstraints().addAll(labelColumn, valueColumn);
		gridPane.add(new Label("Line color"), 0, 0);
		gridPane.add(strokeColorPicker, 1, 0);
		gridPane.add(new Label("Fill color"), 0, 1);
		gridPane.add(fillColorPicker, 1, 1);
		gridPane.add(new Label("Width"), 0, 2);
		gridPane.add(strokeWidthField, 1, 2);
		gridPane.add(new Label("Field"), 0, 3);
		gridPane.add(fieldIdComboBox, 1, 3);
		setCenter(gridPane);
	}
}
