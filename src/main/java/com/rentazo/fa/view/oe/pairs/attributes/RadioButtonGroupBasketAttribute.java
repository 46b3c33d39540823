/*
 * Shows a basket attribute as a group of mutually exclusive radio buttons, one per label, and
 * keeps the selected button in step with the attribute's value. The constructor puts every button
 * into one ButtonGroup and starts with the first one selected. Each button's action listener calls
 * setValue with the action command, which for a JRadioButton with no explicit command is its label
 * text. setValue and setValueQuietly both select the matching button before storing the value.
 * Callers lay out the buttons one at a time through getComponent(int), because the no-argument
 * getComponent throws.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;

/**
 * Basket attribute shown as a group of radio buttons, one per label.
 */
public class RadioButtonGroupBasketAttribute extends PairsBasketAttribute {
    /**
     * Parallel to buttonLabels by index, so radioButtons[i] shows buttonLabels[i].
     */
    JRadioButton[] radioButtons;
    String[] buttonLabels;
    String[] oeValues;

    public RadioButtonGroupBasketAttribute(Integer ticketId, String name, String[] buttonLabels,
            String[] oeValues) {
        super(ticketId, name);
        // Labels and OE values are paired by index, so a length mismatch is rejected before any
        // button is built.
        if (buttonLabels.length != oeValues.length) {
            throw new IllegalArgumentException(
                    "RadioButtonGroupBasketAttribute names and oeValues must have the same number of items.");
        }
        this.buttonLabels = buttonLabels;
        this.oeValues = oeValues;
        radioButtons = new JRadioButton[buttonLabels.length];
        ButtonGroup bg = new ButtonGroup();
        for (int i = 0; i < buttonLabels.length; i++) {
            // The second argument selects only the button at index 0, which matches the
            // setValue(buttonLabels[0]) at the end of the constructor.
            radioButtons[i] = new JRadioButton(buttonLabels[i], i == 0);
            bg.add(radioButtons[i]);
            radioButtons[i].setHorizontalAlignment(SwingConstants.LEADING);
            // Spaces are removed and the text is lowercased, so an attribute "Order Type" with a
            // label "Day Only" gives the name "pairs.basket.attr.radiobutton.ordertype.dayonly".
            radioButtons[i].setName("pairs.basket.attr.radiobutton."
                    + name.toLowerCase().replace(" ", "")
                    + "."
                    + buttonLabels[i].toLowerCase().replace(" ", ""));
            radioButtons[i].addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    // Only a button that ends up selected pushes its label into the attribute
                    // value.
                    if (((JRadioButton)evt.getSource()).isSelected()) {
                        // triggers setValue from above, which triggers select next time through.
                        setValue(evt.getActionCommand());
                    }
                }
            });
        }
        // start with the first button's value
        setValue(buttonLabels[0]);
    }

    @Override
    public void setValue(Object value) {
        select(value);
        super.setValue(value);
    }

    @Override
    public void setValueQuietly(Object value) {
        select(value);
        super.setValueQuietly(value);
    }

    /**
     * Matches the value's toString against each label; a value with no matching label leaves the
     * current selection alone, and a null value throws. setSelected inside a ButtonGroup clears
     * the other buttons and fires no action event, so this does not loop back into setValue.
     */
    private void select(Object value) {
        for (int i = 0; i < buttonLabels.length; i++) {
            if (value.toString().equals(buttonLabels[i])) {
                radioButtons[i].setSelected(true);
            }
        }
    }

    @Override
    public JComponent getComponent() {
        throw new IllegalArgumentException(
                "RadioButtonGroupBasketAttribute, getComponent() not valid,  requires int argument");
    }

    /**
     * Valid indexes run from 0 to the number of labels minus one.
     */
    public JComponent getComponent(int index) {
        return radioButtons[index];
    }

}
