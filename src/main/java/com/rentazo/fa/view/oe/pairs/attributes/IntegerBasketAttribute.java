/*
 * A basket attribute edited through an integer text field. Every value is written to the field
 * first, and whatever the field then reports is what the base attribute stores. An action event in
 * the field pushes the field's current value into the attribute.
 */
package com.rentazo.fa.view.oe.pairs.attributes;

import com.rentazo.fa.view.common.ui.NVIntegerField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class IntegerBasketAttribute extends PairsBasketAttribute {

    NVIntegerField field = new NVIntegerField();

    public IntegerBasketAttribute(Integer ticketId, String name) {
        super(ticketId, name);
        field.setColumns(4);
        field.setName("pairs.basket.attr.numberfield.integer." + name.toLowerCase().replace(" ", ""));
        setComponent(field);

        field.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Goes through a helper to reach the base setValue, because this.setValue would
                // write the value back into the field first.
                superSetValue(field.getValue());
            }
        });
    }

    protected void superSetValue(Object value) {
        super.setValue(value);
    }

    public void setValue(Object value) {
        field.setValue(value);
        // Stores the field's reading rather than the argument, so the attribute holds what the
        // field accepted.
        super.setValue(field.getValue());
    }

    public void setValueQuietly(Object value) {
        field.setValue(value);
        super.setValueQuietly(field.getValue());
    }

    public Object getValue() {
        return super.getValue();
    }

    public void addStringConstant(String s) {
        field.addStringConstant(s);
    }

    public void setColumnsDisplayed(int columns) {
        field.setColumns(columns);
    }

    public void setRange(int min, int max) {
        field.setRange(min, max);
    }

}
