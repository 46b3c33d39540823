/*
 * Builds a grid form for editing the chart style values held in an FXChartSettings object. init
 * copies each settings property into a matching control, and binds each show/hide check box so
 * that clearing it disables the controls on its row. The reset button reloads every control from
 * FXChartSettings default constants but leaves the settings object untouched. Changes reach the
 * settings only when commitSettings is called, so callers can throw away edits simply by not
 * calling it.
 */
package com.rentazo.fa.view.chartfx;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.HPos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

/**
 * The grid has six columns: show/hide check box, row label, color, width, dash pattern and
 * opacity. Each row below the header row is one chart element, and the reset button sits on row
 * 10.
 */
public class StyleSettingsPanel extends GridPane {
    private static final String COLOR = "Color";
    private static final String WIDTH = "Width";
    private static final String SHOW_HIDE = "Show/Hide";
    private static final String HORZ_ZERO_LINE = "Horizontal Zero Line";
    private static final String VERT_GRID_LINE = "Vertical Grid Line";
    private static final String HORZ_GRID_LINE = "Horizontal Grid Line";
    private static final String ALTERNATING_COL_COLOR = "Alternating Column Color";
    private static final String ALTERNATING_ROW_COLOR = "Alternating Row Color";
    private static final String DASH_PATTERN = "Dash Pattern";
    private static final String OPACITY = "Opacity";

    /**
     * The settings object being edited. It is read once in init and written only in
     * commitSettings.
     */
    private FXChartSettings settings;

    //horizontal 0 line
    private ColorPicker horizontalZeroLineColorPicker = new ColorPicker();
    /**
     * The zero-line width allows 0 to 10, so the zero line can be given no stroke. The grid-line
     * widths below start at 1.
     */
    private Spinner<Integer> horizontalZeroLineStrokeWidthField = new Spinner<>(0,10,0);

    // Vertical GridLine
    private ColorPicker verticalGridLineColorPicker = new ColorPicker();
    private Spinner<Integer> verticalGridLineStrokeWidthField = new Spinner<>(1,10,0);
    /**
     * Opacity steps by 0.1 between 0.1 and 1.0 and starts at fully opaque.
     */
    private Spinner<Double> verticalGridLineOpacityField = new Spinner<>(0.1,1.0,1.0, 0.1);

    // Horizontal Gridline
    private ColorPicker horizontalGridLineColorPicker = new ColorPicker();
    private Spinner<Integer> horizontalGridLineStrokeWidthField = new Spinner<>(1,10,0);
    private Spinner<Double> horizontalGridLineOpacityField = new Spinner<>(0.1,1.0,1.0, 0.1);

    // Axis Row Fill
    private ColorPicker horizontalRowFillColorPicker = new ColorPicker();
    private ColorPicker verticalRowFillColorPicker = new ColorPicker();

    // Axis Font Color
    private ColorPicker axisFontColorPicker = new ColorPicker();

    private LineStrokePatternComboBox verticalGridLineStrokePatternIdComboBox = new LineStrokePatternComboBox();
    private LineStrokePatternComboBox horizontalGridLineStrokePatternIdComboBox = new LineStrokePatternComboBox();

    /**
     * Each check box drives the disabled state of its row through bindings set in init, so setting
     * it from code updates the row as well.
     */
    private CheckBox showVerticalGridLineCB = new CheckBox();
    private CheckBox showHorizontalGridLineCB = new CheckBox();
    private CheckBox showAlternatingVerticalColorCB = new CheckBox();
    private CheckBox showAlternatingHorizontalColorCB = new CheckBox();

    /**
     * The label is fixed text. Its action is set in init.
     */
    private Button resetToDefaultsButton = new Button("Reset To Default");

    /**
     * init runs straight away and reads every settings property, so the settings passed in must
     * already hold values.
     */
    public StyleSettingsPanel(FXChartSettings settings) {
        this.settings = settings;
        init();
    }

    private void init() {
        resetToDefaultsButton.setOnAction(new ResetToDefaultsAction());

        // The two dash pattern boxes are also set again inside their grid-line blocks further
        // down.
        verticalGridLineStrokePatternIdComboBox.setValue(settings.verticalGridLineStrokePatternIdProperty().get());
        horizontalGridLineStrokePatternIdComboBox.setValue(settings.horizontalGridLineStrokePatternIdProperty().get());

        // Adds a CSS style class so a stylesheet can style this panel along with other dialogs.
        getStyleClass().add("rentazo-dialog");

        // Horizontal Zero Line
        horizontalZeroLineColorPicker.setValue(settings.horizontalZeroLineColorProperty().get());
        // The spinner value is set through its value factory, because Spinner has no setValue of
        // its own.
        horizontalZeroLineStrokeWidthField.getValueFactory().setValue(settings.horizontalZeroLineStrokeWidthProperty().get());

        // Vertical GridLine
        showVerticalGridLineCB.setSelected(settings.showVerticalGridLineProperty().get());
        verticalGridLineColorPicker.setValue(settings.verticalGridLineColorProperty().get());
        verticalGridLineStrokeWidthField.getValueFactory().setValue(settings.verticalGridLineStrokeWidthProperty().get());
        verticalGridLineStrokePatternIdComboBox.setValue(settings.verticalGridLineStrokePatternIdProperty().get());
        verticalGridLineOpacityField.getValueFactory().setValue(settings.verticalGridLineOpacityProperty().get());

        // Clearing the vertical show box disables that row's color, width and dash pattern
        // controls. The binding follows every later change to the box, including the one made by
        // resetToDefaults.
        verticalGridLineColorPicker.disableProperty().bind(Bindings.not(showVerticalGridLineCB.selectedProperty()));
        verticalGridLineStrokeWidthField.disableProperty().bind(Bindings.not(showVerticalGridLineCB.selectedProperty()));
        verticalGridLineStrokePatternIdComboBox.disableProperty().bind(Bindings.not(showVerticalGridLineCB.selectedProperty()));

        // Horizontal Gridline
        showHorizontalGridLineCB.setSelected(settings.showHorizontalGridLineProperty().get());
        horizontalGridLineColorPicker.setValue(settings.horizontalGridLineColorProperty().get());
        horizontalGridLineStrokeWidthField.getValueFactory().setValue(settings.horizontalGridLineStrokeWidthProperty().get());
        horizontalGridLineStrokePatternIdComboBox.setValue(settings.horizontalGridLineStrokePatternIdProperty().get());
        horizontalGridLineOpacityField.getValueFactory().setValue(settings.horizontalGridLineOpacityProperty().get());

        horizontalGridLineColorPicker.disableProperty().bind(Bindings.not(showHorizontalGridLineCB.selectedProperty()));
        horizontalGridLineStrokeWidthField.disableProperty().bind(Bindings.not(showHorizontalGridLineCB.selectedProperty()));
        horizontalGridLineStrokePatternIdComboBox.disableProperty().bind(Bindings.not(showHorizontalGridLineCB.selectedProperty()));

        // Horizontal Row Fill
        showAlternatingHorizontalColorCB.setSelected(settings.showAlternatingRowColorProperty().get());
        horizontalRowFillColorPicker.setValue(settings.alternatingRowColorProperty().get());
        // The row-fill pickers are tied to their own show boxes, so a fill color can only be
        // edited while its fill is switched on.
        horizontalRowFillColorPicker.disableProperty().bind(Bindings.not(showAlternatingHorizontalColorCB.selectedProperty()));

        // Vertical Row Fill
        showAlternatingVerticalColorCB.setSelected(settings.showAlternatingColumnColorProperty().get());
        verticalRowFillColorPicker.setValue(settings.alternatingColumnColorProperty().get());
        verticalRowFillColorPicker.disableProperty().bind(Bindings.not(showAlternatingVerticalColorCB.selectedProperty()));

        // Axis Font
        axisFontColorPicker.setValue(settings.xAxisFontColorProperty().get());

        // Centers the check boxes inside column 0.
        GridPane.setHalignment(showVerticalGridLineCB, HPos.CENTER);
        GridPane.setHalignment(showHorizontalGridLineCB, HPos.CENTER);
        GridPane.setHalignment(showAlternatingVerticalColorCB, HPos.CENTER);
        GridPane.setHalignment(showAlternatingHorizontalColorCB, HPos.CENTER);

        // Row 0 is the header row. Column 1 has no heading because it holds the row labels.
        add(new Label(SHOW_HIDE), 0, 0);
        add(new Label(COLOR), 2, 0);
        add(new Label(WIDTH), 3, 0);
        add(new Label(DASH_PATTERN),4,0);
        add(new Label(OPACITY),5,0);

        // The zero-line row has no show/hide box and no pattern or opacity control, so it only
        // fills columns 1 to 3.
        add(new Label(HORZ_ZERO_LINE), 1, 1);
        add(horizontalZeroLineColorPicker, 2, 1);
        add(horizontalZeroLineStrokeWidthField, 3, 1);

        add(showVerticalGridLineCB, 0, 2);
        add(new Label(VERT_GRID_LINE), 1, 2);
        add(verticalGridLineColorPicker, 2, 2);
        add(verticalGridLineStrokeWidthField, 3, 2);
        add(verticalGridLineStrokePatternIdComboBox, 4, 2);
        add(verticalGridLineOpacityField, 5, 2);

        add(showHorizontalGridLineCB, 0, 3);
        add(new Label(HORZ_GRID_LINE), 1, 3);
        add(horizontalGridLineColorPicker, 2, 3);
        add(horizontalGridLineStrokeWidthField, 3, 3);
        add(horizontalGridLineStrokePatternIdComboBox, 4, 3);
        add(horizontalGridLineOpacityField, 5, 3);

        add(showAlternatingVerticalColorCB, 0, 4);
        add(new Label(ALTERNATING_COL_COLOR), 1, 4);
        add(verticalRowFillColorPicker, 2, 4);

        add(showAlternatingHorizontalColorCB, 0, 5);
        add(new Label(ALTERNATING_ROW_COLOR), 1, 5);
        add(horizontalRowFillColorPicker, 2, 5);

        add(new Label("Axis font color"), 1, 6);
        add(axisFontColorPicker, 2, 6);

        // Spans columns 0 and 1. Rows 7 to 9 are empty, so the button sits apart from the settings
        // rows.
        add(resetToDefaultsButton, 0, 10, 2, 1);
    }

    /**
     * Sets the controls only. The settings object keeps its old values until commitSettings runs.
     * The check boxes are set first in each block, so the disable bindings match before the other
     * controls change.
     */
    private void resetToDefaults(){
        horizontalZeroLineColorPicker.setValue(FXChartSettings.DEFAULT_HORIZONTAL_ZERO_LINE_COLOR);
        // Unlike the other rows, the zero-line width is reset to the literal 1 and not to a named
        // default.
        horizontalZeroLineStrokeWidthField.getValueFactory().setValue(1);

        showVerticalGridLineCB.setSelected(FXChartSettings.DEFAULT_VERTICAL_GRIDLINE_SHOW);
        verticalGridLineColorPicker.setValue(FXChartSettings.DEFAULT_VERTICAL_GRIDLINE_COLOR);
        verticalGridLineStrokeWidthField.getValueFactory().setValue(FXChartSettings.DEFAULT_VERTICAL_GRIDLINE_STROKE_WIDTH);
        verticalGridLineStrokePatternIdComboBox.setValue(FXChartSettings.DEFAULT_VERTICAL_GRIDLINE_PATTERN);
        verticalGridLineOpacityField.getValueFactory().setValue(FXChartSettings.DEFAULT_VERTICAL_GRIDLINE_OPACITY);

        showHorizontalGridLineCB.setSelected(FXChartSettings.DEFAULT_HORIZONTAL_GRIDLINE_SHOW);
        horizontalGridLineColorPicker.setValue(FXChartSettings.DEFAULT_HORIZONTAL_GRIDLINE_COLOR);
        horizontalGridLineStrokeWidthField.getValueFactory().setValue(FXChartSettings.DEFAULT_VERTICAL_GRIDLINE_STROKE_WIDTH);
        horizontalGridLineStrokePatternIdComboBox.setValue(FXChartSettings.DEFAULT_HORIZONTAL_GRIDLINE_PATTERN);
        horizontalGridLineOpacityField.getValueFactory().setValue(FXChartSettings.DEFAULT_HORIZONTAL_GRIDLINE_OPACITY);

        showAlternatingHorizontalColorCB.setSelected(FXChartSettings.DEFAULT_ALTERNATE_ROW_COLOR_SHOW);
        horizontalRowFillColorPicker.setValue(FXChartSettings.DEFAULT_ALTERNATE_ROW_COLOR);

        showAlternatingVerticalColorCB.setSelected(FXChartSettings.DEFAULT_ALTERNATE_COLUMN_COLOR_SHOW);
        verticalRowFillColorPicker.setValue(FXChartSettings.DEFAULT_ALTERNATE_COLUMN_COLOR);

        axisFontColorPicker.setValue(FXChartSettings.DEFAULT_X_AXIS_TEXT_COLOR);
    }

    /**
     * Wired to the reset button in init.
     */
    class ResetToDefaultsAction implements EventHandler<ActionEvent> {
        @Override
        public void handle(ActionEvent event) {
            resetToDefaults();
        }
    }

    /**
     * Clears the alternating column color picker to null. After a commit, the settings then hold a
     * null alternating column color.
     */
    class ClearAlternatingVerticalColor implements EventHandler<ActionEvent> {
        @Override
        public void handle(ActionEvent event) {
            verticalRowFillColorPicker.setValue(null);
        }
    }
    /**
     * Same as the column version, but for the alternating row color picker.
     */
    class ClearAlternatingHorizontalColor implements EventHandler<ActionEvent> {
        @Override
        public void handle(ActionEvent event) {
            horizontalRowFillColorPicker.setValue(null);
        }
    }

    /**
     * Copies every control value into the settings. Disabled controls are copied as well, so a
     * hidden grid line keeps its edited color and width.
     */
    public void commitSettings(){
        settings.horizontalZeroLineColorProperty().set(horizontalZeroLineColorPicker.getValue());
        settings.horizontalZeroLineStrokeWidthProperty().set(horizontalZeroLineStrokeWidthField.getValue());

        settings.showVerticalGridLineProperty().set(showVerticalGridLineCB.isSelected());
        settings.verticalGridLineColorProperty().set(verticalGridLineColorPicker.getValue());
        settings.verticalGridLineStrokeWidthProperty().set(verticalGridLineStrokeWidthField.getValue());
        settings.verticalGridLineStrokePatternIdProperty().set(verticalGridLineStrokePatternIdComboBox.getValue());
        // The opacity spinner holds a Double and is written directly to the opacity property.
        settings.verticalGridLineOpacityProperty().set(verticalGridLineOpacityField.getValue());

        settings.showHorizontalGridLineProperty().set(showHorizontalGridLineCB.isSelected());
        settings.horizontalGridLineColorProperty().set(horizontalGridLineColorPicker.getValue());
        settings.horizontalGridLineStrokeWidthProperty().set(horizontalGridLineStrokeWidthField.getValue());
        settings.horizontalGridLineStrokePatternIdProperty().set(horizontalGridLineStrokePatternIdComboBox.getValue());
        settings.horizontalGridLineOpacityProperty().set(horizontalGridLineOpacityField.getValue());

        settings.showAlternatingRowColorProperty().set(showAlternatingHorizontalColorCB.isSelected());
        settings.alternatingRowColorProperty().set(horizontalRowFillColorPicker.getValue());

        settings.showAlternatingColumnColorProperty().set(showAlternatingVerticalColorCB.isSelected());
        settings.alternatingColumnColorProperty().set(verticalRowFillColorPicker.getValue());

        settings.yAxisFontColorProperty().set(axisFontColorPicker.getValue());
        // The shared axis font color goes to both the y and x axis properties.
        settings.xAxisFontColorProperty().set(axisFontColorPicker.getValue());
    }

}
