/*
 * Backs the general settings pane by moving two settings between callers and the injected
 * controls: a show-day-buffer flag on the check box, and a time interval made of a chrono unit
 * from the combo box and a count from the spinner. initialize fills the combo box from
 * FXChartSettings.CHRONO_UNITS and adds a focus listener that commits typed spinner text when the
 * spinner loses focus.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.util.StringOut;

import java.net.URL;
import java.time.temporal.ChronoUnit;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.util.Pair;

public class GeneralSettingsPaneController implements Initializable
{

    @FXML
    CheckBox showDayBufferCheckBox;
    @FXML
    Spinner<Integer> timeUnitSpinner;
    @FXML
    ComboBox<ChronoUnit> timeUnitComboBox;

    public GeneralSettingsPaneController()
    {

    }

    public void initialize(URL location, ResourceBundle resources)
    {
        timeUnitSpinner.focusedProperty().addListener(new SizeSpinnerFocusedListener());
        timeUnitComboBox.setItems(FXChartSettings.CHRONO_UNITS);
    }

    public void setShowDayBuffer(boolean showDayBuffer)
    {
        showDayBufferCheckBox.setSelected(showDayBuffer);
    }

    public boolean showDayBuffer()
    {
        return showDayBufferCheckBox.isSelected();
    }
    
    /**
     * The spinner must already have a value factory, or setting the count throws.
     */
    public void setTimeInterval(Pair<ChronoUnit, Integer> timeInterval)
    {
        timeUnitComboBox.getSelectionModel().select(timeInterval.getKey());
        timeUnitSpinner.getValueFactory().setValue(timeInterval.getValue());
    }

    /**
     * The unit is null when no combo box item is selected.
     */
    public Pair<ChronoUnit, Integer> getTimeInterval()
    {
        return new Pair<>(timeUnitComboBox.getSelectionModel().getSelectedItem(), timeUnitSpinner.getValue());
    }


    class SizeSpinnerFocusedListener implements ChangeListener<Boolean>
    {
        @Override
        public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
        {
            // Acts only on the change from focused to unfocused.
            if (!newValue && oldValue)
            {
                String text = timeUnitSpinner.getEditor().getText();

                try
                {
                    // The value factory's converter parses the typed text. If it throws
                    // NumberFormatException, the editor text is reset to the spinner's current
                    // value.
                    Integer value = timeUnitSpinner.getValueFactory().getConverter().fromString(text);
                    // A null result leaves the spinner value unchanged.
                    if(value != null)
                    {
                        timeUnitSpinner.getValueFactory().setValue(value);
                    }
                }
                catch (NumberFormatException nfe)
                {
                    StringOut.println("[GeneralSettingsPaneController] Cannot parse error -> " + nfe.getMessage());
                    timeUnitSpinner.getEditor().setText(timeUnitSpinner.getValue().toString());
                }
            }
        }
    }
}
