/*
 * Builds a JavaFX settings form for the PVB chart whose controls are seeded from the controller's
 * properties and master benchmark list, and whose choices go back to the controller only when
 * commit is called. Listeners on the controls keep at least one slippage type and at least one
 * benchmark checked, and keep the y-axis caption in step with the chosen calculation. checkValues
 * only tests the two thresholds and shows an error dialog. commit writes every setting with no
 * such test. Benchmark changes reach the shared master list through Platform.runLater, so they
 * land after commit returns.
 */
package com.rentazo.fa.view.pvbchart;

import javafx.application.Platform;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Lays controls out in a four-column grid where only the last column grows, so spanning rows and
 * the calculation check box take any extra width.
 */
public class GeneralSettingsPanel extends GridPane {
    private static final String REALIZED_STR = "Realized";
    private static final String UNREALSIZED_STR = "Unrealized";
    private static final String CALCULATION_STR = "Calulation";
    private static final String SLIPPAGE_TYPE_STR = "Slippage Type";
    private static final String BENCHMARK_STR = "Benchmark";
    private static final String THRESHOLD_STR = "Threshold";
    private static final String MAX_STR = "Upper Threshold";
    private static final String MIN_STR = "Lower Threshold";

    private Label calulationLabel = new Label(CALCULATION_STR);
    private Label slippageTypeLabel = new Label(SLIPPAGE_TYPE_STR);
    private Label benchmarkLabel = new Label(BENCHMARK_STR);
    private Label thresholdLabel = new Label(THRESHOLD_STR);
    private Label maxThresholdLabel = new Label(MAX_STR);
    private Label minThresholdLabel = new Label(MIN_STR);

    /**
     * Text source for showCalculationNameCB through a binding. It is set once in initFX and then
     * by CalculationSelectionListener, so the caption follows the combo before anything is
     * committed.
     */
    private SimpleStringProperty calcTextProperty = new SimpleStringProperty();

    private CheckBox showCalculationNameCB = new CheckBox();

    private ComboBox<Calculation> calculationCombo = new ComboBox<>();

    private CheckBox realizedCheckBox = new CheckBox(REALIZED_STR);
    private CheckBox unRealizedCheckBox = new CheckBox(UNREALSIZED_STR);

    private CheckBox pcloseCheckBox = new CheckBox(Benchmark.PCLOSE.getTitle());
    private CheckBox openCheckBox = new CheckBox(Benchmark.OPEN.getTitle());
    private CheckBox arrivalCheckBox = new CheckBox(Benchmark.ARRIVAL.getTitle());
    private CheckBox vwapTermCheckBox = new CheckBox(Benchmark.VWAP_TERM.getTitle());
    private CheckBox lastTermCheckBox = new CheckBox(Benchmark.LAST_TERM.getTitle());
    private CheckBox vwapCheckBox = new CheckBox(Benchmark.VWAP.getTitle());
    private CheckBox lastCheckBox = new CheckBox(Benchmark.LAST.getTitle());

    private DoubleSpinner minThresholdField = new DoubleSpinner(-999999999999D, Double.MAX_VALUE, 0D, 0.1);
    /**
     * Both spinners are built with identical arguments, so they share range, start value and step.
     * The controller's stored values replace the start value in initFX.
     */
    private DoubleSpinner maxThresholdField = new DoubleSpinner(-999999999999D, Double.MAX_VALUE, 0D, 0.1);

    private CheckBox thresholdEnabledCheckBox = new CheckBox("Enable threshold filtering");
    private Label thresholdMessage = new Label(
            "Orders that have one or more benchmark values outside of the threshold range will appear on the chart");

    /**
     * Each listener instance is shared by every check box it watches, which works because each one
     * checks the current state of all its boxes rather than the value that changed.
     */
    private SlippageSelectionListener slippageSelectionListener = new SlippageSelectionListener();
    private BenchmarkSelectionListener benchmarkSelectionListener = new BenchmarkSelectionListener();
    private CalculationSelectionListener calculationSelectionListener = new CalculationSelectionListener();

    /**
     * Read during construction for every initial value and written by commit. It must be fully set
     * up before the panel is created.
     */
    private PVBChartController controller;

    public GeneralSettingsPanel(PVBChartController controller) {
        this.controller = controller;

        initFX();
    }

    private void initFX() {
        getStyleClass().add("rentazo-dialog");

        ColumnConstraints firstColumn = new ColumnConstraints();
        ColumnConstraints secondColumn = new ColumnConstraints();
        ColumnConstraints thirdColumn = new ColumnConstraints();

        ColumnConstraints fourthColumn = new ColumnConstraints();
        // The fourth column absorbs all horizontal growth. The first three keep their preferred
        // widths.
        fourthColumn.setHgrow(Priority.ALWAYS);
        fourthColumn.setFillWidth(true);

        getColumnConstraints().addAll(firstColumn, secondColumn, thirdColumn, fourthColumn);

        // Keeps the label's own family and size and changes only the weight, so the headings match
        // the default text size.
        Font font = Font.font(calulationLabel.getFont().getFamily(), FontWeight.BOLD, calulationLabel.getFont()
                .getSize());
        calulationLabel.setFont(font);
        slippageTypeLabel.setFont(font);
        benchmarkLabel.setFont(font);
        thresholdLabel.setFont(font);
        minThresholdLabel.setFont(font);
        maxThresholdLabel.setFont(font);

        ObservableList<Benchmark> selectedBenchmarks = controller.masterBenchmarkList();
        pcloseCheckBox.setSelected(selectedBenchmarks.contains(Benchmark.PCLOSE));
        openCheckBox.setSelected(selectedBenchmarks.contains(Benchmark.OPEN));
        arrivalCheckBox.setSelected(selectedBenchmarks.contains(Benchmark.ARRIVAL));
        vwapTermCheckBox.setSelected(selectedBenchmarks.contains(Benchmark.VWAP_TERM));
        lastTermCheckBox.setSelected(selectedBenchmarks.contains(Benchmark.LAST_TERM));
        vwapCheckBox.setSelected(selectedBenchmarks.contains(Benchmark.VWAP));
        lastCheckBox.setSelected(selectedBenchmarks.contains(Benchmark.LAST));

        // Both states are set before the listener is attached. If the controller has both off, the
        // panel opens with both unchecked, and the at-least-one rule applies only from the next
        // toggle.
        realizedCheckBox.setSelected(controller.showRealizedProperty().get());
        unRealizedCheckBox.setSelected(controller.showUnRealizedProperty().get());

        realizedCheckBox.selectedProperty().addListener(slippageSelectionListener);
        unRealizedCheckBox.selectedProperty().addListener(slippageSelectionListener);

        calculationCombo.setCellFactory(new CalculationCellFactory());
        calculationCombo.setMaxWidth(Double.MAX_VALUE);
        calculationCombo.setItems(controller.getAllCalculations());
        // Selection happens before the listener is attached, so the caption for the first value is
        // set by hand on the next lines instead of by the listener.
        calculationCombo.getSelectionModel().select(controller.calculationProperty().get());
        calculationCombo.getSelectionModel().selectedItemProperty().addListener(calculationSelectionListener);
        // Calls getTitle on the controller's calculation with no null check. The listener, by
        // contrast, has a fallback caption for null.
        calcTextProperty.set("Show \"" + controller.calculationProperty().get().getTitle() + "\" on the y-axis");

        maxThresholdField.setEditable(true);
        maxThresholdField.setMaxWidth(Double.MAX_VALUE);
        maxThresholdField.getValueFactory().setValue(controller.maxThresholdProperty().get());

        minThresholdField.setEditable(true);
        minThresholdField.setMaxWidth(Double.MAX_VALUE);
        minThresholdField.getValueFactory().setValue(controller.minThresholdProperty().get());

        thresholdEnabledCheckBox.setSelected(controller.thresholdEnabledProperty().get());

        pcloseCheckBox.selectedProperty().set(controller.masterBenchmarkList().contains(Benchmark.PCLOSE));
        openCheckBox.selectedProperty().set(controller.masterBenchmarkList().contains(Benchmark.OPEN));
        arrivalCheckBox.selectedProperty().set(controller.masterBenchmarkList().contains(Benchmark.ARRIVAL));
        vwapTermCheckBox.selectedProperty().set(controller.masterBenchmarkList().contains(Benchmark.VWAP_TERM));
        lastTermCheckBox.selectedProperty().set(controller.masterBenchmarkList().contains(Benchmark.LAST_TERM));
        vwapCheckBox.selectedProperty().set(controller.masterBenchmarkList().contains(Benchmark.VWAP));
        lastCheckBox.selectedProperty().set(controller.masterBenchmarkList().contains(Benchmark.LAST));

        // Listeners are attached only after seeding. An empty master list therefore opens with all
        // seven unchecked, and PCLOSE is forced on only when the user next changes a benchmark
        // box.
        pcloseCheckBox.selectedProperty().addListener(benchmarkSelectionListener);
        openCheckBox.selectedProperty().addListener(benchmarkSelectionListener);
        arrivalCheckBox.selectedProperty().addListener(benchmarkSelectionListener);
        vwapTermCheckBox.selectedProperty().addListener(benchmarkSelectionListener);
        lastTermCheckBox.selectedProperty().addListener(benchmarkSelectionListener);
        vwapCheckBox.selectedProperty().addListener(benchmarkSelectionListener);
        lastCheckBox.selectedProperty().addListener(benchmarkSelectionListener);

        showCalculationNameCB.setSelected(controller.showCalculationLabelProperty().get());
        // Once bound, the check box text cannot be set directly. JavaFX rejects set on a bound
        // property, so caption changes must go through calcTextProperty.
        showCalculationNameCB.textProperty().bind(calcTextProperty);

        add(calulationLabel, 0, 0);
        add(calculationCombo, 1, 0);
        // Spans columns 2 and 3 of row 0, reaching the growing column so long calculation titles
        // have room.
        add(showCalculationNameCB, 2, 0, 2, 1);

        add(slippageTypeLabel, 0, 3);
        add(realizedCheckBox, 1, 3);
        add(unRealizedCheckBox, 1, 4);

        add(benchmarkLabel, 0, 6);
        add(pcloseCheckBox, 1, 6);
        add(openCheckBox, 2, 6);
        add(arrivalCheckBox, 3, 6);

        add(vwapTermCheckBox, 1, 7);
        add(lastTermCheckBox, 2, 7);
        add(vwapCheckBox, 3, 7);

        add(lastCheckBox, 1, 8);

        // An empty label placed in row 9 separates the benchmark block from the threshold block.
        add(new Label(), 0, 9);
        // The threshold check box and its message span all four columns so the long message is not
        // squeezed into the first column.
        add(thresholdEnabledCheckBox, 0, 10, 4, 1);
        add(thresholdMessage, 0, 11, 4, 1);

        add(maxThresholdLabel, 0, 12);
        add(maxThresholdField, 1, 12);
        add(minThresholdLabel, 0, 13);
        add(minThresholdField, 1, 13);
    }

    /**
     * Copies every control into the matching controller property, one after another. The benchmark
     * updates are only queued, so listeners on the other controller properties run before the
     * master list changes.
     */
    public void commit() {
        controller.showCalculationLabelProperty().set(showCalculationNameCB.isSelected());

        boolean isPClose = pcloseCheckBox.selectedProperty().get();
        setBenchmarkState(Benchmark.PCLOSE, isPClose);
        boolean isOpen = openCheckBox.selectedProperty().get();
        setBenchmarkState(Benchmark.OPEN, isOpen);
        boolean isArrival = arrivalCheckBox.selectedProperty().get();
        setBenchmarkState(Benchmark.ARRIVAL, isArrival);
        boolean isVWAPTerm = vwapTermCheckBox.selectedProperty().get();
        setBenchmarkState(Benchmark.VWAP_TERM, isVWAPTerm);
        boolean isLastTerm = lastTermCheckBox.selectedProperty().get();
        setBenchmarkState(Benchmark.LAST_TERM, isLastTerm);
        boolean isVWAP = vwapCheckBox.selectedProperty().get();
        setBenchmarkState(Benchmark.VWAP, isVWAP);
        boolean isLast = lastCheckBox.selectedProperty().get();
        setBenchmarkState(Benchmark.LAST, isLast);

        controller.showRealizedProperty().set(realizedCheckBox.isSelected());
        controller.showUnRealizedProperty().set(unRealizedCheckBox.isSelected());

        // Passes on whatever the combo holds, including null if nothing is selected.
        Calculation calculation = calculationCombo.getSelectionModel().getSelectedItem();
        controller.calculationProperty().set(calculation);

        // Writes both thresholds as they stand. Calling checkValues beforehand is the only place
        // max is compared with min.
        controller.minThresholdProperty().set(minThresholdField.getValue());
        controller.maxThresholdProperty().set(maxThresholdField.getValue());

        controller.thresholdEnabledProperty().set(thresholdEnabledCheckBox.isSelected());
    }

    /**
     * Returns false only when the upper threshold is strictly below the lower. Equal values pass,
     * so min 5 with max 5 is valid, while min 5 with max 3 fails. The dialog is queued on the
     * Swing event thread, so this returns before the dialog appears.
     */
    public boolean checkValues() {
        boolean valid = true;

        double min = minThresholdField.getValue();
        double max = maxThresholdField.getValue();

        if(max < min) {
            // A null parent makes JOptionPane use its default frame, so the dialog is not tied to
            // any window.
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, "The upper threshold must be greater than or\nequal to the lower threshold", "Threshold Error",  JOptionPane.ERROR_MESSAGE));
            valid = false;
        }

        return valid;
    }

    // The master benchmark list is updated on the FX application thread.
    private void setBenchmarkState(Benchmark benchmark, boolean isSelected) {
        // The selected flag is captured when this is called. The list is read only when the
        // runnable runs, so it sees changes made by earlier queued calls.
        Platform.runLater(() -> {
            ObservableList<Benchmark> list = controller.masterBenchmarkList();
            if(isSelected) {
                // The contains check keeps each benchmark in the list at most once, however often
                // commit runs.
                if(!list.contains(benchmark)) {
                    list.add(benchmark);
                }
            } else {
                // Removing a benchmark that is not in the list leaves the list unchanged.
                list.remove(benchmark);
            }
        });
    }

    /**
     * Updates only the caption. The controller's calculation changes in commit, not here.
     */
    private class CalculationSelectionListener implements ChangeListener<Calculation> {
        @Override
        public void changed(ObservableValue<? extends Calculation> observable, Calculation oldValue, Calculation newValue) {
            // A null selection, such as after the combo's selection is cleared, gets a generic
            // caption instead of a title.
            if(newValue != null) {
                calcTextProperty.set("Show \"" + newValue.getTitle() + "\" on the y-axis");
            } else {
                calcTextProperty.set("Show name on the y-axis");
            }
        }
    }

    /**
     * Runs on any change to either slippage box. If both end up unchecked, realized is re-checked.
     * So unchecking realized while unrealized is already off leaves realized checked, after a
     * nested change event that finds one box selected and does nothing.
     */
    private class SlippageSelectionListener implements ChangeListener<Boolean> {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            if(!realizedCheckBox.isSelected() && !unRealizedCheckBox.isSelected()) {
                realizedCheckBox.setSelected(true);
            }
        }
    }

    /**
     * Checks all seven benchmark boxes after any change. Only when every one is off is PCLOSE
     * turned back on, so unchecking the last selected box, even PCLOSE itself, ends with PCLOSE
     * checked.
     */
    private class BenchmarkSelectionListener implements ChangeListener<Boolean> {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
            boolean isPClose = pcloseCheckBox.selectedProperty().get();
            boolean isOpen = openCheckBox.selectedProperty().get();
            boolean isArrival = arrivalCheckBox.selectedProperty().get();
            boolean isVWAPTerm = vwapTermCheckBox.selectedProperty().get();
            boolean isLastTerm = lastTermCheckBox.selectedProperty().get();
            boolean isVWAP = vwapCheckBox.selectedProperty().get();
            boolean isLast = lastCheckBox.selectedProperty().get();
            if(!isPClose && !isOpen && !isArrival && !isVWAPTerm && !isLastTerm && !isVWAP && !isLast) {
                pcloseCheckBox.setSelected(true);
            }
        }
    }
}
