/*
 * Builds a slider control over three list items, LOW, MEDIUM and HIGH, starting at LOW, and moves
 * the slider to position 2. It then checks that clearing the slider by a state rule still
 * remembers HIGH as its last non-null value. All of it runs on the event thread.
 */
package com.rentazo.fa.view.oe.algo.fixatdl.comp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ControlSliderT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.layout.ListItemT;

/**
 * Slider control of a FIXatdl algo ticket.
 */
class FixatdlSliderTest {

    @Test
    void aStateRuleNullAfterAMoveRemembersTheUsersChoice() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ControlSliderT control = new ControlSliderT();
            for (String id : new String[] {"LOW", "MEDIUM", "HIGH"}) {
                ListItemT item = new ListItemT();
                item.setEnumID(id);
                item.setUiRep(id);
                control.getListItems().add(item);
            }
            control.setInitValue("LOW");
            FXCompSlider slider = new FXCompSlider(control);
            ((JSlider) slider.getFieldComponent()).setValue(2);

            // The assert expects position 2 to map to the third item added, HIGH, counting from 0.
            slider.setStateRuleNullValue();

            assertEquals("HIGH", slider.getLastNotNullControlValue());
        });
    }
}
