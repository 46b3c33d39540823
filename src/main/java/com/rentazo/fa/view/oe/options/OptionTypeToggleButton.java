/*
 * A one-button panel that switches between call and put. Each click flips the state, relabels the
 * button from OptionsStrings and then forwards the event to the single stored listener, so that
 * listener already sees the new state. Enabled state lives on the inner button, and dispose
 * detaches the panel from the button and drops the listener.
 */
package com.rentazo.fa.view.oe.options;

import com.jgoodies.forms.layout.FormLayout;
import com.rentazo.fa.data.oe.OptionsStrings;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;

public class OptionTypeToggleButton extends JPanel implements ActionListener {

    private JButton button = null;
    private boolean isCall = true;
    private ActionListener listener = null;

    public OptionTypeToggleButton() {
        // One column at least 60 pixels wide and one row that fills the panel's height.
        super(new FormLayout("[60px, default]", "fill:default:grow"));

        button = new JButton();
        NSwingUtils.setMargin(button, new Insets(1, 4, 1, 4));

        add(this.button, "1,1");

        // A new toggle always starts on call.
        this.setCallSelected();

        button.addActionListener(this);
    }

    public AbstractButton getButton() {
        return this.button;
    }

    public void dispose() {
        if (this.button != null) {
            // After this, clicks no longer toggle or notify, even if a listener is added again.
            this.button.removeActionListener(this);
        }
        this.listener = null;
    }

    // only a single listener is kept; a new one replaces the previous
    public void addActionListener(ActionListener l) {
        this.listener = l;
    }

    public void removeActionListener(ActionListener l) {
        this.listener = null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {

        // The state flips before the listener is called, so isCallSelected inside the listener
        // gives the new value.
        this.toggleState();

        if (this.listener != null) {
            this.listener.actionPerformed(e);
        }

    }

    public void toggleState() {
        this.isCall = !this.isCall;
        this.updateText();
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Only the inner button is enabled or disabled; the panel's own enabled flag is left as it
        // is.
        this.button.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return this.button.isEnabled();
    }


    public void setCallSelected() {
        this.isCall = true;
        this.updateText();
    }


    public boolean isCallSelected() {
        return this.isCall;
    }

    public void setPutSelected() {
        this.isCall = false;
        this.updateText();
    }


    public boolean isPutSelected() {
        return !this.isCall;
    }

    private void updateText() {
        if (this.isCall) {
            this.button.setText(OptionsStrings.CALL_LABEL);
        } else {
            this.button.setText(OptionsStrings.PUT_LABEL);
        }
    }

}
