/*
 * Swing panel embedding a JavaFX row with an "Order ID" label and a combo box of order series from
 * the controller. Choosing a series replaces the controller's selected-order list with just that
 * series, and clearing the choice empties the list. The scene is built in a runLater task, so
 * comboBox stays null until the FX thread runs it.
 */
package com.rentazo.fa.view.pvbchart;

import java.util.Arrays;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.chart.XYChart;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

public class FXComboBoxPanel extends JFXPanel
{

    private ComboBox<XYChart.Series<String, Number>> comboBox;
    private PVBChartController controller;

    public FXComboBoxPanel(PVBChartController controller)
    {
        // Stored before init because the change listener reads this field, not the init parameter.
        this.controller = controller;
        init(controller);
    }

    private void init(PVBChartController controller)
    {
        Platform.runLater(() ->
        {
            HBox pane = new HBox(5);
            pane.setPadding(new Insets(0, 0, 0, 10));
            pane.setAlignment(Pos.CENTER);
            // The combo box uses the controller's list as its items, so series added there show up
            // as choices.
            comboBox = new ComboBox<XYChart.Series<String, Number>>(controller.comboBoxList());
            comboBox.valueProperty().addListener(new OrderIdChangeListener());

            comboBox.setConverter(new OrderSeriesStringConverter());
            comboBox.setPrefWidth(200);

            pane.getChildren().add(new Label("Order ID"));
            pane.getChildren().add(comboBox);
            Scene scene = new Scene(pane);
            setScene(scene);
        });
    }

    class OrderIdChangeListener implements ChangeListener<XYChart.Series<String, Number>>
    {
        @Override
        public void changed(ObservableValue<? extends XYChart.Series<String, Number>> observable, XYChart.Series<String, Number> oldValue,
                XYChart.Series<String, Number> newValue)
        {
            if (newValue != null)
            {
                // setAll swaps the list contents in one change, keeping at most one selected
                // order.
                Platform.runLater(() -> controller.getSelectedOrderIds().setAll(Arrays.asList(newValue)));
            }
            else
            {
                // clear selected items
                Platform.runLater(() -> controller.getSelectedOrderIds().clear());
            }
        }
    }

    class OrderSeriesStringConverter extends StringConverter<XYChart.Series<String, Number>>
    {
        @Override
        public String toString(XYChart.Series<String, Number> series)
        {
            // A null series, as when nothing is chosen, shows as empty text.
            return series != null ? series.getName() : "";
        }

        @Override
        public XYChart.Series<String, Number> fromString(String string)
        {
            // No text maps back to a series; the combo box is not made editable here.
            return null;
        }
    }
}
